/*
 * Drives the analysis dialogs and canvas actions through their menu items and buttons on small
 * models given as NET text, and checks what they show against values worked out by hand. Model
 * loading, window lookup, clicks and the edt helper come from GuiTestBase; the helpers here enter
 * evidence, select nodes, tick boxes, press Calculate and read labels and cells. Swing state is
 * read and changed through edt, and flushEdt runs before results are read. Most tests end with
 * noErrors, so an analysis that reports an error fails its test.
 */
package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;

import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * The analyses of the Network>Analysis menu and the canvas popup, run from
 * the program's menus in run mode on tiny models whose numbers the tests work out by hand.
 */
public class AnalysisJobsTest extends GuiTestBase {

    /** Enters the state of the node as evidence and propagates, as a click on the state in the node list does. */
    static void evidence(String name, int state) throws Exception {
        // The node is found by name in the run-mode domain and propagated at once with sum
        // equilibrium and normal evidence mode.
        edt(() -> {
            ((DiscreteNode) network.getBeliefBarPanel().getDomain().getNodeByName(name)).selectState(state);
            network.getBeliefBarPanel().propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            return null;
        });
    }

    /** Selects the node in the node list of the run mode (a click on its row) and on the canvas. */
    static void select(String name) throws Exception {
        click(row(name), 1);
        selectOnCanvas(name);
    }

    /** Clicks the check box with the text. */
    static void check(Container c, String text) throws Exception {
        // Only the first box with matching text is clicked. doClick toggles it, so a box already
        // ticked would be unticked. The second return is reached only after fail, which throws.
        edt(() -> {
            for (JCheckBox b : find(c, JCheckBox.class))
                if (b.getText().equals(text)) {
                    b.doClick();
                    return null;
                }
            fail("no check box " + text);
            return null;
        });
    }

    /** Enters E1 = yes and E2 = yes and opens the conflict window. */
    static ConflictDialog conflictsOfBothFindings() throws Exception {
        // Both findings are entered and propagated before the conflict window opens, so it starts
        // from E1 = yes and E2 = yes.
        evidence("E1", 0);
        evidence("E2", 0);
        click(Garveren.mainFrame.getConflictResolutionsNetworkMenuItem);
        return (ConflictDialog) window(ConflictDialog.class);
    }

    /** Presses Calculate and lets it run. */
    static void calculate(Container c) throws Exception {
        // The button is found by its localized label, and flushEdt follows so that callers read
        // the finished results.
        press(c, GarverenGUIConstants.get("ANALYSIS_Calculate"));
        flushEdt();
    }

    static List<String> labels(Container c) throws Exception {
        return edt(() -> {
            List<String> texts = new ArrayList<String>();
            for (JLabel l : find(c, JLabel.class))
                texts.add(l.getText());
            return texts;
        });
    }

    static Object cell(JTable t, int row, int column) throws Exception {
        return edt(() -> t.getValueAt(row, column));
    }

    /**
     * Entropy in natural logarithms. Zero probabilities add nothing, so entropy(1, 0) is 0 and not
     * the NaN that 0 * log 0 would give.
     */
    static double entropy(double... p) {
        double h = 0;
        for (double x : p)
            h -= x > 0 ? x * Math.log(x) : 0;
        return h;
    }

    /** I(A;B) of AB: H(A) + H(B) - H(A,B). */
    static double miAB() {
        // JOINT holds P(A, B) of AB: .27, .03, .14 and .56 with A varying slowest. H(A) = .6109,
        // so this is the mutual information in nats.
        return entropy(.3, .7) + entropy(.41, .59) - entropy(JOINT);
    }

