package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.ParseListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

/**
 * This class implements a widget for editing the conditional probability expressions of
 * a function node.
 */
public class WidgetFunctionEdit extends JPanel {

    /**
     * Instantiates a new WidgetFunctionEdit.
     * 
     * @param inputPanel The parent panel
     * @param node The node in the domain to start with
     * @throws ExceptionGarveren at HAPI errors
     */
    public WidgetFunctionEdit(InputPanel inputPanel, Node node) throws ExceptionGarveren {
        setLayout(new BorderLayout());
        setOpaque(false);
        
        this.inputPanel = inputPanel;

        // The node must be a FunctionNode, or this cast throws ClassCastException.
        this.node = (FunctionNode) node;

        // Built first because its preferred size decides below whether it needs a scroll pane.
        final Editor editor = new Editor();
        
        JButton update = new JButton("Update");
        update.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Propagation runs only when every expression parsed and the tables were
                // generated.
                if (editor.applyChanges()) {
                    WidgetFunctionEdit.this.inputPanel.updateOrPropagate();
                }
            }
        });
        JPanel updatepanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        updatepanel.setOpaque(false);
        updatepanel.add(update);
        add(updatepanel, BorderLayout.NORTH);
        
        JPanel editpanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        editpanel.setOpaque(false);
        
        // Without a model the Editor has no fields, so Update is disabled.
        if (this.node.getModel() == null) {
            JLabel nomodel = new JLabel("Node has no model");
            Font fnt = nomodel.getFont();
            nomodel.setFont(fnt.deriveFont(Font.ITALIC));
            update.setEnabled(false);
            editpanel.add(nomodel);
        }
        
        Dimension editorsize = editor.getPreferredSize();
        // Wider than MAX_WIDTH scrolls horizontally. The extra 18 pixels of height leave room for
        // the scrollbar, and NodeLabels(true) adds the same 18 so the label column stays aligned
        // with the grid rows.
        if (editorsize.width > MAX_WIDTH) {
            editpanel.add(new NodeLabels(true));
            JScrollPane scroll = new JScrollPane(editor, 
                                                 ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scroll.setBorder(BorderFactory.createEmptyBorder());
            
            // Example: an editor 40 pixels tall gives a 750 x 58 viewport.
            Dimension witharea = new Dimension(MAX_WIDTH,
                                               editorsize.height + 18);
            scroll.setMaximumSize(witharea);
            scroll.setPreferredSize(witharea);
            // All four sizes are set so that any layout manager keeps exactly this size.
            scroll.setSize(witharea);
            scroll.setMinimumSize(witharea);
            editpanel.add(scroll);
        } else {
            editpanel.add(new NodeLabels(false));
            editpanel.add(editor);
        }
        
        add(editpanel, BorderLayout.SOUTH);
    }
    
    /**
     * Parses a string containing a case model.
     * 
     * @param reader The BufferedReader used to load the case file containing the model
     * @throws Exception at all errors
     */
    public void parseModel(BufferedReader reader) throws Exception {
        // FIXME: COMPLETE
    }
    
    /**
     * Returns a case model for storing in a case file. If no model just return null
     * 
     * @return The case model
     * @throws Exception at any error
     */
    public String getCaseModel() throws Exception {
        // FIXME: COMPLETE
        return null;
    }
    
    /**
     * Column of row headers to the left of the Editor: one label per model node plus a final
     * "Expression" label, each CELL_WIDTH x CELL_HEIGHT.
     */
    private class NodeLabels extends JPanel {
        
        public NodeLabels(boolean scroll) {
            // Add labels (lazy - probably incorrect)
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setOpaque(false);
        
            try {
                Model m = node.getModel();
                if (m != null) {
                    NodeList nl = m.getNodes();
                    Dimension d = new Dimension(CELL_WIDTH, CELL_HEIGHT);
                    int size = 0;
                    for (Node node : nl) {
                        JLabel nodelabels = new JLabel(GarverenGUIUtils.getNodeTitle(node));
                        nodelabels.setOpaque(true);
                        nodelabels.setBorder(labelBorder);
                        nodelabels.setMaximumSize(d);
                        nodelabels.setPreferredSize(d);
                        nodelabels.setSize(d);
                        nodelabels.setMinimumSize(d);
                        add(nodelabels);
                        size++;
                    }
                    if (size > 0) {
                        JLabel express = new JLabel("Expression"); // FIXME: String constant
                        express.setOpaque(true);
                        express.setBorder(labelBorder);
                        express.setMaximumSize(d);
                        express.setPreferredSize(d);
                        express.setSize(d);
                        express.setMinimumSize(d);
                        add(express);
                        size++;
                        // Example: 3 nodes give 4 rows, so 80 pixels high, or 98 when the editor
                        // scrolls.
                        Dimension allsize = new Dimension(CELL_WIDTH, (CELL_HEIGHT * size) + (scroll ? 18 : 0));
                        setMaximumSize(allsize);
                        setPreferredSize(allsize);
                        setSize(allsize);
                        setMinimumSize(allsize);
                    } else {
                        // With no nodes the panel takes no space.
                        Dimension allsize = new Dimension(0, 0);
                        setMaximumSize(allsize);
                        setPreferredSize(allsize);
                        setSize(allsize);
                        setMinimumSize(allsize);
                    }
                }
            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh);                
            }
        }
    }
    
    /**
     * Grid with one header row per model node followed by a row of text fields, one per model
     * expression. Field idx edits expression idx.
     */
    private class Editor extends JPanel {
        
        public Editor() throws ExceptionGarveren {
            setOpaque(false);
            model = node.getModel();
            if (model != null) {
                storeModel();
                NodeList nl = model.getNodes();
                int size = model.getSize();
                int allsize = 1 + nl.size();
                GridBagLayout gbl = new GridBagLayout();
                setLayout(gbl);
                // Lazy - find number of pairs to put on each line to avoid scrollbar

                // If we do this - we should make an horizontal scroll pane around
                // the table, i.e. 2 scroll panes hierarchies.
                int widths = CELL_WIDTH * size;
                int heights = CELL_HEIGHT * allsize;
                int colwidth = 1;
                // The cell width is at most doubled, and only while the doubled total stays under
                // MAX_WIDTH. Example: size 3 gives 2 x 3 x 100 = 600 < 750, so cells are 200 wide.
                // Size 4 would give 800, so cells stay 100 wide, for 400 in total.
                while (colwidth <2 && CELL_WIDTH * size * (colwidth + 1) < MAX_WIDTH) {
                    colwidth ++;
                    widths = CELL_WIDTH * size * colwidth;
                }                
                // Now width is above MAX_WIDTH or at the last value that is below it
                Dimension nodessize = new Dimension(widths, heights);
                setMaximumSize(nodessize);
                setPreferredSize(nodessize);
                setSize(nodessize);
                setMinimumSize(nodessize);

                GridBagConstraints c1 = new GridBagConstraints();
                c1.fill = GridBagConstraints.NONE;
                c1.weightx = 0;
                c1.gridy = 0;
                int alternative = 1;
                for (Node node : nl) {
                    // Add labels (lazy - probably incorrect)
                    DiscreteNode inp = (DiscreteNode) node;
                    int sinp = inp.getNumberOfStates();
                    // The first node varies slowest. Example: nodes with 2 and 3 states and size 6
                    // give 2 labels spanning 3 columns each, then 6 labels spanning 1 each. The
                    // spans come out whole only when size is the product of all state counts.
                    c1.gridwidth = size / (alternative * sinp);
                    c1.gridx = 0;
                    Dimension d = new Dimension (CELL_WIDTH * c1.gridwidth * colwidth, CELL_HEIGHT);
                    for (int i=0; i<alternative; i++) {
                        for (int j=0; j<sinp; j++) {
                            JLabel lb = new JLabel(GarverenGUIUtils.getStateName(inp, j));
                            lb.setOpaque(true);
                            lb.setBorder(labelBorder);
                            lb.setMaximumSize(d);
                            lb.setPreferredSize(d);
                            lb.setSize(d);
                            lb.setMinimumSize(d);
                            gbl.setConstraints(lb,c1);
                            add(lb);
                            c1.gridx += c1.gridwidth;
                        }
                    }
                    alternative *= sinp;
                    c1.gridy++;
                }
                input = new JTextField[size];
                c1.gridx = 0;
                c1.gridwidth = 1;
                Dimension d = new Dimension(CELL_WIDTH * colwidth, CELL_HEIGHT);
                for (int idx=0; idx<size; idx++) {
                    // Add labels - this will only work assuming that all nodes
                    // in the funciton are in the list
                    JTextField tf = new JTextField();
                    input[idx] = tf;
                    tf.setMaximumSize(d);
                    tf.setPreferredSize(d);
                    tf.setSize(d);
                    tf.setMinimumSize(d);
                    gbl.setConstraints(tf,c1);
                    add(tf);
                    // Set old value
                    Expression valide = validExpressions[idx];
                    // A null expression shows an empty field.
                    tf.setText(valide != null ? valide.expressionToString() : "");
                    c1.gridx++;
                }
                validate();
            }
        }
        
        /**
         * Snapshot of the model's current expressions. It fills the fields and is the state
         * restored when applying changes fails.
         */
        private void storeModel() throws ExceptionGarveren {
            model = node.getModel();
            if (model != null) {
                model.getNodes();
                int tsize = model.getSize();
                validExpressions = new Expression[tsize];
                for (int idx=0; idx<tsize; idx++) {
                    validExpressions[idx] = model.getExpression(idx);
                }
            }
        }
        
        /**
         * After an update in the expressions do parse the structure and set it to the node.
         * 
         * @return true if the parsing was OK, false otherwise.
         */
        public boolean applyChanges() {
            // Works in two phases. Every field is parsed before the model is touched, so one bad
            // field leaves the model unchanged. Only then are all expressions set and the tables
            // generated.
            int length = validExpressions.length;
            Expression[] teste = new Expression[length];
            // Array holder because the anonymous listener can only capture final locals. Slot 0
            // holds the last parse error message, slot 1 the text being parsed.
            final String[] temp = new String[2];
            ParseListener pl = new ParseListener() {                
                public void parseError(int i, String s) {
                    temp[0] = s;
                }
            };
            try {
                for (int i=0; i<length; i++) {
                    String in = input[i].getText().trim();
                    temp[1] = in;
                    teste[i] = Expression.stringToExpression(in, model, pl);
                }
            } catch (Exception ex) {
                // temp[0] stays null if the listener was never called before the exception.
                new GarverenGUIError(ex.getMessage() + "\n" + temp[0] + "\n" + temp[1]);
                return false;
            }
            // FIXME - repport detailed error
            try {
                for (int idx=0; idx<length; idx++) {
                    model.setExpression(idx, teste[idx]);
                }
                node.getHome().generateTables();
                // update groundtruth
                storeModel();
                return true;
            } catch (ExceptionGarveren eh) {
                // Restore old (i.e. both validExpression and the model)
                try {
                    // Rolls back to the snapshot and regenerates the tables. The generic message
                    // is shown only if this rollback succeeds; otherwise its own error is
                    // reported.
                    for (int idx=0; idx<validExpressions.length; idx++) {
                        model.setExpression(idx, validExpressions[idx]);
                    }
                    node.getHome().generateTables();
                    new GarverenGUIError("Could not generate tables using new expression");
                } catch (ExceptionGarveren eh2) {
                    new GarverenGUIError(eh2);
                }
                
            }
            // Reached only after a failure while setting the expressions or generating the tables.
            return false;
        }
        
        //
        // DATA
        //
        /** The last valid expression stored here. */
        private Expression[] validExpressions = null;
        /** The text fields holding the various expressions. */
        private JTextField[] input = null;
        /** The currently used model. */
        private Model model = null;
        
    }
    
    //
    // Private data
    //
    
    /** The maximum width that this widget can be. */
    private static final int MAX_WIDTH = 750;
    /** The cell width of each column in pixels. */
    private static final int CELL_WIDTH = 100;
    /** The cell height of each row in pixels. */
    private static final int CELL_HEIGHT = 20;
    /** The border for the labels. */
    private static final Border labelBorder = BorderFactory.createEtchedBorder();
    /** The parent panel that should contain this widget. */
    private InputPanel inputPanel;
    /** The node in the domain to represent. */
    private FunctionNode node;
    /** Tells what nodes belongs to this model. */
    private int modelNodes;

}
