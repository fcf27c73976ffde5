package COM.garveren.HGUI;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * NetworkPropertiesPane: A dialog for specifying properties of the network
 *                        such as continuous node handling and groups
 */
public class NetworkPropertiesPane extends JDialog {

    JPanel monitorsPane;

    NetworkModel homeClass;
    NetworkPanel network;
    Preferences preferences;

    // Monitors Pane

    CounterField displayXstates;

    JCheckBox graphDisplay;

    PastingTextArea graphDisplayText;

    CounterField displayUsing;
    Seperator graphPrecisionSeperator;

    JSlider graphPrecision;
    JLabel graphPrecisionLabel;
    PastingTextArea graphCalculationInfo;

    JCheckBox chanceUtility;
    JCheckBox meanVarianceNumeric;
    JCheckBox varianceUtility;
    JCheckBox displayDDProb;
    JRadioButton utilitySideBySide;
    JRadioButton utilitySequential;
    JButton add;

    // Link groups
    JButton link_up;
    JButton link_down;
    JButton link_delete;
    JButton link_add;
    JButton link_edit;
    JList defaultLinkGroupList;
    JList customLinkGroupList;
    LinkGroup selectedLinkGroup;
    JPanel linkGroupDescPanel;
    JTextArea linkGroupDescription;

    /**
     * Listener for the edit button.
     */
    public class EditGroupListener implements ActionListener {

        private JList defaultGroupList;
        private JList customGroupList;

        public EditGroupListener(JList def, JList cus) {
            defaultGroupList = def;
            customGroupList = cus;
        }

        /**
         * The custom list is checked first, so a custom selection takes precedence over a default
         * one. With nothing selected in either list the click does nothing.
         */
        public void actionPerformed(ActionEvent event) {
            ColorGroup selectedGroup;
            boolean customGroup = true;
            selectedGroup = (ColorGroup) customGroupList.getSelectedValue();
            // Check whether a custom group is selected or not
            if (selectedGroup == null) {
                customGroup = false;
                // Check whether a default group is selected
                selectedGroup = (ColorGroup) defaultGroupList.getSelectedValue();
                if (selectedGroup == null) {
                    return;
                }
            }
            // After editing, only the list that holds the group is repainted, so the group is
            // redrawn with its current values.
            nodeGroupDialog.editGroup(selectedGroup, customGroup);
            if (customGroup) {
                customGroupList.repaint();
            } else {
                defaultGroupList.repaint();
            }
        }
    }

