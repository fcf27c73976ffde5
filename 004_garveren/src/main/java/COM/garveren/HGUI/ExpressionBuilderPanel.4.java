package COM.garveren.HGUI;
import COM.garveren.HAPI.AddExpression;
import COM.garveren.HAPI.AndExpression;
import COM.garveren.HAPI.CompositeExpression;
import COM.garveren.HAPI.EqualsExpression;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.ExpressionList;
import COM.garveren.HAPI.GreaterThanExpression;
import COM.garveren.HAPI.GreaterThanOrEqualsExpression;
import COM.garveren.HAPI.LessThanExpression;
import COM.garveren.HAPI.LessThanOrEqualsExpression;
import COM.garveren.HAPI.NotEqualsExpression;
import COM.garveren.HAPI.NotExpression;
import COM.garveren.HAPI.OrExpression;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

// Inner function classes that build and parse each supported expression type (or, and, not,
// comparisons, addition) and the listeners that keep the text fields and the expression in step.
public class ExpressionBuilderPanel extends JPanel {

    private Node node;
    private Expression expression;
    private Function function;
    ExpressionParser expressionParser;
    /**
     * May be null; SelectListener fires a change only when it is set.
     */
    private ChangeListener functionListener;

    /**
     * Base of every operator entry. Each subclass sets expressionType, name and termType, calls
     * createFunctionPanel(), and only then attaches SelectListeners to select1 and select2. Keep
     * that order in new subclasses.
     */
    private class Function {

        String name;
        ParentInserterField activeTextField;

        ParentInserterField expressionField;

        public class ExpressionDocumentListener implements DocumentListener {

            public void insertUpdate(DocumentEvent e) {
                Document model = e.getDocument();
                String name = (String)(model.getProperty("name"));
                // Events from the expression field's own document are ignored.
                // updateExpressionField writes into that field, and reacting to those writes would
                // rebuild the text again from inside its own update. Every document this listener
                // watches must carry a "name" property, since a missing one yields null here.
                if (!name.equals("expressionField"))
                    updateExpressionField(e);
                }

            public void removeUpdate(DocumentEvent e) {
                if (!name.equals("expressionField"))
                    updateExpressionField(e);
            }

            public void changedUpdate(DocumentEvent e) {
            }

            /**
             * getStringExpression returns the expression field's text while the field is enabled.
             * Disabling it for the call forces the string to be rebuilt from the argument fields,
             * and the field is then enabled again. If the field is already disabled, the rebuilt
             * string is written directly and the field stays disabled.
             */
            private void updateExpressionField(DocumentEvent e) {
                if (Function.this.expressionField.isEnabled()) {
                    Function.this.expressionField.setEnabled(false);
                    Function.this.expressionField.setText(function
                    .getStringExpression());
                    Function.this.expressionField.setEnabled(true);
                } else
                    Function.this.expressionField.setText(function
                    .getStringExpression());
            }
        }

        /**
         * On every insert or removal, notifies the expression listener and mirrors the full text
         * into the expression field's tooltip.
         */
        public class Expression1DocumentListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                notifyExpressionListener();
                updateToolTip();
            }

            public void removeUpdate(DocumentEvent e) {
                notifyExpressionListener();
                updateToolTip();
            }

            public void changedUpdate(DocumentEvent e) {
            }

