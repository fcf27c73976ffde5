/*
 * A modal dialog for editing one NodeTable's interval precision: a spinner from 0 to 30 plus an
 * unlimited check box that disables the spinner while it is ticked. A negative precision read from
 * the table counts as unlimited, and both apply paths write unlimited back as -1. Apply sets the
 * table's own precision, Apply to all calls setIntervalPrecisionForAll, OK applies and then
 * closes, and Cancel just closes. Any exception from the table becomes an error message that
 * includes the exception text.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class TableIntervalPrecisionDialog extends JDialog {
	
	private NodeTable table;
	private JButton cancel, apply, applyToAll, ok;
	private JSpinner precision;
	private JCheckBox unlimited;
	
	public TableIntervalPrecisionDialog(NodeTable table){
		super(Garveren.mainFrame, GarverenGUIConstants.get("INTERVAL_PRECISION"), true);
		this.table = table;
		setContentPane(createContent());
	}
	
	private JPanel createContent() {
		// panel for the label and the spinner
	    JPanel content = new JPanel(new BorderLayout());
	    JPanel precisionPanel =  new JPanel(new BorderLayout(10,10));
	    precisionPanel.add(new JLabel(GarverenGUIConstants.get("INTERVAL_PRECISION_Label")), BorderLayout.NORTH);
	    
	    // create a spinner for the precision and set limit to min=0 and max=30
	    JPanel precisionPanel2 = new JPanel( new GridLayout(3,1) );
	    // Example: a stored precision of -1 gives isUnlimited true, so the box starts ticked and
	    // the spinner starts disabled, showing 6.
	    boolean isUnlimited = (table.getIntervalPrecision() < 0);
	    // SpinnerNumberModel rejects an initial value outside 0 to 30, so a non-negative stored
	    // precision must be at most 30 here.
	    precision = new JSpinner(new SpinnerNumberModel(
	    		isUnlimited ? Integer.parseInt("6") : table.getIntervalPrecision(),0,30,1));
	    precision.setEnabled( !isUnlimited );
	    unlimited = new JCheckBox(GarverenGUIConstants.get("TABLE_PRECISION_Unlimited"));
	    unlimited.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent) {
				precision.setEnabled( !unlimited.isSelected() );
			}
		});
	    // setSelected does not fire action listeners, which is why the spinner's enabled state is
	    // set directly a few lines above.
	    unlimited.setSelected(isUnlimited);
	    precisionPanel2.add(precision);
	    precisionPanel2.add(unlimited);
	    precisionPanel.add(precisionPanel2, BorderLayout.EAST);
	    content.add(precisionPanel, BorderLayout.NORTH);
	    
	    // create a panel for buttons
	    JPanel buttonPanel = new JPanel(new FlowLayout());
	    cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
	    cancel.addActionListener(new ActionListener() { 
	    	public void actionPerformed(ActionEvent actionEvent) { dispose(); }
	    });
	    apply = new JButton(GarverenGUIConstants.get("apply_button"));
	    apply.addActionListener(new ActionListener() { 
	    	public void actionPerformed(ActionEvent actionEvent) { apply();
	    }
	    });
	    applyToAll = new JButton(GarverenGUIConstants.get("applyToAll_button"));
	    applyToAll.addActionListener(new ActionListener() { 
	    	public void actionPerformed(ActionEvent actionEvent) { applyToAll();
	    }
	    });
	    ok = new JButton(GarverenGUIConstants.get("OK_button"));
	    ok.addActionListener(new ActionListener() { 
	    	// The dialog closes even when apply fails, because apply catches the exception and
	    	// only reports it.
	    	public void actionPerformed(ActionEvent actionEvent) { 
	    		apply();
	    		dispose();
	    	}
	    });
	    buttonPanel.add(cancel);
	    buttonPanel.add(apply);
	    buttonPanel.add(applyToAll);
	    buttonPanel.add(ok);
	    content.add(buttonPanel, BorderLayout.SOUTH);
	    
	    return content;
	  }
	
	/**
	 * The Integer cast holds because the spinner model was built from int values.
	 */
	private void apply(){
		try {
			if( unlimited.isSelected() ){
				table.setIntervalPrecision(-1);
			} else {
				table.setIntervalPrecision( ((Integer)precision.getValue()).intValue() );
			}
		} catch(Exception e) {
			new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_interval_precision_") + e.getMessage());
		}
	}
	
	/**
	 * This mirrors apply, with the same -1 rule, but passes the value to
	 * setIntervalPrecisionForAll.
	 */
	private void applyToAll(){
		try {
			if( unlimited.isSelected() ){
				table.setIntervalPrecisionForAll(-1);
			} else {
				table.setIntervalPrecisionForAll( ((Integer)precision.getValue()).intValue() );
			}
		} catch(Exception e) {
			new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_interval_precision_") + e.getMessage());
		}
	}

}
