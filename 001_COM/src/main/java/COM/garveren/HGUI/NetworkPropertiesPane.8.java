package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class  NetworkPropertiesPane extends JDialog {
    
    
    // Tabbed panes of the dialog
    JTabbedPane networkPropertiesTabbedPane;
    JTabbedPane groupsAndColorsTabbedPane;

    // panes of the groupsAndColorsTabbedPane
    JPanel linkGroupsPane;

    // panes of the networkPropertiesTabbedPane 
    JPanel compilation;
    JPanel autoPropagate;
    JPanel description;
    
    JPanel nodeGroupsPanel;
    JPanel display;
    JPanel monitorsPane;
    JPanel OOBNpane;
    
    /**
     * Lets the inner listener classes dispose this dialog.
     */
    NetworkPropertiesPane self;
    //properties
    NetworkModel homeClass;
    NetworkPanel network;
    
    boolean continuousNodes = false;
    boolean compressedNetwork = false;
    
    // pane for the choice of triangulation methods, a subcomponent of the compilation pane
    JPanel triangulationMethod;
    JPanel optimizationMethod;
    JRadioButton cliqueSize, cliqueWeight,
                 fillInSize, fillInWeight, 
                 optimalTriangulation, loadTriangulation, bestGreedy;
    JLabel maxSeparatorsLabel;
    NumberFieldLong maxSeparators;
    NumberField triangParmA;
    NumberField triangParmB;
    NumberField triangParmC;
    JLabel triangLabelA = new JLabel("a=");
    JLabel triangLabelB = new JLabel("b=");
    JLabel triangLabelC = new JLabel("c=");
    JLabel triangFormulaLabel = new JLabel(GarverenGUIConstants.readImageIcon("/images/triangulateformula.png"));
    JCheckBox doCompress, approximate;
    PastingTextField epsilon;
    JLabel epsilonLabel;
    PastingTextArea approximationInfo;
    JPanel propagationMethod, monitor;
    JRadioButton sumNormal, maxNormal, sumFastRetract, maxFastRetract;
    PastingTextArea fastRetract, onlySum;
    JLabel sumNormalIcon, sumFastRetractIcon, maxNormalIcon, maxFastRetractIcon;
    
    boolean doAutoProp, onlySumPropAllowed;
    /**
     * Propagation method from 0 to 3, as derived in getClassAttributes. Methods 1 and 3 are the
     * fast-retraction variants.
     */
    int propMethod;
    
    
    JCheckBox toggleMovesNodes;
    JCheckBox toggleCheckConsistency;
    
    
    
    JPanel onlineEMPane;
    JPanel dbnPane;
 
    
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
            
            // Only the exact value "1" checks a box, so a missing attribute leaves it unchecked.
            // If reading throws, the catch below ignores it and both boxes stay unchecked.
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
        // Disabled so the explanation is read-only. The background is set to match the surrounding
        // pane.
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
        
        
        // OOBNpane must have been created before this method runs. updatePanes does that just
        // before calling it.
        OOBNpane.add(transitivePane);
        
        OOBNpane.add(outerPane, BorderLayout.WEST);
        
        
        
        
    }    

    
    public void makeBorder(JPanel pane, String title, boolean isActive) {
        // Active sections get a white and black etched border. Inactive ones use the default
        // etched colors.
        if (isActive)
            pane.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(new Color(255,255,255),new Color(0,0,0)),title));
        else
            pane.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),title));
    }

    public void getClassAttributes() {
        try {
            
            
        	  boolean hasDeci = false;
              boolean hasUtil = false;
              boolean hasDfun = false;
              
              // Sets continuousNodes to true but never clears it, so it keeps a true value from
              // any earlier call.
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
              // Sum propagation is the only choice when the class has any continuous, decision,
              // utility or function node, or temporal clones. The listeners use this flag to
              // disable the max and fast-retract choices.
              onlySumPropAllowed =  continuousNodes || hasDeci || hasUtil || hasDfun ||
              												GarverenGUIUtils.hasTemporalClones(homeClass);
              if (onlySumPropAllowed) {
                  propMethod = 0;
              }
            // The && short-circuits, so a network with continuous nodes never reads the compress
            // attribute and is never treated as compressed. A missing attribute makes equals
            // throw, and the catch below reports it. Fields set before that point keep their new
            // values.
            compressedNetwork = (!continuousNodes) && (homeClass.getAttribute("HR_Compile_Compress").equals("1"));
            doAutoProp = homeClass.getAttribute("HR_Propagate_Auto").equals("1");
            // Encodes the two stored flags as one method number from 0 to 3: AutoSum=1 and
            // AutoNormal=1 give 3-(2+1)=0, AutoSum=1 with AutoNormal=0 gives 1, AutoSum=0 with
            // AutoNormal=1 gives 2, and both 0 give 3. Values 1 and 3 are the fast-retraction
            // methods, as the check below assumes. An attribute that is not an integer makes
            // parseInt throw, which is reported by the catch below.
            propMethod = 3 - 
                ( 2 * Integer.parseInt(homeClass.getAttribute("HR_Propagate_AutoSum")) +
                      Integer.parseInt(homeClass.getAttribute("HR_Propagate_AutoNormal"))  
                );
            // compressed networks cannot use the fast-retraction methods
            if (compressedNetwork && (propMethod == 1 || propMethod == 3)) {
                propMethod = 0;
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }
    
    
    private void updatePanes() {
        
        // Each pane is created anew before its draw method fills it, so the redraws below start
        // from empty panels rather than adding to old ones.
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

        // Empty the sub-tabbed pane first, so redrawing the groups and colors panes does not add
        // its tabs a second time.
        groupsAndColorsTabbedPane.removeAll();
        

        // now re draw the panes.
        // First find the display tab
        int tabIndex = networkPropertiesTabbedPane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_pane"));
        // We have found the tab, remove it and draw it from scratch and insert it again.
        networkPropertiesTabbedPane.remove(tabIndex);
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
        
        // Order matters. Source line breaks and the indentation after them are dropped first. Only
        // then does each <br> become a newline, so the first step cannot remove those newlines.
        // Example: "<p>\n  a<br>b</p>" becomes "a\nb".
        return text.replaceAll("\n\\s*", "").replaceAll("\\<br\\>", "\n").replaceAll("\\<.*?\\>", "").trim();
        
        
    }
    
    private String addBreaks(String text) {
        
        // Turns every newline into "<br>". The backslashes in the replacement string escape
        // literal characters, so the output holds no backslashes.
        return text.replaceAll("\\\n", "\\<br\\>");
        
        
    }
    
    
    
    private class ApplyOKListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            try {
                // Order matters. The dialog values are written to the class first, the network
                // then rereads the attributes and updates its tables, and only after that are the
                // monitors refreshed.
                applyProperties();
                network.readAttributes();
                network.updateAllTables();
                // update node displays
        		// force the displayed monitors to update
                if ( network.projectFrame.runMode) { // only in run mode
					for (Node monitoredNode: network.nodeList) {
						if (monitoredNode.monitorContainer.isPresent() ) {
							monitoredNode.monitorContainer.get().currentNode.monitor.setSize(monitoredNode.monitorContainer.get().currentNode.monitor.getPreferredSize());
							monitoredNode.monitorContainer.get().currentNode.monitor.updateApiNode();
		                } else if ( monitoredNode.monitor != null) { // if the node has its own monitor
		                	monitoredNode.monitor.setSize(monitoredNode.monitor.getPreferredSize());
		                	monitoredNode.monitor.updateApiNode();
		                }
						if ( monitoredNode.policiesWindow != null ) {
							monitoredNode.policiesWindow.updateApiNode();
						}
					}
                }
                // Only the OK button closes the dialog. Apply runs the same steps and keeps the
                // dialog open.
                if(e.getActionCommand().equals(GarverenGUIConstants.get("OK_button")))  // close dialog if user has clicked "OK" button
                    self.dispose();
            } catch (NumberOutOfRangeException nope) {
                        new GarverenGUIError(nope.getMessage());
            } catch (ExceptionMemory nope) {
                        new GarverenGUIError(nope.getMessage());
                        // return to edit mode after the memory failure
                    try {
                        // After a memory failure the frame is switched back to edit mode. A
                        // failure while doing that is reported separately.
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
    private class CancelListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            self.dispose();
        }
    }
    

    private class HelpListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Always shows the no-help message, whatever the event.
            JOptionPane.showMessageDialog(new Frame(), GarverenGUIConstants.get("str_sorry_no_help_available"), GarverenGUIConstants.get("str_sad_smiley"), JOptionPane.WARNING_MESSAGE);
        }
    }

    public class TriangulationListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Only the custom triangulation choice enables the heuristic options.
            boolean isEnabled = e.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_custom_triangulation"));
            cliqueSize.setEnabled(isEnabled);
            cliqueWeight.setEnabled(isEnabled);
            fillInSize.setEnabled(isEnabled);
            fillInWeight.setEnabled(isEnabled);
            optimalTriangulation.setEnabled(isEnabled);
            loadTriangulation.setEnabled(isEnabled);
            bestGreedy.setEnabled(isEnabled);
            // The optimal-triangulation parameters are enabled only when custom triangulation is
            // chosen and optimal triangulation is selected.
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


    public class OptimizationListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            boolean isEnabled = doCompress.isSelected();
            // Approximation needs compression, no continuous nodes and a network without
            // decisions. Epsilon also needs approximation to be checked.
            approximate.setEnabled( isEnabled && (!continuousNodes) && !NetworkInformation.isDecision(homeClass));
            epsilonLabel.setEnabled(isEnabled && approximate.isSelected() && (!continuousNodes) && !NetworkInformation.isDecision(homeClass));
            epsilon.setEnabled(isEnabled && approximate.isSelected() && (!continuousNodes) && !NetworkInformation.isDecision(homeClass));
            approximationInfo.setEnabled(isEnabled && (continuousNodes));
            makeBorder( optimizationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_method"), isEnabled);
            // Stored here so that AutoPropagateListener sees the current compression choice.
            compressedNetwork =  isEnabled;
            // Fast retraction is offered only with auto propagation, without compression, and when
            // max propagation is not ruled out.
            boolean sumFR = doAutoProp && !( compressedNetwork || onlySumPropAllowed);
            sumFastRetractIcon.setEnabled(sumFR);
            sumFastRetract.setEnabled(sumFR);
            maxFastRetractIcon.setEnabled(sumFR);
            maxFastRetract.setEnabled(sumFR);
            fastRetract.setEnabled(doAutoProp && compressedNetwork);
        }
    }
    
    public class AutoPropagateListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            doAutoProp = e.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_do_auto_propagation"));
            sumNormal.setEnabled(doAutoProp);
            sumNormalIcon.setEnabled(doAutoProp);
            boolean sumFR = doAutoProp && !(compressedNetwork || onlySumPropAllowed);
            sumFastRetract.setEnabled(sumFR);
            sumFastRetractIcon.setEnabled(sumFR);
            // Max propagation is disabled whenever only sum propagation is allowed.
            maxNormal.setEnabled(doAutoProp && !onlySumPropAllowed);
            maxNormalIcon.setEnabled(doAutoProp && !onlySumPropAllowed);
            maxFastRetract.setEnabled(sumFR);
            maxFastRetractIcon.setEnabled(sumFR);
            fastRetract.setEnabled(doAutoProp && compressedNetwork);
            makeBorder( propagationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_propagation_method"), doAutoProp);
            // This note is enabled only when auto propagation is on and the network allows only
            // sum propagation.
            onlySum.setEnabled(doAutoProp && onlySumPropAllowed);
        }
    }

    
}
