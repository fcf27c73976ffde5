/*
 * Builds a modal dialog that generates source code for the network shown in a network frame and
 * lets the user save it. The constructor captures a runtime domain and a home class from that
 * frame, then createPanel lays out radio groups for language, numeric precision, table style and
 * model source above a text area. The Generate button reads these groups and calls the matching
 * CodeExporter method, then shows the result in the text area. The Save button writes whatever
 * text the area currently holds to a file the user picks.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class CodeWizard extends JDialog {
	/* The domain we are generating the code for */
	private Domain domain;
	/* The class we are generating the code for */
	private COM.garveren.HAPI.Class cls;

	/**
	 * Constructs a new modal dialog for the wizard.
	 * @param owner the owner of the instance
	 */
	public CodeWizard(GarverenGUIFrame owner, GarverenNetworkFrame networkFrame) {
		// The final true argument makes the dialog modal, so its owner frame is blocked while the
		// wizard is open.
		super(owner, GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Title"), true);

		// A domain is taken only when the frame is in run mode; otherwise it stays null, which
		// later disables the runtime-domain option and forces the class-collection source.
		domain = networkFrame.runMode ? 
					networkFrame.getBeliefBarPanel().getDomain() : 
					null;
		cls = networkFrame.networkPanel.getHomeClass();

		setSize(800, 600);
		// createPanel reads domain and cls, so both must be set before this call.
		add(createPanel());
	}

	/**
	 * Creates a panel which displays all the options for this wizard.
	 * @return the panel which displays all the wizard options
	 */
	private JPanel createPanel() {
		JPanel res = new JPanel(new BorderLayout());
		JPanel options = new JPanel();
		final PastingTextArea code = new PastingTextArea();

		res.add(new JScrollPane(code), BorderLayout.CENTER);

		options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
		// Select language 
		JPanel langPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		langPanel.setBorder(new TitledBorder(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Language")));
		ButtonGroup languages = new ButtonGroup();
		final JRadioButton c = new JRadioButton("C");
		languages.add(c);
		langPanel.add(c);
		c.setSelected(true);
		
		final JRadioButton cs = new JRadioButton("C#");
		languages.add(cs);
		langPanel.add(cs);
		cs.setEnabled(true); 
		
		final JRadioButton java = new JRadioButton("Java");
		languages.add(java);
		langPanel.add(java);
		java.setEnabled(true);
		options.add(langPanel);
		
		//Options for HAPI API in the compiled program
		
		JPanel langOpts = new JPanel();
		langOpts.setLayout(new BoxLayout(langOpts, BoxLayout.Y_AXIS));
		langOpts.setBorder(new TitledBorder(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_API_Configuration")));
		
		//Single/Double
		JPanel SingleDouble = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup intsingleDouble = new ButtonGroup();
		final JRadioButton singlePrecision = new JRadioButton(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Single_Precision"));
		intsingleDouble.add(singlePrecision);
		SingleDouble.add(singlePrecision);
		final JRadioButton doublePrecision = new JRadioButton(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Double_Precision"));
		intsingleDouble.add(doublePrecision);
		SingleDouble.add(doublePrecision);
		doublePrecision.setSelected(true);
		langOpts.add(SingleDouble);
		options.add(langOpts);
		
		// The C and C# listeners re-enable the precision buttons that the Java listener disables,
		// because only the C and C# generators come in single and double variants.
		c.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				singlePrecision.setEnabled(true);
				doublePrecision.setEnabled(true);
			}
		});
		
		cs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				singlePrecision.setEnabled(true);
				doublePrecision.setEnabled(true);
			}
		});
		
		// Disabling leaves the current precision selection in place; the Java branches of the
		// Generate handler simply never read it.
		java.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				singlePrecision.setEnabled(false);
				doublePrecision.setEnabled(false);
			}
		});

		// Select code options
		JPanel miscPanel = new JPanel();
		miscPanel.setLayout(new BoxLayout(miscPanel, BoxLayout.Y_AXIS));
		miscPanel.setBorder(new TitledBorder(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Code_Options")));
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup codeOptions = new ButtonGroup();		
		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup domainOptions = new ButtonGroup();

		//Determine what types of nodes are in the network
		boolean hasExpressions = CodeExporter.hasExpressions(domain) ||
								 CodeExporter.hasExpressions(cls);
		// A DBN in either the domain or the class blocks the runtime-domain source below.
		boolean hasDBN = CodeExporter.isDBN(domain) || CodeExporter.isDBN(cls);

		final JRadioButton tableGen = new JRadioButton(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Table_Generator"));
		codeOptions.add(tableGen);
		panel1.add(tableGen);
		// Exactly one table option starts selected: the table generator when expressions exist,
		// otherwise the raw table, with the generator then disabled so it cannot be picked.
		tableGen.setSelected(hasExpressions);
		final JRadioButton rawTable = new JRadioButton(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Raw_Table"));
		codeOptions.add(rawTable);
		panel1.add(rawTable);		
		rawTable.setSelected(!hasExpressions);
		if (!hasExpressions)
			tableGen.setEnabled(false);
		miscPanel.add(panel1);
		
		final JRadioButton runtime = new JRadioButton(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Runtime_Domain"));
		domainOptions.add(runtime);
		panel2.add(runtime);
		// For example, with a run-mode domain and no DBN, runtime is enabled and selected; with a
		// null domain or a DBN, runtime is disabled and clsCollection is selected instead.
		runtime.setEnabled(domain != null && !hasDBN);
		runtime.setSelected(domain != null && !hasDBN);
		final JRadioButton clsCollection = new JRadioButton(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Class_Collection"));
		domainOptions.add(clsCollection);
		panel2.add(clsCollection);
		// clsCollection is enabled only when the frame has a home class.
		clsCollection.setEnabled(cls != null);
		clsCollection.setSelected(domain == null || hasDBN);
		miscPanel.add(panel2);
		options.add(miscPanel);
		res.add(options, BorderLayout.NORTH);

		// Add buttons
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		JButton button = new JButton(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Generate_Code"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					CodeExporter exporter = new CodeExporter();
					// The source is chosen first, then the language, then the precision, with
					// double precision as the fallback; the tableGen flag is passed to every
					// generator.
					if (clsCollection.isSelected()) {
						if(c.isSelected()){
							if(singlePrecision.isSelected())
								code.setText(exporter.generateClassCollectionCCodeSingle(cls, tableGen.isSelected()));
							else //Default double precision
								code.setText(exporter.generateClassCollectionCCodeDouble(cls, tableGen.isSelected()));
						}
						else if(cs.isSelected()){
							if(singlePrecision.isSelected())
								code.setText(exporter.generateClassCollectionCSharpCodeSingle(cls, tableGen.isSelected()));
							else
								code.setText(exporter.generateClassCollectionCSharpCodeDouble(cls, tableGen.isSelected()));
						}
						else if(java.isSelected()){
							code.setText(exporter.generateClassCollectionJavaCode(cls, tableGen.isSelected()));
						}
					} else {
						if(c.isSelected()){
							if(singlePrecision.isSelected())
								code.setText(exporter.generateDomainCCodeSingle(domain, tableGen.isSelected()));
							else
								code.setText(exporter.generateDomainCCodeDouble(domain, tableGen.isSelected()));
						}
						else if(cs.isSelected()){
							if(singlePrecision.isSelected())
								code.setText(exporter.generateDomainCSharpCodeSingle(domain, tableGen.isSelected()));
							else
								code.setText(exporter.generateDomainCSharpCodeDouble(domain, tableGen.isSelected()));
						}
						else if(java.isSelected()){
							code.setText(exporter.generateDomainJavaCode(domain, tableGen.isSelected()));
						}
					}
					// Moving the caret to the start scrolls the pane back to the top of the newly
					// generated text.
					code.setCaretPosition(0);
				} catch (Exception e) {
					e.printStackTrace();
					new GarverenGUIError(e);
				}
			}
		});
		buttons.add(button);

		button = new JButton(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Save_To_File"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				File file = null;
				try {
					JFileChooser chooser = new JFileChooser();
					// Cancelling or closing the chooser ends the handler without writing anything.
					if (chooser.showSaveDialog(code) != JFileChooser.APPROVE_OPTION) 
						return;
			        file = chooser.getSelectedFile();
			        // Because of the short-circuit, the overwrite prompt appears only for an
			        // existing file, and any answer except Yes skips the write.
			        if (!file.exists() || 
			        	JOptionPane.showConfirmDialog(code, 
			        			GarverenGUIConstants.get("WIZARDS_CONSTANTS_FILE") + " " + file.getName() + 
			        			" exists. Overwrite?") == JOptionPane.YES_OPTION) {
				        // FileWriter replaces the file's existing content, and the finally block
				        // closes it even when the write fails.
				        FileWriter f = new FileWriter(file);
				        try {
				        	f.write(code.getText());
				        } finally {
				        	f.close();
				        }
			        }
				} catch (Exception e) {
						// The error message appends the chosen file, or null if the failure
						// happened before a file was selected.
						new GarverenGUIError(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Could_Not_Save_To_File") + file);
				}
			}
		});
		buttons.add(button);
		
		res.add(buttons, BorderLayout.SOUTH);
		return res;
	}
}
