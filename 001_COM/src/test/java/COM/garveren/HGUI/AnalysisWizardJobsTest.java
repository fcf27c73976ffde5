/*
 * Drives the parameter sensitivity, hidden node, analysis and feature selection wizards from their
 * menu items on small networks, then checks the numbers they show or write back against values
 * worked out in each test. Each test opens a network, clicks a menu item, finds the wizard window,
 * sets controls inside edt(...) blocks, presses buttons by their localized labels and calls
 * flushEdt before reading results. The static helpers load and spin are shared steps for the
 * data-driven wizards, and HIDDEN is the model of the hidden-node test. Every test ends with
 * noErrors.
 */
package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;

import org.junit.Test;

/**
 * The analysis wizards of the Wizards menu, run from the program's menus on
 * tiny models whose numbers the tests work out by hand.
 */
public class AnalysisWizardJobsTest extends GuiTestBase {

    @Test
    public void parameterSensitivityGivesTheSensitivityFunction() throws Exception {
        run(AB);
        click(Garveren.mainFrame.sensitivityWizardsMenuItem);
        ParameterSensitivityWizard wizard = (ParameterSensitivityWizard) window(ParameterSensitivityWizard.class);
        PsPanel panel = wizard.pspPanel;
        edt(() -> {
            // Both variables are chosen before flushEdt so the panel builds its table for the
            // parameter variable before the test picks a cell in it.
            panel.hypoVariableCombo.setSelectedIndex(1);
            panel.paraVariableCombo.setSelectedIndex(0);
            return null;
        });
        flushEdt();
        // a click on the cell P(A = yes) = .3 draws P(B = yes) as a function of it: .7 t + .2
        GenericTable cpt = find(wizard, GenericTable.class).get(0);
        edt(() -> {
            // Selecting row 0 in the last column is the cell choice the comment above describes.
            cpt.changeSelection(0, cpt.getColumnCount() - 1, false, false);
            return null;
        });
        // The result table is recognised by its shape: 9 columns, the SA_Alfa header at column 4,
        // and one row. waitUntil polls because the table appears only after the selection is
        // handled.
        JTable row = waitUntil(() -> {
            for (JTable t : find(wizard, JTable.class))
                if (t.getColumnCount() == 9 && t.getColumnName(4).equals(GarverenGUIConstants.get("SA_Alfa")) && t.getRowCount() == 1)
                    return t;
            return null;
        });
        double[] abcd = new double[4];
        // Columns 4 to 7 hold the coefficients a, b, c, d of (a t + b) / (c t + d). The ratio is
        // checked at t = 0, .3 and 1; for example, t = .3 must give .7 * .3 + .2 = .41.
        for (int i = 0; i < 4; i++) {
            int column = 4 + i;
            abcd[i] = edt(() -> (Double) row.getValueAt(0, column));
        }
        for (double t : new double[] {0, .3, 1})
            assertEquals(.7 * t + .2, (abcd[0] * t + abcd[1]) / (abcd[2] * t + abcd[3]), EPS);
        // Column 2 must hold the entry's current value .3, and column 3 the resulting P(B = yes) =
        // .41. Column 8 is checked against .7, the slope of .7 t + .2.
        assertEquals(.3, (Double) edt(() -> row.getValueAt(0, 2)), EPS);
        assertEquals(.41, (Double) edt(() -> row.getValueAt(0, 3)), EPS);
        assertEquals(.7, (Double) edt(() -> row.getValueAt(0, 8)), EPS);
        noErrors();
    }

