/*
 * A wizard step that shows the dependence graph found in the data and lets the user filter its
 * links with a slider. The constructor prepares the shared network panel, builds a toolbar, the
 * scrolled graph view and a DependenceSlider, then reports the model size. Every slider change
 * flows through readSlider into networkPanel.setThreshold, and the threshold is echoed in the
 * status line. Two toggle buttons switch between the directed and the marginal graph. Two
 * constraint toggles show forced links; while either is selected the slider and the scale buttons
 * are disabled, with their prior enablement kept in the *WasEnabled fields.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DataDependencesPanel extends WizardPanel {

    /**
     * The network panel displaying the directed or undirected dependence
     * graph.
     */

    private WizardNetworkPanel networkPanel;

    /**
     * Layout manager holding all panes and components.
     */

    private JPanel mainPanel;

    /**
     * Scroller displaying networkPanel.
     */

    private JScrollPane networkScroller;

    /**
     * Home class of the model.
     */

    private COM.garveren.HAPI.Class homeClass;

    /**
     * Toggle button for displaying links representing the link scores.
     */
    private JToggleButton directedLinksButton;

    /**
     * Toggle button for displaying links representing the marginal link
     * scores.
     */

    private JToggleButton undirectedLinksButton;

    /**
     * Toggle button for displaying links representing the data that forces a
     * link to be present.
     */
    private JToggleButton linkConstraintsButton;

    /**
     * Toggle button for displaying links representing the data that forces a
     * link to be absent.
     */

    private JToggleButton noLinkConstraintsButton;


    /**
     * Button for printing the current network.
     */

    private JButton printNet;


    /**
     * Button for importing model information.
     */

    private JButton importSettings;


    /**
     * Button for viewing the log file.
     */

    private JButton viewLog;


    /**
     * Button for stretching the slider scale.
     */

    private JButton stretchScaleButton;


    /**
     * Button for compressing the slider scale.
     */

    private JButton compressScaleButton;


    /**
     * Slider for filtering out weak links and resolving cycles.
     */

    private DependenceSlider slider;


    /**
     * Does stretchScaleButton allow itself to be enabled?
     */

    private boolean stretchScaleButtonWasEnabled;


    /**
     * Does compressScaleButton allow itself to be enabled?
     */

    private boolean compressScaleButtonWasEnabled;

    /**
     * Create a data dependences panel for the given network panel.
     */

    public DataDependencesPanel(WizardNetworkPanel networkPanel, JButton[] nav) {
        // The panel registers itself with the network panel before anything else, so the calls
        // that follow can refer back to it.
        super("Data Dependences", nav);
        setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/data_dependences.jpg")));
        this.networkPanel = networkPanel;
        networkPanel.setDataDependencesPanel(this);

        networkPanel.readLinks();

        // Both constraint overlays start hidden to match the constraint toggle buttons, which are
        // created unselected in createInterior.
        networkPanel.showLinkConstraints(false);
        networkPanel.showNoLinkConstraints(false);

        networkPanel.deselectNodes();
        networkPanel.deselectLink();

        // The links must exist before createInterior runs, because createInterior reads the
        // constraint flags, the minimum independence and the significance level from the network
        // panel.
        networkPanel.createDependenceLinks();

        setInterior(createInterior());
        // createInterior must run first: addComponents and reportModelSize depend on the interior
        // and the status line being in place.
        addComponents();
        reportModelSize();
    }


    /**
     * Report model size in the status line.
     */

    protected void reportModelSize() {
        // The size goes in as the single argument of the localized message, so a size of 12
        // becomes the string "12".
        String[] s = new String[]{"" + networkPanel.getModelSize()};
        writeStatus(GarverenGUIConstants.get("str_model_size_ARG0", s));
    }


    /**
     * Return the domain on which this panel is operating.
     */

    protected Domain getDomain() {
        return networkPanel.domain;
    }


    /**
     * Return the scroller containing the network panel.
     */

    protected JScrollPane getNetworkScroller() {
        return networkScroller;
    }


    /**
     * Return the networkPanel field of this data dependences panel.
     */

    protected WizardNetworkPanel getNetworkPanel() {
        return networkPanel;
    }


    /**
     * Change the network panel of this data dependences panel to networkPanel.
     */

    protected void setNetworkPanel(WizardNetworkPanel networkPanel) {
        // This relies on createInterior having built mainPanel and networkScroller; the old
        // scroller is taken out and a new one wrapping the new panel takes the CENTER slot.
        this.networkPanel = networkPanel;

        networkPanel.setDataDependencesPanel(this);

        mainPanel.remove(networkScroller);
        createNetworkScroller();
        mainPanel.add(networkScroller, BorderLayout.CENTER);
    }


    /**
     * Navigate to the previous step.
     */

    public void back() {
        // The current selection and dependences are cleared before the previous step is
        // re-initialised. A failure in clearDependences is reported but does not stop the
        // navigation.
        networkPanel.deselectLinks();

        try {
            networkPanel.clearDependences();
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

        previous.reInitialize();
    }


    /**
     * Make sure networkPanel has updated its node positions after any
     * operations performed upon networkPanel.
     *
     * @see WizardNetworkPanel#rereadNodePositions
     */
    public void rereadNodePositions() throws ExceptionGarveren {
        networkPanel.rereadNodePositions();
    }


    /**
     * Create the scroller containing the network panel.
     */
    private void createNetworkScroller() {
        // Each arrow click scrolls 15 pixels. The 200 by 200 preferred size keeps the scroller's
        // preferred size from following the full network, so it does not inflate the size of the
        // whole panel.
        networkScroller = new JScrollPane(networkPanel);

        networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
        networkScroller.getVerticalScrollBar().setUnitIncrement(15);
        networkScroller.setPreferredSize(new Dimension(200, 200));

        // Force network panel to be resized when the viewport is resized

        networkScroller.getViewport().addComponentListener(new ComponentAdapter() {
            // The listener is attached to the viewport, not the scroller, so it fires whenever the
            // visible area changes size and lets the network panel recompute its layout for the
            // new area.
            public void componentResized(ComponentEvent event) {
                // When the viewport size changes, so must the network panel:
                networkPanel.resized();

                // Then repaint the network panel:

                networkPanel.repaint();
            }
        });
    }


    /**
     * Create the interior of the panel.
     */

    private Component createInterior() {
        // The layout puts the description and toolbar at the top, the graph in the centre and the
        // slider on the right.
        mainPanel = new JPanel(new BorderLayout());

        JPanel outerPanel = new JPanel(new BorderLayout());
        final JToolBar toolBar = new JToolBar();

        createNetworkScroller();

        final JTextArea description = new JTextArea("Use the slider to detect the relative strengths of the dependences (links) found in the data.");
        description.setEditable(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);

        // Giving the read-only text area the panel background makes it look like a label while
        // still wrapping by word.
        description.setBackground(getBackground());

        // Each toolbar button takes its icon from its action; clearing the text leaves only the
        // icon, and the zero margins keep the buttons compact.
        printNet = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction(networkPanel));
        printNet.setText("");
        printNet.setToolTipText(GarverenGUIConstants.get("str_print_network"));
        printNet.setMargin(new Insets(0,0,0,0));
        toolBar.add(printNet);

        importSettings = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction(networkPanel));
        importSettings.setText("");
        importSettings.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information_Tip"));
        importSettings.setMargin(new Insets(0,0,0,0));
        toolBar.add(importSettings);

        viewLog = new JButton(new GarverenGUIEventHandler.WIZARD_LogFileAction(getDomain()));
        viewLog.setText("");
        viewLog.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Information_Tip"));
        viewLog.setMargin(new Insets(0,0,0,0));
        toolBar.add(viewLog);

        toolBar.addSeparator(new Dimension(10, 0));

        directedLinksButton = new JToggleButton();
        directedLinksButton.setAction(new ShowResultingLinks());
        directedLinksButton.setText("");
        directedLinksButton.setToolTipText(GarverenGUIConstants.get("str_show_directed_graph"));
        directedLinksButton.setMargin(new Insets(0,0,0,0));
        toolBar.add(directedLinksButton);

        // The directed and marginal buttons act as a radio pair: the selected one is disabled so
        // it cannot be switched off, and each action swaps the two states.
        directedLinksButton.setSelected(true);
        directedLinksButton.setEnabled(false);

        undirectedLinksButton = new JToggleButton();
        undirectedLinksButton.setAction(new ShowMarginalLinks());
        undirectedLinksButton.setText("");
        undirectedLinksButton.setToolTipText(GarverenGUIConstants.get("str_show_marginal_dependence_graph"));
        undirectedLinksButton.setMargin(new Insets(0,0,0,0));
        toolBar.add(undirectedLinksButton);

        undirectedLinksButton.setSelected(false);
        undirectedLinksButton.setEnabled(true);

        toolBar.addSeparator(new Dimension(10, 0));

        linkConstraintsButton = new JToggleButton();
        linkConstraintsButton.setAction(new ToggleLinkConstraints());
        linkConstraintsButton.setText("");
        linkConstraintsButton.setToolTipText(GarverenGUIConstants.get("str_toggle_show_link_constraints"));
        linkConstraintsButton.setMargin(new Insets(0,0,0,0));
        toolBar.add(linkConstraintsButton);

        linkConstraintsButton.setSelected(false);
        // A constraint toggle is usable only when the network panel reports constraints of that
        // kind.
        linkConstraintsButton.setEnabled(networkPanel.containsLinkConstraints());

        noLinkConstraintsButton = new JToggleButton();
        noLinkConstraintsButton.setAction(new ToggleNoLinkConstraints());
        noLinkConstraintsButton.setText("");
        noLinkConstraintsButton.setToolTipText(GarverenGUIConstants.get("str_toggle_show_no_link_constraints"));
        noLinkConstraintsButton.setMargin(new Insets(0,0,0,0));
        toolBar.add(noLinkConstraintsButton);

        noLinkConstraintsButton.setSelected(false);
        noLinkConstraintsButton.setEnabled(networkPanel.containsNoLinkConstraints());

        toolBar.addSeparator(new Dimension(10, 0));

        JButton zoomIn = new JButton();
        zoomIn.setAction(new ZoomIn(this, networkPanel));
        zoomIn.setText("");
        zoomIn.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
        zoomIn.setMargin(new Insets(0,0,0,0));
        toolBar.add(zoomIn);

        JButton zoomOut = new JButton();
        zoomOut.setAction(new ZoomOut(this, networkPanel));
        zoomOut.setText("");
        zoomOut.setToolTipText(GarverenGUIConstants.get("str_zoom_out_by_ten_percent"));
        zoomOut.setMargin(new Insets(0,0,0,0));
        toolBar.add(zoomOut);

        JButton zoomToFit = new JButton();
        zoomToFit.setAction(new ZoomFit(this, networkPanel));
        zoomToFit.setText("");
        zoomToFit.setToolTipText(GarverenGUIConstants.get("str_zoom_to_fit"));
        zoomToFit.setMargin(new Insets(0,0,0,0));
        toolBar.add(zoomToFit);

        toolBar.addSeparator(new Dimension(10, 0));

        // The same minimum independence decides which scale buttons start enabled and sets up the
        // slider.
        final double minIndependence = networkPanel.getMinIndependence();

        stretchScaleButton = new JButton();
        stretchScaleButton.setAction(new StretchScale());
        stretchScaleButton.setText("");
        stretchScaleButton.setToolTipText(GarverenGUIConstants.get("str_stretch_slider_scale"));
        stretchScaleButton.setMargin(new Insets(0,0,0,0));
        toolBar.add(stretchScaleButton);

        // For example, a minimum of 1e-20 enables stretching (below 1e-10) but not compressing
        // (not below 1e-50). The flags also record the enablement that setSliderState may restore
        // later.
        stretchScaleButtonWasEnabled = minIndependence < 1e-10;
        stretchScaleButton.setEnabled(stretchScaleButtonWasEnabled);

        compressScaleButton = new JButton();
        compressScaleButton.setAction(new CompressScale());
        compressScaleButton.setText("");
        compressScaleButton.setToolTipText(GarverenGUIConstants.get("str_compress_slider_scale"));
        compressScaleButton.setMargin(new Insets(0, 0, 0, 0));
        toolBar.add(compressScaleButton);

        compressScaleButtonWasEnabled = minIndependence < 1e-50;
        compressScaleButton.setEnabled(compressScaleButtonWasEnabled);

        toolBar.setFloatable(false);

        // The slider receives the minimum independence and the significance level; its change
        // listener drives readSlider for every value change.
        slider = new DependenceSlider(this, minIndependence,
                networkPanel.getSignificanceLevel());
        slider.getSlider().addChangeListener(new DependencesChangeListener());
        slider.setEnabled(true);

        outerPanel.add(description, BorderLayout.CENTER);
        outerPanel.add(toolBar, BorderLayout.SOUTH);

        mainPanel.add(outerPanel, BorderLayout.NORTH);
        mainPanel.add(networkScroller, BorderLayout.CENTER);
        mainPanel.add(slider, BorderLayout.EAST);

        return mainPanel;
    }


    /**
     * Notify user about the current threshold for the independence test.
     */

    private void writeIndependenceThreshold(double threshold) {
        // The note is added only in the directed view and only when the threshold is above the
        // significance level. For example, a level of 0.05 and a threshold of 0.1 give "Threshold
        // = 0.1", then the note text, "0.05" and the closing-parenthesis text.
        double significanceLevel = networkPanel.getSignificanceLevel();
        String nbOnly = directedLinksButton.isSelected() && (threshold > significanceLevel) ?
                GarverenGUIConstants.get("str_nb_only_forced_links_added") +
                formatDouble(significanceLevel) + GarverenGUIConstants.get("str_close_parentheses") : "";

        writeStatus("Threshold = " + formatDouble(threshold) + nbOnly);
    }


    /**
     * Notify user about the p-value of the current slider position.
     */

    protected void writePValue(double p) {
        // The p-value goes through formatDouble, so it uses a decimal point whatever the locale.
        writeStatus(GarverenGUIConstants.get("str_p_value_equals") + formatDouble(p));
    }


    /**
     * Format a double.
     * <P>
     * Numbers whose absolute value is less than 1e-4 are shown in scientific
     * notation.
     * <P>
     * A decimal point is used independent of the locale.
     */

    private String formatDouble(double value) {
        // The default-locale format is reused, but its separator is forced to '.' and grouping is
        // turned off. For example, 0.123456 gives "0.1235", 1234.5 gives "1234.5", and 0.00005
        // falls below 1e-4 and gives "5E-5". Zero takes the scientific branch as well and gives
        // "0E0".
        try {
            DecimalFormat format =
                    (DecimalFormat) NumberFormat.getInstance();
            DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            format.setDecimalFormatSymbols(symbols);

            format.setGroupingUsed(false);

            if (Math.abs(value) >= 0.0001) {
                format.setMaximumFractionDigits(4);
            } else {
                format.applyPattern("0E0");
            }

            return format.format(value);
        } catch (java.lang.NumberFormatException e) {
            return "0.0";
        }
    }


    /**
     * ChangeListener for dependences slider.
     */

    private class DependencesChangeListener implements ChangeListener {
        /**
         * This runs on every change to the slider's model, so the links are filtered again for
         * each intermediate value while the user drags.
         */
        public void stateChanged(ChangeEvent e) {
            readSlider();
        }
    }


    /**
     * Filter links according to slider selection.
     */

    protected void readSlider() {
        // Conflicts are resolved only when the directed graph is shown; the marginal view is
        // filtered without resolving them.
        double threshold = slider.getValue();
        boolean resolveConflicts = directedLinksButton.isSelected();

        networkPanel.setThreshold(threshold, resolveConflicts);

        writeIndependenceThreshold(threshold);
    }


    /**
     * Action for displaying resulting links.
     */

    private class ShowResultingLinks extends AbstractAction {

        public ShowResultingLinks() {
            // The icon is loaded through the system class loader from the icons resource folder;
            // the name passed to super is cleared again when the button text is set to "".
            super("Resulting links button", new ImageIcon(ClassLoader.getSystemResource("icons/dir-link.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            // The other view is hidden before this one is shown, so the two views are never
            // visible together.
            networkPanel.showMarginalLinks(false);
            networkPanel.showResultingLinks(true);

            directedLinksButton.setSelected(true);
            directedLinksButton.setEnabled(false);

            undirectedLinksButton.setSelected(false);
            undirectedLinksButton.setEnabled(true);

            writeStatus("Directed graph shown.");
        }
    }


    /**
     * Action for displaying marginal links.
     */

    private class ShowMarginalLinks extends AbstractAction {

        public ShowMarginalLinks() {
            super("Marginal links button", new ImageIcon(ClassLoader.getSystemResource("icons/undir-link.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            networkPanel.showResultingLinks(false);
            networkPanel.showMarginalLinks(true);

            undirectedLinksButton.setSelected(true);
            undirectedLinksButton.setEnabled(false);

            directedLinksButton.setSelected(false);
            directedLinksButton.setEnabled(true);

            writeStatus("Marginal dependence graph shown.");
        }
    }


    /**
     * Action for displaying data that forces a link to be present.
     */

    private class ToggleLinkConstraints extends AbstractAction {

        public ToggleLinkConstraints() {
            super("Link constraints button", new ImageIcon(ClassLoader.getSystemResource("icons/constraint-link.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            // A JToggleButton has already flipped its selection when its action fires, so
            // isSelected gives the new state.
            networkPanel.showLinkConstraints(linkConstraintsButton.isSelected());

            // Showing either constraint overlay must disable the slider and the scale buttons, and
            // hiding both must restore them.
            setSliderState();

            writeStatus("Links forced to be present " +
                    (linkConstraintsButton.isSelected() ?
                            "shown." : "hidden."));
        }
    }


    /**
     * Action for displaying data that forces a link to be absent.
     */

    private class ToggleNoLinkConstraints extends AbstractAction {

        public ToggleNoLinkConstraints() {
            super("No link constraints button", new ImageIcon(ClassLoader.getSystemResource("icons/no-constraint-link.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            networkPanel.showNoLinkConstraints(noLinkConstraintsButton.isSelected());

            setSliderState();

            writeStatus("Links forced to be absent " +
                    (noLinkConstraintsButton.isSelected() ?
                            "shown." : "hidden."));
        }
    }


    /**
     * Synchronize the enableability of any button related to the slider function with
     * the enableability of the slider, i.e. with the state of the constraints buttons
     */

    private boolean constraintButtonsActivated = false;

    /**
     * The slider is enabled only while neither constraint overlay is selected. When it is first
     * disabled, the current enablement of both scale buttons is saved. Later calls then change
     * only the buttons that were enabled at that moment. For example, if stretch is enabled and
     * compress is not, selecting an overlay disables stretch and leaves compress alone; clearing
     * both overlays enables stretch again and compress stays disabled.
     */
    private void setSliderState() {
        boolean sliderShouldBeEnabled = !linkConstraintsButton.isSelected() &&
                !noLinkConstraintsButton.isSelected();

        slider.setEnabled(sliderShouldBeEnabled);


        // Save state of buttons on first invocation to avoid absolute disabling

        if (!sliderShouldBeEnabled && !constraintButtonsActivated) {
            // The snapshot is taken only on the first transition to disabled; otherwise selecting
            // the second overlay would record the already disabled buttons as the state to
            // restore.
            stretchScaleButtonWasEnabled = stretchScaleButton.isEnabled();
            compressScaleButtonWasEnabled = compressScaleButton.isEnabled();

            constraintButtonsActivated = true;
        }

        // Restore

        if (sliderShouldBeEnabled && constraintButtonsActivated) {
            // Resetting the flag lets the next disabling take a fresh snapshot; the *WasEnabled
            // values themselves stay as they were.
            constraintButtonsActivated = false;
        }

        // A button that was not enabled in the snapshot is never changed here, so clearing the
        // overlays cannot enable a button the scale does not allow.
        if (stretchScaleButtonWasEnabled) {
            stretchScaleButton.setEnabled(sliderShouldBeEnabled);
        }

        if (compressScaleButtonWasEnabled) {
            compressScaleButton.setEnabled(sliderShouldBeEnabled);
        }
    }


    /**
     * Action for stretching the scale of the slider.
     */

    private class StretchScale extends AbstractAction {

        public StretchScale() {
            super("Stretch dependence scale button", new ImageIcon(ClassLoader.getSystemResource("icons/stretch-scale.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            // The return value of stretchScale decides whether stretch stays enabled. After a
            // stretch the scale can always be compressed back, so compress is enabled without a
            // check.
            stretchScaleButton.setEnabled(slider.stretchScale());
            compressScaleButton.setEnabled(true);

            writeStatus("Slider scale stretched by a factor of 1.0E10");
        }
    }


    /**
     * Action for compressing the scale of the slider.
     */

    private class CompressScale extends AbstractAction {

        public CompressScale() {
            super("Compress dependence scale button", new ImageIcon(ClassLoader.getSystemResource("icons/compress-scale.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            // The same logic applies in reverse: compressScale reports whether further compression
            // is possible, and stretching always becomes available afterwards.
            compressScaleButton.setEnabled(slider.compressScale());
            stretchScaleButton.setEnabled(true);

            writeStatus("Slider scale compressed by a factor of 1.0E10");
        }
    }


    /**
     * Enable/disable compress button.
     */

    protected void enableCompressButton(boolean enabled) {
        compressScaleButton.setEnabled(enabled);
    }


    /**
     * Enable/disable stretch button.
     */

    protected void enableStretchButton(boolean enabled) {
        stretchScaleButton.setEnabled(enabled);
    }


    /**
     * Handle keyboard shortcuts for zooming, grid and node selection.
     */

    protected void receiveKeyEvent(KeyEvent e) {
        // Control with Down or numpad 2 zooms by 0.9, and Control with Up or numpad 8 zooms by
        // 1/0.9. A positive return is shown as a truncated percentage, so 0.9 shows 90 and 1/0.9
        // shows 111. A non-positive return means the zoom fell outside the allowed range. These
        // two checks run before the switch, whose cases never match arrow keys.
        int key = e.getKeyCode();

        try {
            if (((key == KeyEvent.VK_DOWN) ||
                    (key == KeyEvent.VK_NUMPAD2)) &&
                    e.isControlDown()) {
                double factor = networkPanel.zoom(0.9);

                if (factor > 0) {
                    String[] s =
                            new String[]{"" + (int) (100 * factor)};

                    writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_ARG0_percent", s));
                } else {
                    writeStatus("Unable to scale network (1 <= " +
                            "scale factor <= 10000)");
                }
            }

            if (((key == KeyEvent.VK_UP) ||
                    (key == KeyEvent.VK_NUMPAD8)) &&
                    e.isControlDown()) {
                double factor = networkPanel.zoom(1.0 / 0.9);

                if (factor > 0) {
                    String[] s =
                            new String[]{"" + (int) (100 * factor)};

                    writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_ARG0_percent", s));
                } else {
                    writeStatus("Unable to scale network (1 <= " +
                            "scale factor <= 10000)");
                }
            }

            switch (key) {
                // A selects every node, with or without modifiers; the singular message is used
                // when the network has a single node.
                case KeyEvent.VK_A:
                    networkPanel.selectAllNodes();

                    if (networkPanel.selectedNodes.size() == 1) {
                        writeStatus(GarverenGUIConstants.get("str_node_selected"));
                    } else {
                        String[] s =
                                new String[]{"" + networkPanel.selectedNodes.size()};

                        writeStatus(GarverenGUIConstants.get("str_all_ARG0_nodes_selected", s));
                    }

                    break;

                // Control toggles snap to grid. Shift snaps the selected nodes and reports it only
                // when snapSelectedNodesToGrid returns true. With both modifiers held, both
                // actions happen.
                case KeyEvent.VK_COMMA:
                    if (e.isControlDown()) {
                        networkPanel.snapToGrid(
                                !networkPanel.snapToGrid());

                        writeStatus(networkPanel.snapToGrid() ?
                                        GarverenGUIConstants.get("str_snap_to_grid_on") :
                                        GarverenGUIConstants.get("str_snap_to_grid_off"));
                    }

                    if (((e.isShiftDown())) &&
                            networkPanel.snapSelectedNodesToGrid()) {
                        writeStatus(GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
                    }

                    break;

                case KeyEvent.VK_PERIOD:
                    if (e.isControlDown()) {
                        networkPanel.showGrid(!networkPanel.showGrid());

                        writeStatus(networkPanel.showGrid() ?
                                        GarverenGUIConstants.get("str_grid_on") :
                                        GarverenGUIConstants.get("str_grid_off"));
                    }

                    break;

                // With no modifier the factor stays 0 and nothing is reported. Control resets the
                // scale to 100%. Shift fits the whole network and, because it runs second, wins
                // when both keys are held. The percentage is rounded here, so a fit factor of
                // 0.456 shows 46.
                case KeyEvent.VK_HOME: {
                    double factor = 0;

                    if (e.isControlDown()) {
                        factor = 1;
                        networkPanel.setScaleFactor(1.0);
                    }

                    if (e.isShiftDown()) {
                        factor =
                                ZoomingPane.computeFitFactor(networkPanel);

                        networkPanel.setScaleFactor(factor);
                    }

                    if (factor > 0) {
                        String[] s =
                                new String[]{"" + (int) Math.rint(100 * factor)};

                        writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_ARG0_percent", s));
                    }

                    break;
                }

                case KeyEvent.VK_END:
                    if (e.isShiftDown()) { // scale to fit selected nodes
                        // computeSelectedFitZoom is divided by 100 before use, so a result of 150
                        // sets a scale factor of 1.5.
                        double factor =
                                ZoomingPane.computeSelectedFitZoom(networkPanel) /
                                        100.0;

                        networkPanel.setScaleFactor(factor);

                        networkPanel.scrollToSelected();
                        writeStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
                    }

                    break;
            }
        } catch (Exception exc) {
            // Any exception raised by a key handler is reported through GarverenGUIError and does
            // not propagate to the event dispatcher.
            new GarverenGUIError(exc);
        }
    }

}
