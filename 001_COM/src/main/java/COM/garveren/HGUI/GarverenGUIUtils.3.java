package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.ExceptionGarveren;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Static helper methods for the GUI.
 */
public class GarverenGUIUtils {

  private static final String      HR_LINK_GROUP_PART_1              = "HR_Link_Group_";
  private static final String      HR_LINK_GROUP_PART_NAME           = "_Name";
  private static final String      HR_LINK_GROUP_PART_COLOR          = "_Color";
  private static final String      HR_LINK_GROUP_PART_DESCRIPTION    = "_Description";
  private static final String      HR_LINK_GROUP_PART_GROUP_IDS      = "HR_Link_Groups_IDs";

  private static final String      HR_GROUP_PART_1                   = "HR_Group_";
  private static final String      HR_GROUP_PART_NAME                = "_Name";
  private static final String      HR_GROUP_PART_COLOR               = "_Color";
  private static final String      HR_GROUP_PART_DESCRIPTION         = "_Description";

  private static final String      HR_GROUP_PART_ID_DELIMITER        = ",";
  private static final String      HR_GROUP_PART_ITEMS_DELIMITER     = "]";
  private static final String      HR_GROUP_PART_ITEMS_PARTS_DELIMITER = ":";


  /**
   * Iterate through the given intervalStr checking that it is in correct format
   * right format for interval:
   * <min>-<max>
   *
   * inf is supported,for instance: -inf-12.12
   *
   * @param intervalStr
   * @return true if it is in the right format, not that this does not check the interval so EG "4-0" is ok
   */
  protected static boolean checkInterval(String intervalStr) {
    intervalStr = intervalStr.toLowerCase();
    intervalStr = intervalStr.trim();
    // Lower-casing first lets "INF" and "-Infinity" match the literal checks below.
    // Double.parseDouble is case-sensitive and would reject "-infinity".
    int delimiter = intervalStr.indexOf("-", 1); //start at 1 so a leading minus sign is not taken as the delimiter
    // A string with no '-' after the first character is rejected, so a lone number such as "5"
    // returns false. Delimiters past position 10000 are also rejected.
    if (delimiter > 10000 || delimiter < 1) {
      return false;
    }
    //check for delimeters "when negative exponent"
    if (intervalStr.charAt(delimiter - 1) == 'e') {
      // In "1e-5-3" the first '-' belongs to the exponent, so the search moves to the next one.
      // For "1e-5" nothing follows, and the whole string is parsed below as one number.
      delimiter = intervalStr.indexOf("-", delimiter + 1);
    }
    try {
      if (delimiter < 0) {
        Double.parseDouble(intervalStr);
      } else {
        String val = intervalStr.substring(0, delimiter);
        // Infinite bounds are accepted literally because they are not parseable once lower-cased.
        if (!val.trim().equals("-inf") && !val.trim().equals("-inf") && !val.trim().equals("-Infinity".toLowerCase())) {
          Double.parseDouble(val);
        }
        val = intervalStr.substring(delimiter + 1);
        if (!val.trim().equals("inf") && !val.trim().equals("inf") && !val.trim().equals("Infinity".toLowerCase())) {
          Double.parseDouble(val);
        }
      }
      return true;
    } catch (Exception ex) {
      return false;
    }
  }
  
  public static Color getColor(COM.garveren.HAPI.Node apiNode) {
    // Default pale-yellow fill, returned when the node has no group, the group ID is not an
    // integer, or any lookup fails.
    Color result = new Color(255, 255, 192);

    if (apiNode == null) {
      return result;
    }

    try {
      COM.garveren.HAPI.Class cls = apiNode.getHomeClass();
      String hrGroup = apiNode.getAttribute(HR.HR_Group());
      // A missing HR_Group attribute makes parseInt throw; that case is logged and the default is
      // kept.
      String color = cls.getAttribute(HR.HR_Group_id_Color(Integer.parseInt(hrGroup)));
      if (GarverenGUIUtils.isStringInt(color)) {
        result = GarverenGUIColor.index2color(Integer.parseInt(color));
      }
    } catch (Exception exception) {
      d.log(exception);
    }
    return result;
  }
  
