/*
 * Lets the user pick one of seven structure-learning algorithms and its inputs, then runs it on
 * the shared domain. Each time the page is shown, preparePanel rebuilds the components and wires
 * each algorithm radio button to set selectedLearningAlgorithm, enable only the inputs that
 * algorithm reads, and re-check the Next button. The algorithm code, score function and
 * root/target choices live in fields, so they survive a rebuild and are restored from there.
 * pageFinishedNext clears links (except for greedy) and calls learnStructure, which dispatches on
 * the algorithm code to a domain learning call. When skip is checked, pageFinishedClose opens a
 * network window on the domain instead of learning.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.GarverenAnalysisDialog.NodeWrapper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * The panel for selecting, which algorithm to use for learning network structure.
 * It supports the PC, NPC, greedy search, Chow-Liu tree, polytree, TAN and HNB algorithms.
 */

public class BetterLearningWizardStructuralLearningPanel extends BetterLearningWizardPage {
	BetterLearningWizardStructuralLearningPanel self = this;
	/**
	 * Starts disabled; only the greedy button enables it, and learnStructure reads it only for
	 * greedy.
	 */
	CounterField maxParents;
	/**
	 * Must hold a number strictly between 0 and 1 before Next is enabled for PC or NPC.
	 */
	NumberField significanceLevel;
	JCheckBox skip;
	JCheckBox toLinksCheckBox;

	JRadioButton scoreFunctionAIC;
	JRadioButton scoreFunctionBIC;
	/**
	 * Root and target combos are rebuilt on every preparePanel, so the chosen items are also kept
	 * in selectedRoot and selectedTarget.
	 */
	JComboBox targetNode;
	JComboBox rootNode;
	ButtonGroup scoreFunctionRadios = new ButtonGroup();
	// 0 = AIC, 1 = BIC
	int scoreFunction = 1;

	/**
	 * These wrappers outlive each rebuild and are matched by their string form to reselect the
	 * same nodes in the new combos.
	 */
	NodeWrapper selectedTarget = null;
	NodeWrapper selectedRoot = null;
	
	// 1 = PC, 2 = NPC, 4 = TAN, 5 = Chow-Liu, 6 = polytree, 7 = greedy, 8 = HNB
	private int selectedLearningAlgorithm=2;

	// ====================================================================
	public BetterLearningWizardStructuralLearningPanel() {
	}

	public String getTitle() {
		return WizardConstants.structuralLearning;
	}

	public String getHelpURL(){
		return "pages/Manual/NetworkWindowsAndMenus/HELPpanes/StructureLearningPane.html";
	}

	// -------------------------------------------------------------------------------------------
	private boolean significanceLevelOk(){
		// A blank or non-numeric entry fails the isNumber test; a value of 0.05 passes, while 0, 1
		// or 1.5 fail the open-interval test.
		boolean result = significanceLevel.isNumber();
		if(result){
			double sl = significanceLevel.getNumber();
			result = ((sl>0)&&(sl<1));
		}
		return result;
	}

	// -------------------------------------------------------------------------------------------
	private boolean treeNodesOk(){
		// HNB (8) needs only a target; every other caller needs a root, and TAN (4) needs a target
		// as well. For example, Chow-Liu (5) with a root and no target passes, while TAN with the
		// same choices fails.
		if(selectedLearningAlgorithm == 8) {
			return (targetNode.getSelectedItem()!=null);
		} else if(rootNode.getSelectedItem()==null) {
			return false;
		} else if(selectedLearningAlgorithm == 4) {
			return (targetNode.getSelectedItem()!=null);
		} else {
			return true;
		}
		
	}

	// -------------------------------------------------------------------------------------------
	private boolean algorithmInputsOk(){
		// Greedy (7) and polytree (6) fall to the default, since they have no input that can be
		// invalid here. HNB is judged only by its target, not by the significance level it
		// enables.
		switch(selectedLearningAlgorithm){
		case 1: case 2: return significanceLevelOk();
		case 4: case 5: case 8: return treeNodesOk();
		default: return true;
		}
	}

	// -------------------------------------------------------------------------------------------
	public void preparePanel(int seq) {
		// Any exception while building the page shows an error and closes the whole wizard.
		try{
		// The page is rebuilt on each visit, so old components must go first or they would be
		// shown twice.
		removeAll();

		// Every existing link is removed, so each visit starts from a domain with no parents.
		for(Node node: share.domain.getNodes()) {
			for(Node par: node.getParents()){
				node.removeParent(par);
			}
		}

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));

