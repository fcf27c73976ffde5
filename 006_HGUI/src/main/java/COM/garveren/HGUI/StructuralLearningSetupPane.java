/*
 * Shows a modal dialog that loads a data file into a new Domain, takes a significance level and a
 * PC or NPC choice, learns the network structure and opens the result as a project in the parent
 * frame. Selecting a file replaces any earlier domain that no project holds, opens a log file
 * named after the data file and inserts the cases; only then are the view and OK buttons enabled.
 * OK learns the structure and passes the domain to a project, while Cancel closes that project or
 * deletes the domain. The private helpers parse a comma-separated file by hand: a header row of
 * node names, then rows of state labels that grow each node's state list.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class StructuralLearningSetupPane extends JDialog {

	JDialog owner;

	/**
	 * Anonymous listeners use self to refer to the dialog, since this inside them is the listener.
	 */
	StructuralLearningSetupPane self;

	/**
	 * Field for entering the signficance level to use when learning the structure.
	 */
	PastingTextField significanceLevel;

	Domain domain;

	/**
	 * Button to view the case file.
	 */
	JButton view_data;

	JButton ok;

	HelpPanel helpPanel;

	/**
	 * The file containing data to be used for learning.
	 */
	File file;

	/**
	 * Parent <code>GarverenGUIFrame</code>.
	 */
	GarverenGUIFrame frame;

	/**
	 * Project created during learning.
	 */
	GarverenProjectFrame project = null;

	/**
	 * className is the legalized root of the data file's name; it names both the log file and the
	 * domain added to the frame's cc.
	 */
	String className;

	String fileName;

	String logFileName;

	/**
	 * Label for holding the name of <code>file</code>.
	 */
	JLabel fileName_label;

	/**
	 * The selected learning algorithm is one of PC (1) and NPC (2).
	 */
	private int selectedLearningAlgorithm = 2;

    /**
     * Maps a node name concatenated with a state label to that label's state index. It lives only
     * while insertCases runs and is set to null on every exit.
     */
    private Hashtable<String, Integer> nodeStateMapping;

	/**
	 * Construct a new StructuralLearningSetupPane
	 *
	 * @param parent The parent <code>GarverenGUIFrame</code>
	 */
	public StructuralLearningSetupPane(GarverenGUIFrame parent) {
		super(parent,GarverenGUIConstants.get("StructuralLearning"),true);

		self = this;
		frame = parent;
		
		try {
			TitledPanel mainPanel = new TitledPanel(GarverenGUIConstants.get("StructuralLearning_parameters_for_learning"));
	
			JPanel panel = new JPanel(new GridLayout(3,2,5,5));
	
			panel.add(new JLabel(GarverenGUIConstants.get("StructuralLearning_data_file")));
	
			// fileName is still null here, so the label starts empty until a file is selected.
			fileName_label = new JLabel(fileName);
	
			panel.add(fileName_label);
	
			significanceLevel = new PastingTextField("0.05");
			significanceLevel.setHorizontalAlignment(JTextField.RIGHT);
	
			panel.add(new JLabel(GarverenGUIConstants.get("StructuralLearning_level_of_significance")));
			panel.add(significanceLevel);
	
			panel.add(new JLabel(GarverenGUIConstants.get("StructuralLearning_algorithms")));
	
			//Create the "algorithm" panel.
			JPanel alg = new JPanel();
			//The "alg" panel has two radio buttons for selecting one of NPC and PC.
			alg.setLayout(new BoxLayout(alg, BoxLayout.X_AXIS));
			ButtonGroup algGroup = new ButtonGroup();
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
			// NPC is added first, so it sits on the left of the horizontal box.
			alg.add(algorithm2);
			alg.add(algorithm1);
	
			panel.add(alg);

			JPanel box = new JPanel(new GridLayout(2,1));
	
			JPanel boxn = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
			JPanel boxs = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
	
	
			view_data = new JButton(GarverenGUIConstants.get("EMLearning_view_data"));
			view_data.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent event) {
					JDialog cf = new JDialog(self,GarverenGUIConstants.get("str_case_view"),true);
					CaseFileViewer cfv = new CaseFileViewer(cf,domain);
					cf.setContentPane(cfv);
					cf.pack();
					cf.setLocation(self.getX() + 100, self.getY() + 50);
					cf.setVisible(true);
				}
			});
	
	
			helpPanel = new HelpPanel(Garveren.mainFrame);
			JButton help = new JButton(GarverenGUIConstants.get("EMLearning_help"));
			help.addActionListener(new HelpListener("help/structuralLearningHelp.html"));
			
			// One loader is built with the dialog from the frame's most recent data file, and the
			// same chooser is reused on every click.
			GarverenFileLoader fl = new GarverenFileLoader(1,Garveren.mainFrame.getMostRecentDataFile(),0);
			
			JButton selectFile = new JButton(GarverenGUIConstants.get("EMLearning_select_file"));
			selectFile.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent event) {
	
					fl.setLocation(100,100);
					int fileChooserState = fl.showDialog(self);
					if	 (fileChooserState == JFileChooser.APPROVE_OPTION) {
	
						file = fl.getSelectedFile();
						if (!file.exists()) new GarverenGUIError(GarverenGUIConstants.get("StructuralLearning_invalid_file"));
						else {
							try {   // precaution if insertCases() fails
	
								// A domain from an earlier selection is deleted only while no
								// project holds it; once OK has created a project, Cancel closes
								// the project instead. The buttons are disabled first so they
								// cannot act on the deleted domain.
								if (domain != null && project == null) {
									view_data.setEnabled(false);
									ok.setEnabled(false);
									domain.delete();
									domain = null;
								}
								domain = new Domain();
								fileName = file.getName();
								fileName_label.setText(fileName);
								// For data.dat, className is legalize("data") and the log file is
								// the log directory followed by that name and .hlg.
								className = NetworkNamingPane.legalize(getRootName(fileName));
								logFileName = Garveren.mainFrame.getLogFileDir() + className + ".hlg";
								domain.openLogFile(logFileName);
								try {
									// OK and view data are enabled, and OK becomes the default
									// button, only after all cases were inserted. The file is
									// recorded as most recent only on success.
									GarverenGUIUtils.insertCases(new DataStream(new TextfileDataSource(file.getPath()), domain, true), true);
									view_data.setEnabled(true);
									ok.setEnabled(true);
									getRootPane().setDefaultButton(ok);
									
									Garveren.mainFrame.setMostRecentDataFile(file);
								}
								catch(Exception e) {
									// On a failed insert the half-filled domain is deleted and the
									// exception is rethrown. The outer handlers then report it: a
									// DataSourceException with its message only, anything else as
									// a whole.
									domain.delete();
									domain = null;
									throw e;
								}
							}
							catch(DataSourceException e) {
								new GarverenGUIError(e.getMessage());
							}
							catch(Exception e) {
								new GarverenGUIError(e);
							}
						}
					}
				}
			});
	
	
	
			ok = new JButton(GarverenGUIConstants.get("OK_button"));
			ok.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
					try {
						// Non-numeric text throws NumberFormatException, which is reported below.
						// Only negative values are rejected here, so 0 or 1.5 reach the domain.
						double sig = (new Double(significanceLevel.getText())).doubleValue();
						if(sig < 0){
							new GarverenGUIError(GarverenGUIConstants.get("EMLearning_bad_number_value"));
							return;
						}
	
						else {
	
							domain.setSignificanceLevel(sig);
							// Node typing is applied to the loaded domain after the significance
							// level is set and before either algorithm runs.
							GarverenGUIUtils.performNodeTyping(domain,null);
	
							switch(selectedLearningAlgorithm) {
	
								case 1: 
									// PC: the learned domain is added to the frame's cc under
									// className and loaded into a new project with the same log
									// file.
									domain.learnStructure();
									
									project = frame.createProjectForStructuralLearning(false);
									project.loadNet(Garveren.mainFrame.cc.addDomain(domain,className), logFileName);
									break;
	
								case 2: 
									domain.learnStructureNPC();									
									project = frame.createProjectForStructuralLearning(false);
									// NPC may leave links the algorithm could not resolve. In that
									// case the project shows a panel for the user to decide them;
									// otherwise the domain resolves them itself before the net is
									// loaded.
									if (LearningWizard.unresolvedLinks(domain)) {
										project.installPronelPanel(domain, className, logFileName);
									}
									else {
										// Let the domain decide the links automatically:
										domain.decideAutomatically();										
										project.loadNet(Garveren.mainFrame.cc.addDomain(domain,className), logFileName);
									}
									break;

								default: new GarverenGUIError(
									"StructuralLearningSetupPane.init()",
									GarverenGUIConstants.get("str_unknown_algorithm"));
							}
	
							// The dialog closes only when no exception was thrown; on errors it
							// stays open with the same level and algorithm choice.
							self.dispose();
						}
					}
					catch(NumberFormatException NFE) {  
	
						new GarverenGUIError(GarverenGUIConstants.get("EMLearning_bad_number_value"));
						return;
					}
					catch(ExceptionUsage ex){
	
						// Usage errors only show a hint to try the other algorithm; no project is
						// closed here.
						new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_run_alg_please_try_to_run_another_alg"));
					}
					catch(ExceptionGarveren ex){
	
						// Other library errors are shown, and any project already created is
						// closed; a failure while closing is reported as well.
						new GarverenGUIError(ex.getMessage());
						try {
							if (project != null) {
								project.doCloseWindow();
							}
						}
						catch(Exception ex1) {  
									new GarverenGUIError(ex1);
						}
					}
				}
			});
	
	
			JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
			cancel.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent event) {
	
					try {
						// Once a project exists it holds the domain, so only its window is closed;
						// otherwise a loaded domain is deleted. Any exception here is ignored, and
						// the dialog is always disposed.
						if (project != null) {
							project.doCloseWindow();
						}
						else if (domain != null) {
							domain.delete();
							domain = null;
						}
					}  
					catch(Exception e) {	}
	
					self.dispose();
				}
			});
			
			
	
			
			// OK and view data stay disabled until a file has been loaded successfully.
			view_data.setEnabled(false);
			ok.setEnabled(false);
			boxn.add(selectFile);
			boxn.add(view_data);
			boxn.add(help);
	
			boxs.add(ok);
			boxs.add(cancel);
	
			box.add(boxn);
			box.add(boxs);
	
	
			mainPanel.setLayout(new BorderLayout(0,5));
			mainPanel.add(panel,BorderLayout.CENTER);
			mainPanel.add(box,BorderLayout.SOUTH);
	
			getContentPane().setLayout(new BorderLayout(0,5));
			getContentPane().add(mainPanel,BorderLayout.CENTER);
			getRootPane().setDefaultButton(selectFile);
	
			// On Linux the dialog is sized to its preferred size plus 10 pixels in width and 30 in
			// height; on other systems no size is set here.
			if(System.getProperty("os.name").equals("Linux")){
				setSize((int)this.getPreferredSize().getWidth()+10,(int)this.getPreferredSize().getHeight()+30);
			}
			setResizable(false);
		}
		catch(Exception e){
			// Any failure while building the dialog is reported only as a message, and the dialog
			// is left partly built.
			new GarverenGUIError(e.getMessage());
		}
	}

	/**
	 * Extract the root name of a filename.
	 * Example: getRootName("data.dat") will return "data"
	 *
	 * @param  f   the filename (e.g. set by user)
	 * @return String  root name (file name without a ".dat" extension)
	 */
	private static String getRootName(String f) {
		String rootName;
		// Only a .dat extension is removed: data.csv stays data.csv, and .dat stays .dat because
		// the dot must come after position 0.
		int i = f.lastIndexOf(".");
		if ( i > 0  &&  f.substring(i+1).equals("dat")) {
			rootName = f.substring(0,i);
		} else {
			rootName = f;
		}
		return rootName;
	}

	private class HelpListener implements ActionListener {

		String helpPage;
		
		/**
		 * Construct a new <code>HelpListener</code> using the indicated help page(s).
		 *
		 * @param page
		 */
		public HelpListener(String page) {
			helpPage = page;
		}

		public void actionPerformed(ActionEvent event) {

			// The page is switched on every click; the panel is moved to (50,50) and shown only if
			// it was hidden.
			helpPanel.setHelpPage(helpPage);
			if(!helpPanel.isVisible()) {
				helpPanel.setLocation(50,50);
				helpPanel.setVisible(true);
			}
		}
	}

	/**
	 * Insert all data in datafile
	 *
	 */
	private boolean insertCases(Domain domain, File file) {

		nodeStateMapping = new Hashtable<String, Integer>();
		Vector nodeList = new Vector();

		try {
			BufferedReader dataFile = new BufferedReader(new FileReader(file));
			// The case count is reset to 0 before reading. The first line must hold the
			// comma-separated node names, and a null from split means the file had no lines.
			domain.setNumberOfCases(0);
	
			String[] nodes = split(dataFile.readLine(), ",");
			if (nodes == null) {
				new GarverenGUIError(GarverenGUIConstants.get("StructuralLearning_maybe_empty_file"));
				return false;
			}

			for (int i=0; i < nodes.length; i++) {
		
				// Each header name becomes a new LabelledDCNode in the domain, kept in column
				// order so that row fields match nodes by index.
				LabelledDCNode n = new LabelledDCNode(domain);
				n.setName(nodes[i]);
				nodeList.add(n);
			}
			// Read next line:
			String line = dataFile.readLine();
			
			int nodeListSize = nodeList.size();
			
			while (line != null) {
	
				// Blank lines are skipped without creating a case. A row with more fields than the
				// header is rejected, while a shorter row leaves the trailing nodes without a
				// state for that case.
				if (line.trim().length() > 0) {
					int c = domain.newCase();
					String[] data = split(line, ",");
					if (data == null) {
						new GarverenGUIError(GarverenGUIConstants.get("StructuralLearning_maybe_empty_file"));
						nodeStateMapping = null;
						return false;
					}
					else if (data.length > nodeListSize) {
						new GarverenGUIError(GarverenGUIConstants.get("StructuralLearning_invalid_data"));
						nodeStateMapping = null;
						return false;
					}
					else {
						for (int i=0; i < data.length; i++) {
							// The first field that fails to insert stops the whole load with
							// false.
							if (!insertNodeCase((LabelledDCNode) nodeList.get(i), data[i], c)) {
								nodeStateMapping = null;
								return false;
							}
						}
					}
				}
				line = dataFile.readLine();
			}			
		} 
		catch (Exception e) {
			new GarverenGUIError(e.getMessage());
			nodeStateMapping = null;
			return false;
		}

		nodeStateMapping = null;

		return true;
	}

	/**
	 * This flag is set once the user agrees to more than 50 states, so after a yes the question is
	 * not asked again. A no leaves it false and aborts the current insert.
	 */
	boolean manyStatesConfirmed = false;

	/**
	 * Insert data for a <code>LabelledDCNode</code>.
	 * 
	 * @param n 
	 * @param token  
	 * @param c 
	 * @return boolean		true if all went well
	 */
	private boolean insertNodeCase(LabelledDCNode n, String token, int c) {

		// "N/A" representes that case has no observation for this node;
		if (token.equals("N/A")) return true;

		try {
			int nbState = n.getNumberOfStates();

			// A label already seen for this node reuses its stored index. A new label fills state
			// 0 if the node still has a single unlabelled state; otherwise the state count grows
			// by one. Example: the first token yes fills state 0, then no raises the count from 1
			// to 2, labels state 1 and maps name+no to 1.
			Integer pos = nodeStateMapping.get(n.getName()+token);

			if (pos != null) {
				n.setCaseState(c, pos.intValue());
				return true;
			}
			else {
				if (nbState == 1 && n.getStateLabel(0).equals("")) {
					n.setStateLabel(0, token);
					nodeStateMapping.put(n.getName() + token, new Integer(0));
				}
				else {
					nbState++;
					// If more than 50 states, confirm with the user:
					if (nbState > 50 && !manyStatesConfirmed && !(manyStatesConfirmed = confirmManyStates())) {
						return false;
					}
					n.setNumberOfStates(nbState);
					n.setStateLabel(nbState-1, token);
					nodeStateMapping.put(n.getName() + token, new Integer(nbState-1));
				}
				// In both branches nbState-1 is the index just labelled: 0 for the reused first
				// state, otherwise the new last state.
				n.setCaseState(c, nbState -1);
				return true;
			}			
		}
		catch (Exception e) {
			new GarverenGUIError(e.getMessage());
			return false;
		}
	}

	/**
	 * Ask the user whether to continue with variables having many states.
	 *
	 * @return boolean
	 */
	private boolean confirmManyStates() {
		return (JOptionPane.showConfirmDialog(this, 
			"Your data indicates that there are variables with more than 50 states.\n" +
			"This could indicate that the dataset contains continuous variables.\n" +
			"Structure learning with continuous variables is not supported in Garveren.\n" +
			"\nDo you wish to continue?",
			GarverenGUIConstants.get("StructuralLearning_confirm_many_states"),
			JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
	}

	/**
	 * Place nodes in a grid.
	 *
	 */
	private void simplePlaceNodes(Domain domain) {

		// Each cell is twice the node size. With 10 nodes, gridSideLen is (int)sqrt(10)+1 = 4, so
		// the nodes fill rows of 4, 4 and 2. Each node is placed at the centre of its cell, the
		// first at (X/2, Y/2).
		int X  = 2*frame.preferences.node_width;
		int Y  = 2*frame.preferences.node_height;

		try {
			NodeList nodes = domain.getNodes();
			int gridSideLen = (int)Math.sqrt(nodes.size())+1;
			int gridX = 1;
			int gridY = 1;

			for(Iterator it = nodes.iterator (); it.hasNext();) {

				COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)it.next();

				Point2D position = new Point2D.Double(gridX * X - X/2,gridY * Y - Y/2);
				n.setPosition(position);

				gridX++;
				if(gridX > gridSideLen) {
					gridX = 1;
					gridY++;
				}
			}
		}
		catch(Exception e) {
			new GarverenGUIError(e);
		}
	}

    /**
     * Split a <code>String</code> into <code>String</code>s.
     *
     * @param s
     * @param token
     * @return the trimmed parts, or null if <code>s</code> is null
     */
    private String[] split(String s, String token) {

    	Vector stringsV = new Vector();
    	int startP = 0;
    	int maxSize = 10000;

    	if (s == null) {
    		return null;
    	}
    	
    	// Splitting stops at the first delimiter found at index 10000 or later, and the rest of
    	// the string, delimiters included, becomes the last part. Every part is trimmed, so "a,
    	// b," gives a, b and an empty string.
    	int tokenPos = s.indexOf(token);

    	while ((tokenPos >= 0) && (tokenPos < maxSize)) {
    		stringsV.add(s.substring(startP, tokenPos));
    		startP = tokenPos + 1;
    		tokenPos = s.indexOf(token, startP);
    	}
    	stringsV.add(s.substring(startP));

    	String[] strings = new String[stringsV.size()];
    	for (int i=0; i < strings.length; i++) {
    		strings[i] = ((String) stringsV.get(i)).trim();
    	}

    	return strings;
    }
}