    @Test
    public void jointAnalysisListsTheJointAndTheMostProbableConfigurations() throws Exception {
        run(AB);
        click(Garveren.mainFrame.jointAnalysisNetworkMenuItem);
        Window dialog = window(JointDialog.class);
        // The table lists A and B in four rows, A varying slowest, each with its probability from
        // JOINT.
        check(dialog, GarverenGUIConstants.get("VOI_No_Group"));
        calculate(dialog);
        JTable joint = find(dialog, JTable.class).get(0);
        assertEquals(4, (int) edt(joint::getRowCount));
        for (int i = 0; i < 4; i++) {
            assertEquals(i < 2 ? "yes" : "no", cell(joint, i, 0));
            assertEquals(i % 2 == 0 ? "yes" : "no", cell(joint, i, 1));
            assertEquals(JOINT[i], (Double) cell(joint, i, 2), EPS);
        }
        // The k-most-probable tab is read from the dialog's second JTable. It sorts the same four
        // configurations from (no, no) .56 down to (yes, no) .03.
        tab(dialog, GarverenGUIConstants.get("Joint_kMost"));
        calculate(dialog);
        JTable most = find(dialog, JTable.class).get(1);
        assertEquals(4, (int) edt(most::getRowCount));
        assertEquals("no", cell(most, 0, 0));
        assertEquals("no", cell(most, 0, 1));
        assertEquals(.56, (Double) cell(most, 0, 2), EPS);
        assertEquals(.03, (Double) cell(most, 3, 2), EPS);
        noErrors();
    }

    @Test
    public void statisticsCountTheNetwork() throws Exception {
        // A (3 states) -> B, A -> D, B -> C <- E: roots A and E, leaves C and D
        openNet("class %s\n{\n"
                + "  node A { states = (\"a1\" \"a2\" \"a3\"); }\n  node B { states = (\"y\" \"n\"); }\n  node C { states = (\"y\" \"n\"); }\n"
                + "  node D { states = (\"y\" \"n\"); }\n  node E { states = (\"y\" \"n\"); }\n"
                + "  potential (A) { }\n  potential (B | A) { }\n  potential (D | A) { }\n  potential (C | B E) { }\n  potential (E) { }\n}\n");
        // Expected figures: five nodes and four edges (A-B, A-D, B-C, E-C). Table sizes are 3 + 3
        // * 2 + 3 * 2 + 2 * 2 * 2 + 2 = 25, the average is 4 / 5 = 0.80 parents, and at most 3
        // states.
        click(Garveren.mainFrame.statisticsNetworkMenuItem);
        Window dialog = window(StatisticsPane.class);
        List<String> texts = labels(dialog);
        assertTrue(texts.toString(), texts.contains(GarverenGUIConstants.get("NUMBER_OF_NODES_LABEL") + "5"));
        assertTrue(texts.toString(), texts.contains(GarverenGUIConstants.get("NUMBER_OF_EDGES_LABEL") + "4"));
        assertTrue(texts.toString(), texts.contains(GarverenGUIConstants.get("SIZE_OF_TABLES") + "25"));
        assertTrue(texts.toString(), texts.contains(GarverenGUIConstants.get("AVG_NUMBER_OF_PARENTS") + "0.80"));
        assertTrue(texts.toString(), texts.contains(GarverenGUIConstants.get("MAX_NUMBER_OF_STATES") + "3"));
        assertTrue(texts.toString(), texts.contains(GarverenGUIConstants.get("NUMBER_OF_ROOTNODES") + "2"));
        assertTrue(texts.toString(), texts.contains(GarverenGUIConstants.get("NUMBER_OF_LEAFNODES") + "2"));
        press(dialog, GarverenGUIConstants.get("OK_button"));
        flushEdt();
        assertFalse(edt(dialog::isShowing));
    }

    @Test
    public void valueOfInformationScoresTheOtherNodes() throws Exception {
        run(AB);
        // With A as target, B is the only other node and its score is I(A; B). The target label
        // begins with H(A) = .6109 rounded.
        select("A");
        click(Garveren.mainFrame.valueOfInformationAnalysisMenuItem);
        VOIDialog dialog = (VOIDialog) window(VOIDialog.class);
        check(dialog, GarverenGUIConstants.get("VOI_No_Group"));
        calculate(dialog);
        assertEquals(1, dialog.voiListData.size());
        assertEquals("B", dialog.voiListData.get(0).getNode().getName());
        assertEquals(miAB(), dialog.voiListData.get(0).getValue(), EPS);
        assertTrue(edt(dialog.targetEntropy::getText), edt(dialog.targetEntropy::getText).startsWith("H(A) = 0.61"));
        // The pairs tab has one row, for B, with H(B) in column 3 and I(A; B) in column 4.
        tab(dialog, GarverenGUIConstants.get("VOI_Pairs"));
        calculate(dialog);
        JTable pairs = find(dialog, JTable.class).get(0);
        assertEquals(1, (int) edt(pairs::getRowCount));
        assertEquals(entropy(.41, .59), (Double) cell(pairs, 0, 3), EPS);
        assertEquals(miAB(), (Double) cell(pairs, 0, 4), EPS);
        noErrors();
    }

