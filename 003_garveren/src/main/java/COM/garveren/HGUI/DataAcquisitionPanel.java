/*
 * Builds a wizard page where the user picks the data source: a text file, a database connection
 * (Oracle host, port, SID, user and password, or an ODBC database name), or, when allowExisting is
 * set, data already inserted. The page also offers optional sampling settings. The constructor
 * builds both connection sub-panels before the interior, because createInterior places one of them
 * and clears their fields. Radio-button listeners enable one group of fields and disable the
 * other, while caret, change and key listeners recompute whether the wizard's Next button,
 * buttons[nextButtonIndex], is enabled. Callers then read the choices through the protected
 * getters and getSampleProcess.
 */
package COM.garveren.HGUI;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class DataAcquisitionPanel extends WizardPanel {
    // Data acquisition methods
    public static final int TEXTFILE = 0;
    public static final int DATABASE = 1;
    public static final int EXISTING = 2;

    // Database types
    public static final int ORACLE = 0;
    /**
     * These values also index databases, connectionInfo and the databaseType combo box, so
     * getDatabaseType can return the selected index directly.
     */
    public static final int ODBC = 1;
    /**
     * Order must match ORACLE and ODBC, because allDatabaseFieldsReady compares the selected item
     * with databases[ORACLE] and databases[ODBC].
     */
    private String[] databases = {"Oracle","ODBC"};
    int nextButtonIndex;
    /**
     * One connection sub-panel per database type; the combo listener swaps the one shown by
     * selected index.
     */
    private JPanel[] connectionInfo = new JPanel[databases.length];
    public DataAcquisitionPanel(JButton[] buttons,int nextButtonIndex) {
        // Without the extra flag, the "Use inserted data" option is not shown.
        this(buttons,nextButtonIndex,false);
    }

    private boolean allowExisting = false;

    public DataAcquisitionPanel(JButton[] buttons,int nextButtonIndex,boolean allowExisting) {
        super("Data Acquisition");
        this.buttons = buttons;
        this.nextButtonIndex = nextButtonIndex;
        this.allowExisting = allowExisting;
        setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/data_acquisition.jpg")));
        // Must run before createInterior, which reads connectionInfo and calls enableDatabase and
        // host.setText on fields these builders assign; reversing the order would throw a
        // NullPointerException.
        connectionInfo[ORACLE] = createOracleConnectionInfo();
        connectionInfo[ODBC] = createODBCConnectionInfo();
        interior = createInterior();
        addComponents();
    }

    // GUI objects
    JRadioButton textFile,existing;
    JRadioButton database;
    TitledPanel textFilePanel,databasePanel;
    JButton chooseFile;
    JTextField fileName;
    JCheckBox readNamesFromFile,useSeparator;
    JTextField separator;
    JPanel databaseInformationPanel;
    JPanel databaseTypePanel;
    JComboBox databaseType;
    JLabel hostLabel,portLabel,sidLabel,userLabel,passwordLabel,databaseTypeLabel;
    JTextField host,port,sid,user;
    JPasswordField password;
    JLabel databaseNameLabel;
    JTextField databaseName;
    JCheckBox timeStamped = new JCheckBox("Time stamped");
    JPanel sampleMethods;
    JCheckBox doSample;

    private Component createInterior() {
        JPanel result = new JPanel(new java.awt.BorderLayout());
        JTextArea prompt = new JTextArea();
        // The prompt wording depends on whether existing data may be used, which is the testing
        // case.
        if (allowExisting)
            prompt.setText("Please specify the source of the data used for testing the model.");
        else
            prompt.setText("Please specify the source of the data used for learning.");
        prompt.setEditable(false);
        prompt.setLineWrap(true);
        prompt.setWrapStyleWord(true);
        // Matching the panel background makes the read-only text area look like a wrapped label.
        prompt.setBackground(getBackground());
        result.add(prompt,java.awt.BorderLayout.NORTH);
        JPanel textAndDatabase = new JPanel(new java.awt.BorderLayout());
        ButtonGroup radios = new ButtonGroup();
        textFile = new JRadioButton("Text File");
        textFile.addActionListener(new ChooseTextFileListener());
        database = new JRadioButton("Database");
        database.addActionListener(new ChooseDatabaseListener());
        existing = new JRadioButton("Use inserted data");
        existing.addActionListener(new ChooseExistingListener());
        radios.add(textFile);
        radios.add(database);
        radios.add(existing);
        // Text file is the initial choice, so the enableTextFile and enableDatabase calls below
        // leave only the file fields active.
        textFile.setSelected(true);
        // Text file information
        EnableNextListener enableNext = new EnableNextListener();
        textFilePanel = new TitledPanel("File");
        fileName = new JTextField();
        fileName.addCaretListener(enableNext);
        chooseFile = new JButton("Browse");
        chooseFile.addActionListener(new BrowseFileListener());
        readNamesFromFile = new JCheckBox("Read node names from file");
        readNamesFromFile.setSelected(true);
        JPanel useSeparatorPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        useSeparator = new JCheckBox("Specify Separator");

        // Ticking or unticking changes whether a non-empty separator is required, so Next is
        // re-evaluated immediately.
        useSeparator.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent e) {
                buttons[nextButtonIndex].setEnabled(allTextFileFieldsReady());
            }
        });


        separator = new JTextField(8);
        separator.addCaretListener(enableNext);

        // Ticks useSeparator automatically whenever the separator field has text and unticks it
        // when the field is emptied.
        separator.addKeyListener(new SeparatorKeyListener(this));

        useSeparatorPanel.add(useSeparator);
        useSeparatorPanel.add(separator);
        JPanel bottomPanel = new JPanel(new java.awt.BorderLayout());
        bottomPanel.add(readNamesFromFile,java.awt.BorderLayout.NORTH);
        bottomPanel.add(useSeparatorPanel,java.awt.BorderLayout.SOUTH);
        textFilePanel.setLayout(new java.awt.BorderLayout(5,5));
        textFilePanel.add(fileName);
        textFilePanel.add(chooseFile,java.awt.BorderLayout.EAST);
        textFilePanel.add(bottomPanel,java.awt.BorderLayout.SOUTH);
        JPanel tempTextPanel = new JPanel(new java.awt.BorderLayout());
        tempTextPanel.add(textFile,java.awt.BorderLayout.NORTH);
        tempTextPanel.add(textFilePanel);
        // Database connection information
        databasePanel = new TitledPanel("Database Connection");
        databasePanel.setLayout(new java.awt.BorderLayout());
        databaseTypePanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
        databaseType = new JComboBox(databases);
        // ODBC (index 1) is the initial database type, so its panel is shown first.
        databaseType.setSelectedIndex(1);
        databaseType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Rebuilds the database area with the type row on top and the selected type's
                // fields below. For example, choosing Oracle (index 0) shows connectionInfo[0];
                // validate() then re-lays out the page.
                databaseInformationPanel.removeAll();
                databaseInformationPanel.add(databaseTypePanel,java.awt.BorderLayout.NORTH);
                databaseInformationPanel.add(connectionInfo[databaseType.getSelectedIndex()]);
                validate();
            }
        });
        databaseTypeLabel = new JLabel("Database Type");
        databaseTypePanel.add(databaseType);
        databaseTypePanel.add(databaseTypeLabel);
        databaseInformationPanel = new JPanel(new java.awt.BorderLayout());
        JPanel connectionInfoPanel = connectionInfo[databaseType.getSelectedIndex()];
        databaseInformationPanel.add(databaseTypePanel,java.awt.BorderLayout.NORTH);
        databaseInformationPanel.add(connectionInfoPanel);
        databasePanel.add(databaseInformationPanel);
        JPanel tempDatabasePanel = new JPanel(new java.awt.BorderLayout());
        tempDatabasePanel.add(database,java.awt.BorderLayout.NORTH);
        // Placing the titled panel at NORTH keeps it at its preferred height at the top instead of
        // stretching it.
        JPanel moveTitledPanelUp = new JPanel(new java.awt.BorderLayout());
        moveTitledPanelUp.add(databasePanel,java.awt.BorderLayout.NORTH);
        tempDatabasePanel.add(moveTitledPanelUp);

        textAndDatabase.add(tempTextPanel,java.awt.BorderLayout.NORTH);
        textAndDatabase.add(tempDatabasePanel);
        enableTextFile(textFile.isSelected());
        enableDatabase(database.isSelected());
        // Clears the Oracle fields; they exist because the constructor built the connection panels
        // first.
        host.setText("");
        port.setText("");
        sid.setText("");
        user.setText("");
        password.setText("");
        JPanel existingPanel = new JPanel(new java.awt.BorderLayout());
        existingPanel.add(existing,java.awt.BorderLayout.NORTH);
        JPanel allInputs = new JPanel(new java.awt.BorderLayout());
        allInputs.add(textAndDatabase,java.awt.BorderLayout.NORTH);
        // The existing option is added to the layout only when allowed, although its radio button
        // is always in the group.
        if (allowExisting)
            allInputs.add(existingPanel);
        result.add(allInputs);

        // Sampling options
        JPanel samplePanel = new JPanel(new java.awt.BorderLayout());
        doSample = new JCheckBox("Sample data");
        doSample.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enableSampling(doSample.isSelected());
            }
        });
        sampleMethods = new TitledPanel("Method");
        // Three rows: interval subset, every-n-th pick, and the pick start offset.
        sampleMethods.setLayout(new GridLayout(3,1));
        JPanel subsetPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        useSubset = new JRadioButton("");
        subsetMethod = new JComboBox(new String[]{"Use","Exclude"});
        casesFrom = new JTextField(5);
        casesTo = new JTextField(5);
        casesFromLabel = new JLabel("cases from");
        casesToLabel = new JLabel("to");
        subsetPanel.add(useSubset);
        subsetPanel.add(subsetMethod);
        subsetPanel.add(casesFromLabel);
        subsetPanel.add(casesFrom);
        subsetPanel.add(casesToLabel);
        subsetPanel.add(casesTo);
        JPanel pickPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
        pickCases = new JRadioButton("");
        // Every-n-th sampling is the default method.
        pickCases.setSelected(true);
        pickMethod = new JComboBox(new String[]{"Use","Exclude"});
        pickFrequency = new JComboBox(new String[]{"2","3","4","5","10"});
        // Editable so other frequencies can be typed; getSampleProcess parses whatever text the
        // combo holds.
        pickFrequency.setEditable(true);
        everyLabel = new JLabel("every");
        pickCasesLabel = new JLabel("cases");
        pickPanel.add(pickCases);
        pickPanel.add(pickMethod);
        pickPanel.add(everyLabel);
        pickPanel.add(pickFrequency);
        pickPanel.add(pickCasesLabel);
        JPanel pickFromPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pickFrom = new JTextField(5);
        pickFrom.setText("0");
        pickFromLabel = new JLabel("Starting from ");
        pickFromPanel.add(pickFromLabel);
        pickFromPanel.add(pickFrom);
        ButtonGroup methodSelection = new ButtonGroup();
        methodSelection.add(useSubset);
        methodSelection.add(pickCases);
        useSubset.setEnabled(true);
        sampleMethods.add(subsetPanel);
        sampleMethods.add(pickPanel);
        sampleMethods.add(pickFromPanel);
        samplePanel.add(doSample,java.awt.BorderLayout.NORTH);
        samplePanel.add(sampleMethods);
        result.add(samplePanel,java.awt.BorderLayout.SOUTH);
        // Sampling controls start disabled; only the doSample checkbox itself stays usable to turn
        // them on.
        enableSampling(false);
        return result;
    }

    JRadioButton pickCases;
    JComboBox pickFrequency, pickMethod;
    JLabel everyLabel, pickCasesLabel;
    JLabel pickFromLabel;
    JTextField pickFrom;
    JComboBox subsetMethod;
    JRadioButton useSubset;
    JLabel casesFromLabel, casesToLabel;
    JTextField casesFrom, casesTo;
    /**
     * Toggles every sampling control except doSample, which ChooseExistingListener handles
     * separately.
     */
    private void enableSampling(boolean enable) {
        sampleMethods.setEnabled(enable);
        useSubset.setEnabled(enable);
        pickCases.setEnabled(enable);
        subsetMethod.setEnabled(enable);
        pickMethod.setEnabled(enable);
        pickFrequency.setEnabled(enable);
        casesFrom.setEnabled(enable);
        casesTo.setEnabled(enable);
        casesFromLabel.setEnabled(enable);
        casesToLabel.setEnabled(enable);
        everyLabel.setEnabled(enable);
        pickCasesLabel.setEnabled(enable);
        pickFrom.setEnabled(enable);
        pickFromLabel.setEnabled(enable);
    }
    /**
     * Returns null when sampling is unticked or its checkbox is disabled, as it is after choosing
     * existing data. Otherwise it returns a validated SampleCasesProcess or throws
     * PreProcessingException with a user-readable message.
     */
    public CasePreprocess getSampleProcess() throws PreProcessingException {
        if (!doSample.isEnabled() || !doSample.isSelected())
            return null;
        // 1/2: use/exclude an interval of cases, 3/4: use/exclude every n-th case
        int method = useSubset.isSelected()?
                (subsetMethod.getSelectedIndex()==0)?1:2:
                ((pickMethod.getSelectedIndex()==0)?3:4);
        boolean exclude = false;
        int to,from;
        int freq;
        if (useSubset.isSelected()) {
            try {
                to = Integer.parseInt(casesTo.getText());
                from  = Integer.parseInt(casesFrom.getText());
                // The ordering check runs first. From 5 to 5 is rejected here, while from 0 to 5
                // passes it and fails the positivity check below; from 3 to 10 is accepted.
                if (from >= to)
                    throw new PreProcessingException("Invalid interval.\nFrom must be smaller than to.");
                if (to < 1 || from < 1)
                    throw new PreProcessingException("Invalid interval.\nAll values must be larger than 0.");
            } catch (NumberFormatException exception) {
                // Covers non-numeric or empty text in either interval field.
                throw new PreProcessingException("Invalid interval value specified:\n"+
                                                 "Not a valid integer number");
            }
            // Interval arguments are passed as (method, from, to).
            return new SampleCasesProcess(method,from,to);
        } else {
            try {
                // Parses the combo's current item, which may be typed text. "7" is accepted, while
                // "1" is rejected by the check below.
                freq = Integer.parseInt(pickFrequency.getSelectedItem().toString());
                if (freq < 2)
                    throw new PreProcessingException("Invalid sample value specified:\n"+
                            "Value must be larger than 1.");
            } catch (NumberFormatException exception) {
                throw new PreProcessingException("Invalid sample value specified:\n"+
                                                 "Not a valid integer number");
            }
            try {
                // Any parse failure, including empty text, is reported with the offending text.
                from = Integer.parseInt(pickFrom.getText());
            } catch (Exception exception) {
                throw new PreProcessingException(""+pickFrom.getText()+" is not a valid number");
            }
            // Only negative offsets are rejected, so the default 0 passes.
            if (from < 0)
                throw new PreProcessingException("Invalid start value specified:\n"+
                        "Value must be larger than 1.");
            // Pick arguments are passed as (method, freq, from), a different order from the
            // interval case.
            return new SampleCasesProcess(method,freq,from);
        }
    }
    protected boolean timeStamped() {
        return timeStamped.isSelected();
    }
    protected int getAcquisitionMethod() {
        // EXISTING is returned whenever neither text file nor database is selected.
        return (textFile.isSelected())?TEXTFILE:
               (database.isSelected())?DATABASE:EXISTING;
    }
    protected String getFileName() {
        // Null signals that the text-file source is not in use.
        if (!textFile.isSelected())
            return null;
        return fileName.getText().trim();
    }
    protected boolean useSeparator() {
        // True only when the box is ticked and some separator text exists; a ticked box with an
        // empty field counts as no separator.
        return (useSeparator.isSelected() && (separator.getText().length() > 0));
    }
    protected String getSeparator() {
        // Not trimmed, so a space separator is kept.
        return separator.getText();
    }
    protected boolean getReadNames() {
        return readNamesFromFile.isSelected();
    }
    protected int getDatabaseType() {
        // -1 means no database source; otherwise ORACLE or ODBC.
        if (!database.isSelected())
            return -1;
        return databaseType.getSelectedIndex();
    }
    protected String getHost() {
        if (!database.isSelected())
            return null;
        return host.getText().trim();
    }
    protected String getPort() {
        if (!database.isSelected())
            return null;
        return port.getText().trim();
    }
    protected String getSID() {
        if (!database.isSelected())
            return null;
        return sid.getText().trim();
    }
    protected String getUser() {
        if (!database.isSelected())
            return null;
        return user.getText().trim();
    }
    protected String getPassword() {
        if (!database.isSelected())
            return null;
        // Converts the password field's char array into a String.
        return new String(password.getPassword());
    }
    protected String getDatabaseName() {
        if (!database.isSelected())
            return null;
        return databaseName.getText();
    }
    private boolean allDatabaseFieldsReady() {
        // Readiness depends on the selected type name: ODBC needs only a non-blank database name,
        // while Oracle needs all five connection fields.
        String item = (String)databaseType.getSelectedItem();
        if (item == null)
            return false;
        if (item.equals(databases[ORACLE])) {
            // Host, port, SID and user are trimmed before the length check, but the password only
            // needs at least one character.
            return (host.getText().trim().length() > 0
                    && port.getText().trim().length() > 0
                    && sid.getText().trim().length() > 0
                    && user.getText().trim().length() > 0
                    && password.getPassword().length > 0);
        } else if (item.equals(databases[ODBC]))
            return (databaseName.getText().trim().length() > 0);
        else
            return false;
    }
    /**
     * Package-private so SeparatorKeyListener can call it. For example, file "data.txt" with
     * Specify Separator ticked and an empty separator returns false; unticking the box makes it
     * true.
     */
    final boolean allTextFileFieldsReady() {
        return (fileName.getText().trim().length() > 0)
            && (!useSeparator.isSelected() || (separator.getText().length() > 0));
    }
    private void enableTextFile(boolean value) {
        textFilePanel.setEnabled(value);
        fileName.setEnabled(value);
        chooseFile.setEnabled(value);
        readNamesFromFile.setEnabled(value);
        useSeparator.setEnabled(value);
        separator.setEnabled(value);
    }
    /**
     * Switches both the Oracle and ODBC fields, whichever panel is currently shown.
     */
    private void enableDatabase(boolean value) {
        databasePanel.setEnabled(value);
        databaseType.setEnabled(value);
        databaseTypeLabel.setEnabled(value);
        hostLabel.setEnabled(value);
        portLabel.setEnabled(value);
        sidLabel.setEnabled(value);
        userLabel.setEnabled(value);
        passwordLabel.setEnabled(value);
        host.setEnabled(value);
        port.setEnabled(value);
        sid.setEnabled(value);
        user.setEnabled(value);
        password.setEnabled(value);
        databaseNameLabel.setEnabled(value);
        databaseName.setEnabled(value);
    }
    /**
     * Assigns the Oracle label and field members that enableDatabase, allDatabaseFieldsReady and
     * the getters use.
     */
    private JPanel createOracleConnectionInfo() {
        EnableNextListener enableNext = new EnableNextListener();
        JPanel result = new JPanel(new java.awt.BorderLayout());
        // Name of the host to connect to
        JPanel temp = new JPanel(new java.awt.BorderLayout());
        hostLabel = new JLabel("Host");
        host = new JTextField();
        host.addCaretListener(enableNext);
        temp.add(hostLabel,java.awt.BorderLayout.NORTH);
        temp.add(host);
        result.add(temp,java.awt.BorderLayout.NORTH);
        // Port, SID, user name, and password
        JPanel info = new JPanel(new GridLayout(2,2));
        temp = new JPanel(new java.awt.BorderLayout());
        portLabel = new JLabel("Port");
        port = new JTextField();
        port.addCaretListener(enableNext);
        temp.add(portLabel,java.awt.BorderLayout.NORTH);
        temp.add(port);
        info.add(temp);
        temp = new JPanel(new java.awt.BorderLayout());
        sidLabel = new JLabel("SID");
        sid = new JTextField();
        sid.addCaretListener(enableNext);
        temp.add(sidLabel,java.awt.BorderLayout.NORTH);
        temp.add(sid);
        info.add(temp);
        temp = new JPanel(new java.awt.BorderLayout());
        userLabel = new JLabel("User");
        user = new JTextField();
        user.addCaretListener(enableNext);
        temp.add(userLabel,java.awt.BorderLayout.NORTH);
        temp.add(user);
        info.add(temp);
        temp = new JPanel(new java.awt.BorderLayout());
        passwordLabel = new JLabel("Password");
        password = new JPasswordField();
        password.addCaretListener(enableNext);
        temp.add(passwordLabel,java.awt.BorderLayout.NORTH);
        temp.add(password);
        info.add(temp);
        result.add(info);
        return result;
    }
    /**
     * Assigns databaseName and its label, which the ODBC readiness check and getDatabaseName use.
     */
    private JPanel createODBCConnectionInfo() {
        JPanel result = new JPanel(new java.awt.BorderLayout());
        // ODBC database name
        databaseName = new JTextField();
        databaseName.addCaretListener(new EnableNextListener());
        databaseNameLabel = new JLabel("Database Name");
        result.add(databaseNameLabel,java.awt.BorderLayout.NORTH);
        result.add(databaseName);
        return result;
    }
    /**
     * When existing data is selected, caret moves leave Next unchanged; ChooseExistingListener has
     * already enabled it.
     */
    private class EnableNextListener implements CaretListener {
        public void caretUpdate(CaretEvent e) {
            if (textFile.isSelected())
                buttons[nextButtonIndex].setEnabled(allTextFileFieldsReady());
            else if (database.isSelected())
                buttons[nextButtonIndex].setEnabled(allDatabaseFieldsReady());
        }
    }
    private class ChooseTextFileListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            enableTextFile(true);
            enableDatabase(false);
            // Re-enables sampling, which choosing existing data disables.
            doSample.setEnabled(true);
            buttons[nextButtonIndex].setEnabled(allTextFileFieldsReady());
        }
    }
    private class ChooseDatabaseListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            enableTextFile(false);
            enableDatabase(true);
            doSample.setEnabled(true);
            buttons[nextButtonIndex].setEnabled(allDatabaseFieldsReady());
        }
    }
    private class ChooseExistingListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            enableTextFile(false);
            enableDatabase(false);
            // Existing data needs no input and no sampling, so Next is enabled unconditionally and
            // getSampleProcess will return null.
            doSample.setEnabled(false);
            buttons[nextButtonIndex].setEnabled(true);
        }
    }
    private class BrowseFileListener implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            File path;
            // The dialog starts at the typed path if there is one, otherwise at the most recently
            // used data file.
            if (fileName.getText().length() > 0)
                path = new File(fileName.getText());
            else
                path = COM.garveren.DataTool.DataMatrix.recentDataFile;
            GarverenFileLoader loader = new GarverenFileLoader(GarverenFileLoader.DATA_FILE,
                                                         path,GarverenFileLoader.SELECT);
            // The field changes only when the user approves a selection; cancelling leaves it as
            // it was.
            if (loader.showDialog(DataAcquisitionPanel.this)
                    == javax.swing.JFileChooser.APPROVE_OPTION) {
                try {
                    // Uses the canonical path, falling back to the plain path if resolving it
                    // throws.
                    fileName.setText(loader.getSelectedFile().getCanonicalPath());
                } catch (Exception ex) {
                    fileName.setText(loader.getSelectedFile().toString());
                }
            }
        }
    }

}
