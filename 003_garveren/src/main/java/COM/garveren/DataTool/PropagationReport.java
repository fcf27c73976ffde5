/*
 * Collects propagation failures by row. Each failure's row number is filed twice, once under the
 * exception message and once under the exception class, and totalFailures counts them.
 * appendFailure updates these three together, and the asserted invariant checks that each map
 * holds exactly totalFailures row entries. toString summarizes the rows per message. getPanel
 * shows that summary with a button that opens a modal table of row, exception class and message,
 * built from both maps.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.Garveren;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Propagation report
 * 
 */
public class PropagationReport implements IPropagationReportable {

	/**
	 * Must equal the number of row entries in each map, or invariant returns false.
	 */
	private int totalFailures = 0;
	
	HashMap<String, List<Long>> RowToErrorTextMapping = new HashMap<String, List<Long>>();
	HashMap<Class<?>, List<Long>> RowToErrorTypeMapping = new HashMap<Class<?>, List<Long>>();

	/** checks that both mappings account for exactly the registered failures */
	public boolean invariant() {

		// Sums list sizes rather than counting keys, because one key can hold many rows.
		int countE = 0;
		for (String s : this.RowToErrorTextMapping.keySet()) {
			countE+=this.RowToErrorTextMapping.get(s).size();
		}

		int countT = 0;
		for (Class c : this.RowToErrorTypeMapping.keySet()) {
			countT+=this.RowToErrorTypeMapping.get(c).size();
		}
		
		if (countE != totalFailures) {
			return false;
		}
		
		if (countT != totalFailures) {
			return false;
		}
		
		return true;

	}

	/** default constructor */
	public PropagationReport() {
    
		///////////////////////////////////
		// Check invariants
		assert (invariant()) : "invariant in constructor";
		///////////////////////////////////

	} 

	@Override
	public void appendFailure(ExceptionGarveren e, long row){
		
		///////////////////////////////////
		// Check invariants
		assert (invariant()) : "invariant before registering new error \n\n" + this.toString();
		///////////////////////////////////

		totalFailures++;

		Class type = e.getClass();
		// A null message is a valid HashMap key. One message can come from several exception
		// classes, so the two maps may have different keys while holding the same number of rows.
		String message = e.getMessage();
		
		if (!RowToErrorTextMapping.containsKey(message)) {
			List<Long> rows = new ArrayList<Long>();
			rows.add(row);
			RowToErrorTextMapping.put(message, rows);
		} else {
			// Example: two failures with the same message at rows 3 and 7 leave [3, 7] under that
			// message and totalFailures at 2, which toString reports as "2 rows returned the error
			// ...".
			RowToErrorTextMapping.get(message).add(row);
		}

		if (!RowToErrorTypeMapping.containsKey(type)) {
			List<Long> rows = new ArrayList<Long>();
			rows.add(row);
			RowToErrorTypeMapping.put(type, rows);
		} else {
			RowToErrorTypeMapping.get(type).add(row);
		}

		///////////////////////////////////
		// Check invariants
		assert (invariant()) : "invariant after registering new error \n\n" + this.toString();
		///////////////////////////////////

	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (totalFailures == 0) {
			sb.append("Propagation Finished with NO Errors.");
		} else {
			
			sb.append("Propagation Finished with Errors!\n\n");
			
			for (String error : RowToErrorTextMapping.keySet()) {
				
				List<Long> rows = RowToErrorTextMapping.get(error);
				sb.append(rows.size() + " rows returned the error \"" + error + "\"\n\n");
				
			}
			
		}

		return sb.toString();
	}

	public JPanel getPanel() {
		
		JPanel panel = new JPanel();
		
		JTextArea label = new JTextArea();
		
		label.append(this.toString());
		
		panel.add(new JScrollPane(label));
		
		JButton buttonShowDetails = new JButton("Show Details");
		
		panel.add(buttonShowDetails);
		
		buttonShowDetails.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
			
				DataMatrix dm = new DataMatrix();
				
				try {
					
					JPanel panelDialog = new JPanel();
					
					ExtendedDataSet newDataSet = new ExtendedDataSet();
					
					newDataSet.addColumns("Row","Error","Message");
					
					Set<String> errorText = RowToErrorTextMapping.keySet();
					
					for (String msgText : errorText) {
					
						List<Long> ListOfRows = RowToErrorTextMapping.get(msgText);
						
						for (Long lineNumber : ListOfRows) {
							
							// The Error column is left null here; the later pass over the type map
							// fills it in.
							newDataSet.addRow(new String[]{String.valueOf(lineNumber),null,msgText});
						
						}
						
					}
					
					Set<Class<?>> exceptionTypes = RowToErrorTypeMapping.keySet();
					
					for (Class<?> c : exceptionTypes) {
						
						List<Long> ListOfRows = RowToErrorTypeMapping.get(c);
						
						for (Long lineNumber : ListOfRows) {
							
							// Finds the table row whose first column holds this row number as
							// text, and writes the exception class into column 1.
							newDataSet.setDataItem(newDataSet.findRow(0, 0, String.valueOf(lineNumber)), 1, String.valueOf(c));
						
						}
						
					}
					
					dm.setDataSet(newDataSet);
					dm.showDefaultMenuItems = false;
					
					panelDialog.add(dm);
					
					panelDialog.setVisible(true);
					
					String title = "Preview";
					
					int type = JOptionPane.DEFAULT_OPTION;
					int messageType = JOptionPane.PLAIN_MESSAGE;
					Icon icon = null;
					Object[] options = new Object[0];
					
					
					dm.setDataSet();
					
					JOptionPane.showOptionDialog(Garveren.mainFrame, panelDialog, title, type, messageType, icon, options, null);
					
					// showOptionDialog blocks until the dialog closes, so the table is detached
					// and its data set deleted only after the user has finished with it.
					dm.setDataSet(null);
					
					newDataSet.delete();
					
				} catch (Exception e2) {
				
				}
			
			}
		
		});
		
		return panel;
		
	}

}
