package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.DataTool.DatabaseModulePanel;
import COM.garveren.DataTool.FloatingDataMatrixFrame;
import COM.garveren.DataTool.ClassifierEvaluation.ROC;
import COM.garveren.HAPI.DataSet;

/**
 * The data tool jobs (Data menu, the data frame's menus and its table's popup menus), run from the
 * program's start as the user runs them.
 */
public class DataJobsTest extends GuiTestBase {

    @After
    public void closeDataFrames() throws Exception {
        edt(() -> {
            for (DataMatrixFrame f : new ArrayList<DataMatrixFrame>(Garveren.mainFrame.getDataFrames()))
                f.dispose();
            return null;
        });
    }

    /** Data > New Data opens an empty data frame; its table's background menu adds a column and a row. */
    @Test
    public void newDataFrameGrowsFromItsTableMenus() throws Exception {
        int before = edt(() -> Garveren.mainFrame.getDataFrames().size());
        choose(GarverenGUIEventHandler.MENU_FILE_New_DataAction.class);
        DataMatrixFrame frame = newDataFrame(before);
        DataMatrix matrix = frame.matrix();
        DataSet ds = matrix.getDataSet();
        assertEquals(0, ds.getNumberOfColumns());

        JScrollPane pane = edt(() -> find(matrix, JScrollPane.class).get(0));
        mouse(pane, new Point(5, 5), MouseEvent.BUTTON3);
        popupItem("Add column");
        mouse(pane, new Point(5, 5), MouseEvent.BUTTON3);
        popupItem("Add row");
        assertEquals(1, ds.getNumberOfColumns());
        assertEquals(1, ds.getNumberOfRows());
        assertEquals(1, (int) edt(() -> find(matrix, JTable.class).get(0).getRowCount()));
    }

    /**
     * Data > Open Data tells the line of a malformed file and then loads a delimited file
     * through the load dialog into a frame named after it; the frame's File menu saves it under a
     * new name and merges another file into it; View > Toggle Float moves it to a window of its own
     * with the same data and back; the file opens again from Data's recent data files.
     */
    @Test
    public void openSaveMergeAndFloatADataFile() throws Exception {
        File data = write("cases.csv", "A,X", "yes,1.5", "no,2.5");
        int before = edt(() -> Garveren.mainFrame.getDataFrames().size());
        choose(GarverenGUIEventHandler.MENU_FILE_Open_DataAction.class);
        loadData(write("ragged.csv", "A,X", "yes,1.5,7"));
        Window error = window(GarverenGUIConstants.get("DATA_Error_Reading_File"));
        assertTrue(edt(() -> find(error, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains("#2: Expected 2 fields, found 3"))));
        press(error, UIManager.getString("OptionPane.okButtonText"));
        loadData(data);
        DataMatrixFrame frame = newDataFrame(before);
        DataSet ds = frame.matrix().getDataSet();
        assertEquals(GarverenGUIConstants.get("DATA_Data_Frame") + ": cases.csv", frame.getTitle());
        assertEquals("X", ds.getColumnName(1));
        assertEquals("no", ds.getDataItem(1, 0));

        File saved = new File(userHome, "saved.csv");
        click(frameMenuItem(frame, "DATA_File_button", GarverenGUIConstants.get("DATA_Derby_File_Save_As_button")));
        Window save = window(GarverenGUIConstants.get("DATA_Save_Data_File"));
        type(save, saved.getPath());
        press(save, GarverenGUIConstants.get("DATA_Save_File"));
        waitUntil(() -> frame.getTitle().endsWith("saved.csv"));
        assertEquals("A,X\nyes,1.5\nno,2.5\n", read(saved).replace("\"", ""));

        click(frameMenuItem(frame, "DATA_File_button", GarverenGUIConstants.get("DATA_Derby_File_Merge_With_button")));
        loadData(write("more.csv", "Y", "7", "8", "9"));
        input("m");
        waitUntil(() -> ds.getNumberOfColumns() == 3);
        assertEquals("m Y", ds.getColumnName(2));
        assertEquals("8", ds.getDataItem(1, 2));
        assertEquals(2, ds.getNumberOfRows());

        click(frameMenuItem(frame, "DATA_Derby_View_button", GarverenGUIConstants.get("DATA_Derby_View_Toggle_Float_button")));
        Window floating = window(FloatingDataMatrixFrame.class);
        DataMatrixFrame other = (DataMatrixFrame) floating;
        assertEquals(frame.getTitle(), other.getTitle());
        assertSame(ds, other.matrix().getDataSet());
        click(frameMenuItem(other, "DATA_Derby_View_button", GarverenGUIConstants.get("DATA_Derby_View_Toggle_Float_button")));
        waitUntil(() -> !floating.isShowing());
        assertSame(ds, edt(() -> Garveren.mainFrame.getDataFrames().get(Garveren.mainFrame.getDataFrames().size() - 1)).matrix().getDataSet());

        int open = edt(() -> Garveren.mainFrame.getDataFrames().size());
        click(edt(() -> {
            for (JMenuItem it : menuItems(Garveren.mainFrame.getJMenuBar()))
                if (it.getAction() instanceof GarverenGUIEventHandler.MENU_FILE_Choose_Data_File_Action
                        && ((GarverenGUIEventHandler.MENU_FILE_Choose_Data_File_Action) it.getAction()).file.equals(data))
                    return it;
            throw new AssertionError("cases.csv is not among the recent data files");
        }));
        press(window(GarverenGUIConstants.get("DATA_Load_Data_File")), GarverenGUIConstants.get("DATA_Load_File"));
        assertEquals("yes", newDataFrame(open).matrix().getDataSet().getDataItem(0, 0));
    }

