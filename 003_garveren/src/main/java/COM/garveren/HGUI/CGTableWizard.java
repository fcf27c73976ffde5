/*
 * Modal dialog that fills the table of a continuous chance node from user-typed expressions.
 * createPanel sorts the target's parents into numeric-discrete and continuous lists, then builds
 * parallel lists of checkbox, text field and setter: intercept or mean (setAlpha), one setBeta per
 * continuous parent, and variance (setGamma). The text fields write through into a string array
 * that is loaded from, and saved to, a node attribute. Fill Table evaluates each checked
 * expression for every table row, binding numeric parent names to state values, and closes the
 * dialog only if every parameter was set.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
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

import javax.swing.Action;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * The table wizard
 */
@SuppressWarnings("serial")
public class CGTableWizard extends JDialog {
    /**
     * The attribute holds the stored expressions joined with newlines and then escaped;
     * getNodeExpressions and setNodeExpressions are the only readers and writers.
     */
    private final static String EXP_ATTR_KEY = "HR_CGTableWizard_Expression";

    public CGTableWizard(ContinuousChanceNode target) throws ExceptionGarveren {
        super(Garveren.mainFrame, "CG Table Wizard", true);
        this.setContentPane(createPanel(target));
        setResizable(false);
        // pack runs after the content pane is set and resizing is turned off, so the size and the
        // centering that follows reflect the final layout.
        pack();
        Garveren.mainFrame.centerComponent(this);
    }
        
    /**
     * The placeholder goes last and starts selected; for three nodes the array has four entries
     * and index 3 is "-- select --".
     */
    private static JComboBox createNodeDropDown(NodeList nl) throws ExceptionGarveren {
        String[] items = new String[nl.size() + 1];

        for (int i = 0; i < nl.size(); i++) {
            items[i] = GarverenGUIUtils.getNodeTitle(nl.get(i));
        }
        items[items.length - 1] = "-- select --";
        JComboBox comboBox = new JComboBox(items);
        comboBox.setSelectedIndex(items.length - 1);
        return comboBox;
    }

