/*
 * A modal dialog for parameter sensitivity analysis on a compiled domain, with tabs for one-way
 * plots, two-way plots and constraints, and a shared bottom area for loading and selecting cases.
 * At construction it snapshots the domain's existing cases into a CaseBank. Clearing and closing
 * restore them from that snapshot. Sensitivity results come from the domain and are tracked by a
 * computed flag plus the target node they belong to. The same-package Node objects on the network
 * panel receive the per-node min, max and average derivative values. Selecting one table row
 * enters that case. Selecting several stores the rows for the batch methods, which loop over the
 * cases, restore the initial case and propagate again.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HAPI.UtilityNode;
import COM.garveren.HGUI.PsPanel.LineData3D;
import COM.garveren.HGUI.PsPanel.TableCell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class ParameterSensitivityWizard extends JDialog {

  private final boolean useChooser = false;

  /**
   * Mode codes handed to the panels. PsPanel is built with PARAMETER_MODE or TWO_WAY_MODE, and
   * setMode/getMode store whichever code a panel sets.
   */
  public static final int CONSTRAINT_MODE = 0;
  public static final int PARAMETER_MODE = 1;
  public static final int TWO_WAY_MODE = 2;
  public static final int INFLUENCE_MODE = 3;

  private GarverenGUIFrame guiFrame;
  protected GarverenProjectFrame projectFrame;

  /**
   * The Domain object that is associated with this Panel
   */
  private Domain domain;

  /**
   * Self reference so anonymous listeners and inner classes can use the dialog as parent component
   * and for toFront/dispose.
   */
  private ParameterSensitivityWizard psw;

  private JPanel influencePanel;
  private JPanel buttonPanel;
  private JPanel bottomPanel;
  private JPanel mainPanel;
  private JTabbedPane tabbedPane;
  private HelpPanel helpPanel;
  private JLabel fileLabel;
  private JLabel numberOfCasesLabel;
  private JButton closeButton;
  private JButton helpButton;
  private JButton caseFileButton;
  private JButton clearButton;
  private JButton dataSourceButton;
  private JScrollPane viewCasePanel;
  /**
   * Built once in the constructor. It is null when the domain has no discrete chance nodes, though
   * checkDomain refuses such domains before this is filled.
   */
  private Vector<DiscreteChanceNode> dcNodes;
  private Vector<DiscreteDecisionNode> ddNodes;
  private int mode;
  /**
   * Together with computedNode, records whether the domain currently holds sensitivity data for
   * one target node. sensitivityComputed is the setter.
   */
  private boolean sensitivityDataComputed = false;
  /**
   * Set only by the two computeSensitivityData overloads. It is true after a successful constraint
   * computation over a node/state list.
   */
  private boolean constraintSensitivityComputed = false;
  PsPanel pspPanel;
  ConstraintsPanel constraintsPanel;
  /**
   * Holds case 0, created by newCase before the domain's cases are copied in, followed by those
   * cases. restoreExistingCases copies back from index 1 onward.
   */
  private CaseBank caseBank;
  /**
   * The target node whose sensitivity data is current. isSensitivityComputedFor compares against
   * it with equals.
   */
  private COM.garveren.HAPI.Node computedNode;
  /**
   * Only one min/max listener is kept, so a later add replaces the earlier one.
   */
  private ChangeListener valueChangeListener;
  private Vector<ChangeListener> caseListeners = new Vector<ChangeListener>();
  private int tabbedHeight;
  PsPanel twoWayPspPanel;
  /**
   * Rows of the case table when more than one is selected. Empty means single-case mode, and the
   * batch methods then loop zero times.
   */
  private int[] selectedRows = new int[] {};

  /**
   * ParameterSensitivityWizard
   *
   * @param projectFrame GarverenProjectFrame
   * @param guiFrame GarverenGUIFrame
   */
  public ParameterSensitivityWizard(GarverenProjectFrame projectFrame,
                                    GarverenGUIFrame guiFrame) {
    // call to super used to pass title..
    super(Garveren.mainFrame, GarverenGUIConstants.get("PSW_Title"), true);
    // psw must be set before the anonymous listeners created below run, since they dispose and
    // refocus through it.
    psw = this;
    this.projectFrame = projectFrame;
    this.guiFrame = guiFrame;
    // The domain comes from the project's belief bar panel. It is checked next, and on failure the
    // constructor returns early without building or showing the dialog.
    domain = this.projectFrame.getBeliefBarPanel().getDomain();
    if (!checkDomain(this.projectFrame)) {
      return;
    }
    // The snapshot is taken before any case or evidence is entered here, so clear and cleanUp can
    // put the domain back as it was.
    storeExistingCases(domain);
    // A thrown exception leaves dcNodes and ddNodes null.
    try {
      dcNodes = getAllDiscreteChanceNodes(domain.getNodes());
      ddNodes = getAllDiscreteDecisionNodes(domain.getNodes());
    }
    catch (ExceptionGarveren ex) {}

    // Create the TabbedPane
    tabbedPane = new JTabbedPane();
    // One help panel is shared by all tabs. HelpListener swaps its page by the selected tab index.
    helpPanel = new HelpPanel(this);
    createConstraintsPanel();
    createPsPanel();
    createTwoWayPsPanel();
    createInfluencePanel();

    // Tab order must match the helpPages array built in createBottomPanel: plot, two-way, then
    // constraints.
    tabbedPane.addTab(GarverenGUIConstants.get("PSW_Tab_Psp"), pspPanel);
    tabbedPane.addTab(GarverenGUIConstants.get("PSW_Tab_Two_Way"),
                      twoWayPspPanel);
    tabbedPane.addTab(GarverenGUIConstants.get("PSW_Tab_Constraints"),
                      constraintsPanel);
    // On every tab switch the plot panel's network panel is closed. Both plot panels are also
    // cleared when the new tab is neither plot tab, which in this tab set means the constraints
    // tab.
    tabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        JTabbedPane pane0 = (JTabbedPane) e.getSource();
        int index = tabbedPane.getSelectedIndex();
        pspPanel.closeNetworkPanel();

        if (index !=
            tabbedPane.indexOfTab(GarverenGUIConstants.get("PSW_Tab_Psp"))
            && index != tabbedPane.indexOfTab(GarverenGUIConstants.get(
            "PSW_Tab_Two_Way"))) {
          pspPanel.clear();
          twoWayPspPanel.clear();
        }
      }
    });

    // The bottom panel must exist before mainPanel adds it below the tabs.
    createButtonPanel();
    createBottomPanel();

    mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    mainPanel.add(tabbedPane);
    mainPanel.add(bottomPanel);

    //Add content pane
    this.setLayout(new GridLayout(1, 1));
    this.getContentPane().add(mainPanel);
    // pack lays out the tabs so their natural height can be read and reused as the minimum height,
    // with a fixed minimum width of 620.
    pack();
    tabbedHeight = tabbedPane.getHeight();
    tabbedPane.setMinimumSize(new Dimension(620, tabbedHeight));

    GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // The close box routes through cleanUp, and so does the Close button. Both paths restore the
    // stored cases and clear listeners before disposal.
    addWindowListener(new CloseListener(domain, this.projectFrame.getNetworkPanel()));
    addComponentListener(new ResizedListener(this));
    // An initial propagation so the panels and the network reflect the domain's current evidence
    // before the modal dialog blocks in setVisible.
    propagate();
    setSize(new Dimension(620, this.getHeight()));
    setVisible(true);
  }

  protected Domain getDomain() {
    return domain;
  }

  protected GarverenProjectFrame getProjectFrame() {
    return projectFrame;
  }

  /**
   * Only windowClosing does work. It calls cleanUp, and DISPOSE_ON_CLOSE then disposes the dialog.
   * The stored domain and networkPanel are not read by any of its methods.
   */
  private class CloseListener
      implements WindowListener {
    private Domain domain;
    private NetworkPanel networkPanel;

    public CloseListener(Domain domain, NetworkPanel networkPanel) {
      this.domain = domain;
      this.networkPanel = networkPanel;
    }

    public void windowActivated(WindowEvent e) {}

    public void windowClosing(WindowEvent e) {
      cleanUp();
    }

    public void windowDeactivated(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    public void windowOpened(WindowEvent e) {}

    public void windowClosed(WindowEvent e) {}
  }

  /**
   * Creates the constraintsPanel
   */
  private void createConstraintsPanel() {
    constraintsPanel = new ConstraintsPanel((Domain) domain, this);
  }

  /**
   * Creates the Sensitivity Plot panel
   */
  private void createPsPanel() {
    pspPanel = new PsPanel(this, PARAMETER_MODE);
  }

  private void createTwoWayPsPanel() {
    twoWayPspPanel = new PsPanel(this, TWO_WAY_MODE);
  }

  /**
   * Creates the influence panel
   */
  private void createInfluencePanel() {
    influencePanel = new JPanel();
  }

  /**
   * Creates the Button panel
   */
  private void createButtonPanel() {
    buttonPanel = new JPanel();
  }

  /**
   * Creates the Bottom panel, common to all tabs
   */
  private void createBottomPanel() {
    // Builds a file/case-count header above a scrollable case table, with Help on the left and
    // data source, Clear and Close on the right. The table itself is added later by showData or
    // the case file loader.
    JPanel labelPanel;

    JPanel outerBottomPanel = new JPanel(new BorderLayout());
    outerBottomPanel.setBorder(BorderFactory.createEtchedBorder());
    bottomPanel = new JPanel(new BorderLayout());
    bottomPanel.setBorder(BorderFactory.createEtchedBorder());

    viewCasePanel = new JScrollPane();
    viewCasePanel.setPreferredSize(new Dimension(500, 150));
    viewCasePanel.getViewport().setBackground(Color.white);

    fileLabel = new JLabel(GarverenGUIConstants.get("AW_Data_file") + ": " +
                           "---");
    numberOfCasesLabel = new JLabel(GarverenGUIConstants.get(
        "AW_Data_number_of_cases") + "0",
                                    SwingConstants.RIGHT);
    labelPanel = new JPanel(new GridLayout(1, 2));
    labelPanel.add(fileLabel);
    labelPanel.add(numberOfCasesLabel);
    outerBottomPanel.add(labelPanel, BorderLayout.NORTH);
    outerBottomPanel.add(viewCasePanel, BorderLayout.CENTER);
    bottomPanel.add(outerBottomPanel, BorderLayout.CENTER);

    JPanel bp = new JPanel(new BorderLayout());
    helpButton = new JButton(GarverenGUIConstants.get("help_button"));
    helpButton.setAlignmentX(SwingConstants.LEFT);
    // Help pages are indexed by tab position, so this order must follow the addTab order in the
    // constructor.
    String[] helpPages = {GarverenGUIConstants.get("SA_Sensitivity_help_page"),
        GarverenGUIConstants.get("SA_Two_Way_Sensitivity_help_page"),
        GarverenGUIConstants.get("SA_Constraints_help_page")};
    helpButton.addActionListener(new HelpListener(helpPages));
    closeButton = new JButton(GarverenGUIConstants.get(
        "CLOSE_BUTTON_LABEL"));
    closeButton.setAlignmentX(SwingConstants.RIGHT);
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // cleanUp runs before dispose so the domain's cases and evidence are restored while the
        // dialog's objects still exist.
        cleanUp();
        psw.dispose();
      }
    });
    clearButton = new JButton(GarverenGUIConstants.get("SA_Clear"));
    clearButton.setToolTipText(GarverenGUIConstants.get("SA_ToolTip_Clear"));
    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clear();
      }
    });
    dataSourceButton = new JButton(GarverenGUIConstants.get(
        "AW_Data_database"));
    dataSourceButton.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Select_File"));
    dataSourceButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The learning wizard reports loaded data back through DomainCasesListener, which ends in
        // showData.
        LearningWizard lw = new LearningWizard(psw, guiFrame.preferences,
                                               domain, new DomainCasesListener());
        lw.setLocation(100, 100);
        lw.setVisible(true);
      }
    });

    bp.add(helpButton, BorderLayout.WEST);
    JPanel bp2 = new JPanel(new GridLayout(1, 3));
    bp2.add(dataSourceButton);
    bp2.add(clearButton);
    bp2.add(closeButton);
    bp.add(bp2, BorderLayout.EAST);

    bottomPanel.add(bp, BorderLayout.SOUTH);
  }

  protected void enableClearButton(boolean b) {
    clearButton.setEnabled(b);
  }

  /**
   * getAllDiscreteChanceNodes
   *
   * @return Vector
   */
  private Vector<DiscreteChanceNode> getAllDiscreteChanceNodes(
      NodeList nodes) {
    Vector<DiscreteChanceNode> dcNodes = new Vector<DiscreteChanceNode>();

    // Collects chance nodes by runtime type. An empty result is returned as null rather than as an
    // empty Vector.
    for (COM.garveren.HAPI.Node node : nodes) {
      if (node instanceof DiscreteChanceNode) {
        dcNodes.add((DiscreteChanceNode) node);
      }
    }
    if (dcNodes.size() == 0) {
      return null;
    }
    return dcNodes;
  }

  /**
   * getAllDiscreteDecisionNodes
   *
   * @return Vector
   */
  private Vector<DiscreteDecisionNode> getAllDiscreteDecisionNodes(
      NodeList nodes) throws ExceptionGarveren {
    Vector<DiscreteDecisionNode> ddNodes = new Vector<DiscreteDecisionNode>();

    // Unlike the chance-node version, an empty result stays an empty Vector.
    for (COM.garveren.HAPI.Node node : nodes) {
      if (node instanceof DiscreteDecisionNode) {
        ddNodes.add((DiscreteDecisionNode) node);
      }
    }
    return ddNodes;
  }

  /**
   * Returns a Vector with all discrete chance nodes
   *
   * @return Vector
   */
  public Vector<DiscreteChanceNode> getDCNodeList() {
    return dcNodes;
  }

  /**
   * Returns a Vector with all discrete decision nodes not instantiated
   *
   * @return Vector
   */
  public Vector<DiscreteDecisionNode> getDDNodesNotInstantiated() throws ExceptionGarveren{
    // Filters the decision nodes captured at construction by whether evidence is entered now. The
    // result changes as cases are entered and retracted.
    Vector<DiscreteDecisionNode> nodes = new Vector<DiscreteDecisionNode>();
    for (DiscreteDecisionNode node : ddNodes) {
        if (!node.evidenceIsEntered())
           nodes.add(node);
    }
    return nodes;
  }

  /**
   * Returns the state labels of the given node, or null if there are none
   *
   * @param dcNode DiscreteChanceNode
   * @return Vector
   */
  protected Vector<String> getNodeStatesDescription(DiscreteChanceNode dcNode) {
    Vector<String> strings = new Vector<String>();
    try {
      // An exception part way through stops the loop. The labels gathered so far are still
      // returned, or null if there were none.
      int s = dcNode.getNumberOfStates();
      for (int i = 0; i < s; i++) {
        strings.add(GarverenGUIUtils.getNodeStateLabel(dcNode, i));
      }
    }
    catch (ExceptionGarveren ex) {}
    if (strings.size() == 0) {
      return null;
    }
    return strings;
  }

  /**
   * setMode
   *
   * @param mode int
   */
  protected void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * getMode
   *
   * @return int
   */
  protected int getMode() {
    return mode;
  }

  private class HelpListener
      implements ActionListener {
    String[] helpPages;

    public HelpListener(String[] pages) {
      helpPages = pages;
    }

    /**
     * The selected tab picks the help page. For a dialog at x=100 with width 620 and a 300-wide
     * help panel, 100-300=-200 is under 5, so the panel goes right at 720. If 720+300 exceeds the
     * screen width minus 5, x falls back to 5.
     */
    public void actionPerformed(ActionEvent e) {
      int tabIndex = tabbedPane.getSelectedIndex();
      if (tabIndex >= 0 && tabIndex < helpPages.length) {
        helpPanel.setHelpPage(helpPages[tabIndex]);
        if (!helpPanel.isVisible()) {
          // get desired help panel location
          int helpX = getX() - helpPanel.getWidth();
          if (helpX < 5) {
            helpX = getX() + getWidth();
            if (helpX + helpPanel.getWidth() >
                Toolkit.getDefaultToolkit().getScreenSize().width - 5) {
              // too large to fit on either side of window - force within bounds of screen
              helpX = 5;
            }
          }

          helpPanel.setLocation(helpX, getY());
          helpPanel.setVisible(true);
        }
      }
    }
  }

  /**
   * Three checks in order: project in run mode with a compiled domain, domain not compressed, and
   * at least one discrete chance node. Each failure shows its own message and returns false.
   */
  private boolean checkDomain(GarverenProjectFrame projectFrame) {
    boolean result = false;
    try {
      if (!projectFrame.runMode || domain == null ||
          !domain.isCompiled()) {
        JOptionPane.showMessageDialog(this,
                                      GarverenGUIConstants.get(
                                          "AW_Dialog_domain_error"));
        return false;
      }
      result = true;

      if (domain.isCompressed()) {
    	  JOptionPane.showMessageDialog(this,
    			  GarverenGUIConstants.get(
    			  "AW_Dialog_domain_compressed_error"));
    	  return false;
      }
      result = true;

      boolean found = false;
      for (COM.garveren.HAPI.Node node : domain.getNodes()){
        if (node instanceof DiscreteChanceNode)
            found = true;
      }
      if (!found) {
        JOptionPane.showMessageDialog(this,
                                      GarverenGUIConstants.get(
                                          "AW_Dialog_domain_no_dcc_nodes"));
        return false;
      }
      result = true;
    }
    catch (ExceptionGarveren ex) {
      new GarverenGUIError(ex);
    }
    return result;
  }

  /**
   * Takes four constants (a, b, c, d) and returns (a·d − b·c)/(c·x0 + d)², the derivative at x0 of
   * (a·x + b)/(c·x + d). For {1, 0, 1, 1} at x0=0.5 this is 1/1.5² ≈ 0.444. Double.MAX_VALUE marks
   * a null or wrong-length array.
   */
  protected double computeSensitivityValue(double[] constants, double x0) {
    double result;
    if ((constants == null) || (constants.length != 4)) {
      return Double.MAX_VALUE;
    }
    result = (constants[0] * constants[3] - constants[1] * constants[2]) /
        ( (constants[2] * x0 + constants[3]) *
         (constants[2] * x0 + constants[3]));
    // Double.equals treats NaN as equal to NaN, so a 0/0 result becomes 0. A zero denominator with
    // a non-zero numerator gives an infinity, which is returned as is.
    if (new Double(result).equals(Double.NaN)) {
      result = 0;
    }
    return result;
  }

  /**
   * computeInput1SensitivityValue
   * Compute the X axis value of the plane tangent
   *
   * @param constants double[]
   * @param x0 double
   * @param y0 double
   * @return double
   */
  protected double computeInput1SensitivityValue(double[] constants, double x0, double y0) {
    // No length check here. The array must hold at least six constants for the function (a·x + b·y
    // + c)/(d·x + e·y + f), or indexing throws.
    double a = constants[0];
    double b = constants[1];
    double c = constants[2];
    double d = constants[3];
    double e = constants[4];
    double f = constants[5];

    // Partial derivative in x. Expanding a(dx+ey+f) − d(ax+by+c) leaves (ae − bd)·y + af − cd over
    // the squared denominator, so x0 only appears below the line.
    return ((a * e - b * d) * y0 + a * f - c * d) /
          ((Math.pow(d * x0 + e * y0 + f, 2)));
  }

  /**
   * computeInput2SensitivityValue
   * Compute the Y axis value of the tangent plane.
   *
   * @param constants double[]
   * @param x0 double
   * @param y0 double
   * @return double
   */
  protected double computeInput2SensitivityValue(double[] constants, double x0, double y0) {
    double a = constants[0];
    double b = constants[1];
    double c = constants[2];
    double d = constants[3];
    double e = constants[4];
    double f = constants[5];

    // Partial derivative in y of the same function. b(dx+ey+f) − e(ax+by+c) leaves (bd − ae)·x +
    // bf − ec, so y0 only appears below the line.
    return ((b * d - a * e) * x0 + b * f - e * c) /
          ((Math.pow(d * x0 + e * y0 + f, 2)));
  }

  /**
   * Evaluates (c0·x + c1·y + c2)/(c3·x + c4·y + c5) with both inputs clamped to [0,1]. For
   * {1,0,0,1,0,1} and x0=2, x is clamped to 1 and the value is 1/2 = 0.5.
   */
  protected double computeSensitivityFunction(double[] constants,
                                              double x0, double y0) {
    double xx = (x0 < 0.0 ? 0.0 : (x0 > 1.0 ? 1.0 : x0));
    double yy = (y0 < 0.0 ? 0.0 : (y0 > 1.0 ? 1.0 : y0));
    if ((constants == null) || (constants.length != 6)) {
        return Double.MAX_VALUE;
    }
    double val = (constants[0] * xx + constants[1] * yy + constants[2]) /
                  (constants[3] * xx + constants[4] * yy + constants[5]);
    // The result is clamped to [0,1]. A NaN passes the clamp unchanged because both comparisons
    // are false, which is why the NaN test comes after it.
    val = val < 0 ? 0 : (val > 1 ? 1 : val);
    if (new Double(val).equals(Double.NaN)) {
      val = 0.0;
    }
    return val;
  }

  /**
   * Combines two four-constant sets into a bilinear ratio. Each set gives a·x·y + b·x + c·y + d,
   * the first as numerator and the second as denominator, with inputs and result clamped to [0,1]
   * and NaN turned into 0.
   */
  protected double computeSensitivityFunction(double[] constants,double[] constants2,
                                              double x0, double y0) {
    double xx = (x0 < 0.0 ? 0.0 : (x0 > 1.0 ? 1.0 : x0));
    double yy = (y0 < 0.0 ? 0.0 : (y0 > 1.0 ? 1.0 : y0));


    if ((constants == null) || (constants.length != 4)||
        (constants2 == null) || (constants2.length != 4)) {
        return Double.MAX_VALUE;
    }

    double a1 = constants[0];
    double a2 = constants2[0];
    double b1 = constants[1];
    double b2 = constants2[1];
    double c1 = constants[2];
    double c2 = constants2[2];
    double d1 = constants[3];
    double d2 = constants2[3];

    // Example: constants {0,1,0,0} and constants2 {0,0,0,1} at x=0.3, y=0.7 give 0.3/1 = 0.3.
    double a = (a1 * xx * yy + b1 * xx + c1 * yy + d1);
    double b = (a2 * xx * yy + b2 * xx + c2 * yy + d2);

    double val = a/b;
    val = val < 0 ? 0 : (val > 1 ? 1 : val);
    if (new Double(val).equals(Double.NaN)) {
      val = 0.0;
    }
    return val;
  }

  /**
   * Shows errors to the user, unlike the batch methods, which pass false.
   */
  public boolean computeSensitivityData(DiscreteChanceNode targetNode){
      return computeSensitivityData(targetNode, true);
  }

  public boolean computeSensitivityData(DiscreteChanceNode targetNode, boolean showError) {
    // Both flags are reset first, so any early return or failure reports false and leaves no stale
    // target recorded.
    sensitivityComputed(false, targetNode);
    constraintSensitivityComputed = false;
    if (targetNode != null) {
      try {
        if (!checkDomain(projectFrame)) {
          return false;
        }
        // Sensitivity data is computed against a propagated domain. Pending evidence is propagated
        // with sum equilibrium in normal evidence mode first.
        if (domain.evidenceToPropagate()) {
          domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
          if(showError)
             propagationUpdate();
        }
        // A target with evidence entered is refused. In batch runs this silently skips the case,
        // and the caller draws no line for it.
        if (targetNode.evidenceIsEntered()) {
          sensitivityComputed(false, targetNode);
          if(showError)
            new GarverenGUIError(GarverenGUIConstants.get(
                "SA_Cant_Compute_Evidence_Entered",
                new String[] {GarverenGUIUtils.getNodeTitle(targetNode)}));
        }
        else {
          // The node list repeats the target once per state, paired with states 0..n−1. For a
          // three-state target this gives nodes [T,T,T] and states [0,1,2], so data is computed
          // for every state in one call.
          NodeList nodes = new NodeList();
          Vector<Integer> v = new Vector<Integer>();
          for (int i = 0; i < targetNode.getNumberOfStates(); i++) {
            nodes.add(targetNode);
            v.add(i);
          }
          Object[] oo = v.toArray();
          int[] states = new int[nodes.size()];
          for (int i = 0; i < states.length; i++)
            states[i] = ((Integer) oo[i]).intValue();
          domain.computeSensitivityData(nodes, states);
          sensitivityComputed(true, targetNode);
        }
      }
      catch (ExceptionGarveren ex) {
        sensitivityComputed(false, targetNode);
        if(showError){
            projectFrame.repaint();
            new GarverenGUIError(ex.getMessage());
        }
      }
    }
    // Returns the flag rather than a local, so it is true only when domain.computeSensitivityData
    // returned normally.
    return sensitivityDataComputed;
  }

  /**
   * Draws one line per selected case. Each case is entered, sensitivity is computed without
   * dialogs, and a line is added in the next color. The color index counts only cases that
   * succeeded, so skipped cases leave no gaps in the palette.
   */
  public void computeSensitivityForSelectedCases(DiscreteChanceNode node, int count, PsPanel psp) {
    psp.clearGraph(false);
    int non_zerocount = 0;
    ProgressMonitor progressMonitor = new ProgressMonitor(psw,
                                                          GarverenGUIConstants.
                                                          get("SA_Computing_Across_Cases")
                                                          , "", 0, selectedRows.length);
    progressMonitor.setMillisToDecideToPopup(0);
    boolean isCanceled = false;
    // Cancellation is checked after each case, and the loop condition stops before the next one.
    // Per-case exceptions are swallowed so one bad case does not end the run.
    for (int i = 0; ( (i < selectedRows.length) && (!isCanceled)); i++) {
      progressMonitor.setProgress(i);
      progressMonitor.setNote(GarverenGUIConstants.get("SA_Case") + " : " + i);
      try {
        // enterCase is called on top of whatever evidence is already in the domain.
        // FileCaseListener retracts findings and enters the initial case before storing a
        // multi-row selection.
        domain.enterCase(selectedRows[i]);
        if (computeSensitivityData(node, false)) {
          Color color = psp.getColor(non_zerocount++);
          psp.addLineToGraph(count, "" + selectedRows[i], color);
        }
        if (progressMonitor.isCanceled()) {
          psw.toFront();
          progressMonitor.close();
          isCanceled = true;
        }
      }
      catch (Exception e) {
      }
    }
    psw.toFront();
    progressMonitor.close();
    psp.createTableView();
    try {
      // Restores the single-case view. The computed flag is reset because the data belonged to the
      // last case, then findings are retracted, CaseBank case 0 is re-entered and the domain is
      // propagated.
      sensitivityComputed(false, node);
      retractFindings();
      enterInitialCase();
      propagate();
      guiFrame.repaint();
    }
    catch (Exception e) {
    }
  }

  /**
   * Builds one 3D line per selected case from two constant sets read from the panel for the chosen
   * x/y table cells. The sensitivity is evaluated at the cells' current values. Cases whose target
   * has evidence are skipped, and the cancel check only runs for cases that were processed.
   */
  public Vector<LineData3D> computeTwoWayTwoCPTSensitivityForSelectedCases(DiscreteChanceNode
                                                                         targetNode,
                                                                         TableCell xColumn
                                                                         , TableCell
                                                                         yColumn,
                                                                         PsPanel psp) {

    psp.clearGraph(false);

    Vector<LineData3D> lines = new Vector<LineData3D>();

    ProgressMonitor progressMonitor = new ProgressMonitor(psw,
        GarverenGUIConstants.
        get("SA_Computing_Across_Cases")
        , "", 0, selectedRows.length);
    progressMonitor.setMillisToDecideToPopup(0);
    boolean isCanceled = false;
    for (int i = 0; ( (i < selectedRows.length) && (!isCanceled)); i++) {
      progressMonitor.setProgress(i);
      progressMonitor.setNote(GarverenGUIConstants.get("SA_Case") + " : " + i);
      try {
        domain.enterCase(selectedRows[i]);
        if (!targetNode.evidenceIsEntered()) {
          // The overload with the selected state and the one without supply the numerator and
          // denominator constant sets for computeSensitivityFunction.
          double[] constants = psp.getSensitivityConstants(xColumn, yColumn,
              psp.getSelectedState());
          double[] constants_other = psp.getSensitivityConstants(xColumn, yColumn);
          domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

          double sensitivity = computeSensitivityFunction(constants, constants_other, xColumn.getValue(), yColumn.getValue());
          double[][] sample = psp.create3DPlotData(constants, constants_other);
          LineData3D ld = psp.createLineData(constants, constants_other,
                                             psp.getSelectedStateName(),
                                             sensitivity,
                                             xColumn.getValue(),
                                             yColumn.getValue(), sample, selectedRows[i]);
          lines.add(ld);
          if (progressMonitor.isCanceled()) {
          	psw.toFront();
          	progressMonitor.close();
          	isCanceled = true;
          }
        }
      }
      catch (Exception e) {
      }
    }
    psw.toFront();
    progressMonitor.close();
    try {
      sensitivityComputed(false, targetNode);
      retractFindings();
      enterInitialCase();
      propagate();
      guiFrame.repaint();
    }
    catch (
        Exception e) {}
    // Lines are returned even when cancelled, holding the cases finished so far. The domain has
    // already been reset to the initial case by then.
    return lines;
  }

  /**
   * Same per-case loop as the one-way batch, but each successful case is added to the 3D graph.
   * The panel returns the updated line collection, which is reassigned each time.
   */
  public Vector<LineData3D> computeTwoWaySensitivityForSelectedCases(DiscreteChanceNode targetNode, TableCell xColumn, TableCell yColumn,
                    PsPanel tspPanel) {

        tspPanel.clearGraph(false);
        // Declaring variables to use when computing the lines

        Vector lines = new Vector();
        // Compute the sensitivity for each selected case

        ProgressMonitor progressMonitor = new ProgressMonitor(psw,
                    GarverenGUIConstants.get("SA_Computing_Across_Cases"), "", 0,
                    selectedRows.length);
        progressMonitor.setMillisToDecideToPopup(0);
        boolean isCanceled = false;

        for (int i = 0; i < selectedRows.length && !isCanceled; i++) {

            progressMonitor.setProgress(i);
            progressMonitor.setNote(GarverenGUIConstants.get("SA_Case") + " : " + i);

            try {
                domain.enterCase(selectedRows[i]);
                if (computeSensitivityData(targetNode, false)) {
                    lines = tspPanel.addLineTo3DGraph(lines, xColumn, yColumn, selectedRows[i]);
                }
                if (progressMonitor.isCanceled()) {
                	psw.toFront();
                    progressMonitor.close();
                    isCanceled = true;
                }
            } catch (Exception e) {
            }
        }

        psw.toFront();
        progressMonitor.close();

        // restore the initial state and repaint

        try {
            sensitivityComputed(false, targetNode);
            retractFindings();
            enterInitialCase();
            propagate();
            guiFrame.repaint();
        } catch (Exception e) {
        }

        return lines;
    }

  /**
   * Constraint computation over explicit node/state pairs. Any node with evidence entered blocks
   * the whole computation, and all such node titles go into the error message.
   */
  public boolean computeSensitivityData(NodeList nodes, int[] states) {
    constraintSensitivityComputed = false;
    // Stored min/max values are reset without notifying listeners, since they no longer match the
    // data about to be computed.
    clearMinMaxSensitivityValues(false);
    sensitivityComputed(false, null);

    try {
      if (!checkDomain(projectFrame)) {
        return false;
      }
      if (domain.evidenceToPropagate()) {
        domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
        propagationUpdate();
      }

      NodeList nodeList = getNodesWithEvidence(nodes);

      if (nodeList == null) {
        // An empty node list, or a state array of a different length, makes the method return
        // false without any message.
        if (nodes.size() > 0 && states.length == nodes.size()) {
          domain.computeSensitivityData(nodes, states);
          constraintSensitivityComputed = true;
        }
      }
      else {
        constraintSensitivityComputed = false;
        projectFrame.repaint();
        String[] message = new String[nodeList.size()];
        int i = -1;
        for (COM.garveren.HAPI.Node n : nodeList)
            message[++i] = GarverenGUIUtils.getNodeTitle(n);
        new
            GarverenGUIError(GarverenGUIConstants.get(
            "SA_Cant_Compute_Evidence_Entered",
            message));
      }
    }
    catch (ExceptionGarveren ex) {
      constraintSensitivityComputed = false;
      projectFrame.repaint();
      new GarverenGUIError(ex.getMessage());
    }

    return constraintSensitivityComputed;
  }

  /**
   * Returns null instead of an empty list when no node has evidence. computeSensitivityData tests
   * for that null.
   */
  protected NodeList getNodesWithEvidence(NodeList nodes) throws ExceptionGarveren {
    NodeList nodeList = new NodeList();
    for (COM.garveren.HAPI.Node node : nodes)
      if (node.evidenceIsEntered())
        nodeList.add(node);
    if (nodeList.size() == 0) {
      nodeList = null;
    }
    return nodeList;
  }

  /**
   * For one target state, goes over every discrete chance node's table. Each entry's derivative at
   * its current probability is computed, and the max, min and mean absolute value are written to
   * the matching network-panel Node. Node here is the same-package type, looked up by the API
   * node's name. Nothing is computed unless sensitivity data is current for this exact node.
   */
  protected void computeMinMaxSensitivtyValues(DiscreteChanceNode node,
                                               int targetState) throws
      ExceptionGarveren {
    if (!isSensitivityComputedFor(node)) {
      clearMinMaxSensitivityValues(true);
      return;
    }
    clearMinMaxSensitivityValues(false);
    for (DiscreteChanceNode dcn: dcNodes) {
      if (dcn != null) {
        double sensitivityValue;
        double maxSensitivityValue = -Double.MAX_VALUE;
        double minSensitivityValue = Double.MAX_VALUE;
        double avgSensitivityValue = 0.0;

        // Example: entries with derivatives 0.2 and −0.5 give max 0.2, min −0.5 and average
        // (0.2+0.5)/2 = 0.35. Sentinel results are left out of max and min but still added to the
        // sum.
        int totalCount = dcn.getTable().getSize();
        int validCount = totalCount;
        for (int j = 0; j < totalCount; j++) {
          try {
            sensitivityValue = computeSensitivityValue(dcn.
                getSensitivityConstants(j, targetState),
                                                       dcn.getTable().getDataItem(j));

            if (sensitivityValue != Double.MAX_VALUE) {
              if (sensitivityValue > maxSensitivityValue)
                maxSensitivityValue = sensitivityValue;
              if (sensitivityValue < minSensitivityValue)
                minSensitivityValue = sensitivityValue;
            }
            avgSensitivityValue += Math.abs(sensitivityValue);
          }
          catch (ExceptionGarveren ex) {
            validCount--;
          }
        }
        try {
          Node psNode = projectFrame.getNetworkPanel().getNode(dcn.getName());
          psNode.setMaxSensitivityValue(maxSensitivityValue);
          psNode.setMinSensitivityValue(minSensitivityValue);
          psNode.setAvgSensitivityValue(avgSensitivityValue / totalCount);
        }
        catch (ExceptionGarveren ex) {}
      }
    }
    // Notifies the single value-change listener once, after all nodes are updated.
    fireMinMaxValuesChanged();
  }

  /**
   * Repeats the per-node scan for every target state and merges into values already stored on each
   * Node. Max and min only widen across states. The stored values start from the sentinels set by
   * clearMinMaxSensitivityValues(false).
   */
  protected void computeMinMaxForAllStatesAndAllVariables(DiscreteChanceNode targetNode) throws
      ExceptionGarveren {
    if (!isSensitivityComputedFor(targetNode)) {
      clearMinMaxSensitivityValues(true);
      return;
    }

    if (targetNode == null) {
      clearMinMaxSensitivityValues(true);
      return;
    }
    clearMinMaxSensitivityValues(false);
    int numberOfStates = targetNode.getNumberOfStates();
    for (int targetState = 0; targetState < numberOfStates; targetState++) {

      for (DiscreteChanceNode dcn: dcNodes) {

        double sensitivityValue;
        double maxSensitivityValue = -Double.MAX_VALUE;
        double minSensitivityValue = Double.MAX_VALUE;
        double avgSensitivityValue = 0.0;

        int totalCount = dcn.getTable().getSize();
        int validCount = totalCount;
        for (int j = 0; j < totalCount; j++) {
          try {
            sensitivityValue = computeSensitivityValue(dcn.
                getSensitivityConstants(j, targetState),
                                                       dcn.getTable().getDataItem(j));
            if (sensitivityValue != Double.MAX_VALUE) {
              if (sensitivityValue > maxSensitivityValue)
                maxSensitivityValue = sensitivityValue;
              if (sensitivityValue < minSensitivityValue)
                minSensitivityValue = sensitivityValue;
            }

            avgSensitivityValue += Math.abs(sensitivityValue);
          }
          catch (ExceptionGarveren ex) {
            validCount--;
          }
        }
        try {
          Node psNode = projectFrame.getNetworkPanel().getNode(dcn.getName());
          double max = psNode.getMaxSensitivityValue();
          double min = psNode.getMinSensitivityValue();
          double avg = psNode.getAvgSensitivityValue();
          // Max and min merge by comparison against the stored value, so the first state
          // overwrites the sentinels.
          if (maxSensitivityValue > max)
            psNode.setMaxSensitivityValue(maxSensitivityValue);
          if (minSensitivityValue < min)
            psNode.setMinSensitivityValue(minSensitivityValue);
          // The average merges through the −MAX_VALUE sentinel. The first state stores sum/count.
          // After that, with 2 entries, sums 0.6 then 0.4 give 0.3, then (0.3+0.4)/3 ≈ 0.233.
          if (avg != -Double.MAX_VALUE)
            psNode.setAvgSensitivityValue( (avg + avgSensitivityValue) /
                                          (totalCount + 1));
          else
            psNode.setAvgSensitivityValue(avgSensitivityValue / totalCount);
        }
        catch (ExceptionGarveren ex) {}
      }
    }
    fireMinMaxValuesChanged();
  }

  protected void clearMinMaxSensitivityValues() {
    clearMinMaxSensitivityValues(true);
  }

  /**
   * Resets every Node to the sentinels: max −MAX_VALUE, min MAX_VALUE, average −MAX_VALUE. The
   * merge in computeMinMaxForAllStatesAndAllVariables depends on these. Firing is optional so
   * callers about to recompute can skip a redundant notification.
   */
  private void clearMinMaxSensitivityValues(boolean fire) {
    try {
      for (COM.garveren.HAPI.Node n : dcNodes) {
        DiscreteChanceNode dcn = (DiscreteChanceNode) n;
        if (dcn != null) {
          Node psNode = projectFrame.getNetworkPanel().getNode(dcn.getName());
          psNode.setMaxSensitivityValue( -Double.MAX_VALUE);
          psNode.setMinSensitivityValue(Double.MAX_VALUE);
          psNode.setAvgSensitivityValue( -Double.MAX_VALUE);
        }
      }
    }
    catch (ExceptionGarveren ex) {}
    if (fire) {
      fireMinMaxValuesChanged();
    }
  }

  /**
   * Read-only view of the domain's cases. Column 0 is the case number and the other columns are
   * the non-utility nodes in domain order. Row count is fixed from the case count at construction.
   */
  private class ViewCaseModel
      extends DefaultTableModel {
    Domain domain;
    COM.garveren.HAPI.Node[] nodes;
    int numRows;

    public ViewCaseModel(Domain domain) throws ExceptionGarveren {
      this.domain = domain;
      numRows = domain.getNumberOfCases();
      NodeList nodeList = domain.getNodes();
      NodeList utilNodes = new NodeList();
      for (COM.garveren.HAPI.Node node : nodeList) {
        if (node instanceof UtilityNode) {
          utilNodes.add((UtilityNode) node);
        }
      }
      for (COM.garveren.HAPI.Node node : utilNodes)
        nodeList.remove((UtilityNode) node);
      // Utility nodes are collected first and removed afterwards, so the list is not modified
      // while it is being iterated.
      nodes = nodeList.toArray(new COM.garveren.HAPI.Node[0]);
    }

    public Object getValueAt(int row, int column) {
      if (column == 0) {
        return "" + row;
      }
      // Shifts past the case-number column so column 1 maps to nodes[0].
      column = column - 1;
      try {
        if (nodes[column] instanceof DiscreteChanceNode) {
          if ( ( (DiscreteChanceNode) nodes[column]).caseIsSet(row)) {
            // Interval nodes show a range from the state's value to the next state's value, each
            // passed through printInf, for example "0 - 10".
            if (nodes[column] instanceof IntervalDCNode) {
              return "" +
                  GarverenGUIUtils.printInf( ( (IntervalDCNode) nodes[column]).
                                         getStateValue( ( (IntervalDCNode) nodes[
                  column]).getCaseState(row))) + " - " +
                  GarverenGUIUtils.printInf( ( (IntervalDCNode) nodes[column]).
                                         getStateValue( ( (IntervalDCNode) nodes[
                  column]).getCaseState(row) + 1));
            }
            return ( (DiscreteChanceNode) nodes[column]).getStateLabel( ( (
                DiscreteChanceNode) nodes[column]).getCaseState(row));
          }
          else {
            return GarverenGUIConstants.get("str_NA");
          }
        }
        else if (nodes[column] instanceof DiscreteDecisionNode) {
          if ( ( (DiscreteDecisionNode) nodes[column]).caseIsSet(row)) {
            if (nodes[column] instanceof IntervalDDNode) {
              return "" +
                  GarverenGUIUtils.printInf( ( (IntervalDDNode) nodes[column]).
                                         getStateValue( ( (IntervalDDNode) nodes[
                  column]).getCaseState(row))) + " - " +
                  GarverenGUIUtils.printInf( ( (IntervalDDNode) nodes[column]).
                                         getStateValue( ( (IntervalDDNode) nodes[
                  column]).getCaseState(row) + 1));
            }
            else {
              return ( (DiscreteDecisionNode) nodes[column]).getStateLabel( ( (
                  DiscreteDecisionNode) nodes[column]).getCaseState(row));
            }
          }
          else {
            return GarverenGUIConstants.get("str_NA");
          }
        }
        else if (nodes[column] instanceof ContinuousChanceNode) {
          if ( ( (ContinuousChanceNode) nodes[column]).caseIsSet(row)) {
            return new Double( ( (ContinuousChanceNode) nodes[column]).
                              getCaseValue(row)).
                toString();
          }
          else {
            return GarverenGUIConstants.get("str_NA");
          }
        }
        else {
          // Node types other than discrete chance, discrete decision and continuous chance show
          // "-", and so does any exception while reading a cell.
          return "-";
        }
      }
      catch (Exception ex) {}
      return "-";
    }

    /**
     * getColumnName
     *
     * @param column int
     * @return String
     */
    public String getColumnName(int column) {
      if (column == 0) {
        return (GarverenGUIConstants.get("AW_Accuracy_case_no"));
      }
      column = column - 1;
      // The error text stays as the header if naming the node throws, for example for a column
      // past the node array.
      String name = GarverenGUIConstants.get("str_error_detected");
      try {
        name = getNodeName(nodes[column]);
      }
      catch (Exception ex) {}
      return name;
    }

    public int getColumnCount() {
      return nodes.length + 1;
    }

    public int getRowCount() {
      return numRows;
    }
  }

  /**
   * getNodeName
   *
   * @param node Node
   * @return String
   */
  private String getNodeName(COM.garveren.HAPI.Node node) {
    try {
      // The domain attribute picks the format. Null or unknown gives label or name, "1" gives name
      // only, and "2" gives "label (name)". With label "Age" and name "A1", style "2" yields "Age
      // (A1)". An empty label always falls back to the name.
      String labelStyle = domain.getAttribute("HR_Node_Label_Style");
      String name = node.getName();
      String label = node.getLabel();
      if (labelStyle == null) {
        return label.equals("") ? name : label;
      }
      else if (labelStyle.equals("1")) {
        return name;
      }
      else if (labelStyle.equals("2")) {
        return label.equals("") ? name : label + " (" + name + ")";
      }
      else {
        return label.equals("") ? name : label;
      }
    }
    catch (ExceptionGarveren ex) {
      new GarverenGUIError(ex);
      return "";
    }
  }

  /**
   * Sum propagation in normal evidence mode, then the constraints panel is refreshed and the
   * dialog revalidated. Propagation failures are ignored here.
   */
  protected void propagate() {
    try {
      domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
      propagationUpdate();
    }
    catch (ExceptionGarveren ex) {}
  }

  /**
   * Called back by the learning wizard once data is loaded. The event source must be a StreamData,
   * whose source name labels the file.
   */
  private class DomainCasesListener
      implements ChangeListener {
    public DomainCasesListener() {}

    public void stateChanged(ChangeEvent e) {
      StreamData source = (StreamData) e.getSource();
      String fileName = source.getSourceName();

      showData(fileName, source);
    }
  }
  /**
   * Shows loaded cases only when the domain has any. clear(false) retracts findings instead of
   * restoring the stored cases, because restoring would reset the case count and copy the old
   * cases over the new ones.
   */
  public void showData(String fileName, StreamData source){
    try {
      if(domain.getNumberOfCases()>0){
        clear(false);
        fileLabel.setText(GarverenGUIConstants.get("AW_Data_file") + fileName);
        numberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases") +
                                   domain.getNumberOfCases());
        clearButton.setEnabled(true);
        JTable table = new JTable((TableModel) new ViewCaseModel(domain)) {
          public boolean isCellEditable(int row, int column) {
            return false;
          }
        };
        table.getTableHeader().setDefaultRenderer(new RaisedHeader());
        addTableToScrollPane(table, viewCasePanel);
        FileCaseListener fileCaseListener = new FileCaseListener(table);
        ListSelectionModel rowSM = table.getSelectionModel();
        // A new table starts with no selection, so both plot panels leave multi-case mode before
        // the selection listener is attached.
        pspPanel.selectedCases(false);
        twoWayPspPanel.selectedCases(false);
        rowSM.addListSelectionListener(fileCaseListener);

      }
    }
    catch (ExceptionParse ex1) {
    }
    catch (ExceptionGarveren ex2) {
    }

  }
  /**
   * CaseFileListener
   */
  private class CaseFileListener
      implements ActionListener {
    public CaseFileListener() {}

    /**
     * Asks for a file and replaces the current cases with its contents. clear() first restores the
     * stored cases, then the file is parsed.
     */
    public void actionPerformed(ActionEvent e) {
      File file;
      GarverenFileLoader caseFileChooser = new GarverenFileLoader(
          9, Garveren.mainFrame.getMostRecentDataFile(),
          0);
      caseFileChooser.setLocation(100, 100);
      int returnVal = caseFileChooser.showDialog(psw);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        file = caseFileChooser.getSelectedFile();
        Garveren.mainFrame.setMostRecentDataFile(file);
      }
      else {
        return;
      }
      try {
        clear();
        CaseOrDataParseListener pl = new CaseOrDataParseListener();
        // Try to parse as a normal case file
        boolean parserError = false;
        try {
          // A file that fails as a single case file is retried as a multi-case data file, and both
          // parses report to the same listener. A single case is turned into a domain case from
          // the entered evidence and its file name is added to the project's case list.
          domain.parseCase(file.getPath(), pl);
        }
        catch (ExceptionParse pex) {
          parserError = true;
        }
        // If not, try to parse as a DataBase file
        if (parserError) {
          domain.parseCases(file.getPath(), pl);
        } else {
          GarverenGUIUtils.createCaseFromEnteredEvidence(domain);
          // Add the filename to the list of case files
          projectFrame.addCaseName(file.getName());
        }
        propagate();
        projectFrame.repaint();
        if(domain.getNumberOfCases()>0){
          fileLabel.setText(GarverenGUIConstants.get("AW_Data_file") +file.getName());
          numberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases") +
                                     domain.getNumberOfCases());
          clearButton.setEnabled(true);
          JTable table = new JTable((TableModel) new ViewCaseModel(domain)) {
            public boolean isCellEditable(int row, int column) {
              return false;
            }
          };
          table.getTableHeader().setDefaultRenderer(new RaisedHeader());
          addTableToScrollPane(table, viewCasePanel);
          FileCaseListener fileCaseListener = new FileCaseListener(table);
          ListSelectionModel rowSM = table.getSelectionModel();
          pspPanel.selectedCases(false);
          twoWayPspPanel.selectedCases(false);
          rowSM.addListSelectionListener(fileCaseListener);
        }

      }
      catch (ExceptionInconsistencyOrUnderflow ex1) {
        JOptionPane.showMessageDialog(psw,
                                      GarverenGUIConstants.get("str_inconsistency_detected_impossible_cases"));
        clear();
        file = null;
      }
      catch (ExceptionParse ex2) {
        clear();
        file = null;
      }
      catch (ExceptionGarveren ex3) {
      }
    }
  }

  /**
   * ParseListener for handling parse errors when parsing cases or data files
   */
  class CaseOrDataParseListener
      implements ParseListener {
    // Errors count and messages
    String errMsg = "";
    /**
     * Holds the first error reported. Because a file is parsed twice, once as a case file and once
     * as a data file, a second error is compared with the first to pick the message.
     */
    int line = 0;
    boolean errors = false;

    public CaseOrDataParseListener() {}

    /**
     * parseError
     *
     * @param line int
     * @param message String
     */
    public void parseError(int line, String message) {

      if (!errors) {
        this.line = line;
        this.errMsg = message;
        errors = true;

      }
      else {
        // A later line reports the new error under the data-file key. An earlier line reports the
        // stored first error under the case-file key. The same line uses the combined key if the
        // messages match and the case-or-data key otherwise. A third or later error is compared
        // with the first only.
        if (line > this.line) {
          new GarverenGUIError(GarverenGUIConstants.get(
              "str_error_in_data_file_line_ARG0_lb_ARG1",
              new String[] {"" + line, message}));
        }
        else if (line < this.line) {
          new GarverenGUIError(GarverenGUIConstants.get(
              "str_error_in_case_file_line_ARG0_lb_ARG1",
              new String[] {"" + this.line, this.errMsg}));
        }
        else if (line == this.line) {
          if (this.errMsg.equals(message)) {
            new GarverenGUIError(GarverenGUIConstants.get(
                "str_error_in_file_line_ARG0_lb_ARG1",
                new String[] {"" + line, message}));
          }
          else {
            new GarverenGUIError(GarverenGUIConstants.get(
                "str_error_in_case_lb_or_lb_data_file_line_ARG0_lb_ARG1",
                new String[] {"" + this.line, this.errMsg}));
          }
        }
      }

    }
  }
  /**
   * Sizes each column to the wider of its header and its widest cell plus 15 pixels, and returns
   * the sum as the table width. Example: header 60 with cells 40 and 70 gives max(60, 85) = 85.
   * Every cell is rendered, so cost grows with rows × columns.
   */
  protected Dimension minimumSize(JTable table) {
    TableModel model = table.getModel();
    Dimension dim = new Dimension();
    Component maxComp = null;
    Component maxHeaderComp = null;
    int maxWidth = 0;
    int maxHeaderWidth = 0;
    int totalWidth = 0;
    TableCellRenderer headerRenderer = table.getTableHeader()
        .getDefaultRenderer();

    for (int i = 0; i < table.getColumnCount(); i++) {
      TableColumn column = table.getColumnModel().getColumn(i);
      Component hc = headerRenderer.getTableCellRendererComponent(null,
          column.getHeaderValue(),
          false,
          false,
          0, 0);
      int w = hc.getPreferredSize().width;
      int maxw = 0;
      for (int j = 0; j < table.getRowCount(); j++) {
        Component c = table.getDefaultRenderer(model.getColumnClass(i))
                       .getTableCellRendererComponent(table,
            table.getValueAt(j, i), false,
            false, j, i);
        maxw = Math.max(maxw, 15 + c.getPreferredSize().width);
      }
      totalWidth += Math.max(w, maxw);
      column.setPreferredWidth(Math.max(w, maxw));
    }
    dim = new Dimension(totalWidth, table.getPreferredSize().height);
    return dim;
  }
  /**
   * Keeps the table's resize mode in step with the scroll pane. A table wider than the viewport
   * keeps fixed columns and scrolls horizontally, and a narrower one stretches to fill.
   */
  class ScrollPanelListener implements ComponentListener{
    private JTable table;
    Dimension dim;
    public ScrollPanelListener(JTable table, Dimension dim) {
      this.table = table;
      this.dim = dim;
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
      if (e.getSource() instanceof JScrollPane){
        JScrollPane scroll = (JScrollPane)e.getSource ();
        // dim is the width measured when the table was added and does not change. The
        // recomputation below only resets preferred widths.
        if (dim.width > scroll.getSize().width) {
             table.setPreferredSize(psw.minimumSize(table));
             table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
          }
          else{
             table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
          }
      }
    }
    public void componentShown(ComponentEvent e) {
    }
  }
  /**
   * Fits a new case table into the scroll pane. All component listeners on the scroll pane are
   * removed first, so only the listener for the current table reacts to resizes.
   */
  protected void addTableToScrollPane(JTable table, JScrollPane scroll){
    table.setPreferredSize(psw.minimumSize(table));
    Dimension dim = table.getPreferredSize();
    if (table.getPreferredSize().width > scroll.getSize().width) {
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }
    else{
      table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }
    ComponentListener[] componentListeners = scroll.getComponentListeners ();
    for (ComponentListener cl: componentListeners)
        scroll.removeComponentListener (cl);
    scroll.addComponentListener(new ScrollPanelListener(table, dim));
    scroll.setViewportView(table);
  }
  private void clear() {
    clear(true);
  }

  /**
   * Leaves multi-case mode, resets evidence, clears all panels and labels, and empties the case
   * view. true restores the stored cases. false only retracts findings, which keeps cases just
   * loaded into the domain.
   */
  private void clear(boolean storedCases) {
    selectedRows = new int[] {};
    pspPanel.selectedCases(false);
    twoWayPspPanel.selectedCases(false);
    if (storedCases) {
      restoreExistingCases(domain);
    } else {
      retractFindings();
    }

    sensitivityComputed(false, null);
    pspPanel.clear();
    twoWayPspPanel.clear();
    constraintsPanel.clear();
    fileLabel.setText(GarverenGUIConstants.get("AW_Data_file") + "---");
    numberOfCasesLabel.setText(GarverenGUIConstants.get(
        "AW_Data_number_of_cases") + "0");
    viewCasePanel.setViewportView(null);
  }

  /**
   * initialize
   */
  protected void initialize() {
    // Sets the domain's case count to 0 and reinitialises the selected project's belief bars. The
    // project is taken from the desktop's selected frame, not from projectFrame.
    initializeNetwork(guiFrame);
  }
  /**
   * Repaints the selected project frame's network panel rather than projectFrame's. The two can
   * differ if another project frame is selected.
   */
  protected void retractFindings(){
     try {
       domain.retractFindings();
       Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().repaint();
     }
     catch (ExceptionGarveren exh) {
       new GarverenGUIError(exh);
     }
  }
  /**
   * FileCaseListener
   */
  private class FileCaseListener
      implements ListSelectionListener {
    JTable table;
    public FileCaseListener(JTable table) {
      this.table = table;
    }

    /**
     * Ignores empty and still-adjusting selections, so each finished selection is handled once.
     */
    public void valueChanged(ListSelectionEvent e) {
      ListSelectionModel lsm = (ListSelectionModel) e.getSource();

      if (lsm.isSelectionEmpty() || lsm.getValueIsAdjusting()) {
        return;
      }

      try {
        int selectedCase = -1;
        int[] rows = table.getSelectedRows();
        sensitivityComputed(false, null);
        // One row is entered as a case directly. Several rows put both plot panels in multi-case
        // mode and keep the initial case entered, and the rows are processed later by the batch
        // methods.
        if (rows.length == 1) {
          selectedRows = new int[]{};
          pspPanel.selectedCases(false);
          twoWayPspPanel.selectedCases(false);
          selectedCase = rows[0];
        }
        else {
          retractFindings();
          enterInitialCase ();
          pspPanel.selectedCases(true);
          twoWayPspPanel.selectedCases(true);
          selectedRows = rows;
        }
        if (selectedCase != -1) {
          domain.enterCase(selectedCase);
        }
        propagate();
        projectFrame.repaint();
        projectFrame.getNetworkPanel().repaint();
        fireCaseInserted();
      }
      catch (ExceptionGarveren ex) {
        projectFrame.repaint();
        projectFrame.getNetworkPanel().repaint();
        fireCaseInserted();
        new GarverenGUIError(ex.getMessage());
      }
    }
  }

  /**
   * Header renderer that pads the text with a space on each side, centres it on a raised bevel and
   * repeats it as a tooltip for truncated headers. The value must not be null.
   */
  public class RaisedHeader
      implements TableCellRenderer {
    public RaisedHeader() {}

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int i1, int i2) {
      JLabel component = new JLabel(" " + value.toString() + " ");
      component.setToolTipText(value.toString());
      component.setHorizontalAlignment(SwingConstants.CENTER);
      component.setBorder(BorderFactory.createRaisedBevelBorder());
      return component;
    }
  }

  private void initializeNetwork(GarverenGUIFrame pw) {
    BeliefBarPanel beliefBarPanel = ( (GarverenProjectFrame) guiFrame.desktop.
                                     getSelectedFrame()).getBeliefBarPanel();
    try {
      domain.setNumberOfCases(0);
      beliefBarPanel.initialize();
      Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().repaint();
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
    String dsc = GarverenGUIConstants.
        get(
            "MENU_NETWORK_Initialize_LONG_DESC");
    // Status text is everything after the last separator. With no separator, lastIndexOf gives −1,
    // max(−1, −1)+1 = 0, and the whole description is shown.
    String ldsc = dsc.substring(Math.max( -1,
        dsc.lastIndexOf(GarverenGUIConstants.
                        get("DESC_SEP_CHAR"))) + 1);
    Garveren.mainFrame.getStatusBar().write(ldsc);
  }

  /**
   * Records both the flag and the node, so isSensitivityComputedFor can tell data for another
   * target from no data.
   */
  protected void sensitivityComputed(boolean b, COM.garveren.HAPI.Node node) {
    sensitivityDataComputed = b;
    computedNode = node;
  }

  protected boolean isSensitivityComputed() {
    return sensitivityDataComputed;
  }

  protected boolean isSensitivityComputedFor(COM.garveren.HAPI.Node node) {
    return isSensitivityComputed() && computedNode != null &&
        computedNode.equals(node);
  }

  public void addValueChangeListener(ChangeListener l) {
    valueChangeListener = l;
  }

  /**
   * Also re-enables the plot panel's network button only when no multi-case selection is active.
   */
  public void removeValueChangeListener() {
    valueChangeListener = null;
    pspPanel.networkButton.setEnabled(selectedRows.length == 0);
  }

  private void fireMinMaxValuesChanged() {
    if (valueChangeListener != null) {
      // The event source is a fresh Object, so listeners can't learn the sender from it.
      valueChangeListener.stateChanged(new ChangeEvent(new Object()));
    }
  }

  public void addNewCaseInsertedListener(ChangeListener l) {
    caseListeners.add(l);
  }

  public void removeNewCaseInsertedListener() {
    caseListeners.removeAllElements();
  }

  /**
   * Null entries are skipped. Each listener gets its own event.
   */
  public void fireCaseInserted() {
    for (ChangeListener l: caseListeners) {
      if (l != null) {
        l.stateChanged(new ChangeEvent(new Object()));
      }
    }
  }


  protected DiscreteChanceNode getSelectedHypothesisNode() {
    return pspPanel.getSelectedHypothesisNode();
  }

  private void propagationUpdate() {
    constraintsPanel.propagationUpdate();
    validate();
  }

  /**
   * The listeners are removed first, so the change notification fired by clearing the min/max
   * values reaches no listener. The domain then gets its stored cases back.
   */
  private void cleanUp() {
    removeValueChangeListener();
    removeNewCaseInsertedListener();
    clearMinMaxSensitivityValues();
    restoreExistingCases(domain);
    projectFrame.getNetworkPanel().updateBackpointers();
  }

  /**
   * The bank first gets a new case 0, then copies the domain's cases after it, then enters case 0
   * into the domain. Failures are shown, and caseBank may then be left null.
   */
  private void storeExistingCases(Domain domain) {
    try {
      caseBank = new CaseBank(domain);
      caseBank.newCase();
      caseBank.copyCasesFromDomain();
      caseBank.enterCase(0);
    }
    catch (Exception e) {
      new GarverenGUIError(e);
    }
  }

  private void restoreExistingCases(Domain domain) {
    try {
      // Findings are retracted before case 0 is entered so its evidence is not mixed with the last
      // case shown. The domain's cases are then replaced with bank entries from index 1, which
      // leaves case 0 out.
      domain.retractFindings();
      caseBank.enterCase(0);
      domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
      domain.setNumberOfCases(0);
      caseBank.copyCasesToDomain(1, caseBank.getNumberOfCases() - 1);

      ((GarverenProjectFrame)guiFrame.getSelectedProjectFrame()).
                        getNetworkPanel().repaint();
      guiFrame.getSelectedProjectFrame().repaint();
    }
    catch (ExceptionGarveren ex) {
      new GarverenGUIError(ex);
    }
  }

  /**
   * Re-enters CaseBank case 0 after a batch or multi-row selection. Errors are ignored.
   */
  private void enterInitialCase() {
    try {
      caseBank.enterCase(0);
    }
    catch (
        Exception e) {}
  }
  /**
   * Keeps the dialog at least 620 wide and 600 high. setSize is only called when a dimension was
   * raised, which stops the resize event from calling itself again.
   */
  private class ResizedListener extends ComponentAdapter{
    ParameterSensitivityWizard frame;
    public ResizedListener(ParameterSensitivityWizard frame) {
      this.frame = frame;
    }
    public void componentResized(ComponentEvent e) {
      boolean recalc = false;
      int h = 600;

      int w = frame.getWidth();
      int height = frame.getHeight();
      if (w < 620) {
        w = 620;
        recalc = true;
      }
      if (height < h) {
        height = h;
        recalc = true;
      }
      if (recalc)
           frame.setSize(w, height);
    }
  }
  /**
   * Copies the table of the node's own API node into the domain node with the same name. Only
   * discrete chance nodes are handled, and the names must match. Only ExceptionGarveren is caught
   * here, so a same-named domain node of another type throws ClassCastException.
   */
  protected void syncClassToDomain(Node node) {
    try {
      if (node.isDiscreteChance()) {
        DiscreteChanceNode n = (DiscreteChanceNode)
            node.getAPINode();
        ( (DiscreteChanceNode)
         domain.getNodeByName(n.getName())).getTable().setData(n.getTable().
            getData());
      }
    }
    catch (ExceptionGarveren ex) {
      new GarverenGUIError(ex);
    }
  }

  /**
   * Reverse of syncClassToDomain: the domain node's table data is copied into the node's own API
   * node. Every exception is caught here, so a type mismatch on the cast is also reported through
   * the error dialog.
   */
  protected void syncDomainToClass(Node node) {
    try {
      if (node.isDiscreteChance()) {
        DiscreteChanceNode n = (DiscreteChanceNode)node.getAPINode();
        DiscreteChanceNode dom_node =
            (DiscreteChanceNode) domain.getNodeByName(n.getName());
        n.getTable().setData(dom_node.getTable().getData());
      }
    }
    catch (Exception e) {
      new GarverenGUIError(e);
    }
  }
}
