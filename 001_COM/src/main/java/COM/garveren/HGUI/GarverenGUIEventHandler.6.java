package COM.garveren.HGUI;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionCGLIMIDsNotSupported;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionMemory;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.LinkedList;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Handle menu events and do some other serious work.
 *
 */
public class GarverenGUIEventHandler {

	protected GarverenGUIFrame      guiFrame;
	protected GarverenNetworkFrame  projectFrame;

	/**
	 * Popup action that moves the selection from one node to its temporal master.
	 */
	static class POPUP_MENU_Show_Temporal_Master extends GarverenAction {

		public POPUP_MENU_Show_Temporal_Master(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("POPUP_MENU_Show_Temporal_Master"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.EMPTY.getValue()),
					null, component);
			super.putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("POPUP_MENU_Show_Temporal_Master_LONG_DESC"));
		}

		@Override
		public void actionPerformed(final ActionEvent evt) {
			// The base class runs first. When the help key is pressed, only that handling takes
			// place and the action itself is skipped.
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}

			final GarverenGUIFrame GUIframe = Garveren.mainFrame;
			// Nothing is done while the menu is minimized.
			if (GUIframe.menuIsMinimized()) {
				return;
			}
			final GarverenNetworkFrame hnf = GUIframe.getSelectedNetworkFrame();
			final NetworkPanel netPanel = hnf.getNetworkPanel();
			// Acts only when exactly one node is selected. Any other selection size does nothing.
			if (netPanel.selectedNodes.size() == 1) {
				final Node selectedNode = netPanel.selectedNodes.getFirst();

				final Node temporalMaster;
				try {
					temporalMaster = selectedNode.getGUITemporalMaster();
					// With no temporal master, the selection and status bar are left unchanged.
					if (temporalMaster != null) {
						// Deselecting first leaves the master as the only selected node.
						netPanel.deselectNode(selectedNode);
						netPanel.selectNode(temporalMaster);
						resultDescToStatusBar(this, false);
					}
				} catch (final ExceptionGarveren eh) {
					new GarverenGUIError(eh);
				}
			}
		}
	}

	/**
	 * Only the base class handling runs here. The conversions themselves are the separate actions
	 * below.
	 */
	static class MENU_EDIT_Set_Type extends GarverenAction {

		public MENU_EDIT_Set_Type(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Set_Type"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.EMPTY.getValue()),
					null, component);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
		}
	}

	static class MENU_EDIT_Set_Type_LabelledAction extends GarverenAction {

		public MENU_EDIT_Set_Type_LabelledAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Convert_Labelled"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.EMPTY.getValue()),
					null, component);
			super.putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_EDIT_Convert_Labelled_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final NetworkPanel netPanel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
			try {
				String nodes = "";
				String comma = "";
				// An exception stops the loop. Nodes already converted keep their new type, and
				// the menu states below are still refreshed.
				for (final Node node:netPanel.selectedNodes) {
					nodes = nodes + comma + GarverenGUIUtils.getNodeTitle(node.getAPINode());
					comma = ", ";
					// type 0: labelled
					NodePropertiesPane.setType(netPanel.getHome(), node, 0);
					// Written inside the loop, so the status bar is rewritten per node with the
					// growing list. The last write names all converted nodes.
					resultDescToStatusBar(nodes, this);
				}
			} catch (final ExceptionGarveren eh) {
				new GarverenGUIError(eh);
			}
			// Outside the try, so button and menu states are refreshed even after a failed
			// conversion.
			netPanel.updateButtonAndMenuStates();
		}
	}

	static class MENU_EDIT_Set_Type_BooleanAction extends GarverenAction {

		public MENU_EDIT_Set_Type_BooleanAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Convert_Boolean"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.EMPTY.getValue()),
					null, component);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final NetworkPanel netPanel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
			try {
				final StringBuilder nodes = new StringBuilder();
				String comma = "";
				for (final Node node:netPanel.selectedNodes) {
					nodes.append(comma).append(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
					comma = ", ";
					// type 1: boolean
					NodePropertiesPane.setType(netPanel.getHome(), node, 1);
				}
				// Written once after all nodes are converted. It is skipped if any conversion
				// throws.
				resultDescToStatusBar(nodes.toString(), this);
			} catch (final ExceptionGarveren eh) {
				new GarverenGUIError(eh);
			}
			netPanel.updateButtonAndMenuStates();
		}
	}

	static class MENU_EDIT_Set_Type_NumberedAction extends GarverenAction {

		public MENU_EDIT_Set_Type_NumberedAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Convert_Numbered"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.EMPTY.getValue()),
					null, component);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final NetworkPanel netPanel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
			try {
				final StringBuilder nodes = new StringBuilder();
				String comma = "";
				for (final Node node:netPanel.selectedNodes) {
					nodes.append(comma).append(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
					comma = ", ";
					// type 2: numbered
					NodePropertiesPane.setType(netPanel.getHome(), node, 2);
				}
				resultDescToStatusBar(nodes.toString(), this);
			} catch (final ExceptionGarveren eh) {
				new GarverenGUIError(eh);
			}
			netPanel.updateButtonAndMenuStates();
		}
	}

	static class MENU_EDIT_Set_Type_IntervalAction extends GarverenAction {

		public MENU_EDIT_Set_Type_IntervalAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Convert_Interval"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.EMPTY.getValue()),
					null, component);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final NetworkPanel netPanel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
			try {
				final StringBuilder nodes = new StringBuilder();
				String comma = "";
				for (final Node node:netPanel.selectedNodes) {
					nodes.append(comma).append(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
					comma = ", ";
					// type 3: interval
					NodePropertiesPane.setType(netPanel.getHome(), node, 3);
				}
				// Unlike the other type conversions, the status message here carries no node
				// names.
				resultDescToStatusBar(this);
			} catch (final ExceptionGarveren eh) {
				new GarverenGUIError(eh);
			}
			netPanel.updateButtonAndMenuStates();
		}
	}

	/**
	 * The action to mark the selected nodes as input nodes of the network.
	 */
	static class MENU_EDIT_Make_InputAction extends GarverenAction {

		public MENU_EDIT_Make_InputAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Make_Input"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.INPUT.getValue()),
					GarverenHelpConstants.HELP_FILE_input_node, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Make_Input_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final GarverenGUIFrame GUIframe = Garveren.mainFrame;
			final NetworkPanel netPanel  = GUIframe.getSelectedNetworkFrame().getNetworkPanel();
			/* Loop over selected nodes and make input,*/
			for (final Node node: netPanel.selectedNodes) {
				try {
					// interface type 1: input
					node.setInterfaceType(1);
					resultDescToStatusBar(this, ": " + node);
				} catch (final ExceptionCGLIMIDsNotSupported e) {
					new GarverenGUIError(e.getMessage());
				} catch (final Exception e2) {
					new GarverenGUIError(e2);
				}
			}
		}
	}

	static class MENU_EDIT_Make_OutputAction extends GarverenAction {

		public MENU_EDIT_Make_OutputAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Make_Output"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.OUTPUT.getValue()),
					GarverenHelpConstants.HELP_FILE_output_node, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Make_Output_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final GarverenGUIFrame GUIframe = Garveren.mainFrame;
			final NetworkPanel netPanel  = GUIframe.getSelectedNetworkFrame().getNetworkPanel();
			/* loop over selected nodes and make them output. */
			for (final Node node: netPanel.selectedNodes) {
				try {
					// interface type 2: output
					node.setInterfaceType(2);
					resultDescToStatusBar(this, ": " + node);
				}  catch (final ExceptionCGLIMIDsNotSupported e) {
					new GarverenGUIError(e.getMessage());
				} catch (final Exception e2) {
					new GarverenGUIError(e2);
				}
			}
		}
	}

	static class MENU_EDIT_Make_PrivateAction extends GarverenAction {

		public MENU_EDIT_Make_PrivateAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Make_Private"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.PRIVATE.getValue()),
					GarverenHelpConstants.HELP_FILE_toggle_private_nodes, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Make_Private_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final GarverenGUIFrame GUIframe = Garveren.mainFrame;
			final NetworkPanel netPanel  = GUIframe.getSelectedNetworkFrame().getNetworkPanel();
			for (final Node node: netPanel.selectedNodes) {
				try {
					// interface type 0: private
					node.setInterfaceType(0);
					resultDescToStatusBar(this, ": " + node);
				} catch (final ExceptionCGLIMIDsNotSupported e) {
					new GarverenGUIError(e.getMessage());
				} catch (final Exception e2) {
					new GarverenGUIError(e2);
				}
			}
		}
	}

	/**
	 * Selects all nodes, images and text labels of the selected network, then reports the
	 * selection in the status bar.
	 */
	static class MENU_EDIT_Select_AllAction extends GarverenAction {
		GarverenGUIFrame guiFrame;
		public MENU_EDIT_Select_AllAction(GarverenGUIFrame owner, String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Select_All"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.SELECT_ALL.getValue()),
					GarverenHelpConstants.HELP_FILE_select_all, component);
			this.guiFrame = owner;
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Select_All_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			if (guiFrame.menuIsMinimized()) {
				return;
			}

			final NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();
			networkPanel.selectAllNodes();
			networkPanel.selectAllImages();

			// Labels already selected are skipped, so none is added to the selected list twice.
			// Exceptions for one label are ignored and the remaining labels are still processed.
			networkPanel.getTextLabels().forEach(textLabel -> {
				try {
					if (!networkPanel.getSelectedTextLabels().contains(textLabel)) {
						networkPanel.getSelectedTextLabels().add(textLabel);
						textLabel.setActive(true);
						textLabel.enableBorder(true);
						textLabel.setSelected(true);
					}
				} catch (PropertyVetoException e) {
				} catch (Exception e) {
				}
			});

			// A single node reports its own selection. Any other count, including zero, shows the
			// count and the model size.
			if (networkPanel.selectedNodes.size() == 1) {
				networkPanel.selectedNodes.getFirst().reportSelection();
			} else {
				// Both values are passed as strings for the message arguments.
				final String[] messageArguments = {networkPanel.selectedNodes.size() + "", networkPanel.getModelSize() + ""};
				guiFrame.statusBar.write(GarverenGUIConstants.get("str_all_ARG0_nodes_selected__total_cpt_size_ARG1", messageArguments));
			}
		}
	}

	static class MENU_EDIT_Node_PropertiesAction extends GarverenAction {
		/**
		 * Indicate which frame should become the owner if item is selected.
		 */
		GarverenGUIFrame frame;
		Node          node = null;

		public MENU_EDIT_Node_PropertiesAction(GarverenGUIFrame f, String parent,
				final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.D_NODE.getValue()),
					GarverenHelpConstants.HELP_FILE_node_properties, component);
			this.frame = f;
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Node_Properties_LONG_DESC"));
		}

		public MENU_EDIT_Node_PropertiesAction(GarverenGUIFrame f, Node n, String parent,
				final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.PROPERTIES.getValue()),
					GarverenHelpConstants.HELP_FILE_node_properties, component);
			this.frame = f;
			this.node  = n;
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Node_Properties_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			if (frame.menuIsMinimized()) {
				return;
			}

			final GarverenNetworkFrame hnf        = frame.getSelectedNetworkFrame();
			final NetworkPanel netPanel  = hnf.getNetworkPanel();
			if (node == null) {
				// A null node means the pane opens for the first selected node.
				node = netPanel.selectedNodes.getFirst();
			}

			try {
				/* Place the properties pane near the middle of the owner frame. */
				final NodePropertiesPane npp = new NodePropertiesPane(frame, node, new RunModeDeterminator() {
					// runMode is read through hnf on each call, so the pane sees the frame's
					// current mode rather than the mode when it was opened.
					@Override
					public boolean isRunMode() {
						return hnf.runMode;
					}
				});
				// Top-left corner is set relative to the frame centre. For example, a frame at
				// (100, 50) sized 1000x800 gives (100+500-180, 50+400-225) = (420, 225).
				npp.setLocation(frame.getX() + (frame.getWidth() / 2) - 180,
						frame.getY() + (frame.getHeight() / 2) - 225);
				// pack() changes only the size, so the location set above is kept.
				npp.pack();
				npp.setVisible(true);

				// Cleared after every successful opening. An instance built with a fixed node
				// therefore uses that node once, and later invocations use the first selected
				// node.
				node=null;
				netPanel.repaint(); // state of node may have changed.

			} catch (ExceptionGarveren eh) {
				// Memory errors are shown by their message alone. Other Garveren errors are passed
				// whole.
				if (eh instanceof ExceptionMemory) {
					new GarverenGUIError(eh.getMessage());
				} else {
					new GarverenGUIError(eh);
				}
			}
		}
	}

	/**
	 * Absorbs the first selected node and updates the links shown in the panel from the returned
	 * undo list.
	 */
	static class MENU_EDIT_Absorb_NodeAction extends GarverenAction {
		GarverenGUIFrame guiFrame;
		public MENU_EDIT_Absorb_NodeAction(String parent,
				final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Absorb_Node"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.ABSORB_NODE.getValue()),
					GarverenHelpConstants.HELP_FILE_absorb_node, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Absorb_Node_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}

			final GarverenNetworkFrame selFrame = Garveren.mainFrame.getSelectedNetworkFrame();
			// While the table window is showing, the absorb is never performed. The user is only
			// asked whether to hide the tables.
			if (selFrame.isTableWindowShowing()) {
				final int option;
				option = JOptionPane.showConfirmDialog(selFrame,
						GarverenGUIConstants.get("MENU_EDIT_Hide_Tables_msg"),
						GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_hide"),
						JOptionPane.YES_NO_OPTION);
				if (option == JOptionPane.YES_OPTION) {
					try {
						selFrame.showTableWindow(false);
					} catch (ExceptionGarveren eh) {
						d.log(eh.getMessage());
					}
				}
				// Returns whatever the answer was, so after hiding the tables the user must invoke
				// the action again.
				return;
			}

			final NetworkPanel netPanel = selFrame.getNetworkPanel();
			/* get selected node: */
			final Node node = netPanel.selectedNodes.getFirst();

			try {
				// absorb() returns null when the absorption is cancelled. Otherwise the list holds
				// the undo steps, and a trailing null entry changes how the links are updated.
				final LinkedList undoSeq = node.absorb();
				if (undoSeq != null) {
					if (undoSeq.size() > 0) {
						if (undoSeq.getLast() != null) {
							netPanel.updateAbsorbedNodeLinks(undoSeq, node);
							resultDescToStatusBar(this);
						} else {
							// The trailing null must be removed before the list goes to
							// updateAbsorbedNodeLinks. That call then gets false as its last
							// argument, and no status message is written.
							undoSeq.removeLast();
							netPanel.updateAbsorbedNodeLinks(undoSeq, node,false);
						}
					} else {
						netPanel.updateAbsorbedNodeLinks(undoSeq, node);
						resultDescToStatusBar(this);
					}
				} else {
					resultDescToStatusBar(this, GarverenGUIConstants.get("str__cancelled"));
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_VIEW_Toggle_TablesAction extends GarverenAction {
		boolean showing = false;

		public  MENU_VIEW_Toggle_TablesAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_show"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.SHOW_TABLES.getValue()),
					GarverenHelpConstants.HELP_FILE_node_table, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			try {
				Garveren.mainFrame.getSelectedNetworkFrame().toggleTableWindow();
				resultDescToStatusBar(this);
			} catch(Exception e) {
				new GarverenGUIError(e);
			}
		}

		public void setShowing(boolean showing) {
			this.showing=showing;
			// "Name" is the key of Action.NAME, so the menu label switches between the show and
			// hide text.
			putValue("Name",showing?GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_hide"):GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_show"));
		}
	}

	/**
	 * Opens the tables of the selected nodes.
	 */
	static class MENU_VIEW_Show_TablesAction extends GarverenAction {
		public MENU_VIEW_Show_TablesAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_VIEW_Show_Tables"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.SHOW_TABLES.getValue()),
					GarverenHelpConstants.HELP_FILE_open_tables, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Tables_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			// The tables are opened later on the event queue. The status message below is
			// therefore written before they appear, and even if opening fails.
			EventQueue.invokeLater(() -> {
				try {
					Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().showTablesForSelectedNodes();
				} catch (OutOfMemoryError e) {
					new GarverenGUIError(e.getMessage() +
							GarverenGUIConstants.get("str_jvm_ran_out_of_mem"));
				} catch (Exception e) {
					new GarverenGUIError(e);
				}
			});
			resultDescToStatusBar(this);
		}
	}

	/**
	 * Hides the tables of the selected network panel.
	 */
	static class MENU_VIEW_Close_TablesAction extends GarverenAction {
		public MENU_VIEW_Close_TablesAction(String parent,
				final JComponent component) {
			super(GarverenGUIConstants.get("MENU_VIEW_Close_Tables"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.SHOW_TABLES.getValue()),
					GarverenHelpConstants.HELP_FILE_close_tables, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Close_Tables_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			try {
				Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().hideTables();
				resultDescToStatusBar(this);

				// When hiding left no visible table, the table window is toggled as well.
				if (Garveren.mainFrame.getSelectedNetworkFrame().tablePanel.getVisibleTables().isEmpty()) {
					Garveren.mainFrame.getSelectedNetworkFrame().toggleTableWindow();
				}
			} catch(Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_VIEW_Arrange_TablesAction extends GarverenAction {
		public MENU_VIEW_Arrange_TablesAction(String parent,
				final JComponent component) {
			super(GarverenGUIConstants.get("MENU_VIEW_Close_Tables"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.ARRANGE_TABLES.getValue()),
					GarverenHelpConstants.HELP_FILE_arrange_tables, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Arrange_Tables_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			try {
				Garveren.mainFrame.getSelectedNetworkFrame().arrangeTables();
				resultDescToStatusBar(this);
			} catch(Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

}
