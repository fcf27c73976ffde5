/*
 * Builds the structure-learning step of a wizard: a significance-level field that must hold a
 * number strictly between 0 and 1, some explanatory text, and a pair of radio buttons that choose
 * between two learning algorithms. Each key release in the field enables or disables the wizard's
 * next button and the info text. learnStructure takes a data stream, puts the significance level
 * into the stream's domain, refreshes the variables and runs the chosen learner. It keeps the
 * domain and stream so that getDomain and back can use them afterwards.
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
 * A public class. The panel of the learning wizard where the Structure learning
 * part  takes place
 *
 */
public class StructuralLearningPanel extends WizardPanel {
    /**
     * Position, in the shared wizard button array, of the button that the significance check
     * enables or disables.
     */
    int nextButtonIndex = -1;
    /**
     * Set by learnStructure; null until the first learning run.
     */
    Domain domain = null;
    WizardNetworkPanel networkPanel;
    /**
     * Kept by learnStructure so that back knows whether variables need refreshing; null means no
     * learning has run yet.
     */
    DataStream stream = null;
    NumberField significanceLevel;
    JTextArea structureInfo;
    JTextArea algorithmInfo;

    /**
     * The constructor of the class. Creates a new StructuralLearningPanel by
     * invoking the constructor of the super class, and creates its interior
     */
    public StructuralLearningPanel(WizardNetworkPanel networkPanel,
                                   JButton[] buttons, int nextButtonIndex) {
        super("Structure Learning", buttons);
        setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.
                getSystemResource("images/structural_learning.jpg")));
        this.nextButtonIndex = nextButtonIndex;
        this.networkPanel = networkPanel;
        // createInterior assigns significanceLevel, structureInfo and algorithmInfo, so those
        // fields stay null until this line runs.
        setInterior(createInterior());
        addComponents();
    }

    /* learning algorithms: 1 = PC, 2 = NPC */

    private int selectedLearningAlgorithm = 2;

    private Component createInterior() {
        JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
        JPanel numberPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,
                5, 50));
        // Starts at 0.05, a value inside the accepted open range (0, 1).
        significanceLevel = new NumberField(new Double(0.05));
        significanceLevel.setHorizontalAlignment(JTextField.RIGHT);
        significanceLevel.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Non-numeric text disables the next button; a number must lie strictly inside (0,
                // 1), so 0.05 enables it while 0 or 1 disable it.
                boolean enable = significanceLevel.isNumber();
                if (enable) {
                    double number = significanceLevel.getNumber();
                    enable = (number > 0 && number < 1);
                }
                buttons[nextButtonIndex].setEnabled(enable);
                // structureInfo is assigned further down in this method, but the listener only
                // fires after the user types, so by then it is set.
                structureInfo.setEnabled(enable);
            }
        });
        numberPanel.add(new JLabel("Level of Significance"));
        numberPanel.add(significanceLevel);
        structureInfo = new JTextArea(
                "The Learning Wizard has now gathered the required " +
                "information, and is ready to learn the structure of the " +
                "model for the specified data.");
        structureInfo.setLineWrap(true);
        structureInfo.setWrapStyleWord(true);
        structureInfo.setEditable(false);
        structureInfo.setBackground(result.getBackground());

        // learning algorithm
        algorithmInfo = new JTextArea(
                "The structure learning may be performed using different " +
                "algorithms. Please select the one you wish to employ.");
        algorithmInfo.setLineWrap(true);
        algorithmInfo.setWrapStyleWord(true);
        algorithmInfo.setEditable(false);
        algorithmInfo.setBackground(result.getBackground());

        JPanel algorithmsPanel = new JPanel(new BorderLayout());
        JPanel buttonsPanel = new JPanel(new BorderLayout());
        JPanel buttonsPane = new JPanel(new GridLayout(2, 1));

        // This local ButtonGroup shadows the wizard button array used in the listener above; it
        // only makes the two radio buttons mutually exclusive.
        ButtonGroup buttons = new ButtonGroup();
        // The initial selection follows selectedLearningAlgorithm, so with the default of 2 the
        // NPC button starts selected.
        JRadioButton pc = new JRadioButton("PC",
                                           selectedLearningAlgorithm == 1);
        JRadioButton npc = new JRadioButton("NPC",
                                            selectedLearningAlgorithm == 2);
        pc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectedLearningAlgorithm = 1;
            }
        });
        npc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectedLearningAlgorithm = 2;
            }
        });
        buttons.add(pc);
        buttons.add(npc);
        // NPC is added first, so it takes the top row of the two-row grid.
        buttonsPane.add(npc);
        buttonsPane.add(pc);
        buttonsPanel.add(buttonsPane, BorderLayout.NORTH);

        algorithmsPanel.add(algorithmInfo, BorderLayout.NORTH);
        algorithmsPanel.add(buttonsPanel, BorderLayout.CENTER);

        result.add(numberPanel);
        result.add(structureInfo);
        result.add(algorithmsPanel);
        return result;
    }

    /**
     * Returns the code that learnStructure expects as its algorithm argument.
     */
    public int getSelectedLearningAlgorithm() {
        return selectedLearningAlgorithm;
    }

    public void back() {
        previous.reInitialize();
        // If learnStructure was never called, there is no stream to refresh.
        if (stream == null) {
            return;
        }
        try {
            stream.updateVariables();
        } catch (ExceptionGarveren exception) {
            // A failed refresh is reported in a dialog instead of being thrown, so navigating back
            // still completes.
            WizardError.showError("Error", exception.getMessage() +
                                  "\nThe wizard may not be able to complete!",
                                  this);
        }
    }

    /**
     * Clears the links on the shared network panel, so returning to this step shows no learned
     * structure.
     */
    public void reInitialize() {
        networkPanel.removeLinks();
    }

    /**
     * @return the significance Level  specified
     */
    public double getSignificanceLevel() {
        // Read from the text field on each call; the key listener keeps the next button disabled
        // while the text is not a number in (0, 1).
        return significanceLevel.getNumber();
    }

    public void learnStructure(DataStream stream, int algorithm)
            throws ExceptionGarveren, DataSourceException, PreProcessingException {
        this.stream = stream;
        domain = stream.getCaseTemplate().getDomain();
        // The level is set on the domain before either learning call runs.
        domain.setSignificanceLevel(getSignificanceLevel());
        stream.updateVariables();
        // The codes match getSelectedLearningAlgorithm: 1 selects learnStructure and 2 selects
        // learnStructureNPC.
        switch (algorithm) {
        case 1:
            domain.learnStructure();
            break;
        case 2:
            domain.learnStructureNPC();
            break;
        default:
            new GarverenGUIError(
                    "StructuralLearningPanel.learnStructure()",
                    "Unknown algorithm");
        }
    }

    public Domain getDomain() {
        return domain;
    }
}
