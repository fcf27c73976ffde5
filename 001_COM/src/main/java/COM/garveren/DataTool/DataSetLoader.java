/*
 * Loads and saves DataSet objects as delimited text files, either directly from a filename and
 * separator or through a modal Swing dialog where the user picks a file, a character encoding and
 * a separator. For loading, the dialog decodes the chosen file with the selected charset into a
 * temporary UTF-8 file and builds the DataSet from that copy. For saving in any charset other than
 * UTF-8, it writes a temporary file first and re-encodes it line by line into the target. Every
 * successful path stores the chosen file in the shared DataMatrix.recentDataFile, and the dialog
 * paths also add it to the main frame's file list.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DefaultClassParseListener;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HGUI.GarverenGUIConstants;
import COM.garveren.HGUI.GarverenGUIFrame;
import COM.garveren.HGUI.Platform;
import COM.garveren.UI.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.SortedMap;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;

/**
 * Static entry points. Each dialog-based method creates a fresh DataSetLoaderDialog, shows it
 * modally, and reads the dialog's dataset and file fields after setVisible returns.
 */
public class DataSetLoader {
    /**
     * Set only by a successful dialog load. The non-interactive acquireFromFile(String, char)
     * leaves it untouched.
     */
    public static char mostRecentSeparator;
    /**
     * These values select which action button the dialog builds and which caret check runs:
     * LOAD_MODE uses the load button and updateLoadButton, SAVE_MODE the save button and
     * updateSaveButton.
     */
    private final static int LOAD_MODE = 0;
    private final static int SAVE_MODE = 1;

    /**
     * This method loads a data file using default behavior. default behavior is
     * not to ask the user for anything and NOT to display any information to
     * the user. Errors are thrown as ExceptionGarveren.
     */
    public static DataSet acquireFromFile(String filename, char separator)
            throws ExceptionGarveren {
        // The DataSet constructor throws ExceptionGarveren when loading fails, so the recent data
        // file is updated only after a successful load.
        DataSet ds = null;
        ds = new DataSet(filename, separator, new DefaultClassParseListener());
        if (ds != null) {
            DataMatrix.recentDataFile = new File(filename);
        }
        return ds;
    }

