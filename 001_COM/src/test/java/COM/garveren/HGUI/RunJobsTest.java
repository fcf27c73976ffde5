/*
 * Exercises a network window's run-mode commands on small models whose beliefs are worked out by
 * hand, so each assertion compares the shown belief bars with exact fractions. Each test starts
 * from a model put into run mode by run. It then drives menus, tool-bar buttons, dialogs or
 * monitors, and reads the beliefs back from the belief-bar tree through bars. The model strings
 * are templates whose %s takes the class name; ABC and CG are derived from AB by text replacement
 * that inserts nodes before its final closing brace. After every test, noErrorLeft requires that
 * no error is left over.
 */
package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import COM.garveren.HAPI.Domain;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The compile/run-mode jobs on a tiny model A -> B whose beliefs are worked out by
 * hand: P(A) = (.3, .7), P(B | A) = (.9, .1 | .2, .8), so P(B) = (.41, .59).
 */
public class RunJobsTest extends GuiTestBase {

    /** Weather W (rain .3, dry .7) unseen when deciding D (take, leave) the umbrella; U(take) = (70, 20), U(leave) = (0, 100). */
    static final String UMBRELLA = "class %s\n{\n"
            + "  node W { label = \"W\"; position = (100 100); states = (\"rain\" \"dry\"); }\n"
            + "  decision D { label = \"D\"; position = (200 100); states = (\"take\" \"leave\"); }\n"
            + "  utility U { label = \"U\"; position = (150 200); }\n"
            + "  potential (W) { data = (0.3 0.7); }\n"
            + "  potential (D) { }\n"
            + "  potential (U | D W) { data = ((70 20) (0 100)); }\n}\n";
    /** A -> B -> C with P(C | B) = (.7, .3 | .1, .9): two cliques, P(C) = (.346, .654). */
    static final String ABC = AB.replace("}\n}\n", "}\n"
            + "  node C { label = \"C\"; position = (100 300); states = (\"yes\" \"no\"); }\n"
            + "  potential (C | B) { data = ((0.7 0.3) (0.1 0.9)); }\n}\n");

    /** A -> X with X | A ~ N(0, 1) | N(2, 1); A and B carry the input-panel tag. */
    static final String CG = AB.replace("node A { label", "node A { HR_InputPanel = \"1\"; label")
            .replace("node B { label", "node B { HR_InputPanel = \"1\"; label")
            .replace("}\n}\n", "}\n"
            + "  continuous node X { label = \"X\"; position = (250 200); }\n"
            + "  potential (X | A) { data = (normal (0, 1) normal (2, 1)); }\n}\n");

    /**
     * This runs after every test, so a test that leaves an error behind fails even if its own
     * assertions passed.
     */
    @After
    public void noErrorLeft() throws Exception {
        noErrors();
    }

    /** Presses the network window's button (or tool-bar popup item) whose action is of the class and lets it run. */
    static void button(Class<?> action) throws Exception {
        press(network, action);
        // Errors are checked right after the press, so a failing action is reported at the step
        // that caused it.
        noErrors();
    }

    /** The beliefs the node list shows for the states of the node. */
    static double[] bars(String name) throws Exception {
        BeliefBarNode r = row(name);
        // Each child of the node's row is one state's bar, in state order, and the bar's
        // beliefValue is what is compared.
        return edt(() -> {
            double[] b = new double[r.getChildCount()];
            for (int i = 0; i < b.length; i++)
                b[i] = ((BeliefBarD) r.getChildAt(i)).beliefValue;
            return b;
        });
    }