    /**
     * Create the display monitor pane.
     */
    public void drawMonitorsPane() {
        // Any exception below, including a NumberFormatException from a non-numeric attribute,
        // ends the build early. It is reported through GarverenGUIError, and the partly built
        // container is never added to monitorsPane.
        try {
            JLabel NETWORK_PROPERTIES_display_window = new JLabel(
                    GarverenGUIConstants.get("NETWORK_PROPERTIES_opening_monitor_windows"));
            JLabel NETWORK_PROPERTIES_display_first = new JLabel("" + GarverenGUIConstants.get("NETWORK_PROPERTIES_display_first") + ":  ");

            // Default values
            String tmp_string = homeClass.getAttribute("HR_Monitor_InitStates");
            // A non-empty network attribute overrides the preference default. A null or empty
            // attribute keeps the preference value.
            int displayXstatesValue = preferences.init_states;
            if (tmp_string != null && tmp_string.length() > 0) {
                displayXstatesValue = Integer.parseInt(tmp_string);
            }
            // The counter's range is 0 to 100 states.
            displayXstates = new CounterField(GarverenGUIConstants.get("str_number_of_states"), 0, 100, displayXstatesValue);
            JLabel monitorWindowSuffix = new JLabel(" " + GarverenGUIConstants.get("NETWORK_PROPERTIES_display_first_states"));

            Box statesLine = new Box(BoxLayout.X_AXIS) {

                // Without this left alignment, the vertical BoxLayout would offset this line
                // against the left-aligned label above it.
                public float getAlignmentX() {
                    return Component.LEFT_ALIGNMENT;
                }
            };
            statesLine.add(NETWORK_PROPERTIES_display_first);
            statesLine.add(displayXstates);
            statesLine.add(monitorWindowSuffix);
            statesLine.add(Box.createHorizontalGlue());

            // Arrangement of Monitor Pane
            JPanel monitorBasicPanel = new JPanel() {

                // These fixed insets replace whatever the border would report, with extra room at
                // the top: 20 there against 10 on the other sides.
                public Insets getInsets() {
                    return new Insets(20, 10, 10, 10);
                }
            };
            makeBorder(monitorBasicPanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_monitor_states"), true);

            monitorBasicPanel.setLayout(new BoxLayout(monitorBasicPanel, BoxLayout.Y_AXIS));
            NETWORK_PROPERTIES_display_window.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            monitorBasicPanel.add(NETWORK_PROPERTIES_display_window);
            monitorBasicPanel.add(statesLine);
            boolean includeNumeric = preferences.monitor_mean_variance;
            tmp_string = homeClass.getAttribute("HR_Monitor_Mean_Variance");
            if ((tmp_string != null) && (tmp_string.length() > 0)) {
                int tmp = Integer.parseInt(tmp_string);
                // Only the value 1 turns the option on. Any other number, for example 0 or 2,
                // turns it off.
                includeNumeric = (tmp == 1);
            }
            meanVarianceNumeric = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_Monitor_Display_Mean_And_Variance_For_Numeric_Nodes"), includeNumeric);
            monitorBasicPanel.add(meanVarianceNumeric);

            boolean includeUtilities = preferences.monitor_variance_utility;
            tmp_string = homeClass.getAttribute("HR_Monitor_Variance_Utility");
            if ((tmp_string != null) && (tmp_string.length() > 0)) {
                int tmp = Integer.parseInt(tmp_string);
                includeUtilities = (tmp == 1);
            }
            varianceUtility = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_Monitor_Display_Variance_For_Utility_Nodes"), includeUtilities);
            monitorBasicPanel.add(varianceUtility);

            boolean tmpBoolean = preferences.monitor_display_prob_dd;
            tmp_string = homeClass.getAttribute("HR_Monitor_Display_Prob_DD");
            if ((tmp_string != null) && (tmp_string.length() > 0)) {
                tmpBoolean = Integer.parseInt(tmp_string) == 1;
            }
            displayDDProb = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_Monitor_Display_Prob_DD"), tmpBoolean);

            tmpBoolean = preferences.monitor_chance_utility;
            tmp_string = homeClass.getAttribute("HR_Monitor_Chance_Utility");
            if ((tmp_string != null) && (tmp_string.length() > 0)) {
                int tmp = Integer.parseInt(tmp_string);
                tmpBoolean = tmp == 1;
            }

            chanceUtility = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_Monitor_Display_Utilities_For_Chance_Nodes"), tmpBoolean);
            int arrange = preferences.monitor_utility_arrange;
            tmp_string = homeClass.getAttribute("HR_Monitor_Utility_Arrange");
            if ((tmp_string != null) && (tmp_string.length() > 0)) {
                arrange = Integer.parseInt(tmp_string);
            }
            // A stored value of 0 selects side by side and 1 selects sequential. Any other value
            // leaves neither button selected.
            utilitySideBySide = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_Monitor_Utility_And_Beliefs_Side_By_Side"), arrange == 0);
            utilitySequential = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_Monitor_Utility_And_Beliefs_Sequential"), arrange == 1);
            ButtonGroup arrangeGroup = new ButtonGroup();
            arrangeGroup.add(utilitySideBySide);
            arrangeGroup.add(utilitySequential);
            Box utilityLine = new Box(BoxLayout.X_AXIS) {

                public float getAlignmentX() {
                    return Component.LEFT_ALIGNMENT;
                }
            };
            utilityLine.add(utilitySideBySide);
            utilityLine.add(utilitySequential);

            monitorBasicPanel.add(chanceUtility);
            monitorBasicPanel.add(displayDDProb);
            monitorBasicPanel.add(utilityLine);

            // display graphs
            // Openings graphs

            graphDisplay = new JCheckBox("");
            // "1".equals also copes with a missing attribute, which leaves the box unchecked.
            // Unlike the settings above, there is no preference fallback here.
            graphDisplay.setSelected("1".equals(homeClass.getAttribute("HR_Monitor_OpenGraph")));
            graphDisplayText = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_open_graph_display"));
            PastingTextField dummyfield = new PastingTextField();
            Font smalltextfont = dummyfield.getFont();
            graphDisplayText.setFont(smalltextfont);
            graphDisplayText.setBackground(monitorBasicPanel.getBackground());
            graphDisplayText.setLineWrap(true);
            graphDisplayText.setWrapStyleWord(true);
            // This caps the wrapping text so the horizontal box does not stretch it.
            graphDisplayText.setMaximumSize(new Dimension(300, 40));

            Box graphOpen = new Box(BoxLayout.X_AXIS) {

                public float getAlignmentX() {
                    return Component.LEFT_ALIGNMENT;
                }
            };
            graphOpen.add(graphDisplay);
            graphOpen.add(graphDisplayText);

            Box graphLimits = new Box(BoxLayout.X_AXIS) {

                public float getAlignmentX() {
                    return Component.LEFT_ALIGNMENT;
                }
            };

            JLabel graphDiplayLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_graph") + ": ");

            // Default values
            tmp_string = homeClass.getAttribute("HR_Monitor_InitSD");
            int displayUsingValue = preferences.use_SD;
            if (tmp_string != null && tmp_string.length() > 0) {
                displayUsingValue = Integer.parseInt(tmp_string);
            }
            // Standard deviations for the graph limits range from 1 to 10.
            displayUsing = new CounterField("SD", 1, 10, displayUsingValue);

            JLabel monitorWindowSuffixGraph = new JLabel(" SD");

            graphLimits.add(graphDiplayLabel);
            graphLimits.add(displayUsing);
            graphLimits.add(monitorWindowSuffixGraph);

            graphPrecisionSeperator = new Seperator(" " + GarverenGUIConstants.get("NETWORK_PROPERTIES_graph_precision") + " ");
            graphPrecisionSeperator.setMaximumSize(new Dimension(400, 6));
            graphPrecisionSeperator.setAlignmentX(Component.LEFT_ALIGNMENT);

            JPanel graphPrecisionPanel = new JPanel();
            graphPrecisionPanel.setLayout(new BorderLayout());
            graphPrecisionPanel.setMaximumSize(new Dimension(600, 60));

            // Default values
            tmp_string = homeClass.getAttribute("HR_Monitor_GraphPrecision");
            int graphPrecisionValue = preferences.use_SD;
            if (tmp_string != null && tmp_string.length() > 0) {
                graphPrecisionValue = Integer.parseInt(tmp_string);
            }

            // JSlider rejects an initial value outside 0 to 100 with an IllegalArgumentException.
            // That exception ends the whole pane build through the catch below.
            graphPrecision = new JSlider(0, 100, graphPrecisionValue);
            // The listener reads graphPrecisionLabel only when it runs, and the label is assigned
            // two statements later. Any value change made before that assignment would hit a null
            // label.
            graphPrecision.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    graphPrecisionLabel.setText(graphPrecision.getValue() + "%");
                }
            });

