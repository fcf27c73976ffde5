/*
 * Builds a modal dialog that generates source code for the current domain or home class through
 * CodeExporter, and lets the user save the result to a file. Radio buttons choose the language,
 * the number precision, the table mode, and whether a runtime domain or a class collection is
 * exported. The Generate button reads all of these choices when it is clicked, calls one exporter
 * method, and puts the returned text in the text area. The Save button writes whatever text the
 * area holds at that moment.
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

/** GUI for generating C, C# and Java code for Domain and Class instances */
public class CodeWizard extends JDialog
{
	/**
	 * Set only when the network frame is in run mode; otherwise it stays null, which disables the
	 * Runtime Domain option below.
	 */
	private Domain domain;
	private COM.garveren.HAPI.Class cls;

	public CodeWizard(GarverenGUIFrame owner, GarverenNetworkFrame net) 
	{
		super(owner, "Code Wizard", true);

		domain = net.runMode ? net.getBeliefBarPanel().getDomain() : null;
		cls = net.networkPanel.getHomeClass();
		setSize(800,600);
		add(createPanel());
	}

	private JPanel createPanel() 
	{
		JPanel np = new JPanel(new BorderLayout());

		JPanel control = new JPanel();
		
		// Declared final so that both button listeners can share it: Generate writes into it and
		// Save reads from it.
		final PastingTextArea textarea = new PastingTextArea();
		np.add(new JScrollPane(textarea), BorderLayout.CENTER);
		
		control.setLayout(new BoxLayout(control, BoxLayout.Y_AXIS));
		
		JPanel RB = new JPanel(new FlowLayout(FlowLayout.LEFT));
		RB.setBorder(new TitledBorder("Language"));
		ButtonGroup bg = new ButtonGroup();
		// C is preselected, so the precision buttons start out enabled.
		JRadioButton cRB = new JRadioButton("C"); bg.add(cRB); RB.add(cRB); cRB.setSelected(true);
		JRadioButton csharpRB = new JRadioButton("C#"); bg.add(csharpRB); RB.add(csharpRB); csharpRB.setEnabled(true);
		JRadioButton javaRB = new JRadioButton("Java"); bg.add(javaRB); RB.add(javaRB); javaRB.setEnabled(true);
		control.add(RB);
		
		JPanel API = new JPanel();
		API.setLayout(new BoxLayout(API,BoxLayout.Y_AXIS));
		
		API.setBorder(new TitledBorder("API Configuration"));
		
		JPanel tmpJP = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup API_RB = new ButtonGroup();
		final JRadioButton singlePrecisionRB = new JRadioButton("Single precision");  API_RB.add(singlePrecisionRB); tmpJP.add(singlePrecisionRB);
		// Double precision is the default. The Java exporter methods take no precision argument,
		// so this choice is ignored when Java is selected.
		final JRadioButton doublePrecisionRB = new JRadioButton("Double precision");  API_RB.add(doublePrecisionRB); tmpJP.add(doublePrecisionRB); doublePrecisionRB.setSelected(true);
		API.add(tmpJP);
		
		control.add(API);
		
		// Selecting Java disables the precision pair, and selecting C or C# enables it again.
		cRB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { singlePrecisionRB.setEnabled(true); doublePrecisionRB.setEnabled(true); } } );
		csharpRB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { singlePrecisionRB.setEnabled(true); doublePrecisionRB.setEnabled(true); } } );
		javaRB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { singlePrecisionRB.setEnabled(false); doublePrecisionRB.setEnabled(false); } } );
		
		JPanel TG = new JPanel();
		TG.setLayout(new BoxLayout(TG,BoxLayout.Y_AXIS));
		
		TG.setBorder(new TitledBorder("Code Options"));
		
		JPanel npp = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup ppRG = new ButtonGroup();
		JPanel npp2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup ppRG2 = new ButtonGroup();
		// The result counts as true if either the domain or the home class qualifies. The Table
		// Generator option is offered only when expressions exist; otherwise Raw Table is forced
		// on.
		boolean hasExpressions = CodeExporter.hasExpressions(domain) || CodeExporter.hasExpressions(cls);
		boolean isDBN = CodeExporter.isDBN(domain) || CodeExporter.isDBN(cls);
		final JRadioButton tableGeneratorRB = new JRadioButton("Table Generator"); ppRG.add(tableGeneratorRB); npp.add(tableGeneratorRB); tableGeneratorRB.setSelected(hasExpressions);
		JRadioButton rawtableRB = new JRadioButton("Raw Table"); ppRG.add(rawtableRB); npp.add(rawtableRB); rawtableRB.setSelected(!hasExpressions);

		if (!hasExpressions) tableGeneratorRB.setEnabled(false);
		
		TG.add(npp);
		
		// Runtime Domain needs a domain and is withheld for a DBN; in every other case Class
		// Collection is preselected. For example, with run mode off the domain is null, so Class
		// Collection is the only choice, and it is enabled only when a home class exists.
		final JRadioButton runTimeDomainRB = new JRadioButton("Runtime Domain"); ppRG2.add(runTimeDomainRB); npp2.add(runTimeDomainRB); runTimeDomainRB.setEnabled(domain != null && !isDBN); runTimeDomainRB.setSelected(domain != null && !isDBN);
		final JRadioButton generateCC = new JRadioButton("Class Collection"); ppRG2.add(generateCC); npp2.add(generateCC); generateCC.setEnabled(cls != null); generateCC.setSelected(domain == null || isDBN);
		TG.add(npp2);														
		
		control.add(TG);
		
		np.add(control, BorderLayout.NORTH);
		
		JPanel tp = new JPanel();
		tp.setLayout(new BoxLayout(tp, BoxLayout.X_AXIS));
		JButton generateCB = new JButton("Generate Code");
		generateCB.addActionListener(new ActionListener() 
			{ 
				public void actionPerformed(ActionEvent ae) 
				{
					try {
						CodeExporter ce = new CodeExporter();
						// The choice branches first on the export target, then on the language,
						// then on the precision. The table-generator flag is passed unchanged to
						// every call.
						if (generateCC.isSelected())
						{
							if (cRB.isSelected()) {
								if (singlePrecisionRB.isSelected())
									textarea.setText(ce.generateClassCollectionCCodeSingle(cls, tableGeneratorRB.isSelected()));
								else
									textarea.setText(ce.generateClassCollectionCCodeDouble(cls, tableGeneratorRB.isSelected()));
							}
							else if (csharpRB.isSelected()) 
							{
								if (singlePrecisionRB.isSelected())
									textarea.setText(ce.generateClassCollectionCSharpCodeSingle(cls, tableGeneratorRB.isSelected()));
								else
									textarea.setText(ce.generateClassCollectionCSharpCodeDouble(cls, tableGeneratorRB.isSelected()));
							}
							else if (javaRB.isSelected())
								textarea.setText(ce.generateClassCollectionJavaCode(cls, tableGeneratorRB.isSelected()));
						}
						else
						{
							if (cRB.isSelected()) 
							{
								if (singlePrecisionRB.isSelected())
									textarea.setText(ce.generateDomainCCodeSingle(domain, tableGeneratorRB.isSelected()));
								else
									textarea.setText(ce.generateDomainCCodeDouble(domain, tableGeneratorRB.isSelected()));
							}
							else if (csharpRB.isSelected()) 
							{
								if (singlePrecisionRB.isSelected())
									textarea.setText(ce.generateDomainCSharpCodeSingle(domain, tableGeneratorRB.isSelected()));
								else
									textarea.setText(ce.generateDomainCSharpCodeDouble(domain, tableGeneratorRB.isSelected()));
							}
							else if (javaRB.isSelected())
								textarea.setText(ce.generateDomainJavaCode(domain, tableGeneratorRB.isSelected()));
						}
						// Moves the caret to the start so that the scroll pane shows the top of
						// the generated code rather than its end.
						textarea.setCaretPosition(0);
					} 
					catch (Exception e) 
					{ 
						// Any exporter failure leaves the previous text in the area. The failure
						// is printed and also reported in an error window.
						e.printStackTrace();
						new GarverenGUIError(e); 
					}
				}
			} );
		tp.add(generateCB);
		
		JButton saveButton = new JButton("Save to file");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)  
			{ 
				// Declared outside the try block so that the error message can name the file; it
				// is still null if the failure happens before a file is chosen.
				File f = null;
				try 
				{
					JFileChooser jfc = new JFileChooser();
					int result = jfc.showSaveDialog(textarea);
					if (result == JFileChooser.APPROVE_OPTION) 
					{
						f = jfc.getSelectedFile();
						// An existing file is overwritten only when the confirmation dialog
						// returns OK_OPTION. Any other answer writes nothing.
						if (!f.exists() || (JOptionPane.showConfirmDialog(textarea, "File " + f.getName()+ " exists. Overwrite?") == JOptionPane.OK_OPTION)) 
						{
							FileWriter fw = new FileWriter(f);
							try {
								fw.write(textarea.getText());
							} finally {
								fw.close();
							}
						}
					}
				} catch (Exception e) { new GarverenGUIError("Could not save to file: " + f); }
			} } );
		tp.add(saveButton);
		
		np.add(tp, BorderLayout.SOUTH);
		
		return np;
	}
	
	
}
