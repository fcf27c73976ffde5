/*
 * Learning-wizard page that shows the dependences measured in the data as a network, with a
 * toolbar and a threshold slider beside it. preparePanel rebuilds the whole page on each call: a
 * WizardNetworkPanel over share.domain, its scroller, the toolbar actions and a DependenceSlider.
 * The slider's callback and its change listener both lead into readMySlider, which passes the
 * threshold and the directed-graph flag to the network panel and writes the status line. The
 * constraint toggles switch the slider off through setSliderState, which remembers how the scale
 * buttons were enabled. Every other method reads fields that preparePanel creates, so it must run
 * first.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *   Learning Wizard page showing the dependences found in the data,
 *	 with a slider for the independence threshold.
 *
 */

public class BetterLearningWizardDataDependencesPanel extends BetterLearningWizardPage
{
	/**
	 * Replaced on each preparePanel call and read by nearly every other method; it is null until
	 * the first call.
	 */
	private WizardNetworkPanel networkPanel;
	private JPanel mainPanel;
	private JScrollPane	networkScroller;
	private COM.garveren.HAPI.Class homeClass;	// the home 	

	private JToggleButton directedLinksButton;	
	private JToggleButton undirectedLinksButton;
	private JToggleButton linkConstraintsButton;	
	private JToggleButton noLinkConstraintsButton;	

	private JButton printNet, importSettings, viewLog, stretchScaleButton, compressScaleButton, saveFile;

	private DependenceSlider slider;
	
	/**
	 * Snapshots of the scale buttons' enabled state: set from the threshold in preparePanel and
	 * taken again in setSliderState when a constraint overlay first switches the slider off.
	 */
	private boolean stretchScaleButtonWasEnabled;
	private boolean compressScaleButtonWasEnabled;
	/**
	 * True while at least one constraint overlay is shown and the snapshot has been taken, so the
	 * snapshot is taken once per period in which the slider is off.
	 */
	private boolean constraintButtonsActivated = false;


	public BetterLearningWizardDataDependencesPanel()
	{
		super();
		// A 1x1 grid makes the single mainPanel that preparePanel adds fill the whole page.
		this.setLayout(new GridLayout (1, 1));
	}


	public String getTitle()
	{
		return WizardConstants.DATA_DEPENDENCES_TITLE;
	}


	public String getHelpURL()
	{
    return "pages/Manual/Wizards/HelpPanes/LearningWizard/DataDependencies.html";
	}


	/**
	 * A model whose CPT sizes sum to more than 50,000,000 asks for confirmation first. Only an
	 * explicit No keeps the wizard on this page. The loop then fetches the experience table of
	 * every discrete and continuous chance node. An exception from that loop is reported and the
	 * page does not finish.
	 */
	public boolean pageFinishedNext() 
	{
	  long size = networkPanel.getModelSize();
	  if (size > 50000000L)
	    { if (dontProceed (size)) return false; }
		// force the experience tables:
		try 
		{ Node[] nodes = share.domain.getNodes().toArray(new Node[0]);
			// The experience tables are fetched only for their side effect; the returned values
			// are dropped.
			for (int i = 0; i < nodes.length; i++)
			{ Node node = nodes[i];
				// Nodes of any other kind are skipped.
				if      (node instanceof DiscreteChanceNode)
					((DiscreteChanceNode) node).getExperienceTable();
				else if (node instanceof ContinuousChanceNode)
				  ((ContinuousChanceNode) node).getExperienceTable();
			} // for
		} // try
		catch (Exception exception) { new GarverenGUIError (exception); return false; }
		return true;
	} // pageFinishedNext


