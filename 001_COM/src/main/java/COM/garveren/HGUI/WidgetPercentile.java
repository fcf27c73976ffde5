/*
 * Lets the user type a probability p and shows the matching quantile of a numeric discrete node in
 * a read-only field. The field is evaluated on Enter, on focus loss and on every caret update. The
 * entered number is kept in `inputPanel.widgetTempStore` under "WidgetPercentile:" plus the node
 * name, so the constructor can restore it. `parsePercentile` and `getCasePercentile` read and
 * write the same value as a "%name:enteredpercentile: " case-file line.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NumericDiscreteNode;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class WidgetPercentile extends JPanel
{
	private InputPanel inputPanel;
	private Node node;
	
	/**
	 * Shows "XXX" whenever no quantile can be displayed.
	 */
	private final JTextField result = new JTextField(10);
	
	public WidgetPercentile(InputPanel inputPanel, Node node) throws ExceptionGarveren
	{
		super(new FlowLayout(FlowLayout.RIGHT));
		setOpaque(false);
		
		this.inputPanel = inputPanel;
		this.node = node;
		
		final JTextField p = new JTextField(5);
		
		result.setEditable(false);
		result.setHorizontalAlignment(JTextField.CENTER);
		result.setText("XXX");
		
		p.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String s = p.getText();
				enter(s);
			}
		});
		
		p.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				String s = p.getText();
				enter(s);				
			}
		});
		
		p.addCaretListener(new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				String s = p.getText();
				enter(s);
			}
		});

		add(new JLabel("p-percentile:"));
		add(p);
		add(result);
		
		if (hasOldValue())
		{
			p.setText("" + getOldValue());
			enter(p.getText());
		}
	}
	
	/**
	 * Resets the result first. If parsing or a node call throws, the exception is swallowed and
	 * "XXX" stays; a parse failure also leaves the previously stored value in place.
	 */
	private void enter(String s)
	{
		try
		{
			result.setText("XXX");
			
			// Blank input clears the stored value instead of storing a number.
			if (s.trim().equals(""))
				storeValue(null);
			else
			{
				double p = Double.parseDouble(s);
				storeValue(new Double(p));
				storeValue(p);
				
				// Nodes that are not `NumericDiscreteNode` store the value but keep showing "XXX".
				if (node instanceof NumericDiscreteNode)
				{
					double q = ((NumericDiscreteNode) node).getQuantile(p);
					
					boolean show = true;
					
					// The quantile lies in an infinite interval if its belief covers p
					if (node instanceof IntervalDCNode | node instanceof IntervalDDNode)
					{
						NumericDiscreteNode numeric = (NumericDiscreteNode) node;
						DiscreteNode discreteNode = (DiscreteNode) node;
						
						// A negative index is treated below as "no such state".
						int posInf = numeric.getStateIndex(NetworkModel.INFINITY());
						int negInf = numeric.getStateIndex(-NetworkModel.INFINITY());
						
						// The quantile falls in an infinite state when that state's belief covers
						// p. For example, p = 0.1 with belief 0.2 at minus infinity shows "-inf",
						// and p = 0.97 with belief 0.05 at plus infinity gives 1.02 > 1 and shows
						// "inf".
						if (negInf >= 0 && discreteNode.getBelief(negInf) > p)
						{
							result.setText("-inf");
							show = false;
						}
						else if (posInf >= 0 && discreteNode.getBelief(posInf) + p > 1.0)
						{
							result.setText("inf");
							show = false;
						}
					}
					
					if (show)
						result.setText(GarverenGUIUtils.printDouble(q, 6, true));
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	private boolean hasOldValue() throws ExceptionGarveren
	{
		String key = "WidgetPercentile:" + node.getName();
		return inputPanel.widgetTempStore.containsKey(key);
	}
	
	private double getOldValue() throws ExceptionGarveren
	{
		String key = "WidgetPercentile:" + node.getName();
		return ((Double)(inputPanel.widgetTempStore.get(key))).doubleValue();
	}
	
	private void storeValue(Double v) throws ExceptionGarveren
	{
		String key = "WidgetPercentile:" + node.getName();
		if (v == null)
			inputPanel.widgetTempStore.remove(key);
		else
			inputPanel.widgetTempStore.put(key, v);
	}

	/**
	 * Stores the first matching line's number and stops reading. If no line matches, the stored
	 * value is cleared. A malformed number throws to the caller.
	 */
	public void parsePercentile(BufferedReader sneakPeakReadHandler) throws Exception
	{
		String s = sneakPeakReadHandler.readLine();
		String p = "%" + node.getName() + ":enteredpercentile: ";
		
		while (s != null)
		{
			if (s.startsWith(p))
			{
				double e = Double.parseDouble(s.substring(p.length()));
				storeValue(new Double(e));
				
				return;
			}
			
			s = sneakPeakReadHandler.readLine();
		}
		
		storeValue(null);
	}
	
	/**
	 * Writes the stored double using Java's default string form, such as "%X:enteredpercentile:
	 * 0.5\n", which `parsePercentile` reads back. Returns null when nothing is stored.
	 */
	public String getCasePercentile() throws Exception 
	{
		if (hasOldValue())
		{
			String p = "%" + node.getName() + ":enteredpercentile: ";
			return p + getOldValue() + "\n";
		}
		return null;
	}
	
}
