/*
 * Dialog for analysing the joint states of a chosen set of discrete nodes, laid out as three tabs.
 * The first tab lists every configuration of the selected nodes with its probability from
 * domain.getMarginal, and the second lists the configurations that findMAPConfigurations returns
 * above a user threshold. The Calculate button is disabled while the third tab, built by
 * createInfoVarsTab, is selected. getSelectedVariables turns the checked groups into the node list
 * both calculations use, and each result goes into a sortable table model with one column per node
 * plus a probability column.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*******************************************************************************
Class:		JointDialog
Purpose:	This class renders the dialog to perform joint analysis.
*******************************************************************************/
public class JointDialog extends GarverenAnalysisDialog
{
	JPanel jointResult;
	JTextArea targetEntropy = null;
	/**
	 * Domain taken from the frame's belief bar panel; both calculations query it.
	 */
	Domain domain = null;
	/* CONTRUCTORS */	
	public JointDialog(GarverenNetworkFrame p_projectFrame)
	{
		super(p_projectFrame, GarverenGUIConstants.get("Joint_Analysis"), true);

		domain = p_projectFrame.getBeliefBarPanel().getDomain();
		this.helpPage = "pages/Manual/MethodsOfAnalysis/JointConfigurations.html";

		this.setResizable(true);
		
		try
		{			
			// If building the tabs fails, the error is shown and the dialog is disposed.
			setContentPane(createContent());			
		} catch (ExceptionGarveren e)
		{
			new GarverenGUIError(e.getMessage());
			this.dispose();
		}
		
		groupDefiner = new GroupDefiner(this, p_projectFrame.getNetworkPanel(), null); 
		groupDefiner.pack();
	}
		
	protected JPanel createContent() throws ExceptionGarveren
	{		
		return createContent(
			GarverenGUIConstants.get("Joint_Analysis"),
			GarverenGUIConstants.get("Joint_kMost"),
			GarverenGUIConstants.get("Joint_Variables"));
	}
		
