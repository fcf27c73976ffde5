/*
 * Drives the editor's object-oriented and dynamic-model commands end to end, through the same
 * menus, popups and tool buttons a user would use, and then checks the HAPI model objects they
 * produce. Most tests first build one or two small part networks holding a single chance node and
 * take their home classes. They then open a further network and place or change instances of those
 * classes there. The shared instanceTool step arms the instance tool and picks the wanted class
 * from the list it pops up, so that the next canvas click places the instance.
 */
package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.HAPI.Class;

/**
 * The object-oriented and dynamic model jobs, each on networks it opens with File>New
 * and closes again, through the menus, popups and tool bars the user uses.
 */
public class ObjectJobsTest extends GuiTestBase {

    @Test
    public void instanceToolPlacesAnInstanceOfTheChosenClass() throws Exception {
        // The first network serves only as the class to instantiate; the second, opened after it,
        // is the canvas that receives the instance.
        GarverenNetworkFrame part = newNetwork();
        node(part.getNetworkPanel(), GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Class partClass = part.getNetworkPanel().getHomeClass();
        GarverenNetworkFrame whole = newNetwork();
        NetworkPanel panel = whole.getNetworkPanel();

        // The tool must be armed before the click; the click at (200, 150) on the empty canvas
        // then creates the instance there, so the panel ends with exactly one node.
        instanceTool(partClass);
        click(panel, 200, 150, 0);
        assertEquals(1, panel.nodeList.size());
        assertTrue(panel.nodeList.getFirst() instanceof InstanceNode);
        COM.garveren.HAPI.InstanceNode api = (COM.garveren.HAPI.InstanceNode) panel.nodeList.getFirst().getAPINode();
        assertEquals(partClass, api.getInstanceClass());
        // The class reports exactly this one instance, showing that the node is registered with
        // its class and not merely drawn.
        assertEquals(Arrays.asList(api), new ArrayList<Object>(partClass.getInstances()));
    }

    @Test
    public void makeInputOutputAndPrivate() throws Exception {
        NetworkPanel panel = newNetwork().getNetworkPanel();
        Node a = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Class home = panel.getHomeClass();
        // The click selects node a, which the Make commands then act on.
        click(panel, 80, 80, 0);
        menu(GarverenGUIEventHandler.MENU_EDIT_Make_InputAction.class);
        assertEquals(Arrays.asList(a.getAPINode()), new ArrayList<Object>(home.getInputs()));
        // Making the node an output also removes it from the inputs, so the node is in at most one
        // of the two lists.
        menu(GarverenGUIEventHandler.MENU_EDIT_Make_OutputAction.class);
        assertTrue(home.getInputs().isEmpty());
        assertEquals(Arrays.asList(a.getAPINode()), new ArrayList<Object>(home.getOutputs()));
        // Private clears both lists.
        menu(GarverenGUIEventHandler.MENU_EDIT_Make_PrivateAction.class);
        assertTrue(home.getInputs().isEmpty() && home.getOutputs().isEmpty());
    }

    @Test
    public void collapseExpandReplaceClassAndShowClassOfAnInstance() throws Exception {
        Class[] parts = new Class[2];
        // Two part classes are built, each with one chance node made an output, so an instance can
        // later be switched between them and still expose one output.
        for (int i = 0; i < 2; i++) {
            NetworkPanel part = newNetwork().getNetworkPanel();
            node(part, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
            click(part, 80, 80, 0);
            menu(GarverenGUIEventHandler.MENU_EDIT_Make_OutputAction.class);
            parts[i] = part.getHomeClass();
        }
        GarverenNetworkFrame whole = newNetwork();
        NetworkPanel panel = whole.getNetworkPanel();
        instanceTool(parts[0]);
        click(panel, 200, 150, 0);
        InstanceNode instance = (InstanceNode) panel.nodeList.getFirst();
        COM.garveren.HAPI.InstanceNode api = (COM.garveren.HAPI.InstanceNode) instance.getAPINode();

        // The first click placed the instance; this second click selects it, so the popups below
        // act on it.
        click(panel, 200, 150, 0);
        assertEquals(Arrays.asList(instance), new ArrayList<Node>(panel.selectedNodes));
        // The starting state is read first, so the test works whether new instances begin
        // collapsed or expanded; the popup chosen is the one that flips it.
        boolean collapsed = instance.isCollapsed();
        popup(panel, 200, 150, collapsed ? GarverenGUIEventHandler.POPUP_MENU_Expand_instance_node.class : GarverenGUIEventHandler.POPUP_MENU_Collapse_instance_node.class);
        assertEquals(!collapsed, instance.isCollapsed());

        // The replacement class is picked by its name; the same HAPI node object now reports
        // parts[1] as its class and gets its single output from it.
        popup(panel, 200, 150, GarverenGUIEventHandler.POPUP_MENU_Replace_ClassAction.class, parts[1].getName());
        assertEquals(parts[1], api.getInstanceClass());
        assertEquals(1, api.getOutputs().size());

        // Show instance class makes the frame of the instance's class the selected one, and its
        // home class is read back from that frame.
        popup(panel, 200, 150, GarverenGUIEventHandler.POPUP_MENU_Show_instance_class.class);
        assertEquals(parts[1], edt(() -> Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().getHomeClass()));
    }

    @Test
    public void traverseAnInstanceAndShowTheComponentTreeInRunMode() throws Exception {
        NetworkPanel part = newNetwork().getNetworkPanel();
        node(part, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        click(part, 80, 80, 0);
        menu(GarverenGUIEventHandler.MENU_EDIT_Make_OutputAction.class);
        GarverenNetworkFrame whole = newNetwork();
        NetworkPanel panel = whole.getNetworkPanel();
        instanceTool(part.getHomeClass());
        click(panel, 200, 150, 0);

        // Traversal happens in run mode, so the test first checks that run mode is on and the
        // whole domain is compiled, and then selects exactly the instance.
        menu(GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction.class);
        assertTrue(whole.runMode);
        assertTrue(whole.getBeliefBarPanel().getDomain().isCompiled());
        click(panel, 200, 150, 0);
        assertEquals(1, panel.selectedNodes.size());
        // Traverse Instance opens a TraversalFrame for the instance's class and makes it the
        // selected network frame.
        menu(GarverenGUIEventHandler.MENU_NETWORK_Traverse_InstanceAction.class);
        GarverenNetworkFrame traversal = edt(() -> Garveren.mainFrame.getSelectedNetworkFrame());
        assertTrue(traversal instanceof TraversalFrame);
        assertEquals(part.getHomeClass(), ((TraversalFrame) traversal).getInstanceClass());

        // The component tree is opened while the traversal frame is selected, and the one tree
        // that exists must contain the whole network's frame.
        menu(GarverenGUIEventHandler.POPUP_MENU_Show_component_tree.class);
        List<?> trees = edt(() -> new ArrayList<Object>(Garveren.mainFrame.getComponentTrees()));
        assertEquals(1, trees.size());
        ComponentTreeView tree = (ComponentTreeView) trees.get(0);
        assertTrue(tree.tree.hasNetworkFrame(whole));
    }

    @Test
    public void addTemporalCloneAndShowIt() throws Exception {
        NetworkPanel panel = newNetwork().getNetworkPanel();
        // The master sits at (250, 250), so that the clone can be placed apart from it at (80,
        // 80).
        Node x = node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 250, 250);
        click(panel, 250, 250, 0);
        // Add Temporal Clone acts on the selected master; the next canvas click gives the clone
        // its position, and the clone becomes the last entry of nodeList.
        menu(GarverenGUIEventHandler.POPUP_MENU_Add_Temporal_Clone.class);
        click(panel, 80, 80, 0);
        assertEquals(2, panel.nodeList.size());
        Node clone = panel.nodeList.getLast();
        // The master points to the clone through getTemporalClone, and the clone's name is the
        // master's name with T_ in front.
        assertEquals(clone.getAPINode(), x.getAPINode().getTemporalClone());
        assertEquals("T_" + x.getAPINode().getName(), clone.getAPINode().getName());
        assertEquals(80, clone.getAPINode().getPosition().getX(), 0.5);

        click(panel, 250, 250, 0);
        // Show Temporal Clone on the master selects only the clone, and Show Temporal Master on
        // the clone selects only the master, so each popup replaces the selection.
        popup(panel, 250, 250, GarverenGUIEventHandler.POPUP_MENU_Show_Temporal_Clone.class);
        assertEquals(Arrays.asList(clone), new ArrayList<Node>(panel.selectedNodes));
        popup(panel, 80, 80, GarverenGUIEventHandler.POPUP_MENU_Show_Temporal_Master.class);
        assertEquals(Arrays.asList(x), new ArrayList<Node>(panel.selectedNodes));
    }

    @Test
    public void moveTheTimeWindowRewindAndPredictInDBNRunMode() throws Exception {
        GarverenNetworkFrame frame = newNetwork();
        NetworkPanel panel = frame.getNetworkPanel();
        node(panel, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 250, 250);
        click(panel, 250, 250, 0);
        menu(GarverenGUIEventHandler.POPUP_MENU_Add_Temporal_Clone.class);
        click(panel, 80, 80, 0);
        // The link runs from the clone at (80, 80) to its master at (250, 250).
        link(panel, 80, 80, 250, 250);

        menu(GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction.class);
        COM.garveren.HAPI.Domain domain = frame.getBeliefBarPanel().getDomain();
        // The freshly compiled model starts at window offset 0; Move Time Window advances it to 1
        // and Rewind returns it to 0.
        assertEquals(0, domain.getDBNWindowOffset());
        press(frame, GarverenGUIEventHandler.MENU_NETWORK_MoveTimeWindowAction.class);
        noDialogs();
        assertEquals(1, domain.getDBNWindowOffset());
        press(frame, GarverenGUIEventHandler.MENU_NETWORK_Rewind_DBN_Action.class);
        noDialogs();
        assertEquals(0, domain.getDBNWindowOffset());

        // Predictions are computed for the selected master. The data-frame count is taken first,
        // so the new frame is the one appended at index dataFrames.
        click(panel, 250, 250, 0);
        int dataFrames = edt(() -> Garveren.mainFrame.getDataFrames().size());
        press(frame, GarverenGUIEventHandler.MENU_NETWORK_ComputeDBNPredictionsAction.class);
        // The prediction dialog must be confirmed with OK before any frame appears.
        press(window("DBN Belief Prediction"), "OK");
        noDialogs();
        assertEquals(dataFrames + 1, (int) edt(() -> Garveren.mainFrame.getDataFrames().size()));
        DataMatrixFrame predicted = Garveren.mainFrame.getDataFrames().get(dataFrames);
        assertTrue(predicted.getTitle(), predicted.getTitle().contains("Predicted Beliefs-"));
        assertTrue(predicted.matrix().getDataSet().getNumberOfRows() > 0);
        // The prediction frame is disposed so that it does not stay open.
        edt(() -> {
            predicted.dispose();
            return null;
        });
    }

    // ---- steps ----

    /** Edit>Nodes>Instance, then the class chosen in the list the tool pops up. */
    static void instanceTool(Class instanceClass) throws Exception {
        menu(GarverenGUIEventHandler.MENU_EDIT_Instance_ToolAction.class);
        JList<?> list = edt(() -> {
            // Every window is searched, and a list counts only if it is showing and uses
            // PopupClassesList's model.
            for (Window w : Window.getWindows())
                for (JList<?> l : find(w, JList.class))
                    if (l.isShowing() && l.getModel() instanceof PopupClassesList.MyAbstractListModel)
                        return l;
            return null;
        });
        assertNotNull("no class list", list);
        // The row is the one whose item's _net.homeClass equals the wanted class; -1 means the
        // class is not offered, which fails the assertion below.
        int row = edt(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (((PopupClassesList.ClassItem) list.getModel().getElementAt(i))._net.homeClass.equals(instanceClass))
                    return i;
            return -1;
        });
        assertTrue(row >= 0);
        // A left-button release two pixels inside the row's cell picks the class; it is posted
        // with invokeLater instead of being waited for, and noDialogs follows.
        SwingUtilities.invokeLater(() -> {
            java.awt.Rectangle cell = list.getCellBounds(row, row);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
        });
        noDialogs();
    }
}