  /**
   * Only nodes that already have a fill color are updated, and the color is taken from the master
   * node. A node without a master keeps its current color.
   */
  public static void updateNodeColor(Node node) throws ExceptionGarveren {
    if (node == null || node.actualFillColor == null) {
      return;
    }

    COM.garveren.HAPI.Node apiNode = node.getAPINode();
    if (apiNode != null) {
      COM.garveren.HAPI.Node master = apiNode.getMaster();
      if(master != null) {
        Color colorr = getColor(master);
        if(colorr != null)
          node.actualFillColor = colorr;
      }
    }
  }
  
  public static boolean containsInstanceNodes(LinkedList<Node> nodes) {
    boolean result = false;
    for(Node node: nodes) {
      if(node instanceof InstanceNode) {
        result = true;
        break;
      }
    }
    return result;
  }
  
  public static void updateGlobalHrGroups(ClassList classList) throws Exception {
    if (classList == null || classList.isEmpty()) {
      return;
    }

    Map<String, String> nodeGroupsHashMap = new HashMap<>();
    HashMap<String, String> descriptions = new HashMap<>();
    HashMap<String, LinkGroup> globalLinkGroups = new HashMap<>();
    HashMap<Integer, Integer> linkGroupFromLocalToGlobaIDs = new HashMap<>();

    //Collect the node groups and link groups of all classes
    for (COM.garveren.HAPI.Class cls : classList) {
      getGlobalNodeGroupsHashMap(cls, nodeGroupsHashMap, descriptions);
      getGlobalLinkGroupsHashMap(cls, globalLinkGroups);
    }
    if (nodeGroupsHashMap.size() > 0) {
      // Group IDs are reassigned as 1-based positions in this array, which follows HashMap key
      // order, not sorted or original order. Groups are merged by name, so a name used in several
      // classes becomes one group, taking the color and description of the last class read.
      String[] HRGroupsOrder = nodeGroupsHashMap.keySet().toArray(new String[]{});

      for (COM.garveren.HAPI.Class cls : classList) {
        // Nodes must be renumbered before the class's old group attributes are removed, because
        // getNodeGroupName looks up the old HR_Group_<id>_Name on the class; after removal every
        // node would resolve to null and keep its stale ID.
        updateHRGroupForClassNodes(cls, HRGroupsOrder);
        removeHRGroupAttributesForClass(cls);
        updateHRGroupsForClass(cls, HRGroupsOrder, nodeGroupsHashMap, descriptions);
      }
    } else {
      for (COM.garveren.HAPI.Class cls : classList) {
        removeHRGroupAttributesForClass(cls);
      }
    }
    if (globalLinkGroups.size() > 0) {
      //Rewrite the link group attributes of each class and record the renumbering
      for (COM.garveren.HAPI.Class cls : classList) {
        removeHRLinkGroupAttributesForClass(cls);
        updateHRLinkGroupsForClass(cls, globalLinkGroups, linkGroupFromLocalToGlobaIDs);
      }
      //Apply the renumbering to the nodes
      for (COM.garveren.HAPI.Class cls : classList) {
        // The map is filled by the loop above, so it can only be tested after every class has been
        // rewritten.
        if (!(linkGroupFromLocalToGlobaIDs.size() <= 0)) {
          updateHRLinkGroupsForClassNodes(cls, linkGroupFromLocalToGlobaIDs);
        }
      }
    } else {
      for (COM.garveren.HAPI.Class cls : classList) {
        removeHRLinkGroupAttributesForClass(cls);
      }
    }
  }

