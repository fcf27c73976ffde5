/*
 * Builds a modal dialog in which the user edits a Preferences object over three tabs: general
 * options, display options and bar colors. The constructor creates every control from current
 * values, most from prefs and several display settings from Garveren.mainFrame.preferences.
 * Nothing but the bar colors is written back until ApplyOKListener runs. That listener copies each
 * control into prefs and pushes the changes onto the main frame: file menu size, autosave daemon,
 * belief bars of open project frames, wallpaper, drag mode and table mode. Color buttons edit
 * prefs.barColors in place and repaint a preview, which is why CancelListener restores a snapshot
 * taken when the dialog opened.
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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PreferencesPane extends JDialog {
	JTabbedPane pane;
	GarverenGUIFrame frame;
	Box general, beliefBar;
	JPanel displayPane;
	/**
	 * Points at the dialog itself so the inner and anonymous listeners can use it as the parent of
	 * their file choosers and dispose it.
	 */
	PreferencesPane self;
	/**
	 * Read when the controls are built and overwritten on OK; its barColors vector is also changed
	 * directly by the color buttons before OK.
	 */
	Preferences prefs;
	JPanel buttons;
	JButton ok, cancel, apply, help;
	JComboBox language;
	CounterField recentlyUsed;
	CounterField autosave;
	CounterField mouseSensitivity;
	CounterField compilationWarning;
	CounterField grainSize;
	CounterField levelOfConcurrency;
	CounterField errorListSize;
	JCheckBox beepOnErrors;
	JCheckBox displayError;
	JCheckBox displayOOBNWarnings;
	JCheckBox useWallpaper;
	JCheckBox soundsEnabled;
	JCheckBox shadowsEnabled;
	JCheckBox showBeliefBar;
	PastingTextField chosenFileName;
	/**
	 * Wallpaper file picked with chooseFile; it stays null while the bundled default is shown, and
	 * its canonical path is what OK stores.
	 */
	File chosenFile;
	File driverFile;
	JLabel wallpaper;
	JButton chooseFile, chooseLogDir;
	PastingTextField defaultBrowserFile;
	PastingTextField logFileDir;
	PastingTextField driverField;
	/**
	 * Log directory behind logFileDir; the directory chooser replaces it, falling back to the
	 * parent when a plain file is chosen.
	 */
	File chosenLogFileDir = null;
	JLabel logFileLabel;
	JLabel driverLabel;
	JLabel defaultBrowser;
	JButton chooseBrowser;
	JButton driverButton;
	JCheckBox liveDrag;
	JCheckBox checkUpdates;
	SizedButton beliefBarButton, findingBarButton,
		inconsistentBarButton, likelihoodBarButton, lockFindingBarButton,
		utilityFindingBarButton, functionBarButton, defaultButton;
	BeliefBarPainting painting;
	JCheckBox useAntiAliasing;
	/**
	 * Copy of prefs.barColors made at construction, so Cancel can undo color edits that were
	 * already written straight into prefs.
	 */
	Vector<Color> oldColors;
	/**
	 * Flips on every click of showBeliefBar, so it is true only after an odd number of clicks; two
	 * clicks leave it false and OK treats the setting as unchanged.
	 */
	boolean showBeliefBarChanged;
	
	private JRadioButton tableModeTabs;
	private JRadioButton tableModeFrames;
	private JRadioButton tableConnectionLoose;
	private JRadioButton tableConnectionTight;
	private JRadioButton layoutModeInternal;
	private JRadioButton layoutModeDot;
	private JTextField dotLocation;
	private JButton browseDot;
	private JLabel dotLocationLabel;
	
	
	
	public PreferencesPane(Preferences prefs, GarverenGUIFrame frame) {
		// Modal and owned by the main frame, so input to that frame is blocked while the dialog is
		// shown.
		super(Garveren.mainFrame, GarverenGUIConstants.get("PREFERENCES"), true);
		self = this;
		setResizable(false);
		this.prefs = prefs;
		this.frame = frame;
		// The snapshot has to exist before any color button can write to prefs.barColors, since
		// the buttons and the preview share that vector.
		oldColors = new Vector<Color>(prefs.barColors);
		pane = new JTabbedPane();
		general = new Box(BoxLayout.Y_AXIS);
		beliefBar = new Box(BoxLayout.Y_AXIS);
		drawGeneralPane();
		drawBeliefBarPane();
		displayPane = drawDisplayPane();
		// Tabs are added in the order general, display, bar colors, so the general tab is the one
		// shown first.
		pane.add(general, GarverenGUIConstants.get("PREFERENCES_general_options"));
		pane.add(displayPane, GarverenGUIConstants.get("PREFERENCES_display_options"));
		pane.add(beliefBar, GarverenGUIConstants.get("PREFERENCES_belief_bar_colors"));
		buttons = new JPanel();
		ok = new JButton(GarverenGUIConstants.get("OK_button"));
		ok.addActionListener(new ApplyOKListener());
		cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
		cancel.addActionListener(new CancelListener());
		help = new JButton(GarverenGUIConstants.get("help_button"));
		help.addActionListener(new HelpListener());
		buttons.add(ok);
		buttons.add(cancel);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(pane, "Center");
		contentPane.add(buttons, "South");
		// The size is grown by 10 by 30 pixels over the preferred size only when os.name is
		// exactly "Linux"; on other systems no size is set here.
		if (System.getProperty("os.name").equals("Linux")) {
			setSize((int) getPreferredSize().getWidth() + 10,
					(int) getPreferredSize().getHeight() + 30);
		}
		// Enter in the dialog triggers OK, whose listener also closes it.
		getRootPane().setDefaultButton(ok);
		// Starts clean so OK reacts only to clicks on showBeliefBar made after the dialog was
		// built.
		showBeliefBarChanged = false;
	} // PreferencesPane()
	
	
	/**
	 * Lays out the general tab as three parallel 14-row grids (labels, fields, help text) plus a
	 * four-row block of file paths. Each setting adds exactly one component to each of the three
	 * grids in the same order, so rows line up; adding or removing a setting must keep all three
	 * in step and the row count at 14.
	 */
	private void drawGeneralPane() {
		JPanel labels = new JPanel(new GridLayout(14, 1)), 
			field = new JPanel(new GridLayout(14, 1)),
			help = new JPanel(new GridLayout(14, 1));
		TitledPanel generalMain = new TitledPanel(GarverenGUIConstants.get("PREFERENCES_general_options"));
		String[] languages = {GarverenGUIConstants.get("PREFERENCES_language_english"),
				GarverenGUIConstants.get("PREFERENCES_language_japanese")};
		language = new JComboBox(languages);
		// Index 0 is the English entry and 1 the Japanese one, so prefs.language must be 0 or 1
		// here.
		language.setSelectedIndex(prefs.language);
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_language")));
		field.add(language);
		help.add(new JLabel(""));
		recentlyUsed = new CounterField(GarverenGUIConstants.get("str_file_number"), 0, 9, prefs.recently_used);
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_recently_used")));
		field.add(recentlyUsed);
		help.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_file_menu_entries")));
		autosave = new CounterField(GarverenGUIConstants.get("str_autosave_interval"), 0, 60, prefs.autosave);
		JLabel autosaveLbl = new JLabel(GarverenGUIConstants.get("PREFERENCES_autosave_every")),
			autosaveTxt = new JLabel(GarverenGUIConstants.get("PREFERENCES_autosave_minutes"));
        labels.add(autosaveLbl);
        field.add(autosave);
        help.add(autosaveTxt);
        
		// The autosave label, counter and unit text stay greyed out unless the frame reports a
		// non-empty user home; a null or empty home disables all three.
		boolean tmpBool = ((frame.getUserHome() != null) && (frame.getUserHome().length() > 0));
		autosaveLbl.setEnabled(tmpBool);
		autosave.setEnabled(tmpBool);
		autosaveTxt.setEnabled(tmpBool);

		beepOnErrors = new JCheckBox();
		beepOnErrors.setSelected(prefs.beep_on_errors);
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_when_errors_occur")));
		field.add(beepOnErrors);
		help.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_beep")));
		displayError = new JCheckBox();
		displayError.setSelected(prefs.display_errors);
		labels.add(new JLabel(""));
		field.add(displayError);
		help.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_display_error")));
		errorListSize = new CounterField(GarverenGUIConstants.get("str_size_of_error_list"), 0, 30, prefs.error_list_size, 2);
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_errors_in_errorlist")));
		field.add(errorListSize);
		help.add(new JLabel(""));		
		displayOOBNWarnings = new JCheckBox();
		displayOOBNWarnings.setSelected(prefs.display_oobn_warnings);
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_display_oobn_warnings")));
		field.add(displayOOBNWarnings);
		help.add(new JLabel(""));
		// The compilation limit can go down to 0, while the concurrency and grain-size counters
		// below start at 1.
		compilationWarning = new CounterField(GarverenGUIConstants.get("str_limit_on_jt_size"), 0, 100000, prefs.compilation_warning, 6);
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_compilation_warning")));
		field.add(compilationWarning);
		help.add(new JLabel(GarverenGUIConstants.get("str__zero_to_disable_")));
		levelOfConcurrency = new CounterField(GarverenGUIConstants.get("PREFERENCES_level_of_concurrency"), 1, 10000000, prefs.level_of_concurrency, 6);
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_level_of_concurrency")));
		field.add(levelOfConcurrency);
		help.add(new JLabel(GarverenGUIConstants.get("str__one_to_disable_")));		
		grainSize = new CounterField(GarverenGUIConstants.get("PREFERENCES_grain_size"), 1, 1000000000, prefs.grain_size, 6);
		grainSize.setFieldMaximumSize(70);
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_grain_size")));
		field.add(grainSize);
		help.add(new JLabel(""));
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_show_belief_bar")));
		showBeliefBar = new JCheckBox();
		showBeliefBar.setSelected(prefs.show_belief_bar);
		// Records whether the checkbox changed since the dialog opened; see showBeliefBarChanged.
		showBeliefBar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showBeliefBarChanged = !showBeliefBarChanged;
			} });
		field.add(showBeliefBar);
		help.add(new JLabel(""));
		liveDrag = new JCheckBox();
		// Checked means drag_mode 0; any other stored value leaves it unchecked, and OK writes
		// back only 0 or 1.
		liveDrag.setSelected(prefs.drag_mode==0);
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_live_drag")));
		field.add(liveDrag);
		help.add(new JLabel(""));
		
		checkUpdates = new JCheckBox();
		checkUpdates.setSelected(prefs.check_update);
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_check_updates")));
		field.add(checkUpdates);
		help.add(new JLabel(""));
		
		useWallpaper = new JCheckBox();
		useWallpaper.setSelected(prefs.use_wallpaper);
		// Enables the wallpaper name field, its chooser and its label together with the checkbox;
		// those three are created further down, before any click can arrive.
		useWallpaper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chosenFileName.setEnabled(useWallpaper.isSelected());
				chooseFile.setEnabled(useWallpaper.isSelected());
				wallpaper.setEnabled(useWallpaper.isSelected());
			} });
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_use_wallpaper")));
		field.add(useWallpaper);
		help.add(new JLabel(""));
		JPanel generalPanel = new JPanel();
		generalPanel.setLayout(new BoxLayout(generalPanel, BoxLayout.X_AXIS));
		generalPanel.add(labels);
		generalPanel.add(field);
		generalPanel.add(help);

		JPanel filesPanel = new JPanel(new BorderLayout(5, 5));
		JPanel filenames = new JPanel(new GridLayout(4, 1));
		JPanel files = new JPanel(new GridLayout(4, 1));
		JPanel fileChoosers = new JPanel(new GridLayout(4, 1));
		chosenFileName = new PastingTextField();
		chosenFile = null;

		// This path names the bundled wallpaper, shown as the localized default label with
		// chosenFile left null. Any other path is taken as a file, and a missing file unchecks
		// useWallpaper even when the preference is on.
		if (prefs.wallpaper_name.equals("icons/background.gif")) {
			chosenFileName.setText(GarverenGUIConstants.get("str_default"));
		} else {
			chosenFile = new File(prefs.wallpaper_name);
			chosenFileName.setText(chosenFile.getName());
			useWallpaper.setSelected(prefs.use_wallpaper && chosenFile.exists());
		}
		chooseFile = new JButton(GarverenGUIConstants.get("PREFERENCES_choose"));
		chooseFile.addActionListener(new ActionListener() {
			// Opens the loader at the current file; on approval chosenFile is replaced and only
			// its name, not the full path, appears in the field.
			public void actionPerformed(ActionEvent e) {
				GarverenFileLoader chooser =
					new GarverenFileLoader(7, chosenFile, 0);
				if (chooser.showDialog(self) == JFileChooser.APPROVE_OPTION) {
					chosenFile = chooser.getSelectedFile();
					chosenFileName.setText(chosenFile.getName());
				}
			} });
		wallpaper = new JLabel(GarverenGUIConstants.get("PREFERENCES_wallpaper"));
		// The starting enabled state is set here because the checkbox listener fires only on later
		// clicks.
		chosenFileName.setEnabled(useWallpaper.isSelected());
		chooseFile.setEnabled(useWallpaper.isSelected());
		wallpaper.setEnabled(useWallpaper.isSelected());
		filenames.add(wallpaper); files.add(chosenFileName);
		fileChoosers.add(chooseFile);
 
		// The default log directory is the user home string joined directly with "logs", with no
		// separator added; a home of "/home/u/" gives "/home/u/logs". A stored non-empty logdir
		// overrides it, and OK stores "" again while the field still equals this default.
		String logDirPath = frame.getUserHome() + "logs";
		if (prefs.logdir.length() != 0) {
			logDirPath = prefs.logdir;
		}

		chosenLogFileDir = new File(logDirPath);

		chooseLogDir = new JButton(GarverenGUIConstants.get("PREFERENCES_choose"));
		chooseLogDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GarverenFileLoader chooser =
					new GarverenFileLoader(101, chosenLogFileDir, 0);
				if (chooser.showDialog(self) == JFileChooser.APPROVE_OPTION) {
					// A plain file chosen here stands for its parent directory; if that parent is
					// null the text field keeps its old value.
					if (!chooser.getSelectedFile().isDirectory()) {
						chosenLogFileDir = chooser.getSelectedFile().getParentFile();
					} else {
						chosenLogFileDir = chooser.getSelectedFile();
					}
					if (chosenLogFileDir != null) {
						logFileDir.setText(chosenLogFileDir.getPath());
					}
				}
			} });
        logFileDir = new PastingTextField(logDirPath);
        logFileLabel = new JLabel(GarverenGUIConstants.get("PREFERENCES_log_file_dir"));
		filenames.add(logFileLabel); files.add(logFileDir);
		fileChoosers.add(chooseLogDir);
		
		
		//driver
    	String driverDirPath = "";
		if (prefs.driverdir.length() != 0) {
			driverDirPath = prefs.driverdir;
		}
 
		driverFile = new File(driverDirPath);

		driverButton = new JButton(GarverenGUIConstants.get("PREFERENCES_choose"));
		driverButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen entry replaces driverFile whether it is a file or a directory, and
				// its full path goes into the field.
				GarverenFileLoader chooser =
					new GarverenFileLoader(15, driverFile, 0);
				if (chooser.showDialog(self) == JFileChooser.APPROVE_OPTION) {
					driverFile = chooser.getSelectedFile();
					if (driverFile != null) {
						driverField.setText(driverFile.getPath());
					}
				}
			} });
        driverField = new PastingTextField(driverDirPath);
        driverLabel = new JLabel(GarverenGUIConstants.get("PREFERENCES_driver_dir"));
		filenames.add(driverLabel); files.add(driverField);
		fileChoosers.add(driverButton);
		
		
		
		defaultBrowser = new JLabel(GarverenGUIConstants.get("PREFERENCES_browser"));
		defaultBrowserFile = new PastingTextField(prefs.default_browser);
		chooseBrowser = new JButton(GarverenGUIConstants.get("PREFERENCES_choose_browser"));
		chooseBrowser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Starts the chooser at whatever path is typed in the field; on approval the
				// canonical path replaces the text, and if resolving it throws, an error is shown
				// and the text stays as it was.
				GarverenFileLoader chooser =
					new GarverenFileLoader(11, new File(defaultBrowserFile.getText()), 0);
				if (chooser.showDialog(self) == JFileChooser.APPROVE_OPTION) {
					try {
						defaultBrowserFile.setText(chooser.getSelectedFile().getCanonicalPath());
					} catch (Exception ex) {
						new GarverenGUIError(GarverenGUIConstants.get("str_the_chosen_file_is_not_valid"));
					}
				}
			} });
		filenames.add(defaultBrowser);
		files.add(defaultBrowserFile);
		fileChoosers.add(chooseBrowser);
		
		filesPanel.add(filenames, BorderLayout.WEST);
		filesPanel.add(files, BorderLayout.CENTER);
		filesPanel.add(fileChoosers, BorderLayout.EAST);
		// Wrapping the block at NORTH keeps the grids at their preferred height instead of
		// stretching them over the tab.
		JPanel ffsorry = new JPanel(new BorderLayout());
		ffsorry.add(filesPanel, BorderLayout.NORTH);
		generalMain.setLayout(new BorderLayout());
		generalMain.add(generalPanel, BorderLayout.NORTH);
		generalMain.add(ffsorry, BorderLayout.CENTER);
		JPanel jeroen = new JPanel(new BorderLayout());
		jeroen.add(generalMain, BorderLayout.NORTH);

		// Returning 0 from getAlignmentX makes the tab's vertical Box align this row at its left
		// edge.
		Box container = new Box(BoxLayout.X_AXIS) {
			public float getAlignmentX() {
				return 0.0f;
			}
		};
		// The icon is loaded through the system class loader, so the image has to be on the class
		// path.
		JLabel icon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeicon.gif")));
		icon.setAlignmentY(0.0f);
		jeroen.setAlignmentY(0.0f);
		container.add(icon);
		container.add(Box.createRigidArea(new Dimension(10,10)));
		container.add(jeroen);
		general.add(container);
	} // drawGeneralPane()

	/**
	 * Builds the display tab: table mode and table activator radio pairs, the graph layout choice
	 * with the dot program path, and the anti-aliasing box. Table mode comes from prefs, while the
	 * activator, layout mode, dot path and anti-aliasing come from Garveren.mainFrame.preferences;
	 * OK writes all of them into prefs.
	 */
	private JPanel drawDisplayPane() {
		JPanel result = new JPanel(new BorderLayout(10, 10));
		JPanel tables = new TitledPanel(GarverenGUIConstants.get("PREFERENCES_tables")),
		        tableTypes = new JPanel(new BorderLayout()),
				labels = new JPanel(new GridLayout(2, 1)),
		        tableTypesButtons = new JPanel(new GridLayout(2, 1));
		tables.setLayout(new GridLayout(2, 1));
		tableModeTabs = new JRadioButton(GarverenGUIConstants.get("PREFERENCES_table_mode_tabbed"));
		// table_mode 1 selects tabs and 0 selects frames; any other value leaves neither button
		// selected.
		tableModeTabs.setSelected(prefs.table_mode==1);
		tableModeFrames = new JRadioButton(GarverenGUIConstants.get("PREFERENCES_table_mode_framed"));
		tableModeFrames.setSelected(prefs.table_mode==0);
		ButtonGroup tableGroup = new ButtonGroup();
		tableGroup.add(tableModeTabs);
		tableGroup.add(tableModeFrames);
		labels.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_table_mode")));
		tableTypesButtons.add(tableModeTabs);
        tableTypesButtons.add(tableModeFrames);
        tableTypes.add(labels, BorderLayout.WEST);
        tableTypes.add(tableTypesButtons);
        tables.add(tableTypes);
        
        JPanel tableActivator = new JPanel(new BorderLayout()),
    		labels2 = new JPanel(new GridLayout(2, 1)),
            connections = new JPanel(new GridLayout(2, 1)); 
        
		ButtonGroup connectionGroup = new ButtonGroup();
		labels2.add(new JLabel(GarverenGUIConstants.get("PREFERENCES_table_activator")));
		tableConnectionTight = new JRadioButton(GarverenGUIConstants.get("PREFERENCES_table_activator_selection"));
		tableConnectionLoose = new JRadioButton(GarverenGUIConstants.get("PREFERENCES_table_activator_ctrl_click"));
		connectionGroup.add(tableConnectionLoose);
		connectionGroup.add(tableConnectionTight);
                // node_table_connection_mode 1 selects ctrl-click, and any other value selects the
                // selection option. This is read from Garveren.mainFrame.preferences, not from prefs.
                tableConnectionLoose.setSelected(Garveren.mainFrame.preferences.node_table_connection_mode==1);
		// Tight always mirrors loose, so exactly one activator button starts selected.
		tableConnectionTight.setSelected(!tableConnectionLoose.isSelected());
        connections.add(tableConnectionLoose);
        connections.add(tableConnectionTight);
        tableActivator.add(connections);

        tableActivator.add(labels2, BorderLayout.WEST);
        
        
        tables.add(tableActivator);
        
		JPanel graphLayoutPanel = new TitledPanel(GarverenGUIConstants.get("PREFERENCES_graph_layout"));
		layoutModeInternal = new JRadioButton(GarverenGUIConstants.get("PREFERENCES_layout_mode_internal"));
		// Both layout buttons refresh the enabled state of the dot path controls when clicked.
		layoutModeInternal.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){enableDotLocation();}});
		
		layoutModeDot = new JRadioButton(GarverenGUIConstants.get("PREFERENCES_layout_mode_dot"));
		layoutModeDot.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){enableDotLocation();}});
		ButtonGroup layoutGroup = new ButtonGroup();
		layoutGroup.add(layoutModeInternal);
		layoutGroup.add(layoutModeDot);
		// layout_mode 1 selects the internal layout and 0 selects dot; any other value selects
		// neither, which leaves the dot controls disabled.
		layoutModeInternal.setSelected(Garveren.mainFrame.preferences.layout_mode==1);
		layoutModeDot.setSelected(Garveren.mainFrame.preferences.layout_mode==0);

		dotLocation = new JTextField(Garveren.mainFrame.preferences.dot_location);
		browseDot = new JButton(GarverenGUIConstants.get("PREFERENCES_browse"));
		browseDot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GarverenFileLoader chooser =
					new GarverenFileLoader(11, new File(dotLocation.getText()), 0);
				if (chooser.showDialog(self) == JFileChooser.APPROVE_OPTION) {
					try {
						dotLocation.setText(chooser.getSelectedFile().getCanonicalPath());
					} catch (Exception ex) {
						new GarverenGUIError(GarverenGUIConstants.get("str_the_chosen_file_is_not_valid"));
					}
				}
			}
		});
		
		graphLayoutPanel.setLayout(new GridLayout(3,1));
		graphLayoutPanel.add(layoutModeInternal);
		graphLayoutPanel.add(layoutModeDot);
		JPanel dotPanel = new JPanel(new BorderLayout());
		dotLocationLabel = new JLabel(GarverenGUIConstants.get("PREFERENCES_location_of_dot"));
		dotPanel.add(dotLocationLabel, BorderLayout.WEST);
		dotPanel.add(dotLocation);
		dotPanel.add(browseDot, BorderLayout.EAST);
		graphLayoutPanel.add(dotPanel);
		// Has to run after dotLocationLabel is created, because enableDotLocation touches all
		// three dot controls; it sets their starting state from the layout selection.
		enableDotLocation();
		
		
		
		JLabel icon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/display.gif")));
		JPanel iconPanel = new JPanel(new BorderLayout());
		iconPanel.add(icon, BorderLayout.NORTH);
		useAntiAliasing = new JCheckBox(GarverenGUIConstants.get("PREFERENCES_use_antialiasing"));
		useAntiAliasing.setSelected(Garveren.mainFrame.preferences.antiAliasing);
		
		JPanel content = new JPanel(new BorderLayout());
		content.add(tables,BorderLayout.NORTH);
		content.add(graphLayoutPanel);
		content.add(useAntiAliasing, BorderLayout.SOUTH);
		JPanel tmp = new JPanel(new BorderLayout());
		tmp.add(content, BorderLayout.NORTH);
		
		result.add(iconPanel, BorderLayout.WEST);
		result.add(tmp);
		return result;
	}

	/**
	 * The dot path label, field and browse button are enabled only while the dot layout button is
	 * selected.
	 */
	private void enableDotLocation(){
		boolean state = layoutModeDot.isSelected();		
		browseDot.setEnabled(state);
		dotLocation.setEnabled(state);
		dotLocationLabel.setEnabled(state);
	}
	
	
	
	
	
	/**
	 * Builds the color tab: one button per bar color, a default button, and a BeliefBarPainting
	 * preview drawn from prefs.barColors. Each button's action command must equal the label that
	 * ColorButtonListener lists at the matching position, so button labels, that list, the preview
	 * bars and the barColors indices share one order from 0 to 6.
	 */
	public void drawBeliefBarPane() {
		Box buttons = new Box(BoxLayout.Y_AXIS);
		beliefBarButton = new SizedButton(
				GarverenGUIConstants.get("PREFERENCES_belief_bar"), 130);
		// Every button gets its own listener instance; the listener tells buttons apart only by
		// action command.
		beliefBarButton.addActionListener(new ColorButtonListener());
		findingBarButton = new SizedButton(
				GarverenGUIConstants.get("PREFERENCES_finding_bar"), 130);
		findingBarButton.addActionListener(new ColorButtonListener());
		inconsistentBarButton = new SizedButton(
				GarverenGUIConstants.get("PREFERENCES_inconsistent_bar"), 130);
		inconsistentBarButton.addActionListener(new ColorButtonListener());
		likelihoodBarButton = new SizedButton(
				GarverenGUIConstants.get("PREFERENCES_likelihood_bar"), 130);
		likelihoodBarButton.addActionListener(new ColorButtonListener());
		lockFindingBarButton = new SizedButton(
				GarverenGUIConstants.get("PREFERENCES_lock_findings_bar"), 130);
		lockFindingBarButton.addActionListener(new ColorButtonListener());
		utilityFindingBarButton = new SizedButton(
				GarverenGUIConstants.get("PREFERENCES_utility_bar"), 130);
		utilityFindingBarButton.addActionListener(new ColorButtonListener());
		functionBarButton = new SizedButton(
				GarverenGUIConstants.get("PREFERENCES_function_bar"), 130);
		functionBarButton.addActionListener(new ColorButtonListener());
		defaultButton = new SizedButton(
				GarverenGUIConstants.get("PREFERENCES_default"), 130);
		defaultButton.addActionListener(new ColorButtonListener());
		beliefBarButton.setAlignmentX(0.0f);
		findingBarButton.setAlignmentX(0.0f);
		inconsistentBarButton.setAlignmentX(0.0f);
		likelihoodBarButton.setAlignmentX(0.0f);
		lockFindingBarButton.setAlignmentX(0.0f);
		utilityFindingBarButton.setAlignmentX(0.0f);
		functionBarButton.setAlignmentX(0.0f);
		buttons.add(beliefBarButton);
		buttons.add(Box.createVerticalGlue());
		buttons.add(findingBarButton);
		buttons.add(Box.createVerticalGlue());
		buttons.add(inconsistentBarButton);
		buttons.add(Box.createVerticalGlue());
		buttons.add(likelihoodBarButton);
		buttons.add(Box.createVerticalGlue());
		buttons.add(lockFindingBarButton);
		buttons.add(Box.createVerticalGlue());
		buttons.add(utilityFindingBarButton);
		buttons.add(Box.createVerticalGlue());
		buttons.add(functionBarButton);
		buttons.add(Box.createVerticalGlue());
		buttons.add(defaultButton);
		JPanel paintPanel = new JPanel();
		paintPanel.setPreferredSize(new Dimension(200, 260));
		// The preview keeps a reference to prefs.barColors and reads indices 0 to 6, so the vector
		// needs at least seven colors.
		painting = new BeliefBarPainting(prefs.barColors);
		paintPanel.setLayout(new GridLayout());
		paintPanel.add(painting);
		paintPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		TitledPanel barPanel = new TitledPanel(
				GarverenGUIConstants.get("PREFERENCES_bar_colors"));
		barPanel.setLayout(new BoxLayout(barPanel, BoxLayout.X_AXIS));
		barPanel.add(buttons);
		barPanel.add(Box.createRigidArea(new Dimension(10,10)));
		barPanel.add(paintPanel);
		barPanel.setAlignmentY(0.0f);
		JPanel barP = new JPanel();
		barP.setLayout(new BoxLayout(barP, BoxLayout.X_AXIS));
		barP.add(barPanel);
		//container wrapper
		Box container = new Box(BoxLayout.X_AXIS) {
			public float getAlignmentX() { return 0.0f; }
		};
		JLabel icon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/bars.gif")));
		barP.setAlignmentY(0.0f);
		icon.setAlignmentY(0.0f);
		container.add(icon);
		container.add(Box.createRigidArea(new Dimension(10,10)));
		container.add(barPanel);
		beliefBar.add(container);

	} // drawBeliefBarPane()


	/**
	 * Copies the controls into prefs in a fixed order and applies their effects at once, then
	 * closes the dialog only when the action command equals the OK label. An exception stops the
	 * copy part way, so settings handled before it keep their new values and the dialog stays
	 * open: NumberOutOfRangeException ends it with no message, ExceptionGarveren is reported as a
	 * table-mode failure, and anything else is shown as an error.
	 */
	private class ApplyOKListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				// Storing "" while the field still shows the default keeps logdir following the
				// user home rather than a fixed path.
				if (logFileDir.getText().equals(frame.getUserHome() + "logs"))
					prefs.logdir = "";
				else
					prefs.logdir = logFileDir.getText();
				prefs.driverdir = driverField.getText();
				prefs.recently_used = recentlyUsed.getValue();
				// Compares before overwriting, so the restart notice appears only when the
				// selected language differs from the stored one.
				if (prefs.language != language.getSelectedIndex())
					JOptionPane.showMessageDialog(null, GarverenGUIConstants.get("PREFERENCES_language_restart"), GarverenGUIConstants.get("PREFERENCES_language_restart_TITLE"), JOptionPane.INFORMATION_MESSAGE);
				prefs.language = language.getSelectedIndex();
				// The recent file list is resized to the new count before the menu is rebuilt from
				// it.
				Garveren.mainFrame.fileList.setSize(prefs.recently_used);
				Garveren.mainFrame.updateFileListMenu();
				prefs.autosave = autosave.getValue();
				// A new AutoSaveDaemon starts only for a positive interval when none exists or the
				// previous one has ended; a running daemon is left alone, and an interval of 0
				// stops nothing here.
				if ((prefs.autosave > 0) && ((Garveren.mainFrame.autoSaver == null) || (! Garveren.mainFrame.autoSaver.isAlive()))) {
					Garveren.mainFrame.autoSaver = new AutoSaveDaemon();
					Garveren.mainFrame.autoSaver.start();
				}
				prefs.beep_on_errors = beepOnErrors.isSelected();
				prefs.display_errors = displayError.isSelected();
				prefs.display_oobn_warnings = displayOOBNWarnings.isSelected();
				prefs.error_list_size = errorListSize.getValue();
				prefs.compilation_warning = compilationWarning.getValue();
				prefs.level_of_concurrency  = levelOfConcurrency.getValue();
				prefs.grain_size  = grainSize.getValue();
				prefs.show_belief_bar = showBeliefBar.isSelected();
				JInternalFrame array[] = Garveren.mainFrame.desktop.getAllFrames();
				for (int i = 0; i < array.length; i++) {
					// Frames in run mode get their bars switched on or off at once, but only when
					// the checkbox really changed. All other frames, and run-mode frames when
					// nothing changed, just get the stored flag. Every internal frame on the
					// desktop is taken to be a GarverenProjectFrame.
					if (showBeliefBarChanged && ((GarverenProjectFrame) array[i]).runMode) {
						if (showBeliefBar.isSelected()) {
							((GarverenProjectFrame) array[i]).enableBeliefBar();
						} else {
							((GarverenProjectFrame) array[i]).disableBeliefBar();
						}
					} else {
						((GarverenProjectFrame) array[i]).setBeliefBarsShown(prefs.show_belief_bar);
					}
				}
				prefs.use_wallpaper = useWallpaper.isSelected();
				try {
					// The default label or an empty field selects the bundled image; otherwise the
					// canonical path of chosenFile is stored, and a failure reports the error and
					// turns wallpaper off.
					if (chosenFileName.getText().equals(GarverenGUIConstants.get("str_default")) || chosenFileName.getText().equals("")) {
						prefs.wallpaper_name = "icons/background.gif";
					} else {
						prefs.wallpaper_name = chosenFile.getCanonicalPath();
					}
				} catch (Exception ex) {
					new GarverenGUIError(ex);
					prefs.use_wallpaper = false;
				}
				prefs.default_browser = defaultBrowserFile.getText();
				
				
				// Turning wallpaper off takes the current background label off the desktop and
				// drops it.
				if ((! prefs.use_wallpaper) && (frame.background != null)) {
					frame.desktop.remove(frame.background);
					frame.background = null;
				}
				
				// Builds the image from a file URL for a user path or from the class path for the
				// bundled one, then swaps in a new label sized to the image. Any failure here
				// turns wallpaper off and removes the label.
				if (prefs.use_wallpaper) {
					try {
						if (! prefs.wallpaper_name.equals("icons/background.gif")) {
							frame.wallPaperImage = Toolkit.getDefaultToolkit().createImage(
									(new File(prefs.wallpaper_name)).toURI().toURL());
						} else {
							frame.wallPaperImage = Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource(prefs.wallpaper_name));
						}
						if (frame.background != null) {
							frame.desktop.remove(frame.background);
						}
						frame.wallPaper = new ImageIcon(frame.wallPaperImage);
						frame.background = new JLabel(frame.wallPaper);
						frame.background.setBounds(0, 0, frame.wallPaper.getIconWidth(), frame.wallPaper.getIconHeight());
						// Layer Integer.MIN_VALUE puts the label below every other layer of the
						// desktop pane, so all internal frames draw over it.
						frame.desktop.add(frame.background, new Integer(Integer.MIN_VALUE));
						frame.updateBackground();
					} catch (Exception exc) {
						prefs.use_wallpaper = false;
						if (frame.background != null) {
							frame.desktop.remove(frame.background);
							frame.background = null;
						}
					}
				}
				// 0 and 1 are the values JDesktopPane uses for live and outline dragging, so the
				// stored value can go straight to setDragMode.
				prefs.drag_mode = liveDrag.isSelected() ? 0 : 1;
				frame.desktop.setDragMode(prefs.drag_mode);
				frame.repaint();
				prefs.check_update = checkUpdates.isSelected();
				// Each radio pair is stored as 1 or 0 from one button of the pair; the other
				// button's state is implied.
				prefs.table_mode = tableModeTabs.isSelected() ? 1 : 0;
                                prefs.node_table_connection_mode = tableConnectionLoose.isSelected() ? 1 : 0;
        prefs.antiAliasing = useAntiAliasing.isSelected();
        prefs.layout_mode = layoutModeInternal.isSelected() ? 1 : 0;
        prefs.dot_location = dotLocation.getText();
		// Table mode is applied at once only to the selected project frame. An ExceptionGarveren from
		// this step is reported as a table-mode failure.
		GarverenProjectFrame pf = Garveren.mainFrame.getSelectedProjectFrame();
		if (pf != null)
			pf.setTableMode(prefs.table_mode);
		Garveren.mainFrame.writeDotFile();
		
				if (e.getActionCommand().equals(GarverenGUIConstants.get("OK_button")))
					self.dispose();
			} catch (NumberOutOfRangeException ex) {
			} catch (ExceptionGarveren hex) {
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_toggle_table_mode_") + hex.getMessage());
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		} // actionPerformed()
	} // class ApplyOKListener

	/**
	 * Puts back every color saved in oldColors, index by index, which undoes both single color
	 * edits and the default button, then closes the dialog; the other settings were never written,
	 * so nothing else needs undoing.
	 */
	private class CancelListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// copy back the old colors
			for (int i = 0; i < oldColors.size(); i++)
				prefs.barColors.setElementAt(oldColors.get(i), i);
			self.dispose();
		} // actionPerformed()
	} // class CancelListener

	private class HelpListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The notice gets a fresh Frame as its parent instead of this dialog.
			JOptionPane.showMessageDialog(new Frame(),
					GarverenGUIConstants.get("str_sorry_no_help_available"),
					GarverenGUIConstants.get("str_sad_smiley"),
					JOptionPane.WARNING_MESSAGE);
		} // actionPerformed()
	} // class HelpListener
	
	/**
	 * Maps a clicked color button to its barColors index by finding its action command in
	 * commands; the position in the list is the index, so the finding bar label at position 1
	 * edits barColors entry 1.
	 */
	private class ColorButtonListener implements ActionListener {
		String[] commands = {GarverenGUIConstants.get("PREFERENCES_belief_bar"),
			GarverenGUIConstants.get("PREFERENCES_finding_bar"),
			GarverenGUIConstants.get("PREFERENCES_inconsistent_bar"),
			GarverenGUIConstants.get("PREFERENCES_likelihood_bar"),
			GarverenGUIConstants.get("PREFERENCES_lock_findings_bar"),
			GarverenGUIConstants.get("PREFERENCES_utility_bar"),
			GarverenGUIConstants.get("PREFERENCES_function_bar")
		};
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			// The default button writes seven fixed RGB colors into indices 0 to 6 and repaints
			// without asking the user.
			if (command.equals(GarverenGUIConstants.get("PREFERENCES_default"))) {
				prefs.barColors.set(0, new Color(0,255,0));
				prefs.barColors.set(1, new Color(255,0,0));
				prefs.barColors.set(2, new Color(190,190,190));
				prefs.barColors.set(3, new Color(0,0,255));
				prefs.barColors.set(4, new Color(255,0,255));
				prefs.barColors.set(5, new Color(0,128,0));
				prefs.barColors.set(6, new Color(153,255,255));
				painting.updateColors(prefs.barColors);
				painting.repaint();
				return;
			}
			//find color number;
			int i = -1;
			int j = 0;
			// Linear search that stops at the first label equal to the command.
			while (i==-1) {
				if (commands[j].equals(command))
					i = j;
				j++;
			}
			// The chooser opens on the current color; cancelling returns null and leaves the entry
			// unchanged, though the preview is still refreshed.
			Color color = JColorChooser.showDialog(Garveren.mainFrame, 
					GarverenGUIConstants.get("str_choose__color"), 
					prefs.barColors.get(i));
			if (color != null)
				prefs.barColors.set(i, color);
			painting.updateColors(prefs.barColors);
			painting.repaint();
		} // actionPerformed()
	} // class ColorButtonListener
	
	/**
	 * Draws a fixed sample of seven bars, one per color, each with preset yes and no values, as a
	 * preview of the chosen colors.
	 */
	private class BeliefBarPainting extends JPanel {
		Vector<Color> colors;
		Vector<BarDrawer> bars;
		
		public BeliefBarPainting(Vector<Color> colors) {
			this.colors = colors;
			bars = new Vector<BarDrawer>();
			// Bars sit at x 25 and 50 pixels apart vertically, from y 5 to y 305, taking their
			// colors by index in the same order as the color buttons.
			BarDrawer bar = new BarDrawer(GarverenGUIConstants.get("PREFERENCES_belief_bar"), 25, 5, 39.75f, 60.25f);
			bar.setColor(colors.get(0));
			bars.add(bar);
			bar = new BarDrawer(GarverenGUIConstants.get("PREFERENCES_finding_bar"), 25, 55, 100.0f, 0.0f);
			bar.setColor(colors.get(1));
			bars.add(bar);
			bar = new BarDrawer(GarverenGUIConstants.get("PREFERENCES_inconsistent_bar"), 25, 105, 39.7f, 60.3f);
			bar.setColor(colors.get(2));
			bars.add(bar);
			bar = new BarDrawer(GarverenGUIConstants.get("PREFERENCES_likelihood_bar"), 25, 155, 30.33f, 63.77f);
			bar.setColor(colors.get(3));
			bars.add(bar);
			bar = new BarDrawer(GarverenGUIConstants.get("PREFERENCES_lock_findings_bar"), 25, 205, 88.75f, 100.0f); 
			bar.setColor(colors.get(4));
			bars.add(bar);			
			bar = new BarDrawer(GarverenGUIConstants.get("PREFERENCES_utility_bar"), 25, 255, 17.00f, 28.00f);
			bar.setColor(colors.get(5));
			bars.add(bar);
			bar = new BarDrawer(GarverenGUIConstants.get("PREFERENCES_function_bar"), 25, 305, 0f, 0f);
			bar.setColor(colors.get(6));
			bars.add(bar);
		}
		
		/**
		 * Pairs colors with bars in order and stops when the colors run out, so the vector must
		 * hold no more colors than the seven bars.
		 */
		public void updateColors(Vector<Color> colors) {
			this.colors = colors;
			ListIterator<BarDrawer> i = bars.listIterator();
			Iterator<Color> j = colors.iterator();
			Color c;
			BarDrawer b;
			while (j.hasNext()) {
				c = j.next();
				b = i.next();
				b.setColor(c);
			}
		}
		
		/**
		 * Only the clip area is cleared to white before all bars are drawn over it.
		 */
		public void paint(Graphics g) {
			Rectangle clip = g.getClipBounds();
			g.setColor(Color.white);
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
			//paint bars
			Iterator<BarDrawer> i = bars.iterator();
			BarDrawer bar;
			while (i.hasNext()) {
				bar = i.next();
				bar.paint(g);
			}
		}
		
		public float getAlignmentY() {
			return 0.5f;
		}
		
		/**
		 * Minimum and maximum are the same size, so box layouts keep the preview at 150 by 300.
		 */
		public Dimension getMinimumSize() {
			return new Dimension(150,300);
		}
		
		public Dimension getMaximumSize() {
			return new Dimension(150,300);
		}
		
		/**
		 * Draws one sample bar: a colored oval, a yes bar and a no bar scaled from their values, a
		 * marker line joining them to the oval, and the name and values as text.
		 */
		private class BarDrawer {
			int x, y;
			float yes, no;
			Color color;
			String name;
			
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
			
			/**
			 * Both bars start at x + 9 + 7 + 4 = x + 20, the yes bar at y + 15 and the no bar at y
			 * + 30; a bar is value / 1.5 pixels wide, so 39.75 gives (int) 26.5 = 26 pixels and
			 * 100.0 gives 66.
			 */
			public void paint(Graphics g) {
				//draw oval
				g.setColor(color);
				g.fillOval(x, y, ovalWidth, ovalHeight);
				g.fillRect(x + ovalWidth/2 + markerWidth + 4, y + ovalHeight + 2, (int) (yes/1.5), barHeight);
				g.fillRect(x + ovalWidth/2 + markerWidth + 4, y + ovalHeight + 2 + 15, (int) (no/1.5), barHeight);
				g.setColor(new Color(100,100,100));
				// The grey shadow under and right of a bar is drawn only for a positive value; a
				// value of exactly 0 gets a short black dash further down instead.
				if (yes > 0) {
					g.drawLine(x + ovalWidth/2 + markerWidth + 5, y + ovalHeight + barHeight + 2 + 1, x + ovalWidth/2 + markerWidth + 5 + 1 + (int) (yes/1.5), y + ovalHeight + barHeight + 2 + 1);
					g.drawLine(x + ovalWidth/2 + markerWidth + 5 + 1 + (int) (yes/1.5), y + ovalHeight + barHeight + 1 + 2, x + ovalWidth/2 + markerWidth + 5 + 1 + (int) (yes/1.5), y + ovalHeight + 2 + 1);
				}
				if (no > 0) {
					g.drawLine(x + ovalWidth/2 + markerWidth + 5, y + ovalHeight + barHeight + 2 + 16, x + ovalWidth/2 + markerWidth + 5 + 1 + (int) (no/1.5), y + ovalHeight + barHeight + 2 + 16);
					g.drawLine(x + ovalWidth/2 + markerWidth + 5 + 1 + (int) (no/1.5), y + ovalHeight + barHeight + 1 + 17, x + ovalWidth/2 + markerWidth + 5 + 1 + (int) (no/1.5), y + ovalHeight + 2 + 16);
				}
				Color color = this.color;
				g.setColor(Color.black);
				g.drawOval(x, y, ovalWidth, ovalHeight);
				// The vertical marker runs from y + 15 to y + 35 at x + 9, with short arms at y +
				// 20 and y + 35 reaching x + 16 toward each bar.
				g.drawLine(x + ovalWidth/2, y + 2 + ovalHeight, x + ovalWidth/2, y + ovalHeight + 15 + barHeight/2 + 2);	
				g.drawLine(x + ovalWidth/2, y + 2 + ovalHeight + barHeight/2, x + ovalWidth/2 + markerWidth, y + 2 + ovalHeight + barHeight/2);
				g.drawLine(x + ovalWidth/2, y + 2 + ovalHeight + barHeight/2 + 15, x + ovalWidth/2 + markerWidth, y + 2 + ovalHeight + barHeight/2 + 15);
				if (yes == 0)
					g.drawLine(x + ovalWidth/2 + markerWidth + 5, y + ovalHeight + barHeight/2 + 2, x + ovalWidth/2 + markerWidth + 10, y + ovalHeight + barHeight/2 + 2);
				if (no == 0)
					g.drawLine(x + ovalWidth/2 + markerWidth + 5, y + ovalHeight + barHeight/2 + 2 + 15, x + ovalWidth/2 + markerWidth + 10, y + ovalHeight + barHeight/2 + 2 + 15);
				// The name sits at y + 10 and the yes and no labels at y + 25 and y + 40, both
				// labels starting at x + 136.
				int pos = 10;
				g.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.BOLD, 12));
				g.drawString(name, x + ovalWidth/2 + markerWidth + 5 + 1, y + pos); //name
				g.drawString(GarverenGUIConstants.get("PREFERENCES_yes"), x + ovalWidth/2 + markerWidth + 5 + 115, y + pos + 15); //yes			
				g.drawString(GarverenGUIConstants.get("PREFERENCES_no"), x + ovalWidth/2 + markerWidth + 5 + 115, y + pos + 15 + 15); //no
				// Both values end up as the same Float text, such as "39.75" or "0.0".
				String val = new Float(yes).toString();
				String val2 = "" + no;
				g.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, 12));
				// Each value is measured so it can be right-aligned to end at x + 9 + 7 + 115 = x
				// + 131, just before its yes or no label.
				Rectangle2D.Float tmpBox = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(val, g);
				Rectangle2D.Float tmpBox2 = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(val2, g);
				g.drawString(val, x + ovalWidth/2 + markerWidth + (115 - (int) tmpBox.getWidth()), y + pos + 15); //yes value
				g.drawString(val2, x + ovalWidth/2 + markerWidth + (115 - (int) tmpBox2.getWidth()), y + pos + 15 + 15); //no value
			}
		} // private class BarDrawer
	} // private class BeliefBarPainting


} // class PreferencesPane
