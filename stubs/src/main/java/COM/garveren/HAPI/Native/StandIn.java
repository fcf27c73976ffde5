package COM.garveren.HAPI.Native;

import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * Stand-in for the handle and error machinery of the native engine library: the table of handles
 * (long values the wrappers hold as peers) to the objects of the stand-in, the per-thread pending
 * error (code and description, codes from ExceptionGarveren), the 0-terminated native lists, and
 * the calls that wrap every native method of StandInNativeHAPI: each clears the pending error,
 * runs the work, and on failure records the error and returns the failure value the wrapper
 * expects.
 */
final class StandIn {

    private StandIn() {
    }

    /** A failure inside the stand-in; turned into the pending error by the wrapping calls. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    static Fail fail(int code, String message) {
        return new Fail(code, message);
    }

    static Fail usage(String message) {
        return new Fail(ExceptionGarveren.ERROR_USAGE, message);
    }

    /** Body of the natives that later parts of the stand-in fill in. */
    static Fail todo(String nativeName) {
        return new Fail(ExceptionGarveren.ERROR_ERROR, nativeName + " is not implemented in the stand-in");
    }

    // ---- per-thread pending error ----

    private static final class Pending {
        int code;
        String description;
    }

    private static final ThreadLocal<Pending> PENDING = ThreadLocal.withInitial(Pending::new);

    static void clear() {
        Pending p = PENDING.get();
        p.code = 0;
        p.description = null;
    }

    static void setError(int code, String description) {
        Pending p = PENDING.get();
        p.code = code;
        p.description = description;
    }

    static int errorCode() {
        return PENDING.get().code;
    }

    static String errorDescription(int code) {
        Pending p = PENDING.get();
        if (code == 0) {
            return "No error";
        }
        if (code == p.code && p.description != null) {
            return p.description;
        }
        switch (code) {
        case ExceptionGarveren.ERROR_USAGE: return "Usage error";
        case ExceptionGarveren.ERROR_MEMORY: return "Out of memory";
        case ExceptionGarveren.ERROR_IO: return "I/O error";
        case ExceptionGarveren.ERROR_PARSE: return "Parse error";
        case ExceptionGarveren.ERROR_SYNTAX: return "Syntax error";
        case ExceptionGarveren.ERROR_INVALID_LICENSE: return "Invalid license";
        default: return "Error " + code;
        }
    }

    private static void failed(Throwable t) {
        if (t instanceof Fail) {
            setError(((Fail) t).code, t.getMessage());
        } else if (t instanceof OutOfMemoryError) {
            setError(ExceptionGarveren.ERROR_MEMORY, "Out of memory");
        } else {
            setError(ExceptionGarveren.ERROR_ERROR, "Internal error in the stand-in: " + t);
        }
    }

    // ---- the wrapping calls: each clears the pending error first ----

    /** Status natives: 0 on success, else the error code (also pending). */
    static int status(Runnable work) {
        clear();
        try {
            work.run();
            return 0;
        } catch (RuntimeException | OutOfMemoryError e) {
            failed(e);
            return errorCode();
        }
    }

    /** Handle natives: 0 on failure. */
    static long handle(LongSupplier work) {
        return number(work, 0);
    }

    /** Count and index natives: -1 on failure. */
    static long count(LongSupplier work) {
        return number(work, -1);
    }

    static long number(LongSupplier work, long failValue) {
        Long v = object(work::getAsLong);
        return v == null ? failValue : v;
    }

    static int code(IntSupplier work, int failValue) {
        Integer v = object(work::getAsInt);
        return v == null ? failValue : v;
    }

    /** Natives returning a double: -1 on failure (the wrappers test for a pending error). */
    static double real(DoubleSupplier work) {
        Double v = object(work::getAsDouble);
        return v == null ? -1 : v;
    }

    static boolean bool(BooleanSupplier work) {
        return Boolean.TRUE.equals(object(work::getAsBoolean));
    }

    /** Natives returning an object, string or array: null on failure (the calls above box their values, so null is failure only). */
    static <T> T object(Supplier<T> work) {
        clear();
        try {
            return work.get();
        } catch (RuntimeException | OutOfMemoryError e) {
            failed(e);
            return null;
        }
    }

