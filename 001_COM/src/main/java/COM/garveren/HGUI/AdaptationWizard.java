/*
 * Guides the user through adapting the conditional probability tables of a network's discrete
 * chance nodes to a series of training cases, in three screens that take turns in the center of
 * windowPanel. The first screen picks case and data files and adds or removes experience and
 * fading tables per node; the second lists the nodes that will adapt and the recording options;
 * the third runs the cases and plots what was recorded. The shared Next and Back buttons call the
 * nextAction and backAction callbacks, and each screen method replaces these along with the Help
 * listener. A zero-delay Swing Timer enters one case per tick into the shared domain, propagates,
 * adapts, and appends beliefs or experience counts to Recording objects, which Graph panels draw
 * point by point. When the dialog closes, CloseListener stops the timer and calls
 * transferTablesToClass.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionInvalidEvidence;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HAPI.Table;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The Adaptation Wizard is used to adjust the probability tables in a network
 * according to a series of training cases.
 * 
 * <p>
 * The wizard leads the user through the steps of specifying data sources,
 * optionally specifying experience and fading tables for some nodes,
 * initiating the adaptation process and viewing and saving the adaptation
 * results.
 */
@SuppressWarnings("serial")
public class AdaptationWizard extends JDialog {

	/**
	 * Holds the same object as this, but is assigned only after createPriorPanel has run; the node
	 * combo listener, which fires during createPriorPanel, therefore checks it for null before
	 * repainting.
	 */
	private JDialog window;
	private JPanel windowPanel;
	private JTabbedPane priorPanel;
	private HelpPanel helpPanel;
	/**
	 * Indexed by the selected tab of priorPanel, so it needs one entry per tab; createPriorPanel
	 * adds two tabs, data first and experience tables second.
	 */
	private String[] helpPagesFirst = {
			GarverenHelpConstants.HELP_FILE_Adaptation_Wizard,
			GarverenHelpConstants.HELP_FILE_Adaptation_Wizard };
	private String helpPageConf = "help/Adapt_Conf.htm", helpPageLast = "help/Adapt_Perform.htm";
	private JPanel buttonPanel;
	/**
	 * Each screen method installs its own pair, so the same two buttons drive whichever screen is
	 * showing; on the run screen backAction is null and the Back button is disabled.
	 */
	private CallBack nextAction, backAction;
	private GarverenNetworkFrame projectFrame;
	private DefaultListModel dataSources;
	private JList dataSourceView;
	private NetworkPanel networkPanel;
	private JPanel nodePanel, nodeActionPanel;
	/**
	 * Domain taken from the belief bar panel; initializeCases parses data files into it and the
	 * timer action enters cases, adapts and propagates on it.
	 */
	private Domain domain = null;
	private JPanel beginPanel;
	private AdaptationWizard adaptWiz;
	private JButton nextButton, helpButton, backButton;
	/**
	 * Ordered list of cases built by initializeCases; nextCase indexes into it during the run, and
	 * its size fixes the x range of every graph.
	 */
	private LinkedList<Data> data;
	/**
	 * Each check box on the second screen flips its flag on every click rather than reading its
	 * own state, so the flag and the box agree only because both start from the value set here.
	 */
	private boolean performAdaptation = true,
			recordExperienceCounts = true,
			recordPosteriorMarginals = true,
			recordPriorMarginals = false,
			recordPosteriorMarginalsEvidence = false,
			recordPriorMarginalsEvidence = false;
	private JPanel adaptPanel;
	private JLabel processingStatus;
	private JButton cancelButton, adaptationRun, adaptationBreak;
	/**
	 * Repeating timer whose action processes one case per tick; it is null until the run screen is
	 * built, which CloseListener relies on.
	 */
	private Timer adaptationTimer;
	/**
	 * True for the duration of one timer tick; the Break button and CloseListener wait while it is
	 * set.
	 */
	private boolean performingAdaptation = false;
	/**
	 * Index in data of the next case to process; it is advanced before the case is handled, so
	 * inside a tick nextCase - 1 is the current case.
	 */
	private int nextCase = 0;
	/**
	 * Each list stays null when its option is off; the timer action tests for null to decide which
	 * recordings to take.
	 */
	private ArrayList<Marginals> posteriorMarginals = null, priorMarginals = null,
			posteriorMarginalsEvidence = null, priorMarginalsEvidence = null;
	private ArrayList<ExperienceCounts> experienceCounts = null;
	/**
	 * Split of the discrete chance nodes made on the second screen: dcNodes have an experience
	 * table, dcNodesNoExp do not. Marginals are recorded for both, experience counts only for
	 * dcNodes.
	 */
	private Vector<Node> dcNodes, dcNodesNoExp;
	private JPanel expGraphPanel = null;
	private JPanel expConfPanel = null;
	/**
	 * Replaced by a new Graph whenever another node is picked in the experience-count combo box on
	 * the run screen.
	 */
	private Graph expGraph = null;
	// Public, since these are set by reflection in createMarginsPanel.
	public Graph postGraph = null, priorGraph = null,
			postEvidenceGraph = null, priorEvidenceGraph = null;
	/**
	 * Set when a case fails to propagate with inconsistent or invalid evidence; the run goes on
	 * and each flag produces one message after the last case.
	 */
	private boolean inconsistency = false, freeWill = false;