    /**
     * Browsing to a data file in the load dialog guesses its separator, so a file of
     * semicolon-separated values loads into its columns.
     */
    @Test
    public void browsingToADataFileGuessesItsSeparator() throws Exception {
        File data = write("semi.csv", "A;X", "yes;1.5", "no;2.5");
        int before = edt(() -> Garveren.mainFrame.getDataFrames().size());
        choose(GarverenGUIEventHandler.MENU_FILE_Open_DataAction.class);
        Window dialog = window(GarverenGUIConstants.get("DATA_Load_Data_File"));
        press(dialog, GarverenGUIConstants.get("DATA_Browse_File"));
        chooseFile(data);
        waitUntil(() -> find(dialog, JTextField.class).get(0).getText().equals(data.getPath()));
        press(dialog, GarverenGUIConstants.get("DATA_Load_File"));
        DataSet ds = newDataFrame(before).matrix().getDataSet();
        assertEquals(2, ds.getNumberOfColumns());
        assertEquals("2.5", ds.getDataItem(1, 1));
    }

    /**
     * Data > Connect to Database opens a frame with the query panel; a wrong query shows the
     * SQL error, a right one reads the records of an in-memory Derby database into the frame.
     */
    @Test
    public void connectToDatabaseReadsTheRecordsOfAQuery() throws Exception {
        System.setProperty("derby.stream.error.file", new File(userHome, "derby.log").getPath());
        try (Connection c = DriverManager.getConnection("jdbc:derby:memory:dataJobs;create=true"); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE LOCAL (A VARCHAR(10), X INT)");
            st.executeUpdate("INSERT INTO LOCAL VALUES ('yes', 1), ('no', NULL)");
        }
        int before = edt(() -> Garveren.mainFrame.getDataFrames().size());
        choose(GarverenGUIEventHandler.MENU_Data_ConnectToLocalDB.class);
        DataMatrixFrame frame = newDataFrame(before);
        assertTrue(frame.getTitle().endsWith(GarverenGUIConstants.get("AW_Data_database_connection")));
        DatabaseModulePanel panel = edt(() -> find((Component) frame, DatabaseModulePanel.class).get(0));
        edt(() -> {
            find(panel, JTextField.class).get(0).setText("jdbc:derby:memory:dataJobs");
            find(panel, JTextArea.class).get(0).setText("SELECT * FROM NOTHERE");
            return null;
        });
        press(panel, GarverenGUIConstants.get("RUN_SQL"));
        Window error = window(GarverenGUIConstants.get("SQL_ERROR"));
        assertTrue(edt(() -> find(error, JTextArea.class).get(0).getText().contains("NOTHERE")));
        press(error, UIManager.getString("OptionPane.okButtonText"));

        edt(() -> {
            find(panel, JTextArea.class).get(0).setText("SELECT * FROM LOCAL");
            return null;
        });
        press(panel, GarverenGUIConstants.get("RUN_SQL"));
        waitUntil(() -> frame.matrix().getDataSet().getNumberOfRows() == 2);
        DataSet ds = frame.matrix().getDataSet();
        assertEquals("X", ds.getColumnName(1));
        assertEquals("no", ds.getDataItem(1, 0));
        assertEquals(null, ds.getDataItem(1, 1));
    }

