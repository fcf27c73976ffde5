package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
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

/** The data dependencies panel of the wizard 
*/
public class DataDependencesPanel extends WizardPanel {
  
   /** The network panel.
   */
   WizardNetworkPanel networkPanel;

   /** The <code>JPanel</code> containing the data dependence 
       and the threshold slider.
   */
   private JPanel mainPanel;

   /** The scroller with the network panel.
   */
   private JScrollPane networkScroller;
   
   /** The home class.
   */
   private COM.garveren.HAPI.Class homeClass;
   
   /** The directed links button.
   */
   private JToggleButton directedLinksButton;
   
   /** The undirected links button.
   */
   private JToggleButton undirectedLinksButton;
   
   /** The link constraints button.
   */
   private JToggleButton linkConstraintsButton;
   
   /** The no-link constraints button.
   */
   private JToggleButton noLinkConstraintsButton;
   
   /** The print button.
   */
   private JButton printNet;

   /** The import model information button.
   */
   private JButton importSettings;

   /** The network information button.
   */
   private JButton viewLog;

   /** The stretch button.
   */
   private JButton stretchScaleButton;

   /** The compress button.
   */
   private JButton compressScaleButton;

   /** The dependence slider.
   */
   private DependenceSlider slider;

   /** Whether the Stretch scale button was enabled or not when a link
       constraint or no-link constraint button was toggled on.
   */
   private boolean stretchScaleButtonWasEnabled;

   /** Whether the Compress scale button was enabled or not when a link
       constraint or no-link constraint button was toggled on.
   */
   private boolean compressScaleButtonWasEnabled;


   /** The constructor.

   @param networkPanel The Network panel.
   */
   public DataDependencesPanel (WizardNetworkPanel networkPanel,	
				JButton[] navigatorButtons) {
      // The title passed on is the wizard step's caption; the navigator buttons are shared with
      // the other wizard panels.
      super ("Data Dependences", navigatorButtons);

      Image img = 
	 Toolkit.getDefaultToolkit().
	 createImage(ClassLoader.getSystemResource("images/data_dependences.jpg"));
      setImage(img);
      
      this.networkPanel = networkPanel;      

      // Register this panel with the network panel before anything else, since the later calls may
      // report back to it.
      networkPanel.wizardPanel = this;
      networkPanel.setMode(WizardNetworkPanel.SELECT_MODE);

      // Reread links
      networkPanel.readLinks();
      // Hide both constraint kinds so the network matches the constraint toggle buttons, which are
      // created unselected.
      networkPanel.showLinkConstraints(false);
      networkPanel.showNoLinkConstraints(false);
      networkPanel.deselectNodes();
      networkPanel.deselectLink();

      // Create the dependence links.
      networkPanel.createDependenceLinks();

      // Set the interior
      setInterior (createInterior());
          
      // The interior must exist before this, and the status line is written only once the
      // components are in place.
      addComponents();
      writeStatus("Model size: " + networkPanel.getModelSize());
   }

   /** Returns the domain of the network panel.

   @return The domain.
   */
   protected Domain getDomain() {
      return networkPanel.domain;
   }
      
   /** Returns the network scroller.

   @return The network scroller.
   */
   protected JScrollPane getNetworkScroller () {
      return networkScroller;
   }


   /** Returns the network panel.

   @return The network panel.
   */
   protected WizardNetworkPanel getNetworkPanel () {
      return networkPanel;
   }

   /** Sets the network panel to <code>networkPanel</code>.

   @param networkPanel The new network panel.
   */
   protected void setNetworkPanel (WizardNetworkPanel networkPanel) {
      this.networkPanel = networkPanel;

      // Associate this panel with the new network panel.
      networkPanel.wizardPanel = this;
      networkPanel.setMode(WizardNetworkPanel.SELECT_MODE);

      // Replace existing network panel
      mainPanel.remove(networkScroller);
      // The old scroller still wraps the previous network panel, so a new one is built around the
      // new panel.
      createNetworkScroller();
      mainPanel.add (networkScroller, BorderLayout.CENTER);
   }
      
   /** Handle pressing the Back button.
   */
   public void back() {
      // Deselect links
      networkPanel.deselectLinks();
      
      // Clean the network panel

      try {
	 networkPanel.clearDependences();
      }
      catch (Exception exception) {
	 // A failed clear is reported, but the previous panel is still reinitialized so the user can
	 // go back.
	 new GarverenGUIError (exception);
      }

      // Reinitialize the wizard panel.
      previous.reInitialize();
   }

