/*
 * Wizard step that draws the dependences found in the data as a network and lets the user filter
 * its links with a threshold slider. The constructor prepares the shared WizardNetworkPanel
 * (registers itself, reads links, hides the constraint overlays, clears selections, builds the
 * dependence links) before createInterior wraps it in a toolbar, a scroller and a
 * DependenceSlider. Each slider change goes through DependencesChangeListener to readSlider, which
 * passes the threshold and the directed-or-marginal choice to the network panel and writes the
 * threshold to the status bar. The toolbar toggles switch between the directed and the marginal
 * graph or overlay constraint links, and showing either overlay turns off the slider and the scale
 * buttons through setSliderState. Keyboard shortcuts cover zoom, grid and selection, and back()
 * clears the dependences before the previous step is reinitialized.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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

/**
 * Wizard panel showing the dependences found in the data, with a slider for the threshold.
 */
public class DataDependencesPanel extends WizardPanel {
    /**
     * Network view this panel drives; setNetworkPanel replaces it, and the inner actions read this
     * field each time they run, while the toolbar actions built in createInterior hold the
     * instance that was current then.
     */
    private WizardNetworkPanel networkPanel;
    /**
     * Root of the interior; the network scroller sits at its CENTER, which is where
     * setNetworkPanel puts the replacement scroller.
     */
    private JPanel mainPanel;
    private JScrollPane networkScroller;
    private COM.garveren.HAPI.Class homeClass;

    /**
     * Directed and marginal toggles form a pair: one is selected and disabled, the other
     * unselected and enabled, so the only possible click switches the view; ShowResultingLinks and
     * ShowMarginalLinks keep this rule.
     */
    private JToggleButton directedLinksButton;
    private JToggleButton undirectedLinksButton;
    /**
     * Overlay toggles for links forced present and absent; while either one is selected the slider
     * and the scale buttons are off.
     */
    private JToggleButton linkConstraintsButton;
    private JToggleButton noLinkConstraintsButton;
    private JButton printNet;
    private JButton importSettings;
    private JButton viewLog;
    /**
     * Stretch and compress buttons change the slider's scale; their enabled state comes from the
     * initial minimum independence and then from what DependenceSlider reports after each click.
     */
    private JButton stretchScaleButton;
    private JButton compressScaleButton;

    private DependenceSlider slider;

    /**
     * Remembered enabled states of the scale buttons, first set from the minimum independence and
     * overwritten by setSliderState when an overlay is first shown; they decide which scale
     * buttons come back when the slider is enabled again.
     */
    private boolean stretchScaleButtonWasEnabled;
    private boolean compressScaleButtonWasEnabled;

    /**
     * The set-up calls must run before createInterior, which reads containsLinkConstraints,
     * containsNoLinkConstraints, getMinIndependence and getSignificanceLevel from the network
     * panel to set button states and the slider's range.
     */
    public DataDependencesPanel(WizardNetworkPanel _networkPanel, JButton[] navButtons) {
        super("Data Dependences", navButtons);

        setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/data_dependences.jpg")));

        networkPanel = _networkPanel;
        // Registers this panel first so the network panel can reach it during the calls that
        // follow.
        networkPanel.setDataDependencesPanel(this);
        networkPanel.readLinks();
        // Both overlays start hidden to match their toggle buttons, which createInterior creates
        // unselected.
        networkPanel.showLinkConstraints(false);
        networkPanel.showNoLinkConstraints(false);
        // Clears any node and link selection left over from earlier use of the shared network
        // panel.
        networkPanel.deselectNodes();
        networkPanel.deselectLink();

        networkPanel.createDependenceLinks();
        setInterior(createInterior());
        addComponents();

    	// Shows the model size in the status bar once the interior exists.
    	reportModelSize();
    }

    /**
     * Report the size of the model.
     */
    protected void reportModelSize()
    {
    	// Write the size in the status bar.
    	
    	writeStatus
    		(GarverenGUIConstants.get("str_model_size_ARG0", new String[]{ "" + networkPanel.getModelSize() }));
    }
    
    /**
     * Reads the domain straight from the network panel's field; createInterior passes it to the
     * log-file action.
     */
    protected Domain getDomain() {
        return networkPanel.domain;
    }

