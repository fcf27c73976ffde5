/*
 * Provides the wizard step where the user sets a significance level and picks PC or NPC structure
 * learning, then runs that learning on a DataStream's domain. The constructor builds the interior
 * once. A key listener on the significance field decides whether the wizard's next button is
 * enabled. The radio buttons write the chosen algorithm into a field that
 * getSelectedLearningAlgorithm returns. learnStructure keeps the stream and domain it used, so
 * that back() can refresh that stream's variables and getDomain can hand the learned domain on.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel for setting parameters for structural learning.
 *
 */
public class StructuralLearningPanel extends WizardPanel {

    int nextButtonIndex = -1;

    Domain domain = null;

    WizardNetworkPanel networkPanel;

    DataStream stream = null;

    /**
     * Field for entering the signficance level to use when learning the
     * structure.
     */
	NumberField significanceLevel;

	/**
	 *  Textarea to contain informations.
	 */
	JTextArea structureInfo, algorithmInfo;

	/**
	 * Construct a Panel for setting parameters for structural learning.
	 *
	 * @param networkPanel
	 * @param buttons
	 * @param nextButtonIndex
	 */
	public StructuralLearningPanel(WizardNetworkPanel networkPanel, 
								   JButton[] buttons, int nextButtonIndex) {
		super("Structure Learning", buttons);

		setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/structural_learning.jpg")));
		
		// The key listener reads nextButtonIndex from this field each time a key is released and
		// uses it to index into buttons.
		this.nextButtonIndex = nextButtonIndex;
		this.networkPanel = networkPanel;

		setInterior(createInterior());
		addComponents();
	}

	/**
	 * The selected learning algorithm is one of PC (1) and NPC (2).
	 */
	private int selectedLearningAlgorithm = 2;

	/**
	 * Create the component that will be showed in the central part of the
	 * wizard panel.
	 *
	 * @return Component
	 */
	private Component createInterior() {

		JPanel interior = new JPanel();
		interior.setLayout(new BoxLayout(interior,BoxLayout.Y_AXIS));

		JPanel significantLevelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 50));

		// The field starts at 0.05, which passes the listener's check below. The next button's
		// state is only recomputed on key release, so this panel does not change it until the user
		// types.
		significanceLevel = new NumberField(new Double(0.05));
        significanceLevel.setHorizontalAlignment(JTextField.RIGHT);
        significanceLevel.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent k) {
                // The next button is enabled only for a number strictly between 0 and 1: 0.05
                // enables it, while 0, 1 or non-numeric text disables it. The info text is greyed
                // out under the same rule.
                boolean state = significanceLevel.isNumber();
                if(state) {
                    double sig = significanceLevel.getNumber();
                    state = (sig > 0 && sig < 1);
                }
                buttons[nextButtonIndex].setEnabled(state);
                structureInfo.setEnabled(state);

           }
        });

        significantLevelPanel.add(new JLabel("Level of Significance"));
		significantLevelPanel.add(significanceLevel);


		structureInfo = new JTextArea("The Learning Wizard has now gathered " +
										"the required information, and is " +
										"ready to learn the structure of the " +
										"model for the specified data.");
		structureInfo.setLineWrap(true);
		structureInfo.setWrapStyleWord(true);
		structureInfo.setEditable(false);
		structureInfo.setBackground(interior.getBackground());

		algorithmInfo = new JTextArea("The structure learning may be performed using " +
										"different algorithms. " +
										"Please select the one you wish to employ.");
		algorithmInfo.setLineWrap(true);
		algorithmInfo.setWrapStyleWord(true);
		algorithmInfo.setEditable(false);
		algorithmInfo.setBackground(interior.getBackground());

		//Panel per l'algoritmo di apprendimento. 
		JPanel lowerPanel = new JPanel(new BorderLayout());
		JPanel selectionPanel = new JPanel(new BorderLayout());
									
		JPanel alg = new JPanel(new GridLayout(2,1));
	
		ButtonGroup algGroup = new ButtonGroup();
		// The field initializer has already run when the constructor calls this method, so NPC (2)
		// starts selected. Each button's listener overwrites the field on click, and the
		// ButtonGroup keeps exactly one button selected.
		final JRadioButton algorithm1 = new JRadioButton(GarverenGUIConstants.get("PC_LABEL"),
						selectedLearningAlgorithm == 1);
	
		final JRadioButton algorithm2 = new JRadioButton(GarverenGUIConstants.get("NPC_LABEL"),
						selectedLearningAlgorithm == 2);
	
		algorithm1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				selectedLearningAlgorithm = 1;
			}
		});
	
		algorithm2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				selectedLearningAlgorithm = 2;
			}
		});
	
		algGroup.add(algorithm1);
		algGroup.add(algorithm2);
		// NPC is added first, so it appears in the top row of the two-row grid.
		alg.add(algorithm2);
		alg.add(algorithm1);
	
	
		selectionPanel.add(alg, BorderLayout.NORTH);

		lowerPanel.add(algorithmInfo, BorderLayout.NORTH);
		lowerPanel.add(selectionPanel, BorderLayout.CENTER);

		
		interior.add(significantLevelPanel);
		interior.add(structureInfo);
		interior.add(lowerPanel);

		return interior;
	}

	/**
	 * Determine the selected learning algorithm (1 = PC, 2 = NPC).
	 */
	public int getSelectedLearningAlgorithm() {
		return this.selectedLearningAlgorithm;
	}

	public void back() {
		// The previous panel is re-initialized first. A stream exists only after learnStructure
		// has run; its variables are then refreshed, and any failure is shown in an error dialog
		// rather than thrown.
		previous.reInitialize();

		if (stream == null) return;
		else {
			try {
				stream.updateVariables();
			} catch(ExceptionGarveren e) {
				WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage()+
									GarverenGUIConstants.get("str_lb_the_wizard_may_not_be_able_to_complete"), this);
			}
		}
	}

	public void reInitialize() {
		networkPanel.removeLinks();
	}

	public double getSignificanceLevel() {
		return significanceLevel.getNumber();
	}

	/**
	 * Learn the structure of the <code>Domain</code> using the selected
	 * algorithm (1 = PC, 2 = NPC).
	 */
	public void learnStructure(DataStream stream, int selectedLearningAlgorithm)
							throws ExceptionGarveren, DataSourceException, PreProcessingException {

		// The stream is kept so back() can refresh it later. The significance level is set on the
		// domain before the variables are updated and learning runs, so learning uses the field's
		// current value.
		this.stream = stream;
		domain = stream.getCaseTemplate().getDomain();
		domain.setSignificanceLevel(getSignificanceLevel());
		stream.updateVariables();

		// The argument, not the radio-button field, picks the algorithm. Any value other than 1 or
		// 2 only constructs a GarverenGUIError and learns nothing.
		switch(selectedLearningAlgorithm) {
			case 1: 
				domain.learnStructure(); 						break;
			case 2: 
				domain.learnStructureNPC(); 					break;
			default: new GarverenGUIError(
				"StructuralLearningPanel.learnStructure()",
				GarverenGUIConstants.get("str_unknown_algorithm"));
		}

	}

	/**
	 * Return the <code>Domain</code> used during training.
	 *
	 */
	public Domain getDomain() {
		return domain;
	}
}
