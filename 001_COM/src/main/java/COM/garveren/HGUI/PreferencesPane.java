/*
 * Builds a modal preferences dialog with three tabs: general options, display options and bar
 * colors. Its controls are filled from a Preferences object when the dialog is constructed. Until
 * OK is pressed nothing is written back, except the bar colors. The color buttons edit those in
 * place in prefs.barColors, and Cancel restores them from a copy taken at construction. The OK
 * listener copies the controls into prefs, applies several settings straight to the main frame
 * (recent-file menus, autosave daemon, belief bars, wallpaper, drag mode, table mode) and then
 * writes the dot file. An inner panel draws a sample of each of the seven bar kinds, so color
 * choices are previewed as they are made.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The Preferences Dialog
 */
public class PreferencesPane extends JDialog {

    /**
     * Tabbed pane holding the general, display and bar color tabs; it is placed in the center of
     * the content pane.
     */
    JTabbedPane pane;

    /**
     * Main window that the OK listener changes directly: its desktop, wallpaper image and
     * background label. It also supplies the user home used for the autosave check and the default
     * log directory.
     */
    GarverenGUIFrame frame;

    /**
     * Vertical box that drawGeneralPane fills; the constructor creates it before that call so the
     * method has somewhere to add its row.
     */
    Box general;

    /**
     * Vertical box that drawBeliefBarPane fills, created in the constructor before that call.
     */
    Box beliefBar;

    JPanel displayPane;

    /**
     * Refers to this dialog so the inner listener classes can call dispose on it.
     */
    PreferencesPane self;

    /**
     * Preferences the controls are read from at construction and written to by the OK listener.
     * Its barColors vector is also edited directly by the color buttons.
     */
    Preferences prefs;

    JPanel buttons;

    JButton ok, cancel, apply, help;

    JComboBox language;

    JComboBox themeChoice;

    CounterField recentlyUsed;

    CounterField recentlyUsedData;

    /**
     * Editable only when the frame reports a non-empty user home.
     */
    CounterField autosave;

    CounterField mouseSensitivity;

    CounterField compilationWarning;

    CounterField grainSize;

    CounterField levelOfConcurrency;

    CounterField levelOfEMConcurrency;

    CounterField errorListSize;

    CounterField menuFontSize;

    JCheckBox beepOnErrors;

    JCheckBox displayError;

    JCheckBox displayOOBNWarnings;

    JCheckBox useFixedFontSize;

    JCheckBox useWallpaper;

    JCheckBox useTheme;

    JCheckBox useBrowser;

    JCheckBox soundsEnabled;

    JCheckBox shadowsEnabled;

    JCheckBox showBeliefBar;

    /**
     * Shows only the wallpaper's file name, or the localized default label when the built-in
     * background is configured; the OK listener tests this text to choose between a file and the
     * built-in image.
     */
    PastingTextField chosenFileName;

    /**
     * Wallpaper file picked through chooseFile or rebuilt from prefs.wallpaper_name; null while
     * the built-in background is configured. The OK listener stores this file's canonical path,
     * not the text field.
     */
    File chosenFile;

    /**
     * Driver archive last chosen; it seeds the chooser's start location and is built from
     * prefs.driverdir, which may be empty.
     */
    File driverFile;

    JLabel wallpaper;

    JLabel disableBrowserLabel;

    JLabel useThemeLabel;

    JButton chooseFile;

    JButton chooseLogDir;

    /**
     * Editable log directory; its text, not chosenLogFileDir, is what the OK listener stores.
     */
    PastingTextField logFileDir;

    PastingTextField driverField;

    /**
     * Start location for the log directory chooser, set from the default or saved directory and
     * replaced by each approved choice.
     */
    File chosenLogFileDir = null;

    JLabel logFileLabel;

    JLabel driverLabel;

    JButton driverButton;

    JCheckBox liveDrag, checkUpdates, checkNotifications, deleteNodesPrompt,
            projectMode;

    SizedButton beliefBarButton, findingBarButton, inconsistentBarButton,
            likelihoodBarButton, lockFindingBarButton,
            utilityFindingBarButton, functionBarButton, defaultButton;

    /**
     * Preview panel that shares prefs.barColors and is repainted after every color change.
     */
    BeliefBarPainting painting;

    JCheckBox useAntiAliasing;

    /**
     * Snapshot of the bar colors taken in the constructor, so Cancel can undo changes the color
     * buttons wrote straight into prefs.barColors.
     */
    Vector<Color> oldColors;

    /**
     * Flips on every click of the show-belief-bar checkbox, so it is true exactly when the box was
     * clicked an odd number of times and thus differs from the saved value. The OK listener then
     * turns bars on or off in run-mode frames instead of only setting the shown flag.
     */
    boolean showBeliefBarChanged;

    /**
     * Two radio pairs, for table mode and table activation; each pair has its own ButtonGroup, and
     * the OK listener maps each pair to 1 or 0.
     */
    private JRadioButton tableModeTabs;
    private JRadioButton tableModeFrames;
    private JRadioButton tableConnectionLoose;
    private JRadioButton tableConnectionTight;

    /**
     * Layout engine choice; the dot location field, its label and the browse button are enabled
     * only while layoutModeDot is selected.
     */
    private JRadioButton layoutModeInternal;
    private JRadioButton layoutModeDot;
    private JTextField dotLocation;
    private JButton browseDot;
    private JLabel dotLocationLabel;

    /**
     * Creates a new PreferencesPane.
     * 
     * @param prefs
     *            the preferences
     * @param frame
     *            the frame
     */
    public PreferencesPane(Preferences prefs, GarverenGUIFrame frame) {
        // Modal dialog owned by the main window and titled with the localized preferences string.
        // The constructor does not show it, so the caller must make it visible.
        super(Garveren.mainFrame, GarverenGUIConstants.get("PREFERENCES"), true);
        self = this;
        setResizable(false);

        this.prefs = prefs;
        this.frame = frame;

        // Copied into a new Vector so later edits of prefs.barColors do not change this snapshot.
        // Sharing the Color objects is enough because the buttons replace elements with set rather
        // than changing them.
        oldColors = new Vector<Color>(prefs.barColors);

        pane = new JTabbedPane();
        general = new Box(BoxLayout.Y_AXIS);
        beliefBar = new Box(BoxLayout.Y_AXIS);

        // drawGeneralPane and drawBeliefBarPane fill the boxes created above, while
        // drawDisplayPane returns its panel; each stores its controls in fields that the listeners
        // read later.
        drawGeneralPane();
        drawBeliefBarPane();
        displayPane = drawDisplayPane();

        // Tabs appear as general, display, bar colors, which is not the order the panes were built
        // in.
        pane.add(general, GarverenGUIConstants.get("PREFERENCES_general_options"));
        pane.add(displayPane, GarverenGUIConstants
                .get("PREFERENCES_display_options"));
        pane.add(beliefBar, GarverenGUIConstants
                .get("PREFERENCES_belief_bar_colors"));

        // The button row shows OK and Cancel.
        buttons = new JPanel();
        ok = new JButton(GarverenGUIConstants.get("OK_button"));
        // ApplyOKListener closes the dialog only when the event's command equals the OK label, and
        // for a JButton the action command defaults to its text.
        ok.addActionListener(new ApplyOKListener());
        cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new CancelListener());
        help = new JButton(GarverenGUIConstants.get("help"));
        help.addActionListener(new HelpListener());

        buttons.add(ok);
        buttons.add(cancel);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(pane, BorderLayout.CENTER);
        contentPane.add(buttons, BorderLayout.SOUTH);