    /**
     * A query that fails after records were read leaves the frame's records in place, although
     * the overwrite box is checked.
     */
    @Test
    public void aFailedQueryKeepsTheRecordsRead() throws Exception {
        System.setProperty("derby.stream.error.file", new File(userHome, "derby.log").getPath());
        try (Connection c = DriverManager.getConnection("jdbc:derby:memory:keepJobs;create=true"); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE LOCAL (A VARCHAR(10))");
            st.executeUpdate("INSERT INTO LOCAL VALUES ('yes'), ('no')");
        }
        int before = edt(() -> Garveren.mainFrame.getDataFrames().size());
        choose(GarverenGUIEventHandler.MENU_Data_ConnectToLocalDB.class);
        DataMatrixFrame frame = newDataFrame(before);
        DatabaseModulePanel panel = edt(() -> find((Component) frame, DatabaseModulePanel.class).get(0));
        edt(() -> {
            find(panel, JTextField.class).get(0).setText("jdbc:derby:memory:keepJobs");
            find(panel, JTextArea.class).get(0).setText("SELECT * FROM LOCAL");
            return null;
        });
        press(panel, GarverenGUIConstants.get("RUN_SQL"));
        waitUntil(() -> frame.matrix().getDataSet().getNumberOfRows() == 2);

        edt(() -> {
            find(panel, JTextArea.class).get(0).setText("SELECT * FROM NOTHERE");
            return null;
        });
        press(panel, GarverenGUIConstants.get("RUN_SQL"));
        press(window(GarverenGUIConstants.get("SQL_ERROR")), UIManager.getString("OptionPane.okButtonText"));
        flushEdt();
        DataSet ds = frame.matrix().getDataSet();
        assertEquals(2, ds.getNumberOfRows());
        assertEquals("no", ds.getDataItem(1, 0));
    }

    /**
     * The data frame's Model menu attaches a network in run mode; the row menu's "Propagate ALL
     * rows" enters each row as a case and writes the beliefs into the P(node=state) column; the
     * Model menu then jumps to the network window.
     */
    @Test
    public void rowsPropagateThroughTheAttachedModel() throws Exception {
        run(AB);
        DataMatrixFrame frame = openData(write("rows.csv", "A,P(B=yes)", "yes,", "no,"));

        selectRunModeModel(frame);
        // choosing the model again: the network window keeps the new propagator
        selectRunModeModel(frame);
        assertSame(edt(() -> frame.matrix().getPropagator()), edt(() -> network.propagator));
        JMenuItem jump = frameMenuItem(frame, "DATA_Derby_Model_button", GarverenGUIConstants.get("DATA_Derby_Model_button") + ": " + network.getTitle());

        DataSet ds = propagateAllRows(frame);
        assertEquals(0.9, Double.parseDouble(ds.getDataItem(0, 1)), 1e-3);
        assertEquals(0.2, Double.parseDouble(ds.getDataItem(1, 1)), 1e-3);
        click(jump);
        waitUntil(() -> network.isSelected());
    }

