/*
 * Modal dialog that collects settings for generating simulated cases from a domain and writing
 * them to a file. The constructor builds three labelled number fields, a MAR/MCAR choice and a
 * file-format choice, and offers MAR only when no node of the domain is a ContinuousChanceNode.
 * Pressing Simulate opens a save chooser; on approval SimulateListener reads the fields and calls
 * simulateMAR or simulateMCAR in GarverenGUIUtils. The NumberField key listeners read the dialog's
 * other fields and the mar button to decide whether Simulate is enabled.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SimulateCasesPane extends JDialog {

	JButton simulate;
	JButton cancel;
	
	/**
	 * Both buttons share one ButtonGroup, and mcar starts selected. Selecting either one switches
	 * the rule-size label and field on or off.
	 */
	JRadioButton mar;
	JRadioButton mcar;
	
  /**
   * When selected, the older data file layout is written. Its partner button is local to the
   * constructor, so this flag is the only format state read later.
   */
  JRadioButton oldDataFormat;

	JLabel numberOfCases;
	JLabel missingValues;

	JLabel numberVariables;

	/**
	 * Upper bounds are 10,000,000 cases, 100 percent missing, and the node count minus one for the
	 * rule size.
	 */
	NumberField numCases;
	NumberField percentMissing;
	NumberField numVariables;

	Domain domain;
	GarverenGUIFrame guiFrame;

	public SimulateCasesPane(Domain domain, GarverenGUIFrame guiFrame) {
		super(guiFrame, GarverenGUIConstants.get("SIMULATECASES"), true);
		ButtonGroup modelGroup = new ButtonGroup();

		this.guiFrame = guiFrame;
		this.domain = domain;

		JPanel panel = new JPanel(new BorderLayout());
		JPanel boxes = new JPanel(new GridLayout(3, 1));
		JPanel fields = new JPanel(new GridLayout(3, 1));

		/* Number of cases */
		numberOfCases = new JLabel(GarverenGUIConstants.get("SIMULATECASES_Number_of_cases"));
		numCases = new NumberField(10000000L);
		numCases.setText("10000");

		boxes.add(numberOfCases);
		fields.add(numCases);

		
		
		/* Missing values */
		missingValues = new JLabel(GarverenGUIConstants.get("SIMULATECASES_Percent_missing"));
		percentMissing = new NumberField(100L);
		percentMissing.setText("5");

		boxes.add(missingValues);
		fields.add(percentMissing);

		/* Mar Missing */
		boolean networkIsDiscrete = true;
		try {
			NodeList nl = domain.getNodes();

			numberVariables = new JLabel(GarverenGUIConstants.get("SIMULATECASES_Rule_size"));
			numberVariables.setEnabled(false);
			// The rule size is capped at the node count minus one and starts at a tenth of the
			// node count, rounded down. For example, 25 nodes give a limit of 24 and an initial
			// value of 2. The label and field start disabled because MCAR is the default.
			numVariables = new NumberField(nl.size() - 1);
			numVariables.setEnabled(false);

			// Initialize to size / 10
			int ruleNumbers = nl.size() / 10;
			numVariables.setText("" + ruleNumbers);

			boxes.add(numberVariables);
			fields.add(numVariables);

			// Now, if there is a CG chance node, disable the MAR
			Iterator<Node> nIt = nl.iterator();
			// The loop stops at the first continuous chance node, since one such node is enough to
			// keep MAR disabled.
			while (nIt.hasNext()) {
				Node n = (Node) nIt.next();
				if (n instanceof ContinuousChanceNode) {
					networkIsDiscrete = false;
					break;
				}
			}
		} catch (Exception e) {
			// The error is reported and construction goes on. MAR stays enabled unless a
			// continuous node was already found before the failure.
			new GarverenGUIError(e);
		}

		mar = new JRadioButton(GarverenGUIConstants.get("SIMULATECASES_MAR"));
		mar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				numberVariables.setEnabled(true);
				numVariables.setEnabled(true);
			}
		});
		
		mar.setEnabled(networkIsDiscrete);
		
		mcar = new JRadioButton(GarverenGUIConstants.get("SIMULATECASES_MCAR"));
		mcar.setSelected(true);
		mcar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				numberVariables.setEnabled(false);
				numVariables.setEnabled(false);
			}
		});

		modelGroup.add(mcar);
		modelGroup.add(mar);

		TitledPanel modelPanel = new TitledPanel(GarverenGUIConstants.get("SIMULATECASES_Rule_size"));
		modelPanel.setLayout(new GridLayout(2, 1));
		modelPanel.add(mar);
		modelPanel.add(mcar);

      // File format
      oldDataFormat = new JRadioButton(GarverenGUIConstants.get("SIMULATECASES_Old_format"));
      oldDataFormat.setSelected(false);
      
      JRadioButton newDataFormat = new JRadioButton(GarverenGUIConstants.get("SIMULATECASES_New_format"));
      newDataFormat.setSelected(true);

      {
        // The group makes the old and new formats mutually exclusive.
        ButtonGroup fileGroup = new ButtonGroup();
        fileGroup.add(oldDataFormat);
        fileGroup.add(newDataFormat);
      }

      TitledPanel filePanel = new TitledPanel(GarverenGUIConstants.get("SIMULATECASES_File_format"));
      {
        filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.Y_AXIS));
        filePanel.add(newDataFormat);
        filePanel.add(oldDataFormat);
      }
      
		JPanel options = new JPanel();
		options.setLayout(new GridLayout(2, 1));
		options.add(modelPanel);
      options.add(filePanel);

		panel.add(boxes);
		panel.add(fields, BorderLayout.EAST);
		panel.add(options, BorderLayout.SOUTH);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));

		simulate = new JButton(GarverenGUIConstants.get("SIMULATECASES_Simulate"));
		simulate.addActionListener(new SimulateListener());
		cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				dispose();
			}
		});

		buttonPanel.add(simulate);
		buttonPanel.add(cancel);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(5, 5));
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		contentPane.add(panel, BorderLayout.CENTER);

		// The size is set explicitly only on Linux, to the preferred size plus 10 pixels of width
		// and 30 of height. On other platforms no size is set here.
		String platform = System.getProperty("os.name");
		if( platform.equals("Linux") ){
			setSize((int)getPreferredSize().getWidth()+10, (int)getPreferredSize().getHeight()+30);
		}
		
		// Enter triggers Simulate, and the dialog keeps a fixed size.
		getRootPane().setDefaultButton(simulate);
		setResizable(false);
	}

	/**
	 * Runs when Simulate is pressed. Cancelling the file chooser leaves this dialog open.
	 */
	private class SimulateListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			
			GarverenFileLoader chooser = new GarverenFileLoader(JFileChooser.SAVE_DIALOG, DataMatrix.recentDataFile, 3);
			
			int option = chooser.showSaveDialog(new JFrame());
			if( option == JFileChooser.APPROVE_OPTION ){
				File f = chooser.getSelectedFile();
				// Append the suffix if it is missing
				{
					// A name with no dot, or with its first dot past index 10000, gets ".dat" in
					// the same folder. So "cases" becomes "cases.dat", while "cases.csv" is kept
					// as it is.
					int i = f.getName().indexOf(".");
					if( i < 0 || i > 10000 ){
						f = new File(f.getParent(), f.getName()+".dat");
					}
				}
				if( mar.isSelected() ){
					// getNumber parses the raw text, and the key listener disables Simulate while
					// any field in use is empty. The long values are cast to int, which holds for
					// the maxima set in the constructor.
					GarverenGUIUtils.simulateMAR(domain, f, (int)numCases.getNumber(), (int)percentMissing.getNumber(), (int)numVariables.getNumber(), oldDataFormat.isSelected());
				}
				else{
					GarverenGUIUtils.simulateMCAR(domain, f, (int)numCases.getNumber(), (int)percentMissing.getNumber(), oldDataFormat.isSelected());
				}
				// Stored globally, so the next save chooser opened here starts from this file.
				DataMatrix.recentDataFile = f;
				dispose();
			}
		}
	}

	/**
	 * Text field holding a long no greater than maxValue, checked after each key release.
	 */
	private class NumberField extends PastingTextField {

		long maxValue;
		/**
		 * The last accepted value, which the text reverts to. It starts at 0 rather than at the
		 * text set by the constructor, so typing "x" after the initial "5" replaces the text with
		 * "0".
		 */
		long oldValue;

		public NumberField(long maxValue) {
			super(10);
			this.maxValue = maxValue;
			setHorizontalAlignment(JTextField.RIGHT);
			addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent ke) {
					try {
						// Simulate is enabled only while every field in use holds text.
						simulate.setEnabled(numCases.getText().length() > 0
								&& percentMissing.getText().length() > 0
								&& (!mar.isSelected() || numVariables.getText().length() > 0));
						// Empty text is allowed and leaves oldValue unchanged, while the line
						// above disables Simulate.
						if (getText().length() == 0) {
							return;
						}
						long value = Long.parseLong(getText());
						// A value that is too large, such as 150 in the percent field, is replaced
						// with the last accepted value.
						if (value > maxValue) {
							setText("" + oldValue);
						} else {
							oldValue = value;
						}
					} catch (NumberFormatException err) {
						// Non-numeric text, including a number beyond the long range, also
						// reverts.
						setText("" + oldValue);
					}
				}
			});

		}

		/**
		 * Throws NumberFormatException when the text is empty or not a number.
		 */
		public long getNumber() {
			return Long.parseLong(getText());
		}
	}
}
