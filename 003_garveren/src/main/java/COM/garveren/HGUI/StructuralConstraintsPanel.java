/*
 * Provides a wizard step in which the user draws structural constraints on a network view and can
 * save them into a network file. createInterior builds a prompt, a toolbar and a scroll pane
 * around a WizardNetworkPanel. The toggle tools switch that panel's mode, and the zoom and delete
 * buttons act on it. setNetworkPanel can later swap in another panel and points the shared actions
 * and the scroller at it. saveConstraints writes each constraint link as a temporary node
 * attribute, saves the home network and then removes those attributes. setTimeStamped lays out
 * ungrouped nodes above the grouped ones and then calls addTimeConstraints, which sets edge
 * constraints from the numeric suffix of node names.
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
import java.io.File;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class StructuralConstraintsPanel extends WizardPanel {
	private JPanel mainPanel;
	/**
	 * Package-visible because the tool actions read it through panel.networkPanel when they fire,
	 * so replacing it in setNetworkPanel redirects them without recreating them.
	 */
	WizardNetworkPanel networkPanel;
	private JScrollPane networkScroller;
	private Domain domain = null;
	private javax.swing.JButton printNet;
	private javax.swing.JButton importSettings;
	private javax.swing.JButton saveConstraints;
	private javax.swing.JButton deleteButton;
	private javax.swing.JToggleButton selectButton;
	/**
	 * Unlike the tool actions, the zoom actions keep their own networkPanel field, so
	 * setNetworkPanel assigns it directly.
	 */
	private ZoomIn zoomIn;
	private ZoomOut zoomOut;
	private ZoomFit zoomFit;

	/**
	 * The order matters: createInterior creates networkPanel and the actions, so it must run
	 * before performNodeTyping, which is handed that panel.
	 */
	public StructuralConstraintsPanel(Domain domain, javax.swing.JButton[] buttons) throws ExceptionGarveren {
		super("Structure Constraints", buttons);
		setImage(Toolkit.getDefaultToolkit().createImage(
				ClassLoader.getSystemResource("images/structural_constraints.jpg")));
		this.domain = domain;
		setInterior(createInterior());
		GarverenGUIUtils.performNodeTyping(domain, networkPanel);
		addComponents();
	}

	protected Domain getDomain() {
		return domain;
	}

	protected WizardNetworkPanel getNetworkPanel() {
		return networkPanel;
	}

	/**
	 * A null panel is ignored and leaves the current one in place. This needs mainPanel and the
	 * actions, so it only works after the constructor has run createInterior.
	 */
	protected void setNetworkPanel(WizardNetworkPanel networkPanel) {
		if (networkPanel == null)
			return;
		this.networkPanel = networkPanel;
		networkPanel.wizardPanel = this;
		// The tool actions read the panel from here; the others are pointed at the new panel.
		zoomIn.networkPanel = zoomOut.networkPanel = zoomFit.networkPanel = networkPanel;
		((GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction) printNet.getAction()).networkPanel = networkPanel;
		((GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction) importSettings.getAction()).active = networkPanel;
		// The toolbar and the panel are both reset to select mode, so the selected tool button
		// matches the new panel's mode.
		setSelectMode();
		networkPanel.setMode(WizardNetworkPanel.SELECT_MODE);
		// The old JScrollPane wraps the old panel, so it is replaced by a new scroller built
		// around the new networkPanel.
		mainPanel.remove(networkScroller);
		createNetworkScroller();
		mainPanel.add(networkScroller, BorderLayout.CENTER);
	}

	protected void setPrevious(WizardPanel previous) {
		this.previous = previous;
		// previous is cast to DataPreprocessingPanel, so any other kind of WizardPanel passed here
		// throws a ClassCastException.
		writeStatus("Loaded a total of " + ((DataPreprocessingPanel) previous).getTotallyLoadedCaseCount() + " cases");
	}

	protected JScrollPane getNetworkScroller() {
		return networkScroller;
	}
	
	protected void setSelectMode()
  {
    selectButton.setSelected(true);
  }

	/**
	 * Each arrow click or wheel step scrolls 15 pixels, and the preferred size is only a 200 by
	 * 200 starting size for the layout.
	 */
	private void createNetworkScroller() {
		networkScroller = new JScrollPane(networkPanel);
		networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
		networkScroller.getVerticalScrollBar().setUnitIncrement(15);
		networkScroller.setPreferredSize(new Dimension(200, 200));
		// Repaints on viewport resize. The listener reads the networkPanel field when it fires, so
		// after a swap it repaints the current panel.
		networkScroller.getViewport().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				networkPanel.repaint();
			}
		});
	}

	/**
	 * Builds the main panel: the prompt and the toolbar go in the north, and the scrolled network
	 * view goes in the centre.
	 */
	private Component createInterior() {
		mainPanel = new JPanel(new BorderLayout());
		JPanel northPanel = new JPanel(new BorderLayout());
    JToolBar toolBar = new JToolBar();
		// The five drawing tools share this group, so selecting one toggle deselects the others.
		ButtonGroup constraintTools = new ButtonGroup();
		// Created before the scroller and the actions below; setNetworkPanel points them at a later panel.
		networkPanel = new WizardNetworkPanel(domain);
		networkPanel.wizardPanel = this;
		createNetworkScroller();
		javax.swing.JTextArea prompt = new javax.swing.JTextArea(
				"Please specify any known dependences or independences in the data set.");
		prompt.setEditable(false);
		prompt.setLineWrap(true);
		prompt.setWrapStyleWord(true);
		prompt.setBackground(getBackground());
    // The text is cleared after construction so that only the action's icon shows, and the tooltip
    // carries the name.
    printNet=new javax.swing.JButton(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction(networkPanel, "/icons/20px/", null));
    printNet.setText("");
    printNet.setToolTipText("Print network");
		printNet.setMargin(new Insets(0,0,0,0));
    toolBar.add(printNet);
    importSettings=new javax.swing.JButton(new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction(networkPanel, "/icons/20px/", null));
    importSettings.setText("");
    importSettings.setToolTipText("Import model information");
		importSettings.setMargin(new Insets(0,0,0,0));
    toolBar.add(importSettings);
    saveConstraints=new javax.swing.JButton(new ImageIcon(ClassLoader.getSystemResource("icons/save.gif")));
    saveConstraints.setText("");
    saveConstraints.setToolTipText("Save network with constraints");
		saveConstraints.setMargin(new Insets(0,0,0,0));
		// Failures while saving are shown in a GarverenGUIError dialog instead of escaping into
		// the Swing event thread.
		saveConstraints.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {
					saveConstraints();
				} catch (Exception exception) {
					new GarverenGUIError(exception);
				}
			}
		});
    toolBar.add(saveConstraints);
    toolBar.addSeparator(new java.awt.Dimension(10,0));
	
	// Tool buttons
    selectButton=new javax.swing.JToggleButton();
    selectButton.setAction(new SelectTool(this,networkPanel));
    selectButton.setText("");
    selectButton.setToolTipText("Select Tool");
    selectButton.setMargin(new Insets(0,0,0,0));
    toolBar.add(selectButton);
    constraintTools.add(selectButton);
    // Select is the starting tool, so the toolbar agrees with the panel's initial mode.
    selectButton.setSelected(true);
	
	javax.swing.JToggleButton toggleButton = new javax.swing.JToggleButton();
	toggleButton.setAction(new ArrowConstraintTool(this,networkPanel));
	toggleButton.setText("");
	toggleButton.setToolTipText("Arrow Constraint Tool");
	toggleButton.setMargin(new Insets(0,0,0,0));
	toolBar.add(toggleButton);
	constraintTools.add(toggleButton);
	toggleButton = new javax.swing.JToggleButton();
    toggleButton.setAction(new NoArrowConstraintTool(this,networkPanel));
    toggleButton.setText("");
    toggleButton.setToolTipText("No-Arrow Constraint Tool");
    toggleButton.setMargin(new Insets(0,0,0,0));
    toolBar.add(toggleButton);
    constraintTools.add(toggleButton);
	toggleButton = new javax.swing.JToggleButton();
	toggleButton.setAction(new LinkConstraintTool(this,networkPanel));
	toggleButton.setText("");
	toggleButton.setToolTipText("Link Constraint Tool");
	toggleButton.setMargin(new Insets(0,0,0,0));
	toolBar.add(toggleButton);
	constraintTools.add(toggleButton);
	toggleButton = new javax.swing.JToggleButton();
    toggleButton.setAction(new NoLinkConstraintTool(this,networkPanel));
    toggleButton.setText("");
    toggleButton.setToolTipText("No-Link Constraint Tool");
    toggleButton.setMargin(new Insets(0,0,0,0));
    toolBar.add(toggleButton);
    constraintTools.add(toggleButton);
    toolBar.addSeparator(new java.awt.Dimension(10,0));
	
	javax.swing.JButton button = new javax.swing.JButton();
	// The zoom actions are kept in fields so that setNetworkPanel can repoint them.
	button.setAction(zoomIn = new ZoomIn(this,networkPanel));
	button.setText("");
	button.setToolTipText("Zoom in by 10%");
	button.setMargin(new Insets(0,0,0,0));
	toolBar.add(button);
	button = new javax.swing.JButton();
    button.setAction(zoomOut = new ZoomOut(this,networkPanel));
    button.setText("");
    button.setToolTipText("Zoom out by 10%");
    button.setMargin(new Insets(0,0,0,0));
    toolBar.add(button);
	button = new javax.swing.JButton();
    button.setAction(zoomFit = new ZoomFit(this,networkPanel));
    button.setText("");
    button.setToolTipText("Zoom to fit");
    button.setMargin(new Insets(0,0,0,0));
    toolBar.add(button);
    toolBar.addSeparator(new java.awt.Dimension(10,0));
	
	deleteButton = new javax.swing.JButton();
	deleteButton.setAction(new Delete(this,networkPanel));
	deleteButton.setText("");
	deleteButton.setToolTipText("Delete selected constraint link");
	deleteButton.setMargin(new Insets(0,0,0,0));
	toolBar.add(deleteButton);
	// Starts disabled, and other code reaches it through getDeleteButton to change that.
	deleteButton.setEnabled(false);
		
	toolBar.setFloatable(false);
		
    northPanel.add(prompt, BorderLayout.CENTER);
	northPanel.add(toolBar, BorderLayout.SOUTH);
		
		
		mainPanel.add(northPanel, BorderLayout.NORTH);
		mainPanel.add(networkScroller, BorderLayout.CENTER);
		return mainPanel;
	}
	
    protected javax.swing.JButton getDeleteButton()
    {
	return deleteButton;
    }

	/**
	 * Any failure while clearing constraints is swallowed, so going back to the previous step
	 * always happens.
	 */
	public void back() {
		try {
			networkPanel.clearConstraints();
		} catch (Exception e) {
		}
		super.back();
	}
	
    /* inner classes for accessing the Action objects in a simple way */

    private static class SelectTool extends AbstractAction
    {
		WizardNetworkPanel networkPanel;
		private final StructuralConstraintsPanel panel;

		public SelectTool(StructuralConstraintsPanel panel,WizardNetworkPanel networkPanel)
		{
			super("Select Tool",new ImageIcon(ClassLoader.getSystemResource("icons/arrow.gif")));
			this.panel = panel;
            this.networkPanel=networkPanel;
		}

      /**
       * Uses the outer panel's current networkPanel, not the field stored here, so the tool
       * follows a panel swap. Mode 0 is the mode this tool selects.
       */
      public void actionPerformed(ActionEvent event)
      {
          panel.networkPanel.setMode(0);
      }
    }

    private static class ArrowConstraintTool extends AbstractAction
    {
		WizardNetworkPanel networkPanel;
		private final StructuralConstraintsPanel panel;

		public ArrowConstraintTool(StructuralConstraintsPanel panel,WizardNetworkPanel networkPanel)
		{
			super("Arrow Constraint Tool",new ImageIcon(ClassLoader.getSystemResource("icons/arrow_constraint.gif")));
			this.panel = panel;
            this.networkPanel=networkPanel;
		}

      /**
       * Mode 1 is set by the arrow tool, and saveConstraints writes a constraint of type 1 as
       * "Arrow".
       */
      public void actionPerformed(ActionEvent event)
      {
          panel.networkPanel.setMode(1);
      }
    }

    private static class NoArrowConstraintTool extends AbstractAction
    {
		WizardNetworkPanel networkPanel;
		private final StructuralConstraintsPanel panel;

		public NoArrowConstraintTool(StructuralConstraintsPanel panel,WizardNetworkPanel networkPanel)
		{
			super("No-Arrow Constraint Tool",new ImageIcon(ClassLoader.getSystemResource("icons/no_arrow_constraint.gif")));
			this.panel = panel;
            this.networkPanel=networkPanel;
		}

      /**
       * Mode 2 is set by the no-arrow tool, and saveConstraints writes type 2 as "NoArrow".
       */
      public void actionPerformed(ActionEvent event)
      {
          panel.networkPanel.setMode(2);
      }
    }
    
    private static class LinkConstraintTool extends AbstractAction
    {
		WizardNetworkPanel networkPanel;
		private final StructuralConstraintsPanel panel;

		public LinkConstraintTool(StructuralConstraintsPanel panel,WizardNetworkPanel networkPanel)
		{
			super("Link Constraint Tool",new ImageIcon(ClassLoader.getSystemResource("icons/link_constraint.gif")));
			this.panel = panel;
            this.networkPanel=networkPanel;
		}

      /**
       * Mode 3 is set by the link tool, and saveConstraints writes type 3 as "Link".
       */
      public void actionPerformed(ActionEvent event)
      {
          panel.networkPanel.setMode(3);
      }
    }

    private static class NoLinkConstraintTool extends AbstractAction
    {
		WizardNetworkPanel networkPanel;
		private final StructuralConstraintsPanel panel;

		public NoLinkConstraintTool(StructuralConstraintsPanel panel,WizardNetworkPanel networkPanel)
		{
			super("No-Link Constraint Tool",new ImageIcon(ClassLoader.getSystemResource("icons/no_link_constraint.gif")));
			this.panel = panel;
            this.networkPanel=networkPanel;
		}

      /**
       * Mode 4 is set by the no-link tool, and saveConstraints writes type 4 as "NoLink".
       */
      public void actionPerformed(ActionEvent event)
      {
          panel.networkPanel.setMode(4);
      }
    }

    private static class Delete extends AbstractAction {
		WizardNetworkPanel networkPanel;
		private final StructuralConstraintsPanel panel;

		public Delete(StructuralConstraintsPanel panel, WizardNetworkPanel networkPanel) {
			super("Delete", new ImageIcon(ClassLoader
					.getSystemResource("icons/delete.gif")));
			this.panel = panel;
			this.networkPanel = networkPanel;
		}

		/**
		 * Deletes whatever is selected on the panel that is current at the time of the click.
		 */
		public void actionPerformed(ActionEvent event) {
			panel.networkPanel.deleteSelectedObjects();
		}
	}
	
	/**
	 * Errors are shown in a dialog rather than passed to the caller.
	 */
	protected void rereadNodePositions() {
		try {
			networkPanel.rereadNodePositions();
			networkPanel.repaint();
		} catch (Exception exception) {
			new GarverenGUIError(exception);
		}
	}
	
	/**
	 * Each link is deselected before the list is cleared, so no removed link stays marked as
	 * selected. Node positions are then read again from the network.
	 */
	protected void reinitialize() {
		try {
			ListIterator i = networkPanel.linkList.listIterator();
			while (i.hasNext()) {
				Link link = (Link) i.next();
				link.deselect();
			}
			networkPanel.linkList.clear();
			networkPanel.rereadNodePositions();
		} catch (Exception exception) {
			new GarverenGUIError(exception);
		}
	}
	
	/**
	 * Ctrl+Down or Ctrl+Numpad2 zooms by 0.9 and Ctrl+Up or Ctrl+Numpad8 by 100/90, so one step of
	 * each gives back the starting scale. For example, 1.0 becomes 0.9 and the status shows 90%. A
	 * non-positive result from zoom means the limit was reached.
	 */
	protected void receiveKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        double newScaleFactor;

        try {
            if((keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_NUMPAD2) && event.isControlDown()) {
                newScaleFactor = networkPanel.zoom(0.9);
                if(newScaleFactor > 0) {
                    writeStatus("Scale factor set to "+(int)(100*newScaleFactor)+"%");
                }
                else {
                    writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
                }
            }

            if((keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_NUMPAD8) && event.isControlDown()) {
                newScaleFactor = networkPanel.zoom(100d/90);
                if(newScaleFactor > 0) {
                    writeStatus("Scale factor set to "+(int)(100*newScaleFactor)+"%");
                }
                else {
                    writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
                }
            }

            switch(keyCode) {
                // Plain A with no modifier check selects every node.
                case KeyEvent.VK_A: {
                    networkPanel.selectAllNodes();
                    break;
                }
                // Ctrl sets the scale to 1.0 and Shift sets it to the fit factor. With both held,
                // fit wins because it is applied second. With neither, factor stays 0 and no
                // status is written. Math.rint rounds, so a fit of 0.456 shows as 46%.
                case KeyEvent.VK_HOME: {
                    double factor = 0.0;

                    if(event.isControlDown()) {
                        networkPanel.setScaleFactor(factor=1.0);
                    }
                    if(event.isShiftDown()) {
                        networkPanel.setScaleFactor(factor=ZoomingPane.computeFitFactor(networkPanel));
                    }
                    if(factor > 0) {
                        writeStatus("Scale factor set to "+(int)Math.rint((100*factor))+"%");
                    }

                    break;
                }
                // Toggles the grid, and the status line reads the state after the toggle.
                case KeyEvent.VK_PERIOD: {
                    if(event.isControlDown()) {
                        networkPanel.showGrid(!networkPanel.showGrid());
                        writeStatus("Grid "+(networkPanel.showGrid()?"on":"off"));
                    }

                    break;
                }
                // Ctrl toggles snapping and Shift snaps the selected nodes now. Holding both does
                // both, and a message appears only if snapSelectedNodesToGrid reports success.
                case KeyEvent.VK_COMMA: {
                    if(event.isControlDown()) {
                        networkPanel.snapToGrid(!networkPanel.snapToGrid());
                        writeStatus("Snap to grid "+(networkPanel.snapToGrid()?"on":"off"));
                    }
                    if(event.isShiftDown()) {
                        if(networkPanel.snapSelectedNodesToGrid()) {
                            writeStatus("Selected nodes snapped to grid");
                        }
                    }
                    break;
                }
                case KeyEvent.VK_END: {
                    if(event.isShiftDown()) {
                        // computeSelectedFitZoom gives a percentage, so 150 becomes a scale factor
                        // of 1.5.
                        networkPanel.setScaleFactor(ZoomingPane.computeSelectedFitZoom(networkPanel)/100.0);
                        networkPanel.scrollToSelected();
                        writeStatus("Zoomed to selected nodes");
                    }
                    break;
                }
            }
        }
        catch(Exception exception) {
            new GarverenGUIError(exception);
        }
	}
	
	/**
	 * The save dialog starts at the most recent file when there is one. Nothing is written unless
	 * the user approves.
	 */
	private void saveConstraints() throws ExceptionGarveren {
		GarverenFileLoader loader;
		File path = Garveren.mainFrame.getMostRecentFile();
		if (path == null)
			loader = new GarverenFileLoader(GarverenFileLoader.NETWORK_FILE, GarverenFileLoader.SAVE_NET);
		else
			loader = new GarverenFileLoader(GarverenFileLoader.NETWORK_FILE, path, GarverenFileLoader.SAVE_NET);
		if (loader.showSaveDialog(new JFrame()) == JFileChooser.APPROVE_OPTION) {
			ListIterator i = networkPanel.linkList.listIterator();
			while (i.hasNext()) {
				Link link = (Link) i.next();
				// Only LinkConstraint entries are written. A type-2 link from A to B gives node A
				// the attribute HR_Constraint_B = "NoArrow". A second constraint with the same
				// parent and child overwrites the first.
				if (link instanceof LinkConstraint) {
					String type;
					switch (((LinkConstraint) link).getType()) {
					case 1:
						type = "Arrow";
						break;
					case 2:
						type = "NoArrow";
						break;
					case 3:
						type = "Link";
						break;
					case 4:
						type = "NoLink";
						break;
					default:
						type = "Invalid";
						break;
					}
					link
							.parent
							.getAPINode()
							.setAttribute(
									"HR_Constraint_"
											+ link.child.getName(), type);
				}
			}
			// Marks the network as carrying constraint attributes for the saved file.
			networkPanel.getHome().setAttribute("HR_Has_Constraints", "yes");
			// flipNet is applied before saving and again in the finally block, so the two calls
			// bracket the save even when it fails.
			GarverenNetworkFrame.flipNet(networkPanel.getHome());
			try {
				networkPanel.getHome().saveAsNet(
						loader.getSelectedFile().getAbsolutePath());
			} finally {
				GarverenNetworkFrame.flipNet(networkPanel.getHome());
				// The temporary attributes are removed again so the in-memory network is left
				// unchanged, also when the save throws.
				i = networkPanel.linkList.listIterator();
				while (i.hasNext()) {
					Link link = (Link) i.next();
					if (link instanceof LinkConstraint)
						link.parent.getAPINode().setAttribute(
										"HR_Constraint_"
												+ link.child.getName(), null);
				}
				// Clearing this attribute as well leaves the home network without the marker once
				// the save is done.
				networkPanel.getHome().setAttribute("HR_Has_Constraints", null);
			}
		}
	}
	
	/**
	 * The home network is cast to Domain. Nodes whose HR_Grp is null or blank are laid out first
	 * from the origin, with spacing twice the node size.
	 */
	protected void setTimeStamped() throws ExceptionGarveren {
		Domain dom = (Domain)networkPanel.getHome();
		ListIterator i;
		
		// layout preliminary nodes
		int xOffset = 0;
		COM.garveren.HAPI.NodeList groupNodes = new COM.garveren.HAPI.NodeList();
		i = dom.getNodes().listIterator();
		while (i.hasNext()) {
			COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) i.next();
			String grp = node.getAttribute("HR_Grp");
			if (grp == null || grp.trim().length() == 0)
				groupNodes.add(node);
		}
		// Grouped rows start one node height below the lowest ungrouped node. For example, with
		// 40-pixel nodes and a returned y of 160, yOffset is 200.
		int yOffset = (int)(GarverenGUIUtils.layoutNodes(
				groupNodes, 0, 0, 2 * (int)dom.getNodeSize().getX(),
				2 * (int)dom.getNodeSize().getY()).getY()
				+ dom.getNodeSize().getY());

		// layout time nodes
		for (int group = 0; group < Integer.parseInt(dom
				.getAttribute("HR_Groups_UserGroupsNo")); group++) {
			// The list is reused: it is cleared before each group collects the nodes whose HR_Grp
			// parses to that group number.
			groupNodes.clear();
			i = dom.getNodes().listIterator();
			while (i.hasNext()) {
				COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) i.next();
				String grp = node.getAttribute("HR_Grp");
				if (grp != null && grp.trim().length() > 0) {
					if (Integer.parseInt(grp) == group) {
						groupNodes.add(node);
					}
				}
			}
			// The next group starts one node width to the left of the x returned for this group's
			// layout.
			xOffset = (int)(GarverenGUIUtils.layoutNodes(groupNodes,
					xOffset, yOffset, 2 * (int)dom.getNodeSize().getX(),
					2 * (int)dom.getNodeSize().getY()).getX()
					- dom.getNodeSize().getX());
		}

		// Positions are read again so the view shows the new layout before the constraints are
		// added.
		networkPanel.rereadNodePositions();
		addTimeConstraints(dom);
	}
	
	/**
	 * Compares every ordered pair of nodes, a node paired with itself included. A node's group
	 * comes from the digits after the last underscore in its name: "t_2" gives 2. HR_Grp is only
	 * checked for being non-blank, and nodes without it get -1.
	 */
	protected void addTimeConstraints(Domain dom) throws ExceptionGarveren {
		ListIterator i, j;
		
		// create forbidden arcs
		i = dom.getNodes().listIterator();
		while (i.hasNext()) {
			COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) i.next();
			int group = -1;
			String grp = node.getAttribute("HR_Grp");
			if (grp != null && grp.trim().length() > 0) {
				// A name with no underscore makes lastIndexOf return -1, so the whole name is
				// parsed, which throws unless the name is a number.
				group = Integer.parseInt(node.getName().substring(node.getName().lastIndexOf("_") + 1));
			}
			j = dom.getNodes().listIterator();
			while (j.hasNext()) {
				COM.garveren.HAPI.Node tNode = (COM.garveren.HAPI.Node) j.next();
				grp = tNode.getAttribute("HR_Grp");
				int tGroup = -1;
				if (grp != null && grp.trim().length() > 0) {
					tGroup = Integer.parseInt(tNode.getName().substring(tNode.getName().lastIndexOf("_") + 1));
				}
				// An ungrouped tNode never gets a constraint from this method.
				if (tGroup == -1)
					continue;
				// With an ungrouped node and a grouped tNode, FORWARD_EDGE_FORBIDDEN is set, and
				// the checks below are skipped.
				if (group < 0 && tGroup >= 0) {
				  tNode.setEdgeConstraint(node, Domain.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN);
				  continue;
				} else if (group + 1 == tGroup) {
					tNode.setEdgeConstraint(node, Domain.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN);
				}
				// Groups more than one apart the other way are fully forbidden: group 3 with
				// tGroup 1 matches. Group 2 with tGroup 1, equal groups, and group 1 with tGroup 3
				// get nothing.
				if (group > tGroup + 1) {
					tNode.setEdgeConstraint(node, Domain.H_CONSTRAINT_EDGE_FORBIDDEN);
				}
			}
		}
	}
}
