/*
 * Provides a Swing panel for setting evidence on a discrete node. A combo box lists one entry per
 * state, then "Enter Likelihood", then "-- No Evidence --". Picking a state calls selectState, and
 * picking no evidence retracts findings; both then ask the input panel to update or propagate.
 * Picking likelihood shows a panel, built on first use, with one row per state. In each row,
 * typing in the field or clicking or dragging on the row enters a finding between 0 and 1, which
 * is drawn as a blue bar.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumericDiscreteNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.MouseInputAdapter;

/**
 * It is used to do input through our GUI interface, on nodes that are
 * DiscreteNodes.
 */
public class WidgetStateSelect extends JPanel
{
	private InputPanel inputPanel;
	private COM.garveren.HAPI.DiscreteNode node;
	private JPanel likelihoodPanel = null;

	public WidgetStateSelect(InputPanel inputPanel, COM.garveren.HAPI.Node node)
		throws ExceptionGarveren
	{
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setAlignmentX(1f);
		setOpaque(false);
		
		// construct the JComboBox and add it to a right-aligned FlowLayout panel
		final JComboBox combobox = new JComboBox();
		this.inputPanel = inputPanel;
		// The cast fails with ClassCastException for a node that is not a DiscreteNode.
		this.node       = (COM.garveren.HAPI.DiscreteNode) node;
		JPanel flowToPut = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		flowToPut.setOpaque(false);
		flowToPut.add(combobox);
		add(flowToPut);

		// add items to the combobox
		int numberOfStates = this.node.getNumberOfStates();
		boolean isIntervalNode = ((this.node instanceof IntervalDDNode) ||
			(this.node instanceof IntervalDCNode)) ? true : false;
			
		boolean isNumberedNode = ((this.node instanceof NumberedDDNode) ||
			(this.node instanceof NumberedDCNode)) ? true : false;

		for(int i=0; i<numberOfStates; i++)
		{
			String label = this.node.getStateLabel(i);

			// Blank state labels are filled in. Interval nodes show the range from state value i
			// to i+1, numbered nodes show the state value with 6 digits, and other nodes show "#"
			// plus the index, such as "#2".
			if(label.trim().equals(""))
			{
				if(isIntervalNode)
				{
					NumericDiscreteNode numNode = (NumericDiscreteNode) this.node;
					label = GarverenGUIUtils.printInterval(
							numNode.getStateValue(i),
							numNode.getStateValue(i+1)
						);
				}
				else
				{
					if(isNumberedNode)
					{
						NumericDiscreteNode numNode = (NumericDiscreteNode) this.node;
						label = GarverenGUIUtils.printDouble(numNode.getStateValue(i),6,true);
					}
					else
					{
						label = "#" + i;
					}
				}
			}

			combobox.addItem(label);
		}

		// These two entries follow the states, so with 3 states the indices 0-2 are states, 3 is
		// likelihood and 4 is no evidence; the listener depends on this layout.
		combobox.addItem("Enter Likelihood");
		combobox.addItem("-- No Evidence --");

		// select the "No evidence" option
		combobox.setSelectedIndex(numberOfStates+1);
		int selectedState = this.node.getSelectedState();

		// A selected state's number is also its combo box index, so it can be selected directly.
		if(selectedState>=0)
		{
			combobox.setSelectedIndex(selectedState);
		}
		else
		{
			// Evidence without a single selected state is taken to be a likelihood, so the
			// likelihood rows are shown.
			if(this.node.evidenceIsEntered())
			{
				combobox.setSelectedIndex(numberOfStates);
				showLikelihoodPanel();
			}
		}

		// set the ActionListener
		combobox.addActionListener(new ActionListener()
		{
			// The listener is added only after the initial selection, so the setSelectedIndex
			// calls above do not retract or select anything on the node.
			public void actionPerformed(ActionEvent evt)
			{
				try
				{
					int index = combobox.getSelectedIndex();
	
					if(index == numberOfStates+1)
					{
						// no evidence, so we retract findings
						hideLikelihoodPanel();
						WidgetStateSelect.this.node.retractFindings();
						WidgetStateSelect.this.inputPanel.updateOrPropagate();
					}
					else if(index == numberOfStates)
					{
						// the user want to enter likelihood
						showLikelihoodPanel();
						// Revalidates so the layout makes room for the newly shown rows.
						revalidate();
					}
					else
					{
						// the user selected a state, so we set it as
						// evidence
						hideLikelihoodPanel();
						WidgetStateSelect.this.node.selectState(index);
						WidgetStateSelect.this.inputPanel.updateOrPropagate();
					}
				}
				catch(ExceptionGarveren he)
				{
					// Node errors are reported through GarverenGUIError rather than thrown out of
					// the event handler.
					new GarverenGUIError(he);
				}
			}
		});
	}

