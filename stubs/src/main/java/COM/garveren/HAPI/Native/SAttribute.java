package COM.garveren.HAPI.Native;

import java.util.Map;

/**
 * Stand-in for a native attribute (key/value pair of a domain, class or node) of the engine
 * library, as walked with hAttributeGetNext. Made on demand from the attributes of the owner.
 */
final class SAttribute extends SObject {

    final String key;
    final String value;
    SAttribute next;

    private SAttribute(String key, String value) {
        this.key = key;
        this.value = value;
        StandIn.makeTransient(h);
    }

    /** The first attribute of a chain made from the map, 0 if the map is empty. */
    static long chain(Map<String, String> attributes) {
        SAttribute first = null, last = null;
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            SAttribute a = new SAttribute(e.getKey(), e.getValue());
            if (last == null) {
                first = a;
            } else {
                last.next = a;
            }
            last = a;
        }
        return StandIn.h(first);
    }
}
