/*
 * Builds the wizard page where the user edits the starting network for structure learning:
 * instruction text, a toolbar, a scrollable WizardLinkNetworkPanel bound to the shared domain, and
 * a footer with a read-only message box and a Close button. Each toolbar action is an inner class
 * that holds the same network panel and calls into it to import, switch tool mode, zoom, swap or
 * delete. State flows both ways between page and panel: the panel receives references to the
 * scroller, this page, the message box and the swap and delete buttons, while swap and delete
 * disable both buttons after acting. preparePanel rebuilds the whole page and, on an
 * ExceptionGarveren, reports it and closes the wizard through the shared state. Every wizard
 * navigation callback accepts the transition.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class BetterLearningWizardStructuralLearningStartingPointPanel extends BetterLearningWizardPage {
    private JDialog parentDialog;
    private BetterLearningWizardStructuralLearningStartingPointPanel self;
    private WizardLinkNetworkPanel networkPanel;
    private JScrollPane networkScroller;
    private JButton selectNetwork;
    private JButton swapButton;
    private JButton deleteButton;
    private JToggleButton selectButton;
    /**
     * Shared wizard state; it supplies the domain the network panel edits and the closeWizard call
     * used when building the page fails.
     */
    private BetterLearningWizard.SharedState share;
    /**
     * Status area handed to the network panel; a new instance is created on each preparePanel
     * call.
     */
    private JTextArea messageBox;

    public BetterLearningWizardStructuralLearningStartingPointPanel(JDialog dialog, BetterLearningWizard.SharedState state) {
        this.parentDialog = dialog;
        this.share = state;
        setLayout(new GridLayout(1, 1));
        // preparePanel does not read its step argument, so 0 only triggers the initial build.
        preparePanel(0);
        requestFocus();
    }

    public String getTitle() {
        return "Structure Learning Starting Point";
    }

    public String getHelpURL() {
        return "";
    }

    public void preparePanel(int step) {
        try {
            // Clears any earlier build, so calling preparePanel again replaces the page instead of
            // stacking a second copy under the GridLayout.
            removeAll();
            JPanel mainPanel = new JPanel(new BorderLayout());
            JPanel headerPanel = new JPanel(new BorderLayout());
            JToolBar toolBar = new JToolBar();
            ButtonGroup toolGroup = new ButtonGroup();
            // createMessageBox also stores the box in the field; it must exist before the network
            // panel, which takes it in its constructor.
            messageBox = createMessageBox();
            networkPanel = new WizardLinkNetworkPanel(share.domain, messageBox);
            // The scroller wraps networkPanel, so it can only be created after the panel above;
            // the panel then gets a reference back to it.
            createNetworkScroller();
            networkPanel.networkScroller = networkScroller;
            networkPanel.host = this;
            JTextArea instructionArea = new JTextArea(GarverenGUIConstants.get("StructuralLearning_GSS_specify_initial_startingpoint"));
            instructionArea.setEditable(false);
            instructionArea.setLineWrap(true);
            instructionArea.setWrapStyleWord(true);
            // Matching the page background makes the read-only text area look like a label.
            instructionArea.setBackground(getBackground());
            if (SettingsParser.getPreferences().useTheme) {
                SyntheticaSettings.setSyntheticaOpaque(messageBox);
                SyntheticaSettings.setSyntheticaOpaque(instructionArea);
            }
            selectNetwork = new JButton(new SelectNetworkTool(networkPanel));
            // Clearing the text after setting the action leaves an icon-only button; otherwise the
            // action name would be shown as its label. The other toolbar buttons do the same.
            selectNetwork.setText("");
            selectNetwork.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information_Tip"));
            selectNetwork.setMargin(new GarverenInsets());
            toolBar.add(selectNetwork);
            toolBar.addSeparator(new Dimension(10, 0));
            selectButton = new JToggleButton();
            selectButton.setAction(new SelectTool(networkPanel));
            selectButton.setText("");
            selectButton.setToolTipText(GarverenGUIConstants.get("str_select_tool"));
            selectButton.setMargin(new GarverenInsets());
            toolBar.add(selectButton);
            // Select and arrow share a ButtonGroup, so only one tool shows as pressed at a time;
            // setSelected changes only that visual state and does not run SelectTool.
            toolGroup.add(selectButton);
            selectButton.setSelected(true);
            JToggleButton arrowButton = new JToggleButton();
            arrowButton.setAction(new ArrowTool(networkPanel));
            arrowButton.setText("");
            arrowButton.setToolTipText("Arrow Tool");
            arrowButton.setMargin(new GarverenInsets());
            toolBar.add(arrowButton);
            toolGroup.add(arrowButton);
            toolBar.addSeparator(new Dimension(10, 0));
            JButton zoomInButton = new JButton();
            zoomInButton.setAction(new ZoomIn(this, networkPanel, false));
            zoomInButton.setText("");
            zoomInButton.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
            zoomInButton.setMargin(new GarverenInsets());
            toolBar.add(zoomInButton);
            JButton zoomOutButton = new JButton();
            zoomOutButton.setAction(new ZoomOut(this, networkPanel, false));
            zoomOutButton.setText("");
            zoomOutButton.setToolTipText(GarverenGUIConstants.get("str_zoom_out_by_ten_percent"));
            zoomOutButton.setMargin(new GarverenInsets());
            toolBar.add(zoomOutButton);
            JButton zoomFitButton = new JButton();
            zoomFitButton.setAction(new ZoomFit(this, networkPanel, false));
            zoomFitButton.setText("");
            zoomFitButton.setToolTipText(GarverenGUIConstants.get("str_zoom_to_fit"));
            zoomFitButton.setMargin(new GarverenInsets());
            toolBar.add(zoomFitButton);
            toolBar.addSeparator(new Dimension(10, 0));
            swapButton = new JButton();
            swapButton.setAction(new SwapTool(networkPanel));
            swapButton.setText("");
            swapButton.setToolTipText(GarverenGUIConstants.get("StructuralLearning_GSS_change_direction_selected_link"));
            swapButton.setMargin(new GarverenInsets());
            toolBar.add(swapButton);
            // Swap and delete start disabled, and the network panel receives references to both
            // through hostSwapButton and hostDeleteButton.
            swapButton.setEnabled(false);
            networkPanel.hostSwapButton = swapButton;
            deleteButton = new JButton();
            deleteButton.setAction(new Delete(networkPanel));
            deleteButton.setText("");
            deleteButton.setToolTipText(GarverenGUIConstants.get("StructuralLearning_GSS_delete_selected_link"));
            deleteButton.setMargin(new GarverenInsets());
            toolBar.add(deleteButton);
            deleteButton.setEnabled(false);
            networkPanel.hostDeleteButton = deleteButton;
            toolBar.setFloatable(false);
            headerPanel.add(instructionArea, "Center");
            headerPanel.add(toolBar, "South");
            mainPanel.add(headerPanel, "North");
            // The scroller takes the center, so it gets whatever space the header and footer
            // leave.
            mainPanel.add(networkScroller, "Center");
            // Left aligned, with 20 px horizontal and 10 px vertical gaps.
            JPanel footerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
            JButton closeButton = new JButton("Close");
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Close writes the starting-point-updated status through the network panel and
                    // only then disposes the dialog.
                    String statusText = GarverenGUIConstants.get("StructuralLearning_GSS_initial_startingpoint_updated");
                    BetterLearningWizardStructuralLearningStartingPointPanel.this.networkPanel.writeStatus(statusText);
                    BetterLearningWizardStructuralLearningStartingPointPanel.this.parentDialog.dispose();
                }
            });
            footerPanel.add(messageBox);
            // Fixed 240 px gap between the message box and the Close button in the left-aligned
            // flow.
            footerPanel.add(Box.createHorizontalStrut(240));
            footerPanel.add(closeButton);
            mainPanel.add(footerPanel, "South");
            add(mainPanel);
            // Node positions and attributes are read only after the panel is in the page; an
            // ExceptionGarveren from these or the steps above goes to the catch.
            networkPanel.rereadNodePositions();
            networkPanel.readNodeAttributes();
        } catch (ExceptionGarveren e) {
            // The page may be left partly built; the error is shown and the whole wizard is closed
            // through the shared state.
            new GarverenGUIError(e);
            share.closeWizard();
        }
    }

    /**
     * Disabled and non-editable so the user cannot type in it; the disabled text colour is set to
     * black so status text stays readable instead of greyed out.
     */
    private JTextArea createMessageBox() {
        this.messageBox = new JTextArea();
        this.messageBox.setLineWrap(true);
        this.messageBox.setWrapStyleWord(true);
        this.messageBox.setEditable(false);
        this.messageBox.setBackground(getBackground());
        this.messageBox.setEnabled(false);
        this.messageBox.setDisabledTextColor(Color.black);
        this.messageBox.setText("");
        return this.messageBox;
    }

    /**
     * Each navigation callback returns true, so this page never blocks going back, next or close.
     */
    public boolean pageReverted() {
        return true;
    }

    public boolean pageFinishedNext() {
        return true;
    }

    public boolean pageFinishedClose(boolean same) {
        return true;
    }

    /**
     * Scroll bars move 15 px per unit step, and the preferred size is 200 by 200, which the
     * BorderLayout center can enlarge.
     */
    private void createNetworkScroller() {
        this.networkScroller = new JScrollPane(this.networkPanel);
        this.networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
        this.networkScroller.getVerticalScrollBar().setUnitIncrement(15);
        this.networkScroller.setPreferredSize(new Dimension(200, 200));
        // Repaints the network panel whenever the visible viewport changes size, such as when the
        // dialog is resized.
        this.networkScroller.getViewport().addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                BetterLearningWizardStructuralLearningStartingPointPanel.this.networkPanel.repaint();
            }
        });
    }

    /**
     * Any exception is shown to the user through GarverenGUIError and not rethrown.
     */
    protected void rereadNodePositions() {
        try {
            this.networkPanel.rereadNodePositions();
            // Repaints after rereading so nodes are drawn at their new positions.
            this.networkPanel.repaint();
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Toolbar action that runs the import-model-information action against the network panel and
     * then reloads the panel from its domain.
     */
    private class SelectNetworkTool extends AbstractAction {
        WizardLinkNetworkPanel networkPanel;

        public SelectNetworkTool(WizardLinkNetworkPanel wlnp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information"), GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.IMPORT.getValue()));
            this.networkPanel = wlnp;
            this.putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            // instanceof is false for null, so a missing panel makes the click do nothing.
            if (this.networkPanel instanceof WizardLinkNetworkPanel) {
                this.reloadWizardLinkNetworkPanel(this.networkPanel, e);
            }
        }

        private void reloadWizardLinkNetworkPanel(WizardLinkNetworkPanel wlnp, ActionEvent e) {
            // Link count before the import, compared after the reload to decide whether to report
            // it. Example: 3 links before and 5 after writes the status message; 3 and 3 writes
            // nothing.
            int nr = wlnp.linkList.size();
            (new GarverenGUIEventHandler.MENU_NETWORK_Select_Network_InformationAction(wlnp, "/icons/20px/", null)).actionPerformed(e);
            try {
                // Reloads the panel from the domain so that imported model information shows up.
                // Failures are logged and shown to the user.
                wlnp.loadNet(wlnp.getDomain());
                if (nr != wlnp.linkList.size()) {
                    wlnp.writeLocalStatus(GarverenGUIConstants.get("StructuralLearning_GSS_import_model_information"));
                }
            } catch (Exception ex) {
                d.log(ex);
                new GarverenGUIError(ex);
            }
        }
    }

    private class SelectTool extends AbstractAction {
        WizardLinkNetworkPanel networkPanel;

        public SelectTool(WizardLinkNetworkPanel wlnp) {
            super(WizardConstants.SELECT_TOOL, GarverenGUIConstants.readImageIcon("/icons/30px/" + GarverenIcons.ARROW.getValue()));
            this.networkPanel = wlnp;
        }

        public void actionPerformed(ActionEvent e) {
            // Mode 0 belongs to the select toggle; ArrowTool switches the panel to mode 1.
            this.networkPanel.setMode(0);
        }
    }

    private class ArrowTool extends AbstractAction {
        WizardLinkNetworkPanel networkPanel;

        public ArrowTool(WizardLinkNetworkPanel wlnp) {
            super(WizardConstants.ARROW_CONSTRAINT_TOOL, GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.ARROW_CONSTRAINT.getValue()));
            this.networkPanel = wlnp;
        }

        public void actionPerformed(ActionEvent e) {
            this.networkPanel.setMode(1);
        }
    }

    private class SwapTool extends AbstractAction {
        WizardLinkNetworkPanel networkPanel;

        public SwapTool(WizardLinkNetworkPanel wlnp) {
            super(WizardConstants.SELECT_TOOL, GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.SWAP_ARROW.getValue()));
            this.networkPanel = wlnp;
        }

        public void actionPerformed(ActionEvent e) {
            // After the swap both swap and delete are disabled until the network panel enables
            // them again.
            this.networkPanel.swapSelectedObjects();
            BetterLearningWizardStructuralLearningStartingPointPanel.this.swapButton.setEnabled(false);
            BetterLearningWizardStructuralLearningStartingPointPanel.this.deleteButton.setEnabled(false);
        }
    }

    private class Delete extends AbstractAction {
        WizardLinkNetworkPanel networkPanel;

        public Delete(WizardLinkNetworkPanel wlnp) {
            super(WizardConstants.DELETE, GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.DELETE.getValue()));
            this.networkPanel = wlnp;
        }

        public void actionPerformed(ActionEvent e) {
            // Like SwapTool, the delete leaves both buttons disabled.
            this.networkPanel.deleteSelectedObjects();
            BetterLearningWizardStructuralLearningStartingPointPanel.this.deleteButton.setEnabled(false);
            BetterLearningWizardStructuralLearningStartingPointPanel.this.swapButton.setEnabled(false);
        }
    }
}
