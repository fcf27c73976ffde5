/*
 * Shows a modal dialog that ranks candidate nodes by mutual information with one hypothesis node.
 * The dialog has two tabs: the analysis tab shows the target's title and entropy next to a
 * VOIResultPanel, and the other tab is where the information variables are chosen. Pressing
 * Calculate recomputes the entropy and collects the chosen nodes through getInfoVars. It then
 * scores each node against the target, sorts the scores highest first and hands them, with the
 * entropy as the scale, to the result panel. The target must be set before the content is built,
 * because both the analysis tab and the button listener read it.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *VOIDialog allows you to do VOI analysis
 */
public class VOIDialog extends GarverenAnalysisDialog {
    // the target node: 
    DiscreteChanceNode target;
    
    //the panel containing the entropy for the target node
    javax.swing.JTextArea targetEntropy = null;
    
    // the panel displaying the result of the VOI analysis:
    VOIResultPanel voiResult;
    /**
     * Tab positions; these must match the order in which createContent adds the two tabs.
     */
    private JTabbedPane tabs = null;
    private int voiAnalysisIndex = 0;
    private int infoVarsIndex = 1;
    
    // the result from the analysis: 
    JList voiList;
    /**
     * Created in createAnalysisTab and passed by reference to voiResult.setResult, so the panel
     * draws this same Vector, which is cleared and refilled on each calculation.
     */
    Vector<VOIScore> voiListData;
    
    /** Creates new VOIDialog */
    public VOIDialog(GarverenProjectFrame owner, String title, boolean modal) {
        super(owner, title, modal);
    }
    
    /**
     * Creates a new VOIDialog
     * @param owner The owning window
     * @param target The hypothesis variable
     */
    public VOIDialog(GarverenProjectFrame owner, DiscreteChanceNode target) {
        super(owner, GarverenGUIConstants.get("VOI"), true);
        this.helpPage = GarverenGUIConstants.get("VOI_help_page");
        // Assigned before createContent runs, since createAnalysisTab reads the target's title and
        // entropy.
        this.target = target;
        setResizable(true);
        // If the content cannot be built, the error is reported and the dialog disposed, yet the
        // group definer below is still created.
        try {
            this.setContentPane(createContent());
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
            dispose();
        }  
        groupDefiner = new GarverenAnalysisDialog.GroupDefiner(this, owner.getNetworkPanel(), this.target);
        groupDefiner.pack();
    }
    
    protected JPanel createContent() throws ExceptionGarveren{
        return createContent(GarverenGUIConstants.get("VOI_Analysis"), GarverenGUIConstants.get("VOI_Info_Vars"));
    }
    
