/*
 * Modal dialog that edits the per-network settings kept as "HR_" string attributes on the
 * NetworkModel behind a NetworkPanel: node display, grid and background image, compilation, auto
 * propagation, monitor defaults, color groups, OOBN flags, a description text and a toolbar flag.
 * The constructor calls getClassAttributes to scan the model's nodes for flags the tabs depend on,
 * then each draw method reads attributes into Swing controls on its own tab. Listeners keep
 * dependent controls enabled or disabled as the user edits. applyProperties writes every control
 * back as attributes, and uncompiles a Domain first when compile settings differ. OK, Apply and
 * Set-as-default call it, and then the panel rereads the attributes.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.html.HTMLEditorKit;

public class NetworkPropertiesPane extends JDialog {
    JTabbedPane pane;
    JPanel buttons;
    JPanel compilation;
    JPanel autoPropagate;
    JPanel description;
    JPanel groupsColors;
    JPanel display;
    JPanel monitorsPane;
    JPanel OOBNpane;
    JButton ok;
    JButton cancel;
    JButton apply;
    JButton setDefault;
    JButton help;
    /**
     * Points at the dialog itself so the inner listener classes can dispose it or use it as a
     * parent, since `this` inside them is the listener.
     */
    NetworkPropertiesPane self;
    NetworkModel homeClass;
    NetworkPanel network;
    Preferences preferences;
    boolean continuousNodes = false;            // Set to true if the class contains one or more continuous nodes
    boolean compressedNetwork = false;          // Set to true if the class is compressed
    CounterField widthVal, heightVal;
    CounterField grid_x_val, grid_y_val;
    JRadioButton label_only;
    JRadioButton name_only;
    JRadioButton label_name;
    PastingTextField fontName;
    /**
     * Font size in points, always stored here as a positive number; HR_Font_Size holds the same
     * value with a minus sign. The font selector listener replaces it when the user picks a new
     * font.
     */
    int fontSize;
    JCheckBox snap_to_grid;
    JCheckBox show_grid;
    JPanel triangulation;
    JPanel optimization;
    JPanel triangulationMethod;
    JPanel triangulationPanel;
    JPanel optimizationMethod;
    int chosedTriangulationMethod;
    boolean chosenOptimization;
    JRadioButton defaultTriangulation;
    JRadioButton customTriangulation;
    JRadioButton cliqueSize;
    JRadioButton cliqueWeight;
    JRadioButton fillInSize;
    JRadioButton fillInWeight;
    JRadioButton optimalTriangulation;
    JRadioButton loadTriangulation;
    JRadioButton bestGreedy;
    JLabel maxSeparatorsLabel;
    NumberFieldLong maxSeparators;
    JCheckBox doCompress;
    JCheckBox saveToMemory;
    JCheckBox approximate;
    PastingTextField epsilon;
    JLabel epsilonLabel;
    PastingTextArea approximationInfo;

    JPanel propagationMethod;
    JPanel monitor;
    JRadioButton noAutoPropagate;
    JRadioButton doAutoPropagate;
    JRadioButton sumNormal;
    JRadioButton maxNormal;
    JRadioButton sumFastRetract;
    JRadioButton maxFastRetract;
    JCheckBox autoUpdateGraphs;
    PastingTextArea fastRetract;
    PastingTextArea onlySum;
    PastingTextArea updateCaution;
    JLabel sumNormalIcon;
    JLabel sumFastRetractIcon;
    JLabel maxNormalIcon;
    JLabel maxFastRetractIcon;
    /**
     * Mirrors HR_Propagate_Auto when the dialog is built, then tracks the auto-propagation radio
     * buttons through AutoPropagateListener. OptimizationListener also reads it to decide whether
     * fast-retract controls may be enabled.
     */
    boolean doAutoProp;
    /**
     * True when the model has any continuous chance, decision or utility node. In that case only
     * the two sum-propagation choices are offered and propMethod is forced to 0.
     */
    boolean onlySumPropAllowed;
    /**
     * Index of the selected propagation method: 0 sum normal, 1 sum fast retract, 2 max normal, 3
     * max fast retract. It is derived from two attributes in getClassAttributes and only used to
     * preselect a radio button.
     */
    int propMethod;
    PastingTextArea descriptionText;
    JCheckBox includeDescription;

    JCheckBox htmlCheckBox;
    JEditorPane htmlDescription;
    JCheckBox editBox;
    JScrollPane descriptionScroller;
    Box descriptionField;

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
    JRadioButton utilitySideBySide;
    JRadioButton utilitySequential;
    JButton up;
    JButton down;
    JButton delete;
    JButton add;
    JButton edit;
    JList defaultGroupList;
    JList customGroupList;
    /**
     * Group that color changes apply to. Both list listeners, AddGroupListener,
     * DeleteGroupListener and ColorChangeListener write or read it, so it may point into either
     * the default or the custom list.
     */
    NodeGroup selectedGroup;
    JPanel groupDescPanel;
    JTextArea groupDescription;
    JCheckBox toggleMovesNodes;
    JCheckBox transitiveMove;
    JCheckBox toggleCheckConsistency;
    JLabel transitiveLabel;
    JPanel toolbarPane;
    JCheckBox toggleCDVT;
    JLabel cdvtLabel;
    JTextField bgImageLocation;
    JFrame colorPopup;


    /**
     * Builds the dialog for one network panel, modal over the main frame and not resizable. The
     * home NetworkModel is taken from the panel and all tabs are filled from its attributes.
     */
    public NetworkPropertiesPane(NetworkPanel network, Preferences preferences) {
        super(Garveren.mainFrame, GarverenGUIConstants.get("NETWORK_PROPERTIES"), true);
        setResizable(false);
        self = this;
        homeClass = network.getHome();
        this.network = network;
        this.preferences = preferences;
        // Must run before the draw methods: it sets continuousNodes, compressedNetwork,
        // doAutoProp, onlySumPropAllowed and propMethod, which the compilation and propagation
        // tabs read to choose initial selections and enabled states.
        getClassAttributes();
        pane = new JTabbedPane();
        // Each tab container overrides getInsets to give fixed padding. updatePanes rebuilds these
        // same containers the same way when the tabs are redrawn.
        display = new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {return new Insets(10,5,10,5);}
        };
        compilation = new JPanel(new BorderLayout(5,5)) {
            public Insets getInsets() {return new Insets(10,5,10,5);}
        };
        autoPropagate = new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {return new Insets(10,5,10,5);}
        };
        description = new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {return new Insets(10,5,10,5);}
        };
        monitorsPane = new JPanel(new BorderLayout()) {
            public Insets getInsets() {return new Insets(10,10,10,10);}
        };
        groupsColors = new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {return new Insets(10,10,10,10);}
        };
        OOBNpane = new JPanel(new BorderLayout(5,5)) {
            public Insets getInsets() {return new Insets(10,10,10,10);}
        };
        toolbarPane = new JPanel(new BorderLayout(5,5)) {
            public Insets getInsets() {return new Insets(10,10,10,10);}
        };
        // Draw methods add their content into the container fields created above, so those fields
        // must exist first. Drawing order differs from tab order; the description tab is drawn
        // fourth but added last among the named tabs.
        drawDisplayPane();
        drawCompilationPane();
        drawAutoPropagatePane();
        drawDescriptionPane();
        drawMonitorsPane();
        drawGroupsAndColorsPane();
        drawOOBNPane();
        drawToolbarPane();
        // Tab titles double as lookup keys: updatePanes finds each tab again by the same localized
        // title, and by the literal "ToolBar" for the last one.
        pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_pane"), display);
        pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_compilation_pane"), compilation);
        pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_propagate_pane"), autoPropagate);
        pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_monitors_pane"), monitorsPane);
        pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_groups_n_colors_pane"), groupsColors);
        pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_OOBN_pane"), OOBNpane);
        pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane"), description);
        pane.add("ToolBar", toolbarPane);
        buttons = new JPanel();
        ok = new JButton(GarverenGUIConstants.get("OK_button"));
        // OK and Apply share one listener class; it tells them apart by the action command, which
        // for a JButton defaults to its label text.
        ok.addActionListener(new ApplyOKListener());
        cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new CancelListener());
        apply = new JButton(GarverenGUIConstants.get("apply_button"));
        apply.addActionListener(new ApplyOKListener());
        setDefault = new JButton(GarverenGUIConstants.get("setAsDefault_button"));
        // Writes the current settings, including the description only when "Include description"
        // is ticked, then hands the network to DomainAttributes.setAsDefaults. Afterwards the
        // panel rereads attributes, the preferences reload from the domain attributes and the main
        // frame writes its dot file. Any exception is shown through GarverenGUIError and the
        // dialog stays open.
        setDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    applyProperties(includeDescription.isSelected());
                    DomainAttributes.setAsDefaults(NetworkPropertiesPane.this.network);
                    NetworkPropertiesPane.this.network.readAttributes();
                    NetworkPropertiesPane.this.preferences.fromDomainAttributes();
                    Garveren.mainFrame.writeDotFile();
                } catch(NumberFormatException nfe) {
                    new GarverenGUIError(nfe);
                }catch(Exception NFex) {
                    new GarverenGUIError(NFex);
                }
            }
        });
        help = new JButton(GarverenGUIConstants.get("help_button"));
        help.addActionListener(new HelpListener());
        buttons.add(ok);
        buttons.add(cancel);
        buttons.add(apply);
        buttons.add(setDefault);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(pane,"Center");
        contentPane.add(buttons,"South");
        // Makes the tabbed pane 30 pixels taller than its computed preferred height before the
        // dialog takes its size from it.
        pane.setPreferredSize(new Dimension(pane.getPreferredSize().width,pane.getPreferredSize().height+30));
        // On Linux only, the dialog gets an explicit size 10 pixels wider and 30 pixels taller
        // than its preferred size.
        if ( System.getProperty("os.name").equals("Linux") )
            setSize((int)getPreferredSize().getWidth()+10,(int)getPreferredSize().getHeight()+30);

        // Pressing Enter in the dialog fires the OK button, which applies and closes.
        getRootPane().setDefaultButton(ok);
    }
    /**
     * Shared handler for OK and Apply: writes all settings, makes the panel reread attributes and
     * refresh its tables, and in run mode refreshes any open monitor and policies windows. Only OK
     * closes the dialog. On failure nothing closes and the error is shown.
     */
    private class ApplyOKListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            try {
                applyProperties();
                network.readAttributes();
                network.updateAllTables();
                if (network.projectFrame.runMode) {
                    // If changed while in run mode then update affected monitor and
                    // policies nodes if they're open.
                    for (Node node:network.nodeList) {
                        if (node.monitor != null)
                            node.monitor.updateApiNode();
                        if (node.policiesWindow != null)
                            node.policiesWindow.updateApiNode();
                    }
                }
                // Compares against the localized OK label because the button's action command is
                // its text; if the label and the constant ever differ, OK would behave like Apply.
                if(e.getActionCommand().equals(GarverenGUIConstants.get("OK_button")))
                    self.dispose();
            }catch(NumberOutOfRangeException nfe) {
                new GarverenGUIError(nfe.getMessage());
            }catch(Exception nfe) {
                new GarverenGUIError(nfe);
            }
        }
    }
    /**
     * Variant used by OK, Apply and the HTML toggle: it always writes the description texts.
     */
    private void applyProperties() throws Exception {
        applyProperties(true);
    }
    /**
     * Copies every control into attributes on homeClass. Compile attributes are compared with the
     * stored ones before being overwritten, so the Domain can be uncompiled when they change. The
     * description texts are written only when applyDescription is true; the HTML flag is written
     * in either case. It finishes by refreshing the project toolbar and button states and marking
     * the network as having unsaved changes.
     */
    private void applyProperties(boolean applyDescription) throws Exception {
        // Set node size
        homeClass.setNodeSize(new Point2D.Float(widthVal.getValue(),heightVal.getValue()));
        // Set node label style id
        String ID = label_only.isSelected() ? "0" : (name_only.isSelected() ? "1" : "2");
        homeClass.setAttribute("HR_Node_Label_Style",ID);
        // Set node font name
        homeClass.setAttribute("HR_Font_Name",fontName.getFont().getName());
        // NOTE. Font size in HR_Font_Size is signed
        homeClass.setAttribute("HR_Font_Size", "-"+fontName.getFont().getSize());
        // AWT style values are 0 plain, 1 bold, 2 italic and 3 bold plus italic. Style 3 first
        // falls into the non-italic and weight 400 branches, then the last block overrides both to
        // italic and 700.
        int type = fontName.getFont().getStyle();
        if (type == 2)
            homeClass.setAttribute("HR_Font_Italic","1");
        else
            homeClass.setAttribute("HR_Font_Italic","0");
        if (type == 1)
            homeClass.setAttribute("HR_Font_Weight","700");
        else
            homeClass.setAttribute("HR_Font_Weight","400");
        if (type == 3) {
            // Indicates both bold and italic
            homeClass.setAttribute("HR_Font_Italic","1");
            homeClass.setAttribute("HR_Font_Weight","700");
        }

        homeClass.setAttribute("HR_Grid_X",""+grid_x_val.getValue());
        homeClass.setAttribute("HR_Grid_Y",""+grid_y_val.getValue());
        homeClass.setAttribute("HR_Grid_GridSnap",snap_to_grid.isSelected()?"1":"0");
        homeClass.setAttribute("HR_Grid_GridShow",show_grid.isSelected()?"1":"0");

        // Surrounding spaces are trimmed; an empty field is written as a null value rather than an
        // empty string.
        String bgimg = bgImageLocation.getText().trim();
        if (bgimg.length()>0)
            homeClass.setAttribute("HR_Background_Image",bgimg);
        else
            homeClass.setAttribute("HR_Background_Image", null);

        // Set compilation values
        int triangIndex = 0;
        if (customTriangulation.isSelected()) {
            if (cliqueSize.isSelected())
                triangIndex = 1;
            if (cliqueWeight.isSelected())
                triangIndex = 2;
            if (fillInSize.isSelected())
                triangIndex = 3;
            if (fillInWeight.isSelected())
                triangIndex = 4;
            if (optimalTriangulation.isSelected())
                triangIndex = 5;
            if (loadTriangulation.isSelected())
                triangIndex = 6;
            if (bestGreedy.isSelected())
                triangIndex = 7;
        }

        // Decide whether the network needs to be uncompiled
        if (homeClass instanceof Domain) {
            System.out.println(""+GarverenGUIUtils.getNumericAttribute(homeClass, "HR_Compile_TriangMethod"));
            System.out.println(""+triangIndex);
            System.out.println(""+GarverenGUIUtils.getNumericAttribute(homeClass, "HR_Compile_Compress"));
            System.out.println(""+(doCompress.isSelected()?1:0));
            System.out.println(""+GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_SaveToMemory"));
            System.out.println(""+(saveToMemory.isSelected()?1:0));
            System.out.println(""+ GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_Approximate"));
            System.out.println(""+(approximate.isSelected()?1:0));
            System.out.println(""+homeClass.getAttribute("HR_Compile_ApproxEpsilon"));
            System.out.println(""+epsilon.getText());
            System.out.println(""+homeClass.getAttribute("HR_Compile_MaxMinimalSeparators"));
            System.out.println(""+maxSeparators.getLong());
            // True when any compile setting on screen differs from the stored attribute. Example:
            // stored method 0 and compression 0, user picks fill-in size with compression on; 0
            // differs from 3, so unc is true. Epsilon and the separator limit are compared as
            // strings, so "0.1" and "0.10" count as different.
            boolean unc = (GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_TriangMethod")!=triangIndex ||
                    GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_Compress")!=(doCompress.isSelected()?1:0) ||
                    GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_SaveToMemory")!=(saveToMemory.isSelected()?1:0) ||
                    GarverenGUIUtils.getNumericAttribute(homeClass,"HR_Compile_Approximate")!=(approximate.isSelected()?1:0) ||
                    !(""+homeClass.getAttribute("HR_Compile_ApproxEpsilon")).equals(epsilon.getText()) ||
                    !(""+homeClass.getAttribute("HR_Compile_MaxMinimalSeparators")).equals(""+maxSeparators.getLong()));
            System.out.println("uncompile = "+unc);
            // In run mode the compiled Domain is left as it is and the panel is only flagged as
            // holding uncompiled changes; outside run mode the Domain is uncompiled right away.
            if (unc) {
                if (network.projectFrame.runMode)
                    // Just set the dirty flag
                    network.containsUncompiledChanges(true);
                else
                    // Uncompile directly
                    ((Domain)homeClass).uncompile();
            }
        }

        // Now set the triangulation method and optimization method
        homeClass.setAttribute("HR_Compile_TriangMethod",""+triangIndex);
        homeClass.setAttribute("HR_Compile_Compress",doCompress.isSelected()?"1":"0");
        homeClass.setAttribute("HR_Compile_SaveToMemory",saveToMemory.isSelected()?"1":"0");
        // Approximation is stored as on only when compression is also selected, since the
        // approximate box only has meaning for compressed networks in this dialog.
        homeClass.setAttribute("HR_Compile_Approximate",(approximate.isSelected() && doCompress.isSelected())?"1":"0");
        homeClass.setAttribute("HR_Compile_ApproxEpsilon",""+epsilon.getText());
        homeClass.setAttribute("HR_Compile_MaxMinimalSeparators",""+maxSeparators.getLong());

        // Set auto propagation values
        homeClass.setAttribute("HR_Propagate_Auto",doAutoPropagate.isSelected()?"1":"0");
        homeClass.setAttribute("HR_Propagate_AutoSum",(sumNormal.isSelected()||sumFastRetract.isSelected())?"1":"0");
        homeClass.setAttribute("HR_Propagate_AutoNormal",(sumNormal.isSelected()||maxNormal.isSelected())?"1":"0");

        // Set monitors values
        homeClass.setAttribute("HR_Monitor_AutoUpdGraph",autoUpdateGraphs.isSelected()?"1":"0");
        homeClass.setAttribute("HR_Monitor_GraphPrecision",""+graphPrecision.getValue());
        homeClass.setAttribute("HR_Monitor_InitSD",""+displayUsing.getValue());
        homeClass.setAttribute("HR_Monitor_InitStates",""+displayXstates.getValue());
        homeClass.setAttribute("HR_Monitor_OpenGraph",graphDisplay.isSelected()?"1":"0");
        homeClass.setAttribute("HR_Monitor_Chance_Utility",chanceUtility.isSelected()?"1":"0");
        homeClass.setAttribute("HR_Monitor_Mean_Variance",meanVarianceNumeric.isSelected()?"1":"0");
        // 0 means side by side and 1 sequential; with neither button selected the id stays 0.
        int utilityArrangeId = 0;
        if (utilitySideBySide.isSelected())
            utilityArrangeId = 0;
        if (utilitySequential.isSelected())
            utilityArrangeId = 1;
        homeClass.setAttribute("HR_Monitor_Utility_Arrange",""+utilityArrangeId);

        // Set color values
        ListModel deflist = defaultGroupList.getModel();
        homeClass.setAttribute("HR_Color_DiscreteChance", ""+((NodeGroup)deflist.getElementAt(0)).getColorIndex());
        homeClass.setAttribute("HR_Color_ContinuousChance", ""+((NodeGroup)deflist.getElementAt(1)).getColorIndex());
        homeClass.setAttribute("HR_Color_Utility", ""+((NodeGroup)deflist.getElementAt(2)).getColorIndex());
        homeClass.setAttribute("HR_Color_Decision", ""+((NodeGroup)deflist.getElementAt(3)).getColorIndex());
        homeClass.setAttribute("HR_Color_Interface", ""+((NodeGroup)deflist.getElementAt(4)).getColorIndex());
        homeClass.setAttribute("HR_Color_Instance", ""+((NodeGroup)deflist.getElementAt(5)).getColorIndex());
        homeClass.setAttribute("HR_Color_Function", ""+((NodeGroup)deflist.getElementAt(6)).getColorIndex());

        // Set custom groups
        ListModel listModel = customGroupList.getModel();
        String groupIDs = "";
        int length = listModel.getSize();
        for (int i=0; i<length; i++) {
            NodeGroup group = (NodeGroup)listModel.getElementAt(i);
            int groupID = group.getID();
            // Appends a comma after every ID except the last one.
            groupIDs+=groupID+(i==length-1?"":",");
            homeClass.setAttribute("HR_Group_"+groupID+"_Name",group.getName());
            homeClass.setAttribute("HR_Group_"+groupID+"_Color",""+group.getColorIndex());
            homeClass.setAttribute("HR_Group_"+groupID+"_Description",group.getDescription());
        }
        homeClass.setAttribute("HR_Groups_IDs",groupIDs);

        // Set descriptions
        // Two texts are important here, 'HR_Desc' = rawText and 'HR_HTML_Desc'
        // Raw text can only be edited when html is turned off. HTML_Text can only be
        // edited when html is turned on

        if (applyDescription) {
            String htmlAttr = homeClass.getAttribute("HR_Html_Desc");
            if (htmlAttr != null && !htmlAttr.equals("0")) {
                // Currently in html mode, so set the html text and the raw text
                // by removing all html tags and html breaks
                homeClass.setAttribute("HR_HTML_Desc", htmlDescription.getText());
                // The raw text is derived from the HTML by stripping tags, so the two attributes
                // stay in step. Example: "<html><body>a<br>b</body></html>" yields "a" and "b" on
                // two lines.
                homeClass.setAttribute("HR_Desc",removeAllHtmlTags(htmlDescription.getText()));
            } else {
                // Currently in raw mode, so set the raw text and html text
                // by making breaks into html breaks
                homeClass.setAttribute("HR_Desc", descriptionText.getText());
                // The HTML text is derived from the raw one by turning each newline into a <br>
                // tag, so "a" and "b" on two lines become "a<br>b".
                homeClass.setAttribute("HR_HTML_Desc",addBreaks(descriptionText.getText()));
            }
        }
        // Written even when applyDescription is false, so the mode chosen with the check box is
        // kept by Set-as-default too.
        homeClass.setAttribute("HR_Html_Desc", htmlCheckBox.isSelected() ? "1" : "0");

        // Set OOBN preferences
        homeClass.setAttribute("HR_OOBN_FitExpand",toggleMovesNodes.isSelected()?"1":"0");
        homeClass.setAttribute("HR_OOBN_CheckConsistency",toggleCheckConsistency.isSelected()?"1":"0");

        // Set toolbar preferences
        homeClass.setAttribute("HR_ToolBar_CDVT",toggleCDVT.isSelected()?"1":"0");
        // Refreshes the project's edit toolbar and menu states, so a changed toolbar setting takes
        // effect without reopening the project.
        network.projectFrame.updateEditToolBar();
        network.updateButtonAndMenuStates();

        network.containsUnsavedChanges(true);
    }

    /**
     * Closes the dialog without writing. Values already written by Apply, or by switching the HTML
     * mode, stay on the model.
     */
    private class CancelListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            self.dispose();
        }
    }
    private class HelpListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Shows a warning box with a text from the localized constants; no help content is
            // opened.
            JOptionPane.showMessageDialog(new Frame(),GarverenGUIConstants.get("str_sorry_no_help_available"),
                    GarverenGUIConstants.get("str_sad_smiley"),
                    JOptionPane.WARNING_MESSAGE);
        }
    }
    /**
     * Enables the seven method buttons only when the custom triangulation button fired, recognised
     * by its label text. The separator limit also needs the optimal method to be selected. The
     * titled border is redrawn to show the active or inactive state.
     */
    public class TriangulationListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            boolean active = e.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_custom_triangulation"));
            cliqueSize.setEnabled(active);
            cliqueWeight.setEnabled(active);
            fillInSize.setEnabled(active);
            fillInWeight.setEnabled(active);
            optimalTriangulation.setEnabled(active);
            loadTriangulation.setEnabled(active);
            bestGreedy.setEnabled(active);
            maxSeparators.setEnabled((optimalTriangulation.isSelected() && active));
            maxSeparatorsLabel.setEnabled((optimalTriangulation.isSelected() && active));
            makeBorder(triangulationMethod,GarverenGUIConstants.get("NETWORK_PROPERTIES_triangulation_method"),active);
        }
    }
    /**
     * Runs when compression is toggled. It updates the approximation controls, which are never
     * enabled with continuous nodes, and stores the new state in compressedNetwork. Both
     * fast-retract options are then enabled only if auto propagation is on, the network is not
     * compressed and max/fast propagation is allowed; the note explaining fast retract appears
     * only when compressed.
     */
    public class OptimizationListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            boolean active = doCompress.isSelected();
            approximate.setEnabled(active && !continuousNodes);
            epsilonLabel.setEnabled(active && approximate.isSelected() && !continuousNodes);
            epsilon.setEnabled(active && approximate.isSelected() && !continuousNodes);
            approximationInfo.setEnabled(active && continuousNodes);
            makeBorder(optimizationMethod,GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_method"),active);
            compressedNetwork = active;
            // Fast retract is not available for compressed networks
            boolean fastRetractOK = (doAutoProp && !compressedNetwork && !onlySumPropAllowed);
            sumFastRetractIcon.setEnabled(fastRetractOK);
            sumFastRetract.setEnabled(fastRetractOK);
            maxFastRetractIcon.setEnabled(fastRetractOK);
            maxFastRetract.setEnabled(fastRetractOK);
            fastRetract.setEnabled(doAutoProp && compressedNetwork);
        }
    }
    /**
     * Runs for both auto-propagation radio buttons. The action command tells which one fired, and
     * doAutoProp is set from it. Sum normal depends only on doAutoProp. Max normal also needs
     * onlySumPropAllowed to be false, and both fast-retract options additionally need an
     * uncompressed network. Each of the two notes is enabled only when its restriction applies.
     */
    public class AutoPropagateListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            doAutoProp = e.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_do_auto_propagation"));
            sumNormal.setEnabled(doAutoProp);
            sumNormalIcon.setEnabled(doAutoProp);
            // Fast retract is not available for compressed networks
            boolean fastRetractOK = (doAutoProp && !compressedNetwork && !onlySumPropAllowed);
            sumFastRetract.setEnabled(fastRetractOK);
            sumFastRetractIcon.setEnabled(fastRetractOK);
            maxNormal.setEnabled(doAutoProp && !onlySumPropAllowed);
            maxNormalIcon.setEnabled(doAutoProp && !onlySumPropAllowed);
            maxFastRetract.setEnabled(fastRetractOK);
            maxFastRetractIcon.setEnabled(fastRetractOK);
            fastRetract.setEnabled(doAutoProp && compressedNetwork);
            makeBorder(propagationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_propagation_method"), doAutoProp);
            onlySum.setEnabled(doAutoProp && onlySumPropAllowed);
        }
    }

    /**
     * Mouse handler that opens a separate frame holding the colorForGroups panel. The frame is
     * created once, when the listener is constructed.
     */
    public class GroupColorPopupListener extends MouseAdapter {
        public GroupColorPopupListener() {
            colorPopup = new JFrame("Test");

        }
        public void mousePressed(MouseEvent e) {
            // Acts only on the platform's popup trigger. The frame is packed and placed 5 pixels
            // up and left of the click, converted from the source component's coordinates to
            // screen coordinates.
            if (e.isPopupTrigger()) {
                colorPopup.getContentPane().add(colorForGroups);
                colorPopup.pack();
                Point p = new Point(e.getX()-5,e.getY()-5);
                SwingUtilities.convertPointToScreen(p,(Component)e.getSource());
                colorPopup.setLocation(p);
                colorPopup.setVisible(true);
                colorPopup.setCursor(null);
            }
        }
    }

    /**
     * Selecting a default node type clears the custom list selection, so only one group is
     * selected at a time. Default groups cannot be moved, deleted or given a description; they can
     * be edited only outside run mode.
     */
    public class DefaultGroupListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Works only on events still marked as adjusting, which Swing sends while a mouse
            // selection is in progress; selections made in code, such as setSelectionInterval, are
            // not handled here.
            if (e.getValueIsAdjusting()) {
                customGroupList.removeSelectionInterval(0, customGroupList.getSelectedIndex());
                selectedGroup = (NodeGroup)defaultGroupList.getSelectedValue();
                up.setEnabled(false);
                down.setEnabled(false);
                delete.setEnabled(false);
                edit.setEnabled(defaultGroupList.getSelectedIndex()>=0 && !network.projectFrame.runMode);
                groupDescription.setEnabled(false);
            }
        }
    }
    /**
     * Mirror of the default list handler: clears the default selection and takes the custom group
     * as selectedGroup. Moving works in any mode, while delete and edit are blocked in run mode.
     * The description area shows and edits the chosen group's text, or is cleared when nothing is
     * selected.
     */
    public class CustomGroupListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                defaultGroupList.removeSelectionInterval(0, defaultGroupList.getSelectedIndex());
                selectedGroup = (NodeGroup)customGroupList.getSelectedValue();
                boolean selection = customGroupList.getSelectedIndex()>-1;
                up.setEnabled(selection);
                down.setEnabled(selection);
                delete.setEnabled(selection && !network.projectFrame.runMode);
                edit.setEnabled(selection && !network.projectFrame.runMode);
                groupDescription.setEnabled(selection);
                groupDescription.setText(selection? selectedGroup.getDescription() : "");
            }
        }
    }
    /**
     * Copies the custom list into a Vector, swaps the selected group with its neighbour, and
     * installs the Vector as new list data with the moved group still selected. The up and down
     * buttons are told apart by their label text.
     */
    public class MoveGroupListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            ListModel listModel = customGroupList.getModel();
            Vector groups = new Vector();
            int length = listModel.getSize();
            for (int i=0; i<length; i++)
                groups.add((NodeGroup)listModel.getElementAt(i));
            NodeGroup selectedGroup = (NodeGroup)customGroupList.getSelectedValue();
            if (e.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_up"))) {
                int index = groups.indexOf(selectedGroup);
                // Swap upward. Example: [A, B, C] with C at index 2: C is removed, B is taken out
                // and put back at index 1, then C is inserted at 1, giving [A, C, B]. Index 1 is
                // then selected.
                if (index>0){
                    selectedGroup = (NodeGroup)groups.remove(index);
                    groups.insertElementAt((NodeGroup)groups.remove(index-1),index-1);
                    groups.insertElementAt(selectedGroup,index-1);
                    customGroupList.setListData(groups);
                    customGroupList.setSelectionInterval(index-1, index-1);
                    customGroupList.repaint();
                }
            }
            if (e.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_down"))) {
                int index = groups.indexOf(selectedGroup);
                // Swap downward. Example: [A, B, C] with A at index 0: B is removed, A is taken
                // out and put back at 0, then B is inserted at 0, giving [B, A, C]. Index 1, now
                // A, is then selected. The last entry cannot move down.
                if (index<groups.size()-1) {
                    NodeGroup g = (NodeGroup)groups.remove(index+1);
                    groups.insertElementAt((NodeGroup)groups.remove(index),index);
                    groups.insertElementAt(g,index);
                    customGroupList.setListData(groups);
                    customGroupList.setSelectionInterval(index+1, index+1);
                    customGroupList.repaint();
                }

            }
        }
    }
    /**
     * Removes the selected custom group from the list and clears HR_Group on every node that
     * belonged to it. It then selects the nearest remaining custom group, or the first default
     * group when none remain.
     */
    public class DeleteGroupListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            NodeGroup selectedGroup = (NodeGroup)customGroupList.getSelectedValue();
            ListModel listModel = customGroupList.getModel();
            Vector groups = new Vector();
            int length = listModel.getSize();
            for (int i=0; i<length; i++)
                groups.add((NodeGroup)listModel.getElementAt(i));
            int index = groups.indexOf(selectedGroup);
            groups.remove(selectedGroup);
            customGroupList.setListData(groups);

            length = groups.size();

            // Now go through the nodes, reset the HR_Group attribute if the node belongs to the deleted group
            for (Node node:network.nodeList) {
                try {
                    // Node membership is stored as the group id in "HR_Group". An empty or missing
                    // value means no group. A Garveren error on one node is reported and the loop
                    // goes on with the next node.
                    String nodeGroup = node.getAPINode().getAttribute("HR_Group");
                    if (nodeGroup!=null && nodeGroup.length()>0) {
                        int gid = Integer.parseInt(nodeGroup);
                        if (gid == selectedGroup.getID())
                            node.getAPINode().setAttribute("HR_Group",null);
                    }
                } catch(ExceptionGarveren nse) {new GarverenGUIError(nse.getMessage());}

            }

            // With no custom group left, selection moves to the first default group so that color
            // changes still have a target, and the group buttons are disabled.
            if (length == 0) {
                defaultGroupList.setSelectionInterval(0,0);
                NetworkPropertiesPane.this.selectedGroup = (NodeGroup)defaultGroupList.getSelectedValue();
                // Disable the buttons
                up.setEnabled(false);
                down.setEnabled(false);
                delete.setEnabled(false);
                edit.setEnabled(false);
                customGroupList.repaint();
                defaultGroupList.repaint();
                groupDescription.setText("");
                return;
            }
            // Keeps the selection on the same position, or moves it back one when the last entry
            // was deleted. Example: three groups, deleting index 2 leaves two groups, so index 1
            // is selected.
            if (index>=length)
                index--;
            customGroupList.setSelectionInterval(index, index);
            NetworkPropertiesPane.this.selectedGroup = (NodeGroup)customGroupList.getSelectedValue();
            groupDescription.setText(NetworkPropertiesPane.this.selectedGroup.getDescription());
            customGroupList.repaint();
        }
    }

    /**
     * One dialog is created with the pane and reused for every add and edit; each call resets its
     * fields before showing it.
     */
    NodeGroupDialog nodeGroupDialog = new NodeGroupDialog();
    JPanel colorForGroups;

    /**
     * Asks the group dialog for a name and color, and does nothing when it is cancelled. The new
     * group is given an ID, appended to the end of the custom list, selected and scrolled into
     * view, and the default list selection is cleared.
     */
    public class AddGroupListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            NodeGroup group = nodeGroupDialog.getNewGroup();
            if (group == null)
                return;
            ListModel listModel = customGroupList.getModel();
            Vector groups = new Vector();
            int length = listModel.getSize();
            // The new ID is one more than the largest existing ID. Example: IDs 2 and 5 give 6,
            // and an empty list gives 1. This keeps custom IDs positive and unique, apart from the
            // negative IDs of the default groups.
            int maxID = 0;
            for (int i=0; i<length; i++) {
                NodeGroup g = (NodeGroup)listModel.getElementAt(i);
                groups.add(g);
                maxID = Math.max(maxID, g.getID());
            }
            group.setID(maxID+1);
            groups.add(group);
            customGroupList.setListData(groups);
            customGroupList.setSelectedIndex(groups.size()-1);
            customGroupList.ensureIndexIsVisible(groups.size()-1);
            defaultGroupList.removeSelectionInterval(0, defaultGroupList.getSelectedIndex());
            NetworkPropertiesPane.this.selectedGroup = (NodeGroup)customGroupList.getSelectedValue();
            up.setEnabled(true);
            down.setEnabled(true);
            delete.setEnabled(!network.projectFrame.runMode) ;
            edit.setEnabled(!network.projectFrame.runMode);
            groupDescription.setEnabled(true);
        }
    }
    /**
     * Edits the selected custom group, or else the selected default group; the name field is
     * editable only for custom groups. The list is repainted so the new name and color show.
     */
    public class EditGroupListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            NodeGroup group = (NodeGroup)customGroupList.getSelectedValue();
            boolean isCustom = true;
            if (group == null) {
                group = (NodeGroup)defaultGroupList.getSelectedValue();
                isCustom = false;
                if (group == null)
                    return;
            }
            nodeGroupDialog.editGroup(group, isCustom);
            if (isCustom)
                customGroupList.repaint();
            else
                defaultGroupList.repaint();
        }
    }

    /**
     * Applies a picked color to the selected group when the event's property name is "new color".
     * The new value must be an Integer color index.
     */
    public class ColorChangeListener implements PropertyChangeListener{
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("new color")) {
                if (selectedGroup != null) {
                    selectedGroup.setColorIndex((Integer)evt.getNewValue());
                    defaultGroupList.repaint();
                    customGroupList.repaint();
                }
            }
        }
    }
    /**
     * Modal name-and-color dialog owned by this pane. Its two public methods show it and then read
     * the result after setVisible returns, which for a modal dialog happens only once it is
     * disposed.
     */
    private class NodeGroupDialog extends JDialog {
        JTextField name;
        JButton ok;
        JButton cancel;
        ColorPanel colors;
        boolean cancelled;
        public NodeGroupDialog() {
            super(NetworkPropertiesPane.this, GarverenGUIConstants.get("NETWORK_PROPERTIES_group_properties"),true);
            JPanel root = new JPanel(new BorderLayout());
            JPanel nameP = new JPanel(new BorderLayout());
            nameP.add(new JLabel(GarverenGUIConstants.get("str_Name_")),BorderLayout.WEST);
            name = new JTextField(10);
            // Keeps OK disabled while the name is empty or only spaces, so a group can never be
            // created with a blank name.
            name.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    ok.setEnabled(name.getText().trim().length()>0);
                }
            });
            nameP.add(name);
            JPanel colorP = new TitledPanel(GarverenGUIConstants.get("NETWORK_PROPERTIES_color"));
            colors = new ColorPanel();
            colorP.add(colors);

            JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            ok = new JButton(GarverenGUIConstants.get("OK_button"));
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)  {
                    cancelled = false;
                    dispose();
                }
            });
            cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)  {
                    cancelled = true;
                    dispose();
                }
            });
            buttonP.add(ok);
            buttonP.add(cancel);

            root.add(nameP,BorderLayout.NORTH);
            root.add(colorP);
            root.add(buttonP,BorderLayout.SOUTH);

            this.setContentPane(root);
        }
        /**
         * Resets the name field, the color selection (color 0) and OK, then shows the dialog. It
         * returns null on cancel, otherwise a new NodeGroup whose ID of -1 the caller replaces.
         */
        public NodeGroup getNewGroup() {
            colors.setColor(0);
            name.setText("");
            name.setEnabled(true);
            this.pack();
            GarverenGUIUtils.centerComponent(NetworkPropertiesPane.this, this);
            ok.setEnabled(false);
            // Starts as cancelled, so closing the window any way other than OK counts as a cancel.
            cancelled = true;
            this.setVisible(true);
            if (cancelled)
                return null;
            else
                return new NodeGroup(name.getText(), colors.getColorIndex(), -1);
        }
        /**
         * Shows the dialog prefilled from the group. Only OK copies the name and color back into
         * the NodeGroup object; nothing is written to attributes until the properties are applied.
         */
        public void editGroup(NodeGroup group, boolean enableName) {
            name.setText(group.getName());
            name.setEnabled(enableName);
            colors.setColor(group.getColor());
            this.pack();
            GarverenGUIUtils.centerComponent(NetworkPropertiesPane.this, this);
            ok.setEnabled(true);
            cancelled = true;
            this.setVisible(true);
            if (cancelled)
                return;
            else {
                group.setName(name.getText());
                group.setColorIndex(colors.getColorIndex());
            }
        }
    }
    /**
     * Builds the display tab in four rows: node size and label style, node font, grid, and
     * background image. Each row is filled from its attributes. Any exception is reported through
     * GarverenGUIError, and the tab keeps whatever was added before the failure.
     */
    public void drawDisplayPane() {
        try {
            JPanel sizePane = new JPanel() {
                public Insets getInsets() {return new Insets(20,10,10,10);}
            };
            makeBorder(sizePane,GarverenGUIConstants.get("NETWORK_PROPERTIES_node_size"),true);
            sizePane.setLayout(new BorderLayout());
            JLabel widthLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_node_width")+": ",JLabel.RIGHT);
            // Node size from the model; fractional parts are dropped when the counters are filled.
            Point2D size = homeClass.getNodeSize();
            widthVal = new CounterField("Width", 0, 2000, (int)(size.getX()));
            JLabel heightLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_node_height")+": ",JLabel.RIGHT);
            heightVal = new CounterField("Height", 0, 1000, (int)(size.getY()));
            JPanel wPane = new JPanel(new BorderLayout());
            wPane.add(widthLabel);
            wPane.add(widthVal,BorderLayout.EAST);
            JPanel hPane = new JPanel(new BorderLayout());
            hPane.add(heightLabel);
            hPane.add(heightVal,BorderLayout.EAST);
            JPanel elemPane = new JPanel(new GridLayout(1,2,10,0));
            elemPane.add(wPane);
            elemPane.add(hPane);
            sizePane.add(elemPane,BorderLayout.WEST);

            // Label / Name options
            JPanel labelPane = new JPanel(new GridLayout(2,2));
            label_only = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_label_only"));
            name_only = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_name_only"));
            label_name = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_label_name"));
            // A missing or unrecognised label style selects label only, the same choice as the
            // value "0" written by applyProperties.
            String labelStyle = homeClass.getAttribute("HR_Node_Label_Style");
            if (labelStyle == null)
                label_only.setSelected(true);

            else if (labelStyle.equals("1"))
                name_only.setSelected(true);
            else if (labelStyle.equals("2"))
                label_name.setSelected(true);

            else
                label_only.setSelected(true);

            labelPane.add(label_only);
            labelPane.add(label_name);
            labelPane.add(name_only);
            ButtonGroup btnGrp = new ButtonGroup();
            btnGrp.add(label_only);
            btnGrp.add(name_only);
            btnGrp.add(label_name);

            sizePane.add(labelPane,BorderLayout.SOUTH);
            Box leftColumn = new Box(BoxLayout.X_AXIS) {
                public Insets getInsets() {return new Insets(10,5,10,5);}
            };
            JLabel iconL = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeSize.gif")));
            iconL.setAlignmentY(JLabel.TOP_ALIGNMENT);
            sizePane.setAlignmentY(JLabel.TOP_ALIGNMENT);
            leftColumn.add(iconL);
            leftColumn.add(Box.createRigidArea(new Dimension(10,10)));
            leftColumn.add(sizePane);


            // Font selection options
            JPanel fontRootPane = new JPanel() {
                public Insets getInsets() {return new Insets(20,10,10,10);}
            };
            makeBorder(fontRootPane,GarverenGUIConstants.get("NETWORK_PROPERTIES_node_font"),true);

            // Font name, size, weight and italic flag are combined into one Font set on the text
            // field. The field is read-only and serves as the stored value that applyProperties
            // reads back.
            String attr = homeClass.getAttribute("HR_Font_Name");
            fontName = new PastingTextField(attr);
            attr = homeClass.getAttribute("HR_Font_Size");
            attr = attr == null ? "-12" : attr;
            // A missing size becomes "-12" and the sign is dropped, giving 12 points.
            fontSize = Math.abs((new Integer(attr)).intValue());
            String boldStr = homeClass.getAttribute("HR_Font_Weight");
            int bold;
            if (boldStr == null)
                bold = 0; // ==Non-bold
            else {
                if (boldStr.length()==0)
                    bold = 0;
                else
                    bold = Integer.parseInt(boldStr)>400 ? 1 : 0;
            }
            String italicStr = homeClass.getAttribute("HR_Font_Italic");
            int italic;
            if (italicStr == null)
                italic = 0; // ==Non-Italic
            else {
                if (italicStr.length()==0)
                    italic = 0;
                else
                    italic = Integer.parseInt(italicStr)==1 ? 1 : 0;
            }
            // Builds the AWT style bitmask: bold and italic together give Font.BOLD | Font.ITALIC,
            // which is 3.
            int type=0;
            if (bold != 0)
                type |= Font.BOLD;
            if (italic != 0)
                type |= Font.ITALIC;
            fontName.setFont(new Font(fontName.getText(), type, fontSize));
            fontName.setEditable(false);
            fontName.setBorder(BorderFactory.createLoweredBevelBorder());
            // The selector starts from the current font; when it reports "Changed", its font
            // replaces the field's font and fontSize follows.
            final FontSelector change = new FontSelector(fontName.getFont(),GarverenGUIConstants.get("NETWORK_PROPERTIES_change_font"));
            change.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals("Changed")) {
                        fontName.setText(change.theFont.getName());
                        fontSize = change.theFont.getSize();
                        fontName.setFont(change.theFont);
                        repaint();
                    }}});
            fontRootPane.setLayout(new BoxLayout(fontRootPane, BoxLayout.Y_AXIS));
            fontName.setAlignmentX(JPanel.CENTER_ALIGNMENT);
            change.setAlignmentX(JPanel.CENTER_ALIGNMENT);
            fontRootPane.add(fontName);
            fontRootPane.add(Box.createRigidArea(new Dimension(10,5)));
            fontRootPane.add(change);
            Box middleColumn = new Box(BoxLayout.X_AXIS) {
                public Insets getInsets() {return new Insets(10,5,10,5);}
            };
            JLabel iconM = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/font.gif")));
            iconM.setAlignmentY(JLabel.TOP_ALIGNMENT); //for alignment
            fontRootPane.setAlignmentY(JLabel.TOP_ALIGNMENT); //for alignment
            middleColumn.add(iconM);
            middleColumn.add(Box.createRigidArea(new Dimension(10,10)));
            middleColumn.add(fontRootPane);


            /*
             * GRID DISPLAY PANE
             */
            JPanel gridPane = new JPanel();
            makeBorder(gridPane,GarverenGUIConstants.get("NETWORK_PROPERTIES_grid"),true);
            gridPane.setLayout(new GridLayout(2,1));

            JPanel xygrid = new JPanel();
            xygrid.setLayout(new BoxLayout(xygrid, BoxLayout.X_AXIS));
            String gridx = homeClass.getAttribute("HR_Grid_X");
            // A missing or empty grid spacing defaults to 40 in either direction.
            if (gridx == null || gridx.length()==0) {
                gridx = "40";
            }

            JLabel gridxl = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_grid_x")+": ",JLabel.RIGHT);
            grid_x_val = new CounterField("Grid x", 1, 10000, Integer.parseInt(gridx));

            String gridy = homeClass.getAttribute("HR_Grid_Y");
            if (gridy == null || gridy.length()==0)
                gridy = "40";
            JLabel gridyl = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_grid_y")+": ",JLabel.RIGHT);
            grid_y_val = new CounterField("Grid y", 1, 10000, Integer.parseInt(gridy));

            xygrid.add(gridxl);
            xygrid.add(grid_x_val);
            xygrid.add(Box.createRigidArea(new Dimension(20,10)));
            xygrid.add(gridyl);
            xygrid.add(grid_y_val);

            JPanel flagsPane = new JPanel();
            flagsPane.setLayout(new BoxLayout(flagsPane, BoxLayout.X_AXIS));

            snap_to_grid = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_snap2grid"));
            // A missing grid flag attribute makes getAttribute return null and the call throws,
            // which ends drawing through the catch at the end of the method.
            snap_to_grid.setSelected(homeClass.getAttribute("HR_Grid_GridSnap").equals("1") ? true : false);
            show_grid = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_show_grid"));
            show_grid.setSelected(homeClass.getAttribute("HR_Grid_GridShow").equals("1") ? true : false);
            gridPane.add(xygrid);
            flagsPane.add(snap_to_grid);
            flagsPane.add(show_grid);
            gridPane.add(flagsPane);

            Box rightColumn = new Box(BoxLayout.X_AXIS) {
                public Insets getInsets() {return new Insets(10,5,10,5);}
            };

            JLabel  iconDN  = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/grid.gif")));
            iconDN.setAlignmentY(JLabel.TOP_ALIGNMENT); //for alignment
            gridPane.setAlignmentY(JLabel.TOP_ALIGNMENT); //for alignment
            rightColumn.add(iconDN);
            rightColumn.add(Box.createRigidArea(new Dimension(10,10)));
            rightColumn.add(gridPane);

            /*
             * BACKGROUND image setting
             *
             */
            Box bgImagePane = new Box(BoxLayout.X_AXIS) {
                public Insets getInsets() {return new Insets(10,5,10,5);}
            };
            JPanel bgImg = new JPanel(new FlowLayout());
            makeBorder(bgImg, GarverenGUIConstants.get("str_background"), true);
            JLabel  bgImgIcon  = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/backgroundimage.gif")));
            bgImgIcon.setAlignmentY(JLabel.TOP_ALIGNMENT); //for alignment
            bgImg.setAlignmentY(JLabel.TOP_ALIGNMENT); //for alignment
            bgImagePane.add(bgImgIcon);
            bgImagePane.add(Box.createRigidArea(new Dimension(10,10)));

            bgImg.add(new JLabel(GarverenGUIConstants.get("str_background")));
            bgImageLocation = new JTextField(30);
            // A missing background attribute shows as an empty field; the Clear button also
            // empties it, which applyProperties turns into a null attribute.
            String bgi = homeClass.getAttribute("HR_Background_Image");
            bgi = bgi==null ? "" : bgi;
            bgImageLocation.setText(bgi);
            bgImg.add(bgImageLocation);
            JButton chooseFile = new JButton(GarverenGUIConstants.get("PREFERENCES_choose"));
            chooseFile.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Starts the file loader at the path currently in the field and copies the
                    // chosen file's path back only when the user approves.
                    GarverenFileLoader chooser = new GarverenFileLoader(14,new File(bgImageLocation.getText()),0);
                    int retval = chooser.showDialog(NetworkPropertiesPane.this);
                    if (retval == JFileChooser.APPROVE_OPTION) {
                        File file = chooser.getSelectedFile();
                        bgImageLocation.setText(file.getPath());
                    }
                }
            });
            bgImg.add(chooseFile);
            JButton clearFile = new JButton(GarverenGUIConstants.get("clear_button"));
            clearFile.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    bgImageLocation.setText("");
                }
            });
            bgImg.add(clearFile);
            bgImagePane.add(bgImg);
            // Put it all together
            JPanel mainPane = new JPanel(new GridLayout(4,1));
            mainPane.add(leftColumn);
            mainPane.add(middleColumn);
            mainPane.add(rightColumn);
            mainPane.add(bgImagePane);
            display.add(mainPane);
        }catch(Exception e) {new GarverenGUIError(e);}
    }
    /**
     * Builds the compilation tab: default or custom triangulation with seven methods and a
     * separator limit, then memory, compression and approximation options. Initial selections and
     * enabled states come from the stored attributes and from the flags set by getClassAttributes.
     */
    public void drawCompilationPane() {
        try {
            defaultTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_default_triangulation"));
            customTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_custom_triangulation"));
            ButtonGroup btnGrp = new ButtonGroup();
            TriangulationListener triangListener = new TriangulationListener();
            defaultTriangulation.addActionListener(triangListener);
            customTriangulation.addActionListener(triangListener);
            String ats = homeClass.getAttribute("HR_Compile_TriangMethod");
            // A missing or empty method attribute counts as 0, the default triangulation.
            int k = 0;
            if (ats != null) {
                if (ats.length() > 0)
                    k = Integer.parseInt(ats);
            }
            if (k == 0)
                defaultTriangulation.setSelected(true);
            else
                customTriangulation.setSelected(true);
            btnGrp.add(defaultTriangulation);
            btnGrp.add(customTriangulation);
            cliqueSize = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_clique_size"));
            cliqueWeight = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_clique_weight"));
            fillInSize = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_fill_in_size"));
            fillInWeight = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_fill_in_weight"));
            loadTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_load_triangulation"));
            bestGreedy = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_best_greedy"));
            optimalTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimal_triangulation"));
            // Enables the separator limit only while the optimal method is selected, whichever way
            // its selection changes.
            optimalTriangulation.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    maxSeparatorsLabel.setEnabled(optimalTriangulation.isSelected());
                    maxSeparators.setEnabled(optimalTriangulation.isSelected());
                }
            });

            // 100000 is used when the limit attribute is missing or is not a valid long.
            long limit = Long.parseLong("100000");
            String limits = homeClass.getAttribute("HR_Compile_MaxMinimalSeparators");
            if (limits != null) {
                try {
                    limit = Long.parseLong(limits);
                } catch(NumberFormatException nfe) {
                    limit = Long.parseLong("100000");
                }
            }
            maxSeparators = new NumberFieldLong(new Long(limit));
            maxSeparatorsLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_minimal_separators_limit"));
            cliqueSize.setEnabled(k != 0);
            cliqueWeight.setEnabled(k != 0);
            fillInSize.setEnabled(k != 0);
            fillInWeight.setEnabled(k != 0);
            loadTriangulation.setEnabled(k != 0);
            bestGreedy.setEnabled(k != 0);
            optimalTriangulation.setEnabled(k != 0);
            maxSeparatorsLabel.setEnabled(optimalTriangulation.isSelected());
            maxSeparators.setEnabled(optimalTriangulation.isSelected());
            // Maps the stored method index back to its button, matching the numbers
            // applyProperties writes. Case 5 also enables the limit field.
            switch(k) {
                case 2:
                    cliqueWeight.setSelected(true);
                    break;
                case 1:
                    cliqueSize.setSelected(true);
                    break;
                case 3:
                    fillInSize.setSelected(true);
                    break;
                case 4:
                    fillInWeight.setSelected(true);
                    break;
                case 6:
                    loadTriangulation.setSelected(true);
                    break;
                case 5:
                    optimalTriangulation.setSelected(true);
                    maxSeparatorsLabel.setEnabled(true);
                    maxSeparators.setEnabled(true);
                    break;
                case 7:
                    bestGreedy.setSelected(true);
                default:
                    break;
            }
            // With the default triangulation stored, clique size is preselected so that one method
            // is already chosen when the user switches to custom.
            if (k == 0)
                cliqueSize.setSelected(true);
            ButtonGroup triangulationMethodGroup = new ButtonGroup();
            triangulationMethodGroup.add(cliqueSize);
            triangulationMethodGroup.add(cliqueWeight);
            triangulationMethodGroup.add(fillInSize);
            triangulationMethodGroup.add(fillInWeight);
            triangulationMethodGroup.add(optimalTriangulation);
            triangulationMethodGroup.add(loadTriangulation);
            triangulationMethodGroup.add(bestGreedy);
            triangulationMethod = new JPanel();
            makeBorder(triangulationMethod,GarverenGUIConstants.get("NETWORK_PROPERTIES_triangulation_method"),k != 0);
            triangulationMethod.setLayout(new GridLayout(4, 2));
            triangulationMethod.add(cliqueSize);
            triangulationMethod.add(cliqueWeight);
            triangulationMethod.add(fillInSize);
            triangulationMethod.add(fillInWeight);
            triangulationMethod.add(optimalTriangulation);
            JPanel msLabelPanel = new JPanel(new BorderLayout());
            msLabelPanel.add(maxSeparatorsLabel, BorderLayout.WEST);
            msLabelPanel.add(maxSeparators);
            triangulationMethod.add(msLabelPanel);
            triangulationMethod.add(loadTriangulation);
            triangulationMethod.add(bestGreedy);
            Box buttons = new Box(BoxLayout.Y_AXIS) {
                public float getAlignmentY(){return 0.0f;}
            };
            defaultTriangulation.setAlignmentX(Component.LEFT_ALIGNMENT);
            customTriangulation.setAlignmentX(Component.LEFT_ALIGNMENT);
            triangulationMethod.setAlignmentX(Component.LEFT_ALIGNMENT);
            buttons.add(defaultTriangulation);
            buttons.add(customTriangulation);
            buttons.add(triangulationMethod);

            Box triangulationPanel = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {return 0.0f;}
            };
            JLabel treeL = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/triangulation.gif")));
            treeL.setAlignmentY(JLabel.TOP_ALIGNMENT);
            triangulationPanel.add(treeL);
            triangulationPanel.add(Box.createRigidArea(new Dimension(10,10)));
            triangulationPanel.add(buttons);

            OptimizationListener optimListener = new OptimizationListener();
            optimizationMethod = new JPanel();
            doCompress = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_compress"));
            doCompress.addActionListener(optimListener);
            // Compression starts from the stored flag, but is cleared and disabled when the model
            // is a decision network or has continuous nodes. The local active flag then drives the
            // enabled state of the controls below.
            boolean active = homeClass.getAttribute("HR_Compile_Compress").equals("1");
            if (active)
                doCompress.setSelected(true);
            else
                doCompress.setSelected(false);
            if (NetworkInformation.isDecision(homeClass) || continuousNodes) {
                doCompress.setEnabled(false);
                doCompress.setSelected(false);
                active = false;
            }

            saveToMemory = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_saveToMemory"));
            saveToMemory.setSelected(homeClass.getAttribute("HR_Compile_SaveToMemory").equals("1"));
            saveToMemory.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                }}
            );

            approximate = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_approximate"));
            // The approximate box opens the epsilon field; the box itself is enabled only when
            // compression is active and there are no continuous nodes.
            approximate.setSelected(homeClass.getAttribute("HR_Compile_Approximate").equals("1"));
            epsilon = new PastingTextField(8);
            epsilon.setText(homeClass.getAttribute("HR_Compile_ApproxEpsilon"));
            epsilonLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_approximate_epsilon"), JLabel.RIGHT);
            approximate.setEnabled(active && !continuousNodes);
            approximate.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JCheckBox cb = (JCheckBox)e.getSource();
                    epsilon.setEnabled(cb.isSelected());
                    epsilonLabel.setEnabled(cb.isSelected());
                }
            });
            epsilon.setEnabled(active && approximate.isSelected() && !continuousNodes);
            epsilonLabel.setEnabled(active && approximate.isSelected() && !continuousNodes);

            Box epsilonPane = new Box(BoxLayout.X_AXIS);
            epsilonPane.add(epsilonLabel);
            epsilonPane.add(epsilon);

            makeBorder(optimizationMethod,GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_method"),active);
            JPanel typeOfCompression = new JPanel(new BorderLayout());
            typeOfCompression.setLayout(new GridLayout(1, 2));
            typeOfCompression.add(doCompress);

            JLabel explCompression = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_compress_description"));
            explCompression.setEnabled(false);
            typeOfCompression.add(explCompression);

            JPanel approximationType = new JPanel(new BorderLayout());
            approximationType.setLayout(new GridLayout(1, 2));
            approximationType.add(approximate);
            approximationType.add(epsilonPane);

            approximationInfo = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_approximation_description"));
            approximationInfo.setFont((new PastingTextField()).getFont());
            approximationInfo.setEditable(false);
            approximationInfo.setBackground(approximationType.getBackground());
            approximationInfo.setEnabled(active && continuousNodes);
            approximationInfo.setLineWrap(true);
            approximationInfo.setWrapStyleWord(true);
            optimizationMethod.setLayout(new BorderLayout());
            optimizationMethod.add(approximationType, BorderLayout.NORTH);
            optimizationMethod.add(approximationInfo, BorderLayout.CENTER);

            Box optimizationPanel = new Box(BoxLayout.Y_AXIS) {
                public float getAlignmentY() {return 0.0f;}
            };
            typeOfCompression.setAlignmentX(Component.LEFT_ALIGNMENT);
            optimizationMethod.setAlignmentX(Component.LEFT_ALIGNMENT);

            optimizationPanel.add(saveToMemory);
            optimizationPanel.add(typeOfCompression);
            optimizationPanel.add(optimizationMethod);

            Box rightPanel = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {return 0.0f;}
            };
            JLabel newtL = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/optimization.gif")));
            newtL.setAlignmentY(JLabel.TOP_ALIGNMENT);
            rightPanel.add(newtL);
            rightPanel.add(Box.createRigidArea(new Dimension(10,10)));
            rightPanel.add(optimizationPanel);
            JButton setDefaultTriangulation = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_set_triangulation_defaults"));

            setDefaultTriangulation.setAlignmentX(Component.LEFT_ALIGNMENT);

            compilation.add(triangulationPanel, BorderLayout.NORTH);
            compilation.add(rightPanel);

        }catch(Exception e) {
            new GarverenGUIError(e);
        }
    }
    /**
     * Builds the propagation tab: auto propagation on or off, four propagation methods in a 2 by 2
     * layout with icons and notes, and the monitor graph updating option. Initial states come from
     * the flags set by getClassAttributes.
     */
    public void drawAutoPropagatePane() {
        try {
            noAutoPropagate = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_no_auto_propagation"));
            doAutoPropagate = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_do_auto_propagation"));
            ButtonGroup toggleGroup = new ButtonGroup();
            toggleGroup.add(noAutoPropagate);
            toggleGroup.add(doAutoPropagate);
            noAutoPropagate.addActionListener(new AutoPropagateListener());
            doAutoPropagate.addActionListener(new AutoPropagateListener());
            // Both radio buttons get their own AutoPropagateListener; both instances work on the
            // same outer fields.
            if (!doAutoProp)
                noAutoPropagate.setSelected(true);
            else
                doAutoPropagate.setSelected(true);
            propagationMethod = new JPanel();
            propagationMethod.setLayout(new BoxLayout(propagationMethod, BoxLayout.Y_AXIS));
            Box sumRow = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {return 0.0f;}
            };
            sumNormalIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/propsumnormal.gif")));
            sumNormalIcon.setEnabled(doAutoProp);
            sumNormal = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_sum_normal"));
            // Exactly one of the four method buttons is preselected from propMethod, following its
            // 0 to 3 mapping.
            sumNormal.setSelected(propMethod==0);
            sumNormal.setEnabled(doAutoProp);
            sumFastRetractIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/propsumnormal.gif")));
            sumFastRetractIcon.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);
            sumFastRetract = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_sum_fast_retract"));
            sumFastRetract.setSelected(propMethod==1);
            sumFastRetract.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);

            sumNormalIcon.setAlignmentY(JLabel.TOP_ALIGNMENT);
            sumNormal.setAlignmentY(JLabel.TOP_ALIGNMENT);
            sumFastRetractIcon.setAlignmentY(JLabel.TOP_ALIGNMENT);
            sumFastRetract.setAlignmentY(JLabel.TOP_ALIGNMENT);
            sumRow.add(sumNormalIcon);
            sumRow.add(Box.createRigidArea(new Dimension(2,5)));
            sumRow.add(sumNormal);
            sumRow.add(Box.createHorizontalGlue());
            sumRow.add(sumFastRetractIcon);
            sumRow.add(Box.createRigidArea(new Dimension(2,5)));
            sumRow.add(sumFastRetract);

            Box maxRow = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {return 0.0f;}
            };
            maxNormalIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/propmaxnormal.gif")));
            maxNormalIcon.setEnabled(doAutoProp && !onlySumPropAllowed);
            maxNormal = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_max_normal"));
            maxNormal.setEnabled(doAutoProp && !onlySumPropAllowed);
            maxNormal.setSelected(propMethod==2);
            maxFastRetract = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_max_fast_retract"));

            maxFastRetract.setSelected(propMethod==3);
            maxFastRetract.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);
            maxFastRetractIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/propmaxnormal.gif")));
            maxFastRetractIcon.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);


            maxNormalIcon.setAlignmentY(JLabel.TOP_ALIGNMENT);
            maxNormal.setAlignmentY(JLabel.TOP_ALIGNMENT);
            maxFastRetractIcon.setAlignmentY(JLabel.TOP_ALIGNMENT);
            maxFastRetract.setAlignmentY(JLabel.TOP_ALIGNMENT);
            maxRow.add(maxNormalIcon);
            maxRow.add(Box.createRigidArea(new Dimension(2,5)));
            maxRow.add(maxNormal);
            maxRow.add(Box.createHorizontalGlue());
            maxRow.add(maxFastRetractIcon);
            maxRow.add(Box.createRigidArea(new Dimension(2,5)));
            maxRow.add(maxFastRetract);
            maxRow.add(Box.createRigidArea(new Dimension(3,5)));
            ButtonGroup btnGrp = new ButtonGroup();
            btnGrp.add(sumNormal);
            btnGrp.add(sumFastRetract);
            btnGrp.add(maxNormal);
            btnGrp.add(maxFastRetract);

            fastRetract = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_fast_retract_unavail"));
            fastRetract.setFont((new PastingTextField()).getFont());
            fastRetract.setEditable(false);
            fastRetract.setBackground(maxRow.getBackground());
            fastRetract.setEnabled(doAutoProp && compressedNetwork);
            fastRetract.setLineWrap(true);
            fastRetract.setWrapStyleWord(true);

            onlySum = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_only_sum_avail"));
            onlySum.setFont((new PastingTextField()).getFont());
            onlySum.setEditable(false);
            onlySum.setBackground(maxRow.getBackground());
            onlySum.setEnabled(doAutoProp && onlySumPropAllowed);
            onlySum.setLineWrap(true);
            onlySum.setWrapStyleWord(true);
            fastRetract.setAlignmentX(Box.LEFT_ALIGNMENT);
            onlySum.setAlignmentX(Box.LEFT_ALIGNMENT);
            // Now add these passive or active, depending on the doAutoProp boolean
            propagationMethod.add(sumRow);
            propagationMethod.add(maxRow);
            propagationMethod.add(fastRetract);
            propagationMethod.add(onlySum);

            makeBorder(propagationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_propagation_method"), doAutoProp);
            Box rightP = new Box(BoxLayout.Y_AXIS) {
                public float getAlignmentY() {return 0.0f;}
            };
            noAutoPropagate.setAlignmentX(Box.LEFT_ALIGNMENT);
            doAutoPropagate.setAlignmentX(Box.LEFT_ALIGNMENT);
            rightP.add(noAutoPropagate);
            rightP.add(doAutoPropagate);
            rightP.add(propagationMethod);

            Box autoPanel = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {return 0.0f;}
            };
            JLabel leftP = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/autoPropagation.gif")));
            leftP.setAlignmentY(JLabel.TOP_ALIGNMENT);
            autoPanel.add(leftP);
            autoPanel.add(Box.createRigidArea(new Dimension(14,10)));
            autoPanel.add(rightP);


            // Monitor updating section

            monitor = new JPanel();
            monitor.setLayout(new BoxLayout(monitor, BoxLayout.Y_AXIS));
            autoUpdateGraphs = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_update_graphs"));

            // Automatic graph updating, its caution note and the titled border are active only
            // when the model has continuous nodes.
            boolean active = homeClass.getAttribute("HR_Monitor_AutoUpdGraph").equals("1");
            autoUpdateGraphs.setSelected(active);
            autoUpdateGraphs.setEnabled(continuousNodes);
            updateCaution = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_update_with_caution"));
            updateCaution.setFont((new PastingTextField()).getFont());
            updateCaution.setEditable(false);
            updateCaution.setBackground(monitor.getBackground());
            updateCaution.setEnabled(continuousNodes);
            updateCaution.setLineWrap(true);
            updateCaution.setWrapStyleWord(true);
            autoUpdateGraphs.setAlignmentX(Box.LEFT_ALIGNMENT);
            updateCaution.setAlignmentX(Box.LEFT_ALIGNMENT);
            monitor.add(autoUpdateGraphs);
            monitor.add(updateCaution);
            makeBorder(monitor,GarverenGUIConstants.get("NETWORK_PROPERTIES_monitor_updating"),continuousNodes);
            JPanel authorPane = new JPanel(new BorderLayout());
            authorPane.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/monitors.gif"))), BorderLayout.NORTH);
            JPanel monitorPane = new JPanel(new BorderLayout(10,5));
            monitorPane.add(authorPane, BorderLayout.WEST);
            monitorPane.add(monitor);

            JPanel autoPropRoot = new JPanel(new BorderLayout(5,5));
            autoPropRoot.add(autoPanel);
            autoPropRoot.add(monitorPane, BorderLayout.SOUTH);

            autoPropagate.add(autoPropRoot);

        }catch(Exception e) {
            new GarverenGUIError(e);
        }
    }
    /**
     * Builds the description tab for the stored mode: a plain text area in raw mode, or an HTML
     * editor pane with an Edit check box in HTML mode. Switching mode with the HTML check box
     * applies all settings and redraws the tabs.
     */
    public void drawDescriptionPane() {
        try {
            int margin_size = 0;
            String htmlAttr = homeClass.getAttribute("HR_Html_Desc");
            // HTML mode is on only when HR_Html_Desc is exactly "1".
            boolean htmlOn = (htmlAttr != null && htmlAttr.equals("1")) ? true : false;

            descriptionField = new Box(BoxLayout.Y_AXIS) {
                public float getAlignmentY() {return 0.0f;}
            };

            htmlCheckBox = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_html"));
            htmlCheckBox.setSelected(htmlOn);
            // Switching HTML off first asks for confirmation. Switching it on skips the question,
            // and because JOptionPane.YES_OPTION is 0, the default retval also applies at once.
            // After applying, updatePanes rebuilds every tab so the description shows in the new
            // mode; answering No sets the box back on.
            htmlCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    int retval = 0;
                    if (!htmlCheckBox.isSelected())
                        retval = JOptionPane.showConfirmDialog(self,
                                GarverenGUIConstants.get("NETWORK_PROPERTIES_MSG_Lost_Hyperlinks"),
                                GarverenGUIConstants.get("NETWORK_PROPERTIES_MSG_Hyperlinks"),
                                JOptionPane.YES_NO_OPTION);
                    if (retval == JOptionPane.YES_OPTION) {
                        try {
                            applyProperties();
                            network.readAttributes();
                            network.updateAllTables();
                            updatePanes();
                        }catch(NumberOutOfRangeException nfe) {
                            new GarverenGUIError(nfe.getMessage());
                        }catch(Exception nfe) {
                            new GarverenGUIError(nfe);
                        }
                    }else
                        htmlCheckBox.setSelected(true);
                }
            });

            descriptionText = new PastingTextArea(15, 20);
            String attr = homeClass.getAttribute("HR_Desc");
            if (attr == null)
                attr = "";
            String rawDesc = attr;
            // A raw description that is really HTML is stripped of its tags before it is shown in
            // the text area.
            if (attr.startsWith("<html>")||attr.startsWith("<HTML>"))
                attr = removeAllHtmlTags(attr);
            descriptionText.setText(attr);
            descriptionText.setBorder(BorderFactory.createLoweredBevelBorder());
            descriptionText.setLineWrap(true);
            descriptionText.setWrapStyleWord(true);


            htmlDescription = new JEditorPane();
            htmlDescription.addMouseListener(new HyperlinkEventHandler.LinkListener(htmlDescription,self));
            htmlDescription.addKeyListener(new HyperlinkEventHandler.NodeKeyListener(htmlDescription));
            htmlDescription.setContentType("text/html");
            htmlDescription.addHyperlinkListener(new HyperlinkEventHandler.DescHyperlinkListener());
            // Uses the stored HTML text, or the raw text when it is missing; plain text gets <br>
            // tags so that its line breaks survive HTML rendering.
            String borbleD = homeClass.getAttribute("HR_HTML_Desc");
            if (borbleD == null)
                borbleD = rawDesc;
            // Plain text gets html breaks
            if (!borbleD.startsWith("<html>") && !borbleD.startsWith("<HTML>"))
                borbleD = addBreaks(borbleD);

            htmlDescription.setText(borbleD);

            htmlDescription.setBorder(BorderFactory.createLoweredBevelBorder());
            htmlDescription.setEditable(false);

            ((HTMLEditorKit) htmlDescription.getEditorKit()).getStyleSheet().addRule("Body { font: \"SansSerif\"; font-size: 12pt; }");

            // Only in HTML mode is the editor pane shown, and it starts read-only until Edit is
            // ticked. The raw text area is built in both modes but placed in the tab only in raw
            // mode.
            if (htmlCheckBox.isSelected()) {
                descriptionScroller = new JScrollPane(htmlDescription);
                editBox = new JCheckBox(GarverenGUIConstants.get("str_edit"));
                editBox.setSelected(false);
                editBox.addActionListener(new ActionListener () {
                    public void actionPerformed(ActionEvent e) {
                        if (editBox.isSelected()) {
                            htmlDescription.setEditable(true);
                            htmlDescription.repaint();
                            self.validate();
                        }
                        else {
                            htmlDescription.setEditable(false);
                            htmlDescription.repaint();
                            self.validate();
                        }
                    }
                });
                JPanel ddd = new JPanel(new BorderLayout());
                ddd.add(editBox, BorderLayout.EAST);
                descriptionField.add(ddd, BorderLayout.NORTH);
            }
            else
                descriptionScroller = new JScrollPane(descriptionText);

            descriptionScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            descriptionScroller.setPreferredSize(new Dimension(150, 300));
            PastingTextArea descriptionInfo = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_info"));
            descriptionInfo.setFont((new PastingTextField()).getFont());
            descriptionInfo.setEditable(false);
            descriptionInfo.setBackground((new JPanel()).getBackground());
            descriptionInfo.setLineWrap(true);
            descriptionInfo.setWrapStyleWord(true);
            includeDescription = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_Include_description"));

            descriptionInfo.setAlignmentX(Box.LEFT_ALIGNMENT);
            descriptionScroller.setAlignmentX(Box.LEFT_ALIGNMENT);
            descriptionField.add(descriptionScroller);
            descriptionField.add(Box.createVerticalGlue());
            descriptionField.add(descriptionInfo);
            descriptionField.add(includeDescription);
            descriptionField.add(htmlCheckBox);

            JPanel authorPane = new JPanel(new BorderLayout());
            authorPane.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/description.gif"))), BorderLayout.NORTH);
            JPanel rootPane = new JPanel(new BorderLayout(5,5));
            rootPane.add(descriptionField);

            rootPane.add(authorPane, BorderLayout.WEST);
            description.add(rootPane);
        }catch(Exception e) {
            new GarverenGUIError(e);
        }
    }
    /**
     * Builds the monitors tab: how many states a new monitor shows, mean and variance and utility
     * display options, and settings for continuous node graphs. Each value comes from its
     * attribute when present and non-empty, otherwise from the matching field of preferences.
     */
    public void drawMonitorsPane() {
        try
        {
            JLabel infoLabel =  new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_opening_monitor_windows"));


            JLabel displayXstatesLabel = new JLabel(
                    GarverenGUIConstants.get("NETWORK_PROPERTIES_display_first")+":  "
            );

            // Number of states shown when a monitor opens, starting from the preference and
            // overridden by HR_Monitor_InitStates.
            String attr = homeClass.getAttribute("HR_Monitor_InitStates");
            int maxStates = preferences.init_states;
            if (attr != null && attr.length()>0)
                maxStates = Integer.parseInt(attr);

            displayXstates = new CounterField(
                    GarverenGUIConstants.get("str_number_of_states"),
                    0,
                    100,
                    maxStates);

            JLabel displayXstatesLabel1 = new JLabel(" "+
                    GarverenGUIConstants.get("NETWORK_PROPERTIES_display_first_states")
            );

            Box statesLine = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {return 0.0f;}
            };
            statesLine.add(displayXstatesLabel);
            statesLine.add(displayXstates);
            statesLine.add(displayXstatesLabel1);
            statesLine.add(Box.createHorizontalGlue());

            JPanel monitorStates = new JPanel() {
                public Insets getInsets() {return new Insets(20,10,10,10);}
            };
            makeBorder(monitorStates, GarverenGUIConstants.get("NETWORK_PROPERTIES_monitor_states"), true);
            monitorStates.setLayout(new BoxLayout(monitorStates, BoxLayout.Y_AXIS));
            infoLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
            monitorStates.add(infoLabel);
            monitorStates.add(statesLine);


            // The stored value "1" means on; any other number means off.
            attr = homeClass.getAttribute("HR_Monitor_Mean_Variance");
            boolean display_mean_variance_numeric = preferences.monitor_mean_variance;
            if (attr != null && attr.length()>0)
                display_mean_variance_numeric = Integer.parseInt(attr)==1 ? true : false;
            meanVarianceNumeric = new JCheckBox("Display mean and variance for numeric nodes",
                            display_mean_variance_numeric);
            monitorStates.add(meanVarianceNumeric);

            attr = homeClass.getAttribute("HR_Monitor_Chance_Utility");
            boolean display_utility = preferences.monitor_chance_utility;
            if (attr != null && attr.length()>0)
                display_utility = Integer.parseInt(attr)==1 ? true : false;


            chanceUtility = new JCheckBox("Display utilities for chance nodes",
                            display_utility);
            attr = homeClass.getAttribute("HR_Monitor_Utility_Arrange");
            int arrange_utility = preferences.monitor_utility_arrange;
            if (attr != null && attr.length()>0)
                arrange_utility = Integer.parseInt(attr);

            utilitySideBySide = new JRadioButton("Utility and belief bars side by side", arrange_utility==0 ? true : false);
            utilitySequential = new JRadioButton("Utility and belief bars sequential", arrange_utility==1 ? true : false);
            ButtonGroup btnGrp = new ButtonGroup();
            btnGrp.add(utilitySideBySide);
            btnGrp.add(utilitySequential);
            Box arrangeBarsPane = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {return 0.0f;}
            };
            arrangeBarsPane.add(utilitySideBySide);
            arrangeBarsPane.add(utilitySequential);


            monitorStates.add(chanceUtility);
            monitorStates.add(arrangeBarsPane);



            /* Continuous nodes graph settings */



            graphDisplay = new JCheckBox("");
            graphDisplay.setSelected(homeClass.getAttribute("HR_Monitor_OpenGraph").equals("1") ? true : false);

            graphDisplayText = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_open_graph_display"));
            graphDisplayText.setFont((new PastingTextField()).getFont());

            graphDisplayText.setBackground(monitorStates.getBackground());
            graphDisplayText.setLineWrap(true);
            graphDisplayText.setWrapStyleWord(true);
            graphDisplayText.setMaximumSize(new Dimension(300,40));
            Box graphDisplayPane = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {return 0.0f;}
            };
            graphDisplayPane.add(graphDisplay);
            graphDisplayPane.add(graphDisplayText);

            Box displayUsingPane = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {return 0.0f;}
            };
            JLabel displayUsingLabel = new JLabel(
                    GarverenGUIConstants.get("NETWORK_PROPERTIES_display_graph")+": ");


            attr = homeClass.getAttribute("HR_Monitor_InitSD");
            int initSD = preferences.use_SD;
            if (attr != null && attr.length()>0)
                initSD = Integer.parseInt(attr);

            displayUsing = new CounterField(
                    "SD", 1, 10, initSD
            );


            JLabel displayUsingLabel1 = new JLabel(
                    " SD"
            );

            displayUsingPane.add(displayUsingLabel);
            displayUsingPane.add(displayUsing);
            displayUsingPane.add(displayUsingLabel1);

            graphPrecisionSeperator = new Seperator(" "+GarverenGUIConstants.get("NETWORK_PROPERTIES_graph_precision")+" ");
            graphPrecisionSeperator.setMaximumSize(new Dimension(400, 6));
            graphPrecisionSeperator.setAlignmentX(Box.LEFT_ALIGNMENT);

            JPanel graphPan = new JPanel();
            graphPan.setLayout(new BorderLayout());
            graphPan.setMaximumSize(new Dimension(600, 60));

            // Graph precision comes from its attribute; without one it starts from
            // preferences.use_SD. The slider runs from 0 to 100 and the label below it shows the
            // value with a percent sign.
            attr = homeClass.getAttribute("HR_Monitor_GraphPrecision");
            initSD = preferences.use_SD;
            if (attr != null && attr.length()>0)
                initSD = Integer.parseInt(attr);
            graphPrecision = new JSlider(0, 100, initSD);
            graphPrecision.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    graphPrecisionLabel.setText(graphPrecision.getValue()+"%");

                }
            });
            graphPrecisionLabel = new JLabel(initSD+"%",JLabel.CENTER);
            graphPrecisionLabel.setForeground(Color.black);
            graphPan.add(graphPrecision, BorderLayout.CENTER);
            graphPan.add(graphPrecisionLabel,BorderLayout.SOUTH);

            graphCalculationInfo = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_graph_calculation"));
            graphCalculationInfo.setFont((new PastingTextField()).getFont());
            graphCalculationInfo.setEditable(false);
            graphCalculationInfo.setLineWrap(true);
            graphCalculationInfo.setWrapStyleWord(true);
            graphCalculationInfo.setBackground(graphPan.getBackground());
            JPanel contGraphs = new JPanel() {
                public Insets getInsets() {return new Insets(20,10,10,10);}
            };
            makeBorder(contGraphs, GarverenGUIConstants.get("NETWORK_PROPERTIES_continuous_graphs"), true);
            contGraphs.setLayout(new BoxLayout(contGraphs, BoxLayout.Y_AXIS));
            graphDisplay.setAlignmentX(Box.LEFT_ALIGNMENT);
            graphPrecision.setAlignmentX(Box.LEFT_ALIGNMENT);
            graphPan.setAlignmentX(Box.LEFT_ALIGNMENT);
            graphCalculationInfo.setAlignmentX(Box.LEFT_ALIGNMENT);
            contGraphs.add(graphDisplayPane);
            contGraphs.add(displayUsingPane);
            contGraphs.add(graphPrecisionSeperator);
            contGraphs.add(graphPan);
            contGraphs.add(graphCalculationInfo);
            JPanel co = new JPanel();
            co.setLayout(new BoxLayout(co, BoxLayout.Y_AXIS));
            monitorStates.setAlignmentX(Box.LEFT_ALIGNMENT);
            contGraphs.setAlignmentX(Box.LEFT_ALIGNMENT);
            co.add(monitorStates);
            co.add(contGraphs);

            JPanel contPan = new JPanel(new BorderLayout());
            contPan.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/monitors.gif"))), BorderLayout.NORTH);

            JPanel rPane = new JPanel(new BorderLayout(5,5));
            rPane.add(co);
            rPane.add(contPan, BorderLayout.WEST);
            monitorsPane.add(rPane);
        }catch(Exception e) {
            new GarverenGUIError(e);
        }
    }
    /**
     * Builds the groups tab with two lists in one scroll pane: seven fixed node-type groups and
     * the user's custom groups. Buttons on the side move, add, edit and delete groups, and an area
     * below edits the selected custom group's description.
     */
    public void drawGroupsAndColorsPane() {
        try {
            TitledPanel groups = new TitledPanel(GarverenGUIConstants.get("NETWORK_PROPERTIES_groups"));
            JPanel listPane = new JPanel();
            listPane.setBackground(Color.white);
            JScrollPane scrollPane = new JScrollPane(listPane);
            scrollPane.setPreferredSize(new Dimension(80, 50));
            JPanel defaults = new JPanel();
            defaultGroupList = new JList();
            defaultGroupList.setBackground(Color.white);
            // Fixed groups get IDs -1 to -7 and default color indices when their attribute is
            // missing or empty. Their position in this Vector is what applyProperties relies on
            // when writing the HR_Color_ attributes.
            Vector v = new Vector();
            String ats = homeClass.getAttribute("HR_Color_DiscreteChance");
            if (ats==null || ats.length()==0)
                ats = "16";
            v.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_discrete_node"), Integer.parseInt(ats), -1));
            ats = homeClass.getAttribute("HR_Color_ContinuousChance");
            // Falls back to the alternate attribute name HR_Color_ContinuosChance before using the
            // default.
            if (ats==null || ats.length()==0)
                ats = homeClass.getAttribute("HR_Color_ContinuosChance");
            if (ats==null || ats.length()==0)
                ats = "48";
            v.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_continuous_node"), Integer.parseInt(ats),-2));
            ats = homeClass.getAttribute("HR_Color_Utility");
            if (ats==null || ats.length()==0)
                ats = "36";
            v.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_utility_node"), Integer.parseInt(ats),-3));
            ats = homeClass.getAttribute("HR_Color_Decision");
            if (ats==null || ats.length()==0)
                ats = "17";
            v.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_decision_node"), Integer.parseInt(ats),-4));
            ats = homeClass.getAttribute("HR_Color_Interface");
            // Falls back to color index 21 only when the attribute is absent.
            if (ats==null) v.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_interface_node"), Integer.parseInt("21"),-5));
            else v.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_interface_node"), Integer.parseInt(ats),-5));
            ats = homeClass.getAttribute("HR_Color_Instance");
            if (ats==null) v.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_instance_node"), Integer.parseInt("0"), -6));
            else v.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_instance_node"), Integer.parseInt(ats), -6));
            ats = homeClass.getAttribute("HR_Color_Function");
            if (ats==null || ats.length()==0)
                ats = "4";
            v.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_function_node"), Integer.parseInt(ats),-7));
            defaultGroupList.setListData(v);
            defaultGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            defaultGroupList.setCellRenderer(new CustomCellRenderer());

            defaultGroupList.addListSelectionListener(new DefaultGroupListener());
            // The first default group starts selected, so selectedGroup is never null when the tab
            // opens.
            defaultGroupList.setSelectionInterval(0, 0);
            selectedGroup = (NodeGroup)defaultGroupList.getSelectedValue();

            defaults.setLayout(new BorderLayout());
            defaults.add(defaultGroupList,BorderLayout.CENTER);

            JPanel own_groups = new JPanel();
            customGroupList = new JList();
            customGroupList.setBackground(Color.white);

            Vector v2 = new Vector();
            // Rebuilds custom groups from the comma-separated ID list. Example: "3,1" reads
            // HR_Group_3_* and then HR_Group_1_*, keeping that order in the list.
            ats = homeClass.getAttribute("HR_Groups_IDs");
            if (ats == null)
                ats = "";
            StringTokenizer st = new StringTokenizer(ats, ",");
            while(st.hasMoreTokens()) {
                String id = st.nextToken();
                String name = homeClass.getAttribute("HR_Group_"+id+"_Name");
                String col = homeClass.getAttribute("HR_Group_"+id+"_Color");
                String desc = homeClass.getAttribute("HR_Group_"+id+"_Description");
                // A group whose ID or color is missing or not a number is skipped silently and the
                // remaining groups still load.
                try {
                    int i = Integer.parseInt(id);
                    int c = Integer.parseInt(col);
                    NodeGroup gr;
                    v2.add(gr = new NodeGroup(name, c, i));
                    gr.setDescription(desc);
                } catch(Exception nse)
                {};
            }
            customGroupList.setListData(v2);
            customGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            customGroupList.setCellRenderer(new CustomCellRenderer());
            customGroupList.addListSelectionListener(new CustomGroupListener());
            own_groups.setLayout(new BorderLayout());
            own_groups.add(customGroupList,BorderLayout.CENTER);

            own_groups.add(new Seperator(null),BorderLayout.NORTH);
            listPane.setLayout(new BorderLayout());
            listPane.add(defaults,BorderLayout.NORTH);
            listPane.add(own_groups);

            JPanel buttCol = new JPanel(new BorderLayout());
            up = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_up"));
            up.setEnabled(false);
            up.addActionListener(new MoveGroupListener());
            down = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_down"));
            down.setEnabled(false);
            down.addActionListener(new MoveGroupListener());
            delete = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_delete"));
            delete.setEnabled(false);
            delete.addActionListener(new DeleteGroupListener());
            add = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_add"));
            // Add and Edit are disabled in run mode; up, down and delete start disabled until a
            // custom group is selected.
            add.setEnabled(!network.projectFrame.runMode);
            add.addActionListener(new AddGroupListener());
            edit = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_edit"));
            edit.setEnabled(!network.projectFrame.runMode);
            edit.addActionListener(new EditGroupListener());
            JPanel butts = new JPanel(new GridLayout(6, 1));
            butts.add(up);
            butts.add(down);
            butts.add(Box.createRigidArea(new Dimension(1, 1)));
            butts.add(add);
            butts.add(edit);
            butts.add(delete);
            buttCol.add(butts, BorderLayout.SOUTH);

            JPanel halfPane = new JPanel(new BorderLayout()) {
                    public float getAlignmentX() {return 0.0f;}
                };
            halfPane.add(scrollPane);
            halfPane.add(buttCol,BorderLayout.EAST);
            groups.setLayout(new BoxLayout(groups, BoxLayout.Y_AXIS));
            groups.add(Box.createRigidArea(new Dimension(10,20)));
            groups.add(halfPane);

            // Now the description panel:
            groupDescPanel = new  JPanel(new BorderLayout()) {
                    public float getAlignmentX() {return 0.0f;}
                };
            groupDescription = new JTextArea();
            groupDescription.setLineWrap(true);
            groupDescription.setWrapStyleWord(true);
            groupDescription.setEnabled(false);
            // Copies the text into the selected custom group on every caret move, so edits reach
            // the NodeGroup without an explicit save; nothing happens when no custom group is
            // selected.
            groupDescription.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    NodeGroup g = (NodeGroup)customGroupList.getSelectedValue();
                    if (g==null)
                        return;
                    g.setDescription(groupDescription.getText());
                }
            });
            groupDescPanel.add(new JScrollPane(groupDescription));
            groupDescPanel.add(new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane")), BorderLayout.NORTH);
            groups.add(groupDescPanel);

            JPanel iconPane = new JPanel(new BorderLayout());
            iconPane.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/colors.gif"))), BorderLayout.NORTH);
            JPanel rootPane = new JPanel(new BorderLayout(5,5));
            rootPane.add(groups);
            rootPane.add(iconPane, BorderLayout.WEST);
            groupsColors.add(rootPane);

        } catch(Exception exep) {
            new GarverenGUIError(exep);
        }
    }

    /**
     * Builds the OOBN tab with two check boxes for HR_OOBN_FitExpand and HR_OOBN_CheckConsistency
     * and a read-only explanation. Each box is ticked only when its attribute is exactly "1"; a
     * failed read leaves both unticked.
     */
    private void drawOOBNPane() {
      JPanel oobnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

      JPanel toggleOobn = new JPanel(new GridLayout(2,1));
      JPanel fitMovesNodesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JPanel checkConsistencyNodesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

      boolean fitmovesnodes = false;
      int copyNodesAuto = 0;
      boolean checkConsistency = false;

      try {
        String ats = homeClass.getAttribute("HR_OOBN_FitExpand");
        fitmovesnodes = (ats != null && ats.equals("1")) ? true : false;
        ats = homeClass.getAttribute("HR_OOBN_CheckConsistency");
        checkConsistency = (ats != null && ats.equals("1")) ? true : false;
      } catch(Exception e) {;}

      toggleMovesNodes = new JCheckBox();
      toggleMovesNodes.setSelected(fitmovesnodes);
      fitMovesNodesPanel.add(toggleMovesNodes);
      JLabel toggleOOBN = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_toggle_oobn_does_layout"));
      fitMovesNodesPanel.add(toggleOOBN);

      toggleOobn.add(fitMovesNodesPanel);

      toggleCheckConsistency = new JCheckBox();
      toggleCheckConsistency.setSelected(checkConsistency);
      checkConsistencyNodesPanel.add(toggleCheckConsistency);
      JLabel toggleCheckConsistencyLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_toggle_oobn_node_check_consistency"));
      checkConsistencyNodesPanel.add(toggleCheckConsistencyLabel);
      toggleOobn.add(checkConsistencyNodesPanel);

      JTextArea describergebHousets = new JTextArea(
           GarverenGUIConstants.get("NETWORK_PROPERTIES_describe_transitive")
          +"\n\n"
          +GarverenGUIConstants.get("NETWORK_PROPERTIES_toggle_oobn_node_check_consistency_description"));

      // The explanation is a disabled text area with black disabled text, so it reads as plain
      // text in the panel's background color.
      describergebHousets.setEnabled(false);
      describergebHousets.setWrapStyleWord(true);
      describergebHousets.setLineWrap(true);
      describergebHousets.setBackground(oobnPanel.getBackground());
      describergebHousets.setDisabledTextColor(Color.black);
      oobnPanel.add(toggleOobn, BorderLayout.WEST);

      JPanel oobnRoot = new JPanel(new BorderLayout());
      oobnRoot.add(oobnPanel, BorderLayout.NORTH);

      oobnRoot.add(describergebHousets);
      JPanel authorPane = new JPanel(new BorderLayout());
      authorPane.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/oobn_icon.gif"))), BorderLayout.NORTH);

      OOBNpane.add(oobnRoot);
      OOBNpane.add(authorPane, BorderLayout.WEST);

    }

    /**
     * Gives a panel a titled etched border. Active panels use white and black etching, inactive
     * ones the look-and-feel default, so the border signals whether the section applies.
     */
    public void makeBorder(JPanel p,String name,boolean active) {
        if (active)
            p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(new Color(255,255,255), new Color(0,0,0)), name));
        else
            p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), name));
    }
    /**
     * Scans the model's nodes to set continuousNodes and onlySumPropAllowed, then reads the
     * compression and auto-propagation attributes into compressedNetwork, doAutoProp and
     * propMethod. A missing or non-numeric attribute throws, which is reported and leaves the
     * remaining fields as they were.
     */
    public void getClassAttributes() {
        try {
            boolean decision = false;
            boolean utility = false;
            Iterator it = homeClass.getNodes().iterator();
            while (it.hasNext()) {
                COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)it.next();
                if (n instanceof COM.garveren.HAPI.ContinuousChanceNode)
                    continuousNodes = true;
                else if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode)
                    decision = true;
                else if (n instanceof COM.garveren.HAPI.UtilityNode)
                    utility = true;
            }
            onlySumPropAllowed = continuousNodes || decision || utility;
            if (onlySumPropAllowed)
                propMethod = 0;
            // A network with continuous nodes never counts as compressed here, whatever the stored
            // flag says.
            compressedNetwork = !continuousNodes && homeClass.getAttribute("HR_Compile_Compress").equals("1");
            doAutoProp = homeClass.getAttribute("HR_Propagate_Auto").equals("1");
            // Inverts the two stored flags into an index. Example: AutoSum 1 and AutoNormal 1 give
            // 3 - 3 = 0 (sum normal); AutoSum 0 and AutoNormal 0 give 3 (max fast retract).
            propMethod = 3 - (2*Integer.parseInt(homeClass.getAttribute("HR_Propagate_AutoSum"))+Integer.parseInt(homeClass.getAttribute("HR_Propagate_AutoNormal")));
            // Fast retract is not offered for compressed networks, so indices 1 and 3 fall back to
            // sum normal; the same happens whenever only sum propagation is allowed.
            if (compressedNetwork && (propMethod==1 || propMethod==3))
                propMethod=0;
            if (onlySumPropAllowed)
                propMethod = 0;
        } catch(Exception e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Rebuilds every tab from the current attributes after the HTML mode changes. Flags are
     * recomputed first, then each container field is replaced before its draw method fills it.
     * Each tab is removed and reinserted at the same index found by its title, so tab order and
     * titles stay the same.
     */
    private void updatePanes() {
        getClassAttributes();
        display = new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {return new Insets(10,5,10,5);}
        };
        compilation = new JPanel(new BorderLayout(5,5)) {
            public Insets getInsets() {return new Insets(10,5,10,5);}
        };
        autoPropagate = new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {return new Insets(10,5,10,5);}
        };
        description = new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {return new Insets(10,5,10,5);}
        };
        monitorsPane = new JPanel(new BorderLayout()) {
            public Insets getInsets() {return new Insets(10,10,10,10);}
        };
        groupsColors = new JPanel(new BorderLayout(1,1)) {
            public Insets getInsets() {return new Insets(10,10,10,10);}
        };
        OOBNpane = new JPanel(new BorderLayout(5,5)) {
            public Insets getInsets() {return new Insets(10,10,10,10);}
        };
        toolbarPane = new JPanel(new BorderLayout(5,5)) {
            public Insets getInsets() {return new Insets(10,10,10,10);}
        };
        int index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_pane"));
        pane.remove(index);
        drawDisplayPane();
        pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_pane"),null, display, null, index);
        index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_compilation_pane"));
        pane.remove(index);
        drawCompilationPane();
        pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_compilation_pane"),null, compilation, null, index);
        index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_propagate_pane"));
        pane.remove(index);
        drawAutoPropagatePane();
        pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_propagate_pane"),null, autoPropagate, null, index);
        index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_monitors_pane"));
        pane.remove(index);
        drawMonitorsPane();
        pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_monitors_pane"),null, monitorsPane, null, index);
        index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_groups_n_colors_pane"));
        pane.remove(index);
        drawGroupsAndColorsPane();
        pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_groups_n_colors_pane"),null, groupsColors, null, index);
        index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_OOBN_pane"));
        pane.remove(index);
        drawOOBNPane();
        pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_OOBN_pane"),null, OOBNpane, null, index);
        index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane"));
        pane.remove(index);
        drawDescriptionPane();
        pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane"),null, description, null, index);
        index = pane.indexOfTab("ToolBar");
        pane.remove(index);
        drawToolbarPane();
        pane.insertTab("ToolBar",null, toolbarPane, null, index);

    }
    /**
     * Builds the toolbar tab with one check box for HR_ToolBar_CDVT, ticked only when that
     * attribute is "1".
     */
    private void drawToolbarPane() {
        JPanel topPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel toggleCdvtPane = new JPanel(new GridLayout(2,1));
        JPanel labelPane = new JPanel(new GridLayout(2,1));

        boolean cdvt = false;
        try {
            String ats = homeClass.getAttribute("HR_ToolBar_CDVT");
            cdvt = (ats != null && ats.equals("1")) ? true : false;
        } catch(Exception e) {;}

        toggleCDVT = new JCheckBox();
        toggleCDVT.setSelected(cdvt);
        // The box can be changed only outside run mode and only when the project's class info is
        // not a class; its label is greyed out to match.
        toggleCDVT.setEnabled(!network.projectFrame.runMode);
        toggleCDVT.setEnabled(toggleCDVT.isEnabled() && !network.projectFrame.getClassInfo().isClass());
        toggleCdvtPane.add(toggleCDVT);
        JLabel cdvtTextLabel = new JLabel(GarverenGUIConstants.get("str_include_button_for_cdvt_function"));
        cdvtTextLabel.setEnabled(toggleCDVT.isEnabled());
        labelPane.add(cdvtTextLabel);

        topPane.add(labelPane);
        topPane.add(toggleCdvtPane, BorderLayout.EAST);
        JPanel vertPane = new JPanel(new BorderLayout());
        vertPane.add(topPane, BorderLayout.NORTH);
        JPanel authorPane = new JPanel(new BorderLayout());
        authorPane.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/cdvt.gif"))), BorderLayout.NORTH);

        toolbarPane.add(vertPane);
        toolbarPane.add(authorPane, BorderLayout.WEST);
    }

    /**
     * Turns HTML into plain text in three steps. Example: "<p>\n  a<br>b</p>" loses the newline
     * and its indentation, giving "<p>a<br>b</p>". Then <br> becomes a newline, and every
     * remaining tag is removed, leaving "a" and "b" on two lines. Only the exact lowercase "<br>"
     * is turned into a line break.
     */
    private String removeAllHtmlTags(String inputText){
        String s = inputText.replaceAll("\n\\s*", "");
        s = s.replaceAll("\\<br\\>", "\n");
        s = s.replaceAll("\\<.*?\\>", "");
        s = s.trim();
        return s;
    }
    /**
     * Replaces each newline with a <br> tag. Example: "a" and "b" on two lines become "a<br>b";
     * text without newlines is returned as it is.
     */
    private String addBreaks(String inpute) {
        String s = inpute.replaceAll("\\\n", "\\<br\\>");
        return s;
    }
}