	/**
	 * Returns the scroller currently in mainPanel; setNetworkPanel replaces it, so callers should
	 * not keep the returned object.
	 */
	protected JScrollPane getNetworkScroller()
	{
		return networkScroller;
	}
    
    protected WizardNetworkPanel getNetworkPanel()
    {
    	return networkPanel;
    }
    
    /**
     * Needs createInterior to have run, since it removes and adds scrollers in mainPanel; a new
     * scroller is built because createNetworkScroller fixes the network panel as the scroller's
     * view.
     */
    protected void setNetworkPanel(WizardNetworkPanel _networkPanel)
    {
    	networkPanel = _networkPanel;
    	// Registers this panel with the new network panel, as the constructor does with the first
    	// one.
    	networkPanel.setDataDependencesPanel(this);
    	
    	// Remove the old scrollpane
    	
		mainPanel.remove(networkScroller);
		
    	// Create a new scrollpane
    	
		createNetworkScroller();
		
		// And add it
		
		mainPanel.add(networkScroller, BorderLayout.CENTER);
    }
    
    /**
     * Deselecting links and clearing the dependences puts the network back in the state the
     * previous step expects; if clearing throws, the error is reported and the previous step is
     * still reinitialized.
     */
    public void back() {

        // Deselect all links and clear dependence information.
        networkPanel.deselectLinks();
        try {
            networkPanel.clearDependences();
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

        previous.reInitialize();
    }

    /**
     * Delegates to the network panel; any ExceptionGarveren goes to the caller.
     */
    public void rereadNodePositions() throws ExceptionGarveren {
        networkPanel.rereadNodePositions();
    }


    /**
     * Create the NetworkPanel scroller.
     */
    private void createNetworkScroller()
    {
        // Set scrollbar unit increment to 15.
        networkScroller = new JScrollPane(networkPanel);
        // Horizontal and vertical bars get the same step so arrow scrolling moves equally in both
        // directions.
        networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
        networkScroller.getVerticalScrollBar().setUnitIncrement(15);
        networkScroller.setPreferredSize(new Dimension(200, 200));
        // Repaints the network whenever the visible viewport area changes size, so the drawing
        // follows the new window size.
        networkScroller.getViewport().addComponentListener(
                new ComponentAdapter()
                {
                    public void componentResized(ComponentEvent e)
                    {
                        networkPanel.repaint();
                    }
                }
        );
    }
    
    /**
     * Builds mainPanel with the instructions and toolbar at NORTH, the network scroller at CENTER
     * and the slider at EAST. Each toolbar button is given its action and then has its text
     * cleared, because setAction copies the action's name into the button text, which leaves only
     * the action's icon showing.
     */
    private Component createInterior() {
        mainPanel = new JPanel(new BorderLayout());

        JPanel topPanel = new JPanel(new BorderLayout());
        JToolBar topToolBar = new JToolBar();

        // The scroller must exist here because mainPanel adds it further down.
        createNetworkScroller();

        JTextArea instructions = new JTextArea("Use the slider to detect the relative strengths of the dependences (links) found in the data.");
        // The instructions are shown as read-only wrapped text; the matching background makes the
        // area read like a label rather than an input field.
        instructions.setEditable(false);
        instructions.setLineWrap(true);
        instructions.setWrapStyleWord(true);
        instructions.setBackground(this.getBackground());

        printNet = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction(networkPanel));
        printNet.setText("");
        printNet.setToolTipText(GarverenGUIConstants.get("str_print_network"));
        printNet.setMargin(new GarverenInsets());
        topToolBar.add(printNet);

        importSettings = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction(networkPanel));
        importSettings.setText("");
        importSettings.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information_Tip"));
        importSettings.setMargin(new GarverenInsets());
        topToolBar.add(importSettings);

        // The log action is given the domain taken from the network panel.
        viewLog = new JButton(new GarverenGUIEventHandler.WIZARD_LogFileAction(getDomain()));
        viewLog.setText("");
        viewLog.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Information_Tip"));
        viewLog.setMargin(new GarverenInsets());
        topToolBar.add(viewLog);

