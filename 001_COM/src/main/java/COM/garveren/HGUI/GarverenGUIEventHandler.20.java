package COM.garveren.HGUI;

import COM.garveren.DataTool.Analysis.IPlotColumn;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextArea;

/**
 * Menu and popup actions of the Garveren GUI. Each action runs its behaviour when
 * invoked and may report its result to the status bar.
 */
public class GarverenGUIEventHandler {

    protected GarverenGUIFrame guiFrame = null;

    static class POPUP_MENU_Link_mode_SplineAction extends GarverenAction {
        Link link;
        public POPUP_MENU_Link_mode_SplineAction(Link link, String href, JComponent source) {
            super(GarverenGUIConstants.get("POPUP_MENU_Link_mode_splines"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.LINK_MODE_SPLINE.getValue()),
                    null,
                    source);
            this.link = link;
        }
        public void actionPerformed(ActionEvent ae) {
            // The base handler runs first. If the help key is pressed, the action stops there and
            // the behaviour below is skipped. Every action here that calls the base follows this
            // same order.
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            try {
                // spline link mode
                link.setMode(1);
            }
            catch (Exception ex)
            {
            // The panel is repainted even when setting the mode failed.
            new GarverenGUIError(ex);
            }
            Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
        }
    }

    static class POPUP_MENU_Link_mode_EdgeAction extends GarverenAction {
        Link link;
        public POPUP_MENU_Link_mode_EdgeAction(Link link, String href, JComponent source) {
            super(GarverenGUIConstants.get("POPUP_MENU_Link_mode_edge"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.LINK_MODE_EDGE.getValue()),
                    null,
                    source);
            this.link = link;
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            try {
                // edge link mode
                link.setMode(2);
            }
            catch (Exception ex)
            {
            new GarverenGUIError(ex);
            }
            Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
        }
    }

    static class POPUP_MENU_Change_Interface_PlacementAction extends GarverenAction {
        LinkedList<Node> nodes;
        public POPUP_MENU_Change_Interface_PlacementAction(LinkedList<Node> nodes, String href, JComponent source) {
            super(GarverenGUIConstants.get("POPUP_MENU_Change_Interface_Placement"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
                    null,
                    source);
            this.nodes = nodes;
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;

            for(Node n : nodes){
            	// Nodes that are not instance nodes are skipped, so a mixed selection still works.
            	if (n instanceof InstanceNode)
            		n.panel.swapInterfaceNodePlacement((InstanceNode)n);
            }
        }
    }

    /**
     * Defines no behaviour of its own, only its label and icon.
     */
    static class MONITOR_POPUP_Set_Display_Mode extends GarverenAction {
        public MONITOR_POPUP_Set_Display_Mode(String href, JComponent source) {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Display_Mode"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
                    null,
                    source);
        }
    }

