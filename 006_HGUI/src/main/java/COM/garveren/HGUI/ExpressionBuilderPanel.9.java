/*
 * Builds the editing panels for two expression functions of a node: a truncate call with two
 * required argument fields and an optional third, and a noisy-OR distribution over the node's
 * Boolean parents. Each function renders its controls as expression text and parses them into HAPI
 * expression objects using the node's model and the shared expression parser. The noisy-OR
 * function can also load an existing distribution back into its controls. Its table selection, the
 * current-inhibitor field and the local expression field stay in step through listeners, and the
 * focused field is tracked in activeTextField. Parse failures are reported through
 * GarverenGUIError, and the function then returns null.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanExpression;
import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.ExpressionList;
import COM.garveren.HAPI.NodeExpression;
import COM.garveren.HAPI.NoisyOrDistribution;
import COM.garveren.HAPI.TruncateExpression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

public class ExpressionBuilderPanel extends JPanel
{
	/**
	 * The node whose expression is built; its API node supplies the model for parsing, and its
	 * parents feed the inserter fields and the inhibitor table.
	 */
	private Node node;
	private Expression expression;

	// The main GarverenGUI frame
	private GarverenGUIFrame guiFrame;

	private JPanel pane;

	private Expression result;

	// The Expression Function that is currently being edited.
	private Function function;

	// The expression parser.
	ExpressionParser expressionParser;

	// Preferred size of the panel wrapping each function
	private Dimension wrapPanelDim = new Dimension( 450, 320 );

	/**
	 * Edits a truncate call; the argument field text is the source for both the rendered string
	 * and the parsed expression.
	 */
	private class TruncateFunction extends ExpressionBuilderPanel.Function
	{
		public TruncateFunction()
		{
			super();
			expressionType = 75;
			name = "truncate";
			termType = 7;
			optionalExists = true;
			createFunctionPanel();
			// select1 to select3 are used right after createFunctionPanel, so that call must leave
			// them non-null.
			select1.addActionListener( new ExpressionBuilderPanel.Function.Select1Listener( 3 ) );
			select2.addActionListener( new ExpressionBuilderPanel.Function.Select2Listener( 3 ) );
			select3.addActionListener( new ExpressionBuilderPanel.Function.Select3Listener( 12 ) );
		}

		public String getDescription()
		{
			return GarverenGUIConstants.get( "EBW_DESCRIPTION_Truncate" );
		}

		public String getStringExpression()
		{
			// When the local expression field is enabled for manual editing, its text takes
			// precedence over the argument fields.
			if ( expressionField.isEnabled() )
			{
				return expressionField.getText();
			}

			String retval;
			String[] args = getArguments();
			// A third argument that is the same object as the "?" literal is left out; for example
			// x, 0 and "?" give "truncate (x, 0)", while x, 0, 5 give "truncate (x, 0, 5)".
			if ( args[ 2 ] == "?" )
			{
				retval = name + " (" + args[ 0 ] + ", " + args[ 1 ] + ")";
			}
			else
			{
				retval = name + " (" + args[ 0 ] + ", " + args[ 1 ] + ", " + args[ 2 ] + ")";
			}
			return retval;
		}

		/**
		 * Renders the same way, but the arguments come from getArguments(selectedText) and the
		 * manual expression field is never consulted.
		 */
		public String getStringExpression( String selectedText )
		{
			String retval;
			String[] args = getArguments( selectedText );
			if ( args[ 2 ] == "?" )
			{
				retval = name + " (" + args[ 0 ] + ", " + args[ 1 ] + ")";
			}
			else
			{
				retval = name + " (" + args[ 0 ] + ", " + args[ 1 ] + ", " + args[ 2 ] + ")";
			}
			return retval;
		}

		public Expression getExpression()
		{
			// All three fields are parsed against the node's model, and a null third result
			// selects the two-argument form. HAPI failures are reported by message, any other
			// exception is reported whole, and null is returned in every failing case.
			try
			{
				Expression exp1 = Expression.stringToExpression( text1.getText(), node.getAPINode().getModel(), expressionParser );
				Expression exp2 = Expression.stringToExpression( text2.getText(), node.getAPINode().getModel(), expressionParser );
				Expression exp3 = Expression.stringToExpression( text3.getText(), node.getAPINode().getModel(), expressionParser );
				if ( exp3 != null )
				{
					return new TruncateExpression( exp1, exp2, exp3 );
				}
				return new TruncateExpression( exp1, exp2 );
			}
			catch ( ExceptionUsage e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionSyntax e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionInvalidExpression e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionInappropriateArguments e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionInsufficientStateRange e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionDivisionByZero e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionInvalidStateValues e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionComputationFailed e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( Exception e )
			{
				new GarverenGUIError( e );
			}
			return null;
		}
	}
	/**
	 * Edits a noisy-OR distribution: one inhibitor probability per Boolean parent, edited one
	 * table row at a time, plus a default inhibitor.
	 */
	private class NoisyOrFunction extends ExpressionBuilderPanel.Function
	{
		JTable inhibitorProbs;
		JButton next;
		/**
		 * Count of Boolean parents, capped at 2 because the code only tests for at least one and
		 * at least two.
		 */
		int booleanParents;

		public NoisyOrFunction()
		{
			super();
			expressionType = 74;
			// name must be set before createFunctionPanel, which uses it in the arguments title.
			// booleanParents must start at 0 because that call counts upward from it.
			name = "NoisyOR";
			termType = -1;
			booleanParents = 0;
			createFunctionPanel();
		}

		public String getDescription()
		{
			return GarverenGUIConstants.get( "EBW_DESCRIPTION_Noisy_Or" );
		}

		public String getStringExpression()
		{
			if ( expressionField.isEnabled() )
			{
				return expressionField.getText();
			}
			// Writes a name and probability pair for each row, then the literal true, then the
			// default inhibitor. Rows A 0.2 and B 0.3 with a default of 1 give "NoisyOR (A, 0.2,
			// B, 0.3, true, 1)"; with no rows the result is "NoisyOR (true, 1)".
			String retval = name + " (";

			// Every exception is swallowed, so a failure partway through still returns the text
			// built so far, closed with a parenthesis.
			try
			{
				InhibitorModel im = ( InhibitorModel ) inhibitorProbs.getModel();
				for ( int i = 0; i < im.getRowCount(); i++ )
				{
					if ( i == 0 )
					{
						retval += ( ( Node ) im.getValueAt( i, 0 ) ).getAPINode().getName();
					}
					else
					{
						retval += ", " + ( ( Node ) im.getValueAt( i, 0 ) ).getAPINode().getName();
					}
					retval += ", " + im.getValueAt( i, 1 ).toString();
				}
				if ( im.getRowCount() == 0 )
				{
					retval += "true";
				}
				else
				{
					retval += ", true";
				}

				String inhibAlternative = text2.getText();
				// An empty default inhibitor is rendered as the "?" placeholder.
				if ( inhibAlternative.length() == 0 )
				{
					inhibAlternative = "?";
				}
				retval += ", " + inhibAlternative;
			}
			catch ( ExceptionGarveren e )
			{
			}
			catch ( Exception e )
			{
			}

			retval += ")";
			return retval;
		}

		/**
		 * Differs only in the default inhibitor: when text2 is the active field, selectedText
		 * replaces its value even if empty. The manual expression field is not consulted.
		 */
		public String getStringExpression( String selectedText )
		{
			String retval = name + " (";
			try
			{
				InhibitorModel im = ( InhibitorModel ) inhibitorProbs.getModel();
				for ( int i = 0; i < im.getRowCount(); i++ )
				{
					if ( i == 0 )
					{
						retval += ( ( Node ) im.getValueAt( i, 0 ) ).getAPINode().getName();
					}
					else
					{
						retval += ", " + ( ( Node ) im.getValueAt( i, 0 ) ).getAPINode().getName();
					}
					retval += ", " + im.getValueAt( i, 1 ).toString();
				}
				if ( im.getRowCount() == 0 )
				{
					retval += "true";
				}
				else
				{
					retval += ", true";
				}

				String inhibAlternative = text2.getText();
				if ( text2.equals( activeTextField ) )
				{
					inhibAlternative = selectedText;
				}
				else if ( inhibAlternative.length() == 0 )
				{
					inhibAlternative = "?";
				}

				retval += ", " + inhibAlternative;
			}
			catch ( ExceptionGarveren e )
			{
			}
			catch ( Exception e )
			{
			}
			retval += ")";
			return retval;
		}

		public Expression getExpression()
		{
			try
			{
				InhibitorModel im = ( InhibitorModel ) inhibitorProbs.getModel();
				// Operands follow the same order as the string form: node and probability pairs,
				// then true, then the parsed default inhibitor.
				ExpressionList elist = new ExpressionList();
				for ( int i = 0; i < im.getRowCount(); i++ )
				{
					elist.add( new NodeExpression( ( ( Node ) im.getValueAt( i, 0 ) ).getAPINode() ) );
					elist.add( Expression.stringToExpression( im.getValueAt( i, 1 ).toString(), node.getAPINode().getModel(), expressionParser ) );
				}
				elist.add( new BooleanExpression( true ) );
				elist.add( Expression.stringToExpression( text2.getText(), node.getAPINode().getModel(), expressionParser ) );
				return new NoisyOrDistribution( elist );
			}
			catch ( ExceptionUsage e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionSyntax e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionInvalidExpression e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionInappropriateArguments e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionInsufficientStateRange e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionDivisionByZero e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionInvalidStateValues e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( ExceptionComputationFailed e )
			{
				new GarverenGUIError( e.getMessage() );
			}
			catch ( Exception e )
			{
				new GarverenGUIError( e );
			}
			return null;
		}

		/**
		 * Builds the inhibitor table, the current and default inhibitor fields with their buttons,
		 * the local expression field and the description, and places them all in result.
		 */
		public void createFunctionPanel()
		{
			// Find the parents of the node.
			try
			{
				// If this fails, the error is reported and parents keeps its previous value for
				// the inserter fields created below.
				parents = node.getAPINode().getParents();
			}
			catch ( Exception e )
			{
				new GarverenGUIError( e );
			}
			expressionField = new ParentInserterField( parents, 30 );
			result = new JPanel( new BorderLayout() );
			JPanel panel = new JPanel( new BorderLayout() );

			JPanel pFnImage = new JPanel( new BorderLayout() );
			JLabel label2 = new JLabel( new ImageIcon( ClassLoader.getSystemResource( "icons/functionArguments.gif" ) ) );
			pFnImage.add( label2, BorderLayout.NORTH );

			TitledPanel wrapPanel = new TitledPanel( "Arguments(" + name + ")" );
			wrapPanel.setLayout( new BorderLayout() );
			JLabel label21 = new JLabel( "Inhibitor Probabilities" );

			text1 = new ParentInserterField( parents, 25 );
			// Selecting a row copies that parent's probability into text1, so text1 shows the
			// selected row's inhibitor.
			inhibitorProbs = new JTable( new InhibitorModel( node ) )
			{
				public void valueChanged( ListSelectionEvent e )
				{
					super.valueChanged( e );
					int row = getSelectedRow();
					if ( row > -1 )
					{
						text1.setText( getModel().getValueAt( row, 1 ).toString() );
					}
				}

			};
			inhibitorProbs.getColumnModel().getColumn( 1 ).setPreferredWidth( 30 );
			inhibitorProbs.setShowGrid( false );
			// Single selection, because text1 edits exactly one row at a time.
			inhibitorProbs.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			inhibitorProbs.setBackground( Color.white );
			inhibitorProbs.setTableHeader( null );
			JScrollPane parentList = new JScrollPane( inhibitorProbs );
			parentList.setPreferredSize( new Dimension( 200, 50 ) );
			parentList.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ) );
			parentList.getViewport().setBackground( Color.white );

			ListIterator li = node.getParents().listIterator( 0 );
			// Both this count and the table rows use the same exact-class BooleanDCNode test, so a
			// positive count guarantees that row 0 exists.
			while ( li.hasNext() && booleanParents < 2 )
			{
				if ( ( ( Node ) li.next() ).getAPINode().getClass().equals( BooleanDCNode.class ) )
				{
					booleanParents++;
				}
			}
			if ( booleanParents > 0 )
			{
				// This selection fires valueChanged before text1's document listener is attached,
				// so loading text1 here does not write back into the table.
				inhibitorProbs.setRowSelectionInterval( 0, 0 );
			}

			JLabel inhibLegend = new JLabel( "Current Inhibitor" );
			inhibLegend.setEnabled( booleanParents > 0 );
			JLabel alternLegend = new JLabel( "Default Inhibitor" );

			JPanel inhibLabels = new JPanel( new BorderLayout() );
			JPanel labels = new JPanel( new GridLayout( 2, 1 ) );
			labels.add( inhibLegend );
			labels.add( alternLegend );

			JPanel inhibFields = new JPanel( new GridLayout( 2, 1 ) );
			text1.setEnabled( booleanParents > 0 );
			// The initial 0 matches the Double 0 that every row starts with; the listener attached
			// below then copies each later edit into the selected row.
			text1.setText( "0" );
			text1.addFocusListener( new FocusAdapter()
			{
				public void focusGained( FocusEvent e )
				{
					// Recording the focused field lets getStringExpression(selectedText) tell
					// whether text2 is the one being filled.
					activeTextField = text1;
				}
			} );
			text1.getDocument().addDocumentListener( new NoisyOrDocumentListener() );
			text1.getDocument().putProperty( "name", "text1" );
			text2 = new ParentInserterField( parents, 25 );
			text2.setText( "1" );
			text2.addFocusListener( new FocusAdapter()
			{
				public void focusGained( FocusEvent e )
				{
					activeTextField = text2;
				}
			} );
			// The default inhibitor gets a different listener, since it has no table row to
			// update.
			text2.getDocument().addDocumentListener( new ExpressionDocumentListener() );
			text2.getDocument().putProperty( "name", "text2" );
			inhibFields.add( text1 );
			inhibFields.add( text2 );

			JPanel panel10 = new JPanel( new GridLayout( 2, 1 ) );
			JPanel nxtPanel = new JPanel( new GridLayout( 1, 2 ) );
			select1 = new JButton( GarverenGUIConstants.get( "EBW_BUTTON_Fx" ) );
			select1.setEnabled( booleanParents > 0 );
			select1.addActionListener( new Select1Listener( 16 ) );
			next = new JButton( "Next" );
			next.setEnabled( booleanParents > 1 );
			next.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					// Advances the selection and wraps around. With three rows, row 2 goes to 0;
					// with no selection, -1 becomes row 0.
					int index = inhibitorProbs.getSelectedRow() + 1;
					if ( index >= inhibitorProbs.getModel().getRowCount() )
					{
						index = 0;
					}
					inhibitorProbs.setRowSelectionInterval( index, index );
				}

			} );
			nxtPanel.add( select1 );
			nxtPanel.add( next );
			JPanel panel11 = new JPanel( new BorderLayout() );
			select2 = new JButton( GarverenGUIConstants.get( "EBW_BUTTON_Fx" ) );
			select2.addActionListener( new Select2Listener( 16 ) );
			panel11.add( select2, BorderLayout.WEST );
			panel10.add( nxtPanel );
			panel10.add( panel11 );

			inhibLabels.add( labels, BorderLayout.WEST );
			inhibLabels.add( inhibFields, BorderLayout.CENTER );
			inhibLabels.add( panel10, BorderLayout.EAST );

			wrapPanel.add( label21, BorderLayout.NORTH );
			wrapPanel.add( parentList, BorderLayout.CENTER );
			wrapPanel.add( inhibLabels, BorderLayout.SOUTH );

			panel.add( wrapPanel, BorderLayout.CENTER );

			JPanel panel2 = new JPanel( new BorderLayout( 5, 5 ) );

			// The field starts disabled, so getStringExpression builds its text from the controls
			// until the field is enabled.
			expressionField.setEnabled( false );
			expressionField.getDocument().addDocumentListener( new Expression1DocumentListener() );
			expressionField.getDocument().putProperty( "name", "expressionField" );
			expressionLabel = new JLabel( "<html><B>" + GarverenGUIConstants.get( "EBW_LABEL_Local_Exp" ) + "</B></html>" );
			JPanel panel3 = new JPanel( new BorderLayout( 5, 5 ) );
			editButton = new JButton( GarverenGUIConstants.get( "EBW_BUTTON_Edit" ) );
			editButton.addActionListener( new EditListener() );

			panel3.add( expressionField, BorderLayout.CENTER );
			panel3.add( editButton, BorderLayout.EAST );

			panel2.add( expressionLabel, BorderLayout.WEST );
			panel2.add( panel3, BorderLayout.SOUTH );
			panel.add( panel2, BorderLayout.SOUTH );

			JPanel wrapPane = new JPanel( new BorderLayout( 5, 5 ) );
			wrapPane.setPreferredSize( wrapPanelDim );
			JPanel layout = new JPanel( new GridLayout( 1, 1 ) );

			String description = getDescription();
			JLabel labelD = new JLabel( description );

			layout.add( labelD, 0 );

			wrapPane.add( panel, BorderLayout.NORTH );
			wrapPane.add( layout, BorderLayout.CENTER );
			result.add( wrapPane, BorderLayout.CENTER );
		}

		/**
		 * When editing is turned on, the per-parent controls are enabled only if at least one
		 * Boolean parent exists, and Next only if at least two. The default inhibitor controls
		 * follow the mode directly.
		 */
		public void setEditMode( boolean mode )
		{
			if ( mode == true )
			{
				text1.setEnabled( booleanParents > 0 );
				select1.setEnabled( booleanParents > 0 );
				next.setEnabled( booleanParents > 1 );
			}
			else
			{
				text1.setEnabled( mode );
				select1.setEnabled( mode );
				next.setEnabled( mode );
			}
			// The default-inhibitor field and its button do not depend on Boolean parents, because
			// getExpression always appends a default inhibitor.
			text2.setEnabled( mode );
			select2.setEnabled( mode );
		}

		public void fromExpression( Expression exp )
		{
			// Only an exact NoisyOrDistribution is loaded; null or any other class, including a
			// subclass, leaves the controls unchanged.
			if ( exp == null )
			{
				return;
			}
			if ( !exp.getClass().equals( NoisyOrDistribution.class ) )
			{
				return;
			}
			try
			{
				ExpressionList elist = ( ( NoisyOrDistribution ) exp ).getOperands();
				int i = 0;
				InhibitorModel im = ( InhibitorModel ) inhibitorProbs.getModel();
				// Each NodeExpression fills the next row's parent, and the operand after it fills
				// the probability. Other operands are skipped, and reading stops once every row is
				// filled. For operands A, 0.2, B, 0.3, true, 1 and two rows, the rows become A 0.2
				// and B 0.3.
				for ( ListIterator li = elist.listIterator( 0 ); li.hasNext() && i < im.getRowCount(); )
				{
					Expression member = ( Expression ) li.next();
					if ( member.getClass().equals( NodeExpression.class ) )
					{
						// The API node is mapped back to its GUI node through the selected
						// project's network panel, so row order follows the expression rather than
						// the parents list.
						im.setValueAt( guiFrame.getSelectedProjectFrame().networkPanel.getNode( ( ( NodeExpression ) member ).getNode() ), i, 0 );
						if ( li.hasNext() )
						{
							im.setValueAt( ( ( Expression ) li.next() ).expressionToString(), i, 1 );
						}
						i++;
					}
				}
				if ( elist.size() > 0 )
				{
					// The last operand is taken as the default inhibitor, matching the order in
					// which getExpression writes it.
					Expression member = ( Expression ) elist.get( elist.size() - 1 );
					text2.setText( member.expressionToString() );
				}
				// Selecting the last row and setting text1 passes through text1's listener, which
				// writes the same value back and refreshes the local expression field.
				i = im.getRowCount() - 1;
				if ( i >= 0 )
				{
					inhibitorProbs.setRowSelectionInterval( i, i );
					text1.setText( im.getValueAt( i, 1 ).toString() );
				}
			}
			catch ( Exception e )
			{
				new GarverenGUIError( e );
			}
		}

		/**
		 * Keeps the selected row's probability in step with text1 and re-renders the local
		 * expression after each edit.
		 */
		private class NoisyOrDocumentListener implements DocumentListener
		{
			public void insertUpdate( DocumentEvent e )
			{
				updateExpressionField( e );
			}

			public void removeUpdate( DocumentEvent e )
			{
				updateExpressionField( e );
			}

			/**
			 * Attribute changes leave the text unchanged, so nothing is done.
			 */
			public void changedUpdate( DocumentEvent e )
			{
			}

			private void updateExpressionField( DocumentEvent e )
			{
				try
				{
					String s = text1.getText();
					if ( s.length() > 0 )
					{
						// With no selected row the index is -1, the model's vector access throws,
						// and the exception is swallowed, leaving the table unchanged.
						inhibitorProbs.setValueAt( s, inhibitorProbs.getSelectedRow(), 1 );
					}
					else
					{
						// An empty field stores "0.0", so a row never holds an empty probability.
						inhibitorProbs.setValueAt( "0.0", inhibitorProbs.getSelectedRow(), 1 );
					}
					// The explicit repaint is needed because InhibitorModel.setValueAt fires no
					// table change event.
					inhibitorProbs.repaint();
				}
				catch ( Exception ex )
				{
				}
				// Rendering goes through the panel's currently edited function; the tooltip
				// repeats the full text, which may be wider than the field.
				expressionField.setText( function.getStringExpression() );
				expressionField.setToolTipText( expressionField.getText() );
			}
		}

		/**
		 * One row per parent whose API node is exactly a BooleanDCNode, holding the GUI node and a
		 * probability that starts at Double 0.
		 */
		private class InhibitorModel extends DefaultTableModel
		{
			Vector ts = new Vector();

			public InhibitorModel ( Node n )
			{
				super();
				Vector v;
				ListIterator li = n.getParents().listIterator( 0 );
				while ( li.hasNext() )
				{
					Node p = ( Node ) li.next();
					if ( p.getAPINode().getClass().equals( BooleanDCNode.class ) )
					{
						v = new Vector();
						v.add( p );
						v.add( new Double( 0 ) );
						ts.add( v );
					}
				}
			}

			// The super constructor calls this before the fields are initialised.
			public int getRowCount()
			{
				if ( ts == null )
				{
					return 0;
				}
				return ts.size();
			}

			public int getColumnCount()
			{
				return 2;
			}

			/**
			 * Cells are read-only in the table; probabilities change only through text1's listener
			 * and fromExpression.
			 */
			public boolean isCellEditable( int rowIndex, int columnIndex )
			{
				return false;
			}

			public Object getValueAt( int rowIndex, int columnIndex )
			{
				if ( ts == null )
				{
					return null;
				}
				return ( ( Vector ) ts.get( rowIndex ) ).get( columnIndex );
			}

			/**
			 * Replaces the cell in place without firing an event, so callers must repaint the
			 * table themselves.
			 */
			public void setValueAt( Object aValue, int rowIndex, int columnIndex )
			{
				( ( Vector ) ts.get( rowIndex ) ).set( columnIndex, aValue );
			}
		}
	}
}
