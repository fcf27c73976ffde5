/*
 * Builds a modal dialog that shows and edits the settings of one network, which live as string
 * attributes of a NetworkModel under keys such as HR_Grid_X or HR_Compile_TriangMethod. The
 * constructor first scans the model with getClassAttributes, and then each draw...Pane method
 * reads attributes into Swing controls held in fields. Listeners keep the enable states
 * consistent, even across tabs, through shared flags such as compressedNetwork and doAutoProp.
 * applyProperties writes the controls back as attributes and uncompiles a Domain when a compile
 * setting changed. It runs from OK, Apply, Set as default and the HTML description toggle. Node
 * groups, link groups and user attributes are edited as in-memory lists that reach the model only
 * in applyProperties, and updatePanes rebuilds most tabs in place after attributes change.
 */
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

import COM.garveren.DataTool.Analysis.ColumnColorSelectPanel;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionMemory;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Modal dialog owned by Garveren.mainFrame. Its fields hold the controls of every tab, so
 * applyProperties can read them long after the draw methods ran. A control that a draw method did
 * not reach because of an exception stays null.
 */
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
     * Same object as this. It is set first in the constructor and used by listeners as the dialog
     * to dispose and as the parent of message boxes.
     */
    NetworkPropertiesPane self;
    /**
     * The model whose attributes the dialog reads and writes, taken from network.getHome().
     * applyProperties tests it against Domain to decide whether a changed compile setting can
     * uncompile it directly.
     */
    NetworkModel homeClass;
    /**
     * The panel of the open network. Besides supplying homeClass, it gives projectFrame.runMode,
     * which locks many edit controls, and the node and link lists that applyProperties and the
     * group listeners update.
     */
    NetworkPanel network;
    Preferences preferences;
    
    /**
     * Set by getClassAttributes. continuousNodes becomes true when a ContinuousChanceNode is found
     * and is not set back to false there. compressedNetwork starts from the stored compression
     * flag, and OptimizationListener later overwrites it with the state of the compress box.
     */
    boolean
            continuousNodes = false, compressedNetwork = false;

    // Display pane
    CounterField widthVal, heightVal, grid_x_val, grid_y_val;
    /**
     * Label style radios. applyProperties stores them in HR_Node_Label_Style as 0, 1 and 2 in this
     * order of tests, and drawDisplayPane maps the same digits back.
     */
    JRadioButton label_only, name_only, label_name;
    /**
     * Read-only fields that show the chosen font by drawing their own text in it. applyProperties
     * takes the name, size and style from getFont(), not from the text.
     */
    PastingTextField fontName, cptFontName;
    /**
     * Font sizes kept as positive point sizes; the attributes store them with a leading minus
     * sign.
     */
    int fontSize, cptFontSize;
    JCheckBox snap_to_grid, show_grid;
    // end display pane

    // Compilation pane
    JPanel triangulation, optimization;
    JPanel triangulationMethod, triangulationPanel, optimizationMethod;
    int chosedTriangulationMethod;
    boolean chosenOptimization;

    /**
     * Triangulation method radios. applyProperties maps each one to a code from 1 to 8 in
     * HR_Compile_TriangMethod, and 0 stands for the default triangulation.
     */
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

    /**
     * Only meaningful together with optimalTriangulation. Both selected give method code 8 instead
     * of 5.
     */
    JCheckBox initialTriangulation;

    JLabel maxSeparatorsLabel;
    /**
     * Limit on minimal separators for optimal triangulation, stored as
     * HR_Compile_MaxMinimalSeparators, with 100000 used when the attribute is missing or not a
     * number.
     */
    NumberFieldLong maxSeparators;

    /**
     * Coefficients a, b and c shown next to the formula image. They are written to the attributes
     * only while the method code is 5 and are removed for every other code.
     */
    NumberField
            triangParmA,
            triangParmB,
            triangParmC;

    /**
     * Labels for the coefficients and the formula image. They are created with the dialog so that
     * the compile listeners can enable and disable them.
     */
    JLabel
            triangLabelA = new JLabel("a="),
            triangLabelB = new JLabel("b="),
            triangLabelC = new JLabel("c="),
            triangFormulaLabel = new JLabel(GarverenGUIConstants.readImageIcon("/images/triangulateformula.png"));

    /**
     * approximate is stored as 1 only when doCompress is ticked too, so a ticked approximate box
     * alone has no effect.
     */
    JCheckBox
            doCompress, saveToMemory,
            approximate;

    /**
     * Approximation threshold. Its text is stored without parsing as HR_Compile_ApproxEpsilon.
     */
    PastingTextField
            epsilon;

    JLabel epsilonLabel;

    PastingTextArea
            approximationInfo;
    // End compilation pane

    // Auto-propagate pane
    JPanel propagationMethod, monitor;

    /**
     * Auto-propagation radios. The four method radios together encode two attributes: sum against
     * max, and normal against fast retraction.
     */
    JRadioButton
            noAutoPropagate,
            doAutoPropagate,
            sumNormal,
            maxNormal,
            sumFastRetract,
            maxFastRetract;

    /**
     * Enabled only when the network has continuous nodes; its state is stored as
     * HR_Monitor_AutoUpdGraph.
     */
    JCheckBox autoUpdateGraphs;

    /**
     * Read-only notes. Each one is enabled only while its restriction applies, so a greyed note
     * marks a condition that is not in force.
     */
    PastingTextArea fastRetract, onlySum, updateCaution;
    JLabel sumNormalIcon, sumFastRetractIcon, maxNormalIcon, maxFastRetractIcon;

    /**
     * Working state shared by the compile and propagate tabs. doAutoProp follows the
     * auto-propagate radio, and onlySumPropAllowed is computed once by getClassAttributes from the
     * node kinds.
     */
    boolean doAutoProp, onlySumPropAllowed;
    /**
     * 0 is sum normal, 1 sum fast retract, 2 max normal and 3 max fast retract; getClassAttributes
     * derives it from two attributes.
     */
    int propMethod;
    // End auto-propagate pane

    // Description pane
    PastingTextArea descriptionText;
    /**
     * includeDescription decides whether Set as default also writes the description. htmlCheckBox
     * chooses which editor is built on the next rebuild of the pane.
     */
    JCheckBox
            includeDescription,
            htmlCheckBox;

    /**
     * HTML editor shown instead of descriptionText when the stored HTML flag is set. It is
     * read-only until editBox is ticked.
     */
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
    /**
     * Number of standard deviations used for continuous graphs, stored as HR_Monitor_InitSD.
     */
    CounterField displayUsing;
    Seperator graphPrecisionSeperator;
    /**
     * Graph precision slider from 0 to 100, whose value is echoed as a percentage in
     * graphPrecisionLabel and stored as HR_Monitor_GraphPrecision.
     */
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

    /**
     * The default list holds the eight fixed node colour groups in the order in which
     * applyProperties writes them back. The custom list holds user groups, whose IDs come from the
     * model or from AddGroupListener.
     */
    JList
            defaultNodeGroupList,
            customNodeGroupList;

    /**
     * The group selected when the node group pane is built, which is the first default group.
     */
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

    /**
     * The five fixed link groups in attribute order, followed by user link groups.
     */
    JList
            defaultLinkGroupList,
            customLinkGroupList;


    /**
     * The link group selected when the link pane is built, which is the first default link group.
     */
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
     * Same value as the 0.65 literal that applyProperties and drawOnlineEMPane use as the default
     * alpha.
     */
    public final static double ONLINE_EM_HAPI_DEFAULT_ALPHA = 0.65;
    // end online EM pane

    // Start DBN pane
    JPanel
            dbnPane;

    /**
     * Number of time slices; its model allows values from 1 upwards.
     */
    JSpinner
            dbnNumSlices;
    // end DBN pane

    // Start OOBN pane
    JRadioButton
            bkDisable,
            bkPartial,
            bkFull;

    /**
     * Background image path. Empty or whitespace-only text removes HR_Background_Image.
     */
    JTextField
            bgImageLocation;
    // end OOBN pane
    
    // Start class attributes pane
	ColorGroupDialog nodeGroupDialog = new ColorGroupDialog();
	/**
	 * Content that GroupColorPopupListener adds to its popup frame, so it must be set before a
	 * popup trigger arrives.
	 */
	JPanel colorForGroups;
	
	/**
	 * Working copy of the attributes whose key does not contain HR_. Changes reach the model only
	 * in applyProperties.
	 */
	Vector<TempAttribute> attributeListVector;
	/**
	 * Keys to remove from the model. A rename also adds the old key here.
	 */
	Vector<TempAttribute> deletedAttributeListVector;
	private JList attributeList;
	private JButton attributeRename;
	private JButton attributeAdd;
	private JButton attributeRemove;
	private PastingTextField attributeName;
	private PastingTextArea attributeDescription;
	JPanel attributesPane;
	/**
	 * Popup frame that each new GroupColorPopupListener creates and stores here.
	 */
	JFrame colorPopup;
	
	/**
	 * Editable copy of one attribute. Equality compares the key only, so Vector.contains with new
	 * TempAttribute(name) finds an entry with that key whatever its description.
	 */
	private class TempAttribute {
		Attribute attribute;
		String key;
		String description;
		
		public TempAttribute(Attribute attribute) {
			this.attribute = attribute;
			// If reading the key or value fails, the error is reported and the missing field stays
			// null. applyProperties later turns a null description into an empty string.
			try {
				key = attribute.getKey();
				description = attribute.getValue();
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
		
		/**
		 * Used for new entries and as a probe for contains. The description stays null until it is
		 * edited.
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
			return (((TempAttribute)obj).key.equals(key));
		}
	};
	
	// End class attributes pane
    
    private class CancelListener implements ActionListener {
        /**
         * Closes without applying. Edits held in the dialog's lists and group objects are dropped
         * with it.
         */
        public void actionPerformed(ActionEvent ae) {
            self.dispose();
        }
    }

    private class HelpListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            JOptionPane.showMessageDialog(new Frame(), GarverenGUIConstants.get("str_sorry_no_help_available"), GarverenGUIConstants.get("str_sad_smiley"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Order matters here. getClassAttributes fills the flags that the draw methods read, and each
     * tab container must exist before its draw method adds into it. Tabs are then added in a fixed
     * order, which updatePanes keeps by reinserting each rebuilt tab at its old index.
     */
    public NetworkPropertiesPane(NetworkPanel network, Preferences preferences) {
        super(Garveren.mainFrame, GarverenGUIConstants.get("NETWORK_PROPERTIES"), true);
        setResizable(false);

        self = this;
        homeClass = network.getHome();
        this.network = network;
        this.preferences = preferences;
        
        getClassAttributes();

        networkPropertiesTabbedPane = new JTabbedPane();
        // Each tab container overrides getInsets to give fixed padding. updatePanes recreates the
        // containers the same way before redrawing them.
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

        // The DBN tab is drawn as soon as its container exists, because its controls depend on no
        // other pane.
        drawDBNPane();

        onlineEMPane = new JPanel(new BorderLayout(5, 5)) {

            public Insets getInsets() {
                return new Insets(10, 10, 10, 10);
            }
        };

        drawDisplayPane();
        drawCompilationPane();
        drawAutoPropagatePane();
        drawDescriptionPane();
        drawMonitorsPane();
        // Nested tabbed pane for the node and link group tabs. It is kept in a field so that
        // updatePanes can empty it and fill it again.
        groupsAndColorsTabbedPane = new JTabbedPane();
        drawGroupsAndColorsPane(groupsAndColorsTabbedPane, nodeGroupsPanel, linkGroupsPane);
        drawOOBNPane();
        drawDisplayPane();
        drawAttributesPane();
        drawOnlineEMPane();

        // Tab titles are localized strings. updatePanes finds tabs again with indexOfTab on the
        // same keys, so the titles must differ from one another.
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_pane"), display);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_compilation_pane"), compilation);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_dbn_pane"), dbnPane);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_propagate_pane"), autoPropagate);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_monitors_pane"), monitorsPane);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_groups_n_colors_pane"), groupsAndColorsTabbedPane);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_OOBN_pane"), OOBNpane);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NODE_PROPERTIES_attributes"), attributesPane);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane"), description);
        networkPropertiesTabbedPane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_online_em_adaptation"), onlineEMPane);

        buttons = new JPanel();

        ok = new JButton(GarverenGUIConstants.get("OK_button"));
        // OK and Apply share one listener class, which closes the dialog only when the action
        // command equals the localized OK label.
        ok.addActionListener(new ApplyOKListener());
        cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new CancelListener());
        apply = new JButton(GarverenGUIConstants.get("apply_button"));
        apply.addActionListener(new ApplyOKListener());
        setDefault = new JButton(GarverenGUIConstants.get("setAsDefault_button"));
        // Applies the controls, with the description only if includeDescription is ticked. It then
        // hands the network to DomainAttributes.setAsDefaults, rereads the attributes into the
        // panel and the preferences, and saves the settings file.
        setDefault.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    applyProperties(includeDescription.isSelected());
                    DomainAttributes.setAsDefaults(NetworkPropertiesPane.this.network);
                    NetworkPropertiesPane.this.network.readAttributes();
                    NetworkPropertiesPane.this.preferences.fromDomainAttributes();
                    SettingsParser.writeDotFile();
                } catch (NumberFormatException nfe) {
                    new GarverenGUIError(nfe);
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

        // Escape anywhere in the dialog disposes it like Cancel, without applying anything.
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

        // Makes the tab area 100 pixels wider and 30 pixels taller than its computed preferred
        // size.
        networkPropertiesTabbedPane.setPreferredSize(new Dimension(
                networkPropertiesTabbedPane.getPreferredSize().width + 100, networkPropertiesTabbedPane.getPreferredSize().height + 30));

        // On Linux the dialog is sized explicitly from its preferred size
        if (System.getProperty("os.name").equals("Linux"))
            setSize((int) getPreferredSize().getWidth() + 10, (int) getPreferredSize().getHeight() + 30);

        // Enter in a field triggers OK. AlterAttributeListener sets this again after each change
        // to the attribute list.
        getRootPane().setDefaultButton(ok);
    }

    /**
     * Used by OK, Apply and the HTML toggle, which always write the description as well.
     */
    private void applyProperties() throws Exception {
    	applyProperties(true);
    }
    


  /**
   * Writes the settings from the controls into homeClass attributes, then refreshes the toolbar
   * and menus, marks the network unsaved and saves the settings file. Values are strings, and
   * booleans are 1 or 0. A failing call throws out of the method, leaving the attributes written
   * before it in place and the later ones unchanged.
   */
  private void applyProperties(boolean setDescription) throws Exception {
    /* Size of node:*/
    homeClass.setNodeSize(new Point2D.Float(widthVal.getValue(),heightVal.getValue()));
    /* Node label style:*/
    {
      String st;
      // For example name_only gives 1. If none of the three radios is selected, the last branch
      // stores 2.
      if(label_only.isSelected()) st="0";
      else if(name_only.isSelected()) st="1";
      else st="2";
      homeClass.setAttribute("HR_Node_Label_Style",st);
    }
    /* Network font settings*/
    homeClass.setAttribute("HR_Font_Name",fontName.getFont().getName());
    // The size is stored as a negative number, for example 12 points as -12; drawDisplayPane takes
    // the absolute value when reading it.
    homeClass.setAttribute("HR_Font_Size","-"+fontName.getFont().getSize());
    int style = fontName.getFont().getStyle();
    // The style tests are exact comparisons, so BOLD|ITALIC (3) first stores italic 0 and weight
    // 400, and only the third test rewrites them to 1 and 700. Weight 700 stands for bold and 400
    // for regular, and the reader treats any weight above 400 as bold.
    if(style==Font.ITALIC) {
        homeClass.setAttribute("HR_Font_Italic","1");
    } else {
        homeClass.setAttribute("HR_Font_Italic","0");
    }
    if(style == Font.BOLD) {
        homeClass.setAttribute("HR_Font_Weight","700");
    } else {
        homeClass.setAttribute("HR_Font_Weight","400");
    }
    if(style == Font.BOLD+Font.ITALIC) {
        homeClass.setAttribute("HR_Font_Italic","1");
        homeClass.setAttribute("HR_Font_Weight","700");
    }
    /* CPT font settings*/
    homeClass.setAttribute("HR_CPT_Font_Name",cptFontName.getFont().getName());
    // The CPT font uses the same encoding as the node font above, under HR_CPT_ keys.
    homeClass.setAttribute("HR_CPT_Font_Size","-"+cptFontName.getFont().getSize());
    style = cptFontName.getFont().getStyle();
    if(style==Font.ITALIC) {
        homeClass.setAttribute("HR_CPT_Font_Italic","1");
    } else {
        homeClass.setAttribute("HR_CPT_Font_Italic","0");
    }
    if(style == Font.BOLD) {
        homeClass.setAttribute("HR_CPT_Font_Weight","700");
    } else {
        homeClass.setAttribute("HR_CPT_Font_Weight","400");
    }
    if(style == Font.BOLD+Font.ITALIC) {
        homeClass.setAttribute("HR_CPT_Font_Italic","1");
        homeClass.setAttribute("HR_CPT_Font_Weight","700");
    }
    /* Grid settings*/
    homeClass.setAttribute("HR_Grid_X",""+grid_x_val.getValue());
    homeClass.setAttribute("HR_Grid_Y",""+grid_y_val.getValue());
    // Snap and show are stored as 1 or 0, like every boolean in this method.
    homeClass.setAttribute("HR_Grid_GridSnap",snap_to_grid.isSelected()?"1":"0");
    homeClass.setAttribute("HR_Grid_GridShow",show_grid.isSelected()?"1":"0");
    {
        // A path made only of whitespace counts as empty, and the attribute is removed by setting
        // it to null.
        String location = bgImageLocation.getText().trim();
        if(location.length() > 0)
            homeClass.setAttribute("HR_Background_Image",location);
        else
            homeClass.setAttribute("HR_Background_Image",null);
    }
    /*Triangulation method*/
    {
      // Code 0 stays when the default radio is chosen, whichever custom radio is still selected
      // underneath. For example, custom mode with optimal and initial triangulation ticked gives
      // 8, and optimal alone gives 5.
      int st=0;

      if(customTriangulation.isSelected()) {
	  if(cliqueSize.isSelected()) st=1;
	  if(cliqueWeight.isSelected()) st=2;
	  if(fillInSize.isSelected()) st=3;
	  if(fillInWeight.isSelected()) st=4;
	  if(optimalTriangulation.isSelected()) st=(initialTriangulation.isSelected()?8:5);
	  if(loadTriangulation.isSelected()) st=6;
	  if(bestGreedy.isSelected()) st=7;
      }
      // Compares the stored compile attributes with the controls before they are overwritten; any
      // difference means the compiled Domain no longer matches. Parameters a, b and c count only
      // when the new code is 5. The string comparisons use concatenation, so a missing attribute
      // compares as the text null and counts as changed. Models that are not a Domain skip the
      // check.
      if(	(homeClass instanceof Domain)
	&& (	(GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_TriangMethod") != st)
	     || (GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_Compress") != (doCompress.isSelected()?1:0))
	     || (GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_SaveToMemory") != (saveToMemory.isSelected()?1:0))
	     || (GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_Approximate") != (approximate.isSelected()?1:0))
	     || (!(""+homeClass.getAttribute("HR_Compile_ApproxEpsilon")).equals(epsilon.getText()))
	     || (!(""+homeClass.getAttribute("HR_Compile_MaxMinimalSeparators")).equals(""+maxSeparators.getLong()))
	     || (st==5&&(!(""+homeClass.getAttribute("HR_Compile_Optimal_Parameter_A")).equals(""+triangParmA.getNumber())))
	     || (st==5&&(!(""+homeClass.getAttribute("HR_Compile_Optimal_Parameter_B")).equals(""+triangParmB.getNumber())))
	     || (st==5&&(!(""+homeClass.getAttribute("HR_Compile_Optimal_Parameter_C")).equals(""+triangParmC.getNumber())))
	)
      ){
	// In run mode the domain is not uncompiled directly; the panel is only flagged as having
	// uncompiled changes. In edit mode the Domain is uncompiled at once.
	if(network.projectFrame.runMode) network.setContainsUncompiledChanges(true);
	else ((Domain)homeClass).uncompile();
      }
      // Writing comes after the comparison above because the comparison must see the old values.
      homeClass.setAttribute("HR_Compile_TriangMethod",""+st);
      if(st==5) {
	homeClass.setAttribute("HR_Compile_Optimal_Parameter_A",""+triangParmA.getNumber());
	homeClass.setAttribute("HR_Compile_Optimal_Parameter_B",""+triangParmB.getNumber());
	homeClass.setAttribute("HR_Compile_Optimal_Parameter_C",""+triangParmC.getNumber());
      }
      else {
	// Every code other than 5, including 8, removes the three parameters so that no stale values
	// remain.
	homeClass.setAttribute("HR_Compile_Optimal_Parameter_A",null);
	homeClass.setAttribute("HR_Compile_Optimal_Parameter_B",null);
	homeClass.setAttribute("HR_Compile_Optimal_Parameter_C",null);
      }
    }
    /* Compression method */
    homeClass.setAttribute("HR_Compile_Compress",doCompress.isSelected()?"1":"0");
    /* Save to memory */
    homeClass.setAttribute("HR_Compile_SaveToMemory",saveToMemory.isSelected()?"1":"0");
    /* Approximation, only together with compression */
    homeClass.setAttribute("HR_Compile_Approximate",(approximate.isSelected() && doCompress.isSelected())?"1":"0");
    /* compression threshold */
    homeClass.setAttribute("HR_Compile_ApproxEpsilon",""+epsilon.getText());
    /* max minimal separators */
    homeClass.setAttribute("HR_Compile_MaxMinimalSeparators",""+maxSeparators.getLong());
    /* Auto propagate*/
    homeClass.setAttribute(HR.HR_Propagate_Auto(),doAutoPropagate.isSelected()?"1":"0");
    // Sum or max propagation
    homeClass.setAttribute(HR.HR_Propagate_AutoSum()
    		, (sumNormal.isSelected() || sumFastRetract.isSelected())? "1" : "0");
    // Normalize propagation
    homeClass.setAttribute(HR.HR_Propagate_AutoNormal()
    		,(sumNormal.isSelected() || maxNormal.isSelected())? "1" : "0");
    // Auto update content of graph
    homeClass.setAttribute(HR.HR_Monitor_AutoUpdGraph(),autoUpdateGraphs.isSelected()?"1":"0");
    /* graph precision */
    homeClass.setAttribute("HR_Monitor_GraphPrecision",""+graphPrecision.getValue());
    /* default #sd */
    homeClass.setAttribute("HR_Monitor_InitSD",""+displayUsing.getValue());
    /* default #xStates */
    homeClass.setAttribute("HR_Monitor_InitStates",""+displayXstates.getValue());
    /* Open graph display*/
    homeClass.setAttribute("HR_Monitor_OpenGraph",graphDisplay.isSelected()?"1":"0");
    /* Display Prob/DD */
    homeClass.setAttribute("HR_Monitor_Display_Prob_DD",displayDDProb.isSelected()?"1":"0");
    /* Chance Node Utilities*/
    homeClass.setAttribute("HR_Monitor_Chance_Utility",chanceUtility.isSelected()?"1":"0");
    /* Mean Variance Representation*/
    homeClass.setAttribute("HR_Monitor_Mean_Variance",meanVarianceNumeric.isSelected()?"1":"0");
    /* Variance Utilities*/
    homeClass.setAttribute("HR_Monitor_Variance_Utility",varianceUtility.isSelected()?"1":"0");
    /* Utility arrangement preference*/
    int arrange=0;
    // If both radios were selected the sequential one would win. With neither selected, 0 (side by
    // side) is stored.
    if(utilitySideBySide.isSelected()) arrange=0;
    if(utilitySequential.isSelected()) arrange=1;
    homeClass.setAttribute("HR_Monitor_Utility_Arrange",""+arrange);

    /* default node colors */
    {
	// Each default group is written as its palette index, or as an R G B string such as 255 128 0
	// when it has a custom colour. The array is read by position, so the list must hold at least
	// eight entries in the order drawNodeGroupColorsPane adds them. Fewer entries raise
	// ArrayIndexOutOfBoundsException.
	ListModel lm = defaultNodeGroupList.getModel();
	String tmp[] = new String[lm.getSize()];
	for(int i=0;i<lm.getSize();i++) {
	    Color c = ((NodeGroup)lm.getElementAt(i)).customColor;
	    if(c==null) {
		tmp[i]=""+((NodeGroup)lm.getElementAt(i)).getColorIndex();
	    } else {
		tmp[i]=c.getRed()+" "+c.getGreen()+" "+c.getBlue();
	    }
	}
	homeClass.setAttribute("HR_Color_DiscreteChance",tmp[0]);
	homeClass.setAttribute("HR_Color_ContinuousChance",tmp[1]);
	homeClass.setAttribute("HR_Color_Utility",tmp[2]);
	homeClass.setAttribute("HR_Color_Decision",tmp[3]);
	homeClass.setAttribute("HR_Color_Interface",tmp[4]);
	homeClass.setAttribute("HR_Color_Instance",tmp[5]);
	homeClass.setAttribute("HR_Color_DiscreteFunction",tmp[6]);
	homeClass.setAttribute("HR_Color_Function",tmp[7]);
    }
    /* default link colors */
    {
	// Same encoding for the five default link groups, whose positions follow
	// drawLinkGroupColorsPane.
	ListModel lm = defaultLinkGroupList.getModel();
	String tmp[] = new String[lm.getSize()];
	for(int i=0;i<lm.getSize();i++) {
	    Color c = ((LinkGroup)lm.getElementAt(i)).customColor;
	    if(c==null) {
		tmp[i]=""+((LinkGroup)lm.getElementAt(i)).getColorIndex();
	    } else {
		tmp[i]=c.getRed()+" "+c.getGreen()+" "+c.getBlue();
	    }
	}
	homeClass.setAttribute("HR_Information_Arc",tmp[0]);
	homeClass.setAttribute("HR_Binding_Link",tmp[1]);
	homeClass.setAttribute("HR_Functional_Link",tmp[2]);
	homeClass.setAttribute("HR_Probabilistic_Link",tmp[3]);
	homeClass.setAttribute("HR_Utility_Link",tmp[4]);
    }

    /** Custom Node Groups */
    {
	// Writes the name, colour and description of each custom node group under keys built from its
	// ID, then the ID list in list order. For example, IDs 3 and 5 give HR_Groups_IDs 3,5 and keys
	// such as HR_Group_3_Name. Attributes of groups no longer in the list are not removed here;
	// only the ID list stops naming them.
	ListModel lm = customNodeGroupList.getModel();
	String localIDs = "";
	for(int i=0,j=lm.getSize();i<j;i++) {
	    NodeGroup myGroup = (NodeGroup)lm.getElementAt(i);
	    int myID = myGroup.getID();
	    // No comma follows the last ID, and an empty list stores an empty string.
	    localIDs += (""+myID + (i==j-1?"":","));
	    
	    //Name
	    homeClass.setAttribute("HR_Group_"+myID+"_Name",
				   myGroup.getName());
	    //Color
	    if(myGroup.customColor!=null) {
		// Custom colours are stored as three decimal components separated by single spaces, which
		// is the form that addColorGroup2Vector splits on when reading.
		String rgb[] = new String[3];
		rgb[0]=String.valueOf(myGroup.customColor.getRed());
		rgb[1]=String.valueOf(myGroup.customColor.getGreen());
		rgb[2]=String.valueOf(myGroup.customColor.getBlue());
		homeClass.setAttribute("HR_Group_"+myID+"_Color",
				       rgb[0]+" "+rgb[1]+" "+rgb[2]);
	    }
	    else {
		// Palette groups store the palette index alone, with no spaces.
		homeClass.setAttribute("HR_Group_"+myID+"_Color",""+myGroup.getColorIndex());
	    }
	    //Description
	    homeClass.setAttribute("HR_Group_"+myID+"_Description",
				   myGroup.getDescription());
	} 
	homeClass.setAttribute("HR_Groups_IDs",localIDs);
    }
    /** Custom Link Groups */
    {
	// Link group keys are built from the prefix and postfix methods of LinkGroup around the ID,
	// and the ID list key comes from getModelGroupTag of a fresh LinkGroup.
	ListModel lm = customLinkGroupList.getModel();
	String localIDs = "";
	for(int i=0,j=lm.getSize();i<j;i++) {
	    LinkGroup myGroup = (LinkGroup)lm.getElementAt(i);
	    int myID = myGroup.getID();
	    localIDs += (""+myID + (i==j-1?"":","));
	    
	    //Name
	    homeClass.setAttribute(myGroup.getModelGroupPrefix()+myID+myGroup.getModelGroupPostfixName(),
				   myGroup.getName());
	    //Color
	    if(myGroup.customColor!=null) {
		String rgb[] = new String[3];
		rgb[0]=String.valueOf(myGroup.customColor.getRed());
		rgb[1]=String.valueOf(myGroup.customColor.getGreen());
		rgb[2]=String.valueOf(myGroup.customColor.getBlue());
		homeClass.setAttribute(myGroup.getModelGroupPrefix()+myID+myGroup.getModelGroupPostfixColor(),
				       rgb[0]+" "+rgb[1]+" "+rgb[2]);
	    }
	    else {
		homeClass.setAttribute(myGroup.getModelGroupPrefix()+myID+myGroup.getModelGroupPostfixColor(),""+myGroup.getColorIndex());
	    }
	    //Description
	    homeClass.setAttribute(myGroup.getModelGroupPrefix()+myID+myGroup.getModelGroupPostfixDescription(),
				   myGroup.getDescription());
	}
	homeClass.setAttribute(new LinkGroup().getModelGroupTag(),localIDs);
        //Clean-up
	Iterator it = network.linkList.iterator();
	while(it.hasNext()) {
	    Link myLink = (Link)it.next();
	    if(myLink.getLinkGroup()!=null) {
		if(myLink.getLinkGroup().getID()>0) {
		    for(int i=0,j=lm.getSize();i<j;i++) {
			LinkGroup myGroup = (LinkGroup)lm.getElementAt(i);
			if(myGroup.getID() == myLink.getLinkGroup().getID()) {
			    myLink.setLinkGroup(myGroup);
			}
		    }
		}
		else {
		    myLink.setLinkGroup(null);
		}
	    }
	}
    }

    // The stored flag HR_Html_Desc is read before it is overwritten below, so the text comes from
    // the editor that was actually showing. Plain text is saved as HR_Desc and, with newlines
    // turned into <br>, as HR_HTML_Desc. HTML is saved as HR_HTML_Desc and, with its tags
    // stripped, as HR_Desc. The flag key and the HTML text key differ only in case.
    if(setDescription) {
        String s = homeClass.getAttribute("HR_Html_Desc");
        if((s == null ) || s.equals("0")) {
            homeClass.setAttribute("HR_Desc",descriptionText.getText());
            homeClass.setAttribute("HR_HTML_Desc",addBreaks(descriptionText.getText()));
        } else {
            homeClass.setAttribute("HR_HTML_Desc",htmlDescription.getText());
            homeClass.setAttribute("HR_Desc",removeAllHtmlTags(htmlDescription.getText()));
        }
    }
    // The flag is written after the description, so a change of htmlCheckBox changes which editor
    // is used only when the description pane is next built.
    homeClass.setAttribute("HR_Html_Desc",htmlCheckBox.isSelected()?"1":"0");
    /* OOBNs: Move nodes with expand mode. */
    homeClass.setAttribute("HR_OOBN_FitExpand",toggleMovesNodes.isSelected()?"1":"0");
    //check consistency
    homeClass.setAttribute("HR_OOBN_CheckConsistency",toggleCheckConsistency.isSelected()?"1":"0");

    // DBN stuff 
    String oldDBN = homeClass.getAttribute("HR_DBN_Num_Slices");
    String oldBK = homeClass.getAttribute("HR_DBN_Use_BK");
    boolean DBNchanged = false;
    boolean BKchanged = false;
    // The spinner value is a Number, and intValue drops any fraction.
    homeClass.setAttribute("HR_DBN_Num_Slices",""+((Number)dbnNumSlices.getValue()).intValue());
    // Reset to 0 first, then overridden with 1 for partial and 2 for full, the digits that
    // drawDBNPane maps back.
    homeClass.setAttribute("HR_DBN_Use_BK", "0" );
    if( bkPartial.isSelected() )
	homeClass.setAttribute("HR_DBN_Use_BK", "1" );
    if( bkFull.isSelected() )
	homeClass.setAttribute("HR_DBN_Use_BK", "2" );
    if( !homeClass.getAttribute("HR_DBN_Num_Slices").equals(oldDBN) )
	DBNchanged = true;
    if( !homeClass.getAttribute("HR_DBN_Use_BK").equals(oldBK) )
	BKchanged = true;

    //Online EM, alpha value (0.65 is the default and is not stored)
    double alpha=0.65;
    // Text that is not a number falls back to 0.65. The attribute is written only when the value
    // differs from 0.65, so entering 0.65 writes nothing and any value stored earlier stays in
    // place.
    try {
        alpha = Double.valueOf(onlineEM_AlphaField.getText()).doubleValue();
    } catch(NumberFormatException nfe) {
        alpha=0.65;
    }
    if(alpha != 0.65)
        homeClass.setAttribute(HR.HR_Online_EM_Parameter_Alpha(),String.valueOf(alpha));

    // Delete removed custom attributes
    {
        // Deletions run before the writes below, so a key that was both queued for deletion and is
        // still in the list ends up present. For example, renaming x to y and then adding x again
        // removes x and then writes both x and y.
        Iterator it = deletedAttributeListVector.iterator();
        while(it.hasNext()) {
            TempAttribute myAtt = (TempAttribute)it.next();
            homeClass.setAttribute(myAtt.key,null);
        }
    }

    // New or modified custom attributes
    {
        for(int i=0;i<attributeListVector.size();i++) {
            TempAttribute myAtt = attributeListVector.get(i);
            if(myAtt.description==null) myAtt.description="";
            // Keys that contain HR_ anywhere, or that isValidNodeOrAttributeName rejects, are
            // skipped without a message, so this list cannot overwrite the internal settings
            // written above.
            if(myAtt.key.indexOf("HR_") < 0
                    && GarverenGUIUtils.isValidNodeOrAttributeName(myAtt.key)) {
                homeClass.setAttribute(myAtt.key, myAtt.description);
            }
        }
    }

    // After all attributes are written, the toolbar and menus are refreshed, the network is marked
    // as having unsaved changes, and the settings file is saved.
    network.projectFrame.updateEditToolBar();
    network.updateButtonAndMenuStates();
    network.containsUnsavedChanges(true);
    SettingsParser.writeDotFile();
  }

    /**
     * Builds the display tab from the node size, label style, node and CPT fonts, grid and
     * background attributes, and adds it to display. An exception, for example from a missing grid
     * flag or a font size that does not parse, is reported, and the tab stays partly built with
     * its later controls null.
     */
    public void drawDisplayPane() {
        try {
            JPanel nodeSizePanel = new JPanel() {

                public Insets getInsets() {
                    return new Insets(20, 10, 10, 10);
                }
            };

            makeBorder(nodeSizePanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_node_size"), true);
            nodeSizePanel.setLayout(new BorderLayout());

            JLabel widthLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_node_width") + ": ", JLabel.RIGHT);

            // The node size comes as a Point2D, and casting to int drops any fraction when the
            // counters are filled.
            Point2D p = homeClass.getNodeSize();

            widthVal = new CounterField("Width", 0, 2000, (int) p.getX());

            JLabel heightLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_node_height") + ": ", JLabel.RIGHT);

            heightVal = new CounterField("Height", 0, 1000, (int) p.getY());

            JPanel widthlabelvalue = new JPanel(new BorderLayout());
            widthlabelvalue.add(widthLabel);
            widthlabelvalue.add(widthVal, BorderLayout.EAST);

            JPanel heightlabelvalue = new JPanel(new BorderLayout());
            heightlabelvalue.add(heightLabel);
            heightlabelvalue.add(heightVal, BorderLayout.EAST);

            JPanel controls = new JPanel(new GridLayout(1, 2, 10, 0));
            controls.add(widthlabelvalue);
            controls.add(heightlabelvalue);

            nodeSizePanel.add(controls, BorderLayout.WEST);

            JPanel labels = new JPanel(new GridLayout(2, 2));

            label_only = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_label_only"));
            name_only = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_name_only"));
            label_name = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_label_name"));

            // A missing or unknown style selects label only, which applyProperties stores as 0.
            String temp = homeClass.getAttribute("HR_Node_Label_Style");

            if (temp == null) {
                label_only.setSelected(true);
            } else if (temp.equals("1")) {
                name_only.setSelected(true);
            } else if (temp.equals("2"))
                label_name.setSelected(true);
            else {
                label_only.setSelected(true);
            }

            // The grid order differs from the order of the button group: label only, label and
            // name, then name only.
            labels.add(label_only);
            labels.add(label_name);
            labels.add(name_only);

            ButtonGroup group = new ButtonGroup();

            group.add(label_only);
            group.add(name_only);
            group.add(label_name);

            nodeSizePanel.add(labels, BorderLayout.SOUTH);

            Box nodeSizeBox = new Box(BoxLayout.X_AXIS) {

                public Insets getInsets() {
                    return new Insets(10, 5, 10, 5);
                }
            };

            JLabel getCPT = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.NODE_SIZE.getValue()));

            getCPT.setAlignmentY(JLabel.TOP_ALIGNMENT);
            nodeSizePanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            nodeSizeBox.add(getCPT);
            nodeSizeBox.add(Box.createRigidArea(new Dimension(10, 10)));
            nodeSizeBox.add(nodeSizePanel);

            JPanel fontPanel = new JPanel() {

                public Insets getInsets() {
                    return new Insets(20, 10, 10, 10);
                }
            };

            makeBorder(fontPanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_node_font"), true);

            fontName = new PastingTextField(homeClass.getAttribute("HR_Font_Name"));

            // A missing size defaults to -12, which is 12 points once the sign is removed. A size
            // that is not a number throws and ends the tab build.
            String t = homeClass.getAttribute("HR_Font_Size");

            if (t == null)
                t = "-12";

            fontSize = new Integer(t).intValue();
            fontSize = Math.abs(fontSize);

            // A weight above 400, such as 700, means bold; 400, empty or missing means regular.
            // Italic is on only for exactly 1, and a weight or italic text that is not a number
            // throws.
            t = homeClass.getAttribute("HR_Font_Weight");
            boolean fontBold;

            if (t == null)
                fontBold = false;
            else if (t.length() == 0)
                fontBold = false;
            else if (Integer.parseInt(t) > 400)
                fontBold = true;
            else
                fontBold = false;

            t = homeClass.getAttribute("HR_Font_Italic");

            boolean fontItalic;

            if (t == null)
                fontItalic = false;
            else if (t.length() == 0)
                fontItalic = false;
            else if (Integer.parseInt(t) == 1)
                fontItalic = true;
            else
                fontItalic = false;

            // The style bits are combined with OR, so bold and italic give Font.BOLD|Font.ITALIC,
            // the value that applyProperties tests for.
            int fstyle = Font.PLAIN;

            if (fontBold)
                fstyle = fstyle | Font.BOLD;

            if (fontItalic)
                fstyle = fstyle | Font.ITALIC;

            // The font name comes from the field's own text, set from HR_Font_Name, and the field
            // then shows itself in that font.
            fontName.setFont(new Font(fontName.getText(), fstyle, fontSize));
            fontName.setEditable(false);
            fontName.setBorder(BorderFactory.createLoweredBevelBorder());

            FontSelector fontChange = new FontSelector(fontName.getFont(), GarverenGUIConstants
                    .get("NETWORK_PROPERTIES_change_font"), false);

            // The selector reports a choice with the action command Changed. The field then takes
            // the chosen font and its name, and fontSize keeps the new size, while applyProperties
            // reads the font back from the field.
            fontChange.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals("Changed")) {
                        fontName.setText(fontChange.theFont.getName());
                        fontSize = fontChange.theFont.getSize();
                        fontName.setFont(fontChange.theFont);
                        repaint();
                    }
                }
            });

            fontPanel.setLayout(new BoxLayout(fontPanel, BoxLayout.Y_AXIS));

            fontName.setAlignmentX(JTextField.CENTER_ALIGNMENT);

            fontChange.setAlignmentX(JButton.CENTER_ALIGNMENT);

            fontPanel.add(fontName);
            fontPanel.add(Box.createRigidArea(new Dimension(10, 5)));
            fontPanel.add(fontChange);

            Box fontPanelBox = new Box(BoxLayout.X_AXIS) {

                public Insets getInsets() {
                    return new Insets(10, 5, 10, 5);
                }
            };

            JLabel getFont = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.FONT.getValue()));

            getFont.setAlignmentY(JLabel.TOP_ALIGNMENT);
            fontPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            fontPanelBox.add(getFont);
            fontPanelBox.add(Box.createRigidArea(new Dimension(10, 10)));
            fontPanelBox.add(fontPanel);

            /* Creating Box for CPT font */
            JPanel cptFontPanel = new JPanel() {

                public Insets getInsets() {
                    return new Insets(20, 10, 10, 10);
                }
            };

            makeBorder(cptFontPanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_cpt_font"), true);
            // The CPT font is read with the same rules as the node font, from the HR_CPT_
            // attributes.
            cptFontName = new PastingTextField(homeClass.getAttribute("HR_CPT_Font_Name"));

            t = homeClass.getAttribute("HR_CPT_Font_Size");

            if (t == null)
                t = "-12";

            cptFontSize = new Integer(t).intValue();
            cptFontSize = Math.abs(cptFontSize);

            t = homeClass.getAttribute("HR_CPT_Font_Weight");

            boolean cptFontBold;

            if (t == null)
                cptFontBold = false;
            else if (t.length() == 0)
                cptFontBold = false;
            else if (Integer.parseInt(t) > 400)
                cptFontBold = true;
            else
                cptFontBold = false;

            t = homeClass.getAttribute("HR_CPT_Font_Italic");

            boolean cptFontItalic;

            if (t == null)
                cptFontItalic = false;
            else if (t.length() == 0)
                cptFontItalic = false;
            else if (Integer.parseInt(t) == 1)
                cptFontItalic = true;
            else
                cptFontItalic = false;

            int cptFontStyle = Font.PLAIN;

            if (cptFontBold)
                cptFontStyle = cptFontStyle | Font.BOLD;

            if (cptFontItalic)
                cptFontStyle = cptFontStyle | Font.ITALIC;

            cptFontName.setFont(new Font(cptFontName.getText(), cptFontStyle, cptFontSize));
            cptFontName.setEditable(false);
            cptFontName.setBorder(BorderFactory.createLoweredBevelBorder());

            FontSelector cptFontChange = new FontSelector(cptFontName.getFont(), GarverenGUIConstants
                    .get("NETWORK_PROPERTIES_change_font"), true);

            cptFontChange.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals("Changed")) {
                        cptFontName.setText(cptFontChange.theFont.getName());
                        cptFontSize = cptFontChange.theFont.getSize();
                        cptFontName.setFont(cptFontChange.theFont);
                        repaint();
                    }
                }
            });

            cptFontPanel.setLayout(new BoxLayout(cptFontPanel, BoxLayout.Y_AXIS));

            cptFontName.setAlignmentX(JTextField.CENTER_ALIGNMENT);

            cptFontChange.setAlignmentX(JButton.CENTER_ALIGNMENT);

            cptFontPanel.add(cptFontName);
            cptFontPanel.add(Box.createRigidArea(new Dimension(10, 5)));
            cptFontPanel.add(cptFontChange);

            Box cptFontPanelBox = new Box(BoxLayout.X_AXIS) {

                public Insets getInsets() {
                    return new Insets(10, 5, 10, 5);
                }
            };

            JLabel cptGetFont = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.FONT.getValue()));

            cptGetFont.setAlignmentY(JLabel.TOP_ALIGNMENT);
            cptGetFont.setAlignmentY(JLabel.TOP_ALIGNMENT);
            cptFontPanelBox.add(cptGetFont);
            cptFontPanelBox.add(Box.createRigidArea(new Dimension(10, 10)));
            cptFontPanelBox.add(cptFontPanel);

            /* Creating panel for Grid */
            JPanel gridPanel = new JPanel();

            makeBorder(gridPanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_grid"), true);
            gridPanel.setLayout(new GridLayout(2, 1));

            JPanel gridValuesPanel = new JPanel();
            gridValuesPanel.setLayout(new BoxLayout(gridValuesPanel, BoxLayout.X_AXIS));

            // Grid spacing defaults to 40 when missing or empty, and text that is not a number
            // throws.
            String tempStr = homeClass.getAttribute("HR_Grid_X");

            if (tempStr == null || tempStr.length() == 0)
                tempStr = "40";

            JLabel grid_x_label = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_grid_x") + ": ", JLabel.RIGHT);
            grid_x_val = new CounterField("Grid x", 1, 10000, Integer.parseInt(tempStr));

            tempStr = homeClass.getAttribute("HR_Grid_Y");

            if (tempStr == null || tempStr.length() == 0)
                tempStr = "40";

            JLabel grid_y_label = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_grid_y") + ": ", JLabel.RIGHT);
            grid_y_val = new CounterField("Grid y", 1, 10000, Integer.parseInt(tempStr));

            JPanel gridCheckPanel = new JPanel();
            gridCheckPanel.setLayout(new BoxLayout(gridCheckPanel, BoxLayout.X_AXIS));

            snap_to_grid = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_snap2grid"));
            // These flags are compared directly, so a missing attribute raises
            // NullPointerException and ends the rest of the tab build.
            snap_to_grid.setSelected(homeClass.getAttribute("HR_Grid_GridSnap").equals("1"));
            show_grid = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_show_grid"));
            show_grid.setSelected(homeClass.getAttribute("HR_Grid_GridShow").equals("1"));

            gridValuesPanel.add(grid_x_label);
            gridValuesPanel.add(grid_x_val);
            gridValuesPanel.add(Box.createRigidArea(new Dimension(20, 10)));
            gridValuesPanel.add(grid_y_label);
            gridValuesPanel.add(grid_y_val);

            gridCheckPanel.add(snap_to_grid);
            gridCheckPanel.add(show_grid);

            gridPanel.add(gridValuesPanel);
            gridPanel.add(gridCheckPanel);

            Box gridPanelBox = new Box(BoxLayout.X_AXIS) {

                public Insets getInsets() {
                    return new Insets(10, 5, 10, 5);
                }
            };

            JLabel getGrid = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.GRID.getValue()));

            getGrid.setAlignmentY(JLabel.TOP_ALIGNMENT);
            gridPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            gridPanelBox.add(getGrid);
            gridPanelBox.add(Box.createRigidArea(new Dimension(10, 10)));
            gridPanelBox.add(gridPanel);

            Box backgroundBox = new Box(BoxLayout.X_AXIS) {

                public Insets getInsets() {
                    return new Insets(10, 5, 10, 5);
                }
            };

            JPanel backgroundPanel = new JPanel(new FlowLayout());

            makeBorder(backgroundPanel, GarverenGUIConstants.get("str_background"), true);

            JLabel getBackground = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.BACKGROUND_IMAGE.getValue()));

            getBackground.setAlignmentY(JLabel.TOP_ALIGNMENT);
            backgroundPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            backgroundBox.add(getBackground);
            backgroundBox.add(Box.createRigidArea(new Dimension(10, 10)));
            backgroundPanel.add(new JLabel(GarverenGUIConstants.get("str_background")));

            bgImageLocation = new JTextField(30);

            // A missing background path shows as an empty field.
            String located = homeClass.getAttribute("HR_Background_Image");

            if (located == null) {
                located = "";
            }

            bgImageLocation.setText(located);

            backgroundPanel.add(bgImageLocation);

            JButton chooseImage = new JButton(GarverenGUIConstants.get("PREFERENCES_choose"));

            chooseImage.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The chooser starts from the current path and offers GIF, JPG and PNG files.
                    // Only an approved choice replaces the text.
                    GarverenFileLoader fileLoader = new GarverenFileLoader(GarverenFileLoader.GIF_JPG_PNG, new File(bgImageLocation
                            .getText()), GarverenFileLoader.SELECT);

                    int status = fileLoader.showDialog(NetworkPropertiesPane.this);

                    if (status == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fileLoader.getSelectedFile();
                        bgImageLocation.setText(selectedFile.getPath());
                    }
                }
            });

            backgroundPanel.add(chooseImage);

            JButton clearImage = new JButton(GarverenGUIConstants.get("clear_button"));
            // Clearing the text makes applyProperties remove the attribute.
            clearImage.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    bgImageLocation.setText("");
                }
            });

            backgroundPanel.add(clearImage);
            backgroundBox.add(backgroundPanel);

            JPanel globalDisplay = new JPanel(new GridLayout(4, 1));

            globalDisplay.add(nodeSizeBox);
            globalDisplay.add(fontPanelBox);
            globalDisplay.add(cptFontPanelBox);
            globalDisplay.add(gridPanelBox);

            globalDisplay.add(backgroundBox);

            display.add(globalDisplay);

        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }

    }


    /**
     * Requires homeClass and compilation to be set first. Any exception is passed to
     * GarverenGUIError, and the pane stays only partly built.
     */
    public void drawCompilationPane() {
        try {

            Box b;

            defaultTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_default_triangulation"));
            customTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_custom_triangulation"));
            ButtonGroup tGroup = new ButtonGroup();
            TriangulationListener tListener = new TriangulationListener();
            defaultTriangulation.addActionListener(tListener);
            customTriangulation.addActionListener(tListener);
            // A missing or empty method means 0, the default triangulation. Text that is not a
            // number throws, and the pane stays unfinished.
            String tmethod = homeClass.getAttribute("HR_Compile_TriangMethod");
            int compilationMethod = 0;
            if ((tmethod != null) && (tmethod.length() > 0)) {
                compilationMethod = Integer.parseInt(tmethod);
            }
            if (compilationMethod == 0) {
                defaultTriangulation.setSelected(true);
            } else {
                customTriangulation.setSelected(true);
            }
            tGroup.add(defaultTriangulation);
            tGroup.add(customTriangulation);

            cliqueSize = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_clique_size"));
            cliqueWeight = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_clique_weight"));
            fillInSize = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_fill_in_size"));
            fillInWeight = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_fill_in_weight"));
            loadTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_load_triangulation"));
            bestGreedy = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_best_greedy"));

            initialTriangulation = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_use_initial_triangulation"));
            optimalTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimal_triangulation"));
            // Every control that belongs to optimal triangulation follows the selected state of
            // optimalTriangulation. A ChangeListener fires when the button group deselects the
            // radio as well as when it is clicked. The fields it uses are created below, and the
            // listener runs only once they exist.
            optimalTriangulation.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    initialTriangulation.setEnabled(
                            optimalTriangulation.isSelected());
                    maxSeparatorsLabel.setEnabled(
                            optimalTriangulation.isSelected());
                    maxSeparators.setEnabled(
                            optimalTriangulation.isSelected());
                    triangLabelA.setEnabled(
                            optimalTriangulation.isSelected());
                    triangLabelB.setEnabled(
                            optimalTriangulation.isSelected());
                    triangLabelC.setEnabled(
                            optimalTriangulation.isSelected());
                    triangParmA.setEnabled(
                            optimalTriangulation.isSelected());
                    triangParmB.setEnabled(
                            optimalTriangulation.isSelected());
                    triangParmC.setEnabled(
                            optimalTriangulation.isSelected());
                    triangFormulaLabel.setEnabled(
                            optimalTriangulation.isSelected());
                }
            });
            // The separator limit is 100000 unless the attribute holds a valid long.
            String maxSeps = homeClass.getAttribute("HR_Compile_MaxMinimalSeparators");
            long maxSep = Long.parseLong("100000");
            if (maxSeps != null) {
                try {
                    maxSep = Long.parseLong(maxSeps);
                } catch (NumberFormatException e) {
                    maxSep = Long.parseLong("100000");
                }
            }

            // Each coefficient keeps its default (a 1.0, b 0.1, c 3.0) when its attribute is
            // missing or does not parse. parseDouble throws for null, and the empty catch keeps
            // the default.
            String aParm = homeClass.getAttribute("HR_Compile_Optimal_Parameter_A");
            double a = Double.parseDouble("1.0");
            try {
                a = Double.parseDouble(aParm);
            } catch (Exception e) {
            }
            String bParm = homeClass.getAttribute("HR_Compile_Optimal_Parameter_B");
            double b2 = Double.parseDouble("0.1");
            try {
                b2 = Double.parseDouble(bParm);
            } catch (Exception e) {
            }
            String cParm = homeClass.getAttribute("HR_Compile_Optimal_Parameter_C");
            double c = Double.parseDouble("3.0");
            try {
                c = Double.parseDouble(cParm);
            } catch (Exception e) {
            }

            maxSeparators = new NumberFieldLong(new Long(maxSep));
            triangParmA = new NumberField(Double.valueOf(a));
            triangParmB = new NumberField(Double.valueOf(b2));
            triangParmC = new NumberField(Double.valueOf(c));

            JPanel triangParmPanel = new JPanel(new FlowLayout());
            JPanel triangCoeffPanel = new JPanel();

            maxSeparatorsLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_minimal_separators_limit"));

            // The method radios are usable only when a custom triangulation is stored;
            // TriangulationListener changes this later.
            cliqueSize.setEnabled(compilationMethod != 0);
            cliqueWeight.setEnabled(compilationMethod != 0);
            fillInSize.setEnabled(compilationMethod != 0);
            fillInWeight.setEnabled(compilationMethod != 0);
            loadTriangulation.setEnabled(compilationMethod != 0);
            bestGreedy.setEnabled(compilationMethod != 0);
            optimalTriangulation.setEnabled(compilationMethod != 0);

            // Nothing is selected yet, so these start disabled. Cases 5 and 8 of the switch below
            // enable them.
            initialTriangulation.setEnabled(optimalTriangulation.isSelected());
            maxSeparatorsLabel.setEnabled(optimalTriangulation.isSelected());

            triangLabelA.setEnabled(optimalTriangulation.isSelected());
            triangLabelB.setEnabled(optimalTriangulation.isSelected());
            triangLabelC.setEnabled(optimalTriangulation.isSelected());
            triangParmA.setEnabled(optimalTriangulation.isSelected());
            triangParmB.setEnabled(optimalTriangulation.isSelected());
            triangParmC.setEnabled(optimalTriangulation.isSelected());
            triangFormulaLabel.setEnabled(optimalTriangulation.isSelected());
            maxSeparators.setEnabled(optimalTriangulation.isSelected());

            // 5 and 8 both mean optimal triangulation; 8 also uses the initial triangulation
            switch (compilationMethod) {
                case 1:
                    cliqueSize.setSelected(true);
                    break;
                case 2:
                    cliqueWeight.setSelected(true);
                    break;
                case 3:
                    fillInSize.setSelected(true);
                    break;
                case 4:
                    fillInWeight.setSelected(true);
                    break;
                case 5:
                case 8:
                    optimalTriangulation.setSelected(true);
                    initialTriangulation.setEnabled(true);
                    initialTriangulation.setSelected(compilationMethod == 8);
                    maxSeparators.setEnabled(true);
                    maxSeparatorsLabel.setEnabled(true);

                    triangLabelA.setEnabled(true);
                    triangLabelB.setEnabled(true);
                    triangLabelC.setEnabled(true);
                    triangParmA.setEnabled(true);
                    triangParmB.setEnabled(true);
                    triangParmC.setEnabled(true);
                    triangFormulaLabel.setEnabled(true);
                    break;
                case 6:
                    loadTriangulation.setSelected(true);
                    break;
                case 7:
                    bestGreedy.setSelected(true);
                    break;
            }
            // With the default method stored, clique size is preselected so that switching to
            // custom starts with a radio already chosen.
            if (compilationMethod == 0) {
                cliqueSize.setSelected(true);
            }

            // All method radios share one group, including optimal triangulation, which sits in a
            // sub-panel, so at most one of them is selected.
            final ButtonGroup group = new ButtonGroup();
            group.add(cliqueSize);
            group.add(cliqueWeight);
            group.add(fillInSize);
            group.add(fillInWeight);
            group.add(optimalTriangulation);
            group.add(loadTriangulation);
            group.add(bestGreedy);

            triangulationMethod = new JPanel();

            // The border style shows whether the method panel is active, and TriangulationListener
            // redraws it on each change.
            makeBorder(triangulationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_triangulation_method"), compilationMethod != 0);

            // The grid has six rows of two columns and fills left to right. Row 3 holds optimal
            // triangulation beside the separator limit, and the formula image and coefficients sit
            // beside load triangulation and best greedy.
            triangulationMethod.setLayout(new GridLayout(6, 2));
            triangulationMethod.add(cliqueSize);
            triangulationMethod.add(cliqueWeight);
            triangulationMethod.add(fillInSize);
            triangulationMethod.add(fillInWeight);

            JPanel optionalFunctions = new JPanel(new GridLayout(2, 1));
            optionalFunctions.add(optimalTriangulation);
            optionalFunctions.add(initialTriangulation);
            triangulationMethod.add(optionalFunctions);

            JPanel labelFieldLimit = new JPanel(new BorderLayout());
            labelFieldLimit.add(maxSeparatorsLabel, BorderLayout.WEST);
            labelFieldLimit.add(maxSeparators);
            triangulationMethod.add(labelFieldLimit);

            triangParmPanel.add(triangFormulaLabel);
            triangCoeffPanel.setEnabled(optimalTriangulation.isSelected());
            triangCoeffPanel.setLayout(new BoxLayout(triangCoeffPanel,
                    BoxLayout.X_AXIS));
            triangCoeffPanel.add(triangLabelA);
            triangCoeffPanel.add(triangParmA);
            triangCoeffPanel.add(triangLabelB);
            triangCoeffPanel.add(triangParmB);
            triangCoeffPanel.add(triangLabelC);
            triangCoeffPanel.add(triangParmC);

            triangulationMethod.add(loadTriangulation);
            triangulationMethod.add(triangParmPanel);
            triangulationMethod.add(bestGreedy);
            triangulationMethod.add(triangCoeffPanel);

            Box triangulation = new Box(BoxLayout.Y_AXIS) {
                public float getAlignmentY() {
                    return 0;
                }
            };

            defaultTriangulation.setAlignmentX(0);
            customTriangulation.setAlignmentX(0);
            triangulationMethod.setAlignmentX(0);
            triangulation.add(defaultTriangulation);
            triangulation.add(customTriangulation);
            triangulation.add(triangulationMethod);

            b = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {
                    return 0;
                }
            };
            JLabel iconLabel = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.TRIANGULATION.getValue()));
            iconLabel.setAlignmentY(0);
            b.add(iconLabel);
            b.add(Box.createRigidArea(new Dimension(10, 10)));
            b.add(triangulation);



            OptimizationListener listener = new OptimizationListener();
            optimizationMethod = new JPanel();
            doCompress = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_compress"));
            doCompress.addActionListener(listener);
            // The compression attribute must be present, since a null value makes equals throw and
            // ends the pane build.
            boolean canCompress = homeClass.getAttribute("HR_Compile_Compress").equals("1");

            if (canCompress) {
                doCompress.setSelected(true);
            } else {
                doCompress.setSelected(false);
            }
            // Networks with temporal clones are not compressed: the box is cleared and locked, and
            // canCompress turns false so the approximation controls stay off too.
            if (GarverenGUIUtils.hasTemporalClones(homeClass)) {
                canCompress = false;
                doCompress.setSelected(false);
                doCompress.setEnabled(false);
            }
            saveToMemory = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_saveToMemory"));
            // Decision networks never offer saving to memory, whatever the attribute says.
            saveToMemory.setEnabled(!NetworkInformation.isDecision(homeClass));
            saveToMemory.setSelected(!(NetworkInformation.isDecision(homeClass)) && homeClass.getAttribute("HR_Compile_SaveToMemory").equals("1"));
            saveToMemory.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                }
            });
            approximate = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_approximate"));
            // A missing approximation attribute throws here in the same way as the compression
            // attribute.
            approximate.setSelected(homeClass.getAttribute("HR_Compile_Approximate").equals("1"));
            epsilon = new PastingTextField(8);
            epsilon.setText(homeClass.getAttribute("HR_Compile_ApproxEpsilon"));
            epsilonLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_approximate_epsilon"), SwingConstants.RIGHT);
            // Approximation needs compression, no continuous nodes and no decisions, and epsilon
            // also needs approximate ticked. OptimizationListener applies the same rule when the
            // compress box changes.
            approximate.setEnabled(canCompress && !continuousNodes && !NetworkInformation.isDecision(homeClass));
            approximate.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    JCheckBox src = (JCheckBox) ae.getSource();
                    epsilon.setEnabled(src.isSelected());
                    epsilonLabel.setEnabled(src.isSelected());
                }
            });

            epsilon.setEnabled(canCompress && approximate.isSelected() && !continuousNodes && !NetworkInformation.isDecision(homeClass));
            epsilonLabel.setEnabled(canCompress && approximate.isSelected() && !continuousNodes && !NetworkInformation.isDecision(homeClass));

            Box bEps = new Box(BoxLayout.X_AXIS);
            bEps.add(epsilonLabel);
            bEps.add(epsilon);


            makeBorder(optimizationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_method"), canCompress);

            JPanel compressPanel = new JPanel(new BorderLayout());

            compressPanel.setLayout(new GridLayout(1, 2));
            compressPanel.add(doCompress);
            JLabel compressDescription = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_compress_description"));
            compressDescription.setEnabled(false);
            compressPanel.add(compressDescription);

            JPanel approximationPanel = new JPanel(new BorderLayout());

            approximationPanel.setLayout(new GridLayout(1, 2));
            approximationPanel.add(approximate);
            approximationPanel.add(bEps);
            approximationInfo = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_approximation_description2"));
            approximationInfo.setFont((new PastingTextField().getFont()));
            approximationInfo.setEditable(false);
            approximationInfo.setBackground(approximationPanel.getBackground());
            // The info text is enabled in the case where continuous nodes rule out approximation
            // on a compressed network.
            approximationInfo.setEnabled(canCompress && continuousNodes);
            approximationInfo.setLineWrap(true);
            approximationInfo.setWrapStyleWord(true);
            optimizationMethod.setLayout(new BorderLayout());
            optimizationMethod.add(approximationPanel, BorderLayout.NORTH);
            optimizationMethod.add(approximationInfo, BorderLayout.CENTER);

            Box optimization = new Box(BoxLayout.Y_AXIS) {
                public float getAlignmentY() {
                    return 0;
                }
            };

            compressPanel.setAlignmentX(0);
            optimizationMethod.setAlignmentX(0);
            optimization.add(saveToMemory);
            optimization.add(compressPanel);
            optimization.add(optimizationMethod);



            Box bOpt = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {
                    return 0;
                }
            };
            iconLabel = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.OPTIMIZATION.getValue()));
            iconLabel.setAlignmentY(0);
            bOpt.add(iconLabel);
            bOpt.add(Box.createRigidArea(new Dimension(10, 10)));

            bOpt.add(optimization);

            final JButton defaults = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_set_triangulation_defaults"));
            defaults.setAlignmentX(0);
            // The triangulation box goes north and the optimization box fills the centre.
            compilation.add(b, BorderLayout.NORTH);
            compilation.add(bOpt);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Draws the pane for the auto propagation properties.
     */
    public void drawAutoPropagatePane() {
        try {
            JLabel label;

            // Create the radios to chose between auto propagation or not.
            noAutoPropagate = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_no_auto_propagation"));
            doAutoPropagate = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_do_auto_propagation"));
            ButtonGroup propGroup = new ButtonGroup();

            propGroup.add(noAutoPropagate);
            propGroup.add(doAutoPropagate);
            noAutoPropagate.addActionListener(new AutoPropagateListener());
            doAutoPropagate.addActionListener(new AutoPropagateListener());
            // doAutoProp and propMethod come from getClassAttributes, which the constructor runs
            // before this method.
            if (doAutoProp == false) {
                noAutoPropagate.setSelected(true);
            } else {
                doAutoPropagate.setSelected(true);
            }

            // Panel containing the chosen propagation method
            propagationMethod = new JPanel();
            propagationMethod.setLayout(new BoxLayout(propagationMethod, BoxLayout.Y_AXIS));

            // SELECT SUM PROPAGATION METHOD
            Box sumPropMethod = new Box(BoxLayout.X_AXIS) {

                public float getAlignmentX() {
                    return 0f;
                }
            };

            sumNormalIcon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.PROP_SUM_NORMAL.getValue()));
            sumNormalIcon.setEnabled(doAutoProp);
            sumNormal = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_sum_normal"));
            // The radio whose number equals propMethod is preselected. getClassAttributes has
            // already moved a method that is not available to 0.
            sumNormal.setSelected(propMethod == 0);
            sumNormal.setEnabled(doAutoProp);

            sumFastRetractIcon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.PROP_SUM_NORMAL.getValue()));
            // Fast retraction needs auto propagation, an uncompressed network and no restriction
            // to sum propagation.
            sumFastRetractIcon.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);
            sumFastRetract = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_sum_fast_retract"));
            sumFastRetract.setSelected(propMethod == 1);
            sumFastRetract.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);

            sumNormalIcon.setAlignmentY(0f);
            sumNormal.setAlignmentY(0f);
            sumFastRetractIcon.setAlignmentY(0f);
            sumFastRetract.setAlignmentY(0f);

            sumPropMethod.add(sumNormalIcon);
            sumPropMethod.add(Box.createRigidArea(new Dimension(2, 5)));
            sumPropMethod.add(sumNormal);
            sumPropMethod.add(Box.createHorizontalGlue());
            sumPropMethod.add(sumFastRetractIcon);
            sumPropMethod.add(Box.createRigidArea(new Dimension(2, 5)));
            sumPropMethod.add(sumFastRetract);

            // SELECT MAX PROPAGATION METHOD
            Box maxPropMethod = new Box(BoxLayout.X_AXIS) {

                public float getAlignmentX() {
                    return 0f;
                }
            };

            maxNormalIcon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.PROP_MAX_NORMAL.getValue()));
            // Max propagation is blocked only by the sum-only restriction; compression does not
            // affect it.
            maxNormalIcon.setEnabled(doAutoProp && (onlySumPropAllowed == false));
            maxNormal = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_max_normal"));
            maxNormal.setEnabled(doAutoProp && (onlySumPropAllowed == false));
            maxNormal.setSelected(propMethod == 2);

            maxFastRetract = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_max_fast_retract"));
            maxFastRetract.setSelected(propMethod == 3);
            maxFastRetract.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);
            maxFastRetractIcon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.PROP_MAX_NORMAL.getValue()));
            maxFastRetractIcon.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);

            maxNormalIcon.setAlignmentY(0f);
            maxNormal.setAlignmentY(0f);
            maxFastRetractIcon.setAlignmentY(0f);
            maxFastRetract.setAlignmentY(0f);

            maxPropMethod.add(maxNormalIcon);
            maxPropMethod.add(Box.createRigidArea(new Dimension(2, 5)));
            maxPropMethod.add(maxNormal);
            maxPropMethod.add(Box.createHorizontalGlue());
            maxPropMethod.add(maxFastRetractIcon);
            maxPropMethod.add(Box.createRigidArea(new Dimension(2, 5)));
            maxPropMethod.add(maxFastRetract);
            maxPropMethod.add(Box.createRigidArea(new Dimension(3, 5)));

            // Add the propagation method radioButtons
            ButtonGroup propCheck = new ButtonGroup();

            // The four method radios form one group, separate from the on/off group above.
            propCheck.add(sumNormal);
            propCheck.add(sumFastRetract);
            propCheck.add(maxNormal);
            propCheck.add(maxFastRetract);

            // info on fast retraction
            fastRetract = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_fast_retract_unavail"));
            fastRetract.setFont(new PastingTextField().getFont()); // we want it smaller
            fastRetract.setEditable(false);
            fastRetract.setBackground(maxPropMethod.getBackground());
            // Each note is enabled only while its restriction is in force, so a greyed note shows
            // that it does not apply.
            fastRetract.setEnabled(doAutoProp && compressedNetwork);
            fastRetract.setLineWrap(true);
            fastRetract.setWrapStyleWord(true);

            onlySum = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_only_sum_avail"));
            onlySum.setFont(new PastingTextField().getFont()); // we want it smaller
            onlySum.setEditable(false);
            onlySum.setBackground(maxPropMethod.getBackground());
            onlySum.setEnabled(doAutoProp && onlySumPropAllowed);
            onlySum.setLineWrap(true);
            onlySum.setWrapStyleWord(true);

            fastRetract.setAlignmentX(Component.LEFT_ALIGNMENT);
            onlySum.setAlignmentX(Component.LEFT_ALIGNMENT);

            propagationMethod.add(sumPropMethod);
            propagationMethod.add(maxPropMethod);
            propagationMethod.add(fastRetract);
            propagationMethod.add(onlySum);

            makeBorder(propagationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_propagation_method"),
                    doAutoProp);


            // This is the main auto propagate panel that ties all options together.
            Box mainPropPane = new Box(BoxLayout.Y_AXIS) {

                public float getAlignmentY() {
                    return 0f;
                }
            };

            noAutoPropagate.setAlignmentX(Component.LEFT_ALIGNMENT);
            doAutoPropagate.setAlignmentX(Component.LEFT_ALIGNMENT);

            mainPropPane.add(noAutoPropagate);
            mainPropPane.add(doAutoPropagate);
            mainPropPane.add(propagationMethod);

