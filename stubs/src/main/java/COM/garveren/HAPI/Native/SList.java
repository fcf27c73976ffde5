package COM.garveren.HAPI.Native;

/**
 * Stand-in for a native list of the engine library: a fixed number of long items (handles, or
 * indices), ended by 0 (or -1 for index lists). Reading past the end gives 0.
 */
final class SList extends SObject {

    final long[] items;

    SList(long size) {
        if (size < 0 || size > Integer.MAX_VALUE - 8) {
            throw StandIn.usage("Invalid list size");
        }
        items = new long[(int) size];
    }

    long get(long i) {
        return i >= 0 && i < items.length ? items[(int) i] : 0;
    }

    void set(long i, long item) {
        if (i < 0 || i >= items.length) {
            throw StandIn.usage("List index out of range");
        }
        items[(int) i] = item;
    }
}
