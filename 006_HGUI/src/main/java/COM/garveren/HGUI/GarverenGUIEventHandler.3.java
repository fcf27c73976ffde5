/*
 * Holds the Swing actions behind the Edit and View menu items and toolbar buttons for the network
 * editor. Each action is a static nested class built on GarverenAction whose constructor sets a
 * localized name, an icon and often a long description. Most handlers look up the current project
 * frame, either through Garveren.mainFrame or through the desktop's selected internal frame, and
 * then act on its NetworkPanel and that panel's selectedNodes list. Results go to the status bar
 * through the shared resultDescToStatusBar helpers. Failures are wrapped in GarverenGUIError
 * rather than passed back to the Swing event thread.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionCGInfluenceDiagramsNotSupported;
import COM.garveren.HAPI.ExceptionGarveren;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class GarverenGUIEventHandler {
	/**
	 * Opens a popup listing classes that can be instantiated, placed just below the InstanceTool
	 * edit button of the current project frame.
	 */
	static class MENU_EDIT_Instance_ToolAction extends GarverenAction {
		/**
		 * Not read by actionPerformed, which takes the frame from guiFrame on every call.
		 */
		GarverenProjectFrame projectFrame = null;
		GarverenGUIFrame guiFrame;

		public MENU_EDIT_Instance_ToolAction(GarverenGUIFrame guiFrame) {
			super(GarverenGUIConstants.get("MENU_EDIT_Instance_Tool"),
					new ImageIcon(ClassLoader.getSystemResource("icons/instancenode.gif")));
			this.guiFrame = guiFrame;
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_EDIT_Instance_Tool_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			GarverenProjectFrame projFrame = guiFrame.getSelectedProjectFrame();
			NetworkPanel np = projFrame.getNetworkPanel();
			JPopupMenu popup = new JPopupMenu();
			PopupClassesList classes = new PopupClassesList(popup);
			AbstractButton button = projFrame.getEditButton("InstanceTool");
			// Fills the popup through the PopupClassesList that wraps it, using the panel's home
			// class, so the popup must already exist.
			classes.orderClasses(guiFrame, np.getHomeClass());
			// Puts the panel into edit mode 0 before the popup appears.
			np.setEditMode(0);
			/* keep the class list no larger than the main frame */
			popup.setPopupSize(new Dimension(
					Math.min(guiFrame.getPreferredSize().width, popup.getPreferredSize().width),
					Math.min(guiFrame.getPreferredSize().height, popup.getPreferredSize().height)));
			// The offsets are in the frame's coordinates: a button at (10, 20) with height 24 puts
			// the popup at (16, 71).
			popup.show(projFrame, button.getX() + 6, button.getY() + 2 * button.getHeight() + 3);
		}
	}

	/**
	 * Carries only a name and icon, which fits a menu heading for the type conversion entries that
	 * follow.
	 */
	static class MENU_EDIT_Set_Type extends GarverenAction {
		public MENU_EDIT_Set_Type() {
			super(GarverenGUIConstants.get("MENU_EDIT_Set_Type"),
					new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		}
	}

	static class MENU_EDIT_Set_Type_LabelledAction extends GarverenAction {

		public MENU_EDIT_Set_Type_LabelledAction() {
			super(GarverenGUIConstants.get("MENU_EDIT_Convert_Labelled"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Convert_Labelled_LONG_DESC"));
		}

		/**
		 * Converts every selected node to type code 0. The try wraps the whole loop, so the first
		 * ExceptionGarveren stops the remaining nodes. Menu states are still refreshed afterwards.
		 */
		public void actionPerformed(ActionEvent e) {
			NetworkPanel np = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();

			try {
				String msg = "";
				String sep = "";
				Node n;
				// msg builds a comma-separated list of node titles: nodes titled A and B give "A,
				// B".
				for (Iterator i = np.selectedNodes.iterator(); i.hasNext();) {
					n = (Node) i.next();
					msg = msg + sep + GarverenGUIUtils.getNodeTitle(n.getAPINode());
					sep = ", ";
					// Links of input nodes are removed before the type is changed.
					if (n.isInput()) {
						n.removeLinks();
					}
					// A table that was visible is hidden, rebuilt with its children's tables after
					// the type change, and then shown again so it reflects the new type.
					boolean hadTable = (n.getTable() != null && n.getTable().isVisible());

					if (hadTable) {
						n.hideTable();
					}
					NodePropertiesPane.setType(np.getHome(), n, 0);
					n.updateTable();
					n.updateChildTables();
					if (hadTable) {
						n.showTable();
					}
					// Being inside the loop, the status bar is rewritten after each node, each
					// time with the names gathered so far.
					GarverenGUIEventHandler.resultDescToStatusBar(msg, this);
				}
			}
			catch (ExceptionGarveren ex) {
				GarverenGUIError error = new GarverenGUIError(ex);
			}
			np.updateButtonAndMenuStates();
		}
	}

	/**
	 * Same steps as the labelled conversion with type code 1, but the status bar is written once,
	 * after every node has been converted.
	 */
	static class MENU_EDIT_Set_Type_BooleanAction extends GarverenAction {
		public MENU_EDIT_Set_Type_BooleanAction() {
			super(GarverenGUIConstants.get("MENU_EDIT_Convert_Boolean"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		}

		public void actionPerformed(ActionEvent e) {
			NetworkPanel np = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
			try {
				String msg = "";
				String sep = "";
				Node n;
				for (Iterator i = np.selectedNodes.iterator(); i.hasNext();) {
					n = (Node) i.next();
					msg = msg + sep + GarverenGUIUtils.getNodeTitle(n.getAPINode());
					sep = ", ";
					if (n.isInput()) {
						n.removeLinks();
					}
					boolean hadTable = (n.getTable() != null && n.getTable().isVisible());
					if (hadTable) {
						n.hideTable();
					}
					NodePropertiesPane.setType(np.getHome(), n, 1);
					n.updateTable();
					n.updateChildTables();
					if (hadTable) {
						n.showTable();
					}
				}
				// Skipped when a node throws, since control then jumps to the catch; with no
				// selection msg is empty.
				GarverenGUIEventHandler.resultDescToStatusBar(msg, this);
			}
			catch (ExceptionGarveren ex) {
				GarverenGUIError error = new GarverenGUIError(ex);
			}
			// Runs on success and on failure, so menu enablement matches whatever nodes did
			// change.
			np.updateButtonAndMenuStates();
		}
	}

	/**
	 * Same steps as the boolean conversion with type code 2.
	 */
	static class MENU_EDIT_Set_Type_NumberedAction extends GarverenAction {
		public MENU_EDIT_Set_Type_NumberedAction() {
			super(GarverenGUIConstants.get("MENU_EDIT_Convert_Numbered"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		}

		public void actionPerformed(ActionEvent e) {
			NetworkPanel np = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
			try {
				String msg = "";
				String sep = "";
				Node n;
				for (Iterator i = np.selectedNodes.iterator(); i.hasNext();) {
					n = (Node) i.next();
					msg = msg + sep + GarverenGUIUtils.getNodeTitle(n.getAPINode());
					sep = ", ";
					if (n.isInput()) {
						n.removeLinks();
					}
					boolean hadTable = (n.getTable() != null && n.getTable().isVisible());
					if (hadTable) {
						n.hideTable();
					}
					NodePropertiesPane.setType(np.getHome(), n, 2);
					n.updateTable();
					n.updateChildTables();
					if (hadTable) {
						n.showTable();
					}
				}
				GarverenGUIEventHandler.resultDescToStatusBar(msg, this);
			}
			catch (ExceptionGarveren ex) {
				GarverenGUIError error = new GarverenGUIError(ex);
			}
			np.updateButtonAndMenuStates();
		}
	}

	/**
	 * Same steps with type code 3; the status line here gets no node names.
	 */
	static class MENU_EDIT_Set_Type_IntervalAction extends GarverenAction {
		public MENU_EDIT_Set_Type_IntervalAction() {
			super(GarverenGUIConstants.get("MENU_EDIT_Convert_Interval"), new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		}

		public void actionPerformed(ActionEvent e) {
			NetworkPanel np = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
			try {
				String msg = "";
				String sep = "";
				Node n;
				for (Iterator i = np.selectedNodes.iterator(); i.hasNext();) {
					n = (Node) i.next();
					msg = msg + sep + GarverenGUIUtils.getNodeTitle(n.getAPINode());
					sep = ", ";
					if (n.isInput()) {
						n.removeLinks();
					}
					boolean hadTable = (n.getTable() != null && n.getTable().isVisible());
					if (hadTable) {
						n.hideTable();
					}
					NodePropertiesPane.setType(np.getHome(), n, 3);
					n.updateTable();
					n.updateChildTables();
					if (hadTable) {
						n.showTable();
					}
				}
				GarverenGUIEventHandler.resultDescToStatusBar(this);
			}
			catch (ExceptionGarveren ex) {
				GarverenGUIError error = new GarverenGUIError(ex);
			}
			np.updateButtonAndMenuStates();
		}
	}

	static class MENU_EDIT_Input_Output extends GarverenAction {
		public MENU_EDIT_Input_Output() {
			super(GarverenGUIConstants.get("MENU_EDIT_Input_Output"),
					new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		}
	}

	/**
	 * Sets interface type 1 on each selected node.
	 */
	static class MENU_EDIT_Make_InputAction extends GarverenAction {
		public MENU_EDIT_Make_InputAction() {
			super(GarverenGUIConstants.get("MENU_EDIT_Make_Input"),
					new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_EDIT_Make_Input_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			NetworkPanel np = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
			Node n;
			// Each node has its own try, so an error on one node is reported and the loop goes on
			// to the next.
			for (Iterator i = np.selectedNodes.iterator(); i.hasNext();) {
				n = (Node) i.next();
				try {
					n.setInterfaceType(1);
					// Written once per node, so after the loop the status bar shows only the last
					// node converted.
					GarverenGUIEventHandler.resultDescToStatusBar(this, ": " + n);
				}
				catch (ExceptionCGInfluenceDiagramsNotSupported ex) {
					GarverenGUIError error = new GarverenGUIError(ex.getMessage());
				}
				catch (Exception ex) {
					GarverenGUIError error = new GarverenGUIError(ex);
				}
			}
		}
	}

	/**
	 * Same loop as Make_Input with interface type 2.
	 */
	static class MENU_EDIT_Make_OutputAction extends GarverenAction {

		public MENU_EDIT_Make_OutputAction() {
			super(GarverenGUIConstants.get("MENU_EDIT_Make_Output"),
					new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_EDIT_Make_Output_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			NetworkPanel np = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
			Node n;
			for (Iterator i = np.selectedNodes.iterator(); i.hasNext();) {
				n = (Node) i.next();
				try {
					n.setInterfaceType(2);
					GarverenGUIEventHandler.resultDescToStatusBar(this, ": " + n);
				}
				catch (ExceptionCGInfluenceDiagramsNotSupported ex) {
					GarverenGUIError error = new GarverenGUIError(ex.getMessage());
				}
				catch (Exception ex) {
					GarverenGUIError error = new GarverenGUIError(ex);
				}
			}
		}
	}

	/**
	 * Same loop as Make_Input with interface type 0.
	 */
	static class MENU_EDIT_Make_PrivateAction extends GarverenAction {

		public MENU_EDIT_Make_PrivateAction() {
			super(GarverenGUIConstants.get("MENU_EDIT_Make_Private"),
					new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_EDIT_Make_Private_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			NetworkPanel np = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
			Node n;
			for (Iterator i = np.selectedNodes.iterator(); i.hasNext();) {
				n = (Node) i.next();
				try {
					n.setInterfaceType(0);
					GarverenGUIEventHandler.resultDescToStatusBar(this, ": " + n);
				}
				catch (ExceptionCGInfluenceDiagramsNotSupported ex) {
					GarverenGUIError error = new GarverenGUIError(ex.getMessage());
				}
				catch (Exception ex) {
					GarverenGUIError error = new GarverenGUIError(ex);
				}
			}
		}
	}

	/**
	 * Selects every node in the current network, then reports either the single node's own
	 * selection message or a count together with the model size.
	 */
	static class MENU_EDIT_Select_AllAction extends GarverenAction {
		GarverenGUIFrame guiFrame;

		public MENU_EDIT_Select_AllAction(GarverenGUIFrame guiFrame) {
			super(GarverenGUIConstants.get("MENU_EDIT_Select_All"),
					new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.guiFrame = guiFrame;
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_EDIT_Select_All_LONG_DESC"));
		}

		/**
		 * Targets the desktop's selected frame, which must be a GarverenProjectFrame or the cast
		 * fails.
		 */
		public void actionPerformed(ActionEvent e) {
			NetworkPanel np = ((GarverenProjectFrame) guiFrame.desktop.getSelectedFrame()).getNetworkPanel();
			np.selectAllNodes();
			// An empty network has size 0 and so takes the else branch, which reports zero nodes.
			if (np.selectedNodes.size() == 1) {
				((Node) np.selectedNodes.getFirst()).reportSelection();
			}
			else {
				guiFrame.statusBar.write(GarverenGUIConstants.get(
						"str_all_ARG0_nodes_selected__total_cpt_size_ARG1",
						new String[] { "" + np.selectedNodes.size(),
								"" + np.getModelSize() }));
			}
		}
	}

	/**
	 * Opens the node properties dialog for a given node or, failing that, for the first selected
	 * node.
	 */
	static class MENU_EDIT_Node_PropertiesAction extends GarverenAction {
		GarverenGUIFrame frame;
		/**
		 * Set by the two-argument constructor and used only on the first run.
		 */
		Node node = null;

		public MENU_EDIT_Node_PropertiesAction(GarverenGUIFrame frame) {
			super(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"),
					new ImageIcon(ClassLoader.getSystemResource("icons/nodeproperties.gif")));
			this.frame = frame;
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_EDIT_Node_Properties_LONG_DESC"));
		}

		public MENU_EDIT_Node_PropertiesAction(GarverenGUIFrame frame, Node node) {
			super(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"),
					new ImageIcon(ClassLoader.getSystemResource("icons/nodeproperties.gif")));
			this.frame = frame;
			this.node = node;
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_EDIT_Node_Properties_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			GarverenProjectFrame projFrame = (GarverenProjectFrame) frame.desktop.getSelectedFrame();
			NetworkPanel np = projFrame.getNetworkPanel();
			if (node == null) {
				// Throws NoSuchElementException from LinkedList when nothing is selected and no
				// node was given.
				node = (Node) np.selectedNodes.getFirst();
			}
			NodePropertiesPane nodeProps = new NodePropertiesPane(frame, node,
					projFrame.runMode);
			// Offsets from the frame's centre: a frame at x=100 with width 800 gives x = 100 + 400
			// - 180 = 320.
			nodeProps.setLocation(frame.getX() + (frame.getWidth() / 2 - 180),
					frame.getY() + (frame.getHeight() / 2 - 225));
			nodeProps.pack();
			// The panel is repainted only after this call returns.
			nodeProps.setVisible(true);
			// Clearing the field makes every later run use the panel's first selected node.
			node = null;
			np.repaint();
		}
	}

	/**
	 * The guiFrame field is never assigned in this class.
	 */
	static class MENU_EDIT_Absorb_NodeAction extends GarverenAction {
		GarverenGUIFrame guiFrame;

		public MENU_EDIT_Absorb_NodeAction() {
			super(GarverenGUIConstants.get("MENU_EDIT_Absorb_Node"),
					new ImageIcon(ClassLoader.getSystemResource("icons/absorb_node.png")));
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Absorb_Node_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			GarverenProjectFrame projFrame = Garveren.mainFrame.getSelectedProjectFrame();
			// Absorbing is not done while the table window is open; the user is first asked
			// whether to hide it.
			if (projFrame.isTableWindowShowing()) {
				int responses = JOptionPane.showConfirmDialog(projFrame,
						GarverenGUIConstants.get("MENU_EDIT_Hide_Tables_msg"),
						GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_hide"),
						JOptionPane.YES_NO_OPTION);
				// 0 is JOptionPane.YES_OPTION; after hiding, the user must run the action again to
				// absorb the node.
				if (responses == 0) {
					try {
						projFrame.showTableWindow(false);
					}
					catch (ExceptionGarveren eh) {
					}
				}
			}
			else {
				NetworkPanel np = projFrame.getNetworkPanel();
				Node n = (Node) np.selectedNodes.getFirst();
				try {
					// A null list means the absorb was cancelled and is reported that way.
					LinkedList removedLinks = n.absorb();
					if (removedLinks != null) {
						if (removedLinks.size() > 0) {
							// A null as the last element is a marker: it is removed before the
							// list is passed on, the three-argument update is called with false,
							// and no status message is written.
							if (removedLinks.getLast() != null) {
								np.updateAbsorbedNodeLinks(removedLinks, n);
								GarverenGUIEventHandler.resultDescToStatusBar(this);
							}
							else {
								removedLinks.removeLast();
								np.updateAbsorbedNodeLinks(removedLinks, n, false);
							}
						}
						else {
							// An empty list is still passed on so the panel can refresh its view
							// of the absorbed node.
							np.updateAbsorbedNodeLinks(removedLinks, n);
							GarverenGUIEventHandler.resultDescToStatusBar(this);
						}
					}
					else {
						GarverenGUIEventHandler.resultDescToStatusBar(this,
								GarverenGUIConstants.get("str__cancelled"));
					}
				}
				catch (Exception ex) {
					GarverenGUIError error = new GarverenGUIError(ex);
				}
			}
		}
	}

	/**
	 * Toggles the table window, with a menu label that switches between the show and hide texts.
	 */
	static class MENU_VIEW_Toggle_TablesAction extends GarverenAction {

		/**
		 * Kept in step by setShowing, which also swaps the NAME property; actionPerformed itself
		 * does not change it.
		 */
		boolean showing = false;

		public MENU_VIEW_Toggle_TablesAction() {
			super(GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_show"),
					new ImageIcon(ClassLoader.getSystemResource("icons/tablewindow.gif")));
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			try {
				Garveren.mainFrame.getSelectedProjectFrame().toggleTableWindow();
				GarverenGUIEventHandler.resultDescToStatusBar(this);
			}
			catch (Exception ex) {
				GarverenGUIError error = new GarverenGUIError(ex);
			}
		}

		/**
		 * Changing NAME through putValue lets menu items and buttons bound to this action refresh
		 * their text.
		 */
		public void setShowing(boolean showing) {
			this.showing = showing;
			putValue(NAME, showing ? GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_hide")
					: GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_show"));
		}
	}

	static class MENU_VIEW_Show_TablesAction extends GarverenAction {
		public MENU_VIEW_Show_TablesAction() {
			super(GarverenGUIConstants.get("MENU_VIEW_Show_Tables"),
					new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_VIEW_Show_Tables_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			try {
				Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().showTablesForSelectedNodes();
				GarverenGUIEventHandler.resultDescToStatusBar(this);
			}
			catch (OutOfMemoryError ex) {
				GarverenGUIError error = new GarverenGUIError(ex.getMessage()
						+ GarverenGUIConstants.get("str_jvm_ran_out_of_mem"));
			}
			catch (Exception ex) {
				GarverenGUIError error = new GarverenGUIError(ex);
			}
		}
	}

	static class MENU_VIEW_Close_TablesAction extends GarverenAction {
		public MENU_VIEW_Close_TablesAction() {
			super(GarverenGUIConstants.get("MENU_VIEW_Close_Tables"),
					new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_VIEW_Close_Tables_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			try {
				Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().hideTables();
				GarverenGUIEventHandler.resultDescToStatusBar(this);
			}
			catch (Exception ex) {
				GarverenGUIError error = new GarverenGUIError(ex);
			}
		}
	}

	static class MENU_VIEW_Arrange_TablesAction extends GarverenAction {
		public MENU_VIEW_Arrange_TablesAction() {
			super(GarverenGUIConstants.get("MENU_VIEW_Arrange_Tables"),
					new ImageIcon(ClassLoader.getSystemResource("icons/arrangetables.gif")));
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_VIEW_Arrange_Tables_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			try {
				Garveren.mainFrame.getSelectedProjectFrame().arrangeTables();
				GarverenGUIEventHandler.resultDescToStatusBar(this);
			}
			catch (Exception ex) {
				GarverenGUIError error = new GarverenGUIError(ex);
			}
		}
	}

	/**
	 * Switches belief bars on or off based on the frame's current state, not on a stored flag.
	 */
	static class MENU_VIEW_Toggle_Belief_BarAction extends GarverenAction {
		GarverenProjectFrame projectFrame;

		public MENU_VIEW_Toggle_Belief_BarAction(GarverenProjectFrame projectFrame) {
			super(GarverenGUIConstants.get("MENU_VIEW_Toggle_Belief_Bar"),
					new ImageIcon(ClassLoader.getSystemResource("icons/showBars.gif")));
			this.projectFrame = projectFrame;
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_VIEW_Toggle_Belief_Bar_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			GarverenProjectFrame frame = projectFrame;
			// A frame given at construction takes precedence; otherwise the currently selected
			// project frame is used.
			if (frame == null) {
				frame = Garveren.mainFrame.getSelectedProjectFrame();
			}
			if (frame == null) {
				// With no project frame open the action does nothing and writes no status.
				return;
			}
			boolean enable = !frame.isBeliefBarsShown();
			if (enable) {
				frame.enableBeliefBar();
			}
			else {
				frame.disableBeliefBar();
			}
			GarverenGUIEventHandler.resultDescToStatusBar(this);
		}
	}

	static class MENU_VIEW_Expand_Node_ListAction extends GarverenAction {
		GarverenProjectFrame projectFrame = null;
		GarverenGUIFrame guiFrame;

		public MENU_VIEW_Expand_Node_ListAction(GarverenGUIFrame guiFrame) {
			super(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"),
					new ImageIcon(ClassLoader.getSystemResource("icons/expandnodelist.gif")));
			this.guiFrame = guiFrame;
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List_LONG_DESC"));
		}

		/**
		 * The frame given here only supplies guiFrame, because actionPerformed replaces
		 * projectFrame on each call.
		 */
		public MENU_VIEW_Expand_Node_ListAction(GarverenProjectFrame pf) {
			super(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"),
					new ImageIcon(ClassLoader.getSystemResource("icons/expandnodelist.gif")));
			this.projectFrame = pf;
			this.guiFrame = pf.guiFrame;
			putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			// Casts the desktop's selected frame, which fails unless it is a GarverenProjectFrame.
			projectFrame = (GarverenProjectFrame) guiFrame.desktop.getSelectedFrame();
			projectFrame.beliefBars.expandTree();
			// Refreshes menu and button enablement after the tree expands.
			projectFrame.getNetworkPanel().updateButtonAndMenuStates();
			GarverenGUIEventHandler.resultDescToStatusBar(this);
		}
	}

	/**
	 * Outer-class fields; the static nested actions cannot reach them and keep their own frame
	 * references.
	 */
	protected GarverenProjectFrame projectFrame;

	protected GarverenGUIFrame guiFrame;

}
