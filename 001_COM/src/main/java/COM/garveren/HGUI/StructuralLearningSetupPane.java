/*
 * Modal dialog that loads a data file, takes a significance level and an algorithm choice, then
 * builds a domain from the data and hands the learned structure to a new project window. Selecting
 * a file replaces the held dataset and domain and opens a log file named after the file. Only then
 * is OK enabled, so dataset and domain are set when OK runs. OK creates nodes from the columns,
 * adds the cases and runs the chosen learning method. Cancel, closing the window and dispose
 * release what the dialog still holds.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataMatrixDialog;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A window used for opening a data file and
 * setting learning parameters for structural learning.
 */
@SuppressWarnings("serial")
public class StructuralLearningSetupPane extends JDialog {
	JDialog owner;
	/**
	 * Lets the anonymous listeners reach the dialog to dispose it.
	 */
	StructuralLearningSetupPane self;
	PastingTextField significanceLevel;
	Domain domain;
	DataSet dataset;
	JButton view_data, ok;
	HelpPanel helpPanel;
	GarverenGUIFrame frame;
	/**
	 * Project window created by OK; Cancel and a failed learning run close it.
	 */
	GarverenNetworkFrame project = null;
	/**
	 * className is the legalized root of the data file name and is used as both the network name
	 * and the log file name.
	 */
	String className, fileName, logFileName;
	JLabel fileNameLabel;
	/**
	 * Kept in step with the radio buttons; the switch in OK maps 1 to learnStructure and 2 to
	 * learnStructureNPC, and the default of 2 preselects NPC.
	 */
	private int selectedLearningAlgorithm = 2;
	