    @Test
    public void adoptingAConstraintSuggestionForAnEntryOfOneRescalesItsZeroSiblings() throws Exception {
        // P(B = yes | A = yes) = 1, so P(B = yes) = .3 + .7 * .2 = .44; P(B = yes) <= .37 asks for
        // that entry to be at most .23 / .3, and its sibling P(B = no | A = yes) gets the rest
        run("class %s\n{\n"
                + "  node A { states = (\"yes\" \"no\"); }\n"
                + "  node B { states = (\"yes\" \"no\"); }\n"
                + "  potential (A) { data = (0.3 0.7); }\n"
                + "  potential (B | A) { data = ((1 0) (0.2 0.8)); }\n}\n");
        click(Garveren.mainFrame.sensitivityWizardsMenuItem);
        ParameterSensitivityWizard wizard = (ParameterSensitivityWizard) window(ParameterSensitivityWizard.class);
        ConstraintsPanel panel = wizard.constraintsPanel;
        tab(wizard, GarverenGUIConstants.get("PSW_Tab_Constraints"));
        // Node combo index 1, constraint combo index 2 and bound 0.37 together set up the
        // constraint P(B = yes) <= .37 named above.
        edt(() -> {
            ((JComboBox<?>) EditJobsTest.field(panel, "node1Combo")).setSelectedIndex(1);
            ((JComboBox<?>) EditJobsTest.field(panel, "constraint1Combo")).setSelectedIndex(2);
            ((JTextField) EditJobsTest.field(panel, "constraint1Field")).setText("0.37");
            return null;
        });
        press(panel, GarverenGUIConstants.get("PSW_Compute"));
        // Among the suggestion rows, the one whose column 1 holds 1.0 is the entry P(B = yes | A =
        // yes). That row is selected so that Adopt acts on it.
        waitUntil(() -> {
            for (JTable t : find(panel, JTable.class))
                for (int r = 0; r < t.getRowCount(); r++)
                    if (Double.valueOf(1).equals(t.getValueAt(r, 1))) {
                        t.setRowSelectionInterval(r, r);
                        return t;
                    }
            return null;
        });
        press(panel, GarverenGUIConstants.get("PSW_Adopt"));
        flushEdt();
        // Solving .3 x + .7 * .2 <= .37 gives x <= .23 / .3, about .767. The A = yes row of B's
        // table becomes that bound and 1 minus it, so the sibling that was 0 takes about .233.
        DiscreteNode nb = node("B");
        double[] b = edt(() -> nb.getTable().getData());
        assertEquals(.23 / .3, b[0], 1e-6);
        assertEquals(1 - .23 / .3, b[1], 1e-6);
        noErrors();
    }

    /** Presses the analyzer's button that loads data, names the file in the loader and accepts the data. */
    static void load(Window analyzer, String button, File file) throws Exception {
        press(analyzer, GarverenGUIConstants.get(button));
        loadData(file);
        press(window("Data"), "Ok");
        // Flushing lets the accepted data reach the wizard before the caller reads any results.
        flushEdt();
    }

    /**
     * Sets the JSpinner at position index, in the order find returns the spinners of c, to value.
     */
    static void spin(Container c, int index, int value) throws Exception {
        edt(() -> {
            find(c, JSpinner.class).get(index).setValue(value);
            return null;
        });
    }

    /** H (hidden) -> A, B; every table learns from data (experience counts 0: no prior). */
    static final String HIDDEN = "class %s {\n"
            + " node H { states = (\"h1\" \"h2\"); }\n"
            + " node A { states = (\"yes\" \"no\"); }\n"
            + " node B { states = (\"yes\" \"no\"); }\n"
            + " potential (H) { data = (0.5 0.5); experience = (0); }\n"
            + " potential (A | H) { data = ((0.6 0.4) (0.3 0.7)); experience = (0 0); }\n"
            + " potential (B | H) { data = ((0.6 0.4) (0.3 0.7)); experience = (0 0); }\n"
            + "}\n";

