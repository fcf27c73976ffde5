/*
 * Shows and edits one network node in a modal Swing dialog: general properties, states, how the
 * table is specified (parent order and expression model nodes), user attributes and, for instance
 * nodes, interface node size and placement. The constructor classifies the node and builds each
 * tab from the node's current values. Edits live in Swing components and in stateListVector,
 * attributeListVector and expressionListVector, which must stay aligned entry for entry with the
 * table or list that shows them. Node properties are written only through ApplyOKListener, which
 * runs canApply and then applies the subtype through setNodeType, parent order, states, names,
 * description, group, interface role, expression model and sizes, in that order. Some controls and
 * the inNodeProps flag are static and shared with static helpers such as convertModelNode, so they
 * hold the state of the most recently built dialog.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.BooleanDFNode;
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
import COM.garveren.HAPI.IntervalDFNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.LabelledDFNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumberedDFNode;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HAPI.Table;
import COM.garveren.HGUI.DescribableCRUDWirringFrameWork.Describable;
import COM.garveren.HGUI.DescribableCRUDWirringFrameWork.DescribableDescriptionField;
import COM.garveren.HGUI.DescribableCRUDWirringFrameWork.DescribableNameField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Modal dialog owned by the main frame; the constructor replaces the generic title with the node's
 * own title.
 */
public class NodePropertiesPane extends JDialog {

   /**
    * Asks the determinator on every call instead of caching the answer, so every enable check and
    * the OK shortcut follow the current run mode.
    */
   private boolean runMode() {
      return runMode.isRunMode();
   }

   /**
    * Tab pages. Each page is a vertical Box with its own fixed insets; interfaces is created only
    * for instance nodes and stays null otherwise.
    */
   JTabbedPane pane;
   Box node;
   Box states;
   Box table;
   Box attributes;
   JPanel interfaces = null;

   protected static final int WIDTH = 360;
   protected static final int HEIGHT = 450;

   /**
    * Alias of this dialog for the anonymous and inner listeners, where this would denote the
    * listener; it serves as dialog parent, link listener owner and dispose target.
    */
   NodePropertiesPane self;

   /**
    * Interface-node size as last shown or applied, in unscaled units. Apply compares the text
    * fields against these, calls setInterfaceNodeSize only when one differs, and then stores the
    * new pair.
    */
   int oldInstanceWidth;
   int oldInstanceHeight;

   GarverenGUIFrame frame;

   /**
    * The GUI node being edited. Its API node may be replaced during Apply, so Apply reads
    * theNode.getAPINode() again instead of keeping the first one.
    */
   Node theNode;
   NetworkModel home;
   /**
    * Category code set once in the constructor: 1 discrete chance, 4 discrete decision, 7 discrete
    * function, 2 continuous chance, 3 utility, 6 function, and 0 if none matched. The enable rules
    * on the states and table tabs test these codes directly; for example, 4 disables the parents
    * panel.
    */
   int theNodeType;
   RunModeDeterminator runMode;
   GarverenNetworkFrame networkFrame;

   /**
    * Set by any Add, Up or Down on the states tab. Apply then shows a reorder warning unless a
    * labelled node already reordered its states by name, and clears the flag.
    */
   boolean alterStatesActionsPerformed = false;

   /**
    * Subtype the states tab currently reflects: one of the four combo indices, or CONTINUOUS.
    * TypeChangeListener compares against it so that it converts only on a real change, and then
    * updates it; the API node keeps its subtype until Apply.
    */
   int theNodeClass;
   COM.garveren.HAPI.Class newClass=null;

   // node subtypes, matching the indices of the type combo box
   protected static final int LABELLED = 0;
   protected static final int BOOLEAN = 1;
   protected static final int NUMBERED = 2;
   protected static final int INTERVAL = 3;
   /**
    * Not a combo index. It marks a node without a discrete subtype, whose type box is then shown
    * disabled.
    */
   protected static final int CONTINUOUS = -1;

   /**
    * Set to true only by getClassAttributes when the home network holds a node of that kind;
    * nothing here resets them.
    */
   boolean continuousNodes = false;
   boolean decisionNodes = false;
   boolean utilityNodes = false;
   /**
    * Chosen class for an instance node. It starts as the instance's class, is updated by
    * ClassChangeListener, and is passed to replaceClass at the start of Apply.
    */
   COM.garveren.HAPI.Class currentClass = null;

   // the buttons
   JPanel buttons;
   JButton ok;
   JButton cancel;
   JButton apply;
   JButton help;


   // section node

   private PastingTextField nodeName;
   private JTextArea nodeLabel;
   private JComboBox nodeType;
   private JComboBox nodeGroup;
   private JComboBox nodeClass;
   private JCheckBox inputNode;
   private JCheckBox outputNode;
   private JCheckBox editBox;
   private JCheckBox inputPanel;
   private JEditorPane htmlNodeDescription;
   private PastingTextArea nodeDescription;
   private TitledPanel descriptionPanel;
   private JTextField nodeSizeX;
   private JTextField nodeSizeY;

   // section states
   DefaultTableModel stateTableModel;
   private JTable stateTable;
   /**
    * One TempState per state row, in display order. Entry i must describe table row i; invariant()
    * checks this, and every edit changes this vector before the table model.
    */
   private Vector<Describable> stateListVector;

   private JButton stateAdd;

   private JButton up;
   private JButton down;
   private DescribableNameField stateName;
   private DescribableDescriptionField stateDescription;
   /**
    * Label and value toggles. They stay null unless assigned, and TypeChangeListener checks for
    * null before enabling them for numbered and interval nodes.
    */
   private JRadioButton stateShowLabels = null;
   private JRadioButton stateShowValues = null;


   // section table
   Vector<TempNode> expressionListVector;
   JButton parentUp;
   JButton parentDown;
   JButton parentAdd;
   JButton expressionUp;
   JButton expressionDown;
   JButton expressionRemove;
   /**
    * Static so the static helpers, such as convertModelNode, can read the controls of the most
    * recently built dialog. Cancel and OK set expressionList back to null, which sends
    * convertModelNode down the branch that copies the model's own nodes.
    */
   static JList parentsList;
   static JList expressionList;
   static JRadioButton specifyTableManually;
   JRadioButton specifyExpressions;
   JRadioButton selectedTableTypeButton;
   TitledPanel expressionTableNodes;

   // section attributes
   DefaultTableModel attributeTableModel;
   private JTable attributeTable;
   Vector<Describable> attributeListVector;
   private JButton attributeAdd;
   private DescribableNameField attributeName;
   private DescribableDescriptionField attributeDescription;

   // section interfaces
   JTextField interfaceWidth;
   JTextField interfaceHeight;
   JRadioButton horizontalPlacement;
   JRadioButton verticalPlacement;

   /**
    * True only while Apply calls setNodeType; convertModelNode obeys the manual-table radio button
    * only inside that window. Static because convertModelNode is static.
    */
   private static boolean inNodeProps = false;


