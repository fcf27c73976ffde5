/*
 * Reads in two passes: specs turns NET text into plain Spec, Decl and Pot records, then build
 * makes the nodes, instance bindings, potentials and interface lists from them. Any runtime
 * failure deletes what that call had made, and a ParseError reaches the listener as the call's
 * parse error. Writing turns networks and class collections back into NET text, putting each
 * instantiated class ahead of the class that uses it. Knowledge-base files wrap that text in the
 * short header that seal writes and open checks; open first unpacks gzip data when the bytes start
 * with the gzip magic number.
 */
package COM.garveren.HAPI.Native;

import COM.garveren.HAPI.ClassParseListener;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Native.StandInExpressions.Lexer;
import COM.garveren.HAPI.Native.StandInExpressions.ParseError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;


/**
 * Stand-in for the file part of the native engine library: the NET language (parse domains,
 * nodes and class collections from files and strings, reporting errors to the ParseListener;
 * write domains, classes and class collections), and knowledge-base (.hkb) files in the
 * stand-in's own plain form: the bytes 7D 00, a type byte ('D' domain, 'C' class collection),
 * a flag byte (0 plain, 1 password-protected: the SHA-256 digest of the password follows), then
 * the NET text in UTF-8.
 */
final class StandInNetFormat {

    private StandInNetFormat() {
    }

