package COM.garveren.HGUI;
import COM.garveren.HAPI.CompositeExpression;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.ExpressionList;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ExpressionBuilderPanel extends JPanel {

    /**
     * Node for which a function should be specified.
     */
    private Node node;

    private Expression expression;

    private Expression result;

    /**
     * isEditable boolean indicates whether Expressionfield should be editable
     * or not
     */
    private boolean isEditable = false;

    ExpressionParser expressionParser;

    /** The width and height of the wrapPanel. */
    private Dimension wrapPanelDim = new Dimension(450, 320);

    /**
     * Arguments written by user, if any
     */
    private String userArguments[];

    /**
     * Indicates whether an expression should be used to select a function.
     */
    private boolean useExpression = true;

    /**
     * A Function is a type of expression where a node and its parents are used
     * to create an expression, and the only thing left for the user to do is to
     * fill in the arguments and selecting a proper function class.
     */
    private class Function {

        /**
         * Name of the function.
         */
        String name;

        /**
         * The type of the term.
         */
        int termType = 0;

        /** Indicates whether a number of variables is optional. */
        boolean optionalExists = false;

        /** Text field for first variable to be parented. */
        ParentInserterField text1;

        /** Text field for second variable to be parented. */
        ParentInserterField text2;

        /** Text field for third variable to be parented. */
        ParentInserterField text3;

        /** Text field for fourth variable to be parented. */
        ParentInserterField text4;

        /**
         * The most recently focused input field.
         */
        ParentInserterField activeTextField;

        /** Button to select first variable. */
        JButton select1;

        /** Button to select second variable. */
        JButton select2;

        /** Button to select third variable. */
        JButton select3;

        /** Button to select fourth variable. */
        JButton select4;

        JButton editButton;

        JLabel expressionLabel;

        /** ParentInserterField for the entire expression. */
        ParentInserterField expressionField;

        JPanel result;

        /** Array of parents/variables to use. */
        NodeList parents;

        JPanel terms;

        void createFunctionPanel() {
            try {
                // If the parents cannot be read, the error is reported and the panel is still
                // built, with the fields getting whatever parents holds.
                parents = node.getAPINode().getParents();
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
            result = new JPanel(new BorderLayout());

            JPanel functionPanel = new JPanel(new BorderLayout());

            JLabel juletre = new JLabel(
                    new ImageIcon(ClassLoader
                            .getSystemResource("icons/functionArguments.gif")));

            JPanel panelX = new JPanel(new BorderLayout());
            panelX.add(juletre, "North");

            TitledPanel arguments = new TitledPanel(
                    "Arguments(" + this.name + ")");
            arguments.setLayout(new GridLayout(1, 1));

            JPanel argumentLabelPanel = new JPanel(new BorderLayout());
            // Four rows are always reserved, and rows of disabled terms stay empty.
            this.terms = new JPanel(new GridLayout(4, 1));
            JPanel comboPanel = new JPanel(new GridLayout(4, 1));

            this.terms.add(new JLabel(this.getTerm(1)));
            JPanel p1 = new JPanel(new BorderLayout(5, 5));
            this.text1 = new ParentInserterField(this.parents, 25);
            // text1 is always shown and is the insertion target until another field gains focus.
            this.activeTextField = this.text1;

            this.text1.setEnabled(this.enableTerm(1));
            this.text1.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    activeTextField = text1;
                }
            });
            this.text1.getDocument().addDocumentListener(
                    new ExpressionDocumentListener());
            // The name is read back by ExpressionDocumentListener to tell the argument fields from
            // the expression field.
            this.text1.getDocument().putProperty("name", "text1");
            this.select1 = new JButton(
                    GarverenGUIConstants.get("EBW_BUTTON_Fx"));
            this.select1.setEnabled(this.enableTerm(1));
            p1.add(this.text1, "Center");
            p1.add(select1, "East");
            comboPanel.add(p1);

            // text2 to text4 are created even when their term is disabled, so clearFields,
            // fromFunction and getAllArguments can set their text without a null check. The select
            // buttons exist only for enabled terms, which is why setEditMode checks enableTerm
            // first.
            this.text2 = new ParentInserterField(this.parents, 25);

            if (this.enableTerm(2)) {
                this.terms.add(new JLabel(this.getTerm(2)));
                JPanel p2 = new JPanel(new BorderLayout(5, 5));
                this.text2.setEnabled(this.enableTerm(2));
                this.text2.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        activeTextField = text2;
                    }
                });
                this.text2.getDocument().addDocumentListener(
                        new ExpressionDocumentListener());
                this.text2.getDocument().putProperty("name", "text2");
                this.select2 = new JButton(
                        GarverenGUIConstants.get("EBW_BUTTON_Fx"));
                this.select2.setEnabled(this.enableTerm(2));
                p2.add(this.text2, "Center");
                p2.add(this.select2, "East");
                comboPanel.add(p2);
            }

            this.text3 = new ParentInserterField(this.parents, 25);

            if (this.enableTerm(3)) {
                this.terms.add(new JLabel(this.getTerm(3)));
                JPanel p3 = new JPanel(new BorderLayout(5, 5));
                this.text3.setEnabled(this.enableTerm(3));
                this.text3.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        activeTextField = text3;
                    }
                });
                this.text3.getDocument().addDocumentListener(
                        new ExpressionDocumentListener());
                this.text3.getDocument().putProperty("name", "text3");
                this.select3 = new JButton(
                        GarverenGUIConstants.get("EBW_BUTTON_Fx"));
                this.select3.setEnabled(this.enableTerm(3));
                p3.add(this.text3, "Center");
                p3.add(this.select3, "East");
                comboPanel.add(p3);
            }

            this.text4 = new ParentInserterField(this.parents, 25);

            if (this.enableTerm(4)) {
                this.terms.add(new JLabel(this.getTerm(4)));
                JPanel p4 = new JPanel(new BorderLayout(5, 5));
                this.text4.setEnabled(this.enableTerm(4));
                this.text4.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        activeTextField = text4;
                    }
                });
                this.text4.getDocument().addDocumentListener(
                        new ExpressionDocumentListener());
                this.text4.getDocument().putProperty("name", "text4");
                this.select4 = new JButton(
                        GarverenGUIConstants.get("EBW_BUTTON_Fx"));
                this.select4.setEnabled(this.enableTerm(4));
                p4.add(this.text4, "Center");
                p4.add(this.select4, "East");
                comboPanel.add(p4);
            }

            JPanel tc = new JPanel(new BorderLayout(10, 10));
            tc.add(this.terms, "West");
            tc.add(comboPanel, "Center");

            JLabel optional = new JLabel("(*): Optional");
            optional.setEnabled(this.optionalExists());

            argumentLabelPanel.add(tc, "Center");

            // The optional-arguments note is only added when this function has optional arguments.
            if (optionalExists) {
                argumentLabelPanel.add(optional, "South");
            }

            arguments.add(argumentLabelPanel);

            functionPanel.add(arguments, "Center");

            JPanel expressionPanel = new JPanel(new BorderLayout(5, 5));
            this.expressionField = new ParentInserterField(this.parents, 30);
            // The expression field starts disabled. It is only typed into after the edit button
            // switches modes.
            this.expressionField.setEnabled(false);
            this.expressionField.getDocument().addDocumentListener(
                    new Expression1DocumentListener());
            this.expressionField.getDocument().putProperty("name",
                    "expressionField");
            this.expressionLabel = new JLabel(wrapInHtml(
                    GarverenGUIConstants.get("EBW_LABEL_Local_Exp"), true));

            JPanel ep = new JPanel(new BorderLayout(5, 5));
            this.editButton = new JButton(
                    GarverenGUIConstants.get("EBW_BUTTON_Edit"));
            this.editButton.addActionListener(new EditListener());

            ep.add(this.expressionField, "Center");
            ep.add(this.editButton, "East");
            expressionPanel.add(this.expressionLabel, "West");
            expressionPanel.add(ep, "South");

            functionPanel.add(expressionPanel, "South");

            JPanel wrapPanel = new JPanel(new BorderLayout(5, 5));
            wrapPanel.setPreferredSize(wrapPanelDim);

            JPanel gridPanel = new JPanel(new GridLayout(1, 1));
            String HTMLDescription = wrapInHtml(getDescription(), true);

            final JLabel descriptionLabel = new JLabel(HTMLDescription);

            gridPanel.add(descriptionLabel, 0);

            wrapPanel.add(functionPanel, "North");
            wrapPanel.add(gridPanel, "Center");

            result.add(wrapPanel, "Center");
        }

        public class EditListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                // A disabled expression field means build mode. Entering edit mode locks the
                // argument fields and makes the expression field the target for parent insertion.
                if (!expressionField.isEnabled()) {
                    editButton
                            .setText(GarverenGUIConstants.get("EBW_BUTTON_Build"));
                    expressionField.setEnabled(true);
                    activeTextField = expressionField;
                    isEditable = true;
                    setEditMode(false);
                } else {
                    editButton
                            .setText(GarverenGUIConstants.get("EBW_BUTTON_Edit"));
                    expressionField.setEnabled(false);
                    isEditable = false;
                    setEditMode(true);

                    String string = expressionField.getText();
                    // Blank text clears the fields and the user input and returns before
                    // setSelectedFunction, so the selected function is left as it was.
                    if (string.trim() == "" || string.trim().length() == 0) {
                        clearFields(true);
                        return;
                    }
                    Expression exp = null;
                    try {
                        // The text is parsed against the node's model. If parsing fails,
                        // createValidExpression builds a replacement, told whether the node is a
                        // UtilityNode.
                        exp = Expression.stringToExpression(expressionField
                                .getText(), node.getAPINode().getModel(),
                                expressionParser);
                    } catch (Exception ex) {
                        exp = ExpressionTableModel.createValidExpression(
                                expressionField.getText(), node.getClass()
                                        .equals(UtilityNode.class));
                    }

                    // The fields are cleared before setSelectedFunction so that it fills them from
                    // the new expression rather than the old input.
                    clearFields(true);
                    useExpression = true;
                    setSelectedFunction(exp);
                }
            }
        }

        /**
         * Clears all visible fields in the Function panel, and optionally the
         * temporarily stored input from the user.
         */
        public void clearFields(boolean alsoClearUserInput) {
            // All four fields exist from createFunctionPanel on, whether or not their term is
            // enabled.
            text1.setText("");
            text2.setText("");
            text3.setText("");
            text4.setText("");

            if (alsoClearUserInput) {
                clearUserInput();
            }
        }

        /**
         * Sets the expression field in the ExpressionPanel.
         */
        public void setExpressionField() {
            // The tool tip mirrors the text so a long expression can still be read in full.
            this.expressionField.setText(this.getStringExpression());
            this.expressionField.setToolTipText(this.expressionField.getText());
        }

        /**
         * Sets the enabled/disabled ability of the edit-able fields. Used to
         * edit the Expression of Function through expressionField.
         */
        public void setEditMode(boolean mode) {
            // select1 to select4 are only created for enabled terms, so each is touched only
            // behind the same enableTerm check used when the panel was built.
            if (this.enableTerm(1)) {
                this.select1.setEnabled(mode);
                this.text1.setEnabled(mode);
            }
            if (this.enableTerm(2)) {
                this.select2.setEnabled(mode);
                this.text2.setEnabled(mode);
            }
            if (this.enableTerm(3)) {
                this.select3.setEnabled(mode);
                this.text3.setEnabled(mode);
            }
            if (this.enableTerm(4)) {
                this.select4.setEnabled(mode);
                this.text4.setEnabled(mode);
            }
        }

        /**
         * Returns the panel of the Function.
         * 
         * @return a JPanel containing all specific fields for a given function.
         */
        public JPanel getFunctionPanel() {
            return this.result;
        }

        /**
         * Returns the description of the given function.
         * 
         * @return the description of the given function
         */
        public String getDescription() {
            return "Description of this function, not available";
        }

        /**
         * Returns the current active text of this function, the most recently
         * focused of the input fields.
         * 
         * @return ParentInserterField the current active text
         */
        public ParentInserterField getActiveText() {
            return this.activeTextField;
        }

        /**
         * Returns a string describing the termName for the given function.
         */
        public String getTerm(int number) {
            // number is 1-based and termType picks the column, so term 1 of type 0 reads entry
            // [0][0].
            return GarverenGUIConstants.EXPRESSION_BUILDER_terms[number - 1][this.termType];
        }

        /**
         * Returns true if the requested term is valid for the given function.
         */
        public boolean enableTerm(int number) {
            // A term is enabled exactly when its label for this termType is non-empty. Numbers run
            // from 1 to 4 and map to rows 0 to 3, and any other number throws
            // ArrayIndexOutOfBoundsException.
            return (GarverenGUIConstants.EXPRESSION_BUILDER_terms[number - 1][this.termType]
                    .length()) > 0 ? true : false;
        }

        /**
         * Returns true if some of the arguments are optional.
         */
        public boolean optionalExists() {
            return this.optionalExists;
        }

        /**
         * Returns an expression for the given function.
         * 
         * @return An expression for the desired function.
         * @throws ExceptionGarveren
         */
        public Expression getExpression() throws ExceptionGarveren {
            // This returns the outer panel's expression, not one built from the current fields.
            return ExpressionBuilderPanel.this.expression;
        }

        /**
         * Returns a string describing the cause of an incomplete expression.
         * 
         * @return A string describing the cause for an incomplete
         *         <code>Expression</code>.
         */
        public String getExplanation() {
            return "The parameters are not specified correctly";
        }

        /**
         * A string representation of this <code>Function</code>.
         * 
         * @return The name of this <code>Function</code>.
         */
        @Override
        public String toString() {
            return name;
        }

        /**
         * Returns the entered arguments.
         * 
         * The string <code>"?"</code> will be written to the arguments which
         * have not been filled in.
         * 
         * @return a String array of all the user entered arguments.
         */
        public String[] getArguments() {
            // Always four entries. Disabled terms stay null, and enabled but empty terms become
            // "?" so the built expression shows the gap.
            String[] arguments = new String[4];

            if (this.enableTerm(1)) {
                if (this.text1.getText().length() > 0) {
                    arguments[0] = this.text1.getText();
                } else {
                    arguments[0] = "?";
                }
            }

            if (this.enableTerm(2)) {
                if (this.text2.getText().length() > 0) {
                    arguments[1] = this.text2.getText();
                } else {
                    arguments[1] = "?";
                }
            }

            if (this.enableTerm(3)) {
                if (this.text3.getText().length() > 0) {
                    arguments[2] = this.text3.getText();
                } else {
                    arguments[2] = "?";
                }
            }

            if (this.enableTerm(4)) {
                if (this.text4.getText().length() > 0) {
                    arguments[3] = this.text4.getText();
                } else {
                    arguments[3] = "?";
                }
            }

            return arguments;
        }

        /**
         * Returns the entered arguments, using the <code>String</code>
         * expression for the active argument.
         * 
         * The string <code>"?"</code> will be written to the arguments which
         * have not been filled in.
         * 
         * @return a String array of all the user entered arguments.
         */
        public String[] getArguments(String expression) {
            String[] string = new String[4];

            if (this.enableTerm(1)) {
                // The active field takes the given text even when it is empty, instead of "?".
                // When the expression field is active, no term matches and all come from their
                // fields.
                if (this.text1.equals(this.activeTextField)) {
                    string[0] = expression;
                } else if (this.text1.getText().length() > 0) {
                    string[0] = this.text1.getText();
                } else {
                    string[0] = "?";
                }
            }

            if (this.enableTerm(2)) {
                if (this.text2.equals(this.activeTextField)) {
                    string[1] = expression;
                } else if (this.text2.getText().length() > 0) {
                    string[1] = this.text2.getText();
                } else {
                    string[1] = "?";
                }
            }

            if (this.enableTerm(3)) {
                if (this.text3.equals(this.activeTextField)) {
                    string[2] = expression;
                } else if (this.text3.getText().length() > 0) {
                    string[2] = this.text3.getText();
                } else {
                    string[2] = "?";
                }
            }

            if (this.enableTerm(4)) {
                if (this.text4.equals(this.activeTextField)) {
                    string[3] = expression;
                } else if (this.text4.getText().length() > 0) {
                    string[3] = this.text4.getText();
                } else {
                    string[3] = "?";
                }
            }

            return string;
        }

        /**
         * Adds a parenthesis to the argument, if needed, to keep the priority
         * of operators correct.
         * 
         * @param arguments the arguments the parenthesis is added to
         * @return the arguments with parenthesis
         */
        protected String[] wrapInParenthesis(String[] arguments) {
            // Entries are copied in place, so null entries for disabled terms stay null and the
            // result keeps the input's length.
            String[] result = new String[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                String argument = arguments[i];

                if (argument != null && needsWrapping(argument))
                    result[i] = "(" + argument + ")";
                else
                    result[i] = argument;
            }

            return result;
        }

        /**
         * Checks whether the given argument is a single term/variable or a more
         * complicated structure which needs a parenthesis to keep the
         * priorities of operators correct
         * 
         * @param arg the argument to check
         * @return true if parenthesis should be added, false otherwise
         */
        protected boolean needsWrapping(String arg) {
            // Returns false for an argument that starts with a known operator name from
            // getOperatorMap, so an operator applied to its own argument list is never wrapped.
            // Otherwise it wraps only when the argument holds an operator character and is not
            // fully enclosed by one outer pair of parentheses.
            arg = arg.toLowerCase().trim();

            // check if argument starts with a known operator
            HashMap map = ExpressionTableModel.getOperatorMap2();
            Vector operators = new Vector(map.keySet());
            Iterator iter = new Vector(ExpressionTableModel.getOperatorMap()
                    .values()).iterator();
            while (iter.hasNext()) {
                String s = (String) iter.next();
                if (arg.startsWith(s.trim().toLowerCase())) {
                    return false;
                }
            }

            // search for operator letters and for parenthesis levels closing
            // before the last character
            boolean foundOperator = false;
            boolean parenthesisOnlyAtEnd = true;

            char[] chars = arg.toCharArray();
            int parenthesisCounter = 0;
            for (int i = 0; i < chars.length; i++) {
                char a = chars[i];
                // check for operators
                Iterator opIter = operators.iterator();
                while (opIter.hasNext()) {
                    String s = (String) opIter.next();
                    // A character counts as an operator when any key of getOperatorMap2 starts
                    // with it, so a letter matching the first letter of a word operator also sets
                    // the flag.
                    if (s.startsWith("" + a))
                        foundOperator = true;
                }
                // check for parenthesis
                if (a == '(')
                    parenthesisCounter++;
                if (a == ')')
                    parenthesisCounter--;
                // The level returning to zero before the last character means the text is not one
                // enclosed group. For "(a)+(b)" the level is zero at index 2, so the flag clears.
                // For "(a+b)" it is zero only at index 4, the last one. Any text of two or more
                // characters without a leading '(' clears the flag at index 0, while a single
                // character keeps it.
                if (parenthesisCounter == 0 && i != chars.length - 1) {
                    parenthesisOnlyAtEnd = false;
                }
            }

            // no operator, or the parenthesis level only closes at the end:
            // no correction is needed
            if (!foundOperator || parenthesisOnlyAtEnd)
                return false;
            return true;
        }

        /**
         * Returns a string expression of the function panel.
         * 
         * Not applicable on this level since it needs all the user-entered
         * fields.
         * 
         * @return the empty string.
         */
        public String getStringExpression() {
            return "";
        }

        /**
         * Returns a string expression of the function panel, using the given
         * <code>String</code> for the active argument.
         * 
         * @return the empty string.
         */
        public String getStringExpression(String e) {
            return "";
        }

        /**
         * Returns an array of integer displaying the argumentpositions in this
         * Expression.
         * 
         * @return null on this level
         */
        public int[] getArgumentPositions() {
            return null;
        }

        /**
         * Returns the editedExpression stored in Expressionfield.
         * 
         * @throws ExceptionGarveren
         */
        public Expression getEditedExpression() throws ExceptionGarveren {
            // This parses the text of the expression field against the node's model. A parse
            // failure reaches the caller as an exception.
            return Expression.stringToExpression(this.expressionField
                    .getText(), node.getAPINode().getModel(), expressionParser);
        }

        /**
         * Returns an array of all the arguments written in the fields by the
         * user.
         */
        public String[] getAllArguments() {
            // The results are written into the shared userArguments array of the outer panel, and
            // that same array is returned rather than a copy. A null field yields the empty
            // string.
            if (this.text1 == null)
                userArguments[0] = "";
            else
                userArguments[0] = this.text1.getText();

            if (this.text2 == null)
                userArguments[1] = "";
            else
                userArguments[1] = this.text2.getText();

            if (this.text3 == null)
                userArguments[2] = "";
            else
                userArguments[2] = this.text3.getText();

            if (this.text4 == null)
                userArguments[3] = "";
            else
                userArguments[3] = this.text4.getText();

            return userArguments;
        }

        /**
         * When a new function is selected, takes over the arguments of the old
         * function and sets the fields of this Function with them.
         */
        public void fromFunction(Function oldFunction) {
            // The old function's arguments land in the shared userArguments array before its
            // fields are cleared. Clearing with false keeps that array intact so this function can
            // read it.
            userArguments = oldFunction.getAllArguments();
            // The old function's fields are cleared, but its stored user input is kept because it
            // is now this function's input.
            oldFunction.clearFields(false);
            if (userArguments != null) {
                this.text1.setText(userArguments[0]);
                this.text2.setText(userArguments[1]);
                this.text3.setText(userArguments[2]);
                this.text4.setText(userArguments[3]);
            }

        }

        /**
         * Fills the input fields with values from the expression
         * <code>expression</code>.
         * 
         * @param expression an expressions whose values are inserted in the
         *            input fields
         */
        public void fromExpression(Expression expression) {
            if (expression == null)
                return;

            // check whether the expression is invalid
            if (!ExpressionTableModel.isValidExpression(expression)) {
                // try to get (parts of) the invalid expression contents
                try {
                    // This path does not clear the fields first, so fields beyond the recovered
                    // contents keep their previous text.
                    InvalidExpression invalidExpression = new InvalidExpression(
                            expression, node.getClass().equals(UtilityNode.class));
                    Vector contents = invalidExpression.getArguments();

                    if (contents.size() <= 0)
                        return;

                    String term1 = (String) contents.get(0);
                    this.text1.setText(term1);
                    userArguments[0] = this.text1.getText();

                    if (contents.size() < 2)
                        return;
                    String term2 = (String) contents.get(1);
                    this.text2.setText(term2);
                    userArguments[1] = this.text2.getText();

                    if (contents.size() < 3)
                        return;
                    String term3 = (String) contents.get(2);
                    this.text3.setText(term3);
                    userArguments[2] = this.text3.getText();

                    if (contents.size() < 4)
                        return;
                    String term4 = (String) contents.get(3);
                    this.text4.setText(term4);
                    userArguments[3] = this.text4.getText();

                    // Contents past the fourth go only into userArguments. An index beyond its
                    // length throws and ends the fill through the empty catch below, keeping what
                    // was already set.
                    for (int i = 4; i < contents.size(); i++) {
                        String argument = (String) contents.get(i);
                        userArguments[i] = argument;
                    }
                } catch (Exception e) {
                    // do nothing
                }

                return;
            }

            // expression is valid

            try {
                // Only a composite expression has operands to spread over the fields. Any other
                // valid expression leaves them unchanged.
                if (!expression.isCompositeExpression())
                    return;

                // A negative termType has no column in EXPRESSION_BUILDER_terms, so the fields are
                // left untouched.
                if (this.termType < 0)
                    return;

                ExpressionList parametres = ((CompositeExpression) expression)
                        .getOperands();
                // Only the valid path clears the fields and the user input before filling them, so
                // no text from an earlier expression remains.
                this.clearFields(true);
                ListIterator listIterator = parametres.listIterator(0);

                // Expression of 1st Argument of this Expression.
                if (listIterator.hasNext()) {
                    String term = GarverenGUIUtils
                            .convertOctals(((Expression) listIterator.next())
                                    .expressionToString());
                    this.text1.setText(term);
                    this.userArguments[0] = this.text1.getText();

                }

                if (!listIterator.hasNext())
                    return;

                // Expression of 2nd Argument of this Expression.
                String term = GarverenGUIUtils
                        .convertOctals(((Expression) listIterator.next())
                                .expressionToString());

                this.text2.setText(term);

                this.userArguments[1] = this.text2.getText();

                if (!listIterator.hasNext())
                    return;

                // Expression of 3rd Argument of this Expression.
                term = GarverenGUIUtils
                        .convertOctals(((Expression) listIterator.next())
                                .expressionToString());

                this.text3.setText(term);

                this.userArguments[2] = this.text3.getText();

                if (!listIterator.hasNext())
                    return;

                // Expression of 4th Argument of this Expression.
                term = GarverenGUIUtils
                        .convertOctals(((Expression) listIterator.next())
                                .expressionToString());

                this.text4.setText(term);

                this.userArguments[3] = this.text4.getText();

                // Operands past the fourth go only into userArguments. The loop stops at its last
                // index, so with a length of 6 only indices 4 and 5 are filled and further
                // operands are dropped.
                int i = 3; // index for arguments;
                while (listIterator.hasNext()
                        && i < this.userArguments.length - 1) {
                    i++;
                    term = GarverenGUIUtils
                            .convertOctals(((Expression) listIterator.next())
                                    .expressionToString());

                    this.userArguments[i] = term;
                }
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }

        /**
         * Listens for changes in the argument fields, and updates the
         * expression field correspondingly.
         */
        public class ExpressionDocumentListener implements DocumentListener {

            public void insertUpdate(DocumentEvent e) {
                // changes of the expression field itself do not refresh it
                if (((String) e.getDocument().getProperty("name"))
                        .equals("expressionField")) {
                    // do nothing
                } else {
                    updateExpressionField(e);
                }
            }

            public void removeUpdate(DocumentEvent e) {
                if (!name.equals("expressionField")) {
                    updateExpressionField(e);
                }
            }

            public void changedUpdate(DocumentEvent e) {
                // do nothing
            }

            private void updateExpressionField(DocumentEvent event) {
                if (expressionField.isEnabled()) {
                    // the field is disabled while its text is replaced
                    expressionField.setEnabled(false);
                    expressionField.setText(function.getStringExpression());
                    expressionField.setEnabled(true);
                } else
                    expressionField.setText(function.getStringExpression());
            }
        }

        /**
         * Listens for changes in the expression field, and notifies the
         * expression listener correspondingly.
         * 
         * Tool tip function implemented in case the expression is too long to
         * be shown without cutting it.
         */
        public class Expression1DocumentListener implements DocumentListener {

            public void insertUpdate(DocumentEvent e) {
                // Every change to the expression field is passed to the expression listener and
                // refreshes the tool tip.
                notifyExpressionListener();
                updateToolTip();
            }

            public void removeUpdate(DocumentEvent e) {
                notifyExpressionListener();
                updateToolTip();
            }

            public void changedUpdate(DocumentEvent e) {
                // do nothing
            }

            private void updateToolTip() {
                expressionField.setToolTipText(expressionField.getText());
            }
        }
    }
}