    /**
     * Propagating the rows of a time-sliced model writes the predicted mean of a continuous
     * node into its mean column and the predicted variance into its variance column.
     */
    @Test
    public void rowsGetPredictedMeanAndVarianceOfAContinuousNode() throws Exception {
        run("class %s\n{\n"
                + "  continuous node X { label = \"X\"; position = (100 100); }\n"
                + "  temporal T_X : X { label = \"T_X\"; position = (100 200); }\n"
                + "  potential (X | T_X) { data = (normal (2 + 0 * T_X, 3)); }\n"
                + "  potential (T_X) { data = (normal (0, 1)); }\n}\n");
        int slice = 1 + edt(() -> GarverenGUIUtils.getDBNNumberOfSlices(network.getBeliefBarPanel().getDomain()));
        DataMatrixFrame frame = openData(write("predict.csv", "X,[T" + slice + "]mean(X),[T" + slice + "]var(X)", "1,,"));
        selectRunModeModel(frame);

        DataSet ds = propagateAllRows(frame);
        assertEquals(2, Double.parseDouble(ds.getDataItem(0, 1)), 1e-3);
        assertEquals(3, Double.parseDouble(ds.getDataItem(0, 2)), 1e-3);
    }

    /**
     * "Propagate selected rows" goes on past a row whose propagation fails (an empty cell of a
     * likelihood column) and ends with the summary.
     */
    @Test
    public void propagatingSelectedRowsEndsAfterARowFails() throws Exception {
        run(AB);
        DataMatrixFrame frame = openData(write("likelihoods.csv", "A,[L](#B=0),P(B=yes)", "yes,0.5,", "no,,"));
        selectRunModeModel(frame);

        JTable rowHeader = edt(() -> (JTable) find(frame.matrix(), JScrollPane.class).get(0).getRowHeader().getView());
        mouse(rowHeader, new Point(5, edt(() -> rowHeader.getCellRect(1, 0, true).y) + 5), MouseEvent.BUTTON3);
        popupItem("Propagate selected rows");
        press(window("Propagation Summary"), UIManager.getString("OptionPane.okButtonText"));
    }

    /**
     * A column header's menu discretizes a numeric column into equal-width intervals, and its
     * "Data processing" panel runs an upper-case processor on another column.
     */
    @Test
    public void columnsAreDiscretizedAndPreprocessed() throws Exception {
        String[] lines = new String[11];
        lines[0] = "X,S";
        for (int i = 0; i < 10; i++)
            lines[i + 1] = i + "," + (char) ('a' + i);
        DataMatrixFrame frame = openData(write("columns.csv", lines));
        DataSet ds = frame.matrix().getDataSet();
        Component header = edt(() -> find(frame.matrix(), JTable.class).get(0).getTableHeader());

        mouse(header, new Point(5, 5), MouseEvent.BUTTON3);
        popupItem("Discretize values");
        Window discretize = window("Perform Discretization");
        for (String button : new String[] {"-", "-", "-", "Equi-distance", "Apply"})
            press(discretize, button);
        waitUntil(() -> !discretize.isShowing());
        assertEquals(ds.getDataItem(0, 0), ds.getDataItem(4, 0));
        assertEquals(ds.getDataItem(5, 0), ds.getDataItem(9, 0));
        assertTrue(ds.getDataItem(0, 0), ds.getDataItem(0, 0).matches("0\\D.*4\\.5"));
        assertEquals(2, ds.getDistinctValues(0).length);
        // the analysis plots and sums up the interval column
        mouse(edt(() -> find(frame.matrix(), JTable.class).get(0)), new Point(5, 5), MouseEvent.BUTTON3);
        popupItem("Analysis");
        Window analysis = window("Analysis");
        press(analysis, GarverenGUIConstants.get("DATA_MATRIX_Compute_Summary"));
        String summary = edt(() -> find(analysis, JTextArea.class).get(0).getText());
        assertTrue(summary, summary.contains("Name: X\nData type: Interval\nValues: 10\nDistinct values: 2"));
        edt(() -> {
            analysis.dispose();
            return null;
        });

        mouse(header, new Point(edt(() -> find(frame.matrix(), JTable.class).get(0).getCellRect(0, 1, true).x) + 5, 5), MouseEvent.BUTTON3);
        popupItem("Data processing");
        Window processing = window("Data processing");
        press(processing, "+");
        choose("Create Data Processor", "Upper case");
        choose("Pick a Column", "S");
        edt(() -> {
            find(processing, JList.class).get(0).setSelectedIndex(0);
            return null;
        });
        press(processing, "Run Selected");
        press(window("Summary"), UIManager.getString("OptionPane.okButtonText"));
        edt(() -> {
            processing.dispose();
            return null;
        });
        assertEquals("J", ds.getDataItem(9, 1));
    }

