/*
 * Drives the program's learning dialogs and wizards the way a user would, on small data files the
 * test writes, and checks the networks and tables they produce against numbers worked out by hand.
 * Each test opens or runs a network, chooses a menu action, finds the window it opens, presses its
 * buttons by their translated labels, then lets queued GUI work finish with flushEdt and checks
 * that no error was shown before asserting. The helpers build the case lines (times, concat), load
 * a file into a setup pane (selectData), name the links of a result in a fixed order (links), and
 * find the window a job created by comparing against the frames recorded in networksBefore
 * (newFrame). Every Swing read or change goes through edt so it runs on the event thread.
 */
package COM.garveren.HGUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import COM.garveren.HAPI.NetworkModel;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

/**
 * The learning jobs on data files written by the test, with results
 * worked out by hand.
 */
public class LearningJobsTest extends GuiTestBase {

    /**
     * Runs after every test, passing or not, with the same check the tests use after their own
     * steps.
     */
    @After
    public void noErrorLeft() throws Exception {
        noErrors();
    }

    /** The network window the job opened. */
    GarverenNetworkFrame newFrame() throws Exception {
        // The list is copied on the event thread so it is not read while the GUI changes it; the
        // first frame absent from networksBefore is the one the job opened.
        for (GarverenNetworkFrame f : edt(() -> new ArrayList<>(GarverenGUIFrame.getNetworkFrames())))
            if (!networksBefore.contains(f))
                return f;
        // When every open frame was already there before the test, the selected frame is taken
        // instead.
        return edt(() -> Garveren.mainFrame.getSelectedNetworkFrame());
    }

    /** The lines repeated n times each, in order. */
    static String[] times(int n, String... lines) {
        // Copies of one line stay next to each other: times(2, "a", "b") gives a, a, b, b, not a,
        // b, a, b.
        List<String> all = new ArrayList<>();
        for (String l : lines)
            for (int i = 0; i < n; i++)
                all.add(l);
        return all.toArray(new String[0]);
    }

    /**
     * The header comes first, then the parts in order; concat("A,B", times(4, "yes,yes"), times(1,
     * "yes,no", "no,yes"), times(4, "no,no")) gives the header and ten cases.
     */
    static String[] concat(String header, String[]... parts) {
        List<String> all = new ArrayList<>();
        all.add(header);
        for (String[] p : parts)
            all.addAll(java.util.Arrays.asList(p));
        return all.toArray(new String[0]);
    }

    /** Chooses the data file in the setup pane (its Select File button) and closes the data view it then shows. */
    static void selectData(Window pane, File f) throws Exception {
        // Loading shows a data view that has to be closed before the pane's OK can be pressed.
        press(pane, GarverenGUIConstants.get("EMLearning_select_file"));
        loadData(f);
        closeDataView();
    }

    /** Closes the modal data view the setup panes show after loading. */
    static void closeDataView() throws Exception {
        // The view is found by its title and disposed on the event thread, as Swing requires.
        Window view = window("Data");
        edt(() -> {
            view.dispose();
            return null;
        });
    }

    /** The links of the model as "parent->child" strings, sorted. */
    static List<String> links(NetworkModel m) throws Exception {
        // A node with two parents adds two strings; sorting makes the result independent of node
        // order, so a list can be compared as one string.
        List<String> all = new ArrayList<>();
        for (COM.garveren.HAPI.Node n : m.getNodes())
            for (COM.garveren.HAPI.Node p : n.getParents())
                all.add(p.getName() + "->" + n.getName());
        java.util.Collections.sort(all);
        return all;
    }

