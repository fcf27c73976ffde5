/*
 * Drives the network editor through its own user interface and checks the model behind each
 * editing job. Each test opens a network, either a fresh one through newNetwork or one read from
 * text through openNet. It then acts the way a user would, through menu items, popups, tool
 * buttons, dialogs and synthetic mouse and key events, and reads the result from the panel's home
 * model and its API nodes. Swing state is read or changed inside edt calls. Clicks that open a
 * modal dialog are queued with SwingUtilities.invokeLater or a ...Later helper, which leaves the
 * test thread free to find and answer that dialog. Helpers at the end reach private dialog fields
 * by reflection and wrap the menu-then-dialog steps the tests share.
 */
package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * The editing jobs: each test opens its own network with File>New, works on it through
 * the menu items, tool buttons and canvas clicks the user uses, and closes it again.
 */
public class EditJobsTest extends GuiTestBase {

    @Test
    public void createsANodeOfEachKindByClickingTheCanvas() throws Exception {
        // The job runs on a fresh network, so the node list starts empty and its size after each
        // click equals the loop index plus one.
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        // Each row pairs a tool action with the API class a click must create, so after each click
        // the last entry of nodeList is the node that click made.
        Object[][] kinds = {
            {GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, COM.garveren.HAPI.LabelledDCNode.class},
            {GarverenGUIEventHandler.MENU_EDIT_Utility_ToolAction.class, COM.garveren.HAPI.UtilityNode.class},
            {GarverenGUIEventHandler.MENU_EDIT_Function_ToolAction.class, COM.garveren.HAPI.FunctionNode.class},
            {GarverenGUIEventHandler.MENU_EDIT_Discrete_Function_ToolAction.class, COM.garveren.HAPI.LabelledDFNode.class},
            {GarverenGUIEventHandler.MENU_EDIT_Decision_ToolAction.class, COM.garveren.HAPI.LabelledDDNode.class}};
        for (int i = 0; i < kinds.length; i++) {
            menu((Class<?>) kinds[i][0]);
            // Nodes go 110 pixels apart on one row, at x 60, 170, 280, 390 and 500, which keeps
            // each click on empty canvas and off an earlier node.
            click(panel, 60 + 110 * i, 80, 0);
            assertEquals(i + 1, panel.nodeList.size());
            COM.garveren.HAPI.Node api = panel.nodeList.getLast().getAPINode();
            assertEquals(kinds[i][1], api.getClass());
            // The stored model position equals the click's x, so the canvas adds no offset to a
            // new node here.
            assertEquals(60 + 110 * i, (int) api.getPosition().getX());
        }
        // The home model must hold all five nodes as well, not only the panel's drawing list.
        assertEquals(5, panel.getHome().getNodes().size());
        // The first node is the discrete chance node, which is created with two states.
        assertEquals(2, ((COM.garveren.HAPI.DiscreteNode) panel.nodeList.getFirst().getAPINode()).getNumberOfStates());

        // a continuous node goes in a model without decisions; then the decision tools are off
        NetworkPanel cg = newNetwork().getNetworkPanel();
        // node selects the tool, clicks at (60, 80) and gives back the panel node placed there.
        Node c = node(cg, GarverenGUIEventHandler.MENU_EDIT_Continuous_Chance_ToolAction.class, 60, 80);
        assertEquals(COM.garveren.HAPI.ContinuousChanceNode.class, c.getAPINode().getClass());
        menu(GarverenGUIEventHandler.MENU_EDIT_Utility_ToolAction.class);
        // The utility click lands 140 pixels right of the continuous node, on empty canvas, so a
        // missing new node can only come from the tool being off.
        click(cg, 200, 80, 0);
        // The count stays at 1, the continuous node alone.
        assertEquals(1, cg.nodeList.size());
    }

