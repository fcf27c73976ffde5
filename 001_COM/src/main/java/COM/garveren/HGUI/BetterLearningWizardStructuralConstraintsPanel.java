/*
 * A wizard page on which the user draws structural constraints between the nodes of the learning
 * domain. Each call to preparePanel rebuilds the page from scratch: a read-only prompt, a toolbar,
 * and a scrollable WizardNetworkPanel bound to share.domain. The five toggle tools set a numeric
 * mode on that panel, and the same numbers 1 to 4 come back as LinkConstraint types when saving.
 * Moving to the next page writes the drawn constraints into the domain. The save button instead
 * copies them onto node attributes only for as long as it takes to write a net file, then removes
 * them again.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Constraint panel for the Wizard
 * 
 */
public class BetterLearningWizardStructuralConstraintsPanel
        extends BetterLearningWizardPage{

    /**
    * Node panel with embedded network
    */
    private WizardNetworkPanel networkPanel;
    /**
    * Scrollpane for network panel
    */
    private JScrollPane networkScroller;
    /**
     * Toolbar buttons that preparePanel recreates on every call, so they always act on the current
     * network panel.
     */
    private JButton printNet;
    private JButton importSettings;
    private JButton saveConstraints;

    /**
     * Starts disabled, and the Delete action disables it again after each delete; it is also
     * handed to the network panel through hostDeleteButton.
     */
    private JButton deleteButton;

    /**
     * Kept as a field so setSelectMode can reselect the select tool after the other tools have
     * been used.
     */
    private JToggleButton selectButton;

    public BetterLearningWizardStructuralConstraintsPanel() {
        super();
        // A 1x1 grid makes the single content panel that preparePanel adds fill the whole page.
        setLayout(new GridLayout(1, 1));
    }

    @Override
    public String getTitle() {
        return WizardConstants.STRUCTURAL_CONSTRAINTS_TITLE;
    }

    @Override
    public String getHelpURL() {
        return "pages/Manual/Wizards/HelpPanes/LearningWizard/StructureConstraints.html";
    }


    @Override
    public void preparePanel(int type){
        try{
            // Clears the previous content so that repeated visits to this page do not stack copies
            // of the layout; the old network panel and its drawn links are replaced too.
            removeAll();
            JPanel cPanel = new JPanel(new BorderLayout());
            JPanel aPanel = new JPanel(new BorderLayout());
            JToolBar tBar = new JToolBar();
            ButtonGroup bGroup = new ButtonGroup();
            networkPanel = new WizardNetworkPanel(share.domain);
            // Must run after networkPanel is assigned, because the scroll pane wraps whatever that
            // field holds; the panel then gets back-references to its scroller and to this page.
            createNetworkScroller();
            networkPanel.networkScroller = this.networkScroller;
            networkPanel.host = this;
            
            JTextArea mainText = new JTextArea(WizardConstants.STRUCTURAL_CONSTRAINTS_PROMPT);
            mainText.setEditable(false);
            mainText.setLineWrap(true);
            mainText.setWrapStyleWord(true);
            // Matching the page background makes the non-editable, word-wrapped text read as a
            // label rather than an input box.
            mainText.setBackground(getBackground());
            if ( (SettingsParser.getPreferences()).useTheme){
                    SyntheticaSettings.setSyntheticaOpaque(mainText);
                    SyntheticaSettings.setSyntheticaOpaque(tBar);
            }
            printNet = new JButton();
            // The print and import actions are given the network panel and the button itself, and
            // the text is blanked afterwards so that only the icon shows.
            printNet.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction(networkPanel,"/icons/20px/", printNet));
            printNet.setText("");
            printNet.setToolTipText(GarverenGUIConstants.get("str_print_network"));
            printNet.setMargin(new GarverenInsets());
            tBar.add(printNet);

            importSettings = new JButton();
            importSettings.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction(networkPanel,"/icons/20px/", importSettings));
            importSettings.setText("");
            importSettings.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information_Tip"));
            importSettings.setMargin(new GarverenInsets());
            tBar.add(importSettings);

            saveConstraints = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.SAVE.getValue()));
            saveConstraints.setText("");
            saveConstraints.setToolTipText(WizardConstants.STRUCTURAL_CONSTRAINTS_Save_Tip);
            saveConstraints.setMargin(new GarverenInsets());
            // Any failure while saving is reported and then ends the whole wizard, not just the
            // save.
            saveConstraints.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent e) {
                    try{
                        saveConstraints();
                    }catch(Exception ex){
                        new GarverenGUIError(ex);
                        share.closeWizard();
                    }

                }
            });
            tBar.add(saveConstraints);

            // All five tool toggles go into bGroup, so only one can be selected at a time; their
            // actions set networkPanel modes 0 (select), 1 (arrow), 2 (no arrow), 3 (link) and 4
            // (no link).
            tBar.addSeparator(new Dimension(10,0));
            selectButton = new JToggleButton();
            selectButton.setAction(new SelectTool(networkPanel));
            selectButton.setText("");
            selectButton.setToolTipText(GarverenGUIConstants.get("str_select_tool"));
            selectButton.setMargin(new GarverenInsets());
            tBar.add(selectButton);
            bGroup.add(selectButton);
            selectButton.setSelected(true);

            JToggleButton arrowConstraintButton = new JToggleButton();
            arrowConstraintButton.setAction(new ArrowConstraintTool(networkPanel));
            arrowConstraintButton.setText("");
            arrowConstraintButton.setToolTipText(GarverenGUIConstants.get("str_arrow_constraint_tool"));
            arrowConstraintButton.setMargin(new GarverenInsets());
            tBar.add(arrowConstraintButton);
            bGroup.add(arrowConstraintButton);

            JToggleButton noArrowConstraintButton = new JToggleButton();
            noArrowConstraintButton.setAction(new NoArrowConstraintTool(networkPanel));
            noArrowConstraintButton.setText("");
            noArrowConstraintButton.setToolTipText(GarverenGUIConstants.get("str_no_arrow_constraint_tool"));
            noArrowConstraintButton.setMargin(new GarverenInsets());
            tBar.add(noArrowConstraintButton);
            bGroup.add(noArrowConstraintButton);

            JToggleButton linkConstraintButton = new JToggleButton();
            linkConstraintButton.setAction(new LinkConstraintTool(networkPanel));
            linkConstraintButton.setText("");
            linkConstraintButton.setToolTipText(GarverenGUIConstants.get("str_link_constraint_tool"));
            linkConstraintButton.setMargin(new GarverenInsets());
            tBar.add(linkConstraintButton);
            bGroup.add(linkConstraintButton);

            JToggleButton noLinkConstraintButton = new JToggleButton();
            noLinkConstraintButton.setAction(new NoLinkConstraintTool(networkPanel));
            noLinkConstraintButton.setText("");
            noLinkConstraintButton.setToolTipText(GarverenGUIConstants.get("str_no_link_constraint_tool"));
            noLinkConstraintButton.setMargin(new GarverenInsets());
            tBar.add(noLinkConstraintButton);
            bGroup.add(noLinkConstraintButton);

            tBar.addSeparator(new Dimension(10,0));
            
            JButton zIn = new JButton();
            zIn.setAction(new ZoomIn(this, networkPanel));
            zIn.setText("");
            zIn.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
            zIn.setMargin(new GarverenInsets());
            tBar.add(zIn);
            JButton zOut = new JButton();
            zOut.setAction(new ZoomOut(this, networkPanel));
            zOut.setText("");
            zOut.setToolTipText(GarverenGUIConstants.get("str_zoom_out_by_ten_percent"));
            zOut.setMargin(new GarverenInsets());
            tBar.add(zOut);
            JButton zFit = new JButton();
            zFit.setAction(new ZoomFit(this, networkPanel));
            zFit.setText("");
            zFit.setToolTipText(GarverenGUIConstants.get("str_zoom_to_fit"));
            zFit.setMargin(new GarverenInsets());
            tBar.add(zFit);

            JButton resizeButton = new JButton();
            // The resize button is a two-state toggle whose state is its own label text, compared
            // again for every node.
            resizeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                        for (Node nodes : networkPanel.nodeList) {
                            try {
                                // In fit state each node gets width name length times 10 and keeps
                                // its unscaled height. For example, the name "Weight" gives width
                                // 60, and a height of 60 at scaleFactor 1.5 gives 40 after the int
                                // cast. In the other state every node returns to 80x40.
                                if (Objects.equals(resizeButton.getText(), GarverenGUIConstants.get("RESIZE_NODE_TO_FIT_NODE_NAME"))){
                                    nodes.updateSize(nodes.getName().length() * 10, (int) (nodes.height / nodes.scaleFactor));
                                    nodes.repaint();
                                } else {
                                    nodes.updateSize(80, 40);
                                }
                            } catch (ExceptionGarveren ex) {
                                // actionPerformed cannot throw the checked ExceptionGarveren, so it
                                // is wrapped. The wrap stops the loop at the failing node.
                                throw new RuntimeException(ex);
                            }
                        }

                        // The label flips only after the loop finishes, so an exception from a
                        // node leaves the label, and therefore the next action, unchanged.
                        if (Objects.equals(resizeButton.getText(), GarverenGUIConstants.get("RESIZE_NODE_TO_FIT_NODE_NAME"))){
                            resizeButton.setText(GarverenGUIConstants.get("RESET_NODE_SIZES"));
                        } else {
                            resizeButton.setText(GarverenGUIConstants.get("RESIZE_NODE_TO_FIT_NODE_NAME"));
                        }
                    networkPanel.revalidate();
                    networkPanel.repaint();
                }
            });

            // The initial label is the fit label, so the first click fits the nodes to their names
            // and the second click resets them.
            resizeButton.setText(GarverenGUIConstants.get("RESIZE_NODE_TO_FIT_NODE_NAME"));
            resizeButton.setToolTipText(GarverenGUIConstants.get("RESIZE_NODE_TO_FIT_NODE_NAME"));
            resizeButton.setMargin(new GarverenInsets());
            tBar.add(resizeButton);

            tBar.addSeparator(new Dimension(10,0));
            deleteButton = new JButton();
            deleteButton.setAction(new Delete(networkPanel));
            deleteButton.setText("");
            deleteButton.setToolTipText(GarverenGUIConstants.get("str_delete_selected_constraint_link"));
            deleteButton.setMargin(new GarverenInsets());
            tBar.add(deleteButton);
            // Nothing is selected yet when the page opens, so delete starts disabled.
            deleteButton.setEnabled(false);
            networkPanel.hostDeleteButton = deleteButton;
            tBar.add(new NodeSelectorField(networkPanel));
            tBar.setFloatable(false);

            
            aPanel.add(mainText, BorderLayout.CENTER);
            aPanel.add(tBar, BorderLayout.SOUTH);
            cPanel.add(aPanel, BorderLayout.NORTH);
            cPanel.add(networkScroller, BorderLayout.CENTER);
            // setSelectMode only moves the toggle, so the panel mode is also set to 0 explicitly
            // to keep the two in step.
            setSelectMode();
            networkPanel.setMode(0);
            add(cPanel);

            // Node positions and attributes are read after the panel is built and added, and the
            // status line shows the number of cases in the domain.
            networkPanel.rereadNodePositions();
            networkPanel.readNodeAttributes();
            share.writeWizardStatus(GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_Model_Contains_MSG")+share.domain.getNumberOfCases()+" cases");
            // On this page the user can go back or forward, but the close button is disabled.
            share.backButton.setEnabled(true);
            share.nextButton.setEnabled(true);
            share.closeButton.setEnabled(false);
            // The fit factor is computed on a later event-queue pass, once layout has given the
            // network panel a size, and the result is applied as its scale factor.
            SwingUtilities.invokeLater(() -> {
                double fact = 0;
                networkPanel.setScaleFactor( fact = ZoomingPane.computeFitFactor( networkPanel ) );

            });
            
        }catch(ExceptionGarveren ex){
            // An ExceptionGarveren while building the page shows the error and closes the wizard.
            new GarverenGUIError(ex);
            share.closeWizard();
        }
    }

    /**
     * Returning false keeps the wizard on this page, and this happens whenever writing the
     * constraints into the domain fails. Only an exact match on the C-identifier message gets a
     * plain modal dialog; any other message goes through GarverenGUIError.
     */
    @Override
    public boolean pageFinishedNext() {
        try{
            networkPanel.writeConstraintsToDomain();
        }
        catch (ExceptionGarveren e){
            if(Objects.equals(e.getMessage(), "Names used for classes, nodes, and attributes must have the same form as a C identifier.")) {
                // A null owner centres this modal dialog on the screen, and setVisible blocks
                // until the user closes it.
                JDialog dialog = new JDialog((Frame)null, "Error!");
                dialog.add(new JLabel("Names used for classes, nodes, and attributes must have the same form as a C identifier."));
                dialog.setModal(true);
                dialog.setResizable(false);
                dialog.setLocationRelativeTo(null);
                dialog.pack();
                dialog.setVisible(true);
                return false;
            }
            new GarverenGUIError(e);
            return false;
        }
        return true;
    }

    /**
     * Closing never needs cleanup here, forced or not.
     */
    @Override
    public boolean pageFinishedClose(boolean forced) {
        return true;
    }

    @Override
    public boolean pageReverted() {
        return true;
    }

    /**
     * setSelected does not fire the button's action, so this changes only the toggle state and
     * never the panel mode.
     */
    protected void setSelectMode(){
        selectButton.setSelected(true);
    }

    private void createNetworkScroller(){
        networkScroller = new JScrollPane(networkPanel);
        // Each scroll step moves 15 pixels, and the small 200x200 preferred size leaves the real
        // size to the surrounding layout.
        networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
        networkScroller.getVerticalScrollBar().setUnitIncrement(15);
        networkScroller.setPreferredSize(new Dimension(200, 200));
        // The network panel is repainted whenever the visible viewport area changes size.
        networkScroller.getViewport().addComponentListener(
            new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent event) {
                    networkPanel.repaint();
                }
            }
        );
    }
    
     /**
      * Each tool action keeps its own reference to the panel it was built with, which shadows the
      * outer field, so it always targets that panel.
      */
     private class SelectTool extends AbstractAction {

        WizardNetworkPanel networkPanel;
        public SelectTool(WizardNetworkPanel pnet){
            super(WizardConstants.SELECT_TOOL, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.CURSOR.getValue()));
            networkPanel = pnet;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            networkPanel.setMode(0);
        }


    }

    private class ArrowConstraintTool extends AbstractAction {

        WizardNetworkPanel networkPanel;
        public ArrowConstraintTool(WizardNetworkPanel pnet){
            super(WizardConstants.ARROW_CONSTRAINT_TOOL, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.ARROW_CONSTRAINT.getValue()));
            networkPanel = pnet;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
             networkPanel.setMode(1);
        }
    }

    private class NoArrowConstraintTool extends AbstractAction {

        WizardNetworkPanel networkPanel;
        public NoArrowConstraintTool(WizardNetworkPanel pnet){
            super(WizardConstants.NO_ARROW_CONSTRAINT_TOOL, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.NO_ARROW_CONSTRAINT.getValue()));
            networkPanel = pnet;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            networkPanel.setMode(2);
        }
    }

    private class LinkConstraintTool extends AbstractAction {

        WizardNetworkPanel networkPanel;
        public LinkConstraintTool(WizardNetworkPanel pnet){
                super(WizardConstants.LINK_CONSTRAINT_TOOL, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.CONSTRAINT_LINK.getValue()));
                networkPanel = pnet;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            networkPanel.setMode(3);
        }
    }

    private class NoLinkConstraintTool extends AbstractAction {

        WizardNetworkPanel networkPanel;
        public NoLinkConstraintTool(WizardNetworkPanel pnet){
                super(WizardConstants.NO_LINK_CONSTRAINT_TOOL, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.NO_CONSTRAINT_LINK.getValue()));
                networkPanel = pnet;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            networkPanel.setMode(4);
        }
    }

    protected JButton getDeleteButton(){
        return deleteButton;
    }

    /**
     * Deletes whatever the network panel has selected, then disables the button, since nothing is
     * selected afterwards.
     */
    private class Delete extends AbstractAction {

        WizardNetworkPanel networkPanel;

        public Delete(WizardNetworkPanel pnet){
                super(WizardConstants.DELETE, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.DELETE.getValue()));
                networkPanel = pnet;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            networkPanel.deleteSelectedObjects();
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Unlike reinitialize, a failure here is only reported and the wizard stays open.
     */
    protected void rereadNodePositions(){
        try{
            networkPanel.rereadNodePositions();
            networkPanel.repaint();
        }catch(Exception ex){
            new GarverenGUIError(ex);
        }
    }

    /**
     * Each link is deselected before the list is cleared, and node positions are then read again;
     * any failure reports the error and closes the wizard.
     */
    protected void reinitialize(){
        try{
            for (Link link : networkPanel.linkList) {
                link.deselect();
            }
            networkPanel.linkList.clear();
            networkPanel.rereadNodePositions();
        }catch(Exception ex){
            new GarverenGUIError(ex);
            share.closeWizard();
        }
    }

    /**
     * Saves the net with the constraints attached; if the user cancels the file dialog, nothing is
     * changed.
     */
    private void saveConstraints() throws ExceptionGarveren {
        GarverenFileLoader hfl;
        // The file chooser starts at the most recent file when one exists, and otherwise uses the
        // loader's default location.
        File mrf = Garveren.mainFrame.getMostRecentFile();
        if (mrf==null) hfl = new GarverenFileLoader(GarverenFileLoader.NET_57_FILE,GarverenFileLoader.SAVE_NET);
        else hfl = new GarverenFileLoader(GarverenFileLoader.NET_57_FILE,mrf,GarverenFileLoader.SAVE_NET);
        // A throwaway frame owns the save dialog and is disposed as soon as the dialog returns.
        JFrame dialogOwner = new JFrame();
        int dialogResult = hfl.showSaveDialog(dialogOwner);
        dialogOwner.dispose();
        if (dialogResult == JFileChooser.APPROVE_OPTION) { //Show a save dialog
            for (Link p:networkPanel.linkList) {
                // Only LinkConstraint entries are stored; other links in linkList are skipped.
                if (p instanceof LinkConstraint) { // Store each constraint as an attribute on the parent node
                    String tempStr = "";
                    int temp =((LinkConstraint)p).getType();
                    // Types 1 to 4 match the tool modes, and any other value is stored with the
                    // invalid label.
                    switch(temp){
                        case(1):
                            tempStr = GarverenGUIConstants.get("str_arrow");
                            break;

                        case(2):
                            tempStr = GarverenGUIConstants.get("str_noarrow");
                            break;

                        case(3):
                            tempStr = GarverenGUIConstants.get("str_link");
                            break;

                        case(4):
                            tempStr = GarverenGUIConstants.get("str_nolink");
                            break;

                        default:
                            tempStr = GarverenGUIConstants.get("str_invalid");
                            break;
                    }
                    // The attribute goes on the parent node, keyed by the child's name. For
                    // example, an arrow constraint from A to B sets HR_Constraint_B on A to the
                    // arrow label, so a second constraint from A to B overwrites the first.
                    p.parent.getAPINode().setAttribute("HR_Constraint_"+p.child.getName(), tempStr);
                }
            }

            // Marks the network as a whole as carrying constraint attributes.
            networkPanel.getHome().setAttribute("HR_Has_Constraints", "yes");

            // flipNet is called once before the save and once in the finally block, so the two
            // calls always come in pairs.
            GarverenNetworkFrame.flipNet(networkPanel.getHome());
            try {
                networkPanel.getHome().saveAsNet(hfl.getSelectedFile().getAbsolutePath()); //Save the net
            } finally {
                GarverenNetworkFrame.flipNet(networkPanel.getHome());

                for (Link p:networkPanel.linkList) {
                    if (p instanceof LinkConstraint) { // Remove the constraint attributes again after saving
                        // Setting each attribute to null takes off the values added above, using
                        // the same parent and child pairs.
                        p.parent.getAPINode().setAttribute("HR_Constraint_"+p.child.getName(), null);
                    }
                }

                networkPanel.getHome().setAttribute("HR_Has_Constraints", null);
            }
        }
    }
}