    protected JPanel createContent(String voiAnalysisTabName, String infoVarsTabName) throws ExceptionGarveren {
        JPanel content = new JPanel(new BorderLayout());
        tabs = new JTabbedPane();
        tabs.add(createAnalysisTab(), voiAnalysisTabName);
        tabs.add(createInfoVarsTab(), infoVarsTabName);
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                // With infoVarsIndex 1, selecting the second tab disables the perform button and
                // returning to the analysis tab enables it again.
                if(tabs.getSelectedIndex() == infoVarsIndex) 
                    perform.setEnabled(false);
                else 
                    perform.setEnabled(true);
            }
        });
		content.add(tabs);        
        content.add(this.getButtonPanel(1), BorderLayout.SOUTH);
        pack();
		return content;
    }
    
    protected JPanel createAnalysisTab() {
        // the panel containing the analysis result:
        // the lhs is just the target node 
        JPanel lhs = new JPanel(new BorderLayout());

        JPanel split = new JPanel(new java.awt.GridLayout(2, 1));
        
        javax.swing.JTextArea targetName = null;
        try {
            String tit = GarverenGUIUtils.getNodeTitle(target);
            targetName = new javax.swing.JTextArea(tit + "\n");
            targetName.setLineWrap(true);
            targetName.setWrapStyleWord(true);
            targetName.setEditable(false);
            targetName.setBackground(split.getBackground());
            
            // This entropy is only the initial display; the calculate listener computes it again
            // each time the button is pressed.
            double te = target.getEntropy();
            String txt = "H(" + tit + ") = " + GarverenGUIUtils.printDouble(te, projectFrame.guiFrame.preferences.precision);
            targetEntropy = new javax.swing.JTextArea(txt);
            targetEntropy.setLineWrap(true);
            targetEntropy.setWrapStyleWord(true);
            targetEntropy.setEditable(false);
            targetEntropy.setBackground(split.getBackground());
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e.getMessage());
            if (targetName == null) targetName = new javax.swing.JTextArea();
            if (targetEntropy == null) targetEntropy = new javax.swing.JTextArea();
        }
        
        split.add(targetName);
        split.add(targetEntropy);
        
        lhs.add(split, BorderLayout.NORTH);
        
        // then create the result panel
        voiListData = new Vector<VOIScore>();
        // The panel starts with no data and paints only a white background until setResult is
        // called.
        voiResult = new VOIResultPanel(target, projectFrame);
        voiResult.setBorder(BorderFactory.createLoweredBevelBorder());
        JScrollPane sp = new JScrollPane(voiResult);

        sp.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("VOI_MutualInformation")));
        
        JScrollPane lhsPane = new JScrollPane(lhs);
        lhsPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("VOI_HypothesisVariable")));
        lhsPane.setPreferredSize(new java.awt.Dimension(180, 180));
        
        JPanel content = new JPanel(new BorderLayout());
        
        content.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lhsPane, sp));
		return content;
    }
    /**
     * Creates the calculate button for this dialog
     * @return The calculate button for this dialog 
     */
    protected JButton getPerformButton() {
        JButton calcButton = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
        calcButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The title and entropy are fetched again here so that the heading and the
                    // scale match the target's state at the moment of calculation.
                    String tit = GarverenGUIUtils.getNodeTitle(target);
                    tit = tit;
                    double te = target.getEntropy();
                    String txt = "H(" + tit + ") = " + GarverenGUIUtils.printDouble(te, projectFrame.guiFrame.preferences.precision);
                    targetEntropy.setText(txt);
                    
                    // Clearing the shared Vector also empties what voiResult holds, because the
                    // panel keeps the same reference.
                    voiListData.clear();
                    BeliefBarPanel bbp = projectFrame.getBeliefBarPanel();
                    for (Iterator it = getInfoVars().iterator(); it.hasNext(); ){
                        GarverenAnalysisDialog.ListItem li = (GarverenAnalysisDialog.ListItem) it.next();
                        Node n = li.getNode();
                        try {
                            // Each node is scored on its own; if one throws, only that node is
                            // left out and the remaining nodes are still scored.
                            double voi = n.getMutualInformation(target);
                            // Scores below 1e-6, including tiny negatives, become exactly 0.0; for
                            // example, 3e-7 is shown as 0.
                            if(voi < java.lang.Math.pow(10, -6)){
                                voi = 0.0;
                            }
                            VOIScore vs = new VOIScore(n, target, voi);
                            voiListData.add(vs);
                        } catch (Exception ex) {
                            // if something is wrong, don't add the node....
                        }
                    }
                    // VOIScore orders by descending value, so the most informative node comes
                    // first and is drawn in the top row.
                    Collections.sort(voiListData);
                    // The target's entropy becomes the panel's max, which sets the bar scale: for
                    // a chance-node target, a score equal to H(T) fills the whole bar.
                    voiResult.setResult(voiListData, te);
                    voiResult.revalidate();
                    voiResult.repaint();
                    
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
            }
        });
        return calcButton;
    }
    
    /**
     * Builds the candidate list. The custom group is added first when the last checkbox is ticked.
     * Then every other ticked checkbox i adds the nodes of groups[i], excluding the target itself.
     * Nodes from groups are skipped when an equal ListItem is already present, so a node in two
     * ticked groups appears once.
     */
    private Vector<GarverenAnalysisDialog.ListItem> getInfoVars(){
        Vector<GarverenAnalysisDialog.ListItem> nodes = new Vector<GarverenAnalysisDialog.ListItem>();
        if(checks[checks.length - 1].isSelected())
            nodes.addAll(customGroupData);
        
        // checks and groups share indices, and the final checkbox belongs to the custom group, so
        // this loop stops one short.
        for(int i = 0; i < checks.length-1; i++) {
            if (checks[i].isSelected()) {
                for (Node node: groups[i].getNodes()) {
                    if(node != target) {
                        GarverenAnalysisDialog.ListItem li = new GarverenAnalysisDialog.ListItem(node);
                        if (!nodes.contains(li)) nodes.add(li);
                    }
                }
            }
        }
        return nodes;
    }
    
    /**
     * Returns a vector with all nodes from group, as well as those explicitly selected for group
     */
    protected Vector<GarverenAnalysisDialog.ListItem> customGroupNodes(Node sel) {
        // Delegates with the flag true, so the nodes of the group are included along with those
        // explicitly chosen.
        return customGroupNodes(sel, true);
    }
    
    /**
     * includeCG is always true
     * @return always true
     */
    protected boolean includeCG() {
        return true;
    }
}