   /**
    * Builds every tab at once from the node's current state. Order matters: theNodeType must be
    * set before any pane is drawn, and drawNodePane creates the type combo and theNodeClass that
    * the states pane and its listeners read.
    */
   public NodePropertiesPane(GarverenGUIFrame frame, Node theNode, RunModeDeterminator runMode) throws ExceptionGarveren {
      super(frame, GarverenGUIConstants.get("NODE_PROPERTIES"), true);

      self = this;
      this.frame=frame;
      this.theNode=theNode;
      this.runMode = runMode;

      setResizable(false);

      // Failures reading the home network or the title are reported, but construction continues
      // with whatever was already set.
      try {
         home = theNode.getHome();
         setTitle(GarverenGUIUtils.getNodeTitle(theNode.getAPINode(), (short) 0));
      } catch (Exception e) {
         new GarverenGUIError(e);
      }

      // Each page overrides getInsets to return a fixed margin instead of using a border.
      pane = new JTabbedPane();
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

      // stops editing in the state table when the tab changes
      pane.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            if (stateTable != null && stateTable.isEditing()) {
               stateTable.getCellEditor().stopCellEditing();
            }
         }
      });

      // Classifies the API node into theNodeType. Discrete kinds are tested inside the
      // DiscreteNode branch; a node that matches none of the six kinds keeps the default 0.
      try {
         COM.garveren.HAPI.Node apiNode = theNode.getAPINode();
         if (apiNode instanceof COM.garveren.HAPI.DiscreteNode) {
            if( apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode ) theNodeType = 1;
            else if( apiNode instanceof COM.garveren.HAPI.DiscreteDecisionNode ) theNodeType = 4;
            else if( apiNode instanceof COM.garveren.HAPI.DiscreteFunctionNode ) theNodeType = 7;
         } else if( apiNode instanceof COM.garveren.HAPI.ContinuousChanceNode ) theNodeType = 2;
            else if( apiNode instanceof COM.garveren.HAPI.UtilityNode ) theNodeType = 3;
         else if( apiNode instanceof COM.garveren.HAPI.FunctionNode ) theNodeType = 6;
      } catch (Exception e) {
         new GarverenGUIError(e);
      }

      // Instance nodes get neither a states tab nor a table tab, and temporal clones get a table
      // tab but no states tab. In both cases stateTable stays null, which is why later code tests
      // it before use.
      drawNodePane();
      if (!theNode.isInstance()) {
         drawTablePane();
         if (!theNode.isTemporalClone()) drawStatesPane();
      }

      drawAttributesPane();

      // Only instance nodes get the interface tab, because drawInterfacePane casts theNode to
      // InstanceNode.
      if (theNode.isInstance()) {
         interfaces = drawInterfacePane();
      }

      // Tabs are added in the order Node, States, Table or Interface, then Attributes, skipping
      // absent ones, so index 0 is always the Node page that is recolored below.
      pane.add(node, GarverenGUIConstants.get("NODE_PROPERTIES_node"));
      if (!theNode.isInstance()) {
         if (!theNode.isTemporalClone()) pane.add(states, GarverenGUIConstants.get("NODE_PROPERTIES_states"));
         pane.add(table, GarverenGUIConstants.get("NODE_PROPERTIES_table"));
      }
      if (theNode.isInstance()) {
         pane.add(interfaces, GarverenGUIConstants.get("NODE_PROPERTIES_interface"));
      }
      pane.add(attributes, GarverenGUIConstants.get("NODE_PROPERTIES_attributes"));

      // OK and Apply use the same listener class; at the end it compares the action command with
      // the OK text to decide whether to close the dialog.
      buttons = new JPanel();
      ok = new JButton(GarverenGUIConstants.get("OK_button"));
      ok.addActionListener(new ApplyOKListener());
      cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
      cancel.addActionListener(new CancelListener());
      apply = new JButton(GarverenGUIConstants.get("apply_button"));
      apply.addActionListener(new ApplyOKListener());
      // Apply is disabled in run mode, where OK only closes the dialog.
      apply.setEnabled(!runMode());
      help = new JButton(GarverenGUIConstants.get("help_button"));
      help.addActionListener(new HelpListener());

      buttons.add(ok);
      buttons.add(cancel);
      buttons.add(apply);

      // escape closes the dialog
      cancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");

      // Bound with WHEN_IN_FOCUSED_WINDOW on the cancel button, so Escape disposes the dialog from
      // any focused field without going through CancelListener.
      cancel.getActionMap().put("esc", new AbstractAction() {
         public void actionPerformed(ActionEvent ev) {
            dispose();
         }
      });

      // A throwaway JPanel supplies the look-and-feel default colors; the same idiom recurs
      // throughout the draw methods.
      pane.setBackground((new JPanel()).getBackground());
      pane.setForeground((new JPanel()).getForeground());
      pane.getComponentAt(0).setBackground(Color.yellow);

      Container contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(pane, BorderLayout.CENTER);
      contentPane.add(buttons, BorderLayout.SOUTH);
      contentPane.setBackground((new JPanel()).getBackground());

      // An explicit size is set only on Linux: 10 pixels wider and 30 taller than the preferred
      // size. On other systems no size is set here.
      if (System.getProperty("os.name").equals("Linux"))
         setSize((int) getPreferredSize().getWidth() + 10, (int) getPreferredSize().getHeight() + 30);

      // Enter in fields that do not consume it triggers OK through the default button.
      getRootPane().setDefaultButton(ok);

   }

   //
   // helper methods to draw panes
   //

   private void drawNodePane() {
      // Builds the Node tab. Everything runs in one try, so an exception partway through skips the
      // remaining rows, leaves later fields such as nodeDescription null, and is only reported.
      try {
         // Combo items in the same order as LABELLED, BOOLEAN, NUMBERED and INTERVAL, so the
         // selected index is the subtype constant.
         String[] tempString = {"Labelled", "Boolean", "Numbered", "Interval"};
         Box tempBox;
         JLabel temp;

         // Draw the Name field
         tempBox = new Box(BoxLayout.X_AXIS);
         temp = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_name") + ": ");
         // The private setSize pins the label at 80 by 16 so the field columns line up across
         // rows.
         setSize(temp, new Dimension(80, 16));
         temp.setAlignmentY((float) 0.5);
         nodeName = new PastingTextField(theNode.getName());
         nodeName.setAlignmentY((float) 0.5);
         nodeName.setEnabled(!runMode());
         tempBox.add(temp);
         tempBox.add(nodeName);

         // Draw the Label field
         Box tempBox1 = new Box(BoxLayout.X_AXIS);
         temp = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_label") + ": ");
         setSize(temp, new Dimension(80, 16));
         temp.setAlignmentY((float) 0.5);
         nodeLabel = new JTextArea(theNode.getLabel());
         nodeLabel.setLineWrap(true);
         nodeLabel.setWrapStyleWord(true);
         JScrollPane scrollPane = new JScrollPane(nodeLabel);
         scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
         scrollPane.setPreferredSize(new Dimension(150, 40));

         nodeLabel.setEnabled(!runMode());
         tempBox1.add(temp);
         tempBox1.add(scrollPane);

         // Draw the Type field
         Box tempBox2 = new Box(BoxLayout.X_AXIS);
         temp = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_type") + ": ");
         setSize(temp, new Dimension(80, 16));
         temp.setAlignmentY((float) 0.5);
         nodeType = new JComboBox(tempString);

         COM.garveren.HAPI.Node apiNode = theNode.getAPINode();

         // The first matching predicate decides the subtype; anything else, including every
         // non-discrete node, is CONTINUOUS.
         if (GarverenGUIUtils.apiNodeIsLabelled(apiNode)) theNodeClass = LABELLED;
         else if (GarverenGUIUtils.apiNodeIsBoolean(apiNode)) theNodeClass = BOOLEAN;
         else if (GarverenGUIUtils.apiNodeIsNumbered(apiNode)) theNodeClass = NUMBERED;
         else if (GarverenGUIUtils.apiNodeIsInterval(apiNode)) theNodeClass = INTERVAL;
         else theNodeClass = CONTINUOUS;

         // For a non-discrete node the disabled combo only displays Numbered for the chance
         // category and Labelled otherwise. setNodeType returns a non-discrete node unchanged,
         // whatever is selected.
         if (theNodeClass == CONTINUOUS) {
            nodeType.setEnabled(false);
            if (apiNode.getCategory() == Domain.H_CATEGORY_CHANCE) nodeType.setSelectedIndex(NUMBERED);
            else nodeType.setSelectedIndex(LABELLED);
            nodeType.setBackground(temp.getBackground());
         } else {
            // A discrete node starts on its own subtype, and the box is editable only if the GUI
            // node allows a type change.
            nodeType.setEnabled(theNode.canChangeType());
            nodeType.setSelectedIndex(theNodeClass);
            nodeType.setBackground(nodeLabel.getBackground());
         }

         // A node with the HR_CDVT_parent attribute keeps its type box disabled regardless of
         // canChangeType.
         if
            ( theNode.getAPINode().getAttribute("HR_CDVT_parent") != null
            )
            nodeType.setEnabled(false);

         // Added after the initial selection, so building the box does not trigger a conversion of
         // the states.
         nodeType.addActionListener(new TypeChangeListener());
         nodeType.setAlignmentY((float) 0.5);
         if (runMode()) nodeType.setEnabled(false);

         tempBox2.add(temp);
         tempBox2.add(nodeType);
         Box tempBox3 = new Box(BoxLayout.X_AXIS);

         if (theNode.isInstance()) {
            // Draw the class field
            JLabel classLabel = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_class") + ": ");
            setSize(classLabel, new Dimension(80, 16));
            currentClass = ((COM.garveren.HAPI.InstanceNode) apiNode).getInstanceClass();

            // Sorts the offered classes by name. If reading a name throws, compare returns -1 for
            // that pair.
            Comparator<COM.garveren.HAPI.Class> comparator = new Comparator<COM.garveren.HAPI.Class>() {
               public int compare(COM.garveren.HAPI.Class c1, COM.garveren.HAPI.Class c2) {
                  try {
                     return c1.getName().compareTo(c2.getName());
                  } catch (Exception ignore) {};
                  return -1;
               }
            };

            Vector<COM.garveren.HAPI.Class> classes = new Vector<COM.garveren.HAPI.Class>();
            // Candidate classes are the home classes of the other open network frames. This node's
            // own network is skipped, and so are classes with temporal clones and classes
            // containing an instance of this node's home class.
            for (GarverenNetworkFrame hnf: frame.getNetworkFrames()) {
               NetworkPanel np = hnf.getNetworkPanel();
               COM.garveren.HAPI.Class c = null;
               if ((np != null) && (np != frame.getNetworkPanel(theNode.getHome()))) c = np.getHomeClass();
               if ((c != null) && !GarverenGUIUtils.hasTemporalClones(c) &&
                     !GarverenGUIUtils.containsInstanceOf(c, theNode.getHomeClass())) {
                  classes.add(c);
               }
            }

            Collections.sort(classes,comparator);
            nodeClass = new JComboBox(classes);

            nodeClass.setRenderer(new ClassListRenderer());
            // Selected before the listener is added, so the initial selection does not change
            // currentClass.
            nodeClass.setSelectedItem(currentClass);
            if (runMode()) nodeClass.setEnabled(false);
            nodeClass.addActionListener(new ClassChangeListener());
            nodeClass.setAlignmentY((float) 0.5);
            tempBox3.add(classLabel);
            tempBox3.add(nodeClass);
         }

         // Groups come from network attributes: HR_Groups_IDs lists comma-separated IDs, and each
         // ID has its own Name, Color and Description attributes. A group whose ID or color fails
         // Integer.parseInt, including a missing color, is dropped silently. Example: IDs '3,7'
         // where only group 3 has a color yield one group, ID 3.
         Vector<NodeGroup> groupVector = new Vector<NodeGroup>();

         String temp2 = home.getAttribute("HR_Groups_IDs");
         if (temp2 == null) temp2 = "";
         StringTokenizer stringTokenizer = new StringTokenizer(temp2, ",");
         while (stringTokenizer.hasMoreTokens()) {
            String tempString2 = stringTokenizer.nextToken();
            String nodeGroupName = home.getAttribute("HR_Group_" + tempString2 + "_Name");
            String nodeGroupColor = home.getAttribute("HR_Group_" + tempString2 + "_Color");
            String nodeGroupDescription = home.getAttribute("HR_Group_" + tempString2 + "_Description");
            try {
               int nodeGroupID = Integer.parseInt(tempString2);
               int nodeGroupRGB = Integer.parseInt(nodeGroupColor);
               NodeGroup nodeGroup = new NodeGroup(nodeGroupName, nodeGroupRGB, nodeGroupID);
               nodeGroup.setDescription(nodeGroupDescription);
               groupVector.add(nodeGroup);
            } catch (Exception e) {}
         }

         // Draw the Group field
         Box tempBox4 = new Box(BoxLayout.X_AXIS);
         temp = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_group") + ": ");
         setSize(temp, new Dimension(80, 16));
         temp.setAlignmentY((float) 0.5);
         nodeGroup = new JComboBox(groupVector);

         // When groups exist, index 0 becomes a 'no group' entry with ID -1. Apply maps index 0 to
         // group 0 and any other index to that group's ID.
         if (groupVector.size() > 0) {
            nodeGroup.insertItemAt(new NodeGroup(GarverenGUIConstants.get("NODE_PROPERTIES_no_group"), -1), 0);
            String nodeGroupID = apiNode.getAttribute("HR_Group");
            // The node's HR_Group value is parsed here, outside the inner try, so a non-numeric
            // value ends drawNodePane through its outer catch. A positive ID is matched against
            // the entries through NodeGroup.equals, using a probe with an empty name.
            if ((nodeGroupID != null) && (nodeGroupID.length() > 0) && Integer.parseInt(nodeGroupID) > 0) {
               try {
                  NodeGroup g = new NodeGroup("", Integer.parseInt(nodeGroupID));
                  for (int i = 0; i<nodeGroup.getItemCount(); i++)
                     if (g.equals(nodeGroup.getItemAt(i))) {
                        nodeGroup.setSelectedIndex(i);
                        break;
                     }
               } catch (Exception e) {
                  nodeGroup.setSelectedIndex(0);
               }
            } else
               nodeGroup.setSelectedIndex(0);
            nodeGroup.setBackground(nodeLabel.getBackground());
         } else {
            // Without groups the box holds only the 'no group' entry and stays disabled.
            nodeGroup.addItem(new NodeGroup(GarverenGUIConstants.get("NODE_PROPERTIES_no_group"), -1));
            nodeGroup.setEnabled(false);
            nodeGroup.setBackground((new JPanel()).getBackground());
         }
         nodeGroup.setRenderer(new CustomCellRenderer());
         nodeGroup.setAlignmentY((float) 0.5);
         if (runMode()) nodeGroup.setEnabled(false);

         tempBox4.add(temp);
         tempBox4.add(nodeGroup);


         // Draw the Interface field
         Box tempBox5 = new Box(BoxLayout.X_AXIS);
         temp = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_interface") + ": ");
         setSize(temp, new Dimension(80, 16));
         temp.setAlignmentY((float) 0.5);

         JPanel panel = new JPanel(new GridLayout(2, 1));

         JPanel tempBox6 = new JPanel();
         tempBox6.setLayout(new BoxLayout(tempBox6, BoxLayout.X_AXIS));
         inputNode = new JCheckBox();

         boolean hasParents = false;

         try {
            if (apiNode.getParents().size() > 0) hasParents = true;
         } catch (Exception e) {
            new GarverenGUIError(e);
         }
         // Each interface box starts from the node's current role. It is enabled only when the GUI
         // utilities allow that role and the dialog is not in run mode, and its label mirrors the
         // box.
         inputNode.setSelected(theNode.isInput());
         inputNode.setEnabled(GarverenGUIUtils.canBeInput(theNode, true) && !runMode());

         inputNode.setActionCommand(GarverenGUIConstants.get("NODE_PROPERTIES_input"));
         inputNode.addActionListener(new InterfaceListener());
         tempBox6.add(inputNode);
         JLabel tempL1 = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_input"));
         tempL1.setEnabled(inputNode.isEnabled());
         tempBox6.add(tempL1);

         JPanel tempBox7 = new JPanel();
         tempBox7.setLayout(new BoxLayout(tempBox7, BoxLayout.X_AXIS));
         outputNode = new JCheckBox();
         outputNode.setSelected(theNode.isOutput());
         outputNode.setEnabled(GarverenGUIUtils.canBeOutput(theNode, true) && !runMode());
         outputNode.setActionCommand(GarverenGUIConstants.get("NODE_PROPERTIES_output"));
         outputNode.addActionListener(new InterfaceListener());
         tempBox7.add(outputNode);
         JLabel tempL2 = new JLabel(GarverenGUIConstants.get("NODE_PROPERTIES_output"));
         tempL2.setEnabled(outputNode.isEnabled());
         tempBox7.add(tempL2);

         // disable the interface settings for networks older than 6.0
         boolean active = !frame.getNetworkFrame(home).isPre60();
         // Combined with the earlier state, so a pre-6.0 network leaves both boxes and labels
         // disabled no matter what canBeInput or canBeOutput returned.
         inputNode.setEnabled(active && inputNode.isEnabled());
         tempL1.setEnabled(active && inputNode.isEnabled());
         outputNode.setEnabled(active && outputNode.isEnabled());
         tempL2.setEnabled(active && outputNode.isEnabled());
         // The Interface caption stays enabled while at least one box can be used.
         temp.setEnabled(active && (inputNode.isEnabled() || outputNode.isEnabled()));
         tempBox7.setEnabled(active && (inputNode.isEnabled() || outputNode.isEnabled()));

         panel.add(tempBox6);
         panel.add(tempBox7);
         panel.setAlignmentY((float) 0.5);
         tempBox5.add(temp);
         tempBox5.add(panel);


         // Draw the Size field
         Box tempBox10 = new Box(BoxLayout.X_AXIS);
         temp = new JLabel("Size:");
         setSize(temp, new Dimension(80, 16));
         tempBox10.add(temp);

         JPanel lPanel = new JPanel(new BorderLayout());
         JPanel rPanel = new JPanel(new BorderLayout());

         // The fields show the stored size divided by the scale factor, truncated by the int cast.
         // Example: a stored width of 150 at factor 1.5 shows 100, and 151 also shows 100.
         double scaleFactor = theNode.getScaleFactor();
         int width;
         int height;

         // Instance nodes show their collapsed size with their own captions; other nodes show
         // their width and height.
         if (theNode.isInstance()) {
            temp = new JLabel(GarverenGUIConstants.get("str_w_equals"));
            temp.setEnabled(!runMode());
            lPanel.add(temp, BorderLayout.WEST);
            temp = new JLabel(GarverenGUIConstants.get("str_h_equals"));
            temp.setEnabled(!runMode());
            rPanel.add(temp, BorderLayout.WEST);

            //retrieve collapsed width and height
            width  = (int) (((InstanceNode) theNode).collapsedWidth / scaleFactor);
            height = (int) (((InstanceNode) theNode).collapsedHeight / scaleFactor);

         } else {
            temp = new JLabel(GarverenGUIConstants.get("str_width_equals"));
            temp.setEnabled(!runMode());
            lPanel.add(temp, BorderLayout.WEST);
            temp = new JLabel(GarverenGUIConstants.get("str_height_equals"));
            temp.setEnabled(!runMode());
            rPanel.add(temp, BorderLayout.WEST);

            width  = (int) (theNode.width / scaleFactor);
            height = (int) (theNode.height / scaleFactor);

         }

         nodeSizeX = new JTextField("" + width);
         nodeSizeX.setEnabled(!runMode());
         lPanel.add(nodeSizeX);
         tempBox10.add(lPanel);

         nodeSizeY = new JTextField("" + height);
         nodeSizeY.setEnabled(!runMode());
         rPanel.add(nodeSizeY);
         // The gap between the two size fields is 20 for instance nodes and 50 otherwise.
         if (theNode.isInstance()) {
            tempBox10.add(Box.createHorizontalStrut(20));
         } else {
            tempBox10.add(Box.createHorizontalStrut(50));
         }
         tempBox10.add(rPanel);


         JPanel br = new JPanel(new BorderLayout());
         br.add(tempBox10, BorderLayout.NORTH);

         // Draw the Input Panel field
         Box tempBox11 = new Box(BoxLayout.X_AXIS);
         JLabel tempL3 = new JLabel("Input Panel:");
         tempL3.setAlignmentY((float) 0.5);
         setSize(tempL3, new Dimension(80, 16));
         tempBox11.add(tempL3);

         inputPanel = new JCheckBox();
         // The input-panel option starts from the node's flag and is disabled for instance nodes
         // and in run mode; Apply writes it back only for non-instance nodes.
         inputPanel.setSelected(theNode.getShowInInputPanel());
         JPanel inPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
         inPanel.add(inputPanel);
         JLabel tempL4 = new JLabel("include in panel");
         inPanel.add(tempL4);
         tempBox11.add(inPanel);
         inputPanel.setEnabled(!theNode.isInstance() && !runMode());
         tempL3.setEnabled(inputPanel.isEnabled());
         tempL4.setEnabled(inputPanel.isEnabled());

         // lay out the forms
         JPanel rightColumn = new JPanel();
         rightColumn.setBackground((new JPanel()).getBackground());
         br.setBackground((new JPanel()).getBackground());

         rightColumn.setLayout(new BoxLayout(rightColumn, BoxLayout.Y_AXIS));
         JPanel lB = new JPanel(new BorderLayout());
         JPanel rB = new JPanel(new BorderLayout());

         lB.add(tempBox, BorderLayout.NORTH);
         rB.add(tempBox1, BorderLayout.NORTH);

         rightColumn.add(lB);
         rightColumn.add(rB);
         if (theNode.isInstance()) rightColumn.add(tempBox3);
         else rightColumn.add(tempBox2);
         rightColumn.add(tempBox4);
         rightColumn.add(tempBox5);
         rightColumn.add(tempBox11);
         rightColumn.add(br);

         lB.setBackground((new JPanel()).getBackground());
         rB.setBackground((new JPanel()).getBackground());
         rightColumn.setBackground((new JPanel()).getBackground());
         rightColumn.setForeground((new JPanel()).getBackground());

         // Boxes that override getAlignmentX or getAlignmentY to return 0 left-align or top-align
         // inside their parent BoxLayout; the same pattern appears on every tab.
         Box leftColumn = new Box(BoxLayout.X_AXIS) {
            public float getAlignmentX() {
               return 0;
            }
         };
         // This local label shadows the nodeLabel field for the rest of the method; the label text
         // area built above is still the field.
         JLabel nodeLabel = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.NODE.getValue()));
         nodeLabel.setAlignmentY(0.0f);
         rightColumn.setAlignmentY(0.0f);
         leftColumn.add(nodeLabel);
         leftColumn.add(Box.createRigidArea(new Dimension(10, 10)));
         leftColumn.add(rightColumn);
         leftColumn.setBackground((new JPanel()).getBackground()); // added to act in the same way as in 'drawStatesPane'
         leftColumn.setForeground(Color.blue);

         // Draw the Description field
         descriptionPanel = new TitledPanel(GarverenGUIConstants.get("NODE_PROPERTIES_node_description"));
         // added to act in the same way as in 'drawStatesPane'
         descriptionPanel.setEnabled(!runMode());
         // Plain-text description editor. It is built even when the HTML pane is shown instead,
         // because Apply reads it when the HTML setting is absent or 0.
         nodeDescription = new PastingTextArea();
         nodeDescription.setBorder(BorderFactory.createLoweredBevelBorder());
         nodeDescription.setEnabled(!runMode());
         nodeDescription.setEditable(true);
         nodeDescription.setLineWrap(true);
         nodeDescription.setWrapStyleWord(true);

         // HR_Desc holds the plain description; text that begins with an html tag has its tags
         // removed before it is shown here.
         String nodeDesc = apiNode.getAttribute("HR_Desc");
         if (nodeDesc == null) nodeDesc = "";

         if (nodeDesc != null &&
               (nodeDesc.trim().startsWith("<html>") ||
                     nodeDesc.trim().startsWith("<HTML>"))
               ) {

            nodeDesc = removeAllHtmlTags(nodeDesc);
         }

         nodeDescription.setText(nodeDesc);

         htmlNodeDescription = new JEditorPane();

         htmlNodeDescription.addMouseListener
               (new HyperlinkEventHandler.LinkListener(htmlNodeDescription,self)
               );

         htmlNodeDescription.addKeyListener
               (
               new HyperlinkEventHandler.NodeKeyListener(htmlNodeDescription)
               );

         htmlNodeDescription.setContentType("text/html");
         htmlNodeDescription.addHyperlinkListener(new HyperlinkEventHandler.DescHyperlinkListener());

         // The HTML view prefers HR_HTML_Desc. If that is absent, the plain text is used with each
         // newline turned into <br>; if it is present but does not start with an html tag, it gets
         // the same conversion. Example: 'a\nb' becomes 'a<br>b'.
         String nd2 = apiNode.getAttribute("HR_HTML_Desc");

         if (nd2 == null) {
            nd2 = addBreaks(nodeDesc);
         } else {
            if (nd2 != null &&
                  !(nd2.trim().startsWith("<html>") ||
                  nd2.trim().startsWith("<HTML>"))
                  ) {
               nd2 = addBreaks(nd2);
            }
         }

         htmlNodeDescription.setText(nd2);
         htmlNodeDescription.setBorder(BorderFactory.createLoweredBevelBorder());
         // Read-only until the Edit box is checked; the standard HTML editor kit fires hyperlink
         // events only while the pane is not editable.
         htmlNodeDescription.setEditable(false);

         ((HTMLEditorKit) htmlNodeDescription.getEditorKit()).getStyleSheet().addRule("Body { font: \"SansSerif\"; " +
               "font-size: 12pt; }");

         descriptionPanel.setLayout(new BorderLayout());

         JScrollPane sp = null;

         // A network attribute HR_Html_Desc of exactly 1 shows the HTML pane with an Edit
         // checkbox; any other value, or none, shows the plain text area. Apply reads the same
         // attribute to choose which editor to save.
         String htmlState = home.getAttribute("HR_Html_Desc");
         if (htmlState != null && htmlState.equals("1")) {
            sp = new JScrollPane(htmlNodeDescription);

            // Toggles whether the HTML pane is editable, then repaints it and revalidates the
            // dialog.
            editBox = new JCheckBox(GarverenGUIConstants.get("str_edit"));
            editBox.setSelected(false);
            editBox.setEnabled(!runMode());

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

            JPanel lpInside = new JPanel(new BorderLayout());
            lpInside.add(editBox, BorderLayout.EAST);

            descriptionPanel.add(lpInside, BorderLayout.NORTH);

         } else {

            sp = new JScrollPane(nodeDescription);

         }

         // Whichever editor was chosen sits in a scroll pane with an always-visible vertical bar
         // and a preferred size of 150 by 100.
         sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
         sp.setPreferredSize(new Dimension(150, 100));

         PastingTextArea info;
         // Read-only explanatory text under the editor, styled like a label with the panel
         // background.
         info = new PastingTextArea(GarverenGUIConstants.get("NODE_PROPERTIES_description_info"));
         info.setLineWrap(true);
         info.setWrapStyleWord(true);
         info.setBackground((new JPanel()).getBackground());
         info.setEditable(false);

         descriptionPanel.add(sp, BorderLayout.CENTER);
         descriptionPanel.add(info, BorderLayout.SOUTH);

         descriptionPanel.setAlignmentX(0.0f);
         descriptionPanel.setBackground((new JPanel()).getBackground());

         // End of lines for form lay out

         JPanel left = new JPanel(new BorderLayout());
         left.add(leftColumn, BorderLayout.NORTH);
         left.add(descriptionPanel, BorderLayout.SOUTH);
         left.setBackground((new JPanel()).getBackground());
         node.add(left);

      } catch (Exception e) {
         new GarverenGUIError(e);
      }
   }

   /**
    * Removes each newline together with the whitespace after it, turns each lowercase <br> into a
    * newline, then deletes every remaining tag. The lazy .*? removes tags one at a time instead of
    * everything between the first < and the last >. Example: '<html>\n
    * <body>a<br>b</body></html>' becomes 'a\nb'. Newlines are removed first so that only <br>
    * produces line breaks in the result.
    */
   protected static String removeAllHtmlTags(String src) {
      return src.replaceAll("\n\\s*", "").replaceAll("\\<br\\>", "\n").replaceAll("\\<.*?\\>", "").trim();
   }

   /**
    * Replaces each newline with <br>. replaceAll consumes the escapes in the replacement, so the
    * output holds a plain <br>. Example: 'x\ny' becomes 'x<br>y'.
    */
   private String addBreaks(String src) {
      return src.replaceAll("\\\n", "\\<br\\>");
   }

   /**
    * Builds the States tab. stateListVector gets one TempState per state of a discrete node, and a
    * one-column table shows those same objects, so each cell displays the state's name.
    * Descriptions come from the node's HR_State_<i> attributes. The name and description fields,
    * Add, Up, Down and the key bindings edit the vector and the table together, and a model
    * listener copies cell edits back into the vector.
    */
   private void drawStatesPane() {
      assert !theNode.isInstance() && !theNode.isTemporalClone() :"Neither instance nor temporal is possible for states pane";
      try {
         stateListVector = new Vector<Describable>();

         // Only the discrete codes load states; for continuous chance, utility and function nodes
         // the vector stays empty and the table has no rows.
         if (theNodeType == 1 || theNodeType == 4 || theNodeType == 7) {
            COM.garveren.HAPI.DiscreteNode apiNode = (COM.garveren.HAPI.DiscreteNode) theNode.getAPINode();
            int numOfStates = apiNode.getNumberOfStates();
            for (int currentState = 0; currentState < numOfStates; currentState++) {

               String nodeState = apiNode.getAttribute("HR_State_" + currentState);
               if (nodeState == null) nodeState = "";

               if(GarverenGUIUtils.apiNodeIsLabelled(apiNode) || GarverenGUIUtils.apiNodeIsBoolean(apiNode)) {
                  int nodeClass = GarverenGUIUtils.apiNodeIsLabelled(apiNode)
                                ? LABELLED : BOOLEAN;
                  String stateLabel = apiNode.getStateLabel(currentState);
                  // A state with an empty label gets the localized state prefix plus its 0-based
                  // index; for example, the third state gets the prefix followed by 2.
                  if (stateLabel != null && stateLabel.length() > 0){
                     stateListVector.add(new TempState(stateLabel, nodeState, nodeClass));
                  } else {
                     // states without a label get a default name
                     stateListVector.add(new TempState(GarverenGUIConstants.get("NODE_PROPERTIES_state") + currentState, nodeState, nodeClass));
                  }
               } else{ // point or interval
                  // Both branches call the same constructor, which itself tells numbered states
                  // from interval states by inspecting the node.
                  if (GarverenGUIUtils.apiNodeIsNumbered(apiNode)) {
                     // NUMBERED
                     stateListVector.add(new TempState((NumericDiscreteNode) apiNode, currentState, nodeState));
                  } else {
                     // INTERVAL
                     stateListVector.add(new TempState((NumericDiscreteNode) apiNode,currentState,nodeState));
                  }
               }
            }
         }

         // Cells are editable exactly when states are editable: outside run mode, and only if the
         // node allows an interface type change.
         stateTableModel = new DefaultTableModel() {
            public boolean isCellEditable(int row, int col) {
               return canEditStates();
            }
         };

         stateTable = new JTable(stateTableModel);
         // The description field is built first because the name field's constructor needs it;
         // setDescribableNameField then links it back, so each field refers to the other.
         stateDescription = new DescribableDescriptionField(stateListVector, stateTable);
         stateAdd = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_add"));

         up = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_up"));
         down = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_down"));

         TitledPanel leftPanel = new TitledPanel(GarverenGUIConstants.get("NODE_PROPERTIES_states"));
         leftPanel.setEnabled(!(theNodeType == 2 || theNodeType == 3 || theNodeType == 6 || runMode()));

         JPanel innerLeftPanel = new JPanel();

         stateName = new DescribableNameField(runMode, stateDescription, stateTable, stateAdd, stateListVector);
         stateDescription.setDescribableNameField(stateName);

         // The name field's enabled state decides focus and background below, and later whether
         // Add is enabled.
         stateName.setEnabled(canEditStates());

         stateName.setPreferredSize(new Dimension(260, 20));
         if (stateName.isEnabled()) stateName.requestFocus();
         else stateName.setBackground(innerLeftPanel.getBackground());

         // Rows hold the TempState objects themselves, and JTable renders them through toString,
         // which returns the name.
         stateTableModel.addColumn("States");
         Iterator i = stateListVector.iterator();
         while (i.hasNext()) {
            stateTableModel.addRow(new Object[]{(Describable) i.next()});
         }
         stateTable.setTableHeader(null);
         stateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         stateTable.setBorder(BorderFactory.createLoweredBevelBorder());
         // Copies an edited cell back into its TempState through setName, which reparses numbered
         // and interval text. DELETE events are skipped because the row is already gone from the
         // vector. INSERT events also arrive here, but every caller adds to the vector first, so
         // setName just rewrites a state with its own name. A row of -1, a whole-table event, is
         // treated as row 0.
         stateTable.getModel().addTableModelListener(
               new TableModelListener() {
                  public void tableChanged(TableModelEvent e) {
                     if (e.getType() != TableModelEvent.DELETE && canEditStates()) { // ugly hack to remove delete update event
                        assert e.getFirstRow() == e.getLastRow():"it should not be possible to change multiple cells!";
                        int row =e.getFirstRow();
                        if (row == -1) {
                           row=0;
                        }
                        Describable state = stateListVector.get(row);
                        state.setName(stateTable.getValueAt(row, 0).toString().trim());
                        stateListVector.setElementAt(state, row);
                     }
                  }
               }
         );

         //stateTable key listener for delete
         stateTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
         // Delete and Backspace both remove the selected state, but only while states are editable
         // and more than one remains.
         stateTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "delete");
         stateTable.getActionMap().put("delete", new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
               if (
                     canEditStates() && // both deletion and arrows are disabled if nodes can't be edited
                           stateListVector.size() > 1
               ) { // at least one state must remain
                  // The row leaves the vector before the model, the order the table listener
                  // expects. If the last row was removed, the selection moves up one. Example:
                  // three states with row 2 selected leave two states, with row 1 selected and its
                  // description shown.
                  int row = stateTable.getSelectedRow();
                  stateListVector.removeElementAt(row);
                  if (row == stateListVector.size()) stateTable.changeSelection(row - 1, 0, false, false);
                  stateTableModel.removeRow(row);
                  if (row == stateListVector.size()) row--;
                  stateDescription.setText(stateListVector.elementAt(row).getDescription());
                  stateTable.changeSelection(row, 0, false, false);
               }
            }
         });
         stateTable.setEnabled(true);
         // Enter in the name field presses Add; Enter in the table presses OK.
         stateName.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
         stateName.getActionMap().put("enter", new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
               stateAdd.doClick();
            }
         });
         stateTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
         stateTable.getActionMap().put("enter", new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
               ok.doClick();
            }
         });

         JScrollPane jsp = new JScrollPane(stateTable);
         jsp.setPreferredSize(new Dimension(150, 110));
         // The list is disabled for continuous chance, utility and function nodes.
         jsp.setEnabled(theNodeType != 2 && theNodeType != 3 && theNodeType != 6);
         // In editable mode the first row is selected, the name field emptied, and the scroll step
         // set to one row height.
         if (canEditStates()) {
            stateTable.changeSelection(0, 0, false, false);
            stateName.setText("");
            jsp.getVerticalScrollBar().setUnitIncrement(stateTable.getRowHeight());
         }

         innerLeftPanel.setLayout(new BorderLayout(5, 20));
         innerLeftPanel.add(jsp, BorderLayout.NORTH);

         JPanel rightPanel = new JPanel(new GridLayout(2, 1));
         stateAdd.addActionListener(new AlterStateListener());
         up.addActionListener(new AlterStateListener());
         down.addActionListener(new AlterStateListener());
         // Add needs run mode off, an enabled name field, a node that allows adding states, and
         // some text. In editable mode the field was just emptied, so Add starts disabled.
         stateAdd.setEnabled(!runMode() && stateName.isEnabled() && theNode.canAddOrDeleteState() && stateName.getText().length() > 0);
         // Up and Down follow canRearrangeStates: states editable, at least two of them, and
         // neither a boolean nor an interval subtype.
         if (!canRearrangeStates()) {
            up.setEnabled(false);
            down.setEnabled(false);
         }
         rightPanel.add(up);
         rightPanel.add(down);

         JPanel bottomPanel = new JPanel(new FlowLayout());
         bottomPanel.add(stateName);
         bottomPanel.add(stateAdd);

         JPanel q = new JPanel(new BorderLayout());
         q.add(rightPanel, BorderLayout.NORTH);

         leftPanel.setLayout(new BorderLayout(5, 0));
         leftPanel.add(innerLeftPanel, BorderLayout.CENTER);
         leftPanel.add(q, BorderLayout.EAST);
         leftPanel.add(bottomPanel, BorderLayout.SOUTH);

         TitledPanel rightInnerPanel = new TitledPanel(GarverenGUIConstants.get("NODE_PROPERTIES_state_description"));
         // The description panel, field and scroll pane are disabled for continuous chance,
         // utility and function nodes, and in run mode.
         rightInnerPanel.setEnabled(!(theNodeType == 2 || theNodeType == 3 || theNodeType == 6 || runMode()));

         stateDescription.setEnabled(!(theNodeType == 2 || theNodeType == 3 || theNodeType == 6 || runMode()));
         stateDescription.setBorder(BorderFactory.createLoweredBevelBorder());
         stateDescription.setLineWrap(true);
         stateDescription.setWrapStyleWord(true);
         JScrollPane jsp2 = new JScrollPane(stateDescription);
         jsp2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
         jsp2.setPreferredSize(new Dimension(150, 120));
         jsp2.setEnabled(theNodeType != 2 && theNodeType != 3 && theNodeType != 6 && !runMode());

         rightInnerPanel.setLayout(new BorderLayout());

         rightInnerPanel.add(jsp2, BorderLayout.CENTER);
         Box combining = new Box(BoxLayout.Y_AXIS) {
            public float getAlignmentY() {
               return 0.0f;
            }
         };

         leftPanel.setAlignmentX(0.0f);
         rightInnerPanel.setAlignmentX(0.0f);
         combining.add(leftPanel);
         combining.add(rightInnerPanel);

         Box rStates = new Box(BoxLayout.X_AXIS) {
            public float getAlignmentX() {
               return 0.0f;
            }
         };

         JLabel rLabel = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.STATES.getValue()));
         rLabel.setAlignmentY(0.0f);
         rStates.add(rLabel);
         rStates.add(Box.createRigidArea(new Dimension(10, 10)));
         rStates.add(combining);
         JPanel fillLeft = new JPanel(new BorderLayout());
         fillLeft.add(rStates, BorderLayout.CENTER);
         fillLeft.setBackground((new JPanel()).getBackground()); // added for 'look and feel'
         states.add(fillLeft);
      } catch (Exception e) {
         new GarverenGUIError(e);
      }
   }

   /**
    * Builds the Table tab: the discrete parents in table order with Up, Down and Add, a choice
    * between a manual table and expressions, and the ordered model-node list for expressions.
    * Nothing on the node changes here. On Apply, reorderParents applies the parent order and
    * reorderModelNodes the model-node order. Exceptions pass to the constructor's caller.
    */
   private void drawTablePane() throws ExceptionGarveren {
      NodeList parents = new NodeList();
      Model model = null;

      // Only discrete chance, discrete function, utility and function nodes can have an expression
      // model here; for other kinds model stays null, which selects the manual table.
      if (theNode.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode || theNode.getAPINode() instanceof COM.garveren.HAPI.DiscreteFunctionNode ||
            theNode.getAPINode() instanceof COM.garveren.HAPI.UtilityNode || theNode.getAPINode() instanceof COM.garveren.HAPI.FunctionNode) {
         model = theNode.getAPINode().getModel();
      }

      TitledPanel topLeftPanel = new TitledPanel(GarverenGUIConstants.get("NODE_PROPERTIES_discrete_parents"));
      // Decision nodes (code 4) and run mode disable the parents panel.
      topLeftPanel.setEnabled(!(theNodeType == 4 || runMode()));

      parentUp = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_up"));
      parentUp.setEnabled(false);
      parentUp.addActionListener(new MoveParentListener());
      parentDown = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_down"));
      parentDown.addActionListener(new MoveParentListener());
      parentAdd = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_add"));
      parentAdd.addActionListener(new AddExpressionNodeListener());
      JPanel tempVertical1 = new JPanel(new GridLayout(3, 1));
      tempVertical1.add(parentUp);
      tempVertical1.add(parentDown);
      tempVertical1.add(parentAdd);

      // Function nodes list their parents directly; the discrete, continuous chance and utility
      // GUI kinds list the nodes of their table instead.
      NodeList parentList = null;
      if
         (
         (theNode.getAPINode() instanceof COM.garveren.HAPI.DiscreteFunctionNode) || (theNode.getAPINode() instanceof COM.garveren.HAPI.FunctionNode)
         ) parentList = theNode.getAPINode().getParents();
      else if (theNode instanceof DiscreteNode || theNode instanceof ContinuousChanceNode || theNode instanceof UtilityNode)
         parentList = theNode.getAPINode().getTable().getNodes();

      if (parentList != null) {

         Iterator i = parentList.listIterator();
         while (i.hasNext()) {
            COM.garveren.HAPI.Node tempNode = (COM.garveren.HAPI.Node) i.next();
            // Continuous chance nodes are left out, and so is the last entry for every kind except
            // utility and function nodes. For discrete chance and decision nodes that last entry
            // is the node itself, which reorderParents appends back after the listed parents.
            // Example: a discrete chance node whose table nodes are A, B and itself lists A and B.
            if
               (
               (tempNode instanceof COM.garveren.HAPI.ContinuousChanceNode) ||
                     (!i.hasNext() && (
                     !((theNode instanceof UtilityNode) || (theNode instanceof DiscreteFunctionNode)
                           || (theNode instanceof FunctionNode)))
                     )
               ) continue;
            parents.add(tempNode);
         }
      }
      // Add needs at least one listed parent, an existing expression model, a node that is neither
      // a decision nor a continuous chance node, and run mode off.
      parentAdd.setEnabled(parents.size() > 0 && !(theNodeType == 4 || theNodeType == 2) && model != null && !runMode());

      Vector<TempNode> list = new Vector<TempNode>();
      Iterator i = parents.iterator();
      while (i.hasNext()) {
         list.add(new TempNode((COM.garveren.HAPI.Node) i.next()));
      }

      DefaultListModel temp = new DefaultListModel();
      i = list.iterator();
      while (i.hasNext()) {
         temp.addElement((TempNode) i.next());
      }
      parentsList = new JList(temp);
      JScrollPane sp = new JScrollPane(parentsList);

      // The first parent is preselected, and Up starts disabled because that row is the top.
      if (list.size() > 0) parentsList.setSelectedIndex(0);
      else parentsList.setSelectedIndex(-1);
      parentsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // Down starts enabled when there are two or more parents and the panel is editable.
      parentDown.setEnabled(parents.size() > 1 && !(theNodeType == 4 || runMode()));

      parentsList.addListSelectionListener(new ParentSelectionListener());

      topLeftPanel.setLayout(new BorderLayout(5, 5));
      JPanel temp2 = new JPanel(new BorderLayout());
      temp2.add(tempVertical1, BorderLayout.NORTH);
      temp2.setAlignmentY(0.0f);
      sp.setAlignmentY(0.0f);

      topLeftPanel.add(temp2, BorderLayout.WEST);
      topLeftPanel.add(sp);

      Box topLeft = new Box(BoxLayout.X_AXIS) {
         public float getAlignmentY() {
            return 0.0f;
         }
      };
      topLeft.add(topLeftPanel);
      Box q2 = new Box(BoxLayout.X_AXIS) {
         public float getAlignmentX() {
            return 0.0f;
         }
      };
      JLabel q2Label = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.PARENTS.getValue()));
      q2Label.setAlignmentY(0.0f);
      q2.add(q2Label);
      q2.add(Box.createRigidArea(new Dimension(9, 1)));
      q2.add(topLeft);

      JPanel right = new JPanel();
      right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));

      specifyTableManually = new JRadioButton(GarverenGUIConstants.get("NODE_PROPERTIES_specify_table_manually"));
      specifyTableManually.addActionListener(new SpecifyExpressionListener());
      specifyTableManually.setEnabled(!(theNodeType == 4 || theNodeType == 2 || runMode()));
      // An existing model selects expressions; otherwise the manual table is selected. Both
      // choices are disabled for decision and continuous chance nodes.
      specifyTableManually.setSelected(model == null);

      specifyExpressions = new JRadioButton(GarverenGUIConstants.get("NODE_PROPERTIES_specify_expressions"));
      specifyExpressions.addActionListener(new SpecifyExpressionListener());
      specifyExpressions.setEnabled(!(theNodeType == 4 || theNodeType == 2 || runMode()));
      specifyExpressions.setSelected(model != null);

      // Remembers the active choice so SpecifyExpressionListener reacts only to an actual switch.
      selectedTableTypeButton = specifyTableManually.isSelected() ? specifyTableManually : specifyExpressions;

      ButtonGroup bg = new ButtonGroup();
      bg.add(specifyTableManually);
      bg.add(specifyExpressions);

      Box q3 = new Box(BoxLayout.X_AXIS) {
         public float getAlignmentX() {
            return 0.0f;
         }
      };
      Box q4 = new Box(BoxLayout.X_AXIS) {
         public float getAlignmentX() {
            return 0.0f;
         }
      };
      q3.add(Box.createRigidArea(new Dimension(50, 5)));
      q3.add(specifyTableManually);
      q4.add(Box.createRigidArea(new Dimension(50, 5)));
      q4.add(specifyExpressions);

      expressionTableNodes = new TitledPanel(GarverenGUIConstants.get("NODE_PROPERTIES_model_nodes"));
      expressionTableNodes.setLayout(new BorderLayout(5, 5));
      // The model-node panel is enabled only when expressions are selected and the node kind and
      // run mode allow it.
      expressionTableNodes.setEnabled(!(theNodeType == 4 || theNodeType == 2 || !specifyExpressions.isSelected() || runMode()));

      JPanel expressionButtons = new JPanel(new GridLayout(3, 1));

      expressionUp = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_up"));
      expressionUp.addActionListener(new MoveExpressionListener());
      expressionUp.setEnabled(false);
      expressionDown = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_down"));
      expressionDown.addActionListener(new MoveExpressionListener());
      expressionDown.setEnabled(false);
      expressionRemove = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_remove"));
      expressionRemove.addActionListener(new MoveExpressionListener());
      expressionRemove.setEnabled(false);
      expressionButtons.add(expressionUp);
      expressionButtons.add(expressionDown);
      expressionButtons.add(expressionRemove);

      // Model nodes come from the model when there is one; otherwise they come from the model
      // nodes held by the node's open table frame, if it has an expression table.
      expressionListVector = new Vector<TempNode>();
      if (model != null) {
         NodeList nl = model.getNodes();
         for (int i2 = 0; i2 < nl.size(); i2++) expressionListVector.add(new TempNode(nl.get(i2)));
      } else {
         if (theNode.getTable() != null && theNode.getTable().getTable().getExpressionTable() != null) {
            NodeList nl = theNode.getTable().getTable().getExpressionTable().modelNodes;
            if (nl != null) {
               for (int i2 = 0; i2 < nl.size(); i2++) expressionListVector.add(new TempNode(nl.get(i2)));
            }
         }
      }

      // This JList constructor reads expressionListVector directly, so the listeners can change
      // the Vector and repaint. The list starts disabled when there is no model.
      expressionList = new JList(expressionListVector);
      expressionList.setEnabled(model != null);
      expressionList.addListSelectionListener(new ExpressionSelectionListener());
      JScrollPane sp2 = new JScrollPane(expressionList);

      JPanel rightBox = new JPanel(new BorderLayout());
      rightBox.add(expressionButtons, BorderLayout.NORTH);

      expressionTableNodes.add(rightBox, BorderLayout.WEST);
      expressionTableNodes.add(sp2);

      right.add(q3);
      right.add(q4);
      Box q5 = new Box(BoxLayout.X_AXIS) {
         public float getAlignmentX() {
            return 0.0f;
         }
      };
      JLabel q5Label = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EXPRESSION.getValue()));
      q5Label.setAlignmentY(0.0f);
      expressionTableNodes.setAlignmentY(0.0f);
      q5.add(q5Label);
      q5.add(Box.createRigidArea(new Dimension(9, 1)));
      q5.add(expressionTableNodes);

      right.add(q5);
      right.setAlignmentX(0.0f);

      JPanel fillRight = new JPanel(new BorderLayout());
      fillRight.add(q2, BorderLayout.NORTH);
      fillRight.add(right, BorderLayout.SOUTH);
      fillRight.setBackground((new JPanel()).getBackground());

      table.add(fillRight);
   }

   /**
    * Builds the Attributes tab from the API node's attributes whose key does not start with HR_,
    * one GUIAttribute per row, with the same name field, description field and key bindings as the
    * states tab. Apply deletes every non-HR_ attribute and writes these rows back, so this list is
    * the complete set of such attributes the node keeps.
    */
   private void drawAttributesPane() {
      try {
         attributeListVector = new Vector<Describable>();

         Iterator i = theNode.getAPINode().getAttributes().iterator();
         while (i.hasNext()) {
            Attribute att = (Attribute) i.next();
            // The pattern ^HR_(.)* matches any key that begins with HR_, and those keys stay out
            // of the list.
            if (!att.getKey().matches("^HR_(.)*"))
               attributeListVector.add(new GUIAttribute(att));
         }

         attributeTableModel = new DefaultTableModel();
         attributeTable = new JTable(attributeTableModel);
         attributeTableModel.addColumn("Attributes");
         attributeDescription = new DescribableDescriptionField(attributeListVector, attributeTable);
         attributeAdd = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_add"));

         TitledPanel leftPanel = new TitledPanel(GarverenGUIConstants.get("NODE_PROPERTIES_attributes_list"));
         leftPanel.setEnabled(!runMode());

         JPanel innerLeftPanel = new JPanel();

         attributeName = new DescribableNameField(runMode, attributeDescription, attributeTable, attributeAdd, attributeListVector);
         attributeName.setEditable(!runMode());
         attributeName.setPreferredSize(new Dimension(260, 20));

         attributeDescription.setDescribableNameField(attributeName);

         i = attributeListVector.iterator();
         while (i.hasNext()) attributeTableModel.addRow(new Object[]{(Describable) i.next()});

         attributeTable.setTableHeader(null);
         attributeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         attributeTable.setBorder(BorderFactory.createLoweredBevelBorder());
         // Syncs attribute renames from the table. A name already held by another row is refused:
         // a message is shown and the old name is written back into the cell, which fires this
         // listener again for the same row. Otherwise the GUIAttribute takes the trimmed cell text
         // as its key. Duplicates are detected through GUIAttribute equality, with a probe built
         // from the new name.
         attributeTable.getModel().addTableModelListener(
               new TableModelListener() {
                  public void tableChanged(TableModelEvent e) {
                     int eventType = e.getType();
                     assert e.getFirstRow() == e.getLastRow() :"it should not be possible to change multiple cells!";
                     int row = e.getFirstRow();
                     if (eventType == TableModelEvent.UPDATE) {
                        assert row >= 0;
                        GUIAttribute att = (GUIAttribute) attributeListVector.get(row);

                        String changedName = attributeTable.getModel().getValueAt(row, 0).toString();
                        if (attributeListVector.get(row).getName() == changedName) {
                           // no real change
                           return;
                        }

                        // reject a name that already belongs to another attribute
                        if (attributeListVector.contains(new GUIAttribute(changedName))
                              && attributeListVector.indexOf(new GUIAttribute(changedName)) != row) {

                           JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_exists"), GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);
                           //        restore original state in table.
                           attributeTable.getModel().setValueAt(attributeListVector.get(row).toString().trim(), row, 0);
                           assert invariant() : "restore for multiAtt should have restored original couple";
                        } else {

                           att.key = attributeTable.getValueAt(row, 0).toString().trim();
                           attributeListVector.setElementAt(att, row);
                        }
                     }
                     assert invariant() :"the length of the table and the vector should match";

                  }
               }
         );

         //attributeTable key listener for delete
         attributeTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
         attributeTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "delete");
         attributeTable.getActionMap().put("delete", new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
               // With more than one attribute, the selected one is removed from the vector and the
               // model, and the selection moves to the next row, or up one when the last row went.
               // The description field then shows the newly selected attribute.
               if (
                     attributeListVector.size() > 1
               ) {
                  int row = attributeTable.getSelectedRow();
                  attributeListVector.removeElementAt(row);
                  if (row == attributeListVector.size()) attributeTable.changeSelection(row - 1, 0, false, false);
                  attributeTableModel.removeRow(row);
                  if (row == attributeListVector.size()) row--;
                  attributeDescription.setText(attributeListVector.elementAt(row).getDescription());
                  assert attributeDescription.getNewValue().equals("") :"setText above has reset buffer";
                  attributeTable.changeSelection(row, 0, false, false);
               } else { // special case, the last remaining row
                  // The last remaining attribute is removed the same way, and the description
                  // field is cleared because no row is left.
                  int row = attributeTable.getSelectedRow();
                  attributeTable.clearSelection();
                  attributeListVector.removeElementAt(row);
                  attributeTableModel.removeRow(row);
                  row = 0;
                  attributeDescription.setText("");
                  assert attributeDescription.getNewValue().equals("") :"setText above has reset buffer";

               }
               assert invariant() :"invariant broken after delete handler";
            }
         });
         attributeName.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
         attributeName.getActionMap().put("enter", new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
               attributeAdd.doClick();
            }
         });
         attributeTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
         attributeTable.getActionMap().put("enter", new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
               ok.doClick();
            }
         });

         JScrollPane jsp = new JScrollPane(attributeTable);
         jsp.setPreferredSize(new Dimension(150, 110));

         attributeAdd.addActionListener(new GUIAttribute.AlterAttributeListener(attributeTable, attributeName, attributeDescription, attributeListVector, attributeTableModel));
         // Add starts disabled; the name field received this button in its constructor.
         attributeAdd.setEnabled(false);

         JPanel bottomPanel = new JPanel(new FlowLayout());
         bottomPanel.add(attributeName);
         bottomPanel.add(attributeAdd);

         innerLeftPanel.setLayout(new BorderLayout(5, 20));
         innerLeftPanel.add(jsp, BorderLayout.NORTH);
         innerLeftPanel.add(bottomPanel, BorderLayout.SOUTH);
         leftPanel.setLayout(new BorderLayout(5, 0));
         leftPanel.add(innerLeftPanel, BorderLayout.CENTER);

         // Outside run mode the name field starts empty and the first attribute, if any, is
         // selected.
         if (!runMode()) {
            attributeName.setText("");
            if (attributeTableModel.getRowCount() > 0) attributeTable.changeSelection(0, 0, false, false);
         }

         TitledPanel rightInnerPanel = new TitledPanel(GarverenGUIConstants.get("NODE_PROPERTIES_attribute_description"));
         rightInnerPanel.setEnabled(!runMode());

         attributeDescription.setLineWrap(true);
         attributeDescription.setWrapStyleWord(true);
         attributeDescription.setBorder(BorderFactory.createLoweredBevelBorder());
         attributeDescription.setEnabled(!runMode());
         JScrollPane jsp2 = new JScrollPane(attributeDescription);
         jsp2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
         jsp2.setPreferredSize(new Dimension(150, 120));

         rightInnerPanel.setLayout(new BorderLayout());
         rightInnerPanel.add(jsp2, BorderLayout.CENTER);

         Box combining = new Box(BoxLayout.Y_AXIS) {
            public float getAlignmentY() {
               return 0.0f;
            }
         };
         leftPanel.setAlignmentX(0.0f);
         rightInnerPanel.setAlignmentX(0.0f);
         combining.add(leftPanel);
         combining.add(rightInnerPanel);

         attributes.add(combining);
      } catch (Exception e) {
         new GarverenGUIError(e);
      }
   }

   /**
    * Builds the interface tab for instance nodes: the width and height of interface nodes, and
    * horizontal or vertical placement. The values are only read here; Apply writes them through
    * the InstanceNode.
    */
   private JPanel drawInterfacePane() {
      JPanel t = new JPanel(new BorderLayout());
      JPanel leftPanel = new JPanel(new BorderLayout());
      leftPanel.add(new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.INTERFACE_PROPS.getValue())), BorderLayout.NORTH);

      JPanel rightPanel = new JPanel();
      GridBagLayout gbl = new GridBagLayout();
      rightPanel.setLayout(gbl);

      GridBagConstraints constraints = new GridBagConstraints();

      // BOTH fill with REMAINDER width puts each titled panel on its own full-width row.
      constraints.fill = GridBagConstraints.BOTH;
      constraints.gridwidth = GridBagConstraints.REMAINDER;

      JPanel sizeInterface = new TitledPanel(GarverenGUIConstants.get("str_size_of_interface_nodes"));
      sizeInterface.setLayout(new BorderLayout());

      JPanel tp = new JPanel(new GridLayout(2, 2));

      double scaleFactor = theNode.getScaleFactor();
      // Shown unscaled and rounded with Math.rint, whereas the node size fields truncate. Example:
      // 44 at factor 1.5 is 29.33 and shows 29; 45 shows 30.
      oldInstanceWidth = (int) Math.rint(((InstanceNode) theNode).getInterfaceNodeWidth() / scaleFactor);
      oldInstanceHeight = (int) Math.rint(((InstanceNode) theNode).getInterfaceNodeHeight() / scaleFactor);

      JLabel l1 = new JLabel(GarverenGUIConstants.get("str_width_equals"));
      l1.setEnabled(!runMode());
      tp.add(l1);
      interfaceWidth = new JTextField(5);
      interfaceWidth.setText("" + oldInstanceWidth);
      interfaceWidth.setEnabled(!runMode());
      tp.add(interfaceWidth);

      JLabel l2 = new JLabel(GarverenGUIConstants.get("str_height_equals"));
      l2.setEnabled(!runMode());
      tp.add(l2);
      interfaceHeight = new JTextField(5);
      interfaceHeight.setText("" + oldInstanceHeight);
      interfaceHeight.setEnabled(!runMode());
      tp.add(interfaceHeight);

      sizeInterface.add(tp, BorderLayout.WEST);
      rightPanel.add(sizeInterface);

      gbl.setConstraints(sizeInterface, constraints);

      JPanel placement = new TitledPanel(GarverenGUIConstants.get("str_placement_style"));
      placement.setLayout(new GridLayout(2, 1));

      horizontalPlacement = new JRadioButton(GarverenGUIConstants.get("str_horizontal"));
      verticalPlacement = new JRadioButton(GarverenGUIConstants.get("str_vertical"));
      ButtonGroup bg = new ButtonGroup();
      bg.add(horizontalPlacement);
      bg.add(verticalPlacement);

      // A button starts selected only if the placement equals its constant; any other value leaves
      // both unselected.
      horizontalPlacement.setSelected(((InstanceNode) theNode).getInterfacePlacement() == InstanceNode.INTERFACE_PLACEMENT_HORIZONTAL);
      verticalPlacement.setSelected(((InstanceNode) theNode).getInterfacePlacement() == InstanceNode.INTERFACE_PLACEMENT_VERTICAL);

      placement.add(horizontalPlacement);
      placement.add(verticalPlacement);

      JPanel sp = new JPanel(new BorderLayout());
      sp.add(placement, BorderLayout.NORTH);

      rightPanel.add(sp);
      gbl.setConstraints(sp, constraints);

      t.add(leftPanel, BorderLayout.WEST);
      t.add(rightPanel);
      return t;
   }


   //
   // helpers
   //

   public String printAttributesAndListAttributesAreSame(JTable t, Vector<Describable> v) {
      // Diagnostic text for an assert message: the vector class, row count and size, then each
      // cell beside the matching entry's name. It walks the vector's length, so the table needs at
      // least that many rows.
      StringBuffer result = new StringBuffer();
      result.append("\n");
      result.append("vec class:" + v.getClass());
      result.append("table.getRowCount(): " + t.getRowCount());
      result.append("\n");
      result.append("vec.size(): " + v.size());
      result.append("\n");
      int end = v.size();
      for (int i = 0; i < end; i++) {
         result.append(t.getModel().getValueAt(i, 0).toString() + " ==? " + v.get(i).getName());
         result.append("\n");
      }

      return result.toString();
   }


   /**
    * True when the table has as many rows as the vector and each cell's text equals the entry's
    * name. Example: cells 'a','b' against names 'a','b' give true; names 'a','c' give false at row
    * 1; a null name gives false.
    */
   public static boolean vectorAndJListAreSame(JTable t, Vector<Describable> v) {

      if (t.getRowCount() != v.size()) return false;

      int end = v.size();
      for (int i = 0; i < end; i++) {
         String tableValue = t.getModel().getValueAt(i, 0).toString();
         String vectorValue = v.get(i).getName();

         if (tableValue == null || vectorValue == null) {
            return false;
         }


         if (!tableValue.equals(vectorValue)) {
            return false;
         }

      }

      return true;

   }

   /**
    * Checks the attribute pair, then the state pair. In this file it is called only inside assert
    * statements, so it runs only when assertions are enabled.
    */
   public boolean invariant() {

      if (!vectorAndJListAreSame(attributeTable, attributeListVector)) return false;
      if (!vectorAndJListAreSame(stateTable, stateListVector)) return false;

      return true;
   }

   /**
    * Runs three checks in order and stops at the first failure; ApplyOKListener repeats them to
    * choose the error message.
    */
   public boolean canApply() {

      if (!nodeTypesAndStateLabelsAreConsistent()) return false;
      if (!allStatesHaveBeenStored()) return false;
      if (!allAttributesAreValid()) return false;

      return true;

   }

   /**
    * Checks that the states are consistent with the node's subtype: a boolean node has 2 states,
    * numbered states are numbers and interval states are intervals.
    * @return true, if consistent node types, false otherwise.
    */
   public boolean nodeTypesAndStateLabelsAreConsistent() {
      try {
         COM.garveren.HAPI.Node apiNode = theNode.getAPINode();

         if (theNode.isTemporalClone() || !(apiNode instanceof COM.garveren.HAPI.DiscreteNode)) {
            // don't care temporals and only care about these discrete nodes that
            // can change its range of states
            return true;
         } else {
            final COM.garveren.HAPI.DiscreteNode discreteNode = (COM.garveren.HAPI.DiscreteNode) apiNode;
            // Labelled nodes accept any states.
            if(GarverenGUIUtils.apiNodeIsLabelled(apiNode))
               return true;
            // Checks the API node's current state count, not the edited list.
            if(GarverenGUIUtils.apiNodeIsBoolean(apiNode) && discreteNode.getNumberOfStates() != 2)
               return false; // makes sure this is a boolean node
            // The subtype tested is the API node's current one, not the one picked in the combo;
            // each edited TempState must parse as a number or as an interval accordingly.
            if(GarverenGUIUtils.apiNodeIsNumbered(apiNode)) {
               for (int i = 0; i < stateListVector.size(); i++) {
                  if (!((TempState) stateListVector.get(i)).isValidNumber()) {
                     // not all the states are numbers
                     return false;
                  }
               }
            } else if(GarverenGUIUtils.apiNodeIsInterval(apiNode))
               for (int i = 0; i < stateListVector.size(); i++) {
                  if (!((TempState) stateListVector.get(i)).isValidInterval()) {
                     // not all the states are intervals
                     return false;
                  }
               }
         }
      } catch (ExceptionGarveren garveren) {
         return false;
      }

      return true;
   }

   /**
    * Confirms that every table cell, after legalizing, agrees with its TempState, so a cell edit
    * not yet copied back blocks Apply. The row count and vector size must match first. The
    * comparison follows the subtype picked in the combo: names for labelled and boolean, value and
    * name for numbered, parsed intervals for interval.
    */
   public boolean allStatesHaveBeenStored() {
      assert stateTable != null || theNode.isInstance() || theNode.isTemporalClone() :"instance nodes and temporals does not have states panes";
      if (stateTable != null) {
         int end = stateTable.getRowCount();
         if (end != stateListVector.size()) return false;
         for (int i = 0; i < end; i++) {
            String s = stateTable.getValueAt(i, 0).toString();
            TempState ts = (TempState) stateListVector.get(i);

            // remove quotation marks and spaces
            try {
               // May rewrite an illegal cell and show a message. An empty cell makes it throw; the
               // exception is logged and the raw text compared.
               s = legalizeStateName(s, i);
            } catch (Exception e) {
               d.log(e);
            }
            switch (nodeType.getSelectedIndex()) {
               case LABELLED:
                  if (!ts.getName().equals(s)) {
                     String errName=ts.getName();
                     // Prints the mismatching pair to standard error before failing.
                     System.err.println("\""+errName+"\" ?= \""+s+"\"");
                     return false;
                  }
                  break;
               case BOOLEAN:
                  if (!ts.getName().equals(s)) {
                     return false;
                  }
                  break;
               // Numbered states must match on both the stored value text and the name.
               case NUMBERED:
                  if (!ts.value.equals(s)) return false;

                  if (!ts.getName().equals(s)) return false;
                  break;

               case INTERVAL:
                  // Intervals are compared as parsed intervals, not as text.
                  GarverenGUIUtils.Interval interval = GarverenGUIUtils.getInterval(s);
                  GarverenGUIUtils.Interval stored_interval = ts.getInterval();
                  if (stored_interval != null) {
                     if (!stored_interval.equals(interval)) return false;
                  } else {
                     // A TempState whose end points do not form an interval fails this assert when
                     // assertions are on. With assertions off, the row passes only if the cell
                     // does not parse either.
                     assert stored_interval != null :"(stored_interval!=null)";
                     if (interval != null) return false;
                  }
                  break;
            }
         }
      }
      return true;
   }

   /**
    * Returns the name unchanged when it is legal. Otherwise it strips leading and trailing quotes
    * and spaces, writes the result into the table row, shows an incorrect-format message, and
    * returns the result. Example: '"high "' becomes 'high'. Writing the cell fires the state table
    * listener, which copies the new name into the TempState when states are editable.
    */
   private String legalizeStateName(String stateName, int row) {
      assert row >= 0 :"The parameter row has to be larger than zero, row was: " + row;
      if (stateName == null || stateName.isEmpty())
         throw new IllegalArgumentException("The parameter stateName has to be defined and not empty, stateName was: " + stateName);
      String fixedStateName = null;
      if (!isLegalStateName(stateName)) {
         fixedStateName = replaceIllegalCharacters(stateName);
         fixedStateName = trimStateForUnwantedWhitespaces(fixedStateName);
         stateTable.setValueAt(fixedStateName, row, 0);
      }
      if (fixedStateName != null) {
         GarverenGUIUtils.showMsgDialog(GarverenGUIConstants.get("NODE_PROPERTIES_Incorrect_Format_TITLE"), GarverenGUIConstants.get("NODE_PROPERTIES_Incorrect_Format"));
         return fixedStateName;
      }
      return stateName;
   }

   /**
    * Legal means non-empty and neither starting nor ending with a double quote or a space; inner
    * quotes and spaces are allowed. Example: 'a b' is legal; ' ab' and 'ab"' are not.
    */
   private boolean isLegalStateName(String stateName) {
      if (stateName == null || stateName.isEmpty())
         return false;
      String[] illegalCharacters = {"\"", " "};
      for (int i = 0; i < illegalCharacters.length; i++) {
         if (stateName.startsWith(illegalCharacters[i]) || stateName.endsWith(illegalCharacters[i]))
            return false;
      }
      return true;
   }

   /**
    * Peels one quote or space from either end per recursive call, testing quotes before spaces,
    * until neither end has one. Example: ' "x" ' loses its spaces, then its quotes, giving 'x'.
    */
   private String replaceIllegalCharacters(String stateName) {
      List<String> illegalCharacters = new ArrayList<String>() {{
         add("\"");
         add(" ");
      }};
      int stateNameLength = stateName.length();
      for (String characterToSearchFor : illegalCharacters) {
         if (stateName.startsWith(characterToSearchFor) && stateName.endsWith(characterToSearchFor))
            return replaceIllegalCharacters(stateName.substring(1, stateNameLength - 1));
         else if (stateName.startsWith(characterToSearchFor))
            return replaceIllegalCharacters(stateName.substring(1, stateNameLength));
         else if (stateName.endsWith(characterToSearchFor))
            return replaceIllegalCharacters(stateName.substring(0, stateNameLength - 1));
      }
      return stateName;
   }

   /**
    * Final trim after peeling; an empty argument throws IllegalArgumentException.
    */
   private String trimStateForUnwantedWhitespaces(String stateName) {
      if (stateName == null || stateName.isEmpty())
         throw new IllegalArgumentException("The parameter stateName has to be defined and not empty, stateName was: " + stateName);
      return stateName.trim();
   }

   /**
    * True when no entry of attributeListVector reports itself invalid.
    */
   public boolean allAttributesAreValid() {
      return getIllegalAttributes().size() == 0;
   }

   private List<Describable> getIllegalAttributes() {
      List<Describable> illegalAttributes = new ArrayList<Describable>();
      for (Describable attribute : attributeListVector)
         if (!attribute.isValid())
            illegalAttributes.add(attribute);
      return illegalAttributes;
   }


   /**
    * Clears the model from the last row down, so each index still to be removed stays valid, then
    * adds one row per entry of stateListVector. The table listener ignores the deletes, and the
    * inserts find the vector already filled.
    */
   private void rebuildStateInputTable() {

      DefaultTableModel tableModel = (DefaultTableModel) stateTable.getModel();
      // remove all rows from table.
      int endPoint = tableModel.getRowCount();
      // go from end to beginning
      for (int i = endPoint - 1; i >= 0; i--)
         tableModel.removeRow(i);

      // add rows from listVector.
      Iterator i = stateListVector.iterator();
      while (i.hasNext())
         tableModel.addRow(new Object[]{(Describable) i.next()});
   }

   /**
    * Copies descriptions by position. Both vectors must be the same size, which is only asserted.
    */
   private static void copyDescriptions(Vector<Describable> originalStates, Vector<Describable> newStates) {
      assert originalStates != null;
      assert newStates != null;
      assert originalStates.size() == newStates.size();
      int end = originalStates.size();
      for (int i = 0; i < end; i++) {
         String previousText = originalStates.get(i).getDescription();
         newStates.get(i).setDescription(previousText);
      }
   }

   /**
    * Clears and refills the existing Vector instead of replacing it, so the name and description
    * fields built with stateListVector keep seeing the current states.
    */
   private static void replaceValues(Vector<Describable> destination, Vector<Describable> source) {
      destination.clear();
      destination.addAll(source);
   }

   /**
    * Inserts an interval state into both the vector and the model, keeping them sorted by left end
    * point, and returns the index used. The state goes before the first state with a larger left
    * end, is appended when every left end is smaller, and on an equal left end goes before that
    * state unless both are the same single point; then nothing is inserted and 0 is returned.
    * Example: left ends 0, 5, 10 and a new left end 7 give index 2.
    */
   private int insertNewIntervalOrderedByLeftValue(TempState newState) {
      int index = 0;
      for (int i = 0; i < stateListVector.size(); i++) {
         TempState ts = (TempState) stateListVector.get(i);
         if (ts.getLeft() > newState.getLeft()) {
            // found in the middle;
            stateListVector.insertElementAt(newState, i);
            //                insert directly into table.
            stateTableModel.insertRow(i, new Object[]{newState});
            index = i;
            break;
         } else if (ts.getLeft() < newState.getLeft()) {
            if (i == stateListVector.size() - 1) {
               // found end
               stateListVector.add(newState);
               stateTableModel.addRow(new Object[]{newState});
               index = i + 1; // next one after, but all we know is that last element was larger.
               break;
            }
         } else {
            // i could be PointNode or UnitInterval
            // here there left are beginning of two intervals
            if (!(ts.getLeft() == ts.getRight()
                  && ts.getLeft() == newState.getLeft()
                  && ts.getRight() == newState.getRight()
            )) {
               stateListVector.insertElementAt(newState, i);
               // insert directly into table.
               stateTableModel.insertRow(i, new Object[]{newState});
               index = i;
            }
            // no duplicate entry of identical point intervals
            break;
         }
      }
      return index;
   }

   private void updateIntervals() {
      GarverenGUIUtils.Interval theInterval = new GarverenGUIUtils.Interval();
      GarverenGUIUtils.getInterval(stateListVector.get(0).getName(), theInterval);
      for (int i = 1; i < stateListVector.size(); i++) {
         GarverenGUIUtils.Interval lastInterval = theInterval;
         TempState ts = (TempState) stateListVector.get(i);

         GarverenGUIUtils.getInterval(ts.name, theInterval);
         ts.name = GarverenGUIUtils.printInterval(lastInterval.upper, theInterval.upper, 140);
         ts.setInterval("" + lastInterval.upper, "" + theInterval.upper);
      }
   }

   /**
    * Validates against the subtype currently selected in the combo.
    */
   private boolean stateNameIsValid(String stateName) {
      return stateNameIsValid(stateName, nodeType.getSelectedIndex());
   }

   /**
    * Blank names are invalid. Labelled and boolean accept any other text; numbered needs getNumber
    * to succeed, which also accepts the infinity spellings; interval defers to checkInterval; an
    * unknown subtype is invalid. Example for numbered: '3.5' and 'INF' pass, 'abc' fails.
    */
   protected static boolean stateNameIsValid(String stateName, int state) {
      if (stateName.trim().length() == 0) return false;
      switch (state) {
         case (LABELLED):
            return true;
         case (BOOLEAN):
            return true;
         case (NUMBERED):
            try {
               double i = getNumber(stateName.trim());
               return true;
            } catch (Exception e) {
               // Do nothing, it was not a number, and we will
               // return false in the end
            }
            return false;
         case (INTERVAL):
            if (!GarverenGUIUtils.checkInterval(stateName)) return false;
            return true;
         default:
            return false;
      }
   }

   /**
    * Expects lowercase text and matches '-inf', '-infinity' or the lowercased text of
    * -Domain.INFINITY(); getNumber lowercases its input before calling.
    */
   private static boolean isNegativeInf(String s) {
      return s.equals("-inf") ||
            s.equals("-inf") ||
            s.equals("-Infinity".toLowerCase()) ||
            s.equals(("" + -Domain.INFINITY()
            ).toLowerCase()
            );
   }

   /**
    * Positive counterpart: matches 'inf', 'infinity' or the lowercased text of Domain.INFINITY().
    */
   private static boolean isPositiveInf(String s) {
      return s.equals("inf") ||
            s.equals("inf") ||
            s.equals("Infinity".toLowerCase()) ||
            s.equals(("" + Domain.INFINITY()
            ).toLowerCase()
            );
   }

   /**
    * Maps the infinity spellings to plus or minus Domain.INFINITY() and parses anything else with
    * Double.parseDouble, which throws NumberFormatException for other text. Example: 'Inf' gives
    * Domain.INFINITY(), and '-2.5' gives -2.5.
    */
   private static double getNumber(String stringValue) throws NumberFormatException {
      String s = stringValue.toLowerCase();
      if (isNegativeInf(s)) return -Domain.INFINITY();
      if (isPositiveInf(s)) return Domain.INFINITY();
      return Double.parseDouble(s);
   }


   /**
    * Scans every node of the home network and sets the continuous, decision and utility flags for
    * each kind found; flags that are already true stay true.
    */
   public void getClassAttributes() {
      try {
         NodeList rawNodeList = home.getNodes();
         for (ListIterator it = rawNodeList.listIterator(); it.hasNext();) {
            COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) it.next();
            if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
               continuousNodes = true;
            } else if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
               decisionNodes = true;
            } else if (node instanceof COM.garveren.HAPI.UtilityNode) {
               utilityNodes = true;
            }
         }
      } catch (Exception e) {
         new GarverenGUIError(e);
      }
   }

   /**
    * Maps each instance-node key to the expressions of every child of its paired node, as
    * NodeExpressions in child order.
    */
   private static HashMap<COM.garveren.HAPI.InstanceNode, NodeExpressions[]> getCloneExpressions(Set<Map.Entry<COM.garveren.HAPI.InstanceNode, COM.garveren.HAPI.Node>> entrySet) throws ExceptionGarveren {
      HashMap<COM.garveren.HAPI.InstanceNode, NodeExpressions[]> nodeExpression = new HashMap<COM.garveren.HAPI.InstanceNode, NodeExpressions[]>();
      Iterator<Map.Entry<COM.garveren.HAPI.InstanceNode, COM.garveren.HAPI.Node>> i = entrySet.iterator();
      while (i.hasNext()) {
         Map.Entry<COM.garveren.HAPI.InstanceNode, COM.garveren.HAPI.Node> e = i.next();
         // set up an array of the children and their expressions
         NodeList list = e.getValue().getChildren();
         // One slot per child; a child without a model yields a NodeExpressions whose exps is
         // null.
         NodeExpressions[] expressions = new NodeExpressions[list.size()];
         int k = 0;
         Iterator childi = list.iterator();
         while (childi.hasNext()) {
            COM.garveren.HAPI.Node child = (COM.garveren.HAPI.Node) childi.next();
            expressions[k++] = new NodeExpressions(child);
         }
         nodeExpression.put(e.getKey(), expressions);
      }
      return nodeExpression;
   }

   /**
    * Swaps original for replacement as a parent of owner while keeping owner's table data and
    * expressions. For chance and utility owners it saves the table data, adds replacement before
    * removing original, rebuilds the node order with replacement where original was (matched by
    * name), and writes the saved values back. Decision and function owners only swap the parents.
    * When owner has a model, the saved expression strings are reparsed; invalid ones are rebuilt
    * through the expression table model's helpers, and one that still fails is reported as lost.
    */
   private static void replaceNode(COM.garveren.HAPI.Node owner, COM.garveren.HAPI.Node original, COM.garveren.HAPI.Node replacement, String[] exp) {
      Table table = null;
      Model model = null;
      NodeList nodes = null;

      try {
         int oldOrder = -1;

         // Only discrete chance and utility owners have their model read; for other owners model
         // stays null and no expressions are touched.
         if
            (
            owner instanceof COM.garveren.HAPI.DiscreteChanceNode || owner instanceof COM.garveren.HAPI.UtilityNode
            ) model = owner.getModel();

         if (model != null) {
            nodes = model.getNodes();
            oldOrder = nodes.indexOf(original);
         }

         // Replace in either the tables,
         if
            (
            owner.getCategory() != Domain.H_CATEGORY_DECISION && owner.getCategory() != Domain.H_CATEGORY_FUNCTION) {
            if (owner.getCategory() == Domain.H_CATEGORY_CHANCE || owner.getCategory() == Domain.H_CATEGORY_UTILITY) table = owner.getTable();

            NodeList list = table.getNodes();

            // The data is saved, and replacement added, before original is removed, so the old
            // values can be copied back afterwards.
            double[] cptTable = table.getData();
            owner.addParent(replacement); // add both to keep data
            owner.removeParent(original);
            // In the saved node list, the entry named like original becomes replacement at the
            // same position; reorderNodes then applies that order.
            ListIterator i = list.listIterator();
            while (i.hasNext())
               if (((COM.garveren.HAPI.Node) i.next()).getName().equals(original.getName())) i.set(replacement);

            table.reorderNodes(list);
            // Saved values are written back by flat index, up to the smaller of the new size and
            // the old length; any further new cells keep whatever the table holds.
            int tableSize = (int) table.getSize();
            for (int k = 0; k < tableSize; k++)
               if (k < cptTable.length) table.setDataItem(k, cptTable[k]);

         } else {
            // Replace decision node parent, function node parent, etc.
            owner.addParent(replacement);
            owner.removeParent(original);
         }

         // Finally replace in expressions if necessary
         if (model != null) {
            // In the model's node list, replacement takes original's index, and a new Model for
            // owner is built from that list before the saved strings are reparsed one by one.
            if (oldOrder >= 0) nodes.set(oldOrder, replacement);

            Model m = new Model(owner, nodes);
            Expression expr = null;
            for (int i = 0; i < exp.length; i++) {

               // ExceptionUsage during parsing is ignored.
               try {
                  expr = Expression.stringToExpression(exp[i], owner.getModel(), (ParseListener) null);
               } catch (ExceptionUsage ignore) {};
               try {
                  try {
                     if (expr != null) {

                        // An expression that parses but fails isValidExpression is rebuilt from
                        // extractInvalidExpression before it is set.
                        if (!ExpressionTableModel.isValidExpression(expr))
                        {
                           expr = Expression.stringToExpression(ExpressionTableModel.extractInvalidExpression(expr,
                                        owner instanceof COM.garveren.HAPI.UtilityNode), owner.getModel(), (ParseListener) null);
                        }
                        m.setExpression(i, expr);
                     }
                  } catch (ExceptionInvalidExpression eie) {
                     // For each of these failures the slot gets createValidExpression of the
                     // expression text, with the utility flag set for utility owners;
                     // ExceptionComputationFailed uses the one-argument form.
                     m.setExpression(
                     i,
                     ExpressionTableModel.createValidExpression(expr.expressionToString(), owner instanceof COM.garveren.HAPI.UtilityNode)
                     );
                  } catch (ExceptionSyntax e2) {
                     m.setExpression(
                     i,
                     ExpressionTableModel.createValidExpression(expr.expressionToString(), owner instanceof COM.garveren.HAPI.UtilityNode)
                     );
                  } catch (ExceptionDivisionByZero e1) {
                     m.setExpression(
                     i,
                     ExpressionTableModel.createValidExpression(expr.expressionToString(), owner instanceof COM.garveren.HAPI.UtilityNode)
                     );
                  } catch (ExceptionInsufficientStateRange e1) {
                     m.setExpression(
                     i,
                     ExpressionTableModel.createValidExpression(expr.expressionToString(), owner instanceof COM.garveren.HAPI.UtilityNode)
                     );
                  } catch (ExceptionInappropriateArguments e2) {
                     m.setExpression(
                     i,
                     ExpressionTableModel.createValidExpression(expr.expressionToString(), owner instanceof COM.garveren.HAPI.UtilityNode)
                     );
                  } catch (ExceptionInvalidStateValues e1) {
                     m.setExpression(
                     i,
                     ExpressionTableModel.createValidExpression(expr.expressionToString(), owner instanceof COM.garveren.HAPI.UtilityNode)
                     );
                  } catch (ExceptionComputationFailed eie) {
                     m.setExpression(
                     i,
                     ExpressionTableModel.createValidExpression(expr.expressionToString())
                     );
                  }
               } catch (Exception e3) {
                  // Any other failure is reported with the expression text as something that will
                  // be lost.
                  new GarverenGUIError(
                        GarverenGUIConstants.get("str_the_expression_lb") + expr.expressionToString() +
                              GarverenGUIConstants.get("str_lb_will_be_lost_in_this_operation_recommend_etc")
                  );
               }
            }
         }

      } catch (Exception e) {
         new GarverenGUIError(e);
      }
   }


   /**
    * Copies the expression model of a node to its temporal clone.
    */
   private static COM.garveren.HAPI.Node convertModelNode(COM.garveren.HAPI.Node node, COM.garveren.HAPI.Node temporalClone, int nodeCount) {
      int j = -1;
      // Several paths. While inNodeProps is set and the manual-table radio is selected, the
      // clone's model is deleted. With no model on the node, the clone is returned untouched. If
      // the dialog's expression list exists, a new model on the clone uses the listed nodes, and
      // old expressions are copied only when those nodes carry exactly the old model's names.
      // Otherwise the clone gets a model on the model's own nodes with every non-null expression.
      try {

         Model model = node.getModel();

         // a manually specified table drops the model of the clone
         if (inNodeProps && (specifyTableManually != null)) {
            if (specifyTableManually.isSelected()) { // the user wants a CPT model now
               if (temporalClone.getModel() != null) temporalClone.getModel().delete();
               return temporalClone;
            }
         }


         NodeList nodeList = new NodeList();
         LinkedList<Expression> oldExps = new LinkedList<Expression>();

         // Old expressions are captured first so they survive building the new model.
         if (model != null) {

            // copy old expressions to preserve them
            for (int i = 0; i < model.getSize(); i++)
               oldExps.add(model.getExpression(i));

            // retrieve model nodes
            NodeList modelNodes = null;

            TempNode tn = null;
            if
               (
               expressionList != null) {
               ListModel listModel = expressionList.getModel();
               modelNodes = model.getNodes();
               Vector<String> nodeNames = new Vector<String>();
               for (Iterator i = modelNodes.iterator(); i.hasNext();)
                  nodeNames.add(((COM.garveren.HAPI.Node) i.next()).getName());

               // True only when the list and the model have the same size and every listed name is
               // in the model; expressions are then copied by index.
               boolean sameNodes = listModel.getSize() == modelNodes.size();

               for (int i = 0; i < listModel.getSize(); i++) {
                  tn = (TempNode) listModel.getElementAt(i);
                  if (sameNodes) sameNodes = nodeNames.contains(tn.name);
                  nodeList.add(tn.node);
               }

               Model dummy = new Model(temporalClone, nodeList);
               for (int i = 0; i < dummy.getSize(); i++) {
                  // copy expressions
                  if (sameNodes) {
                     Expression expNew = oldExps.get(i);
                     try {
                        if (expNew != null) {
                           if (!ExpressionTableModel.isValidExpression(expNew)) {
                              expNew = Expression.stringToExpression(ExpressionTableModel.extractInvalidExpression(expNew
                                          ), temporalClone.getModel(), (ParseListener) null);
                           }
                           // Expressions that fail validation or setting are replaced below by
                           // createValidExpression of their own text.
                           dummy.setExpression(i, expNew);
                        }
                     } catch (ExceptionInvalidExpression ignore) {
                        dummy.setExpression(i, ExpressionTableModel.createValidExpression(expNew.expressionToString
                              ()));
                     } catch (ExceptionSyntax ignore) {
                        dummy.setExpression(i, ExpressionTableModel.createValidExpression(expNew.expressionToString
                              ()));
                     } catch (ExceptionDivisionByZero ignore) {
                        dummy.setExpression(i, ExpressionTableModel.createValidExpression(expNew.expressionToString
                              ()));
                     } catch (ExceptionInsufficientStateRange ignore) {
                        dummy.setExpression(i, ExpressionTableModel.createValidExpression(expNew.expressionToString
                              ()));
                     } catch (ExceptionInappropriateArguments ignore) {
                        dummy.setExpression(i, ExpressionTableModel.createValidExpression(expNew.expressionToString
                              ()));
                     } catch (ExceptionInvalidStateValues ignore) {
                        dummy.setExpression(i, ExpressionTableModel.createValidExpression(expNew.expressionToString
                              ()));
                     }
                     catch(ExceptionComputationFailed e){
                        dummy.setExpression(i, ExpressionTableModel.createValidExpression(expNew.expressionToString
                              ()));
                     }
                  } // end of: if(sameNodes)
               }
            } else {
               // Without the dialog's list (after Cancel or OK, or when no table tab was built),
               // the model's own nodes and expressions are copied.
               modelNodes = model.getNodes();

               Expression[] expressions = new Expression[model.getSize()];

               for (int i = 0; i < expressions.length; i++) {
                  expressions[i] = model.getExpression(i);
               }

               Model temporalModel1 = new Model(temporalClone, modelNodes);

               for (int i = 0; i < expressions.length; i++) {
                  if (expressions[i] != null) {
                     try {
                        Expression expr;
                        if (!ExpressionTableModel.isValidExpression(expressions[i])) {
                           expr = Expression.stringToExpression(ExpressionTableModel.extractInvalidExpression(expressions[i]
                                    ), temporalClone.getModel(), (ParseListener) null);
                        } else {
                           expr = expressions[i];
                        }

                        if (expr != null) temporalModel1.setExpression(i, expr);

                     } catch (ExceptionInvalidExpression ex) {
                        temporalModel1.setExpression(i,
                              ExpressionTableModel.createValidExpression(expressions[i].expressionToString()));
                     } catch (ExceptionSyntax ex) {
                        temporalModel1.setExpression(i,
                              ExpressionTableModel.createValidExpression(expressions[i].expressionToString()));
                     } catch (ExceptionDivisionByZero ex) {
                        temporalModel1.setExpression(i,
                              ExpressionTableModel.createValidExpression(expressions[i].expressionToString()));
                     } catch (ExceptionInsufficientStateRange ex) {
                        temporalModel1.setExpression(i,
                              ExpressionTableModel.createValidExpression(expressions[i].expressionToString()));
                     } catch (ExceptionInappropriateArguments ex) {
                        temporalModel1.setExpression(i,
                              ExpressionTableModel.createValidExpression(expressions[i].expressionToString()));
                     } catch (ExceptionInvalidStateValues ex) {
                        temporalModel1.setExpression(i,
                              ExpressionTableModel.createValidExpression(expressions[i].expressionToString()));
                     }
                     catch(ExceptionComputationFailed e)
                     {
                        temporalModel1.setExpression(i,
                              ExpressionTableModel.createValidExpression(expressions[i].expressionToString()));
                     }
                  }
               }


            }
         }

      } catch (Exception e) {
         new GarverenGUIError(e);
      }


      return temporalClone;
   }


   /**
    * Reorders the nodes of the node's table to match the order of the parents list.
    */
   public void reorderParents(COM.garveren.HAPI.Node node) {
      // Builds the new table order from the dialog's parents list. Continuous chance nodes append
      // the continuous nodes of their table, utility nodes use the list alone, and discrete chance
      // and decision nodes append the node itself last. Other kinds, including function nodes
      // (code 6), have no case in the switch and are left alone. Example: list A, B for discrete
      // chance node X gives A, B, X.
      NodeList sorted = null;
      try {

         int nodeType = -1;

         if (node instanceof COM.garveren.HAPI.UtilityNode) nodeType = 3;
         else if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode) nodeType = 4;
         else if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) nodeType = 1;
         else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) nodeType = 2;
         else if (node instanceof COM.garveren.HAPI.FunctionNode) nodeType = 6;

         switch (nodeType) {
            case 1:
            case 2:
            case 3:
            case 4:
               Table table = node.getTable();
               sorted = new NodeList();
               ListModel model = parentsList.getModel();
               for (int i = 0; i < model.getSize(); i++) sorted.add(((TempNode) model.getElementAt(i)).node);

               if (nodeType == 2) {

                  Iterator i = table.getNodes().iterator();
                  while (i.hasNext()) {
                     COM.garveren.HAPI.Node tempNode = (COM.garveren.HAPI.Node) i.next();
                     if (tempNode instanceof COM.garveren.HAPI.ContinuousChanceNode) sorted.add(tempNode);
                  }

               } else if (nodeType == 3 ||
                     nodeType == 6
                     ) {
                  // do nothing
               } else sorted.add(node); // Add node itself, decision nodes and discrete chance nodes

               table.reorderNodes(sorted);
               break;
         }
      } catch (Exception e) {
         new GarverenGUIError(e);
      }
   }


   /**
    * Pins the preferred, maximum and minimum size to one value so BoxLayout neither stretches nor
    * shrinks the component.
    */
   private void setSize(JComponent jc, Dimension d) {
      jc.setPreferredSize(d);
      jc.setMaximumSize(d);
      jc.setMinimumSize(d);
   }

   /**
    * Reports whether setNodeType ended with a different API node object than before.
    */
   public static boolean setType(NetworkModel theHome, Node theNode, int type) {

      boolean changed = false;

      COM.garveren.HAPI.Node oldNode = theNode.getAPINode();

      COM.garveren.HAPI.Node clone = setNodeType(theNode, type);

      changed = (clone != oldNode);
      return changed;
   }

   /**
    * Replaces the API node of a discrete node with one of the requested subtype and returns the
    * API node now in use. The node comes back unchanged when it is not discrete, when the subtype
    * already matches, or when an interface node reports OOBN trouble. Otherwise the GUI node and
    * its temporal clone switch to the new API node, their tables are refreshed, and tables that
    * were open are shown again. Any later exception is reported, tables that were open are shown
    * again, and the API node the GUI node then holds is returned.
    */
   protected static COM.garveren.HAPI.Node setNodeType(Node theNode, int type) {
      //retrieve node
      COM.garveren.HAPI.DiscreteNode temp = null;
      // A non-discrete API node fails this cast and is returned unchanged.
      try {
         temp = (COM.garveren.HAPI.DiscreteNode) theNode.getAPINode();
      } catch (Exception e) {
         return theNode.getAPINode();
      }
      // return immediately, if no change
      if (theNode instanceof DiscreteNode)
         if (((DiscreteNode) theNode).getSubtype() == type) return temp;

      Node temporalNode = null;
      boolean hidden = false;
      boolean tempHidden = false;
      try {
         if(theNode.isInterface() && theNode.panel.checkForOOBNTrouble()){
            return  temp; // forgo the edit;
         }
         temporalNode = theNode.getGUITemporalClone();

         // An input node loses its links before its type changes.
         if (theNode.isInput()) {
            theNode.removeLinks();
         }

         // These flags record which tables were open. Those tables are hidden while the API node
         // is replaced and shown again afterwards, also on failure.
         hidden = (theNode.getTable() != null && theNode.getTable().isVisible());
         tempHidden = (temporalNode != null && temporalNode.getTable() != null && temporalNode.getTable().isVisible());

         if (hidden) theNode.hideTable();
         if (tempHidden) temporalNode.hideTable();

         // Exactly one of these is set for a discrete chance, decision or function node, and it
         // selects the constructor for the new subtype; if none is set, temp stays the old node.
         COM.garveren.HAPI.DiscreteChanceNode discreteChance = theNode.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode ? (COM.garveren.HAPI.DiscreteChanceNode) theNode.getAPINode() : null;
         COM.garveren.HAPI.DiscreteDecisionNode discreteDecision = theNode.getAPINode() instanceof COM.garveren.HAPI.DiscreteDecisionNode ? (COM.garveren.HAPI.DiscreteDecisionNode) theNode.getAPINode() : null;
         COM.garveren.HAPI.DiscreteFunctionNode discreteFunction = theNode.getAPINode() instanceof COM.garveren.HAPI.DiscreteFunctionNode ? (COM.garveren.HAPI.DiscreteFunctionNode) theNode.getAPINode() : null;

         // replace the API node with one of the requested subtype
         switch (type) {
            case LABELLED:
               if (discreteChance != null) {
                  temp = new LabelledDCNode(discreteChance);
               } else if (discreteDecision != null) {
                  temp = new LabelledDDNode(discreteDecision);
               } else if (discreteFunction != null) {
                  temp = new LabelledDFNode(discreteFunction);
               }

               // New labels are the state prefix with a 1-based index; for example, three states
               // get the prefix followed by 1, 2 and 3.
               int numStates = temp.getNumberOfStates();
               for (int i = 0; i < numStates; i++)
                  temp.setStateLabel(i, GarverenGUIConstants.get("NODE_PROPERTIES_state") + (i + 1));
               break;
            case BOOLEAN:
               // The old node is cut to two states before the boolean node is built from it, so
               // the result has exactly two states, labelled false and true.
               temp.setNumberOfStates(2);
               if (discreteChance != null) {
                  temp = new BooleanDCNode(discreteChance);
               } else if (discreteDecision != null) {
                  temp = new BooleanDDNode(discreteDecision);
               } else if (discreteFunction != null) {
                  temp = new BooleanDFNode(discreteFunction);
               }
               temp.setStateLabel(0, GarverenGUIConstants.get("NODE_PROPERTIES_false"));
               temp.setStateLabel(1, GarverenGUIConstants.get("NODE_PROPERTIES_true"));
               break;
            case NUMBERED:
               // keep the endpoints of the intervals of the old node
               double endPoints[] = null;
               // An interval node with n states has n+1 end points; they are read from the old
               // node before it is replaced.
               if (GarverenGUIUtils.apiNodeIsInterval(temp)) {
                  endPoints = new double[temp.getNumberOfStates() + 1];
                  NumericDiscreteNode numDisNode = (NumericDiscreteNode) temp;
                  for (int i = 0; i < endPoints.length; i++) {
                     endPoints[i] = numDisNode.getStateValue(i);
                  }
               }

               if (discreteChance != null) {
                  temp = new NumberedDCNode(discreteChance);
               } else if (discreteDecision != null) {
                  temp = new NumberedDDNode(discreteDecision);
               } else if (discreteFunction != null) {
                  temp = new NumberedDFNode(discreteFunction);
               }

               // initialize new node with value of interval endpoints
               if (endPoints == null) {
                  // Without end points the values are 0, 1, 2 and so on, each labelled with its
                  // number. Otherwise state i gets convertIntervalToStateValue of end points i and
                  // i+1, so end points 0, 2, 6 yield two values, one per interval.
                  int numStatesNumbered = temp.getNumberOfStates();
                  for (int i = 0; i < numStatesNumbered; i++) {
                     ((NumericDiscreteNode) temp).setStateValue(i, i);
                     temp.setStateLabel(i, GarverenGUIUtils.printDouble(i));
                  }
               } else {
                  int numStatesNumbered = temp.getNumberOfStates();
                  double value;
                  for (int i = 0; i < numStatesNumbered; i++) {
                     value = GarverenGUIUtils.convertIntervalToStateValue(endPoints[i], endPoints[i + 1]);
                     ((NumericDiscreteNode) temp).setStateValue(i, value);
                     temp.setStateLabel(i, GarverenGUIUtils.printDouble(value));
                  }
               }
               break;

            case INTERVAL:
               if (discreteChance != null) {
                  temp = new IntervalDCNode(discreteChance);
               } else if (discreteDecision != null) {
                  temp = new IntervalDDNode(discreteDecision);
               } else if (discreteFunction != null) {
                  temp = new IntervalDFNode(discreteFunction);
               }
               // Sets values 0 to n, one more than the state count, so state i spans i to i+1. For
               // example, three states get end points 0, 1, 2, 3 and labels from printInterval(0,
               // 1) to printInterval(2, 3).
               int numStatesInterval = temp.getNumberOfStates(), i;
               for (i = 0; i < numStatesInterval; i++) {
                  ((NumericDiscreteNode) temp).setStateValue(i, i);
                  temp.setStateLabel(i, GarverenGUIUtils.printInterval(i, i + 1));

               }
               ((NumericDiscreteNode) temp).setStateValue(i, i);
               break;
         }

         // The GUI node takes the new API node and subtype only if a replacement happened; the
         // temporal clone is always pointed at the new node's clone and given the subtype.
         boolean tempR = false;
         if (temp != theNode.getAPINode()) {
            theNode.setAPINode(temp);
            tempR = true;
         }
         if (temporalNode != null) temporalNode.setAPINode(temp.getTemporalClone());

         if (tempR) ((DiscreteNode) theNode).setSubtype(type);

         if (temporalNode != null) ((DiscreteNode) temporalNode).setSubtype(type);

         // If tables were visible before deletion, then repaint and update
         if (temporalNode != null) {
            // Tables are rebuilt for the clone and then for the node, including child tables, and
            // reopened if they were open.
            temporalNode.updateTable();
            temporalNode.updateChildTables();
            if (tempHidden) temporalNode.showTable();
         }

         theNode.updateTable();
         theNode.updateChildTables();
         if (hidden) theNode.showTable();
         return temp;
      } catch (Exception e) {
         // On any failure the error is reported, open tables are shown again, and whatever API
         // node the GUI node now holds is returned, which may already be the replacement.
         new GarverenGUIError(e);
         try {
            if (tempHidden) temporalNode.showTable();
            if (hidden) theNode.showTable();
         } catch (Exception ignore) {};
         return theNode.getAPINode();
      }
   }


   /**
    * Refreshes only the name and label fields from the given node.
    */
   public void updateFields(Node theNode) {


      nodeName.setText(theNode.getName());
      nodeLabel.setText(theNode.getLabel());

   }

   /**
    * After a subtype change the parents list may hold an entry for the old temporal clone. It is
    * found by TempNode equality, which compares names, and replaced by an entry for the new node's
    * clone; nothing happens if it is absent.
    */
   public void replaceTemporalCloneOnTypeChange(TempNode oldClone, COM.garveren.HAPI.Node node) throws ExceptionGarveren {
      if (oldClone != null) {
         DefaultListModel dlm = (DefaultListModel) parentsList.getModel();
         int index = dlm.indexOf(oldClone);
         if (index >= 0) {
            dlm.set(index, new TempNode(node.getTemporalClone()));
         }
      }
   }

   //
   // delegates
   //

   private class ClassListRenderer extends JLabel implements ListCellRenderer {
      /**
       * Opaque so the selection background set below is painted.
       */
      public ClassListRenderer() {
         setOpaque(true);
      }

      /**
       * Shows the class name, or '---' when reading it fails.
       */
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
         try {
            setText(value == null ? "" : ((COM.garveren.HAPI.Class) value).getName());
         } catch (ExceptionGarveren e) {
            setText("---");
         }

         if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
         } else {
            setForeground(list.getForeground());
         }

         return this;
      }
   }

   /**
    * Runs for both OK and Apply. canApply gates every write, and later steps read
    * theNode.getAPINode() again because setNodeType may have replaced the API node.
    */
   private class ApplyOKListener implements ActionListener {
      /**
       * the ok button in the node properties pane has just
       * been pushed. set the node's properties according
       * to the values of the components.
       */
      public void actionPerformed(ActionEvent e) {
         assert theNode != null;
         assert stateTable != null || theNode.isInstance() || theNode.isTemporalClone() :"instance node or temporal does not have a states panel";

         // In run mode OK just closes the dialog, and nothing is written.
         if (runMode()) {
            self.dispose();
            return;
         } else if (stateTable != null) {
            // Open cell editors are stopped first so their text reaches the models before canApply
            // compares them.
            if (stateTable.isEditing()) stateTable.getCellEditor().stopCellEditing();
         }
         if (attributeTable.isEditing()) attributeTable.getCellEditor().stopCellEditing();

         if (canApply()) {

            try {
               // Update node class, if any
               if (theNode.isInstance() && currentClass != null) {
                  ((InstanceNode) theNode).replaceClass(currentClass);
               }

               // get number of samples for PC changes
               long model_numberOfSampleBeforeTypeChange = -1;
               // Samples per interval are read before the type change so they can be set again on
               // the reordered model later; -1 means no model.
               COM.garveren.HAPI.Node iApiNode = theNode.getAPINode();
               if (
                     (iApiNode instanceof COM.garveren.HAPI.DiscreteChanceNode
                           || iApiNode instanceof COM.garveren.HAPI.UtilityNode)
                           && iApiNode.getModel() != null) {
                  model_numberOfSampleBeforeTypeChange = iApiNode.getModel().getNumberOfSamplesPerInterval();
               }

               //retrieve node
               inNodeProps = true;
               TempNode oldNode = null;
               // Keeps an entry for the current temporal clone so its place in the parents list
               // can be given to the new clone after the type change.
               if (theNode.getAPINode().getTemporalClone() != null) {
                  oldNode = new TempNode(theNode.getAPINode().getTemporalClone());
               }

               // setNodeType may replace the API node; inNodeProps is true only around this call,
               // so convertModelNode honours the manual-table choice only here.
               COM.garveren.HAPI.Node node = setNodeType(theNode, nodeType.getSelectedIndex());
               replaceTemporalCloneOnTypeChange(oldNode, node);
               // Marks the OOBN check as done; Apply sets the flag back to false at its end and
               // before raising a size error.
               frame.getSelectedNetworkFrame().getNetworkPanel().setAlreadyCheckedForOOBNTrouble(true);

               inNodeProps = false;
               // If setNodeType returned a node other than the one the GUI node holds, the held
               // node is deleted and the returned node installed.
               if (theNode.getAPINode() != node) {
                  theNode.getAPINode().delete();
                  theNode.setAPINode(node);
               }

               reorderParents(node); // before items are added to the expressiontable

               // Remove all old attributes but those from garveren (begins with HR_)
               Iterator it = node.getAttributes().iterator();
               // Every attribute whose key does not start with HR_ is removed here, and the
               // entries in attributeListVector are written back further down. So an attribute
               // deleted in the pane disappears from the node. The test, like the pane's list,
               // looks only at whether the key starts with HR_.
               while (it.hasNext()) {
                  String key = ((Attribute) it.next()).getKey();
                  if (!key.startsWith("HR_")) {
                     node.setAttribute(key, null);
                  }
               }

               // Only add states if not continuous chance node, utility node or
               // function node
               if (!(theNode.isTemporalClone()) && (node instanceof COM.garveren.HAPI.DiscreteNode)) {

                  // Small hack to reorder states if number equals size of state table
                  boolean labelsAlreadyReordered = false;
                  COM.garveren.HAPI.DiscreteNode discNode = (COM.garveren.HAPI.DiscreteNode) node;
                  // When the state count is unchanged, labelled nodes reorder their states by the
                  // edited names. Any ExceptionGarveren from that is ignored, and the labels are then
                  // set one by one below.
                  if (discNode.getNumberOfStates() == stateListVector.size()) {
                     try {
                        String[] statesArray = new String[stateListVector.size()];
                        for (int i = 0; i < statesArray.length; i++) {
                           statesArray[i] = stateListVector.get(i).getName();
                        }
                        if
                           (
                           discNode instanceof LabelledDCNode) {
                           ((LabelledDCNode) discNode).reorderStates(statesArray);
                           labelsAlreadyReordered = true;

                        } else if (discNode instanceof LabelledDDNode) {
                           ((LabelledDDNode) discNode).reorderStates(statesArray);
                           labelsAlreadyReordered = true;
                        } else if (discNode instanceof LabelledDFNode) {
                           ((LabelledDFNode) discNode).reorderStates(statesArray);
                           labelsAlreadyReordered = true;
                        }
                     } catch (ExceptionGarveren eh) {
                        // do nothing
                     }
                  }
                  // The warning is shown once per batch of Add, Up and Down actions, and interval
                  // chance nodes get an extra note.
                  if (alterStatesActionsPerformed && !labelsAlreadyReordered) {

                     if (!(node instanceof IntervalDCNode)) {
                        JOptionPane.showMessageDialog(
                        null, GarverenGUIConstants.get("reorder_states_warning_message"),
                        GarverenGUIConstants.get("reorder_states_warning_title"), JOptionPane.WARNING_MESSAGE
                        );
                     } else {

                        JOptionPane.showMessageDialog(null, GarverenGUIConstants.get("reorder_states_warning_message") +
                              "\nBeware that expressions require growing intervals",
                        GarverenGUIConstants.get("reorder_states_warning_title"), JOptionPane.WARNING_MESSAGE
                        );
                     }


                     alterStatesActionsPerformed = false;
                  }

                  // The count is set first so that every index written below exists.
                  discNode.setNumberOfStates(stateListVector.size());

                  for (int i = 0; i < stateListVector.size(); i++) {
                     TempState state = (TempState) stateListVector.get(i);

                     // Numbered states write the TempState's label and value. Interval states
                     // write the label and the left end point, and the last one also writes its
                     // right end as value n. Example: intervals 0-1 and 1-3 give values 0, 1, 3.
                     // Labelled and boolean states set the name as the label unless reordering
                     // already did.
                     if(     !GarverenGUIUtils.apiNodeIsLabelled(node)
                          && !GarverenGUIUtils.apiNodeIsBoolean(node)){
                        if(GarverenGUIUtils.apiNodeIsNumbered(node)){
                           NumericDiscreteNode ndNode = (NumericDiscreteNode)node;
                           discNode.setStateLabel(i, state.getLabel());
                           ndNode.setStateValue(i,state.getValue());
                        }else if(GarverenGUIUtils.apiNodeIsInterval(node)){
                           NumericDiscreteNode ndi = (NumericDiscreteNode)node;
                           discNode.setStateLabel(i, state.getLabel());
                           ndi.setStateValue(i,state.getLeft());
                           // the last state also sets the upper end point
                           if((i+1) == stateListVector.size()){
                              ndi.setStateValue(i+1,state.getRight());
                           }
                        }
                     }else if(!labelsAlreadyReordered){
                        discNode.setStateLabel(i, state.getName());
                     }

                     // Each state's description is stored as the attribute HR_State_<i>.
                     node.setAttribute("HR_State_" + i, state.description);
                  }
               }

               // setName is called only when the text differs from the API node's current name.
               if (!nodeName.getText().equals(node.getName())) theNode.setName(nodeName.getText());
               theNode.setLabel(nodeLabel.getText());
               if (node instanceof COM.garveren.HAPI.DiscreteNode)
                  ((DiscreteNode) theNode).setSubtype(nodeType.getSelectedIndex());

               // The network's HR_Html_Desc picks the source. Absent: only the plain text is
               // saved. 0: the plain text is saved plus an HTML copy with <br> breaks. Any other
               // value: the HTML editor's text is saved plus a plain copy with the tags removed.
               String htmlStatus = home.getAttribute("HR_Html_Desc");

               if (htmlStatus == null) {
                  node.setAttribute("HR_Desc", nodeDescription.getText());
               } else {
                  if (htmlStatus.equals("0")) {
                     node.setAttribute("HR_Desc", nodeDescription.getText());
                     node.setAttribute("HR_HTML_Desc", addBreaks(nodeDescription.getText()));
                  } else {
                     node.setAttribute("HR_HTML_Desc", htmlNodeDescription.getText());
                     node.setAttribute("HR_Desc", removeAllHtmlTags(htmlNodeDescription.getText()));
                  }

               }

               // Index 0 is the 'no group' entry, stored as group 0.
               if (nodeGroup.getSelectedIndex() != 0)
                  theNode.setGroup(((NodeGroup) nodeGroup.getSelectedItem()).getID());
               else theNode.setGroup(0);

               // InterfaceListener keeps at most one box checked; input gives 1, output gives 2,
               // and neither gives 0.
               if (inputNode.isSelected()) theNode.setInterfaceType(1);
               if (outputNode.isSelected()) theNode.setInterfaceType(2);
               if (!inputNode.isSelected() && !outputNode.isSelected()) theNode.setInterfaceType(0);

               // Instance nodes have no input-panel option.
               if (!theNode.isInstance()) {
                  theNode.showInInputPanel(inputPanel.isSelected());
               }

               // specifyExpressions is null when no table tab was built. The model nodes are
               // applied in list order, and the saved samples per interval are restored when there
               // were any.
               if (specifyExpressions != null && specifyExpressions.isSelected()) {
                  Model theModel = theNode.getAPINode().getModel();

                  NodeList model_nodes = new NodeList();
                  for (int i = 0; i < expressionListVector.size(); i++) {
                     model_nodes.add(expressionListVector.get(i).node);
                  }

                  Model compModel = GarverenGUIUtils.reorderModelNodes(theNode, theModel, model_nodes);

                  if (model_numberOfSampleBeforeTypeChange >= 0) {
                     compModel.setNumberOfSamplesPerInterval(model_numberOfSampleBeforeTypeChange);
                  }
               }


               // Table mode is 1 with expressions and 0 for a manual table.
               if (specifyExpressions != null && specifyExpressions.isSelected()) {
                  theNode.setCPTMode(1);
               } else {
                  theNode.setCPTMode(0);
               }


               // After the structural changes, the node's table, the name references in all
               // tables, and each child's table are refreshed.
               theNode.updateTable();
               theNode.updateTableNodeNamesInAllTables();
               theNode.updateChildTables();
               for (Node nd : theNode.getChildren())
                  nd.updateTable();


               // Every listed attribute is written back, with an empty description in place of
               // null. The four HR_ names are skipped, although keys starting with HR_ never enter
               // the list.
               for (int i = 0; i < attributeListVector.size(); i++) {
                  Describable ga = attributeListVector.get(i);
                  if (ga.getDescription() == null) ga.setDescription("");
                  // If important attributes other than fixed, then check
                  if (!ga.getName().equals("HR_Desc") && !ga.getName().equals("HR_Grp") &&
                        !ga.getName().equals("HR_Input_Order") && !ga.getName().equals("HR_Output_Order")) {
                     node.setAttribute(ga.getName(), ga.getDescription());
                  }
               }

               // Marks the network as changed and repaints before the size step, so these changes
               // show even if a size is refused.
               frame.getSelectedNetworkFrame().getNetworkPanel().containsUnsavedChanges(true);

               frame.getSelectedNetworkFrame().getNetworkPanel().repaint(theNode);
               frame.getSelectedNetworkFrame().getNetworkPanel().updateButtonAndMenuStates();

               // Sizes are checked only after every other property has been written. A bad size
               // therefore leaves those changes applied and the dialog open. The throws with an
               // empty message are caught by the catch just below, which treats them as non-Garveren
               // errors and rethrows them with the text shown to the user. A non-integer entry
               // takes the same path through its NumberFormatException. Width and height must each
               // be between 10 and 300 inclusive.
               try {
                  int width = Integer.parseInt(nodeSizeX.getText().trim());
                  if (width < 10 || width > 300) {
                     frame.getSelectedNetworkFrame().getNetworkPanel().setAlreadyCheckedForOOBNTrouble(false);
                     throw new ExceptionInvalidSize("");
                  }
                  int height = Integer.parseInt(nodeSizeY.getText().trim());
                  if (height < 10 || height > 300) {
                     frame.getSelectedNetworkFrame().getNetworkPanel().setAlreadyCheckedForOOBNTrouble(false);
                     throw new ExceptionInvalidSize("");
                  }
                  // The node is resized only when its width or height changed.
                  if (theNode.getWidth() != width || theNode.getHeight() != height) theNode.updateSize(width, height);

                  if (theNode instanceof InstanceNode) {
                     Rectangle r = null;
                     try {
                        int w = Integer.parseInt(interfaceWidth.getText());
                        int h = Integer.parseInt(interfaceHeight.getText());

                        // The interface size is set only when it changed. A bad entry is reported
                        // on its own and does not stop placement.
                        if (oldInstanceHeight != h || oldInstanceWidth != w) {
                           r = ((InstanceNode) theNode).setInterfaceNodeSize(new Dimension(w, h));
                           oldInstanceHeight = h;
                           oldInstanceWidth = w;
                           ((InstanceNode) theNode).saveCustomSizes();
                        }
                     } catch (Exception sizeE) {
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_interface_node_size_") +
                              sizeE.getMessage());
                     }

                     // Placement is always applied. The affected areas are merged with the size
                     // change and the updated links into one repaint rectangle.
                     Rectangle rr = ((InstanceNode) theNode).setInterfacePlacement(horizontalPlacement.isSelected() ? InstanceNode.INTERFACE_PLACEMENT_HORIZONTAL : InstanceNode.INTERFACE_PLACEMENT_VERTICAL);

                     if (r == null) r = rr;
                     else r.add(rr);

                     Rectangle rr2 = frame.getSelectedNetworkFrame().getNetworkPanel().updateAffectedLinks(r);
                     if (rr2 != null) r.add(rr2);
                     frame.getSelectedNetworkFrame().getNetworkPanel().repaint(r);
                  }
               } catch (Exception e2) {
                  // ExceptionMemory is tested first and reported by its message alone.
                  if (e2 instanceof ExceptionMemory) {
                     new GarverenGUIError(e2.getMessage());
                  }
                  // If some other error
                  else if (e2 instanceof ExceptionGarveren) {
                     new GarverenGUIError((ExceptionGarveren) e2);
                  } else {
                     frame.getSelectedNetworkFrame().getNetworkPanel().setAlreadyCheckedForOOBNTrouble(false);
                     throw new ExceptionInvalidSize("Unable to set size of node.\n" +
                           "Width and height must be an integer between 10 and 300.");
                  }
               }

               // Only the OK command closes the dialog: the 'no group' entry is removed, the
               // static expression list cleared, and the dialog disposed. Apply leaves the dialog
               // open.
               if (e.getActionCommand().equals(GarverenGUIConstants.get("OK_button"))) {
                  nodeGroup.removeItemAt(0);
                  expressionList = null;
                  self.dispose();
               }

               // The title follows a possible rename.
               setTitle(GarverenGUIUtils.getNodeTitle(theNode.getAPINode(), (short) 0));

            } catch (ExceptionTwice et) {
               new GarverenGUIError(et.getMessage());
            } catch (ExceptionInvalidName eiv) {
               new GarverenGUIError(eiv.getMessage());
            } catch (ExceptionInvalidSize eis) {
               new GarverenGUIError(eis.getMessage());
            } catch (ExceptionUsage ehe) {
               new GarverenGUIError(GarverenGUIConstants.get("MISCELLANEOUS_Error_replace_class"));
            } catch (Exception eh) {
               new GarverenGUIError(eh);
            }
            // Reset on every path through Apply, including the handled errors above.
            frame.getSelectedNetworkFrame().getNetworkPanel().setAlreadyCheckedForOOBNTrouble(false);
         } else {

            // Names the first failing check: inconsistent states, or else the first invalid
            // attribute.
            assert !canApply();

            // find out which
            if (!nodeTypesAndStateLabelsAreConsistent() || !allStatesHaveBeenStored()) {
               // two cases that are dependent:
               // change states
               new GarverenGUIError(GarverenGUIConstants.get("NODE_PROPERTIES_STATES_INCONSISTENT_WITH_NODE_TYPE"));
            } else if (!allAttributesAreValid()) {
               List<Describable> illegalAttributes = getIllegalAttributes();
               // there must be at least one illegal
               assert illegalAttributes.size() > 0;
               Describable firstIllegalAttribute = illegalAttributes.get(0);
               new GarverenGUIError(GarverenGUIConstants.get("NODE_PROPERTIES_attribute_illegal") + ":\n" + firstIllegalAttribute.getName());
            } // end of find out
         } // end of different tests if valid
      }
   }


   /**
    * Discards all edits. Clearing the static expressionList makes later convertModelNode calls use
    * the model's own nodes.
    */
   private class CancelListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         expressionList = null;
         self.dispose();
      }
   }


   /**
    * Shows a fixed message in a dialog over a new frame.
    */
   private class HelpListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         JOptionPane.showMessageDialog(new Frame(),
               GarverenGUIConstants.get("str_sorry_no_help_available"),
               GarverenGUIConstants.get("str_sad_smiley"),
               JOptionPane.WARNING_MESSAGE);
      }
   }

   /**
    * Local checked exception for a node size that is outside 10 to 300 or not an integer; Apply
    * reports its message.
    */
   private class ExceptionInvalidSize extends Exception {
      public ExceptionInvalidSize(String s) {
         super(s);
      }
   };

   /**
    * Only records the choice; Apply replaces the class.
    */
   private class ClassChangeListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         JComboBox classListBox = (JComboBox) e.getSource();
         currentClass = (COM.garveren.HAPI.Class) classListBox.getSelectedItem();
      }
   }

   /**
    * Converts the edited states when the type combo changes, before anything reaches the node.
    * Each branch runs only when the selected text equals that subtype's localized label and
    * theNodeClass differs; it marks the network as uncompiled and replaces the contents of
    * stateListVector. The controls are then re-enabled for the new subtype and the table rebuilt
    * from the vector.
    */
   private class TypeChangeListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {


         String selected = (String) nodeType.getSelectedItem();
         Vector<Describable> newStates = new Vector<Describable>();

         // Do state changing if changing node type
         // Labelled
         if (
               selected.equals(GarverenGUIConstants.get("NODE_PROPERTIES_labelled"))
                     && theNodeClass != LABELLED
               ) {
            // Labelled: one state per row, named with the state prefix and a 1-based index;
            // descriptions carry over by position.
            frame.getSelectedNetworkFrame().getNetworkPanel().setContainsUncompiledChanges(true);
            theNodeClass = LABELLED;
            for (int i = 0; i < stateTable.getModel().getRowCount(); i++) {
               newStates.add(new TempState(
                     GarverenGUIConstants.get("NODE_PROPERTIES_state") + (i + 1),
                     "",
                     LABELLED
               )
               );
            }
            copyDescriptions(stateListVector, newStates);
            replaceValues(stateListVector, newStates);
         }
         // Boolean
         if (
               selected.equals(GarverenGUIConstants.get("NODE_PROPERTIES_boolean"))
                     && theNodeClass != BOOLEAN
               ) {
            // Boolean: always two states, false and true; descriptions carry over only when there
            // were exactly two states.
            frame.getSelectedNetworkFrame().getNetworkPanel().setContainsUncompiledChanges(true);
            theNodeClass = BOOLEAN;
            newStates.add(new TempState(GarverenGUIConstants.get("NODE_PROPERTIES_false"), "", BOOLEAN));
            newStates.add(new TempState(GarverenGUIConstants.get("NODE_PROPERTIES_true"), "", BOOLEAN));

            if (
                  stateListVector.size() == 2) {
               copyDescriptions(stateListVector, newStates);
            }
            replaceValues(stateListVector, newStates);
         }

         // Numbered
         if (
               selected.equals(GarverenGUIConstants.get("NODE_PROPERTIES_numbered"))
                     && theNodeClass != NUMBERED
               ) {
            frame.getSelectedNetworkFrame().getNetworkPanel().setContainsUncompiledChanges(true);

            // theNodeClass still holds the old subtype here and selects the conversion; it changes
            // only afterwards. From intervals, each value is convertIntervalToStateValue of the
            // interval's ends; otherwise the values are 0 to n-1.
            if (theNodeClass != INTERVAL) {
               for (int i = 0; i < stateTable.getModel().getRowCount(); i++)
                  newStates.add(new TempState(i + "", "", NUMBERED));
            } else {
               // get endPoints of interval
               for (int i = 0; i < stateListVector.size(); i++) {
                  TempState old = (TempState) stateListVector.get(i);
                  double value = GarverenGUIUtils.convertIntervalToStateValue(old.getLeft(), old.getRight());
                  newStates.add(new TempState(GarverenGUIUtils.printDouble(value), "", NUMBERED));

               }
            }
            theNodeClass = NUMBERED;
            copyDescriptions(stateListVector, newStates);
            replaceValues(stateListVector, newStates);
         }

         // Interval
         if (
               selected.equals(GarverenGUIConstants.get("NODE_PROPERTIES_interval"))
                     && theNodeClass != INTERVAL
               ) {
            frame.getSelectedNetworkFrame().getNetworkPanel().setContainsUncompiledChanges(true);

            theNodeClass = INTERVAL;
            // Interval: unit intervals by row; for example, three rows give '0 - 1', '1 - 2' and
            // '2 - 3'.
            for (int i = 0; i < stateTable.getModel().getRowCount(); i++)
               newStates.add(new TempState(i + " - " + (i + 1), "", INTERVAL));
            copyDescriptions(stateListVector, newStates);
            replaceValues(stateListVector, newStates);
         }

         // The name field and the table are usable only for the discrete codes; a boolean subtype
         // also locks the name field, because its two states are fixed.
         boolean enableNode = theNodeType != 2 &&
               theNodeType != 3 &&
               theNodeType != 6;

         boolean enableState = !(theNodeClass == BOOLEAN);

         stateName.setEnabled(enableNode && enableState);

         stateName.setEnabled(stateName.isEnabled() && (theNodeClass != BOOLEAN));

         if (stateShowLabels != null) {
            stateShowLabels.setEnabled((theNodeClass == NUMBERED || theNodeClass == INTERVAL));
         }
         if (stateShowValues != null) {
            stateShowValues.setEnabled((theNodeClass == NUMBERED || theNodeClass == INTERVAL));
         }

         stateTable.setEnabled(enableNode);

         if (!stateName.isEnabled()) {
            stateName.setBackground((new JLabel()).getBackground());
         } else {
            stateName.setBackground((new PastingTextField()).getBackground());
            // When the name field is usable, the last row is selected so that Add appends after
            // it.
            stateTable.changeSelection(stateListVector.size() - 1, 0, false, false);
         }

         stateAdd.setEnabled(!runMode() && stateName.isEnabled() && theNode.canAddOrDeleteState() &&
               stateName.getText().length() > 0);
         up.setEnabled(canRearrangeStates());
         down.setEnabled(canRearrangeStates());


         // Rebuilt last so the table shows the replaced contents of the vector.
         rebuildStateInputTable();

      }
   }

   /**
    * Keeps input and output mutually exclusive: any click on one box unchecks the other. A click
    * on the input box also re-derives the state editing controls from canEditStates.
    */
   private class InterfaceListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         if (e.getActionCommand().equals(GarverenGUIConstants.get("NODE_PROPERTIES_input"))) {
            outputNode.setSelected(false);
            if (!canEditStates()) {
               stateName.setEnabled(false);
               stateAdd.setEnabled(false);
               up.setEnabled(false);
               down.setEnabled(false);
            } else {
               stateName.setEnabled(true);
               stateAdd.setEnabled(stateName.getText().length() > 0);
               up.setEnabled(canRearrangeStates());
               down.setEnabled(canRearrangeStates());
            }
         } else {
            inputNode.setSelected(false);
         }
      }
   }

   /**
    * States are editable only outside run mode, and only if the node allows changing its interface
    * type.
    */
   private boolean canEditStates() {
      return !runMode() && theNode.canChangeInterfaceType();
   }

   /**
    * Rearranging needs editable states, at least two of them, and neither the boolean subtype (a
    * fixed pair) nor the interval subtype (kept sorted by left end).
    */
   private boolean canRearrangeStates() {
      return canEditStates() && stateListVector.size() > 1
            && theNodeClass != BOOLEAN
            && theNodeClass != INTERVAL
            ;
   }

   /**
    * Handles Add, Up and Down, told apart by button text. Each action changes stateListVector
    * before the table model; then, for interval nodes, it adjusts the neighbouring end points and
    * refreshes Up and Down.
    */
   private class AlterStateListener implements ActionListener {
      /**
       * Set before any early return, so even a refused Add counts toward the reorder warning.
       */
      public void actionPerformed(ActionEvent e) {alterStatesActionsPerformed = true;
         System.out.println(e);
         int sel = stateTable.getSelectedRow();
         // No selection means the last row.
         if (sel == -1) sel = stateListVector.size() - 1;
         String command = e.getActionCommand();
         // Add
         if (command.equals(GarverenGUIConstants.get("NODE_PROPERTIES_add"))) {
            // A name that is invalid for the selected subtype does nothing.
            if (!stateNameIsValid(stateName.getText())) return;
            if (stateTable.isEditing()) stateTable.getCellEditor().stopCellEditing();

            // Add a new state after the selected one

            Describable d = null;
            String name = stateName.getText().trim();
            String descr = stateDescription.getText();
            TempState newTS = new TempState(name.trim(), descr, nodeType.getSelectedIndex());

            // Interval states go to their sorted position, so the selection is ignored.
            if (nodeType.getSelectedIndex() == INTERVAL) {

               if (stateListVector.size() != 0) {
                  // insert into right position
                  sel = insertNewIntervalOrderedByLeftValue(newTS);
               }
            } else {

               // Other subtypes go right after the selected row, or at the end. Example: four rows
               // with row 1 selected put the new state at index 2 and select it.
               if (sel == stateListVector.size() - 1) {
                  stateListVector.add(newTS);
                  stateTableModel.addRow(new Object[]{newTS});
               } else {
                  stateListVector.insertElementAt(newTS, sel + 1);
                  stateTableModel.insertRow(sel + 1, new Object[]{newTS});
               }
               sel++;
            }
            stateTable.changeSelection(sel, 0, false, false);

            // The fields are cleared for the next entry.
            stateDescription.setNewValue("");
            stateName.setText("");
            stateName.setNewValue("");
         }

         // Up
         if (command.equals(GarverenGUIConstants.get("NODE_PROPERTIES_up"))) {
            // Up swaps with the row above: a copy goes in at sel-1, and the original, now at
            // sel+1, is removed, first in the vector and then in the model. Example: A, B, C with
            // row 2 selected become A, C, B with row 1 selected.
            if (sel <= 0 || sel >= stateListVector.size()) return;

            if (stateTable.isEditing()) stateTable.getCellEditor().stopCellEditing();
            stateTable.changeSelection(sel - 1, 0, false, false);
            stateListVector.insertElementAt(stateListVector.get(sel), sel - 1);
            stateListVector.removeElementAt(sel + 1);
            stateTableModel.insertRow(sel - 1, new Object[]{stateTableModel.getValueAt(sel, 0)});
            stateTableModel.removeRow(sel + 1);
            sel--;

            stateTable.changeSelection(sel, 0, false, false);
         }

         // Down
         if (command.equals(GarverenGUIConstants.get("NODE_PROPERTIES_down"))) {
            // Down swaps with the row below: the next row's state is copied in at sel, and its
            // original, now at sel+2, is removed. Example: A, B, C with row 0 selected become B,
            // A, C with row 1 selected.
            if (sel < 0 || sel == stateListVector.size() - 1) return;
            if (stateTable.isEditing()) stateTable.getCellEditor().stopCellEditing();
            stateListVector.insertElementAt(stateListVector.get(sel + 1), sel);
            stateListVector.removeElementAt(sel + 2);
            stateTableModel.insertRow(sel, new Object[]{stateTableModel.getValueAt(sel + 1, 0)});
            stateTableModel.removeRow(sel + 2);
            sel++;

            stateTable.changeSelection(sel, 0, false, false);
         }

         // Keeps interval states contiguous around the changed row: the previous state's upper end
         // becomes the changed state's lower end, and the next state's lower end becomes its upper
         // end. Example: 0-2, 3-5, 5-8 with row 1 changed become 0-3, 3-5, 5-8.
         if (nodeType.getSelectedIndex() == INTERVAL) {
            GarverenGUIUtils.Interval changedIntervalBorderFrom = new GarverenGUIUtils.Interval();
            GarverenGUIUtils.Interval theIntervalToUpdate = new GarverenGUIUtils.Interval();
            // first get from values of changedInterval
            GarverenGUIUtils.getInterval(
                  ((TempState) stateListVector.get(sel)).getName(), changedIntervalBorderFrom);

            // the previous interval ends where the changed one begins
            if (sel > 0) {

               TempState ts = (TempState)stateListVector.get(sel-1);

               GarverenGUIUtils.getInterval(ts.getName(), theIntervalToUpdate);

               ts.setInterval(theIntervalToUpdate.lower + "", changedIntervalBorderFrom.lower + "");
            }

            // the next interval begins where the changed one ends
            if (sel < stateListVector.size() - 1) {

               TempState ts = (TempState) stateListVector.get(sel+1);

               GarverenGUIUtils.getInterval(ts.getName(), theIntervalToUpdate);

               ts.setInterval(changedIntervalBorderFrom.upper + "", theIntervalToUpdate.upper + "");
            }
         }

         up.setEnabled(canRearrangeStates());
         down.setEnabled(canRearrangeStates());

         getRootPane().setDefaultButton(ok);

         assert invariant() :"what went wrong " + printAttributesAndListAttributesAreSame(stateTable, stateListVector);

      }
   }

   /**
    * Moves the selected parent one step in the parents list only; reorderParents applies the order
    * on Apply. If the node's table frame is open, all its CPT columns are expanded first.
    */
   private class MoveParentListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         int sel = parentsList.getSelectedIndex();
         String command = e.getActionCommand();
         NodeTableFrame tableFrame = theNode.getTable();
         DefaultListModel dlm = (DefaultListModel) parentsList.getModel();

         try {
            if (tableFrame != null)
               tableFrame.expandAllCPTColumns();

            // Down
            if (command.equals(GarverenGUIConstants.get("NODE_PROPERTIES_down"))) {
               // Down: at the second-to-last row the element is appended; otherwise a copy goes in
               // two places ahead. The original is then removed. Example: A, B, C with row 0
               // selected become A, B, A, C, then B, A, C.
               if (sel == dlm.getSize() - 2)
                  dlm.addElement(dlm.elementAt(sel));
               else
                  dlm.insertElementAt(dlm.elementAt(sel), sel + 2);
               dlm.remove(sel);
               sel++;
            }

            // Up
            if (command.equals(GarverenGUIConstants.get("NODE_PROPERTIES_up"))) {
               // Up: a copy goes in at sel-1, and the original, now at sel+1, is removed.
               dlm.insertElementAt(dlm.elementAt(sel), sel - 1);
               dlm.remove(sel + 1);
               sel--;
            }
            // The buttons follow the new position: Down is disabled at the bottom and Up at the
            // top.
            parentsList.setSelectionInterval(sel, sel);
            parentDown.setEnabled(sel != dlm.getSize() - 1);
            parentUp.setEnabled(sel != 0);
            parentsList.repaint();
         } catch (Exception ex) {
            new GarverenGUIError(ex);
         }
      }
   }


   /**
    * Appends the selected parent to the model-node list unless an entry with the same name is
    * already there. setListData with the same Vector refreshes the JList, and the previous
    * selection is restored.
    */
   private class AddExpressionNodeListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         TempNode tn = (TempNode) parentsList.getSelectedValue();
         if (!expressionListVector.contains(tn)) {
            int sel = expressionList.getSelectedIndex();
            expressionListVector.add(tn);
            expressionList.setListData(expressionListVector);
            expressionList.setSelectedIndex(sel);
            expressionList.repaint();
         }
      }
   }

   private class ParentSelectionListener implements ListSelectionListener {
      public void valueChanged(ListSelectionEvent e) {
         // Ignores intermediate events. Up and Down need two or more parents and a position that
         // allows the move; Add needs a selection while expressions are chosen.
         if (!e.getValueIsAdjusting()) {
            int sel = parentsList.getSelectedIndex();
            DefaultListModel dlm = (DefaultListModel) parentsList.getModel();
            int size = dlm.getSize();
            parentDown.setEnabled(sel != size - 1 && size > 1 && sel != -1);
            parentUp.setEnabled(sel != 0 && size > 1 && sel != -1);
            parentAdd.setEnabled(sel != -1 && specifyExpressions.isSelected());
         }
      }
   }

   /**
    * Acts only on a real switch. Choosing the manual table disables the expression panel, the list
    * and all their buttons; choosing expressions re-enables the panel and the list, and Add when a
    * parent is selected. The node itself changes only on Apply.
    */
   private class SpecifyExpressionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         if (e.getActionCommand().equals(GarverenGUIConstants.get("NODE_PROPERTIES_specify_expressions"))) {
            if (!selectedTableTypeButton.equals(specifyExpressions)) {
               expressionTableNodes.setEnabled(true);
               parentAdd.setEnabled(parentsList.getSelectedIndex() >= 0);
               expressionList.setEnabled(true);
               selectedTableTypeButton = specifyExpressions;
            }
         } else {
            if (!selectedTableTypeButton.equals(specifyTableManually)) {
               expressionTableNodes.setEnabled(false);
               expressionList.setEnabled(false);
               parentAdd.setEnabled(false);
               expressionUp.setEnabled(false);
               expressionDown.setEnabled(false);
               expressionRemove.setEnabled(false);
               selectedTableTypeButton = specifyTableManually;
            }
         }
      }
   }

   private class ExpressionSelectionListener implements ListSelectionListener {
      public void valueChanged(ListSelectionEvent e) {
         if (!e.getValueIsAdjusting()) {
            int sel = expressionList.getSelectedIndex();
            int size = expressionListVector.size();
            // Down needs a selection that is not the last row, Up a selection after the first row,
            // and Remove any selection.
            expressionDown.setEnabled(sel != -1 && sel != size - 1 && size > 1);
            expressionUp.setEnabled(sel > 0 && size > 1);
            expressionRemove.setEnabled(sel != -1);
         }
      }
   }

   /**
    * Moves or removes the selected model node in expressionListVector, which the JList reads
    * directly, then reselects and repaints. If the node's table frame is open, all its expression
    * columns are expanded first.
    */
   private class MoveExpressionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         int sel = expressionList.getSelectedIndex();
         String command = e.getActionCommand();

         try {
            if (theNode.getTable() != null)
               theNode.getTable().expandAllExpressionColumns();

            // Down
            if (command.equals(GarverenGUIConstants.get("NODE_PROPERTIES_down"))) {
               // The same two-step copy and remove as for the parents list. Example: A, B, C with
               // row 1 selected and Down become A, B, C, B, then A, C, B.
               if (sel == expressionListVector.size() - 2)
                  expressionListVector.add(expressionListVector.elementAt(sel));
               else
                  expressionListVector.insertElementAt(expressionListVector.elementAt(sel), sel + 2);
               expressionListVector.remove(sel);
               sel++;
            }

            // Up
            if (command.equals(GarverenGUIConstants.get("NODE_PROPERTIES_up"))) {
               expressionListVector.insertElementAt(expressionListVector.elementAt(sel), sel - 1);
               expressionListVector.remove(sel + 1);
               sel--;
            }

            if (command.equals(GarverenGUIConstants.get("NODE_PROPERTIES_remove"))) {
               // Remove keeps the selection on the previous row, or on row 0.
               expressionListVector.removeElementAt(sel);
               if (sel > 0) sel--;
            }

            // After the last entry is removed, all three buttons are disabled.
            expressionList.setSelectedIndex(sel);
            expressionDown.setEnabled(sel != expressionListVector.size() - 1 &&
                  expressionListVector.size() != 0);
            expressionUp.setEnabled(sel != 0 && expressionListVector.size() != 0);
            expressionRemove.setEnabled(expressionListVector.size() != 0);
            expressionList.repaint();
         } catch (Exception ex) {
            new GarverenGUIError(ex);
         }
      }
   }


   /**
    * Snapshot of a node's expressions as text so they can be reparsed later. exps stays null for
    * nodes other than discrete chance and utility nodes, and for those without a model; a slot is
    * null where there is no expression.
    */
   private static class NodeExpressions {
      String[] exps;

      public NodeExpressions(COM.garveren.HAPI.Node nd) throws ExceptionGarveren {
         Model model = null;
         if (nd instanceof COM.garveren.HAPI.DiscreteChanceNode || nd instanceof COM.garveren.HAPI.UtilityNode)
            model = nd.getModel();

         if (model == null) return;

         exps = new String[model.getSize()];
         for (int i = 0; i < exps.length; i++) {
            Expression expr = model.getExpression(i);
            if (expr != null) exps[i] = expr.expressionToString();
            else exps[i] = null;
         }
      }
   }


   /**
    * List entry for a node, with cached name, label and display title. Equality and hash use only
    * the name, so list lookups such as indexOf and contains match nodes by name.
    */
   private static class TempNode {
      COM.garveren.HAPI.Node node;
      String name;
      String label;
      String title;

      public TempNode(COM.garveren.HAPI.Node nd) {
         this.node = nd;
         try {
            name = nd.getName();
            label = nd.getLabel();
            title = GarverenGUIUtils.getNodeTitle(nd, (short) 0);
         } catch (Exception e) {
            new GarverenGUIError(e);
         }
      }

      /**
       * JLists display the title.
       */
      public String toString() {
         return title;
      }

      /**
       * Two entries are equal if their nodes have the same name
       */
      public boolean equals(Object o) {
         if (o == null) return false;
         if (o == this) return true;
         if (!(o instanceof TempNode)) return false;
         return ((TempNode) o).name.equals(name);
      }

      public int hashCode() {
         return name.hashCode();
      }
   }


