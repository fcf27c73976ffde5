/*
 * Builds a tabbed Swing panel where the user configures a batch propagation of a data set through
 * a domain. The constructor asks DataPropagator for one set of buffers and hands them to the
 * Beliefs, Predict and Classify/Learn tab builders, which read their current items from those
 * buffers. Each of these tabs draws its items into a scrolling free panel through
 * updateSummarizedList and gives the same panel to an add listener, so new items can be drawn
 * there later. The Misc tab adds or deletes result columns in the data set directly as its
 * checkboxes toggle. StateSelectionPanel lets the user pick which states of one node are used.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HGUI.Function;
import COM.garveren.HGUI.GarverenGUIUtils;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial") 
public class ConfigureBatchPropagationDialog extends JPanel {
	/**
	 * Preferred width in pixels applied to the whole panel in the constructor; the height constant
	 * below is used with it.
	 */
	public static final int SELECT_NODES_DIALOG_WIDTH = 500;
	public static final int SELECT_NODES_DIALOG_HEIGTH = 400;
	
	public ConfigureBatchPropagationDialog(final JPanel parent, final Domain theDomain,
			final DataSet theData, DataSetSetable theTable)
			throws ExceptionGarveren {
		super(new GridLayout(1,1));
		// The outer panel asks for 500 by 400 pixels, and the GridLayout(1,1) set by super makes
		// the single tabbed pane fill that space.
		this.setPreferredSize(new Dimension(SELECT_NODES_DIALOG_WIDTH,SELECT_NODES_DIALOG_HEIGTH)); 
		
		final JTabbedPane tabbedPane = new JTabbedPane();
		
		// The buffers are prepared once, before any tab is built, so every tab that takes them
		// reads from the same prepared state.
		final DataPropagator.Buffers bufs = DataPropagator.prepareBatchPropagation(theData, theDomain);		
		
		// Predictions tab, only for compiled DBN models
		final JComponent containerPrediction =
		    (!Function.isCompiled(theDomain) || !GarverenGUIUtils.isDBNDomain(theDomain) 
		    || !GarverenGUIUtils.canUseTriangulateDBN(theDomain)) ? null :	
			generateSelectPredictPanel(theData, theDomain, bufs, theTable);
	
		// The order of these add calls fixes the tab indices 0 to 4 that setEnabledAt and
		// setToolTipTextAt use below; inserting or moving a tab means updating those indices too.
		tabbedPane.add("Beliefs", generateSelectBatchNodesPanel(parent,theData, theDomain, bufs));
		tabbedPane.add("Predict", containerPrediction);
		
		// The Predict tab is enabled only when its panel was built, that is for a compiled DBN
		// domain that can use DBN triangulation; otherwise it stays disabled.
		tabbedPane.setEnabledAt(1, containerPrediction!=null);
		
		tabbedPane.add("Classify/Learn",generateSelectClassificationNodesPanel(parent,theDomain, theData, bufs));
		tabbedPane.add("Explanation", generateSelectExplanationPanel(parent,theDomain, theData, bufs));
		tabbedPane.add("Misc.", generateSelectMiscPanel(theData, theDomain));

		// Each tooltip index matches the add order above, e.g. index 2 is Classify/Learn and index
		// 4 is Misc.
		tabbedPane.setToolTipTextAt(0, "Propagate Beliefs/Expected values for nodes in Model");
		tabbedPane.setToolTipTextAt(1, "Auto Prediction or auto filtering in DBNs");
		tabbedPane.setToolTipTextAt(2, "Mark Columns for classification in Leave-One-Out");
		tabbedPane.setToolTipTextAt(3, "Select hypothesis and alternative hypothesis for explanation");
		tabbedPane.setToolTipTextAt(4, "Propagate Conflict measure or Normalization Constant");
		
		this.add(tabbedPane);
	}

	
	/**
	 * Generate the panel where the user selects the nodes whose beliefs are monitored
	 * during batch propagation.
	 *
	 * @param parent The parent panel.
	 * @param theData The dataset for which a propagation is about the be conducted.
	 * @param theDomain The domain for which the propagation is about to be done.
	 * @param bufs Buffers used for batch propagation.
	 * @throws ExceptionGarveren In case of problems accessing the nodes of the domain.
	 */
	private static JComponent generateSelectBatchNodesPanel(JPanel parent, DataSet theData, Domain theDomain, final DataPropagator.Buffers bufs) throws ExceptionGarveren {
		// Assertions are checked only when the JVM runs with assertions enabled; otherwise an
		// uncompiled domain reaches the node loop unchecked.
		assert Function.isCompiled(theDomain):"domain must be compiled";
		JPanel jBatchPropagationNodeSelectionPanel = new JPanel();
		jBatchPropagationNodeSelectionPanel.setLayout(new BoxLayout(jBatchPropagationNodeSelectionPanel, BoxLayout.Y_AXIS));
		
		// Every node of the domain is offered, by name, sorted alphabetically so the add listener
		// shows a stable order.
		NodeList nodes = theDomain.getNodes();
		Vector nodeList = new Vector();
		
		for(Node n : nodes) 
	    {
	        nodeList.add(n.getName());
	    }
		Collections.sort(nodeList); 
		
		JButton actionAddNode = new JButton("Monitor Node");
		
		// The tab starts from the belief items BeliefInformation derives from the shared buffers,
		// so selections made earlier are shown again.
		List theInitItems =	BeliefInformation.getBeliefInformations(bufs);
		 
		jBatchPropagationNodeSelectionPanel.add(actionAddNode);
		final JPanel freePanel = new JPanel();
		// freePanel is filled here and then passed to the add listener, which can redraw the list
		// into the same component after an addition.
		updateSummarizedList(theInitItems, freePanel, theData);
        jBatchPropagationNodeSelectionPanel.add(new JScrollPane(freePanel));
        jBatchPropagationNodeSelectionPanel.revalidate();
      
	    actionAddNode.addActionListener(BeliefInformation.getAddListener(nodeList, 
				parent, theData, theDomain,	freePanel));	
	    return jBatchPropagationNodeSelectionPanel;	
	}

	
	/**
	 * Builds the Predict tab; the constructor calls it only for compiled DBN domains, which the
	 * assertion below restates.
	 */
	private static JComponent generateSelectPredictPanel(final DataSet theData, 
			Domain theDomain, DataPropagator.Buffers bb, DataSetSetable theTable) throws ExceptionGarveren {
		assert Function.isCompiled(theDomain) && GarverenGUIUtils.isDBNDomain(theDomain):
			"domain must be a compiled DBN model";
	
		final JPanel jContainer = new JPanel();
		jContainer.setLayout(new BoxLayout(jContainer, BoxLayout.Y_AXIS));  

		// The names offered for prediction are chosen by NodePredictionInformation from all nodes
		// of the domain, not by this method.
		Vector predictionNodeNames =
			NodePredictionInformation.getPredictionNodeNames(theDomain.getNodes());

		JButton actionNodeAddPrediction = new JButton("Add Belief");
		
		// Existing prediction items come from the buffers, so reopening the dialog shows
		// predictions already configured.
		NodePredictionInformationBuffer theInitItems = bb.getBatchNodePredictions();
       
		jContainer.add(actionNodeAddPrediction);
		final JPanel freePanel = new JPanel();
		updateSummarizedList(theInitItems, freePanel, theData);
        jContainer.add(new JScrollPane(freePanel));
        jContainer.revalidate();
      
	    // Unlike the other tabs, this add listener gets the tab's own container as its parent
	    // component, together with the table to update.
	    actionNodeAddPrediction.addActionListener(NodePredictionInformation.getAddListener(predictionNodeNames, jContainer,
					theData, theDomain,	theTable, freePanel));
	    return jContainer;
	}
	
	private JComponent generateSelectClassificationNodesPanel(JPanel parent, Domain theDomain, DataSet theData,
			DataPropagator.Buffers bufs) throws ExceptionGarveren {
		
		JPanel jBatchPropagationClassificationSelectionPanel = new JPanel();
		jBatchPropagationClassificationSelectionPanel.setLayout(new BoxLayout(jBatchPropagationClassificationSelectionPanel,
				BoxLayout.Y_AXIS));
		
		// As in the Beliefs tab, this check runs only with assertions enabled.
		assert Function.isCompiled(theDomain):"domain must be compiled";
		
		NodeList nodes = theDomain.getNodes();
		Vector nodeList = new Vector();
		// Only nodes whose name NodeClassificationInformation.nodeIsInData accepts for this data
		// set are offered for classification; e.g. a model node with no match in the data is left
		// out of the list.
		for(Node n : nodes) {
			if (NodeClassificationInformation.nodeIsInData(n.getName(),theData)) {
				nodeList.add(n.getName());
			}	
		}
		Collections.sort(nodeList); 
	    JButton actionAddNode = new JButton("Classify Node");
	    
		// The classification nodes already stored in the shared buffers become the initial items
		// shown in the list.
		List theInitItems = bufs.getClassificationNodes();
		 
		jBatchPropagationClassificationSelectionPanel.add(actionAddNode);
		final JPanel freePanel = new JPanel();
		updateSummarizedList(theInitItems, freePanel, theData);
        jBatchPropagationClassificationSelectionPanel.add(new JScrollPane(freePanel));
        jBatchPropagationClassificationSelectionPanel.revalidate();
      
	    actionAddNode.addActionListener(NodeClassificationInformation.getAddListener(nodeList, 
				parent, theData, theDomain,	freePanel));	
	    return jBatchPropagationClassificationSelectionPanel;	
	}

	
	/**
	 * Builds the Misc tab with three checkboxes, each tied to one named result column of the data
	 * set; a box is checked exactly when its column exists at the time the tab is built.
	 */
	private static JComponent generateSelectMiscPanel(final DataSet theData, Domain theDomain) throws ExceptionGarveren {
		final JPanel jContainer = new JPanel();
		jContainer.setLayout(new BoxLayout(jContainer, BoxLayout.Y_AXIS));  
		
		JCheckBox checkBox = new JCheckBox("Conflict");
		checkBox.setEnabled(!theDomain.isTriangulatedForBK()); // conflict not available when triangulated for BK
		
		// The selected state is set before the listener is added, so this initial setting does not
		// fire itemStateChanged and does not add a column a second time.
		checkBox.setSelected(DataMatrix.getColumnByName(theData, "conf(e)") >= 0);
		
		checkBox.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent arg0) {
				try {
					// Checking a box appends a column with that exact name; unchecking looks the
					// column up by name again and deletes it by index, so a column moved meanwhile
					// is still found.
					if (arg0.getStateChange() == ItemEvent.SELECTED){
						theData.newColumn("conf(e)");	
					}
					else {
						theData.deleteColumn(DataMatrix.getColumnByName(theData, "conf(e)"));
					}
				} catch (Exception e) {
					// do nothing.. e.g. illegal operation.
				}
				
			}
		});
		
		jContainer.add(checkBox);

		// The checkBox variable is reused; each listener is bound to its own column name, not to
		// the variable, so reassigning it is harmless.
		checkBox = new JCheckBox("P(e)");
		
		checkBox.setSelected(DataMatrix.getColumnByName(theData, "P(e)") >= 0);
		
		checkBox.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent arg0) {
				try {
					if (arg0.getStateChange() == ItemEvent.SELECTED){
						theData.newColumn("P(e)");	
					}
					else {
						theData.deleteColumn(DataMatrix.getColumnByName(theData, "P(e)"));
					}
				} catch (Exception e) {
					// do nothing.. e.g. illegal operation.
				}
				
			}
		});
		
		jContainer.add(checkBox);
		
		// Same pattern as the two boxes above, for the log(P(e)) column.
		checkBox = new JCheckBox("log(P(e))");
		
		checkBox.setSelected(DataMatrix.getColumnByName(theData, "log(P(e))") >= 0);
		
		checkBox.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent arg0) {
				try {
					if (arg0.getStateChange() == ItemEvent.SELECTED){
						theData.newColumn("log(P(e))");	
					}
					else {
						theData.deleteColumn(DataMatrix.getColumnByName(theData, "log(P(e))"));
					}
				} catch (Exception e) {
					// do nothing.. e.g. illegal operation.
				}
				
			}
		});
		
		jContainer.add(checkBox);
	
		return new JScrollPane(jContainer);
	}
	
	
	private static JComponent generateSelectExplanationPanel(JPanel parent, Domain theDomain, 
			final DataSet theData, DataPropagator.Buffers bufs) throws ExceptionGarveren {
		JPanel jContainer = new JPanel();
		jContainer.setLayout(new BoxLayout(jContainer, BoxLayout.Y_AXIS));  
		
		return new JScrollPane(jContainer);
	}
	
	
	
	
	/**
	 * Rebuilds a list panel: all old children are removed, then one display panel per item is
	 * added in list order, then a trailing empty JPanel. With an empty list only that empty panel
	 * is added. revalidate and repaint are needed so Swing lays out and draws the new children.
	 */
	protected static void updateSummarizedList(List<NodeInformation> theInitItems,
			JComponent containerPrediction, DataSet theData) throws ExceptionGarveren {
		// Without removeAll, each later call would add every item again below the old copies.
		containerPrediction.removeAll(); 
		containerPrediction.setLayout(new BoxLayout(containerPrediction, BoxLayout.Y_AXIS));
	    
		for(NodeInformation ci: theInitItems) {
			containerPrediction.add(ci.getDisplayPanel(theData, containerPrediction));
		}
		// add empty panel
		containerPrediction.add(new JPanel());
		containerPrediction.revalidate();
		containerPrediction.repaint();
	}
	
	
	/**
	 * This class is to make it convenient to add a retain state belief
	 * or check state (classification) vector on leave one out, or state predictions
	 * of DBNs.
	 *
	 */
	protected static class StateSelectionPanel extends JPanel {
		/**
		 * Holds the node information whose state selections this panel reads and changes; the
		 * checkbox listeners write straight into it.
		 */
		private NodeInformation thePredictionInformation;

		/**
		 * Any exception while building is logged through d and not rethrown, so the panel may be
		 * left empty or partly filled.
		 */
		public StateSelectionPanel(NodeInformation predictionInformation) {
			try {
				this.thePredictionInformation = predictionInformation;
				populatePanelWithStateSelections();			
			} catch (Exception e) {
				d.log(e.getClass().toString());
				d.log(e);
			}
		}

		private void populatePanelWithStateSelections()	throws ExceptionGarveren {
			Node selectedNode = thePredictionInformation.getNode();
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			// A discrete node gets one checkbox per state; e.g. a node with 3 states gets boxes
			// for states 0, 1 and 2, labelled by DataMatrix.getStateNameForNode.
			if (selectedNode instanceof DiscreteNode){
				final DiscreteNode aselDiscNode = (DiscreteNode)selectedNode;
				int selectedNodeCardinality = aselDiscNode.getNumberOfStates();

				// Monitored states are created on first use, before stateIsSelected is called, so
				// a new node information object can be shown without being set up beforehand.
				if (thePredictionInformation.getMonitoredStates() == null) { 
					thePredictionInformation.initializeMonitoredStates(); 
				}
				for (int px=0; px<selectedNodeCardinality; px++) {
					// The loop index is copied to a final local so each anonymous listener
					// captures its own state number.
					final int state = px;
					String stateLabel = DataMatrix.getStateNameForNode(selectedNode, state);
					JCheckBox toMonitorState = new JCheckBox(stateLabel);
					if (thePredictionInformation.stateIsSelected(state)){
						toMonitorState.setSelected(true);
					}
					toMonitorState.addItemListener(new ItemListener() {
						
						public void itemStateChanged(ItemEvent arg0) {
							Boolean isSelectedState = arg0.getStateChange() == ItemEvent.SELECTED;
							thePredictionInformation.setStateSelected(state,
									isSelectedState);
						}
					});
					add(toMonitorState);
				}
			}
			else if(selectedNode instanceof ContinuousChanceNode){ 
				// A continuous chance node gets exactly two boxes: index 0 for the mean and index
				// 1 for the variance. Nodes of any other kind get no checkboxes.
				JCheckBox toMonitorMeanState = new JCheckBox("\u03BC");
				// Monitored states are created here, before the first stateIsSelected call below.
				if (thePredictionInformation.getMonitoredStates() == null) { 
					thePredictionInformation.initializeMonitoredStates(); 
				}
				toMonitorMeanState.setSelected(thePredictionInformation.stateIsSelected(0)); // mean
				toMonitorMeanState.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent arg0) {
						Boolean isSelectedState = arg0.getStateChange() == ItemEvent.SELECTED;
						thePredictionInformation.setStateSelected(0, // mean
								isSelectedState);
					}
				});
				add(toMonitorMeanState);
				JCheckBox toMonitorVarState = new JCheckBox("\u03C3\u00B2");
				toMonitorVarState.setSelected(thePredictionInformation.stateIsSelected(1)); // variance
				toMonitorVarState.addItemListener(new ItemListener() {
					
					public void itemStateChanged(ItemEvent arg0) {
						Boolean isSelectedState = arg0.getStateChange() == ItemEvent.SELECTED;
						thePredictionInformation.setStateSelected(1,
								isSelectedState);
					}
				});
				add(toMonitorVarState);
			}

			// Revalidation is needed because children were added after the layout was set.
			revalidate();
			repaint();
		}
	}

}
