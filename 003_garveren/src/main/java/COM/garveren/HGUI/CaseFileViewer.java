/*
 * Shows the cases stored in a domain as a read-only table, with one column per domain node and at
 * most numSamples rows per page. CaseModel maps table row r to case index+r and formats each cell
 * from the node's case data. The Previous, Next and Reset buttons move that index by whole pages,
 * then recompute which buttons are enabled and the title text. Close disposes the dialog passed to
 * the constructor.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class CaseFileViewer extends JOptionPane {
    JDialog         owner;
    CaseFileViewer  self;

    JLabel          title;
    JButton         next, previous, reset, close;
    JTable          theTable;
    Domain          domain;
    int             numSamples=100;


    public CaseFileViewer(JDialog owner, Domain domain) {
	super();
	int index=0;
	self=this;
	this.owner=owner;
	this.domain=domain;

	try {
	    // The page size is capped by the case count: a domain with 30 cases gets numSamples 30 and
	    // a single page, and Next starts disabled.
	    if(numSamples>domain.getNumberOfCases())
		numSamples=(int) domain.getNumberOfCases();

	    setLayout(new BorderLayout(5,5));
	    
	    theTable=new JTable(new CaseModel(this, domain, numSamples)) {
			public boolean  isCellEditable(int row, int col)  { return false; }
		    };
	    theTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    JScrollPane     scroller=new JScrollPane(theTable);	

	    scroller.setPreferredSize(new Dimension(200, 200));
	    
	    JPanel          buttons1=new JPanel(new FlowLayout());
	    JPanel          buttons2=new JPanel(new FlowLayout());
	    JPanel          allButtons=new JPanel(new GridLayout(2, 1));

	    close=new JButton("Close");
	    close.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			self.owner.dispose();
		    }
		});
	    previous=new JButton("Previous");
	    previous.addActionListener(new ActionListener() {
		    // Stepping back from index 100 with pages of 100 gives 0, which disables Previous and
		    // Reset; setIndex clamps any negative result to 0.
		    public void actionPerformed(ActionEvent e) {
			((CaseModel)theTable.getModel()).setIndex(((CaseModel)theTable.getModel()).getIndex()
								  -numSamples);
			next.setEnabled(true);
			int index=((CaseModel)theTable.getModel()).getIndex();
			previous.setEnabled(index>0);
			reset.setEnabled(index>0);
			try {
			    title.setText("Showing "+index+"-"+(index+theTable.getRowCount())+
					  " of "+CaseFileViewer.this.domain.getNumberOfCases()+" cases");
			}
			catch(Exception exp) {
			}
		    }
		});
	    previous.setEnabled(false);
	    reset=new JButton("Reset");
	    reset.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			((CaseModel)theTable.getModel()).setIndex(0);
			reset.setEnabled(false);
			previous.setEnabled(false);
			try {
			    // Next stays usable only if the first page does not already hold every case.
			    next.setEnabled(numSamples<CaseFileViewer.this.domain.getNumberOfCases());
			    title.setText("Showing 0-"+theTable.getRowCount()+
					  " of "+CaseFileViewer.this.domain.getNumberOfCases()+" cases");
			}
			catch(Exception exp) {
			}
		    }
		});
	    reset.setEnabled(false);
	    next=new JButton("Next");
	    next.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			((CaseModel)theTable.getModel()).setIndex(((CaseModel)theTable.getModel()).getIndex()
								     +numSamples);
			previous.setEnabled(true);
			// With 250 cases and pages of 100, moving to 100 leaves Next enabled since 200<250,
			// while moving to 200 disables it and the page shows the last 50 rows.
			try {
			    next.setEnabled(((CaseModel)theTable.getModel()).getIndex()
			    +numSamples<CaseFileViewer.this.domain.getNumberOfCases());
			}
			catch(Exception exp) {
			    // Assume end of file
			    next.setEnabled(false);
			}
			reset.setEnabled(true);
			try {
			    int index=((CaseModel)theTable.getModel()).getIndex();
			    title.setText("Showing "+index+"-"+(index+theTable.getRowCount())+
					  " of "+CaseFileViewer.this.domain.getNumberOfCases()+" cases");
			}
			catch(Exception exp) {
			}
		    }
		});
	    next.setEnabled(theTable.getRowCount()<domain.getNumberOfCases());
	    buttons1.add(previous);
	    buttons1.add(reset);
	    buttons1.add(next);
	    buttons2.add(close);
	    allButtons.add(buttons1);
	    allButtons.add(buttons2);

	    title=new JLabel("Showing "+index+"-"+(index+theTable.getRowCount())+
			     " of "+domain.getNumberOfCases()+" cases");

	    add(scroller, BorderLayout.CENTER);
	    add(allButtons, BorderLayout.SOUTH);
	    add(title, BorderLayout.NORTH);
	}
	catch(ExceptionGarveren exp) {
	    new GarverenGUIError(exp);
	}
	// On Linux the pane is enlarged 10 pixels wide and 30 high beyond its preferred size.
	if(System.getProperty("os.name").equals("Linux"))
	    setSize((int)getPreferredSize().getWidth()+10,
		    (int)getPreferredSize().getHeight()+30);
    }
	

    /**
     * Serves table cells straight from the domain's case data; columns follow the order of
     * domain.getNodes() at construction, and maxIndex holds the case count read at that time.
     */
    private static class CaseModel extends DefaultTableModel {
        Domain          domain;
        COM.garveren.HAPI.Node[] nodes;
        int             index, numRows, maxIndex;
	private final CaseFileViewer viewer;
	
        public CaseModel(CaseFileViewer viewer, Domain domain, int numRows)
	    throws ExceptionGarveren {
	    this.viewer=viewer;
	    index=0;
	    this.domain=domain;
	    this.numRows=numRows;
            Object[] temp=domain.getNodes().toArray();
	    nodes=new COM.garveren.HAPI.Node[temp.length];
            for(int i=0;i<nodes.length;i++)
                nodes[i]=(COM.garveren.HAPI.Node)temp[i];
            maxIndex=(int) domain.getNumberOfCases();
        }
	
        public void setIndex(int index) {
	    if(index<0)
		index=0;
	    // An index past the case count is pulled back to maxIndex-1; fireTableDataChanged makes
	    // the table query rows and cells again.
	    if(index>maxIndex)
		index=maxIndex-1;
	    this.index=index;
	    fireTableDataChanged();
        }
	
        public int getIndex() {
	    return index;
        }

        public Object getValueAt(int row, int column) {
	    try {
		// Discrete nodes show the label of the case's state and continuous nodes show the case
		// value as text, while unset cases show N/A; other node types and any exception show -.
		if(nodes[column] instanceof DiscreteChanceNode) {
		    if(((DiscreteChanceNode)nodes[column]).caseIsSet(row+index)) {
			return ((DiscreteChanceNode)nodes[column]).getStateLabel(
								    ((DiscreteChanceNode)nodes[column]).getCaseState(row+index));
		    } else {
			return new String("N/A");
		    }
		} else if(nodes[column] instanceof ContinuousChanceNode) {
		    if(((ContinuousChanceNode)nodes[column]).caseIsSet(row+index))
			return new Double(((ContinuousChanceNode)nodes[column]).getCaseValue(row+index)).toString();
		    else return new String("N/A");
		} else return "-";
	    }
	    catch(Exception exp) {
		return "-";
	    }
        }

        public String getColumnName(int column) {
	    String result="Error detected";
	    try {
	    	result=nodes[column].getLabel(); 
	    	// An empty or missing label falls back to the node name; if either lookup throws, the
	    	// header reads Error detected.
	    	if(result==null || result.length()==0)
	    	    result=nodes[column].getName();
	    } catch(Exception e) {
	    }
	    return result;
        }

        public int getColumnCount() {
	    return nodes.length;
        }

        public int getRowCount() {
            // The last page is shorter: with maxIndex 250, index 200 and numRows 100 it has 50
            // rows.
            if(index+numRows>maxIndex)
		return maxIndex-index;
	    else
		return numRows;
        }
    }
}