	public StructuralLearningSetupPane(GarverenGUIFrame frame) {
		super(frame, GarverenGUIConstants.get("StructuralLearning_parameters_for_learning"), true);
		self = this;
		this.frame = frame;
		try {
			TitledPanel titledPanel = new TitledPanel(GarverenGUIConstants.get("StructuralLearning_parameters_for_learning"));
			JPanel mainPanel = new JPanel(new GridLayout(3,2,5,5));
			mainPanel.add(new JLabel(GarverenGUIConstants.get("StructuralLearning_data_file")));
			// fileName is still null here, so the label starts empty until a file is chosen.
			fileNameLabel = new JLabel(fileName);
			mainPanel.add(fileNameLabel);
			// Parsed as a double only when OK is pressed.
			significanceLevel = new PastingTextField("0.05");
			significanceLevel.setHorizontalAlignment(JTextField.RIGHT);
			mainPanel.add(new JLabel(GarverenGUIConstants.get("StructuralLearning_level_of_significance")));
			mainPanel.add(significanceLevel);
			
			
			//
			// Algorithms panel
			//			
			mainPanel.add(new JLabel(GarverenGUIConstants.get("StructuralLearning_algorithms")));
			JPanel algorithmsPanel = new JPanel();
			algorithmsPanel.setLayout(new BoxLayout(algorithmsPanel, BoxLayout.X_AXIS));
			// Algorithms radio buttons (1 = PC, 2 = NPC)
			ButtonGroup group = new ButtonGroup();
			JRadioButton pc = new JRadioButton(GarverenGUIConstants.get("PC_LABEL"), selectedLearningAlgorithm == 1);
			JRadioButton npc = new JRadioButton(GarverenGUIConstants.get("NPC_LABEL"), selectedLearningAlgorithm == 2);
			pc.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					selectedLearningAlgorithm = 1;
				}
			});
			npc.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					selectedLearningAlgorithm = 2;


				}
			});
			group.add(pc);
			group.add(npc);
			// NPC is added before PC, so it appears leftmost.
			algorithmsPanel.add(npc);
			algorithmsPanel.add(pc);
			mainPanel.add(algorithmsPanel);
			
			
		
			JPanel buttonPane = new JPanel(new GridLayout(2, 1));
			JPanel buttonPane1 = new JPanel(new FlowLayout(FlowLayout.CENTER,5, 5));
			JPanel buttonPane2 = new JPanel(new FlowLayout(FlowLayout.CENTER,5, 5));
			
			view_data = new JButton(GarverenGUIConstants.get("EMLearning_view_data"));
			view_data.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (dataset != null) {
						DataMatrixDialog.showDataDialog(dataset, domain);
					}
				}
			} );
			
			helpPanel = new HelpPanel(Garveren.mainFrame);
			JButton help = new JButton(GarverenGUIConstants.get("EMLearning_help"));
			help.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						GarverenHelpConstants.ShowHTML("pages/Manual/NetworkWindowsAndMenus/HELPpanes/StructureLearningPane.html");
					}
				}
			);
			
			JButton select_file = new JButton(GarverenGUIConstants.get("EMLearning_select_file"));
			select_file.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					// A null result leaves the current dataset, domain and OK state unchanged.
					DataSet newDataSet = DataSetLoader.acquireFromFile();
					if (newDataSet != null) {
						try {
							// The previous dataset is deleted before it is replaced, so the dialog
							// holds only one.
							if (dataset != null) {
								dataset.delete();
							}
						} catch (ExceptionGarveren ex) {
							new GarverenGUIError(ex);
						}
						dataset = newDataSet;
						
						try {
							// A fresh domain is made for every file, so nodes from an earlier file
							// never mix with the new one.
							if (domain != null && domain.isAlive()) {
								domain.delete();
							}
							domain = new Domain();
							
							fileName = DataMatrix.recentDataFile.getName();
							fileNameLabel.setText(fileName);

							// For example "survey.dat" gives root "survey" and log file
							// "survey.hlg" in the log directory.
							className = NetworkNamingPane.legalize(getRootName(fileName));
							logFileName = Garveren.mainFrame.getLogFileDir() + className + ".hlg";
					        APILogFile.openLogFile(domain, logFileName);
							
							ok.setEnabled(true);
							
							// Moves the default button from select file to OK, so Enter now starts
							// learning.
							StructuralLearningSetupPane.this.getRootPane().setDefaultButton(ok);
							DataMatrixDialog.showDataDialog(dataset, domain);
							
									
						} catch (Exception ex) {
							new GarverenGUIError(ex);
							ok.setEnabled(false);
							try {
								if (domain != null && domain.isAlive()) {
									domain.delete();
								}
							} catch (ExceptionGarveren eh) {
								new GarverenGUIError(eh);
							}
						}
					}
					
					view_data.setEnabled(dataset != null);
				}
			} );

			ok = new JButton(GarverenGUIConstants.get("OK_button"));
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Non-numeric text is caught below; only negatives are rejected, so zero
						// and values above 1 pass this check.
						double value = new Double(significanceLevel.getText())
								.doubleValue();
						if (value < 0) {
							new GarverenGUIError(GarverenGUIConstants
									.get("EMLearning_bad_number_value"));
						} else {
							long i;
							
							// One discrete node per column index; a failing column is skipped, so
							// there may be fewer nodes than columns.
							for (i = 0; i < dataset.getNumberOfColumns(); i++) {
								try {
									domain.createDiscreteNode(dataset, i);
								} catch (Exception ev) {
									// columns that cannot become nodes are skipped
								}
							}
							
							// Cases are added only after the nodes exist.
							DataMatrix.addCases(domain, dataset);
							
							domain.setSignificanceLevel(value);
							
							switch (selectedLearningAlgorithm) {
								case 1:
									domain.learnStructure();
									// PC results go straight into a new project.
									project = frame.createProjectForStructuralLearning(false);
									project.loadNet(Garveren.mainFrame.getSelectedProject().addDomain(domain, className), logFileName);
									break;
								case 2:
									domain.learnStructureNPC();
									
									project = frame.createProjectForStructuralLearning(false);
									
									// If NPC leaves links unresolved, the project shows a panel to
									// settle them; otherwise they are decided automatically and
									// the net is loaded.
									if (GarverenGUIUtils.unresolvedLinks(domain)) {
										project.installPronelPanel(domain, className, logFileName);
									} else {
										domain.decideAutomatically();
										project.loadNet(Garveren.mainFrame.getSelectedProject().addDomain(domain, className), logFileName);
									}
									break;
								default:
									new GarverenGUIError("StructuralLearningSetupPane.init()", GarverenGUIConstants.get("str_unknown_algorithm"));
									break;
							}
							// After success, dispose deletes the dataset but not the domain, which
							// now belongs to the project.
							self.dispose();
						}
					} catch (java.lang.NumberFormatException ex) {
						new GarverenGUIError(GarverenGUIConstants
								.get("EMLearning_bad_number_value"));
					} catch (ExceptionUsage eu) {
						new GarverenGUIError(GarverenGUIConstants
								.get("str_unable_to_run_alg_please_try_to_run_another_alg"));
					} catch (ExceptionGarveren eh) {
						new GarverenGUIError(eh.getMessage());
						try {
							if (project != null) {
								project.doCloseWindow();
							}
						} catch (Exception ex) {
							new GarverenGUIError(ex);
						}
					}
				}
			});
			
			JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Errors closing the project are ignored so the domain is still deleted and
					// the dialog still disposed.
					try {
						if (project != null) {
							project.doCloseWindow();
						}
					} catch (Exception ex) {
					}
					try {
						if (domain != null && domain.isAlive()) {
							domain.delete();
						}
					} catch (ExceptionGarveren ex) {
						new GarverenGUIError(ex);
					}
					self.dispose();
				}
			});
			// Closing the window releases the same as Cancel.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Closing the window runs the Cancel handler.
					cancel.doClick();
				}
			});
			
			// Both stay disabled until a file has loaded.
			view_data.setEnabled(false);
			ok.setEnabled(false);
			
			buttonPane1.add(select_file);
			buttonPane1.add(view_data);
			buttonPane1.add(help);
			
			buttonPane2.add(ok);
			buttonPane2.add(cancel);
			
			buttonPane.add(buttonPane1);
			buttonPane.add(buttonPane2);
			
			titledPanel.setLayout(new BorderLayout(0, 5));
			titledPanel.add(mainPanel, BorderLayout.CENTER);
			titledPanel.add(buttonPane, BorderLayout.SOUTH);
			
			getContentPane().setLayout(new BorderLayout(0, 5));
			getContentPane().add(titledPanel, BorderLayout.CENTER);
			getRootPane().setDefaultButton(select_file);
			
			// Only on Linux is the dialog sized here, at preferred size plus 10 by 30 pixels.
			if (System.getProperty("os.name").equals("Linux")) {
				setSize((int)getPreferredSize().getWidth() + 10, (int)getPreferredSize().getHeight() + 30);
			}
			setResizable(false);
		} catch (Exception e) {
			new GarverenGUIError(e.getMessage());
		}
	}
	
	/**
	 * Deletes only the dataset; the domain is left alone, since after success it belongs to the
	 * project and Cancel deletes it first.
	 */
	public void dispose() {
	      super.dispose();
	      try {
				if (dataset != null && dataset.isAlive()) {
					dataset.delete();
				}
			} catch (ExceptionGarveren ex) {
				new GarverenGUIError(ex);
			}
    }
	
	/**
	 * Points the shared help panel at one page and places it at (50, 50) only when it is not
	 * already showing.
	 */
	private class HelpListener implements ActionListener {
		String helpPage;

		public HelpListener(String helpPage) {
			this.helpPage = helpPage;
		}

		public void actionPerformed(ActionEvent e) {
			helpPanel.setHelpPage(helpPage);
			if (!helpPanel.isVisible()) {
				helpPanel.setLocation(50, 50);
				helpPanel.setVisible(true);
			}
		}
	}

	/**
	 * Only a ".dat" suffix is stripped: "a.dat" gives "a", "a.csv" stays "a.csv", and ".dat" stays
	 * ".dat" because the dot must come after the first character.
	 */
	private static String getRootName(String fileName) {
		int pos = fileName.lastIndexOf(".");
		if (pos > 0 && fileName.substring(pos+1).equals("dat")) {
			return fileName.substring(0, pos);
		}
		return fileName;
	}
}
