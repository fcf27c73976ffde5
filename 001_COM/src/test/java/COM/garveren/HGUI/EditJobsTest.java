package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

/**
 * The editing jobs (E1-E14): each test opens its own network with File>New, works on it through
 * the menu items, tool buttons and canvas clicks the user uses, and closes it again.
 */
public class EditJobsTest extends GuiTestBase {

    GarverenNetworkFrame frame;

    @After
    public void closeNetwork() throws Exception {
        close(frame);
    }

    @Test
    public void e1CreatesANodeOfEachKindByClickingTheCanvas() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Object[][] kinds = {
            {GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, COM.garveren.HAPI.LabelledDCNode.class},
            {GarverenGUIEventHandler.MENU_EDIT_Utility_ToolAction.class, COM.garveren.HAPI.UtilityNode.class},
            {GarverenGUIEventHandler.MENU_EDIT_Function_ToolAction.class, COM.garveren.HAPI.FunctionNode.class},
            {GarverenGUIEventHandler.MENU_EDIT_Discrete_Function_ToolAction.class, COM.garveren.HAPI.LabelledDFNode.class},
            {GarverenGUIEventHandler.MENU_EDIT_Decision_ToolAction.class, COM.garveren.HAPI.LabelledDDNode.class}};
        for (int i = 0; i < kinds.length; i++) {
            menu((Class<?>) kinds[i][0]);
            click(panel, 60 + 110 * i, 80, 0);
            assertEquals(i + 1, panel.nodeList.size());
            COM.garveren.HAPI.Node api = panel.nodeList.getLast().getAPINode();
            assertEquals(kinds[i][1], api.getClass());
            assertEquals(60 + 110 * i, (int) api.getPosition().getX());
        }
        assertEquals(5, panel.getHome().getNodes().size());
        assertEquals(2, ((COM.garveren.HAPI.DiscreteNode) panel.nodeList.getFirst().getAPINode()).getNumberOfStates());