   /**  Call the <code>rereadNodePositions</code> method of the
        network panel. */
   public void rereadNodePositions () throws ExceptionGarveren {
      networkPanel.rereadNodePositions();
   }

   /** Creates the network scroller.
   */
   private void createNetworkScroller () {
      // Line scrolling moves 15 pixels per step.
      networkScroller = new JScrollPane (networkPanel);

      // Set the unit increments for the two scrollbars
      networkScroller.getHorizontalScrollBar().setUnitIncrement(15);	
      networkScroller.getVerticalScrollBar().setUnitIncrement(15);	
      networkScroller.setPreferredSize(new Dimension(200, 200));

      networkScroller.getViewport().
	 addComponentListener (new ComponentAdapter () {
	       // Each viewport resize repaints the network panel.
	       public void componentResized(ComponentEvent e) {
		  networkPanel.repaint();
	       }});
   }

   /** Creates the interior of the panel.

   @return The interior.
   */
   private Component createInterior () {
      mainPanel = new JPanel(new BorderLayout());	
      JPanel northPanel = new JPanel(new BorderLayout());
      JToolBar toolBar = new JToolBar();

      // Create network scroller
      createNetworkScroller();

      // Create center text area
      JTextArea prompt =
	 new JTextArea("Use the slider to detect the relative strengths of the dependences (links) found in the data.");
      prompt.setEditable(false);
      prompt.setLineWrap(true);
      prompt.setWrapStyleWord(true);
      // Uses the panel background so the read-only text area reads as a label.
      prompt.setBackground(getBackground());

      // Create print icon.
      printNet =
	 new JButton (new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction(networkPanel, "/icons/20px/", null));
      // Clearing the action's name leaves only its icon on the toolbar; the tooltip carries the
      // text.
      printNet.setText("");
      printNet.setToolTipText("Print network");
      printNet.setMargin(new Insets(0, 0, 0, 0));
      toolBar.add(printNet);

      // Create import model information icon.
      importSettings = 
	 new JButton (new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction(networkPanel, "/icons/20px/", null));
      importSettings.setText("");
      importSettings.setToolTipText("Import model information");
      importSettings.setMargin(new Insets(0, 0, 0, 0));
      toolBar.add(importSettings);

      // Create network information button.
      viewLog = new JButton (new GarverenGUIEventHandler.WIZARD_LogFileAction(getDomain(), "/icons/20px/", null));
      viewLog.setText("");
      viewLog.setToolTipText("Network information");
      viewLog.setMargin(new Insets(0, 0, 0, 0));
      toolBar.add(viewLog);
      
      toolBar.addSeparator(new Dimension (10, 0));

      // Create directed links button.
      directedLinksButton = new JToggleButton ();
      directedLinksButton.setAction (new ShowResultingLinks (this));
      directedLinksButton.setText("");
      directedLinksButton.setToolTipText("Show directed graph");
      directedLinksButton.setMargin(new Insets(0, 0, 0, 0));
      toolBar.add(directedLinksButton);
      // The directed graph is shown first. A selected and disabled toggle acts like a radio
      // button: it cannot be pressed again until the other view is chosen.
      directedLinksButton.setSelected(true);
      directedLinksButton.setEnabled(false);
      
      // Create undirected links button.
      undirectedLinksButton = new JToggleButton ();
      undirectedLinksButton.setAction (new ShowMarginalLinks (this));
      undirectedLinksButton.setText("");
      undirectedLinksButton.setToolTipText("Show marginal dependence graph");
      undirectedLinksButton.setMargin(new Insets(0, 0, 0, 0));
      toolBar.add(undirectedLinksButton);
      undirectedLinksButton.setSelected(false);
      undirectedLinksButton.setEnabled(true);

      toolBar.addSeparator(new Dimension (10, 0));
      
      // Create link constraints button.
      linkConstraintsButton = new JToggleButton ();
      linkConstraintsButton.setAction (new ToggleLinkConstraints (this));
      linkConstraintsButton.setText("");
      linkConstraintsButton.setToolTipText("Toggle show link constraints");
      linkConstraintsButton.setMargin(new Insets(0, 0, 0, 0));
      toolBar.add(linkConstraintsButton);
      linkConstraintsButton.setSelected(false);
      // Offered only when the network holds link constraints at all; the same applies to no-link
      // constraints below.
      linkConstraintsButton.setEnabled(networkPanel.containsLinkConstraints());

      // Create no-link constraints button.
      noLinkConstraintsButton = new JToggleButton ();
      noLinkConstraintsButton.setAction (new ToggleNoLinkConstraints (this));
      noLinkConstraintsButton.setText("");
      noLinkConstraintsButton.setToolTipText("Toggle show no-link constraints");
      noLinkConstraintsButton.setMargin(new Insets(0, 0, 0, 0));
      toolBar.add(noLinkConstraintsButton);
      noLinkConstraintsButton.setSelected(false);
      noLinkConstraintsButton.setEnabled(networkPanel.containsNoLinkConstraints());

      toolBar.addSeparator(new Dimension (10, 0));

      // Create zoom in buttons
      JButton button = new JButton ();
      button.setAction (new ZoomIn (this, networkPanel));
      button.setText("");
      button.setToolTipText("Zoom in by 10%");
      button.setMargin(new Insets(0, 0, 0, 0));
      toolBar.add(button);

      // Create zoom out buttons
      button = new JButton ();
      button.setAction (new ZoomOut (this, networkPanel));
      button.setText("");
      button.setToolTipText("Zoom out by 10%");
      button.setMargin(new Insets(0, 0, 0, 0));
      toolBar.add(button);

      // Create zoom fit buttons
      button = new JButton ();
      button.setAction (new ZoomFit (this, networkPanel));
      button.setText("");
      button.setToolTipText("Zoom to fit");
      button.setMargin(new Insets(0, 0, 0, 0));
      toolBar.add(button);

      toolBar.addSeparator(new Dimension (10, 0));

      double minIndependence = networkPanel.getMinIndependence();

      // Stretch scale button
      stretchScaleButton = new JButton ();
      stretchScaleButton.setAction (new StretchScale (this));
      stretchScaleButton.setText("");
      stretchScaleButton.setToolTipText("Stretch slider scale");
      stretchScaleButton.setMargin(new Insets(0, 0, 0, 0));
      toolBar.add(stretchScaleButton);
      // Stretching is offered only when the smallest independence value is below 1e-10, and
      // compressing only when it is below 1e-50. These start values are what setSliderState
      // restores after the constraint toggles are released.
      stretchScaleButtonWasEnabled = minIndependence < 1.0e-10;
      stretchScaleButton.setEnabled(stretchScaleButtonWasEnabled);

      // Compress scale button
      compressScaleButton = new JButton ();
      compressScaleButton.setAction (new CompressScale (this));
      compressScaleButton.setText("");
      compressScaleButton.setToolTipText("Compress slider scale");
      compressScaleButton.setMargin(new Insets(0, 0, 0, 0));
      toolBar.add(compressScaleButton);
      compressScaleButtonWasEnabled = minIndependence < 1.0e-50;
      compressScaleButton.setEnabled(compressScaleButtonWasEnabled);

      toolBar.setFloatable(false);

      

      // Create the slider
      slider = new DependenceSlider(new DependenceSlider.DependenceSliderCallback() {
	    public void readSlider() { DataDependencesPanel.this.readSlider(); }
	    public void enableStretchButton(boolean enable) { DataDependencesPanel.this.enableStretchButton(enable); }
	    public void enableCompressButton(boolean enable) { DataDependencesPanel.this.enableCompressButton(enable); }
	    public void clearStatus() { DataDependencesPanel.this.writeStatus(""); }
	    public void writeStatus(String status) { DataDependencesPanel.this.writeStatus(status); }
	 }, minIndependence, 
				    networkPanel.getSignificanceLevel());
      // Every slider movement reapplies the threshold and refreshes the status line.
      slider.getSlider().addChangeListener(new DependencesChangeListener());
      slider.setEnabled(true);

      northPanel.add(prompt, BorderLayout.CENTER);
      northPanel.add(toolBar, BorderLayout.SOUTH);

      mainPanel.add (northPanel, BorderLayout.NORTH);
      mainPanel.add(networkScroller, BorderLayout.CENTER);
     // Add the slider
      mainPanel.add(slider, BorderLayout.EAST);

      return mainPanel;
   }

