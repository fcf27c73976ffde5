/*
 * Wizard page where the user picks the classification target node of a domain, sets EM learning
 * and k-fold options, and then builds and trains a classifier on that domain. setDomain must be
 * called first: it types the nodes and fills the target combo box with NodeHolder wrappers, which
 * getTarget unwraps. createNBM or createTAN then builds the structure around that target.
 * learnTables compiles the domain, optionally resets its tables, and runs EM with the iteration
 * and threshold values read from the fields. Key and check-box listeners re-evaluate enableFinish,
 * so the wizard's next button follows the validity of the EM inputs, and turning EM off makes the
 * k-fold options available.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Panel used to specify the details for a classification task
 */
public class ClassificationSpecificationPanel extends WizardPanel {
	/**
	 * Index into buttons of the wizard button whose enabled state follows enableFinish after each
	 * edit or EM toggle.
	 */
	int nextButtonIndex ;
	private int type = -1 ;
	/**
	 * Set by setDomain; createNBM replaces it with the NaiveBayesModel's domain, and learnTables
	 * compiles and trains whichever domain is current.
	 */
	private Domain domain ;
	private JComboBox targetSelection ;
	private JCheckBox useEM ;
	private NumberField convergenceThreshold ;
	private NumberFieldInt numberOfIterations ;
	private JLabel convergenceLabel ;
	private JLabel iterationsLabel ;
	private JPanel numberPanel ;
	private JPanel kFoldPanel ;
	private JCheckBox useKFold ;
	private JLabel kFoldIterationsLabel ;
	private JSpinner kFoldIterations ;

	/**
	 * The listeners built in createInterior read buttons[nextButtonIndex] when they fire, so the
	 * array passed in must hold that index; interior must exist before addComponents places it.
	 */
	public ClassificationSpecificationPanel( JButton[] buttons, int nextButtonIndex) {
		super( "Classifier Specification" ) ;
		this.buttons = buttons ;
		this.nextButtonIndex = nextButtonIndex ;
		interior = createInterior() ;
		addComponents() ;
	}

