package COM.garveren.HGUI;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class NetworkPropertiesPane extends JDialog {

    JTabbedPane networkPropertiesTabbedPane, groupsAndColorsTabbedPane;
    JPanel
            linkGroupsPane,
            buttons,
            compilation,
            autoPropagate,
            description,
            nodeGroupsPanel,
            display,
            monitorsPane,
            OOBNpane;

    JButton
            ok,
            cancel,
            apply,
            setDefault,
            help;

    /**
     * Lets inner listeners reach the dialog; same object as NetworkPropertiesPane.this.
     */
    NetworkPropertiesPane self;
    NetworkModel homeClass;
    NetworkPanel network;
    Preferences preferences;
    
    /**
     * Both flags start false.
     */
    boolean
            continuousNodes = false, compressedNetwork = false;

    // Display pane
    CounterField widthVal, heightVal, grid_x_val, grid_y_val;
    JRadioButton label_only, name_only, label_name;
    PastingTextField fontName, cptFontName;
    int fontSize, cptFontSize;
    JCheckBox snap_to_grid, show_grid;
    // end display pane

    // Compilation pane
    JPanel triangulation, optimization;
    JPanel triangulationMethod, triangulationPanel, optimizationMethod;
    int chosedTriangulationMethod;
    boolean chosenOptimization;

    JRadioButton
            defaultTriangulation,
            customTriangulation,
            cliqueSize,
            cliqueWeight,
            fillInSize,
            fillInWeight,
            optimalTriangulation,
            loadTriangulation,
            bestGreedy;

    JCheckBox initialTriangulation;

    JLabel maxSeparatorsLabel;
    NumberFieldLong maxSeparators;

    NumberField
            triangParmA,
            triangParmB,
            triangParmC;

    JLabel
            triangLabelA = new JLabel("a="),
            triangLabelB = new JLabel("b="),
            triangLabelC = new JLabel("c="),
            triangFormulaLabel = new JLabel(GarverenGUIConstants.readImageIcon("/images/triangulateformula.png"));

    JCheckBox
            doCompress, saveToMemory,
            approximate;

    PastingTextField
            epsilon;

    JLabel epsilonLabel;

    PastingTextArea
            approximationInfo;
    // End compilation pane

    // Auto-propagate pane
    JPanel propagationMethod, monitor;

    JRadioButton
            noAutoPropagate,
            doAutoPropagate,
            sumNormal,
            maxNormal,
            sumFastRetract,
            maxFastRetract;

    JCheckBox autoUpdateGraphs;

    PastingTextArea fastRetract, onlySum, updateCaution;
    JLabel sumNormalIcon, sumFastRetractIcon, maxNormalIcon, maxFastRetractIcon;

    boolean doAutoProp, onlySumPropAllowed;
    int propMethod;
    // End auto-propagate pane

    // Description pane
    PastingTextArea descriptionText;
    JCheckBox
            includeDescription,
            htmlCheckBox;

    JEditorPane htmlDescription;
    JCheckBox editBox;
    JScrollPane descriptionScroller;
    Box descriptionField;
    // End description pane
    // Display pane
    CounterField displayXstates;
    JCheckBox
            graphDisplay;
    PastingTextArea graphDisplayText;
    CounterField displayUsing;
    Seperator graphPrecisionSeperator;
    JSlider graphPrecision;
    JLabel graphPrecisionLabel;
    PastingTextArea graphCalculationInfo;

    JCheckBox
            chanceUtility,
            meanVarianceNumeric,
            varianceUtility,
            displayDDProb;

    JRadioButton
            utilitySideBySide,
            utilitySequential;
    // End display pane
    // Start Node groups and colors pane

    JButton
            up,
            down,
            delete,
            add,
            edit,
            importButton;

    JList
            defaultNodeGroupList,
            customNodeGroupList;

    NodeGroup
            selectedNodeGroup;

    JPanel
            nodeGroupDescPanel;

    JTextArea
            nodeGroupDescription;

    // End node groups pane
    // Start link groups pane

    JButton
            link_up,
            link_down,
            link_delete,
            link_add,
            link_edit;

    JList
            defaultLinkGroupList,
            customLinkGroupList;


    LinkGroup
            selectedLinkGroup;

    JPanel
            linkGroupDescPanel;

    JTextArea
            linkGroupDescription;
    // end link groups pane

    // Start monitors pane
    JCheckBox
            toggleMovesNodes,
            transitiveMove,
            toggleCheckConsistency;

    JLabel
            transitiveLabel;
    // end monitors pane

    // Start online EM pane
    JPanel
            onlineEMPane;

    PastingTextField
            onlineEM_AlphaField;

    /**
     * Public constant for the online EM alpha value.
     */
    public final static double ONLINE_EM_HAPI_DEFAULT_ALPHA = 0.65;
    // end online EM pane

    // Start DBN pane
    JPanel
            dbnPane;

    JSpinner
            dbnNumSlices;
    // end DBN pane

    // Start OOBN pane
    JRadioButton
            bkDisable,
            bkPartial,
            bkFull;

    JTextField
            bgImageLocation;
    // end OOBN pane
    
    // Start class attributes pane
	ColorGroupDialog nodeGroupDialog = new ColorGroupDialog();
	JPanel colorForGroups;
	
	/**
	 * Holds a working copy of one class attribute while the dialog is open.
	 */
	private class TempAttribute {
		Attribute attribute;
		String key;
		String description;
		
		public TempAttribute(Attribute attribute) {
			this.attribute = attribute;
			// If reading the key or value throws, the error is reported and the entry is still
			// built, with key and description left unset.
			try {
				key = attribute.getKey();
				description = attribute.getValue();
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
		
		/**
		 * Builds an entry for a key with no backing Attribute; description stays null until set.
		 */
		public TempAttribute(String key) {
			this.key = key;
		}
		
		@Override
		public String toString() {
			return key;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof TempAttribute))
				return false;
			// Entries compare equal by key alone, so Vector lookups such as contains, indexOf and
			// remove match an entry by its key whatever its attribute or description.
			return (((TempAttribute)obj).key.equals(key));
		}
	};
	
	Vector<TempAttribute> attributeListVector;
	Vector<TempAttribute> deletedAttributeListVector;
	private JList attributeList;
	private JButton attributeRename;
	private JButton attributeAdd;
	private JButton attributeRemove;
	private PastingTextField attributeName;
	private PastingTextArea attributeDescription;
	JPanel attributesPane;
	JFrame colorPopup;
	
	// End class attributes pane
    
    private class CancelListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            self.dispose();
        }
    }

    private class HelpListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            // The message has its own new Frame as parent rather than this dialog.
            JOptionPane.showMessageDialog(new Frame(), GarverenGUIConstants.get("str_sorry_no_help_available"), GarverenGUIConstants.get("str_sad_smiley"), JOptionPane.WARNING_MESSAGE);
        }
    }

    public NetworkPropertiesPane(NetworkPanel network, Preferences preferences) {
        // Modal dialog owned by the main frame, so the rest of the application waits while it is
        // shown.
        super(Garveren.mainFrame, GarverenGUIConstants.get("NETWORK_PROPERTIES"), true);
        // The size is fixed; the extra room added below has to be enough for every tab.
        setResizable(false);

        self = this;
        homeClass = network.getHome();
        this.network = network;
        this.preferences = preferences;
        
        // Class attributes are read before any pane is built.
        getClassAttributes();

        networkPropertiesTabbedPane = new JTabbedPane();
        // Each pane overrides getInsets to keep a fixed margin; this one is 10 px top and bottom
        // and 5 px at the sides.
        display = new JPanel(new BorderLayout(1, 1)) {

            public Insets getInsets() {
                return new Insets(10, 5, 10, 5);
            }
        };
        compilation = new JPanel(new BorderLayout(5, 5)) {

            public Insets getInsets() {
                return new Insets(10, 5, 10, 5);
            }
        };
        autoPropagate = new JPanel(new BorderLayout(1, 1)) {

            public Insets getInsets() {
                return new Insets(10, 5, 10, 5);
            }
        };
        description = new JPanel(new BorderLayout(1, 1)) {

            public Insets getInsets() {
                return new Insets(10, 5, 10, 5);
            }
        };
        // Margin of 10 px on every side.
        monitorsPane = new JPanel(new BorderLayout()) {

            public Insets getInsets() {
                return new Insets(10, 10, 10, 10);
            }
        };
        nodeGroupsPanel = new JPanel(new BorderLayout(1, 1)) {

            public Insets getInsets() {
                return new Insets(10, 10, 10, 10);
            }
        };

        linkGroupsPane = new JPanel(new BorderLayout(1, 1)) {

            public Insets getInsets() {
                return new Insets(10, 10, 10, 10);
            }
        };
        
        attributesPane = new JPanel(new BorderLayout(5, 5)) {

            public Insets getInsets() {
                return new Insets(10, 10, 10, 10);
            }
        };


        OOBNpane = new JPanel(new BorderLayout(5, 5)) {

            public Insets getInsets() {
                return new Insets(10, 10, 10, 10);
            }
        };
        dbnPane = new JPanel(new BorderLayout(5, 5)) {
        	
        	public Insets getInsets() {
        		return new Insets(10, 10, 10, 10);
        	}
        };

        // The DBN pane is filled as soon as its panel exists.
        drawDBNPane();

        onlineEMPane = new JPanel(new BorderLayout(5, 5)) {

            public Insets getInsets() {
                return new Insets(10, 10, 10, 10);
            }
        };

        // Every pane is drawn before any tab is added below.
        drawDisplayPane();
        drawCompilationPane();
        drawAutoPropagatePane();
        drawDescriptionPane();
        drawMonitorsPane();
        groupsAndColorsTabbedPane = new JTabbedPane();
        drawGroupsAndColorsPane(groupsAndColorsTabbedPane, nodeGroupsPanel, linkGroupsPane);
        drawOOBNPane();
        drawDisplayPane();
        drawAttributesPane();
        drawOnlineEMPane();

        // Tabs appear in the order they are added here, so this order fixes each tab's index.
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_pane"), display);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_compilation_pane"), compilation);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_dbn_pane"), dbnPane);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_propagate_pane"), autoPropagate);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_monitors_pane"), monitorsPane);
        // The groups and colors tab holds its own tabbed pane with the node and link group panels.
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_groups_n_colors_pane"), groupsAndColorsTabbedPane);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_OOBN_pane"), OOBNpane);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NODE_PROPERTIES_attributes"), attributesPane);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane"), description);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_online_em_adaptation"), onlineEMPane);

        buttons = new JPanel();

        ok = new JButton(GarverenGUIConstants.get("OK_button"));
        // OK and Apply use the same listener type.
        ok.addActionListener(new ApplyOKListener());
        cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new CancelListener());
        apply = new JButton(GarverenGUIConstants.get("apply_button"));
        apply.addActionListener(new ApplyOKListener());
        setDefault = new JButton(GarverenGUIConstants.get("setAsDefault_button"));
        setDefault.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    // Order matters: the current edits are applied first so they are what gets
                    // stored as defaults; then the network rereads its attributes, preferences are
                    // refreshed from them, and only then is the settings file written.
                    applyProperties(includeDescription.isSelected());
                    DomainAttributes.setAsDefaults(NetworkPropertiesPane.this.network);
                    NetworkPropertiesPane.this.network.readAttributes();
                    NetworkPropertiesPane.this.preferences.fromDomainAttributes();
                    SettingsParser.writeDotFile();
                } catch (NumberFormatException nfe) {
                } catch (Exception e) {
                    new GarverenGUIError(e);
                }
            }
        });
        help = new JButton(GarverenGUIConstants.get("help_button"));
        help.addActionListener(new HelpListener());
        buttons.add(ok);
        buttons.add(cancel);
        buttons.add(apply);
        buttons.add(setDefault);

        // Escape works anywhere in the focused dialog and closes it without applying anything,
        // like Cancel.
        cancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
        cancel.getActionMap().put("esc", new AbstractAction() {

            public void actionPerformed(ActionEvent arg0) {
                dispose();
            }
        });

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(networkPropertiesTabbedPane, BorderLayout.CENTER);
        contentPane.add(buttons, BorderLayout.SOUTH);

        // Widens the tabbed pane by 100 px and heightens it by 30 px over its computed size, e.g.
        // 500x400 becomes 600x430.
        networkPropertiesTabbedPane.setPreferredSize(new Dimension(
                networkPropertiesTabbedPane.getPreferredSize().width + 100, networkPropertiesTabbedPane.getPreferredSize().height + 30));

        // On Linux the dialog is sized explicitly from its preferred size
        if (System.getProperty("os.name").equals("Linux"))
            setSize((int) getPreferredSize().getWidth() + 10, (int) getPreferredSize().getHeight() + 30);

        // Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(ok);
    }

    /**
     * Applies the properties including the description.
     */
    private void applyProperties() throws Exception {
    	applyProperties(true);
    }
    
}