    /** H (.1 .9) -> E1, E2; the findings E1 = yes, E2 = yes conflict, and H = h1 explains them. */
    static final String CONFLICT = "class %s {\n"
            + " node H { states = (\"h1\" \"h2\"); }\n"
            + " node E1 { states = (\"yes\" \"no\"); }\n"
            + " node E2 { states = (\"yes\" \"no\"); }\n"
            + " potential (H) { data = (0.1 0.9); }\n"
            + " potential (E1 | H) { data = ((0.9 0.1) (0.2 0.8)); }\n"
            + " potential (E2 | H) { data = ((0.3 0.7) (0.9 0.1)); }\n"
            + "}\n";

    @Test
    public void conflictAnalysisMeasuresTheConflictAndFindsItsResolution() throws Exception {
        run(CONFLICT);
        ConflictDialog dialog = conflictsOfBothFindings();
        check(dialog, GarverenGUIConstants.get("VOI_No_Group"));
        calculate(dialog);
        // P(E1=yes) = .27, P(E2=yes) = .84, P(E1=yes, E2=yes) = .027 + .162 = .189
        double conf = Math.log(.27 * .84 / .189);
        assertEquals("conf(e) = " + GarverenGUIUtils.printDouble(conf, 4), edt(dialog.conflictText::getText));
        assertEquals(1, dialog.resolutionsListData.size());
        assertEquals("H", dialog.resolutionsListData.get(0).getNode().getName());
        noErrors();
    }

    /** After Recompile with the prior of H changed to (.5 .5), P(H = h1 | e) = .6 is measured against .5, too little to resolve conf(e) = .38. */
    @Test
    public void conflictAnalysisAfterRecompileUsesTheNewPriors() throws Exception {
        run(CONFLICT);
        // The prior is changed in the network panel's home domain, and Recompile carries it into
        // run mode. There, P(E1=yes) = .55, P(E2=yes) = .6 and the joint is .135 + .09 = .225, so
        // conf(e) = ln(.33 / .225).
        edt(() -> {
            ((DiscreteNode) network.getNetworkPanel().getHome().getNodeByName("H")).getTable().setData(new double[] {0.5, 0.5});
            return null;
        });
        press(network, GarverenGUIEventHandler.MENU_NETWORK_RecompileAction.class);
        ConflictDialog dialog = conflictsOfBothFindings();
        check(dialog, GarverenGUIConstants.get("VOI_No_Group"));
        calculate(dialog);
        assertEquals(0, dialog.resolutionsListData.size());
        noErrors();
    }

    @Test
    public void partialConflictsOfSomeFindingsKeepAllTheFindings() throws Exception {
        run(CONFLICT);
        ConflictDialog dialog = conflictsOfBothFindings();
        tab(dialog, GarverenGUIConstants.get("Partial_Conflicts"));
        edt(() -> {
            dialog.partialEvidenceList.setSelectedIndex(0);
            return null;
        });
        calculate(dialog);
        // the subsets are of the selected finding only; afterwards both findings are still entered
        assertTrue(node("E1").evidenceIsEntered());
        assertTrue(node("E2").evidenceIsEntered());
        // P(H = h1 | E1 = yes, E2 = yes) = .1 * .9 * .3 / .189
        assertEquals(.027 / .189, node("H").getBelief(0), EPS);
    }

    /** The conflict window's Help button shows the help page of that window. */
    @Test
    public void conflictAnalysisHelpShowsItsOwnPage() throws Exception {
        run(CONFLICT);
        evidence("E1", 0);
        click(Garveren.mainFrame.getConflictResolutionsNetworkMenuItem);
        ConflictDialog dialog = (ConflictDialog) window(ConflictDialog.class);
        press(dialog, GarverenGUIConstants.get("help_button"));
        HelpPanel help = (HelpPanel) window(HelpPanel.class);
        // The test polls until the viewer's page path ends with the dialog's own page under
        // /htmlhelp/, since the page need not be set when the window is found.
        waitUntil(() -> help.main.getPage() != null
                && help.main.getPage().getPath().endsWith("/htmlhelp/" + dialog.helpPage));
        noErrors();
    }