    /** Structural learning with the algorithm of the label on the data; returns the setup pane. */
    StructuralLearningSetupPane learnStructure(File f, String algorithm) throws Exception {
        // The algorithm is picked by matching each radio button's text to the translated label;
        // with no match nothing is clicked and the pane keeps its default.
        choose(GarverenGUIEventHandler.MENU_FILE_Structural_LearningAction.class);
        StructuralLearningSetupPane pane = (StructuralLearningSetupPane) window(StructuralLearningSetupPane.class);
        edt(() -> {
            for (JRadioButton b : find(pane, JRadioButton.class))
                if (b.getText().equals(GarverenGUIConstants.get(algorithm)))
                    b.doClick();
            return null;
        });
        // The data is chosen after the algorithm, and OK is pressed only once the data view is
        // closed.
        selectData(pane, f);
        press(pane, GarverenGUIConstants.get("OK_button"));
        flushEdt();
        noErrors();
        // The pane is returned so a caller can check that it closed.
        return pane;
    }

    @Test
    public void structuralLearningFindsTheDependences() throws Exception {
        // A always equals B and C always equals D, the two pairs independent
        File f = write("cases.dat", concat("A,B,C,D", times(10, "y,y,y,y", "y,y,n,n", "n,n,y,y", "n,n,n,n")));
        learnStructure(f, "PC_LABEL");
        NetworkModel learned = newFrame().getNetworkPanel().getHome();
        assertEquals(4, learned.getNodes().size());
        List<String> links = links(learned);
        assertEquals(2, links.size());
        assertTrue(links.toString(), links.contains("A->B") || links.contains("B->A"));
        assertTrue(links.toString(), links.contains("C->D") || links.contains("D->C"));
        // NPC leaves both links ambiguous: the window shows them in the panel that settles them
        StructuralLearningSetupPane pane = learnStructure(f, "NPC_LABEL");
        assertTrue(edt(() -> !pane.isShowing()));
        // The NPC result is the selected frame, where the panel with OK and Help buttons asks the
        // user to settle the directions.
        GarverenNetworkFrame npc = edt(() -> Garveren.mainFrame.getSelectedNetworkFrame());
        PronelContainer pronel = edt(() -> find(npc, PronelContainer.class).get(0));
        assertTrue(edt(() -> pronel.ok.isShowing() && pronel.help.isShowing()));
        // Done settles them and shows the learned network
        press(pronel, GarverenGUIConstants.get("str_done"));
        flushEdt();
        noErrors();
        // Settling keeps both links, only their directions are chosen.
        assertEquals(2, links(npc.getNetworkPanel().getHome()).size());
    }

    /** AB with experience tables of count 0 (no prior weight) on both. */
    static final String AB_EXPERIENCE = AB.replace("data = (0.3 0.7); }", "data = (0.3 0.7); experience = (0); }")
            .replace("data = ((0.9 0.1) (0.2 0.8)); }", "data = ((0.9 0.1) (0.2 0.8)); experience = (0 0); }");

    @Test
    public void structuralLearningRefusesABadSignificanceLevel() throws Exception {
        // Two cases are enough, since the level is refused before any learning starts.
        File f = write("bad.dat", "A,B", "y,y", "n,n");
        choose(GarverenGUIEventHandler.MENU_FILE_Structural_LearningAction.class);
        StructuralLearningSetupPane pane = (StructuralLearningSetupPane) window(StructuralLearningSetupPane.class);
        selectData(pane, f);
        // A negative number and a non-number both give the same error, and the pane stays open for
        // another try.
        for (String level : new String[] {"-0.1", "x"}) {
            edt(() -> {
                pane.significanceLevel.setText(level);
                return null;
            });
            press(pane, GarverenGUIConstants.get("OK_button"));
            assertEquals(GarverenGUIConstants.get("EMLearning_bad_number_value"), error());
            assertTrue(edt(() -> pane.isShowing()));
        }
        // Cancel closes the pane without learning.
        press(pane, GarverenGUIConstants.get("cancel_button"));
        flushEdt();
        assertTrue(edt(() -> !pane.isShowing()));
    }