		JPanel centralPanel = new JPanel(new BorderLayout());

		// Five rows of label and control pairs, matching the five pairs added further down.
		JPanel options=new JPanel(new GridLayout(5,2));

		// info text areas
		JTextArea infoTA1 = new JTextArea(WizardConstants.structuralLearning_structure_info);
		infoTA1.setLineWrap(true);
		infoTA1.setWrapStyleWord(true);
		infoTA1.setEditable(false);
		infoTA1.setBackground(panel.getBackground());

		JTextArea infoTA2 = new JTextArea(WizardConstants.STRUCTURAL_LEARNING_ALGORITHMS_INFO);
		infoTA2.setLineWrap(true);
		infoTA2.setWrapStyleWord(true);
		infoTA2.setEditable(false);
		infoTA2.setBackground(panel.getBackground());

		JTextArea infoTA3 = new JTextArea(GarverenGUIConstants.get("learning_parameter_info"));
		infoTA3.setLineWrap(true);
		infoTA3.setWrapStyleWord(true);
		infoTA3.setEditable(false);
		infoTA3.setBackground(panel.getBackground());

		if(SettingsParser.getPreferences().useTheme) {
			SyntheticaSettings.setSyntheticaOpaque(infoTA1);
			SyntheticaSettings.setSyntheticaOpaque(infoTA2);
			SyntheticaSettings.setSyntheticaOpaque(infoTA3);	
		}

		// algorithm selection panel
		JPanel algorithmSelectionPanel = new JPanel(new BorderLayout());
		JPanel algorithmSelectionPanelR = new JPanel(new BorderLayout());

		// One row per algorithm button.
		JPanel algorithmOptions=new JPanel(new GridLayout(7,1));
		ButtonGroup algorithmBG=new ButtonGroup();
		// Only the greedy listener enables this button; every other algorithm disables it.
		final JButton build_initial = new JButton(GarverenGUIConstants.get("WIZARDS_STRUCTURE_LEARNING_Select_Initial_GSS_Structure"));
		build_initial.setEnabled(false);

		// the different options
		JRadioButton pc=new JRadioButton(GarverenGUIConstants.get("PC_LABEL"));
		JRadioButton npc=new JRadioButton(GarverenGUIConstants.get("NPC_LABEL"));
		JRadioButton greedy=new JRadioButton(GarverenGUIConstants.get("GREEDY_LABEL"));
		JRadioButton chowLiu=new JRadioButton(GarverenGUIConstants.get("CHOWLIU_LABEL"));
		JRadioButton polytree=new JRadioButton(GarverenGUIConstants.get("POLYTREE_LABEL"));
		JRadioButton tan=new JRadioButton(GarverenGUIConstants.get("TAN_LABEL"));
		JRadioButton hnb=new JRadioButton(GarverenGUIConstants.get("HNB_LABEL"));

