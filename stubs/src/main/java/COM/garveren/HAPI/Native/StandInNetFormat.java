package COM.garveren.HAPI.Native;

/**
 * Stand-in for the file part of the native engine library: the NET language (parse domains,
 * nodes and class collections from files and strings, reporting errors to the ParseListener;
 * write domains, classes and class collections) and knowledge-base (.hkb) files.
 */
final class StandInNetFormat {

    private StandInNetFormat() {
    }

    static String unescape(String s) { throw StandIn.todo("unescape"); }
    static void saveAsKB(SNet d, String file, String password) { throw StandIn.todo("saveAsKB"); }
    static void saveAsKB(SClassCollection cc, String file, String password) { throw StandIn.todo("saveAsKB"); }
    static void saveAsNet(SNet d, String file) { throw StandIn.todo("saveAsNet"); }
    static void saveAsNet(SClassCollection cc, String file) { throw StandIn.todo("saveAsNet"); }
    static String toNet(SNet d) { throw StandIn.todo("toNet"); }
    static String toNet(SClassCollection cc) { throw StandIn.todo("toNet"); }
    static long parseNodes(SNet d, String file, Object listener) { throw StandIn.todo("parseNodes"); }
    static long loadDomain(Object owner, String file, String password) { throw StandIn.todo("loadDomain"); }
    static long parseDomain(Object owner, String fileOrText, Object listener) { throw StandIn.todo("parseDomain"); }
    static void parseClasses(String file, SClassCollection cc, Object listener) { throw StandIn.todo("parseClasses"); }
    static long loadClassCollection(Object owner, String file, String password) { throw StandIn.todo("loadClassCollection"); }
    static void addClasses(SClassCollection cc, SClassCollection from) { throw StandIn.todo("addClasses"); }
}