    @Test
    public void emWizardLearnsTheTablesFromTheCases() throws Exception {
        // The experience counts of 0 let EM learn from the cases alone, with no weight on the
        // tables' current numbers.
        GarverenNetworkFrame net = openNet(AB_EXPERIENCE);
        // Ten cases, five with A = yes (4 yes,yes and 1 yes,no), so P(A = yes) = 5/10 = 0.5; given
        // A = yes, B = yes in 4 of 5 (0.8); given A = no, B = yes in 1 of 5 (0.2).
        File f = write("ab.dat", concat("A,B", times(4, "yes,yes"), times(1, "yes,no", "no,yes"), times(4, "no,no")));
        choose(GarverenGUIEventHandler.MENU_WIZARDS_EMLearningAction.class);
        Window wizard = window(BetterLearningWizard.class);
        press(wizard, GarverenGUIConstants.get("WIZARDS_DATA_PANEL_Load_File"));
        loadData(f);
        flushEdt();
        // data -> prior distributions -> EM learning; Next on the last page learns, Finish closes
        for (int i = 0; i < 3; i++) {
            press(wizard, WizardConstants.next);
            flushEdt();
        }
        noErrors();
        press(wizard, WizardConstants.finish);
        flushEdt();
        noErrors();
        assertTrue(edt(() -> !wizard.isShowing()));
        NetworkModel m = net.getNetworkPanel().getHome();
        assertArrayEquals(new double[] {0.5, 0.5}, m.getNodeByName("A").getTable().getData(), EPS);
        // B's table is read row by row, one row per state of A with yes first: 0.8, 0.2 for A =
        // yes and 0.2, 0.8 for A = no.
        assertArrayEquals(new double[] {0.8, 0.2, 0.2, 0.8}, m.getNodeByName("B").getTable().getData(), EPS);
    }

    /** Whether Network > Learning > EM Learning and its action are enabled. */
    static boolean emLearningEnabled() throws Exception {
        flushEdt();
        // Both the menu item and its action must be enabled, since either one alone could let the
        // command through.
        return edt(() -> Garveren.mainFrame.emLearningNetworkMenuItem.isEnabled() && Garveren.mainFrame.emLearningNetworkMenuItem.getAction().isEnabled());
    }

    @Test
    public void emLearningLearnsTheTablesFromTheCases() throws Exception {
        // AB has no experience tables, so EM learning stays off for it.
        openNet(AB);
        assertFalse("no experience tables", emLearningEnabled());
        GarverenNetworkFrame net = openNet(AB_EXPERIENCE);
        assertTrue(emLearningEnabled());
        File f = write("ab.dat", concat("A,B", times(4, "yes,yes"), times(1, "yes,no", "no,yes"), times(4, "no,no")));
        choose(GarverenGUIEventHandler.MENU_NETWORK_EM_LearningAction.class);
        // The EM setup pane has no class of its own here and is found by its title.
        Window pane = window(GarverenGUIConstants.get("EMLearning"));
        selectData(pane, f);
        press(pane, GarverenGUIConstants.get("OK_button"));
        flushEdt();
        noErrors();
        assertTrue(edt(() -> !pane.isShowing()));
        NetworkModel m = net.getNetworkPanel().getHome();
        assertArrayEquals(new double[] {0.5, 0.5}, m.getNodeByName("A").getTable().getData(), EPS);
        assertArrayEquals(new double[] {0.8, 0.2, 0.2, 0.8}, m.getNodeByName("B").getTable().getData(), EPS);
        // After learning, the status line reports the log-likelihood of the data.
        String status = statusText();
        assertTrue(status, status.contains(GarverenGUIConstants.get("EMLearning_log_likelihood")));
        // In run mode the command is off again even though the network has experience tables.
        run();
        assertFalse("run mode", emLearningEnabled());
    }