	/**
	 * Tab positions; they must match the order in which createContent adds the tabs, because both
	 * the change listener and the Calculate action compare getSelectedIndex against them.
	 */
	private int jointAnalysisIndex = 0, kMostIndex = 1, infoVarsIndex = 2;
	private JTabbedPane tabs = null;
	protected JPanel createContent(String analasis, String kmostAnalasis, String selectedVariables) throws ExceptionGarveren
	{
		JPanel myContent = new JPanel(new BorderLayout());
		
		tabs = new JTabbedPane();
		
		tabs.add(createAnalysisTab(), analasis);
		tabs.add(createKMostTab(), kmostAnalasis);
		tabs.add(createInfoVarsTab(),selectedVariables);
		
		tabs.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e)
			{
				// The Calculate action has no branch for the third tab, so the button is disabled
				// while that tab is selected.
				perform.setEnabled(tabs.getSelectedIndex() != infoVarsIndex);				
			}
		});
				
		myContent.add(tabs);
		
		myContent.add(getButtonPanel(1), BorderLayout.SOUTH);

		this.pack();
		
		return myContent;
	}
	
	private GarverenTableModel jointTableModel = null;
	private TableSorter jointSorter = null;
	private JTable jointTable = null;
	private JSpinner numConfs;
	private NumberField pThreshold = null;
	
	private GarverenTableModel kMostTableModel = null;
	private TableSorter kMostSorter = null;
	private JTable kMostTable = null;
	
	protected JPanel createAnalysisTab()
	{
		JPanel header = new JPanel(new BorderLayout());
		JPanel jointPanel = new JPanel(new BorderLayout());

		
		jointTableModel =
			new GarverenTableModel(
			GarverenGUIConstants.get("Joint_Probability_of_configurations"));
		
		// Results are written into jointTableModel, and the JTable displays them through
		// jointSorter.
		jointSorter = new TableSorter(jointTableModel);

		jointTable = new JTable(jointSorter);
		jointSorter.setTableHeader(jointTable.getTableHeader());

		jointTable.setPreferredScrollableViewportSize(new Dimension(500, 120));
							
		// Cells whose column class is Double use this renderer, which formats them to the user's
		// precision preference and right-aligns them.
		DecimalTableCellRenderer cellRenderer = new DecimalTableCellRenderer(
			projectFrame.guiFrame.preferences.precision);
			
		cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		jointTable.setDefaultRenderer(Double.class, cellRenderer);

		JScrollPane sp = new JScrollPane(jointTable,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		sp.setBorder(BorderFactory.createTitledBorder(
			GarverenGUIConstants.get("Joint_Probability_of_configurations") + ":"));

		jointPanel.add(sp);
		header.add(jointPanel);
		
		return header;
	}
	
	protected JPanel createKMostTab()
	{
		JPanel header = new JPanel(new BorderLayout());
		JPanel kmostHeader = new JPanel(new FlowLayout());
		
		// Default threshold 0.0001; the k-most calculation reads the field's current number each
		// time Calculate is pressed.
		pThreshold = new NumberField(new Double(0.0001));
		pThreshold.setHorizontalAlignment(SwingConstants.RIGHT);
		
		kmostHeader.add(new JLabel(GarverenGUIConstants.get("Joint_Probability_threshold") + " : "));
		kmostHeader.add(pThreshold);

		JPanel kmostPanel = new JPanel(new BorderLayout());

		
		kMostTableModel =
			new GarverenTableModel(
			GarverenGUIConstants.get("Joint_Probability_of_kmost_configurations"));		
			
		kMostSorter = new TableSorter(kMostTableModel);

		kMostTable = new JTable(kMostSorter);
		kMostSorter.setTableHeader(kMostTable.getTableHeader());

		kMostTable.setPreferredScrollableViewportSize(new Dimension(500, 120));
			
		DecimalTableCellRenderer cellRenderer= new DecimalTableCellRenderer(
				projectFrame.guiFrame.preferences.precision);
		
		cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		kMostTable.setDefaultRenderer(Double.class, cellRenderer);

		JScrollPane sp = new JScrollPane(kMostTable,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		sp.setBorder(BorderFactory.createTitledBorder(
			GarverenGUIConstants.get("Joint_Probability_of_kmost_configurations") + ":"));

		kmostPanel.add(sp);
				
		header.add(kmostHeader, BorderLayout.NORTH);
		header.add(kmostPanel);
		
		return header;
	}
	
	protected JButton getPerformButton()
	{
		JButton performButton =	new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
		performButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				try
				{
					System.err.println("1");
					
					// The node list is rebuilt on each click, so changes to the group checkboxes
					// apply to the next calculation.
					NodeList selectedNodes = getSelectedVariables();
					
					if (tabs.getSelectedIndex() == jointAnalysisIndex)
					{
						Table child2parentsTable = domain.getMarginal(selectedNodes);
						
						// Rows are the table's entries, and columns are one per node plus one for
						// the probability, so three selected nodes give four columns.
						jointTableModel.resize(
							(int) child2parentsTable.getSize(), 
							selectedNodes.size() + 1);
						
						for (int i = 0; i < selectedNodes.size(); i++)
						{
							String thisHeader = GarverenGUIUtils.getNodeTitle(selectedNodes.get(i));
							jointTableModel.setColumnName(i, thisHeader);
						}
						
						jointTableModel.setColumnName(selectedNodes.size(),
							GarverenGUIConstants.get("Joint_Probability_of_configurations"));

						for (int i = 0; i < child2parentsTable.getSize(); i++)
						{
							int[] configuration = new int[selectedNodes.size()];
							// getConfiguration fills in the state index of each node for entry i;
							// the inner loop relies on configuration[j] belonging to
							// selectedNodes.get(j).
							child2parentsTable.getConfiguration(configuration, i);

							for (int j = 0; j < selectedNodes.size(); j++)
							{
								String nodeState = GarverenGUIUtils.getNodeStateLabel(
									selectedNodes.get(j), configuration[j]);
								jointTableModel.setValueAt(nodeState, i, j);
							}
	
							jointTableModel.setValueAt(
								new Double(child2parentsTable.getDataItem(i)), i, selectedNodes.size());
						}
						// Fired after all names and values are set, so the JTable rebuilds its
						// columns and headers from the resized model.
						jointTableModel.fireTableStructureChanged();
						// The marginal table is released once its data have been copied into the
						// model.
						child2parentsTable.delete();
					}
					else if (tabs.getSelectedIndex() == kMostIndex)
					{
						// The domain keeps the configurations it found; the getters below read
						// them by index, so they must run after this call.
						domain.findMAPConfigurations(selectedNodes, pThreshold.getNumber());
						
						long numberOfMaps = domain.getNumberOfMAPConfigurations();
						kMostTableModel.resize((int) numberOfMaps, selectedNodes.size() + 1);
						
						for (int i = 0; i < selectedNodes.size(); i++)
						{
							String thisHeader = GarverenGUIUtils.getNodeTitle(selectedNodes.get(i));
							kMostTableModel.setColumnName(i, thisHeader);
						}						

						kMostTableModel.setColumnName(selectedNodes.size(),
							GarverenGUIConstants.get("Joint_Probability_of_kmost_configurations"));
						
						for (int i = 0; i < numberOfMaps; i++)
						{
							// Each configuration is read as state indices in the order of
							// selectedNodes, as the loop below uses them.
							int[] configuration = domain.getMAPConfiguration(i);
	
							for (int j = 0; j < selectedNodes.size(); j++)
							{
								String nodeState = GarverenGUIUtils.getNodeStateLabel(selectedNodes.get(j), configuration[j]);
								kMostTableModel.setValueAt(nodeState, i, j);
							}
	
							kMostTableModel.setValueAt(
								new Double(domain.getProbabilityOfMAPConfiguration(i)), i, selectedNodes.size());
						}
						kMostTableModel.fireTableStructureChanged();
					}
				}
				catch (ExceptionMemory e)
				{
					// Library errors, memory errors included, are shown in a GUI error message,
					// and the table keeps whatever rows were written before the failure.
					new GarverenGUIError(e.getMessage());
				}
				catch (ExceptionGarveren e)
				{
					new GarverenGUIError(e.getMessage());
				}
			}
		});
		
		return performButton;
	}
		
	/**
	 * Offers every discrete node of the domain except node itself and nodes that already have
	 * evidence; after a library error, the nodes gathered so far are returned.
	 */
	protected Vector<ListItem> customGroupNodes(COM.garveren.HAPI.Node node)
	{
		Vector<ListItem> customGroupData = new Vector<ListItem>();

		BeliefBarPanel bbp = projectFrame.getBeliefBarPanel();

		try
		{
			for (COM.garveren.HAPI.Node itr : bbp.getDomain().getNodes())
			{
				if (itr instanceof COM.garveren.HAPI.DiscreteNode && itr != node && ! itr.evidenceIsEntered())
				{
					customGroupData.add(new ListItem((COM.garveren.HAPI.DiscreteNode) itr));
				}
			}
		}
		catch (ExceptionGarveren e)
		{
			new GarverenGUIError(e.getMessage());
		}

		return customGroupData;
	}
	
	protected boolean includeDecisions()
	{
		return true;
	}
	
	/**
	 * Builds the node list for both calculations from the group checkboxes and returns an empty
	 * list when checks is null; the last checkbox stands for the custom group, and each earlier
	 * checkbox i for groups[i].
	 */
	private NodeList getSelectedVariables()
	{
		NodeList result = new NodeList();
		
		if (checks != null)
		{
			if (checks[checks.length - 1].isSelected())
			{
				// Custom group nodes are added first, with no duplicate or evidence check, so they
				// take the leftmost result columns.
				for (ListItem li : customGroupData)
				{
					result.add((COM.garveren.HAPI.DiscreteNode) li.getNode());
				}
			}

			for (int i = 0; i < checks.length - 1; i++)
			{
				if (checks[i].isSelected())
				{
					for (COM.garveren.HAPI.Node node : groups[i].getNodes())
					{
						try
						{
							// Group nodes are kept only if they are discrete, free of evidence and
							// not yet in the list, so a node in two checked groups appears once.
							if (node instanceof COM.garveren.HAPI.DiscreteNode && ! node.evidenceIsEntered())
							{
								if (! result.contains(node))
								{
									result.add(node);
								}
							}
						}
						catch (ExceptionGarveren e)
						{
							// An error on one node is reported and the loop goes on with the next
							// node.
							new GarverenGUIError(e.getMessage());
						}
					}
				}
			}
		}	
		
		return result;
	}
}
