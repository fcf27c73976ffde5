package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Test;

/**
 * The compile/run-mode jobs (gaps/jobs_resources.md §2.4) on a tiny model A -> B whose beliefs
 * are worked out by hand: P(A) = (.3, .7), P(B | A) = (.9, .1 | .2, .8), so P(B) = (.41, .59).
 */
public class RunJobsTest extends GuiTestBase {

    static final double EPS = 1e-9;
    static final String AB = "class %s\n{\n"
            + "  node A { label = \"A\"; position = (100 100); states = (\"yes\" \"no\"); }\n"
            + "  node B { label = \"B\"; position = (100 200); states = (\"yes\" \"no\"); }\n"
            + "  potential (A) { data = (0.3 0.7); }\n"
            + "  potential (B | A) { data = ((0.9 0.1) (0.2 0.8)); }\n}\n";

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

    GarverenNetworkFrame frame;

    /** Opens the model text (with %s for its class name) as a .net file in a new network window. */
    static GarverenNetworkFrame openNet(String net) throws Exception {
        File dir = Files.createTempDirectory("run").toFile();
        File f = new File(dir, "m" + System.nanoTime() + ".net");
        Files.write(f.toPath(), String.format(net, f.getName().replace(".net", "")).getBytes(StandardCharsets.UTF_8));
        assertTrue(edt(() -> Garveren.mainFrame.createNetworkFrames(f)));
        return edt(() -> Garveren.mainFrame.getSelectedNetworkFrame());
    }

    GarverenNetworkFrame open(String net) throws Exception {
        return frame = openNet(net);
    }

    @After
    public void close() throws Exception {
        noErrors();
        closeFrame(frame);
    }

    /** Closes the network window without a save prompt. */
    static void closeFrame(GarverenNetworkFrame f) throws Exception {
        if (f != null)
            edt(() -> {
                f.getNetworkPanel().setUnsavedCheckSum();
                f.doCloseWindow();
                return null;
            });
    }

    /** Fails with the message of any error dialog showing (and closes it). */
    static void noErrors() throws Exception {
        flushEdt();
        String msg = edt(() -> {
            String m = null;
            for (Window w : Window.getWindows())
                if (w instanceof GarverenGUIError && w.isShowing()) {
                    m = ((GarverenGUIError) w).message;
                    w.dispose();
                }
            return m;
        });
        if (msg != null)
            fail("error dialog: " + msg);
    }

    /** Waits for the error dialog, closes it and returns its message. */
    static String error() throws Exception {
        GarverenGUIError e = (GarverenGUIError) window(GarverenGUIError.class);
        String m = e.message;
        edt(() -> {
            e.dispose();
            return null;
        });
        flushEdt();
        return m;
    }

    /** Clicks the menu-bar item whose action is of the class, and lets it run. */
    static void menu(Class<?> action) throws Exception {
        JMenuItem item = edt(() -> findItem(Garveren.mainFrame.getJMenuBar(), action));
        assertNotNull("no menu item " + action.getSimpleName(), item);
        edt(() -> {
            item.doClick();
            return null;
        });
        flushEdt();
    }

