/*
 * Runs a modal dialog in which the user builds an expression for one cell of a node's expression
 * table and writes it into the node's model. The dialog holds its own read-only copy of the node
 * table. Selecting a cell there works out the model column (apiColumn), loads that column's
 * expression into a builder panel and locks the left-hand options until editing ends. Opening a
 * nested function pushes the current builder onto the steps stack, and OK or Back pops it again;
 * OK at the top level, or Apply at any depth, stores the composed expression with setExpression.
 * The option controls change model nodes, samples per interval, the display mode, table generation
 * and transfer, and most of them act on both the node frame's table and the wizard's copy. The
 * yellow field shows the full composed text with the active sub-expression selected, and
 * ExpressionViewer can show the same text as enlarged HTML.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The constructor builds and shows the dialog, and because it is modal the call to setVisible does
 * not return until the dialog is closed. All editing state below is reset or changed only by the
 * inner listeners.
 */
public class ExpressionBuilderWizard extends JDialog {
    /**
     * When passed to createExpressionPanel, this mode shows the placeholder panel and clears
     * builder, so no builder is active. Any other mode is handed on to a new
     * ExpressionBuilderPanel.
     */
    public static final int BLANK_MODE = -2;
    /**
     * Mode used when a cell of the wizard's table is selected. The panel then starts from the
     * expression stored in the model at apiColumn.
     */
    public static final int FROM_NODE_MODE = -1;

    // we need to know the row and column the user selected in the
    // "options table"
    private LinkedList<ExpressionBuilderPanel> steps;
    /**
     * Set together with editingColumn from the selected cell of et each time a non-empty, settled
     * selection arrives.
     */
    private int editingRow;
    /**
     * Column index as seen in the table view, and the input to the apiColumn calculation.
     */
    private int editingColumn;
    private JPanel mainPanel;
    private JPanel tablePanel;
    private JPanel choisePanel;
    private JPanel buttonPanel;
    private JPanel bottomPanel;
    private JPanel expressionFieldPanel;
    private HelpPanel helpPanel;
    private JPanel expressionPanel;

    private JSplitPane splitPanel;
    private JScrollPane tableScrollPane;

    private JButton backButton;
    private JButton manualButton;
    private JButton buildButton;
    private JButton cancelButton;
    private JButton helpButton;
    private JButton showAsTableButton;
    private JButton transferButton;
    private JButton expandButton;

    private JComboBox typeCombo;
    private JComboBox barModeCombo;
    private GarverenComboBox addNodeCombo;
    private GarverenComboBox removeNodeCombo;
    private JLabel addNodeLabel;
    private JLabel removeNodeLabel;
    private JLabel typeLabe;
    /**
     * Holds the "Fx" text but is not added to any panel in the code below.
     */
    private JLabel expressionLabel;
    private JLabel samplesLabel;
    private JLabel barModeLabel;

    /**
     * Read-only field that shows the whole expression composed from every stacked builder panel.
     * ExpressionChangeListener keeps it up to date.
     */
    private ParentInserterField expressionField;
    private JSpinner samplesSpinner;

    private Container contentPane;

    protected Cursor selectCursor;
    protected Cursor defaultCursor;

    /**
     * Tooltip shown over et while selection is enabled. setEnableLeftBottom removes it while a
     * builder is active.
     */
    private String selectText = GarverenGUIConstants.get("EBW_Select_To_Build");
    /**
     * The wizard's own non-editable NodeTable for the same node. Cells are picked here, and
     * display mode, generation and transfer are mirrored onto it.
     */
    private NodeTable table;
    private NodeTable originalTable;
    private GraphicTable graphicTable;

    private NodeList parents;
    /**
     * Expression table of the frame's table. It is read again after each add or remove of a model
     * node.
     */
    private ExpressionTable expressionTable;
    /**
     * Expression table of the wizard's copy, on which the single-cell selection, cursor and
     * tooltip listeners are installed.
     */
    private ExpressionTable et;

    /**
     * The node frame's table, which the wizard changes alongside its copy. Model-node add and
     * remove are applied to it directly.
     */
    private NodeTableFrameInterface frameTable;
    // Node of the current edited node
    private Node node;
    private Node originalNode;
    /**
     * API node behind node. Parents, model and expressions are all read from it.
     */
    private COM.garveren.HAPI.Node apiNode;

    private Expression expression;
    private GarverenGUIFrame guiFrame;
    private ExpressionBuilderPanel builder;
    /**
     * Points at the dialog itself so that inner and anonymous classes can pass it as the viewer's
     * parent and read its bounds.
     */
    private ExpressionBuilderWizard ebw;
    /**
     * Non-null only while an ExpressionViewer is open. The expand button stays disabled for that
     * time.
     */
    private ExpressionViewer expandedField;

    /**
     * Index of the model expression being edited. CellSelectionListener sets it, and both
     * getExpression and setExpression depend on it.
     */
    private int apiColumn;

    public ExpressionBuilderWizard(GarverenGUIFrame guiFrame,
            NodeTableFrameInterface nodeTable, Node node, Expression expression)
            throws ExceptionGarveren {

        // The dialog is modal and owned by the main frame, and its title is the node's title.
        super(Garveren.mainFrame, GarverenGUIUtils.getNodeTitle(node.getAPINode()),
                true);

        // assign parameters to internal data fields
        this.guiFrame = guiFrame;
        this.node = node;
        this.ebw = this;
        apiNode = node.getAPINode();
        // If reading the parents fails, the error is reported and construction carries on with
        // parents left unset.
        try {
            parents = apiNode.getParents();
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

        // create cursors
        createCursors();

        // configure dialog
        contentPane = getContentPane();

        // store the expression
        this.expression = expression;

        // if discrete node then also create graphicTable
        if (apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
            // A graphic table is made only for discrete chance nodes, and it is kept in a field.
            this.graphicTable = new GraphicTable(node);
        }
        // A separate NodeTable lets the wizard show and select cells without editing the frame's
        // table directly.
        this.table = new NodeTable(node);
        this.table.setEditable(false);

        // table of the node frame
        this.frameTable = nodeTable;
        this.expressionTable = this.frameTable.getTable()
                .getExpressionTable();

        // The listeners go on the copy's expression table. SINGLE_SELECTION ensures that a
        // selection always names exactly one row and column, and so a single apiColumn.
        this.et = this.table.getExpressionTable();
        CellSelectionListener listener = new CellSelectionListener(et);
        final ListSelectionModel selectionModel = et.getSelectionModel();
        this.et.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        selectionModel.addListSelectionListener(listener);
        et.addMouseListener(new PointingListener());
        et.addMouseMotionListener(new ExpressionMotionListener());
        // The select cursor and this tooltip mark the table as a place to click, not to type.
        et.setToolTipText(selectText);

        // expression field
        expressionFieldPanel = new JPanel(new BorderLayout());
        // The field is 40 columns wide and not editable. Its text changes only through
        // ExpressionChangeListener or createBlankPanel.
        expressionField = new ParentInserterField(40);
        expressionField.setToolTipText(expressionField.getText());
        expressionField.setEditable(false);

        expressionField.setBackground(Color.YELLOW);

        // The plus icon opens the viewer. The button is disabled until the viewer's close button
        // or its windowClosed event enables it again.
        expandButton = new JButton(new ImageIcon(ClassLoader
                .getSystemResource("icons/plus.gif")));
        expandButton.setMargin(new GarverenInsets());
        expandButton.setToolTipText(GarverenGUIConstants
                .get("EBW_Open_Expression_Viewer"));
        expandButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {

                // The viewer is created non-modal, so the wizard stays usable while it is open and
                // the viewer can follow changes to the field through refresh.
                expandedField = new ExpressionViewer(ebw, GarverenGUIConstants
                        .get("EBW_Expression_Viewer"), false, expressionField);
                expandButton.setEnabled(false);
            }
        });

