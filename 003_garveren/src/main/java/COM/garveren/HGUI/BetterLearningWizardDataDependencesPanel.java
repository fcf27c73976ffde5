/*
 * Builds a wizard page that draws the dependence links found in the data on a scrollable network
 * view, with a toolbar and a slider that sets the threshold for which links are shown.
 * preparePanel rebuilds the whole page each time it runs. It creates a WizardNetworkPanel from
 * share.domain, then wires the scroller, the toggle and scale buttons, and a DependenceSlider
 * whose change listener and callback both lead to readMySlider, which passes the threshold to the
 * network panel and writes the status line. The directed and marginal toggles behave as a pair of
 * which one is always selected. Turning on either constraint toggle disables the slider and the
 * scale buttons, and the buttons' earlier enabled state is restored afterwards. Every field is
 * null until preparePanel has run, so the other methods depend on it having been called first.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BetterLearningWizardDataDependencesPanel extends BetterLearningWizardPage {
	private WizardNetworkPanel networkPanel;
	private JPanel mainPanel;
	private JScrollPane networkScroller;
	private COM.garveren.HAPI.Class homeClass;
	private JToggleButton directedLinksButton;
	private JToggleButton undirectedLinksButton;
	private JToggleButton linkConstraintsButton;
	private JToggleButton noLinkConstraintsButton;
	private JButton printNet;
	private JButton importSettings;
	private JButton viewLog;
	private JButton stretchScaleButton;
	private JButton compressScaleButton;
	private DependenceSlider slider;
	/**
	 * Remembers whether a scale button was enabled before a constraint toggle disabled it;
	 * setSliderState re-enables only a button whose flag is true. Both flags are first set in
	 * preparePanel from the minimum independence.
	 */
	private boolean stretchScaleButtonWasEnabled;
	private boolean compressScaleButtonWasEnabled;

	public BetterLearningWizardDataDependencesPanel() {
		super();
		// A single cell, so the one mainPanel that preparePanel adds fills the whole page.
		setLayout(new GridLayout(1,1));
	}

	public String getTitle() {
		return "Data Dependences";
	}

	public String getHelpURL() {
		return "help/dataDependencesHelp.html";
	}

	/**
	 * Returning false keeps the wizard on this page. For large models the user is asked first;
	 * after that, the experience table is fetched for each discrete or continuous chance node.
	 */
	public boolean pageFinishedNext() {
		long modelSize = networkPanel.getModelSize();
		// The dialog is shown only above fifty million, because && short-circuits. Example: a size
		// of 60,000,000 with No chosen returns false; a size of 40,000,000 skips the dialog.
		if ( modelSize > 50000000 && dontProceed(modelSize)) {
			return false;
		}
	
		try {
			// The experience tables are requested for every chance node and the results are thrown
			// away. The first exception ends the loop; it is reported and the page does not
			// finish.
			for (COM.garveren.HAPI.Node node : share.domain.getNodes()) {
				if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
					((COM.garveren.HAPI.DiscreteChanceNode) node).getExperienceTable();
				}
				else
					if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
						((COM.garveren.HAPI.ContinuousChanceNode) node).getExperienceTable();
					}
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
			return false;
		}

	
		return true;
	}

	private boolean dontProceed(long modelSize) {
		int answer = JOptionPane.showConfirmDialog(
		                                              Garveren.mainFrame,
		                                              "This model is very large (sum of sizes of CPTs will be " + modelSize + ").\n"
		                                              + "Memory will be allocated for all CPTs if you proceed to the next stage.\n\n"
		                                              + "Do you really wish to proceed?", "Confirm CPT Creation",
		                                              JOptionPane.YES_NO_OPTION);
		// With YES_NO_OPTION the dialog returns 0 for Yes and 1 for No, so only No stops the
		// wizard; closing the dialog returns -1 and counts as going on.
		return answer == 1;
	}

	public boolean pageFinishedClose(boolean finished) {
		// Only an unfinished close builds a network frame from the shared domain and name. A
		// failure is reported by message alone, and the close is still allowed.
		if (!finished) {
			try {
				share.produceNetworkFrame(share.domain, share.name);
			} catch (Exception e) {
				new GarverenGUIError(e.getMessage());
			}
		}
		return true;
	}

	public boolean pageReverted() {
		return true;
	}

	protected void reportModelSize() {
		// The model size is inserted as the ARG0 argument of a localized template.
		share.writeWizardStatus(
		                           GarverenGUIConstants.get("str_model_size_ARG0",
		                                                 new String[] {"" + networkPanel.getModelSize()}
		                                                ));
	}

	public void rereadNodePositions() throws ExceptionGarveren {
		networkPanel.rereadNodePositions();
	}

	/**
	 * Create and initialise the scroller used for the network view.
	 * <p>
	 * Note the Component Listener on the view port, which repaints
	 * the network panel whenever the view port is resized.
	 */
	private void createNetworkScroller() {
		networkScroller=new JScrollPane(networkPanel);
		// Each arrow click on a scroll bar moves the view 15 pixels.
		networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
		networkScroller.getVerticalScrollBar().setUnitIncrement(15);
		networkScroller.setPreferredSize(new Dimension(200, 200));

		// The listener sits on the viewport rather than the network panel, so the panel is
		// repainted whenever the visible area changes size.
		networkScroller.getViewport().addComponentListener(
			new ComponentAdapter() {
				public void componentResized(ComponentEvent evt) {
					networkPanel.repaint();
				}
			});
	}

	private class DependencesChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent event) {
			// Every change of the inner slider component re-reads the value and updates the
			// threshold and the status.
			readMySlider();
		}
	} // class DependencesChangeListener

	protected void readMySlider() {
		double sliderValue = slider.getValue();
		// markedGraph is true while the directed view is selected, so the network panel applies
		// the threshold to that view.
		boolean markedGraph = directedLinksButton.isSelected();
		
		networkPanel.setThreshold(sliderValue, markedGraph);
		writeIndependenceThreshold(sliderValue);
	} // protected void readMySlider()

	private class ShowResultingLinks extends
	AbstractAction {
		public ShowResultingLinks() {
			super("Resulting links button",
			      new ImageIcon(ClassLoader.getSystemResource("icons/dir-link.gif")));
		}
		public void actionPerformed(ActionEvent event) {
			// Marginal links are hidden before resulting links are shown. The newly selected
			// button is disabled so it can't be clicked off, and the other one is enabled; this
			// keeps exactly one of the two views selected.
			networkPanel.showMarginalLinks(false);
			networkPanel.showResultingLinks(true);
			directedLinksButton.setSelected(true);
			directedLinksButton.setEnabled(false);
			undirectedLinksButton.setSelected(false);
			undirectedLinksButton.setEnabled(true);
			share.writeWizardStatus("Directed graph shown.");
		}
	}

	private class ShowMarginalLinks extends
	AbstractAction {
		public ShowMarginalLinks() {
			super("Marginal links button",
			      new ImageIcon(ClassLoader.getSystemResource("icons/undir-link.gif")));
		}
		public void actionPerformed(ActionEvent event) {
			// Mirror of ShowResultingLinks, with the roles of the two buttons swapped.
			networkPanel.showResultingLinks(false);
			networkPanel.showMarginalLinks(true);
			undirectedLinksButton.setSelected(true);
			undirectedLinksButton.setEnabled(false);
			directedLinksButton.setSelected(false);
			directedLinksButton.setEnabled(true);
			share.writeWizardStatus("Marginal dependence graph shown.");
		}
	}

	private class ToggleLinkConstraints extends AbstractAction {
		public ToggleLinkConstraints() {
			super("Link constraints button",
			      new ImageIcon(ClassLoader.getSystemResource("icons/constraint-link.gif")));
		}
		public void actionPerformed(ActionEvent event) {
			// A JToggleButton has already flipped its selection when its action fires, so
			// isSelected gives the new state.
			networkPanel.showLinkConstraints(linkConstraintsButton.isSelected());
			setSliderState();
			share.writeWizardStatus("Links forced to be present " +
			                        (linkConstraintsButton.isSelected() ? "shown.": "hidden."));
		}
	}

	private class ToggleNoLinkConstraints extends AbstractAction {
		public ToggleNoLinkConstraints() {
			super("No link constraints button",
			      new ImageIcon(ClassLoader.getSystemResource("icons/no-constraint-link.gif")));
		}
		public void actionPerformed(ActionEvent event) {
			networkPanel.showNoLinkConstraints(noLinkConstraintsButton.isSelected());
			setSliderState();
			share.writeWizardStatus("Links forced to be absent " +
			                        (noLinkConstraintsButton.isSelected() ? "shown.": "hidden."));
		}
	}

	/**
	 * True while at least one constraint toggle is on. It ensures the scale-button states are
	 * captured only once, on the first switch into constraint display, and not overwritten by a
	 * second toggle.
	 */
	private boolean constraintButtonsActivated = false;

	private void setSliderState() {
		// The slider is usable only when both constraint toggles are off. Example: stretch
		// enabled, compress disabled, link constraints turned on: the flags capture true and
		// false, stretch is disabled and compress is left alone. Turning the constraints off
		// re-enables stretch and leaves compress disabled.
		boolean newSliderState = (!linkConstraintsButton.isSelected() &&
		                          !noLinkConstraintsButton.isSelected());
		slider.setEnabled(newSliderState);
		
		// Make sure to enable/disable stretch and compress correctly!
		if ((!newSliderState) && !constraintButtonsActivated) {
			stretchScaleButtonWasEnabled = stretchScaleButton.isEnabled();
			compressScaleButtonWasEnabled = compressScaleButton.isEnabled();
			constraintButtonsActivated = true;
		}
		if (newSliderState && constraintButtonsActivated) {
			constraintButtonsActivated = false;
		}
		if (stretchScaleButtonWasEnabled) {
			stretchScaleButton.setEnabled(newSliderState);
		}
		if (compressScaleButtonWasEnabled) {
			compressScaleButton.setEnabled(newSliderState);
		}
	}

	private class StretchScale extends AbstractAction {
		public StretchScale() {
			super("Stretch dependence scale button",
			      new ImageIcon(ClassLoader.getSystemResource("icons/stretch-scale.gif")));
		}
		public void actionPerformed(ActionEvent event) {
			// The returned flag disables this button once no further stretch is possible; compress
			// is turned on regardless.
			boolean nextMayBeOK = slider.stretchScale();
			stretchScaleButton.setEnabled(nextMayBeOK);
			compressScaleButton.setEnabled(true);
			// Concatenating the double prints it as "1.0E10".
			share.writeWizardStatus("Slider scale stretched by a factor of " + 1.0e+10);
		}
	}

	private class CompressScale extends AbstractAction {
		public CompressScale() {
			super("Compress dependence scale button",
			      new ImageIcon(ClassLoader.getSystemResource("icons/compress-scale.gif")));
		}
		public void actionPerformed(ActionEvent event) {
			// The same pattern as StretchScale, with the two buttons' roles swapped.
			boolean nextMayBeOK = slider.compressScale();
			compressScaleButton.setEnabled(nextMayBeOK);
			stretchScaleButton.setEnabled(true);
			share.writeWizardStatus("Slider scale compressed by a factor of " + 1.0e+10);
		}
	}

	private void writeIndependenceThreshold(double threshold) {
		String limit = "";
		double significanceLevel = networkPanel.getSignificanceLevel();
		// A note is added only in the directed view and only when the threshold exceeds the
		// significance level. Example: level 0.05 and threshold 0.2 in the directed view give
		// "Threshold = 0.2", then the forced-links note, "0.05" and a closing parenthesis; the
		// marginal view gives just "Threshold = 0.2".
		boolean disregardUnforced = directedLinksButton.isSelected() &&
			(threshold > significanceLevel);
		if (disregardUnforced) {
			limit = GarverenGUIConstants.get("str_nb_only_forced_links_added") +
				formatDouble(significanceLevel) +
				GarverenGUIConstants.get("str_close_parentheses");
		}
		share.writeWizardStatus("Threshold = " + formatDouble(threshold) + limit);
	} // private void writeIndependenceThreshold(double threshold) 

	protected void writePValue(double pValue) {
		share.writeWizardStatus(GarverenGUIConstants.get("str_p_value_equals") + formatDouble(pValue));
	} // protected void writePValue(double pValue) 

	private String formatDouble(double d) {
		try {
			// The locale's number format is used, with '.' forced as the decimal separator and
			// grouping turned off, so the output does not depend on locale.
			DecimalFormat decFormat = (DecimalFormat)NumberFormat.getInstance();
			DecimalFormatSymbols dfSymbols = decFormat.getDecimalFormatSymbols();
			dfSymbols.setDecimalSeparator('.');
			decFormat.setDecimalFormatSymbols(dfSymbols);
			decFormat.setGroupingUsed(false);
			// Values with magnitude of at least 0.0001 get up to four decimals, e.g. 0.123456
			// gives "0.1235". Smaller values switch to the pattern "0E0", e.g. 0.00003 gives
			// "3E-5", and 0 gives "0E0".
			if (Math.abs(d) >= 0.0001) {
				decFormat.setMaximumFractionDigits(4);
			}
			else {
				decFormat.applyPattern("0E0");
			}
			return decFormat.format(d);

		} catch (NumberFormatException e) {
			return "0.0";
		}
	}

	public void preparePanel(int thisPage) {
		try {
			// Clearing first means a repeated call rebuilds the page instead of stacking a second
			// copy on top.
			removeAll(); 
		
			// Create the appearance of the panel.
			networkPanel=new WizardNetworkPanel(share.domain);
			mainPanel=new JPanel(new BorderLayout());
			JPanel northPanel=new JPanel(new BorderLayout());
			JToolBar toolBar=new JToolBar();

			// Init the Network Scroller
			createNetworkScroller();
			// The scroller has to exist before it is handed over, and it is created after
			// networkPanel because the JScrollPane wraps it.
			networkPanel.networkScroller=networkScroller;
			networkPanel.host=this;
			networkPanel.pvalues = true;

			networkPanel.setMode(0);

			// Create the dependence links, with all constraints hidden
			networkPanel.createDependenceLinks();
			// Both kinds of constraint start hidden, which matches the unselected constraint
			// toggles set up below.
			networkPanel.showLinkConstraints(false);
			networkPanel.showNoLinkConstraints(false);

			JTextArea instructionArea = new JTextArea("Use the slider to detect the relative strengths of the dependences (links) found in the data.");
			instructionArea.setEditable(false);
			instructionArea.setLineWrap(true);
			instructionArea.setWrapStyleWord(true);
			instructionArea.setBackground(this.getBackground());
		
			// Construct the toolbar, using action handlers
			//   from GarverenGUIEventHandler.
			printNet=new JButton
				(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction(networkPanel));
			printNet.setText("");  // Overrides the name set in the GarverenGUIEventHandler
			printNet.setToolTipText(GarverenGUIConstants.get("str_print_network"));
			printNet.setMargin(new GarverenInsets());
			toolBar.add(printNet);

			importSettings =new JButton
			    (new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction(networkPanel));
			importSettings.setText("");  // Overrides the name set in the GarverenGUIEventHandler
			importSettings.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information_Tip"));
			importSettings.setMargin(new GarverenInsets());
			toolBar.add(importSettings);

			viewLog = new JButton(new GarverenGUIEventHandler.WIZARD_LogFileAction(share.domain));
			viewLog.setText("");
			viewLog.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Information_Tip"));
			viewLog.setMargin(new GarverenInsets());
			toolBar.add(viewLog);
    
			toolBar.addSeparator(new Dimension(10, 0));
			directedLinksButton = new JToggleButton();
			directedLinksButton.setAction(new ShowResultingLinks());
			directedLinksButton.setText("");
			directedLinksButton.setToolTipText(
				GarverenGUIConstants.get("str_show_directed_graph"));
			directedLinksButton.setMargin( new GarverenInsets() );
			toolBar.add( directedLinksButton );
			// The initial selection is set directly, without firing the action, and matches the
			// state ShowResultingLinks leaves behind.
			directedLinksButton.setSelected(true);
			directedLinksButton.setEnabled(false);
			undirectedLinksButton = new JToggleButton();
			undirectedLinksButton.setAction(new ShowMarginalLinks());
			undirectedLinksButton.setText("");
			undirectedLinksButton.setToolTipText(
				GarverenGUIConstants.get("str_show_marginal_dependence_graph"));
			undirectedLinksButton.setMargin( new GarverenInsets() );
			toolBar.add( undirectedLinksButton );
			undirectedLinksButton.setSelected(false);
			undirectedLinksButton.setEnabled(true);
    
			toolBar.addSeparator(new Dimension(10, 0));
			linkConstraintsButton = new JToggleButton();
			linkConstraintsButton.setAction(new ToggleLinkConstraints());
			linkConstraintsButton.setText("");
			linkConstraintsButton.setToolTipText(
				GarverenGUIConstants.get("str_toggle_show_link_constraints"));
			linkConstraintsButton.setMargin( new GarverenInsets() );
			toolBar.add( linkConstraintsButton );
			linkConstraintsButton.setSelected(false);
			// Each constraint toggle can be used only if the network panel holds constraints of
			// its kind.
			linkConstraintsButton.setEnabled(networkPanel.containsLinkConstraints());
			noLinkConstraintsButton = new JToggleButton();
			noLinkConstraintsButton.setAction(new ToggleNoLinkConstraints());
			noLinkConstraintsButton.setText("");
			noLinkConstraintsButton.setToolTipText(
				GarverenGUIConstants.get("str_toggle_show_no_link_constraints"));
			noLinkConstraintsButton.setMargin( new GarverenInsets() );
			toolBar.add( noLinkConstraintsButton );
			noLinkConstraintsButton.setSelected(false);
			noLinkConstraintsButton.setEnabled(networkPanel.containsNoLinkConstraints());

			toolBar.addSeparator(new Dimension(10, 0));
			// Zoom in/out
			JButton zoomInButton = new JButton();
			zoomInButton.setAction(new ZoomIn(this, networkPanel));
			zoomInButton.setText("");  // Overrides the name set in ZoomIn
			zoomInButton.setToolTipText(
				GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
			zoomInButton.setMargin( new GarverenInsets() );
			toolBar.add( zoomInButton );
    
			JButton zoomOutButton = new JButton();
			zoomOutButton.setAction(new ZoomOut(this, networkPanel));
			zoomOutButton.setText("");  // Overrides the name set in ZoomOut
			zoomOutButton.setToolTipText(
				GarverenGUIConstants.get("str_zoom_out_by_ten_percent"));
			zoomOutButton.setMargin( new GarverenInsets() );
			toolBar.add( zoomOutButton );
    
			// Zoom to fit
			JButton zoomFitButton = new JButton();
			zoomFitButton.setAction(new ZoomFit(this, networkPanel));
			zoomFitButton.setText("");  // Overrides the name set in ZoomFit
			zoomFitButton.setToolTipText(
				GarverenGUIConstants.get("str_zoom_to_fit"));
			zoomFitButton.setMargin( new GarverenInsets() );
			toolBar.add( zoomFitButton );
    
			toolBar.addSeparator(new Dimension(10, 0));

			double minIndependence = networkPanel.getMinIndependence();
			stretchScaleButton = new JButton();
			stretchScaleButton.setAction(new StretchScale());
			stretchScaleButton.setText("");  // Overrides the name set in StretchScale
			stretchScaleButton.setToolTipText(
				GarverenGUIConstants.get("str_stretch_slider_scale"));
			stretchScaleButton.setMargin( new GarverenInsets() );
			toolBar.add( stretchScaleButton );
			// Example: a minimum independence of 1e-20 enables stretch (below 1e-10) but not
			// compress (not below 1e-50).
			stretchScaleButtonWasEnabled = minIndependence < 1.0e-10;
			stretchScaleButton.setEnabled(stretchScaleButtonWasEnabled);

			compressScaleButton = new JButton();
			compressScaleButton.setAction(new CompressScale());
			compressScaleButton.setText("");  // Overrides the name set in CompressScale
			compressScaleButton.setToolTipText(
				GarverenGUIConstants.get("str_compress_slider_scale"));
			compressScaleButton.setMargin( new GarverenInsets() );
			toolBar.add( compressScaleButton );
			compressScaleButtonWasEnabled = minIndependence < 1.0e-50;
			compressScaleButton.setEnabled(compressScaleButtonWasEnabled);

			// For the toolbar:
			toolBar.setFloatable(false); // Disable movability of tool bar.

			// Callback through which the slider reaches this panel
			DependenceSlider.DependenceSliderCallback
				sliderInterface = new DependenceSlider.DependenceSliderCallback() {
						public void readSlider() {
							BetterLearningWizardDataDependencesPanel.this.readMySlider();
						}
						public void enableStretchButton(boolean enabled) {
							stretchScaleButton.setEnabled(enabled);
						}
						public void enableCompressButton(boolean enabled) {
							compressScaleButton.setEnabled(enabled);
						}
						public void clearStatus() {
							share.writeWizardStatus("");
						}
						public void writeStatus(String statusText) {
							share.writeWizardStatus(statusText);
						}
					};

			// Initialize the slider
			double initialPValue = networkPanel.getSignificanceLevel();
			slider = new DependenceSlider(sliderInterface, minIndependence, initialPValue);
			slider.getSlider().addChangeListener(new BetterLearningWizardDataDependencesPanel.DependencesChangeListener());
			slider.setEnabled(true);

			// Construct and set the layout.
			// (mainPanel: This holds all the other panels)
			northPanel.add(instructionArea, BorderLayout.CENTER);
			northPanel.add(toolBar, BorderLayout.SOUTH);
			mainPanel.add(northPanel, BorderLayout.NORTH);
			mainPanel.add(networkScroller, BorderLayout.CENTER);
			mainPanel.add(slider, BorderLayout.EAST);
			
			add(mainPanel);

			// Runs last, so the status line shows the model size once the page has been built.
			reportModelSize();
			
		} catch (Exception ex) {
			// Any failure while building is reported and closes the whole wizard.
			new GarverenGUIError(ex);
			share.closeWizard();
		}
	} // preparePanel

	// Handles keyboard shortcuts for zooming, the grid and selection.
	protected void receiveKeyEvent(KeyEvent e) {
		// Handles shortcuts for zooming, the grid and node selection. Each branch writes its
		// result to the wizard status, and a failed zoom leaves a message rather than an error.
		int key = e.getKeyCode();

		try {
			// Zoom out (control + down key || 2 key)
			if ((key == KeyEvent.VK_DOWN || key == KeyEvent.VK_NUMPAD2)
			    && e.isControlDown()) {
				// The factors 0.9 and 1.1111… multiply to 1, so zooming out and then in returns to
				// the same scale. A result of 0 or less means the zoom was refused. Example: a
				// factor of 1.5 is shown as 150 percent.
				double factor = networkPanel.zoom(0.9);
			
				if (factor > 0) {
					share.writeWizardStatus(
					                           GarverenGUIConstants.get("str_scale_factor_set_to_ARG0_percent",
					                                                 new String[] {"" + (int) (100 * factor)}
					                                                ));
				} else {
					share.writeWizardStatus("Unable to scale network (1 <= scale factor <= 10000)");
				}
			}
			// Zoom in (control + up key || 8 key)
			if ((key == KeyEvent.VK_UP || key == KeyEvent.VK_NUMPAD8)
			    && e.isControlDown()) {
				// Like zoom out, this requires Control with either key.
				double factor = networkPanel.zoom(1.1111111111111111);
			
				if (factor > 0) {
					share.writeWizardStatus(
					                           GarverenGUIConstants.get("str_scale_factor_set_to_ARG0_percent",
					                                                 new String[] {"" + (int) (100 * factor)}
					                                                ));
				} else {
					share.writeWizardStatus("Unable to scale network (1 <= scale factor <= 10000)");
				}
			}
			// Reset zoom to 100 % (control + home)
			// and zoom to fit (shift + home)
			switch(key) {
				case KeyEvent.VK_HOME:
					// factor starts at 0, so Home with neither modifier writes no status. With
					// both modifiers the fit factor wins because it is applied second. The percent
					// is rounded here with rint, while the arrow zooms truncate: 0.999 shows 100
					// here but 99 there.
					double factor = 0;
					if (e.isControlDown()) {
						factor = 1.0;
						networkPanel.setScaleFactor(1.0);
					}
					if (e.isShiftDown()) {
						factor = ZoomingPane.computeFitFactor(networkPanel);
						networkPanel.setScaleFactor(factor);
					}
				
					if (factor > 0) {
						share.writeWizardStatus(
						                           GarverenGUIConstants.get("str_scale_factor_set_to_ARG0_percent",
						                                                 new String[]
						                                                 {"" + (int) (Math.rint(100 * factor))}
						                                                ));
					}
					break;
					// Zoom to selected (shift + end)
				case KeyEvent.VK_END:
					if (e.isShiftDown()) {
						// computeSelectedFitZoom returns a percentage, so it is divided by 100.
						// factor is the variable declared under the Home case, which is still in
						// scope throughout the switch block.
						factor = ZoomingPane.computeSelectedFitZoom(networkPanel) / 100.0;
						networkPanel.setScaleFactor(factor);
						networkPanel.scrollToSelected();
						share.writeWizardStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
					}
					break;
				// Snap/align/freeze to/with the grid (comma)
				case KeyEvent.VK_COMMA:
					if (e.isControlDown()) {
						// Flips the current setting, then reads it again to pick the message.
						networkPanel.snapToGrid( ! networkPanel.snapToGrid());
						share.writeWizardStatus(
						                           (networkPanel.snapToGrid()) ?
						                           GarverenGUIConstants.get("str_snap_to_grid_on")
						                           :
						                           GarverenGUIConstants.get("str_snap_to_grid_off")
						                          );
					}
					if (e.isShiftDown()) {
						// A message appears only when snapSelectedNodesToGrid reports true.
						if (networkPanel.snapSelectedNodesToGrid()) {
							share.writeWizardStatus(
							                           GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
						}
					}
					break;
				// Show/hide the grid (control + period)
				case KeyEvent.VK_PERIOD:
					if (e.isControlDown()) {
						networkPanel.showGrid( ! networkPanel.showGrid());
						share.writeWizardStatus(
						                           (networkPanel.showGrid()) ?
						                           GarverenGUIConstants.get("str_grid_on")
						                           :
						                           GarverenGUIConstants.get("str_grid_off")
						                          );
					}
					break;
				// Select all (a)
				case KeyEvent.VK_A:
					// No modifier is checked, so any press of A selects every node. A count of one
					// gets the singular message.
					networkPanel.selectAllNodes();
					if (networkPanel.selectedNodes.size() == 1) {
						share.writeWizardStatus(GarverenGUIConstants.get("str_node_selected"));
					}
					else {
						share.writeWizardStatus(
						                           GarverenGUIConstants.get("str_all_ARG0_nodes_selected",
						                                                 new String[] {""+networkPanel.selectedNodes.size()}
						                                                ));
					}
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			// An exception from any shortcut is reported here and not rethrown to the key
			// dispatcher.
			new GarverenGUIError(ex);
		}
	}

} // class BetterLearningWizardDataDependencesPanel