	/**
	 * Builds the rows only once: a grid of numberOfStates+1 rows, with the Update button on top
	 * and one StateLikelihood per state. Later calls only make the panel visible, so the fields
	 * keep their text.
	 */
	private void showLikelihoodPanel() 
		throws ExceptionGarveren
	{
		int numberOfStates = node.getNumberOfStates();
		if(likelihoodPanel == null)
		{
			likelihoodPanel = new JPanel(new GridLayout(numberOfStates+1,1));
			likelihoodPanel.setOpaque(false);

			// put the update button at the top
			JButton updatebutton = new JButton("Update");
			updatebutton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// The rows have already written their findings into the node; this button only
					// triggers the update or propagation.
					inputPanel.updateOrPropagate();
				}
			});
			JPanel panelToAdd = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panelToAdd.setOpaque(false);
			panelToAdd.add(updatebutton);
			likelihoodPanel.add(panelToAdd);

			// add each state below
			for(int s=0; s<numberOfStates; s++)
			{
				likelihoodPanel.add(new StateLikelihood(s));
			}

			add(likelihoodPanel);
		}

		likelihoodPanel.setVisible(true);
	}
	
	private void hideLikelihoodPanel()
	{
		if(likelihoodPanel != null)
		{
			likelihoodPanel.setVisible(false);
		}
	}

	private class StateLikelihood extends JPanel
	{
		private final int state;
		private final JTextField textfield;

		public StateLikelihood(int state)
			throws ExceptionGarveren
		{
			super(new FlowLayout(FlowLayout.LEFT));
			setOpaque(false);
			this.state = state;

			// label
			JLabel label = new JLabel(
				GarverenGUIUtils.getNodeStateLabel(node,this.state)
			);
			
			Dimension size = label.getPreferredSize();
			// The label width is fixed at 75 pixels, matching the 75 used in enterFindingClicked
			// and paint to work out the free width beside the field.
			size.width = 75;
			label.setPreferredSize(size);
			label.setMinimumSize(size);
			label.setMaximumSize(size);
			label.setSize(size);
			add(label);
			
			// text field
			textfield = new JTextField(5);
			// The field starts with the finding the node currently holds for this state.
			textfield.setText("" + node.getEnteredFinding(state));
			add(textfield);
			
			textfield.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					try
					{
						enterFinding();
					}
					catch(Exception e)
					{
						new GarverenGUIError(e);
					}
				}
			});
			
			textfield.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent evt) { }
				public void focusLost(FocusEvent evt)
				{
					try
					{
						enterFinding();
					}
					catch(Exception e)
					{
						new GarverenGUIError(e);
					}
				}
			});
			
			// Caret updates fire on every edit, so the finding changes as the user types; text
			// that does not parse yet enters 0.
			textfield.addCaretListener(new CaretListener() {
				public void caretUpdate(CaretEvent evt)
				{
					try
					{
						enterFinding();
					}
					catch(Exception e)
					{
						new GarverenGUIError(e);
					}
				}
			});

			// add MouseListener so we can enter findings by clicking on
			// the likelihood panel
			addMouseMotionListener(new MouseInputAdapter() {
				public void mouseDragged(MouseEvent evt) {
					enterFindingClicked(evt);
				}
			});

			addMouseListener(new MouseInputAdapter() {
				public void mouseClicked(MouseEvent evt) {
					enterFindingClicked(evt);
				}
			});
		}

		/**
		 * Maps the click x onto the free width to the right of the field, the same width paint
		 * uses. Example: a field at x=80 that is 60 wide gives start 140; a 300-pixel panel gives
		 * end 300-60-85=155; a click at 218 gives 78/155≈0.50.
		 */
		private void enterFindingClicked(MouseEvent evt)
		{
			int clickx = evt.getX();
			int start = textfield.getWidth() + textfield.getX();
			int end   = getWidth() - textfield.getWidth() - 75 - 10;

			try
			{
				double res =
					((double) (clickx - start)) / ((double) end);

				// Clamped to [0,1]; a positive value below 0.01 is raised to 0.01 so that a small
				// click still gives a nonzero finding.
				if(res < 0.0)
					res = 0.0;
				else if(res > 1.0)
					res = 1.0;

				if(res > 0.0)
				{
					if(res < 0.01)
					{
						res = 0.01;
					}
				}

				textfield.setText(GarverenGUIUtils.printDouble(res, 2));
				enterFinding();
			}
			catch(Exception e)
			{
				// On failure only the field text is printed; the node is left unchanged.
				System.out.println(textfield.getText());
			}
		}

		/**
		 * Parses the field and writes the value into the node. Out-of-range or unparsable text
		 * becomes 0.0, so "1.5" and "abc" both enter 0.
		 */
		private void enterFinding()
			throws ExceptionGarveren
		{
			String text = textfield.getText();
			double val = 0.0;

			// check if the number entered is valid
			try
			{
				val = Double.parseDouble(text);
				if(val > 1.0 || val < 0.0)
				{
					val = 0.0;
				}
			}
			catch(Exception e)
			{
			}

			// Only the node's finding is changed here; propagation waits for the Update button or
			// the combo box.
			node.enterFinding(state, val);

			// repaint, to make sure the line is drawn correctly
			repaint();
		}

		/**
		 * Draws the bar from the field's right edge, as tall as the field. Its length is the free
		 * width times the node's finding, so 155 pixels free at finding 0.5 gives 77. Nothing is
		 * drawn when the free width is not positive.
		 */
		public void paint(Graphics g)
		{
			super.paint(g);

			int textwidth = textfield.getWidth();
			int panelwidth = getWidth();
			int height = getHeight();

			int labelLength = 75;

			int linelength = panelwidth - textwidth - labelLength - 10;

			// draw the line representing selected state
			if(linelength > 0)
			{
				try {
					// the line reprensenting the found state
					linelength = (int) (((double) linelength) *
							node.getEnteredFinding(this.state));

					// The previous colour is restored so that later painting with this Graphics is
					// not blue.
					Color old = g.getColor();
					g.setColor(Color.BLUE);
					g.fillRect(
						textfield.getX() + textwidth,
						textfield.getY(),
						linelength,
						textfield.getHeight()
					);
					g.setColor(old);
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