    static class MONITOR_POPUP_Set_Display_Mode_Normal extends GarverenAction {
        BeliefMonitor monitor;
        public MONITOR_POPUP_Set_Display_Mode_Normal(BeliefMonitor monitor, String href, JComponent source) {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Normal"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
                    null,
                    source);
            this.monitor = monitor;
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            // normal display mode
            monitor.setDisplayMode(0);
            // The repaint makes the new mode show at once.
            monitor.repaint();
        }
    }

    static class MONITOR_POPUP_Set_Display_Mode_Delta_Relative extends GarverenAction {
        BeliefMonitor monitor;
        public MONITOR_POPUP_Set_Display_Mode_Delta_Relative(BeliefMonitor monitor, String href, JComponent source) {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Delta_Relative"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
                    null,
                    source);
            this.monitor = monitor;
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            // relative delta display mode
            monitor.setDisplayMode(2);
           monitor.repaint();
        }
    }

    static class MONITOR_POPUP_Set_Display_Mode_Delta_Absolute extends GarverenAction {
        BeliefMonitor monitor;
        public MONITOR_POPUP_Set_Display_Mode_Delta_Absolute(BeliefMonitor monitor, String href, JComponent source) {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Delta_Absolute"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
                    null,
                    source);
            this.monitor = monitor;
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            // absolute delta display mode
            monitor.setDisplayMode(1);
            monitor.repaint();
        }
    }

    static class MONITOR_POPUP_Set_Display_Mode_Mixed extends GarverenAction {
        BeliefMonitor monitor;
        public MONITOR_POPUP_Set_Display_Mode_Mixed(BeliefMonitor monitor, String href, JComponent source) {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Mixed"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
                    null,
                    source);
            this.monitor = monitor;
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            // mixed display mode
            monitor.setDisplayMode(3);
            monitor.repaint();
        }
    }

    static class LOG_VIEW_Print_LogAction extends GarverenAction {
        COM.garveren.HGUI.LogFileView log;
        public LOG_VIEW_Print_LogAction(COM.garveren.HGUI.LogFileView log, String href, JComponent source) {
            super(GarverenGUIConstants.get("LOG_VIEW_Print_Log"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.PRINT.getValue()),
                    null,
                    source);
            this.log = log;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("LOG_VIEW_Print_Log_LONG_DESC"));
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            GarverenGUIFrame frame = Garveren.mainFrame;
            Printer printer = new Printer(frame);
            // Packing first gives the dialog its preferred size, which the centering below needs.
            // For example, a 1000 wide frame and a 400 wide dialog give x = 300, measured from the
            // frame's left edge.
            printer.pack();
            int x = frame.getWidth() / 2 - printer.getPreferredSize().width / 2;
            int y = frame.getHeight() / 2 - printer.getPreferredSize().height / 2;
            printer.setLocation(frame.getX() + x, frame.getY() + y);
            try {
                printer.printText(log.getActiveView().getText(),frame.getSelectedNetworkFrame());
                // Reported to the status bar only when printing did not throw.
                GarverenGUIEventHandler.resultDescToStatusBar(this);
            }
            catch (Exception ex) {
            new GarverenGUIError(ex);
            }
        }
    }

    static class MENU_Data_ConnectToLocalDB extends GarverenAction {
        private GarverenGUIFrame guiFrame;
        public MENU_Data_ConnectToLocalDB(String description, String longDescription, String href, final JComponent source) {
            super(description,
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.DATABASE.getValue()),
                GarverenHelpConstants.HELP_FILE_data_frame_sql,
                    source);
            putValue(LONG_DESCRIPTION, longDescription);
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            DataSet data = null;
            try {
                // If construction fails, the error is shown and data is still null when the frame
                // is created below.
                data = new DataSet();
            }
            catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
            }
            GarverenGUIFrame.getInstance().createAndAddDataMatrixFrame(data,
                    GarverenGUIConstants.get("AW_Data_database_connection"),
                    false, true);
        }
    }


    static class MENU_NETWORK_Node_Locator_Toggle extends GarverenAction {
        public MENU_NETWORK_Node_Locator_Toggle(String href, JComponent source) {
            super("",
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.SEARCH.getValue()),
                    GarverenHelpConstants.HELP_FILE_node_locator,
                    source);
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Node_Locator_LONG_DESC"));
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            // Passes the opposite of the frame's current showingNodeSelector, so each call
            // switches the locator on or off.
            Garveren.mainFrame.getSelectedNetworkFrame().showNodeLocator(
                    !Garveren.mainFrame.getSelectedNetworkFrame().showingNodeSelector);
        }
    }

    public static class MENU_VIEW_ZOOM_CUSTOM_Action extends GarverenAction {
        private final GarverenGUIFrame guiFrame;
        private final boolean smallPercentage;
        private final boolean zoomIn;
        private final String longDescription;

        public MENU_VIEW_ZOOM_CUSTOM_Action(final GarverenGUIFrame guiFrame, final String iconName, final boolean smallPercentage,
                final boolean zoomIn, final JComponent source) {
            super(
                    "",
                    GarverenGUIConstants.readImageIcon(iconName + (zoomIn ? GarverenIcons.ZOOM_IN.getValue() : GarverenIcons.ZOOM_OUT.getValue())),
                    GarverenHelpConstants.HELP_FILE_zoom,
                    source);
            // Four text keys cover the four combinations of direction and step size.
            if (zoomIn) {
                if (smallPercentage) {
                    longDescription = GarverenGUIConstants.get("ZOOM_IN_SMALL_PERCENTAGE");
                } else {
                    longDescription = GarverenGUIConstants.get("ZOOM_IN");
                }
            } else {
                if (smallPercentage) {
                    longDescription = GarverenGUIConstants.get("ZOOM_OUT_SMALL_PERCENTAGE");
                } else {
                    longDescription = GarverenGUIConstants.get("ZOOM_OUT");
                }
            }
            putValue(LONG_DESCRIPTION, longDescription);
            this.guiFrame = guiFrame;
            this.smallPercentage = smallPercentage;
            this.zoomIn = zoomIn;
        }

        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) {
                return;
            }

            final GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            // The zoom pane is created with the selected network frame and is not kept here.
            new ZoomingPane(netFrame, zoomIn, smallPercentage);
            GarverenGUIEventHandler.resultDescToStatusBar(this);
        }

    }
    
    public static class MENU_HELP_Shortcut extends GarverenAction {
        GarverenGUIFrame guiFrame;
        
        public MENU_HELP_Shortcut(GarverenGUIFrame guiFrame, String iconName, 
                JComponent source) 
        {
            super(GarverenGUIConstants.get("SHORTCUTS"),
            GarverenGUIConstants.readImageIcon(iconName + GarverenIcons.HELP.getValue()),
            null,
            source);
            this.guiFrame = guiFrame;
        }

        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed())
            return;
            ShortcutPane sp = new ShortcutPane();
            sp.setLocation(guiFrame.getX() + (guiFrame.getWidth() / 2
            - 180), guiFrame.getY() + (guiFrame.getHeight() / 2 - 225));
            // The location is set from the main frame's position and size before packing. The
            // fixed offsets move the pane left of and above the frame's center.
            sp.pack();
            sp.setVisible(true);
        }
    }

    public static class ShowUniqueValuesInDataFrame extends GarverenAction 
    {

        GarverenGUIFrame guiFrame;
        HashMap<String,ArrayList<String>> uniqueValues;
        /**
         * An action that shows the unique values of each column in a new data frame
         * @param source 
         */
        public ShowUniqueValuesInDataFrame(GarverenGUIFrame guiFrame, String iconName,
        JComponent source, HashMap<String,ArrayList<String>> uniqueValues) {
            // Takes the column names and their value lists as given when the action is built.
            // Later changes to that map are seen only if the caller passes the same map object.
            super(GarverenGUIConstants.get("DATA_MATRIX_Show_Unique_Values_column"),
            GarverenGUIConstants.readImageIcon(iconName + GarverenIcons.HELP.getValue()),
            null,
            source);
            this.guiFrame = guiFrame;
            this.uniqueValues = uniqueValues;
        }

        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed())
                return;

            try {
                DataSet newDataMatrix = new DataSet();
                // A lambda may only capture effectively final locals, so the running maximum is
                // kept in a field of a small local object the lambda can still change.
                class UniqueValueCounter{int largestUniqueValues = 0;}
                UniqueValueCounter cnt = new UniqueValueCounter();
                
                uniqueValues.values().forEach(uniqueValuesPerVar -> {
                    int uniqueValuesCnt = 0;
                    for(int i = 0; i < uniqueValuesPerVar.size(); i++)
                    {
                        uniqueValuesCnt++;
                    }
                    if(uniqueValuesCnt > cnt.largestUniqueValues)
                        cnt.largestUniqueValues = uniqueValuesCnt;
                });
                
                // One row per value of the longest list, so every column fits. For lists of sizes
                // 3, 5 and 2 this adds 5 rows, and the shorter columns leave their trailing cells
                // unset. An empty map gives no rows and no columns.
                for(int i = 0; i < cnt.largestUniqueValues; i++)
                {
                    newDataMatrix.newRow();
                }
                
                // HashMap iteration order decides the column order, so it need not match the order
                // in which the values were collected.
                for(Map.Entry<String,ArrayList<String>> entry : uniqueValues.entrySet()) {
                    long cId = newDataMatrix.newColumn(entry.getKey());
                    int cnt2 = 0;
                    // Values go into rows 0, 1, 2 and so on, which always stay below the row count
                    // made above.
                    for(String uv : entry.getValue()){
                        newDataMatrix.setDataItem(cnt2, cId, uv);
                        cnt2++;
                    }
                }
                
                guiFrame.createDataMatrixFrameUniqueValues(newDataMatrix, 
                        GarverenGUIConstants.get("DATA_MATRIX_Unique_Values_column"), true, false);
            } catch (ExceptionGarveren ex) 
            {
                // On failure only the stack trace is printed and no frame is opened.
                ex.printStackTrace();
            }
        }
    }
    
    
    public static class CreateSummary extends GarverenAction 
    {
        GarverenGUIFrame guiFrame;
        DataSet dataset;
        ArrayList<IPlotColumn> columns;
        JTextArea text;
        
        /**
         * An action that writes a summary of the dataset and its columns into the text area
         * @param source 
         */
        public CreateSummary(GarverenGUIFrame guiFrame, String iconName, JComponent source, JTextArea text, DataSet dataset,
                ArrayList<IPlotColumn> columns) {
            // Works on the dataset and column list given when the action is built and writes to
            // that text area on every run.
            super(GarverenGUIConstants.get("DATA_MATRIX_Compute_Summary"),
            GarverenGUIConstants.readImageIcon(iconName + GarverenIcons.HELP.getValue()),
            null,
            source);
            this.guiFrame = guiFrame;
            this.dataset = dataset;
            this.columns = columns;
            this.text = text;
        }

        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed())
                return;
            
            try
            {
                long n_rows = dataset.getNumberOfRows();
                StringBuilder sb = new StringBuilder();
                sb.append("== Dataset ==\n");
                sb.append("Rows: "+ n_rows);
                sb.append('\n');
                sb.append("Columns: "+ columns.size());
                
                // The dataset's full column count. Any surplus over the plot columns is reported
                // as empty columns. For example, 7 dataset columns and 5 plot columns give "+
                // empty columns: 2".
                int emptyColunms = (int)dataset.getNumberOfColumns();
                if(columns.size() != emptyColunms)
                {
                    sb.append('\n');
                    sb.append("+ empty columns: "+ (emptyColunms-columns.size()));
                }
                sb.append("\n\n");
                
                sb.append("== Columns ==\n");
                for(IPlotColumn ipc : columns){
                    sb.append("Name: "+ipc.getName());sb.append('\n');
                    sb.append("Data type: ");
                    // When none of the three checks matches, the line after "Data type: " stays
                    // blank.
                    if(ipc.isNumeric()) sb.append("Number");
                    else if(ipc.isInterval()) sb.append("Interval");
                    else if(ipc.isLabelled()) sb.append("Text label");
                    sb.append('\n');
                    
                    sb.append("Values: "+ipc.values());sb.append('\n');

                    sb.append("Distinct values: ");
                    sb.append(""+ipc.distinctValues());
                    sb.append('\n');
                    
                    sb.append("Missing values: "+ipc.missingValues());sb.append('\n');
                    // The 100.0 makes this a floating point division. For example, 3 missing of 12
                    // rows prints 25.0. With zero rows it prints NaN or Infinity instead of
                    // failing.
                    sb.append("Percentage missing values "+(ipc.missingValues()*100.0/ipc.rows()));
                    sb.append("\n\n");
                    
                }
                
                text.setText(sb.toString());
                
            } catch (ExceptionGarveren ex) 
            {
                // On failure the text area keeps its previous contents.
                ex.printStackTrace();
            }
        }
    }
    
    static class MENU_VIEW_Pan_To_NodeAction extends GarverenAction {
        GarverenGUIFrame guiFrame;
        GarverenNetworkFrame projectFrame = null;

        public MENU_VIEW_Pan_To_NodeAction(GarverenGUIFrame guiFrame,
                String href, JComponent source) {
            super(GarverenGUIConstants.get("MENU_VIEW_Pan_To_Node"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
            GarverenHelpConstants.HELP_FILE_pan_to_node,
                    source);
            this.guiFrame = guiFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Pan_To_Node_LONG_DESC"));
        }

        /**
         * Unlike the other actions, this one neither calls the base handler nor checks the help
         * key.
         */
        public void actionPerformed(ActionEvent ae) {
            projectFrame = guiFrame.getSelectedNetworkFrame();
            LinkedList<Node> selectedNodes = projectFrame.getNetworkPanel().getSelectedNodes();
            
            // Needs at least one selected node. LinkedList.getFirst throws NoSuchElementException
            // on an empty selection. Only the first node is used.
            Node node = selectedNodes.getFirst();
            Rectangle nodeBounds = node.getBoundingBox(true);
                    
            // Rectangle.getLocation returns a new Point, so moving it below leaves nodeBounds
            // unchanged.
            Point point = nodeBounds.getLocation();
            
            int x = point.x;
            int y = point.y;
            
            Rectangle visibleRect = projectFrame.getNetworkScroller().getVisibleRect();
            // Only the size of the visible area is used, not its position. For example, a node at
            // x = 500 with width 40 in an 800 wide view gives 500 - (400 - 20) = 120. With the
            // view scrolled to 120, the node's center at 520 sits in the middle.
            int visibleX = visibleRect.width;
            int visibleY = visibleRect.height;
            
            // center the first selected node in the visible area
            x -= (visibleX / 2) - (nodeBounds.width / 2);
            y -= (visibleY / 2) - (nodeBounds.height / 2);
            
            point.setLocation(x,y);
            projectFrame.scrollTo(point);
        }
    }

    public static class DATA_PLOT_Open_Zoom_Dialog extends GarverenAction {
        JDialog zoomMenu;
        public DATA_PLOT_Open_Zoom_Dialog(String href, JComponent source, JDialog zoomMenu) {
            super("Zoom",
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.ZOOM_IN.getValue()),
                    GarverenHelpConstants.HELP_FILE_Data_Analysis,
                    source);
            this.zoomMenu = zoomMenu;
            putValue(LONG_DESCRIPTION, "Open plot zoom panel");
        }
        /**
         * No base call and no help key check, so the dialog opens even while help is requested.
         */
        public void actionPerformed(ActionEvent ae) {
            zoomMenu.setVisible(true);
        }
    }
    
}
