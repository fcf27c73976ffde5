/*
 * Dialog for joint analysis: the user picks groups of variables, and Calculate asks the domain for
 * the joint marginal of the chosen discrete chance nodes and shows one table row per
 * configuration, with each variable's state and the configuration's probability.
 * getSelectedVariables builds the node list from the inherited checks, groups and customGroupData,
 * while customGroupNodes supplies the candidates for the custom group. The results go into a
 * GarverenTableModel wrapped in a TableSorter, so rows can be sorted by clicking the header.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JointDialog extends GarverenAnalysisDialog {

	JPanel jointResult;

	JTextArea targetEntropy = null;
	Domain domain = null;

	private JTabbedPane tabs = null;
	
	/**
	 * Tab positions; they match the order in which createContent adds the tabs, and infoVarsIndex
	 * drives the enabling of the Calculate button.
	 */
	private int jointAnalysisIndex = 0;
	private int infoVarsIndex = 1;

	private JSpinner numConfs;

	private GarverenTableModel jointTableModel = null;
	private TableSorter jointSorter = null;
	private JTable jointTable = null;

	JList jointList ;	

    /** Creates new JointDialog */
    public JointDialog(GarverenProjectFrame parent) {
        super(parent, GarverenGUIConstants.get("Joint_Analysis"), true);
		domain = parent.getBeliefBarPanel().getDomain();

		//View: Add GUI components.
		this.helpPage = "help/jointHelp.html";
		this.setResizable(true);
		try {
			Container c = this.createContent();
			this.setContentPane(c);
		}
		catch (ExceptionGarveren e) {
			// If building the content fails, the error is shown and the dialog disposed.
			new GarverenGUIError(e.getMessage());
			this.dispose();
		}
		this.groupDefiner = new GroupDefiner(this, parent.getNetworkPanel(), null);
		groupDefiner.pack();
    }

	protected JPanel createContent() throws ExceptionGarveren {
		return createContent(GarverenGUIConstants.get("Joint_Analysis"), GarverenGUIConstants.get("Joint_Variables"));
	}							
	
	protected JPanel createContent(String mainAnalysis, String mainCaption) throws ExceptionGarveren {
		JPanel content = new JPanel(new BorderLayout());

		tabs = new JTabbedPane();

		tabs.add(createAnalysisTab(), mainAnalysis);
		tabs.add(createInfoVarsTab(), mainCaption);

		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Calculate is disabled while the variables tab is selected and enabled on the
				// analysis tab.
				perform.setEnabled(tabs.getSelectedIndex() != infoVarsIndex);
			}
		});

		content.add(tabs);		
		content.add(getButtonPanel(), BorderLayout.SOUTH);

		this.pack();

		return content;
	}
	
	protected JPanel createAnalysisTab() {
		JPanel analysis = new JPanel(new BorderLayout());

		JPanel jointVarsPanel = new JPanel(new FlowLayout());
		// Starts at 1 and may range from 1 to 1,000,000 in steps of 1.
		numConfs = new JSpinner(new SpinnerNumberModel(1, 1, 1000000, 1));
		numConfs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
			}
		});
		jointVarsPanel.add(new JLabel(GarverenGUIConstants.get("Joint_Number_of_configurations") + " : "));
		jointVarsPanel.add(numConfs);

		JPanel jointPanel = new JPanel(new BorderLayout());
		jointTableModel = new GarverenTableModel(GarverenGUIConstants.get("Joint_Probability_of_configurations"));
		// The sorter sits between the model and the JTable and is given the header so that clicks
		// on it sort the rows.
		jointSorter = new TableSorter(jointTableModel);
		jointTable = new JTable(jointSorter);
		jointSorter.setTableHeader(jointTable.getTableHeader());
		jointTable.setPreferredScrollableViewportSize(new Dimension(500,120));
		// Probabilities are shown with the precision set in the preferences.
		DoubleTableRenderer renderer = new DoubleTableRenderer(projectFrame.guiFrame.preferences.precision);
		jointTable.setDefaultRenderer (Double.class,renderer);
		JScrollPane uni = new JScrollPane(jointTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		uni.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Joint_Probability_of_configurations")+":"));

		jointPanel.add(uni);

		analysis.add(jointPanel);
		return analysis;
	}
	
	protected JButton getPerformButton() {
		JButton performBtn = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
		performBtn.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				try {
					NodeList list = getSelectedVariables();
					Table jTable = domain.getMarginal(list);
					// One row per configuration and one column per variable plus the probability
					// column; two variables with 2 and 3 states give 6 rows and 3 columns.
					jointTableModel.resize(jTable.getSize(), list.size()+1);
					for (int i=0; i<list.size(); i++) {
						String title=GarverenGUIUtils.getNodeTitle(list.get(i));
						jointTableModel.setColumnName(i,title);
					}
					jointTableModel.setColumnName(list.size(),GarverenGUIConstants.get("Joint_Probability_of_configurations"));
					for (int i=0; i<jTable.getSize(); i++) {
						int[] jConf = new int[list.size()];
						// Fills jConf with the state index of each variable, in list order, for
						// configuration i.
						jTable.getConfiguration(jConf, i);
						for (int j=0; j<list.size(); j++) {
							String state = GarverenGUIUtils.getNodeStateLabel(list.get(j), jConf[j]);
							jointTableModel.setValueAt(state, i,j);
						}
						// The value is rounded to the preferred precision as text and parsed back,
						// so the cell holds a Double that sorts numerically.
						Double dblVal = new Double(GarverenGUIUtils.printDouble(jTable.getDataItem(i),projectFrame.guiFrame.preferences.precision));							
						jointTableModel.setValueAt(dblVal, i, list.size());
					}
					// Fired after all names and values are set so the JTable picks up the new
					// columns and headers.
					jointTableModel.fireTableStructureChanged();
					// Releases the marginal table once its values are copied; this is reached only
					// when nothing above threw.
					jTable.delete();
				} catch (ExceptionMemory error) {
					new GarverenGUIError(error.getMessage());	
					return;
				} catch (ExceptionGarveren error) {
					new GarverenGUIError(error.getMessage());
					return;					
				}

			} 
		});
        return performBtn;
	}						

	/**
	 * Candidates for the custom group: every discrete chance node of the domain other than the
	 * given node that has no evidence entered. An error while reading the nodes is shown and
	 * whatever was gathered so far is returned.
	 */
	@Override
	protected Vector<ListItem> customGroupNodes(Node node) {
		Vector<ListItem> retVal = new Vector<ListItem>();
		BeliefBarPanel beliefBarPanel = projectFrame.getBeliefBarPanel();
		try {
			NodeList nodes = beliefBarPanel.getDomain().getNodes();
			for (Node n : nodes) {
				if (n instanceof DiscreteChanceNode) {
					if (n != node && (!n.evidenceIsEntered())) {
						retVal.add(new ListItem((DiscreteChanceNode)n));
					}
				}
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e.getMessage());
		}
		return retVal;
	}

	/**
	 * The last checkbox stands for the custom group, whose nodes are added first and as they are;
	 * then each other checked group adds its discrete chance nodes that have no evidence and are
	 * not already in the list. This order sets the column order of the result table.
	 */
	private NodeList getSelectedVariables() {
		NodeList retVal = new NodeList();
		if (checks[checks.length-1].isSelected()) {
			for (ListItem ln : customGroupData) {
				retVal.add((DiscreteChanceNode)ln.getNode());
			}
		}
		for (int i=0; i<checks.length-1; i++) {
			if (checks[i].isSelected()) {
				for (Node n : groups[i].getNodes()) {
					try {
						if ((n instanceof DiscreteChanceNode) && 
								(!n.evidenceIsEntered()) && 
								(!retVal.contains(n))) {
							retVal.add(n);
						}
					} catch (ExceptionGarveren e) {
						// A failing evidence check is reported and that node skipped; the loop
						// goes on with the remaining nodes.
						new GarverenGUIError(e.getMessage());
					}
				}
			}
		}
		
		return retVal;
	}

}
