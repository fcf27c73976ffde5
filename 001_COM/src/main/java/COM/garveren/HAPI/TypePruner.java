package COM.garveren.HAPI;

/**
 * Converts between the Java integer types of the API and the 64-bit integers of the native
 * library.
 */
final class TypePruner {

  private TypePruner() {
  }

  static long pruneNative(long value) {
    return value;
  }

  static long[] pruneNative(long[] values) {
    return values;
  }

  static long[] pruneNative(int[] values) {
    // Null passes through, as for the long[] variant.
    if (values == null) {
      return null;
    }
    long[] result = new long[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = values[i];
    }
    return result;
  }

  static long pruneLong(long value) {
    return value;
  }

  static int pruneInt(long value) {
    return (int) value;
  }

  static int[] pruneInt(long[] values) {
    if (values == null) {
      return null;
    }
    int[] result = new int[values.length];
    pruneArraycopy(values, result);
    return result;
  }

  /* Copies src into dst element by element, narrowing each value. */
  static void pruneArraycopy(long[] src, int[] dst) {
    for (int i = 0; i < src.length && i < dst.length; i++) {
      dst[i] = (int) src[i];
    }
  }
}