//          Create a Box containing the pane and an icon
            Box paneWithIcon = new Box(BoxLayout.X_AXIS) {

                public float getAlignmentX() {
                    return 0f;
                }
            };
            label = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.AUTO_PROPAGATION.getValue()));
            label.setAlignmentY(0f);
            paneWithIcon.add(label);
            paneWithIcon.add(Box.createRigidArea(new Dimension(14, 10)));

            paneWithIcon.add(mainPropPane);

            // Display options for monitor nodes.

            monitor = new JPanel();
            monitor.setLayout(new BoxLayout(monitor, BoxLayout.Y_AXIS));

            autoUpdateGraphs = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_update_graphs"));
            boolean autoUpdateGraphsFlag;

            // A missing attribute reads as off, because the constant is on the left and a null
            // attribute gives false instead of throwing.
            autoUpdateGraphsFlag = "1".equals(homeClass.getAttribute("HR_Monitor_AutoUpdGraph"));
            autoUpdateGraphs.setSelected(autoUpdateGraphsFlag);
            // Graph updating concerns only continuous nodes, so the box is locked when there are
            // none.
            autoUpdateGraphs.setEnabled(continuousNodes);

            updateCaution = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_update_with_caution"));
            updateCaution.setFont(new PastingTextField().getFont()); // we want it smaller
            updateCaution.setEditable(false);
            updateCaution.setBackground(monitor.getBackground());
            updateCaution.setEnabled(continuousNodes);
            updateCaution.setLineWrap(true);
            updateCaution.setWrapStyleWord(true);

            autoUpdateGraphs.setAlignmentX(Component.LEFT_ALIGNMENT);
            updateCaution.setAlignmentX(Component.LEFT_ALIGNMENT);

            monitor.add(autoUpdateGraphs);
            monitor.add(updateCaution);

            // The monitor border is drawn active only when continuous nodes exist, matching the
            // box above.
            makeBorder(monitor, GarverenGUIConstants.get("NETWORK_PROPERTIES_monitor_updating"), continuousNodes);

            //This panel will contain an icon and all the auto propagate stuff
            JPanel hoarder = new JPanel(new BorderLayout());
            JLabel icon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.MONITORS.getValue()));

            hoarder.add(icon, BorderLayout.NORTH);

            JPanel monitorHoald = new JPanel(new BorderLayout(10, 5));
            monitorHoald.add(hoarder, BorderLayout.WEST);
            monitorHoald.add(monitor);

            hoarder = new JPanel(new BorderLayout(5, 5));
            hoarder.add(paneWithIcon);
            hoarder.add(monitorHoald, BorderLayout.SOUTH);

            autoPropagate.add(hoarder);


            //some fixes for theme support....
            if (SettingsParser.getPreferences().useTheme) {
                // Under a theme the read-only text areas are made opaque through
                // SyntheticaSettings.
                SyntheticaSettings.setSyntheticaOpaque(fastRetract);
                SyntheticaSettings.setSyntheticaOpaque(onlySum);
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Draws the pane displaying all description related info
     */
    public void drawDescriptionPane() {
        try {
            String descriptionAttribute;
            String htmlAttribute, htmldescriptionAttribute;

            String str = null, originalDescription = null;

            // Is the description stored as html?
            htmlAttribute = homeClass.getAttribute("HR_Html_Desc");
            boolean html;

            // Only 1 marks the description as HTML; a missing or other value means plain text.
            html = ((htmlAttribute != null) && (htmlAttribute.equals("1")));

            // this panel will contain the description text
            descriptionField = new Box(BoxLayout.Y_AXIS) {

                public float getAlignmentY() {
                    return 0f;
                }
            };

            // Check box to switch the description to html
            htmlCheckBox = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_html"));
            htmlCheckBox.setSelected(html);

            // Toggling applies all settings first. applyProperties saves the text from the editor
            // picked by the old flag and then stores the new flag. The attributes and flags are
            // then reread, and the panes are rebuilt so that the other editor appears.
            htmlCheckBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Check for user accuracy before deleting all his hyperlinks!
                    int confirm = JOptionPane.YES_OPTION;
                    // confirm starts at YES_OPTION, so turning HTML on goes ahead without a
                    // question. Only turning it off asks first, because the stripped plain text
                    // loses the hyperlinks.
                    if (!htmlCheckBox.isSelected()) {
                        confirm = JOptionPane.showConfirmDialog(self,
                                GarverenGUIConstants.get("NETWORK_PROPERTIES_MSG_Lost_Hyperlinks"),
                                GarverenGUIConstants.get("NETWORK_PROPERTIES_MSG_Hyperlinks"),
                                JOptionPane.YES_NO_OPTION);
                    }
                    if (confirm == JOptionPane.YES_OPTION) {
                        try {
                            applyProperties();
                            network.readAttributes();
                            network.updateAllTables();
                            getClassAttributes();
                            updatePanes();
                        } catch (NumberOutOfRangeException ebp) {
                            new GarverenGUIError(ebp.getMessage());
                        } catch (Exception ex) {
                            new GarverenGUIError(ex);
                        }
                    } else {
                        // Declining the warning restores the tick, and nothing is applied.
                        htmlCheckBox.setSelected(true);
                    }
                }
            });

            // Create the field
            descriptionText = new PastingTextArea(15, 20);
            // The plain editor shows HR_Desc. If that starts with <html> or <HTML>, the tags are
            // stripped for display.
            descriptionAttribute = homeClass.getAttribute("HR_Desc");
            str = descriptionAttribute;
            if (str == null) {
                str = "";
            }
            originalDescription = str;
            if ((str.startsWith("<html>")) || (str.startsWith("<HTML>"))) {
                str = removeAllHtmlTags(str);
            }
            descriptionText.setText(str);
            descriptionText.setBorder(BorderFactory.createLoweredBevelBorder());
            descriptionText.setLineWrap(true);
            descriptionText.setWrapStyleWord(true);

            //create the html field
            htmlDescription = new JEditorPane();
            htmlDescription.addMouseListener(new HyperlinkEventHandler.LinkListener(htmlDescription, self));
            htmlDescription.addKeyListener(new HyperlinkEventHandler.NodeKeyListener(htmlDescription));
            htmlDescription.setContentType("text/html");
            htmlDescription.addHyperlinkListener(new HyperlinkEventHandler.DescHyperlinkListener());
            // The HTML editor shows HR_HTML_Desc and falls back to HR_Desc. Text that does not
            // start with an html tag gets <br> in place of its newlines so that its line breaks
            // still show.
            htmldescriptionAttribute = homeClass.getAttribute("HR_HTML_Desc");
            if (htmldescriptionAttribute == null) {
                str = originalDescription;
            } else {
                str = htmldescriptionAttribute;
            }
            if ((!str.startsWith("<html>")) && (!str.startsWith("<HTML>"))) {
                str = addBreaks(str);
            }
            htmlDescription.setText(str);
            htmlDescription.setBorder(BorderFactory.createLoweredBevelBorder());
            // Read-only by default so that clicks reach the hyperlink listeners; editBox switches
            // editing on.
            htmlDescription.setEditable(false);
            ((HTMLEditorKit) htmlDescription.getEditorKit()).getStyleSheet().addRule((
                    "Body { font: \"SansSerif\"; font-size: 12pt; }"));

            //register the listener to view and edit the html description
            if (htmlCheckBox.isSelected()) {
                // Only one editor is placed in the scroller. The other is still built, and
                // applyProperties picks which one to read from the stored flag.
                descriptionScroller = new JScrollPane(htmlDescription);
                // Check box to allow editing the html description
                editBox = new JCheckBox(GarverenGUIConstants.get("str_edit"));
                editBox.setSelected(false);
                editBox.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (editBox.isSelected()) {
                            htmlDescription.setEditable(true);
                            htmlDescription.repaint();
                            self.validate();
                        } else {
                            htmlDescription.setEditable(false);
                            htmlDescription.repaint();
                            self.validate();
                        }
                    }
                });
                JPanel panelFlow = new JPanel(new BorderLayout());
                panelFlow.add(editBox, BorderLayout.EAST);
                descriptionField.add(panelFlow, BorderLayout.NORTH);
            } else {
                descriptionScroller = new JScrollPane(descriptionText);
            }
            descriptionScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            descriptionScroller.setPreferredSize(new Dimension(150, 300));

            PastingTextArea descriptionInfo = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_info"));
            descriptionInfo.setFont(new PastingTextField().getFont()); // we want it smaller
            descriptionInfo.setEditable(false);
            descriptionInfo.setBackground(new JPanel().getBackground());
            descriptionInfo.setLineWrap(true);
            descriptionInfo.setWrapStyleWord(true);

            //some fixes for theme support....
            if (SettingsParser.getPreferences().useTheme) {
                SyntheticaSettings.setSyntheticaOpaque(descriptionInfo);
            }

            // Make the include description checkbox for wizard
            includeDescription = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_Include_description"));

            descriptionInfo.setAlignmentX(Component.LEFT_ALIGNMENT);
            descriptionScroller.setAlignmentX(Component.LEFT_ALIGNMENT);
            descriptionField.add(descriptionScroller);
            descriptionField.add(Box.createVerticalGlue());
            descriptionField.add(descriptionInfo);
            // includeDescription is read only by the Set as default button.
            descriptionField.add(includeDescription);
            descriptionField.add(htmlCheckBox);

            //This panel will contain an icon and all the description stuff
            JPanel hoarder = new JPanel(new BorderLayout());
            JLabel icon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.DESCRIPTION.getValue()));
            hoarder.add(icon, BorderLayout.NORTH);

            // Adds the icon to description pane
            JPanel descriptionHoald = new JPanel(new BorderLayout(5, 5));
            descriptionHoald.add(descriptionField);
            descriptionHoald.add(hoarder, BorderLayout.WEST);
            description.add(descriptionHoald);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }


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
         * A selected custom group takes priority over a default one, and with neither selected
         * nothing happens. Custom groups open with an editable name and default groups with a
         * locked one. The list is repainted afterwards to show the new name and colour.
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
            // Each monitor setting starts from the user preferences and is overridden by a
            // non-empty network attribute. An attribute that is not a number throws.
            int displayXstatesValue = preferences.init_states;
            if (tmp_string != null && tmp_string.length() > 0) {
                displayXstatesValue = Integer.parseInt(tmp_string);
            }
            displayXstates = new CounterField(GarverenGUIConstants.get("str_number_of_states"), 0, 100, displayXstatesValue);
            JLabel monitorWindowSuffix = new JLabel(" " + GarverenGUIConstants.get("NETWORK_PROPERTIES_display_first_states"));

            Box statesLine = new Box(BoxLayout.X_AXIS) {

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

                public Insets getInsets() {
                    return new Insets(20, 10, 10, 10);
                }
            };
            makeBorder(monitorBasicPanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_monitor_states"), true);

            monitorBasicPanel.setLayout(new BoxLayout(monitorBasicPanel, BoxLayout.Y_AXIS));
            NETWORK_PROPERTIES_display_window.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            monitorBasicPanel.add(NETWORK_PROPERTIES_display_window);
            monitorBasicPanel.add(statesLine);
            // Numeric flags count as on only when they equal exactly 1.
            boolean includeNumeric = preferences.monitor_mean_variance;
            tmp_string = homeClass.getAttribute("HR_Monitor_Mean_Variance");
            if ((tmp_string != null) && (tmp_string.length() > 0)) {
                int tmp = Integer.parseInt(tmp_string);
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
            // 0 selects side by side and 1 sequential; any other value leaves both radios
            // unselected.
            int arrange = preferences.monitor_utility_arrange;
            tmp_string = homeClass.getAttribute("HR_Monitor_Utility_Arrange");
            if ((tmp_string != null) && (tmp_string.length() > 0)) {
                arrange = Integer.parseInt(tmp_string);
            }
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
            // A missing attribute gives an unticked box.
            graphDisplay.setSelected("1".equals(homeClass.getAttribute("HR_Monitor_OpenGraph")));
            graphDisplayText = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_open_graph_display"));
            PastingTextField dummyfield = new PastingTextField();
            Font smalltextfont = dummyfield.getFont();
            graphDisplayText.setFont(smalltextfont);
            graphDisplayText.setBackground(monitorBasicPanel.getBackground());
            graphDisplayText.setLineWrap(true);
            graphDisplayText.setWrapStyleWord(true);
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

            // JSlider throws IllegalArgumentException for a start value outside 0 to 100, which
            // ends the build.
            graphPrecision = new JSlider(0, 100, graphPrecisionValue);
            // The listener refers to graphPrecisionLabel, which is created just below. It runs
            // only on later slider changes, by which time the label exists.
            graphPrecision.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    graphPrecisionLabel.setText(graphPrecision.getValue() + "%");
                }
            });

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

        // Node groups come first and link groups second. updatePanes empties the tabbed pane
        // before calling this again, because each call adds both tabs.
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

            scrollPane = new JScrollPane(defaultLinkGroupPane);
            scrollPane.setPreferredSize(new Dimension(80, 50));
            defaultGroupPane = new JPanel();

            defaultLinkGroupList = new JList();

            // Default link groups get fixed negative IDs -1 to -5 and the fallback palette value
            // 63. Their order must match the positions that applyProperties writes.
            Vector tmpLinkGroup = new Vector();
            addColorGroup2Vector(homeClass, tmpLinkGroup, "HR_Information_Arc", "63", "NETWORK_PROPERTIES_information_arc", -1, new LinkGroup());
            addColorGroup2Vector(homeClass, tmpLinkGroup, "HR_Binding_Link", "63", "NETWORK_PROPERTIES_binding_link", -2, new LinkGroup());
            addColorGroup2Vector(homeClass, tmpLinkGroup, "HR_Functional_Link", "63", "NETWORK_PROPERTIES_functional_link", -3, new LinkGroup());
            addColorGroup2Vector(homeClass, tmpLinkGroup, "HR_Probabilistic_Link", "63", "NETWORK_PROPERTIES_probabilistic_link", -4, new LinkGroup());
            addColorGroup2Vector(homeClass, tmpLinkGroup, "HR_Utility_Link", "63", "NETWORK_PROPERTIES_utility_link", -5, new LinkGroup());
            defaultLinkGroupList.setListData(tmpLinkGroup);
            defaultLinkGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            defaultLinkGroupList.setCellRenderer(new CustomCellRenderer());
            defaultLinkGroupList.addListSelectionListener(new DefaultGroupListener(defaultLinkGroupList, customLinkGroupList,
                    selectedLinkGroup, link_up, link_down, link_delete, link_edit, linkGroupDescription));
            // Gives the pane a starting selection. The selection listeners act only on adjusting
            // events, so this programmatic call leaves the buttons as they are.
            defaultLinkGroupList.setSelectionInterval(0, 0);
            selectedLinkGroup = (LinkGroup) defaultLinkGroupList.getSelectedValue();

            defaultGroupPane.setLayout(new BorderLayout());
            defaultGroupPane.add(defaultLinkGroupList, BorderLayout.CENTER);

            customGroupPane = new JPanel();
            if (!SettingsParser.getPreferences().useTheme) {
                customLinkGroupList.setBackground(Color.white);
            }

            // Custom link groups are read from the model attributes by
            // GarverenGUIUtils.getCustomGroups.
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
            // Move and delete stay disabled until a custom group is selected, and adding is
            // blocked in run mode.
            link_up.setEnabled(false);
            link_up.addActionListener(new MoveGroupListener(customLinkGroupList));
            link_down.setEnabled(false);
            link_down.addActionListener(new MoveGroupListener(customLinkGroupList));
            link_delete.setEnabled(false);
            link_delete.addActionListener(new DeleteGroupListener(defaultLinkGroupList, customLinkGroupList, selectedLinkGroup,
                    link_up, link_down, link_delete, link_edit, linkGroupDescription));
            link_add.setEnabled(!network.projectFrame.runMode);
            link_add.addActionListener(new AddGroupListener(new LinkGroup(), customLinkGroupList, defaultLinkGroupList, link_up,
                    link_down, link_delete, link_edit, linkGroupDescription, selectedLinkGroup));
            link_edit.addActionListener(new EditGroupListener(defaultLinkGroupList, customLinkGroupList));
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
            linkGroupDescription.setEnabled(false);
            // Each caret event, including those from typing, copies the whole text into the
            // selected custom group, so no separate step is needed. With only a default group
            // selected, nothing is copied.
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
     * space separated color components or a single color value; if it has
     * no space, the color value is read with the given default.
     */
    private static void addColorGroup2Vector(NetworkModel model, Vector<ColorGroup> vector, String attributeName,
            String defaultValue, String labelKey, int index, ColorGroup group) {
        String attribute = GarverenGUIUtils.getAttribute(model, attributeName);
        // Strings containing a space are split on single spaces into at most three components.
        // For example, "255 0 0" gives [255, 0, 0] and "0 0 0" gives black. Fewer parts leave the
        // remaining components at 0. More than three parts raise ArrayIndexOutOfBoundsException,
        // and doubled spaces produce an empty part that raises NumberFormatException.
        if (attribute.indexOf(' ') >= 0) {
            String[] parts = attribute.split(" ");
            int[] components = new int[3];
            for (int i = 0; i < parts.length; i++) {
                components[i] = Integer.parseInt(parts[i]);
            }
            vector.add(group.newInstance(GarverenGUIConstants.get(labelKey), components, index));
        } else {
            // Other strings are read as one integer color value. The default string must itself
            // parse as an integer.
            int colorValue = GarverenGUIUtils.getAttributeInt(model, attributeName, Integer.parseInt(defaultValue));
            vector.add(group.newInstance(GarverenGUIConstants.get(labelKey), colorValue, index));
        }
    }


	/**
	 * Same structure as the link group pane, with an extra import button and eight default node
	 * groups. The fallback palette value differs per kind, for example 16 for discrete chance and
	 * 48 for continuous chance nodes.
	 */
	public void drawNodeGroupColorsPane(JPanel colorsPane) {

		try {

			// top buttons
			up = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_up"));
			down = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_down"));
			delete = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_delete"));
			add = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_add"));

			// description pane
			nodeGroupDescription = new JTextArea();
			if (SettingsParser.getPreferences().useTheme)
				SyntheticaSettings.setSyntheticaOpaque(nodeGroupDescription);
			edit = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_edit"));
			importButton = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_import"));

			nodeGroupDescPanel = new JPanel(new BorderLayout()) {
				public float getAlignmentX() { return LEFT_ALIGNMENT; }
			};
			// end of description pane


			customNodeGroupList = new JList();


			JPanel holderPanel = new JPanel();
			JPanel groupsHolderPanel = new JPanel();

			if (SettingsParser.getPreferences().useTheme == false)
				groupsHolderPanel.setBackground(Color.white);



			JScrollPane scroll = new JScrollPane(groupsHolderPanel);
			// if there are many many many groups ...
			scroll.setPreferredSize(new Dimension(80, 50));


			// config default part of list
			JPanel defaultGroup = new JPanel();

			defaultNodeGroupList = new JList();


			if (SettingsParser.getPreferences().useTheme == false)
			defaultNodeGroupList.setBackground(Color.white);
			// Default node groups use IDs -1 to -8, in the order that applyProperties writes back
			// as positions 0 to 7.
			Vector defaultNodeGroupVector = new Vector();

			// discrete chance node
 			addColorGroup2Vector(homeClass,defaultNodeGroupVector, "HR_Color_DiscreteChance", "16", "NETWORK_PROPERTIES_discrete_node", -1, new NodeGroup());

			// continuous chance node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_ContinuousChance", "48", "NETWORK_PROPERTIES_continuous_node", -2, new NodeGroup());
			// utility node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_Utility", "36", "NETWORK_PROPERTIES_utility_node", -3, new NodeGroup());

			// decision node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_Decision", "17", "NETWORK_PROPERTIES_decision_node", -4, new NodeGroup());

			// interface node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_Interface", "21", "NETWORK_PROPERTIES_interface_node", -5, new NodeGroup());

			// instance node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_Instance", "0", "NETWORK_PROPERTIES_instance_node", -6, new NodeGroup());

			// discrete function node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_DiscreteFunction", "5", "NETWORK_PROPERTIES_discrete_function_node", -7, new NodeGroup());


			// function node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_Function", "4", "NETWORK_PROPERTIES_function_node", -8, new NodeGroup());


			defaultNodeGroupList.setListData(defaultNodeGroupVector);
			defaultNodeGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			defaultNodeGroupList.setCellRenderer(new CustomCellRenderer());
			defaultNodeGroupList.addListSelectionListener(new DefaultGroupListener(defaultNodeGroupList, customNodeGroupList,
				selectedNodeGroup, up, down, delete, edit, nodeGroupDescription));

			// Starts with the first default group selected and remembers it in selectedNodeGroup.
			defaultNodeGroupList.setSelectionInterval(0, 0);
			// store initialy selected node group
			selectedNodeGroup = (NodeGroup) defaultNodeGroupList.getSelectedValue();


			// adds to panel
			defaultGroup.setLayout(new BorderLayout());
			defaultGroup.add(defaultNodeGroupList, BorderLayout.CENTER);


			// config custom part of list
			JPanel customGroup = new JPanel();

			if (SettingsParser.getPreferences().useTheme == false)
				customNodeGroupList.setBackground(Color.white);

			Vector customNodeGroupVector = GarverenGUIUtils.getCustomGroups(homeClass, new NodeGroup());

			customNodeGroupList.setListData(customNodeGroupVector);
			customNodeGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			customNodeGroupList.setCellRenderer(new CustomCellRenderer());
			customNodeGroupList.addListSelectionListener(new CustomGroupListener(defaultNodeGroupList, customNodeGroupList,
				selectedNodeGroup, up, down, delete, edit, nodeGroupDescription));


			// adds to panel
			customGroup.setLayout(new BorderLayout());
			customGroup.add(customNodeGroupList, BorderLayout.CENTER);
			customGroup.add(new Seperator(null), BorderLayout.NORTH);




			// add panels to groupsHolderPanel
			groupsHolderPanel.setLayout(new BorderLayout());
			groupsHolderPanel.add(defaultGroup, BorderLayout.NORTH);
			groupsHolderPanel.add(customGroup);


			// add edit, delete and add buttons
			JPanel editDeleteButtons = new JPanel(new BorderLayout());



			up.setEnabled(false);
			up.addActionListener(new MoveGroupListener(customNodeGroupList));
			down.setEnabled(false);
			down.addActionListener(new MoveGroupListener(customNodeGroupList));
			// delete
			delete.setEnabled(false);
			delete.addActionListener(new DeleteGroupListener(defaultNodeGroupList,customNodeGroupList, selectedNodeGroup,
				up, down, delete, edit, nodeGroupDescription));
			// create and add button for add
			add.setEnabled (!network.projectFrame.runMode);
			// The fresh NodeGroup acts only as the prototype whose newInstance builds each new
			// group.
			add.addActionListener(new AddGroupListener(new NodeGroup(), customNodeGroupList, defaultNodeGroupList,
				up, down, delete, edit, nodeGroupDescription, selectedNodeGroup));

			// on import
			importButton.addActionListener(new ImportGroupListener(new NodeGroup(),customNodeGroupList,
				defaultNodeGroupList, nodeGroupDescription, selectedNodeGroup));

			// edit
			edit.setEnabled(!network.projectFrame.runMode);
			// Editing is blocked in run mode; DefaultGroupListener and CustomGroupListener
			// recompute this on each selection.
			edit.addActionListener(new EditGroupListener(defaultNodeGroupList, customNodeGroupList));

			// Seven rows: up, down, a spacer, add, edit, delete and import.
			JPanel buttonsPanel = new JPanel(new GridLayout(7, 1));
			buttonsPanel.add(up);
			buttonsPanel.add(down);
			buttonsPanel.add(Box.createRigidArea(new Dimension(1, 1)));
			buttonsPanel.add(add);
			buttonsPanel.add(edit);
			buttonsPanel.add(delete);
			buttonsPanel.add(importButton);


			editDeleteButtons.add(buttonsPanel, BorderLayout.SOUTH);


			// add auxiliary stuff
			JPanel auxiliaryPane = new JPanel(new BorderLayout()) {
				public float getAlignmentX() { return LEFT_ALIGNMENT; }
			};
			auxiliaryPane.add(scroll);
			auxiliaryPane.add(editDeleteButtons, BorderLayout.EAST);


			holderPanel.setLayout(new BoxLayout(holderPanel, BoxLayout.Y_AXIS));
			holderPanel.add(Box.createRigidArea(new Dimension(10, 20)));
			holderPanel.add(auxiliaryPane);


			nodeGroupDescription.setLineWrap(true);
			nodeGroupDescription.setWrapStyleWord(true);
			nodeGroupDescription.setEnabled(false);
			nodeGroupDescription.addCaretListener(new CaretListener() {

				public void caretUpdate(CaretEvent e) {

                                	NodeGroup selected = (NodeGroup) customNodeGroupList.getSelectedValue();

					// only custom groups take the edited description
					if (selected == null) return;

					selected.setDescription(nodeGroupDescription.getText());
                                    }
	                });


			nodeGroupDescPanel.add(new JScrollPane(nodeGroupDescription));
			nodeGroupDescPanel.add(new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane")),
				BorderLayout.NORTH);
			holderPanel.add(nodeGroupDescPanel);


			//adds image
			JPanel p = new JPanel(new BorderLayout());
			p.add(new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.COLORS.getValue())),
				BorderLayout.NORTH);
			JPanel p2 = new JPanel(new BorderLayout(5, 5));
			p2.add(holderPanel);
			p2.add(p, BorderLayout.WEST);

			colorsPane.add(p2);
		} catch (Exception e) { new GarverenGUIError(e); }


	}

	/*
	 * Applies the edited text to the selected attribute's description
	 */
	private class ApplyAttributeDescriptionListener implements MouseListener {


		public void mouseClicked(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		/**
		 * The typed description is copied into the selected TempAttribute only when the pointer
		 * leaves the text area, so an edit counts once the mouse has moved out.
		 */
		public void mouseExited(MouseEvent e) {

			if (attributeList.getModel().getSize() > 0) {
				TempAttribute a = (TempAttribute) attributeList.getSelectedValue();
				if (a != null)
					a.description = attributeDescription.getText();
			}
		}
	}

	private class NewAttributeListener implements CaretListener {

		public void caretUpdate(CaretEvent e) {
			// Add needs a non-empty name. Rename also needs a selected entry in a non-empty list.
			if (attributeName.getText().length() > 0) {
				attributeAdd.setEnabled(true);
				if ((attributeList.getSelectedIndex() > -1) &&
						(attributeListVector.size() > 0))
					attributeRename.setEnabled(true);
			} else {
				attributeAdd.setEnabled(false);
				attributeRename.setEnabled(false);
			}
		}
	}

	/**
	 * Lists the model's attributes whose key does not contain HR_, as TempAttribute copies, with
	 * controls to add, rename and remove them and to edit their descriptions. Nothing reaches the
	 * model until applyProperties.
	 */
	private void drawAttributesPane() {

		try {

			attributeDescription = new PastingTextArea();

			attributeRename = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_rename"));
			attributeAdd = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_add"));
			attributeRemove = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_remove"));


			JPanel attributesList = new JPanel();
			attributesList.setBorder(new TitledBorder(GarverenGUIConstants.get("NODE_PROPERTIES_attributes_list")));
			// In run mode the panels and the name field are locked, but the list stays enabled so
			// entries can still be viewed.
			attributesList.setEnabled(!network.projectFrame.runMode);

			JPanel list = new JPanel();

			attributeName = new PastingTextField();
			attributeName.addCaretListener(new NewAttributeListener());
			attributeName.setEditable(!network.projectFrame.runMode);

			// get all attributes except the internal "HR_" ones
			attributeListVector = new Vector<TempAttribute>();
			deletedAttributeListVector = new Vector<TempAttribute>();

			// The HR_ filter matches anywhere in the key, not only at its start, so a key such as
			// myHR_x is hidden too.
			for(Attribute a : homeClass.getAttributes()) {
				// filter internal attributes
				if ((a.getKey().indexOf("HR_") < 0)) {
					attributeListVector.add(new TempAttribute(a));
				}
			}

			// The JList is built on the same vector. After each change setListData is called again
			// so the view follows the vector.
			attributeList = new JList<TempAttribute>(attributeListVector);
			attributeList.addListSelectionListener(new AttributeSelectionListener());
			attributeList.setBorder(BorderFactory.createLoweredBevelBorder());
			attributeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			attributeList.setEnabled(true);

			JScrollPane scrollList = new JScrollPane(attributeList);
			scrollList.setPreferredSize(new Dimension(150, 110));


			list.setLayout(new BorderLayout(5, 20));
			list.add(scrollList, BorderLayout.NORTH);
			list.add(attributeName, BorderLayout.SOUTH);

			JPanel buttons = new JPanel(new GridLayout(3, 1));


			// All three buttons share AlterAttributeListener, which tells them apart by their
			// localized labels.
			attributeRename.addActionListener(new AlterAttributeListener());
			attributeAdd.addActionListener(new AlterAttributeListener());

			attributeRemove.addActionListener(new AlterAttributeListener());

			// rename and add are enabled once a name is typed
			attributeRename.setEnabled(false);
			attributeAdd.setEnabled(false);
			// Remove starts disabled; the selection listener enables it once an entry is selected.
			attributeRemove.setEnabled(false);

			buttons.add(attributeRemove);
			buttons.add(attributeRename);
			buttons.add(attributeAdd);

			JPanel background = new JPanel(new BorderLayout());
			background.add(buttons, BorderLayout.NORTH);

			attributesList.setLayout(new BorderLayout(5, 0));
			attributesList.add(list, BorderLayout.CENTER);
			attributesList.add(background, BorderLayout.EAST);


			JPanel attributeDescriptionPane = new JPanel();
			attributeDescriptionPane.setBorder(new TitledBorder(GarverenGUIConstants.get("NODE_PROPERTIES_attribute_description")));
			attributeDescriptionPane.setEnabled(!network.projectFrame.runMode);
			attributeDescription.setLineWrap(true);
			attributeDescription.setWrapStyleWord(true);
			attributeDescription.setBorder(BorderFactory.createLoweredBevelBorder());
			attributeDescription.addMouseListener(new ApplyAttributeDescriptionListener());
			attributeDescription.setEnabled(!network.projectFrame.runMode);
			JScrollPane scroll = new JScrollPane(attributeDescription);
			scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scroll.setPreferredSize(new Dimension(150, 120));
			attributeDescriptionPane.setLayout(new BorderLayout());
			attributeDescriptionPane.add(scroll, BorderLayout.CENTER);


			Box bs = new Box(BoxLayout.Y_AXIS) {
				public float getAlignmentY() { return TOP_ALIGNMENT; }
			};
			attributesList.setAlignmentX(LEFT_ALIGNMENT);
			attributeDescriptionPane.setAlignmentX(LEFT_ALIGNMENT);

			bs.add(attributesList);
			bs.add(attributeDescriptionPane);

			attributesPane.add(bs);

		} catch (Exception e) { new GarverenGUIError(e); }
	}



	/**
	 * Shows one field for the online EM alpha, read from the model, with 0.65 kept when the
	 * attribute is missing, unreadable or not a number.
	 */
	private void drawOnlineEMPane() {

		// build online-EM tab panel
		JPanel tp = new JPanel() {
			public Insets getInsets() {
				// top, left, bottom, right
				return new Insets(20, 10, 10, 10);
			}
		};
		tp.setLayout(new BorderLayout());

		JPanel bp = new JPanel();
		bp.setLayout(new BoxLayout(bp, BoxLayout.Y_AXIS));
		bp.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createLineBorder(Color.black),
			GarverenGUIConstants.get("NETWORK_PROPERTIES_online_em_adaptation")));

		JPanel centerP = new JPanel(new GridLayout(4,1));
		bp.add(centerP);

		double defaultAlpha = 0.65;
		try {
			String s = homeClass.getAttribute(HR.HR_Online_EM_Parameter_Alpha());
			if (s != null) try { defaultAlpha = Double.valueOf(s); } catch (NumberFormatException ne) { };
		} catch (ExceptionGarveren eh) { }

		onlineEM_AlphaField = new PastingTextField(String.valueOf(defaultAlpha));

		// The field is sized to the width of the text 0.0000000 and 1.3 times the font's line
		// height.
		FontMetrics fm = getFontMetrics(onlineEM_AlphaField.getFont());
		onlineEM_AlphaField.setPreferredSize(new Dimension(
				fm.stringWidth("0.0000000"), (int)(1.3*fm.getHeight())));

		JPanel alphaP = new JPanel();
		BoxLayout alphaLayout = new BoxLayout(alphaP, BoxLayout.X_AXIS);

		alphaP.add(new JLabel("\u03B1"));
		alphaP.add(onlineEM_AlphaField);

		JPanel threadsP = new JPanel();
		BoxLayout threadsLayout = new BoxLayout(threadsP, BoxLayout.X_AXIS);

		centerP.add(alphaP);
		centerP.add(threadsP);

		centerP.setAlignmentX(LEFT_ALIGNMENT);

		Box nb = new Box(BoxLayout.X_AXIS) {
			public float getAlignmentX() { return LEFT_ALIGNMENT; }
		};

		Box cb = new Box(BoxLayout.X_AXIS) {
			public float getAlignmentX() { return LEFT_ALIGNMENT; }
		};

		JLabel adaptationImageL = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.ADAPTATION_ONLINE_EM_LARGE.getValue()));

		adaptationImageL.setAlignmentY(TOP_ALIGNMENT);
		bp.setAlignmentX(RIGHT_ALIGNMENT);

		nb.add(adaptationImageL, BorderLayout.NORTH);
		nb.add(Box.createRigidArea(new Dimension(2, 5)));
		cb.add(Box.createRigidArea(new Dimension(35, 5)));
		cb.add(bp);

		// add everything
		tp.add(nb, BorderLayout.NORTH);
		tp.add(cb, BorderLayout.CENTER);

		this.onlineEMPane.add(tp);

	}

        /**
         * Reads the slice count (default 5) and the Boyen–Koller mode (default 0) and builds the
         * DBN tab. In run mode every control is disabled and a note is shown.
         */
        private void drawDBNPane() {
            boolean runMode = network.projectFrame.runMode;

            int dbnTimeSlices = GarverenGUIUtils.getAttributeInt(homeClass, "HR_DBN_Num_Slices", 5);
            int dbnUseBK = GarverenGUIUtils.getAttributeInt(homeClass, "HR_DBN_Use_BK", 0);

            // The spinner allows 1 up to Integer.MAX_VALUE in steps of 1. A stored value below 1
            // makes SpinnerNumberModel throw IllegalArgumentException.
            dbnNumSlices = new JSpinner(new SpinnerNumberModel(dbnTimeSlices, 1, Integer.MAX_VALUE, 1));

            JPanel bkPanel = new JPanel();
            makeBorder(bkPanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_DBN_Boyen_Koller_Approximation"), true);
            bkPanel.setLayout(new GridLayout(3, 1));

            ButtonGroup bkButtons = new ButtonGroup();

            bkDisable = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_DBN_Disabled"));
            bkButtons.add(bkDisable);
            bkPanel.add(bkDisable);

            bkPartial = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_DBN_Partial_Boyen_Koller_Approximation"));
            bkButtons.add(bkPartial);
            bkPanel.add(bkPartial);

            bkFull = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_DBN_Full_Boyen_Koller_Approximation"));
            bkButtons.add(bkFull);
            bkPanel.add(bkFull);

            // 1 selects partial, 2 full and anything else disabled, matching the digits that
            // applyProperties writes.
            switch (dbnUseBK) {
                case 1:
                    bkPartial.setSelected(true);
                    break;
                case 2:
                    bkFull.setSelected(true);
                    break;
                default:
                    bkDisable.setSelected(true);
            }

            JPanel temp = new JPanel(new FlowLayout(FlowLayout.LEFT));
            temp.add(new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_DBN_Number_Of_Time_Slices")));
            temp.add(dbnNumSlices);

            JLabel runModeLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_DBN_Run_Mode_Message"));
            runModeLabel.setVisible(runMode);
            runModeLabel.setFont(new Font(runModeLabel.getFont().getName(), Font.ITALIC, runModeLabel.getFont().getSize()));
            runModeLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);

            dbnNumSlices.setEnabled(!runMode);
            bkDisable.setEnabled(!runMode);
            bkPartial.setEnabled(!runMode);
            bkFull.setEnabled(!runMode);

            JPanel main = new JPanel();
            main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
            main.add(runModeLabel);
            main.add(temp);
            main.add(bkPanel);
            dbnPane.add(main, BorderLayout.NORTH);
        }

 
    
    /**
     * Shows two checkboxes, for HR_OOBN_FitExpand and HR_OOBN_CheckConsistency, with a description
     * below. Any failure while reading them leaves both unticked.
     */
    private void drawOOBNPane() {
        
        /*
         * this pane has checkboxes for two network attributes - one for the consistency check,
         * the other for fitting the layout when nodes are expanded.
         * 
         */
        
        // pane to hold the checkboxes
        JPanel checkboxPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        // pane to hold both checkboxes.
        JPanel checkboxesPane = new JPanel(new GridLayout(2, 1));
        
        // panes to display each checkbox and a description of the corresponding attribute
        JPanel ooonePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel oootwoPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        
        boolean c = false;
        boolean cd = false;
        
        try {
            
            String checkStr = homeClass.getAttribute("HR_OOBN_FitExpand");
            
            c = checkStr != null && checkStr.equals("1");
            
            checkStr = homeClass.getAttribute("HR_OOBN_CheckConsistency");
            
            cd = checkStr != null && checkStr.equals("1");
            
        } catch (Exception E) {
        }
        
        
        toggleMovesNodes = new JCheckBox();
        
        toggleMovesNodes.setSelected(c);
        
        
        
        ooonePane.add(toggleMovesNodes);
        
        
        // checkbox for the layout setting
        JLabel desc = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_toggle_oobn_does_layout"));
        
        ooonePane.add(desc);
        
        
        checkboxesPane.add(ooonePane);
        
        
        
        
        
        
        toggleCheckConsistency = new JCheckBox();
        
        toggleCheckConsistency.setSelected(cd);
        
        oootwoPane.add(toggleCheckConsistency);
        
        
        

        JLabel desc2 = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_toggle_oobn_node_check_consistency"));
        
        oootwoPane.add(desc2);
        
        
        checkboxesPane.add(oootwoPane);
        
        
        
        
        JTextArea transitive = new JTextArea( GarverenGUIConstants.get("NETWORK_PROPERTIES_describe_transitive") + "\n\n" + GarverenGUIConstants.get("NETWORK_PROPERTIES_toggle_oobn_node_check_consistency_description"));
        transitive.setEnabled(false);
        transitive.setWrapStyleWord(true);
        transitive.setLineWrap(true);
        transitive.setBackground(checkboxPane.getBackground());
        if (SettingsParser.getPreferences().useTheme) SyntheticaSettings.setSyntheticaOpaque(transitive);
        
        
        
        
        
        checkboxPane.add(checkboxesPane, BorderLayout.WEST);
        
        // put the check box pane and the description along side each other
        
        JPanel transitivePane = new JPanel(new BorderLayout());

        transitivePane.add(checkboxPane, BorderLayout.NORTH);
        transitivePane.add(transitive);
        
        
        
        
        
        // and put a nice icon next to it 
        
        JPanel outerPane = new JPanel(new BorderLayout());
        
        JLabel oobnLabel = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.OOBN.getValue()));
        
        outerPane.add(oobnLabel, BorderLayout.NORTH);
        
        
        OOBNpane.add(transitivePane);
        
        OOBNpane.add(outerPane, BorderLayout.WEST);
        
        
        
        
    }    

    
    /**
     * Active panes get a titled etched border with a white highlight and a black shadow, and
     * inactive ones the default etched border, so the frame shows whether the group applies.
     * Listeners call it again to restyle a pane when its state changes.
     */
    public void makeBorder(JPanel pane, String title, boolean isActive) {
        if (isActive)
            pane.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(new Color(255,255,255),new Color(0,0,0)),title));
        else
            pane.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),title));
    }

    /**
     * Derives the flags the panes need from the model: node kinds, compression and the
     * auto-propagation settings. The HTML toggle reruns it before updatePanes. On an exception,
     * for example from a missing HR_Propagate_AutoSum, the error is reported and fields set before
     * that point keep their new values.
     */
    public void getClassAttributes() {
        try {
            
            
        	  boolean hasDeci = false;
              boolean hasUtil = false;
              boolean hasDfun = false;
              
              // Node kinds are tested in order, so each node counts toward at most one flag.
              for (COM.garveren.HAPI.Node n : homeClass.getNodes()) {
                  if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                      continuousNodes = true;
                  } else if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
                  	hasDeci = true;
                  } else if (n instanceof COM.garveren.HAPI.UtilityNode) {
                  	hasUtil = true;
                  } else if ((n instanceof COM.garveren.HAPI.FunctionNode) || (n instanceof COM.garveren.HAPI.DiscreteFunctionNode)) {
                      hasDfun = true;
                  }
              }              
              // Continuous, decision, utility or function nodes, or temporal clones, restrict
              // propagation to sum.
              onlySumPropAllowed =  continuousNodes || hasDeci || hasUtil || hasDfun ||
              												GarverenGUIUtils.hasTemporalClones(homeClass);
              if (onlySumPropAllowed) {
                  propMethod = 0;
              }
            // Continuous nodes rule out compression here, so compressedNetwork is false for them
            // whatever the attribute says.
            compressedNetwork = (!continuousNodes) && (homeClass.getAttribute("HR_Compile_Compress").equals("1"));
            doAutoProp = homeClass.getAttribute("HR_Propagate_Auto").equals("1");
            // propMethod = 3 - (2·sum + normal). Sum 1 and normal 1 give 0 (sum normal), 1 and 0
            // give 1 (sum fast retract), 0 and 1 give 2 (max normal), and 0 and 0 give 3 (max fast
            // retract). applyProperties stores the reverse mapping.
            propMethod = 3 - 
                ( 2 * Integer.parseInt(homeClass.getAttribute("HR_Propagate_AutoSum")) +
                      Integer.parseInt(homeClass.getAttribute("HR_Propagate_AutoNormal"))  
                );
            // compressed networks cannot use the fast-retraction methods, and networks that allow
            // only sum propagation fall back to sum normal
            if (onlySumPropAllowed || (compressedNetwork && (propMethod == 1 || propMethod == 3))) {
                propMethod = 0;
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }
    
    
    /**
     * Rebuilds most tabs from the current attributes. The containers are replaced before the draw
     * calls because each draw method adds into its field. Each tab is removed and reinserted at
     * the index found by its title, so the tab order stays the same; the attributes tab is not
     * rebuilt.
     */
    private void updatePanes() {
        
        display = new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {return new Insets(10,5,10,5) ;
            }};
       

    		compilation = new JPanel(new BorderLayout(5,5)) {
            public Insets getInsets() {
            return new Insets(10,5,10,5) ;
            }};          
            
        autoPropagate = new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {
            return new Insets(10,5,10,5) ;
            }};     
            
        description = new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {
                return new Insets(10,5,10,5) ;
            }};
        
        monitorsPane =  new JPanel(new BorderLayout()) {
            public Insets getInsets() {
                return new Insets(10,10,10,10) ;
            }};
        
        nodeGroupsPanel =  new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {
                return new Insets(10,10,10,10) ;
            }};
        
        linkGroupsPane = new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {
                return new Insets(10,10,10,10) ;
            }};
        
        OOBNpane =  new JPanel(new BorderLayout(5,5)) {
            public Insets getInsets() {
                return new Insets(10,10,10,10) ;
            }};
        
        onlineEMPane = new JPanel(new BorderLayout(5,5)) {
            public Insets getInsets() {
                return new Insets(10,10,10,10) ;
            }};

        // The nested group tabs are cleared because drawGroupsAndColorsPane adds them again.
        groupsAndColorsTabbedPane.removeAll();
        

        // now re draw the panes.
        // First find the display tab
        int tabIndex = networkPropertiesTabbedPane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_pane"));
        // We have found the tab, remove it and draw it from scratch and insert it again.
        networkPropertiesTabbedPane.remove(tabIndex);
        // Controls created by the redraw replace the earlier ones in the fields, so
        // applyProperties reads the rebuilt tab from then on.
        drawDisplayPane();
        networkPropertiesTabbedPane.insertTab(
                GarverenGUIConstants.get("NETWORK_PROPERTIES_display_pane"), null, display, null, tabIndex);
        
        // Same now for compilation tab
        tabIndex = networkPropertiesTabbedPane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_compilation_pane"));
        // We have found the tab, remove it and draw it from scratch and insert it again.
        networkPropertiesTabbedPane.remove(tabIndex);
        drawCompilationPane();
        networkPropertiesTabbedPane.insertTab(
                GarverenGUIConstants.get("NETWORK_PROPERTIES_compilation_pane"), null, compilation, null, tabIndex);
        
        
        tabIndex = networkPropertiesTabbedPane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_dbn_pane"));
        // We have found the tab, remove it and draw it from scratch and insert it again.
        networkPropertiesTabbedPane.remove(tabIndex);
        // The DBN container is recreated here rather than above, just before its own redraw.
        dbnPane = new JPanel(new BorderLayout(5,5)) {
            public Insets getInsets() {
                return new Insets(10,10,10,10) ;
            }};
        drawDBNPane();
        networkPropertiesTabbedPane.insertTab(
                GarverenGUIConstants.get("NETWORK_PROPERTIES_dbn_pane"), null, dbnPane,  null, tabIndex);
        
        
        
        
        
        
        // Same now for auto propagate tab
        tabIndex = networkPropertiesTabbedPane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_propagate_pane"));
        // We have found the tab, remove it and draw it from scratch and insert it again.
        networkPropertiesTabbedPane.remove(tabIndex);
        drawAutoPropagatePane();
        networkPropertiesTabbedPane.insertTab(
                GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_propagate_pane"), null, autoPropagate, null, tabIndex);
        
        // Same for Monitors pane
        tabIndex = networkPropertiesTabbedPane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_monitors_pane"));
        // We have found the tab, remove it and draw it from scratch and insert it again.
        networkPropertiesTabbedPane.remove(tabIndex);
        drawMonitorsPane();
        networkPropertiesTabbedPane.insertTab(
                GarverenGUIConstants.get("NETWORK_PROPERTIES_monitors_pane"), null, monitorsPane, null, tabIndex);
        
        // Just do the same for the groups and colors pane.
        tabIndex = networkPropertiesTabbedPane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_groups_n_colors_pane"));
        // We have found the tab, remove it and draw it from scratch and insert it again.
        networkPropertiesTabbedPane.remove(tabIndex);
        drawGroupsAndColorsPane(groupsAndColorsTabbedPane, nodeGroupsPanel, linkGroupsPane);
        networkPropertiesTabbedPane.insertTab(
                GarverenGUIConstants.get("NETWORK_PROPERTIES_groups_n_colors_pane"), null, groupsAndColorsTabbedPane, null, tabIndex);
        
        
        // Just do the same for the OOBN pane.
        tabIndex = networkPropertiesTabbedPane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_OOBN_pane"));
        // We have found the tab, remove it and draw it from scratch and insert it again.
        networkPropertiesTabbedPane.remove(tabIndex);
        drawOOBNPane();
        networkPropertiesTabbedPane.insertTab(
                GarverenGUIConstants.get("NETWORK_PROPERTIES_OOBN_pane"), null, OOBNpane, null, tabIndex);
        
        
        
        // Same for description pane
        tabIndex = networkPropertiesTabbedPane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane"));
        // We have found the tab, remove it and draw it from scratch and insert it again.
        networkPropertiesTabbedPane.remove(tabIndex);
        drawDescriptionPane();
        networkPropertiesTabbedPane.insertTab(
                GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane"), null, description, null, tabIndex);
        
    }
    

    private String removeAllHtmlTags(String text) {
        
        // Drops each newline with the whitespace after it, turns each exact <br> into a newline,
        // removes every other tag and trims. Example: <html>, newline, two spaces,
        // <body>a<br>b</body> gives a, newline, b. A <br/> is removed as a tag rather than turned
        // into a newline.
        return text.replaceAll("\n\\s*", "").replaceAll("\\<br\\>", "\n").replaceAll("\\<.*?\\>", "").trim();
        
        
    }
    
    private String addBreaks(String text) {
        
        // Replaces every newline with <br>; the regex is an escaped newline and the replacement's
        // backslashes are removed by the matcher. Example: a, newline, b gives a<br>b.
        return text.replaceAll("\\\n", "\\<br\\>");
        
        
    }
    
    
    
    /**
     * Handles OK and Apply. It applies the settings, rereads the attributes into the panel and
     * refreshes the tables. In run mode it also resizes and refreshes each shown monitor and
     * policies window so that display settings take effect at once.
     */
    private class ApplyOKListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            try {
                applyProperties();
                network.readAttributes();
                network.updateAllTables();
                // update node displays
        		// force the displayed monitors to update
                if ( network.projectFrame.runMode) { // only in run mode
					for (Node monitoredNode: network.nodeList) {
						// A node shown in a monitor container refreshes that container's current
						// monitor; otherwise its own monitor is refreshed, if it has one.
						if (monitoredNode.monitorContainer.isPresent() ) {
							monitoredNode.monitorContainer.get().currentNode.monitor.setSize(monitoredNode.monitorContainer.get().currentNode.monitor.getPreferredSize());
							monitoredNode.monitorContainer.get().currentNode.monitor.updateApiNode();
		                } else if ( monitoredNode.monitor != null) { // if the node has its own monitor
		                	monitoredNode.monitor.setSize(monitoredNode.monitor.getPreferredSize());
		                	monitoredNode.monitor.updateApiNode();
		                }
						// A policies window is refreshed independently of the monitors.
						if ( monitoredNode.policiesWindow != null ) {
							monitoredNode.policiesWindow.updateApiNode();
						}
					}
                }
                // Apply uses the same listener and keeps the dialog open; only the OK label closes
                // it.
                if(e.getActionCommand().equals(GarverenGUIConstants.get("OK_button")))  // close dialog if user has clicked "OK" button
                    self.dispose();
            } catch (NumberOutOfRangeException nope) {
                        new GarverenGUIError(nope.getMessage());
            } catch (ExceptionMemory nope) {
                        new GarverenGUIError(nope.getMessage());
                        // return to edit mode after the memory failure
                    try {
                        // After a memory failure the frame returns to the edit toolbar and edit
                        // mode. Failures while doing so are reported separately.
                        network.projectFrame.setEditToolBar();
                        network.isInEditMode(true);
                    } catch (Exception exc2) {
                        new GarverenGUIError(exc2);
                    }
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }

    /**
     * Fired by the default and custom triangulation radios. Custom enables the method radios, and
     * the optimal-triangulation controls only when the optimal radio is also selected.
     */
    public class TriangulationListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The mode is read by comparing the action command with the localized custom label.
            boolean isEnabled = e.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_custom_triangulation"));
            cliqueSize.setEnabled(isEnabled);
            cliqueWeight.setEnabled(isEnabled);
            fillInSize.setEnabled(isEnabled);
            fillInWeight.setEnabled(isEnabled);
            optimalTriangulation.setEnabled(isEnabled);
            loadTriangulation.setEnabled(isEnabled);
            bestGreedy.setEnabled(isEnabled);
            maxSeparators.setEnabled(optimalTriangulation.isSelected() && isEnabled);
            maxSeparatorsLabel.setEnabled(optimalTriangulation.isSelected() && isEnabled);
            triangLabelA.setEnabled(optimalTriangulation.isSelected() && isEnabled);
            triangLabelB.setEnabled(optimalTriangulation.isSelected() && isEnabled);
            triangLabelC.setEnabled(optimalTriangulation.isSelected() && isEnabled);
            triangParmA.setEnabled(optimalTriangulation.isSelected() && isEnabled);
            triangParmB.setEnabled(optimalTriangulation.isSelected() && isEnabled);
            triangParmC.setEnabled(optimalTriangulation.isSelected() && isEnabled);
            triangFormulaLabel.setEnabled(optimalTriangulation.isSelected() && isEnabled);
            makeBorder( triangulationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_triangulation_method"), isEnabled);
        }
    }


    /**
     * Fired by the compress box. Besides the approximation controls it updates compressedNetwork
     * and the fast-retraction radios of the auto-propagate tab, so compression and fast retraction
     * exclude each other.
     */
    public class OptimizationListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            boolean isEnabled = doCompress.isSelected();
            approximate.setEnabled( isEnabled && (!continuousNodes) && !NetworkInformation.isDecision(homeClass));
            epsilonLabel.setEnabled(isEnabled && approximate.isSelected() && (!continuousNodes) && !NetworkInformation.isDecision(homeClass));
            epsilon.setEnabled(isEnabled && approximate.isSelected() && (!continuousNodes) && !NetworkInformation.isDecision(homeClass));
            approximationInfo.setEnabled(isEnabled && (continuousNodes));
            makeBorder( optimizationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_method"), isEnabled);
            compressedNetwork =  isEnabled;
            boolean sumFR = doAutoProp && !( compressedNetwork || onlySumPropAllowed);
            sumFastRetractIcon.setEnabled(sumFR);
            sumFastRetract.setEnabled(sumFR);
            maxFastRetractIcon.setEnabled(sumFR);
            maxFastRetract.setEnabled(sumFR);
            fastRetract.setEnabled(doAutoProp && compressedNetwork);
        }
    }
    
    /**
     * Reads the new choice by comparing the action command with the localized label of the
     * do-auto-propagate radio, and applies the same enable rules as drawAutoPropagatePane. The
     * selected method radio stays selected even when it is disabled, and applyProperties still
     * stores it.
     */
    public class AutoPropagateListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            doAutoProp = e.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_do_auto_propagation"));
            sumNormal.setEnabled(doAutoProp);
            sumNormalIcon.setEnabled(doAutoProp);
            boolean sumFR = doAutoProp && !(compressedNetwork || onlySumPropAllowed);
            sumFastRetract.setEnabled(sumFR);
            sumFastRetractIcon.setEnabled(sumFR);
            maxNormal.setEnabled(doAutoProp && !onlySumPropAllowed);
            maxNormalIcon.setEnabled(doAutoProp && !onlySumPropAllowed);
            maxFastRetract.setEnabled(sumFR);
            maxFastRetractIcon.setEnabled(sumFR);
            fastRetract.setEnabled(doAutoProp && compressedNetwork);
            makeBorder( propagationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_propagation_method"), doAutoProp);
            onlySum.setEnabled(doAutoProp && onlySumPropAllowed);
        }
    }

    

    /**
     * Class GroupColorPopupListener
     * <p/>
     * This class extends MouseAdapter.
     * This adaptor is used when editing the color of a group in the
     * network properties pane
     */
    public class GroupColorPopupListener extends MouseAdapter {
        /**
         * Each new listener replaces the shared colorPopup frame with a fresh one.
         */
        public GroupColorPopupListener() {
            colorPopup = new JFrame("Test");
        }

        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                colorPopup.getContentPane().add(colorForGroups);
                colorPopup.pack();
                // The popup opens 5 pixels above and left of the click, converted from the source
                // component to screen coordinates.
                Point p = new Point(e.getX() - 5, e.getY() - 5); // center the popup better
                SwingUtilities.convertPointToScreen(p, (Component) e.getSource());
                colorPopup.setLocation(p);
                colorPopup.setVisible(true);
                colorPopup.setCursor(null);
            }
        }
    }


    /**
     * Class DefaultGroupListener
     * <p/>
     * This group implements ListSelectionListener.
     * This adaptor is used when the default group is selected for link groups and nodes groups.
     */
    public class DefaultGroupListener implements ListSelectionListener {
        private JList defaultGroupList;
        private JList customGroupList;
        private ColorGroup selectedGroup;
        private JButton _up;
        private JButton _down;
        private JButton _delete;
        private JButton _edit;
        private JTextArea groupDescription;

        DefaultGroupListener(JList defaultGroupList, JList customGroupList, ColorGroup selectedGroup, JButton up, JButton down, JButton delete, JButton edit, JTextArea groupDescription) {
            assert defaultGroupList != null : " defaultGroupList was null";
            assert customGroupList != null : " customGroupList was null";
            assert up != null;
            assert down != null;
            assert delete != null;
            assert edit != null;
            assert nodeGroupDescription != null;

            this.defaultGroupList = defaultGroupList;
            this.customGroupList = customGroupList;
            this.selectedGroup = selectedGroup;

            _up = up;
            _down = down;
            _delete = delete;
            _edit = edit;
            this.groupDescription = groupDescription;
        }

        /**
         * Acts only on adjusting events, which mouse selection produces; programmatic calls such
         * as setSelectionInterval are ignored. Selecting a default group disables move, delete and
         * the description, and allows edit outside run mode.
         */
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                // Clears the other list's selection so that only one list shows a selected group.
                customGroupList.removeSelectionInterval(0, customGroupList.getSelectedIndex());
                selectedGroup = (ColorGroup) defaultGroupList.getSelectedValue();

                _up.setEnabled(false);
                _down.setEnabled(false);
                _delete.setEnabled(false);
                _edit.setEnabled(defaultGroupList.getSelectedIndex() >= 0 && !network.projectFrame.runMode);
                groupDescription.setEnabled(false);
            }
        }
    }


    /**
     * Class CustomGroupListener
     * <p/>
     * Adaptor used when editing the custom groups in the network properties dialog
     */
    public class CustomGroupListener
            implements ListSelectionListener {
        private JList defaultGroupList;
        private JList customGroupList;
        private ColorGroup selectedGroup;
        private JButton _up;
        private JButton _down;
        private JButton _delete;
        private JButton _edit;
        private JTextArea groupDescription;

        public CustomGroupListener(JList defaultGroupList, JList customGroupList, ColorGroup selectedGroup, JButton up, JButton down, JButton delete, JButton edit, JTextArea groupDescription) {
            this.defaultGroupList = defaultGroupList;
            this.customGroupList = customGroupList;
            this.selectedGroup = selectedGroup;

            _up = up;
            _down = down;
            _delete = delete;
            _edit = edit;
            this.groupDescription = groupDescription;
        }

        /**
         * Mirror of DefaultGroupListener for the custom list. Any custom selection enables moving,
         * while deleting and editing are also blocked in run mode.
         */
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                defaultGroupList.removeSelectionInterval(0, defaultGroupList.getSelectedIndex());
                selectedGroup = (ColorGroup) customGroupList.getSelectedValue();

                boolean enable = false;
                if (customGroupList.getSelectedIndex() > -1)
                    enable = true;
                _up.setEnabled(enable);
                _down.setEnabled(enable);
                _delete.setEnabled(enable && !network.projectFrame.runMode);
                _edit.setEnabled(enable && !network.projectFrame.runMode);
                groupDescription.setEnabled(enable);

                // A selection shows the group's description, and no selection clears the text.
                groupDescription.setText(enable ? selectedGroup.getDescription() : "");
            }
        }
    }

    /**
     * Class MoveGroupListener
     * <p/>
     * The listener used to move the order of the custom groups
     */
    public class MoveGroupListener implements ActionListener {
        private JList groupList;

        public MoveGroupListener(JList groupList) {
            this.groupList = groupList;
        }

        /**
         * Moves the selected custom group one place up or down, rebuilding the list from a copy of
         * its model, and keeps the moved group selected.
         */
        public void actionPerformed(ActionEvent e) {
            ListModel model = groupList.getModel();
            Vector groups = new Vector();
            int size = model.getSize();
            for (int i = 0; i < size; i++)
                groups.add((ColorGroup) model.getElementAt(i));

            ColorGroup newGroup = (ColorGroup) groupList.getSelectedValue();

            // The action command must equal the localized label from GarverenGUIConstants; any other
            // command leaves the order unchanged.
            if (e.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_up"))) {
                // must save the position of the selected group
                int index = groups.indexOf(newGroup);
                if (index > 0) {
                    // remove both (move the lower up
                    newGroup = (ColorGroup) groups.remove(index);
                    ColorGroup prev = (ColorGroup) groups.remove(index - 1);
                    // insert them in swapped positions
                    groups.insertElementAt(prev, index - 1);
                    // Removing the selected entry and then its predecessor, and inserting both at
                    // index-1 in that order, swaps them. Example: [A,B,C] with C selected becomes
                    // [A,B], then [A], then [A,B], then [A,C,B], and index 1 is selected.
                    groups.insertElementAt(newGroup, index - 1);
                    groupList.setListData(groups);

                    groupList.setSelectionInterval(index - 1, index - 1);
                    groupList.repaint();
                }
            }

            if (e.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_down"))) {
                // must save the position of the selected group
                int index = groups.indexOf(newGroup);
                if (index < groups.size() - 1) {
                    // remove both (move the lower up
                    ColorGroup next = (ColorGroup) groups.remove(index + 1);
                    ColorGroup selected = (ColorGroup) groups.remove(index);
                    // insert them in swapped positions
                    groups.insertElementAt(selected, index);
                    // Example: [A,B,C] with A selected: removing B gives [A,C], removing A gives
                    // [C], inserting A at 0 gives [A,C], inserting B at 0 gives [B,A,C], and index
                    // 1 is selected.
                    groups.insertElementAt(next, index);
                    groupList.setListData(groups);

                    groupList.setSelectionInterval(index + 1, index + 1);
                    groupList.repaint();
                }
            }
        }
    }

    /**
     * Class DeleteGroupListener
     * <p/>
     * This class implements ActionListener.
     * The listener used to remove a group
     * This should make sure that if a node/link had the group then it is changed to
     * the default group.
     */
    public class DeleteGroupListener implements ActionListener {
        private JList defaultGroupList;
        private JList customGroupList;
        private ColorGroup selectedGroup;
        private JButton _up;
        private JButton _down;
        private JButton _delete;
        private JButton _edit;
        private JTextArea groupDescription;

        public DeleteGroupListener(JList defaultGroupList, JList customGroupList, ColorGroup selectedGroup, JButton up, JButton down, JButton delete, JButton edit, JTextArea groupDescription) {
            assert defaultGroupList != null : " defaultGroupList was null";
            assert customGroupList != null : " customGroupList was null";
            assert up != null;
            assert down != null;
            assert delete != null;
            assert edit != null;
            assert nodeGroupDescription != null;

            this.defaultGroupList = defaultGroupList;
            this.customGroupList = customGroupList;
            this.selectedGroup = selectedGroup;

            _up = up;
            _down = down;
            _delete = delete;
            _edit = edit;
            this.groupDescription = groupDescription;
        }

        /**
         * Removes the selected custom group from the list, clears references to it in the model,
         * and moves the selection to the same position, or one back when the last entry was
         * removed. Example: with three groups and the third deleted, index 2 becomes 1.
         */
        public void actionPerformed(ActionEvent e) {
            ColorGroup gr = (ColorGroup) customGroupList.getSelectedValue();
            ListModel model = customGroupList.getModel();
            Vector groups = new Vector();
            int size = model.getSize();
            for (int i = 0; i < size; i++)
                groups.add((ColorGroup) model.getElementAt(i));

            int index = groups.indexOf(gr);

            groups.remove(gr);
            customGroupList.setListData(groups);

            size = groups.size();

            cleanUpInModelAfterDeletion(gr);

            // There are no more groups left
            if (size == 0) {
                // With no custom groups left, the first default group is selected and all
                // custom-group buttons turn off.
                defaultGroupList.setSelectionInterval(0, 0);

                selectedGroup = (ColorGroup) defaultGroupList.getSelectedValue();
                _up.setEnabled(false);
                _down.setEnabled(false);
                _delete.setEnabled(false);
                _edit.setEnabled(false);

                customGroupList.repaint();
                defaultGroupList.repaint();
                groupDescription.setText("");
                return;
            } else {

                if (index >= size) index--;
                customGroupList.setSelectionInterval(index, index);
                selectedGroup = (ColorGroup) customGroupList.getSelectedValue();

                groupDescription.setText(selectedGroup.getDescription());

                customGroupList.repaint();
            }
        }

        /**
         * Node groups are referenced by each node's numeric HR_Group attribute, and matching nodes
         * lose that attribute. Links holding an equal LinkGroup move to the model's default link
         * group. HR_Group text that is not a number throws NumberFormatException, which this
         * method does not catch.
         */
        private void cleanUpInModelAfterDeletion(ColorGroup gr) {
            // search through nodes - check the tag
            if (gr instanceof NodeGroup) {
                for (Node n : network.nodeList) {
                    try {
                        String val = n.getAPINode().getAttribute("HR_Group");
                        if (val != null && val.length() > 0) {
                            int j = Integer.parseInt(val);
                            if (j == gr.getID()) {
                                n.getAPINode().setAttribute("HR_Group", null);
                            }
                        }
                    } catch (ExceptionGarveren eh) {
                        // An ExceptionGarveren on one node is reported, and the loop goes on with the
                        // next node.
                        new GarverenGUIError(eh.getMessage());
                    }
                }
            }

            if (gr instanceof LinkGroup) {
                LinkGroup lg = (LinkGroup) gr;
                for (Link l : network.linkList) {
                    if (l.getLinkGroup() != null && l.getLinkGroup().equals(lg))
                        l.setLinkGroup(LinkGroup.getDefaultLinkGroup(homeClass));
                }

            }
        }
    }

    /**
     * Asks ColorGroupDialog for a new group built from the prototype, gives it the next free ID,
     * appends it to the custom list and selects it.
     */
    public class AddGroupListener implements ActionListener {
        private ColorGroup theCreator;
        private JList customColorGroupList;
        private JList defaultColorGroupList;
        private JButton _up;
        private JButton _down;
        private JButton _delete;
        private JButton _edit;
        private JTextArea colorGroupDescription;
        private ColorGroup selectedGroup;

        public AddGroupListener(ColorGroup creator, JList customColorGroupList, JList defaultColorGroupList, JButton up, JButton down, JButton delete, JButton edit, JTextArea colorGroupDescription, ColorGroup selectedGroup) {
            theCreator = creator;
            this.customColorGroupList = customColorGroupList;
            this.defaultColorGroupList = defaultColorGroupList;
            _up = up;
            _down = down;
            _delete = delete;
            _edit = edit;
            this.colorGroupDescription = colorGroupDescription;
            this.selectedGroup = selectedGroup;
        }

        /**
         * The next ID is the largest present ID plus one, never below 1. Example: IDs 2 and 7 give
         * 8, and an empty list gives 1.
         */
        private int getNextId() {
            ListModel model = customColorGroupList.getModel();
            int j = 0;
            for (int i = 0; i < model.getSize(); i++) {
                ColorGroup group = (ColorGroup) model.getElementAt(i);
                j = Math.max(j, group.getID());
            }
            return j + 1;
        }

        private Vector<ColorGroup> getCustomGroups() {
            ListModel model = customColorGroupList.getModel();
            Vector groups = new Vector();
            for (int i = 0; i < model.getSize(); i++)
                groups.add((ColorGroup) model.getElementAt(i));
            return groups;
        }


        public void actionPerformed(ActionEvent e) {
            // A null group means the dialog was cancelled, so nothing changes.
            ColorGroup gr = nodeGroupDialog.getNewGroup(theCreator);
            if (gr == null) return;
            gr.setID(getNextId());
            Vector gro = getCustomGroups();
            gro.add(gr);
            customColorGroupList.setListData(gro);
            customColorGroupList.setSelectedIndex(gro.size() - 1);
            customColorGroupList.ensureIndexIsVisible(gro.size() - 1);

            // Clears the default list's selection so that only the new custom group appears
            // selected.
            defaultColorGroupList.removeSelectionInterval(0, defaultColorGroupList.getSelectedIndex());
            selectedGroup = (ColorGroup) customColorGroupList.getSelectedValue();
            _up.setEnabled(true);
            _down.setEnabled(true);
            _delete.setEnabled(!network.projectFrame.runMode);
            _edit.setEnabled(!network.projectFrame.runMode);
            colorGroupDescription.setEnabled(true);
        }
    }

    /**
     * Copies custom node groups from other open networks into this model's attributes, then
     * rebuilds the panes so that the new groups appear.
     */
    public class ImportGroupListener implements ActionListener {
        private ColorGroup theCreator;
        private JList customColorGroupList;
        private JList defaultColorGroupList;
        private JButton _up;
        private JButton _down;
        private JButton _delete;
        private JButton _edit;
        private JTextArea colorGroupDescription;
        private ColorGroup selectedGroup;
        JDialog importDialog;
        DefaultListModel<GarverenNetworkFrame> listModel;
        JList<GarverenNetworkFrame> networks;


        public ImportGroupListener(ColorGroup creator, JList customColorGroupList, JList defaultColorGroupList, JTextArea colorGroupDescription, ColorGroup selectedGroup) {
            theCreator = creator;
            this.customColorGroupList = customColorGroupList;
            this.defaultColorGroupList = defaultColorGroupList;
            this.colorGroupDescription = colorGroupDescription;
            this.selectedGroup = selectedGroup;
        }

        private int getNextId() {
            ListModel model = customColorGroupList.getModel();
            int j = 0;
            for (int i = 0; i < model.getSize(); i++) {
                ColorGroup group = (ColorGroup) model.getElementAt(i);
                j = Math.max(j, group.getID());
            }
            return j + 1;
        }

        private Vector<ColorGroup> getCustomGroups() {
            ListModel model = customColorGroupList.getModel();
            Vector groups = new Vector();
            for (int i = 0; i < model.getSize(); i++)
                groups.add((ColorGroup) model.getElementAt(i));
            return groups;
        }

        /**
         * Builds a modal chooser that lists the other open networks; setVisible blocks until
         * Import or Cancel hides it.
         */
        public void actionPerformed(ActionEvent e) {
            importDialog = new JDialog();
            JPanel p = new JPanel();

            JButton importButton = new JButton("Import");
            JButton cancelButton = new JButton("Cancel");

            cancelButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    importDialog.setVisible(false);

                }
            });
            importButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    for (GarverenNetworkFrame h: networks.getSelectedValuesList()) {
                        // An ExceptionGarveren ends work on this network only; attributes already
                        // written stay, and the next selected network is still processed.
                        try {
                            NetworkModel currentNetwork;
                            currentNetwork = h.getNetworkPanel().getHome();
                            String groupIds = currentNetwork.getAttribute("HR_Groups_IDs");
                            // Networks with no custom groups are skipped.
                            if (groupIds == null || groupIds.isEmpty()) continue;
                            String[] groupIdsAsNodes = groupIds.split(",");
                            // Check existing group ids
                            String existingGroupIds = homeClass.getAttribute("HR_Groups_IDs");
                            ArrayList<String> existingGroups = new ArrayList<String>();
                            int maxIdentity = 0;
                            // With no existing groups, the duplicate list is null, so nothing is
                            // skipped and the new IDs start at 1.
                            if (existingGroupIds == null || existingGroupIds.isEmpty()) {
                                existingGroups = null;
                            } else { // Construct an array of id names of existing groups

                                String[] existingIds = existingGroupIds.split(",");

                                // Find the largest id of existing groups.
                                maxIdentity = Integer.parseInt(existingIds[existingIds.length - 1]);

                                // maxIdentity becomes the largest existing ID. Each existing group
                                // is keyed by its name text followed by its colour text, for
                                // example Red and 255 0 0 give Red255 0 0.
                                for(String id: existingIds) {
                                    maxIdentity = Math.max(maxIdentity, Integer.parseInt(id));
                                    existingGroups.add(homeClass.getAttribute("HR_Group_" + id + "_Name")
                                            + homeClass.getAttribute("HR_Group_" + id + "_Color"));
                                }

                            }

                            // Copy groups into homeClass, skipping those with the same name and color.
                            for (String id : groupIdsAsNodes) {
                                // Each imported group takes the next ID after maxIdentity, and a
                                // duplicate name and colour undoes the step. Example: existing IDs
                                // 1,4 and two imported groups, the first a duplicate: it is
                                // skipped and the second becomes 5, giving 1,4,5. Descriptions are
                                // not copied.
                                maxIdentity++;
                                String oldIds = homeClass.getAttribute("HR_Groups_IDs");
                                String name = currentNetwork.getAttribute("HR_Group_" + id + "_Name");
                                String color = currentNetwork.getAttribute("HR_Group_" + id + "_Color");
                                if (existingGroups != null && existingGroups.contains(name + color)) {
                                    maxIdentity--;
                                    continue;
                                }
                                // The ID list is reread on each pass, so each appended ID builds
                                // on the previous write.
                                homeClass.setAttribute("HR_Groups_IDs",
                                        oldIds == null || oldIds.isEmpty() ? String.valueOf(maxIdentity) : oldIds + "," + maxIdentity);
                                homeClass.setAttribute("HR_Group_" + maxIdentity + "_Name", name);
                                homeClass.setAttribute("HR_Group_" + maxIdentity + "_Color", color);
                            }

                        } catch (ExceptionGarveren a) {
                        }
                    updatePanes();
                    networkPropertiesTabbedPane.setSelectedIndex(networkPropertiesTabbedPane.getSelectedIndex() - 2);
                    importDialog.setVisible(false);

                    }
                }
            });

            listModel = new DefaultListModel<>();
            networks = new JList<>(listModel);

            // Lists open networks that have a network panel with a home model, except the one
            // being edited.
            for (GarverenNetworkFrame h : GarverenGUIFrame.getNetworkFrames()) {
                if (h.getNetworkPanel() != null && h.getNetworkPanel().getHome() != null && h.getHomeClass() != homeClass)
                    listModel.addElement(h);
            }

            networks.setCellRenderer(new NetworkListCellRenderer());

            JPanel buttonPanel = new JPanel();

            buttonPanel.add(importButton);
            buttonPanel.add(cancelButton);

            p.setLayout(new GridLayout(3, 1));
            p.add(new JLabel("Select classes to import from"));
            p.add(networks);
            p.add(buttonPanel);

            importDialog.setModal(true);
            importDialog.add(p);
            importDialog.pack();
            importDialog.setLocationRelativeTo(null);
            importDialog.setVisible(true);

        }

        private class NetworkListCellRenderer extends DefaultListCellRenderer {

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Shows each network by the part of its file name after the last path separator,
                // so dir/model shows model. A network without a file name gets unnamed followed by
                // a counter from the loop below.
                String fileName = ((GarverenNetworkFrame) value).getFileName();
                if (fileName == null || fileName.isEmpty()) {
                    int i = 0;
                    for (int j = 0; j < list.getModel().getSize(); j++) {
                        if (((GarverenNetworkFrame) list.getModel().getElementAt(j)).getFileName() == "") {
                            i++;
                            if (list.getModel().getElementAt(j) == value) {
                                break;
                            }
                        }
                    }
                    label.setText("unnamed" + i);
                } else label.setText(fileName.substring(fileName.lastIndexOf(FileSystems.getDefault().getSeparator()) + 1));
                return label;

            }
        }
    }