    @Test
    public void linkToolDrawsALinkAndReverseLinkTurnsIt() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        // A sits 200 pixels above B, so the link between them is a vertical segment whose middle,
        // (80, 180), is clear of both nodes.
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 280);
        // Dragging with the link tool from A's centre to B's centre makes A a parent of B.
        link(panel, 80, 80, 80, 280);
        assertTrue(b.getAPINode().getParents().contains(a.getAPINode()));
        assertEquals(1, panel.linkList.size());

        // The click at the midpoint of the A to B segment hits the link and not a node, so exactly
        // one link is selected.
        click(panel, 80, 180, 0);
        assertEquals(1, panel.selectedLinks.size());
        menu(GarverenGUIEventHandler.MENU_EDIT_Reverse_LinkAction.class);
        // After the reversal A's parent is B and B has no parents left, so the link was turned
        // round and not duplicated.
        assertTrue(a.getAPINode().getParents().contains(b.getAPINode()));
        assertTrue(b.getAPINode().getParents().isEmpty());

        // the canvas popup makes the node under the pointer a parent of the selected nodes
        Node c = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 300, 280);
        // Selecting C alone makes it the only node the popup's action changes.
        click(panel, 300, 280, 0);
        popup(panel, 80, 80, GarverenGUIEventHandler.MENU_EDIT_Add_Node_As_ParentAction.class);
        // C's parent list is exactly [A], and the panel now draws two links: B to A from the
        // reversal and A to C.
        assertEquals(java.util.Arrays.asList(a.getAPINode()), new ArrayList<Object>(c.getAPINode().getParents()));
        assertEquals(2, panel.linkList.size());
    }

    @Test
    public void closingTheReverseLinkWarningKeepsTheLink() throws Exception {
        // B has an experience table, which a reversal would erase: the program warns first
        GarverenNetworkFrame frame = openNet(AB.replace("data = ((0.9 0.1) (0.2 0.8)); }", "data = ((0.9 0.1) (0.2 0.8)); experience = (5 5); }"));
        NetworkPanel panel = frame.getNetworkPanel();
        COM.garveren.HAPI.Node a = panel.getHome().getNodeByName("A"), b = panel.getHome().getNodeByName("B");
        // (100, 150) lies on the drawn A to B link of that network, as the single selected link
        // confirms.
        click(panel, 100, 150, 0);
        assertEquals(1, panel.selectedLinks.size());
        // Unlike menu, which these tests use where no dialog follows, choose leaves the warning
        // open for the next step to find.
        choose(GarverenGUIEventHandler.MENU_EDIT_Reverse_LinkAction.class);
        java.awt.Dialog warning = waitUntil(() -> modal());
        // the user closes the warning with the window's close button instead of answering it
        closeWindow(warning);
        // No dialog may stay open after the close.
        noDialogs();
        // Closing counts as declining: the link still runs from A to B, A gains no parent and B
        // keeps its experience table.
        assertTrue(b.getParents().contains(a));
        assertTrue(a.getParents().isEmpty());
        assertTrue(((COM.garveren.HAPI.DiscreteChanceNode) b).hasExperienceTable());
    }

    @Test
    public void deleteRemovesTheSelectedNodeAndItsLinks() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 280);
        link(panel, 80, 80, 80, 280);
        // Selecting A, the parent, means the delete must also remove the A to B link.
        click(panel, 80, 80, 0);
        choose(GarverenGUIEventHandler.MENU_EDIT_DeleteAction.class);
        // The confirmation's Yes text is taken from UIManager, so the lookup matches the text the
        // option pane shows in the current locale.
        answer(UIManager.getString("OptionPane.yesButtonText"));
        // Only B is left in the model, with no parent, no link on the canvas and one panel node.
        assertEquals(1, panel.getHome().getNodes().size());
        assertTrue(b.getAPINode().getParents().isEmpty());
        assertTrue(panel.linkList.isEmpty());
        assertEquals(1, panel.nodeList.size());
    }

    @Test
    public void copyPasteAndCutPasteNodes() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        click(panel, 80, 80, 0);
        // The added state gives A three states, so a pasted node that fell back to a default
        // two-state node would fail the check below.
        menu(GarverenGUIEventHandler.MENU_EDIT_Add_StateAction.class);
        menu(GarverenGUIEventHandler.MENU_EDIT_CopyAction.class);
        // Paste right after Copy, with no new click, adds a second node to the model.
        menu(GarverenGUIEventHandler.MENU_EDIT_PasteAction.class);
        assertEquals(2, panel.getHome().getNodes().size());
        COM.garveren.HAPI.DiscreteNode copy = (COM.garveren.HAPI.DiscreteNode) panel.nodeList.getLast().getAPINode();
        // The pasted node is a new API object, not the original listed twice.
        assertTrue(copy != a.getAPINode());
        assertEquals(3, copy.getNumberOfStates());

        // Cut takes the selected node out of the model, so the count goes from 2 to 1, and Paste
        // brings one back, from 1 to 2.
        click(panel, 80, 80, 0);
        menu(GarverenGUIEventHandler.MENU_EDIT_CutAction.class);
        assertEquals(1, panel.getHome().getNodes().size());
        menu(GarverenGUIEventHandler.MENU_EDIT_PasteAction.class);
        assertEquals(2, panel.getHome().getNodes().size());
    }

    /** A pasted CG node keeps alpha and the beta of each continuous parent for each configuration of its discrete parents E, D; a_b is not taken for b. */
    @Test
    public void pastedCgNodeKeepsAlphaAndBetasPerConfiguration() throws Exception {
        // X's potential lists discrete parents E then D and continuous parents b and a_b. Its four
        // normals belong to the four E, D configurations, with intercepts 1, 4, 7 and 10, slopes
        // on b of 2, 5, 8 and 11, and slopes on a_b of 3, 6, 9 and 12.
        GarverenNetworkFrame frame = openNet("class %s\n{\n"
                + "  continuous node b { label = \"b\"; position = (100 100); }\n"
                + "  continuous node a_b { label = \"a_b\"; position = (250 100); }\n"
                + "  node D { label = \"D\"; position = (400 100); states = (\"d1\" \"d2\"); }\n"
                + "  node E { label = \"E\"; position = (550 100); states = (\"e1\" \"e2\"); }\n"
                + "  continuous node X { label = \"X\"; position = (250 250); }\n"
                + "  potential (b) { data = (normal (0, 1)); }\n  potential (a_b) { data = (normal (0, 1)); }\n"
                + "  potential (D) { data = (0.5 0.5); }\n  potential (E) { data = (0.5 0.5); }\n"
                + "  potential (X | E D b a_b) { data = (normal (1 + 2 * b + 3 * a_b, 1) normal (4 + 5 * b + 6 * a_b, 1)"
                + " normal (7 + 8 * b + 9 * a_b, 1) normal (10 + 11 * b + 12 * a_b, 1)); }\n}\n");
        // Select All, Copy and Paste duplicate the whole network, so the pasted X keeps copies of
        // all four of its parents.
        menu(GarverenGUIEventHandler.MENU_EDIT_Select_AllAction.class);
        menu(GarverenGUIEventHandler.MENU_EDIT_CopyAction.class);
        menu(GarverenGUIEventHandler.MENU_EDIT_PasteAction.class);
        noDialogs();
        COM.garveren.HAPI.NetworkModel home = frame.getNetworkPanel().getHome();
        // The pasted nodes carry a _1 suffix next to the originals: X_1, b_1 and a_b_1.
        COM.garveren.HAPI.ContinuousChanceNode x = (COM.garveren.HAPI.ContinuousChanceNode) home.getNodeByName("X_1");
        // For configuration i the expected alpha is 1 + 3i and the betas are 2 + 3i and 3 + 3i;
        // for i = 2 that gives 7, 8 and 9, the third normal. A beta read for the wrong parent, a_b
        // in place of b, would be off by 1.
        for (int i = 0; i < 4; i++) {
            assertEquals(1 + 3 * i, x.getAlpha(i), 1e-9);
            assertEquals(2 + 3 * i, x.getBeta((COM.garveren.HAPI.ContinuousChanceNode) home.getNodeByName("b_1"), i), 1e-9);
            assertEquals(3 + 3 * i, x.getBeta((COM.garveren.HAPI.ContinuousChanceNode) home.getNodeByName("a_b_1"), i), 1e-9);
        }
    }

    @Test
    public void addAndDeleteAState() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        click(panel, 80, 80, 0);
        // With no parents the table has one column, so its data length equals the number of
        // states, 3 after the add.
        menu(GarverenGUIEventHandler.MENU_EDIT_Add_StateAction.class);
        COM.garveren.HAPI.DiscreteNode api = (COM.garveren.HAPI.DiscreteNode) a.getAPINode();
        assertEquals(3, api.getNumberOfStates());
        assertEquals(3, api.getTable().getData().length);
        // Two deletions on the three-state node leave a single state, with A still selected
        // between the menu calls.
        menu(GarverenGUIEventHandler.MENU_EDIT_Delete_StateAction.class);
        menu(GarverenGUIEventHandler.MENU_EDIT_Delete_StateAction.class);
        assertEquals(1, api.getNumberOfStates());
    }

    @Test
    public void nodePropertiesRenamesRelabelsAndEditsStates() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        click(panel, 80, 80, 0);
        // Node Properties opens a dialog, so the item is chosen and the dialog is then found by
        // its class with window.
        choose(GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction.class);
        NodePropertiesPane pane = (NodePropertiesPane) window(NodePropertiesPane.class);
        // The dialog's private fields are set on the event thread, as Swing components require.
        edt(() -> {
            ((javax.swing.text.JTextComponent) field(pane, "nodeName")).setText("Rain");
            ((javax.swing.text.JTextComponent) field(pane, "nodeLabel")).setText("It rains");
            javax.swing.JTable states = (javax.swing.JTable) field(pane, "stateTable");
            // Editing cell (0, 0) of the state table sets the first state's label to yes.
            states.setValueAt("yes", 0, 0);
            ((javax.swing.text.JTextComponent) field(pane, "stateName")).setText("maybe");
            ((javax.swing.JButton) field(pane, "stateAdd")).doClick();
            return null;
        });
        // The OK text comes from GarverenGUIConstants, so the press looks for the same label the
        // dialog shows.
        press(pane, GarverenGUIConstants.get("OK_button"));
        answer(UIManager.getString("OptionPane.okButtonText")); // the warning that adding a state changes the tables' meaning
        COM.garveren.HAPI.DiscreteNode api = (COM.garveren.HAPI.DiscreteNode) a.getAPINode();
        assertEquals("Rain", api.getName());
        assertEquals("It rains", api.getLabel());
        // Two default states plus maybe make three.
        assertEquals(3, api.getNumberOfStates());
        assertEquals("yes", api.getStateLabel(0));
        assertEquals("maybe", api.getStateLabel(1)); // added after the selected state
        // Accepting the dialog closes it.
        assertTrue(!pane.isShowing());
    }

    @Test
    public void copyWithNothingSelectedKeepsTheClipboard() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        click(panel, 80, 80, 0);
        choose(GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction.class);
        NodePropertiesPane pane = (NodePropertiesPane) window(NodePropertiesPane.class);
        // nodeName is a PastingTextField; the Ctrl+C below goes straight to its key handling.
        PastingTextField name = (PastingTextField) field(pane, "nodeName");
        java.awt.datatransfer.Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
        edt(() -> {
            // A known string goes on the system clipboard first, so a copy that wrote anything,
            // even an empty string, would replace it.
            clipboard.setContents(new java.awt.datatransfer.StringSelection("copied before"), null);
            // select(0, 0) leaves an empty selection, which is the case under test.
            name.select(0, 0);
            // Ctrl+C in the name field with no text selected
            for (int id : new int[] {java.awt.event.KeyEvent.KEY_PRESSED, java.awt.event.KeyEvent.KEY_RELEASED})
                name.processKeyEvent(new java.awt.event.KeyEvent(name, id, System.currentTimeMillis(),
                        InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_C, java.awt.event.KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        // The clipboard is read on the event thread and must still hold the earlier string.
        assertEquals("copied before", edt(() -> clipboard.getData(java.awt.datatransfer.DataFlavor.stringFlavor)));
        // Cancel closes the dialog without changing the node.
        press(pane, GarverenGUIConstants.get("cancel_button"));
        noDialogs();
    }

    @Test
    public void setTypeSetNodeClassAndAbsorbNode() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 230);
        Node c = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 380);
        // The chain A to B to C gives B one parent and one child, which absorbing B must join.
        link(panel, 80, 80, 80, 230);
        link(panel, 80, 230, 80, 380);

        click(panel, 80, 230, 0);
        // Absorbing B leaves B with no children and makes A the only parent of C.
        menu(GarverenGUIEventHandler.MENU_EDIT_Absorb_NodeAction.class);
        assertTrue(b.getAPINode().getChildren().isEmpty());
        assertEquals(java.util.Arrays.asList(a.getAPINode()), new ArrayList<Object>(c.getAPINode().getParents()));

        click(panel, 80, 380, 0);
        // Set Type Numbered turns C into a numbered chance node, and its parent A must survive the
        // change.
        popup(panel, 80, 380, GarverenGUIEventHandler.MENU_EDIT_Set_Type_NumberedAction.class);
        assertTrue(c.getAPINode() instanceof COM.garveren.HAPI.NumberedDCNode);
        assertEquals(java.util.Arrays.asList(a.getAPINode()), new ArrayList<Object>(c.getAPINode().getParents()));
        // After Set Node Class the node is looked up again by name through the panel, so the check
        // reads whatever node the panel holds under that name now.
        popup(panel, 80, 380, GarverenGUIEventHandler.MENU_EDIT_Set_Node_Class_DecisionAction.class);
        assertTrue(panel.getNode(c.getAPINode().getName()).getAPINode() instanceof COM.garveren.HAPI.DiscreteDecisionNode);
    }

    @Test
    public void showTablesAndTypeAProbability() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 280);
        link(panel, 80, 80, 80, 280);
        // B is selected so that Show Tables opens its table, the one with a parent.
        click(panel, 80, 280, 0);
        showTables();
        assertTrue(frame.isTableWindowShowing());
        // The nested getTable calls reach the JTable inside B's table frame, fetched on the event
        // thread.
        javax.swing.JTable cells = edt(() -> b.getTable().getTable().getTable());
        assertTrue(edt(() -> cells.isShowing()));
        // Two rows, one for each state of B.
        assertEquals(2, cells.getRowCount());
        edt(() -> {
            // The value goes in as text, the way a cell editor passes it.
            cells.setValueAt("0.3", 0, 1);
            return null;
        });
        noDialogs();
        // column 1 = the parent's second state; the table is column-major
        double[] data = b.getAPINode().getTable().getData();
        // B has two states, so in column-major order row 0 of column 1 is at index 1 × 2 + 0 = 2.
        assertEquals(0.3, data[2], 1e-9);
        // The cell shows the stored value back as a Double.
        assertEquals(0.3, (Double) edt(() -> cells.getValueAt(0, 1)), 1e-9);

        // the canvas popup copies the tables of one node onto a node of the same shape
        Node c = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 300, 280);
        // Linking A to C gives C the same shape as B: two states and one two-state parent.
        link(panel, 80, 80, 300, 280);
        click(panel, 80, 280, 0);
        // Copy Tables takes B's table through the popup over B, and Paste Tables then writes it
        // into C, which the click at (300, 280) selects.
        popup(panel, 80, 280, GarverenGUIEventHandler.POPUP_MENU_Copy_Tables.class);
        click(panel, 300, 280, 0);
        popup(panel, 300, 280, GarverenGUIEventHandler.POPUP_MENU_Paste_Tables.class);
        // Comparing the printed arrays checks every entry at once, including the 0.3 set above.
        assertEquals(java.util.Arrays.toString(data), java.util.Arrays.toString(c.getAPINode().getTable().getData()));
    }

    @Test
    public void expressionGeneratesTheTable() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 280);
        link(panel, 80, 80, 80, 280);
        click(panel, 80, 280, 0);
        showTables();
        // B's table frame, read on the event thread.
        NodeTableFrame table = edt(() -> b.getTable());
        // Switching to expressions shows the expression table, a private field of the table panel.
        tableMenu(table, NodeTableFrameEvents.FUNCTIONS_Switch_To_Expression_Action.class);
        ExpressionTable expressions = (ExpressionTable) field(table.getTable(), "expressionTable");
        assertTrue(edt(() -> expressions.isShowing()));
        edt(() -> {
            // Distribution (2, 8) in cell (0, 0) gives 2 / 10 = 0.2 and 8 / 10 = 0.8, and the
            // generated data repeats that pair for both states of the parent.
            expressions.setValueAt("Distribution (2, 8)", 0, 0);
            return null;
        });
        noDialogs();
        // Generate Table fills B's table from the expression.
        tableMenu(table, NodeTableFrameEvents.FUNCTIONS_Generate_Table_Action.class);
        double[] data = b.getAPINode().getTable().getData();
        assertEquals(java.util.Arrays.toString(new double[] {0.2, 0.8, 0.2, 0.8}), java.util.Arrays.toString(data));

        // Functions > Samples per Interval sets the model's number, which the dialog shows again
        Window dialog = samplesPerInterval(table);
        edt(() -> {
            // The spinner's text field is set and then committed, so the spinner's value is
            // already 25 when OK is pressed; uncommitted text would not change the value.
            javax.swing.JFormattedTextField text = ((javax.swing.JSpinner.DefaultEditor) find(dialog, javax.swing.JSpinner.class).get(0).getEditor()).getTextField();
            text.setText("25");
            text.commitEdit();
            return null;
        });
        press(dialog, "OK");
        noDialogs();
        // The number is stored on the model that holds B.
        assertEquals(25, b.getAPINode().getModel().getNumberOfSamplesPerInterval());
        Window again = samplesPerInterval(table);
        // Reopening the dialog shows 25, read from the spinner's value.
        assertEquals(25, edt(() -> ((Number) find(again, javax.swing.JSpinner.class).get(0).getValue()).intValue()).intValue());
        // Cancel closes the second dialog with nothing changed.
        press(again, "Cancel");
    }

    /** An expression naming a parent whose name begins with "True" keeps that name as typed. */
    @Test
    public void expressionKeepsAParentNameThatBeginsWithTrue() throws Exception {
        // TrueCause's first state is yes, so the if picks (0.9, 0.1) for column 0 and (0.2, 0.8)
        // for column 1, giving [0.9, 0.1, 0.2, 0.8].
        GarverenNetworkFrame frame = openNet("class %s\n{\n"
                + "  node TrueCause { label = \"T\"; position = (100 100); states = (\"yes\" \"no\"); }\n"
                + "  node X { label = \"X\"; position = (100 200); states = (\"yes\" \"no\"); }\n"
                + "  potential (TrueCause) { data = (0.5 0.5); }\n"
                + "  potential (X | TrueCause) { data = ((0.5 0.5) (0.5 0.5)); }\n}\n");
        assertEquals(java.util.Arrays.toString(new double[] {0.9, 0.1, 0.2, 0.8}),
                generateTableOfX(frame, "if (TrueCause == \"yes\", Distribution (0.9, 0.1), Distribution (0.2, 0.8))"));
    }

    /** An expression comparing a parent with its capitalised state label "True" keeps the label as typed. */
    @Test
    public void expressionKeepsACapitalisedTrueLabel() throws Exception {
        // B's first state is labelled True, so the comparison holds only in column 0, and the same
        // [0.9, 0.1, 0.2, 0.8] results.
        GarverenNetworkFrame frame = openNet("class %s\n{\n"
                + "  node B { label = \"B\"; position = (100 100); states = (\"True\" \"False\"); }\n"
                + "  node X { label = \"X\"; position = (100 200); states = (\"yes\" \"no\"); }\n"
                + "  potential (B) { data = (0.5 0.5); }\n"
                + "  potential (X | B) { data = ((0.5 0.5) (0.5 0.5)); }\n}\n");
        assertEquals(java.util.Arrays.toString(new double[] {0.9, 0.1, 0.2, 0.8}),
                generateTableOfX(frame, "if (B == \"True\", Distribution (0.9, 0.1), Distribution (0.2, 0.8))"));
    }

    /** Enters the expression for X's first column, generates X's table from it and returns the data. */
    private String generateTableOfX(GarverenNetworkFrame frame, String expression) throws Exception {
        // Both callers give X one two-state parent, so the single expression in cell (0, 0) covers
        // the table's two columns and four entries.
        NodeTableFrame table = tableOfX(frame);
        tableMenu(table, NodeTableFrameEvents.FUNCTIONS_Switch_To_Expression_Action.class);
        ExpressionTable expressions = (ExpressionTable) field(table.getTable(), "expressionTable");
        edt(() -> {
            expressions.setValueAt(expression, 0, 0);
            return null;
        });
        // No dialog may follow entering the expression.
        noDialogs();
        tableMenu(table, NodeTableFrameEvents.FUNCTIONS_Generate_Table_Action.class);
        // The data is read from the model by name, not from the table view.
        return java.util.Arrays.toString(frame.getNetworkPanel().getHome().getNodeByName("X").getTable().getData());
    }

    /** The CG Table Wizard of a continuous node fills its mean and variance for each state of its discrete parent. */
    @Test
    public void cgTableWizardFillsMeanAndVariance() throws Exception {
        // X is continuous with one two-state discrete parent B, so its table holds one normal for
        // each state of B.
        GarverenNetworkFrame frame = openNet("class %s\n{\n"
                + "  node B { label = \"B\"; position = (100 100); states = (\"yes\" \"no\"); }\n"
                + "  continuous node X { label = \"X\"; position = (100 200); }\n"
                + "  potential (B) { data = (0.5 0.5); }\n"
                + "  potential (X | B) { data = (normal (0, 1) normal (0, 1)); }\n}\n");
        NodeTableFrame table = tableOfX(frame);
        // The wizard opens as a dialog, so the menu item is clicked without waiting.
        tableMenuLater(table, NodeTableFrameEvents.FUNCTIONS_CG_Table_Wizard_Action.class);
        Window wizard = window(CGTableWizard.class);
        edt(() -> {
            List<javax.swing.JTextField> fields = find(wizard, javax.swing.JTextField.class);
            // The first text field takes the mean 2.5 and the second the variance 4.
            fields.get(0).setText("2.5");
            fields.get(1).setText("4");
            // Every check box in the wizard is clicked once before the table is filled.
            for (javax.swing.JCheckBox box : find(wizard, javax.swing.JCheckBox.class))
                box.doClick();
            return null;
        });
        press(wizard, "Fill Table");
        noDialogs();
        COM.garveren.HAPI.ContinuousChanceNode x = (COM.garveren.HAPI.ContinuousChanceNode) frame.getNetworkPanel().getHome().getNodeByName("X");
        // Both states of B get alpha 2.5 and gamma 4, so the wizard wrote into every parent
        // configuration.
        for (int b = 0; b < 2; b++) {
            assertEquals(2.5, x.getAlpha(b), 1e-9);
            assertEquals(4, x.getGamma(b), 1e-9);
        }
        // After run, X is read from the belief bar panel's domain. A mix of two equal normals is
        // that same normal, so its mean stays 2.5 and its variance 4.
        run();
        COM.garveren.HAPI.ContinuousChanceNode ran = edt(() -> (COM.garveren.HAPI.ContinuousChanceNode) frame.getBeliefBarPanel().getDomain().getNodeByName("X"));
        assertEquals(2.5, ran.getMean(), 1e-9);
        assertEquals(4, ran.getVariance(), 1e-9);
    }

    /** Export Table to LaTeX of a node with three parents labels every column in each header row: 2, 4 and 8 labels. */
    @Test
    public void latexExportHeadsEveryColumnOfAThirdParent() throws Exception {
        // X has three two-state parents, P, Q and R, giving eight parent configurations; the
        // potentials carry no data because only the headers are checked.
        GarverenNetworkFrame frame = openNet("class %s\n{\n"
                + "  node P { label = \"P\"; position = (100 100); states = (\"p1\" \"p2\"); }\n"
                + "  node Q { label = \"Q\"; position = (200 100); states = (\"q1\" \"q2\"); }\n"
                + "  node R { label = \"R\"; position = (300 100); states = (\"r1\" \"r2\"); }\n"
                + "  node X { label = \"X\"; position = (200 200); states = (\"yes\" \"no\"); }\n"
                + "  potential (P) { }\n  potential (Q) { }\n  potential (R) { }\n"
                + "  potential (X | P Q R) { }\n}\n");
        NodeTableFrame table = tableOfX(frame);
        // The export dialog is modal, so the item is clicked without waiting.
        tableMenuLater(table, NodeTableFrameEvents.FUNCTIONS_Export_Table_Action.class);
        Window dialog = window(NodeTableExportPanel.class);
        // The LaTeX file goes in a fresh temporary directory, so no earlier file can be read in
        // its place.
        File tex = new File(java.nio.file.Files.createTempDirectory("test").toFile(), "x.tex");
        edt(() -> {
            ((javax.swing.JTabbedPane) field(dialog, "tabs")).setSelectedIndex(1);
            ((javax.swing.JTextField) field(dialog, "writeLatexFile")).setText(tex.getPath());
            return null;
        });
        press(dialog, GarverenGUIConstants.get("OK_button"));
        noDialogs();
        String latex = read(tex);
        // each parent state heads its columns once per configuration of the parents before it
        assertEquals(2 + 4 + 8, latex.split("multicolumn", -1).length - 1);
    }

    /** Reset Table of a continuous node with a decision parent gives every parent state alpha 0 and gamma 1. */
    @Test
    public void resetTableOfACgNodeWithADecisionParent() throws Exception {
        // D is a decision parent with two states, so X has two parent configurations, starting
        // from normal (2, 3) and normal (4, 5).
        GarverenNetworkFrame frame = openNet("class %s\n{\n"
                + "  decision D { label = \"D\"; position = (100 100); states = (\"yes\" \"no\"); }\n"
                + "  continuous node X { label = \"X\"; position = (100 200); }\n"
                + "  potential (D) { }\n"
                + "  potential (X | D) { data = (normal (2, 3) normal (4, 5)); }\n}\n");
        NodeTableFrame table = tableOfX(frame);
        // Reset Table must replace both normals, so alpha 0 and gamma 1 are checked for each state
        // of D.
        tableMenu(table, NodeTableFrameEvents.EDIT_Reset_CPT_Action.class);
        COM.garveren.HAPI.ContinuousChanceNode x = (COM.garveren.HAPI.ContinuousChanceNode) frame.getNetworkPanel().getHome().getNodeByName("X");
        for (int d = 0; d < 2; d++) {
            assertEquals(0, x.getAlpha(d), 1e-9);
            assertEquals(1, x.getGamma(d), 1e-9);
        }
    }

    /** Normalize of the node table scales each column to sum 1 and leaves a column of zeros as it is. */
    @Test
    public void normalizeScalesEachColumnAndKeepsAColumnOfZeros() throws Exception {
        // The replaces rename B to X and give it the columns (2 6) and (0 0). Normalize divides
        // the first column by 8, giving 0.25 and 0.75, and leaves the all-zero column at zeros,
        // not NaN.
        GarverenNetworkFrame frame = openNet(AB.replace("node B", "node X").replace("(B | A) { data = ((0.9 0.1) (0.2 0.8))", "(X | A) { data = ((2 6) (0 0))"));
        NodeTableFrame table = tableOfX(frame);
        tableMenu(table, NodeTableFrameEvents.EDIT_Normalize_Action.class);
        double[] data = ((COM.garveren.HAPI.DiscreteNode) frame.getNetworkPanel().getHome().getNodeByName("X")).getTable().getData();
        assertEquals("[0.25, 0.75, 0.0, 0.0]", java.util.Arrays.toString(data));
    }

    @Test
    public void experienceAndFadingTablesWithTheirInitialCounts() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 280);
        link(panel, 80, 80, 80, 280);
        // Only A is selected, so the popup's Add experience table reaches A and not B.
        click(panel, 80, 80, 0);
        // The popup opens the table initializer, so it is queued without waiting, and initialize
        // then sets the count.
        popupLater(panel, 80, 80, GarverenGUIEventHandler.POPUP_MENU_Add_experience_table.class, null);
        initialize(5.0);
        COM.garveren.HAPI.DiscreteChanceNode apiA = (COM.garveren.HAPI.DiscreteChanceNode) a.getAPINode();
        assertTrue(apiA.hasExperienceTable());
        assertEquals("[5.0]", java.util.Arrays.toString(apiA.getExperienceTable().getData())); // one count per parent configuration
        // B was not selected, so it gets no experience table.
        assertTrue(!((COM.garveren.HAPI.DiscreteChanceNode) b.getAPINode()).hasExperienceTable());

        // Add fading table to all covers every node, selected or not, so B gets one as well.
        choose(GarverenGUIEventHandler.POPUP_MENU_Add_fading_table_to_all.class);
        initialize(0.9);
        assertEquals("[0.9]", java.util.Arrays.toString(apiA.getFadingTable().getData()));
        // B has one two-state parent, so its fading table holds two values of 0.9; A, with no
        // parents, has one.
        assertEquals("[0.9, 0.9]", java.util.Arrays.toString(((COM.garveren.HAPI.DiscreteChanceNode) b.getAPINode()).getFadingTable().getData()));
    }

    @Test
    public void fadingTableAddedToTheSelectedNodeIsShown() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 280);
        // Select All followed by Show Tables opens table frames for both nodes, so A's frame
        // exists when the fading table is added.
        menu(GarverenGUIEventHandler.MENU_EDIT_Select_AllAction.class);
        showTables();
        // The popup over A adds fading tables to the selected nodes, both of them here, and opens
        // the initializer.
        popupLater(panel, 80, 80, GarverenGUIEventHandler.POPUP_MENU_Add_fading_table_to_selected.class, null);
        initialize(0.9);
        // A's open table view must switch to showing the fading table.
        assertTrue(edt(() -> a.getTable().getTable().showFading()));
        // No error may have been reported along the way.
        noErrors();
    }

    @Test
    public void textLabelAndImageOnTheCanvas() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        menu(GarverenGUIEventHandler.MENU_EDIT_TextLabel_ToolAction.class);
        // One click with the text label tool places a single label at (300, 100).
        click(panel, 300, 100, 0);
        assertEquals(1, panel.getTextLabels().size());
        TextLabel label = panel.getTextLabels().get(0);
        // A new label starts with the text Insert Text.
        assertEquals("Insert Text", edt(() -> label.getText()));
        // With one label, the model's ID list is just that label's id.
        assertEquals(String.valueOf(label.getId()), panel.getHome().getAttribute("HR_TextLabel_IDs"));

        // A 30 by 20 PNG in a temporary file, deleted at exit, is the image to insert.
        File png = File.createTempFile("picture", ".png");
        png.deleteOnExit();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // The image tool is pressed as a button of the frame, found by its action class.
        press(frame, GarverenGUIEventHandler.MENU_EDIT_ImageComponent_ToolAction.class);
        noDialogs();
        // The canvas click opens a modal file chooser, so it runs later on the event thread and
        // the test thread stays free to pick the file.
        SwingUtilities.invokeLater(() -> dispatch(panel, 200, 300));
        chooseFile(png);
        noDialogs();
        List<?> images = (List<?>) field(panel, "imageComponents");
        assertEquals(1, images.size());
        // The image component takes the picture's own width, 30 pixels.
        assertEquals(30, ((Component) images.get(0)).getWidth());
        // The model counts its image components in this attribute, 1 here.
        assertEquals("1", panel.getHome().getAttribute("HR_imagecomponent_amount"));
    }

    @Test
    public void alignLeftFlipAndLayout() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        // B is placed to the right of and below A, so aligning and flipping move it on both axes.
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 260, 280);
        link(panel, 80, 80, 260, 280);
        click(panel, 80, 80, 0);
        // Shift-click adds B to the selection instead of replacing it.
        click(panel, 260, 280, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(2, panel.selectedNodes.size());
        // Align Left moves both nodes to the leftmost x, A's 80, allowing half a pixel of
        // rounding.
        menu(GarverenGUIEventHandler.MENU_OPTIONS_Align_LeftAction.class);
        assertEquals(a.getAPINode().getPosition().getX(), b.getAPINode().getPosition().getX(), 0.5);
        assertEquals(80, a.getAPINode().getPosition().getX(), 0.5);

        // Flip swaps the two rows: A moves from y 80 to 280 and B from 280 to 80.
        menu(GarverenGUIEventHandler.MENU_NETWORK_FlipAction.class);
        assertEquals(280, a.getAPINode().getPosition().getY(), 0.5);
        assertEquals(80, b.getAPINode().getPosition().getY(), 0.5);
        assertEquals(280, a.y + a.height / 2, 1); // the drawn node follows

        // Layout may place the nodes anywhere, so only the order, parent above child, is checked.
        menu(GarverenGUIEventHandler.MENU_NETWORK_LayoutAction.class);
        assertTrue("parent above child", a.getAPINode().getPosition().getY() < b.getAPINode().getPosition().getY());
    }

    @Test
    public void networkPropertiesGroupsAndRename() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        // Network Properties opens a dialog, found by its class.
        choose(GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction.class);
        NetworkPropertiesPane pane = (NetworkPropertiesPane) window(NetworkPropertiesPane.class);
        edt(() -> {
            ((javax.swing.text.JTextComponent) field(pane, "descriptionText")).setText("About rain");
            return null;
        });
        // The add button opens the modal group dialog, so its click is queued, and the test then
        // waits for a window with that dialog's title.
        SwingUtilities.invokeLater(((javax.swing.JButton) field(pane, "add"))::doClick); // a new node group
        // The group dialog is held in a field of the pane, so its title is known before it shows.
        java.awt.Dialog groupDialog = (java.awt.Dialog) field(pane, "nodeGroupDialog");
        window(groupDialog.getTitle());
        edt(() -> {
            ((javax.swing.JTextField) field(groupDialog, "name")).setText("Weather");
            return null;
        });
        // The group dialog's OK is queued too, and flushEdt lets the queued events finish before
        // the pane's OK is pressed.
        SwingUtilities.invokeLater(((javax.swing.JButton) field(groupDialog, "ok"))::doClick);
        flushEdt();
        press(pane, GarverenGUIConstants.get("OK_button"));
        noDialogs();
        COM.garveren.HAPI.NetworkModel home = panel.getHome();
        // HR_Desc holds the description. The first group gets id 1, listed in HR_Groups_IDs, with
        // its name in HR_Group_1_Name.
        assertEquals("About rain", home.getAttribute("HR_Desc"));
        assertEquals("1", home.getAttribute("HR_Groups_IDs"));
        assertEquals("Weather", home.getAttribute("HR_Group_1_Name"));

        click(panel, 80, 80, 0);
        // The popup assigns the selected node A to group 1, which is kept in A's HR_Group
        // attribute.
        popup(panel, 80, 80, GarverenGUIEventHandler.POPUP_MENU_NodeGroup_to_assign.class);
        assertEquals("1", a.getAPINode().getAttribute("HR_Group"));

        // Rename opens the naming dialog.
        choose(GarverenGUIEventHandler.MENU_NETWORK_RenameAction.class);
        NetworkNamingPane naming = (NetworkNamingPane) window(NetworkNamingPane.class);
        edt(() -> {
            ((javax.swing.JTextField) field(naming, "nameField")).setText("Weather_model");
            return null;
        });
        press(naming, GarverenGUIConstants.get("OK_button"));
        noDialogs();
        // The new name goes to the home class and into the frame's title.
        assertEquals("Weather_model", panel.getHomeClass().getName());
        assertTrue(frame.getTitle(), frame.getTitle().contains("Weather_model"));
    }

    @Test
    public void closingTheNewGroupDialogAddsNoGroup() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        choose(GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction.class);
        NetworkPropertiesPane pane = (NetworkPropertiesPane) window(NetworkPropertiesPane.class);
        // The add click is queued, as the group dialog is modal.
        SwingUtilities.invokeLater(((javax.swing.JButton) field(pane, "add"))::doClick);
        java.awt.Dialog groupDialog = (java.awt.Dialog) field(pane, "nodeGroupDialog");
        window(groupDialog.getTitle());
        // Closing the dialog with the window's close button must add no group.
        closeWindow(groupDialog);
        press(pane, GarverenGUIConstants.get("OK_button"));
        noDialogs();
        String ids = frame.getNetworkPanel().getHome().getAttribute("HR_Groups_IDs");
        // A missing ID list or an empty one means no group, and a failure message shows the value.
        assertTrue(ids, ids == null || ids.isEmpty());
    }

    @Test
    public void renamingAGroupKeepsItsOwnColour() throws Exception {
        // The network starts with group 1, named Weather, with the colour 200 100 50 given as RGB.
        GarverenNetworkFrame frame = openNet(AB.replace("{\n  node A",
                "{\n  HR_Groups_IDs = \"1\";\n  HR_Group_1_Name = \"Weather\";\n  HR_Group_1_Color = \"200 100 50\";\n  node A"));
        choose(GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction.class);
        NetworkPropertiesPane pane = (NetworkPropertiesPane) window(NetworkPropertiesPane.class);
        edt(() -> {
            ((javax.swing.JList<?>) field(pane, "customNodeGroupList")).setSelectedIndex(0);
            return null;
        });
        SwingUtilities.invokeLater(((javax.swing.JButton) field(pane, "edit"))::doClick);
        java.awt.Dialog groupDialog = (java.awt.Dialog) field(pane, "nodeGroupDialog");
        window(groupDialog.getTitle());
        edt(() -> {
            ((javax.swing.JTextField) field(groupDialog, "name")).setText("Climate");
            return null;
        });
        // The rename is confirmed with the group dialog's ok button, queued because the dialog is
        // modal.
        SwingUtilities.invokeLater(((javax.swing.JButton) field(groupDialog, "ok"))::doClick);
        flushEdt();
        press(pane, GarverenGUIConstants.get("OK_button"));
        noDialogs();
        COM.garveren.HAPI.NetworkModel home = frame.getNetworkPanel().getHome();
        assertEquals("Climate", home.getAttribute("HR_Group_1_Name"));
        // Only the name changes; the colour attribute keeps its own value rather than a default.
        assertEquals("200 100 50", home.getAttribute("HR_Group_1_Color"));
    }

    @Test
    public void blackGroupAndDefaultColoursAreReadAsRgb() throws Exception {
        // Group 1 and the default colour of discrete chance nodes are both 0 0 0. A belongs to the
        // group, while B only takes the default.
        GarverenNetworkFrame frame = openNet(AB.replace("{\n  node A", "{\n  HR_Groups_IDs = \"1\";\n  HR_Group_1_Name = \"Weather\";\n"
                + "  HR_Group_1_Color = \"0 0 0\";\n  HR_Color_DiscreteChance = \"0 0 0\";\n  node A")
                .replace("label = \"A\";", "label = \"A\"; HR_Group = \"1\";"));
        // Reading the file must report no error for a zero colour.
        noErrors();
        NetworkPanel panel = frame.getNetworkPanel();
        assertEquals("1", panel.getHome().getNodeByName("A").getAttribute("HR_Group"));
        // A shows its group's colour and B the default, and both are black.
        assertEquals(java.awt.Color.black, edt(() -> panel.getNode("A").getColor()));
        assertEquals(java.awt.Color.black, edt(() -> panel.getNode("B").getColor()));

        choose(GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction.class);
        // Pressing OK without changes writes the colours back, and the default must remain 0 0 0.
        press((NetworkPropertiesPane) window(NetworkPropertiesPane.class), GarverenGUIConstants.get("OK_button"));
        noDialogs();
        assertEquals("0 0 0", panel.getHome().getAttribute("HR_Color_DiscreteChance"));
    }

    @Test
    public void selectAllMarkovBlanketZoomAndNodeLocator() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 280, 80);
        // C is a child of both A and B, while D stands alone at (450, 280).
        Node c = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 180, 280);
        Node d = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 450, 280);
        link(panel, 80, 80, 180, 280);
        link(panel, 280, 80, 180, 280);

        menu(GarverenGUIEventHandler.MENU_EDIT_Select_AllAction.class);
        // All four nodes are selected first, so the blanket must shrink the selection rather than
        // add to it.
        assertEquals(4, panel.selectedNodes.size());
        popup(panel, 80, 80, GarverenGUIEventHandler.POPUP_MENU_Show_Markov_Blanket.class); // of A: its child C and co-parent B
        // The selection becomes A, its child C and its co-parent B; D, which has no link, drops
        // out.
        assertEquals(new java.util.HashSet<Node>(java.util.Arrays.asList(a, b, c)), new java.util.HashSet<Node>(panel.selectedNodes));

        // The small zoom-in button is found among the frame's buttons by its action class and its
        // tooltip, both read on the event thread.
        javax.swing.AbstractButton zoomIn = edt(() -> {
            for (javax.swing.AbstractButton z : find(frame, javax.swing.AbstractButton.class))
                if (z.getAction() instanceof GarverenGUIEventHandler.MENU_VIEW_ZOOM_CUSTOM_Action && GarverenGUIConstants.get("ZOOM_IN_SMALL_PERCENTAGE").equals(z.getToolTipText()))
                    return z;
            return null;
        });
        SwingUtilities.invokeLater(zoomIn::doClick);
        noDialogs();
        // One small step sets the scale factor to 1.02.
        assertEquals(1.02, panel.getScaleFactor(), 1e-9);

        // The toolbar toggle shows the node locator.
        press(frame, GarverenGUIEventHandler.MENU_NETWORK_Node_Locator_Toggle.class);
        noDialogs();
        assertTrue(frame.showNodeLocator());
        // The locator is a private field of the frame.
        NodeSelectorField locator = (NodeSelectorField) field(frame, "nodeSelector");
        edt(() -> {
            // Typing D's name, clicking the field and pressing Enter selects D alone.
            locator.setText(d.getAPINode().getName());
            locator.dispatchEvent(new MouseEvent(locator, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            locator.dispatchEvent(new java.awt.event.KeyEvent(locator, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                java.awt.event.KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        noDialogs();
        assertEquals(java.util.Arrays.asList(d), new ArrayList<Node>(panel.selectedNodes));

        // with the locator at the bottom of the screen, where no row fits below it, the node is still listed
        java.awt.Point at = edt(() -> Garveren.mainFrame.getLocation());
        // screen is the screen height and bottom is the y of the locator's lower edge, so moving
        // the main frame down by their difference puts that edge on the bottom of the screen. With
        // a 1080-pixel screen and the edge at 700, the frame moves 380 pixels down.
        int screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize().height;
        int bottom = edt(() -> locator.getLocationOnScreen().y + locator.getHeight());
        try {
            edt(() -> {
                Garveren.mainFrame.setLocation(at.x, at.y + screen - bottom);
                return null;
            });
            // The test waits for the move, which the window system may apply later.
            waitUntil(() -> locator.getLocationOnScreen().y + locator.getHeight() == screen);
            edt(() -> {
                // The click opens the node list with no room below the field, and it must raise no
                // dialog.
                locator.dispatchEvent(new MouseEvent(locator, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                return null;
            });
            noDialogs();
        } finally {
            edt(() -> {
                // Restoring the frame's place in finally means later tests find the locator where
                // it was.
                Garveren.mainFrame.setLocation(at);
                return null;
            });
        }
    }

    @Test
    public void freehandCornerResizeOfAZoomedNodeKeepsTheOtherSide() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        // Zoom 2 draws the node at twice its model size.
        edt(() -> panel.zoom(2));
        // right and bottom give the drawn node's lower right corner in panel pixels.
        int right = edt(() -> a.getX() + a.getWidth()), bottom = edt(() -> a.getY() + a.getHeight());
        // height is the node's height at zoom 1, rounded, which the stored size must keep.
        int height = edt(() -> (int) Math.rint(a.getHeight() / 2.0));
        // The click at the node's centre selects it, so its corner can be dragged.
        click(panel, edt(() -> (int) a.center.x), edt(() -> (int) a.center.y), 0);
        // Shift drags the lower right corner freehand: only the width, which changes most, follows
        drag(panel, right + 3, bottom + 3, right + 43, bottom + 3, InputEvent.SHIFT_DOWN_MASK);
        // HR_NodeSize ends with the height, which must still be the unzoomed height, so the
        // 40-pixel drag to the right changed only the width.
        String size = a.getAPINode().getAttribute("HR_NodeSize");
        assertTrue(size, size.endsWith(", " + height + ")"));
    }

    @Test
    public void editRulesRefuseACycleAndATakenName() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 280, 80);
        Node c = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 180, 280);
        // The links A to B, B to C and A to C make A to C the only link that cannot be turned
        // round without a cycle.
        for (int[] l : new int[][] {{80, 80, 280, 80}, {280, 80, 180, 280}, {80, 80, 180, 280}}) {
            link(panel, l[0], l[1], l[2], l[3]);
        }
        // turning A->C round would close the cycle A->B->C->A
        click(panel, 130, 180, 0);
        // The click midway between A at (80, 80) and C at (180, 280) selects that link alone.
        assertEquals(1, panel.selectedLinks.size());
        // The refused reversal leaves C with parent A and A with no parents.
        menu(GarverenGUIEventHandler.MENU_EDIT_Reverse_LinkAction.class);
        assertTrue(c.getAPINode().getParents().contains(a.getAPINode()));
        assertTrue(a.getAPINode().getParents().isEmpty());

        // a node cannot take another's name: the error shows and the dialog stays open
        click(panel, 280, 80, 0);
        choose(GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction.class);
        NodePropertiesPane pane = (NodePropertiesPane) window(NodePropertiesPane.class);
        // taken is A's name and own is B's, so the check below proves that B kept its name.
        String taken = a.getAPINode().getName(), own = b.getAPINode().getName();
        edt(() -> {
            ((javax.swing.text.JTextComponent) field(pane, "nodeName")).setText(taken);
            return null;
        });
        press(pane, GarverenGUIConstants.get("OK_button"));
        // The taken name raises an error, and the properties dialog is still showing afterwards.
        error();
        assertTrue(edt(() -> pane.isShowing()));
        assertEquals(own, b.getAPINode().getName());
        // Cancel then closes the dialog.
        press(pane, GarverenGUIConstants.get("cancel_button"));
        noDialogs();
    }

    // ---- steps of the editing jobs

    /** Sets the value of the table initializer dialog the job opened and presses its OK. */
    static void initialize(double value) throws Exception {
        // The dialog is found by its class, and its first spinner holds the initial value.
        TableInitializer dialog = (TableInitializer) window(TableInitializer.class);
        edt(() -> {
            find(dialog, javax.swing.JSpinner.class).get(0).setValue(value);
            return null;
        });
        // TI_ok is the constant key for the initializer's OK text.
        press(dialog, GarverenGUIConstants.get("TI_ok"));
        noDialogs();
    }

    /** Functions > Samples per Interval of the node table: its dialog. */
    static Window samplesPerInterval(NodeTableFrame table) throws Exception {
        // The menu item is clicked without waiting because it opens the dialog, which window then
        // returns.
        tableMenuLater(table, NodeTableFrameEvents.FUNCTIONS_Samples_per_Interval_Action.class);
        return window(SamplesPerIntervalDialog.class);
    }

    /** Clicks the item of the node table's menu bar (shown above the table tabs) whose action is of the class. */
    static void tableMenu(NodeTableFrame table, Class<?> actionClass) throws Exception {
        // After the click, no dialog may remain.
        tableMenuLater(table, actionClass);
        noDialogs();
    }

    /** The same without waiting for it (it may open a dialog). */
    static void tableMenuLater(NodeTableFrame table, Class<?> actionClass) throws Exception {
        // The item is looked up by its action class in the table frame's menu, on the event
        // thread.
        JMenuItem item = edt(() -> menuItem(table.getMenu(), actionClass));
        // When no item matches, the test fails with the action's simple name.
        assertNotNull("no table menu item " + actionClass.getSimpleName(), item);
        // doClick is queued, so a modal dialog it opens cannot block the test thread.
        SwingUtilities.invokeLater(item::doClick);
    }

    /** The value of a (private) field of the dialog: the component the user fills. */
    static Object field(Object owner, String name) throws Exception {
        // The search walks from the owner's class up through each superclass, because a private
        // field is declared only in its own class. The first match, nearest the runtime class,
        // wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                // setAccessible lets a private field be read.
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        // Reached when no class up to Object declares the name.
        throw new NoSuchFieldException(name);
    }

    /** Waits for the dialog the job opens (the newest showing modal one) and presses its button. */
    static void answer(String button) throws Exception {
        // The newest showing modal dialog is awaited and the button is pressed, after which no
        // dialog may remain.
        press(waitUntil(() -> modal()), button);
        noDialogs();
    }

    /** Press and release of the left button at the point (runs on the event thread). */
    static void dispatch(NetworkPanel panel, int x, int y) {
        long when = System.currentTimeMillis();
        // The press carries BUTTON1_DOWN_MASK and the release no modifier, as in a real click, and
        // both share one timestamp.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, when, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** Selects all nodes, shows their tables and returns the table of node X. */
    private NodeTableFrame tableOfX(GarverenNetworkFrame frame) throws Exception {
        // Select All makes Show Tables open the table of every node.
        menu(GarverenGUIEventHandler.MENU_EDIT_Select_AllAction.class);
        showTables();
        // The lookup answers null until a node named X is in the list, and waitUntil returns the
        // table frame it finds.
        return waitUntil(() -> {
            for (Node n : frame.getNetworkPanel().nodeList)
                if (n.getAPINode().getName().equals("X"))
                    return n.getTable();
            return null;
        });
    }
}