	public AdaptationWizard(GarverenNetworkFrame projectFrame) {
		super(Garveren.mainFrame, GarverenGUIConstants.get("ADAPTWIZ_dialog_title"), true);

		adaptWiz = this;
		this.projectFrame = projectFrame;
		networkPanel = this.projectFrame.getNetworkPanel();

		try {			
			domain = this.projectFrame.getBeliefBarPanel().getDomain();			
			// Clears cases already stored in the domain so that case indices produced by parsing
			// data files start from zero.
			domain.setNumberOfCases(0);
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
		}
		this.projectFrame.getBeliefBarPanel().tree.paintInconcistent = true;
		Garveren.mainFrame.repaint();

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		backButton = new JButton(GarverenGUIConstants.get("str_back"));
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				backAction.call();
			}
		});
		buttonPanel.add(backButton);
		nextButton = new JButton(GarverenGUIConstants.get("MISCELLANEOUS_Next"));
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				nextAction.call();
			}
		});
		buttonPanel.add(nextButton);
		cancelButton = new JButton(GarverenGUIConstants.get("CANCEL_BUTTON_LABEL"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				window.dispose();
			}
		});
		buttonPanel.add(cancelButton);
		JPanel leftButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		helpButton = new JButton(GarverenGUIConstants.get("str_help"));
		leftButtonPanel.add(helpButton);
		JPanel dummy = new JPanel(new GridLayout(1, 2));
		dummy.add(leftButtonPanel);
		dummy.add(buttonPanel);

		// Created before createPriorPanel because the data tab's list views it; the model outlives
		// rebuilds of the first screen, so the chosen files survive going Back.
		dataSources = new DefaultListModel();

		createPriorPanel();
		windowPanel = new JPanel(new BorderLayout());
		windowPanel.add(priorPanel, BorderLayout.CENTER);
		windowPanel.add(dummy, BorderLayout.SOUTH);

		JPanel wrapPanel = new JPanel(new GridLayout(1, 1));
		wrapPanel.add(windowPanel);

		this.setPreferredSize(new Dimension(500, 700));
		window = this;
		helpPanel = new HelpPanel(window);
		window.getContentPane().add(wrapPanel);

		window.pack();
		GarverenGUIUtils.centerComponent(Garveren.mainFrame, window);

		window.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		window.addWindowListener(new CloseListener());
		
		// The dialog is modal, so this call returns only after the dialog is disposed; the
		// constructor finishes when the wizard is closed.
		window.setVisible(true); // Blocks

	}

	// ===== Methods that show the different instruction panels. =====

	private void createPriorPanel() {
		// Builds the first screen as two tabs, data sources and experience/fading tables, and
		// installs its Help and Next behaviour. Going Back from the second screen calls it again,
		// creating a fresh tabbed pane each time.
		priorPanel = new JTabbedPane();
		
		// Every screen strips all listeners before adding its own, so Help opens only the page of
		// the current screen instead of stacking handlers from earlier screens.
		for (ActionListener listener : helpButton.getActionListeners()) {
			helpButton.removeActionListener(listener);
		}
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int index = priorPanel.getSelectedIndex();
				GarverenHelpConstants.ShowHTML(helpPagesFirst[index]);
			}
		});

		// ===== DATA TAB =====
		JPanel dataPanel = new JPanel();
		dataPanel.setBorder(new TitledBorder(GarverenGUIConstants.get("ADAPTWIZ_data_panel_title")));
		dataPanel.setLayout(new BorderLayout());

		// Center part. A list of data sources.
		dataSourceView = new JList(dataSources);
		// With single-interval selection the selected indices form one contiguous run, which the
		// Remove button deletes from the end.
		dataSourceView.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		dataSourceView.setLayoutOrientation(JList.VERTICAL);
		dataPanel.add(new JLabel(GarverenGUIConstants.get("ADAPTWIZ_data_panel_description")),
				BorderLayout.NORTH);
		dataPanel.add(new JScrollPane(dataSourceView), BorderLayout.CENTER);

		// South part. Buttons.
		JButton addDataButton = new JButton(GarverenGUIConstants.get("ADAPTWIZ_data_panel_add_data"));
		addDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Start in the location of the most recently used data file.
				JFileChooser fd = new JFileChooser(DataMatrix.recentDataFile);
				// Directories are accepted so the user can navigate. The extension is taken from
				// the last dot and lowercased; k > 0 rejects names that start with their only dot
				// and k < length - 1 rejects a trailing dot. Example: "Cases.HCS" gives k = 5 and
				// ext ".hcs", accepted; ".dat" gives k = 0, rejected.
				FileFilter ff = new FileFilter() {
					public boolean accept(File f) {
						if (f.isDirectory()) {
							return true;
						}
						String ext = "";
						String fileName = f.getName();
						int k = fileName.lastIndexOf('.');

						if (k > 0 && k < fileName.length() - 1) {
							ext = fileName.substring(k).toLowerCase();
						}
						if (!ext.equals(".hcs") && !ext.equals(".dat")) {
							return false;
						}
						return true;
					}

					public String getDescription() {
						return "*.hcs, *.dat";
					}
				};
				fd.setAcceptAllFileFilterUsed(false);
				fd.setFileFilter(ff);
				fd.setMultiSelectionEnabled(true);
				int ret = fd.showOpenDialog(window);
				File[] newFiles;

				if (ret == JFileChooser.APPROVE_OPTION) {
					newFiles = fd.getSelectedFiles();
					for (int i1 = 0; i1 < newFiles.length; i1++) {
						// contains stays true only when no listed entry equals the new path; only
						// then is the path added, so selecting the same file twice never lists it
						// twice.
						boolean contains = true;
						for (int i2 = 0; i2 < dataSources.getSize(); i2++) {
							if (dataSources.get(i2).equals(newFiles[i1].getPath())) {
								contains = false;
							}
						}
						if (contains) {
							dataSources.addElement(newFiles[i1].getPath());

							// Remembered as the starting location for the next file chooser here
							// and for the save dialog of the text reports.
							DataMatrix.recentDataFile = newFiles[i1];
						}
					}
				}
			}
		});
		JButton removeDataButton = new JButton(GarverenGUIConstants
				.get("ADAPTWIZ_data_panel_remove_data"));
		removeDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int[] positions = dataSourceView.getSelectedIndices();
				// Removes from the highest selected index downwards so each removal leaves the
				// positions still to be removed unchanged. Example: selection 1, 2, 3 removes 3,
				// then 2, then 1.
				for (int i1 = positions.length - 1; i1 >= 0; i1--) {
					dataSources.remove(positions[i1]);
				}
			}
		});
		JButton clearDataButton = new JButton(GarverenGUIConstants.get("ADAPTWIZ_data_panel_clear_data"));
		clearDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dataSources.clear();
			}
		});
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		southPanel.add(addDataButton);
		southPanel.add(removeDataButton);
		southPanel.add(clearDataButton);
		dataPanel.add(southPanel, BorderLayout.SOUTH);

		priorPanel.addTab(GarverenGUIConstants.get("ADAPTWIZ_data_panel_tab_title"), dataPanel);

		// ===== EXPERIENCE TABLES TAB =====

		// Center for table, combo box and south for buttons.
		nodePanel = new JPanel();
		nodePanel.setBorder(new TitledBorder(GarverenGUIConstants
				.get("ADAPTWIZ_prior_exp_panel_nodetable_title")));
		nodePanel.setLayout(new GridLayout(1, 1));
		nodeActionPanel = new JPanel();

		JPanel expPanel = new JPanel();
		expPanel.setBorder(new TitledBorder(GarverenGUIConstants
				.get("ADAPTWIZ_prior_exp_panel_title")));
		expPanel.setLayout(new BorderLayout());

		@SuppressWarnings("unchecked")
		NetworkPanel.ListOfNodes networkNodes = networkPanel.nodeList;
		ArrayList<Node> allNodes = new ArrayList<Node>();
		// Only discrete chance nodes can carry experience and fading tables, so only they are
		// offered in the combo box.
		for (Node node : networkNodes) {
			if (node.isDiscreteChance()) {
				allNodes.add(node);
			}
		}

		final JComboBox combo = new JComboBox(allNodes.toArray());
		// Rebuilds the node view and the add/remove buttons on every selection event, including
		// reselecting the current index, which the add/remove buttons use to refresh the display
		// after changing a node's tables.
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					final JComboBox cb = (JComboBox) ae.getSource();
					nodePanel.removeAll();
					final Node n = (Node) cb.getSelectedItem();
					// The node table is shown read-only: the expression, probability and state
					// tables are all disabled below.
					final NodeTable nt = new NodeTable(n);
					nt.inAdaptationWizard = true;
					if (nt.getExpressionTable() != null) {
						nt.getExpressionTable().setEnabled(false);
					}
					nt.getTable().setEnabled(false);
					nt.getStateTable().setEnabled(false);
					nt.getStateTable().setCellSelectionEnabled(false);
					nt.addStateTableResizedListener(new NodeTableFrame.StateTableResizedListener() {
						public void stateTableResized() {
							nt.resizeTable();
						}
					});
					GenericTable cpt = nt.getCPT();		
					
					GenericTable stateTable = nt.getStateTable();
					// Gives the CPT exactly m preferred-width columns and makes all m visible, so
					// the whole table is shown side by side and the scroll pane scrolls instead of
					// squeezing columns. Example: 4 columns get 4 times PREFERRED_WIDTH.
					int m = cpt.getTrueColumnCount();
					int columnWidth = NodeTableColumn.PREFERRED_WIDTH;
					int divert5 = m * columnWidth;
					((NodeTableColumnModel) cpt.getColumnModel()).setAvailableWidth(divert5);
					cpt.setVisibleColumns(m);

					// Remove the CPT header listeners
					MouseListener mListLTable[] = cpt.getTableHeader().getMouseListeners();
					for (int nr1 = 0; nr1 < mListLTable.length; nr1++) {
						cpt.getTableHeader().removeMouseListener(mListLTable[nr1]);
					}
					MouseMotionListener mListMotTable[] = cpt.getTableHeader()
							.getMouseMotionListeners();
					for (int nr1 = 0; nr1 < mListMotTable.length; nr1++) {
						cpt.getTableHeader().removeMouseMotionListener(mListMotTable[nr1]);
					}

					JPanel upperPanel = new JPanel(new BorderLayout(0, 0));
					JPanel cptPlus1Col = new JPanel();
					cptPlus1Col.setLayout(new BoxLayout(cptPlus1Col, BoxLayout.Y_AXIS));
					JPanel stateTableContainer = new JPanel(new GridLayout(1, 1));
					// The state header box takes the CPT header's height so the state column
					// header lines up with the CPT header next to it.
					stateTableContainer.setPreferredSize(new Dimension(stateTable
							.getTableHeader().getPreferredSize().width, cpt.getTableHeader()
							.getPreferredSize().height));
					stateTableContainer.add(stateTable.getTableHeader());
					upperPanel.add(cpt.getTableHeader(), BorderLayout.NORTH);
					cptPlus1Col.add(stateTableContainer);

					JPanel tableContainer = new JPanel();
					tableContainer.setLayout(new BoxLayout(tableContainer, BoxLayout.Y_AXIS));
					// The experience and fading tables are stacked under the CPT header; the rows
					// added to the left column use the state table's column model so their widths
					// match the state column.
					if (nt.getExperienceTable() != null) {
						tableContainer.add(nt.getExperienceTable());
						JTable temptable = new JTable(new ExperienceTableModel(
								(COM.garveren.HAPI.DiscreteChanceNode) n.getAPINode(), false),
								stateTable.getColumnModel());
						cptPlus1Col.add(temptable, BorderLayout.CENTER);
					}
					if (nt.getFadingTable() != null) {
						tableContainer.add(nt.getFadingTable());
						JTable temptable = new JTable(new FadingTableModel(
								(COM.garveren.HAPI.DiscreteChanceNode) n.getAPINode(), false),
								stateTable.getColumnModel());
						cptPlus1Col.add(temptable, BorderLayout.SOUTH);
					}

					// Filler panel of one row height below the state table.
					JPanel fill = new JPanel(new GridLayout(1, 1));
					fill.setPreferredSize(new Dimension(10, cpt.getRowHeight()));
					cptPlus1Col.add(fill);

					upperPanel.add(tableContainer, BorderLayout.CENTER);
					JScrollPane jsp = new JScrollPane(upperPanel,
							ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
							ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					javax.swing.border.Border jspBorder = new EmptyBorder(0, 0, 0, 0);
					jsp.setBorder(jspBorder);
					final JLabel label = new JLabel("");
					jsp.add(label);
					JPanel outerPanel = new JPanel(new BorderLayout(0, 0));
					outerPanel.add(jsp, BorderLayout.CENTER);
					outerPanel.add(cptPlus1Col, BorderLayout.WEST);
					// Lists which tables the node lacks; a node with neither gets both lines,
					// separated by a line break.
					String introduction = "<html><b>";
					if (nt.getExperienceTable() == null)
						introduction += GarverenGUIConstants.get("ADAPTWIZ_prior_exp_panel_no_exp")
								+ "<br>";
					if (nt.getFadingTable() == null)
						introduction += GarverenGUIConstants.get("ADAPTWIZ_prior_exp_panel_no_fad");
					introduction += "</b><html>";
					outerPanel.add(new JLabel(introduction), BorderLayout.SOUTH);			

					JPanel extraSubPanel = new JPanel(new BorderLayout(0, 0));
					extraSubPanel.add(outerPanel, BorderLayout.NORTH);		

					// A Swing component has at most one parent, so adding these headers here moves
					// them out of the containers built above; this corner panel, over nt, is what
					// ends up in nodePanel.
					JPanel tableCornerPanel = new JPanel(new BorderLayout());
					tableCornerPanel.add(stateTable.getTableHeader(), BorderLayout.WEST);
					tableCornerPanel.add(cpt.getTableHeader(), BorderLayout.EAST);

					JPanel subPanel = new JPanel(new BorderLayout());
					subPanel.add(tableCornerPanel, BorderLayout.NORTH);
					subPanel.add(nt, BorderLayout.CENTER);

					// Make room for the experience and fading tables below the
					// state table.
					int tableHeight = 0;
					if (nt.getExperienceTable() != null) {
						tableHeight += nt.getExperienceTable().getPreferredSize().height;
					}
					if (nt.getFadingTable() != null) {
						tableHeight += nt.getFadingTable().getPreferredSize().height;
					}
					nt.setPreferredSize(new Dimension(nt.getPreferredSize().width, tableHeight
							+ nt.getStateTable().getPreferredSize().height));
					nodePanel.add(subPanel);

					// For each kind of table the panel gets either an add or a remove button,
					// chosen below from whether the node's API node has that table.
					nodeActionPanel.removeAll();

					JButton addExp = new JButton(GarverenGUIConstants
							.get("ADAPTWIZ_prior_exp_panel_add_exp_table"));
					addExp.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent actionevent) {
							// Marks the network as changed before touching the tables, so the
							// change counts as unsaved even if the call below fails.
							networkPanel.containsUnsavedChanges(true);
							try {
								((COM.garveren.HAPI.DiscreteChanceNode) n.getAPINode())
										.getExperienceTable();
								nt.showExperience(true);
								// Reselecting the same index fires the combo listener, which
								// rebuilds the view and swaps this button for the remove button.
								cb.setSelectedIndex(cb.getSelectedIndex());
								syncClassToDomain(n);
								// Only when the node's own table window is present is it told to
								// refresh its experience and fading display.
								if (n.getTable() != null) {
									n.getTable().table.updateExperienceAndFading();
								}
							} catch (ExceptionGarveren eh) {
								new GarverenGUIError(eh);
							}
						}
					});
					JButton removeExp = new JButton(GarverenGUIConstants
							.get("ADAPTWIZ_prior_exp_panel_rem_exp_table"));
					removeExp.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent actionevent) {
							networkPanel.containsUnsavedChanges(true);
							try {
								((COM.garveren.HAPI.DiscreteChanceNode) n.getAPINode())
										.getExperienceTable().delete();
								nt.showExperience(false);
								cb.setSelectedIndex(cb.getSelectedIndex());
								syncClassToDomain(n);
								if (n.getTable() != null) {
									n.getTable().table.updateExperienceAndFading();
								}
							} catch (ExceptionGarveren eh) {
								new GarverenGUIError(eh);
							}
						}
					});
					JButton addFad = new JButton(GarverenGUIConstants
							.get("ADAPTWIZ_prior_exp_panel_add_fad_table"));
					addFad.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent actionevent) {
							networkPanel.containsUnsavedChanges(true);
							try {
								((COM.garveren.HAPI.DiscreteChanceNode) n.getAPINode())
										.getFadingTable();
								nt.showFading(true);
								cb.setSelectedIndex(cb.getSelectedIndex());
								syncClassToDomain(n);
								if (n.getTable() != null) {
									n.getTable().table.updateExperienceAndFading();
								}
							} catch (ExceptionGarveren eh) {
								new GarverenGUIError(eh);
							}
						}
					});
					JButton removeFad = new JButton(GarverenGUIConstants
							.get("ADAPTWIZ_prior_exp_panel_rem_fad_table"));
					removeFad.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent actionevent) {
							networkPanel.containsUnsavedChanges(true);
							try {
								((COM.garveren.HAPI.DiscreteChanceNode) n.getAPINode())
										.getFadingTable().delete();
								nt.showFading(false);
								cb.setSelectedIndex(cb.getSelectedIndex());
								syncClassToDomain(n);
								if (n.getTable() != null) {
									n.getTable().table.updateExperienceAndFading();
								}
							} catch (ExceptionGarveren eh) {
								new GarverenGUIError(eh);
							}
						}
					});
					COM.garveren.HAPI.DiscreteChanceNode dcn = (COM.garveren.HAPI.DiscreteChanceNode) n
							.getAPINode();

					if (dcn.hasExperienceTable()) {
						nodeActionPanel.add(removeExp);
					} else {
						nodeActionPanel.add(addExp);
					}
					if (dcn.hasFadingTable()) {
						nodeActionPanel.add(removeFad);
					} else {
						nodeActionPanel.add(addFad);
					}

					if (window != null) {
						window.repaint();
					}
				} catch (ExceptionGarveren eh) {
					new GarverenGUIError(eh);
				}
			}
		});
		// Selecting the first node fires the listener above, so the experience tab is filled
		// before the dialog is shown.
		combo.setSelectedIndex(0);
		JPanel comboPanel = new JPanel(new GridLayout(1, 2));
		comboPanel.add(new JLabel(GarverenGUIConstants.get("ADAPTWIZ_prior_exp_panel_select_node")));
		comboPanel.add(combo);
		expPanel.add(comboPanel, BorderLayout.NORTH);
		expPanel.add(nodePanel, BorderLayout.CENTER);
		expPanel.add(nodeActionPanel, BorderLayout.SOUTH);

		priorPanel.addTab(GarverenGUIConstants.get("ADAPTWIZ_prior_exp_panel_tab_title"), expPanel);

		nextButton.setEnabled(true);
		// Moves to the second screen only when createBeginPanel succeeds; when no cases could be
		// read the first screen stays.
		nextAction = new CallBack() {
			public void call() {
				if (adaptWiz.createBeginPanel()) {
					windowPanel.remove(priorPanel);
					windowPanel.add(beginPanel, BorderLayout.CENTER);
				}
				window.validate();
			}
		};
		// Back is disabled on the first screen; backAction is still unset here.
		backButton.setEnabled(false);
	}

	/**
	 * Builds the second screen: reads the cases, syncs each discrete chance node to the domain,
	 * lists the nodes that have experience tables, and shows the recording options. Returns false,
	 * leaving the wizard where it is, when initializeCases returns null.
	 */
	@SuppressWarnings("unchecked")
	private boolean createBeginPanel() {
		// Determine the number of cases.
		data = initializeCases();
		// In case no data could be parsed in the "initializeCases" method...
		if (data == null) {
			return false;
		}

		for (ActionListener listener : helpButton.getActionListeners()) {
			helpButton.removeActionListener(listener);
		}
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				helpPanel.setHelpPage(helpPageConf);
				if (!helpPanel.isVisible()) {
					// Find the most suitable position for the helppanel.
					int showAt = getX() - helpPanel.getWidth();
					// Try to the right of the dialog.
					if (showAt < 5) {
						showAt = getX() + window.getWidth();
						// If we cannot place the panel at the right of the AW
						if (showAt + helpPanel.getWidth() > Toolkit.getDefaultToolkit()
								.getScreenSize().width - 5) {
							showAt = 5;
						}
					}
					helpPanel.setLocation(showAt, getY());
					helpPanel.setVisible(true);
				}
			}
		});

		beginPanel = new JPanel();
		beginPanel.setBorder(new TitledBorder(GarverenGUIConstants
				.get("ADAPTWIZ_begin_panel_title")));
		beginPanel.setLayout(new GridLayout(1, 2));

		dcNodes = new Vector<Node>();
		dcNodesNoExp = new Vector<Node>();
		for (Node node : networkPanel.nodeList) {
			if (node.isDiscreteChance()) {
				// The class node's tables are copied to the domain node before the split, so the
				// domain used by the run matches the tables chosen on the first screen.
				syncClassToDomain(node);
				if ((node).hasExperienceTable()) {
					dcNodes.add(node);
				} else {
					dcNodesNoExp.add(node);
				}
			}
		}
		// The node list is for display only; selections are cleared at once.
		JList nodeView = new JList(dcNodes);
		nodeView.setLayoutOrientation(JList.VERTICAL);
		nodeView.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent ae) {
				((JList) ae.getSource()).clearSelection();
				((JList) ae.getSource()).transferFocusBackward();
			}
		});
		JPanel nodeList = new JPanel();
		nodeList.setLayout(new BoxLayout(nodeList, BoxLayout.Y_AXIS));
		nodeList.add(new JLabel(GarverenGUIConstants.get("ADAPTWIZ_begin_panel_nodes")));
		nodeList.add(new JScrollPane(nodeView));

		JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new BoxLayout(optionPanel, BoxLayout.Y_AXIS));

		// The count includes repeats: a data-file case is listed as often as its case count, at
		// least once.
		optionPanel.add(new JLabel(GarverenGUIConstants.get("ADAPTWIZ_begin_panel_number_cases")
				+ data.size()));
		optionPanel.add(new JLabel(" "));
		JCheckBox adaptCheckBox = new JCheckBox(GarverenGUIConstants
				.get("ADAPTWIZ_begin_panel_should_adapt"), performAdaptation);
		adaptCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				performAdaptation = !performAdaptation;
			}
		});
		optionPanel.add(adaptCheckBox);
		// Adaptation and experience recording need at least one node with an experience table;
		// createAdaptPanel also forces both flags off in that case, whatever the boxes showed.
		adaptCheckBox.setEnabled(dcNodes.size() > 0);
		optionPanel.add(new JLabel(" "));
		optionPanel.add(new JLabel(GarverenGUIConstants.get("ADAPTWIZ_begin_panel_rec_opt")));
		JCheckBox expCheckBox = new JCheckBox(GarverenGUIConstants.get("ADAPTWIZ_begin_panel_exp"),
				recordExperienceCounts);
		expCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				recordExperienceCounts = !recordExperienceCounts;
			}
		});
		optionPanel.add(expCheckBox);
		expCheckBox.setEnabled(dcNodes.size() > 0);
		JCheckBox priorMarginalsCheckBox = new JCheckBox(
				GarverenGUIConstants.get("ADAPTWIZ_begin_panel_prior_marg"), recordPriorMarginals);
		priorMarginalsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				recordPriorMarginals = !recordPriorMarginals;
			}
		});
		optionPanel.add(priorMarginalsCheckBox);
		JCheckBox priorMarginalsEvidenceCheckBox = new JCheckBox(GarverenGUIConstants
				.get("ADAPTWIZ_begin_panel_prior_marg_and_evidence"), recordPriorMarginalsEvidence);
		priorMarginalsEvidenceCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				recordPriorMarginalsEvidence = !recordPriorMarginalsEvidence;
			}
		});
		optionPanel.add(priorMarginalsEvidenceCheckBox);
		JCheckBox postegMarCheckBox = new JCheckBox(GarverenGUIConstants
				.get("ADAPTWIZ_begin_panel_post_marg"), recordPosteriorMarginals);
		postegMarCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				recordPosteriorMarginals = !recordPosteriorMarginals;
			}
		});
		optionPanel.add(postegMarCheckBox);
		JCheckBox posteriorMarginalsEvidenceCheckBox = new JCheckBox(GarverenGUIConstants
				.get("ADAPTWIZ_begin_panel_post_marg_and_evidence"),
				recordPosteriorMarginalsEvidence);
		posteriorMarginalsEvidenceCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				recordPosteriorMarginalsEvidence = !recordPosteriorMarginalsEvidence;
			}
		});
		optionPanel.add(posteriorMarginalsEvidenceCheckBox);
		beginPanel.add(optionPanel);

		beginPanel.add(nodeList);

		// The run screen is reachable only with at least one case to process.
		nextButton.setEnabled(data.size() > 0);
		nextAction = new CallBack() {
			public void call() {
				adaptWiz.createAdaptPanel();
				windowPanel.remove(beginPanel);
				windowPanel.add(adaptPanel, BorderLayout.CENTER);
				window.validate();
			}
		};
		backButton.setEnabled(true);
		// Rebuilds the first screen; the file list lives in dataSources and the experience and
		// fading tables live on the nodes, so neither is lost by going Back.
		backAction = new CallBack() {
			public void call() {
				windowPanel.remove(beginPanel);
				adaptWiz.createPriorPanel();
				createPriorPanel();
				windowPanel.add(priorPanel, BorderLayout.CENTER);
				window.validate();
			}
		};
		return true;
	}

	private void createAdaptPanel() {
		// Builds the run screen: creates the recordings, the Run/Break controls, the timer action
		// that processes cases, and one tab per recorded quantity.
		adaptPanel = new JPanel(new GridLayout(1, 1));

		JPanel mainPanel = new JPanel(new BorderLayout());

		adaptPanel.add(mainPanel);

		for (ActionListener listener : helpButton.getActionListeners()) {
			helpButton.removeActionListener(listener);
		}

		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				helpPanel.setHelpPage(helpPageLast);
				if (!helpPanel.isVisible()) {
					int showAt = getX() - helpPanel.getWidth();
					// Try to the right of the dialog.
					if (showAt < 5) {
						showAt = getX() + window.getWidth();
						if (showAt + helpPanel.getWidth() > Toolkit.getDefaultToolkit()
								.getScreenSize().width - 5) {
							showAt = 5;
						}
					}
					helpPanel.setLocation(showAt, getY());
					helpPanel.setVisible(true);
				}
			}
		});
		// Guarantees both flags are false when no node has an experience table, even if the check
		// box was left ticked before it was disabled.
		recordExperienceCounts = (recordExperienceCounts && dcNodes.size() != 0);
		performAdaptation = (performAdaptation && dcNodes.size() != 0);

		try {
			if (recordPosteriorMarginals) {
				// Nodes with experience tables come first, so they head the node combo box of each
				// marginals tab. Each recording reads beliefs from the domain node that
				// getDomainNodeFor returns for the class node.
				posteriorMarginals = new ArrayList<Marginals>();
				for (Node node : dcNodes) {
					posteriorMarginals.add(new Marginals(node, (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(node.getAPINode())));
				}
				for (Node node : dcNodesNoExp) {
					posteriorMarginals.add(new Marginals(node, (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(node.getAPINode())));
				}
			}
			if (recordPosteriorMarginalsEvidence) {
				posteriorMarginalsEvidence = new ArrayList<Marginals>();
				for (Node node : dcNodes) {
					posteriorMarginalsEvidence.add(new Marginals(node, (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(node.getAPINode())));
				}
				for (Node node : dcNodesNoExp) {
					posteriorMarginalsEvidence.add(new Marginals(node, (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(node.getAPINode())));
				}
			}
			if (recordPriorMarginals) {
				priorMarginals = new ArrayList<Marginals>();
				for (Node node : dcNodes) {
					priorMarginals.add(new Marginals(node, (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(node.getAPINode())));
				}
				for (Node node : dcNodesNoExp) {
					priorMarginals.add(new Marginals(node, (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(node.getAPINode())));
				}
			}
			if (recordPriorMarginalsEvidence) {
				priorMarginalsEvidence = new ArrayList<Marginals>();
				for (Node node : dcNodes) {
					priorMarginalsEvidence.add(new Marginals(node, (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(node.getAPINode())));
				}
				for (Node node : dcNodesNoExp) {
					priorMarginalsEvidence.add(new Marginals(node, (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(node.getAPINode())));
				}
			}
			if (recordExperienceCounts) {

				// Only dcNodes get experience-count recordings, because the other nodes have no
				// experience table to read.
				experienceCounts = new ArrayList<ExperienceCounts>();

				for (Node node : dcNodes) {
					experienceCounts.add(new ExperienceCounts(node, (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(node.getAPINode())));
				}
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
			// A recording that cannot be created disables the whole dialog after the error is
			// shown.
			window.setEnabled(false);
		}
		// Next stays off until every case has been processed; it then reads as Done and its action
		// disposes the dialog.
		nextButton.setEnabled(false);
		nextButton.setText(GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_done"));
		nextAction = new CallBack() {
			public void call() {
				window.dispose();
			}
		};
		backButton.setEnabled(false);
		backAction = null;
		JPanel bottomButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		processingStatus = new JLabel(GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_processed") + "0 / "
				+ data.size() + GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_cases"));
		bottomButtons.add(processingStatus);
		adaptationBreak = new JButton(GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_break"));
		adaptationBreak.addActionListener(new ActionListener() {
			// Stops further ticks, then waits in 500 ms steps while performingAdaptation is set,
			// so the run is paused between cases rather than in the middle of one.
			public void actionPerformed(ActionEvent ae) {
				adaptationRun.setEnabled(true);
				adaptationBreak.setEnabled(false);
				adaptationTimer.stop();
				try {
					while (performingAdaptation) {
						Thread.sleep(500);
					}
				} catch (Exception e) {
					new GarverenGUIError(e);
				}
				window.validate();
			}
		});
		adaptationBreak.setEnabled(false);
		bottomButtons.add(adaptationBreak);
		adaptationRun = new JButton(GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_run_button"));
		adaptationRun.addActionListener(new ActionListener() {
			// The timer has zero delay and repeats, so ticks run back to back, each one processing
			// a single case and letting the interface repaint in between.
			public void actionPerformed(ActionEvent ae) {
				adaptationRun.setEnabled(false);
				adaptationBreak.setEnabled(true);
				adaptationTimer.start();
				window.validate();
			}
		});
		adaptationRun.setEnabled(true);
		bottomButtons.add(adaptationRun);
		mainPanel.add(bottomButtons, BorderLayout.SOUTH);

		final AbstractAction adaptationAction = new AbstractAction() {
			// One tick processes one case in this order: prior marginals without evidence, enter
			// the case, propagate, prior marginals with evidence, adapt, posterior marginals with
			// evidence, then posterior marginals without evidence and experience counts.
			public void actionPerformed(ActionEvent ae) {
				performingAdaptation = true;
				try {
					// A tick queued before the timer was stopped can still arrive; it stops the
					// timer and repaints without touching the next case.
					if (adaptationTimer.isRunning()) {
						if (nextCase < adaptWiz.data.size()) {
							// nextCase is advanced first, so nextCase - 1 below is the index of
							// this case. Example: on the first tick case 0 is taken, nextCase
							// becomes 1, and it is drawn at x index 0.
							Data d = adaptWiz.data.get(nextCase++);
							try {
								
                                // Retracting findings and propagating before the case is entered
                                // makes these beliefs the marginals of the tables as adapted so
                                // far, with no evidence.
                                if(priorMarginals!=null){
                                	domain.retractFindings();
                                    domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                                    if(priorMarginals != null) {
                                        for(Marginals i : priorMarginals) {
                                          i.record();                                                                      	                                         
                                      }
                                      // priorGraph was set through reflection when the
                                      // prior-marginals tab was built, so it is present whenever
                                      // priorMarginals is.
                                      if(priorGraph.isShowing()){
                                        priorGraph.incrementalPaint(nextCase - 1);
                                      }
                                      priorGraph.incrementalUpdateText(nextCase - 1);
                                  }
                                }
								
								// A case that fails to parse throws ExceptionParse, which jumps
								// past adaptation and the remaining recordings to the handler
								// below; any other failure reaches the outer handler, which
								// reports it and stops the run.
								d.enterData();
								try {
									GarverenGUIUtils.configureDomain(domain);
									domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);	
								
                                // These beliefs include the case's evidence but come from the
                                // tables before this case is adapted into them.
                                if(priorMarginalsEvidence != null) {
                                    for(Marginals i : priorMarginalsEvidence) {
                                        i.record();                                                  
                                    }
                                    if(priorEvidenceGraph.isShowing()){
                                      priorEvidenceGraph.incrementalPaint(priorEvidenceGraph.recording.getSize() - 1);
                                    }
                                    priorEvidenceGraph.incrementalUpdateText(priorEvidenceGraph.recording.getSize() - 1);                                  
                                  }
								// Adaptation uses the evidence still entered in the domain; the
								// belief bars and the network are flagged as changed so the new
								// tables are kept and counted as unsaved.
								if (performAdaptation) {
									domain.adapt();									
									projectFrame.beliefBars.setTablesChanged(true);
									networkPanel.containsUnsavedChanges(true); 
									}

								if (posteriorMarginalsEvidence != null) {
									// Propagating again after adapt makes the recorded beliefs
									// reflect the just-adapted tables with the case's evidence
									// still entered.
									domain.propagate(Domain.H_EQUILIBRIUM_SUM,
											Domain.H_EVIDENCE_MODE_NORMAL);
									
									for (Marginals i : posteriorMarginalsEvidence) {
										i.record();
									}
									if (postEvidenceGraph.isShowing()) {
										postEvidenceGraph.incrementalPaint(postEvidenceGraph.recording.getSize() - 1);
									}
									postEvidenceGraph.incrementalUpdateText(postEvidenceGraph.recording.getSize() - 1);
								}
								}catch(ExceptionInconsistencyOrUnderflow e) {
									inconsistency = true;
								}catch(ExceptionInvalidEvidence e) {
									freeWill = true;
								}
								// Runs even after a caught propagation failure: findings are
								// retracted and the domain propagated, so these beliefs are the
								// adapted tables' marginals without evidence.
								if (posteriorMarginals != null) {
									domain.retractFindings();
									domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
									for (Marginals i : posteriorMarginals) {
										i.record();
									}
									if (postGraph.isShowing()) {
										postGraph.incrementalPaint(postGraph.recording.getSize() - 1);
									}
									postGraph.incrementalUpdateText(postGraph.recording.getSize() - 1);
								}
								// Read after adaptation, so each entry holds the experience table
								// as it stands after this case; expGraph has no text report, so
								// only the plot is updated.
								if (experienceCounts != null) {
									for (ExperienceCounts i : experienceCounts) {
										i.record();
									}
									if (expGraph.isShowing()) {
										expGraph.incrementalPaint(expGraph.recording.getSize() - 1);
									}
								}
							} catch (ExceptionParse ep) {
								// Cases that fail to parse are skipped.
							}							
							// The status counts every case taken from the list, including cases
							// that failed to parse.
							processingStatus.setText(GarverenGUIConstants
									.get("ADAPTWIZ_adapt_panel_processed") + nextCase + " / "
									+ data.size() + GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_cases"));
						}
							
							else {
							adaptationBreak.setEnabled(false);
							adaptationRun.setEnabled(false);
							nextButton.setEnabled(true);
							cancelButton.setEnabled(false);
							window.repaint();
							adaptationTimer.stop();
							if(inconsistency)
									JOptionPane.showMessageDialog(window,GarverenGUIConstants
									.get("adapt_inconsistent"),GarverenGUIConstants.get("str_alert"),JOptionPane.INFORMATION_MESSAGE);	
							if(freeWill)
								JOptionPane.showMessageDialog(window,GarverenGUIConstants
										.get("adapt_freewill"),GarverenGUIConstants.get("str_alert"),JOptionPane.INFORMATION_MESSAGE);					
						}
					} else {
						adaptationTimer.stop();
						window.repaint();
					}
				} catch (Exception e) {
					new GarverenGUIError(e);
					adaptationTimer.stop();
				}
				// Cleared at the end of every tick, whether it processed a case, stopped, or
				// failed.
				performingAdaptation = false;
			}
		};
		adaptationTimer = new Timer(0, adaptationAction);

		JPanel nonEmptyExpGraphPanel = new JPanel();
		nonEmptyExpGraphPanel.setBorder(new TitledBorder(GarverenGUIConstants
				.get("ADAPTWIZ_adapt_panel_title")));
		nonEmptyExpGraphPanel.setLayout(new GridLayout(1, 1));

		expGraphPanel = new JPanel(new GridLayout(1, 1));		
		expGraphPanel.setMinimumSize(new Dimension(0, 0));

		expConfPanel = new JPanel(new BorderLayout(0, 0));
		expConfPanel.setMinimumSize(new Dimension(0, 0));

		JSplitPane expSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, expGraphPanel,
				expConfPanel);
		// The graph takes the top 250 pixels; the node selector and the configuration toggles sit
		// below the divider.
		expSplitPane.setDividerLocation(250);
		nonEmptyExpGraphPanel.add(expSplitPane);

		if (recordExperienceCounts) {
			// Picking a node rebuilds the toggles and the graph; reselecting the first entry below
			// builds the initial view.
			final JComboBox comboBox = new JComboBox(experienceCounts.toArray());
			comboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						JComboBox cb = (JComboBox) ae.getSource();
						Recording recording = (Recording) cb.getSelectedItem();
						Node n = recording.getGUINode();
						expConfPanel.removeAll();

						// Panel holding the node combo box.
						JPanel expComboPanel = new JPanel(new GridLayout(1, 2));
						expComboPanel.add(new JLabel(GarverenGUIConstants
								.get("ADAPTWIZ_adapt_panel_exp_conf_plot_for")));
						expComboPanel.add(cb);

						// One toggle per entry of the node's experience table, laid out in one
						// row; the first entry starts selected.
						int confs = (int) ((COM.garveren.HAPI.DiscreteChanceNode) n.getAPINode())
								.getExperienceTable().getSize();
						SelectionsModel stm = new SelectionsModel(confs, SelectionsModel.COLUMNS);
						JTable table = new JTable(stm);

						// Add a mouse listener to the table.
						table.addMouseListener(new MouseAdapter() {
							public void mouseClicked(MouseEvent me) {
								window.validate();
								window.repaint();
							}
						});

						// Set a cell renderer for the table.
						ColorBoolRenderer cbr = new ColorBoolRenderer(table
								.getDefaultRenderer(Boolean.class), stm);
						table.setDefaultRenderer(Boolean.class, cbr);

						expConfPanel.add(expComboPanel, BorderLayout.NORTH);
						expConfPanel.add(getConfigurationSelector(n, table), BorderLayout.CENTER);
						expGraphPanel.removeAll();
						// The x axis spans all cases of the run; the y range starts at 100 and
						// only grows as larger counts are plotted.
						expGraph = new Graph(recording, stm, data.size(), 100);
						expGraphPanel.add(expGraph);
						expConfPanel.validate();
						window.validate();
						window.repaint();
					} catch (ExceptionGarveren eh) {
						new GarverenGUIError(eh);
					}
				}
			});
			comboBox.setSelectedIndex(0);
		}

		JTabbedPane tabPane = new JTabbedPane();

		if (recordExperienceCounts) {
			tabPane.add(GarverenGUIConstants.get("ADAPTWIZ_adapt_exp_title"), nonEmptyExpGraphPanel);
		}
		if (recordPriorMarginals) {
			try {
				// getField looks up a public field by name; the Field is handed on so
				// createMarginsPanel can store the graph it builds into that field. A lookup
				// failure is printed and that tab is left out.
				JPanel prior = createMarginsPanel(
						GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_title"), priorMarginals,
						adaptWiz.getClass().getField("priorGraph"));
				tabPane.add(GarverenGUIConstants.get("ADAPTWIZ_adapt_prior_title"), prior);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (recordPriorMarginalsEvidence) {
			try {
				JPanel priorEvidence = createMarginsPanel(
						GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_title"),
						priorMarginalsEvidence, adaptWiz.getClass().getField("priorEvidenceGraph"));
				tabPane.add(GarverenGUIConstants.get("ADAPTWIZ_adapt_prior_evidence_title"),
						priorEvidence);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (recordPosteriorMarginals) {
			try {
				JPanel post = createMarginsPanel(
						GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_title"), posteriorMarginals,
						adaptWiz.getClass().getField("postGraph"));
				tabPane.add(GarverenGUIConstants.get("ADAPTWIZ_adapt_post_title"), post);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (recordPosteriorMarginalsEvidence) {
			try {
				JPanel postEvidence = createMarginsPanel(
						GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_title"),
						posteriorMarginalsEvidence,
						adaptWiz.getClass().getField("postEvidenceGraph"));
				tabPane.add(GarverenGUIConstants.get("ADAPTWIZ_adapt_post_evidence_title"),
						postEvidence);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Add the last part.
		mainPanel.add(tabPane);
	}

	/**
	 * Called by SelectionsModel whenever a toggle changes.
	 */
	private void validateGraphs() {
		this.adaptWiz.validate();
	}

	/**
	 * Builds one marginals tab: graph on top, node selector and per-state toggles in the middle,
	 * text report at the bottom. Each node selection replaces the graph, stores it through
	 * graphField so the timer action paints on it, and refills the report.
	 */
	private JPanel createMarginsPanel(String title, final ArrayList<Marginals> values,
			final Field graphField) {
		JPanel marginalsPanel = new JPanel();
		marginalsPanel.setBorder(new TitledBorder(title));
		marginalsPanel.setLayout(new GridLayout(1, 1));

		JPanel marginsGraphPanel = new JPanel(new GridLayout(1, 1));
		marginsGraphPanel.setMinimumSize(new Dimension(0, 0));

		JPanel marginsConfPanel = new JPanel(new BorderLayout(0, 0));
		marginsConfPanel.setMinimumSize(new Dimension(0, 0));
		
		JPanel textReportPanel = new JPanel(new BorderLayout(0, 0));
		textReportPanel.setMinimumSize(new Dimension(0, 0));

		JSplitPane expBelowSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				marginsConfPanel, textReportPanel);
		expBelowSplitPane.setDividerLocation(125);

		JSplitPane expSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, marginsGraphPanel,
				expBelowSplitPane);
		expSplitPane.setDividerLocation(250);
		marginalsPanel.add(expSplitPane);

		final JComboBox comboBox = new JComboBox(values.toArray());
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					JComboBox cb = (JComboBox) ae.getSource();
					Recording recording = (Recording) cb.getSelectedItem();
					Node n = recording.getGUINode();
					marginsConfPanel.removeAll();

					// Panel holding the node combo box.
					JPanel subPanel = new JPanel(new GridLayout(1, 2));
					subPanel.add(new JLabel(GarverenGUIConstants
							.get("ADAPTWIZ_adapt_panel_marginal_conf_plot_for")));
					subPanel.add(cb);

					// The state table from a fresh NodeTable, with editing and selection turned
					// off, serves as the row labels beside the toggles.
					GenericTable stateTable = (new NodeTable(n)).getStateTable();
					stateTable.setCellEditor(null);
					stateTable.setDefaultEditor(Object.class, null);
					stateTable.setDefaultEditor(String.class, null);
					stateTable.setCellSelectionEnabled(false);
					stateTable.setColumnSelectionAllowed(false);
					stateTable.setRowSelectionAllowed(false);
					JPanel zeroGapPanel = new JPanel(new FlowLayout(0, 0, 0));		
					zeroGapPanel.add(stateTable);

					int confs = ((COM.garveren.HAPI.DiscreteNode) n.getAPINode())
							.getNumberOfStates();
					// One toggle per state of the node, laid out in one column beside the state
					// labels; the first state starts selected.
					SelectionsModel stm = new SelectionsModel(confs, SelectionsModel.ROWS);
					JTable table = new JTable(stm);
					table.setCellSelectionEnabled(false);
					table.setColumnSelectionAllowed(false);
					table.setRowSelectionAllowed(false);

					// Add a mouse listener to the table.
					table.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent me) {
							window.validate();
							window.repaint();
						}
					});

					// Set a cell renderer for the table.
					ColorBoolRenderer cbr = new ColorBoolRenderer(table
							.getDefaultRenderer(Boolean.class), stm);
					table.setDefaultRenderer(Boolean.class, cbr);
					zeroGapPanel.add(table);

					JScrollPane jsp = new JScrollPane(zeroGapPanel,
							ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
							ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
					jsp.setViewportBorder(BorderFactory.createEtchedBorder());
					marginsConfPanel.add(subPanel, BorderLayout.NORTH);
					marginsConfPanel.add(jsp, BorderLayout.CENTER);
					marginsGraphPanel.removeAll();
											
					// Starting maximum 1 fits beliefs, which lie between 0 and 1; setNewMaxValue
					// keeps that scale for values up to 1.05.
					Graph margGraph = new Graph(recording, stm, data.size(), 1);
					try {
						graphField.set(adaptWiz, margGraph);
					} catch (Exception e) {
					}
					marginsGraphPanel.add(margGraph);
					marginsConfPanel.validate();
					
					textReportPanel.removeAll();
					final JTextArea jtext = new JTextArea();
					jtext.setEditable(false);
					// Replays every line recorded so far, so picking a node mid-run shows its full
					// history; later lines are appended by incrementalUpdateText.
					jtext.append(((Marginals) recording).getTextReport());
					JScrollPane marginsTextReport = new JScrollPane(jtext);
					textReportPanel.add(marginsTextReport, BorderLayout.CENTER);
					margGraph.setTextReport(jtext);
					
					JButton saveText = new JButton(GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_save_log_button"));
					saveText.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							// Writes the report text as shown, plus the trailing line separator
							// println adds; a failure shows only the exception's message.
							GarverenFileLoader fd = new GarverenFileLoader(GarverenFileLoader.ALL_FILES, DataMatrix.recentDataFile, GarverenFileLoader.SAVE);
							int ret = fd.showSaveDialog(Garveren.mainFrame);
							if (ret == JFileChooser.APPROVE_OPTION) {
								try {
									File file = fd.getSelectedFile();
									PrintWriter out = new PrintWriter(file);
									out.println(jtext.getText());
									out.close();
								} catch (Exception e) {
									new GarverenGUIError(e.getMessage());
								}
							}
						}
					});
					JPanel saveButtonPanel = new JPanel();
					saveButtonPanel.add(saveText);
					textReportPanel.add(saveButtonPanel, BorderLayout.EAST);

					window.validate();
					window.repaint();
				} catch (ExceptionGarveren eh) {
					new GarverenGUIError(eh);
				}
			}
		});
		comboBox.setSelectedIndex(0);
		return marginalsPanel;
	}

	// ===== Helper methods. =====

	private JPanel getConfigurationSelector(Node node, JTable table) {
		try {
			NodeTable nt = new NodeTable(node);
			GenericTable cpt = nt.getCPT();
			GenericTable stateTable = nt.getStateTable();
			int m = cpt.getTrueColumnCount();
			int divert5 = NodeTableColumn.PREFERRED_WIDTH * m;
			((NodeTableColumnModel) cpt.getColumnModel()).setAvailableWidth(divert5);
			cpt.setVisibleColumns(m);

			// Remove the CPT header listeners
			MouseListener mListLTable[] = cpt.getTableHeader().getMouseListeners();
			for (int nr1 = 0; nr1 < mListLTable.length; nr1++) {
				cpt.getTableHeader().removeMouseListener(mListLTable[nr1]);
			}
			MouseMotionListener mListMotTable[] = cpt.getTableHeader().getMouseMotionListeners();
			for (int nr1 = 0; nr1 < mListMotTable.length; nr1++) {
				cpt.getTableHeader().removeMouseMotionListener(mListMotTable[nr1]);
			}

			JPanel upperPanel = new JPanel(new BorderLayout(0, 0));
			JPanel cptPlus1Col = new JPanel();
			cptPlus1Col.setLayout(new BoxLayout(cptPlus1Col, BoxLayout.Y_AXIS));
			JPanel stateTableContainer = new JPanel(new GridLayout(1, 1));
			stateTableContainer.setPreferredSize(new Dimension(stateTable.getTableHeader()
					.getPreferredSize().width, cpt.getTableHeader().getPreferredSize().height));
			stateTableContainer.add(stateTable.getTableHeader());
			upperPanel.add(cpt.getTableHeader(), BorderLayout.NORTH);
			cptPlus1Col.add(stateTableContainer);

			// The selection table is laid out below the CPT header.
			JPanel tableContainer = new JPanel();
			tableContainer.setLayout(new BoxLayout(tableContainer, BoxLayout.Y_AXIS));
			// With auto-resize off and the CPT's preferred width, the one-row toggle table spreads
			// its columns under the CPT header.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setPreferredSize(new Dimension(cpt.getPreferredSize().width, table.getRowHeight()));
			table.setMaximumSize(table.getPreferredSize());
			table.setAlignmentX(0.0F);
			table.setCellSelectionEnabled(false);
			table.setColumnSelectionAllowed(false);
			table.setRowSelectionAllowed(false);
			tableContainer.add(table);
			upperPanel.add(tableContainer, BorderLayout.CENTER);
			cptPlus1Col.add(new JTable(new ExperienceTableModel(
					(COM.garveren.HAPI.DiscreteChanceNode) node.getAPINode(), false),
					stateTable.getColumnModel()), BorderLayout.CENTER);

			// Filler panel of one row height below the state table.
			JPanel fill = new JPanel(new GridLayout(1, 1));
			fill.setPreferredSize(new Dimension(10, cpt.getRowHeight()));
			cptPlus1Col.add(fill);

			JScrollPane jsp = new JScrollPane(upperPanel,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jsp.setBorder(new EmptyBorder(0, 0, 0, 0));
			JPanel outerPanel = new JPanel(new BorderLayout(0, 0));
			outerPanel.add(jsp, BorderLayout.CENTER);
			outerPanel.add(cptPlus1Col, BorderLayout.WEST);
			JPanel extraSubPanel = new JPanel(new BorderLayout(0, 0));
			extraSubPanel.add(outerPanel, BorderLayout.NORTH);
			return extraSubPanel;
		} catch (ExceptionGarveren eh) {
			new GarverenGUIError(eh);
			return null;
		}
	}

	/* Copies the experience and fading tables of the class node to the domain node. */
	private void syncClassToDomain(Node node) {
		try {
			if (node.isDiscreteChance()) {
				COM.garveren.HAPI.DiscreteChanceNode classNode = (COM.garveren.HAPI.DiscreteChanceNode) node
						.getAPINode();
				COM.garveren.HAPI.DiscreteChanceNode domainNode = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars
						.getDomainNodeFor(classNode);
				if (classNode.hasExperienceTable()) {
					domainNode.getExperienceTable().update(classNode.getExperienceTable());
				} else {
					domainNode.getExperienceTable().delete();
				}
				if (classNode.hasFadingTable()) {
					domainNode.getFadingTable().update(classNode.getFadingTable());
				} else {
					domainNode.getFadingTable().delete();
				}
			}
		} catch (ExceptionGarveren eh) {
			new GarverenGUIError(eh);
			window.setEnabled(false);
		}
	}

	/* LinkedList of file paths and/or case numbers. */
	private LinkedList<Data> initializeCases() {
		LinkedList<Data> list = new LinkedList<Data>();
		boolean error = false;
		try {

			domain.setNumberOfCases(0);
			for (int i = 0; i < dataSources.size(); i++) {
				final String fileName = (String) dataSources.getElementAt(i);
				// Add the file for parsing only if the file type is recognized
				// as supported.
				if (fileName.toLowerCase().endsWith(".hcs")) {
					list.add(new Data(fileName));
				} else if (fileName.toLowerCase().endsWith(".dat")) {
					// For a data file, find the range of cases it adds to the
					// domain and run through that range.

					int startOfNewCases = (int) domain.getNumberOfCases();
					try {
						domain.parseCases(fileName, new ParseListener() {
							public void parseError(int line, String message) {
								new GarverenGUIError(GarverenGUIConstants.get("str_ARG0_lb_ARG1_in_line_ARG3",
									new String[] {fileName,message,""+line }));
							}
						});
					} catch (ExceptionGarveren eh) {
							error = true;
					}

					// With nothing added, finish is below start and the loop does nothing.
					// Example: 5 cases before, file adds 3, count 8, so cases 5, 6 and 7 are
					// listed.
					int finishOfNewCases = (int) domain.getNumberOfCases() - 1;
					for (int i1 = startOfNewCases; i1 <= finishOfNewCases; i1++) {

						// Each case is repeated according to its case count,
						// at least once.
						long minFreq = Math.max(1, (long) domain.getCaseCount(i1));
						for (int i2 = 0; i2 < minFreq; i2++) {
							list.add(new Data(i1));
						}
					}
				}
			}
		} catch (ExceptionGarveren eh) {
			return null;
		}
		if (error)
			return null;
		return list;
	}

	/**
	 * Delegates to the table's default Boolean renderer and, for ticked cells only, paints the
	 * background in the colour the graph uses for that value, so the toggles act as a legend.
	 */
	private class ColorBoolRenderer implements TableCellRenderer {
		private TableCellRenderer orgRenderer;
		private SelectionsModel selectionsModel;

		public ColorBoolRenderer(TableCellRenderer orgRenderer, SelectionsModel selectionsModel) {
			this.orgRenderer = orgRenderer;
			this.selectionsModel = selectionsModel;
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = orgRenderer.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
			if (((Boolean) value).booleanValue()) {
				c.setBackground(selectionsModel.getColorAt(row, column));
			}
			return c;
		}
	}

	// ===== PRIVATE CLASSES =====

	private class Graph extends JPanel {
		private Recording recording;
		private double maxValue = 0;
		double oldMaxValue = maxValue;
		private int numberOfCases = 0;
		private final static int INTERNAL_HEIGHT = 1200;
		private final static int GRAPH_HEIGHT = 1000;
		private int extraWidth = 0;
		private final static int yOffset = 50;
		private int xOffset = 0;
		private double xScale, yScale, xScaleInverse, yScaleInverse;
		private SelectionsModel whatToPaint;
		private float strokeWidth;
		private JTextArea textReport = null;
		

		public Graph(Recording recording, SelectionsModel whatToPaint, int numberOfCases,
				double startingMaxValue) {
			this.recording = recording;
			this.whatToPaint = whatToPaint;
			// At least 10 cases of width, so short runs still get a readable axis. Margins grow
			// with the run. Example: 2000 cases give xOffset 300 and extraWidth 400, a width of
			// 2400; 10 cases get the fixed 2 and 3, a width of 15.
			this.numberOfCases = Math.max(10, numberOfCases);
			xOffset = (int) ((this.numberOfCases / 1000.0) * 150);
			extraWidth = (int) ((this.numberOfCases / 1000.0) * 200);
			if (this.numberOfCases <= 15) {
				xOffset = 2;
				extraWidth = 3;
			}
			maxValue = startingMaxValue;
			if (!SettingsParser.getPreferences().useTheme)
				this.setBackground(Color.WHITE);
		}
		
		private void setTextReport(JTextArea jTextArea) {
			this.textReport = jTextArea;
		}

		public void paint(Graphics g) {
			// Draws the axes and every selected value's full line. The stroke width is the smaller
			// of the width/height ratio and its inverse. Example: width 2400 against 1200 gives
			// min(2, 0.5) = 0.5. If plotting raised maxValue, the points were drawn with the old
			// scale, so the whole graph is painted again.
			super.paint(g);
			// Pedestrian scaling code below.
			Graphics2D g2d = (Graphics2D) g;
			Stroke originalStroke = g2d.getStroke();			
			xScale = ((double) getWidth()) / ((double) (numberOfCases + extraWidth));
			yScale = (double) getHeight() / (double) INTERNAL_HEIGHT;
			xScaleInverse = (double) (numberOfCases + extraWidth) / (double) getWidth();
			yScaleInverse = (double) INTERNAL_HEIGHT / (double) getHeight();
			g2d.scale(xScale, yScale);
			strokeWidth = (float) Math.min((numberOfCases + extraWidth) / (double) INTERNAL_HEIGHT,
					(double) INTERNAL_HEIGHT / (double) (numberOfCases + extraWidth));
			g2d.setStroke(new BasicStroke(strokeWidth));
			oldMaxValue = maxValue;
			paintAxes(g2d);
			for (int i = 0; i < whatToPaint.values.length; i++) {
				if (whatToPaint.values[i]) {
					plotAllResults(g2d, i, whatToPaint.getColorAt(i, i));
				}
			}
			g2d.scale(xScaleInverse, yScaleInverse);
			g2d.setStroke(originalStroke);
			if (maxValue != oldMaxValue)
				paint(g);
		}
		
		/**
		 * Only Marginals recordings produce text; for experience counts this does nothing.
		 */
		public void incrementalUpdateText(int caseNumber){
			if(recording instanceof Marginals){
				try {
					textReport.append(((Marginals)recording).getTextReportLine(caseNumber));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Draws only one case's points, reusing the scales and stroke computed by the last paint;
		 * if a point raised maxValue the whole graph is repainted through the same graphics, which
		 * is disposed at the end.
		 */
		public void incrementalPaint(int caseNumber) {
			// Pedestrian scaling code below.
			Graphics2D g2d = (Graphics2D) getGraphics();
			Stroke originalStroke = g2d.getStroke();
			g2d.scale(xScale, yScale);

			g2d.setStroke(new BasicStroke(strokeWidth));

			oldMaxValue = maxValue;
			for (int i = 0; i < whatToPaint.values.length; i++) {
				if (whatToPaint.values[i]) {
					plotResult(g2d, caseNumber, i, whatToPaint.getColorAt(i, i));
				}
			}
			g2d.scale(xScaleInverse, yScaleInverse);
			g2d.setStroke(originalStroke);

			if (maxValue != oldMaxValue)
				paint(g2d);
			g2d.dispose();
		}

		/**
		 * Draws the case axis at y = 1050 with ticks every step cases, and the value axis with
		 * eleven labelled ticks from 0 to maxValue. Example: 500 cases give 50 labels and step 50;
		 * 35 cases give 3 labels and step 10; 25 cases give 2 labels and step 1.
		 */
		private void paintAxes(Graphics2D g2d) {
			g2d.drawLine(xOffset, GRAPH_HEIGHT + yOffset, numberOfCases + xOffset, GRAPH_HEIGHT
					+ yOffset);			
			int step = 1;
			int numberOfLabels = numberOfCases / 10;
			if (numberOfLabels <= 2) {
				step = 1;
			} else if (numberOfLabels <= 10) {
				step = 10;
			} else if (numberOfLabels <= 100) {
				step = numberOfLabels - (numberOfLabels % 10);
			} else if (numberOfLabels <= 1000) {
				step = numberOfLabels - (numberOfLabels % 100);
			} else if (numberOfLabels <= 10000) {
				step = numberOfLabels - (numberOfLabels % 1000);
			} else if (numberOfLabels <= 100000) {
				step = numberOfLabels - (numberOfLabels % 10000);
			} else {
				step = 1000000;
			}
			
			Object originalRenderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			Font tmpFont = g2d.getFont();
			Font qFont = new Font("Courier", Font.BOLD, 10);
			// The font transform undoes the graph scaling so the text is not stretched, and
			// rotates the case labels by 30 degrees.
			AffineTransform t = new AffineTransform();
			t.scale(xScaleInverse, yScaleInverse);
			t.rotate(Math.PI / 6);
			g2d.setFont(qFont.deriveFont(t));			
			
			for (int i = 0; i < numberOfCases; i += step) {
				// Tick marks use the original anti-aliasing setting, labels
				// are anti-aliased.
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, originalRenderingHint);
				g2d.drawLine(xOffset + i, GRAPH_HEIGHT + yOffset - 5, xOffset + i, GRAPH_HEIGHT
						+ yOffset + 5);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				// Labels are one-based: with step 1 case i is shown as i + 1; with larger steps
				// the first tick reads 1 and the others show i.
				if (step >= 10) {
					g2d.drawString("" + ((i == 0) ? 1 : i), xOffset + i, 1100);
				} else {
					g2d.drawString("" + (i + 1), xOffset + i, 1100);
				}
			}

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, originalRenderingHint);
			AffineTransform t3 = new AffineTransform();
			t3.scale(xScaleInverse, yScaleInverse);
			// Shifts the value labels left so they sit beside the axis rather than on it.
			t3.translate(-50,0);			
			g2d.setFont(qFont.deriveFont(t3));
			for (int i = 0; i < 11; i++) {
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, originalRenderingHint);
				g2d.drawLine(xOffset - (xOffset / 20), GRAPH_HEIGHT - i * 100 + yOffset, xOffset
						+ (xOffset / 20), GRAPH_HEIGHT - i * 100 + yOffset);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				
				// Example: maxValue 1 gives labels 0.0, 0.1 up to 1.0 at heights 1050 down to 50.
				String temp = "             " + GarverenGUIUtils.printDouble(maxValue / 10.0 * i, 1);				
				// Right-align the label to six characters.
				temp = temp.substring(temp.length() -6);
					g2d.drawString(temp, xOffset, GRAPH_HEIGHT - i * 100 + yOffset + 5);					
				
			}		
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, originalRenderingHint);
			g2d.setFont(tmpFont);			
		}

		/**
		 * Connects every recorded value of column i. Point 0 repeats point 1; with a single
		 * recording it is moved one unit right so the polyline has some length and shows a mark.
		 * Example: value 0.25 with maximum 1 maps to y = 1000 - 250 + 50 = 800.
		 */
		private void plotAllResults(Graphics2D g2d, int i, Color c) {
			if (recording.getSize() == 0)
				return;
			int[] xPoints = new int[recording.getSize() + 1];
			int[] yPoints = new int[recording.getSize() + 1];
			for (int i2 = 0; i2 < recording.getSize(); i2++) {
				xPoints[i2 + 1] = i2 + xOffset;
				double tableValue = recording.getResult(i2, i);
				setNewMaxValue(tableValue);
				yPoints[i2 + 1] = GRAPH_HEIGHT - (int) (GRAPH_HEIGHT * tableValue / oldMaxValue)
						+ yOffset;
			}
			if (recording.getSize() == 1) {
				xPoints[0] = xPoints[1] + 1;
				yPoints[0] = yPoints[1];
			} else {
				xPoints[0] = xPoints[1];
				yPoints[0] = yPoints[1];
			}

			g2d.setColor(c);
			g2d.drawPolyline(xPoints, yPoints, xPoints.length);
		}

		/**
		 * Both points coincide, so this marks a single spot for one case and value.
		 */
		private void plotResult(Graphics g, int case_number, int column, Color c) {
			Graphics2D g2d = (Graphics2D) g;

			int[] xPoints = new int[2];
			int[] yPoints = new int[2];

			xPoints[0] = case_number + xOffset;
			double tableValue = recording.getResult(case_number, column);
			setNewMaxValue(tableValue);
			yPoints[0] = GRAPH_HEIGHT - (int) (GRAPH_HEIGHT * tableValue / oldMaxValue) + yOffset;
			xPoints[1] = xPoints[0];
			yPoints[1] = yPoints[0];

			g2d.setColor(c);
			g2d.drawPolyline(xPoints, yPoints, xPoints.length);
		}

		/**
		 * Only raises the maximum, rounding it to a tidy bound. Up to 1.05 gives 1; up to 10 gives
		 * 10; up to 100 gives the next multiple of 10 above, so 37 gives 40 and 40 gives 50; up to
		 * 1000 the next multiple of 100 above; beyond that the smallest multiple of 1000 not below
		 * it, so 1500 gives 2000.
		 */
		private void setNewMaxValue(double tableValue) {
			if (tableValue < maxValue) {
				return;
			}
			maxValue = tableValue;
			if (maxValue <= 1.05) {
				maxValue = 1;
			} else if (maxValue <= 10.0) {
				maxValue = 10;
			} else if (maxValue <= 100.0) {
				maxValue = Math.abs(maxValue + 10 - (maxValue % 10));
			} else if (maxValue <= 1000.0) {
				maxValue = Math.abs(maxValue + 100 - (maxValue % 100));
			} else {
				double tempI = 0;
				while (maxValue > tempI) {
					tempI += 1000;
				}
				maxValue = tempI;
			}
		}
	}

	/**
	 * Holds one on/off flag per plotted value and shows them as one row (COLUMNS) or one column
	 * (ROWS); Graph reads values directly and the renderer uses the same colours. The first value
	 * starts on so a new graph shows a line.
	 */
	private class SelectionsModel extends AbstractTableModel {
		boolean[] values;
		Color[] colors = { Color.DARK_GRAY, Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA,
				Color.ORANGE, Color.PINK, Color.RED, Color.YELLOW };

		public static final int ROWS = 1;
		public static final int COLUMNS = 2;

		private int rowsOrColumns = 0;

		public SelectionsModel(int numberOfValues, int rowsOrColumns) {
			this.rowsOrColumns = rowsOrColumns;
			values = new boolean[numberOfValues];
			values[0] = true;
		}

		public int getColumnCount() {
			if (rowsOrColumns == COLUMNS) {
				return values.length;
			} else {
				return 1;
			}
		}

		public int getRowCount() {
			if (rowsOrColumns == COLUMNS) {
				return 1;
			} else {
				return values.length;
			}
		}

		public Color getColorAt(int rowIndex, int columnIndex) {
			if (rowsOrColumns == COLUMNS) {
				// Colours repeat every nine values. Example: value 10 uses colors[1].
				return colors[columnIndex % colors.length];
			} else {
				return colors[rowIndex % colors.length];
			}
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowsOrColumns == COLUMNS) {
				return new Boolean(values[columnIndex]);
			} else {
				return new Boolean(values[rowIndex]);
			}
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (rowsOrColumns == COLUMNS) {
				values[columnIndex] = ((Boolean) aValue).booleanValue();
			} else {
				values[rowIndex] = ((Boolean) aValue).booleanValue();
			}
			// The table's mouse listener also validates and repaints the window after a click,
			// which makes the graph redraw with the new selection.
			validateGraphs();
		}

		public Class getColumnClass(int columnIndex) {
			return Boolean.class;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

	}

	/* Struct for storing data about data. */
	private class Data {
		/**
		 * An entry of the case list: either a case file to parse or the index of a case already
		 * stored in the domain by initializeCases.
		 */
		public static final int CASE_FILE = 1;
		public static final int DATA_FILE = 2;
		private int caseNumber = -1;
		private int dataType = -1;
		private String fileName = null;

		/* Create a data object representing a case file. */
		public Data(String fileName) {
			dataType = CASE_FILE;
			this.fileName = fileName;
		}

		/* Create a data object representing a case of a data file. */
		public Data(int caseNumber) {
			dataType = DATA_FILE;
			this.caseNumber = caseNumber;
		}

		/* Enter the data represented by this data object into the domain. */
		public void enterData() throws ExceptionGarveren {
			// A case file is parsed each time it is entered; a data-file case is entered by its
			// index in the domain's case set.
			if (dataType == CASE_FILE) {
				domain.parseCase(fileName, new ParseListener() {
					public void parseError(int line, String message) {
						new GarverenGUIError(GarverenGUIConstants.get("str_ARG0_lb_ARG1_in_line_ARG3",
								new String[] {fileName ,message,""+ line }));
					}
				});
			} else if (dataType == DATA_FILE) {
				domain.enterCase(caseNumber);
			}
		}
	}

	private abstract class Recording {
		/**
		 * Keeps one array per record call; tableSize is the experience table's size for experience
		 * counts or the state count for marginals. getResult takes the position of the recording
		 * and a column within it.
		 */
		public final static int EXPERIENCE_COUNTS = 1;
		public final static int MARGINALS = 2;
		protected COM.garveren.HAPI.DiscreteChanceNode node = null;
		protected int tableSize = -1;
		protected ArrayList<double[]> tableRecordings = null;
		protected Node guiNode = null;

		private Recording(Node guiNode, COM.garveren.HAPI.DiscreteChanceNode node, int type)
				throws ExceptionGarveren {
			this.guiNode = guiNode;
			tableRecordings = new ArrayList<double[]>();
			this.node = node;
			if (type == EXPERIENCE_COUNTS) {
				this.tableSize = (int) this.node.getTable().getSize();
			} else if (type == MARGINALS) {
				this.tableSize = this.node.getNumberOfStates();
			}
		}

		/* Do the actual recordning. */
		public abstract int record() throws ExceptionGarveren;

		/* Get the value recorded in the input column and time. [time, column] */
		public double getResult(int caseNo, int column) {
			return this.tableRecordings.get(caseNo)[column];
		}

		/* Returns the api node for this recording. */
		public COM.garveren.HAPI.DiscreteChanceNode getAPINode() {
			return node;
		}

		public Node getGUINode() {
			return this.guiNode;
		}

		public int getSize() {
			return tableRecordings.size();
		}

		/* Shows the node name in the combo boxes. */
		public String toString() {
			return guiNode.toString();
		}
	}

	private class ExperienceCounts extends Recording {
		public ExperienceCounts(Node guiNode, COM.garveren.HAPI.DiscreteChanceNode node)
				throws ExceptionGarveren {
			super(guiNode, node, EXPERIENCE_COUNTS);
		}

		public int record() throws ExceptionGarveren {
			// Stores the array returned by getData for the node's experience table after the
			// current case.
			Table table = node.getExperienceTable();
			// Appends one array per recorded case, so the index of a recording is its zero-based
			// position among the recorded cases.
			tableRecordings.add(table.getData());
			return tableRecordings.size() - 1; // Return the unique recording
												// number.
		}
	}

	private class Marginals extends Recording {
		public Marginals(Node guiNode, COM.garveren.HAPI.DiscreteChanceNode node) throws ExceptionGarveren {
			super(guiNode, node, MARGINALS);
		}

		public int record() throws ExceptionGarveren {

			// Takes a belief for every state of the node, in state order, as the domain was last
			// propagated.
			double[] belief = new double[this.tableSize];
			for (int i = 0; i < tableSize; i++) {
				belief[i] = node.getBelief(i);
			}
			tableRecordings.add(belief);
			return tableRecordings.size() - 1; // Return the unique recording
												// number.
		}
		
		/**
		 * Formats one recorded case as comma-separated beliefs, preceded for case 0 by a node line
		 * and a header of state labels. Example with states a and b: "case, a, b" then "0, 0.3,
		 * 0.7". Case numbers are zero-based.
		 */
		public String getTextReportLine(int caseNumber) throws ExceptionGarveren {
			String result = "";
			int statesNumber = node.getNumberOfStates();
			if(caseNumber == 0) {
				 result += "Node: " + node.getName() + " (" + node.getLabel() + ")" +"\n";
				result += "case";
				for(int i = 0; i < statesNumber; i++) {
					result += ", " + GarverenGUIUtils.getNodeStateLabel(node ,i);
				}
				result += "\n";
			}
			result += "" + (caseNumber);
			for(long i = 0; i < statesNumber; i++) {
				result += ", " + this.getResult(caseNumber, (int)i);
			}
			result +="\n";
			return result;
		}
		
		/**
		 * Joins every recorded line, so the header appears once, before case 0.
		 */
		public String getTextReport() throws ExceptionGarveren {
			String result = "";
			int size = this.tableRecordings.size();
			for(int i = 0; i < size; i++) {
				result += getTextReportLine(i);
			}
			return result;
		}
	}

	private interface CallBack {
		public void call();
	}

	/* Stops the adaptation and restores the network state when the dialog closes. */
	private class CloseListener implements WindowListener {
		public CloseListener() {
		}

		public void windowClosing(WindowEvent e) {
		}

		public void windowClosed(WindowEvent e) {
			if (adaptationTimer != null) { // Only set once the adaptation
											// panel has been shown.
				try {
					while (performingAdaptation || adaptationTimer.isRunning()) {
						adaptationTimer.stop();
						Thread.sleep(500);
					}
				} catch (Exception eee) {
					new GarverenGUIError(eee);
				}
			}
			try {
				projectFrame.beliefBars.transferTablesToClass();
				domain.setNumberOfCases(0);
				projectFrame.getBeliefBarPanel().tree.paintInconcistent = true;
				projectFrame.getBeliefBarPanel().propagateIfNecessary();
				Garveren.mainFrame.repaint();
			} catch (ExceptionGarveren eh) {
				new GarverenGUIError(eh);
			}
		}

		public void windowActivated(WindowEvent e) {
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {
		}
	}
}
