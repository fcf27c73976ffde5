/*
 * Provides a modal dialog that edits one network node through tabs for general properties, states,
 * table setup and attributes, with an interface tab in place of states and table for instance
 * nodes. The draw methods build every control up front, and edits are held in working lists of
 * TempState, TempAttribute and TempNode objects. They reach the API node only when ApplyOKListener
 * runs for OK or Apply. A change of discrete subtype goes through setNodeType and convertNode,
 * which build a replacement API node, copy parents, states, tables and child expressions, and then
 * swap names so the new node takes over. The static fields inNodeProps, specifyTableManually,
 * parentsList and expressionList let that static conversion code read the open dialog's table-mode
 * and model-node choices.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidName;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.ExceptionTwice;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Change the properties of the node.
 * 
 */
public class NodePropertiesPane extends JDialog {

	JTabbedPane pane;
	/**
	 * Tab contents, each filled by one draw method; states and table are filled only for
	 * non-instance nodes.
	 */
	Box node, states, table, attributes;
	/**
	 * Built by drawInterfacePane only when the node is an instance node, and null otherwise.
	 */
	JPanel interfaces = null;
	protected static final int WIDTH = 360;
	protected static final int HEIGHT = 450;
	/**
	 * Gives the inner listener classes a direct handle on the dialog for dispose, validate,
	 * setTitle and as parent of message boxes.
	 */
	NodePropertiesPane self;
	GarverenGUIFrame frame;
	Node theNode;
	NetworkModel home;
	/**
	 * Node kind code set in the constructor: 1 discrete chance, 2 continuous chance, 3 utility, 4
	 * decision. It stays 0 if the API node matches none of these or the lookup fails, and many
	 * enable rules compare against it.
	 */
	int theNodeType;
	/**
	 * When true, nearly every editing control is disabled and OK or Apply just closes the dialog
	 * without writing anything.
	 */
	boolean runMode;
	/**
	 * Read from the node in drawStatesPane. InterfaceListener later overwrites it, so selecting
	 * the input box locks the add, remove and move state buttons.
	 */
	boolean canModifyStates;
	/**
	 * Read once from the node; gates renaming of states and whether selecting a state copies its
	 * name into the edit field.
	 */
	boolean canModifyStateLabels;
	/**
	 * One of LABELLED, BOOLEAN, NUMBERED, INTERVAL or CONTINUOUS. It starts from the API node's
	 * class and is replaced by TypeChangeListener when the user picks another subtype.
	 */
	int theNodeClass;
	COM.garveren.HAPI.Class newClass = null;

	/** Class types */
	protected static final int LABELLED = 0;
	/** Class types */
	protected static final int BOOLEAN = 1;
	/** Class types */
	protected static final int NUMBERED = 2;
	/** Class types */
	protected static final int INTERVAL = 3;
	/** Class types */
	protected static final int CONTINUOUS = -1;
	/**
	 * Flags set by getClassAttributes when the home network holds at least one continuous chance,
	 * decision or utility node.
	 */
	boolean continuousNodes = false;
	boolean decisionNodes = false;
	boolean utilityNodes = false;
	/**
	 * Class currently chosen for an instance node. ClassChangeListener updates it and
	 * ApplyOKListener passes it to replaceClass.
	 */
	COM.garveren.HAPI.Class currentClass = null;
	JPanel buttons;
	JButton ok, cancel, apply, help;

	private PastingTextField nodeName;

	private JTextArea nodeLabel;

	private JComboBox nodeType;

	private JComboBox nodeGroup;

	private JComboBox nodeClass;

	private JCheckBox inputNode;

	private JCheckBox outputNode;

	private JCheckBox editBox;

	private JEditorPane htmlNodeDescription;

	private PastingTextArea nodeDescription;

	private TitledPanel descriptionPanel;

	private JTextField nodeSizeX;

	private JTextField nodeSizeY;

	/**
	 * Working copy of the states shown in stateList. It is written back to the node's state count,
	 * labels, values and HR_State_ descriptions on apply, and TypeChangeListener replaces it as a
	 * whole.
	 */
	private Vector<TempState> stateListVector;

	private JList stateList;

	private JButton rename, addBefore, addAfter, remove, up, down;

	private PastingTextField stateName;

	private PastingTextArea stateDescription;

	private JRadioButton stateShowLabels;

	private JRadioButton stateShowValues;

	/**
	 * The parents vector's order is applied to the table by reorderParents; the expression vector
	 * becomes the model node list on apply.
	 */
	Vector<TempNode> parentsListVector, expressionListVector;
	JButton parentUp, parentDown, parentAdd, expressionUp, expressionDown, expressionRemove;
	/**
	 * Static so the static convertModelNode and reorderParents can read this dialog's lists. OK
	 * and Cancel set expressionList to null, so conversions started outside the dialog fall back
	 * to the old model nodes.
	 */
	static JList parentsList, expressionList;
	/**
	 * Static so convertModelNode can tell, while inNodeProps is true, that the user chose a manual
	 * table and the new node should get no model.
	 */
	static JRadioButton specifyTableManually;
	/**
	 * Last chosen table-mode radio button, so SpecifyExpressionListener ignores clicks on the
	 * button that is already active.
	 */
	JRadioButton specifyExpressions, selectedTableTypeButton;
	TitledPanel expressionTableNodes;

	/**
	 * Working copy of the node's attributes whose keys do not contain "HR_"; written back to the
	 * node on apply.
	 */
	Vector<TempAttribute> attributeListVector;

	private JList attributeList;

	private JButton attributeRename, attributeAdd, attributeRemove;

	private PastingTextField attributeName;

	private PastingTextArea attributeDescription;

	JTextField interfaceWidth;
	JTextField interfaceHeight;
	JRadioButton horizontalPlacement;
	JRadioButton verticalPlacement;

	/**
	 * True only around the setNodeType call inside ApplyOKListener, so convertModelNode obeys the
	 * dialog's table-mode and model-node choices only during a dialog-driven conversion.
	 */
	private static boolean inNodeProps = false;