   // Private and protected methods

   /** Writes provided dependence threshold to status display.

   @param t the threshold to be written
   */
   private void writeIndependenceThreshold (double t) {
      double sigLevel = networkPanel.getSignificanceLevel();
      // The note is only added while the directed graph is shown
      boolean dim = directedLinksButton.isSelected() && (t > sigLevel);
      
      String additionalText = dim ? "\nNB: Only possible forced links added above sig. level (" + 
	 formatDouble(sigLevel) + ")" : "";
      
      writeStatus("Threshold = " + formatDouble(t) + additionalText);
   }

   /** Writes provided p-value to status display.

   @param p the p-value to be written
   */
   protected void writePValue (double p) {
      writeStatus("p-value = " + formatDouble(p));
   }

   /** Formats a double for output.

   @param value The value to be formatted.
   @return The formatted value.
   */
   private String formatDouble (double value) {
      try {
	 // The default locale's formatter is used, but the decimal separator is forced to '.' and
	 // grouping is turned off, so output looks the same in every locale.
	 DecimalFormat d =(DecimalFormat)NumberFormat.getInstance();  
	 DecimalFormatSymbols symb = d.getDecimalFormatSymbols();
	 symb.setDecimalSeparator('.');
	 d.setDecimalFormatSymbols(symb);
	 d.setGroupingUsed(false);

	 // Values with magnitude at least 1e-4 get up to four decimals, so 0.123456 gives "0.1235".
	 // Smaller ones, zero included, use one-digit scientific form, so 0.00001234 gives "1E-5" and
	 // 0 gives "0E0".
	 if (Math.abs(value) >= 1e-4) {
	    d.setMaximumFractionDigits(4);
	 } else {
            d.applyPattern("0E0");
	 }

	 return d.format(value);
      } catch (NumberFormatException e) {
	 return "0.0";
      }
   }