            // The initial text is set here because constructing the slider fires no change event.
            graphPrecisionLabel = new JLabel(graphPrecisionValue + "%", SwingConstants.CENTER);
            graphPrecisionLabel.setForeground(Color.black);

            graphPrecisionPanel.add(graphPrecision, BorderLayout.CENTER);
            graphPrecisionPanel.add(graphPrecisionLabel,BorderLayout.SOUTH);

            graphCalculationInfo = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_graph_calculation"));
            graphCalculationInfo.setFont(smalltextfont);
            graphCalculationInfo.setEditable(false);
            graphCalculationInfo.setLineWrap(true);
            graphCalculationInfo.setWrapStyleWord(true);
            graphCalculationInfo.setBackground(graphPrecisionPanel.getBackground());

            JPanel monitorGraphPanel = new JPanel() {

                public Insets getInsets() {
                    return new Insets(20, 10, 10, 10);
                }
            };
            makeBorder(monitorGraphPanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_continuous_graphs"), true);

            monitorGraphPanel.setLayout(new BoxLayout(monitorGraphPanel, BoxLayout.Y_AXIS));
            graphDisplay.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            graphPrecision.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            graphPrecisionPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            graphCalculationInfo.setAlignmentX(JComponent.LEFT_ALIGNMENT);

            monitorGraphPanel.add(graphOpen);
            monitorGraphPanel.add(graphLimits);
            monitorGraphPanel.add(graphPrecisionSeperator);
            monitorGraphPanel.add(graphPrecisionPanel);
            monitorGraphPanel.add(graphCalculationInfo);

            JPanel monitorSettingsPanel = new JPanel();
            monitorSettingsPanel.setLayout(new BoxLayout(monitorSettingsPanel, BoxLayout.Y_AXIS));
            monitorBasicPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            monitorGraphPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);

