package COM.garveren.HAPI.Native;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a native class collection of the engine library: the classes of an
 * object-oriented model, found by name. The owner is the ClassCollection wrapper.
 */
final class SClassCollection extends SObject {

    final List<SNet> classes = new ArrayList<>();

    SNet byName(String name) {
        for (SNet c : classes) {
            if (c.name != null && c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** A name no class of the collection has yet. */
    String freshName() {
        for (int i = 1;; i++) {
            if (byName("C" + i) == null) {
                return "C" + i;
            }
        }
    }
}
