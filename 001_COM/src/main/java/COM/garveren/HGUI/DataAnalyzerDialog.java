/*
 * A modal dialog base class that shows a domain's case data as a read-only table and keeps the
 * dialog's labels, buttons and view in step with it. The constructor finds the domain and the home
 * model, then copies GUI nodes from the home model onto the domain's nodes with the same names.
 * When a StreamData source fires, DomainCasesListener passes its source name to showData. showData
 * propagates every case through containsInconsistent and discards all data if any case fails;
 * otherwise it builds a ViewCaseModel table and sizes its columns with initColumnSizes. Subclasses
 * must create the labels, the clear button, the tab pane and the view pane before showData or
 * clearData run, because this class only declares them.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.UtilityNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public abstract class DataAnalyzerDialog extends JDialog
{
	/**
	 * Holds this same dialog, set in the constructor.
	 */
	JDialog wizardWindow;

	// Reference to the edited/browsed network
	GarverenNetworkFrame projectFrame;
	Domain domain;					// the domain being analyzed
	NetworkModel homeModel = null; 	// the network/class 'from whose viewpoint we are looking' at the moment. This could be a domain.
	
	// Components
	JLabel dataFileLabel;
	JLabel databaseNumberOfCasesLabel;
	JLabel databaseFileLabel;
	/**
	 * Enabled by showData after data is accepted and disabled again by clearData.
	 */
	JButton clearData;	
	JButton clearButton;
	JTabbedPane tabbedPane; 		// The main widget

	/**
	 * clearData empties this pane, and showData sets a fresh table into it whenever cases exist.
	 */
	JScrollPane viewDataPane; 		// scroll pane for viewing imported data

	/**
	 * Written together with dataFileLabel by addInfo.
	 */
	JLabel dataNumberOfCasesLabel;
	
	/**
	 * Set by DomainCasesListener to the source of the last change event.
	 */
	StreamData streamData;
	
	/**
	 * configureDomain sets this once it sees a continuous chance node, and nothing here sets it
	 * back to false.
	 */
	private boolean hasContinuous = false;

	protected HelpPanel helpPanel;
	/**
	 * Indexed by the selected tab number in the help button handler, so its order must follow the
	 * tab order of tabbedPane.
	 */
	protected String[] helpPages;

	public DataAnalyzerDialog(GarverenNetworkFrame projectFrame, String Title)
	{
		// The dialog is modal and owned by the application's main frame.
		super(Garveren.mainFrame, Title, true);
		this.wizardWindow = this;
		this.projectFrame = projectFrame;
		try
		{
			this.domain = projectFrame.getDomain();
			// Uses the network panel's home class if there is one, otherwise the domain itself, so
			// domain != homeModel only when a class is being viewed.
			homeModel = projectFrame.networkPanel.getHomeClass()!=null
			? (NetworkModel) projectFrame.networkPanel.getHomeClass()
			: (NetworkModel) domain;

			// Update the picked configuration (synch the domain with the home model, since the domain from projectframe is not necesarily the active domain view)
			if (domain != homeModel) {
				// edit the downstream domain
				for (Node node : homeModel.getNodes()) {
					// Nodes are matched by name, and home-model nodes that have no counterpart in
					// the domain are skipped.
					Node node2 = domain.getNodeByName(node.getName());
					if (node2 != null) {
						node2.setGUINode(node.getGUINode()); // copy the GUI node from the home model
					}
				}
			}
		}
		catch (ExceptionGarveren eh)
		{
				// The error is shown and construction goes on, so if getDomain throws, domain and
				// homeModel stay null.
				new GarverenGUIError(eh.getMessage());
		}
		// The field is set here, while getBottomPanel uses a local variable of the same name for
		// its button panel.
		helpPanel = new HelpPanel(this);
	}
	
	/*
	 * The close button is a property of this class. The location in the GUI depends on the concrete subclasses.
	 */
	protected abstract JButton getCloseButton();

	//--------------------------------------------------------------------------------------------

	protected JPanel getBottomPanel()
	{
		// The close button comes from the subclass, which decides what it does.
		JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		closePanel.add(getCloseButton());
		
		JPanel helpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton helpButton = new JButton(GarverenGUIConstants.get("str_help"));
		
        helpButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                	int selectedTabNo = tabbedPane.getSelectedIndex();
                	// The help page is chosen by the index of the selected tab at the moment of
                	// the click.
                	GarverenHelpConstants.ShowHTML(DataAnalyzerDialog.this.helpPages[selectedTabNo]);
                }
            });
        helpPanel.add(helpButton);
		
		// A one-row, two-column grid gives the help and close panels equal halves, with help on
		// the left.
		JPanel result = new JPanel(new GridLayout(1,2));
		result.add(helpPanel);
		result.add(closePanel);
		return result;
	}

	//--------------------------------------------------------------------------------------------

	private void addInfo(String curFile, String curNoCases)
	{
		// Both strings must be non-empty to be shown. clearData passes two empty strings to reach
		// the reset branch, which shows "---" and a case count of 0.
		if (curFile.length() > 0 && curNoCases.length() > 0)
		{
			dataFileLabel.setText(curFile);
			dataNumberOfCasesLabel.setText(curNoCases);
		}
		else
		{
			dataFileLabel.setText(GarverenGUIConstants.get("AW_Data_file") + "---");
			dataNumberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases") + "0");
		}
	}

	//--------------------------------------------------------------------------------------------

	protected void configureDomain()
	{
		try
		{
			// check that the domain has discrete nodes.
			boolean hasDiscrete = false;
			// Scans all nodes and records whether any discrete or continuous chance nodes are
			// present.
			NodeList nl = domain.getNodes();
			for (Node node : nl)
			{
				if (node instanceof DiscreteChanceNode)
				{
					hasDiscrete = true;
				}

				if (node instanceof ContinuousChanceNode)
				{
					hasContinuous = true;
				}
			}

			// For a class, a single decision or utility node rejects the domain in the same way as
			// having no discrete chance nodes.
			if (hasDiscrete && projectFrame.getClassInfo().isClass())
			{
				for (Node node : nl)
				{
					if ((node instanceof DiscreteDecisionNode) || (node instanceof UtilityNode))
					{
						hasDiscrete = false;
						break;
					}
				}

			}
			// Returns before the case count is reset, so a rejected domain keeps its data.
			if (!hasDiscrete)
			{
				JOptionPane.showMessageDialog(projectFrame, GarverenGUIConstants.get("AW_Dialog_domain_no_dcc_nodes"));
				return;
			}
			// clear data in domain
			domain.setNumberOfCases(0);

		}
		catch (ExceptionGarveren eh)
		{
			new GarverenGUIError(eh.getMessage());
		}
	}

	//--------------------------------------------------------------------------------------------

	protected void clearData()
	{
		try
		{
			// Setting the case count to zero drops the domain's data. Then the labels, button and
			// view are reset, and the updatePanes hook runs last.
			domain.setNumberOfCases(0);
			addInfo("", "");
			clearData.setEnabled(false);

			viewDataPane.setViewportView(null);
			updatePanes();
		}
		catch (ExceptionGarveren eh)
		{
			new GarverenGUIError(eh.getMessage());
		}
	}

	//--------------------------------------------------------------------------------------------

	public void showData(String curFile, StreamData curStream)
	{
		try
		{
			 // Every case is checked before anything is shown, and a single failing case discards
			 // the whole data set.
			 if (containsInconsistent())
			 {
			 	// reset and get out!
			 	clearData();
			 	return;
			 }

			clearData.setEnabled(true);

			// The hook runs before the table is built, so subclasses see the new case count but
			// not the new view.
			updatePanes();
			addInfo(GarverenGUIConstants.get("AW_Data_file") + curFile,
				GarverenGUIConstants.get("AW_Data_number_of_cases") + domain.getNumberOfCases());

			// With zero cases no table is built, and the viewport keeps whatever it showed before.
			if (domain.getNumberOfCases() > 0)
			{
				ViewCaseModel viewCaseModel = new ViewCaseModel(domain);
				// An anonymous JTable subclass that makes every cell read-only.
				JTable viewCaseTable = new JTable(viewCaseModel)
				{
					public boolean isCellEditable(int rowIndex, int colIndex)
					{	return false;	}
				};
				viewCaseTable.getTableHeader().setDefaultRenderer(new ToolTipHeader());
				
				// Automatic resizing is off so that the preferred widths set by initColumnSizes
				// take effect and the table scrolls horizontally.
				viewCaseTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				initColumnSizes(viewCaseTable);
				viewDataPane.setViewportView(viewCaseTable);
			}
		}
		catch (ExceptionParse ep)
		{
			new GarverenGUIError(ep.getMessage());
		}
		catch (ExceptionGarveren eh)
		{
			new GarverenGUIError(eh.getMessage());
		}
	}
	
	// -----------------------------------------------------------------------------
	
	/*
	 * Purpose: Make sure that column widths are wide enough to show the full column header name.
	 */
	protected void initColumnSizes(JTable table) 
	{
		    // Lays out the table and pauses 100 ms before measuring, and ignores any interruption
		    // of the pause.
		    table.doLayout();
		    try 
			{ Thread.sleep(100); } 
		    catch (Exception e) {  }
	    
	    TableModel model = table.getModel();
	    TableColumn column = null;
	    Component comp = null;

	    Object headerValue = null;
	    Object value = null;
	    int headerWidth = 0;
	    int cellWidth = 0;

	    TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();

	    for (int i = 0; i < table.getColumnCount(); i++) {

	      column = table.getColumnModel().getColumn(i);

	      headerValue = column.getHeaderValue();
	      // The header is measured through the header renderer with no table and row 0, column 0.
	      comp = headerRenderer.getTableCellRendererComponent(
	          null, headerValue, false, false, 0, 0);

	      headerWidth = comp.getPreferredSize().width;
	      cellWidth = 0;
	      
		    for (int j = 0; j < table.getRowCount(); j++) 
		    {
		      // Every row is rendered with the default renderer for the column class, and 15
		      // pixels are added to each width. Example: a header of 80 and a widest cell of
		      // 50+15=65 give a width of 80.
		      comp = table.getDefaultRenderer(model.getColumnClass(i)).
		          getTableCellRendererComponent(
		          table, table.getValueAt(j, i), false, false, j, i);

		      cellWidth = Math.max(cellWidth, comp.getPreferredSize().width + 15);
		    }
	      column.setPreferredWidth(Math.max(headerWidth, cellWidth));
	    }
	  }

	//--------------------------------------------------------------------------------------------

	protected void updatePanes()
    {
    }

	//--------------------------------------------------------------------------------------------

	protected boolean containsInconsistent() throws ExceptionGarveren
	{
		// Collects the indexes of cases whose propagation throws.
		Vector inconsistentVector = new Vector();
		long noCases = domain.getNumberOfCases();

		for (long i = 0; i < noCases; i++)
		{
			try
			{
				// Each case is entered and propagated, and a failure only records the index, so
				// the loop still checks every case.
				domain.enterCase(i);
				domain.propagate(
					Domain.H_EQUILIBRIUM_SUM,
					Domain.H_EVIDENCE_MODE_NORMAL);
			}
			catch (ExceptionGarveren eh)
			{
				// inconsistent case detected
				inconsistentVector.add(new Long(i));
			}
		}
		// Findings are retracted after the loop so that the last entered case does not stay as
		// evidence.
		domain.retractFindings();

		// at least one inconsistent case detected
		if (inconsistentVector.size() > 0)
		{
			String inconsistentString = GarverenGUIConstants.get("str_inconsistency_detected_impossible_cases");
			Iterator iter = inconsistentVector.iterator();
			while (iter.hasNext())
			{
				// Each index goes on its own line. Failures at cases 3 and 7 give the heading text
				// followed by "\n#3\n#7".
				inconsistentString += "\n#" + ((Long) iter.next()).longValue();
			}

			JPanel inconsistentPanel = new JPanel();

			JTextArea inconsistentTextArea = new JTextArea(inconsistentString);
			JScrollPane inconsistentTextPane = new JScrollPane(
				inconsistentTextArea,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			// The width is the text area's preferred width plus 20, and the height is fixed at 150
			// with a vertical scrollbar shown as needed.
			inconsistentTextPane.setPreferredSize(
				new Dimension(
					(int)inconsistentTextArea.getPreferredSize().getWidth()+20,
					150));

			inconsistentPanel.add(inconsistentTextPane);
			JOptionPane.showMessageDialog(this, inconsistentPanel);

			return true;
		}
		else
		{
			return false;
		}
	}

	//--------------------------------------------------------------------------------------------

	protected class DomainCasesListener implements ChangeListener
	{
		public DomainCasesListener()
		{

		}

		public void stateChanged(ChangeEvent event)
		{
			// The event source must be a StreamData, otherwise the cast throws.
			streamData = (StreamData) event.getSource();

			String curFile = streamData.getSourceName();


			// showData reads the case count and values from the domain, not from the stream
			// object.
			showData(curFile, streamData);
		}

	}	// of class DomainCasesListener

	//--------------------------------------------------------------------------------------------

	protected class ViewCaseModel extends DefaultTableModel
	{
		Domain domain;
		Node[] nodes;
		int numRows;

		public ViewCaseModel(Domain domain) throws ExceptionGarveren
		{
			this.domain = domain;
			// The row count is captured when the model is built, so later changes to the domain's
			// case count do not show until a new model replaces it.
			numRows = (int) domain.getNumberOfCases();
			NodeList nl = domain.getNodes();
			// The node order is fixed here, and table column k+1 shows nodes[k].
			nodes = nl.toArray(new Node[0]);
		}

		public Object getValueAt(int row, int col)
		{
			// Column 0 shows the row number, and the other columns are shifted down by one to
			// index nodes.
			if (col == 0)
			{
				return "" + row;
			}
			else
			{
				col--;
			}
			Object retur;
			try
			{

				if (nodes[col] instanceof DiscreteChanceNode)
				{
					if (((DiscreteChanceNode) (nodes[col])).caseIsSet(row))
					{
					    DiscreteChanceNode dcc = (DiscreteChanceNode)nodes[col];
					    boolean statelabels = false;
					    // A state label is shown when the HR_Node_states attribute is "labels"
					    // (ignoring case and surrounding spaces) or the node is boolean or
					    // labelled.
					    String showAs = (dcc).getAttribute("HR_Node_states");
					    if ((showAs != null) && (showAs.toLowerCase().trim().equals("labels")))
					        statelabels = true;
					    if (dcc instanceof BooleanDCNode) statelabels = true;
					    if (dcc instanceof LabelledDCNode) statelabels = true;
					    if (statelabels)
					        retur = ((DiscreteChanceNode) (nodes[col])).getStateLabel(
							((DiscreteChanceNode) (nodes[col])).
							getCaseState(row));
						else
					        if (dcc instanceof IntervalDCNode)
				        	{
					            // An interval node shows its bounds as "low - high", using the
					            // values of the case state and the next state. Example: state 2
					            // uses the values of states 2 and 3.
					            retur = GarverenGUIUtils.printInf(((IntervalDCNode)nodes[col]).getStateValue(((IntervalDCNode)nodes[col]).getCaseState(row))) + 
					            " - " + GarverenGUIUtils.printInf(((IntervalDCNode)nodes[col]).getStateValue(((IntervalDCNode)nodes[col]).getCaseState(row)+1));
				        	}
					        else
					        {
					            // Any other discrete node is cast to NumberedDCNode, and a failed
					            // cast lands in the catch below and shows "-".
					            retur = GarverenGUIUtils.printInf(((NumberedDCNode)nodes[col]).getStateValue(((DiscreteChanceNode) (nodes[col])).
							getCaseState(row)));
					        }
					}
					else
					{
						// A case with no value for this node shows the not-available text.
						retur = GarverenGUIConstants.get("str_NA");
					}
				}
				else
				{
					if (nodes[col] instanceof ContinuousChanceNode)
					{
						if (((ContinuousChanceNode) (nodes[col])).caseIsSet(row))
						{
							retur = new Double(((ContinuousChanceNode) (nodes[col])).getCaseValue(row)).toString();
						}
						else
						{
							retur = GarverenGUIConstants.get("str_NA");
						}
					}
					else
					{
						// Nodes that are neither discrete nor continuous chance nodes show "-".
						retur = "-";
					}
				}
			}
			catch (Exception e)
			{
				// Any failure while reading a cell shows "-" instead of propagating the exception.
				retur = "-";
			}

			return retur;
		}

		public String getColumnName(int col)
		{
			if (col == 0)
			{
				return GarverenGUIConstants.get("AW_Accuracy_case_no");
			}
			else
			{
				col--;
			}
			// This error text is returned if the title lookup throws.
			String retur = GarverenGUIConstants.get("str_error_detected");
			try
			{
				retur = GarverenGUIUtils.getNodeTitle(nodes[col], (short) 0);
			}
			catch (Exception e)
			{
			};
			return retur;
		}

		public String[] getColumnNames()
		{
			String[] retur = new String[getColumnCount()];
			for (int i = 0; i < getColumnCount(); i++)
			{
				retur[i] = getColumnName(i);
			}
			return retur;
		}

		public int getColumnCount()
		{
			// One extra column for the case number.
			return nodes.length + 1;
		}


		public int getRowCount()
		{
			return numRows;
		}

	}	// of class ViewCaseModel
	
	// -----------------------------------------------------------------------------

	/*
	 * Used to create tooltips for long header values
	 */
  private class ToolTipHeader implements TableCellRenderer 
  {
    public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int col)
    {
      // The value is padded with spaces for the header, and the unpadded text becomes the tooltip,
      // so long names can still be read.
      JLabel l = new JLabel(" " + value.toString() + " ");
      l.setToolTipText(value.toString());
      l.setHorizontalAlignment(JLabel.CENTER);
      l.setBorder(BorderFactory.createRaisedBevelBorder());
      return l;
    }
  }
  
	//-----------------------------------------------------------------------

	/**
	 * When the dialog is closed, deletes the domain if the home model is a
	 * class, and otherwise uncompiles it.
	 *
	 */
	protected class CloseListener implements WindowListener
	{
		/**
		 * Holds the domain passed in, which can differ from the dialog's own domain field.
		 */
		private Domain domain;
		private NetworkPanel np;
		
		public CloseListener(Domain domain, NetworkPanel curNetworkPanel) 
		{
			this.domain = domain;
			np = curNetworkPanel;
		}

		public void windowOpened(WindowEvent evt) 
		{
		}

		public void windowClosing(WindowEvent evt) 
		{
		}

		public void windowClosed(WindowEvent evt) 
		{
			try
			{
				// Uses the enclosing dialog's homeModel: when a class was being viewed, its domain
				// is deleted, and otherwise it is only uncompiled.
				if (homeModel instanceof COM.garveren.HAPI.Class)
				{
					domain.delete();
				}
				else
				{
					domain.uncompile();
				}
			}
			catch (ExceptionGarveren eh)
			{
				new GarverenGUIError(eh);
			}
		}

		public void windowIconified(WindowEvent evt)
		{
		}

		public void windowDeiconified(WindowEvent evt) 
		{
		}

		public void windowActivated(WindowEvent evt) 
		{
		}

		public void windowDeactivated(WindowEvent evt) 
		{
		}
	}	
}
