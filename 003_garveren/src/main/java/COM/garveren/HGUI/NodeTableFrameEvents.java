/*
 * Builds the Swing actions that a node table frame puts under its Edit, Functions and View
 * headings, and runs each one against the frame or table it was given. Each action is a nested
 * subclass of NodeTableEvent, which passes a localized label and an icon up to
 * GarverenGUIEventHandler.GarverenAction; most constructors also store the frame and set a long
 * description. When an item is picked, actionPerformed reaches the table through getTable() or the
 * GUI node through getNode() and calls one operation on it. Which exceptions are caught differs by
 * action: most catch every Exception, the reset and normalize actions catch only
 * ExceptionGarveren, and a few have no try block at all. The conversion actions hide the node's
 * table for the duration of the conversion and use showTableAgain to bring it back when an
 * expression error stops them.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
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
 * Holds the Swing actions behind the node table frame's menus. Each action keeps the frame it acts
 * on and reports failures through GarverenGUIError, so one failing action never stops the frame.
 */
public class NodeTableFrameEvents {

	/**
	 * Shows the node's table again after a conversion failed while the table was hidden.
	 */
	private static void showTableAgain(NodeTableFrameInterface table)
	{
		// This helper is called from inside a catch block of a conversion action, so it catches
		// every Exception itself; a failure to show the table is reported on its own instead of
		// escaping from that handler.
		try
		{
			table.getNode().showTable();
		} catch (Exception ex) {
			new GarverenGUIError(ex);
		}
	}

//	--------------------------- NODE TABLE FRAMES ----------------------------
	
	static class NodeTableEvent extends GarverenGUIEventHandler.GarverenAction
	{
		/**
		 * Every action below sends its label and icon through this constructor unchanged to
		 * GarverenAction.
		 */
		public NodeTableEvent  (String aName, ImageIcon anIcon)
		{
			super (aName, anIcon);
		}
	}
	
	/**
	 * Heading for the Edit group: it sets only a label with no icon and defines no actionPerformed
	 * here.
	 */
	static class EDIT_Action extends NodeTableEvent
	{
		public EDIT_Action()
		{
			super(GarverenGUIConstants.get("MENU_EDIT"), null);
		}
	}
	
	static class EDIT_Copy_Action extends NodeTableEvent
	{
		/**
		 * The frame this action works on, set once in the constructor and read on every click, so
		 * each action instance stays tied to one frame.
		 */
		NodeTableFrameInterface table;
		public EDIT_Copy_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("MENU_EDIT_Copy"),new ImageIcon(ClassLoader.getSystemResource("icons/copy.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("EDIT_Copy_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			// There is no try block here, so an exception from copySelection reaches the Swing
			// event thread instead of GarverenGUIError.
			this.table.getTable().copySelection();
		}
	}
  	
