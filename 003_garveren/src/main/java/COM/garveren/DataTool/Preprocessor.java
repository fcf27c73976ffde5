/*
 * Builds a Swing panel where a user assembles an ordered list of text-defined data processors,
 * checks them, previews them on a copy of the first rows, runs them on a DataSet, and saves or
 * loads them as text. Each Preprocessor.Description parses its text into a type keyword, a column
 * specifier and parameter lines. The column specifier is NAME plus an exact column name, or SELECT
 * plus a regular expression. apply turns a description into column edits, and getVerify turns it
 * into a dry-run report. The panel keeps one Vector of descriptions behind the JList. List
 * selection decides which buttons are enabled and whether the Details text area edits a
 * description, and each keystroke there re-parses the selected one. Descriptions hold a callback
 * counting selected list items, installed by linkSelectListToDescriptions, which getVerify reads
 * to choose between errors and warnings.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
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
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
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

public class Preprocessor extends JPanel {

    /**
     * Read once when the class loads; used to recognise infinite interval bounds when writing
     * manual discretizations and when printing computed intervals in verify reports.
     */
    private static final double INFINITY = NetworkModel.INFINITY();
    private final DataSet dataset;
    private final DataMatrix dataMatrix;
    /**
     * Backing store for the JList and the run order: selected entries are fetched with
     * getSelectedValues, which returns them in increasing index order, so moving an entry up or
     * down changes when it runs.
     */
    private Vector<Description> preprocessors = new Vector<>();
    /**
     * Details editor; it holds the text of the single selected description and stays disabled when
     * zero or several entries are selected.
     */
    private JTextArea rawEdit;
    private final JList preprocessorList;

    /**
     * Each call builds a new counter, but every counter reads the list's current selection when
     * count() is called, so descriptions see the selection at verify time rather than at link
     * time.
     */
    private ISelectedPreprocessorCounter getSelectedPreprocessorsCounter() {
        return new ISelectedPreprocessorCounter() {
            @Override
            public int count() {
                return preprocessorList.getSelectedValues().length;
            }
        };
    }

    /**
     * Builds the whole UI; the button handlers share the preprocessors vector, the list and the
     * save, delete and arrow buttons, which is why those buttons are final locals captured by the
     * inner classes.
     */
    public Preprocessor(final DataMatrix dataMatrix, final DataSet dataset, int width) {
        super(new BorderLayout());

        this.dataset = dataset;
        this.dataMatrix = dataMatrix;


        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.setBorder(BorderFactory.createTitledBorder("Select Data Processors"));


        // The list is built over the same Vector that the handlers mutate, and each handler that
        // changes the vector calls setListData again so the list model is rebuilt from the new
        // contents.
        this.preprocessorList = new JList(preprocessors);

        JScrollPane listScroller = new JScrollPane(preprocessorList);
        listScroller.setPreferredSize(new Dimension(400, 200));

        listPanel.add(listScroller, BorderLayout.CENTER);

        JPanel list_button_panel = new JPanel(new FlowLayout());

        // Created before its listener is attached because the add, delete, load and selection
        // handlers all enable or disable it; it is only enabled while at least one processor
        // exists.
        final JButton save = new JButton("Save");
        save.setToolTipText("Save selected or all processors.");

        final JButton apply = new JButton("Run Selected");
        apply.setToolTipText("Run selected processors on dataset in listed order.");
        apply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Runs on the real dataset and hands it back to the panel's main DataMatrix for
                // display.
                applySelectedProcessors(dataset, dataMatrix);
            }
        });

        JButton verify = new JButton("Verify Selected");
        verify.setToolTipText("Verify sanity of selected processors");
        verify.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Errors and per-column reports are collected separately so all errors print
                // first, each under a "Data Processor:" line followed by the processor's header
                // text.
                StringBuilder errors = new StringBuilder();
                StringBuilder warnings = new StringBuilder();
                boolean hasErrors = false;
                boolean hasWarnings = false;

                Object selected[] = preprocessorList.getSelectedValues();

                for (Object o : selected) {
                    Description d = (Description) o;
                    // getVerify always fills slot 0 with the description text; slot 1 holds errors
                    // and slot 2 holds the success or warning report, and either may be null.
                    StringBuilder[] description = d.getVerify(dataset);
                    if (description[1] != null) {
                        hasErrors = true;
                        errors.append("Data Processor:\n");
                        errors.append(description[0]);
                        errors.append(description[1]);
                        errors.append("\n\n");
                    }
                    if (description[2] != null) {
                        hasWarnings = true;
                        warnings.append("Data Processor:\n");
                        warnings.append(description[0]);
                        warnings.append(description[2]);
                        warnings.append("\n\n");
                    }
                }

                StringBuilder msg = new StringBuilder();
                if (hasErrors) {
                    msg.append("============================\n");
                    msg.append("          ERRORS\n");
                    msg.append("============================\n");
                    msg.append(errors);
                }

                // Slot 2 carries both warnings and per-column change listings for columns that
                // processed correctly, hence the SUCCESSFUL heading.
                if (hasWarnings) {
                    msg.append("============================\n");
                    msg.append("          SUCCESSFUL\n");
                    msg.append("============================\n");
                    msg.append(warnings);
                }

                JTextArea t = new JTextArea();
                t.setText(msg.toString());
                t.setCaretPosition(0);

                JScrollPane js = new JScrollPane(t);
                js.setPreferredSize(new Dimension(600, 400));

                JOptionPane.showMessageDialog(Preprocessor.this, js, "Verify", JOptionPane.PLAIN_MESSAGE);


            }
        });

        // Each menu choice asks for its inputs in a chain of dialogs; cancelling any of them,
        // through a null answer or a negative column index, leaves updated false, so nothing is
        // added.
        JButton add = new JButton("+");
        add.setToolTipText("Create a new data processor");
        add.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {

                try {

                    // Branches below pick the type by its index in this array, so inserting or
                    // reordering an entry shifts every later branch.
                    String types[] = {

                            "<Empty Data Processor Template>",

                            "Replace",
                            "Regular expression replace",

                            "Upper case",
                            "Lower case",

                            "Manual Discretization",
                            "Equal Distribution Discretization",
                            "Information Entropy Minimization Discretization",

                            "Delete column",
                            "Create column",
                            "Clone column",
                            "Shift Column Cells"


                    };

                    String selected = (String) JOptionPane.showInputDialog(Preprocessor.this,
                            "Which data processor type?", "Create Data Processor", JOptionPane.QUESTION_MESSAGE, null, types, types[0]);

                    if (selected != null) {
                        boolean updated = false;
                        if (selected.equals(types[0])) {
                            // The template's text lists every type keyword on one line, so it
                            // parses to no known type and stays invalid until the user edits it in
                            // the Details area.
                            preprocessors.add(new Description());
                            updated = true;


                        } else if (selected.equals(types[1])) {
                            // A negative column index is treated as no choice; the column is then
                            // stored by name, so the processor is re-resolved by name against
                            // whatever dataset it is later applied to.
                            int columnNo = DataMatrix.askColumnName(dataset, false, "Select Column");

                            if (columnNo >= 0) {
                                String replace = JOptionPane.showInputDialog(Preprocessor.this,
                                        "Replace data items that matches:", "Create Data Processor", JOptionPane.QUESTION_MESSAGE);

                                if (replace != null) {

                                    String withReplace = JOptionPane.showInputDialog(Preprocessor.this,
                                            "Replace '" + replace + "' with:", "Create Data Processor", JOptionPane.QUESTION_MESSAGE);

                                    if (withReplace != null) {
                                        // The match and replacement strings are kept as separate
                                        // parameter lines, and setDescription keeps them even when
                                        // empty, so replacing a value with an empty string is
                                        // representable.
                                        preprocessors.add(Description.createReplace(dataset.getColumnName(columnNo), replace, withReplace));
                                        updated = true;
                                    }
                                }
                            }

                        } else if (selected.equals(types[2])) {
                            int columnNo = DataMatrix.askColumnName(dataset, false, "Select Column");
                            if (columnNo >= 0) {


                                String match = JOptionPane.showInputDialog(Preprocessor.this,
                                        "Replace patterns that matches regular expression:", "Create Data Processor", JOptionPane.QUESTION_MESSAGE);

                                if (match != null) {

                                    String replace = JOptionPane.showInputDialog(Preprocessor.this,
                                            "Replace matches of " + match + " with:", "Create Data Processor", JOptionPane.QUESTION_MESSAGE);

                                    if (replace != null) {
                                        // The pattern and replacement go straight to
                                        // String.replaceAll when applied, so they follow Java
                                        // regex syntax, including group references in the
                                        // replacement.
                                        preprocessors.add(Description.createRegexReplace(dataset.getColumnName(columnNo), match, replace));
                                        updated = true;
                                    }
                                }


                            }

                        } else if (selected.equals(types[3])) {
                            int columnNo = DataMatrix.askColumnName(dataset, false, "Select Column");
                            if (columnNo >= 0) {
                                preprocessors.add(Description.createToUpper(dataset.getColumnName(columnNo)));
                                updated = true;
                            }

                        } else if (selected.equals(types[4])) {
                            int columnNo = DataMatrix.askColumnName(dataset, false, "Select Column");
                            if (columnNo >= 0) {
                                preprocessors.add(Description.createToLower(dataset.getColumnName(columnNo)));
                                updated = true;
                            }

                        } else if (selected.equals(types[5])) {

                            // Manual discretization uses a Discretizer panel inside a JOptionPane
                            // with custom Ok and Cancel buttons, so the handlers below must
                            // dispose the dialog themselves.
                            int columnNo = DataMatrix.askColumnName(dataset, true, "Select Column");
                            if (columnNo >= 0) {

                                final Discretizer discretizer = new Discretizer(dataset, columnNo);
                                JButton buttonOk = new JButton("Ok");
                                JButton buttonCancel = new JButton("Cancel");

                                JOptionPane admd = new JOptionPane(discretizer, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, new Object[]{buttonOk, buttonCancel}, null);
                                final JDialog dialog = admd.createDialog(Preprocessor.this, "Perform Discretization");

                                // One-element array so the anonymous button listeners can record
                                // the outcome in a captured final local.
                                final boolean[] disc_result = {
                                        false
                                };

                                buttonOk.addActionListener(new ActionListener() {
                                    @Override
                                    public void actionPerformed(ActionEvent arg0) {

                                        // An invalid discretization only shows a message; the
                                        // dialog stays open so the user can correct it.
                                        if (!discretizer.isDiscretizationValid()) {
                                            JOptionPane.showMessageDialog(null, "Not a valid discretization",
                                                    "Discretization Error", JOptionPane.INFORMATION_MESSAGE);
                                        } else {
                                            disc_result[0] = true;
                                            dialog.dispose();
                                        }
                                    }
                                });

                                buttonCancel.addActionListener(new ActionListener() {
                                    @Override
                                    public void actionPerformed(ActionEvent arg0) {

                                        disc_result[0] = false;
                                        dialog.dispose();

                                    }
                                });
                                // The dialog from createDialog is modal, so this call blocks until
                                // a button handler disposes it; closing the window instead leaves
                                // the result false.
                                dialog.setVisible(true);

                                if (disc_result[0]) {
                                    double result[] = discretizer.getResult();
                                    // The bounds are written as parameter lines, with infinities
                                    // turned into inf and -inf by createDiscretization.
                                    preprocessors.add(Description.createDiscretization(dataset.getColumnName(columnNo), result));
                                    updated = true;
                                }
                            }

                        } else if (selected.equals(types[6])) {

                            int columnNo = DataMatrix.askColumnName(dataset, true, "Select Column");

                            if (columnNo >= 0) {
                                // Default 5 states, minimum 1; the maximum is Integer.MAX_VALUE,
                                // and the value is stored as text and parsed again when the
                                // processor runs.
                                SpinnerNumberModel model = new SpinnerNumberModel(5, 1, Integer.MAX_VALUE, 1);
                                JSpinner ask = new JSpinner(model);
                                JFormattedTextField field = ((JSpinner.DefaultEditor) ask.getEditor()).getTextField();
                                field.setColumns(4);//Preferred width

                                JPanel askPanel = new JPanel(new FlowLayout());
                                askPanel.add(new JLabel("Target number of states"));
                                askPanel.add(ask);

                                int answer = JOptionPane.showConfirmDialog(Preprocessor.this,
                                        askPanel, "Create Data Processor", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

                                if (answer == JOptionPane.OK_OPTION) {


                                    int number = ((Number) ask.getValue()).intValue();
                                    preprocessors.add(Description.createDiscretizationDist(dataset.getColumnName(columnNo), number));
                                    updated = true;


                                }
                            }


                        } else if (selected.equals(types[7])) {

                            int columnNo = DataMatrix.askColumnName(dataset, true, "Select Column");
                            if (columnNo >= 0) {
                                // Information-entropy discretization needs a second, target
                                // column, whose name becomes the processor's only parameter.
                                int targetColumnNo = DataMatrix.askColumnName(dataset, false, "Select a target");
                                if (targetColumnNo >= 0) {
                                    preprocessors.add(Description.createDiscretizationIEM(dataset.getColumnName(columnNo), dataset.getColumnName(targetColumnNo)));
                                    updated = true;
                                }
                            }


                        } else if (selected.equals(types[8])) {
                            int columnNo = DataMatrix.askColumnName(dataset, false, "Select Column");
                            if (columnNo >= 0) {
                                preprocessors.add(Description.createDeleteColumn(dataset.getColumnName(columnNo)));
                                updated = true;
                            }

                        } else if (selected.equals(types[9])) {
                            // The entered name is trimmed, and an empty or cancelled name adds
                            // nothing.
                            String name = JOptionPane.showInputDialog(Preprocessor.this, "Create New Column Named:", "Create Data Processor", JOptionPane.QUESTION_MESSAGE);
                            if (name != null) {
                                name = name.trim();
                            }

                            if (name != null && !name.equals("")) {
                                boolean hasColumn = (DataMatrix.getColumnByName(dataset, name) >= 0);

                                preprocessors.add(Description.createCreate(name));
                                updated = true;

                            }

                        } else if (selected.equals(types[10])) {

                            int columnNo = DataMatrix.askColumnName(dataset, false, "Select Column");
                            if (columnNo >= 0) {

                                String name = JOptionPane.showInputDialog(Preprocessor.this, "Name of cloned column:", "Create Data Processor", JOptionPane.QUESTION_MESSAGE);
                                if (name != null) {
                                    name = name.trim();
                                }

                                if (name != null && !name.equals("")) {
                                    boolean hasColumn = (DataMatrix.getColumnByName(dataset, name) >= 0);

                                    // The clone name becomes the single parameter; with a NAME
                                    // specifier, apply uses it exactly as the new column's name.
                                    preprocessors.add(Description.createClone(dataset.getColumnName(columnNo), name));
                                    updated = true;

                                }
                            }

                        } else if (selected.equals(types[11])) {
                            int columnNo = DataMatrix.askColumnName(dataset, false, "Select Column");

                            if (columnNo >= 0) {
                                JPanel panel = new JPanel();
                                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

                                JLabel topLabel = new JLabel("Amount of rows to shift cells down:");
                                JLabel bottomLabel = new JLabel("(specify a negative value to shift cells up)");

                                JPanel bottomRow = new JPanel();
                                bottomRow.add(bottomLabel);

                                // The spinner allows shifts from minus to plus the current row
                                // count in steps of 1, and its double value is truncated with
                                // intValue below.
                                SpinnerNumberModel model = new SpinnerNumberModel(0d, -dataset.getNumberOfRows(), dataset.getNumberOfRows(), 1d);
                                JSpinner shiftAmount = new JSpinner(model);

                                JPanel topRow = new JPanel();
                                topRow.add(topLabel);
                                topRow.add(shiftAmount);

                                panel.add(topRow);
                                panel.add(bottomRow);

                                // This dialog has no cancel path, so whatever the spinner shows is
                                // used; leaving it at 0 still adds a shift of 0 rows down.
                                JOptionPane.showMessageDialog(null, panel, "Shift Rows", JOptionPane.QUESTION_MESSAGE);

                                int shift = ((Number) shiftAmount.getValue()).intValue();

                                // createShift stores the magnitude and a direction word; for
                                // example, -3 becomes parameters "3" and "UP".
                                preprocessors.add(Description.createShift(dataset.getColumnName(columnNo), shift));
                                updated = true;
                            }
                        }


                        if (updated) {

                            // Refreshes the list, relinks every description to the selection
                            // counter, and then selects the new last entry, which fires the
                            // selection listener that loads it into the Details editor.
                            preprocessorList.setListData(preprocessors);

                            linkSelectListToDescriptions();

                            save.setEnabled(true);

                            preprocessorList.setSelectedIndex(preprocessors.size() - 1);

                        }


                    }

                } catch (ExceptionGarveren ex) {
                    // Dataset lookups in the dialogs may throw; the failure is only logged and the
                    // list is left as it was before the dialog.
                    d.log(ex);
                }

            }
        });
        list_button_panel.add(add);

        final JButton delete = new JButton("-");
        delete.setToolTipText("Delete selected Data Processors");
        delete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {

                // Remembers the first selected position so that something near it can be
                // reselected after the removal.
                int selected = preprocessorList.getSelectedIndex();

                // The selected values were captured before the loop, so removing entries and
                // resetting the list data inside it does not change what is iterated;
                // Vector.remove matches by equals, which Description inherits from Object, so only
                // that exact object is removed.
                for (Object o : preprocessorList.getSelectedValues()) {
                    preprocessors.remove((Description) o);
                    preprocessorList.setListData(preprocessors);
                    if (preprocessors.size() == 0) {
                        save.setEnabled(false);
                    }
                }

                // Reselects the same position, or the new last entry if the list got shorter; for
                // example, deleting entry 4 of 5 leaves 4 entries, tal 3, so index 3 is selected.
                int tal = preprocessors.size() - 1;
                preprocessorList.setSelectedIndex((selected < tal) ? selected : tal);

                // Keeps keyboard focus on the delete button so entries can be removed repeatedly.
                delete.grabFocus();
            }
        });
        delete.setEnabled(false);
        list_button_panel.add(delete);

        final JButton up = new BasicArrowButton(BasicArrowButton.NORTH);
        up.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Indices come in ascending order; an entry moves up only if the one above it is
                // not selected, so a selected block already at the top stays put.
                int[] selected = preprocessorList.getSelectedIndices();

                for (int i = 0; i < selected.length; ++i) {

                    int index = selected[i];
                    // Because the selection is updated after each move, a contiguous block moves
                    // as one unit; for example, with {2,3}, entry 2 moves to 1, the selection
                    // becomes {1,3}, index 2 is now free, and entry 3 moves to 2.
                    if (index > 0 && !preprocessorList.isSelectedIndex(index - 1)) {

                        Description d = preprocessors.remove(index);
                        preprocessors.insertElementAt(d, index - 1);

                        selected[i] = index - 1;

                        // The selection is cleared before the list data is replaced and then reset
                        // to the adjusted indices, so the next iteration's isSelectedIndex check
                        // sees where earlier entries went.
                        preprocessorList.getSelectionModel().clearSelection();
                        preprocessorList.clearSelection();

                        preprocessorList.setListData(preprocessors);
                        preprocessorList.setSelectedIndices(selected);

                    }
                }
            }
        });
        up.setEnabled(false);
        up.setToolTipText("Reorder list - Move selected processors up.");
        list_button_panel.add(up);

        final JButton down = new BasicArrowButton(BasicArrowButton.SOUTH);
        down.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Mirror of the up handler that walks the selection from the bottom, so the lowest
                // selected entry moves first and opens room for the one above it.
                int[] selected = preprocessorList.getSelectedIndices();

                for (int i = 0; i < selected.length; ++i) {

                    int index = selected[selected.length - 1 - i];
                    // The last entry cannot move further down, and an entry whose lower neighbour
                    // is also selected waits for that neighbour to move.
                    if (index < preprocessors.size() - 1 && !preprocessorList.isSelectedIndex(index + 1)) {

                        Description d = preprocessors.remove(index);
                        preprocessors.insertElementAt(d, index + 1);

                        selected[selected.length - 1 - i] = index + 1;
                        preprocessorList.getSelectionModel().clearSelection();
                        preprocessorList.clearSelection();

                        preprocessorList.setListData(preprocessors);
                        preprocessorList.setSelectedIndices(selected);

                    }
                }
            }
        });
        down.setEnabled(false);
        down.setToolTipText("Reorder list - Move selected processors down.");
        list_button_panel.add(down);

        // Alias for this panel, used as the preview dialog's parent from inside the listener.
        final Preprocessor prepPanel = this;

        final JButton preview = new JButton("Preview Selected");
        preview.setToolTipText("Preview the result of selected processors.");
        // Runs the selected processors on a throwaway copy of at most 200 rows, so the real
        // dataset is not written by this handler.
        preview.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    DataSet tmp = new DataSet();
                    // Only the first 200 rows are copied; for example, a 1000-row dataset previews
                    // rows 0 to 199 and the title notes the cut.
                    long max = Math.min(dataset.getNumberOfRows(), 200);
                    long ncolumns = dataset.getNumberOfColumns();
                    for (long i = 0; i < ncolumns; ++i) {
                        tmp.newColumn(dataset.getColumnName(i));

                        for (long j = 0; j < max; ++j) {
                            // Rows are only created while copying the first column; for later
                            // columns the copy already has max rows, so the check skips newRow and
                            // only cell values are set.
                            if (tmp.getNumberOfRows() < max) {
                                tmp.newRow();
                            }
                            tmp.setDataItem(j, i, dataset.getDataItem(j, i));
                        }
                    }

                    JPanel tmpPanel = new JPanel();
                    DataMatrix dataMatrix = new DataMatrix();
                    dataMatrix.setDataSet(tmp);
                    dataMatrix.showDefaultMenuItems = false;
                    tmpPanel.add(dataMatrix);
                    tmpPanel.setVisible(true);

                    // applySelectedProcessors shows its own Summary dialog for the copy before the
                    // preview opens.
                    applySelectedProcessors(tmp, dataMatrix);
                    String title = "Preview";
                    if (dataset.getNumberOfRows() > 200) {
                        title += " (Top 200 rows)";
                    }

                    dataMatrix.setDataSet();
                    // An empty options array gives the dialog no buttons, so it is closed from its
                    // window frame.
                    JOptionPane.showOptionDialog(prepPanel, tmpPanel, title,
                        JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,
                        null, new Object[]{}, null);
                    // Detaches the preview viewer before deleting the temporary dataset it was
                    // showing.
                    dataMatrix.setDataSet(null);
                    tmp.delete();

                } catch (ExceptionGarveren ex) {
                    // Errors while copying or previewing go to the GUI error display instead of
                    // the log only.
                    new GarverenGUIError(ex);
                }
            }
        });
        preview.setEnabled(false);

        preprocessorList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                // No selection disables every action on processors and empties the editor.
                if (preprocessorList.getSelectedIndex() == -1) {
                    delete.setEnabled(false);
                    apply.setEnabled(false);
                    verify.setEnabled(false);
                    preview.setEnabled(false);
                    up.setEnabled(false);
                    down.setEnabled(false);
                    setEditing(null);
                } else {
                    delete.setEnabled(true);
                    apply.setEnabled(true);
                    preview.setEnabled(true);
                    verify.setEnabled(true);
                    // Reordering only makes sense with at least two entries, so the arrows stay
                    // disabled for a single one.
                    if (preprocessors.size() > 1) {
                        up.setEnabled(true);
                        down.setEnabled(true);
                    } else {
                        up.setEnabled(false);
                        down.setEnabled(false);
                    }

                    // The editor only binds to a single selection, matching the check in the
                    // document listener.
                    if (preprocessorList.getSelectedIndices().length == 1) {
                        // setEditing replaces the editor text, which fires the document listener
                        // below, so the newly selected description is set again from its own
                        // getDescription text.
                        setEditing((Description) preprocessorList.getSelectedValue());
                    } else {
                        setEditing(null);
                    }

                }

                // Save follows whether the list has any entries at all, independent of the
                // selection.
                if (preprocessors.size() == 0) {
                    save.setEnabled(false);
                } else {
                    save.setEnabled(true);
                }

            }
        });

        // Loading appends the file's processors to the current list instead of replacing it.
        JButton load = new JButton("Load");
        load.setToolTipText("Load processors from a file.");
        load.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                JFileChooser fd = new JFileChooser(DataMatrix.recentPreprocessorFile);
                if (fd.showOpenDialog(Preprocessor.this) == JFileChooser.APPROVE_OPTION) {

                    File file = fd.getSelectedFile();
                    if (!file.exists() || !file.isFile()) {
                        JOptionPane.showMessageDialog(Preprocessor.this,
                                "File does not exist!\n" + file.getPath(),
                                "Error Loading File", JOptionPane.ERROR_MESSAGE);
                        return;

                    }

                    BufferedReader reader = null;
                    try {
                        // The chosen file is remembered in DataMatrix.recentPreprocessorFile and
                        // is shared with the save dialog as its starting location.
                        DataMatrix.recentPreprocessorFile = file;
                        // ISO-8859-1 is used here and when saving, so files round-trip with the
                        // same byte-to-character mapping.
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(DataMatrix.recentPreprocessorFile), "ISO-8859-1"));

                        // parseDescriptions returns its list only after reading the whole file, so
                        // a read failure adds nothing.
                        List<Description> descs = Description.parseDescriptions(reader);
                        for (Description desc : descs) {
                            preprocessors.add(desc);
                        }
                        // Loaded descriptions need the selection counter before they can be
                        // verified.
                        linkSelectListToDescriptions();

                        preprocessorList.setListData(preprocessors);

                        preprocessorList.setSelectedIndex(-1);
                        // Selects the first entry so that the buttons and the Details editor are
                        // refreshed after loading.
                        preprocessorList.setSelectedIndex(0);

                    } catch (Exception ex) {
                        d.log(ex);
                        JOptionPane.showMessageDialog(Preprocessor.this,
                                "An unknown error occured when loading file!\n" + file.getPath(),
                                "Error Loading File", JOptionPane.ERROR_MESSAGE);
                    } finally {
                        // A failure while closing is ignored; the outcome has already been
                        // reported above.
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (Exception closeEx) {
                        }
                    }

                };

            }
        });
        list_button_panel.add(load);



        save.setEnabled(false);
        // Saved text is the concatenated getDescription output, which parseDescriptions reads back
        // because blank lines separate the entries.
        save.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {

                String description = "";

                // Option 0 is All and option 1 is Selected; closing the dialog gives another value
                // and abandons the save.
                int answer = JOptionPane.showOptionDialog(Preprocessor.this,
                        "Which data processors should be saved?", "Save Data Processor",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                        new ImageIcon(),
                        new String[]{"All", "Selected"}, null);

                if (answer == 0) {
                    // getPreprocessorDescriptions appends two newlines per entry, while the
                    // Selected branch appends one; since getDescription already ends with a
                    // newline, both leave at least one blank line between entries.
                    description = getPreprocessorDescriptions();
                } else if (answer == 1) {

                    for (Object tmpObj : preprocessorList.getSelectedValues()) {
                        Description tmpDescription = (Description) tmpObj;
                        description += tmpDescription.getDescription() + '\n';

                    }

                } else {
                    return;
                }

                JFileChooser fd = new JFileChooser(DataMatrix.recentPreprocessorFile);
                if (fd.showSaveDialog(Preprocessor.this) == JFileChooser.APPROVE_OPTION) {

                    File file = fd.getSelectedFile();

                    // An existing directory is refused outright, and an existing file needs
                    // explicit confirmation before it is overwritten.
                    if (file.exists()) {

                        if (!file.isFile()) {
                            JOptionPane.showMessageDialog(Preprocessor.this, "Path denotes a directory, cannot save!\n" + file.getPath(), "Error Saving File", JOptionPane.ERROR_MESSAGE);
                            return;
                        }


                        if (JOptionPane.showConfirmDialog(Preprocessor.this,
                                "File already exist, proceed overwriting?\n" + file.getPath(),
                                "File exists", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }

                    OutputStreamWriter writer = null;
                    try {
                        DataMatrix.recentPreprocessorFile = file;
                        writer = new OutputStreamWriter(new FileOutputStream(DataMatrix.recentPreprocessorFile), "ISO-8859-1");
                        // Writes in one call and then flushes, and the finally block closes the
                        // writer even when writing failed.
                        writer.write(description);
                        writer.flush();


                    } catch (Exception e) {
                        d.log(e);
                        JOptionPane.showMessageDialog(Preprocessor.this,
                                "An error occured when saving file!\n" + file.getPath(),
                                "Error Saving File", JOptionPane.ERROR_MESSAGE);
                    } finally {
                        try {
                            if (writer != null) {
                                writer.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                };
            }
        });
        list_button_panel.add(save);


        // The apply and verify buttons start disabled and are enabled by the selection listener
        // once something is selected.
        apply.setEnabled(false);
        verify.setEnabled(false);


        list_button_panel.add(verify);
        list_button_panel.add(preview);
        list_button_panel.add(apply);

        listPanel.add(list_button_panel, BorderLayout.SOUTH);


        add(listPanel, BorderLayout.NORTH);


        JPanel editPanel = new JPanel(new BorderLayout());
        editPanel.setBorder(BorderFactory.createTitledBorder("Details"));



        // Starts disabled; setEditing enables it when exactly one processor is selected.
        rawEdit = new JTextArea();
        rawEdit.setEnabled(false);
        JScrollPane rawEditScroller = new JScrollPane(rawEdit);
        rawEditScroller.setPreferredSize(new Dimension(200, 150));
        editPanel.add(rawEditScroller, BorderLayout.CENTER);

        // Each insert, remove or attribute change re-parses the full editor text into the selected
        // description, so the list shows the new text after each keystroke.
        rawEdit.getDocument().addDocumentListener(new DocumentListener() {

            private void updateDescription() {

                Description selected = (Description) preprocessorList.getSelectedValue();
                // Edits are ignored unless exactly one entry is selected, so clearing the editor
                // during multi-selection cannot overwrite a description.
                if (selected != null && preprocessorList.getSelectedIndices().length == 1) {
                    selected.setDescription(rawEdit.getText());
                }
                // The list renders each entry through Description.toString, so a repaint shows the
                // edited text.
                preprocessorList.repaint();

            }

            @Override
            public void changedUpdate(DocumentEvent arg0) {
                updateDescription();

            }

            @Override
            public void insertUpdate(DocumentEvent arg0) {
                updateDescription();
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                updateDescription();
            }
        });


        add(editPanel, BorderLayout.SOUTH);

        // Selects the first entry so the initial button state and editor match it.
        preprocessorList.setSelectedIndex(0);

    }

    /**
     * Applies the selected processors to set in list order, shows the viewer with the result, and
     * reports which processors returned true, which returned false, and whether an exception
     * stopped the run.
     */
    public void applySelectedProcessors(DataSet set, DataMatrix viewer) {

        String failMsg = "";
        String msg = "";
        String fatalMsg = "";
        Object selectedPrep[] = preprocessorList.getSelectedValues();

        try {

            // Each processor sees the dataset as changed by the previous ones; nothing is undone
            // when a later one fails.
            for (Object tmpObj : selectedPrep) {
                Description pre = (Description) tmpObj;

                if (!pre.apply(set)) {
                    failMsg += pre.getDescription() + "\n";

                } else {
                    msg += pre.getDescription() + "\n";
                }

            }
        } catch (Exception e) {
            // An exception skips the remaining processors, but the ones already applied keep their
            // effect.
            fatalMsg += "FATAL: Data Processing failed due to unknown error\n";
            d.log(e);
        }

        // The viewer is refreshed even after a failure so it reflects the partially processed
        // data; a null viewer skips this.
        if (viewer != null) {
            viewer.setDataSet(set);
        }

        // Sections are built by prepending, giving the order SUCCESS, then FAILED, then the FATAL
        // line; for example, one success and one failure yields a SUCCESS block followed by a
        // FAILED block.
        if (!failMsg.equals("")) {
            fatalMsg = "============================\n"
                    + "          FAILED\n"
                    + "============================\n" + failMsg + fatalMsg;

        }
        if (!msg.equals("")) {
            fatalMsg = "============================\n"
                    + "          SUCCESS\n"
                    + "============================\n" + msg + fatalMsg;
        }

        JTextArea t = new JTextArea();
        t.setText(fatalMsg);
        t.setCaretPosition(0);

        JScrollPane js = new JScrollPane(t);
        js.setPreferredSize(new Dimension(600, 400));

        JOptionPane.showMessageDialog(this, js, "Summary", JOptionPane.PLAIN_MESSAGE);

    }

    /**
     * A null description disables and clears the editor; otherwise the editor shows the
     * description's canonical text.
     */
    private void setEditing(Description e) {

        if (e == null) {
            rawEdit.setEnabled(false);
            rawEdit.setText("");
        } else {
            rawEdit.setEnabled(true);
            rawEdit.setText(e.getDescription());
        }

    }

    /**
     * Gives every description a counter over this list; it must run after descriptions are added
     * or parsed, because getVerify calls the counter for several processor types.
     */
    private void linkSelectListToDescriptions() {
        for (Description d : preprocessors) {
            d.setSelectedPreprocessorCounter(getSelectedPreprocessorsCounter());
        }

    }

    /**
     * Replaces the whole list with descriptions parsed from text in the file format, then links
     * them to the selection counter.
     */
    public void setPreprocessorDescriptions(String descriptions) throws IOException {
        preprocessors.clear();
        preprocessors.addAll(Description.parseDescriptions(new BufferedReader(new StringReader(descriptions))));
        linkSelectListToDescriptions();

    }

    /**
     * Each entry is followed by a blank line, the separator parseDescriptions expects between
     * entries.
     */
    public String getPreprocessorDescriptions() {
        String description = "";

        for (Description tmpDescription : preprocessors) {
            description += tmpDescription.getDescription() + "\n\n";

        }
        return description;

    }

    /**
     * Marks each dataset column touched by the given valid descriptions and reports true as soon
     * as one is touched twice; for example, two processors both naming column a give true.
     */
    private boolean hasDuplicateColumns(Object[] selectedDescriptions) {
        try {
            boolean[] column_set = new boolean[(int) dataset.getNumberOfColumns()];
            for (Object o : selectedDescriptions) {
                if (o instanceof Description) {
                    Description d = (Description) o;
                    if (d.isValidDescription()) {
                        for (int column : d.getColumnNumbers(dataset)) {
                            if (column_set[column]) {
                                return true;
                            }
                            column_set[column] = true;
                        }
                    }
                }
            }
        } catch (ExceptionGarveren ex) {
            d.log(ex);
        }
        return false;
    }

    /**
     * Counts columns whose name equals name exactly; a null name or dataset, or a dataset with no
     * columns, gives 0.
     */
    public static int columnsWithName(DataSet d, String name) throws ExceptionGarveren {

        if (name == null || d == null) {
            return 0;
        }

        long ncolumns = d.getNumberOfColumns();

        if (ncolumns == 0) {
            return 0;
        }

        int nb_columns_with_that_name = 0;
        for (long i = 0; i < ncolumns; ++i) {
            if (name.equals(d.getColumnName(i))) {
                nb_columns_with_that_name++;
            }

        }

        return nb_columns_with_that_name;
    }

    /**
     * One data processor kept as parsed text fields. setDescription fills type, column specifier
     * and parameters. apply edits a dataset, and getVerify reports what apply would change. The
     * text has the type keyword on the first non-blank line, then NAME or SELECT with its
     * argument, then one parameter per line.
     */
    public static class Description {

        private static final String TYPE_REPLACE = "REPLACE";
        private static final String TYPE_REPLACE_REGEX = "REPLACE_REGEX";
        private static final String TYPE_TO_UPPER = "TO_UPPER";
        private static final String TYPE_TO_LOWER = "TO_LOWER";
        private static final String TYPE_DISCRETIZE = "DISCRETIZE_MANUAL";
        private static final String TYPE_DISCRETIZE_DIST = "DISCRETIZE_EQUAL_DISTRIBUTION";
        private static final String TYPE_DISCRETIZE_IEM = "DISCRETIZE_IEM";
        private static final String TYPE_COLUMN_DELETE = "COLUMN_DELETE";
        private static final String TYPE_COLUMN_CREATE = "COLUMN_CREATE";
        private static final String TYPE_COLUMN_CLONE = "COLUMN_CLONE";
        private static final String TYPE_COLUMN_SHIFT = "COLUMN_SHIFT";
        /**
         * Set by the owning panel through setSelectedPreprocessorCounter; getVerify reads it to
         * tell a processor verified alone from one verified among others.
         */
        private ISelectedPreprocessorCounter selectedCounter;

        /**
         * Gives how many lines a stored description of this type spans (type, column and
         * parameters), so parseDescriptions can keep empty parameter lines; 0 means no fixed count
         * and -1 means an empty line.
         */
        public static int getFixedNumberOfLines(String firstLine) {

            if (firstLine.isEmpty()) {
                return -1;
            } else if (firstLine.startsWith(TYPE_REPLACE)) {
                // REPLACE spans type, column, match and replacement; for example, an empty
                // replacement still counts as the fourth line.
                return 4;
            } else if (firstLine.startsWith(TYPE_REPLACE_REGEX)) {
                return 4;
            } else if (firstLine.startsWith(TYPE_TO_UPPER)) {
                return 2;
            } else if (firstLine.startsWith(TYPE_TO_LOWER)) {
                return 2;
            } else if (firstLine.startsWith(TYPE_DISCRETIZE)) {
                // Manual discretization has a variable number of bounds, so its entry ends at the
                // first blank line.
                return 0;
            } else if (firstLine.startsWith(TYPE_DISCRETIZE_DIST)) {
                return 3;
            } else if (firstLine.startsWith(TYPE_DISCRETIZE_IEM)) {
                return 3;
            } else if (firstLine.startsWith(TYPE_COLUMN_DELETE)) {
                return 2;
            } else if (firstLine.startsWith(TYPE_COLUMN_CREATE)) {
                return 2;
            } else if (firstLine.startsWith(TYPE_COLUMN_CLONE)) {
                return 3;
            } else if (firstLine.startsWith(TYPE_COLUMN_SHIFT)) {
                // COLUMN_SHIFT spans type, column, amount and direction.
                return 4;
            } else {
                return 0;
            }

        }

        void setSelectedPreprocessorCounter(ISelectedPreprocessorCounter selectedCounter) {

            this.selectedCounter = selectedCounter;

        }

        ISelectedPreprocessorCounter getSelectedPreprocessorCounter() {

            return selectedCounter;
        }
        /**
         * Parsed parts of the text; any of them is null when the text was too short, and
         * getDescription then returns "ERROR".
         */
        private String descType = null;
        private String descColumn = null;
        private String[] descParam = null;
        /**
         * Bounds for the column currently being processed, filled by prepare and read by
         * applyPreprocessor and by the interval listing in getVerify; each prepare call overwrites
         * them.
         */
        private double tmpIntervals[] = null;
        public static final int ST_INTIAL = 0;


        /**
         * The template's first line is all type keywords joined by " | ", so the parsed type
         * matches none of them and the description is invalid until edited.
         */
        public Description() {


            setDescription(TYPE_REPLACE + " | " + TYPE_REPLACE_REGEX + " | " + TYPE_TO_UPPER + " | " + TYPE_TO_LOWER + " | " + TYPE_DISCRETIZE + " | "
                    + TYPE_DISCRETIZE_DIST + " | " + TYPE_DISCRETIZE_IEM + " | "
                    + TYPE_COLUMN_DELETE + " | " + TYPE_COLUMN_CREATE + " | " + TYPE_COLUMN_CLONE + " | " + TYPE_COLUMN_SHIFT
                    + "\n" + "NAME <COLUMN-IDENTIFIER>" + " | " + "SELECT <REGULAR_EXPRESSION>"
                    + "\n" + "list" + "\n" + "of" + "\n" + "arguments" + "\n");

        }

        @Override
        public String toString() {
            // Newlines become spaces so each description fits on one list row.
            return getDescription().replaceAll("\n", " ");
        }

        public boolean isValidDescription() {

            // The null checks come first so validateParameters and hasValidColumnSpecifier can use
            // the fields without further checks.
            return descType != null && descColumn != null && descParam != null && validateParameters() && hasValidColumnSpecifier();

        }

        public boolean hasColumn(DataSet d) {

            // False also for invalid descriptions, because getColumnNumbers returns null before
            // looking at the dataset.
            return getColumnNumbers(d) != null;

        }

        public String getPreprocessorType() {

            return descType;

        }

        public String getPreprocessorColumn() {

            return descColumn;

        }

        public String[] getPreprocessorParameters() {

            return descParam;
        }

        /**
         * Parses free text into type, column and parameters; the text can be anything the user
         * typed, so partial results leave later fields null.
         */
        public void setDescription(String description) {

            descType = null;
            descColumn = null;
            descParam = null;

            // String.split drops trailing empty strings, so four extra newlines and a final "."
            // keep the trailing empty lines that REPLACE parameters may need; for example, blank
            // text splits to four empty lines and ".", so the type becomes "." and the column
            // stays null.
            description += "\n\n\n\n.";

            String[] lines = description.split("\n");
            int to = 0;
            // The first non-blank, trimmed line becomes the type; leading blank lines are skipped.
            for (to = 0; to < lines.length; ++to) {
                String line = lines[to].trim();
                if (!line.equals("")) {
                    descType = line;
                    break;
                }
            }




            ++to;

            // Text with nothing after the type leaves the column and parameters null.
            if (to >= lines.length) {
                return;
            }

            // The column line is taken as is after trimming, even if blank;
            // hasValidColumnSpecifier checks its prefix later.
            descColumn = lines[to++].trim();


            if (to >= lines.length) {
                descParam = new String[0];
                return;
            }

            int nbParams = 0;
            int nbLinesMoreThanOneParam = 0;
            // REPLACE types read their next two lines as parameters even if they are empty,
            // because an empty match or replacement is meaningful.
            if (descType.equals(TYPE_REPLACE) || descType.equals(TYPE_REPLACE_REGEX)) {
                nbLinesMoreThanOneParam = 2;


            } else {
                nbLinesMoreThanOneParam = 0;
            }

            int from = to;
            // Counts parameter lines until the first empty one, with \r removed so CRLF text
            // works; for example, REPLACE with lines "x" then "" gives parameters "x" and "",
            // because the counter still allows one more line.
            for (; to < lines.length && (!lines[to].replaceAll("\r", "").replaceAll("\n", "").equals("") || nbLinesMoreThanOneParam > 0); ++to, --nbLinesMoreThanOneParam) {
                ++nbParams;
            }

            descParam = new String[nbParams];
            for (int i = 0; i < descParam.length; ++i) {
                // Parameters keep their surrounding spaces, unlike the type and column lines, so a
                // REPLACE match must equal the cell text exactly.
                String param = lines[from + i].replaceAll("\r", "").replaceAll("\n", "");
                descParam[i] = param;

            }




        }

        /**
         * Rebuilds canonical text ending with a newline; feeding it back to setDescription gives
         * the same fields, which the editor and save rely on.
         */
        public String getDescription() {

            if (descType == null || descColumn == null || descParam == null) {
                return "ERROR";
            }


            String res = descType + "\n" + descColumn + "\n";

            for (String param : descParam) {
                res += param + "\n";

            }

            return res;

        }

        public boolean isDelete() {
            return TYPE_COLUMN_DELETE.equals(descType);
        }

        public boolean isCreate() {
            return TYPE_COLUMN_CREATE.equals(descType);

        }

        public boolean isClone() {
            return TYPE_COLUMN_CLONE.equals(descType);
        }

        public boolean isShift() {
            return TYPE_COLUMN_SHIFT.equals(descType);
        }

        private boolean selectMultiple() {

            // Case-sensitive and needs the trailing space, so "select x" or "SELECT" alone does
            // not count.
            if (descColumn.startsWith("SELECT ")) {
                return true;
            } else {
                return false;
            }

        }

        /**
         * Precondition: descColumn starts with SELECT or NAME plus a space, as isValidDescription
         * checks; otherwise the first five characters are cut regardless.
         */
        private String getColumnSpecifier() {

            if (selectMultiple()) {
                return this.descColumn.substring("SELECT ".length()).trim();
            } else {
                return this.descColumn.substring("NAME ".length()).trim();
            }


        }

        /**
         * Resolves the specifier against set: NAME compares column names with equals, and SELECT
         * uses String.matches, so the regex must match the whole name. Null means invalid, no
         * match, or an error such as a bad regex.
         */
        public int[] getColumnNumbers(DataSet set) {

            if (!isValidDescription()) {
                return null;
            }

            try {

                int ncolumns = (int) set.getNumberOfColumns();
                String handle = null;
                int[] columns = null;
                int nb_columns_with_that_name = 0;
                int index = 0;


                // Exactly one of these two is non-null, chosen by the prefix.
                String columnDescriptor = (selectMultiple()) ? null : getColumnSpecifier();
                String columnRegexp = (!selectMultiple()) ? null : getColumnSpecifier();


                //-- count
                for (int i = 0; i < ncolumns; ++i) {
                    if (columnDescriptor != null) {
                        if (set.getColumnName(i).equals(columnDescriptor)) {
                            nb_columns_with_that_name++;
                        }
                    } else if (columnRegexp != null) {
                        if (set.getColumnName(i).matches(columnRegexp)) {
                            nb_columns_with_that_name++;
                        }
                    }
                }

                // No matching column yields null rather than an empty array, which callers treat
                // as "column not found".
                if (nb_columns_with_that_name == 0) {
                    return null;
                }

                columns = new int[nb_columns_with_that_name];

                // Filling from the end gives descending indices; for example, columns named a at 1
                // and 4 give [4, 1], so when apply deletes in array order each column is handled
                // before any with a lower index.
                index = nb_columns_with_that_name - 1;

                //-- fill, last matching column first
                for (int i = 0; i < ncolumns; ++i) {
                    if (columnDescriptor != null) {
                        if (set.getColumnName(i).equals(columnDescriptor)) {
                            columns[index--] = i;
                        }
                    } else if (columnRegexp != null) {
                        if (set.getColumnName(i).matches(columnRegexp)) {
                            columns[index--] = i;
                        }
                    }
                }

                return columns;
            } catch (Exception e) {
                d.log(e);
            }

            return null;
        }

        private boolean hasValidColumnSpecifier() {
            if (!(descColumn.startsWith("SELECT ") || descColumn.startsWith("NAME "))) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Checks parameter counts per type and, for discretizations, that the numbers parse with
         * DataMatrix.parseNumber; an unknown type is invalid.
         */
        private boolean validateParameters() {
            if (descParam == null) {
                return false;
            } else if (descType.equals(TYPE_REPLACE)) {
                return descParam.length == 2;
            } else if (descType.equals(TYPE_REPLACE_REGEX)) {
                return descParam.length == 2;
            } else if (descType.equals(TYPE_TO_UPPER)) {
                return descParam.length == 0;
            } else if (descType.equals(TYPE_TO_LOWER)) {
                return descParam.length == 0;
            } else if (descType.equals(TYPE_DISCRETIZE)) {

                try {
                    for (String param : descParam) {
                        DataMatrix.parseNumber(param);

                    }

                } catch (Exception e) {
                    return false;
                }

                // Manual discretization needs at least two bounds, since each interval spans two
                // neighbouring bounds.
                return descParam.length >= 2;

            } else if (descType.equals(TYPE_DISCRETIZE_DIST)) {

                try {
                    // With no parameters, descParam[0] throws and the catch reports invalid;
                    // prepare later reads this value with Integer.parseInt, so only whole numbers
                    // pass that step.
                    DataMatrix.parseNumber(descParam[0]);
                    return descParam.length == 1;
                } catch (Exception e) {
                    return false;
                }



            } else if (descType.equals(TYPE_DISCRETIZE_IEM)) {
                // The single parameter is the target column's name, which is resolved only when
                // prepare runs.
                return descParam.length == 1;
            } else if (descType.equals(TYPE_COLUMN_DELETE)) {
                return descParam.length == 0;
            } else if (descType.equals(TYPE_COLUMN_CREATE)) {
                return descParam.length == 0;
            } else if (descType.equals(TYPE_COLUMN_CLONE)) {
                return (descParam.length == 1);
            } else if (descType.equals(TYPE_COLUMN_SHIFT)) {
                // Amount and direction word, as written by createShift.
                return (descParam.length == 2);
            }

            return false;
        }

        private boolean matchesColumn(DataSet d, int columnNumber) {


            // Resolves the columns again on each call, so the result follows the dataset's current
            // column names.
            int columns[] = getColumnNumbers(d);
            if (columns == null) {
                return false;
            }
            for (int i : columns) {
                if (i == columnNumber) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Computes tmpIntervals for one column before its values are converted; false means the
         * column does not match or the bounds cannot be built, which makes getChanges return null.
         */
        private boolean prepare(DataSet d, int columnNumber) {

            if (!matchesColumn(d, columnNumber)) {
                return false;
            }


            String t = getPreprocessorType();
            if (t.equals(TYPE_DISCRETIZE)) {
                // Manual bounds must be non-decreasing; equal neighbours are allowed. For example,
                // 0, 10, 5 fails at 5 and clears tmpIntervals.
                double prev = 0;
                try {
                    tmpIntervals = new double[descParam.length];
                    boolean first = true;

                    for (int i = 0; i < descParam.length; ++i) {
                        String param = descParam[i];

                        double n = DataMatrix.parseNumber(param);
                        tmpIntervals[i] = n;
                        if (!first) {
                            if (prev > n) {
                                tmpIntervals = null;
                                return false;
                            } else {
                                prev = n;
                            }
                        } else {
                            first = false;
                            prev = n;
                        }

                    }



                    return true;

                } catch (Exception e) {
                    tmpIntervals = null;
                    return false;
                }

            } else if (t.equals(TYPE_DISCRETIZE_DIST)) {

                try {
                    tmpIntervals = null;

                    // Non-integer text such as "2.5" throws here, so it fails even though
                    // validateParameters accepted it.
                    int nb_states = Integer.parseInt(descParam[0]);

                    if (nb_states < 1) {
                        return false;
                    }

                    // Equal-distribution bounds come from the dataset's own discretizeColumn for
                    // that column and state count.
                    tmpIntervals = d.discretizeColumn(columnNumber, nb_states);

                    return true;

                } catch (Exception e) {
                    tmpIntervals = null;
                    return false;
                }



            } else if (t.equals(TYPE_DISCRETIZE_IEM)) {

                try {
                    tmpIntervals = null;

                    // Bounds come from IEMDiscretizer using this column and the target column
                    // looked up by name.
                    tmpIntervals = IEMDiscretizer.performSync(IEMDiscretizer.getClassValues(d, columnNumber, DataMatrix.getColumnByName(d, descParam[0])));
                    return true;

                } catch (Exception e) {
                    tmpIntervals = null;
                    return false;
                }



            } else {
                // Non-discretizing types need no preparation.
                return true;


            }


        }

        /**
         * Computes every row's new value for one column without writing anything; any row that
         * cannot be converted makes the whole column null, so apply can refuse before touching
         * data.
         */
        private String[] getChanges(DataSet set, int columnNumber) {

            try {

                if (!matchesColumn(set, columnNumber)) {
                    return null;
                }


                if (!prepare(set, columnNumber)) {
                    return null;
                }


                int size = (int) set.getNumberOfRows();

                String[] changes = new String[size];

                for (int i = 0; i < size; ++i) {
                    String data = set.getDataItem(i, columnNumber);
                    // Missing cells are treated as empty strings, which discretizations keep empty
                    // and replacements compare against.
                    data = (data == null) ? "" : data;
                    data = applyPreprocessor(data);

                    if (data == null) {
                        return null;
                    }

                    changes[i] = data;
                }

                return changes;

            } catch (ExceptionGarveren e) {
                d.log(e);
            }

            return null;

        }

        /**
         * Appends a new column named prefix and copies each row's value from column into it.
         */
        private void cloneColumn(int column, String prefix, DataSet d) throws ExceptionGarveren {

            long clone = d.newColumn(prefix);
            long size = d.getNumberOfRows();

            for (long i = 0; i < size; ++i) {
                d.setDataItem(i, clone, d.getDataItem(i, column));

            }



        }

        /**
         * Shifts values up by amount, reading from lower rows that have not yet been overwritten;
         * for example, with 5 rows and amount 2, rows 0 to 2 take rows 2 to 4 and rows 3 and 4
         * become empty.
         */
        private void shiftUpColumnReverse(int column, int amount, DataSet d) throws ExceptionGarveren {

            long size = d.getNumberOfRows();

            long rowCount = size - amount;

            for (long i = 0; i < size; ++i) {
                long l = i;
                if (l > (size - 1 - amount)) {
                    d.setDataItem(l, column, null);
                } else {
                    d.setDataItem(l, column, d.getDataItem(l + amount, column));
                }
            }
        }

        /**
         * Works from the bottom so each source cell is read before it is overwritten; for example,
         * with 5 rows and amount 2, row 4 takes row 2 down to row 2 taking row 0, and rows 0 and 1
         * become empty.
         */
        private void shiftDownColumnReverse(int column, int amount, DataSet d) throws ExceptionGarveren {

            long size = d.getNumberOfRows();


            for (long i = 0; i < size; ++i) {
                long l = (size - 1 - i);

                if (l < amount) {
                    d.setDataItem(l, column, null);
                } else {
                    d.setDataItem(l, column, d.getDataItem(l - amount, column));
                }
            }
        }

        /**
         * Applies this processor to d and returns false without changes for an invalid
         * description, an unresolved column, or a value type that fails on any matched column;
         * structural types return true once done.
         */
        public boolean apply(DataSet d) throws ExceptionGarveren {

            if (!isValidDescription()) {
                return false;
            }

            int columns[] = getColumnNumbers(d);

            if (columns == null && !isCreate()) {
                return false;
            } else if (isCreate()) {
                // CREATE is the one type whose column need not exist; it fails instead if a column
                // already has that name.
                String columnCreateName = getColumnSpecifier();
                if (DataMatrix.getColumnByName(d, columnCreateName) >= 0) {
                    return false;
                }

                d.newColumn(columnCreateName);

            } else if (isDelete()) {
                for (int i = 0; i < columns.length; ++i) {
                    d.deleteColumn(columns[i]);
                }
            } else if (isClone()) {
                for (int i = 0; i < columns.length; ++i) {
                    // With SELECT, each clone is named prefix plus the source name; for example,
                    // prefix c_ and source x1 give c_x1. With NAME, the parameter is the full new
                    // name.
                    cloneColumn(columns[i], descParam[0] + ((selectMultiple()) ? d.getColumnName(columns[i]) : ""), d);
                }


            } else if (isShift()) {

                // The direction word is compared ignoring case; UP shifts up and any other word
                // shifts down (the assert only runs with assertions enabled), while a negative
                // amount reverses the direction, so -3 with UP shifts down 3.
                int n = Integer.parseInt(descParam[0]);

                if (descParam[1].toUpperCase().equals("UP")) {
                    for (int i = 0; i < columns.length; ++i) {
                        if (n > 0) {
                            shiftUpColumnReverse(columns[i], n, d);
                        } else {
                            shiftDownColumnReverse(columns[i], -n, d);
                        }
                    }
                } else {
                    assert (descParam[1].toUpperCase().equals("DOWN"));
                    for (int i = 0; i < columns.length; ++i) {
                        if (n > 0) {
                            shiftDownColumnReverse(columns[i], n, d);
                        } else {
                            shiftUpColumnReverse(columns[i], -n, d);
                        }
                    }
                }

            } else {

                // All columns are converted first, and any failure returns before the first write,
                // so a value processor changes all matched columns or none.
                String[][] result = new String[columns.length][];

                //-- pre comp
                for (int i = 0; i < columns.length; ++i) {
                    result[i] = getChanges(d, columns[i]);
                    if (result[i] == null) {
                        return false;
                    }
                }

                //-- apply
                for (int i = 0; i < columns.length; ++i) {
                    int column = columns[i];
                    int size = result[i].length;

                    for (int j = 0; j < size; ++j) {
                        String res = result[i][j];
                        // Empty results are stored as null, the same way empty cells were read.
                        res = (res.equals("")) ? null : res;
                        d.setDataItem(j, column, res);
                    }
                }
            }

            return true;

        }

        /**
         * Dry run of apply for the verify dialog: slot 0 gets the description text, slot 1 the
         * error report and slot 2 the success or warning report; a null slot means that section
         * has nothing.
         */
        public StringBuilder[] getVerify(DataSet set) {

            StringBuilder result[] = new StringBuilder[3];
            result[0] = new StringBuilder(getDescription());
            result[0].append("\n");

            StringBuilder errorReport = new StringBuilder();
            StringBuilder warningReport = new StringBuilder();



            boolean columnFailure = false;
            boolean columnSuccess = false;

            try {

                if (!isValidDescription()) {
                    errorReport.append("Data processor error, invalid description!");
                    result[1] = errorReport;
                    return result;
                } else if (isCreate()) {

                    // Assertions only run when enabled; without the counter, the count() calls
                    // below would fail.
                    assert selectedCounter != null : "Selected Counter must be set for CREATE";

                    String columnCreateName = getColumnSpecifier();

                    // An existing column is an error only when this processor runs alone; with
                    // others selected, an earlier one might remove it first, so only a warning is
                    // given.
                    if (hasColumn(set) && selectedCounter.count() == 1) {
                        errorReport.append("Data Processor error, creating column that already exists!");
                        result[1] = errorReport;
                        return result;
                    } else if (selectMultiple()) {
                        errorReport.append("Data Processor error, COLUMN_CREATE cannot be combined with SELECT...");
                        result[1] = errorReport;
                        return result;
                    }

                    result[0].append("\nCreated Column: " + columnCreateName + "\n");
                    result[2] = warningReport;

                    if (selectedCounter.count() > 1) {
                        warningReport.append("WARNING: Data Processor Will attempt to create a column \n");
                        warningReport.append("         The operation will fail if a column by that name \n");
                        warningReport.append("         has been created by previous data processors. \n");


                    }

                    return result;


                } else if (isClone()) {

                    assert selectedCounter != null : "Selected Counter must be set for CLONE";
                    assert descParam != null : "descParam must be set for CLONE";
                    assert descParam.length == 1 : "descParam must contain exactly one element";

                    String clonedColumn = getColumnSpecifier();

                    // A missing NAME source is an error when verified alone; with SELECT, each
                    // clone needs a non-empty prefix or it would duplicate the source name.
                    if (!selectMultiple() && !hasColumn(set) && selectedCounter.count() == 1) {
                        errorReport.append("Data Processor error, column does not exist!");
                        result[1] = errorReport;
                        return result;

                    } else if (selectMultiple() && (descParam[0] == null || descParam[0].equals(""))) {
                        errorReport.append("Data Processor error, COLUMN_CLONE requires a prefix parameter when combined with SELECT...");
                        result[1] = errorReport;
                        return result;

                    }

                    if (selectedCounter.count() > 1) {
                        result[0].append("\nCloned Column: " + clonedColumn + " as " + descParam[0] + ((selectMultiple()) ? clonedColumn : "") + "\n");
                        result[2] = warningReport;

                        warningReport.append("WARNING: Data Processor Will attempt to clone a column \n");
                        warningReport.append("         The operation will fail if the new column violates \n");
                        warningReport.append("         an existing column name or if the cloned column does \n");
                        warningReport.append("         not exist. \n");


                    }

                }

                if (isDelete()) {
                    // With several processors selected, earlier ones may change which columns
                    // exist, so the listed deletions can differ from what actually happens.
                    if (selectedCounter.count() > 1) {
                        warningReport.append("WARNING: Running multiple data processors. \n");
                        warningReport.append("         The list of deleted columns may not be correct. \n");

                    }
                }


                // An unresolved column is an error when verified alone and a warning otherwise,
                // because an earlier CREATE or CLONE could supply it; either way, no per-column
                // report follows.
                if (!hasColumn(set)) {
                    if (selectedCounter.count() == 1) {
                        errorReport.append("Data Processor error, cannot find column!");
                        result[1] = errorReport;
                        return result;
                    } else if (selectedCounter.count() > 1) {
                        result[0].append("\n" + descType + " on non-existing column. \n");
                        result[2] = warningReport;

                        warningReport.append("WARNING: Data Processor was unable to determine the target columns \n");
                        warningReport.append("         for the operation. If the column has not been created by a\n");
                        warningReport.append("         preceeding COLUMN_CREATE or COLUMN_CLONE\n");
                        warningReport.append("         the operation will fail.\n");



                    }
                    return result;
                }


                int[] columns = getColumnNumbers(set);
                assert columns != null;


                String changes[][] = new String[columns.length][];
                StringBuilder items[] = new StringBuilder[columns.length];

                for (int i = 0; i < columns.length; ++i) {
                    StringBuilder item = new StringBuilder();
                    items[i] = item;

                    int column = columns[i];

                    // Structural operations get a one-line summary per column and an empty change
                    // array, so they count as successes without a row diff.
                    if (isDelete() || isClone() || isShift()) {
                        item.append("\nColumn: ");
                        item.append(set.getColumnName(column));
                        item.append("\n");
                        if (isDelete()) {
                            item.append("Deleted column!\n");
                        } else if (isClone()) {
                            item.append("Cloned column as " + descParam[0] + ((selectMultiple()) ? set.getColumnName(column) : "") + "!\n");
                        } else if (isShift()) {
                            item.append("Cells in column shifted " + descParam[0] + " cells " + descParam[1].toLowerCase() + "!\n");
                        }
                        columnSuccess = true;
                        changes[i] = new String[0];
                        continue;
                    } else if (columnsWithName(set, set.getColumnName(column)) != 1) {
                        item.append("ERROR: Multiple columns with that name.\n");
                        columnFailure = true;
                        continue;
                    }


                    item.append("\nColumn: ");
                    item.append(set.getColumnName(column));
                    item.append("\n");

                    // Also runs prepare, which leaves tmpIntervals set for this column so the
                    // intervals can be printed next.
                    changes[i] = getChanges(set, column);

                    if (changes[i] == null) {
                        item.append("Failed to process column data!\n");
                        columnFailure = true;
                    } else {
                        columnSuccess = true;

                        // Equal-distribution and entropy bounds are computed, so they are printed;
                        // manual bounds are already visible as parameters.
                        if (descType.equals(TYPE_DISCRETIZE_DIST) || descType.equals(TYPE_DISCRETIZE_IEM)) {
                            //-- print intervals
                            item.append("Intervals:\n");
                            for (double n : tmpIntervals) {
                                if (n == INFINITY) {
                                    item.append("inf\n");
                                } else if (n == -INFINITY) {
                                    item.append("-inf\n");
                                } else {
                                    item.append("" + n + "\n");
                                }
                            }
                            item.append("\n");
                        }

                        int size = changes[i].length;
                        for (int j = 0; j < size; ++j) {

                            String data = set.getDataItem(j, column);
                            data = (data == null) ? "" : data;

                            String rep = changes[i][j];

                            // Only rows whose value would change are listed, as "#row: 'old' -->
                            // 'new'"; missing cells show as empty quotes.
                            if (!data.equals(rep)) {
                                item.append("#");
                                item.append(j);
                                item.append(":  '");
                                item.append(data);
                                item.append("' --> '");
                                item.append(rep);
                                item.append("'\n");
                            }
                        }
                    }
                }



                //-- Generate report


                if (columnFailure) {
                    // Failed columns go to the error slot along with their items; a null change
                    // array marks a failure.
                    result[1] = errorReport;
                    if (columns.length == 1) {
                        errorReport.append("WARNING: Data Processor failed! (perhaps non-numeric data for numeric data processors, "
                                + "values out of range, invalid regular expressions etc.)\n");
                    } else {
                        errorReport.append("WARNING: Data Processor failed on some columns! (perhaps column contains non-numeric data for numeric data processors, "
                                + "values out of range, invalid regular expressions etc.)\n");


                    }
                    errorReport.append("WARNING: errors must be fixed before applying data processor\n");

                    //-- first print columns with failure
                    for (int i = 0; i < columns.length; ++i) {
                        if (changes[i] == null) {
                            errorReport.append(items[i]);
                        }
                    }
                }

                // Columns that worked are listed in the report slot, with a note when some other
                // columns failed.
                if (columnSuccess) {
                    result[2] = warningReport;
                    if (columnFailure) {
                        warningReport.append("WARNING: Data Processor was only partly successful as some columns failed (see the ERROR section above)\n");
                        warningReport.append("WARNING: errors must be fixed before applying data processor\n");
                    }


                    for (int i = 0; i < columns.length; ++i) {

                        if (changes[i] != null) {
                            warningReport.append(items[i]);
                        }
                    }
                }

                return result;

            } catch (ExceptionGarveren e) {
                d.log(e);
            }

            // Reached only when a dataset call threw; the partial report is replaced by a fatal
            // error.
            errorReport.append("FATAL ERROR!!!\nData Processor error, could not finish data processing due to unknown error!");

            result[1] = errorReport;
            return result;
        }

        /**
         * Converts one cell value by type and returns null when it cannot, which getChanges treats
         * as a failed column.
         */
        private String applyPreprocessor(String data) {

            try {
                if (!validateParameters()) {
                    return null;
                }
                if (descType.equals(TYPE_REPLACE)) {
                    // REPLACE matches the whole value exactly; for example, match "n/a" leaves
                    // "n/a x" unchanged.
                    if (data.equals(descParam[0])) {
                        return descParam[1];
                    } else {
                        return data;
                    }
                } else if (descType.equals(TYPE_REPLACE_REGEX)) {
                    return data.replaceAll(descParam[0], descParam[1]);
                } else if (descType.equals(TYPE_TO_UPPER)) {
                    return data.toUpperCase();
                } else if (descType.equals(TYPE_TO_LOWER)) {
                    // toUpperCase and toLowerCase without arguments follow the JVM's default
                    // locale.
                    return data.toLowerCase();

                } else if (descType.equals(TYPE_DISCRETIZE) || descType.equals(TYPE_DISCRETIZE_DIST) || descType.equals(TYPE_DISCRETIZE_IEM)) {

                    // Empty values stay empty, so missing cells survive discretization.
                    if (data.equals("")) {
                        return "";
                    } else {
                        double number = DataMatrix.parseNumber(data);

                        // Intervals are half-open [bottom, top), except that the last is closed at
                        // its top and equal neighbours match that exact value. For bounds 0, 10,
                        // 20: 5 gives printInterval(0, 10), 10 gives (10, 20) and 20 gives (10,
                        // 20). A value outside every interval, such as -5, reaches the last index,
                        // where tmpIntervals[i_inter + 1] throws, so the catch logs it and null is
                        // returned.
                        for (int i_inter = 0; i_inter < tmpIntervals.length; ++i_inter) {
                            double bottom_inter = tmpIntervals[i_inter];
                            double top_inter = tmpIntervals[i_inter + 1];
                            if (bottom_inter == top_inter && number == top_inter) {
                                return DataMatrix.printInterval(bottom_inter, top_inter, " - ");
                            } else if (number >= bottom_inter && number < top_inter) {
                                return DataMatrix.printInterval(bottom_inter, top_inter, " - ");
                            } else if (i_inter == tmpIntervals.length - 2 && number > bottom_inter && number <= top_inter) {
                                return DataMatrix.printInterval(bottom_inter, top_inter, " - ");
                            }

                        }
                    }
                } else {
                    return null;
                }


            } catch (Exception ex) {
                d.log(ex);
            }

            return null;
        }

        /**
         * Splits a stream into descriptions separated by blank lines. A blank line ends an entry
         * only when its type has no fixed line count or the entry already has that many lines; end
         * of input closes a pending entry.
         */
        public static List<Description> parseDescriptions(BufferedReader reader) throws IOException {

            StringBuilder b = new StringBuilder();
            int lines = 0;
            int number_data_processor_lines = 0;

            String line = "";
            List<Description> decriptions = new ArrayList<>();

            while (line != null) {

                line = reader.readLine();

                // skip blank lines between descriptions
                if (line != null && lines == 0 && line.isEmpty()) {
                    // Blank lines between entries are skipped, so any number of them may separate
                    // entries.
                    continue;
                }

                if (line != null && lines == 0) {
                    // The count is taken from the entry's first line and stays fixed until the
                    // entry ends.
                    number_data_processor_lines = getFixedNumberOfLines(line);
                }

                // For example, REPLACE, NAME a, x, "" and "" give 3 lines before the first blank,
                // which is below 4, so it is kept as an empty replacement; the second blank ends
                // the entry.
                if ((line == null && lines > 0) || (line != null && line.isEmpty() && (number_data_processor_lines <= 0 || lines >= number_data_processor_lines))) {
                    Description desc = new Description();
                    desc.setDescription(b.toString());
                    decriptions.add(desc);
                    lines = 0;
                    b.setLength(0);
                    continue;
                }

                // Lines are kept raw; setDescription does the trimming and the \r removal.
                b.append(line).append('\n');

                ++lines;
            }

            return decriptions;

        }

        /**
         * Factories build the same text a user would type and pass it through setDescription, so
         * created and loaded processors are parsed the same way.
         */
        public static Description createReplace(String column, String match, String replace) {

            String description = TYPE_REPLACE + "\n" + "NAME "
                    + column + "\n" + match + "\n" + replace;

            Description res = new Description();
            res.setDescription(description);
            return res;

        }

        public static Description createRegexReplace(String column, String match, String replace) {

            String description = TYPE_REPLACE_REGEX + "\n" + "NAME "
                    + column + "\n" + match + "\n" + replace;

            Description res = new Description();
            res.setDescription(description);
            return res;

        }

        public static Description createToUpper(String column) {
            String description = TYPE_TO_UPPER + "\n" + "NAME " + column;

            Description res = new Description();
            res.setDescription(description);
            return res;

        }

        public static Description createToLower(String column) {

            String description = TYPE_TO_LOWER + "\n" + "NAME " + column;

            Description res = new Description();
            res.setDescription(description);
            return res;

        }

        public static Description createDeleteColumn(String column) {

            String description = TYPE_COLUMN_DELETE + "\n" + "NAME " + column;

            Description res = new Description();
            res.setDescription(description);
            return res;

        }

        /**
         * Infinite bounds, from either Java or the GARVEREN constant, are written as inf and -inf.
         * Every written bound must be accepted by DataMatrix.parseNumber, or validateParameters
         * rejects the description.
         */
        public static Description createDiscretization(String column, double[] intervals) {
            // Bounds are written with Double.toString, so 3 is written as 3.0; infinite bounds
            // become the words inf and -inf.
            String desc = TYPE_DISCRETIZE + "\n" + "NAME " + column + "\n";

            for (double x : intervals) {
                if (x == Double.POSITIVE_INFINITY || x == INFINITY) {
                    desc += "inf" + "\n";
                } else if (x == Double.NEGATIVE_INFINITY || x == -INFINITY) {
                    desc += "-inf" + "\n";

                } else {
                    desc += x + "\n";

                }
            }


            Description res = new Description();
            res.setDescription(desc);
            return res;
        }

        public static Description createDiscretizationDist(String column, int numberOfStates) {
            // The state count is written as a plain integer, which prepare reads with
            // Integer.parseInt.
            String desc = TYPE_DISCRETIZE_DIST + "\n" + "NAME " + column + "\n"
                    + numberOfStates;

            Description res = new Description();
            res.setDescription(desc);
            return res;

        }

        public static Description createDiscretizationIEM(String column, String targetColumn) {
            String desc = TYPE_DISCRETIZE_IEM + "\n" + "NAME " + column + "\n"
                    + targetColumn;

            Description res = new Description();
            res.setDescription(desc);
            return res;

        }

        public static Description createCreate(String column) {
            String desc = TYPE_COLUMN_CREATE + "\n" + "NAME " + column;

            Description res = new Description();
            res.setDescription(desc);
            return res;
        }

        public static Description createClone(String columnToClone, String cloneName) {
            // cloneName becomes the single parameter and the full name of the new column, because
            // the specifier uses NAME.
            String desc = TYPE_COLUMN_CLONE + "\n" + "NAME " + columnToClone + "\n" + cloneName;

            Description res = new Description();
            res.setDescription(desc);
            return res;

        }

        public static Description createShift(String columnToShift, long nbRowsToShift) {
            // Stores the magnitude and a direction word, with zero or positive meaning DOWN; for
            // example, 0 gives "0" and "DOWN", and -2 gives "2" and "UP".
            String desc = TYPE_COLUMN_SHIFT + "\n" + "NAME " + columnToShift + "\n" + Math.abs(nbRowsToShift) + "\n" + ((nbRowsToShift >= 0) ? "DOWN" : "UP");

            Description res = new Description();
            res.setDescription(desc);
            return res;

        }
    }

    /**
     * Lets a Description ask how many processors are selected in the owning list without holding
     * the list itself.
     */
    public static interface ISelectedPreprocessorCounter {

        int count();
    }
}
