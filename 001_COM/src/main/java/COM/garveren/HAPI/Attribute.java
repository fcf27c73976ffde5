package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

import java.util.ArrayList;

/**
 * A key/value pair attached to a node, domain or class.
 */
public class Attribute {

  private final String key;
  private final String value;

  private Attribute(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  /*
   * Copies the native attribute chain that starts at firstAttribute. A zero handle ends the chain;
   * since a failed lookup also gives zero, the error state is checked once after the walk.
   */
  static ArrayList<Attribute> createAttributeList(long firstAttribute) throws ExceptionGarveren {
    ArrayList<Attribute> list = new ArrayList<Attribute>();
    for (long attribute = firstAttribute; attribute != 0; attribute = HAPI.nativeHAPI.hAttributeGetNext(attribute)) {
      list.add(new Attribute(HAPI.nativeHAPI.hAttributeGetKey(attribute), HAPI.nativeHAPI.hAttributeGetValue(attribute)));
    }
    ExceptionGarveren.throwException();
    return list;
  }
}
