package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionFunctionalDependency;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionNotCompiled;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.Expression;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This class contains subclasses of NodeTableEvent extending Garveren GUI
 * NodeTable events. Each of them has its own behavior depending
 * on the event type.
 *
 */
public class NodeTableFrameEvents {

	/**
	 * Base class of the node table events, using the node table help file.
	 *
	 */
	static class NodeTableEvent
			extends GarverenGUIEventHandler.GarverenAction {

		public NodeTableEvent(String name,
				ImageIcon icon) {
			// Every node table action shares the node table help file.
			super(name,icon,GarverenHelpConstants.HELP_FILE_node_table,null);
		}
	}


	// *********************************************** //
	// *********************************************** //
	// * VARIOUS EVENT CLASSES FOR MENU AND TOOLBAR * //
	// *********************************************** //
	// *********************************************** //


	// ************************* //
	// *** MENU EVENT CLASSES *** //
	// ************************* //


	// **************************** //
	// * MENU EVENT CLASSES * EDIT * //
	// **************************** //


	/**
	 * This class creates an event object with
	 * Name  = MENU_EDIT
	 * Icon  = none
	 * Tool tip  = none
	 * long description  = none
	 *
	 */
	static class EDIT_Action
			extends NodeTableEvent {

		public EDIT_Action() {
			super(GarverenGUIConstants.get("MENU_EDIT"),null);
		}
	}

	/**
	 * This class creates an event object with
	 * Name  = MENU_EDIT_Copy
	 * Icon  = "/icons/20px/" + COPY
	 * Tool tip  = none
	 * long description  = EDIT_Copy_LONG_DESC
	 *
	 */
	static class EDIT_Copy_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public EDIT_Copy_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("MENU_EDIT_Copy"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.COPY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("EDIT_Copy_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			table.getTable().copySelection();
		}
	}