    private JPanel createPanel(ContinuousChanceNode targetNode) throws ExceptionGarveren
    {
        final NodeList		numericParents;
        final NodeList 		continuousParents;
        
        numericParents		= new NodeList();
        continuousParents	= new NodeList();
        
        // Parents that are neither numeric-discrete nor continuous are left out of both lists and
        // cannot be used in expressions.
        for (COM.garveren.HAPI.Node parent:  targetNode.getParents()) {
            if (parent instanceof NumericDiscreteNode) {
                numericParents.add(parent);
            }
            
            if (parent instanceof ContinuousChanceNode) {
                continuousParents.add(parent);
            }    	    	
        }

        // Expressions storage: 0 for the intercept/mean, 1 for the variance, then one per continuous parent
        final String[]      storedExpressions = new String[continuousParents.size() + 2];

        // Every slot starts as an empty string, so a missing or short attribute still yields empty
        // fields rather than null text.
        for (int i = 0; i < storedExpressions.length; i++) {
            storedExpressions[i] = "";
        }
        
        // Values read from the attribute replace the empty defaults before the text fields are
        // created from them.
        getNodeExpressions(targetNode, storedExpressions);
        
        final JButton			applyButton		= new JButton("Fill Table");
        final ArrayList<JCheckBox>		parentCheckBoxes;
        final ArrayList<JTextField>		expressionFields; 
        final ArrayList<ApplyFunction>	applyFunctions;

        // The button stays disabled until at least one parameter checkbox is ticked.
        applyButton.setEnabled(false);
        
        parentCheckBoxes	= new ArrayList<JCheckBox> ();
        expressionFields	= new ArrayList<JTextField> ();
        applyFunctions		= new ArrayList<ApplyFunction> ();
        
        // Without continuous parents the first parameter is the plain mean; with them it is the
        // intercept of the regression.
        parentCheckBoxes.add(new JCheckBox(continuousParents.size() > 0 ? "Intercept" : "Mean"));
        expressionFields.add(getTextField(storedExpressions, 0));
        applyFunctions.add(new ApplyFunction() {
			@Override
			public void apply(ContinuousChanceNode cg, long row, double val) throws ExceptionGarveren {
				cg.setAlpha(val, row);
			}        	
        });

        // Slots 0 and 1 are reserved, so continuous parents start at 2; with two of them the list
        // order (intercept, parent A, parent B, variance) maps to storage slots 0, 2, 3, 1.
        int	count = 2;
        
        for (COM.garveren.HAPI.Node parent:  continuousParents) {
        	// A final copy is needed so the anonymous setter can pass this parent to setBeta.
        	final ContinuousChanceNode parentFinal = (ContinuousChanceNode) parent;
        	
            parentCheckBoxes.add(new JCheckBox(GarverenGUIUtils.getNodeTitle(parent)));
            expressionFields.add(getTextField(storedExpressions, count ++));
            applyFunctions.add(new ApplyFunction() {
    			@Override
    			public void apply(ContinuousChanceNode cg, long row, double val) throws ExceptionGarveren {
    				cg.setBeta(val, parentFinal, row);
    			}        	
            });
        }
        
        parentCheckBoxes.add(new JCheckBox("Variance"));
        // Variance is shown last but is stored in slot 1, as reserved above.
        expressionFields.add(getTextField(storedExpressions, 1));
        applyFunctions.add(new ApplyFunction() {
			@Override
			public void apply(ContinuousChanceNode cg, long row, double val) throws ExceptionGarveren {
				cg.setGamma(val, row);
			}        	
        });
        
        ActionListener l;
        
        // The state is recomputed from all checkboxes, so unticking one keeps the button enabled
        // while any other remains ticked.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean enabled = false;

                for (JCheckBox c: parentCheckBoxes) {
                	enabled |= c.isSelected();
                }
                applyButton.setEnabled(enabled);
            }
        };

        for (JCheckBox cb : parentCheckBoxes) {
            cb.addActionListener(l);
        }
    	
        // One popup is shared by all text fields; each item inserts into whichever field it was
        // invoked from.
        final JPopupMenu popup = new JPopupMenu();

        popup.add(getTextItem("abs(x)", "Returns the absolute value of a number"));
        popup.add(getTextItem("ceil(x)", "Returns the smallest integer greater than or equal to a number"));
        popup.add(getTextItem("exp(x)", "Returns Ex, where x is the argument, and E is Euler's constant, the base of the natural logarithms"));
        popup.add(getTextItem("floor(x)", "Returns the largest integer less than or equal to a number"));
        popup.add(getTextItem("log(x)", "Returns the natural logarithm (base E) of a number"));
        popup.add(getTextItem("max([value1[,value2[, ...]]])", "Returns the largest of zero or more numbers"));
        popup.add(getTextItem("min([value1[,value2[, ...]]])", "Returns the smallest of zero or more numbers"));
        popup.add(getTextItem("pow(base,exponent)", "Returns base to the exponent power, that is, base^exponent"));
        popup.add(getTextItem("random()", "Returns a floating-point, pseudo-random number in the range [0, 1) that is, from 0 (inclusive) up to but not including 1 (exclusive)"));
        popup.add(getTextItem("round(x)", "Returns the value of a number rounded to the nearest integer"));
        popup.add(getTextItem("sqrt(x)", "Returns the square root of a number"));
        popup.addSeparator();
        
        // Each numeric parent's name is offered as a variable, matching the keys bound during
        // evaluation.
        for (COM.garveren.HAPI.Node parent: numericParents) {
            popup.add(getTextItem(parent.getName(), "state value (or interval mid-point) for numeric node"));
        }
                
        for (JTextField t : expressionFields) {
            t.setComponentPopupMenu(popup);
        }
        
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The expressions are saved before evaluation, so they persist even if applying
                // them fails.
                setNodeExpressions(targetNode, storedExpressions);

                boolean	errorFree = true;
                
                // Apply the selected expressions for all the parameters                
                try {
                    // Build a node map to be reused several times
                    Map<String, NumericDiscreteNode> nodemap = new HashMap();
                    for (COM.garveren.HAPI.Node n: numericParents) {
                        if (n instanceof NumericDiscreteNode)
                            nodemap.put(n.getName(), (NumericDiscreteNode)n);
                    }

                    // Update each parameter                    
                    for (int i = 0; i < parentCheckBoxes.size(); i++) {
                    	// Checked rows are applied in list order; once one fails, later ones are
                    	// skipped, while parameters already applied keep their new values.
                    	if (parentCheckBoxes.get(i).isSelected()) {                    		
                    		String			expression	= expressionFields.get(i).getText();
                    		ApplyFunction	function	= applyFunctions.get(i);
                    		
                    		if (errorFree) {
                    			errorFree = iterateConfigurationsAndApplyExpression(
                                        targetNode, expression, nodemap, function);	
                    		}
                    	}
                    }

                    // The dialog stays open after any failure so the user can correct the
                    // expression and retry.
                    if (errorFree) {
                        // All done
                        CGTableWizard.this.dispose();
                    }
                } catch (COM.garveren.HAPI.ExceptionGarveren ex) {
                    new GarverenGUIError(ex);
                }
            }
        });

        JPanel main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));        
        
        top.add(new JLabel("Target Node: " + GarverenGUIUtils.getNodeTitle(targetNode)));
        main.add(top);

        	// Each row lays out its checkbox on the left and its fixed-width field on the right,
        	// with glue between them.
        	for (int i = 0; i < parentCheckBoxes.size(); i++) {
        		JPanel	panel = new JPanel();

        		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        		JCheckBox c = parentCheckBoxes.get(i);

        		c.setAlignmentX(0.f);
        		panel.add(c);
        		panel.add(Box.createHorizontalGlue());

        		JTextField t = expressionFields.get(i);

        		t.setAlignmentX(1.f);
        		panel.add(t);

        		main.add(panel);
        	}
                        
        JPanel buttom = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttom.add(applyButton);
        main.add(buttom);
        
        JPanel outer = new JPanel(new GridLayout(1, 1));
        // Horizontal scrolling is disabled; only a long parent list adds a vertical scrollbar.
        JScrollPane scrollPane = new JScrollPane(main, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        outer.add(scrollPane);
        return outer;
    }
    
    private interface ApplyFunction
    {
    	public void apply(ContinuousChanceNode target, long row, double value) throws ExceptionGarveren;
    }

    /**
     * Returns true only when every table row was set; on any error it shows a message and returns
     * false, leaving rows already written changed.
     */
    private static boolean iterateConfigurationsAndApplyExpression(ContinuousChanceNode target,
                                                                   String expressionStr,
                                                                   Map<String, NumericDiscreteNode> parentMap,
                                                                   ApplyFunction			function)
    {
        try {
        	Table 				table;
        	NodeList			discreteParents;
        	int[]				statesBuffer;
        	long				configurationCount;
        	SimpleExpression.VariableMap	vars;
            
            table				= target.getTable();
            discreteParents		= GarverenGUIUtils.getDiscreteParents(target);
            statesBuffer		= new int[discreteParents.size()];
            // Each row index from 0 to getSize() - 1 is treated as one configuration of the
            // discrete parents.
            configurationCount	= table.getSize();
            vars 				= new SimpleExpression.VariableMap();

            for (long row = 0; row < configurationCount; row++) {
            	double	value;
            	
                // statesBuffer[i] is then read as the state index of discreteParents.get(i) for
                // this row.
                table.getConfiguration(statesBuffer, row);
                // Set up the variables' values
                for (int i = 0 ; i < discreteParents.size(); i++) {
                    COM.garveren.HAPI.Node parentNtc = discreteParents.get(i);

                    if (parentNtc instanceof NumericDiscreteNode) {
                        NumericDiscreteNode parent	= (NumericDiscreteNode) parentNtc;

                        // The variable name is found by identity lookup in the map; discrete
                        // parents that are not numeric bind no variable, and vars is reused, so
                        // each row overwrites the same keys.
                        for (Map.Entry<String, NumericDiscreteNode> entry: parentMap.entrySet()) {
                            if (entry.getValue() == parent) {
                                vars.put(entry.getKey(),
                                		 GarverenGUIUtils.getStateValueOrMidpoint(parent, statesBuffer[i]));
                            }
                        }
                    }
                }
                
                // The whole expression is re-evaluated per row, so random() gives a fresh draw for
                // every configuration.
                value = SimpleExpression.evaluateExpression(expressionStr, vars);
                
                try {
                    function.apply(target, row, value);
                } catch (ExceptionGarveren ex) {
                    new GarverenGUIError("Failed setting value " + value);
                    // Processing stops at the first row whose value cannot be set.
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

    //------------------------------------------------------------------------

    private static JMenuItem getTextItem(final String text, String description) {
        // The menu shows "text | description", but only the text part is inserted.
        Action a = new TextAction(text + " | " + description) {
            public void actionPerformed(ActionEvent e) {
                JTextComponent c = (JTextComponent) getTextComponent(e);
                if (c != null && c instanceof JTextField) {
                    // replaceSelection overwrites selected text or inserts at the caret when
                    // nothing is selected.
                    c.replaceSelection(text);
                }
            }
        };
        return new JMenuItem(a);
    }

    private static JTextField getTextField(final String[] data, final int index) {
    	final JTextField	textfield;
    	
        textfield = new JTextField(data[index]);
        
        // Width is fixed at 250 and set as preferred, minimum and maximum size, so BoxLayout
        // cannot stretch or shrink the field.
        Dimension d = new Dimension(250, textfield.getPreferredSize().height);

        textfield.setPreferredSize(d);
        textfield.setMinimumSize(d);
        textfield.setMaximumSize(d);
        // Every edit copies the full text into data[index], keeping the shared array in step with
        // the field without a separate save step.
        textfield.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent ev) {
                data[index] = textfield.getText();
            }

            public void insertUpdate(DocumentEvent ev) {
                data[index] = textfield.getText();
            }

            public void removeUpdate(DocumentEvent ev) {
                data[index] = textfield.getText();
            }    	
        });

        return textfield;
    }
    
    private static void getNodeExpressions(COM.garveren.HAPI.Node n, String[] text) {
        try {
            String s = n.getAttribute(EXP_ATTR_KEY);
            if (s != null) {
                String[] lines = GarverenGUIUtils.unEscapeString(s).split("\n");

                // Extra lines beyond the array are ignored; because split drops trailing empty
                // strings, trailing empty expressions simply keep their "" defaults.
                for (int i = 0; i < Math.min(lines.length, text.length); i++) {
                    text[i] = lines[i];
                }
            }
        } catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
        }
    }

    private static void setNodeExpressions(COM.garveren.HAPI.Node n, String[] text) {
        String s = "";

        for (String t : text) {
            // Each entry is followed by a newline, e.g. {"a", "", "b"} becomes "a\n\nb\n" before
            // escaping.
            s += t + '\n';
        }

        String esc = GarverenGUIUtils.escapeString(s);
        try {
            n.setAttribute(EXP_ATTR_KEY, esc);
        } catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
        }
    }    
    
   
}