//  This is the Color group dialog window

    
    private class ColorGroupDialog extends JDialog {
        /**
         * A single modal dialog reused for every add and edit. Its fields keep their values
         * between uses, and getNewGroup and editGroup reset the name and palette choice before
         * showing it.
         */
        JTextField name;
        JButton ok, cancel;
        ColorPanel colors;
		Color customColor;		

        /**
         * True unless OK closed the dialog; both callers set it to true before showing.
         */
        boolean cancelled;

        public ColorGroupDialog() {
            super(NetworkPropertiesPane.this, GarverenGUIConstants.get("NETWORK_PROPERTIES_group_properties"), true);

            JPanel panel = new JPanel(new BorderLayout());
            JPanel p = new JPanel(new BorderLayout());

            p.add(new JLabel(GarverenGUIConstants.get("str_Name_")), BorderLayout.WEST);
            name = new JTextField(10);
            // OK is enabled only while the trimmed name is non-empty.
            name.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    ok.setEnabled(name.getText().trim().length() > 0);
                }
            });
            p.add(name);
            TitledPanel jp = null;
            jp = new TitledPanel(GarverenGUIConstants.get("NETWORK_PROPERTIES_color"));
            colors = new ColorPanel();
            jp.add(colors);
            
            
        	final JTextField hexColorField = new JTextField(10);
        	final JButton colorPreviewButton = new JButton();
        	// A one-element array so that the anonymous listeners can replace the previewed
        	// colour, which starts as white.
        	final Color colorPreview[] = new Color[]{new Color(255, 255, 255)};
            
        	colorPreviewButton.setIcon(new CustomCellRenderer.ColorIcon(colorPreview[0], true));
            
        	// The preview updates on each insert or removal when the text without # is three or
        	// six hex digits, such as #ff8800 or f80. Other text leaves the last valid preview.
        	hexColorField.getDocument().addDocumentListener(new DocumentListener() {
    			
    			public void removeUpdate(DocumentEvent e) {
                    String hex = hexColorField.getText().replaceAll("#", "");
                    if(hex.matches("^([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$")) {
                        colorPreview[0] = ColumnColorSelectPanel.HexToColor(hex);
                        colorPreviewButton.setIcon(new CustomCellRenderer.ColorIcon(colorPreview[0], true));
                    }
    			}
    			
    			public void insertUpdate(DocumentEvent e) {
                    String hex = hexColorField.getText().replaceAll("#", "");
                    if(hex.matches("^([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$")) {
                        colorPreview[0] = ColumnColorSelectPanel.HexToColor(hex);
                        colorPreviewButton.setIcon(new CustomCellRenderer.ColorIcon(colorPreview[0], true));
                    }
    			}
    			
    			public void changedUpdate(DocumentEvent e) {			
    			}
    		});
    				
    		// Clicking the preview adopts it as customColor and clears the palette selection. The
    		// callers then test getColorIndex for -1 to use customColor.
    		colorPreviewButton.addActionListener(new ActionListener() {
    			
    			public void actionPerformed(ActionEvent arg0) {
    				customColor = colorPreview[0];
    				colors.setColor(0);
					
					//track customized color
					colors.selected = null;
				}
			});
            
            JPanel c = new JPanel(new FlowLayout());
            c.add(new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_hex_color")));
            c.add(hexColorField);
            c.add(colorPreviewButton);
            jp.add(c);
            
            JPanel btns = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            btns.add(ok = new JButton(GarverenGUIConstants.get("OK_button")));
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelled = false;
                    dispose();
                }
            });
            btns.add(cancel = new JButton(GarverenGUIConstants.get("cancel_button")));
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelled = true;
                    dispose();
                }
            });

            panel.add(p, BorderLayout.NORTH);
            panel.add(jp);
            panel.add(btns, BorderLayout.SOUTH);
            setContentPane(panel);
        }

        /**
         * Clears the name and palette, shows the dialog and builds a group from the prototype with
         * ID -1, which the caller replaces. Returns null on cancel.
         */
        public ColorGroup getNewGroup(ColorGroup group) {
            colors.setColor(0);
            name.setText("");
            name.setEnabled(true);
            pack();
            GarverenGUIUtils.centerComponent(NetworkPropertiesPane.this, this);
            ok.setEnabled(false);
            // The dialog is modal, so setVisible blocks until it is closed. Only OK clears
            // cancelled, so closing the window counts as Cancel.
            cancelled = true;
            setVisible(true);
            if (cancelled) {
                return null;
            } else {
            	// Index -1 builds the group from customColor's red, green and blue; otherwise the
            	// palette index is used.
            	if(colors.getColorIndex() == -1){
            		final int[] rgbList = new int[]{customColor.getRed(), customColor.getGreen(), customColor.getBlue()};
            		return group.newInstance(name.getText(), rgbList, -1);
            	} else {
            		return group.newInstance(name.getText(), colors.getColorIndex(), -1);
            	}
            }
        }

        /**
         * With edit false the name is locked, as for default groups, but the colour can still
         * change. Changes go straight into the group object and reach the model only through
         * applyProperties.
         */
        public void editGroup(ColorGroup group, boolean edit) {
            name.setText(group.getName());
            name.setEnabled(edit);
            
            // A group with a custom color keeps it unless a palette entry is chosen.
            if(group.GetCustomColor() == null)
            	colors.setColor(group.getColor());
            else {
            	// A group with a custom colour opens with no palette entry selected, so OK without
            	// a palette choice keeps customColor.
            	colors.setColor(0);
            	customColor = group.GetCustomColor();
            	colors.selected = null;
            }
            
            
            pack();
            GarverenGUIUtils.centerComponent(NetworkPropertiesPane.this, this);
            ok.setEnabled(true);
            cancelled = true;
            setVisible(true);
            if (cancelled)
                return;
            group.setName(name.getText());

            // A palette choice clears the custom colour so that the palette index is used; index
            // -1 stores customColor with index -1.
            if(colors.getColorIndex() == -1){
            	group.setColorIndex(-1);
                group.SetCustomColor(customColor);
            } else {
            	 group.setColorIndex(colors.getColorIndex());
                 group.SetCustomColor(null);
            }
        }
    }

    /**
     * Handles rename, add and remove, told apart by button label. Each ends by reselecting,
     * clearing the name field and resetting the buttons.
     */
    private class AlterAttributeListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int index = attributeList.getSelectedIndex();
            String cmd = e.getActionCommand();
            String name = attributeName.getText().trim();

            if (cmd.equals(GarverenGUIConstants.get("NODE_PROPERTIES_rename"))) {
                if (name.length() == 0)
                    return;
                // Rename checks for a duplicate before validity, and add checks validity first.
                // Either failure shows a message and changes nothing. Names containing HR_ are
                // refused, since applyProperties would not write them.
                if (attributeListVector.contains(new TempAttribute(name))) {
                    JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_exists"),
                            GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);

                    return;
                }

                else if (!GarverenGUIUtils.isValidNodeOrAttributeName(name) || name.indexOf("HR_") >= 0) {
                    JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_illegal"),
                            GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);

                    return;
                }

                // The entry keeps its object and description and only changes its key, while the
                // old key is queued for deletion. Example: renaming colour to shade deletes colour
                // and writes shade with the old description.
                TempAttribute newAttribute = (TempAttribute) attributeList.getSelectedValue();
                TempAttribute deletedAttribute = new TempAttribute(newAttribute.key);
                newAttribute.key = name;
                deletedAttributeListVector.addElement(deletedAttribute);
                attributeListVector.setElementAt(newAttribute, index);

            }

            if (cmd.equals(GarverenGUIConstants.get("NODE_PROPERTIES_add"))) {
                if (name.length() == 0)
                    return;

                else if (!GarverenGUIUtils.isValidNodeOrAttributeName(name) || name.indexOf("HR_") >= 0) {
                    JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_illegal"),
                            GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);

                    return;
                }

                if (attributeListVector.contains(new TempAttribute(name))) {
                    JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_exists"),
                            GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);

                    return;
                }

                // The new entry goes right after the selection: first when nothing is selected
                // (index -1 becomes 0), and at the end when the last entry is selected.
                if (++index >= attributeListVector.size())
                    attributeListVector.add(new TempAttribute(name));
                else
                    attributeListVector.insertElementAt(new TempAttribute(name), index);
                attributeList.setListData(attributeListVector);

                // A new attribute starts with an empty description
                attributeDescription.setText("");
            }

            // The removed entry is queued for deletion. The selection moves one up, or stays at 0
            // when the first entry was removed.
            if (cmd.equals(GarverenGUIConstants.get("NODE_PROPERTIES_remove"))) {
                deletedAttributeListVector.addElement(attributeListVector.get(index));
                attributeListVector.removeElementAt(index);
                if (index > 0)
                    index--;

                if (attributeListVector.size() > 0) {
                    attributeDescription.setText(attributeListVector.elementAt(index).description);
                } else
                    attributeDescription.setText("");
            }
            // Selects the new entry after add, the renamed one after rename and the neighbour
            // after remove.
            attributeList.setSelectionInterval(index, index);
            attributeRename.setEnabled(false);
            attributeAdd.setEnabled(false);
            attributeRemove.setEnabled(attributeListVector.size() > 0);
            attributeName.setText("");
            attributeList.repaint();
            // Registers OK as the default button again, so Enter keeps applying the dialog.
            getRootPane().setDefaultButton(ok);
        }
    }

    private class AttributeSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                int index = attributeList.getSelectedIndex();
                // An index past the end is moved to the last entry. A valid selection loads its
                // description and, outside run mode, its key into the name field, which in turn
                // lets the caret listener enable add and rename.
                if (index >= attributeList.getModel().getSize()) {
                    index = attributeList.getModel().getSize() - 1;
                    attributeList.setSelectedIndex(index);
                }
                if (index >= 0) {
                    attributeDescription.setText(attributeListVector.elementAt(index).description);
                    attributeRemove.setEnabled(!network.projectFrame.runMode && attributeListVector.size() > 0);
                    attributeAdd.setEnabled(!network.projectFrame.runMode && attributeName.getText().length() > 0);
                    attributeRename.setEnabled(!network.projectFrame.runMode && attributeName.getText().length() > 0);
                    if (!network.projectFrame.runMode)
                        attributeName.setText(attributeListVector.elementAt(index).key);
                } else {
                    attributeRename.setEnabled(false);
                    attributeAdd.setEnabled(false);
                    attributeRemove.setEnabled(false);
                    attributeDescription.setText("");
                    attributeName.setText("");
                }
            }
        }
    }

    /**
     * When Enter is typed, adds the typed name after the selected entry, like the Add button but
     * without the validity and HR_ checks; applyProperties still skips such names.
     */
    public class AttributeReturnListener implements KeyListener {
        public void keyPressed(KeyEvent e) { }
        public void keyReleased(KeyEvent e) { }
        public void keyTyped(KeyEvent e) {
            if (e.getKeyChar() == '\n' && attributeName.getText().length() > 0) {
                int index = attributeList.getSelectedIndex();
                String name = attributeName.getText().trim();
                if (name.length() == 0)
                    return;
                if (attributeListVector.contains(new TempAttribute(name))) {
                    JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_exists"),
                            GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);

                    return;
                }

                // Appends when the last entry is selected, and also when the list is empty and
                // nothing is selected; otherwise inserts after the selection, at 0 when nothing is
                // selected.
                if (index == attributeListVector.size() - 1)
                    attributeListVector.add(new TempAttribute(name));
                else
                    attributeListVector.insertElementAt(new TempAttribute(name), index + 1);

                // A new attribute starts with an empty description
                attributeDescription.setText("");
                attributeList.setListData(attributeListVector);
                attributeList.setSelectionInterval(index + 1, index + 1);
                attributeRename.setEnabled(false);
                attributeAdd.setEnabled(false);
                attributeRemove.setEnabled(attributeListVector.size() > 0);
                attributeName.setText("");
            }
        }
    }
}
