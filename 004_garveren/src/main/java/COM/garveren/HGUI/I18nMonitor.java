/*
 * Provides a Swing dialog for editing the XML properties file that matches the GUI's current
 * locale. It shows a list of string lookups reported missing by GarverenGUIConstants and a sorted
 * list of the keys already in the file. The constructor opens the dialog at most once at a time,
 * guarded by a static flag, and calls refresh, which reads the locale and calls reInitialize to
 * load the file and rebuild every panel and handler. The add, new, edit and delete buttons change
 * the shared props table, sortedKeyList and the inspect list model together and set the changed
 * flag. Save, or closing with unsaved edits and choosing to save, writes props back to the same
 * file, then passes the locale number to GarverenGUIConstants.setLanguage and rebuilds the main
 * frame's menus; refresh and close ask before discarding unsaved edits.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A java Properties editor for i18n support
 */
@SuppressWarnings("javadoc")
public class I18nMonitor extends JPanel {

    /** the gui */
    private JDialog        window;

    /** the properties */
    private Properties     props      = new Properties();

    /** has properties been changed */
    private boolean        changed    = false;

    /** the relevant language and country to display */
    private String         language   = "";
    /**
     * Together with language this forms the suffix "_language_country" of the file name, e.g. "de"
     * and "DE" give Constants_de_DE.xml; localeNumber is handed back to setLanguage after each
     * successful save.
     */
    private String         country    = "";
    private int            localeNumber = 0;

    /** a label to display the content of a property */
    private JLabel         viewString = new JLabel("  ");

    /** the sorted key list */
    private ArrayList<String> sortedKeyList = null;

    /** lists */
    private JList          inspectList         = null;
    /**
     * Both lists are replaced on every reInitialize, and the handlers read these fields at click
     * time, so they always act on the lists currently on screen.
     */
    private JList          missingList         = null;

    /** indicate currently running */
    private static boolean running = false;