        topToolBar.addSeparator(new Dimension(10, 0));

        directedLinksButton = new JToggleButton();
        directedLinksButton.setAction(new ShowResultingLinks());
        directedLinksButton.setText("");
        directedLinksButton.setToolTipText(GarverenGUIConstants.get("str_show_directed_graph"));
        directedLinksButton.setMargin(new GarverenInsets());
        topToolBar.add(directedLinksButton);
        // The directed graph is the starting view, so its toggle is selected and disabled, the
        // same state ShowResultingLinks leaves.
        directedLinksButton.setSelected(true);
        directedLinksButton.setEnabled(false);

        undirectedLinksButton = new JToggleButton();
        undirectedLinksButton.setAction(new ShowMarginalLinks());
        undirectedLinksButton.setText("");
        undirectedLinksButton.setToolTipText(GarverenGUIConstants.get("str_show_marginal_dependence_graph"));
        undirectedLinksButton.setMargin(new GarverenInsets());
        topToolBar.add(undirectedLinksButton);
        undirectedLinksButton.setSelected(false);
        undirectedLinksButton.setEnabled(true);

        topToolBar.addSeparator(new Dimension(10, 0));

        linkConstraintsButton = new JToggleButton();
        linkConstraintsButton.setAction(new ToggleLinkConstraints());
        linkConstraintsButton.setText("");
        linkConstraintsButton.setToolTipText(GarverenGUIConstants.get("str_toggle_show_link_constraints"));
        linkConstraintsButton.setMargin(new GarverenInsets());
        topToolBar.add(linkConstraintsButton);
        linkConstraintsButton.setSelected(false);
        // Each constraint toggle is usable only if the network has constraints of that kind;
        // otherwise it stays disabled and unselected.
        linkConstraintsButton.setEnabled(networkPanel.containsLinkConstraints());

        noLinkConstraintsButton = new JToggleButton();
        noLinkConstraintsButton.setAction(new ToggleNoLinkConstraints());
        noLinkConstraintsButton.setText("");
        noLinkConstraintsButton.setToolTipText(GarverenGUIConstants.get("str_toggle_show_no_link_constraints"));
        noLinkConstraintsButton.setMargin(new GarverenInsets());
        topToolBar.add(noLinkConstraintsButton);
        noLinkConstraintsButton.setSelected(false);
        noLinkConstraintsButton.setEnabled(networkPanel.containsNoLinkConstraints());

        topToolBar.addSeparator(new Dimension(10, 0));

        JButton zoomInButton = new JButton();
        zoomInButton.setAction(new ZoomIn(this, networkPanel));
        zoomInButton.setText("");
        zoomInButton.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
        zoomInButton.setMargin(new GarverenInsets());
        topToolBar.add(zoomInButton);

        JButton zoomOutButton = new JButton();
        zoomOutButton.setAction(new ZoomOut(this, networkPanel));
        zoomOutButton.setText("");
        zoomOutButton.setToolTipText(GarverenGUIConstants.get("str_zoom_out_by_ten_percent"));
        zoomOutButton.setMargin(new GarverenInsets());
        topToolBar.add(zoomOutButton);

        JButton zoomFitButton = new JButton();
        zoomFitButton.setAction(new ZoomFit(this, networkPanel));
        zoomFitButton.setText("");
        zoomFitButton.setToolTipText(GarverenGUIConstants.get("str_zoom_to_fit"));
        zoomFitButton.setMargin(new GarverenInsets());
        topToolBar.add(zoomFitButton);

        topToolBar.addSeparator(new Dimension(10, 0));
        
        // Get min independence.
        
        double initialMinIndependence = networkPanel.getMinIndependence();

        stretchScaleButton = new JButton();
        stretchScaleButton.setAction(new StretchScale());
        stretchScaleButton.setText("");
        stretchScaleButton.setToolTipText(GarverenGUIConstants.get("str_stretch_slider_scale"));
        stretchScaleButton.setMargin(new GarverenInsets());
        topToolBar.add(stretchScaleButton);
        // Stretch is offered only when the minimum independence is below 1E-10, and compress only
        // below 1E-50: 1E-5 enables neither, 1E-20 enables stretch only, and 1E-60 enables both.
        stretchScaleButtonWasEnabled = initialMinIndependence < 1E-10;
        stretchScaleButton.setEnabled(stretchScaleButtonWasEnabled);