    @Test
    public void adaptationUpdatesTheTablesWithTheEvidence() throws Exception {
        // Experience (10 10) gives B a count of 10 for each state of A, so its A = yes row stands
        // for 9 cases with B = yes and 1 with B = no.
        run(AB.replace("data = ((0.9 0.1) (0.2 0.8)); }", "data = ((0.9 0.1) (0.2 0.8)); experience = (10 10); }"));
        // State 0 of each node is yes, so the evidence is A = yes, B = yes.
        select("A", 0);
        select("B", 0);
        menu(GarverenGUIEventHandler.MENU_NETWORK_AdaptationAction.class);
        // n = 10 + 1 cases with A = yes, of which 9 + 1 had B = yes; A = no is untouched
        double[] b = {10 / 11.0, 1 / 11.0, 0.2, 0.8};
        assertArrayEquals(b, node("B").getTable().getData(), EPS);
        // Only the count of the row that had evidence grows: 10 + 1 = 11 for A = yes, 10 for A =
        // no.
        assertArrayEquals(new double[] {11, 10}, ((COM.garveren.HAPI.DiscreteChanceNode) node("B")).getExperienceTable().getData(), EPS);
        // the run-mode Edit button writes the adapted tables back to the model
        edt(() -> {
            for (javax.swing.AbstractButton e : network.runButtons)
                if (GarverenNetworkFrame.EDIT_ACTION.equals(e.getActionCommand()))
                    e.doClick();
            return null;
        });
        noErrors();
        // Back in edit mode, the model holds the adapted table and not the one it had before
        // running.
        assertTrue(edt(() -> network.getNetworkPanel().isInEditMode()));
        assertArrayEquals(b, network.getNetworkPanel().getHome().getNodeByName("B").getTable().getData(), EPS);
    }