	static class EDIT_Paste_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public EDIT_Paste_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("MENU_EDIT_Paste"),new ImageIcon(ClassLoader.getSystemResource("icons/paste.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("EDIT_Paste_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// The table is invalidated before the paste so its layout is recomputed, and
				// repainted afterwards so the pasted values are drawn; if pasteSelection throws,
				// the repaint is skipped and the catch below reports the error.
				table.getTable().invalidate();
				table.getTable().pasteSelection();
				table.getTable().repaint();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class EDIT_Rename_Action extends NodeTableEvent
	{
		/**
		 * Unlike the other actions, this one stores the concrete NodeTableFrame type;
		 * actionPerformed calls setTitle on it.
		 */
		NodeTableFrame table;
		public EDIT_Rename_Action(NodeTableFrame table)
		{
			super(GarverenGUIConstants.get("MENU_EDIT_Rename"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Rename_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				Node node = table.getNode();
				// The naming pane is parented to the currently selected network frame, not to this
				// table frame.
				NodeNamingPane pane = new NodeNamingPane(Garveren.mainFrame.getSelectedNetworkFrame(), node);
				Point p = new Point(0,0);
				// Maps the table component's origin (0,0) to screen coordinates, so the pane's
				// top-left corner lands on the table's top-left; a table whose origin is at screen
				// (300,200) puts the pane at (300,200).
				SwingUtilities.convertPointToScreen(p,table.getTable());
				pane.setLocation((int)p.getX(),(int)p.getY());
				pane.pack();
				
				pane.setVisible(true);

				// Runs after the pane is shown, so the child tables, the frame title and the
				// network drawing are all refreshed from the node's name as it stands at that
				// point.
				table.getNode().updateChildTables();
	
				String title = GarverenGUIUtils.getNodeTitle(node.getAPINode());
				table.setTitle(title);
				// Only the node's bounding box is repainted, not the whole network panel.
				Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint(node.getBoundingBox(false));
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	/**
	 * Normalizes the CPT that the table exposes through getCPT(), in place.
	 */
	static class EDIT_Normalize_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public EDIT_Normalize_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("EDIT_Normalize"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("EDIT_Normalize_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Only ExceptionGarveren is caught here; any other exception goes on to the Swing
				// event thread.
				table.getTable().getCPT().normalize();
			} catch (ExceptionGarveren ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	/**
	 * Defines no actionPerformed here, so it contributes only a label and a long description; the
	 * three reset actions below reuse the same EDIT_Reset_LONG_DESC key.
	 */
	static class EDIT_Reset_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public EDIT_Reset_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("EDIT_Reset"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("EDIT_Reset_LONG_DESC"));
		}
	}
	/**
	 * Resets the table's CPT. Like the fading and experience reset actions below, it catches only
	 * ExceptionGarveren, so any other exception reaches the Swing event thread.
	 */
	static class EDIT_Reset_CPT_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public EDIT_Reset_CPT_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("EDIT_Reset_CPT"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("EDIT_Reset_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				table.getTable().resetCPT();
			} catch (ExceptionGarveren ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	static class EDIT_Reset_Fading_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public EDIT_Reset_Fading_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("EDIT_Reset_Fading"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("EDIT_Reset_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Same handling as the CPT reset, applied to the fading table.
				table.getTable().resetFading();
			} catch (ExceptionGarveren ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	static class EDIT_Reset_Experience_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public EDIT_Reset_Experience_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("EDIT_Reset_Experience"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("EDIT_Reset_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Same handling as the CPT reset, applied to the experience table.
				table.getTable().resetExperience();
			} catch (ExceptionGarveren ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	/**
	 * Randomize and Make Identity catch every Exception, unlike the reset actions, so any failure
	 * from the table ends in GarverenGUIError.
	 */
	static class EDIT_Randomize_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public EDIT_Randomize_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("EDIT_Randomize"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("EDIT_Randomize_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				table.getTable().randomizeCPT();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	static class EDIT_Make_Identity_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public EDIT_Make_Identity_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("EDIT_Make_Identity"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("EDIT_Make_Identity_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				table.getTable().makeIdentity();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	/**
	 * This class and the next five define only a label and an icon: this one passes no icon, and
	 * the next five use empty.gif.
	 */
	static class FUNCTIONS_Action extends NodeTableEvent
	{
		public FUNCTIONS_Action()
		{
			super(GarverenGUIConstants.get("FUNCTIONS"),null);
		}
	}
	
	static class FUNCTIONS_Fading_Experience_Action extends NodeTableEvent
	{
		public FUNCTIONS_Fading_Experience_Action()
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Fading_Experience_Action"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		}
	}
	static class FUNCTIONS_Expressions_Action extends NodeTableEvent
	{
		public FUNCTIONS_Expressions_Action()
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Expressions"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		}
	}
	
	static class FUNCTIONS_Add_Model_Node_Item_Action extends NodeTableEvent
	{
		public FUNCTIONS_Add_Model_Node_Item_Action()
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Add_Model_Node_Item"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		}
	}
	
	static class FUNCTIONS_Remove_Model_Node_Item_Action extends NodeTableEvent
	{
		public FUNCTIONS_Remove_Model_Node_Item_Action()
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Remove_Model_Node_Item"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		}
	}
	
	static class VIEW_Display_Mode_Action extends NodeTableEvent
	{
		public VIEW_Display_Mode_Action()
		{
			super(GarverenGUIConstants.get("VIEW_Display_Mode"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		}
	}
	
	
	static class FUNCTIONS_Create_Experience_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Create_Experience_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Create_Experience"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Create_Experience_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// The experience table must exist before it can be shown, so creation comes first;
				// the size check is skipped while the frame is not visible.
				table.getTable().createExperience();
				table.getTable().showExperience(true);
				if (table.isVisible()) table.checkMinimumSizeConstraint();				
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_Create_Fading_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Create_Fading_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Create_Fading"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Create_Fading_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Same order as the experience action: create, then show, then the size check for
				// a visible frame.
				table.getTable().createFading();				
				table.getTable().showFading(true);
				if (table.isVisible()) table.checkMinimumSizeConstraint();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_Delete_Experience_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Delete_Experience_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Delete_Experience"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Delete_Experience_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Reverses the create order: the experience display is switched off first, and
				// only then is its data deleted, so the display is off before its data goes away.
				table.getTable().showExperience(false);
				table.getTable().deleteExperience();
				if (table.isVisible()) table.checkMinimumSizeConstraint();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_Delete_Fading_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Delete_Fading_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Delete_Fading"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Delete_Fading_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Same hide-then-delete order as the experience action.
				table.getTable().showFading(false);
				table.getTable().deleteFading();
				if (table.isVisible()) table.checkMinimumSizeConstraint();				
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_Switch_To_Expression_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Switch_To_Expression_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Switch_To_Expression"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Switch_To_Expression_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Calls showExpressions on the frame itself, not on its table, so the frame
				// switches its own view; the manual action below makes the same call with false.
				table.showExpressions(true);
				if (table.isVisible()) table.checkMinimumSizeConstraint();			
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_Switch_To_Manual_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Switch_To_Manual_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Switch_To_Manual"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Switch_To_Manual_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				table.showExpressions(false);
				if (table.isVisible()) table.checkMinimumSizeConstraint();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_Generate_Table_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Generate_Table_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Generate_Table"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Generate_Table_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Each expression-related failure below shows the ERROR_Invalid_expressions text.
				// All except ExceptionInvalidExpression append a newline and the exception's
				// message; a division by zero, for example, shows that text, a line break, then
				// getMessage().
				table.getTable().generateTable();

			// The case which handles an invalid expression.
			} catch (ExceptionInvalidExpression eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));

			// The case which handles an inappropriate argument.
			} catch (ExceptionInappropriateArguments eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"+ eexp.getMessage());

			// The case which handles the insufficient state range.
			} catch (ExceptionInsufficientStateRange eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"+ eexp.getMessage());

			// The case which handles a syntax error.
			} catch (ExceptionSyntax eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"+ eexp.getMessage());

			// The case which handles a division by zero.
			} catch (ExceptionDivisionByZero eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + eexp.getMessage());

			// The case which handles invalid state values.
			} catch (ExceptionInvalidStateValues eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + eexp.getMessage());

			// The case which handles computation failures.
			} catch (ExceptionComputationFailed eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + eexp.getMessage());

			// The case which handles a domain that is not compiled.
			} catch (ExceptionNotCompiled eexp) {
				// A not-compiled failure uses a different key, ERROR_cannot_generate_table, with
				// the message appended after a newline.
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_cannot_generate_table") + "\n" + eexp.getMessage());

			// The case which handles all other errors.
			} catch (Exception eexp) {
				// Java tries catch clauses in order, so this clause receives only exceptions that
				// none of the clauses above matched, and passes the exception object itself.
				new GarverenGUIError(eexp);
			}
		}
	}

	static class FUNCTIONS_Transfer_Table_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Transfer_Table_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Transfer_Table"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Transfer_Table_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
			        // Uses the same error ladder as table generation, plus one extra case: a
			        // functional dependency is reported with the fixed str_functional_dependency
			        // text and no exception message.
			        table.getTable().transferToCPT();

			} catch (ExceptionInvalidExpression eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));

			} catch (ExceptionFunctionalDependency eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("str_functional_dependency"));

			// The case which handles an inappropriate argument.
			} catch (ExceptionInappropriateArguments eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"+ eexp.getMessage());

			// The case which handles the insufficient state range.
			} catch (ExceptionInsufficientStateRange eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"+ eexp.getMessage());

			// The case which handles a syntax error.
			} catch (ExceptionSyntax eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"+ eexp.getMessage());

			// The case which handles a division by zero.
			} catch (ExceptionDivisionByZero eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + eexp.getMessage());

			// The case which handles invalid state values.
			} catch (ExceptionInvalidStateValues eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + eexp.getMessage());

			// The case which handles computation failures.
			} catch (ExceptionComputationFailed eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + eexp.getMessage());

			// The case which handles a domain that is not compiled.
			} catch (ExceptionNotCompiled eexp) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_cannot_generate_table") + "\n" + eexp.getMessage());

			// The case which handles all other errors.
			} catch (Exception eexp) {
				new GarverenGUIError(eexp);
			}
		}
	}
	
	static class FUNCTIONS_Add_Model_Node_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		/**
		 * The HAPI node this menu item stands for; the unqualified Node used elsewhere in this
		 * file is a different type in this package, so the full name keeps the two apart.
		 */
		COM.garveren.HAPI.Node node;
		/**
		 * The menu label is the HAPI node's name. getName may throw ExceptionGarveren, so building
		 * this action can fail, not just running it.
		 */
		public FUNCTIONS_Add_Model_Node_Action(NodeTableFrameInterface table, COM.garveren.HAPI.Node node) throws ExceptionGarveren
		{
			super(node.getName(),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			this.node = node;
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Adds the stored HAPI node to the table's model nodes, then rechecks the frame's
				// minimum size, since the table's shape may have changed.
				table.getTable().addModelNode(node);
				if (table.isVisible()) table.checkMinimumSizeConstraint();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	/**
	 * One instance per node that can be removed, labelled with that node's name; it mirrors the
	 * add action with removeModelNode.
	 */
	static class FUNCTIONS_Remove_Model_Node_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		COM.garveren.HAPI.Node node;
		public FUNCTIONS_Remove_Model_Node_Action(NodeTableFrameInterface table, COM.garveren.HAPI.Node node) throws ExceptionGarveren
		{
			super(node.getName(),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			this.node = node;
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				table.getTable().removeModelNode(node);
				if (table.isVisible()) table.checkMinimumSizeConstraint();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_Build_Expression_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		COM.garveren.HAPI.Node node;
		public FUNCTIONS_Build_Expression_Action(NodeTableFrameInterface table) throws ExceptionGarveren
		{
			super(GarverenGUIConstants.get("MENU_TABLE_Build_Expressions"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_TABLE_Build_Expressions_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// node is the GUI node of this frame, and it is passed to the wizard below.
				Node node = table.getNode();

				// When the table is not already showing expressions, the frame is switched to them
				// first, so the expression table read below belongs to the active view.
				if (!table.getTable().showExpressions()) {
					table.showExpressions(true);
					if (table.isVisible()) table.checkMinimumSizeConstraint();
				}

				ExpressionTable etable = table.getTable().getExpressionTable();
				Expression exp = null;

				// A failure here is reported but does not stop the action: exp stays null, and the
				// wizard is still built with that null.
				try	{
					exp = etable.getEditingExpression();
				} catch (Exception ex)	{
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_use_existing_expression_lb_the_expression_is_not_valid"));
				}

				// The wizard receives the main frame, this table frame, the GUI node and the
				// current expression, if there is one.
				new ExpressionBuilderWizard(Garveren.mainFrame, table, node, exp);

				// The network is marked as having unsaved changes once the wizard call returns,
				// with no check of what changed.
				Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().containsUnsavedChanges(true);
				GarverenGUIEventHandler.resultDescToStatusBar(this);

				// revalidate followed by repaint makes the table lay out again and redraw after
				// the wizard.
				table.getTable().revalidate();
				table.getTable().repaint();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_Samples_per_Interval_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		COM.garveren.HAPI.Node node;
		public FUNCTIONS_Samples_per_Interval_Action(NodeTableFrameInterface table) throws ExceptionGarveren
		{
			super(GarverenGUIConstants.get("MENU_TABLE_Samples_per_Interval"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_TABLE_Samples_per_Interval_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try	{
				SamplesPerIntervalDialog spid = null;

				// The dialog is built from the model of the table's node.
				spid = new SamplesPerIntervalDialog(table.getTable().getNode().getModel());

				// pack sets the dialog's size before centerComponent uses it to place the dialog
				// over the table.
				spid.pack();

				GarverenGUIUtils.centerComponent(table.getTable() , spid);

				spid.setVisible(true);

			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_Convert_Node_Action extends NodeTableEvent
	{
		public FUNCTIONS_Convert_Node_Action() throws ExceptionGarveren
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Convert_Node"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		}
	}
	
	static class FUNCTIONS_Convert_Node_To_Labelled_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Convert_Node_To_Labelled_Action(NodeTableFrameInterface table) throws ExceptionGarveren
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Labelled"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Labelled_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Hidden before converting and shown again afterwards. showTable runs here only
				// when every step before it succeeds; the expression errors below show it again.
				// The first argument to convertNode selects the target kind; the labelled action passes 0.
				table.getNode().hideTable();
				// The first argument is the target kind; this is 0 for the labelled conversion
				// here and 1, 2 and 3 for the Boolean, numbered and interval conversions below.
				table.getTable().convertNode(0, table.getNode());
				table.getNode().updateChildTables();
		
				Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().updateButtonAndMenuStates();

				table.getNode().showTable();	
			} catch (ExceptionInvalidExpression eie) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
				showTableAgain(table);
			} catch (ExceptionInappropriateArguments eia) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + eia.getMessage());
				showTableAgain(table);
			} catch (Exception ex) {
				// some other error occured
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_Convert_Node_To_Boolean_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Convert_Node_To_Boolean_Action(NodeTableFrameInterface table) throws ExceptionGarveren
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Boolean"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Boolean_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// As in the labelled action, the table is hidden for the conversion and shown
				// again either on success or, through showTableAgain, on an expression error.
				table.getNode().hideTable();
				table.getTable().convertNode(1, table.getNode());
				table.getNode().updateChildTables();
				table.getNode().showTable();
			} catch (ExceptionInvalidExpression eie) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
				showTableAgain(table);
			} catch (ExceptionInappropriateArguments eia) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + eia.getMessage());
				showTableAgain(table);
			} catch (Exception ex) {
				// some other error occured
				new GarverenGUIError(ex);
			}
			
			// This call sits outside the try, so menu and button states are refreshed after
			// success and after every caught failure. In the labelled, numbered and interval
			// conversions the call is inside the try and runs only when the conversion and the
			// child-table update succeed.
			Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().updateButtonAndMenuStates();
		}
	}
	
	static class FUNCTIONS_Convert_Node_To_Numbered_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Convert_Node_To_Numbered_Action(NodeTableFrameInterface table) throws ExceptionGarveren
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Numbered"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Numbered_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				table.getNode().hideTable();
				// Passes 2. Unlike the Boolean action, the button and menu refresh here is inside
				// the try, before the table is shown again.
				table.getTable().convertNode(2, table.getNode());
				table.getNode().updateChildTables();
				Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().updateButtonAndMenuStates();
				table.getNode().showTable();
			} catch (ExceptionInvalidExpression eie) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
				showTableAgain(table);
			} catch (ExceptionInappropriateArguments eia) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + eia.getMessage());
				showTableAgain(table);
			} catch (Exception ex) {
				// some other error occured
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_Convert_Node_To_Interval_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Convert_Node_To_Interval_Action(NodeTableFrameInterface table) throws ExceptionGarveren
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Interval"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Convert_Node_To_Interval_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				table.getNode().hideTable();
				// Passes 3; otherwise the steps and error handling match the numbered conversion.
				table.getTable().convertNode(3, table.getNode());
				table.getNode().updateChildTables();
				Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().updateButtonAndMenuStates();
				table.getNode().showTable();
			} catch (ExceptionInvalidExpression eie) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
				showTableAgain(table);
			} catch (ExceptionInappropriateArguments eia) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n" + eia.getMessage());
				showTableAgain(table);
			} catch (Exception ex) {
				// some other error occured
				new GarverenGUIError(ex);
			}
		}
	}

	static class FUNCTIONS_Export_Table_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Export_Table_Action(NodeTableFrameInterface table) throws ExceptionGarveren
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Export_Table"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Export_Table_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// The export panel is built with the table's current row count.
				NodeTableExportPanel ntep = new NodeTableExportPanel(table.getTable().getRowCount());

				ntep.pack();

				Garveren.mainFrame.centerComponent(ntep);

				ntep.setVisible(true);

				// When the panel yields no file, the action ends before recentDataFile changes, so
				// the previously remembered file is kept.
				if(ntep.getFile() == null )
					return;
				// DataMatrix.recentDataFile is static and shared with the import action, which
				// passes it to GarverenFileLoader.
				DataMatrix.recentDataFile = ntep.getFile();

				// exportTable receives the whole panel, not just the chosen file.
				table.getTable().exportTable(ntep);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_Import_Table_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_Import_Table_Action(NodeTableFrameInterface table) throws ExceptionGarveren
		{
			super(GarverenGUIConstants.get("FUNCTIONS_Import_Table"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_Import_Table_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// The loader is given the data file last used by either the export or the import
				// action.
				GarverenFileLoader hfl = new GarverenFileLoader(11, 
								      DataMatrix.recentDataFile,
								      0);

				// A new JFrame serves as the chooser's parent. Any result other than
				// APPROVE_OPTION leaves both the table and recentDataFile unchanged.
				int returnVal = hfl.showOpenDialog(new JFrame());
				if(returnVal == JFileChooser.APPROVE_OPTION)
				{
					File file = hfl.getSelectedFile();
					// recentDataFile is updated before the import runs, so it still changes if
					// importTable then fails.
					DataMatrix.recentDataFile = file;

					// A read failure arrives as IOException, and its message is appended directly
					// after the str_unable_to_read_the_file_ text with no separator; an
					// InvalidDataException shows only its own message.
					table.getTable().importTable(file);
				}
			} catch (IOException ioe) {
				// the file could not be read
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_read_the_file_") + ioe.getMessage());

			} catch (InvalidDataException ide) {
				// the data in the file was not valid for the table
				new GarverenGUIError(ide.getMessage());
				
			} catch (Exception ex) {
				// some other error occured
				new GarverenGUIError(ex);
			}
		}
	}
	static class FUNCTIONS_States_Generator_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_States_Generator_Action(NodeTableFrameInterface table) throws ExceptionGarveren
		{
			super(GarverenGUIConstants.get("FUNCTIONS_States_Generator"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_States_Generator_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Create the node states generator panel
				NodeStatesGeneratorPanel ngp = new NodeStatesGeneratorPanel(table.getNode());
			
				// Show the node states generator panel
				ngp.pack();
				// Centering happens after pack, so the panel's final size is known when it is
				// placed.
				Garveren.mainFrame.centerComponent(ngp);
				ngp.setVisible(true);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class FUNCTIONS_CG_Table_Wizard_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public FUNCTIONS_CG_Table_Wizard_Action(NodeTableFrameInterface table) throws ExceptionGarveren
		{
			// The label is a fixed string rather than a GarverenGUIConstants lookup, and the long
			// description reuses the states generator key.
			super("CG Table Wizard",new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("FUNCTIONS_States_Generator_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// The API node is cast to ContinuousChanceNode; for any other node type the cast
				// throws ClassCastException, which the catch below reports.
				new CGTableWizard((COM.garveren.HAPI.ContinuousChanceNode)(table.getNode().getAPINode())).setVisible(true);
				// The whole main frame is repainted after the wizard is made visible.
				Garveren.mainFrame.repaint();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}

	static class VIEW_Action extends NodeTableEvent
	{
		public VIEW_Action()
		{
			super(GarverenGUIConstants.get("VIEW"),null);
		}
	}
	
	static class VIEW_colorchart_normalization_Action extends NodeTableEvent
	{
		/**
		 * The chart this action configures; it is both the dialog's subject and the component the
		 * dialog is positioned against.
		 */
		ColorChart myColorChart;
		public VIEW_colorchart_normalization_Action(ColorChart myColorChart)
		{
			super("Color Chart Configuration",new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.myColorChart=myColorChart;
			putValue(Action.LONG_DESCRIPTION, " | | | ");
		}

		public void actionPerformed(ActionEvent e) 
		{
		    ColorChartConfigurationDialog colorChartDialog = new ColorChartConfigurationDialog(myColorChart);
			colorChartDialog.pack();
			// Places the dialog 10 pixels right and 10 pixels down from the chart's top-left on
			// screen; a chart at screen (400,150) puts it at (410,160). There is no try block, so
			// exceptions reach the Swing event thread.
			Point p = new Point(10,10);
			SwingUtilities.convertPointToScreen(p,myColorChart);
			colorChartDialog.setLocation(p);
			colorChartDialog.setVisible(true);
		}
	}
	
	static class VIEW_Normal_Mode_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public VIEW_Normal_Mode_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("VIEW_normal_mode"),new ImageIcon(ClassLoader.getSystemResource("icons/table_mode_normal.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("VIEW_normal_mode_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// setDisplayMode receives 0 here; the bar and pure bars actions below pass 1 and
				// 3.
				table.getTable().setDisplayMode(0);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
  	
	static class VIEW_Bar_Mode_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public VIEW_Bar_Mode_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("VIEW_bar_mode"),new ImageIcon(ClassLoader.getSystemResource("icons/table_mode_bars.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("VIEW_bar_mode_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				table.getTable().setDisplayMode(1);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	
	static class VIEW_Pure_Bars_Mode_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public VIEW_Pure_Bars_Mode_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("VIEW_pure_bars_mode"),new ImageIcon(ClassLoader.getSystemResource("icons/table_mode_pure_bars.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("VIEW_pure_bars_mode_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				table.getTable().setDisplayMode(3);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}

	static class VIEW_Auto_Normalize_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public VIEW_Auto_Normalize_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("VIEW_auto_normalize"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			// The long description reuses the pure bars mode key.
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("VIEW_pure_bars_mode_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Reads the current auto-normalize flag and sets its negation, so each click flips
				// it: true becomes false and false becomes true.
				table.getTable().autoNormalize(!table.getTable().autoNormalize());
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}

	static class VIEW_Toggle_Experience_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		/**
		 * Holds whether experience is currently shown, and starts as false until setMode is
		 * called. actionPerformed asks for the opposite state but never changes this field; only
		 * setMode does.
		 */
		boolean show;
		public VIEW_Toggle_Experience_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("VIEW_show_experience"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("VIEW_toggle_experience_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// With show false the table is asked to show experience, and with show true to
				// hide it, followed by the size check for a visible frame.
				table.getTable().showExperience(!show);
				if (table.isVisible()) table.checkMinimumSizeConstraint();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
		
		public void setMode(boolean show)
		{
			this.show = show;
			// The label key follows show: true gives VIEW_hide_experience and false gives
			// VIEW_show_experience.
			putValue(Action.NAME,show? GarverenGUIConstants.get("VIEW_hide_experience") :GarverenGUIConstants.get("VIEW_show_experience"));
		}
	}
	
	static class VIEW_Toggle_Fading_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		/**
		 * Same pattern as the experience toggle: this field changes only through setMode, and
		 * actionPerformed requests its negation.
		 */
		boolean show;
		public VIEW_Toggle_Fading_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("VIEW_show_fading"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("VIEW_toggle_fading_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				table.getTable().showFading(!show);
				if (table.isVisible()) table.checkMinimumSizeConstraint();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
		
		public void setMode(boolean show)
		{
			this.show = show;
			putValue(Action.NAME,show? GarverenGUIConstants.get("VIEW_hide_fading") : GarverenGUIConstants.get("VIEW_show_fading"));
		}
	}

	static class VIEW_Toggle_State_Value_Labels_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		int mode;
		public VIEW_Toggle_State_Value_Labels_Action(NodeTableFrameInterface table)
		{
			super("",new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			// The starting mode and label are read from the table at construction, so the first
			// click flips away from the table's actual display mode.
			mode = table.getTable().getStateDisplayMode();
			setMode(mode);
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("VIEW_Toggle_State_Value_Labels_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				// Mode 0 flips to 1, and any other value flips to 0. The local variable shadows
				// the field, which setMode updates only after setStateDisplayMode and
				// updateChildTables succeed, so a failure leaves the field at the old mode.
				// Starting from 0, the table gets 1, child tables refresh, and the label becomes
				// VIEW_show_state_values.
				int mode = this.mode == 0 ? 1 : 0;
				table.getTable().setStateDisplayMode(mode);
				table.getNode().updateChildTables();
				setMode(mode);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
		
		public void setMode(int mode)
		{
			this.mode = mode;
			// Mode 0 gives the VIEW_show_state_labels text, and every other mode gives
			// VIEW_show_state_values.
			putValue(Action.NAME,mode == 0? GarverenGUIConstants.get("VIEW_show_state_labels") : GarverenGUIConstants.get("VIEW_show_state_values"));
		}
	}
	static class VIEW_Table_Precision_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public VIEW_Table_Precision_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("VIEW_Table_Precision"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			this.table = table;
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("VIEW_Table_Precision_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			// Placed 10 pixels right and down from the table's screen origin, as the color chart
			// dialog is; this action also has no try block.
			TablePrecisionDialog tpd = new TablePrecisionDialog(table.getTable());
			tpd.pack();
			Point p = new Point(10,10);
			SwingUtilities.convertPointToScreen(p,table.getTable());
			tpd.setLocation(p);
			tpd.setVisible(true);
		}
	}
	/**
	 * Holds no frame reference: it toggles the table mode of whichever network frame is selected
	 * at the time of the click.
	 */
	static class VIEW_Table_Mode_Action extends NodeTableEvent
	{
		public VIEW_Table_Mode_Action()
		{
			super(GarverenGUIConstants.get("VIEW_Table_Mode"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("VIEW_Table_Mode_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				Garveren.mainFrame.getSelectedNetworkFrame().toggleTableMode();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	static class VIEW_Show_Node_Action extends NodeTableEvent
	{
		NodeTableFrameInterface table;
		public VIEW_Show_Node_Action(NodeTableFrameInterface table)
		{
			super(GarverenGUIConstants.get("VIEW_Show_Node"),new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("VIEW_Show_Node_LONG_DESC"));
			this.table = table;
		}

		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				Node node = table.getNode();
				// The node's own panel selects it, and then the main frame's selected network
				// frame scrolls to the node's bounding box.
				node.panel.selectNode(node);
				Garveren.mainFrame.getSelectedNetworkFrame().scrollTo(node.getBoundingBox(false));
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
}
