/*
 * Builds the Swing panel for one-way or two-way parameter sensitivity analysis of a domain's
 * discrete chance nodes. Most sensitivity results come from the owning wizard and the domain API,
 * but two-table constants are fitted here by probing the CPTs. The constructor fixes the mode and
 * plot resolution, then initialize() builds four areas: hypothesis and parameter combos with a
 * summary table, a graph area, a button row, and the parameter's CPT table. Changing a combo
 * clears the graph and rebuilds the CPT table. Picking one cell (one-way) or two cells plus
 * compute (two-way) plots curves or a 3D surface and fills a sortable results table. Inner
 * listeners share pointY, selectedCases, colorMapValues, mgt and tableWr, and the one-way graph is
 * redrawn on a background thread that locks on the panel.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;
import COM.garveren.HGUI.Graph.Line;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The panel is built once per mode. In twoWay mode the line graph is replaced by a 3D Plot chosen
 * from the results table, and the min/max radios and the network button are not shown.
 */
public class PsPanel extends JPanel
{

  /**
   * Owning wizard. It supplies the domain, the frame and the discrete chance node list, and the
   * combos' selected indices are looked up in that list by position.
   */
  private ParameterSensitivityWizard psw;
  /**
   * Selection modes for getTableWrapper. TWO_CELL_SELECTION is used in two-way mode with one
   * table. ONE_CELL_WITH_COMPUTE_LISTENER is used in one-way mode and takes the final else branch,
   * which has single-cell picking and the colour map.
   */
  private final int TWO_CELL_SELECTION = 1;
  private final int ONE_CELL_WITH_COMPUTE_LISTENER = 2;
  private final int ONE_CELL_SELECTION = 3;
  /**
   * Grid resolution. A one-way curve gets pointsToPlot-1 sampled points plus the picked point,
   * while a 3D surface needs (pointsToPlot-1)^2 evaluations.
   */
  private int pointsToPlot = 100;

  // panels
  private JPanel mainPanel;
  private JPanel leftPanel;
  private JPanel rightPanel;
  private JPanel bottomPanel;
  private JPanel buttonPanel;
  private JPanel graphPanel;
  private JPanel tablePanel;
  private JSplitPane topPanel;
  private JLabel hypoVariableLabel;
  private JLabel hypoStateLabel;
  private JLabel paraVariableLabel;
  private JLabel paraVariableLabel1;
  private JLabel databaseLabel;
  private JLabel numberOfCasesLabel;
  /**
   * Lists the states of the selected hypothesis node. Its selected index is the state used for
   * constants, line labels and the colour map, and it is refilled whenever the hypothesis changes.
   */
  private GarverenComboBox hypoStateCombo;
  /**
   * When checked, graphs, the colour map and two-way rows loop over every hypothesis state instead
   * of the one chosen in hypoStateCombo. It also enables the min/max radios.
   */
  private JCheckBox allStatesBox;
  /**
   * Created only in two-way mode. When checked, the second parameter combo is enabled and
   * createTable shows one tab per parameter node.
   */
  private JCheckBox twoParametersBox;

  //Main buttons
  protected JButton networkButton;
  protected JButton computeButton;
  /**
   * Choose whether each colour map cell keeps the minimum or the maximum sensitivity value over
   * several hypothesis states. They are only read when more than one state is visited.
   */
  private JRadioButton minRadio;
  private JRadioButton maxRadio;

  // comboboxes
  protected GarverenComboBox hypoVariableCombo;
  protected GarverenComboBox paraVariableCombo;
  protected GarverenComboBox paraVariableCombo1;

  //Graph and table panels
  private JScrollPane scrollpane;
  private JScrollPane tableScrollPane;
  /**
   * One-way line graph. It is created on the first createGraph call and kept; later picks remove
   * its lines and add new ones.
   */
  private MultipleLineGraph mlg;
  private JTable dataTable;
  private NodeTable nt;
  private GraphicTable graphicTable;
  /**
   * Latest single-table wrapper. A rebuilt wrapper copies its divider position, so the user's
   * split survives rebuilding; the first build uses 150 px.
   */
  private TableWrapper tableWr = null;

  /**
   * Self reference assigned at the end of the constructor. Anonymous threads use it to hand this
   * panel to the wizard and to repaint.
   */
  private PsPanel psp = null;
  private Color[] colors;
  /**
   * Non-null while the network selection dialog is open. selectedCases() reads it to decide
   * whether the network button may be re-enabled.
   */
  SensitivitySetDialog ssd = null;
  private boolean originalCanShowExpressions = false;
  /**
   * Titles shown in hypoVariableCombo, built from the wizard's node list before initialize() runs.
   */
  private Vector<String> nodeNameList;
  private NodeList nodes;
  private Domain domain;
  private GarverenNetworkFrame projectFrame;
  /**
   * Probability of the currently picked CPT cell. Every one-way curve marks its current point and
   * draws its bounds at this x value, and the redraw thread writes it while holding the panel's
   * lock.
   */
  private double pointY;
  /**
   * Values accepted for mode; any value other than twoWay is handled as one-way.
   */
  private final int oneWay = 1;
  private final int twoWay = 2;
  private int mode;
  /**
   * Lets HypothesisNodeComboListener mute StateComboListener while it refills the state combo. The
   * refill then triggers a recomputation only when sensitivity data was freshly computed.
   */
  private boolean triggerStateComboEvent = true;
  /**
   * Last one-way pick. SelectionListener drops events for an equal Selection, and clearGraph
   * resets its index to -1 so the same cell can be redrawn afterwards.
   */
  private Selection selected = null;
  /**
   * Matrix of parent configurations by parameter states that is shown by CustomModeGraphicTable.
   * It is null whenever computeColorMapValues finds nothing to compute.
   */
  private float[][] colorMapValues = null;
  /**
   * Graphic table built by the latest getTableWrapper call. updateColormapWithNewValues pushes
   * values to it only when it is a CustomModeGraphicTable.
   */
  private ModeGraphicTable mgt = null;

  /**
   * Indicates if the sensitivity graph is displaying selected cases or the
   * original parameter setting.
   */
  private boolean selectedCases = false;

  /**
   * Constructor.
   *
   * @param psw reference to the panel container parameter sensitivity wizard
   * @param mode indicates the number of parameters to analyse, one or two. Must
   * be either <code>oneWay</code> or <code>twoWay</code>.
   */
  public PsPanel(ParameterSensitivityWizard psw, int mode)
  {
    // A 1x1 grid lets the single mainPanel fill the whole panel.
    super(new GridLayout(1, 1));
    
    this.mode = mode;
    // A two-way surface evaluates the function on a square grid, so 30 gives 29x29 = 841 points
    // where 100 would give 99x99 = 9801.
    if (mode == twoWay)
      pointsToPlot = 30;
    else
      pointsToPlot = 100;
    
    this.psw = psw;
    // Registered before the GUI exists; the listener's handler calls clearAndKeepSelectedHypo.
    this.psw.addNewCaseInsertedListener(new CaseInsertedListener());
    this.domain = psw.getDomain();
    // Must be set before initialize(), which fills hypoVariableCombo from this list.
    this.nodeNameList = getNodeNameList(psw.getDCNodeList());
    this.projectFrame = psw.getNetworkFrame();
    // initialize() needs psw, domain, nodeNameList and projectFrame to be set already, while psp
    // is assigned only afterwards.
    initialize();
    psp = this;
    add(mainPanel);
  }

  /**
   * Creates the panel: buttons, graph, tables, etc.
   */
  private void initialize()
  {
    // The palette must exist before any line can be coloured with getColor(int).
    fillColorArray();
    // Created first because createBottomPanel's createTable fills it, and later createTable calls
    // empty and refill it.
    tablePanel = new JPanel(new GridLayout(1, 1));
    
    if (twoWayMode())
    {
      mainPanel = new JPanel();
      mainPanel.setBorder(new TitledBorder(GarverenGUIConstants.get("SA_Two_Way_Title")));
    }
    else
    {
      mainPanel = new JPanel();    
      mainPanel.setBorder(new TitledBorder(GarverenGUIConstants.get("SA_Title")));
    }

    mainPanel.setLayout(new BorderLayout(5, 5));

    // Order matters. createLeftPanel builds the combos that createTable reads. createButtonPanel
    // must run before createBottomPanel, because in two-way mode the table wrapper attaches a
    // listener to computeButton.
    createLeftPanel();

    createRightPanel();

    createButtonPanel();

    createBottomPanel();

    // Controls on the left and the graph on the right share a one-touch split pane, with the
    // divider at 300 px and each side at least 200 px wide.
    topPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);

    // minumum size of the sub-panels.
    Dimension minimumSize = new Dimension(200, 0);
    leftPanel.setMinimumSize(minimumSize);
    rightPanel.setMinimumSize(minimumSize);

    topPanel.setBorder(null);
    topPanel.setDividerLocation(300);
    topPanel.setOneTouchExpandable(true);