    static String unescape(String s) {
        if (s == null) {
            throw StandIn.usage("Argument is 'null'");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                i = StandInExpressions.unescapeOne(s, i + 1, sb) - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- writing ----

    static String toNet(SNet net) {
        return toNet(net, net.isClass);
    }

    /** The NET text of a network, as a class specification or as a net (domain) specification. */
    static String toNet(SNet net, boolean asClass) {
        StringBuilder sb = new StringBuilder();
        if (asClass) {
            writeClass(net, sb);
        } else {
            sb.append("net\n{\n");
            writeHeader(net, sb, "    ");
            sb.append("}\n");
            writeBody(net, sb, "");
        }
        return sb.toString();
    }

    static String toNet(SClassCollection cc) {
        StringBuilder sb = new StringBuilder();
        List<SNet> done = new ArrayList<>();
        for (SNet c : cc.classes) {
            writeWithUsed(c, done, sb);
        }
        return sb.toString();
    }

    /** Writes the classes that c instantiates before c. */
    private static void writeWithUsed(SNet c, List<SNet> done, StringBuilder sb) {
        if (done.contains(c)) {
            return;
        }
        done.add(c);
        for (SNode n : c.nodes) {
            if (n.category == SNode.INSTANCE) {
                writeWithUsed(n.instanceOf, done, sb);
            }
        }
        if (sb.length() > 0) {
            sb.append('\n');
        }
        writeClass(c, sb);
    }

    private static void writeClass(SNet c, StringBuilder sb) {
        sb.append("class ").append(c.name).append("\n{\n");
        if (!c.inputs.isEmpty()) {
            sb.append("    inputs = (").append(names(c.inputs)).append(");\n");
        }
        if (!c.outputs.isEmpty()) {
            sb.append("    outputs = (").append(names(c.outputs)).append(");\n");
        }
        writeHeader(c, sb, "    ");
        writeBody(c, sb, "    ");
        sb.append("}\n");
    }

    private static void writeHeader(SNet net, StringBuilder sb, String in) {
        sb.append(in).append("node_size = (").append(net.nodeWidth).append(' ').append(net.nodeHeight).append(");\n");
        writeAttributes(net.attributes, sb, in);
    }

    private static void writeAttributes(Map<String, String> attributes, StringBuilder sb, String in) {
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            sb.append(in).append(e.getKey()).append(" = ").append(StandInExpressions.quote(e.getValue())).append(";\n");
        }
    }

    private static String names(List<SNode> nodes) {
        StringBuilder sb = new StringBuilder();
        for (SNode n : nodes) {
            sb.append(sb.length() > 0 ? " " : "").append(n.name);
        }
        return sb.toString();
    }

    private static String keyword(SNode n) {
        switch (n.category) {
        case SNode.DECISION: return "decision";
        case SNode.UTILITY: return "utility";
        case SNode.FUNCTION: return n.kind == SNode.DISCRETE ? "discrete function" : "function";
        default: return n.kind == SNode.CONTINUOUS ? "continuous node" : "node";
        }
    }

    private static void writeBody(SNet net, StringBuilder sb, String in) {
        String in2 = in + "    ";
        for (SNode n : net.nodes) {
            if (n.instance != null) {
                continue;
            }
            sb.append('\n').append(in);
            if (n.category == SNode.INSTANCE) {
                sb.append("instance ").append(n.name).append(" : ").append(n.instanceOf.name).append(" (");
                String sep = "";
                for (Map.Entry<SNode, SNode> e : n.inputBindings.entrySet()) {
                    sb.append(sep).append(e.getKey().name).append(" = ").append(e.getValue().name);
                    sep = ", ";
                }
                sb.append(")\n");
            } else if (n.temporalMaster != null) {
                sb.append("temporal ").append(n.name).append(" : ").append(n.temporalMaster.name).append('\n');
            } else {
                sb.append(keyword(n)).append(' ').append(n.name).append('\n');
            }
            sb.append(in).append("{\n");
            sb.append(in2).append("label = ").append(StandInExpressions.quote(n.label)).append(";\n");
            sb.append(in2).append("position = (").append(n.x).append(' ').append(n.y).append(");\n");
            if (n.kind == SNode.DISCRETE && n.temporalMaster == null && n.category != SNode.INSTANCE) {
                sb.append(in2).append("states = (");
                for (int i = 0; i < n.states.size(); i++) {
                    sb.append(i > 0 ? " " : "").append(StandInExpressions.quote(n.states.get(i)));
                }
                sb.append(");\n");
                if (n.subtype != SNode.LABELLED) {
                    sb.append(in2).append("subtype = ").append(n.subtype == SNode.BOOLEAN ? "boolean"
                            : n.subtype == SNode.NUMBERED ? "number" : "interval").append(";\n");
                }
                if (n.values.length > 0) {
                    sb.append(in2).append("state_values = (").append(numbers(n.values)).append(");\n");
                }
            }
            writeAttributes(n.attributes, sb, in2);
            sb.append(in).append("}\n");
        }
        for (SNode n : net.nodes) {
            if (n.instance == null && (n.hasOwnTable() || n.model != null)) {
                writePotential(n, sb, in);
            }
        }
    }

    private static String numbers(double[] values) {
        StringBuilder sb = new StringBuilder();
        for (double v : values) {
            sb.append(sb.length() > 0 ? " " : "").append(StandInExpressions.number(v));
        }
        return sb.toString();
    }

    private static void writePotential(SNode n, StringBuilder sb, String in) {
        String in2 = in + "    ";
        List<SNode> discrete = new ArrayList<>();
        if (n.table != null) {
            discrete.addAll(n.table.nodes);
            discrete.remove(n);
        }
        List<SNode> header = new ArrayList<>(discrete);
        for (SNode p : n.parents) {
            if (!header.contains(p)) {
                header.add(p);
            }
        }
        sb.append('\n').append(in).append("potential (").append(n.name);
        if (!header.isEmpty()) {
            sb.append(" | ").append(names(header));
        }
        sb.append(")\n").append(in).append("{\n");
        if (n.table != null) {
            List<SNode> order = new ArrayList<>(discrete);
            if (n.table.nodes.contains(n)) {
                order.add(n);
            }
            STable t = n.table;
            if (n.kind == SNode.CONTINUOUS) {
                sb.append(in2).append("data = (");
                List<SNode> cont = new ArrayList<>(t.beta.keySet());
                StandInStructure.forEachConfiguration(order, cfg -> {
                    int i = StandInStructure.index(t, cfg);
                    sb.append('\n').append(in2).append("    normal (").append(StandInExpressions.number(t.alpha[i]));
                    for (SNode c : cont) {
                        sb.append(" + ").append(StandInExpressions.number(t.beta.get(c)[i])).append(" * ").append(c.name);
                    }
                    sb.append(", ").append(StandInExpressions.number(t.gamma[i])).append(')');
                    return 0;
                });
                sb.append(");\n");
            } else {
                writeData(sb, in2, "data", t, order, n.table.nodes.contains(n) ? STable.dim(n) : 1);
            }
        }
        if (n.model != null) {
            SModel m = n.model;
            sb.append(in2).append("model_nodes = (").append(names(m.nodes)).append(");\n");
            if (m.samplesPerInterval != 25) {
                sb.append(in2).append("samples_per_interval = ").append(m.samplesPerInterval).append(";\n");
            }
            sb.append(in2).append("model_data = (");
            for (int i = 0; i < m.expressions.length; i++) {
                sb.append(i > 0 ? "," : "").append("\n").append(in2).append("    ");
                if (m.expressions[i] != null) {
                    sb.append(StandInExpressions.toString(m.expressions[i]));
                }
            }
            sb.append(");\n");
        }
        if (n.experience != null) {
            writeData(sb, in2, "experience", n.experience, new ArrayList<>(discrete), 1);
        }
        if (n.fading != null) {
            writeData(sb, in2, "fading", n.fading, new ArrayList<>(discrete), 1);
        }
        sb.append(in).append("}\n");
    }

    /** The items in the order of the given nodes (last fastest), one line per column of width items. */
    private static void writeData(StringBuilder sb, String in, String key, STable t, List<SNode> order, int width) {
        sb.append(in).append(key).append(" = (");
        int[] count = {0};
        StandInStructure.forEachConfiguration(order, cfg -> {
            if (count[0]++ % width == 0) {
                sb.append('\n').append(in).append("   ");
            }
            sb.append(' ').append(StandInExpressions.number(StandInStructure.item(t, cfg)));
            return 0;
        });
        sb.append(");\n");
    }

    static void saveAsNet(SNet net, String file) {
        write(file, toNet(net).getBytes(StandardCharsets.UTF_8));
        if (!net.isClass) {
            net.fileName = file;
        }
    }

    static void saveAsNet(SClassCollection cc, String file) {
        write(file, toNet(cc).getBytes(StandardCharsets.UTF_8));
    }

    static void write(String file, byte[] bytes) {
        if (file == null) {
            throw StandIn.usage("Argument is 'null'");
        }
        try {
            Files.write(new File(file).toPath(), bytes);
        } catch (IOException e) {
            throw StandIn.fail(ExceptionGarveren.ERROR_IO, "Cannot write " + file + ": " + e.getMessage());
        }
    }

    static byte[] read(String file) {
        if (file == null) {
            throw StandIn.usage("Argument is 'null'");
        }
        try {
            return Files.readAllBytes(new File(file).toPath());
        } catch (IOException e) {
            throw StandIn.fail(ExceptionGarveren.ERROR_IO, "Cannot read " + file + ": " + e.getMessage());
        }
    }

    // ---- reading: the text is read into specifications, then the objects are made ----

    static final class Spec {
        String name;
        boolean isNet;
        int line;
        final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
        long[] nodeSize;
        List<String> inputs = new ArrayList<>();
        List<String> outputs = new ArrayList<>();
        final List<Decl> decls = new ArrayList<>();
        final List<Pot> pots = new ArrayList<>();
    }

    static final class Decl {
        int line;
        String what;
        String name;
        String of;
        final LinkedHashMap<String, String> bindings = new LinkedHashMap<>();
        String label = "";
        int[] position = {0, 0};
        List<String> states;
        String subtype = "label";
        double[] values;
        final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
    }

    static final class Pot {
        int line;
        String child;
        final List<String> parents = new ArrayList<>();
        double[] data;
        final List<double[]> cg = new ArrayList<>();
        final List<Map<String, Double>> betas = new ArrayList<>();
        List<String> modelNodes;
        List<SExpr> modelData;
        long samples = 25;
        double[] experience;
        double[] fading;
    }

    /** Reads NET text: a net specification (with its nodes) or class specifications. */
    static List<Spec> specs(String text) {
        Lexer lx = new Lexer(text);
        List<Spec> specs = new ArrayList<>();
        Spec net = null;
        while (lx.peek().type != Lexer.EOF) {
            StandInExpressions.Token t = lx.peek();
            if (t.type == Lexer.IDENT && t.text.equals("class")) {
                lx.next();
                Spec c = new Spec();
                c.line = t.line;
                c.name = lx.ident();
                lx.expect("{");
                while (!lx.accept("}")) {
                    if (!item(lx, c)) {
                        field(lx, c.attributes, c, null);
                    }
                }
                specs.add(c);
            } else if (t.type == Lexer.IDENT && t.text.equals("net")) {
                lx.next();
                if (net != null) {
                    throw new ParseError(t.line, "Only one net specification is allowed");
                }
                net = new Spec();
                net.isNet = true;
                net.line = t.line;
                lx.expect("{");
                while (!lx.accept("}")) {
                    field(lx, net.attributes, net, null);
                }
                specs.add(net);
            } else if (net != null && item(lx, net)) {
                continue;
            } else {
                throw new ParseError(t.line, "Expected 'net' or 'class' but found " + Lexer.describe(t));
            }
        }
        return specs;
    }

    /** A node declaration or a potential; false if the next token starts neither. */
    private static boolean item(Lexer lx, Spec spec) {
        StandInExpressions.Token t = lx.peek();
        if (t.type != Lexer.IDENT) {
            return false;
        }
        String w = t.text;
        if (w.equals("potential")) {
            lx.next();
            spec.pots.add(potential(lx, t.line));
            return true;
        }
        if (!Arrays.asList("node", "discrete", "continuous", "decision", "utility", "function", "instance", "temporal")
                .contains(w)) {
            return false;
        }
        lx.next();
        Decl d = new Decl();
        d.line = t.line;
        d.what = w;
        if (w.equals("discrete") || w.equals("continuous")) {
            String second = lx.ident();
            if (!second.equals("node") && !(w.equals("discrete") && second.equals("function"))) {
                throw new ParseError(t.line, "Expected 'node' after '" + w + "'");
            }
            d.what = w + " " + second;
        }
        d.name = lx.ident();
        if (w.equals("instance") || w.equals("temporal")) {
            lx.expect(":");
            d.of = lx.ident();
        }
        if (w.equals("instance")) {
            lx.expect("(");
            while (!lx.accept(")")) {
                String formal = lx.ident();
                lx.expect("=");
                d.bindings.put(formal, lx.ident());
                if (!lx.accept(",")) {
                    lx.accept(";");
                }
            }
        }
        lx.expect("{");
        while (!lx.accept("}")) {
            field(lx, d.attributes, null, d);
        }
        spec.decls.add(d);
        return true;
    }

    /** One "name = value;" of a net, class or node block. */
    private static void field(Lexer lx, Map<String, String> attributes, Spec spec, Decl d) {
        StandInExpressions.Token t = lx.peek();
        String key = lx.ident();
        lx.expect("=");
        if (spec != null && key.equals("node_size")) {
            lx.expect("(");
            spec.nodeSize = new long[] {(long) lx.number(), (long) lx.number()};
            lx.expect(")");
        } else if (spec != null && !spec.isNet && (key.equals("inputs") || key.equals("outputs"))) {
            List<String> l = nameList(lx);
            if (key.equals("inputs")) {
                spec.inputs = l;
            } else {
                spec.outputs = l;
            }
        } else if (d != null && key.equals("label")) {
            d.label = lx.string();
        } else if (d != null && key.equals("position")) {
            lx.expect("(");
            d.position = new int[] {(int) lx.number(), (int) lx.number()};
            lx.expect(")");
        } else if (d != null && key.equals("states")) {
            lx.expect("(");
            d.states = new ArrayList<>();
            while (!lx.accept(")")) {
                d.states.add(lx.string());
            }
        } else if (d != null && key.equals("subtype")) {
            d.subtype = lx.ident();
        } else if (d != null && key.equals("state_values")) {
            d.values = numberList(lx);
        } else if (lx.peek().type == Lexer.STRING) {
            attributes.put(key, lx.string());
        } else {
            throw new ParseError(t.line, "Unexpected value for '" + key + "'");
        }
        lx.expect(";");
    }

    private static List<String> nameList(Lexer lx) {
        List<String> l = new ArrayList<>();
        lx.expect("(");
        while (!lx.accept(")")) {
            l.add(lx.ident());
        }
        return l;
    }

    /** Numbers in (possibly nested) parentheses. */
    private static double[] numberList(Lexer lx) {
        lx.expect("(");
        return numbers(lx);
    }

    /** The numbers up to the parenthesis that closes the one just read. */
    private static double[] numbers(Lexer lx) {
        List<Double> l = new ArrayList<>();
        int depth = 1;
        while (depth > 0) {
            if (lx.accept("(")) {
                depth++;
            } else if (lx.accept(")")) {
                depth--;
            } else {
                l.add(lx.number());
            }
        }
        double[] a = new double[l.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = l.get(i);
        }
        return a;
    }

    private static Pot potential(Lexer lx, int line) {
        Pot p = new Pot();
        p.line = line;
        lx.expect("(");
        p.child = lx.ident();
        if (lx.accept("|")) {
            while (lx.peek().type == Lexer.IDENT) {
                p.parents.add(lx.ident());
            }
        }
        lx.expect(")");
        lx.expect("{");
        while (!lx.accept("}")) {
            StandInExpressions.Token t = lx.peek();
            String key = lx.ident();
            lx.expect("=");
            switch (key) {
            case "data":
                lx.expect("(");
                if (lx.peek().type == Lexer.IDENT && lx.peek().text.equals("normal")) {
                    cgData(lx, p);
                } else {
                    p.data = numbers(lx);
                }
                break;
            case "experience": p.experience = numberList(lx); break;
            case "fading": p.fading = numberList(lx); break;
            case "model_nodes": p.modelNodes = nameList(lx); break;
            case "samples_per_interval": p.samples = (long) lx.number(); break;
            case "model_data":
                p.modelData = new ArrayList<>();
                lx.expect("(");
                do {
                    p.modelData.add(lx.peek().is(",") || lx.peek().is(")") ? null : StandInExpressions.parse(lx, null));
                } while (lx.accept(","));
                lx.expect(")");
                break;
            default:
                throw new ParseError(t.line, "Unknown potential field '" + key + "'");
            }
            lx.expect(";");
        }
        return p;
    }

    private static void cgData(Lexer lx, Pot p) {
        while (!lx.accept(")")) {
            if (!lx.ident().equals("normal")) {
                throw new ParseError(lx.peek().line, "Expected 'normal'");
            }
            lx.expect("(");
            double alpha = 0;
            Map<String, Double> beta = new LinkedHashMap<>();
            double sign = 1;
            do {
                if (lx.peek().type == Lexer.IDENT) {
                    String name = lx.ident();
                    double v = 1;
                    if (lx.accept("*")) {
                        v = lx.number();
                    }
                    beta.merge(name, sign * v, Double::sum);
                } else {
                    double v = lx.number();
                    if (lx.accept("*")) {
                        beta.merge(lx.ident(), sign * v, Double::sum);
                    } else {
                        alpha += sign * v;
                    }
                }
                sign = lx.accept("+") ? 1 : lx.accept("-") ? -1 : 0;
            } while (sign != 0);
            lx.expect(",");
            double gamma = lx.number();
            lx.expect(")");
            p.cg.add(new double[] {alpha, gamma});
            p.betas.add(beta);
        }
    }

    // ---- making the objects ----

    /** A ParseError of reading and making becomes the parse error of the call (the listener hears of it); other failures stay. */
    private static RuntimeException parseFailure(Object listener, RuntimeException e) {
        return e instanceof ParseError ? StandInData.parseError(listener, ((ParseError) e).line, e.getMessage()) : e;
    }

    /** Parses a domain from a NET file, or from NET text (text holds a '{', a file name none). */
    static long parseDomain(Object owner, String fileOrText, Object listener) {
        if (fileOrText == null) {
            throw StandIn.usage("Argument is 'null'");
        }
        boolean fromFile = fileOrText.indexOf('{') < 0;
        SNet d = domainFrom(fromFile ? StandInData.readText(fileOrText) : fileOrText, listener);
        d.owner = owner;
        if (fromFile) {
            d.fileName = fileOrText;
        }
        return d.h;
    }

    private static SNet domainFrom(String text, Object listener) {
        SNet d = StandInStructure.newDomain(null, null);
        try {
            List<Spec> specs = specs(text);
            if (specs.size() != 1 || !specs.get(0).isNet) {
                throw new ParseError(specs.isEmpty() ? 1 : specs.get(0).line, "Expected one net specification");
            }
            build(specs.get(0), d, new HashMap<>(), null, listener, true);
        } catch (RuntimeException e) {
            d.delete();
            throw parseFailure(listener, e);
        }
        return d;
    }

    /** Parses the nodes of a NET file into the domain; returns the list of the new nodes. */
    static long parseNodes(SNet d, String file, Object listener) {
        String text = StandInData.readText(file);
        List<SNode> before = new ArrayList<>(d.nodes);
        try {
            List<Spec> specs = specs(text);
            if (specs.size() != 1 || !specs.get(0).isNet) {
                throw new ParseError(1, "Expected one net specification");
            }
            Spec s = specs.get(0);
            s.attributes.clear();
            s.nodeSize = null;
            build(s, d, new HashMap<>(), null, listener, true);
        } catch (RuntimeException e) {
            removeNew(d, before);
            throw parseFailure(listener, e);
        }
        List<SNode> added = new ArrayList<>(d.nodes);
        added.removeAll(before);
        return StandIn.listOf(added);
    }

    private static void removeNew(SNet d, List<SNode> before) {
        for (SNode n : new ArrayList<>(d.nodes)) {
            if (!before.contains(n) && n.isAlive() && n.instance == null) {
                n.delete();
            }
        }
    }

    /**
     * Parses classes from a file into the collection. A net specification is no class: it fails
     * with a parse error, so the program reads such a file as a domain.
     */
    static void parseClasses(String file, SClassCollection cc, Object listener) {
        addClasses(cc, StandInData.readText(file), listener);
    }

    static void addClasses(SClassCollection cc, SClassCollection from) {
        addClasses(cc, toNet(from), null);
    }

    private static void addClasses(SClassCollection cc, String text, Object listener) {
        List<SNet> before = new ArrayList<>(cc.classes);
        try {
            List<Spec> specs = specs(text);
            Map<String, Spec> byName = new LinkedHashMap<>();
            for (Spec s : specs) {
                if (s.isNet) {
                    throw new ParseError(s.line, "Expected class specifications");
                }
                if (s.name == null || byName.put(s.name, s) != null || cc.byName(s.name) != null) {
                    throw new ParseError(s.line, "Class " + s.name + " is defined twice");
                }
            }
            Map<String, SNet> made = new HashMap<>();
            for (Spec s : specs) {
                buildClass(s.name, byName, made, cc, listener, s.line);
            }
        } catch (RuntimeException e) {
            removeNewClasses(cc, before);
            throw parseFailure(listener, e);
        }
    }

    private static void removeNewClasses(SClassCollection cc, List<SNet> before) {
        for (SNet c : new ArrayList<>(cc.classes)) {
            if (!before.contains(c) && c.isAlive()) {
                c.delete();
            }
        }
    }

    /** The class of the name: made from its specification, found in the collection, or asked for. */
    private static SNet buildClass(String name, Map<String, Spec> specs, Map<String, SNet> made,
            SClassCollection cc, Object listener, int line) {
        SNet c = made.get(name);
        if (c != null) {
            if (c.name == null) {
                throw new ParseError(line, "Class " + name + " contains an instance of itself");
            }
            return c;
        }
        Spec s = specs.get(name);
        if (s == null) {
            c = cc.byName(name);
            if (c == null && listener instanceof ClassParseListener && cc.owner instanceof COM.garveren.HAPI.ClassCollection) {
                ((ClassParseListener) listener).insertClass(name, (COM.garveren.HAPI.ClassCollection) cc.owner);
                c = cc.byName(name);
            }
            if (c == null) {
                throw new ParseError(line, "Unknown class " + name);
            }
            return c;
        }
        c = StandInStructure.newClass(cc);
        c.name = null;
        made.put(name, c);
        build(s, c, specs, made, listener, false);
        c.name = name;
        return c;
    }

    private static int category(String what) {
        switch (what) {
        case "decision": return SNode.DECISION;
        case "utility": return SNode.UTILITY;
        case "function":
        case "discrete function": return SNode.FUNCTION;
        default: return SNode.CHANCE;
        }
    }

    private static int kind(String what) {
        switch (what) {
        case "continuous node": return SNode.CONTINUOUS;
        case "utility":
        case "function": return SNode.OTHER;
        default: return SNode.DISCRETE;
        }
    }

    private static int subtype(String s, int line) {
        switch (s) {
        case "label": return SNode.LABELLED;
        case "boolean": return SNode.BOOLEAN;
        case "number": return SNode.NUMBERED;
        case "interval": return SNode.INTERVAL;
        default: throw new ParseError(line, "Unknown subtype " + s);
        }
    }

    /** Makes the nodes and potentials of a specification in the network. */
    private static void build(Spec s, SNet net, Map<String, Spec> specs, Map<String, SNet> made, Object listener,
            boolean isNet) {
        if (s.nodeSize != null) {
            net.nodeWidth = s.nodeSize[0];
            net.nodeHeight = s.nodeSize[1];
        }
        net.attributes.putAll(s.attributes);
        Map<String, SNode> local = new HashMap<>();
        List<Decl> later = new ArrayList<>();
        for (Decl d : s.decls) {
            int line = d.line;
            if (net.byName(d.name) != null || local.containsKey(d.name)) {
                throw new ParseError(line, "Node " + d.name + " is declared twice");
            }
            // Domains made from classes name nodes instance.node.
            if (!(isNet ? d.name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*") : SNode.validName(d.name))) {
                throw new ParseError(line, "Invalid node name " + d.name);
            }
            SNode n;
            if (d.what.equals("instance")) {
                if (isNet) {
                    throw new ParseError(line, "A net cannot hold instance nodes");
                }
                SNet of = buildClass(d.of, specs, made, net.cc, listener, line);
                n = guard(line, () -> StandInStructure.instance(net, of));
                n.name = d.name;
                for (SNode clone : n.outputClones.values()) {
                    clone.name = d.name + "." + clone.master.name;
                }
                later.add(d);
            } else if (d.what.equals("temporal")) {
                later.add(d);
                local.put(d.name, null);
                continue;
            } else {
                int category = category(d.what);
                int kind = kind(d.what);
                int subtype = kind == SNode.DISCRETE ? subtype(d.subtype, line) : SNode.LABELLED;
                n = guard(line, () -> SNode.make(net, category, kind, subtype));
                n.name = d.name;
                if (kind == SNode.DISCRETE) {
                    if (d.states == null || d.states.isEmpty()) {
                        throw new ParseError(line, "Node " + d.name + " has no states");
                    }
                    SNode m = n;
                    guard(line, () -> {
                        m.setNumberOfStates(d.states.size());
                        return m;
                    });
                    n.states.clear();
                    n.states.addAll(d.states);
                    if (subtype == SNode.NUMBERED || subtype == SNode.INTERVAL) {
                        int want = d.states.size() + (subtype == SNode.INTERVAL ? 1 : 0);
                        if (d.values == null || d.values.length != want) {
                            throw new ParseError(line, "Node " + d.name + " needs " + want + " state values");
                        }
                        n.values = d.values.clone();
                    }
                }
            }
            describe(n, d);
            local.put(d.name, n);
        }
        for (Decl d : later) {
            if (d.what.equals("temporal")) {
                SNode master = net.byName(d.of);
                if (master == null) {
                    throw new ParseError(d.line, "Unknown node " + d.of);
                }
                long h = guard(d.line, () -> StandInStructure.createTemporalClone(null, master));
                SNode n = StandIn.node(h);
                n.name = d.name;
                describe(n, d);
            }
        }
        for (Decl d : later) {
            if (d.what.equals("instance")) {
                SNode i = net.byName(d.name);
                for (Map.Entry<String, String> b : d.bindings.entrySet()) {
                    SNode formal = i.instanceOf.byName(b.getKey());
                    SNode actual = net.byName(b.getValue());
                    if (formal == null || actual == null) {
                        throw new ParseError(d.line, "Unknown node in the input bindings of " + d.name);
                    }
                    guard(d.line, () -> {
                        StandInStructure.setInput(i, formal, actual);
                        return i;
                    });
                }
            }
        }
        for (Pot p : s.pots) {
            potential(p, net);
        }
        for (String name : s.inputs) {
            SNode n = node(net, name, s.line);
            guard(s.line, () -> {
                StandInStructure.addToInputs(n);
                return n;
            });
        }
        for (String name : s.outputs) {
            SNode n = node(net, name, s.line);
            guard(s.line, () -> {
                StandInStructure.addToOutputs(n);
                return n;
            });
        }
    }

    private static void describe(SNode n, Decl d) {
        n.label = d.label;
        n.x = d.position[0];
        n.y = d.position[1];
        n.attributes.putAll(d.attributes);
    }

    private static SNode node(SNet net, String name, int line) {
        SNode n = net.byName(name);
        if (n == null) {
            throw new ParseError(line, "Unknown node " + name);
        }
        return n;
    }

    /** Runs a step of making; its failure becomes a parse error of the line. */
    private static <T> T guard(int line, java.util.function.Supplier<T> step) {
        try {
            return step.get();
        } catch (StandIn.Fail f) {
            throw new ParseError(line, f.getMessage());
        }
    }

    private static void potential(Pot p, SNet net) {
        SNode n = node(net, p.child, p.line);
        for (String name : p.parents) {
            SNode parent = node(net, name, p.line);
            guard(p.line, () -> {
                n.addParent(parent);
                return n;
            });
        }
        List<SNode> discrete = new ArrayList<>();
        for (SNode q : n.parents) {
            if (n.table != null && n.table.nodes.contains(q)) {
                discrete.add(q);
            }
        }
        if (p.data != null || !p.cg.isEmpty()) {
            if (n.table == null) {
                throw new ParseError(p.line, "Node " + n.name + " has no table");
            }
            List<SNode> order = new ArrayList<>(discrete);
            if (n.table.nodes.contains(n)) {
                order.add(n);
            }
            n.table.reshape(order);
            if (!p.cg.isEmpty()) {
                if (n.kind != SNode.CONTINUOUS || p.cg.size() != n.table.size()) {
                    throw new ParseError(p.line, "The data of " + n.name + " do not fit its table");
                }
                for (int i = 0; i < p.cg.size(); i++) {
                    n.table.alpha[i] = p.cg.get(i)[0];
                    n.table.gamma[i] = p.cg.get(i)[1];
                    for (Map.Entry<String, Double> b : p.betas.get(i).entrySet()) {
                        double[] beta = n.table.beta.get(net.byName(b.getKey()));
                        if (beta == null) {
                            throw new ParseError(p.line, b.getKey() + " is not a continuous parent of " + n.name);
                        }
                        beta[i] = b.getValue();
                    }
                }
            } else {
                fill(p.line, n.table, p.data);
            }
        }
        if (p.experience != null) {
            STable t = guard(p.line, n::experienceTable);
            t.reshape(discrete);
            fill(p.line, t, p.experience);
        }
        if (p.fading != null) {
            STable t = guard(p.line, n::fadingTable);
            t.reshape(discrete);
            fill(p.line, t, p.fading);
        }
        if (p.modelNodes != null) {
            List<SNode> nodes = new ArrayList<>();
            for (String name : p.modelNodes) {
                nodes.add(node(net, name, p.line));
            }
            SModel m = guard(p.line, () -> StandInExpressions.newModel(n, nodes));
            m.samplesPerInterval = p.samples;
            List<SExpr> data = p.modelData == null ? new ArrayList<>() : p.modelData;
            if (data.size() != m.size() && !(data.size() == 1 && data.get(0) == null && m.size() == 1)) {
                throw new ParseError(p.line, "The model of " + n.name + " needs " + m.size() + " expressions");
            }
            for (int i = 0; i < data.size(); i++) {
                SExpr e = data.get(i);
                if (e != null) {
                    String missing = StandInExpressions.resolve(e, net::byName);
                    if (missing != null) {
                        throw new ParseError(p.line, "Unknown node " + missing + " in the model of " + n.name);
                    }
                    m.set(i, e);
                }
            }
        }
    }

    private static void fill(int line, STable t, double[] data) {
        if (data.length != t.size()) {
            throw new ParseError(line, "Expected " + t.size() + " numbers but found " + data.length);
        }
        System.arraycopy(data, 0, t.data, 0, data.length);
    }

    // ---- knowledge bases ----


    static void saveAsKB(SNet d, String file, String password) {
        write(file, seal('D', toNet(d, false), password));
        d.fileName = file;
    }

    static void saveAsKB(SClassCollection cc, String file, String password) {
        write(file, seal('C', toNet(cc), password));
    }

    static long loadDomain(Object owner, String file, String password) {
        SNet d = domainFrom(open('D', read(file), password), null);
        d.owner = owner;
        d.fileName = file;
        return d.h;
    }

    static long loadClassCollection(Object owner, String file, String password) {
        String text = open('C', read(file), password);
        SClassCollection cc = StandInStructure.newClassCollection(owner);
        try {
            addClasses(cc, text, null);
        } catch (RuntimeException e) {
            StandInStructure.deleteClassCollection(cc);
            throw e;
        }
        return cc.h;
    }

    private static byte[] seal(char type, String text, String password) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7D);
        out.write(0x00);
        out.write(type);
        if (password == null || password.isEmpty()) {
            out.write(0);
        } else {
            out.write(1);
            out.writeBytes(digest(password));
        }
        out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static String open(char type, byte[] bytes, String password) {
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0x1F && (bytes[1] & 0xFF) == 0x8B) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                bytes = in.readAllBytes();
            } catch (IOException e) {
                throw StandIn.fail(ExceptionGarveren.ERROR_IO, "Cannot unpack the knowledge base: " + e.getMessage());
            }
        }
        if (bytes.length < 4 || bytes[0] != 0x7D || bytes[1] != 0x00) {
            throw StandIn.fail(ExceptionGarveren.ERROR_IO, "Not a knowledge base file");
        }
        if (bytes[2] != type) {
            throw StandIn.fail(ExceptionGarveren.ERROR_BAD_KB_TYPE, type == 'D'
                    ? "The knowledge base holds no domain" : "The knowledge base holds no class collection");
        }
        if (bytes[3] == 0) {
            return new String(bytes, 4, bytes.length - 4, StandardCharsets.UTF_8);
        }
        if (password == null || bytes.length < 36) {
            throw StandIn.fail(ExceptionGarveren.ERROR_BAD_KB_PASSWORD, "The knowledge base needs a password");
        }
        if (!Arrays.equals(digest(password), Arrays.copyOfRange(bytes, 4, 36))) {
            throw StandIn.fail(ExceptionGarveren.ERROR_BAD_KB_PASSWORD, "Wrong password for the knowledge base");
        }
        return new String(bytes, 36, bytes.length - 36, StandardCharsets.UTF_8);
    }

    /** The SHA-256 digest of a password, which a protected knowledge base keeps. */
    private static byte[] digest(String password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
