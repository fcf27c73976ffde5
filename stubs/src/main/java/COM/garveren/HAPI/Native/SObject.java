package COM.garveren.HAPI.Native;

/**
 * Stand-in for an object of the native engine library that the Java side holds by a handle: the
 * handle is registered when the object is made, and the owner is the Java wrapper that the
 * engine hands back as its backpointer.
 */
abstract class SObject {

    final long h;

    /** The backpointer: the Java wrapper registered for this object, or null. */
    Object owner;

    SObject() {
        h = StandIn.register(this);
    }

    /** Forgets the handle; later calls with it fail with a usage error. */
    void dispose() {
        StandIn.unregister(h);
    }

    boolean isAlive() {
        return StandIn.isRegistered(h);
    }
}
