/*
 * Builds a wizard step where the user draws structural constraints between nodes of a domain's
 * network and can save them into a network file. The constructor stores the domain, then builds a
 * toolbar and a scrollable WizardNetworkPanel, then types the nodes. Toolbar actions switch the
 * panel between select mode 0 and constraint modes 1 to 4, zoom, or delete the selection. Key
 * events passed to receiveKeyEvent drive zoom, grid and selection shortcuts. Saving writes each
 * constraint link as an attribute on its parent node, saves the network, then removes those
 * attributes. setTimeStamped places nodes by their group and then adds forbidden-edge constraints
 * between groups through addTimeConstraints.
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
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Iterator;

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
 * This class presents a panel in the wizard where the user can specify link
 * constraints.
 */
public class StructuralConstraintsPanel extends WizardPanel {
	/**
	 * Holds the instructions and toolbar at NORTH and the network scroller at CENTER;
	 * setNetworkPanel swaps the CENTER child.
	 */
	private JPanel mainPanel;

	/**
	 * Shared by every toolbar action and the key handler; replaced only through setNetworkPanel,
	 * which ignores null.
	 */
	private WizardNetworkPanel networkPanel;

	/**
	 * Rebuilt whenever the network panel changes, because a JScrollPane wraps one fixed view.
	 */
	private JScrollPane networkScroller;

	/**
	 * Local reference to the domain.
	 */
	private COM.garveren.HAPI.Domain domain = null;

	private JButton printNet, importSettings, saveConstraints;

	/**
	 * Starts disabled; getDeleteButton lets other code change its enabled state.
	 */
	private JButton deleteButton;

	/**
	 * Kept as a field so setSelectMode can select it again.
	 */
	private JToggleButton selectButton;