    @Test
    public void hiddenNodeAnalyzerScoresTheStateCountsOfTheHiddenNode() throws Exception {
        openNet(HIDDEN);
        click(Garveren.mainFrame.hiddenNodeAnalyzerMenuItem);
        Window analyzer = window(HiddenNodeAnalyzer.class);
        // A = yes in 4 of 10 cases, B = yes in 5
        load(analyzer, "AW_Data_database", write("cases.csv", "A,B", "yes,yes", "yes,yes", "yes,yes", "yes,no", "no,yes", "no,yes", "no,no", "no,no", "no,no", "no,no"));
        // one state for H leaves A and B independent: their tables become the frequencies
        tab(analyzer, GarverenGUIConstants.get("HNA_Tab_setup"));
        // All three spinners are set to 1, the one-state case the comment above relies on.
        spin(analyzer, 0, 1);
        spin(analyzer, 1, 1);
        spin(analyzer, 2, 1);
        press(analyzer, GarverenGUIConstants.get("HNA_None"));
        tab(analyzer, GarverenGUIConstants.get("HNA_Tab_run"));
        // The ll button and then the button labelled like the run tab are pressed in this order
        // before the scores are read.
        press(analyzer, GarverenGUIConstants.get("HNA_ll"));
        press(analyzer, GarverenGUIConstants.get("HNA_Tab_run"));
        flushEdt();
        noErrors();
        // With H single-valued, each table becomes its frequencies: A contributes 4 log .4 + 6 log
        // .6, and B (5 yes, 5 no) contributes 10 log .5. The other score columns subtract log 10
        // and 2. These are two free parameters (one per table) times half of log of 10 cases, and
        // the parameter count itself.
        double ll = 4 * Math.log(.4) + 6 * Math.log(.6) + 10 * Math.log(.5);
        JTable scores = find(analyzer, JTable.class).get(1);
        assertEquals(1, (int) edt(scores::getRowCount));
        assertEquals(ll, (Double) edt(() -> scores.getValueAt(0, 1)), 1e-6);
        assertEquals(ll - Math.log(10), (Double) edt(() -> scores.getValueAt(0, 2)), 1e-6);
        assertEquals(ll - 2, (Double) edt(() -> scores.getValueAt(0, 3)), 1e-6);
        // Applying writes the chosen state count back to the network, so H must end with one
        // state.
        press(analyzer, GarverenGUIConstants.get("apply_button"));
        flushEdt();
        assertEquals(1, edt(() -> ((DiscreteNode) network.getNetworkPanel().getHome().getNodeByName("H")).getNumberOfStates()).intValue());
        noErrors();
    }

    @Test
    public void analysisWizardScoresSimulatedCases() throws Exception {
        run(AB);
        click(Garveren.mainFrame.analysisWizardsMenuItem);
        Window wizard = window(GarverenGUIConstants.get("AW_Title"));
        List<JTextField> fields = find(tab(wizard, GarverenGUIConstants.get("AW_Tab_sample")), JTextField.class);
        edt(() -> {
            // Asks for 20 cases, the count that the case total and the score penalties below
            // depend on.
            fields.get(0).setText("20");
            fields.get(1).setText("0");
            return null;
        });
        press(wizard, GarverenGUIConstants.get("AW_Sample_simulate"));
        flushEdt();
        noErrors();
        // the log-likelihood of the 20 complete cases drawn, by P(A, B)
        Domain d = edt(() -> network.getBeliefBarPanel().getDomain());
        DiscreteNode a = node("A"), b = node("B");
        assertEquals(20, edt(d::getNumberOfCases).intValue());
        // Each case adds log P(A, B), read from JOINT at index 2 * state of A + state of B. For
        // example, A = no and B = yes gives states (1, 0), which is index 2.
        double ll = 0;
        for (int c = 0; c < 20; c++) {
            int i = c;
            ll += Math.log(JOINT[edt(() -> 2 * a.getCaseState(i) + b.getCaseState(i))]);
        }
        List<JTextArea> scores = find(tab(wizard, GarverenGUIConstants.get("AW_Tab_scores")), JTextArea.class);
        // The three text areas hold ll minus 3, ll minus 1.5 log 20, and ll itself. The 3 is the
        // number of free parameters: one for A and two for B given A. The 1.5 log 20 is half of
        // those 3 times log of 20 cases.
        assertEquals(ll - 3, Double.parseDouble(edt(scores.get(0)::getText)), 1e-6);
        assertEquals(ll - 1.5 * Math.log(20), Double.parseDouble(edt(scores.get(1)::getText)), 1e-6);
        assertEquals(ll, Double.parseDouble(edt(scores.get(2)::getText)), 1e-6);
        // Closing the wizard removes the simulated cases from the domain, which the case count of
        // 0 confirms.
        press(wizard, GarverenGUIConstants.get("MISCELLANEOUS_Close"));
        flushEdt();
        assertEquals(0, edt(d::getNumberOfCases).intValue());
        noErrors();
    }

