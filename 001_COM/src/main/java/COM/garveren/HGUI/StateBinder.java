/*
 * Holds seven public lists of integers and strings, all initially empty and with no behaviour of
 * its own; callers fill and read the fields directly.
 */
package COM.garveren.HGUI;

import java.util.ArrayList;

public class StateBinder {

  public ArrayList<Integer> nodeStates = new ArrayList<>();
  public ArrayList<String> groupStrings = new ArrayList<>();
  public ArrayList<Integer> groupStarts = new ArrayList<>();
  public ArrayList<Integer> groupEnds = new ArrayList<>();
  public ArrayList<String> groupMessages = new ArrayList<>();
  public ArrayList<Integer> errorIndexes = new ArrayList<>();
  public ArrayList<Integer> successIndexes = new ArrayList<>();

  public StateBinder() {
  }
}
