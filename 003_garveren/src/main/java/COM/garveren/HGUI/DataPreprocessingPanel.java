/*
 * Builds the wizard step where the user picks which variables of a data stream to keep and
 * attaches per-variable preprocesses to them: value replacement, interval discretization and
 * plug-in classes. setDataStream must run first, because it fills the variable combo box and the
 * include check boxes from the stream's field names and case template. Every later action reads
 * the selected variable's original name and adds or removes PreProcess objects on the shared
 * dataStream. Changing the selected variable reloads the three editor panels from the stream's
 * process list. insertCases replays the preprocessed stream into the domain, while preview and
 * save rewind the stream and read it from the start.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * Data step panel in data mining wizard. In this panel the user can specify what
 * is selected. It is also possible to
 * replace values, discritize intervals and exclude
 * variables from the variable set.
 */
public class DataPreprocessingPanel extends WizardPanel {

    /** Index of the next button */
    int nextButtonIndex;

    /** Previous panel */
    WizardPanel previous = null;

    /** Reference to wizard data stream */
    DataStream dataStream;

    /** Preview of data panel */
    DataStreamViewer viewer = null;

    /** Total number of totally loaded cases */
    int loadedTotally = 0;

    // User interface
    String[][] variableNameMap;

    /**
     * Combo box entries; each position is also the index of the matching editor panel in
     * preprocessPanels, and setDataStream keeps the two in step when it removes an entry.
     */
    String[] preprocessNames = new String[] { "Value Replace", "Discretize", "External Plug-Ins" };

    /**
     * Editor panels, one per preprocessNames entry; the preprocess combo box's item listener shows
     * the one at the selected index.
     */
    JPanel[] preprocessPanels;

    /**
     * Scroll pane whose view setDataStream replaces with the freshly built check-box panel.
     */
    JScrollPane scrollCheckVariables;

    /**
     * One include check box per field of the data stream, in field order, so index i refers to the
     * same variable in variableNameMap and in the combo box model's enabled flags.
     */
    CheckVariable[] checkVariable;

    /**
     * Holds the check boxes; setDataStream and relabelling both rebuild its contents.
     */
    JPanel checkBoxes;

    /**
     * Chooses the variable whose preprocesses are edited; its model lists only included variables.
     */
    VariableComboBox variable;

    /**
     * Shared by the combo box and the check boxes, which enable and disable its entries by
     * variable index; it is replaced whenever the name map is rebuilt.
     */
    VariableComboBoxModel variableModel;

    JComboBox preprocesses;

    /**
     * Container whose only child is the editor panel for the chosen preprocess type.
     */
    JPanel processInfo;

    /**
     * Enabled only while at least one variable is included, in step with the wizard's next button.
     */
    JButton previewData;

    /** Check to use replacing */
    JCheckBox useReplace;

    /** Panel that controls replacing of values */
    JTable replace;

    /** Model for replace JTable */
    ReplaceTableModel replaceModel;

    /** Button to add replace */
    JButton addReplace;

    /** Button to remove replace */
    JButton removeReplace;

    /** Textfield and label to replace from values */
    JTextField replaceFromValue, replaceToValue;

    /**
     * Enabled and disabled together with the two replace fields.
     */
    JLabel replaceFromLabel, replaceToLabel;

    /** Check to use discritization */
    JCheckBox useIntervals;

    /** Panel that controls descritization range */
    JTable intervals;

    /** Model for interval JTable */
    IntervalTableModel tableModel;

    /** Button to add interval */
    JButton addInterval;

    /** Button to remove interval */
    JButton removeInterval;

    /** Button to automatically select interval */
    JButton autoInterval;

    /** Textfield and label to set intervals */
    NumberField fromValue;

    /**
     * Upper bound of a new interval; Add is enabled only when it is above fromValue.
     */
    NumberField toValue;

    /**
     * Enabled and disabled together with the two bound fields.
     */
    JLabel fromLabel, toLabel;

    /** Plug-Ins panels */
    JComboBox plugins;

    /**
     * Directory scanned for plug-in class files; the path is relative, so it is resolved against
     * the process working directory.
     */
    String pluginDir = "plugins";

    /**
     * Lists every preprocess the data stream holds for the selected variable, not only plug-ins.
     */
    JList processList;

    /**
     * Removes the process selected in processList; enabled only while an entry is selected.
     */
    JButton removeExternal;

    public DataPreprocessingPanel(JButton[] buttons, int nextButtonIndex, boolean enableDataAnalyser) {
        super("Data Preprocessing");
        this.buttons = buttons;
        this.nextButtonIndex = nextButtonIndex;
        preprocessPanels = new JPanel[preprocessNames.length];
        // The three panels must exist before createInterior runs, because it puts the panel for
        // the combo box's initial selection into processInfo and its listeners use the fields
        // these builders create; slot order follows preprocessNames.
        preprocessPanels[0] = getValueReplacePanel();
        preprocessPanels[1] = getDiscretizePanel();
        preprocessPanels[2] = getExternalPluginPanel();
        interior = createInterior(enableDataAnalyser);

        // The image is looked up through the system class loader, so it has to be on the class
        // path under images/.
        setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/data_preprocessing.jpg")));
        addComponents();

    }

