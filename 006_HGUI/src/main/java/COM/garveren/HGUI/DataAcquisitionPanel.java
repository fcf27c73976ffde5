/*
 * Wizard step that lets the user choose where data comes from: a text file, a database connection
 * (Oracle, ODBC or JDBC) or, when allowExisting is set, data already inserted, plus optional case
 * sampling. The constructor builds the three connection-info panels before the interior, because
 * the interior and the enable helpers reach into fields those builders create. Radio-button,
 * caret, key and change listeners keep the inactive source's controls disabled. They also enable
 * the wizard's next button only when the active source's required fields are filled in. The wizard
 * reads the choice through the getters, which return null or -1 for a source that isn't selected;
 * getFileName, getHost, getUrl and getDatabaseName also record their value in filename, so
 * getFileOrDatabaseName can return its last path segment.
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A JPanel that allows the user to specify whether database or text file
 * is used in data acquisition (and its relevant properties)
 */
public class DataAcquisitionPanel extends WizardPanel
{
  /**
   * Index into the inherited buttons array of the wizard's next button; listeners enable or
   * disable that button as the active source's fields become complete or incomplete.
   */
  private int nextButtonIndex;

  /**
   * Builds the panel for learning data: same as passing allowExisting false, so the "Use inserted
   * data" option is not added to the layout.
   */
  public DataAcquisitionPanel(JButton[] buttons, int nextButtonIndex)
  {
    this(buttons, nextButtonIndex, false);
  }

  private boolean allowExisting = false;

  /**
   * Order matters: the three connection-info panels must exist before createInterior, which shows
   * connectionInfo[1] by default and calls enableDatabase on labels and fields those builders
   * create; filename starts empty until a getter records a source name. With allowExisting true
   * the prompt asks for test data and the existing-data option is shown.
   */
  public DataAcquisitionPanel(JButton[] buttons, int nextButtonIndex, boolean allowExisting)
  {
    super("Data Acquisition");
    this.buttons = buttons;
    this.nextButtonIndex = nextButtonIndex;
    this.allowExisting = allowExisting;
    setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/data_acquisition.jpg")));
    connectionInfo[0] = createOracleConnectionInfo();
    connectionInfo[1] = createODBCConnectionInfo();
    connectionInfo[2] = createJDBCConnectionInfo();
    interior = createInterior();
    addComponents();
    filename="";
  }

  /**
   * Values returned by getAcquisitionMethod.
   */
  public static final int TEXTFILE = 0;
  public static final int DATABASE = 1;
  public static final int EXISTING = 2;

  /**
   * Indices into databases, which are also the combo box indices returned by getDatabaseType.
   */
  public static final int ORACLE = 0;
  public static final int ODBC = 1;
  public static final int JDBC = 2;

  private String[] databases = {"Oracle", "ODBC", "JDBC"};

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

  /**
   * One connection form per entry in databases, indexed the same way; the type combo's item
   * listener swaps the matching one into view.
   */
  private JPanel[] connectionInfo = new JPanel[databases.length];

  JPanel databaseInformationPanel;
  JPanel databaseTypePanel;
  JComboBox databaseType;
  JComboBox driverComboBox;
  JLabel urlLabel, driverLabel, usernameLabel, passLabel;
  JTextField driverField, usernameField;
  JPasswordField passwordField;
  URLComboBox urlField;
  JButton driverButton;
  Preferences prefs;
  /**
   * Last source name recorded by getFileName, getHost, getUrl or getDatabaseName; read and
   * shortened by getFileOrDatabaseName.
   */
  String filename;

  JLabel hostLabel, portLabel, sidLabel, userLabel, passwordLabel, databaseTypeLabel;
  JTextField host, port, sid, user, databaseName;
  JPasswordField password;
  JLabel databaseNameLabel;
  JCheckBox timeStamped = new JCheckBox("Time stamped");

  JPanel sampleMethods;
  JCheckBox doSample;
  JRadioButton useSubset, pickCases;
  JComboBox subsetMethod, pickMethod, pickFrequency;
  JTextField casesFrom, casesTo, pickFrom;
  JLabel casesFromLabel, casesToLabel, everyLabel, pickCasesLabel, pickFromLabel;

