/*
 * Runs a modal dialog in which the user builds an HAPI Expression for a GUI node, first by
 * choosing a function and then by filling in its arguments. buildExpression() picks a mode from
 * the kind of node. SelectFunctionPane lists the FunctionCategory groups that mode allows. OK
 * first swaps the list for the chosen Function's argument panel, then asks that Function for its
 * Expression. Each Function subclass parses its text fields with Expression.stringToExpression
 * against the node's model and wraps the parts in one HAPI expression or distribution. A Select...
 * button opens a nested ExpressionBuilder, shifted on screen by offset, and writes its result back
 * as text into the field it came from, so arguments can themselves be built through the same
 * dialog.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.AbsExpression;
import COM.garveren.HAPI.AddExpression;
import COM.garveren.HAPI.AndExpression;
import COM.garveren.HAPI.BetaDistribution;
import COM.garveren.HAPI.BinomialDistribution;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanExpression;
import COM.garveren.HAPI.CeilExpression;
import COM.garveren.HAPI.CompositeExpression;
import COM.garveren.HAPI.CosExpression;
import COM.garveren.HAPI.CoshExpression;
import COM.garveren.HAPI.DistributionDistribution;
import COM.garveren.HAPI.DivideExpression;
import COM.garveren.HAPI.EqualsExpression;
import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.ExpExpression;
import COM.garveren.HAPI.ExponentialDistribution;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.ExpressionList;
import COM.garveren.HAPI.FloorExpression;
import COM.garveren.HAPI.GammaDistribution;
import COM.garveren.HAPI.GeometricDistribution;
import COM.garveren.HAPI.GreaterThanExpression;
import COM.garveren.HAPI.GreaterThanOrEqualsExpression;
import COM.garveren.HAPI.IfExpression;
import COM.garveren.HAPI.LessThanExpression;
import COM.garveren.HAPI.LessThanOrEqualsExpression;
import COM.garveren.HAPI.Log10Expression;
import COM.garveren.HAPI.Log2Expression;
import COM.garveren.HAPI.LogExpression;
import COM.garveren.HAPI.LogNormalDistribution;
import COM.garveren.HAPI.MaxExpression;
import COM.garveren.HAPI.MinExpression;
import COM.garveren.HAPI.ModExpression;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.MultiplyExpression;
import COM.garveren.HAPI.NegateExpression;
import COM.garveren.HAPI.NegativeBinomialDistribution;
import COM.garveren.HAPI.NodeExpression;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NoisyOrDistribution;
import COM.garveren.HAPI.NormalDistribution;
import COM.garveren.HAPI.NotEqualsExpression;
import COM.garveren.HAPI.NotExpression;
import COM.garveren.HAPI.OrExpression;
import COM.garveren.HAPI.PERTDistribution;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HAPI.PoissonDistribution;
import COM.garveren.HAPI.PowerExpression;
import COM.garveren.HAPI.SinExpression;
import COM.garveren.HAPI.SinhExpression;
import COM.garveren.HAPI.SqrtExpression;
import COM.garveren.HAPI.SubtractExpression;
import COM.garveren.HAPI.TanExpression;
import COM.garveren.HAPI.TanhExpression;
import COM.garveren.HAPI.TriangularDistribution;
import COM.garveren.HAPI.UniformDistribution;
import COM.garveren.HAPI.WeibullDistribution;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Holds one builder session: the seed expression shown when a function is opened, the Function
 * being edited, and the result handed back once the dialog closes. The dialog is created modal, so
 * buildExpression waits inside setVisible until OK or Cancel disposes it; the node, seed and
 * parser fields are shared by every inner class below.
 */
public class ExpressionBuilder extends JDialog {

  /**
   * Owner of the dialog; its position and size also decide where the dialog is placed and when the
   * stagger offset resets.
   */
  private GarverenGUIFrame guiFrame;
  /**
   * GUI node the expression is for; its API node supplies the model every field is parsed against
   * and, through its table and parents, the names offered for insertion.
   */
  private Node node;
  /**
   * Seed expression that fromExpression copies into the chosen function's fields; when null, the
   * fields keep their initial contents.
   */
  private Expression expression;
  private Container cont;
  /**
   * Holds first the function-selection panel and later, after createFunction clears it, the
   * argument panel of the chosen function.
   */
  private JTabbedPane pane;
  private SelectFunctionPane selectionPane;
  /**
   * Package-visible so SelectFunctionPane's list listeners can enable it only while a function is
   * selected.
   */
  JButton ok;
  private JButton cancel;
  /**
   * Value returned by buildExpression; assigned only in the OK handler's argument step, and the
   * dialog closes only when it is non-null.
   */
  private Expression result;
  /**
   * Function whose argument panel is on screen; set by createFunction and asked for its Expression
   * when OK is pressed again.
   */
  private Function function;
  /**
   * False during the selection step, true once createFunction has run; the OK handler branches on
   * it to decide which step it is in.
   */
  private boolean creatingFunction = false;
  /**
   * Value reported by isModal(); set false only while the OK handler raises the explanation error,
   * then restored.
   */
  private boolean isModal = true;
  int offset = 0;//used to offset several open expression builders
  /**
   * Pixels moved per nesting level: with offset 3 the dialog lands at frame x + 100 + 75 and frame
   * y + 100 + 75.
   */
  int offsetBy = 25;
  /**
   * ParseListener handed to Expression.stringToExpression by the field parses in this builder.
   */
  ExpressionParser expressionParser;


  //Constructors
  public ExpressionBuilder(GarverenGUIFrame guiFrame, Node node) {
    super(guiFrame, "Expression Builder", true);

    this.guiFrame = guiFrame;
    this.node = node;

    try {
      Model apiModel = node.getAPINode().getModel();
      if (apiModel != null && apiModel.getSize() > 0) {
        expression = apiModel.getExpression(0);
      }
    } catch (Exception e) {new GarverenGUIError(e);}
    // Parser listener used when the functions of this builder turn field text into expressions.
    expressionParser = new ExpressionParser();
  }


  /**
   * Uses a seed supplied by the caller instead of reading the node's model.
   */
  public ExpressionBuilder(GarverenGUIFrame guiFrame, Node node, Expression expr) {
    super(guiFrame, "Expression Builder", true);

    this.guiFrame = guiFrame;
    this.node = node;
    this.expression = expr;
    setTitle("Expression Builder");
  }


  /**
   * Used for nested builders opened from Select... buttons; offset is supplied by the parent so
   * the nested dialog can be drawn shifted from the one beneath it.
   */
  private ExpressionBuilder(GarverenGUIFrame guiFrame, Node node, Expression expr, int offset) {
    super(guiFrame, "Expression Builder", true);

    this.guiFrame = guiFrame;
    this.node = node;
    this.expression = expr;
    this.offset = offset;
    setTitle("Expression Builder");
  }


  // Methods
  public Expression buildExpression() {
    if (node instanceof DiscreteNode) {
      return buildExpression(((DiscreteNode) node).getSubtype());
    } else if (node instanceof UtilityNode) {
      return buildExpression(SelectFunctionPane.UTILITY_NODE);
    } else {
      return null;
    }
  }


