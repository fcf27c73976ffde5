/*
 * Abstract base for analysis dialogs over a belief network that builds the shared Swing parts: a
 * tab of group checkboxes plus a custom node group, a button row, an evidence selection list, and
 * the GroupDefiner window for editing the custom group. Subclasses supply createContent and
 * getPerformButton, and must assign groupDefiner before the Define button can be pressed. Pressing
 * Define seeds groupDefiner with customGroupData; its OK button calls setGroup on this dialog,
 * which replaces customGroupData. The evidence helpers snapshot findings into list items so they
 * can be re-entered later, and generateSubsets, costOfOmission and the relative-difference tests
 * support subset-based analyses. The dialog disposes itself when its network frame closes or
 * changes mode.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteFunctionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.UtilityNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Subclasses build their main panel in createContent and usually combine it with getButtonPanel;
 * the raw JList and Vector uses are why unchecked warnings are suppressed.
 */
@SuppressWarnings("unchecked")
public abstract class GarverenAnalysisDialog extends JDialog {
	/**
	 * Network frame that supplies the belief bar panel, the network panel and its node list, and
	 * the close and mode events.
	 */
	GarverenNetworkFrame projectFrame;
	GroupDefiner groupDefiner;
	/**
	 * Index 0 is the no-group entry, followed by the named groups in getGroupNames order, so
	 * groups[i] matches checks[i] for every i below groups.length.
	 */
	GroupOfNodes [] groups;
	BeliefBarPanel beliefPanel;
	/**
	 * Returned as the preferred size whatever the content, so subclasses change this field to size
	 * the dialog.
	 */
	Dimension minimum = new Dimension(600, 300);
	/**
	 * One entry longer than groups; the extra last checkbox is the custom-group switch.
	 */
	JCheckBox [] checks;
	JButton defineGroup;
	JButton addToGroup;
	JButton removeFromGroup;
	JList customGroup;
	/**
	 * Backing vector of the customGroup list; setGroup replaces it with a copy, so code must read
	 * the field each time rather than keep a reference.
	 */
	Vector<ListItem> customGroupData;
	HelpPanel	helpPanel;
	String helpPage = null;
	/**
	 * Longest node title NodeWrapper.toString shows before cutting the rest off.
	 */
	protected static int maxTitleLength = 25;
	protected int listTabSize = 6;
	/**
	 * Relative-difference thresholds of 2% and 5%; isSufficient and isImportant take their
	 * threshold as an argument instead of reading these fields.
	 */
	protected double sufficiency = 0.02;
	protected double importance = 0.05;
	JButton ok;
	JButton cancel;
	JButton perform;
	JButton help;
	JButton tableView;

	/**
	 * Layout modes for getButtonPanel; any other value shows only the help button (and the table
	 * view for SEDialog).
	 */
	protected static final int OK_PERFORM_CANCEL = 0;
	protected static final int CLOSE_PERFORM = 1;

	/**
	 * Owned by the main frame and made resizable; the belief panel is read from the frame once,
	 * here.
	 */
	GarverenAnalysisDialog(GarverenNetworkFrame projectFrame, String title, boolean modal) {
		super(Garveren.mainFrame, title, modal);
		this.projectFrame = projectFrame;
		beliefPanel = projectFrame.getBeliefBarPanel();
		super.setResizable(true);
		setUpListeners();
		helpPanel = new HelpPanel(this);
	}

	/**
	 * Variant owned by another dialog, for analysis windows opened from within a dialog.
	 */
	GarverenAnalysisDialog(JDialog owner, GarverenNetworkFrame projectFrame, String title, boolean modal) {
		super(owner, title, modal);
		this.projectFrame = projectFrame;
		beliefPanel = projectFrame.getBeliefBarPanel();
		setUpListeners();
		helpPanel = new HelpPanel(this);
	}

	/**
	 * Non-modal variant owned by the main frame, as JDialog(Frame, String) creates a non-modal
	 * dialog.
	 */
	GarverenAnalysisDialog(GarverenNetworkFrame projectFrame, String title) {
		super(Garveren.mainFrame, title);
		this.projectFrame = projectFrame;
		beliefPanel = projectFrame.getBeliefBarPanel();
		setUpListeners();
		helpPanel = new HelpPanel(this);
	}

