package COM.garveren.HAPI.Native;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a native data set (spreadsheet) of the engine library: named columns of text
 * cells, a blank cell being null. Columns are kept as lists of cells, all of the same length
 * (the number of rows).
 */
final class SDataSet extends SObject {

    final List<String> names = new ArrayList<>();
    final List<List<String>> columns = new ArrayList<>();
    int rows;

    int column(long c) {
        if (c < 0 || c >= columns.size()) {
            throw StandIn.usage("Column index out of range");
        }
        return (int) c;
    }

    int row(long r) {
        if (r < 0 || r >= rows) {
            throw StandIn.usage("Row index out of range");
        }
        return (int) r;
    }

    String get(int c, int r) {
        return columns.get(c).get(r);
    }

    void set(int c, int r, String value) {
        columns.get(c).set(r, blank(value) ? null : value);
    }

    int addColumn(int at, String name, List<String> cells) {
        names.add(at, name);
        columns.add(at, cells);
        return at;
    }

    int addRow() {
        for (List<String> col : columns) {
            col.add(null);
        }
        return rows++;
    }

    /** A blank cell: none, or only white space. */
    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
