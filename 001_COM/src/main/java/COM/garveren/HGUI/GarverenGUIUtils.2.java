package COM.garveren.HGUI;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NumericDiscreteNode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import javax.swing.JOptionPane;

/**
 * Static helpers for the GUI. The link attributes are strings of bracketed entries,
 * "[child:value]" or "[parent;child:value]", rebuilt in place by the setters. The number printers
 * share one static formatter and each applies its own pattern before formatting.
 */
public class GarverenGUIUtils{
  static private final List<String> RESERVED_ATTRIBUTE_NAMES = Arrays.asList(new String[]
                                        { "states", "label", "position", "subtype", "state_values"});

  /** When a numerical label is to be displayed, this is the largest power of 10, p, for which 10^(p) is displayed without using "E"-format. */
  public static int convertThreshold = 12;
  /**
   * The smallest negative power p for which 10^(-p) is still printed without "E"; printDouble uses
   * min(digits, this), so at most 4 decimals of leading zeros are shown plainly.
   */
  public static int maxNegConvertThreshold = 4;

  /** Format used for printing numbers. */
  private static NumberFormat formatter = NumberFormat.getNumberInstance();

  /** Class used to store the contents of an interval. */
  public static class Interval{
    /** Lower bound of interval. */
    double lower;
    /** Upper bound of interval. */
    double upper;

    /** Empty constructor. */
    public Interval(){
    }

    /**
     * Constructor.
     * @param lower The lower bound of the interval.
     * @param upper The upper bound of the interval.
     */
    public Interval(double lower, double upper){
      super();
      this.lower = lower;
      this.upper = upper;
    }

    /**
     * String representation of the interval.
     * @return A String representation of the interval.
     */
    @Override
    public String toString(){
      return printInterval(this);
    }

    /**
     * Equality test for intervals.
     * @param obj Interval or null.
     * @return True if obj is an Interval object with the same lower and upper bounds.
     */
    @Override
    public boolean equals(Object obj){
      if (this == obj) return true;
      if (obj == null) return false;

      // Bounds are compared with ==, so an interval with a NaN bound equals only itself as the
      // same object.
      return (obj instanceof Interval) && (((Interval) obj).upper == this.upper) && (((Interval) obj).lower == this.lower);
    }

    @Override
    public int hashCode() {
      // Built from both bounds, so equal intervals hash alike; e.g. [2, 5] gives (2 + 5) * 2 = 14,
      // truncated toward zero.
      return (int)((lower + upper) * lower);
    }

    /**
     * Gets the interval associated with an interval node state.
     * @param node The node whose state is considered.
     * @param state The index of which state to consider.
     * @return The interval associated with the given state of the interval node.
     * @throws ExceptionGarveren If anything goes wrong in the API.
     */
    public static Interval getInterval(NumericDiscreteNode node, int state) throws ExceptionGarveren{
      double a = node.getStateValue(state);
      // A state spans its own value and the next one, so state + 1 must be a valid state-value
      // index.
      double b = node.getStateValue(state + 1);
      return new Interval(a, b);
    }
  }

