package COM.garveren.HAPI.Native;

import java.util.Map;

/**
 * Stand-in for a native expression of the engine library: an operator code (as in
 * COM.garveren.HAPI.Expression) with operand expressions, or a number, label, Boolean or node
 * operand. A composite expression owns its operands.
 */
final class SExpr extends SObject {

    static final int NUMBER = 114;
    static final int LABEL = 115;
    static final int NODE = 116;
    static final int BOOLEAN = 117;

    final int op;
    final SExpr[] args;
    double number;
    String label;
    boolean bool;
    SNode node;
    /** Held by a composite expression or a model (else only the caller has the handle). */
    boolean held;

    SExpr(int op, SExpr... args) {
        this.op = op;
        this.args = args;
        for (SExpr a : args) {
            a.held = true;
        }
    }

    static SExpr number(double v) {
        SExpr e = new SExpr(NUMBER);
        e.number = v;
        return e;
    }

    static SExpr label(String s) {
        SExpr e = new SExpr(LABEL);
        e.label = s;
        return e;
    }

    static SExpr bool(boolean b) {
        SExpr e = new SExpr(BOOLEAN);
        e.bool = b;
        return e;
    }

    static SExpr node(SNode n) {
        SExpr e = new SExpr(NODE);
        e.node = n;
        return e;
    }

    boolean isComposite() {
        return op < NUMBER;
    }

    /** Forgets this expression and its operands. */
    void deleteTree() {
        for (SExpr a : args) {
            a.deleteTree();
        }
        dispose();
    }

    /** A deep copy; node operands are mapped through the map where it has them. */
    SExpr copy(Map<SNode, SNode> nodeMap) {
        SExpr[] a = new SExpr[args.length];
        for (int i = 0; i < a.length; i++) {
            a[i] = args[i].copy(nodeMap);
        }
        SExpr e = new SExpr(op, a);
        e.number = number;
        e.label = label;
        e.bool = bool;
        e.node = nodeMap != null && nodeMap.containsKey(node) ? nodeMap.get(node) : node;
        return e;
    }
}
