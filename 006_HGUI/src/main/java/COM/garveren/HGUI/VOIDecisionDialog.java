/*
 * Dialog that computes, for a discrete decision node, the value of observing each chosen discrete
 * chance node before deciding. The Calculate button gathers candidate chance nodes from the
 * selected groups and a custom group. For each candidate it computes the expected utility with
 * that observation minus the current maximum expected utility. The scores are then sorted and
 * passed to the result panel. Each computation enters findings temporarily and propagates in the
 * shared domain, then re-enters the saved findings.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class VOIDecisionDialog extends VOIDialog
{
    /**
     * Domain of the target, used for every propagation; it stays null if the constructor cannot
     * reach it.
     */
    Domain domain = null;
    COM.garveren.HAPI.DiscreteDecisionNode target;

    public VOIDecisionDialog (GarverenProjectFrame frame,
                              COM.garveren.HAPI.DiscreteDecisionNode target)
    {
        super (frame, GarverenGUIConstants.get("VOI"), true);
        helpPage = GarverenGUIConstants.get("VOI_help_page");

        this.target = target;
        this.setResizable (true);
        try 
        { 
            // A failure here reports the error and disposes the dialog.
            domain = target.getHomeDomain(); 
            this.setContentPane (createContent ());
        } catch (ExceptionGarveren ex) { new GarverenGUIError (ex); this.dispose (); }
        // The group definer is built for the target on the frame's network panel.
        groupDefiner = new GarverenAnalysisDialog.GroupDefiner (this,  frame.getNetworkPanel(), this.target); 
        groupDefiner.pack ();
    }

    protected JPanel createContent () throws ExceptionGarveren
    {
        return createContent 
            (GarverenGUIConstants.get("VOI_Analysis"),
             GarverenGUIConstants.get("VOI_Info_Vars"));
    }
    
    private double getVOI (COM.garveren.HAPI.DiscreteDecisionNode DD, COM.garveren.HAPI.DiscreteChanceNode VI)
        throws ExceptionGarveren
    {
        // Example: EUO 5.8 and MEU 5 give a VOI of 0.8; the caller clamps a negative or tiny
        // result to 0.
        return getEUO (DD, VI) - getMaxEU (DD);
    }

    /**
     * Expected utility with observation: each state j of VI with positive belief p_j is selected
     * in turn, the domain is propagated, and p_j times the resulting MEU is added. For example,
     * beliefs 0.3 and 0.7 with MEUs 10 and 4 give 3 + 2.8 = 5.8.
     */
    private double getEUO (COM.garveren.HAPI.DiscreteDecisionNode DD, COM.garveren.HAPI.DiscreteChanceNode VI)
        throws ExceptionGarveren
    {
        DD.getNumberOfStates ();
        int numVI = VI.getNumberOfStates ();
        double [] VIbel = new double[numVI];
        double [] VIefj = new double[numVI];
        double result = 0d;

        // Beliefs and entered findings are saved first, since the loop below overwrites them.
        for (int j = 0; j < numVI; j++)
        {
            VIbel[j] = VI.getBelief (j);
            VIefj[j] = VI.getEnteredFinding (j);
        }   

        // States with zero belief are skipped, since they add nothing to the sum.
        for (int j = 0; j < numVI; j++)
        {   if (VIbel[j] > 0d)
            {   VI.selectState (j); 
                try { domain.propagate 
                    (Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL); }
                catch (ExceptionGarveren ex) { }
                  
                result += VIbel[j] * getMaxEU (DD);
        
                // Retracting and resetting before the next state keeps each selected state from
                // carrying into the next iteration.
                VI.retractFindings (); domain.resetInferenceEngine ();
            }
        }
        // Re-entering the saved findings and propagating returns the domain to its evidence before
        // the analysis.
        for (int j = 0; j < numVI; j++)
            VI.enterFinding (j, VIefj[j]);
    
        domain.propagate 
            (Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

        return result;
    }

    /**
     * Largest expected utility over all decision states; state 0 is read first, so the decision
     * needs at least one state.
     */
    private double getMaxEU (COM.garveren.HAPI.DiscreteDecisionNode DD) throws ExceptionGarveren
    {
        double max = DD.getExpectedUtility (0);
        for (int i = 1; i < DD.getNumberOfStates (); i++)
            if (DD.getExpectedUtility (i) > max)
                max = DD.getExpectedUtility (i);
        return max;
    }

    /**
     * Same maximum over a precomputed array, which must be non-empty.
     */
    private double getMaxEU (double [] euoj)
    {
        double max = euoj[0];
        for (int j = 1; j < euoj.length; j++)
            if (euoj[j] > max) max = euoj[j];
        return max;
    }

    /**
     * Collects the expected utility of each decision state into an array indexed by state.
     */
    private double [] getEU (COM.garveren.HAPI.DiscreteDecisionNode DD) throws ExceptionGarveren
    {
        int numDD = DD.getNumberOfStates ();
        double [] euoj = new double[numDD];
    
        for (int i = 0; i < numDD; i++)
            euoj[i] = DD.getExpectedUtility (i); 

        return euoj;
    }

    protected JPanel createAnalysisTab ()
    {
        // The left side shows the target title and its MEU; the right side holds the VOI result
        // panel, in a horizontal split pane.
        JPanel panel = new JPanel (new BorderLayout ());
        JPanel infoContainer = new JPanel (new GridLayout (2, 1));
        JTextArea tmp = null;

        try 
        {   
            String title = GarverenGUIUtils.getNodeTitle (target);
            tmp = new JTextArea (title + "\n");
            tmp.setLineWrap (true);
            tmp.setWrapStyleWord (true);
            tmp.setEditable (false);
            tmp.setBackground (infoContainer.getBackground ());

            double max = getMaxEU (target);
            String t = "MEU(" + title + ") = " + 
                GarverenGUIUtils.printDouble (max, projectFrame.guiFrame.preferences.precision);
            targetEntropy = new JTextArea (t);
            targetEntropy.setLineWrap (true);
            targetEntropy.setWrapStyleWord (true);
            targetEntropy.setEditable (false);
            targetEntropy.setBackground (infoContainer.getBackground ());
        } catch (ExceptionGarveren ex)
        { new GarverenGUIError (ex.getMessage ());
          // On error, empty text areas keep the two-row layout filled.
          if (tmp == null) tmp = new JTextArea ();
          if (targetEntropy == null) targetEntropy = new JTextArea (); }
        infoContainer.add (tmp);
        infoContainer.add (targetEntropy);
        JPanel center = new JPanel (new BorderLayout ());
        center.add (infoContainer, BorderLayout.NORTH);

        voiListData = new Vector ();
        voiResult = new VOIResultPanel (target, projectFrame);
        voiResult.setBorder (BorderFactory.createLoweredBevelBorder());
        JScrollPane sp = new JScrollPane (voiResult);
        sp.setBorder (BorderFactory.createTitledBorder 
            (GarverenGUIConstants.get("VOI")));
        JScrollPane scrollPane = new JScrollPane (center);
        scrollPane.setBorder (BorderFactory.createTitledBorder 
            (GarverenGUIConstants.get("VOI_DecisionVariable")));
        scrollPane.setPreferredSize (new Dimension (180, 180));
        panel.add (new JSplitPane 
            (JSplitPane.HORIZONTAL_SPLIT, scrollPane, sp));
        return panel;
    }


    protected JButton getPerformButton ()
    {
        JButton button = new JButton 
            (GarverenGUIConstants.get("ANALYSIS_Calculate"));
        button.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent evt)
            {
                try 
                { 
                    // Results from a previous press are cleared before recomputing.
                    voiListData.clear(); 
                    projectFrame.getBeliefBarPanel(); 
                    double max = 0d; boolean reset = true;
                    for (Iterator it = getInfoVars().iterator(); 
                         it.hasNext();)
                    {
                        GarverenAnalysisDialog.ListItem item = (GarverenAnalysisDialog.ListItem) it.next ();
                        COM.garveren.HAPI.DiscreteChanceNode dcnode = 
                            (COM.garveren.HAPI.DiscreteChanceNode) item.getNode ();
                        // A node whose VOI cannot be computed is left out of the list without a
                        // message.
                        try
                        {
                            double vi = getVOI (target, dcnode);
                            // Values below 1e-6 in magnitude, or negative values, are treated as 0
                            // so rounding noise does not show as a gain.
                            if (Math.abs (vi) < Math.pow (10, -6)
                                || vi < 0d) vi = 0d;
                            // reset makes the first computed value the starting maximum.
                            if (vi > max || reset)
                            { max = vi; }
                            reset = false;
                            VOIScore tmp = new VOIScore (dcnode, target, vi);
                            voiListData.add (tmp);
                        }
                        catch (Exception ex) {}
                    }
                    // Scores are put in VOIScore's natural order before display.
                    Collections.sort (voiListData);
                    // The panel receives the largest VOI and the absolute MEU of the target.
                    voiResult.setResult 
                        (voiListData, max, Math.abs (getMaxEU (target))); 
                    voiResult.revalidate(); voiResult.repaint ();
                }  
                catch (Exception e) { new GarverenGUIError (e); }

            }
        });
        return button;
    }

    private Vector<GarverenAnalysisDialog.ListItem> getInfoVars ()
    {
        Vector<GarverenAnalysisDialog.ListItem> result = new Vector ();
        // The last checkbox stands for the custom group, whose items are added as they are,
        // without the filtering below.
        if (checks[checks.length-1].isSelected ())
            result.addAll (customGroupData);
        // The other checkboxes map by index to groups; a group node is also skipped when evidence
        // is entered on it or it is already listed.
        for (int i = 0; i < checks.length-1; i++)
            if (checks[i].isSelected ())
                for (Iterator it = groups[i].getNodes ().iterator (); it.hasNext();)
                {
                    COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) it.next ();
                    boolean entr = false;
                    // If the evidence check fails, the node counts as having none.
                    try { entr = n.evidenceIsEntered (); } 
                    catch (ExceptionGarveren ex) {}

                    // check for chance nodes and whether target is in group
                     
                    if (n != target && !entr 
                            && (n instanceof COM.garveren.HAPI.DiscreteChanceNode))
                    {
                        GarverenAnalysisDialog.ListItem tmp = new GarverenAnalysisDialog.ListItem (n); 
                        if (!result.contains (tmp)) result.add (tmp);
                    }
                }
        return result;
    }    

    // Collects the parents of the decisions up to and including the given one.
    protected NodeList getObserved (COM.garveren.HAPI.DiscreteDecisionNode target) 
        throws ExceptionGarveren 
    {
        NodeList result = new NodeList ();
        Domain d = target.getHomeDomain ();
        NodeList order = d.getDecisionOrder ();
        COM.garveren.HAPI.DiscreteDecisionNode dd;
        NodeList parents;
        // Removing before re-adding keeps a parent shared by several decisions from being listed
        // twice.
        for (Iterator it = order.iterator (); it.hasNext ();)
        {
            dd = (COM.garveren.HAPI.DiscreteDecisionNode) it.next ();
            parents = dd.getParents ();
            result.removeAll (parents); result.addAll (parents);
            if (dd == target) break;
        }
        return result;
    }
    

    /**
     * Gathers the descendants of each decision node whose getPropagatedState is negative.
     */
    protected NodeList getIllegalObservations (COM.garveren.HAPI.DiscreteDecisionNode target)
        throws ExceptionGarveren 
    {
        NodeList result = new NodeList ();
        Domain d = target.getHomeDomain ();
        ListIterator it = d.getNodes ().listIterator ();
        COM.garveren.HAPI.Node n;
        while (it.hasNext ())
        {
            n = (COM.garveren.HAPI.Node) it.next ();
            if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode)
                if (((COM.garveren.HAPI.DiscreteDecisionNode)n).getPropagatedState () < 0)
                {
                    NodeList desc = ((COM.garveren.HAPI.DiscreteDecisionNode) n).getDescendants ();
                    result.removeAll (desc); result.addAll (desc);
                }
        }
        return result;
    }

    /**
     * Candidate nodes for the custom group: discrete chance nodes of the belief bar domain other
     * than n and not found by getObserved or getIllegalObservations. n must be a discrete decision
     * node. A HAPI error is reported and the nodes found so far are returned.
     */
    protected Vector<GarverenAnalysisDialog.ListItem> customGroupNodes (COM.garveren.HAPI.Node n)
    {
        Vector<GarverenAnalysisDialog.ListItem> result = new Vector ();
        try 
        {
            NodeList toBeOberserved = getObserved ((COM.garveren.HAPI.DiscreteDecisionNode) n);
            NodeList illegal = 
                getIllegalObservations ((COM.garveren.HAPI.DiscreteDecisionNode) n);
            Domain domain = 
                projectFrame.getBeliefBarPanel().getDomain();
        
            for (Iterator it2 = domain.getNodes().iterator ();
                it2.hasNext();)
            {
                COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) it2.next ();
            
                if (node instanceof COM.garveren.HAPI.DiscreteChanceNode
                    && node != n
                    && !illegal.contains (node) &&
                    !toBeOberserved.contains (node))
                    result.add (new GarverenAnalysisDialog.ListItem (
                        (COM.garveren.HAPI.DiscreteChanceNode) node));
            }
        }
        catch (ExceptionGarveren ex) 
        { new GarverenGUIError (ex.getMessage ()); }
        return result;
    }

}
