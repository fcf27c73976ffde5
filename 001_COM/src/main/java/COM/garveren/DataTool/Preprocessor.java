/*
 * A Swing panel keeps an ordered list of text-defined data processors and lets the user create,
 * edit, reorder, verify, preview, run, load and save them; the processors rewrite cells or
 * restructure columns of a DataSet. Each entry is a Description, which parses a block of lines
 * (type, column specifier, parameters) into fields and validates it. Verifying and running both go
 * through Description: getColumnNumbers picks the target columns, prepare computes interval
 * bounds, getChanges computes new cell values, and apply writes them or adds, deletes, clones or
 * shifts columns. All descriptions share a callback that reports how many list entries are
 * selected at that moment, and getVerify reads it. Descriptions must therefore be linked through
 * linkSelectListToDescriptions before they are verified.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HGUI.GarverenGUIError;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Panel to edit and verify a list of data preprocessor descriptions.
 */
public class Preprocessor extends JPanel
{
    /**
     * The library's infinity value; interval bounds equal to it, or to its negation, are written
     * as "inf" or "-inf" in verification output and in manual discretization descriptions.
     */
    private final static double INFINITY = NetworkModel.INFINITY();

    /**
     * The dataset the toolbar acts on. Run and Verify read and change it directly, the creation
     * dialogs read its column names, and Preview works on a copy of it.
     */
    private final DataSet dataset;
    private final DataMatrix dataMatrix;
    
    /**
     * Backing vector for the list, kept in run order. Each change is followed by setListData so
     * the JList rebuilds its model, and new entries are also relinked to the selection counter.
     */
    private Vector<Description> preprocessors = new Vector<Description>();
    /**
     * Details editor holding the text of the one selected description; every change to it is
     * parsed back into that description.
     */
    private JTextArea rawEdit;
    /**
     * Its selection decides which descriptions Run, Verify, Preview, Save (Selected), Delete and
     * the move buttons act on.
     */
    private final JList<Description> preprocessorList;