  /**
   * Assembles the prompt, the file and database sections, the optional existing-data option and
   * the sampling controls, wiring listeners that toggle sections and the next button; returns the
   * outer panel for the constructor to store as interior.
   */
  private Component createInterior()
  {
    JPanel panel = new JPanel(new BorderLayout());
    JTextArea text = new JTextArea();
    if(allowExisting)
    {
      text.setText("Please specify the source of the data used for testing the model.");
    }
    else
    {
      text.setText("Please specify the source of the data used for learning.");
    }
    text.setEditable(false);
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    text.setBackground(getBackground());
    panel.add(text, BorderLayout.NORTH);

    JPanel leftPanel = new JPanel(new BorderLayout());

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
    // Text file is the initial source, which is why only the text section is enabled below and the
    // file-name rule gates the next button.
    textFile.setSelected(true);
    EnableNextListener listener = new EnableNextListener();

    textFilePanel = new TitledPanel("File");
    fileName = new JTextField();
    fileName.addCaretListener(listener);
    chooseFile = new JButton("Browse");
    chooseFile.addActionListener(new BrowseFileListener());
    readNamesFromFile = new JCheckBox("Read node names from file");
    readNamesFromFile.setSelected(true);

    JPanel separatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    useSeparator = new JCheckBox("Specify Separator");
    // Ticking or unticking the separator box changes whether a separator is required, so readiness
    // is recomputed.
    useSeparator.addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          buttons[nextButtonIndex].setEnabled(allTextFileFieldsReady());
        }
      });
    separator = new JTextField(8);
    separator.addCaretListener(listener);
    // Typing into the separator ticks the checkbox when text is present and unticks it when
    // cleared; e.g. typing ";" selects it, and deleting it makes the separator optional again.
    separator.addKeyListener(new KeyAdapter()
      {
        public void keyReleased(KeyEvent e)
        {
          useSeparator.setSelected(separator.getText().length() > 0);
          buttons[nextButtonIndex].setEnabled(allTextFileFieldsReady());
        }
      });
    separatorPanel.add(useSeparator);
    separatorPanel.add(separator);

    JPanel textOptions = new JPanel(new BorderLayout());
    textOptions.add(readNamesFromFile, BorderLayout.NORTH);
    textOptions.add(separatorPanel, BorderLayout.SOUTH);

    textFilePanel.setLayout(new BorderLayout(5,5));
    textFilePanel.add(fileName);
    textFilePanel.add(chooseFile, BorderLayout.EAST);
    textFilePanel.add(textOptions, BorderLayout.SOUTH);

    JPanel fileSection = new JPanel(new BorderLayout());
    fileSection.add(textFile, BorderLayout.NORTH);
    fileSection.add(textFilePanel);

    databasePanel = new TitledPanel("Database Connection");
    databasePanel.setLayout(new BorderLayout());
    databaseTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    databaseType = new JComboBox<>(databases);
    databaseType.setSelectedIndex(1); //shows ODBC
    databaseType.addItemListener(new ItemListener()
      {
        // removeAll drops the type selector too, so it is re-added before the chosen connection
        // form; validate re-lays out the panel. JComboBox fires both a deselect and a select event
        // per change, and each pass rebuilds the same result.
        public void itemStateChanged(ItemEvent e)
        {
          databaseInformationPanel.removeAll();
          databaseInformationPanel.add(databaseTypePanel, BorderLayout.NORTH);
          databaseInformationPanel.add(connectionInfo[databaseType.getSelectedIndex()]);
          validate();
        }
      });
    databaseTypeLabel = new JLabel("Database Type");
    databaseTypePanel.add(databaseType);
    databaseTypePanel.add(databaseTypeLabel);

    databaseInformationPanel = new JPanel(new BorderLayout());
    // The index was set before the item listener existed, so no event placed the ODBC form; it is
    // added here by hand.
    JPanel odbcPanel = connectionInfo[databaseType.getSelectedIndex()];
    databaseInformationPanel.add(databaseTypePanel, BorderLayout.NORTH);
    databaseInformationPanel.add(odbcPanel);
    databasePanel.add(databaseInformationPanel);

    JPanel databaseSection = new JPanel(new BorderLayout());
    databaseSection.add(database, BorderLayout.NORTH);
    JPanel databaseTempPanel = new JPanel(new BorderLayout());
    databaseTempPanel.add(databasePanel, BorderLayout.NORTH);
    databaseSection.add(databaseTempPanel);

    leftPanel.add(fileSection, BorderLayout.NORTH);
    leftPanel.add(databaseSection);

    // With text file preselected this enables the file section and disables every database
    // control.
    enableTextFile(textFile.isSelected());
    enableDatabase(database.isSelected());

    host.setText("");
    port.setText("");
    sid.setText("");
    user.setText("");
    password.setText("");

    JPanel existingPanel = new JPanel(new BorderLayout());
    existingPanel.add(existing, BorderLayout.NORTH);
    JPanel chooseFileTempPanel = new JPanel(new BorderLayout());
    chooseFileTempPanel.add(leftPanel, BorderLayout.NORTH);
    // The existing-data option is laid out only for the test-data variant; otherwise its radio
    // button is created but never shown.
    if(allowExisting) chooseFileTempPanel.add(existingPanel);
    panel.add(chooseFileTempPanel);


    JPanel samplePanel = new JPanel(new BorderLayout());
    doSample = new JCheckBox("Sample data");
    doSample.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          enableSampling(doSample.isSelected());
        }
      });

    sampleMethods = new TitledPanel("Method");
    sampleMethods.setLayout(new GridLayout(3,1));
    JPanel s1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      // Empty-label radio buttons; the neighbouring combo boxes and labels carry the wording for
      // the two sampling modes.
      useSubset = new JRadioButton("");
      subsetMethod = new JComboBox<>(new String[] { GarverenGUIConstants.get("str_use"), GarverenGUIConstants.get("str_exclude") });
      casesFrom = new JTextField(5);
      casesTo = new JTextField(5);
      casesFromLabel = new JLabel(GarverenGUIConstants.get("str_cases_from"));
      casesToLabel = new JLabel(GarverenGUIConstants.get("str_to"));
    s1.add(useSubset);
    s1.add(subsetMethod);
    s1.add(casesFromLabel);
    s1.add(casesFrom);
    s1.add(casesToLabel);
    s1.add(casesTo);

    JPanel s2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      pickCases = new JRadioButton("");
      pickCases.setSelected(true);
      pickMethod = new JComboBox<>(new String[] { GarverenGUIConstants.get("str_use"), GarverenGUIConstants.get("str_exclude") });
      // The editable frequency combo lets the user type values beyond the listed ones, which
      // getSampleProcess parses and requires to be at least 2.
      pickFrequency = new JComboBox<>(new String[] { "2", "3", "4", "5", "10" });
      pickFrequency.setEditable(true);
      everyLabel = new JLabel(GarverenGUIConstants.get("str_every"));
      pickCasesLabel = new JLabel(GarverenGUIConstants.get("str_cases"));
    s2.add(pickCases);
    s2.add(pickMethod);
    s2.add(everyLabel);
    s2.add(pickFrequency);
    s2.add(pickCasesLabel);

    JPanel s3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      pickFrom = new JTextField(5);
      pickFrom.setText("0");
      pickFromLabel = new JLabel(GarverenGUIConstants.get("str_starting_from_"));
    s3.add(pickFromLabel);
    s3.add(pickFrom);

    // Groups the two sampling modes so selecting one clears the other; pick-every-nth starts
    // selected.
    ButtonGroup bg = new ButtonGroup();
    bg.add(useSubset);
    bg.add(pickCases);

    useSubset.setEnabled(true);

    sampleMethods.add(s1);
    sampleMethods.add(s2);
    sampleMethods.add(s3);

    samplePanel.add(doSample, BorderLayout.NORTH);
    samplePanel.add(sampleMethods);
    panel.add(samplePanel, BorderLayout.SOUTH);
    // Sampling starts disabled until the Sample data box is ticked.
    enableSampling(false);

    return panel;
  }

  /**
   * Enables or disables every button except the last, whose cursor is reset to the default, and
   * toggles the source radio buttons. Only the currently selected source's section is switched, so
   * the inactive section stays off when bln is true. Exceptions raised while doing so are caught
   * and dropped.
   */
  public void setEnableComponents(boolean bln)
  {
    try
    {
      for(int i = 0; i < buttons.length - 1; i++)
        buttons[i].setEnabled(bln);
      buttons[buttons.length-1].setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      if(textFile.isSelected())
        enableTextFile(bln);
      if(database.isSelected())
        enableDatabase(bln);
      textFile.setEnabled(bln);
      database.setEnabled(bln);
    }
    catch(Exception e)
    {
    }
  }

  /**
   * Greys out or restores every sampling control at once; called from the Sample data checkbox and
   * once during construction with false.
   */
  private void enableSampling(boolean state)
  {
    sampleMethods.setEnabled(state);
    useSubset.setEnabled(state);
    pickCases.setEnabled(state);
    subsetMethod.setEnabled(state);
    pickMethod.setEnabled(state);
    pickFrequency.setEnabled(state);
    casesFrom.setEnabled(state);
    casesTo.setEnabled(state);
    casesFromLabel.setEnabled(state);
    casesToLabel.setEnabled(state);
    everyLabel.setEnabled(state);
    pickCasesLabel.setEnabled(state);
    pickFrom.setEnabled(state);
    pickFromLabel.setEnabled(state);
  }

  /**
   * Returns null when sampling is unticked or disabled; the existing-data source disables the
   * checkbox. Otherwise it validates the inputs for the selected mode and throws
   * PreProcessingException with a localized message on bad input.
   */
  public CasePreprocess getSampleProcess() throws PreProcessingException
  {
    if((!doSample.isEnabled()) || (!doSample.isSelected()))
      return null;
    // 1 = use subset, 2 = exclude subset, 3 = use every n-th, 4 = exclude every n-th
    int method = useSubset.isSelected() ? (subsetMethod.getSelectedIndex() == 0 ? 1 : 2)
                                        : (pickMethod.getSelectedIndex() == 0 ? 3 : 4);
    // Example: subset mode with Exclude chosen gives method 2; From 10, To 50 passes and builds
    // SampleCasesProcess(2, 10, 50), while From 50, To 10 fails the ordering check and From 0
    // fails the lower bound.
    int from = 0;
    if(useSubset.isSelected())
    {
      
      int to = 0;
      try
      {
        // Both bounds must parse as integers; a non-numeric entry in either field lands in the
        // NumberFormatException handler.
        to = Integer.parseInt(casesTo.getText());
        from = Integer.parseInt(casesFrom.getText());
        if(from >= to)
          throw new PreProcessingException(GarverenGUIConstants.get("str_invalid_interval_from_must_be_smaller"));
        if((to < 1)  || (from < 1))	
          throw new PreProcessingException(GarverenGUIConstants.get("str_invalid_interval_all_values_must_be_larger"));
      }
      catch(NumberFormatException nfe)
      {
        throw new PreProcessingException(GarverenGUIConstants.get("str_invalid_interval_specified_not_a_valid_number"));
      }
      return new SampleCasesProcess(method, from, to);
    }
    else
    {
      // Example: pick mode with Use, frequency "10" and start "0" gives SampleCasesProcess(3, 10,
      // 0); frequency "1" is rejected as too small and "abc" as not a number. Here the second and
      // third constructor arguments mean frequency and start, not interval bounds.
      int freq = 0;
      try
      {
        freq = Integer.parseInt(pickFrequency.getSelectedItem().toString());
        if(freq < 2)
          throw new PreProcessingException(GarverenGUIConstants.get("str_invalid_sample_value_specified_value_must_be_larger"));
      }
      catch(NumberFormatException nfe)
      {
        throw new PreProcessingException(GarverenGUIConstants.get("str_invalid_sample_value_specified_not_a_valid_number"));
      }
      int start = 0;
      try
      {
        // Start must be a non-negative integer; any parse failure is reported with the offending
        // text in the message.
        start = Integer.parseInt(pickFrom.getText());
      }
      catch(Exception exc)
      {
        throw new PreProcessingException(GarverenGUIConstants.get("str_ARG0_is_not_a_valid_number", new String[]{pickFrom.getText()}));
      }
      if(start < 0)
        throw new PreProcessingException(GarverenGUIConstants.get("str_invalid_start_value_must_be_larger"));
      return new SampleCasesProcess(method, freq, start);
    }
  }

  protected boolean timeStamped()
  {
    return timeStamped.isSelected();
  }

  /**
   * The button group keeps one source selected; EXISTING is returned when neither the file nor the
   * database button is selected.
   */
  protected int getAcquisitionMethod()
  {
    return textFile.isSelected() ? TEXTFILE : (database.isSelected() ? DATABASE : EXISTING);
  }

  /**
   * Returns null unless the text-file source is active; the trimmed path is also stored in
   * filename for getFileOrDatabaseName.
   */
  protected String getFileName()
  {
    if(!textFile.isSelected())
      return null;
    
    filename = fileName.getText().trim();
    return fileName.getText().trim();
  }

