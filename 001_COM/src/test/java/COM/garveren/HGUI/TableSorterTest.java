package COM.garveren.HGUI;

import static org.junit.Assert.assertEquals;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * The result tables (sensitivity, joint, VOI, analysis cases) are sorted by clicking a header and
 * read back through modelIndex.
 */
public class TableSorterTest {

    private static Object[] column(TableSorter sorter, int col) {
        Object[] values = new Object[sorter.getRowCount()];
        for (int row = 0; row < values.length; row++)
            values[row] = sorter.getValueAt(row, col);
        return values;
    }

    @Test
    public void sortsNumbersByValueAndKeepsRowsTogether() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {
                { "a", 10.0 }, { "b", "N/A" }, { "c", 9.5 }, { "d", 10.0 }, { "e", 100.0 } },
                new Object[] { "name", "value" });
        TableSorter sorter = new TableSorter(model);
        sorter.doubleLargerThanString(true);

        sorter.setSortingStatus(1, TableSorter.ASCENDING);
        assertEquals("[N/A, 9.5, 10.0, 10.0, 100.0]", java.util.Arrays.toString(column(sorter, 1)));
        // equal values keep the model order
        assertEquals("[b, c, a, d, e]", java.util.Arrays.toString(column(sorter, 0)));

        sorter.setSortingStatus(1, TableSorter.DESCENDING);
        assertEquals("[e, a, d, c, b]", java.util.Arrays.toString(column(sorter, 0)));
        assertEquals(4, sorter.modelIndex(0));
        assertEquals(1, sorter.modelIndex(4));

        // a change in the model re-sorts the view
        model.setValueAt(1000.0, 2, 1);
        assertEquals("c", sorter.getValueAt(0, 0));

        sorter.setSortingStatus(1, TableSorter.NOT_SORTED);
        assertEquals("[a, b, c, d, e]", java.util.Arrays.toString(column(sorter, 0)));
    }
}
