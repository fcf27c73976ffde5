package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.Table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Decision utilities are displayed in dialog
 */
public class DecisionUtilitiesDialog extends GarverenAnalysisDialog {

    protected GarverenNetworkFrame projectFrame;
    protected Domain            domain;
    DiscreteDecisionNode        decision;
    Table                       table    = null;
    JPanel                      panel;

    /**
     * Decision utilities displayed in dialog. For each parent with a selected state, the other
     * states of that parent are collapsed, e.g. parent = {P0, P1} and decision
     * variable = D0, a parent configuration P0=2, P1=1 would only be displayed as one row
     * ( P0,P1,D0 ). Other rows are opened by expanding a parent path.
     * @param projectFrame      Project frame
     * @param decision          Decision, decision utilities are visualized
     */
    public DecisionUtilitiesDialog(GarverenNetworkFrame projectFrame, 
                                   DiscreteDecisionNode decision) throws ExceptionGarveren {
        super (projectFrame, GarverenGUIConstants.get("Decision_utilities_table"), true);
        domain                = projectFrame.getBeliefBarPanel().getDomain();
        this.projectFrame    = projectFrame;
        this.decision        = decision;
        // The dialog owns this table. It is deleted in windowClosed, or immediately if building
        // the content fails.
        table                = decision.getDecisionUtilities();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        if (!SettingsParser.getPreferences().useTheme)
            setBackground(Color.white);
        try {
            panel = createContent();
            Dimension pref = panel.getPreferredSize();
            setContentPane(panel);
            // The minimum size follows the table's preferred size, capped at 600 x 500. For
            // example, a preferred size of 800 x 300 gives 600 x 335, because 35 pixels are added
            // to the height.
            minimum = new Dimension(
                    Math.min(pref.width,600),
                    Math.min(pref.height+35, 500));
        } catch (ExceptionGarveren garveren) {
            new GarverenGUIError(garveren);
            table.delete();
            table = null;
            dispose();
            throw garveren;
        }
        pack();
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent event) {
                if (table != null) {
                    try {table.delete();} catch (ExceptionGarveren garveren) {}
                }
            }
        });
    }

    /**
     * Creates panel showing table.
     * @return panel with table inside
     */
    @Override
    public JPanel createContent() throws ExceptionGarveren {
        GTablePack pack = DiscreteGTablePacker.pack(decision,table,null,false);
        // Everything is expanded first, so that each toggleCollapse below collapses a row instead
        // of reopening it.
        DiscreteGTablePacker.expandAll(pack);
        for (Node node: decision.getParents())  {
            if (node instanceof DiscreteNode) {
                DiscreteNode d = (DiscreteNode)node;
                long selectedState = d.getSelectedState();
                // A negative selected state means no state is observed, and the parent is left
                // fully expanded.
                if (selectedState >= 0)  {
                    for (int state = 0; state < d.getNumberOfStates(); state++) {
                        if (selectedState != state)
                            DiscreteGTablePacker.toggleCollapse(pack,d,state);
                    }
                }
            }
        }
        return pack;
    }

    /**
     * Decision utilities doesn't need evidence
     * @return null, no calculate button
     */
    @Override
    protected JButton getPerformButton() {return null;}
}
