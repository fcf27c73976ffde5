package COM.garveren.HGUI;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits one Expression for a Node, and offers only the function categories that fit the node kind
 * or the enclosing function.
 */
public class ExpressionBuilderPanel extends JPanel {
    private Node node;
    private Expression expression;
    private Function function;

    /**
     * Two linked combos: choosing a category refills the function combo, and choosing a function
     * rebuilds the function's fields.
     */
    private class SelectFunctionPane extends JPanel {
        private JComboBox categoryCombo, nameCombo;
        private JLabel categoryLabel, nameLabel;
        /**
         * Mode values for setMode. 4 and 6 to 9 are unused, and any unlisted value leaves the
         * category combo empty.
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
            setLayout(new GridLayout(1, 1));

            JPanel topPane = new JPanel(new BorderLayout());
            JPanel centerPane = new JPanel(new BorderLayout());
            JPanel west = new JPanel(new BorderLayout());

            west.add(centerPane, BorderLayout.WEST);

            categoryCombo = new JComboBox();
            nameCombo = new JComboBox();
            categoryLabel = new JLabel("<html><B>Function Category </B></html>");
            nameLabel = new JLabel("<html><B>Function Name </B></html>");

            categoryCombo.setBackground(Color.WHITE);
            categoryCombo.addItemListener(new ItemListener() {
                // There is no check of ie.getStateChange(), so a switch between two categories
                // runs this body for both the deselect and the select event.
                public void itemStateChanged(final ItemEvent ie) {
                    Function function = null;

                    final FunctionCategory fc = (FunctionCategory) categoryCombo.getSelectedItem();

                    if (fc != null) {
                        // Emptying and refilling the combo fires its own item events.
                        // DefaultComboBoxModel selects the first item added, so
                        // nameComboSelectionChanged can run for the first function before the
                        // matched one is selected.
                        nameCombo.removeAllItems();
                        final Vector functions = fc.getFunctions();

                        Function f = null;

                        // An invalid expression is matched by name. A valid one is matched by
                        // operator, and since the loop does not stop early, the last matching
                        // function wins.
                        if (ExpressionTableModel.isValidExpression(expression) == false) {
                            function = getFunctionFromExpression(expression, fc);
                        } else {
                            for (int j = 0; j < functions.size(); j++) {
                                f = (Function) functions.elementAt(j);
                                if ((expression != null) &&
                                    (expression.getOperator() == f.getExpressionType())) {
                                    function = f;
                                }
                            }
                        }

                        for (int i = 0; i < functions.size(); i++) {
                            f = (Function) functions.elementAt(i);

                            nameCombo.addItem(f);
                        }

                        if (function != null) {
                            nameCombo.setSelectedItem(function);
                        } else {
                            // Relies on the category holding at least one function. Every category
                            // type built by FunctionCategory adds at least one.
                            nameCombo.setSelectedIndex(0);
                        }

                        f = (Function) nameCombo.getSelectedItem();

                        if (f != null) {
                        }
                    }
                }
            });

            nameCombo.setBackground(Color.WHITE);
            nameCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent ie) {
                    final Function f = (Function) nameCombo.getSelectedItem();

                    if (f != null) {
                        nameComboSelectionChanged(f);
                    }
                }
            });

            JPanel europe = new JPanel(new BorderLayout());
            europe.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/functionArguments.gif"))), BorderLayout.NORTH);
            topPane.add(europe, BorderLayout.EAST);

            JPanel nameCatPane = new JPanel(new GridLayout(2, 1));
            nameCatPane.add(categoryLabel);
            nameCatPane.add(nameLabel);

            centerPane.add(nameCatPane, BorderLayout.WEST);

            JPanel nameCatCombo = new JPanel(new GridLayout(2, 1));
            nameCatCombo.add(categoryCombo);
            nameCatCombo.add(nameCombo);
            centerPane.add(nameCatCombo, BorderLayout.CENTER);

            final JPanel nameCombos = new JPanel(new BorderLayout());

            topPane.add(west, BorderLayout.CENTER);

            final JPanel selectSouth = new JPanel(new BorderLayout());

            selectSouth.add(topPane, BorderLayout.NORTH);

            add(selectSouth);
        }

        /**
         * Selects the first category, in combo order, that holds a function matching the
         * expression. Does nothing for a null expression.
         */
        private void setSelectedFunctionCategory(Expression expression) {
            if (expression == null) {
                return;
            }
            FunctionCategory fc = null;
            Vector functions = null;
            Function f = null;
            InvalidExpression invalid = null;

            // The flag is true only when the node's class is exactly UtilityNode. Subclasses do
            // not count.
            if (ExpressionTableModel.isValidExpression(expression) == false) {
                invalid = new InvalidExpression(expression,
                                                node.getClass().equals(UtilityNode.class));
            }

            for (int i = 0; i < categoryCombo.getItemCount(); i++) {
                fc = (FunctionCategory) categoryCombo.getItemAt(i);

                if (fc != null) {
                    functions = fc.getFunctions();
                    f = null;

                    if (invalid != null) {
                        f = getFunctionFromInvalidExpression(invalid, fc);

                        if (f != null) {
                            categoryCombo.setSelectedIndex(i);
                            return;
                        }
                    } else {
                        for (int j = 0; j < functions.size(); j++) {
                            f = (Function) functions.elementAt(j);
                            if ((ExpressionBuilderPanel.this.expression != null) &&
                                (expression.getOperator() == f.getExpressionType())) {
                                categoryCombo.setSelectedIndex(i);
                                return;
                            }
                        }
                    }
                }
            }
            // Moving to index 1 and back to 0 always fires a change, so the category listener
            // refills the function combo even when index 0 was already selected. Needs at least
            // two categories, which every mode handled in setMode supplies.
            categoryCombo.setSelectedIndex(1);
            categoryCombo.setSelectedIndex(0);
        }

