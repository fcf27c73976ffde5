package COM.garveren.HAPI.Native;

import COM.garveren.HAPI.ExceptionGarveren;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for the data-set (spreadsheet) part of the native engine library: reading and
 * writing delimited text (CSV), rows and columns, column tests and statistics, discretization
 * (equal frequency, entropy minimization), replacing and sorting. Blank cells are null.
 * Numbers are as the program's data tool writes them ("inf" and "-inf" for the infinities);
 * intervals are "a - b" (also "a-b", "[a;b)", "(a;b]").
 */
final class StandInData {

    private StandInData() {
    }

    // ---- files ----

    static String readText(String file) {
        return new String(StandInNetFormat.read(file), StandardCharsets.UTF_8);
    }

    static void writeText(String file, String text) {
        StandInNetFormat.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    static StandIn.Fail parseError(Object listener, int line, String message) {
        StandInExpressions.report(listener, line, message);
        return StandIn.fail(ExceptionGarveren.ERROR_PARSE, "Line " + line + ": " + message);
    }

    /** The separator of delimited text: the given one, or (0) a semicolon where the first line has more of them than commas. */
    static char separator(String text, char given) {
        if (given != 0) {
            return given;
        }
        int end = text.indexOf('\n');
        String first = end < 0 ? text : text.substring(0, end);
        long semicolons = first.chars().filter(c -> c == ';').count();
        long commas = first.chars().filter(c -> c == ',').count();
        return semicolons > commas ? ';' : ',';
    }

    /**
     * The records of delimited text: fields split at the separator, quoted fields ("...", with ""
     * for a quote) may hold separators and line breaks; unquoted fields are trimmed; empty lines
     * are skipped. lines[i] is the line record i starts on.
     */
    static List<String[]> records(String text, char sep, List<Integer> lines, Object listener) {
        List<String[]> result = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        boolean wasQuoted = false;
        int line = 1;
        int start = 1;
        int quoteLine = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (quoted) {
                if (i == text.length()) {
                    throw parseError(listener, quoteLine, "Unterminated quoted field");
                }
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    if (c == '\n') {
                        line++;
                    }
                    field.append(c);
                }
            } else if (c == '"' && field.toString().trim().isEmpty()) {
                quoted = true;
                wasQuoted = true;
                quoteLine = line;
                field.setLength(0);
            } else if (c == sep || c == '\n') {
                fields.add(wasQuoted ? field.toString() : field.toString().trim());
                field.setLength(0);
                wasQuoted = false;
                if (c == '\n') {
                    boolean empty = fields.size() == 1 && fields.get(0).isEmpty();
                    if (!empty) {
                        result.add(fields.toArray(new String[0]));
                        lines.add(start);
                    }
                    fields.clear();
                    line++;
                    start = line;
                }
            } else if (c != '\r') {
                field.append(c);
            }
        }
        return result;
    }

    static String quote(String s, char sep) {
        if (s == null) {
            return "";
        }
        if (s.indexOf(sep) >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0
                || !s.equals(s.trim())) {
            return '"' + s.replace("\"", "\"\"") + '"';
        }
        return s;
    }

    // ---- data sets ----

    static long newDataSet() {
        return new SDataSet().h;
    }

    static SDataSet ds(long h) {
        return StandIn.get(h, SDataSet.class, "data set");
    }

    /** A data set from a CSV file (isFile) or from CSV text; the first record names the columns. */
    static long parse(boolean isFile, String source, char separator, Object listener) {
        if (source == null) {
            throw StandIn.usage("Argument is 'null'");
        }
        String text = isFile ? readText(source) : source;
        char sep = separator(text, separator);
        List<Integer> lines = new ArrayList<>();
        List<String[]> records = records(text, sep, lines, listener);
        if (records.isEmpty()) {
            throw parseError(listener, 1, "No column names");
        }
        SDataSet d = new SDataSet();
        for (String name : records.get(0)) {
            d.addColumn(d.names.size(), name, new ArrayList<>());
        }
        for (int i = 1; i < records.size(); i++) {
            String[] r = records.get(i);
            if (r.length > d.names.size()) {
                d.dispose();
                throw parseError(listener, lines.get(i), "Expected " + d.names.size() + " fields, found " + r.length);
            }
            int row = d.addRow();
            for (int c = 0; c < r.length; c++) {
                d.set(c, row, r[c]);
            }
        }
        return d.h;
    }

    static String toCSV(SDataSet d, char separator) {
        char sep = separator == 0 ? ',' : separator;
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < d.names.size(); c++) {
            sb.append(c > 0 ? String.valueOf(sep) : "").append(quote(d.names.get(c), sep));
        }
        sb.append('\n');
        for (int r = 0; r < d.rows; r++) {
            for (int c = 0; c < d.names.size(); c++) {
                sb.append(c > 0 ? String.valueOf(sep) : "").append(quote(d.get(c, r), sep));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    static void save(SDataSet d, String file, char separator) {
        writeText(file, toCSV(d, separator));
    }

    /** The wrappers pass the row first, then the column (also to setItem). */
    static String item(SDataSet d, long row, long column) {
        int c = d.column(column);
        return d.get(c, d.row(row));
    }

    static void setItem(SDataSet d, long row, long column, String value) {
        int c = d.column(column);
        d.set(c, d.row(row), value);
    }

    static String columnName(SDataSet d, long column) {
        return d.names.get(d.column(column));
    }

    static void setColumnName(SDataSet d, long column, String name) {
        int c = d.column(column);
        if (name == null) {
            throw StandIn.usage("Argument is 'null'");
        }
        d.names.set(c, name);
    }

    static long newColumn(SDataSet d, String name) {
        if (name == null) {
            throw StandIn.usage("Argument is 'null'");
        }
        return d.addColumn(d.names.size(), name, new ArrayList<>(Collections.nCopies(d.rows, (String) null)));
    }

    static void deleteColumn(SDataSet d, long column) {
        int c = d.column(column);
        d.names.remove(c);
        d.columns.remove(c);
    }

    static void deleteRow(SDataSet d, long row) {
        int r = d.row(row);
        for (List<String> col : d.columns) {
            col.remove(r);
        }
        d.rows--;
    }

    static void moveRow(SDataSet d, long row, long to) {
        int r = d.row(row);
        int t = d.row(to);
        for (List<String> col : d.columns) {
            col.add(t, col.remove(r));
        }
    }

    static void moveColumn(SDataSet d, long column, long to) {
        int c = d.column(column);
        int t = d.column(to);
        d.addColumn(t, d.names.remove(c), d.columns.remove(c));
    }

    static void copyColumn(SDataSet d, long column, long to) {
        int c = d.column(column);
        if (to < 0 || to > d.columns.size()) {
            throw StandIn.usage("Column index out of range");
        }
        d.addColumn((int) to, d.names.get(c), new ArrayList<>(d.columns.get(c)));
    }

    /** Moves the cells of a column down by forward rows (up when negative); vacated cells become blank. */
    static void shiftColumn(SDataSet d, long column, long forward) {
        List<String> col = d.columns.get(d.column(column));
        String[] old = col.toArray(new String[0]);
        for (int r = 0; r < d.rows; r++) {
            long from = r - forward;
            col.set(r, from >= 0 && from < d.rows ? old[(int) from] : null);
        }
    }

    private static boolean same(String cell, String value) {
        return SDataSet.blank(cell) ? SDataSet.blank(value) : cell.equals(value);
    }

    static long countData(SDataSet d, long column, String value) {
        long n = 0;
        for (String cell : d.columns.get(d.column(column))) {
            if (same(cell, value)) {
                n++;
            }
        }
        return n;
    }

    static long findRow(SDataSet d, long column, long start, String value) {
        List<String> col = d.columns.get(d.column(column));
        for (long r = Math.max(0, start); r < d.rows; r++) {
            if (same(col.get((int) r), value)) {
                return r;
            }
        }
        return -1;
    }

    static void replaceValues(SDataSet d, long column, String from, String to) {
        int c = d.column(column);
        for (int r = 0; r < d.rows; r++) {
            if (same(d.get(c, r), from)) {
                d.set(c, r, to);
            }
        }
    }

    // ---- numbers and intervals ----

    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    /** The number a cell holds, or null. */
    static Double number(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        if (t.matches("[+]?[iI][nN][fF][a-zA-Z]*")) {
            return Double.POSITIVE_INFINITY;
        }
        if (t.matches("-[iI][nN][fF][a-zA-Z]*")) {
            return Double.NEGATIVE_INFINITY;
        }
        return NUMBER.matcher(t).matches() ? Double.valueOf(t) : null;
    }

    /** The bounds of an interval a cell holds, or null. */
    static double[] interval(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        if (t.length() > 2 && "[(".indexOf(t.charAt(0)) >= 0 && ")]".indexOf(t.charAt(t.length() - 1)) >= 0) {
            String inner = t.substring(1, t.length() - 1);
            int k = inner.indexOf(';') >= 0 ? inner.indexOf(';') : inner.indexOf(',');
            if (k >= 0) {
                Double a = number(inner.substring(0, k));
                Double b = number(inner.substring(k + 1));
                return a != null && b != null && a <= b ? new double[] {a, b} : null;
            }
            return null;
        }
        for (int k = t.indexOf('-', 1); k > 0; k = t.indexOf('-', k + 1)) {
            Double a = number(t.substring(0, k));
            Double b = number(t.substring(k + 1));
            if (a != null && b != null && a <= b) {
                return new double[] {a, b};
            }
        }
        return null;
    }

    static String printNumber(double v) {
        return v == Double.POSITIVE_INFINITY ? "inf" : v == Double.NEGATIVE_INFINITY ? "-inf" : "" + v;
    }

    static boolean columnAreNumbers(SDataSet d, long column, boolean intervals) {
        boolean any = false;
        for (String cell : d.columns.get(d.column(column))) {
            if (!SDataSet.blank(cell)) {
                if (intervals ? interval(cell) == null : number(cell) == null) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    static boolean columnIsEmpty(SDataSet d, long column) {
        for (String cell : d.columns.get(d.column(column))) {
            if (!SDataSet.blank(cell) && !cell.trim().equals("Unknown")) {
                return false;
            }
        }
        return true;
    }

    static String[] distinctValues(SDataSet d, long column) {
        Set<String> s = new LinkedHashSet<>();
        for (String cell : d.columns.get(d.column(column))) {
            if (!SDataSet.blank(cell) && !cell.equals("NaN")) {
                s.add(cell);
            }
        }
        return s.toArray(new String[0]);
    }

    static double[] numbers(SDataSet d, long column, double missing) {
        List<String> col = d.columns.get(d.column(column));
        double[] v = new double[d.rows];
        for (int r = 0; r < d.rows; r++) {
            Double x = number(col.get(r));
            v[r] = x == null ? missing : x;
        }
        return v;
    }

    /** The numbers of a numeric column (every non-blank cell must be a number). */
    private static double[] numericColumn(SDataSet d, long column) {
        List<Double> l = new ArrayList<>();
        for (String cell : d.columns.get(d.column(column))) {
            if (!SDataSet.blank(cell)) {
                Double x = number(cell);
                if (x == null) {
                    throw StandIn.usage("Not a numeric column: " + d.names.get((int) column));
                }
                l.add(x);
            }
        }
        if (l.isEmpty()) {
            throw StandIn.usage("The column holds no numbers");
        }
        double[] v = new double[l.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = l.get(i);
        }
        return v;
    }

    static double mean(SDataSet d, long column) {
        return Arrays.stream(numericColumn(d, column)).average().getAsDouble();
    }

    /** The central moment of the given order (population form). */
    private static double moment(double[] v, int order) {
        double m = Arrays.stream(v).average().getAsDouble();
        double s = 0;
        for (double x : v) {
            s += Math.pow(x - m, order);
        }
        return s / v.length;
    }

    /** The sample variance (n - 1 in the denominator). */
    static double variance(SDataSet d, long column) {
        double[] v = numericColumn(d, column);
        return v.length < 2 ? 0 : moment(v, 2) * v.length / (v.length - 1);
    }

    static double skewness(SDataSet d, long column) {
        double[] v = numericColumn(d, column);
        double m2 = moment(v, 2);
        return m2 == 0 ? 0 : moment(v, 3) / Math.pow(m2, 1.5);
    }

    /** The excess kurtosis. */
    static double kurtosis(SDataSet d, long column) {
        double[] v = numericColumn(d, column);
        double m2 = moment(v, 2);
        return m2 == 0 ? 0 : moment(v, 4) / (m2 * m2) - 3;
    }

    /** The rows where both columns hold numbers: {values, reference values}. */
    private static double[][] pairs(SDataSet d, long column, long reference) {
        List<String> a = d.columns.get(d.column(column));
        List<String> b = d.columns.get(d.column(reference));
        List<double[]> l = new ArrayList<>();
        for (int r = 0; r < d.rows; r++) {
            Double x = number(a.get(r));
            Double y = number(b.get(r));
            if (x != null && y != null) {
                l.add(new double[] {x, y});
            }
        }
        if (l.isEmpty()) {
            throw StandIn.usage("The columns hold no pairs of numbers");
        }
        return l.toArray(new double[0][]);
    }

    static double meanAbsoluteError(SDataSet d, long column, long reference) {
        double s = 0;
        double[][] p = pairs(d, column, reference);
        for (double[] xy : p) {
            s += Math.abs(xy[0] - xy[1]);
        }
        return s / p.length;
    }

    /** In percent of the reference values (rows with a reference value of 0 are left out). */
    static double meanAbsolutePercentageError(SDataSet d, long column, long reference) {
        double s = 0;
        int n = 0;
        for (double[] xy : pairs(d, column, reference)) {
            if (xy[1] != 0) {
                s += Math.abs((xy[1] - xy[0]) / xy[1]);
                n++;
            }
        }
        if (n == 0) {
            throw StandIn.fail(ExceptionGarveren.ERROR_DIVISION_BY_ZERO, "Every reference value is 0");
        }
        return 100 * s / n;
    }

    /** The mean absolute error over that of the naive forecast (the previous reference value). */
    static double meanAbsoluteScaledError(SDataSet d, long column, long reference) {
        double[][] p = pairs(d, column, reference);
        double naive = 0;
        for (int i = 1; i < p.length; i++) {
            naive += Math.abs(p[i][1] - p[i - 1][1]);
        }
        if (naive == 0) {
            throw StandIn.fail(ExceptionGarveren.ERROR_DIVISION_BY_ZERO, "The reference values do not change");
        }
        return meanAbsoluteError(d, column, reference) / (naive / (p.length - 1));
    }

    // ---- discretization ----

    private static double[] sortedNumbers(SDataSet d, long column) {
        List<Double> l = new ArrayList<>();
        for (String cell : d.columns.get(d.column(column))) {
            Double x = number(cell);
            if (x != null) {
                l.add(x);
            }
        }
        if (l.isEmpty()) {
            throw StandIn.usage("The column holds no numbers");
        }
        return l.stream().mapToDouble(Double::doubleValue).sorted().toArray();
    }

    /** n + 1 bounds of n intervals holding equally many of the column's numbers. */
    static double[] discretize(SDataSet d, long column, long n) {
        if (n < 1 || n > 100000) {
            throw StandIn.usage("Invalid number of intervals");
        }
        double[] v = sortedNumbers(d, column);
        double[] t = new double[(int) n + 1];
        for (int i = 0; i <= n; i++) {
            int k = (int) Math.round(i * (double) v.length / n);
            t[i] = k <= 0 ? v[0] : k >= v.length ? v[v.length - 1] : (v[k - 1] + v[k]) / 2;
        }
        return t;
    }

    /**
     * Entropy minimization (recursive minimal-entropy splitting with the MDL stop rule) of the
     * numbers of a column with respect to the values of a response column: the bounds, from the
     * smallest number through the cut points to the largest.
     */
    static double[] iemIntervals(SDataSet d, long predictor, long response) {
        List<String> x = d.columns.get(d.column(predictor));
        List<String> y = d.columns.get(d.column(response));
        List<Object[]> l = new ArrayList<>();
        for (int r = 0; r < d.rows; r++) {
            Double v = number(x.get(r));
            if (v != null && !SDataSet.blank(y.get(r))) {
                l.add(new Object[] {v, y.get(r)});
            }
        }
        if (l.isEmpty()) {
            throw StandIn.usage("The columns hold no numbers with responses");
        }
        l.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        double[] v = new double[l.size()];
        String[] c = new String[l.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = (Double) l.get(i)[0];
            c[i] = (String) l.get(i)[1];
        }
        List<Double> cuts = new ArrayList<>();
        split(v, c, 0, v.length, cuts);
        Collections.sort(cuts);
        double[] t = new double[cuts.size() + 2];
        t[0] = v[0];
        for (int i = 0; i < cuts.size(); i++) {
            t[i + 1] = cuts.get(i);
        }
        t[t.length - 1] = v[v.length - 1];
        return t;
    }

    private static double[] entropyAndClasses(String[] c, int from, int to) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (int i = from; i < to; i++) {
            counts.merge(c[i], 1, Integer::sum);
        }
        double h = 0;
        for (int k : counts.values()) {
            double p = k / (double) (to - from);
            h -= p * Math.log(p) / Math.log(2);
        }
        return new double[] {h, counts.size()};
    }

    private static void split(double[] v, String[] c, int from, int to, List<Double> cuts) {
        int n = to - from;
        double[] all = entropyAndClasses(c, from, to);
        double best = Double.POSITIVE_INFINITY;
        int cut = -1;
        for (int i = from + 1; i < to; i++) {
            if (v[i] != v[i - 1]) {
                double e = ((i - from) * entropyAndClasses(c, from, i)[0] + (to - i) * entropyAndClasses(c, i, to)[0]) / n;
                if (e < best) {
                    best = e;
                    cut = i;
                }
            }
        }
        if (cut < 0) {
            return;
        }
        double[] left = entropyAndClasses(c, from, cut);
        double[] right = entropyAndClasses(c, cut, to);
        double gain = all[0] - best;
        double delta = Math.log(Math.pow(3, all[1]) - 2) / Math.log(2)
                - (all[1] * all[0] - left[1] * left[0] - right[1] * right[0]);
        if (gain <= (Math.log(n - 1) / Math.log(2) + delta) / n) {
            return;
        }
        cuts.add((v[cut - 1] + v[cut]) / 2);
        split(v, c, from, cut, cuts);
        split(v, c, cut, to, cuts);
    }

    /**
     * Replaces the numbers of a column by the intervals (bounds[i], bounds[i+1]) that hold them,
     * closed below and open above (the last closed above too); other cells stay as they are.
     */
    static void applyDiscretization(SDataSet d, long column, double[] bounds) {
        int c = d.column(column);
        if (bounds == null || bounds.length < 2) {
            throw StandIn.usage("At least two bounds are needed");
        }
        for (int i = 1; i < bounds.length; i++) {
            if (bounds[i] < bounds[i - 1]) {
                throw StandIn.usage("The bounds must be ascending");
            }
        }
        int last = bounds.length - 2;
        for (int r = 0; r < d.rows; r++) {
            Double v = number(d.get(c, r));
            if (v == null) {
                continue;
            }
            for (int i = 0; i <= last; i++) {
                if ((v >= bounds[i] && v < bounds[i + 1]) || (i == last && v >= bounds[i] && v <= bounds[i + 1])) {
                    d.set(c, r, printNumber(bounds[i]) + " - " + printNumber(bounds[i + 1]));
                    break;
                }
            }
        }
    }

    // ---- sorting ----

    private static void reorder(SDataSet d, Integer[] order) {
        for (List<String> col : d.columns) {
            String[] old = col.toArray(new String[0]);
            for (int r = 0; r < order.length; r++) {
                col.set(r, old[order[r]]);
            }
        }
    }

    private static Integer[] rowOrder(SDataSet d) {
        Integer[] order = new Integer[d.rows];
        for (int r = 0; r < order.length; r++) {
            order[r] = r;
        }
        return order;
    }

    /** By the text of a column; blank cells last. */
    static void sortRows(SDataSet d, long column) {
        List<String> col = d.columns.get(d.column(column));
        Integer[] order = rowOrder(d);
        Arrays.sort(order, Comparator.comparing((Integer r) -> col.get(r), Comparator.nullsLast(Comparator.naturalOrder())));
        reorder(d, order);
    }

    /** By the numbers of a column; cells without a number last, in their order. */
    static void sortRowsNumerically(SDataSet d, long column, boolean ascending) {
        List<String> col = d.columns.get(d.column(column));
        Comparator<Double> byValue = ascending ? Comparator.naturalOrder() : Comparator.reverseOrder();
        Integer[] order = rowOrder(d);
        Arrays.sort(order, Comparator.comparing((Integer r) -> number(col.get(r)), Comparator.nullsLast(byValue)));
        reorder(d, order);
    }
}