    /** A -> B -> C, and A -> D. */
    static final String CHAIN = "class %s {\n"
            + " node A { states = (\"yes\" \"no\"); }\n"
            + " node B { states = (\"yes\" \"no\"); }\n"
            + " node C { states = (\"yes\" \"no\"); }\n"
            + " node D { states = (\"yes\" \"no\"); }\n"
            + " potential (A) { data = (0.3 0.7); }\n"
            + " potential (B | A) { data = ((0.9 0.1) (0.2 0.8)); }\n"
            + " potential (C | B) { data = ((0.6 0.4) (0.5 0.5)); }\n"
            + " potential (D | A) { data = ((0.6 0.4) (0.5 0.5)); }\n"
            + "}\n";

    /** The canvas node of the name (on the event thread). */
    static Node guiNode(String name) {
        return network.getNetworkPanel().getNode(name);
    }

    @Test
    public void dSeparationAndMarkovBlanketMarkTheNodes() throws Exception {
        run(CHAIN);
        // B = yes is entered and A selected before d-separation. A is not marked itself, and B
        // shows its evidence.
        evidence("B", 0);
        selectOnCanvas("A");
        click(Garveren.mainFrame.dSeparationNetworkMenuItem);
        flushEdt();
        // given B, C is d-separated from A; D is d-connected to it
        assertTrue(edt(() -> guiNode("C").isDseparated()));
        assertFalse(edt(() -> guiNode("D").isDseparated()));
        assertFalse(edt(() -> guiNode("A").isDseparated()));
        assertTrue(edt(() -> guiNode("B").hasEvidence()));

        // A has no parents, and its children B and D have no other parents, so its Markov blanket
        // is B and D. A is shown in the same mode, and C keeps the normal mode.
        click(Garveren.mainFrame.markovBlanketNetworkMenuItem);
        flushEdt();
        for (String name : new String[] {"A", "B", "D"})
            assertEquals(name, Node.MARKOV_BLANKET_MODE, (int) edt(() -> guiNode(name).mode));
        assertEquals(Node.NORMAL_MODE, (int) edt(() -> guiNode("C").mode));
        noErrors();
    }

    @Test
    public void evidenceSensitivityTriesTheStatesOfTheInformationVariables() throws Exception {
        // B = no is entered and A is the target. One label must end with I(A; B) printed at the
        // preference precision, and the evidence must be back in force after the analysis.
        run(AB);
        evidence("B", 1);
        select("A");
        click(Garveren.mainFrame.seAnalysisMenuItem);
        Window dialog = window(GarverenGUIConstants.get("SE"));
        check(dialog, GarverenGUIConstants.get("VOI_No_Group"));
        calculate(dialog);
        String mi = GarverenGUIUtils.printDouble(miAB(), Garveren.mainFrame.preferences.precision);
        assertTrue(labels(dialog).toString(), labels(dialog).stream().anyMatch(l -> l.endsWith(" ) = " + mi)));
        // the evidence B = no is back: P(A = yes | B = no) = .03 / .59
        assertEquals(.03 / .59, node("A").getBelief(0), EPS);
        noErrors();
    }

    @Test
    public void discriminationWithAZeroPriorStateEndsTheProgress() throws Exception {
        // A's prior becomes (1, 0), and the discrimination asks about A = no, whose prior is 0.
        // The progress window must reach an enabled OK button, showing the run ended, and report
        // SE_prior_error.
        run(AB.replace("data = (0.3 0.7)", "data = (1 0)"));
        evidence("B", 0);
        select("A");
        click(Garveren.mainFrame.seAnalysisMenuItem);
        SEDialog dialog = (SEDialog) window(GarverenGUIConstants.get("SE"));
        tab(dialog, GarverenGUIConstants.get("SE_discrimination"));
        choose(dialog.bayesVarAlt, "A");
        edt(() -> {
            dialog.bayesState.setSelectedIndex(1); // A = no, whose prior is 0
            dialog.bayesStateAlt.setSelectedIndex(0);
            dialog.bayesEvidenceList.setSelectedIndex(0);
            return null;
        });
        calculate(dialog);
        Window progress = window(GarverenGUIConstants.get("Progress") + " ... ");
        waitUntil(() -> find(progress, javax.swing.JButton.class).stream()
                .anyMatch(b -> b.getText().equals(GarverenGUIConstants.get("OK_button")) && b.isEnabled()));
        assertEquals(GarverenGUIConstants.get("SE_prior_error"), error());
        press(progress, GarverenGUIConstants.get("OK_button"));
        flushEdt();
        noErrors();
    }

