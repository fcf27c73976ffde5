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
import javax.swing.WindowConstants;

/**
 * Class implementing a display driven table initializer, that allows the user to initialize all experience and 
 * fading tables in a selected group of nodes.
 * 
 */ 
public class TableInitializer extends JDialog {
	
	// Constants set to indicate the type of tables that we
	// are initializing.
	protected static final int EXPERIENCE_TABLE = 1;
	/**
	 * Any other type value gets no input controls, so the dialog opens with an empty panel.
	 */
	protected static final int FADING_TABLE = 2;
	
	private GarverenGUIFrame guiFrame;
	// A panel containing all GUI components.
	private JPanel mainPanel;
	// The spinner used to set the value of a table entry. 
	private JSpinner valueSpinner;
	// Radio buttons to indicate what kind of pre-initialization to apply. 
	private JRadioButton userInputRadio;
	private JRadioButton computeRadio;
	// Labe of the tabel entry value set
	private JLabel valueLabel;
	// A list nodes to be processed. 
	private NodeList nodeList;
	
	/**
	 * Standard constructor - creates the initializer ready for use. 
	 * @param parent The parent.
	 * @param NodeList The nodes to be initialized.
	 * @param type The type of tables to be initialized (modelling experience or fading). 
	 */
	public TableInitializer(Frame parent, NodeList nodeList, int type) {
		// The dialog is modal and initialize() ends with setVisible(true), so the constructor
		// returns only after the dialog is closed and all table writes are done.
		super(parent,GarverenGUIConstants.get("IT_Title"),true);
		this.nodeList = nodeList;
		initialize(parent,type);
	}
	
	/**
	 * Standard constructor - creates the initializer ready for use. 
	 * @param parent The parent.
	 * @param NodeList The nodes to be initialized.
	 * @param type The type of tables to be initialized (modelling experience or fading). 
	 */
	public TableInitializer(Dialog parent, NodeList nodeList, int type) {
		super(parent,GarverenGUIConstants.get("IT_Title"),true);
		this.nodeList = nodeList;
		initialize(parent,type);
	}
	
	/**
	 * Standard constructor - creates the initializer ready for use. 
	 * @param parent The parent.
	 * @param Node The node to be initialized.
	 * @param type The type of tables to be initialized (modelling experience or fading). 
	 */
	public TableInitializer(Frame parent, Node node, int type) {
		super(parent,GarverenGUIConstants.get("IT_Title"),true);
		// A single node is wrapped in a new list, so the table methods have only one list to
		// iterate.
		nodeList = new NodeList();
		nodeList.add(node);
		initialize(parent,type);
	}
	
	/**
	 * Standard constructor - creates the initializer ready for use. 
	 * @param parent The parent.
	 * @param Node The node to be initialized.
	 * @param type The type of tables to be initialized (modelling experience or fading). 
	 */
	public TableInitializer(Dialog parent, Node node, int type) {
		super(parent,GarverenGUIConstants.get("IT_Title"),true);
		nodeList = new NodeList();
		nodeList.add(node);
		initialize(parent,type);
	}
	
	/**
	 * Method called by the constructors to create GUI components.
	 */
	private void initialize(Component parent, int type) {
		// Created before the panel builders, which set its border and add their components to it.
		mainPanel = new JPanel(new BorderLayout(5,5));
		switch (type) {
			case EXPERIENCE_TABLE:
				createExperiencePanel(parent);
				break;
			case FADING_TABLE:
				createFadingPanel(parent);
				break;
			default:
				dispose();
				break;
		}
		// Content is added before pack() so the size fits the panel, and centering follows pack()
		// so it uses that final size. setVisible comes last because it blocks until the dialog
		// closes.
		setLayout(new GridLayout(1,1));
		getContentPane().add(mainPanel);
		pack();
		GarverenGUIUtils.centerComponent(parent,this);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		setVisible(true);
	}
	