   /** The class registering the users manipulating with the slider. */
   private class DependencesChangeListener implements ChangeListener {
      public void stateChanged (ChangeEvent e) {
	 readSlider();
      }
   }

   /** Reads the slider value and updates the threshold. */
   protected void readSlider() {
      double value = slider.getValue();
      boolean directedLinksShown = directedLinksButton.isSelected();
      // The network panel is told which graph is shown, since the threshold is applied to that
      // graph.
      networkPanel.setThreshold(value, directedLinksShown);
      writeIndependenceThreshold (value);
   }

   // Private classes

   /** Class defining the <code>AbstractAction</code> for showing the
       directed graph. */
   private static class ShowResultingLinks extends AbstractAction {
      /** DataDependencesPanels using this action.
      */
      private final DataDependencesPanel panel;
      
      public ShowResultingLinks (DataDependencesPanel panel) {
	 super ("Resulting links button",
		new ImageIcon(ClassLoader.getSystemResource("icons/dir-link.gif")));
	 this.panel = panel;
      }

      public void actionPerformed (ActionEvent event) {
	 // The marginal links are hidden before the resulting links are shown, so the two graphs are
	 // never drawn together.
	 panel.networkPanel.showMarginalLinks(false);
	 panel.networkPanel.showResultingLinks(true);

	 // Swap the radio-like toggle states: the shown view's button becomes selected and disabled,
	 // and the other becomes pressable.
	 panel.directedLinksButton.setSelected(true);
	 panel.directedLinksButton.setEnabled(false);

	 panel.undirectedLinksButton.setSelected(false);
	 panel.undirectedLinksButton.setEnabled(true);

	 panel.writeStatus("Directed graph shown.");
      }
   }

   /** Class defining the <code>AbstractAction</code> for showing the
       marginal dependence graph. */
   private static class ShowMarginalLinks extends AbstractAction {
      /** DataDependencesPanels using this action.
      */
      private final DataDependencesPanel panel;
      
      public ShowMarginalLinks (DataDependencesPanel panel) {
	 super ("Marginal links button",
		new ImageIcon(ClassLoader.getSystemResource("icons/undir-link.gif")));
	 this.panel = panel;
      }

      public void actionPerformed (ActionEvent event) {
	 panel.networkPanel.showResultingLinks(false);
	 panel.networkPanel.showMarginalLinks(true);

	 panel.undirectedLinksButton.setSelected(true);
	 panel.undirectedLinksButton.setEnabled(false);
	 
	 panel.directedLinksButton.setSelected(false);
	 panel.directedLinksButton.setEnabled(true);

	 panel.writeStatus("Marginal dependence graph shown.");
      }
   }

