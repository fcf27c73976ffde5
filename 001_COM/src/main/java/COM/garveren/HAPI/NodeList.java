package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

import java.util.ArrayList;

/**
 * A list of {@link Node} objects.
 */
public class NodeList extends ArrayList<Node> {

  private static final long serialVersionUID = 1L;

  public NodeList() {
  }

  /*
   * Wraps the nodes of a zero-terminated native list. The native list is not freed here; a zero
   * list raises the pending error (an empty list results if none is pending).
   */
  protected NodeList(long nativeList) throws ExceptionGarveren {
    if (nativeList == 0) {
      ExceptionGarveren.throwException();
      return;
    }
    long peer;
    for (long i = 0; (peer = HAPI.nativeHAPI.hListGetItem(nativeList, i)) != 0; i++) {
      add(Node.convert(peer));
    }
  }

  /*
   * Builds a list from the native array of node handles (java.lang.Long elements).
   */
  protected static NodeList build(Object[] fromNative) throws ExceptionGarveren {
    NodeList list = new NodeList();
    for (Object peer : fromNative) {
      list.add(Node.convert(((Long) peer).longValue()));
    }
    return list;
  }
}