	/**
	 * Shows a class by its name in the class combo box; a failed name lookup shows "---", a null
	 * value shows an empty cell, and unselected rows get a white background instead of the list's
	 * own.
	 */
	private class ClassListRenderer extends JLabel implements ListCellRenderer {
		public ClassListRenderer() {
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			try {
				setText(value == null ? "" : ((COM.garveren.HAPI.Class) value).getName());
			} catch (ExceptionGarveren e) {
				setText("---");
			}
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(Color.WHITE);
				setForeground(list.getForeground());
			}
			return this;
		}
	}

	/**
	 * 
	 * Creates a new NodePropertiesPane.
	 * 
	 * @param frame
	 *            the parent Frame
	 * @param theNode
	 *            the Node to change properties of
	 * @param runMode
	 *            true if in run mode
	 */
	public NodePropertiesPane(GarverenGUIFrame frame, Node theNode, boolean runMode) {
		// The third super argument makes the dialog modal. Every tab is built here before display,
		// so the listeners can rely on the fields the draw methods create.
		super(frame, GarverenGUIConstants.get("NODE_PROPERTIES"), true);

		self = this;
		this.frame = frame;
		this.theNode = theNode;
		this.runMode = runMode;

		setResizable(false);

		// If reading the home network or the title fails, the error is reported and building
		// continues with the default title, leaving home possibly null.
		try {
			home = theNode.getHome();
			setTitle(GarverenGUIUtils.getNodeTitle(theNode.getAPINode(), (short) 0));
		} catch (Exception e) {
			GarverenGUIError he = new GarverenGUIError(e);
		}

		pane = new JTabbedPane();

		// Each tab box overrides getInsets to give its contents fixed padding, since a plain Box
		// has no border to supply insets.
		node = new Box(BoxLayout.Y_AXIS) {
			public Insets getInsets() {
				return new Insets(5, 5, 5, 5);
			}
		};
		node.setBackground(Color.red);
		states = new Box(BoxLayout.Y_AXIS) {
			public Insets getInsets() {
				return new Insets(1, 5, 5, 5);
			}
		};
		table = new Box(BoxLayout.Y_AXIS) {
			public Insets getInsets() {
				return new Insets(9, 4, 5, 5);
			}
		};
		attributes = new Box(BoxLayout.Y_AXIS) {
			public Insets getInsets() {
				return new Insets(5, 5, 5, 5);
			}
		};

		// node type: 1 = discrete chance, 2 = continuous chance, 3 = utility, 4 = decision
		try {
			// The DiscreteNode test comes first, so any discrete node that is not a chance node
			// counts as a decision node (4).
			COM.garveren.HAPI.Node node = theNode.getAPINode();

			if (node instanceof COM.garveren.HAPI.DiscreteNode) {
				if (node instanceof COM.garveren.HAPI.DiscreteChanceNode)
					theNodeType = 1;
				else
					theNodeType = 4;
			} else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode)
				theNodeType = 2;
			else if (node instanceof COM.garveren.HAPI.UtilityNode)
				theNodeType = 3;
		} catch (Exception e) {
			GarverenGUIError he = new GarverenGUIError(e);
		}

		// drawNodePane relies on theNodeType, set just above. For instance nodes the states and
		// table panes are skipped, so their per-dialog fields such as stateList, stateName and
		// specifyExpressions stay null in this dialog.
		drawNodePane();
		if (!theNode.isInstance()) {
			drawStatesPane();
			drawTablePane();
		}
		drawAttributesPane();
		if (theNode.isInstance())
			interfaces = drawInterfacePane();

		// Tab order is Node, then either States and Table or Interface, and Attributes last; the
		// first tab's background is tinted below.
		pane.add(node, GarverenGUIConstants.get("NODE_PROPERTIES_node"));
		if (!theNode.isInstance()) {
			pane.add(states, GarverenGUIConstants.get("NODE_PROPERTIES_states"));
			pane.add(table, GarverenGUIConstants.get("NODE_PROPERTIES_table"));
		}
		if (theNode.isInstance()) {
			pane.add(interfaces, GarverenGUIConstants.get("NODE_PROPERTIES_interface"));
		}
		pane.add(attributes, GarverenGUIConstants.get("NODE_PROPERTIES_attributes"));
		buttons = new JPanel();
		ok = new JButton(GarverenGUIConstants.get("OK_button"));
		ok.addActionListener(new ApplyOKListener());
		cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
		cancel.addActionListener(new CancelListener());
		apply = new JButton(GarverenGUIConstants.get("apply_button"));
		apply.addActionListener(new ApplyOKListener());
		// Apply is disabled in run mode while OK stays enabled, because ApplyOKListener only
		// disposes the dialog in run mode.
		apply.setEnabled(!runMode);
		help = new JButton(GarverenGUIConstants.get("help_button"));
		help.addActionListener(new HelpListener());
		buttons.add(ok);
		buttons.add(cancel);
		buttons.add(apply);

		// A throwaway JPanel supplies the look-and-feel default panel colours; the same idiom
		// recurs throughout the draw methods.
		pane.setBackground(new JPanel().getBackground());
		pane.setForeground(new JPanel().getForeground());

		// Sets the color of the first tab
		pane.getComponentAt(0).setBackground(Color.yellow);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(pane, BorderLayout.CENTER);
		contentPane.add(buttons, BorderLayout.SOUTH);
		contentPane.setBackground(new JPanel().getBackground());

		// Tuning for Linux LAF
		if (System.getProperty("os.name").equals("Linux"))
			setSize((int) getPreferredSize().getWidth() + 10, (int) getPreferredSize().getHeight() + 30);

		// Enter triggers OK; the state and attribute listeners set this again after each of their
		// actions.
		getRootPane().setDefaultButton(ok);

	}

	private void drawNodePane() {
		try {
			// The order must match LABELLED through INTERVAL, because the combo's selected index
			// is used directly as the subtype code by setNodeType, setSubtype and
			// AlterStateListener.
			String[] typeList = { "Labelled", "Boolean", "Numbered", "Interval" };

			Box name = new Box(BoxLayout.X_AXIS);
			JLabel nameLabel = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_name") + ": ");
			// setSize pins preferred, minimum and maximum to 80 by 16 pixels so all row labels
			// share one width and the fields line up.
			setSize(nameLabel, new Dimension(80, 16));
			nameLabel.setAlignmentY(0.5f);
			nodeName = new PastingTextField(theNode.getName());
			nodeName.setAlignmentY(0.5f);
			nodeName.setEnabled(!runMode);
			name.add(nameLabel);
			name.add(nodeName);
			Box lab = new Box(BoxLayout.X_AXIS);
			JLabel label = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_label") + ": ");
			setSize(label, new Dimension(80, 16));
			label.setAlignmentY(0.5f);
			nodeLabel = new JTextArea(theNode.getLabel());
			nodeLabel.setLineWrap(true);
			nodeLabel.setWrapStyleWord(true);
			JScrollPane scrollPane = new JScrollPane(nodeLabel);
			scrollPane
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setPreferredSize(new Dimension(150, 40));
			nodeLabel.setEnabled(!runMode);

			lab.add(label);
			lab.add(scrollPane);
			Box ty = new Box(BoxLayout.X_AXIS);
			JLabel nodeTypeLabel = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_type") + ": ");
			setSize(nodeTypeLabel, new Dimension(80, 16));
			nodeTypeLabel.setAlignmentY(0.5f);
			nodeType = new JComboBox(typeList);

			// Any API class other than the four discrete subtypes, continuous or utility for
			// example, falls through to CONTINUOUS.
			COM.garveren.HAPI.Node node = theNode.getAPINode();
			if (node instanceof LabelledDCNode || node instanceof LabelledDDNode)
				theNodeClass = LABELLED;
			else if (node instanceof BooleanDCNode || node instanceof BooleanDDNode)
				theNodeClass = BOOLEAN;
			else if (node instanceof NumberedDCNode || node instanceof NumberedDDNode)
				theNodeClass = NUMBERED;
			else if (node instanceof IntervalDCNode || node instanceof IntervalDDNode)
				theNodeClass = INTERVAL;
			else
				theNodeClass = CONTINUOUS;

			// For nodes without a discrete subtype the combo is disabled and only shows Numbered
			// for chance-category nodes and Labelled otherwise. convertNode returns such nodes
			// unchanged, so this index causes no conversion on apply.
			if (theNodeClass == CONTINUOUS) {
				nodeType.setEnabled(false);
				if (node.getCategory() == Domain.H_CATEGORY_CHANCE)
					nodeType.setSelectedIndex(NUMBERED);
				else
					nodeType.setSelectedIndex(LABELLED);
				nodeType.setBackground(label.getBackground());
			} else {
				nodeType.setEnabled(theNode.canChangeType());
				nodeType.setSelectedIndex(theNodeClass);
				nodeType.setBackground(nodeLabel.getBackground());
			}

			// nodes with a CDVT parent cannot change type
			if (theNode.getAPINode().getAttribute("HR_CDVT_parent") != null)
				nodeType.setEnabled(false);

			nodeType.addActionListener(new TypeChangeListener());
			nodeType.setAlignmentY(0.5f);
			if (runMode)
				nodeType.setEnabled(false);
			ty.add(nodeTypeLabel);
			ty.add(nodeType);

			// node class. This is an actual class for instance nodes...
			Box cl = new Box(BoxLayout.X_AXIS);
			// The class list holds the home class of every other open project frame, skipping the
			// frame that shows this node's own network and any class for which containsInstanceOf
			// reports an instance of this node's home class.
			if (theNode.isInstance()) {
				JLabel classLabel = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_class") + ": ");
				setSize(classLabel, new Dimension(80, 16));

				currentClass = ((COM.garveren.HAPI.InstanceNode) node).getInstanceClass();
				Vector<COM.garveren.HAPI.Class> classes = new Vector<COM.garveren.HAPI.Class>();

				for (GarverenProjectFrame f : GarverenGUIFrame.getProjectFrames()) {
					NetworkPanel np = f.getNetworkPanel();
					COM.garveren.HAPI.Class c = null;
					if (np != null && np != GarverenGUIFrame.getNetworkPanel(theNode.getHome())) {
						c = np.getHomeClass();
					}
					if (c != null && !GarverenProjectFrame.containsInstanceOf(c, theNode.getHomeClass())) {
						classes.add(c);
					}
				}

				nodeClass = new JComboBox(classes);
				nodeClass.setBackground(Color.WHITE);
				nodeClass.setRenderer(new ClassListRenderer());
				nodeClass.setSelectedItem(currentClass);
				if (runMode)
					nodeClass.setEnabled(false);
				nodeClass.addActionListener(new ClassChangeListener());
				nodeClass.setAlignmentY(0.5f);
				cl.add(classLabel);
				cl.add(nodeClass);
			}

			// Groups come from network attributes: HR_Groups_IDs holds comma-separated ids, and
			// each id has HR_Group_<id>_Name, _Color and _Description. For example "3,7" leads to
			// lookups of HR_Group_3_Name and HR_Group_7_Name. An entry whose id or colour does not
			// parse as an integer is skipped.
			Vector<NodeGroup> groups = new Vector<NodeGroup>();
			String groupsList = home.getAttribute("HR_Groups_IDs");
			if (groupsList == null)
				groupsList = "";

			StringTokenizer st = new StringTokenizer(groupsList, ",");
			while (st.hasMoreTokens()) {
				String groupID = st.nextToken();
				String groupName = home.getAttribute("HR_Group_" + groupID + "_Name");
				String groupColor = home.getAttribute("HR_Group_" + groupID + "_Color");
				String groupDescription = home.getAttribute("HR_Group_" + groupID + "_Description");

				try {
					int id = Integer.parseInt(groupID);
					int color = Integer.parseInt(groupColor);
					NodeGroup ng = new NodeGroup(groupName, color, id);
					ng.setDescription(groupDescription);
					groups.add(ng);
				} catch (Exception e) {
					// skip malformed group entries
				}
			}

			Box grp = new Box(BoxLayout.X_AXIS);
			JLabel groupLabel = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_group") + ": ");
			setSize(groupLabel, new Dimension(80, 16));
			groupLabel.setAlignmentY(0.5f);

			nodeGroup = new JComboBox(groups);
			// A "no group" entry with id -1 is put at index 0. ApplyOKListener treats index 0 as
			// no group and stores 0, and OK removes this entry before closing. A node HR_Group
			// that is missing, empty or at most 0 selects it; otherwise a probe NodeGroup with
			// that id is compared by equals against each entry.
			if (groups.size() > 0) {
				nodeGroup.insertItemAt(new NodeGroup(GarverenGUIConstants.get("NODE_PROPERTIES_no_group"),
						-1), 0);
				String groupID = node.getAttribute("HR_Group");
				if (groupID == null || groupID.length() <= 0 || Integer.parseInt(groupID) <= 0)
					nodeGroup.setSelectedIndex(0);
				else {
					try {
						NodeGroup temp = new NodeGroup("", Integer.parseInt(groupID));

						for (int i = 0; i < nodeGroup.getItemCount(); i++) {
							NodeGroup g = (NodeGroup) nodeGroup.getItemAt(i);
							if (temp.equals(g)) {
								nodeGroup.setSelectedIndex(i);
								break;
							}
						}
					} catch (Exception e) {
						nodeGroup.setSelectedIndex(0);
					}
				}
				nodeGroup.setBackground(nodeLabel.getBackground());
			} else {
				// Without defined groups the combo holds only the no-group entry and is disabled,
				// so apply always stores group 0.
				nodeGroup.addItem(new NodeGroup(GarverenGUIConstants.get("NODE_PROPERTIES_no_group"),-1));
				nodeGroup.setEnabled(false);
				nodeGroup.setBackground((new JPanel()).getBackground());
			}

			nodeGroup.setRenderer(new CustomCellRenderer());
			nodeGroup.setAlignmentY(0.5f);
			if (runMode)
				nodeGroup.setEnabled(false);
			grp.add(groupLabel);
			grp.add(nodeGroup);

			// interface nodes
			Box interfaceBox = new Box(BoxLayout.X_AXIS);
			JLabel interfaceLabel = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_interface") + ": ");
			setSize(interfaceLabel, new Dimension(80, 16));
			interfaceLabel.setAlignmentY(0.5f);
			JPanel interfaceButtons = new JPanel(new GridLayout(2, 1));
			JPanel in = new JPanel();
			in.setLayout(new BoxLayout(in, BoxLayout.X_AXIS));
			// Input is allowed only for a non-utility node with no parents that is not an
			// instance, has no bindings and is not in run mode; output drops the no-parents
			// condition. The label colour checks leave out the bindings test.
			inputNode = new JCheckBox();
			boolean hasParents = false;
			try {
				hasParents = node.getParents().size() > 0;
			} catch (Exception e) {
				GarverenGUIError he = new GarverenGUIError(e);
			}
			inputNode.setSelected(theNode.isInput());
			inputNode.setEnabled(theNodeType != 3 && !hasParents && !theNode.isInstance() && !runMode && !theNode.hasBindings());
			inputNode.setActionCommand(GarverenGUIConstants.get("NODE_PROPERTIES_input"));
			inputNode.addActionListener(new InterfaceListener());
			in.add(inputNode);
			JLabel ii = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_input"));
			ii.setEnabled(theNodeType != 3 && !hasParents && !theNode.isInstance() && !runMode);
			in.add(ii);
			JPanel out = new JPanel();
			out.setLayout(new BoxLayout(out, BoxLayout.X_AXIS));
			outputNode = new JCheckBox();
			outputNode.setSelected(theNode.isOutput());
			outputNode.setEnabled(theNodeType != 3 && !theNode.isInstance() && !runMode && !theNode.hasBindings());
			outputNode.setActionCommand(GarverenGUIConstants.get("NODE_PROPERTIES_output"));
			outputNode.addActionListener(new InterfaceListener());
			out.add(outputNode);
			JLabel oo = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_output"));
			oo.setEnabled(theNodeType != 3 && !theNode.isInstance() && !runMode);
			out.add(oo);

			// When the project frame reports isPre60, every interface control is disabled on top
			// of the rules above; the label and panel are enabled if either box still is.
			boolean notPre60 = !GarverenGUIFrame.getProjectFrame(home).isPre60();
			inputNode.setEnabled(notPre60 && inputNode.isEnabled());
			ii.setEnabled(notPre60 && inputNode.isEnabled());
			outputNode.setEnabled(notPre60 && outputNode.isEnabled());
			oo.setEnabled(notPre60 && outputNode.isEnabled());
			interfaceLabel.setEnabled(notPre60 && (inputNode.isEnabled() || outputNode.isEnabled()));
			out.setEnabled(notPre60 && (inputNode.isEnabled() || outputNode.isEnabled()));

			interfaceButtons.add(in);
			interfaceButtons.add(out);
			interfaceButtons.setAlignmentY(0.5f);
			interfaceBox.add(interfaceLabel);
			interfaceBox.add(interfaceButtons);

			Box s = new Box(BoxLayout.X_AXIS);
			JLabel sizeLabel = new JLabel("Size:");
			setSize(sizeLabel, new Dimension(80, 16));
			s.add(sizeLabel);
			JPanel left = new JPanel(new BorderLayout());
			JPanel right = new JPanel(new BorderLayout());

			int nodeWidth;
			int nodeHeight;
			// Sizes are shown divided by the scale factor and truncated by the int cast, for
			// example a width of 120 at scale 1.5 shows 80. Instance nodes use their collapsed
			// size.
			double scaleFactor = theNode.getScaleFactor();

			if (theNode.isInstance()) {
				JLabel l1 = new JLabel(GarverenGUIConstants.get("str_w_equals"));
				l1.setEnabled(!runMode);
				left.add(l1, BorderLayout.WEST);

				JLabel l2 = new JLabel(GarverenGUIConstants.get("str_h_equals"));
				l2.setEnabled(!runMode);
				right.add(l2, BorderLayout.WEST);

				// we always want to display width/height without scaling
				// factor
				nodeWidth = (int) (((InstanceNode) theNode).collapsedWidth / scaleFactor);
				nodeHeight = (int) (((InstanceNode) theNode).collapsedHeight / scaleFactor);
			} else {
				JLabel l1 = new JLabel(GarverenGUIConstants.get("str_width_equals"));
				l1.setEnabled(!runMode);
				left.add(l1, BorderLayout.WEST);

				JLabel l2 = new JLabel(GarverenGUIConstants.get("str_height_equals"));
				l2.setEnabled(!runMode);
				right.add(l2, BorderLayout.WEST);

				// we always want to display width/height without scaling
				// factor
				nodeWidth = (int) (theNode.width / scaleFactor);
				nodeHeight = (int) (theNode.height / scaleFactor);
			}

			// Parsed back by ApplyOKListener, which accepts only integers from 10 to 300
			// inclusive.
			nodeSizeX = new JTextField("" + nodeWidth);
			nodeSizeX.setEnabled(!runMode);
			left.add(nodeSizeX);
			s.add(left);
			nodeSizeY = new JTextField("" + nodeHeight);
			nodeSizeY.setEnabled(!runMode);
			right.add(nodeSizeY);

			if (theNode.isInstance())
				s.add(Box.createHorizontalStrut(20));
			else
				s.add(Box.createHorizontalStrut(50));

			s.add(right);

			JPanel sizePanel = new JPanel(new BorderLayout());
			sizePanel.add(s, BorderLayout.NORTH);

			JPanel upstrut = new JPanel();
			upstrut.setBackground(new JPanel().getBackground());
			sizePanel.setBackground(new JPanel().getBackground());
			upstrut.setLayout(new BoxLayout(upstrut, BoxLayout.Y_AXIS));

			JPanel namePanel = new JPanel(new BorderLayout());
			JPanel lablePanel = new JPanel(new BorderLayout());

			namePanel.add(name, BorderLayout.NORTH);
			lablePanel.add(lab, BorderLayout.NORTH);

			upstrut.add(namePanel);
			upstrut.add(lablePanel);

			// Instance nodes show the class row in place of the subtype row.
			if (theNode.isInstance())
				upstrut.add(cl);
			else
				upstrut.add(ty);
			upstrut.add(grp);
			upstrut.add(interfaceBox);
			upstrut.add(sizePanel);

			namePanel.setBackground(new JPanel().getBackground());
			lablePanel.setBackground(new JPanel().getBackground());
			upstrut.setBackground(new JPanel().getBackground());

			// put it all in a box
			upstrut.setForeground(new JPanel().getBackground());
			Box dat = new Box(BoxLayout.X_AXIS) {
				public float getAlignmentX() {
					return 0.0f;
				}
			};
			// The icon is a classpath resource loaded through the system class loader.
			JLabel top = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/node.gif")));
			top.setAlignmentY(0f);
			upstrut.setAlignmentY(0f);
			dat.add(top);
			dat.add(Box.createRigidArea(new Dimension(10, 10)));
			dat.add(upstrut);
			dat.setBackground(new JPanel().getBackground());
			dat.setForeground(Color.blue);

			descriptionPanel = new TitledPanel(GarverenGUIConstants.get("NODE_PROPERTIES_node_description"));
			descriptionPanel.setEnabled(!runMode);
			nodeDescription = new PastingTextArea();
			nodeDescription.setBorder(BorderFactory.createLoweredBevelBorder());
			nodeDescription.setEnabled(!runMode);
			nodeDescription.setEditable(true);
			nodeDescription.setLineWrap(true);
			nodeDescription.setWrapStyleWord(true);
			// HR_Desc holds the plain-text description. If it starts with an <html> tag it is
			// stripped of tags for the plain text area.
			String nDesc = node.getAttribute("HR_Desc");
			String html = null;
			if (nDesc == null)
				nDesc = "";
			if (nDesc != null && (nDesc.trim().startsWith("<html>") || nDesc.trim().startsWith("<HTML>"))) {
				nDesc = removeAllHtmlTags(nDesc);
			}
			nodeDescription.setText(nDesc);

			htmlNodeDescription = new JEditorPane();
			htmlNodeDescription.addMouseListener(new HyperlinkEventHandler.LinkListener(htmlNodeDescription, this.self));
			htmlNodeDescription
					.addKeyListener(new HyperlinkEventHandler.NodeKeyListener(htmlNodeDescription));

			htmlNodeDescription.setContentType("text/html");
			htmlNodeDescription.addHyperlinkListener(new HyperlinkEventHandler.DescHyperlinkListener());
			// The HTML pane shows HR_HTML_Desc when present, with newlines turned into <br> unless
			// it already starts with <html>. Without it, the plain description converted the same
			// way is shown.
			html = node.getAttribute("HR_HTML_Desc");
			if (html == null)
				html = addBreaks(nDesc);
			else if (html != null && !html.trim().startsWith("<html>") && !html.trim().startsWith("<HTML>")) {
				html = addBreaks(html);
			}
			htmlNodeDescription.setText(html);
			htmlNodeDescription.setBorder(BorderFactory
					.createLoweredBevelBorder());
			htmlNodeDescription.setEditable(false);

			((HTMLEditorKit) htmlNodeDescription.getEditorKit()).getStyleSheet().addRule(
					"Body { font: \"SansSerif\"; font-size: 12pt; }");

			descriptionPanel.setLayout(new BorderLayout());
			JScrollPane scroll;

			// The network attribute HR_Html_Desc, spelled differently from the node attribute
			// HR_HTML_Desc, chooses the editor. Only the value "1" shows the HTML pane, and
			// ApplyOKListener reads the same attribute to decide which text to store.
			String enableHTMLDescriptionString = home.getAttribute("HR_Html_Desc");
			if (enableHTMLDescriptionString != null && enableHTMLDescriptionString.equals("1")) {
				// using html editor pane
				scroll = new JScrollPane(htmlNodeDescription);
				editBox = new JCheckBox(GarverenGUIConstants.get("str_edit"));
				editBox.setSelected(false);
				editBox.setEnabled(!runMode);
				// The HTML pane starts read-only so its links work; the box toggles editability
				// and validate refreshes the layout.
				editBox.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						if (editBox.isSelected()) {
							htmlNodeDescription.setEditable(true);
							htmlNodeDescription.repaint();
							self.validate();
						} else {
							htmlNodeDescription.setEditable(false);
							htmlNodeDescription.repaint();
							self.validate();
						}
					}

				});
				JPanel m = new JPanel(new BorderLayout());
				m.add(editBox, BorderLayout.EAST);
				descriptionPanel.add(m, BorderLayout.NORTH);
			} else {
				// using normal text area
				scroll = new JScrollPane(nodeDescription);
			}

			scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scroll.setPreferredSize(new Dimension(150, 100));
			PastingTextArea info = new PastingTextArea(GarverenGUIConstants.get("NODE_PROPERTIES_description_info"));
			info.setLineWrap(true);
			info.setWrapStyleWord(true);
			info.setBackground(new JPanel().getBackground());
			info.setEditable(false);
			descriptionPanel.add(scroll, BorderLayout.CENTER);
			descriptionPanel.add(info, BorderLayout.SOUTH);
			descriptionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			descriptionPanel.setBackground(new JPanel().getBackground());

			JPanel wrapper = new JPanel(new BorderLayout());
			wrapper.add(dat, BorderLayout.NORTH);
			wrapper.add(descriptionPanel, BorderLayout.SOUTH);
			wrapper.setBackground(new JPanel().getBackground());

			this.node.add(wrapper);
		} catch (Exception e) {
			GarverenGUIError he = new GarverenGUIError(e);
		}
	}

	/**
	 * First deletes each newline with the whitespace after it, then turns each exact "<br>" into a
	 * newline, removes every other tag and trims. For example "<html>\n  <b>a<br>b</b>" becomes
	 * "a\nb". Variants such as "<BR>" are removed like any other tag.
	 */
	private String removeAllHtmlTags(String nDesc) {
		return nDesc.replaceAll("\n\\s*","").replaceAll("\\<br\\>", "\n").replaceAll("\\<.*?\\>", "").trim();
	}

	/**
	 * Replaces each newline with "<br>", for example "a\nb" becomes "a<br>b", the reverse of
	 * removeAllHtmlTags for text without other tags.
	 */
	private String addBreaks(String html) {
		return html.replaceAll("\\\n","\\<br\\>");
	}

	private void drawStatesPane() {
		try {
			// Both capabilities are read once here; the state listeners and InterfaceListener
			// consult or overwrite the fields later.
			canModifyStateLabels = theNode.canModifyStateLabels();
			canModifyStates = theNode.canAddOrDeleteState();
			stateDescription = new PastingTextArea();
			rename = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_rename"));
			addBefore = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_add_before"));
			addAfter = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_add_after"));
			remove = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_remove"));
			up = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_up"));
			down = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_down"));

			TitledPanel sp = new TitledPanel(GarverenGUIConstants.get("NODE_PROPERTIES_states"));
			sp.setEnabled(theNodeType != 2 && theNodeType != 3 && !runMode);

			JPanel namePanel = new JPanel();
			stateName = new PastingTextField();
			stateName.addCaretListener(new NewStateListener());
			stateName.addKeyListener(new ReturnListener());
			stateName.setEnabled(!runMode && canModifyStateLabels);

			// When the field cannot be edited it takes the panel background so it looks inactive.
			if (stateName.isEnabled())
				stateName.requestFocus();
			else
				stateName.setBackground(namePanel.getBackground());

			stateListVector = new Vector<TempState>();

			// Each state's description comes from the node attribute HR_State_<i>. Labelled and
			// Boolean states use their label, falling back to the localized state prefix plus the
			// zero-based index when the label is empty, and numbered and interval states are read
			// through the node-specific TempState constructors.
			if (theNodeType == 1) {
				COM.garveren.HAPI.DiscreteChanceNode dcn = ((COM.garveren.HAPI.DiscreteChanceNode) theNode.getAPINode());
				int size = dcn.getNumberOfStates();
				for (int i = 0; i < size; i++) {
					String desc = dcn.getAttribute("HR_State_" + i);
					if (desc == null)
						desc = "";
					if (dcn instanceof LabelledDCNode || dcn instanceof BooleanDCNode) {
						String state = dcn.getStateLabel(i);
						if (state != null && state.length() > 0)
							stateListVector.add(new TempState(state, desc));
						else
							stateListVector.add(new TempState(GarverenGUIConstants.get("NODE_PROPERTIES_state") + i, desc));
					} else if (dcn instanceof NumberedDCNode)
						stateListVector.add(new TempState((NumberedDCNode) dcn, i, desc));
					else
						stateListVector.add(new TempState((IntervalDCNode) dcn, i, desc));
				}
			}

			// Same as the chance case, with the action prefix as the fallback label.
			if (theNodeType == 4) {
				COM.garveren.HAPI.DiscreteDecisionNode ddn = ((COM.garveren.HAPI.DiscreteDecisionNode) theNode.getAPINode());
				int size = ddn.getNumberOfStates();
				for (int i = 0; i < size; i++) {
					String desc = ddn.getAttribute("HR_State_" + i);
					if (desc == null)
						desc = "";
					if (ddn instanceof LabelledDDNode || ddn instanceof BooleanDDNode) {
						String state = ddn.getStateLabel(i);
						if (state != null && state.length() > 0)
							stateListVector.add(new TempState(state, desc));
						else
							stateListVector.add(new TempState(GarverenGUIConstants.get("NODE_PROPERTIES_action") + i, desc));
					} else if (ddn instanceof NumberedDDNode)
						stateListVector.add(new TempState((NumberedDDNode) ddn, i, desc));
					else
						stateListVector.add(new TempState((IntervalDDNode) ddn, i, desc));
				}
			}

			// The JList is built on the vector itself, so in-place edits followed by repaint show
			// up. When the vector object is replaced, setListData has to be called again.
			stateList = new JList(stateListVector);
			stateList.addListSelectionListener(new StateSelectionListener());
			stateList.setBorder(BorderFactory.createLoweredBevelBorder());
			stateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			stateList.setEnabled(true);
			JScrollPane scroll = new JScrollPane(stateList);
			scroll.setPreferredSize(new Dimension(150, 110));
			scroll.setEnabled(theNodeType != 2 && theNodeType != 3);
			// Selects the last state, copies its name into the edit field, and uses one cell's
			// height as the scroll step so each scroll click moves one row.
			if (!runMode && (canModifyStates || canModifyStateLabels)) {
				stateList.setSelectedIndex(stateListVector.size() - 1);
				stateName.setText(((TempState) stateList.getSelectedValue()).name);
				int height = stateList.getCellBounds(0, 0).height;
				scroll.getVerticalScrollBar().setUnitIncrement(height);
			}

			namePanel.setLayout(new BorderLayout(5, 20));
			namePanel.add(scroll, BorderLayout.NORTH);
			namePanel.add(stateName, BorderLayout.SOUTH);

			JPanel PP = new JPanel(new GridLayout(6, 1));
			rename.addActionListener(new AlterStateListener());
			addBefore.addActionListener(new AlterStateListener());
			addAfter.addActionListener(new AlterStateListener());
			remove.addActionListener(new AlterStateListener());
			up.addActionListener(new AlterStateListener());
			down.addActionListener(new AlterStateListener());

			rename.setEnabled(!runMode && canModifyStateLabels);
			addBefore.setEnabled(!runMode && canModifyStates);
			addAfter.setEnabled(!runMode && canModifyStates);
			// Remove needs at least two states. Up and down are also disabled for Boolean and
			// interval nodes, since intervals must stay in ascending order with shared bounds.
			remove.setEnabled(stateListVector.size() > 1 && !runMode && canModifyStates);
			up.setEnabled(stateListVector.size() > 1 && !runMode && theNodeClass != BOOLEAN && canModifyStates
					&& theNodeClass != INTERVAL);
			down.setEnabled(stateListVector.size() > 1 && !runMode && theNodeClass != BOOLEAN && canModifyStates
					&& theNodeClass != INTERVAL);

			PP.add(rename);
			PP.add(addBefore);
			PP.add(addAfter);
			PP.add(remove);
			PP.add(up);
			PP.add(down);

			JPanel PPP = new JPanel(new BorderLayout());

			PPP.add(PP, BorderLayout.NORTH);

			sp.setLayout(new BorderLayout(5, 0));
			sp.add(namePanel, BorderLayout.CENTER);
			sp.add(PPP, BorderLayout.EAST);

			TitledPanel descP = new TitledPanel(GarverenGUIConstants.get("NODE_PROPERTIES_state_description"));
			descP.setEnabled(theNodeType != 2 && theNodeType != 3 && !runMode);
			stateDescription.setEnabled(theNodeType != 2 && theNodeType != 3 && !runMode);
			stateDescription.setBorder(BorderFactory.createLoweredBevelBorder());
			// The description text is stored in the selected TempState only when the mouse leaves
			// the area, through ApplyDescriptionListener.
			stateDescription.addMouseListener(new ApplyDescriptionListener());
			stateDescription.setLineWrap(true);
			stateDescription.setWrapStyleWord(true);
			scroll = new JScrollPane(stateDescription);
			scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scroll.setPreferredSize(new Dimension(150, 120));
			scroll.setEnabled(theNodeType != 2 && theNodeType != 3 && !runMode);
			descP.setLayout(new BorderLayout());
			descP.add(scroll, BorderLayout.CENTER);

			// put it all in a box
			Box forStates = new Box(BoxLayout.Y_AXIS) {
				public float getAlignmentY() {
					return 0.0f;
				}
			};
			sp.setAlignmentX(Component.LEFT_ALIGNMENT);
			descP.setAlignmentX(Component.LEFT_ALIGNMENT);
			forStates.add(sp);
			forStates.add(descP);

			// put state icon on it
			Box dat = new Box(BoxLayout.X_AXIS) {
				public float getAlignmentX() {
					return 0.0f;
				}
			};
			JLabel top = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/states.gif")));
			top.setAlignmentY(0f);
			dat.add(top);
			dat.add(Box.createRigidArea(new Dimension(10, 10)));
			dat.add(forStates);

			JPanel jp = new JPanel(new BorderLayout());
			jp.add(dat, BorderLayout.CENTER);
			jp.setBackground(new JPanel().getBackground());

			states.add(jp);
		} catch (Exception e) {
			GarverenGUIError he = new GarverenGUIError(e);
		}
	}

	private void drawTablePane() {
		try {
			NodeList addedList = new NodeList();
			Model model = null;
			// Only discrete chance, utility and function nodes can have a model; a null model
			// means the table is specified manually.
			if (theNode.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode
					|| theNode.getAPINode() instanceof COM.garveren.HAPI.UtilityNode
					|| theNode.getAPINode() instanceof COM.garveren.HAPI.FunctionNode) {
				model = theNode.getAPINode().getModel();
			}

			TitledPanel parentsP = new TitledPanel(GarverenGUIConstants.get("NODE_PROPERTIES_discrete_parents"));
			parentsP.setEnabled(theNodeType != 4 && !runMode);

			parentUp = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_up"));
			parentUp.setEnabled(false);
			parentUp.addActionListener(new MoveParentListener());
			parentDown = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_down"));
			parentDown.addActionListener(new MoveParentListener());
			parentAdd = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_add"));
			parentAdd.addActionListener(new AddExpressionNodeListener());

			JPanel tp = new JPanel(new GridLayout(3, 1));

			tp.add(parentUp);
			tp.add(parentDown);
			tp.add(parentAdd);

			// These are GUI node classes. The parents list takes the table nodes in order,
			// skipping continuous ones, and skips the last entry for all but utility nodes, which
			// matches reorderParents appending the node itself at the end of a discrete table.
			if (theNode instanceof DiscreteNode || theNode instanceof ContinuousChanceNode
					|| theNode instanceof UtilityNode) {
				NodeList nodes = (NodeList) theNode.getAPINode().getTable().getNodes();
				for (ListIterator it = nodes.listIterator(); it.hasNext();) {
					COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) it.next();
					if (!(n instanceof COM.garveren.HAPI.ContinuousChanceNode)
							&& (it.hasNext() || theNode instanceof UtilityNode)) {
						addedList.add(n);
					}
				}
			}
			// Adding a parent to the model nodes needs at least one listed parent, a node that is
			// neither decision nor continuous, an existing model and edit mode.
			parentAdd.setEnabled(addedList.size() > 0 && theNodeType != 4
					&& theNodeType != 2 && model != null && !runMode);
			parentsListVector = new Vector<TempNode>();
			for (COM.garveren.HAPI.Node n : addedList) {
				TempNode tn = new TempNode(n);
				parentsListVector.add(tn);
			}
			// Assigned to the static field so reorderParents, called from ApplyOKListener, sees
			// the order the user arranged.
			parentsList = new JList(parentsListVector);

			JScrollPane scroll = new JScrollPane(parentsList);
			// The first parent is preselected, which is why parentUp starts disabled and
			// parentDown is enabled only with two or more parents.
			if (parentsListVector.size() > 0)
				parentsList.setSelectedIndex(0);
			else
				parentsList.setSelectedIndex(-1);
			parentsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			parentDown.setEnabled(addedList.size() > 1 && theNodeType != 4 && !runMode);
			parentsList.addListSelectionListener(new ParentSelectionListener());

			parentsP.setLayout(new BorderLayout(5, 5));
			JPanel jp = new JPanel(new BorderLayout());
			jp.add(tp, BorderLayout.NORTH);
			jp.setAlignmentY(JComponent.TOP_ALIGNMENT);
			scroll.setAlignmentY(JComponent.TOP_ALIGNMENT);
			parentsP.add(jp, BorderLayout.WEST);
			parentsP.add(scroll);

			Box strut = new Box(BoxLayout.X_AXIS) {
				public float getAlignmentY() {
					return 0.0f;
				}
			};
			strut.add(parentsP);
			JLabel pic = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/parents.gif")));
			pic.setAlignmentY(JComponent.TOP_ALIGNMENT);
			Box pics = new Box(BoxLayout.X_AXIS) {
				public float getAlignmentX() {
					return 0.0f;
				}
			};
			pics.add(pic);
			pics.add(Box.createRigidArea(new Dimension(9, 1)));
			pics.add(strut);

			JPanel jp2 = new JPanel();
			jp2.setLayout(new BoxLayout(jp2, BoxLayout.Y_AXIS));

			specifyTableManually = new JRadioButton(GarverenGUIConstants
					.get("NODE_PROPERTIES_specify_table_manually"));
			specifyTableManually.addActionListener(new SpecifyExpressionListener());
			specifyTableManually.setEnabled(theNodeType != 4 && theNodeType != 2
					&& !runMode);
			// The initial table mode follows the presence of a model; selectedTableTypeButton
			// records it so re-clicks are ignored.
			specifyTableManually.setSelected(model == null);

			specifyExpressions = new JRadioButton(GarverenGUIConstants
					.get("NODE_PROPERTIES_specify_expressions"));
			specifyExpressions.addActionListener(new SpecifyExpressionListener());
			specifyExpressions.setEnabled(theNodeType != 4 && theNodeType != 2
					&& !runMode);
			specifyExpressions.setSelected(model != null);
			selectedTableTypeButton = ((specifyTableManually.isSelected()) ? specifyTableManually
					: specifyExpressions);
			ButtonGroup group = new ButtonGroup();
			group.add(specifyTableManually);
			group.add(specifyExpressions);
			Box manuallyBox = new Box(BoxLayout.X_AXIS) {
				public float getAlignmentX() {
					return 0.0f;
				}
			};
			Box expressionBox = new Box(BoxLayout.X_AXIS) {
				public float getAlignmentX() {
					return 0.0f;
				}
			};
			manuallyBox.add(Box.createRigidArea(new Dimension(50, 5)));
			manuallyBox.add(specifyTableManually);
			expressionBox.add(Box.createRigidArea(new Dimension(50, 5)));
			expressionBox.add(specifyExpressions);

			expressionTableNodes = new TitledPanel(GarverenGUIConstants
					.get("NODE_PROPERTIES_model_nodes"));
			expressionTableNodes.setLayout(new BorderLayout(5, 5));
			expressionTableNodes.setEnabled(theNodeType != 4 && theNodeType != 2
					&& specifyExpressions.isSelected() && !runMode);
			JPanel tp2 = new JPanel(new GridLayout(3, 1));
			expressionUp = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_up"));
			expressionUp.addActionListener(new MoveExpressionListener());
			expressionUp.setEnabled(false);
			expressionDown = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_down"));
			expressionDown.addActionListener(new MoveExpressionListener());
			expressionDown.setEnabled(false);
			expressionRemove = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_remove"));
			expressionRemove.addActionListener(new MoveExpressionListener());
			expressionRemove.setEnabled(false);
			tp2.add(expressionUp);
			tp2.add(expressionDown);
			tp2.add(expressionRemove);
			expressionListVector = new Vector<TempNode>();
			// Model nodes come from the existing model, else from the model nodes of an open table
			// window's expression table, else the list starts empty.
			if (model != null) {
				NodeList nodes = model.getNodes();
				for (int i = 0; i < nodes.size(); i++) {
					TempNode tn = new TempNode(nodes.get(i));
					expressionListVector.add(tn);
				}
			} else if (theNode.getTable() != null && theNode.getTable().getTable().getExpressionTable() != null) {
				NodeList nodes = theNode.getTable().getTable().getExpressionTable().modelNodes;
				if (nodes != null) {
					for (int i = 0; i < nodes.size(); i++) {
						TempNode tn = new TempNode(nodes.get(i));
						expressionListVector.add(tn);
					}
				}
			}
			expressionList = new JList(expressionListVector);
			// The list is usable only when a model exists; SpecifyExpressionListener switches it
			// with the radio buttons.
			expressionList.setEnabled(model != null);
			expressionList.addListSelectionListener(new ExpressionSelectionListener());
			JScrollPane scroll2 = new JScrollPane(expressionList);
			JPanel jp3 = new JPanel(new BorderLayout());
			jp3.add(tp2, BorderLayout.NORTH);

			expressionTableNodes.add(jp3, BorderLayout.WEST);
			expressionTableNodes.add(scroll2);

			jp2.add(manuallyBox);
			jp2.add(expressionBox);

			Box strut2 = new Box(BoxLayout.X_AXIS) {
				public float getAlignmentX() {
					return 0.0f;
				}
			};
			JLabel pic2 = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/expression.gif")));
			pic2.setAlignmentY(JComponent.TOP_ALIGNMENT);
			expressionTableNodes.setAlignmentY(JComponent.TOP_ALIGNMENT);
			strut2.add(pic2);
			strut2.add(Box.createRigidArea(new Dimension(9, 1)));
			strut2.add(expressionTableNodes);

			jp2.add(strut2);
			jp2.setAlignmentX(JComponent.LEFT_ALIGNMENT);

			JPanel jp4 = new JPanel(new BorderLayout());
			jp4.add(pics, BorderLayout.NORTH);
			jp4.add(jp2, BorderLayout.SOUTH);
			jp4.setBackground(new JPanel().getBackground());

			table.add(jp4);
		} catch (Exception e) {
			GarverenGUIError he = new GarverenGUIError(e);
		}
	}

	private void drawAttributesPane() {
		try {
			attributeDescription = new PastingTextArea();
			attributeRename = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_rename"));
			attributeAdd = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_add"));
			attributeRemove = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_remove"));

			TitledPanel sp = new TitledPanel(GarverenGUIConstants.get("NODE_PROPERTIES_attributes_list"));
			sp.setEnabled(!runMode);

			JPanel namePanel = new JPanel();
			attributeName = new PastingTextField();
			attributeName.addCaretListener(new NewAttributeListener());
			attributeName.setEditable(!runMode);

			attributeListVector = new Vector<TempAttribute>();
			// Keys containing "HR_" anywhere, not only as a prefix, are hidden and left untouched
			// on apply.
			for (Attribute attr : theNode.getAPINode().getAttributes()) {
				if (attr.getKey().indexOf("HR_") < 0)
					attributeListVector.add(new TempAttribute(attr));
			}
			attributeList = new JList(attributeListVector);
			attributeList.addListSelectionListener(new AttributeSelectionListener());
			attributeList.setBorder(BorderFactory
					.createLoweredBevelBorder());
			attributeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			attributeList.setEnabled(true);
			JScrollPane scroll = new JScrollPane(attributeList);
			scroll.setPreferredSize(new Dimension(150, 110));

			namePanel.setLayout(new BorderLayout(5, 20));
			namePanel.add(scroll, BorderLayout.NORTH);
			namePanel.add(attributeName, BorderLayout.SOUTH);

			JPanel PP = new JPanel(new GridLayout(3, 1));
			attributeRename.addActionListener(new AlterAttributeListener());
			attributeAdd.addActionListener(new AlterAttributeListener());
			attributeRemove.addActionListener(new AlterAttributeListener());

			// Rename and add stay disabled until a name is typed, which NewAttributeListener
			// watches.
			attributeRename.setEnabled(false);
			attributeAdd.setEnabled(false);

			// Initially removal needs at least two attributes; later listeners enable it with one
			// or more.
			attributeRemove.setEnabled(attributeListVector.size() > 1 && !runMode);

			PP.add(attributeRemove);
			PP.add(attributeRename);
			PP.add(attributeAdd);

			JPanel PPP = new JPanel(new BorderLayout());

			PPP.add(PP, BorderLayout.NORTH);

			sp.setLayout(new BorderLayout(5, 0));
			sp.add(namePanel, BorderLayout.CENTER);
			sp.add(PPP, BorderLayout.EAST);

			TitledPanel descP = new TitledPanel(
					GarverenGUIConstants.get("NODE_PROPERTIES_attribute_description"));
			descP.setEnabled(!runMode);
			attributeDescription.setLineWrap(true);
			attributeDescription.setWrapStyleWord(true);
			attributeDescription.setBorder(BorderFactory
					.createLoweredBevelBorder());
			// The description is stored on the selected TempAttribute when the mouse leaves the
			// area.
			attributeDescription.addMouseListener(new ApplyAttributeDescriptionListener());
			attributeDescription.setEnabled(!runMode);
			scroll = new JScrollPane(attributeDescription);
			scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scroll.setPreferredSize(new Dimension(150, 120));
			descP.setLayout(new BorderLayout());
			descP.add(scroll, BorderLayout.CENTER);

			// put it all in a box
			Box forAttributes = new Box(BoxLayout.Y_AXIS) {
				public float getAlignmentY() {
					return 0.0f;
				}
			};
			sp.setAlignmentX(Component.LEFT_ALIGNMENT);
			descP.setAlignmentX(Component.LEFT_ALIGNMENT);
			forAttributes.add(sp);
			forAttributes.add(descP);

			attributes.add(forAttributes);
		} catch (Exception e) {
			GarverenGUIError he = new GarverenGUIError(e);
		}
	}

	private JPanel drawInterfacePane() {
		JPanel dat = new JPanel(new BorderLayout());

		// put icon on it
		JPanel iconPanel = new JPanel(new BorderLayout());
		JLabel picture = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/interfaceProps.png")));
		iconPanel.add(picture, BorderLayout.NORTH);

		JPanel buttons = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		buttons.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();
		// REMAINDER puts each added panel on its own row, and BOTH lets it fill that row.
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;

		// size of interface node
		TitledPanel interfaceSize = new TitledPanel(
				GarverenGUIConstants.get("str_size_of_interface_nodes"));
		interfaceSize.setLayout(new BorderLayout());
		JPanel gridbagPanel = new JPanel(new GridLayout(2, 2));

		double scaleFactor = theNode.getScaleFactor();
		// Interface sizes are shown unscaled and rounded with Math.rint, not truncated, for
		// example 45 at scale 1.5 shows 30.
		int width = (int) Math.rint(((InstanceNode) theNode).getInterfaceNodeWidth() / scaleFactor);
		int height = (int) Math.rint(((InstanceNode) theNode).getInterfaceNodeHeight() / scaleFactor);

		JLabel l1 = new JLabel(GarverenGUIConstants.get("str_width_equals"));
		l1.setEnabled(!runMode);
		gridbagPanel.add(l1);
		interfaceWidth = new JTextField(5);
		interfaceWidth.setText("" + width);
		interfaceWidth.setEnabled(!runMode);
		gridbagPanel.add(interfaceWidth);

		JLabel l2 = new JLabel(GarverenGUIConstants.get("str_height_equals"));
		l2.setEnabled(!runMode);
		gridbagPanel.add(l2);
		interfaceHeight = new JTextField(5);
		interfaceHeight.setText("" + height);
		interfaceHeight.setEnabled(!runMode);
		gridbagPanel.add(interfaceHeight);

		interfaceSize.add(gridbagPanel, BorderLayout.WEST);
		buttons.add(interfaceSize);
		layout.setConstraints(interfaceSize, c);

		// placement type
		TitledPanel interfacePlacementPanel = new TitledPanel(
				GarverenGUIConstants.get("str_placement_style"));
		interfacePlacementPanel.setLayout(new GridLayout(2, 1));
		horizontalPlacement = new JRadioButton(GarverenGUIConstants.get("str_horizontal"));
		verticalPlacement = new JRadioButton(GarverenGUIConstants.get("str_vertical"));
		ButtonGroup interfacePlacementGroup = new ButtonGroup();
		interfacePlacementGroup.add(horizontalPlacement);
		interfacePlacementGroup.add(verticalPlacement);
		// A radio button is selected only if the stored placement equals its constant, so neither
		// may be selected for another value.
		horizontalPlacement.setSelected(((InstanceNode) theNode).getInterfacePlacement() == InstanceNode.INTERFACE_PLACEMENT_HORIZONTAL);
		verticalPlacement.setSelected(((InstanceNode) theNode).getInterfacePlacement() == InstanceNode.INTERFACE_PLACEMENT_VERTICAL);

		interfacePlacementPanel.add(horizontalPlacement);
		interfacePlacementPanel.add(verticalPlacement);
		JPanel placementPanel = new JPanel(new BorderLayout());
		placementPanel.add(interfacePlacementPanel, BorderLayout.NORTH);
		buttons.add(placementPanel);
		layout.setConstraints(placementPanel, c);

		dat.add(iconPanel, BorderLayout.WEST);
		dat.add(buttons);

		return dat;
	}

	/**
	 * Handles both OK and Apply and tells them apart by action command. It writes the working
	 * state back in this order: class, subtype conversion, parent order, attributes cleared,
	 * states, name, label, description, group, interface role, table mode, table updates,
	 * attributes, sizes.
	 */
	private class ApplyOKListener implements ActionListener {
		/**
		 * Name before conversion, because convertNode renames the original API node to the
		 * temporary name.
		 */
		private String oldName;

		public void actionPerformed(ActionEvent ae) {
			try {
				if (runMode) {
					self.dispose();
					return;
				}

				// A class change is applied first; an ExceptionUsage from replaceClass aborts the
				// rest and shows the replace-class error.
				if (theNode.isInstance()) {
					if (currentClass != null) {
						((InstanceNode) theNode).replaceClass(currentClass);
					}
				}

				// The model's samples per interval are saved before conversion so the rebuilt
				// model can keep them; -1 means there was no model.
				int n = -1;
				COM.garveren.HAPI.Node aNode = theNode.getAPINode();
				if (aNode instanceof COM.garveren.HAPI.DiscreteChanceNode || aNode instanceof COM.garveren.HAPI.UtilityNode) {
					if (aNode.getModel() != null)
						n = aNode.getModel().getNumberOfSamplesPerInterval();
				}

				// Makes convertModelNode consult the dialog's table mode and model-node list
				// during the conversion below.
				inNodeProps = true;

				// Obtain an unused name by creating and deleting a temporary
				// node.
				COM.garveren.HAPI.Node tempNode = new LabelledDCNode(home);
				// Creating the node makes the API pick a fresh name; deleting it frees that name,
				// which convertNode then gives to the original node.
				String tempName = tempNode.getName();
				tempNode.delete();

				// Remember the original name.
				oldName = theNode.getName();

				// Returns the same API node when no conversion happens, or a new node that has
				// taken the original name while the old node carries tempName.
				COM.garveren.HAPI.Node temp = setNodeType(home, theNode, tempName, nodeType.getSelectedIndex());

				((GarverenProjectFrame) frame.desktop.getSelectedFrame()).getNetworkPanel().setAlreadyCheckedForOOBNTrouble(true);
				inNodeProps = false;
				// Test if a new node has been created.
				if (theNode.getAPINode() != temp) {
					// After a conversion the old API node is deleted and the GUI node is rebound
					// to the new one. Otherwise the old name is restored in case a failed
					// conversion had already renamed the node.
					theNode.getAPINode().delete();
					theNode.setAPINode(temp);
				} else {
					if (!theNode.getName().equals(oldName)) {
						theNode.setName(oldName);
					}
				}
				
				// Applies the parent order from parentsList to the table of the possibly new node.
				reorderParents(temp);

				// delete all old attributes. only keep HR_ attributes
				for (Attribute attr : temp.getAttributes()) {
					// Setting a value to null clears the key. The kept list is written back after
					// the tables are updated, so renamed or removed entries do not survive.
					String key = attr.getKey();
					if (key.indexOf("HR_") < 0) {
						temp.setAttribute(key, null);
					}
				}

				// The state count is set first, then labels or values. For intervals each state
				// writes its lower bound, and the last one also writes the upper bound at index
				// size, since n states need n+1 bounds. For example states 0..1, 1..2, 2..3 write
				// 0, 1, 2 and then 3.
				if (temp instanceof COM.garveren.HAPI.DiscreteChanceNode) {
					COM.garveren.HAPI.DiscreteNode dn = (COM.garveren.HAPI.DiscreteNode) temp;
					dn.setNumberOfStates(stateListVector.size());
					for (int i = 0; i < stateListVector.size(); i++) {
						TempState tempState = (TempState) stateListVector.get(i);
						if (temp instanceof LabelledDCNode || temp instanceof BooleanDCNode) {
							dn.setStateLabel(i, tempState.name);
						}
						if (temp instanceof NumberedDCNode) {
							((NumberedDCNode) temp).setStateLabel(i, tempState.getLabel());
							((NumberedDCNode) temp).setStateValue(i, tempState.getValue());
						} else if (temp instanceof IntervalDCNode) {
							((IntervalDCNode) temp).setStateLabel(i, tempState.getLabel());
							((IntervalDCNode) temp).setStateValue(i, tempState.getLeft());
							if ((i + 1) == stateListVector.size())
								((IntervalDCNode) temp).setStateValue(i + 1, tempState.getRight());
						}
						temp.setAttribute("HR_State_" + i, tempState.description);
					}
				}
				// Decision nodes follow the same rules as chance nodes above.
				if (temp instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
					COM.garveren.HAPI.DiscreteNode dn = (COM.garveren.HAPI.DiscreteNode) temp;
					dn.setNumberOfStates(stateListVector.size());
					for (int i = 0; i < stateListVector.size(); i++) {
						TempState tempState = (TempState) stateListVector.get(i);
						if (temp instanceof LabelledDDNode || temp instanceof BooleanDDNode) {
							dn.setStateLabel(i, tempState.name);
						}
						if (temp instanceof NumberedDDNode) {
							((NumberedDDNode) temp).setStateLabel(i, tempState.getLabel());
							((NumberedDDNode) temp).setStateValue(i, tempState.getValue());
						} else if (temp instanceof IntervalDDNode) {
							((IntervalDDNode) temp).setStateLabel(i, tempState.getLabel());
							((IntervalDDNode) temp).setStateValue(i, tempState.getLeft());
							if ((i + 1) == stateListVector.size())
								((IntervalDDNode) temp).setStateValue(i + 1, tempState.getRight());
						}
						temp.setAttribute("HR_State_" + i, tempState.description);
					}
				}

				// The name is set only when the field differs from the API node's current name.
				if (!nodeName.getText().equals(temp.getName()))
					theNode.setName(nodeName.getText());

				theNode.setLabel(nodeLabel.getText());

				// The GUI subtype is stored as the combo index, which matches the subtype
				// constants.
				if (temp instanceof COM.garveren.HAPI.DiscreteNode) {
					((DiscreteNode) theNode).setSubtype(nodeType.getSelectedIndex());
				}

				// store html or text description
				String htmlDescriptionString = home.getAttribute("HR_Html_Desc");
				if (htmlDescriptionString == null)
					temp.setAttribute("HR_Desc", nodeDescription.getText());
				else if (htmlDescriptionString.equals("0")) {
					temp.setAttribute("HR_Desc", nodeDescription.getText());
					// set HTML_Desc attribute as well
					temp.setAttribute("HR_HTML_Desc", addBreaks(nodeDescription.getText()));
				} else {
					// the HTML desc is enabled, use both attributes
					temp.setAttribute("HR_HTML_Desc", htmlNodeDescription.getText());
					temp.setAttribute("HR_Desc", removeAllHtmlTags(htmlNodeDescription.getText()));
				}

				// Index 0 is the no-group entry, stored as group 0.
				if (nodeGroup.getSelectedIndex() != 0)
					theNode.setGroup(((NodeGroup) nodeGroup.getSelectedItem()).getID());
				else
					theNode.setGroup(0);

				// Interface type codes are 1 for input, 2 for output and 0 for neither;
				// InterfaceListener keeps the two boxes from both being selected.
				if (inputNode.isSelected())
					theNode.setInterfaceType(1);
				if (outputNode.isSelected())
					theNode.setInterfaceType(2);
				if (!inputNode.isSelected() && !outputNode.isSelected())
					theNode.setInterfaceType(0);

				// specifyExpressions is null when the table pane was not built. In expression mode
				// the model is rebuilt with the listed nodes in list order and the saved samples
				// per interval.
				if (specifyExpressions != null && specifyExpressions.isSelected()) {
					Model m = theNode.getAPINode().getModel();
					NodeList list = new NodeList();
					for (int i = 0; i < expressionListVector.size(); i++) {
						TempNode tempNode1 = (TempNode) expressionListVector.get(i);
						list.add(tempNode1.node);
					}

					Model newModel = GarverenGUIUtils.reorderModelNodes(theNode, m, list);

					if (n >= 0)
						newModel.setNumberOfSamplesPerInterval(n);
				}
				// CPT mode 1 means expressions and 0 means a manual table.
				if (specifyExpressions != null && specifyExpressions.isSelected())
					theNode.setCPTMode(1);
				else
					theNode.setCPTMode(0);

				// Refreshes this node's table, its name in every table, its children's tables, and
				// then each child's table through its GUI node.
				theNode.updateTable();
				theNode.updateTableNodeNamesInAllTables();
				theNode.updateChildTables();

				for (Node node1 : theNode.getChildren()) {
					node1.updateTable();
				}

				// Only attributes with a non-empty value are written, skipping four reserved HR_
				// keys. An attribute added without typing a description is therefore not stored.
				for (int i = 0; i < attributeListVector.size(); i++) {
					TempAttribute attr = attributeListVector.get(i);
					if ((!attr.key.equals("HR_Desc")) && (!attr.key.equals("HR_Grp"))
							&& (!attr.key.equals("HR_Input_Order"))
							&& (!attr.key.equals("HR_Output_Order"))
							&& attr.description != null && attr.description.length() > 0)
						temp.setAttribute(attr.key, attr.description);
				}
				((GarverenProjectFrame) frame.desktop.getSelectedFrame()).getNetworkPanel().containsUnsavedChanges(true);
				((GarverenProjectFrame) frame.desktop.getSelectedFrame()).getNetworkPanel().repaint(theNode);
				((GarverenProjectFrame) frame.desktop.getSelectedFrame()).getNetworkPanel().updateButtonAndMenuStates();

				// Both sizes must be integers from 10 to 300. An out-of-range value throws an
				// empty-message exception, which the catch below turns into the full size message,
				// and non-numeric text fails in parseInt and ends in the same catch. The changes
				// written above are not undone.
				try {
					int nodeWidth = Integer.parseInt(nodeSizeX.getText()
							.trim());
					if (nodeWidth < 10 || nodeWidth > 300) {
						((GarverenProjectFrame) frame.desktop.getSelectedFrame()).getNetworkPanel().setAlreadyCheckedForOOBNTrouble(false);
						throw new ExceptionInvalidSize("");
					}
					int nodeHeight = Integer.parseInt(nodeSizeY.getText()
							.trim());
					if (nodeHeight < 10 || nodeHeight > 300) {
						((GarverenProjectFrame) frame.desktop.getSelectedFrame()).getNetworkPanel().setAlreadyCheckedForOOBNTrouble(false);
						throw new ExceptionInvalidSize("");
					}

					if (theNode.getWidth() != nodeWidth
							|| theNode.getHeight() != nodeHeight) {
						theNode.updateSize(nodeWidth, nodeHeight);
					}

					// must update interface node stuff here
					if (theNode instanceof InstanceNode) {
						Rectangle changeBounds = null;

						// A bad interface size is reported but placement is still applied, so
						// changeBounds may start as null.
						try {
							int w = Integer.parseInt(interfaceWidth.getText());
							int h = Integer.parseInt(interfaceHeight.getText());

							changeBounds = ((InstanceNode) theNode).setInterfaceNodeSize(new Dimension(w, h));
						} catch (Exception e) {
							// report the error and continue with the placement
							new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_interface_node_size_") + e.getMessage());
						}

						int currentInterfacePlacement = horizontalPlacement.isSelected() ? InstanceNode.INTERFACE_PLACEMENT_HORIZONTAL : InstanceNode.INTERFACE_PLACEMENT_VERTICAL;

						// The repaint area is the union of the interface size change, the
						// placement change and the links updateAffectedLinks reports.
						Rectangle r = ((InstanceNode) theNode).setInterfacePlacement(currentInterfacePlacement);
						if (changeBounds == null) {
							changeBounds = r;
						} else {
							changeBounds.add(r);
						}
						
						/*
						 * Update links
						 */
						r = frame.getSelectedProjectFrame().getNetworkPanel().updateAffectedLinks(changeBounds);
						if(r != null){
							changeBounds.add(r);
						}
						
						/*
						 * Repaint
						 */
						frame.getSelectedProjectFrame().getNetworkPanel().repaint(changeBounds);

					}

				} catch (ExceptionMemory em) {
					GarverenGUIError he = new GarverenGUIError(em.getMessage());
				} catch (ExceptionGarveren e) {
					GarverenGUIError he = new GarverenGUIError(e);
				} catch (Exception e) {
					((GarverenProjectFrame) frame.desktop.getSelectedFrame()).getNetworkPanel().setAlreadyCheckedForOOBNTrouble(false);
					throw new ExceptionInvalidSize("Unable to set size of node.\nWidth and height must be an integer between 10 and 300.");

				}

				// Only OK closes the dialog, first removing the no-group entry and clearing the
				// static expressionList; Apply leaves it open and refreshes the title.
				if (ae.getActionCommand().equals(GarverenGUIConstants.get("OK_button"))) {
					nodeGroup.removeItemAt(0);
					expressionList = null;
					self.dispose();
				}

				self.setTitle(GarverenGUIUtils.getNodeTitle(theNode.getAPINode(), (short) 0));

			} catch (ExceptionTwice e) {
				GarverenGUIError he = new GarverenGUIError(e.getMessage());
			} catch (ExceptionInvalidName e) {
				GarverenGUIError he = new GarverenGUIError(e.getMessage());
			} catch (ExceptionInvalidSize e) {
				GarverenGUIError he = new GarverenGUIError(e.getMessage());
			} catch (ExceptionUsage eu) {
				GarverenGUIError he = new GarverenGUIError(GarverenGUIConstants.get("MISCELLANEOUS_Error_replace_class"));
			} catch (Exception e) {
				GarverenGUIError he = new GarverenGUIError(e);
			}
			((GarverenProjectFrame) frame.desktop.getSelectedFrame()).getNetworkPanel().setAlreadyCheckedForOOBNTrouble(false);
		}
	}

	/**
	 * Closes without writing and clears the static expressionList so later conversions do not use
	 * this dialog's model nodes.
	 */
	private class CancelListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			expressionList = null;
			self.dispose();
		}

	}

	/**
	 * Shows a warning message box parented on a new Frame.
	 */
	private class HelpListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			JOptionPane.showMessageDialog(new Frame(), GarverenGUIConstants.get("str_sorry_no_help_available"), GarverenGUIConstants.get("str_sad_smiley"),
					JOptionPane.WARNING_MESSAGE);
		}

	}

	/**
	 * Carries the size error message that ApplyOKListener shows.
	 */
	private class ExceptionInvalidSize extends Exception {
		public ExceptionInvalidSize(String msg) {
			super(msg);
		}
	}

	/**
	 * Records the chosen class; it takes effect only on OK or Apply.
	 */
	private class ClassChangeListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			JComboBox cb = (JComboBox) ae.getSource();
			currentClass = (COM.garveren.HAPI.Class) cb.getSelectedItem();
		}
	}

	/**
	 * Rebuilds the working states with default values for the newly chosen subtype, keeping the
	 * state count except for Boolean, which always gets two, and clearing all descriptions. For
	 * example three states switched to Numbered become 0, 1, 2, and to Interval become 0..1, 1..2,
	 * 2..3.
	 */
	private class TypeChangeListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			String type = (String) nodeType.getSelectedItem();

			Vector<TempState> newList = new Vector<TempState>();
			// Selection is matched against localized type names; a real class change marks the
			// network as having uncompiled changes.
			if (type.equals(GarverenGUIConstants.get("NODE_PROPERTIES_labelled"))) {
				if (theNodeClass != LABELLED) {
					((GarverenProjectFrame) frame.desktop.getSelectedFrame()).getNetworkPanel().containsUncompiledChanges(true);
				}
				theNodeClass = LABELLED;
				int cnt = stateList.getModel().getSize();
				for (int i = 0; i < cnt; i++)
					newList.add(new TempState(GarverenGUIConstants.get("NODE_PROPERTIES_state") + (i + 1), ""));
				stateListVector = newList;
				stateList.setListData(stateListVector);
			}
			if (type.equals(GarverenGUIConstants.get("NODE_PROPERTIES_boolean"))) {
				if (theNodeClass != BOOLEAN) {
					((GarverenProjectFrame) frame.desktop.getSelectedFrame()).getNetworkPanel().containsUncompiledChanges(true);
				}
				theNodeClass = BOOLEAN;
				newList.add(new TempState(GarverenGUIConstants.get("NODE_PROPERTIES_false"), ""));
				newList.add(new TempState(GarverenGUIConstants.get("NODE_PROPERTIES_true"), ""));
				stateListVector = newList;
				stateList.setListData(stateListVector);
			}
			if (type.equals(GarverenGUIConstants.get("NODE_PROPERTIES_numbered"))) {
				if (theNodeClass != NUMBERED) {
					((GarverenProjectFrame) frame.desktop.getSelectedFrame()).getNetworkPanel().containsUncompiledChanges(true);
				}
				theNodeClass = NUMBERED;
				int cnt = stateList.getModel().getSize();
				for (int i = 0; i < cnt; i++)
					newList.add(new TempState(i + "", "", 0));
				stateListVector = newList;
				stateList.setListData(stateListVector);
			}
			if (type.equals(GarverenGUIConstants.get("NODE_PROPERTIES_interval"))) {
				if (theNodeClass != INTERVAL) {
					((GarverenProjectFrame) frame.desktop.getSelectedFrame()).getNetworkPanel().containsUncompiledChanges(true);
				}
				theNodeClass = INTERVAL;
				int cnt = stateList.getModel().getSize();
				for (int i = 0; i < cnt; i++)
					newList.add(new TempState(i + "", (i + 1) + "", ""));
				stateListVector = newList;
				stateList.setListData(stateListVector);
			}

			// Continuous and utility nodes get a disabled and cleared state field. Otherwise the
			// last state is selected and its name copied in.
			stateName.setEnabled(theNodeType != 2 && theNodeType != 3);
			if (stateShowLabels != null)
				stateShowLabels.setEnabled(theNodeClass == NUMBERED || theNodeClass == INTERVAL);
			if (stateShowValues != null)
				stateShowValues.setEnabled(theNodeClass == NUMBERED || theNodeClass == INTERVAL);
			stateList.setEnabled(stateName.isEnabled());
			if (!stateName.isEnabled()) {
				stateName.setBackground(new JLabel().getBackground());
				stateName.setText("");
			} else {
				stateName.setBackground(new PastingTextField().getBackground());
				stateList.setSelectedIndex(stateListVector.size() - 1);
				stateName.setText(((TempState) stateList.getSelectedValue()).name);
			}

			// The buttons are re-derived for the new subtype; add and remove stay disabled for
			// Boolean, and up and down also for Interval.
			rename.setEnabled(stateName.isEnabled());
			addBefore.setEnabled(stateName.isEnabled() && theNodeClass != BOOLEAN);
			addAfter.setEnabled(stateName.isEnabled() && theNodeClass != BOOLEAN);
			remove.setEnabled(stateListVector.size() > 1 && stateName.isEnabled()
					&& theNodeClass != BOOLEAN);
			up.setEnabled(stateListVector.size() > 1 && !runMode && theNodeClass != BOOLEAN && canModifyStates && theNodeClass != INTERVAL);
			down.setEnabled(stateListVector.size() > 1 && !runMode && theNodeClass != BOOLEAN && canModifyStates && theNodeClass != INTERVAL);

			stateList.repaint();
		}

	}

	/**
	 * Keeps input and output mutually exclusive. Clicking input clears output, and clicking output
	 * while input is selected clears input. The boxes are disabled for instance nodes, whose state
	 * controls are never created.
	 */
	private class InterfaceListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			boolean inputCommand = ae.getActionCommand().equals(GarverenGUIConstants.get("NODE_PROPERTIES_input"));
			if (inputCommand || inputNode.isSelected()) {
				if (inputCommand)
					outputNode.setSelected(false);
				else
					inputNode.setSelected(false);
				// An input node may not add, remove or reorder states, so every state edit control
				// is disabled while input is selected and re-enabled from the current list and
				// text when it is cleared.
				canModifyStates = !inputNode.isSelected();
				if (!canModifyStates) {
					stateName.setEnabled(false);
					rename.setEnabled(false);
					addBefore.setEnabled(false);
					addAfter.setEnabled(false);
					remove.setEnabled(false);
					up.setEnabled(false);
					down.setEnabled(false);
				} else {
					stateName.setEnabled(true);
					remove.setEnabled(stateListVector.size() > 1 && theNodeClass != CONTINUOUS && theNodeClass != BOOLEAN);
					addBefore.setEnabled(stateName.getText().length() > 0);
					addAfter.setEnabled(stateName.getText().length() > 0);
					rename.setEnabled(stateName.getText().length() > 0);
					up.setEnabled(stateListVector.size() > 1 && !runMode && theNodeClass != BOOLEAN && canModifyStates && theNodeClass != INTERVAL);
					down.setEnabled(stateListVector.size() > 1 && !runMode && theNodeClass != BOOLEAN && canModifyStates && theNodeClass != INTERVAL);

				}
			} else {
				inputNode.setSelected(false);
			}
		}

	}

	/**
	 * Runs on every caret change in the state field; add needs non-empty text and a non-Boolean
	 * subtype, and rename also needs a selected state.
	 */
	private class NewStateListener implements CaretListener {
		public void caretUpdate(CaretEvent e) {
			if (stateName.getText().length() > 0) {
				addBefore.setEnabled(theNodeClass != BOOLEAN);
				addAfter.setEnabled(theNodeClass != BOOLEAN);
				if (stateList.getSelectedIndex() > -1) {
					rename.setEnabled(true);
				}
			} else {
				addBefore.setEnabled(false);
				addAfter.setEnabled(false);
				rename.setEnabled(false);
			}
		}
	}

	/**
	 * Dispatches on the button label. A missing selection is treated as index 0, and for interval
	 * nodes each action ends by fitting the neighbours of the affected state to its bounds.
	 */
	private class AlterStateListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			TempState selected;
			String inputString;
			int index = stateList.getSelectedIndex();
			if (index == -1)
				index = 0;
			String action = ae.getActionCommand();

			// The text is validated for the combo's subtype first. Numbered states take it as
			// their value, and interval states take the parsed bounds, with an error shown by
			// setInterval if parsing gives null.
			if (action.equals(GarverenGUIConstants.get("NODE_PROPERTIES_rename"))) {
				if (!stateNameIsValid(stateName.getText()))
					return;
				selected = (TempState) stateList.getSelectedValue();
				inputString = stateName.getText().trim();
				switch (nodeType.getSelectedIndex()) {
				case LABELLED:
					selected.setName(inputString);
					break;
				case BOOLEAN:
					selected.setName(inputString);
					break;
				case NUMBERED:
					selected.setValue(inputString.trim());
					break;
				case INTERVAL:
					selected.setInterval(GarverenGUIUtils.getInterval(inputString));
					break;
				}
				stateListVector.setElementAt(selected, index);

			}

			// New states are built for the current subtype and inserted before or after the
			// selection. Add after increments the index so the new state is selected.
			if (action.equals(GarverenGUIConstants.get("NODE_PROPERTIES_add_before"))
					|| action.equals(GarverenGUIConstants.get("NODE_PROPERTIES_add_after"))) {
				if (!stateNameIsValid(stateName.getText()))
					return;
				selected = null;
				inputString = stateName.getText().trim();
				GarverenGUIUtils.Interval interval;
				switch (nodeType.getSelectedIndex()) {
				case LABELLED:
					selected = new TempState(inputString, "");
					break;
				case BOOLEAN:
					return;
				case NUMBERED:
					selected = new TempState(inputString.trim(), "", 0);
					break;
				case INTERVAL:
					interval = new GarverenGUIUtils.Interval();
					GarverenGUIUtils.getInterval(inputString, interval);
					selected = new TempState(interval.lower + "", interval.upper
							+ "", "");
					break;
				}

				if (action.equals(GarverenGUIConstants.get("NODE_PROPERTIES_add_before")))
					stateListVector.insertElementAt(selected, index);
				if (action.equals(GarverenGUIConstants.get("NODE_PROPERTIES_add_after"))) {
					if (index == stateListVector.size() - 1)
						stateListVector.add(selected);
					else
						stateListVector.insertElementAt(selected, index + 1);
					index++;
				}

				stateList.setListData(stateListVector);
				stateDescription.setText("");
				stateList.setSelectionInterval(index, index);
			}

			// After removal the index steps back if it now points past the end, for example
			// removing the last of three states (index 2) selects index 1.
			if (action.equals(GarverenGUIConstants.get("NODE_PROPERTIES_remove"))) {
				stateListVector.removeElementAt(index);
				stateList.setListData(stateListVector);
				if (index == stateListVector.size())
					index--;

				stateDescription.setText(((TempState) stateListVector.elementAt(index)).description);
				stateList.setSelectionInterval(index, index);
			}
			// Up inserts a copy one place earlier and then removes the shifted original. For
			// example [a,b,c] at index 2 becomes [a,c,b,c] and then [a,c,b].
			if (action.equals(GarverenGUIConstants.get("NODE_PROPERTIES_up"))) {
				if (index == 0)
					return;
				stateListVector.insertElementAt(stateListVector.get(index), index - 1);
				stateListVector.removeElementAt(index + 1);
				index -= 1;

				stateList.setSelectionInterval(index, index);
			}
			// Down inserts the next state before the current one and removes its shifted original.
			// For example [a,b,c] at index 0 becomes [b,a,b,c] and then [b,a,c].
			if (action.equals(GarverenGUIConstants.get("NODE_PROPERTIES_down"))) {
				if (index == stateListVector.size() - 1)
					return;
				stateListVector.insertElementAt(stateListVector.get(index + 1), index);
				stateListVector.removeElementAt(index + 2);
				index += 1;

				stateList.setSelectionInterval(index, index);
			}

			// The previous state's upper bound becomes this state's lower bound and the next
			// state's lower bound becomes this state's upper bound. For example with 0..1, 1..2,
			// 2..3, renaming the middle to 1.5..2.5 gives 0..1.5 and 2.5..3.
			if (nodeType.getSelectedIndex() == INTERVAL) {
				{
					GarverenGUIUtils.Interval interval_i, interval_previous;
					interval_i = new GarverenGUIUtils.Interval();
					interval_previous = new GarverenGUIUtils.Interval();
					GarverenGUIUtils.getInterval((stateListVector.get(index)).name, interval_i);

					if (index > 0) {
						selected = stateListVector.get(index - 1);
						GarverenGUIUtils.getInterval(selected.name, interval_previous);
						selected.setInterval(interval_previous.lower + "", interval_i.lower + "");
					}
					if (index < stateListVector.size() - 1) {
						selected = stateListVector.get(index + 1);
						GarverenGUIUtils.getInterval(selected.name, interval_previous);
						selected.setInterval(interval_i.upper + "", interval_previous.upper + "");
					}
				}
			}

			// Add and rename are disabled until new text is typed, and the field is reset to the
			// selected state's name.
			rename.setEnabled(false);
			addBefore.setEnabled(false);
			addAfter.setEnabled(false);
			remove.setEnabled(stateListVector.size() > 1 && canModifyStates
					&& theNodeClass != BOOLEAN);
			up.setEnabled(stateListVector.size() > 1 && !runMode && theNodeClass != BOOLEAN && canModifyStates && theNodeClass != INTERVAL);
			down.setEnabled(stateListVector.size() > 1 && !runMode && theNodeClass != BOOLEAN && canModifyStates && theNodeClass != INTERVAL);
			stateName.setText(((TempState) stateList.getSelectedValue()).name);
			stateList.repaint();
			getRootPane().setDefaultButton(ok);
		}
	}

	private void updateIntervals() {
		GarverenGUIUtils.Interval interval_i, interval_previous;
		interval_i = new GarverenGUIUtils.Interval();

		GarverenGUIUtils.getInterval((stateListVector.get(0)).name, interval_i);

		for (int i = 1; i < stateListVector.size(); i++) {
			TempState selected;
			interval_previous = interval_i;
			selected = stateListVector.get(i);
			GarverenGUIUtils.getInterval(selected.name, interval_i);
			selected.name = GarverenGUIUtils.printInterval(interval_previous.upper,
					interval_i.upper);
			selected.setInterval(interval_previous.upper + "", interval_i.upper + "");
		}

		stateList.setListData(stateListVector);
		stateList.repaint();
	}

	private boolean stateNameIsValid(String name) {
		return stateNameIsValid(name, nodeType.getSelectedIndex());
	}

	/**
	 * Does the name/label make a valid state of the node?
	 * 
	 * @param name
	 * @param nodeType
	 * 
	 * 
	 * @return true if valid.
	 */
	static protected boolean stateNameIsValid(String name, int nodeType) {
		if (name.trim().length() == 0)
			return false;

		switch (nodeType) {
		case LABELLED:
			return true;
		case BOOLEAN:
			return true;
		case NUMBERED:
			try {
				getNumber(name.trim());
			} catch (Exception e) {
				return false;
			}
			return true;
		case INTERVAL:
			if (!GarverenGUIUtils.checkInterval(name))
				return false;
			else
				return true;
		}
		return false;
	}

	/**
	 * Case-insensitive. "-inf", "-infinity" or the printed form of -Domain.INFINITY() give
	 * negative infinity, the matching positive forms give Domain.INFINITY(), and anything else
	 * goes to Double.parseDouble, which throws NumberFormatException on bad text. For example
	 * "INF" yields Domain.INFINITY().
	 */
	private static double getNumber(String tn) throws NumberFormatException {
		String _tn = tn.toLowerCase();
		if (_tn.equals("-inf") || _tn.equals("-inf")
				|| _tn.equals("-Infinity".toLowerCase())
				|| _tn.equals(("" + (-Domain.INFINITY())).toLowerCase())) {
			return -Domain.INFINITY();
		} else if (_tn.equals("inf") || _tn.equals("inf")
				|| _tn.equals("Infinity".toLowerCase())
				|| _tn.equals(("" + Domain.INFINITY()).toLowerCase())) {
			return Domain.INFINITY();
		} else
			return Double.parseDouble(_tn);
	}

	/**
	 * Ignores events while the selection is still changing. It loads the selected state's
	 * description and re-derives the buttons, and copies the state name into the field only when
	 * labels may be edited.
	 */
	private class StateSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent le) {
			if (!le.getValueIsAdjusting()) {
				int value = stateList.getSelectedIndex();
				if (value >= 0) {
					stateDescription.setText(((TempState) stateListVector.elementAt(value)).description);
					remove.setEnabled(!runMode && stateListVector.size() > 1 && canModifyStates
							&& theNodeClass != BOOLEAN);
					addBefore.setEnabled(!runMode && stateName.getText().length() > 0 && canModifyStates && theNodeClass != BOOLEAN);
					addAfter.setEnabled(!runMode && stateName.getText().length() > 0 && canModifyStates && theNodeClass != BOOLEAN);
					rename.setEnabled(!runMode && stateName.getText().length() > 0 && canModifyStateLabels);
					if (!runMode && canModifyStateLabels)
						stateName.setText(((TempState) stateList.getSelectedValue()).name);
					up.setEnabled(stateListVector.size() > 1 && !runMode && theNodeClass != BOOLEAN && canModifyStates && theNodeClass != INTERVAL);
					down.setEnabled(stateListVector.size() > 1 && !runMode && theNodeClass != BOOLEAN && canModifyStates && theNodeClass != INTERVAL);
				} else {
					rename.setEnabled(false);
					addBefore.setEnabled(false);
					addAfter.setEnabled(false);
					remove.setEnabled(false);
					up.setEnabled(false);
					down.setEnabled(false);
				}
			}
		}
	}

	private class ApplyDescriptionListener implements MouseListener {
		public void mouseClicked(MouseEvent me) {
		}

		public void mousePressed(MouseEvent me) {
		}

		public void mouseReleased(MouseEvent me) {
		}

		public void mouseEntered(MouseEvent me) {
		}

		/**
		 * Stores the text in the selected working state when the pointer leaves the description
		 * area; typing without leaving does not store it.
		 */
		public void mouseExited(MouseEvent me) {
			if (stateList.getSelectedIndex() >= 0)
				((TempState) stateList.getSelectedValue()).description = stateDescription.getText();
		}
	}

	public class ReturnListener implements KeyListener {
		public void keyPressed(KeyEvent ke) {
		}

		public void keyReleased(KeyEvent ke) {
		}

		public void keyTyped(KeyEvent ke) {
			if (ke.getKeyChar() == '\n') {
				return;
			}
		}
	}

	/**
	 * First expands every CPT column of the node's open table window. The order is applied to the
	 * table only on OK or Apply, by reorderParents.
	 */
	private class MoveParentListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			int value = parentsList.getSelectedIndex();
			String ac = e.getActionCommand();
			NodeTableFrame table = theNode.getTable();

			try {
				if (table != null)
					table.expandAllCPTColumns();

				if (ac.equals(GarverenGUIConstants.get("NODE_PROPERTIES_down"))) {
					// Down inserts a copy two places on, or appends it when the item is second to
					// last, and removes the original. For example [a,b,c] at index 0 becomes
					// [a,b,a,c] and then [b,a,c].
					if (value == parentsListVector.size() - 2) {
						parentsListVector.add(parentsListVector.elementAt(value));
					} else
						parentsListVector.insertElementAt(parentsListVector.elementAt(value), value + 2);

					parentsListVector.remove(value);
					value++;
				}
				if (ac.equals(GarverenGUIConstants.get("NODE_PROPERTIES_up"))) {
					parentsListVector.insertElementAt(parentsListVector.elementAt(value), value - 1);
					parentsListVector.remove(value + 1);
					value--;
				}

				parentsList.setSelectionInterval(value, value);
				parentDown.setEnabled(value != parentsListVector.size() - 1);
				parentUp.setEnabled(value != 0);
				parentsList.repaint();

			} catch (Exception ee) {
				GarverenGUIError he = new GarverenGUIError(ee);
			}
		}
	}

	/**
	 * Appends the selected parent to the model nodes unless it is already there, with TempNode
	 * equality comparing names, and keeps the previous selection index.
	 */
	private class AddExpressionNodeListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			TempNode selectedNode = (TempNode) parentsList.getSelectedValue();
			if (!expressionListVector.contains(selectedNode)) {
				int index = expressionList.getSelectedIndex();
				expressionListVector.add(selectedNode);
				expressionList.setListData(expressionListVector);
				expressionList.setSelectedIndex(index);
				expressionList.repaint();
			}
		}
	}

	/**
	 * Up and down follow the selection's position, and adding to the model nodes also needs
	 * expression mode to be active.
	 */
	private class ParentSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent le) {
			if (!le.getValueIsAdjusting()) {
				int value = parentsList.getSelectedIndex();
				int size = parentsListVector.size();
				parentDown.setEnabled(value != size - 1 && size > 1 && value != -1);
				parentUp.setEnabled(value != 0 && size > 1 && value != -1);
				parentAdd.setEnabled(value != -1 && specifyExpressions.isSelected());
			}
		}
	}

	/**
	 * Switching to expressions enables the model-node panel, and switching to manual disables it
	 * and resets its buttons. A click on the already active mode returns early.
	 */
	private class SpecifyExpressionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals(GarverenGUIConstants.get("NODE_PROPERTIES_specify_expressions"))) {
				if (selectedTableTypeButton.equals(specifyExpressions))
					return;
				expressionTableNodes.setEnabled(true);
				parentAdd.setEnabled(parentsList.getSelectedIndex() >= 0);
				expressionList.setEnabled(true);
				selectedTableTypeButton = specifyExpressions;
			} else {
				if (selectedTableTypeButton.equals(specifyTableManually))
					return;
				expressionTableNodes.setEnabled(false);

				// since this panel was disabled
				// we'll have to update/reset properties
				expressionList.setEnabled(false);
				parentAdd.setEnabled(false);
				expressionUp.setEnabled(false);
				expressionDown.setEnabled(false);
				expressionRemove.setEnabled(false);
				// end 'resetting'
				selectedTableTypeButton = specifyTableManually;
			}
		}
	}

	/**
	 * Down needs a selection that is not last, up needs a selection past the first, and remove
	 * needs any selection.
	 */
	private class ExpressionSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent le) {
			if (!le.getValueIsAdjusting()) {
				int value = expressionList.getSelectedIndex();
				int size = expressionListVector.size();
				expressionDown.setEnabled(value != -1 && value != size - 1 && size > 1);
				expressionUp.setEnabled(value > 0 && size > 1);
				expressionRemove.setEnabled(value != -1);
			}
		}
	}

	/**
	 * Moves use the same copy-then-remove steps as MoveParentListener. Removing selects the
	 * previous item, or stays at 0.
	 */
	private class MoveExpressionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			int value = expressionList.getSelectedIndex();
			String ac = e.getActionCommand();

			try {
				if (theNode.getTable() != null)
					theNode.getTable().expandAllExpressionColumns();

				if (ac.equals(GarverenGUIConstants.get("NODE_PROPERTIES_down"))) {
					if (value == expressionListVector.size() - 2) {
						expressionListVector.add(expressionListVector.elementAt(value));
					} else
						expressionListVector.insertElementAt(expressionListVector.elementAt(value), value + 2);

					expressionListVector.remove(value);
					value++;
				}
				if (ac.equals(GarverenGUIConstants.get("NODE_PROPERTIES_up"))) {
					expressionListVector.insertElementAt(expressionListVector.elementAt(value), value - 1);
					expressionListVector.remove(value + 1);
					value--;
				}
				if (ac.equals(GarverenGUIConstants.get("NODE_PROPERTIES_remove"))) {
					expressionListVector.removeElementAt(value);
					if (value > 0)
						value--;
				}

				expressionList.setSelectedIndex(value);
				expressionDown.setEnabled(value != expressionListVector.size() - 1 && expressionListVector.size() != 0);
				expressionUp.setEnabled(value != 0 && expressionListVector.size() != 0);
				expressionRemove.setEnabled(expressionListVector.size() != 0);
				expressionList.repaint();

			} catch (Exception ee) {
				GarverenGUIError he = new GarverenGUIError(ee);
			}
		}
	}

	/**
	 * Add needs non-empty text, and rename also needs a selected attribute.
	 */
	private class NewAttributeListener implements CaretListener {
		public void caretUpdate(CaretEvent e) {
			if (attributeName.getText().length() > 0) {
				attributeAdd.setEnabled(true);
				if (attributeList.getSelectedIndex() > -1 && attributeListVector.size() > 0)
					attributeRename.setEnabled(true);
			} else {
				attributeAdd.setEnabled(false);
				attributeRename.setEnabled(false);
			}
		}
	}

	/**
	 * Rename and add ignore blank text and refuse a key already in the list, comparing
	 * TempAttribute by key. Add inserts after the selection, so with no selection (index -1) the
	 * new attribute goes to the front.
	 */
	private class AlterAttributeListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			int index = attributeList.getSelectedIndex();
			String action = ae.getActionCommand();

			String text = attributeName.getText().trim();
			if (action.equals(GarverenGUIConstants.get("NODE_PROPERTIES_rename"))) {
				if (text.length() == 0)
					return;
				if (attributeListVector.contains(new TempAttribute(text))) {
					JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_exists"),
							GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Renaming changes only the working key; the old key was cleared on apply, so the
				// value is stored under the new key.
				TempAttribute attr = (TempAttribute) attributeList.getSelectedValue();
				attr.key = text;
				attributeListVector.setElementAt(attr, index);
			}
			if (action.equals(GarverenGUIConstants.get("NODE_PROPERTIES_add"))) {
				if (text.length() == 0)
					return;
				if (attributeListVector.contains(new TempAttribute(text))) {
					JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_exists"),
							GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				index += 1;
				if (index >= attributeListVector.size())
					attributeListVector.add(new TempAttribute(text));
				else
					attributeListVector.insertElementAt(new TempAttribute(text), index);
				attributeList.setListData(attributeListVector);

				attributeDescription.setText("");
			}
			// Removal selects the previous attribute, or the first, and shows its description.
			if (action.equals(GarverenGUIConstants.get("NODE_PROPERTIES_remove"))) {
				if (index < 0)
					return;
				attributeListVector.removeElementAt(index);
				if (index > 0)
					index -= 1;

				if (attributeListVector.size() > 0)
					attributeDescription.setText(((TempAttribute) attributeListVector.elementAt(index)).description);
				else
					attributeDescription.setText("");
			}

			// The field is cleared after every action, which disables add and rename until the
			// next key is typed.
			attributeList.setSelectionInterval(index, index);
			attributeRename.setEnabled(false);
			attributeAdd.setEnabled(false);
			attributeRemove.setEnabled(attributeListVector.size() > 0);
			attributeName.setText("");

			attributeList.repaint();

			getRootPane().setDefaultButton(ok);
		}
	}

	/**
	 * Clamps a selection past the end to the last item. A valid selection loads its description
	 * and key, and no selection clears the fields and disables the buttons.
	 */
	private class AttributeSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent le) {
			if (!le.getValueIsAdjusting()) {
				int i = attributeList.getSelectedIndex();
				if (i >= attributeList.getModel().getSize()) {
					i = attributeList.getModel().getSize() - 1;
					attributeList.setSelectedIndex(i);
				}

				if (i >= 0) {
					attributeDescription.setText(((TempAttribute) attributeListVector.elementAt(i)).description);
					attributeRemove.setEnabled(!runMode && attributeListVector.size() > 0);
					attributeAdd.setEnabled(!runMode && attributeName.getText().length() > 0);
					attributeRename.setEnabled(!runMode && attributeName.getText().length() > 0);
					if (!runMode)
						attributeName.setText(((TempAttribute) attributeListVector.elementAt(i)).key);
				} else {
					attributeRename.setEnabled(false);
					attributeAdd.setEnabled(false);
					attributeRemove.setEnabled(false);
					attributeDescription.setText("");
					attributeName.setText("");
				}
			}
		}
	}

	private class ApplyAttributeDescriptionListener implements MouseListener {
		public void mouseClicked(MouseEvent me) {
		}

		public void mousePressed(MouseEvent me) {
		}

		public void mouseReleased(MouseEvent me) {
		}

		public void mouseEntered(MouseEvent me) {
		}

		/**
		 * Stores the text in the selected working attribute when the pointer leaves the
		 * description area.
		 */
		public void mouseExited(MouseEvent me) {
			if (attributeList.getModel().getSize() > 0) {
				TempAttribute attribute = ((TempAttribute) attributeList.getSelectedValue());
				if (attribute != null)
					attribute.description = attributeDescription.getText();
			}
		}
	}

	public class AttributeReturnListener implements KeyListener {
		public void keyPressed(KeyEvent ke) {
		}

		public void keyReleased(KeyEvent ke) {
		}

		/**
		 * On Enter, adds the typed key after the selection with the same blank and duplicate
		 * checks as AlterAttributeListener, selects it and clears the field.
		 */
		public void keyTyped(KeyEvent ke) {
			if (ke.getKeyChar() == '\n') {
				if (attributeName.getText().length() > 0) {
					int index = attributeList.getSelectedIndex();
					String text = attributeName.getText().trim();

					if (text.length() == 0)
						return;

					if (attributeListVector.contains(new TempAttribute(text))) {
						JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_exists"),
								GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);
						return;
					}

					if (index == attributeListVector.size() - 1)
						attributeListVector.add(new TempAttribute(text));
					else
						attributeListVector.insertElementAt(new TempAttribute(text), index + 1);
					attributeDescription.setText("");

					attributeList.setListData(attributeListVector);
					attributeList.setSelectionInterval(index + 1, index + 1);
					attributeRename.setEnabled(false);
					attributeAdd.setEnabled(false);
					attributeRemove.setEnabled(attributeListVector.size() > 0);
					attributeName.setText("");
				}
			}
		}

	}

	/**
	 * Sets each flag when at least one node of that kind is found in the home network; other nodes
	 * are ignored.
	 */
	public void getClassAttributes() {
		try {
			NodeList nodes = home.getNodes();
			for (COM.garveren.HAPI.Node node : nodes) {
				if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
					continuousNodes = true;
					continue;
				}
				if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
					decisionNodes = true;
					continue;
				}
				if (node instanceof COM.garveren.HAPI.UtilityNode) {
					utilityNodes = true;
					continue;
				}
			}
		} catch (Exception e) {
			GarverenGUIError he = new GarverenGUIError(e);
		}
	}

	/**
	 * Creates a node of the requested subtype replacing <code>node</code>.
	 * The original node is renamed to <code>tempName</code> and the new node
	 * takes over its name, parents, children, states and tables.
	 * 
	 * @return the new node, or <code>node</code> if no conversion was needed
	 */
	public static COM.garveren.HAPI.Node convertNode(NetworkModel home, COM.garveren.HAPI.Node node, String tempName, int type) {
		// The old subtype comes from the API class; -1 means the node has no discrete subtype, and
		// then, as when the subtype is unchanged, the node is returned as is.
		int oldType = -1;
		if (node instanceof LabelledDCNode || node instanceof LabelledDDNode)
			oldType = LABELLED;
		else if (node instanceof BooleanDCNode || node instanceof BooleanDDNode)
			oldType = BOOLEAN;
		else if (node instanceof IntervalDCNode || node instanceof IntervalDDNode)
			oldType = INTERVAL;
		else if (node instanceof NumberedDCNode || node instanceof NumberedDDNode)
			oldType = NUMBERED;

		if (oldType == type || oldType == -1)
			return node;

		COM.garveren.HAPI.Node newNode = null;
		try {
			// 1 = discrete chance, 2 = continuous chance, 4 = decision
			int kind = node.getCategory() == Domain.H_CATEGORY_CHANCE
					? (node.getKind() == Domain.H_KIND_DISCRETE ? 1 : 2) : 4;
			switch (kind) {
			case 1: {
				switch (type) {
				case LABELLED:
					newNode = new LabelledDCNode(home);
					break;
				case BOOLEAN:
					newNode = new BooleanDCNode(home);
					break;
				case NUMBERED:
					newNode = new NumberedDCNode(home);
					break;
				case INTERVAL:
					newNode = new IntervalDCNode(home);
					break;
				}
				COM.garveren.HAPI.DiscreteChanceNode newDCN = (COM.garveren.HAPI.DiscreteChanceNode) newNode;
				COM.garveren.HAPI.DiscreteChanceNode oldDCN = (COM.garveren.HAPI.DiscreteChanceNode) node;
				// Interface membership is copied first. For an output node, the old node's clone
				// map, the new node's clone map, and the expressions of each old clone's children
				// are captured before any rewiring.
				if (Node.isInput(node))
					newNode.addToInputs();

				HashMap outputClones = null;
				HashMap cloneExpressions = null;
				Set outputCloneEntries = null;
				if (Node.isOutput(node)) {
					newNode.addToOutputs();
					outputCloneEntries = GarverenGUIUtils.getOutputCloneMap(node).entrySet();
					outputClones = GarverenGUIUtils.getOutputCloneMap(newNode);
					cloneExpressions = getCloneExpressions(outputCloneEntries);
				}

				Table oldTable = node.getTable();
				NodeList tableNodes = oldTable.getNodes();
				// Table nodes are walked from the second last down to the first, leaving out the
				// last one, the node itself in a discrete chance table. For example a table of p1,
				// p2, self adds p2 then p1.
				for (int j = tableNodes.size() - 2; j >= 0; j--)
					newNode.addParent(tableNodes.get(j));

				if (type == BOOLEAN) {
					newDCN.setNumberOfStates(2);
					newDCN.setStateLabel(0, GarverenGUIConstants.get("NODE_PROPERTIES_true"));
					newDCN.setStateLabel(1, GarverenGUIConstants.get("NODE_PROPERTIES_false"));
					Table newTable = newNode.getTable();
					Table sourceTable = node.getTable();
					int sourceSize = sourceTable.getSize();
					int newSize = newTable.getSize();
					// For each parent configuration, the Boolean table is filled by copying that
					// configuration's source items cyclically by position, without mapping states.
					// Example: a parentless three-state source has 3 items
					// and the new table has 2, so items 0 and 1 are copied and item 2 is dropped.
					// A one-state source fills both new items from item 0.
					int sourceStates = oldDCN.getNumberOfStates();
					for (int j = 0; j < newSize; j++)
						newTable.setDataItem(j, sourceTable.getDataItem((j / 2) * sourceStates + (j % 2) % sourceStates));
				} else {
					// The state count is kept and default states are set: labelled gets prefix
					// 1..n, numbered gets values 1..n, interval gets bounds 0..n. Then the data is
					// copied with update(oldTable). For example three interval states get 0..1,
					// 1..2, 2..3.
					int numberOfStates = oldDCN.getNumberOfStates();
					newDCN.setNumberOfStates(numberOfStates);
					for (int j = 0; j < numberOfStates; j++) {
						if (type == LABELLED)
							newDCN.setStateLabel(j, GarverenGUIConstants.get("NODE_PROPERTIES_state") + (j + 1));
						if (type == NUMBERED) {
							((NumberedDCNode) newNode).setStateValue(j, j + 1);
							newDCN.setStateLabel(j, GarverenGUIUtils.printDouble(j + 1));
						}
						if (type == INTERVAL) {
							((IntervalDCNode) newNode).setStateValue(j, j);
							if (j + 1 == numberOfStates)
								((IntervalDCNode) newNode).setStateValue(j + 1, j + 1);
							newDCN.setStateLabel(j, GarverenGUIUtils.printInterval(j, j + 1));
						}
					}
					newNode.getTable().update(oldTable);
				}

				// Experience and fading tables are copied only when the old node has them.
				if (oldDCN.hasExperienceTable())
					newDCN.getExperienceTable().update(oldDCN.getExperienceTable());
				if (oldDCN.hasFadingTable())
					newDCN.getFadingTable().update(oldDCN.getFadingTable());

				// Child expressions are captured as strings before the rename and rewiring, so
				// replaceNode can parse them again against the new parent.
				NodeList children = node.getChildren();
				NodeExpressions[] childExpressions = new NodeExpressions[children.size()];
				int k = 0;
				for (COM.garveren.HAPI.Node child : children)
					childExpressions[k++] = new NodeExpressions(child);

				// The original takes the freed temporary name so the new node can take the
				// original name, and expressions that mention it then resolve to the new node.
				String name = node.getName();
				node.setName(tempName);
				newNode.setName(name);

				// For each instance, children of the old output clone are rewired to the new clone
				// using the captured expressions, indexed in the same child order. GUI nodes
				// showing the old clone in any open frame are rebound to the new one.
				if (outputCloneEntries != null) {
					JInternalFrame[] allFrames = Garveren.mainFrame.desktop.getAllFrames();
					for (Map.Entry entry : (Set<Map.Entry>) outputCloneEntries) {
						COM.garveren.HAPI.Node clone = (COM.garveren.HAPI.Node) entry.getValue();
						int c = 0;
						for (COM.garveren.HAPI.Node child : clone.getChildren()) {
							replaceNode(child, clone, (COM.garveren.HAPI.Node) outputClones.get(entry.getKey()),
									((NodeExpressions[]) cloneExpressions.get(entry.getKey()))[c++].exps);
						}
						for (int f = 0; f < allFrames.length; f++) {
							Node guiNode = ((GarverenProjectFrame) allFrames[f]).getNetworkPanel().getNode(clone);
							if (guiNode != null)
								guiNode.setAPINode((COM.garveren.HAPI.Node) outputClones.get(entry.getKey()));
						}
					}
				}

				// Each child swaps the old node for the new one as parent, and the old node then
				// leaves the outputs.
				int c = 0;
				for (COM.garveren.HAPI.Node child : children)
					replaceNode(child, node, newNode, childExpressions[c++].exps);

				if (Node.isOutput(node))
					node.removeFromOutputs();
				break;
			}
			case 4: {
				switch (type) {
				case LABELLED:
					newNode = new LabelledDDNode(home);
					break;
				case BOOLEAN:
					newNode = new BooleanDDNode(home);
					break;
				case NUMBERED:
					newNode = new NumberedDDNode(home);
					break;
				case INTERVAL:
					newNode = new IntervalDDNode(home);
					break;
				}
				// Same steps as the chance case, except that parents come from getParents, the
				// Boolean case copies no table data, and no experience or fading tables are
				// copied.
				if (Node.isInput(node))
					newNode.addToInputs();

				HashMap outputClones = null;
				HashMap cloneExpressions = null;
				Set outputCloneEntries = null;
				if (Node.isOutput(node)) {
					newNode.addToOutputs();
					outputCloneEntries = GarverenGUIUtils.getOutputCloneMap(node).entrySet();
					outputClones = GarverenGUIUtils.getOutputCloneMap(newNode);
					cloneExpressions = getCloneExpressions(outputCloneEntries);
				}

				Table oldTable = node.getTable();
				for (COM.garveren.HAPI.Node parent : node.getParents())
					newNode.addParent(parent);

				if (type == BOOLEAN) {
					((COM.garveren.HAPI.DiscreteNode) newNode).setNumberOfStates(2);
					((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(0, GarverenGUIConstants.get("NODE_PROPERTIES_false"));
					((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(1, GarverenGUIConstants.get("NODE_PROPERTIES_true"));
				} else {
					int numberOfStates = ((COM.garveren.HAPI.DiscreteNode) node).getNumberOfStates();
					((COM.garveren.HAPI.DiscreteNode) newNode).setNumberOfStates(numberOfStates);
					for (int j = 0; j < numberOfStates; j++) {
						if (type == LABELLED)
							((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(j,
									GarverenGUIConstants.get("NODE_PROPERTIES_action") + (j + 1));
						if (type == NUMBERED) {
							((NumberedDDNode) newNode).setStateValue(j, j + 1);
							((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(j, GarverenGUIUtils.printDouble(j + 1));
						}
						if (type == INTERVAL) {
							((IntervalDDNode) newNode).setStateValue(j, j);
							if (j + 1 == numberOfStates)
								((IntervalDDNode) newNode).setStateValue(j + 1, j + 1);
							((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(j, GarverenGUIUtils.printInterval(j, j + 1));
						}
					}
					newNode.getTable().update(oldTable);
				}

				NodeList children = node.getChildren();
				NodeExpressions[] childExpressions = new NodeExpressions[children.size()];
				int k = 0;
				for (COM.garveren.HAPI.Node child : children)
					childExpressions[k++] = new NodeExpressions(child);

				String name = node.getName();
				node.setName(tempName);
				newNode.setName(name);

				if (outputCloneEntries != null) {
					JInternalFrame[] allFrames = Garveren.mainFrame.desktop.getAllFrames();
					for (Map.Entry entry : (Set<Map.Entry>) outputCloneEntries) {
						COM.garveren.HAPI.Node clone = (COM.garveren.HAPI.Node) entry.getValue();
						int c = 0;
						for (COM.garveren.HAPI.Node child : clone.getChildren()) {
							replaceNode(child, clone, (COM.garveren.HAPI.Node) outputClones.get(entry.getKey()),
									((NodeExpressions[]) cloneExpressions.get(entry.getKey()))[c++].exps);
						}
						for (int f = 0; f < allFrames.length; f++) {
							Node guiNode = ((GarverenProjectFrame) allFrames[f]).getNetworkPanel().getNode(clone);
							if (guiNode != null)
								guiNode.setAPINode((COM.garveren.HAPI.Node) outputClones.get(entry.getKey()));
						}
					}
				}

				int c = 0;
				for (COM.garveren.HAPI.Node child : children)
					replaceNode(child, node, newNode, childExpressions[c++].exps);

				if (Node.isOutput(node))
					node.removeFromOutputs();
				break;
			}
			default:
				break;
			}

			if (newNode == null)
				return node;

			// The new node takes the old position. If the old node had a model, convertModelNode
			// builds the new node's model and returns the new node.
			newNode.setPosition(node.getPosition());

			if ((node instanceof COM.garveren.HAPI.DiscreteChanceNode || node instanceof COM.garveren.HAPI.UtilityNode)
					&& node.getModel() != null)
				return convertModelNode(node, newNode, type);
			return newNode;
		} catch (Exception e) {
			// On failure the error is shown, any partly built node is deleted and the original
			// node is returned.
			new GarverenGUIError(e.getMessage());
			try {
				if (newNode != null)
					newNode.delete();
			} catch (Exception de) {
				new GarverenGUIError(de);
			}
			return node;
		}
	}

	/**
	 * Maps each instance node to the expressions of its clone's children, in the clone's child
	 * order; convertNode indexes this array with a counter running over the same children.
	 */
	private static HashMap<COM.garveren.HAPI.InstanceNode, NodeExpressions[]> getCloneExpressions(
			Set<Map.Entry<COM.garveren.HAPI.InstanceNode, COM.garveren.HAPI.Node>> entries) throws ExceptionGarveren {
		HashMap<COM.garveren.HAPI.InstanceNode, NodeExpressions[]> cloneExpressions = new HashMap<COM.garveren.HAPI.InstanceNode, NodeExpressions[]>();
		for (Map.Entry<COM.garveren.HAPI.InstanceNode, COM.garveren.HAPI.Node> entry : entries) {
			NodeList children = entry.getValue().getChildren();
			NodeExpressions[] childExpressions = new NodeExpressions[children.size()];
			int i = 0;
			for (COM.garveren.HAPI.Node child : children)
				childExpressions[i++] = new NodeExpressions(child);
			cloneExpressions.put(entry.getKey(), childExpressions);
		}
		return cloneExpressions;
	}

	/**
	 * The model expressions of a node as strings, or <code>null</code> if the
	 * node has no model.
	 */
	private static class NodeExpressions {
		/**
		 * Null when the node has no model; otherwise one entry per model expression, null where
		 * the model has no expression.
		 */
		String[] exps;

		public NodeExpressions(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
			Model model = null;
			if (node instanceof COM.garveren.HAPI.DiscreteChanceNode || node instanceof COM.garveren.HAPI.UtilityNode)
				model = node.getModel();
			if (model == null)
				return;
			exps = new String[model.getSize()];
			for (int i = 0; i < exps.length; i++) {
				Expression expression = model.getExpression(i);
				if (expression != null)
					exps[i] = expression.expressionToString();
				else
					exps[i] = null;
			}
		}
	}

	/**
	 * Replaces <code>oldParent</code> by <code>newParent</code> as parent of
	 * <code>child</code>, keeping the table data and restoring the model
	 * expressions.
	 */
	private static void replaceNode(COM.garveren.HAPI.Node child, COM.garveren.HAPI.Node oldParent,
			COM.garveren.HAPI.Node newParent, String[] expressions) {
		Table table = null;
		Model model = null;
		NodeList modelNodes = null;
		try {
			// The old parent's position in the child's model node list is recorded so the new
			// parent can take the same slot.
			int index = -1;
			if (child instanceof COM.garveren.HAPI.DiscreteChanceNode || child instanceof COM.garveren.HAPI.UtilityNode)
				model = child.getModel();
			if (model != null) {
				modelNodes = model.getNodes();
				index = modelNodes.indexOf(oldParent);
			}

			// Decision and function children only swap parents. For other children the table nodes
			// and data are snapshotted first, the parent is swapped, the old parent is replaced by
			// name in the snapshot node order, and the table is reordered to it.
			if (child.getCategory() != Domain.H_CATEGORY_DECISION && child.getCategory() != Domain.H_CATEGORY_FUNCTION) {
				if (child.getCategory() == Domain.H_CATEGORY_CHANCE || child.getCategory() == Domain.H_CATEGORY_UTILITY)
					table = child.getTable();
				NodeList tableNodes = table.getNodes();
				double[] data = table.getData();
				child.addParent(newParent);
				child.removeParent(oldParent);
				ListIterator it = tableNodes.listIterator();
				while (it.hasNext()) {
					if (((COM.garveren.HAPI.Node) it.next()).getName().equals(oldParent.getName()))
						it.set(newParent);
				}
				table.reorderNodes(tableNodes);
				int size = table.getSize();
				// Copies data back by position up to the shorter length, for example 12 old items
				// into a table of 8 keeps the first 8.
				for (int i = 0; i < size && i < data.length; i++)
					table.setDataItem(i, data[i]);
			} else {
				child.addParent(newParent);
				child.removeParent(oldParent);
			}

			// A new model is built over the updated node list and each saved expression string is
			// parsed again. Invalid expressions go through extractInvalidExpression, and parse
			// errors fall back to createValidExpression. If even that fails the user is warned the
			// expression will be lost.
			if (model != null) {
				if (index >= 0)
					modelNodes.set(index, newParent);
				Model newModel = new Model(child, modelNodes);
				Expression expression = null;
				for (int i = 0; i < expressions.length; i++) {
					try {
						expression = Expression.stringToExpression(expressions[i], child.getModel(), (ParseListener) null);
					} catch (ExceptionUsage e) {
						// keep the previous expression
					}
					try {
						try {
							if (expression != null) {
								if (!ExpressionTableModel.isValidExpression(expression)) {
									expression = Expression.stringToExpression(
											ExpressionTableModel.extractInvalidExpression(expression,
													child instanceof COM.garveren.HAPI.UtilityNode),
											child.getModel(), (ParseListener) null);
								}
								newModel.setExpression(i, expression);
							}
						} catch (ExceptionInvalidExpression | ExceptionSyntax | ExceptionDivisionByZero
								| ExceptionInsufficientStateRange | ExceptionInappropriateArguments
								| ExceptionInvalidStateValues e) {
							newModel.setExpression(i, ExpressionTableModel.createValidExpression(
									expression.expressionToString(), child instanceof COM.garveren.HAPI.UtilityNode));
						} catch (ExceptionComputationFailed e) {
							newModel.setExpression(i,
									ExpressionTableModel.createValidExpression(expression.expressionToString()));
						}
					} catch (Exception e) {
						new GarverenGUIError(GarverenGUIConstants.get("str_the_expression_lb")
								+ expression.expressionToString()
								+ GarverenGUIConstants.get("str_lb_will_be_lost_in_this_operation_recommend_etc"));
					}
				}
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}

	/**
	 * Copies the model of <code>node</code> to <code>newNode</code>, using the
	 * model node order of the dialog when one is open.
	 */
	private static COM.garveren.HAPI.Node convertModelNode(COM.garveren.HAPI.Node node, COM.garveren.HAPI.Node newNode, int type) {
		try {
			Model model = node.getModel();
			if (inNodeProps && specifyTableManually != null && specifyTableManually.isSelected()) {
				if (newNode.getModel() != null)
					newNode.getModel().delete();
				return newNode;
			}

			NodeList newModelNodes = new NodeList();
			LinkedList<Expression> oldExpressions = new LinkedList<Expression>();
			if (model != null) {
				for (int i = 0; i < model.getSize(); i++)
					oldExpressions.add(model.getExpression(i));

				// With the dialog's list, old expressions are copied by position only when the
				// list has as many nodes as the old model and every listed name was an old model
				// node. For example old A,B and list B,A copy both; old A,B and list A,C copy
				// none.
				if (expressionList != null) {
					ListModel listModel = expressionList.getModel();
					NodeList modelNodes = model.getNodes();
					Vector<String> modelNodeNames = new Vector<String>();
					for (COM.garveren.HAPI.Node n : modelNodes)
						modelNodeNames.add(n.getName());

					// expressions are only kept if the model nodes are unchanged
					boolean sameNodes = listModel.getSize() == modelNodes.size();
					for (int i = 0; i < listModel.getSize(); i++) {
						TempNode tn = (TempNode) listModel.getElementAt(i);
						if (sameNodes)
							sameNodes = modelNodeNames.contains(tn.name);
						newModelNodes.add(tn.node);
					}

					Model newModel = new Model(newNode, newModelNodes);
					for (int i = 0; i < newModel.getSize(); i++) {
						if (sameNodes) {
							Expression expression = oldExpressions.get(i);
							if (expression != null) {
								try {
									if (!ExpressionTableModel.isValidExpression(expression)) {
										expression = Expression.stringToExpression(
												ExpressionTableModel.extractInvalidExpression(expression),
												newNode.getModel(), (ParseListener) null);
									}
									newModel.setExpression(i, expression);
								} catch (ExceptionInvalidExpression | ExceptionSyntax | ExceptionDivisionByZero
										| ExceptionInsufficientStateRange | ExceptionInappropriateArguments
										| ExceptionInvalidStateValues | ExceptionComputationFailed e) {
									newModel.setExpression(i,
											ExpressionTableModel.createValidExpression(expression.expressionToString()));
								}
							}
						}
					}
				} else {
					// Without the dialog, the new model reuses the old nodes and every expression
					// is copied by position, with the same validity fallbacks.
					NodeList modelNodes = model.getNodes();
					Expression[] expressions = new Expression[model.getSize()];
					for (int i = 0; i < expressions.length; i++)
						expressions[i] = model.getExpression(i);

					Model newModel = new Model(newNode, modelNodes);
					for (int i = 0; i < expressions.length; i++) {
						if (expressions[i] != null) {
							try {
								Expression expression;
								if (!ExpressionTableModel.isValidExpression(expressions[i])) {
									expression = Expression.stringToExpression(
											ExpressionTableModel.extractInvalidExpression(expressions[i]),
											newNode.getModel(), (ParseListener) null);
								} else {
									expression = expressions[i];
								}
								if (expression != null)
									newModel.setExpression(i, expression);
							} catch (ExceptionInvalidExpression | ExceptionSyntax | ExceptionDivisionByZero
									| ExceptionInsufficientStateRange | ExceptionInappropriateArguments
									| ExceptionInvalidStateValues | ExceptionComputationFailed e) {
								newModel.setExpression(i,
										ExpressionTableModel.createValidExpression(expressions[i].expressionToString()));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
		return newNode;
	}

	/**
	 * Reorders the table of the node according to the parents list.
	 */
	public void reorderParents(COM.garveren.HAPI.Node node) {
		try {
			// 1 = discrete chance, 2 = continuous chance, 3 = utility, 4 = decision
			int kind = -1;
			if (node instanceof COM.garveren.HAPI.UtilityNode)
				kind = 3;
			else if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode)
				kind = 4;
			else if (node instanceof COM.garveren.HAPI.DiscreteChanceNode)
				kind = 1;
			else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode)
				kind = 2;

			if (kind < 0)
				return;

			Table table = node.getTable();
			NodeList parents = new NodeList();
			ListModel listModel = parentsList.getModel();
			for (int i = 0; i < listModel.getSize(); i++)
				parents.add(((TempNode) listModel.getElementAt(i)).node);

			if (kind == 2) {
				for (COM.garveren.HAPI.Node n : table.getNodes()) {
					if (n instanceof COM.garveren.HAPI.ContinuousChanceNode)
						parents.add(n);
				}
			} else if (kind != 3) {
				parents.add(node);
			}
			table.reorderNodes(parents);
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}

	/**
	 * Pins preferred, maximum and minimum size so box layouts neither stretch nor shrink the
	 * component.
	 */
	private void setSize(JComponent component, Dimension size) {
		component.setPreferredSize(size);
		component.setMaximumSize(size);
		component.setMinimumSize(size);
	}

	/**
	 * Will attempt to set the subtype of a non-instance node.
	 * 
	 * If the type change succeeds, the old node is deleted and replaced by
	 * the new node.
	 * 
	 * If the type change does not go through for whatever reason, no
	 * exception is raised but the value returned indicates the node's type was
	 * not changed.
	 * 
	 * @param home
	 *            is the model housing the node
	 * @param node
	 *            must represent a node in home
	 * @param subtype
	 *            must be one of LABELLED, BOOLEAN, NUMBERED or INTERVAL
	 * 
	 * @return <code>true</code> iff subtype of <code>node</code> was changed
	 */
	public static boolean setType(NetworkModel home, Node node, int subtype) {
		// Return if trying to change subtype to same as currently set
		if (node instanceof DiscreteNode && ((DiscreteNode) node).getSubtype() == subtype)
			return false;

		// Stays false if any step throws, and the error is reported.
		boolean nodeTypeWasChanged = false;
		/*
		 * Try to retype node
		 */
		try {
			// skip interface nodes that would cause OOBN trouble
			if (node.isInterface() && node.panel.checkForOOBNTrouble()) {
				return false;
			}

			/*
			 * find a temporary node name, +create+ a node with it in the home
			 * model and then +delete+ it immediately, so we know
			 * convertNode(...) will work
			 */
			COM.garveren.HAPI.Node tempNode = new LabelledDCNode(home);
			// Creating and deleting a node yields a name no other node holds, used as the original
			// node's name during conversion.
			String tempName = tempNode.getName();
			tempNode.delete();

			/*
			 * Remember the original name.
			 */
			String oldName = node.getAPINode().getName();

			/*
			 * Set type;
			 * 
			 * nodeTypeWasChanged should be true if setNodeType(...) actually
			 * created a new node
			 */
			COM.garveren.HAPI.Node newNode = setNodeType(home, node, tempName, subtype);
			// Identity comparison: setNodeType returns the same API node when it built no
			// replacement.
			nodeTypeWasChanged = !(newNode == node.getAPINode());

			/*
			 * If type change was successful replace api part of node
			 */
			if (nodeTypeWasChanged) {
				// Delete old node
				node.getAPINode().delete();

				// Set new node
				node.setAPINode(newNode);
			} else {
				// No conversion happened, so the original name is restored in case the node was
				// renamed before conversion failed.
				node.setName(oldName);
			}
		} catch (Exception e1) {
			GarverenGUIError he = new GarverenGUIError(e1);
		}
		return nodeTypeWasChanged;
	}

	/**
	 * Converts with convertNode, then copies the label and every attribute with a non-empty value,
	 * HR_ ones included, to the new node. If the GUI subtype differs it is updated and default
	 * states are written over those set by convertNode. For chance nodes numbered values become
	 * 0..n-1 and intervals 0..n; for decision nodes numbered values become 1..n.
	 */
	protected static COM.garveren.HAPI.Node setNodeType(NetworkModel home, Node node, String tempName, int type) {
		COM.garveren.HAPI.Node theNode = node.getAPINode();
		COM.garveren.HAPI.Node newNode = theNode;
		int testValue = 0;

		try {
			// skip interface nodes that would cause OOBN trouble
			if (node.isInterface() && node.panel.checkForOOBNTrouble()) {
				// Interface nodes whose panel reports OOBN trouble are returned unchanged, so
				// callers see no conversion.
				return newNode;
			}

			// convert to the requested subtype; the original node is renamed
			// to tempName
			newNode = convertNode(home, theNode, tempName, type);

			if (theNode != newNode) {
				newNode.setLabel(theNode.getLabel());

				for (Attribute a : theNode.getAttributes()) {
					String v = a.getValue();
					if (v != null && v.length() > 0)
						newNode.setAttribute(a.getKey(), v);
				}
			}

			if (node instanceof DiscreteChanceNode && ((DiscreteNode) node).getSubtype() != type) {
				((DiscreteNode) node).setSubtype(type);

				switch (type) {
				case LABELLED:
					for (int i = 0; i < ((COM.garveren.HAPI.DiscreteNode) newNode).getNumberOfStates(); i++)
						((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(i, GarverenGUIConstants.get("NODE_PROPERTIES_state") + (i + 1));
					break;
				case BOOLEAN:
					((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(0, GarverenGUIConstants.get("NODE_PROPERTIES_false"));
					((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(1, GarverenGUIConstants.get("NODE_PROPERTIES_true"));
					break;
				case NUMBERED:
					int numStates = ((COM.garveren.HAPI.DiscreteNode) newNode).getNumberOfStates();
					for (int i = 0; i < numStates; i++) {
						((NumberedDCNode) newNode).setStateValue(i, i);
						((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(i, GarverenGUIUtils.printDouble(i));
					}
					break;
				case INTERVAL:
					int intervalSize = ((COM.garveren.HAPI.DiscreteNode) newNode).getNumberOfStates();
					int i;
					for (i = 0; i < intervalSize; i++) {
						((IntervalDCNode) newNode).setStateValue(i, i);
						((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(i, GarverenGUIUtils.printInterval(i, i + 1));
					}
					((IntervalDCNode) newNode).setStateValue(i, i);
					break;
				}
			}
			if (node instanceof DiscreteDecisionNode && ((DiscreteNode) node).getSubtype() != type) {
				((DiscreteNode) node).setSubtype(type);

				switch (type) {
				case LABELLED:
					for (int i = 0; i < ((COM.garveren.HAPI.DiscreteNode) newNode).getNumberOfStates(); i++)
						((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(i, GarverenGUIConstants.get("NODE_PROPERTIES_action") + (i + 1));
					break;
				case BOOLEAN:
					((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(0, GarverenGUIConstants.get("NODE_PROPERTIES_false"));
					((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(1, GarverenGUIConstants.get("NODE_PROPERTIES_true"));
					break;
				case NUMBERED:
					int numStates = ((COM.garveren.HAPI.DiscreteNode) newNode).getNumberOfStates();
					for (int i = 0; i < numStates; i++) {
						((NumberedDDNode) newNode).setStateValue(i, i + 1);
						((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(i, GarverenGUIUtils.printDouble(i + 1));
					}
					break;
				case INTERVAL:
					int intervalSize = ((COM.garveren.HAPI.DiscreteNode) newNode).getNumberOfStates();
					int i;
					for (i = 0; i < intervalSize; i++) {
						((IntervalDDNode) newNode).setStateValue(i, i);
						((COM.garveren.HAPI.DiscreteNode) newNode).setStateLabel(i, GarverenGUIUtils.printInterval(i, i + 1));
					}
					((IntervalDDNode) newNode).setStateValue(i, i);
					break;
				}
			}

		} catch (Exception e) {
			GarverenGUIError he = new GarverenGUIError(e);
		}
		return newNode;
	}

	/**
	 * Snapshot of a node's name, label and display title for the parent and model-node lists.
	 * Lists show the title, and equality compares names, so contains finds a node even through a
	 * different TempNode object.
	 */
	private class TempNode {
		COM.garveren.HAPI.Node node;
		String name, label, title;

		public TempNode(COM.garveren.HAPI.Node node) {
			this.node = node;
			try {
				name = node.getName();
				label = node.getLabel();
				title = GarverenGUIUtils.getNodeTitle(node, (short) 0);
			} catch (Exception e) {
				GarverenGUIError he = new GarverenGUIError(e);
			}
		}

		public String toString() {
			return title;
		}

		public boolean equals(Object o) {
			if (!(o instanceof TempNode))
				return false;
			else
				return ((TempNode) o).name.equals(name);
		}
	}

	/**
	 * Working copy of an attribute: key and value of an existing one, or only a key for a newly
	 * added one, marked by newAttribute. Equality by key drives the duplicate-key checks.
	 */
	private class TempAttribute {
		Attribute attribute;
		String key, description;
		boolean newAttribute = false;

		public TempAttribute(Attribute attribute) {
			this.attribute = attribute;
			try {
				key = attribute.getKey();
				description = attribute.getValue();
			} catch (Exception e) {
				GarverenGUIError he = new GarverenGUIError(e);
			}
		}

		public TempAttribute(String name) {
			key = name;
			newAttribute = true;
		}

		public String toString() {
			return key;
		}

		public boolean equals(Object o) {
			if (!(o instanceof TempAttribute))
				return false;
			else
				return ((TempAttribute) o).key.equals(key);
		}
	}

	/**
	 * Working copy of a state. name is what the list shows; numbered states use value, interval
	 * states use left and right, all kept as strings that default to "0".
	 */
	private class TempState {
		String name, description, value = "0", left = "0", right = "0";

		public TempState(String name, String description) {
			this.name = name;
			this.description = description;
		}

		/**
		 * The int only selects this overload for numbered states; its value is ignored.
		 */
		public TempState(String value, String description, int num) {
			this.value = value;
			name = value;
			this.description = description;
		}

		public TempState(String left, String right, String description) {
			this.left = left;
			this.right = right;
			this.name = GarverenGUIUtils.printInterval(getLeft(), getRight());
			this.description = description;
		}

		/**
		 * Set only by the four-argument and node-reading constructors and empty otherwise.
		 * ApplyOKListener writes it as the label of numbered and interval states, so a newly added
		 * one gets an empty label.
		 */
		String label = "";

		public String getLabel() {
			return label;
		}

		public TempState(String left, String right, String description, String label) {
			this.left = left;
			this.right = right;
			this.name = GarverenGUIUtils.printInterval(getLeft(), getRight());
			this.label = label;
			this.description = description;
		}

		/**
		 * The upper bound is read at index+1 because an interval node holds one more value than it
		 * has states.
		 */
		public TempState(IntervalDCNode dcn, int index, String description) throws ExceptionGarveren {
			this.left = GarverenGUIUtils.printDouble(dcn.getStateValue(index));
			this.right = GarverenGUIUtils.printDouble(dcn.getStateValue(index + 1));
			this.name = GarverenGUIUtils.printInterval(getLeft(), getRight());
			this.label = dcn.getStateLabel(index);
			this.description = description;
		}

		public TempState(IntervalDDNode dcn, int index, String description) throws ExceptionGarveren {
			this.left = GarverenGUIUtils.printDouble(dcn.getStateValue(index));
			this.right = GarverenGUIUtils.printDouble(dcn.getStateValue(index + 1));
			this.name = GarverenGUIUtils.printInterval(getLeft(), getRight());
			this.label = dcn.getStateLabel(index);
			this.description = description;
		}

		public TempState(NumberedDDNode dcn, int index, String description) throws ExceptionGarveren {
			this.value = GarverenGUIUtils.printDouble(dcn.getStateValue(index));
			this.name = value;
			this.label = dcn.getStateLabel(index);
			this.description = description;
		}

		public TempState(NumberedDCNode dcn, int index, String description) throws ExceptionGarveren {
			this.value = GarverenGUIUtils.printDouble(dcn.getStateValue(index));
			this.name = value;
			this.label = dcn.getStateLabel(index);
			this.description = description;
		}

		/**
		 * These accessors parse with getNumber, so text from an accepted state name may include
		 * infinity, and other text throws NumberFormatException.
		 */
		public double getValue() {
			return getNumber(value);
		}

		public double getLeft() {
			return getNumber(left);
		}

		public double getRight() {
			return getNumber(right);
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setValue(String value) {
			this.value = value;
			this.name = this.value;
		}

		/**
		 * Also rebuilds the display name from the parsed bounds.
		 */
		public void setInterval(String left, String right) {
			this.left = left;
			this.right = right;
			name = GarverenGUIUtils.printInterval(getLeft(), getRight());
		}

		/**
		 * A null interval, from unparsable text, shows an error and leaves the state unchanged.
		 */
		public void setInterval(GarverenGUIUtils.Interval interval) {
			if (interval == null) {
				GarverenGUIError he = new GarverenGUIError(GarverenGUIConstants.get("MISCELLANEOUS_Invalid_number_state_name"));
				return;
			}
			setInterval(interval.lower + "", interval.upper + "");
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Update the node name and label when the node is updated.
	 */
	public void updateFields(Node node) {
		nodeName.setText(node.getName());
		nodeLabel.setText(node.getLabel());
	}

	/**
	 * install adds one LinkController as both mouse and motion listener. JUMP marks a click and
	 * MOVE a pointer move when activateLink is called.
	 */
	public class CustomHTMLEditorKit extends HTMLEditorKit {

		public static final int JUMP = 0;

		public static final int MOVE = 1;

		LinkController myController = new LinkController();

		public void install(JEditorPane c) {

			c.addMouseListener(myController);
			c.addMouseMotionListener(myController);

		}

		public class LinkController extends MouseInputAdapter implements
				Serializable {

			URL currentUrl = null;

			public LinkController() {

			}

			/**
			 * Links react only while the editor is read-only; a click maps the point to a document
			 * position and treats it as a jump.
			 */
			public void mouseClicked(MouseEvent e) {

				JEditorPane editor = (JEditorPane) e.getSource();

				if (!editor.isEditable()) {

					Point pt = new Point(e.getX(), e.getY());
					int pos = editor.viewToModel(pt);

					if (pos >= 0) {

						activateLink(pos, editor, JUMP);

					}

				}

			}

			/**
			 * A move over a read-only editor is treated the same way, with the MOVE flag.
			 */
			public void mouseMoved(MouseEvent e) {

				JEditorPane editor = (JEditorPane) e.getSource();

				if (!editor.isEditable()) {

					Point pt = new Point(e.getX(), e.getY());
					int pos = editor.viewToModel(pt);

					if (pos >= 0) {

						activateLink(pos, editor, MOVE);

					}

				}

			}

			/**
			 * Looks up the anchor at the character position and resolves its href against the
			 * document base, giving null if malformed. Moving onto a new URL fires ENTERED and
			 * remembers it. A click fires ACTIVATED, even with a null URL, and then EXITED. Moving
			 * off all links while a URL is remembered fires EXITED and forgets it.
			 */
			protected void activateLink(int pos, JEditorPane editor, int flag) {

				Document doc = editor.getDocument();
				if (doc instanceof HTMLDocument) {

					HTMLDocument hdoc = (HTMLDocument) doc;
					AttributeSet a = hdoc.getCharacterElement(pos).getAttributes();
					AttributeSet anchor = (AttributeSet) a
							.getAttribute(HTML.Tag.A);

					String href = (anchor != null) ? (String) anchor
							.getAttribute(HTML.Attribute.HREF) : null;

					boolean flush = false;

					HyperlinkEvent linkEvent = null;

					if (href != null) {

						URL currentUrl;

						try {

							currentUrl = new URL(hdoc.getBase(), href);

						} catch (MalformedURLException m) {

							currentUrl = null;

						}

						if (flag == MOVE && currentUrl != null && !currentUrl.equals(this.currentUrl)) {

							linkEvent = new HyperlinkEvent(editor,
									HyperlinkEvent.EventType.ENTERED,
									currentUrl, href);

							this.currentUrl = currentUrl;

						} else if (flag == JUMP) {

							linkEvent = new HyperlinkEvent(editor,
									HyperlinkEvent.EventType.ACTIVATED,
									currentUrl, href);

							flush = true;

						}

						if (linkEvent != null) {

							editor.fireHyperlinkUpdate(linkEvent);

						}

					} else if (this.currentUrl != null) {

						flush = true;

					}

					if (flush) {

						editor.fireHyperlinkUpdate(new HyperlinkEvent(editor,
								HyperlinkEvent.EventType.EXITED,
								this.currentUrl, null));

						this.currentUrl = null;

					}

				}

			}

		}

	}

}