    static void assertBeliefs(double[] expected, double[] actual) {
        // The lengths are compared first, so a missing or extra state fails before the per-state
        // comparisons, each of which is within EPS.
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++)
            assertEquals("state " + i, expected[i], actual[i], EPS);
    }

    @Test
    public void runModeCompilesAndShowsBeliefs() throws Exception {
        run(AB);
        assertTrue(edt(() -> network.getBeliefBarPanel().getDomain().isCompiled()));
        assertBeliefs(new double[] {0.3, 0.7}, bars("A"));
        // With no evidence, B shows its marginal .3·.9 + .7·.2 = .27 + .14 = .41 for its first
        // state.
        assertBeliefs(new double[] {0.41, 0.59}, bars("B"));
        // the status line tells the normalization constant and its logarithm, each after its label
        select("B", 0);
        // Entering B's first state makes the normalization constant P = .41, whose natural log is
        // -0.89159..., so the pattern fixes the first four decimals.
        String status = statusText();
        assertTrue(status, status.matches(" Sum Normal: 0\\.41, Sum Log Normal: -0\\.8915\\d*"));
        menu(GarverenGUIEventHandler.MENU_VIEW_Expand_Node_ListAction.class);
        assertTrue(expanded("A") && expanded("B"));
        menu(GarverenGUIEventHandler.MENU_VIEW_Collapse_Node_ListAction.class);
        assertTrue(!expanded("A") && !expanded("B"));
        // Edit leaves run mode and puts the canvas back in edit mode.
        menu(GarverenGUIEventHandler.MENU_NETWORK_EditAction.class);
        assertTrue(edt(() -> network.getNetworkPanel().isInEditMode()));
    }

    @Test
    public void recompileKeepsTheEvidence() throws Exception {
        run(AB);
        select("B", 0);
        // The domain is captured before recompiling, to show that a new domain replaces it and
        // that the old one is no longer alive.
        Domain before = edt(() -> network.getBeliefBarPanel().getDomain());
        button(GarverenGUIEventHandler.MENU_NETWORK_RecompileAction.class);
        assertTrue(edt(() -> network.getBeliefBarPanel().getDomain() != before && !before.isAlive()));
        // B's finding is carried into the new domain, so A still shows .27/.41 ≈ .659 and .14/.41
        // ≈ .341.
        assertTrue(node("B").evidenceIsEntered());
        assertBeliefs(new double[] {0.27 / 0.41, 0.14 / 0.41}, bars("A"));
    }

    @Test
    public void aModelThatDoesNotCompileStaysInEditMode() throws Exception {
        // a LIMID with a continuous node
        openNet(UMBRELLA.replace("}\n}\n", "}\n  continuous node X { label = \"X\"; position = (300 200); }\n"
                + "  potential (X) { data = (normal (0, 1)); }\n}\n"));
        // The compile is expected to fail: an error text is produced and the canvas stays in edit
        // mode.
        choose(GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction.class);
        assertTrue(error().length() > 0);
        assertTrue(edt(() -> network.getNetworkPanel().isInEditMode()));
    }

    @Test
    public void clickingAStateEntersEvidence() throws Exception {
        run(AB);
        select("B", 0);
        assertBeliefs(new double[] {1, 0}, bars("B"));
        // A's posterior is P(A, B first state) / P(B first state) = (.3·.9, .7·.2) / .41.
        assertBeliefs(new double[] {0.27 / 0.41, 0.14 / 0.41}, bars("A"));
    }

    @Test
    public void retractRemovesTheEvidenceOfTheSelectedNode() throws Exception {
        run(AB);
        select("A", 1);
        select("B", 0);
        assertBeliefs(new double[] {0, 1}, bars("A"));
        // Clicking B's row makes it the node Retract Node acts on. Only B's finding goes, so B
        // falls back to P(B | A=no) = (.2, .8) while A keeps (0, 1).
        click(row("B"), 1);
        menu(GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction.class);
        assertBeliefs(new double[] {0.2, 0.8}, bars("B"));
        assertBeliefs(new double[] {0, 1}, bars("A"));
        // Retract All retracts the nodes selected on the canvas
        edt(() -> {
            network.getNetworkPanel().deselectAllNodes();
            network.getNetworkPanel().selectNode("A");
            return null;
        });
        menu(GarverenGUIEventHandler.MENU_NETWORK_Retract_NodesAction.class);
        // With A retracted too, no evidence is left, and both nodes return to their priors.
        assertBeliefs(new double[] {0.3, 0.7}, bars("A"));
        assertBeliefs(new double[] {0.41, 0.59}, bars("B"));
    }

    @Test
    public void initializeClearsAllEvidence() throws Exception {
        run(AB);
        select("A", 1);
        select("B", 0);
        // Initialize removes both findings at once.
        menu(GarverenGUIEventHandler.MENU_NETWORK_InitializeAction.class);
        assertBeliefs(new double[] {0.3, 0.7}, bars("A"));
        assertBeliefs(new double[] {0.41, 0.59}, bars("B"));
        assertTrue(!node("A").evidenceIsEntered() && !node("B").evidenceIsEntered());
    }

    @Test
    public void maxPropagationShowsTheMostProbableConfiguration() throws Exception {
        run(AB);
        menu(GarverenGUIEventHandler.MENU_NETWORK_Prop_Max_NormalAction.class);
        // max over the joint (.27 .03 | .14 .56), scaled by the largest, .56
        assertBeliefs(new double[] {0.27 / 0.56, 1}, bars("A"));
        // B is traced the same way: max(.27, .14) = .27 and max(.03, .56) = .56, so B equals A.
        assertBeliefs(new double[] {0.27 / 0.56, 1}, bars("B"));
    }

    @Test
    public void likelihoodDialogEntersSoftEvidence() throws Exception {
        run(AB);
        // This makes A the selected node that the likelihood dialog acts on.
        click(row("A"), 2);
        likelihood("0.5", "OK_button");
        // Likelihood (1, .5) weighs A's (.3, .7) to (.3, .35), which sums to .65. B then gets .27
        // + .35·.2 = .34 and .03 + .35·.8 = .31, each over .65.
        assertBeliefs(new double[] {0.3 / 0.65, 0.35 / 0.65}, bars("A"));
        assertBeliefs(new double[] {0.34 / 0.65, 0.31 / 0.65}, bars("B"));
        // Cancel puts the findings back as they were
        likelihood("0.1", "cancel_button");
        // The stored finding of state no is still .5, not the .1 typed before Cancel.
        assertEquals(0.5, node("A").getEnteredFinding(1), EPS);
        assertBeliefs(new double[] {0.3 / 0.65, 0.35 / 0.65}, bars("A"));
    }

    /** Network > Enter Likelihood: the value for state "no" of the selected node, then the button. */
    void likelihood(String value, String buttonKey) throws Exception {
        choose(GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction.class);
        InsertLikelihoodPanel dialog = (InsertLikelihoodPanel) window(InsertLikelihoodPanel.class);
        edt(() -> {
            // a press right of the bars selects the state "no", the field then takes its likelihood
            dialog.scrollPaint.dispatchEvent(new java.awt.event.MouseEvent(dialog.scrollPaint, java.awt.event.MouseEvent.MOUSE_PRESSED,
                    0, 0, 200, 8 + 19 + 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
            dialog.enterValue.setText(value);
            return null;
        });
        // The button is found by the label GarverenGUIConstants returns for the key, and flushEdt
        // lets its action finish before errors are checked.
        press(dialog, GarverenGUIConstants.get(buttonKey));
        flushEdt();
        noErrors();
    }

    @Test
    public void monitorsShowBeliefsAndTakeEvidence() throws Exception {
        run(AB);
        // Both nodes are selected, and the toggle then yields two monitors, one for each.
        edt(() -> {
            network.getNetworkPanel().selectNode("A");
            network.getNetworkPanel().selectNode("B");
            return null;
        });
        button(GarverenGUIEventHandler.TOGGLE_Monitor_Windows.class);
        java.util.List<BeliefMonitor> monitors = edt(() -> find(network, BeliefMonitor.class));
        assertEquals(2, monitors.size());
        BeliefMonitor a = edt(() -> network.getNetworkPanel().getNode("A").monitor);
        assertTrue(edt(() -> a.isShowing()));
        // double-click the row of state "no" in A's monitor
        edt(() -> {
            javax.swing.JPanel bars = null;
            for (javax.swing.JPanel p : find(a, javax.swing.JPanel.class))
                if (p.getClass().getSimpleName().equals("BeliefMonitorDCPanel"))
                    bars = p;
            // getRow is private to BeliefMonitorDCPanel, so it is reached through reflection; y
            // steps down from 0 until it maps to row 1, state no.
            java.lang.reflect.Method getRow = bars.getClass().getDeclaredMethod("getRow", int.class, int.class);
            getRow.setAccessible(true);
            int y = 0;
            while ((Integer) getRow.invoke(bars, 10, y) != 1)
                y++;
            // A release with click count 2 one pixel inside that row enters A=no, which gives B =
            // P(B | A=no) = (.2, .8).
            bars.dispatchEvent(new java.awt.event.MouseEvent(bars, java.awt.event.MouseEvent.MOUSE_RELEASED,
                    0, 0, 10, y + 1, 2, false, java.awt.event.MouseEvent.BUTTON1));
            return null;
        });
        noErrors();
        assertBeliefs(new double[] {0, 1}, bars("A"));
        assertBeliefs(new double[] {0.2, 0.8}, bars("B"));
        // A second toggle hides A's monitor again.
        button(GarverenGUIEventHandler.TOGGLE_Monitor_Windows.class);
        assertTrue(edt(() -> !a.isShowing()));
    }

    @Test
    public void policiesAreUpdatedUniformStoredAndRecalled() throws Exception {
        run(UMBRELLA);
        BeliefBarNode d = row("D");
        // EU(take) = .3·70 + .7·20 = 21 + 14 = 35 and EU(leave) = .3·0 + .7·100 = 70, so the best
        // policy, leave, shows as D = (0, 1).
        assertEquals(35, ((BeliefBarD) d.getChildAt(0)).utilityValue, EPS);
        assertEquals(70, ((BeliefBarD) d.getChildAt(1)).utilityValue, EPS);
        assertBeliefs(new double[] {0, 1}, bars("D"));
        // The policy is stored and replaced by a uniform (.5, .5); after recalling it, a sum
        // propagation shows (0, 1) again.
        button(GarverenGUIEventHandler.MENU_NETWORK_Store_PoliciesAction.class);
        button(GarverenGUIEventHandler.MENU_NETWORK_Uniform_PoliciesAction.class);
        assertBeliefs(new double[] {0.5, 0.5}, bars("D"));
        button(GarverenGUIEventHandler.MENU_NETWORK_Recall_PoliciesAction.class);
        menu(GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_NormalAction.class);
        assertBeliefs(new double[] {0, 1}, bars("D"));
        // Starting again from the uniform policy, Update Policies recomputes the optimum and
        // reaches the same (0, 1).
        button(GarverenGUIEventHandler.MENU_NETWORK_Uniform_PoliciesAction.class);
        menu(GarverenGUIEventHandler.MENU_NETWORK_Update_PoliciesAction.class);
        assertBeliefs(new double[] {0, 1}, bars("D"));
    }

    @Test
    public void simulateEntersASampledCase() throws Exception {
        run(ABC);
        // Simulate enters one sampled case, so each node afterwards has evidence and a chosen
        // state; the sampled states are not checked.
        menu(GarverenGUIEventHandler.MENU_NETWORK_SimulateAction.class);
        for (String n : new String[] {"A", "B", "C"})
            assertTrue(n, node(n).evidenceIsEntered() && node(n).getSelectedState() >= 0);
    }

    @Test
    public void reportBeliefsToTheLogAndExportThemToADataFrame() throws Exception {
        run(ABC);
        menu(GarverenGUIEventHandler.MENU_VIEW_Report_BeliefsAction.class);
        String log = read(edt(() -> network.getLogFile()));
        // P(C=yes) = .41·.7 + .59·.1 = .287 + .059 = .346, logged in the form name: state=value.
        assertTrue(log, log.contains("C: yes=0.346"));
        menu(GarverenGUIEventHandler.MENU_VIEW_Export_BeliefsAction.class);
        COM.garveren.DataTool.DataMatrixFrame data = edt(() -> {
            for (COM.garveren.DataTool.DataMatrixFrame f : Garveren.mainFrame.getDataFrames())
                if (f.getTitle().endsWith(": Exported Beliefs-" + network.getShortFileName()))
                    return f;
            return null;
        });
        assertNotNull(data);
        COM.garveren.HAPI.DataSet ds = data.matrix().getDataSet();
        java.util.Map<String, Double> row = new java.util.HashMap<>();
        // The first row is mapped by column name; three nodes with two states each give six
        // columns of the form P(node=state).
        for (int c = 0; c < ds.getNumberOfColumns(); c++)
            row.put(ds.getColumnName(c), Double.parseDouble(ds.getDataItem(0, c)));
        assertEquals(6, row.size());
        assertEquals(0.346, row.get("P(C=yes)"), 0.005); // printed with the preferred precision
        assertEquals(0.3, row.get("P(A=yes)"), 0.005);
        // The frame is closed and disposed so that it does not remain open.
        edt(() -> {
            data.closeOrMinimize();
            data.dispose();
            return null;
        });
    }

    @Test
    public void junctionTreeAndEliminationOrder() throws Exception {
        run(ABC);
        menu(GarverenGUIEventHandler.MENU_VIEW_Show_JunctionTreeAction.class);
        JunctionForest forest = edt(() -> network.getJunctionForest());
        assertNotNull(forest);
        assertEquals(2, (int) edt(() -> forest.getSelectedTree().getNumberOfCliques()));
        // the zoom out button shows its own icon, not the zoom in one
        assertTrue(((javax.swing.ImageIcon) forest.zoomOut.getIcon()).getDescription().endsWith(GarverenIcons.MAGNIFY_MINUS.getValue()));
        edt(() -> {
            // The junction forest's window is closed before the elimination order is saved.
            javax.swing.SwingUtilities.getWindowAncestor(forest).dispose();
            return null;
        });
        File order = new File(Files.createTempDirectory("order").toFile(), "order.num");
        choose(GarverenGUIEventHandler.MENU_NETWORK_Save_Elimination_OrderAction.class);
        chooseFile(order);
        noErrors();
        // The file holds the node names separated by spaces; they are sorted because only the set
        // of names is checked, not their order.
        String[] names = read(order).trim().split(" ");
        java.util.Arrays.sort(names);
        assertEquals("[A, B, C]", java.util.Arrays.toString(names));
    }

    @Test
    public void collapsingTheSelectedNodeKeepsItSelected() throws Exception {
        run(AB);
        BeliefBarNode a = row("A");
        // click(a, 2) toggles the row, so it is first expanded if needed, and the next toggle must
        // collapse it while the tree keeps the same row selected.
        if (!expanded("A"))
            click(a, 2);
        click(a, 2);
        assertFalse(expanded("A"));
        assertSame(a, edt(() -> network.getBeliefBarPanel().tree.getSelected()));
    }

    @Test
    public void continuousFindingDialogEntersAValue() throws Exception {
        run(CG);
        edt(() -> {
            // CG's tagged nodes open an input panel, which is closed before the belief tree is
            // used.
            network.closeInputPanelFrame();
            return null;
        });
        BeliefBarNode x = row("X");
        click(x, 2);
        // Opening X's row and then its first child brings up the continuous-finding dialog.
        click((BeliefBarNode) x.getChildAt(0), 2);
        InsertContinuousFindingPanel dialog = (InsertContinuousFindingPanel) window(InsertContinuousFindingPanel.class);
        edt(() -> {
            dialog.enterValue.setText("0");
            return null;
        });
        press(dialog, GarverenGUIConstants.get("CONTINUOUSFINDING_enter_evidence"));
        flushEdt();
        noErrors();
        // At X = 0 the density is ∝ e^0 = 1 under N(0, 1) for A=yes and ∝ e^-(0-2)²/2 = e^-2 under
        // N(2, 1) for A=no; the shared factor cancels.
        double no = 0.7 * Math.exp(-2);
        assertBeliefs(new double[] {0.3 / (0.3 + no), no / (0.3 + no)}, bars("A"));
    }

    @Test
    public void theKeptMonitorCurveIsReadOnTheWindowItWasDrawnOn() throws Exception {
        run("class %s {\n continuous node C { }\n potential (C) { data = (normal (1, 1)); }\n}\n");
        COM.garveren.HAPI.ContinuousChanceNode c = edt(() -> (COM.garveren.HAPI.ContinuousChanceNode) network.getBeliefBarPanel().getDomain().getNodeByName("C"));
        // The model is built directly on the domain's node, so its curves are checked without any
        // monitor window.
        ContinuousChanceNodeMonitorModel model = new ContinuousChanceNodeMonitorModel(c);
        model.recompute(1, 2); // the monitor's SD boxes set 1 left and 1 right of the mean
        // The curve at 1.5 is drawn for the window set by recompute(1, 2). After the plain
        // recompute, oldFunction must give the same value for the same leading arguments.
        double drawn = model.function(1.5, 1, 1, 0, 100);
        model.recompute(); // the next update keeps this curve as the grey old one
        assertEquals(drawn, model.oldFunction(1.5, 1, 1, 0), 1e-9);
        noErrors();
    }

    /** A monitor graph of a deviation of 0.0001 around 0 has ticks under 0.001 apart; drawing them goes on past 0 and ends. */
    @Test
    public void theMonitorGraphOfATinyDeviationAroundZeroIsDrawn() throws Exception {
        // A variance of 0.00000001 gives a standard deviation of 0.0001.
        run("class %s {\n HR_Monitor_OpenGraph = \"1\";\n continuous node C { }\n potential (C) { data = (normal (0, 0.00000001)); }\n}\n");
        BeliefMonitor monitor = edt(() -> new BeliefMonitor(network.getNetworkPanel().getNode("C"), network));
        // laid out as on the screen, then drawn off the event thread, which a hang would freeze
        javax.swing.JPanel graph = edt(() -> {
            for (java.awt.Container c : find(monitor, java.awt.Container.class))
                c.doLayout();
            return ((BeliefMonitor.BeliefMonitorCCPanel) monitor.panel).graphPainter;
        });
        // The graph is printed into an off-screen image of its laid-out size.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(graph.getWidth(), graph.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.concurrent.FutureTask<Object> drawing = new java.util.concurrent.FutureTask<Object>(() -> {
            graph.print(image.getGraphics());
            return null;
        });
        // As a daemon, the painter thread cannot hold the JVM open if the drawing hangs, and get
        // gives up after 20 seconds with a TimeoutException.
        Thread painter = new Thread(drawing);
        painter.setDaemon(true);
        painter.start();
        drawing.get(20, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void inputPanelOpensForTaggedNodesAndEntersEvidence() throws Exception {
        run(CG);
        // A and B carry HR_InputPanel, so after run the input panel must be showing.
        InputPanelFrame input = edt(() -> network.inputPanelFrame);
        assertTrue(edt(() -> input.isShowing()));
        press(input, "[+]");
        flushEdt();
        // After [+], the panel holds one WidgetStateSelect for each tagged node, two here.
        java.util.List<WidgetStateSelect> widgets = edt(() -> find(input, WidgetStateSelect.class));
        assertEquals(2, widgets.size());
        edt(() -> {
            // the widgets come in node-name order: A, B
            find(widgets.get(1), javax.swing.JComboBox.class).get(0).setSelectedIndex(0);
            return null;
        });
        noErrors();
        // Index 0 of B's box enters B's first state, which gives A the same posterior as in
        // clickingAStateEntersEvidence.
        assertBeliefs(new double[] {0.27 / 0.41, 0.14 / 0.41}, bars("A"));
        edt(() -> {
            network.closeInputPanelFrame();
            return null;
        });
    }
}
