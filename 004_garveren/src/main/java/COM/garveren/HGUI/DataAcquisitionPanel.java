/*
 * Builds the data-source step of a wizard, where the user picks a text file, a database connection
 * (Oracle, ODBC or JDBC) or, when allowed, already inserted data, and sets text-file, encoding and
 * sampling options. Swing listeners on the radio buttons, text fields and check boxes recompute
 * whether the shared Next button in the wizard's button array may be enabled, each time through
 * allTextFileFieldsReady or allDatabaseFieldsReady. The three database forms are built once,
 * stored in connectionInfo, and swapped into view by the database type combo box. Callers read the
 * choices through the getters, several of which also record a name in the shared filename field
 * that getFileOrDatabaseName later trims to its last path segment. getSampleProcess turns the
 * sampling controls into a SampleCasesProcess, or reports bad input as a PreProcessingException.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.SortedMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DataAcquisitionPanel extends WizardPanel {

  /**
   * Values returned by getAcquisitionMethod; the order of the checks there decides which one wins.
   */
  public final static int TEXTFILE = 0;
  public final static int DATABASE = 1;
  public final static int EXISTING = 2;
  /**
   * Indexes into databases and connectionInfo, and equal to the databaseType combo index, so the
   * array order must match these numbers.
   */
  public final static int ORACLE = 0;
  public final static int ODBC = 1;
  public final static int JDBC = 2;
  /**
   * Display names for the database combo box; allDatabaseFieldsReady compares the selected item
   * against these entries to decide which fields are required.
   */
  private String [] databases = {"Oracle", "ODBC", "JDBC"};
  /**
   * Position in the wizard's buttons array of the button whose enabled state follows field
   * readiness.
   */
  private int nextButtonIndex;
  /**
   * One prebuilt form per database type, filled by the constructor before createInterior reads it.
   */
  private JPanel [] connectionInfo = new JPanel[databases.length];

  public DataAcquisitionPanel(JButton [] buttons, int nextButtonIndex) {
     this(buttons,nextButtonIndex,false);
  }

  /**
   * When true, the intro text mentions testing and the "Use inserted data" choice is added to the
   * layout.
   */
  private boolean allowExisting = false;
  JRadioButton textFile;
  JRadioButton database;
  JRadioButton existing;
  TitledPanel textFilePanel;
  TitledPanel databasePanel;
  JButton chooseFile;
  JTextField fileName;
  JCheckBox readNamesFromFile;
  JCheckBox useSeparator;
  JTextField separator;
  JPanel databaseInformationPanel;
  JPanel databaseTypePanel;
  JComboBox databaseType;
  JComboBox driverComboBox;
  JLabel urlLabel;
  JLabel driverLabel;
  JLabel usernameLabel;
  JLabel passLabel;
  JTextField driverField;
  JTextField usernameField;
  URLComboBox urlField;
  JButton driverButton;
  JButton oracleDriverButton;
  JPasswordField passwordField;
  Preferences prefs;
  /**
   * Last source name captured by getFileName, getHost, getUrl or getDatabaseName; starts empty and
   * is read and shortened by getFileOrDatabaseName.
   */
  String filename;

  JLabel hostLabel,portLabel,sidLabel,userLabel,passwordLabel,databaseTypeLabel;
  JTextField host,port,sid,user;
  JPasswordField password;
  JLabel databaseNameLabel;
  JTextField databaseName;
  JCheckBox timeStamped = new JCheckBox();

  JPanel sampleMethods;
  JCheckBox doSample;
  JRadioButton useSubset,pickCases;
  JComboBox subsetMethod,pickMethod,pickFrequency;
  JTextField casesFrom,casesTo;
  JTextField pickFrom;
  JLabel casesFromLabel,casesToLabel,everyLabel,pickCasesLabel,pickFromLabel;
  
  /**
   * Map from charset name to Charset, used to find and reselect UTF-8.
   */
  SortedMap<String,Charset> charsets;
  JComboBox encodingBox;
  JLabel encodingLabel;
  JButton defaultButton;


  /**
   * Connection forms must exist before createInterior runs, because it indexes connectionInfo and
   * its enableDatabase and setText calls touch the Oracle, ODBC and JDBC fields.
   */
  public DataAcquisitionPanel(JButton [] buttons, int nextButtonIndex, boolean allowExisting) {

    super("Data Acquisition");

    this.buttons = buttons;
    this.nextButtonIndex = nextButtonIndex;
    this.allowExisting = allowExisting;

    setImage(Toolkit.getDefaultToolkit().createImage(
                ClassLoader.getSystemResource("images/data_acquisition.jpg")));

    // At this point prefs is still null, so the JDBC form gets a URL box without preferences; they
    // are attached later through setPreferences.
    connectionInfo[ORACLE] = createOracleConnectionInfo();
    connectionInfo[ODBC] = createODBCConnectionInfo();
    connectionInfo[JDBC] = createJDBCConnectionInfo();

    interior = createInterior();

    addComponents();

    filename = "";

  }

  private Component createInterior() {

    JPanel outer = new JPanel(new BorderLayout());

    JTextArea intro = new JTextArea();
    if(allowExisting) {
       intro.setText("Please specify the source of the data used for testing the model.");
    } else {
       intro.setText("Please specify the source of the data used for learning.");
    }
    intro.setEditable(false);
    intro.setLineWrap(true);
    intro.setWrapStyleWord(true);
    intro.setBackground(getBackground());
    outer.add(intro, "North");

    JPanel pnl = new JPanel(new BorderLayout());

    ButtonGroup group = new ButtonGroup();
    textFile = new JRadioButton("Text File");
		    textFile.addActionListener(new ChooseTextFileListener());
    database = new JRadioButton("Database");
		    database.addActionListener(new ChooseDatabaseListener());
    existing = new JRadioButton("Use inserted data");
		    existing.addActionListener(new ChooseExistingListener());
    group.add(textFile);
    group.add(database);
    group.add(existing);
    // Text file is the default source, so the text-file controls start enabled and the database
    // controls disabled.
    textFile.setSelected(true);

    // One listener shared by the file name and separator fields; it rechecks the Next button on
    // every caret move.
    EnableNextListener listener = new EnableNextListener();

    textFilePanel = new TitledPanel("File");
    fileName = new JTextField();

    fileName.addCaretListener(listener);

    chooseFile = new JButton("Browse");
		    chooseFile.addActionListener(new BrowseFileListener());
    readNamesFromFile = new JCheckBox("Read node names from file");
    readNamesFromFile.setSelected(true);
		    
    JPanel separatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
    useSeparator = new JCheckBox("Specify Separator");
		    // Toggling the separator box rechecks readiness, since a checked box with an empty
		    // separator blocks Next.
		    useSeparator.addChangeListener(new ChangeListener() {
                      public void stateChanged(ChangeEvent evt) {
                        buttons[nextButtonIndex].setEnabled(allTextFileFieldsReady());
		      }
		    });
    separator = new JTextField(8);

    separator.addCaretListener(listener);

    // Typing into the separator ticks the check box when text is present and clears it when the
    // field is emptied, then rechecks Next.
    separator.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        useSeparator.setSelected(separator.getText().length() > 0);
        buttons[nextButtonIndex].setEnabled(allTextFileFieldsReady());
      }
    });
    separatorPanel.add(useSeparator);
    separatorPanel.add(separator);

    JPanel encoding = new JPanel(new BorderLayout(5,5));
    
    charsets= Charset.availableCharsets();
    
    // the combo box items are the Charset objects themselves
    Collection c = charsets.values();
    encodingBox = new JComboBox(c.toArray());
    
    // select UTF-8
    if (charsets.containsKey("UTF-8")){
      encodingBox.setSelectedItem(charsets.get("UTF-8"));
    }
        
    encodingLabel = new JLabel(GarverenGUIConstants.get("LW_encoding"));
    defaultButton = new JButton(GarverenGUIConstants.get("LW_set_to_default"));
    // Resets the encoding to UTF-8 if the platform offers it; otherwise the selection is left
    // unchanged.
    defaultButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        if (charsets.containsKey("UTF-8")){
          encodingBox.setSelectedItem(charsets.get("UTF-8"));
        }
      }});
    
    encoding.add(new JSeparator(), BorderLayout.NORTH);
    encoding.add(encodingLabel, BorderLayout.WEST);
    encoding.add(encodingBox, BorderLayout.CENTER);
    encoding.add(defaultButton, BorderLayout.EAST);
    
    JPanel textFileOptionsPanel = new JPanel(new BorderLayout(5,5));
    JPanel filePanel = new JPanel(new BorderLayout());
    filePanel.add(readNamesFromFile, "North");
    filePanel.add(separatorPanel, "South");
    
    textFileOptionsPanel.add(filePanel, BorderLayout.NORTH);    
    textFileOptionsPanel.add(encoding, BorderLayout.SOUTH);

    
    textFilePanel.setLayout(new BorderLayout(5,5));
    textFilePanel.add(fileName);
    textFilePanel.add(chooseFile, "East");
    textFilePanel.add(textFileOptionsPanel, "South");
    JPanel textFilePanelWrapper = new JPanel(new BorderLayout());
    textFilePanelWrapper.add(textFile, "North");
    textFilePanelWrapper.add(textFilePanel);

    databasePanel = new TitledPanel("Database Connection");
    databasePanel.setLayout(new BorderLayout());
    databaseTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    databaseType = new JComboBox(databases);
    // Preselects ODBC before the item listener is registered, so no swap happens here; the
    // matching form is added explicitly below.
    databaseType.setSelectedIndex(1);
    // Runs for both the deselect and select events of a change; because it clears the panel first,
    // running twice leaves the same result. validate() relays out after the center form is
    // replaced.
    databaseType.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        databaseInformationPanel.removeAll();
        databaseInformationPanel.add(databaseTypePanel, "North");
        databaseInformationPanel.add(connectionInfo[databaseType.getSelectedIndex()]);
        validate();
      }
    });
    databaseTypeLabel = new JLabel("Database Type");
    databaseTypePanel.add(databaseType);
    databaseTypePanel.add(databaseTypeLabel);

    databaseInformationPanel = new JPanel(new BorderLayout());
    // Shows the form for the preselected type, ODBC at index 1.
    JPanel selectedConnectionInfo = connectionInfo[databaseType.getSelectedIndex()];
    databaseInformationPanel.add(databaseTypePanel, "North");
    databaseInformationPanel.add(selectedConnectionInfo);

    databasePanel.add(databaseInformationPanel);

    JPanel databasePanelWrapper = new JPanel(new BorderLayout());
    databasePanelWrapper.add(database, "North");
    JPanel wrapper = new JPanel(new BorderLayout());
    wrapper.add(databasePanel, "North");
    databasePanelWrapper.add(wrapper);
    
    pnl.add(textFilePanelWrapper, "North");
    pnl.add(databasePanelWrapper);
    // With text file selected this enables the text controls and disables the database controls.
    enableTextFile(textFile.isSelected());
    enableDatabase(database.isSelected());
    host.setText("");
    port.setText("");
    sid.setText("");
    user.setText("");
    password.setText("");
    JPanel pExisting = new JPanel(new BorderLayout());
    pExisting.add(existing,"North");
    JPanel tmp = new JPanel(new BorderLayout());
    tmp.add(pnl,"North");
    // The existing-data radio button is part of the button group either way but only appears in
    // the layout when allowExisting is true.
    if(allowExisting)
      tmp.add(pExisting);   
    outer.add(tmp);

  JPanel samplePanel = new JPanel(new BorderLayout());
  doSample = new JCheckBox("Sample data");
  // Checking or unchecking the box enables or disables every sampling control together.
  doSample.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {enableSampling(doSample.isSelected());}});
  sampleMethods = new TitledPanel("Method");
  sampleMethods.setLayout(new GridLayout(3,1));

  JPanel pSubset = new JPanel(new FlowLayout(FlowLayout.LEFT));
  useSubset = new JRadioButton("");
  subsetMethod = new JComboBox(new String[] {GarverenGUIConstants.get("str_use"), GarverenGUIConstants.get("str_exclude")});
  casesFrom = new JTextField(5);
  casesTo = new JTextField(5);
  casesFromLabel = new JLabel(GarverenGUIConstants.get("str_cases_from"));
  casesToLabel = new JLabel(GarverenGUIConstants.get("str_to"));
  pSubset.add(useSubset);
  pSubset.add(subsetMethod);
  pSubset.add(casesFromLabel);
  pSubset.add(casesFrom);
  pSubset.add(casesToLabel);
  pSubset.add(casesTo);

  JPanel pPick = new JPanel(new FlowLayout(FlowLayout.LEFT));
  pickCases = new JRadioButton("");
  // The every-n-th-case method is selected by default, so getSampleProcess takes the pick branch
  // unless the subset radio is chosen.
  pickCases.setSelected(true);
  pickMethod = new JComboBox(new String[] {GarverenGUIConstants.get("str_use"), GarverenGUIConstants.get("str_exclude")});
  pickFrequency = new JComboBox(new String[] {"2","3","4","5","10"});
  // Editable, so any typed text can reach getSampleProcess, which parses it and requires a value
  // of at least 2.
  pickFrequency.setEditable(true);
  everyLabel = new JLabel(GarverenGUIConstants.get("str_every"));
  pickCasesLabel = new JLabel(GarverenGUIConstants.get("str_cases"));
  pPick.add(pickCases);
  pPick.add(pickMethod);
  pPick.add(everyLabel);
  pPick.add(pickFrequency);
  pPick.add(pickCasesLabel);

  JPanel pPickFrom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  pickFrom = new JTextField(5);
  // Default start offset 0, the smallest value getSampleProcess accepts.
  pickFrom.setText("0");
  pickFromLabel = new JLabel(GarverenGUIConstants.get("str_starting_from_"));
  pPickFrom.add(pickFromLabel);
  pPickFrom.add(pickFrom);

  ButtonGroup useOrPickGroup = new ButtonGroup();
  useOrPickGroup.add(useSubset);
  useOrPickGroup.add(pickCases);
  useSubset.setEnabled(true);
  sampleMethods.add(pSubset);
  sampleMethods.add(pPick);
  sampleMethods.add(pPickFrom);

  samplePanel.add(doSample,"North");
  samplePanel.add(sampleMethods);
  // Sampling controls start disabled until the Sample data box is checked.
  enableSampling(false);


    return outer;

  }
  /**
   * Charset.toString returns the charset's canonical name, for example "UTF-8".
   */
  public String getEncoding(){
    return encodingBox.getSelectedItem().toString();
  }
  
  /**
   * Sets every button except the last to the given state, and resets the last button's cursor to
   * the default. Only the controls of the currently selected source are toggled, and the source
   * radio buttons follow the flag.
   */
  public void setEnableComponents(boolean enable) {
    try {
      int i;
      for (i = 0 ; i < buttons.length - 1 ; i++) {
	buttons[i].setEnabled(enable);
      }
      buttons[i].setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      if (textFile.isSelected()) {
    	enableTextFile(enable);
      }
      if (database.isSelected()) {
        enableDatabase(enable);
      }
      textFile.setEnabled(enable);
      database.setEnabled(enable);
    }
    catch (Exception ex) {}
  }
    
  /**
   * Enables or disables the whole sampling panel; the doSample check box itself is not touched
   * here.
   */
  private void enableSampling(boolean b) {
    sampleMethods.setEnabled(b);
    useSubset.setEnabled(b);
    pickCases.setEnabled(b);
    subsetMethod.setEnabled(b);
    pickMethod.setEnabled(b);
    pickFrequency.setEnabled(b);
    casesFrom.setEnabled(b);
    casesTo.setEnabled(b); 
    casesFromLabel.setEnabled(b);
    casesToLabel.setEnabled(b);
    everyLabel.setEnabled(b);
    pickCasesLabel.setEnabled(b);
    pickFrom.setEnabled(b);
    pickFromLabel.setEnabled(b);    
  }

  /** Only returns a CasePreprocess object if sampling is enabled and selected.
   */
  public CasePreprocess getSampleProcess() throws PreProcessingException{
    // doSample is disabled when the existing-data source is chosen, so that choice always yields
    // null.
    if (doSample.isEnabled() && doSample.isSelected()) {
      int method;
      int prev=0;
      // 1/2: use/exclude a subset of cases, 3/4: use/exclude every n-th case
      if (useSubset.isSelected()) {
	     // For example, subset with "exclude" (index 1) gives method 2, and pick with "use" (index
	     // 0) gives method 3.
	     method = subsetMethod.getSelectedIndex()==0 ? 1 : 2;
      } else {
	     method = pickMethod.getSelectedIndex()==0 ? 3 : 4;
      }
      if (useSubset.isSelected()) {
          try {
        // Both bounds must parse as integers; a parse failure of either becomes the
        // not-a-valid-number error.
        int max = Integer.parseInt(casesTo.getText());
        prev = Integer.parseInt(casesFrom.getText());
        // The order check runs before the positivity check, so "from 0 to 0" reports the interval
        // error rather than the must-be-larger error.
        if (prev >= max)
          throw new PreProcessingException(GarverenGUIConstants.get("str_invalid_interval_from_must_be_smaller"));            
        if ((max < 1) || (prev < 1))
          throw new PreProcessingException(GarverenGUIConstants.get("str_invalid_interval_all_values_must_be_larger"));
        // For example, use cases from 5 to 20 yields SampleCasesProcess(1, 5, 20).
        return new SampleCasesProcess(method, prev, max);
      } catch (NumberFormatException nfe) {
        throw new PreProcessingException(GarverenGUIConstants.get("str_invalid_interval_specified_not_a_valid_number"));
      }        

      } else {
      int max;
      
      try { 
        // Reads the selected or typed frequency; "1" or "0" is rejected as too small, and
        // non-numeric text is reported as not a valid number.
        max = Integer.parseInt((pickFrequency.getSelectedItem().toString()));
        if (max < 2)
          throw new PreProcessingException(GarverenGUIConstants.get("str_invalid_sample_value_specified_value_must_be_larger"));
      } catch (NumberFormatException nfe) {
        throw new PreProcessingException(GarverenGUIConstants.get("str_invalid_sample_value_specified_not_a_valid_number"));
      }      
      // Any failure parsing the start offset is reported with the offending text inserted into the
      // message.
      try {prev = Integer.parseInt(pickFrom.getText());} catch (Exception ex) {throw new PreProcessingException(GarverenGUIConstants.get("str_ARG0_is_not_a_valid_number", new String[] {pickFrom.getText()}));}
        if (prev < 0) 
          throw new PreProcessingException(GarverenGUIConstants.get("str_invalid_start_value_must_be_larger"));
        // Here the frequency comes before the start offset, for example exclude every 3rd case
        // from 0 yields SampleCasesProcess(4, 3, 0).
        return new SampleCasesProcess(method, max, prev);
      }      

    }
    // Reached when sampling is disabled or unchecked.
    return null;
  }

  protected boolean timeStamped() {
    return timeStamped.isSelected();
  }

  /**
   * Text file is checked first, then database; if neither is selected the result is EXISTING.
   */
  protected int getAcquisitionMethod() {
    return textFile.isSelected() ? TEXTFILE : database.isSelected() ?
							DATABASE : EXISTING;
  }

  /**
   * Returns null unless the text-file source is selected; otherwise stores the trimmed path in
   * filename for getFileOrDatabaseName.
   */
  protected String getFileName() {
    if (!textFile.isSelected()) return null;
    filename = fileName.getText().trim();
    return fileName.getText().trim();
  }

  /**
   * Keeps only the text after the last "/" in filename and stores it back, for example
   * "/data/run/cases.csv" becomes "cases.csv". It depends on an earlier getter having set
   * filename.
   */
  public String getFileOrDatabaseName(){
    String boxText;
    String [] array;
    array = filename.split("/");
    boxText = array[array.length - 1];
    filename = boxText;
    return filename;
   }

  /**
   * True only when the box is checked and the separator text is non-empty; the separator is not
   * trimmed.
   */
  protected boolean useSeparator() {
    return useSeparator.isSelected() && separator.getText().length() > 0;
  }

  protected String getSeparator() {
    return separator.getText();
  }

  protected boolean getReadNames() {
    return readNamesFromFile.isSelected();
  }
  
  /**
   * Returns -1 when the database source is not selected, otherwise ORACLE, ODBC or JDBC by combo
   * index.
   */
  protected int getDatabaseType() {
    if (!database.isSelected()) return -1;
    return databaseType.getSelectedIndex();
  }

  protected String getHost() {
    if (!database.isSelected()) return null;
    filename = host.getText().trim();
    return host.getText().trim();
  }

  /**
   * The selected URL is captured into filename before addToList is called, and the selection is
   * read again afterward for the return value.
   */
  protected String getUrl() {
    if (!database.isSelected()) return null;
    String boxText;
    boxText = (String)urlField.getSelectedItem();
    filename = boxText;
    urlField.addToList();
    return (String)urlField.getSelectedItem();
  }

  protected String getDriver() {
    if (!database.isSelected()) return null;
    return ((String) driverComboBox.getSelectedItem()).trim();
  }

  protected String getJDBCUsername() {
    if (!database.isSelected()) return null;
    return usernameField.getText().trim();
  }

  /**
   * The JDBC password is trimmed, while getPassword returns the Oracle password untrimmed.
   */
  protected String getJDBCPassword() {
    if (!database.isSelected()) return null;
    return new String(passwordField.getPassword()).trim();
  }

  protected String getPort() {
    if (!database.isSelected()) return null;
    return port.getText().trim();
  }

  protected String getSID() {
    if (!database.isSelected()) return null;
    return sid.getText().trim();
  }

  protected String getUser() {
    if (!database.isSelected()) return null;
    return user.getText().trim();
  }

  protected String getPassword() {
    if (!database.isSelected()) return null;
    return new String(password.getPassword());
  }

  /**
   * Stores the trimmed name in filename but returns the text as typed.
   */
  protected String getDatabaseName() {
    if (!database.isSelected()) return null;
    filename = databaseName.getText().trim();
    return databaseName.getText();
  }
		
  /**
   * Decides Next for the database source by the selected type name; fields of the other types are
   * ignored.
   */
  private boolean allDatabaseFieldsReady() {
    String selected = (String) databaseType.getSelectedItem();

    if(selected == null) return false;
    
    // Oracle needs host, port, SID, user and a non-empty password; only the text fields are
    // trimmed.
    if (selected.equals(databases[ORACLE])) {
      return host.getText().trim().length() > 0 && 
             port.getText().trim().length() > 0 && 
		     sid.getText().trim().length() > 0 && 
		     user.getText().trim().length() > 0 && 
		     password.getPassword().length>0;
    }
    // ODBC needs only a non-blank database name.
    if (selected.equals(databases[ODBC])) {
      return databaseName.getText().trim().length() > 0;
    }  else {
    	String password = new String(passwordField.getPassword());

    	// JDBC needs a non-empty URL plus a non-blank user name and password; an unknown type name
    	// yields false.
    	if (selected.equals(databases[JDBC])) {
          return ((String)this.urlField.getSelectedItem()).length()>0 && 
		     this.usernameField.getText().trim().length() > 0 && 
		     password.trim().length()>0;
    	}
	    return false;
   }
  }

  /**
   * A non-blank file name is required; the separator must be non-empty only when its check box is
   * ticked.
   */
  private boolean allTextFileFieldsReady() {
    return fileName.getText().trim().length() > 0 &&
	     (!useSeparator.isSelected() || separator.getText().length() > 0);
  }
	
  /**
   * Toggles every text-file control, including the encoding row.
   */
  private void enableTextFile(boolean enable) {
    textFilePanel.setEnabled(enable);
    fileName.setEnabled(enable);
    chooseFile.setEnabled(enable);
    readNamesFromFile.setEnabled(enable);
    useSeparator.setEnabled(enable);
    separator.setEnabled(enable);
    encodingBox.setEnabled(enable);
    encodingLabel.setEnabled(enable);
    defaultButton.setEnabled(enable);
  }

  /**
   * Toggles the controls of all three database forms at once, whichever form is shown.
   */
  private void enableDatabase(boolean enable) {
    databasePanel.setEnabled(enable);
    databaseType.setEnabled(enable);
    databaseTypeLabel.setEnabled(enable);
    hostLabel.setEnabled(enable);
    portLabel.setEnabled(enable);
    sidLabel.setEnabled(enable);
    userLabel.setEnabled(enable);
    passwordLabel.setEnabled(enable);
    host.setEnabled(enable);
    port.setEnabled(enable);
    sid.setEnabled(enable);
    user.setEnabled(enable);
    password.setEnabled(enable);
    databaseNameLabel.setEnabled(enable);
    databaseName.setEnabled(enable);
    urlLabel.setEnabled(enable);
    urlField.setEnabled(enable);
    passwordField.setEnabled(enable);
    passLabel.setEnabled(enable);
    usernameLabel.setEnabled(enable);
    usernameField.setEnabled(enable);
    driverButton.setEnabled(enable);
    oracleDriverButton.setEnabled(enable);
  }

  /**
   * Lays out host on top, a 2x2 grid of port, SID, user and password, and a driver button at the
   * bottom; each field rechecks Next on caret moves.
   */
  private JPanel createOracleConnectionInfo() {
    EnableNextListener listener = new EnableNextListener();
    JPanel pnl = new JPanel(new BorderLayout());
    JPanel  p = new JPanel(new BorderLayout());
    hostLabel = new JLabel("Host");
    host = new JTextField();
    host.addCaretListener(listener);
    p.add(hostLabel, "North");
    p.add(host);
    pnl.add(p, "North");

    JPanel p1 = new JPanel(new GridLayout(2,2));
    p = new JPanel(new BorderLayout());
    portLabel = new JLabel("Port");
    port = new JTextField();
    port.addCaretListener(listener);
    p.add(portLabel, "North");
    p.add(port);
    p1.add(p);

    p = new JPanel(new BorderLayout());
    sidLabel = new JLabel("SID");
    sid = new JTextField();
    sid.addCaretListener(listener);
    p.add(sidLabel, "North");
    p.add(sid);
    p1.add(p);

    p = new JPanel(new BorderLayout());
    userLabel = new JLabel("User");
    user = new JTextField();
    user.addCaretListener(listener);
    p.add(userLabel, "North");
    p.add(user);
    p1.add(p);

    p = new JPanel(new BorderLayout());
    passwordLabel = new JLabel("Password");
    password = new JPasswordField();
    password.addCaretListener(listener);
    p.add(passwordLabel, "North");
    p.add(password);
    p1.add(p);
	
    p = new JPanel(new BorderLayout());
    oracleDriverButton = new JButton(GarverenGUIConstants.get("DCP_Set_Driver"));
    oracleDriverButton.addActionListener(new DriverListener());
    p.add(new JSeparator(), "North");
    p.add(oracleDriverButton,"East");
    pnl.add(p1,"Center");
    pnl.add(p,"South");
    return pnl;
  }

  /**
   * Also hands the preferences to the URL box so it can use them.
   */
  public void setPreferences(Preferences in){
    	prefs = in;
    	urlField.setPreferences(prefs);
  }


  /**
   * Opens a file dialog for a driver and stores the chosen path in prefs.driverdir; prefs must
   * have been set through setPreferences before the button is pressed.
   */
  class DriverListener implements ActionListener{
	    String driverpath;
		File driverFile;
 		
	    public DriverListener(){
		  driverpath = "";
		  driverFile = new File("");
		  
		}
		
	    public void actionPerformed(ActionEvent e){
			// start the chooser at the previously chosen driver location, if any
			if (prefs.driverdir.length()!=0){
				driverpath = prefs.driverdir;
				driverFile = new File(driverpath);
			}
			// driverFile holds the last stored driver directory, or an empty path when none has
			// been stored.
			GarverenFileLoader driverLoader = new GarverenFileLoader(15, driverFile, 0);
			
			// The chosen path is saved only when the dialog is approved and returns a file.
			if (driverLoader.showDialog(DataAcquisitionPanel.this) == JFileChooser.APPROVE_OPTION) {
		      java.io.File selectedfile = null;
		      selectedfile = driverLoader.getSelectedFile();
       		  if (selectedfile != null)
			    prefs.driverdir= selectedfile.getPath();
			}
		}
  }
  /**
   * Lays out the URL box on top, a row with user name and password, and a driver button below.
   */
  private JPanel createJDBCConnectionInfo() {

    EnableNextListener listener = new EnableNextListener();

    JPanel pnl = new JPanel(new BorderLayout());
    JPanel p0 = new JPanel(new BorderLayout());
    JPanel p1 = new JPanel(new BorderLayout());
    urlLabel = new JLabel("URL");
    // Builds the URL box with preferences only when they are already set.
    if(prefs!= null)
        urlField = new URLComboBox(prefs);
    else
        urlField = new URLComboBox();
    p1.add(urlLabel, "North");
    p1.add(urlField);
    p0.add(p1, "North");	

    JPanel p2 = new JPanel(new GridLayout(1,2));

    p1 = new JPanel(new BorderLayout());
    usernameLabel = new JLabel("User");
    usernameField = new JTextField();
    usernameField.addCaretListener(listener);
    p1.add(usernameLabel, "North");
    p1.add(usernameField);
    p2.add(p1);

    p1 = new JPanel(new BorderLayout());
    passLabel = new JLabel("Password");
    passwordField = new JPasswordField();
    passwordField.addCaretListener(listener);
    p1.add(passLabel, "North");
    p1.add(passwordField);
    p2.add(p1);
    

    p0.add(p2);

    JPanel p = new JPanel(new BorderLayout());
    JPanel p3 = new JPanel(new BorderLayout());
    
    driverButton = new JButton(GarverenGUIConstants.get("DCP_Set_Driver"));
    driverButton.addActionListener(new DriverListener());
    p3.add(new JSeparator(), "North");
    p3.add(driverButton,"East");
    p.add(p3,"North");
    p0.add(p, "South");
    pnl.add(p0);
    
    return pnl;
  }

  /**
   * ODBC needs only a database name field, which also rechecks Next as it changes.
   */
  private JPanel createODBCConnectionInfo() {
    JPanel panel = new JPanel(new BorderLayout());
    databaseName = new JTextField();
    databaseName.addCaretListener(new EnableNextListener());
    databaseNameLabel = new JLabel("Database Name");
    panel.add(databaseNameLabel, "North");
    panel.add(databaseName);
    return panel;
  }

  /**
   * Recomputes the Next button from the active source; with the existing-data source it leaves the
   * button unchanged.
   */
  private class EnableNextListener implements CaretListener {
    public void caretUpdate(CaretEvent evt) {
      if (textFile.isSelected()) {
	  buttons[nextButtonIndex].setEnabled(allTextFileFieldsReady());
	} else if (database.isSelected()) {
	  buttons[nextButtonIndex].setEnabled(allDatabaseFieldsReady());
	} 
    }
  }

  /**
   * Switches to the text-file source, re-enables sampling and sets Next from the text-file fields.
   */
  private class ChooseTextFileListener implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      enableTextFile(true);
      enableDatabase(false);
      doSample.setEnabled(true);
      buttons[nextButtonIndex].setEnabled(allTextFileFieldsReady());
    }
  }

  /**
   * Switches to the database source, re-enables sampling and sets Next from the database fields of
   * the selected type.
   */
  private class ChooseDatabaseListener implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      enableTextFile(false);
      enableDatabase(true);
      doSample.setEnabled(true);
      buttons[nextButtonIndex].setEnabled(allDatabaseFieldsReady());
    }
  }

  /**
   * Disables both source forms and sampling, and enables Next without further checks since no
   * input is needed.
   */
  private class ChooseExistingListener implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      enableTextFile(false);
      enableDatabase(false);
      doSample.setEnabled(false);
      buttons[nextButtonIndex].setEnabled(true);
    }
  }

  /**
   * Starts the file dialog at the typed path, or else at the most recent data file known to the
   * main frame.
   */
  private class BrowseFileListener implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      GarverenFileLoader fileLoader = null;
    File initDir= null;
      if (fileName.getText().length() > 0){
	initDir = new File(fileName.getText());
      }	
      else{
	initDir = Garveren.mainFrame.getMostRecentDataFile();
      }
      // With no starting point the loader is created without a file argument.
      if (initDir==null)
	fileLoader = new GarverenFileLoader(1, 0);
      else 
	fileLoader = new GarverenFileLoader(1, initDir, 0);
      if (fileLoader != null &&
        fileLoader.showDialog(DataAcquisitionPanel.this) == JFileChooser.APPROVE_OPTION) {
	   // The chosen file becomes the most recent data file before the field is updated.
	   Garveren.mainFrame.setMostRecentDataFile(fileLoader.getSelectedFile());
       // Shows the canonical path; if resolving it throws, the file's plain path text is used
       // instead.
       try {	
         fileName.setText(fileLoader.getSelectedFile().getCanonicalPath());
       } catch (Exception e) {
 	   fileName.setText(fileLoader.getSelectedFile().toString());
       }	
        
      }
    }
  }
}
