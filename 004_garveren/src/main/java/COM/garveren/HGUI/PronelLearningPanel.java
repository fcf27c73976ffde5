/*
 * Wizard page that shows the learned network, whose structure still has uncertain links, and lets
 * the user settle them by hand. The constructor builds the layout through createInterior, which
 * also creates the PronelPanel that draws the network, and only then registers listeners on that
 * panel. ButtonUpdater and ActionPerformed use those listeners to enable the toolbar buttons, and
 * to write a p-value or the model size to the status line, whenever the selection changes or an
 * action completes. ShowMinimalDialog lists the minimal solutions of the selected uncertain link's
 * region and marks every edge of the chosen solution as included.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.UncertainEdge;
import COM.garveren.HAPI.UncertainEdgeList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The buttons are fields rather than locals so that the listener inner classes can enable and
 * disable them, and change their icons, after createInterior returns.
 */
public class PronelLearningPanel extends WizardPanel {
    /**
     * Must be assigned before createInterior runs, because the PronelPanel is built from it there.
     */
    Domain domain;
    PronelPanel networkPanel;
    
    JButton printNet;
    JButton importSettings;
    JButton viewLog;

    JButton directForward;
    JButton directBackward;
    JButton include;
    JButton exclude;
    JButton undo;
    JButton zoomIn;
    JButton zoomOut;
    JButton zoomFit;
    /**
     * Wraps networkPanel and is handed out through getNetworkScroller.
     */
    JScrollPane networkScroller;
    JButton show_minimal;

    /**
     * Order matters here: domain is set before createInterior because the network panel is built
     * from it, and the listeners are registered afterwards because networkPanel is null until
     * createInterior has run.
     */
    public PronelLearningPanel(Domain d, JButton[] buttons) {
        super("Structure Uncertainties", buttons);
        Component interiorPanel;
        setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/pronel_learning.jpg")));

        domain = d;

        interiorPanel = createInterior();
        setInterior(interiorPanel);

        // Register for button updates.
        networkPanel.addLinkSelectionChangeListener(new ButtonUpdater());

        // Register for complete updates.
        networkPanel.addActionPerformedListener(new ActionPerformed());

        addComponents();
	
        
        // Puts the initial model size on the status line; this needs networkPanel and so has to
        // come after createInterior.
        reportModelSize();
    }

