/*
 * Wizard page that gathers structure-learning settings and then either learns a network structure
 * for a data stream's domain or skips learning and, if asked, turns arrow constraint attributes
 * into links. createInterior builds the controls. The radio buttons store an algorithm code in
 * selectedLearningAlgorithm and enable only the inputs that algorithm uses. The root and target
 * combo boxes keep the chosen wrappers in fields, reject nodes that are not discrete chance nodes,
 * and clear the other box when both hold the same node. learnStructure switches on the same codes
 * and reads the significance level and the root and target from this panel, so those controls must
 * be filled before it runs.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

public class StructuralLearningPanel extends WizardPanel {

    /**
     * Index into buttons of the button that the significance-level check enables or disables; the
     * skip box relabels buttons[2] whatever this index is.
     */
    int               nextButtonIndex = -1;
    /**
     * Set by setDomain, learnStructure or skipLearning; arrowConstraintsToLinks reads it, so one
     * of these must run first.
     */
    Domain            domain          = null;

    WizardNetworkPanel networkPanel;
    /**
     * Stays null until setDomain or learnStructure runs; back() re-syncs variables only when a
     * stream is known.
     */
    DataStream         stream         = null;
    NumberField        significanceLevel;
    JCheckBox          skip;
    JCheckBox           toLinksCheckBox;


    JComboBox          targetNode;
    JComboBox          rootNode;


    public StructuralLearningPanel(WizardNetworkPanel networkPanel, JButton[] buttons, int nextButtonIndex) {
		super("Structure Learning", buttons);

		setImage(Toolkit.getDefaultToolkit().createImage(
			    ClassLoader.getSystemResource("images/structural_learning.jpg")));

	    this.nextButtonIndex = nextButtonIndex;
	    this.networkPanel = networkPanel;
		setInterior(createInterior());
		addComponents();
	}

	/**
	 * Wrappers most recently read from the combo boxes by their item listeners; null whenever the
	 * matching box has no selection.
	 */
	GarverenAnalysisDialog.NodeWrapper selectedTarget = null;
    GarverenAnalysisDialog.NodeWrapper selectedRoot   = null;
    // 1 = PC, 2 = NPC, 4 = tree-augmented naive Bayes, 5 = Chow-Liu tree
    private int               selectedLearningAlgorithm = 2;
	private Component createInterior() {
		JPanel interiorPanel = new JPanel();
		interiorPanel.setLayout(new BoxLayout(interiorPanel,
				BoxLayout.Y_AXIS));

		significanceLevel = new NumberField(new Double(0.05));
		significanceLevel.setHorizontalAlignment(NumberField.RIGHT);

		// Checked on each key release: Next is enabled only when the text parses and lies strictly
		// between 0 and 1, so 0.05 enables it while 0, 1 or non-numeric text disables it.
		significanceLevel.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				boolean isValid = significanceLevel.isNumber();
				if (isValid) {
					double level = significanceLevel.getNumber();
					isValid = (level > 0 && level < 1);
				}
				buttons[nextButtonIndex].setEnabled(isValid);
			}
		});

	   JPanel rootTargetPanel = new JPanel (new BorderLayout());
	   JPanel gridPanel       = new JPanel (new java.awt.GridLayout(3,2));
		gridPanel.add(new JLabel("Level of Significance"));
		gridPanel.add(significanceLevel);

		JTextArea completedText = new JTextArea("The Learning Wizard has now gathered the required information, and is ready to learn the structure of the model for the specified data.");
		completedText.setLineWrap(true);
		completedText.setWrapStyleWord(true);
		completedText.setEditable(false);
		completedText.setBackground(interiorPanel.getBackground());

		JTextArea algorithmText = new JTextArea("The structure learning may be performed using different algorithms. Please select the one you wish to employ.");
		algorithmText.setLineWrap(true);
		algorithmText.setWrapStyleWord(true);
		algorithmText.setEditable(false);
		algorithmText.setBackground(interiorPanel.getBackground());


		JTextArea parameterInfoText = new JTextArea(GarverenGUIConstants
				.get("learning_parameter_info"));
		parameterInfoText.setLineWrap(true);
		parameterInfoText.setWrapStyleWord(true);
		parameterInfoText.setEditable(false);
		parameterInfoText.setBackground(interiorPanel.getBackground());


		JPanel algorithmTextPanel = new JPanel(new BorderLayout());

		JPanel algorithmPanel = new JPanel(new BorderLayout());
		JPanel radioPanel = new JPanel(new GridLayout(4, 1));
		ButtonGroup algorithmGroup = new ButtonGroup();
	    // Each button's initial state comes from selectedLearningAlgorithm, so with its starting
	    // value 2 NPC is selected and the root and target boxes start disabled to match.
	    final  JRadioButton pc = new JRadioButton(GarverenGUIConstants.get("PC_LABEL"), selectedLearningAlgorithm == 1);
	    final  JRadioButton npc = new JRadioButton(GarverenGUIConstants.get("NPC_LABEL"),selectedLearningAlgorithm == 2);
	    final  JRadioButton chowLiu = new JRadioButton(GarverenGUIConstants.get("CHOWLIU_LABEL"), selectedLearningAlgorithm == 5);
	    final  JRadioButton treeAugmentedNaiveBayes = new JRadioButton(GarverenGUIConstants.get("TAN_LABEL"), selectedLearningAlgorithm == 4);

	    // PC and NPC use the significance level and neither the root nor the target node.
	    pc.addActionListener(new ActionListener(){
	    	   public void actionPerformed(ActionEvent event){

                   selectedLearningAlgorithm = 1;

                   significanceLevel.setEnabled(true);
                   targetNode.setEnabled(false);
                   rootNode.setEnabled(false);
	    	   }
	    });

	    npc.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent event){

                selectedLearningAlgorithm = 2;

                significanceLevel.setEnabled(true);
                targetNode.setEnabled(false);
                rootNode.setEnabled(false);
	    	}
	    });

	    // Chow-Liu uses only a root node; the significance field and target box are disabled.
	    chowLiu.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent event){

                selectedLearningAlgorithm = 5;

                significanceLevel.setEnabled(false);
                targetNode.setEnabled(false);

	    		rootNode.setEnabled(true);

	    	}
	    });


	    // Tree-augmented naive Bayes needs both a root and a target, so both boxes are enabled and
	    // the significance field is not.
	    treeAugmentedNaiveBayes.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent event){

                selectedLearningAlgorithm = 4;

                significanceLevel.setEnabled(false);

	    		rootNode.setEnabled(true);
	    		targetNode.setEnabled(true);

	    	}
	    });

	    // The combo boxes are created after the radio listeners that touch them; this works
	    // because those listeners only run on user clicks, after construction has finished.
	    rootNode   = new JComboBox(new GarverenAnalysisDialog.NodeListModel((Domain)networkPanel.getHome(), null));
	    rootNode.setSelectedIndex(-1);
	    rootNode.setEnabled(false);
	    rootNode.addItemListener(new ItemListener(){
	    	public void itemStateChanged(ItemEvent event){

	           // Item events fire on deselection as well as selection, so selectedRoot is reread
	           // each time and becomes null when the box is cleared.
	           selectedRoot = (GarverenAnalysisDialog.NodeWrapper) rootNode.getSelectedItem();
	    	   if (selectedRoot != null){
	    	    try{
	    		 Node node = selectedRoot.node;

	    		 if (!(node instanceof DiscreteChanceNode)){
	    		  JOptionPane.showMessageDialog(StructuralLearningPanel.this,
	    				 GarverenGUIConstants.get("FSA_Only_discrete_chance_nodes_can_be_target"));
	    		  // Clearing the selection fires this listener again, which sets selectedRoot to
	    		  // null so getSelectedRoot returns no node of the wrong kind.
	    		  rootNode.setSelectedIndex(-1);
	    		 }else if (targetNode.getSelectedItem() != null && selectedRoot.node == selectedTarget.node){
	    			 targetNode.setSelectedIndex(-1);
	    		 }

	    	    }catch (Exception e){
	    	    	// Any failure while checking the selection is reported through
	    	    	// GarverenGUIError instead of being thrown from the event handler.
	    	    	new GarverenGUIError(e.getMessage());
	    	    }
	    	   }
	    	}
	     });
	    JLabel	rootLabel = new JLabel(GarverenGUIConstants.get("Select_root_node"));

	    targetNode = new JComboBox(new GarverenAnalysisDialog.NodeListModel((Domain)networkPanel.getHome(), null));

	    targetNode.setSelectedIndex(-1);
	    targetNode.setEnabled(false);

	    // Mirrors the root listener: a non-discrete choice is cleared, and a choice equal to the
	    // root clears the root box.
	    targetNode.addItemListener(new ItemListener(){
	    	public void itemStateChanged(ItemEvent event){
	    		selectedTarget = (GarverenAnalysisDialog.NodeWrapper) targetNode.getSelectedItem();

	    		if (selectedTarget != null){
	    		 try{
		    		 Node node = selectedTarget.node;

		    		 if (!(node instanceof DiscreteChanceNode)){
		    		  JOptionPane.showMessageDialog(StructuralLearningPanel.this,
		    				 GarverenGUIConstants.get("FSA_Only_discrete_chance_nodes_can_be_root"));
		    		  targetNode.setSelectedIndex(-1);
		    		 }else if (rootNode.getSelectedItem() != null && (selectedTarget.node == selectedRoot.node)){
		    			 rootNode.setSelectedIndex(-1);
		    		 }

		    	    }catch (Exception e){
		    	    	new GarverenGUIError(e.getMessage());
		    	    }
	    		}
	    	}
	    });
	    JLabel targetLabel = new JLabel(GarverenGUIConstants.get("Select_target_node"));

	    gridPanel.add(rootLabel);
	    gridPanel.add(rootNode);
	    gridPanel.add(targetLabel);
	    gridPanel.add(targetNode);

	    rootTargetPanel.add(gridPanel, BorderLayout.NORTH);

	    JPanel learningParametersPanel = new JPanel(new BorderLayout());

	    learningParametersPanel.add(parameterInfoText, BorderLayout.NORTH);
	    learningParametersPanel.add(rootTargetPanel, BorderLayout.CENTER);



		algorithmGroup.add(pc);
 	    algorithmGroup.add(npc);
 	    algorithmGroup.add(chowLiu);
 	    algorithmGroup.add(treeAugmentedNaiveBayes);

	    // Display order differs from group order, so NPC, the default, is listed first.
	    radioPanel.add(npc);
 	    radioPanel.add(pc);
 	    radioPanel.add(chowLiu);
 	    radioPanel.add(treeAugmentedNaiveBayes);

		algorithmPanel.add(radioPanel, BorderLayout.NORTH);

		skip = new JCheckBox(GarverenGUIConstants
				.get("str_skip_structural_learning"));
		// While skipping, buttons[2] reads Finish and the constraints-to-links option becomes
		// usable; unchecking restores Next and disables it again.
		skip.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (skip.isSelected())
					buttons[2].setText("Finish");
				else
					buttons[2].setText("Next >");

				toLinksCheckBox.setEnabled(skip.isSelected());

			}
		});

		toLinksCheckBox = new JCheckBox(GarverenGUIConstants.get("str_constraints_to_Links"));
		toLinksCheckBox.setToolTipText(GarverenGUIConstants.get("str_long_constraints_to_Links"));
		// Starts disabled because skip starts unchecked.
		toLinksCheckBox.setEnabled(false);

		JPanel skipPanel = new JPanel();
		skipPanel.setLayout(new BoxLayout(skipPanel,BoxLayout.Y_AXIS));

		skipPanel.add(Box.createRigidArea(new Dimension(0,15)));
		skipPanel.add(skip);
		skipPanel.add(toLinksCheckBox);

		algorithmTextPanel.add(algorithmText, BorderLayout.NORTH);
		algorithmTextPanel.add(algorithmPanel, BorderLayout.CENTER);

		interiorPanel.add(completedText);
		interiorPanel.add(algorithmTextPanel);
		interiorPanel.add(learningParametersPanel);
		interiorPanel.add(skipPanel);


		return interiorPanel;
	}

	public boolean getSkip() {
		return skip.isSelected();
	}

	public boolean getConstraintsToLinks(){
		return toLinksCheckBox.isSelected();
	}
	public int getSelectedLearningAlgorithm() {
		return selectedLearningAlgorithm;
	}

	/**
	 * Reinitializes the previous page, then refreshes the stream's variables if a stream is known;
	 * a failure is shown as an error dialog and does not stop the step back.
	 */
	public void back() {
		previous.reInitialize();

		if (stream == null)
			return;

		try {
			stream.updateVariables();
		} catch (ExceptionGarveren e) {

			WizardError.showError(GarverenGUIConstants.get("str_error"), e
					.getMessage()
					+ GarverenGUIConstants
							.get("str_lb_the_wizard_may_not_be_able_to_complete"), this);
		}
	}

	/**
	 * Asks the network panel to remove its links whenever this page is reinitialized.
	 */
	public void reInitialize() {
		networkPanel.removeLinks();
	}

	/**
	 * No range check here; values outside (0, 1) are kept out only because the key listener
	 * disables Next.
	 */
	public double getSignificanceLevel() {
		return significanceLevel.getNumber();
	}

	public DiscreteChanceNode getSelectedRoot(){
		if (selectedRoot == null)
			return null;

		// The cast holds because the root listener clears any selection that is not a
		// DiscreteChanceNode, which also nulls selectedRoot.
		return (DiscreteChanceNode) selectedRoot.node;

	}

	public DiscreteChanceNode getSelectedTarget(){

		if (selectedTarget == null)
			return null;

		return (DiscreteChanceNode) selectedTarget.node;
	}

	public void setDomain(DataStream stream) {
		this.stream = stream;
		this.domain = stream.getCaseTemplate().getDomain();
	}

	/**
	 * Records the stream and its domain, sets the significance level and refreshes variables
	 * before dispatching on the algorithm code; for example, code 5 with root X calls
	 * learnChowLiuTree(X, null), while code 4 passes the selected target too. An unknown code only
	 * creates a GarverenGUIError and learns nothing, without throwing.
	 */
	public void learnStructure(DataStream stream,int algorithm) throws ExceptionGarveren,
			DataSourceException, PreProcessingException {

		this.stream = stream;
		this.domain = stream.getCaseTemplate().getDomain();

		domain.setSignificanceLevel(getSignificanceLevel());
		stream.updateVariables();

		switch(algorithm){
		           case 2: // NPC
		        	   domain.learnStructureNPC();
		        	   break;

		           case 1: // PC
		        	   domain.learnStructure();
		        	   break;

		           case 4: // tree-augmented naive Bayes
		        	   domain.learnChowLiuTree(getSelectedRoot(),getSelectedTarget());
		        	    break;

		           case 5: // Chow-Liu tree
	        	       domain.learnChowLiuTree(getSelectedRoot(),null);
	        	        break;

		            default:
		            	new GarverenGUIError("StructuralLearningPanel.learnStructure()",GarverenGUIConstants.get("str_unknown_algorithm"));
		            	break;
		}
	}

	/**
	 * Only records the given domain; constraint conversion runs only when the constraints-to-links
	 * box is checked.
	 */
	public void skipLearning(Domain domain) throws ExceptionGarveren,
			DataSourceException, PreProcessingException {

		this.domain = domain;

		if (getConstraintsToLinks())
			arrowConstraintsToLinks();
	}

	public void arrowConstraintsToLinks() throws ExceptionGarveren, DataSourceException, PreProcessingException {

		// Each node acts as a possible tail; an attribute keyed "HR_Constraint_B" with value
		// "arrow" on node A makes A a parent of B, and other values are ignored regardless of
		// case.
		for (Node tail : domain.getNodes()) {

			for (Attribute attribute: tail.getAttributes()){

				if(attribute.getKey().indexOf("HR_Constraint_") == 0){

					// the rest of the key after the prefix names the head node
					String head_name = attribute.getKey().substring(14);
					// Constraints naming the node itself are skipped, so no self-link is added.
					if (head_name.equals(tail.getName())) continue;
					Node head = domain.getNodeByName(head_name);
					String value = attribute.getValue();
					if (value.equalsIgnoreCase("arrow")) {
						head.addParent(tail);
					}
				}
			}
		}
	}

	/**
	 * Returns whichever domain was stored last by setDomain, learnStructure or skipLearning, or
	 * null if none has run.
	 */
	public Domain getDomain() {
		return domain;
	}


}
