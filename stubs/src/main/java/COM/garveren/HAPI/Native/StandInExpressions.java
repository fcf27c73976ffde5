package COM.garveren.HAPI.Native;

import java.util.List;

/**
 * Stand-in for the expression part of the native engine library: expressions (parse from a
 * string, print, composite operators, node/label/number/Boolean operands, distributions),
 * models, and the generation of tables from models.
 */
final class StandInExpressions {

    private StandInExpressions() {
    }

    static SExpr label(String s) { throw StandIn.todo("label"); }
    static SExpr composite(int op, long operands) { throw StandIn.todo("composite"); }
    static long operands(SExpr e) { throw StandIn.todo("operands"); }
    static long node(SExpr e) { throw StandIn.todo("node"); }
    static double number(SExpr e) { throw StandIn.todo("number"); }
    static String label(SExpr e) { throw StandIn.todo("label"); }
    static boolean bool(SExpr e) { throw StandIn.todo("bool"); }
    static SExpr parse(String s, SModel context, Object listener) { throw StandIn.todo("parse"); }
    static String toString(SExpr e) { throw StandIn.todo("toString"); }
    static SModel newModel(SNode n, List<SNode> nodes) { throw StandIn.todo("newModel"); }
    static void setExpression(SModel m, long i, long e) { throw StandIn.todo("setExpression"); }
    static void setExpression(SModel m, long i, String s, Object listener) { throw StandIn.todo("setExpression"); }
    static void setSamplesPerInterval(SModel m, long n) { throw StandIn.todo("setSamplesPerInterval"); }
    static boolean tableIsGenerated(SModel m) { throw StandIn.todo("tableIsGenerated"); }
    static void generateTable(SNode n) { throw StandIn.todo("generateTable"); }
    static void generateTables(SNet net) { throw StandIn.todo("generateTables"); }
}
