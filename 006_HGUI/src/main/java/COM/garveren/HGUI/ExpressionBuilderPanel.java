/*
 * Builds a Swing panel for choosing a function and filling in its arguments to form an Expression.
 * A nested selection pane lists function categories picked by a mode code, and then the functions
 * of the selected category. Picking one calls createFunction, which puts that Function's panel
 * into the arguments area and hands it the stored expression. Back, Apply and Ok buttons read the
 * result from the Function and report to ChangeListeners registered through the add methods. The
 * constructor stores the expression and creates the arguments panel before the selection pane,
 * because selecting a category can already build a function panel.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.ParseListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExpressionBuilderPanel extends JPanel {

    private class ExpressionParser implements ParseListener {
        @Override
        public void parseError(int ln, String er) {
        }
    }

    /**
     * Read only when the constructor gets mode -1, to work out the mode from the node's class.
     */
    private Node node;
    /**
     * Matched by operator against each Function's expression type to choose the category and
     * function, and handed to every new function in createFunction; setSelectedFunction replaces
     * it.
     */
    private Expression expression;
    private GarverenGUIFrame guiFrame;
    /**
     * Written only by setNextMode, so getNextMode returns 0 unless that has run.
     */
    private int nextMode;

    private Container cont;

    private TitledPanel mainPanel;
    private JPanel pane;
    private JPanel argumentsPanel;

    private JPanel buttonPanel;
    private JPanel specifyArguments;
    private SelectFunctionPane selectionPane;
    private JButton ok;
    private JButton cancel;
    private JButton back;

    private JButton apply;

    /**
     * Set only when Ok or Apply is clicked; getCurrentExpression reads the function each time
     * instead.
     */
    private Expression result;

    /**
     * Null until a function is first selected; every method that delegates to it assumes one has
     * been chosen.
     */
    private Function function;

    /**
     * False only while a GarverenGUIError is being constructed from the Ok or Apply handler.
     */
    private boolean isModal = true;
    /**
     * Chooses getEditedExpression over getExpression. It is private and nothing in this class sets
     * it to true.
     */
    private boolean isEditable = false;

    ExpressionParser expressionParser;

    private String currentStringExpression;

    private String title;

    /**
     * Each field holds one listener: the add methods replace rather than append, so registering
     * twice keeps only the last one.
     */
    private ChangeListener okListener;
    private ChangeListener backListener;
    private ChangeListener functionListener;
    private ChangeListener expressionListener;
    private ChangeListener applyListener;

    ExpressionBuilderPanel ebp;

    private Dimension mainDimension = new Dimension(500, 370);
    private Dimension funDimension = new Dimension(450, 100);
    private Dimension argDimension = new Dimension(450, 150);

    private Dimension argScrollDim = new Dimension(200, 100);

    private Dimension wrapPanelDim = new Dimension(450, 320);

    private Dimension exprPanelDimension = new Dimension(450, 50);


    /**
     * A mode of -1 means the mode comes from the node's class; t becomes the panel title.
     */
    public ExpressionBuilderPanel(GarverenGUIFrame p, Node n, Expression e, int mode, String t) {
        super();

        guiFrame = p;
        node = n;
        // Must be set before createSelectionPane, since setMode selects the category that matches
        // this expression.
        expression = e;
        ebp = this;

        setLayout(new GridLayout(1, 1));


        title = t;

        pane = new JPanel(new GridLayout(1, 1));

        // Created before createSelectionPane, because a category selection during setMode can run
        // createFunction, which clears and refills this panel.
        argumentsPanel = new JPanel(new GridLayout(1, 1));

        createSelectionPane(mode);


        JPanel paneWithBorder = new JPanel(new BorderLayout());

        JPanel gridPane = new JPanel(new BorderLayout());
        gridPane.add(selectionPane, BorderLayout.NORTH);
        paneWithBorder.add(gridPane, BorderLayout.NORTH);

        JPanel argWithBorder = new JPanel(new BorderLayout());

        argWithBorder.add(argumentsPanel, BorderLayout.NORTH);

        paneWithBorder.add(argWithBorder, BorderLayout.CENTER);

        pane.add(paneWithBorder);


        // Must run before buttonPanel is placed into gridPanel2 below.
        createButtonPanel();

        JPanel mainPanelWithBorder = new JPanel(new BorderLayout());

        JPanel gridPanel = new JPanel(new BorderLayout());

        gridPanel.add(pane, BorderLayout.NORTH);

        mainPanelWithBorder.add(gridPanel, BorderLayout.NORTH);

        JPanel gridPanel2 = new JPanel(new BorderLayout(5, 5));
        gridPanel2.add(buttonPanel, BorderLayout.SOUTH);
        mainPanelWithBorder.add(gridPanel2, BorderLayout.CENTER);

        mainPanel = new TitledPanel(title);
        mainPanel.setLayout(new GridLayout(1, 1));

        mainPanel.add(mainPanelWithBorder);

        add(mainPanel);
    }

    private void createButtonPanel() {
        ok = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Ok"));
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                result = isEditable ? function.getEditedExpression() :
                        function.getExpression();

                // An empty expression text still notifies okListener, even if result is null, so
                // the listener may get null from getExpression.
                if (function.getStringExpression().length() == 0) {

                    if (okListener != null) {
                        okListener.stateChanged(new ChangeEvent(new Object()));
                    }
                } else if (result == null) {
                    isModal = false;
                    new GarverenGUIError(function.getExplanation());
                    isModal = true;
                } else {
                    if (okListener != null) {
                        try {
                            // Converting to a string is a check: if it throws ExceptionGarveren,
                            // okListener is not notified and the explanation is shown instead.
                            result.expressionToString();
                            okListener.stateChanged(new ChangeEvent(new Object()));
                        } catch (ExceptionGarveren eh) {
                            new GarverenGUIError(function.getExplanation());
                        }
                    }
                }
            }
        });

        apply = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Apply"));
        // Works like Ok without the empty-text shortcut, so an empty expression with a null result
        // shows the error instead.
        apply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                result = isEditable ? function.getEditedExpression() :
                        function.getExpression();
                if (result == null) {
                    isModal = false;
                    new GarverenGUIError(function.getExplanation());
                    isModal = true;
                } else {
                    if (applyListener != null) {
                        try {
                            result.expressionToString();
                            applyListener.stateChanged(new ChangeEvent(new Object()));
                        } catch (ExceptionGarveren eh) {
                            new GarverenGUIError(function.getExplanation());
                        }
                    }
                }
            }
        });

        back = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Back"));
        back.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The back listener runs first; the expression listener is notified whether or not
                // a back listener is set.
                if (backListener != null) {
                    backListener.stateChanged(new ChangeEvent(new Object()));
                }
                notifyExpressionListener();
            }
        });

        JPanel p2 = new JPanel(new GridLayout(1, 3));
        p2.add(back);
        p2.add(apply);
        p2.add(ok);

        buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(p2, BorderLayout.EAST);
    }


    public void addOkListener(ChangeListener l) {
        okListener = l;
    }

    public void addBackListener(ChangeListener l) {
        backListener = l;
    }

    public void addFunctionListener(ChangeListener l) {
        functionListener = l;
    }

    public void addExpressionListener(ChangeListener l) {
        expressionListener = l;
    }

    public void addApplyListener(ChangeListener l) {
        applyListener = l;
    }

    public void notifyExpressionListener() {
        if (expressionListener != null) {
            expressionListener.stateChanged(new ChangeEvent(new Object()));
        }
    }


    private void setNextMode(int nm) {
        nextMode = nm;
    }

    public int getNextMode() {
        return nextMode;
    }

    /**
     * Sets the text of the active field of the current function.
     *
     * @param t -  the text to set.
     */
    public void setActiveFieldText(String t) {
        // Unlike setActiveTextFocus there is no null check, so this needs a selected function
        // whose active field exists.
        function.getActiveText().setText(t);
        function.getFunctionPanel().validate();
    }

    public void setActiveTextFocus(boolean b) {
        ParentInserterField f = function.getActiveText();
        if (f != null) {
            f.requestFocus(b);
        }
    }

    public String getStringExpression(String s) {
        return function.getStringExpression(s);
    }

    public String getStringExpression() {
        return function.getStringExpression();
    }

    public Expression getExpression() {
        return result;
    }

    /**
     * Reads the function's expression now, without updating result; getExpression still returns
     * what Ok or Apply stored.
     */
    public Expression getCurrentExpression() {
        Expression e = null;
        if (isEditable) {
            e = function.getEditedExpression();
        } else {
            e = function.getExpression();
        }
        return e;
    }

    private void setSelectedFunction(Expression f) {
        /*
	   	If the category stays the same after selecting it for the
	   	new expression, the matching function is selected directly.
	   */
        expression = f;
        // The category is read before the change so it can be compared afterwards.
        FunctionCategory fc = selectionPane.getSelectedFunctionCategory();

        selectionPane.setSelectedFunctionCategory(expression);
        // Only a change of category fires the category listener, which rebuilds the name list.
        // When the category stays the same no event fires, so the function has to be selected
        // here.
        if (fc.equals(selectionPane.getSelectedFunctionCategory())) {
            selectionPane.setSelectedFunction(expression, fc);
        }//is the same category
        selectionPane.validate();
    }

    /**
     * This method creates the 'Select Function' part of the
     * Expression Builder Window.
     **/
    private void createSelectionPane(int mode) {
        int nodeMode = mode;
        selectionPane = new SelectFunctionPane();


        // -1 asks for the mode from the node. getClass().equals needs the exact class, so a
        // subclass instance matches neither test; mode then stays -1, which matches no case in
        // setMode and leaves the category list empty.
        if (nodeMode == -1) {
            if (node.getClass().equals(DiscreteChanceNode.class)) {
                // The subtype must use the same codes as the SelectFunctionPane constants; for
                // example, subtype 1 gives BOOLEAN_NODE and categories 0, 1, 3, 6 and 7.
                nodeMode = ((DiscreteChanceNode) node).getSubtype();
            }
            if (node.getClass().equals(UtilityNode.class)) {
                // A utility node gets mode 5, which offers categories 2 and 3.
                nodeMode = SelectFunctionPane.UTILITY_NODE;
            }
        }
        selectionPane.setMode(nodeMode);
    }

    public void createFunction(Function fun) {

        // Clears the arguments area so that only the new function's panel is shown.
        argumentsPanel.removeAll();
        //create/recreate the function in the center panel
        function = fun;

        // The holder panel is created once and reused; later calls only remove the previous
        // function's panel from it.
        if (specifyArguments == null) {
            specifyArguments = new JPanel(new GridLayout(1, 1));
        } else {
            specifyArguments.removeAll();
        }

        specifyArguments.add(function.getFunctionPanel());

        // The stored expression is handed over after the function's panel has been added to the
        // holder.
        function.fromExpression(expression);

        argumentsPanel.add(specifyArguments);
        specifyArguments.setVisible(true);
        // Content was replaced after layout, so the holder is repainted and revalidated.
        specifyArguments.repaint();
        specifyArguments.validate();
    }

    private class SelectFunctionPane extends JPanel {

        private JComboBox categoryCombo;
        private JComboBox nameCombo;
        private JLabel categoryLabel;
        private JLabel nameLabel;

        /**
         * Mode codes for setMode. Codes 0 to 5 describe the node being edited and 10 to 17 a
         * nested function slot; any other value matches no case and yields an empty category list.
         */
        public static final int LABELLED_NODE = 0;
        public static final int BOOLEAN_NODE = 1;
        public static final int NUMBERED_NODE = 2;
        public static final int INTERVAL_NODE = 3;
        public static final int UTILITY_NODE = 5;
        public static final int BOOLEAN_NEST = 10;
        public static final int COMPARISON_NEST = 11;
        public static final int ARITHMETIC_NEST = 12;
        public static final int IF_THEN_ELSE_NEST = 13;
        public static final int DISCRETE_DISTRIBUTION_NEST = 14;
        public static final int CONTINUOUS_DISTRIBUTION_NEST = 15;
        public static final int BOOLEAN_DISTRIBUTION_NEST = 16;
        public static final int GENERIC_DISTRIBUTION_NEST = 17;

        public SelectFunctionPane() {
            super();
            setLayout(new GridLayout(1, 1));

            JPanel gridPane = new JPanel(new BorderLayout());
            JPanel selectFunPanel1 = new JPanel(new BorderLayout());

            JPanel choicePanel = new JPanel(new BorderLayout());

            selectFunPanel1.add(choicePanel, BorderLayout.WEST);

            categoryCombo = new JComboBox();
            nameCombo = new JComboBox();
            categoryLabel = new JLabel("<html><B>Function Category </B></html>");
            nameLabel = new JLabel("<html><B>Function Name </B></html>");

            categoryCombo.setBackground(Color.white);
            // Does not check getStateChange, so it runs for deselect and select events alike.
            categoryCombo.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {

                    FunctionCategory cc = (FunctionCategory) categoryCombo.getSelectedItem();
                    Function fun = null;
                    if (cc != null) {
                        // The name list is cleared before it is refilled from the newly selected
                        // category.
                        nameCombo.removeAllItems();
                        Vector fns = cc.getFunctions();
                        Function desired = null;
                        for (int i = 0; i < fns.size(); i++) {
                            fun = (Function) fns.elementAt(i);
                            // The loop does not stop at a match, so the last matching function
                            // wins: if functions 0 and 2 both match the operator, function 2 is
                            // selected.
                            if (expression != null &&
                                    expression.getOperator() == fun.getExpressionType()) {
                                desired = fun;
                            }
                            nameCombo.addItem(fun);
                        }
                        if (desired != null) {
                            nameCombo.setSelectedItem(desired);
                        } else {
                            // Without a match, or without an expression, the first function of the
                            // category is used.
                            nameCombo.setSelectedIndex(0);
                        }
                        // Called directly because selecting the item that the refilled combo
                        // already holds as selected fires no event, and the arguments panel would
                        // not be rebuilt.
                        fun = (Function) nameCombo.getSelectedItem();
                        if (fun != null) {
                            nameComboSelectionChanged(fun);
                        }
                    }
                }
            });

            nameCombo.setBackground(Color.white);
            nameCombo.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    Function fun = (Function) nameCombo.getSelectedItem();
                    if (fun != null) {
                        nameComboSelectionChanged(fun);
                    }
                }
            });

            JPanel iconPanel = new JPanel(new BorderLayout());
            // The icon is looked up as a resource on the system class path.
            JLabel ijl = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/functionArguments.gif")));
            iconPanel.add(ijl, BorderLayout.NORTH);
            gridPane.add(iconPanel, BorderLayout.EAST);

            JPanel selectCategoryBox = new JPanel(new GridLayout(2, 1));
            selectCategoryBox.add(categoryLabel);
            selectCategoryBox.add(nameLabel);

            choicePanel.add(selectCategoryBox, BorderLayout.WEST);

            JPanel selectNameBox = new JPanel(new GridLayout(2, 1));
            selectNameBox.add(categoryCombo);
            selectNameBox.add(nameCombo);

            choicePanel.add(selectNameBox, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel(new BorderLayout());

            gridPane.add(selectFunPanel1, BorderLayout.CENTER);

            JPanel gridPanel = new JPanel(new BorderLayout());
            gridPanel.add(gridPane, BorderLayout.NORTH);
            add(gridPanel);
        }

        /***
         Selects the first category that holds a function for the operator
         of the given expression, or the first category if none does.
         @param expression the expression
         ***/
        private void setSelectedFunctionCategory(Expression expression) {
            // A null expression leaves the current category selection unchanged.
            if (expression == null) {
                return;
            }
            FunctionCategory fc;

            for (int i = 0; i < categoryCombo.getItemCount(); i++) {
                fc = (FunctionCategory) categoryCombo.getItemAt(i);
                if (fc != null) {
                    Vector fns = fc.getFunctions();
                    for (int j = 0; j < fns.size(); j++) {
                        Function fun = (Function) fns.elementAt(j);
                        // The match needs the panel's own expression field to be non-null, but
                        // compares the operator of the parameter.
                        if (ExpressionBuilderPanel.this.expression != null) {
                            if (expression.getOperator() == fun.getExpressionType()) {
                                // The first category holding a matching function wins, even if
                                // later categories also hold one.
                                categoryCombo.setSelectedIndex(i);
                                return;
                            }//if
                        }
                    }//for j......functions
                }//FUNCTION CATEGORY fc!=null
            }//for i......CATEGORY
            // Fallback to the first category in setMode's list; for INTERVAL_NODE that is category
            // 4.
            categoryCombo.setSelectedIndex(0);
        }

        private FunctionCategory getSelectedFunctionCategory() {
            return (FunctionCategory) categoryCombo.getSelectedItem();
        }

        /****
         Sets the function desired to be selected.
         @param expression the expression
         @param fc the function category     ****/
        private void setSelectedFunction(Expression expression, FunctionCategory fc) {

            Vector fns = fc.getFunctions();
            Function desired = null;
            for (int i = 0; i < fns.size(); i++) {
                Function fun = (Function) fns.elementAt(i);
                // Compares against the panel's expression field, not the parameter; the outer
                // setSelectedFunction stores its argument in that field first, so both are the
                // same there.
                if (ExpressionBuilderPanel.this.expression != null &&
                        ExpressionBuilderPanel.this.expression.getOperator() == fun.getExpressionType()) {
                    desired = fun;
                }
            }
            if (desired != null) {
                boolean functionFlag = false;
                Object previousFun = nameCombo.getSelectedItem();
                // Setting the item that is already selected fires no event, so the flag makes sure
                // the function panel is still rebuilt for the new expression.
                if (desired.equals(previousFun)) {
                    functionFlag = true;
                }
                nameCombo.setSelectedItem(desired);
                if (functionFlag) {
                    nameComboSelectionChanged(desired);
                }
            } else {
                // No function matches; the first is chosen, and the panel is rebuilt only if the
                // selection actually changes.
                nameCombo.setSelectedIndex(0);
            }

        }//setSelectedFunction

        private void nameComboSelectionChanged(Function fun) {
            // The function's panel is installed before setExpressionField is called on it.
            createFunction(fun);
            fun.setExpressionField();
        }

        public Function getSelectedFunction() {
            return (Function) nameCombo.getSelectedItem();
        }

        public void setMode(int mode) {
            // the numbers are the kinds of function category offered for the mode
            Vector vec = new Vector();
            switch (mode) {
                case LABELLED_NODE:
                    vec.add(new FunctionCategory(3));
                    vec.add(new FunctionCategory(7));
                    break;

                case BOOLEAN_NODE:
                    vec.add(new FunctionCategory(0));
                    vec.add(new FunctionCategory(1));
                    vec.add(new FunctionCategory(3));
                    vec.add(new FunctionCategory(6));
                    vec.add(new FunctionCategory(7));
                    break;

                case NUMBERED_NODE:
                    vec.add(new FunctionCategory(4));
                    vec.add(new FunctionCategory(2));
                    vec.add(new FunctionCategory(3));
                    vec.add(new FunctionCategory(7));
                    break;

                case INTERVAL_NODE:
                    vec.add(new FunctionCategory(4));
                    vec.add(new FunctionCategory(5));
                    vec.add(new FunctionCategory(2));
                    vec.add(new FunctionCategory(3));
                    vec.add(new FunctionCategory(7));
                    vec.add(new FunctionCategory(8));
                    break;
                case UTILITY_NODE:
                    vec.add(new FunctionCategory(2));
                    vec.add(new FunctionCategory(3));
                    break;

                /****** NESTED FUNCTIONS *****/

                case BOOLEAN_NEST:
                    vec.add(new FunctionCategory(0));
                    vec.add(new FunctionCategory(1));
                    vec.add(new FunctionCategory(3));
                    break;
                case COMPARISON_NEST:
                    vec.add(new FunctionCategory(2));
                    vec.add(new FunctionCategory(0));
                    vec.add(new FunctionCategory(1));
                    vec.add(new FunctionCategory(3));
                    break;
                case ARITHMETIC_NEST:
                    vec.add(new FunctionCategory(2));
                    vec.add(new FunctionCategory(3));
                    break;
                case IF_THEN_ELSE_NEST:
                    vec.add(new FunctionCategory(0));
                    vec.add(new FunctionCategory(1));
                    vec.add(new FunctionCategory(3));
                    vec.add(new FunctionCategory(5));
                    vec.add(new FunctionCategory(6));
                    vec.add(new FunctionCategory(7));
                    break;
                case DISCRETE_DISTRIBUTION_NEST:
                    vec.add(new FunctionCategory(2));
                    vec.add(new FunctionCategory(3));
                    break;
                case CONTINUOUS_DISTRIBUTION_NEST:
                    vec.add(new FunctionCategory(2));
                    vec.add(new FunctionCategory(3));
                    break;

                case BOOLEAN_DISTRIBUTION_NEST:
                    vec.add(new FunctionCategory(2));
                    vec.add(new FunctionCategory(3));
                    break;

                case GENERIC_DISTRIBUTION_NEST:
                    vec.add(new FunctionCategory(2));
                    vec.add(new FunctionCategory(3));
                    break;
            }//switch

            // The old categories are removed first. With Swing's default combo model, the first
            // item added to an empty combo becomes selected, which can fire the category listener.
            categoryCombo.removeAllItems();
            for (int i = 0; i < vec.size(); i++) {
                categoryCombo.addItem(vec.elementAt(i));
            }
            // Moves the selection to the category that matches the stored expression, if there is
            // one.
            setSelectedFunctionCategory(expression);
        }

        @Override
        public Insets getInsets() {
            // A fixed 10-pixel margin on every side; a new Insets object is returned on each call.
            return new Insets(10, 10, 10, 10);
        }

        @Override
        public String getName() {
            // Returns this fixed name whatever setName was given.
            return "Select Function";
        }
    }    // SelectFunctionPane
}