    /**
     * Constructor. Opens the monitor window unless one is already running
     */
    public I18nMonitor() {

        // A second construction while the dialog is open does nothing: that panel's window stays
        // null and refresh is never called for it.
        if (!running) {
            running = true;

            // create the window
            window = new JDialog(Garveren.mainFrame);
            window.setTitle("i18n monitor");
            window.getContentPane().setLayout(new GridLayout(1, 1));
            window.getContentPane().add(this);
            window.pack();
            window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            window.setLocation(new Point(100, 100));
            window.setVisible(true);

            // initialize the window
            refresh();

            // add window listener
            window.addWindowListener(new WindowListener() {

                @Override
                public void windowActivated(WindowEvent arg0) {}

                @Override
                public void windowClosed(WindowEvent arg0) {
                    // windowClosed fires only after disposal, so a close that a failed save keeps
                    // open leaves the flag set and no second monitor can be opened.
                    running = false;
                }

                @Override
                public void windowClosing(WindowEvent arg0) {
                    // This runs before disposal. The dialog closes whichever button is chosen unless
                    // saving fails, so "Discard changes" simply skips the save.
                    window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                    // With no unsaved edits nothing is asked and the DISPOSE_ON_CLOSE set above
                    // closes the dialog.
                    if (changed) {
                        String[] buttons = new String[] { "Save changes", "Discard changes" };
                        int response = JOptionPane.showOptionDialog(window, "Properties have been editet. Do you wish to save the changes before closing?", "Discard changes?", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
                        // Any other answer, including dismissing the option dialog, falls through
                        // and the edits are lost when the dialog is disposed.
                        if (response == JOptionPane.YES_OPTION) {
                            try {
                                // Rebuilds the same path reInitialize loaded from, relative to the
                                // working directory; e.g. language "en" with an empty country
                                // gives classes/i18n/Constants_en_.xml.
                                String localeExtension = "_" + language + "_" + country;
                                String poperties = "Constants" + localeExtension + ".xml";
                                FileOutputStream out = new FileOutputStream(new File("classes" + File.separatorChar + "i18n" + File.separatorChar + poperties));
                                try {
                                    // storeToXML replaces the whole file with the current table;
                                    // the finally closes the stream even when writing throws, and
                                    // the exception still reaches the catch below.
                                    props.storeToXML(out, "");
                                } finally {
                                    out.close();
                                }
                                // Cleared only after the write succeeded, so a failed save keeps
                                // the edits marked as unsaved.
                                changed = false;
                                GarverenGUIConstants.setLanguage(localeNumber);
                                Garveren.mainFrame.reInitializeMenues();
                            } catch (Exception e) {
                                new GarverenGUIError(e);
                                window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                            }
                        }
                    }
                }

                @Override
                public void windowDeactivated(WindowEvent arg0) {}

                @Override
                public void windowDeiconified(WindowEvent arg0) {}

                @Override
                public void windowIconified(WindowEvent arg0) {}

                @Override
                public void windowOpened(WindowEvent arg0) {}

            });

        }
    }

    /**
     * Refresh window
     */
    public void refresh() {

        // reInitialize clears props and reloads the file, so unsaved edits would be lost without
        // this prompt.
        if (changed) {
            String[] buttons = new String[] { "Discard changes and refresh", "Cancel" };
            int response = JOptionPane.showOptionDialog(window, "Properties have been editet. Refreshing window will discard all changes.", "Discard changes?", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
            // Choosing Cancel or dismissing the prompt leaves the table, the lists and the flag
            // untouched, and the locale is not re-read.
            if (response == JOptionPane.YES_OPTION) {
                localeNumber = GarverenGUIConstants.getLocaleNumber();
                language = GarverenGUIConstants.getCurrentLocale().getLanguage();
                country = GarverenGUIConstants.getCurrentLocale().getCountry();
                reInitialize();
                changed = false;
            }
        } else {
            // The locale is re-read on each refresh, so a locale switched in the main frame shows
            // up here after pressing Refresh.
            localeNumber = GarverenGUIConstants.getLocaleNumber();
            language = GarverenGUIConstants.getCurrentLocale().getLanguage();
            country = GarverenGUIConstants.getCurrentLocale().getCountry();
            reInitialize();
        }

    }

    /**
     * Reload the properties file and rebuild the window content
     */
    @SuppressWarnings({ "unchecked"})
    public void reInitialize() {

        // Clearing first means a failed load leaves an empty table rather than the keys of a
        // previous locale, and the inspect list is then built empty.
        props.clear();
        String localeExtension = "_" + language + "_" + country;
        String poperties = "Constants" + localeExtension + ".xml";

        try {
            // A missing or malformed file is reported through GarverenGUIError and the rebuild
            // still continues with whatever props holds.
            props.loadFromXML(new FileInputStream(new File("classes" + File.separatorChar + "i18n" + File.separatorChar + poperties)));
        } catch (Exception e2) {
            new GarverenGUIError(e2);
        }

        // Every component and handler is discarded and rebuilt, so each call creates new lists,
        // buttons and listeners bound to the fields set below.
        this.removeAll();
        this.setLayout(new GridLayout(1, 1));
        JPanel backPanel = new JPanel(new BorderLayout());

        // locale
        JPanel localePanel = new JPanel(new GridLayout(1, 2));
        localePanel.add(new JLabel("Locale:"));
        localePanel.add(new JLabel(language + "_" + country));
        backPanel.add(localePanel, BorderLayout.NORTH);

        // missing strings
        JPanel missingPanel = new JPanel(new BorderLayout());
        missingPanel.add(new JLabel("Missing string lookups:"), BorderLayout.NORTH);
        DefaultListModel model = new DefaultListModel();
        // The model holds a copy of the missing names. Removing an entry from it leaves
        // GarverenGUIConstants.missingProperties unchanged until the next rebuild.
        for (String s : GarverenGUIConstants.missingProperties) {
            model.addElement(s);
        }
        missingList = new JList(model);
        missingList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        missingPanel.add(new JScrollPane(missingList));

        // add missing strings button
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        JButton addButton = new JButton("Add string");
        addButton.addActionListener(new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // The chosen name is removed from the missing list before it goes into the inspect
                // list, so one click moves it from one list to the other.
                String missingString = (String)missingList.getSelectedValue();
                if (missingString != null) {
                    ((DefaultListModel)missingList.getModel()).removeElementAt(missingList.getSelectedIndex());
                    // Appending, sorting and then looking up the index keeps sortedKeyList and the
                    // inspect model in the same order: with keys a and c, adding b sorts to a, b,
                    // c, indexOf gives 1 and the model inserts b between them.
                    sortedKeyList.add(missingString);
                    Collections.sort(sortedKeyList);
                    int index = sortedKeyList.indexOf(missingString);
                    // The placeholder keeps the surrounding quotation marks that the edit dialog
                    // asks every text to have.
                    props.put(missingString, "\"edit this string\"");
                    ((DefaultListModel)inspectList.getModel()).add(index, missingString);
                    inspectList.setSelectedValue(missingString, true);
                    changed = true;
                }
            }
        });
        buttonPanel.add(addButton);
        missingPanel.add(buttonPanel, BorderLayout.EAST);

        // inspect
        JPanel inspectPanel = new JPanel(new BorderLayout());
        inspectPanel.add(new JLabel("Inspect strings:"), BorderLayout.NORTH);
        model = new DefaultListModel();
        sortedKeyList = new ArrayList<String>();
        // Built from props after loading, so it holds exactly the keys just read; sorting uses
        // String natural order, which puts uppercase before lowercase.
        for (Enumeration<Object> e = props.keys(); e.hasMoreElements();) {
            sortedKeyList.add((String)e.nextElement());
        }
        Collections.sort(sortedKeyList);
        for (String s : sortedKeyList) {
            model.addElement(s);
        }
        inspectList = new JList(model);
        inspectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        inspectPanel.add(new JScrollPane(inspectList));
        inspectList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                try {
                    // When the selection is cleared, getSelectedValue returns null and
                    // getProperty(null) throws a NullPointerException, which the catch turns into
                    // the blank label.
                    String selectedString = ((String)((JList)arg0.getSource()).getSelectedValue());
                    viewString.setText(props.getProperty(selectedString));
                } catch (Exception e2) {
                    viewString.setText("  ");
                }
            }
        });
        inspectPanel.add(this.viewString, BorderLayout.SOUTH);

        // add edit + new + delete button
        JPanel buttonPanel2 = new JPanel();
        buttonPanel2.setLayout(new BoxLayout(buttonPanel2, BoxLayout.Y_AXIS));
        JButton editButton = new JButton("Edit string");
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                String selectedString = (String)inspectList.getSelectedValue();
                if (selectedString != null) {
                    JPanel editPropertyPanel = new JPanel(new BorderLayout());
                    editPropertyPanel.add(new JLabel("Important: Text must have surrounding quotationmarks"), BorderLayout.NORTH);
                    // The text area starts with the stored value, quotes included, so pressing Ok
                    // without typing writes the same text back.
                    final JTextArea editField = new JTextArea(props.getProperty(selectedString), 10, 50);
                    editPropertyPanel.add(new JScrollPane(editField));
                    // The dialog is modal, so setVisible below blocks until Ok, Cancel or the
                    // close box disposes it.
                    final JDialog editDialog = new JDialog(window, "Edit String: " + selectedString, true);
                    JButton okButton = new JButton("Ok");
                    okButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent arg0) {
                            editDialog.dispose();
                        }
                    });
                    JButton cancelButton = new JButton("Cancel");
                    cancelButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent arg0) {
                            // Cancel empties the field so the length check after setVisible skips
                            // the update; closing the window does the same through windowClosing.
                            editField.setText("");
                            editDialog.dispose();
                        }
                    });
                    JPanel buttonPanel = new JPanel(new FlowLayout());
                    buttonPanel.add(okButton);
                    buttonPanel.add(cancelButton);
                    editPropertyPanel.add(buttonPanel, BorderLayout.SOUTH);
                    editDialog.add(editPropertyPanel);
                    editDialog.pack();

                    editDialog.addWindowListener(new WindowListener() {

                        @Override
                        public void windowActivated(WindowEvent arg0) {}

                        @Override
                        public void windowClosed(WindowEvent arg0) {}

                        @Override
                        public void windowClosing(WindowEvent arg0) {
                            editField.setText("");
                        }

                        @Override
                        public void windowDeactivated(WindowEvent arg0) {}

                        @Override
                        public void windowDeiconified(WindowEvent arg0) {}

                        @Override
                        public void windowIconified(WindowEvent arg0) {}

                        @Override
                        public void windowOpened(WindowEvent arg0) {}

                    });
                    // Execution resumes here only after the dialog is gone, and the field's text
                    // then tells how it was closed.
                    editDialog.setVisible(true);
                    String editText = editField.getText();
                    // An empty text counts as cancelled, so a value can never be set to the empty
                    // string here; any nonempty text, even unchanged, marks the table as changed.
                    if (editText != null && editText.length() > 0) {
                        props.put(selectedString, editField.getText());
                        viewString.setText(props.getProperty(selectedString));
                        changed = true;
                    }
                }
            }
        });
        JButton newButton = new JButton("New string");
        newButton.addActionListener(new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent arg0) {
                String newString = JOptionPane.showInputDialog(window, "Enter name of new string", "");
                if (newString != null && newString.length() > 0) {
                    // An existing name is not inserted again; the lines below only select it and
                    // show its value, and changed stays as it was.
                    if (props.getProperty(newString)==null) {
                        sortedKeyList.add(newString);
                        Collections.sort(sortedKeyList);
                        int index = sortedKeyList.indexOf(newString);
                        props.put(newString, "\"edit this string\"");
                        ((DefaultListModel)inspectList.getModel()).add(index, newString);
                        changed = true;
                    }
                    // Selecting with scrolling brings the new or existing key into view in the
                    // inspect list.
                    inspectList.setSelectedValue(newString, true);
                    viewString.setText(props.getProperty(newString));
                } 
            }
        });
        buttonPanel2.add(editButton);
        buttonPanel2.add(newButton);
        JButton deleteButton = new JButton("Delete string");
        deleteButton.addActionListener(new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // The index is taken before removal so the entry that moves into that slot is
                // selected next; after deleting the last entry the index equals the size and JList
                // ignores the call.
                int lastIndex = inspectList.getSelectedIndex();
                String selectedString = (String)inspectList.getSelectedValue();
                if (selectedString != null) {
                    ((DefaultListModel)inspectList.getModel()).removeElement(selectedString);
                    props.remove(selectedString);
                    sortedKeyList.remove(selectedString);
                    inspectList.setSelectedIndex(lastIndex);
                    changed = true;
                }
            }
        });
        buttonPanel2.add(deleteButton);
        inspectPanel.add(buttonPanel2, BorderLayout.EAST);

        // connect lists
        JPanel listPanel = new JPanel(new GridLayout(2, 1));
        listPanel.add(missingPanel);
        listPanel.add(inspectPanel);
        backPanel.add(listPanel);

        // refresh and save buttons
        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton refreshButton = new JButton("Refresh");
        refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                refresh();
            }
        });
        bottomPanel.add(refreshButton);
        // The label takes the file name computed during this rebuild, e.g. "Save
        // Constants_de_DE.xml", and changes only on the next reInitialize.
        JButton saveButton = new JButton("Save " + poperties);
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // With nothing changed the button does nothing, so an unchanged table is never
                // written.
                if (changed) {
                    try {
                        String localeExtension = "_" + language + "_" + country;
                        // Recomputed from the current language and country, giving the same file
                        // that reInitialize loaded.
                        String poperties = "Constants" + localeExtension + ".xml";
                        FileOutputStream out = new FileOutputStream(new File("classes" + File.separatorChar + "i18n" + File.separatorChar + poperties));
                        try {
                            props.storeToXML(out, "");
                        } finally {
                            out.close();
                        }
                        changed = false;
                        // As in the close handler, only a successful write leads to setLanguage
                        // with the stored locale number followed by rebuilding the main frame's
                        // menus, in that order.
                        GarverenGUIConstants.setLanguage(localeNumber);
                        Garveren.mainFrame.reInitializeMenues();
                    } catch (Exception e) {
                        // On failure the error is shown and changed stays true, so the edits can
                        // be saved again or are still guarded on close.
                        new GarverenGUIError(e);
                    }
                }
            }
        });
        bottomPanel.add(saveButton);
        backPanel.add(bottomPanel, BorderLayout.SOUTH);

        this.add(backPanel);
        // pack resizes the dialog to the rebuilt content; window must already exist, which holds
        // because the constructor creates it before calling refresh.
        window.pack();
    }
}