    /**
     * A cell's menu opens the analysis of the data: its summary counts rows, values and missing
     * values per column, and "show unique values" opens a frame with the distinct values.
     */
    @Test
    public void analysisSummarizesTheDataAndShowsUniqueValues() throws Exception {
        DataMatrixFrame frame = openData(write("explore.csv", "X,S", "1,a", "2,b", "2,"));
        mouse(edt(() -> find(frame.matrix(), JTable.class).get(0)), new Point(5, 5), MouseEvent.BUTTON3);
        popupItem("Analysis");
        Window analysis = window("Analysis");
        press(analysis, GarverenGUIConstants.get("DATA_MATRIX_Compute_Summary"));
        String summary = edt(() -> find(analysis, JTextArea.class).get(0).getText());
        assertTrue(summary, summary.contains("Rows: 3") && summary.contains("Name: S\nData type: Text label\nValues: 2\nDistinct values: 2\nMissing values: 1"));

        press(analysis, GarverenGUIConstants.get("DATA_MATRIX_Show_Unique_Values_column"));
        Window unique = window(GarverenGUIConstants.get("DATA_Data_Frame") + ": " + GarverenGUIConstants.get("DATA_MATRIX_Unique_Values_column"));
        DataSet values = ((DataMatrixFrame) unique).matrix().getDataSet();
        int x = DataMatrix.getColumnByName(values, "X");
        assertEquals("1", values.getDataItem(0, x));
        assertEquals("2", values.getDataItem(1, x));
        assertEquals(2, values.getNumberOfRows());
        edt(() -> {
            unique.dispose();
            analysis.dispose();
            return null;
        });
    }

    /**
     * A column's "Find value" steps through the matches of a value, column after column,
     * selecting each cell it finds, and says when a value is absent.
     */
    @Test
    public void findValueStepsThroughTheMatches() throws Exception {
        DataMatrixFrame frame = openData(write("find.csv", "A,B,X", "s1,t1,u1", "s2,s3,u2", "s3,t3,u3", "s4,t4,s3"));
        JTable table = edt(() -> find(frame.matrix(), JTable.class).get(0));
        mouse(edt(() -> table.getTableHeader()), new Point(5, 5), MouseEvent.BUTTON3);
        popupItem("Find value");
        Window dialog = window("Find Value");
        type(dialog, "s3");
        int[][] cells = {{2, 0}, {1, 1}, {3, 2}, {2, 0}};
        for (int[] cell : cells) {
            press(dialog, "Find");
            flushEdt();
            assertEquals("Found at #" + cell[0] + " " + "ABX".charAt(cell[1]), findResult(dialog));
            assertEquals(cell[0] + "," + cell[1], edt(() -> table.getSelectedRow() + "," + table.getSelectedColumn()));
        }
        type(dialog, "s9");
        press(dialog, "Find");
        flushEdt();
        assertEquals("Not found!", findResult(dialog));
        edt(() -> {
            dialog.dispose();
            return null;
        });
    }

    /**
     * Closing the settings of a column's "Transform to time slices" with the close button of
     * the title bar, as Cancel, leaves the data set of the time-sliced model as it is.
     */
    @Test
    public void closedTimeSliceSettingsTransformNothing() throws Exception {
        run("class %s\n{\n"
                + "  node A { label = \"A\"; position = (100 100); states = (\"yes\" \"no\"); }\n"
                + "  temporal T_A : A { label = \"T_A\"; position = (100 200); }\n"
                + "  potential (A | T_A) { data = ((0.9 0.1) (0.2 0.8)); }\n}\n");
        DataMatrixFrame frame = openData(write("slices.csv", "A", "yes", "no"));
        selectRunModeModel(frame);
        JTable table = edt(() -> find(frame.matrix(), JTable.class).get(0));
        mouse(edt(() -> table.getTableHeader()), new Point(5, 5), MouseEvent.BUTTON3);
        popupItem("Transform to time slices (DBN only)");
        closeWindow(window("Data Transformation settings"));
        flushEdt();
        DataSet ds = frame.matrix().getDataSet();
        assertEquals(1L, (long) edt(() -> ds.getNumberOfColumns()));
        assertEquals("A", edt(() -> ds.getColumnName(0)));
    }