        expressionLabel = new JLabel(GarverenGUIConstants.get("EBW_BUTTON_Fx"));

        expressionFieldPanel.add(expressionField, BorderLayout.CENTER);
        expressionFieldPanel.add(expandButton, BorderLayout.EAST);

        // create help panel
        helpPanel = new HelpPanel(this);

        // create the main panels
        mainPanel = new JPanel(new GridLayout(1, 1));
        JPanel splitPane = new JPanel(new BorderLayout(5, 5));
        splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        // create panels
        createChoisePanel();
        // Order matters here: expressionField must exist before createExpressionPanel runs,
        // because the blank panel clears its text. table must exist before createChoisePanel runs,
        // because the add and remove listeners and the combo population use it.
        createExpressionPanel(BLANK_MODE, null);
        createTablePanel();
        createButtonPanel();

        // build new layout of the wizard
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEtchedBorder());
        // The options column sits to the west of the expression area. The table and buttons fill
        // the area below.
        TitledPanel choicePanel = new TitledPanel(GarverenGUIConstants
                .get("EBW_TITLE_Options"));
        choicePanel.add(choisePanel);
        topPanel.add(choicePanel, BorderLayout.WEST);
        topPanel.add(expressionPanel, BorderLayout.CENTER);

        splitPane.add(topPanel, BorderLayout.NORTH);

        JPanel buttonPanelNew = new JPanel(new GridLayout(1, 1));
        buttonPanelNew.add(buttonPanel);
        bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.setBorder(BorderFactory.createEtchedBorder());
        bottomPanel.add(tablePanel, BorderLayout.CENTER);
        bottomPanel.add(buttonPanelNew, BorderLayout.SOUTH);

        splitPane.add(bottomPanel, BorderLayout.CENTER);
        mainPanel.add(splitPane);
        getContentPane().setLayout(new GridLayout(1, 1));
        getContentPane().add(mainPanel);
        // pack sizes the dialog from the preferred sizes, such as 500x470 for the blank panel and
        // 500x150 for the table wrapper, before it is centred.
        pack();

        // center dialog on the main frame
        GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // ResizedListener keeps the dialog at 620x550 or larger after any resize.
        addComponentListener(new ResizedListener(this));

        // show dialog
        setVisible(true);
        setResizable(true);
    }

    private void createCursors() {
        Toolkit toolkit = getToolkit();
        Point hotspot = GarverenGUIConstants.SELECT_CURSOR_HOTSPOT;
        Image cImage = GarverenGUIConstants.SELECT_CURSOR_IMAGE;
        // The image and hotspot come from GarverenGUIConstants. The cursor is used over columns of
        // the selectable table.
        this.selectCursor = toolkit
                .createCustomCursor(cImage, hotspot, "SELECT Cursor");

        // This cursor is restored when the pointer leaves a column or when selection is disabled.
        this.defaultCursor = Cursor.getDefaultCursor();
    }

    /**
     * The options column stacks pairs of label over control in 2x1 grids. Rigid areas 5, 10 or 15
     * pixels high separate them, and the block is anchored to the west.
     */
    private void createChoisePanel() {
        choisePanel = new JPanel(new BorderLayout());

        JPanel northpart = new JPanel();
        JPanel row4 = new JPanel(new GridLayout(2, 1));
        northpart.setLayout(new BoxLayout(northpart, BoxLayout.Y_AXIS));

        this.addNodeLabel = new JLabel(GarverenGUIConstants
                .get("EBW_LABEL_Add_Model_Node"));
        this.addNodeLabel.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
        this.addNodeCombo = new GarverenComboBox();
        addNodeCombo.setBackground(java.awt.Color.WHITE);
        // Each listener gets the wizard's table and the frame table. AddListener asks the frame
        // table whether expressions can be shown, and both listeners change the frame table's
        // model nodes.
        this.addNodeCombo.addActionListener(new AddListener(table, frameTable,
                node.getAPINode()));

        this.removeNodeLabel = new JLabel(GarverenGUIConstants
                .get("EBW_LABEL_Remove_Model_Node"));
        this.removeNodeLabel.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
        this.removeNodeCombo = new GarverenComboBox();
        removeNodeCombo.setBackground(java.awt.Color.WHITE);
        this.removeNodeCombo.addActionListener(new RemoveListener(table,
                frameTable, node.getAPINode()));
        // A failure in this block, such as reading the model, is reported through
        // GarverenGUIError.
        try {
            populateAddNodeCombo();
            populateRemoveNodeCombo();
            // The width is fixed at 100 pixels and the preferred height is kept, so long node
            // titles do not widen the options column.
            addNodeCombo.setPreferredSize(new Dimension(100, addNodeCombo
                    .getPreferredSize().height));
            removeNodeCombo.setPreferredSize(new Dimension(100,
                    removeNodeCombo.getPreferredSize().height));

            Model model = this.table.getNode().getModel();

            this.samplesLabel = new JLabel(GarverenGUIConstants
                    .get("EBW_LABEL_Samples_Interval"));

            // The spinner starts at the model's current samples per interval and allows 1 up to
            // Integer.MAX_VALUE in steps of 1. SpinnerNumberModel rejects a start value below 1
            // with IllegalArgumentException, and the catch below handles it.
            this.samplesSpinner = new JSpinner(new SpinnerNumberModel(model
                    .getNumberOfSamplesPerInterval(), 1, Integer.MAX_VALUE, 1));
            this.samplesSpinner
                    .addChangeListener(new SamplesPerIntervalListener());

        } catch (Exception e) {
            new GarverenGUIError(e);
        }

        this.showAsTableButton = new JButton(GarverenGUIConstants
                .get("EBW_LABEL_Show_As_Table"));
        this.showAsTableButton.addActionListener(new ShowAsTableListener());

        this.transferButton = new JButton(GarverenGUIConstants
                .get("EBW_LABEL_Transfer_To_Table"));
        this.transferButton.addActionListener(new TransferToTableListener());

        barModeLabel = new JLabel(GarverenGUIConstants.get("VIEW"));
        barModeLabel.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
        // The combo index is what BarModeListener switches on: 0 is normal, 1 is bar and 2 is pure
        // bar.
        String[] modes = { GarverenGUIConstants.get("EBW_BUTTON_Normal_Mode"),
                GarverenGUIConstants.get("EBW_BUTTON_Bar_Mode"),
                GarverenGUIConstants.get("EBW_BUTTON_Pure_Bar_Mode") };
        barModeCombo = new JComboBox(modes);
        barModeCombo.setBackground(java.awt.Color.WHITE);
        barModeCombo.addActionListener(new BarModeListener());
        // Bar modes can be picked only for discrete chance nodes. For other nodes the combo stays
        // disabled.
        if (this.apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
            barModeCombo.setEnabled(true);
        } else {
            barModeCombo.setEnabled(false);
        }

        row4.add(this.addNodeLabel);
        row4.add(this.addNodeCombo);
        northpart.add(Box.createRigidArea(new Dimension(1, 5)));
        northpart.add(row4);

        JPanel row5 = new JPanel(new GridLayout(2, 1));
        row5.add(this.removeNodeLabel);
        row5.add(this.removeNodeCombo);
        northpart.add(Box.createRigidArea(new Dimension(1, 10)));
        northpart.add(row5);

        JPanel row8 = new JPanel(new GridLayout(2, 1));
        row8.add(barModeLabel);
        row8.add(barModeCombo);
        northpart.add(Box.createRigidArea(new Dimension(1, 10)));
        northpart.add(row8);

        JPanel row6 = new JPanel(new GridLayout(2, 1));
        row6.add(this.samplesLabel);
        row6.add(this.samplesSpinner);
        northpart.add(Box.createRigidArea(new Dimension(1, 10)));
        northpart.add(row6);

        JPanel row7 = new JPanel(new GridLayout(1, 1));
        row7.add(this.showAsTableButton);
        northpart.add(Box.createRigidArea(new Dimension(1, 15)));
        northpart.add(row7);

        JPanel row2 = new JPanel(new GridLayout(1, 1));
        row2.add(this.transferButton);
        northpart.add(Box.createRigidArea(new Dimension(1, 10)));
        northpart.add(row2);

        this.choisePanel.add(northpart, BorderLayout.WEST);
    }

    /**
     * Creates the expression panel
     */
    private void createExpressionPanel(int mode, Expression expression) {
        // The first builder creates a fresh steps stack. Each later builder first pushes the
        // current one, so OK and Back can return to it.
        int currentMode = mode;
        Expression currentExpression = expression;
        if (currentMode == BLANK_MODE) {
            createBlankPanel();
            return;
        } else {
            // builder is null after the blank panel has been shown, so a new cell selection always
            // starts with an empty stack.
            if (builder == null) {
                steps = new LinkedList<ExpressionBuilderPanel>();
            } else {
                this.builder.getExpression();
                steps.add(builder);
            }

        }

        // The title number is the nesting depth. With two panels already on steps, the new panel
        // is titled "Function: 3".
        builder = new ExpressionBuilderPanel(guiFrame, node,
                currentExpression, currentMode, GarverenGUIConstants
                        .get("EBW_TITLE_Function")
                        + ": " + (steps.size() + 1));

        // The panel reports a nested function, Back, OK, text changes and Apply through these
        // listeners. Each one works on builder and steps.
        builder.addFunctionListener(new FunctionListener());
        builder.addBackListener(new BackListener());
        builder.addOkListener(new OkListener());
        builder.addExpressionListener(new ExpressionChangeListener());
        builder.addApplyListener(new ApplyListener());

        // Replaces whatever was shown, whether the blank panel or the previous builder, with the
        // new builder and the shared expression field.
        updateExpressionPanel(this.builder);

    }

    /**
     * Creates expressionPanel on the first call from the constructor and reuses it afterwards.
     * Clearing builder and the field text marks that no expression is being edited.
     */
    private void createBlankPanel() {
        if (this.expressionPanel == null) {
            this.expressionPanel = new JPanel(new GridLayout(1, 1));
        } else {
            this.expressionPanel.removeAll();
        }
        this.builder = null;
        this.expressionField.setText("");
        this.expressionField.setToolTipText("");
        this.expressionPanel.add(getBlankPanel());
        this.expressionPanel.setVisible(true);
        this.expressionPanel.repaint();
        this.expressionPanel.validate();
        this.validate();
    }

    private JPanel getBlankPanel() {
        JLabel labelPane = new JLabel("", SwingConstants.CENTER);
        // If the node title cannot be read, the label stays empty and the panel still shows its
        // border.
        try {
            String s = getEmptyPanelContent(GarverenGUIConstants.get("EBW_TITLE_EBP"),
                    GarverenGUIUtils.getNodeTitle(this.apiNode),
                    GarverenGUIConstants.get("EBW_MSG_Click"));
            labelPane = new JLabel(s, SwingConstants.CENTER);
        } catch (ExceptionGarveren h) {}
        JPanel blankPanel = new JPanel(new BorderLayout());
        // 500x470 keeps the area the same size whether a builder or this placeholder is shown.
        blankPanel.setPreferredSize(new Dimension(500, 470));
        TitledBorder titledBorder = BorderFactory
                .createTitledBorder(GarverenGUIConstants.get("EBW_TITLE_EBP"));
        blankPanel.setBorder(titledBorder);
        blankPanel.add(labelPane, BorderLayout.CENTER);
        return (blankPanel);
    }

    /**
     * Each nested BorderLayout.NORTH keeps the builder and the expression field at their natural
     * heights, with no stretching.
     */
    private void updateExpressionPanel(ExpressionBuilderPanel builderPanel) {
        this.expressionPanel.removeAll();
        JPanel topPanel_ = new JPanel(new BorderLayout());
        JPanel over = new JPanel(new BorderLayout());
        over.add(builderPanel, BorderLayout.NORTH);
        topPanel_.add(over, BorderLayout.NORTH);
        JPanel over_ = new JPanel(new BorderLayout());
        over_.add(this.expressionFieldPanel, BorderLayout.NORTH);
        topPanel_.add(over_, BorderLayout.CENTER);
        this.expressionPanel.add(topPanel_);

        // Asks the active builder to fire its expression listener, so the field is rebuilt for the
        // panel now on top.
        if (this.builder != null) {
            this.builder.notifyExpressionListener();
        }
        this.expressionPanel.setVisible(true);
        this.expressionPanel.repaint();
        this.expressionPanel.validate();
        this.validate();
    }

    /**
     * Builds the bottom table area from the wizard's copy. The copy is generated only when the
     * frame's table model for the node type is not flagged invalid.
     */
    private void createTablePanel() {
        try {
            // The cast to DiscreteChanceNodeTableModel is reached only for discrete chance nodes,
            // and the utility cast below only for utility nodes. Nodes of other types skip
            // generation.
            if (this.apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode
                    && !((DiscreteChanceNodeTableModel) this.frameTable
                            .getTable().getTable().getModel())
                            .getInvalidTable()) {
                this.table.generateTable();
            }
            if (this.apiNode instanceof COM.garveren.HAPI.UtilityNode
                    && !((UtilityNodeTableModel) this.frameTable.getTable()
                            .getTable().getModel()).getInvalidTable()) {
                this.table.generateTable();
            }
            this.tablePanel = new JPanel(new GridLayout(1, 1));
            JPanel north = new JPanel(new BorderLayout());
            BorderFactory.createEtchedBorder(Color.BLACK, Color.GRAY);

            ModeGraphicTable gt = new ModeGraphicTable(node,
                    1, (GenericTable) table.getTable());

            // The wrapper holds the table and the graphic table and is given a 500x150 preferred
            // size.
            TableWrapper tw = new TableWrapper(table, table, gt);
            tw.wrapInScrollPane();
            tw.setPreferredSize(new Dimension(500, 150));
            north.add(tw);

            this.tableScrollPane = new JScrollPane(north);
            this.tableScrollPane.setPreferredSize(new Dimension(450, 100));
            try {
                // Any exception from setting the divider is ignored, so the panel is still added.
                tw.contents.setDividerLocation(150);
            } catch (Exception e) {}
            this.tablePanel.add(north);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * The help button sits on the left and the close button on the right, each with a 10 pixel
     * rigid gap. Closing disposes the dialog, just as the window's close box does.
     */
    private void createButtonPanel() {
        buttonPanel = new JPanel(new BorderLayout(5, 5));

        // Help button
        helpButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Help"));
        // The page path is stored in the listener and passed to helpPanel on every click.
        helpButton.addActionListener(new HelpListener(
                "help/ExpressionBuilderWizard.html"));

        // Cancel button
        cancelButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Close"));

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    dispose();
                } catch (Exception exception) {
                    new GarverenGUIError(exception);
                }
            }
        });

        JPanel west = new JPanel();
        west.setLayout(new BoxLayout(west, BoxLayout.X_AXIS));
        west.add(Box.createRigidArea(new Dimension(10, 5)));
        west.add(helpButton);

        JPanel east = new JPanel();
        east.setLayout(new BoxLayout(east, BoxLayout.X_AXIS));
        east.add(cancelButton);
        east.add(Box.createRigidArea(new Dimension(10, 5)));

        buttonPanel.add(west, BorderLayout.WEST);
        buttonPanel.add(east, BorderLayout.EAST);

    }

    /**
     * Called with false when a cell opens a builder and with true when OK or Back returns to the
     * blank panel. This keeps the user from picking another cell or changing model nodes while an
     * expression is open.
     */
    private void setEnableLeftBottom(boolean value) {
        transferButton.setEnabled(value);
        addNodeCombo.setEnabled(value);
        removeNodeCombo.setEnabled(value);
        samplesSpinner.setEnabled(value);
        et.setEnabled(value);
        table.setEnabled(value);
        // When et is disabled the select cursor and tooltip are removed, so the table no longer
        // looks clickable.
        if (!et.isEnabled()) {
            setCursor(defaultCursor);
            et.setToolTipText(null);

        } else {
            et.setToolTipText(this.selectText);
        }
    }

    /**
     * Methods populates add node combo
     */
    private void populateAddNodeCombo() throws ExceptionGarveren {
        // Returns with no change when the combo is not yet created, when the table cannot show
        // expressions, or when the model is null.
        if (this.addNodeCombo == null) {
            return;
        }
        NodeList parents = this.node.getAPINode().getParents();

        Model model = null;

        if (this.table.canShowExpressions()) {
            model = this.node.getAPINode().getModel();
        }

        if (model == null) {
            return;
        }

        NodeList nodes = model.getNodes();

        boolean available = false;
        // The combo is rebuilt from scratch each call, starting with the placeholder item.
        // AddListener matches items by node title, so the placeholder never matches a parent.
        this.addNodeCombo.removeAllItems();
        this.addNodeCombo.addItem(GarverenGUIConstants.get("EBW_ITEM_Select"));

        // parents
        ListIterator iterator = parents.listIterator();
        while (iterator.hasNext()) {
            COM.garveren.HAPI.Node currentNode = (COM.garveren.HAPI.Node) iterator
                    .next();
            // Only discrete chance or discrete decision parents that are not yet model nodes are
            // offered. For parents A (discrete chance, already a model node), B (discrete
            // decision, not yet one) and C (another type), the items are the placeholder and B.
            if ((currentNode instanceof COM.garveren.HAPI.DiscreteChanceNode || currentNode instanceof COM.garveren.HAPI.DiscreteDecisionNode)
                    && !nodes.contains(currentNode)) {

                this.addNodeCombo.addItem(GarverenGUIUtils
                        .getNodeTitle(currentNode));
                available = true;
            }
        }

        // If no parent qualifies, the list holds only the "not available" item.
        if (!available) {
            this.addNodeCombo.removeAllItems();
            this.addNodeCombo.addItem(GarverenGUIConstants
                    .get("EBW_ITEM_Not_Available"));
        }
        this.addNodeCombo.validatePopupWidth();
        this.validate();
    }

    /**
     * Methods populates remove node combo
     */
    private void populateRemoveNodeCombo() throws ExceptionGarveren {
        if (this.removeNodeCombo == null) {
            return;
        }

        Model model = null;

        if (this.table.canShowExpressions()) {
            model = this.node.getAPINode().getModel();
        }

        if (model == null) {
            return;
        }

        NodeList nodes = model.getNodes();

        boolean available = false;
        this.removeNodeCombo.removeAllItems();
        this.removeNodeCombo
                .addItem(GarverenGUIConstants.get("EBW_ITEM_Select"));

        // model nodes
        ListIterator iterator = nodes.listIterator();
        while (iterator.hasNext()) {
            COM.garveren.HAPI.Node currentNode = (COM.garveren.HAPI.Node) iterator
                    .next();
            this.removeNodeCombo.addItem(GarverenGUIUtils
                    .getNodeTitle(currentNode));
            available = true;
        }

        // An empty model leaves only the "not available" item.
        if (!available) {
            this.removeNodeCombo.removeAllItems();
            this.removeNodeCombo.addItem(GarverenGUIConstants
                    .get("EBW_ITEM_Not_Available"));
        }
        this.removeNodeCombo.validatePopupWidth();
        this.validate();
    }

    /**
     * Reads the model expression at apiColumn, so apiColumn must be set first. A syntax error is
     * swallowed and gives null, while any other ExceptionGarveren propagates to the caller.
     */
    public Expression getExpression() throws ExceptionGarveren {
        Expression expression = null;
        try {
            expression = this.apiNode.getModel().getExpression(apiColumn);
        } catch (ExceptionSyntax e) {}
        return (expression);
    }

    /**
     * Writes expression into the model at apiColumn. Model errors are thrown to the OK and Apply
     * listeners, which report them.
     */
    private void setExpression(Expression expression) throws ExceptionGarveren {

        Expression expression_ = expression;
        this.apiNode.getModel().setExpression(apiColumn, expression);
    }

    /**
     * The string form passes null as its third argument. Any exception is only printed to standard
     * output.
     */
    private void setExpression(String expression) {
        try {
            this.apiNode.getModel().setExpression(apiColumn, expression, null);
        } catch (Exception e) {
            System.out.println("Exception in setExpression " + e.getMessage());
        }
    }

    /**
     * Fired when an item of the add combo is chosen. It adds the matching discrete parent as a
     * model node of the frame's table.
     */
    private class AddListener implements ActionListener {
        NodeTableFrameInterface table;
        NodeTable nodeTable;
        COM.garveren.HAPI.Node node;
        NodeList parents;

        public AddListener(NodeTable nodeTable, NodeTableFrameInterface table,
                COM.garveren.HAPI.Node node) {
            this.table = table;
            this.node = node;
            this.nodeTable = nodeTable;
        }

        public void actionPerformed(java.awt.event.ActionEvent event) {
            try {
                // Parents are read again on every event, so the match uses the current graph and
                // not the parents known when the dialog was built.
                this.parents = this.node.getParents();
                Model model = null;

                // Nothing happens unless the frame's table can show expressions and the node has a
                // model.
                if (this.table.getTable().canShowExpressions()) {
                    model = this.node.getModel();
                }

                if (model == null) {
                    return;
                }

                ListIterator iterator = this.parents.listIterator();
                while (iterator.hasNext()) {
                    COM.garveren.HAPI.Node currentNode = (COM.garveren.HAPI.Node) iterator
                            .next();
                    // A parent matches when it is discrete chance or discrete decision and its
                    // title equals the selected item. Parents with equal titles would each be
                    // added.
                    if ((currentNode instanceof COM.garveren.HAPI.DiscreteChanceNode || currentNode instanceof COM.garveren.HAPI.DiscreteDecisionNode)
                            && GarverenGUIUtils.getNodeTitle(currentNode).equals(
                                    addNodeCombo.getSelectedItem())) {

                        // After the add, both combos are rebuilt and the wizard's table is reset
                        // to the node, so the new model node appears in the copy too.
                        this.table.getTable().addModelNode(currentNode);
                        expressionTable = this.table.getTable()
                                .getExpressionTable();
                        populateAddNodeCombo();
                        populateRemoveNodeCombo();
                        nodeTable.setNode(this.node);
                        bottomPanel.repaint();
                        validate();
                    }
                    // Runs on every pass of the loop while the frame's table is visible.
                    if (this.table.isVisible()) {
                        this.table.checkMinimumSizeConstraint();
                    }
                }
            } catch (ExceptionGarveren exception) {
                new GarverenGUIError(exception.getMessage());
            }
        }
    }

    /**
     * Fired when an item of the remove combo is chosen. It removes the matching model node from
     * the frame's table and refreshes the combos and the copy.
     */
    private class RemoveListener implements ActionListener {
        NodeTableFrameInterface table;
        NodeTable nodeTable;
        COM.garveren.HAPI.Node node;
        NodeList parents;

        public RemoveListener(NodeTable nodeTable, NodeTableFrameInterface table,
                COM.garveren.HAPI.Node node) {
            this.table = table;
            this.node = node;
            this.nodeTable = nodeTable;
        }

        public void actionPerformed(java.awt.event.ActionEvent event) {
            try {
                this.parents = this.node.getParents();

                ListIterator iterator = this.parents.listIterator();
                while (iterator.hasNext()) {
                    COM.garveren.HAPI.Node currentNode = (COM.garveren.HAPI.Node) iterator
                            .next();
                    // Only discrete chance or decision parents whose title equals the selection
                    // are removed. Model nodes listed in the combo that are not such parents are
                    // left unchanged.
                    if ((currentNode instanceof COM.garveren.HAPI.DiscreteChanceNode || currentNode instanceof COM.garveren.HAPI.DiscreteDecisionNode)
                            && GarverenGUIUtils.getNodeTitle(currentNode).equals(
                                    removeNodeCombo.getSelectedItem())) {

                        this.table.getTable().removeModelNode(currentNode);
                        expressionTable = this.table.getTable()
                                .getExpressionTable();
                        populateAddNodeCombo();
                        populateRemoveNodeCombo();
                        nodeTable.setNode(this.node);
                        bottomPanel.repaint();
                        validate();
                    }
                }
                // Runs once after the loop while the frame's table is visible.
                if (this.table.isVisible()) {
                    this.table.checkMinimumSizeConstraint();
                }
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Calls transferToCPT on the frame's table first and then on the copy. If the frame's table
     * throws, the copy is not transferred.
     */
    private class TransferToTableListener implements ActionListener {
        public TransferToTableListener() {}

        public void actionPerformed(java.awt.event.ActionEvent event) {
            try {
                frameTable.getTable().transferToCPT();
                table.transferToCPT();
            } catch (ExceptionInvalidExpression exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
            } catch (ExceptionInappropriateArguments exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"
                        + exception.getMessage());
            } catch (ExceptionInsufficientStateRange exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"
                        + exception.getMessage());
            } catch (ExceptionSyntax exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"
                        + exception.getMessage());
            } catch (ExceptionDivisionByZero exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"
                        + exception.getMessage());
            } catch (ExceptionInvalidStateValues exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"
                        + exception.getMessage());
            } catch (ExceptionComputationFailed exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"
                        + exception.getMessage());
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Generates the frame's table and then the copy from the current expressions. Errors are
     * reported the same way as for the transfer.
     */
    private class ShowAsTableListener implements ActionListener {
        public ShowAsTableListener() {}

        public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
            try {
                frameTable.getTable().generateTable();
                table.generateTable();
            } catch (ExceptionInvalidExpression exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
            } catch (ExceptionInappropriateArguments exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"
                        + exception.getMessage());
            } catch (ExceptionInsufficientStateRange exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"
                        + exception.getMessage());
            } catch (ExceptionSyntax exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"
                        + exception.getMessage());
            } catch (ExceptionDivisionByZero exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"
                        + exception.getMessage());
            } catch (ExceptionInvalidStateValues exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"
                        + exception.getMessage());
            } catch (ExceptionComputationFailed exception) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions") + "\n"
                        + exception.getMessage());
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Applies the chosen display mode to both tables, but only when both table models report a
     * valid table.
     */
    private class BarModeListener implements ActionListener {
        public BarModeListener() {}

        public void actionPerformed(java.awt.event.ActionEvent event) {
            // Starts as true, so a node that is neither a discrete chance nor a utility node
            // always falls back to index 0.
            boolean invalid = true;

            if (apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                // Checks the frame's table first. The copy is checked only when the frame's table
                // is valid.
                invalid = ((DiscreteChanceNodeTableModel) frameTable
                        .getTable().getTable().getModel()).getInvalidTable();
                if (invalid == false) {
                    invalid = ((DiscreteChanceNodeTableModel) table.getTable()
                            .getModel()).getInvalidTable();
                }

            }
            if (apiNode instanceof COM.garveren.HAPI.UtilityNode) {
                invalid = ((UtilityNodeTableModel) frameTable.getTable()
                        .getTable().getModel()).getInvalidTable();
                if (invalid == false) {
                    invalid = ((UtilityNodeTableModel) table.getTable()
                            .getModel()).getInvalidTable();
                }
            }

            if (!invalid) {
                if (barModeCombo.getSelectedIndex() == 0) {
                    try {
                        frameTable.getTable().setDisplayMode(0);
                        table.setDisplayMode(0);
                    } catch (Exception exception) {
                        new GarverenGUIError(exception);
                    }
                }

                // Bar mode sets display mode 3 and then 1 on both tables, in that order.
                if (barModeCombo.getSelectedIndex() == 1) {
                    try {
                        frameTable.getTable().setDisplayMode(3);
                        table.setDisplayMode(3);
                        frameTable.getTable().setDisplayMode(1);
                        table.setDisplayMode(1);
                    } catch (Exception exception) {
                        new GarverenGUIError(exception);
                    }
                }
                if (barModeCombo.getSelectedIndex() == 2) {
                    try {
                        frameTable.getTable().setDisplayMode(3);
                        table.setDisplayMode(3);
                    } catch (Exception exception) {
                        new GarverenGUIError(exception);
                    }
                }
            } else {
                // With an invalid table the combo goes back to the normal view, and no mode is
                // sent to either table.
                barModeCombo.setSelectedIndex(0);
            }
        }
    }

    /**
     * Fired when the builder opens a nested function. The event source, if it is an Expression,
     * seeds the new panel.
     */
    private class FunctionListener implements ChangeListener {
        public void stateChanged(ChangeEvent changeEvent) {
            Object source = changeEvent.getSource();
            Expression expression = null;
            if (source instanceof Expression) {
                expression = (Expression) source;
            }

            // The mode for the nested panel comes from the current builder's getNextMode.
            // createExpressionPanel pushes the current builder before it replaces it.
            createExpressionPanel(builder.getNextMode(), expression);

        }
    }

    /**
     * Confirms the current panel. When nested, its expression goes into the parent's active field.
     * At the top level, the expression is written to the model.
     */
    private class OkListener implements ChangeListener {
        public void stateChanged(ChangeEvent changeEvent) {
            Expression expression = builder.getExpression();
            // With steps=[P1] and builder=P2, OK makes P1 the builder, empties steps and puts P2's
            // expression into P1's active field. A null expression leaves that field empty.
            if (steps.size() >= 1) {
                expressionPanel.removeAll();
                builder = (ExpressionBuilderPanel) steps.getLast();
                steps.removeLast();
                if (expression != null) {
                    builder.setActiveFieldText(expression);
                } else {
                    builder.setActiveFieldText("");
                }
                updateExpressionPanel(builder);
            } else {
                try {
                    // At the top level the expression is stored at apiColumn. The copy is then
                    // reset to the node, the blank panel returns, selection is enabled again and
                    // the frame's node table is updated.
                    setExpression(expression);
                    table.setNode(apiNode);
                    builder = null;
                    createExpressionPanel(BLANK_MODE, null);
                    setEnableLeftBottom(true);
                    frameTable.getTable().getGUINode().updateTable();
                } catch (ExceptionInvalidExpression exception) {
                    new GarverenGUIError(exception.getMessage());
                } catch (ExceptionGarveren exception) {
                    new GarverenGUIError(exception.getMessage());
                }
            }
        }
    }

    /**
     * Writes the whole composed expression to the model without leaving the current nesting level.
     */
    private class ApplyListener implements ChangeListener {
        public void stateChanged(ChangeEvent changeEvent) {
            // The outermost panel, at the head of steps or the builder itself when not nested,
            // holds the full expression that gets stored.
            ExpressionBuilderPanel panel;
            if (steps.size() > 0) {
                panel = (ExpressionBuilderPanel) steps.getFirst();
            } else {
                panel = builder;
            }
            // When the builder has no parsed expression, one is parsed from its text. The flag is
            // true only when the GUI node's exact class is UtilityNode.
            Expression e = builder.getCurrentExpression();
            if (e == null) {
                e = ExpressionTableModel.createValidExpression(builder
                        .getStringExpression(), node.getClass().equals(
                        UtilityNode.class));
            }
            if (steps.size() > 0) {
                // Moves the expression outward from the innermost panel. With steps=[P1,P2] and
                // builder=P3, P3's expression goes into P2's active field, P2's resulting
                // expression into P1's, and P1's is stored below.
                for (int i = steps.size() - 1; i >= 0; i--) {
                    ExpressionBuilderPanel p = (ExpressionBuilderPanel) steps
                            .get(i);
                    p.setActiveFieldText(e);
                    e = p.getCurrentExpression();
                    if (e == null) {
                        e = ExpressionTableModel.createValidExpression(p
                                .getStringExpression(), node.getClass().equals(
                                UtilityNode.class));
                    }
                }
            }
            Expression exp = panel.getCurrentExpression();
            if (exp == null) {
                // If the outermost panel has no parsed expression, the text of the shared field is
                // parsed instead.
                exp = ExpressionTableModel.createValidExpression(expressionField
                        .getText(), node.getClass().equals(UtilityNode.class));
            }
            try {
                // If storing the panel's expression throws, one more attempt is made with the
                // expression parsed from the field text. Errors from that retry reach the outer
                // catches.
                try {
                    setExpression(exp);
                } catch (Exception exception) {
                    Expression exp_ = ExpressionTableModel.createValidExpression(
                            expressionField.getText(), node.getClass().equals(
                                    UtilityNode.class));
                    setExpression(exp_);
                }
                // Resets the copy and updates the frame's node table, so both show the stored
                // expression while the builder stays open.
                table.setNode(apiNode);
                frameTable.getTable().getGUINode().updateTable();
            } catch (ExceptionInvalidExpression exception) {
                new GarverenGUIError(exception.getMessage());
            } catch (ExceptionGarveren exception) {
                new GarverenGUIError(exception.getMessage());
            }
        }
    }

    /**
     * Leaves the current panel without carrying its expression over. One level is popped, or at
     * the top level the edit is dropped and the blank panel returns.
     */
    private class BackListener implements ChangeListener {
        public void stateChanged(ChangeEvent changeEvent) {
            if (steps.size() >= 1) {
                builder = (ExpressionBuilderPanel) steps.getLast();
                steps.removeLast();
                updateExpressionPanel(builder);
            } else {
                try {
                    builder = null;
                    // The blank panel is shown before the copy is reset and selection is enabled
                    // again.
                    createExpressionPanel(BLANK_MODE, null);
                    table.setNode(apiNode);
                    setEnableLeftBottom(true);
                } catch (ExceptionInvalidExpression exception) {
                    new GarverenGUIError(exception.getMessage());
                } catch (ExceptionGarveren exception) {
                    new GarverenGUIError(exception.getMessage());
                }
            }
        }
    }

    /**
     * A listener for clicking on cells in a NodeTable. This listener will show the expression dialog ready to edit the expression for the selected cell
     * (either the node expression or a parameter expression).
     */
    public class CellSelectionListener implements ListSelectionListener {
        ExpressionTable exTable;

        CellSelectionListener(ExpressionTable et) {
            exTable = et;

        }

        /**
         * Turns a settled, non-empty cell selection into an open builder for that cell's
         * expression.
         */
        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();

            // ignore empty selections and selections still being adjusted
            if (((ListSelectionModel) e.getSource()).isSelectionEmpty()
                    || ((ListSelectionModel) e.getSource())
                            .getValueIsAdjusting()) {
                // do nothing
            } else {

                try {
                    editingRow = exTable.getSelectedRow();
                    // Row and column are read from the table the listener was built with, which is
                    // et in this dialog.
                    editingColumn = exTable.getSelectedColumn();
                    // get the number of visible columns
                    int vCol = ((ExpressionTableColumnModel) et
                            .getColumnModel()).getVisibleColumns();
                    // get the index of the last visible column
                    int lCol = ((ExpressionTableColumnModel) et
                            .getColumnModel()).getLastVisibleColumnIndex();
                    // this will give us the index of the "editingColumn in the
                    // API
                    apiColumn = lCol - (vCol - editingColumn);
                    // apiColumn must be set before getExpression is called, because it reads the
                    // model at that index.
                    createExpressionPanel(FROM_NODE_MODE, getExpression());
                    // Selection is locked until OK or Back returns to the blank panel.
                    setEnableLeftBottom(false);
                } catch (ExceptionGarveren exception) {
                    new GarverenGUIError(exception.getMessage());
                }
            }

            // Runs for every selection event, including ignored ones.
            mainPanel.validate();
        }
    }

    /**
     * Sets the page on the shared help panel and, when that panel is hidden, places it next to the
     * wizard and shows it.
     */
    private class HelpListener implements ActionListener {
        String helpPage;

        public HelpListener(String page) {
            helpPage = page;
        }

        public void actionPerformed(java.awt.event.ActionEvent ae) {
            helpPanel.setHelpPage(helpPage);

            if (!helpPanel.isVisible()) {

                // The panel goes to the left of the wizard if it fits, otherwise to the right, and
                // at x=5 if neither fits. For example, with the wizard at x=100 and 650 wide, a
                // 300 wide panel and a 1024 wide screen: -200 is under 5, 750 + 300 is over 1019,
                // so x becomes 5.
                int x = ebw.getX() - helpPanel.getWidth();
                if (x < 5) {
                    x = ebw.getX() + ebw.getWidth();
                    if (x + helpPanel.getWidth() > Toolkit.getDefaultToolkit()
                            .getScreenSize().width - 5) {
                        x = 5;
                    }
                }
                helpPanel.setLocation(x, ebw.getY());
                helpPanel.setVisible(true);
            }
        }
    }

    /**
     * Every change of the spinner is written straight into the model of the copy's node and
     * confirmed in the main status bar.
     */
    private class SamplesPerIntervalListener implements ChangeListener {
        Model model;

        public SamplesPerIntervalListener() {}

        public void stateChanged(ChangeEvent evt) {
            try {
                model = table.getNode().getModel();
                // The cast to Integer holds because the spinner's number model was built from int
                // values.
                model.setNumberOfSamplesPerInterval(((Integer) samplesSpinner
                        .getValue()).intValue());
                Garveren.mainFrame
                        .getStatusBar()
                        .write(
                                GarverenGUIConstants.get("SAMPLES_PER_INTERVAL_Applied")
                                        + samplesSpinner.getValue());
            } catch (Exception exception) {
                new GarverenGUIError(
                        GarverenGUIConstants.get("str_unable_to_set_samples_interval_")
                                + exception.getMessage());
            }
        }
    }

    /**
     * Rebuilds the shared field from all stacked panels and selects the part that belongs to the
     * current builder.
     */
    private class ExpressionChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent changeEvent) {
            String stringExpr = "";
            String string = "";
            if (steps.size() >= 0 && builder != null) {
                stringExpr = builder.getStringExpression();
                // A "#" marks where the current panel's text starts. Each stacked panel, innermost
                // first, wraps the running text through getStringExpression(r).
                stringExpr = "#" + stringExpr;
                String r = stringExpr;
                for (int i = steps.size() - 1; i >= 0; i--) {
                    ExpressionBuilderPanel p = (ExpressionBuilderPanel) steps
                            .get(i);
                    if (i == steps.size() - 1) {
                        r = p.getStringExpression(r);
                    } else {
                        r = p.getStringExpression(r);
                    }
                }
                // Example: the builder gives "a+b", so stringExpr is "#a+b". A parent returns
                // "max(#a+b, c)", so position is 4. Removing every "#" gives "max(a+b, c)", and
                // the range 4 to 7 covers "a+b".
                int position = r.indexOf(stringExpr);
                string = stringExpr.substring(1);

                // Splitting on "#" and joining the pieces drops every "#" from the text. Offsets
                // before the marker do not change, so position stays valid for the cleaned text.
                String[] strings = r.split("#");
                String updatedString = "";
                for (int i = 0; i < strings.length; i++) {
                    updatedString += strings[i];
                }

                int start = position;
                int last = start + string.length();
                expressionField.setText(updatedString);
                expressionField.setToolTipSelection(start, last);
                // The RGB value (30, 144, 255) is the same colour as the "#1e90ff" the viewer uses
                // for the highlighted part.
                expressionField.setToolTipSelectionColor(new Color(30, 144,
                        255));
                expressionField.setToolTipText(expressionField.getText());
                expressionField.requestFocus(true);

                expressionField.setSelectionStart(start);
                expressionField.setSelectionEnd(last);

                expressionField.setSelectedTextColor(Color.RED);
                // An open viewer re-reads the field's text and tooltip selection, so it follows
                // each edit.
                if (expandedField != null) {
                    expandedField.refresh();
                }
                // Focus goes back to the builder's active text after the field requested it for
                // the selection.
                builder.setActiveTextFocus(true);
            } else {
                // With no active builder, an open viewer is disposed. Its windowClosed handler
                // enables the expand button again.
                if (expandedField != null) {
                    expandedField.dispose();
                    expandedField = null;
                }
            }
        }
    }

    private class ResizedListener extends ComponentAdapter {
        ExpressionBuilderWizard frame;

        /**
         * Creates a new <code>ResizedListener</code> instance.
         * 
         * @param garverenFrame
         *            the wizard whose minimum size is enforced
         */
        public ResizedListener(ExpressionBuilderWizard garverenFrame) {
            this.frame = garverenFrame;
        }

        /**
         * Keeps the wizard at least 620 x 550 pixels large.
         * 
         * @param componentEvent
         *            the resize event
         */
        public void componentResized(ComponentEvent componentEvent) {
            int x = frame.getWidth();
            int y = frame.getHeight();
            boolean r = false;
            if (x < 620) {
                x = 620;
                r = true;
            }
            if (y < 550) {
                y = 550;
                r = true;
            }
            // setSize is called only when a dimension was raised. The resize event it causes then
            // finds both values at their minimum and stops, so for example 600x700 becomes 620x700
            // once.
            if (r) {
                frame.setSize(x, y);
            }
        }
    }

    /**
     * Non-modal child dialog that shows the field's text as HTML. The highlighted part is the
     * field's tooltip selection, and the font size can be changed.
     */
    public class ExpressionViewer extends JDialog {
        private JDialog parentDialog;
        private ParentInserterField field;
        private JEditorPane textArea;
        /**
         * Font size in points. The zoom buttons keep it between 8 and 28, starting at 12.
         */
        int fontSize = 12;
        private JScrollPane scrollPane;

        private JButton closeButton;
        private JButton largerButton;
        private JButton smallerButton;

        /**
         * Creates a new <code>ExpressionViewer</code> instance.
         * 
         * @param parent
         *            a <code>JDialog</code> value
         * @param title
         *            a <code>String</code> value
         * @param modal
         *            a <code>boolean</code> value
         * @param field
         *            a <code>ParentInserterField</code> value
         */
        public ExpressionViewer(JDialog parent, String title, boolean modal,
                ParentInserterField field) {
            super(parent, title, modal);
            this.parentDialog = parent;
            this.field = field;
            setResizable(true);
            // The viewer is placed directly below the field. getLocationOnScreen needs the field
            // to be showing, which holds once the wizard is visible.
            Point buttonDim = field.getLocationOnScreen();

            this.setLocation(buttonDim.x, buttonDim.y + field.getHeight());

            setContentPane(createContent());
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            addWindowListener(new CloseListener());
            pack();
            setVisible(true);
        }

        private JPanel createContent() {
            JPanel content = new JPanel(new GridLayout(1, 1));
            JPanel contentPanel = new JPanel(new BorderLayout());
            Border emptyBorder = new EmptyBorder(new Insets(5, 5, 5, 5));
            contentPanel.setBorder(emptyBorder);

            JPanel northPanel = new JPanel(new GridLayout(1, 1));
            Border etchedBorder = BorderFactory.createEtchedBorder();
            northPanel.setBorder(etchedBorder);
            content.setPreferredSize(new Dimension(500, 100));
            textArea = new JEditorPane("text/html", "");
            textArea.setEditable(false);
            scrollPane = new JScrollPane(textArea);

            scrollPane.getViewport().getSize();

            northPanel.add(scrollPane);
            contentPanel.add(northPanel, BorderLayout.CENTER);

            // The first render uses the field's tooltip selection when one is set, and otherwise
            // an empty range from 0 to 0, so nothing is highlighted.
            if (field.hasToolTipSelection()) {
                refresh(field.getText(), field.getToolTipSelectionStart(),
                        field.getToolTipSelectionEnd());
            } else {
                refresh(field.getText(), 0, 0);
            }

            closeButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Close"));
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {

                    try {
                        // The close button enables the expand button again and clears the wizard's
                        // reference, so a new viewer can be opened.
                        expandButton.setEnabled(true);
                        dispose();
                        expandedField = null;
                    } catch (Exception exception) {
                        new GarverenGUIError(exception);
                    }
                }
            });

            largerButton = new JButton(new ImageIcon(ClassLoader
                    .getSystemResource("icons/plus.gif")));
            largerButton.setMargin(new GarverenInsets());
            largerButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Each click changes the size by one point, up to 28 here and down to 8 below,
                    // and then renders the text again.
                    if (fontSize < 28) {
                        fontSize = fontSize + 1;
                        refresh();
                    }

                }
            });

            smallerButton = new JButton(new ImageIcon(ClassLoader
                    .getSystemResource("icons/minus.gif")));
            smallerButton.setMargin(new GarverenInsets());
            smallerButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    if (fontSize > 8) {
                        fontSize = fontSize - 1;
                        refresh();
                    }

                }
            });

            JPanel zoomPanel = new JPanel(new GridLayout(1, 2));
            zoomPanel.add(smallerButton);
            zoomPanel.add(largerButton);

            JPanel bottomPanel = new JPanel(new BorderLayout());
            bottomPanel.add(new JSeparator(), BorderLayout.NORTH);
            bottomPanel.add(zoomPanel, BorderLayout.WEST);
            bottomPanel.add(closeButton, BorderLayout.EAST);
            contentPanel.add(bottomPanel, BorderLayout.SOUTH);
            content.add(contentPanel);
            return content;
        }

        /**
         * Replaces the whole HTML content each time. The JEditorPane was created with the
         * text/html type.
         */
        public void refresh(String string, int start, int last) {
            String s = formatText(string, start, last);
            textArea.setText(s);
        }

        /**
         * Re-reads the text and selection from the field. ExpressionChangeListener and the zoom
         * buttons call it.
         */
        public void refresh() {
            if (field != null) {
                if (field.hasToolTipSelection()) {
                    refresh(field.getText(), field.getToolTipSelectionStart(),
                            field.getToolTipSelectionEnd());
                } else {
                    refresh(field.getText(), 0, 0);
                }

            }
        }

        /**
         * Splits the text at start and last and wraps the middle part in bold with the highlight
         * colour. For "max(a+b, c)" with 4 and 7, "a+b" is highlighted.
         */
        private String formatText(String string, int start, int last) {
            String r = "";
            // The font family comes from the viewer's current font, and the size from fontSize.
            String font = getFont().getName();
            try {
                String start_ = string.substring(0, start);
                String selected = string.substring(start, last);
                String last_ = string.substring(last, string.length());
                r = "<html><style type=\"text/css\">"
                        + ".style1{font-family: \"" + font + "\";"
                        + "font-size: \"" + fontSize + "pt\";}"
                        + "<body class=\"style1\">" + "" + start_
                        + "<B><font: color = \"#1e90ff\">" + selected
                        + "</font></B>" + last_ + "</body></html>";
            } catch (Exception exception) {
                // If the indices are outside the text, substring throws and the plain text is
                // shown with no highlight.
                r = "<html><style type=\"text/css\">" + ".style1{"
                        + "font-family: \"" + font + "\";" + "font-size: \""
                        + fontSize + "pt\";}" + "<body class=\"style1\">"
                        + "" + string + "</body></html>";
            }
            return r;
        }

        private class CloseListener implements WindowListener {
            public CloseListener() {}

            public void windowActivated(WindowEvent event) {}

            public void windowClosing(WindowEvent event) {}

            public void windowDeactivated(WindowEvent event) {}

            public void windowDeiconified(WindowEvent event) {}

            public void windowIconified(WindowEvent event) {}

            public void windowOpened(WindowEvent event) {}

            /**
             * windowClosed runs after dispose, from the close button or the window's close box. It
             * enables the expand button again and clears the reference.
             */
            public void windowClosed(WindowEvent event) {
                expandButton.setEnabled(true);
                expandedField = null;
            }
        }
    }

    /**
     * Sets the dialog's cursor when the pointer enters an enabled table over a column, and
     * restores it on exit.
     */
    public class PointingListener implements MouseListener {
        public PointingListener() {}

        public void mousePressed(MouseEvent mouseevent) {}

        public void mouseReleased(MouseEvent mouseevent) {}

        public void mouseEntered(MouseEvent mouseevent) {
            Object source = mouseevent.getSource();
            if (source instanceof GenericTable) {
                GenericTable gt = (GenericTable) source;
                // columnAtPoint returns -1 outside every column, and the cursor is then left
                // unchanged.
                int col = gt.columnAtPoint(mouseevent.getPoint());

                if (col != -1 && gt.isEnabled()) {
                    setCursor(selectCursor);
                }
            }

        }

        public void mouseExited(MouseEvent mouseevent) {
            Object source = mouseevent.getSource();
            if (source instanceof GenericTable) {
                GenericTable gt = (GenericTable) source;
                int col = gt.columnAtPoint(mouseevent.getPoint());
                if (col != -1) {
                    setCursor(defaultCursor);
                }
            }
        }

        public void mouseClicked(MouseEvent mouseevent) {}
    }

    /**
     * Updates the cursor on every move: the select cursor over a column of an enabled table, and
     * the default cursor anywhere else in it.
     */
    public class ExpressionMotionListener implements MouseMotionListener {
        public ExpressionMotionListener() {}

        public void mouseMoved(MouseEvent mouseevent) {

            Object source = mouseevent.getSource();

            if (source instanceof GenericTable) {
                GenericTable gt = (GenericTable) source;
                int col = gt.columnAtPoint(mouseevent.getPoint());
                if (col != -1 && gt.isEnabled()) {
                    setCursor(selectCursor);
                } else {
                    setCursor(defaultCursor);
                }
            }
        }

        public void mouseDragged(MouseEvent mouseevent) {}
    }

    /**
     * Builds the HTML for the blank panel: a large centred title, an empty spacer paragraph, then
     * the node name and message separated by a line break. The values are inserted as given.
     */
    private String getEmptyPanelContent(String title, String nodeName,
            String mes) {
        String string = "<html><head>" + "<title>"
                + title
                + "</title>"
                +

                "<style type=\"text/css\">"
                + ".style1"
                + "{"
                +

                "text-align: center;"
                + "font-family: \"Dialog\";"
                + "}"
                +

                ".style2"
                + "    {"
                + " text-align: center;"
                + "font-family: \"Dialog\";"
                + "font-size: x-large;"
                + "}"
                + "</style>"
                + "     </head>"
                +

                "    <body>"
                + ""
                +

                "  <p class=\"style2\">"
                + title
                + "</p>"
                + "<p class=\"style1\">&nbsp;</p>"

                +

                "\t  <p class=\"style1\">"
                + nodeName
                + "<br>"
                + mes
                + "</p>"
                + " "
                +
                "</body>"
                + "</html>";
        return string;
    }

}