  /**
   * Example: a size of 60000000 is placed in the message text; the method returns true only for
   * NO_OPTION, so closing the dialog (CLOSED_OPTION) lets the wizard proceed.
   */
  private boolean dontProceed (long size)
  { return JOptionPane.showConfirmDialog (Garveren.mainFrame,
      "This model is very large (sum of sizes of CPTs will be "+size+
        WizardConstants.LARGE_MODEL_CONFIRM_MESSAGE2, 
        WizardConstants.LARGE_MODEL_CONFIRM,
           JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION;
	} // dontProceed


	public boolean pageFinishedClose (boolean wizardClosing)
	{ if (wizardClosing) return true;
	  try { share.produceNetworkFrame (share.domain, share.name); }
	  catch (Exception e) {new GarverenGUIError (e.getMessage());}
		return true;
	} // pageFinishedClose


	public boolean pageReverted() {return true;}


	/**
	 * Passes the model size as the only argument of the localized pattern.
	 */
	protected void reportModelSize()
	{ share.writeWizardStatus (GarverenGUIConstants.get 
		("str_model_size_ARG0", new String[]			     
			{networkPanel.getModelSize() + ""}));
	} // reportModelSize
	

	public void rereadNodePositions() throws ExceptionGarveren
	  {	networkPanel.rereadNodePositions(); }


	/**
	 * Scrolls 15 pixels per unit step; 200x200 is only the preferred starting size. A resize of
	 * the viewport repaints the network panel so the drawing keeps pace with the visible area.
	 */
	private void createNetworkScroller() 
	{ networkScroller = new JScrollPane (networkPanel);
		networkScroller.getHorizontalScrollBar().setUnitIncrement (15);
		networkScroller.getVerticalScrollBar().setUnitIncrement (15);
		networkScroller.setPreferredSize (new Dimension (200, 200));
		networkScroller.getViewport().addComponentListener (
			new ComponentAdapter()
			{ public void componentResized (ComponentEvent e)
  		  {	networkPanel.repaint(); 
				}
			} // component listener
		); // addComponentListener
	} // createNetworkScroller


	public void preparePanel (int idx)  
	{ try
		{ removeAll();
			networkPanel = new WizardNetworkPanel (share.domain);
			mainPanel = new JPanel (new BorderLayout());
		  JPanel mainInnerPanel = new JPanel (new BorderLayout());
		  JToolBar toolBar = new JToolBar();
			createNetworkScroller();

			// Links the network panel back to its scroller and to this page before the dependence
			// links are created.
			networkPanel.networkScroller = networkScroller;
			networkPanel.host = this;
			networkPanel.pvalues = true;

			networkPanel.setMode (0);

			// for handling of link constraints

			networkPanel.createDependenceLinks();
			// Both constraint overlays start hidden, which matches the unselected constraint
			// toggles built below.
			networkPanel.showLinkConstraints (false);
			networkPanel.showNoLinkConstraints (false);
			
			JTextArea info = new JTextArea (WizardConstants.DATA_DEPENDENCES_PROMPT);
			info.setEditable (false);
			info.setLineWrap (true);
			info.setWrapStyleWord (true);
			info.setBackground (getBackground());
			if (SettingsParser.getPreferences ().useTheme)
			{ SyntheticaSettings.setSyntheticaOpaque (info);
				SyntheticaSettings.setSyntheticaOpaque (toolBar);
			}

			printNet = new JButton();
			printNet.setAction (new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction
				(networkPanel, "/icons/20px/", printNet));
			// setAction copies the action's name into the button text, so the text is cleared
			// afterwards to leave an icon-only button; every toolbar button below does the same.
			printNet.setText("");
			printNet.setToolTipText (GarverenGUIConstants.get ("str_print_network"));
			printNet.setMargin (new GarverenInsets());
			toolBar.add (printNet);
		
			importSettings = new JButton();
			importSettings.setAction (new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction
				(networkPanel, "/icons/20px/", importSettings));
			importSettings.setText("");
			importSettings.setToolTipText
			  (GarverenGUIConstants.get 
					("MENU_NETWORK_Import_Model_Information_Tip"));
			importSettings.setMargin (new GarverenInsets());
			toolBar.add (importSettings);

			saveFile = new JButton (GarverenGUIConstants.readImageIcon (
			  "/icons/20px/" + GarverenIcons.SAVE.getValue()));
			saveFile.setText ("");
			saveFile.setToolTipText (WizardConstants.STRUCTURAL_CONSTRAINTS_Save_Tip);
			saveFile.setMargin(new GarverenInsets());
			// A failed save is reported and closes the whole wizard, not just the dialog.
			saveFile.addActionListener (new ActionListener()
			{ public void actionPerformed (ActionEvent e)
				{try{ saveFile();} 
					catch (Exception exc)
					{new GarverenGUIError (exc); share.closeWizard();}
				} // actionPerformed
			} ); // addActionListener
			toolBar.add (saveFile);

			viewLog = new JButton();
			viewLog.setAction (new GarverenGUIEventHandler.WIZARD_LogFileAction
	      (share.domain, "/icons/20px/", viewLog));
			viewLog.setText("");
			viewLog.setToolTipText (GarverenGUIConstants.get ("MENU_VIEW_Information_Tip"));
			viewLog.setMargin (new GarverenInsets());
			toolBar.add (viewLog);
			toolBar.addSeparator (new Dimension (10, 0));

			directedLinksButton = new JToggleButton();
			directedLinksButton.setAction (new ShowResultingLinks());
			directedLinksButton.setText ("");
			directedLinksButton.setToolTipText 
	      (GarverenGUIConstants.get ("str_show_directed_graph"));
			directedLinksButton.setMargin (new GarverenInsets());
			toolBar.add (directedLinksButton);
			// The directed graph is shown first; its button is selected and disabled so a second
			// click cannot deselect it, and the actions below keep this pairing.
			directedLinksButton.setSelected (true);
      directedLinksButton.setEnabled (false);

			undirectedLinksButton = new JToggleButton();
			undirectedLinksButton.setAction (new ShowMarginalLinks());
			undirectedLinksButton.setText ("");
			undirectedLinksButton.setToolTipText 
				(GarverenGUIConstants.get ("str_show_marginal_dependence_graph"));
			undirectedLinksButton.setMargin (new GarverenInsets());
			toolBar.add (undirectedLinksButton);
			undirectedLinksButton.setSelected (false);
			undirectedLinksButton.setEnabled (true);
	    toolBar.addSeparator (new Dimension (10, 0));

			linkConstraintsButton = new JToggleButton();
			linkConstraintsButton.setAction (new ToggleLinkConstraints());
			linkConstraintsButton.setText("");
			linkConstraintsButton.setToolTipText(GarverenGUIConstants.get ("str_toggle_show_link_constraints"));
			linkConstraintsButton.setMargin(new GarverenInsets());
			toolBar.add(linkConstraintsButton);
			linkConstraintsButton.setSelected(false);
			// Enabled only when the network has link constraints to show; the same holds for the
			// no-link toggle.
			linkConstraintsButton.setEnabled(networkPanel.containsLinkConstraints());
			
			noLinkConstraintsButton = new JToggleButton();
			noLinkConstraintsButton.setAction(new ToggleNoLinkConstraints());
			noLinkConstraintsButton.setText("");
			noLinkConstraintsButton.setToolTipText
				(GarverenGUIConstants.get ("str_toggle_show_no_link_constraints"));
			noLinkConstraintsButton.setMargin(new GarverenInsets());
			toolBar.add(noLinkConstraintsButton);
			noLinkConstraintsButton.setSelected(false);
			noLinkConstraintsButton.setEnabled(
				networkPanel.containsNoLinkConstraints());

			toolBar.addSeparator (new Dimension(10, 0));

			JButton zoomInButton = new JButton();
			zoomInButton.setAction (new ZoomIn (this, networkPanel));
			zoomInButton.setText("");
			zoomInButton.setToolTipText (GarverenGUIConstants.get
    		("str_zoom_in_by_ten_percent"));
			zoomInButton.setMargin (new GarverenInsets());
			toolBar.add (zoomInButton);

			JButton zoomOutButton	= new JButton();
			zoomOutButton.setAction (new ZoomOut (this, networkPanel));
			zoomOutButton.setText	("");
			zoomOutButton.setToolTipText (GarverenGUIConstants.get
				 ("str_zoom_out_by_ten_percent"));
			zoomOutButton.setMargin (new GarverenInsets());
			toolBar.add (zoomOutButton);

			JButton zoomFitButton	= new JButton();
			zoomFitButton.setAction	(new ZoomFit (this, networkPanel));
			zoomFitButton.setText ("");
			zoomFitButton.setToolTipText (GarverenGUIConstants.get("str_zoom_to_fit"));
			zoomFitButton.setMargin (new GarverenInsets());
			toolBar.add (zoomFitButton);

			toolBar.addSeparator (new Dimension(10, 0));

			// The threshold is read once to seed the scale buttons and the slider. Example: 1e-20
			// enables stretch (below 1e-10) but not compress (not below 1e-50); 1e-60 enables
			// both.
			double indThreshold = networkPanel.getMinIndependence();
			stretchScaleButton = new JButton();
			stretchScaleButton.setAction (new StretchScale());
			stretchScaleButton.setText("");
			stretchScaleButton.setToolTipText (GarverenGUIConstants.get ("str_stretch_slider_scale"));
			stretchScaleButton.setMargin (new GarverenInsets());
	    stretchScaleButtonWasEnabled = indThreshold < 1.0E-10;
	    stretchScaleButton.setEnabled (stretchScaleButtonWasEnabled);
			toolBar.add (stretchScaleButton);

			compressScaleButton = new JButton();
			compressScaleButton.setAction (new CompressScale());
			compressScaleButton.setText("");
			compressScaleButton.setToolTipText (GarverenGUIConstants.get ("str_compress_slider_scale"));
			compressScaleButton.setMargin (new GarverenInsets());
	    compressScaleButtonWasEnabled = indThreshold < 1.0E-50;
	    compressScaleButton.setEnabled (compressScaleButtonWasEnabled);
			toolBar.add (compressScaleButton);
		
			toolBar.add (new NodeSelectorField (networkPanel));
			toolBar.setFloatable (false);
			toolBar.setFloatable (false);

			// Lets the slider re-read itself, switch the two scale buttons on or off and write the
			// wizard status, without holding a reference to this page.
			DependenceSlider.DependenceSliderCallback sliderHost = new DependenceSlider.DependenceSliderCallback()
			{ public void readSlider (){readMySlider();}
				public void enableStretchButton (boolean onOff) 
					{stretchScaleButton.setEnabled (onOff);}
				public void enableCompressButton (boolean onOff) 
					{compressScaleButton.setEnabled (onOff);}
  			public void clearStatus() {share.writeWizardStatus ("");}
  			public void writeStatus (String msg) {share.writeWizardStatus (msg);}
			};
			slider = new DependenceSlider (sliderHost, 
				indThreshold, networkPanel.getSignificanceLevel());	
			// Each slider movement goes through readMySlider, so the network view follows the
			// slider.
			slider.getSlider().addChangeListener (new DependencesChangeListener());
			slider.setEnabled (true);
					
			mainInnerPanel.add (info, BorderLayout.CENTER);
			mainInnerPanel.add (toolBar, BorderLayout.SOUTH);

			mainPanel.add (mainInnerPanel, BorderLayout.NORTH);
			mainPanel.add (networkScroller, BorderLayout.CENTER);
		  mainPanel.add (slider,  BorderLayout.EAST);
			
			add (mainPanel);
      // Runs after the page is assembled, because it reads the new network panel.
      reportModelSize();
		} // try
    catch (Exception e) 
		{ new GarverenGUIError (e);
		  share.closeWizard();
		} // catch
	} // preparePanel


	
  private void saveFile() throws ExceptionGarveren
  {
    GarverenFileLoader fileLoader;
    // The save dialog opens at the most recently used file when there is one, otherwise at the
    // loader's default.
    File recentFile = Garveren.mainFrame.getMostRecentFile();
    if (recentFile == null) 
      fileLoader = new GarverenFileLoader (GarverenFileLoader.NET_57_FILE, GarverenFileLoader.SAVE_NET);
    else fileLoader = new GarverenFileLoader (GarverenFileLoader.NET_57_FILE, recentFile, GarverenFileLoader.SAVE_NET);

    // Only APPROVE_OPTION writes the file. Any other result saves nothing.
    JFrame dialogOwner = new JFrame();
    int dialogResult = fileLoader.showSaveDialog (dialogOwner);
    dialogOwner.dispose();
    if (dialogResult == JFileChooser.APPROVE_OPTION)
		{ // save file
		  // flipNet is applied before saving and again in the finally block, so the second call
		  // happens even if saveAsNet throws.
		  GarverenNetworkFrame.flipNet (networkPanel.getHome());
		  try
		  { networkPanel.getHome().saveAsNet 
			    (fileLoader.getSelectedFile().getAbsolutePath());
		  }
		  finally
		  { GarverenNetworkFrame.flipNet (networkPanel.getHome()); }
		} // if
  } // saveFile


	private void writeIndependenceThreshold (double indThreshold)
	{
	  double pValue = networkPanel.getSignificanceLevel();
		// The note is added only in directed mode when the threshold exceeds the significance
		// level. Example: level 0.05, threshold 0.2, directed mode: the status shows 0.2 and then
		// a note that carries 0.05.
		String addendum = (directedLinksButton.isSelected() && (indThreshold > pValue))
			?	GarverenGUIConstants.get ("str_nb_only_forced_links_added") + formatDouble (pValue)
				 + GarverenGUIConstants.get ("str_close_parentheses")
			: "";
		share.writeWizardStatus (WizardConstants.THRESHOLD_EQUALS
		  + formatDouble (indThreshold) + addendum );	
	} // writeIndependenceThreshold 


  protected void writePValue (double pValue)
  { share.writeWizardStatus (GarverenGUIConstants.get ("str_p_value_equals")
	   + formatDouble (pValue)); 
  } // writePValue


 /**
   *	Formats a double value with at most four fraction digits, or as "0E0"
	 *	for values below 1.0E-4 in magnitude.
	 *	@param value The double value to be formatted
	 *	@return The value formatted as a string.
	 */

	private String formatDouble (double value)
	{ try
    { DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
			// Forcing '.' as the separator and turning grouping off make the output independent of
			// the locale, e.g. 12345.678 gives "12345.678".
			DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
		  symbols.setDecimalSeparator ('.');
			format.setDecimalFormatSymbols (symbols);
			format.setGroupingUsed (false);
			// Example: 0.123456 gives "0.1235"; 0.00005 goes through the "0E0" pattern and gives
			// "5E-5".
			if (Math.abs (value) >= 1.0E-4)
			    format.setMaximumFractionDigits (4);
		  else format.applyPattern ("0E0");
 			return format.format (value);
    }
    catch (NumberFormatException exception) {}
		// Reached only when a NumberFormatException is caught above.
		return "0.0";
	} // formatDouble

	protected void readMySlider()
	{ // read the independence threshold
		// The directed-links selection is passed as the mode flag, so the same threshold can act
		// differently in the two graph views.
		double indThreshold = slider.getValue();
		boolean nbMode = directedLinksButton.isSelected();
		networkPanel.setThreshold (indThreshold, nbMode);	
		writeIndependenceThreshold (indThreshold);
	} // readMySlider


	private void setSliderState()
	{ boolean onOff = !linkConstraintsButton.isSelected()
		&& !noLinkConstraintsButton.isSelected();
		slider.setEnabled (onOff);
		if (!onOff && !constraintButtonsActivated)
		{ stretchScaleButtonWasEnabled = stretchScaleButton.isEnabled();
		  compressScaleButtonWasEnabled = compressScaleButton.isEnabled();
		  constraintButtonsActivated = true;
		} // if
		// Clearing the flag lets the next switch-off take a fresh snapshot.
		if (onOff && constraintButtonsActivated) 
			constraintButtonsActivated = false;
		// Buttons that were disabled at the snapshot are left alone, so a scale limit the slider
		// reached stays in force.
		if (stretchScaleButtonWasEnabled)
		    stretchScaleButton.setEnabled (onOff);
		if (compressScaleButtonWasEnabled)
		    compressScaleButton.setEnabled (onOff);
	} // setSliderState

	
	
	protected void receiveKeyEvent (KeyEvent e) 	

  {	int code = e.getKeyCode();

		try
		{ if ((code == KeyEvent.VK_DOWN || code == KeyEvent.VK_NUMPAD2)
  	    && e.isControlDown())
			{ double factor = networkPanel.zoom (0.9);
				if (factor > 0.0)
				     share.writeWizardStatus  (GarverenGUIConstants.get 
							("str_scale_factor_set_to_ARG0_percent", 
								new String[]{((int) (factor * 100)) + ""}));
				else share.writeWizardStatus ("Unable to scale network (1 <= scale factor <= 10000)");			
			} // if
		  if ((code == KeyEvent.VK_UP || code == KeyEvent.VK_NUMPAD8)
  	    && e.isControlDown())
 	    { double factor = networkPanel.zoom (1.1111111111111112);   
				if (factor > 0.0)
					   share.writeWizardStatus  (GarverenGUIConstants.get 
							("str_scale_factor_set_to_ARG0_percent",	new String[]{((int) (factor * 100)) + ""}));
                else share.writeWizardStatus ("Unable to scale network (1 <= scale factor <= 10000)");
			} // if
			switch (code)
			{ case KeyEvent.VK_HOME:
        { double factor = 0.0;
						if (e.isControlDown())
            {	factor = 1.0; networkPanel.setScaleFactor (1.0); } 
					if (e.isShiftDown())
					{ factor = ZoomingPane.computeFitFactor (networkPanel); 
						networkPanel.setScaleFactor (factor);
					}
					if (factor > 0.0)
						share.writeWizardStatus (GarverenGUIConstants.get
						  ("str_scale_factor_set_to_ARG0_percent", 
							  new String[]{((int) Math.rint (factor * 100)) + ""}));
					break;
        }
        case KeyEvent.VK_END:
        { if (e.isShiftDown())
          { double factor = ZoomingPane.computeSelectedFitZoom 
				      (networkPanel) / 100.0;
      		  networkPanel.setScaleFactor (factor);					
				  	networkPanel.scrollToSelected();
						share.writeWizardStatus (GarverenGUIConstants.get ("str_zoomed_to_selected_nodes"));
        	} // if shift ...
					break;
        }
				case KeyEvent.VK_COMMA:
        { if (e.isControlDown())
          { networkPanel.snapToGrid (!networkPanel.snapToGrid());
			 		  share.writeWizardStatus (networkPanel.snapToGrid() ?
	            GarverenGUIConstants.get ("str_snap_to_grid_on") :
	            GarverenGUIConstants.get ("str_snap_to_grid_off")); 
        	} // if ^COMMA
          // The status changes only when snapSelectedNodesToGrid reports that it moved something.
          if (e.isShiftDown() && networkPanel.snapSelectedNodesToGrid())
		   		     share.writeWizardStatus (GarverenGUIConstants.get 
		            ("str_selected_nodes_snapped_to_grid"));
      	  break;
        }
        // Runs on any A key press, whatever the modifiers; the message is singular when the
        // network has exactly one node.
        case KeyEvent.VK_A: // select all
          networkPanel.selectAllNodes();
					if (networkPanel.selectedNodes.size() == 1)
							share.writeWizardStatus (GarverenGUIConstants.get ("str_node_selected"));
					else
						share.writeWizardStatus 
								(GarverenGUIConstants.get ("str_all_ARG0_nodes_selected",
													new String[]{networkPanel.selectedNodes.size() + ""}));
  				break;
				case KeyEvent.VK_PERIOD:
        { if (e.isControlDown())
          { networkPanel.showGrid (!networkPanel.showGrid());
  			    share.writeWizardStatus (networkPanel.showGrid() 
						  ? GarverenGUIConstants.get ("str_grid_on") 
					  	: GarverenGUIConstants.get ("str_grid_off")); 
        	} // if ^ .
					break;
        }				
  		} // switch
	  } // try 
		catch (Exception exception) { new GarverenGUIError (exception); }
	} // receiveKeyEvent


	/**
	 * Shares readMySlider with the slider callback, so both paths apply the threshold in the same
	 * way.
	 */
	private class DependencesChangeListener implements ChangeListener 
	{
	  public void stateChanged (ChangeEvent e)  
	  { readMySlider(); }
 	}


	private class ShowResultingLinks extends AbstractAction
	{
	  public ShowResultingLinks()
	  {	super (WizardConstants.RESULTING_LINKS_BUTTON,
		    GarverenGUIConstants.readImageIcon 
				  ("/icons/20px/" + GarverenIcons.DIR_LINK.getValue()));
		}

	  /**
	   * Hides the marginal links before showing the resulting ones. The two buttons swap states so
	   * that exactly one is selected, and the selected one is disabled. readMySlider reads this
	   * selection as its mode on the next slider change.
	   */
	  public void actionPerformed (ActionEvent e)
		{	networkPanel.showMarginalLinks (false);
			networkPanel.showResultingLinks (true);
			directedLinksButton.setSelected (true);
			directedLinksButton.setEnabled (false);
			undirectedLinksButton.setSelected (false);
			undirectedLinksButton.setEnabled (true);
			share.writeWizardStatus (WizardConstants.DIR_GRAPH_SHOWN);
		} // actionPerformed
	} // ShowResultingLinks


	private class ShowMarginalLinks extends AbstractAction
	{
	  public ShowMarginalLinks()
	  {	super (WizardConstants.MARGINAL_LINKS_BUTTON,
		    GarverenGUIConstants.readImageIcon
				  ("/icons/20px/" + GarverenIcons.UN_DIR_LINK.getValue()));
		} // ShowMarginalLinks

	  /**
	   * Mirror of ShowResultingLinks: the undirected button becomes selected and disabled, and the
	   * directed one is enabled again.
	   */
	  public void actionPerformed (ActionEvent e)
		{ networkPanel.showResultingLinks (false);
			networkPanel.showMarginalLinks (true);
			undirectedLinksButton.setSelected (true);
			undirectedLinksButton.setEnabled (false);
			directedLinksButton.setSelected (false);
			directedLinksButton.setEnabled (true);
			share.writeWizardStatus (WizardConstants.UNDIR_GRAPH_SHOWN);
	  } // actionPerformed
	} // ShowMarginalLinks


	private class ToggleLinkConstraints extends AbstractAction
	{ public ToggleLinkConstraints()
		{	super (WizardConstants.LINK_CONSTRAINTS_BUTTON,
		    GarverenGUIConstants.readImageIcon
				(	"/icons/20px/" + GarverenIcons.CONSTRAINT_LINK.getValue()));
		}

	  /**
	   * A toggle button changes its selection before its action fires, so isSelected already holds
	   * the new state here.
	   */
	  public void actionPerformed(ActionEvent e)
		{	networkPanel.showLinkConstraints(linkConstraintsButton.isSelected());
			setSliderState();
			share.writeWizardStatus (WizardConstants.FORCED_LINKS_PRESENT
			  + (linkConstraintsButton.isSelected() ?
					WizardConstants.SHOWN : WizardConstants.HIDDEN));		
	  } // actionPerformed
	} // ToggleLinkConstraints


	private class ToggleNoLinkConstraints extends AbstractAction
	{	
	  public ToggleNoLinkConstraints()
	  {	super (
		WizardConstants.NO_LINK_CONSTRAINTS_BUTTON,
		GarverenGUIConstants.readImageIcon
		("/icons/20px/" + GarverenIcons.NO_CONSTRAINT_LINK.getValue()));
		} // ToggleNoLinkConstraints


	  public void actionPerformed(ActionEvent e)
		{	networkPanel.showNoLinkConstraints
				 (noLinkConstraintsButton.isSelected());
			setSliderState();
			share.writeWizardStatus (WizardConstants.FORCED_LINKS_ABSENT
				+ (noLinkConstraintsButton.isSelected() ?
					WizardConstants.SHOWN : WizardConstants.HIDDEN) );					
		} // actionPerformed
	} // ToggleNoLinkConstraints



	private class StretchScale extends AbstractAction
	{	
	  public StretchScale()
	  {	super (
		WizardConstants.STRETCH_DEPENDENCE_SCALE,
		GarverenGUIConstants.readImageIcon
		("/icons/20px/" + GarverenIcons.NO_CONSTRAINT_LINK.getValue()));
		} // StretchScale


	  /**
	   * The slider reports whether it can stretch further, which decides whether this button stays
	   * enabled; compressing is possible after any stretch. The status always gives 1.0E10 as the
	   * factor.
	   */
	  public void actionPerformed (ActionEvent e)
		{ stretchScaleButton.setEnabled (slider.stretchScale());	
			compressScaleButton.setEnabled (true);
			share.writeWizardStatus (WizardConstants.STRETCHED_SLIDER_BY +	"1.0E10");
	  } // actionPerformed


	} // StretchScale

	
	
	private class CompressScale extends AbstractAction
	{	
	  public CompressScale()
	  {	super (
		WizardConstants.COMPRESS_DEPENDENCE_SCALE,
		GarverenGUIConstants.readImageIcon
		("/icons/20px/" + GarverenIcons.COMPRESS_SCALE.getValue()));
		} // CompressScale


	  public void actionPerformed (ActionEvent e) 
		{
			// Mirror of StretchScale: the slider's answer decides whether compress stays enabled,
			// and stretch becomes available again.
			compressScaleButton.setEnabled (slider.compressScale());					
			stretchScaleButton.setEnabled (true);
			share.writeWizardStatus (WizardConstants.COMPRESSED_SLIDER_BY +
				"1.0E10");					
	  } // actionPerformed
	} // CompressScale

} // class BetterLearningWizardDataDependencesPanel