    /**
     * Returns false without writing when either argument is null. An exception from saveAsCSV
     * propagates before recentDataFile is changed. Unlike saveToFile(DataSet), this does not add
     * the file to the GUI file list.
     */
    public static boolean saveToFile(DataSet ds, String filename, char separator)
            throws ExceptionGarveren {
        if (filename != null && ds != null) {
            ds.saveAsCSV(filename, separator);
            DataMatrix.recentDataFile = new File(filename);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the load dialog with defaultLocation already in the path field. The browse chooser
     * still starts from DataMatrix.recentDataFile, unless the prefilled text is used as its
     * starting point.
     */
    public static DataSet acquireFromFileWithFile(File defaultLocation) {
        final DataSetLoaderDialog dataSetLoaderDialog = new DataSetLoaderDialog(
                DataMatrix.recentDataFile, LOAD_MODE);
        // setText fires the caret listener, which runs updateLoadButton against this path.
        dataSetLoaderDialog.fileField.setText(defaultLocation.getAbsolutePath());
        // Forces the load button on, even if the caret check just disabled it, for example because
        // the path is not an existing file. A bad path is then reported by loadDataFile's error
        // dialog.
        dataSetLoaderDialog.loadButton.setEnabled(true);
        dataSetLoaderDialog.setResizable(false);
        // The preferred height plus 50 pixels leaves room below the packed components. The dialog
        // is not resizable, so this size is final.
        Dimension d = dataSetLoaderDialog.getPreferredSize();
        d.height += 50;
        dataSetLoaderDialog.setSize(d);
        dataSetLoaderDialog.setLocationRelativeTo(null);
        // The dialog is modal, so this call blocks until the dialog disposes itself after a
        // successful load, or after cancel or close.
        dataSetLoaderDialog.setVisible(true);
        // dataset and file are set together only after a successful load. After a cancel, both are
        // null and neither the recent file nor the file list changes.
        if (dataSetLoaderDialog.dataset != null) {
            DataMatrix.recentDataFile = dataSetLoaderDialog.file;
        }
        if (dataSetLoaderDialog.file != null) {
            GarverenGUIFrame.getInstance().addDataFileToFileList(dataSetLoaderDialog.file);
        }

        return dataSetLoaderDialog.dataset;
    }

    /**
     * Same flow as acquireFromFileWithFile, but the path field starts empty, so the load button
     * stays disabled until a valid path is typed or browsed.
     */
    public static DataSet acquireFromFile() {
        final DataSetLoaderDialog dataSetLoaderDialog = new DataSetLoaderDialog(
                DataMatrix.recentDataFile, LOAD_MODE);
        dataSetLoaderDialog.setResizable(false);
        Dimension d = dataSetLoaderDialog.getPreferredSize();
        d.height += 50;
        dataSetLoaderDialog.setSize(d);
        dataSetLoaderDialog.setLocationRelativeTo(null);
        dataSetLoaderDialog.setVisible(true);
        if (dataSetLoaderDialog.dataset != null) {
            DataMatrix.recentDataFile = dataSetLoaderDialog.file;
        }
        if (dataSetLoaderDialog.file != null) {
            GarverenGUIFrame.getInstance().addDataFileToFileList(dataSetLoaderDialog.file);
        }

        return dataSetLoaderDialog.dataset;
    }

    /**
     * Returns true only when the dialog wrote the file, because the dialog sets its file field
     * only after a successful write. Cancel, close, or a declined overwrite all leave it null and
     * return false.
     */
    public static boolean saveToFile(DataSet dataset) {
        final DataSetLoaderDialog dataSetLoaderDialog = new DataSetLoaderDialog(
                DataMatrix.recentDataFile, SAVE_MODE);
        // Must be assigned before setVisible, because the save button handler reads dataset from
        // the dialog when the user confirms.
        dataSetLoaderDialog.dataset = dataset;
        dataSetLoaderDialog.setResizable(false);
        Dimension d = dataSetLoaderDialog.getPreferredSize();
        d.height += 50;
        dataSetLoaderDialog.setSize(d);
        dataSetLoaderDialog.setLocationRelativeTo(null);
        dataSetLoaderDialog.setVisible(true);
        // A failed write shows an error and returns while the dialog stays open. Only cancel or
        // close gives null here.
        if (dataSetLoaderDialog.file == null) {
            return false;
        } else {
            DataMatrix.recentDataFile = dataSetLoaderDialog.file;
            GarverenGUIFrame.getInstance().addDataFileToFileList(dataSetLoaderDialog.file);
            return true;
        }
    }

    /**
     * Modal dialog shared by the load and save paths. Its results leave through the public dataset
     * and file fields, which the static callers read after the dialog closes.
     */
    private static class DataSetLoaderDialog extends JDialog {
        /**
         * Output in load mode, input in save mode.
         */
        public DataSet dataset;
        /**
         * Set only after a successful load or save, just before dispose. Null means nothing was
         * loaded or written.
         */
        public File file;
        private File defaultLocation;
        /**
         * A sorted map from canonical charset name to Charset, so the encoding combo box lists the
         * charsets in name order.
         */
        private SortedMap<String, Charset> charsets;
        private final int mode;
        public final JButton loadButton;
        public final JTextField fileField;

        /**
         * defaultLocation may be null. The browse chooser then opens in its own default directory
         * unless the path field has text.
         */
        public DataSetLoaderDialog(File defaultLocation, int mode) {
            // A null owner with modal set to true makes setVisible block the calling thread until
            // dispose.
            super((Frame) null,
                    (mode == LOAD_MODE ? GarverenGUIConstants.get("DATA_Load_Data_File")
                            : GarverenGUIConstants.get("DATA_Save_Data_File")),
                    true);
            charsets = Charset.availableCharsets();
            loadButton = new JButton(GarverenGUIConstants.get("DATA_Load_File"));
            fileField = new JTextField(20);
            this.mode = mode;
            this.defaultLocation = defaultLocation;
            add(constructPanel());
        }

        /**
         * Builds the dialog's whole layout and its listeners. The components are kept in final
         * locals that the anonymous listeners capture, so they exist only inside this method and
         * in loadDataFile's arguments.
         */
        private JPanel constructPanel() {
            Box mainBox = Box.createVerticalBox();
            // Both action buttons start disabled; the caret and radio listeners turn them on once
            // the inputs pass the mode's check.
            loadButton.setEnabled(false);
            final JButton saveButton = new JButton(GarverenGUIConstants.get("DATA_Save_File"));
            saveButton.setEnabled(false);
            final JRadioButton radio_other = new JRadioButton(
                    GarverenGUIConstants.get("DATA_Other_File"));
            final JTextField otherSymbol = new JTextField(3);

            // A load is allowed only when the path names an existing regular file and, if "other"
            // is chosen, the symbol field is not empty. Because of this, charAt(0) on the symbol
            // is never reached with empty text through the button.
            final Runnable updateLoadButton = new Runnable() {
                public void run() {
                    boolean value = new File(fileField.getText()).isFile();
                    if (radio_other.isSelected()
                            && otherSymbol.getText().length() == 0) {
                        value = false;
                    }
                    loadButton.setEnabled(value);
                }
            };

            // A save is allowed only when the path is not a directory and its parent exists as a
            // directory. Example: a bare "out.dat" has no parent, so the button stays off until a
            // full path such as "/tmp/out.dat" is given.
            final Runnable updateSaveButton = new Runnable() {
                public void run() {
                    File file = new File(fileField.getText());
                    boolean value = !file.isDirectory();
                    if (value && file != null) {
                        File parent = file.getParentFile();
                        if ((parent == null) || !parent.exists()
                                || !parent.isDirectory()) {
                            value = false;
                        }
                    }
                    if (radio_other.isSelected()
                            && otherSymbol.getText().length() == 0) {
                        value = false;
                    }
                    saveButton.setEnabled(value);
                }
            };

            Box fileBox = Box.createHorizontalBox();
            fileBox.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants
                    .get("DATA_Select_File")));
            fileBox.add(fileField);
            // Each caret move, including those caused by setText, re-runs the check for the
            // current mode, so the button follows every edit.
            fileField.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    if (mode == LOAD_MODE) {
                        updateLoadButton.run();
                    } else {
                        updateSaveButton.run();
                    }
                }
            });

            JButton browseButton = new JButton(GarverenGUIConstants
                    .get("DATA_Browse_File"));
            fileBox.add(browseButton);
            mainBox.add(fileBox);

            Box optionsBox = Box.createVerticalBox();
            optionsBox.setBorder(BorderFactory
                    .createTitledBorder(GarverenGUIConstants.get("DATA_File_Options")));
            mainBox.add(optionsBox);

            Box encodingBox = Box.createVerticalBox();
            encodingBox.setBorder(
                    BorderFactory.createTitledBorder(GarverenGUIConstants.get("DATA_Encoding_File")));
            // Items are Charset objects, and both handlers cast getSelectedItem back to Charset.
            final JComboBox encodingSelect = new JComboBox(charsets.values().toArray());
            encodingBox.add(encodingSelect);
            // UTF-8 is the default, and in save mode it takes the direct write with no temporary
            // file.
            encodingSelect.setSelectedItem(charsets.get("UTF-8"));
            optionsBox.add(encodingBox);

            // A 2-by-3 grid: comma, semicolon, tab and space, then the "other" box holding its
            // radio button and one-character text field.
            final JPanel separatorPanel = new JPanel(new GridLayout(2, 3));
            separatorPanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants
                    .get("DATA_Seperator_Symbol_File")));
            final ButtonGroup group = new ButtonGroup();
            final JRadioButton radio_comma = new JRadioButton(GarverenGUIConstants
                    .get("DATA_Comma_File"));
            group.add(radio_comma);
            radio_comma.setSelected(true);
            separatorPanel.add(radio_comma);
            final JRadioButton radio_semicolon = new JRadioButton(GarverenGUIConstants
                    .get("DATA_Semicolon_File"));
            group.add(radio_semicolon);
            separatorPanel.add(radio_semicolon);
            final JRadioButton radio_tab = new JRadioButton(GarverenGUIConstants
                    .get("DATA_Tab_File"));
            group.add(radio_tab);
            separatorPanel.add(radio_tab);
            final JRadioButton radio_space = new JRadioButton(GarverenGUIConstants
                    .get("DATA_Space_File"));
            group.add(radio_space);
            separatorPanel.add(radio_space);
            Box otherBox = Box.createHorizontalBox();

            group.add(radio_other);
            otherBox.add(radio_other);

            otherSymbol.setEnabled(false);
            // Keeps the custom separator to one character by trimming the field to its last typed
            // character. Example: typing "b" after "a" gives "ab", and the field becomes "b".
            otherSymbol.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    final String s = otherSymbol.getText();
                    // The trim is deferred with invokeLater so the text is not changed while the
                    // field is still sending this caret event. The resulting setText triggers this
                    // listener again with length 1.
                    if (s.length() > 1) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                otherSymbol.setText(s.substring(s.length() - 1));
                            }
                        });
                    }
                    if (mode == LOAD_MODE) {
                        updateLoadButton.run();
                    } else {
                        updateSaveButton.run();
                    }
                }
            });

            otherBox.add(otherSymbol);
            separatorPanel.add(otherBox);

            browseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The chooser starts at the recent data file unless the path field has text,
                    // in which case that path is used.
                    File currentDirectory = DataSetLoaderDialog.this.defaultLocation;
                    String currentText = fileField.getText();
                    if (currentText.length() > 0) {
                        try {
                            currentDirectory = new File(currentText);
                        } catch (Exception eh) {
                        }
                    }

                    // When given a file rather than a directory, JFileChooser opens in that file's
                    // parent directory.
                    JFileChooser chooser = new JFileChooser(currentDirectory);
                    // Shows directories so the user can navigate, and files ending in .dat, .csv
                    // or .txt in any letter case.
                    chooser.setFileFilter(new FileFilter() {
                        public boolean accept(File f) {
                            if (f.isDirectory()) {
                                return true;
                            }
                            String extension = f.getName().toLowerCase();
                            if (!(extension.endsWith(".dat")
                                    || (extension.endsWith(".csv"))
                                    || (extension.endsWith(".txt")))) {
                                return false;
                            } else {
                                return true;
                            }
                        }

                        //The description of this filter
                        public String getDescription() {
                            return GarverenGUIConstants.get("DATA_Get_File_Description");
                        }
                    });

                    // Load mode opens an Open dialog and save mode a Save dialog. Both are
                    // unowned, like the surrounding dialog.
                    int returnVal = (mode == LOAD_MODE ? chooser.showOpenDialog(null)
                            : chooser.showSaveDialog(null));

                    // check if canceled, if not get the chosen file
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        fileField.setText(chooser.getSelectedFile().getPath());
                        if (mode != LOAD_MODE) {
                            // When saving, a name with no dot gets ".dat" appended: "results"
                            // becomes "results.dat", while "results.v2" is kept as is.
                            if (chooser.getSelectedFile().getName().indexOf(".") < 0) {
                                fileField.setText(chooser.getSelectedFile().getPath() + ".dat");
                            }
                        }

                        // guess separator
                        if (mode == LOAD_MODE) {
                            // The order of the radios matches the characters in knownSeparators,
                            // so index j in the guess refers to the same separator in both.
                            // "Other" is never guessed.
                            JRadioButton[] radios = {radio_comma, radio_semicolon, radio_tab, radio_space};
                            String knownSeparators = ",;\t ";
                            selectMostLikelySeparator(chooser.getSelectedFile(), radios, knownSeparators);

                            loadButton.requestFocus();
                        } else {
                            saveButton.requestFocus();
                        }
                    }
                }
            });

            // Shared by all five separator radios. It enables the symbol field only for "other"
            // and re-runs the mode's button check, because choosing "other" with an empty symbol
            // must disable the action button.
            ActionListener selectionListener = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    boolean enableOther = radio_other.isSelected();
                    otherSymbol.setEnabled(enableOther);
                    if (enableOther) {
                        otherSymbol.requestFocus();
                    }
                    if (mode == LOAD_MODE) {
                        updateLoadButton.run();
                    } else {
                        updateSaveButton.run();
                    }
                }
            };

            radio_comma.addActionListener(selectionListener);
            radio_semicolon.addActionListener(selectionListener);
            radio_tab.addActionListener(selectionListener);
            radio_space.addActionListener(selectionListener);
            radio_other.addActionListener(selectionListener);

            // Clicking the symbol field selects "other" through doClick, which also fires
            // selectionListener and enables the field.
            otherSymbol.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    radio_other.doClick();
                }
            });

            optionsBox.add(separatorPanel);
            optionsBox.add(separatorPanel);

            // Always created and passed to loadDataFile, but it is only shown when Platform.amidst
            // is set and the dialog is loading. Otherwise it stays unchecked.
            final JCheckBox amidstParsing = new JCheckBox(GarverenGUIConstants.get("DATA_Use_AMIDST_Parser"), false);
            if (Platform.amidst && (mode == LOAD_MODE)) {
                final JPanel separatorPanel2 = new JPanel(new GridLayout(1, 1));
                separatorPanel2.setBorder(BorderFactory.createTitledBorder("Amidst"));
                separatorPanel2.add(amidstParsing);
                optionsBox.add(separatorPanel2);
            }

            mainBox.add(Box.createVerticalStrut(10));

            Box buttonBox = Box.createHorizontalBox();

            // Only one action button is added and wired, depending on the mode. Cancel is added in
            // both modes.
            if (mode == LOAD_MODE) {
                buttonBox.add(loadButton);

                loadButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        loadDataFile(otherSymbol, fileField, radio_comma,
                                radio_other, radio_semicolon, radio_space,
                                radio_tab, amidstParsing, encodingSelect);
                    }
                });
            } else if (mode == SAVE_MODE) {
                buttonBox.add(saveButton);

                saveButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        String fileString = fileField.getText();
                        File file = new File(fileString);

                        //check if the file already exists
                        if (file.exists()) {
                            String title = GarverenGUIConstants.get("DATA_Overwrite_File_Question");
                            if (JOptionPane.showConfirmDialog(null, GarverenGUIConstants.get("DATA_Overwrite_File_Even_Though_It_Already_Exist") + fileString,
                                    title, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                return;
                            }
                        }

                        // The ButtonGroup keeps exactly one radio selected, starting with comma,
                        // so the comma default applies only if none matches.
                        char separator = ',';
                        if (radio_comma.isSelected()) {
                            separator = ',';
                        } else if (radio_semicolon.isSelected()) {
                            separator = ';';
                        } else if (radio_tab.isSelected()) {
                            separator = '\t';
                        } else if (radio_space.isSelected()) {
                            separator = ' ';
                        } else if (radio_other.isSelected()) {
                            separator = otherSymbol.getText().charAt(0);
                        }

                        // For a non-UTF-8 charset, the file is written twice: first as UTF-8 to a
                        // temporary file, then each line is decoded and re-encoded in the chosen
                        // charset. Lines are rewritten with BufferedWriter.newLine, so the
                        // platform line separator is used.
                        Charset selectedCharset = (Charset) encodingSelect.getSelectedItem();

                        File tempFile = null;
                        BufferedReader reader = null;
                        BufferedWriter writer = null;

                        try {
                            //stream based conversion.
                            if (!(selectedCharset.toString().equals("UTF-8"))) {
                                // With a null suffix, createTempFile uses ".tmp". The file goes in
                                // the system temporary directory.
                                tempFile = File.createTempFile("garveren", null);
                                String tempPath = tempFile.getPath();
                                //save temp file as UTF-8
                                dataset.saveAsCSV(tempPath, separator);

                                reader = new BufferedReader(new InputStreamReader(
                                        new FileInputStream(tempPath), "UTF-8"));
                                writer = new BufferedWriter(
                                        new OutputStreamWriter(new FileOutputStream(fileString), selectedCharset));

                                String row = null;
                                int line = 1;

                                for (row = reader.readLine(); row != null; row = reader.readLine()) {
                                    writer.write(row);
                                    writer.newLine();
                                }
                                writer.close();
                                reader.close();
                                file = new File(fileString);
                                DataSetLoaderDialog.this.file = file;
                                dispose();
                            } else {
                                //UTF-8 selected: save the dataset directly
                                dataset.saveAsCSV(fileString, separator);
                                file = new File(fileString);
                                DataSetLoaderDialog.this.file = file;
                                dispose();
                            }
                        } catch (Exception eeh) {
                            // Any of reader, writer or tempFile may still be null if the failure
                            // came early. Each cleanup step has its own try, so one failure does
                            // not skip the others.
                            try {
                                reader.close();
                            } catch (Exception ee) { /* ignore exceptions here*/ }
                            try {
                                writer.close();
                            } catch (Exception ee) { /* ignore exceptions here*/ }
                            try {
                                tempFile.delete();
                            } catch (Exception ee) { /* ignore exceptions here*/ }
                            String title = GarverenGUIConstants.get("DATA_Error_Saving_File");
                            JOptionPane.showMessageDialog(null, GarverenGUIConstants.get("DATA_Error_Trying_To_Save_File"),
                                    title, JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // Runs only after the re-encoding path succeeded. The UTF-8 path leaves
                        // tempFile null.
                        if (tempFile != null) {
                            try {
                                tempFile.delete();
                            } catch (Exception eh) { /* ignore exception*/ }
                        }
                    }
                });
            }

            // Closes the dialog without touching dataset or file, so callers see a cancel as null
            // results.
            JButton cancelButton = new JButton(GarverenGUIConstants.get("cancel_button"));
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });

            buttonBox.add(cancelButton);

            mainBox.add(buttonBox);

            JPanel jp = new JPanel(new BorderLayout());
            jp.add(mainBox, BorderLayout.NORTH);
            jp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            return jp;
        }

        /**
         * Guesses the separator by counting each candidate character per line over the first lines
         * of f. A candidate qualifies only if its count is the same positive number on every
         * examined line. The first qualifying radio, in array order, is selected. If none
         * qualifies, or the file cannot be opened, the current selection (comma by default) stays.
         */
        public static final void selectMostLikelySeparator(File f, JRadioButton[] radios, String knownSeparators) {
            // radios and knownSeparators must match one to one by index. Any mismatch or null only
            // logs a message and changes nothing.
            if (f != null && radios != null && knownSeparators != null && radios.length == knownSeparators.length()) {
                // The test `i++ > MAX_LINES` breaks when i reaches 21, so at most 21 lines are
                // counted.
                final int MAX_LINES = 20;
                long[] found = new long[knownSeparators.length()];
                final int UNSET = -1;
                final int CONFLICT = -2;
                // found[j] starts at UNSET (-1). After the first line it holds that line's count.
                // A later differing count turns it into CONFLICT (-2), which stays because no real
                // count is negative.
                Arrays.fill(found, UNSET);

                try {
                    Scanner scanner = new Scanner(f);
                    int i = 0;
                    String line = "";
                    while (scanner.hasNextLine()) {
                        line = scanner.nextLine();
                        if (i++ > MAX_LINES) {
                            break;
                        }
                        int j = 0;
                        for (char c : knownSeparators.toCharArray()) {
                            // Example: with lines "a;b;c" and "1;2;3", the semicolon counts 2 and
                            // 2 stay at 2, the comma count stays at 0, and only the semicolon
                            // qualifies.
                            long count = line.chars().filter(ch -> ch == c).count();
                            if (found[j] == UNSET) {
                                found[j] = count;
                            } else if (found[j] != count) {
                                found[j] = CONFLICT;
                            }
                            j++;
                        }
                    }

                    scanner.close();

                    // Only strictly positive entries qualify, so separators absent from every line
                    // (0), conflicting ones (-2) and an empty file (all -1) are all skipped. Any
                    // extra qualifier after the first is logged but not selected.
                    int counter = 0;
                    for (int x = 0; x < found.length; x++) {
                        if (found[x] > 0) {
                            counter++;
                            if (counter == 1) {
                                radios[x].setSelected(true);
                            } else {
                                d.log("more than one possible sepratator detected in .CSV file.");
                            }
                        }
                    }
                } catch (FileNotFoundException ex) {
                    d.log(ex);
                }
            } else {
                d.log("Cannot guess data file separator. Error in parameters. Using defaults.");
            }
        }

        /**
         * Decodes the chosen file with the selected charset into a temporary UTF-8 file, then
         * builds the DataSet from that copy with the selected separator. On success it sets
         * dataset and file and disposes the dialog. On any failure it shows an error and keeps the
         * dialog open.
         */
        private void loadDataFile(JTextField otherSymbol, JTextField fileField,
                JRadioButton radio_comma, JRadioButton radio_other,
                JRadioButton radio_semicolon, JRadioButton radio_space,
                JRadioButton radio_tab, JCheckBox usingAmidstParser,
                JComboBox encodingSelect) {
            char separator = ',';
            if (radio_comma.isSelected()) {
                separator = ',';
            } else if (radio_semicolon.isSelected()) {
                separator = ';';
            } else if (radio_tab.isSelected()) {
                separator = '\t';
            } else if (radio_space.isSelected()) {
                separator = ' ';
            } else if (radio_other.isSelected()) {
                // The load button is enabled for "other" only with a non-empty symbol, so this
                // character exists when reached from that button.
                separator = otherSymbol.getText().charAt(0);
            }

            String fileString = fileField.getText();
            File file = new File(fileString);

            // A new decoder starts with the REPORT action for malformed and unmappable input, so
            // bad bytes surface as CoderResults below instead of being replaced silently.
            CharsetDecoder decoder = ((Charset) encodingSelect.getSelectedItem()).newDecoder();

            File tempFile = null;
            Writer writer = null;
            boolean tempSaved = false;
            String tempFileName = null;
            // The decoded output goes through a char buffer of 1,048,576 characters. A larger file
            // is written in several chunks.
            final int BUFFERSIZE = 1024 * 1024;

            RandomAccessFile aFile = null;
            MappedByteBuffer mbb;
            FileChannel inChannel;
            CharBuffer buffy;
            boolean endsWithNL = false;
            try {

                //stream based conversion into a UTF-8 encoded temporary file.
                aFile = new RandomAccessFile(file, "r");
                inChannel = aFile.getChannel();
                // Maps the whole file read-only. The decoder advances the mapped buffer's position
                // as it consumes bytes.
                mbb = inChannel.map(FileChannel.MapMode.READ_ONLY, 0,
                        inChannel.size());
                buffy = CharBuffer.allocate(BUFFERSIZE);
                buffy.clear();
                tempFile = File.createTempFile("garveren", null);
                boolean skipErrorCheck = false;
                // The same UTF-8 output is wrapped in SkippingWriter with the prefix list and
                // regex list, so all decoded text passes through it on its way to the temporary
                // file.
                if (usingAmidstParser.isSelected()) {
                    //csv file for the amidst parser: lines starting with '%' and
                    //trailing spaces are skipped.
                    ArrayList prefixesToSkip = new ArrayList();
                    prefixesToSkip.add("%");
                    prefixesToSkip.add(" ");
                    ArrayList patternsToSkip = new ArrayList();
                    patternsToSkip.add(Pattern.compile("^%.*"));
                    patternsToSkip.add(Pattern.compile("[ ]+$"));
                    writer = new SkippingWriter(
                            new BufferedWriter(
                                    new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8")),
                            prefixesToSkip, patternsToSkip);
                } else {
                    //standard csv file, written as UTF-8.
                    writer = new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8"));
                }

                while (mbb.hasRemaining()) {
                    // With endOfInput set to true, a full char buffer returns an overflow result;
                    // the loop writes that chunk and decodes again from the remaining bytes.
                    CoderResult result = decoder.decode(mbb, buffy, true);

                    // On the first bad input, the user chooses: declining returns, and the finally
                    // block closes both files and deletes the temporary file. Accepting switches
                    // the decoder to REPLACE, and no further prompt appears.
                    if (result.isMalformed() || result.isUnmappable()) {
                        if (skipErrorCheck == false) {
                            skipErrorCheck = true;
                            String title = GarverenGUIConstants.get("DATA_Error_Decoding_Warning");
                            if (JOptionPane.showConfirmDialog(null, GarverenGUIConstants.get("DATA_Error_Decoding_Warning_Message"),
                                    title, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                return;
                            } else {
                                //Switch to replace
                                //(no error checking is done).
                                //And do not ask the user again!
                                decoder.onMalformedInput(CodingErrorAction.REPLACE);
                                decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
                            }
                        }
                    }
                    buffy.flip();
                    // Only the last non-empty chunk's final character decides the trailing
                    // newline. Example: an empty file never enters the loop, so a single "\n" is
                    // written. A file ending in "\r" alone also gets "\n" added.
                    endsWithNL = bufferEndsWithNewLine(buffy);
                    writer.append(buffy);
                    buffy.clear();
                }
                if (endsWithNL == false) {
                    //file does not end with new line. Add one (to avoid readers choking on this).
                    writer.append("\n");
                }
                writer.flush();
                tempFileName = tempFile.getPath();
                // This flag is set only after the whole file was written and flushed. The cleanup
                // and the early return below depend on it.
                tempSaved = true;
            } catch (Exception e) {
                e.printStackTrace();
                String title = GarverenGUIConstants.get("DATA_Error_Opening_File");
                JOptionPane.showMessageDialog(null, GarverenGUIConstants.get("DATA_Error_Trying_To_Load_File"),
                        title, JOptionPane.ERROR_MESSAGE);
            } finally {
                // aFile or writer is null if opening failed; the exceptions from those calls are
                // swallowed here.
                try {
                    aFile.close();
                } catch (Exception ee) { /* ignore exception*/ }
                try {
                    writer.close();
                } catch (Exception ee) { /* ignore exception*/ }
                try {
                    if (tempSaved == false && (tempFile != null)) {
                        tempFile.delete();
                        tempFile = null;
                    }
                } catch (Exception eh) { /* ignore exception*/ }
            }
            // After an error or a declined decoding prompt, no DataSet is built and the dialog
            // stays open.
            if (!tempSaved) {
                return;
            }
            //now we wrote a temp file in UTF-8 do the load from that name.
            DataParseListener parseListener = null;
            try {
                // Created before the DataSet so the error handling can read the collected
                // positions and messages even when the constructor throws.
                parseListener = new DataParseListener();
                dataset = new DataSet(tempFileName, separator, parseListener);
                // These run only if the constructor returned, so a failed parse leaves dataset,
                // file and mostRecentSeparator as they were.
                DataSetLoader.mostRecentSeparator = separator;
                file = new File(fileString);
                DataSetLoaderDialog.this.file = file;
                dispose();
            } catch (ExceptionGarveren exi) {
                // Parse and usage errors list every recorded position with its message, for
                // example "#12: message". If the listener recorded nothing, the message suggests
                // the file is not in CSV format.
                if ((exi instanceof ExceptionParse) || (exi instanceof ExceptionUsage)) {
                    String title = GarverenGUIConstants.get("DATA_Error_Reading_File");
                    String messageStart;
                    int numberOfPositions = (parseListener.positions == null ? 0 : parseListener.positions.size());
                    if (numberOfPositions > 0) {
                        messageStart = GarverenGUIConstants.get("DATA_Could_Not_Load_Data_File_Due_To_Error_In_Line");
                    } else {
                        messageStart = GarverenGUIConstants.get("DATA_Could_Not_Load_Data_File_Perhaps_Due_To_Not_CSV_Format");
                    }
                    for (int i = 0; i < numberOfPositions; i++) {
                        messageStart += "#" + parseListener.positions.get(i) + ": " + parseListener.messages.get(i) + "\n";
                    }
                    JOptionPane.showMessageDialog(null, messageStart, title,
                            JOptionPane.ERROR_MESSAGE);
                } else if (exi instanceof ExceptionIO) {
                    String title = GarverenGUIConstants.get("DATA_Error_Opening_File");
                    JOptionPane.showMessageDialog(null, GarverenGUIConstants.get("DATA_File_Could_Not_Be_Read_Due_To_Missing_Read_Permissions_Or_Non_Existing_File"),
                            title, JOptionPane.ERROR_MESSAGE);
                } else if (exi instanceof ExceptionMemory) {
                    String title = GarverenGUIConstants.get("DATA_Error_Loading_File");
                    JOptionPane.showMessageDialog(null, GarverenGUIConstants.get("DATA_Error_Garveren_Ran_Out_Of_Memory"),
                            title, JOptionPane.ERROR_MESSAGE);
                } else {
                    ErrorHandler.error(exi);
                }
            }
            // tempSaved is true here, so the temporary copy is deleted after both a successful
            // load and a failed parse.
            if (tempFile != null) {
                try {
                    tempFile.delete();
                } catch (Exception ignore) {
                }
            }
        }

        /**
         * The caller passes a flipped buffer, whose position is 0, so index limit - 1 is the last
         * decoded character. Only '\n' counts as a newline here.
         */
        private boolean bufferEndsWithNewLine(CharBuffer b) {
            if (b.limit() == 0) {
                return false;
            }
            String NL = "\n";
            String lastChar = Character.toString(b.charAt(b.limit() - 1));
            return NL.equals(lastChar);
        }
    }

    /**
     * Collects every parse error the DataSet reports during construction, keeping the order in
     * which they arrive.
     */
    private static class DataParseListener implements ParseListener {

        /**
         * Both lists stay null until the first error and are then filled in step, so index i in
         * each describes the same error. Callers check positions for null before reading either
         * list.
         */
        public ArrayList<Integer> positions = null;
        public ArrayList<String> messages = null;

        public void parseError(int pos, String message) {
            if (positions == null) {
                positions = new ArrayList<Integer>();
                messages = new ArrayList<String>();
            }
            positions.add(new Integer(pos));
            messages.add(message);
        }

    };
}
