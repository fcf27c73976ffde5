/*
 * Builds a sortable table with one row per domain node, holding its name and its maximum, minimum
 * and average sensitivity values. Discrete chance nodes take their figures from the node of the
 * same name in the project frame's network panel. Other nodes, and nodes whose values were never
 * computed, show "-" in all three figure columns. If building the content throws
 * ExceptionGarveren, the error is reported and the dialog is disposed.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class SensitivitySetTableDialog extends GarverenAnalysisDialog {

    protected GarverenNetworkFrame projectFrame;
    protected ParameterSensitivityWizard swPanel = null;

    protected Domain domain;
    
    protected JLabel statusLabel = null;
    protected JLabel nameLabel = null;

    private GarverenTableModel svTableModel = null;

    public SensitivitySetTableDialog(ParameterSensitivityWizard w, 
            GarverenNetworkFrame nf)
    {
        super(nf, 
        			GarverenGUIConstants.get(  "Sensitivity_values_table" ), true);
        
        domain = nf.getBeliefBarPanel().getDomain();
        projectFrame = nf;
        swPanel = w;

        setResizable(true);
        
        try{
            setContentPane(createContent());
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
            dispose();
        }
    }

    public JPanel createContent() throws ExceptionGarveren {

        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel tabPanel = new JPanel(new BorderLayout());

        svTableModel = new GarverenTableModel("");
        // The table reads the model through the sorter, and the sorter is given the table header.
        TableSorter sorter = new TableSorter(svTableModel);
        
        JTable table = new JTable(sorter);
        sorter.setTableHeader(table.getTableHeader());
        table.setPreferredScrollableViewportSize(new Dimension(500, 120));

        
        // The renderer applies only to Double cells, so the "-" strings keep the default rendering
        // and alignment.
        DecimalTableCellRenderer tcr = new DecimalTableCellRenderer(projectFrame.guiFrame.preferences.precision);
        
        tcr.setHorizontalAlignment(SwingConstants.RIGHT);
        table.setDefaultRenderer(Double.class,tcr);
        

        JScrollPane scrllPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrllPane.setBorder(BorderFactory
                .createTitledBorder(GarverenGUIConstants.get(  "Sensitivity_value_statistics" )));

        tabPanel.add(scrllPane);

        int numberOfColumns = 3;
       
        // There is one row per node and four columns, the name plus three figures; for example, 5
        // nodes give a 5 by 4 table.
        svTableModel.resize(domain.getNodes().size(), numberOfColumns+1);

        svTableModel.setColumnName(0, "Node" );
        
        svTableModel.setColumnName(1, "Max" );
        svTableModel.setColumnName(2, "Min" );
        svTableModel.setColumnName(3, "Avg" );
        int i=0;
        
        // i advances once per node, so the rows follow the order of domain.getNodes(): the third
        // node fills row 2.
        for(COM.garveren.HAPI.Node n:domain.getNodes()){
        	svTableModel.setValueAt(n.getName(),i,0);
        	if(n instanceof COM.garveren.HAPI.DiscreteChanceNode){
                Node m = projectFrame.getNetworkPanel().getNode(n.getName());
            	Double max = m.getMaxSensitivityValue();
            	Double min = m.getMinSensitivityValue();
            	Double avg = m.getAvgSensitivityValue();
            	// Extreme values mean no sensitivity values were computed
            	if (max.doubleValue() == -Double.MAX_VALUE || min.doubleValue() == Double.MAX_VALUE){
            		for(int j = 1; j<numberOfColumns+1; j++){
                		svTableModel.setValueAt("-",i,j);
                		
                		svTableModel.setValueAt("-",i,j);
                	}
            	} else {
            		svTableModel.setValueAt(max,i,1);
                	svTableModel.setValueAt(min,i,2);
                	svTableModel.setValueAt(avg,i,3);
            	}
	        }else{
	        	for(int j = 1; j<numberOfColumns+1; j++){
	        		svTableModel.setValueAt("-",i,j);
	        	}
	        }
        	
        	i++;
        }
        // Raised after the filling so the table picks up the new column count and names.
        svTableModel.fireTableStructureChanged();

        mainPanel.add(tabPanel);
        
        // This pack runs before the panel becomes the content pane; the dialog that opens this one
        // packs it again before showing it.
        pack();
        return mainPanel;
        }

    /**
     * No perform button is offered for this dialog.
     */
    protected JButton getPerformButton() {
        return null;
    }
    
    private class CustomTableCellRenderer extends DefaultTableCellRenderer {
    	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    		comp.setBackground(Color.red);
    		return comp;
    	}
    }

}
