/*
 * Modal dialog that fills the conditional Gaussian table of a continuous chance node from
 * arithmetic expressions. It offers one row for the intercept (or mean), one for each continuous
 * parent's coefficient, and one for the variance. Each row pairs a checkbox with a text field. The
 * fields write into a shared string array that is loaded from, and saved back to, a node
 * attribute. On Fill Table, each selected expression is evaluated once for every table
 * configuration, with the values of the numeric discrete parents bound as variables. The result
 * goes to setAlpha, setBeta or setGamma for that configuration.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HAPI.Table;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

@SuppressWarnings("serial")
public class CGTableWizard extends JDialog
{
    private static final String EXP_ATTR_KEY = "HR_CGTableWizard_Expression";
    private interface ApplyFunction {
        public void apply (ContinuousChanceNode n, long config, double value) throws ExceptionGarveren;
    }
    /**
     * Modal over the main frame; pack runs before centring so the final size is known when the
     * dialog is positioned.
     */
    public CGTableWizard(ContinuousChanceNode n) throws ExceptionGarveren {
        super(Garveren.mainFrame, "CG Table Wizard", true);

        setContentPane(createPanel(n));

        //Show it.
        setResizable(false);
        pack();
        Garveren.mainFrame.centerComponent(this);
    }
    
    /**
     * Builds a combo box of node titles with a trailing "-- select --" entry, which starts
     * selected.
     */
    private static JComboBox createNodeDropDown(NodeList l) throws ExceptionGarveren {
        String[] names = new String[l.size() + 1];
        for (int i = 0; i < l.size(); i++) {
            names[i] = GarverenGUIUtils.getNodeTitle(l.get(i));
        }
        names[names.length - 1] = "-- select --"; 
        JComboBox r = new JComboBox(names);
        r.setSelectedIndex(names.length - 1);
        return r;
    }
    
    private JPanel createPanel(final ContinuousChanceNode n) throws ExceptionGarveren {
        // Numeric discrete parents become expression variables and menu entries; continuous
        // parents each get a coefficient row.
        final NodeList nonContinuousParents = new NodeList();
        final NodeList continuousParents = new NodeList();
        for (Node parent : n.getParents()) {
            if (parent instanceof NumericDiscreteNode) {
                nonContinuousParents.add(parent);
            }
            if (parent instanceof ContinuousChanceNode) {
                continuousParents.add(parent);
            } 
        }
                
        // Storage order is 0 for the intercept, 1 for the variance, then one slot for each
        // continuous parent; with two continuous parents the length is 4. Every slot starts empty,
        // so a missing or short attribute leaves blank fields.
        final String[] storedExpressions = new String[2 + continuousParents.size()];
        for (int i = 0; i < storedExpressions.length; i++) {
            storedExpressions[i] = "";
        }
        getNodeExpressions(n,storedExpressions);
        
        final JButton apply = new JButton("Fill Table");
        apply.setEnabled(false);

        final ArrayList<JCheckBox> targets = new ArrayList<JCheckBox>();
        final ArrayList<JTextField> targetExpression = new ArrayList<JTextField>();
        final ArrayList<ApplyFunction> targetFunction = new ArrayList<ApplyFunction>();
        
        {
            final ContinuousChanceNode localN = n;
            // if has continuous parents, then intercept
            targets.add(new JCheckBox(continuousParents.size() > 0 ? "Intercept" : "Mean"));
            targetExpression.add(getTextField(storedExpressions,0));
            targetFunction.add(new ApplyFunction() {
                public void apply(ContinuousChanceNode c, long config, double value) throws ExceptionGarveren {
                    localN.setAlpha(value, config);
                }
            });
        }
        {
            // expressions for continuous parents follow intercept (0) and variance (1)
            int idx = 2;
            for (Node p : continuousParents) {
                final ContinuousChanceNode localN = n;
                final ContinuousChanceNode localP = (ContinuousChanceNode)p;
                targets.add(new JCheckBox(GarverenGUIUtils.getNodeTitle(p)));
                targetExpression.add(getTextField(storedExpressions,idx));
                targetFunction.add(new ApplyFunction() {
                    public void apply(ContinuousChanceNode c, long config, double value) throws ExceptionGarveren {
                        localN.setBeta(value, localP, config);
                    }                    
                });
                idx++;
            }
        }
        {
            final ContinuousChanceNode localN = n;
            targets.add(new JCheckBox("Variance"));
            targetExpression.add(getTextField(storedExpressions,1));
            targetFunction.add(new ApplyFunction() {
                public void apply(ContinuousChanceNode c, long config, double value) throws ExceptionGarveren {
                    localN.setGamma(value, config);
                }
            });
        }
        
        // Fill Table is enabled only while at least one checkbox is ticked.
        ActionListener enabler = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean enable = false;
                for (JCheckBox b : targets) {
                    enable |= b.isSelected();
                }
                apply.setEnabled(enable);                
            }
        };
        for (JCheckBox b : targets) {
            b.addActionListener(enabler);
        }

        // Context menu
        JPopupMenu popupMenu = new JPopupMenu();
        {
            popupMenu.add(getTextItem("abs(x)","Returns the absolute value of a number"));
            popupMenu.add(getTextItem("ceil(x)","Returns the smallest integer greater than or equal to a number"));
            popupMenu.add(getTextItem("exp(x)","Returns Ex, where x is the argument, and E is Euler's constant, the base of the natural logarithms"));
            popupMenu.add(getTextItem("floor(x)","Returns the largest integer less than or equal to a number"));
            popupMenu.add(getTextItem("log(x)","Returns the natural logarithm (base E) of a number"));
            popupMenu.add(getTextItem("max([value1[,value2[, ...]]])","Returns the largest of zero or more numbers"));
            popupMenu.add(getTextItem("min([value1[,value2[, ...]]])","Returns the smallest of zero or more numbers"));
            popupMenu.add(getTextItem("pow(base,exponent)","Returns base to the exponent power, that is, base^exponent"));
            popupMenu.add(getTextItem("random()","Returns a floating-point, pseudo-random number in the range [0, 1) that is, from 0 (inclusive) up to but not including 1 (exclusive)"));
            popupMenu.add(getTextItem("round(x)","Returns the value of a number rounded to the nearest integer"));
            popupMenu.add(getTextItem("sqrt(x)","Returns the square root of a number"));
            popupMenu.addSeparator();
            // Each numeric discrete parent's name can be inserted as a variable.
            for (Node p : nonContinuousParents) {
                popupMenu.add(getTextItem(p.getName(),"state value (or interval mid-point) for numeric node"));
            }
        }
        for (JTextField t : targetExpression) {
            t.setComponentPopupMenu(popupMenu);
        }
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Expressions are saved to the node before evaluation, so they are kept even if
                // filling fails.
                setNodeExpressions(n,storedExpressions);
                try {
                    HashMap<String, NumericDiscreteNode> nameToNode = new HashMap<String, NumericDiscreteNode>();
                    boolean success = true;
                    for (Node np : nonContinuousParents) {
                        if (np instanceof NumericDiscreteNode) {
                            nameToNode.put(np.getName(),(NumericDiscreteNode) np);
                        }
                    }
                    for (int idx = 0; idx < targets.size(); idx++) {
                        if (targets.get(idx).isSelected()) {
                            // The && short-circuits, so once one target fails, the remaining
                            // selected targets are not evaluated, and the dialog stays open.
                            success = success && iterateConfigurationsAndApplyExpression(n,targetExpression.get(idx).getText(),nameToNode,targetFunction.get(idx));
                        }
                    }
                    if (success) {
                        CGTableWizard.this.dispose();
                    }
                } catch (ExceptionGarveren ex) {
                    new GarverenGUIError(ex);
                }
            }
        });
        
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel,BoxLayout.Y_AXIS));
        
        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel nodeLabel = new JLabel("Target Node: " + GarverenGUIUtils.getNodeTitle(n));
        header.add(nodeLabel);
        contentPanel.add(header);
        
        for (int idx = 0; idx < targets.size(); idx++) {
            JPanel line = new JPanel();
            line.setLayout(new BoxLayout(line,BoxLayout.X_AXIS));
            JCheckBox b = targets.get(idx);
            b.setAlignmentX(LEFT_ALIGNMENT);
            line.add(b);
            line.add(Box.createHorizontalGlue());
            JTextField f = targetExpression.get(idx);
            f.setAlignmentX(RIGHT_ALIGNMENT);
            line.add(f);
            contentPanel.add(line);
        }
        
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.LEFT));
        footer.add(apply);
        contentPanel.add(footer);
        
        JPanel basePanel = new JPanel(new GridLayout(1,1));
        basePanel.add(new JScrollPane(contentPanel, 
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
        return basePanel;
    }
    
    /**
     * For each configuration index from 0 to the table size, it asks the table for the parents'
     * state indices. It binds each numeric parent's state value, or its interval midpoint, under
     * that parent's name, evaluates the expression, and passes the result to f with the index. For
     * example, if parent A has values 1 and 3 over two configurations, "2*A" sets 2 for
     * configuration 0 and 6 for configuration 1. It returns false and shows an error on the first
     * failure.
     */
    private static boolean iterateConfigurationsAndApplyExpression(final ContinuousChanceNode n, String expression, final Map<String,NumericDiscreteNode> nameToNode, ApplyFunction f) {
        try {
            Table t = n.getTable();
            NodeList parents = GarverenGUIUtils.getDiscreteParents(n);
            int statesArray[] = new int[parents.size()];
            long size = t.getSize();

            // One variable map is reused; each configuration overwrites the same names with that
            // configuration's values.
            SimpleExpression.VariableMap v = new SimpleExpression.VariableMap();
            for (long i = 0; i < size; i++) {
                t.getConfiguration(statesArray,i);
                for (int idx = 0; idx < parents.size(); idx++) {                        
                    Node p = parents.get(idx);
                    if (p instanceof NumericDiscreteNode) {
                        NumericDiscreteNode pn = (NumericDiscreteNode)p;
                        // Linear search by identity finds the name or names under which this
                        // parent node was registered.
                        for (Entry<String,NumericDiscreteNode> nn : nameToNode.entrySet()) {                                
                            if (nn.getValue() == pn) {
                                v.put(nn.getKey(),GarverenGUIUtils.getStateValueOrMidpoint(pn,statesArray[idx]));
                            }
                        }
                    }                        
                }                
                double d = SimpleExpression.evaluateExpression(expression,v);
                try {
                    f.apply(n,i,d);
                } catch (ExceptionGarveren ex) {
                    new GarverenGUIError("Failed setting value "+d);
                    return false;
                }
            }
            return true;
        } catch (SimpleExpression.Error ex) {
            new GarverenGUIError(ex.getMessage());
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }
        return false;
    }
    
    /**
     * The menu text shows the snippet and its help joined by " | "; choosing it replaces the
     * selection, or inserts at the caret, in the text field that opened the menu.
     */
    private static JMenuItem getTextItem(String t,String tooltip) {
        final String text = t;
        TextAction itemAction = new TextAction(t+" | "+tooltip) {
            public void actionPerformed(ActionEvent e) {
                JTextComponent component = getTextComponent(e);
                if (component != null && component instanceof JTextField) {
                    component.replaceSelection(text);
                }
            }
        };
        return new JMenuItem(itemAction);        
    }
    
    /**
     * Fixed width of 250 pixels; every edit copies the whole text into the shared array slot, so
     * that array always matches the field.
     */
    private static JTextField getTextField(String[] expressions, final int index) {
        final String[] localExpressions = expressions;
        final JTextField textfield = new JTextField(expressions[index]);
        Dimension dim = new Dimension(250,textfield.getPreferredSize().height);
        textfield.setPreferredSize(dim);
        textfield.setMinimumSize(dim);
        textfield.setMaximumSize(dim);
        textfield.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                localExpressions[index] = textfield.getText();
            }
            public void insertUpdate(DocumentEvent e) {
                localExpressions[index] = textfield.getText();
            }
            public void removeUpdate(DocumentEvent e) {
                localExpressions[index] = textfield.getText();
            }          
        });
        return textfield;
    }
        
    /**
     * The attribute holds one escaped string of newline-separated expressions in storage order.
     * Lines beyond the array length are ignored. String.split drops trailing empty strings, so the
     * slots after them stay empty.
     */
    private static void getNodeExpressions(Node n, String[] expressions) {
        try {
            String buf = n.getAttribute(EXP_ATTR_KEY);
            if (buf != null) {
                buf = GarverenGUIUtils.unEscapeString(buf); 
                String[] lines = buf.split("\n");
                for (int i = 0; i < Math.min(lines.length,expressions.length); i++) {
                    expressions[i] = lines[i];
                }
            }
        } catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
        }
    }
    
    /**
     * Each expression is followed by a newline, so ["x","1",""] becomes "x\n1\n\n" before
     * escaping, which matches what getNodeExpressions splits.
     */
    private static void setNodeExpressions(Node n, String[] expressions) {
        String buf = ""; 
        for (String exp : expressions) {
            buf += exp + "\n";
        }
        buf = GarverenGUIUtils.escapeString(buf);
        try {
            n.setAttribute(EXP_ATTR_KEY,buf);            
        } catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
        }
    }
}
