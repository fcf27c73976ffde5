package COM.garveren.HAPI.Native;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ParseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Stand-in for the expression part of the native engine library: expressions (parse from a
 * string, print, composite operators, node/label/number/Boolean operands, distributions),
 * models, and the generation of tables from models (with samples per interval for interval
 * parents). Also holds the tokenizer that the NET reader shares.
 */
final class StandInExpressions {

    private StandInExpressions() {
    }

    // ---- operators ----

    private static final Map<Integer, String> NAMES = new HashMap<>();
    private static final Map<String, Integer> OPERATORS = new HashMap<>();
    private static final Map<Integer, int[]> ARITY = new HashMap<>();

    private static void op(int code, String name, int min, int max) {
        NAMES.put(code, name);
        OPERATORS.put(name.toLowerCase(Locale.ROOT), code);
        ARITY.put(code, new int[] {min, max});
    }

    static {
        int many = Integer.MAX_VALUE;
        op(60, "Normal", 2, 2);
        op(61, "LogNormal", 2, 3);
        op(62, "Beta", 2, 4);
        op(63, "Gamma", 2, 3);
        op(64, "Exponential", 1, 2);
        op(65, "Weibull", 2, 3);
        op(66, "Uniform", 2, 2);
        op(67, "Triangular", 3, 3);
        op(68, "PERT", 3, 4);
        op(69, "Binomial", 2, 2);
        op(70, "Poisson", 1, 1);
        op(71, "NegativeBinomial", 2, 2);
        op(72, "Geometric", 1, 1);
        op(73, "Distribution", 1, many);
        op(74, "NoisyOR", 1, many);
        op(75, "truncate", 2, 3);
        op(76, "aggregate", 2, 2);
        op(77, "probability", 1, 1);
        op(78, "variance", 1, 1);
        op(79, "quantile", 2, 2);
        op(80, "min", 1, many);
        op(81, "max", 1, many);
        op(82, "log", 1, 1);
        op(83, "log2", 1, 1);
        op(84, "log10", 1, 1);
        op(85, "exp", 1, 1);
        op(86, "sin", 1, 1);
        op(87, "cos", 1, 1);
        op(88, "tan", 1, 1);
        op(89, "sinh", 1, 1);
        op(90, "cosh", 1, 1);
        op(91, "tanh", 1, 1);
        op(92, "sqrt", 1, 1);
        op(93, "abs", 1, 1);
        op(94, "floor", 1, 1);
        op(95, "ceil", 1, 1);
        op(96, "mod", 2, 2);
        op(97, "if", 3, 3);
        op(98, "and", 1, many);
        op(99, "or", 1, many);
        op(100, "not", 1, 1);
        op(101, "+", 2, 2);
        op(102, "-", 2, 2);
        op(103, "*", 2, 2);
        op(104, "/", 2, 2);
        op(105, "^", 2, 2);
        op(106, "negate", 1, 1);
        op(107, "state_index", 1, 1);
        op(108, "==", 2, 2);
        op(109, "<", 2, 2);
        op(110, ">", 2, 2);
        op(111, "!=", 2, 2);
        op(112, "<=", 2, 2);
        op(113, ">=", 2, 2);
        OPERATORS.put("ceiling", 95);
        OPERATORS.put("power", 105);
    }