    /** Right-clicks the empty canvas and clicks the popup item whose action is of the class. */
    static void popup(Class<?> action) throws Exception {
        popup(network.getNetworkPanel(), 400, 400, action);
    }

    @Test
    public void linkStrengthShowsTheMutualInformationOnTheLinks() throws Exception {
        run(AB);
        NetworkPanel panel = network.getNetworkPanel();
        popup(GarverenGUIEventHandler.POPUP_MENU_edge_values_show_all.class);
        // show_all puts one text frame on the single link A-B, reading I(A; B) at the preference
        // precision.
        assertEquals(1, panel.linkEntropyList.size());
        LinkInfoFrame shown = panel.linkEntropyList.get(0);
        assertEquals(GarverenGUIUtils.printDouble(miAB(), Garveren.mainFrame.preferences.precision), edt(shown::getText));
        assertTrue(edt(shown::isShowing));

        // Symmetric mutual information sets the width to 1 + 10 * 2 I / (H(A) + H(B)) and hides
        // the text frame, and hide resets the width to 1.
        popup(GarverenGUIEventHandler.POPUP_MENU_edge_values_symmetric_mutual_info.class);
        Link link = panel.linkList.get(0);
        assertEquals(1 + 2 * miAB() / (entropy(.3, .7) + entropy(.41, .59)) * 10, link.getWidthScaling(), EPS);
        assertFalse(edt(shown::isShowing));
        popup(GarverenGUIEventHandler.POPUP_MENU_edge_values_hide.class);
        assertEquals(1, link.getWidthScaling(), EPS);
        noErrors();
    }

    /** X (.3 .7) -> Y (a noisy observation of X), Z (.5 .5); decision D observes Y and Z; U(D, X). */
    static final String LIMID = "class %s {\n"
            + " node X { states = (\"x1\" \"x2\"); }\n"
            + " node Y { states = (\"y1\" \"y2\"); }\n"
            + " node Z { states = (\"z1\" \"z2\"); }\n"
            + " decision D { states = (\"d1\" \"d2\"); }\n"
            + " utility U { }\n"
            + " potential (X) { data = (0.3 0.7); }\n"
            + " potential (Y | X) { data = ((0.8 0.2) (0.1 0.9)); }\n"
            + " potential (Z) { data = (0.5 0.5); }\n"
            + " potential (D | Y Z) { }\n"
            + " potential (U | D X) { data = ((10 0) (0 5)); }\n"
            + "}\n";
    /** MEU of LIMID: y1 (P .31) chooses d1 (EU 10 * .24), y2 (P .69) chooses d2 (EU 5 * .63). */
    static final double MEU = 10 * .24 + 5 * .63;

    static void selectOnCanvas(String name) throws Exception {
        edt(() -> {
            network.getNetworkPanel().selectNode(name);
            return null;
        });
    }

    @Test
    public void requisiteParentsAndAncestorsOfADecision() throws Exception {
        // U depends only on D and X, and of D's parents only Y carries news of X. So Y is
        // requisite, Z is not, and X, which is not D's parent, stays normal.
        run(LIMID);
        selectOnCanvas("D");
        click(Garveren.mainFrame.limidsRequisiteParentsMenuItem);
        flushEdt();
        assertEquals(Node.MINIMZE_LIMID_REQUISITE_MODE, (int) edt(() -> guiNode("Y").mode));
        assertEquals(Node.MINIMZE_LIMID_NOT_REQUISITE_MODE, (int) edt(() -> guiNode("Z").mode));
        assertEquals(Node.NORMAL_MODE, (int) edt(() -> guiNode("X").mode));

        // Requisite ancestors of D are X, Y and D itself, while Z stays normal.
        click(Garveren.mainFrame.limidsRequisiteAncestorsMenuItem);
        flushEdt();
        for (String name : new String[] {"X", "Y", "D"})
            assertEquals(name, Node.MINIMZE_LIMID_REQUISITE_MODE, (int) edt(() -> guiNode(name).mode));
        assertEquals(Node.NORMAL_MODE, (int) edt(() -> guiNode("Z").mode));
        noErrors();
    }