/**
 * Editable state row shared by stateListVector and the state table. type fixes how a new name is
 * read: labelled and boolean keep the text, numbered stores it as the value, interval parses it
 * into end points. Numbers are kept as text in value, left and right and read through getNumber,
 * so the infinity spellings work.
 */
private class TempState implements Describable {

		/**
		 * Set at construction; a type change builds new TempStates instead.
		 */
		final private int type;

		@Override
		public boolean addIsAllowed() {
			if(type == BOOLEAN){
				return false;
			}
			return true;
		}
		String name;
		String description;
		String value = "0";
		String left = "0";
		String right = "0";
		String label = "";

                public int getType() {
                    return type;
                }

		/**
		 * Built from typed text. A numbered state also takes the text as its value; an interval
		 * state parses it into left and right, while name keeps the text as given.
		 */
		public TempState(String n, String d, int theType) {
			type = theType;
			name = n;
			if (type == NUMBERED) {
				value = n;
			}
			if (type == INTERVAL) {
				GarverenGUIUtils.Interval iv = new GarverenGUIUtils.Interval();
				GarverenGUIUtils.getInterval(n, iv);
				left = "" + iv.lower;
				right = "" + iv.upper;
				n = GarverenGUIUtils.printInterval(getLeft(), getRight(), 140);

			}
			description = d;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * Reads an existing numeric state from the node. Interval states take left and right from
		 * state values state and state+1; numbered states take their value from state. Example:
		 * interval end points 0, 2, 5 give state 1 the range 2 to 5.
		 */
		public TempState(NumericDiscreteNode node, int state, String desc) throws
		ExceptionGarveren {
			// is really "DiscreteNode" node
			// perhaps it should be typed this way.
			COM.garveren.HAPI.DiscreteNode DN = (COM.garveren.HAPI.DiscreteNode) node;

			if (GarverenGUIUtils.apiNodeIsInterval(DN)) {

				type = INTERVAL;
				left = GarverenGUIUtils.printDouble(node.getStateValue(state));
				right = GarverenGUIUtils.printDouble(node.getStateValue(state + 1));

				name = GarverenGUIUtils.printInterval(getLeft(), getRight(), 140);
				label = DN.getStateLabel(state);
				description = desc;
			} else {
				assert GarverenGUIUtils.apiNodeIsNumbered(DN) :
					"NumericDiscreteNode is either NUMBERED or INTERVAL";

				type = NUMBERED;
				value = GarverenGUIUtils.printDouble(node.getStateValue(state)); // for use if moving in and out of unit interval
				name = value;
				label = DN.getStateLabel(state);
				description = desc;
			}
		}

		/**
		 * Valid when value is a lowercase infinity spelling or parses as a double.
		 */
		public boolean isValidNumber() {
			if((isPositiveInf(value) || isNegativeInf(value))) return true;
			try {
				double d = Double.parseDouble(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
   public boolean isValid(){
      assert false : "not implemented";
      return false;
   }
		/**
		 * Valid when 'left - right' parses as an interval.
		 */
		public boolean isValidInterval() {
			return GarverenGUIUtils.getInterval(left + " - " + right) != null;
		}
		public GarverenGUIUtils.Interval getInterval(){
			if (isValidInterval())
				return GarverenGUIUtils.getInterval(left + " - " + right);
			return null;
		}
		public String getName() {
			return name;
		}
		/**
		 * A numbered name goes through setValue after trimming. An interval name is parsed, and
		 * unparseable text is reported and leaves the state as it was. Other types take the text
		 * as it is.
		 */
		public void setName(String name) {
			switch (type) {
				case LABELLED:
					this.name = name;
					break;
				case BOOLEAN:
					this.name = name;
					break;
				case NUMBERED:
					setValue(name.trim());
					break;
				case INTERVAL:
					setInterval(GarverenGUIUtils.getInterval(name));
					break;
				default:
					break;
			}
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public double getValue() {
			return getNumber(value);
		}
		public double getLeft() {
			return getNumber(left);
		}
		public double getRight() {
			return getNumber(right);
		}
		/**
		 * Value and name change together, so a numbered state shows exactly its value text.
		 */
		public void setValue(String value) {
			this.value = value;
			name = value;
		}

		/**
		 * The name is rebuilt from the parsed end points, so the display format is normalized.
		 */
		public void setInterval(String left, String right) {
			this.left = left;
			this.right = right;
			name = GarverenGUIUtils.printInterval(getLeft(), getRight(), 140);
		}

		public void setInterval(GarverenGUIUtils.Interval theInterval) {
			if (theInterval == null) {
				new GarverenGUIError(GarverenGUIConstants.get("MISCELLANEOUS_Invalid_number_state_name"));
				return;
			}
			setInterval("" + theInterval.lower, "" + theInterval.upper);
		}
		public String toString() {
			return name;
		}
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (o == this) {
				return true;
			}
			if (o instanceof TempState) {
				return name.equals(((TempState) o).name);
			} else {
				return false;
			}
		}
	}



   // Editor kit that dispatches hyperlink events for mouse clicks and
   // mouse moves over links in a non-editable editor pane.


   public class CustomHTMLEditorKit
         extends HTMLEditorKit {

      /**
       * Operation codes passed to activateLink: a click or a hover.
       */
      public static final int JUMP = 0;
      public static final int MOVE = 1;
      CustomHTMLEditorKit.LinkController myController =
            new CustomHTMLEditorKit.LinkController();

      /**
       * One LinkController serves as both the mouse listener and the mouse-motion listener on the
       * pane.
       */
      public void install(JEditorPane c) {
         c.addMouseListener(myController);
         c.addMouseMotionListener(myController);
      }

      /**
       * The Listener we use to implement our functionality and dispatch
       * Hyperlink events
       */
      public class LinkController
            extends MouseInputAdapter
            implements Serializable {

         /**
          * The current URL for mouse over posts the current URL is
          * cached here, so that we avoid a ton of Hyperlink events
          * mouse all over the same link...
          */
         URL currentUrl = null;

         /**
          * Handle mouse click (follow the link)
          */
         public void mouseClicked(MouseEvent e) {
            JEditorPane edit = (JEditorPane) e.getSource();
            // Editable panes are left alone, so links fire only while the pane is read-only.
            if (edit.isEditable() == false) {
               // only non-editable panes follow links
               Point pt = new Point(e.getX(), e.getY());
               // viewToModel maps the point to a document offset; a negative result means there is
               // no text there.
               int pos = edit.viewToModel(pt);
               if (pos >= 0) {
                  activateLink(pos, edit, JUMP);
               }
            }
         }

         /**
          * handle mouse moves over the JEditorPane
          */
         public void mouseMoved(MouseEvent e) {
            JEditorPane edit = (JEditorPane) e.getSource();
            if (edit.isEditable() == false) {
               //handle cursor updates
               Point pt = new Point(e.getX(), e.getY());
               int pos = edit.viewToModel(pt);
               if (pos >= 0) {
                  activateLink(pos, edit, MOVE);
               }
            }
         }

         /**
          * called to dispatch link events (move or jump)
          */
         protected void activateLink(int pos, JEditorPane editor, int op) {
            // we only care for HTMLDocuments
            if ((editor.getDocument()) instanceof HTMLDocument) {
               // Reads the anchor attribute of the character at pos and resolves its href against
               // the document base. A malformed URL leaves u null, but the raw href still travels
               // in the event.
               HTMLDocument hdoc = (HTMLDocument) editor.getDocument();
               AttributeSet a = hdoc.getCharacterElement(pos).getAttributes();
               AttributeSet anchor =
                     (AttributeSet) a.getAttribute(HTML.Tag.A);

               String href = (anchor != null) ?
                     (String) anchor.getAttribute(HTML.Attribute.HREF) :
                     null;

               boolean fire = false;
               URL u = null;
               if (href != null) {
                  // create variables needed for link dispatching
                  try {
                     // this is the URL the HREF is pointing to
                     // we resolve this URL relative to the document's
                     // base
                     URL base = hdoc.getBase();
                     u = new URL(base, href);
                  } catch (MalformedURLException murl) {
                     // ignore - we set the url to null
                     // but keep on working...
                     u = null;
                  }
                  HyperlinkEvent ev = null;

                  // organize the event type
                  if ((op == MOVE) && (u != null && !u.equals
                        (currentUrl))) {

                     // mouse has moved onto a different link
                     currentUrl = u;
                     // A move fires ENTERED only when the URL differs from the cached one; a move
                     // with the same URL or a null URL returns without any event.
                     ev = new HyperlinkEvent(editor,
                           HyperlinkEvent.EventType.ENTERED,
                           u,
                           href);
                  } else if (op == JUMP) {
                     // mouse was clicked - follow the link
                     ev = new HyperlinkEvent(editor,
                           HyperlinkEvent.EventType.ACTIVATED,
                           u,
                           href);
                     // A click fires ACTIVATED and then, through fire, EXITED for the cached URL,
                     // which is then cleared.
                     fire = true;
                  } else {
                     // MOVE event with the same URL reference - ignore this one ...
                     return;
                  }
                  editor.fireHyperlinkUpdate(ev);
               } else if (currentUrl != null) {
                  // previous link is no longer active
                  fire = true;
               }
               // Moving off a link onto plain text also fires EXITED once and clears the cache.
               if (fire == true) {
                  // fire the event to subscribers
                  editor.fireHyperlinkUpdate(new HyperlinkEvent(editor,
                        HyperlinkEvent.EventType.EXITED, currentUrl, null));
                  currentUrl = null;
               }
            }
         }
      }
   }
}