	/**
	 * This class creates an event object with
	 * Name  = MENU_EDIT_Paste
	 * Icon  = "/icons/20px/" + PASTE
	 * Tool tip  = none
	 * long description  = EDIT_Paste_LONG_DESC
	 *
	 */
	static class EDIT_Paste_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public EDIT_Paste_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("MENU_EDIT_Paste"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.PASTE.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("EDIT_Paste_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// The table is invalidated before the paste and repainted after it. If pasting
				// throws, the error is shown and the repaint is skipped.
				table.getTable().invalidate();
				table.getTable().pasteSelection();
				table.getTable().repaint();
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = MENU_EDIT_Rename
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = MENU_EDIT_Rename_LONG_DESC
	 *
	 */
	static class EDIT_Rename_Action
			extends NodeTableEvent {

		NodeTableFrame table;

		public EDIT_Rename_Action(NodeTableFrame nodeTableFrame) {

			super(GarverenGUIConstants.get("MENU_EDIT_Rename"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			table = nodeTableFrame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("MENU_EDIT_Rename_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// The node is read once and reused for the dialog, the new title and the repaint
				// area.
				Node n = table.getNode();

				// Rename the node
				NodeNamingPane nodeNamingPane =
						new NodeNamingPane(Garveren.mainFrame.getSelectedNetworkFrame(),n);
				// pop a naming dialog at the top left corner of the table
				Point p = new Point(0,0);
				// Table-local (0,0) is converted in place to screen coordinates, so the dialog
				// opens at the table's top-left corner.
				SwingUtilities.convertPointToScreen(p,table.getTable());
				// Point.getX and getY return doubles that hold integer values, so these casts lose
				// nothing.
				nodeNamingPane.setLocation((int)p.getX(),(int)p.getY());
				// pack
				nodeNamingPane.pack();
				// show the dialog
				nodeNamingPane.setVisible(true);

				// update the node tables
				table.getNode().updateChildTables();
				// change title of the table
				String newTitle = GarverenGUIUtils.getNodeTitle(n.getAPINode());
				// The title is rebuilt from the API node after setVisible returns, so it uses the
				// name as it stands then.
				table.setTitle(newTitle);

				// repaint the node
				Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint(n.getBoundingBox(false));

			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = EDIT_Normalize
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = EDIT_Normalize_LONG_DESC
	 *
	 */
	static class EDIT_Normalize_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public EDIT_Normalize_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("EDIT_Normalize"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("EDIT_Normalize_LONG_DESC"));
		}

		/**
		 * Only ExceptionGarveren is caught here; any other exception from normalize leaves this
		 * method.
		 */
		public void actionPerformed(ActionEvent evt) {
			try {
			  table.getTable().getCPT().normalize();
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Reset_Expressions
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = FUNCTIONS_Reset_Expressions_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Reset_Expression_Action
			extends NodeTableEvent {

		GarverenGUIFrame guiFrame = null;

		public FUNCTIONS_Reset_Expression_Action(GarverenGUIFrame frame) {

			super(GarverenGUIConstants.get("FUNCTIONS_Reset_Expressions"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
			guiFrame = frame;
			
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Reset_Expressions_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			// The base handling runs first. When the help key is reported as pressed the action
			// stops there and no expression is rewritten.
			super.actionPerformed(evt);

			if (super.isHelpKeyPressed()) {
				return;
			}

			try {
				// This works on every node of the selected network, not only on the node of an
				// open table.
				NetworkPanel nPanel = guiFrame.getSelectedNetworkFrame().networkPanel;
				for (Node n : nPanel.nodeList) {
					// The inner try keeps one node's failure from stopping the rest. Any exception
					// for that node is logged with the "has no expressions" message, whatever its
					// cause, and the loop moves on.
					try {
						// Each expression is read and written back at the same index, over all
						// indices of the node's model. The size is read again on every pass.
						for (int i = 0; i < n.getAPINode().getModel().getSize(); i++) {
							n.getAPINode().getModel().
									setExpression(i,
										n.getAPINode().getModel().getExpression(i));
						}
					} catch (Exception e) {
						d.log("Node "+n.getName()+" has no expressions");
					}
				}
			} catch (Exception e) {
				// Failures outside the node loop are only logged; no error dialog appears for this
				// action.
				d.log(e);
			}
		}
	}

	/**
	 * This class creates an event object with
	 * Name  = EDIT_Reset
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = EDIT_Reset_LONG_DESC
	 *
	 */
	static class EDIT_Reset_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public EDIT_Reset_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("EDIT_Reset"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("EDIT_Reset_LONG_DESC"));
		}
	}

	/**
	 * This class creates an event object with
	 * Name  = EDIT_Reset_CPT
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = EDIT_Reset_LONG_DESC
	 *
	 */
	static class EDIT_Reset_CPT_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public EDIT_Reset_CPT_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("EDIT_Reset_CPT"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("EDIT_Reset_LONG_DESC"));
		}

		/**
		 * As with normalize, only ExceptionGarveren is turned into an error dialog. The fading and
		 * experience resets below follow the same rule.
		 */
		public void actionPerformed(ActionEvent evt) {
			try {
			  table.getTable().resetCPT();
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = EDIT_Reset_Fading
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = EDIT_Reset_LONG_DESC
	 *
	 */
	static class EDIT_Reset_Fading_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public EDIT_Reset_Fading_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("EDIT_Reset_Fading"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("EDIT_Reset_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
			  table.getTable().resetFading();
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = EDIT_Reset_Experience
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = EDIT_Reset_LONG_DESC
	 *
	 */
	static class EDIT_Reset_Experience_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public EDIT_Reset_Experience_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("EDIT_Reset_Experience"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("EDIT_Reset_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
			  table.getTable().resetExperience();
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = EDIT_Randomize
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = EDIT_Randomize_LONG_DESC
	 *
	 */
	static class EDIT_Randomize_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public EDIT_Randomize_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("EDIT_Randomize"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("EDIT_Randomize_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				table.getTable().randomizeCPT();
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}




	/**
	 * This class creates an event object with
	 * Name  = EDIT_Make_Identity
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = EDIT_Make_Identity_LONG_DESC
	 *
	 */
	static class EDIT_Make_Identity_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public EDIT_Make_Identity_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("EDIT_Make_Identity"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("EDIT_Make_Identity_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				table.getTable().makeIdentity();
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}




	// ***************************** //
	// * MENU EVENT CLASSES * TABLE * //
	// ***************************** //


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS
	 * Icon  = none
	 * Tool tip  = none
	 * long description  = none
	 *
	 */
	static class FUNCTIONS_Action
			extends NodeTableEvent {

		public FUNCTIONS_Action() {
			super(GarverenGUIConstants.get("FUNCTIONS"),null);
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Fading_Experience_Action
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = none
	 *
	 */
	static class FUNCTIONS_Fading_Experience_Action
			extends NodeTableEvent {

		public FUNCTIONS_Fading_Experience_Action() {
			super(GarverenGUIConstants.get("FUNCTIONS_Fading_Experience_Action"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Expressions
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = none
	 *
	 */
	static class FUNCTIONS_Expressions_Action
			extends NodeTableEvent {

		public FUNCTIONS_Expressions_Action() {
			super(GarverenGUIConstants.get("FUNCTIONS_Expressions"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Add_Model_Node_Item
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = none
	 *
	 */
	static class FUNCTIONS_Add_Model_Node_Item_Action
			extends NodeTableEvent {

		public FUNCTIONS_Add_Model_Node_Item_Action() {
			super(GarverenGUIConstants.get("FUNCTIONS_Add_Model_Node_Item"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
		}
	}

	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Remove_Model_Node_Item
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = none
	 *
	 */
	static class FUNCTIONS_Remove_Model_Node_Item_Action
			extends NodeTableEvent {

		public FUNCTIONS_Remove_Model_Node_Item_Action() {
			super(GarverenGUIConstants.get("FUNCTIONS_Remove_Model_Node_Item"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = VIEW_Display_Mode
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = none
	 *
	 */
	static class VIEW_Display_Mode_Action
			extends NodeTableEvent {

		public VIEW_Display_Mode_Action() {
			super(GarverenGUIConstants.get("VIEW_Display_Mode"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Create_Experience
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = FUNCTIONS_Create_Experience_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Create_Experience_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Create_Experience_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("FUNCTIONS_Create_Experience"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Create_Experience_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// The experience table is created before it is shown. The minimum size is checked
				// only while the frame is visible.
				table.getTable().createExperience();
				table.getTable().showExperience(true);
				if (table.isVisible()) {
					table.checkMinimumSizeConstraint();
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Create_Fading
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = FUNCTIONS_Create_Fading_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Create_Fading_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Create_Fading_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("FUNCTIONS_Create_Fading"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Create_Fading_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// Fading follows the same order as experience: create, show, then recheck the size
				// while visible.
				table.getTable().createFading();
				table.getTable().showFading(true);
				if (table.isVisible()) {
					table.checkMinimumSizeConstraint();
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Delete_Experience
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = FUNCTIONS_Delete_Experience_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Delete_Experience_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Delete_Experience_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("FUNCTIONS_Delete_Experience"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Delete_Experience_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			// Hiding comes before deleting, so if the deletion fails the experience is already
			// hidden and stays so.
			try {

				// hide experience first
				table.getTable().showExperience(false);

				// delete experience
				table.getTable().deleteExperience();

				// recheck minimum size constraint
				if (table.isVisible()) {
					table.checkMinimumSizeConstraint();
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Delete_Fading
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = FUNCTIONS_Delete_Fading_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Delete_Fading_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Delete_Fading_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("FUNCTIONS_Delete_Fading"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Delete_Fading_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			// The same order applies to fading: hide, delete, then recheck the size while visible.
			try {

				// hide fading first
				table.getTable().showFading(false);

				// delete fading
				table.getTable().deleteFading();

				// recheck minimum size constraint
				if (table.isVisible()) {
					table.checkMinimumSizeConstraint();
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Switch_To_Expression
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = FUNCTIONS_Switch_To_Expression_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Switch_To_Expression_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Switch_To_Expression_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("FUNCTIONS_Switch_To_Expression"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Switch_To_Expression_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// The minimum size check follows the mode switch and runs only while the frame is
				// visible.
				table.showExpressions(true);

				// recheck minimum size constraint
				if (table.isVisible()) {
					table.checkMinimumSizeConstraint();
				}

			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Switch_To_Manual
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = FUNCTIONS_Switch_To_Manual_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Switch_To_Manual_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Switch_To_Manual_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("FUNCTIONS_Switch_To_Manual"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Switch_To_Manual_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				table.showExpressions(false);

				// recheck minimum size constraint
				if (table.isVisible()) {
					table.checkMinimumSizeConstraint();
				}

			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Generate_Table
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = FUNCTIONS_Generate_Table_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Generate_Table_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Generate_Table_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("FUNCTIONS_Generate_Table"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Generate_Table_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// The catches run from the specific HAPI exceptions down to Exception. A new
				// specific catch must go above the last one, or Java rejects it as unreachable.
				// ExceptionInvalidExpression shows only the fixed text, the other expression
				// errors append their message, and ExceptionNotCompiled uses the cannot-generate
				// text.
				table.getTable().generateTable();
			} catch (ExceptionInvalidExpression ee) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
			} catch (ExceptionInappropriateArguments e2) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e2.getMessage());
			} catch (ExceptionInsufficientStateRange e3) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e3.getMessage());
			} catch (ExceptionSyntax e4) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e4.getMessage());
			} catch (ExceptionDivisionByZero e5) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e5.getMessage());
			} catch (ExceptionInvalidStateValues e6) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e6.getMessage());
			} catch (ExceptionComputationFailed e7) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e7.getMessage());
			} catch (ExceptionNotCompiled e8) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_cannot_generate_table") + "\n" + e8.getMessage());
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Transfer_Table
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = FUNCTIONS_Transfer_Table_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Transfer_Table_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Transfer_Table_Action(NodeTableFrameInterface table) {

			super(GarverenGUIConstants.get("FUNCTIONS_Transfer_Table"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = table;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Transfer_Table_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// This uses the same mapping as table generation, with one extra case. A
				// functional dependency gets its own fixed message, without the exception detail.
				table.getTable().transferToCPT();
			} catch (ExceptionInvalidExpression ee) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
			} catch (ExceptionFunctionalDependency e1) {
				new GarverenGUIError(GarverenGUIConstants.get("str_functional_dependency"));
			} catch (ExceptionInappropriateArguments e2) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e2.getMessage());
			} catch (ExceptionInsufficientStateRange e3) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e3.getMessage());
			} catch (ExceptionSyntax e4) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e4.getMessage());
			} catch (ExceptionDivisionByZero e5) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e5.getMessage());
			} catch (ExceptionInvalidStateValues e6) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e6.getMessage());
			} catch (ExceptionComputationFailed e7) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e7.getMessage());
			} catch (ExceptionNotCompiled e8) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_cannot_generate_table") + "\n" + e8.getMessage());
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = name of the model node
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = none
	 *
	 */
	static class FUNCTIONS_Add_Model_Node_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;
		COM.garveren.HAPI.Node node = null;

		public FUNCTIONS_Add_Model_Node_Action(NodeTableFrameInterface frame,
																						COM.garveren.HAPI.Node model)
				throws ExceptionGarveren {

			// The model node's own name becomes the menu name, so getName may throw ExceptionGarveren
			// here and model must not be null.
			super(model.getName(),GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = frame;
			this.node = model;
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// The node given to the constructor is added on each use, because the action holds
				// it for its whole lifetime.
				table.getTable().addModelNode(node);
				// recheck minimum size constraint
				if (table.isVisible()) {
					table.checkMinimumSizeConstraint();
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = name of the model node
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = none
	 *
	 */
	static class FUNCTIONS_Remove_Model_Node_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;
		COM.garveren.HAPI.Node node = null;

		public FUNCTIONS_Remove_Model_Node_Action(NodeTableFrameInterface frame,
																							COM.garveren.HAPI.Node model)
				throws ExceptionGarveren {

			// As with adding, the name comes from the model node, and the same node is removed on
			// each use.
			super(model.getName(),GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = frame;
			this.node = model;
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				table.getTable().removeModelNode(node);
				// recheck minimum size constraint
				if (table.isVisible()) {
					table.checkMinimumSizeConstraint();
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = MENU_TABLE_Build_Expressions
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = MENU_TABLE_Build_Expressions_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Build_Expression_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;
		COM.garveren.HAPI.Node node = null;

		public FUNCTIONS_Build_Expression_Action(NodeTableFrameInterface frame)
				throws ExceptionGarveren {

			super(GarverenGUIConstants.get("MENU_TABLE_Build_Expressions"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
			
			this.table = frame;

			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("MENU_TABLE_Build_Expressions_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {

				Node n = table.getNode();

				// switch to expression mode if necessary
				if (!table.getTable().showExpressions()) {
					// Expression mode is switched on only when the table is not already in it, and
					// only then is the minimum size rechecked.
					table.showExpressions(true);

					// recheck minimum size constraint
					if (table.isVisible()) {
						table.checkMinimumSizeConstraint();
					}
				}

				// get a handle on the expression table
				ExpressionTable expressionTable = table.getTable().getExpressionTable();
				Expression ex = null;
				try {
					// A current expression that cannot be read is reported, but the wizard still
					// opens, with ex left null.
					ex = expressionTable.getEditingExpression();
				} catch (Exception e) {
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_use_existing_expression_lb_the_expression_is_not_valid"));
				}
				// start the expression wizard
				new ExpressionBuilderWizard(Garveren.mainFrame,table,n,ex);

				// The network is marked as holding unsaved changes as soon as the wizard
				// constructor returns, whatever was done in it.
				Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().
						containsUnsavedChanges(true);
				// display result in status bar
				GarverenGUIEventHandler.resultDescToStatusBar(this);

				// update the table
				table.getTable().revalidate();
				// The table is laid out again and repainted after the wizard, so it reflects the
				// current expressions.
				table.getTable().repaint();

			} catch (Exception e) {
				 new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = MENU_TABLE_Samples_per_Interval
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = MENU_TABLE_Samples_per_Interval_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Samples_per_Interval_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;
		COM.garveren.HAPI.Node node = null;

		public FUNCTIONS_Samples_per_Interval_Action(NodeTableFrameInterface frame)
				throws ExceptionGarveren {

			super(GarverenGUIConstants.get("MENU_TABLE_Samples_per_Interval"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = frame;

			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("MENU_TABLE_Samples_per_Interval_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// start the samples per interval dialog
				SamplesPerIntervalDialog samplesPerIntervalDialog =
					new SamplesPerIntervalDialog(table.getTable().getNode().getModel());
				samplesPerIntervalDialog.pack();
				// The dialog is packed first, so centering uses its real size.
				GarverenGUIUtils.centerComponent(table.getTable(),samplesPerIntervalDialog);
				samplesPerIntervalDialog.setVisible(true);
			} catch (Exception e) {
				 new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Convert_Node
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = none
	 *
	 */
	static class FUNCTIONS_Convert_Node_Action
			extends NodeTableEvent {

		public FUNCTIONS_Convert_Node_Action()
				throws ExceptionGarveren {

			super(GarverenGUIConstants.get("FUNCTIONS_Convert_Node"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
		}
	}


	/**
	 * A conversion refused with ExceptionInvalidExpression or ExceptionInappropriateArguments is
	 * reported to the user, and the node's table, hidden before the conversion, is shown again.
	 */
	static void conversionRefused(NodeTableFrameInterface table, Exception e) {
		new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + e.getMessage());
		try { table.getNode().showTable(); } catch (Exception e2) { new GarverenGUIError(e2); }
	}

	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Convert_Node_To_Labelled
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = FUNCTIONS_Convert_Node_To_Labelled_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Convert_Node_To_Labelled_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Convert_Node_To_Labelled_Action(NodeTableFrameInterface frame)
				throws ExceptionGarveren {

			super(GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Labelled"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Labelled_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// The node's table is hidden before the conversion and shown again after it
				// succeeds or is refused. Conversion code 0 is used for labelled, 1 for boolean,
				// 2 for numbered and 3 for interval, one code per action.
				table.getNode().hideTable();
				table.getTable().convertNode(0,table.getNode());
				// Child tables are refreshed after the node changes type and before its own table
				// is shown again.
				table.getNode().updateChildTables();
				Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().updateButtonAndMenuStates();
			  // If the conversion is refused with ExceptionInvalidExpression or
			  // ExceptionInappropriateArguments, the refusal is reported and the table is shown
			  // again in the handler below.
			  table.getNode().showTable();
			} catch (ExceptionInvalidExpression | ExceptionInappropriateArguments e) {
				conversionRefused(table, e);
			} catch (Exception e) {
				 new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Convert_Node_To_Boolean
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = FUNCTIONS_Convert_Node_To_Boolean_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Convert_Node_To_Boolean_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Convert_Node_To_Boolean_Action(NodeTableFrameInterface frame)
				throws ExceptionGarveren {

			super(GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Boolean"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Boolean_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				table.getNode().hideTable();
				table.getTable().convertNode(1,table.getNode());
				table.getNode().updateChildTables();
			  table.getNode().showTable();
			} catch (ExceptionInvalidExpression | ExceptionInappropriateArguments e) {
				conversionRefused(table, e);
			} catch (Exception e) {
				 new GarverenGUIError(e);
			}
			// Unlike the other conversions, the button and menu states are refreshed outside the
			// try. This runs even when the conversion was refused or failed.
			Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().updateButtonAndMenuStates();
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Convert_Node_To_Numbered
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = FUNCTIONS_Convert_Node_To_Numbered_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Convert_Node_To_Numbered_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Convert_Node_To_Numbered_Action(NodeTableFrameInterface frame)
				throws ExceptionGarveren {

			super(GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Numbered"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Numbered_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {

				table.getNode().hideTable();
				table.getTable().convertNode(2,table.getNode());
				table.getNode().updateChildTables();
				// Here the button and menu states are refreshed only on success, before the table
				// is shown again.
				Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().updateButtonAndMenuStates();
			  table.getNode().showTable();
			} catch (ExceptionInvalidExpression | ExceptionInappropriateArguments e) {
				conversionRefused(table, e);
			} catch (Exception e) {
				 new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Convert_Node_To_Interval
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = FUNCTIONS_Convert_Node_To_Interval_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Convert_Node_To_Interval_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Convert_Node_To_Interval_Action(NodeTableFrameInterface frame)
				throws ExceptionGarveren {

			super(GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Interval"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Interval_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {

				table.getNode().hideTable();
				table.getTable().convertNode(3,table.getNode());
				table.getNode().updateChildTables();
				Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().updateButtonAndMenuStates();
			  table.getNode().showTable();
			} catch (ExceptionInvalidExpression | ExceptionInappropriateArguments e) {
				conversionRefused(table, e);
			} catch (Exception e) {
				 new GarverenGUIError(e);
			}
		}
	}



	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Export_Table
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = FUNCTIONS_Export_Table_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Export_Table_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Export_Table_Action(NodeTableFrameInterface frame)
				throws ExceptionGarveren {

			super(GarverenGUIConstants.get("FUNCTIONS_Export_Table"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Export_Table_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				NodeTableExportPanel dataExportPanel =
					new NodeTableExportPanel(table.getTable().getRowCount());
				dataExportPanel.pack();
				Garveren.mainFrame.centerComponent(dataExportPanel);
				dataExportPanel.setVisible(true);

				// A null file means the dialog closed without a choice, and nothing is exported.
				if (dataExportPanel.getFile() == null) {
					return;
				}
				// The recent data location is updated before the export, so it is kept even when
				// the export fails.
				DataMatrix.recentDataFile = dataExportPanel.getFile();

				// export table to file
				table.getTable().exportTable(dataExportPanel);

			} catch (Exception e) {
				 new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_Import_Table
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = FUNCTIONS_Import_Table_LONG_DESC
	 *
	 */
	static class FUNCTIONS_Import_Table_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_Import_Table_Action(NodeTableFrameInterface frame)
				throws ExceptionGarveren {

			super(GarverenGUIConstants.get("FUNCTIONS_Import_Table"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_Import_Table_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				GarverenFileLoader chooser =
						new GarverenFileLoader(GarverenFileLoader.ALL_FILES,DataMatrix.recentDataFile,GarverenFileLoader.SELECT);
				int returnVal = chooser.showOpenDialog(new JFrame());
				// Any answer other than approval leaves both the recent data location and the
				// table unchanged.
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					// The chosen file becomes the recent data location before the import, so a
					// failed import still remembers it for the next dialog.
					File file = chooser.getSelectedFile();

					// remember this file for recent data location
					DataMatrix.recentDataFile = file;

					// import table from file
					table.getTable().importTable(file);
				}
			} catch (IOException e) {
				 // Read errors are shown with a prefix and the IO message. InvalidDataException
				 // shows its own message alone, and everything else goes through the generic error
				 // dialog.
				 new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_read_the_file_") + e.getMessage());
			} catch (InvalidDataException id) {
				 new GarverenGUIError(id.getMessage());
			} catch (Exception e) {
				 new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = FUNCTIONS_States_Generator
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = FUNCTIONS_States_Generator_LONG_DESC
	 *
	 */
	static class FUNCTIONS_States_Generator_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_States_Generator_Action(NodeTableFrameInterface frame)
				throws ExceptionGarveren {

			super(GarverenGUIConstants.get("FUNCTIONS_States_Generator"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_States_Generator_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				NodeStatesGeneratorPanel dataExportPanel =
					new NodeStatesGeneratorPanel(table.getNode());
				dataExportPanel.pack();
				Garveren.mainFrame.centerComponent(dataExportPanel);
				dataExportPanel.setVisible(true);
			} catch (Exception e) {
				 new GarverenGUIError(e);
			}
		}
	}

	/**
	 * This class creates an event object with
	 * Name  = "CG Table Wizard"
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = FUNCTIONS_States_Generator_LONG_DESC
	 *
	 */
	static class FUNCTIONS_CG_Table_Wizard_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public FUNCTIONS_CG_Table_Wizard_Action(NodeTableFrameInterface frame)
				throws ExceptionGarveren {

			super("CG Table Wizard",
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("FUNCTIONS_States_Generator_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// The node is cast to ContinuousChanceNode. Any other kind of node throws
				// ClassCastException here, and the generic handler reports it.
				CGTableWizard wizard = new CGTableWizard((COM.garveren.HAPI.ContinuousChanceNode) table.getNode().getAPINode());
				wizard.setVisible(true);
				// After setVisible returns, the whole main frame is repainted, not only this
				// table.
				Garveren.mainFrame.repaint();
			} catch (Exception e) {
				 new GarverenGUIError(e);
			}
		}
	}


	// *************************** //
	// *** VIEW EVENT CLASSES *** //
	// *************************** //


	/**
	 * This class creates an event object with
	 * Name  = VIEW
	 * Icon  = none
	 * Tool tip  = none
	 * long description  = none
	 *
	 */
	static class VIEW_Action
			extends NodeTableEvent {

		public VIEW_Action() {
			super(GarverenGUIConstants.get("VIEW"),null);
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = "Color Chart Configuration"
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = " | | | "
	 *
	 */
	static class VIEW_colorchart_normalization_Action
			extends NodeTableEvent {

			ColorChart myColorChart;

		public VIEW_colorchart_normalization_Action(ColorChart c) {

			super("Color Chart Configuration",
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));

			this.myColorChart = c;

			// set the long description
			putValue(LONG_DESCRIPTION," | | | ");
		}


		public void actionPerformed(ActionEvent evt) {


			ColorChartConfigurationDialog colorChartConf = new ColorChartConfigurationDialog(myColorChart);
			// The dialog is packed before it is placed, so it has its final size when shown.
			colorChartConf.pack();


				// pop the dialog near the top left corner of the color chart
				Point p = new Point(10, 10);
				// The point (10,10) inside the color chart is converted in place to screen
				// coordinates, so the dialog opens just inside the chart's top-left corner.
				// Nothing here catches an exception.
				SwingUtilities.convertPointToScreen(p,myColorChart);
				colorChartConf.setLocation(p);

			colorChartConf.setVisible(true);

		}
	}



	/**
	 * This class creates an event object with
	 * Name  = VIEW_normal_mode
	 * Icon  = "/icons/20px/" + TABLE_MODE_NORMAL
	 * Tool tip  = none
	 * long description  = VIEW_normal_mode_LONG_DESC
	 *
	 */
	static class VIEW_Normal_Mode_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public VIEW_Normal_Mode_Action(NodeTableFrameInterface frame) {
			super(GarverenGUIConstants.get("VIEW_normal_mode"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.TABLE_MODE_NORMAL.getValue()));

			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("VIEW_normal_mode_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// Display mode 0 is used for normal, 1 for bars and 3 for pure bars.
				table.getTable().setDisplayMode(0);
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = VIEW_bar_mode
	 * Icon  = "/icons/20px/" + TABLE_MODE_BARS
	 * Tool tip  = none
	 * long description  = VIEW_bar_mode_LONG_DESC
	 *
	 */
	static class VIEW_Bar_Mode_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public VIEW_Bar_Mode_Action(NodeTableFrameInterface frame) {
			super(GarverenGUIConstants.get("VIEW_bar_mode"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.TABLE_MODE_BARS.getValue()));
			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("VIEW_bar_mode_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				table.getTable().setDisplayMode(1);
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = VIEW_pure_bars_mode
	 * Icon  = "/icons/20px/" + TABLE_MODE_PURE_BARS
	 * Tool tip  = none
	 * long description  = VIEW_pure_bars_mode_LONG_DESC
	 *
	 */
	static class VIEW_Pure_Bars_Mode_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public VIEW_Pure_Bars_Mode_Action(NodeTableFrameInterface frame) {
			super(GarverenGUIConstants.get("VIEW_pure_bars_mode"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.TABLE_MODE_PURE_BARS.getValue()));
			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("VIEW_pure_bars_mode_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				table.getTable().setDisplayMode(3);
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = VIEW_auto_normalize
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = VIEW_pure_bars_mode_LONG_DESC
	 *
	 */
	static class VIEW_Auto_Normalize_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public VIEW_Auto_Normalize_Action(NodeTableFrameInterface frame) {
			super(GarverenGUIConstants.get("VIEW_auto_normalize"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("VIEW_pure_bars_mode_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// The current auto-normalize setting is read and its opposite stored, so each use
				// flips it.
				table.getTable().autoNormalize(!table.getTable().autoNormalize());
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = VIEW_show_experience or VIEW_hide_experience
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = VIEW_toggle_experience_LONG_DESC
	 *
	 */
	static class VIEW_Toggle_Experience_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;
		boolean show = false;

		/**
		 * The action starts with show false and the show label, so the two agree until setMode is
		 * called.
		 */
		public VIEW_Toggle_Experience_Action(NodeTableFrameInterface frame) {
			super(GarverenGUIConstants.get("VIEW_show_experience"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("VIEW_toggle_experience_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {

				// toggle the experience table
				table.getTable().showExperience(!show);

				// recheck minimum size constraint
				if (table.isVisible()) {
					table.checkMinimumSizeConstraint();
				}

			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}

		/**
		 * True records that the experience is shown and turns the menu name into the hide label;
		 * false does the reverse.
		 */
		public void setMode(boolean mode) {
			show = mode;

			if (mode) {
				putValue(Action.NAME,GarverenGUIConstants.get("VIEW_hide_experience"));
			} else {
				putValue(Action.NAME,GarverenGUIConstants.get("VIEW_show_experience"));
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = VIEW_show_fading or VIEW_hide_fading
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = VIEW_toggle_fading_LONG_DESC
	 *
	 */
	static class VIEW_Toggle_Fading_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;
		boolean show = false;

		public VIEW_Toggle_Fading_Action(NodeTableFrameInterface frame) {
			super(GarverenGUIConstants.get("VIEW_show_fading"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("VIEW_toggle_fading_LONG_DESC"));
		}

		/**
		 * Same contract as the experience toggle: the request is the opposite of show, and show
		 * itself changes only through setMode.
		 */
		public void actionPerformed(ActionEvent evt) {
			try {
				// toggle the fading table
				table.getTable().showFading(!show);

				// recheck minimum size constraint
				if (table.isVisible()) {
					table.checkMinimumSizeConstraint();
				}

			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}

		/**
		 * True means fading is shown, so the name becomes VIEW_hide_fading; false restores
		 * VIEW_show_fading.
		 */
		public void setMode(boolean mode) {
			show = mode;

			if (mode) {
				putValue(Action.NAME,GarverenGUIConstants.get("VIEW_hide_fading"));
			} else {
				putValue(Action.NAME,GarverenGUIConstants.get("VIEW_show_fading"));
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = VIEW_show_state_labels or VIEW_show_state_values
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = VIEW_Toggle_State_Value_Labels_LONG_DESC
	 *
	 */
	static class VIEW_Toggle_State_Value_Labels_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;
		int mode = 0;

		public VIEW_Toggle_State_Value_Labels_Action(NodeTableFrameInterface frame) {
			// The name given here is replaced at once by setMode, which picks the label from the
			// current mode.
			super("",GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
			this.table = frame;
			// This is the only constructor here that reads from the table, so the frame and its
			// table must already exist when the action is built. The starting mode comes from the
			// table and is not assumed to be 0.
			mode = table.getTable().getStateDisplayMode();
			setMode(mode);
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("VIEW_Toggle_State_Value_Labels_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {

				// Mode 0 switches to 1 and any other value switches to 0, so a mode of 2 read from
				// the table also becomes 0. The new mode stays in a local, so a failure below
				// leaves the field and the menu name unchanged.
				int newMode = (mode == 0)?1:0;

				// switch the state display mode
				table.getTable().setStateDisplayMode(newMode);
				// update child tables
				table.getNode().updateChildTables();

				// The name is updated only after the table has accepted the new mode and the child
				// tables were refreshed. An exception above skips this, so the label still matches
				// the mode in force.
				setMode(newMode);

			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}

		/**
		 * The label names the other mode: in mode 0 it reads VIEW_show_state_labels, for any other
		 * value VIEW_show_state_values.
		 */
		public void setMode(int mode) {
			this.mode = mode;

			if (mode == 0) {
				putValue(Action.NAME,GarverenGUIConstants.get("VIEW_show_state_labels"));
			} else {
				putValue(Action.NAME,GarverenGUIConstants.get("VIEW_show_state_values"));
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = VIEW_Interval_Precision
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = VIEW_Interval_Precision_LONG_DESC
	 *
	 */
	static class VIEW_Interval_Precision_Action
			extends NodeTableEvent {

		// reference to the table [mutable]
		NodeTableFrameInterface table = null;

		/**
		 *
		 * @param frame reference to the table
		 */
		public VIEW_Interval_Precision_Action(NodeTableFrameInterface frame) {
			super(GarverenGUIConstants.get("VIEW_Interval_Precision"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("VIEW_Interval_Precision_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			TableIntervalPrecisionDialog intervalPrecisionDialog =
				new TableIntervalPrecisionDialog(table.getTable());

			// pop up the dialog near the top left corner of the table
			intervalPrecisionDialog.pack();
			// The dialog opens 10 pixels inside the table's top-left corner, converted to screen
			// coordinates. Nothing in this method catches an exception.
			Point p = new Point(10,10);
			SwingUtilities.convertPointToScreen(p,table.getTable());
			intervalPrecisionDialog.setLocation(p);

			intervalPrecisionDialog.setVisible(true);
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = VIEW_Table_Precision
	 * Icon  = "/icons/20px/" + EMPTY
	 * Tool tip  = none
	 * long description  = VIEW_Table_Precision_LONG_DESC
	 *
	 */
	static class VIEW_Table_Precision_Action
			extends NodeTableEvent {

		// reference to the table [mutable]
		NodeTableFrameInterface table = null;

		/**
		 *
		 * @param frame reference to the table
		 */
		public VIEW_Table_Precision_Action(NodeTableFrameInterface frame) {
			super(GarverenGUIConstants.get("VIEW_Table_Precision"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
			this.table = frame;
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("VIEW_Table_Precision_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			TablePrecisionDialog tablePrecisionDialog =
				new TablePrecisionDialog(table.getTable());

			// pop up the dialog near the top left corner of the table
			tablePrecisionDialog.pack();
			// This uses the same placement as the interval precision dialog, 10 pixels into the
			// table, with no exception handling.
			Point p = new Point(10,10);
			SwingUtilities.convertPointToScreen(p,table.getTable());
			tablePrecisionDialog.setLocation(p);

			tablePrecisionDialog.setVisible(true);
		}
	}



	/**
	 * This class creates an event object with
	 * Name  = VIEW_Table_Mode
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = VIEW_Table_Mode_LONG_DESC
	 *
	 */
	static class VIEW_Table_Mode_Action
			extends NodeTableEvent {

		public VIEW_Table_Mode_Action() {
			super(GarverenGUIConstants.get("VIEW_Table_Mode"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("VIEW_Table_Mode_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				// This acts on the selected network frame, not on any table held by an action.
				Garveren.mainFrame.getSelectedNetworkFrame().toggleTableMode();
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}


	/**
	 * This class creates an event object with
	 * Name  = VIEW_Show_Node
	 * Icon  = "/icons/20px/" + EMPTY
	 * long description  = VIEW_Show_Node_LONG_DESC
	 *
	 */
	static class VIEW_Show_Node_Action
			extends NodeTableEvent {

		NodeTableFrameInterface table;

		public VIEW_Show_Node_Action(NodeTableFrameInterface frame) {
			super(GarverenGUIConstants.get("VIEW_Show_Node"),
						GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EMPTY.getValue()));
			// set the long description
			putValue(LONG_DESCRIPTION,GarverenGUIConstants.get("VIEW_Show_Node_LONG_DESC"));
			this.table = frame;
		}

		public void actionPerformed(ActionEvent evt) {
			try {
				Node n = table.getNode();
				// The node is selected in its own panel, then the selected network frame scrolls
				// to the node's bounding box.
				n.panel.selectNode(n);
				Garveren.mainFrame.getSelectedNetworkFrame().scrollTo(n.getBoundingBox(false));
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

}