    /**
     * Create a new Preprocessor editing panel.
     * @param dataMatrix   The data matrix
     * @param dataset      The data set which the preprocessor will work on.
     * @param defaultType  Not used
     */    
    public Preprocessor(final DataMatrix dataMatrix, DataSet dataset, int defaultType)
    {
        super(new BorderLayout());
        this.dataset = dataset;
        this.dataMatrix = dataMatrix;

        // The top area holds the processor list with a row of action buttons under it; the bottom
        // area, built further down, holds the details editor.
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setBorder(BorderFactory.createTitledBorder("Select Data Processors"));
        preprocessorList = new JList<Description>(preprocessors);
        JScrollPane scrollPane = new JScrollPane(preprocessorList);
        scrollPane.setPreferredSize(new Dimension(400, 200));
        topPanel.add(scrollPane, BorderLayout.CENTER);
        JPanel listButtonPanel = new JPanel(new FlowLayout());

        final JButton bSave = new JButton("Save");
        bSave.setToolTipText("Save selected or all processors.");
        final JButton bApply = new JButton("Run Selected");
        bApply.setToolTipText("Run selected processors on dataset in listed order.");
        bApply.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Run Selected acts on the real dataset in list order and then hands the
                    // dataset back to the panel's matrix.
                    applySelectedProcessors(dataset, dataMatrix);
                }
            });
        final JButton bVerify = new JButton("Verify Selected");
        bVerify.setToolTipText("Verify sanity of selected processors");
        bVerify.addActionListener (
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Each selected description is checked against the dataset. Its slot 1
                    // (errors) and slot 2 (successes and warnings) go into separate buffers, each
                    // preceded by slot 0, the description text.
                    final StringBuilder errorBuffer = new StringBuilder();
                    final StringBuilder successBuffer = new StringBuilder();
                    final List<Description> selectedDescriptions;
                    selectedDescriptions = preprocessorList.getSelectedValuesList();
                    boolean hasErrors = false;
                    boolean hasSuccess = false;
                    for (Description d : selectedDescriptions) 
                    {
                        StringBuilder[] output = d.getVerify(dataset);
                        if (output[1] != null) 
                        {
                            hasErrors = true;
                            errorBuffer.append("Data Processor:\n");
                            errorBuffer.append(output[0]);
                            errorBuffer.append(output[1]);
                            errorBuffer.append("\n\n");
                        }
                        if (output[2] != null) 
                        {
                            hasSuccess = true;
                            successBuffer.append("Data Processor:\n");
                            successBuffer.append(output[0]);
                            successBuffer.append(output[2]);
                            successBuffer.append("\n\n");
                        }
                    }

                    // The ERRORS block comes before the SUCCESSFUL block. A block appears only if
                    // at least one description filled that slot, so a fully clean check shows no
                    // ERRORS header.
                    StringBuilder buffer = new StringBuilder();
                    if (hasErrors) 
                    {
                        buffer.append("============================\n");
                        buffer.append("          ERRORS\n");
                        buffer.append("============================\n");
                        buffer.append(errorBuffer);
                    }
                    if (hasSuccess) 
                    {
                        buffer.append("============================\n");
                        buffer.append("          SUCCESSFUL\n");
                        buffer.append("============================\n");
                        buffer.append(successBuffer);
                    }

                    JTextArea infoPane = new JTextArea();
                    infoPane.setText(buffer.toString());
                    // The caret is set to 0 so the scroll pane opens at the top of a possibly long
                    // report.
                    infoPane.setCaretPosition(0);
                    JScrollPane scrollPane = new JScrollPane(infoPane);
                    scrollPane.setPreferredSize(new Dimension(600, 400));
                    JOptionPane.showMessageDialog(Preprocessor.this,
                                                  scrollPane,
                                                  "Verify",
                                                  JOptionPane.PLAIN_MESSAGE);            
                }
            });

        JButton bCreate = new JButton("+");
        bCreate.setToolTipText("Create a new data processor");
        bCreate.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    try {
                        String typePrompt = "Which data processor type?";
                        String title = "Create Data Processor";
                        // The position of each choice selects a branch below. Inserting or
                        // reordering entries here means updating every dataPreprocessorType[n]
                        // comparison.
                        String dataPreprocessorType[] = {"<Empty Data Processor Template>",
                                                         "Replace",
                                                         "Regular expression replace",
                                                         "Upper case",
                                                         "Lower case",
                                                         "Manual Discretization",
                                                         "Equal Distance Discretization",
                                                         "Equal Distribution Discretization",
                                                         "Information Entropy Minimization Discretization",
                                                         "Delete column",
                                                         "Create column",
                                                         "Clone column",
                                                         "Shift Column Cells",
                                                        };
                        String type = (String)JOptionPane.showInputDialog(Preprocessor.this, 
                                                                          typePrompt,
                                                                          title,
                                                                          JOptionPane.QUESTION_MESSAGE,
                                                                          null,
                                                                          dataPreprocessorType,
                                                                          dataPreprocessorType[0]);
                        // A null choice means the dialog was cancelled, so nothing is added.
                        if (type == null)
                            return;
                        // Set only when a description was actually appended. It gates the list
                        // refresh, the relinking and the selection of the new last entry at the
                        // end.
                        boolean added = false;
                        if (type.equals(dataPreprocessorType[0])) {
                            preprocessors.add(new Description());
                            added = true;
                        } else if (type.equals(dataPreprocessorType[1])) {
                            // A negative column index is treated as no column chosen, and the
                            // branch adds nothing.
                            int colNo = DataMatrix.askColumnName(dataset, false, "Select Column");
                            if (colNo >= 0) {
                                String fromData, fromDataPrompt = "Replace data items that matches:";
                                fromData = JOptionPane.showInputDialog(Preprocessor.this,
                                                                       fromDataPrompt, 
                                                                       title,
                                                                       JOptionPane.QUESTION_MESSAGE);
                                // Cancelling either prompt aborts. An empty answer is kept,
                                // because REPLACE always reads its two parameter lines even when
                                // they are blank; empty cells arrive as "" and can therefore be
                                // matched.
                                if (fromData == null)
                                    return;
                                
                                String toData, toDataPrompt = "Replace '" + fromData + "' with:";
                                toData = JOptionPane.showInputDialog(Preprocessor.this,
                                                                     toDataPrompt,  
                                                                     title,
                                                                     JOptionPane.QUESTION_MESSAGE);
                                if (toData == null)
                                    return;
                                added = true;
                                // Builds the lines "REPLACE", "NAME <column>", from and to, which
                                // target the column by its exact name.
                                preprocessors.add(Description.createReplace(dataset.getColumnName(colNo), 
                                                                            fromData, 
                                                                            toData));
                            }
                        } else if (type.equals(dataPreprocessorType[2])) {
                            int colNo = DataMatrix.askColumnName(dataset, false, "Select Column");
                            if (colNo >= 0) {
                                String regex, regexPrompt = "Replace patterns that matches regular expression:";
                                regex = JOptionPane.showInputDialog(Preprocessor.this, 
                                                                    regexPrompt, 
                                                                    title,
                                                                    JOptionPane.QUESTION_MESSAGE);
                                if (regex == null)
                                    return;
                                
                                String replaceWith, replaceWithPrompt = "Replace matches of " + regex + " with:";
                                replaceWith = JOptionPane.showInputDialog(Preprocessor.this,
                                                                          replaceWithPrompt, 
                                                                          title,
                                                                          JOptionPane.QUESTION_MESSAGE);
                                if (replaceWith == null)
                                    return;
                                added = true;
                                // The pattern is stored as typed. It is only compiled when the
                                // processor runs or is verified, and an invalid pattern then makes
                                // the column fail.
                                preprocessors.add(Description.createRegexReplace(dataset.getColumnName(colNo),
                                                                                 regex,
                                                                                 replaceWith));
                            }
                        } else if (type.equals(dataPreprocessorType[3])) {
                            int colNo = DataMatrix.askColumnName(dataset, false, "Select Column");
                            if (colNo >= 0) {
                                added = true;
                                preprocessors.add(Description.createToUpper(dataset.getColumnName(colNo)));
                            }
                        } else if (type.equals(dataPreprocessorType[4])) {
                            int colNo = DataMatrix.askColumnName(dataset, false, "Select Column");
                            if (colNo >= 0) {
                                added = true;
                                preprocessors.add(Description.createToLower(dataset.getColumnName(colNo)));
                            }
                        } else if (type.equals(dataPreprocessorType[5])) {
                            int colNo = DataMatrix.askColumnName(dataset, true, "Select Column");
                            if (colNo >= 0) {
                                // A one-element array lets the anonymous listeners, which can only
                                // capture effectively final locals, report whether Ok ended the
                                // dialog.
                                final boolean[] discretized = new boolean[1];
                                final Discretizer discretizer;
                                discretizer = new Discretizer(dataset, colNo);
                                JButton accept = new JButton("Ok");
                                JButton cancel = new JButton("Cancel");
                                final JOptionPane optionPane;
                                // Custom Ok and Cancel buttons replace JOptionPane's own, so that
                                // Ok can refuse to close while the Discretizer holds an invalid
                                // set of intervals.
                                optionPane = new JOptionPane(discretizer, 
                                                             JOptionPane.PLAIN_MESSAGE, 
                                                             JOptionPane.OK_CANCEL_OPTION, null, 
                                                             new Object[] {accept, cancel},
                                                             null);
                                final JDialog dialog;
                                dialog = optionPane.createDialog(Preprocessor.this, 
                                                                 "Perform Discretization");
                                accept.addActionListener(
                                    new ActionListener() 
                                    {
                                        @Override
                                        public void actionPerformed(ActionEvent e) 
                                        {
                                            // An invalid discretization shows a message and leaves
                                            // the dialog open for corrections.
                                            if (!discretizer.isDiscretizationValid()) {
                                                JOptionPane.showMessageDialog(null, 
                                                                              "Not a valid discretization",
                                                                              "Discretization Error",
                                                                              JOptionPane.INFORMATION_MESSAGE);
                                            } else {
                                                discretized[0] = true;
                                                dialog.dispose();
                                            }
                                        }
                                    });
                                cancel.addActionListener(
                                    new ActionListener() 
                                    {
                                        @Override
                                        public void actionPerformed(ActionEvent e) {
                                            discretized[0] = false;
                                            dialog.dispose();
                                        }
                                    });
                                
                                // The dialog from createDialog is modal, so this call returns only
                                // once it is disposed. Closing the window also leaves
                                // discretized[0] false.
                                dialog.setVisible(true); // Yield for OK
                                if (discretized[0]) {
                                    double[] values;
                                    // The Discretizer's bounds become the parameter lines of a
                                    // DISCRETIZE_MANUAL description, with infinite bounds written
                                    // as inf or -inf.
                                    values = discretizer.getResult();
                                    added = true;
                                    preprocessors.add(Description.createDiscretization(dataset.getColumnName(colNo),
                                                                                       values));
                                }
                            }
                        } else if (type.equals(dataPreprocessorType[6])) {
                            JSpinner jSpinner;
                            SpinnerNumberModel model;
                            int colNo, states;

                            colNo = DataMatrix.askColumnName(dataset, true, "Select Column");
                            if (colNo < 0)
                                return;
                                
                            // The spinner starts at 5 states and allows 1 up to Integer.MAX_VALUE,
                            // in line with prepare's rule that fewer than 1 state fails.
                            model = new SpinnerNumberModel(5, 1, Integer.MAX_VALUE, 1);
                            jSpinner = new JSpinner(model);
                            JSpinner.DefaultEditor ed = (JSpinner.DefaultEditor)jSpinner.getEditor();
                            ed.getTextField().setColumns(4);

                            JPanel controls = new JPanel(new FlowLayout());
                            controls.add(new JLabel("Target number of states"));
                            controls.add(jSpinner);
                                        
                            int result = JOptionPane.showConfirmDialog(Preprocessor.this,  
                                                                       controls, 
                                                                       title,
                                                                       JOptionPane.OK_CANCEL_OPTION,
                                                                       JOptionPane.QUESTION_MESSAGE);
                            // showConfirmDialog returns OK_OPTION for Ok, which has the same value
                            // as YES_OPTION. Any other result, including closing the window,
                            // cancels.
                            if (result != JOptionPane.YES_OPTION)
                                return;

                            // The spinner value comes back as a Number, so it is converted through
                            // intValue.
                            states = ((Number)jSpinner.getValue()).intValue();
                            added = true;
                            preprocessors.add(Description.createDiscretizationEquiDistance(dataset.getColumnName(colNo), 
                                                                                           states));                                    
                        } else if (type.equals(dataPreprocessorType[7])) {
                            JSpinner jSpinner;
                            SpinnerNumberModel model;
                            int colNo, states;

                            colNo = DataMatrix.askColumnName(dataset, true, "Select Column");
                            if (colNo < 0)
                                return;
                                
                            model = new SpinnerNumberModel(5, 1, Integer.MAX_VALUE, 1);
                            jSpinner = new JSpinner(model);
                            JSpinner.DefaultEditor ed = (JSpinner.DefaultEditor)jSpinner.getEditor();
                            ed.getTextField().setColumns(4);

                            JPanel controls = new JPanel(new FlowLayout());
                            controls.add(new JLabel("Target number of states"));
                            controls.add(jSpinner);
                                        
                            int result = JOptionPane.showConfirmDialog(Preprocessor.this,  
                                                                       controls, 
                                                                       title,
                                                                       JOptionPane.OK_CANCEL_OPTION,
                                                                       JOptionPane.QUESTION_MESSAGE);
                            if (result != JOptionPane.YES_OPTION)
                                return;

                            states = ((Number)jSpinner.getValue()).intValue();
                            added = true;
                            // Same dialog as the equal-distance branch; only the resulting type
                            // differs (DISCRETIZE_EQUAL_DISTRIBUTION instead of
                            // DISCRETIZE_EQUAL_DISTANCE).
                            preprocessors.add(Description.createDiscretizationEquiDistribution(dataset.getColumnName(colNo), 
                                                                                               states));
                        } else if (type.equals(dataPreprocessorType[8])) {
                            // Entropy discretization needs two columns: the one whose values are
                            // binned, and a target column whose name is stored as the single
                            // parameter.
                            int sourceColNo, targetColNo;
                            sourceColNo = DataMatrix.askColumnName(dataset, true, "Select Column");
                            if (sourceColNo < 0)
                                return;
                            targetColNo = DataMatrix.askColumnName(dataset, false, "Select a target");
                            if (targetColNo < 0)
                                return;
                            added = true;
                            preprocessors.add(Description.createDiscretizationIEM(dataset.getColumnName(sourceColNo),
                                                                                  dataset.getColumnName(targetColNo)));
                        } else if (type.equals(dataPreprocessorType[9])) {
                            int colNo;
                            colNo = DataMatrix.askColumnName(dataset, false, "Select Column");
                            if (colNo >= 0) {
                                added = true;
                                preprocessors.add(Description.createDeleteColumn(dataset.getColumnName(colNo)));
                            }
                        } else if (type.equals(dataPreprocessorType[10])) {
                            // Creating a column needs only a new name. Null means cancel, and a
                            // name that is empty after trimming adds nothing.
                            String newColName, newColPrompt = "Create New Column Named:";
                            newColName = JOptionPane.showInputDialog(Preprocessor.this, 
                                                                     newColPrompt,
                                                                     title,
                                                                     JOptionPane.QUESTION_MESSAGE);
                            if (newColName == null)
                                return;
                            newColName = newColName.trim();
                            if (newColName == null || newColName.equals(""))
                                return;
                            added = true;
                            preprocessors.add(Description.createCreate(newColName));
                        } else if (type.equals(dataPreprocessorType[11])) {
                            int colNo;
                            colNo = DataMatrix.askColumnName(dataset, false, "Select Column");
                            if (colNo >= 0) {
                                // The clone's name is stored as the one parameter; with a NAME
                                // specifier it becomes the full name of the new column.
                                String newColName, newColPrompt = "Name of cloned column:";
                                newColName = JOptionPane.showInputDialog(Preprocessor.this, 
                                                                         newColPrompt, 
                                                                         title,
                                                                         JOptionPane.QUESTION_MESSAGE);
                                if (newColName == null)
                                    return;
                                newColName = newColName.trim();
                                if (newColName == null || newColName.equals(""))
                                    return;
                                added = true;
                                preprocessors.add(Description.createClone(dataset.getColumnName(colNo),
                                                                          newColName));
                            }
                        } else if (type.equals(dataPreprocessorType[12])) {
                            int colNo;
                            colNo = DataMatrix.askColumnName(dataset, false, "Select Column");
                            if (colNo >= 0) {
                                JPanel shiftPanel = new JPanel();
                                shiftPanel.setLayout(new BoxLayout(shiftPanel, BoxLayout.Y_AXIS));
                                
                                JLabel label = new JLabel("Amount of rows to shift cells down:");
                                JLabel info = new JLabel("(specify a negative value to shift cells up)");
                                
                                JPanel infoPanel = new JPanel();
                                infoPanel.add(info);

                                // The range runs from minus to plus the current row count,
                                // starting at 0. Positive values mean down and negative values
                                // mean up, matching createShift's sign rule.
                                SpinnerNumberModel model = new SpinnerNumberModel(0.0,
                                                                                  -(double)dataset.getNumberOfRows(),
                                                                                  (double)dataset.getNumberOfRows(),
                                                                                  1.0d);
                                JSpinner spinner = new JSpinner(model);
                                
                                JPanel spinnerPanel = new JPanel();
                                spinnerPanel.add(label);
                                spinnerPanel.add(spinner);
                                
                                shiftPanel.add(spinnerPanel);
                                shiftPanel.add(infoPanel);
                                JOptionPane.showMessageDialog(null, 
                                                              shiftPanel, 
                                                              "Shift Rows", 
                                                              JOptionPane.QUESTION_MESSAGE);
                                // The double value is truncated by intValue. createShift then
                                // turns its sign into a direction line, so -3 becomes "3" and
                                // "UP".
                                int shiftNr = ((Number)spinner.getValue()).intValue();
                                preprocessors.add(Description.createShift(dataset.getColumnName(colNo), shiftNr));
                                added = true;
                            }
                        }
                        // Refresh the list from the vector, give every entry the shared selection
                        // counter, and select the new last entry so its text appears in the
                        // editor.
                        if (added)
                        {
                            preprocessorList.setListData(preprocessors);
                            linkSelectListToDescriptions();
                            bSave.setEnabled(true);
                            preprocessorList.setSelectedIndex(preprocessors.size()-1);
                        }
                    } catch (ExceptionGarveren hex) {
                        COM.garveren.Debug.d.log(hex);
                    }
                }
            });
        listButtonPanel.add(bCreate);
        
        final JButton bDelete = new JButton("-");
        bDelete.setToolTipText("Delete selected Data Processors");
        bDelete.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The first selected index is remembered. After removal the selection lands at
                    // that position, or on the new last row if the position is now past the end:
                    // deleting rows 3 and 4 of five selects row 2.
                    int selectedIndex = preprocessorList.getSelectedIndex();
                    List selectedValues = preprocessorList.getSelectedValuesList();
                    for (Iterator i = selectedValues.iterator(); i.hasNext();)
                    {
                        Object o = i.next();
                        // Vector.remove(Object) removes the first element equal to the item.
                        // Description does not override equals, so this is the selected instance
                        // itself.
                        preprocessors.remove(o);
                        preprocessorList.setListData(preprocessors);
                        if (preprocessors.size() == 0)
                            bSave.setEnabled(false);
                    }
                    int end = preprocessors.size()-1;
                    preprocessorList.setSelectedIndex(selectedIndex < end ? selectedIndex : end); 
                    bDelete.grabFocus();
                }
            });
        bDelete.setEnabled(false);
        listButtonPanel.add(bDelete);
        
        final JButton bUp = new BasicArrowButton(BasicArrowButton.NORTH);
        bUp.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Each selected entry moves up one place unless it is at the top or the entry
                    // above it is also selected. The selection is rewritten after every move, so a
                    // block moves together: {2,3} becomes {1,3} and then {1,2}, while a block
                    // starting at row 0 stays put.
                    int[] selectedIndices = preprocessorList.getSelectedIndices();
                    for (int i=0; i<selectedIndices.length; i++) 
                    {
                        int id = selectedIndices[i];
                        if (id > 0 && !preprocessorList.isSelectedIndex(id-1)) 
                        {
                            // Removing and reinserting swaps the entry with its predecessor. The
                            // model is then rebuilt and the updated indices reselected, so the
                            // next isSelectedIndex check sees the new positions.
                            Object o = preprocessors.remove(id);
                            preprocessors.insertElementAt((Description)o, id-1);
                            selectedIndices[i] = id-1;
                            preprocessorList.getSelectionModel().clearSelection();
                            preprocessorList.clearSelection();
                            preprocessorList.setListData(preprocessors);
                            preprocessorList.setSelectedIndices(selectedIndices);
                        }
                    }
                }
            });
        bUp.setEnabled(false);
        bUp.setToolTipText("Reorder list - Move selected processors up.");
        listButtonPanel.add(bUp);
        
        final JButton bDown = new BasicArrowButton(BasicArrowButton.SOUTH);
        bDown.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // This mirrors moving up, walking the selected indices from last to first. In
                    // a four-row list {1,2} becomes {1,3} and then {2,3}; a block touching the
                    // bottom stays put.
                    int[] selectedIndices = preprocessorList.getSelectedIndices();
                    for (int i=0; i<selectedIndices.length; i++) 
                    {
                        int id = selectedIndices[selectedIndices.length-1-i];
                        if (id < preprocessors.size()-1 && !preprocessorList.isSelectedIndex(id+1)) 
                        {
                            Object o = preprocessors.remove(id);
                            preprocessors.insertElementAt((Description)o, id+1);
                            selectedIndices[selectedIndices.length-1-i] = id+1;
                            preprocessorList.getSelectionModel().clearSelection();
                            preprocessorList.clearSelection();
                            preprocessorList.setListData(preprocessors);
                            preprocessorList.setSelectedIndices(selectedIndices);
                        }
                    }
                }
            });
        bDown.setEnabled(false);
        bDown.setToolTipText("Reorder list - Move selected processors down.");
        listButtonPanel.add(bDown);
        
        final JPanel prepPanel = this;
        final JButton bPreview = new JButton("Preview Selected");
        bPreview.setToolTipText("Preview the result of selected processors.");
        bPreview.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Preview works on a copy of at most 200 rows, so processors that change cells
                    // in place never touch the real dataset.
                    long max_rows_to_preview = 200;
                    final DataMatrix preview;
                    try {
                        // we copy only the top 200 rows (or less) to a new DataSet
                        final DataSet previewSet = new DataSet();
                        long nRows = Math.min(dataset.getNumberOfRows(), max_rows_to_preview);
                        long nCols = dataset.getNumberOfColumns();
                        // The copy is built column by column. Rows are appended only while the
                        // copy has fewer than nRows, which happens while the first column is
                        // copied; later columns fill rows that already exist.
                        for (long col = 0; col < nCols; col++)
                        {
                            previewSet.newColumn(dataset.getColumnName(col));
                            for (long row = 0; row < nRows; row++)
                            {
                                if (previewSet.getNumberOfRows() < nRows)
                                   previewSet.newRow();
                                previewSet.setDataItem(row, col, dataset.getDataItem(row, col));
                            }
                        }
                        final JPanel previewPanel = new JPanel();
                        preview = new DataMatrix();
                        preview.setDataSet(previewSet);
                        preview.showDefaultMenuItems = false;
                        previewPanel.add(preview);
                        previewPanel.setVisible(true);
                        // applySelectedProcessors shows its own Summary dialog, so the user sees
                        // the run summary before the preview dialog opens.
                        applySelectedProcessors(previewSet, preview);
                        
                        String title = "Preview";
                        // The title notes truncation only when the source has more rows than were
                        // copied; 1000 rows gives "Preview (Top 200 rows)".
                        if (dataset.getNumberOfRows() > max_rows_to_preview) 
                        {
                            title += " (Top " + max_rows_to_preview + " rows)";
                        }
                        preview.setDataSet();
                        JOptionPane.showOptionDialog(prepPanel, 
                                                     previewPanel,
                                                     title,
                                                     JOptionPane.DEFAULT_OPTION, 
                                                     JOptionPane.PLAIN_MESSAGE, 
                                                     null, new Object[] {}, null);
                        // Once the modal preview dialog closes, the matrix is detached and the
                        // copied dataset deleted.
                        preview.setDataSet(null);
                        previewSet.delete();
                    } catch (ExceptionGarveren hex) {
                        GarverenGUIError error = new GarverenGUIError(hex);
                    }
                }
            });
        bPreview.setEnabled(false);
        
        preprocessorList.addListSelectionListener(
            new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    // With no selection, every action that needs one is disabled and the editor is
                    // emptied.
                    if (preprocessorList.getSelectedIndex() == -1) 
                    {
                        bDelete.setEnabled(false);
                        bApply.setEnabled(false);
                        bVerify.setEnabled(false);
                        bPreview.setEnabled(false);
                        bUp.setEnabled(false);
                        bDown.setEnabled(false);
                        setEditing(null);
                    } 
                    else 
                    {
                        bDelete.setEnabled(true);
                        bApply.setEnabled(true); 
                        bPreview.setEnabled(true);
                        bVerify.setEnabled(true);
                        // The move buttons are enabled only when the list has more than one entry
                        // to move past.
                        if (preprocessors.size()>1) 
                        {
                            bUp.setEnabled(true);
                            bDown.setEnabled(true);
                        }
                        else
                        {
                            bUp.setEnabled(false);
                            bDown.setEnabled(false);
                        }
                        // The editor is enabled only when exactly one entry is selected, since its
                        // text describes a single processor.
                        if (preprocessorList.getSelectedIndices().length == 1) 
                        {
                            setEditing(preprocessorList.getSelectedValue());
                        } 
                        else 
                        {
                            setEditing(null);
                        }
                    }
                    // Save depends on the list having entries rather than on a selection, because
                    // All can be saved with nothing selected.
                    if (preprocessors.size() == 0) 
                    {
                        bSave.setEnabled(false);
                    } 
                    else 
                    {
                        bSave.setEnabled(true);
                    }
                }
            });
            
        JButton bLoad = new JButton("Load");
        bLoad.setToolTipText("Load processors from a file.");
        bLoad.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The chooser opens at the last loaded or saved file.
                    // DataMatrix.recentPreprocessorFile is static, so every panel shares it.
                    JFileChooser pFileChooser = new JFileChooser(DataMatrix.recentPreprocessorFile);
                    if (pFileChooser.showOpenDialog(Preprocessor.this) != JFileChooser.APPROVE_OPTION)
                        return;

                    File pFile = pFileChooser.getSelectedFile();
                    if (!pFile.exists() || !pFile.isFile())
                    {
                        JOptionPane.showMessageDialog(Preprocessor.this,
                                                      "File does not exist!\n" + pFile.getPath(),
                                                      "Error Loading File",
                                                      JOptionPane.ERROR_MESSAGE);

                        return;
                    }
                        
                    BufferedReader pReader = null;
                    
                    try
                    {
                        DataMatrix.recentPreprocessorFile = pFile;
                        // Files are read as ISO-8859-1, the same charset Save writes with.
                        pReader = new BufferedReader(new InputStreamReader(new FileInputStream(DataMatrix.recentPreprocessorFile), "ISO-8859-1"));
                                
                        // Loaded descriptions are appended after the existing ones rather than
                        // replacing them, and are then linked to the selection counter.
                        for (Description currPreprocessor : Description.parseDescriptions(pReader))
                            preprocessors.add(currPreprocessor);
                        
                        linkSelectListToDescriptions();
                        preprocessorList.setListData(preprocessors);
                        preprocessorList.setSelectedIndex(-1);
                        preprocessorList.setSelectedIndex(0);
                    }
                    catch (Exception ex)
                    {
                        COM.garveren.Debug.d.log(ex);
                        JOptionPane.showMessageDialog(Preprocessor.this,
                                                      "An unknown error occured when loading file!\n" + pFile.getPath(),
                                                      "Error Loading File",
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                    finally
                    {
                        // Closing in finally releases the reader even when parsing fails; an error
                        // while closing is ignored.
                        try { if (pReader != null) pReader.close(); } catch (Exception ex) { }
                    }
                }
            });
        listButtonPanel.add(bLoad);
        
        bSave.setEnabled(false);
        bSave.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The text to save is built before a file is chosen.
                    String currProcessor = "";
                    final String pOptions[] = new String[]{"All", "Selected"};
                    int pOption = JOptionPane.showOptionDialog(Preprocessor.this,
                                        "Which data processors should be saved?",
                                        "Save Data Processor",
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        new ImageIcon(),
                                        pOptions,
                                        null);
                    // YES_OPTION and NO_OPTION are the indices of the first and second custom
                    // options, "All" and "Selected". Closing the dialog returns neither, and the
                    // save aborts.
                    if (pOption == JOptionPane.YES_OPTION) 
                        currProcessor = getPreprocessorDescriptions();
                    else if (pOption == JOptionPane.NO_OPTION)
                    {
                        // Each getDescription already ends in a newline, so the added "\n" leaves
                        // one blank line between descriptions. That blank line is where
                        // parseDescriptions splits them again on load.
                        for (Object o : preprocessorList.getSelectedValuesList()) 
                            currProcessor += ((Description)o).getDescription() + "\n";
                    }
                    else
                        return; // Else cancel
                    
                    JFileChooser pFileChooser = new JFileChooser(DataMatrix.recentPreprocessorFile);
                    if (pFileChooser.showSaveDialog(Preprocessor.this) != JFileChooser.APPROVE_OPTION)
                        return;

                    File pFile = pFileChooser.getSelectedFile();
                    // An existing path is rejected if it is a directory; otherwise it is
                    // overwritten only after the user confirms.
                    if (pFile.exists())
                    {
                        if (!pFile.isFile())
                        {
                            JOptionPane.showMessageDialog(Preprocessor.this,
                                                          "Path denotes a directory, cannot save!\n" + pFile.getPath(),
                                                          "Error Saving File",
                                                          JOptionPane.ERROR_MESSAGE);

                            return;
                        }
                        else
                        {
                            int option = JOptionPane.showConfirmDialog(Preprocessor.this,
                                                                       "File already exist, proceed overwriting?\n" + pFile.getPath(),
                                                                       "File exists",
                                                                       JOptionPane.YES_NO_OPTION,
                                                                       JOptionPane.QUESTION_MESSAGE);
                            if (option != JOptionPane.YES_OPTION)
                                return;
                        }
                    }

                    OutputStreamWriter pWriter = null;
                    
                    try
                    {
                        DataMatrix.recentPreprocessorFile = pFile;
                        // The file is written as ISO-8859-1 to match Load. The close in finally
                        // covers a failure before the explicit close is reached.
                        pWriter = new OutputStreamWriter(new FileOutputStream(DataMatrix.recentPreprocessorFile), "ISO-8859-1");
                        pWriter.write(currProcessor);
                        pWriter.close();
                    }
                    catch (Exception ex)
                    {
                        COM.garveren.Debug.d.log(ex);
                        JOptionPane.showMessageDialog(Preprocessor.this,
                                                      "An unknown error occured when saving file!\n" + pFile.getPath(),
                                                      "Error Saving File",
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                    finally
                    {
                        try { if (pWriter != null) pWriter.close(); } catch (Exception ex) { }
                    }
                }
            });
            
        listButtonPanel.add(bSave);
        
        bApply.setEnabled(false);
        bVerify.setEnabled(false);
        listButtonPanel.add(bVerify);
        listButtonPanel.add(bPreview);
        listButtonPanel.add(bApply);
        topPanel.add(listButtonPanel, BorderLayout.SOUTH);
        this.add(topPanel, BorderLayout.NORTH);
        
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.setBorder(BorderFactory.createTitledBorder("Details"));
        rawEdit = new JTextArea();
        rawEdit.setEnabled(false);
        JScrollPane scrollPane2 = new JScrollPane(rawEdit);
        scrollPane2.setPreferredSize(new Dimension(200, 150));
        bottomPanel.add(scrollPane2, BorderLayout.CENTER);
        // Every edit in the details box reparses the whole text into the selected description and
        // repaints the list, so the row text from toString follows the typing. setText in
        // setEditing fires a removal and then an insertion, so the description ends up parsed from
        // the full text.
        rawEdit.getDocument().addDocumentListener(new DocumentListener()
            {
                private void updateDescription() 
                {
                    Description d = preprocessorList.getSelectedValue();
                    // The text is written back only when exactly one entry is selected. With
                    // several selected the editor is disabled and emptied, and that empty text
                    // must not overwrite any of them.
                    if (d != null && preprocessorList.getSelectedIndices().length == 1) 
                    {
                        d.setDescription(rawEdit.getText());
                    }
                    preprocessorList.repaint();
                }
                
                @Override
                public void changedUpdate(DocumentEvent e) { updateDescription(); }
                @Override
                public void insertUpdate(DocumentEvent e) { updateDescription(); }
                @Override
                public void removeUpdate(DocumentEvent e) { updateDescription(); }
            });
        this.add(bottomPanel, BorderLayout.SOUTH);
        
        preprocessorList.setSelectedIndex(0);
    }

    /**
     * Apply selected processors.
     * @param dataset  The dataset to work on
     * @param dataMatrix  (Optional) GUI element to show the result, can be null
     */
    public void applySelectedProcessors(DataSet dataset, DataMatrix dataMatrix)
    {
        // Runs each selected description on the given dataset in ascending index order, which is
        // list order, and sorts their text into succeeded and failed lists. An exception stops the
        // loop and adds a FATAL line, and descriptions that already ran keep their effect.
        StringBuilder infoWindow = new StringBuilder();
        String successful = "";
        String failed = "";
        try {
            for (Object obj : preprocessorList.getSelectedValuesList()) 
            {
                Description d = (Description)obj;
                if (!d.apply(dataset)) 
                {
                    failed += d.getDescription() + "\n";
                } 
                else 
                {
                    successful += d.getDescription() + "\n";
                }
            }
        } catch (Exception e) {
            infoWindow.append("FATAL: Data Processing failed due to unknown error\n");
            COM.garveren.Debug.d.log(e);
        }
        // The matrix is given the dataset even after a failure, so it shows whatever changes were
        // made.
        if (dataMatrix != null) 
        {
            dataMatrix.setDataSet(dataset);
        }
        // Both sections are inserted at position 0, FAILED first and then SUCCESS in front of it.
        // The report therefore reads SUCCESS, then FAILED, then any FATAL line.
        if (!failed.equals("")) 
        {
            infoWindow.insert(0, "============================\n          FAILED\n============================\n" + failed);
        }
        if (!successful.equals("")) 
        {
            infoWindow.insert(0, "============================\n          SUCCESS\n============================\n" + successful);
        }

        JTextArea infoPane = new JTextArea();
        infoPane.setText(infoWindow.toString());
        infoPane.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(infoPane);
        scrollPane.setPreferredSize(new Dimension(600,400));
        JOptionPane.showMessageDialog(this, 
                                      scrollPane,
                                      "Summary",
                                      JOptionPane.PLAIN_MESSAGE);            
    }

    /**
     * Callback to inform a link from Description objects about how many 
     * processors has been selected. The counting is needed to appropriately
     * verify sanity of the processors. This is set internally by the Preprocessor
     * on its descriptions.
     */
    public interface ISelectedPreprocessorCounter
    {
        /**
         * Number of list entries selected at the moment of the call.
         */
        int count();
    }

    /**
     * Returns a callback that queries the list's selection on every call rather than a snapshot,
     * so a description verified later sees the selection size at that time.
     */
    private ISelectedPreprocessorCounter getSelectedPreprocessorsCounter()
    {
        return new ISelectedPreprocessorCounter() {
            @Override
            public int count() {
                return preprocessorList.getSelectedValuesList().size();
            }
        };
    }

    /**
     * Shows a description's text in the editor and enables it, or empties and disables the editor
     * for null. Setting the text fires the document listener, which reparses it into the selected
     * description.
     */
    private void setEditing(Description d)
    {
        if (d == null) 
        {
            rawEdit.setEnabled(false);
            rawEdit.setText("");
        } 
        else 
        {
            rawEdit.setEnabled(true);
            rawEdit.setText(d.getDescription());
        }
    }

    /**
     * Gives every description a counter bound to this panel's list. getVerify reads it for CREATE,
     * CLONE, DELETE and missing-column checks, so this must run after entries are added.
     */
    private void linkSelectListToDescriptions()
    {
        for (Description d : preprocessors) 
        {
            d.setSelectedPreprocessorCounter(getSelectedPreprocessorsCounter());
        }
    }
     
    
    /**
     * Set the preprocessor data to be contained in this GUI element.
     * @param dataPreprocessors A string containing the data processors.
     */
    public void setPreprocessorDescriptions(String dataPreprocessors) 
        throws IOException
    {
        // Replaces the whole vector with the descriptions parsed from the text, then links them to
        // the selection counter.
        preprocessors.clear();
        BufferedReader reader = new BufferedReader(new StringReader(dataPreprocessors));
        preprocessors.addAll(Description.parseDescriptions(reader));
        linkSelectListToDescriptions();
    }

    /**
     * Get a string representation in textual form, of the data processors
     * which this GUI element represent.
     * @return String containing the data processors
     */
    public String getPreprocessorDescriptions() 
    {
        // Each description ends in its own newline, and "\n\n" is added after it, so blank lines
        // separate the entries and parseDescriptions can split them again.
        String ret = "";
        for (Object o : preprocessors) 
        {
            ret += ((Description)o).getDescription() + "\n\n";
        }
        return ret;
    }

    /**
     * Count the number of columns have a certain name, which a data processor
     * will operate on.
     * @param dataSet  The columns to work on
     * @param columnName  The name of the column
     * @return  The number of columns that matches the name
     * @throws ExceptionGarveren  if Garveren encounters an error
     */
    public static int columnsWithName(DataSet dataSet, String columnName) 
        throws ExceptionGarveren
    {
        // Returns 0 for a null dataset or name; otherwise it counts exact, case-sensitive name
        // matches. getVerify treats a count of 1 as a column it can report on without ambiguity.
        if (columnName == null || dataSet == null)
            return 0;

        long nCols = dataSet.getNumberOfColumns();
        if (nCols==0) 
        {
            return 0;
        }
        int count = 0;
        for (long col = 0; col < nCols; col++) 
        {
            if (columnName.equals(dataSet.getColumnName(col)))
            {
                count++;
            }
        }
        return count;
    }
 
    
    /**
     * Class to define a single data processor.
     * Use Description.createXXXX methods for common preprocessors to ensure
     * these are created correctly.
     */
     public static class Description
    {
        /**
         * Type keywords, matched against the first line of a description. TYPE_REPLACE is a prefix
         * of TYPE_REPLACE_REGEX, so startsWith tests match both, while the equals tests elsewhere
         * tell them apart.
         */
        private static final String TYPE_REPLACE = "REPLACE";
        private static final String TYPE_REPLACE_REGEX = "REPLACE_REGEX";
        private static final String TYPE_TO_UPPER = "TO_UPPER";
        private static final String TYPE_TO_LOWER = "TO_LOWER";
        private static final String TYPE_DISCRETIZE = "DISCRETIZE_MANUAL";
        private static final String TYPE_DISCRETIZE_DIST = "DISCRETIZE_EQUAL_DISTRIBUTION";
        private static final String TYPE_DISCRETIZE_SIZE = "DISCRETIZE_EQUAL_DISTANCE";
        private static final String TYPE_DISCRETIZE_IEM = "DISCRETIZE_IEM";
        private static final String TYPE_COLUMN_DELETE = "COLUMN_DELETE";
        private static final String TYPE_COLUMN_CREATE = "COLUMN_CREATE";
        private static final String TYPE_COLUMN_CLONE = "COLUMN_CLONE";
        private static final String TYPE_COLUMN_SHIFT = "COLUMN_SHIFT";
        
        /**
         * Parsed parts: the first non-blank line, the column specifier line, and the parameter
         * lines. Null means the text was not parsed or parsing stopped early.
         */
        private String descType = null, descColumn = null;
        private String[] descParam = null;
        /**
         * Interval bounds that prepare computes for the column being processed, read later by
         * applyPreprocessor and getVerify. They are recomputed for each column, so they hold only
         * the most recently prepared column's values.
         */
        private double[] tmpIntervals = null;

        /**
         * Set by the panel through setSelectedPreprocessorCounter. getVerify dereferences it, so
         * it must be set before verifying.
         */
        private ISelectedPreprocessorCounter selectedCounter;

        public final static int ST_INTIAL = 0;

        /**
         * Internal utility to help parsing preprocessor descriptions that
         * may contain empty lines.
         * Used by parseDescriptions.
         */
        public static int getFixedNumberOfLines(String firstLineOfPreprocessor)
        {
            // parseDescriptions treats any result of 0 or less as "no fixed length", which ends
            // the processor at its first blank line.
            if (firstLineOfPreprocessor.isEmpty())
                return -1; // Multiple empty lines

            // Number of lines (type, column specifier and parameters) of the
            // given type, or 0 if the number of parameters varies.
            if (firstLineOfPreprocessor.startsWith(TYPE_REPLACE))
                return 4;
            // REPLACE_REGEX lines already match the REPLACE prefix above. Both have four lines
            // (type, column, two parameters), so the result is the same.
            if (firstLineOfPreprocessor.startsWith(TYPE_REPLACE_REGEX))
                return 4;
            if (firstLineOfPreprocessor.startsWith(TYPE_TO_UPPER))
                return 2;
            if (firstLineOfPreprocessor.startsWith(TYPE_TO_LOWER))
                return 2;
            // Manual discretization lists a variable number of bounds, hence 0.
            if (firstLineOfPreprocessor.startsWith(TYPE_DISCRETIZE))
                return 0;
            // Three lines: type, column, and one parameter (the state count here, the target
            // column for IEM, the new name for a clone).
            if (firstLineOfPreprocessor.startsWith(TYPE_DISCRETIZE_DIST))
                return 3;
            if (firstLineOfPreprocessor.startsWith(TYPE_DISCRETIZE_SIZE))
                return 3;
            if (firstLineOfPreprocessor.startsWith(TYPE_DISCRETIZE_IEM))
                return 3;
            if (firstLineOfPreprocessor.startsWith(TYPE_COLUMN_DELETE))
                return 2;
            if (firstLineOfPreprocessor.startsWith(TYPE_COLUMN_CREATE))
                return 2;
            if (firstLineOfPreprocessor.startsWith(TYPE_COLUMN_CLONE))
                return 3;
            // Shift has two parameter lines, the amount and the direction.
            if (firstLineOfPreprocessor.startsWith(TYPE_COLUMN_SHIFT))
                return 4;
            return 0;
        }
    
        /**
         * Set by the panel's linkSelectListToDescriptions for every entry it holds.
         */
        void setSelectedPreprocessorCounter(ISelectedPreprocessorCounter callback)
        {
            this.selectedCounter = callback;
        }

        ISelectedPreprocessorCounter getSelectedPreprocessorCounter()
        {
            return this.selectedCounter;
        }

        public Description()
        {
            // An unusable template. Its first line joins all type keywords with " | ", so it
            // matches no type and isValidDescription stays false until the user edits it. Parsed,
            // it gives that whole line as the type, the NAME/SELECT line as the column and "list",
            // "of", "arguments" as parameters.
            this.setDescription(TYPE_REPLACE
                          + " | " + TYPE_REPLACE_REGEX 
                          + " | " + TYPE_TO_UPPER 
                          + " | " + TYPE_TO_LOWER 
                          + " | " + TYPE_DISCRETIZE 
                          + " | " + TYPE_DISCRETIZE_SIZE
                          + " | " + TYPE_DISCRETIZE_DIST 
                          + " | " + TYPE_DISCRETIZE_IEM 
                          + " | " + TYPE_COLUMN_DELETE 
                          + " | " + TYPE_COLUMN_CREATE 
                          + " | " + TYPE_COLUMN_CLONE
                          + " | " + TYPE_COLUMN_SHIFT
                          + "\n" 
                          + "NAME <COLUMN-IDENTIFIER> | SELECT <REGULAR_EXPRESSION>" 
                          + "\n" 
                          + "list\nof\narguments\n");
        }
        
        public String toString()
        {
            // Flattened to one line for the list row: "TO_UPPER\nNAME age\n" becomes "TO_UPPER
            // NAME age ".
            return getDescription().replaceAll("\n", " ");
        }

        /**
         * Check if the description is sufficiently defined.
         * @return true if the data processor description is valid.
         */
        public boolean isValidDescription() 
        {
            // The null checks come first because validateParameters and hasValidColumnSpecifier
            // dereference descType, descParam and descColumn.
            return (descType != null 
                    && descColumn != null
                    && descParam != null
                    && validateParameters() 
                    && hasValidColumnSpecifier());
        }

        /**
         * Checks if this data processor will operate on the supplied dataset.
         */
        public boolean hasColumn(DataSet dataset)
        {
            // True when the description is valid and at least one column of the dataset matches
            // its specifier.
            return (getColumnNumbers(dataset) != null);
        }

        /**
         * Get model type.
         * @return model type
         */
        public String getPreprocessorType()
        {
            return descType;
        }

        /**
         * Get column name the processor will apply to.
         * @return The name of the column to apply processor
         */
        public String getPreprocessorColumn()
        {
            return descColumn;
        }

        /**
         * Get the parameters of the processor.
         * @return parameters of the processor
         */
        public String[] getPreprocessorParameters()
        {
            return descParam;
        }

        /**
         * Set the data of this data processor by parsing it's textual
         * description. The format of the description depends on the type
         * of the data processor.
         *
         * Generally the descriptor is formated as:
         * TYPE
         * COLUMN-SPECIFIER
         * ARG_1
         * ARG_N
         *
         */
        public void setDescription(String description)
        {
            // The fields are cleared first, so text that stops parsing early leaves them null and
            // getDescription returns "ERROR".
            this.descType = null;
            this.descColumn = null;
            this.descParam = null;
            // split drops trailing empty strings, so the "." sentinel keeps four blank rows after
            // the text. The last row is never empty, which ends the type search and gives the
            // parameter scan a blank row to stop at. For empty text the "." itself becomes the
            // type and the column stays null.
            description = description + "\n\n\n\n.";
            String[] saRows = description.split("\n");
            int n = 0;
            int i;
            for (i=0; i<saRows.length; i++) 
            {
                // Type and column lines are trimmed. Parameter lines are not, so leading and
                // trailing spaces in, for example, a REPLACE value are kept.
                String row = saRows[i].trim();
                if (row.equals("")) 
                    continue;
                descType = row;
                i++;
                break;
            }
            if (i >= saRows.length) 
                return;
            descColumn = saRows[i++].trim();
            if (i >= saRows.length) 
            {
                descParam = new String[]{};
                return;
            }

            int param_lines_to_read = 0;
            if (descType.equals(TYPE_REPLACE))
                param_lines_to_read = 2;
            else if (descType.equals(TYPE_REPLACE_REGEX))
                param_lines_to_read = 2;

            // Parameters end at the first empty line, except that REPLACE and
            // REPLACE_REGEX always take their first two lines as parameters,
            // so these may be empty.
            for (int j = i; j < saRows.length; j++) 
            {
                // Example: "REPLACE\nNAME a\n\nX" gives the rows REPLACE, NAME a, "", X and then
                // padding. The blank row is counted while two lines are still owed, X is counted,
                // and the next blank row stops the scan, so descParam is {"", "X"}.
                if (!saRows[j].replaceAll("\r","").replaceAll("\n","").equals("") || param_lines_to_read>0) 
                {
                    param_lines_to_read--;
                    n++;
                } 
                else 
                {
                    break;
                }
            }

            // Parameters are the n rows right after the column row, with \r and \n removed so that
            // CRLF text parses the same way.
            descParam = new String[n];
            for (int p = 0; p < n; p++) 
            {
                String desc = saRows[i+p].replaceAll("\r", "").replaceAll("\n", "");
                descParam[p] = desc;
            }
        }

        /**
         * Textual representation of the data processor. The format of the description
         * depends on the type of the data processor.
         * @return The description or "ERROR" if parsing failed.
         */
        public String getDescription()
        {
            // Rebuilds the text with a newline after each line, giving for example "TO_UPPER\nNAME
            // a\n"; setDescription on this text yields the same fields. Any missing part yields
            // "ERROR" instead.
            if (descType == null || descColumn == null || descParam == null) 
            {
                return "ERROR";
            }
            String description = descType + "\n" + descColumn + "\n";
            for (String s : descParam) 
            {
                description += s + "\n";
            }
            return description;
        }

        public boolean isDelete()
        {
            // Each type test compares the parsed type line exactly.
            return TYPE_COLUMN_DELETE.equals(descType);
        }

        public boolean isCreate()
        {
            return TYPE_COLUMN_CREATE.equals(descType);
        }


        public boolean isClone()
        {
            return TYPE_COLUMN_CLONE.equals(descType);
        }

        public boolean isShift()
        {
            return TYPE_COLUMN_SHIFT.equals(descType);
        }

        private boolean selectMultiple()
        {
            // A specifier starts with "SELECT " for a regular expression over column names or with
            // "NAME " for one exact name. Anything else fails hasValidColumnSpecifier.
            if (descColumn.startsWith("SELECT "))
                return true;
            return false;
        }

        private String getColumnSpecifier() 
        {
            // 7 and 5 are the lengths of "SELECT " and "NAME ": "SELECT age_.*" gives "age_.*" and
            // "NAME  age" gives "age". Callers check isValidDescription first, which guarantees
            // one of the two prefixes.
            if (selectMultiple()) 
                return descColumn.substring(7).trim();
            return descColumn.substring(5).trim();
        }

        /** 
         * Get a list of columns that this data processor will be applied to.
         * Returns null if the description is invalid or there are no
         * matching columns. The column numbers are returned in descending order.
         * @param dataSet The dataset whose columns are to be tested
         * @return The indices for the columns
         */
        public int[] getColumnNumbers(DataSet dataSet)
        {
            if (!isValidDescription())
                return null;
            try {
                int nCols = (int)dataSet.getNumberOfColumns();
                int[] ret = null;
                int i = 0;
                int count = 0;
                String column = null;
                String regex = null;
                // NAME compares names exactly. SELECT uses String.matches, which must match the
                // whole column name: "a.*" matches "age", but "g" does not.
                if (!selectMultiple()) 
                    column = getColumnSpecifier();
                else 
                    regex = getColumnSpecifier();

                // Pass 1 - get the count.
                for (int col = 0; col < nCols; col++) 
                {
                    if (column != null) 
                    {
                        if (dataSet.getColumnName(col).equals(column)) 
                            count++;
                    } 
                    else if (regex != null) 
                    {
                        if (dataSet.getColumnName(col).matches(regex)) 
                            count++;
                    }
                }

                // Zero matches returns null, the same result as an invalid description. hasColumn
                // and apply treat both as "no target".
                if (count == 0)
                    return null;

                // Pass 2 - actually get the column numbers
                ret = new int[count];
                // Filling from the end gives descending indices: matches at 1, 4 and 6 give {6, 4,
                // 1}. apply deletes in this order, so removing a higher column first cannot
                // renumber the lower ones still waiting.
                i = ret.length-1;
                for (int col = 0; col < nCols; col++) 
                {
                    if (column != null) 
                    {
                        if (dataSet.getColumnName(col).equals(column)) 
                            ret[i--] = col;
                    } 
                    else if (regex != null) 
                    {
                        if (dataSet.getColumnName(col).matches(regex)) 
                            ret[i--] = col;
                    }
                }

                return ret;
            } catch (Exception ex) 
            {
                COM.garveren.Debug.d.log(ex);
                // Any exception while reading names, including an invalid SELECT pattern, gives
                // null.
                return null;
            }
        }

        private boolean hasValidColumnSpecifier()
        {
            if (descColumn.startsWith("SELECT ")
                || descColumn.startsWith("NAME ")) 
            {
                return true;
            }
            return false;
        }

        private boolean validateParameters()
        {
            // Checks the parameter count per type, and the numeric form where one is needed. An
            // unknown type, such as the template's joined keyword line, is invalid.
            if (descParam==null)
            {
                return false;
            }
            
            if (descType.equals(TYPE_REPLACE)) 
            {
                return (descParam.length == 2);
            } 
            else if (descType.equals(TYPE_REPLACE_REGEX)) 
            {
                return (descParam.length == 2);
            } 
            else if (descType.equals(TYPE_TO_UPPER)) 
            {
                return (descParam.length == 0);
            } 
            else if (descType.equals(TYPE_TO_LOWER)) 
            {
                return (descParam.length == 0);
            } 
            else if (descType.equals(TYPE_DISCRETIZE)) 
            {
                try {
                    for (String s : descParam) 
                    {
                        // Every manual bound must parse through DataMatrix.parseNumber, and there
                        // must be at least two bounds, that is, one interval. Their order is
                        // checked later, in prepare.
                        DataMatrix.parseNumber(s);
                    }
                } catch (Exception nfe) 
                {
                    return false;
                }
                return (descParam.length >= 2);
            } 
            else if (descType.equals(TYPE_DISCRETIZE_DIST)
                    || descType.equals(TYPE_DISCRETIZE_SIZE)) 
            {
                try {
                    // With no parameters, descParam[0] throws and the catch turns that into false,
                    // so the length check below runs only when there is at least one parameter.
                    DataMatrix.parseNumber(descParam[0]);
                } catch (Exception nfe) 
                {
                    return false;
                }
                return (descParam.length == 1);
            } 
            else if (descType.equals(TYPE_DISCRETIZE_IEM)) 
            {
                // IEM's single parameter names the target column; it is resolved only in prepare.
                return (descParam.length == 1);
            } 
            else if (descType.equals(TYPE_COLUMN_DELETE)) 
            {
                return (descParam.length == 0);
            } 
            else if (descType.equals(TYPE_COLUMN_CREATE)) 
            {
                return (descParam.length == 0);
            } 
            else if (descType.equals(TYPE_COLUMN_CLONE)) 
            {
                return (descParam.length == 1);
            } 
            else if (descType.equals(TYPE_COLUMN_SHIFT)) 
            {
                // Amount and direction; their content is only parsed when apply runs.
                return (descParam.length == 2);
            }
            
            return false;
        }
        
        private boolean matchesColumn(DataSet dataSet, int colNum)
        {
            // Recomputes the matching columns on every call, so a column this description does not
            // target is never prepared or changed.
            int[] acceptedColumns = getColumnNumbers(dataSet);
            if (acceptedColumns==null) 
                return false;
            
            for (int col : acceptedColumns) 
            {
                if (col==colNum) 
                {
                    return true;
                }
            }
            return false;
        }
        
        private boolean prepare(DataSet dataSet, int column) 
        {
            if (!matchesColumn(dataSet, column)) 
            {
                return false;
            }

            // Computes tmpIntervals for the discretization types from this column's data; other
            // types need no preparation and return true. The local descType shadows the field with
            // the same value.
            String descType = getPreprocessorType();
            if (descType.equals(Description.TYPE_DISCRETIZE)) 
            {
                try {
                    // Manual bounds must not decrease. "0","10","10","20" is accepted, while
                    // "1","5","3" fails at 3 because 5 > 3, and tmpIntervals is cleared.
                    tmpIntervals = new double[descParam.length];
                    double last = 0.0;
                    boolean valid = false;
                    for (int i = 0; i < descParam.length; i++) 
                    {
                        String n = descParam[i];
                        tmpIntervals[i] = DataMatrix.parseNumber(n);
                        if (valid) 
                        {
                            if (last > tmpIntervals[i]) 
                            {
                                tmpIntervals = null;
                                return false;
                            }
                        }
                        last = tmpIntervals[i];
                        valid = true;
                    }
                } catch (Exception nfe) 
                {
                    tmpIntervals = null;
                    return false;
                }
            } 
            else if (descType.equals(Description.TYPE_DISCRETIZE_SIZE)) 
            {
                try {
                    tmpIntervals = null;
                    // The state count is read with Integer.parseInt, so it must be a whole number,
                    // and a count below 1 fails. The bounds come from
                    // Discretizer.performEqualDistance over this column.
                    int nStates = Integer.parseInt(descParam[0]);

                    if (nStates < 1)
                    {
                        return false;
                    }

                    tmpIntervals = Discretizer.performEqualDistance(nStates, column, dataSet);
                } catch (Exception ex) 
                {
                    tmpIntervals = null;
                    return false;
                }
            } 
            else if (descType.equals(Description.TYPE_DISCRETIZE_DIST)) 
            {
                try {
                    tmpIntervals = null;
                    int nStates = Integer.parseInt(descParam[0]);

                    if (nStates < 1)
                    {
                        return false;
                    }

                    // The equal-distribution bounds come from the dataset itself for this column.
                    tmpIntervals = dataSet.discretizeColumn(column, nStates);
                } catch (Exception ex) 
                {
                    tmpIntervals = null;
                    return false;
                }
            } 
            else if (descType.equals(Description.TYPE_DISCRETIZE_IEM)) 
            {
                try {
                    tmpIntervals = null;
                    // The target column is looked up by the name in the parameter and passed,
                    // together with this column, to computeIEMIntervals. Any exception makes
                    // preparation fail.
                    int otherColumn = DataMatrix.getColumnByName(dataSet, descParam[0]);
                    tmpIntervals = dataSet.computeIEMIntervals(column, otherColumn);
                } catch (Exception ex) 
                {
                    tmpIntervals = null;
                    return false;
                }
            }
            return true;
        }
        
        private String[] getChanges(DataSet dataSet, int column) 
        {
            try {
                // Returns the new value of every row in the column, or null if the column is not
                // targeted, preparation fails, or any single row cannot be converted. Nothing is
                // written to the dataset here.
                if (!matchesColumn(dataSet, column) || !prepare(dataSet, column)) 
                {
                    return null;
                }
                int nRows = (int)dataSet.getNumberOfRows();
                String[] res = new String[nRows];
                for (int row = 0; row < nRows; row++) 
                {
                    String before = dataSet.getDataItem(row, column);
                    // Missing cells are processed as empty strings. apply writes empty results
                    // back as null, so empty cells stay empty.
                    if (before == null)
                    {
                        before = "";
                    }
                    String after = applyPreprocessor(before);
                    if (after == null)
                    {
                        return null;
                    }
                    res[row] = after;
                }
                return res;
            } catch (ExceptionGarveren ex) 
            {
                COM.garveren.Debug.d.log(ex);
                return null;
            }
        }

        private void cloneColumn(int colNo, String columnSpecifier, DataSet dataSet) 
            throws ExceptionGarveren
        {
            // Appends a column with the given name, then copies every row of the source column
            // into it by index.
            long newColumnNumber = dataSet.newColumn(columnSpecifier);
            long nRows = dataSet.getNumberOfRows();
            for (long row = 0; row < nRows; row++) 
            {
                String data = dataSet.getDataItem(row, colNo);
                dataSet.setDataItem(row, newColumnNumber, data);
            }
        }
        
        private void shiftUpColumnReverse(int colNo, int nrShiftRows, DataSet dataSet) 
            throws ExceptionGarveren
        {
            long nRows = dataSet.getNumberOfRows();
            for (long row = 0; row < nRows; row++) 
            {
                // Shift in place, no extra array needed.
                long toRow = row;
                // Top-down, in place: row r takes row r+k, and the last k rows are cleared. With 5
                // rows and k = 2, rows 0-2 take rows 2-4 and rows 3-4 are cleared; each source row
                // is read before it is overwritten. If k is at least the row count, every row is
                // cleared.
                if (toRow > nRows - 1 - nrShiftRows) 
                {
                    dataSet.setDataItem(toRow, colNo, null);
                } 
                else 
                {
                    long fromRow = toRow + nrShiftRows;
                    dataSet.setDataItem(toRow, colNo, dataSet.getDataItem(fromRow, colNo));
                }
            }
        }
        
        private void shiftDownColumnReverse(int colNo, int nrShiftRows, DataSet dataSet) 
            throws ExceptionGarveren
        {
            long nRows = dataSet.getNumberOfRows();
            for (long row = 0; row < nRows; row++) 
            {
                // Walk from the bottom to shift in place, no extra array needed.
                long toRow = nRows - 1 - row;
                // Bottom-up, in place: row r takes row r-k, and the first k rows are cleared. With
                // 5 rows and k = 2, row 4 takes row 2, row 3 takes row 1 and row 2 takes row 0,
                // then rows 1 and 0 are cleared; starting at the bottom reads each source before
                // it is overwritten.
                if (toRow < nrShiftRows) 
                {
                    dataSet.setDataItem(toRow, colNo, null);
                } 
                else 
                {
                    long fromRow = toRow - nrShiftRows;
                    dataSet.setDataItem(toRow, colNo, dataSet.getDataItem(fromRow, colNo));
                }
            }
        }
        
        /* 
           Verify the definition and this processor against the dataset.

           @return StringBuilder[] An array of 3 builders. The first holds the
                   description, the second the errors (null if none) and the
                   third the successful results and warnings (null if none).
         */
        public StringBuilder[] getVerify(DataSet dataSet)
        {
            // Slot 0 always holds the description text. Slots 1 and 2 stay null until errors or
            // successes are recorded, which is how the Verify button decides which sections to
            // show.
            StringBuilder[] ret = new StringBuilder[3];
            ret[0] = new StringBuilder(getDescription());
            ret[0].append("\n");
            StringBuilder errors = new StringBuilder();
            StringBuilder warnings = new StringBuilder();
            boolean hasErrors = false;
            boolean hasSuccess = false;

            try 
            {
                // An invalid description stops here with only an error.
                if (!isValidDescription()) 
                {
                    errors.append("Data processor error, invalid description!");
                    ret[1] = errors;
                    return ret;
                }

                // CREATE: an existing name is an error only when this is the only selected
                // processor. With several selected, earlier ones may change the columns, so only a
                // warning is given. The check ends in this block without any row listing.
                if (isCreate()) 
                {
                    assert(selectedCounter != null) : "Selected Counter must be set for CREATE";

                    String column = getColumnSpecifier();
                    if (hasColumn(dataSet) && 
                        (selectedCounter.count() == 1)) 
                    {
                        errors.append("Data Processor error, creating column that already exists!");
                        ret[1] = errors;
                        return ret;
                    }

                    if (selectMultiple())
                    {
                        errors.append("Data Processor error, COLUMN_CREATE cannot be combined with SELECT...");
                        ret[1] = errors;
                        return ret;
                    }

                    ret[0].append("\nCreated Column: " + column + "\n");
                    ret[2] = warnings;
                    // count() reads the live selection, so the outcome depends on how many entries
                    // are selected when Verify runs.
                    if (selectedCounter.count() > 1)
                    {
                        warnings.append("WARNING: Data Processor Will attempt to create a column \n");
                        warnings.append("         The operation will fail if a column by that name \n");
                        warnings.append("         has been created by previous data processors. \n");
                    }
                    return ret;
                }

                // CLONE: a missing NAME source is an error only for a single selection. A SELECT
                // clone needs a prefix, because each new column is named prefix plus source name,
                // so "c_" on "age" gives "c_age". Verification then continues to the shared column
                // check below.
                if (isClone()) 
                {
                    assert(selectedCounter != null) : "Selected Counter must be set for CLONE";
                    assert(descParam != null) : "descParam must be set for CLONE";
                    assert(descParam.length == 1) : "descParam must contain exactly one element";

                    String column = getColumnSpecifier();
                    if (!selectMultiple() && ! hasColumn(dataSet) && selectedCounter.count() == 1) 
                    {
                        errors.append("Data Processor error, column does not exist!");
                        ret[1] = errors;
                        return ret;
                    }

                    if (selectMultiple() && (descParam[0] == null || descParam[0].equals(""))) 
                    {
                        errors.append("Data Processor error, COLUMN_CLONE requires a prefix parameter when combined with SELECT...");
                        ret[1] = errors;
                        return ret;
                    }

                    // With several selected, a summary line and a warning are added before the
                    // per-column report.
                    if (selectedCounter.count() > 1) 
                    {
                        ret[0].append("\nCloned Column: " + column + " as " + descParam[0] + (selectMultiple() ? column : "")+ "\n");
                        ret[2] = warnings;
                        warnings.append("WARNING: Data Processor Will attempt to clone a column \n");
                        warnings.append("         The operation will fail if the new column violates \n");
                        warnings.append("         an existing column name or if the cloned column does \n");
                        warnings.append("         not exist. \n");
                    }
                }
                // DELETE with several selected adds a warning and continues to the column check.
                // The warnings reach slot 2 only if a later step assigns it.
                if (isDelete() && selectedCounter.count() > 1) 
                {
                    // fall-thru, test columns.
                    warnings.append("WARNING: Running multiple data processors. \n");
                    warnings.append("         The list of deleted columns may not be correct. \n");
                }

                // No target column is an error for a single selection and a warning for several,
                // since a preceding CREATE or CLONE may supply the column. With a count of 0, ret
                // holds only the description.
                if (!hasColumn(dataSet)) 
                {
                    if (selectedCounter.count() == 1) 
                    {
                        errors.append("Data Processor error, cannot find column!");
                        ret[1] = errors;
                        return ret;
                    } 
                    else if (selectedCounter.count() > 1) 
                    {
                        ret[0].append("\n" + descType + " on non-existing column. \n");
                        ret[2] = warnings;
                        warnings.append("WARNING: Data Processor was unable to determine the target columns \n");
                        warnings.append("         for the operation. If the column has not been created by a\n");
                        warnings.append("         preceeding COLUMN_CREATE or COLUMN_CLONE\n");
                        warnings.append("         the operation will fail.\n");
                    }
                    return ret;
                }

                // Each column gets its own report buffer and kept result, so its lines stay
                // together and can be routed to errors or successes afterwards.
                int[] columnNumbers = getColumnNumbers(dataSet);
                assert((columnNumbers != null));
                // All failed or successful results for same column should be kept in block
                String[][] preprocessorResult = new String[columnNumbers.length][]; 
                StringBuilder[] errorsPerColumn = new StringBuilder[columnNumbers.length]; 
                for (int c=0; c < columnNumbers.length; c++) 
                {
                    StringBuilder sb = new StringBuilder();
                    errorsPerColumn[c] = sb;
                    int col = columnNumbers[c];
                    // Structural types only report what would happen. No cell values are computed,
                    // and an empty result array marks the column as successful.
                    if (isDelete() || isClone() || isShift()) 
                    {
                        sb.append("\nColumn: ");
                        sb.append(dataSet.getColumnName(col));
                        sb.append("\n");
                        if (isDelete()) 
                        {
                            sb.append("Deleted column!\n");
                        } 
                        else if (isClone())
                        {
                            sb.append("Cloned column as " + descParam[0] + (selectMultiple() ? dataSet.getColumnName(col) : "") + "!\n");
                        }
                        else if (isShift()) 
                        {
                            // Reports the amount and direction as written, for example "Cells in
                            // column shifted 3 cells up!".
                            sb.append("Cells in column shifted " + descParam[0] + " cells " + descParam[1].toLowerCase() + "!\n");
                        }
                        hasSuccess = true;
                        preprocessorResult[c] = new String[]{};
                    } 
                    else if (Preprocessor.columnsWithName(dataSet, dataSet.getColumnName(col)) == 1) 
                    {
                        sb.append("\nColumn: ");
                        sb.append(dataSet.getColumnName(col));
                        sb.append("\n");
                        // getChanges runs prepare, so tmpIntervals now holds this column's bounds;
                        // the interval listing below must follow this call.
                        preprocessorResult[c] = getChanges(dataSet, col);
                        if (preprocessorResult[c] == null) 
                        {
                            sb.append("Failed to process column data!\n");
                            hasErrors = true;
                        } 
                        else 
                        {
                            // Computed bounds (equal distribution and IEM) are listed; manual
                            // bounds already appear in the description text.
                            if (descType.equals(Description.TYPE_DISCRETIZE_DIST)
                                || descType.equals(Description.TYPE_DISCRETIZE_IEM)) 
                            {
                                sb.append("Intervals:\n");
                                for (double v : tmpIntervals) 
                                {
                                    if (v == INFINITY)
                                    {
                                        sb.append("inf\n");
                                    }
                                    else if (v == -INFINITY)
                                    {
                                        sb.append("-inf\n");
                                    }
                                    else
                                    {
                                        sb.append(v + "\n");
                                    }
                                }
                                sb.append("\n");
                            }
                            hasSuccess = true;
                            // Only changed rows are listed, as "#row:  'before' --> 'after'", for
                            // example "#3:  'abc' --> 'ABC'". Null cells compare as empty strings,
                            // as in getChanges.
                            for (int row = 0; row < preprocessorResult[c].length; row++) 
                            {
                                String before = dataSet.getDataItem(row, col);
                                if (before==null)
                                {
                                    before = "";
                                }
                                String after = preprocessorResult[c][row];
                                if (!before.equals(after)) 
                                {
                                    sb.append("#");
                                    sb.append(row);
                                    sb.append(":  '");
                                    sb.append(before);
                                    sb.append("' --> '");
                                    sb.append(after);
                                    sb.append("'\n");
                                }
                            }
                        }
                    } 
                    else 
                    {
                        sb.append("ERROR: Multiple columns with that name.\n");
                        hasErrors = true;
                    }
                }

                // Errors get a general message, worded for one or for several columns, followed by
                // the reports of columns whose result is null. Columns with results go to slot 2
                // below.
                if (hasErrors) 
                {
                    ret[1] = errors;
                    if (columnNumbers.length == 1)
                        errors.append("WARNING: Data Processor failed! (perhaps non-numeric data for numeric data processors, values out of range, invalid regular expressions etc.)\n");
                    else
                        errors.append("WARNING: Data Processor failed on some columns! (perhaps column contains non-numeric data for numeric data processors, values out of range, invalid regular expressions etc.)\n");
                    errors.append("WARNING: errors must be fixed before applying data processor\n");
                    for (int c=0; c<columnNumbers.length; c++) 
                    {
                        if (preprocessorResult[c] == null)
                        {
                            errors.append(errorsPerColumn[c]);
                        }
                    }                    
                }

                // Successes get the reports of columns with results, preceded by a partial-success
                // warning when some column failed. Warnings added earlier for clone or delete are
                // in the same buffer and appear first.
                if (hasSuccess) 
                {
                    ret[2] = warnings;
                    if (hasErrors) 
                    {
                        warnings.append("WARNING: Data Processor was only partly successful as some columns failed (see the ERROR section above)\n");
                        warnings.append("WARNING: errors must be fixed before applying data processor\n");
                    }
                    for (int c=0; c<columnNumbers.length; c++) 
                    {
                        if (preprocessorResult[c] != null)
                        {
                            warnings.append(errorsPerColumn[c]);
                        }
                    }
                }
            } catch (ExceptionGarveren ex) 
            {
                COM.garveren.Debug.d.log(ex);
                // Any dataset error while verifying ends with a fatal message in the error slot;
                // slot 2 keeps whatever it held before.
                ret[1] = errors;
                errors.append("FATAL ERROR!!!\nData Processor error, could not finish data processing due to unknown error!");
            }
            return ret;
        }
        
        /**
         * Apply the processor to a certain dataset.
         * @param dataSet Dataset to apply preprocessor on
         */
        public boolean apply(DataSet dataSet) throws ExceptionGarveren
        {
            // Returns false without changes for an invalid description, or, for every type except
            // CREATE, when no column matches.
            if (!isValidDescription()) 
            {
                return false;
            }

            int[] columnNumbers = getColumnNumbers(dataSet);
            if (columnNumbers == null && !isCreate()) 
            {
                return false;
            }

            if (isCreate()) 
            {
                String col = getColumnSpecifier();

                // CREATE refuses a name that already exists; DataMatrix.getColumnByName returning
                // 0 or more means the name was found.
                if (DataMatrix.getColumnByName(dataSet, col) >= 0) 
                {
                    return false;
                }

                dataSet.newColumn(col);
            } 
            else if (isDelete()) 
            {
                // Indices arrive in descending order from getColumnNumbers, so the deletes start
                // at the highest column.
                for (int i=0; i<columnNumbers.length; i++) 
                {
                    int column = columnNumbers[i];
                    dataSet.deleteColumn(column);
                }
            } 
            else if (isClone()) 
            {
                for (int i=0; i<columnNumbers.length; i++) 
                {
                    int column = columnNumbers[i];
                    // With SELECT the parameter is a prefix added to each source name; with NAME
                    // it is the full new name.
                    cloneColumn(column, descParam[0] + (selectMultiple() ? dataSet.getColumnName(column) : ""), dataSet);
                }
            } else if (isShift()) 
            {
                // The amount is read with Integer.parseInt. A negative amount reverses the written
                // direction, so "UP" with -2 shifts down by 2.
                int shiftRows = Integer.parseInt(descParam[0]);

                // Up
                if (descParam[1].toUpperCase().equals("UP")) 
                {
                    for (int i=0; i<columnNumbers.length; i++) 
                    {
                        int column = columnNumbers[i];
                        if (shiftRows > 0) 
                        {
                            shiftUpColumnReverse(column, shiftRows, dataSet);
                        } 
                        else 
                        {
                            shiftDownColumnReverse(column, -shiftRows, dataSet);
                        }
                    }
                // Down
                } else 
                {
                    // Any direction other than UP, in any letter case, is treated as down; the
                    // assert checks for DOWN only when assertions are enabled.
                    assert(descParam[1].toUpperCase().equals("DOWN"));
                    for (int i=0; i<columnNumbers.length; i++) 
                    {
                        int column = columnNumbers[i];
                        if (shiftRows > 0) 
                        {
                            shiftDownColumnReverse(column, shiftRows, dataSet);
                        } 
                        else 
                        {
                            shiftUpColumnReverse(column, -shiftRows, dataSet);
                        }
                    }
                }
            } 
            else 
            {
                // Arrays for holding processed columns
                final String[][] after = new String[columnNumbers.length][];
                // All columns are computed before any cell is written, so if one column fails the
                // method returns false and the dataset is unchanged.
                for (int i=0; i<columnNumbers.length; ++i) 
                {
                    after[i] = getChanges(dataSet, columnNumbers[i]);
                    if (after[i]==null)
                    {
                        // Error on parsing one of the columns
                        return false;
                    }
                }

                for (int i=0; i<columnNumbers.length; ++i) 
                {
                    final int col = columnNumbers[i];
                    final int rows = after[i].length;
                    for (int row = 0; row < rows; row++) 
                    {
                        String newValue = after[i][row];
                        // Empty results are stored as null, the reverse of getChanges reading null
                        // cells as "".
                        if (newValue.equals("")) 
                        {
                            newValue = null;
                        }
                        dataSet.setDataItem(row, col, newValue);
                    }
                }
            }
            return true;
        }

        private String applyPreprocessor(String input)
        {
            try {
                // Converts one cell. Null means failure and makes the whole column fail in
                // getChanges.
                if (!validateParameters()) 
                {
                    return null;
                }
                if (descType.equals(TYPE_REPLACE)) 
                {
                    // REPLACE changes a whole cell only when it equals the first parameter: from
                    // "n/a" to "" turns "n/a" cells into "", which apply stores as empty.
                    if (input.equals(descParam[0])) 
                    {
                        return descParam[1];
                    }
                    return input;
                } 
                else if (descType.equals(TYPE_REPLACE_REGEX)) 
                {
                    // Every match inside the cell is replaced using String.replaceAll, so group
                    // references such as $1 in the second parameter are expanded.
                    input = input.replaceAll(descParam[0], descParam[1]);
                    return input;
                } 
                else if (descType.equals(TYPE_TO_UPPER)) 
                {
                    // toUpperCase and toLowerCase without arguments use the default locale.
                    return input.toUpperCase();
                } 
                else if (descType.equals(TYPE_TO_LOWER)) 
                {
                    return input.toLowerCase();
                } 
                else if (descType.equals(TYPE_DISCRETIZE)
                        || descType.equals(TYPE_DISCRETIZE_SIZE)
                        || descType.equals(TYPE_DISCRETIZE_DIST) 
                        || descType.equals(TYPE_DISCRETIZE_IEM)) 
                {
                    // Ignore empty cells
                    if (input.equals("")) 
                    {
                        return "";
                    }

                    // The cell is read as a number with DataMatrix.parseNumber. Text that fails to
                    // parse throws into the catch below, giving null.
                    double v = DataMatrix.parseNumber(input);
                    final int l = tmpIntervals.length;
                    // Bounds b0..bn form intervals [b_i, b_i+1). The last interval also includes
                    // its upper bound, and a zero-width interval matches its single value. With
                    // bounds 0, 10, 20: 5 gives the 0-10 label, 10 gives 10-20, 20 gives 10-20
                    // through the last-interval rule, and 25 gives null.
                    for (int i=0; i<l-1; i++) 
                    {
                        double t1 = tmpIntervals[i];
                        double t2 = tmpIntervals[i+1];
                        if (t1 == t2 && v == t2) 
                        {
                            return DataMatrix.printInterval(t1, t2, " - ");
                        }

                        if (v >= t1 && v < t2) 
                        {
                            return DataMatrix.printInterval(t1, t2, " - ");
                        }

                        if (i == l-2) 
                        {
                            if (v > t1 && v <= t2) 
                            {
                                return DataMatrix.printInterval(t1, t2, " - ");
                            }
                        }
                    }
                    // Value outside all intervals
                    return null;
                } 
                // no valid preprocessor
                return null;
            } catch (Exception nfe) 
            {
                // Other exceptions are caught, assuming done by parseNumbers.
                COM.garveren.Debug.d.log(nfe);
                return null;
            }
        }

        public static List<Description> parseDescriptions(BufferedReader reader)
            throws IOException
        {
            // Collects lines into one block per processor and turns each block into a Description
            // through setDescription.
            StringBuilder currProcessor = new StringBuilder();
            int lineCount = 0;
            int expectedLines = 0;
            String line = "";
            List<Description> ret = new ArrayList<Description>();
            // Example: the lines REPLACE, NAME a, "", x, "", TO_UPPER, NAME b give two blocks.
            // REPLACE expects four lines, so its blank third line is kept as the empty from value,
            // x is the fourth, and the next blank line ends the block; TO_UPPER ends at end of
            // input.
            while (line != null)
            {
                line = reader.readLine();
                
                // Ignore empty lines between processors
                if (line != null && lineCount == 0 && line.isEmpty())
                    continue;

                // compute the number of lines in this preprocessor based on
                // the first line
                if (line != null && lineCount == 0) 
                {
                    // expectedLines is taken from each processor's first line and kept until the
                    // next processor starts.
                    expectedLines = getFixedNumberOfLines(line);
                }

                // A processor ends at EOF, or at an empty line once its
                // fixed number of lines (if any) has been read.
                if ((line == null && lineCount > 0)
                    || (line != null && line.isEmpty()
                        && (expectedLines <= 0 || lineCount >= expectedLines)))
                {
                    // A fresh Description is made for each block. Callers must link the selection
                    // counter themselves.
                    Description d = new Description();
                    d.setDescription(currProcessor.toString());
                    ret.add(d);
                    
                    // Ready to collect next preprocessor
                    lineCount = 0;
                    currProcessor.setLength(0);
                }
                else
                {
                    currProcessor.append(line);
                    currProcessor.append('\n');
                    lineCount++;
                }
            }
            return ret;
        }
        
        /* Convenience methods below to create common descriptions */
        public static Description createReplace(String columnName, String from, String to)
        {
            // Builds the text form and parses it, so the result is the same as typing the text
            // into the editor. from or to may be empty, since REPLACE keeps blank parameter lines.
            String s = TYPE_REPLACE + "\n"
                     + "NAME" + " " + columnName  + "\n"
                     + from + "\n"
                     + to;
            Description d = new Description();
            d.setDescription(s);
            return d;
        }

        public static Description createRegexReplace(String columnName, String regex, String replace)
        {
            // Same layout as createReplace, with the pattern and its replacement as the two
            // parameter lines.
            String s = TYPE_REPLACE_REGEX + "\n"
                     + "NAME" + " " + columnName  + "\n"
                     + regex + "\n"
                     + replace;
            Description d = new Description();
            d.setDescription(s);
            return d;
        }

        public static Description createToUpper(String columnName)
        {
            // A column name with surrounding spaces loses them, because the column line and the
            // specifier are both trimmed when parsed.
            String s = TYPE_TO_UPPER + "\n"
                     + "NAME" + " " + columnName;
            Description d = new Description();
            d.setDescription(s);
            return d;
        }
        
        public static Description createToLower(String columnName)
        {
            String s = TYPE_TO_LOWER + "\n"
                     + "NAME" + " " + columnName;
            Description d = new Description();
            d.setDescription(s);
            return d;
        }

        public static Description createDeleteColumn(String columnName)
        {
            // No parameters; the column is deleted by its exact name.
            String s = TYPE_COLUMN_DELETE + "\n"
                     + "NAME " + columnName;
            Description d = new Description();
            d.setDescription(s);
            return d;
        }

        public static Description createDiscretization(String columnName, double[] intervals)
        {
            // Each bound becomes one parameter line. Both Java infinities and the library INFINITY
            // are written as "inf" or "-inf", and other values in Double.toString form such as
            // "2.5".
            String s = TYPE_DISCRETIZE + "\n"
                     + "NAME " + columnName + "\n"; 
            for (double i : intervals) 
            {
                if (i==Double.POSITIVE_INFINITY || i==INFINITY)
                {
                    s += "inf" + "\n";
                }
                else if (i==Double.NEGATIVE_INFINITY || i == -INFINITY)
                {
                    s += "-inf" + "\n";
                }
                else
                {
                    s+=i + "\n";
                }
            }
            Description d = new Description();
            d.setDescription(s);
            return d;
        }

        public static Description createDiscretizationEquiDistribution(String columnName, int n)
        {
            // The single parameter is the state count, which prepare reads with Integer.parseInt.
            String s = TYPE_DISCRETIZE_DIST + "\n"
                     + "NAME " + columnName  + "\n"
                     + n;
            Description d = new Description();
            d.setDescription(s);
            return d;
        }

        public static Description createDiscretizationEquiDistance(String columnName, int n)
        {
            // Same layout as equal distribution, with the state count as the only parameter.
            String s = TYPE_DISCRETIZE_SIZE + "\n"
                     + "NAME " + columnName  + "\n"
                     + n;
            Description d = new Description();
            d.setDescription(s);
            return d;
        }

        public static Description createDiscretizationIEM(String columnName, String discreteColumn)
        {
            // The parameter is the target column's name, looked up again when prepare runs.
            String s = TYPE_DISCRETIZE_IEM + "\n"
                     + "NAME " + columnName  + "\n"
                     + discreteColumn;
            Description d = new Description();
            d.setDescription(s);
            return d;
        }
        
        public static Description createCreate(String name)
        {
            // The new name goes into a NAME specifier; there are no parameters.
            String s = TYPE_COLUMN_CREATE + "\n"
                     + "NAME " + name;
            Description d = new Description();
            d.setDescription(s);
            return d;
        }

        public static Description createClone(String column, String name)
        {
            // The new name is the only parameter; with a NAME specifier it is the full name of the
            // clone.
            String s = TYPE_COLUMN_CLONE + "\n"
                     + "NAME " + column + "\n"
                     + name;
            Description d = new Description();
            d.setDescription(s);
            return d;
        }

        public static Description createShift(String columnName, long amount)
        {
            // Stores the size and the direction separately: 2 gives "2" and "DOWN", -3 gives "3"
            // and "UP", and 0 gives "0" and "DOWN".
            String s = TYPE_COLUMN_SHIFT + "\n"
                     + "NAME " + columnName + "\n"
                     + Math.abs(amount) + "\n"
                     + ((amount >= 0) ? "DOWN" : "UP");
            Description d = new Description();
            d.setDescription(s);
            return d;
        }
    }
}