        // a continuous node goes in a model without decisions; then the decision tools are off
        GarverenNetworkFrame second = newNetwork();
        try {
            NetworkPanel cg = second.getNetworkPanel();
            Node c = node(cg, GarverenGUIEventHandler.MENU_EDIT_Continuous_Chance_ToolAction.class, 60, 80);
            assertEquals(COM.garveren.HAPI.ContinuousChanceNode.class, c.getAPINode().getClass());
            menu(GarverenGUIEventHandler.MENU_EDIT_Utility_ToolAction.class);
            click(cg, 200, 80, 0);
            assertEquals(1, cg.nodeList.size());
        } finally {
            close(second);
        }
    }

    @Test
    public void e2LinkToolDrawsALinkAndReverseLinkTurnsIt() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 280);
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(panel, 80, 80, 80, 280, 0);
        assertTrue(b.getAPINode().getParents().contains(a.getAPINode()));
        assertEquals(1, panel.linkList.size());

        click(panel, 80, 180, 0);
        assertEquals(1, panel.selectedLinks.size());
        menu(GarverenGUIEventHandler.MENU_EDIT_Reverse_LinkAction.class);
        assertTrue(a.getAPINode().getParents().contains(b.getAPINode()));
        assertTrue(b.getAPINode().getParents().isEmpty());

        // the canvas popup makes the node under the pointer a parent of the selected nodes
        Node c = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 300, 280);
        click(panel, 300, 280, 0);
        popup(panel, 80, 80, GarverenGUIEventHandler.MENU_EDIT_Add_Node_As_ParentAction.class);
        assertEquals(java.util.Arrays.asList(a.getAPINode()), new ArrayList<Object>(c.getAPINode().getParents()));
        assertEquals(2, panel.linkList.size());
    }

    @Test
    public void e3DeleteRemovesTheSelectedNodeAndItsLinks() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 280);
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(panel, 80, 80, 80, 280, 0);
        click(panel, 80, 80, 0);
        choose(GarverenGUIEventHandler.MENU_EDIT_DeleteAction.class);
        answer(UIManager.getString("OptionPane.yesButtonText"));
        assertEquals(1, panel.getHome().getNodes().size());
        assertTrue(b.getAPINode().getParents().isEmpty());
        assertTrue(panel.linkList.isEmpty());
        assertEquals(1, panel.nodeList.size());
    }

    @Test
    public void e4CopyPasteAndCutPasteNodes() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        click(panel, 80, 80, 0);
        menu(GarverenGUIEventHandler.MENU_EDIT_Add_StateAction.class);
        menu(GarverenGUIEventHandler.MENU_EDIT_CopyAction.class);
        menu(GarverenGUIEventHandler.MENU_EDIT_PasteAction.class);
        assertEquals(2, panel.getHome().getNodes().size());
        COM.garveren.HAPI.DiscreteNode copy = (COM.garveren.HAPI.DiscreteNode) panel.nodeList.getLast().getAPINode();
        assertTrue(copy != a.getAPINode());
        assertEquals(3, copy.getNumberOfStates());

        click(panel, 80, 80, 0);
        menu(GarverenGUIEventHandler.MENU_EDIT_CutAction.class);
        assertEquals(1, panel.getHome().getNodes().size());
        menu(GarverenGUIEventHandler.MENU_EDIT_PasteAction.class);
        assertEquals(2, panel.getHome().getNodes().size());
    }

    @Test
    public void e5AddAndDeleteAState() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        click(panel, 80, 80, 0);
        menu(GarverenGUIEventHandler.MENU_EDIT_Add_StateAction.class);
        COM.garveren.HAPI.DiscreteNode api = (COM.garveren.HAPI.DiscreteNode) a.getAPINode();
        assertEquals(3, api.getNumberOfStates());
        assertEquals(3, api.getTable().getData().length);
        menu(GarverenGUIEventHandler.MENU_EDIT_Delete_StateAction.class);
        menu(GarverenGUIEventHandler.MENU_EDIT_Delete_StateAction.class);
        assertEquals(1, api.getNumberOfStates());
    }

    @Test
    public void e6NodePropertiesRenamesRelabelsAndEditsStates() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        click(panel, 80, 80, 0);
        choose(GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction.class);
        NodePropertiesPane pane = (NodePropertiesPane) window(NodePropertiesPane.class);
        edt(() -> {
            ((javax.swing.text.JTextComponent) field(pane, "nodeName")).setText("Rain");
            ((javax.swing.text.JTextComponent) field(pane, "nodeLabel")).setText("It rains");
            javax.swing.JTable states = (javax.swing.JTable) field(pane, "stateTable");
            states.setValueAt("yes", 0, 0);
            ((javax.swing.text.JTextComponent) field(pane, "stateName")).setText("maybe");
            ((javax.swing.JButton) field(pane, "stateAdd")).doClick();
            return null;
        });
        press(pane, GarverenGUIConstants.get("OK_button"));
        answer(UIManager.getString("OptionPane.okButtonText")); // the warning that adding a state changes the tables' meaning
        COM.garveren.HAPI.DiscreteNode api = (COM.garveren.HAPI.DiscreteNode) a.getAPINode();
        assertEquals("Rain", api.getName());
        assertEquals("It rains", api.getLabel());
        assertEquals(3, api.getNumberOfStates());
        assertEquals("yes", api.getStateLabel(0));
        assertEquals("maybe", api.getStateLabel(1)); // added after the selected state
        assertTrue(!pane.isShowing());
    }

    @Test
    public void e7SetTypeSetNodeClassAndAbsorbNode() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 230);
        Node c = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 380);
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(panel, 80, 80, 80, 230, 0);
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(panel, 80, 230, 80, 380, 0);

        click(panel, 80, 230, 0);
        menu(GarverenGUIEventHandler.MENU_EDIT_Absorb_NodeAction.class);
        assertTrue(b.getAPINode().getChildren().isEmpty());
        assertEquals(java.util.Arrays.asList(a.getAPINode()), new ArrayList<Object>(c.getAPINode().getParents()));

        click(panel, 80, 380, 0);
        popup(panel, 80, 380, GarverenGUIEventHandler.MENU_EDIT_Set_Type_NumberedAction.class);
        assertTrue(c.getAPINode() instanceof COM.garveren.HAPI.NumberedDCNode);
        assertEquals(java.util.Arrays.asList(a.getAPINode()), new ArrayList<Object>(c.getAPINode().getParents()));
        popup(panel, 80, 380, GarverenGUIEventHandler.MENU_EDIT_Set_Node_Class_DecisionAction.class);
        assertTrue(panel.getNode(c.getAPINode().getName()).getAPINode() instanceof COM.garveren.HAPI.DiscreteDecisionNode);
    }

    @Test
    public void e8ShowTablesAndTypeAProbability() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 280);
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(panel, 80, 80, 80, 280, 0);
        click(panel, 80, 280, 0);
        showTables();
        assertTrue(frame.isTableWindowShowing());
        javax.swing.JTable cells = edt(() -> b.getTable().getTable().getTable());
        assertTrue(edt(() -> cells.isShowing()));
        assertEquals(2, cells.getRowCount());
        edt(() -> {
            cells.setValueAt("0.3", 0, 1);
            return null;
        });
        noErrors();
        // column 1 = the parent's second state; the table is column-major
        double[] data = b.getAPINode().getTable().getData();
        assertEquals(0.3, data[2], 1e-9);
        assertEquals(0.3, (Double) edt(() -> cells.getValueAt(0, 1)), 1e-9);

        // the canvas popup copies the tables of one node onto a node of the same shape
        Node c = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 300, 280);
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(panel, 80, 80, 300, 280, 0);
        click(panel, 80, 280, 0);
        popup(panel, 80, 280, GarverenGUIEventHandler.POPUP_MENU_Copy_Tables.class);
        click(panel, 300, 280, 0);
        popup(panel, 300, 280, GarverenGUIEventHandler.POPUP_MENU_Paste_Tables.class);
        assertEquals(java.util.Arrays.toString(data), java.util.Arrays.toString(c.getAPINode().getTable().getData()));
    }

    @Test
    public void e9ExpressionGeneratesTheTable() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 280);
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(panel, 80, 80, 80, 280, 0);
        click(panel, 80, 280, 0);
        showTables();
        NodeTableFrame table = edt(() -> b.getTable());
        tableMenu(table, NodeTableFrameEvents.FUNCTIONS_Switch_To_Expression_Action.class);
        ExpressionTable expressions = (ExpressionTable) field(table.getTable(), "expressionTable");
        assertTrue(edt(() -> expressions.isShowing()));
        edt(() -> {
            expressions.setValueAt("Distribution (2, 8)", 0, 0);
            return null;
        });
        noErrors();
        tableMenu(table, NodeTableFrameEvents.FUNCTIONS_Generate_Table_Action.class);
        double[] data = b.getAPINode().getTable().getData();
        assertEquals(java.util.Arrays.toString(new double[] {0.2, 0.8, 0.2, 0.8}), java.util.Arrays.toString(data));
    }

    @Test
    public void e10ExperienceAndFadingTablesWithTheirInitialCounts() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 280);
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(panel, 80, 80, 80, 280, 0);
        click(panel, 80, 80, 0);
        popupLater(panel, 80, 80, GarverenGUIEventHandler.POPUP_MENU_Add_experience_table.class);
        initialize(5.0);
        COM.garveren.HAPI.DiscreteChanceNode apiA = (COM.garveren.HAPI.DiscreteChanceNode) a.getAPINode();
        assertTrue(apiA.hasExperienceTable());
        assertEquals("[5.0]", java.util.Arrays.toString(apiA.getExperienceTable().getData())); // one count per parent configuration
        assertTrue(!((COM.garveren.HAPI.DiscreteChanceNode) b.getAPINode()).hasExperienceTable());

        choose(GarverenGUIEventHandler.POPUP_MENU_Add_fading_table_to_all.class);
        initialize(0.9);
        assertEquals("[0.9]", java.util.Arrays.toString(apiA.getFadingTable().getData()));
        assertEquals("[0.9, 0.9]", java.util.Arrays.toString(((COM.garveren.HAPI.DiscreteChanceNode) b.getAPINode()).getFadingTable().getData()));
    }

    @Test
    public void e11TextLabelAndImageOnTheCanvas() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        menu(GarverenGUIEventHandler.MENU_EDIT_TextLabel_ToolAction.class);
        click(panel, 300, 100, 0);
        assertEquals(1, panel.getTextLabels().size());
        TextLabel label = panel.getTextLabels().get(0);
        assertEquals("Insert Text", edt(() -> label.getText()));
        assertEquals(String.valueOf(label.getId()), panel.getHome().getAttribute("HR_TextLabel_IDs"));

        File png = File.createTempFile("picture", ".png");
        png.deleteOnExit();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        toolButton(frame, GarverenGUIEventHandler.MENU_EDIT_ImageComponent_ToolAction.class);
        SwingUtilities.invokeLater(() -> dispatch(panel, 200, 300));
        approve(png);
        List<?> images = (List<?>) field(panel, "imageComponents");
        assertEquals(1, images.size());
        assertEquals(30, ((Component) images.get(0)).getWidth());
        assertEquals("1", panel.getHome().getAttribute("HR_imagecomponent_amount"));
    }

    @Test
    public void e12AlignLeftFlipAndLayout() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 260, 280);
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(panel, 80, 80, 260, 280, 0);
        click(panel, 80, 80, 0);
        click(panel, 260, 280, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(2, panel.selectedNodes.size());
        menu(GarverenGUIEventHandler.MENU_OPTIONS_Align_LeftAction.class);
        assertEquals(a.getAPINode().getPosition().getX(), b.getAPINode().getPosition().getX(), 0.5);
        assertEquals(80, a.getAPINode().getPosition().getX(), 0.5);

        menu(GarverenGUIEventHandler.MENU_NETWORK_FlipAction.class);
        assertEquals(280, a.getAPINode().getPosition().getY(), 0.5);
        assertEquals(80, b.getAPINode().getPosition().getY(), 0.5);
        assertEquals(280, a.y + a.height / 2, 1); // the drawn node follows

        menu(GarverenGUIEventHandler.MENU_NETWORK_LayoutAction.class);
        assertTrue("parent above child", a.getAPINode().getPosition().getY() < b.getAPINode().getPosition().getY());
    }

    @Test
    public void e13NetworkPropertiesGroupsAndRename() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        choose(GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction.class);
        NetworkPropertiesPane pane = (NetworkPropertiesPane) window(NetworkPropertiesPane.class);
        edt(() -> {
            ((javax.swing.text.JTextComponent) field(pane, "descriptionText")).setText("About rain");
            return null;
        });
        SwingUtilities.invokeLater(((javax.swing.JButton) field(pane, "add"))::doClick); // a new node group
        java.awt.Dialog groupDialog = (java.awt.Dialog) field(pane, "nodeGroupDialog");
        window(groupDialog.getTitle());
        edt(() -> {
            ((javax.swing.JTextField) field(groupDialog, "name")).setText("Weather");
            return null;
        });
        SwingUtilities.invokeLater(((javax.swing.JButton) field(groupDialog, "ok"))::doClick);
        flushEdt();
        press(pane, GarverenGUIConstants.get("OK_button"));
        noErrors();
        COM.garveren.HAPI.NetworkModel home = panel.getHome();
        assertEquals("About rain", home.getAttribute("HR_Desc"));
        assertEquals("1", home.getAttribute("HR_Groups_IDs"));
        assertEquals("Weather", home.getAttribute("HR_Group_1_Name"));

        click(panel, 80, 80, 0);
        popup(panel, 80, 80, GarverenGUIEventHandler.POPUP_MENU_NodeGroup_to_assign.class);
        assertEquals("1", a.getAPINode().getAttribute("HR_Group"));

        choose(GarverenGUIEventHandler.MENU_NETWORK_RenameAction.class);
        NetworkNamingPane naming = (NetworkNamingPane) window(NetworkNamingPane.class);
        edt(() -> {
            ((javax.swing.JTextField) field(naming, "nameField")).setText("Weather_model");
            return null;
        });
        press(naming, GarverenGUIConstants.get("OK_button"));
        noErrors();
        assertEquals("Weather_model", panel.getHomeClass().getName());
        assertTrue(frame.getTitle(), frame.getTitle().contains("Weather_model"));
    }

    @Test
    public void e14SelectAllMarkovBlanketZoomAndNodeLocator() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 280, 80);
        Node c = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 180, 280);
        Node d = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 450, 280);
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(panel, 80, 80, 180, 280, 0);
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(panel, 280, 80, 180, 280, 0);

        menu(GarverenGUIEventHandler.MENU_EDIT_Select_AllAction.class);
        assertEquals(4, panel.selectedNodes.size());
        popup(panel, 80, 80, GarverenGUIEventHandler.POPUP_MENU_Show_Markov_Blanket.class); // of A: its child C and co-parent B
        assertEquals(new java.util.HashSet<Node>(java.util.Arrays.asList(a, b, c)), new java.util.HashSet<Node>(panel.selectedNodes));

        javax.swing.AbstractButton zoomIn = edt(() -> {
            for (javax.swing.AbstractButton z : find(frame, javax.swing.AbstractButton.class))
                if (z.getAction() instanceof GarverenGUIEventHandler.MENU_VIEW_ZOOM_CUSTOM_Action && GarverenGUIConstants.get("ZOOM_IN_SMALL_PERCENTAGE").equals(z.getToolTipText()))
                    return z;
            return null;
        });
        SwingUtilities.invokeLater(zoomIn::doClick);
        noErrors();
        assertEquals(1.02, panel.getScaleFactor(), 1e-9);

        toolButton(frame, GarverenGUIEventHandler.MENU_NETWORK_Node_Locator_Toggle.class);
        assertTrue(frame.showNodeLocator());
        NodeSelectorField locator = (NodeSelectorField) field(frame, "nodeSelector");
        edt(() -> {
            locator.setText(d.getAPINode().getName());
            locator.dispatchEvent(new MouseEvent(locator, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            locator.dispatchEvent(new java.awt.event.KeyEvent(locator, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                java.awt.event.KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        noErrors();
        assertEquals(java.util.Arrays.asList(d), new ArrayList<Node>(panel.selectedNodes));
    }

    @Test
    public void editRulesRefuseACycleAndATakenName() throws Exception {
        frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 280, 80);
        Node c = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 180, 280);
        for (int[] l : new int[][] {{80, 80, 280, 80}, {280, 80, 180, 280}, {80, 80, 180, 280}}) {
            menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
            drag(panel, l[0], l[1], l[2], l[3], 0);
        }
        // turning A->C round would close the cycle A->B->C->A
        click(panel, 130, 180, 0);
        assertEquals(1, panel.selectedLinks.size());
        menu(GarverenGUIEventHandler.MENU_EDIT_Reverse_LinkAction.class);
        assertTrue(c.getAPINode().getParents().contains(a.getAPINode()));
        assertTrue(a.getAPINode().getParents().isEmpty());

        // a node cannot take another's name: the error shows and the dialog stays open
        click(panel, 280, 80, 0);
        choose(GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction.class);
        NodePropertiesPane pane = (NodePropertiesPane) window(NodePropertiesPane.class);
        String taken = a.getAPINode().getName(), own = b.getAPINode().getName();
        edt(() -> {
            ((javax.swing.text.JTextComponent) field(pane, "nodeName")).setText(taken);
            return null;
        });
        press(pane, GarverenGUIConstants.get("OK_button"));
        GarverenGUIError error = (GarverenGUIError) window(GarverenGUIError.class);
        edt(() -> {
            error.dispose();
            return null;
        });
        assertTrue(edt(() -> pane.isShowing()));
        assertEquals(own, b.getAPINode().getName());
        press(pane, GarverenGUIConstants.get("cancel_button"));
        noErrors();
    }

    // ---- shared steps of the editing and object jobs ----

    /** Presses the network window's tool bar button whose action is of the class. */
    static void toolButton(GarverenNetworkFrame f, Class<?> actionClass) throws Exception {
        javax.swing.AbstractButton button = edt(() -> {
            for (javax.swing.AbstractButton b : find(f, javax.swing.AbstractButton.class))
                if (actionClass.isInstance(b.getAction()))
                    return b;
            return null;
        });
        assertNotNull("no tool button " + actionClass.getSimpleName(), button);
        SwingUtilities.invokeLater(button::doClick);
        noErrors();
    }

    /** Chooses the file in the file chooser the job opened and approves it. */
    static void approve(File file) throws Exception {
        javax.swing.JFileChooser chooser = find(window(javax.swing.JDialog.class), javax.swing.JFileChooser.class).get(0);
        edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        noErrors();
    }

    /** Sets the value of the table initializer dialog the job opened and presses its OK. */
    static void initialize(double value) throws Exception {
        TableInitializer dialog = (TableInitializer) window(TableInitializer.class);
        edt(() -> {
            find(dialog, javax.swing.JSpinner.class).get(0).setValue(value);
            return null;
        });
        press(dialog, GarverenGUIConstants.get("TI_ok"));
        noErrors();
    }

    /** View>Show Tables for the selected nodes (the first time it also shows a tip to close). */
    static void showTables() throws Exception {
        choose(GarverenGUIEventHandler.MENU_VIEW_Show_TablesAction.class);
        flushEdt();
        if (edt(() -> modal()) != null)
            answer(GarverenGUIConstants.get("OK_button"));
        noErrors();
    }

    /** Clicks the item of the node table's menu bar (shown above the table tabs) whose action is of the class. */
    static void tableMenu(NodeTableFrame table, Class<?> actionClass) throws Exception {
        JMenuItem item = edt(() -> {
            for (JMenuItem i : items(table.getMenu()))
                if (actionClass.isInstance(i.getAction()))
                    return i;
            return null;
        });
        assertNotNull("no table menu item " + actionClass.getSimpleName(), item);
        SwingUtilities.invokeLater(item::doClick);
        noErrors();
    }

    /** Right-clicks the panel and chooses the canvas popup's item whose action is of the class. */
    static void popup(NetworkPanel panel, int x, int y, Class<?> actionClass) throws Exception {
        popup(panel, x, y, actionClass, null);
    }

    /** The same, choosing among the items of the class the one with the text (null: the first). */
    static void popup(NetworkPanel panel, int x, int y, Class<?> actionClass, String text) throws Exception {
        popupLater(panel, x, y, actionClass, text);
        noErrors();
    }

    /** Chooses the canvas popup's item without waiting for it (it opens a dialog). */
    static void popupLater(NetworkPanel panel, int x, int y, Class<?> actionClass) throws Exception {
        popupLater(panel, x, y, actionClass, null);
    }

    static void popupLater(NetworkPanel panel, int x, int y, Class<?> actionClass, String text) throws Exception {
        SwingUtilities.invokeLater(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3)));
        noErrors();
        JMenuItem item = edt(() -> {
            assertTrue("popup not showing", Garveren.mainFrame.popupNetworkMenu.isVisible());
            for (JMenuItem i : items(Garveren.mainFrame.popupNetworkMenu))
                if (actionClass.isInstance(i.getAction()) && (text == null || text.equals(i.getText())))
                    return i;
            return null;
        });
        assertNotNull("no popup item " + actionClass.getSimpleName(), item);
        edt(() -> {
            Garveren.mainFrame.popupNetworkMenu.setVisible(false);
            return null;
        });
        SwingUtilities.invokeLater(item::doClick);
    }

    /** The value of a (private) field of the dialog: the component the user fills. */
    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        throw new NoSuchFieldException(name);
    }

    /** Chooses the node tool from the menu and clicks the canvas; returns the new node. */
    static Node node(NetworkPanel panel, Class<?> tool, int x, int y) throws Exception {
        int before = panel.nodeList.size();
        menu(tool);
        click(panel, x, y, 0);
        assertEquals(before + 1, panel.nodeList.size());
        return panel.nodeList.getLast();
    }

    /** File>New, as the user chooses it; returns the new network window. */
    static GarverenNetworkFrame newNetwork() throws Exception {
        int before = edt(() -> GarverenGUIFrame.getNetworkFrames().size());
        menu(GarverenGUIEventHandler.MENU_FILE_NewAction.class);
        assertEquals(before + 1, (int) edt(() -> GarverenGUIFrame.getNetworkFrames().size()));
        return edt(() -> Garveren.mainFrame.getSelectedNetworkFrame());
    }

    /** Closes the network window without the save prompt. */
    static void close(GarverenNetworkFrame f) throws Exception {
        if (f != null && edt(() -> GarverenGUIFrame.getNetworkFrames().contains(f)))
            edt(() -> {
                f.doCloseWindow();
                return null;
            });
        flushEdt();
    }

    /** Clicks the main menu bar item whose action is of the class, then checks no error showed. */
    static void menu(Class<?> actionClass) throws Exception {
        choose(actionClass);
        noErrors();
    }

    /** Clicks the main menu bar item whose action is of the class, without waiting. */
    static void choose(Class<?> actionClass) throws Exception {
        JMenuItem item = edt(() -> {
            for (JMenuItem i : items(Garveren.mainFrame.getJMenuBar()))
                if (actionClass.isInstance(i.getAction()))
                    return i;
            return null;
        });
        assertNotNull("no menu item " + actionClass.getSimpleName(), item);
        // the user opens the menu first: its listeners set which items are enabled
        edt(() -> {
            for (Component m = item.getParent() instanceof javax.swing.JPopupMenu ? ((javax.swing.JPopupMenu) item.getParent()).getInvoker() : null;
                    m instanceof javax.swing.JMenu; m = ((javax.swing.JPopupMenu) m.getParent()).getInvoker()) {
                ((javax.swing.JMenu) m).setSelected(true);
                ((javax.swing.JMenu) m).setSelected(false);
                if (!(m.getParent() instanceof javax.swing.JPopupMenu))
                    break;
            }
            return null;
        });
        SwingUtilities.invokeLater(item::doClick);
    }

    /** Waits for the dialog the job opens (the newest showing modal one) and presses its button. */
    static void answer(String button) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        Window w;
        while ((w = edt(() -> modal())) == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertNotNull("no dialog", w);
        press(w, button);
        noErrors();
    }

    /** The newest showing modal dialog, or null. */
    static java.awt.Dialog modal() {
        java.awt.Dialog found = null;
        for (Window d : Window.getWindows())
            if (d.isShowing() && d instanceof java.awt.Dialog && ((java.awt.Dialog) d).isModal())
                found = (java.awt.Dialog) d;
        return found;
    }

    static List<JMenuItem> items(Component c) {
        List<JMenuItem> all = new ArrayList<JMenuItem>();
        if (c instanceof JMenuItem)
            all.add((JMenuItem) c);
        Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents()
            : c instanceof java.awt.Container ? ((java.awt.Container) c).getComponents() : new Component[0];
        for (Component child : children)
            all.addAll(items(child));
        return all;
    }

    /** A press and release of the left button (with the modifiers) on the panel, as a user's click. */
    static void click(NetworkPanel panel, int x, int y, int modifiers) throws Exception {
        drag(panel, x, y, x, y, modifiers);
    }

    /** Press at one point, drag to and release at another (a click when both are the same). */
    /** Press and release of the left button at the point (runs on the event thread). */
    static void dispatch(NetworkPanel panel, int x, int y) {
        long when = System.currentTimeMillis();
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, when, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    static void drag(NetworkPanel panel, int x1, int y1, int x2, int y2, int modifiers) throws Exception {
        SwingUtilities.invokeLater(() -> {
            long when = System.currentTimeMillis();
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK | modifiers, x1, y1, 1, false, MouseEvent.BUTTON1));
            if (x1 != x2 || y1 != y2)
                for (int i = 1; i <= 4; i++)
                    panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, when, InputEvent.BUTTON1_DOWN_MASK | modifiers,
                        x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0, false, MouseEvent.NOBUTTON));
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, when, modifiers, x2, y2, 1, false, MouseEvent.BUTTON1));
            if (x1 == x2 && y1 == y2)
                panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, when, modifiers, x2, y2, 1, false, MouseEvent.BUTTON1));
        });
        noErrors();
    }

    /** Lets queued events run, then fails with the text of any error or message dialog showing. */
    static void noErrors() throws Exception {
        flushEdt();
        Thread.sleep(50);
        flushEdt();
        List<String> shown = edt(() -> {
            List<String> texts = new ArrayList<String>();
            for (Window w; (w = modal()) != null; w.dispose()) {
                StringBuilder s = new StringBuilder(w.getClass().getSimpleName() + ":");
                if (w instanceof GarverenGUIError && ((GarverenGUIError) w).exception != null)
                    s.append(stack(((GarverenGUIError) w).exception));
                for (javax.swing.JLabel l : find(w, javax.swing.JLabel.class))
                    s.append(' ').append(l.getText());
                for (JTextArea t : find(w, JTextArea.class))
                    s.append(' ').append(t.getText());
                texts.add(s.toString());
            }
            return texts;
        });
        if (!shown.isEmpty())
            fail(shown.toString());
    }

    private static String stack(Throwable t) {
        java.io.StringWriter w = new java.io.StringWriter();
        t.printStackTrace(new java.io.PrintWriter(w));
        return w.toString();
    }
}