	private Component createInterior() {
		
		JPanel result = new JPanel( new BorderLayout() ) ;
		JTextArea message = new JTextArea("Please indicate the variable which is used for classification (i.e., the classification target).") ;
		message.setEditable(false) ;
		message.setLineWrap(true) ;
		message.setWrapStyleWord(true) ;
		message.setBackground( this.getBackground() ) ;

		targetSelection = new JComboBox() ;

		JPanel targetSelectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT)) ;
		targetSelectionPanel.add(new JLabel("Target: ")) ;
		targetSelectionPanel.add(targetSelection) ;

		JPanel targetPanel = new JPanel( new BorderLayout() ) ;
		targetPanel.add(message, BorderLayout.NORTH) ;
		targetPanel.add(targetSelectionPanel) ;

		JPanel iterationsPanel = new JPanel( new FlowLayout(FlowLayout.LEFT, 5, 10)) ;
		// enableFinish only requires that this field hold a number; no lower bound on the
		// iteration count is checked in this panel.
		numberOfIterations = new NumberFieldInt(new Integer(0));
		numberOfIterations.setHorizontalAlignment(JTextField.RIGHT) ;
		// Re-checks enableFinish on every key release, so the next button tracks the text as it is
		// typed.
		numberOfIterations.addKeyListener(new KeyAdapter() {
		    public void keyReleased(KeyEvent e) {
		    	boolean enable =  enableFinish() ;
				buttons[nextButtonIndex].setEnabled(enable) ;
		    }
		});
		iterationsLabel = new JLabel("Number of iterations") ;
		iterationsPanel.add(iterationsLabel) ;
		iterationsPanel.add(numberOfIterations) ;

		JPanel convergencePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10)) ;
		// Defaults to 0.0001; enableFinish requires a value strictly greater than 0, so typing 0
		// disables the next button.
		convergenceThreshold = new NumberField(new Double(0.0001D));
		convergenceThreshold.setHorizontalAlignment(JTextField.RIGHT) ;
		convergenceThreshold.addKeyListener(new KeyAdapter() {
		    public void keyReleased(KeyEvent e) {
		    	boolean enable =  enableFinish() ;
				buttons[nextButtonIndex].setEnabled(enable) ;
		    }
		});
		convergenceLabel = new JLabel("Convergence threshold") ;
		convergencePanel.add(convergenceLabel) ;
		convergencePanel.add(convergenceThreshold) ;

		numberPanel = new TitledPanel("EM Learning" ) ;
		numberPanel.setLayout(new GridLayout(2,1)) ;
		numberPanel.add(iterationsPanel) ;
		numberPanel.add(convergencePanel) ;

		JTextArea useEMmessage = new JTextArea("If using an existing model, you may choose not to alter the conditional probability tables by disabling EM Learning.") ;
		
		useEMmessage.setEditable(false) ;
		useEMmessage.setLineWrap(true) ;
		useEMmessage.setWrapStyleWord(true) ;
		useEMmessage.setBackground( getBackground() ) ;

		useEM = new JCheckBox("Use EM Learning") ;
		useEM.setSelected(true) ;
		// Toggling EM enables or disables its fields, switches the k-fold controls to the opposite
		// state through enableEM, and then re-evaluates the next button.
		useEM.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				enableEM(useEM.isSelected()) ;
				buttons[nextButtonIndex].setEnabled( enableFinish() ) ;
			}
		}) ;
		

		JPanel useEMPanel = new JPanel(new BorderLayout()) ;
		useEMPanel.add(useEMmessage, BorderLayout.NORTH) ;
		useEMPanel.add(useEM) ;
		useEMPanel.add(numberPanel, BorderLayout.SOUTH);

		JPanel spaceAbove = new JPanel(new BorderLayout());
		spaceAbove.add(Box.createRigidArea(new Dimension(30,30)), BorderLayout.NORTH) ;
		spaceAbove.add(useEMPanel) ;
		
		kFoldPanel= new TitledPanel("K-fold");
		kFoldPanel.setLayout(new BorderLayout()) ;
		useKFold =  new JCheckBox("Use k-fold scoring");
		useKFold.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
			enableKFold(useKFold.isSelected()) ;	
			
			}});
		
		JPanel kFoldSpinner =  new JPanel(new BorderLayout());
		// Folds default to 3 and are limited to 1 through 10 in steps of 1; getKFoldIterations
		// reads the value back as an Integer.
		kFoldIterations = new JSpinner (new SpinnerNumberModel(3, 1, 10, 1));

		kFoldIterationsLabel = new JLabel("Number of iterations");
		kFoldSpinner.add (kFoldIterationsLabel, BorderLayout.WEST);
		kFoldSpinner.add (kFoldIterations);
		kFoldPanel.add(kFoldSpinner);
		
		// EM starts selected, so k-fold starts unavailable and unchecked; it becomes usable only
		// once EM is switched off.
		useKFold.setEnabled(false);
		useKFold.setSelected(false);
		enableKFold(false);
		
		JPanel kFoldNorth = new JPanel(new BorderLayout());
		kFoldNorth.add(useKFold, BorderLayout.NORTH);
		kFoldNorth.add(kFoldPanel);
		
		JPanel allFoldNorth = new JPanel(new BorderLayout());
		allFoldNorth.add(kFoldNorth, BorderLayout.NORTH);		
		
		targetPanel.add(spaceAbove, BorderLayout.SOUTH) ;
		result.add(targetPanel,BorderLayout.NORTH) ;
		result.add(allFoldNorth);
		return result ;
	}

	/**
	 * The EM fields and the k-fold controls are mutually exclusive: enabling EM disables the
	 * k-fold check box, and the k-fold spinner is enabled only when EM is off and k-fold is
	 * checked.
	 */
	private void enableEM( boolean enable ) {
		numberPanel.setEnabled(enable);
		convergenceThreshold.setEnabled(enable) ;
		convergenceLabel.setEnabled(enable) ;
		numberOfIterations.setEnabled(enable) ;
		iterationsLabel.setEnabled(enable) ;
		useKFold.setEnabled(!enable);
		enableKFold(!enable && useKFold.isSelected());
		
	}
	
	private void enableKFold (boolean enable) {
		kFoldPanel.setEnabled(enable);
		kFoldIterations.setEnabled(enable);
		kFoldIterationsLabel.setEnabled(enable);
	}
	
	/**
	 * Follows the same rule as enableEM: k-fold counts only when EM is off, even if its check box
	 * is still selected from an earlier state.
	 */
	public boolean useKFold () {
		return !useEM.isSelected() && useKFold.isSelected();
	}
	
	public int getKFoldIterations() {
		return ((Integer)kFoldIterations.getValue()).intValue();
	}
	
	/**
	 * Runs node typing on the domain, then wraps every node in a NodeHolder so the combo box shows
	 * node titles while keeping the Node itself; the first node is preselected, and a domain with
	 * no nodes makes setSelectedIndex(0) throw IllegalArgumentException.
	 */
	public void setDomain( Domain domain ) throws ExceptionGarveren {
		this.domain = domain ;
		GarverenGUIUtils.performNodeTyping( domain, null) ;
		
		NodeList nodes = domain.getNodes() ;
		final Vector holders = new Vector() ;
		ListIterator i = nodes.listIterator() ;
		while(i.hasNext()) {
			holders.add(new NodeHolder((Node)i.next())) ;
		}
		targetSelection.setModel(new DefaultComboBoxModel(holders)) ;
		targetSelection.setSelectedIndex(0) ;
	}

	/**
	 * Combo box entry whose toString gives the node title; if the title lookup throws, the entry
	 * shows Error instead of breaking the list.
	 */
	private class NodeHolder {
		Node node ;
		public NodeHolder(Node node) { this.node = node ; }
		public String toString() {
			try {
				return GarverenGUIUtils.getNodeTitle(node) ;
			}
			catch (Exception exception) {
				return "Error" ;
			}
		}
		public Node getNode() { return node ; }
	}

	public Domain getDomain() { return domain ; }
	
	/**
	 * Unwraps the selected combo entry, so it relies on setDomain having filled the model with
	 * NodeHolder objects.
	 */
	public Node getTarget() {
		return ((NodeHolder) targetSelection.getSelectedItem()).getNode() ;
	}

	/**
	 * Casts the target to DiscreteChanceNode, so a target of another node type fails with
	 * ClassCastException; after createStructure the panel switches to the model's domain.
	 */
	public void createNBM() throws ExceptionGarveren {
		NaiveBayesModel naive = new NaiveBayesModel( domain, (DiscreteChanceNode) getTarget());
		naive.createStructure() ;
		domain = naive.getDomain() ;
	}
	
	/**
	 * Makes the target a parent of every other node that is not already its child, ignoring links
	 * the API refuses, then passes the domain, the target and the remaining nodes to Kruskal;
	 * every remaining node is cast to DiscreteChanceNode.
	 */
	public void createTAN() throws ExceptionGarveren {
		NodeList nodes = domain.getNodes() ;
		DiscreteChanceNode target = (DiscreteChanceNode) getTarget() ;
		nodes.remove(target) ;
		NodeList children = target.getChildren() ;
		
		ListIterator i = nodes.listIterator() ;
		while(i.hasNext()) {
			DiscreteChanceNode temp = (DiscreteChanceNode) i.next() ;
			if(!children.contains(temp)) {
				try {
					temp.addParent(target) ;
				}
				catch(ExceptionGarveren ex) {
					// the link could not be added; just continue
				}
			}
		}
		
		// Kruskal is constructed only for its effect on the domain; the instance is not kept.
		new Kruskal(domain,target, nodes) ;
	}

	public int getNumberOfIterations() {
		return numberOfIterations.getInt() ;
	}

	public double getConvergenceThreshold() {
		return convergenceThreshold.getNumber() ;
	}

	/**
	 * Returns at once when EM is off. Otherwise it sets the EM limits, compiles the domain if
	 * needed, resets the tables when keepExperience is false, and finally calls
	 * domain.learnTables.
	 */
	public void learnTables( boolean keepExperience ) throws ExceptionGarveren {
		
		if(!useEM.isSelected()) return ;
		
		domain.setMaxNumberOfEMIterations(getNumberOfIterations()) ;
		domain.setLogLikelihoodTolerance(getConvergenceThreshold()) ;
		
		boolean done = false ;
		// Retries compilation after an invalid-expression failure: choosing No rethrows to the
		// caller, while any other answer, including closing the dialog, deletes every node model
		// and compiles again.
		while(!done) {
			done = true ;
			try {
				if(!domain.isCompiled()) {
					domain.compile() ;
				}
			} 
			catch(ExceptionInvalidExpression exception) {
				int delete = JOptionPane.showConfirmDialog( Garveren.mainFrame,
								"One or more expressions are invalid.\nWould you like to erase all expressions ?","Question",
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null) ;
				if(delete == JOptionPane.NO_OPTION) throw exception ;
				else {
					ListIterator i = domain.getNodes().listIterator() ;
					while(i.hasNext()) {
						Node node = (Node) i.next() ;
						if(node.getModel() != null) node.getModel().delete() ;
					}
					done = false  ;
				}
			}
		}
		
		// now reset experience tables ...
		ListIterator j = domain.getNodes().listIterator() ;
		while(j.hasNext()) {
			Node node = (Node) j.next() ;
			// When keepExperience is false, every cell of both the experience table and the
			// conditional probability table is set to 1.0 before learning; when it is true, both
			// tables are left unchanged.
			if(node instanceof DiscreteChanceNode) {
				Table table = ((DiscreteChanceNode) node).getExperienceTable() ;
				if(!keepExperience) {
					for(int i = 0 ; i < table.getSize() ; i++) {
						table.setDataItem(i,1.0D) ;
					}
					table = ((DiscreteChanceNode) node).getTable() ;
					for(int i = 0 ; i < table.getSize() ; i++) {
						table.setDataItem(i,1.0D) ;
					}
				}
			}
		}
		domain.learnTables() ;
	}
	/**
	 * Returns true if "finish" may be pressed.
	 */
	final boolean enableFinish() {
		// True when EM is off; otherwise both fields must parse and the threshold must be
		// positive, so 0.0001 passes while 0 or empty text blocks Finish.
		return 
		!this.useEM.isSelected() || (
		this.numberOfIterations.isNumber() &&
		this.convergenceThreshold.isNumber() &&
		this.convergenceThreshold.getNumber() > 0D )
		;
	}
}