    /**
     * Create wizard interior
     *
     * @return the interior component
     */
    private Component createInterior(boolean enableDataAnalyser) {

        // Lays out three bands: variable inclusion with the analyser button at the top, the
        // per-variable preprocess editor in the centre, and the save and preview buttons at the
        // bottom.
        JPanel result = new JPanel(new BorderLayout(5, 10));

        // Variable exclusion panel
        JPanel excludePanel = new JPanel(new BorderLayout());

        JTextArea excludeText = new JTextArea("Select which variables to include in the dataset");
        excludeText.setLineWrap(true);
        excludeText.setWrapStyleWord(true);
        excludeText.setEditable(false);
        excludeText.setBackground(excludePanel.getBackground());

        JPanel excludeButtons = new JPanel(new GridLayout(3, 1));
        JPanel moveButtonsNorth = new JPanel(new BorderLayout());

        JButton includeAll = new JButton("Include All");
        includeAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Each silentSelect removes that variable's ExcludeProcess from the data stream,
                // so Include All undoes every exclusion, not only the check marks.
                for (int i = 0; i < checkVariable.length; i++)
                    checkVariable[i].silentSelect(true);
                variableModel.enableAll();
                // After Exclude All the combo box can be left with no selection; picking entry 0
                // makes its item listener load that variable's processes into the editors.
                if (variableModel.getSelectedItem() == null && variableModel.getSize() > 0)
                    variable.setSelectedIndex(0);
                // With every variable included there is data to learn from, so next and preview
                // are unlocked.
                buttons[nextButtonIndex].setEnabled(true);
                previewData.setEnabled(true);
                writeStatus("Included all variables");
            }
        });

        JButton excludeAll = new JButton("Exclude All");
        excludeAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Each silentSelect adds an ExcludeProcess for its variable; with nothing
                // included, next and preview stay disabled until a variable is checked again.
                for (int i = 0; i < checkVariable.length; i++)
                    checkVariable[i].silentSelect(false);
                variableModel.disableAll();
                buttons[nextButtonIndex].setEnabled(false);
                previewData.setEnabled(false);
                writeStatus("Excluded all variables");
            }
        });

        JButton relabel = new JButton("Label Variables");
        relabel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The cast needs the panel to sit inside a JDialog, which becomes the owner the
                // relabelling dialog is centred on.
                JDialog wizard = (JDialog)getTopLevelAncestor();
                VariableRelabellingPane pane = new VariableRelabellingPane(variableNameMap, wizard);
                pane.pack();
                // center dialog on parent
                pane.setLocation((int)wizard.getLocation().getX() + (wizard.getWidth() - pane.getWidth())/2,
                                 (int)wizard.getLocation().getY() + (wizard.getHeight() - pane.getHeight())/2);

                try {
                    // relabelled blocks until the modal dialog closes; its table writes edits
                    // straight into variableNameMap, because a JTable built from arrays stores
                    // cell edits in the array it was given.
                    if (pane.relabelled()) {

                        // The case template is relabelled first, so if it throws, the check boxes
                        // and combo box keep their old state and only an error is shown.
                        dataStream.getCaseTemplate().relabelVariables(variableNameMap);

                        // The old boxes are kept so each variable's include state can be carried
                        // over to the rebuilt ones.
                        CheckVariable[] oldCheckVariable = checkVariable;
                        checkVariable = new CheckVariable[variableNameMap.length];

                        checkBoxes.removeAll();
                        String[] varName = new String[variableNameMap.length];
                        // Each box shows the label from column 1, or the original name from column
                        // 0 when the label is null or blank; e.g. a row {"x1", " "} shows "x1".
                        for (int i = 0; i < variableNameMap.length; i++) {
                            varName[i] = variableNameMap[i][1];
                            if (varName[i] == null || varName[i].trim().length() == 0)
                                varName[i] = variableNameMap[i][0];
                            checkVariable[i] = new CheckVariable(varName[i], i);
                            checkBoxes.add(checkVariable[i]);
                        }
                        variableModel = new VariableComboBoxModel(variableNameMap);
                        // setSelected, not silentSelect, is used because the stream already holds
                        // the ExcludeProcess for these variables; only the new box and the new
                        // model's enabled flag have to match it.
                        for (int i = 0; i < checkVariable.length && i < oldCheckVariable.length; i++) {
                            if (!oldCheckVariable[i].check.isSelected()) {
                                checkVariable[i].setSelected(false);
                                variableModel.disableIndex(i);
                            }
                        }
                        // The visible position is read from the old model and reapplied to the new
                        // one, so the same position stays selected.
                        int variableIndex = variable.getSelectedIndex();
                        variable.setModel(variableModel);
                        variable.setSelectedIndex(variableIndex);
                        revalidate();
                        repaint();
                        writeStatus("Relabelled variables");
                    }
                } catch (Exception exception) {
                    new GarverenGUIError(exception.getMessage());
                }

            }
        });

        excludeButtons.add(includeAll);
        excludeButtons.add(excludeAll);
        excludeButtons.add(relabel);

        moveButtonsNorth.add(excludeButtons, BorderLayout.NORTH);

        scrollCheckVariables = new JScrollPane();
        scrollCheckVariables.setPreferredSize(new Dimension(300, 80));
        JPanel preprocessingPanel = new JPanel(new BorderLayout());

        excludePanel.add(excludeText, BorderLayout.NORTH);
        excludePanel.add(scrollCheckVariables);
        excludePanel.add(moveButtonsNorth, BorderLayout.EAST);

        JPanel analysePanel = new JPanel(new BorderLayout());
        JPanel analyseLeft = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton analyseData = new JButton("Analyse");
        analyseData.setEnabled(enableDataAnalyser);
        analyseData.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                DataAnalyser analyser =
                        new DataAnalyser((JDialog) getTopLevelAncestor(), dataStream);
                analyser.pack();
                GarverenGUIUtils.centerComponent(DataPreprocessingPanel.this, analyser);
                analyser.setVisible(true);
                updateProcessesForSelected(); // Process (as discretization) may have changed
            }

        });
        analyseLeft.add(analyseData);
        JTextArea analyseText = new JTextArea("Analyse the data with respect to the distribution of " +
                "the states, and perform discretization of numberical data.");
        analyseText.setLineWrap(true);
        analyseText.setWrapStyleWord(true);
        analyseText.setEditable(false);
        analyseText.setBackground(analysePanel.getBackground());
        analysePanel.add(analyseText);

        analysePanel.add(analyseLeft, BorderLayout.SOUTH);

        excludePanel.add(analysePanel, BorderLayout.SOUTH);

        JPanel topOfPreprocessingPanel = new JPanel(new BorderLayout());

        JPanel variablePanel = new JPanel(new GridLayout(2, 1));

        JLabel variableLabel = new JLabel("Variable");
        variable = new VariableComboBox();
        variable.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // The listener runs for both the deselected and the newly selected item; each call
                // reloads the editors for whatever is selected now, and a null name disables them.
                updateProcessesForSelected();
            }
        });

        variablePanel.add(variableLabel);
        variablePanel.add(variable);

        JTextArea preprocessText = new JTextArea("Define preprocess(es) for each variable");
        preprocessText.setLineWrap(true);
        preprocessText.setWrapStyleWord(true);
        preprocessText.setEditable(false);
        preprocessText.setBackground(excludePanel.getBackground());

        topOfPreprocessingPanel.add(preprocessText, BorderLayout.NORTH);

        JPanel preprocessnamePanel = new JPanel(new GridLayout(2, 1));

        JLabel preprocessnameLabel = new JLabel("Preprocess type");
        preprocesses = new JComboBox(preprocessNames);
        preprocesses.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // The editor is swapped by replacing processInfo's only child; validating and
                // repainting the whole panel lets the new editor's size take effect. Running twice
                // per change, once per item event, only repeats the same swap.
                processInfo.invalidate();
                processInfo.removeAll();
                processInfo.add(preprocessPanels[preprocesses.getSelectedIndex()], BorderLayout.NORTH);
                DataPreprocessingPanel.this.validate();
                DataPreprocessingPanel.this.repaint();
            }
        });

        preprocessnamePanel.add(preprocessnameLabel);
        preprocessnamePanel.add(preprocesses);

        JPanel variableAndType = new JPanel(new BorderLayout(10, 0));

        variableAndType.add(topOfPreprocessingPanel, BorderLayout.NORTH);
        variableAndType.add(variablePanel, BorderLayout.WEST);
        variableAndType.add(preprocessnamePanel);

        processInfo = new JPanel(new BorderLayout());
        // At construction the selection is entry 0, so the Value Replace panel is shown first.
        JPanel preprocessPanel = preprocessPanels[preprocesses.getSelectedIndex()];

        processInfo.add(preprocessPanel, BorderLayout.NORTH);

        preprocessingPanel.add(variableAndType, BorderLayout.NORTH);
        preprocessingPanel.add(processInfo);

        JPanel previewDataPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        previewData = new JButton("Preview Data");
        previewData.addActionListener(new PreviewListener());

        JButton saveData = new JButton("Save Data");
        saveData.addActionListener(new SaveListener());

        previewDataPanel.add(saveData);
        previewDataPanel.add(previewData);

        result.add(excludePanel, BorderLayout.NORTH);
        result.add(preprocessingPanel);
        result.add(previewDataPanel, BorderLayout.SOUTH);

        return result;
    }

    private void updateProcessesForSelected() {
        // getSelectedName returns null when nothing is selected, e.g. after Exclude All; processes
        // then stays null and each update method clears and disables its panel.
        String variableName = variable.getSelectedName();
        Vector processes = null;
        if (variableName != null)
            processes = dataStream.getProcessesForVariable(variableName);

        updateValueReplacePanel(processes);
        updateDiscretizePanel(processes);
        updateExternalPreprocessPanel(processes);

        repaint();
    }

    private TitledPanel getValueReplacePanel() {

        TitledPanel result = new TitledPanel("Value Replace");

        // Use replacing check
        JPanel checkBoxPanel = new JPanel(new BorderLayout(5, 5));

        useReplace = new JCheckBox();
        useReplace.addActionListener(new UseReplaceListener());
        // Starts checked; the table and fields below read this state once, and UseReplaceListener
        // keeps them in step afterwards.
        useReplace.setSelected(true);
        checkBoxPanel.add(useReplace, BorderLayout.WEST);
        checkBoxPanel.add(new JLabel("Use Replacing"));

        JPanel tablePanel = new JPanel(new BorderLayout());
        replaceModel = new ReplaceTableModel();
        replace = new JTable(replaceModel) {

            // A row click copies its from and to values into the input fields, so Remove deletes
            // the pair shown there; coordinates outside the table pass focus on instead of
            // selecting.
            public void changeSelection(int row, int column, boolean toggle, boolean extend) {
                if (row < getRowCount() && column < getColumnCount()) {
                    super.changeSelection(row, column, toggle, extend);
                    replaceFromValue.setText("" + getValueAt(row, 0));
                    replaceToValue.setText("" + getValueAt(row, 1));
                    removeReplace.setEnabled(row >= 0);
                } else {
                    transferFocus();
                }
            }
        };
        replace.setEnabled(useReplace.isSelected());
        replace.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane tableScroller = new JScrollPane(replace);
        tableScroller.setPreferredSize(new Dimension(50, 70));
        JPanel inputFields = new JPanel(new GridLayout(2, 2));
        InputReplaceListener inputListener = new InputReplaceListener();
        replaceFromValue = new JTextField();
        replaceFromValue.setEnabled(useReplace.isSelected());
        replaceFromValue.addKeyListener(inputListener);
        replaceToValue = new JTextField();
        replaceToValue.setEnabled(useReplace.isSelected());
        replaceToValue.addKeyListener(inputListener);
        replaceFromLabel = new JLabel("From");
        replaceFromLabel.setEnabled(useReplace.isSelected());
        replaceToLabel = new JLabel("To");
        replaceToLabel.setEnabled(useReplace.isSelected());
        inputFields.add(replaceFromLabel);
        inputFields.add(replaceToLabel);
        inputFields.add(replaceFromValue);
        inputFields.add(replaceToValue);
        tablePanel.add(inputFields, BorderLayout.NORTH);
        tablePanel.add(tableScroller);

        JPanel buttonPanel = new JPanel(new GridLayout(2, 1));
        addReplace = new JButton("Add");
        addReplace.addActionListener(new AddReplaceListener());
        // Add stays disabled until InputReplaceListener sees text in both fields.
        addReplace.setEnabled(false);
        removeReplace = new JButton("Remove");
        removeReplace.addActionListener(new RemoveReplaceListener());
        removeReplace.setEnabled(false);
        buttonPanel.add(addReplace);
        buttonPanel.add(removeReplace);

        JPanel moveButtonsNorth = new JPanel(new BorderLayout());

        moveButtonsNorth.add(buttonPanel, BorderLayout.NORTH);

        result.setLayout(new BorderLayout(5, 5));
        result.add(tablePanel);
        result.add(moveButtonsNorth, BorderLayout.EAST);

        return result;
    }

    private void updateValueReplacePanel(Vector processes) {
        int i = 0;
        ReplaceProcess process = null;
        // The table is rebuilt from the stream on every call, so it only ever shows the selected
        // variable's replacements.
        replaceModel.clear();

        // No selected variable: fields are emptied and every control is disabled until a variable
        // is chosen.
        if (processes == null) {
            // Disable panel
            replaceFromValue.setEnabled(false);
            replaceFromValue.setText("");
            replaceFromLabel.setEnabled(false);
            replaceToValue.setEnabled(false);
            replaceToValue.setText("");
            replaceToLabel.setEnabled(false);
            addReplace.setEnabled(false);
            removeReplace.setEnabled(false);
            return;
        }

        // Only ReplaceProcess entries are listed, each as one from/to row, in the order the stream
        // returns them.
        while (i < processes.size()) {
            PreProcess temp = (PreProcess) processes.get(i++);
            if (temp instanceof ReplaceProcess) {
                process = (ReplaceProcess) temp;
                replaceModel.insertReplace(process.getReplaceFrom(),
                                           process.getReplaceTo());
            }
        }

        replaceFromValue.setEnabled(true);
        replaceFromLabel.setEnabled(true);
        replaceToValue.setEnabled(true);
        replaceToLabel.setEnabled(true);
        // Add waits for typed input and Remove for a row click, so both start disabled.
        addReplace.setEnabled(false);
        removeReplace.setEnabled(false);

        // Clearing the fields when no row is selected keeps them from showing a pair that belonged
        // to the previously selected variable.
        if (replace.getSelectedRow() < 0) {
            replaceFromValue.setText("");
            replaceToValue.setText("");
        } else {
            replaceFromValue.setText("" + replace.getValueAt(0,
                    replace.getSelectedRow()));
            replaceToValue.setText("" + replace.getValueAt(1,
                    replace.getSelectedRow()));
        }
    }

    private TitledPanel getDiscretizePanel() {

        TitledPanel result = new TitledPanel("Discretize");

        // Use intervals check
        JPanel checkBoxPanel = new JPanel(new BorderLayout(5, 5));

        useIntervals = new JCheckBox();
        useIntervals.addActionListener(new UseIntervalListener());
        // Starts checked; UseIntervalListener keeps the table and fields in step with it
        // afterwards.
        useIntervals.setSelected(true);
        checkBoxPanel.add(useIntervals, BorderLayout.WEST);
        checkBoxPanel.add(new JLabel("Use intervals"));

        JPanel tablePanel = new JPanel(new BorderLayout());
        tableModel = new IntervalTableModel();
        intervals = new JTable(tableModel) {

            public void changeSelection(int row, int column, boolean toggle, boolean extend) {
                // A row click fills the bound fields from that row and enables Remove for it.
                super.changeSelection(row, column, toggle, extend);
                fromValue.setText("" + getValueAt(row, 0));
                toValue.setText("" + getValueAt(row, 1));
                removeInterval.setEnabled(row >= 0);
            }
        };
        intervals.setEnabled(useIntervals.isSelected());
        intervals.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Interval cells hold Double bounds, so this renderer formats them with formatDouble
        // instead of plain toString.
        intervals.setDefaultRenderer(Object.class, new PrettyNumberPrinter());
        JScrollPane tableScroller = new JScrollPane(intervals);
        tableScroller.setPreferredSize(new Dimension(50, 70));
        JPanel inputFields = new JPanel(new GridLayout(2, 2));
        InputIntervalListener inputListener = new InputIntervalListener();
        fromValue = new NumberField();
        fromValue.setEnabled(useIntervals.isSelected());
        fromValue.addKeyListener(inputListener);
        toValue = new NumberField();
        toValue.setEnabled(useIntervals.isSelected());
        toValue.addKeyListener(inputListener);
        fromLabel = new JLabel("From");
        fromLabel.setEnabled(useIntervals.isSelected());
        toLabel = new JLabel("To");
        toLabel.setEnabled(useIntervals.isSelected());
        inputFields.add(fromLabel);
        inputFields.add(toLabel);
        inputFields.add(fromValue);
        inputFields.add(toValue);
        tablePanel.add(inputFields, BorderLayout.NORTH);
        tablePanel.add(tableScroller);

        JPanel buttonPanel = new JPanel(new GridLayout(3, 1));
        addInterval = new JButton("Add");
        addInterval.addActionListener(new AddIntervalListener());
        addInterval.setEnabled(false);
        removeInterval = new JButton("Remove");
        removeInterval.addActionListener(new RemoveIntervalListener());
        removeInterval.setEnabled(false);
        autoInterval = new JButton("Auto");
        autoInterval.addActionListener(new AutoIntervalListener());
        autoInterval.setEnabled(true);
        buttonPanel.add(addInterval);
        buttonPanel.add(removeInterval);
        buttonPanel.add(autoInterval);

        JPanel moveButtonsNorth = new JPanel(new BorderLayout());

        moveButtonsNorth.add(buttonPanel, BorderLayout.NORTH);

        result.setLayout(new BorderLayout(5, 5));
        result.add(tablePanel);
        result.add(moveButtonsNorth, BorderLayout.EAST);

        return result;
    }

    private void updateDiscretizePanel(Vector processes) {
        int i = 0;
        DiscretizeProcess process = null;

        // No selected variable: the interval table is emptied and every control, Auto included, is
        // disabled.
        if (processes == null) {
            // Disable panel
            fromValue.setEnabled(false);
            fromLabel.setEnabled(false);
            toValue.setEnabled(false);
            toLabel.setEnabled(false);
            addInterval.setEnabled(false);
            removeInterval.setEnabled(false);
            autoInterval.setEnabled(false);
            tableModel.clear();
            return;
        }

        // If the stream holds several DiscretizeProcess entries for the variable, the last one in
        // the list is the one shown.
        while (i < processes.size()) {
            PreProcess temp = (PreProcess) processes.get(i++);
            if (temp instanceof DiscretizeProcess)
                process = (DiscretizeProcess) temp;
        }
        fromValue.setEnabled(true);
        fromLabel.setEnabled(true);
        toValue.setEnabled(true);
        toLabel.setEnabled(true);
        addInterval.setEnabled(false);
        removeInterval.setEnabled(false);
        // Auto is usable whenever a variable is selected, while Add and Remove wait for input or a
        // row click.
        autoInterval.setEnabled(true);

        // setIntervals goes through insertInterval, so the rows come out sorted and any interval
        // overlapping an earlier one is left out.
        if (process != null)
            tableModel.setIntervals(process.getIntervals());
        else
            tableModel.clear();
        intervals.clearSelection();
        fromValue.setText("");
        toValue.setText("");

    }

    private JPanel getExternalPluginPanel() {
        JPanel result = new JPanel(new BorderLayout());

        result.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "External Plug-Ins"));

        // Accepts a file only if it ends in .class and the system class loader can load a class of
        // that bare name which is a PreProcess subtype; e.g. Smooth.class is loaded as class
        // Smooth, so it must be reachable on the class path without a package. A load failure is
        // reported and the file skipped.
        FilenameFilter filter = new FilenameFilter() {

            public boolean accept(File dir, String name) {
                int dotindex = name.lastIndexOf(".");
                if (dotindex < 0)
                    return false;
                if (name.substring(dotindex).equals(".class")) {
                    try {
                        return PreProcess.class
                                .isAssignableFrom(ClassLoader.getSystemClassLoader().loadClass(name.substring(0, dotindex)));
                    } catch (Exception exception) {
                        new GarverenGUIError(exception);
                        return false;
                    }
                }
                return false;
            }
        };

        // File.list returns null when the directory is missing or unreadable; that case becomes an
        // empty plug-in list.
        String[] pluginFiles = new File(pluginDir).list(filter);

        if (pluginFiles == null)
            pluginFiles = new String[0];

        // Strips the extension so each entry is the class name the add listener later loads.
        for (int i = 0; i < pluginFiles.length; i++)
            pluginFiles[i] = pluginFiles[i].substring(0, pluginFiles[i].lastIndexOf("."));

        plugins = new JComboBox(pluginFiles);
        JPanel pluginsPanel = new JPanel(new BorderLayout(10, 0));
        pluginsPanel.add(new JLabel("Selected Plug-In"), BorderLayout.WEST);
        pluginsPanel.add(plugins);

        JButton add = new JButton("Add");
        // A combo box built from a non-empty array selects its first item, so Add is enabled only
        // when at least one plug-in was found; the state is not revisited later.
        add.setEnabled(plugins.getSelectedItem() != null);
        add.addActionListener(new AddExternalPreprocessListener());
        removeExternal = new JButton("Remove");
        removeExternal.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Removes whatever process is selected, whether a replace, discretize or
                    // plug-in process, then reloads the list from the stream.
                    dataStream.removePreProcess((PreProcess) processList.getSelectedValue());
                    processList.setListData(dataStream.getProcessesForVariable(variable.getSelectedName()));
                } catch (PreProcessingException exception) {
                    new GarverenGUIError("Unable to move preprocess: " + exception.getMessage());
                }
            }
        });

        JPanel addPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        addPanel.add(add);
        addPanel.add(removeExternal);

        JPanel topPanel = new JPanel(new BorderLayout());

        topPanel.add(pluginsPanel, BorderLayout.NORTH);
        topPanel.add(addPanel);

        processList = new JList();

        processList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        processList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                removeExternal.setEnabled(processList.getSelectedValue() != null);
            }
        });

        // The list starts empty, so Remove starts disabled.
        removeExternal.setEnabled(processList.getSelectedValue() != null);

        JScrollPane tableScroll = new JScrollPane(processList);
        tableScroll.setPreferredSize(new Dimension(400, 60));

        result.add(topPanel, BorderLayout.NORTH);
        result.add(tableScroll);

        return result;
    }

    private void updateExternalPreprocessPanel(Vector processes) {
        // With no variable selected the list is emptied; reloading drops any selection, so Remove
        // is disabled again.
        processList.setListData(processes != null ? processes : new Vector());
        removeExternal.setEnabled(processList.getSelectedValue() != null);
    }

    /**
     * Return previous WizardPanel in the WizardPanel sequence.
     * @return previous WizardPanel
     */
    protected WizardPanel getPrevious() {
        return previous;
    }

    /**
     * Set previous WizardPanel in the WizardPanel sequence.
     * @param previous WizardPanel that before this panel
     */
    protected void setPrevious(WizardPanel previous) {
        this.previous = previous;
    }

    /**
     * Set data steam for this wizard panel.
     * @param dataStream the specified data stream
     * @throws NoDataSourceException
     * @throws DataSourceException
     */
    protected void setDataStream(DataStream dataStream) throws
            NoDataSourceException, DataSourceException {
        // Must be called before the panel is used: every listener reads this stream and the models
        // built below.
        this.dataStream = dataStream;

        // Setup panel
        variable.removeAllItems();
        tableModel.clear();

        // If reading the field names or variables fails, the error is shown and the rest of the
        // setup is skipped.
        String[] names = {""};
        // names starts as a one-element array so it is never null, but on failure the method
        // returns before using it.
        try {
            names = dataStream.getFieldNames();
            Variable[] vars = dataStream.getCaseTemplate().getVariables();
            // Column 0 holds the template variable's node name and column 1 the field name when it
            // differs, else an empty string; e.g. node "V1" with field "age" gives {"V1", "age"},
            // equal names give {"V1", ""}. The == test covers both being null. The template needs
            // at least as many variables as there are field names.
            variableNameMap = new String[names.length][2];
            for (int i = 0; i < names.length; i++) {
                variableNameMap[i][0] = vars[i].getNodeName();
                if (variableNameMap[i][0] == names[i]
                        || (names[i] != null && names[i].equals(variableNameMap[i][0])))
                    variableNameMap[i][1] = "";
                else
                    variableNameMap[i][1] = names[i];
            }
        } catch (PreProcessingException exception) {
            new GarverenGUIError(exception.getMessage());
            return;
        }

        // The model copies the map, so later relabelling has to build a new model.
        variableModel = new VariableComboBoxModel(variableNameMap);
        variable.setModel(variableModel);

        // Selecting entry 0 fires the item listener, which loads the first variable's processes
        // into the editors.
        variable.setSelectedIndex(0);
        // Setting preferred, maximum and minimum to the same size fixes the combo box at its size
        // for the initial entries, whatever the model shows later.
        variable.setPreferredSize(variable.getPreferredSize());
        variable.setMaximumSize(variable.getPreferredSize());
        variable.setMinimumSize(variable.getPreferredSize());

        checkBoxes = new JPanel(new GridLayout(names.length, 1));
        checkVariable = new CheckVariable[names.length];
        // Check boxes are labelled with the raw field names rather than the node names in column
        // 0.
        for (int i = 0; i < names.length; i++) {
            checkVariable[i] = new CheckVariable(names[i], i);
            checkBoxes.add(checkVariable[i]);
        }

        // Scrolling moves one check-box row per step; 15 pixels is used when there are no
        // variables.
        int unitInc = 15;
        if (checkVariable.length > 0)
        unitInc =  checkVariable[0].getPreferredSize().height;

        scrollCheckVariables.getVerticalScrollBar().setUnitIncrement(unitInc);

        JPanel moveCheckBoxesNorth = new JPanel(new BorderLayout());

        moveCheckBoxesNorth.add(checkBoxes, BorderLayout.NORTH);

        scrollCheckVariables.setViewportView(moveCheckBoxesNorth);

        // In mode 1 the Discretize entry is removed and the last editor panel copied into its
        // slot, so with entries ["Value Replace", "External Plug-Ins"] index 1 shows the plug-in
        // panel. On a later call the entry is already gone and nothing changes.
        if (dataStream.getCaseTemplate().getMode() == 1) {
            // Remove the discretize option in this mode
            for (int i = 0; i < preprocesses.getItemCount(); i++) {
                if (((String) preprocesses.getItemAt(i)).equals("Discretize")) {
                    preprocesses.removeItemAt(i);
                    preprocessPanels[i] =
                            preprocessPanels[preprocessPanels.length - 1];
                }
            }
        }
    }

    /**
     * Returns to the previous panel.
     */
    public void back() {
        // Going back through the wizard's button always deletes the domain as well.
        back(true);
    }

    /**
     * Returns to the previous panel. If <code>deleteDomain</code> is
     * <code>true</code> then the associated domain is also deleted.
     *
     * @param deleteDomain if the domain is to be deleted or not.
     */
    public void back(boolean deleteDomain) {
        // Reinitialize datastream
        // Remember to close the domain associated with the case template.
        dataStream.close(deleteDomain);

        // The previous panel reinitializes before the editors here are emptied, so a later return
        // to this step starts with cleared fields and tables.
        getPrevious().reInitialize();
        fromValue.setText("");
        toValue.setText("");
        addInterval.setEnabled(false);
        removeInterval.setEnabled(false);
        tableModel.clear();
        replaceFromValue.setText("");
        replaceToValue.setText("");
        addReplace.setEnabled(false);
        removeReplace.setEnabled(false);
        replaceModel.clear();
        clearStatus();
    }

    /**
     * Reinitialize saved data stream.
     */
    public void reInitialize() {
        // Rewinds the stream and refreshes the template's variables; failures are shown to the
        // user instead of thrown, so navigation carries on either way.
        try {
            dataStream.reset();
            dataStream.getCaseTemplate().updateVariables();
        } catch (DataSourceException exception) {
            WizardError.showError("Error",
                            "Unable to reset data stream:\n"
                            + exception.getMessage()
                            + "\nIt may not be possible to continue", this);
        } catch (ExceptionGarveren exception) {
            new GarverenGUIError(exception);
        }
    }

    /**
     * Return the total number of totally loaded cases
     * @return the total number of totally laoded cases
     */
    protected int getTotallyLoadedCaseCount() {
        return loadedTotally;
    }

    /**
     * Insert the cases into the domain. If the data stream is thrown out of
     * motion it will be reset to start.
     * @throws PreProcessingException
     * @throws ExceptionGarveren
     * @throws DataSourceException
     */
    protected void insertCases() throws PreProcessingException,
            ExceptionGarveren, DataSourceException {
        try {
            // An open preview is closed before the stream is rewound and read to its end.
            if (viewer != null && viewer.isVisible())
                viewer.dispose();
            // Zeroing the domain's case count and rewinding the stream makes a repeated call load
            // the data once, not append to an earlier load.
            dataStream.getCaseTemplate().getDomain().setNumberOfCases(0);
            dataStream.reset();
            Case nextCase = dataStream.readCase();
            // Reading no case at all from a rewound stream means nothing can be learned, which is
            // reported as a PreProcessingException.
            if (nextCase == null)
                throw new PreProcessingException("The data set is empty, " +
                        "and cannot be used for learning");
            int caseCount = 0;
            while (nextCase != null) {
                // The template mode chooses the insert call here, the same mode test that hides
                // discretization in setDataStream.
                if (dataStream.getCaseTemplate().getMode() == 1)
                    nextCase.insert();
                else
                    nextCase.insertOrCreate();
                nextCase = dataStream.readCase();
                caseCount++;
                // Every 100 cases the status line is updated and painted at once with
                // paintImmediately, rather than only queueing a repaint.
                if (caseCount % 100 == 0) {
                    writeStatus("Loaded " + caseCount + " cases");
                    messageBox.paintImmediately(0, 0, messageBox.getSize().width,
                                                messageBox.getSize().height);
                }
            }
            writeStatus("Loaded " + caseCount + " cases totally");
            // Set only after the whole stream was read, so a failed load keeps the count from the
            // previous load.
            loadedTotally = caseCount;
            messageBox.paintImmediately(0, 0, messageBox.getSize().width,
                                        messageBox.getSize().height);
        } catch (PreProcessingException exception) {
            // Each failure path rewinds the stream before rethrowing, so the next reader starts at
            // the first case; a reset error is shown but the original exception is still thrown.
            try {
                dataStream.reset();
            } catch (Exception resetException) {
                new GarverenGUIError(resetException);
            }
            throw exception;
        } catch (ExceptionGarveren exception) {
            try {
                dataStream.reset();
            } catch (Exception resetException) {
                new GarverenGUIError(resetException);
            }
            throw exception;
        } catch (DataSourceException exception) {
            try {
                dataStream.reset();
            } catch (Exception resetException) {
                new GarverenGUIError(resetException);
            }
            throw exception;
        }
    }

    // Shared formatters used by formatDouble.
    private static DecimalFormat formatter = new DecimalFormat();

    /**
     * One integer digit, up to three decimals and an exponent; e.g. 123456 becomes 1.235E5.
     */
    private static DecimalFormat scientificFormat = new DecimalFormat("0.###E0");

    /**
     * Infinities print as Java's own text; nonzero values whose magnitude is at least 100000 or at
     * most 0.000001 use scientific notation, and everything else, zero included, uses the default
     * pattern with at most six decimals, e.g. 0.5 gives "0.5". Both formatters are static and
     * shared by every caller.
     */
    static protected String formatDouble(double value) {
        formatter.setMaximumFractionDigits(6);
        String result;
        try {
            // Infinities bypass both formatters and keep the string form of a double.
            if (Math.abs(value) == Double.POSITIVE_INFINITY)
                result = "" + value;
            else if (value != 0 && (Math.abs(value) >= 100000 || Math.abs(value) <= .000001))
                result = scientificFormat.format(value);
            else
                result = formatter.format(value);
        } catch (NumberFormatException exception) {
            result = "" + value;
        }
        return result;
    }

    /**
     * Dialog used to relabel variable names
     */
    static class VariableRelabellingPane extends JDialog {

        /**
         * The array shown and edited by the table; because the table writes into it directly, it
         * is the caller's variableNameMap that changes.
         */
        String[][] nameMap;

        /**
         * Set by OK and cleared by Cancel; relabelled reads it once the dialog closes.
         */
        boolean pressedOK;

        JTable conversion;

        /**
         * Create a dialog for relabelling variables. After the dialog method
         * relabelled should be invoked and if it returns
         * true, the name map has been updated with the new labels.
         * @param nameMap 2-dimensional String array with first column containing
         * variable name and second column containing mapped value.
         * @param parent Parent frame
         */
        public VariableRelabellingPane(String[][] nameMap, JDialog parent) {
            // Modal, so setVisible in relabelled blocks until the dialog is disposed.
            super(parent, "Relabelling Variables", true);
            this.nameMap = nameMap;
            setContentPane(createInterior());
        }

        /**
         * Create main GUI component
         */
        private JPanel createInterior() {
            JPanel result = new JPanel(new BorderLayout(10, 10)) {

                public Insets getInsets() {
                    return new Insets(10, 10, 10, 10);
                }
            };
            String[] headers = {"Name", "Label"};
            conversion = new JTable(nameMap, headers) {

                // Column 0 keeps the original names read-only; only labels can be edited.
                public boolean isCellEditable(int row, int column) {
                    return column != 0;
                }

                // Only the label column can be selected
                public void changeSelection(int rowIndex, int columnIndex,
                                            boolean toggle, boolean extend) {
                    // Any click is redirected to the label cell of the clicked row.
                    super.changeSelection(rowIndex, 1, toggle, extend);
                }
            };

            JScrollPane variables = new JScrollPane(conversion);
            result.add(variables);
            JButton ok = new JButton("OK");
            ok.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // A cell still being edited has not reached the array yet, so its text is
                    // written through setValueAt before the dialog closes.
                    pressedOK = true;
                    // update table
                    Component editor = conversion.getEditorComponent();
                    if (editor != null && editor instanceof JTextComponent) {
                        conversion.setValueAt(((JTextComponent) editor).getText(),
                                              conversion.getEditingRow(),
                                              conversion.getEditingColumn());
                    }
                    dispose();
                }
            });

            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Cancel leaves the flag false, though edits already committed to cells stay
                    // in the array.
                    pressedOK = false;
                    dispose();
                }
            });

            JPanel buttons = new JPanel(new FlowLayout());
            buttons.add(cancel);
            buttons.add(ok);
            result.add(buttons, BorderLayout.SOUTH);
            return result;
        }

        /**
         * Returns the preferred size for the dialog
         * @return the preferred size for the dialog
         */
        public Dimension getPreferredSize() {
            // The dialog always opens at 300 by 400 pixels, whatever the number of variables.
            return new Dimension(300, 400);
        }

        /**
         * Shows the dialog and returns whether OK was pressed.
         */
        public boolean relabelled() {
            // The flag is reset first, then the modal setVisible blocks until OK or Cancel
            // disposes the dialog; closing it from the window frame leaves false.
            pressedOK = false;
            setVisible(true);
            return pressedOK;
        }

    }

    /**
     * One text field is reused for every cell, with only its text and background changed per call.
     */
    private static class PrettyNumberPrinter extends DefaultTableCellRenderer {

        JTextField renderer;

        Color selectionColor;

        public PrettyNumberPrinter() {
            renderer = new JTextField();
            renderer.setBorder(null);
            // Taken from the current look and feel once, when the renderer is created.
            selectionColor = UIManager.getColor("Table.selectionBackground");
        }

        /**
         * Doubles go through formatDouble and other values through toString; selected rows get the
         * selection colour, all others white.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            if (value instanceof Double)
                renderer.setText(formatDouble(((Double) value).doubleValue()));
            else
                renderer.setText(value.toString());
            if (isSelected)
                renderer.setBackground(selectionColor);
            else
                renderer.setBackground(Color.white);
            return renderer;
        }
    }

    /* Listeners for interaction with the model and GUI components */

    private class InputIntervalListener extends KeyAdapter {

        /**
         * Add is enabled only for two valid numbers with from strictly below to; e.g. from 5 and
         * to 3, or equal bounds, keep it disabled.
         */
        public void keyReleased(KeyEvent e) {
            if (fromValue.isNumber() && toValue.isNumber()) {
                double lower = fromValue.getNumber();
                double upper = toValue.getNumber();
                addInterval.setEnabled(lower < upper);
            } else {
                addInterval.setEnabled(false);
            }
        }
    }

    private class AutoIntervalListener implements ActionListener {

        /**
         * The dialog is owned by the wizard's JDialog and centred over it before it is shown.
         */
        public void actionPerformed(ActionEvent e) {
            AutoIntervalDialog auto = new AutoIntervalDialog(
                    (JDialog) getTopLevelAncestor());
            auto.pack();
            auto.setLocation(getTopLevelAncestor().getX() + (getTopLevelAncestor().getWidth() - auto.getWidth()) / 2,
                    getTopLevelAncestor().getY() + (getTopLevelAncestor().getHeight() - auto.getHeight()) / 2);
            auto.setVisible(true);
            // Read after setVisible returns; a null result leaves the table and the stream
            // untouched.
            DiscretizeProcess.Interval[] intervalArray = auto.getIntervals();
            if (intervalArray != null) {
                // The dialog's intervals replace the table's rows and go to the stream as one
                // DiscretizeProcess for the selected variable.
                tableModel.setIntervals(intervalArray);
                try {
                    dataStream.addPreProcess(new DiscretizeProcess(variable.getSelectedName(), intervalArray));
                } catch (PreProcessingException exception) {
                    WizardError.showError("Error", exception.getMessage(), DataPreprocessingPanel.this);
                }
            }

        }
    }

    private class RemoveIntervalListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Remove interval
                try {
                    // The remaining rows are sent to the stream as a new DiscretizeProcess; once
                    // none remain, the variable's discretization is removed through a process that
                    // carries only the variable name.
                    tableModel.removeInterval(intervals.getSelectedRow());
                    if (tableModel.getRowCount() > 0)
                        dataStream.addPreProcess(new DiscretizeProcess(variable.getSelectedName(), tableModel.getIntervals()));
                    else
                        dataStream.removePreProcess(new DiscretizeProcess(variable.getSelectedName()));
                    fromValue.setText("");
                    toValue.setText("");
                    removeInterval.setEnabled(false);
                    clearStatus();
                } catch (InvalidDiscretizationException exception) {
                    WizardError.showError("Error", exception.getMessage(), DataPreprocessingPanel.this);
                } catch (PreProcessingException exception) {
                    WizardError.showError("Error", exception.getMessage(), DataPreprocessingPanel.this);
                }
        }
    }

    private class AddIntervalListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Add interval
                try {
                    // insertInterval returns the sorted position of the new row, or -1 when the
                    // bounds overlap an existing interval or are not ascending.
                    int row = tableModel.insertInterval(fromValue.getNumber(),
                        toValue.getNumber());
                    if (row >= 0) {
                        // The stream receives the full interval list for the variable, not just
                        // the added interval.
                        dataStream.addPreProcess(new DiscretizeProcess(variable.getSelectedName(), tableModel.getIntervals()));
                        clearStatus();
                        fromValue.setText("");
                        toValue.setText("");
                        addInterval.setEnabled(false);
                        removeInterval.setEnabled(false);
                        intervals.clearSelection();
                        // The rectangle starts one row above the new row and is three rows tall so
                        // its neighbours show too; for row 4 with 16-pixel rows it spans y 48 to
                        // 96.
                        Rectangle rect = new Rectangle(0, (row -1) *  intervals.getRowHeight(), 10, 3 *  intervals.getRowHeight());
                        intervals.scrollRectToVisible(rect);
                    } else
                        WizardError.showError("Error", "Illegal interval:\nOverlap detected", DataPreprocessingPanel.this);
                } catch (PreProcessingException exception) {
                    WizardError.showError("Error", exception.getMessage(), DataPreprocessingPanel.this);

                }
        }
    }

    private class UseIntervalListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            intervals.setEnabled(useIntervals.isSelected());
            fromValue.setEnabled(useIntervals.isSelected());
            toValue.setEnabled(useIntervals.isSelected());
            fromLabel.setEnabled(useIntervals.isSelected());
            toLabel.setEnabled(useIntervals.isSelected());
            try {
                // Remove is updated before the parse, so it is right even when the fields hold no
                // number; a NumberFormatException then leaves Add as it was.
                removeInterval.setEnabled(useIntervals.isSelected() &&
                                          intervals.getSelectedRow() >= 0);
                addInterval.setEnabled(useIntervals.isSelected() &&
                    Double.parseDouble(fromValue.getText()) <
                                     Double.parseDouble(toValue.getText()));
            } catch (NumberFormatException exception) {}
        }
    }

    /**
     * Rows are DiscretizeProcess.Interval objects kept sorted and free of overlap; every change
     * fires a structure change so the table rebuilds.
     */
    private class IntervalTableModel extends DefaultTableModel {

        String[] names = new String[] {"From", "To"};

        /**
         * Shadows the superclass's own storage; every accessor below reads this vector instead.
         */
        Vector data = new Vector();

        public int getColumnCount() {
            return names.length;
        }

        public String getColumnName(int i) {
            return names[i];
        }

        public int getRowCount() {
            // DefaultTableModel's constructor calls getRowCount before this subclass's fields are
            // set, so a null vector has to count as zero rows.
            if (data == null)
                return 0;
            return data.size();
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * Column 0 is the lower bound and column 1 the upper, both boxed as Double for the
         * renderer.
         */
        public Object getValueAt(int row, int column) {
            DiscretizeProcess.Interval interval = (DiscretizeProcess.Interval) data.get(row);
            switch (column) {
                    case 0:
                        return new Double(interval.lower);
                    case 1:
                        return new Double(interval.upper);
            }
            return new String("Empty");
        }

        /**
         * Insert interval into data model
         * @param lower the lower bound
         * @param upper the upper bound
         * @return the row to which interval is inserted
         */
        public int insertInterval(double lower, double upper) {
            // Equal or reversed bounds are refused at once with -1.
            if (lower >= upper)
                return -1;
            if (data.size() == 0) {
                data.add(new DiscretizeProcess.Interval(lower, upper));
                intervals.setRowSelectionInterval(0, 0);
                fireTableStructureChanged();
                return 0;
            }
            int index = 0;
            DiscretizeProcess.Interval temp;
            // The scan stops at the first interval whose upper bound is above the new lower bound,
            // or at the last interval.
            do {
                temp = (DiscretizeProcess.Interval) data.get(index++);
            } while (temp.upper <= lower && index < data.size());
            // Every existing interval ends at or below the new lower bound, so the new one is
            // appended as the last row.
            if (index == data.size() && temp.upper <= lower) {
                data.add(new DiscretizeProcess.Interval(lower, upper));
                intervals.setRowSelectionInterval(index, index);
                fireTableStructureChanged();
                return index;
            } else {
                index--;
                // The new interval fits before the stopping interval only if it ends at or below
                // that interval's lower bound. E.g. with [0,1] and [2,3], inserting [1,2] stops at
                // [2,3] and goes in at row 1, while [0.5,2.5] stops at [0,1] and is refused.
                if (((DiscretizeProcess.Interval) data.get(index)).lower < upper)
                    return -1;
                // Grows the vector by one and shifts rows from index onward down one place to open
                // the slot.
                data.add(data.lastElement());
                for (int i = data.size() - 2; i >= index; i--)
                    data.setElementAt(data.get(i), i + 1);
                data.setElementAt(new DiscretizeProcess.Interval(lower,
                                upper), index);
                intervals.setRowSelectionInterval(index, index);
                fireTableStructureChanged();
                return index;
            }
        }

        /**
         * Remove interval
         * @param index the index
         */
        public void removeInterval(int index) {
            // Expects a valid selected row; RemoveIntervalListener passes the table's selected
            // row.
            data.remove(index);
            fireTableStructureChanged();
        }

        /**
         * Clear model data
         */
        public void clear() {
            data.clear();
            fireTableStructureChanged();
        }

        /**
         * Mirroring data interface
         * @return Interval[]
         */
        public DiscretizeProcess.Interval[] getIntervals() {
            // Copies into a new array, so later changes to the table's vector do not alter an
            // array already handed to a DiscretizeProcess.
            DiscretizeProcess.Interval[] result = new DiscretizeProcess.Interval[data.size()];
            for (int i = 0; i < result.length; i++)
                result[i] = (DiscretizeProcess.Interval) data.get(i);
            return result;
        }

        /**
         * Setup model with specified intervals
         * @param intervals the Intervals to be added to the model
         */
        public void setIntervals(DiscretizeProcess.Interval[] intervals) {
            // Intervals that overlap or have reversed bounds are dropped silently, since the -1
            // from insertInterval is ignored.
            clear();
            for (int i = 0; i < intervals.length; i++)
                insertInterval(intervals[i].lower, intervals[i].upper);
        }

    }

    /**
     * Shows a preview of data panel
     */
    private class PreviewListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            try {
                // The stream is rewound first so the preview starts at the first case; the viewer
                // is created once and rebound to the stream on later clicks.
                dataStream.reset();
                if (viewer == null)
                    viewer = new DataStreamViewer((JDialog) getTopLevelAncestor(),
                                                  dataStream, 100);
                else
                    viewer.setStream(dataStream);
                viewer.pack();
                viewer.setVisible(true);
            } catch (InvalidDataSourceException exception) {
                // Any failure closes an open preview before the error is shown.
                if (viewer != null)
                    viewer.dispose();
                String msg = exception.getMessage();
                // The text after the message's last space is replaced by the stream's current line
                // number.
                msg = msg.substring(0, msg.lastIndexOf(" "));
                new GarverenGUIError(msg + " " + dataStream.getLineNumber());
            } catch (Exception exception) {
                if (viewer != null)
                    viewer.dispose();
                new GarverenGUIError(exception.getMessage());
            }
        }
    }

    /**
     * Saves the preprocessed data to a file chosen by the user
     */
    private class SaveListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            try {
                GarverenFileLoader loader =
                    new GarverenFileLoader(GarverenFileLoader.DATA_FILE,
                                        COM.garveren.DataTool.DataMatrix.recentDataFile,
                                        GarverenFileLoader.SAVE_DATA);
                int result = loader.showSaveDialog(DataPreprocessingPanel.this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    File saveTo = loader.getSelectedFile();
                    PrintStream writer = new PrintStream(new FileOutputStream(saveTo));
                    try {
                    dataStream.reset();
                    // Writes a header line from printNames, then one line per case from its string
                    // form, reading the stream from its start.
                    writer.println(dataStream.printNames());
                    Case temp = dataStream.readCase();
                    while (temp != null) {
                        writer.println(temp);
                        temp = dataStream.readCase();
                    }
                    } finally {
                        // The file is closed even if reading a case throws.
                        writer.close();
                    }
                }
            } catch (Exception exception) {
                WizardError.showError("Error", exception.getMessage(),
                                      DataPreprocessingPanel.this);
            } finally {
                // Whatever happened, the stream is rewound and the preview rebound to it, so
                // saving leaves both at the first case.
                try {
                    dataStream.reset();
                    if (viewer != null)
                        viewer.setStream(dataStream);
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                }
            }

        }
    }

    private class InputReplaceListener extends KeyAdapter {

        public void keyReleased(KeyEvent e) {
            // Add is enabled as soon as both fields hold any text; duplicates are caught when the
            // pair is inserted.
            addReplace.setEnabled(replaceFromValue.getText().length() > 0 &&
                                  replaceToValue.getText().length() > 0);
        }
    }

    private class RemoveReplaceListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Remove replace
                try {
                    // The process to remove is built from the field texts, which a row click
                    // filled from that row.
                    dataStream.removePreProcess(new ReplaceProcess(variable.getSelectedName(), replaceFromValue.getText(),
                            replaceToValue.getText()));
                    replaceModel.removeReplace(replace.getSelectedRow());
                    replaceFromValue.setText("");
                    replaceToValue.setText("");
                    removeReplace.setEnabled(false);
                    addReplace.setEnabled(false);
                    writeStatus("Removed replace from " +
                                (String) variable.getSelectedItem());
                } catch (PreProcessingException exception) {
                    WizardError.showError("Error", "Unable to add preprocess : " +
                            exception.getMessage(), DataPreprocessingPanel.this);
                }
        }
    }

    private class AddReplaceListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Add replace
                try {
                    // insertReplace refuses a from value already used as the from value of another
                    // row; the stream is touched only when the row was added.
                    if (replaceModel.insertReplace(replaceFromValue.getText(),
                        replaceToValue.getText())) {
                    dataStream.addPreProcess(new ReplaceProcess(variable.getSelectedName(), replaceFromValue.getText(),
                            replaceToValue.getText()));
                    writeStatus("Replacing " + replaceFromValue.getText() +
                                        " with " + replaceToValue.getText() +
                                        " in \"" +
                                        (String) variable.getSelectedItem() +
                                        "\"");
                        replaceFromValue.setText("");
                        replaceToValue.setText("");
                        addReplace.setEnabled(false);
                        removeReplace.setEnabled(false);
                        replace.clearSelection();
                        // Aims one row past the end, bringing the newly appended last row into
                        // view.
                        replace.scrollRectToVisible(
                                new Rectangle(0,
                                              (replace.getRowCount()) *
                                              replace.getRowHeight(), 10,
                                              replace.getRowHeight()));
                    } else
                        WizardError.showError(
                                "Error",
                                "Specified from value is already used in another replace",
                                DataPreprocessingPanel.this);
                } catch (PreProcessingException exception) {
                    WizardError.showError("Error", "Unable to add preprocess : " +
                            exception.getMessage(), DataPreprocessingPanel.this);

                }

        }
    }

    private class UseReplaceListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            replace.setEnabled(useReplace.isSelected());
            replaceFromValue.setEnabled(useReplace.isSelected());
            replaceToValue.setEnabled(useReplace.isSelected());
            replaceFromLabel.setEnabled(useReplace.isSelected());
            replaceToLabel.setEnabled(useReplace.isSelected());
            removeReplace.setEnabled(useReplace.isSelected() &&
                                     replace.getSelectedRow() >= 0);
            addReplace.setEnabled(useReplace.isSelected() &&
                                  replaceFromValue.getText().length() > 0 &&
                                  replaceToValue.getText().length() > 0);
        }
    }

    /**
     * Stores pairs flat in one vector, row r's from value at 2r and its to value at 2r+1; e.g.
     * rows (a,b) and (c,d) are held as [a,b,c,d].
     */
    private static class ReplaceTableModel extends DefaultTableModel {

        String[] names = new String[] {"From", "To"};

        /**
         * Shadows the superclass's storage; all accessors here read this vector.
         */
        Vector data = new Vector();

        public int getColumnCount() {
            return names.length;
        }

        public String getColumnName(int i) {
            return names[i];
        }

        public int getRowCount() {
            // Same constructor-order guard as the interval model: a null vector counts as zero
            // rows. Each row takes two entries, hence the halving.
            if (data == null)
                return 0;
            return data.size() / 2;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public Object getValueAt(int row, int column) {
            return data.get(row * 2 + column);
        }

        /**
         * Insert replace into data model. Will not insert if from value already exists
         * for another replace
         * @param from the from value
         * @param to the to value
         * @return if the insertion can be made without any problems
         */
        public boolean insertReplace(String from, String to) {
            // Only even positions hold from values, so a match at an odd position, a to value, is
            // skipped; e.g. with [a,b], adding (b,c) succeeds but adding (a,x) returns false.
            int index = data.indexOf(from);
            while (index >= 0) {
                if (index % 2 == 0)
                    return false;
                index = data.indexOf(from, index + 1);
            }
            data.add(from);
            data.add(to);
            fireTableStructureChanged();
            return true;
        }

        /**
         * Remove replace
         * @param index the row index
         */
        public void removeReplace(int index) {
            // Removing at 2·index twice drops the from value, then the to value that shifted into
            // its place.
            data.remove(2 * index);
            data.remove(2 * index);
            fireTableStructureChanged();
        }

        /**
         * Clear model data
         */
        public void clear() {
            data.clear();
            fireTableStructureChanged();
        }
    }

    /**
     * Panel that creates a check box and a variable name label
     */
    class CheckVariable extends JPanel {

        /**
         * Its state mirrors whether the stream holds an ExcludeProcess for this variable.
         */
        JCheckBox check;

        String variableName;

        int index;

        /**
         * Creates a variable checker
         * @param variableName variable name
         * @param index index of variable
         */
        public CheckVariable(final String variableName, final int index) {
            setLayout(new BorderLayout(5, 0));
            this.variableName = variableName;
            this.index = index;
            check = new JCheckBox();
            check.setSelected(true);
            check.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Checking removes the variable's ExcludeProcess and shows its combo entry
                    // again; unchecking adds one and hides the entry.
                    if (check.isSelected()) {
                        variableModel.enableIndex(index);
                        try {
                            dataStream.removePreProcess(new ExcludeProcess(variableName));
                            writeStatus(variableName + " included in variable set");
                        } catch (PreProcessingException exception) {
                            WizardError.showError("Error", exception.getMessage(), DataPreprocessingPanel.this);
                        }
                    } else {
                        variableModel.disableIndex(index);
                        try {
                            dataStream.addPreProcess(new ExcludeProcess(variableName));
                            writeStatus(variableName +
                                        " excluded from variable set");
                        } catch (PreProcessingException exception) {
                            WizardError.showError("Error", exception.getMessage(), DataPreprocessingPanel.this);
                        }
                    }
                    // Next and preview stay usable only while at least one variable remains
                    // included.
                    buttons[nextButtonIndex].setEnabled(variableModel.getSize() > 0);
                    previewData.setEnabled(variableModel.getSize() > 0);
                }
            });
            JTextField name = new JTextField(variableName);
            name.setBorder(null);
            name.setEditable(false);
            name.setBackground(getBackground());
            add(check, BorderLayout.WEST);
            add(name);
        }

        /**
         * Sets the check box state without updating the data stream.
         * @param value the value
         */
        public void setSelected(boolean value) {
            check.setSelected(value);
        }

        /**
         * Unlike setSelected, this also adds or removes the ExcludeProcess. JCheckBox.setSelected
         * fires no action event, so the listener above does not run and callers must update the
         * combo model and buttons themselves.
         */
        public void silentSelect(boolean selected) {
            check.setSelected(selected);
            try {
                if (selected)
                    dataStream.removePreProcess(new ExcludeProcess(variableName));
                else
                    dataStream.addPreProcess(new ExcludeProcess(variableName));
            } catch (PreProcessingException exception) {
                WizardError.showError("Error", exception.getMessage(),
                                      DataPreprocessingPanel.this);
            }
        }

        public Insets getInsets() {
            // Negative top and bottom insets pull the rows of the check-box list closer together.
            return new Insets(-3, 0, -3, 0);
        }
    }

    /**
     * Keeps its own copy of the name map plus one enabled flag per variable; combo positions count
     * only enabled variables, so each visible index is mapped back to a variable index.
     */
    static class VariableComboBoxModel extends DefaultComboBoxModel {

        /**
         * Column 0 is the original name, column 1 the label or an empty string.
         */
        String[][] names;

        /**
         * One flag per variable, indexed like the name map and the check boxes.
         */
        boolean[] enabled;

        /**
         * Number of visible entries, i.e. of true flags, kept in step by the enable and disable
         * methods.
         */
        int itemCount;

        public VariableComboBoxModel(String[][] names) {
            // The column count comes from the first row, so the map must hold at least one
            // variable.
            this.names = new String[names.length][names[0].length];
            for (int i = 0; i < names.length; i++)
                for (int j = 0; j < names[i].length; j++)
                    this.names[i][j] = names[i][j];
            enabled = new boolean[names.length];
            for (int i = 0; i < enabled.length; i++)
                enabled[i] = true;
            itemCount = names.length;
        }

        public int getSize() {
            return itemCount;
        }

        public Object getElementAt(int index) {
            int i = 0;
            // Walks the flags until index+1 enabled ones are counted; with flags [T,F,T] and index
            // 1, counting stops after i reaches 3, and i-1 = 2 is the second visible variable.
            for (int counter = 0; index >= counter && i < enabled.length;
                 counter += (enabled[i++] ? 1 : 0)) {}
            // Shows the label when one is set, else the original name.
            if (names[i - 1][1] == null || names[i - 1][1].length() == 0)
                return names[i - 1][0];
            else
                return names[i - 1][1];
        }

        /**
         * Same mapping, but always returns the original name from column 0, which is the name
         * every process created here is given; for index -1 the loop never runs and null comes
         * back.
         */
        public Object getNameAt(int index) {
            int i = 0;
            for (int counter = 0; index >= counter && i < enabled.length;
                 counter += (enabled[i++] ? 1 : 0)) {}

            if (i - 1 < 0 || i - 1 > names.length)
                return null;

            return names[i - 1][0];
        }

        /**
         * index is the variable index, not the visible position; itemCount drops by one per call.
         */
        public void disableIndex(int index) {
            enabled[index] = false;
            itemCount--;
            fireIntervalRemoved(this, index, index);
        }

        public void enableIndex(int index) {
            enabled[index] = true;
            itemCount++;
            fireIntervalAdded(this, index, index);
        }

        /**
         * Hides every variable at once and leaves the model with no visible entries.
         */
        public void disableAll() {
            for (int i = 0; i < enabled.length; i++)
                enabled[i] = false;
            itemCount = 0;
            fireIntervalRemoved(this, 0, enabled.length - 1);
        }

        public void enableAll() {
            for (int i = 0; i < enabled.length; i++)
                enabled[i] = true;
            itemCount = names.length;
            fireIntervalAdded(this, 0, enabled.length - 1);
        }

    }

    private class VariableComboBox extends JComboBox {

        private VariableComboBox() {
        }

        /**
         * Returns the original name, not the label, or null when nothing is selected.
         */
        public String getSelectedName() {
            return (String) ((VariableComboBoxModel)getModel()).getNameAt(getSelectedIndex());
        }
    }

    /**
     * One instance serves the Add button for the panel's lifetime, so the dialog and fields carry
     * over between clicks; the dialog's OK and Cancel buttons report back through selectedPlugin
     * and addPreprocess.
     */
    private class AddExternalPreprocessListener implements ActionListener {

        PreProcess selectedPlugin = null;

        JDialog preprocessUI = null;

        boolean addPreprocess;

        public void actionPerformed(ActionEvent e) {
            try {
                // A fresh instance is created on every click, through the no-argument constructor
                // of the class named in the combo box.
                selectedPlugin = (PreProcess) ClassLoader.getSystemClassLoader().loadClass((String)plugins.getSelectedItem()).newInstance();
                // A plug-in without its own interface is added straight away; one with an
                // interface is added only if its dialog ends with OK and storeValues succeeding.
                addPreprocess = !selectedPlugin.providesInterface();
                if (selectedPlugin.providesInterface()) {
                    // The dialog is built once and reused; only its title and centre panel change.
                    if (preprocessUI == null)
                        createSkeleton();
                    preprocessUI.setTitle((String)plugins.getSelectedItem());
                    changeInterface(selectedPlugin.getInterface());
                    preprocessUI.pack();
                    Window owner = preprocessUI.getOwner();
                    preprocessUI.setLocation(owner.getX() + (owner.getWidth() - preprocessUI.getWidth()) / 2,
                                             owner.getY() + (owner.getHeight() - preprocessUI.getHeight()) / 2);
                    // The dialog is modal, so the code below runs only after OK or Cancel has set
                    // addPreprocess.
                    preprocessUI.setVisible(true);
                }
                if (addPreprocess) {
                    Vector preprocesses = dataStream.getProcessesForVariable(variable.getSelectedName());
                    // When the plug-in allows only one instance per variable, processes of exactly
                    // the same class are first removed from both the stream and the local list.
                    if (!selectedPlugin.multiplePreprocessesAllowed()) {
                        // Remove any preprocessess of same class to make room for new
                        Class preprocessClass = selectedPlugin.getClass();
                        for (int i = 0; i < preprocesses.size(); i++) {
                            PreProcess temp = (PreProcess)preprocesses.get(i);
                            if (temp.getClass().equals(preprocessClass)) {
                                dataStream.removePreProcess(temp);
                                preprocesses.remove(temp);
                            }
                        }
                    }
                    // Ties the plug-in to the selected variable by its original name before it is
                    // added.
                    selectedPlugin.setName(variable.getSelectedName());
                    dataStream.addPreProcess(selectedPlugin);
                    preprocesses.add(selectedPlugin);
                    // The list is refreshed from the local vector rather than reread from the
                    // stream.
                    processList.setListData(preprocesses);
                }
            } catch (ClassNotFoundException exception) {
                new GarverenGUIError("Class not found : " + exception.getMessage());
            } catch (InstantiationException exception) {
                new GarverenGUIError(exception.getMessage());
            } catch (IllegalAccessException exception) {
                new GarverenGUIError(exception.getMessage());
            } catch (PreProcessingException exception) {
                new GarverenGUIError(exception.getMessage());
            }
        }

        private void createSkeleton() {
            // Modal and owned by the wizard's JDialog; buttons go south and the plug-in panel
            // fills the centre.
            preprocessUI = new JDialog((JDialog)getTopLevelAncestor(), (String)plugins.getSelectedItem(), true);
            preprocessUI.getContentPane().setLayout(new BorderLayout());
            JPanel buttons = new JPanel(new FlowLayout());
            JButton ok = new JButton("OK");
            ok.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // storeValues decides whether the input is accepted; on false the dialog stays
                    // open and shows the plug-in's error message.
                    if (selectedPlugin.storeValues()) {
                        addPreprocess = true;
                        preprocessUI.dispose();
                    }
                    else
                        new GarverenGUIError(selectedPlugin.getErrorMessage());
                }
            });

            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Cancel closes the dialog without adding anything.
                    addPreprocess = false;
                    preprocessUI.dispose();
                }
            });
            buttons.add(ok);
            buttons.add(cancel);
            preprocessUI.getContentPane().add(buttons, BorderLayout.SOUTH);
        }

        /**
         * Panel currently in the dialog's centre, kept so the next plug-in's interface replaces it
         * instead of stacking on it.
         */
        JPanel theInterface = null;

        public void changeInterface(JPanel newInterface) {
            // The previous interface is removed before the new one is added to the centre.
            if (theInterface != null)

                preprocessUI.getContentPane().remove(theInterface);
            preprocessUI.getContentPane().add(newInterface);
            theInterface = newInterface;
        }
    }

}