    static JMenuItem findItem(Component c, Class<?> action) {
        if (c instanceof JMenuItem && action.isInstance(((JMenuItem) c).getAction()))
            return (JMenuItem) c;
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof java.awt.Container ? ((java.awt.Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            JMenuItem found = findItem(child, action);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Clicks the menu-bar item whose action is of the class later, for items that open a modal dialog. */
    static void menuLater(Class<?> action) throws Exception {
        JMenuItem item = edt(() -> findItem(Garveren.mainFrame.getJMenuBar(), action));
        assertNotNull("no menu item " + action.getSimpleName(), item);
        javax.swing.SwingUtilities.invokeLater(item::doClick);
    }

    /** Presses the network window's button (or tool-bar popup item) whose action is of the class. */
    void button(Class<?> action) throws Exception {
        edt(() -> {
            java.util.List<javax.swing.AbstractButton> all = find(frame, javax.swing.AbstractButton.class);
            all.addAll(frame.runButtons);
            for (javax.swing.AbstractButton b : all)
                if (action.isInstance(b.getAction()) && b.isEnabled()) {
                    b.doClick();
                    return null;
                }
            fail("no button " + action.getSimpleName());
            return null;
        });
        noErrors();
    }

    DiscreteNode node(String name) throws Exception {
        return edt(() -> (DiscreteNode) frame.getBeliefBarPanel().getDomain().getNodeByName(name));
    }

    /** Opens the model and switches to run mode through Network > Run Mode. */
    void run(String net) throws Exception {
        open(net);
        menu(GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction.class);
        noErrors();
        assertTrue(edt(() -> !frame.getNetworkPanel().isInEditMode()));
    }

    /** The node-list row of the node. */
    BeliefBarNode row(String name) throws Exception {
        return edt(() -> {
            BeliefBarNode root = (BeliefBarNode) frame.getBeliefBarPanel().tree.getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++)
                if (((BeliefBarNode) root.getChildAt(i)).getNode().getName().equals(name))
                    return (BeliefBarNode) root.getChildAt(i);
            return null;
        });
    }

    /** The beliefs the node list shows for the states of the node. */
    double[] bars(String name) throws Exception {
        BeliefBarNode r = row(name);
        return edt(() -> {
            double[] b = new double[r.getChildCount()];
            for (int i = 0; i < b.length; i++)
                b[i] = ((BeliefBarD) r.getChildAt(i)).beliefValue;
            return b;
        });
    }

    /** Clicks (count times) the node-list row of the tree node, as the mouse does (later, as it may open a dialog). */
    void click(BeliefBarNode n, int count) throws Exception {
        BeliefBarTree tree = edt(() -> frame.getBeliefBarPanel().tree);
        java.awt.Rectangle r = edt(() -> tree.getPathBounds(new javax.swing.tree.TreePath(n.getPath())));
        javax.swing.SwingUtilities.invokeLater(() -> tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, r.x + 5, r.y + r.height / 2, count, false, java.awt.event.MouseEvent.BUTTON1)));
        noErrors();
    }

    /** Double-clicks the state's bar in the node list (expanding the node first). */
    void select(String name, int state) throws Exception {
        BeliefBarNode r = row(name);
        if (!expanded(name))
            click(r, 2);
        click((BeliefBarNode) r.getChildAt(state), 2);
    }

    boolean expanded(String name) throws Exception {
        BeliefBarNode r = row(name);
        return edt(() -> frame.getBeliefBarPanel().tree.isExpanded(new javax.swing.tree.TreePath(r.getPath())));
    }