    static void run(Runnable work) {
        status(work);
    }

    /**
     * Void natives that must leave the pending error as it is (hListDelete, hListSetItem: the
     * wrappers free a list between a failing call and its error check); a failure of their own
     * is recorded only when no error is pending.
     */
    static void keep(Runnable work) {
        try {
            work.run();
        } catch (RuntimeException | OutOfMemoryError e) {
            if (errorCode() == 0) {
                failed(e);
            }
        }
    }

    // ---- handles ----

    private static final AtomicLong NEXT = new AtomicLong(0x10000);
    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();

    /** Transient objects made for one answer (returned lists, attribute chains); the oldest go. */
    private static final ArrayDeque<Long> TRANSIENT = new ArrayDeque<>();
    private static final int TRANSIENT_LIMIT = 4096;

    static long register(Object object) {
        long h = NEXT.getAndIncrement();
        OBJECTS.put(h, object);
        return h;
    }

    static void unregister(long handle) {
        OBJECTS.remove(handle);
    }

    static boolean isRegistered(long handle) {
        return OBJECTS.containsKey(handle);
    }

    static void makeTransient(long handle) {
        synchronized (TRANSIENT) {
            TRANSIENT.addLast(handle);
            if (TRANSIENT.size() > TRANSIENT_LIMIT) {
                OBJECTS.remove(TRANSIENT.removeFirst());
            }
        }
    }

    static <T> T get(long handle, java.lang.Class<T> type, String what) {
        Object o = OBJECTS.get(handle);
        if (!type.isInstance(o)) {
            throw usage("Invalid " + what + " handle");
        }
        return type.cast(o);
    }

    static SNode node(long h) {
        return get(h, SNode.class, "node");
    }

    /** A domain or a class (NetworkModel calls the hDomain natives on both). */
    static SNet net(long h) {
        return get(h, SNet.class, "domain");
    }

    static SNet domain(long h) {
        SNet n = net(h);
        if (!n.isDomain) {
            throw usage("Not a domain");
        }
        return n;
    }

    static SNet cls(long h) {
        SNet n = net(h);
        if (!n.isClass) {
            throw usage("Not a class");
        }
        return n;
    }

    static SClassCollection cc(long h) {
        return get(h, SClassCollection.class, "class collection");
    }

    static STable table(long h) {
        return get(h, STable.class, "table");
    }

    static SModel model(long h) {
        return get(h, SModel.class, "model");
    }

    static SExpr expr(long h) {
        return get(h, SExpr.class, "expression");
    }

    static SList list(long h) {
        return get(h, SList.class, "list");
    }

    static SAttribute attribute(long h) {
        return get(h, SAttribute.class, "attribute");
    }

    /** Handle of an object of the stand-in, 0 for null. */
    static long h(SObject o) {
        return o == null ? 0 : o.h;
    }

    // ---- lists ----

    /** A transient 0-terminated list of the handles of the given objects, as returned to the wrappers. */
    static long listOf(Collection<? extends SObject> items) {
        SList l = new SList(items.size() + 1);
        int i = 0;
        for (SObject o : items) {
            l.items[i++] = o.h;
        }
        makeTransient(l.h);
        return l.h;
    }

    /** The nodes of a native node list (0-terminated), for natives that take a list. */
    static java.util.List<SNode> nodes(long list) {
        java.util.List<SNode> result = new java.util.ArrayList<>();
        if (list == 0) {
            return result;
        }
        for (long item : list(list).items) {
            if (item == 0) {
                break;
            }
            result.add(node(item));
        }
        return result;
    }

    // ---- wrapper peers ----

    /** Sets the peer field (nodePeer, modelPeer) of a wrapper of the HAPI package to 0. */
    static void zeroPeer(Object wrapper, String declaringClass, String field) {
        if (wrapper == null) {
            return;
        }
        try {
            java.lang.reflect.Field f = java.lang.Class.forName(declaringClass).getDeclaredField(field);
            f.setAccessible(true);
            if (f.getDeclaringClass().isInstance(wrapper)) {
                f.setLong(wrapper, 0);
            }
        } catch (ReflectiveOperationException e) {
            // The wrapper class does not declare that field: nothing to zero.
        }
    }
}