  /**
   * A group is kept only if both its name and color are present; the description may be null.
   * Later classes overwrite earlier entries with the same name.
   */
  private static void getGlobalNodeGroupsHashMap(COM.garveren.HAPI.Class currentClass, Map<String, String> globalGroupsMap, Map<String, String> globalDescriptionsMap) throws Exception {
    if (currentClass == null || globalGroupsMap == null || globalDescriptionsMap == null) {
      return;
    }
    try {
      String allGroups = currentClass.getAttribute(HR.HR_Groups_IDs());
      if (allGroups == null) {
        return;
      }
      String[] groups = allGroups.split(",");
      for (String group : groups) {
        if (isStringInt(group)) {
          String name = currentClass.getAttribute(HR.HR_Group_id_Name(Integer.parseInt(group)));
          String colorIndex = currentClass.getAttribute(HR.HR_Group_id_Color(Integer.parseInt(group)));
          String description = currentClass.getAttribute(HR.HR_Group_id_Description(Integer.parseInt(group)));
          if (name == null || colorIndex == null) {
            continue;
          }
            globalGroupsMap.put(name, colorIndex);
            globalDescriptionsMap.put(name, description);
        }
      }
    } catch (Exception ex) {
      GarverenGUIError error = new GarverenGUIError(ex);
    }
  }

  private static void getGlobalLinkGroupsHashMap(COM.garveren.HAPI.Class cls, HashMap<String, LinkGroup> linkGroups_all) {
    if (cls == null || linkGroups_all == null) {
      return;
    }
    try {
      String allLinkGroupsStr = cls.getAttribute(HR.HR_Link_Groups_IDs());
      if (allLinkGroupsStr == null || allLinkGroupsStr.equals("")) {
        return;
      }
      String[] allLinkGroupsIDsArr = allLinkGroupsStr.split(HR_GROUP_PART_ID_DELIMITER);
      for (String id : allLinkGroupsIDsArr) {
        if (isStringInt(id)) {
          String name = cls.getAttribute(HR_LINK_GROUP_PART_1 + id + HR_LINK_GROUP_PART_NAME);
          String color = cls.getAttribute(HR_LINK_GROUP_PART_1 + id + HR_LINK_GROUP_PART_COLOR);
          String description = cls.getAttribute(HR_LINK_GROUP_PART_1 + id + HR_LINK_GROUP_PART_DESCRIPTION);
          // Link groups need name, color and description, and the color must be an integer index.
          boolean validAtt = name != null && color != null && description != null;
          boolean validColor = isStringInt(color);
          if (validAtt && validColor) {
            linkGroups_all.put(name, new LinkGroup(Integer.parseInt(id), name, Integer.parseInt(color), description));
          }
        }
      }
    } catch (Exception ex) {
      d.log(ex);
    }
  }