    /**
     * Builds a BorderLayout panel whose north part stacks an explanatory text over the toolbar and
     * whose centre holds the scrollable network view. As a side effect it creates networkPanel and
     * every toolbar button.
     */
    public Component createInterior()
    {
        JPanel mainPanel = new JPanel(new BorderLayout());

        JPanel tmpPanel = new JPanel(new BorderLayout());
        JToolBar wizardToolBar;

        JTextArea textArea;

        textArea = new JTextArea("The structure could not be completely determined. You may help resolving the structure uncertainties.");
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBackground(getBackground());

        wizardToolBar = new JToolBar();

  
        // The panel keeps a back-reference to this page, and every action button below is bound to
        // this same panel instance.
        networkPanel = new PronelPanel(domain);
        networkPanel.setLearningPanel(this);

        // Include and exclude share PronelDecisionAction and differ only in the decision constant
        // they pass, which is applied to the panel's current selection.
        include = new JButton(new PronelDecisionAction(networkPanel, UncertainEdge.H_EDGE_DECISION_INCLUDE, new ImageIcon(ClassLoader.getSystemResource("icons/includePronel.gif"))));
        include.setMargin(new GarverenInsets());
        include.setToolTipText(GarverenGUIConstants.get("str_include_link"));

        exclude = new JButton(new PronelDecisionAction(networkPanel, UncertainEdge.H_EDGE_DECISION_EXCLUDE, new ImageIcon(ClassLoader.getSystemResource("icons/excludePronel.gif"))));
        exclude.setMargin(new GarverenInsets());
        exclude.setToolTipText(GarverenGUIConstants.get("str_exclude_link"));

        // Opens a modal dialog of minimal solutions. The cast means this page must sit inside a
        // java.awt.Dialog when the button is pressed, or a ClassCastException is thrown.
        show_minimal = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/findMinimalSolution.png")));
        show_minimal.setMargin(new GarverenInsets());
        show_minimal.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ShowMinimalDialog dlg;

                    dlg = new ShowMinimalDialog(networkPanel, (Dialog)getTopLevelAncestor());
                    dlg.pack
                        ();
                    GarverenGUIUtils.centerComponent(PronelLearningPanel.this, dlg);
                    dlg.setVisible(true);
                }
            });
        show_minimal.setToolTipText(GarverenGUIConstants.get("str_identify_minimal_solutions"));
        
        undo = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/undo.gif")));
        undo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Manual decisions are undone in the domain first and the view is rebuilt,
                    // then the undo queue steps back and the view is rebuilt again, so the drawing
                    // matches the domain after each stage.
                    try {
                        networkPanel.getDomain().undoManualDecisions();
                        networkPanel.rebuildPronel();
                        networkPanel.getUndoQueue().undo();
                        networkPanel.rebuildPronel();
                        reportModelSize();
                    }
                    catch (Exception ex) {
                        // On failure the error is reported and the view is still rebuilt, so it
                        // does not show a half-undone state; after either path the button stays
                        // enabled only while the queue can undo further.
                        new GarverenGUIError(ex.getMessage());
                        networkPanel.rebuildPronel();
                    }
                    networkPanel.repaint();
                    undo.setEnabled(networkPanel.getUndoQueue().canUndo());
                }
            });
        undo.setMargin(new GarverenInsets());
        undo.setToolTipText(GarverenGUIConstants.get("str_undo"));

        // Direction index 0 is forward and 1 is backward. The anonymous subclass turns the tooltip
        // into "parent->child" when exactly one CertainUndirectedLink is selected, so the user
        // sees which way the link would point.
        directForward = new JButton(new PronelDirectionAction(networkPanel, 0, new ImageIcon(ClassLoader.getSystemResource("icons/forwardPronel.gif"))))
            {
                public String getToolTipText(MouseEvent e) {
                    Link link = (networkPanel.selectedLinks.size() == 1) ? (Link)networkPanel.selectedLinks.getFirst() : null;
                    if (link instanceof CertainUndirectedLink)
                        return link.parent + "->" + link.child;
                    return GarverenGUIConstants.get("str_direct_forward");
                }
	  
                // Centres the custom tip above the button: x = (buttonWidth - tipWidth) / 2 and y
                // = -tipHeight. For example, a 30-pixel button with a 70x20 tip gives (-20, -20).
                // Other selections use the default placement.
                public Point getToolTipLocation(MouseEvent event) {
                    Link link = (networkPanel.selectedLinks.size() == 1) ? (Link)networkPanel.selectedLinks.getFirst() : null;
                    if (!(link instanceof CertainUndirectedLink))
                        return super.getToolTipLocation(event);
                    JToolTip tip = createToolTip();
                    tip.setTipText(getToolTipText(event));
                    return new Point ((getWidth()-tip.getPreferredSize().width)/2, -tip.getPreferredSize().height);
                }
            };
        // Any non-null text registers the button with Swing's ToolTipManager, which is what makes
        // it call the overridden getToolTipText(MouseEvent); this literal text is never displayed.
        directForward.setToolTipText("This registers the button as having a tooltip");
        directForward.setMargin(new GarverenInsets());

        // Mirror of directForward: the tooltip shows "child->parent" for a single selected
        // CertainUndirectedLink.
        directBackward = new JButton(new PronelDirectionAction(networkPanel, 1, new ImageIcon(ClassLoader.getSystemResource("icons/backwardPronel.gif"))))
            {
                public String getToolTipText(MouseEvent e) {
                    Link link = (networkPanel.selectedLinks.size() == 1) ? (Link)networkPanel.selectedLinks.getFirst() : null;
                    if (link instanceof CertainUndirectedLink)
                        return link.child + "->" + link.parent;
                    return GarverenGUIConstants.get("str_direct_backward");
                }

                public Point getToolTipLocation(MouseEvent event) {
                    Link link = (networkPanel.selectedLinks.size() == 1) ? (Link)networkPanel.selectedLinks.getFirst() : null;
                    if (!(link instanceof CertainUndirectedLink))
                        return super.getToolTipLocation(event);
                    JToolTip tip = createToolTip();
                    tip.setTipText(getToolTipText(event));
                    return new Point((getWidth()-tip.getPreferredSize().width)/2, -tip.getPreferredSize().height);
                }
            };
        directBackward.setToolTipText("This registers the button as having a tooltip");
        directBackward.setMargin(new GarverenInsets());

                
        // These buttons reuse the menu actions. Clearing the text removes the action's name from
        // the button, leaving the tooltip to describe it.
        printNet = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction(networkPanel));
        printNet.setText("");
        printNet.setToolTipText(GarverenGUIConstants.get("str_print_network"));
        printNet.setMargin(new GarverenInsets());
        importSettings = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction(networkPanel));
        importSettings.setText("");
        importSettings.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information_Tip"));
        importSettings.setMargin(new GarverenInsets());
  
        viewLog = new JButton(new GarverenGUIEventHandler.WIZARD_LogFileAction(getDomain()));
        viewLog.setText("");
        viewLog.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Information_Tip"));
        viewLog.setMargin(new GarverenInsets()); 

        // Each zoom action receives both this page and the panel, and the button text is cleared
        // after setAction because setAction copies the action's name onto the button.
        zoomIn = new JButton();
        zoomIn.setAction(new ZoomIn(this, networkPanel));
        zoomIn.setText("");
        zoomIn.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
        zoomIn.setMargin(new GarverenInsets());

        zoomOut = new JButton();
        zoomOut.setAction(new ZoomOut(this, networkPanel));
        zoomOut.setText("");
        zoomOut.setToolTipText(GarverenGUIConstants.get("str_zoom_out_by_ten_percent"));
        zoomOut.setMargin(new GarverenInsets());

        zoomFit = new JButton();
        zoomFit.setAction(new ZoomFit(this, networkPanel));
        zoomFit.setText("");
        zoomFit.setToolTipText(GarverenGUIConstants.get("str_zoom_to_fit"));
        zoomFit.setMargin(new GarverenInsets());
  
        wizardToolBar.add(printNet);
        wizardToolBar.add(importSettings);
        wizardToolBar.add(viewLog);
        wizardToolBar.addSeparator(new Dimension(10, 0));
        wizardToolBar.add(include);
        wizardToolBar.add(exclude);
        wizardToolBar.add(show_minimal);
        wizardToolBar.add(directForward);
        wizardToolBar.add(directBackward);
        wizardToolBar.addSeparator(new Dimension(10, 0));
        wizardToolBar.add(undo);
        wizardToolBar.addSeparator(new Dimension(10, 0));
        wizardToolBar.add(zoomIn);
        wizardToolBar.add(zoomOut);
        wizardToolBar.add(zoomFit);
        wizardToolBar.setFloatable(false);
        
   
        // Every selection-dependent button starts disabled because nothing is selected yet. Undo
        // stays disabled until a listener call reads the undo queue.
        include.setEnabled(false);
        exclude.setEnabled(false);
        show_minimal.setEnabled(false);
        directForward.setEnabled(false);
        directBackward.setEnabled(false);
        undo.setEnabled(false);
  
        networkScroller = new JScrollPane(networkPanel);

        // Register scrollpane update listener.
        networkScroller.getViewport().addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    networkPanel.repaint();
                }
            });
  
        // Scrolls 15 pixels per arrow click on either scroll bar.
        networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
        networkScroller.getVerticalScrollBar().setUnitIncrement(15);

        tmpPanel.add(textArea, BorderLayout.CENTER);
        tmpPanel.add(wizardToolBar, BorderLayout.SOUTH);

        mainPanel.add(tmpPanel, BorderLayout.NORTH);
        mainPanel.add(networkScroller, BorderLayout.CENTER);
    
        return mainPanel;
    }

    /**
     * Resolves the remaining structure uncertainties automatically.
     */
    public void finish() throws ExceptionGarveren {
        // Any ExceptionGarveren from the domain reaches the wizard caller unchanged.
        domain.decideAutomatically();
    }

    public Domain getDomain() {
        return domain;
    }

    protected JScrollPane getNetworkScroller() {
        return networkScroller;
    }

    protected PronelPanel getNetworkPanel() {
        return networkPanel;
    }
	
    /**
     * Deliberately does nothing on this page.
     */
    public void reinitialize() {
    }

    /**
     * Delegates to the panel, which reloads node positions from the domain.
     */
    public void rereadNodePositions() throws ExceptionGarveren {
        networkPanel.rereadNodePositions();
    }

    /**
     * Called by the panel with the newly selected link, or with null when nothing is selected. On
     * null, all decision buttons are disabled, undo follows the queue and the status shows the
     * model size. An UncertainLink enables include, exclude and minimal solutions, while a
     * CertainUndirectedLink enables both direction buttons with icons that match the link. Every
     * non-null link also gets its independence p-value written.
     */
    private class ButtonUpdater implements PronelPanel.LinkSelectionChangeListener
    {
        public void linkSelectionChanged(Link selectedLink) {
            boolean learnLink;
            boolean selected = selectedLink != null;
       
            if (!selected) {
                reportModelSize();
                include.setEnabled(false);
                exclude.setEnabled(false);
                show_minimal.setEnabled(false);
                directForward.setEnabled(false);
                directBackward.setEnabled(false);
                undo.setEnabled(networkPanel.getUndoQueue().canUndo());
            }
            else {
                learnLink = selectedLink instanceof UncertainLink;
                exclude.setEnabled(learnLink);
                include.setEnabled(learnLink);
                // Both instanceof tests are applied to the same link, so each group of buttons is
                // set independently; a link of neither type leaves every decision button disabled.
                show_minimal.setEnabled(learnLink);

                learnLink = selectedLink instanceof CertainUndirectedLink;
                directForward.setEnabled(learnLink);
                directBackward.setEnabled(learnLink);
                if (learnLink)
                    assignIconsToDirectButtons(selectedLink);

                Node n1 = selectedLink.parent;
                Node n2 = selectedLink.child;
                // If the independence test throws, the error is reported and no p-value is shown.
                double p_value = 1.0;
                try{	    	
                    p_value =  n1.getAPINode().getDataIndependency(n2.getAPINode());
                    writePValue(p_value);
                }catch (ExceptionGarveren e){
                    // If the independence test fails, the status falls back to the model size so
                    // no stale p-value stays on screen.
                    reportModelSize();
                    new GarverenGUIError(e);
                }

            }
        }
    }

    /**
     * Writes the status as "p-value = " followed by formatDouble's text, for example "p-value =
     * 0.0312".
     */
    protected void writePValue(double p_value){
        writeStatus("p-value = "+formatDouble(p_value));
    }

    /**
     * Forces '.' as the decimal separator whatever the locale and turns off grouping. If the
     * magnitude is at least 0.0001, up to four fraction digits are kept, so 0.031249 becomes
     * "0.0312" and 1.0 becomes "1". Smaller values switch to the pattern "0E0", so 0.0000345
     * becomes "3E-5" and 0 becomes "0E0". The cast assumes the default NumberFormat is a
     * DecimalFormat.
     */
    private String formatDouble(double p_value) {
        try {
            DecimalFormat nf = (java.text.DecimalFormat) NumberFormat.getInstance();
            DecimalFormatSymbols dfs = nf.getDecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            nf.setDecimalFormatSymbols(dfs);
            nf.setGroupingUsed(false);
            if (Math.abs(p_value) >=0.0001)
                nf.setMaximumFractionDigits(4);
            else{
                nf.applyPattern("0E0");
            }
            return nf.format(p_value);
        }
        catch(NumberFormatException ex) {
            return "0.0";
        }
    }

    /**
     * Called by the panel after it completes an action. The action may have changed the structure,
     * so every selection-dependent button is disabled, undo is refreshed from the queue and the
     * model size is shown again.
     */
    private class ActionPerformed implements PronelPanel.ActionPerformedListener
    {
        public void actionPerformed() {
            exclude.setEnabled(false);
            include.setEnabled(false);
            show_minimal.setEnabled(false);
            directForward.setEnabled(false);
            directBackward.setEnabled(false);
            undo.setEnabled(networkPanel.getUndoQueue().canUndo());
            reportModelSize();
        }
    }

    /**
     * PronelContainer supplies a matching forward and backward image for this link, so both
     * buttons show the two possible directions.
     */
    private void assignIconsToDirectButtons(Link link) {
        PronelContainer.DirectButtonImages images = PronelContainer.getDirectButtonImages(link);
        directForward.setIcon(images.forwardImage);
        directBackward.setIcon(images.backwardImage);
    }

    /**
     * Ctrl+Down or Ctrl+Numpad2 zooms by 0.9 and Ctrl+Up or Ctrl+Numpad8 zooms by 10/9, so one
     * step up undoes one step down (0.9 * 10/9 = 1). These two checks run before the switch, which
     * has no case for those keys. Any exception from a shortcut is shown as an error dialog rather
     * than propagated.
     */
    protected void receiveKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        try{
            if ((keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_NUMPAD2) && event.isControlDown()) {
                // zoom returns the new scale, or a value of 0 or less when the result would leave
                // the allowed range. The percentage is truncated, so three steps down give 0.729,
                // shown as 72%.
                double newScale = networkPanel.zoom(0.9);
                if (newScale > 0)
                    writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + ((int)(newScale*100)) +
                                "%");
                else
                    writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
            }

            if ((keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_NUMPAD8) && event.isControlDown()) {
                double newScale = networkPanel.zoom(10.0/9.0);
                if (newScale > 0)
                    writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + ((int)(newScale*100)) +
                                "%");
                else
                    writeStatus("Unable to scale network (1 <= scale factor <= 10000)");

            }
      
            switch(keyCode) {
                // Ctrl resets the scale to 1.0 and Shift zooms to fit; with both held the fit
                // factor is applied second and wins. Here the percentage is rounded with rint
                // instead of truncated.
                case KeyEvent.VK_HOME: {
                    double newScale = 0;
                    if (event.isControlDown()) {
                        networkPanel.setScaleFactor(1.0);
                        newScale = 1;
                    }
                    if (event.isShiftDown()) {
                        newScale = ZoomingPane.computeFitFactor(networkPanel);
                        networkPanel.setScaleFactor(newScale);
                    }
                    if (newScale > 0)
                        writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") +
                                    ((int)Math.rint(newScale*100)) + "%");
                    break;
                }
          
                // Ctrl toggles snap-to-grid and reports the new state; Shift snaps the selected
                // nodes, and a message appears only when the panel reports that it did so.
                case KeyEvent.VK_COMMA: {
                    if (event.isControlDown()) {
                        networkPanel.snapToGrid(!networkPanel.snapToGrid());
                        writeStatus("Snap to grid " + (networkPanel.snapToGrid() ? "on" : "off"));
                    }
            
                    if (event.isShiftDown() && networkPanel.snapSelectedNodesToGrid())
                        writeStatus(GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
                    break;
                }
            
                case KeyEvent.VK_PERIOD: {
                    if (event.isControlDown()) {
                        networkPanel.showGrid(!networkPanel.showGrid());
                        writeStatus(GarverenGUIConstants.get("str_grid_") + ((networkPanel.showGrid()) ?
                                                                          GarverenGUIConstants.get("str_on") :
                                                                          GarverenGUIConstants.get("str_off")));
                    }
                    break;
                }

                // computeSelectedFitZoom returns a percentage, hence the division by 100 before it
                // is used as a scale factor; the view then scrolls to the selection.
                case KeyEvent.VK_END: {
                    if (event.isShiftDown()) {
                        networkPanel.setScaleFactor(ZoomingPane.computeSelectedFitZoom(networkPanel)/100.0);
                        networkPanel.scrollToSelected();
                        writeStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
                    }
                    break;
                }

                // Runs whatever modifiers are held, so a plain A also selects all nodes. The
                // message uses the singular form when the network has exactly one node.
                case KeyEvent.VK_A: {
                    networkPanel.selectAllNodes();
                    if (networkPanel.selectedNodes.size() == 1)
                        writeStatus(GarverenGUIConstants.get("str_node_selected"));
                    else
                        writeStatus(GarverenGUIConstants.get("str_all_") + networkPanel.selectedNodes.size() + GarverenGUIConstants.get("str__nodes_selected"));
                    break;
                }
            
                default: {
                    break;
                }
            }
        }catch(Exception e){
            new GarverenGUIError(e);
        }
    }

    /**
     * The model size comes from the panel and is prefixed with a localized label.
     */
    private void reportModelSize(){
        writeStatus(GarverenGUIConstants.get("str_model_size_")+networkPanel.getModelSize());
    }  

    /**
     * Modal dialog with two lists side by side: the minimal solutions on the left and the edges of
     * the chosen solution on the right. It assumes the first selected link is an UncertainLink,
     * which holds because show_minimal is enabled only for that link type.
     */
    private class ShowMinimalDialog extends JDialog
    {
        Vector<MinimalSolution> groupData;
        PronelPanel panel;
        JList groups, links;
        JButton select;

        public ShowMinimalDialog(PronelPanel p, Dialog parent) {
            super(parent, GarverenGUIConstants.get("str_minimal_solutions"), true);
            panel = p;
            groupData = new Vector<MinimalSolution>();
    
            // The content is built while groupData is still empty. A JList created from a Vector
            // reads that Vector directly, so solutions added below still appear once the dialog is
            // packed and shown.
            setContentPane(createContent());

            try {
                // Each solution's id is the list size before it is added, so the solutions are
                // numbered 0, 1, 2 in the order the region returns them.
                for (UncertainEdgeList uelist : ((UncertainLink)p.selectedLinks.get(0)).getAmbiguousRegion().getAPIRegion().getMinimalSolutions())
                    groupData.add(new MinimalSolution(uelist, groupData.size()));
            }
            catch (Exception ex)
                {
                    new GarverenGUIError(ex);
                }
        }
  
        private JPanel createContent() {
            JPanel mainPanel = new JPanel(new BorderLayout());
            JPanel tmpPanel = new JPanel(new GridLayout(1, 2));
      
            groups = new JList(groupData);
            tmpPanel.add(new JScrollPane(groups));
            groups.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent evt) {
                        // Replacing the link list's data clears its selection, so Select is
                        // disabled again until an edge is picked.
                        links.setListData(((MinimalSolution)groups.getSelectedValue()).getNames());
                        select.setEnabled(links.getSelectedIndex() >= 0);
                    }
                });
      
            links = new JList();
            // Selecting an edge shows its weight, the product of the two nodes' state counts (3
            // and 4 states give 12), and its independence p-value formatted like the main panel's.
            // The cast assumes both nodes are DiscreteChanceNodes; any failure is shown as an
            // error.
            links.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent evt) {
                        select.setEnabled(links.getSelectedIndex() >= 0);
                        if(links.getSelectedIndex() >=0){
                            MinimalSolution ms = (MinimalSolution) groups.getSelectedValue();
                            UncertainEdge edge = ms.links[links.getSelectedIndex()];
                            try {
                                COM.garveren.HAPI.DiscreteChanceNode n1 = (COM.garveren.HAPI.DiscreteChanceNode)edge.getFirstNode();
                                COM.garveren.HAPI.DiscreteChanceNode n2 = (COM.garveren.HAPI.DiscreteChanceNode)edge.getSecondNode();
                                int weight = n1.getNumberOfStates()*n2.getNumberOfStates();
                                double p_value = n1.getDataIndependency(n2);
                                writeStatus(GarverenGUIConstants.get("str_weight_equals")+weight+
                                            GarverenGUIConstants.get("str__p_value_equals")+formatDouble(p_value));
                                System.err.println("BeliegBarnode l560 : compile (do first a qualitative and compute clique size");
                            }
                            catch(Exception ex){
                                new GarverenGUIError(ex);
                            }
                        }
                    }
                });
            tmpPanel.add(new JScrollPane(links));
            mainPanel.add(tmpPanel);
      
            tmpPanel = new JPanel(new FlowLayout());
            select = new JButton(GarverenGUIConstants.get("str_select"));
            // Applies the whole chosen solution, closes the dialog, then rebuilds and repaints the
            // panel and calls its updateComplete. If select throws, the dialog stays open and the
            // error is shown.
            select.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            ((MinimalSolution)groups.getSelectedValue()).select();
                            dispose();
                            panel.rebuildPronel();
                            panel.repaint();
                            panel.updateComplete();
                        } catch (Exception ex) {
                            new GarverenGUIError(ex);
                        }
                    }
                });
            select.setEnabled(false);
      
            // Cancel only closes the dialog; nothing is decided.
            JButton b = new JButton(GarverenGUIConstants.get("CANCEL_BUTTON_LABEL"));
            b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        dispose();
                    }
                });
            tmpPanel.add(b);
            tmpPanel.add(select);
      
            mainPanel.add(tmpPanel, BorderLayout.SOUTH);

            return mainPanel;
        }

        /**
         * One minimal solution: the edges it contains, their "first - second" display names kept
         * in the same order, and the number shown in the list through toString.
         */
        private class MinimalSolution
        {
            UncertainEdge[] links;
            String[] names;
            int id;

            public MinimalSolution(UncertainEdgeList ml, int id) {
                this.id = id;
                links = ml.toArray(new UncertainEdge[0]);
                names = new String[links.length];
                // A node title that cannot be read produces a localized error placeholder for that
                // entry only, so the other names are still built.
                for (int i = 0; i < names.length; i++)
                    try {
                        names[i] = GarverenGUIUtils.getNodeTitle(links[i].getFirstNode()) + " - " +
                            GarverenGUIUtils.getNodeTitle(links[i].getSecondNode());
                    }
                    catch (Exception ex) {
                        names[i] = GarverenGUIConstants.get("str____error__");
                    }
            }
    
            public String toString() {
                return GarverenGUIConstants.get("str_solution_")+id;
            }
    
            public String[] getNames() {
                return names;
            }
    
            /**
             * Marks each edge as included, in array order. If a decision throws, the edges before
             * it stay decided and the exception goes to the Select handler.
             */
            public void select() throws ExceptionGarveren {
                for (int i = 0; i < links.length; i++)
                    links[i].manualDecision(UncertainEdge.H_EDGE_DECISION_INCLUDE);
            }
        }
    }
    
}