	/**
	 * Creates a component for setting the link constraints for the domain.
	 * 
	 * @param domain
	 *            the Domain
	 *            @param  wizardButtons   JButton[]
	 * @exception ExceptionGarveren
	 */
	public StructuralConstraintsPanel(COM.garveren.HAPI.Domain domain, JButton[] wizardButtons) throws ExceptionGarveren {
		super("Structure Constraints", wizardButtons);

		setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/structural_constraints.jpg")));

		// The domain must be stored before createInterior, which builds the network panel from it;
		// performNodeTyping needs that panel, so it can only run after
		// setInterior(createInterior()).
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
	 * @param networkPanel the networkPanel to set
	 */
	protected void setNetworkPanel(WizardNetworkPanel networkPanel) {
		// A null panel is ignored, leaving the current panel and scroller in place.
		if (networkPanel == null)
			return;

		this.networkPanel = networkPanel;
		networkPanel.setStructuralConstraintsPanel(this);

		// The old scroller still wraps the previous panel, so it is removed and a new one is built
		// around the new panel before going into the CENTER slot.
		mainPanel.remove(networkScroller);
		createNetworkScroller();
		mainPanel.add(networkScroller, BorderLayout.CENTER);
	}

	/**
	 * @param previous the previous panel to set
	 */
	protected void setPrevious(WizardPanel previous) {
		this.previous = previous;

		// previous must be a DataPreprocessingPanel, otherwise the cast throws ClassCastException.
		writeStatus(GarverenGUIConstants.get("str_loaded_a_total_of_") + ((DataPreprocessingPanel) previous).getTotallyLoadedCaseCount() + GarverenGUIConstants.get("str__cases"));
	}

	/**
	 * @return the networkScroller
	 */
	protected JScrollPane getNetworkScroller() {
		return networkScroller;
	}

	/**
	 * Selects the select tool button.
	 */
	protected void setSelectMode() {
		// Only the toggle's state changes; setSelected fires no action event, so the network
		// panel's mode is not set by this call.
		selectButton.setSelected(true);
	}

	/**
	 * Initiates the scrolling pane for the network panel.
	 */
	private void createNetworkScroller() {
		networkScroller = new JScrollPane(networkPanel);
		// Each scroll unit moves the view 15 pixels in either direction.
		networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
		networkScroller.getVerticalScrollBar().setUnitIncrement(15);
		networkScroller.setPreferredSize(new Dimension(200, 200));

		// The listener reads the networkPanel field when the event fires, so after setNetworkPanel
		// it acts on the current panel each time the visible area changes size.
		networkScroller.getViewport().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				networkPanel.resized();
				networkPanel.repaint();
			}
		});
	}

	/**
	 * Creates this components interior.
	 * 
	 * @return Component the interior
	 */
	private Component createInterior() {
		// Stored in the field before anything is added, so setNetworkPanel can later replace its
		// CENTER child.
		mainPanel = new JPanel(new BorderLayout());

		// p stacks the instruction text above the toolbar kt; bg lets only one of the five tool
		// toggles be selected at a time.
		JPanel p = new JPanel(new BorderLayout());
		JToolBar kt = new JToolBar();
		ButtonGroup bg = new ButtonGroup();

		// create the network panel for displaying and editing the network structure
		networkPanel = new WizardNetworkPanel(this, domain);

		// create the scroller
		createNetworkScroller();

		// show instructions above toolbar
		JTextArea instructionArea =
			new JTextArea("Please specify any known dependences " + "or independences in the data set.");
		instructionArea.setEditable(false);
		instructionArea.setLineWrap(true);
		instructionArea.setWrapStyleWord(true);
		// The read-only, word-wrapped text takes the panel background so it reads as a label.
		instructionArea.setBackground(getBackground());

		// Print button
		printNet = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction(networkPanel));
		// Clearing the text leaves only the action's icon; every toolbar button below follows the
		// same pattern.
		printNet.setText("");
		printNet.setToolTipText(GarverenGUIConstants.get("str_print_network"));
		printNet.setMargin(new Insets(0, 0, 0, 0));
		kt.add(printNet);

		// Import settings button
		importSettings = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction(networkPanel));
		importSettings.setText("");
		importSettings.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information_Tip"));
		importSettings.setMargin(new Insets(0, 0, 0, 0));
		kt.add(importSettings);

		// Save with all settings button
		saveConstraints = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/save.gif")));
		saveConstraints.setText("");
		saveConstraints.setToolTipText("Save network with constraints");
		saveConstraints.setMargin(new Insets(0, 0, 0, 0));
		// Any exception from saving, including a failed write, is shown through GarverenGUIError
		// instead of reaching the event thread.
		saveConstraints.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					saveConstraints();
				} catch (Exception x) {
					new GarverenGUIError(x);
				}
			}
		});
		kt.add(saveConstraints);

		// add a separator
		kt.addSeparator(new Dimension(10, 0));

		// the select tool button
		selectButton = new JToggleButton();
		// Each tool action sets the network panel's mode: select is 0 and the four constraint
		// tools below are 1 to 4.
		selectButton.setAction(new SelectTool(networkPanel));
		selectButton.setText("");
		selectButton.setToolTipText(GarverenGUIConstants.get("str_select_tool"));
		selectButton.setMargin(new Insets(0, 0, 0, 0));
		kt.add(selectButton);

		// the select tool button
		bg.add(selectButton);
		selectButton.setSelected(true);

		// the arrow constraint tool button
		JToggleButton k3 = new JToggleButton();
		// The numbers 1 to 4 also appear as constraint types in the switch of saveConstraints, in
		// the same order: arrow, no-arrow, link, no-link.
		k3.setAction(new ArrowConstraintTool(networkPanel));
		k3.setText("");
		k3.setToolTipText(GarverenGUIConstants.get("str_arrow_constraint_tool"));
		k3.setMargin(new Insets(0, 0, 0, 0));
		kt.add(k3);
		bg.add(k3);

		// the no-arrow constraint tool button
		JToggleButton k4 = new JToggleButton();
		k4.setAction(new NoArrowConstraintTool(networkPanel));
		k4.setText("");
		k4.setToolTipText(GarverenGUIConstants.get("str_no_arrow_constraint_tool"));
		k4.setMargin(new Insets(0, 0, 0, 0));
		kt.add(k4);
		bg.add(k4);

		// the link constraint tool button
		JToggleButton k5 = new JToggleButton();
		k5.setAction(new LinkConstraintTool(networkPanel));
		k5.setText("");
		k5.setToolTipText(GarverenGUIConstants.get("str_link_constraint_tool"));
		k5.setMargin(new Insets(0, 0, 0, 0));
		kt.add(k5);
		bg.add(k5);

		// the no-link constraint tool button
		JToggleButton k6 = new JToggleButton();
		k6.setAction(new NoLinkConstraintTool(networkPanel));
		k6.setText("");
		k6.setToolTipText(GarverenGUIConstants.get("str_no_link_constraint_tool"));
		k6.setMargin(new Insets(0, 0, 0, 0));
		kt.add(k6);
		bg.add(k6);

		// add a separator
		kt.addSeparator(new Dimension(10, 0));

		// the zoom in button
		JButton k7 = new JButton();
		// k7 is reused for the three zoom buttons; each one is added to the toolbar before the
		// variable is reassigned.
		k7.setAction(new ZoomIn(this, networkPanel));
		k7.setText("");
		k7.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
		k7.setMargin(new Insets(0, 0, 0, 0));
		kt.add(k7);

		// the zoom out button
		k7 = new JButton();
		k7.setAction(new ZoomOut(this, networkPanel));
		k7.setText("");
		k7.setToolTipText(GarverenGUIConstants.get("str_zoom_out_by_ten_percent"));
		k7.setMargin(new Insets(0, 0, 0, 0));
		kt.add(k7);

		// the zoom to fit button
		k7 = new JButton();
		k7.setAction(new ZoomFit(this, networkPanel));
		k7.setText("");
		k7.setToolTipText(GarverenGUIConstants.get("str_zoom_to_fit"));
		k7.setMargin(new Insets(0, 0, 0, 0));
		kt.add(k7);

		kt.addSeparator(new Dimension(10, 0));

		// the delete selected button
		deleteButton = new JButton();
		deleteButton.setAction(new Delete(networkPanel));
		deleteButton.setText("");
		deleteButton.setToolTipText(GarverenGUIConstants.get("str_delete_selected_constraint_link"));
		deleteButton.setMargin(new Insets(0, 0, 0, 0));
		kt.add(deleteButton);
		deleteButton.setEnabled(false);

		// Keeps the toolbar from being dragged out of the panel.
		kt.setFloatable(false);

		p.add(instructionArea, BorderLayout.CENTER);
		p.add(kt, BorderLayout.SOUTH);

		mainPanel.add(p, BorderLayout.NORTH);

		mainPanel.add(networkScroller, BorderLayout.CENTER);

		return mainPanel;

	}

	/**
	 * @return the deleteButton
	 */
	protected JButton getDeleteButton() {
		return deleteButton;
	}

	public void back() {
		// Constraints drawn in this step are cleared before leaving; a failure while clearing is
		// discarded so super.back() still runs.
		try {
			((WizardNetworkPanel) networkPanel).clearConstraints();
		} catch (Exception e) {
		}
		super.back();
	}

	private final class SelectTool extends AbstractAction {
		WizardNetworkPanel networkPanel;

		public SelectTool(WizardNetworkPanel networkPanel) {
			super("Select Tool", new ImageIcon(ClassLoader.getSystemResource("icons/arrow.gif")));
			this.networkPanel = networkPanel;
		}

		public void actionPerformed(ActionEvent e) {
			networkPanel.setMode(0);
		}
	}

	private final class ArrowConstraintTool extends AbstractAction {
		WizardNetworkPanel networkPanel;

		public ArrowConstraintTool(WizardNetworkPanel networkPanel) {
			super("Arrow Constraint Tool", new ImageIcon(ClassLoader.getSystemResource("icons/arrow_constraint.gif")));
			this.networkPanel = networkPanel;
		}

		public void actionPerformed(ActionEvent e) {
			networkPanel.setMode(1);
		}
	}

	private final class NoArrowConstraintTool extends AbstractAction {
		WizardNetworkPanel networkPanel;

		public NoArrowConstraintTool(WizardNetworkPanel networkPanel) {
			super("No-Arrow Constraint Tool", new ImageIcon(ClassLoader.getSystemResource("icons/no_arrow_constraint.gif")));
			this.networkPanel = networkPanel;
		}

		public void actionPerformed(ActionEvent e) {
			networkPanel.setMode(2);
		}
	}

	private final class LinkConstraintTool extends AbstractAction {
		WizardNetworkPanel networkPanel;

		public LinkConstraintTool(WizardNetworkPanel networkPanel) {
			super("Link Constraint Tool", new ImageIcon(ClassLoader.getSystemResource("icons/link_constraint.gif")));
			this.networkPanel = networkPanel;
		}

		public void actionPerformed(ActionEvent e) {
			networkPanel.setMode(3);
		}
	}

	private final class NoLinkConstraintTool extends AbstractAction {
		WizardNetworkPanel networkPanel;

		public NoLinkConstraintTool(WizardNetworkPanel networkPanel) {
			super("No-Link Constraint Tool", new ImageIcon(ClassLoader.getSystemResource("icons/no_link_constraint.gif")));
			this.networkPanel = networkPanel;
		}

		public void actionPerformed(ActionEvent e) {
			networkPanel.setMode(4);
		}
	}

	private final class Delete extends AbstractAction {
		WizardNetworkPanel networkPanel;

		public Delete(WizardNetworkPanel networkPanel) {
			super("Delete", new ImageIcon(ClassLoader.getSystemResource("icons/delete.gif")));
			this.networkPanel = networkPanel;
		}

		public void actionPerformed(ActionEvent e) {
			// Removes whatever the panel currently has selected.
			networkPanel.deleteSelectedObjects();
		}
	}

	/**
	 * Rereads the node positions and repaints the network.
	 */
	protected void rereadNodePositions() {
		try {
			// Errors are shown through GarverenGUIError, not thrown, so callers need no handling.
			networkPanel.rereadNodePositions();
			networkPanel.repaint();
		} catch (Exception e) {
			new GarverenGUIError(e);
		}

	}

	/**
	 * Deselects and removes all links, then rereads the node positions.
	 */
	protected void reinitialize() {
		try {
			// Each link is deselected before the list is cleared so none stays marked as selected;
			// node positions are then reread.
			Iterator i = networkPanel.linkList.iterator();
			while (i.hasNext()) {
				((Link) i.next()).deselect();
			}
			networkPanel.linkList.clear();
			networkPanel.rereadNodePositions();
		} catch (Exception x) {
			new GarverenGUIError(x);
		}
	}

	/**
	 * Receive events from the key listeners.
	 */
	protected void receiveKeyEvent(KeyEvent ke) {
		int keyCode = ke.getKeyCode();
		double scaleFactor = 0;

		try {
			// zoom returns the new scale, or 0 or less when the 1 to 10000 limit is hit, which
			// picks the error message. Ctrl+Down multiplies by 0.9 and Ctrl+Up by 1/0.9; the
			// percentage is truncated, so a scale of 0.729 shows as 72%.
			if (((keyCode == KeyEvent.VK_DOWN) || (keyCode == KeyEvent.VK_NUMPAD2)) && ke.isControlDown()) {
				scaleFactor = networkPanel.zoom(0.9);
				if (scaleFactor > 0) {
					writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (100.0 * scaleFactor) + "%");
				} else {
					writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
				}
			}
			if (((keyCode == KeyEvent.VK_UP) || (keyCode == KeyEvent.VK_NUMPAD8)) && ke.isControlDown()) {
				scaleFactor = networkPanel.zoom(1.0 / 0.9);
				if (scaleFactor > 0) {
					writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (100.0 * scaleFactor) + "%");
				} else {
					writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
				}
			}

			switch (keyCode) {
			case KeyEvent.VK_HOME: // reset scale or zoom to fit
				// Home alone leaves scaleFactor at 0, so nothing changes and no status is written.
				// Ctrl resets to 1.0, Shift fits the network, and with both the fit wins because
				// it is applied second. Here rint rounds, so 0.729 shows as 73%.
				scaleFactor = 0.0;
				if (ke.isControlDown()) {
					networkPanel.setScaleFactor(scaleFactor = 1.0);
				}
				if (ke.isShiftDown()) {
					networkPanel.setScaleFactor(scaleFactor = ZoomingPane.computeFitFactor(networkPanel));
				}
				if (scaleFactor > 0) {
					writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) Math.rint(100.0 * scaleFactor) + "%");
				}
				break;

			case KeyEvent.VK_END: // zoom to selected nodes
				if (ke.isShiftDown()) {
					// The result is divided by 100, so a returned 150 becomes a scale factor of
					// 1.5.
					networkPanel.setScaleFactor(ZoomingPane.computeSelectedFitZoom(networkPanel) / 100.0);
					networkPanel.scrollToSelected();
					writeStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
				}
				break;

			case KeyEvent.VK_COMMA:
				if (ke.isControlDown()) {
					networkPanel.snapToGrid(!networkPanel.snapToGrid());
					writeStatus(GarverenGUIConstants.get("str_snap_to_grid_") + (networkPanel.snapToGrid() ? GarverenGUIConstants.get("str_on") : GarverenGUIConstants.get("str_off")));
				}
				// Ctrl and Shift can both act on one key press; the Shift status appears only when
				// snapSelectedNodesToGrid returns true.
				if (ke.isShiftDown()) {
					if (networkPanel.snapSelectedNodesToGrid()) {
						writeStatus(GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
					}
				}
				break;

			case KeyEvent.VK_PERIOD:
				if (ke.isControlDown()) {
					networkPanel.showGrid(!networkPanel.showGrid());
					writeStatus(GarverenGUIConstants.get("str_grid_") + (networkPanel.showGrid() ? GarverenGUIConstants.get("str_on") : GarverenGUIConstants.get("str_off")));
				}
				break;

			case KeyEvent.VK_A:
				// A needs no modifier: any press of A selects all nodes.
				networkPanel.selectAllNodes();
				break;

			}

		} catch (Exception x) {
			new GarverenGUIError(x);
		}

	}

	/**
	 * Save the network, with link constraints.
	 */
	private void saveConstraints() throws ExceptionGarveren {
		GarverenFileLoader saveDialog;

		File mostRecentFile = Garveren.mainFrame.getMostRecentFile();
		// The dialog starts at the most recently used file when the main frame has one.
		if (mostRecentFile == null) {
			saveDialog = new GarverenFileLoader(4, 2);
		} else {
			saveDialog = new GarverenFileLoader(4, mostRecentFile, 2);
		}

		// Nothing is written unless the user approves a file.
		if (saveDialog.showSaveDialog(new JFrame()) == JFileChooser.APPROVE_OPTION) {
			String constraintString;
			Iterator i = networkPanel.linkList.iterator();
			while (i.hasNext()) {
				Link link = (Link) i.next();
				// Only LinkConstraint links are written; other links in linkList are skipped.
				if (link instanceof LinkConstraint) {
					switch (((LinkConstraint) link).getType()) {
					case 1:
						constraintString = GarverenGUIConstants.get("str_arrow");
						break;
					case 2:
						constraintString = GarverenGUIConstants.get("str_noarrow");
						break;
					case 3:
						constraintString = GarverenGUIConstants.get("str_link");
						break;
					case 4:
						constraintString = GarverenGUIConstants.get("str_nolink");
						break;
					// A type outside 1 to 4 is stored as the str_invalid text rather than
					// rejected.
					default:
						constraintString = GarverenGUIConstants.get("str_invalid");
						break;
					}
					// The attribute sits on the parent node and is keyed by the child's name: a
					// constraint from A to B sets HR_Constraint_B on A, and another constraint
					// with the same parent and child name overwrites it.
					link.parent.getAPINode().setAttribute("HR_Constraint_" + link.child.getName(), constraintString);
				}
			}
			networkPanel.getHome().setAttribute("HR_Has_Constraints", "yes");
			// flipNet runs once here and once in the finally block, so it is applied twice whether
			// or not saveAsNet succeeds.
			GarverenProjectFrame.flipNet(networkPanel.getHome());
			try {
				networkPanel.getHome().saveAsNet(saveDialog.getSelectedFile().getAbsolutePath());
			} finally {
				GarverenProjectFrame.flipNet(networkPanel.getHome());
				// The constraint attributes and HR_Has_Constraints exist only for the saved file and
				// are removed again here. If saveAsNet throws, this cleanup and the second flipNet
				// still run, and the exception reaches the button listener.
				i = networkPanel.linkList.iterator();
				// Walks the same links with the same LinkConstraint test as the writing loop, so
				// it reaches each attribute name used there.
				while (i.hasNext()) {
					Link link = (Link) i.next();
					if (link instanceof LinkConstraint) {
						link.parent.getAPINode().setAttribute("HR_Constraint_" + link.child.getName(), null);
					}
				}
				networkPanel.getHome().setAttribute("HR_Has_Constraints", null);
			}
		}
	}

	/**
	 * Layout nodes time stamped
	 */
	protected void setTimeStamped() throws ExceptionGarveren {
		// getHome must return a Domain, otherwise the cast throws ClassCastException.
		COM.garveren.HAPI.Domain pDomain = (COM.garveren.HAPI.Domain) networkPanel.getHome();
		COM.garveren.HAPI.NodeList nNodeList = pDomain.getNodes();
		String nGroup;
		int nPos = 0, nGroups, nMaxSize;

		// first collect all nodes that not have group -> group = "" (static)
		COM.garveren.HAPI.NodeList nStaticList = new COM.garveren.HAPI.NodeList();
		// Nodes with a missing or blank HR_Grp are placed first; nStaticList is then reused for
		// each numbered group.
		for (COM.garveren.HAPI.Node node : nNodeList) {
			nGroup = ((COM.garveren.HAPI.Node) node).getAttribute("HR_Grp");
			if (nGroup == null || nGroup.trim().length() == 0) {
				nStaticList.add(node);
			}
		}

		// Static nodes start at (0,0), spaced at twice the node size in each direction.
		Point2D p2d = GarverenGUIUtils.layoutNodes(nStaticList, 0, 0, 2 * (int) pDomain.getNodeSize().getX(),
				2 * (int) pDomain.getNodeSize().getY());

		// Group rows start one node height below the returned Y: a returned Y of 120 with node
		// height 30 puts them at y = 150.
		nMaxSize = (int) (p2d.getY() + pDomain.getNodeSize().getY());

		// The attribute must hold an integer, or NumberFormatException is thrown; with 0 groups
		// only the static nodes are placed.
		nGroups = Integer.parseInt(pDomain.getAttribute("HR_Groups_UserGroupsNo"));
		for (int i = 0; i < nGroups; i++) {
			nStaticList.clear();
			for (COM.garveren.HAPI.Node node : nNodeList) {
				nGroup = ((COM.garveren.HAPI.Node) node).getAttribute("HR_Grp");
				// Non-blank HR_Grp values must parse as integers; a value outside 0 to nGroups-1
				// is never placed by this loop.
				if (nGroup != null && nGroup.trim().length() > 0 && Integer.parseInt(nGroup) == i) {
					nStaticList.add(node);
				}
			}

			p2d = GarverenGUIUtils.layoutNodes(nStaticList, nPos, nMaxSize, 2 * (int) pDomain.getNodeSize().getX(),
					2 * (int) pDomain.getNodeSize().getY());
			// The next group starts one node width left of the returned X: X = 300 with width 40
			// gives nPos = 260.
			nPos = (int) (p2d.getX() - pDomain.getNodeSize().getX());
		}
		// The panel takes up the new positions before the constraints are added.
		networkPanel.rereadNodePositions();

		// add the time constraints
		addTimeConstraints(pDomain);
	}

	/**
	 * Return the group of the node.
	 */
	private int getGroup(COM.garveren.HAPI.Node node) throws ExceptionGarveren {

		// Simply ask for the "HR_Grp" attribute
		String nattValueStr;
		// -1 marks a node without a group; addTimeConstraints skips or treats such nodes by this
		// value.
		int nGroupVal = -1;

		nattValueStr = node.getAttribute("HR_Grp");
		if ((nattValueStr != null) && (nattValueStr.trim().length() > 0)) {
			// get number from node name
			String nodeName = node.getName();
			// The number comes from the node's name: the text after the last underscore is parsed,
			// so "temp_2" gives 2. With no underscore the whole name is parsed, and non-numeric
			// text throws NumberFormatException.
			int n = nodeName.lastIndexOf("_");
			nGroupVal = Integer.parseInt(nodeName.substring(n + 1));
		}

		return nGroupVal;
	}

	/**
	 * Add nodes edge constraints
	 */
	protected void addTimeConstraints(COM.garveren.HAPI.Domain pDomain) throws ExceptionGarveren {
		// go through all pairs of nodes, and setup their constraints according to their groups
		COM.garveren.HAPI.NodeList nNodeList = pDomain.getNodes();
		int nFromGroup, nToGroup;

		// Every ordered pair is visited, including a node with itself, so each pair is checked in
		// both directions.
		for (COM.garveren.HAPI.Node fromnode : nNodeList) {
			nFromGroup = getGroup(fromnode);

			for (COM.garveren.HAPI.Node tonode : nNodeList) {
				nToGroup = getGroup(tonode);
				if (nToGroup == -1) {
					continue;
				}
				// A node without a group gets FORWARD_EDGE_FORBIDDEN toward every grouped node, as
				// does a pair whose target group is exactly one higher, e.g. from 1 to 2.
				if (nFromGroup < 0 && nToGroup >= 0) {
					tonode.setEdgeConstraint(fromnode, COM.garveren.HAPI.Domain.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN);
				} else if ((nFromGroup + 1) == nToGroup) {
					tonode.setEdgeConstraint(fromnode, COM.garveren.HAPI.Domain.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN);
				}
				// A source group more than one above the target forbids the edge: from 3 to 1
				// gives 3 > 2, while 2 to 1, 1 to 3 and pairs in the same group get no constraint.
				if ((nFromGroup) > (nToGroup + 1)) {
					tonode.setEdgeConstraint(fromnode, COM.garveren.HAPI.Domain.H_CONSTRAINT_EDGE_FORBIDDEN);
				}
			}
		}
	}
}
