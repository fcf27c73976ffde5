package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 *  A panel class to use when initializing the fading and 
 *  experience values.
 */
public class TableInitializer extends JDialog {

	/** Constant highlighting intialization of experience counts. */
	final protected static int EXPERIENCE_TABLE = 1;
	/** Constant highlighting intialization of fading values. */
        final protected static int FADING_TABLE     = 2;
	private GarverenGUIFrame guiFrame;
	private JPanel mainPanel;
	private JSpinner valueSpinner;
        private JRadioButton userInputRadio;
        private JRadioButton computeRadio;
        private JLabel valueLabel;
	private NodeList nodeList;

	/**
	 * Creates a new <code>TableInitializer</code> panel for 
         * initializing the experience or fading tables of a list of nodes.
	 * 
	 * @param guiFrame the parent frame.
	 * @param nodeList a list of nodes whose tables will be initialized.
	 * @param tableType the kind of table to be initialized.
	 */
	public TableInitializer(Frame guiFrame, NodeList nodeList, int tableType) {
		// The dialog is modal, and initialize makes it visible, so each constructor blocks until
		// the dialog is closed.
		super(guiFrame,GarverenGUIConstants.get("IT_Title"),true);
		this.nodeList = nodeList;
		initialize(guiFrame,tableType);
	}

	/**
	 * Creates a new <code>TableInitializer</code> panel for 
         * initializing the experience or fading tables of a list of nodes.
	 * 
	 * @param dialog the parent dialog.
	 * @param nodeList a list of nodes whose tables will be initialized.
	 * @param tableType the kind of table to be initialized.
	 */
	public TableInitializer(Dialog dialog, NodeList nodeList, int tableType) {
		super(dialog,GarverenGUIConstants.get("IT_Title"),true);
		this.nodeList = nodeList;
		initialize(dialog,tableType);
	}

	/**
	 * Creates a new <code>TableInitializer</code> panel for 
         * initializing the experience or fading table of a node.
	 * 
	 * @param guiFrame the parent frame.
	 * @param node the node whose table will be initialized.
	 * @param tableType the kind of table to be initialized.
	 */
	public TableInitializer(Frame guiFrame, Node node, int tableType) {
		super(guiFrame,GarverenGUIConstants.get("IT_Title"),true);
		nodeList = new NodeList();
		nodeList.add(node);
		initialize(guiFrame,tableType);
	}

	/**
	 * Creates a new <code>TableInitializer</code> panel for 
         * initializing the experience or fading table of a node.
	 * 
	 * @param dialog the parent dialog.
	 * @param node the node whose table will be initialized.
	 * @param tableType the kind of table to be initialized.
	 */
	public TableInitializer(Dialog dialog, Node node, int tableType) {
		super(dialog,GarverenGUIConstants.get("IT_Title"),true);
		nodeList = new NodeList();
		nodeList.add(node);
		initialize(dialog,tableType);
	}

        private void initialize(Component guiFrame, int tableType) {		
		mainPanel = new JPanel(new BorderLayout(5,5));
		switch(tableType) {
		case EXPERIENCE_TABLE : 
			createExperiencePanel(guiFrame);
			break;
		case FADING_TABLE : 
			createFadingPanel(guiFrame);
			break;
		default :
			 dispose();
		}

		// On a JDialog this layout is forwarded to the content pane.
		setLayout(new GridLayout(1,1));
		getContentPane().add(mainPanel);

		// The dialog is packed before centering so that its final size is known.
		pack();
		GarverenGUIUtils.centerComponent(guiFrame,this);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
	        setVisible(true);
	}

