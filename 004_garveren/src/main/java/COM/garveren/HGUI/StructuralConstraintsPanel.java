/*
 * Builds a wizard step that shows the network on a zoomable, scrolled WizardNetworkPanel and lets
 * the user draw, delete and save structural constraint links between nodes. The constructor runs
 * createInterior first, because that creates networkPanel, and the node typing and the later
 * actions all need it. Toolbar toggle actions switch the panel into one of modes 0–4. The save
 * button turns each LinkConstraint into temporary node attributes around saveAsNet. setTimeStamped
 * places ungrouped nodes and then each numbered group, and addTimeConstraints sets edge
 * constraints by comparing group numbers. One networkPanel instance is shared by the tool actions,
 * the key handler and the layout code.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Wizard panel for specifying structural constraints of the network.
 */
public class StructuralConstraintsPanel extends WizardPanel {
	/**
	 * Root BorderLayout panel: the text and toolbar sit in NORTH and the network scroller in
	 * CENTER, where setNetworkPanel swaps it.
	 */
	private JPanel mainPanel;
	/**
	 * Panel that every tool action, zoom action and key shortcut works on; the constructor creates
	 * it through createInterior.
	 */
	private WizardNetworkPanel networkPanel;
	private JScrollPane networkScroller;
	private Domain domain = null;
	private JButton printNet;
	private JButton importSettings;
	private JButton saveConstraints;
	/**
	 * Starts disabled; other code reaches it through getDeleteButton to enable it.
	 */
	private JButton deleteButton;

	/**
	 * Kept as a field so setSelectMode can switch the toolbar back to the select tool from
	 * outside.
	 */
	private JToggleButton selectButton;

	public StructuralConstraintsPanel (Domain domain, JButton[] buttons) throws ExceptionGarveren {
		super("Structure Constraints", buttons);

		setImage(Toolkit.getDefaultToolkit ().createImage(ClassLoader.getSystemResource("images/structural_constraints.jpg")));
		// domain must be set before createInterior, because the WizardNetworkPanel is built from
		// it.
		this.domain =domain;

		setInterior (createInterior ());
		// Runs after setInterior, because networkPanel only exists once createInterior has run;
		// earlier it would still be null.
		GarverenGUIUtils.performNodeTyping(domain,networkPanel);
		addComponents ();
	}


	//=====================================================================
	//	Various convenience methods.
	//=====================================================================
	protected Domain getDomain () {
		return domain;
	}

	protected WizardNetworkPanel getNetworkPanel () {
		return networkPanel;
	}

	protected void setNetworkPanel (WizardNetworkPanel p) {
		// A null panel is ignored, so the current panel and scroller stay in place.
		if (p == null)
			return;
		
		networkPanel = p;
		networkPanel.setStructuralConstraintsPanel(this);
		// The old scroller wraps the previous panel, so it is removed and rebuilt around the new
		// one before it goes back into CENTER.
		mainPanel.remove (networkScroller);
		createNetworkScroller ();
		mainPanel.add (networkScroller, BorderLayout.CENTER);
	}

	protected void setPrevious(WizardPanel previous) {
		this.previous=previous;
		// The cast means previous must be a DataPreprocessingPanel, or a ClassCastException is
		// thrown here; previous is assigned before the cast runs.
		writeStatus (GarverenGUIConstants.get ("str_loaded_a_total_of_") + ((DataPreprocessingPanel) previous).getTotallyLoadedCaseCount() + GarverenGUIConstants.get ("str__cases"));
	}

	protected JScrollPane getNetworkScroller () {
		return networkScroller;
	}

	protected void setSelectMode() {
		selectButton.setSelected (true);
	}


	//=====================================================================
	//	Creates the network scroller.
	//=====================================================================
	private void createNetworkScroller () {
	  networkScroller = new JScrollPane (networkPanel);
	  // Each scroll-arrow step moves 15 pixels in both directions instead of the small default.
	  networkScroller.getHorizontalScrollBar ().setUnitIncrement (15);
	  networkScroller.getVerticalScrollBar ().setUnitIncrement (15);
	  networkScroller.setPreferredSize (new Dimension (200, 200));
	  // Repaints the network whenever the visible viewport changes size, so the drawing follows
	  // the new size.
	  networkScroller.getViewport().addComponentListener(
	    new ComponentAdapter () {
	      public void componentResized (ComponentEvent e) {
          networkPanel.repaint ();
	      }
	    }
	  );
	}