  /**
   * Changes the link group of the link whose parent is parent and whose child is child.
   *
   * @param parent The parent of the link.
   * @param child The child of the link.
   * @param strStrength The new link group of the link.
   * @throws ExceptionGarveren If anything goes wrong in the API.
   */
  public static void setLinkGroup(Node parent, Node child, String strStrength) throws ExceptionGarveren{
    // get the link group attribute from parent:
    String str = parent.getAPINode().getAttribute(HR.HR_LinkGroup());
    // The attribute is rebuilt from scratch: existing entries keep their order and a new child is
    // appended at the end.
    String newStr = "";
    String childName = resolveChildName(child);
    int errorDetected = 0;
    int replaced = 0;
    if (str != null){
      StringTokenizer t = new StringTokenizer(str,"[]");
      while (t.hasMoreTokens()){
        StringTokenizer u = new StringTokenizer(t.nextToken(),":");
        if (u.hasMoreTokens()){
          try{
            String s1 = u.nextToken();
            String s2 = "0";
            // An entry with no ':' counts as group "0", so it is dropped from the rebuilt string.
            if (u.hasMoreTokens()){
              s2 = u.nextToken();
            }
            // the child we are looking for, store the new value:
            if (s1.equals(childName)){
              // a negative value is stored as 0:
              if (Integer.parseInt(strStrength) < 0){
                newStr += "[" + s1 + ":" + "0" + "]";
              }
              else{
                newStr += "[" + s1 + ":" + strStrength + "]";
              }
              replaced = 1;
            }
            // another child, copy it unless its value is 0:
            else if (!s2.equals(Integer.toString(0))){
              if (Integer.parseInt(s2) < 0){
                newStr += "[" + s1 + ":" + "0" + "]";
              }
              else{
                newStr += "[" + s1 + ":" + s2 + "]";
              }
            }
          }
          catch (NumberFormatException e){
            errorDetected = 1;
            d.log("Bad Link Group Name: \""+strStrength+"\", parent="+parent.getName()+" child="+child.getName());
          }
        }
      }
    }
    if (replaced == 0){
      if ((strStrength != null) && (!strStrength.equals(Integer.toString(0)))){
        // This parse is outside the try, so a non-numeric strength for a child not yet listed
        // reaches the caller as NumberFormatException, and the attribute is left unchanged.
        if (Integer.parseInt(strStrength) < 0){
          newStr += "[" + childName + ":" + "0" + "]";
        }
        else{
          newStr += "[" + childName + ":" + strStrength + "]";
        }
      }
    }
    // An empty result removes the attribute by setting it to null.
    if (newStr.length() > 0){
      parent.getAPINode().setAttribute(HR.HR_LinkGroup(),newStr);
    }
    else{
      parent.getAPINode().setAttribute(HR.HR_LinkGroup(),null);
    }
    // The warning comes after the attribute has been written, so the entries that did parse are
    // already stored.
    if (errorDetected != 0){
      // Display error message:
      JOptionPane.showMessageDialog(Garveren.mainFrame,
                                    GarverenGUIConstants.get("LinkGroupErrorMsg"),
                                    GarverenGUIConstants.get("LinkGroupError"),
                                    JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * For use in OOBN. Is used to set the link group of the sub arrow / interface node between parent and child for input node cNode at the context of instance with API node iNode.
   * @param iNode The instance node considered.
   * @param parent the parent of the link.
   * @param cNode the child of the link, an input node of the inner layer.
   * @param strength the new link group.
   */
  public static void setLinkGroupInstance(COM.garveren.HAPI.Node iNode, Node parent, Node cNode, String strength) throws ExceptionGarveren{
    String str = iNode.getAttribute(HR.HR_LinkGroupInstance());
    String newStr = "";
    int replaced = 0;
    String childName = resolveChildName(cNode);
    String nodeName = parent.getAPINode().getName();
    if (str != null){
      StringTokenizer t = new StringTokenizer(str,"[]");
      while (t.hasMoreTokens()){
        // Each entry must hold all three tokens, parent, child and group; nextToken is called
        // without checking.
        StringTokenizer u = new StringTokenizer(t.nextToken(),";:");
        if (u.hasMoreTokens()){
          String s0 = u.nextToken();
          String s1 = u.nextToken();
          String s2 = u.nextToken();
          // the link we are looking for, store the new value:
          if (s1.equals(childName) && s0.equals(nodeName)){
            replaced = 1;
            // value is 0, don't copy the value:
            if (strength != null){
              if (Integer.parseInt(strength) != 0){
                newStr += "[" + s0 + ";" + s1 + ":" + strength + "]";
              }
            }
          }
          else{
            // another link, copy it unless its value is 0:
            if (Integer.parseInt(s2) != 0){
              newStr += "[" + s0 + ";" + s1 + ":" + s2 + "]";
            }
          }
        }
      }
    }
    if (replaced == 0){
      if (strength != null){
        // Any non-null strength is appended here, including "0".
        newStr += "[" + nodeName + ";" + childName + ":" + strength + "]";
      }
    }
    if (newStr.length() >= 0){
      iNode.setAttribute(HR.HR_LinkGroupInstance(),newStr);
    }
    else{
      iNode.setAttribute(HR.HR_LinkGroupInstance(),null);
    }
  }

  /**
   * Creates the name that can uniquely identifies cNode in its network. The name is the name of the node alone, if it is not an instance node. If cNode is in an instance node, then the name is INAME_NODENAME where INAME is the Name of the enclosing instance node. 
   * @param cNode a node.
   * @return the name of the node, perceived within its model.
   */
  private static String resolveChildName(Node cNode){
    String childName = cNode.getName();
    InstanceNode inode = cNode.getContainingInstance();
    if (inode != null){
      // Prefixes the instance's string form, so two instances holding equal node names give
      // different keys.
      childName = inode + "_" + childName;
    }
    return childName;
  }

  /**
   * Check that attributeName satisfies the requirements for being a valid attribute name.
   * @param attributeName The name to check.
   * @return True if the name is non-empty, does not start with "HR_" and is not reserved for other uses by Garveren.
   */
  public static boolean isValidAttributeName(String attributeName){
    if (attributeName == null) return false;
    if (attributeName.equals("")) {
      return false;
    }
    // matches tests the whole name and is case-sensitive: "HR_x" is rejected, "hr_x" is not.
    if (attributeName.matches("^HR_(.)*")) return false;
    if (GarverenGUIUtils.isReservedAttributeName(attributeName)) return false;
    return true;
  }

  /**
   * Checks if an attribute name is reserved for purposes other than user generated attributes.
   * @param key The key in question.
   * @return True if key refers to a Garveren reserved attribute name.
   */
  public static boolean isReservedAttributeName(String key){
    // key must not be null; the assert is checked only with assertions enabled, otherwise equals
    // throws. isValidAttributeName tests for null first.
    assert(key != null) : "key is not null at this point";
    for (String protectedKey : RESERVED_ATTRIBUTE_NAMES){
      if (key.equals(protectedKey)) return true;
    }
    return false;
  }

  /**
   * Returns the link control points of the link whose parent is node and
   * whose child is childName.
   *
   * @param node The node that holds the LinkControlPoints attribute.
   * @param childName The name of the child.
   * @return The link control points of the link.
   * @throws ExceptionGarveren If anything goes wrong in the API.
   */
  public static String getLinkControlPoints(COM.garveren.HAPI.Node node, String childName) throws ExceptionGarveren{
    String str = node.getAttribute(HR.HR_LinkControlPoints());
    if (str == null){
      return null;
    }
    else{
      // Values must not contain '[', ']' or ':', since those split entries; the first matching
      // child wins and an entry without ':' gives "".
      StringTokenizer t = new StringTokenizer(str,"[]");
      while (t.hasMoreTokens()){
        StringTokenizer u = new StringTokenizer(t.nextToken(),":");
        if (u.hasMoreTokens()){
          String s1 = u.nextToken();
          String s2 = "";
          if (u.hasMoreTokens()){
            s2 = u.nextToken();
          }
          if (s1.equals(childName)){
            return s2;
          }
        }
      }
    }
    return null;
  }

  /**
   * Changes the link control points of the link whose parent is node and whose child is childName.
   *
   * @param node The node that holds the LinkControlPoints attribute.
   * @param childName The name of the child.
   * @param points The new link control points to set for the link.
   * @throws ExceptionGarveren If anything goes wrong in the API.
   */
  public static void setLinkControlPoints(COM.garveren.HAPI.Node node, String childName, String points) throws ExceptionGarveren{
    String str = node.getAttribute(HR.HR_LinkControlPoints());
    String newStr = "";
    int replaced = 0;
    if (str != null){
      StringTokenizer t = new StringTokenizer(str,"[]");
      while (t.hasMoreTokens()){
        StringTokenizer u = new StringTokenizer(t.nextToken(),":");
        if (u.hasMoreTokens()){
          String s1 = u.nextToken();
          String s2 = "";
          if (u.hasMoreTokens()){
            s2 = u.nextToken();
          }
          if (s1.equals(childName)){
            replaced = 1;
            // A null value removes the child's entry instead of storing it.
            if (points != null){
              newStr += "[" + s1 + ":" + points + "]";
            }
          }
          else{
            newStr += "[" + s1 + ":" + s2 + "]";
          }
        }
      }
    }
    if (replaced == 0){
      if (points != null){
        newStr += "[" + childName + ":" + points + "]";
      }
    }
    if (newStr.length() >= 0){
      node.setAttribute(HR.HR_LinkControlPoints(),newStr);
    }
    else{
      node.setAttribute(HR.HR_LinkControlPoints(),null);
    }
  }

  /**
   * For use in OOBN. Returns the link mode of the sub arrow / interface node between parent and child which happens to be an input node in the context of the instance with API proxy iNode.
   * @param iNode the instance node that is considered.
   * @param parentName name of a node that is the parent of an sub arrow / interface node.
   * @param childName the name of the child. The child of the sub arrow is an input node.
   * @return the link mode of the sub arrow / interface node for the instance with proxy iNode.
   * @throws ExceptionGarveren if anything goes wrong.
   */
  public static String getLinkModeInstance(COM.garveren.HAPI.Node iNode, String parentName, String childName) throws ExceptionGarveren{
    String str = iNode.getAttribute(HR.HR_LinkModeInstance());
    if (str == null){
      return null;
    }
    else{
      StringTokenizer t = new StringTokenizer(str,"[]");
      while (t.hasMoreTokens()){
        StringTokenizer u = new StringTokenizer(t.nextToken(),";:");
        // Unlike the other instance readers, short entries are tolerated here: missing child or
        // mode read as "".
        if (u.hasMoreTokens()){
          String s0 = u.nextToken();
          String s1 = "";
          String s2 = "";
          if (u.hasMoreTokens()){
            s1 = u.nextToken();
            if (u.hasMoreTokens()){
              s2 = u.nextToken();
            }
          }
          if (s1.equals(childName) && s0.equals(parentName)){
            return s2;
          }
        }
      }
    }
    return null;
  }

  /**
   * For use in OOBN. Changes the link mode of the sub arrow / interface node between parent and child where child is an input node of the inner layer. This is done in the context of the instance with API proxy iNode.
   * @param iNode The instance node in question.
   * @param parentName The name of the node at the parent end of the sub arrow.
   * @param childName The name of the child of the sub arrow.
   * @param mode The new link mode of the link.
   */
  public static void setLinkModeInstance(COM.garveren.HAPI.Node iNode, String parentName, String childName, String mode) throws ExceptionGarveren{
    String str = iNode.getAttribute(HR.HR_LinkModeInstance());
    String newStr = "";
    int replaced = 0;
    if (str != null){
      StringTokenizer t = new StringTokenizer(str,"[]");
      while (t.hasMoreTokens()){
        // Entries here must hold parent, child and mode; nextToken is called without checking.
        StringTokenizer u = new StringTokenizer(t.nextToken(),";:");
        if (u.hasMoreTokens()){
          String s0 = u.nextToken();
          String s1 = u.nextToken(); // name of child.
          String s2 = u.nextToken(); // the link mode.
          // the link we are looking for, store the new mode; other links are copied:
          if (s1.equals(childName) && s0.equals(parentName)){
            replaced = 1;
            if (mode != null){
              newStr += "[" + s0 + ";" + s1 + ":" + mode + "]";
            }
          }
          else{
            newStr += "[" + s0 + ";" + s1 + ":" + s2 + "]";
          }
        }
      }
    }
    if (replaced == 0){
        if (mode != null){
          newStr += "[" + parentName + ";" + childName + ":" + mode + "]";
        }
    }
    if (newStr.length() >= 0){
      iNode.setAttribute(HR.HR_LinkModeInstance(), newStr);
    }
    else{
      iNode.setAttribute(HR.HR_LinkModeInstance(), null);
    }
  }

  /**
   * For use in OOBN. Returns the link control points of the sub arrow between parent and child where childName is the name of the child node of the inner layer. The parameter iNode is the API Node proxy for the instance node in question, i.e. the instance node that is viewed in the context of.
   * @param iNode instance node that is considered.
   * @param parentName name of a node that is the parent of an sub arrow / interface node.
   * @param childName the name of the child. The child of the sub arrow is an input node.
   * @return the link control points of the sub arrow / interface node for the instance with proxy iNode.
   * @throws ExceptionGarveren if anything goes wrong.
   */
  public static String getLinkControlPointsInstance(COM.garveren.HAPI.Node iNode, String parentName, String childName) throws ExceptionGarveren{
    String str = iNode.getAttribute(HR.HR_LinkControlPointsInstance());
    if (str == null){
      return null;
    }
    else{
      StringTokenizer t = new StringTokenizer(str,"[]");
      while (t.hasMoreTokens()){
        StringTokenizer u = new StringTokenizer(t.nextToken(),";:");
        if (u.hasMoreTokens()){
          String s0 = u.nextToken();
          String s1 = u.nextToken(); // name of child.
          String s2 = u.nextToken(); // the link control points.
          if (s1.equals(childName) && s0.equals(parentName)){
            return s2;
          }
        }
      }
    }
    return null;
  }

  /**
   * For use in OOBN. Changes the link control points of the sub arrow / interface node between parent and child where child is an input node of the inner layer. This is done in the context of the instance with API proxy iNode.
   * @param iNode The instance node in question.
   * @param parentName The name of the node at the parent end of the sub arrow.
   * @param childName The name of the child of the sub arrow.
   * @param points The new link control points of the link.
   */
  public static void setLinkControlPointsInstance(COM.garveren.HAPI.Node iNode, String parentName, String childName, String points) throws ExceptionGarveren{
    String str = iNode.getAttribute(HR.HR_LinkControlPointsInstance());
    String newStr = "";
    int replaced = 0;
    if (str != null){
      StringTokenizer t = new StringTokenizer(str,"[]");
      while (t.hasMoreTokens()){
        StringTokenizer u = new StringTokenizer(t.nextToken(),";:");
        if (u.hasMoreTokens()){
          String s0 = u.nextToken();
          String s1 = u.nextToken(); // name of child.
          String s2 = u.nextToken(); // the link control points.
          // the link we are looking for, store the new points; other links are copied:
          if (s1.equals(childName) && s0.equals(parentName)){
            replaced = 1;
            if (points != null){
              newStr += "[" + s0 + ";" + s1 + ":" + points + "]";
            }
          }
          else{
            newStr += "[" + s0 + ";" + s1 + ":" + s2 + "]";
          }
        }
      }
    }
    if (replaced == 0){
        if (points != null){
          newStr += "[" + parentName + ";" + childName + ":" + points + "]";
        }
    }
    if (newStr.length() >= 0){
      iNode.setAttribute(HR.HR_LinkControlPointsInstance(), newStr);
    }
    else{
      iNode.setAttribute(HR.HR_LinkControlPointsInstance(), null);
    }
  }

  /**
   * Determines whether node can be input or not.
   * @param node the network node in question.
   * @return true if node can be input, false else.
   */
  public static boolean canBeInput(Node node){
    return canBeInput(node, false);
  }

  /**
   * Determines whether node can be input or not. The parameter alreadyInput is used to indicate whether the intended node is already an input node.
   * @param node The network node in question.
   * @param alreadyInput true if node already is an input node, false else.
   * @return true if node can be input, false else.
   */
  public static boolean canBeInput(Node node, boolean alreadyInput){
    // alreadyInput = true lets a node that is already input pass, so its current state can be
    // checked again. Any temporal clone in the home class rules out every node of that class.
    if ((node == null) || (node.getHomeClass() == null) || (alreadyInput == false && node.isInput()) || hasTemporalClones(node.getHomeClass())){
      return false;
    }
    else{
      try{
        COM.garveren.HAPI.Node apiNode = node.getAPINode();
        // An input node must have no parents in the API, must not be an instance and must have no
        // bindings; any exception is logged and reads as false.
        if ((apiNode == null) || (apiNode.getParents().size() != 0) || (apiNode instanceof COM.garveren.HAPI.InstanceNode) || node.isInstance() || (node.hasBindings())){
          return false;
        }
        else{
          return true;
        }
      }
      catch (Exception e){
        d.log(e);
        return false;
      }
    }
  }

  /**
   * Checks whether node can be made an output or not It checks that node is not already an output node, node is not an instance node, node does not have clones from temporal class expansions and that node does not have parameter links to it.
   * @param node the node in question.
   * @return true if node may be made an output node.
   */
  public static boolean canBeOutput(Node node){
    return canBeOutput(node, false);
  }

  /**
   * Checks whether node can be made an output or not.
   * @param node the node in question.
   * @param alreadyOutput true if node already is an output node, false else.
   * @return true if node may be made an output node.*/
  public static boolean canBeOutput(Node node, boolean alreadyOutput){
    if ((node == null) || (node.getHomeClass() == null) || (alreadyOutput == false && node.isOutput()) || hasTemporalClones(node.getHomeClass())){
      return false;
    }
    else{
      try{
        // Unlike canBeInput, parents are allowed here.
        if ((node.getAPINode() == null) || node.isInstance() || node.hasBindings()){
          return false;
        }
        else{
          return true;
        }
      }
      catch (Exception e){
        d.log(e);
        return false;
      }
    }
  }

  /**
   * Determines whether node can be private or not. A node can be private if it is an Interface node and not an InstanceNode.
   * @param node the node in question.
   * @return true if node can be made private false else
   */
  public static boolean canBePrivate(Node node){
    if ((node == null) || (node.getHomeClass() == null)){
      return false;
    }
    else{
      return (!(node instanceof InstanceNode) && (node.isInput() || node.isOutput()));
    }
  }

  /**
   * Checks whether the domain has temporal clones.
   * @param nm the model in question.
   * @return true if nm contains temporal clones, false else.
   */
  public static boolean hasTemporalClones(NetworkModel nm){
    if (nm == null){
      return false;
    }
    else{
      try{
        for (Iterator it = nm.getNodes().iterator(); it.hasNext();){
          // Stops at the first node with a temporal master; an exception is logged and the method
          // then reports no clones.
          if (((COM.garveren.HAPI.Node) it.next()).getTemporalMaster() != null){ // a temporal clone node
            return true;
          }
        }
      }
      catch (Exception e){
        d.log(e);
      }
      return false;
    }
  }
  // UTILITIES:

  /**
   * Formats a number with '.' as decimal separator and at most four decimals. Uses scientific notation for small numbers.
   */
  public static String formatDouble(double d) {
    try{
      // The separator is forced to '.' whatever the default locale, and grouping is off, so
      // 12345.6 prints as "12345.6", not "12,345.6".
      DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
      DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
      symbols.setDecimalSeparator('.');
      df.setDecimalFormatSymbols(symbols);
      df.setGroupingUsed(false);

      // Magnitudes below 0.0001, including 0, use "0E0": 0.00005 gives "5E-5" and 0 gives "0E0".
      if (Math.abs(d) >= 0.0001) df.setMaximumFractionDigits(4);
      else df.applyPattern("0E0");

      return df.format(d);
    } catch (java.lang.NumberFormatException nfe){
      return "0.0";
    }
  }

  /**
   * Returns a string representation using the default maximum number of decimals.
   * @param number The number to print.
   * @return A String representation of number.
   */
  public static String printDouble(double number){
    // 140 decimals acts as no practical limit; long tails of zeros are still trimmed, since
    // keepZeros is false.
    return printDouble(number, 140, true);
  }

  /**
   * Returns the string representation of number with digits maximum number of decimals.
   * @param number The number to print.
   * @param digits The maximum number of decimals.
   * @return A String representation of number.
   */
  public static String printDouble(double number, int digits){
    return printDouble(number, digits, true);
  }

  /**
   * Returns the string representation of number with digits maximum number of decimals using
   * scientific notation if exp is true.
   * @param number The number to print.
   * @param digits
   * @param exp
   * @return A String representation of number.
   */
  public static String printDouble(double number, int digits, boolean exp){
    return printDouble(number, digits, exp, false);
  }

  /**
   *
   * @param number
   * @param digits
   * @param exp
   * @param pad
   * @return A String representation of number.
   */
  public static String printDouble(double number, int digits, boolean exp, boolean pad){
    return printDouble(number, digits, exp, pad, false);
  }

  /**
   *
   * @param number
   * @param digits
   * @param exp
   * @param pad
   * @param keepZeros Set to false if a long sequence of zeros at the end of the String should be removed.
   * @return A String representation of number.
   */
  public static String printDouble(double number, int digits, boolean exp, boolean pad, boolean keepZeros){
    // A negative digits means no limit: trimming is forced on and the decimals are capped at 200
    // below.
    if (digits < 0) keepZeros = false;

    // Both the Garveren infinity and Java's infinities print as "inf"/"-inf" and never reach the
    // exponent branch.
    if (number == -Domain.INFINITY())
      return "-inf";
    else if (number == Domain.INFINITY())
      return "inf";
	else if (number == Double.NEGATIVE_INFINITY)
	  return "-inf";
	else if (number == Double.POSITIVE_INFINITY)
	  return "inf";

    int nD = Math.min(digits, maxNegConvertThreshold);
    // E-format is used above 10^12 or for a non-zero magnitude below 10^-nD. With digits 6, nD is
    // 4, so 5e-5 is printed in E-format while 5e-4 is not. Zero never is.
    if (exp && (Math.abs(number) > Math.pow(10, convertThreshold) ||
                ((Math.abs(number) < Math.pow(10, -nD)) && number != 0))){
      if (formatter instanceof DecimalFormat) {
        ((DecimalFormat) formatter).applyPattern("0.0#E0###");

        // Very small numbers lose decimals when the precision preference is high; both reductions
        // can apply, e.g. precision 6 and 1e-12 turn 6 digits into 6 - 2 - 1 = 3.
        if (number < 1e-99 && Garveren.mainFrame.preferences.precision > 4)
          digits -= (Garveren.mainFrame.preferences.precision - 4);
        if (number < 1e-9 && Garveren.mainFrame.preferences.precision > 5)
          digits -= (Garveren.mainFrame.preferences.precision - 5);
      }

      // The pattern is reset on every call because the formatter is shared with the other
      // printers.
      formatter.setMaximumFractionDigits(digits);
      return formatter.format(number);
    }

    // Only values that survive the int cast unchanged take this path, so 3.0 prints as "3".
    if (!pad && number == (int)number){
      return "" + (int)number;
    }

    // With pad the decimals are fixed: digits 3 gives "#0.000", so 1.5 prints as "1.500".
    String padding = "#0.#";
    if (digits < 0) digits = 200;
    if (pad){
      if (digits == 0){
        padding = "#0";
      }
      else{
        padding="#0.";
        for (int i = 0; i < digits; i++){
          padding += "0";
        }
      }
    }
    if (formatter instanceof DecimalFormat){
      ((DecimalFormat) formatter).applyPattern(padding);
    }
    formatter.setMaximumFractionDigits(digits);
    String result = formatter.format(number);
    // Cuts the string at the first run of five zeros after the last '.', e.g. "2.000001" becomes
    // "2." and then "2", and "0.1000004" becomes "0.1". The regex needs a non-word character, such
    // as the separator, before the zeros.
    if (!keepZeros && result.matches(".*\\W.*00000.*")){
      int decimalSeparatorIndex = result.lastIndexOf(".");
      if (decimalSeparatorIndex != -1){
        int indexStartZeros = result.indexOf("00000", decimalSeparatorIndex);
        if (indexStartZeros != -1){
          result = result.substring(0,indexStartZeros);
          if (result.charAt(result.length() - 1) == GarverenGUIConstants.DECIMAL_SEPARATOR){
            result = result.substring(0, result.length() - 1);
          }
        }
      }
    }
    return result;
  }

  /**
   * This method prints a double with scientific notation, independently of whether
   * number is smaller than one or not (and independently of convertThreshold).
   * The number of decimals are determined by the display settings in preferences.
   */
  public static String printDoubleScientific(double number){
    if (number == Double.NEGATIVE_INFINITY)
      return "-inf";
    else if (number == Double.POSITIVE_INFINITY)
      return "inf";

    if (number == -Domain.INFINITY())
      return "-inf";
    else if (number == Domain.INFINITY())
      return "inf";
    // The maximum set below replaces the pattern's six fraction digits with the precision
    // preference, and only one digit stays before the separator.
    if (formatter instanceof DecimalFormat){
      ((DecimalFormat) formatter).applyPattern("0.000000E0#");
    }
    formatter.setMaximumIntegerDigits(1);
    formatter.setMaximumFractionDigits(Garveren.mainFrame.preferences.precision);
    return formatter.format(number);
  }

  /**
   * Returns the string representation of the interval associated with the borders a and b.
   * @param a A lower limit.
   * @param b An upper limit.
   * @return A String representation of the interval [a, b].
   */
  public static String printInterval(double a, double b){
    // The " - " separator matches what getInterval parses back.
    return printDouble(a, 6, true) + " - " + printDouble(b, 6, true);
  }

  /**
   * Returns the string representation of the interval associated with the borders a and b.
   * @param a A lower limit.
   * @param b An upper limit.
   * @param s The maximum number of decimals to print.
   * @return A String representation of the interval [a, b].
   */
  public static String printInterval(double a, double b, int s){
    return printDouble(a, s, true) + " - " + printDouble(b, s, true);
  }

  /**
   * Returns the string representation of the interval associated with interval.
   * @param interval An interval.
   * @return A String representation of the interval.
   */
  public static String printInterval(Interval interval){
    return printDouble(interval.lower, 6, true) + " - " + printDouble(interval.upper, 6, true);
  }

  /**
   * Decodes string s to be an interval. If this is possible, the Interval that it encodes is
   * returned. Otherwise null is returned.
   * @param s String to parse.
   * @return The Interval encoded by s or null.
   */
  protected static Interval getInterval(String s){
    Interval interval = new Interval();
    if (getInterval(s, interval)){
      return interval;
    }
    return null;
  }

  /**
   * Decodes string s to be an interval. If this is possible, the Interval that it encodes is
   * saved in interval and the method returns true. Otherwise the method returns false.
   * @param s The string to parse.
   * @param interval Object to store interval in.
   * @return True on success.
   */
  protected static boolean getInterval(String s, Interval interval){
    s = s.toLowerCase().trim();
    int separator = s.indexOf("-", 1);
    // A bare number such as "5" has no '-' after position 0 and is rejected here; the search
    // starts at 1 so the sign of a negative lower bound is not taken as the separator. Positions
    // above 10000 are also rejected.
    if ((separator > 10000) || (separator < 1)){
      return false;
    }
    else{
      // Only one exponent is skipped: "1e-5-2e-3" finds the '-' at 2, sees the 'e', and moves to
      // the '-' at 4, giving lower "1e-5" and upper "2e-3".
      if (s.charAt(separator - 1) == 'e'){ // the found '-' belongs to an exponent, look for the lower-upper separator after it.
        separator = s.indexOf("-", separator + 1);
      }
      try{
        // Reached only when the single '-' belonged to an exponent: "1e-5" becomes the interval
        // [1e-5, 1.00001].
        if (separator < 0){
          interval.lower = Double.parseDouble(s);
          interval.upper = interval.lower + 1.0;
        }
        else{
          // Lower:
          if (s.substring(0, separator).trim().equals("-inf") || s.substring(0, separator).trim().equals("-inf") || s.substring(0, separator).trim().equals("-Infinity".toLowerCase())){
            interval.lower = -Domain.INFINITY();
          }
          else{
            interval.lower = Double.parseDouble(s.substring(0, separator));
          }
          // Upper:
          if (s.substring(separator + 1).trim().equals("inf") || s.substring(separator + 1).trim().equals("inf") || s.substring(separator + 1).trim().equals("Infinity".toLowerCase())){
            interval.upper = Domain.INFINITY();
          }
          else{
            interval.upper = Double.parseDouble(s.substring(separator + 1));
          }
        }
        return true;
      }
      catch (Exception e){
        return false;
      }
    }
  }

}