    private static String findResult(Window dialog) throws Exception {
        return edt(() -> find(dialog, JLabel.class).stream().map(JLabel::getText).filter(t -> t.startsWith("Found") || t.startsWith("Not")).findFirst().orElse(null));
    }

    /**
     * A cell's menu opens the classifier performance of a belief column: choosing the actual
     * class, the target class and its belief column draws the ROC curve with its area and the
     * confusion matrix.
     */
    @Test
    public void classifierPerformanceGivesRocAreaAndConfusionMatrix() throws Exception {
        DataMatrixFrame frame = openData(write("classified.csv", "C,P(C=a)", "a,0.9", "a,0.4", "b,0.6", "b,0.1"));
        mouse(edt(() -> find(frame.matrix(), JTable.class).get(0)), new Point(5, 5), MouseEvent.BUTTON3);
        popupItem("Classifier Performance");
        Window performance = window("Classifier Performance");
        edt(() -> {
            List<JComboBox> boxes = find(performance, JComboBox.class);
            boxes.get(0).setSelectedItem("C");
            boxes.get(1).setSelectedItem("a");
            boxes.get(2).setSelectedItem("P(C=a)");
            return null;
        });
        assertEquals(GarverenGUIConstants.get("str_AUC_ARG0", new String[] {"0.75"}), edt(() -> find(performance, MultipleLineGraph.class).get(0).title));
        String confusion = edt(() -> find(performance, JTextArea.class).get(0).getText());
        assertTrue(confusion, confusion.contains("Total number of cases: 4") && confusion.contains("Error rate: 50%"));
        edt(() -> {
            performance.dispose();
            return null;
        });
    }

    /** Cancelling the column prefix of File > Merge With merges nothing. */
    @Test
    public void cancelledMergeAddsNoColumns() throws Exception {
        DataMatrixFrame frame = openData(write("base.csv", "A", "1", "2"));
        DataSet ds = frame.matrix().getDataSet();
        click(frameMenuItem(frame, "DATA_File_button", GarverenGUIConstants.get("DATA_Derby_File_Merge_With_button")));
        loadData(write("extra.csv", "Y", "7", "8"));
        Window prompt = window(UIManager.getString("OptionPane.inputDialogTitle"));
        press(prompt, UIManager.getString("OptionPane.cancelButtonText"));
        waitUntil(() -> !prompt.isShowing());
        flushEdt();
        assertEquals(1L, (long) edt(() -> ds.getNumberOfColumns()));
    }

    /**
     * Clicking the ROC curve names the belief threshold of the point clicked, the one whose
     * rates it shows; once the actual class is unset the cleared plot has no point to click.
     */
    @Test
    public void rocPointNamesItsThresholdAndClearedPlotHasNone() throws Exception {
        DataMatrixFrame frame = openData(write("thresholds.csv", "C,P(C=a)", "a,0.9", "a,0.4", "b,0.6", "b,0.1"));
        mouse(edt(() -> find(frame.matrix(), JTable.class).get(0)), new Point(5, 5), MouseEvent.BUTTON3);
        popupItem("Classifier Performance");
        Window performance = window("Classifier Performance");
        List<JComboBox> boxes = edt(() -> find(performance, JComboBox.class));
        edt(() -> {
            boxes.get(0).setSelectedItem("C");
            boxes.get(1).setSelectedItem("a");
            boxes.get(2).setSelectedItem("P(C=a)");
            return null;
        });
        ROC roc = edt(() -> find(performance, ROC.class).get(0));
        MultipleLineGraph graph = edt(() -> find(roc, MultipleLineGraph.class).get(0));
        waitUntil(() -> graph.right > graph.left);
        // (0, 0.5): only the case of belief 0.9 is taken as positive
        Point p = edt(() -> new Point(graph.left, (graph.bottom + graph.top) / 2));
        mouse(graph, p, MouseEvent.BUTTON1);
        assertEquals("P(Target Class) >= 0.9", edt(() -> find(roc, JLabel.class).get(0).getText()));

        edt(() -> {
            boxes.get(0).setSelectedIndex(0);
            return null;
        });
        mouse(graph, p, MouseEvent.BUTTON1);
        assertEquals(" ", edt(() -> find(roc, JLabel.class).get(0).getText()));
    }