	/**
	 * Both listeners dispose the dialog, because its controls refer to nodes of a network that is
	 * closing or leaving the mode it was opened in.
	 */
	protected void setUpListeners() {
		projectFrame.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				GarverenAnalysisDialog.this.dispose();
			}
		});
		projectFrame.addModeChangeListener(new GarverenNetworkFrame.ModeChangeListener() {
			public void modeChanged(int newMode) {
				GarverenAnalysisDialog.this.dispose();
			}
		});
	}

	protected abstract JPanel createContent() throws ExceptionGarveren;

	/**
	 * Starts from the layout's size but overwrites both width and height with minimum, so content
	 * never enlarges the preferred size.
	 */
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		d.setSize(minimum.getWidth(), minimum.getHeight());
		return d;
	}

	protected JPanel createInfoVarsTab() throws ExceptionGarveren {
		return createInfoVarsTab(false);
	}

	/**
	 * Example with two named groups A and B: checks holds No group, A, B, Custom (four rows) and
	 * groups holds No group, A, B. CG inclusion comes from the argument, decision inclusion from
	 * includeDecisions().
	 */
	protected JPanel createInfoVarsTab(boolean includeCG) throws ExceptionGarveren {
		JPanel p = new JPanel(new BorderLayout());
		String [] groupNames = getGroupNames(projectFrame.getNetworkPanel().getHome());
		JPanel leftPanel = new JPanel(new GridLayout(groupNames.length + 2, 1));
		checks = new JCheckBox[groupNames.length + 2];
		groups = new GroupOfNodes[groupNames.length+1];
		checks[0] = new JCheckBox(GarverenGUIConstants.get("VOI_No_Group"));
		groups[0] = new GroupOfNodes(GarverenGUIConstants.get("VOI_No_Group"), 
				projectFrame.getNetworkPanel().nodeList, includeCG, includeDecisions()); 
		leftPanel.add(checks[0]);
		// Runs from 1 to checks.length-2, leaving the first slot for the no-group entry and the
		// last for the custom-group checkbox.
		for (int i=1; i<checks.length-1; i++) {
			checks[i] = new JCheckBox(groupNames[i-1]);
			groups[i] = new GroupOfNodes(groupNames[i-1], 
					projectFrame.getNetworkPanel().nodeList, 
					includeCG, 
					includeDecisions());
			leftPanel.add(checks[i]);
		}
		// Only this last checkbox gets a listener; it enables the custom list and its buttons.
		checks[checks.length-1] = new JCheckBox(GarverenGUIConstants.get("VOI_Custom_Group"));
		checks[checks.length-1].addActionListener(new EnableCustomGroupListener());
		leftPanel.add(checks[checks.length-1]);
		JPanel leftAnchor = new JPanel(new BorderLayout());
		leftAnchor.add(leftPanel, BorderLayout.NORTH);
		JLabel leftHeading = new JLabel(GarverenGUIConstants.get("Include_groups"));
		JPanel leftContent = new JPanel(new BorderLayout());
		leftContent.add(leftHeading, BorderLayout.NORTH);
		leftContent.add(new JScrollPane(leftAnchor));


		customGroupData = new Vector<ListItem>();
		customGroup = new JList(customGroupData);
		customGroup.setBorder(BorderFactory.createLoweredBevelBorder());
		// Remove is usable only while a row of the custom list is selected.
		customGroup.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				removeFromGroup.setEnabled(customGroup.getSelectedIndex() >=0);
			}
		});
		// The list and both buttons stay disabled until the custom-group checkbox is ticked.
		customGroup.setEnabled(false);

		JPanel rightPanel = new JPanel(new BorderLayout());
		JScrollPane sp = new JScrollPane(customGroup);
		sp.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Custom_group")));
		rightPanel.add(sp);
		defineGroup = new JButton(GarverenGUIConstants.get("Define"));
		defineGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Seeds the definer with the current custom group and sets MODE_GROUP, so its OK
				// button writes back through setGroup.
				groupDefiner.setGroup(customGroupData);
				groupDefiner.setMode(GroupDefiner.MODE_GROUP);
				groupDefiner.pack();
				GarverenGUIUtils.placeNextTo(GarverenAnalysisDialog.this, groupDefiner);
				groupDefiner.setVisible(true);
			}
		});

		defineGroup.setEnabled(false);
		removeFromGroup = new JButton(GarverenGUIConstants.get("Remove"));
		removeFromGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removal goes through ListItem.equals, which compares nodes; setListData is then
				// called again because the JList does not see direct edits to the vector.
				Object[] sel = customGroup.getSelectedValuesList().toArray();
				for (Object o:sel) customGroupData.remove(o);
				customGroup.setListData(customGroupData);
			}
		});
		removeFromGroup.setEnabled(false);
		JPanel bottomPanel = new JPanel(new FlowLayout()); 
		bottomPanel.add(removeFromGroup);
		bottomPanel.add(defineGroup);
		rightPanel.add(bottomPanel, BorderLayout.SOUTH);
		p.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftContent, rightPanel));
		return p;
	}

	/**
	 * Two formats are read. The first is a comma list of IDs in HR_Groups_IDs, each name read from
	 * HR_Group_<id>_Name; for example "3,7" reads HR_Group_3_Name and HR_Group_7_Name.
	 * StringTokenizer drops empty tokens and does not trim spaces.
	 */
	protected String[] getGroupNames(NetworkModel model) throws ExceptionGarveren {
		String gtokens = model.getAttribute("HR_Groups_IDs");
		if (gtokens != null && gtokens.trim().length() != 0) {
			StringTokenizer st = new StringTokenizer(gtokens, ",");
			Vector<String> tokens = new Vector();
			while (st.hasMoreTokens()) 
				tokens.add(st.nextToken());
			String[] names = new String[tokens.size()];
			for (int i=0; i<tokens.size(); i++) {
				names[i] = model.getAttribute("HR_Group_" + tokens.get(i) + "_Name");
			}
			return names;
		}
		// Second format: a count plus tab-separated names; a non-numeric count makes parseInt
		// throw NumberFormatException out of this method.
		String ngroups = model.getAttribute("HR_Groups_UserGroupsNo");
		int no = (ngroups == null || ngroups.length() == 0 ? 0 : Integer.parseInt(ngroups));
		if (no == 0) {
			return new String[] {};
		}
		String groupNames = model.getAttribute("HR_Groups_GroupNames");
		if (groupNames == null || groupNames.length() == 0) {
			return new String[] {};
		}
		// Count 3 with "A\tB" gives A, B and a null third name; count 1 with "A\tB" stops after A
		// and ignores the rest.
		String[] names = new String[no];
		int nextTab = groupNames.indexOf('\t');
		int index = 0;
		while (nextTab >= 0 && index < names.length) {
			names[index++] = groupNames.substring(0, nextTab);
			groupNames = groupNames.substring(nextTab+1);
			nextTab = groupNames.indexOf('\t');
		}
		// The text after the last tab is the final name, stored only if a slot is left.
		if (index < names.length) 
			names[index] = groupNames;
		return names;
	}

	/**
	 * Copies the vector so later edits in the definer's groupData do not leak into
	 * customGroupData; other modes are ignored here.
	 */
	public void setGroup(Vector<ListItem> group, int mode) {
		switch(mode) {
		case GroupDefiner.MODE_GROUP:
			customGroupData = new Vector(group);
			customGroup.setListData(customGroupData);
			break;
		default:
			break;
		}
	}

	protected Vector<ListItem> customGroupNodes(Node target) {
		return customGroupNodes(target, false, false);
	}

	/**
	 * Scans the belief panel's current domain, skipping target. Discrete chance nodes are always
	 * included, CG and decision nodes only when flagged. On an API error the message is shown and
	 * the nodes gathered so far are returned.
	 */
	protected Vector<ListItem> customGroupNodes(Node target, boolean includeCG, boolean includeDecisions) {
		Vector<ListItem> nodes = new Vector<ListItem>();
		BeliefBarPanel beliefPanel = projectFrame.getBeliefBarPanel();
		try {
			for (Node node:beliefPanel.getDomain().getNodes()) {
				if (node == target)
					continue;
				if (node instanceof DiscreteChanceNode) {
					nodes.add(new ListItem((DiscreteChanceNode)node));
				} else if (includeCG && (node instanceof ContinuousChanceNode)) {
					nodes.add(new ListItem((ContinuousChanceNode)node));
				} else if (includeDecisions && (node instanceof DiscreteDecisionNode)) {
					nodes.add(new ListItem((DiscreteDecisionNode)node));
				}
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e.getMessage());
		}    
		return nodes;
	}

	/**
	 * Left half holds help and right half the action buttons. ok, perform and cancel are created
	 * for every mode, so the fields are set after this call even when a button is not shown;
	 * getPerformButton is called here, so subclass state it needs must be ready first.
	 */
	protected JPanel getButtonPanel(int mode) {
		JPanel p = new JPanel(new GridLayout(1,2));
		JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		// Table view button, always disabled
		tableView = new JButton("Table view");
		tableView.setEnabled(false);
		// Only SEDialog subclasses show the table view button.
		if (this instanceof SEDialog) {
			rightPanel.add(tableView);
		}


		ok = getOKButton();
		perform = getPerformButton();
		cancel = getCancelButton();
		if (mode == OK_PERFORM_CANCEL)
			rightPanel.add(ok);   
		if (mode == OK_PERFORM_CANCEL || mode == CLOSE_PERFORM)
			rightPanel.add(perform);
		if (mode == OK_PERFORM_CANCEL || mode == CLOSE_PERFORM)
			rightPanel.add(cancel);
		// In CLOSE_PERFORM the cancel button stays a plain dispose but is labelled as a close
		// button.
		if (mode == CLOSE_PERFORM) 
			cancel.setText(GarverenGUIConstants.get("CLOSE_BUTTON_LABEL"));

		help = getHelpButton();
		leftPanel.add(help);
		p.add(leftPanel);
		p.add(rightPanel);

		return p;
	}

	/**
	 * Disposes the dialog and then calls containsUnsavedChanges(true) on the network panel; any
	 * exception is reported through GarverenGUIError.
	 */
	protected JButton getOKButton() {
		JButton b = new JButton(GarverenGUIConstants.get("OK_button"));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					GarverenAnalysisDialog.this.dispose();
					GarverenAnalysisDialog.this.projectFrame.getNetworkPanel().containsUnsavedChanges(true);
				} catch (Exception ex) {
					new GarverenGUIError(ex);
				}
			}
		});
		return b;
	}

	protected JButton getCancelButton() {
		JButton b = new JButton(GarverenGUIConstants.get("cancel_button"));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GarverenAnalysisDialog.this.dispose();
			}
		});
		return b;
	}

	/**
	 * helpPage is captured when the button is built, so subclasses must set it before calling
	 * getButtonPanel; later changes are not seen.
	 */
	protected JButton getHelpButton() {
		JButton b = new JButton(GarverenGUIConstants.get("help_button"));
		b.addActionListener(new HelpListener(helpPage));
		return b;
	}

	protected abstract JButton getPerformButton();

	/**
	 * Re-enters each snapshot in vector order; items without a snapshot do nothing.
	 */
	protected void enterEvidence(Vector<EvidenceListItem> events) throws ExceptionGarveren {
		for (int i = 0; i<events.size(); i++) 
			events.get(i).enterEvidence();
	}

	protected NodeList getEvidenceNodes() {
		return getEvidenceNodes(false);
	}

	/**
	 * Utility and function nodes are skipped before evidenceIsEntered is checked, and decision
	 * nodes too when skipDecisions is set; errors are shown and a partial list returned.
	 */
	protected NodeList getEvidenceNodes(boolean skipDecisions) {
		NodeList evidence = new NodeList();
		try {
			for (Node node:beliefPanel.getDomain().getNodes()) {
				if (node instanceof UtilityNode || node instanceof FunctionNode || node instanceof DiscreteFunctionNode)
					continue;

				if (skipDecisions && (node instanceof DiscreteDecisionNode)) 
					continue;
				if (node.evidenceIsEntered()) {
					evidence.add(node);
				}
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e.getMessage());
		}    
		return evidence;
	}

	/**
	 * Uses Function.evidenceIsEntered(false, node) as the test; only discrete and continuous
	 * chance nodes produce items, so evidence on other kinds is left out. Each item copies the
	 * finding at construction, which lets it be restored after retraction.
	 */
	protected Vector<EvidenceListItem> getEvidence() {
		Vector<EvidenceListItem> evidence = new Vector<EvidenceListItem>();
		try {
			for (Node node:beliefPanel.getDomain().getNodes()) {
				if (node instanceof UtilityNode)
					continue;
				if (!Function.evidenceIsEntered(false, node)) 
					continue;
				if (node instanceof DiscreteChanceNode) {
					evidence.add(new DiscreteEvidenceListItem((DiscreteChanceNode)node));
				} 
				if (node instanceof ContinuousChanceNode) {
					evidence.add(new ContinuousEvidenceListItem((ContinuousChanceNode)node));
				}
			}
		} catch (ExceptionGarveren e) {
			e.printStackTrace();
			new GarverenGUIError(e.getMessage());
		}    
		return evidence;
	}


	/**
	 * The list must use a DefaultListModel or the cast throws ClassCastException; selected items
	 * re-enter their evidence in list order.
	 */
	protected void enterSelectedEvidence(JList evidenceList) throws ExceptionGarveren {
		DefaultListModel dlm = (DefaultListModel)evidenceList.getModel();
		for (int i=0; i<dlm.size(); i++) {
			if (evidenceList.isSelectedIndex(i)) {
				((EvidenceListItem)dlm.get(i)).enterEvidence();
			}
		}
	}

	protected Vector<EvidenceListItem> getEvidenceVector(JList evidenceList) 
	throws ExceptionGarveren {
		DefaultListModel dlm = (DefaultListModel) evidenceList.getModel();
		Vector<EvidenceListItem> events = new Vector<EvidenceListItem>();
		for (int i=0; i<dlm.getSize(); i++) {
			if (evidenceList.isSelectedIndex(i)) {
				events.add((EvidenceListItem)dlm.getElementAt(i));
			}
		}
		return events;
	}

	/**
	 * Joins the selected items' titles, each followed by a space, e.g. "A B "; with no selection
	 * the result is the empty string.
	 */
	protected String getSelectedEvidence(JList evidenceList) 
	throws ExceptionGarveren {
		String selected = "";
		DefaultListModel dlm = (DefaultListModel) evidenceList.getModel();
		for (int i=0; i<dlm.getSize(); i++) {
			if (evidenceList.isSelectedIndex(i)) {
				selected += ((EvidenceListItem)dlm.getElementAt(i));
				selected += " ";
			}
		}
		return selected;
	}

	/**
	 * Walks all 2^n 0/1 vectors for n findings, trying 0 before 1 at each depth, so vectors come
	 * out in binary counting order with the first finding as the most significant bit. Vectors
	 * with more ones than noInEvidence are dropped at the leaf, and nothing is produced for no
	 * findings. Example, n=2 and noInEvidence=1: [0,0], [0,1], [1,0].
	 */
	protected void generateSubsets(
			int[] path, 
			int k, 
			Vector<EvidenceListItem> findings, 
			Vector<int[]> subsets, 
			int noInState,
			int noInEvidence) {
		if (k == findings.size()) {
			// Pruning only at the leaf means every branch is still walked; path must be at least
			// findings.size() long and the first call passes k=0 and noInState=0.
			if (findings.size() <= 0 || 
					noInState > noInEvidence) {
				return;
			}
			int [] s = new int[findings.size()];
			for (int i=0; i<findings.size(); i++) {
				s[i] = path[i];
			}
			subsets.add(s);
			return;
		}
		for (int j=0; j<2; j++) { 
			path[k] = j;
			generateSubsets(path, k+1, findings, subsets, noInState + j, noInEvidence);
		}
	}

	protected JTextArea getTextArea() {
		return getTextArea(8, 20);
	}

	/**
	 * Read-only wrapped text area that takes the dialog's background and listTabSize tabs, used
	 * for report output.
	 */
	protected JTextArea getTextArea(int r, int c) {
		JTextArea txt = new JTextArea(r, c);
		txt.setEditable(false);
		txt.setLineWrap(true);
		txt.setWrapStyleWord(true);
		txt.setDisabledTextColor(Color.black);
		txt.setBackground(this.getBackground());
		txt.setTabSize(listTabSize);
		return txt;
	}

	/**
	 * Kullback–Leibler divergence sum p ln(p/q) in natural logs. Zero p terms add nothing; q=0
	 * where p>0, or arrays of different lengths, give infinity. Example: p=[0.5,0.5],
	 * q=[0.25,0.75] gives 0.3466 - 0.2027 = 0.1438.
	 */
	protected double costOfOmission(double[] p, double[] q) {
		double result = 0.0;
		if (p.length != q.length) return Double.POSITIVE_INFINITY;
		for (int i = 0; i<p.length; i++) {
			if (p[i] != 0.0) {
				if (q[i] == 0.0) 
					return Double.POSITIVE_INFINITY;
				result += p[i]*Math.log(p[i]/q[i]);
			}
		}
		return result;
	}

	// Relative difference |p/q - 1|
	protected double d(double p, double q) {
		// q=0 gives infinity, so isSufficient is then false and isImportant true; p=0.505, q=0.5
		// gives 0.01.
		if (q == 0.0) {
			return Double.POSITIVE_INFINITY;
		}
		return Math.abs(p/q - 1);
	}

	/**
	 * Strict comparison: a difference exactly equal to s is neither sufficient nor important.
	 */
	protected boolean isSufficient(double p, double q, double s) {
		return d(p, q) < s;
	}

	protected boolean isImportant(double p, double q, double s) {
		return d(p, q) > s;
	}

	/**
	 * For each subset with bit exclude at 0, compares result[i] with result[i+p], p =
	 * 2^(n-1-exclude), which in full generateSubsets order is the same subset with that finding
	 * added. Example, n=3 and exclude=0: p=4, so index 1 [0,0,1] pairs with 5 [1,0,1]. Any pair
	 * outside s makes the finding relevant; no subsets returns true.
	 */
	protected boolean isFindingIrrelevant(Vector<EvidenceListItem> events, 
			Vector<int[]> subsets, 
			double[] result, 
			int exclude, 
			double s) {
		for (int i = 0; i<subsets.size(); i++) {
			int[] s1 = subsets.get(i);
			if (s1[exclude] == 0) {
				int p = 1;
				for (int j= exclude+1; j<events.size(); j++) {
					p*=2;
				}
				if (!isSufficient(result[i], result[i+p], s)) {
					return false;
				}
			}
		}
		return true;
	}   

	/**
	 * Confirmation is asked only above 100 propagations; JOptionPane.OK_OPTION equals YES_OPTION,
	 * so callers can test either value.
	 */
	int promptUser(int k) {
		if (k > 100)
			return JOptionPane.showConfirmDialog(this, 
					GarverenGUIConstants.get("SE_Confirm_propagations_message1") + 
					k + 
					" " + 
					GarverenGUIConstants.get("SE_Confirm_propagations_message2") + 
					"\n" + 
					GarverenGUIConstants.get("SE_Confirm_propagations_message3"),
					GarverenGUIConstants.get("SE_Confirm_propagations"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null);
		return JOptionPane.OK_OPTION;
	}

	/**
	 * Appends the current evidence snapshots to the list's DefaultListModel without clearing it
	 * first, then wraps the list with Clear and Select all buttons.
	 */
	protected JPanel getEvidenceSelectionPanel(JList evidenceList) {
		DefaultListModel dlm = (DefaultListModel) evidenceList.getModel();
		Vector<EvidenceListItem> visibleEvidence = getEvidence();
		for (int i = 0; i<visibleEvidence.size(); i++) {
			dlm.addElement(visibleEvidence.get(i));
		}
		evidenceList.setBorder(BorderFactory.createLoweredBevelBorder());
		evidenceList.addListSelectionListener(new MyListSelectionListener(evidenceList) {
			public void valueChanged(ListSelectionEvent e) {
				int i = list.getSelectedIndex();
			}
		});
		evidenceList.setEnabled(true);

		JPanel evidencePanel = new JPanel(new BorderLayout());
		JScrollPane sp = new JScrollPane(evidenceList);
		sp.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_selected_evidence")));
		evidencePanel.add(sp);
		JButton clear = new JButton(GarverenGUIConstants.get("clear_button"));
		clear.addActionListener(new MyActionListener(evidenceList) {
			public void actionPerformed(ActionEvent e) {
				list.clearSelection();
			}
		});
		JButton selectAll = new JButton(GarverenGUIConstants.get("selectAll_button"));
		selectAll.addActionListener(new MyActionListener(evidenceList) {
			public void actionPerformed(ActionEvent e) {
				// Selects every row from 0 to the last index.
				list.addSelectionInterval(0, list.getModel().getSize()-1);
			}
		});
		JPanel bottomPanel = new JPanel(new FlowLayout()); 
		bottomPanel.add(clear);
		bottomPanel.add(selectAll);
		evidencePanel.add(sp);
		evidencePanel.add(bottomPanel, BorderLayout.SOUTH);

		return evidencePanel;
	}

	/**
	 * Subclass hooks; createInfoVarsTab reads includeDecisions() but takes CG inclusion from its
	 * argument.
	 */
	protected boolean includeCG() {
		return false;
	}

	protected boolean includeDecisions() {
		return false;
	}

	/**
	 * Mirrors the custom-group checkbox onto the list and Define button; Remove also needs a
	 * selected row.
	 */
	protected class EnableCustomGroupListener implements ActionListener {
		public EnableCustomGroupListener() {
		}

		public void actionPerformed(ActionEvent e) {
			boolean enabled = checks[checks.length-1].isSelected();
			customGroup.setEnabled(enabled);
			defineGroup.setEnabled(enabled);
			removeFromGroup.setEnabled(enabled && customGroup.getSelectedIndex()>=0);
		}
	}

	/**
	 * Picker with available nodes on the left (nodeData) and chosen ones on the right (groupData);
	 * mode decides what OK sends back to the owning dialog.
	 */
	protected class GroupDefiner extends JDialog {
		JList customGroup;
		JList allNodes;
		Vector<ListItem> groupData;
		Vector<ListItem> nodeData;
		NetworkPanel.SelectionListener listener;
		NetworkPanel panel;
		Node target = null;
		JButton add, remove, addAll, removeAll, ok, cancel;
		int mode = GroupDefiner.MODE_GROUP; 

		public static final int MODE_EVIDENCE = 0;
		public static final int MODE_GROUP = 1;


		public GroupDefiner(JDialog parent, NetworkPanel panel, boolean includeCG, Node target) {
			super(parent, GarverenGUIConstants.get("Custom_Group"));
			createGroupDefiner(parent, panel, includeCG, target);
		}

		public GroupDefiner(JDialog parent, NetworkPanel panel, Node target) {
			super(parent, GarverenGUIConstants.get("Custom_Group"));
			createGroupDefiner(parent, panel, false, target);
		}  

		/**
		 * Available nodes are all domain nodes except target (CG optional, decisions never),
		 * sorted by ListItem.compareTo. A selection listener is added to the network panel and
		 * removed again when the window closes.
		 */
		public void createGroupDefiner(JDialog parent, NetworkPanel panel, boolean includeCG, Node target) {
			groupData = new Vector<ListItem>();
			nodeData = new Vector<ListItem>();
			this.target = target;
			this.panel = panel; 
			nodeData = customGroupNodes(target, includeCG, false);
			Collections.sort(nodeData);
			listener = new NetworkPanel.SelectionListener() {  
				public void selectionChanged(NetworkPanel.SelectionEvent ev) {
				}
			};
			panel.addSelectionListener(listener);

			JPanel p = new JPanel(new BorderLayout());
			JPanel center = new JPanel(new FillingFlowLayout());
			customGroup = new JList(groupData);
			allNodes = new JList();

			JPanel buttonPanel = new JPanel(new VerticalFlowLayout());
			add = new JButton(">>") {
				public Insets getInsets() { return new Insets(5, 5, 5, 5);}
			};
			// Moves selected items right, skipping any already in the group, then re-sorts and
			// refreshes both lists.
			add.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Object[] sel = allNodes.getSelectedValuesList().toArray();
					for (Object o:sel) {
						if (o instanceof ListItem && !groupData.contains((ListItem)o)) {
							groupData.add((ListItem)o);
							nodeData.remove((ListItem)o);
						}
					}
					Collections.sort(groupData);
					customGroup.setListData(groupData);
					allNodes.setListData(nodeData);
				}
			}); 
			addAll = new JButton(GarverenGUIConstants.get("Add_All")) {
				public Insets getInsets() {return new Insets(5, 5, 5, 5);}
			};
			// Moves every available item right without duplicating, then empties the available
			// side.
			addAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					for (int i=0; i<nodeData.size(); i++) {
						ListItem item = nodeData.get(i);
						if (!groupData.contains(item))
							groupData.add(item);
					}
					nodeData.clear();
					Collections.sort(groupData);
					customGroup.setListData(groupData);
					allNodes.setListData(nodeData);
				}
			});
			remove = new JButton("<<") {
				public Insets getInsets() {return new Insets(5, 5, 5, 5);}
			};
			// Moves selected group items back to the available side and re-sorts it.
			remove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Object[] sel = customGroup.getSelectedValuesList().toArray();
					for (Object o:sel) {
						if (o instanceof ListItem) {
							nodeData.add((ListItem)o);
							groupData.remove((ListItem)o);
						}
					}
					Collections.sort(nodeData);
					customGroup.setListData(groupData);
					allNodes.setListData(nodeData);
				}
			});
			removeAll = new JButton(GarverenGUIConstants.get("Clear")) {
				public Insets getInsets() {return new Insets(5, 5, 5, 5);}
			};
			removeAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					GroupDefiner.this.clear();
				}
			});
			buttonPanel.add(add);
			buttonPanel.add(remove);
			buttonPanel.add(addAll);
			buttonPanel.add(removeAll);
			center.add(new JScrollPane(allNodes));
			center.add(buttonPanel);
			center.add(new JScrollPane(customGroup));

			JPanel p2 = new JPanel(new FlowLayout());
			ok = new JButton(GarverenGUIConstants.get("OK_button"));
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Passes the live groupData; in MODE_GROUP the owner copies it.
					GarverenAnalysisDialog.this.setGroup(GroupDefiner.this.groupData, mode);
					GroupDefiner.this.dispose();
				}
			});
			cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					GroupDefiner.this.dispose();
				}
			});
			p2.add(ok);
			p2.add(cancel);
			p.add(center);
			p.add(p2, BorderLayout.SOUTH);

			this.setContentPane(p);
			// windowClosed fires after dispose, so both OK and Cancel detach the listener from the
			// panel.
			addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					if (listener != null) {
						GroupDefiner.this.panel.removeSelectionListener(listener);
					}
				}
			});
			allNodes.setListData(nodeData);
		}

		/**
		 * Returns any previous group to the available side first, then moves v's items right; an
		 * item of v that is not available is still added.
		 */
		public void setGroup(Vector<ListItem> v) {
			clear();
			for (int i=0; i<v.size(); i++) {
				ListItem item = v.get(i);
				groupData.add(item);
				nodeData.remove(item);
			}	
			Collections.sort(groupData);
			customGroup.setListData(groupData);
			Collections.sort(nodeData);
			allNodes.setListData(nodeData);
		}

		/**
		 * Drops the given items from both sides so they cannot be chosen; clear does not bring
		 * them back.
		 */
		public void setExcludeGroup(Vector<ListItem> v) {
			for (int i=0; i<v.size(); i++) {
				ListItem item = v.get(i);
				groupData.remove(item);
				nodeData.remove(item);
			}	
			customGroup.setListData(groupData);
			allNodes.setListData(nodeData);
		}

		/**
		 * Returns group items to the available side without duplicating; setGroup sorts
		 * afterwards.
		 */
		private void clear() {
			for (int i=0; i<groupData.size(); i++) {
				ListItem item = groupData.get(i);
				if (!nodeData.contains(item)) 
					nodeData.add(item);
			}
			groupData.clear();
			Collections.sort(groupData);
			customGroup.setListData(groupData);
			allNodes.setListData(nodeData);
		}

		/**
		 * Returns the live vector, not a copy.
		 */
		public Vector<ListItem> getGroup() {
			return groupData;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}
	}

	/**
	 * Snapshot of a discrete node's entered finding, one value per state, taken when the item is
	 * built.
	 */
	protected class DiscreteEvidenceListItem extends EvidenceListItem {
		boolean hasEvidence = false;
		double [] findings;

		public DiscreteEvidenceListItem(DiscreteNode node) throws ExceptionGarveren {
			this.node = node;
			empty = false;
			if (node.evidenceIsEntered()) {
				int s = node.getNumberOfStates();
				findings = new double[s];
				hasEvidence = true;
				for (int i=0; i<s; i++) {
					findings[i] = node.getEnteredFinding(i);
				} 
			}
		}

		public boolean isDiscrete() { return true; }
	       
		public void retractEvidence() throws ExceptionGarveren {
			((DiscreteNode)node).retractFindings();
		}
		
		/**
		 * Retracting first makes the stored finding replace whatever is there now rather than
		 * combine with it; without a snapshot nothing changes.
		 */
		public void enterEvidence() throws ExceptionGarveren {
			DiscreteNode n = (DiscreteNode)node;
			if (hasEvidence) {
				n.retractFindings();
				int s = n.getNumberOfStates();
				for (int j=0; j<s; j++) 
					n.enterFinding(j, findings[j]);
			}
		}

		public DiscreteNode getNode() {
			return (DiscreteNode)node;
		}

		public String toString() {
			if (empty)
				return " ";
			try {
				return GarverenGUIUtils.getNodeTitle(node);
			} catch (Exception ex) {}
			return "-------";
		}
	}

	/**
	 * Snapshot of a continuous node's entered value, taken when the item is built.
	 */
	protected class ContinuousEvidenceListItem extends EvidenceListItem {
		boolean hasEvidence = false;
		double value;

		public ContinuousEvidenceListItem(ContinuousChanceNode node) throws ExceptionGarveren {
			this.node = node;
			empty = false;
			if (node.evidenceIsEntered()) {
				value = node.getEnteredValue();
				hasEvidence = true;
			}
		}

		public boolean isContinuous () { return true; }

		public void retractEvidence() throws ExceptionGarveren {
			((ContinuousChanceNode)node).retractFindings();
		}
		
		public void enterEvidence() throws ExceptionGarveren {
			ContinuousChanceNode n = (ContinuousChanceNode)node;
			if (hasEvidence) {
				n.retractFindings();
				n.enterValue(value);
			}
		}

		public ContinuousChanceNode getNode() {
			return (ContinuousChanceNode)node;
		}

		public String toString() {
			if (empty)
				return " ";
			try {
				return GarverenGUIUtils.getNodeTitle(node);
			} catch (Exception ex) {}
			return "-------";
		}
	}

	// Collects the API nodes for the GUI nodes belonging to a named group.
	protected class GroupOfNodes {
		String name = "";
		NodeList nodeList = new NodeList();

		/**
		 * The no-group entry collects nodes whose group name is null, empty or the no-group label
		 * (case-insensitive); any other name needs an exact match. GUI nodes are found by name in
		 * the belief panel's domain, and missing or failing lookups are skipped.
		 */
		GroupOfNodes(String name, AbstractList<COM.garveren.HGUI.Node> nodes, boolean includeCG, boolean includeDecisions) {
			this.name = name;
			boolean addRest = GarverenGUIConstants.get("VOI_No_Group").equals(name);
			for (COM.garveren.HGUI.Node node: nodes) {
				if (node instanceof COM.garveren.HGUI.DiscreteChanceNode 
						|| (includeCG && (node instanceof COM.garveren.HGUI.ContinuousChanceNode))
						|| (includeDecisions && (node instanceof COM.garveren.HGUI.DiscreteDecisionNode))) {
					if (addRest) {
						if (node.getGroupName() == null ||
								node.getGroupName().equals("") ||
								node.getGroupName().equalsIgnoreCase(GarverenGUIConstants.get("VOI_No_Group"))) {
							try {
								Node n = beliefPanel.getDomain().getNodeByName(node.getName());
								if (n != null) 
									nodeList.add(n);
							} catch (ExceptionGarveren e) {
								e.printStackTrace();
							}
						}
					} else 
						if (node.getGroupName() != null &&
						node.getGroupName().equals(name)) {
							try {
								Node n = beliefPanel.getDomain().getNodeByName(node.getName());
								if (n != null) 
									nodeList.add(n);
							} catch (ExceptionGarveren e) {
								e.printStackTrace();
							}
						}
				}
			}
		}

		protected String getName() {
			return name;
		}

		protected NodeList getNodes() {
			return nodeList;
		}
	}

	/**
	 * List entry wrapping a domain node; equality compares nodes and sorting uses
	 * GarverenGUIUtils.compareNodes, with -1 when that throws. An empty item shows as a single
	 * space.
	 */
	protected class ListItem implements Comparable<ListItem>, Cloneable {
		protected Node node;
		boolean empty;

		public ListItem() {
		}

		public ListItem(Node node) {
			this.node = node;
			empty = false;
		}

		public String toString() {
			if (empty)
				return " ";
			try {
				return GarverenGUIUtils.getNodeTitle(node);
			} catch (Exception ex) {}
			return "-------";
		}

		public boolean isEmpty() {
			return empty;
		}

		public Node getNode() {
			return node;
		}

		public boolean equals(Object o) {
			if (!(o instanceof ListItem)) 
				return false;
			return ((ListItem)o).getNode().equals(node);
		}

		public int compareTo(ListItem item) {
			try {
				return GarverenGUIUtils.compareNodes(getNode(), item.getNode(), 0);
			} catch (Exception ex) {}
			return -1;
		}

		public void setEmpty(boolean value) {
			empty = value;
		}

		public Object clone() {
			return new ListItem(getNode());
		}
	}

	/**
	 * Places the help panel to the left of the dialog; if that puts it under x=5 it goes to the
	 * right, and if that overflows the screen width minus 5 it is pinned at x=5. A panel already
	 * shown is not moved; when setHelpPage fails, the main frame's live help is used.
	 */
	protected class HelpListener implements ActionListener {
		String helpPage;
		public HelpListener(String helpPage) {
			this.helpPage = helpPage;	
		}
		public void actionPerformed(ActionEvent e) {
			if (helpPanel.setHelpPage(helpPage)) {
				if (!helpPanel.isVisible()) {
					int x = GarverenAnalysisDialog.this.getX() - helpPanel.getWidth();
					if (x < 5) {
						x = GarverenAnalysisDialog.this.getX() + GarverenAnalysisDialog.this.getWidth(); 
						if (x + helpPanel.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width -5)
							x = 5;
					}
					helpPanel.setLocation(x, GarverenAnalysisDialog.this.getY());
					helpPanel.setVisible(true);
				}
			} else 
				Garveren.mainFrame.liveHelp.showHelp(helpPage);
		}
	}

	/**
	 * Base with no-op evidence methods; the discrete and continuous items override them and report
	 * their kind.
	 */
	public class EvidenceListItem extends ListItem {
	       
		public EvidenceListItem() {
			super();
		}
	       
		public void enterEvidence() throws ExceptionGarveren {}
	       
		public void retractEvidence() throws ExceptionGarveren {}
	       
		public boolean isDiscrete() {
			return false;
		}
	       
		public boolean isContinuous() {
			return false;
		}
	}

	// Combo box model holding wrapped nodes of a domain.
	protected static class NodeListModel extends DefaultComboBoxModel {
		ArrayList<NodeWrapper> nodes;

		public NodeListModel(Node except) {
			discreteNodes(except);
		}

		/**
		 * Every DiscreteNode of the domain except the given one and those with evidence; a null
		 * domain gives an empty model.
		 */
		public static NodeListModel getDecisionAndChance(Domain d, Node except) {
			// An empty node model is OK here.
			NodeListModel m = new NodeListModel(null);
			try {
				m.nodes = new ArrayList<NodeWrapper>();
				if (d == null)
					return m;
				for (Node n : d.getNodes()) {
					if (n != except && n instanceof DiscreteNode
							&& !n.evidenceIsEntered()) {
						m.nodes.add(new NodeWrapper(n));
					}
				}

			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			return m;
		}

		/** Returns the continuous chance nodes if the network consists
		 * exclusively of those; otherwise the discrete nodes.
		 */
		public static NodeListModel getDiscreteOrCgExclusively(Domain d) {
			// An empty node model is OK here.
			NodeListModel m = new NodeListModel(null);
			try {
				m.nodes = new ArrayList<NodeWrapper>();
				if (d == null)
					return m;
				boolean discrete = false;
				boolean cg = false;
				boolean unknown = false;
				// unknown is set by any node that is neither continuous nor discrete, which
				// prevents the CG-only branch; an empty domain falls through to an empty discrete
				// list.
				for (Node n : d.getNodes()) {
					if (n instanceof ContinuousChanceNode) 
						cg = true;
					else if (n instanceof DiscreteNode)
						discrete = true;
					else
						unknown = true;
				}
				// If the network has exclusively CG nodes; deal with that.
				if (discrete == false && unknown == false && cg == true) {
					for (Node n : d.getNodes()) {
						if (n instanceof ContinuousChanceNode) {
							m.nodes.add(new NodeWrapper(n));
						}
					}
					return m;
				}
				// Otherwise; return the discrete ones.
				for (Node n : d.getNodes()) {
					if (n instanceof DiscreteNode) {
						m.nodes.add(new NodeWrapper(n));
					}
				}

			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			return m;
		}

		/** Sort the nodes in this by their titles.
		 */
		public void sort() {
			nodes.sort(new Comparator<NodeWrapper>() {
				@Override
				public int compare(NodeWrapper n1, NodeWrapper n2) {
					return n1.nodeTitle.compareTo(n2.nodeTitle);
				}

			});
		}

		/**
		 * Every continuous or discrete node, in domain order.
		 */
		public static NodeListModel getAllChanceNodes(Domain d) {

			// An empty model is OK here.
			NodeListModel m = new NodeListModel(null);
			try {
				m.nodes = new ArrayList<NodeWrapper>();
				if (d == null) {
					return m;
				}
				for (Node n : d.getNodes()) {
					if (n instanceof ContinuousChanceNode) {
						m.nodes.add(new NodeWrapper(n));
					} else if (n instanceof DiscreteNode) {
						m.nodes.add(new NodeWrapper(n));
					}
				}

			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			return m;
		}

		/**
		 * Nodes of except's domain sharing at least one of labelled, boolean, numbered or interval
		 * with except; for example a labelled except gives every other labelled node. A null
		 * except leaves the list empty.
		 */
		public void discreteNodes(Node except) {
			try {
				nodes = new ArrayList<NodeWrapper>();
				if (except == null) {
					return;
				}

				boolean labeled = GarverenGUIUtils.apiNodeIsLabelled(except);
				boolean boolean_ = GarverenGUIUtils.apiNodeIsBoolean(except);
				boolean numbered = GarverenGUIUtils.apiNodeIsNumbered(except);
				boolean interval = GarverenGUIUtils.apiNodeIsInterval(except);

				for (Node n : except.getHome().getNodes()) {
					if (n != except && ((labeled && GarverenGUIUtils.apiNodeIsLabelled(n))
							|| (boolean_ && GarverenGUIUtils.apiNodeIsBoolean(n))
							|| (numbered && GarverenGUIUtils.apiNodeIsNumbered(n))
							|| (interval && GarverenGUIUtils.apiNodeIsInterval(n)))) {

						nodes.add(new NodeWrapper(n));
					}
				}

			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

		/**
		 * Discrete chance nodes without entered evidence, excluding except.
		 */
		public NodeListModel(Domain d, Node except) {
			try {
				nodes = new ArrayList<NodeWrapper>();

				if (d == null) {
					return;
				}

				for (Node n : d.getNodes()) {
					if (n != except && n instanceof DiscreteChanceNode
							&& !n.evidenceIsEntered()) {
						nodes.add(new NodeWrapper(n));
					}
				}

			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}

		}

		@Override
		public int getSize() {
			return nodes.size();
		}

		@Override
		public Object getElementAt(int index) {
			return nodes.get(index);
		}
	}

	/**
	 * Title computed once at construction; toString cuts it to maxTitleLength, so a 30-character
	 * title shows its first 25.
	 */
	protected static class NodeWrapper {
		Node node;
		String nodeTitle;

		public NodeWrapper(Node n) {
			node = n;
			try {
				nodeTitle = GarverenGUIUtils.getNodeTitle(n);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

		public String toString() {
			return nodeTitle.length() > maxTitleLength ? nodeTitle.substring(0, maxTitleLength) : nodeTitle;
		}
	}

	/**
	 * Doubles are printed with the given precision, with "0.0" when printDouble returns null;
	 * other values use toString, and any exception, such as a null value, shows "?".
	 */
	protected static class DoubleTableRenderer extends JLabel implements TableCellRenderer {
		int precision = 2;

		public DoubleTableRenderer(int precision) {
			this.precision = precision;
		}

		@Override
		public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, 
				boolean hasFocus, int row, int col) {
			try {
				if (value instanceof Double) {
					String d = GarverenGUIUtils.printDouble((Double) value, precision);
					/* printDouble can return null. */
					this.setText(d == null ? "0.0" : d.toString());
				} else {
					this.setText(value.toString());
				}
			} catch (Exception e) {
				this.setText("?");
			}

			return this;
		}
	}

	/**
	 * Holds the list so anonymous subclasses can reach it through the list field instead of a
	 * captured local.
	 */
	abstract class MyActionListener implements ActionListener {
		JList list;
		MyActionListener(JList list) {
			this.list = list;
		}

	}

	abstract class MyListSelectionListener implements ListSelectionListener {
		JList list;
		MyListSelectionListener(JList list) {
			this.list = list;
		}
	}

}
