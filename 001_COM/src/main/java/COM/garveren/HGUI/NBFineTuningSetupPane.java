/*
 * Collects the settings for fine-tuning the NB tables of one node in the domain of the currently
 * selected network frame, then runs that fine-tuning. The constructor reads the domain first. It
 * builds number fields filled from the domain's current learning rate and iteration limit, a combo
 * box of the domain's node names, a separator field and four buttons. The user must pick and parse
 * a data file before the fine-tune button is enabled; the parsed DataSet is also shown in a
 * data-matrix frame. Fine-tuning writes the parameters to the domain, adds the dataset's cases,
 * and then tunes the selected node, stopping with a message at the first step that fails.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.DataTool.InternalDataMatrixFrame;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DefaultClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.NodeList;
import COM.garveren.UI.GarverenMenuItem;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.NumberFormatter;

@SuppressWarnings("serial")
public class NBFineTuningSetupPane extends JDialog {

	final GarverenGUIFrame frame;
	/**
	 * Viewer for the loaded data set; each new file selection closes and disposes the previous one
	 * first.
	 */
	InternalDataMatrixFrame preProcessingFrame;
	final JTextField separatorSymbol = new JTextField();
	
	/**
	 * Domain taken from the selected network frame at construction; parameters, cases and
	 * fine-tuning all go to this domain.
	 */
	Domain nb_domain;
	HelpPanel helpPanel;

	JButton help, fine_tune, cancel, selectFile;
	JFormattedTextField  learning_rate, iteration_limit;
	JComboBox<String> nodeStrings;

	String fileName;
	/**
	 * Null until a file has been parsed; the fine-tune button is enabled only after a successful
	 * parse sets it.
	 */
	DataSet dataset;

	public NBFineTuningSetupPane(GarverenGUIFrame frame) {
		super(frame, GarverenGUIConstants.get("NBFineTuning"), true);
		this.frame = frame;
		// The super call asks for a modal dialog, but this switches it to modeless, so other
		// windows stay usable while it is open.
		setModalityType(Dialog.ModalityType.MODELESS);

		// Must run before setupInputFields, which fills the number fields from this domain.
		nb_domain = frame.getSelectedNetworkFrame().beliefBars.getDomain();
		
		try {
			// Creates learning_rate and iteration_limit, which are added to centerPanel below and
			// would still be null without this call.
			setupInputFields();
			
			TitledPanel tPanel = new TitledPanel(GarverenGUIConstants.get("NBFineTuning_params"));

			// Four rows of label and control pairs: node, learning rate, iteration limit,
			// separator.
			JPanel centerPanel = new JPanel(new GridLayout(4, 2, 5, 5));
			JPanel inputPanel = new JPanel(new GridLayout(1, 1));
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
			
			centerPanel.add(new JLongMenu(GarverenGUIConstants.get("NBFineTuning_select_node")));
			centerPanel.add(createNodeStringsCombobox());
			
			centerPanel.add(new JLabel(GarverenGUIConstants.get("NBFineTuning_set_learning_rate")));
			centerPanel.add(learning_rate);
			
			centerPanel.add(new JLabel(GarverenGUIConstants.get("NBFineTuning_set_iteration_limit")));
			centerPanel.add(iteration_limit);
			
			centerPanel.add(new JLabel(GarverenGUIConstants.get("NBFineTuning_sep_symbol")));
			centerPanel.add(separatorSymbol);
			
			// Creates the four buttons, so it must come before they are added to buttonPanel.
			setupActionListeners();
			buttonPanel.add(selectFile);
			buttonPanel.add(help); 
			buttonPanel.add(fine_tune);
			buttonPanel.add(cancel);

			inputPanel.add(buttonPanel);

			tPanel.setLayout(new BorderLayout(0, 5));
			tPanel.add(centerPanel, BorderLayout.CENTER);
			tPanel.add(inputPanel, BorderLayout.SOUTH);

			getContentPane().setLayout(new BorderLayout(0, 5));
			getContentPane().add(tPanel, BorderLayout.CENTER);

			// On Linux the preferred size is padded by 10 pixels in width and 30 in height; other
			// systems get no explicit size here.
			if(System.getProperty("os.name").equals("Linux")) {
				setSize((int)this.getPreferredSize().getWidth() + 10, (int)this.getPreferredSize().getHeight() + 30);
			}
			setResizable(false);
			
		} catch (Exception e) {
			// Any failure while building is reported through GarverenGUIError, and construction still
			// completes.
			@SuppressWarnings("unused")
			GarverenGUIError err = new GarverenGUIError(e.getMessage());
		}

	}

	/**
	 * Fills an array sized to the node list in the list's iteration order and keeps the combo in
	 * nodeStrings for the fine-tune handler; a domain with no nodes gives an empty combo.
	 */
	JComboBox<String> createNodeStringsCombobox() throws ExceptionGarveren {
		NodeList nl = nb_domain.getNodes();
		String[] nodes = new String[nl.size()];
		int index = 0;
		for(Iterator<COM.garveren.HAPI.Node> iterator = nl.iterator(); iterator.hasNext();) {
			nodes[index] = iterator.next().getName(); 
			index++;
		}
		nodeStrings = new JComboBox<String>(new DefaultComboBoxModel<String>(nodes));
		return nodeStrings;
	}

	void setupActionListeners() {
		helpPanel = new HelpPanel(Garveren.mainFrame);

		help = new JButton(GarverenGUIConstants.get("NBFineTuning_help"));
		help.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GarverenHelpConstants.ShowHTML(GarverenHelpConstants.HELP_FILE_NB_FineTuning);
			}
		});

		fine_tune = new JButton(GarverenGUIConstants.get("NBFineTuning_start"));
		fine_tune.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				long iterations_limit = 0;
				double l_rate = 0;
				
				//set the NB fine tuning parameters
				try{
					// The case count is set to zero before the parameters are written and the
					// dataset's cases are added.
					nb_domain.setNumberOfCases(0);
					// The cast needs the field's value to be a Long; edited input gets that type
					// from the Long value class set in setupInputFields.
					iterations_limit = (Long)iteration_limit.getValue();
					nb_domain.setNBFineTuneIterationsLimit(iterations_limit);
					
					l_rate = (Double)learning_rate.getValue();
					nb_domain.setNBFineTuneLearningRate(l_rate);
				}
				catch(ExceptionGarveren ex){
					//not to be expected, as the values are initialized with the domains values
					JOptionPane.showMessageDialog(getParent(), GarverenGUIConstants.get("NBFineTuning_param_ex"));
					return;
				}
								
				//add the cases and give possible error message
				try{
					// An ExceptionInsufficientStateRange shows its own message, while other
					// ExceptionGarveren failures and any other exception each show a fixed
					// localized message; every failure path returns before fine-tuning.
					nb_domain.addCases(dataset);
				}
				catch(ExceptionInsufficientStateRange isre) {
					JOptionPane.showMessageDialog(getParent(), isre.getMessage());
					return;
				}
				catch(ExceptionGarveren ex){
					JOptionPane.showMessageDialog(getParent(), GarverenGUIConstants.get("NBFineTuning_dataset_ex"));					
					return;
				}
				catch(Exception ex){
					JOptionPane.showMessageDialog(getParent(), GarverenGUIConstants.get("NBFineTuning_dataset_two_ex"));					
					return;
				}
				
				//fine tune the chosen node and output possible error message
				try{					
					// The selected name is resolved back to a node of the same domain that filled
					// the combo box.
					COM.garveren.HAPI.Node node = nb_domain.getNodeByName((String)nodeStrings.getSelectedItem());
					nb_domain.fineTuneNBTables(node);
				}
				catch(ExceptionGarveren ex){
					//should never happen as we only populate the combo box with the nodes of the Domain
					JOptionPane.showMessageDialog(getParent(), GarverenGUIConstants.get("NBFineTuning_node_ex"));
					return;
				}
				
				JOptionPane.showMessageDialog(getParent(), GarverenGUIConstants.get("NBFineTuning_success"));
			}
		});
		// Stays disabled until the selectFile handler has parsed a file.
		fine_tune.setEnabled(false);

		selectFile = new JButton(GarverenGUIConstants.get("NBFineTuning_select_file"));
		selectFile.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The old dataset is dropped and the button disabled first, so a cancelled or
				// failed load leaves fine-tuning unavailable.
				dataset = null;
				fine_tune.setEnabled(false);
				if(preProcessingFrame != null) {
					preProcessingFrame.closeOrMinimize();
					preProcessingFrame.dispose();
				}
				
				JFileChooser fileChooser = new JFileChooser();

				if(fileChooser.showOpenDialog(getParent()) == JFileChooser.APPROVE_OPTION) {
					fileName = fileChooser.getSelectedFile().getAbsolutePath();
					// An empty separator field ends the load silently; only the first character is
					// used, so ";;" gives ';'.
					if (fileName.equals("") || separatorSymbol.getText().equals("")) return;
					
					try {
						dataset = new DataSet(fileName, separatorSymbol.getText().charAt(0), new DefaultClassParseListener());						

						//create frame to view the data					
						preProcessingFrame = new InternalDataMatrixFrame(GarverenGUIConstants.get("NBFineTuning_view"), dataset, GarverenGUIFrame.getInstance().getSelectedProject());
						// Kept hidden while its menu items are added and shown only after setup
						// succeeds.
						preProcessingFrame.setVisible(false);
						
						// "Save As" saves the viewer's dataset. On success it renames the frame
						// after DataMatrix.recentDataFile, updates the window list entry found by
						// the old title, and marks the frame saved.
						preProcessingFrame.menu().addGarverenMenu(GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
							@Override
							public void prepare() {
								setLabel(GarverenGUIConstants.get("DATA_Derby_File_Save_As_button"));
							}
							@Override 
							public void clicked() {
								String oldTitle = preProcessingFrame.getTitle(); 
								boolean savedFileName = DataSetLoader.saveToFile(preProcessingFrame.matrix().getDataSet()); 
								if (savedFileName) {
									String newTitle = DataMatrix.recentDataFile.getName();
									preProcessingFrame.setTitle(newTitle);
									GarverenGUIFrame.getInstance().replaceWindowNameInWindowsList(preProcessingFrame, oldTitle);
									preProcessingFrame.setSaved();
								}
							}
						});

						preProcessingFrame.menu().addGarverenMenu(GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
							@Override
							public void prepare() {
								setLabel(GarverenGUIConstants.get("MENU_FILE_Close"));
							}
							@Override
							public void clicked() {
								preProcessingFrame.closeOrMinimize();
								preProcessingFrame.dispose();
							}
						});
						
						// Reached only after both the parse and the viewer setup succeed without
						// an ExceptionGarveren.
						fine_tune.setEnabled(true);
						preProcessingFrame.setVisible(true);
					}
					catch(ExceptionGarveren ex) {
						// On a parse or viewer failure the message is shown and the button stays
						// disabled.
						JOptionPane.showMessageDialog(getParent(), ex.getMessage());						
					}
				} else {
					// Closing the file chooser without approving shows the case error message.
					JOptionPane.showMessageDialog(getParent(), GarverenGUIConstants.get("NBFineTuning_case_error"));
				}
			}
		});

		// Comma is the default separator.
		separatorSymbol.setText(",");
		selectFile.setEnabled((separatorSymbol.getText() != null));

		cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

	}

	/**
	 * Both formatters share one default-locale NumberFormat but produce different value classes:
	 * Double for the rate and Long for the limit. Reading the initial values from the domain can
	 * throw ExceptionGarveren.
	 */
	void setupInputFields() throws ExceptionGarveren {
		NumberFormat format = NumberFormat.getInstance();
		NumberFormatter formatter = new NumberFormatter(format);
		formatter.setValueClass(Double.class);
		learning_rate = new JFormattedTextField(formatter);
		learning_rate.setValue(nb_domain.getNBFineTuneLearningRate());
				
		formatter = new NumberFormatter(format);
		formatter.setValueClass(Long.class);
		iteration_limit = new JFormattedTextField(formatter);
		iteration_limit.setValue(nb_domain.getNBFineTuneIterationsLimit());
	}

}