	/**
	 * Method called by initialize() to create GUI components for modelling experience tables.
	 */
	private void createExperiencePanel(Component parent) {
		// Add a title border to the main panel.
		mainPanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("TI_initialize_experience")));
		// Add two radio buttons to indicate whether to use a user supplied value or use "uniform" frequency.
		userInputRadio = new JRadioButton(GarverenGUIConstants.get("TI_user_radio"));
		// The user value is the default. This matches the spinner and label, which start enabled.
		userInputRadio.setSelected(true);
		computeRadio = new JRadioButton(GarverenGUIConstants.get("TI_compute_radio"));
		JPanel radioPanel = new JPanel(new GridLayout(2,1));
		radioPanel.add(userInputRadio);
		radioPanel.add(computeRadio);
		JPanel tmpPanel = new JPanel(new BorderLayout());
		tmpPanel.add(radioPanel,BorderLayout.WEST);
		mainPanel.add(tmpPanel,BorderLayout.NORTH);
		// The group makes the two choices exclusive, so exactly one is selected when OK is
		// pressed.
		ButtonGroup group = new ButtonGroup();
		group.add(userInputRadio);
		group.add(computeRadio);
		// Add a spinner to adjust the frequency.
		valueSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 0.5));
		mainPanel.add(getInputPanel(valueSpinner,GarverenGUIConstants.get("TI_experience_count")),BorderLayout.CENTER);
		// The listener reads valueLabel, which getInputPanel assigns on the line above.
		final ActionListener radioListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				valueSpinner.setEnabled(userInputRadio.isSelected());
				valueLabel.setEnabled(userInputRadio.isSelected());
			}
		};
		userInputRadio.addActionListener(radioListener);
		computeRadio.addActionListener(radioListener);
		// Add a panel with command buttons.
		JPanel buttonPanel = createButtonPanel(new ExperienceListener());
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);
	}
	
	/**
	 * Method called by initialize() to create GUI components for modelling fading tables.
	 */
	private void createFadingPanel(Component parent) {
		// Add a title border to the main panel.
		mainPanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("TI_initialize_fading")));
		// Add a spinner to adjust the frequency.
		valueSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 1.0, 0.05));
		mainPanel.add(getInputPanel(valueSpinner,GarverenGUIConstants.get("TI_fading")),BorderLayout.CENTER);
		// Add a panel with command buttons.
		JPanel buttonPanel = createButtonPanel(new FadingListener());
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);
	}
	
	/* ********************************************************
	   Data input panel methods
	   ******************************************************** */
	
	/**
	 * Method returning a panel containing the GUI components necessary for data input.
	 * @param valueSpinner The spinner used to adjust count/frequency.
	 * @return JPanel A panel containing GUI components.
	 */
	private JPanel getInputPanel(JSpinner valueSpinner, String valueString) {
		JPanel inputPanel = new JPanel(new BorderLayout(5,5));
		// Each call overwrites the valueLabel field. The radio listener toggles whichever label
		// was created last.
		valueLabel = new JLabel(valueString);
		inputPanel.add(valueLabel,BorderLayout.WEST);
		inputPanel.add(valueSpinner,BorderLayout.CENTER);
		valueSpinner.setPreferredSize(new Dimension(60,valueSpinner.getHeight()));
		JPanel tmpPanel = new JPanel(new BorderLayout());
		tmpPanel.add(inputPanel,BorderLayout.NORTH);
		return tmpPanel;
	}
	
	/**
	 * Method called by initialize() to create an OK and cancel button. OK adds event listener
	 * specified by argument.
	 * @param listener Event listener for OK button.
	 * @return JPanel A panel containing the OK and Cancel buttons. 
	 */
	private JPanel createButtonPanel(ActionListener listener) {
		JPanel buttonPanel = new JPanel(new BorderLayout(5,5));
		JPanel tmpPanel = new JPanel(new GridLayout(1,2));
		// Only OK applies the values. Close disposes the dialog without touching any table.
		JButton button = new JButton(GarverenGUIConstants.get("TI_ok"));
		button.addActionListener(listener);
		JButton dbutton = new JButton(GarverenGUIConstants.get("TI_close"));
		dbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dispose();
			}
		});
		tmpPanel.add(button);
		tmpPanel.add(dbutton);
		buttonPanel.add(tmpPanel,BorderLayout.EAST);
		return buttonPanel;
	}
	
	/* ********************************************************
	   Table initializer methods
	   ******************************************************** */
	
	/**
	 * Method called to initialize the experience table of all nodes in the nodelist.
	 */
	private void initializeExperienceTables(double value) {
		try {
			// The try wraps the whole loop. The first ExceptionGarveren stops the remaining nodes,
			// and nodes already processed keep their new values.
			for (Node node : nodeList) {
				Table table = null;
				// Get table if node type is discrete or continuous. For
				// other types of node, the table will be null.
				if (node instanceof DiscreteChanceNode)
					table = ((DiscreteChanceNode) node).getExperienceTable();
				if (node instanceof ContinuousChanceNode)
					table = ((ContinuousChanceNode) node).getExperienceTable();
				// If the table is not null, reset its values.
				if (table != null) {
					// The filled array is written back with setData, so the values reach the table
					// whether or not getData returned a copy.
					double[] data = table.getData();
					for (int i = 0; i < data.length; i++)
						data[i] = value;
					table.setData(data);
				}
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(GarverenGUIConstants.get("TI_error_initializing_experience"));
		}
	}
	
	/**
	 * Method called to initialize the experience table of all nodes in the nodelist to a
	 * "uniform" distribution.
	 */
	private void computeExperienceValues() {
		try {
			for (Node node : nodeList) {
				Table table = null;
				// Get table if node type is discrete or continuous. For
				// other types of node, the table will be null.
				if (node instanceof DiscreteChanceNode)
					table = ((DiscreteChanceNode) node).getExperienceTable();
				if (node instanceof ContinuousChanceNode)
					table = ((ContinuousChanceNode) node).getExperienceTable();
				// If table is not null, reset its value.
				double value = 1.0;
				if (table != null) {
					value = 1.0 / (double) table.getSize();
					double[] data = table.getData();
					for (int i = 0; i < data.length; i++)
						data[i] = value;
					table.setData(data);
				}
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(GarverenGUIConstants.get("TI_error_initializing_experience"));
		}
	}
	
	/* ********************************************************
	   Table initializations listeners
	   ******************************************************** */
	
	/**
	 * Event listener class associated with initialize() performed by the experience dialog.
	 */
	class ExperienceListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			// Either branch is followed by dispose(), including after an error has been reported.
			if (userInputRadio.isSelected())
				initializeExperienceTables(((Double) valueSpinner.getValue()).doubleValue());
			else
				computeExperienceValues();
			dispose();
		}
	}
	
	/**
	 * Event listener class associated with initialize() performed by the fading dialog.
	 */
	class FadingListener implements ActionListener {
		/**
		 * Only discrete chance nodes are given fading values. All other nodes are skipped.
		 */
		public void actionPerformed(ActionEvent event) {
			try {
				// The cast holds because the fading spinner model was built from double values.
				double value = ((Double) valueSpinner.getValue()).doubleValue();
				for (Node node : nodeList) {
					if (node instanceof DiscreteChanceNode) {
						Table table = ((DiscreteChanceNode) node).getFadingTable();
						if (table != null) {
							double[] data = table.getData();
							for (int i = 0; i < data.length; i++)
								data[i] = value;
							table.setData(data);
						}
					}
				}
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(GarverenGUIConstants.get("TI_error_initializing_fading"));
			}
			// The dialog closes whether or not every table was written.
			dispose();
		}
	}
}