	private void createExperiencePanel(Component guiFrame) {
		mainPanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("TI_initialize_experience")));

		// create selection panel
		userInputRadio = new JRadioButton(GarverenGUIConstants.get("TI_user_radio"));
		userInputRadio.setSelected(true);
		computeRadio = new JRadioButton(GarverenGUIConstants.get("TI_compute_radio"));			
		JPanel radioPanel = new JPanel(new GridLayout(2,1));
		radioPanel.add(userInputRadio);
		radioPanel.add(computeRadio);
		JPanel tmpPanel = new JPanel(new BorderLayout());
		tmpPanel.add(radioPanel, BorderLayout.WEST);
		mainPanel.add(tmpPanel,BorderLayout.NORTH);
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(userInputRadio);
		radioGroup.add(computeRadio);

		// create value panel
		valueSpinner = new JSpinner(new SpinnerNumberModel(0.0,0.0,Double.MAX_VALUE,0.5));
		mainPanel.add(getInputPanel(valueSpinner,GarverenGUIConstants.get("TI_experience_count")),BorderLayout.CENTER);
		ActionListener radioListener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// valueLabel is set by getInputPanel above, before this listener can run.
					valueSpinner.setEnabled(userInputRadio.isSelected());
					valueLabel.setEnabled(userInputRadio.isSelected());
				}
			};
		userInputRadio.addActionListener(radioListener);
		computeRadio.addActionListener(radioListener);

		// create buttons panel
		JPanel buttonPanel = createButtonPanel(new ExperienceListener());
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);
	}

	private void createFadingPanel(Component guiFrame) {
		mainPanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("TI_initialize_fading")));

		// Fading values are limited to 0 to 1 in steps of 0.05, starting at 1.
		valueSpinner = new JSpinner(new SpinnerNumberModel(1.0,0.0,1.0,0.05));

		mainPanel.add(getInputPanel(valueSpinner,GarverenGUIConstants.get("TI_fading")),BorderLayout.CENTER);
		JPanel buttonPanel = createButtonPanel(new FadingListener());			
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);
	}

	private JPanel getInputPanel(JSpinner spin, String text) {
                JPanel valuePanel = new JPanel(new BorderLayout(5,5));
		// Also stores the label in the valueLabel field, which the experience radio listener
		// enables and disables.
		valueLabel = new JLabel(text);
		valuePanel.add(valueLabel,BorderLayout.WEST);
		valuePanel.add(spin,BorderLayout.CENTER);
		spin.setPreferredSize(new Dimension(60,spin.getHeight()));
		// Placing the row at NORTH keeps it from stretching to fill the panel's height.
		JPanel tmpPanel = new JPanel(new BorderLayout());
		tmpPanel.add(valuePanel,BorderLayout.NORTH);
		return tmpPanel;
	}

	private JPanel createButtonPanel(ActionListener okListener) {
                JPanel container = new JPanel(new BorderLayout(5,5));
		JPanel buttonPanel = new JPanel(new GridLayout(1,2));
		JButton okButton = new JButton(GarverenGUIConstants.get("TI_ok"));
		okButton.addActionListener(okListener);
		JButton closeButton = new JButton(GarverenGUIConstants.get("TI_close"));
		closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					dispose();
				}
			});
		buttonPanel.add(okButton);
		buttonPanel.add(closeButton);
		container.add(buttonPanel,BorderLayout.EAST);
		return container;
	}

	class ExperienceListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// A SpinnerNumberModel built from double values yields Double, so the cast holds.
			if(userInputRadio.isSelected()) 
				initializeExperienceTables(((Double)valueSpinner.getValue()).doubleValue());
			else 
				computeExperienceValues();
			// The dialog closes after OK even when initialization failed; failures are shown as an
			// error instead.
			dispose();
		}
	}

	class FadingListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			try {
				double fading = ((Double)valueSpinner.getValue()).doubleValue();
				// Only discrete chance nodes are given fading values, and nodes without a fading
				// table are skipped. Every entry receives the same value, for example 0.9
				// everywhere.
				for (Node node: nodeList)
					if(node instanceof DiscreteChanceNode) {
						Table fadingTable = ((DiscreteChanceNode)node).getFadingTable();
						if (fadingTable != null) {
							double[] fadingTableData = fadingTable.getData();
							for (int i=0; i < fadingTableData.length; i++)
								fadingTableData[i] = fading;
							fadingTable.setData(fadingTableData);
						}
					}
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(GarverenGUIConstants.get("TI_error_initializing_fading"));
			}
			dispose();
		}
	}

	private void initializeExperienceTables(double value) {
		try {
			// Each node's table entries are all set to the same count. The first failure stops the
			// loop for the remaining nodes.
			for (Node node: nodeList) {
				Table experienceTable = null;
				if (node instanceof DiscreteChanceNode)
					experienceTable = ((DiscreteChanceNode)node).getExperienceTable();
				if (node instanceof ContinuousChanceNode)
					experienceTable = ((ContinuousChanceNode)node).getExperienceTable();
				if (experienceTable != null) {
					double[] experienceTableData = experienceTable.getData();
					for (int i=0; i < experienceTableData.length; i++)
						experienceTableData[i] = value;
					experienceTable.setData(experienceTableData);
				}
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(GarverenGUIConstants.get("TI_error_initializing_experience"));
		}
	}

	private void computeExperienceValues() {
		try {
			for (Node node: nodeList) {
				Table experienceTable = null;
				if (node instanceof DiscreteChanceNode)
					experienceTable = ((DiscreteChanceNode)node).getExperienceTable();
				if (node instanceof ContinuousChanceNode)
					experienceTable = ((ContinuousChanceNode)node).getExperienceTable();
				double value = 1; // NOTE : this value is never effectively used in the current implementation !!!
				if (experienceTable != null) {
					// Uses 1.0 so the division is floating point, since 1/size in integers would
					// give 0 for sizes above 1. For example, a table of size 4 gets 0.25 in every
					// entry.
					double factor = 1.0 / experienceTable.getSize();
					double[] experienceTableData = experienceTable.getData();
					for (int i=0; i < experienceTableData.length; i++)
						experienceTableData[i] = factor;
					experienceTable.setData(experienceTableData);
				}
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(GarverenGUIConstants.get("TI_error_initializing_experience"));
		}
	}
}
