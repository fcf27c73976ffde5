package COM.garveren.HGUI;

import static COM.garveren.HGUI.EditJobsTest.*;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** SCRATCH: exploratory, to be deleted. */
public class ScratchEOTest extends GuiTestBase {

    static List<String> log = new ArrayList<>();

    static void step(String name, Callable<Object> c) {
        try {
            c.call();
            List<String> d = dialogs();
            log.add(name + " OK " + (d.isEmpty() ? "" : d));
        } catch (Throwable t) {
            String m = String.valueOf(t.getMessage());
            log.add(name + " FAIL " + t.getClass().getSimpleName() + ": " + (m.length() > 1500 ? m.substring(0, 1500) : m));
            try { dialogs(); } catch (Exception e) { }
        }
    }

    static List<String> dialogs() throws Exception {
        flushEdt();
        Thread.sleep(150);
        flushEdt();
        return edt(() -> {
            List<String> texts = new ArrayList<String>();
            for (Window w; (w = modal()) != null; w.dispose()) {
                StringBuilder s = new StringBuilder("[" + w.getClass().getSimpleName() + " '" + ((java.awt.Dialog) w).getTitle() + "':");
                if (w instanceof GarverenGUIError && ((GarverenGUIError) w).exception != null) {
                    java.io.StringWriter sw = new java.io.StringWriter();
                    ((GarverenGUIError) w).exception.printStackTrace(new java.io.PrintWriter(sw));
                    s.append(sw.toString().substring(0, Math.min(1500, sw.toString().length())));
                }
                if (w instanceof GarverenGUIError)
                    s.append(((GarverenGUIError) w).message);
                for (javax.swing.JLabel l : find(w, javax.swing.JLabel.class))
                    if (l.getText() != null && !l.getText().isEmpty()) s.append(' ').append(l.getText());
                texts.add(s + "]");
            }
            return texts;
        });
    }

    static void chooseL(Class<?> c) throws Exception { choose(c); }

    static void tm(NodeTableFrame t, Class<?> c) throws Exception {
        JMenuItem item = edt(() -> {
            for (JMenuItem i : items(t.getMenu()))
                if (c.isInstance(i.getAction()))
                    return i;
            return null;
        });
        if (item == null) throw new AssertionError("no item");
        if (!item.isEnabled()) throw new AssertionError("disabled");
        SwingUtilities.invokeLater(item::doClick);
    }

    static void pu(NetworkPanel p, int x, int y, Class<?> c) throws Exception {
        popupLater(p, x, y, c);
    }