    @Test
    public void utilityAndDecisionSensitivity() throws Exception {
        run(LIMID);
        select("D");
        click(Garveren.mainFrame.utilitySensitivityMenuItem);
        Window dialog = window(UtilitySensitivityAnalysis.class);
        edt(() -> {
            // The first combo box picks the utility node U. After Add the dialog must list EU(Δ)
            // equal to MEU = 5.55.
            find(dialog, JComboBox.class).get(0).setSelectedItem("U");
            return null;
        });
        press(dialog, "Add");
        flushEdt();
        assertTrue(labels(dialog).toString(), labels(dialog).contains("EU(\u0394) = " + GarverenGUIUtils.printDouble(MEU, 6, true)));
        press(dialog, GarverenGUIConstants.get("CLOSE_BUTTON_LABEL"));
        flushEdt();

        // With Y = y1 entered, the score for Y has the smaller conditional EU, 3.15 / .69 ≈ 4.565,
        // as minimum and the larger, 2.4 / .31 ≈ 7.742, as maximum.
        evidence("Y", 0);
        select("D");
        click(Garveren.mainFrame.decisionSensitivityMenuItem);
        DecisionSensitivityDialog sensitivity = (DecisionSensitivityDialog) window(DecisionSensitivityDialog.class);
        edt(() -> {
            sensitivity.evidenceList.setSelectedIndex(0);
            return null;
        });
        calculate(sensitivity);
        // EU(d | y): y1 gives d1 10 * .24 / .31, y2 gives d2 5 * .63 / .69
        assertEquals(1, sensitivity.duListData.size());
        DecisionUtilityScore score = sensitivity.duListData.get(0);
        assertEquals("Y", score.getNode().getName());
        assertEquals(5 * .63 / .69, score.getMinValue(), EPS);
        assertEquals(10 * .24 / .31, score.getMaxValue(), EPS);
        noErrors();
    }

    @Test
    public void valueOfInformationForADecision() throws Exception {
        run(LIMID);
        select("D");
        click(Garveren.mainFrame.valueOfInformationAnalysisMenuItem);
        VOIDecisionDialog dialog = (VOIDecisionDialog) window(VOIDecisionDialog.class);
        check(dialog, GarverenGUIConstants.get("VOI_No_Group"));
        calculate(dialog);
        // X is the only variable not observed before D; knowing it gives EU .3 * 10 + .7 * 5
        assertEquals(1, dialog.voiListData.size());
        assertEquals("X", dialog.voiListData.get(0).getNode().getName());
        // Knowing X gives .3 * 10 + .7 * 5 = 6.5, so its value is 6.5 - 5.55 = .95.
        assertEquals(.3 * 10 + .7 * 5 - MEU, dialog.voiListData.get(0).getValue(), EPS);
        noErrors();
    }

    /** A bet on X: MEU .5 * 10 - .5 * 9.96 = .02, knowing X gives 10. */
    static final String BET = "class %s {\n"
            + " node X { states = (\"x1\" \"x2\"); }\n"
            + " decision D { states = (\"d1\" \"d2\"); }\n"
            + " utility U { }\n"
            + " potential (X) { data = (0.5 0.5); }\n"
            + " potential (D) { }\n"
            + " potential (U | D X) { data = ((10 -9.96) (-9.96 10)); }\n"
            + "}\n";