    /** A composite expression after its operands are checked against the operator. */
    static SExpr composite(int op, SExpr... args) {
        int[] arity = ARITY.get(op);
        if (arity == null) {
            throw StandIn.usage("Invalid operator " + op);
        }
        if (args.length < arity[0] || args.length > arity[1] || (op == 62 && args.length == 3)) {
            throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS,
                    "Wrong number of arguments for " + NAMES.get(op));
        }
        return new SExpr(op, args);
    }

    // ---- natives ----

    static SExpr label(String s) {
        if (s == null) {
            throw StandIn.usage("Argument is 'null'");
        }
        return SExpr.label(s);
    }

    static SExpr composite(int op, long operands) {
        List<SExpr> args = new ArrayList<>();
        for (long item : StandIn.list(operands).items) {
            if (item == 0) {
                break;
            }
            args.add(StandIn.expr(item));
        }
        return composite(op, args.toArray(new SExpr[0]));
    }

    static long operands(SExpr e) {
        if (!e.isComposite()) {
            throw StandIn.usage("Not a composite expression");
        }
        return StandIn.listOf(java.util.Arrays.asList(e.args));
    }

    static long node(SExpr e) {
        if (e.op != SExpr.NODE) {
            throw StandIn.usage("Not a node expression");
        }
        if (!e.node.isAlive()) {
            throw StandIn.usage("The node of the expression has been deleted");
        }
        return e.node.h;
    }

    static double number(SExpr e) {
        if (e.op != SExpr.NUMBER) {
            throw StandIn.usage("Not a number expression");
        }
        return e.number;
    }

    static String label(SExpr e) {
        if (e.op != SExpr.LABEL) {
            throw StandIn.usage("Not a label expression");
        }
        return e.label;
    }

    static boolean bool(SExpr e) {
        if (e.op != SExpr.BOOLEAN) {
            throw StandIn.usage("Not a Boolean expression");
        }
        return e.bool;
    }

    /** Parses an expression whose node names are those of the model's network. */
    static SExpr parse(String s, SModel context, Object listener) {
        if (s == null) {
            throw StandIn.usage("Argument is 'null'");
        }
        SNet net = context.of.home;
        try {
            Lexer lx = new Lexer(s);
            SExpr e = parse(lx, net::byName);
            if (lx.peek().type != Lexer.EOF) {
                throw new ParseError(lx.peek().line, "Unexpected '" + lx.peek().text + "' after the expression");
            }
            return e;
        } catch (ParseError e) {
            report(listener, e.line, e.getMessage());
            throw StandIn.fail(ExceptionGarveren.ERROR_SYNTAX, e.getMessage());
        }
    }

    /** Gives the node operands read without a network their nodes; returns an unknown name, or null. */
    static String resolve(SExpr e, Function<String, SNode> resolve) {
        if (e.op == SExpr.NODE && e.node == null) {
            e.node = resolve.apply(e.label);
            if (e.node == null) {
                return e.label;
            }
            e.label = null;
        }
        for (SExpr a : e.args) {
            String missing = resolve(a, resolve);
            if (missing != null) {
                return missing;
            }
        }
        return null;
    }

    static void report(Object listener, int line, String message) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).parseError(line, message);
        }
    }

    static String toString(SExpr e) {
        StringBuilder sb = new StringBuilder();
        print(e, 0, sb);
        return sb.toString();
    }

    /**
     * The text of an expression the wrapper made only to print it (Expression.expressionToString
     * passes a fresh one each time): it is forgotten afterwards unless something holds it.
     */
    static String print(SExpr e) {
        String s = toString(e);
        if (!e.held) {
            e.deleteTree();
        }
        return s;
    }

    /** A new model for the node (replacing its model, if any). */
    static SModel newModel(SNode n, List<SNode> nodes) {
        SModel.check(n, nodes);
        if (n.model != null) {
            n.model.delete();
        }
        n.model = new SModel(n, nodes);
        n.home.tableVersion++;
        return n.model;
    }

    static void setExpression(SModel m, long index, long expression) {
        int i = m.checkIndex(index);
        m.set(i, expression == 0 ? null : StandIn.expr(expression));
        m.of.home.tableVersion++;
    }

    static void setExpression(SModel m, long index, String s, Object listener) {
        int i = m.checkIndex(index);
        m.set(i, s == null ? null : parse(s, m, listener));
        m.of.home.tableVersion++;
    }

    static void setSamplesPerInterval(SModel m, long n) {
        if (n < 1) {
            throw StandIn.usage("The number of samples per interval must be positive");
        }
        m.samplesPerInterval = n;
        m.generated = false;
    }

    static boolean tableIsGenerated(SModel m) {
        return m.generated;
    }

    // ---- tokenizer (also used by the NET reader) ----

    static final class ParseError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int line;

        ParseError(int line, String message) {
            super(message, null, false, false);
            this.line = line;
        }
    }

    static final class Token {
        final int type;
        final String text;
        final double number;
        final int line;

        Token(int type, String text, double number, int line) {
            this.type = type;
            this.text = text;
            this.number = number;
            this.line = line;
        }

        boolean is(String punct) {
            return type == Lexer.PUNCT && text.equals(punct);
        }
    }

    static final class Lexer {
        static final int IDENT = 0;
        static final int NUMBER = 1;
        static final int STRING = 2;
        static final int PUNCT = 3;
        static final int EOF = 4;

        private final String s;
        private int pos;
        private int line = 1;
        private Token peeked;

        Lexer(String s) {
            this.s = s;
        }

        Token peek() {
            if (peeked == null) {
                peeked = read();
            }
            return peeked;
        }

        Token next() {
            Token t = peek();
            peeked = null;
            return t;
        }

        boolean accept(String punct) {
            if (peek().is(punct)) {
                next();
                return true;
            }
            return false;
        }

        Token expect(String punct) {
            Token t = next();
            if (!t.is(punct)) {
                throw new ParseError(t.line, "Expected '" + punct + "' but found " + describe(t));
            }
            return t;
        }

        String ident() {
            Token t = next();
            if (t.type != IDENT) {
                throw new ParseError(t.line, "Expected a name but found " + describe(t));
            }
            return t.text;
        }

        String string() {
            Token t = next();
            if (t.type != STRING) {
                throw new ParseError(t.line, "Expected a string but found " + describe(t));
            }
            return t.text;
        }

        /** A number, possibly signed, or (minus) infinity. */
        double number() {
            boolean minus = accept("-");
            Token t = next();
            double v;
            if (t.type == NUMBER) {
                v = t.number;
            } else if (t.type == IDENT && (t.text.equals("infinity") || t.text.equals("inf"))) {
                v = Double.POSITIVE_INFINITY;
            } else {
                throw new ParseError(t.line, "Expected a number but found " + describe(t));
            }
            return minus ? -v : v;
        }

        static String describe(Token t) {
            return t.type == EOF ? "end of text" : "'" + t.text + "'";
        }

        private Token read() {
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c == '\n') {
                    line++;
                    pos++;
                } else if (Character.isWhitespace(c)) {
                    pos++;
                } else if (c == '%') {
                    while (pos < s.length() && s.charAt(pos) != '\n') {
                        pos++;
                    }
                } else {
                    break;
                }
            }
            if (pos >= s.length()) {
                return new Token(EOF, "", 0, line);
            }
            char c = s.charAt(pos);
            int start = pos;
            if (Character.isLetter(c) || c == '_') {
                while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_'
                        || (s.charAt(pos) == '.' && pos + 1 < s.length()
                            && (Character.isLetter(s.charAt(pos + 1)) || s.charAt(pos + 1) == '_')))) {
                    pos++;
                }
                return new Token(IDENT, s.substring(start, pos), 0, line);
            }
            if (Character.isDigit(c) || (c == '.' && pos + 1 < s.length() && Character.isDigit(s.charAt(pos + 1)))) {
                while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
                    pos++;
                }
                if (pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
                    int save = pos++;
                    if (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
                        pos++;
                    }
                    if (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                        while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                            pos++;
                        }
                    } else {
                        pos = save;
                    }
                }
                String text = s.substring(start, pos);
                try {
                    return new Token(NUMBER, text, Double.parseDouble(text), line);
                } catch (NumberFormatException e) {
                    throw new ParseError(line, "Invalid number '" + text + "'");
                }
            }
            if (c == '"') {
                int startLine = line;
                StringBuilder sb = new StringBuilder();
                pos++;
                while (true) {
                    if (pos >= s.length()) {
                        throw new ParseError(startLine, "Unterminated string");
                    }
                    char d = s.charAt(pos++);
                    if (d == '"') {
                        break;
                    }
                    if (d == '\n') {
                        line++;
                    }
                    if (d == '\\' && pos < s.length()) {
                        pos = unescapeOne(s, pos, sb);
                    } else {
                        sb.append(d);
                    }
                }
                return new Token(STRING, sb.toString(), 0, line);
            }
            for (String two : new String[] {"==", "!=", "<=", ">="}) {
                if (s.startsWith(two, pos)) {
                    pos += 2;
                    return new Token(PUNCT, two, 0, line);
                }
            }
            if ("(){}=;,|:+-*/^<>#".indexOf(c) >= 0) {
                pos++;
                return new Token(PUNCT, String.valueOf(c), 0, line);
            }
            throw new ParseError(line, "Unexpected character '" + c + "'");
        }
    }

    /** Reads the escape after a backslash at s[pos - 1]; returns the position after it. */
    static int unescapeOne(String s, int pos, StringBuilder sb) {
        char e = s.charAt(pos);
        if (e >= '0' && e <= '7') {
            int end = pos;
            int v = 0;
            while (end < s.length() && end < pos + 3 && s.charAt(end) >= '0' && s.charAt(end) <= '7') {
                v = v * 8 + (s.charAt(end++) - '0');
            }
            sb.append((char) v);
            return end;
        }
        switch (e) {
        case 'n': sb.append('\n'); break;
        case 't': sb.append('\t'); break;
        case 'r': sb.append('\r'); break;
        default: sb.append(e);
        }
        return pos + 1;
    }

    // ---- parser ----

    private static final String[] COMPARISONS = {"==", "!=", "<", "<=", ">", ">="};
    private static final int[] COMPARISON_CODES = {108, 111, 109, 112, 110, 113};

    /** Parses one expression from the tokens; names are looked up with resolve (null = unknown). */
    static SExpr parse(Lexer lx, Function<String, SNode> resolve) {
        SExpr a = additive(lx, resolve);
        for (int i = 0; i < COMPARISONS.length; i++) {
            if (lx.peek().is(COMPARISONS[i])) {
                lx.next();
                return composite(COMPARISON_CODES[i], a, additive(lx, resolve));
            }
        }
        return a;
    }

    private static SExpr additive(Lexer lx, Function<String, SNode> resolve) {
        SExpr a = multiplicative(lx, resolve);
        while (lx.peek().is("+") || lx.peek().is("-")) {
            int op = lx.next().is("+") ? 101 : 102;
            a = composite(op, a, multiplicative(lx, resolve));
        }
        return a;
    }

    private static SExpr multiplicative(Lexer lx, Function<String, SNode> resolve) {
        SExpr a = unary(lx, resolve);
        while (lx.peek().is("*") || lx.peek().is("/")) {
            int op = lx.next().is("*") ? 103 : 104;
            a = composite(op, a, unary(lx, resolve));
        }
        return a;
    }

    private static SExpr unary(Lexer lx, Function<String, SNode> resolve) {
        if (lx.accept("-")) {
            if (lx.peek().type == Lexer.NUMBER) {
                SExpr n = SExpr.number(-lx.next().number);
                return power(n, lx, resolve);
            }
            return composite(106, unary(lx, resolve));
        }
        return power(primary(lx, resolve), lx, resolve);
    }

    private static SExpr power(SExpr a, Lexer lx, Function<String, SNode> resolve) {
        if (lx.accept("^")) {
            return composite(105, a, unary(lx, resolve));
        }
        return a;
    }

    private static SExpr primary(Lexer lx, Function<String, SNode> resolve) {
        Token t = lx.next();
        switch (t.type) {
        case Lexer.NUMBER:
            return SExpr.number(t.number);
        case Lexer.STRING:
            return SExpr.label(t.text);
        case Lexer.IDENT: {
            String lower = t.text.toLowerCase(Locale.ROOT);
            if (lx.peek().is("(")) {
                Integer op = OPERATORS.get(lower);
                if (op == null || !Character.isLetter(lower.charAt(0))) {
                    throw new ParseError(t.line, "Unknown function '" + t.text + "'");
                }
                lx.next();
                List<SExpr> args = new ArrayList<>();
                if (!lx.accept(")")) {
                    do {
                        args.add(parse(lx, resolve));
                    } while (lx.accept(","));
                    lx.expect(")");
                }
                try {
                    return composite(op, args.toArray(new SExpr[0]));
                } catch (StandIn.Fail f) {
                    throw new ParseError(t.line, f.getMessage());
                }
            }
            if (lower.equals("true") || lower.equals("false")) {
                return SExpr.bool(lower.equals("true"));
            }
            if (lower.equals("infinity") || lower.equals("inf")) {
                return SExpr.number(Double.POSITIVE_INFINITY);
            }
            if (resolve == null) {
                // Names are resolved later (NET files: the nodes are made after the text is read).
                SExpr named = new SExpr(SExpr.NODE);
                named.label = t.text;
                return named;
            }
            SNode n = resolve.apply(t.text);
            if (n == null) {
                throw new ParseError(t.line, "Unknown node '" + t.text + "'");
            }
            return SExpr.node(n);
        }
        default:
            if (t.is("(")) {
                SExpr e = parse(lx, resolve);
                lx.expect(")");
                return e;
            }
            if (t.is("#")) {
                return composite(107, primary(lx, resolve));
            }
            throw new ParseError(t.line, "Unexpected " + Lexer.describe(t) + " in expression");
        }
    }

    // ---- printer ----

    private static int precedence(int op) {
        switch (op) {
        case 108: case 109: case 110: case 111: case 112: case 113: return 1;
        case 101: case 102: return 2;
        case 103: case 104: return 3;
        case 106: return 4;
        case 105: return 5;
        default: return 6;
        }
    }

    static String number(double v) {
        if (Double.isInfinite(v)) {
            return v > 0 ? "infinity" : "-infinity";
        }
        if (v == Math.rint(v) && Math.abs(v) < 1e15) {
            return Long.toString((long) v);
        }
        return Double.toString(v).replace('E', 'e');
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void print(SExpr e, int context, StringBuilder sb) {
        int p = precedence(e.op);
        switch (e.op) {
        case SExpr.NUMBER: {
            String s = number(e.number);
            boolean paren = s.startsWith("-") && context > 2;
            sb.append(paren ? "(" + s + ")" : s);
            return;
        }
        case SExpr.LABEL: sb.append(quote(e.label)); return;
        case SExpr.BOOLEAN: sb.append(e.bool ? "true" : "false"); return;
        case SExpr.NODE: sb.append(e.node.name); return;
        default:
        }
        boolean paren = p < context;
        if (paren) {
            sb.append('(');
        }
        if (p == 6) {
            sb.append(NAMES.get(e.op)).append('(');
            for (int i = 0; i < e.args.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                print(e.args[i], 0, sb);
            }
            sb.append(')');
        } else if (e.op == 106) {
            sb.append('-');
            SExpr a = e.args[0];
            if (a.op == SExpr.NUMBER) {
                sb.append('(');
                print(a, 0, sb);
                sb.append(')');
            } else {
                print(a, 4, sb);
            }
        } else {
            print(e.args[0], e.op == 105 || p == 1 ? p + 1 : p, sb);
            sb.append(' ').append(NAMES.get(e.op)).append(' ');
            print(e.args[1], e.op == 105 ? p : p + 1, sb);
        }
        if (paren) {
            sb.append(')');
        }
    }

    // ---- evaluation ----

    /** What the expressions see of their nodes. */
    interface Env {
        /** Number (numbered/interval nodes, function nodes), label (labelled) or Boolean. */
        Object value(SNode n);

        int state(SNode n);

        /** aggregate, probability, variance, quantile: only where beliefs are known (function nodes). */
        default Object special(SExpr e) {
            throw StandIn.fail(ExceptionGarveren.ERROR_INVALID_EXPRESSION,
                    NAMES.get(e.op) + " cannot be evaluated when tables are generated");
        }
    }

    static double num(Object v) {
        if (v instanceof Double) {
            return (Double) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS,
                v instanceof String ? "A label is used as a number" : "A distribution is used as a number");
    }

    static boolean truth(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return num(v) != 0;
    }

    private static double checked(double v) {
        if (Double.isNaN(v)) {
            throw StandIn.fail(ExceptionGarveren.ERROR_COMPUTATION_FAILED, "The computation failed (not a number)");
        }
        return v;
    }

    /** Evaluates an expression: Double, Boolean, String (label), or a distribution. */
    static Object evaluate(SExpr e, Env env) {
        switch (e.op) {
        case SExpr.NUMBER: return e.number;
        case SExpr.LABEL: return e.label;
        case SExpr.BOOLEAN: return e.bool;
        case SExpr.NODE: return env.value(e.node);
        case 107:
            if (e.args[0].op != SExpr.NODE) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "state_index needs a node");
            }
            return (double) env.state(e.args[0].node);
        case 97:
            return evaluate(truth(evaluate(e.args[0], env)) ? e.args[1] : e.args[2], env);
        case 76: case 77: case 78: case 79:
            return env.special(e);
        default:
        }
        Object[] v = new Object[e.args.length];
        double[] x = new double[e.args.length];
        boolean numeric = e.op >= 60 && e.op <= 72 || e.op == 75 || e.op >= 80 && e.op <= 96 || e.op >= 101 && e.op <= 106;
        for (int i = 0; i < v.length; i++) {
            v[i] = evaluate(e.args[i], env);
            if (numeric && !(e.op == 75 && i == 0)) {
                x[i] = num(v[i]);
            }
        }
        switch (e.op) {
        case 73: {
            double[] w = new double[v.length];
            for (int i = 0; i < w.length; i++) {
                w[i] = num(v[i]);
                if (w[i] < 0) {
                    throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "Negative weight in Distribution");
                }
            }
            return new Weights(w);
        }
        case 74: {
            // NoisyOR(b1, q1, ..., bn, qn [, q0]): false with the product of the inhibitors qi of the
            // true causes bi (and the leak inhibitor q0).
            double pFalse = 1;
            for (int i = 0; i + 1 < v.length; i += 2) {
                if (truth(v[i])) {
                    pFalse *= probability(num(v[i + 1]));
                }
            }
            if (v.length % 2 == 1) {
                pFalse *= probability(num(v[v.length - 1]));
            }
            return new Weights(new double[] {pFalse, 1 - pFalse});
        }
        case 75: {
            if (!(v[0] instanceof Dist)) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "truncate needs a distribution");
            }
            return new Truncated((Dist) v[0], x[1], v.length > 2 ? x[2] : Double.POSITIVE_INFINITY);
        }
        case 80: case 81: {
            double r = x[0];
            for (double d : x) {
                r = e.op == 80 ? Math.min(r, d) : Math.max(r, d);
            }
            return r;
        }
        case 82: return positive(x[0], Math.log(x[0]));
        case 83: return positive(x[0], Math.log(x[0]) / Math.log(2));
        case 84: return positive(x[0], Math.log10(x[0]));
        case 85: return Math.exp(x[0]);
        case 86: return Math.sin(x[0]);
        case 87: return Math.cos(x[0]);
        case 88: return checked(Math.tan(x[0]));
        case 89: return Math.sinh(x[0]);
        case 90: return Math.cosh(x[0]);
        case 91: return Math.tanh(x[0]);
        case 92:
            if (x[0] < 0) {
                throw StandIn.fail(ExceptionGarveren.ERROR_COMPUTATION_FAILED, "Square root of a negative number");
            }
            return Math.sqrt(x[0]);
        case 93: return Math.abs(x[0]);
        case 94: return Math.floor(x[0]);
        case 95: return Math.ceil(x[0]);
        case 96:
            if (x[1] == 0) {
                throw StandIn.fail(ExceptionGarveren.ERROR_DIVISION_BY_ZERO, "Division by zero");
            }
            return x[0] - x[1] * Math.floor(x[0] / x[1]);
        case 98: case 99: {
            boolean r = e.op == 98;
            for (Object o : v) {
                r = e.op == 98 ? r && truth(o) : r || truth(o);
            }
            return r;
        }
        case 100: return !truth(v[0]);
        case 101: return x[0] + x[1];
        case 102: return x[0] - x[1];
        case 103: return x[0] * x[1];
        case 104:
            if (x[1] == 0) {
                throw StandIn.fail(ExceptionGarveren.ERROR_DIVISION_BY_ZERO, "Division by zero");
            }
            return x[0] / x[1];
        case 105: return checked(Math.pow(x[0], x[1]));
        case 106: return -x[0];
        case 108: case 111: case 109: case 110: case 112: case 113:
            return compare(e.op, v[0], v[1]);
        default:
            return distribution(e.op, x);
        }
    }

    private static double positive(double x, double r) {
        if (x <= 0) {
            throw StandIn.fail(ExceptionGarveren.ERROR_COMPUTATION_FAILED, "Logarithm of a non-positive number");
        }
        return r;
    }

    private static double probability(double p) {
        if (p < 0 || p > 1) {
            throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "Probability out of [0, 1]: " + p);
        }
        return p;
    }

    private static boolean compare(int op, Object a, Object b) {
        if (a instanceof Dist || b instanceof Dist || a instanceof Weights || b instanceof Weights) {
            throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "Distributions cannot be compared");
        }
        if (a instanceof String || b instanceof String || (a instanceof Boolean && b instanceof Boolean)) {
            if (op != 108 && op != 111) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "Labels can only be compared for equality");
            }
            return a.equals(b) == (op == 108);
        }
        double x = num(a);
        double y = num(b);
        switch (op) {
        case 108: return x == y;
        case 111: return x != y;
        case 109: return x < y;
        case 110: return x > y;
        case 112: return x <= y;
        default: return x >= y;
        }
    }

    // ---- distributions ----

    /** Weights over the states of the node (Distribution, NoisyOR). */
    static final class Weights {
        final double[] w;

        Weights(double[] w) {
            this.w = w;
        }
    }

    /** A distribution over the real numbers; below(x) = P(X &lt; x). */
    abstract static class Dist {
        double below(double x) {
            return x == Double.POSITIVE_INFINITY ? 1 : x == Double.NEGATIVE_INFINITY ? 0 : lower(x);
        }

        /** P(X &lt; x) for finite x. */
        double lower(double x) {
            throw new IllegalStateException();
        }

        /** Probability of the value (0 for continuous distributions). */
        double at(double x) {
            return 0;
        }

        boolean discrete() {
            return false;
        }
    }

    /** A distribution over the integers 0, 1, 2, ... given by its probability function. */
    abstract static class Counting extends Dist {
        abstract double pmf(long k);

        /** A bound above which the probability is negligible (or zero). */
        abstract double top();

        @Override
        boolean discrete() {
            return true;
        }

        @Override
        double at(double x) {
            return x >= 0 && x == Math.rint(x) ? pmf((long) x) : 0;
        }

        @Override
        double below(double x) {
            double sum = 0;
            double end = Math.min(Math.ceil(x), top() + 1);
            for (long k = 0; k < end; k++) {
                sum += pmf(k);
            }
            return sum;
        }
    }

    static final class Truncated extends Dist {
        final Dist d;
        final double lo;
        final double hi;
        final double z;

        Truncated(Dist d, double lo, double hi) {
            this.d = d;
            this.lo = lo;
            this.hi = hi;
            double mass = d.discrete() ? d.below(Math.floor(hi) + 1) - d.below(lo) : d.below(hi) - d.below(lo);
            if (!(mass > 0)) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "The truncation leaves no probability");
            }
            z = mass;
        }

        @Override
        double below(double x) {
            double top = d.discrete() ? Math.min(x, Math.floor(hi) + 1) : Math.min(x, hi);
            return x <= lo ? 0 : (d.below(top) - d.below(lo)) / z;
        }

        @Override
        double at(double x) {
            return x >= lo && x <= hi ? d.at(x) / z : 0;
        }

        @Override
        boolean discrete() {
            return d.discrete();
        }
    }

    private static Dist distribution(int op, double[] a) {
        for (double d : a) {
            if (Double.isNaN(d)) {
                throw StandIn.fail(ExceptionGarveren.ERROR_COMPUTATION_FAILED, "Not a number in a distribution");
            }
        }
        switch (op) {
        case 60: {
            double mu = a[0];
            double var = nonNegative(a[1]);
            return new Dist() {
                @Override
                double lower(double x) {
                    return var == 0 ? (x > mu ? 1 : 0) : normal((x - mu) / Math.sqrt(var));
                }
            };
        }
        case 61: {
            double mu = a[0];
            double sd = Math.sqrt(positiveArg(a[1]));
            double shift = a.length > 2 ? a[2] : 0;
            return new Dist() {
                @Override
                double lower(double x) {
                    return x <= shift ? 0 : normal((Math.log(x - shift) - mu) / sd);
                }
            };
        }
        case 62:
        case 68: {
            double alpha;
            double beta;
            double lo;
            double hi;
            if (op == 62) {
                alpha = positiveArg(a[0]);
                beta = positiveArg(a[1]);
                lo = a.length > 2 ? a[2] : 0;
                hi = a.length > 2 ? a[3] : 1;
            } else {
                lo = a[0];
                hi = a[2];
                double shape = a.length > 3 ? positiveArg(a[3]) : 4;
                if (!(lo <= a[1] && a[1] <= hi && lo < hi)) {
                    throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "PERT needs min <= mode <= max");
                }
                alpha = 1 + shape * (a[1] - lo) / (hi - lo);
                beta = 1 + shape * (hi - a[1]) / (hi - lo);
            }
            if (!(lo < hi)) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "The lower bound must be below the upper bound");
            }
            return new Dist() {
                @Override
                double lower(double x) {
                    return x <= lo ? 0 : x >= hi ? 1 : incompleteBeta(alpha, beta, (x - lo) / (hi - lo));
                }
            };
        }
        case 63: {
            double k = positiveArg(a[0]);
            double theta = positiveArg(a[1]);
            double shift = a.length > 2 ? a[2] : 0;
            return new Dist() {
                @Override
                double lower(double x) {
                    return x <= shift ? 0 : gammaP(k, (x - shift) / theta);
                }
            };
        }
        case 64: {
            double lambda = positiveArg(a[0]);
            double shift = a.length > 1 ? a[1] : 0;
            return new Dist() {
                @Override
                double lower(double x) {
                    return x <= shift ? 0 : -Math.expm1(-lambda * (x - shift));
                }
            };
        }
        case 65: {
            double shape = positiveArg(a[0]);
            double scale = positiveArg(a[1]);
            double shift = a.length > 2 ? a[2] : 0;
            return new Dist() {
                @Override
                double lower(double x) {
                    return x <= shift ? 0 : -Math.expm1(-Math.pow((x - shift) / scale, shape));
                }
            };
        }
        case 66: {
            double lo = a[0];
            double hi = a[1];
            if (!(lo < hi)) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "Uniform needs min < max");
            }
            return new Dist() {
                @Override
                double lower(double x) {
                    return x <= lo ? 0 : x >= hi ? 1 : (x - lo) / (hi - lo);
                }
            };
        }
        case 67: {
            double lo = a[0];
            double mode = a[1];
            double hi = a[2];
            if (!(lo <= mode && mode <= hi && lo < hi)) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "Triangular needs min <= mode <= max");
            }
            return new Dist() {
                @Override
                double lower(double x) {
                    if (x <= lo) {
                        return 0;
                    }
                    if (x >= hi) {
                        return 1;
                    }
                    return x <= mode ? (x - lo) * (x - lo) / ((hi - lo) * (mode - lo))
                            : 1 - (hi - x) * (hi - x) / ((hi - lo) * (hi - mode));
                }
            };
        }
        case 69: {
            double n = a[0];
            double p = probability(a[1]);
            if (n < 0 || n != Math.rint(n)) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "Binomial needs a whole number of trials");
            }
            return new Counting() {
                @Override
                double pmf(long k) {
                    if (k > n) {
                        return 0;
                    }
                    if (n <= 1000) {
                        double c = 1;
                        for (long i = 1; i <= k; i++) {
                            c = c * (n - k + i) / i;
                        }
                        return c * Math.pow(p, k) * Math.pow(1 - p, n - k);
                    }
                    return Math.exp(logChoose(n, k) + power(p, k) + power(1 - p, n - k));
                }

                @Override
                double top() {
                    return n;
                }
            };
        }
        case 70: {
            double lambda = nonNegative(a[0]);
            return new Counting() {
                @Override
                double pmf(long k) {
                    return lambda == 0 ? (k == 0 ? 1 : 0) : Math.exp(k * Math.log(lambda) - lambda - logGamma(k + 1));
                }

                @Override
                double top() {
                    return lambda + 40 * Math.sqrt(lambda) + 40;
                }
            };
        }
        case 71: {
            double r = positiveArg(a[0]);
            double p = probability(a[1]);
            return new Counting() {
                @Override
                double pmf(long k) {
                    return Math.exp(logGamma(k + r) - logGamma(r) - logGamma(k + 1) + power(p, r) + power(1 - p, k));
                }

                @Override
                double top() {
                    return p == 0 ? 0 : (r + 40) / p * 4;
                }
            };
        }
        case 72: {
            double p = probability(a[0]);
            return new Counting() {
                @Override
                double pmf(long k) {
                    return p * Math.exp(power(1 - p, k));
                }

                @Override
                double top() {
                    return p == 0 ? 0 : 800 / p;
                }
            };
        }
        default:
            throw StandIn.usage("Invalid operator " + op);
        }
    }

    /** k * log(p), with 0 * log(0) = 0. */
    private static double power(double p, double k) {
        return k == 0 ? 0 : k * Math.log(p);
    }

    private static double nonNegative(double v) {
        if (v < 0) {
            throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "Negative parameter: " + v);
        }
        return v;
    }

    private static double positiveArg(double v) {
        if (!(v > 0)) {
            throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS, "Parameter must be positive: " + v);
        }
        return v;
    }

    static double logGamma(double x) {
        if (x < 0.5) {
            return Math.log(Math.PI / Math.abs(Math.sin(Math.PI * x))) - logGamma(1 - x);
        }
        double[] c = {0.99999999999980993, 676.5203681218851, -1259.1392167224028, 771.32342877765313,
            -176.61502916214059, 12.507343278686905, -0.13857109526572012, 9.9843695780195716e-6,
            1.5056327351493116e-7};
        x -= 1;
        double a = c[0];
        double t = x + 7.5;
        for (int i = 1; i < 9; i++) {
            a += c[i] / (x + i);
        }
        return 0.5 * Math.log(2 * Math.PI) + (x + 0.5) * Math.log(t) - t + Math.log(a);
    }

    private static double logChoose(double n, double k) {
        return logGamma(n + 1) - logGamma(k + 1) - logGamma(n - k + 1);
    }

    /** Standard normal P(Z &lt; z). */
    static double normal(double z) {
        double q = 0.5 * gammaQ(0.5, z * z / 2);
        return z < 0 ? q : 1 - q;
    }

    private static final double EPS = 1e-16;
    private static final double TINY = 1e-300;

    /** Regularized lower incomplete gamma function P(a, x). */
    static double gammaP(double a, double x) {
        return x <= 0 ? 0 : x < a + 1 ? gammaSeries(a, x) : 1 - gammaFraction(a, x);
    }

    /** Regularized upper incomplete gamma function Q(a, x). */
    static double gammaQ(double a, double x) {
        return x <= 0 ? 1 : x < a + 1 ? 1 - gammaSeries(a, x) : gammaFraction(a, x);
    }

    private static double gammaSeries(double a, double x) {
        double ap = a;
        double del = 1 / a;
        double sum = del;
        for (int n = 0; n < 100000; n++) {
            ap += 1;
            del *= x / ap;
            sum += del;
            if (Math.abs(del) < Math.abs(sum) * EPS) {
                break;
            }
        }
        return sum * Math.exp(-x + a * Math.log(x) - logGamma(a));
    }

    private static double gammaFraction(double a, double x) {
        double b = x + 1 - a;
        double c = 1 / TINY;
        double d = 1 / b;
        double h = d;
        for (int i = 1; i < 100000; i++) {
            double an = -i * (i - a);
            b += 2;
            d = an * d + b;
            if (Math.abs(d) < TINY) {
                d = TINY;
            }
            c = b + an / c;
            if (Math.abs(c) < TINY) {
                c = TINY;
            }
            d = 1 / d;
            double del = d * c;
            h *= del;
            if (Math.abs(del - 1) < EPS) {
                break;
            }
        }
        return Math.exp(-x + a * Math.log(x) - logGamma(a)) * h;
    }

    /** Regularized incomplete beta function I_x(a, b). */
    static double incompleteBeta(double a, double b, double x) {
        if (x <= 0) {
            return 0;
        }
        if (x >= 1) {
            return 1;
        }
        double bt = Math.exp(logGamma(a + b) - logGamma(a) - logGamma(b) + a * Math.log(x) + b * Math.log(1 - x));
        return x < (a + 1) / (a + b + 2) ? bt * betaFraction(a, b, x) / a : 1 - bt * betaFraction(b, a, 1 - x) / b;
    }

    private static double betaFraction(double a, double b, double x) {
        double qab = a + b;
        double qap = a + 1;
        double qam = a - 1;
        double c = 1;
        double d = 1 - qab * x / qap;
        d = 1 / (Math.abs(d) < TINY ? TINY : d);
        double h = d;
        for (int m = 1; m < 100000; m++) {
            int m2 = 2 * m;
            double aa = m * (b - m) * x / ((qam + m2) * (a + m2));
            d = 1 + aa * d;
            d = 1 / (Math.abs(d) < TINY ? TINY : d);
            c = 1 + aa / c;
            c = Math.abs(c) < TINY ? TINY : c;
            h *= d * c;
            aa = -(a + m) * (qab + m) * x / ((a + m2) * (qap + m2));
            d = 1 + aa * d;
            d = 1 / (Math.abs(d) < TINY ? TINY : d);
            c = 1 + aa / c;
            c = Math.abs(c) < TINY ? TINY : c;
            double del = d * c;
            h *= del;
            if (Math.abs(del - 1) < EPS) {
                break;
            }
        }
        return h;
    }

    // ---- table generation ----

    static void generateTables(SNet net) {
        for (SNode n : new ArrayList<>(net.nodes)) {
            if (n.model != null && n.hasOwnTable() && n.kind != SNode.CONTINUOUS && n.category != SNode.DECISION) {
                generateTable(n);
            }
        }
    }

    /**
     * Generates the node's table from its model: for every configuration of the discrete
     * parents, the expression of the model-node configuration is evaluated with the parents'
     * values (interval parents: averaged over samples per interval) and turned into the
     * distribution of the node (normalized), or the utility.
     */
    static void generateTable(SNode n) {
        SModel m = n.model;
        if (m == null) {
            throw StandIn.usage("The node has no model");
        }
        if (!n.hasOwnTable() || n.kind == SNode.CONTINUOUS || n.category == SNode.DECISION) {
            throw StandIn.usage("No table can be generated for this node");
        }
        m.resync();
        STable t = n.table;
        List<SNode> parents = new ArrayList<>(t.nodes);
        parents.remove(n);
        if (n.category != SNode.UTILITY && (n.subtype == SNode.NUMBERED || n.subtype == SNode.INTERVAL)) {
            checkValues(n);
        }
        Map<List<Integer>, double[]> columns = new HashMap<>();
        StandInStructure.forEachConfiguration(parents, cfg -> {
            columns.put(StandInStructure.key(parents, cfg, null), column(n, m, new HashMap<>(cfg)));
            return 0;
        });
        StandInStructure.fill(t, cfg ->
                columns.get(StandInStructure.key(parents, cfg, null))[n.category == SNode.UTILITY ? 0 : cfg.get(n)]);
        m.generated = true;
    }

    private static void checkValues(SNode v) {
        for (int i = 1; i < v.values.length; i++) {
            if (!(v.values[i - 1] < v.values[i])) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INVALID_STATE_VALUES,
                        "The state values of " + v.name + " must increase");
            }
        }
    }

    /** The table column for one configuration of the parents. */
    private static double[] column(SNode n, SModel m, Map<SNode, Integer> cfg) {
        SExpr e = m.expression(cfg::get);
        // Interval parents used by the expression are sampled.
        Set<SNode> used = new LinkedHashSet<>();
        collectNodes(e, used);
        List<SNode> sampled = new ArrayList<>();
        List<double[]> samples = new ArrayList<>();
        for (SNode p : cfg.keySet()) {
            if (p.subtype == SNode.INTERVAL && used.contains(p)) {
                checkValues(p);
                sampled.add(p);
                samples.add(samples(p.values[cfg.get(p)], p.values[cfg.get(p) + 1], m.samplesPerInterval));
            }
        }
        int size = n.category == SNode.UTILITY ? 1 : n.states.size();
        double[] sum = new double[size];
        int[] at = new int[sampled.size()];
        Map<SNode, Double> point = new HashMap<>();
        long count = 0;
        while (true) {
            for (int i = 0; i < at.length; i++) {
                point.put(sampled.get(i), samples.get(i)[at[i]]);
            }
            Object value = evaluate(e, new Env() {
                @Override
                public Object value(SNode p) {
                    Integer s = cfg.get(p);
                    if (s == null) {
                        throw StandIn.fail(ExceptionGarveren.ERROR_INVALID_EXPRESSION,
                                p.name + " is not a discrete parent of " + n.name);
                    }
                    Double x = point.get(p);
                    return x != null ? x : stateValue(p, s);
                }

                @Override
                public int state(SNode p) {
                    Integer s = cfg.get(p);
                    if (s == null) {
                        throw StandIn.fail(ExceptionGarveren.ERROR_INVALID_EXPRESSION,
                                p.name + " is not a discrete parent of " + n.name);
                    }
                    return s;
                }
            });
            double[] c = n.category == SNode.UTILITY ? new double[] {num(value)} : distribution(n, value);
            for (int i = 0; i < size; i++) {
                sum[i] += c[i];
            }
            count++;
            int k = 0;
            while (k < at.length && ++at[k] == samples.get(k).length) {
                at[k++] = 0;
            }
            if (k == at.length) {
                break;
            }
        }
        for (int i = 0; i < size; i++) {
            sum[i] /= count;
        }
        return sum;
    }

    private static double[] samples(double lo, double hi, long k) {
        if (Double.isInfinite(lo) && Double.isInfinite(hi)) {
            return new double[] {0};
        }
        if (Double.isInfinite(lo) || Double.isInfinite(hi)) {
            return new double[] {Double.isInfinite(lo) ? hi : lo};
        }
        double[] s = new double[(int) Math.min(k, 100000)];
        for (int i = 0; i < s.length; i++) {
            s[i] = lo + (i + 0.5) * (hi - lo) / s.length;
        }
        return s;
    }

    private static void collectNodes(SExpr e, Set<SNode> into) {
        if (e.op == SExpr.NODE) {
            into.add(e.node);
        }
        if (e.op != 107) {
            for (SExpr a : e.args) {
                collectNodes(a, into);
            }
        }
    }

    /** The value of a discrete node in a state, as expressions see it. */
    static Object stateValue(SNode p, int s) {
        switch (p.subtype) {
        case SNode.NUMBERED: return p.values[s];
        case SNode.INTERVAL: return (p.values[s] + p.values[s + 1]) / 2;
        case SNode.BOOLEAN: return s == 1;
        default: return p.states.get(s);
        }
    }

    /** The (normalized) distribution over the node's states that the value stands for. */
    private static double[] distribution(SNode n, Object value) {
        int size = n.states.size();
        double[] c = new double[size];
        if (value instanceof Weights) {
            double[] w = ((Weights) value).w;
            if (w.length != size) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS,
                        "The distribution has " + w.length + " weights but " + n.name + " has " + size + " states");
            }
            System.arraycopy(w, 0, c, 0, size);
        } else if (value instanceof Dist) {
            Dist d = (Dist) value;
            if (n.subtype == SNode.INTERVAL) {
                for (int s = 0; s < size; s++) {
                    c[s] = d.below(n.values[s + 1]) - d.below(n.values[s]);
                }
            } else if (n.subtype == SNode.NUMBERED && d.discrete()) {
                for (int s = 0; s < size; s++) {
                    c[s] = d.at(n.values[s]);
                }
            } else {
                throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS,
                        "This distribution does not fit the states of " + n.name);
            }
        } else {
            int s = -1;
            if (value instanceof String) {
                s = n.states.indexOf(value);
            } else if (n.subtype == SNode.BOOLEAN) {
                s = truth(value) ? 1 : 0;
            } else if (n.subtype == SNode.NUMBERED || n.subtype == SNode.INTERVAL) {
                s = (int) n.stateIndexFromValue(num(value));
            } else {
                throw StandIn.fail(ExceptionGarveren.ERROR_INAPPROPRIATE_ARGUMENTS,
                        "A labelled node needs a label or a distribution");
            }
            if (s < 0) {
                throw StandIn.fail(ExceptionGarveren.ERROR_INSUFFICIENT_STATE_RANGE,
                        "No state of " + n.name + " holds the value " + value);
            }
            c[s] = 1;
        }
        double total = 0;
        for (double v : c) {
            total += v;
        }
        if (!(total > 0)) {
            throw StandIn.fail(ExceptionGarveren.ERROR_INSUFFICIENT_STATE_RANGE,
                    "The states of " + n.name + " hold none of the distribution");
        }
        for (int s = 0; s < size; s++) {
            c[s] /= total;
        }
        return c;
    }
}