        // on Linux the dialog needs some extra room around its preferred size
        if (System.getProperty("os.name").equals("Linux"))
            setSize((int) getPreferredSize().getWidth() + 10,
                    (int) getPreferredSize().getHeight() + 30);

        // Makes OK the default button, so Enter can trigger the full apply-and-close path.
        getRootPane().setDefaultButton(ok);
        // Reset so that only clicks made in this dialog count toward toggling belief bars.
        showBeliefBarChanged = false;
    }

    /**
     * Builds the "General options" pane.
     */

    private void drawGeneralPane() {

        // Each row of the general options puts one component into each of these three columns
        // (label, control, trailing text), in the same order, so the columns stay aligned. A row
        // added to one column must be added to all three. GridLayout(0, 1) keeps a single
        // column and adds as many rows as there are components.
        JPanel panel = new JPanel(new GridLayout(0, 1));
        JPanel panel1 = new JPanel(new GridLayout(0, 1));
        JPanel panel2 = new JPanel(new GridLayout(0, 1));
        // Titled frame around all general options; the three aligned columns go at its top and the
        // file rows below them.
        JPanel panel3 = new JPanel();
        panel3.setBorder(new TitledBorder(GarverenGUIConstants
                .get("PREFERENCES_general_options")));

        /* language */

        language = new JComboBox(GarverenGUIConstants.availableLanguages);
        // Selects the saved language file; for a non-editable combo box, a value not among
        // availableLanguages leaves the first entry selected.
        language.setSelectedItem(prefs.languageFile);
        // With only one language there is nothing to choose, so the control is disabled.
        language.setEnabled(GarverenGUIConstants.availableLanguages.length > 1);
        panel.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_language")));
        panel1.add(language);
        // Empty label keeps the third column in step with the other two.
        panel2.add(new JLabel(""));

        // The recent-file field is given 0 and 9 next to the saved count; on OK the recent-file
        // menu is resized to whatever it returns.
        recentlyUsed = new CounterField(GarverenGUIConstants
                .get("str_file_number"), 0, 9, prefs.recently_used);
        panel.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_recently_used")));
        panel1.add(recentlyUsed);
        panel2.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_file_menu_entries")));

        // recently used data files
        recentlyUsedData = new CounterField(GarverenGUIConstants
                .get("str_file_number"), 0, 9, prefs.recently_used_data);
        panel.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_recently_used_data")));
        panel1.add(recentlyUsedData);
        panel2.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_file_menu_data_entries")));

        autosave = new CounterField(GarverenGUIConstants
                .get("str_autosave_interval"), 0, 60, prefs.autosave);
        JLabel label = new JLabel(GarverenGUIConstants
                .get("PREFERENCES_autosave_every"));
        JLabel label1 = new JLabel(GarverenGUIConstants
                .get("PREFERENCES_autosave_minutes"));
        panel.add(label);
        panel1.add(autosave);
        panel2.add(label1);

        // Autosave controls are enabled only for a non-null, non-empty user home; for example,
        // null or "" disables the label, the field and the minutes text.
        boolean z = frame.getUserHome() != null
                && frame.getUserHome().length() > 0;

        label.setEnabled(z);
        autosave.setEnabled(z);
        label1.setEnabled(z);

        beepOnErrors = new JCheckBox();
        beepOnErrors.setSelected(prefs.beep_on_errors);
        panel
                .add(new JLabel(GarverenGUIConstants
                        .get("PREFERENCES_when_errors_occur")));
        panel1.add(beepOnErrors);
        panel2.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_beep")));

        displayError = new JCheckBox();
        displayError.setSelected(prefs.display_errors);
        // The display-error checkbox continues the "when errors occur" row, so its label column is
        // left blank.
        panel.add(new JLabel(""));
        panel1.add(displayError);
        panel2.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_display_error")));

        // errorListSize
        errorListSize = new CounterField(GarverenGUIConstants
                .get("str_size_of_error_list"), 0, 30,
                prefs.error_list_size, 2);
        panel.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_errors_in_errorlist")));
        panel1.add(errorListSize);
        panel2.add(new JLabel(""));

        displayOOBNWarnings = new JCheckBox();
        displayOOBNWarnings.setSelected(prefs.display_oobn_warnings);
        panel.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_display_oobn_warnings")));
        panel1.add(displayOOBNWarnings);
        panel2.add(new JLabel(""));

        useFixedFontSize = new JCheckBox();
        useFixedFontSize.setSelected(prefs.use_fixed_font_size);
        panel.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_use_fixed_font_size")));
        panel1.add(useFixedFontSize);
        panel2.add(new JLabel(""));

        compilationWarning = new CounterField(GarverenGUIConstants
                .get("str_limit_on_jt_size"), 0, 100000,
                prefs.compilation_warning, 6);
        panel.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_compilation_warning")));
        panel1.add(compilationWarning);
        panel2.add(new JLabel(GarverenGUIConstants.get("str__zero_to_disable_")));

        // level_of_EM_concurrency
        levelOfEMConcurrency = new CounterField(GarverenGUIConstants
                .get("PREFERENCES_level_of_EM_concurrency"), 1, 10000000,
                prefs.level_of_EM_concurrency, 6);
        panel.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_level_of_EM_concurrency")));
        panel1.add(levelOfEMConcurrency);
        panel2.add(new JLabel(GarverenGUIConstants.get("str__one_to_disable_")));

        levelOfConcurrency = new CounterField(GarverenGUIConstants
                .get("PREFERENCES_level_of_concurrency"), 1, 10000000,
                prefs.level_of_concurrency, 6);
        panel.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_level_of_concurrency")));
        panel1.add(levelOfConcurrency);
        panel2.add(new JLabel(GarverenGUIConstants.get("str__one_to_disable_")));


        grainSize = new CounterField(GarverenGUIConstants
                .get("PREFERENCES_grain_size"), 1, 1000000000,
                prefs.grain_size, 6);
        grainSize.setFieldMaximumSize(70);
        panel.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_grain_size")));
        panel1.add(grainSize);
        panel2.add(new JLabel(""));

        
        // The label is added before its checkbox is created; the columns still stay aligned
        // because each column receives exactly one component for this row.
        panel.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_show_belief_bar")));
        showBeliefBar = new JCheckBox();
        showBeliefBar.setSelected(prefs.show_belief_bar);

        /*
         * Checks whether the belief bar checkbox is changed. Used to determine
         * if belief bars should be updated.
         */
        showBeliefBar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Toggled rather than set to true, so clicking on and then off again brings it
                // back to false, and the OK listener treats the setting as unchanged.
                showBeliefBarChanged = !showBeliefBarChanged;
            }
        });
        panel1.add(showBeliefBar);
        panel2.add(new JLabel(""));

        liveDrag = new JCheckBox();
        // Checked only when the saved drag mode is live drag; the OK listener writes back live or
        // outline, so any other saved mode becomes outline after OK.
        liveDrag.setSelected(prefs.drag_mode == JDesktopPane.LIVE_DRAG_MODE);
        panel.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_live_drag")));
        panel1.add(liveDrag);
        panel2.add(new JLabel(""));

        projectMode = new JCheckBox();
        // This is read from a static in Garveren, not from prefs, and the OK listener writes it back
        // there.
        projectMode.setSelected(Garveren.preferencesFileUseProjectFrameNextTime);
        // The row is laid out only when projects can be enabled, but the checkbox exists either
        // way, so the OK listener can always compare it with the static flag.
        if (Garveren.CAN_ENABLE_PROJECTS) {
            panel.add(new JLabel(GarverenGUIConstants
                    .get("PREFERENCES_project_mode")));
            panel1.add(projectMode);
            panel2.add(new JLabel(""));
        }
        projectMode.setEnabled(Garveren.CAN_ENABLE_PROJECTS);

        checkNotifications = new JCheckBox();
        checkNotifications.setSelected(prefs.check_notifications);
        panel.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_check_notifications")));
        panel1.add(checkNotifications);
        panel2.add(new JLabel(""));

        checkUpdates = new JCheckBox();
        checkUpdates.setSelected(prefs.check_update);
        panel
                .add(new JLabel(GarverenGUIConstants
                        .get("PREFERENCES_check_updates")));
        panel1.add(checkUpdates);
        panel2.add(new JLabel(""));

        deleteNodesPrompt = new JCheckBox();
        deleteNodesPrompt.setSelected(prefs.showDeleteNodesPrompt);
        panel.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_delete_nodes_prompt")));
        panel1.add(deleteNodesPrompt);
        panel2.add(new JLabel(""));

        useWallpaper = new JCheckBox();
        useWallpaper.setSelected(prefs.use_wallpaper);
        // The three components this listener touches are created further down in this method; the
        // listener only runs on a later click, by which time they exist.
        useWallpaper.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chosenFileName.setEnabled(useWallpaper.isSelected());
                chooseFile.setEnabled(useWallpaper.isSelected());
                wallpaper.setEnabled(useWallpaper.isSelected());
            }
        });
        panel.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_use_wallpaper")));
        panel1.add(useWallpaper);
        panel2.add(new JLabel(""));
        						
        /*  Select theme  */
      	themeChoice = new JComboBox(GarverenGUIConstants.Themes.values());
      	// The selection is set before the listener is attached, so building the dialog shows no
      	// message; each later selection change shows the information dialog.
      	themeChoice.setSelectedItem(GarverenGUIConstants.getTheme(prefs.selectedTheme));
        themeChoice.setEnabled(GarverenGUIConstants.Themes.values().length > 1);
        themeChoice.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	JOptionPane.showMessageDialog(null, 
                    		GarverenGUIConstants.get("PREFERENCES_use_theme_message"), 
                    		GarverenGUIConstants.get("PREFERENCES_use_theme_message_title"), 
                    			JOptionPane.INFORMATION_MESSAGE);            		
                }
            }
        );
           
        useThemeLabel = new JLabel(GarverenGUIConstants.get("PREFERENCES_useTheme"));
        useThemeLabel.setEnabled(true);
        panel.add(useThemeLabel);
        panel1.add(themeChoice);
        panel2.add(new JLabel(""));        
        								
        // join panels
        JPanel panel4 = new JPanel();
        // Places the three columns side by side.
        panel4.setLayout(new BoxLayout(panel4, BoxLayout.X_AXIS));
        panel4.add(panel);
        panel4.add(panel1);
        panel4.add(panel2);

        JPanel panel5 = new JPanel(new BorderLayout(5, 5));
        // Three-row grids for the file rows: wallpaper, log directory and driver. Each row has its
        // label, field and button in the matching row of these three grids.
        JPanel panel6 = new JPanel(new GridLayout(3, 1));
        JPanel panel7 = new JPanel(new GridLayout(3, 1));
        JPanel panel8 = new JPanel(new GridLayout(3, 1));

        chosenFileName = new PastingTextField();
        chosenFile = null;
        // The built-in background is stored as this resource path; any other value is treated as a
        // file path.
        if (prefs.wallpaper_name.equals("/icons/20px/" + GarverenIcons.BACKGROUND.getValue())) {
            chosenFileName.setText(GarverenGUIConstants.get("str_default"));
        } else {
            chosenFile = new File(prefs.wallpaper_name);
            chosenFileName.setText(chosenFile.getName());

            // A saved wallpaper file that no longer exists unchecks the box even when
            // prefs.use_wallpaper is true; for example, true with a missing file gives false.
            useWallpaper.setSelected(prefs.use_wallpaper && chosenFile.exists());
        }

        chooseFile = new JButton(GarverenGUIConstants.get("PREFERENCES_choose"));
        chooseFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Opens at the current wallpaper file, which is null while the default is in use;
                // canceling the chooser leaves chosenFile and the text unchanged.
                GarverenFileLoader loader = new GarverenFileLoader(
                        GarverenFileLoader.GIF_FILE, chosenFile, JFileChooser.FILES_ONLY);
                if (loader.showDialog(PreferencesPane.this) == JFileChooser.APPROVE_OPTION) {
                    chosenFile = loader.getSelectedFile();
                    chosenFileName.setText(chosenFile.getName());
                }
            }
        });

        wallpaper = new JLabel(GarverenGUIConstants.get("PREFERENCES_wallpaper"));

        // Runs after the existence check above, so a missing file also disables the name field,
        // the button and the label.
        chosenFileName.setEnabled(useWallpaper.isSelected());
        chooseFile.setEnabled(useWallpaper.isSelected());
        wallpaper.setEnabled(useWallpaper.isSelected());

        panel6.add(wallpaper);
        panel7.add(chosenFileName);
        panel8.add(chooseFile);

        // data directory for log files
        String s = frame.getUserHome() + "logs";
        if (prefs.logdir.length() != 0) {
            s = prefs.logdir;
        }
        chosenLogFileDir = new File(s);

        chooseLogDir = new JButton(GarverenGUIConstants.get("PREFERENCES_choose"));
        chooseLogDir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                GarverenFileLoader loader = new GarverenFileLoader(
                        GarverenFileLoader.DIRECTORY, chosenLogFileDir,
                        JFileChooser.FILES_ONLY);
                if (loader.showDialog(PreferencesPane.this) == JFileChooser.APPROVE_OPTION) {
                    // If a file rather than a directory comes back, its parent directory is used.
                    // getParentFile can return null, hence the check before the field text is
                    // updated.
                    if (!loader.getSelectedFile().isDirectory()) {
                        chosenLogFileDir = loader.getSelectedFile()
                                .getParentFile();
                    } else {
                        chosenLogFileDir = loader.getSelectedFile();
                    }
                    if (chosenLogFileDir != null) {
                        logFileDir.setText(chosenLogFileDir.getPath());
                    }
                }
            }
        });

        // Created after the listener above refers to it, which works because the field exists
        // before any click can happen.
        logFileDir = new PastingTextField(s);
        logFileLabel = new JLabel(GarverenGUIConstants
                .get("PREFERENCES_log_file_dir"));

        panel6.add(logFileLabel);
        panel7.add(logFileDir);
        panel8.add(chooseLogDir);

        // dataDirectory for locating driver files
        String s1 = "";
        if (prefs.driverdir.length() != 0) {
            s1 = prefs.driverdir;
        }
        driverFile = new File(s1);
        driverButton = new JButton(GarverenGUIConstants.get("PREFERENCES_choose"));
        driverButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                GarverenFileLoader loader = new GarverenFileLoader(
                        GarverenFileLoader.JAR_ZIP, driverFile,
                        JFileChooser.FILES_ONLY);
                // Only an approved choice updates driverFile and the field; the OK listener stores
                // the field text as it is.
                if (loader.showDialog(PreferencesPane.this) == JFileChooser.APPROVE_OPTION) {
                    driverFile = loader.getSelectedFile();
                    if (driverFile != null) {
                        driverField.setText(driverFile.getPath());
                    }
                }
            }
        });

        driverField = new PastingTextField(s1);
        driverLabel = new JLabel(GarverenGUIConstants.get("PREFERENCES_driver_dir"));

        panel6.add(driverLabel);
        panel7.add(driverField);
        panel8.add(driverButton);

        // WEST, CENTER and EAST let the text fields take the spare width while labels and buttons
        // keep their preferred size.
        panel5.add(panel6, BorderLayout.WEST);
        panel5.add(panel7, BorderLayout.CENTER);
        panel5.add(panel8, BorderLayout.EAST);

        // Placing the file rows at NORTH stops them from stretching vertically.
        JPanel panel9 = new JPanel(new BorderLayout());
        panel9.add(panel5, BorderLayout.NORTH);

        panel3.setLayout(new BorderLayout());
        panel3.add(panel4, BorderLayout.NORTH);
        panel3.add(panel9, BorderLayout.CENTER);

        JPanel panel10 = new JPanel(new BorderLayout());
        panel10.add(panel3, BorderLayout.NORTH);
        // Reports an X alignment of 0 so this icon-and-options row lines up at the left edge of
        // the vertical general box.
        Box box = new Box(BoxLayout.X_AXIS) {
            public float getAlignmentX() {
                return 0.0f;
            }
        };

        JLabel info = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.NODEICON.getValue()));
        // Top alignment keeps the icon level with the top of the options frame instead of
        // centering it.
        info.setAlignmentY(0f);
        panel10.setAlignmentY(0f);
        box.add(info);
        box.add(Box.createRigidArea(new Dimension(10, 10)));
        box.add(panel10);
        general.add(box);

    }

    /*******************************************************************************
     * Builds the "Display options" pane
     * 
     * @return The panel build
     */

    private JPanel drawDisplayPane() {

        // Icon column on the west and the option groups in the center, with a 10 pixel gap.
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        JPanel panel1 = new JPanel();
        panel1.setBorder(new TitledBorder(GarverenGUIConstants
                .get("PREFERENCES_tables")));
        panel1.setLayout(new GridLayout(2, 1));

        JPanel panel2 = new JPanel(new BorderLayout());
        JPanel panel3 = new JPanel(new GridLayout(2, 1));
        JPanel panel4 = new JPanel(new GridLayout(2, 1));

        tableModeTabs = new JRadioButton(GarverenGUIConstants
                .get("PREFERENCES_table_mode_tabbed"));
        // Table mode 1 selects tabbed and 0 selects framed; any other saved value selects neither,
        // and the OK listener then writes 0.
        tableModeTabs
                .setSelected(prefs.table_mode == 1);

        tableModeFrames = new JRadioButton(GarverenGUIConstants
                .get("PREFERENCES_table_mode_framed"));
        tableModeFrames
                .setSelected(prefs.table_mode == 0);

        ButtonGroup g = new ButtonGroup();
        g.add(tableModeTabs);
        g.add(tableModeFrames);

        panel3.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_table_mode")));
        panel4.add(tableModeTabs);
        panel4.add(tableModeFrames);

        panel2.add(panel3, BorderLayout.WEST);
        panel2.add(panel4);

        panel1.add(panel2);

        JPanel panel5 = new JPanel(new BorderLayout());

        JPanel panel6 = new JPanel(new GridLayout(2, 1));
        JPanel panel7 = new JPanel(new GridLayout(2, 1));

        ButtonGroup b = new ButtonGroup();

        panel6.add(new JLabel(GarverenGUIConstants
                .get("PREFERENCES_table_activator")));

        tableConnectionTight = new JRadioButton(GarverenGUIConstants
                .get("PREFERENCES_table_activator_selection"));
        tableConnectionLoose = new JRadioButton(GarverenGUIConstants
                .get("PREFERENCES_table_activator_ctrl_click"));

        b.add(tableConnectionLoose);
        b.add(tableConnectionTight);
        // Read from the main frame's preferences rather than from the prefs passed to the
        // constructor; the two agree only if the caller passed that same object.
        tableConnectionLoose
                .setSelected(Garveren.mainFrame.preferences.node_table_connection_mode == 1);
        // Set to the opposite so exactly one of the pair is selected, whatever the saved value.
        tableConnectionTight.setSelected(!tableConnectionLoose.isSelected());

        panel7.add(tableConnectionLoose);
        panel7.add(tableConnectionTight);

        panel5.add(panel7);
        panel5.add(panel6, BorderLayout.WEST);

        panel1.add(panel5);

        // Graph Layout
        JPanel panel8 = new JPanel();
        panel8.setBorder(new TitledBorder(GarverenGUIConstants.get("PREFERENCES_graph_layout")));
        layoutModeInternal = new JRadioButton(GarverenGUIConstants
                .get("PREFERENCES_layout_mode_internal"));
        // Both buttons need this listener: selecting one deselects the other without firing the
        // other's action event, so each must refresh the dot controls itself.
        layoutModeInternal.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    enableDotLocation();
                }
            });
        
        layoutModeDot = new JRadioButton(GarverenGUIConstants.get("PREFERENCES_layout_mode_dot"));
        layoutModeDot.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    enableDotLocation();
                }
            });
        
        ButtonGroup c = new ButtonGroup();
        c.add(layoutModeInternal);
        c.add(layoutModeDot);
        // layout_mode 1 selects the internal layout and 0 selects dot. Other values select
        // neither, which leaves the dot controls disabled and makes OK write 0.
        layoutModeInternal.setSelected(Garveren.mainFrame.preferences.layout_mode
                == 1);
        layoutModeDot.setSelected(Garveren.mainFrame.preferences.layout_mode
                == 0);
        
        dotLocation = new JTextField(Garveren.mainFrame.preferences.dot_location);
        browseDot = new JButton(GarverenGUIConstants.get("PREFERENCES_browse"));
        browseDot.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    GarverenFileLoader loader =
                        new GarverenFileLoader(GarverenFileLoader.ALL_FILES,
                                            new File(dotLocation.getText()),
                                            JFileChooser.FILES_ONLY);
                    // On approval the canonical path replaces the field text; if resolving it
                    // throws, an error is shown and the text stays as it was.
                    if (loader.showDialog(PreferencesPane.this) 
                         == JFileChooser.APPROVE_OPTION) {
                        try {
                            dotLocation.setText(loader.getSelectedFile().getCanonicalPath());
                        } catch (Exception e) {
                            new GarverenGUIError(GarverenGUIConstants.get("str_the_chosen_file_is_not_valid"));
                        }
                    }
                }
            });
        // Three rows: internal layout, dot layout, and the location row with label, field and
        // browse button.
        panel8.setLayout(new GridLayout(3,1));
        panel8.add(layoutModeInternal);
        panel8.add(layoutModeDot);
        JPanel panel9 = new JPanel(new BorderLayout());
        dotLocationLabel = new JLabel(GarverenGUIConstants.get("PREFERENCES_location_of_dot"));
        panel9.add(dotLocationLabel, BorderLayout.WEST);
        panel9.add(dotLocation);
        panel9.add(browseDot, BorderLayout.EAST);
        panel8.add(panel9);

        // enable or disable the dotLocation stuff
        enableDotLocation();
        
        JLabel display = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.DISPLAY.getValue()));

        JPanel east = new JPanel(new BorderLayout());
        east.add(display, BorderLayout.NORTH);

        
        
        // Grid positions: the anti-aliasing box is at column 0, row 0; the menu font label is at
        // column 0, row 1; its field is at column 1, row 1.
        JPanel panel11 = new JPanel(new GridBagLayout());
        panel11.setBorder(new TitledBorder(GarverenGUIConstants
                .get("PREFERENCES_other")));
        
        // anti-aliasing
        useAntiAliasing = new JCheckBox(GarverenGUIConstants.get("PREFERENCES_use_antialiasing"));
        useAntiAliasing.setSelected(Garveren.mainFrame.preferences.antiAliasing);
        
        // menu font size
        menuFontSize = new CounterField(GarverenGUIConstants.get("PREFERENCES_menu_font_size"), 1, 1000000000,
                prefs.menu_font_size, 6);
        menuFontSize.setFieldMaximumSize(40);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5D;
        gbc.gridx = 0;
        gbc.gridy = 0;
        panel11.add(useAntiAliasing, gbc);
        
        // The same constraints object is reused; GridBagLayout keeps its own copy for each
        // component, so changing gridx and gridy here does not move components already added.
        gbc.gridx = 1;
        gbc.gridy = 1;

        panel11.add(menuFontSize, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        panel11.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_menu_font_size")), gbc);
        
        // Tables at the top, graph layout in the middle and other options at the bottom.
        JPanel center = new JPanel(new BorderLayout());
        center.add(panel1, BorderLayout.NORTH);
        center.add(panel8);
        center.add(panel11, BorderLayout.SOUTH);
        
        
        // Wrapping at NORTH keeps the groups at their preferred heights when the tab is taller
        // than they need.
        JPanel center2 = new JPanel(new BorderLayout());
        center2.add(center, BorderLayout.NORTH);
        panel.add(east, BorderLayout.WEST);
        panel.add(center2);
        
        return panel;
    }

    /**
     * Enables the dot location field, its label and the browse button only while dot layout is
     * selected. It must run after all three exist, which is why drawDisplayPane calls it only
     * after building the location row.
     */
    private void enableDotLocation() {
        final boolean enable = layoutModeDot.isSelected();
        browseDot.setEnabled(enable);
        dotLocation.setEnabled(enable);
        dotLocationLabel.setEnabled(enable);
    }
    
    /**
     * Builds the "Belief bar colors" pane
     */
    @SuppressWarnings("serial")
    public void drawBeliefBarPane() {

        // Stacks the eight buttons with glue between them; the first seven follow the order of the
        // bar colors and of the command labels in ColorButtonListener.
        Box panelColorBarButton = new Box(BoxLayout.Y_AXIS);

        // Each button gets its own ColorButtonListener, which finds the bar by matching the action
        // command against these same labels, so a label changed here must match the one used
        // there.
        beliefBarButton = new SizedButton(GarverenGUIConstants
                .get("PREFERENCES_belief_bar"), 130);
        beliefBarButton.addActionListener(new ColorButtonListener());

        findingBarButton = new SizedButton(GarverenGUIConstants
                .get("PREFERENCES_finding_bar"), 130);
        findingBarButton.addActionListener(new ColorButtonListener());

        inconsistentBarButton = new SizedButton(GarverenGUIConstants
                .get("PREFERENCES_inconsistent_bar"), 130);
        inconsistentBarButton.addActionListener(new ColorButtonListener());

        likelihoodBarButton = new SizedButton(GarverenGUIConstants
                .get("PREFERENCES_likelihood_bar"), 130);
        likelihoodBarButton.addActionListener(new ColorButtonListener());

        lockFindingBarButton = new SizedButton(GarverenGUIConstants
                .get("PREFERENCES_lock_findings_bar"), 130);
        lockFindingBarButton.addActionListener(new ColorButtonListener());

        utilityFindingBarButton = new SizedButton(GarverenGUIConstants
                .get("PREFERENCES_utility_bar"), 130);
        utilityFindingBarButton.addActionListener(new ColorButtonListener());

        functionBarButton = new SizedButton(GarverenGUIConstants
                .get("PREFERENCES_function_bar"), 130);
        functionBarButton.addActionListener(new ColorButtonListener());

        defaultButton = new SizedButton(GarverenGUIConstants
                .get("PREFERENCES_default"), 130);
        defaultButton.addActionListener(new ColorButtonListener());

        // Left alignment so the color buttons line up inside the vertical box.
        beliefBarButton.setAlignmentX(0);
        findingBarButton.setAlignmentX(0);
        inconsistentBarButton.setAlignmentX(0);
        likelihoodBarButton.setAlignmentX(0);
        lockFindingBarButton.setAlignmentX(0);
        utilityFindingBarButton.setAlignmentX(0);
        functionBarButton.setAlignmentX(0);

        panelColorBarButton.add(beliefBarButton);
        panelColorBarButton.add(Box.createVerticalGlue());
        panelColorBarButton.add(findingBarButton);
        panelColorBarButton.add(Box.createVerticalGlue());
        panelColorBarButton.add(inconsistentBarButton);
        panelColorBarButton.add(Box.createVerticalGlue());
        panelColorBarButton.add(likelihoodBarButton);
        panelColorBarButton.add(Box.createVerticalGlue());
        panelColorBarButton.add(lockFindingBarButton);
        panelColorBarButton.add(Box.createVerticalGlue());
        panelColorBarButton.add(utilityFindingBarButton);
        panelColorBarButton.add(Box.createVerticalGlue());
        panelColorBarButton.add(functionBarButton);
        panelColorBarButton.add(Box.createVerticalGlue());
        panelColorBarButton.add(defaultButton);

        JPanel panelPainting = new JPanel();

        panelPainting.setPreferredSize(new Dimension(200, 260));

        // Given prefs.barColors itself, so the preview reads the same vector that the color
        // buttons change.
        painting = new BeliefBarPainting(prefs.barColors);
        panelPainting.setLayout(new GridLayout());
        panelPainting.add(painting);
        panelPainting.setBorder(BorderFactory.createLoweredBevelBorder());

        JPanel panelOuter = new JPanel();
        panelOuter.setBorder(new TitledBorder(GarverenGUIConstants
                .get("PREFERENCES_bar_colors")));
        panelOuter.setLayout(new BoxLayout(panelOuter, BoxLayout.X_AXIS));

        panelOuter.add(panelColorBarButton);
        panelOuter.add(Box.createRigidArea(new Dimension(10, 10)));
        panelOuter.add(panelPainting);
        panelOuter.setAlignmentY(0f);

        JPanel fullPainting = new JPanel();
        fullPainting.setLayout(new BoxLayout(fullPainting, BoxLayout.X_AXIS));
        fullPainting.add(panelOuter);

        // Reports an X alignment of 0 so the icon and bar color frame line up at the left of the
        // beliefBar box.
        Box box = new Box(BoxLayout.X_AXIS) {
            public float getAlignmentX() {
                return 0.0f;
            }
        };

        JLabel info = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.BARS.getValue()));
        fullPainting.setAlignmentY(0f);
        info.setAlignmentY(0f);
        box.add(info);
        box.add(Box.createRigidArea(new Dimension(10, 10)));
        box.add(panelOuter);

        beliefBar.add(box);
    }

    /** Specifies what todo when the "apply", "ok" or "apply&close" button is pressed */
    private class ApplyOKListener implements ActionListener {

        /**
         * Specifies what todo when the apply, ok or apply&close button is pressed.
         * 
         * @param e
         *            the action event
         */
        public void actionPerformed(ActionEvent e) {
            
                // Copies the controls into prefs inside one try block. An exception partway
                // through stops the remaining steps and leaves the fields already written in
                // prefs. It also keeps the dialog open, because dispose is the last step.
                try {
                    // The default log directory is stored as an empty string, so it keeps
                    // following the user home; any other text is stored as typed.
                    if (logFileDir.getText().equals(frame.getUserHome() + "logs")) {
                        prefs.logdir = "";
                    } else {
                        prefs.logdir = logFileDir.getText();
                    }
    
                    prefs.driverdir = driverField.getText();
                    prefs.recently_used = recentlyUsed.getValue();
                    prefs.recently_used_data = recentlyUsedData.getValue();
    
                    // The restart notice appears only when both values are non-null and differ;
                    // the selected language is stored either way.
                    if (prefs.languageFile != null && language.getSelectedItem() != null
                            && !prefs.languageFile.equals(language.getSelectedItem())) {
    
                        JOptionPane.showMessageDialog(null, GarverenGUIConstants
                                .get("PREFERENCES_language_restart"),
                                GarverenGUIConstants.get("PREFERENCES_language_restart_TITLE"),
                                JOptionPane.INFORMATION_MESSAGE);
                    }                
                    
                    prefs.languageFile = (String) language.getSelectedItem();
    
                    // The recent-file lists are resized and their menus rebuilt at once, so a
                    // smaller count takes effect without a restart.
                    Garveren.mainFrame.fileList.setSize(prefs.recently_used);
                    Garveren.mainFrame.updateFileListMenu();
                    Garveren.mainFrame.dataFileList.setSize(prefs.recently_used_data);
                    Garveren.mainFrame.updateDataFileListMenu();                
    
                    prefs.autosave = autosave.getValue();
                    // Starts a new autosave daemon only when the interval is positive and no live
                    // daemon exists. A running daemon is left as it is, and a value of 0 starts
                    // nothing.
                    if (prefs.autosave > 0
                            && (Garveren.mainFrame.autoSaver == null || !Garveren.mainFrame.autoSaver
                                    .isAlive())) {
                        Garveren.mainFrame.autoSaver = new AutoSaveDaemon();
                        Garveren.mainFrame.autoSaver.start();
                    }
                    
                    prefs.beep_on_errors = beepOnErrors.isSelected();
                    prefs.display_errors = displayError.isSelected();                
                    // useTheme is written as true whatever the controls show; the theme itself
                    // comes from the combo box.
                    prefs.useTheme = true;

                    // our theme choice
                	prefs.selectedTheme = ((GarverenGUIConstants.Themes) themeChoice.getSelectedItem()).getValue();

                    
                    prefs.display_oobn_warnings = displayOOBNWarnings.isSelected();
                    prefs.error_list_size = errorListSize.getValue();
                    prefs.compilation_warning = compilationWarning.getValue();
                    prefs.level_of_concurrency = levelOfConcurrency.getValue();
                    prefs.level_of_EM_concurrency = levelOfEMConcurrency.getValue();

                    prefs.grain_size = grainSize.getValue();
                    prefs.menu_font_size = menuFontSize.getValue();
    
                    prefs.show_belief_bar = showBeliefBar.isSelected();
    
                    // Each entry is cast to GarverenNetworkFrame before its belief bar state is
                    // updated.
                    JInternalFrame[] allFrames = (JInternalFrame[]) Garveren.mainFrame.getAllNetworkFrames();
    
                    for (int i = 0; i < allFrames.length; i++) {
    
                        // When the checkbox was clicked an odd number of times and the frame is in
                        // run mode, bars are turned on or off through enableBeliefBar or
                        // disableBeliefBar. All other frames only get the shown flag set; for
                        // example, an unchanged box on a run-mode frame just calls
                        // setBeliefBarsShown.
                        if (showBeliefBarChanged && ((GarverenNetworkFrame) allFrames[i]).runMode) {
                            if (showBeliefBar.isSelected()) {
                                ((GarverenNetworkFrame) allFrames[i]).enableBeliefBar();
                            } else {
                                ((GarverenNetworkFrame) allFrames[i]).disableBeliefBar();
                            }
                        } else {
                            ((GarverenNetworkFrame) allFrames[i]).setBeliefBarsShown(prefs.show_belief_bar);
                        }
                    }
    
                    prefs.use_wallpaper = useWallpaper.isSelected();
    
                    try {
    
                        // Any text other than the default label or an empty field means a chosen
                        // file, and its canonical path is stored. The path comes from chosenFile,
                        // not from the field text. Any exception here reports the error and turns
                        // wallpaper off.
                        if (!(chosenFileName.getText().equals(GarverenGUIConstants.get("str_default")))
                                && !chosenFileName.getText().equals("")) {
                            prefs.wallpaper_name = chosenFile.getCanonicalPath();
                        } else {
                            prefs.wallpaper_name = "/icons/20px/" + GarverenIcons.BACKGROUND.getValue();
                        }
                    } catch (Exception ex) {
                        new GarverenGUIError(ex);
                        prefs.use_wallpaper = false;
                    }
    
                    // Turning wallpaper off removes the current background label from the desktop.
                    if (!prefs.use_wallpaper && frame.background != null) {
                        frame.desktop.remove(frame.background);
                        frame.background = null;
                    }
    
                    if (prefs.use_wallpaper) {
                        try {
                            // A file wallpaper is loaded through its file URL; the built-in one is
                            // loaded through readURL from its resource path.
                            if (!prefs.wallpaper_name.equals("/icons/20px/"
                                    + GarverenIcons.BACKGROUND.getValue())) {
                                frame.wallPaperImage = Toolkit.getDefaultToolkit().
                                        createImage(new File(prefs.wallpaper_name).toURI().toURL());
                            } else {
                                frame.wallPaperImage = Toolkit.getDefaultToolkit().
                                        createImage(GarverenGUIConstants.readURL(prefs.wallpaper_name));
                            }
                            // The old background is removed before the new label is added, so only
                            // one background is on the desktop.
                            if (frame.background != null) {
                                frame.desktop.remove(frame.background);
                            }
                            frame.wallPaper = new ImageIcon(frame.wallPaperImage);
                            frame.background = new JLabel(frame.wallPaper);
                            // The label is sized to the image, covering its full width and height
                            // from the desktop's top-left corner.
                            frame.background.setBounds(0, 0, frame.wallPaper.getIconWidth(),
                                    frame.wallPaper.getIconHeight());
                            // the boxed value is the layer constraint, not an index
                            frame.desktop.add(frame.background, Integer.valueOf(Integer.MIN_VALUE));
                            frame.updateBackground();
    
                            
                        } catch (Exception ex) {
                            // Any failure while loading or installing the image turns wallpaper
                            // off and removes the background, without showing an error.
                            prefs.use_wallpaper = false;
                            if (frame.background != null) {
                                frame.desktop.remove(frame.background);
                                frame.background = null;
                            }
                        }
    
                    }
    
                    // Applied to the desktop at once, unlike the font size and project mode, whose
                    // notices ask for a restart.
                    prefs.drag_mode = liveDrag.isSelected() ? JDesktopPane.LIVE_DRAG_MODE
                            : JDesktopPane.OUTLINE_DRAG_MODE;
                    frame.desktop.setDragMode(prefs.drag_mode);
    
                    frame.repaint();
    
                    // Both the restart notice and the store happen only when the value actually
                    // changes.
                    if (prefs.use_fixed_font_size != useFixedFontSize.isSelected()) {
                        prefs.use_fixed_font_size = useFixedFontSize.isSelected();
                        JOptionPane.showMessageDialog(null, GarverenGUIConstants
                                .get("PREFERENCES_font_size_restart"),
                                GarverenGUIConstants.get("PREFERENCES_font_size_restart_TITLE"),
                                JOptionPane.INFORMATION_MESSAGE);
                    }
    
                    // Project mode lives in a static on Garveren; it and the notice change only
                    // when the checkbox differs from that static value.
                    if (Garveren.preferencesFileUseProjectFrameNextTime != projectMode.isSelected())
                    {
                        JOptionPane.showMessageDialog(Garveren.mainFrame,
                                GarverenGUIConstants.get("PREFERENCES_project_changes_will_take_effect_after_restarting_garveren")
                        );
                        Garveren.preferencesFileUseProjectFrameNextTime = projectMode.isSelected();
                    }
    
                    prefs.check_update = checkUpdates.isSelected();
                    prefs.check_notifications = checkNotifications.isSelected();
                    prefs.showDeleteNodesPrompt = deleteNodesPrompt.isSelected();

                    // Radio pairs are stored as 1 or 0, and a pair with nothing selected gives 0.
                    prefs.table_mode = tableModeTabs.isSelected() ? 1 : 0;
                    prefs.node_table_connection_mode = tableConnectionLoose.isSelected() ?
                            1 : 0;
                    prefs.antiAliasing = useAntiAliasing.isSelected();
                    prefs.layout_mode = layoutModeInternal.isSelected()
                        ? 1 : 0;
                    prefs.dot_location = dotLocation.getText();
                 
                    // Only the selected network frame switches table mode now, and a
                    // TraversalFrame is left out. An ExceptionGarveren from setTableMode lands in the
                    // catch that reports a table mode failure.
                    GarverenNetworkFrame selectedInternalFrame = Garveren.mainFrame.getSelectedNetworkFrame();
                    if (selectedInternalFrame != null && !(selectedInternalFrame instanceof TraversalFrame)) {
                        selectedInternalFrame.setTableMode((prefs.table_mode));
                    }

                    // Runs after all prefs fields above are set; what it writes is decided inside
                    // SettingsParser.
                    SettingsParser.writeDotFile();
                    
                    // find out which button was hit
                    if (e.getActionCommand().equals(GarverenGUIConstants.get("OK_button"))) {

                        // Reached only when the command equals the OK label, so the dialog closes
                        // only after every step above has succeeded.
                        self.dispose();
                    }
                } catch (NumberOutOfRangeException ex) {
                } catch (ExceptionGarveren garveren) {
                    // Errors from setTableMode are reported as the table-mode message followed by
                    // the exception text. A NumberOutOfRangeException is caught just above without
                    // any message, and the dialog stays open.
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_toggle_table_mode_") + garveren.getMessage());
                } catch (Exception ex) {
                    // Any other exception is reported through GarverenGUIError, and the dialog
                    // stays open.
                    new GarverenGUIError(ex);
                }
        }
    }

    /** Specifies what todo if the cancel button is pressed */
    private class CancelListener implements ActionListener {

        /**
         * Specifies what todo if the cancel button is pressed. Closes the dialog.
         * 
         * @param e
         *            the action event
         */
        public void actionPerformed(ActionEvent e) {
            // reset colors
            for (int i = 0; i < oldColors.size(); i++) {
                // Writes each saved color back by index into the vector that the preview and color
                // buttons use. Only the colors need undoing, because the other controls were never
                // written to prefs. setElementAt needs prefs.barColors to be at least as long as
                // oldColors.
                prefs.barColors.setElementAt(oldColors.get(i), i);
            }

            // Closes without writing any other setting.
            self.dispose();
        }
    }

    /**
     * Shows a warning that no help is available, using a new AWT Frame as its owner.
     */
    private class HelpListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            Frame f = new Frame();
            JOptionPane.showMessageDialog(f, GarverenGUIConstants
                    .get("str_sorry_no_help_available"),
                    GarverenGUIConstants.get("str_sad_smiley"),
                    JOptionPane.WARNING_MESSAGE);

        }

    }

    /**
     * Event listener for all buttons used to choose the bar colors. Shows a color
     * chooser for the bar whose button was pressed, or restores the default colors.
     */

    private class ColorButtonListener implements ActionListener {

        /**
         * Labels in bar color order: position i here is index i in prefs.barColors. The default
         * button's label is handled separately, before this array is searched.
         */
        String[] commands = {
                GarverenGUIConstants.get("PREFERENCES_belief_bar"),
                GarverenGUIConstants.get("PREFERENCES_finding_bar"),
                GarverenGUIConstants.get("PREFERENCES_inconsistent_bar"),
                GarverenGUIConstants.get("PREFERENCES_likelihood_bar"),
                GarverenGUIConstants.get("PREFERENCES_lock_findings_bar"),
                GarverenGUIConstants.get("PREFERENCES_utility_bar"),
                GarverenGUIConstants.get("PREFERENCES_function_bar") };

        public void actionPerformed(ActionEvent e) {
            Color c;
            int t;

            String command = e.getActionCommand();

            // reset colors
            if (command.equals(GarverenGUIConstants.get("PREFERENCES_default"))) {
                // Restores seven fixed RGB colors at indexes 0 to 6, then redraws the preview and
                // returns without opening a chooser.
                prefs.barColors.set(0, new Color(0, 255, 0));
                prefs.barColors.set(1, new Color(255, 0, 0));
                prefs.barColors.set(2, new Color(190, 190, 190));
                prefs.barColors.set(3, new Color(0, 0, 255));
                prefs.barColors.set(4, new Color(255, 0, 255));
                prefs.barColors.set(5, new Color(0, 128, 0));
                prefs.barColors.set(6, new Color(153, 255, 255));

                painting.updateColors(prefs.barColors);
                painting.repaint();
                return;
            }

            else {
                // Linear search for the command's index; for example, the finding bar label gives
                // t = 1.
                t = -1;
                int i = 0;
                while (t == -1) {
                    if (commands[i].equals(command)) {
                        t = i;
                    }
                    i++;
                }
            }

            // Opens the chooser at the bar's current color; a null result means the user canceled,
            // and the color is kept.
            c = JColorChooser
                    .showDialog(Garveren.mainFrame, GarverenGUIConstants
                            .get("str_choose__color"), prefs.barColors.get(t));

            if (c != null) {
                prefs.barColors.set(t, c);
            }

            // Redrawn even after a cancel. prefs.barColors is already the painting's vector, so
            // this step mainly refreshes each bar's stored color.
            painting.updateColors(prefs.barColors);
            painting.repaint();
        }
    }

    /** The panel for painting the belief bar. */

    private class BeliefBarPainting extends JPanel {

		/**
		 * Same vector as prefs.barColors; entry i colors bar i.
		 */
		Vector<Color> colors;

        Vector<BarDrawer> bars;

        public BeliefBarPainting(Vector<Color> c) {

            colors = c;

            bars = new Vector<BarDrawer>();

            // Seven sample bars at x = 25 and 50 pixels apart (y = 5, 55, and so on up to 305),
            // each with fixed yes and no percentages for the preview.
            BarDrawer one = new BarDrawer(GarverenGUIConstants
                    .get("PREFERENCES_belief_bar"), 25, 5, 39.75f, 60.25f);
            one.setColor(colors.get(0));
            bars.add(one);

            BarDrawer two = new BarDrawer(GarverenGUIConstants
                    .get("PREFERENCES_finding_bar"), 25, 55, 100, 0);
            two.setColor(colors.get(1));
            bars.add(two);

            BarDrawer three = new BarDrawer(GarverenGUIConstants
                    .get("PREFERENCES_inconsistent_bar"), 25, 105, 39.7f,
                    60.3f);
            three.setColor(colors.get(2));
            bars.add(three);

            BarDrawer four = new BarDrawer(GarverenGUIConstants
                    .get("PREFERENCES_likelihood_bar"), 25, 155, 30.33f,
                    63.77f);
            four.setColor(colors.get(3));
            bars.add(four);

            BarDrawer five = new BarDrawer(GarverenGUIConstants
                    .get("PREFERENCES_lock_findings_bar"), 25, 205, 88.75f, 100);
            five.setColor(colors.get(4));
            bars.add(five);

            BarDrawer six = new BarDrawer(GarverenGUIConstants
                    .get("PREFERENCES_utility_bar"), 25, 255, 17f, 28f);
            six.setColor(colors.get(5));
            bars.add(six);

            BarDrawer seven = new BarDrawer(GarverenGUIConstants
                    .get("PREFERENCES_function_bar"), 25, 305, 0, 0);
            seven.setColor(colors.get(6));
            bars.add(seven);
        }

        /** Sets new colors. */
        public void updateColors(Vector<Color> c) {
            // Walks both lists in step and stops when the colors run out, so c must hold no more
            // entries than the seven bars.
            colors = c;

            ListIterator it = bars.listIterator();
            Iterator itt = c.iterator();
            BarDrawer b;
            Color cc;
            while (itt.hasNext()) {
                b = (BarDrawer) it.next();
                cc = (Color) itt.next();
                b.setColor(cc);
            }
        }

        /** Updates the belief bars painting. */

        public void paint(Graphics g) {

            // Clears only the clip area to white; each bar then draws over it.
            Rectangle r = g.getClipBounds();

            g.setColor(Color.white);
            g.fillRect(r.x, r.y, r.width, r.height);

            for (Iterator i = bars.iterator(); i.hasNext();) {
                BarDrawer b = (BarDrawer) i.next();
                b.paint(g);
            }
        }

        public float getAlignmentY() {
            return 0.5f;
        }

        /**
         * Minimum and maximum both return 150 by 300, so layouts that honor them keep the preview
         * at that size.
         */
        public Dimension getMinimumSize() {
            return new Dimension(150, 300);
        }

        public Dimension getMaximumSize() {
            return new Dimension(150, 300);
        }

        /** Class for painting one belief bar */

        private class BarDrawer {
            /**
             * Top-left corner of the bar's oval; the bars and texts are placed relative to it.
             */
            int x, y;

            /**
             * Percentages shown. Each pixel of bar length stands for 1.5 percent, so 100 gives a
             * bar (int) 66.67 = 66 pixels long.
             */
            float yes, no;

            Color color;

            String name;

            /**
             * Shared geometry: the stem runs at x + 9 (half the oval width), markers are 7 wide,
             * and bars start 4 pixels further on, at x + 20.
             */
            final static int ovalWidth = 18;

            final static int ovalHeight = 13;

            final static int barHeight = 10;

            final static int markerWidth = 7;

            public BarDrawer(String name, int x, int y, float yes, float no) {
                this.x = x;
                this.y = y;
                this.yes = yes;
                this.no = no;
                this.name = name;
            }

            public void setColor(Color c) {
                this.color = c;
            }

            public void paint(Graphics g) {

                // The oval and both bars are filled in the bar's color first, so the black
                // outlines drawn later sit on top.
                g.setColor(color);
                g.fillOval(x, y, ovalWidth, ovalHeight);

                // The yes bar is at y + 15 and the no bar at y + 30, each 10 high; for example,
                // yes = 39.75 gives (int) 26.5 = 26 pixels.
                g.fillRect(x + ovalWidth / 2 + markerWidth + 4, y + 15,
                        (int) (yes / 1.5), barHeight);

                g.fillRect(x + ovalWidth / 2 + markerWidth + 4, y + 30,
                        (int) (no / 1.5), barHeight);

                // gray shadow along the bottom and right edge of the bars
                g.setColor(new Color(100, 100, 100));

                // Shadows are drawn only for positive values; a zero value gets a dash further
                // down instead.
                if (yes > 0) {
                    // Bottom edge one pixel below the yes bar (y + 26), from x + 21 to just past
                    // the bar's end, then up the right side to y + 16.
                    g.drawLine(x + ovalWidth / 2 + markerWidth + 5, y + 16
                            + barHeight, x + ovalWidth / 2 + markerWidth + 6
                            + (int) (yes / 1.5), y + 16 + barHeight);
                    g.drawLine(x + ovalWidth / 2 + markerWidth + 6
                            + (int) (yes / 1.5), y + 16 + barHeight, x
                            + ovalWidth / 2 + markerWidth + 6
                            + (int) (yes / 1.5), y + 16);
                }
                if (no > 0) {
                    g.drawLine(x + ovalWidth / 2 + markerWidth + 5, y + 31
                            + barHeight, x + ovalWidth / 2 + markerWidth + 6
                            + (int) (no / 1.5), y + 31 + barHeight);
                    g.drawLine(x + ovalWidth / 2 + markerWidth + 6
                            + (int) (no / 1.5), y + 31 + barHeight, x
                            + ovalWidth / 2 + markerWidth + 6
                            + (int) (no / 1.5), y + 31);
                }
                Color c = color;
                g.setColor(Color.black);

                // Black outline of the oval and a vertical stem from just below it (y + 15) down
                // to the middle of the no bar (y + 35).
                g.drawOval(x, y, ovalWidth, ovalHeight);
                g.drawLine(x + ovalWidth / 2, y + ovalHeight + 2, x + ovalWidth
                        / 2, y + 30 + barHeight / 2);

                // Short horizontal markers run from the stem to where the bars start, at the
                // middles of the yes bar (y + 20) and the no bar (y + 35).
                g.drawLine(x + ovalWidth / 2, y + 15 + barHeight / 2,
                        x + ovalWidth / 2 + markerWidth, y + 15
                                + barHeight / 2);
                g.drawLine(x + ovalWidth / 2, y + 30 + barHeight
                        / 2, x + ovalWidth / 2 + markerWidth, y + 30
                        + barHeight / 2);

                if (yes == 0)// it's not displayed as a bar, so we indicate
                                // 0 with a dash
                {
                    // A 5 pixel dash from x + 21 to x + 26 at the middle of the bar's row.
                    g.drawLine(x + ovalWidth / 2 + markerWidth + 5, y
                            + 15 + barHeight / 2, x + ovalWidth / 2
                            + markerWidth + 10, y + 15 + barHeight / 2);
                }
                if (no == 0) {
                    g.drawLine(x + ovalWidth / 2 + markerWidth + 5, y
                            + 30 + barHeight / 2, x + ovalWidth / 2
                            + markerWidth + 10, y + 30 + barHeight / 2);
                }

                // The name of the bar (utility bar, belief bar, ...)
                // is drawn in the default font, bold 12
                g.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.BOLD, 12));
                // The bar name sits above the bars, starting at x + 22 with its baseline at y +
                // 10.
                g.drawString(name, x + ovalWidth / 2 + markerWidth + 6, y + 10);

                // The Yes and No labels
                g.drawString(GarverenGUIConstants.get("PREFERENCES_yes"), x
                        + ovalWidth / 2 + markerWidth + 120, y + 15
                        + barHeight);
                // The Yes and No labels start at x + 136, to the right of where the percentages
                // end.
                g.drawString(GarverenGUIConstants.get("PREFERENCES_no"), x
                        + ovalWidth / 2 + markerWidth + 120, y + 30
                        + barHeight);

                // The percentages are drawn in the default font, plain 12
                String s1 = (new Float(yes)).toString();
                // Both values use Float.toString; for example, 39.75 gives "39.75" and 0 gives
                // "0.0".
                String s2 = (new Float(no)).toString();
                g.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, 12));

                // right-align the percentages
                Rectangle2D.Float str1 = (Rectangle2D.Float) g.getFontMetrics()
                        .getStringBounds(s1, g);
                // The widths are measured after the plain font is set, so they match how the
                // strings are drawn.
                Rectangle2D.Float str2 = (Rectangle2D.Float) g.getFontMetrics()
                        .getStringBounds(s2, g);

                // Each string ends at x + 131 (9 + 7 + 115) because its start is moved left by its
                // measured width; for example, a 30 pixel wide string starts at x + 101.
                g.drawString(s1, x + ovalWidth / 2 + markerWidth
                        + (115 - (int) str1.getWidth()), y + 15 + barHeight);
                g.drawString(s2, x + ovalWidth / 2 + markerWidth
                        + (115 - (int) str2.getWidth()), y + 30 + barHeight);

            }
        }
    }

}