    @Test
    public void valueOfInformationChartOfAValueOfManyTimesTheMeu() throws Exception {
        run(BET);
        double meu = edt(() -> network.getBeliefBarPanel().getDomain().getExpectedUtility());
        assertEquals(.02, meu, 1e-6);
        // what Calculate of the dialog hands its chart: VOI 9.98 of X, and |MEU| as the step
        Vector<VOIScore> scores = new Vector<VOIScore>();
        DiscreteNode d = node("D");
        scores.add(new VOIScore(node("X"), d, 10 - meu));
        VOIResultPanel chart = edt(() -> new VOIResultPanel(d, network));
        chart.setSize(400, 100);
        chart.setResult(scores, 10 - meu, Math.abs(meu));
        Thread painter = new Thread(() -> chart.paint(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB).getGraphics()));
        painter.setDaemon(true);
        painter.start();
        painter.join(10000);
        assertFalse("painting the chart does not end", painter.isAlive());
    }

    /** Picks the node of the name in a combo box of node wrappers. */
    static void choose(JComboBox<?> box, String name) throws Exception {
        // Every item whose node has the name is selected, so with duplicate names the last one
        // wins. Items that are not NodeWrapper make the cast throw.
        edt(() -> {
            for (int i = 0; i < box.getItemCount(); i++)
                if (((GarverenAnalysisDialog.NodeWrapper) box.getItemAt(i)).node.getName().equals(name))
                    box.setSelectedIndex(i);
            return null;
        });
    }

    @Test
    public void correlationChartsTheConditionalAndTheSampledCounts() throws Exception {
        run(AB);
        click(Garveren.mainFrame.correlationNetworkMenuItem);
        Window dialog = window(CorrelationDialog.class);
        // The first combo box takes A and the second B, and chart cell (i, j) holds P(A = i | B =
        // j).
        choose(find(dialog, JComboBox.class).get(0), "A");
        choose(find(dialog, JComboBox.class).get(1), "B");
        calculate(dialog);
        IntervalChart chart = find(dialog, IntervalChart.class).get(0);
        // P(A | B): yes|yes = .27/.41, yes|no = .03/.59
        assertEquals(.27 / .41, edt(() -> chart.getValue(0, 0)), 1e-6);
        assertEquals(.03 / .59, edt(() -> chart.getValue(0, 1)), 1e-6);
        assertEquals(.56 / .59, edt(() -> chart.getValue(1, 1)), 1e-6);

        press(dialog, "Likelihood chi^2");
        calculate(dialog);
        IntervalChart counts = find(dialog, IntervalChart.class).get(0);
        // 2 x 2 states x 10 cases drawn
        assertEquals(40, edt(() -> counts.getValue(0, 0) + counts.getValue(0, 1) + counts.getValue(1, 0) + counts.getValue(1, 1)), 1e-6);
        noErrors();
    }

    @Test
    public void distanceComparesTwoOpenModels() throws Exception {
        // The other model differs only in A's prior, (.5, .5). Choosing it as the second model
        // fills the report.
        GarverenNetworkFrame other = openNet(AB.replace("0.3 0.7", "0.5 0.5"));
        openNet(AB);
        SwingUtilities.invokeLater(() -> Garveren.mainFrame.distanceNetworkMenuItem.doClick());
        Window dialog = window(GarverenGUIConstants.get("Distance_Analysis_Pick_Models"));
        GarverenDistancePanel panel = find(dialog, GarverenDistancePanel.class).get(0);
        edt(() -> {
            panel.select_model2.setSelectedItem(other);
            return null;
        });
        // only the tables of A differ
        double d = Math.sqrt(Math.pow(Math.sqrt(.3) - Math.sqrt(.5), 2) + Math.pow(Math.sqrt(.7) - Math.sqrt(.5), 2));
        String report = edt(panel.reportArea::getText);
        assertTrue(report, report.endsWith("D(M1, M2) = " + GarverenGUIUtils.printDouble(d, Garveren.mainFrame.preferences.precision)));
        press(dialog, UIManager.getString("OptionPane.okButtonText"));
        noErrors();
    }

    /** Continuous C ~ N(1, 1) and the interval node I with the states below and above 0. */
    static final String PMI = "class %s {\n"
            + " continuous node C { }\n"
            + " node I { states = (\"neg\" \"pos\"); subtype = interval; state_values = (-infinity 0 infinity); }\n"
            + " potential (C) { data = (normal (1, 1)); }\n"
            + " potential (I) { data = (0.5 0.5); }\n"
            + "}\n";

    @Test
    public void pmiLinkTransfersTheContinuousPosteriorToTheIntervalNode() throws Exception {
        openNet(PMI);
        selectOnCanvas("C");
        selectOnCanvas("I");
        click(Garveren.mainFrame.PMIActionNetworkMenuItem);
        flushEdt();
        assertTrue(edt(() -> network.getNetworkPanel().linkList.stream().anyMatch(l -> l instanceof CDVTLink)));
        assertEquals("C", edt(() -> guiNode("I").getAPINode().getAttribute("HR_CDVT_parent")));
        run();
        // P(C < 0) for N(1, 1) is 0.158655...
        assertEquals(0.1586552539, node("I").getBelief(0), 1e-4);
        noErrors();
    }

    /** Frequency F (0, 1, 2 with .5 .3 .2), cost L in [0, 10) or [10, 20) (.6 .4), occurrence O (true .75). */
    static final String LOSS = "class %s {\n"
            + " node F { states = (\"0\" \"1\" \"2\"); subtype = number; state_values = (0 1 2); }\n"
            + " node L { states = (\"low\" \"high\"); subtype = interval; state_values = (0 10 20); }\n"
            + " node O { states = (\"false\" \"true\"); subtype = boolean; }\n"
            + " potential (F) { data = (0.5 0.3 0.2); }\n"
            + " potential (L) { data = (0.6 0.4); }\n"
            + " potential (O) { data = (0.25 0.75); }\n"
            + "}\n";

    @Test
    public void convolutionAndXoiModelGiveTheTotalLoss() throws Exception {
        run(LOSS);
        selectOnCanvas("F");
        selectOnCanvas("L");
        click(Garveren.mainFrame.convolutionNetworkMenuItem);
        ConvolutionDialog convolution = (ConvolutionDialog) window(ConvolutionDialog.class);
        press(convolution, GarverenGUIConstants.get("CONVOLUTION_convolute"));
        flushEdt();
        // the sums in [0, 10): 0 (.5) and 5 (.3 * .6); in [10, 20): 15 (.3 * .4) and 10 (.2 * .6 * .6)
        double[] total = convolution.totalImpactDist.getValues();
        // total[0] = .68 and total[1] = .192.
        assertEquals(.5 + .3 * .6, total[0], EPS);
        assertEquals(.3 * .4 + .2 * .6 * .6, total[1], EPS);
        press(convolution, GarverenGUIConstants.get("OK_button"));
        noErrors();

        selectOnCanvas("O");
        click(Garveren.mainFrame.xoiModelNetworkMenuItem);
        XOIModelDialog xoi = (XOIModelDialog) window(XOIModelDialog.class);
        edt(() -> {
            // Zeros arise when O is false (.25) or O is true with F = 0 (.75 * .5). The mean is
            // .75 * E[F] * E[L] = .75 * .7 * 9 = 4.725. The tolerances .03 and .3 allow for
            // sampling error in 10000 draws.
            xoi.numSamples.setValue(10000);
            return null;
        });
        press(xoi, GarverenGUIConstants.get("CONVOLUTION_sample"));
        flushEdt();
        // per sample: O, then F occurrences of L (at the interval midpoints 5 and 15)
        assertEquals(10000, xoi.sampledValues.size());
        double zeros = xoi.sampledValues.stream().filter(v -> v == 0).count() / 10000.0;
        double mean = xoi.sampledValues.stream().mapToDouble(v -> v).average().getAsDouble();
        assertEquals(.25 + .75 * .5, zeros, .03);
        assertEquals(.75 * (.3 + 2 * .2) * (.6 * 5 + .4 * 15), mean, .3);
        // Uniform discretization followed by fit must leave exactly one distribution panel in the
        // loss panel.
        press(xoi, GarverenGUIConstants.get("Uniform_Discretization"));
        press(xoi, GarverenGUIConstants.get("CONVOLUTION_fit"));
        flushEdt();
        assertEquals(1, find(xoi.lossPanel, DistributionPanel.class).size());
        noErrors();
    }

    @Test
    public void xoiConvolutionBinsStayEvenWithANegativeImpact() throws Exception {
        // L's states become [-10, 0) and [0, 10). With four states and maximum 20, state values 1
        // to 5 must step by 20 / 4 from 0.
        run(LOSS.replace("state_values = (0 10 20)", "state_values = (-10 0 10)"));
        selectOnCanvas("F");
        selectOnCanvas("L");
        selectOnCanvas("O");
        click(Garveren.mainFrame.xoiModelNetworkMenuItem);
        XOIModelDialog xoi = (XOIModelDialog) window(XOIModelDialog.class);
        tab(xoi, GarverenGUIConstants.get("Convolution"));
        edt(() -> {
            xoi.numStates.setValue(4);
            xoi.maxValue.setText("20");
            return null;
        });
        press(xoi, GarverenGUIConstants.get("CONVOLUTION_convolute"));
        flushEdt();
        noErrors();
        // below 0, then four bins of 5 up to the maximum 20, then above it
        double[] bounds = {0, 5, 10, 15, 20};
        for (int i = 0; i < bounds.length; i++)
            assertEquals(bounds[i], xoi.totalImpact.getStateValue(i + 1), EPS);
    }
}