        private FunctionCategory getSelectedFunctionCategory() {
            return (FunctionCategory) categoryCombo.getSelectedItem();
        }

        /**
         * Matches against the outer expression field, not the parameter. fc must be non-null.
         */
        private void setSelectedFunction(Expression expression, FunctionCategory fc) {
            final Vector functions = fc.getFunctions();

            Function function = null;
            Function f;

            if (ExpressionTableModel.isValidExpression(ExpressionBuilderPanel.this.expression) == false) {
                function = getFunctionFromExpression(ExpressionBuilderPanel.this.expression, fc);
            } else {
                for (int j = 0; j < functions.size(); j++) {
                    f = (Function) functions.elementAt(j);
                    if ((ExpressionBuilderPanel.this.expression != null) &&
                        (ExpressionBuilderPanel.this.expression.getOperator() == f.getExpressionType())) {
                        function = f;
                    }
                }
            }

            if (function != null) {
                boolean setManualy = false;

                if (function.equals(nameCombo.getSelectedItem())) {
                    setManualy = true;
                }
                nameCombo.setSelectedItem(function);

                // Re-selecting the same item fires no event, so trigger the update directly
                if (setManualy == true) {
                    nameComboSelectionChanged(function);
                }
            } else {
                // When index 0 is already selected this fires no event, so
                // nameComboSelectionChanged does not run.
                nameCombo.setSelectedIndex(0);
            }
        }

        /**
         * Matching ignores case and surrounding spaces. A function also matches when its text
         * starts with the expression's name, and the first function in list order wins. So an
         * earlier prefix match beats a later exact match: "ab" picks "abc" over a later "ab". Any
         * exception, such as one from a null name, yields null.
         */
        private Function getFunctionFromExpression(Expression expression, FunctionCategory fc) {
            Function function;

            try {
                final Vector functions = fc.getFunctions();

                final InvalidExpression iExp
                        = new InvalidExpression(expression,
                                                node.getClass().equals(UtilityNode.class));
                final String name = iExp.getName();

                for (int i = 0; i < functions.size(); i++) {
                    function = (Function) functions.elementAt(i);
                    if ((name.toLowerCase().trim() == function.toString().toLowerCase().trim())
                        || (name.toLowerCase().trim().equals(function.toString().toLowerCase().trim()))) {
                        return function;
                    } else if (function.toString().toLowerCase().trim().startsWith(name.toLowerCase().trim())) {
                        return function;
                    }
                }
            } catch (final Exception e) {
            }
            return null;
        }

        /**
         * Same matching rules as getFunctionFromExpression, but for an InvalidExpression that has
         * already been built.
         */
        private Function getFunctionFromInvalidExpression(InvalidExpression expression, FunctionCategory fc) {
            Function function;

            try {
                final Vector functions = fc.getFunctions();

                final String name = expression.getName();

                for (int i = 0; i < functions.size(); i++) {
                    function = (Function) functions.elementAt(i);
                    if ((name.toLowerCase().trim() == function.toString().toLowerCase().trim())
                        || (name.toLowerCase().trim().equals(function.toString().toLowerCase().trim()))) {
                        return function;
                    } else if (function.toString().toLowerCase().trim().startsWith(name.toLowerCase().trim())) {
                        return function;
                    }
                }
            } catch (final Exception e) {
            }
            return null;
        }