//fjerner stier fra navnene
  public String getFileOrDatabaseName()
  {
    // Keeps only the text after the last '/' and stores it back, so a second call returns the same
    // name; e.g. "/data/run/cases.txt" becomes "cases.txt". The value reflects whichever recording
    // getter ran last.
    String[] tmp = filename.split("/");
    filename = tmp[tmp.length-1];
    return filename;
  }

  /**
   * A separator counts only when the box is ticked and the field is non-empty; the text is not
   * trimmed, so a single space is a valid separator.
   */
  protected boolean useSeparator()
  {
    return useSeparator.isSelected() && separator.getText().length() > 0;
  }

  protected String getSeparator()
  {
    return separator.getText();
  }

  protected boolean getReadNames()
  {
    return readNamesFromFile.isSelected();
  }

  /**
   * Returns -1 when the database source is not active; otherwise the combo index, which matches
   * ORACLE, ODBC or JDBC.
   */
  protected int getDatabaseType()
  {
    if(!database.isSelected())
    {
      return -1;
    }
    return databaseType.getSelectedIndex();
  }

  /**
   * Getters from here down return null unless the database source is active; getHost, getUrl and
   * getDatabaseName also store their value in filename.
   */
  protected String getHost()
  {
    if(!database.isSelected())
    {
      return null;
    }
    filename = host.getText().trim();
    return host.getText().trim();
  }

  /**
   * Reads the selected URL, records it in filename and calls addToList on the combo before
   * returning the same selection.
   */
  protected String getUrl()
  {
    if(!database.isSelected())
    {
      return null;
    }
    filename = (String) urlField.getSelectedItem();
    urlField.addToList();
    return (String) urlField.getSelectedItem();
  }

  protected String getDriver()
  {
    if(!database.isSelected())
    {
      return null;
    }
    return ((String) driverComboBox.getSelectedItem()).trim();
  }

  protected String getJDBCUsername()
  {
    if(!database.isSelected())
    {
      return null;
    }
    return usernameField.getText().trim();
  }

  /**
   * The JDBC password is trimmed, unlike the Oracle password returned by getPassword, matching how
   * allDatabaseFieldsReady tests each one.
   */
  protected String getJDBCPassword()
  {
    if(!database.isSelected())
    {
      return null;
    }
    return (new String( passwordField.getPassword())).trim();
  }

  protected String getPort()
  {
    if(!database.isSelected())
    {
      return null;
    }
    return port.getText().trim();
  }

  protected String getSID()
  {
    if(!database.isSelected())
    {
      return null;
    }
    return sid.getText().trim();
  }

  protected String getUser()
  {
    if(!database.isSelected())
    {
      return null;
    }
    return user.getText().trim();
  }

  protected String getPassword()
  {
    if(!database.isSelected())
    {
      return null;
    }
    return new String(password.getPassword());
  }

  protected String getDatabaseName()
  {
    if(!database.isSelected())
    {
      return null;
    }
    filename = databaseName.getText().trim();
    return databaseName.getText().trim();
  }

  /**
   * Decides readiness by the selected type's name. Oracle needs host, port, SID, user and a
   * password of any length; ODBC needs a non-blank database name; JDBC needs a non-empty URL plus
   * a non-blank user and password. Example: JDBC with the URL and user filled but a password of
   * two spaces is not ready, because that password is trimmed first.
   */
  private boolean allDatabaseFieldsReady()
  {
    String type = (String) databaseType.getSelectedItem();
    if(type == null)
      return false;
    if(type.equals(databases[ORACLE]))
    {
      return host.getText().trim().length() > 0 &&
             port.getText().trim().length() > 0 &&
             sid.getText().trim().length() > 0 &&
             user.getText().trim().length() > 0 &&
             password.getPassword().length > 0;
    }
    if(type.equals(databases[ODBC]))
    {
      return databaseName.getText().trim().length() > 0;
    }
    String pw = new String(passwordField.getPassword());
    if(type.equals(databases[JDBC]))
    {
      return ((String)urlField.getSelectedItem()).length() > 0 &&
             usernameField.getText().trim().length() > 0 &&
             pw.trim().length() > 0;

    }
    return false;
  }

  /**
   * The file name must be non-blank; a separator is required only while the separator box is
   * ticked.
   */
  private boolean allTextFileFieldsReady()
  {
    return fileName.getText().trim().length() > 0 && (!useSeparator.isSelected() || separator.getText().length() > 0);
  }

  /**
   * Toggles only the file section; the radio button itself is handled by setEnableComponents.
   */
  private void enableTextFile(boolean state)
  {
    textFilePanel.setEnabled(state);
    fileName.setEnabled(state);
    chooseFile.setEnabled(state);
    readNamesFromFile.setEnabled(state);
    useSeparator.setEnabled(state);
    separator.setEnabled(state);
  }

  /**
   * Covers the controls of all three connection forms, not just the one shown, so switching
   * database type never reveals an enabled form under a disabled source.
   */
  private void enableDatabase(boolean state)
  {
    databasePanel.setEnabled(state);
    databaseType.setEnabled(state);
    databaseTypeLabel.setEnabled(state);
    hostLabel.setEnabled(state);
    portLabel.setEnabled(state);
    sidLabel.setEnabled(state);
    userLabel.setEnabled(state);
    passwordLabel.setEnabled(state);
    host.setEnabled(state);
    port.setEnabled(state);
    sid.setEnabled(state);
    user.setEnabled(state);
    password.setEnabled(state);
    databaseNameLabel.setEnabled(state);
    databaseName.setEnabled(state);
    urlLabel.setEnabled(state);
    urlField.setEnabled(state);
    passwordField.setEnabled(state);
    passLabel.setEnabled(state);
    usernameLabel.setEnabled(state);
    usernameField.setEnabled(state);
    driverButton.setEnabled(state);
  }

  /**
   * Builds the Oracle form: host on top, then a 2x2 grid of port, SID, user and password, each
   * field wired to one shared EnableNextListener so typing re-evaluates readiness.
   */
  private JPanel createOracleConnectionInfo()
  {
    EnableNextListener listener = new EnableNextListener();
    JPanel panel = new JPanel(new BorderLayout());

    JPanel hostPanel = new JPanel(new BorderLayout());
    hostLabel = new JLabel("Host");
    host = new JTextField();
    host.addCaretListener(listener);
    hostPanel.add(hostLabel, BorderLayout.NORTH);
    hostPanel.add(host);
    panel.add(hostPanel, BorderLayout.NORTH);


    JPanel northPanel = new JPanel(new GridLayout(2,2));
    JPanel portPanel = new JPanel(new BorderLayout());
    portLabel = new JLabel("Port");
    port = new JTextField();
    port.addCaretListener(listener);
    portPanel.add(portLabel, BorderLayout.NORTH);
    portPanel.add(port);
    northPanel.add(portPanel);

    JPanel sidPanel = new JPanel(new BorderLayout());
    sidLabel = new JLabel("SID");
    sid = new JTextField();
    sid.addCaretListener(listener);
    sidPanel.add(sidLabel, BorderLayout.NORTH);
    sidPanel.add(sid);
    northPanel.add(sidPanel);

    JPanel userPanel = new JPanel(new BorderLayout());
    userLabel = new JLabel("User");
    user = new JTextField();
    user.addCaretListener(listener);
    userPanel.add(userLabel, BorderLayout.NORTH);
    userPanel.add(user);
    northPanel.add(userPanel);

    JPanel passwordPanel = new JPanel(new BorderLayout());
    passwordLabel = new JLabel("Password");
    password = new JPasswordField();
    password.addCaretListener(listener);
    passwordPanel.add(passwordLabel, BorderLayout.NORTH);
    passwordPanel.add(password);
    northPanel.add(passwordPanel);

    panel.add(northPanel);

    return panel;
  }

  /**
   * Stores the preferences for DriverListener and passes them to the URL combo box; DriverListener
   * reads prefs.driverdir, so this must run before the driver button is used.
   */
  public void setPreferences(Preferences p)
  {
    prefs = p;
    urlField.setPreferences(prefs);
  }

  /**
   * Builds the JDBC form: URL combo on top, user and password side by side, and a driver button.
   * Only user and password get caret listeners; the URL combo gets none here.
   */
  private JPanel createJDBCConnectionInfo()
  {
    EnableNextListener listener = new EnableNextListener();
    JPanel panel = new JPanel(new BorderLayout());
    JPanel northPanel = new JPanel(new BorderLayout());
    JPanel urlPanel = new JPanel(new BorderLayout());
    urlLabel = new JLabel("URL");
    // Uses the preferences-backed combo only if prefs is already set when this runs; otherwise
    // setPreferences supplies them afterwards.
    if (prefs != null)
    {
      urlField = new URLComboBox(prefs);
    }
    else
    {
      urlField = new URLComboBox();
    }
    urlPanel.add(urlLabel, BorderLayout.NORTH);
    urlPanel.add(urlField);
    northPanel.add(urlPanel, BorderLayout.NORTH);

    JPanel userInfoPanel = new JPanel(new GridLayout(1,2));
    JPanel usernamePanel = new JPanel(new BorderLayout());
    usernameLabel = new JLabel("User");
    usernameField = new JTextField();
    usernameField.addCaretListener(listener);
    usernamePanel.add(usernameLabel, BorderLayout.NORTH);
    usernamePanel.add(usernameField);
    userInfoPanel.add(usernamePanel);

    JPanel passwordPanel = new JPanel(new BorderLayout());
    passLabel = new JLabel("Password");
    passwordField = new JPasswordField();
    passwordField.addCaretListener(listener);
    passwordPanel.add(passLabel, BorderLayout.NORTH);
    passwordPanel.add(passwordField);
    userInfoPanel.add(passwordPanel);

    northPanel.add(userInfoPanel);

    JPanel driverPanel = new JPanel(new BorderLayout());
    JPanel driverRight = new JPanel(new BorderLayout());
    driverButton = new JButton(GarverenGUIConstants.get("DCP_Set_Driver"));
    driverButton.addActionListener(new DriverListener());
    driverRight.add(driverButton, BorderLayout.EAST);
    driverPanel.add(driverRight, BorderLayout.NORTH);
    northPanel.add(driverPanel, BorderLayout.SOUTH);

    panel.add(northPanel);
    return panel;
  }

  /**
   * ODBC needs only a database name, which alone gates the next button for that type.
   */
  private JPanel createODBCConnectionInfo()
  {
    JPanel panel = new JPanel(new BorderLayout());
    databaseName = new JTextField();
    databaseName.addCaretListener(new EnableNextListener());
    databaseNameLabel = new JLabel("Database Name");
    panel.add(databaseNameLabel, BorderLayout.NORTH);
    panel.add(databaseName);
    return panel;
  }

  /**
   * Shared by every text field: on each caret change it re-checks the rule for whichever of file
   * or database is selected; with the existing-data source it leaves the button as it is.
   */
  private class EnableNextListener implements CaretListener
  {
    public void caretUpdate(CaretEvent ce)
    {
      if(textFile.isSelected())
      {
        buttons[nextButtonIndex].setEnabled(allTextFileFieldsReady());
      }
      else if(database.isSelected())
      {
        buttons[nextButtonIndex].setEnabled(allDatabaseFieldsReady());
      }
    }
  }

  /**
   * Selecting a source enables its section, disables the other, re-enables sampling and applies
   * that source's readiness rule to the next button right away.
   */
  private class ChooseTextFileListener implements ActionListener
  {
    public void actionPerformed(ActionEvent ae)
    {
      enableTextFile(true);
      enableDatabase(false);
      doSample.setEnabled(true);
      buttons[nextButtonIndex].setEnabled(allTextFileFieldsReady());
    }
  }

  private class ChooseDatabaseListener implements ActionListener
  {
    public void actionPerformed(ActionEvent ae)
    {
      enableTextFile(false);
      enableDatabase(true);
      doSample.setEnabled(true);
      buttons[nextButtonIndex].setEnabled(allDatabaseFieldsReady());
    }
  }

  /**
   * Inserted data needs no input, so both sections and sampling are disabled and next is enabled
   * unconditionally; getSampleProcess then returns null because doSample is disabled.
   */
  private class ChooseExistingListener implements ActionListener
  {
    public void actionPerformed(ActionEvent ae)
    {
      enableTextFile(false);
      enableDatabase(false);
      doSample.setEnabled(false);
      buttons[nextButtonIndex].setEnabled(true);
    }
  }

  /**
   * Opens the loader at the typed path, or else at the main frame's most recent data file. On
   * approval it records the choice as most recent and shows its canonical path, falling back to
   * the plain path if canonicalisation throws.
   */
  private class BrowseFileListener implements ActionListener
  {
    public void actionPerformed(ActionEvent ae)
    {
      GarverenFileLoader fc;
      File f = null;
      if(fileName.getText().length() > 0)
        f = new File(fileName.getText());
      else
        f = Garveren.mainFrame.getMostRecentDataFile();
      if(f == null)
        fc = new GarverenFileLoader(1, 0);
      else
        fc = new GarverenFileLoader(1, f, 0);
      if(fc != null && fc.showDialog(DataAcquisitionPanel.this) == JFileChooser.APPROVE_OPTION)
      {
        Garveren.mainFrame.setMostRecentDataFile(fc.getSelectedFile());
        try
        {
          fileName.setText(fc.getSelectedFile().getCanonicalPath());
        }
        catch(Exception e)
        {
          fileName.setText(fc.getSelectedFile().toString());
        }
      }
    }
  }
  
  /**
   * Lets the user pick a JDBC driver location and remembers its directory in prefs.driverdir; the
   * dialog starts at the stored directory when one is set.
   */
  class DriverListener implements ActionListener
  {
    String driverpath = "";
    File driverFile = new File("");

    public void actionPerformed( ActionEvent e )
    {
      if(prefs.driverdir.length() != 0)
      {
        driverpath = prefs.driverdir;
        driverFile = new File(driverpath);
      }
      GarverenFileLoader fc = new GarverenFileLoader(15, driverFile, 0);
      if(fc.showDialog(DataAcquisitionPanel.this) == JFileChooser.APPROVE_OPTION)
      {
        File file = null;
        // A chosen file is reduced to its parent directory, so driverdir names a directory; e.g.
        // picking /opt/lib/driver.jar stores /opt/lib.
        if(fc.getSelectedFile().isDirectory())
          file = fc.getSelectedFile();
        else
          file = fc.getSelectedFile().getParentFile();
        if(file != null)
           prefs.driverdir = file.getPath();
      }
    }
  }
}