   /** Class defining the <code>AbstractAction</code> for toggling
       links. */
   private static class ToggleLinkConstraints extends AbstractAction {
      
      /** DataDependencesPanels using this action.
       */
      private final DataDependencesPanel panel;
      
      public ToggleLinkConstraints (DataDependencesPanel panel) {
	 super ("Link constraints button",
		new ImageIcon(ClassLoader.getSystemResource("icons/constraint-link.gif")));
	 this.panel = panel;
      }

      public void actionPerformed (ActionEvent event) {
	 // The button's own selection, already flipped by the click, decides whether the constraints
	 // are shown.
	 panel.networkPanel.showLinkConstraints(panel.linkConstraintsButton.isSelected());

	 // Disable or enable the slider.
	 panel.setSliderState();

	 panel.writeStatus("Links forced to be present " +
			   (panel.linkConstraintsButton.isSelected() ? "shown." :
			    "hidden."));
      }
   }

   /** Class defining the <code>AbstractAction</code> for toggling
       no-links. */
   private static class ToggleNoLinkConstraints extends AbstractAction {
      
      /** DataDependencesPanels using this action.
       */
      private final DataDependencesPanel panel;
      
      public ToggleNoLinkConstraints (DataDependencesPanel panel) {
	 super ("No link constraints button",
		new ImageIcon(ClassLoader.getSystemResource("icons/no-constraint-link.gif")));
	 this.panel = panel;
      }

      public void actionPerformed (ActionEvent event) {
	 panel.networkPanel.showNoLinkConstraints(panel.noLinkConstraintsButton.isSelected());

	 // Disable or enable the slider.
	 panel.setSliderState();

	 panel.writeStatus("Links forced to be absent " +
			   (panel.noLinkConstraintsButton.isSelected() ? "shown." :
			    "hidden."));
      }
   }

   /** Whether link or no-link constraints have been activated yet. */
   private boolean constraintButtonsActivated = false;

   /** Disable or enable the relevant buttons when a link constraint
       or a no-link constraints button is toggled on/off. */
   private void setSliderState() {
      // The slider and the scale buttons work only while neither constraint kind is shown.
      boolean enable = !linkConstraintsButton.isSelected() && 
	 !noLinkConstraintsButton.isSelected();

      slider.setEnabled(enable);
	 
      // The scale buttons' states are saved only on the first switch into the disabled state.
      // Otherwise a second constraint toggle would save the already disabled states. Example:
      // stretch on, compress off; link constraints on saves (on, off); no-link constraints on
      // saves nothing; both off again re-enables only stretch.
      if (!enable && !constraintButtonsActivated) {
	 stretchScaleButtonWasEnabled = stretchScaleButton.isEnabled();
	 compressScaleButtonWasEnabled = compressScaleButton.isEnabled();
	 constraintButtonsActivated = true;
      }
      if (enable && constraintButtonsActivated) {
	 constraintButtonsActivated = false;
      }
      // A button that was disabled before the constraints were shown is left untouched.
      if (stretchScaleButtonWasEnabled) {
	 stretchScaleButton.setEnabled(enable);
      }
      if (compressScaleButtonWasEnabled) {
	 compressScaleButton.setEnabled(enable);
      }
   }

   /** Class defining the <code>AbstractAction</code> for stretching
       the slider scale. */
   private static class StretchScale extends AbstractAction {
      
      private final DataDependencesPanel panel;
      
      public StretchScale (DataDependencesPanel panel) {
	 super ("Stretch dependence scale button",
		new ImageIcon(ClassLoader.getSystemResource("icons/stretch-scale.gif")));
	 this.panel = panel;
      }

      public void actionPerformed (ActionEvent event) {
	 // The slider reports whether a further stretch is possible. After a stretch, compressing is
	 // always possible again.
	 panel.stretchScaleButton.setEnabled(panel.slider.stretchScale());
	 panel.compressScaleButton.setEnabled(true);
	 panel.writeStatus("Slider scale stretched by a factor of 1.0E10");
      }
   }

   /** Class defining the <code>AbstractAction</code> for compressing
       the slider scale. */
   private static class CompressScale extends AbstractAction {
      
      private final DataDependencesPanel panel;
      
      public CompressScale (DataDependencesPanel panel) {
	 super ("Compress dependence scale button",
		new ImageIcon(ClassLoader.getSystemResource("icons/compress-scale.gif")));
	 this.panel = panel;
      }