            monitorSettingsPanel.add(monitorBasicPanel);
            monitorSettingsPanel.add(monitorGraphPanel);

            JPanel imagePanel = new JPanel(new BorderLayout());
            imagePanel.add(new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.MONITORS.getValue())), BorderLayout.NORTH);

            JPanel monitorsContainer = new JPanel(new BorderLayout(5, 5));
            monitorsContainer.add(monitorSettingsPanel);
            monitorsContainer.add(imagePanel, BorderLayout.WEST);

            monitorsPane.add(monitorsContainer);
            // The opacity adjustment applies only when the theme is in use.
            if (SettingsParser.getPreferences().useTheme) {
                SyntheticaSettings.setSyntheticaOpaque(graphCalculationInfo);
            }

        } catch (Exception error) {
            new GarverenGUIError(error);
        }
    }

    // **********************************************************************
    // ****** DRAWING THE GROUP AND LINK GROUP TABS *******
    // *********************************************************************

    public void drawGroupsAndColorsPane(JTabbedPane tabbedPane, JPanel groupPane, JPanel linkGroupPane) {

        // Each tab is added to the tabbed pane before its content is drawn: groups first, then
        // links.
        tabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_groups"), groupPane);
        drawNodeGroupColorsPane(groupPane);

        tabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_links"), linkGroupPane);
        drawLinkGroupColorsPane(linkGroupPane);
    }

    /**
     * Create the color specification pane.
     */
    public void drawLinkGroupColorsPane(JPanel groupPane) {
        JPanel innerLinkGroupPane;
        JPanel defaultGroupPane;
        JPanel customGroupPane;
        JPanel defaultLinkGroupPane;
        JScrollPane scrollPane;

        try {
            link_up = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_up"));
            link_down = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_down"));
            link_delete = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_delete"));
            link_add = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_add"));
            link_edit = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_edit"));

            linkGroupDescPanel = new JPanel(new BorderLayout()) {

                public float getAlignmentX() {
                    return Component.LEFT_ALIGNMENT;
                }
            };
            linkGroupDescription = new JTextArea();
            if (SettingsParser.getPreferences().useTheme) {
                SyntheticaSettings.setSyntheticaOpaque(linkGroupDescription);
            }
            customLinkGroupList = new JList();

            innerLinkGroupPane = new JPanel();
            defaultLinkGroupPane = new JPanel();

            // The scroll pane wraps the panel holding both lists, so the default and custom groups
            // scroll together.
            scrollPane = new JScrollPane(defaultLinkGroupPane);
            scrollPane.setPreferredSize(new Dimension(80, 50));
            defaultGroupPane = new JPanel();

            defaultLinkGroupList = new JList();

            Vector tmpLinkGroup = new Vector();
            // The list shows the default link groups in this order, each with its own negative
            // index from -1 to -5 and the same default color string.
            addColorGroup2Vector(homeClass, tmpLinkGroup, "HR_Information_Arc", "63", "NETWORK_PROPERTIES_information_arc", -1, new LinkGroup());
            addColorGroup2Vector(homeClass, tmpLinkGroup, "HR_Binding_Link", "63", "NETWORK_PROPERTIES_binding_link", -2, new LinkGroup());
            addColorGroup2Vector(homeClass, tmpLinkGroup, "HR_Functional_Link", "63", "NETWORK_PROPERTIES_functional_link", -3, new LinkGroup());
            addColorGroup2Vector(homeClass, tmpLinkGroup, "HR_Probabilistic_Link", "63", "NETWORK_PROPERTIES_probabilistic_link", -4, new LinkGroup());
            addColorGroup2Vector(homeClass, tmpLinkGroup, "HR_Utility_Link", "63", "NETWORK_PROPERTIES_utility_link", -5, new LinkGroup());
            defaultLinkGroupList.setListData(tmpLinkGroup);
            defaultLinkGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            defaultLinkGroupList.setCellRenderer(new CustomCellRenderer());
            // The listener receives the value selectedLinkGroup holds at this moment. The
            // assignment at the end of this block does not reach it.
            defaultLinkGroupList.addListSelectionListener(new DefaultGroupListener(defaultLinkGroupList, customLinkGroupList,
                    selectedLinkGroup, link_up, link_down, link_delete, link_edit, linkGroupDescription));
            // The selection listener is already registered, so selecting the first default group
            // here fires it. The custom list's listener is added later and does not see this
            // event.
            defaultLinkGroupList.setSelectionInterval(0, 0);
            selectedLinkGroup = (LinkGroup) defaultLinkGroupList.getSelectedValue();

            defaultGroupPane.setLayout(new BorderLayout());
            defaultGroupPane.add(defaultLinkGroupList, BorderLayout.CENTER);

            customGroupPane = new JPanel();
            // When the theme is off, the custom list gets a white background. When it is on, the
            // theme's colors are left alone.
            if (!SettingsParser.getPreferences().useTheme) {
                customLinkGroupList.setBackground(Color.white);
            }

            // Custom link groups are read from the network model. The LinkGroup instance only
            // selects which kind of group to build.
            customLinkGroupList.setListData(GarverenGUIUtils.getCustomGroups(homeClass, new LinkGroup()));
            customLinkGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            customLinkGroupList.setCellRenderer(new CustomCellRenderer());
            customLinkGroupList.addListSelectionListener(new CustomGroupListener(defaultLinkGroupList, customLinkGroupList,
                    selectedLinkGroup, link_up, link_down, link_delete, link_edit, linkGroupDescription));

            // Place the two lists in the correct panel
            Seperator seperator = new Seperator(null);

            customGroupPane.setLayout(new BorderLayout());
            customGroupPane.add(customLinkGroupList, BorderLayout.CENTER);
            customGroupPane.add(seperator, BorderLayout.NORTH);
            defaultLinkGroupPane.setLayout(new BorderLayout());
            defaultLinkGroupPane.add(defaultGroupPane, BorderLayout.NORTH);
            defaultLinkGroupPane.add(customGroupPane);

            JPanel adjustGroupPane = new JPanel(new BorderLayout());
            // These setEnabled(false) calls run after the initial selection event, so they
            // override any state the selection listener gave these three buttons.
            link_up.setEnabled(false);
            link_up.addActionListener(new MoveGroupListener(customLinkGroupList));
            link_down.setEnabled(false);
            link_down.addActionListener(new MoveGroupListener(customLinkGroupList));
            link_delete.setEnabled(false);
            link_delete.addActionListener(new DeleteGroupListener(defaultLinkGroupList, customLinkGroupList, selectedLinkGroup,
                    link_up, link_down, link_delete, link_edit, linkGroupDescription));
            // Adding groups is disabled in run mode. The edit button is never disabled here.
            link_add.setEnabled(!network.projectFrame.runMode);
            link_add.addActionListener(new AddGroupListener(new LinkGroup(), customLinkGroupList, defaultLinkGroupList, link_up,
                    link_down, link_delete, link_edit, linkGroupDescription, selectedLinkGroup));
            link_edit.addActionListener(new EditGroupListener(defaultLinkGroupList, customLinkGroupList));
            // Six rows hold the up and down buttons, a spacer, then add, edit and delete. The
            // spacer separates the move buttons from the others.
            JPanel adjustGroupButtons = new JPanel(new GridLayout(6, 1));
            adjustGroupButtons.add(link_up);
            adjustGroupButtons.add(link_down);
            adjustGroupButtons.add(Box.createRigidArea(new Dimension(1, 1)));
            adjustGroupButtons.add(link_add);
            adjustGroupButtons.add(link_edit);
            adjustGroupButtons.add(link_delete);
            adjustGroupPane.add(adjustGroupButtons, BorderLayout.SOUTH);

            JPanel linkGroupJPanelPlusJButtons = new JPanel(new BorderLayout()) {

                public float getAlignmentX() {
                    return Component.LEFT_ALIGNMENT;
                }
            };
            linkGroupJPanelPlusJButtons.add(scrollPane);
            linkGroupJPanelPlusJButtons.add(adjustGroupPane, BorderLayout.EAST);

            innerLinkGroupPane.setLayout(new BoxLayout(innerLinkGroupPane, BoxLayout.Y_AXIS));
            innerLinkGroupPane.add(Box.createRigidArea(new Dimension(10, 20)));

            innerLinkGroupPane.add(linkGroupJPanelPlusJButtons);

            linkGroupDescription.setLineWrap(true);
            linkGroupDescription.setWrapStyleWord(true);
            // The description stays disabled until a selection listener enables it.
            linkGroupDescription.setEnabled(false);
            // Every caret move copies the whole text into the selected custom group. With only a
            // default group selected, nothing is stored.
            linkGroupDescription.addCaretListener(new CaretListener() {

                public void caretUpdate(CaretEvent e) {
                    LinkGroup selectedGroup = (LinkGroup) (customLinkGroupList.getSelectedValue());
                    if (selectedGroup == null) {
                        return;
                    }
                    selectedGroup.setDescription(linkGroupDescription.getText());
                }
            });
            linkGroupDescPanel.add(new JScrollPane(linkGroupDescription));
            linkGroupDescPanel.add(new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane")), BorderLayout.NORTH);
            innerLinkGroupPane.add(linkGroupDescPanel);

            JPanel imagePanel = new JPanel(new BorderLayout());
            imagePanel.add(new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.COLORS.getValue())), BorderLayout.NORTH);

            JPanel linkGroupContainer = new JPanel(new BorderLayout(5, 5));
            linkGroupContainer.add(innerLinkGroupPane);
            linkGroupContainer.add(imagePanel, BorderLayout.WEST);

            groupPane.add(linkGroupContainer);

        } catch (Exception error) {
            new GarverenGUIError(error);
        }
    }

    /**
     * Adds a default color group to the vector. The attribute holds either
     * space separated color components or a single color value; if it is
     * short, the color value is read with the given default.
     */
    private static void addColorGroup2Vector(NetworkModel model, Vector<ColorGroup> vector, String attributeName,
            String defaultValue, String labelKey, int index, ColorGroup group) {
        String attribute = GarverenGUIUtils.getAttribute(model, attributeName);
        // Strings longer than five characters are split on single spaces into at most three
        // components. For example, "255 0 0" gives [255, 0, 0]. Fewer parts leave the remaining
        // components at 0. More than three parts raise ArrayIndexOutOfBoundsException, and doubled
        // spaces produce an empty part that raises NumberFormatException. A single number longer
        // than five digits also takes this path and becomes the first component.
        if (attribute.length() > 5) {
            String[] parts = attribute.split(" ");
            int[] components = new int[3];
            for (int i = 0; i < parts.length; i++) {
                components[i] = Integer.parseInt(parts[i]);
            }
            vector.add(group.newInstance(GarverenGUIConstants.get(labelKey), components, index));
        } else {
            // Short strings are read as one integer color value. The default string must itself
            // parse as an integer.
            int colorValue = GarverenGUIUtils.getAttributeInt(model, attributeName, Integer.parseInt(defaultValue));
            vector.add(group.newInstance(GarverenGUIConstants.get(labelKey), colorValue, index));
        }
    }
}
