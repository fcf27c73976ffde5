package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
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
	private BetterLearningWizard.SharedState share;

	
	public BetterLearningWizardStructuralLearningStartingPointPanel(JDialog parent, BetterLearningWizard.SharedState share)
	{
		parentDialog= parent;
		this.share=share;
		setLayout(new GridLayout(1,1));
	  preparePanel(0);
	  requestFocus();
	}
	
	public String getTitle() {
		return "Structure Learning Starting Point";
	}

	public String getHelpURL() {
		return "help/structuralConstraintsHelp.html";
	}
	

	/**
	 * Rebuilds the whole page: removes every child first so repeated calls replace the UI rather
	 * than stacking it, and creates a fresh network panel over share.domain, so links drawn on the
	 * old panel are gone. A GarverenGUIError is shown for any ExceptionGarveren and the wizard is
	 * closed.
	 */
	public void preparePanel(int pageNumber) {
		try
		{
			// Clear old panel
			this.removeAll();

			// Add the things we always need
			JPanel main = new JPanel(new BorderLayout());
			
			// Make the upper panel
			JPanel upperPanel = new JPanel(new BorderLayout());
			
			// Make toolbar with buttons
			JToolBar tb = new JToolBar();
			
			// Create button group
			ButtonGroup group = new ButtonGroup();
			
			// Make the network panel
			Domain dummyDomain = new Domain();
			networkPanel = new WizardLinkNetworkPanel(share.domain);

			// Must follow the creation of networkPanel, since the scroller wraps it; the panel is
			// given the scroller only after it exists.
			createNetworkScroller();
		    networkPanel.host=this;
			
		    networkPanel.networkScroller = this.networkScroller;
		 
			//Create instruction pane
		    JTextArea helpText = new JTextArea("Please specify a network as the starting point of the ->selected<- learning algorithm");
			helpText.setEditable(false);
			helpText.setLineWrap(true);
			helpText.setWrapStyleWord(true);
			helpText.setBackground(getBackground());
			
			// Select toolbar
			selectNetwork = new JButton( new GarverenGUIEventHandler.MENU_NETWORK_Select_Network_InformationAction(networkPanel));
			selectNetwork.setText("");
			selectNetwork.setToolTipText("Select the network to use as starting point");
			selectNetwork.setMargin(new GarverenInsets());
			tb.add(selectNetwork);
			tb.addSeparator(new Dimension(10,0));
			
			// Select Tool
			selectButton = new JToggleButton();
			Action selectToolAction= new SelectTool(networkPanel);
			selectButton.setAction(selectToolAction);
			selectButton.setText(""); // use icon! no text!
			selectButton.setToolTipText(GarverenGUIConstants.get("str_select_tool"));
			selectButton.setMargin(new GarverenInsets());
			tb.add(selectButton);
			// The ButtonGroup keeps only one tool toggled at a time; the select tool starts
			// selected.
			group.add(selectButton);
			selectButton.setSelected(true);
			
			//ARROW-CONSTRAINT Tool
			JToggleButton arrowConstraintButton = new JToggleButton();
			Action arrowConstraintToolAction = new ArrowTool(networkPanel);
			arrowConstraintButton.setAction(arrowConstraintToolAction);
			arrowConstraintButton.setText(""); // use icon! no text!
			arrowConstraintButton.setToolTipText(GarverenGUIConstants.get("str_arrow_constraint_tool"));
			arrowConstraintButton.setMargin(new GarverenInsets());
			tb.add(arrowConstraintButton);
			group.add(arrowConstraintButton);
			
			tb.addSeparator(new Dimension(10,0));
			
		    // "Zoom In/Out/Fit"-Button
			JButton zoomInButton = new JButton();
			Action zoomInAction= new ZoomIn(this, networkPanel); 
			zoomInButton.setAction(zoomInAction);
			zoomInButton.setText(""); // use icon! no text!
			zoomInButton.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
			zoomInButton.setMargin(new GarverenInsets());
			tb.add(zoomInButton);
			
			JButton zoomOutButton = new JButton();
			Action zoomOutAction= new ZoomOut(this, networkPanel); 
			zoomOutButton.setAction(zoomOutAction);
			zoomOutButton.setText(""); // use icon! no text!
			zoomOutButton.setToolTipText(GarverenGUIConstants.get("str_zoom_out_by_ten_percent"));
			zoomOutButton.setMargin(new GarverenInsets());
			tb.add(zoomOutButton);
			
			JButton zoomFitButton = new JButton();
			Action zoomFitAction= new ZoomFit(this, networkPanel); 
			zoomFitButton.setAction(zoomFitAction);
			zoomFitButton.setText(""); // use icon! no text!
			zoomFitButton.setToolTipText(GarverenGUIConstants.get("str_zoom_to_fit"));
			zoomFitButton.setMargin(new GarverenInsets());
			tb.add(zoomFitButton);
			
			tb.addSeparator(new Dimension(10,0));
			
			// Swap Button
			swapButton = new JButton();
			Action swap = new SwapTool(networkPanel); 
			swapButton.setAction(swap);
			swapButton.setText(""); // use icon! no text!
			swapButton.setToolTipText("Swap selected link");
			swapButton.setMargin(new GarverenInsets());
			tb.add(swapButton);
			// Starts disabled. The panel keeps a reference to this button, and the swap action
			// disables it again after each swap.
			swapButton.setEnabled(false);
			networkPanel.hostSwapButton=swapButton;
			
			// Delete Button
			deleteButton = new JButton();
			Action delete= new Delete(networkPanel); 
			deleteButton.setAction(delete);
			deleteButton.setText(""); // use icon! no text!
			deleteButton.setToolTipText(GarverenGUIConstants.get("str_delete_selected_constraint_link"));
			deleteButton.setMargin(new GarverenInsets());
			tb.add(deleteButton);
			// Starts disabled. The panel keeps a reference to this button, and the delete action
			// disables it again after each delete.
			deleteButton.setEnabled(false);
			networkPanel.hostDeleteButton=deleteButton;
			
			tb.setFloatable(false);
			
			//Add elements to upper panel...
			upperPanel.add(helpText, BorderLayout.CENTER);
			upperPanel.add(tb, BorderLayout.SOUTH);
			
			//Add elements to main panel...
			main.add(upperPanel, BorderLayout.NORTH);
			main.add(networkScroller, BorderLayout.CENTER);
		
		// Lower buttons panel
			//Create lower panel
			JPanel lowerPanel = new JPanel(new FlowLayout( FlowLayout.RIGHT ));
			//Create the buttons...
			JButton okButton = new JButton("OK");
			JButton cancelButton = new JButton("Cancel");
			
			okButton.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("ok clicked");
					// OK and Cancel both just dispose the dialog.
					parentDialog.dispose();
				}});
			
			cancelButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					parentDialog.dispose();
			}});

			
			lowerPanel.add(okButton);
			lowerPanel.add(cancelButton);
	
			main.add(lowerPanel, BorderLayout.SOUTH);
			
			// Add the main panel to the page
			this.add(main);
			
			// Runs after the panel is added to the page, once the toolbar and scroller are wired
			// to networkPanel.
			networkPanel.rereadNodePositions();
			networkPanel.readNodeAttributes();

			// getNumberOfCases can throw ExceptionGarveren, which lands in the catch below and closes
			// the wizard.
			share.writeWizardStatus("Model contains "+share.domain.getNumberOfCases()+" cases");
		}
		catch (ExceptionGarveren e)
		{
			GarverenGUIError error = new GarverenGUIError(e);
			share.closeWizard();
		}


	}
	
	/**
	 * Going back from this page is always allowed.
	 */
	public boolean pageReverted() {
		return true;
	}


	/**
	 * Returns false only if an exception is thrown, after reporting it.
	 */
	public boolean pageFinishedNext() {
	try{
		System.out.println("next");

	}
	catch (Exception e){
		GarverenGUIError error = new GarverenGUIError(e);		
			return false;
	}
		return true;
	}

	/**
	 * Closing from this page is always allowed, whatever the value of really.
	 */
	public boolean pageFinishedClose(boolean really) {
		return true;
	}
	
	  private void createNetworkScroller() {
	        networkScroller = new JScrollPane(networkPanel);
	        // Each scroll-arrow click moves the view 15 pixels.
	        networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
	        networkScroller.getVerticalScrollBar().setUnitIncrement(15);
	        networkScroller.setPreferredSize(new Dimension(200,200));
	        // Repaints the network whenever the visible area changes size.
	        networkScroller.getViewport().addComponentListener(new ComponentAdapter() {
	            public void componentResized(ComponentEvent e) {
	                networkPanel.repaint();
	            }
	        });
	    }
	
	private class SelectTool extends AbstractAction {
		WizardLinkNetworkPanel net;
		// Constructor
		public SelectTool(WizardLinkNetworkPanel net) {
			super("Select Tool", new ImageIcon(ClassLoader.getSystemResource("icons/arrow.gif")));
			this.net=net;
		}

		public void actionPerformed(ActionEvent e) {
			// Mode 0 is the one set by the select tool; ArrowTool sets mode 1.
			net.setMode(0);
		}
		
	}
	
	
	private class ArrowTool extends AbstractAction {
		WizardLinkNetworkPanel dlnet;
		// Constructor
		public ArrowTool(WizardLinkNetworkPanel dlnet) {
			super("Arrow Constraint Tool",  new ImageIcon(ClassLoader.getSystemResource("icons/arrow_constraint.gif")));
			this.dlnet=dlnet;
		}

		public void actionPerformed(ActionEvent e) {
			dlnet.setMode(1);
			
		}
		
	}
	
	private class SwapTool extends AbstractAction {
		WizardLinkNetworkPanel dlnet;
		// Constructor
		public SwapTool(WizardLinkNetworkPanel net) {
			super("Select Tool", new ImageIcon(ClassLoader.getSystemResource("icons/arrow.gif")));
			this.dlnet=net;
		}

		public void actionPerformed(ActionEvent e) {
			System.out.println("SWAP");
			dlnet.swapSelectedObjects();
			// The swapped selection is used up, so the button stays off until the panel re-enables
			// it.
			swapButton.setEnabled(false);
		}
		
	}
	private class Delete extends AbstractAction {
		WizardLinkNetworkPanel dlnet;
		// Constructor
		public Delete(WizardLinkNetworkPanel dlnet) {
			super("Delete", new ImageIcon(ClassLoader.getSystemResource("icons/delete.gif")));
			this.dlnet=dlnet;
		}

		public void actionPerformed(ActionEvent e) {
			System.out.println("in Delete");
			dlnet.deleteSelectedObjects();
			// The deleted selection is gone, so the button stays off until the panel re-enables
			// it.
			deleteButton.setEnabled(false);
		}
		
	}
	
	private class OKAction extends AbstractAction{
		  public void actionPerformed(ActionEvent e) {
			  
		  }
	  
	  }
	
	/**
	 * Tells the panel that the positions of the nodes in the domain passed to the it may have been changed.
	 * The panel will then re-read the positions of the nodes from the domain.
	 */ 
	protected void rereadNodePositions() {
		// Errors are only reported; the wizard stays open.
		try {
			networkPanel.rereadNodePositions();
			networkPanel.repaint();
		} catch (Exception e) {
			GarverenGUIError error = new GarverenGUIError(e);
		}
	}
	
	/**
	 * Every link is deselected before the list is cleared, so no dropped link stays marked as
	 * selected. Unlike rereadNodePositions, a failure here closes the wizard.
	 */
	protected void reinitialize() {
		try {
			// Deselect and drop all links
			Iterator iterator= networkPanel.linkList.iterator();
			while (iterator.hasNext())
			{
				Link link = (Link) iterator.next();
				link.deselect();
			}
			networkPanel.linkList.clear();
			networkPanel.rereadNodePositions();
			
		}catch (Exception exception) {
			GarverenGUIError error = new GarverenGUIError(exception);
			//Close due to unfortunate error!
			share.closeWizard();
		}
	}

}