		// The radio listeners use significanceLevel, targetNode, rootNode, maxParents and the
		// score buttons, which are assigned further down, so no click, programmatic or not, may
		// happen before those assignments.
		pc.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				selectedLearningAlgorithm=1;
				significanceLevel.setEnabled(true);
				targetNode.setEnabled(false);
				rootNode.setEnabled(false);
				scoreFunctionAIC.setEnabled(false);
				scoreFunctionBIC.setEnabled(false);
				maxParents.setEnabled(false);
				share.nextButton.setEnabled(significanceLevelOk());
				build_initial.setEnabled(false);
			}
		});

		npc.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				selectedLearningAlgorithm=2;
				significanceLevel.setEnabled(true);
				targetNode.setEnabled(false);
				rootNode.setEnabled(false);
				scoreFunctionAIC.setEnabled(false);
				scoreFunctionBIC.setEnabled(false);
				maxParents.setEnabled(false);
				share.nextButton.setEnabled(significanceLevelOk());
				build_initial.setEnabled(false);
			}
		});

		greedy.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				selectedLearningAlgorithm=7;
				significanceLevel.setEnabled(false);
				targetNode.setEnabled(false);
				rootNode.setEnabled(false);
				scoreFunctionAIC.setEnabled(true);
				scoreFunctionBIC.setEnabled(true);
				maxParents.setEnabled(true);
				// Greedy has no input that can be invalid, so Next is enabled unconditionally.
				share.nextButton.setEnabled(true);
				build_initial.setEnabled(true);
			}
		});

		chowLiu.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				selectedLearningAlgorithm=5;
				significanceLevel.setEnabled(false);
				targetNode.setEnabled(false);
				rootNode.setEnabled(true);
				scoreFunctionAIC.setEnabled(false);
				scoreFunctionBIC.setEnabled(false);
				maxParents.setEnabled(false);
				share.nextButton.setEnabled(treeNodesOk());
				build_initial.setEnabled(false);
			}
		});

		polytree.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				selectedLearningAlgorithm=6;
				significanceLevel.setEnabled(false);
				targetNode.setEnabled(false);
				rootNode.setEnabled(false);
				scoreFunctionAIC.setEnabled(false);
				scoreFunctionBIC.setEnabled(false);
				maxParents.setEnabled(false);
				// Polytree reads no parameters of its own, so Next is enabled unconditionally.
				share.nextButton.setEnabled(true);
				build_initial.setEnabled(false);
			}
		});

		tan.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				selectedLearningAlgorithm=4;
				significanceLevel.setEnabled(false);
				targetNode.setEnabled(true);
				rootNode.setEnabled(true);
				scoreFunctionAIC.setEnabled(false);
				scoreFunctionBIC.setEnabled(false);
				maxParents.setEnabled(false);
				share.nextButton.setEnabled(treeNodesOk());
				build_initial.setEnabled(false);
			}
		});

		hnb.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				selectedLearningAlgorithm=8;
				// HNB enables the significance field, but its Next state depends only on the
				// target choice.
				significanceLevel.setEnabled(true);
				targetNode.setEnabled(true);
				rootNode.setEnabled(false);
				scoreFunctionAIC.setEnabled(false);
				scoreFunctionBIC.setEnabled(false);
				maxParents.setEnabled(false);
				share.nextButton.setEnabled(treeNodesOk());
				build_initial.setEnabled(false);
			}
		});

		// greedy search is not offered when the domain has continuous nodes
		boolean cgnodes = false;
		// Stops at the first continuous node; one is enough to disable greedy search.
		for(Node n : share.domain.getNodes()) {
			if (n instanceof ContinuousChanceNode){
				cgnodes = true;
				break;
			}
		}
		if(cgnodes) greedy.setEnabled(false);

		// Defaults to 0.05, and every key release re-validates it, so Next follows the text as it
		// is typed.
		significanceLevel = new NumberField(new Double(0.05));
		significanceLevel.setHorizontalAlignment(SwingConstants.RIGHT);
		significanceLevel.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent event){
				share.nextButton.setEnabled(significanceLevelOk());
			}
		});

		maxParents = new CounterField("", 0, 1000, 7);
		maxParents.setEnabled(false);
		
		scoreFunctionAIC = new JRadioButton("AIC");
		scoreFunctionAIC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				scoreFunction=0;
			}
		});
		scoreFunctionBIC = new JRadioButton("BIC");
		scoreFunctionBIC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				scoreFunction=1;
			}
		});
		// Both buttons are cleared and grouped, then the remembered scoreFunction (BIC by default)
		// is reselected, so a rebuild keeps the user's earlier choice.
		scoreFunctionBIC.setSelected(false);
		scoreFunctionAIC.setSelected(false);
		scoreFunctionAIC.setEnabled(false);
		scoreFunctionBIC.setEnabled(false);
		scoreFunctionRadios.add(scoreFunctionAIC);
		scoreFunctionRadios.add(scoreFunctionBIC);
		switch (scoreFunction) {
			case 0:
				scoreFunctionAIC.setSelected(true);
				break;
			case 1:
				scoreFunctionBIC.setSelected(true);
				break;
		}
		JPanel scoreFunctionPanel=new JPanel(new GridLayout(1,2));
		scoreFunctionPanel.add(scoreFunctionAIC);
		scoreFunctionPanel.add(scoreFunctionBIC);

		// root node selector
		final GarverenAnalysisDialog.NodeListModel rootNodeModel = GarverenAnalysisDialog.NodeListModel.getAllChanceNodes(share.domain);

		rootNodeModel.sort();

		rootNode = new JComboBox(rootNodeModel); 
		// With no initial selection, treeNodesOk fails for tree algorithms until a root is picked.
		rootNode.setSelectedIndex(-1);
		rootNode.setEnabled(false);
		// Keeps root and target apart: choosing as root the node that is already the target clears
		// the target. The finally block re-checks Next even if the comparison throws.
		rootNode.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent event) {
				selectedRoot=(NodeWrapper)rootNode.getSelectedItem();
				if (selectedRoot!=null) {
					try {
						Node nd = selectedRoot.node;
						if(targetNode.getSelectedItem()!=null && (selectedRoot.node == selectedTarget.node)) {
							targetNode.setSelectedIndex(-1);
						}
					} catch(Exception e) {
						new GarverenGUIError(e.getMessage());
					} finally {
						share.nextButton.setEnabled(treeNodesOk());
					}
				}
			}
		});
		JLabel rootLabel = new JLabel(GarverenGUIConstants.get("Select_root_node"));

		// target node selector
		final GarverenAnalysisDialog.NodeListModel targetNodeModel = GarverenAnalysisDialog.NodeListModel.getDiscreteOrCgExclusively(share.domain);
		targetNodeModel.sort();
		targetNode = new JComboBox(targetNodeModel); 
		targetNode.setSelectedIndex(-1);
		targetNode.setEnabled(false);
		targetNode.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent event) {
				selectedTarget=(NodeWrapper)targetNode.getSelectedItem();
				if (selectedTarget!=null) {
					try {
						Node nd = selectedTarget.node;
						if(rootNode.getSelectedItem()!=null && (selectedTarget.node == selectedRoot.node)) {
							rootNode.setSelectedIndex(-1);
						}
					} catch(Exception e) {
						new GarverenGUIError(e.getMessage());
					} finally {
						share.nextButton.setEnabled(treeNodesOk());
					}
				}
			}
		});

		// make sure the right algorithm is selected, when clicking previous/cancel
		switch (selectedLearningAlgorithm) {
			case 1:
				if (pc.isEnabled()) pc.doClick();
				break;
			case 2:
				if (npc.isEnabled()) npc.doClick();
				break;
			case 4:
				if (tan.isEnabled()) {
					tan.doClick();
				} else {
					npc.doClick();
				}
				break;
			case 8:
				if (hnb.isEnabled()) {
					hnb.doClick();
				} else {
					npc.doClick();
				}
				break;
			case 5:
				if (chowLiu.isEnabled()) {
					chowLiu.doClick();
	  			} else {
					npc.doClick();
				}
				break;
			case 6:
				if (polytree.isEnabled()) {
					polytree.doClick();
	  			} else {
					npc.doClick();
				}
				break;
			case 7:
				if (greedy.isEnabled()) {
					greedy.doClick();
				} else {
					npc.doClick();
				}
				break;
		}

		// The models are rebuilt, so the old wrapper is matched by its string form; the first
		// match is selected, which fires the item listener and re-checks Next.
		if (selectedRoot!=null) {
			int rootNodeCount = rootNode.getItemCount();
			for (int i=0; i<rootNodeCount; i++) {
				if (((rootNode.getItemAt(i)+"").equals(selectedRoot+""))) {
					rootNode.setSelectedIndex(i);
					break;
				 }
			}
		}

		if (selectedTarget!=null) {
			int targetNodeCount = targetNode.getItemCount();
			for (int i=0; i<targetNodeCount; i++) {
				if (((targetNode.getItemAt(i)+"").equals(selectedTarget+""))) {
					targetNode.setSelectedIndex(i);
					break;
				 }
			}
		}

		options.add(new JLabel(WizardConstants.structuralLearning_significance_level));
		options.add(significanceLevel);
		options.add(new JLabel(WizardConstants.structuralLearning_max_parents));
		options.add(maxParents);
		options.add(rootLabel);
		options.add(rootNode);
		options.add(new JLabel(GarverenGUIConstants.get("Select_target_node")));
		options.add(targetNode);
		options.add(new JLabel(GarverenGUIConstants.get("Select_score_function")));
		options.add(scoreFunctionPanel);

		centralPanel.add(options,BorderLayout.NORTH);

		JPanel parameterPanel=new JPanel(new BorderLayout());
		parameterPanel.add(infoTA3, BorderLayout.NORTH);
		parameterPanel.add(centralPanel, BorderLayout.CENTER);

		// The group makes the seven buttons mutually exclusive; the display order below puts NPC
		// first.
		algorithmBG.add(pc);
		algorithmBG.add(npc);
		algorithmBG.add(greedy);
		algorithmBG.add(chowLiu);
		algorithmBG.add(polytree);
		algorithmBG.add(tan);
		algorithmBG.add(hnb);
		algorithmOptions.add(npc);
		algorithmOptions.add(pc);
		algorithmOptions.add(greedy);
		algorithmOptions.add(chowLiu);
		algorithmOptions.add(polytree);
		algorithmOptions.add(tan);
		algorithmOptions.add(hnb);

		algorithmSelectionPanelR.add(algorithmOptions,BorderLayout.NORTH);

		// The dialog is modal, so setVisible blocks until the user closes it.
		build_initial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JDialog dialog = new JDialog(Garveren.mainFrame, true);
				dialog.setLayout(new BorderLayout(5, 5));
				BetterLearningWizardStructuralLearningStartingPointPanel initialPanel=new BetterLearningWizardStructuralLearningStartingPointPanel(dialog,share);
				dialog.setTitle(initialPanel.getTitle());
				dialog.setSize(new Dimension(500, 500));
				dialog.add(initialPanel);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				GarverenGUIUtils.centerComponent(Garveren.mainFrame, dialog);
				dialog.setVisible(true);
			}
		});
		// checkbox for skipping structural learning
		skip=new JCheckBox(GarverenGUIConstants.get("str_skip_structural_learning"));
		skip.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// While skipping, Next is disabled and the constraints-to-links box becomes
				// available. Unchecking enables Next only if the algorithm's inputs are valid.
				if (skip.isSelected()) share.nextButton.setEnabled(false);
				else share.nextButton.setEnabled(algorithmInputsOk());
				toLinksCheckBox.setEnabled(skip.isSelected());
			}
		});
		toLinksCheckBox=new JCheckBox(GarverenGUIConstants.get("str_constraints_to_Links"));
		toLinksCheckBox.setToolTipText(GarverenGUIConstants.get("str_long_constraints_to_Links"));
		toLinksCheckBox.setEnabled(false);

		JPanel bottom=new JPanel();
		bottom.setLayout(new GridLayout(2,1));
		bottom.add(build_initial);
		bottom.add(Box.createRigidArea(new Dimension(0,15)));
		bottom.add(skip);
		bottom.add(toLinksCheckBox);

		algorithmSelectionPanel.add(infoTA2,BorderLayout.NORTH);
		algorithmSelectionPanel.add(algorithmSelectionPanelR,BorderLayout.CENTER);
	    
		panel.add(infoTA1);
		panel.add(algorithmSelectionPanel);
		panel.add(parameterPanel);
		panel.add(bottom);

		add(panel);
		} catch(Exception e) {
			new GarverenGUIError(e);
			share.closeWizard();
		}
	}

	// ====================================================================
	public boolean pageFinishedNext() {
		try{
			// Greedy leaves the domain's current links in place; every other algorithm starts from
			// a domain with all parents removed.
			if(selectedLearningAlgorithm != 7) {
				GarverenAPIUtils.clearAllParents(share.domain);
			}
			learnStructure();
			// The "pronel" entry is reset to null on every run. Only NPC sets it, to an empty
			// string, when links remain unresolved; otherwise decideAutomatically is called.
			share.storeObject("pronel", null);
			switch(selectedLearningAlgorithm){
			case 2:
				try{
					if(GarverenGUIUtils.unresolvedLinks(share.domain)){
						share.storeObject("pronel", "");
					}else{
						share.domain.decideAutomatically();
					}
					break;
				}catch(Exception e){
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_run_npc_on_selected_data_reselect_algorithm"));
					return false;
				}
			case 1:
			case 5:
			case 6:
			case 4:
			case 8:
			case 7:
				break;
			// Codes outside the known set show an error and return false.
			default:
				new GarverenGUIError("LearningWizard.getStructuralLearningPanel()",GarverenGUIConstants.get("str_unknown_algorithm"));
				return false;
			}
			return true;
		} catch (ExceptionGarveren eh) {
			new GarverenGUIError(eh.getMessage());
			return false;
		} catch (NumberOutOfRangeException noor) {
			new GarverenGUIError(noor.getMessage());
			return false;
		}
	}
	/**
	 * Going back removes any learned links. A failure here is only logged, and the page still
	 * reverts.
	 */
	public boolean pageReverted() {
		try{
			GarverenAPIUtils.clearAllParents(share.domain);
		}catch(Exception e){d.log(e);}
		return true;
	}

	// ====================================================================
	public boolean pageFinishedClose(boolean canceled) {
		// On cancel nothing is built. When skip is checked, a network window is opened directly
		// from the domain, with arrow constraints added as links first if the constraints-to-links
		// box is checked.
		if(canceled){
			return true;
		}else if(skip.isSelected()){
			try {
				if(toLinksCheckBox.isSelected()) arrowConstraintsToLinks();
				share.produceNetworkFrame(share.domain,share.name);
			} catch (Exception e) {
				// The error is shown, but true is still returned, so the wizard closes anyway.
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_skip"));
			}
		}
		return true;
	}

	/**
	 * @return true, if user wants Constraints to Links constructed
	 */
	public boolean getConstraintsToLinks(){
		// Returns whether the constraints-to-links box is checked, whether or not skip is
		// selected.
		return toLinksCheckBox.isSelected();
	}

	// ====================================================================
	// -------------------------------------------------------------------------------------------
	public int getSelectedLearningAlgorithm() {
		return selectedLearningAlgorithm;
	}

	public double getSignificanceLevel() {
		return significanceLevel.getNumber();
	}

	/**
	 * Throws when the counter holds a value outside its allowed range.
	 */
	public int getMaxParents() throws NumberOutOfRangeException {
		return maxParents.getValue();
	}

	public int getSelectedScoreFunction() {
		return scoreFunction;
	}

	/**
	 * Null while no root is chosen; the same holds for the target getter.
	 */
	public Node getSelectedRoot() {
		return selectedRoot == null ? null : selectedRoot.node;
	}

	public Node getSelectedTarget() {
		return selectedTarget == null ? null : selectedTarget.node;
	}

	public void learnStructure() throws ExceptionGarveren, NumberOutOfRangeException {
		// The significance level is set for every algorithm, even those that do not read it.
		share.domain.setSignificanceLevel(getSignificanceLevel());
		GarverenGUIUtils.configureDomain(share.domain);
		switch(selectedLearningAlgorithm){
		case 1:{
			share.domain.learnStructure();
			break;
		}case 2:{
			share.domain.learnStructureNPC();
			break;
		}case 4:{
			// TAN and Chow-Liu use the same call: TAN passes the chosen target, while Chow-Liu (5)
			// passes null.
			share.domain.learnChowLiuTree(getSelectedRoot(), getSelectedTarget());
			break;
		}case 5:{
			share.domain.learnChowLiuTree(getSelectedRoot(), null);
			break;
		}case 6:{
			share.domain.learnPolytree();
			break;
		}case 7:{
			// Passes 0 for AIC or 1 for BIC, together with the max-parents value.
			share.domain.learnGreedyStructure(getSelectedScoreFunction(), getMaxParents());
			break;
		}case 8:{
			share.domain.learnHNBStructure(getSelectedTarget());
			break;
		}default:{
			// An unknown code only shows an error and returns normally; pageFinishedNext then
			// reaches its own default case.
			new GarverenGUIError("StructuralLearningPanel.learnStructure()", GarverenGUIConstants.get("str_unknown_algorithm"));
			break;
		}
		}
	}
	
	// ====================================================================
	public void arrowConstraintsToLinks() throws ExceptionGarveren {
		for(Node node: share.domain.getNodes()){
			for(Attribute attr: node.getAttributes()){
				if(attr.getKey().indexOf("HR_Constraint_")==0){
					// 14 is the length of the "HR_Constraint_" prefix, so the rest of the key is
					// the other node's name.
					String	childName=attr.getKey().substring(14);
					// A constraint that names the node itself is skipped rather than turned into a
					// self-link.
					if(childName.equals(node.getName())) continue;
					Node nd = share.domain.getNodeByName(childName);
					// Any other constraint value is ignored, so only arrows become links.
					if(attr.getValue().equalsIgnoreCase("arrow")){
						nd.addParent(node);
					}
				}
			}
		}
	}
}
