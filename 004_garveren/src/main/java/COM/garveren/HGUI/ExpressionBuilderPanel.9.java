package COM.garveren.HGUI;
import COM.garveren.HAPI.DistributionDistribution;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.ExpressionList;
import COM.garveren.HAPI.ParseListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExpressionBuilderPanel
    extends JPanel
{
    private Node node;

    private Expression expression;

    private JPanel pane;

    private Expression result;

    private Function function;

    ExpressionParser expressionParser;

    private ChangeListener functionListener;

    private Dimension argScrollDim = new Dimension(200,100);

    private Dimension wrapPanelDim = new Dimension(450,320);

    private String[] userArguments;

    /**
     * Builds a Distribution expression from one argument per node state, or from a single argument
     * for a node that is not discrete.
     */
    private class DistributionFunction
        extends Function
    {
        Vector<ParentInserterField> stateFunctions;

        Vector<JButton> stateButtons;

        ParentInserterField tempExpression;

        public DistributionFunction()
        {
            super();
            expressionType = 73;
            name = "Distribution";
            termType = -1;
            stateFunctions = new Vector<ParentInserterField>();
            stateButtons = new Vector<JButton>();
            createFunctionPanel();
        }

        public String getDescription()
        {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Distribution");
        }

        public String getStringExpression()
        {
            String str = "";
            // While the local expression field is enabled, its text replaces the per-state
            // arguments entirely.
            if (expressionField.isEnabled())
                return expressionField.getText();
            str += name + " (";
            for (int cnt = 0; cnt < stateFunctions.size(); cnt++)
            {
                String text = stateFunctions.get(cnt).getText();
                // Empty fields show as "?", so three states with texts "a", "" and "b" give
                // "Distribution (a ,? ,b)".
                if (text.length() <= 0)
                    text = "?";
                if (cnt == 0)
                    str += text;
                else
                    str += " ," + text;
            }
            str += ")";
            return str;
        }

        public String getStringExpression(String activeString)
        {
            String str = "";
            str += name + " (";
            for (int cnt = 0; cnt < stateFunctions.size(); cnt++)
            {
                ParentInserterField pF = stateFunctions.get(cnt);
                String text = "";
                // The active field contributes the pending text passed in rather than its current
                // contents.
                if (pF.equals(activeTextField))
                    text = activeString;
                else
                    text = pF.getText();
                if (text.length() <= 0)
                    text = "?";
                if (cnt == 0)
                    str += text;
                else
                    str += " ," + text;
            }
            str += ")";
            return str;
        }

        public void clearFields(boolean clearNext)
        {
            for (ParentInserterField iF : stateFunctions)
                iF.setText("");
            if (clearNext)
                clearUserInput();
        }

        public Expression getExpression() throws ExceptionGarveren
        {
            ExpressionList list = null;
            list = new ExpressionList();
            for (int cnt = 0; cnt < stateFunctions.size(); cnt++)
            {
                // One operand per state field, in state order.
                list.add(Expression.stringToExpression(stateFunctions.get(cnt).getText(),
                                                       node.getAPINode().getModel(),
                                                       expressionParser));

            }

            return new DistributionDistribution(list);
        }

        @SuppressWarnings("unchecked")
        public void createFunctionPanel()
        {
            try
            {
                parents = node.getAPINode().getParents();
            }
            catch (Exception ex)
            {
                new GarverenGUIError(ex);
            }
            result = new JPanel(new BorderLayout());
            JPanel pane = new JPanel(new BorderLayout());
            /* Panel for the node function icon */
            JPanel p1 = new JPanel(new BorderLayout());
            p1.add(new JLabel(new ImageIcon(
                                            ClassLoader.getSystemResource("icons/functionArguments.gif"))),
                   BorderLayout.NORTH);

            /* Argument Panel */
            TitledPanel argPanel = new TitledPanel(
                                                   "Arguments(" + name + ")");
            argPanel.setLayout(new BorderLayout());

            JPanel argLabel = new JPanel();
            // A discrete node gets one argument field per state; any other node gets a single
            // field. If the state count cannot be read, num stays 0 and no fields are built.
            int num = 0;
            try
            {
                if (node instanceof DiscreteNode)
                    num = ((COM.garveren.HAPI.DiscreteNode) node.getAPINode()).getNumberOfStates();
                else
                    num = 1;
            }
            catch (Exception ex)
            {
                new GarverenGUIError(ex);
            }
            JPanel argLabelPanel = new JPanel(new GridLayout(num, 1));
            JPanel argTextPanel = new JPanel(new GridLayout(num, 1));
            JPanel argPanel1 = new JPanel(new BorderLayout());
            JPanel argPanel2 = new JPanel(new BorderLayout());
            JScrollPane argScrollPane = new JScrollPane(argPanel2);
            argScrollPane.setPreferredSize(argScrollDim);
            // Starts as the error text, so a failed label lookup still yields a label.
            String temp = GarverenGUIConstants.get("str_error");
            for (int cnt = 0; cnt < num; cnt++)
            {
                try
                {
                    if (node instanceof DiscreteNode)
                        temp =
                                GarverenGUIUtils.
                                        getNodeStateLabel(node.getAPINode(),
                                                          cnt);
                    else
                        temp = GarverenGUIConstants.get("str_utility");
                }
                catch (Exception ex)
                {
                    new GarverenGUIError(ex);
                }
                argLabelPanel.add(new JLabel(temp));
                JPanel tempPanel = new JPanel(new BorderLayout());
                tempExpression = new ParentInserterField(parents);
                tempExpression.getDocument().addDocumentListener(
                                                                 new ExpressionDocumentListener());
                // Tags each document "text0", "text1", and so on, so the fields can be told apart.
                tempExpression.getDocument().putProperty("name", "text" + cnt);
                tempExpression.addFocusListener(new DistributionFocusAdapter(
                                                                             cnt));

                JButton button = new JButton(
                                             GarverenGUIConstants.get("EBW_BUTTON_Fx"));
                button.addActionListener(new DistributionActionListener(cnt));
                tempPanel.add(tempExpression);
                tempPanel.add(button, "East");
                // Buttons and fields are appended together, so index cnt in stateButtons and
                // stateFunctions always refers to the same state, matching the index the listeners
                // capture.
                stateButtons.add(button);
                stateFunctions.add(tempExpression);
                argTextPanel.add(tempPanel);
            }
            argPanel1.add(argTextPanel);

            argPanel1.add(argLabelPanel, "West");
            argPanel2.add(argPanel1, "North");
            argPanel.add(argScrollPane, "North");


            // Local expression field
            pane.add(argPanel, "Center");
            JPanel tempPane = new JPanel(new BorderLayout(5, 5));
            expressionField = new ParentInserterField(parents, 30);
            // Disabled by default; enabling it switches getStringExpression to the local
            // expression text.
            expressionField.setEnabled(false);
            expressionField.getDocument().addDocumentListener(
                                                              new Expression1DocumentListener());
            expressionField.getDocument().putProperty("name",
                                                      "expressionField");
            expressionLabel = new JLabel("<html><B>" +
                                         GarverenGUIConstants.get("EBW_LABEL_Local_Exp") +
                                         "</B></html>");
            JPanel local = new JPanel(new BorderLayout(5, 5));
            editButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Edit"));
            editButton.addActionListener(new EditListener());
            local.add(expressionField, "Center");
            local.add(editButton, "East");


            tempPane.add(expressionLabel, "West");
            tempPane.add(local, "South");
            pane.add(tempPane, "South");
            JPanel accuracyPanel = new JPanel(new BorderLayout(5, 5));

            accuracyPanel.setPreferredSize(wrapPanelDim);

            JPanel wrapPanel = new JPanel(new GridLayout(1, 1));
            String caseString = getDescription();
            caseString = wrapInHtml(caseString, true);
            JLabel caseLabel = new JLabel(caseString);
            wrapPanel.add(caseLabel, 0);
            accuracyPanel.add(pane, "North");
            accuracyPanel.add(wrapPanel, "Center");
            result.add(accuracyPanel, "Center");
        } // end createFunctionPanel

        /**
         * Toggles only the per-state fields and their buttons; the local expression field is left
         * as it is.
         */
        public void setEditMode(boolean edit)
        {
            for (int cnt = 0; cnt < stateFunctions.size(); cnt++)
            {
                stateFunctions.get(cnt).setEnabled(edit);
            }
            for (int cnt = 0; cnt < stateButtons.size(); cnt++)
            {
                stateButtons.get(cnt).setEnabled(edit);
            }
        }

        public void fromFunction(Function function)
        {
            userArguments = function.getAllArguments();
            // Clears the source function's fields without clearing user input.
            function.clearFields(false);
            try
            {
                // Arguments beyond the number of state fields throw, and the empty catch absorbs
                // this. Values already copied stay set.
                for (int cnt = 0; cnt < userArguments.length; cnt++)
                {
                    stateFunctions.get(cnt).setText(userArguments[cnt]);
                }
            }
            catch (Exception e)
            {}
        }

        public String[] getAllArguments()
        {
            // Writes into userArguments in place, so it must already be set with at least one slot
            // per state field.
            String[] temp = new String[stateFunctions.size()];
            for (int cnt = 0; cnt < temp.length; cnt++)
            {
                userArguments[cnt] = stateFunctions.get(cnt).getText();
            }
            return userArguments;
        }

        public void fromExpression(Expression expression)
        {
            String exp = "";
            // A null expression leaves the fields unchanged.
            if (expression == null)
                return;
            if (!ExpressionTableModel.isValidExpression(expression))
            {
                try
                {
                    // An invalid expression is split into argument strings that fill the fields in
                    // order. Surplus arguments and any failure are dropped silently.
                    InvalidExpression invExp = new InvalidExpression(
                                                                     expression,
                                                                     node.getClass().equals(
                                                                                            UtilityNode.class));
                    Vector args = invExp.getArguments();
                    for (int cnt = 0; cnt < args.size(); cnt++)
                        stateFunctions.get(cnt).setText((String) args.get(cnt));
                }
                catch (Exception ex)
                {}
            }
            else
            {
                // Only an exact DistributionDistribution fills the fields; any other valid
                // expression, subclasses included, leaves them as they are.
                if (!expression.getClass().equals(
                                                    DistributionDistribution.class))
                    return;
                try
                {
                    ExpressionList list = ((DistributionDistribution) expression).getOperands();
                    int cnt = 0;
                    ListIterator li = list.listIterator(0);
                    // Copies operands until either the list or the fields run out.
                    while (li.hasNext() && cnt < stateFunctions.size())
                    {
                        Expression ex1 = (Expression) li.next();
                        stateFunctions.get(cnt++).setText(GarverenGUIUtils.convertOctals(ex1.expressionToString()));
                    }
                }
                catch (Exception ex)
                {
                    new GarverenGUIError(ex);
                }
            }
        }

        private class DistributionActionListener
            implements ActionListener
        {
            int index;

            public DistributionActionListener(int index)
            {
                this.index = index;
            }

            public void actionPerformed(ActionEvent actionEvent)
            {
                Expression exp = null;
                String data = stateFunctions.get(index).getText();
                ParentInserterField field = stateFunctions.get(index);
                if (data.length() > 0)
                {
                    try
                    {
                        exp = Expression.stringToExpression(data, node.getAPINode().getModel(),
                                                            expressionParser);
                    }
                    catch (Exception expt)
                    {
                        // Text the parser rejects goes through createValidExpression instead; the
                        // parse listener itself reports nothing.
                        exp = ExpressionTableModel.createValidExpression(data,
                                                                         node.getClass().equals(
                                                                                                UtilityNode.class));
                    }
                }
                setNextMode(17);
                if (functionListener != null)
                {
                    // Marks this field as active before the listener runs, so the event can be
                    // tied to this state's field.
                    activeTextField = field;
                    functionListener.stateChanged(
                                                  new ChangeEvent(
                                                                  (exp == null) ? new Object()
                                                                  : exp));
                }
            }
        }

        private class DistributionFocusAdapter
            extends FocusAdapter
        {
            int index;

            public DistributionFocusAdapter(int index)
            {
                this.index = index;
            }

            public void focusGained(FocusEvent e)
            {
                // Remembers the most recently focused field for getStringExpression(String).
                activeTextField = stateFunctions.get(index);
            }
        }
    } // End Distribution inner class

    /**
     * Node wrapper with a display label. For an output clone the label is built from the instance
     * and node labels.
     */
    private class TempNode
    {
        Node node;

        COM.garveren.HAPI.Node apiNode;

        String name;

        String label;

        public TempNode(Node node)
        {
            this.node = node;
            try
            {
                this.name = node.getAPINode().getName();
                if (node.isOutputClone())
                {
                    COM.garveren.HAPI.InstanceNode intanceNode =
                            ((COM.garveren.HAPI.InstanceNode) node.getAPINode().getInstance());
                    boolean nodeLabelFlag = false;
                    String instanceLabel = intanceNode.getLabel();
                    if ((instanceLabel != null) && (instanceLabel.length() != 0))
                    {
                        label = instanceLabel + ".";
                        nodeLabelFlag = true;
                    }
                    else
                        label = intanceNode.getName() + ".";
                    String nodeLabel = node.getLabel();
                    if ((nodeLabel != null) && (nodeLabel.length() != 0))
                    {
                        label += nodeLabel;
                        nodeLabelFlag = true;
                    }
                    else
                        label += node.getName();
                    // If neither the instance nor the node has a label, the label is cleared and
                    // toString shows only the name. Instance label "" with name "I1" and node
                    // label "Out" give "I1.Out".
                    if (!nodeLabelFlag)
                        label = "";
                }
                else
                    label = node.getAPINode().getLabel();

                // Newlines become spaces so the label stays on one line.
                label = label.replace('\n', ' ');

            }
            catch (Exception e)
            {
                new GarverenGUIError(e);
            }
        }

        public String getName()
        {
            return name;
        }

        public String toString()
        {
            // Label "Age" with name "A" shows as "Age (A)".
            if (label.length() > 0)
                return label + " (" + name + ")";
            return name;
        }

        public boolean equals(Object obj)
        {
            // Equality depends only on the node name.
            if (obj.getClass() != TempNode.class)
                return false;
            return ((TempNode) obj).name.equals(name);
        }
    }

    /* Ignores parse errors; callers fall back on their own handling. */
    private class ExpressionParser
        implements ParseListener
    {
        public void parseError(int line, String message)
        {}
    }

    public String wrapInHtml(String str, boolean bold)
    {

        return wrapInHtml(str, bold, this.getFont().getSize());
    }

    /**
     * Only the first line is bold, and later lines are joined with "<br>", so "T\nx" with bold
     * gives "<B>T</B><br>x". String.split drops trailing empty lines.
     */
    public String wrapInHtml(String str, boolean bold, int fontSize)
    {
        String[] parts = str.split("\n");
        String line = "";
        for (int i = 0; i < parts.length; i++)
        {
            String s = parts[i];
            if (i != 0)
                line += "<br>" + s;
            else if (bold)
                line = "<B>" + s + "</B>";
            else
                line = s;
        }
        line = "<html><style type=\"text/css\">" + ".style1{" + "font-size: \"" +
               fontSize + "pt\";" + "}" + "</style>" + "<p class=\"style1\">" +
               line + "</p>" + "</html>";

        return line;
    }

    /**
     * Breaks an expression text into an operator name and its argument strings.
     */
    public static class InvalidExpression
    {
        private String name = "";

        Vector<String> args = new Vector<String>();

        public InvalidExpression(String name, Vector<String> args)
        {
            this.name = name;
            this.args = args;
        }

        public InvalidExpression(String exp)
        {
            parseExpression(exp);
        }

        /**
         * If extraction or parsing throws, name and args both stay empty.
         */
        public InvalidExpression(Expression exp, boolean fromUtility)
        {
            String expString = "";
            try
            {
                String s = ExpressionTableModel.extractInvalidExpression(exp,
                                                                         fromUtility);
                parseExpression(s);
            }
            catch (Exception ex)
            {}
        }

        public String getName()
        {
            return name;
        }

        public Vector<String> getArguments()
        {
            return args;
        }

        private void parseExpression(String text)
        {
            int offset = 0;
            String savedName = text.trim().toLowerCase();
            // First pass, for function-style operators. The text must start with the operator
            // (ignoring case) and the rest must be one enclosing bracket pair. Each match
            // overwrites the previous one, so the last match in the map's order wins.
            Vector operators = new Vector<String>(ExpressionTableModel.getOperatorMap().values());
            for (int cnt1 = 0; cnt1 < operators.size(); cnt1++)
            {
                String operator = (String) operators.get(cnt1);
                if (savedName.startsWith(operator.trim().toLowerCase())
                    && isWrapped(savedName.replaceFirst(operator.trim(), "")))
                {
                    name = operator;
                    args = extractArguments(text, name);
                }
            }
            // Second pass, for infix operators. After one enclosing bracket pair is stripped, the
            // first character at depth zero that begins an operator key splits the text into left
            // and right operands. With a key "+", "(x)+(y)" is not wrapped, the split falls at
            // offset 3, and the arguments become "x" and "y".
            if (name.length() == 0)
            {
                HashMap<String, String> opMap = ExpressionTableModel.getOperatorMap2();
                Vector keys = new Vector<String>(opMap.keySet());
                // This local list shadows the field and replaces it only when an infix operator is
                // found.
                Vector args = new Vector<String>();
                int bracketCnt = 0;
                offset = -1;
                String saveText = text.trim();
                if (isWrapped(saveText))
                    if (saveText.length() > 1)
                        saveText = saveText.substring(1, saveText.length() - 1);
                char[] textChar = saveText.toCharArray();
                for (char chr : textChar)
                {
                    offset++;
                    if (chr == '(')
                        bracketCnt++;
                    if (chr == ')')
                        bracketCnt--;
                    // Once name is set this loop no longer runs, so only the first depth-zero
                    // operator position is used.
                    for (int cnt = 0; (cnt < keys.size()) && (name.length() == 0);
                         cnt++)
                    {
                        String key = (String) keys.get(cnt);
                        if (key.startsWith("" + chr) && (bracketCnt == 0))
                        {
                            // Prefer a two-character operator starting at this position
                            try
                            {
                                // Reading one character ahead can run past the end of the text.
                                // The swallowed exception then keeps the single-character key.
                                String tempKey =
                                        (String) opMap.get((new StringBuilder()).append(chr).append(textChar[offset +
                                                                                                             1]).toString());
                                if (tempKey != null)
                                    key = tempKey;
                            }
                            catch (Exception e)
                            {}
                            name = (String) opMap.get(key);
                            String leftText = unWrap(saveText.substring(0, offset).trim());
                            String text1 = unWrap(saveText.substring(offset +
                                                                     key.length()).trim());
                            args.add(leftText);
                            args.add(text1);
                            this.args = args;
                        }
                    }
                }
            }
            // With no operator recognised, the whole text becomes the single argument. The
            // undefined marker is the exception and leaves the list empty.
            if ((name.length() == 0) && !text.equals(GarverenGUIConstants.get("str_undefined")))
                args.add(text);
        }

        private Vector<String> extractArguments(String text, String fname)
        {
            String s = "";
            Vector<String> args = new Vector<String>();
            try
            {
                s = text.trim();
                fname = fname.trim();
                // Strips a leading function name and one enclosing bracket pair. Otherwise the
                // text between the first "(" and the last ")" is taken.
                if (s.toLowerCase().startsWith(fname.toLowerCase()))
                {
                    s = s.substring(fname.length());
                    if (isWrapped(s))
                        s = unWrap(s);
                }
                else
                    s = text.substring(text.indexOf("(") + 1,
                                       text.lastIndexOf(")"));
                // Splits on commas at bracket depth zero, so "f(a, g(b,c))" yields "a" and
                // "g(b,c)". Empty brackets yield one empty argument.
                int bracketCnt = 0;
                char[] textChars = s.toCharArray();
                String str = "";
                for (char chr : textChars)
                {
                    if (chr == '(')
                        bracketCnt++;
                    if (chr == ')')
                        bracketCnt--;
                    if ((chr == ',') && (bracketCnt == 0))
                    {
                        args.add(str.trim());
                        str = "";
                    }
                    else
                        str += chr;
                }
                args.add(str.trim());
            }
            catch (Exception ex)
            {}
            // A fallback text without brackets throws before anything is added, so the list comes
            // back empty.
            return args;
        }

        /**
         * True only when the bracket depth first returns to zero at the last character, so "(a)"
         * is wrapped and "(a)(b)" is not. A one-character text, or an empty one, also counts as
         * wrapped because no earlier position can fail the test.
         */
        protected boolean isWrapped(String text)
        {
            char[] textChars = text.toLowerCase().trim().toCharArray();
            boolean check = true;
            int bracketCnt = 0;
            for (int cnt = 0; cnt < textChars.length; cnt++)
            {
                char chr = textChars[cnt];
                if (chr == '(')
                    bracketCnt++;
                if (chr == ')')
                    bracketCnt--;
                if (((bracketCnt == 0) && (cnt != (textChars.length - 1))))
                {
                    check = false;
                    break;
                }
                if (((bracketCnt != 0) && (cnt == (textChars.length - 1))))
                {
                    check = false;
                    break;
                }
            }
            return check;
        }

        protected String unWrap(String text)
        {
            String s = text.trim();
            if (isWrapped(s))
                if (s.length() > 1)
                    s = s.substring(1, s.length() - 1);
            return s;
        }
    } // End inner class InvalidExpression

}