    @Test
    public void explore() throws Exception {
        GarverenNetworkFrame f = newNetwork();
        NetworkPanel p = f.getNetworkPanel();
        Node a = node(p, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 80);
        Node b = node(p, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 80, 280);
        Node c = node(p, GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction.class, 300, 80);
        menu(GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction.class);
        drag(p, 80, 80, 80, 280, 0);
        click(p, 80, 280, 0);
        showTables();
        NodeTableFrame t = edt(() -> b.getTable());
        for (Class<?> k : new Class<?>[] {NodeTableFrameEvents.EDIT_Normalize_Action.class, NodeTableFrameEvents.EDIT_Randomize_Action.class,
                NodeTableFrameEvents.EDIT_Make_Identity_Action.class, NodeTableFrameEvents.EDIT_Reset_CPT_Action.class,
                NodeTableFrameEvents.EDIT_Copy_Action.class, NodeTableFrameEvents.EDIT_Paste_Action.class,
                NodeTableFrameEvents.VIEW_Bar_Mode_Action.class, NodeTableFrameEvents.VIEW_Pure_Bars_Mode_Action.class,
                NodeTableFrameEvents.VIEW_Normal_Mode_Action.class, NodeTableFrameEvents.VIEW_Auto_Normalize_Action.class,
                NodeTableFrameEvents.VIEW_Toggle_State_Value_Labels_Action.class, NodeTableFrameEvents.VIEW_Table_Precision_Action.class,
                NodeTableFrameEvents.VIEW_colorchart_normalization_Action.class, NodeTableFrameEvents.VIEW_Table_Mode_Action.class,
                NodeTableFrameEvents.FUNCTIONS_Create_Experience_Action.class, NodeTableFrameEvents.VIEW_Toggle_Experience_Action.class,
                NodeTableFrameEvents.FUNCTIONS_Delete_Experience_Action.class, NodeTableFrameEvents.FUNCTIONS_Create_Fading_Action.class,
                NodeTableFrameEvents.VIEW_Toggle_Fading_Action.class, NodeTableFrameEvents.FUNCTIONS_Delete_Fading_Action.class,
                NodeTableFrameEvents.EDIT_Rename_Action.class,
                NodeTableFrameEvents.FUNCTIONS_Switch_To_Expression_Action.class, NodeTableFrameEvents.FUNCTIONS_Build_Expression_Action.class,
                NodeTableFrameEvents.FUNCTIONS_Transfer_Table_Action.class, NodeTableFrameEvents.FUNCTIONS_Reset_Expression_Action.class,
                NodeTableFrameEvents.FUNCTIONS_Samples_per_Interval_Action.class, NodeTableFrameEvents.FUNCTIONS_Switch_To_Manual_Action.class,
                NodeTableFrameEvents.FUNCTIONS_States_Generator_Action.class, NodeTableFrameEvents.FUNCTIONS_Export_Table_Action.class,
                NodeTableFrameEvents.FUNCTIONS_Import_Table_Action.class, NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Numbered_Action.class,
                NodeTableFrameEvents.FUNCTIONS_Convert_Node_To_Labelled_Action.class, NodeTableFrameEvents.FUNCTIONS_CG_Table_Wizard_Action.class,
                NodeTableFrameEvents.VIEW_Show_Node_Action.class, NodeTableFrameEvents.VIEW_Interval_Precision_Action.class}) {
            final NodeTableFrame tt = edt(() -> p.getNode(b.getAPINode().getName()).getTable());
            step("table " + k.getSimpleName(), () -> { tm(tt, k); return null; });
        }
        for (Class<?> k : new Class<?>[] {GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction.class, GarverenGUIEventHandler.MENU_VIEW_Close_TablesAction.class}) {
            step("menu " + k.getSimpleName(), () -> { click(p, 80, 280, 0); choose(k); return null; });
        }
        // popups on node b
        Object[][] pops = {
            {80, 280, GarverenGUIEventHandler.POPUP_MENU_Copy_Tables.class},
            {80, 280, GarverenGUIEventHandler.MENU_EDIT_Set_Type_BooleanAction.class},
            {80, 280, GarverenGUIEventHandler.MENU_EDIT_Set_Type_IntervalAction.class},
            {80, 280, GarverenGUIEventHandler.MENU_EDIT_Set_Type_LabelledAction.class},
            {80, 280, GarverenGUIEventHandler.MENU_EDIT_Set_Node_Class_DecisionAction.class},
            {80, 280, GarverenGUIEventHandler.MENU_EDIT_Set_Node_Class_ChanceAction.class},
            {80, 280, GarverenGUIEventHandler.POPUP_MENU_Add_fading_table.class},
            {80, 280, GarverenGUIEventHandler.POPUP_MENU_Show_fading_table.class},
            {80, 280, GarverenGUIEventHandler.POPUP_MENU_Delete_fading_table.class},
            {80, 280, GarverenGUIEventHandler.POPUP_MENU_Add_experience_table.class},
            {80, 280, GarverenGUIEventHandler.POPUP_MENU_Delete_experience_table.class},
            {80, 280, GarverenGUIEventHandler.MENU_OPTIONS_Align_Snap_To_GridAction.class},
            {80, 280, GarverenGUIEventHandler.POPUP_MENU_Select_all.class},
            {80, 280, GarverenGUIEventHandler.POPUP_MENU_Group_to_select.class},
            {80, 280, GarverenGUIEventHandler.POPUP_MENU_Add_experience_table_to_selected.class},
            {80, 280, GarverenGUIEventHandler.POPUP_MENU_Add_fading_table_to_selected.class},
            {80, 280, GarverenGUIEventHandler.MENU_VIEW_Show_TablesAction.class},
            {80, 280, GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction.class},
            {80, 280, GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction.class},
        };
        for (Object[] po : pops) {
            step("popup " + ((Class<?>) po[2]).getSimpleName(), () -> {
                click(p, (Integer) po[0], (Integer) po[1], 0);
                pu(p, (Integer) po[0], (Integer) po[1], (Class<?>) po[2]);
                return null;
            });
        }
        step("paste tables on c", () -> { click(p, 300, 80, 0); pu(p, 300, 80, GarverenGUIEventHandler.POPUP_MENU_Paste_Tables.class); return null; });
        step("add node as parent", () -> { click(p, 80, 280, 0); click(p, 300, 80, java.awt.event.InputEvent.SHIFT_DOWN_MASK); pu(p, 300, 80, GarverenGUIEventHandler.MENU_EDIT_Add_Node_As_ParentAction.class); return null; });
        step("align right/top/bottom", () -> { click(p, 80, 80, 0); click(p, 300, 80, java.awt.event.InputEvent.SHIFT_DOWN_MASK);
            choose(GarverenGUIEventHandler.MENU_OPTIONS_Align_RightAction.class); dialogs(); choose(GarverenGUIEventHandler.MENU_OPTIONS_Align_TopAction.class); dialogs(); choose(GarverenGUIEventHandler.MENU_OPTIONS_Align_BottomAction.class); return null; });
        // link popups: select link a->b (midpoint)
        int[] mid = edt(() -> { Link l = p.linkList.getFirst(); java.awt.Rectangle r = l.getBoundingBox(); return new int[] {(int) r.getCenterX(), (int) r.getCenterY()}; });
        for (Class<?> k : new Class<?>[] {GarverenGUIEventHandler.POPUP_MENU_Link_mode_SplineAction.class, GarverenGUIEventHandler.POPUP_MENU_Link_mode_EdgeAction.class,
                GarverenGUIEventHandler.POPUP_MENU_Link_mode_NormalAction.class, GarverenGUIEventHandler.POPUP_MENU_replace_candidate.class}) {
            step("link popup " + k.getSimpleName(), () -> { int[] m = edt(() -> { Link l = p.linkList.getFirst(); java.awt.Rectangle r = l.getBoundingBox(); return new int[] {(int) r.getCenterX(), (int) r.getCenterY()}; });
                click(p, m[0], m[1], 0); if (p.selectedLinks.size() != 1) throw new AssertionError("link not selected " + m[0] + "," + m[1]); pu(p, m[0], m[1], k); return null; });
        }
        step("custom zoom", () -> { chooseL(GarverenGUIEventHandler.MENU_VIEW_Zoom_Action.class); return null; });
        step("pan to node", () -> { chooseL(GarverenGUIEventHandler.MENU_VIEW_Pan_To_NodeAction.class); return null; });
        step("update global groups", () -> { chooseL(GarverenGUIEventHandler.MENU_NETWORK_Update_global_hr_groups.class); return null; });
        step("statistics", () -> { chooseL(GarverenGUIEventHandler.MENU_NETWORK_StatisticsAction.class); return null; });
        step("text label cut/paste", () -> { menu(GarverenGUIEventHandler.MENU_EDIT_TextLabel_ToolAction.class); click(p, 500, 400, 0);
            return null; });
        step("add all temporal clones", () -> { chooseL(GarverenGUIEventHandler.MENU_EDIT_Select_AllAction.class); dialogs(); click(p, 80, 80, 0); pu(p, 80, 80, GarverenGUIEventHandler.POPUP_MENU_Add_All_Temporal_Clone.class); dialogs(); click(p, 600, 500, 0); return null; });
        step("instance view collapse/expand", () -> { chooseL(GarverenGUIEventHandler.MENU_VIEW_Collapse_Instance_Nodes_Action.class); dialogs(); chooseL(GarverenGUIEventHandler.MENU_VIEW_Expand_Instance_Nodes_Action.class); return null; });
        close(f);
        System.err.println("SCRATCH-LOG-BEGIN");
        for (String s : log)
            System.err.println("SCRATCH " + s);
        System.err.println("SCRATCH-LOG-END");
    }
}
