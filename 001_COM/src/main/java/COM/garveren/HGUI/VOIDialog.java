/*
 * Builds a value-of-information dialog for one discrete chance target node. It has tabs for
 * ranking chosen nodes by their mutual information with the target, for choosing those nodes, and
 * for a table of pairwise entropies and mutual information over the target's domain. The
 * constructor builds the content and then a GroupDefiner. A tab listener turns the perform button
 * off on the selection tab, and the button's handler picks voiAnalysisAction or miAnalysisAction
 * by selected tab index. voiAnalysisAction gathers nodes through getInfoVars from the inherited
 * checks, groups and customGroupData, scores and sorts them into voiListData, and passes that
 * Vector to the VOIResultPanel. miAnalysisAction refills miTableModel in place.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VOIDialog extends GarverenAnalysisDialog {

	COM.garveren.HAPI.DiscreteChanceNode target;
	VOIResultPanel voiResult;
	/**
	 * Filled in createAnalysisTab and overwritten with the freshly computed target entropy on each
	 * VOI run.
	 */
	JTextArea targetEntropy=null;
	private JTabbedPane tabs = null;
	/**
	 * These indices must match the order in which createContent adds the tabs. When multiInfo is
	 * false the third tab is never added, so miAnalysisIndex can never be selected and
	 * miAnalysisAction never runs.
	 */
	private int voiAnalysisIndex = 0;
	private int infoVarsIndex = 1;
	private int miAnalysisIndex = 2;

	JList voiList; // Node list
	Vector<VOIScore> voiListData; // Mutual information scores
	private GarverenTableModel miTableModel = null;

	public VOIDialog(GarverenNetworkFrame parent, String title, boolean modal) {
		super(parent, title, modal);
	}

	public VOIDialog(GarverenNetworkFrame parent, COM.garveren.HAPI.DiscreteChanceNode target) {
		super(parent, GarverenGUIConstants.get("VOI"), true);
		helpPage = "pages/Manual/MethodsOfAnalysis/" +
				"ValueOfInformationAnalysis.html";

		this.target = target;
		setResizable(true);
		
		// If the content cannot be built, the error is shown and the dialog disposed, but the
		// constructor still goes on to create the GroupDefiner.
		try {
	          setContentPane(createContent());
	    } catch (ExceptionGarveren e) {
	          new GarverenGUIError(e);
	          dispose();
	    }	
	    groupDefiner =
	    	new GroupDefiner(this,
	    			parent.getNetworkPanel(),
	        this.target
	      );
	    
	    groupDefiner.pack();
	}


	/** Creates the dialog's content.
	 *  Calls createContent(String, String, Boolean, String).
	 *  @return the GUI for this dialog.
	 *  @raise ExceptionGarveren if an HAPI errors occurs.
	 */
	protected JPanel createContent() throws ExceptionGarveren {
		return createContent(GarverenGUIConstants.get("VOI_Analysis"),
				GarverenGUIConstants.get("VOI_Info_Vars"), new Boolean(true),
				GarverenGUIConstants.get("VOI_Pairs"));
	}


	/** Creates the dialog's content.
	 *  @param analysisTitle title of analysis tab.
	 *  @param infoVarsTitle title of node selection tab.
	 *  @param multiInfo add info between nodes tab.
	 *  @param infoBetweenTitle title of info between nodes tab.
	 *  @return the GUI for this dialog.
	 */
	protected JPanel createContent(String analysisTitle,
			                       String infoVarsTitle,
			                       Boolean multiInfo,
			                       String infoBetweenTitle)
	throws ExceptionGarveren {
		JPanel result = new JPanel(new BorderLayout());

		tabs = new JTabbedPane();
		tabs.add(createAnalysisTab(), analysisTitle);
		tabs.add(createInfoVarsTab(true), infoVarsTitle);
		if (multiInfo.booleanValue())
			tabs.add(createMITab(), infoBetweenTitle);
		// Calculating has nothing to do on the node selection tab, so the perform button is
		// disabled there and enabled on every other tab.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (tabs.getSelectedIndex() == infoVarsIndex) {
					perform.setEnabled(false);
				} else {
					perform.setEnabled(true);
				}
			}
		});

		result.add(tabs);

		result.add(getButtonPanel(1), java.awt.BorderLayout.SOUTH);

		pack();
		return result;
	}

	protected JPanel createMITab() {
		JPanel result = new JPanel(new BorderLayout());
		JPanel topPanel = new JPanel(new BorderLayout());
		JTextArea infoDescription = getTextArea(2,20);
		infoDescription.append(GarverenGUIConstants.get("VOI_Pairs_description"));
		topPanel.add(infoDescription);

		JPanel mutualInfoPanel = new JPanel(new BorderLayout());
		// Starts with zero rows and eight columns; miAnalysisAction resizes it to one row per node
		// pair.
		miTableModel = new GarverenTableModel(0, 8);
		    TableSorter sorter=new TableSorter(miTableModel);
		    JTable table = new JTable(sorter);

		  // The JTable shows the model through the TableSorter, whose header is bound to the
		  // table's own header.
		  sorter.setTableHeader(table.getTableHeader());
		  table.setPreferredScrollableViewportSize(new Dimension(500, 120));
		  
		  // Only Double cells use this right-aligned renderer with the preference precision; the
		  // "-" placeholders are Strings and keep the default renderer.
		  DecimalTableCellRenderer<Double> cellRenderer = 
			  new DecimalTableCellRenderer<Double>(
					  projectFrame.guiFrame.preferences.precision);
		  cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		  table.setDefaultRenderer(Double.class, cellRenderer);
		  
		  miTableModel.setColumnName(0, "X");
		  miTableModel.setColumnName(1, "Y");
		  miTableModel.setColumnName(2, "H(X)");
		  miTableModel.setColumnName(3, "H(Y)");
		  miTableModel.setColumnName(4, "I(X,Y)");
		  miTableModel.setColumnName(5, "I(X,Y)/H(X)");
		  miTableModel.setColumnName(6, "I(X,Y)/H(Y)");
		  miTableModel.setColumnName(7, "2 * I(X,Y) / (H(X) + H(Y))");

		  JScrollPane scrollPane = new JScrollPane(table,
				  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		  scrollPane.setBorder(
				  BorderFactory.createTitledBorder(
						  GarverenGUIConstants.get("VOI_info_scores")));

		result.add(infoDescription, BorderLayout.NORTH);
		result.add(scrollPane);
		return result;
	}

	protected JPanel createAnalysisTab(){
		JPanel result = new JPanel(new BorderLayout());

		JPanel topPanel = new JPanel(new GridLayout(2,1));
		JTextArea infoTarget = null;
		// Both the title lookup and the entropy call can throw ExceptionGarveren, which the catch
		// below handles.
		try{
			
			
			String name = GarverenGUIUtils.getNodeTitle(target);
			infoTarget = new JTextArea(name + "\n");
			infoTarget.setLineWrap(true);
			infoTarget.setWrapStyleWord(true);
			infoTarget.setEditable(false);
			infoTarget.setBackground(topPanel.getBackground());


			String entStr = "H(" + name + ") = " 
			+ GarverenGUIUtils.printDouble(target.getEntropy(), 
					projectFrame.guiFrame.preferences.precision);
			targetEntropy = new JTextArea(entStr );
			targetEntropy.setLineWrap(true);
			targetEntropy.setWrapStyleWord(true);
			targetEntropy.setEditable(false);
			targetEntropy.setBackground(topPanel.getBackground());
		}
		catch(ExceptionGarveren e) {
			new GarverenGUIError(e.getMessage());
			// Whichever text area was not yet created is replaced by an empty one, so the
			// topPanel.add calls below never receive null. If getNodeTitle fails both are empty;
			// if getEntropy fails only targetEntropy is.
			if (infoTarget == null)
				infoTarget = new JTextArea();
			if (targetEntropy == null)
				targetEntropy = new JTextArea();
			infoTarget.setEditable(false);
			targetEntropy.setEditable(false);
		}

		topPanel.add(infoTarget);
		topPanel.add(targetEntropy);
		JPanel topPanel2;
		topPanel2 = new JPanel(new BorderLayout());
		topPanel2.add(topPanel, BorderLayout.NORTH);


		// The same Vector object is later handed to voiResult through setResult, and
		// voiAnalysisAction clears and refills this one instance.
		voiListData = new Vector<VOIScore>();

		voiResult = new VOIResultPanel(target, projectFrame);
		voiResult.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane editPane = new JScrollPane(voiResult);
		editPane.setBorder(BorderFactory.createTitledBorder(
				GarverenGUIConstants.get("VOI_MutualInformation")));

		JScrollPane sp = new JScrollPane(topPanel2);
		sp.setBorder(BorderFactory.createTitledBorder(
				GarverenGUIConstants.get("VOI_HypothesisVariable")));
		sp.setPreferredSize(new Dimension(180, 180));
		JSplitPane splitPane =
			new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sp, editPane);

		result.add(splitPane);

		return result;
	}


	protected JButton getPerformButton(){
		// ANALYSIS_Calculate

		JButton button = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
				
				// The selected tab decides which analysis runs. Any exception from either one is
				// shown as an error instead of escaping the listener.
				if (tabs.getSelectedIndex()==voiAnalysisIndex)
					voiAnalysisAction();
				if (tabs.getSelectedIndex()==miAnalysisIndex)
					miAnalysisAction();
				} catch (Exception e) {
					new GarverenGUIError(e);
				}
				
			}			
		});

		return button;
	}

	private void voiAnalysisAction() throws ExceptionGarveren{

		String name = GarverenGUIUtils.getNodeTitle(target);
		
		double hypoEntr;
		// Entropy is recomputed on every run and written back to targetEntropy, so the label
		// matches the scale passed to the panel.
		hypoEntr = target.getEntropy();
		
		String entStr = "H(" + name + ") = " + GarverenGUIUtils.printDouble(hypoEntr, 
				projectFrame.guiFrame.preferences.precision);
		targetEntropy.setText(entStr);

		voiListData.clear();
		BeliefBarPanel panel = projectFrame.getBeliefBarPanel();
		
		for (ListItem listItem: getInfoVars()) {
			COM.garveren.HAPI.Node info;
			info = listItem.getNode();
			try {
			double mi=0;
			// Discrete nodes use their own method; every other node is cast to
			// ContinuousChanceNode. A failed cast or HAPI error lands in the catch below, and that
			// node is left out of the results.
			if (info instanceof COM.garveren.HAPI.DiscreteNode)
				mi = ((COM.garveren.HAPI.DiscreteNode)info).getMutualInformation(target);
			else
				mi = ((COM.garveren.HAPI.ContinuousChanceNode)info).getMutualInformation(target);
			// Values below 1e-6 are clamped to zero; for example, 3e-7 is stored and drawn as 0.
			if (mi < Math.pow(10, -6))
				mi=0;
		    VOIScore vs = new VOIScore(info, target, mi);
		    voiListData.add(vs);
			} catch (Exception e){
				// dont add
			}
		}

		// VOIScore.compareTo returns 1 when this value is smaller, so the sort puts the largest
		// mutual information first.
		Collections.sort(voiListData);

		// The target entropy goes in as max, which the panel uses as the full-bar value for a
		// discrete chance target.
		voiResult.setResult(voiListData, hypoEntr);		
		voiResult.revalidate();
		voiResult.repaint();
	}

	private void miAnalysisAction() throws ExceptionGarveren {
		try {
			Domain domain = target.getHomeDomain();
			// n nodes give n(n-1)/2 unordered pairs; for example, 5 nodes need 10 rows.
			long size = domain.getNodes().size();
			miTableModel.resize((int)(size*(size-1)/2), 8);
			miTableModel.setColumnName(0, "X");
			miTableModel.setColumnName(1, "Y");
			miTableModel.setColumnName(2, "H(X)");
			miTableModel.setColumnName(3, "H(Y)");
			miTableModel.setColumnName(4, "I(X,Y)");
			miTableModel.setColumnName(5, "I(X,Y)/H(X)");
			miTableModel.setColumnName(6, "I(X,Y)/H(Y)");
			miTableModel.setColumnName(7, "2 * I(X,Y) / (H(X) + H(Y))");

			long counter = 0;

			for (long i=0; i<size; i++) {
				COM.garveren.HAPI.Node x = domain.getNodes().get((int) i);
				COM.garveren.HAPI.DiscreteChanceNode chanceX = null;
				// -1 is a placeholder. chanceX stays null for other node kinds, but it is only
				// dereferenced when both x and y are discrete chance nodes.
				double ent_i = -1;
				if (x instanceof COM.garveren.HAPI.DiscreteChanceNode) {
					chanceX = (COM.garveren.HAPI.DiscreteChanceNode) x;
					ent_i = chanceX.getEntropy();					
				}
				
				// Starting j at i+1 lists each pair once. counter advances for every pair,
				// including non-chance pairs, so every resized row is written.
				for (long j=i+1; j<size; j++, counter++) {
					double ent_j = -1;
					double mi_ij = -1;
					
					COM.garveren.HAPI.Node y = domain.getNodes().get((int) j);
					miTableModel.setValueAt(GarverenGUIUtils.getNodeTitle(x),
							(int)counter, 0);
					miTableModel.setValueAt(GarverenGUIUtils.getNodeTitle(y), 
							(int)counter, 1);
					if ((x instanceof COM.garveren.HAPI.DiscreteChanceNode) && (y instanceof COM.garveren.HAPI.DiscreteChanceNode)) {
						COM.garveren.HAPI.DiscreteChanceNode chanceY = (COM.garveren.HAPI.DiscreteChanceNode) y;
						ent_j = chanceY.getEntropy();
						mi_ij = chanceX.getMutualInformation(chanceY);
						miTableModel.setValueAt(ent_i, (int)counter, 2);
						miTableModel.setValueAt(ent_j, (int)counter, 3);
						miTableModel.setValueAt(mi_ij, (int)counter, 4);
						// A zero-entropy denominator yields "-" instead of a division; for
						// example, H(X)=0 puts "-" in column 5.
						if (ent_i==0)
							miTableModel.setValueAt("-", (int)counter, 5);
						else
							miTableModel.setValueAt(mi_ij/ent_i, (int)counter, 5);
						if (ent_j==0)
							miTableModel.setValueAt("-", (int)counter, 6);
						else
							miTableModel.setValueAt(mi_ij/ent_j, (int)counter, 6);
						// The symmetric column is 2I/(H(X)+H(Y)); for example, I=0.5, H(X)=1 and
						// H(Y)=1.5 give 0.4. It is "-" only when both entropies sum to zero.
						if ((ent_i + ent_j)==0)
							miTableModel.setValueAt("-", (int)counter, 7);
						else
							miTableModel.setValueAt(2*mi_ij/(ent_i+ent_j), (int)counter, 7);
					} else {
						miTableModel.setValueAt("-", (int)counter, 2);
						miTableModel.setValueAt("-", (int)counter, 3);
						miTableModel.setValueAt("-", (int)counter, 4);
						miTableModel.setValueAt("-", (int)counter, 5);
						miTableModel.setValueAt("-", (int)counter, 6);
						miTableModel.setValueAt("-", (int)counter, 7);
					}
				}

			}
			// Signals a structure change so the table rebuilds its columns and rows after the
			// resize.
			miTableModel.fireTableStructureChanged();
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e.getMessage());
		}
	}



	/** Returns a Vector containing the selected nodes.
	 *  If the last checkbox is selected, the nodes of the
	 *  custom group are included; the other checkboxes add
	 *  the nodes of their groups, except the target.
	 *  @return a selection of nodes from the source Vector.
	 */
	private Vector<ListItem> getInfoVars() {
		// The last checkbox adds the custom group items as they are, without removing the target
		// or duplicates. Each other checked box then adds its group's nodes, skipping the target
		// and any item the result already contains.
		Vector<ListItem > result = new Vector<ListItem>();
		if (checks[checks.length-1].isSelected()) {
			result.addAll(customGroupData);
		}
		
		for (int i=0; i < checks.length -1; i++){
			if( checks[i].isSelected() ){
				// add the nodes of the selected group
				for(COM.garveren.HAPI.Node node: groups[i].getNodes()){
					if (node != target){
						ListItem li = new ListItem(node);
						if (!result.contains(li))
							result.add(li);
					}
				}				
			}
			
		}
		return result;		
	}

	@Override
	protected Vector<ListItem> customGroupNodes(COM.garveren.HAPI.Node node) {		
		return customGroupNodes(node, true, false);
	}

	@Override
	protected boolean includeCG() {
		return true;
	}

}
