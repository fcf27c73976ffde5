/*
 * Modal dialog that summarises the structure of the network shown in the main frame's selected
 * network frame. The constructor walks the model's nodes once, summing links and table sizes and
 * tracking state and parent figures over discrete nodes. It then lays out one label per figure
 * above an OK button. The frame passed in is used only to clear its status bar on OK, and any
 * exception while building the content is shown in an error box instead.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class StatisticsPane extends JDialog{

	/**
	 * Lets the anonymous OK listener reach the dialog, because inside that listener "this" means
	 * the listener.
	 */
	private StatisticsPane self=this;
	private NetworkModel home;
	private GarverenNetworkFrame project;
	/**
	 * US symbols keep a dot as the decimal separator in every locale, and two decimals are always
	 * shown, so 1.5 prints as 1.50.
	 */
	private final static DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
	
	public StatisticsPane(GarverenNetworkFrame project) {
		super(Garveren.mainFrame, GarverenGUIConstants.get("STATISTICS_PANE_TITLE"),true);
		this.project = project;

		home = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().getHome();
		
		try {
			TitledPanel tp = new TitledPanel(GarverenGUIConstants.get("STATISTICS"));
			JPanel detailGrid = new JPanel(new GridLayout(19,1,5,5));
			
			int functions = 0;
			int links = 0;
			int discreteTableSize = 0;
			int continuousTableSize = 0;
			int continuousCGTableSize = 0;
			int rootnodes = 0;
			int leafnodes = 0;
			// Minimums start at Integer.MAX_VALUE so the first contributing node sets them. If
			// none contributes, they are shown as 0 further down.
			int allstates = 0, minstates = Integer.MAX_VALUE, maxstates = 0;
			double avgstates = 0;
			int allparents = 0, minparents = Integer.MAX_VALUE, maxparents = 0;
			double avgparents = 0;
			
			NodeList nodes = home.getNodes();
			for (int i=0; i<nodes.size(); i++) {
				Node n = home.getNodes().get(i);
				
				if (n.getCategory() == NetworkModel.H_CATEGORY_FUNCTION)
					functions++;

				// Edges are counted from the parent side only, so a node with three children adds
				// 3.
				if (n.getChildren().size()>0) 
					links=links+n.getChildren().size();

				// Table sizes are summed only for nodes whose getInstance() is null. A continuous
				// node adds to both the plain total and the CG total.
				if (n.getInstance() == null) {
					if (n.getKind() == NetworkModel.H_KIND_DISCRETE) 
						discreteTableSize = discreteTableSize + (int)n.getTable().getSize();
					else if (n.getKind() == NetworkModel.H_KIND_CONTINUOUS) {
						continuousTableSize = continuousTableSize + (int)n.getTable().getSize();
						continuousCGTableSize = continuousCGTableSize + (int)n.getTable().getCGSize();
					}
				}
				// A node with neither parents nor children counts as both a root and a leaf.
				if (n.getParents().size() == 0) rootnodes++;
				if (n.getChildren().size() == 0) leafnodes++;

				// State and parent figures cover only discrete nodes, which are cast to
				// DiscreteNode to read their state count.
				if (n.getKind() == NetworkModel.H_KIND_DISCRETE) {
					
					DiscreteNode hn = (DiscreteNode) n;

					int nStates = hn.getNumberOfStates();
					int nParents = hn.getParents().size();

					// A discrete node with zero states is left out of the state figures but still
					// counted for parents.
					if (nStates > 0) {
						allstates = allstates + nStates;
						if (minstates > nStates) minstates = nStates;
						if (maxstates < nStates) maxstates = nStates;
					} 

					allparents = allparents + nParents;
					if (minparents > nParents) minparents = nParents;
					if (maxparents < nParents) maxparents = nParents;
				}
			}
			// Averages divide by the count of all nodes, not just discrete ones. With 4 nodes, two
			// of them discrete with 3 states each, the average is 6 / 4 = 1.50.
			if (allstates == 0) 
				avgstates = 0;
			else 
				avgstates = (double) allstates / nodes.size();

			if (allparents == 0) 
				avgparents = 0;
			else
				avgparents = (double) allparents / nodes.size();

			String minparentsstr = "";
			String minstatesstr = "";
			// MAX_VALUE means no value was recorded, so "0" is shown instead.
			if (minparents == Integer.MAX_VALUE) minparentsstr = "0";
			else minparentsstr = String.valueOf(minparents);
			if (minstates == Integer.MAX_VALUE) minstatesstr = "0";
			else minstatesstr = String.valueOf(minstates);

			

			String avgParentStr = df.format(avgparents);
			String avgStateStr = df.format(avgstates);
			
			// The node, chance, utility, decision and instance counts come straight from the
			// model. The other labels use the totals from the loop.
			JLabel nodeLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_NODES_LABEL") + String.valueOf(home.getNodes().size()));
			JLabel chanceLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_CHANCE_NODES_LABEL") + String.valueOf(home.getNumberOfChanceNodes()));
			JLabel utilityLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_UTILITY_NODES_LABEL") + String.valueOf(home.getNumberOfUtilityNodes()));
			JLabel decisionLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_DECISION_NODES_LABEL") + String.valueOf(home.getNumberOfDecisionNodes()));
			JLabel instanceLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_INSTANCE_NODES_LABEL") + String.valueOf(home.getNumberOfInstanceNodes()));
			JLabel functionLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_FUNCTION_NODES_LABEL") + String.valueOf(functions));
			JLabel edgesLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_EDGES_LABEL") + String.valueOf(links));
			JLabel tableSizeLabel = new JLabel(GarverenGUIConstants.get("SIZE_OF_TABLES") + String.valueOf(discreteTableSize));
			JLabel continuousTableSizeLabel = new JLabel(GarverenGUIConstants.get("SIZE_OF_CONTINUOUS_TABLES") + String.valueOf(continuousTableSize));
			JLabel continuousCGTableSizeLabel = new JLabel(GarverenGUIConstants.get("SIZE_OF_CONTINUOUS_CG_TABLES") + String.valueOf(continuousCGTableSize));

			JLabel rootnodesLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_ROOTNODES") + String.valueOf(rootnodes));
			JLabel leavesLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_LEAFNODES") + String.valueOf(leafnodes));
			JLabel avgParentsLabel = new JLabel(GarverenGUIConstants.get("AVG_NUMBER_OF_PARENTS") + avgParentStr);
			
			JLabel minParentsLabel = new JLabel(GarverenGUIConstants.get("MIN_NUMBER_OF_PARENTS") + minparentsstr);
			JLabel maxParentsLabel = new JLabel(GarverenGUIConstants.get("MAX_NUMBER_OF_PARENTS") + String.valueOf(maxparents));
			
			JLabel avgStatesLabel = new JLabel(GarverenGUIConstants.get("AVG_NUMBER_OF_STATES") + avgStateStr);
			JLabel minStatesLabel = new JLabel(GarverenGUIConstants.get("MIN_NUMBER_OF_STATES") + minstatesstr);
			JLabel maxStatesLabel = new JLabel(GarverenGUIConstants.get("MAX_NUMBER_OF_STATES") + String.valueOf(maxstates));

			// Rows appear in this order, with function nodes placed before decision nodes.
			detailGrid.add(nodeLabel);
			detailGrid.add(chanceLabel);
			detailGrid.add(utilityLabel);
			detailGrid.add(functionLabel);
			detailGrid.add(decisionLabel);
			detailGrid.add(instanceLabel);
			detailGrid.add(edgesLabel);
			detailGrid.add(tableSizeLabel);
			detailGrid.add(continuousTableSizeLabel);
			detailGrid.add(continuousCGTableSizeLabel);
			detailGrid.add(rootnodesLabel);
			detailGrid.add(leavesLabel);
			detailGrid.add(avgParentsLabel);
			detailGrid.add(minParentsLabel);
			detailGrid.add(maxParentsLabel);
			detailGrid.add(avgStatesLabel);
			detailGrid.add(minStatesLabel);
			detailGrid.add(maxStatesLabel);

			JPanel okp = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
			JButton ok = new JButton(GarverenGUIConstants.get("OK_button"));
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Clears the status bar of the frame passed to the constructor, then closes
					// the dialog.
					project.guiFrame.statusBar.clear();
					self.dispose();
				}
			});
			self.getRootPane().setDefaultButton(ok);
			okp.add(ok);
			
			tp.setLayout(new BorderLayout(0,5));
			tp.add(detailGrid,BorderLayout.CENTER);
			tp.add(okp,BorderLayout.SOUTH);
			getContentPane().setLayout(new BorderLayout(0,5));
			getContentPane().add(tp,BorderLayout.CENTER);

			Image iconImage = new ImageIcon(ClassLoader.getSystemResource("icons/garveren.gif")).getImage();
			self.setIconImage(iconImage);
		}
		catch(Exception e) {
			// The message joins a localised prefix with the exception's own text.
			showError(GarverenGUIConstants.get("str_unexpected_error_lb")+e.getMessage());
		}
	}
	/**
	 * Shows a modal error box with this dialog as its parent.
	 */
	private void showError(String message){
		JOptionPane jop = new JOptionPane();
		jop.showMessageDialog(this,message,GarverenGUIConstants.get("STATISTICS_ERROR"),JOptionPane.ERROR_MESSAGE);
	}
}