    @Test
    public void adaptationWizardAdaptsTheTablesToTheCasesOfAFile() throws Exception {
        run(AB.replace("data = ((0.9 0.1) (0.2 0.8)); }", "data = ((0.9 0.1) (0.2 0.8)); experience = (10 10); }"));
        // One case, A = yes, B = yes, the same evidence as in the menu adaptation above, so the
        // expected table is the same.
        File f = write("cases.dat", "A,B", "yes,yes");
        choose(GarverenGUIEventHandler.MENU_WIZARDS_AdaptAction.class);
        Window wizard = window(GarverenGUIConstants.get("ADAPTWIZ_dialog_title"));
        press(wizard, GarverenGUIConstants.get("ADAPTWIZ_data_panel_add_data"));
        chooseFile(f);
        // data and experience tables -> begin -> adaptation: Run, then Done when the case is processed
        for (int i = 0; i < 2; i++) {
            press(wizard, GarverenGUIConstants.get("MISCELLANEOUS_Next"));
            flushEdt();
        }
        // Help shows the help of the adaptation step
        press(wizard, GarverenGUIConstants.get("str_help"));
        closeWindow(window(HelpPanel.class));
        press(wizard, GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_run_button"));
        String done = GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_done");
        // The run ends later, so the test waits until a button labelled Done is enabled before
        // pressing it.
        waitUntil(() -> find(wizard, javax.swing.AbstractButton.class).stream().anyMatch(b -> done.equals(b.getText()) && b.isEnabled()));
        press(wizard, done);
        flushEdt();
        noErrors();
        assertTrue(edt(() -> !wizard.isShowing()));
        // as for Network > Learning > Adaptation with the evidence A = yes, B = yes, written back to the model
        assertArrayEquals(new double[] {10 / 11.0, 1 / 11.0, 0.2, 0.8},
                network.getNetworkPanel().getHome().getNodeByName("B").getTable().getData(), EPS);
    }

    @Test
    public void adaptationWizardSkipsAnInconsistentCase() throws Exception {
        // The A = yes row of B is (1 0), so B = no has probability 0 when A = yes and the case
        // yes,no cannot occur.
        run(AB.replace("data = ((0.9 0.1) (0.2 0.8)); }", "data = ((1 0) (0.2 0.8)); experience = (10 10); }"));
        // B = no is impossible with A = yes: the first case is inconsistent and skipped
        File f = write("cases.dat", "A,B", "yes,no", "yes,yes");
        choose(GarverenGUIEventHandler.MENU_WIZARDS_AdaptAction.class);
        Window wizard = window(GarverenGUIConstants.get("ADAPTWIZ_dialog_title"));
        press(wizard, GarverenGUIConstants.get("ADAPTWIZ_data_panel_add_data"));
        chooseFile(f);
        press(wizard, GarverenGUIConstants.get("MISCELLANEOUS_Next"));
        flushEdt();
        // also record the marginals with each case's evidence, and watch their plot
        press(wizard, GarverenGUIConstants.get("ADAPTWIZ_begin_panel_prior_marg_and_evidence"));
        flushEdt();
        press(wizard, GarverenGUIConstants.get("MISCELLANEOUS_Next"));
        flushEdt();
        tab(wizard, GarverenGUIConstants.get("ADAPTWIZ_adapt_prior_evidence_title"));
        press(wizard, GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_run_button"));
        String done = GarverenGUIConstants.get("ADAPTWIZ_adapt_panel_done");
        // The wait also ends when an error window appears, so a failure shows up as an error and
        // not as a timeout.
        waitUntil(() -> find(wizard, javax.swing.AbstractButton.class).stream().anyMatch(b -> done.equals(b.getText()) && b.isEnabled())
                || java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof GarverenGUIError && w.isShowing()));
        noErrors();
        // The skipped case is reported in an alert that must be dismissed before Done is pressed.
        Window skipped = window(GarverenGUIConstants.get("str_alert"));
        assertEquals(GarverenGUIConstants.get("adapt_inconsistent"), edt(() -> find(skipped, javax.swing.JOptionPane.class).get(0).getMessage()));
        press(skipped, UIManager.getString("OptionPane.okButtonText"));
        press(wizard, done);
        flushEdt();
        noErrors();
        // only the case A = yes, B = yes was learned
        assertArrayEquals(new double[] {11, 10}, ((COM.garveren.HAPI.DiscreteChanceNode) node("B")).getExperienceTable().getData(), EPS);
    }

    @Test
    public void nbFineTuningMovesTheTablesTowardsTheMisclassifiedCase() throws Exception {
        // C has a uniform prior and P(x1 | c1) = 0.4, P(x1 | c2) = 0.6, so for X = x1 the model
        // favours c2 by 0.6 to 0.4, while the case says c1.
        run("class %s\n{\n"
                + "  node C { label = \"C\"; position = (100 100); states = (\"c1\" \"c2\"); }\n"
                + "  node X { label = \"X\"; position = (100 200); states = (\"x1\" \"x2\"); }\n"
                + "  potential (C) { data = (0.5 0.5); }\n"
                + "  potential (X | C) { data = ((0.4 0.6) (0.6 0.4)); }\n}\n");
        // the case (c1, x1) is classified c2 by the model
        File f = write("nb.csv", "C,X", "c1,x1");
        choose(GarverenGUIEventHandler.MENU_FILE_NBFineTuningAction.class);
        NBFineTuningSetupPane pane = (NBFineTuningSetupPane) window(NBFineTuningSetupPane.class);
        edt(() -> {
            // C is chosen as the class node whose predictions are tuned.
            pane.nodeStrings.setSelectedItem("C");
            return null;
        });
        press(pane, GarverenGUIConstants.get("NBFineTuning_select_file"));
        chooseFile(f);
        press(pane, GarverenGUIConstants.get("NBFineTuning_start"));
        Window done = window(javax.swing.UIManager.getString("OptionPane.messageDialogTitle"));
        assertEquals(GarverenGUIConstants.get("NBFineTuning_success"), edt(() -> find(done, javax.swing.JOptionPane.class).get(0).getMessage()));
        // The success dialog, the preprocessing frame and the pane are all closed so no window is
        // left over for the next test.
        edt(() -> {
            done.dispose();
            pane.preProcessingFrame.closeOrMinimize();
            pane.preProcessingFrame.dispose();
            pane.dispose();
            return null;
        });
        // one step of the default rate .01 towards the largest and the smallest P(x1 | c), rows normalized
        double[] x = {0.402 / 1.002, 0.6 / 1.002, 0.598 / 0.998, 0.4 / 0.998};
        assertArrayEquals(x, node("X").getTable().getData(), EPS);
    }

    @Test
    public void tanLearningLinksTheTargetToAllAndTheRestAsATree() throws Exception {
        // In these four cases C fixes Y (c1 with y1, c2 with y2), while X takes both values with
        // each class.
        tanLearning(write("tan.dat", "C,X,Y", "\"c1\",\"x1\",\"y1\"", "\"c2\",\"x2\",\"y2\"", "\"c1\",\"x2\",\"y1\"", "\"c2\",\"x1\",\"y2\""));
    }

    @Test
    public void tanLearningReadsADataFileEndingInAnEmptyLine() throws Exception {
        // The same cases followed by an empty string, so the file ends in an empty line that must
        // not be read as a case.
        tanLearning(write("tan.dat", "C,X,Y", "\"c1\",\"x1\",\"y1\"", "\"c2\",\"x2\",\"y2\"", "\"c1\",\"x2\",\"y1\"", "\"c2\",\"x1\",\"y2\"", ""));
    }

    /** TAN learning of the data file f with root X and target C links C to all and X to Y. */
    private void tanLearning(File f) throws Exception {
        choose(GarverenGUIEventHandler.MENU_FILE_TAN_LearningAction.class);
        TanLearningSetupPane pane = (TanLearningSetupPane) window(TanLearningSetupPane.class);
        press(pane, GarverenGUIConstants.get("TANLearning_select_file"));
        chooseFile(f);
        edt(() -> {
            // X is the root of the tree over the non-target nodes, and C is the target that
            // becomes a parent of each of them.
            pane.rootNodeSelector.setSelectedItem("X");
            pane.targetNodeSelector.setSelectedItem("C");
            return null;
        });
        press(pane, GarverenGUIConstants.get("OK_button"));
        flushEdt();
        noErrors();
        NetworkModel learned = newFrame().getNetworkPanel().getHome();
        // With the links sorted, C->X and C->Y come from the target and X->Y is the tree rooted at
        // X.
        assertEquals("[C->X, C->Y, X->Y]", links(learned).toString());
    }

    @Test
    public void structureWizardLearnsANetworkFromTheData() throws Exception {
        // A equals B in every case, and each (A, C) pair appears ten times, so C depends on
        // neither.
        File f = write("wiz.dat", concat("A,B,C", times(10, "y,y,y", "y,y,n", "n,n,y", "n,n,n")));
        choose(GarverenGUIEventHandler.MENU_WIZARDS_SLAction.class);
        BetterLearningWizard wizard = (BetterLearningWizard) window(BetterLearningWizard.class);
        press(wizard, GarverenGUIConstants.get("WIZARDS_DATA_PANEL_Load_File"));
        loadData(f);
        flushEdt();
        // summary, feature selection, constraints, structure (NPC), uncertainties, dependences; Next on the last page finishes
        for (int i = 0; i < 10 && edt(() -> wizard.isShowing()); i++) {
            press(wizard, WizardConstants.next);
            flushEdt();
            noErrors();
        }
        assertTrue(edt(() -> !wizard.isShowing()));
        NetworkModel learned = newFrame().getNetworkPanel().getHome();
        assertEquals(3, learned.getNodes().size());
        List<String> links = links(learned);
        // Only the A, B dependence is found, in either direction; C is left without links.
        assertEquals(1, links.size());
        assertTrue(links.toString(), links.get(0).equals("A->B") || links.get(0).equals("B->A"));
    }
}