  /**
   * Only discrete chance nodes are renumbered. For order ["A","B"], a node in group "B" gets
   * HR_Group "2". Nodes with no group, or group "0", are left as they are.
   */
  private static void updateHRGroupForClassNodes(COM.garveren.HAPI.Class cls, String[] globalOrderOfGroupNames) throws Exception {
    if (cls == null || globalOrderOfGroupNames == null || globalOrderOfGroupNames.length == 0) {
      return;
    }
    try {
      for (COM.garveren.HAPI.Node node : cls.getNodes()) {
        if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
          String oldNodeGroupName = getNodeGroupName(cls, node);
          if (oldNodeGroupName == null) {
            continue;
          }
          int n = globalOrderOfGroupNames.length;
          for (int i = 0; i < n; ++i) {
            if (globalOrderOfGroupNames[i].equals(oldNodeGroupName)) {
              node.setAttribute(HR.HR_Group(), Integer.toString(i + 1));
            }
          }
        }
      }
    } catch (Exception ex) {
      GarverenGUIError error = new GarverenGUIError(ex);
    }
  }

  private static void updateHRLinkGroupsForClassNodes(COM.garveren.HAPI.Class cls, HashMap<Integer, Integer> globalLinkGroupFromLocalToGlobaIDs) {
    if (cls == null || globalLinkGroupFromLocalToGlobaIDs.isEmpty()) {
      return;
    }
    try {
      for (COM.garveren.HAPI.Node node : cls.getNodes()) {
        if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
          String oldNodeLinkGroupsAttVal = node.getAttribute(HR.HR_LinkGroup());
          boolean valid = oldNodeLinkGroupsAttVal != null && !oldNodeLinkGroupsAttVal.equals("");
          if (valid) {
            updateOldLinkGroupIDs(oldNodeLinkGroupsAttVal, globalLinkGroupFromLocalToGlobaIDs, node);
          }
        }
      }
    } catch (Exception ex) {
      GarverenGUIError error = new GarverenGUIError(ex);
    }
  }

  private static void updateOldLinkGroupIDs(String oldNodeLinkGroupsAttVal, HashMap<Integer, Integer> globalLinkGroupFromLocalToGlobaIDs, COM.garveren.HAPI.Node node) {
    if (oldNodeLinkGroupsAttVal == null || globalLinkGroupFromLocalToGlobaIDs == null || node == null) {
      return;
    }
    boolean anythingToReplace = anythingToReplace(oldNodeLinkGroupsAttVal);
    if (!anythingToReplace) {
      return;
    }
    for (Map.Entry<Integer, Integer> map : globalLinkGroupFromLocalToGlobaIDs.entrySet()) {
      oldNodeLinkGroupsAttVal.replaceAll(
              HR_GROUP_PART_ITEMS_PARTS_DELIMITER + map.getKey() + HR_GROUP_PART_ITEMS_DELIMITER,
              HR_GROUP_PART_ITEMS_PARTS_DELIMITER + map.getValue() + HR_GROUP_PART_ITEMS_DELIMITER);
      try {
        node.setAttribute(HR.HR_LinkGroup(), oldNodeLinkGroupsAttVal);
      } catch (Exception ex) {
        GarverenGUIError error = new GarverenGUIError(ex);
      }
    }
  }

  /**
   * The value is a list of "<a>:<b>" items, each ending in "]". This returns true as soon as some
   * item has a nonzero integer after the ':'. For example, "1:0]2:3]" gives true on the second
   * item. An item without ':' throws; the exception is logged and the result found so far is
   * returned.
   */
  private static boolean anythingToReplace(String gId_weight_strVal) {
    if (gId_weight_strVal == null || gId_weight_strVal.isEmpty()) {
      return false;
    }
    boolean result = false;
    try {
      String[] groupsIDWeightsSplit = gId_weight_strVal.split(HR_GROUP_PART_ITEMS_DELIMITER);
      for (String groupIDWeightElement : groupsIDWeightsSplit) {
        String[] groupIDorWeight = groupIDWeightElement.split(HR_GROUP_PART_ITEMS_PARTS_DELIMITER);
        int weightee = Integer.parseInt(groupIDorWeight[1]);
        if (weightee != 0) {
          result = true;
          break;
        }
      }
    } catch (Exception ex) {
      d.log(ex);
    }
    return result;
  }

  private static void removeHRGroupAttributesForClass(COM.garveren.HAPI.Class cls) throws Exception {
    if (cls == null) {
      return;
    }
    try {
      for (Attribute attribute : cls.getAttributes()) {
        String key = attribute.getKey();
        // The prefix "HR_Group_" does not match "HR_Groups_IDs", so the ID list survives this
        // pass; it is replaced only when updateHRGroupsForClass writes a new one.
        if (key.startsWith("HR_Group_")) {
          cls.setAttribute(key, null);
        }
      }
    } catch (Exception ex) {
      d.log(ex);
    }
  }

  private static void removeHRLinkGroupAttributesForClass(COM.garveren.HAPI.Class cls) throws Exception {
    if (cls == null) {
      return;
    }
    try {
      for (Attribute attribute : cls.getAttributes()) {
        String key = attribute.getKey();
        // The prefix "HR_Link_Group_" does not match "HR_Link_Groups_IDs", so the ID list survives
        // this pass.
        if (key.startsWith("HR_Link_Group_")) {
          cls.setAttribute(key, null);
        }
      }
    } catch (Exception ex) {
      d.log(ex);
    }
  }

  /**
   * Writes HR_Group_1_Name, HR_Group_1_Color and so on, and an ID list such as "1,2,3". The caller
   * passes at least one name, so formedIDs is set before its length is read.
   */
  private static void updateHRGroupsForClass(COM.garveren.HAPI.Class cls, String[] order, Map<String, String> globalNodeGroups, Map<String, String> globalDescriptionsMap) throws Exception {
    if (cls == null || order == null || globalNodeGroups == null || globalDescriptionsMap == null) {
      return;
    }
    try {
      int idx = 1;
      String formedIDs = null;

      for (String group : order) {
        cls.setAttribute(HR_GROUP_PART_1 + idx + HR_GROUP_PART_NAME, group);
        cls.setAttribute(HR_GROUP_PART_1 + idx + HR_GROUP_PART_COLOR, globalNodeGroups.get(group));
        cls.setAttribute(HR_GROUP_PART_1 + idx + HR_GROUP_PART_DESCRIPTION, globalDescriptionsMap.get(group));
        if (formedIDs == null) {
          formedIDs = "" + idx;
        } else {
          formedIDs += (HR_GROUP_PART_ID_DELIMITER + idx);
        }
        ++idx;
      }
      boolean attributeStringValid = formedIDs.length() > 0;
      if (attributeStringValid) {
        cls.setAttribute("HR_Groups_IDs", formedIDs);
      }
    } catch (Exception ex) {
      GarverenGUIError error = new GarverenGUIError(ex);
    }
  }

  /**
   * Also records old ID to new index; for example, a group stored with ID 7 and written at
   * position 2 maps 7 to 2.
   */
  private static void updateHRLinkGroupsForClass(COM.garveren.HAPI.Class cls, HashMap<String, LinkGroup> orderednaturalnk, HashMap<Integer, Integer> globalLinkGroupFromLocalToGlobaIDs) throws Exception {
    if (cls == null || orderednaturalnk == null || globalLinkGroupFromLocalToGlobaIDs == null) {
      return;
    }
    try {
      int idx = 1;
      String formedLinkGroupIDs = null;
      List<Integer> createFormedIds = new ArrayList<>();
      for (Map.Entry<String, LinkGroup> entry : orderednaturalnk.entrySet()) {
        String linkGroupName = entry.getKey();
        LinkGroup lg = entry.getValue();
        cls.setAttribute(HR_LINK_GROUP_PART_1 + idx + HR_LINK_GROUP_PART_NAME, linkGroupName);
        cls.setAttribute(HR_LINK_GROUP_PART_1 + idx + HR_LINK_GROUP_PART_COLOR, lg.getColorIndex() + "");
        cls.setAttribute(HR_LINK_GROUP_PART_1 + idx + HR_LINK_GROUP_PART_DESCRIPTION, lg.getDescription());
        createFormedIds.add(idx);
        globalLinkGroupFromLocalToGlobaIDs.put(lg.getID(), idx);
        ++idx;
      }
      formedLinkGroupIDs = createLinkGroupsIDs(createFormedIds);
      boolean attributeStringValid = formedLinkGroupIDs.length() > 0;
      if (attributeStringValid) {
        cls.setAttribute(HR_LINK_GROUP_PART_GROUP_IDS, formedLinkGroupIDs);
      }
    } catch (Exception ex) {
      GarverenGUIError error = new GarverenGUIError(ex);
    }
  }

  /**
   * Joins IDs with commas, as in "1,2,3". Returns null for an empty list.
   */
  private static String createLinkGroupsIDs(List<Integer> createFormedIds) {
    String result = null;
    for (Integer id : createFormedIds) {
      if (result == null) {
        result = "" + id;
      } else {
        result += (HR_GROUP_PART_ID_DELIMITER + id);
      }
    }
    return result;
  }

  /**
   * Both arguments are required. Group ID "0" means no group and yields null, as does a missing
   * attribute.
   */
  public static String getNodeGroupName(COM.garveren.HAPI.Class nodesClass, COM.garveren.HAPI.Node apiNode) throws Exception {
    if (nodesClass == null || apiNode == null) {
      throw new IllegalArgumentException("The parameter cls was: " + nodesClass + " and apiNode was: " + apiNode);
    }
    String result = null;
    try {
      String nodeGroupID = apiNode.getAttribute(HR.HR_Group());
      if (nodeGroupID == null) {
        return result;
      }
      String clsAtt = "HR_Group_" + nodeGroupID + "_Name";
      if (!nodeGroupID.equals("0")) {
        result = (nodeGroupID != null) ? nodesClass.getAttribute(clsAtt) : null;
      }
    } catch (Exception ex) {
      d.log(ex);
    }
    return result;
  }

  /**
   * Accepts a leading sign such as "-3", but rejects surrounding whitespace and values outside the
   * int range.
   */
  public static boolean isStringInt(String value) {
    if (value == null || value.isEmpty()) {
      return false;
    }
    try {
      Integer.parseInt(value);
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

  /**
   * Double.parseDouble trims whitespace and accepts "NaN" and "Infinity", so these count as
   * doubles.
   */
  public static boolean isStringDouble(String value) {
    if (value == null || value.isEmpty()) {
      return false;
    }
    try {
      Double.parseDouble(value);
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

  /**
   * Opens the given help page, or the vendor home page, in the built-in help browser.
   *
   * @param url
   */
  protected static void openUrlInGUI(String url) {

    final String urlToOpen;

    // The vendor home address is passed through unchanged. Anything else is treated as a file name
    // under the help directory.
    if (url.equals("www.BayesVendor.example")) {
      urlToOpen = "www.BayesVendor.example";
    } else {
      urlToOpen = "file:" + getHtmlHelpDir() + url;
    }

    d.log("OPENING IN GUI: " + urlToOpen);
    GarverenHelpButton.swingBrowser.loadURL(urlToOpen);
    GarverenHelpButton.swingBrowser.setVisible(true);
    GarverenGUIUtils.placeNextTo(Garveren.mainFrame, GarverenHelpButton.swingBrowser.getDialog());

  }

  /**
   * Opens the given address in the default browser; help pages are resolved
   * against the help directory.
   *
   * @param url
   * @throws java.lang.Exception
   */
  protected static void openUrlInDefaultBrowser(final String url) throws java.lang.Exception {

    String urlToOpen = url;

    // Only addresses containing ".html" are resolved against the help directory; other addresses
    // are opened as given.
    if (urlToOpen.equals("www.BayesVendor.example".toLowerCase())) {
      urlToOpen = "www.BayesVendor.example";

    } else if (urlToOpen.contains(".html")) {
      urlToOpen = "file:" + getHtmlHelpDir() + url;
    }
    openURL(urlToOpen);
  }

  protected static void openURL(String url) throws java.lang.Exception {
    d.log("OPENING IN BROWSER: " + url);

    {   //Needed to convert all backslashes to slashes
      // java.net.URI rejects backslashes, so Windows-style paths must be converted first.
      url = url.replace('\\', '/');
    }
    Desktop.getDesktop().browse(new URI(url));
  }

  private static boolean openUrlForLinux(String url) {

    if (url == null || url.isEmpty()) {
      return false;
    }
    Runtime runtime = Runtime.getRuntime();
    try {
      url = ensureUrlValidFormat(url);
      // The array form of exec passes the address as one argument without shell splitting. True
      // means only that the process started, not that a page opened.
      runtime.exec(new String[]{"xdg-open", url});
      return true;
    } catch (IOException ex) {
      d.log(ex);
    } catch (Exception ex) {
    }
    return false;
  }

  private static String ensureUrlValidFormat(String url) throws Exception {
    if (url == null || url.isEmpty()) {
      throw new IllegalArgumentException("The parameter url was: " + url);
    }
    if (!isValidUrl(url)) {
      throw new IllegalArgumentException("The parameter url was: " + url + " is not of valid format");
    }
    boolean valid = false;
    try {
      if (url.startsWith("www")) {
        url = "http://" + url;
      }
      new URL(url).toURI();                                           //Check if the link is valid
      valid = true;
    } catch (URISyntaxException ex) {  //If the URL cant be transformed into proper URI
      d.log(ex);
    } catch (Exception ex) {
      d.log(ex);
    }

    if (valid) {
      return url;
    } else {
      throw new Exception("The url: " + url + " could be made valid");
    }
  }

  private static boolean isValidUrl(String url) {
    boolean result = url.startsWith("http://www.") || url.startsWith("https://www.") || url.startsWith("www.");
    return result;
  }

  protected static boolean openFileInDefaultBrowser(String filePath, String extension) {
    // The extension must occur in the path. Only ".html" goes on to be opened; anything else shows
    // the unsupported-system dialog.
    if (!filePath.contains(extension)) {
      return false;
    }
    try {
      if (extension.contains(".html")) {
        return openFileInDefaultProgram(filePath);
      } else {
        displayOpenInBrowserErrorDialog();
        return false;
      }
    } catch (Exception ex) {
      d.log(ex);
      return false;
    }
  }

  protected static boolean openFileInDefaultProgram(String filePath) {
    boolean result;
    try {
      //Use Desktop if it is available
      if (Desktop.isDesktopSupported()) {
        Desktop desktop = Desktop.getDesktop();
        File file = new File(filePath);
        desktop.open(file);
        result = true;
      } else { //Try some particular operating systems
        result = false;
        // Without Desktop support, only systems whose os.name contains "lin" are tried, through
        // xdg-open. The error dialog is shown only on this path; exceptions from Desktop.open are
        // only logged.
        String OS = System.getProperty("os.name").trim().toLowerCase();
        int index = OS.indexOf("lin");
        if (index >= 0) { //If linux
          result = openFileForLinux(filePath);
        } else {
          result = false;
        }
        if (!result) {
          displayOpenInBrowserErrorDialog();
          result = false;
        }
      }
    } catch (Exception ex) {
      d.log(ex);
      result = false;
    }
    return result;
  }

  private static void displayOpenInBrowserErrorDialog() {
    try {
      String dialogTitle = GarverenGUIConstants.get("OPERATING_SYSTEM_NOT_SUPPORTED_TITLE");
      String errorMsg = "<html>" + GarverenGUIConstants.get("OPERATING_SYSTEM_NOT_SUPPORTED_P1");
      errorMsg += "(<b>" + System.getProperty("os.name").trim().toLowerCase() + "</b>)";
      errorMsg += GarverenGUIConstants.get("OPERATING_SYSTEM_NOT_SUPPORTED_P2") + "</html>";
      // The localized texts mark line breaks with '|'. It must be escaped because replaceAll takes
      // a regular expression, where '|' means alternation.
      errorMsg = errorMsg.replaceAll("\\|", "<BR>");
      ImageIcon i = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.GARVEREN.toString());
      Image image = i.getImage();
      JOptionPane optionPane = new JOptionPane(errorMsg);
      JDialog dialog = optionPane.createDialog(null, dialogTitle);
      dialog.setIconImage(image);
      dialog.setVisible(true);
    } catch (Exception ex) {
      d.log(ex);
    }
  }

  private static boolean openFileForLinux(String path) {
    if (path == null || path.isEmpty()) {
      return false;
    }
    Runtime runtime = Runtime.getRuntime();
    try {
      runtime.exec(new String[]{"xdg-open", path});
      return true;
    } catch (IOException ex) {
      d.log(ex);
      return false;
    }
  }

  public static void showMsgDialog(String title, String msgContent) {
    if (title == null || title.isEmpty() || msgContent == null || msgContent.isEmpty()) {
      return;
    }
    try {
      Image image = getGarverenIcon();
      JOptionPane optionPane = new JOptionPane(msgContent);
      JDialog dialog = optionPane.createDialog(null, title);
      if(image != null) {
        dialog.setIconImage(image);
      }
      dialog.setVisible(true);
    } catch (Exception ex) {
      d.log(ex);
      // If the icon could not be loaded, the same dialog is shown without it.
      JOptionPane optionPane = new JOptionPane(msgContent);
      JDialog dialog = optionPane.createDialog(null, title);
      dialog.setVisible(true);
    }
  }
  
  private static Image getGarverenIcon() throws Exception {
    return getIcon("/icons/20px/" + GarverenIcons.GARVEREN.toString()).getImage();
  }

  private static ImageIcon getIcon(String path) throws Exception {
    if(path == null || path.isEmpty()) {
      throw new IllegalArgumentException("The path parameter has to be defined and proper format, path was: " + path);
    }
    ImageIcon image = GarverenGUIConstants.readImageIcon(path);
    return image;
  }

  public static void showModalDialog(Component comp, JComponent panel, String title) {
    showModalDialog(comp, panel, title, 450, 650);
  }

  public static void showModalDialog(Component comp, JComponent panel, String title, int width, int height) {
    Window window = SwingUtilities.getWindowAncestor(comp);
    // Without a window ancestor the panel is shown in an option dialog over the main frame with no
    // buttons, and width and height are not used.
    if (window == null) {
      d.log("showModalDialog using Garveren.mainFrame");
      JOptionPane.showOptionDialog(Garveren.mainFrame, panel, title, JOptionPane.DEFAULT_OPTION,
              JOptionPane.DEFAULT_OPTION, null, new Object[]{}, null);

    } else {

      // DOCUMENT_MODAL blocks only windows that share this dialog's root window. The position is
      // offset 30 pixels from the component's own coordinates.
      JDialog dialog = new JDialog(window, title, Dialog.ModalityType.DOCUMENT_MODAL);
      dialog.setBounds((comp.getX() + 30), (comp.getY() + 30), width, height);
      dialog.addWindowListener(new WindowAdapter() {

        public void windowClosing(WindowEvent e) {
          e.getWindow().dispose();
        }
      });

      dialog.getContentPane().add(panel);
      dialog.setVisible(true);
    }
  }

  public static String getNodeTitle(COM.garveren.HAPI.Node apiNode, int labelSelector) throws ExceptionGarveren {
    return getNodeTitle(apiNode, labelSelector, (short) 0);
  }

  /**
   * Selector 0 is label, falling back to name; 1 is name; 2 is "label (name)"; 3 is "name
   * (label)". Any other value returns "". For example, label "Age" and name "A1" give "Age (A1)"
   * for selector 2.
   */
  public static String getNodeTitle(COM.garveren.HAPI.Node apiNode, int labelSelector, short htmlFormater) throws ExceptionGarveren {
    String labelStr = "";
    switch (labelSelector) {
      case 0: //LABEL
        labelStr = apiNode.getLabel();
        if (labelStr == null || labelStr.length() == 0) //NO LABEL SO THEN TAKE THE CN NAME
        {
          labelStr = apiNode.getName();
        }
        break;

      case 1: //CN Name
        labelStr = apiNode.getName();
        break;

      case 2: //BOTH label first
        labelStr = apiNode.getLabel();
        if (labelStr == null || labelStr.length() == 0) //NO LABEL SO USE THE CN NAME
        {
          labelStr = apiNode.getName();
        } else {
          labelStr += " (" + apiNode.getName() + ")";
        }
        break;

      case 3: //both CN NAme first
        labelStr = apiNode.getLabel();
        if (labelStr == null || labelStr.length() == 0) //NO LABEL SO USE THE CN NAME
        {
          labelStr = apiNode.getName();
        } else {
          labelStr = apiNode.getName() + " (" + labelStr + ")";
        }
        break;
    }
    // With htmlFormater 0, newlines become spaces so the title fits on one line; any other value
    // keeps them.
    if(htmlFormater == 0) {
      labelStr = labelStr.replace('\n',' ');
    }
    return labelStr;
  }
}
