/*
 * Builds a modal dialog that fills the experience or fading tables of one or more nodes with a
 * single value. Each constructor stores the nodes, then initialize picks the panel for the table
 * type, packs, centers and shows the dialog. Because the dialog is modal, showing it blocks the
 * constructor until the dialog is disposed. The experience panel writes either the spinner value
 * or a value computed per table, while the fading panel only writes a spinner value between 0 and
 * 1. The OK listeners write through each node's table and then dispose the dialog, reporting
 * failures in an error window.
 */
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class TableInitializer extends JDialog {

    /**
     * Table type codes taken by the constructors: 1 selects the experience panel, 2 the fading
     * panel.
     */
    protected static final int EXPERIENCE_TABLE = 1;
    protected static final int FADING_TABLE = 2;

    private GarverenGUIFrame parent;
    private JPanel mainPanel;
    private JSpinner valueSpinner;
    private JRadioButton userInputRadio;
    private JRadioButton computeRadio;
    private JLabel valueLabel;
    /**
     * Nodes whose tables are written; the single-node constructors wrap their node in a new
     * one-element list.
     */
    private NodeList nodeList;

    public TableInitializer(Frame parent, NodeList nodeList, int tableType) {
	super(parent, GarverenGUIConstants.get("IT_Title"), true);
	this.nodeList = nodeList;
	initialize(parent, tableType);
    }

    public TableInitializer(Dialog parent, NodeList nodeList, int tableType) {
	super(parent, GarverenGUIConstants.get("IT_Title"), true);
	this.nodeList = nodeList;
	initialize(parent, tableType);
    }

    public TableInitializer(Frame parent, Node node, int tableType) {
	super(parent, GarverenGUIConstants.get("IT_Title"), true);
	nodeList = new NodeList();
	nodeList.add(node);
	initialize(parent, tableType);
    }

    public TableInitializer(Dialog parent, Node node, int tableType) {
	super(parent, GarverenGUIConstants.get("IT_Title"), true);
	nodeList = new NodeList();
	nodeList.add(node);
	initialize(parent, tableType);
    }

    /**
     * Initialize widgets.
     */
    private void initialize(Component parent, int tableType) {
	// Filled by whichever panel builder is chosen below, then placed as the only child of the
	// content pane.
	mainPanel = new JPanel(new BorderLayout(5, 5));
	switch (tableType) {
	    case EXPERIENCE_TABLE:
		createExperiencePanel(parent);
		break;
	    case FADING_TABLE:
		createFadingPanel(parent);
		break;
	    default:
		dispose();
	}
	// JDialog forwards setLayout to its content pane, so the one-cell grid stretches mainPanel
	// over the whole dialog.
	setLayout(new GridLayout(1, 1));
	getContentPane().add(mainPanel);
	pack();
	// Misc options.
	GarverenGUIUtils.centerComponent(parent, this);
	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	setResizable(false);
	// On a modal dialog this call blocks until dispose, so code after the constructor runs only
	// once the user has closed the dialog.
	setVisible(true);
    }

    private void createExperiencePanel(Component parent) {
	mainPanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("TI_initialize_experience")));
	// Radio buttons.
	userInputRadio = new JRadioButton(GarverenGUIConstants.get("TI_user_radio"));
	// User input is the default choice, so the spinner and its label start enabled.
	userInputRadio.setSelected(true);
	computeRadio = new JRadioButton(GarverenGUIConstants.get("TI_compute_radio"));
	JPanel radios = new JPanel(new GridLayout(2, 1));
	radios.add(userInputRadio);
	radios.add(computeRadio);
	JPanel tmp = new JPanel(new BorderLayout());
	tmp.add(radios, BorderLayout.WEST);
	mainPanel.add(tmp, BorderLayout.NORTH);
	// Button group.
	ButtonGroup bg = new ButtonGroup();
	bg.add(userInputRadio);
	bg.add(computeRadio);
	// Experience count.
	valueSpinner = new JSpinner(new SpinnerNumberModel(0d, 0d, Double.MAX_VALUE, 0.5d));
	DecimalFormat df = ((JSpinner.NumberEditor) valueSpinner.getEditor()).getFormat();
	Locale locale = new Locale("en", "US");
	DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
	// The en-US symbols make the editor show and parse a period as the decimal separator, whatever
	// the default locale is.
	df.setDecimalFormatSymbols(dfs);
	mainPanel.add(getInputPanel(valueSpinner, GarverenGUIConstants.get("TI_experience_count")), BorderLayout.CENTER);
	// Listeners.
	ActionListener myListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		valueSpinner.setEnabled(userInputRadio.isSelected());
		valueLabel.setEnabled(userInputRadio.isSelected());
	    }
	};
	userInputRadio.addActionListener(myListener);
	computeRadio.addActionListener(myListener);



	// Buttons.
	JPanel buttons = createButtonPanel(new ExperienceListener());
	mainPanel.add(buttons, BorderLayout.SOUTH);
    }

    private void createFadingPanel(Component parent) {
	mainPanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("TI_initialize_fading")));
	// Fading values start at 1.0 and are limited to 0..1 in steps of 0.05.
	valueSpinner = new JSpinner(new SpinnerNumberModel(1.0d, 0d, 1d, 0.05d));
	DecimalFormat df = ((JSpinner.NumberEditor) valueSpinner.getEditor()).getFormat();
	Locale locale = new Locale("en", "US");
	DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
	df.setDecimalFormatSymbols(dfs);
	mainPanel.add(getInputPanel(valueSpinner, GarverenGUIConstants.get("TI_fading")), BorderLayout.CENTER);
	// Buttons.
	JPanel buttons = createButtonPanel(new FadingListener());
	mainPanel.add(buttons, BorderLayout.SOUTH);
    }

    private JPanel getInputPanel(JSpinner spinner, String name) {
	JPanel myPanel = new JPanel(new BorderLayout(5, 5));
	// Kept in a field so the experience radio listener can enable or disable the label together
	// with the spinner.
	valueLabel = new JLabel(name);
	myPanel.add(valueLabel, BorderLayout.WEST);
	myPanel.add(spinner, BorderLayout.CENTER);
	spinner.setPreferredSize(new Dimension(60, spinner.getHeight()));
	JPanel tmp = new JPanel(new BorderLayout());
	// Placing the row at NORTH keeps it at its preferred height instead of stretching it over the
	// center area.
	tmp.add(myPanel, BorderLayout.NORTH);
	return tmp;
    }

    /**
     * Right-aligns OK and close; close only disposes the dialog and writes no table.
     */
    private JPanel createButtonPanel(ActionListener ok) {
	JPanel myPanel = new JPanel(new BorderLayout(5, 5));
	JPanel buttons = new JPanel(new GridLayout(1, 2));
	JButton okButton = new JButton(GarverenGUIConstants.get("TI_ok"));
	okButton.addActionListener(ok);
	JButton cancelButton = new JButton(GarverenGUIConstants.get("TI_close"));
	cancelButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		dispose();
	    }
	});
	buttons.add(okButton);
	buttons.add(cancelButton);
	myPanel.add(buttons, BorderLayout.EAST);
	return myPanel;
    }

    class ExperienceListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    if (userInputRadio.isSelected()) {
		// The spinner model was built from doubles, so its value is a Double.
		initializeExperienceTables((Double) valueSpinner.getValue());
	    } else {
		computeExperienceValues();
	    }
	    // Disposes whether or not writing succeeded; a failure has already shown its error window.
	    dispose();
	}
    }

    class FadingListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    try {
		double myValue = (Double) valueSpinner.getValue();
		// Only discrete chance nodes are handled; other nodes, and nodes with no fading table, are
		// skipped. An exception ends the loop, so the tables of earlier nodes stay updated.
		for (Node node : nodeList) {
		    if (node instanceof DiscreteChanceNode) {
			Table table = ((DiscreteChanceNode) node).getFadingTable();
			if (table != null) {
			    double[] data = table.getData();
			    for (int i = 0; i < data.length; i++) {
				data[i] = myValue;
			    }
			    table.setData(data);
			}
		    }
		}
	    } catch (ExceptionGarveren ex) {
		new GarverenGUIError(GarverenGUIConstants.get("TI_error_initializing_fading"));
	    }
	    dispose();
	}
    }

    /**
     * Sets every cell of each discrete or continuous chance node's experience table to the given
     * value, e.g. 2.5 puts 2.5 in each cell; nodes of other kinds get no table and are skipped.
     */
    private void initializeExperienceTables(double experienceValue) {
	try {
	    for (Node node : nodeList) {
		Table table = null;
		if (node instanceof DiscreteChanceNode) {
		    table = ((DiscreteChanceNode) node).getExperienceTable();
		}
		if (node instanceof ContinuousChanceNode) {
		    table = ((ContinuousChanceNode) node).getExperienceTable();
		}
		if (table != null) {
		    double[] data = table.getData();
		    for (int i = 0; i < data.length; i++) {
			data[i] = experienceValue;
		    }
		    table.setData(data);
		}
	    }
	} catch (ExceptionGarveren ex) {
	    new GarverenGUIError(GarverenGUIConstants.get("TI_error_initializing_experience"));
	}
    }

    /**
     * Fills each experience table with 1.0 divided by that table's size: a size of 4 puts 0.25 in
     * every cell.
     */
    private void computeExperienceValues() {
	try {
	    for (Node node : nodeList) {
		Table table = null;
		if (node instanceof DiscreteChanceNode) {
		    table = ((DiscreteChanceNode) node).getExperienceTable();
		}
		if (node instanceof ContinuousChanceNode) {
		    table = ((ContinuousChanceNode) node).getExperienceTable();
		}
		double experience = 1.0d;
		if (table != null) {
		    double myValue = experience / table.getSize();
		    double[] data = table.getData();
		    for (int i = 0; i < data.length; i++) {
			data[i] = myValue;
		    }
		    table.setData(data);
		}
	    }
	} catch (ExceptionGarveren ex) {
	    new GarverenGUIError(GarverenGUIConstants.get("TI_error_initializing_experience"));
	}
    }
}
