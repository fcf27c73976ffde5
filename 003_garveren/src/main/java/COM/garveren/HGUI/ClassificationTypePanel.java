/*
 * Wizard page that offers three mutually exclusive classifier kinds through radio buttons, with
 * the naive Bayes option selected at start, and reports the choice as one of the CLASSIFIER_TYPE
 * constants. The existing-network option is enabled only when the main frame's selected network
 * frame holds a non-empty network without instance nodes.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel used to specify the type of classifier
 */
public class ClassificationTypePanel extends WizardPanel {
	private int nextButtonIndex ;
	JTextField fileName ;
	JRadioButton type_nbc ;
	JRadioButton type_tan ;
	JRadioButton type_existing ;
	
	/**
	 * Values returned by getClassifierType; when neither of the first two buttons is selected, the
	 * result is EXISTING.
	 */
	public static final int CLASSIFIER_TYPE_NBM = 1 ;
	public static final int CLASSIFIER_TYPE_TAN = 2 ;
	public static final int CLASSIFIER_TYPE_EXISTING = 3 ;

	public ClassificationTypePanel( JButton[] buttons, int nextButtonIndex) {
		super("Classifier Type") ;
		this.buttons = buttons ;
		this.nextButtonIndex = nextButtonIndex ;
		interior = createInterior() ;
		addComponents() ;
	}

	private Component createInterior() {
		
		JPanel result = new JPanel( new BorderLayout() ) ;
		JTextArea message = new JTextArea("Please select the type of the classifier.") ;
		message.setEditable(false) ;
		message.setLineWrap(true) ;
		message.setWrapStyleWord(true) ;
		message.setBackground( this.getBackground() ) ;
		result.add(message, BorderLayout.NORTH) ;
		
		JPanel typePanel = new TitledPanel("Type") ;
		typePanel.setLayout(new GridLayout(3,1)) ;
		type_nbc = new JRadioButton("Naive Bayesian Classifier") ;
		type_tan = new JRadioButton("Tree Augmented Naive Bayesian Classifier") ;
		type_existing = new JRadioButton("Use Existing Network")  ;
		
		type_nbc.setSelected(true) ;
		
		ButtonGroup typeGroup = new ButtonGroup() ;
		typeGroup.add(type_nbc) ;
		typeGroup.add(type_tan) ;
		typeGroup.add(type_existing) ;
		
		typePanel.add(type_nbc) ;
		typePanel.add(type_tan) ;
		typePanel.add(type_existing) ;
		
		// Availability is decided once, while the page is built; nothing in this class updates it
		// if the selected network frame changes later.
		GarverenNetworkFrame active = Garveren.mainFrame.getSelectedNetworkFrame() ;
		type_existing.setEnabled( active != null && !active.networkPanel.containsInstanceNodes() && !active.networkPanel.isEmpty() ) ;
		
		JPanel typePanelNorth = new JPanel(new BorderLayout()) ;
		typePanelNorth.add(typePanel, BorderLayout.NORTH) ;
		result.add(typePanelNorth) ;
		
		return result ;
	}

	public int getClassifierType() {
		return type_nbc.isSelected() ? CLASSIFIER_TYPE_NBM : type_tan.isSelected() ? CLASSIFIER_TYPE_TAN : CLASSIFIER_TYPE_EXISTING  ;
	}
	/**
	 * Fills fileName from a data-file chooser that starts at the typed path if the field has text,
	 * and otherwise at DataMatrix.recentDataFile; the canonical path is preferred, with the plain
	 * path used if resolving it throws.
	 */
	private class BrowseFileListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			File path ;
			if(fileName.getText().length() > 0) {
				path = new File(fileName.getText()) ;
			}
			else {
				path =  COM.garveren.DataTool.DataMatrix.recentDataFile ;
			}
			GarverenFileLoader loader = new GarverenFileLoader( GarverenFileLoader.DATA_FILE, 
					path, 
					GarverenFileLoader.SELECT) ;

			if(loader.showDialog( ClassificationTypePanel.this ) == JFileChooser.APPROVE_OPTION ) {
				try {
					fileName.setText( loader.getSelectedFile().getCanonicalPath() ) ;
				}
				catch (Exception ex) {
					fileName.setText( loader.getSelectedFile().toString() ) ;
				}
			}
			return ;
		}
	}
	
}
