package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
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
            {GarverenGUIEventHandler.MENU_EDIT_Continuous_Chance_ToolAction.class, COM.garveren.HAPI.ContinuousChanceNode.class},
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
        assertEquals(6, panel.getHome().getNodes().size());
        assertEquals(2, ((COM.garveren.HAPI.DiscreteNode) panel.nodeList.getFirst().getAPINode()).getNumberOfStates());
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

        click(panel, 80, 380, 0);
        popup(panel, 80, 380, GarverenGUIEventHandler.MENU_EDIT_Set_Type_NumberedAction.class);
        assertTrue(c.getAPINode() instanceof COM.garveren.HAPI.NumberedDCNode);
        assertEquals(java.util.Arrays.asList(b.getAPINode()), new ArrayList<Object>(c.getAPINode().getParents()));
        popup(panel, 80, 380, GarverenGUIEventHandler.MENU_EDIT_Set_Node_Class_DecisionAction.class);
        assertTrue(panel.getNode(c.getName()).getAPINode() instanceof COM.garveren.HAPI.DiscreteDecisionNode);

        click(panel, 80, 230, 0);
        menu(GarverenGUIEventHandler.MENU_EDIT_Absorb_NodeAction.class);
        assertEquals(2, panel.getHome().getNodes().size());
        assertEquals(java.util.Arrays.asList(a.getAPINode()), new ArrayList<Object>(panel.getNode(c.getName()).getAPINode().getParents()));
    }

    // ---- shared steps of the editing and object jobs ----

    /** Right-clicks the panel and chooses the canvas popup's item whose action is of the class. */
    static void popup(NetworkPanel panel, int x, int y, Class<?> actionClass) throws Exception {
        SwingUtilities.invokeLater(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3)));
        noErrors();
        JMenuItem item = edt(() -> {
            assertTrue("popup not showing", Garveren.mainFrame.popupNetworkMenu.isVisible());
            for (JMenuItem i : items(Garveren.mainFrame.popupNetworkMenu))
                if (actionClass.isInstance(i.getAction()))
                    return i;
            return null;
        });
        assertNotNull("no popup item " + actionClass.getSimpleName(), item);
        edt(() -> {
            Garveren.mainFrame.popupNetworkMenu.setVisible(false);
            return null;
        });
        SwingUtilities.invokeLater(item::doClick);
        noErrors();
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
        SwingUtilities.invokeLater(item::doClick);
    }

    /** Waits for the option pane dialog the job opens and presses its button. */
    static void answer(String button) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        Window w;
        while ((w = edt(() -> {
            for (Window d : Window.getWindows())
                if (d.isShowing() && !find(d, JOptionPane.class).isEmpty())
                    return d;
            return null;
        })) == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertNotNull("no dialog", w);
        press(w, button);
        noErrors();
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
            for (Window w : Window.getWindows())
                if (w.isShowing() && (w instanceof GarverenGUIError || !find(w, JOptionPane.class).isEmpty())) {
                    StringBuilder s = new StringBuilder(w.getClass().getSimpleName() + ":");
                    if (w instanceof GarverenGUIError && ((GarverenGUIError) w).exception != null)
                        s.append(stack(((GarverenGUIError) w).exception));
                    for (javax.swing.JLabel l : find(w, javax.swing.JLabel.class))
                        s.append(' ').append(l.getText());
                    for (JTextArea t : find(w, JTextArea.class))
                        s.append(' ').append(t.getText());
                    texts.add(s.toString());
                    w.dispose();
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
