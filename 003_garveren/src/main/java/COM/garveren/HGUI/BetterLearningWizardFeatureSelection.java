/*
 * A wizard page lets the user either skip feature selection or run it for a chosen target node,
 * and then prunes the shared domain down to the learned features. preparePanel rebuilds the page
 * each time it is entered going forward, and first decides from the domain's node types whether
 * feature selection may be offered. The radio-button listeners set selectedAlgorithm and enable or
 * disable the parameter controls, and the combo-box listener records selectedTarget. When Next is
 * pressed, pageFinishedNext runs performFeatureSelection, which deletes every node that is neither
 * learned nor the target, and turns its exceptions into error dialogs, a step back or closing the
 * wizard.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

public class BetterLearningWizardFeatureSelection extends BetterLearningWizardPage {

	public final static int ALG_NONE=0;
	public final static int ALG_FEATURE_SELECTION=1;

	/**
	 * Kept across visits so preparePanel can replay the last choice; it is forced back to ALG_NONE
	 * only when feature selection is not allowed.
	 */
	private int selectedAlgorithm=ALG_NONE;

	private JComboBox targetNode;
	private CounterField numFeatures;

	/**
	 * Set only by the combo-box listener and cleared on every preparePanel;
	 * performFeatureSelection refuses to run while it is null.
	 */
	GarverenAnalysisDialog.NodeWrapper selectedTarget=null;
	
	public BetterLearningWizardFeatureSelection() {
		super();
		this.setLayout(new BorderLayout());
	}

	@Override
	public String getTitle() {
		return GarverenGUIConstants.get("str_feature_selection");
	}

	@Override
	public String getHelpURL() {
		return "help/featureSelection.htm";
	}
	
	@Override
	public void preparePanel(int direction) {
		// The page is rebuilt from scratch on each visit, so the old components and any stale
		// target are dropped first.
		this.removeAll();
		selectedTarget=null;

		boolean fsAllowed=false;
		try{

			// Feature selection is only allowed for models without continuous
			// nodes (though the restriction is removed in Amidst!):
			if (Platform.amidst) {
				fsAllowed=true;
			} else {
				// A single continuous chance node forbids feature selection even after discrete
				// ones were seen; without any discrete chance node it also stays forbidden. For
				// example, nodes [discrete, continuous] give true and then false, and the loop
				// breaks.
				for (COM.garveren.HAPI.Node n : share.domain.getNodes()) {
					if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
						fsAllowed=true;
					} else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
						fsAllowed=false;
						break;
					}
				}
			}
			if (!fsAllowed) {
				selectedAlgorithm=ALG_NONE;
			}

			// Feature selection deletes nodes from share.domain, so it is offered only for a
			// domain that is discarded on exit.
			if (!share.deleteDomainOnExit) {
				// Feature selection on a persistent domain? Really?
				new GarverenGUIError("The feature selection page is not designed for being used on persistent domains!");
				share.closeWizard();

			} else if (direction==BetterLearningWizardPage.GOING_BACKWARD) {
				// Feature selection is never returned TO:
				share.gotoPrevPage(); //WHAT ABOUT NOTE WHEN ARRIVING THERE AT FIRST?

			} else { // GOING_FORWARD
				share.backButton.setEnabled(true);
				share.nextButton.setEnabled(true);
				// Close is disabled while this page is showing; only Back and Next stay usable.
				share.closeButton.setEnabled(false);

				JPanel datPanel=new JPanel();
				datPanel.setLayout(new BoxLayout(datPanel, BoxLayout.Y_AXIS));

				// Some explanatory text:
				JTextArea info1t=new JTextArea("Feature selection can narrow the set of nodes.");
				info1t.setLineWrap(true);
				info1t.setWrapStyleWord(true);
				info1t.setEditable(false);
				info1t.setBackground(datPanel.getBackground());
				datPanel.add(info1t);
				datPanel.add(Box.createRigidArea(new Dimension(0, 15)));

				JTextArea info2t=new JTextArea("Feature selection may be performed using different algorithms. Please select the one you wish to employ.");
				info2t.setLineWrap(true);
				info2t.setWrapStyleWord(true);
				info2t.setEditable(false);
				info2t.setBackground(datPanel.getBackground());
				datPanel.add(info2t);

				JPanel radioPanel=new JPanel(new GridLayout(2,1));
				ButtonGroup bg=new ButtonGroup();

				JRadioButton noFSButton=new JRadioButton(GarverenGUIConstants.get("str_none_skip_feature_selection"));
				noFSButton.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e){
							selectedAlgorithm=ALG_NONE;
							targetNode.setEnabled(false);
							numFeatures.setEnabled(false);
						}
					});
				bg.add(noFSButton);
				radioPanel.add(noFSButton);

				JRadioButton fsButton=new JRadioButton(GarverenGUIConstants.get("str_feature_selection"));
				if (fsAllowed){
					fsButton.addActionListener(new ActionListener(){
							@Override
							public void actionPerformed(ActionEvent e){
								selectedAlgorithm=ALG_FEATURE_SELECTION;
								targetNode.setEnabled(true);
								numFeatures.setEnabled(true);
							}
						});
					bg.add(fsButton);
				}else{
					// When not allowed, the button is disabled and left out of the button group,
					// so only the skip option can take effect.
					fsButton.setEnabled(false);
				}
				radioPanel.add(fsButton);

				datPanel.add(radioPanel);

				// Feature selection parameters:
				JPanel pPanel=new JPanel(new GridLayout(2,2));

				JLabel prompt_stn=new JLabel(GarverenGUIConstants.get("str_select_target_node"));
				if (!fsAllowed){
					prompt_stn.setEnabled(false);
				}
				pPanel.add(prompt_stn);
				targetNode=new JComboBox(GarverenAnalysisDialog.NodeListModel.getAllChanceNodes(share.domain));
				// Starts with no selection, so selectedTarget stays null until the user picks a
				// node.
				targetNode.setSelectedIndex(-1);
				targetNode.setEnabled(false);
				targetNode.addItemListener(new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent evt) {
							selectedTarget=(GarverenAnalysisDialog.NodeWrapper)targetNode.getSelectedItem();
						}
					});
				pPanel.add(targetNode);

				JLabel prompt_nfet=new JLabel(GarverenGUIConstants.get("str_number_of_features"));
				if (!fsAllowed){
					prompt_nfet.setEnabled(false);
				}
				pPanel.add(prompt_nfet);
				int nNodes=share.domain.getNodes().size();
				// The bounds leave room for the target: with 10 nodes this passes 1, 9 and 5; with
				// 4 nodes it passes 1, 3 and 3.
				numFeatures=new CounterField("", 1, nNodes-1, Math.min(nNodes-1, 5));
				pPanel.add(numFeatures);

				datPanel.add(pPanel);

				this.add(datPanel, BorderLayout.NORTH);

				// doClick fires the matching listener, which sets the enabled state of targetNode
				// and numFeatures; this must run after both are created, because the listeners use
				// them.
				switch (selectedAlgorithm){
				case ALG_NONE:
					noFSButton.doClick();
					break;
				case ALG_FEATURE_SELECTION:
					fsButton.doClick();
					break;
				}
			}
		}catch(ExceptionGarveren eh){
			new GarverenGUIError(eh);
		}
	}


	private boolean performFeatureSelection() throws ExceptionGarveren, NumberOutOfRangeException {
		// Runs before the switch, so the domain is configured even when feature selection is
		// skipped.
		GarverenGUIUtils.configureDomain(share.domain);
		switch (selectedAlgorithm){
		case ALG_NONE:
			return true;
		case ALG_FEATURE_SELECTION:
			COM.garveren.HAPI.Node target=null;
			if (selectedTarget!=null) {
				target=selectedTarget.node;
			} else {
				new GarverenGUIError("no target selected");
				return false;
			}
			NodeList featurelist=share.domain.learnFeatures(target, numFeatures.getValue());
			if (featurelist.size()==0) {
				new GarverenGUIError("empty feature set");
				return false;
			}
			// Adding the target to the list keeps it out of the deletion loop below.
			featurelist.add(target); //Target is never deleted.
			for (COM.garveren.HAPI.Node n : share.domain.getNodes()) {//Delete the non-included nodes.
				if (!featurelist.contains(n)) {
					// Deletion acts on the shared domain itself, so later pages see only the kept
					// nodes.
					n.delete();
				}
			}
			return true;
		default:
			new GarverenGUIError
			("performFeatureSelection()",GarverenGUIConstants.get("str_unknown_algorithm"));
			return false;
		}
	}


	@Override
	public boolean pageFinishedClose(boolean confirmed) {
		return true;
	}

	@Override
	public boolean pageFinishedNext() {
		try {
			// The result decides whether the wizard may advance; false keeps the user on this page
			// unless a handler below navigates away.
			return performFeatureSelection();
		}catch(ExceptionMemory eh){
			JOptionPane.showConfirmDialog(null, GarverenGUIConstants.get("ERROR_Out_of_memory"),
						      eh.getMessage(), JOptionPane.DEFAULT_OPTION);
			return false;
		}catch(ExceptionGarveren eh){
			new GarverenGUIError(GarverenGUIConstants.get("str_feature_selection_failed_ARG",
								new String[]{eh.getMessage()}));
			// An engine failure is reported and the wizard steps back to the previous page.
			share.gotoPrevPage();
			return false;
		}catch(NumberOutOfRangeException nor){
			// An out-of-range count fails silently and leaves the page as it is.
			return false;
		}catch(Exception e){
			new GarverenGUIError(e);
			// Any other exception is treated as fatal: it is reported and the wizard closes.
			share.closeWizard();
			return false;
		}
	}


	@Override
	public boolean pageReverted() {
		// Nothing is undone when leaving backwards; nodes deleted earlier stay deleted.
		return true;
	}
}