      public void actionPerformed (ActionEvent event) {
	 // The slider reports whether a further compression is possible. After a compression,
	 // stretching is always possible again.
	 panel.compressScaleButton.setEnabled(panel.slider.compressScale());
	 panel.stretchScaleButton.setEnabled(true);
	 panel.writeStatus("Slider scale compressed by a factor of 1.0E10");
      }
   }

   /** Enable or disable the Compress scale button.

   @param enable True or false.
   */
   protected void enableCompressButton (boolean enable) {
      compressScaleButton.setEnabled(enable);
   }

   /** Enable or disable the Stretch scale button.

   @param enable True or false.
   */
   protected void enableStretchButton (boolean enable) {
      stretchScaleButton.setEnabled(enable);
   }

   /** Handles the Key Events
   */   
   protected void receiveKeyEvent(KeyEvent event) {
   	
      // Ctrl+Down/Numpad2 zooms out by 10% and Ctrl+Up/Numpad8 zooms in by the inverse factor. A
      // zoom result of zero or less means the network panel refused the scale.
      int keyCode = event.getKeyCode();
      
      try {
	 if ((keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_NUMPAD2) && 
	     event.isControlDown()) {
	    double newScaleFactor = networkPanel.zoom(0.9);
      
	    if (newScaleFactor > 0) {
	       // The percentage is truncated, not rounded, so a factor of 1/0.9 reports 111%.
	       writeStatus("Scale factor set to " + (int) (100 * newScaleFactor) + "%");
	    }	
	    else 
	       writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
	 }

	 if ((keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_NUMPAD8) && 
	     event.isControlDown()) {
	    double newScaleFactor = networkPanel.zoom(1.0/0.9);
      
	    if (newScaleFactor > 0) {
	       writeStatus("Scale factor set to " + (int) (100 * newScaleFactor) + "%");
	    }	
	    else 
	       writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
	 }
      
	 switch(keyCode) {
	    // Selects all nodes with or without modifiers. The message is singular when the network
	    // has exactly one node.
	    case KeyEvent.VK_A:
	       networkPanel.selectAllNodes ();
	       if (networkPanel.selectedNodes.size() == 1)
		  writeStatus("Node selected");
	       else
		  writeStatus("All " + networkPanel.selectedNodes.size() + " nodes selected");
	       break;
	    case KeyEvent.VK_COMMA:
	       if (event.isControlDown()) {
		  networkPanel.snapToGrid(!networkPanel.snapToGrid());
		  writeStatus("Snap to grid " + 
			      (networkPanel.snapToGrid() ? "on" : "off"));
	       }
	       // Shift may be combined with Ctrl, so one key press can both toggle snapping and snap
	       // the selected nodes. Status is written only if some node was moved.
	       if (event.isShiftDown())
		  if (networkPanel.snapSelectedNodesToGrid())
		     writeStatus("Selected nodes snapped to grid");
	       break;
	    case KeyEvent.VK_PERIOD:
	       if (event.isControlDown()) {
		  networkPanel.showGrid(!networkPanel.showGrid());
		  writeStatus("Grid " + 
			      (networkPanel.showGrid() ? "on" : "off"));
	       }
	       break;
	    case KeyEvent.VK_HOME:
	       // Stays 0 when neither Ctrl nor Shift is held, and then no status is written. With both
	       // held, the fit factor set by Shift wins.
	       double factor = 0;
	       
	       if (event.isControlDown())
		  networkPanel.setScaleFactor(factor = 1);
		  
	       if (event.isShiftDown())
		  networkPanel.setScaleFactor(factor = 
					      ZoomingPane.computeFitFactor(networkPanel));
					      
	       if (factor > 0)
		  writeStatus("Scale factor set to " + ((int) Math.rint(100*factor)) + "%");
	       break;
	    case KeyEvent.VK_END:
	       if (event.isShiftDown()) {
		  // The selected-fit zoom is a percentage, so it is divided by 100 to get the scale
		  // factor.
		  networkPanel.setScaleFactor(ZoomingPane.computeSelectedFitZoom(networkPanel)/100.0);
		  networkPanel.scrollToSelected();
		  writeStatus("Zoomed to selected nodes");
	       }
	       break;
	 }
      }
      catch (Exception exception) {
	 // Any failure while handling a key is shown in an error dialog, not passed on.
	 new GarverenGUIError(exception);
      }
   }
}
