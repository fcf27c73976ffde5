/*
 * Builds the editor for a distribution function, which holds one expression field and one Fx
 * button per state of the edited node, or a single utility row for other nodes. It also builds
 * display names for nodes. The state fields feed getStringExpression for preview text, and
 * getExpression parses each field against the node's model into a DistributionDistribution.
 * fromExpression loads an existing distribution back into the fields in operand order. Focus and
 * button listeners record the last active field in activeTextField, so that
 * getStringExpression(String) can put a sub-expression in that field's place. DistributionFunction
 * reads the node field from its constructor, so node must be set before one is created.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.DistributionDistribution;
import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.ExpressionList;
import COM.garveren.HAPI.ParseListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ListIterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// This file holds the distribution function editor, a helper that builds display names
// for nodes, and a parser listener of the ExpressionBuilderPanel class.
public class ExpressionBuilderPanel extends JPanel
{

	private Node node;
	private Expression expression;
	private JPanel pane;
	private Expression result;
	/**
	 * Passed as the parse listener to every Expression.stringToExpression call in this code.
	 */
	ExpressionParser expressionParser;
	/**
	 * Told through a ChangeEvent when a state's Fx button is pressed; if it is null, pressing the
	 * button only changes the mode.
	 */
	private ChangeListener functionListener;
	/**
	 * Preferred size of the scroll pane that holds the per-state rows.
	 */
	private Dimension argScrollDim = new Dimension(200, 100);
	private Dimension wrapPanelDim = new Dimension(450, 320);

	private class ExpressionParser implements ParseListener
	{

		public void parseError(int _lineNumber, String _message)
		{
		}
	}

	private class DistributionFunction extends Function
	{

		/**
		 * One field per state, in state-index order, and that order is kept in the built
		 * expression; stateButtons lines up with it by index.
		 */
		Vector<ParentInserterField> stateFunctions;
		Vector<JButton> stateButtons;
		/**
		 * Holds only the last field created by the construction loop; each listener uses the index
		 * it was given.
		 */
		ParentInserterField tempExpression;

		public DistributionFunction()
		{
			super();
			expressionType = 73;
			name = "Distribution";
			termType = -1;
			stateFunctions = new Vector<ParentInserterField>();
			stateButtons = new Vector<JButton>();
			createFunctionPanel();
		}

		public String getDescription()
		{
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Distribution");
		}

		/**
		 * While expressionField is disabled, the text is built from the state fields, and an empty
		 * field shows as "?". With two states holding "0.5" and nothing, the result is
		 * "Distribution (0.5 ,?)".
		 */
		public String getStringExpression()
		{
			if (expressionField.isEnabled())
			{
				return expressionField.getText();
			}

			String expr = name + " (";
			String exprPart;

			for (int i = 0; i < stateFunctions.size(); i++)
			{
				exprPart = stateFunctions.get(i).getText();
				if (exprPart.length() <= 0)
				{
					exprPart = "?";
				}
				if (i == 0)
				{
					expr = expr + exprPart;
				}
				else
				{
					expr = expr + " ," + exprPart;
				}
			}

			return expr + ")";
		}

		/**
		 * Same layout as the overload above, but the field equal to activeTextField shows
		 * subExpression in place of its own text. An empty substitute still shows as "?".
		 */
		public String getStringExpression(String subExpression)
		{

			String expr = name + " (";
			String exprPart;
			ParentInserterField spif;

			for (int i = 0; i < stateFunctions.size(); i++)
			{
				exprPart = "";
				spif = stateFunctions.get(i);
				if (spif.equals(activeTextField))
				{
					exprPart = subExpression;
				}
				else
				{
					exprPart = spif.getText();
				}

				if (exprPart.length() <= 0)
				{
					exprPart = "?";
				}
				if (i == 0)
				{
					expr = expr + exprPart;
				}
				else
				{
					expr = expr + " ," + exprPart;
				}
			}

			return expr + ")";
		}

		//return function as expression
		public Expression getExpression()
		{
			// Stays null if a parse or construction step throws, so every failure path ends in
			// null.
			DistributionDistribution exp = null;
			ExpressionList el = new ExpressionList();
			try
			{
				for (int i = 0; i < stateFunctions.size(); i++)
				{
					// Each field is parsed on its own in state order. The first one that fails
					// stops the loop and goes to the matching catch below.
					el.add(Expression.stringToExpression(stateFunctions.get(i).getText(), node.getAPINode().getModel(), expressionParser));
				}
				exp = new DistributionDistribution(el);
			}
			catch (ExceptionUsage excp)
			{
				new GarverenGUIError(excp.getMessage());
				return null;
			}
			catch (ExceptionSyntax excp)
			{
				new GarverenGUIError(excp.getMessage());
				return null;
			}
			catch (ExceptionInvalidExpression excp)
			{
				new GarverenGUIError(excp.getMessage());
				return null;
			}
			catch (ExceptionInappropriateArguments excp)
			{
				new GarverenGUIError(excp.getMessage());
				return null;
			}
			catch (ExceptionInsufficientStateRange excp)
			{
				new GarverenGUIError(excp.getMessage());
				return null;
			}
			catch (ExceptionDivisionByZero excp)
			{
				new GarverenGUIError(excp.getMessage());
				return null;
			}
			catch (ExceptionInvalidStateValues excp)
			{
				new GarverenGUIError(excp.getMessage());
				return null;
			}
			catch (ExceptionComputationFailed excp)
			{
				new GarverenGUIError(excp.getMessage());
				return null;
			}
			catch (Exception excp)
			{
				// Any other exception is reported the same way, and control falls through to
				// return exp, which is still null.
				new GarverenGUIError(excp);
			}
			return exp;
		}

		public void createFunctionPanel()
		{
			try
			{
				// If fetching the parents fails, the error is shown and parents keeps whatever
				// value it held before.
				parents = node.getAPINode().getParents();
			}
			catch (Exception ex)
			{
				new GarverenGUIError(ex);
			}

			// Outer panel that receives everything built below.
			result = new JPanel(new BorderLayout());
			JPanel mainPanel = new JPanel(new BorderLayout());
			JPanel picturePanel = new JPanel(new BorderLayout());
			picturePanel.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/functionArguments.gif"))), BorderLayout.NORTH);
			TitledPanel argumentsPanel = new TitledPanel("Arguments(" + name + ")");

			argumentsPanel.setLayout(new BorderLayout());

			int numberStates = 0;

			try
			{
				// The check is on the GUI node, but the cast is on its API node. A node of any
				// other kind gets a single row labelled as utility.
				if (node instanceof DiscreteChanceNode)
				{
					numberStates = ((COM.garveren.HAPI.DiscreteChanceNode) node.getAPINode()).getNumberOfStates();
				}
				else
				{
					numberStates = 1;
				}

			}
			catch (Exception ex)
			{
				// If the state count cannot be read, numberStates stays 0, the GridLayouts below
				// take any number of rows, and no state rows are built.
				new GarverenGUIError(ex);
			}

			JPanel statesParentPanel = new JPanel(new GridLayout(numberStates, 1));
			JPanel functionsGridPanel = new JPanel(new GridLayout(numberStates, 1));
			JPanel statesPanel = new JPanel(new BorderLayout());
			JPanel functionsPanel = new JPanel(new BorderLayout());
			JScrollPane functionsScroll = new JScrollPane(functionsPanel);
			functionsScroll.setPreferredSize(argScrollDim);

			// If reading a label throws, this variable keeps its previous value, so the row shows
			// the error text (first row) or the label of the row before.
			String stateName = GarverenGUIConstants.get("str_error");

			for (int i = 0; i < numberStates; i++)
			{
				try
				{
					if (node instanceof DiscreteChanceNode)
					{
						stateName = ((COM.garveren.HAPI.DiscreteChanceNode) node.getAPINode()).getStateLabel(i);
					}
					else
					{
						stateName = GarverenGUIConstants.get("str_utility");
					}

				}
				catch (Exception ex)
				{
					new GarverenGUIError(ex);
				}
				statesParentPanel.add(new JLabel(stateName));

				JPanel tempPanel = new JPanel(new BorderLayout());
				tempExpression = new ParentInserterField(parents);
				tempExpression.getDocument().addDocumentListener(this.new ExpressionDocumentListener());
				// Each document is tagged "text" followed by the state index, which sets it apart
				// from the "expressionField" document.
				tempExpression.getDocument().putProperty("name", "text" + i);
				// The listeners capture i, so each keeps pointing at its own row even though
				// tempExpression is overwritten on the next pass.
				tempExpression.addFocusListener(this.new DistributionFocusAdapter(i));

				JButton tempButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Fx"));
				tempButton.addActionListener(this.new DistributionActionListener(i));

				tempPanel.add(tempExpression);
				tempPanel.add(tempButton, BorderLayout.EAST);

				stateButtons.add(tempButton);
				stateFunctions.add(tempExpression);
				functionsGridPanel.add(tempPanel);
			}

			statesPanel.add(functionsGridPanel);

			statesPanel.add(statesParentPanel, BorderLayout.WEST);

			functionsPanel.add(statesPanel, BorderLayout.NORTH);

			argumentsPanel.add(functionsScroll, BorderLayout.NORTH);

			mainPanel.add(argumentsPanel, BorderLayout.CENTER);

			JPanel expressionPanel = new JPanel(new BorderLayout(5, 5));
			expressionField = new ParentInserterField(parents, 30);
			// Starts disabled, so getStringExpression builds its text from the state fields until
			// the Edit button changes this.
			expressionField.setEnabled(false);
			expressionField.getDocument().addDocumentListener(new Expression1DocumentListener());
			expressionField.getDocument().putProperty("name", "expressionField");

			expressionLabel = new JLabel("<html><B>"+GarverenGUIConstants.get("EBW_LABEL_Local_Exp")+"</B></html>");
			JPanel fieldPanel = new JPanel(new BorderLayout(5, 5));
			editButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Edit"));
			editButton.addActionListener(this.new EditListener());

			fieldPanel.add(expressionField, BorderLayout.CENTER);
			fieldPanel.add(editButton, BorderLayout.EAST);

			expressionPanel.add(expressionLabel, BorderLayout.WEST);
			expressionPanel.add(fieldPanel, BorderLayout.SOUTH);

			mainPanel.add(expressionPanel, BorderLayout.SOUTH);

			JPanel wrapPanel = new JPanel(new BorderLayout(5, 5));
			wrapPanel.setPreferredSize(wrapPanelDim);
			JPanel descriptionPanel = new JPanel(new GridLayout(1, 1));
			String description = getDescription();
			descriptionPanel.add(new JLabel(description), 0);

			wrapPanel.add(mainPanel, BorderLayout.NORTH);

			wrapPanel.add(descriptionPanel, BorderLayout.CENTER);
			result.add(wrapPanel, BorderLayout.CENTER);
		}

		/**
		 * Toggles only the per-state fields and buttons; expressionField and editButton are left
		 * as they are.
		 */
		public void setEditMode(boolean edit)
		{
			for (int i = 0; i < stateFunctions.size(); i++)
			{
				stateFunctions.get(i).setEnabled(edit);
			}
			for (int i = 0; i < stateButtons.size(); i++)
			{
				stateButtons.get(i).setEnabled(edit);
			}
		}

		public void fromExpression(Expression expressionTree)
		{
			if (expressionTree == null)
			{
				return;
			}
			// Needs the exact class, so a subclass of DistributionDistribution is ignored as well.
			if (!expressionTree.getClass().equals(DistributionDistribution.class))
			{
				return;
			}

			Expression exp;
			DistributionDistribution exp1;
			try
			{
				exp1 = (DistributionDistribution) expressionTree;
				ExpressionList el = exp1.getOperands();
				int i = 0;
				ListIterator listIt = el.listIterator(0);
				// Operands fill fields in order. Extra operands are dropped, and if there are
				// fewer operands than fields, the later fields keep their current text.
				while (listIt.hasNext() && i < stateFunctions.size())
				{
					exp = (Expression) listIt.next();
					stateFunctions.get(i++).setText(exp.expressionToString());
				}

			}
			catch (Exception ex)
			{
				new GarverenGUIError(ex);
			}
		}

		private class DistributionActionListener implements ActionListener
		{

			int index;

			public DistributionActionListener(int i)
			{
				index = i;
			}

			public void actionPerformed(ActionEvent e)
			{
				String subExpr;
				Expression exp;

				subExpr = stateFunctions.get(index).getText();
				ParentInserterField spif = stateFunctions.get(index);
				exp = null;
				// An empty field is not parsed. A parse failure is swallowed, so in both cases exp
				// stays null.
				if (subExpr.length() > 0)
				{
					try
					{
						exp = Expression.stringToExpression(subExpr, node.getAPINode().getModel(), expressionParser);
					}
					catch (Exception excp)
					{
					}
				}

				setNextMode(17);
				if (functionListener != null)
				{
					// Marks this row as the target of the sub-expression that the listener will
					// build.
					activeTextField = spif;
					Object source;
					if (exp == null)
					{
						// EventObject rejects a null source, so a plain Object is sent when there
						// is no parsed expression.
						source = new Object();
					}
					else
					{
						source = exp;
					}
					functionListener.stateChanged(new ChangeEvent(source));
				}
			}
		}

		private class DistributionFocusAdapter extends FocusAdapter
		{

			int index;

			public DistributionFocusAdapter(int i)
			{
				index = i;
			}

			public void focusGained(FocusEvent e)
			{
				// Keeps activeTextField on the last focused state field, which
				// getStringExpression(String) then replaces.
				activeTextField = stateFunctions.get(index);
			}
		}
	}

	private class TempNode
	{

		COM.garveren.HAPI.Node apiNode;
		Node node;
		String name, label = "";

		/**
		 * For an output clone, the label is the instance label (or its name), a dot, then the node
		 * label (or its name). If neither label was set, it is cleared. An instance labelled ""
		 * and named "I1" holding a node labelled "Cost" gives "I1.Cost".
		 */
		public TempNode(Node node_)
		{
			node = node_;
			try
			{
				name = node.getAPINode().getName();
				if (node.isOutputClone())
				{
					COM.garveren.HAPI.InstanceNode instanceNode = (COM.garveren.HAPI.InstanceNode) node.getAPINode().getInstance();

					//build element label
					boolean hasLabel = false;

					String instanceLabel = instanceNode.getLabel();

					if (instanceLabel != null && instanceLabel.length() != 0)
					{
						label = instanceLabel + ".";
						hasLabel = true;
					}
					else
					{
						label = instanceNode.getName() + ".";
					}

					String nodeLabel = node.getLabel();
					if (nodeLabel != null && nodeLabel.length() != 0)
					{
						label = label + nodeLabel;
						hasLabel = true;
					}
					else
					{
						label = label + node.getName();
					}

					if (!hasLabel)
					{
						label = "";
					}
				}
				else
				{
					label = node.getAPINode().getLabel();
				}

				//remove end of lines
				label = (label == null) ? "" : label.replace('\n', ' ');
			}
			catch (Exception excp)
			{
				new GarverenGUIError(excp);
			}
		}

		public String getName()
		{
			return name;
		}

		/**
		 * With label "I1.Cost" and name "C", this shows "I1.Cost (C)"; with no label, only the
		 * name.
		 */
		public String toString()
		{

			if (label.length() > 0)
			{
				return label + " (" + name + ")";
			}
			else
			{
				return name;
			}
		}

		/**
		 * Two instances are equal when their names match, whatever their labels, and only exact
		 * TempNode objects can match.
		 */
		public boolean equals(Object o)
		{
			if (o.getClass() != TempNode.class)
			{
				return false;
			}
			return ((TempNode) o).name.equals(name);
		}
	}
}