    JPanel p = new JPanel(new BorderLayout(5, 5));
    p.add(topPanel, BorderLayout.CENTER);
    p.add(buttonPanel, BorderLayout.SOUTH);
    JPanel mcPanel = new JPanel(new BorderLayout());
    // The controls sit at the top at their preferred height, and the CPT table in the CENTER
    // region takes the remaining height.
    mainPanel.add(p, BorderLayout.NORTH);
    mainPanel.add(bottomPanel, BorderLayout.CENTER);
  }

  /**
   * Any mode value other than twoWay counts as one-way.
   */
  private boolean twoWayMode()
  {
    return (mode == twoWay);
  }

  /**
   * Creates the left panel: Combos, tables and color chart.
   */
  private void createLeftPanel()
  {
    Dimension d1 = new Dimension(150, 20);
    Dimension d2 = new Dimension(150, 20);
    Dimension h = new Dimension(1, 3);
    Dimension v = new Dimension(1, 4);
    Dimension p = new Dimension(5, 1);

    try
    {
      // getNodes can throw the API's checked exception; an exception anywhere in this block is
      // only reported through the GUI error dialog.
      nodes = domain.getNodes();
      leftPanel = new JPanel(new GridLayout(1, 1));

      JPanel blackPanel = new JPanel(new BorderLayout(15, 15));
      JPanel lastPanel = new JPanel(new BorderLayout());

      // Label column and combo column use the same row count so labels line up with their
      // controls: four rows in two-way mode for the second parameter, three otherwise.
      GridLayout layout;
      if (twoWayMode())
      {
        layout = new GridLayout(4, 1);
      }
      else
      {
        layout = new GridLayout(3, 1);
      }
      
      JPanel names = new JPanel(layout);
      JPanel combos = new JPanel(layout);

      // create hypo variables
      hypoStateCombo = new GarverenComboBox();
      hypoVariableLabel = new JLabel("<html><B>" + GarverenGUIConstants.get("SA_Hypo_Variable") + "</B></html>");
      // hypoStateCombo is created before this combo because the hypothesis listener installed
      // below refills it on every hypothesis change.
      hypoVariableCombo = new GarverenComboBox(nodeNameList);
      // Resets the selection to -1, so the hypothesis starts empty. No item events fire because
      // the listeners are added afterwards.
      initializeCombo(false);
      hypoVariableLabel.setPreferredSize(new Dimension((int) hypoVariableLabel.getPreferredSize().getWidth(),
              (int) hypoVariableCombo.getPreferredSize().getHeight()));
      hypoVariableCombo.validatePopupWidth();
      // Marks nodes that have entered evidence with a red "(e)" prefix.
      hypoVariableCombo.setRenderer(new HypothesisComboRenderer(psw.getDCNodeList()));
      hypoVariableCombo.addItemListener(new HypothesisNodeComboListener(psw, hypoStateCombo));
      names.add(hypoVariableLabel);
      combos.add(hypoVariableCombo);

      // add state procedure
      hypoStateLabel = new JLabel("<html><B>" + GarverenGUIConstants.get("SA_State") + "</B></html>");
      hypoStateLabel.setPreferredSize(new Dimension((int) hypoVariableLabel.getPreferredSize().getWidth(),
              (int) hypoVariableCombo.getPreferredSize().getHeight()));

      hypoStateCombo.addItemListener(new StateComboListener(psw, hypoStateCombo));
      // With no hypothesis selected the index is -1, Vector.get throws, and the exception is
      // swallowed, leaving the state combo empty.
      try
      {
        populateCombo(psw.getDCNodeList().get(hypoVariableCombo.getSelectedIndex()),
                hypoStateCombo);
      }
      catch (Exception ignored)
      {
      }
      JPanel statePanel = new JPanel(new GridLayout(1, 2));
      allStatesBox = new JCheckBox(GarverenGUIConstants.get("SA_All_States"), false);
      statePanel.add(hypoStateCombo);
      statePanel.add(allStatesBox);
      names.add(hypoStateLabel);
      combos.add(statePanel);
      // Toggling "all states" enables the min/max radios, disables the single-state combo and
      // clears the graph. It then recomputes min/max values and the colour map for the new scope.
      allStatesBox.addItemListener(new ItemListener()
      {

        public void itemStateChanged(ItemEvent e)
        {
          enableRadioButtons(allStatesBox.isSelected());
          clearGraph();
          hypoStateCombo.setEnabled(!allStatesBox.isSelected());
          DiscreteChanceNode hypnode = getSelectedHypothesisNode();
          if (hypnode != null)
          {
            computeSensitivityDataIfNecessary(hypnode);
          }
        }
      });

      // paraVariable
      String labelText;
      if (twoWayMode())
      {
        labelText = GarverenGUIConstants.get("SA_Variable") + " 1";
      }
      else
      {
        labelText = GarverenGUIConstants.get("SA_Para_Variable");
      }
      paraVariableLabel = new JLabel("<html><B>" + labelText + "</B></html>");
      paraVariableLabel.setPreferredSize(new Dimension((int) hypoVariableLabel.getPreferredSize().getWidth(),
              (int) hypoVariableCombo.getPreferredSize().getHeight()));
      paraVariableCombo = new GarverenComboBox(getNodeNameList(psw.getDCNodeList()));
      paraVariableCombo.addItemListener(new ParameterVariableListener(psw));

      // these numbers should be atuomatic
      int comboWidth = (int) hypoStateCombo.getPreferredSize().getWidth() + (int) allStatesBox.getPreferredSize().getWidth();
      hypoVariableCombo.setPreferredSize(new Dimension(comboWidth, 20));
      paraVariableCombo.setPreferredSize(new Dimension(comboWidth, 20));

      names.add(paraVariableLabel);
      combos.add(paraVariableCombo);

      
      // add extra variable
      if (twoWayMode())
      {
        twoParametersBox = new JCheckBox("");
        twoParametersBox.setToolTipText(GarverenGUIConstants.get("SA_Enable_Second"));
        
        // When the second parameter is enabled while both combos name the same node,
        // resolveSelectionConflict tries to move combo 2. If that fails, for example with a
        // one-node list, the box is unchecked again. The table is rebuilt in every case.
        twoParametersBox.addItemListener(new ItemListener()
        {

          public void itemStateChanged(ItemEvent e)
          {
            clearGraph();
            paraVariableCombo1.setEnabled(twoParametersBox.isSelected());
            paraVariableLabel1.setEnabled(twoParametersBox.isSelected());
            
            if (getSelectedVariableNode().equals(getSelectedVariableNode1()) && 
                    twoParametersBox.isSelected() && !resolveSelectionConflict(paraVariableCombo))
            {
              paraVariableCombo1.setEnabled(false);
              paraVariableLabel1.setEnabled(false);
              twoParametersBox.setSelected(false);
            }
            createTable();
          }
        });
        
        paraVariableLabel1 = new JLabel("<html><B>" + GarverenGUIConstants.get("SA_Variable") + " 2</B></html>");
        paraVariableLabel1.setPreferredSize(new Dimension((int) hypoVariableLabel.getPreferredSize().getWidth(),
                (int) hypoVariableCombo.getPreferredSize().getHeight()));
        paraVariableCombo1 = new GarverenComboBox(getNodeNameList(psw.getDCNodeList()));
        paraVariableCombo1.addItemListener(new ParameterVariableListener(psw));

        paraVariableCombo1.setPreferredSize(new Dimension(comboWidth, 20));
        
        // The second parameter stays disabled until its checkbox is ticked.
        paraVariableLabel1.setEnabled(false);
        paraVariableCombo1.setEnabled(false);
        
        JPanel paraPanel1 = new JPanel(new BorderLayout());
        paraPanel1.add(paraVariableCombo1, BorderLayout.CENTER);
        paraPanel1.add(twoParametersBox, BorderLayout.EAST);
        names.add(paraVariableLabel1);
        combos.add(paraPanel1);
      }
      
      blackPanel.add(names, BorderLayout.WEST);
      blackPanel.add(combos, BorderLayout.CENTER);

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

      // create color chart
      createColorChart();

      
      // add all elements to leftPanel
      scrollpane.setPreferredSize(new Dimension(300, 150));
      // scrollpane was made by createColorChart; createTableView later fills it with the sortable
      // results table under the combos.
      JPanel blackPanel2 = new JPanel(new BorderLayout());
      blackPanel2.add(blackPanel, BorderLayout.NORTH);
      blackPanel2.add(new JLabel("  "), BorderLayout.SOUTH);
      lastPanel.add(blackPanel2, BorderLayout.NORTH);
      lastPanel.add(scrollpane, BorderLayout.CENTER);
      leftPanel.add(lastPanel);
      // Without a theme, the combos and the table viewport get fixed white backgrounds.
      if (!SettingsParser.getPreferences().useTheme)
      {
        hypoVariableCombo.setBackground(Color.WHITE);
        hypoStateCombo.setBackground(Color.WHITE);
        paraVariableCombo.setBackground(Color.WHITE);
        scrollpane.getViewport().setBackground(Color.white);
      }
    }
    catch (ExceptionGarveren ex)
    {
      new GarverenGUIError(ex.getMessage());
    }
  }

  /**
   * Creates the graph or three dimensional view.
   */
  private void createRightPanel()
  {
    rightPanel = new JPanel(new GridLayout(1, 1));
    rightPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    // Two-way mode only prepares an empty graphPanel; Line3DSelectionListener places a Plot in it
    // when a result row is selected.
    if (twoWayMode())
    {
      create3DGraph();
    }
    else
    {
      createGraph(0);
    }
    // removeAll makes adding graphPanel safe if this method is ever called again.
    rightPanel.removeAll();
    rightPanel.add(graphPanel);
  }

  /**
   * Creates action buttons.
   */
  private void createButtonPanel()
  {
    buttonPanel = new JPanel(new BorderLayout());
    networkButton = new JButton(GarverenGUIConstants.get("SA_Open_Network"));
    networkButton.setToolTipText(GarverenGUIConstants.get("SA_ToolTip_Open_Network"));
    // Opens the network dialog and disables the button while it is open. ParameterListener moves
    // the parameter combo to whichever node its change events carry, and min/max values are
    // refreshed for the current hypothesis.
    networkButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        ssd = new SensitivitySetDialog(psw, projectFrame);
        networkButton.setEnabled(false);
        ssd.addParameterListener(new ParameterListener());
        computeSensitivityDataIfNecessary(getSelectedHypothesisNode());
      }
    });
    // Two-way mode shows only the compute button, whose listener is attached later by
    // addListenerToComputeButton on each table build. One-way mode shows the network button
    // instead.
    if (twoWayMode())
    {
      computeButton = new JButton(GarverenGUIConstants.get("PSW_Compute"));
      
      buttonPanel.add(computeButton, BorderLayout.EAST);
    }
    else
    {
      buttonPanel.add(networkButton, BorderLayout.EAST);
    }

    minRadio = new JRadioButton(GarverenGUIConstants.get("PSW_Min_SV"));
    minRadio.setToolTipText(GarverenGUIConstants.get("PSW_Min_Sensitivity_Values"));
    RadioListener rl = new RadioListener();
    minRadio.addActionListener(rl);
    maxRadio = new JRadioButton(GarverenGUIConstants.get("PSW_Max_SV"));
    maxRadio.setToolTipText(GarverenGUIConstants.get("PSW_Max_Sensitivity_Values"));
    // Minimum is the default choice. Both radios start disabled and are enabled only while "all
    // states" is checked.
    minRadio.setSelected(true);
    maxRadio.addActionListener(rl);
    enableRadioButtons(false);
    JPanel pn = new JPanel(new GridLayout(1, 2));
    pn.add(minRadio);
    pn.add(maxRadio);
    ButtonGroup bg = new ButtonGroup();
    bg.add(minRadio);
    bg.add(maxRadio);
    if (!twoWayMode())
      buttonPanel.add(pn, BorderLayout.WEST);
  }

  /**
   * Creates the bottom panel holding the parameter table.
   */
  private void createBottomPanel()
  {
    bottomPanel = new JPanel(new BorderLayout());
    bottomPanel.setBorder(BorderFactory.createEtchedBorder());
    databaseLabel = new JLabel(GarverenGUIConstants.get("AW_Data_file") + ": ---");
    numberOfCasesLabel = new JLabel(GarverenGUIConstants.get("AW_Data_number_of_cases") + "0", JLabel.RIGHT);

    JPanel dataPanel = new JPanel(new GridLayout(1, 2));
    dataPanel.add(databaseLabel);
    dataPanel.add(numberOfCasesLabel);
    // createTable fills tablePanel, which is then placed in the centre of the bottom panel.
    createTable();
    bottomPanel.add(tablePanel, BorderLayout.CENTER);
  }

  /**
   * Creates the graph.
   */
  private void createGraph(int cellIndex)
  {
    // The first call, from createRightPanel, only creates graphPanel and the empty graph, so
    // cellIndex is ignored. Later calls redraw for the given flat CPT cell index.
    if (graphPanel == null)
    {
      graphPanel = new JPanel(new BorderLayout());
      createMultipleGraph(0);
      graphPanel.add(mlg, BorderLayout.CENTER);
    }
    else
    {
      // For selected cases the panel hands itself to the wizard. Afterwards each line's parameter
      // importance is set to the running mean of the absolute sensitivity values so far; for
      // example, values 0.2, -0.6 and 0.4 give 0.2, 0.4 and 0.4.
      if (selectedCases)
      {
        DiscreteChanceNode varnode = getSelectedHypothesisNode();
        if (varnode != null)
        {
          psw.computeSensitivityForSelectedCases(varnode, cellIndex, this);
          if (mlg.hasLines())
          {
            double cumulativeImportance = 0.0;
            for (int i = 0; i < mlg.getNumberOfLines(); i++)
            {
              Line line = mlg.getLine(i);
              cumulativeImportance += Math.abs(line.getSensitivityValue());
              line.setParameterImportance(cumulativeImportance / (i + 1));
            }
          }
        }
      }
      else
        createMultipleGraph(cellIndex);
      
      graphPanel.repaint();
      rightPanel.repaint();
    }
    graphPanel.setVisible(true);
    rightPanel.setVisible(true);
  }

  private void create3DGraph()
  {
    // Only ensures graphPanel exists; the 3D Plot is inserted later by Line3DSelectionListener.
    if (graphPanel == null)
    {
      graphPanel = new JPanel(new BorderLayout());
    }
    
    
    graphPanel.setVisible(true);
    rightPanel.setVisible(true);
  }

  /**
   * Combo initialization.
   */
  private void initializeCombo(boolean keepPreviousSelection)
  {
    // Reads the current hypothesis before clearing it. The selection is reset to -1, which fires
    // DESELECTED and empties the state combo. It is restored only when keepPreviousSelection is
    // set and the node has no entered evidence. A null hypothesis makes evidenceIsEntered throw,
    // and the exception is swallowed.
    DiscreteChanceNode hypnode = getSelectedHypothesisNode();
    int hypIndex = hypoVariableCombo.getSelectedIndex();
    hypoVariableCombo.setSelectedIndex(-1);
    try
    {
      if (!hypnode.evidenceIsEntered() && keepPreviousSelection)
      {
        hypoVariableCombo.setSelectedIndex(hypIndex);
        validate();
      }
    }
    catch (Exception ignored)
    {
    }
  }

  /**
   * Sets the given node as the current hypothesis variable selected in the GUI.
   *
   * @param node is the node to be considered the current hypothesis variable.
   */
  protected void setSelectedHypothesisNode(COM.garveren.HAPI.Node node)
  {
    // indexOf returns -1 for a node missing from the wizard's list, which also clears the
    // selection.
    if (node == null)
    {
      hypoVariableCombo.setSelectedIndex(-1);
    }
    else
    {
      int index = psw.getDCNodeList().indexOf(node);
      hypoVariableCombo.setSelectedIndex(index);
    }
    validate();
  }

  /**
   * Looks for the current parameter variable node selected in the combo.
   *
   * @return the current parameter variable node.
   */
  protected DiscreteChanceNode getSelectedVariableNode()
  {
    // With no selection the index is -1, and Vector.get throws ArrayIndexOutOfBoundsException
    // instead of returning null.
    Vector<DiscreteChanceNode> nodeList = psw.getDCNodeList();
    int index = paraVariableCombo.getSelectedIndex();
    return nodeList.get(index);
  }

  /**
   * Looks for the current second parameter variable node selected in the combo
   * if the model is working with two parameters.
   *
   * @return the current second parameter variable node.
   */
  protected DiscreteChanceNode getSelectedVariableNode1()
  {
    Vector<DiscreteChanceNode> nodeList = psw.getDCNodeList();
    int index = paraVariableCombo1.getSelectedIndex();
    return nodeList.get(index);
  }

  /**
   * Looks for the current hypothesis variable selected in the combo.
   *
   * @return the current hypothesis variable node.
   */
  protected DiscreteChanceNode getSelectedHypothesisNode()
  {
    // Null only when nothing is selected; the node is then found by combo index in the wizard's
    // list.
    String nodeName = (String) hypoVariableCombo.getSelectedItem();
    if (nodeName != null)
    {
      Vector nodeList = psw.getDCNodeList();
      int index = hypoVariableCombo.getSelectedIndex();
      return (DiscreteChanceNode) nodeList.get(index);
    }
    return null;
  }

  /**
   * Looks for the current state selected in the combo.
   *
   * @return the current state index.
   */
  protected int getSelectedState()
  {
    // -1 when the state combo is empty or has no selection.
    return hypoStateCombo.getSelectedIndex();
  }

  /**
   * Looks for the current state name selected in the combo.
   *
   * @return the current state name.
   */
  protected String getSelectedStateName()
  {
    return (String) hypoStateCombo.getItemAt(getSelectedState());
  }

  /**
   * Closes the network panel.
   */
  protected void closeNetworkPanel()
  {
    if(ssd!=null)
      ssd.dispose();
    ssd = null;
  }

  /**
   * Changes the selection between two combo boxes in order to avoid both
   * selections to be the same.
   *
   * @param base the combobox to be modified.
   * @return true if the conflict is resolved. Otherwise, returns false.
   */
  public boolean resolveSelectionConflict(GarverenComboBox base)
  {
    // Only paraVariableCombo is handled as the base; any other combo returns false, and differing
    // selections return true at once. On a clash, combo 2 moves to index 0, or to index 1 when the
    // base is at 0 and has at least two items. For example, both at 3 moves combo 2 to 0; both at
    // 0 with five items moves it to 1; both at 0 with one item returns false.
    boolean resolved = false;
    if (base.equals(paraVariableCombo))
    {
      int baseIndex = base.getSelectedIndex();
      if (baseIndex == paraVariableCombo1.getSelectedIndex())
      {
        if (baseIndex != 0)
        {
          paraVariableCombo1.setSelectedIndex(0);
          resolved = true;
        }
        else if (baseIndex != 1)
        {
          if (base.getItemCount() > 1)
          {
            paraVariableCombo1.setSelectedIndex(1);
            resolved = true;
          }
        }
      }
      else
        resolved = true;
    }
    return resolved;
  }
  
  /**
   * Calculates the minimum and maximum sensitivity values for the current state or for all states
   * if <code>allStatesBox</code> is selected.
   */
  private void computeValues()
  {
    try
    {
      // Min/max sensitivity values are computed only for one-way analysis of the original
      // parameters; in selected-cases or two-way mode they are cleared. A Garveren error clears the
      // colour map instead.
      if (!selectedCases && !twoWayMode())
      {
        if (allStatesBox.isSelected())
        {
          psw.computeMinMaxForAllStatesAndAllVariables(getSelectedHypothesisNode());
        }
        else
        {
          psw.computeMinMaxSensitivtyValues(getSelectedHypothesisNode(), getSelectedState());
        }
      }
      else
      {
        psw.clearMinMaxSensitivityValues();
      }

      // Runs after the min/max step so the colour map uses the same scope. It resets
      // colorMapValues to null itself in two-way mode or when sensitivity is not computed.
      computeColorMapValues();
      updateColormapWithNewValues();
    }
    catch (ExceptionGarveren ex)
    {
      colorMapValues = null;
      updateColormapWithNewValues();
    }
  }

  /**
   * Provides a list of nodes' titles.
   *
   * @param list is a vector of nodes objects.
   */
  private Vector<String> getNodeNameList(Vector<DiscreteChanceNode> list)
  {
    // Nodes whose title lookup throws are skipped, so the result can be shorter than the input
    // list.
    Vector<String> s = new Vector<String>();
    for (DiscreteChanceNode node : list)
    {
      try
      {
        s.add(GarverenGUIUtils.getNodeTitle(node));
      }
      catch (ExceptionGarveren e)
      {
      }
    }
    return s;
  }

  /**
   * Populates the combobox <code>GarverenGUICombo</code> with the states of the
   * given node <code>DiscreteChanceNode</code>.
   *
   * @param varnode is the given node.
   * @param hypoCombo is the combo box to be populated.
   */
  private void populateCombo(DiscreteChanceNode varnode, GarverenComboBox hypoCombo)
  {
    // Replaces the combo's items with the node's state descriptions from the wizard.
    Vector states = psw.getNodeStatesDescription(varnode);
    hypoCombo.removeAllItems();
    for (String state : (Vector<String>) states)
    {
      hypoCombo.addItem(state);
    }
    // Selecting index 1 before index 0 makes the final selection of index 0 a real change, so item
    // listeners receive a SELECTED event for it. With one state, only the implicit selection made
    // by addItem occurs.
    if (states.size() > 1)
      hypoCombo.setSelectedIndex(1);
    hypoCombo.setSelectedIndex(0);
    hypoCombo.validatePopupWidth();
  }

  /**
   * Creates the table to be shown. It contains two tables when two parameter
   * variables are analysed, or only one table.
   */
  private void createTable()
  {
    // Rebuilds the bottom CPT view for the current parameter node and installs fresh selection
    // listeners. This makes every earlier pick and compute-button binding obsolete.
    JScrollPane sp = null;
    JScrollPane mergeSp = null;
    JPanel displayPanel = new JPanel(new GridLayout(1, 1));

    DiscreteChanceNode varnode = getSelectedVariableNode();
    DiscreteChanceNode hypNode = getSelectedHypothesisNode();
    
    if (varnode == null)
      return;
    try
    {
      // Emptied before the lookup, so a parameter node missing from the network panel leaves the
      // table area blank.
      tablePanel.removeAll();
      // The GUI node is found by the API node's name in the project frame's network panel.
      Node node = projectFrame.getNetworkPanel().getNode(varnode.getName());
      
      if (node != null)
      {
        JComponent wrapper;
        
        // Three layouts are possible. Two-way with the checkbox shows two tabbed tables sharing
        // one two-slot selection. Two-way without it picks two cells in one table. One-way picks a
        // single cell and shows the colour map.
        if (twoWayMode())
        {
          if (twoParametersBox.isSelected())
          {
            DiscreteChanceNode varnode1 = getSelectedVariableNode1();
            wrapper = getTwoTableWrapper(node, projectFrame.getNetworkPanel().getNode(varnode1.getName()));
          }
          else
          {
            wrapper = getTableWrapper(node, TWO_CELL_SELECTION);
          }
        }
        else
        {
          wrapper = getTableWrapper(node, ONE_CELL_WITH_COMPUTE_LISTENER);
        }
        
        displayPanel.add(wrapper);
        JPanel panel = new JPanel(new GridLayout(1, 1));
        panel.add(displayPanel);
        tableScrollPane = new JScrollPane(panel);
        Dimension peas = tableScrollPane.getViewport().getViewSize();
        tableScrollPane.setPreferredSize(new Dimension(450, 100));
        // The wrapper itself goes into tablePanel, and validate lays out the replaced content.
        tablePanel.add(wrapper);
        tablePanel.validate();
      }
    }
    catch (ExceptionGarveren ex)
    {
      new GarverenGUIError(ex.getMessage());
    }
  }
  
  /**
   * Each call builds a new node table and graphic table and replaces tableWr. Listeners go on both
   * the row and the column selection models, so picking another column in the same row still
   * fires.
   */
  private TableWrapper getTableWrapper(Node node, int selectionMode) throws ExceptionGarveren
  {
    nt = getNodeTable(node);
    ListSelectionModel rowSM = nt.getTable().getSelectionModel();
    // Two-cell picking: a fresh SelectedCells collects the picks, the renderer highlights them,
    // and the compute button is rebound to this selection.
    if (selectionMode == TWO_CELL_SELECTION)
    {
      SelectedCells selected = new SelectedCells();
      TwoCellsListener twoCellListener = new TwoCellsListener(selected, (GenericTable) nt.getTable());
      rowSM.addListSelectionListener(twoCellListener);
      nt.getTable().getColumnModel().getSelectionModel().addListSelectionListener(twoCellListener);
      nt.getTable().setDefaultRenderer(Object.class, new SelectionRenderer(selected));
      addListenerToComputeButton(selected);
      mgt = new ModeGraphicTable(node, 0, (GenericTable) nt.getTable());
    }
    else if (selectionMode == ONE_CELL_SELECTION)
    {
      SelectedCells selected = new SelectedCells();
      TwoCellsListener twoCellListener = new TwoCellsListener(selected, (GenericTable) nt.getTable());
      rowSM.addListSelectionListener(twoCellListener);
      nt.getTable().getColumnModel().getSelectionModel().addListSelectionListener(twoCellListener);
      nt.getTable().setDefaultRenderer(Object.class, new SelectionRenderer(selected));
      addListenerToComputeButton(null);
      mgt = new ModeGraphicTable(node, 0, (GenericTable) nt.getTable());
    }
    else
    {
      // One-way: SelectionListener redraws on each pick, and CustomModeGraphicTable starts from
      // the current colorMapValues.
      SelectionListener sl = new SelectionListener((GenericTable) nt.getTable());
      rowSM.addListSelectionListener(sl);
      nt.getTable().getColumnModel().getSelectionModel().addListSelectionListener(sl);
      nt.getTable().setDefaultRenderer(Object.class, new SelectionRenderer());
      mgt = new CustomModeGraphicTable(node, 0, (GenericTable) nt.getTable(), colorMapValues);
    }
    // Copies the previous wrapper's divider position so a rebuild keeps the user's split; the
    // first build uses 150 px.
    int pos;
    if (tableWr == null)
      pos = 150;
    else
      pos = tableWr.contents.getDividerLocation();
    tableWr = new TableWrapper(nt,
        nt,
        mgt);
    tableWr.wrapInScrollPane();
    tableWr.setPreferredSize(new Dimension(500, 150));
    tableWr.contents.setDividerLocation(pos);
    
    return tableWr;
  }
  
  private JTabbedPane getTwoTableWrapper(Node node, Node node1) throws ExceptionGarveren
  {
    // Builds one node table per parameter node. A shared two-table SelectedCells keeps slot 0 for
    // the first table and slot 1 for the second. The FIRST and SECOND tags tell each
    // TwoCellsListener which node's CPT to read.
    NodeTable nt = getNodeTable(node);
    NodeTable nt1 = getNodeTable(node1);
    
    ListSelectionModel rowSM = nt.getTable().getSelectionModel();
    
    SelectedCells selected = new SelectedCells(nt.getTable(), nt1.getTable());
    TwoCellsListener twoCellListener = new TwoCellsListener(selected, (GenericTable) nt.getTable(), TwoCellsListener.FIRST);
    rowSM.addListSelectionListener(twoCellListener);
    nt.getTable().getColumnModel().getSelectionModel().addListSelectionListener(twoCellListener);
    nt.getTable().setDefaultRenderer(Object.class, new SelectionRenderer(selected));
    
    ModeGraphicTable mgt = new ModeGraphicTable(node, 0, (GenericTable) nt.getTable());
    
    
    TwoCellsListener twoCellListener1 = new TwoCellsListener(selected, (GenericTable) nt1.getTable(), TwoCellsListener.SECOND);
    nt1.getTable().getSelectionModel().addListSelectionListener(twoCellListener1);
    nt1.getTable().getColumnModel().getSelectionModel().addListSelectionListener(twoCellListener1);
    nt1.getTable().setDefaultRenderer(Object.class, new SelectionRenderer(selected));
    
    ModeGraphicTable mgt1 = new ModeGraphicTable(node1, 0, (GenericTable) nt1.getTable());
    
    addListenerToComputeButton(selected);
    
    int pos;
    if (tableWr == null)
      pos = 150;
    else
      pos = tableWr.contents.getDividerLocation();
    TableWrapper wrapper = new TableWrapper(nt,
        nt,
        mgt);
    wrapper.wrapInScrollPane();
    wrapper.setPreferredSize(new Dimension(500, 150));
    wrapper.contents.setDividerLocation(pos);
    
    TableWrapper wrapper1 = new TableWrapper(nt1,
        nt1,
        mgt1);
    wrapper1.wrapInScrollPane();
    wrapper1.setPreferredSize(new Dimension(500, 150));
    wrapper1.contents.setDividerLocation(pos);
    
    // Each table gets its own tab titled with its node's title; both tabs take the divider
    // position from tableWr.
    JTabbedPane pane = new JTabbedPane();
    pane.addTab(GarverenGUIUtils.getNodeTitle(node.getAPINode()), wrapper);
    pane.addTab(GarverenGUIUtils.getNodeTitle(node1.getAPINode()), wrapper1);
    
    return pane;
  }
  
  /**
   * Creates a Node Table.
   * 
   * @throws ExceptionGarveren
   * @return created node table.
   */
  private NodeTable getNodeTable(Node node) throws ExceptionGarveren
  {    
    // create tables
    NodeTable nt = new NodeTable(node);
    //  make dataTable read only.
    nt.setEditable(false);
    originalCanShowExpressions = false;
    // When expressions are shown, the data table is generated and enabled so probabilities can be
    // picked. Experience and fading tables, when present, are disabled.
    if (nt.showExpressions())
    {
      nt.generateTable();
      nt.enableDataTable(true);
    }
    if (nt.showExperience())
      nt.getExperienceTable().setEnabled(false);
    if (nt.showFading())
      nt.getFadingTable().setEnabled(false);
    
    // enable row and column selection.
    nt.getTable().setColumnSelectionAllowed(true);
    nt.getTable().setRowSelectionAllowed(true);
    ListSelectionModel rowSM = nt.getTable().getSelectionModel();
    
    //change the selection model (single)
    nt.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    //allow individual cell selection.
    nt.getTable().setCellSelectionEnabled(true);
    
    // Cell selection with SINGLE_SELECTION allows one (row, column) cell at a time, which the
    // listeners convert to a flat CPT index.
    return nt;
  }

  /**
   * Creates the colorChart.
   */
  private void createColorChart()
  {
    // Only ensures scrollpane exists. Its contents are set by createTableView and
    // createTwoWayTableView.
    if (scrollpane == null)
    {
      scrollpane = new JScrollPane();
      scrollpane.repaint();
    }
    else
      scrollpane.repaint();
 }

  /**
   * Fills up the colour chart.
   */
  private void
          fillColorArray()
  {
    // Eleven fixed line colours indexed by hypothesis state; getColor(int) returns a random colour
    // for index 11 and above.
    colors = new Color[11];
    int i = 0;
    colors[i++] = Color.RED;
    colors[i++] = Color.CYAN;
    colors[i++] = Color.ORANGE;
    colors[i++] = Color.MAGENTA;
    colors[i++] = Color.GREEN;
    colors[i++] = Color.BLUE;
    colors[i++] = Color.GRAY;
    colors[i++] = Color.ORANGE;
    colors[i++] = Color.PINK;
    colors[i++] = Color.YELLOW;
    colors[i++] = Color.DARK_GRAY;
  }

  /**
   * Generates a random color.
   *
   * @return the new color.
   */
  protected Color getColor()
  {
    // Each channel lies in 0..254, since Math.random() is below 1 and the cast truncates.
    int r = (int) (Math.random() * 255);
    int g = (int) (Math.random() * 255);
    int b = (int) (Math.random() * 255);

    return new Color(r, g, b);
  }

  /**
   * Returns a color from the color array.
   *
   * @param index is the given color's index in the array.
   * @return a color.
   */
  protected Color getColor(int index)
  {
    if (index >= colors.length)
    {
      return getColor();
    }
    return colors[index];
  }


  /**
   * Creates the multiple line graph.
   */
  private void createMultipleGraph(int cellIndex)
  {
    // The first call only creates the empty graph. Later calls redraw it, returning early when
    // either node is null or the wizard has not computed sensitivity for the hypothesis.
    if (mlg == null)
      mlg = new MultipleLineGraph(GarverenGUIConstants.get("SA_Graph_Title"), 0, 1);
    else
    {
      DiscreteChanceNode varnode = getSelectedVariableNode();
      DiscreteChanceNode hypnode = getSelectedHypothesisNode();
      if (varnode == null || hypnode == null)
        return;
      if (!psw.isSensitivityComputedFor(hypnode))
      {
        return;
      }
      try
      {
        mlg.removeLines();
        int[] states = null;
        boolean singleState;
        // "All states" draws one line per hypothesis state, coloured by its index and without
        // bounds; otherwise one line for the selected state gets bounds. A 3-state hypothesis
        // gives states {0,1,2} drawn red, cyan and orange.
        if (allStatesBox.isSelected())
        {
          int statesNumber = hypnode.getNumberOfStates();
          states = new int[statesNumber];
          for (int i = 0; i < statesNumber; i++)
          {
            states[i] = i;
          }
          singleState = false;
        }
        else
        {
          states = new int[1];
          states[0] = getSelectedState();
          singleState = true;
        }
        for (int i = 0; i < states.length; i++)
        {
          addLineToGraph(varnode, states[i], cellIndex, "", getColor(i), singleState);
        }
        // The summary table is rebuilt from the graph's lines, or emptied when no line was added.
        if (mlg.hasLines())
        {
          createTableView(mlg);
        }
        else
        {
          createTableView(null);
        }
      }
      catch (Exception ex)
      {
        // Any failure clears the wizard's min/max values; lines removed above stay removed.
        psw.clearMinMaxSensitivityValues();
      }
    }
  }

  /**
   * Adds the sensitivity function line of a parameter cell to the graph.
   *
   * @param varnode selected parameter node.
   * @param state index of the hypothesis state.
   * @param cellIndex index of the selected parameter cell.
   * @param lineTitle string of the line's title.
   * @param color colour of the line.
   * @param isSingleState indicates if this is being used for all states or only one.
   * @throws ExceptionGarveren
   */
  public void addLineToGraph(DiscreteChanceNode varnode,
                             int state,
                             int cellIndex,
                             String lineTitle,
                             Color color,
                             boolean isSingleState) throws ExceptionGarveren {
    // Plots f(x) = (alfa*x + beta)/(gama*x + delta) using the four constants for this cell and
    // hypothesis state. If the constants lookup throws, no line is added.
    if (varnode == null)
      return;
    double[] constants;
    try
    {
      constants = varnode.getSensitivityConstants(cellIndex, state);
    }
    catch (ExceptionGarveren ex)
    {
      constants = null;
    }
    if (constants != null)
    {
      double y = pointY;
      // compute current sv
      double sv = (constants[0] * y + constants[1]) /
              (constants[2] * y + constants[3]);
      // add line
      int lineIndex = mlg.addLine(lineTitle, color);
      // set constants
      Line line = mlg.getLine(lineIndex);
      line.setAlfa(constants[0]);
      line.setBeta(constants[1]);
      line.setGama(constants[2]);
      line.setDelta(constants[3]);
      // The line derives its own sensitivity value at the picked probability pointY.
      line.calculateSensitivityValue(pointY);
      line.setState(hypoStateCombo.getItemAt(state));
      // create line
      double pointX;
      double pointYTemp;
      // Samples x = 1/n, 2/n, ..., (n-1)/n, so 0 and 1 are excluded; with n = 100 that is 99
      // points from 0.01 to 0.99.
      double increment = 1 / (double) pointsToPlot;
      pointX = increment;
      pointYTemp = 0;
      for (int i = 0; i < pointsToPlot - 1; i++)
      {
        // compute point
        pointYTemp = (constants[0] * pointX + constants[1]) /
                (constants[2] * pointX + constants[3]);
        // add point
        mlg.addItem(new Double(pointYTemp), new Double(pointX), lineIndex);
        pointX += increment;
      }
      //the current point
      sv = (constants[0] * pointY + constants[1]) /
              (constants[2] * pointY + constants[3]);
      // Marks the picked point (pointY, f(pointY)). For example, constants 2, 0, 1, 1 with pointY
      // 0.5 give f = 1/1.5 ≈ 0.667.
      mlg.addPoint(sv, pointY, lineIndex);
      // Bounds are built only for a single state, around the picked point.
      if (isSingleState)
      {
        addBoundsToLine(line, pointY, sv);
      }
    }

  }

  /**
   * Creates asociations between the compute button and the panel: selectedCells.
   *
   * @param selected the selected cells.
   */
  private void addListenerToComputeButton(SelectedCells selected)
  {
    // Removes every existing listener first, so the button acts only on the selection of the most
    // recently built table.
    ActionListener[] listeners = computeButton.getActionListeners();
    for (int i = 0; i < listeners.length; i++)
    {
      computeButton.removeActionListener(listeners[i]);
    }

    computeButton.addActionListener(new TwoWayComputeListener(selected));
  }

  /**
   * Adds a line to the graph for the selected parameter node and hypothesis state.
   *
   * @param cellIndex index of the selected parameter cell.
   * @param lineTitle string of the line's title.
   * @param color colour of the line.
   */
  public void addLineToGraph(int cellIndex, String lineTitle, Color color)
  {
    // Same curve construction as the six-argument overload, but always for the selected state,
    // labelled with the combo's selected item and drawn without bounds.
    DiscreteChanceNode varnode = getSelectedVariableNode();
    DiscreteChanceNode hypnode = getSelectedHypothesisNode();
    if (varnode == null || hypnode == null)
      return;
    double[] constants;
    try
    {
      constants = varnode.getSensitivityConstants(cellIndex, getSelectedState());
    }
    catch (ExceptionGarveren ex)
    {
      constants = null;
    }
    if (constants != null)
    {
      double y = pointY;
      // compute current sv
      double sv = (constants[0] * y + constants[1]) /
              (constants[2] * y + constants[3]);
      // add line
      int lineIndex = mlg.addLine(lineTitle, color);
      // set constants
      Line line = mlg.getLine(lineIndex);
      line.setAlfa(constants[0]);
      line.setBeta(constants[1]);
      line.setGama(constants[2]);
      line.setDelta(constants[3]);
      line.calculateSensitivityValue(pointY);
      line.setState(hypoStateCombo.getSelectedItem());
      // create line
      double pointX;
      double pointYTemp;
      double increment = 1 / (double) pointsToPlot;
      pointX = increment;
      pointYTemp = 0;
      for (int i = 0; i < pointsToPlot - 1; i++)
      {
        // compute point
        pointYTemp = (constants[0] * pointX + constants[1]) /
                (constants[2] * pointX + constants[3]);
        // add point
        mlg.addItem(new Double(pointYTemp), new Double(pointX), lineIndex);
        pointX += increment;
      }
      //the current point
      sv = (constants[0] * pointY + constants[1]) /
              (constants[2] * pointY + constants[3]);
      mlg.addPoint(sv, pointY, lineIndex);
    }


  }

  /**
   * Sets whether selected cases are analysed and updates the controls accordingly.
   */
  public void selectedCases(boolean selected)
  {
    // Selected-cases mode disables "all states" and the radios, enables the single-state combo and
    // closes the network dialog. Leaving it re-enables the network button only if no dialog
    // remains open.
    selectedCases = selected;
    enableRadioButtons(allStatesBox.isSelected() && !selected);
    hypoStateCombo.setEnabled(!allStatesBox.isSelected() || selected);
    allStatesBox.setEnabled(!selected);
    networkButton.setEnabled(!selected && ssd == null);
    if (selected)
    {
      closeNetworkPanel();
    }
    validate();
    repaint();

  }

  /**
   * Rebuilds or empties the summary table from the current graph, then lays out and repaints the
   * panel.
   */
  public void createTableView()
  {
    if (mlg.hasLines())
    {
      createTableView(mlg);
    }
    else
    {
      createTableView(null);
    }
    
    validate();
    repaint();
  }
  /**
   * Creates a table with the multiple graph information.
   */
  public void createTableView (MultipleLineGraph mg)
  {
    // Remembers the horizontal scroll position and empties the pane. Given a graph, it builds a
    // read-only sortable table with one row per sensitivity-function line, then clamps the old
    // position into the new range; for example, 400 with a new maximum of 250 becomes 250. Null
    // only empties the pane.
    int pos = scrollpane.getHorizontalScrollBar().getValue();
    scrollpane.setViewportView(null);
    scrollpane.setColumnHeaderView(null);
    if (mg != null)
    {
      try
      {
        TableSorter sorter = new TableSorter(new GraphInfoModel(mg));
        sorter.doubleLargerThanString(true);

        JTable dt = new JTable (sorter) {

          /**
           * All cells are non editable.
           */
          public boolean isCellEditable(int rowIndex, int vColIndex) {
            return false;
          }
        };
        dt.getTableHeader().setDefaultRenderer(psw.new RaisedHeader());
        sorter.setTableHeader(dt.getTableHeader());
        psw.addTableToScrollPane(dt,scrollpane);

        // Selecting a row adds bounds to the matching line and highlights it. ColorRenderer maps
        // view rows to model rows through the sorter, so swatches follow the sort.
        LineSelectionListener ll = new LineSelectionListener(dt);
        ListSelectionModel rowSM = dt.getSelectionModel();
        dt.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rowSM.addListSelectionListener(ll);
        dt.getColumnModel().getColumn(0).setCellRenderer(new ColorRenderer(mg.getLines(), sorter));
        dt.setDefaultRenderer(Double.class, new PrintDoublesRenderer());
        // A double click clears the row selection, which LineSelectionListener turns into
        // unselecting the graph line.
        dt.addMouseListener(new UnselectListener(dt));

        int maximum = scrollpane.getHorizontalScrollBar().getMaximum();
        int minimum = scrollpane.getHorizontalScrollBar().getMinimum();
        if (pos > maximum)
          pos = maximum;
        if (pos < minimum)
          pos = minimum;
        scrollpane.getHorizontalScrollBar().setValue(pos);
      }
      catch (ExceptionGarveren ex)
      {
      }
    }
  }
  
  /**
   * Creates a table with the information of the compute two graphs.
   */
  public void createTwoWayTableView(TwoWayGraphInfoModel model)
  {
    // Same scroll-preserving rebuild as createTableView, with one row per LineData3D.
    int pos = scrollpane.getHorizontalScrollBar().getValue();
    scrollpane.setViewportView(null);
    scrollpane.setColumnHeaderView(null);
    if (model != null)
    {
      TableSorter sorter = new TableSorter(model);
      sorter.doubleLargerThanString(true);
      
      JTable dt = new JTable (sorter)
      {
        
        /**
         * All cells are non editable.
         */
        public boolean isCellEditable (int rowIndex, int vColIndex)
        {
          return false;
        }
      };
      dt.getTableHeader().setDefaultRenderer(psw.new RaisedHeader());
      dt.setDefaultRenderer(Double.class, new PrintDoublesRenderer());
      
      sorter.setTableHeader(dt.getTableHeader());
      psw.addTableToScrollPane(dt,scrollpane);
      
      Line3DSelectionListener ll = new Line3DSelectionListener(dt);
      ListSelectionModel rowSM = dt.getSelectionModel();
      dt.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      rowSM.addListSelectionListener(ll);
      
      int maximum = scrollpane.getHorizontalScrollBar().getMaximum();
      int minimum = scrollpane.getHorizontalScrollBar().getMinimum();
      if (pos > maximum)
        pos = maximum;
      if (pos < minimum)
        pos = minimum;
      scrollpane.getHorizontalScrollBar().setValue(pos);
      
      // Selecting the first row at once makes Line3DSelectionListener draw its surface.
      dt.changeSelection(0, 0, false, false);
    }
  }

  /**
   * Auxiliary method.
   *
   * @param cpti parent configuration probability before cpt is changed. Its
   * range is <0,1].
   * @param cptJ child's new cpt probability. Its range is <0,1].
   * @return the absolute difference of the log odds of both probabilities.
   */
  private Double deltaJ(Double cpti, Double cptJ)
  {
    // Absolute difference of log odds. For example, cpti 0.5 (log odds 0) and cptJ 0.8 (log odds
    // ln 4 ≈ 1.386) give 1.386. An input of exactly 0 or 1 gives an infinite or NaN result.
    return (new Double(Math.abs(Math.log(cptJ.doubleValue() / (1 - cptJ.doubleValue())) -
            Math.log(cpti.doubleValue() / (1 - cpti.doubleValue())))));

  }

  /**
   * Calculates the upper bound for a probability value y given cpt's old value
   * and y's sensitivity value.
   *
   * @param cpti parent configuration probability before cpt is changed. Its
   * range is <0,1].
   * @param y new probability value of x.
   * @param sv current value of the sensitivity function.
   * @return upper bound value for the given probability value.
   */
  private Double upperBound(Double cpti, Double y, Double sv)
  {
    // Computes sv*e^Δ / (sv*(e^Δ - 1) + 1), where Δ comes from deltaJ. For example, sv 0.5 with Δ
    // = ln 4 gives 2/2.5 = 0.8.
    Double posiblePcptChild = sv;
    Double Delta = deltaJ(cpti, y);
    return new Double(posiblePcptChild.doubleValue() * Math.pow(2.7182818284590451, Delta.doubleValue()) /
            (posiblePcptChild.doubleValue() * (Math.pow(2.7182818284590451, Delta.doubleValue()) - 1) + 1));
  }

  /**
   * Calculates the lower bound for a probability value y given cpt's old value
   * and y's sensitivity value.
   *
   * @param cpti parent configuration probability before cpt is changed. Its
   * range is <0,1].
   * @param y new probability value of x.
   * @param sv current value of the sensitivity function.
   * @return lower bound value for the given probability value.
   */
  private Double lowerBound(Double cpti, Double y, Double sv)
  {
    // Same form with e^-Δ. For example, sv 0.5 with Δ = ln 4 gives 0.125/0.625 = 0.2, the mirror
    // of the 0.8 upper bound.
    Double posiblePcptChild = sv;
    Double Delta = deltaJ(cpti, y);
    return new Double(posiblePcptChild.doubleValue() * Math.pow(2.7182818284590451, -Delta.doubleValue()) /
            (posiblePcptChild.doubleValue() * (Math.pow(2.7182818284590451, -Delta.doubleValue()) - 1) + 1));
  }

  /**
   * Adds the bound to a line.
   *
   * @param line where the bounds will be added.
   */
  private void addBoundsToLine(Line line, double minimum, double preferred)
  {
    // Sweeps y from 0 up to 1 in steps of 0.001, about a thousand points. Bounds are computed with
    // minimum as the old parameter value and preferred as the sensitivity value, and each is
    // stored as (bound, y).
    Line upperLine = new Line("bound", Color.gray);
    Line lowerLine = new Line("bound", Color.gray);
    double increment = 0.001;
    double y = 0;

    //create upper and lower lines
    while (y <= 1)
    {
      Double upper = upperBound(new Double(minimum), new Double(y), new Double(preferred));
      // Double.equals treats NaN as equal to NaN, unlike ==, so NaN points are skipped. At y = 0
      // the log odds are infinite and the upper bound becomes inf/inf = NaN.
      if (!upper.equals(Double.NaN))
      {
        upperLine.addItem(upper, new Double(y));
      }
      Double lower = lowerBound(new Double(minimum), new Double(y), new Double(preferred));
      if (!lower.equals(Double.NaN))
      {
        lowerLine.addItem(lower, new Double(y));
      }
      y += increment;
    }
    line.setUpperBound(upperLine);
    line.setLowerBound(lowerLine);
  }

  /**
   * Clears combos.
   */
  private void clearAndKeepSelectedHypo()
  {
    initializeCombo(true);
  }

  /**
   * Clears all combos.
   */
  protected void clear()
  {
    // Resetting the hypothesis to -1 empties the state combo through its listener. The graph and
    // cell selections are then cleared, and min/max values and the colour map recomputed.
    initializeCombo(false);
    clearGraph();

    computeValues();
  }

  /**
   * Clears a graph.
   */
  public void clearGraph()
  {
    clearGraph(true);
  }

  /**
   * Clears a graph.
   * @param clearSelectedCells whether the selected cell in the parameter tables
   * should be removed.
   */
  protected void clearGraph(boolean clearSelectedCells)
  {
    // Two-way mode drops the whole 3D plot, while one-way mode removes the lines but keeps the
    // graph. The summary table is emptied in both modes.
    if (twoWayMode())
      graphPanel.removeAll();
    else if (mlg != null)
    {
      mlg.removeLines();
      mlg.repaint();
    }
    graphPanel.repaint();
    rightPanel.repaint();
    createTableView(null);
    
    // Selections are cleared only on request; TwoCellsListener passes false so its new pick
    // survives.
    if (nt != null && clearSelectedCells)
    {
      // Setting the remembered Selection's index to -1 makes the next pick of the same cell
      // unequal to it, so that pick is redrawn.
      if (selected != null)
        selected.clearSelection();
      
      int index = nt.getTable().getSelectedRow();
      if (index != -1)
      {
        nt.getTable().removeRowSelectionInterval(index, index);
      }
      
      index = nt.getTable().getSelectedColumn();
      if (index != -1)
      {
        nt.getTable().removeColumnSelectionInterval(index, index);
      }
    }
  }
  
  /**
   * Fills colorMapValues with one value per CPT cell for the selected parameter node. It starts
   * from null, so any early return leaves no colour map.
   */
  protected void computeColorMapValues()
  {
    colorMapValues = null;
    DiscreteChanceNode hypnode = getSelectedHypothesisNode();
    if (!psw.isSensitivityComputedFor(hypnode))
      return;
    
    if (twoWayMode())
      return;
    
    try
    {
      DiscreteChanceNode varnode = getSelectedVariableNode();
      DiscreteChanceNode hypNode = getSelectedHypothesisNode();
      if (varnode == null || hypNode == null)
        return;

      boolean all = allStatesBox.isSelected();
      Table table = varnode.getTable();
      // The CPT is read as consecutive blocks of one value per state, one block per parent
      // configuration. For example, 12 entries over 3 states give a 4x3 matrix.
      int rows = (int) (table.getSize() / varnode.getNumberOfStates());
      int columns = varnode.getNumberOfStates();

      //create a rows x columns matrix.
      colorMapValues = new float[rows][columns];
      //initialize to 0.
      for (int i = 0; i < rows; i++)
      {
        for (int j = 0; j < columns; j++)
        {
          colorMapValues[i][j] = 0;
        }
      }

      // "All states" visits states 0..n-1, while a single state visits only the selected one.
      int minState = getSelectedState();
      long maxState = minState + 1;
      if (all)
      {
        minState = 0;
        maxState = hypNode.getNumberOfStates();
      }

      // computeMinMax is true whenever more than one state is visited. Cells start at 0, so Min
      // cannot rise above 0 and Max cannot fall below it: values 0.3 and 0.7 give 0.7 under Max
      // and 0 under Min. A single visited state is simply added.
      boolean computeMinMax = ((maxState - minState) != 1);
      for (int line = minState; line < maxState; line++)
      {
        for (int row = 0; row < rows; row++)
        {
          for (int column = 0; column < columns; column++)
          {
            try
            {
              int cellIndex = (row * columns) + column;
              // Constants are fetched per cell and hypothesis state, and the wizard evaluates them
              // at the cell's current probability. Cells whose lookup throws keep 0.
              double[] pto = varnode.getSensitivityConstants(cellIndex, line);
              if (computeMinMax)
              {
                if (minRadio.isSelected())
                {
                  Double val = psw.computeSensitivityValue(pto, table.getDataItem(cellIndex));
                  colorMapValues[row][column] = Math.min(colorMapValues[row][column], val.floatValue());
                }
                else
                {
                  Double val = psw.computeSensitivityValue(pto, table.getDataItem(cellIndex));
                  colorMapValues[row][column] = Math.max(colorMapValues[row][column], val.floatValue());
                }
              }
              else
              {
                colorMapValues[row][column] += psw.computeSensitivityValue(pto, table.getDataItem(cellIndex));
              }
            }
            catch (ExceptionGarveren ex)
            {
            }
          }
        }
      }
    }
    catch (ExceptionGarveren ex)
    {
    }
  }
  
  /**
   * Has effect only in one-way layouts, where mgt is the colour-mapped table. A null matrix is
   * passed through as well.
   */
  protected void updateColormapWithNewValues()
  {
    if (mgt instanceof CustomModeGraphicTable)
    {
      CustomModeGraphicTable g = (CustomModeGraphicTable) mgt;
      g.setData(colorMapValues);
      g.validate();  
      g.repaint();  
    }  
  }

  /**
   * Enables/disables the radio buttons that specifies if the color map based on minimum or
   * maximum values should be used.
   * 
   * @param enabled indicates if the radio buttons should be enabled.
   */
  private void enableRadioButtons(boolean enabled)
  {
    maxRadio.setEnabled(enabled);
    minRadio.setEnabled(enabled);
  }
  
  /**
   * Computes and creates a table view with the two way data concerning the given selected cases.
   * The computation runs in a separate thread.
   * 
   * @param cells are the selected cells corresponding to the chance node.
   */
  private void computeTwoWayMultipleCases(SelectedCells cells, DiscreteChanceNode varnode)
  {
    // Copied into finals for the thread. The second argument receives the hypothesis node at the
    // call site.
    final SelectedCells selectedCells = cells;
    final DiscreteChanceNode hypnode = varnode;
    
    // Nothing happens until two cells, or one cell per table, have been picked.
    if (!cells.twoIndexesSelected())
      return;
    
    Thread t = new Thread()
    {
      public void run()
      {
        // The wizard is disabled while the computation runs, then re-enabled and brought to front
        // even after an exception.
        psw.setEnabled(false);
        
        try
        {
          TableCell selected1 = selectedCells.getSelected1();
          TableCell selected2 = selectedCells.getSelected2();
          Vector lines = new Vector();
          
          
          // Single-table results get running-mean importances per input; for example, |sv1| values
          // 0.4 and 0.2 give importances 0.4 and then 0.3.
          if (!selectedCells.hasTwoTables())
          {
            lines = psw.computeTwoWaySensitivityForSelectedCases(hypnode, selected1, selected2, psp);
            double input1 = 0;
            double input2 = 0;
            int count = 1;

            for (Object line : lines)
            {
              input1 += Math.abs(((LineData3D) line).getSensitivityValue1());
              input2 += Math.abs(((LineData3D) line).getSensitivityValue2());
              ((LineData3D) line).setImportance1(input1 / count);
              ((LineData3D) line).setImportance2(input2 / count);
              ++count;
            }
          }
          else
          {
            lines = psw.computeTwoWayTwoCPTSensitivityForSelectedCases(hypnode, selected1, selected2, psp);
          }
          
          // An empty result leaves the previous results table in place.
          if (lines.size() > 0)
          {
            TwoWayGraphInfoModel model = new TwoWayGraphInfoModel (lines);
            createTwoWayTableView(model);
          }
        }
        catch (Exception e)
        {
          // A failure clears the graph but keeps the cell selections.
          clearGraph(false);
        }
        
        psw.setEnabled(true);
        psw.toFront();
      }
    };
    
    t.start();
  }
  
  /**
   * State -1 means the hypothesis is not instantiated, so the constants are fitted without
   * evidence on it.
   */
  protected double[] getSensitivityConstants(TableCell selected1, TableCell selected2) throws ExceptionGarveren
  {
    return  getSensitivityConstants(selected1, selected2, -1);
  }
  
  /**
   * Calculates two way sensitivity constants giving the selected cells, and also
   * instantiates the hypothesis node if it is needed.
   * 
   * @param selected1 is the first selected parameter cell.
   * @param selected2 is the second selected parameter cell.
   * @param state is the selected hypothesis' node index.
   * @throws ExceptionGarveren
   * @return computed constants.
   */
  protected double[] getSensitivityConstants(TableCell selected1, TableCell selected2, int state)
          throws ExceptionGarveren
  {
    // Fits a bilinear function in two CPT cells by probing. The cells are set to each pair from
    // {0.1, 0.8} x {0.3, 0.7}, the domain's normalization constant is read for each pair, and
    // getConstants solves for the four coefficients.
    double[] newValues = new double[4];
    double[] pmin = new double[4];
    
    // Probe values. The solver's common denominator is (0.8-0.1)*(0.7-0.3) = 0.28, which must not
    // be zero.
    double origalfa = 0.1;
    double alfa = 0.8;
    double orignext = 0.3;
    double next = 0.7;
    
    
    // Cells at exactly 0 or 1 are rejected before any table is changed.
    if (selected1.getValue() == 1.0 || selected1.getValue() == 0.0 ||
        selected2.getValue() == 1.0 || selected2.getValue() == 0.0 )
    {
      throw new ExceptionGarveren(GarverenGUIConstants.get("SA_Error_Extreme_Values"));
    }

    // When the hypothesis is to be instantiated, an uninstantiated decision node among its
    // ancestors aborts the fit with a message naming that node.
    Vector list = psw.getDDNodesNotInstantiated();
    DiscreteChanceNode hypnode = getSelectedHypothesisNode();
    boolean instantiateHypothesis = state != -1;
    if (instantiateHypothesis && list.size() > 0)
    {
      DiscreteDecisionNode node = getUnInitializedDDNode(list, hypnode);
      if (node != null)
      {
        String n = GarverenGUIUtils.getNodeTitle(node);
        throw new ExceptionGarveren(GarverenGUIConstants.get("SA_Error_Decision_Ancestor_Arg0__Not_Initialized",
                                                       new String[] {n}));
      }
    }
    // set parametervariablenode & alpha & beta;
    try
    {
      DiscreteChanceNode varnode = getSelectedVariableNode();
      DiscreteChanceNode varnode1 = getSelectedVariableNode1();
      
      // Order is [0] (0.1,0.3), [1] (0.1,0.7), [2] (0.8,0.3), [3] (0.8,0.7), which getConstants
      // reads as B00, B01, B10, B11.
      newValues[0] = getNormalizationConstant(varnode, varnode1, origalfa, orignext, selected1.getIndex(),
                                              selected2.getIndex(), state);
      // set parametervariablenode & alpha & beta+incremento;
      newValues[1] = getNormalizationConstant(varnode, varnode1, origalfa, next, selected1.getIndex(),
                                              selected2.getIndex(), state);
      // set parametervariablenode & alpha+incremento & beta;
      newValues[2] = getNormalizationConstant(varnode, varnode1, alfa, orignext, selected1.getIndex(),
                                              selected2.getIndex(), state);
      // set parametervariablenode & alpha+incremento & beta+incremento;
      newValues[3] = getNormalizationConstant(varnode, varnode1, alfa, next, selected1.getIndex(),
                                              selected2.getIndex(), state);
      pmin = getConstants(newValues, origalfa, alfa, orignext, next);
    }
    catch (ExceptionGarveren ex)
    {
      // After a failed probe the domain is propagated once more before the exception is rethrown.
      domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
      throw ex;
    }
    return pmin;

  }
  
  /**
   * Returns the first decision node in dd that is an ancestor of the hypothesis. It returns null
   * when none is, or when the hypothesis has no ancestors.
   */
  private DiscreteDecisionNode getUnInitializedDDNode(Vector<DiscreteDecisionNode> dd,
                                                      DiscreteChanceNode hypnode) throws ExceptionGarveren
  {
    NodeList list = hypnode.getAncestors();
    
    if (list == null || list.size() <= 0)
      return null;
    
    for (DiscreteDecisionNode node : dd)
    {
      if (list.contains(node))
        return node;
    }
    
    return null;
  }
  
  /**
   * Snapshots both CPTs, then writes alpha into cellIndex1 and beta into cellIndex2, rescaling
   * each parent configuration. It optionally selects the hypothesis state, propagates and reads
   * the normalization constant. Both the normal path and a failed propagation restore the
   * snapshots, sync the GUI nodes, and retract the hypothesis finding.
   */
  private double getNormalizationConstant(DiscreteNode varnode, DiscreteNode varnode1, double alpha, double beta,
                                          int cellIndex1, int cellIndex2, int hypoState)
          throws ExceptionGarveren
  {
    double[] values = varnode.getTable().getData();
    double[] values1 = varnode1.getTable().getData();
    changeCPTIndex(varnode, alpha, cellIndex1);
    changeCPTIndex(varnode1, beta, cellIndex2);
    
    DiscreteChanceNode hypnode = getSelectedHypothesisNode();
    
    if (hypoState != -1)
    {
      hypnode.selectState(hypoState);
    }
    
    try
    {
      // Marks the hypothesis as not computed before propagating with the probed tables.
      psw.sensitivityComputed(false, hypnode);
      domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
    }
    catch (ExceptionGarveren ex)
    {
      if (hypoState != -1)
      {
        hypnode.retractFindings();
      }
      varnode.getTable().setData(values);
      Node node = psw.networkFrame.getNetworkPanel().getNode(varnode.getName());
      psw.syncDomainToClass(node);
      
      varnode1.getTable().setData(values1);
      Node node1 = psw.networkFrame.getNetworkPanel().getNode(varnode1.getName());
      psw.syncDomainToClass(node1);
      
      throw new ExceptionGarveren(ex.getMessage());
    }
    // Read after propagating with the probed values and before the tables are restored, so it
    // reflects alpha and beta.
    double pListen = domain.getNormalizationConstant();
    if (hypoState != -1)
    {
      hypnode.retractFindings();
    }
    varnode.getTable().setData(values);
    Node node = psw.networkFrame.getNetworkPanel().getNode(varnode.getName());
    psw.syncDomainToClass(node);
    
    varnode1.getTable().setData(values1);
    Node node1 = psw.networkFrame.getNetworkPanel().getNode(varnode1.getName());
    psw.syncDomainToClass(node1);
    
    return pListen;
  }
  
  /**
   * Solves the bilinear sensitivity function constants from the normalization
   * constants computed at the four combinations of the two parameter values.
   */
  private double[] getConstants(double[] newValues, double realalfa, double newalfa, double realbeta,
                                double newbeta)
          throws ExceptionGarveren
  {
    // With B_ab as the constant at (alpha, beta) = (a, b), the coefficients satisfy B =
    // res0*alpha*beta + res1*alpha + res2*beta + res3 exactly at all four probes.
    double[] res = new double[4];

    double B00 = newValues[0];
    double B01 = newValues[1];
    double B10 = newValues[2];
    double B11 = newValues[3];

    // The shared denominator equals (newalfa-realalfa)*(newbeta-realbeta), which is 0.28 for the
    // probe values used.
    res[0] = (B00 - B10 + B11 - B01) /
             (-newalfa * realbeta + realalfa * realbeta + newalfa * newbeta - realalfa * newbeta);
    res[1] = (-newbeta * B00 + newbeta * B10 - B11 * realbeta + B01 * realbeta) /
             (-newalfa * realbeta + realalfa * realbeta + newalfa * newbeta - realalfa * newbeta);
    res[2] = (realalfa * B10 - realalfa * B11 - newalfa * B00 + newalfa * B01) /
             (-newalfa * realbeta + realalfa * realbeta + newalfa * newbeta - realalfa * newbeta);
    res[3] = (B11 * realalfa * realbeta - newbeta * realalfa * B10 - B01 * newalfa * realbeta + newbeta * newalfa * B00) /
             (-newalfa * realbeta + realalfa * realbeta + newalfa * newbeta - realalfa * newbeta);

    return res;
  }
  
  /**
   * Sets cellIndex to alfa and rescales the other entries of its parent configuration so they sum
   * to 1 - alfa. For example, (0.2, 0.5, 0.3) with cell 0 set to 0.8 gives 0.5*0.2/0.8 = 0.125 and
   * 0.3*0.2/0.8 = 0.075.
   */
  private void changeCPTIndex(DiscreteNode varnode, double alfa, int cellIndex)
  {
    if (varnode != null)
    {
      try
      {
        Node node = psw.networkFrame.getNetworkPanel().getNode(varnode.getName());
        psw.syncDomainToClass(node);
        Table table = varnode.getTable();
        long states = varnode.getNumberOfStates();
        int[] indexes = getColumnIndexes((int) states, cellIndex);
        // Get sumIndividuales.
        double sumIndividuales = 0;
        for (int counter = 0; counter < states; counter++)
        {
          sumIndividuales += table.getDataItem(indexes[counter]);
        }
        // Obtain sumParcial
        double sumParcial = sumIndividuales - table.getDataItem(cellIndex);
        // n is the new cell value and m the probability mass left for the configuration's other
        // states.
        double n = alfa;
        double m = 1 - n;
        for (int i = 0; i < states; i++)
        {
          int currentIndex = indexes[i];
          if (currentIndex == cellIndex)
            varnode.getTable().setDataItem(cellIndex, n);
          else
          {
            double newValue;
            double prob = table.getDataItem(currentIndex);
            // If the other entries are all zero, m is split evenly among them; an individual zero
            // entry otherwise stays zero.
            if (sumParcial == 0)
            {
              newValue = (m / (indexes.length - 1));
              varnode.getTable().setDataItem(currentIndex, newValue);
            }
            else if (prob == 0)
            {
              newValue = 0;
              varnode.getTable().setDataItem(currentIndex, newValue);
            }
            else
            {
              newValue = prob * m / sumParcial;
              varnode.getTable().setDataItem(currentIndex, newValue);
            }
          }
        }
        psw.syncDomainToClass(node);
      }
      catch (Exception ex)
      {
        // A failure is only reported in a dialog, and the caller goes on to propagate.
        new GarverenGUIError(ex.getMessage());
      }
    }
  }
  
  /**
   * Flat indices of all states in the same parent configuration as index. With 3 states, index 7
   * is in configuration 2 and yields {6, 7, 8}.
   */
  private int[] getColumnIndexes(int states, int index)
  {
    int[] indexes = new int[states];
    // get parentConfiguration
    int config = (int) Math.floor(index / states);
    // set indexes
    for (int counter = 0; counter < states; counter++)
    {
      indexes[counter] =  config * states + counter;
    }
    return indexes;
  }
  
  /**
   * Appends one case row: the constants for the two picked cells at the selected state, the
   * function value at the picked probabilities, and the surface. Returns lines unchanged when no
   * parameter node is selected.
   */
  public Vector<LineData3D> addLineTo3DGraph (Vector<LineData3D> lines, TableCell selected1, TableCell selected2, int caseNum)
          throws ExceptionGarveren
  {
    DiscreteChanceNode varnode = getSelectedVariableNode();
    if (varnode == null)
      return lines;
    
    double[] constants;
    int selState = getSelectedState();
    constants = varnode.getSensitivityConstants(selected1.getIndex(), selected2.getIndex(), selState);
    double sv = psw.computeSensitivityFunction(constants, selected1.getValue(), selected2.getValue());
    
    double plotData[][] = create3DPlotData(constants, selected1.hasSameParentConfiguration(selected2));
    lines.add(new LineData3D(constants, (String)hypoStateCombo.getItemAt(selState), sv, selected1.getValue(), selected2.getValue(), plotData, caseNum));
    
    return lines;
  }
  
  /**
   * Evaluates the function on the (n-1)x(n-1) grid x, y in {1/n, ..., (n-1)/n}; rows vary the
   * first cell and columns the second. This local pointY shadows the field.
   */
  private double[][] create3DPlotData(double[] constants, boolean hasSameParentConfiguration)
  {
    double increment = 1 / (double) pointsToPlot;
    
    double pointX = increment;
    double pointY = increment;
    
    double[][] result = new double[pointsToPlot - 1][pointsToPlot - 1];
    
    for (int row = 0; row < pointsToPlot - 1; row++)
    {
      for (int column = 0; column < pointsToPlot - 1; column++)
      {
        //cells of the same parent configuration cannot sum above one.
        if (hasSameParentConfiguration)
        {
          // Points on or past the x + y = 1 diagonal get the marker -1, and the tiny margin
          // absorbs rounding. With n = 30, row 14 and column 14 are 0.5 + 0.5 and are masked.
          if (pointX + pointY > 0.99999999999)
          {
            result[row][column] = -1;
          }
          else
          {
            double value = psw.computeSensitivityFunction(constants, pointX, pointY);
            result[row][column] = value;
          }
        }
        else
        {
          double value = psw.computeSensitivityFunction(constants, pointX, pointY);
          result[row][column] = value;
        }
        pointY += increment;
      }
      pointX += increment;
      // The second coordinate restarts for each row.
      pointY = increment;
    }
    return result;
  }
  
  /**
   * Two-table variant: the wizard combines both constant sets at each grid point, and no point is
   * masked.
   */
  protected double[][] create3DPlotData(double[] constants1, double[] constants2)
  {
    double increment = 1 / (double) pointsToPlot;
    
    double pointX = increment;
    double pointY = increment;
    
    double[][] result = new double[pointsToPlot - 1][pointsToPlot - 1];
    
    for (int row = 0; row < pointsToPlot - 1; row++)
    {
      for (int column = 0; column < pointsToPlot - 1; column++)
      {
        double value = psw.computeSensitivityFunction(constants1, constants2, pointX, pointY);
        result[row][column] = value;
        pointY += increment;
      }
      pointX += increment;
      pointY = increment;
    }
    return result;
  }
  
  /**
   * Builds a two-table row tagged with a case number.
   */
  protected LineData3D createLineData(double[] constants1, double[] constants2, String state, 
          double sv, double cpt1, double cpt2, double[][] plotData, int caseNum)
  {
    return new LineData3D(constants1, constants2, state, sv, cpt1, cpt2, plotData, caseNum);
  }
  
  /**
   * Auxiliary method that formats the printing of a double value considering the current
   * precision selected by the user.
   * 
   * @param number is the double value.
   * @return the double value formated as a string object.
   */
  private String printDouble(double number)
  {
    // Formats with the precision from the frame's preferences.
    return GarverenGUIUtils.printDouble(number, psw.networkFrame.guiFrame.preferences.precision);
  }
  
  /**
   * Computes new sensitivity data if the sensitivity analysis has not been computed for the
   * given hypothesis node, or the hypothesis node has changed its value.
   * 
   * @param selectedNode the hypothesis node.
   */
  public void computeSensitivityDataIfNecessary(DiscreteChanceNode selectedNode)
  {
    // computeValues runs every time, so min/max values and the colour map are refreshed even when
    // no new data was computed.
    if (!psw.isSensitivityComputedFor(selectedNode))
      psw.computeSensitivityData(selectedNode);
    
    computeValues();
  }
  
  /**
   * Private class used to create the color chart.
   */
  public class ColorRenderer extends JTextField implements TableCellRenderer
  {

    /**
     * Lines from the graph; rows are mapped to them through the sorter, so swatch colours follow
     * sorting.
     */
    Vector<Line> lines;
    TableSorter sorter;

    /**
     * Constructor.
     */
    public ColorRenderer(Vector<Line> lines, TableSorter sorter)
    {
      super("  ");
      this.lines = lines;
      this.sorter = sorter;
    }

    /**
     * Fills an item of the table with color.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int colIndex)
    {
      // Rows outside the line list keep whatever colour the renderer had before.
      if (lines.size() > rowIndex && rowIndex >= 0)
      {
        int modelIndex = sorter.modelIndex(rowIndex);
        setBackground(lines.elementAt(modelIndex).color);
        // Width is set to the current height to make a square swatch.
        setPreferredSize(new Dimension(getHeight(), getHeight()));
      }
      return this;
    }
  }
  
  /**
   * Without a SelectedCells it highlights the table's own selection; with one, it highlights the
   * recorded picks.
   */
  public class SelectionRenderer extends JLabel implements TableCellRenderer
  {
    
    SelectedCells cells;
    
    public SelectionRenderer ()
    {
      cells = null;
    }
    
    public SelectionRenderer (SelectedCells cells)
    {
      this.cells = cells;
    }
    
    /**
     * Fills an item of the table with color.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int rowIndex, int colIndex)
    {
      // Converts (row, view column) to a flat CPT index as row + rows * (lastVisible -
      // (visibleColumns - column)). For example, 3 rows, 4 visible columns, last visible index 5
      // and column 2 give row + 9.
      int numberOfStates = table.getRowCount();
      int colOffModule1 = ((NodeTableColumnModel) table.getColumnModel()).getVisibleColumns();
      int colOffModule2 = ((NodeTableColumnModel) table.getColumnModel()).getLastVisibleColumnIndex() -
                          (colOffModule1 - colIndex);
      int index = rowIndex + (numberOfStates * colOffModule2);
      
      setText(value.toString());
      setOpaque(true);
      if (cells != null)
      {
        boolean itemSelected;
        if (cells.hasTwoTables())
        {
          // In two-table mode the same flat index exists in both tables, so the table is part of
          // the match.
          itemSelected = cells.isSelected(index, (GenericTable) table);
        }
        else
        {
          itemSelected = cells.isSelected(index);
        }
        if (itemSelected)
        {
          setBackground(table.getSelectionBackground());
        }
        else if (!SettingsParser.getPreferences().useTheme)
        {
          // With a theme active, unselected cells keep the label's earlier background.
          setBackground(Color.white);
        }
      }
      else if (isSelected)
      {
        setBackground(table.getSelectionBackground());
      }
      else if (!SettingsParser.getPreferences().useTheme)
      {
        setBackground(Color.white);
      }
      
      return this;
    }
  }
  
  /**
   * Private class that Inserts the state names in the combo.
   */
  private class HypothesisNodeComboListener implements ItemListener
  {

    /**
     * Wizard node list, looked up by the combo's selected index.
     */
    Vector<DiscreteChanceNode> list;
    GarverenComboBox hypoCombo;
    ParameterSensitivityWizard wiz;

    /**
     * Constructor.
     */
    public HypothesisNodeComboListener(ParameterSensitivityWizard wiz, GarverenComboBox hypoCombo)
    {
      this.wiz = wiz;
      list = wiz.getDCNodeList();
      this.hypoCombo = hypoCombo;
    }

    /**
     * Fills up the node combo of states.
     */
    public void itemStateChanged(ItemEvent e)
    {
      Object source = e.getSource();
      GarverenComboBox box = null;
      if (source instanceof GarverenComboBox)
        box = (GarverenComboBox) source;

      // Each hypothesis change first fires DESELECTED for the old item, which empties the state
      // combo; the SELECTED event for the new item then refills it.
      if (box != null && e.getStateChange() == ItemEvent.DESELECTED)
      {
        hypoCombo.removeAllItems();
        return;
      }

      int index;
      if (box != null && e.getStateChange() == ItemEvent.SELECTED)
      {
        try
        {
          index = box.getSelectedIndex();
          DiscreteChanceNode node = list.get(index);
          boolean computed = false;
          // Sensitivity is computed for a newly chosen node unless selected cases are being
          // analysed.
          if (!selectedCases && !psw.isSensitivityComputedFor(node))
          {
             computed = psw.computeSensitivityData(node);
          }
          Vector states = wiz.getNodeStatesDescription(node);
          Object[] registered = box.getItemListeners();
          // During the refill, state events reach StateComboListener only when data was just
          // computed. The flag is set back to true afterwards.
          triggerStateComboEvent = computed;
          hypoCombo.removeAllItems();
          for (String state : (Vector<String>) states)
          {
            hypoCombo.addItem(state);
          }
          hypoCombo.setSelectedIndex(0);
          hypoCombo.validatePopupWidth();
          triggerStateComboEvent = true;
          // Passing false keeps the CPT cell selection.
          clearGraph(false);
            
          // Without fresh data the muted state combo did nothing, so min/max values are cleared
          // and the colour map is rebuilt here.
          if (!computed)
          {
            wiz.clearMinMaxSensitivityValues();
            computeColorMapValues();
            updateColormapWithNewValues();
          }
        }
        catch (Exception ex)
        {
        }
      }
    }
  }

  /**
   * Private class that recomputes the sensitivity data when a state is selected.
   */
  private class StateComboListener implements ItemListener
  {

    Vector<DiscreteChanceNode> list;
    JComboBox hypoCombo;
    ParameterSensitivityWizard wiz;

    /**
     * Constructor.
     */
    public StateComboListener(ParameterSensitivityWizard wiz, JComboBox hypoCombo)
    {
      this.wiz = wiz;
      list = wiz.getDCNodeList();
      this.hypoCombo = hypoCombo;
    }

    /**
     * When a state is selected, clears the graph and computes the sensitivity data.
     */
    public void itemStateChanged(ItemEvent e)
    {
      // Skipped while the hypothesis listener refills the combo without fresh data.
      if (!triggerStateComboEvent)
        return;
      
      try
      {
        Object source = e.getSource();
        JComboBox box = null;
        if (source instanceof JComboBox)
          box = (JComboBox) source;

        // Only SELECTED events act: the graph and cell picks are cleared, then min/max values and
        // the colour map are recomputed for the new state.
        if (box != null && e.getStateChange() == ItemEvent.SELECTED)
        {
          clearGraph();
          computeSensitivityDataIfNecessary(getSelectedHypothesisNode());
        }
      }
      catch (Exception ex)
      {
      }
    }
  }

  /**
   * Private class that reacts to a change of the parameter variable.
   */
  private class ParameterVariableListener implements ItemListener
  {

    Vector<DiscreteChanceNode> list;
    ParameterSensitivityWizard wiz;

    /**
     * Constructor.
     */
    public ParameterVariableListener(ParameterSensitivityWizard wiz)
    {
      this.wiz = wiz;
      list = wiz.getDCNodeList();
    }

    /**
     * Clears the graph and rebuilds the parameter table.
     */
    public void itemStateChanged(ItemEvent event)
    {
      // Serves both parameter combos. In two-way mode, a clash with the second parameter unticks
      // its checkbox, whose listener rebuilds the table. In one-way mode, data is computed when
      // needed. The table is then rebuilt for the new node.
      if (event.getStateChange() == ItemEvent.SELECTED)
      {
        clearGraph();
        
        if (twoWayMode())
        {
          if (twoParametersBox.isSelected() && 
                  getSelectedVariableNode().equals(getSelectedVariableNode1()))
          {
            twoParametersBox.setSelected(false);
          }
        }
        else
        {
          computeSensitivityDataIfNecessary(getSelectedHypothesisNode());
        }
        
        createTable();
      }
    }
  }
  
  /**
   * Holds one object; the no-argument form holds null.
   */
  class Wrapper
  {
    private Object item;
    
    public Wrapper()
    {
      item = null;
    }
    
    public Wrapper(Object item)
    {
      this.item = item;
    }
    
    public Object getItem()
    {
      return item;
    }
  }

  /**
   * This is a table model that is used to show the parameters information
   * in a table.
   */
  private class GraphInfoModel extends DefaultTableModel
  {

    /**
     * Only sensitivity-function lines of the graph are kept, so bound lines do not appear as rows;
     * the row count is fixed when the model is built.
     */
    Vector<Line> lines;
    int numRows;
    MultipleLineGraph mlg;
    Vector<String> columnNames;
    
    public GraphInfoModel (MultipleLineGraph mlg) throws ExceptionGarveren
    {
      this.mlg = mlg;
      lines = new Vector<Line>();
      for (Line line : mlg.getLines())
      {
        if (line.isSensitivityFunction())
          lines.add(line);
      }
      numRows = lines.size();
      populateColumnNames();
    }

    /**
     * Returns the amount of columns of the model.
     */
    public int getColumnCount()
    {
      // Column 0 is the blank swatch column, followed by the named columns.
      return columnNames.size() + 1;
    }

    /**
     * Returns the amount of rows of the model.
     */
    public int getRowCount()
    {
      return numRows;
    }

    /**
     * Returns a value of the model given its row and column index.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      if (columnIndex == 0)
        return " ";
      
      columnIndex -= 1;
      if (rowIndex >= 0 && rowIndex < lines.size())
      {
        Line line = lines.elementAt(rowIndex);
        Object returnable = null;
        String bounds = "bound";
        double number = -1;
        // Selected-cases mode adds a leading case column and a trailing parameter-importance
        // column, shifting the other columns by one.
        if (selectedCases)
        {
          switch (columnIndex)
          {
            case 0:
              if (line.title != null)
              {
                // The case number is parsed from the line title as a decimal integer.
                return new Integer(line.title);
              }
            case 1:
              returnable = line.getState();
              if (returnable != null)
              {
                return returnable;
              }
              else
              {
                return new String("");
              }
            case 2:
              if (line.getPointY() != null)
              {
                return new Double(line.getPointY().doubleValue());
              }
            case 3:
              if (line.getPointX() != null)
              {
                return new Double(line.getPointX().doubleValue());
              }
            case 4:
              if (line.title != bounds)
              {
                return new Double(line.getAlfa());
              }
            case 5:
              if (line.title != bounds)
              {
                return new Double(line.getBeta());
              }
            case 6:
              if (line.title != bounds)
              {
                return new Double(line.getGama());
              }
            case 7:
              if (line.title != bounds)
              {
                return new Double(line.getDelta());
              }
            case 8:
              if (line.title != bounds)
              {
                return new Double(line.getSensitivityValue());
              }
            case 9:
              returnable = new Double(line.getParameterImportance());
              return returnable;
            default:
              return "error";
          }
        }
        else
        {
          switch (columnIndex)
          {
            case 0:
              returnable = line.getState();
              if (returnable != null)
              {
                return returnable;
              }
              else
              {
                return new String("");
              }
            case 1:
              if (line.getPointY() != null)
              {
                return new Double(line.getPointY().doubleValue());
              }
            case 2:
              if (line.getPointX() != null)
              {
                return new Double(line.getPointX().doubleValue());
              }
            case 3:
              if (line.title != bounds)
              {
                return new Double(line.getAlfa());
              }
            case 4:
              if (line.title != bounds)
              {
                return new Double(line.getBeta());
              }
            case 5:
              if (line.title != bounds)
              {
                return new Double(line.getGama());
              }
            case 6:
              if (line.title != bounds)
              {
                return new Double(line.getDelta());
              }
            case 7:
              if (line.title != bounds)
              {
                return new Double(line.getSensitivityValue());
              }
            default:
              return "error";
          }
        }
      }
      else
        return "error";
    }

    /**
     * Returns the given column's name.
     */
    public String getColumnName(int col)
    {
      if (col == 0)
        return "  ";
      
      col -= 1;
      
      if (columnNames.size() > 0)
        return columnNames.elementAt(col);
      else
        return " ";
    }

    /**
     * Get the class of the given column.
     */
    public Class getColumnClass(int col)
    {
      // The class comes from row 0's value. With no rows, getValueAt returns a String, so
      // String.class is returned.
      Object o = getValueAt(0, col);
      return o.getClass();
    }


    private void populateColumnNames()
    {
      // Names are produced only when there is at least one line; otherwise getColumnName falls
      // back to a blank.
      columnNames = new Vector<String>();
      
      if (lines.size() > 0)
      {
        Line line = lines.elementAt(0);
        
        if (selectedCases)
          columnNames.add(GarverenGUIConstants.get("SA_Case"));
        
        columnNames.add(GarverenGUIConstants.get("SA_State"));
        columnNames.add(GarverenGUIConstants.get("SA_CPT"));
        columnNames.add(GarverenGUIConstants.get("SA_Result"));
        columnNames.add(GarverenGUIConstants.get("SA_Alfa"));
        columnNames.add(GarverenGUIConstants.get("SA_Beta"));
        columnNames.add(GarverenGUIConstants.get("SA_Gamma"));
        columnNames.add(GarverenGUIConstants.get("SA_Delta"));
        columnNames.add(GarverenGUIConstants.get("SA_Sensitivity_Value"));
        if (selectedCases)
          columnNames.add(GarverenGUIConstants.get("SA_Parameter_Importance"));
      }
    }
  }

  private class TwoWayGraphInfoModel extends DefaultTableModel
  {

    /**
     * Rows share the column layout of the first LineData3D.
     */
    Vector<LineData3D> lines;
    int numRows;
    Vector<String> columnNames = new Vector<String>();
    
    public TwoWayGraphInfoModel(Vector<LineData3D> lines) throws ExceptionGarveren
    {
      this.lines = lines;
      numRows = lines.size();
      if (lines != null && lines.size() > 0)
      {
        columnNames = lines.get(0).getDataTitles();
      }
    }

    /**
     * Returns the amount of columns of the model.
     */
    public int getColumnCount()
    {
      return columnNames.size();
    }

    /**
     * Returns the amount of rows of the model.
     */
    public int getRowCount()
    {
      return numRows;
    }

    /**
     * Returns a value of the model given its row and column index.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      // Values come from each row's cached getDataValues vector, by column position.
      if (rowIndex >= 0 && rowIndex < lines.size())
      {
        LineData3D line = lines.elementAt(rowIndex);
        if (line != null)
          return line.getDataValues().get(columnIndex);
      }
      return "error";
    }
    
    /**
     * Gets the plot data of the rows.
     * 
     * @param rowIndex the index of the row.
     * @return the plot data bi-dimensional double array.
     */
    public double[][] getPlotDataForRow (int rowIndex)
    {
      // An out-of-range row gives an empty 0x0 array.
      if (rowIndex >= 0 && rowIndex < lines.size())
      {
        return lines.elementAt(rowIndex).getPlotData();
      }
      return new double[0][0];
    }
    
    /**
     * Gets the data of the selected Line.
     * 
     * @param rowIndex the index of the row.
     * @return the LineData3D.
     */
    public LineData3D getLineData (int rowIndex)
    {
      if (rowIndex >= 0 && rowIndex <= lines.size())
      {
        return lines.elementAt(rowIndex);
      }
      return null;
    }

    /**
     * Returns the given column's name.
     */
    public String getColumnName(int col)
    {
      if (columnNames.size() > 0)
        return columnNames.elementAt(col);
      else
        return " ";
    }

    /**
     * Get the class of the given column.
     */
    public Class getColumnClass(int col)
    {
      Object o = getValueAt(0, col);
      return o.getClass();
    }
  }
  
  /**
   * Parameter listener class.
   */
  private class ParameterListener implements ChangeListener
  {

    /**
     * Selects the node given by the event as the parameter variable.
     */
    public void stateChanged(ChangeEvent e)
    {
      // The event source is a node; it is matched by name against the wizard's list, and the
      // parameter combo is moved to it, which fires ParameterVariableListener. Unmatched names and
      // errors change nothing.
      COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) e.getSource();
      try
      {
        Vector list = psw.getDCNodeList();
        String sn = node.getName();
        int length = list.size();
        for (int i = 0; i < length; i++)
        {
          COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) list.get(i);
          if (sn.equals(n.getName()))
          {
            paraVariableCombo.setSelectedIndex(i);
            break;
          }
        }
      }
      catch (Exception ie)
      {
      }
    }
  }
  
  /**
   * Inner class that listens to the insertion of a new case.
   */
  private class CaseInsertedListener implements ChangeListener
  {

    public CaseInsertedListener()
    {
    }

    /**
     * After inserting a new case it clears the nodes combo.
     */
    public void stateChanged(ChangeEvent e)
    {
      // Keeps the hypothesis unless evidence is now entered on it; restoring the selection refills
      // the state combo.
      clearAndKeepSelectedHypo();
    }
  }
  
  /**
   * Class that efficiently manages the selection of the parameter tables and 
   * the data points when selected cases are being considered.
   */
  class Selection
  {
    /**
     * One-way pick: flat CPT index, its probability and the source table. clearSelection sets the
     * index to -1.
     */
    int index;
    double value;
    GenericTable table;
    
    public Selection(GenericTable table, int index, double value)
    {
      this.table = table;
      this.index = index;
      this.value = value;
    }
    
    public GenericTable getTable()
    {
      return table;
    }
    
    public int getIndex()
    {
      return index;
    }
    
    public double getValue()
    {
      return value;
    }
    
    /**
     * An overload taking Selection, not an override of Object.equals; table, index and value must
     * all match.
     */
    public boolean equals(Selection selection)
    {
      if (selection == null)
        return false;
      
      return (table.equals(selection.getTable()) && index == selection.getIndex() &&
              value == selection.getValue());
    }
    
    public void clearSelection()
    {
      index = -1;
    }
  }
  
  /**
   * Production graph's listener selection.
   */
  public class SelectionListener implements ListSelectionListener
  {

    /**
     * varnode is captured when the table is built, so picks are always read from that table's
     * node.
     */
    GenericTable jt;
    DiscreteChanceNode varnode;

    SelectionListener(GenericTable jt)
    {
      this.jt = jt;
      varnode = getSelectedVariableNode();
    }

    public void valueChanged(ListSelectionEvent e)
    {
      jt.validate();

      ListSelectionModel lsm = (ListSelectionModel) e.getSource();
      // Ignores empty and still-adjusting selections, so a single click normally causes one
      // redraw.
      if (((ListSelectionModel) e.getSource()).isSelectionEmpty() ||
          ((ListSelectionModel) e.getSource()).getValueIsAdjusting())
      {
        return;
      }
      try
      {
        int rowIndex = jt.getSelectedRow();
        int colIndex = jt.getSelectedColumn();
        int numberOfStates = jt.getRowCount();
        
        int colOffModule1 = ((NodeTableColumnModel) jt.getColumnModel()).getVisibleColumns();
        // Same flat-index formula as SelectionRenderer.
        int colOffModule2 = ((NodeTableColumnModel) jt.getColumnModel()).getLastVisibleColumnIndex() -
                            (colOffModule1 - colIndex);
        final int index = rowIndex + (numberOfStates * colOffModule2);
        
        Double selectedCell = null;

        if (rowIndex <= -1 || colIndex <= -1)
        {
          return;
        }

        try
        {
          // A lookup failure leaves selectedCell null and skips the redraw.
          selectedCell = varnode.getTable().getDataItem(index);
        }
        catch (NullPointerException npe)
        {
        }
        catch (ExceptionGarveren ex)
        {
          new GarverenGUIError(ex.getMessage());
        }
        
        if (selectedCell == null)
        {
          return;
        }
        
        Selection selection = new Selection (jt, index, selectedCell.doubleValue());
        
        //if selection hasn't change, don't do anything.
        if (selection.equals(selected))
        {
          return;
        }
        // Recorded before the thread starts, so a repeat event for the same cell is dropped while
        // the redraw runs.
        selected = selection;
        
        if (!psw.isSensitivityComputedFor(getSelectedHypothesisNode()) && !selectedCases)
        {
          computeSensitivityDataIfNecessary(getSelectedHypothesisNode());
        }

        // Set by the thread under the lock, since createGraph and addLineToGraph read pointY.
        final double y = selectedCell.doubleValue();
        // The graph is built on a separate thread, one pick at a time, with the wizard disabled
        // until it is done.
        Thread t = new Thread ()
        {
          public void run()
          {
            synchronized (PsPanel.this)
            {
            pointY = y;
            psw.setEnabled(false);
            // The flat CPT index is the cell index used for the constants.
            createGraph(index);
            psw.enableClearButton(true);
            psp.repaint();
            psw.setEnabled(true);
            }
          }
        };
        t.start();
      }
      catch (NullPointerException npe)
      {
      }
    }
  }
  
  /**
   * Production graph's listener selection.
   */
  public class TwoCellsListener implements ListSelectionListener
  {

    /**
     * FIRST and SECOND tag which table of a two-table view a listener serves. SECOND reads the
     * second node's CPT; FIRST and the default -1 read the first.
     */
    public final static int FIRST = 1;
    public final static int SECOND = 2;
    
    GenericTable jt;
    DiscreteChanceNode varnode;
    DiscreteChanceNode varnode1;
    SelectedCells selected;
    int variable = -1;
    
    /**
     * Both parameter nodes are captured when the table is built.
     */
    TwoCellsListener(SelectedCells selected, GenericTable jt)
    {
      this.jt = jt;
      varnode = getSelectedVariableNode();
      varnode1 = getSelectedVariableNode1();
      this.selected = selected;
    }
    
    TwoCellsListener(SelectedCells selected, GenericTable jt, int tableIndex)
    {
      this.jt = jt;
      varnode = getSelectedVariableNode();
      varnode1 = getSelectedVariableNode1();
      this.selected = selected;
      variable = tableIndex;
    }

    public void valueChanged(ListSelectionEvent e)
    {
      jt.validate();

      ListSelectionModel lsm = (ListSelectionModel) e.getSource();
      if (((ListSelectionModel) e.getSource()).isSelectionEmpty() ||
          ((ListSelectionModel) e.getSource()).getValueIsAdjusting())
      {
        return;
      }
      try
      {
        int rowIndex = jt.getSelectedRow();
        int colIndex = jt.getSelectedColumn();
        int numberOfStates = jt.getRowCount();
        final int colOffModule1 = ((NodeTableColumnModel) jt.getColumnModel()).getVisibleColumns();
        final int colOffModule2 = ((NodeTableColumnModel) jt.getColumnModel()).getLastVisibleColumnIndex() -
                                  (colOffModule1 - colIndex);
        final int index = rowIndex + (numberOfStates * colOffModule2);
        Double selectedCell = null;

        if (rowIndex <= -1 || colIndex <= -1)
        {
          return;
        }
        
        try
        {
          Table table;
          // Chooses the CPT that matches the table this listener serves.
          if (variable == SECOND)
            table = varnode1.getTable();
          else
            table = varnode.getTable();
          
          selectedCell = table.getDataItem(index);
        }
        catch (NullPointerException npe)
        {
        }
        catch (ExceptionGarveren ex)
        {
          new GarverenGUIError(ex.getMessage());
        }
        if (selectedCell != null)
        {
          // Records the pick in the shared SelectedCells, clears the graph while keeping
          // selections, and repaints so the renderer highlights the pair.
          selected.add(new TableCell (index, selectedCell.doubleValue(), rowIndex, colIndex, jt));
          clearGraph(false);
          jt.validate();
          jt.repaint();
        }
      }
      catch (NullPointerException npe)
      {
      }
    }
  }
  
  /**
   * One pick: flat CPT index, its probability, view row and column, and the source table.
   */
  public class TableCell
  {
    int index;
    int row;
    int column;
    double value;
    GenericTable table;
    
    public TableCell (int index, double value, int row, int column, GenericTable table)
    {
      this.index = index;
      this.value = value;
      this.column = column;
      this.row = row;
      this.table = table;
    }
    
    public int getIndex()
    {
      return index;
    }
    
    public double getValue()
    {
      return value;
    }
    
    public int getColumn()
    {
      return column;
    }
    
    public int getRow()
    {
      return row;
    }
    
    public GenericTable getTable()
    {
      return table;
    }
    
    /**
     * True only when both cells are in the same table and other's index lies in this cell's
     * parent-configuration block; with 3 states, index 4 matches 3, 4 and 5.
     */
    public boolean hasSameParentConfiguration (TableCell other)
    {
      GenericTable otherTable = other.getTable();
      
      //if one of the tables is null, it is false.
      if (table == null || otherTable == null)
      {
        return false;
      }
      //same table?
      else if (table.equals(otherTable) || table == otherTable)
      {
        int states = table.getModel().getRowCount();
        int[] indexes = getColumnIndexes(states, index);
        
        //same parent configuration
        for (int cc = 0; cc < indexes.length; cc++)
        {
          if (indexes[cc] == other.getIndex())
          {
            return true;
          }
        }
      }
      
      return false;
    }
  }
  
  /**
   * In one-table mode the list holds up to two picks, oldest first. In two-table mode it always
   * has two slots, 0 for firstTable and 1 for secondTable, null until filled.
   */
  public class SelectedCells
  {
    /**
     * The two-table constructor seeds two null slots, which add later replaces.
     */
    LinkedList<TableCell> list = new LinkedList<TableCell>();
    boolean twoTables = false;
    GenericTable firstTable = null;
    GenericTable secondTable = null;
    
    public SelectedCells()
    {
      
    }
    
    public SelectedCells(JTable table, JTable table1)
    {
      list.add(null);
      list.add(null);
      twoTables = true;
      firstTable = (GenericTable) table;
      secondTable = (GenericTable) table1;
    }
    
    /**
     * One table: a new index is appended and the oldest is dropped past two, so picks 4, 7, 9
     * leave {7, 9}, and repeating a chosen index changes nothing. Two tables: the pick replaces
     * its table's slot.
     */
    public void add (TableCell cell)
    {
      if (twoTables)
      {
        if (cell.getTable().equals(firstTable))
        {
          list.remove(0);
          list.add(0, cell);
        }
        if (cell.getTable().equals(secondTable))
        {
          list.remove(1);
          list.add(1, cell);
        }          
      }
      else
      {
        if (!isSelected(cell.getIndex()))
        {
          list.add(cell);
        }
        
        if (list.size() > 2)
        {
          list.removeFirst();
        }
      }
    }
    
    /**
     * The index-only form returns false in two-table mode, where a table must be given.
     */
    public boolean isSelected(int index)
    {
      if (!twoTables)
        return isSelected(index, null);
      else
        return false;
    }
    
    public boolean isSelected(int index, GenericTable table)
    {
      if (twoTables)
      {
        TableCell c1 = list.get(0);
        TableCell c2 = list.get(1);
        if (c1 != null && table.equals(c1.getTable()) && c1.getIndex() == index)
        {
          return true;
        }
        else if (c2 != null && table.equals(c2.getTable()) && c2.getIndex() == index)
        {
          return true;
        }
      }
      else 
      {
        for (int i = 0; i < list.size(); i++)
        {
          if (list.get(i).getIndex() == index)
            return true;
        }
      }
      return false;
    }
    
    public boolean isSelected(int row, int column)
    {
      if (!twoTables)
        return isSelected(row, column, null);
      else
        return false;
    }
    
    public boolean isSelected(int row, int column, GenericTable table)
    {
      if (twoTables)
      {
        TableCell c1 = list.get(0);
        TableCell c2 = list.get(1);
        if (c1 != null && table.equals(c1.getTable()) && c1.getRow() == row &&
            c1.getColumn() == column)
        {
          return true;
        }
        else if (c2 != null && table.equals(c2.getTable()) && c2.getRow() == row &&
                 c2.getColumn() == column)
        {
          return true;
        }
      }
      else 
      {
        for (int i = 0; i < list.size(); i++)
        {
          TableCell cell = list.get(i);
          if (cell.getRow() == row && cell.getColumn() == column)
            return true;
        }
      }
      return false;
    }
    
    public int size()
    {
      return list.size();
    }
    
    /**
     * True for two non-null slots in two-table mode, or exactly two picks in one-table mode.
     */
    public boolean twoIndexesSelected()
    {
      if (twoTables)
      {
        return (list.get(0) != null && list.get(1) != null);
      }
      return list.size() == 2;
    }
    
    public TableCell getSelected1()
    {
      return getSelected(0);
    }
    
    public TableCell getSelected2()
    {
      return getSelected(1);
    }
    
    /**
     * A missing slot gives null instead of an exception.
     */
    private TableCell getSelected(int index)
    {
      try
      {
        if (list.size() <= index)
          return null;
        
        return list.get(index);
      }
      catch (Exception e)
      {
        return null;
      }
    }
    
    public int getIndex1()
    {
      return getIndex(0);
    }
    
    public int getIndex2()
    {
      return getIndex(1);
    }
    
    /**
     * A missing slot gives -1, and so does a null two-table slot, whose NullPointerException is
     * caught.
     */
    private int getIndex(int index)
    {
      try
      {
        if (list.size() <= index)
          return -1;
        
        return list.get(index).getIndex();
      }
      catch (Exception e)
      {
        return -1;
      }
    }
    
    public boolean hasTwoTables()
    {
      return twoTables;
    }
  }
  
  /**
   * Switching between min and max recomputes the colour map through computeValues.
   */
  class RadioListener implements ActionListener
  {

    /**
     * Constructor.
     */
    public RadioListener()
    {
    }

    /**
     * Recomputes the sensitivity values for the selected hypothesis node.
     */
    public void actionPerformed(ActionEvent e)
    {
      computeSensitivityDataIfNecessary(getSelectedHypothesisNode());
    }
  }
  
  /**
   * Looks up evidence by row index in the wizard's list and marks nodes that have entered
   * evidence.
   */
  class HypothesisComboRenderer extends DefaultListCellRenderer
  {

    Vector<DiscreteChanceNode> nodeList;

    public HypothesisComboRenderer(Vector<DiscreteChanceNode> list)
    {
      setOpaque(true);
      nodeList = list;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      // For index -1, the combo's closed display, the lookup throws and is swallowed, so no marker
      // is shown there.
      int selectedIndex = index;
      boolean hasEvidence = false;
      try
      {
        if (selectedIndex <= nodeList.size() - 1)
          hasEvidence = nodeList.get(selectedIndex).evidenceIsEntered();
      }
      catch (ExceptionGarveren ex)
      {
      }
      catch (Exception e)
      {
      }

      if (hasEvidence)
      {
        setText("<HTML><B><FONT COLOR=RED>(e) </FONT></B><FONT COLOR=BLACK>" +
                value.toString() + "</FONT></HTML>");
        // Without a theme, evidence rows use red when selected and white otherwise.
        if (!SettingsParser.getPreferences().useTheme)
        {
          setBackground(isSelected ? Color.red : Color.white);
          setForeground(isSelected ? Color.white : Color.black);
        }
        return this;
      }

      return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
  }
  
  /**
   * Multiple line graph's listener selection.
   */
  public class LineSelectionListener implements ListSelectionListener
  {

    JTable jt;

    LineSelectionListener(JTable jt)
    {
      this.jt = jt;
    }

    /**
     * Selecting a row adds bounds around the line's point at pointY and highlights the line; an
     * emptied selection removes the highlight.
     */
    public void valueChanged(ListSelectionEvent e)
    {
      ListSelectionModel lsm = (ListSelectionModel) e.getSource();
      int selectedRow;
      if (!((ListSelectionModel) e.getSource()).isSelectionEmpty() &&
          !((ListSelectionModel) e.getSource()).getValueIsAdjusting())
      {
        selectedRow = jt.getSelectedRow();
        TableSorter sorter = (TableSorter) jt.getModel();
        int modelIndex = sorter.modelIndex(selectedRow);
        if (mlg != null)
        {
          Line line = mlg.getLine(modelIndex);
          addBoundsToLine(line, pointY, mlg.getLine(modelIndex).getPointX());
          mlg.selectLine(modelIndex);
        }
      }
      else if (((ListSelectionModel) e.getSource()).isSelectionEmpty() &&
               mlg.hasSelectedLine())
      {
        // Clears the graph highlight once the table selection becomes empty.
        mlg.unselectLine();
      }
    }
  }
  
  public class Line3DSelectionListener implements ListSelectionListener
  {
    
    JTable jt;
    
    Line3DSelectionListener(JTable jt)
    {
      this.jt = jt;
    }
    
    /**
     * Builds a Plot of the selected row's surface over 0..1 on each axis, with the CPT inputs on x
     * and z and the result on y. It marks the picked point and places the Plot in graphPanel.
     */
    public void valueChanged(ListSelectionEvent e)
    {
      ListSelectionModel lsm = (ListSelectionModel) e.getSource();
      int selectedRow;
      if (!((ListSelectionModel) e.getSource()).isSelectionEmpty() &&
          !((ListSelectionModel) e.getSource()).getValueIsAdjusting())
      {
        selectedRow = jt.getSelectedRow();
        TableSorter sorter = (TableSorter) jt.getModel();
        TwoWayGraphInfoModel model = (TwoWayGraphInfoModel) sorter.getTableModel();
        
        int modelIndex = sorter.modelIndex(selectedRow);
        double[][] plotData = model.getPlotDataForRow (modelIndex);
        LineData3D lineData = model.getLineData(modelIndex);
        
        try
        {
          double xa = 0;
          double xb = 1;
          double ya = 0;
          double yb = 1;
          double za = 0;
          double zb = 1;
          
          // Axis labels for x, y and z over their 0..1 ranges.
          ArrayList xPerps = Plot.constructNumberedLabels (0, xa, xb, 5);
          ArrayList yPerps = Plot.constructNumberedLabels (1, ya, yb, 5);
          ArrayList zPerps = Plot.constructNumberedLabels (2, za, zb, 5);
          String inputX = GarverenGUIConstants.get("SA_CPT") + "1";
          String inputY = GarverenGUIConstants.get("SA_Result");
          String inputZ = GarverenGUIConstants.get("SA_CPT") + "2";
          ArrayList y = Plot.constructSurface (plotData, ya, yb);
            
          Plot p = new Plot(y, inputX, inputY, inputZ, 
                            xPerps, yPerps, zPerps,
                  xa, xb, ya, yb, za, zb);
          // The point label uses printDouble, so it follows the user's precision setting.
          p.showPoint(lineData.getCptValue1(),lineData.getResult(), lineData.getCptValue2(),
                  "Point (" + printDouble(lineData.getCptValue1())+", "+
                      printDouble(lineData.getResult())+", "+
                      printDouble(lineData.getCptValue2())+")"
                      );
          
          
          
          graphPanel.removeAll();
          graphPanel.add(p, BorderLayout.CENTER);
          graphPanel.validate();
          graphPanel.repaint();
          rightPanel.repaint();
        }
        catch (Exception ex)
        {
        }
      }
    }
  }
  
  /**
   * Listener that unselects a line from the list in the graph when the user 
   * double clicks on it.
   */
  public class UnselectListener implements MouseListener
  {
    JTable table;
    
    public UnselectListener(JTable jt)
    {
      table = jt;
    }
    
    public void mousePressed(MouseEvent e)
    {
    }
   
    public void mouseReleased(MouseEvent e)
    {
    }
   
    public void mouseEntered(MouseEvent e)
    {
    }
   
    public void mouseExited(MouseEvent e)
    {
    }
   
    /**
     * A click count above one clears the table selection, which LineSelectionListener turns into
     * unselecting the line.
     */
    public void mouseClicked(MouseEvent e)
    {
      if (e.getClickCount() > 1)
      {
        table.clearSelection();
      }
    }
  }
  
  /**
   * One two-way result row. A non-empty constants1 is what marks a two-table row.
   */
  public class LineData3D
  {
    double[] constants;
    double[] constants1 = new double[0];
    String state;
    double result;
    double sv;
    double cptValue1;
    double cptValue2;
    int caseNum;
    double[][] plotData;
    double importance1 = -1;
    double importance2 = -1;
    Vector<Object> columnValues = null;
    
    public LineData3D (double[] constants, String state, double result, double cpt1, double cpt2, 
            double[][] data)
    {
      this.constants = constants;
      // A four-value array is copied into six slots, with the last two 0; other lengths are kept
      // as given.
      if (constants.length == 4)
      {
        this.constants = new double[6];
        for (int i = 0; i < 4; i++)
        {
          this.constants[i] = constants[i];
        }
      }
      this.state = state;
      this.result = result;
      cptValue1 = cpt1;
      cptValue2 = cpt2;
      plotData = data;
      caseNum = -1;
    }
    
    public LineData3D (double[] constants, String state, double result, double cpt1, double cpt2, 
            double[][] data, int caseIndex)
    {
      this.constants = constants;
      if (constants.length == 4)
      {
        this.constants = new double[6];
        for (int i = 0; i < 4; i++)
        {
          this.constants[i] = constants[i];
        }
      }
      this.state = state;
      this.result = result;
      cptValue1 = cpt1;
      cptValue2 = cpt2;
      plotData = data;
      caseNum = caseIndex;
    }
    
    public LineData3D (double[] t1Constants, double[] t2Constants, String state, double result, double cpt1, double cpt2, 
            double[][] data)
    {
      constants = t1Constants;
      constants1 = t2Constants;
      this.state = state;
      this.result = result;
      cptValue1 = cpt1;
      cptValue2 = cpt2;
      plotData = data;
      caseNum = -1;
    }
    
    public LineData3D (double[] t1Constants, double[] t2Constants, String state, double result, double cpt1, double cpt2, 
            double[][] data, int caseIndex)
    {
      constants  = t1Constants;
      constants1 = t2Constants;
      this.state = state;
      this.result = result;
      cptValue1 = cpt1;
      cptValue2 = cpt2;
      plotData = data;
      caseNum = caseIndex;
    }
    
    /**
     * True when second-table constants were supplied.
     */
    public boolean hasTwoTables()
    {
      return constants1.length > 0;
    }
    
    public double[] getConstants()
    {
      return constants;
    }
    
    public double[] getConstants1()
    {
      return constants1;
    }
    
    public String getState()
    {
      return state;
    }
    
    public double getCptValue1()
    {
      return cptValue1;
    }
    
    public double getCptValue2()
    {
      return cptValue2;
    }
    
    public double getResult()
    {
      return result;
    }
    
    public int getCase()
    {
      return caseNum;
    }
    
    public double[][] getPlotData()
    {
      return plotData;
    }
    
    /**
     * One-table rows read alfa, alfa1, beta, gama, gama1 and delta from constants[0..5]. Two-table
     * rows read alfa, beta, gama and delta from constants[0..3] and the "1" variants from
     * constants1.
     */
    public double getAlfa()
    {
      return constants[0];
    }
    
    public double getAlfa1()
    {
      if (hasTwoTables())
        return constants1[0];
      
      return constants[1];
    }
    
    public double getBeta()
    {
      if (hasTwoTables())
        return constants[1];
      
      return constants[2];
    }
    
    public double getBeta1()
    {
      if (hasTwoTables())
        return constants1[1];
      
      // One-table rows have no beta1 or delta1, so NaN is returned.
      return new Double(Double.NaN).doubleValue();
    }
    
    public double getGama()
    {
      if (hasTwoTables())
        return constants[2];
      
      return constants[3];
    }
    
    public double getGama1()
    {
      if (hasTwoTables())
        return constants1[2];
      
      return constants[4];
    }
    
    public double getDelta()
    {
      if (hasTwoTables())
        return constants[3];
      
      return constants[5];
    }
    
    public double getDelta1()
    {
      if (hasTwoTables())
        return constants1[3];
      
      return new Double(Double.NaN).doubleValue();
    }
    
    public double getSensitivityValue1()
    {
      // Computed by the wizard on each call from the constants and both CPT values.
      return psw.computeInput1SensitivityValue(constants, getCptValue1(), getCptValue2());
    }
    
    public double getSensitivityValue2()
    {
      return psw.computeInput2SensitivityValue(constants, getCptValue1(), getCptValue2());
    }
    
    public void setImportance1 (double val)
    {
      importance1 = val;
    }
    
    public void setImportance2 (double val)
    {
      importance2 = val;
    }
    
    public double getImportance1 ()
    {
      return importance1;
    }
    
    public double getImportance2 ()
    {
      return importance2;
    }
    
    /**
     * Must match getDataValues column for column: optional case, state, two CPTs, result, alfa,
     * alfa1, beta, [beta1], gama, gama1, delta. These are followed by delta1 for two tables, or by
     * two sensitivity values plus two importances when a case is set.
     */
    public Vector<String> getDataTitles ()
    {
      Vector<String> data = new Vector<String>();

      if (getCase() != -1)
        data.add(GarverenGUIConstants.get("SA_Case"));
      
      data.add(GarverenGUIConstants.get("SA_State"));
      data.add(GarverenGUIConstants.get("SA_CPT")+"1");
      data.add(GarverenGUIConstants.get("SA_CPT")+"2");
      data.add(GarverenGUIConstants.get("SA_Result"));
      data.add(GarverenGUIConstants.get("SA_Alfa"));
      data.add(GarverenGUIConstants.get("SA_Alfa")+"1");
      data.add(GarverenGUIConstants.get("SA_Beta"));
      if (hasTwoTables())
        data.add(GarverenGUIConstants.get("SA_Beta")+"1");
      data.add(GarverenGUIConstants.get("SA_Gamma"));
      data.add(GarverenGUIConstants.get("SA_Gamma")+"1");
      data.add(GarverenGUIConstants.get("SA_Delta"));
      if (hasTwoTables())
        data.add(GarverenGUIConstants.get("SA_Delta")+"1");
      else
      {
        data.add(GarverenGUIConstants.get("SA_Sensitivity_Value")+"1");
        data.add(GarverenGUIConstants.get("SA_Sensitivity_Value")+"2");
        if (getCase() != -1)
        {
          data.add(GarverenGUIConstants.get("SA_Parameter_Importance")+"1");
          data.add(GarverenGUIConstants.get("SA_Parameter_Importance")+"2");
        }
      }
      
      return data;
    }
    
    public Vector<Object> getDataValues ()
    {
      // Built on the first request and cached, so setImportance1/2 must be called before the table
      // first reads the row, as computeTwoWayMultipleCases does.
      if (columnValues == null)
      {
        columnValues = new Vector<Object>();

        if (getCase() != -1)
          columnValues.add (new Integer(getCase()));
        
        columnValues.add(getState());
        
        columnValues.add (new Double(getCptValue1()));
        columnValues.add (new Double(getCptValue2()));
        columnValues.add (new Double(getResult()));
        columnValues.add (new Double(getAlfa()));
        columnValues.add (new Double(getAlfa1()));
        columnValues.add (new Double(getBeta()));
        if (hasTwoTables())
          columnValues.add (new Double(getBeta1()));
        columnValues.add (new Double(getGama()));
        columnValues.add (new Double(getGama1()));
        columnValues.add (new Double(getDelta()));
        if (hasTwoTables())
          columnValues.add (new Double(getDelta1()));
        else
        {
          columnValues.add (new Double(getSensitivityValue1()));
          columnValues.add (new Double(getSensitivityValue2()));
          if (getCase() != -1)
          {
            columnValues.add (new Double(getImportance1()));
            columnValues.add (new Double(getImportance2()));
          }
        }
      }
      return columnValues;
    }
  }
  
  /**
   * Bound to the SelectedCells of the table that was current when it was attached.
   */
  public class TwoWayComputeListener implements ActionListener
  {
    private SelectedCells cells = null;
    
    public TwoWayComputeListener (SelectedCells selected)
    {
      cells = selected;
    }
    
    public void actionPerformed(ActionEvent e)
    {
      // Does nothing until two cells are picked.
      if (!cells.twoIndexesSelected())
        return;
      
      final DiscreteChanceNode varnode = getSelectedVariableNode();
      final DiscreteChanceNode hypnode = getSelectedHypothesisNode();
      if (varnode == null || hypnode == null)
      {
        psw.setEnabled(true);
        psw.toFront();
        return;
      }
      
      // If sensitivity data cannot be computed, the action stops and the wizard is brought to
      // front.
      if (!psw.isSensitivityComputedFor(hypnode) && !selectedCases)
      {
        if (!psw.computeSensitivityData(hypnode))
        {
          psw.setEnabled(true);
          psw.toFront();
          return;
        }
      }
      
      // Selected cases are computed on a background thread instead.
      if (selectedCases)
      {
        computeTwoWayMultipleCases (cells, hypnode);
        return;
      }
      
      try
      {         
        TableCell selected1 = cells.getSelected1();
        TableCell selected2 = cells.getSelected2();
        Vector lines  = new Vector();
        
        int[] states;
        // "All states" produces one row per hypothesis state; otherwise one row for the selected
        // state.
        if (allStatesBox.isSelected())
        {
          int statesNumber = hypnode.getNumberOfStates();
          states = new int[statesNumber];
          for (int i = 0; i < statesNumber; i++)
          {
            states[i] = i;
          }
        }
        else
        {
          states = new int[1];
          states[0] = getSelectedState();
        }
        
        // Compute plotData
        for (int i = 0; i < states.length; i++)
        {
          double plotData[][];
          double[] constants;
          double sv;
          
          // Two tables: constants with the hypothesis instantiated (state i) and without it (state
          // -1) are both fitted by probing. The domain is then propagated with the restored tables
          // and the wizard's computed flag is cleared.
          if (cells.hasTwoTables())
          {
            double[] constants1;
            
            constants = getSensitivityConstants (selected1, selected2, states[i]);
            constants1 = getSensitivityConstants (selected1, selected2);
            domain.propagate (Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            
            psw.sensitivityComputed(false, hypnode);
            
            sv = psw.computeSensitivityFunction(constants, constants1, selected1.getValue(), selected2.getValue());
            
            plotData = create3DPlotData(constants, constants1);
            lines.add(new LineData3D(constants, constants1, (String)hypoStateCombo.getItemAt(states[i]), sv, selected1.getValue(), selected2.getValue(), plotData));            
          }
          else
          {
            // One table: the API supplies the constants for the two cells directly.
            constants = varnode.getSensitivityConstants(selected1.getIndex(), selected2.getIndex(), states[i]);
            
            sv = psw.computeSensitivityFunction(constants, selected1.getValue(), selected2.getValue());
            
            plotData = create3DPlotData(constants, selected1.hasSameParentConfiguration(selected2));
            lines.add(new LineData3D(constants, (String)hypoStateCombo.getItemAt(states[i]), sv, selected1.getValue(), selected2.getValue(), plotData));
          }
        }
        // No rows leaves the earlier results table unchanged.
        if (lines.size() > 0)
        {
          TwoWayGraphInfoModel model = new TwoWayGraphInfoModel (lines);
          createTwoWayTableView(model);        
        }
      }
      catch (ExceptionGarveren ex)
      {
        // Garveren errors are shown to the user; other failures only clear the graph.
        clearGraph(false);
        new GarverenGUIError(ex.getMessage());        
      }
      catch (Exception ex)
      {
        // Errors of other types only clear the graph, keeping the cell picks.
        clearGraph(false);
      }      
    }
  }
}