        /**
         * Called from the function combo listener and directly from setSelectedFunction when the
         * same item is chosen again.
         */
        private void nameComboSelectionChanged(Function f) {
            createFunction(f);
            f.setExpressionField();
        }

        public Function getSelectedFunction() {
            return (Function) nameCombo.getSelectedItem();
        }

        /**
         * The order of the categories here sets the combo order. That order decides which category
         * setSelectedFunctionCategory tries first and which one the fallback to index 0 shows.
         */
        public void setMode(int mode) {
            final Vector fcVec = new Vector();

            switch (mode) {
            case LABELLED_NODE:
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                fcVec.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
                break;

            case BOOLEAN_NODE:
                fcVec.add(new FunctionCategory(FunctionCategory.BOOLEAN));
                fcVec.add(new FunctionCategory(FunctionCategory.COMPARISON));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                fcVec.add(new FunctionCategory(FunctionCategory.BOOLEAN_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
                break;

            case NUMBERED_NODE:
                fcVec.add(new FunctionCategory(FunctionCategory.DISCRETE_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                fcVec.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
                break;

            case INTERVAL_NODE:
                fcVec.add(new FunctionCategory(FunctionCategory.DISCRETE_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.CONTINUOUS_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                fcVec.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.OPERATORS));
                break;

            case UTILITY_NODE:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case BOOLEAN_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.BOOLEAN));
                fcVec.add(new FunctionCategory(FunctionCategory.COMPARISON));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case COMPARISON_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.BOOLEAN));
                fcVec.add(new FunctionCategory(FunctionCategory.COMPARISON));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case ARITHMETIC_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case IF_THEN_ELSE_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.BOOLEAN));
                fcVec.add(new FunctionCategory(FunctionCategory.COMPARISON));
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                fcVec.add(new FunctionCategory(FunctionCategory.CONTINUOUS_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.DISCRETE_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.BOOLEAN_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
                break;

            case DISCRETE_DISTRIBUTION_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case CONTINUOUS_DISTRIBUTION_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case BOOLEAN_DISTRIBUTION_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case GENERIC_DISTRIBUTION_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;
            }

            // Refilling fires the category listener. The final setSelectedFunctionCategory call
            // then settles on the category that matches the current expression.
            categoryCombo.removeAllItems();

            for (int i = 0; i < fcVec.size(); i++) {
                categoryCombo.addItem(fcVec.elementAt(i));
            }
            setSelectedFunctionCategory(expression);
        }

        @Override
        public Insets getInsets() {
            // A new Insets on each call gives a fixed 10-pixel margin on every side.
            return new Insets(10, 10, 10, 10);
        }

        @Override
        public String getName() {
            // Fixed text, so setName has no effect on what this returns.
            return "Select Function";
        }

    }
    /**
     * A named group of Function instances, built fresh for each instance. The name is what the
     * category combo displays.
     */
    private class FunctionCategory {
        /**
         * Type codes for the constructor. Any other value leaves name null and the function list
         * empty.
         */
        public static final int BOOLEAN = 0;
        public static final int COMPARISON = 1;
        public static final int ARITHMETIC = 2;
        public static final int IF_THEN_ELSE = 3;
        public static final int DISCRETE_DISTRIBUTION = 4;
        public static final int CONTINUOUS_DISTRIBUTION = 5;
        public static final int BOOLEAN_DISTRIBUTION = 6;
        public static final int GENERIC_DISTRIBUTION = 7;
        public static final int OPERATORS = 8;

        Vector<Function> functions = new Vector<Function>();
        String name;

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

            case OPERATORS:
                name = "Operators";
                functions.add(new TruncateFunction());
                break;

            }
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Returns the internal vector itself, so changes made by callers show up in this category.
         */
        public Vector<Function> getFunctions() {
            return functions;
        }
    }
    // Base class of the expression functions
    private class Function {
        String name;
        final static String MISSING_ARG = "?";
        final String exprField = "expressionField";
        int expressionType;
        int termType = 0;
        int useNestType = 0;
        boolean optionalExists = false;

        ParentInserterField text1, text2, text3, text4;
        ParentInserterField activeTextField;
        JButton select1, select2, select3, select4;
        JButton editButton;
        JLabel expressionLabel;
        ParentInserterField expressionField;
        JPanel result;
        NodeList parents;
        JPanel terms;

        public Function(String name, int type) {
            this.name = name;
            this.expressionType = type;
        }

        /**
         * Leaves name null and expressionType 0.
         */
        public Function() {}

        public int getExpressionType() {
            return expressionType;
        }
    }

}