    static void assertBeliefs(double[] expected, double[] actual) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++)
            assertEquals("state " + i, expected[i], actual[i], EPS);
    }

    @Test
    public void runModeCompilesAndShowsBeliefs() throws Exception {
        run(AB);
        assertTrue(edt(() -> frame.getBeliefBarPanel().getDomain().isCompiled()));
        assertBeliefs(new double[] {0.3, 0.7}, bars("A"));
        assertBeliefs(new double[] {0.41, 0.59}, bars("B"));
        menu(GarverenGUIEventHandler.MENU_VIEW_Expand_Node_ListAction.class);
        assertTrue(expanded("A") && expanded("B"));
        menu(GarverenGUIEventHandler.MENU_VIEW_Collapse_Node_ListAction.class);
        assertTrue(!expanded("A") && !expanded("B"));
        menu(GarverenGUIEventHandler.MENU_NETWORK_EditAction.class);
        assertTrue(edt(() -> frame.getNetworkPanel().isInEditMode()));
    }

    @Test
    public void recompileKeepsTheEvidence() throws Exception {
        run(AB);
        select("B", 0);
        Domain before = edt(() -> frame.getBeliefBarPanel().getDomain());
        button(GarverenGUIEventHandler.MENU_NETWORK_RecompileAction.class);
        assertTrue(edt(() -> frame.getBeliefBarPanel().getDomain() != before && !before.isAlive()));
        assertTrue(node("B").evidenceIsEntered());
        assertBeliefs(new double[] {0.27 / 0.41, 0.14 / 0.41}, bars("A"));
    }

    @Test
    public void aModelThatDoesNotCompileStaysInEditMode() throws Exception {
        // a LIMID with a continuous node
        open(UMBRELLA.replace("}\n}\n", "}\n  continuous node X { label = \"X\"; position = (300 200); }\n"
                + "  potential (X) { data = (normal (0, 1)); }\n}\n"));
        menu(GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction.class);
        assertTrue(error().length() > 0);
        assertTrue(edt(() -> frame.getNetworkPanel().isInEditMode()));
    }

    @Test
    public void clickingAStateEntersEvidence() throws Exception {
        run(AB);
        select("B", 0);
        assertBeliefs(new double[] {1, 0}, bars("B"));
        assertBeliefs(new double[] {0.27 / 0.41, 0.14 / 0.41}, bars("A"));
    }

    @Test
    public void retractRemovesTheEvidenceOfTheSelectedNode() throws Exception {
        run(AB);
        select("A", 1);
        select("B", 0);
        assertBeliefs(new double[] {0, 1}, bars("A"));
        click(row("B"), 1);
        menu(GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction.class);
        assertBeliefs(new double[] {0.2, 0.8}, bars("B"));
        assertBeliefs(new double[] {0, 1}, bars("A"));
        // Retract All retracts the nodes selected on the canvas
        edt(() -> {
            frame.getNetworkPanel().deselectAllNodes();
            frame.getNetworkPanel().selectNode("A");
            return null;
        });
        menu(GarverenGUIEventHandler.MENU_NETWORK_Retract_NodesAction.class);
        assertBeliefs(new double[] {0.3, 0.7}, bars("A"));
        assertBeliefs(new double[] {0.41, 0.59}, bars("B"));
    }

    @Test
    public void initializeClearsAllEvidence() throws Exception {
        run(AB);
        select("A", 1);
        select("B", 0);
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
        assertBeliefs(new double[] {0.27 / 0.56, 1}, bars("B"));
    }

    @Test
    public void likelihoodDialogEntersSoftEvidence() throws Exception {
        run(AB);
        click(row("A"), 2);
        likelihood("0.5", "OK_button");
        assertBeliefs(new double[] {0.3 / 0.65, 0.35 / 0.65}, bars("A"));
        assertBeliefs(new double[] {0.34 / 0.65, 0.31 / 0.65}, bars("B"));
        // Cancel puts the findings back as they were
        likelihood("0.1", "cancel_button");
        assertEquals(0.5, node("A").getEnteredFinding(1), EPS);
        assertBeliefs(new double[] {0.3 / 0.65, 0.35 / 0.65}, bars("A"));
    }

    /** Network > Enter Likelihood: the value for state "no" of the selected node, then the button. */
    void likelihood(String value, String buttonKey) throws Exception {
        menuLater(GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction.class);
        InsertLikelihoodPanel dialog = (InsertLikelihoodPanel) window(InsertLikelihoodPanel.class);
        edt(() -> {
            // a press right of the bars selects the state "no", the field then takes its likelihood
            dialog.scrollPaint.dispatchEvent(new java.awt.event.MouseEvent(dialog.scrollPaint, java.awt.event.MouseEvent.MOUSE_PRESSED,
                    0, 0, 200, 8 + 19 + 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
            dialog.enterValue.setText(value);
            return null;
        });
        press(dialog, GarverenGUIConstants.get(buttonKey));
        flushEdt();
        noErrors();
    }

    @Test
    public void monitorsShowBeliefsAndTakeEvidence() throws Exception {
        run(AB);
        edt(() -> {
            frame.getNetworkPanel().selectNode("A");
            frame.getNetworkPanel().selectNode("B");
            return null;
        });
        button(GarverenGUIEventHandler.TOGGLE_Monitor_Windows.class);
        java.util.List<BeliefMonitor> monitors = edt(() -> find(frame, BeliefMonitor.class));
        assertEquals(2, monitors.size());
        BeliefMonitor a = edt(() -> frame.getNetworkPanel().getNode("A").monitor);
        assertTrue(edt(() -> a.isShowing()));
        // double-click the row of state "no" in A's monitor
        edt(() -> {
            javax.swing.JPanel bars = null;
            for (javax.swing.JPanel p : find(a, javax.swing.JPanel.class))
                if (p.getClass().getSimpleName().equals("BeliefMonitorDCPanel"))
                    bars = p;
            java.lang.reflect.Method getRow = bars.getClass().getDeclaredMethod("getRow", int.class, int.class);
            getRow.setAccessible(true);
            int y = 0;
            while ((Integer) getRow.invoke(bars, 10, y) != 1)
                y++;
            bars.dispatchEvent(new java.awt.event.MouseEvent(bars, java.awt.event.MouseEvent.MOUSE_RELEASED,
                    0, 0, 10, y + 1, 2, false, java.awt.event.MouseEvent.BUTTON1));
            return null;
        });
        noErrors();
        assertBeliefs(new double[] {0, 1}, bars("A"));
        assertBeliefs(new double[] {0.2, 0.8}, bars("B"));
        button(GarverenGUIEventHandler.TOGGLE_Monitor_Windows.class);
        assertTrue(edt(() -> !a.isShowing()));
    }

    @Test
    public void policiesAreUpdatedUniformStoredAndRecalled() throws Exception {
        run(UMBRELLA);
        BeliefBarNode d = row("D");
        assertEquals(35, ((BeliefBarD) d.getChildAt(0)).utilityValue, EPS);
        assertEquals(70, ((BeliefBarD) d.getChildAt(1)).utilityValue, EPS);
        assertBeliefs(new double[] {0, 1}, bars("D"));
        button(GarverenGUIEventHandler.MENU_NETWORK_Store_PoliciesAction.class);
        button(GarverenGUIEventHandler.MENU_NETWORK_Uniform_PoliciesAction.class);
        assertBeliefs(new double[] {0.5, 0.5}, bars("D"));
        button(GarverenGUIEventHandler.MENU_NETWORK_Recall_PoliciesAction.class);
        menu(GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_NormalAction.class);
        assertBeliefs(new double[] {0, 1}, bars("D"));
        button(GarverenGUIEventHandler.MENU_NETWORK_Uniform_PoliciesAction.class);
        menu(GarverenGUIEventHandler.MENU_NETWORK_Update_PoliciesAction.class);
        assertBeliefs(new double[] {0, 1}, bars("D"));
    }

    @Test
    public void simulateEntersASampledCase() throws Exception {
        run(ABC);
        menu(GarverenGUIEventHandler.MENU_NETWORK_SimulateAction.class);
        for (String n : new String[] {"A", "B", "C"})
            assertTrue(n, node(n).evidenceIsEntered() && node(n).getSelectedState() >= 0);
    }

    @Test
    public void reportBeliefsToTheLogAndExportThemToADataFrame() throws Exception {
        run(ABC);
        menu(GarverenGUIEventHandler.MENU_VIEW_Report_BeliefsAction.class);
        String log = new String(Files.readAllBytes(edt(() -> frame.getLogFile()).toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("C: yes=0.346"));
        menu(GarverenGUIEventHandler.MENU_VIEW_Export_BeliefsAction.class);
        COM.garveren.DataTool.DataMatrixFrame data = edt(() -> {
            for (COM.garveren.DataTool.DataMatrixFrame f : Garveren.mainFrame.getDataFrames())
                if (f.getTitle().endsWith(": Exported Beliefs-" + frame.getShortFileName()))
                    return f;
            return null;
        });
        assertNotNull(data);
        COM.garveren.HAPI.DataSet ds = data.matrix().getDataSet();
        java.util.Map<String, Double> row = new java.util.HashMap<>();
        for (int c = 0; c < ds.getNumberOfColumns(); c++)
            row.put(ds.getColumnName(c), Double.parseDouble(ds.getDataItem(0, c)));
        assertEquals(6, row.size());
        assertEquals(0.346, row.get("P(C=yes)"), 0.005); // printed with the preferred precision
        assertEquals(0.3, row.get("P(A=yes)"), 0.005);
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
        JunctionForest forest = edt(() -> frame.getJunctionForest());
        assertNotNull(forest);
        assertEquals(2, (int) edt(() -> forest.getSelectedTree().getNumberOfCliques()));
        edt(() -> {
            javax.swing.SwingUtilities.getWindowAncestor(forest).dispose();
            return null;
        });
        File order = new File(Files.createTempDirectory("order").toFile(), "order.num");
        menuLater(GarverenGUIEventHandler.MENU_NETWORK_Save_Elimination_OrderAction.class);
        chooseFile(order);
        noErrors();
        String[] names = new String(Files.readAllBytes(order.toPath()), StandardCharsets.UTF_8).trim().split(" ");
        java.util.Arrays.sort(names);
        assertEquals("[A, B, C]", java.util.Arrays.toString(names));
    }

    /** Sets the file in the showing file chooser and approves it. */
    static void chooseFile(File f) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            javax.swing.JFileChooser chooser = edt(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing())
                        for (javax.swing.JFileChooser c : find(w, javax.swing.JFileChooser.class))
                            return c;
                return null;
            });
            if (chooser != null) {
                edt(() -> {
                    chooser.setSelectedFile(f);
                    if (chooser.isMultiSelectionEnabled())
                        chooser.setSelectedFiles(new File[] {f});
                    chooser.approveSelection();
                    return null;
                });
                flushEdt();
                return;
            }
            Thread.sleep(100);
        }
        fail("no file chooser");
    }

    @Test
    public void continuousFindingDialogEntersAValue() throws Exception {
        run(CG);
        edt(() -> {
            frame.closeInputPanelFrame();
            return null;
        });
        BeliefBarNode x = row("X");
        click(x, 2);
        click((BeliefBarNode) x.getChildAt(0), 2);
        InsertContinuousFindingPanel dialog = (InsertContinuousFindingPanel) window(InsertContinuousFindingPanel.class);
        edt(() -> {
            dialog.enterValue.setText("0");
            return null;
        });
        press(dialog, GarverenGUIConstants.get("CONTINUOUSFINDING_enter_evidence"));
        flushEdt();
        noErrors();
        double no = 0.7 * Math.exp(-2);
        assertBeliefs(new double[] {0.3 / (0.3 + no), no / (0.3 + no)}, bars("A"));
    }

    @Test
    public void inputPanelOpensForTaggedNodesAndEntersEvidence() throws Exception {
        run(CG);
        InputPanelFrame input = edt(() -> frame.inputPanelFrame);
        assertTrue(edt(() -> input.isShowing()));
        press(input, "[+]");
        flushEdt();
        java.util.List<WidgetStateSelect> widgets = edt(() -> find(input, WidgetStateSelect.class));
        assertEquals(2, widgets.size());
        edt(() -> {
            // the widgets come in node-name order: A, B
            find(widgets.get(1), javax.swing.JComboBox.class).get(0).setSelectedIndex(0);
            return null;
        });
        noErrors();
        assertBeliefs(new double[] {0.27 / 0.41, 0.14 / 0.41}, bars("A"));
        edt(() -> {
            frame.closeInputPanelFrame();
            return null;
        });
    }
}