  /**
   * Builds the dialog in selection mode, shows it and returns only after it is disposed, because
   * setVisible(true) on a modal dialog does not return until then. The value returned is result,
   * which only a successful OK fills.
   */
  private Expression buildExpression(int mode) {
    // Create the tabbed pane
    pane = new JTabbedPane();

    // Create the OK and Cancel buttons
    ok = new JButton(GarverenGUIConstants.get("OK_button"));
    // OK works in two steps: in the selection step it opens the selected function's argument
    // panel; in the argument step it asks that function for its Expression and closes the dialog
    // only if one came back.
    ok.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          if (!creatingFunction) {
            createFunction(selectionPane.getSelectedFunction());
          } else {
            // A null here means getExpression has already shown the specific parse or construction
            // error; the message below adds the function's general explanation and the dialog
            // stays open for corrections.
            result = function.getExpression();
            if (result == null) {
              // isModal() reports false while this second error is being raised, then true again.
              isModal = false;
              new GarverenGUIError(function.getExplanation());
              isModal = true;
            } else {
              dispose();
            }
          }
        }
      }
    );
    // Starts disabled; the list listeners in SelectFunctionPane switch it as the function
    // selection changes.
    ok.setEnabled(false);

    cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
    cancel.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Closes without touching result; since a successful OK closes the dialog at once,
          // result is still null here and buildExpression returns null.
          dispose();
        }
      }
    );

    JPanel buttonGrid = new JPanel(new GridLayout(1,3));
    JPanel buttonPanel = new JPanel(new BorderLayout());
    buttonGrid.add(ok);
    buttonGrid.add(cancel);
    // The button grid sits at the EAST edge of the button panel, keeping OK and Cancel at the
    // right.
    buttonPanel.add(buttonGrid, BorderLayout.EAST);

    // Create and add the SelectFunction dialog pane
    selectionPane = new SelectFunctionPane();
    // setMode fills the category list and preselects the first category and its first function,
    // which enables OK as soon as the dialog appears.
    selectionPane.setMode(mode);
    // JTabbedPane.add(Component) takes the tab title from the component's getName(), which
    // SelectFunctionPane overrides.
    pane.add(selectionPane);


    // Set up the content pane of the dialog box
    cont = getContentPane();
    cont.setLayout(new BorderLayout());
    cont.add(pane, BorderLayout.CENTER);
    cont.add(buttonPanel, BorderLayout.SOUTH);
    // pack() runs before positioning so the dialog already has its final size.
    pack();
    // Enter presses OK, so the keyboard alone steps from the list to the arguments and then to the
    // result.
    getRootPane().setDefaultButton(ok);
    // Resets the stagger when it would push the dialog further than the frame's width or height
    // minus 300 pixels; for a frame 800 pixels wide, offset 21 gives 21 * 25 = 525 > 500, so the
    // dialog goes back to the base position.
    if (offsetBy*offset > guiFrame.getWidth()-300 ||  offsetBy*offset > guiFrame.getHeight()-300) {
      offset = 0;
    }

    // Places the dialog 100 pixels in from the frame's top-left corner, plus the stagger.
    setLocation(guiFrame.getX() + 100 + offsetBy*offset, guiFrame.getY() + 100 + offsetBy*offset);
    // Waits here until dispose(); the OK and Cancel handlers run on the event thread in the
    // meantime and decide what result holds.
    setVisible(true);


    return result;
  }


  /**
   * Switches the dialog to the argument step for fun: the selection panel is removed, the
   * function's prebuilt panel is wrapped with a 10-pixel margin, and the seed's operands are
   * copied into its fields. Called from OK and from a double-click in the function list.
   */
  public void createFunction(Function fun) {
    creatingFunction = true;
    function = fun;

    pane.removeAll();

    JPanel panel = new JPanel(new BorderLayout()){
        public Insets getInsets() {
          return new Insets(10,10,10,10);
        }
      };

    panel.add(fun.getFunctionPanel());
    // Runs against any seed, not only one of this function's type: picking + for a seed
    // Binomial(10, 0.5) puts the text of 10 and 0.5 into the enabled fields in order.
    fun.fromExpression(expression);
    pane.add("Specify Arguments", panel);
    // The title becomes the function's name, for example power or Normal.
    setTitle(fun.toString());

    pack();
  }


  /**
   * Overrides Dialog.isModal with the flag above, so it reads false while the OK handler raises
   * its explanation error even though the dialog was created modal.
   */
  public boolean isModal() {
    return isModal;
  }


  // Inner Classes
  class SelectFunctionPane extends JPanel {

    JList categoryItems, functionItems;
    public static final int LABELLED_NODE = 0;
    public static final int BOOLEAN_NODE = 1;
    public static final int NUMBERED_NODE = 2;
    public static final int INTERVAL_NODE = 3;
    public static final int UTILITY_NODE = 5;
    /**
     * Nest modes: the Select... listeners pass one of these to a nested builder so it offers only
     * categories suited to the argument being filled.
     */
    public static final int BOOLEAN_NEST = 10;
    public static final int COMPARISON_NEST = 11;
    public static final int ARITHMETIC_NEST = 12;
    public static final int IF_THEN_ELSE_NEST = 13;
    public static final int DISCRETE_DISTRIBUTION_NEST = 14;
    public static final int CONTINUOUS_DISTRIBUTION_NEST = 15;
    public static final int BOOLEAN_DISTRIBUTION_NEST = 16;
    public static final int GENERIC_DISTRIBUTION_NEST = 17;
    JScrollPane functionScroller;
    JScrollPane categoryScroller;
    ExpressionBuilder builder = ExpressionBuilder.this;

    public SelectFunctionPane() {
      JPanel categoryPanel = new JPanel(new BorderLayout());
      JPanel functionPanel = new JPanel(new BorderLayout());
      TitledPanel titledCategoryPanel = new TitledPanel("Function Category");

      categoryItems = new JList();
      // Whenever the category changes, the function list is replaced by that category's functions
      // and its first entry is selected; a cleared category selection empties the function list.
      categoryItems.addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            // Reads the function selection as it stood before the swap below; selecting index 0
            // afterwards fires functionItems' own listener, which sets OK again.
            if (functionItems.getSelectedIndex() > -1) {
              ok.setEnabled(true);
            } else {
              ok.setEnabled(false);
            }

            FunctionCategory cat = (FunctionCategory) categoryItems.getSelectedValue();
            if (cat != null) {
              functionItems.setListData((Vector) cat.getFunctions());
              // One arrow click scrolls one row, using the height of the first cell; this needs a
              // non-empty function list, and each category type built in FunctionCategory has at
              // least one function.
              functionScroller.getVerticalScrollBar().setUnitIncrement(functionItems.getCellBounds(0,0).height);
              functionItems.setSelectedIndex(0);
            } else {
              functionItems.setListData(new Vector());
            }
          }
        }
      );
      categoryItems.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      categoryItems.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      categoryScroller = new JScrollPane(categoryItems);
      categoryScroller.setPreferredSize(new Dimension(150,200));
      titledCategoryPanel.add(categoryScroller);
      JPanel categoryIconPanel = new JPanel(new BorderLayout());
      // Icons are loaded from the class path through the system class loader.
      JLabel categoryIconLabel = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/functionCategory.gif")));
      categoryIconPanel.add(categoryIconLabel, BorderLayout.NORTH);
      categoryPanel.add(categoryIconPanel, BorderLayout.WEST);
      categoryPanel.add(titledCategoryPanel, BorderLayout.CENTER);


      TitledPanel titledFunctionName = new TitledPanel("Function Name");

      functionItems = new JList();
      functionItems.addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            // Keeps OK enabled exactly while a function is selected.
            if (functionItems.getSelectedIndex() > -1) {
              ok.setEnabled(true);
            } else {
              ok.setEnabled(false);
            }
          }
        }
      );

      functionItems.addMouseListener(
        new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            // Reacts to every second click: a double-click (count 2) opens the function, as would
            // a fourth click, but a single or triple click does not.
            if (e.getClickCount() % 2 == 0) {
              // Maps the click point to the nearest row, so the function opened is the one under
              // the pointer.
              int index = functionItems.locationToIndex(new Point(e.getX(), e.getY()));
              Function fun = (Function) functionItems.getModel().getElementAt(index);
              if (fun != null) {
                // Skips the OK button and goes straight to the argument step.
                createFunction(fun);
              }
            }
          }
        }
      );

      functionItems.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      functionItems.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      functionScroller = new JScrollPane(functionItems);
      functionScroller.setPreferredSize(new Dimension(150,200));
      titledFunctionName.add(functionScroller);
      JPanel functionIconPanel = new JPanel(new BorderLayout());
      JLabel functionIconLabel = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/functionName.gif")));
      functionIconPanel.add(functionIconLabel, BorderLayout.NORTH);
      functionPanel.add(functionIconPanel, BorderLayout.WEST);
      functionPanel.add(titledFunctionName, BorderLayout.CENTER);

      // Equal halves for the category and function panels.
      setLayout(new GridLayout(1, 2));
      add(categoryPanel);
      add(functionPanel);
    }

    /**
     * Returns null when nothing is selected; OK is disabled in that case, so its handler does not
     * see it.
     */
    public Function getSelectedFunction() {
      return (Function) functionItems.getSelectedValue();
    }

    /**
     * Rebuilds the category list for mode. Each FunctionCategory constructs fresh Function objects
     * and each of those builds its whole argument panel, so INTERVAL_NODE creates 4 + 9 + 23 + 1 +
     * 1 = 38 panels up front. A mode matching no case adds no category.
     */
    public void setMode(int mode) {
      Vector functionCategories = new Vector();
      switch (mode) {
        case LABELLED_NODE:
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          functionCategories.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
          break;
        case UTILITY_NODE:
          functionCategories.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          break;
        case BOOLEAN_NODE:
          functionCategories.add(new FunctionCategory(FunctionCategory.BOOLEAN));
          functionCategories.add(new FunctionCategory(FunctionCategory.COMPARISON));
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          functionCategories.add(new FunctionCategory(FunctionCategory.BOOLEAN_DISTRIBUTION));
          functionCategories.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
          break;
        case NUMBERED_NODE:
          functionCategories.add(new FunctionCategory(FunctionCategory.DISCRETE_DISTRIBUTION));
          functionCategories.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          functionCategories.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
          break;
        case INTERVAL_NODE:
          functionCategories.add(new FunctionCategory(FunctionCategory.DISCRETE_DISTRIBUTION));
          functionCategories.add(new FunctionCategory(FunctionCategory.CONTINUOUS_DISTRIBUTION));
          functionCategories.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          functionCategories.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
          break;
        case BOOLEAN_NEST:
          functionCategories.add(new FunctionCategory(FunctionCategory.BOOLEAN));
          functionCategories.add(new FunctionCategory(FunctionCategory.COMPARISON));
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          break;
        case COMPARISON_NEST:
          functionCategories.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
          functionCategories.add(new FunctionCategory(FunctionCategory.BOOLEAN));
          functionCategories.add(new FunctionCategory(FunctionCategory.COMPARISON));
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          break;
        case ARITHMETIC_NEST:
          functionCategories.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          break;
        case IF_THEN_ELSE_NEST:
          functionCategories.add(new FunctionCategory(FunctionCategory.BOOLEAN));
          functionCategories.add(new FunctionCategory(FunctionCategory.COMPARISON));
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          functionCategories.add(new FunctionCategory(FunctionCategory.BOOLEAN_DISTRIBUTION));
          functionCategories.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
          break;
        case DISCRETE_DISTRIBUTION_NEST:
          functionCategories.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          break;
        case CONTINUOUS_DISTRIBUTION_NEST:
          functionCategories.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          break;
        case BOOLEAN_DISTRIBUTION_NEST:
          functionCategories.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          break;
        case GENERIC_DISTRIBUTION_NEST:
          functionCategories.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
          functionCategories.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
          break;
      }

      // Vector order is display order, and index 0 is preselected below.
      categoryItems.setListData(functionCategories);
      // Reads the first cell's bounds, so at least one category must have been added for this
      // mode.
      categoryScroller.getVerticalScrollBar().setUnitIncrement(categoryItems.getCellBounds(0,0).height);
      // Selecting the first category fires the listener that fills the function list.
      categoryItems.setSelectedIndex(0);
      // Selects that category's first function so OK starts out enabled.
      functionItems.setSelectedIndex(0);
    }


    /**
     * Keeps a 10-pixel margin around both lists.
     */
    public Insets getInsets() {
      return new Insets(10,10,10,10);
    }


    /**
     * Supplies the tab title through JTabbedPane.add(Component).
     */
    public String getName() {
      return "Select Function";
    }
  }


  /**
   * A named, ordered group of ready-built Function objects; the type constant picks the name and
   * members, and toString supplies the text shown in the category list.
   */
  class FunctionCategory {

    // Constants
    public static final int BOOLEAN = 0;
    public static final int COMPARISON = 1;
    public static final int ARITHMETIC = 2;
    public static final int IF_THEN_ELSE = 3;
    public static final int DISCRETE_DISTRIBUTION = 4;
    public static final int CONTINUOUS_DISTRIBUTION = 5;
    public static final int BOOLEAN_DISTRIBUTION = 6;
    public static final int GENERIC_DISTRIBUTION = 7;
    /**
     * Functions in display order, each created with its argument panel already built.
     */
    Vector<Function> functions = new Vector<Function>();
    String name;

    /**
     * An unknown type leaves name null and the list empty.
     */
    public FunctionCategory(int type) {
      switch (type) {
        case BOOLEAN:
          name = "Boolean Operators";
          functions.add(new AndFunction());
          functions.add(new OrFunction());
          functions.add(new NotFunction());
          break;
        case COMPARISON:
          name = "Comparison Operators";
          functions.add(new EqualFunction());
          functions.add(new LessFunction());
          functions.add(new GreaterFunction());
          functions.add(new NotEqualFunction());
          functions.add(new LessEqualFunction());
          functions.add(new GreaterEqualFunction());
          break;
        case ARITHMETIC:
          name = "Arithmetic Operators";
          functions.add(new AddFunction());
          functions.add(new SubtractFunction());
          functions.add(new MultiplyFunction());
          functions.add(new DivideFunction());
          functions.add(new PowerFunction());
          functions.add(new MinFunction());
          functions.add(new MaxFunction());
          functions.add(new NegateFunction());
          functions.add(new AbsFunction());
          functions.add(new ModFunction());
          functions.add(new FloorFunction());
          functions.add(new CeilingFunction());
          functions.add(new LogFunction());
          functions.add(new ExpFunction());
          functions.add(new SqrtFunction());
          functions.add(new Log2Function());
          functions.add(new Log10Function());
          functions.add(new SinhFunction());
          functions.add(new CoshFunction());
          functions.add(new TanhFunction());
          functions.add(new SinFunction());
          functions.add(new CosFunction());
          functions.add(new TanFunction());
          break;
        case IF_THEN_ELSE:
          name = "If-then-else";
          functions.add(new IfFunction());
          break;
        case DISCRETE_DISTRIBUTION:
          name = "Discrete Distributions";
          functions.add(new BinomialFunction());
          functions.add(new GeometricFunction());
          functions.add(new NegativeBinomialFunction());
          functions.add(new PoissonFunction());
          break;
        case CONTINUOUS_DISTRIBUTION:
          name = "Continuous Distributions";
          functions.add(new NormalFunction());
          functions.add(new LogNormalFunction());
          functions.add(new BetaFunction());
          functions.add(new GammaFunction());
          functions.add(new PERTFunction());
          functions.add(new ExponentialFunction());
          functions.add(new WeibullFunction());
          functions.add(new UniformFunction());
          functions.add(new TriangularFunction());
          break;
        case BOOLEAN_DISTRIBUTION:
          name = "Boolean Distributions";
          functions.add(new NoisyOrFunction());
          break;
        case GENERIC_DISTRIBUTION:
          name = "Distribution";
          functions.add(new DistributionFunction());
          break;
      }
    }


    /**
     * JList shows categories by this text.
     */
    public String toString() {
      return name;
    }


    /**
     * Returns the live vector; the category listener hands it to setListData as a raw Vector.
     */
    public Vector<Function> getFunctions() {
      return functions;
    }
  }


  /**
   * Base for one selectable function. It builds a panel with up to four labeled argument fields
   * and a list of insertable node names, and it copies an existing expression back into those
   * fields. getExpression here returns the expression field; each subclass in this file overrides
   * it. Subclasses set name, termType and optionalExists before calling createFunctionPanel, then
   * attach Select listeners to the buttons it creates.
   */
  class Function {
    // Instance Variables
    String name;
    int expressionType;
    int termType = 0;  // column in GarverenGUIConstants.EXPRESSION_BUILDER_terms, -1 for custom panels
    int useNestType = 0;
    Expression expression;
    /**
     * Enables the (*): Optional note under the fields; it must be set before createFunctionPanel
     * reads it.
     */
    boolean optionalExists = false;
    /**
     * Argument fields one to four; which ones are enabled comes from the term table column.
     */
    PastingTextField text1;
    PastingTextField text2;
    PastingTextField text3;
    PastingTextField text4;
    /**
     * Field that Insert writes into: the last argument field to gain focus, or text1 until another
     * gains focus.
     */
    PastingTextField activeTextField;
    JButton select1;
    JButton select2;
    JButton select3;
    JButton select4;
    JButton insert;
    /**
     * Nodes offered for insertion, wrapped as TempNode so the list shows labels while Insert
     * writes names.
     */
    JList parentList;
    /**
     * Finished panel returned by getFunctionPanel and placed into the dialog by createFunction.
     */
    JPanel result;
    JPanel terms;

    /**
     * Sets name and expressionType directly; the subclasses below use the empty constructor
     * instead and assign the fields before building the panel.
     */
    public Function(String name, int expressionType) {
      this.name = name;
      this.expressionType = expressionType;
    }


    public Function() {}


    /**
     * Lays out four label and field rows, each with a Select... button, and below them the parents
     * list with Insert. A row whose term label is empty has its field and button disabled.
     * Listeners for the Select buttons are not attached here; each subclass adds them after this
     * call, since the buttons exist only once it has run.
     */
    void createFunctionPanel() {
      // create the panel

      result = new JPanel(new BorderLayout(10,10));

      JPanel mainPanel = new JPanel(new BorderLayout());
      JPanel iconPanel = new JPanel(new BorderLayout());
      iconPanel.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/functionArguments.gif"))), BorderLayout.NORTH);
      TitledPanel argumentsPanel = new TitledPanel("Arguments" + "(" + name + ")");
      argumentsPanel.setLayout(new BorderLayout(5,5));


      // Both grids have four rows so each label lines up with its field.
      terms = new JPanel(new GridLayout(4,1));
      JPanel fieldsPanel = new JPanel(new GridLayout(4,1));

      //layout arguments stuff

      // argument 1
      terms.add(new JLabel(getTerm(1)));

      JPanel field1Panel = new JPanel(new BorderLayout(5,5));
      text1 = new PastingTextField(10);
      // Default Insert target before any field has had focus.
      activeTextField = text1;

      text1.setEnabled(enableTerm(1));
      // Focus tracking lets Insert know which field to write into, because clicking the button
      // takes the focus away from the field.
      text1.addFocusListener(
        new FocusAdapter() {
          public void focusGained(FocusEvent fe) {
            activeTextField = text1;
          }
        }
      );

      select1 = new JButton("Select...");
      select1.setEnabled(enableTerm(1));
      field1Panel.add(text1, BorderLayout.CENTER);
      field1Panel.add(select1, BorderLayout.EAST);
      fieldsPanel.add(field1Panel);

      // argument 2
      terms.add(new JLabel(getTerm(2)));

      JPanel field2Panel = new JPanel(new BorderLayout(5,5));
      text2 = new PastingTextField(10);
      text2.setEnabled(enableTerm(2));
      text2.addFocusListener(
        new FocusAdapter() {
          public void focusGained(FocusEvent fe) {
            activeTextField = text2;
          }
        }
      );

      select2 = new JButton("Select...");
      select2.setEnabled(enableTerm(2));
      field2Panel.add(text2, BorderLayout.CENTER);
      field2Panel.add(select2, BorderLayout.EAST);
      fieldsPanel.add(field2Panel);


      // argument 3
      terms.add(new JLabel(getTerm(3)));

      JPanel field3Panel = new JPanel(new BorderLayout(5,5));
      text3 = new PastingTextField(10);
      text3.setEnabled(enableTerm(3));
      text3.addFocusListener(
        new FocusAdapter() {
          public void focusGained(FocusEvent fe) {
            activeTextField = text3;
          }
        }
      );

      select3 = new JButton("Select...");
      select3.setEnabled(enableTerm(3));
      field3Panel.add(text3, BorderLayout.CENTER);
      field3Panel.add(select3, BorderLayout.EAST);
      fieldsPanel.add(field3Panel);


      // argument 4
      terms.add(new JLabel(getTerm(4)));

      JPanel field4Panel = new JPanel(new BorderLayout(5,5));
      text4 = new PastingTextField(10);
      text4.setEnabled(enableTerm(4));
      text4.addFocusListener(
        new FocusAdapter() {
          public void focusGained(FocusEvent fe) {
            activeTextField = text4;
          }
        }
      );

      select4 = new JButton("Select...");
      select4.setEnabled(enableTerm(4));
      field4Panel.add(text4, BorderLayout.CENTER);
      field4Panel.add(select4, BorderLayout.EAST);
      fieldsPanel.add(field4Panel);


      //add the two panels
      JPanel termsAndFields = new JPanel(new BorderLayout(10,10));
      termsAndFields.add(terms, BorderLayout.WEST);
      termsAndFields.add(fieldsPanel, BorderLayout.CENTER);

      JLabel optionalLabel = new JLabel("(*): Optional");
      // Greyed out unless the subclass set optionalExists before building the panel.
      optionalLabel.setEnabled(optionalExists());

      argumentsPanel.add(termsAndFields, BorderLayout.CENTER);
      argumentsPanel.add(optionalLabel, BorderLayout.SOUTH);
      mainPanel.add(iconPanel, BorderLayout.WEST);
      mainPanel.add(argumentsPanel, BorderLayout.CENTER);

      //layout parents stuff (bottom panel)
      JPanel bottomPanel = new JPanel(new BorderLayout());
      Vector vec = new Vector();
      try {
        // Offers the nodes of the API node's table; for a discrete chance node its own entry is
        // removed from that list.
        NodeList nodes = node.getAPINode().getTable().getNodes();
        if (node.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode) {
          nodes.remove(node.getAPINode());
        }
        // Each API node is mapped to its GUI node through the panel of the currently selected
        // network frame.
        NetworkPanel np = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();

        for (COM.garveren.HAPI.Node n : nodes) {
          Node mapNode = np.getNode(n);
          vec.add(new TempNode(mapNode));
        }
      } catch (Exception e) {new GarverenGUIError(e);}

      parentList = new JList(vec);
      parentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      parentList.addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            // Any selection change enables Insert; nothing disables it afterwards.
            insert.setEnabled(true);
          }
        }
      );

      JScrollPane scroll = new JScrollPane(parentList);
      insert = new JButton("Insert");
      // Starts disabled, because a freshly built list has no selection yet.
      insert.setEnabled(parentList.getModel().getSize() > 0 && parentList.getSelectedIndex() > -1);
      insert.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            // Splices the selected node's name into the active field at the caret. With text a+
            // and the caret at 2, before is a+ and after is empty, giving a+X for a node named X;
            // an empty field becomes just the name.
            int pos = activeTextField.getCaretPosition();
            if (pos < 0) {pos = 0;}
            String text = activeTextField.getText();
            String before = "";
            String after = "";
            if (text.length() > 0) {
              before = text.substring(0,pos);
              if (text.length() > pos) {
                after = text.substring(pos);
              }
            }
            // Inserts the node name, not the label shown in the list.
            activeTextField.setText(before + ((TempNode) parentList.getSelectedValue()).getName() + after);
          }
        }
      );

      JPanel parentsIcon = new JPanel(new BorderLayout());
      parentsIcon.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/parents.gif"))), BorderLayout.NORTH);

      TitledPanel titledPanel = new TitledPanel("Parents");
      titledPanel.setLayout(new BorderLayout(10,10));
      scroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      scroll.setPreferredSize(new Dimension(200,70));
      JPanel insertPanel = new JPanel(new BorderLayout());
      insertPanel.add(insert, BorderLayout.NORTH);
      titledPanel.add(scroll, BorderLayout.CENTER);
      titledPanel.add(insertPanel, BorderLayout.EAST);
      bottomPanel.add(parentsIcon, BorderLayout.WEST);
      bottomPanel.add(titledPanel, BorderLayout.CENTER);

      result.add(mainPanel,BorderLayout.CENTER);
      result.add(bottomPanel,BorderLayout.SOUTH);
    }


    /**
     * Valid only after createFunctionPanel has run, which every subclass constructor does.
     */
    public JPanel getFunctionPanel() {
      return result;
    }


    /**
     * n is 1-based, so getTerm(1) reads row 0. A negative termType would index outside the array,
     * and fromExpression checks termType >= 0 before reaching here.
     */
    public String getTerm(int n) {
      return GarverenGUIConstants.EXPRESSION_BUILDER_terms[n-1][termType];
    }


    /**
     * A term counts as present when its label text is non-empty.
     */
    public boolean enableTerm(int n) {
      return GarverenGUIConstants.EXPRESSION_BUILDER_terms[n-1][termType].length() > 0;
    }


    public boolean optionalExists() {
      return optionalExists;
    }


    /**
     * Subclasses override this to parse their fields; the OK handler treats null as failure.
     */
    public Expression getExpression() {
      return expression;
    }


    /**
     * Generic message the OK handler shows after getExpression returns null.
     */
    public String getExplanation() {
      return "The parameters are not specified correctly";
    }


    /**
     * Used as the entry text in the function list and as the dialog title.
     */
    public String toString() {
      return name;
    }


    /**
     * Copies the seed's operands, in order, into the enabled fields. A disabled field consumes no
     * operand, so if field 1 were disabled the first operand would go to field 2. Copying stops as
     * soon as the operands run out, operands beyond the fourth are ignored, and a seed that is not
     * composite leaves the fields unchanged.
     */
    public void fromExpression(Expression expr) {

      if (expr == null) {return;}

      try {
        if (expr.isCompositeExpression() && termType >= 0) {
          ExpressionList args = ((CompositeExpression) expr).getOperands();

          // A composite with no operands makes the first next() throw; the catch below reports it.
          ListIterator iter = args.listIterator();
          if (enableTerm(1)) {
            text1.setText(((Expression) iter.next()).expressionToString());
          }

          if (!iter.hasNext()) {return;}
          if (enableTerm(2)) {
            text2.setText(((Expression) iter.next()).expressionToString());
          }

          if (!iter.hasNext()) {return;}
          if (enableTerm(3)) {
            text3.setText(((Expression) iter.next()).expressionToString());
          }

          if (!iter.hasNext()) {return;}
          if (enableTerm(4)) {
            text4.setText(((Expression) iter.next()).expressionToString());
          }
        }
      } catch (Exception e) {new GarverenGUIError(e);}
    }


  /**
   * Opens a nested builder for field 1 of the enclosing Function and writes its result back as
   * text. The field's current text seeds the nested builder; if the field is empty or its text
   * fails to parse, the nested builder opens with no seed. mode limits the nested function list,
   * for example BOOLEAN_NEST for the operands of and.
   */
  class Select1Listener implements ActionListener {

    int mode;
    public Select1Listener(int mode) {
      this.mode = mode;
    }


    public void actionPerformed(ActionEvent ae) {
      Expression expr = null;

      String text = text1.getText();
      if (text.length() > 0) {
        try {
          // A parse failure is not reported here; expr simply stays null.
          expr = Expression.stringToExpression(text, node.getAPINode().getModel(), expressionParser);
        } catch (Exception e) {}
      }

      // Shares the frame and node, so the nested builder parses against the same model and offers
      // the same nodes for insertion.
      ExpressionBuilder expressionBuilder = new ExpressionBuilder(guiFrame, node, expr, offset+1);
      // Waits until the nested dialog closes; a null result, as after Cancel, leaves field 1 as it
      // was.
      Expression expression = expressionBuilder.buildExpression(mode);

      try {
        if (expression != null) {
          text1.setText(expression.expressionToString());
        }
      } catch (Exception e) {
        // Shows only the message text of the failure.
        new GarverenGUIError(e.getMessage());
      }
    }
  }


    /**
     * Same round trip as Select1Listener, for field 2; a non-null result replaces the field's
     * text.
     */
    class Select2Listener implements ActionListener {
      int mode;

      public Select2Listener(int mode) {
        this.mode = mode;
      }


      public void actionPerformed(ActionEvent ae) {
        Expression expr = null;

        String text = text2.getText();
        if (text.length() > 0) {
          try {
            expr = Expression.stringToExpression(text, node.getAPINode().getModel(), expressionParser);
          } catch (Exception e) {}
        }

        ExpressionBuilder expressionBuilder = new ExpressionBuilder(guiFrame, node, expr, offset+1);
        Expression expression = expressionBuilder.buildExpression(mode);

        try {
          if (expression != null) {
            text2.setText(expression.expressionToString());
          }
        } catch (Exception e) {
          // Passes the exception itself to the error display.
          new GarverenGUIError(e);
        }
      }
    }


    /**
     * Same round trip for field 3, attached by the three- and four-argument functions.
     */
    class Select3Listener implements ActionListener {
      int mode;

      public Select3Listener(int mode) {
        this.mode = mode;
      }


      public void actionPerformed(ActionEvent ae) {
        Expression expr = null;

        String text = text3.getText();
        if (text.length() > 0) {
          try {
            expr = Expression.stringToExpression(text, node.getAPINode().getModel(), expressionParser);
          } catch (Exception e) {}
        }

        ExpressionBuilder expressionBuilder = new ExpressionBuilder(guiFrame, node, expr, offset++);
        Expression expression = expressionBuilder.buildExpression(mode);

        try {
          if (expression != null) {
            text3.setText(expression.expressionToString());
          }
        } catch (Exception e) {
          new GarverenGUIError(e);
        }
      }
    }


    /**
     * Same round trip for field 4, attached by min, max, Beta and PERT.
     */
    class Select4Listener implements ActionListener {
      int mode;

      public Select4Listener(int mode) {
        this.mode = mode;
      }


      public void actionPerformed(ActionEvent ae) {
        Expression expr = null;

        String text = text4.getText();
        if (text.length() > 0) {
          try {
            expr = Expression.stringToExpression(text, node.getAPINode().getModel(), expressionParser);
          } catch (Exception e) {}
        }

        ExpressionBuilder expressionBuilder = new ExpressionBuilder(guiFrame, node, expr, offset++);
        Expression expression = expressionBuilder.buildExpression(mode);

        try {
          if (expression != null) {
            text4.setText(expression.expressionToString());
          }
        } catch (Exception e) {
          new GarverenGUIError(e);
        }
      }
    }
  }


  /**
   * Logical or of two operands. termType 1 picks the label column shared by the other binary
   * operators, and both Select buttons nest in BOOLEAN_NEST, which offers Boolean, comparison and
   * if-then-else functions.
   */
  private class OrFunction extends Function {

    public OrFunction() {
      super();
      expressionType = 95;
      name = "or";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.BOOLEAN_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.BOOLEAN_NEST));
    }


    /**
     * Parses fields 1 and 2 against the node's model and wraps them in an ExpressionList for
     * OrExpression. Any exception from parsing or from the constructor is shown, by its message
     * or, in the final catch, as the exception itself, and null is returned so the OK handler
     * keeps the dialog open.
     */
    public Expression getExpression() {
      try {
        ExpressionList exprList = new ExpressionList();
        exprList.add(Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser));
        exprList.add(Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser));
        return new OrExpression(exprList);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      // Reached only after one of the catches above; the OK handler turns this null into its
      // second message.
      return null;
    }

  }


  /**
   * Logical and, built the same way as or but yielding AndExpression; field order is operand
   * order.
   */
  private class AndFunction extends Function {

    public AndFunction() {
      super();
      expressionType = 94;
      name = "and";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.BOOLEAN_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.BOOLEAN_NEST));
    }


    /**
     * Two-item list, field 1 then field 2, handed to AndExpression; a failure in either field
     * gives null after the error is shown.
     */
    public Expression getExpression() {
      try {
        ExpressionList exprList = new ExpressionList();
        exprList.add(Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser));
        exprList.add(Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser));
        return new AndExpression(exprList);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Negation of a single condition; termType 0 gives it its own label column, and getExpression
   * reads only field 1.
   */
  private class NotFunction extends Function {

    public NotFunction() {
      super();
      expressionType = 96;
      name = "not";
      termType = 0;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.BOOLEAN_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.BOOLEAN_NEST));
    }


    /**
     * Parses field 1 and wraps it in NotExpression; text in field 2 is ignored.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new NotExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Equality test of two operands. COMPARISON_NEST offers arithmetic as well as Boolean,
   * comparison and if-then-else functions, so either side may be built from numbers or conditions.
   */
  private class EqualFunction extends Function {

    public EqualFunction() {
      super();
      expressionType = 103;
      name = "==";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.COMPARISON_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.COMPARISON_NEST));
    }


    /**
     * Field 1 is the left operand and field 2 the right, passed in that order to EqualsExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        return new EqualsExpression(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Builds field 1 < field 2; swapping the two fields reverses the test.
   */
  private class LessFunction extends Function {

    public LessFunction() {
      super();
      expressionType = 104;
      name = "<";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.COMPARISON_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.COMPARISON_NEST));
    }


    /**
     * Both fields are required; the failure of either parse is shown and yields null.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        return new LessThanExpression(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Builds field 1 > field 2, with both Select buttons in COMPARISON_NEST.
   */
  private class GreaterFunction extends Function {

    public GreaterFunction() {
      super();
      expressionType = 105;
      name = ">";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.COMPARISON_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.COMPARISON_NEST));
    }


    /**
     * Left operand from field 1, right from field 2, in that order for GreaterThanExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        return new GreaterThanExpression(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Inequality test of two operands, using the same label column and nest mode as the other
   * comparisons.
   */
  private class NotEqualFunction extends Function {

    public NotEqualFunction() {
      super();
      expressionType = 106;
      name = "!=";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.COMPARISON_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.COMPARISON_NEST));
    }


    /**
     * Fields 1 and 2 become the two sides of NotEqualsExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        return new NotEqualsExpression(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Builds field 1 <= field 2.
   */
  private class LessEqualFunction extends Function {

    public LessEqualFunction() {
      super();
      expressionType = 107;
      name = "<=";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.COMPARISON_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.COMPARISON_NEST));
    }


    /**
     * Parses both sides against the node's model; either failing returns null after the error is
     * shown.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        return new LessThanOrEqualsExpression(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Builds field 1 >= field 2.
   */
  private class GreaterEqualFunction extends Function {

    public GreaterEqualFunction() {
      super();
      expressionType = 108;
      name = ">=";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.COMPARISON_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.COMPARISON_NEST));
    }


    /**
     * Fields 1 and 2 in order for GreaterThanOrEqualsExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        return new GreaterThanOrEqualsExpression(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Sum of two operands. Its Select buttons nest in ARITHMETIC_NEST, which offers only arithmetic
   * and if-then-else functions.
   */
  private class AddFunction extends Function {

    public AddFunction() {
      super();
      expressionType = 97;
      name = "+";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Fields 1 and 2 become the two addends of AddExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        return new AddExpression(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Difference of two operands, field 1 minus field 2, so 5 and 2 give 5 - 2 = 3.
   */
  private class SubtractFunction extends Function {

    public SubtractFunction() {
      super();
      expressionType = 98;
      name = "-";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Order matters here: field 1 is passed first to SubtractExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        return new SubtractExpression(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Product of two operands, nested in ARITHMETIC_NEST.
   */
  private class MultiplyFunction extends Function {

    public MultiplyFunction() {
      super();
      expressionType = 99;
      name = "*";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Fields 1 and 2 in order for MultiplyExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        return new MultiplyExpression(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Quotient of two operands, field 1 divided by field 2.
   */
  private class DivideFunction extends Function {

    public DivideFunction() {
      super();
      expressionType = 100;
      name = "/";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 is the dividend and field 2 the divisor; an ExceptionDivisionByZero, like any other
     * failure, is shown by its message.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        return new DivideExpression(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * termType 5 gives power its own label column; both Select buttons nest in ARITHMETIC_NEST.
   */
  private class PowerFunction extends Function {

    public PowerFunction() {
      super();
      expressionType = 101;
      name = "power";
      termType = 5;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 is passed first and field 2 second to PowerExpression, so swapping the fields
     * changes the result.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        return new PowerExpression(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Minimum of two to four operands; fields 3 and 4 are optional, flagged by optionalExists, and
   * all four Select buttons are wired.
   */
  private class MinFunction extends Function {

    public MinFunction() {
      super();
      expressionType = 76;
      name = "min";
      termType = 6;
      optionalExists = true;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.ARITHMETIC_NEST));
      select3.addActionListener(new Select3Listener(SelectFunctionPane.ARITHMETIC_NEST));
      select4.addActionListener(new Select4Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Fields 1 and 2 are always parsed; fields 3 and 4 join the list only when non-empty, so 4, 9,
     * an empty field 3 and 1 in field 4 give the three-item list 4, 9, 1.
     */
    public Expression getExpression() {
      try {
        ExpressionList exprList = new ExpressionList();
        exprList.add(Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser));
        exprList.add(Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser));
        if (text3.getText().length() > 0) {
          exprList.add(Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser));
        }
        if (text4.getText().length() > 0) {
          exprList.add(Expression.stringToExpression(text4.getText(), node.getAPINode().getModel(), expressionParser));
        }
        return new MinExpression(exprList);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Maximum of two to four operands, laid out and wired like min.
   */
  private class MaxFunction extends Function {

    public MaxFunction() {
      super();
      expressionType = 77;
      name = "max";
      termType = 6;
      optionalExists = true;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.ARITHMETIC_NEST));
      select3.addActionListener(new Select3Listener(SelectFunctionPane.ARITHMETIC_NEST));
      select4.addActionListener(new Select4Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Builds the same two-to-four item list as min, skipping empty optional fields, and wraps it
     * in MaxExpression.
     */
    public Expression getExpression() {
      try {
        ExpressionList exprList = new ExpressionList();
        exprList.add(Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser));
        exprList.add(Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser));
        if (text3.getText().length() > 0) {
          exprList.add(Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser));
        }
        if (text4.getText().length() > 0) {
          exprList.add(Expression.stringToExpression(text4.getText(), node.getAPINode().getModel(), expressionParser));
        }
        return new MaxExpression(exprList);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * The one-operand arithmetic functions share termType 8, so negate, abs, floor, ceiling, and the
   * log, exp, root and trigonometric functions all show the same single-field layout.
   */
  private class NegateFunction extends Function {

    public NegateFunction() {
      super();
      expressionType = 102;
      name = "negate";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Parses field 1 only and wraps it in NegateExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new NegateExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Absolute value of one operand, single-field layout.
   */
  private class AbsFunction extends Function {

    public AbsFunction() {
      super();
      expressionType = 89;
      name = "abs";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in AbsExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new AbsExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Remainder of two operands, using the binary-operator label column.
   */
  private class ModFunction extends Function {

    public ModFunction() {
      super();
      expressionType = 92;
      name = "mod";
      termType = 1;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 is passed first and field 2 second to ModExpression, so swapping them changes the
     * result.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        return new ModExpression(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Rounds one operand down, single-field layout.
   */
  private class FloorFunction extends Function {

    public FloorFunction() {
      super();
      expressionType = 90;
      name = "floor";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in FloorExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new FloorExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Listed as ceiling; it builds a CeilExpression from one operand.
   */
  private class CeilingFunction extends Function {

    public CeilingFunction() {
      super();
      expressionType = 91;
      name = "ceiling";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in CeilExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new CeilExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Logarithm of one operand, single-field layout.
   */
  private class LogFunction extends Function {

    public LogFunction() {
      super();
      expressionType = 78;
      name = "log";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in LogExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new LogExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Exponential function of one operand.
   */
  private class ExpFunction extends Function {

    public ExpFunction() {
      super();
      expressionType = 81;
      name = "exp";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in ExpExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new ExpExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Square root of one operand.
   */
  private class SqrtFunction extends Function {

    public SqrtFunction() {
      super();
      expressionType = 88;
      name = "sqrt";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in SqrtExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new SqrtExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Base-2 logarithm of one operand.
   */
  private class Log2Function extends Function {

    public Log2Function() {
      super();
      expressionType = 79;
      name = "log2";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in Log2Expression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new Log2Expression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Base-10 logarithm of one operand.
   */
  private class Log10Function extends Function {

    public Log10Function() {
      super();
      expressionType = 80;
      name = "log10";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in Log10Expression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new Log10Expression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Hyperbolic sine of one operand.
   */
  private class SinhFunction extends Function {

    public SinhFunction() {
      super();
      expressionType = 85;
      name = "sinh";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in SinhExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new SinhExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Hyperbolic cosine of one operand.
   */
  private class CoshFunction extends Function {

    public CoshFunction() {
      super();
      expressionType = 86;
      name = "cosh";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in CoshExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new CoshExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Hyperbolic tangent of one operand.
   */
  private class TanhFunction extends Function {

    public TanhFunction() {
      super();
      expressionType = 87;
      name = "tanh";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in TanhExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new TanhExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Sine of one operand.
   */
  private class SinFunction extends Function {

    public SinFunction() {
      super();
      expressionType = 82;
      name = "sin";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in SinExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new SinExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Cosine of one operand.
   */
  private class CosFunction extends Function {

    public CosFunction() {
      super();
      expressionType = 83;
      name = "cos";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in CosExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new CosExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Tangent of one operand.
   */
  private class TanFunction extends Function {

    public TanFunction() {
      super();
      expressionType = 84;
      name = "tan";
      termType = 8;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.ARITHMETIC_NEST));
    }


    /**
     * Field 1 parsed and wrapped in TanExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new TanExpression(expr);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * If-then-else with the condition in field 1, nested in BOOLEAN_NEST, and the two branches in
   * fields 2 and 3, nested in IF_THEN_ELSE_NEST, which also offers Boolean and generic
   * distributions.
   */
  private class IfFunction extends Function {

    public IfFunction() {
      super();
      expressionType = 93;
      name = "If-then-else";
      termType = 4;
      optionalExists = false;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.BOOLEAN_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.IF_THEN_ELSE_NEST));
      select3.addActionListener(new Select3Listener(SelectFunctionPane.IF_THEN_ELSE_NEST));
    }


    /**
     * All three fields are required and passed in order to IfExpression.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr3 = Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser);
        return new IfExpression(expr1, expr2, expr3);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }


    /**
     * Unlike the base version, this writes text1 to text3 directly without checking termType or
     * enableTerm: the first operand always goes to field 1, the second to field 2, and a third
     * only if present, so a two-operand seed leaves field 3 unchanged.
     */
    public void fromExpression(Expression expr) {

      if (expr == null) {return;}

      try {
        if (expr.isCompositeExpression()) {
          ExpressionList args = ((CompositeExpression) expr).getOperands();

          ListIterator iter = args.listIterator();
          text1.setText(((Expression) iter.next()).expressionToString());

          if (!iter.hasNext()) {return;}
          String text = ((Expression) iter.next()).expressionToString();
          text2.setText(text);

          if (iter.hasNext()) {
            text = ((Expression) iter.next()).expressionToString();
            text3.setText(text);
          }
        }
      } catch (Exception e) {new GarverenGUIError(e);}
    }

  }


  /**
   * Two-parameter discrete distribution. Its Select buttons nest in DISCRETE_DISTRIBUTION_NEST,
   * which offers arithmetic and if-then-else functions for the parameters.
   */
  private class BinomialFunction extends Function {

    public BinomialFunction() {
      super();
      expressionType = 69;
      name = "Binomial";
      termType = 9;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.DISCRETE_DISTRIBUTION_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.DISCRETE_DISTRIBUTION_NEST));
    }


    /**
     * Fields 1 and 2 are both required and passed in that order to BinomialDistribution.
     */
    public Expression getExpression() {
      try {
          Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
          return new BinomialDistribution(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * One-parameter discrete distribution with its own label column, termType 19; only field 1 has a
   * Select listener.
   */
  private class GeometricFunction extends Function {

    public GeometricFunction() {
      super();
      expressionType = 72;
      name = "Geometric";
      termType = 19;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.DISCRETE_DISTRIBUTION_NEST));
    }


    /**
     * Field 1 parsed and wrapped in GeometricDistribution.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new GeometricDistribution(expr1);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Two-parameter discrete distribution, termType 18, with Select buttons on fields 1 and 2.
   */
  private class NegativeBinomialFunction extends Function {

    public NegativeBinomialFunction() {
      super();
      expressionType = 71;
      name = "NegativeBinomial";
      termType = 18;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.DISCRETE_DISTRIBUTION_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.DISCRETE_DISTRIBUTION_NEST));
    }


    /**
     * Both fields are required and passed in order to NegativeBinomialDistribution.
     */
    public Expression getExpression() {
      try {
          Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
          return new NegativeBinomialDistribution(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * One-parameter discrete distribution, termType 10.
   */
  private class PoissonFunction extends Function {

    public PoissonFunction() {
      super();
      expressionType = 70;
      name = "Poisson";
      termType = 10;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.DISCRETE_DISTRIBUTION_NEST));
    }


    /**
     * Field 1 parsed and wrapped in PoissonDistribution.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        return new PoissonDistribution(expr1);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Continuous distributions nest in CONTINUOUS_DISTRIBUTION_NEST, which, like the discrete mode,
   * offers arithmetic and if-then-else functions for the parameters.
   */
  private class NormalFunction extends Function {

    public NormalFunction() {
      super();
      expressionType = 60;
      name = "Normal";
      termType = 11;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
    }


    /**
     * Two required parameters, field 1 then field 2.
     */
    public Expression getExpression() {
      try {
          Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
          return new NormalDistribution(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Two required parameters and an optional third in field 3, each with a Select button.
   */
  private class LogNormalFunction extends Function {

    public LogNormalFunction() {
      super();
      expressionType = 61;
      name = "LogNormal";
      termType = 21;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select3.addActionListener(new Select3Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
    }


    /**
     * An empty field 3 selects the two-argument constructor; any text there is parsed and selects
     * the three-argument one, so a parse error in field 3 fails the whole call.
     */
    public Expression getExpression() {
      try {
          Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr3 = null;
          if (text3.getText().length() > 0) {
            expr3 = Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser);
          }
          if (expr3 != null) {
            return new LogNormalDistribution(expr1, expr2, expr3);
          } else {
            return new LogNormalDistribution(expr1, expr2);
          }
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Two required parameters and two optional ones in fields 3 and 4, flagged by optionalExists.
   */
  private class BetaFunction extends Function {

    public BetaFunction() {
      super();
      expressionType = 62;
      name = "Beta";
      termType = 12;
      optionalExists = true;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select3.addActionListener(new Select3Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select4.addActionListener(new Select4Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
    }


    /**
     * The four-argument form is used only when fields 3 and 4 both hold text. If only one does, it
     * is still parsed, so a syntax error there still fails, but the two-argument form is returned:
     * fields 2, 3, 5 and empty give BetaDistribution of 2 and 3 only.
     */
    public Expression getExpression() {
      try {
          Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr3 = null;
          Expression expr4 = null;
          if (text3.getText().length() > 0) {
            expr3 = Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser);
          }
          if (text4.getText().length() > 0) {
            expr4 = Expression.stringToExpression(text4.getText(), node.getAPINode().getModel(), expressionParser);
          }
          if (expr3 != null && expr4 != null) {
            return new BetaDistribution(expr1, expr2, expr3, expr4);
          } else {
            return new BetaDistribution(expr1, expr2);
          }
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Two required parameters and an optional third, termType 20, with Select buttons on fields 1 to
   * 3.
   */
  private class GammaFunction extends Function {

    public GammaFunction() {
      super();
      expressionType = 63;
      name = "Gamma";
      termType = 20;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select3.addActionListener(new Select3Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
    }


    /**
     * Non-empty field 3 chooses the three-argument GammaDistribution; an empty one gives the
     * two-argument form.
     */
    public Expression getExpression() {
      try {
          Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr3 = null;
          if (text3.getText().length() > 0) {
            expr3 = Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser);
          }
          if (expr3 != null) {
            return new GammaDistribution(expr1, expr2, expr3);
          } else {
            return new GammaDistribution(expr1, expr2);
          }
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * One required parameter in field 1 and an optional second; only the first field has a Select
   * listener.
   */
  private class ExponentialFunction extends Function {

    public ExponentialFunction() {
      super();
      expressionType = 64;
      name = "Exponential";
      termType = 14;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
    }


    /**
     * Text in field 2 selects the two-argument constructor; an empty field 2 gives the
     * one-argument form.
     */
    public Expression getExpression() {
      try {
          Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr2 = null;
          if (text2.getText().length() > 0) {
            expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
          }
          if (expr2 != null) {
            return new ExponentialDistribution(expr1, expr2);
          } else {
            return new ExponentialDistribution(expr1);
          }
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Two required parameters and an optional third, each with a Select button.
   */
  private class WeibullFunction extends Function {

    public WeibullFunction() {
      super();
      expressionType = 65;
      name = "Weibull";
      termType = 13;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select3.addActionListener(new Select3Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
    }


    /**
     * Non-empty field 3 selects the three-argument WeibullDistribution; otherwise fields 1 and 2
     * alone.
     */
    public Expression getExpression() {
      try {
        Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
        Expression expr3 = null;
        if (text3.getText().length() > 0) {
          expr3 = Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser);
        }
        if (expr3 != null) {
          return new WeibullDistribution(expr1, expr2, expr3);
        } else {
          return new WeibullDistribution(expr1, expr2);
        }
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }

    /**
     * Probes whether the API accepts a three-parameter Weibull by parsing a sample expression
     * without a listener. Any Garveren exception counts as no.
     */
    protected boolean threeParameterSupport(Node n) {
      try {
        Expression.stringToExpression("Weibull(1,2,3)",n.getAPINode().getModel(),null);
      } catch (ExceptionGarveren e) {
        return false;
      }
      // Reached only when the sample parse threw no Garveren exception.
      return true;
    }
  }


  /**
   * Two-parameter continuous distribution, termType 15.
   */
  private class UniformFunction extends Function {

    public UniformFunction() {
      super();
      expressionType = 66;
      name = "Uniform";
      termType = 15;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
    }


    /**
     * Both fields are required and passed in order to UniformDistribution.
     */
    public Expression getExpression() {
      try {
          Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
          return new UniformDistribution(expr1, expr2);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Three required parameters, each with its own Select button.
   */
  private class TriangularFunction extends Function {

    public TriangularFunction() {
      super();
      expressionType = 67;
      name = "Triangular";
      termType = 16;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select3.addActionListener(new Select3Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
    }


    /**
     * All three fields are parsed in order with no empty check before the call.
     */
    public Expression getExpression() {
      try {
          Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr3 = Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser);
          return new TriangularDistribution(expr1, expr2, expr3);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Three required parameters and an optional fourth; all four Select buttons are wired.
   */
  private class PERTFunction extends Function {

    public PERTFunction() {
      super();
      expressionType = 68;
      name = "PERT";
      termType = 17;
      createFunctionPanel();
      select1.addActionListener(new Select1Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select2.addActionListener(new Select2Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select3.addActionListener(new Select3Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
      select4.addActionListener(new Select4Listener(SelectFunctionPane.CONTINUOUS_DISTRIBUTION_NEST));
    }


    /**
     * Fields 1 to 3 are always parsed; a non-empty field 4 selects the four-argument
     * PERTDistribution.
     */
    public Expression getExpression() {
      try {
          Expression expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr3 = Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser);
          Expression expr4 = null;
          if (text4.getText().length() > 0) {
            expr4 = Expression.stringToExpression(text4.getText(), node.getAPINode().getModel(), expressionParser);
          }
          if (expr4 != null) {
            return new PERTDistribution(expr1, expr2, expr3, expr4);
          } else {
            return new PERTDistribution(expr1, expr2, expr3);
          }
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }
  }


  /**
   * Noisy-or over the node's Boolean parents: a table lists each such parent with its inhibitor
   * probability, text1 edits the selected row's probability and text2 holds a default inhibitor.
   * termType -1 marks it as building its own panel, which replaces the base layout.
   */
  class NoisyOrFunction extends Function {

    /**
     * Table of Boolean parents and probabilities, backed by InhibitorModel.
     */
    JTable inhibitorProbs;


    public NoisyOrFunction() {
      super();
      expressionType = 74;
      name = "Noisy Or";
      termType = -1;
      createFunctionPanel();
    }


    /**
     * Builds the operand list NoisyOrDistribution receives: for each row the parent's node
     * expression and then its parsed probability, then a true constant and the parsed default from
     * text2. Parents A and B at 0.1 and 0.2 with default 1 give A, 0.1, B, 0.2, true, 1.
     */
    public Expression getExpression() {
      try {
        InhibitorModel m = (InhibitorModel) inhibitorProbs.getModel();
        ExpressionList exprList = new ExpressionList();

        for (int i = 0; i < m.getRowCount(); i++) {
          exprList.add(new NodeExpression(((Node) m.getValueAt(i, 0)).getAPINode()));
          // The cell may hold the initial Double or a String copied from text1; toString turns
          // either into text for the parser.
          exprList.add(Expression.stringToExpression(m.getValueAt(i, 1).toString(), node.getAPINode().getModel(), expressionParser));
        }
        exprList.add(new BooleanExpression(true));
        exprList.add(Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser));
        return new NoisyOrDistribution(exprList);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return null;
    }


    /**
     * Replaces the base layout: the inhibitor table on top, then rows for the current and default
     * inhibitors with their fields and buttons. No parents list or Insert button is built here.
     */
    public void createFunctionPanel() {
      // create the panel

      result = new JPanel(new BorderLayout(10,10));

      JPanel mainPanel = new JPanel(new BorderLayout());
      JPanel iconPanel = new JPanel(new BorderLayout());
      iconPanel.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/functionArguments.gif"))), BorderLayout.NORTH);
      TitledPanel argumentsPanel = new TitledPanel("Arguments" + "(" + name + ")");
      argumentsPanel.setLayout(new BorderLayout());


      //layout arguments stuff
      JLabel inhibitorLabel = new JLabel("Inhibitor Probabilities");
      // Created before the table because the table's selection override writes into it.
      text1 = new PastingTextField(10);
      inhibitorProbs = new JTable(new InhibitorModel(node)) {
          // JTable receives its own row-selection events through valueChanged; this override
          // mirrors the newly selected row's probability into text1.
          public void valueChanged(ListSelectionEvent e) {
            super.valueChanged(e);
            int row = getSelectedRow();
            if (row > -1) {
              text1.setText(getModel().getValueAt(row, 1).toString());
            }
          }
        };
      inhibitorProbs.getColumnModel().getColumn(1).setPreferredWidth(30);
      inhibitorProbs.setShowGrid(false);
      inhibitorProbs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      inhibitorProbs.setBackground(Color.white);
      inhibitorProbs.setTableHeader(null);
      JScrollPane tableScroller = new JScrollPane(inhibitorProbs);
      tableScroller.setPreferredSize(new Dimension(200,100));
      tableScroller.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      tableScroller.getViewport().setBackground(Color.white);
      // count boolean parents, stopping at two
      int count = 0;
      ListIterator iter = node.getParents().listIterator();
      // Two is enough: the code below only asks whether there is at least one row, to enable
      // editing, and more than one, to enable Next.
      while(iter.hasNext() && count < 2) {
        if (((Node) iter.next()).getAPINode() instanceof BooleanDCNode) {
          count++;
        }
      }
      if (count > 0) {
        // select the first inhibitor row
        inhibitorProbs.setRowSelectionInterval(0,0);
      }

      JLabel currentLabel = new JLabel("Current Inhibitor");
      currentLabel.setEnabled(count > 0);
      JLabel defaultLabel = new JLabel("Default Inhibitor");

      JPanel labelPanel = new JPanel(new BorderLayout());
      JPanel labelGrid = new JPanel(new GridLayout(2,1));
      labelGrid.add(currentLabel);
      labelGrid.add(defaultLabel);
      JPanel fieldGrid = new JPanel(new GridLayout(2,1));

      // With no Boolean parents there is no row to edit, so field 1 and its Select button stay
      // disabled.
      text1.setEnabled(count > 0);
      // Set before the caret listener is attached, so this initial text is not copied into the
      // selected row, whose cell keeps its Double 0.
      text1.setText("0");
      text1.addCaretListener(
        new CaretListener() {
          // Each caret update copies the whole field text into column 1 of the selected row, so
          // typing 0.3 leaves the String 0.3 in the cell. Empty text is not copied, and
          // exceptions, such as the one from having no selected row, are ignored.
          public void caretUpdate(CaretEvent ce) {
            try {
              String s = text1.getText();
              if (s.length() > 0) {
                inhibitorProbs.setValueAt(s, inhibitorProbs.getSelectedRow(), 1);
                inhibitorProbs.repaint();
              }
            } catch (Exception e) {}
          }
        }
      );
      text2 = new PastingTextField(10);
      // The default inhibitor starts at 1.
      text2.setText("1");
      fieldGrid.add(text1);
      fieldGrid.add(text2);

      JPanel buttonGrid = new JPanel(new GridLayout(2,1));
      JPanel selectNextPanel = new JPanel(new GridLayout(1,2));
      select1 = new JButton("Select...");
      select1.setEnabled(count > 0);
      // Nested builder for the current inhibitor, in BOOLEAN_DISTRIBUTION_NEST mode; its result is
      // written into text1.
      select1.addActionListener(new Select1Listener(SelectFunctionPane.BOOLEAN_DISTRIBUTION_NEST));
      JButton next = new JButton("Next");
      // Next is enabled only when there are at least two rows to cycle through.
      next.setEnabled(count > 1);
      next.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            // Moves to the following row and wraps: with 3 rows, row 2 becomes 3, which is not
            // below 3, so row 0 is selected; with no selection, -1 + 1 gives row 0.
            int row = inhibitorProbs.getSelectedRow() + 1;
            if (row >= inhibitorProbs.getModel().getRowCount()) {row = 0;}
            inhibitorProbs.setRowSelectionInterval(row,row);
          }
        }
      );
      selectNextPanel.add(select1);
      selectNextPanel.add(next);
      JPanel noisyOrButtonsPanel = new JPanel(new BorderLayout());
      select2 = new JButton("Select...");
      // Nested builder for the default inhibitor in text2.
      select2.addActionListener(new Select2Listener(SelectFunctionPane.BOOLEAN_DISTRIBUTION_NEST));
      noisyOrButtonsPanel.add(select2, BorderLayout.WEST);

      buttonGrid.add(selectNextPanel);
      buttonGrid.add(noisyOrButtonsPanel);

      labelPanel.add(labelGrid, BorderLayout.WEST);
      labelPanel.add(fieldGrid, BorderLayout.CENTER);
      labelPanel.add(buttonGrid, BorderLayout.EAST);


      argumentsPanel.add(inhibitorLabel, BorderLayout.NORTH);
      argumentsPanel.add(tableScroller, BorderLayout.CENTER);
      argumentsPanel.add(labelPanel, BorderLayout.SOUTH);
      mainPanel.add(iconPanel, BorderLayout.WEST);
      mainPanel.add(argumentsPanel, BorderLayout.CENTER);

      result.add(mainPanel,BorderLayout.CENTER);
    }


    /**
     * Restores only from a noisy-or seed; any other seed leaves the defaults. Each node operand
     * goes to column 0 of the next row, mapped to its GUI node, and the operand after it to column
     * 1, until operands or rows run out; other operands are skipped. The last operand becomes the
     * default inhibitor, and the last row is selected and shown in text1.
     */
    public void fromExpression(Expression expr) {
      if (expr == null) {return;}

      if (!(expr instanceof NoisyOrDistribution)) {return;}

      try {
        ExpressionList exprList = ((NoisyOrDistribution) expr).getOperands();
        int row = 0;
        InhibitorModel model = (InhibitorModel) inhibitorProbs.getModel();
        ListIterator iter = exprList.listIterator();
        while (iter.hasNext() && row < model.getRowCount()){  // run through the old expression
          Expression innerExpr = (Expression) iter.next();
          if (innerExpr instanceof NodeExpression) {
            // Rows are overwritten in seed order, so the parent in a row may change to the one the
            // seed lists at that position.
            model.setValueAt(guiFrame.getSelectedNetworkFrame().getNetworkPanel().getNode(((NodeExpression) innerExpr).getNode()), row, 0);
            if (iter.hasNext()) {
              model.setValueAt(((Expression) iter.next()).expressionToString(), row, 1);
            }
            row++;
          }
        }

        if (exprList.size() > 0) {
          Expression lastExpr = exprList.get(exprList.size()-1);
          text2.setText(lastExpr.expressionToString());
        }

        // With no rows this is -1 and the selection call throws; the catch below reports it.
        row = model.getRowCount()-1;
        inhibitorProbs.setRowSelectionInterval(row,row);
        text1.setText(model.getValueAt(row,1).toString());
      } catch (Exception e) {new GarverenGUIError(e);}
    }


    /**
     * Two-column table data: column 0 holds a Boolean parent's GUI node and column 1 its
     * probability, starting as Double 0. Rows follow the order of the node's parents and skip
     * parents that are not Boolean.
     */
    private class InhibitorModel extends DefaultTableModel{

      /**
       * Row store used in place of DefaultTableModel's own data; every accessor below reads it.
       */
      Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

      public InhibitorModel(Node n) {
        ListIterator iter = n.getParents().listIterator();
        while (iter.hasNext()) {
          Node parent = (Node) iter.next();
          Vector row = new Vector();
          if(parent.getAPINode() instanceof BooleanDCNode) {
            row.add(parent);
            row.add(new Double(0));
            rows.add(row);
          }
        }
      }


      public int getRowCount() {
        // rows can be null only while the superclass constructor is still running, before this
        // class's field initializer; this check covers any call made then.
        if (rows == null) {return 0;}
        return rows.size();
      }


      public int getColumnCount() {
        return 2;
      }


      /**
       * Cells are not edited in place; probabilities change only through text1 and the Select
       * button.
       */
      public boolean isCellEditable(int row, int column) {
        return false;
      }


      public Object getValueAt(int row, int column) {
        if (rows == null) {return null;}
        return ((Vector) rows.get(row)).get(column);
      }


      /**
       * Writes straight into the row vector without firing a table event, which is why the caret
       * listener repaints the table itself.
       */
      public void setValueAt(Object value, int row, int column) {
        ((Vector) rows.get(row)).set(column, value);
      }
    }
  }


  /**
   * Explicit distribution: one text field per state of the node, or a single field for a node that
   * is not a DiscreteChanceNode, each holding that state's expression. getExpression parses the
   * fields in state order into a DistributionDistribution.
   */
  private class DistributionFunction extends Function {

    /**
     * Fields in state order, filled by createFunctionPanel; index i belongs to state i.
     */
    Vector<PastingTextField> stateFunctions = new Vector<PastingTextField>();

    public DistributionFunction() {
      super();
      expressionType = 73;
      name = "Distribution";
      termType = -1;
      createFunctionPanel();
    }


    public Expression getExpression() {
      // This local result shadows the panel field of the same name; it stays null when any field
      // fails, after the error is shown.
      Expression result = null;
      ExpressionList exprList = new ExpressionList();
      try {
        for (int i = 0; i < stateFunctions.size(); i++) {
          exprList.add(Expression.stringToExpression(stateFunctions.get(i).getText(), node.getAPINode().getModel(), expressionParser));
        }
        result = new DistributionDistribution(exprList);
      } catch(ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch(ExceptionSyntax e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInappropriateArguments e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInsufficientStateRange e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionDivisionByZero e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidStateValues e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionComputationFailed e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return result;
    }


    /**
     * Replaces the base layout with a scrollable column of label, field and Select... rows, one
     * per state; like the noisy-or panel it has no parents list.
     */
    public void createFunctionPanel() {
      // create the panel

      result = new JPanel(new BorderLayout(10,10));

      JPanel mainPanel = new JPanel(new BorderLayout());
      JPanel iconPanel = new JPanel(new BorderLayout());
      iconPanel.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/functionArguments.gif"))), BorderLayout.NORTH);
      TitledPanel argumentsPanel = new TitledPanel("Arguments" + "(" + name + ")");
      argumentsPanel.setLayout(new BorderLayout());


      //layout arguments stuff
      JPanel titledPanel = new JPanel();

      // A DiscreteChanceNode reports its state count; any other node gets one row, labelled with
      // the utility text. If the count lookup throws, the error is shown and no rows are built.
      int numberOfStates = 0;
      try {
        if (node instanceof DiscreteChanceNode) {
          numberOfStates = ((COM.garveren.HAPI.DiscreteChanceNode) node.getAPINode()).getNumberOfStates();
        } else {
          numberOfStates = 1;
        }
      } catch (Exception e) {new GarverenGUIError(e);}

      // Matching row counts keep each label beside its field.
      JPanel labelPanel = new JPanel(new GridLayout(numberOfStates,1));
      JPanel fieldPanel = new JPanel(new GridLayout(numberOfStates,1));
      JPanel textFieldPanel = new JPanel(new BorderLayout());
      JPanel textFieldPanelContainer = new JPanel(new BorderLayout());
      JScrollPane scroller = new JScrollPane(textFieldPanelContainer);
      scroller.setPreferredSize(new Dimension(270,200));
      // Fallback label: if a state-label lookup throws, the row keeps the previous row's name, or
      // this text for the first row.
      String stateName = GarverenGUIConstants.get("str_error");
      for (int i = 0; i < numberOfStates; i++) {
        try {
          if (node instanceof DiscreteChanceNode) {
            stateName = ((COM.garveren.HAPI.DiscreteChanceNode) node.getAPINode()).getStateLabel(i);
          } else {
            stateName = GarverenGUIConstants.get("str_utility");
          }
        } catch (Exception e) {new GarverenGUIError(e);}
        labelPanel.add(new JLabel(stateName));
        JPanel fieldTextFieldPanel = new JPanel(new BorderLayout());
        PastingTextField field = new PastingTextField();
        JButton selectButton = new JButton("Select...");
        // Each button keeps its state index, so it edits the field added to stateFunctions in this
        // same iteration.
        selectButton.addActionListener(new DistributionActionListener(i));
        fieldTextFieldPanel.add(field);
        fieldTextFieldPanel.add(selectButton, BorderLayout.EAST);
        stateFunctions.add(field);
        fieldPanel.add(fieldTextFieldPanel);
      }
      textFieldPanel.add(fieldPanel);
      textFieldPanel.add(labelPanel, BorderLayout.WEST);
      // Added at NORTH so the rows keep their preferred height inside the scroller rather than
      // stretching to fill it.
      textFieldPanelContainer.add(textFieldPanel, BorderLayout.NORTH);
      argumentsPanel.add(scroller, BorderLayout.NORTH);

      mainPanel.add(iconPanel, BorderLayout.WEST);
      mainPanel.add(argumentsPanel, BorderLayout.CENTER);

      result.add(mainPanel,BorderLayout.CENTER);
    }


    /**
     * Restores only from a DistributionDistribution seed. Operands fill the fields in order until
     * either runs out: a 3-state node with a 2-operand seed gets fields 1 and 2 set and field 3
     * unchanged, and operands past the last field are ignored.
     */
    public void fromExpression(Expression expr) {

      if (expr == null) {return;}
      if (!(expr instanceof DistributionDistribution)) {return;}
      try {
        ExpressionList exprList = ((DistributionDistribution) expr).getOperands();
        int row = 0;
        ListIterator iter = exprList.listIterator();
        while (iter.hasNext() && row < stateFunctions.size()){  // run through the old expression
          Expression innerExpr = (Expression) iter.next();
          stateFunctions.get(row++).setText(innerExpr.expressionToString());
        }
      } catch (Exception e) {new GarverenGUIError(e);}
    }


    /**
     * Select... handler for one state field: opens a nested builder in GENERIC_DISTRIBUTION_NEST
     * mode, seeded from the field's current text, and writes a non-null result back into that
     * field.
     */
    private class DistributionActionListener implements ActionListener {

      int index;
      public DistributionActionListener(int index) {
        this.index = index;
      }


      public void actionPerformed(ActionEvent ae) {
        Expression expr = null;

        String text = stateFunctions.get(index).getText();
        if (text.length() > 0) {
          try {
            // A parse failure only drops the seed; it is not reported.
            expr = Expression.stringToExpression(text, node.getAPINode().getModel(), expressionParser);
          } catch (Exception e) {}
        }

        ExpressionBuilder expressionBuilder = new ExpressionBuilder(guiFrame, node, expr, offset+1);
        Expression expression = expressionBuilder.buildExpression(SelectFunctionPane.GENERIC_DISTRIBUTION_NEST);

        try {
          if (expression != null) {
            stateFunctions.get(index).setText(expression.expressionToString());
          }
        } catch (Exception e) {
          new GarverenGUIError(e);
        }
      }
    }
  }


  /**
   * Entry for one node in the parents list: name is what Insert writes, label is shown beside it,
   * and equality is by name.
   */
  private class TempNode {

    COM.garveren.HAPI.Node apiNode;
    Node node;
    String name;
    String label;

    /**
     * Builds the label. For an output clone it joins the instance's label, or name, and the node's
     * label, or name, with a dot, but keeps the result only if at least one of the two labels was
     * set: instance label Plant and node label Flow give Plant.Flow, while two unlabeled parts
     * give an empty label. Other nodes use their API label.
     */
    public TempNode(Node node) {
      this.node = node;
      try {
        this.name = node.getAPINode().getName();
        if (node.isOutputClone()) {
          COM.garveren.HAPI.InstanceNode in = (COM.garveren.HAPI.InstanceNode) node.getAPINode().getInstance();
          boolean labelled = false;
          String instLabel = in.getLabel();
          if (instLabel != null && instLabel.length() != 0) {
            label = instLabel + ".";
            labelled = true;
          } else {
            label = in.getName() + ".";
          }
          String nodeLabel = node.getLabel();
          if (nodeLabel != null && nodeLabel.length() != 0) {
            label = label + nodeLabel;
            labelled = true;
          } else {
            label = label + node.getName();
          }
          if (!labelled) {
            label = "";
          }
        } else {
          label = node.getAPINode().getLabel();
        }
        // Newlines become spaces so each entry stays on one list row.
        label = label.replace('\n', ' ');
      } catch (Exception e) {new GarverenGUIError(e);}
    }

    public String getName() {
      return name;
    }


    /**
     * Shows label (name), or only the name when the label is empty: Plant.Flow (F1), or F1.
     */
    public String toString() {
      String result;
      if (label.length() > 0) {
        result = label + " (" + name + ")";
      } else {
        result = name;
      }
      return result;
    }


    /**
     * Two entries are equal when their names match, whatever their labels.
     */
    public boolean equals(Object obj) {
      if (!(obj instanceof TempNode)) {return false;}
      return ((TempNode) obj).name.equals(name);
    }
  }


  /**
   * ParseListener passed to the Expression.stringToExpression calls here; since parseError does
   * nothing, parse problems reach the user only through the exceptions the callers catch.
   */
  private class ExpressionParser implements ParseListener {

    public void parseError(int position, String str) {
      return; // parse errors are ignored
    }
  }
}