    @Test
    public void analysisWizardGivesTheAreaUnderTheROCCurve() throws Exception {
        run(AB);
        click(Garveren.mainFrame.analysisWizardsMenuItem);
        Window wizard = window(GarverenGUIConstants.get("AW_Title"));
        tab(wizard, GarverenGUIConstants.get("AW_Tab_data_acquisition"));
        // P(B = yes | A) is .9 for the case with B = yes and .2 for the one with B = no: both ranked right
        load(wizard, "AW_Data_select_file", write("cases.csv", "A,B", "yes,yes", "no,no"));
        noErrors();
        Component accuracy = tab(wizard, GarverenGUIConstants.get("AW_Tab_accuracy"));
        // The label is found by the text the AUC format gives for an empty argument. It is then
        // compared in full with the value 1 printed to 5 places, since both cases are ranked
        // right.
        String prefix = GarverenGUIConstants.get("str_AUC_ARG0", new String[] {""});
        assertEquals(GarverenGUIConstants.get("str_AUC_ARG0", new String[] {GarverenGUIUtils.printDouble(1, 5)}),
                edt(() -> find(accuracy, JLabel.class).stream().map(JLabel::getText).filter(t -> t != null && t.startsWith(prefix)).findFirst().orElse(null)));
        noErrors();
    }

    @Test
    public void featureSelectionAnalyzerTestsTheFeaturesAgainstTheTarget() throws Exception {
        openNet("class %s {\n"
                + " node T { states = (\"yes\" \"no\"); }\n"
                + " node X { states = (\"a\" \"b\" \"c\"); }\n"
                + " potential (T) { data = (0.5 0.5); }\n"
                + " potential (X) { data = (0.3 0.3 0.4); }\n"
                + "}\n");
        click(Garveren.mainFrame.featureSelectionAnalyzerMenuItem);
        FeatureSelectionAnalyzer analyzer = (FeatureSelectionAnalyzer) window(FeatureSelectionAnalyzer.class);
        // counts of X = a, b, c: 3, 1, 1 with T = yes and 1, 2, 2 with T = no
        load(analyzer, "AW_Data_database", write("cases.csv", "T,X", "yes,a", "yes,a", "yes,a", "yes,b", "yes,c", "no,a", "no,b", "no,b", "no,c", "no,c"));
        tab(analyzer, GarverenGUIConstants.get("FSA_Tab_run"));
        press(analyzer, GarverenGUIConstants.get("FSA_Tab_run"));
        flushEdt();
        noErrors();
        // G2 with (2 - 1) * (3 - 1) degrees of freedom, whose p-value is exp(-G2 / 2)
        double[][] n = {{3, 1, 1}, {1, 2, 2}};
        double[] x = {4, 3, 3};
        double g2 = 0;
        for (double[] row : n)
            for (int j = 0; j < 3; j++)
                g2 += 2 * row[j] * Math.log(row[j] * 10 / (5 * x[j]));
        assertEquals(1, (int) edt(analyzer.resultsTable::getRowCount));
        // The expected p-value is printed at the preference precision and parsed back to Double,
        // so it must equal the rounded value in the table exactly.
        assertEquals(Double.valueOf(GarverenGUIUtils.printDouble(Math.exp(-g2 / 2), Garveren.mainFrame.preferences.precision)),
                edt(() -> analyzer.resultsTable.getValueAt(0, 1)));
        noErrors();
    }
}