    // ------------------------------------------------------------------ helpers

    /** Data > Open Data with the file: the new frame. */
    private static DataMatrixFrame openData(File f) throws Exception {
        int before = edt(() -> Garveren.mainFrame.getDataFrames().size());
        choose(GarverenGUIEventHandler.MENU_FILE_Open_DataAction.class);
        loadData(f);
        return newDataFrame(before);
    }

    /** Picks the item in the combo box of the input dialog with the title and presses OK. */
    private static void choose(String title, Object item) throws Exception {
        Window w = window(title);
        edt(() -> {
            find(w, JComboBox.class).get(0).setSelectedItem(item);
            return null;
        });
        press(w, UIManager.getString("OptionPane.okButtonText"));
        waitUntil(() -> !w.isShowing());
    }

    /** The data frame's Model > Select Run-Mode Model with the test's network, until the propagator is set. */
    private static void selectRunModeModel(DataMatrixFrame frame) throws Exception {
        click(frameMenuItem(frame, "DATA_Derby_Model_button", GarverenGUIConstants.get("DATA_Derby_Model_Select_Run_Mode_Model_button")));
        choose("Select a Run-Mode Model", network);
        waitUntil(() -> frame.matrix().getPropagator() != null);
    }

    /** "Propagate ALL rows" from the row header's menu, with its summary closed: the data set. */
    private static DataSet propagateAllRows(DataMatrixFrame frame) throws Exception {
        JTable rowHeader = edt(() -> (JTable) find(frame.matrix(), JScrollPane.class).get(0).getRowHeader().getView());
        mouse(rowHeader, new Point(5, 5), MouseEvent.BUTTON3);
        popupItem("Propagate ALL rows");
        press(window("Propagation Summary"), UIManager.getString("OptionPane.okButtonText"));
        return frame.matrix().getDataSet();
    }

    /** The item with the label in the data frame's menu of the category, after the menu was opened. */
    private static JMenuItem frameMenuItem(DataMatrixFrame frame, String category, String label) throws Exception {
        return edt(() -> {
            JMenuBar bar = frame.menu();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                if (menu.getText().equals(GarverenGUIConstants.get(category))) {
                    menu.setSelected(true);
                    menu.setSelected(false);
                    for (Component c : menu.getMenuComponents())
                        if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(label) && c.isVisible())
                            return (JMenuItem) c;
                }
            }
            throw new AssertionError("no item " + label);
        });
    }

    /** Waits for a data frame beyond the number given; returns the newest. */
    private static DataMatrixFrame newDataFrame(int before) throws Exception {
        waitUntil(() -> Garveren.mainFrame.getDataFrames().size() > before);
        return edt(() -> Garveren.mainFrame.getDataFrames().get(Garveren.mainFrame.getDataFrames().size() - 1));
    }

    /** A click of the mouse button on the component at the point, as the user gives it. */
    static void mouse(Component c, Point p, int button) throws Exception {
        edt(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, p.x, p.y, 1, id == MouseEvent.MOUSE_PRESSED && button == MouseEvent.BUTTON3, button));
            return null;
        });
    }

    /** Clicks the item with the label in the popup menu that shows. */
    static void popupItem(String label) throws Exception {
        JMenuItem it = edt(() -> {
            for (Window w : Window.getWindows())
                for (JPopupMenu p : find(w, JPopupMenu.class))
                    if (p.isVisible())
                        for (JMenuItem i : find(p, JMenuItem.class))
                            if (label.equals(i.getText()) && i.isVisible()) {
                                p.setVisible(false);
                                return i;
                            }
            return null;
        });
        assertNotNull("no popup item " + label, it);
        click(it);
        flushEdt();
    }
}