            private void updateToolTip() {
                Function.this.expressionField.setToolTipText(Function.this.expressionField
                .getText());
            }
        }

        class SelectListener implements ActionListener {

            /**
             * This value is handed to setNextMode on each selection. Add uses 12, the comparisons
             * use 11, and and/or/not use 10.
             */
            int mode;
            ParentInserterField textField;

            /**
             * Returns a new Action Listener for Selecting Expressions
             */
            public SelectListener(int mode, ParentInserterField textField) {
                this.mode = mode;
                this.textField = textField;
            }

            public void actionPerformed(ActionEvent e) {
                Expression exp = null;
                String text = this.textField.getText();
                if (text.length() > 0) {
                    try {
                        // Text the parser rejects is not dropped. It goes to
                        // ExpressionTableModel.createValidExpression instead, which is told
                        // whether the node is a UtilityNode. Empty text skips both steps and
                        // leaves exp null.
                        exp = Expression.stringToExpression(text, ExpressionBuilderPanel.this.node.
                            getAPINode().getModel(), expressionParser);
                    } catch (Exception exception) {
                        boolean isUN = ExpressionBuilderPanel.this.node.getClass().equals(UtilityNode.class);
                        exp = ExpressionTableModel.createValidExpression(text, isUN);
                    }
                }
                    // The mode is passed on even when no function listener is registered.
                    ExpressionBuilderPanel.this.setNextMode(this.mode);
                    if (ExpressionBuilderPanel.this.functionListener != null) {
                    // activeTextField is set before the event fires, so the listener can tell
                    // which argument field made the selection.
                    Function.this.activeTextField = this.textField;
                    ExpressionBuilderPanel.this.functionListener.stateChanged(
                        new ChangeEvent((exp == null) ? new Object() : exp));
                    }
            }
        }
    }

    private class AddFunction extends Function {

        public AddFunction() {

            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 97;
            this.name = "+";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
            this.select2.addActionListener(new SelectListener(12, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Add");
        }

        public String getStringExpression() {
            // While the expression field is enabled, its text wins over the argument fields, so
            // free edits there are returned exactly as typed.
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                // Each argument is wrapped before the infix operator is placed between them, so
                // compound arguments keep their grouping.
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        /**
         * This overload ignores the expression field and always builds from the arguments for the
         * given model.
         */
        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }

        public Expression getExpression() throws ExceptionGarveren {

            // Both fields are parsed against the node's model with the panel's parser. Either
            // parse can throw ExceptionGarveren, which reaches the caller before any expression is
            // built.
            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new AddExpression(cond1, cond2);
        }

    }

    private class GreaterFunction extends Function {

        public GreaterFunction() {


            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 105;
            this.name = ">";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(11, this.text1));
            this.select2.addActionListener(new SelectListener(11, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Greater_Than");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }

        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new GreaterThanExpression(cond1, cond2);
        }
    }

    private class LessFunction extends Function {

        public LessFunction() {

            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 104;
            this.name = "<";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(11, this.text1));
            this.select2.addActionListener(new SelectListener(11, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Less_Than");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }

        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new LessThanExpression(cond1, cond2);
        }
    }

    private class EqualFunction extends Function {

        public EqualFunction() {
            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 103;
            this.name = "==";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(11, this.text1));
            this.select2.addActionListener(new SelectListener(11, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Equals");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }

        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new EqualsExpression(cond1, cond2);
        }
    }

    private class GreaterEqualFunction extends Function {

        public GreaterEqualFunction() {
            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 108;
            this.name = ">=";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(11, this.text1));
            this.select2.addActionListener(new SelectListener(11, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Greater_Equals");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }

        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new GreaterThanOrEqualsExpression(cond1, cond2);
        }
    }

    private class LessEqualFunction extends Function {

        public LessEqualFunction() {
            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 107;
            this.name = "<=";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(11, this.text1));
            this.select2.addActionListener(new SelectListener(11, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Less_Equals");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }

        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new LessThanOrEqualsExpression(cond1, cond2);
        }
    }

    private class NotEqualFunction extends Function {

        public NotEqualFunction() {
            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 106;
            this.name = "!=";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(11, this.text1));
            this.select2.addActionListener(new SelectListener(11, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Not_Equals");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }
        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new NotEqualsExpression(cond1, cond2);
        }
    }
    private class AndFunction extends Function {

        public AndFunction() {
            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 94;
            this.name = "and";
            this.termType = 1;
            this.createFunctionPanel();
            this.select1.addActionListener(new SelectListener(10, this.text1));
            this.select2.addActionListener(new SelectListener(10, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_And");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                // Logical functions use prefix form with comma-separated arguments, for example
                // "and (A, B)", so the arguments are not wrapped in parentheses as the infix
                // operators do.
                String[] temp = getArguments();
                return name + " (" + temp[0] + ", " + temp[1] + ")";
            }
        }

        public String getStringExpression(String model) {
            String[] temp = getArguments(model);
            return name + " (" + temp[0] + ", " + temp[1] + ")";
        }

        /**
         * AndExpression takes an operand list rather than two arguments, so both parsed operands
         * are collected first, text1 before text2.
         */
        public Expression getExpression() throws ExceptionGarveren {
            ExpressionList e = new ExpressionList();
            e.add(Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser));
            e.add(Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser));

            return new AndExpression(e);
        }

        public void fromExpression(Expression exp) {
            // null leaves the function as it was; super.fromExpression is not called.
            if (exp == null) return;
            try {
                // The cast happens only after isValidExpression. Anything thrown in this block,
                // including a failed cast, is swallowed. The expression passed in is then used
                // unchanged, because exp is replaced only on the block's last line.
                if (ExpressionTableModel.isValidExpression(exp)) {
                    ExpressionList items = ((CompositeExpression) exp).getOperands();
                    // Nest an "and" of more than two operands as and(and(first ones), and(last one))
                    if ((exp.getOperator() == 94) && (items.size() > 2)) {
                        // Example: and(a, b, c) has operands [a, b, c]. c goes into and(c), the
                        // list shrinks to [a, b] giving and(a, b), and the result is and(and(a,
                        // b), and(c)), which fits the two argument fields. 94 is the same code
                        // this class sets as expressionType.
                        ExpressionList andList1 = new ExpressionList();
                        andList1.add(items.get(items.size()-1));
                        Expression exp1 = new AndExpression(andList1);
                        // The list returned by getOperands is changed here, after its last item
                        // has been copied out.
                        items.remove(items.size()-1);
                        Expression exp2 = new AndExpression(items);
                        ExpressionList andList2 = new ExpressionList();
                        andList2.add(exp2);
                        andList2.add(exp1);
                        exp = new AndExpression(andList2);
                    }
                }
            } catch (Exception e) {}
            super.fromExpression(exp);
        }
    }

    private class NotFunction extends Function {

        public NotFunction() {

            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 96;
            this.name = "not";
            // termType is 0 here and 1 in every two-operand function. Only select1 is wired
            // because not has a single argument field.
            this.termType = 0;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(10, this.text1));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Not");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = getArguments();
                return name + " (" + temp[0] + ")";
            }
        }

        public String getStringExpression(String model) {
            String[] temp = getArguments(model);
            return name + " (" + temp[0] + ")";
        }

        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new NotExpression(cond1);
        }
    }

    private class OrFunction extends Function {

        public OrFunction() {
            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 95;
            this.name = "or";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(10, this.text1));
            this.select2.addActionListener(new SelectListener(10, this.text2));
        }

        /**
         * Example for "or (A, B)": the first entry, name.length() + 2 = 4, is where A starts after
         * "or (". The second is A's length plus the ", " separator, 1 + 2 = 3, so B starts at 4 +
         * 3 = 7. These offsets match only the prefix form built by getStringExpression.
         */
        public int[] getArgumentPositions() {
            String[] args = getArguments();
            int[] result = new int[2];
            result[0] = name.length() + 2;
            result[1] = args[0].length() + 2;
            return result;
        }

        /**
         * The prefix up to the first argument; its length equals the first entry of
         * getArgumentPositions.
         */
        public String getStart() {
            return name + " (";
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Or");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = getArguments();
                return name + " (" + temp[0] + ", " + temp[1] + ")";
            }
        }

        public String getStringExpression(String model) {
            String[] temp = getArguments(model);
            return name + " (" + temp[0] + ", " + temp[1] + ")";
        }

        /**
         * Same shape as AndFunction: an operand list in field order.
         */
        public Expression getExpression() throws ExceptionGarveren {
            ExpressionList e = new ExpressionList();
            e.add(Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser));
            e.add(Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser));
            return new OrExpression(e);
        }

        public void fromExpression(Expression exp) {
            if (exp == null) return;
            try {
                // As in AndFunction, any exception here falls through to super.fromExpression with
                // the original expression.
                if (ExpressionTableModel.isValidExpression(exp)) {
                    ExpressionList items = ((CompositeExpression) exp).getOperands();
                    // Nest an "or" of more than two operands as or(or(first ones), or(last one))
                    if ((exp.getOperator() == 95) && (items.size() > 2)) {
                        // Example: or(a, b, c) becomes or(or(a, b), or(c)). Operator code 95
                        // matches this class's expressionType.
                        ExpressionList orList1 = new ExpressionList();
                        orList1.add(items.get(items.size()-1));
                        Expression exp1 = new OrExpression(orList1);
                        items.remove(items.size()-1);
                        Expression exp2 = new OrExpression(items);
                        ExpressionList orList2 = new ExpressionList();
                        orList2.add(exp2);
                        orList2.add(exp1);
                        exp = new OrExpression(orList2);
                    }
                }
            } catch (Exception e) {}
            super.fromExpression(exp);
        }
    }
}