        compressScaleButton = new JButton();
        compressScaleButton.setAction(new CompressScale());
        compressScaleButton.setText("");
        compressScaleButton.setToolTipText(GarverenGUIConstants.get("str_compress_slider_scale"));
        compressScaleButton.setMargin(new GarverenInsets());
        topToolBar.add(compressScaleButton);
        compressScaleButtonWasEnabled = initialMinIndependence < 1E-50;
        compressScaleButton.setEnabled(compressScaleButtonWasEnabled);

        topToolBar.setFloatable(false);

        // The slider range is built from the minimum independence and the significance level; the
        // change listener is added afterwards, and every later value change calls readSlider.
        slider = new DependenceSlider(this, initialMinIndependence, networkPanel.getSignificanceLevel());
        slider.getSlider().addChangeListener(new DependencesChangeListener());
        slider.setEnabled(true);

        topPanel.add(instructions, BorderLayout.CENTER);
        topPanel.add(topToolBar, BorderLayout.SOUTH);

        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(networkScroller, BorderLayout.CENTER);
        mainPanel.add(slider, BorderLayout.EAST);

        return mainPanel;
    }

    /**
     * Forwards every change of the slider's value to readSlider.
     */
    private class DependencesChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            readSlider();
        }
    }

    /**
     * In directed mode, when the threshold is above the significance level, a note with the level
     * is appended; with level 0.05 and threshold 0.1 the note is added, while with threshold 0.03
     * or in marginal mode only "Threshold = 0.03" is written.
     */
    private void writeIndependenceThreshold(double threshold) {
        double significanceLevel = networkPanel.getSignificanceLevel();

        String nbOnlyConstraintsAdded = directedLinksButton.isSelected() && threshold > significanceLevel ?
                GarverenGUIConstants.get("str_nb_only_forced_links_added") + formatDouble(significanceLevel) + GarverenGUIConstants.get("str_close_parentheses") : "";

        writeStatus("Threshold = " + formatDouble(threshold) + nbOnlyConstraintsAdded);
    }

    /**
     * Writes a p-value to the status bar, formatted the same way as the threshold.
     */
    protected void writePValue(double pValue) {
        writeStatus(GarverenGUIConstants.get("str_p_value_equals") + formatDouble(pValue));
    }

    /**
     * Starts from the default locale's number format but forces '.' as the separator and turns
     * grouping off, so the text looks the same in every locale in those respects. Values with
     * magnitude from 1e-4 up get at most four decimals (0.012345 gives "0.0123", 12345.6 gives
     * "12345.6"); smaller ones, zero included, use the pattern "0E0" (0.0000123 gives "1E-5", 0
     * gives "0E0").
     */
    private String formatDouble(double d) {
        try {
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();

            // Force '.' to be used as decimal separator.
            dfs.setDecimalSeparator('.');
            // getDecimalFormatSymbols hands back a copy, so the changed symbols take effect only
            // when set back here.
            df.setDecimalFormatSymbols(dfs);
            // Set so that no ',' is used to separate groups of digits
            df.setGroupingUsed(false);
            // Decide on maximum number of digits after .
            if (Math.abs(d) >= 1e-4) {
                df.setMaximumFractionDigits(4);

                return df.format(d);
            } else {
                df.applyPattern("0E0");

                return df.format(d);
            }
        } catch (NumberFormatException e) {
            // This should never happen
            return "0.0";
        }
    }

    /**
     * Reads the slider value and the directed toggle together so the network panel filters the
     * links of the graph currently shown, then reports the threshold.
     */
    protected void readSlider() {
        double _threshold = slider.getValue();
        boolean directed = directedLinksButton.isSelected();

        // Set threshold of network panel.
        networkPanel.setThreshold(_threshold, directed);

        // Write threshold to status bar.
        writeIndependenceThreshold(_threshold);
    }

    //The toggle-button actions.......

    //Show resulting directed links......
    private class ShowResultingLinks extends AbstractAction {
        /**
         * The name given to super becomes the action's name, which createInterior then clears from
         * the button text; the icon comes from the system class path.
         */
        public ShowResultingLinks() {
            super("Resulting links button", new ImageIcon(ClassLoader.getSystemResource("icons/dir-link.gif")));
        }

        /**
         * Hides the marginal links before showing the directed ones, then swaps the toggle states
         * so only the marginal toggle can be clicked.
         */
        public void actionPerformed(ActionEvent evt) {
            networkPanel.showMarginalLinks(false);
            networkPanel.showResultingLinks(true);
            directedLinksButton.setSelected(true);
            directedLinksButton.setEnabled(false);
            undirectedLinksButton.setSelected(false);
            undirectedLinksButton.setEnabled(true);

            writeStatus("Directed graph shown.");
        }
    }

    //Show marginal links.......
    private class ShowMarginalLinks extends AbstractAction {
        public ShowMarginalLinks() {
            super("Marginal links button", new ImageIcon(ClassLoader.getSystemResource("icons/undir-link.gif")));
        }

        /**
         * Mirror of ShowResultingLinks: hides the directed links, shows the marginal ones and
         * leaves only the directed toggle clickable.
         */
        public void actionPerformed(ActionEvent evt) {
            networkPanel.showResultingLinks(false);
            networkPanel.showMarginalLinks(true);
            undirectedLinksButton.setSelected(true);
            undirectedLinksButton.setEnabled(false);
            directedLinksButton.setSelected(false);
            directedLinksButton.setEnabled(true);

            writeStatus("Marginal dependence graph shown.");
        }
    }

    //Show link constraints......
    private class ToggleLinkConstraints extends AbstractAction {
        public ToggleLinkConstraints() {
            super("Link constraints button", new ImageIcon(ClassLoader.getSystemResource("icons/constraint-link.gif")));
        }

        /**
         * A toggle button has already changed its selected state when its action runs, so
         * isSelected gives the new state to pass on; setSliderState then updates the slider and
         * the scale buttons.
         */
        public void actionPerformed(ActionEvent evt) {
            networkPanel.showLinkConstraints(linkConstraintsButton.isSelected());
            setSliderState();

            writeStatus("Links forced to be present " + (linkConstraintsButton.isSelected() ? "shown.":"hidden."));
        }
    }

    //Show no link constraints.....
    private class ToggleNoLinkConstraints extends AbstractAction {
        public ToggleNoLinkConstraints() {
            super("No link constraints button", new ImageIcon(ClassLoader.getSystemResource("icons/no-constraint-link.gif")));
        }

        /**
         * Same steps as ToggleLinkConstraints, but for links forced to be absent.
         */
        public void actionPerformed(ActionEvent evt) {
            networkPanel.showNoLinkConstraints(noLinkConstraintsButton.isSelected());
            setSliderState();

            writeStatus("Links forced to be absent " + (noLinkConstraintsButton.isSelected() ? "shown.":"hidden."));
        }
    }

    /**
     * True while at least one constraint overlay is shown, so the scale buttons' states are saved
     * only once, when the first overlay comes on.
     */
    private boolean constraintButtonsActivated = false;

    /**
     * Example: stretch enabled and compress disabled; selecting link constraints turns the slider
     * off, saves (true, false) and disables stretch; then selecting no-link constraints saves
     * nothing, so stretch is still remembered as enabled; clearing both turns the slider on,
     * resets the flag and enables stretch, and compress stays disabled.
     */
    private void setSliderState()
    {
        boolean sliderShouldBeEnabled = !linkConstraintsButton.isSelected() && !noLinkConstraintsButton.isSelected();

        slider.setEnabled(sliderShouldBeEnabled);
        if (!sliderShouldBeEnabled && !constraintButtonsActivated) {
            stretchScaleButtonWasEnabled = stretchScaleButton.isEnabled();
            compressScaleButtonWasEnabled = compressScaleButton.isEnabled();
            constraintButtonsActivated = true;
        }
        if (sliderShouldBeEnabled && constraintButtonsActivated) {
            constraintButtonsActivated = false;
        }

        // Only buttons remembered as enabled follow the slider; the others are left alone so they
        // don't come back when the slider is enabled again.
        if (stretchScaleButtonWasEnabled) stretchScaleButton.setEnabled(sliderShouldBeEnabled);
        if (compressScaleButtonWasEnabled) compressScaleButton.setEnabled(sliderShouldBeEnabled);
    }

    private class StretchScale extends AbstractAction {
        public StretchScale() {
            super("Stretch dependence scale button", new ImageIcon(ClassLoader.getSystemResource("icons/stretch-scale.gif")));
        }

        /**
         * The value returned by stretchScale decides whether stretch stays available; compress is
         * enabled after any stretch.
         */
        public void actionPerformed(ActionEvent evt) {
            stretchScaleButton.setEnabled(slider.stretchScale());

            compressScaleButton.setEnabled(true);

            writeStatus("Slider scale stretched by a factor of 1.0E10");
        }
    }

    private class CompressScale extends AbstractAction {
        public CompressScale() {
            super("Compress dependence scale button", new ImageIcon(ClassLoader.getSystemResource("icons/compress-scale.gif")));
        }

        /**
         * The value returned by compressScale decides whether compress stays available; stretch is
         * enabled after any compress.
         */
        public void actionPerformed(ActionEvent evt) {
            compressScaleButton.setEnabled(slider.compressScale());

            stretchScaleButton.setEnabled(true);

            writeStatus("Slider scale compressed by a factor of 1.0E10");
        }
    }

    /**
     * Sets the button directly; the remembered flags used by setSliderState are not updated.
     */
    protected void enableCompressButton(boolean enable) {
        compressScaleButton.setEnabled(enable);
    }

    protected void enableStretchButton(boolean enable) {
        stretchScaleButton.setEnabled(enable);
    }

    /**
     * Receive a key event.
     *
     * @param e the key event.
     */
    protected void receiveKeyEvent(KeyEvent e)
    {
        // Ctrl-Down and Ctrl-Up are checked before the switch, and the switch still runs
        // afterwards. Any exception is reported through GarverenGUIError instead of propagating.
        int keyCode = e.getKeyCode();

        try
        {
            // Ctrl-arrow down for zoom out.

            if ((keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_NUMPAD2) && e.isControlDown())
            {
            	// Scale down by 10%
                
            	double scaleFactor = networkPanel.zoom(0.9);
                
            	// A positive return is the new factor, written as a whole percentage; the int cast
            	// truncates, so 0.8999999 shows as 89. Zero or less is taken as the zoom being
            	// refused.
            	if (scaleFactor > 0)
            	{
            		// Write the scale factor to the status bar.
            		
            		this.writeStatus
            		(
            			GarverenGUIConstants.get
            			(
            				"str_scale_factor_set_to_ARG0_percent", 
            				new String []
            				{
            					"" + ((int)(100 * scaleFactor))
            				}
            			)
            		);
            	}
            	else
            	{
            		// Scale factor out of range.
            		
            		this.writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
            	}
            }
            
            // Ctrl-arrow up for zoom in.

            if ((keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_NUMPAD8) && e.isControlDown())
            {
            	// Scale up by the inverse of the zoom-out factor.
                
            	double scaleFactor = networkPanel.zoom(1.0 / 0.9);
                
            	// Multiplying by 1/0.9, about 1.111, brings a factor of 0.9 back to about 1.0, up
            	// to floating-point rounding.
            	if (scaleFactor > 0)
            	{
            		// Write the scale factor to the status bar.
            		
            		this.writeStatus
            		(
            			GarverenGUIConstants.get
            			(
            				"str_scale_factor_set_to_ARG0_percent", 
            				new String []
            				{
            					"" + ((int)(100 * scaleFactor))
            				}
            			)
            		);
            	}
            	else
            	{
            		// Scale factor out of range.
            		
            		this.writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
            	}
            }
            
            // Has no default, so any other key, including the Ctrl-arrow keys already handled
            // above, ends here without effect.
            switch (keyCode)
            {
                // 'a' selects all nodes.

                case KeyEvent.VK_A:

                    networkPanel.selectAllNodes();

                    // Exactly one selected node gets the singular message; any other count, zero
                    // included, gets the message with the count.
                    if (networkPanel.selectedNodes.size() == 1)
                    {
                        this.writeStatus(GarverenGUIConstants.get("str_node_selected"));
                    }
                    else
                    {
                        this.writeStatus
                        (
                            GarverenGUIConstants.get
                            (
                                "str_all_ARG0_nodes_selected",
                                new String []
                                {
                                    "" + networkPanel.selectedNodes.size()
                                }
                            )
                        );
                    }

                    break;

                // Ctrl-comma for toggle snap to grid, shift-comma for snapping selected nodes.

                case KeyEvent.VK_COMMA:

                    if (e.isControlDown())
                    {
                        // Flips snapping by reading the current setting and passing its negation.
                        networkPanel.snapToGrid(!networkPanel.snapToGrid());

                        this.writeStatus
                        (
                            networkPanel.snapToGrid() ?
                            GarverenGUIConstants.get("str_snap_to_grid_on") :
                            GarverenGUIConstants.get("str_snap_to_grid_off")
                        );
                    }

                    // Shift-comma writes a message only when snapSelectedNodesToGrid returns true;
                    // Ctrl-Shift-comma both toggles snapping and snaps the selected nodes.
                    if (e.isShiftDown() && networkPanel.snapSelectedNodesToGrid())
                    {
                        this.writeStatus
                        (
                            GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid")
                        );
                    }

                    break;

                // Ctrl-period for toggle show grid.

                case KeyEvent.VK_PERIOD:

                    if (e.isControlDown())
                    {
                        // Flips grid display the same way snapping is flipped.
                        networkPanel.showGrid(!networkPanel.showGrid());

                        this.writeStatus
                        (
                            networkPanel.showGrid() ?
                            GarverenGUIConstants.get("str_grid_on") :
                            GarverenGUIConstants.get("str_grid_off")
                        );
                    }

                    break;

                // Ctrl-Home for set zoom factor to 100%
                
                case KeyEvent.VK_HOME:
                    
                    // Stays 0 when neither Ctrl nor Shift is held, so nothing is zoomed or
                    // written; with both held the factor is first set to 1.0 and then replaced by
                    // the fit factor.
                    double scaleFactor = 0;
                    
                    if (e.isControlDown())
                    {
                    	scaleFactor = 1.0;
                    	
                        networkPanel.setScaleFactor(scaleFactor);
                    }
                    
                    // Shift-Home for zooming to fit.
                    
                    if (e.isShiftDown())
                    {
                    	// Get scale factor to use in order to fit to size.
                    	
                        scaleFactor = ZoomingPane.computeFitFactor(networkPanel);

                        // And zoom.
                        
                        networkPanel.setScaleFactor(scaleFactor);
                    }
                    
                    // Rounding with rint, unlike the arrow-key zoom, shows 0.9999999 as 100 rather
                    // than 99.
                    if (scaleFactor > 0)
                    {
                    	// Write the scale factor to the status bar.
                		
                		this.writeStatus
                		(
                			GarverenGUIConstants.get
                			(
                				"str_scale_factor_set_to_ARG0_percent", 
                				// Round in order to filter out rounding errors.
                				new String []
                				{
                					"" + (int)(Math.rint(100 * scaleFactor))
                				}
                			)
                		);
                    }
                    
                    break;
                
                // Shift-End for zoom to selected nodes
                case KeyEvent.VK_END:
                    
                    if (e.isShiftDown())
                    {
                    	// The result is divided by 100 before use, so it is taken as a percentage
                    	// (150 gives 1.5), unlike computeFitFactor in the Home case, whose result
                    	// is used directly.
                    	double fitFactor = ZoomingPane.computeSelectedFitZoom(networkPanel);
                    	
                    	// Go
                    	
                    	networkPanel.setScaleFactor(fitFactor / 100.0);
                        
                        // Scroll view to fit the selected nodes.
                        
                        networkPanel.scrollToSelected();
                        
                        // The message is written after the zoom and scroll without checking
                        // whether any nodes were selected.
                        this.writeStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
                    }
                    
                    break;
            }
        }
        catch (Exception ex)
        {
            new GarverenGUIError(ex);
        }
    }
}