	//=====================================================================
	//	Creates and returns the interior of this panel, on which all the
	//  network display and constraint creation panel is put.
	//=====================================================================
	private Component createInterior () {
		// Fills mainPanel, networkPanel, networkScroller and the button fields as side effects;
		// the returned component is mainPanel itself.
		mainPanel = new JPanel (new BorderLayout ());

		JPanel panel = new JPanel (new BorderLayout ());
		JToolBar toolbar = new JToolBar ();
		ButtonGroup bg = new ButtonGroup ();
		networkPanel = new WizardNetworkPanel (this, domain);
		
		createNetworkScroller ();

		JTextArea textLabel = new JTextArea ("Please specify any known dependences or independences in the data set.");
		textLabel.setEditable (false);
    textLabel.setLineWrap (true);
    textLabel.setWrapStyleWord (true);
		// Gives the read-only text area the panel's background so it looks like a label.
		textLabel.setBackground(getBackground());

		//---------------------
		// Buttons
		//---------------------
		GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction printNetworkAction = new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction (networkPanel);
		printNet = new JButton (printNetworkAction);
		printNet.setText ("");
		printNet.setToolTipText(GarverenGUIConstants.get("str_print_network"));
		printNet.setMargin(new GarverenInsets());
		toolbar.add(printNet);

		GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction networkAction =
		  new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction (networkPanel);
		importSettings = new JButton (networkAction);
		importSettings.setText ("");
		importSettings.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information_Tip"));
		importSettings.setMargin(new GarverenInsets());

		toolbar.add (importSettings);

		saveConstraints = new JButton (new ImageIcon (ClassLoader.getSystemResource ("icons/save.gif")));
		saveConstraints.setText ("");
		saveConstraints.setToolTipText ("Save network with constraints");
		saveConstraints.setMargin (new GarverenInsets ());
		// Any exception from saving, checked or not, is shown in a GarverenGUIError dialog instead
		// of reaching the event thread.
		saveConstraints.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				try {
				  saveConstraints ();
				}
				catch (Exception _e) {
					new GarverenGUIError (_e);
				}
			}
		});
		toolbar.add (saveConstraints);

		toolbar.addSeparator (new Dimension (10, 0));

		selectButton = new JToggleButton ();
		selectButton.setAction (new SelectTool (networkPanel));
		selectButton.setText ("");
		selectButton.setToolTipText (GarverenGUIConstants.get("str_select_tool"));
		selectButton.setMargin (new GarverenInsets ());
		toolbar.add (selectButton);
		// The ButtonGroup keeps exactly one of the five mode toggles selected; select is the one
		// chosen at start.
		bg.add (selectButton);
		selectButton.setSelected (true);

		JToggleButton arrowButton = new JToggleButton ();
		arrowButton.setAction (new ArrowConstraintTool (networkPanel));
		arrowButton.setText ("");
		arrowButton.setToolTipText (GarverenGUIConstants.get("str_arrow_constraint_tool"));
		arrowButton.setMargin (new GarverenInsets ());
		toolbar.add (arrowButton);
		bg.add (arrowButton);

		JToggleButton noArrowButton = new JToggleButton ();
		noArrowButton.setAction (new NoArrowConstraintTool (networkPanel));
		noArrowButton.setText ("");
		noArrowButton.setToolTipText (GarverenGUIConstants.get("str_no_arrow_constraint_tool"));
		noArrowButton.setMargin (new GarverenInsets ());
		toolbar.add (noArrowButton);
		bg.add (noArrowButton);

		JToggleButton linkButton = new JToggleButton ();
		linkButton.setAction (new LinkConstraintTool (networkPanel));
		linkButton.setText ("");
		linkButton.setToolTipText (GarverenGUIConstants.get("str_link_constraint_tool"));
		linkButton.setMargin (new GarverenInsets ());
		toolbar.add (linkButton);
		bg.add (linkButton);

		JToggleButton noLinkButton = new JToggleButton ();
		noLinkButton.setAction (new NoLinkConstraintTool (networkPanel));
		noLinkButton.setText ("");
		noLinkButton.setToolTipText (GarverenGUIConstants.get("str_no_link_constraint_tool"));
		noLinkButton.setMargin (new GarverenInsets ());
		toolbar.add (noLinkButton);
		bg.add (noLinkButton);

	  toolbar.addSeparator (new Dimension (10, 0));

		JButton ziButton = new JButton ();
		// The zoom actions get this panel as well as the network panel.
		ziButton.setAction (new ZoomIn (this,networkPanel));
		ziButton.setText ("");
		ziButton.setToolTipText (GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
		ziButton.setMargin (new GarverenInsets ());
		toolbar.add (ziButton);

		JButton zoButton = new JButton ();
		zoButton.setAction (new ZoomOut (this,networkPanel));
		zoButton.setText ("");
		zoButton.setToolTipText (GarverenGUIConstants.get("str_zoom_out_by_ten_percent"));
		zoButton.setMargin (new GarverenInsets ());
		toolbar.add (zoButton);

		JButton zfButton = new JButton ();
		zfButton.setAction (new ZoomFit (this,networkPanel));
		zfButton.setText ("");
		zfButton.setToolTipText (GarverenGUIConstants.get("str_zoom_to_fit"));
		zfButton.setMargin (new GarverenInsets ());
		toolbar.add (zfButton);

		toolbar.addSeparator (new Dimension (10, 0));

		deleteButton = new JButton ();
		deleteButton.setAction (new Delete (networkPanel));
		deleteButton.setText ("");
		deleteButton.setToolTipText (GarverenGUIConstants.get("str_delete_selected_constraint_link"));
		deleteButton.setMargin (new GarverenInsets ());
		toolbar.add (deleteButton);
		// Disabled at first; deletion becomes available only when other code enables it through
		// getDeleteButton.
		deleteButton.setEnabled (false);

		toolbar.setFloatable (false);

		panel.add (textLabel, BorderLayout.CENTER);
		panel.add (toolbar, BorderLayout.SOUTH);
		mainPanel.add (panel, BorderLayout.NORTH);
		mainPanel.add (networkScroller, BorderLayout.CENTER);

		return mainPanel;
	}

	protected JButton getDeleteButton () {
		return deleteButton;
	}

	public void back () {
		try {
		  // Any failure while clearing constraints is ignored, so moving back a step always goes
		  // on to super.back().
		  networkPanel.clearConstraints ();
		}
		catch (Exception e) {}
		super.back ();
	}

	/**
	 * Each tool action passes a fixed mode number: 0 select, 1 arrow, 2 no-arrow, 3 link, 4
	 * no-link. Types 1–4 match the LinkConstraint types that saveConstraints maps to attribute
	 * text.
	 */
	private class SelectTool extends AbstractAction {
		WizardNetworkPanel networkPanel = null;

	  public SelectTool(WizardNetworkPanel networkPanel) {
		  super ("Select Tool", new ImageIcon (ClassLoader.getSystemResource ("icons/arrow.gif")));
		  this.networkPanel = networkPanel;
		}

		public void actionPerformed(ActionEvent e) {
			networkPanel.setMode (0);
			
		}
	}

	private class ArrowConstraintTool extends AbstractAction {
		WizardNetworkPanel networkPanel = null;

	  public ArrowConstraintTool(WizardNetworkPanel networkPanel) {
		  super ("Arrow Constraint Tool", new ImageIcon (ClassLoader.getSystemResource ("icons/arrow_constraint.gif")));
		  this.networkPanel = networkPanel;
		}

		public void actionPerformed(ActionEvent e) {
			networkPanel.setMode (1);
			
		}
	}

	private class NoArrowConstraintTool extends AbstractAction {
		WizardNetworkPanel networkPanel = null;

	  public NoArrowConstraintTool(WizardNetworkPanel networkPanel) {
		  super ("No-Arrow Constraint Tool", new ImageIcon (ClassLoader.getSystemResource ("icons/no_arrow_constraint.gif")));
		  this.networkPanel = networkPanel;
		}

		public void actionPerformed(ActionEvent e) {
			networkPanel.setMode (2);
			
		}
	}
	
	private class LinkConstraintTool extends AbstractAction {
		WizardNetworkPanel networkPanel = null;

	  public LinkConstraintTool(WizardNetworkPanel networkPanel) {
		  super ("Link Constraint Tool", new ImageIcon (ClassLoader.getSystemResource ("icons/link_constraint.gif")));
		  this.networkPanel = networkPanel;
		}

		public void actionPerformed(ActionEvent e) {
			networkPanel.setMode (3);
			
		}
	}

	private class NoLinkConstraintTool extends AbstractAction {
		WizardNetworkPanel networkPanel = null;

	  public NoLinkConstraintTool(WizardNetworkPanel networkPanel) {
		  super ("No-Link Constraint Tool", new ImageIcon (ClassLoader.getSystemResource ("icons/no_link_constraint.gif")));
		  this.networkPanel = networkPanel;
		}

		public void actionPerformed(ActionEvent e) {
			networkPanel.setMode (4);
			
		}
	}

	private class Delete extends AbstractAction {
		WizardNetworkPanel networkPanel = null;

	  public Delete(WizardNetworkPanel networkPanel) {
		  super ("Delete", new ImageIcon (ClassLoader.getSystemResource ("icons/delete.gif")));
		  this.networkPanel = networkPanel;
		}

		public void actionPerformed(ActionEvent e) {
			// Deletes whatever objects the network panel currently has selected.
			networkPanel.deleteSelectedObjects();
			
		}
	}

	/**
	 * Errors are shown in a dialog rather than thrown to the caller.
	 */
	protected void rereadNodePositions () {
	  try {
	    networkPanel.rereadNodePositions ();
	    networkPanel.repaint ();
	  }
	  catch (Exception e) {
	    new GarverenGUIError (e);
	  }
	}

	protected void reinitialize ()
	{
	  try
	    {
	      // Deselects each link before the list is cleared, then rereads node positions for the
	      // emptied link set.
	      for (Link link : networkPanel.linkList)
	        {
		  link.deselect ();
	        }
	      networkPanel.linkList.clear ();
	      networkPanel.rereadNodePositions ();
	    }
	  catch (Exception e)
	    {
	      new GarverenGUIError (e);
	    }
	}

	
  /**
   * Ctrl+Down zooms by 0.9 and Ctrl+Up by 1/0.9 (about 1.111). zoom returns the new factor, or a
   * value of 0 or less when it refuses. The status line shows the percentage truncated, so a
   * factor of 0.81 is shown as "81%".
   */
  protected void receiveKeyEvent(KeyEvent e) {
    int code = e.getKeyCode();
    double factor;
		try {
		  if((code==KeyEvent.VK_DOWN || code == KeyEvent.VK_NUMPAD2) && e.isControlDown()) {
		    factor = networkPanel.zoom(0.9);
		    if(factor>0.0) writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_")+ (int)(100*factor)+"%");
		    else writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
		  }
		  if((code==KeyEvent.VK_UP || code == KeyEvent.VK_NUMPAD8) && e.isControlDown()) {
		    factor = networkPanel.zoom(1.0/0.9);
		    if(factor>0.0) writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_")+ (int)(100*factor)+"%");
		    else writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
		  }
		  // The arrow-key checks above sit outside this switch, so Down and Up never reach it.
		  switch(code){
		  	case KeyEvent.VK_HOME:
		  	// factor stays 0 if neither Ctrl nor Shift is held, so no status line is written. With
		  	// both held, Shift runs second and the fit factor wins. Math.rint rounds here, so
		  	// 0.456 is shown as "46%".
		  	factor = 0.0;
		  	if(e.isControlDown()) {
		  	  factor = 1.0;
		  	  networkPanel.setScaleFactor (1.0);
		  	}
		  	if(e.isShiftDown()) networkPanel.setScaleFactor (factor = ZoomingPane.computeFitFactor(networkPanel));
		    if(factor>0.0) writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_")+ (int)Math.rint(100*factor)+"%");
		  	break;
		  	case KeyEvent.VK_END:
		  	if(e.isShiftDown()) {
		  	  // computeSelectedFitZoom returns a percentage, so it is divided by 100; 250 becomes
		  	  // a scale factor of 2.5.
		  	  networkPanel.setScaleFactor (ZoomingPane.computeSelectedFitZoom(networkPanel)/100.0);
		  	  networkPanel.scrollToSelected();
		  	  writeStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
		  	}
		  	break;
		  	case KeyEvent.VK_A:
		  		// Plain A selects all nodes; no modifier keys are checked.
		  		networkPanel.selectAllNodes();
		  		break;
		  	case KeyEvent.VK_COMMA:
		  		if(e.isControlDown()) {
		  			// Ctrl+comma flips snap-to-grid. Shift+comma snaps the selected nodes and
		  			// writes a status line only when that call returns true.
		  			networkPanel.snapToGrid(!networkPanel.snapToGrid());
		  			writeStatus(GarverenGUIConstants.get("str_snap_to_grid_")+ ((networkPanel.snapToGrid())?GarverenGUIConstants.get("str_on"):GarverenGUIConstants.get("str_off")));
		  		}
		  		if(e.isShiftDown()) {
		  			if(networkPanel.snapSelectedNodesToGrid()) writeStatus(GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
		  		}
		  		break;
		  	case KeyEvent.VK_PERIOD:
		  		if(e.isControlDown()) {
		  			networkPanel.showGrid(!networkPanel.showGrid());
		  			writeStatus(GarverenGUIConstants.get("str_grid_")+ ((networkPanel.showGrid())?GarverenGUIConstants.get("str_on"):GarverenGUIConstants.get("str_off")));
		  		}
		  		break;
		  }
		  
		}
		catch(Exception exc) {
			new GarverenGUIError(exc);
		}
  }

  /**
   * Constraint links are written to the saved file as temporary node attributes: each parent node
   * gets "HR_Constraint_" plus the child's name, holding the type's text, and the domain gets
   * "HR_Has_Constraints". After saveAsNet, even if it fails, the same attributes are set back to null so the
   * in-memory network keeps none of them.
   */
  private void saveConstraints() throws ExceptionGarveren {
		// With no recent file, the chooser is built without a start file; otherwise it opens at
		// the last file.
		File lastFile = Garveren.mainFrame.getMostRecentFile ();
	  GarverenFileLoader fc=null;
	    
		if(lastFile==null)
		  fc = new GarverenFileLoader (4, 2);
		else
		  fc = new GarverenFileLoader (4, lastFile, 2);

		// Nothing is written or changed unless the user approves the save dialog.
		if (fc.showSaveDialog (this) == JFileChooser.APPROVE_OPTION) {
      String s;
		  for (Link l : networkPanel.linkList) {
        if (l instanceof LinkConstraint) {
          // Types outside 1–4 are still saved, with the str_invalid text.
          switch (((LinkConstraint) l).getType()) {
            case 1:
              s = GarverenGUIConstants.get("str_arrow");
              break;
            case 2:
              s = GarverenGUIConstants.get("str_noarrow");
              break;
            case 3:
              s = GarverenGUIConstants.get("str_link");
              break;
            case 4:
              s = GarverenGUIConstants.get("str_nolink");
              break;
            default:
              s = GarverenGUIConstants.get("str_invalid");
          }
          // The key is built from the child name only, so two constraints from one parent to the
          // same child share one attribute, and the later one wins.
          l.parent.getAPINode().setAttribute("HR_Constraint_"+l.child.getName(),s);
        }
			}
			networkPanel.getHome().setAttribute("HR_Has_Constraints","yes");
			// flipNet is called again in the finally block, so each call before saving is paired
			// with one after it, even when saveAsNet throws.
			GarverenProjectFrame.flipNet (networkPanel.getHome());
			
			try {
			networkPanel.getHome().saveAsNet (fc.getSelectedFile ().getAbsolutePath ());
			} finally {

			GarverenProjectFrame.flipNet (networkPanel.getHome());
			// Walks the same link list with the same keys, so every attribute set before saving is
			// reset to null.
			for (Link l : networkPanel.linkList) {
        if (l instanceof LinkConstraint) {
          l.parent.getAPINode().setAttribute("HR_Constraint_"+l.child.getName(),null);
        }
			}
			networkPanel.getHome().setAttribute("HR_Has_Constraints",null);
			}

		}
  }

  /**
   * Casts home to Domain and lays out nodes in two stages with spacing of twice the node size.
   * Nodes whose HR_Grp is null or blank go first, starting at the origin. Each numbered group
   * follows below them, with x moving along from one group to the next. It ends by rereading
   * positions and adding the time constraints.
   */
  protected void setTimeStamped() throws ExceptionGarveren {
          Domain home = (Domain) networkPanel.getHome();
          NodeList nodes = home.getNodes();

          int x = 0;
          NodeList group = new NodeList();
		  //Lay out the ungrouped nodes first
          for (COM.garveren.HAPI.Node n : nodes) {
             String label = n.getAttribute("HR_Grp");
             if(label == null || label.trim().length() == 0) {
                group.add(n);
             }
          }
          // Groups start one node height below the lowest point layoutNodes reports: with node
          // height 30 and a returned Y of 120, y becomes 150.
          int y = (int)(GarverenGUIUtils.layoutNodes(group,0,0,2*(int)home.getNodeSize().getX(),2*(int)home.getNodeSize().getY()).getY() + home.getNodeSize().getY());
          group.clear();
          //Layout each group in turn
          int nGroups = Integer.parseInt(home.getAttribute("HR_Groups_UserGroupsNo"));
          for(int groupNo = 0;groupNo < nGroups;groupNo++) {
             for (COM.garveren.HAPI.Node n : nodes) {
                String label = n.getAttribute("HR_Grp");
                if(label!=null && label.trim().length()>0 ) {
                   // A non-blank HR_Grp that is not an integer throws NumberFormatException here
                   // and stops the whole layout.
                   int number = Integer.parseInt(label);
                   if(number == groupNo) {
                     group.add(n);
                   }
                }
             }
             // The next group starts one node width left of the X that layoutNodes returns for
             // this group. The shared group list is cleared so each pass holds only one group.
             x = (int)(GarverenGUIUtils.layoutNodes(group,x,y,2*(int)home.getNodeSize().getX(),2*(int)home.getNodeSize().getY()).getX() - home.getNodeSize().getX());
             group.clear();
          }
          networkPanel.rereadNodePositions();
          addTimeConstraints(home);
   }

  /**
   * Returns -1 for a node with no non-blank HR_Grp. Otherwise the group comes from the text after
   * the node name's last underscore, not from the HR_Grp value: "temp_3" gives 3. A name with no
   * underscore is parsed whole, and any non-integer suffix throws NumberFormatException.
   */
  private int getGroup(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
     int group = -1;
     String label = node.getAttribute("HR_Grp");
     if( label!=null && label.trim().length() > 0 ) {
        String name = node.getName();
        group = Integer.parseInt(name.substring(name.lastIndexOf("_")+1));
     }
     return group;
  }

  /**
   * Checks every ordered pair of nodes, including a node paired with itself. It never constrains
   * that case, because neither group1+1==group2 nor group1>group2+1 can hold when the groups are
   * equal.
   */
  protected void addTimeConstraints(Domain home) throws ExceptionGarveren {
          NodeList nodes = home.getNodes();

          for (COM.garveren.HAPI.Node n1 : nodes) {
              int group1 = getGroup(n1);
              for (COM.garveren.HAPI.Node n2 : nodes) {
                int group2 = getGroup(n2);
                // Pairs whose second node is ungrouped are skipped, so two ungrouped nodes get no
                // constraint.
                if (group2==-1)
                  continue;
                // For an ungrouped n1 and a grouped n2, n2 gets FORWARD_EDGE_FORBIDDEN toward n1.
                if (group1<0 && group2>=0)
                  n2.setEdgeConstraint(n1,Domain.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN);
                else if (group1+1==group2) {
                  n2.setEdgeConstraint(n1,Domain.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN);
                }
                // When n1's group is more than one above n2's, such as 5 against 2, the edge is
                // forbidden entirely. A drop of exactly one, such as 3 against 2, is handled from
                // the opposite pair by the adjacency rule above.
                if (group1>group2+1) {
                  n2.setEdgeConstraint(n1, Domain.H_CONSTRAINT_EDGE_FORBIDDEN);
                }
              }
          }
   }
}
