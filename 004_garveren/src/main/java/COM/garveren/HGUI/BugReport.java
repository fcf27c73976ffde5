/*
 * A modal dialog collects a name, an email, a target file and two free-text descriptions of a
 * fault, then writes a plain-text report either to that file or to a file and a socket. The
 * constructors differ only in what prefills the result area: an exception's message, a given
 * string, or nothing. Each of them runs init, which builds the form and wires its buttons. Save
 * and Send both end in printReport, which reads the form and writes header, license, descriptions,
 * an optional stack trace with listings, an optional NET copy and build info, then closes the
 * writer. Name, email and the chosen file live in static fields, so the next dialog opens
 * prefilled.
 */
package COM.garveren.HGUI;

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
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class BugReport extends JDialog {
    
    /**
     * Taken from the static main frame when the dialog is built; init reads its desktop, and the
     * save and send paths write to its status bar.
     */
    private GarverenGUIFrame frame = Garveren.mainFrame;
    /**
     * Static, so the last name and email written into a report prefill every later dialog; only
     * printReport updates them, so cancelling keeps the previous values.
     */
    private static String userName = "";
    private static String emailName = "";
    /**
     * Shared across dialogs: set by the file chooser or by Save when the typed text differs, used
     * as the chooser's start location and as the prefilled path.
     */
    private static File file = null;
    /**
     * Alias of this for the anonymous listeners, assigned first thing in init.
     */
    private BugReport self;
    private PastingTextField nameField;
    private PastingTextField emailField;
    private PastingTextField fileNameField;
    private PastingTextArea actionsDescription;
    private PastingTextArea resultDescription;
    /**
     * Mirrors the checkbox; when true printReport appends the selected network as NET text.
     */
    private boolean includeNetFile;
    /**
     * Set by the matching constructor before init runs, because init prefills the result area from
     * it.
     */
    private Exception exception = null;
    private String message = null;
    /**
     * Set only by the two-argument constructor, after init has already run, so it affects the
     * written report but not the form.
     */
    private String additionalMessage;
    
    public BugReport() {
        super(Garveren.mainFrame,
                GarverenGUIConstants.get("BUG_REPORT_TITLE"),
                true);
        init();
    }
    
    public BugReport(String message) {
        super(Garveren.mainFrame,
                GarverenGUIConstants.get("BUG_REPORT_TITLE"),
                true);
        this.message = message;
        init();
    }
    
    public BugReport(Exception e) {
        super(Garveren.mainFrame,
                GarverenGUIConstants.get("BUG_REPORT_TITLE"),
                true);
        this.exception = e;
        init();
    }

    public BugReport(Exception e,String addMsg) {
        // this(e) runs init before the additional message is assigned.
        this(e);
        this.additionalMessage = addMsg;        
    }
    
    /**
     * Builds the form top to bottom in a vertical box: a bold header, a 3x2 grid of labelled
     * fields beside a file button, the actions and result areas, then a row with the NET checkbox
     * and the send, save and cancel buttons.
     */
    private void init() {
        self = this;
        JPanel hblock = new JPanel();
        hblock.setLayout(new BoxLayout(hblock, BoxLayout.Y_AXIS));

        JLabel label = new JLabel(GarverenGUIConstants.get("BUG_REPORT_HEADER"));    

        label.setFont(new Font(GarverenGUIConstants.defaultFont.getName(),
                Font.BOLD,16));
        hblock.add(label);
        hblock.add(new JLabel(" "));                
        
        //file,name,email
        {
            JPanel block = new JPanel();
            final JPanel block2 = new JPanel(new BorderLayout());
            JPanel block3 = new JPanel(new GridLayout(3, 2, 5, 5));
            nameField = new PastingTextField(userName,15);
            nameField.setHorizontalAlignment(SwingConstants.LEFT);
            nameField.setBackground(Color.white);
            block3.add(new JLabel(GarverenGUIConstants.get("BUG_REPORT_USER_LABEL"),
                    SwingConstants.RIGHT));
            block3.add(nameField);
            emailField = new PastingTextField(emailName,15);
            emailField.setHorizontalAlignment(SwingConstants.LEFT);
            emailField.setBackground(Color.white);
            block3.add(new JLabel(GarverenGUIConstants.get("BUG_REPORT_EMAIL_LABEL"),
                    SwingConstants.RIGHT));
            block3.add(emailField);
            // The file field starts with the path of the last chosen or saved file, or empty
            // before any file was set.
            String proposedFileName = "";
            if (file != null) {
                proposedFileName = file.getPath();
            }
            fileNameField = new PastingTextField(proposedFileName,15);
            fileNameField.setHorizontalAlignment(SwingConstants.LEFT);
            fileNameField.setBackground(Color.white);
            JButton selectFile = new JButton(GarverenGUIConstants.get("BUG_REPORT_SELECT_FILE"));

            block3.add(new JLabel(GarverenGUIConstants.get("BUG_REPORT_FILE_LABEL"),
                    SwingConstants.RIGHT));
            block3.add(fileNameField);
            
            
            // The button sits at the bottom of its column, next to the last grid row, which is the
            // file field.
            block2.add(selectFile, BorderLayout.SOUTH);
            block.setLayout(new BoxLayout(block, BoxLayout.X_AXIS));
            block.add(block3);
            block.add(block2);
            hblock.add(block);
            JLabel separator2 = new JLabel(" ");
            hblock.add(separator2);
            
            selectFile.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // A file argument opens the chooser in that file's parent folder, a null one
                    // in the user's default folder, so it reopens where the last pick was.
                    JFileChooser chooser =  new JFileChooser(file);
                    chooser.setDialogTitle(GarverenGUIConstants.get("BUG_REPORT_SELECT_FILE"));
                    int result = chooser.showDialog(BugReport.this,
                            GarverenGUIConstants.get("BUG_REPORT_Select"));
                    if (result == JFileChooser.APPROVE_OPTION) {
                        // A cancelled chooser leaves both the static file and the field unchanged.
                        file = chooser.getSelectedFile();
                        fileNameField.setText(file.getPath());
                    }
                }
            });
        }
        // actions taken
        {
            // Please explain the actions you made
            TitledPanel block = new TitledPanel(GarverenGUIConstants.get("BUG_REPORT_ACTIONS"));
            block.setLayout(new BorderLayout());
            actionsDescription = new PastingTextArea(5,40);
            actionsDescription.setLineWrap(true);
            actionsDescription.setWrapStyleWord(true);
            actionsDescription.
                    setBackground(GarverenGUIConstants.
                    BUG_REPORT_TEXT_AREA_COLOR);
            actionsDescription.setEditable(true);
            actionsDescription.setEnabled(true);
            block.add(new JScrollPane(actionsDescription),BorderLayout.CENTER);
            hblock.add(block);
        }
        // results
        {
            // What happened
            TitledPanel block = new TitledPanel(GarverenGUIConstants.get("BUG_REPORT_RESULT"));
            block.setLayout(new BorderLayout());
            resultDescription = new PastingTextArea(5,40);
            resultDescription.setLineWrap(true);
            resultDescription.setWrapStyleWord(true);
            resultDescription.
                    setBackground(GarverenGUIConstants.BUG_REPORT_TEXT_AREA_COLOR);
            resultDescription.setEditable(true);
            resultDescription.setEnabled(true);
            // An exception takes precedence over a message; with neither, the area starts empty.
            // Example: an exception whose getMessage is null or empty shows the generic sentence
            // followed by the note that the trace goes into the report.
            if (exception != null) {
                String exceptionMessage = exception.getMessage();
                String firstMessage;
                if (exceptionMessage != null && exceptionMessage.length() > 0) {
                    firstMessage = exceptionMessage;
                } else {
                    firstMessage = "An exception has been caught";
                }
                resultDescription.setText(firstMessage + " (stack trace written in report)");
            } else if (message != null) {
                resultDescription.setText(message);
            }
            
            block.add(new JScrollPane(resultDescription), BorderLayout.CENTER);
            hblock.add(block);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 5 ,5));
        JCheckBox includeNetFileB =
                new JCheckBox(GarverenGUIConstants.get("str_include_description_of_network"));
        // The flag and the box start unchecked in every new dialog; only the item listener changes
        // the flag.
        includeNetFile = false;
        includeNetFileB.setSelected(false);
        // Without a desktop init returns here, before the buttons are added and before the content
        // pane is filled, and the exception trace or a note goes to stderr instead.
        if (frame.desktop == null) {
            if (exception != null) {
                exception.printStackTrace();
            } else {
                System.err.println("Error: desktop is 'null'");
            }
            return;
        }
        // The NET option is only enabled when an internal frame is selected, since printNet saves
        // the selected frame's network.
        includeNetFileB.setEnabled(frame.desktop.getSelectedFrame() != null);
        includeNetFileB.
                setToolTipText(GarverenGUIConstants.get("str_include_net_file"));
        includeNetFileB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                includeNetFile = ie.getStateChange() == ItemEvent.SELECTED;
            }
        });
        
        JButton saveButton = new JButton(GarverenGUIConstants.get("str_save"));
        
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                String filename = fileNameField.getText();
                // Compares the field with the stored file's name, not its path. Example: stored
                // /tmp/r.txt has name r.txt, the field shows /tmp/r.txt, they differ, so a new
                // File is built from the field text, here naming the same path. When a new file is
                // needed but the field is empty, the no-file error shows and nothing is written.
                if (file == null || ! file.getName().equals(filename)) {
                    if (filename.length() > 0) {
                        file = new File(filename);
                    } else {
                        noFileSpecified(BugReport.this);
                        return;
                    }
                }
                printBugReport(file);
            }
        });
        
        saveButton.setToolTipText(GarverenGUIConstants.
                get("str_save_bug_report_in_file"));
        
        
        JButton cancelButton = new JButton(GarverenGUIConstants.get("cancel_button"));
        
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Closes the dialog without touching the static name, email or file.
                self.dispose();
            }
        });
        
        JButton bugReportButton = new JButton(GarverenGUIConstants.get("str_send"));
        
        bugReportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // This local shadows the static emailName; Send only requires a non-empty email
                // field, and printReport reads the field again itself.
                String emailName = emailField.getText();
                if (emailName.length() == 0) {
                    noEmailSpecified(BugReport.this);
                    return;
                }                
                sendBugReport();
                
            }
        });
        
        bugReportButton.setToolTipText(GarverenGUIConstants.
                get("str_send_bug_report_to_garveren"));
        
        buttons.add(includeNetFileB);
        buttons.add(bugReportButton);
        buttons.add(saveButton);
        buttons.add(cancelButton);
        hblock.add(buttons);
        
        getContentPane().setLayout(new BorderLayout(0,5));
        getContentPane().add(hblock, BorderLayout.CENTER);
        setResizable(true);
        setModal(true);
    }
    
    /**
     * FileWriter is opened in append mode, so repeated saves to one path add reports one after
     * another. A failure while writing is shown in an error dialog and the dialog stays open;
     * otherwise the dialog closes and the status bar names the file.
     */
    private void printBugReport(File f) {
        try {
            // FileWriter with true appends; the writer is closed by printReport, not here.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter
                    (f.getPath(), true)));
            printReport(out, false);
        } catch (Exception e) {
            new GarverenGUIError(e.toString());
            return;
        }
        // The dialog is disposed before the status bar is updated; the ARG0 text is filled with
        // the path.
        self.dispose();
        frame.statusBar.write(GarverenGUIConstants.
        		get("str_bug_report_saved_in_file_ARG0",
                		new String [] {f.getPath()}));
    }
    
    /**
     * Saves a local copy first, to the stored file or to the default name from the constants, then
     * sends the same report with mail headers. Send ignores the file field text and uses only the
     * static file. printBugReport already disposes the dialog when the save succeeds, so error
     * dialogs for the network part appear after it is gone.
     */
    private void sendBugReport() {
        File f = file != null ? file : new File(GarverenGUIConstants.
                get("BUG_REPORT_DEFAULT_FILE"));
        printBugReport(f);
        try {
            Socket socket = new Socket("bugreports.example", 3333);
                        
            // Autoflush pushes each println to the socket; printReport closes the writer, which
            // also closes the socket's stream and with it the socket.
            PrintWriter out = new PrintWriter(socket.getOutputStream(),
                    true);
            printReport(out, true);
            socket.close();
        } catch (UnknownHostException e) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unknown_host"));
            return;
        } catch (IOException e) {
            new GarverenGUIError(GarverenGUIConstants.
                    get("str_could_not_get_io"));
            return;
        } catch (Exception e) {
            // ignored
        }
        self.dispose();
        frame.statusBar.write(GarverenGUIConstants.
        		get("str_report_send_and_saved_ARG0",                		
        		new String [] {f.getPath()}));
    }
    
    /**
     * Writes one full report and closes out at the end, so each writer serves exactly one report.
     * It also stores the name and email fields for the next dialog. toGarveren adds mail-style From
     * and Subject lines.
     */
    private void printReport(PrintWriter out, boolean toGarveren) {
        // Name and email are copied to the static fields before anything else, so every report
        // written prefills the next dialog.
        userName = nameField.getText();
        emailName = emailField.getText();
        if (toGarveren) {
            out.println("From: " + emailName);
            out.println("Subject: Bug report for GARVEREN GUI 7.3");
        }   
        out.println("************************************************************");
        out.println("*****************  BUG REPORT FOR GARVEREN ********************");
        out.println("* BUILD CONFIGURATION: 7.3, hgui_73 (" + GarverenGUIConstants.
                getImplementationVersion() + ")");
        out.println("* API: " + NetworkModel.getNativeID() + " / " + NetworkModel.getJavaID());
        out.println("************************************************************");
        out.println("************************************************************");
        out.println();
        out.print("Discovered");
        // The by part appears when either field is set. Example: name Ann with no email gives
        // Discovered by Ann on and the date; no name with email a@b gives Discovered by, an empty
        // name, then <a@b>.
        if (userName.length() > 0 || emailName.length() > 0) {
            out.print(" by " + userName);
        }
        if (emailName.length() > 0) {
            out.print(" <" + emailName + ">");
        }
        out.println(" on " + new Date().toString());     
        out.println();
        out.println("============================================================");
        out.println("===================  License information  ==================");
        out.println("============================================================");
        out.println();
        out.println("Registered User: " + NetworkModel.getUserName());
        out.println("Registered Company: " + NetworkModel.getOrganization());
        out.println("License Type: " + NetworkModel.getPackageName());
        out.println();
        out.println("============================================================");
        out.println("===================  Description of bug  ===================");
        out.println("============================================================");
        out.println();
        out.println(resultDescription.getText());
        out.println();
        out.println("============================================================");
        out.println("=================  Description of actions  =================");
        out.println("============================================================");
        out.println();
        out.println(actionsDescription.getText());
        out.println();
        if (exception != null) {
            out.println("============================================================");
            out.println("======================  Stack trace  =======================");
            out.println("============================================================");
            out.println();
            exception.printStackTrace(out);
            out.println();
            // Only the two-argument constructor sets this; println of a null String writes the
            // word null.
            out.println(additionalMessage);
            // Only for a not-alive exception are frames, class members and the selected node
            // listed, each under its own try so a dead object writes an error line and the rest of
            // the report still follows.
            if(exception instanceof ExceptionObjectNotAlive){
                /**
                 * I know that this is horribly hard coded !!!
                 */
                //Open Frame LIST!
                JInternalFrame[] frames = Garveren.mainFrame.desktop.getAllFrames();
                // Per frame: a title banner, then each node of that frame's home with its name and
                // runtime class; a failing node writes one error line and the loop goes on to the
                // next.
                for(int fi = 0; fi < frames.length; fi++){
                    try{
                        out.println("--------------------------------------------------");
                        out.println("         " + frames[fi].getTitle());                        
                        out.println("--------------------------------------------------");
                        // Each internal frame is cast to GarverenProjectFrame. A frame of another
                        // type throws, and the catch below prints it as a dead class line.
                        NodeList nl = ((GarverenProjectFrame)frames[fi]).getNetworkPanel().getHome().getNodes();
                        out.println("Contains");
                        for(COM.garveren.HAPI.Node n: nl){
                            try{
                                out.println("  " + n.getName() + " of " + n.getClass());                                
                            } catch( Exception ibn){
                                out.println("Error... Node not alive!!");
                            }
                        }
                    } catch(Exception notAlive){
                        out.println("Error... COM.garveren.HAPI.Class not alive!!");
                    }
                }
                /**
                 * Classes
                 */
                out.println("##################################################");
                out.println("             COM.garveren.HAPI.Class listing");
                out.println("##################################################");                
                try{
                    // One try wraps the whole class loop, so a failure outside the per-node guard
                    // ends the listing for all remaining classes.
                    for(COM.garveren.HAPI.Class c: Garveren.mainFrame.cc.getMembers()){
                        out.println("--------------------------------------------------");
                        out.println("         " + c.getName());
                        out.println("--------------------------------------------------");
                        out.println("Contains");
                        NodeList nodes = c.getNodes();
                        for(COM.garveren.HAPI.Node n: nodes){
                            try{
                                out.println("  " + n.getName() + " of " + n.getClass());
                                // Discrete chance nodes also get their number of states.
                                if(n instanceof COM.garveren.HAPI.DiscreteChanceNode){
                                    out.println("  With " + (((COM.garveren.HAPI.DiscreteChanceNode)n).getNumberOfStates()) + " states");
                                }
                            } catch( Exception ibn){
                                out.println("Error... Node not alive!!");
                            }
                        }        
                       
                    }                    
                } catch(Exception notAlive){
                    out.println("Error... COM.garveren.HAPI.Class not alive!!");
                }
                /**
                 * Selected node
                 */
                try{
                    out.println("--------------------------------------------------");
                    out.println("          Selected node listing ");
                    out.println("--------------------------------------------------");
                    out.println("         " + Garveren.mainFrame.getSelectedProjectFrame().getTitle());
                    out.println("  Selected node : " + Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().selectedNodes.get(0).getName());
                    out.println("  Selected API node : " + Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().selectedNodes.get(0).getAPINode().getName());
                } catch( Exception ibn){
                    out.println(ibn);
                    out.println("Error... Selected node not alive!!");
                }
                
                
            }
            
        }
        // Checked when the report is written, so the checkbox state at the moment of Save or Send
        // decides.
        if (includeNetFile) {
            out.println("============================================================");
            out.println("========================  NET file  ========================");
            out.println("============================================================");
            out.println();
            printNet(out);
            out.println();
        }
        out.println();
        out.println("============================================================");
        out.println("======================  debug/info.txt  ====================");
        out.println("============================================================");
        out.println();
        // The debug info section and end marker end every report; close then flushes the buffered
        // writer to the file or socket.
        out.println(GarverenGUIConstants.getDebugInfoAtMakeTime());
        out.println("*******************  END OF BUG REPORT  ********************");
        out.println();
        out.println();
        out.close();
    }
    
    // Saves the selected network to a temporary NET file and copies it into the report.
    private void printNet(PrintWriter out) {
        // The millisecond timestamp gives each temporary file its own name in the working
        // directory; it is removed after being copied.
        String fname = "hbr" + new Date().getTime() + ".net";
        // A null selection passes the cast and leads to the early return below, leaving the NET
        // section empty.
        GarverenProjectFrame hpf = (GarverenProjectFrame) frame.desktop.getSelectedFrame();
        try {
            if (hpf != null &&
                    hpf.getNetworkPanel() != null &&
                    hpf.getNetworkPanel().getHome() != null ) {
                hpf.getNetworkPanel().getHome().saveAsNet(fname);
            } else {
                return;
            }
            File net = new File(fname);
            BufferedReader in = new BufferedReader(new FileReader(net));
            String line;
            // Copies the saved file line by line, so line endings follow the writer rather than
            // the file.
            while ((line = in.readLine()) != null) {
                out.println(line);
            }
            in.close();            
            // Deletes the temporary file only after the full copy succeeded; any exception ends
            // printNet with the section cut short.
            net.delete();
        } catch (Exception e) {
            // ignored
        }
    }
    
    /**
     * Shows a modal error titled and worded from the constants over the given parent;
     * showMessageDialog is static and blocks until dismissed.
     */
    private static void noFileSpecified(Component parent) {
        JOptionPane optionPane = new JOptionPane();
        String title = GarverenGUIConstants.get("BUG_REPORT_NO_FILE_ERROR");
        String desc = GarverenGUIConstants.get("BUG_REPORT_NO_FILE_DESC");
        optionPane.showMessageDialog(parent, desc, title, JOptionPane.ERROR_MESSAGE);
    }
    
    private static void noEmailSpecified(Component parent) {
        JOptionPane optionPane = new JOptionPane();
        String title = GarverenGUIConstants.get("BUG_REPORT_NO_EMAIL_ERROR");
        String desc = GarverenGUIConstants.get("BUG_REPORT_NO_EMAIL_DESC");
        optionPane.showMessageDialog(parent, desc, title, JOptionPane.ERROR_MESSAGE);
    }
  
}
