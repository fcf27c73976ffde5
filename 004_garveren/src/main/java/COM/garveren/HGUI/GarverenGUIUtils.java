/*
 * Static helpers behind the Garveren desktop GUI: they format and parse numbers and intervals,
 * edit link-layout data packed into bracketed node attributes, retype discrete chance nodes from
 * their state labels, size cliques, copy settings and tables between network models, place
 * windows, simulate case data with missing values and compute node means and variances. The
 * printDouble family shares one static NumberFormat that each call reconfigures before formatting.
 * Node retyping runs the label tests, then setNodeType, then transferCases before the old node is
 * deleted. CDVT links are ordered through getAllAncestors and then applied by setDCStateFromCC or
 * doPMI.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NormalDistribution;
import COM.garveren.HAPI.NumberExpression;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.Table;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The <code>GarverenGUIUtils</code> class.
 *
 * Contains various static utility methods.
 *
 */
public class GarverenGUIUtils {

  /**
   * Compares the native library ID with the Java-side ID reported by NetworkModel. If either is
   * null or they differ, a modal error dialog shows both IDs and System.exit(0) then ends the
   * whole JVM, so no caller code runs after a mismatch.
   */
  public static void setRunningAndValidateAPIVersion() {
    // setRunning is only called on Windows.
    if ((System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0)) {
      NetworkModel.setRunning();
    }

    String nativeID = NetworkModel.getNativeID();
    String javaID = NetworkModel.getJavaID();
    if (nativeID == null || javaID == null || !nativeID.equals(javaID)) {
      JOptionPane.showMessageDialog(Garveren.mainFrame, GarverenGUIConstants
          .get("lib_mismatch_descr", new String[] { nativeID, javaID }),
          GarverenGUIConstants.get("lib_mismatch_title"), JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }
  }

  /**
   * Updates old-style cdv link attributes to new style.
   */
  public static void convertLegacyLinkConfigurationAttributes(NetworkModel nm) throws ExceptionGarveren {
    // Walks every attribute of every node. Keys with one of the four legacy prefixes are parsed
    // into the aggregated attributes through the setLink* helpers below, and the legacy key is
    // then removed by setting it to null. Each "_from_" prefix is tested before its shorter
    // sibling because a key such as "HR_LinkMode_from_A_to_B" also starts with "HR_LinkMode_" and
    // would otherwise be read as a plain per-target entry.
    NodeList nl = nm.getNodes();
    Iterator it = nl.iterator(), ita;
    while (it.hasNext()) {
      COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)it.next();
      ita = n.getAttributes().iterator();
      while (ita.hasNext()) {
        Attribute a = (Attribute)ita.next();
        String key = a.getKey();
        String val = a.getValue();
        if (key.indexOf("HR_LinkMode_from_") == 0) {
          // 17 is the length of "HR_LinkMode_from_", so "HR_LinkMode_from_A_to_B" gives from "A"
          // and to "B"; the first "_to_" in the key is the split point.
          String from = key.substring(17, key.indexOf("_to_"));
          String to = key.substring(key.indexOf("_to_") + 4).trim();
          String mode = val.trim();
          // A legacy entry with an empty value is stored as mode "0", the same default the getters
          // use for a missing mode.
          if (mode.equals(""))
            mode = "0";
          setLinkModeInstance(n, from, to, mode);
          n.setAttribute(key, null);
        } else if (key.indexOf("HR_LinkMode_") == 0) {
          String to = key.substring(12).trim();
          String mode = val.trim();
          if (mode.equals(""))
            mode = "0";
          setLinkMode(n, to, mode);
          n.setAttribute(key, null);
        } else if (key.indexOf("HR_LinkControlPoints_from_") == 0) {
          // 26 and 21 are the lengths of "HR_LinkControlPoints_from_" and "HR_LinkControlPoints_";
          // key splitting works exactly as for link modes.
          String from = key.substring(26, key.indexOf("_to_"));
          String to = key.substring(key.indexOf("_to_") + 4).trim();
          String controlpts = val.trim();
          // Empty control-point values are not carried over, but the legacy key is still removed
          // below.
          if (!controlpts.equals(""))
            setLinkControlPointsInstance(n, from, to, controlpts);
          n.setAttribute(key, null);
        } else if (key.indexOf("HR_LinkControlPoints_") == 0) {
          String to = key.substring(21).trim();
          String controlpts = val.trim();
          if (!controlpts.equals(""))
            setLinkControlPoints(n, to, controlpts);
          n.setAttribute(key, null);
        }
      }
    }
  }

  /**
   * Matches a whole run of backslash escapes, each with one to three octal digits, so adjacent
   * escapes such as \12\345 are handed over as one group.
   */
  private static Pattern octPattern = Pattern.compile("(\\\\[0-7]{1,3}+)+");

  /**
   * Converts octal escape sequences (\nnn) to characters.
   */
  public static String convertOctals(String str) {
    // Text between matches is copied unchanged; each matched run goes to
    // NetworkModel.removeEscapeSequences, and if that throws the run is kept as written. end marks
    // where the previous match stopped, so the tail after the last match is appended on return; a
    // string with no escapes comes back equal to the input.
    Matcher m = octPattern.matcher(str);
    String result = "";
    int end = 0;
    while (m.find()) {
      result += str.substring(end, m.start());
      try {
        result += NetworkModel.removeEscapeSequences(m.group());
      } catch (Exception e) {
        // keep the sequence unconverted
        result += m.group();
      }
      end = m.end();
    }
    return result + str.substring(end);
  }

  // Cdv link attribute utilities follow

  public static String getLinkMode(COM.garveren.HAPI.Node n, String to) throws ExceptionGarveren {
    // The attribute holds entries of the form "[to:mode]"; tokenizing on both brackets yields each
    // "to:mode" body, and an entry without a mode part reads as "0". Returns the first entry whose
    // target equals to, e.g. "[B:1][C:2]" with to "C" gives "2"; returns null when the attribute
    // is absent or nothing matches.
    String attr = n.getAttribute("HR_LinkMode");
    if (attr == null)
      return null;
    StringTokenizer s = new StringTokenizer(attr,"[]");
    while (s.hasMoreTokens()) {
      StringTokenizer vals = new StringTokenizer(s.nextToken(),":");
      if (vals.hasMoreTokens()) {
        String this_to = vals.nextToken();
        String mode = "0";
        if (vals.hasMoreTokens())
          mode = vals.nextToken();
        if (this_to.equals(to))
          return mode;
      }
    }
    return null;
  }

  /**
   * Rebuilds the whole attribute: existing entries are re-emitted in their stored order, the entry
   * for to is replaced by the new mode or dropped when mode is null, and an entry stored without a
   * mode comes back as "x:0". Example: "[B:1]" with to "C", mode "2" becomes "[B:1][C:2]"; with to
   * "B" and mode null it becomes "".
   */
  public static void setLinkMode(COM.garveren.HAPI.Node n, String to, String mode) throws ExceptionGarveren {
    //De-attribute if LinkMode is null.
    String attr = n.getAttribute("HR_LinkMode");
    String new_attr = "";
    boolean replaced = false;
    if (attr != null) {
      StringTokenizer s = new StringTokenizer(attr,"[]");
      while (s.hasMoreTokens()) {
        StringTokenizer vals = new StringTokenizer(s.nextToken(),":");
        if (vals.hasMoreTokens()) {
          String this_to = vals.nextToken();
          String this_mode = "0";
          if (vals.hasMoreTokens())
            this_mode = vals.nextToken();
          if (this_to.equals(to)) {
            if (mode != null)
              new_attr += "[" + this_to + ":" + mode + "]";
            replaced = true;
          } else
            new_attr += "[" + this_to + ":" + this_mode + "]";
        }
      }
    }
    // A target that had no entry is appended after all existing ones, so entries stay in insertion
    // order; a null mode for an absent target adds nothing.
    if (!replaced && mode != null)
      new_attr += "[" + to + ":" + mode + "]";
    if (new_attr.length() >= 0)
      n.setAttribute("HR_LinkMode",new_attr);
    else
      n.setAttribute("HR_LinkMode",null);
  }

  /**
   * Same "[to:coords]" layout as link modes. Coordinate text is read only up to the next ':' or
   * bracket, since those characters are tokenizer delimiters; an entry without coordinates yields
   * "".
   */
  public static String getLinkControlPoints(COM.garveren.HAPI.Node n, String to) throws ExceptionGarveren {
    String attr = n.getAttribute("HR_LinkControlPoints");
    if (attr == null)
      return null;
    StringTokenizer s = new StringTokenizer(attr,"[]");
    while (s.hasMoreTokens()) {
      StringTokenizer vals = new StringTokenizer(s.nextToken(),":");
      if (vals.hasMoreTokens()) {
        String this_to = vals.nextToken();
        String coords = "";
        if (vals.hasMoreTokens())
          coords = vals.nextToken();
        if (this_to.equals(to))
          return coords;
      }
    }
    return null;
  }

  /**
   * Mirrors setLinkMode for control points: the matching entry is replaced, or dropped when coords
   * is null, and a new target is appended. Entries without coordinates are re-emitted as "to:".
   */
  public static void setLinkControlPoints(COM.garveren.HAPI.Node n, String to, String coords) throws ExceptionGarveren {
    //De-attribute if coords is null.
    String attr = n.getAttribute("HR_LinkControlPoints");
    String new_attr = "";
    boolean replaced = false;
    if (attr != null) {
      StringTokenizer s = new StringTokenizer(attr,"[]");
      while (s.hasMoreTokens()) {
        StringTokenizer vals = new StringTokenizer(s.nextToken(),":");
        if (vals.hasMoreTokens()) {
          String this_to = vals.nextToken();
          String this_coords = "";
          if (vals.hasMoreTokens())
            this_coords = vals.nextToken();
          if (this_to.equals(to)) {
            if (coords != null)
              new_attr += "[" + this_to + ":" + coords + "]";
            replaced = true;
          } else
            new_attr += "[" + this_to + ":" + this_coords + "]";
        }
      }
    }
    if (!replaced && coords != null)
      new_attr += "[" + to + ":" + coords + "]";
    if (new_attr.length() >= 0)
      n.setAttribute("HR_LinkControlPoints",new_attr);
    else
      n.setAttribute("HR_LinkControlPoints",null);
  }

  /**
   * Entries have the form "[from;to:mode]", so tokenizing on ';' and ':' gives three parts,
   * missing trailing parts defaulting to "". A hit requires both from and to to match exactly.
   */
  public static String getLinkModeInstance(COM.garveren.HAPI.Node n, String from, String to) throws ExceptionGarveren {
    String attr = n.getAttribute("HR_LinkModeInstance");
    if (attr == null)
      return null;
    StringTokenizer s = new StringTokenizer(attr,"[]");
    while (s.hasMoreTokens()) {
      StringTokenizer vals = new StringTokenizer(s.nextToken(),";:");
      if (vals.hasMoreTokens()) {
        String this_from = vals.nextToken();
        String this_to = "";
        String mode = "";
        if (vals.hasMoreTokens()) {
          this_to = vals.nextToken();
          if (vals.hasMoreTokens())
            mode = vals.nextToken();
        }
        if (this_to.equals(to) && this_from.equals(from))
          return mode;
      }
    }
    return null;
  }

  /**
   * Unlike the getter, this reads all three parts of every stored entry without checking, so each
   * entry must hold from, to and mode or nextToken throws NoSuchElementException. Replacement,
   * removal on a null mode and appending work as in setLinkMode.
   */
  public static void setLinkModeInstance(COM.garveren.HAPI.Node n, String from, String to, String mode) throws ExceptionGarveren {
    //De-attribute if LinkMode is null.
    String attr = n.getAttribute("HR_LinkModeInstance");
    String new_attr = "";
    boolean replaced = false;
    if (attr != null) {
      StringTokenizer s = new StringTokenizer(attr,"[]");
      while (s.hasMoreTokens()) {
        StringTokenizer vals = new StringTokenizer(s.nextToken(),";:");
        if (vals.hasMoreTokens()) {
          String this_from = vals.nextToken();
          String this_to = vals.nextToken();
          String this_mode = vals.nextToken();
          if (this_to.equals(to) && this_from.equals(from)) {
            if (mode != null)
              new_attr += "[" + this_from + ";" + this_to + ":" + mode + "]";
            replaced = true;
          } else
            new_attr += "[" + this_from + ";" + this_to + ":" + this_mode + "]";
        }
      }
    }
    if (!replaced && mode != null)
      new_attr += "[" + from + ";" + to + ":" + mode + "]";
    if (new_attr.length() >= 0)
      n.setAttribute("HR_LinkModeInstance",new_attr);
    else
      n.setAttribute("HR_LinkModeInstance",null);
  }

  /**
   * Reads three parts per entry unconditionally, so every entry in the attribute must be complete
   * "[from;to:coords]" or NoSuchElementException is thrown.
   */
  public static String getLinkControlPointsInstance(COM.garveren.HAPI.Node n, String from, String to) throws ExceptionGarveren {
    String attr = n.getAttribute("HR_LinkControlPointsInstance");
    if (attr == null)
      return null;
    StringTokenizer s = new StringTokenizer(attr,"[]");
    while (s.hasMoreTokens()) {
      StringTokenizer vals = new StringTokenizer(s.nextToken(),";:");
      if (vals.hasMoreTokens()) {
        String this_from = vals.nextToken();
        String this_to = vals.nextToken();
        String coords = vals.nextToken();
        if (this_to.equals(to) && this_from.equals(from))
          return coords;
      }
    }
    return null;
  }

  /**
   * Matching, removal when coords is null and appending follow setLinkModeInstance, with the same
   * three-part requirement on stored entries.
   */
  public static void setLinkControlPointsInstance(COM.garveren.HAPI.Node n, String from, String to, String coords) throws ExceptionGarveren {
    String attr = n.getAttribute("HR_LinkControlPointsInstance");
    String new_attr = "";
    boolean replaced = false;
    if (attr != null) {
      StringTokenizer s = new StringTokenizer(attr,"[]");
      while (s.hasMoreTokens()) {
        StringTokenizer vals = new StringTokenizer(s.nextToken(),";:");
        if (vals.hasMoreTokens()) {
          String this_from = vals.nextToken();
          String this_to = vals.nextToken();
          String this_coords = vals.nextToken();
          if (this_to.equals(to) && this_from.equals(from)) {
            if (coords != null)
              new_attr += "[" + this_from + ";" + this_to + ":" + coords + "]";
            replaced = true;
          } else
            new_attr += "[" + this_from + ";" + this_to + ":" + this_coords + "]";
        }
      }
    }
    if (!replaced && coords != null)
      new_attr += "[" + from + ";" + to + ":" + coords + "]";
    if (new_attr.length() >= 0)
      n.setAttribute("HR_LinkControlPointsInstance",new_attr);
    else
      n.setAttribute("HR_LinkControlPointsInstance",null);
  }

  // Formatting of double values
  public static String formatDouble(double value) {
     // Use four decimals in a language-independant way
     try {
       // Starts from the default locale's format and forces '.' as decimal separator with grouping
       // off, so the output reads the same in every locale.
       DecimalFormat form = (DecimalFormat)NumberFormat.getInstance();
       DecimalFormatSymbols symbols = form.getDecimalFormatSymbols();
       symbols.setDecimalSeparator('.');
       form.setDecimalFormatSymbols(symbols);
       form.setGroupingUsed(false);
       // Magnitudes from 1e-4 upward keep at most four fraction digits, e.g. 3.14159 prints
       // "3.1416" and 2.0 prints "2"; smaller magnitudes, zero included, use the "0E0" pattern, so
       // 0.00005 prints "5E-5" and 0.0 prints "0E0".
       if (java.lang.Math.abs(value) >= 1e-4) {
         form.setMaximumFractionDigits(4);
       } else {
         // Use scientific notation;
         form.applyPattern("0E0");
       }
       return form.format(value);
     }
     catch (NumberFormatException nfe) {
     }
     // Reached only when formatting raised NumberFormatException.
     return "0.0";
  }

  /**
   * Defaults: 140 fraction digits, scientific notation allowed, exact off, trailing zeros trimmed.
   */
  public static String printDouble(double value) {
    return printDouble(value, 140, true, false);
  }
  public static String printDouble(double value, int precision) {
    return printDouble(value, precision, true, false);
  }
  public static String printDouble(double value, int precision, boolean scientific) {
    return printDouble(value, precision, scientific, false);
  }
  /**
   * Scientific notation is chosen above 10^convertThreshold or below 10^-min(precision,
   * maxNegConvertThreshold); with the defaults that is magnitudes over 1e6 or under 1e-4. Both are
   * public and mutable, so changing them affects every later printDouble call.
   */
  public static int convertThreshold = 6, maxNegConvertThreshold = 4;
  /**
   * One shared formatter; every printDouble and printDoubleScientific call applies its own pattern
   * and fraction limit before formatting because settings from the previous call persist on this
   * object.
   */
  private static NumberFormat formatter;
  static {
    formatter = NumberFormat.getNumberInstance();
    formatter.setGroupingUsed(false);
    DecimalFormatSymbols symbols = ((DecimalFormat)formatter).getDecimalFormatSymbols();
    symbols.setDecimalSeparator('.');
    ((DecimalFormat)formatter).setDecimalFormatSymbols(symbols);
  }
  public static String printDouble(double value, int precision, boolean scientific, boolean exact) {
    return printDouble(value, precision, scientific, exact, false);
  }
  /**
   * Order of checks: infinities (the Domain sentinel and true double infinities) become
   * "inf"/"-inf", then large or tiny values go scientific, then whole numbers print as integers,
   * then a fixed or trimmed decimal pattern is used. A negative precision turns trailing-zero
   * keeping off here and later means 200 fraction digits.
   */
  public static String printDouble(double value, int precision, boolean scientific, boolean exact, boolean keepTrailingZeros) {
    if (precision < 0) keepTrailingZeros = false;
    if (value == -Domain.INFINITY()) return "-inf";
    else if (value == Domain.INFINITY()) return "inf";
    if (value == Double.NEGATIVE_INFINITY) return "-inf";
    else if (value == Double.POSITIVE_INFINITY) return "inf";
    int effectiveMaxNegConvertThreshold = Math.min(precision, maxNegConvertThreshold);
    // With precision 140 the lower threshold is min(140, 4) = 4, so 2.5e7 and 3e-5 both take this
    // branch; the value != 0.0 test applies only to the small-magnitude side, keeping 0 out of
    // scientific form.
    if (scientific && (java.lang.Math.abs(value) > java.lang.Math.pow(10, convertThreshold) || (java.lang.Math.abs(value) < java.lang.Math.pow(10, -effectiveMaxNegConvertThreshold)) && value != 0.0)) {
      if (formatter instanceof DecimalFormat) {
        ((DecimalFormat)formatter).applyPattern("0.0#E0###");
        // Tiny values lose the excess of the user's precision preference over 4 (below 1e-99) or 5
        // (below 1e-9), and both cuts can apply: preference 8, precision 10 and |v| = 1e-120 give
        // 10 - 4 = 6, then 6 - 3 = 3. A negative result is treated by NumberFormat as zero
        // fraction digits.
        if (Math.abs(value) < 1e-99 && Garveren.mainFrame.preferences.precision > 4)
          precision -= Garveren.mainFrame.preferences.precision - 4;
        if (Math.abs(value) < 1e-9 && Garveren.mainFrame.preferences.precision > 5)
          precision -= Garveren.mainFrame.preferences.precision - 5;
      }
      formatter.setMaximumFractionDigits(precision);
      return formatter.format(value);
    }
    // Whole values inside int range print without a decimal point, e.g. 3.0 prints "3"; values
    // beyond int range fail the equality because the cast saturates.
    if (!exact && value == (int)value) return "" + (int)value;
    // Non-exact output uses "#0.#" widened to precision fraction digits, so trailing zeros are
    // dropped. Exact output fixes the width: precision 3 builds "#0.000" and 1.5 prints "1.500";
    // precision 0 builds "#0". Because a negative precision is replaced by 200 first, exact mode
    // then builds 200 zero digits.
    String pattern = "#0.#";
    if (precision < 0) precision = 200;
    if (exact) {
      if (precision == 0) pattern = "#0";
      else {
        pattern = "#0.";
        for (int i = 0; i < precision; i++)
          pattern += "0";
      }
    }
    if (formatter instanceof DecimalFormat) {
      ((DecimalFormat)formatter).applyPattern(pattern);
    }
    formatter.setMaximumFractionDigits(precision);
    String result = formatter.format(value);
    // The regex needs a non-word character such as '.' somewhere before a run of five zeros. The
    // text is cut at the first such run after the last '.', dropping any digits beyond it:
    // "2.300000071" becomes "2.3" and "12.00000" becomes "12." and then "12". Results with no '.'
    // are left as they are.
    if (!keepTrailingZeros && result.matches(".*\\W.*00000.*")) {
      // Cut the fraction at the first run of five zeros after the last "."
      int pointPosition = result.lastIndexOf(".");
      if (pointPosition != -1) {
        int zerosPosition = result.indexOf("00000", pointPosition);
        if (zerosPosition != -1) {
          // Remove the trailing zeros and a trailing decimal separator
          result = result.substring(0, zerosPosition);
          if (result.charAt(result.length()-1) == GarverenGUIConstants.DECIMAL_SEPARATOR)
            result = result.substring(0, result.length()-1);
        }
      }
    }
    return result;
  }

  /**
   * Same infinity handling as printDouble. The pattern asks for six fraction digits, but
   * setMaximumFractionDigits also lowers the minimum when the precision preference is below six.
   * Needs Garveren.mainFrame to be set, since the precision comes from its preferences.
   */
  public static String printDoubleScientific(double value) {
    if (value == Double.NEGATIVE_INFINITY) return "-inf";
    else if (value == Double.POSITIVE_INFINITY) return "inf";
    if (value == -Domain.INFINITY()) return "-inf";
    else if (value == Domain.INFINITY()) return "inf";
    if (formatter instanceof DecimalFormat) {
      ((DecimalFormat)formatter).applyPattern("0.000000E0#");
    }
    formatter.setMaximumIntegerDigits(1);
    formatter.setMaximumFractionDigits(Garveren.mainFrame.preferences.precision);
    return formatter.format(value);
  }

  /**
   * Mutable lower/upper pair filled in place by getInterval; toString prints with six digits
   * through printInterval.
   */
  public static class Interval {
    double lower, upper;
    public Interval() {};
    public Interval(double l, double u) {
      lower = l;
      upper = u;
    }
    public String toString() {
      return printInterval(this);
    }
    /**
     * Compares both bounds with ==, so 0.0 equals -0.0 and an interval with a NaN bound never
     * equals anything, itself included.
     */
    public boolean equals(Object o) {
      if (!(o instanceof Interval))
        return false;
      return (((Interval)o).upper == upper && ((Interval)o).lower == lower);
    }
  }

  /**
   * Each bound goes through printDouble with scientific notation on, so sentinel infinities print
   * as "inf"/"-inf", which getInterval and checkInterval parse back; (0, 1.5) prints "0 - 1.5".
   */
  public static String printInterval(double lower, double upper) {
    return printDouble(lower, 6, true) + " - " + printDouble(upper, 6, true);
  }
  public static String printInterval(double lower, double upper, int precision) {
    return printDouble(lower, precision, true) + " - " + printDouble(upper, precision, true);
  }
  public static String printInterval(Interval i) {
    return printDouble(i.lower, 6, true) + " - " + printDouble(i.upper, 6, true);
  }

  /**
   * Stores the interval represented by the string in the interval, if ok.
   * @return true if intervalString represents an interval
   */
  protected static boolean getInterval(String intervalString, Interval interval) {
    // Input is lowercased and trimmed, and the dash search starts at index 1 so a leading minus on
    // the lower bound is skipped: "-inf - 3" splits at index 5 into -Domain.INFINITY() and 3. A
    // string with no dash after index 0 is rejected; the single-value branch is reached only when
    // the one dash found belongs to an exponent, so "1e-5" gives lower 1e-5 and upper 1e-5 + 1.
    intervalString = intervalString.toLowerCase().trim();
    int dashIndex = intervalString.indexOf("-", 1);
    if ((dashIndex > 10000) || (dashIndex < 1))
      return false;
    // A dash preceded by 'e' is taken as an exponent sign and the search moves past it, so "1e-5 -
    // 2" splits at the later dash; only one such exponent dash is skipped.
    if ((intervalString.charAt(dashIndex-1) == 'e'))
      dashIndex = intervalString.indexOf("-", dashIndex+1);
    // Double.parseDouble ignores surrounding whitespace, so " 3" parses. If the upper bound fails
    // after the lower one parsed, false is returned but interval.lower has already been
    // overwritten.
    try {
      if (dashIndex < 0) {
          interval.lower = Double.parseDouble(intervalString);
          interval.upper = interval.lower + 1;
      }
      else {
        if (intervalString.substring(0, dashIndex).trim().equals("-inf") ||
            intervalString.substring(0, dashIndex).trim().equals("-inf") ||
            intervalString.substring(0, dashIndex).trim().equals("-Infinity".toLowerCase()))
          interval.lower = -Domain.INFINITY();
        else
          interval.lower = Double.parseDouble(intervalString.substring(0, dashIndex));
        if (intervalString.substring(dashIndex+1).trim().equals("inf") ||
            intervalString.substring(dashIndex+1).trim().equals("inf") ||
            intervalString.substring(dashIndex+1).trim().equals("Infinity".toLowerCase()))
          interval.upper = Domain.INFINITY();
        else
          interval.upper = Double.parseDouble(intervalString.substring(dashIndex+1));
      }
      return true;
    }
    catch (Exception e) {}
    return false;
  }

  /**
   * Returns interval representing a string, or null if no interval.
   */
  protected static Interval getInterval(String intervalString) {
    // Returns a new Interval only on success, so callers never see a half-filled one.
    Interval i = new Interval();
    if (getInterval(intervalString, i))
      return i;
    else return null;
  }

  /**
   * Returns whether a string represents an interval.
   */
  protected static boolean checkInterval(String intervalString) {
    // Same parsing rules as getInterval without storing anything, with one difference: a bare
    // number with no dash is accepted here, so "5" returns true although getInterval("5") returns
    // false.
    intervalString = intervalString.toLowerCase().trim();
    int dashIndex = intervalString.indexOf("-", 1);
    if (dashIndex > 10000)
      return false;
    if (dashIndex >= 1 && (intervalString.charAt(dashIndex-1) == 'e'))
      dashIndex = intervalString.indexOf("-", dashIndex+1);
    try {
      if (dashIndex < 0)
        Double.parseDouble(intervalString);
      else {
        if (intervalString.substring(0, dashIndex).trim().equals("-inf") ||
            intervalString.substring(0, dashIndex).trim().equals("-inf") ||
            intervalString.substring(0, dashIndex).trim().equals("-Infinity".toLowerCase()))
          ;
        else
          Double.parseDouble(intervalString.substring(0, dashIndex));
        if (intervalString.substring(dashIndex+1).trim().equals("inf") ||
            intervalString.substring(dashIndex+1).trim().equals("inf") ||
            intervalString.substring(dashIndex+1).trim().equals("Infinity".toLowerCase()))
          ;
        else
          Double.parseDouble(intervalString.substring(dashIndex+1));
      }
      return true;
    }
    catch (Exception e) {}
    return false;
  }

  /**
   * The title-type values match the case numbers in the getNodeTitle switch; TITLE_MODE_SIMPLE
   * flattens multi-line titles, and the COMPARE_MODE values select the compareNodes ordering.
   */
  public static final int TITLE_TYPE_LABEL = 0;
  public static final int TITLE_TYPE_NAME = 1;
  public static final int TITLE_TYPE_LABEL_NAME = 2;
  public static final int TITLE_TYPE_NAME_LABEL = 3;
  public static final short TITLE_MODE_SIMPLE = 0;
  public static final short TITLE_MODE_MULTI_LINE = 1;
  public static final int COMPARE_MODE_TITLE = 0;
  public static final int COMPARE_MODE_ALL = 1;
  
  // Different types of node titles
  public static String getNodeTitle(COM.garveren.HAPI.Node n, int type, short mode) throws ExceptionGarveren {
    String title = "";
    switch (type) {
      case 0: {
        title = n.getLabel();
        if ((title == null) || (title.length() == 0))
          title = n.getName();
      } break;
      case 1: {
        title = n.getName();
      } break;
      case 2: {
        String lbl = n.getLabel();
        if ((lbl == null) || (lbl.length() == 0))
          title = n.getName();
        else
          title = lbl + " (" + n.getName() + ")";
      } break;
      case 3: {
        String lbl = n.getLabel();
        if ((lbl == null) || (lbl.length() == 0))
          title = n.getName();
        else
          title = n.getName() + " (" + lbl + ")";
      } break;
    }
    // Simple mode replaces each newline with a space so the title fits on one line.
    if (mode == TITLE_MODE_SIMPLE) {
      title = title.replace('\n', ' ');
    }
    return title;
  }
  /**
   * Explicit title type, single-line mode.
   */
  public static String getNodeTitle(COM.garveren.HAPI.Node n, int type) throws ExceptionGarveren {
    return getNodeTitle(n, type, TITLE_MODE_SIMPLE);
  }
  /**
   * TITLE_MODE_SIMPLE is a short, so this call resolves to the (Node, short) overload, which reads
   * the title type from the model, not to the (Node, int) overload.
   */
  public static String getNodeTitle(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
    return getNodeTitle(n, TITLE_MODE_SIMPLE);
  }
  /**
   * The title type comes from the home model's "HR_Node_Label_Style" attribute; a missing or
   * non-integer value leaves TITLE_TYPE_LABEL.
   */
  public static String getNodeTitle(COM.garveren.HAPI.Node n, short mode) throws ExceptionGarveren {
    int type = TITLE_TYPE_LABEL;
    String prop = n.getHome().getAttribute("HR_Node_Label_Style");
    if (prop != null) {
      try {
        type = Integer.parseInt(prop);
      } catch (Exception e) { }
    }
    return getNodeTitle(n, type, mode);
  }

  /**
   * True only for a non-null class with at least one instance; any exception from getInstances
   * counts as not instantiated.
   */
  public static boolean classIsInstantiated(COM.garveren.HAPI.Class c) {
    if (c == null) {
      return false;
    }
    else {
      boolean instantiated;
      try {
        instantiated = c.getInstances().size() > 0;
      } catch (Exception e) {
        instantiated = false;
      }
      return instantiated;
    }
  }

  public static Domain createDomain(COM.garveren.HAPI.Class c) throws ExceptionGarveren {
    return c.createDomain();
  }

  /**
   * Returns false at the first discrete decision node whose propagated state is negative, and also
   * for a null domain or any exception; a domain without decision nodes returns true.
   */
  public static boolean allDecisionsInstantiated(Domain d) {
    if (d == null) return false;
    else {
      try {
        Iterator nodes;
        for (nodes=d.getNodes().iterator(); nodes.hasNext();) {
          COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)nodes.next();
          if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
            if (((COM.garveren.HAPI.DiscreteDecisionNode)n).getPropagatedState()<0)
              return false;
          }
        }
        return true;
      } catch (Exception e) {
        return false;
      }
    }
  }

  /**
   * Every internal frame must be a GarverenProjectFrame. A panel is added once per matching instance,
   * so it can appear more than once.
   */
  public static LinkedList<NetworkPanel> getContainers(COM.garveren.HAPI.Class c) throws ExceptionGarveren {
    // For each instance of c, scans every internal frame and keeps the panel whose home is the
    // very model holding that instance, compared by identity. Each frame is cast to
    // GarverenProjectFrame, so any other frame type on the desktop raises ClassCastException.
    JInternalFrame[] frames = Garveren.mainFrame.desktop.getAllFrames();
    LinkedList<NetworkPanel> networkPanels = new LinkedList<NetworkPanel>();
    Iterator i = c.getInstances().iterator();
    while (i.hasNext()) {
      COM.garveren.HAPI.InstanceNode inst = (COM.garveren.HAPI.InstanceNode)i.next();
      for (int j = 0; j < frames.length; j++) {
        NetworkPanel panel = ((GarverenProjectFrame)frames[j]).getNetworkPanel();
        if (inst.getHome() == panel.getHome())
          networkPanels.add(panel);
      }
    }
    return networkPanels;
  }

  /**
   * Node and InstanceNode here are the GUI classes, not the HAPI ones. Every inconsistent binding
   * is written to the status bar as an error, and the scan continues rather than stopping at the
   * first one; a null panel returns false.
   */
  public static boolean reportIllegalBindings(NetworkPanel panel) throws ExceptionGarveren {
    boolean foundIllegalBindings = false;
    if (panel == null) return foundIllegalBindings;
    panel.getHomeClass();
    Iterator nl = panel.nodeList.iterator();
    while (nl.hasNext()) {
      Node n = (Node)nl.next();
      // After checking this instance's formal inputs, the check recurses into the panel of the
      // instance's class; a null panel there returns false, and any true from the recursion marks
      // the whole result true.
      if (n instanceof InstanceNode) {
        Iterator inputs;
        // Report formal inputs whose actual input (parent) is
        // inconsistent with them.
        for (inputs = ((InstanceNode)n).inputs.iterator();
             inputs.hasNext();) {
          Node formal_input = (Node)inputs.next();
          if (formal_input.getParents().size() > 0) {
            // Only the first parent of a formal input is treated as its actual input.
            Node actual_input = (Node)formal_input.getParents().get(0);
            if (!actual_input.consistentWith(formal_input)) {
              foundIllegalBindings = true;
              String error = GarverenGUIConstants.get("str_actual_input_parent_ARG0_is_incompatible_with_formal_input_ARG1_of_ARG2", new String[]{GarverenGUIUtils.getNodeTitle(actual_input.getAPINode()), GarverenGUIUtils.getNodeTitle(formal_input.getAPINode()), GarverenGUIUtils.getNodeTitle(n.getAPINode())});
              Garveren.mainFrame.statusBar.write(error, true);
            }
          }
        }
        // recurse
        if (reportIllegalBindings(GarverenGUIFrame.getNetworkPanel(((COM.garveren.HAPI.InstanceNode)n.getAPINode()).getInstanceClass())))
          foundIllegalBindings = true;
      }
    }
    return foundIllegalBindings;
  }

  /**
   * The case count is read once up front and used for every transfer. Each node is tested as
   * Boolean first, then numerical, then interval, and a node that matches is replaced: setNodeType
   * builds the new node, the GUI node is rebound to it, cases are copied, the old node is deleted
   * and its name passed on. Every node in the domain is cast to DiscreteChanceNode.
   */
  public static void performNodeTyping(Domain d, NetworkPanel panel) throws ExceptionGarveren {
    int NumberOfCases = d.getNumberOfCases(); // number of cases to transfer
    Iterator nodes;
    // Stops at the first node whose type is already the detected one.
    for (nodes=d.getNodes().iterator(); nodes.hasNext();) {
      COM.garveren.HAPI.DiscreteChanceNode node=(COM.garveren.HAPI.DiscreteChanceNode)nodes.next();
      if (nodeIsBoolean(node)) {
        BooleanDCNode result = (BooleanDCNode)setNodeType(d, node, 1);
        if (result != node) {
          if (panel != null) {
            panel.getNode(node).setAPINode(result);
          }
          GarverenGUIUtils.transferCases(node, result, NumberOfCases);
          String oldnodename = node.getName();
          node.delete();
          result.setName(oldnodename);
        } else
          break;
      } else if (nodeIsNumerical(node)) {
        double[] values = new double[node.getNumberOfStates()];
        for (int i = 0; i<values.length;i++)
          try {
            values[i] = Double.parseDouble(node.getStateLabel(i));
          } catch (NumberFormatException e) {
            values[i] = -1;
          }
        // Sorting makes the new numbered states ascend by value.
        java.util.Arrays.sort(values);
        NumberedDCNode result = (NumberedDCNode)setNodeType(d, node, 2);
        if (result != node) {
          if (panel != null) {
            panel.getNode(node).setAPINode(result);
          }
          // Update node states
          int n = values.length;
          // Compacts duplicates while assigning states: labels "2", "1", "2" sort to [1, 2, 2]; 1
          // becomes state 0, 2 becomes state 1, the second 2 matches values[k-1] and only
          // decrements n, leaving 2 states. The i > 0 test keeps values[k-1] from being read while
          // k is still 0.
          int k = 0;
          for (int i=0; i < values.length; i++) {
            if ((i > 0) && (values[i] == values[k-1])) n--;
            else {
              result.setStateValue(k,values[i]);
              result.setStateLabel(k,""+values[i]);
              // This assumes that the values are sorted in increasing order
              // Handles states with equal values (removed multiple states)
              values[k] = values[i];
              k++;
            }
          }
          // setNodeType created as many states as labels, so this removes the surplus left by
          // duplicates.
          result.setNumberOfStates(n);
          GarverenGUIUtils.transferCases(node, result, NumberOfCases);
          String oldnodename = node.getName();
          node.delete();
          result.setName(oldnodename);
        } else
          break;
      } else {
        int iv = nodeIsInterval(node);
        if (iv != INTERVAL_TYPE_VALID)
          continue;
        // Each label "lo - hi" is split at its first dash after index 0 into a pair of numbers.
        // After sorting, adjoining intervals form [b0, b1, b1, b2, ..., bn]: even indices hold
        // each state's lower bound and the last element the overall upper bound. Labels "2 - 3"
        // and "0 - 2" give [0, 2, 2, 3].
        double[] values = new double[node.getNumberOfStates()*2];
        for (int i=0;i<values.length-1;i=i+2)
          try {
            String label=node.getStateLabel(i/2);
            values[i] =
              Double.parseDouble(label.substring(0, label.trim().indexOf("-", 1)));
            values[i+1] =
              Double.parseDouble(label.substring(label.trim().indexOf("-", 1)+1));
          } catch (NumberFormatException e) {
            values[i]=-1;
            values[i+1]=-1;
          }
        java.util.Arrays.sort(values);
        IntervalDCNode result = (IntervalDCNode)setNodeType(d, node, 3);
        if (result != node) {
          if (panel != null) {
            // Fall back to a lookup by name
            Node nbm = panel.getNode(node);
            if (nbm == null) {
              nbm = panel.getNode(node.getName());
            }
            nbm.setAPINode(result);
          }
          // Continuing that example: state 0 gets value 0 and label "0 - 2", state 1 value 2 and
          // label "2 - 3", and bound index 2 gets 3.
          int n=result.getNumberOfStates();
          for (int i=0;i<n;i++) {
            result.setStateValue(i,values[i*2]);
            result.setStateLabel(i,printInterval(values[i*2],values[i*2+1]));
          }
          result.setStateValue(n,values[values.length-1]);
          if (result != node) {
            GarverenGUIUtils.transferCases(node, result, NumberOfCases);
            String oldnodename = node.getName();
            node.delete();
            result.setName(oldnodename);
          }
        } else
          break;
      }
    }
   }

  /**
   * Type codes: 0 labelled, 1 Boolean, 2 numbered, 3 interval. When the old node already has the
   * target type, or is none of the four, the same object is returned, which callers detect by
   * identity.
   */
  public static COM.garveren.HAPI.DiscreteChanceNode setNodeType(Domain d, COM.garveren.HAPI.DiscreteChanceNode oldnode, int targettype) {
    int oldtype = -1;
    if (oldnode instanceof LabelledDCNode)
      oldtype = 0;
    else if (oldnode instanceof BooleanDCNode)
      oldtype = 1;
    else if (oldnode instanceof IntervalDCNode)
      oldtype = 3;
    else if (oldnode instanceof NumberedDCNode)
      oldtype = 2;
    // The new node gets placeholder states: Boolean gets localized false/true labels for states 0
    // and 1, labelled gets "state" plus 1..n, numbered gets values 1..n, and interval gets bounds
    // 0..n; three states made interval give labels "0 - 1", "1 - 2", "2 - 3".
    if ((oldtype != targettype) && (oldtype != -1)) {
      COM.garveren.HAPI.DiscreteChanceNode newnode=null;
      try {
        if (targettype == 0)
          newnode = new LabelledDCNode(d);
        else if (targettype == 1)
          newnode = new BooleanDCNode(d);
        else if (targettype == 2)
          newnode = new NumberedDCNode(d);
        else if (targettype == 3)
          newnode = new IntervalDCNode(d);
        if (targettype == 1) {
          newnode.setStateLabel(1,GarverenGUIConstants.get("NODE_PROPERTIES_true"));
          newnode.setStateLabel(0,GarverenGUIConstants.get("NODE_PROPERTIES_false"));
        }
        else {  // labelled, numbered, interval
          int numberOfStates=oldnode.getNumberOfStates();
          newnode.setNumberOfStates(numberOfStates);
          for (int i=0;i<numberOfStates;i++) {
            if (targettype == 0)
              newnode.setStateLabel(i,GarverenGUIConstants.get("NODE_PROPERTIES_state")+(i+1));
            else if (targettype == 2) {
              ((NumberedDCNode)newnode).setStateValue(i,i+1);
              newnode.setStateLabel(i,printDouble(i+1));
            }
            else if (targettype == 3) {
              ((IntervalDCNode)newnode).setStateValue(i,i);
              if (i+1==numberOfStates)
                ((IntervalDCNode)newnode).setStateValue(i+1,i+1);
              newnode.setStateLabel(i,printInterval(i,i+1));
            }
          }
        }
        // Position, label and every non-none edge constraint toward other domain nodes are copied;
        // that loop casts each domain node to DiscreteChanceNode.
        newnode.setPosition(oldnode.getPosition());
        newnode.setLabel(oldnode.getLabel());
        for (Iterator constraintNodes = d.getNodes().iterator(); constraintNodes.hasNext();) {
          COM.garveren.HAPI.DiscreteChanceNode constraintNode = (COM.garveren.HAPI.DiscreteChanceNode)constraintNodes.next();
          if ((oldnode != constraintNode) && (oldnode.getEdgeConstraint(constraintNode) != NetworkModel.H_CONSTRAINT_NONE))
            newnode.setEdgeConstraint(constraintNode,oldnode.getEdgeConstraint(constraintNode));
        }
      } catch (Exception e) {
        // Errors are reported, and whatever was built is returned, which is null if the
        // constructor itself threw.
        new GarverenGUIError(e);
      }
      return newnode;
    } else
      return oldnode;
  }

  /**
   * True only for exactly two states whose lowercased labels equal the localized true and false
   * labels, in either order: "False" and "TRUE" qualify.
   */
  public static boolean nodeIsBoolean(COM.garveren.HAPI.DiscreteChanceNode node) throws ExceptionGarveren {
    if (node.getNumberOfStates() != 2)
      return false;
    String label1 = node.getStateLabel(0).toLowerCase();
    String label2 = node.getStateLabel(1).toLowerCase();
     if (label1.equals((GarverenGUIConstants.get("NODE_PROPERTIES_true").toLowerCase()))) {
      if (label2.equals(GarverenGUIConstants.get("NODE_PROPERTIES_false").toLowerCase()))
        return true;
      else
        return false;
    } else if (label1.equals(GarverenGUIConstants.get("NODE_PROPERTIES_false").toLowerCase())) {
      if (label2.equals(GarverenGUIConstants.get("NODE_PROPERTIES_true").toLowerCase()))
        return true;
      else
        return false;
    }
    else {
      return false;
    }
  }

  /**
   * Double.parseDouble also accepts forms such as "NaN", "Infinity" and whitespace-padded numbers.
   * An empty array is numerical; a null entry throws NullPointerException, which is not caught.
   */
  public static boolean valuesAreNumerical(String[] names) {
    try {
      for (int i=0;i<names.length;i++)
        Double.parseDouble(names[i]);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * A node with no states counts as numerical, since its label array is empty.
   */
  public static boolean nodeIsNumerical(COM.garveren.HAPI.DiscreteChanceNode node) throws ExceptionGarveren {
    String[] names = new String[node.getNumberOfStates()];
    for (int i=0;i<names.length;i++)
      names[i] = node.getStateLabel(i);
    return valuesAreNumerical(names);
  }

  /**
   * @param names values to be tested
   * @return INTERVAL_TYPE_NOT if some name is not of the form "low - high"
   * with low < high, INTERVAL_TYPE_INVALID if the intervals do not join up,
   * otherwise INTERVAL_TYPE_VALID.
   */
  public static int valuesAreInterval(String[] names) {
    double[] values = new double[names.length*2];
    try {
      for (int i=0;i<names.length;i++) {
        String str = names[i].trim();
        if (str.length() == 0) {
          return INTERVAL_TYPE_NOT;
        }
        // The dash search skips a leading minus, so "-2 - 3" splits at index 3 into -2 and 3.
        // Exponent dashes are not skipped here, so "1e-5 - 1" fails to parse and returns
        // INTERVAL_TYPE_NOT.
        int dash = str.indexOf("-", (str.charAt(0) == '-' ? 1 : 0));
        if (dash < 0) {
          return INTERVAL_TYPE_NOT;
        }
        double lo = Double.parseDouble(str.substring(0, dash));
        double hi = Double.parseDouble(str.substring(dash+1));
        if (lo >= hi) {
          return INTERVAL_TYPE_NOT;
        }
        values[i*2] = lo;
        values[i*2+1] = hi;
      }
    } catch (NumberFormatException e) {return INTERVAL_TYPE_NOT;}
    // After sorting, adjoining intervals repeat each inner bound: "0 - 2" and "2 - 5" give [0, 2,
    // 2, 5], VALID; "0 - 1" and "2 - 3" give [0, 1, 2, 3], where 2 differs from 1, so INVALID;
    // overlapping "0 - 3" and "1 - 2" also give [0, 1, 2, 3] and are INVALID.
    java.util.Arrays.sort(values);
    for (int i=1;i<names.length;i++) {
      if (values[i*2] != values[i*2-1])
        return INTERVAL_TYPE_INVALID;
    }
    return INTERVAL_TYPE_VALID;
  }

  /**
   * Return codes of valuesAreInterval and nodeIsInterval; they are plain static ints, so callers
   * compare by value.
   */
  public static int INTERVAL_TYPE_NOT = 0;
  public static int INTERVAL_TYPE_VALID = 1;
  public static int INTERVAL_TYPE_INVALID = 2;

  public static int nodeIsInterval(COM.garveren.HAPI.DiscreteChanceNode node) throws ExceptionGarveren {
    String[] names = new String[node.getNumberOfStates()];
    for (int i=0;i<names.length;i++) {
      names[i] = node.getStateLabel(i);
    }
    return valuesAreInterval(names);
  }

  /**
   * Copies only from labelled nodes; any other old node type leaves newnode's cases untouched.
   * Cases unset on the old node stay unset.
   */
  public static void transferCases(COM.garveren.HAPI.DiscreteChanceNode oldnode, COM.garveren.HAPI.DiscreteChanceNode newnode, int n) throws ExceptionGarveren {
    if (!(oldnode instanceof LabelledDCNode))
      return;
    // Translate the case states to the states of newnode
    if (newnode instanceof BooleanDCNode) {
      for (int i1 = 0; i1 < n; i1++)
        if (oldnode.caseIsSet(i1)) {
          // A case whose old label equals the new node's state-0 label, ignoring case, becomes
          // state 0; every other set case becomes state 1.
          if (oldnode.getStateLabel(oldnode.getCaseState(i1)).toLowerCase().equals(newnode.getStateLabel(0).toLowerCase()))
            newnode.setCaseState(i1, 0);
          else
            newnode.setCaseState(i1, 1);
        }
    }
    else if (newnode instanceof NumberedDCNode) {
      // translations caches the new state for each old state; -1 means not yet looked up, and a
      // lookup that yields a negative index is repeated the next time. Cases whose label does not
      // parse or has no matching state are left unset.
      int[] translations = new int[oldnode.getNumberOfStates()];
      java.util.Arrays.fill(translations,-1);
      for (int i1 = 0; i1 < n; i1++)
        if (oldnode.caseIsSet(i1))
          try {
            int oldstateno = oldnode.getCaseState(i1);
            int newstateno = translations[oldstateno];
            if (newstateno < 0) {
              double v = Double.parseDouble(oldnode.getStateLabel(oldstateno));
              newstateno = ((NumberedDCNode)newnode).getStateIndex(v);
              translations[oldstateno] = newstateno;
            }
            if (newstateno >= 0)
              newnode.setCaseState(i1, newstateno);
          } catch (NumberFormatException e) {}
    }
    else if (newnode instanceof IntervalDCNode) {
      int[] translations = new int[oldnode.getNumberOfStates()];
      java.util.Arrays.fill(translations,-1);
      for (int i1 = 0; i1 < n; i1++)
        if (oldnode.caseIsSet(i1))
          try {
            int oldstateno = oldnode.getCaseState(i1);
            int newstateno = translations[oldstateno];
            if (newstateno < 0) {
              String label=oldnode.getStateLabel(oldstateno);
              // The interval's lower bound, read before the first dash after index 0, locates the
              // new state.
              double lo = Double.parseDouble(label.substring(0, label.indexOf("-", 1)));
              newstateno = ((IntervalDCNode)newnode).getStateIndex(lo);
              translations[oldstateno] = newstateno;
            }
            if (newstateno >= 0)
              newnode.setCaseState(i1, newstateno);
          } catch (NumberFormatException e) {}
    }
  }
  /**
   * Sums the clique costs of all junction trees and writes the total to the status bar.
   */
  protected static void writeCliqueSize(Domain d) throws ExceptionGarveren {
    long totalSize = 0;
    for (Iterator i = d.getJunctionTrees().iterator(); i.hasNext(); )
       totalSize += calculateJTSize((COM.garveren.HAPI.JunctionTree)i.next());
    Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("MISCELLANEOUS_total_cost_of_triangulation") + totalSize);
  }

  private static long calculateJTSize(COM.garveren.HAPI.JunctionTree jt) throws ExceptionGarveren {
    long totalSize = 0;
    for (Iterator i = jt.getCliques().iterator(); i.hasNext(); )
      totalSize += calculateCliqueSize((COM.garveren.HAPI.Clique)i.next());
    return totalSize;
  }

  protected static long calculateCliqueSize(COM.garveren.HAPI.Clique c) throws ExceptionGarveren {
    return calculateNodesSize(c.getMembers());
  }

  /**
   * Cost is the product of the discrete members' state counts times 1 + c(c+3)/2 for c continuous
   * members; c(c+3) is always even, so the division is exact. Two binary and one ternary node plus
   * two continuous ones give 12 * (1 + 5) = 72, and an empty list gives 1.
   */
  protected static long calculateNodesSize(NodeList m) throws ExceptionGarveren {
    long continuousSize = 0;
    long discreteSize = 1;
    for (Iterator i = m.iterator(); i.hasNext(); ) {
      COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)i.next();
       if (node instanceof COM.garveren.HAPI.DiscreteNode) // discrete chance and decision nodes here
        discreteSize *= ((COM.garveren.HAPI.DiscreteNode)node).getNumberOfStates();
      else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) // continuous chance nodes
        continuousSize++;
    }
    return discreteSize*(1+(continuousSize*(3+continuousSize))/2);
  }

  /**
   * Reads the first case after a reset and throws PreProcessingException when there is none, so an
   * empty data set never reaches the insert loop. With insert_missing_values set, insertOrCreate
   * is used in place of insert.
   */
  protected static void insertCases(DataStream source,boolean insert_missing_values) throws ExceptionGarveren, PreProcessingException, DataSourceException {
    Case cs = null;
    try {
      source.reset();
      cs = source.readCase();
      if (cs == null) {
        throw new PreProcessingException(GarverenGUIConstants.get("str_the_data_set_is_empty_and_cannot_be_used_for_learning"));
      }
      for ( ; cs != null ; cs = source.readCase()) {
        if (insert_missing_values)
          cs.insertOrCreate();
        else
          cs.insert();
      }
    }
    catch (PreProcessingException e) {
      // Each handler resets the stream again before rethrowing, leaving it at the start for the
      // next reader; a failure of that reset is reported but the original exception is still
      // thrown.
      try {
        source.reset();
      } catch (Exception ex) {
        new GarverenGUIError(ex);
      }
      throw e;
    }
    catch (ExceptionGarveren e) {
      try {
        source.reset();
      } catch (Exception ex) {
        new GarverenGUIError(ex);
      }
      throw e;
    }
    catch (DataSourceException e) {
      try {
        source.reset();
      } catch (Exception ex) {
        new GarverenGUIError(ex);
      }
      throw e;
    }
  }

  // Raw node list hacking
  protected static NodeList getOutputClones(COM.garveren.HAPI.Node node)
    throws ExceptionGarveren {
    // One entry per instance of the node's home class, in instance-list order, holding that
    // instance's output clone of node.
    NodeList clones = new NodeList();
    NodeList instances = node.getHomeClass().getInstances();
    Iterator i = instances.iterator();
    COM.garveren.HAPI.Node clone;
    while (i.hasNext()) {
      clone = (((COM.garveren.HAPI.InstanceNode)i.next()).getOutput(node));
      clones.add(clone);
    }
    return clones;
  }

  protected static HashMap<COM.garveren.HAPI.InstanceNode, COM.garveren.HAPI.Node> getOutputCloneMap(COM.garveren.HAPI.Node node)
    throws ExceptionGarveren {
    // Same lookup as getOutputClones, keyed by instance node.
    HashMap<COM.garveren.HAPI.InstanceNode, COM.garveren.HAPI.Node> clones = new HashMap<COM.garveren.HAPI.InstanceNode, COM.garveren.HAPI.Node>();
    NodeList instances = node.getHomeClass().getInstances();
    Iterator i = instances.iterator();
    COM.garveren.HAPI.Node clone;
    while (i.hasNext()) {
      COM.garveren.HAPI.InstanceNode instance = (COM.garveren.HAPI.InstanceNode)i.next();
      clone = (instance).getOutput(node);
      clones.put(instance, clone);
    }
    return clones;
  }

  /**
   * Beeps only when a main frame exists and its beep-on-errors preference is on.
   */
  public static void beep() {
    if (Garveren.mainFrame != null && Garveren.mainFrame.preferences.beep_on_errors)
      Toolkit.getDefaultToolkit().beep();
  }

  /**
   * The message reaches the status bar even with beeping turned off, but nothing happens without a
   * main frame.
   */
  public static void beep(String message) {
    if (Garveren.mainFrame != null) {
      beep();
      Garveren.mainFrame.statusBar.write(message);
    }
  }

  /**
   * Copies the selected kinds of layout and documentation data from from to to, matching nodes by
   * name; nodes without a namesake in to are skipped, and the result is true when at least one
   * name matched.
   */
  public static boolean importSettings(
    NetworkModel from, NetworkModel to,
    boolean include_locations, boolean include_docs, boolean include_labels,
    boolean include_sizes, boolean include_groups, boolean include_constraints,
    boolean translate_y)
  throws ExceptionGarveren {
    boolean import_done = false;
    int x_trans = 0, y_trans = 0;
    // The shift is half the size difference: from size (100, 40) and to size (80, 40) give x_trans
    // = -10 and y_trans = 0. to takes from's node size immediately, so the node height read again
    // below for translate_y is from's height.
    if (include_sizes) {
      Point2D fromsize = from.getNodeSize();
      Point2D tosize = to.getNodeSize();
      //translate in the center
      x_trans = (int)((tosize.getX()-fromsize.getX())/2);
      y_trans = (int)((tosize.getY()-fromsize.getY())/2);
      to.setNodeSize(fromsize);
    }
    // Model-level group attributes are copied first, then per-group description, color and name
    // for each comma-separated ID; a null source value is written as null, removing the target's
    // attribute.
    if (include_groups) {
      String color = from.getAttribute("HR_Groups_GroupColors");
      to.setAttribute("HR_Groups_GroupColors", color);
      String names = from.getAttribute("HR_Groups_GroupNames");
      to.setAttribute("HR_Groups_GroupNames", names);
      String groups = from.getAttribute("HR_Groups_UserGroupsNo");
      to.setAttribute("HR_Groups_UserGroupsNo", groups);
      String ids = from.getAttribute("HR_Groups_IDs");
      to.setAttribute("HR_Groups_IDs", ids);
      //get and set individual group colors and names.
      ids = from.getAttribute("HR_Groups_IDs");
      if (ids != null) {
        String[] id_array = ids.split(",");
        for (int i = 0; i < id_array.length; i++) {
          String prefix = "HR_Group_" + id_array[i];
          to.setAttribute(prefix + "_Description", from.getAttribute(prefix + "_Description"));
          to.setAttribute(prefix + "_Color", from.getAttribute(prefix + "_Color"));
          to.setAttribute(prefix + "_Name", from.getAttribute(prefix + "_Name"));
        }
      }
    }
    if (include_docs)
      to.setAttribute("HR_Desc",from.getAttribute("HR_Desc"));
    NodeList nl = from.getNodes();
    int max_y = 0;
    // Mirrors positions vertically: max_y is the largest source y plus the node height, so with
    // source y values 0 and 200 and height 40 they map to 240 and 40.
    if (include_locations && translate_y) {
      Iterator i = nl.iterator();
      while (i.hasNext()) {
        COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)i.next();
        max_y = java.lang.Math.max(max_y, (int)node.getPosition().getY());
      }
      Point2D tosize = to.getNodeSize();
      max_y += tosize.getY();
    }
    // Target constraints are cleared first so only copied ones remain afterwards.
    if (include_constraints)
      clearConstraints(to);
    Iterator i = nl.iterator();
    while (i.hasNext()) {
      COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)i.next();
      COM.garveren.HAPI.Node n2 = to.getNodeByName(n.getName());
      if (n2 != null) {
        if (include_locations) {
          Point2D position = n.getPosition();
          if (translate_y)
            position.setLocation(position.getX()+x_trans, max_y-(position.getY()+y_trans));
          else
            position.setLocation(position.getX()+x_trans, position.getY()+y_trans);
          n2.setPosition(position);
        };
        if (include_labels)
          n2.setLabel(n.getLabel());
        if (include_groups) {
          n2.setAttribute("HR_Grp", n.getAttribute("HR_Grp"));
          n2.setAttribute("HR_Group", n.getAttribute("HR_Group"));
        };
        if (include_docs) {
          n2.setAttribute("HR_Desc", n.getAttribute("HR_Desc"));
        };
        if (include_sizes) {
          n2.setAttribute("HR_NodeSize", n.getAttribute("HR_NodeSize"));
        }
        if (include_constraints) {
          //copy only constraint attributes referring to nodes of the same name
          Iterator i2 = n.getAttributes().iterator();
          while (i2.hasNext()) {
            Attribute a = (Attribute)i2.next();
            String key = a.getKey();
            if (key.indexOf("HR_Constraint_") == 0) {
              // 14 is the length of "HR_Constraint_"; a constraint is copied only when to has a
              // node with the name that follows it.
              String m = key.substring(14);
              if (to.getNodeByName(m) != null)
                n2.setAttribute(key,a.getValue());
            }
          }
        }
        import_done = true;
      }
    }
    return import_done;
  }

  /**
   * Removes every "HR_Constraint_" attribute from every node of to.
   */
  private static void clearConstraints(NetworkModel to) throws ExceptionGarveren {
    NodeList nl = to.getNodes();
    Iterator i = nl.iterator();
    while (i.hasNext()) {
      COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)i.next();
      Iterator ita = n.getAttributes().iterator();
      while (ita.hasNext()) {
        Attribute a = (Attribute)ita.next();
        String key = a.getKey();
        if (key.indexOf("HR_Constraint_") == 0) {
          n.setAttribute(key, null);
        }
      }
    }
  }

  /**
   * Centers w over c using w's preferred size; the offset is clamped to zero before converting to
   * screen coordinates, so a w larger than c lines up with c's top-left corner. c of 400x300 and w
   * of 200x100 give an offset of (100, 100) inside c.
   */
  public static void centerComponent(Component c, Window w) {
    int x = c.getWidth()/2-w.getPreferredSize().width/2;
    int y = c.getHeight()/2-w.getPreferredSize().height/2;
    Point p = new Point(java.lang.Math.max(0, x), java.lang.Math.max(0, y));
    SwingUtilities.convertPointToScreen(p, c);
    w.setLocation(p);
  }

  /**
   * Here the clamp applies after adding c's screen position, so it keeps w on the screen rather
   * than inside c.
   */
  public static void centerComponent(Window c, Window w) {
    int x = c.getWidth()/2-w.getPreferredSize().width/2;
    int y = c.getHeight()/2-w.getPreferredSize().height/2;
    w.setLocation(java.lang.Math.max(0, c.getX()+x), java.lang.Math.max(0, c.getY()+y));
  }

  /**
   * Prefers the right side of c when more than 25 pixels of screen remain there, then shifts left
   * so setComp does not run past the right edge: screen width 1920, c at x 1000 width 400, setComp
   * width 600 gives 1400 - 80 = 1320. Otherwise setComp goes left of c, clamped at 0. Vertically
   * it aligns with c's top, moved up if it would run off the bottom.
   */
  public static void placeNextTo(Component c, Component setComp) {
    Point p = new Point(0,0);
    SwingUtilities.convertPointToScreen(p, c);
    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    int x = 0;
    int y = 0;
    if (size.width - (p.x+c.getWidth()) > 25) {
      x = p.x+c.getWidth();
      x = x+java.lang.Math.min(size.width - (x+setComp.getWidth()),0);
    } else
      x = java.lang.Math.max(0, p.x-setComp.getWidth());
    y = java.lang.Math.max(0, p.y+java.lang.Math.min(size.height - (p.y+setComp.getHeight()),0));
    setComp.setLocation(x,y);
  }

  // A function used to parse a value out of a string formatted in a specific way
  public static double parseDouble(String str, String before, String after) {
    int index1 = str.indexOf(before);
    int index2 = str.indexOf(after);
    index1++;
    str = str.substring(index1,index2);
    str = str.trim();
    return Double.parseDouble(str);
  }

  //Prevents the use of various forbidden characters.
  public static String getLegalName(String prefix, NetworkModel nm) throws ExceptionGarveren {
    char [] chars = prefix.toCharArray();
    for (int i = 0; i < prefix.length(); i++)
      if (!legalChar(chars[i], (i == 0)))
        chars[i] = '_';
    prefix = new String(chars);
    if (nm != null) {
      int count = 2;
      while (nameExists(prefix, nm))
        prefix = new String(chars) + "_" + (count++);
    }
    return prefix;
  }

  private static boolean legalChar(char c, boolean first) {
    if (first)
      return ((c >= 'A' && c <= 'Z') ||
              (c >= 'a' && c <= 'z'));
    else
      return ((c >= '0' && c <= '9') ||
              (c >= 'A' && c <= 'Z') ||
              (c >= 'a' && c <= 'z') ||
              (c == '_'));
  }

  private static boolean nameExists(String prefix, NetworkModel nm) throws ExceptionGarveren {
    return nm.getNodeByName(prefix)!=null;
  }

  /**
   * Opens a shared help panel on a given page next to the window whose component fired the action.
   */
  public static class HelpListener implements ActionListener {
    private String helpPage;
    private HelpPanel hp;

    public HelpListener(HelpPanel hp, String helpPage) {
      this.hp = hp;
      this.helpPage = helpPage;
    }

    /**
     * The page is set on every click; a panel already showing is not moved. Otherwise it goes left
     * of the top-level window, or right of it when that would start within 5 pixels of the left
     * screen edge, and to x = 5 when the right side would run past the screen edge; y follows the
     * window top, reset to 5 near the top or when the panel would overflow the bottom.
     */
    public void actionPerformed(ActionEvent ae) {
      hp.setHelpPage(helpPage);
      if (hp.isVisible()) return;
      Container target = ((JComponent)ae.getSource()).getTopLevelAncestor();
      int y = target.getY();
      int x = target.getX()-hp.getWidth();
      if (x < 5) {
        x = target.getX()+target.getWidth();
        if (x+hp.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width-5)
          x = 5;
      }
      if (y < 5 || y+hp.getHeight() > Toolkit.getDefaultToolkit().getScreenSize().height-5)
        y = 5;
      hp.setLocation(x, y);
      hp.setVisible(true);
    }
  }

  /**
   * An "HR_Node_states" attribute equal to "labels" forces raw labels for any discrete node.
   * Otherwise: labelled nodes give their label, Boolean nodes localized false for state 0 and true
   * for any other, numbered nodes the formatted value, and interval nodes "lo - hi" from bounds i
   * and i+1. Other node kinds yield "".
   */
  protected static String getNodeStateLabel(COM.garveren.HAPI.Node node, int i) throws ExceptionGarveren {
    // if node has a display attribute, returns a string representation of the specified state index accordingly
    String s = node.getAttribute("HR_Node_states");
    if (s != null && s.toLowerCase().trim().equals("labels") && node instanceof COM.garveren.HAPI.DiscreteNode )
      return ((COM.garveren.HAPI.DiscreteNode)node).getStateLabel(i);
    else if (node instanceof LabelledDCNode || node instanceof LabelledDDNode)
      return ((COM.garveren.HAPI.DiscreteNode)node).getStateLabel(i);
    else if (node instanceof BooleanDCNode || node instanceof BooleanDDNode)
      return GarverenGUIConstants.get(i == 0 ? "NODE_PROPERTIES_false" : "NODE_PROPERTIES_true");
    else if (node instanceof NumberedDCNode)
      return printDouble(((NumberedDCNode)node).getStateValue(i));
    else if (node instanceof IntervalDCNode)
      return printInterval(((IntervalDCNode)node).getStateValue(i), ((IntervalDCNode)node).getStateValue(i+1));
    else if (node instanceof NumberedDDNode)
      return printDouble(((NumberedDDNode)node).getStateValue(i));
    else if (node instanceof IntervalDDNode)
      return printInterval(((IntervalDDNode)node).getStateValue(i), ((IntervalDDNode)node).getStateValue(i+1));
    System.err.println("3");
    return "";
  }
  
  /**
   * Lays nodes on a grid floor(sqrt(size)) columns wide: 10 nodes give 3 columns and 4 rows, the
   * last row holding one node. Offsets alternate to stagger the grid: odd rows shift right by 90
   * instead of 50, odd columns down by 50 instead of 30.
   */
  protected static Point layoutNodes(NodeList nodes, int minx, int miny, int distance_right, int distance_down) throws ExceptionGarveren {
    int distance_right_offset = 0;
    int distance_down_offset = 0;

    Point2D np = new Point2D.Float();
    int x = 0;
    int y = 0;
    int n = (int)java.lang.Math.sqrt(nodes.size());
    Iterator i = nodes.iterator();
    while (i.hasNext()) {
      if (x >= n) {
        x = 0;
        y++;
      }
      distance_right_offset = (y + 1)%2==0 ? 90 : 50;
      distance_down_offset = (x + 1)%2==0 ? 50 : 30;
      np.setLocation(minx+x*distance_right+distance_right_offset, miny+y*distance_down+distance_down_offset);
      ((COM.garveren.HAPI.Node)i.next()).setPosition(np);
      x++;
    }
    // Returns the corner just past the last column and the last row used, with the last node's
    // offsets; an empty list returns (minx, miny).
    return new Point(minx+n*distance_right+distance_right_offset, miny+y*distance_down+distance_down_offset);
  }

  /**
   * An empty array returns Integer.MIN_VALUE.
   */
  public static int max(int[] list) {
    int max = Integer.MIN_VALUE;
    for (int i = 0; i < list.length; i++) {
      if (list[i] > max)
        max = list[i];
    }
    return max;
  }

  /**
   * Value text used in data files: labelled nodes give their label, Boolean nodes the literal
   * "false"/"true" (not localized), numbered nodes Double's own text (2 gives "2.0"), and interval
   * nodes one representative number; other node kinds give "N/A".
   */
  public static String getStateName(COM.garveren.HAPI.DiscreteNode tn, int i) throws ExceptionGarveren {
    if (tn instanceof LabelledDCNode)
      return tn.getStateLabel(i);
    else if (tn instanceof BooleanDCNode)
      return i==0?"false":"true";
    else if (tn instanceof NumberedDCNode)
      return ""+((NumberedDCNode)tn).getStateValue(i);
    else if (tn instanceof IntervalDCNode) {
      // [2, 4] gives the midpoint "3.0"; [5, inf) gives 1.001 * 5 = 5.005; (-inf, 10] gives about
      // 9.99; (-inf, inf) gives "0.0".
      IntervalDCNode itn = (IntervalDCNode)tn;
      double d = 0.0;
      // An infinite bound is replaced by a value close to the finite bound
      if (itn.getStateValue(i) == -Domain.INFINITY() &&
          itn.getStateValue(i+1) == Domain.INFINITY()) {
          return "0.0";
      } else if (itn.getStateValue(i) == -Domain.INFINITY()) {
        return ""+0.999*itn.getStateValue(i+1);
      } else if (itn.getStateValue(i+1) == Domain.INFINITY()){
        return ""+1.001*itn.getStateValue(i);
      } else {
        //midpoint
        d = ((IntervalDCNode)tn).getStateValue(i);
        double d2 = ((IntervalDCNode)tn).getStateValue(i+1);
        return ""+(d+d2)/2.0;
      }
    } else
      return "N/A";
  }

  public static boolean showTipWindow(Component c, String title, String text, boolean showAgainSupport) {
    GarverenTipWindow htw = new GarverenTipWindow(title, text, showAgainSupport);
    // Packing first fixes the preferred size that centerComponent uses.
    htw.pack();
    centerComponent(c, htw);
    htw.setVisible(true);
    return htw.showAgain();
  }

  public static String getPassword(Component c, String title) {
    PasswordDialog pwd = new PasswordDialog(title);
    pwd.pack();
    centerComponent(c, pwd);
    pwd.setVisible(true);
    return pwd.getPassword();
  }

  /**
   * Title mode compares titles with case-sensitive String.compareTo. All mode sorts by "HR_Group"
   * first, then by node kind, then by title.
   */
  public static int compareNodes(COM.garveren.HAPI.Node n1, COM.garveren.HAPI.Node n2, int sort) throws ExceptionGarveren {
    int group1, group2;
    switch (sort) {
      case COMPARE_MODE_TITLE:
        String title1 = GarverenGUIUtils.getNodeTitle(n1);
        String title2 = GarverenGUIUtils.getNodeTitle(n2);
        return title1.compareTo(title2);
      case COMPARE_MODE_ALL:
        // A missing or non-integer group counts as -1. Returning group2 - group1 puts higher
        // groups first: groups 2 and 5 give 3, so the group-5 node sorts first and ungrouped nodes
        // come last.
        group1 = group2 = -1;
        try {
          group1 = Integer.parseInt(n1.getAttribute("HR_Group"));
        } catch (Exception e) {}
        try {
          group2 = Integer.parseInt(n2.getAttribute("HR_Group"));
        } catch (Exception e) {}
        if (group1 != group2) {
          return -group1 - -group2;
        }
        // Among the four kinds tested, the order is continuous chance, utility, discrete decision,
        // discrete chance; nodes of the same kind fall through to the title comparison.
        if ((n1 instanceof COM.garveren.HAPI.DiscreteChanceNode) &&
            !(n2 instanceof COM.garveren.HAPI.DiscreteChanceNode)) {
          return 1;
        }
        else if (n1 instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
          if (n2 instanceof COM.garveren.HAPI.DiscreteChanceNode) {
            return -1;
          } else if (!(n2 instanceof COM.garveren.HAPI.DiscreteDecisionNode)) {
            return 1;
          }
        }
        if (n1 instanceof COM.garveren.HAPI.UtilityNode) {
          if (n2 instanceof COM.garveren.HAPI.DiscreteNode) {
            return -1;
          } else if (!(n2 instanceof COM.garveren.HAPI.UtilityNode)) {
            return 1;
          }
        }
        if (n1 instanceof COM.garveren.HAPI.ContinuousChanceNode) {
          if (n2 instanceof COM.garveren.HAPI.DiscreteNode
              || n2 instanceof COM.garveren.HAPI.UtilityNode) {
            return -1;
          } else if (!(n2 instanceof COM.garveren.HAPI.ContinuousChanceNode)) {
            return 1;
          }
        }
        return compareNodes(n1, n2, COMPARE_MODE_TITLE);
      // An unknown mode reports n1 as smaller.
      default:
        return -1;
    }
  }

  /**
   * GUI-node overload; compares the underlying API nodes.
   */
  public static int compareNodes(Node n1, Node n2, int mode) throws ExceptionGarveren {
    return compareNodes(n1.getAPINode(), n2.getAPINode(), mode);
  }

  /**
   * True when some node has "HR_Grp" equal to grp and matches the kind and category filters, where
   * null means any. A non-integer "HR_Grp" throws NumberFormatException, which is not caught here.
   */
  public static boolean isValidNodeGroup(NetworkModel in, int grp, NetworkModel.Kind k, NetworkModel.Category cat) {
    try {
      Iterator nodes = in.getNodes().iterator();
      while (nodes.hasNext()) {
        COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)nodes.next();
        String grp_str = node.getAttribute("HR_Grp");
        if (grp_str != null && Integer.parseInt(grp_str) == grp) {
          if (k != null && node.getKind() != k)
            continue;
          if (cat != null && node.getCategory() != cat)
            continue;
          return true;
        }
      }
    } catch (ExceptionGarveren exc) {
      new GarverenGUIError(exc);
    }
    return false;
  }

  // Builds the model of split over the given nodes, taking the
  // expressions from m.
  public static Model reorderModelNodes(Node split,
    Model m, NodeList nodes) throws ExceptionGarveren {
    // size is the product of the discrete nodes' state counts. offset holds mixed-radix place
    // values with the last node fastest: nodes A (2 states) and B (3 states) give offsets [3, 1]
    // and size 6. For each combined index, the node states are decoded, looked up in m's own node
    // order and the expression found there is kept.
    int size = 1;
    COM.garveren.HAPI.Node[] node_array = new COM.garveren.HAPI.Node[nodes.size()];
    int[] offset = new int[nodes.size()];
    int j = 0;
    for (Iterator i = nodes.iterator(); i.hasNext(); ) {
      COM.garveren.HAPI.Node next = (COM.garveren.HAPI.Node)i.next();
      if (next instanceof COM.garveren.HAPI.DiscreteNode) {
        COM.garveren.HAPI.DiscreteNode n = (COM.garveren.HAPI.DiscreteNode)next;
        size = size * n.getNumberOfStates();
      }
      node_array[j++] = next;
    }
    Vector<Expression> old_expressions = new Vector<Expression>(size);
    if (offset.length == 0) { // no nodes
      old_expressions.setSize(1);
      if (m != null)
        old_expressions.add(0, m.getExpression(0));
    } else {
      // The last node varies fastest, so its place value is 1 and each earlier one multiplies by
      // the state count of the node after it.
      offset[node_array.length-1] = 1;
      for (int i = node_array.length-2; i >= 0; i--) {
        COM.garveren.HAPI.Node o = node_array[i+1];
        if (o instanceof COM.garveren.HAPI.DiscreteNode) {
          int numstates = ((COM.garveren.HAPI.DiscreteNode)o).getNumberOfStates();
          offset[i] = offset[i+1]*numstates;
        }
      }
      // setSize pads with nulls, and add(i, e) inserts rather than replaces, so the padding moves
      // behind the inserted expressions and get(i) below still returns the i-th one.
      old_expressions.setSize(size);
      for (int i = 0; i < size; i++) {
        Map<COM.garveren.HAPI.Node, Integer> indices = buildExpressionID(i, node_array, offset);
        Expression order_i =
          getExpressionFromID(m, indices);
        old_expressions.add(i, order_i);
      }
    }
    // The new model comes from split over nodes; only non-null expressions are copied, so
    // positions without a source expression keep split's defaults.
    Model result = split.getModel(nodes);
    for (int i=0; i<size; ++i) {
      Expression e = old_expressions.get(i);
      if (e!=null)
        try {
          result.setExpression(i,e);
        } catch (Exception exc) {
          new GarverenGUIError(exc);
        }
    }
    return result;
  }

  // Utility functions for manipulation of expressions in Model,
  // in particular when nodes of the Model are reordered.
  private static Map<COM.garveren.HAPI.Node, Integer> buildExpressionID(
    int expressionIndex, COM.garveren.HAPI.Node[] nodes, int[] offset) throws ExceptionGarveren {
    // Decodes a combined index into one state per node: with offsets [3, 1], index 4 gives A = 4 /
    // 3 = 1, remainder 1, so B = 1.
    Map<COM.garveren.HAPI.Node, Integer> result = new HashMap<COM.garveren.HAPI.Node, Integer>();
    for (int i = 0; i < nodes.length; i++) {
      result.put(nodes[i], new Integer(expressionIndex/offset[i]));
      expressionIndex = expressionIndex%offset[i];
    }
    return result;
  }

  /**
   * Rebuilds m's own index by walking its nodes from last to first, adding state times place
   * value. m over (B, A) with 3 and 2 states and map A = 1, B = 1 gives 1 * 1 + 1 * 2 = 3. A node
   * missing from the map counts as state 0 but still scales the place value; a null m yields null.
   */
  private static Expression getExpressionFromID(
    Model m, Map<COM.garveren.HAPI.Node, Integer> expressionID) throws ExceptionGarveren {
    if (m==null)
      return null;
    int index = 0;
    int offset = 1;
    NodeList nodeList = m.getNodes();
    for (ListIterator li=nodeList.listIterator(nodeList.size());
         li.hasPrevious();) {
      COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)li.previous();
      Integer state = (Integer)expressionID.get(n);
      if (state!= null) {
        index += state.intValue() * offset;
      }
      if (n instanceof COM.garveren.HAPI.DiscreteNode)
        offset *= ((COM.garveren.HAPI.DiscreteNode)n).getNumberOfStates();
    }
    return m.getExpression(index);
  }

  /**
   * "HR_NodeSize" is read as "(w,h)", e.g. "(120.0,45.0)" gives 120x45 after truncation; without
   * it the home model's default node size is used.
   */
  public static Dimension getNodeSize(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
    String capsize = n.getAttribute("HR_NodeSize");
    if (capsize != null) {
      return new Dimension((int)parseDouble(capsize, "(", ","),(int)parseDouble(capsize, ",", ")"));
    } else {
      Point2D np = n.getHome().getNodeSize();
      return new Dimension((int)np.getX(), (int)np.getY());
    }
  }
  
  /**
   * Returns the home directory plus "htmlhelp" and a trailing separator, e.g. "/opt/g" becomes
   * "/opt/g/htmlhelp/", or null when no home is known.
   */
  public static String getHtmlHelpDir() {
          String garverenHome = Garveren.mainFrame.getGarverenHome();
          if (System.getProperty("mrj.version") != null) {
          	// MAC OS X
            String apploc = ClassLoader.getSystemClassLoader().getResource("icons/empty.gif").toString();
            // Keeps the path from the first '/' up to the bundle's ".app/Contents", appends
            // "Resources/" and turns "%20" back into spaces; other URL escapes stay as they are.
            apploc = apploc.substring(apploc.indexOf("/"),apploc.indexOf(".app/Contents"))+".app/Contents/Resources/";
            garverenHome = apploc.replaceAll("%20"," ");
          }
          if (garverenHome == null || garverenHome.length() == 0) {
          	return null;
          } else {
        	// A separator is added only when the home path does not already end with one.
        	String delim = System.getProperty("file.separator");
	        if (!garverenHome.substring(garverenHome.length() - 1).equals(delim))
	          garverenHome += delim;
	        return garverenHome+"htmlhelp"+delim;
          }
  }
  
  /**
   * Draws text horizontally with a one-pixel margin into an offscreen image, grabs its pixels and
   * writes them transposed, so the result is turned a quarter turn counter-clockwise and reads
   * bottom to top. Returns null without font metrics; Component.createImage also returns null when
   * c is not displayable.
   */
  public static Image createRotatedImage(Component c, String text, FontMetrics fontMetrics, Font font, Color background, Color foreground) {
  	if (fontMetrics == null)
  		return null;
  	int newWidth = fontMetrics.stringWidth(text)+2;
  	int newHeight = fontMetrics.getMaxAscent()+fontMetrics.getMaxDescent()+2;
  	Image intImg = c.createImage(newWidth, newHeight);
  	Graphics tmpGC = intImg.getGraphics();
  	tmpGC.setColor(background);
  	tmpGC.fillRect(0, 0, newWidth, newHeight);
  	tmpGC.setColor(foreground);
  	tmpGC.setFont(font);
  	tmpGC.drawString(text, 1, fontMetrics.getMaxAscent()+1);
  	tmpGC.dispose();
  	int[] tmpPixels = new int[newWidth*newHeight];
  	PixelGrabber tmpPG = new PixelGrabber(intImg, 0, 0, newWidth, newHeight, tmpPixels, 0, newWidth);
  	try {
  		tmpPG.grabPixels();
  	} catch (InterruptedException ie) {
  	}
  	int[] newPixels = new int[newWidth*newHeight];
  	// New pixel (row j, column i) takes old pixel (row i, column width-1-j): the old right edge
  	// becomes the new top row and the old top row becomes the new left column.
  	for (int i = 0; i < newHeight; i++) {
  		for (int j = 0; j < newWidth; j++) {
  			int newIndex = j*newHeight + i;
  			int oldIndex = i*newWidth + (newWidth-j)-1;
  			newPixels[newIndex] = tmpPixels[oldIndex];
  		}
  	}
  	// The new image swaps dimensions: its width is the old height and its scan line is newHeight
  	// pixels long.
  	intImg = c.createImage(new MemoryImageSource(newHeight, newWidth, ColorModel.getRGBdefault(), newPixels, 0, newHeight));
  	// Waits until the memory image is fully produced so callers can draw it at once; interruptions
  	// are ignored.
  	MediaTracker tmpMT = new MediaTracker(c);
  	tmpMT.addImage(intImg, 0);
  	try {
  		tmpMT.waitForAll();
  	} catch (InterruptedException ie) {
  	}
  	return intImg;
  }
  
  /**
   * Candidates come from first_node's model. Excluded are first_node and second_node themselves,
   * nodes that are not consistent with second_node, nodes for which first_node reports a directed
   * path, and nodes already parents of first_node. The list is returned sorted.
   */
  public static LinkedList<Node> nominateReplacementParents(Node first_node, Node second_node) {
  	LinkedList<Node> replacement_parents = new LinkedList<Node>();
  	try {
  		NetworkPanel np1 = first_node.panel;
  		NodeList current_parents = ((Node)first_node).getAPINode().getParents();
  		for (Iterator<COM.garveren.HAPI.Node> nl_it = np1.getHome().getNodes().iterator(); nl_it.hasNext(); ) {
  			boolean legal = true;
  			COM.garveren.HAPI.Node next = (COM.garveren.HAPI.Node)nl_it.next();
  			if (next.equals(first_node.getAPINode()))
  				legal = false;
  			if (next.equals(second_node.getAPINode()))
  				legal = false;
  			if (!second_node.consistentWith(np1.getNode(next)))
  				legal = false;
  			if (first_node.directedPath(np1.getNode(next)))
  				legal = false;
  			if (current_parents.contains(next))
  				legal = false;
  			if (legal)
  				replacement_parents.add(np1.getNode(next));
  			Collections.sort(replacement_parents);
  		}
  		return replacement_parents;
  	} catch (Exception e) {
  	  new GarverenGUIError(e);
  	  return replacement_parents;
  	} finally {
  		return replacement_parents;
  	}
  }
  
  /**
   * Collects parents by scanning the panel's link list for links into node, recursing from each
   * newly found parent; each recursive call starts with its own empty set.
   */
  public static HashSet<Node> getAllAncestors(GarverenProjectFrame dvt_frame, Node node) {
  	HashSet<Node> parents = new HashSet<Node>();
  	NetworkPanel np = dvt_frame.getNetworkPanel();
  	
  	Iterator linkIt = np.linkList.iterator();
    while (linkIt.hasNext()) {
    	Link tmpLink = (Link) linkIt.next();
    	if (tmpLink.child == node) {
    		if (!parents.contains(tmpLink.parent)) {
    		  parents.add(tmpLink.parent);
    		  parents.addAll(getAllAncestors(dvt_frame, tmpLink.parent));
    		}
    	}
    }
    
    return parents;
  }
  
  /**
   * Collects the panel's CDVT links and orders them so upstream links come first. For each link,
   * evidence on the parent sets the child's state directly; otherwise, when the child has no
   * evidence of its own, the child's table is recomputed from the parent through doPMI without
   * adding another link.
   */
  public static void propagateAllCDVTLinks(GarverenProjectFrame dvt_frame) {
  	NetworkPanel np = dvt_frame.getNetworkPanel();
    BeliefBarPanel beliefBarPanel = dvt_frame.getBeliefBarPanel();
    
    ArrayList<CDVTLink> cdvtLinkList = new ArrayList<CDVTLink>();
    
    for (Iterator it = np.linkList.iterator(); it.hasNext(); ) {
    	Link l = (Link) it.next();
    	if (l instanceof CDVTLink)
    	  cdvtLinkList.add((CDVTLink)l);
    }
    // Sort the list of links so each link originates at a node which does not have a descendant in the list.
    ArrayList<CDVTLink> sortedLinkList = new ArrayList<CDVTLink>();
    try {
    	for (Iterator<CDVTLink> it = cdvtLinkList.iterator(); it.hasNext(); ) {
    		CDVTLink nextLink = (CDVTLink)it.next();
    		int sorted_idx = 0;
    		// The new link goes after the last placed link whose child is an ancestor of its
    		// parent. With links B to C and A to B inserted in that order, C is no ancestor of A,
    		// so A to B lands at index 0, ahead of B to C.
    		for (int i = 0; i < sortedLinkList.size(); i++) {
    			// Insert after the last link whose child is an ancestor of this link's parent.
    			if (getAllAncestors(dvt_frame, nextLink.parent).contains(sortedLinkList.get(i).child)) 
    				sorted_idx = i + 1;
    		}
    		sortedLinkList.add(sorted_idx, nextLink);
    	}

      for (Iterator it2 = sortedLinkList.iterator(); it2.hasNext(); ) {
      	CDVTLink l = (CDVTLink) it2.next();
      	if (beliefBarPanel.getDomainNodeFor(l.parent.getAPINode()).evidenceIsEntered()) {
      		GarverenGUIUtils.setDCStateFromCC(l.child, l.parent, dvt_frame);
      	} else if (!beliefBarPanel.getDomainNodeFor(l.child.getAPINode()).evidenceIsEntered()) {
      		GarverenGUIUtils.doPMI(dvt_frame, l.parent, l.child, false);
      	}
      }
    } catch (ExceptionGarveren exc) {
  	  new GarverenGUIError(exc.getMessage());
  	}
  }

	/**
	 * Picks the interval holding the continuous node's entered value, selects it, and propagates
	 * the belief-bar domain with the configured concurrency settings.
	 */
	public static void setDCStateFromCC(Node DCNode, Node CCNode, GarverenProjectFrame f) throws ExceptionGarveren {

		BeliefBarPanel bbp = f.getBeliefBarPanel();
		IntervalDCNode dcAPI = (IntervalDCNode)bbp.getDomainNodeFor(DCNode.getAPINode());
		COM.garveren.HAPI.ContinuousChanceNode ccAPI = (COM.garveren.HAPI.ContinuousChanceNode)bbp.getDomainNodeFor(CCNode.getAPINode());
		
		double ccValue = ccAPI.getEnteredValue();
		int state = 0;
		int n = dcAPI.getNumberOfStates();
		// Bounds are inclusive at both ends and later states win, so a value on a shared bound
		// picks the upper interval: bounds 0, 5, 10 and value 5 give state 1. A value outside
		// every interval leaves state 0.
		for (int i = 0; i < n; i++) {
			if (ccValue >= dcAPI.getStateValue(i) && ccValue <= dcAPI.getStateValue(i+1)) {
				state = i;
			}
		}
		dcAPI.selectState(state);
		Domain d = bbp.getDomain();
		GarverenGUIUtils.configureDomain(d);
		d.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
		bbp.propagateIfNecessary();
    bbp.repaint();
    // Repaints the desktop's currently selected internal frame, which must be a
    // GarverenProjectFrame.
    JInternalFrame jif = f.guiFrame.desktop.getSelectedFrame();
    ((GarverenProjectFrame)jif).getNetworkPanel().repaint();
	}

  /**
   * The interval node becomes the child only when node1 is an IntervalDCNode; otherwise node2 is
   * taken as child without a check. Returns false when the child has a directed path to the parent
   * or already carries "HR_CDVT_parent"; otherwise the link is added, the panel repainted and the
   * child's table hidden.
   */
  public static boolean addPMI(GarverenProjectFrame f, Node node1, Node node2) throws ExceptionGarveren {
    NetworkPanel np = f.getNetworkPanel();
    
    Node chinode = null;
    Node parnode = null;
    Link link = null;
    
    // The PMI child is always the interval node
    if (node1.getAPINode() instanceof IntervalDCNode) {
      chinode = node1;
      parnode = node2;
    } else {
      chinode = node2;
      parnode = node1;
    }
    
    if (chinode.directedPath(parnode)) {
      return false;
    }
    
    // Enforce only one cdvt parent.
    if (chinode.getAPINode().getAttribute("HR_CDVT_parent") == null) {
      link = new CDVTLink(parnode, chinode);
      np.linkList.add(link);
      np.repaint();
      chinode.hideTable();
      return true;
    } else {
      return false;
    }
  }
	
	/**
	 * Builds a scratch domain to turn a continuous node's distribution into a table for an
	 * interval node, copies the result into the belief-bar domain's interval node and deletes the
	 * scratch domain. With refreshPanel set, a CDVT link is also added and propagation goes
	 * through the belief-bar panel; otherwise the old domain is propagated directly.
	 */
	public static void doPMI(GarverenProjectFrame dvt_frame, Node node1, Node node2, boolean refreshPanel) throws ExceptionGarveren {
		Domain d = null;
		try {
		  NetworkPanel np = dvt_frame.getNetworkPanel();
		  COM.garveren.HAPI.Node node1API = node1.getAPINode();
		  COM.garveren.HAPI.Node node2API = node2.getAPINode();
		  
			BeliefBarPanel bbp = dvt_frame.getBeliefBarPanel();
	    Domain dOld = bbp.getDomain();

	    // Scratch domain; d is reset to null once deleted, so the finally block deletes it only
	    // when an error interrupted the work.
	    d = new Domain();

	    Domain.Equilibrium e = Domain.H_EQUILIBRIUM_SUM;
	    Domain.EvidenceMode em = Domain.H_EVIDENCE_MODE_NORMAL;

	    // Nodes of the belief bar panel's domain
	    IntervalDCNode int_node = null;
	    // The corresponding GUI nodes
	    Node intGUI_node = null;
	    Node chinGUI_node = null;

	    COM.garveren.HAPI.ContinuousChanceNode chin_node = null;
	    if (node1API instanceof IntervalDCNode) {
	      int_node = (IntervalDCNode)bbp.getDomainNodeFor(node1API);
	      intGUI_node = node1;
	    } else {
	      int_node = (IntervalDCNode)bbp.getDomainNodeFor(node2API);
	      intGUI_node = node2;
	    }
	    
	    if (node1API instanceof COM.garveren.HAPI.ContinuousChanceNode) {
	      chin_node = (COM.garveren.HAPI.ContinuousChanceNode)bbp.getDomainNodeFor(node1API);
	      chinGUI_node = node1;
	    } else {
	      chin_node = (COM.garveren.HAPI.ContinuousChanceNode)bbp.getDomainNodeFor(node2API);
	      chinGUI_node = node2;
	    }

	    // Create a duplicate intervalDCNode on the new Domain
	    IntervalDCNode new_node = new IntervalDCNode(d);
	    new_node.setNumberOfStates(int_node.getNumberOfStates());
	    // An interval node with n states has n+1 bounds, hence the inclusive loop.
	    for (int i = 0; i <= int_node.getNumberOfStates(); i++) {
	    	new_node.setStateValue(i,int_node.getStateValue(i));
	    }

	    Table table = chin_node.getDistribution();

	    // dpar gets one state per entry of chin_node's distribution table, with that entry's data
	    // as its own table value; new_node gets one model expression per dpar state.
	    NumberedDCNode dpar = new NumberedDCNode(d);

	    // Add an intermediate discrete node (dpar) for each
	    // conditional distribution of chin_node
	    int numStates = table.getSize();
	    dpar.setNumberOfStates(numStates);
	    new_node.addParent(dpar);
	    NodeList nl = new NodeList();
	    nl.add(dpar);
	    Model m = new Model(new_node, nl);

	    //Fill table and model of new node
	    for (int i=0; i<numStates; i++) {
	    	dpar.setStateValue(i,i);
	    	dpar.getTable().setDataItem(i,table.getDataItem(i));
	    	// A zero variance gives a constant mean expression instead of a normal distribution.
	    	double mean = table.getMean(i,chin_node);
	    	double var = table.getVariance(i,chin_node);
	    	NumberExpression mean_expr = new NumberExpression(mean);
	    	NumberExpression var_expr = new NumberExpression(var);
	    	Expression exp = null;
	    	if (var != 0.0) {
    	    	NormalDistribution exp2 = new NormalDistribution(mean_expr, var_expr);
    	    	exp = exp2;
	    	} else {
	    		exp = mean_expr;
	    	}
	    	m.setExpression(i,exp);
	    }
	    // generateTable fills new_node's table from the model over its intervals.
	    new_node.generateTable();

	    // After the edge is reversed new_node has no parent left, so once dpar is deleted its
	    // table covers new_node alone and can be copied into int_node.
	    new_node.reverseEdge(dpar);
	    dpar.delete();

	    table = int_node.getTable();
	    table.setData(new_node.getTable().getData());

	    d.delete();
	    d = null;
	    
	    if (refreshPanel) {
          CDVTLink l = new CDVTLink(chinGUI_node, intGUI_node);
          np.linkList.add(l);
	    }

	    // The old domain is configured before either propagation path.
	    GarverenGUIUtils.configureDomain(dOld);
	    if (!refreshPanel) {
	      dOld.propagate(e, em);
	      bbp.propagateIfNecessary();
	    } else {
	        bbp.propagate(e, em);
	    }
        bbp.repaint();
        JInternalFrame jif = dvt_frame.guiFrame.desktop.getSelectedFrame();
        ((GarverenProjectFrame)jif).getNetworkPanel().repaint();
		}
		catch (ExceptionGarveren e) {
			e.printStackTrace();
			// The exception is printed and rethrown unchanged; the finally block then removes a
			// scratch domain left by the failure.
			throw e;
		}
		finally {
			if (d != null)
				d.delete();
		}
	}

  /**
   * Adds one case to dEvidence holding the evidence currently entered; nodes without evidence stay
   * unset in that case. Errors are reported, not thrown.
   */
  public static void createCaseFromEnteredEvidence(Domain dEvidence) {
    try {
    int caseIndex =  dEvidence.newCase();
    Iterator nodeList = dEvidence.getNodes().iterator();
    COM.garveren.HAPI.Node tmpNode;
    while (nodeList.hasNext()) {
      tmpNode = (COM.garveren.HAPI.Node)nodeList.next();
      if (tmpNode instanceof COM.garveren.HAPI.DiscreteNode) {
        COM.garveren.HAPI.DiscreteNode tmpDCNode = (COM.garveren.HAPI.DiscreteNode)tmpNode;
        if (tmpDCNode.evidenceIsEntered()) {
          int intStates = tmpDCNode.getNumberOfStates();
          for (int i = 0; i < intStates; i++) {
            // Only the first state with a positive finding is recorded, so evidence spread over
            // several states records its lowest-index one.
            if (tmpDCNode.getEnteredFinding(i) > 0.0) {
              tmpDCNode.setCaseState(caseIndex, i);
              break;
            }
          }
        }
      } else if (tmpNode instanceof COM.garveren.HAPI.ContinuousChanceNode) {
        COM.garveren.HAPI.ContinuousChanceNode tmpDCNode = (COM.garveren.HAPI.ContinuousChanceNode)tmpNode;
        if (tmpDCNode.evidenceIsEntered()) {
          tmpDCNode.setCaseValue(caseIndex,tmpDCNode.getEnteredValue());
        }
      }
    }
        }
        catch (ExceptionGarveren e) {
          new GarverenGUIError(e);
        }
  }

  /**
   * With numNodesPerCase 0 the work goes to simulateMCAR. Otherwise all discrete nodes are sampled
   * for every case first, then values are blanked in rounds that each pick one target node and a
   * random condition on other nodes, until the target count of missing values is reached. Results
   * go to a CSV file, or into simDomain's case set when outputFile is null.
   */
  public static void simulateMAR(Domain simDomain, File outputFile, int numCases, int perMissing, int numNodesPerCase, boolean markUnknown) {
    PrintWriter out = null;
    try {
    	
    	if (numNodesPerCase == 0) {
    		simulateMCAR(simDomain, outputFile, numCases, perMissing, markUnknown);
    		return;
    	}
    	
      NodeList allNodes = simDomain.getNodes();
      NodeList nodes = new NodeList();
      
      Iterator it_nodes = allNodes.iterator();
      
      while (it_nodes.hasNext()) {
      	COM.garveren.HAPI.Node currentNode = (COM.garveren.HAPI.Node) it_nodes.next();
      	boolean isDiscrete = false;
      	if (currentNode instanceof COM.garveren.HAPI.DiscreteNode)
      		isDiscrete = true;
      	if (isDiscrete)
      		nodes.add(currentNode);
      }
      
      // Indexed [node][case]; -1 marks a value made missing.
      int[][] sampledStates = new int[nodes.size()][numCases];
      long numMissing = 0;

      // E.g. 10 nodes, 200 cases and 5 percent give a target of 100 missing values.
      long targetNumMissing = (long)(nodes.size() * numCases * (perMissing/100.0));

      // Each non-target node joins a round's condition with this probability, so numNodesPerCase
      // is the expected condition size: 3 of 10 nodes gives 0.3 each.
      double pNodeMissInf = numNodesPerCase/(double)nodes.size();
      Random random = new Random();
      // The seed is truncated to int before seeding simDomain's own generator.
      int seed = (int)random.nextLong();
      simDomain.seedRandom(seed);
      
      GarverenGUIUtils.configureDomain(simDomain);
      simDomain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
      
      for (int caseNum = 0; caseNum < numCases; caseNum++) {
      	simDomain.simulate();
        int i = 0;
        Iterator iter = nodes.iterator();
        while (iter.hasNext()) {
          COM.garveren.HAPI.DiscreteNode n = (COM.garveren.HAPI.DiscreteNode)iter.next();
          sampledStates[i++][caseNum] = n.getSampledState();
        }
      }
      
      LinkedList<NodeInstantiation> dropNodes = new LinkedList<NodeInstantiation>();
      double missProb = 0;
      
      // Each round redraws a target node and a non-empty set of other nodes with random states,
      // retrying until at least one is chosen.
      while (numMissing < targetNumMissing) {
      	int toromm = Math.abs(random.nextInt()%nodes.size());
      	dropNodes.clear();
      	while (dropNodes.size() == 0) {
          int i = 0;
          Iterator iter = nodes.iterator();
          while (iter.hasNext()) {
            COM.garveren.HAPI.DiscreteNode currentNode = (COM.garveren.HAPI.DiscreteNode)iter.next();
            if (Math.random() < pNodeMissInf) {
              if (i != toromm) {
            	  dropNodes.add(new NodeInstantiation(i,Math.abs(random.nextInt()%currentNode.getNumberOfStates())));
              }
            }
          	i++;
          }
      	}
      	
      	// In every case where all conditioning nodes hold their chosen states and the target is
      	// not yet missing, the target is blanked with probability 1 - missProb. A conditioning
      	// node already blanked in a case holds -1 there and never matches.
      	missProb = Math.random();
      	for (int caseNum = 0; caseNum < numCases; caseNum++) {
      		boolean allEq = true;
      		NodeInstantiation nextNodeInst;
      		Iterator dnIt = dropNodes.iterator();
      		while (dnIt.hasNext()) {
      			nextNodeInst = (NodeInstantiation) dnIt.next();
      			allEq = allEq && (sampledStates[nextNodeInst.nodeNumber][caseNum] == nextNodeInst.stateIndex);
      		}
      		if (allEq && sampledStates[toromm][caseNum] >= 0) {
      			double rand = Math.random();
      			if (missProb < rand) {
      				sampledStates[toromm][caseNum] = -1;
      				numMissing++;
      			}
      		}
      	}
      }
      
      boolean first;
      
      out = null;
      // The header row lists node names in the same order as the value columns.
      if (outputFile != null) {
	      out = new PrintWriter(outputFile, "UTF-8");
        first = true;
        for (Iterator ni = nodes.iterator(); ni.hasNext(); ) {
          COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)ni.next();
          if (first)
            first = false;
          else {
            out.print(",");
          }
          out.print(n.getName());
        }
        out.println("");
      }
      for (int caseNum = 0; caseNum < numCases; caseNum++) {
      	first = true;
      	int i = 0;
      	int cIndex = -1;
      	// Without an output file each simulated row becomes a new case in simDomain, and only
      	// values that survived blanking are set.
      	if (outputFile == null)
      	  cIndex = simDomain.newCase();
        Iterator ni = nodes.iterator();
        while (ni.hasNext()) {
          COM.garveren.HAPI.DiscreteNode n = (COM.garveren.HAPI.DiscreteNode)ni.next();
          String strStateName;
          if (sampledStates[i][caseNum] >= 0) {
          	strStateName = getStateName(n, sampledStates[i][caseNum]);
            if (!markUnknown && n instanceof LabelledDCNode)
              strStateName = "\""+strStateName+"\"";
            if (outputFile == null)
              n.setCaseState(cIndex, sampledStates[i][caseNum]);
          }
          else {
            // Missing values print as "N/A" when markUnknown is set, otherwise as empty fields;
            // labelled states are quoted only when markUnknown is off.
            strStateName = markUnknown ? "N/A" : "";
          }
	      if (outputFile != null) {
	        if (!first) {
	      	  out.print(","+strStateName);
	        }
	        else {
		      out.print(strStateName);
		      first = false;
	        }
          }
          i++;
        }
        if (outputFile != null) {
	      out.println("");
        }
      }

      if (outputFile != null)
          out.close();
    }
    catch (ExceptionGarveren e) {
      new GarverenGUIError(e.getMessage());
    }
    catch (IOException e) {
      new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
    }
    catch (Exception e) {
      new GarverenGUIError(e);
    }
    finally {
      if (out != null)
        out.close();
    }
  }
  /**
   * A conditioning choice for simulateMAR: position of a node in its node list and the state it
   * must hold.
   */
  private static class NodeInstantiation {
  	public int nodeNumber;
  	public int stateIndex;
  	
  	public NodeInstantiation(int nodeNumberIn, int stateIndexIn) {
  		nodeNumber = nodeNumberIn;
  		stateIndex = stateIndexIn;
  	}
  }
  
  /**
   * Samples discrete and continuous nodes and drops each value independently with probability
   * perMissing percent, writing CSV rows or, without a file, cases in simDomain. Missing values
   * and quoting follow simulateMAR.
   */
  public static void simulateMCAR(Domain simDomain, File outputFile, int numCases, int perMissing, boolean markUnknown) {
    PrintWriter out = null;
  	try {
      NodeList allNodes = simDomain.getNodes();
      NodeList nodes = new NodeList();
      
      Iterator it_nodes = allNodes.iterator();
      
      while (it_nodes.hasNext()) {
      	COM.garveren.HAPI.Node currentNode = (COM.garveren.HAPI.Node) it_nodes.next();
      	boolean isDiscrete = false;
      	if (currentNode instanceof COM.garveren.HAPI.DiscreteNode || currentNode instanceof COM.garveren.HAPI.ContinuousChanceNode)
      		isDiscrete = true;
      	if (isDiscrete)
      		nodes.add(currentNode);
      }
      
      out = null;

      // The header is written before simulation, with node names in column order.
      if (outputFile != null) {
	      out = new PrintWriter(outputFile, "UTF-8");
	      String str_sep = "";
	      for (Iterator ni = nodes.iterator(); ni.hasNext(); ) {
	        COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)ni.next();
	        out.print(str_sep);
	       out.print(n.getName());
	        str_sep = ",";
	      }
	      out.println("");
      }
      
      Random random = new Random();
      int seed = (int)random.nextLong();
      simDomain.seedRandom(seed);
      
      GarverenGUIUtils.configureDomain(simDomain);
      simDomain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
      
      for (int caseNum = 0; caseNum < numCases; caseNum++) {
      	String str_sep = "";
      	String strSimState;
      	simDomain.simulate();
      	int cIndex = -1;
      	if (outputFile == null)
      	  cIndex = simDomain.newCase();
      	int tmpInt;
      	double tmpDouble;
      	Iterator ni = nodes.iterator();
        while (ni.hasNext()) {
          COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)ni.next();
          tmpInt = -1;
          tmpDouble = 0.0;
          if (n instanceof COM.garveren.HAPI.DiscreteNode) {
          	strSimState = getStateName((COM.garveren.HAPI.DiscreteNode)n, ((COM.garveren.HAPI.DiscreteNode)n).getSampledState()); 
            tmpInt = ((COM.garveren.HAPI.DiscreteNode)n).getSampledState();
          } else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
          	tmpDouble = ((COM.garveren.HAPI.ContinuousChanceNode)n).getSampledValue();
          	strSimState = ""+tmpDouble;
          } else {
        	break;
          }
          // (int)(random * 100) is uniform over 0..99, so perMissing 20 drops exactly when the
          // draw is 0..19, a 20 percent chance.
          int missRand = (int)(Math.random()*100.0);
          String strStateCase;
          if (missRand < perMissing) {
            strStateCase = markUnknown?"N/A":"";
          }
          else {
            strStateCase = strSimState;
            // Labelled states are quoted only when markUnknown is off; without an output file,
            // surviving values are stored as case states or case values by node kind.
            if (!markUnknown && ((n instanceof LabelledDCNode)))
              strStateCase = "\""+strStateCase+"\"";
            if (outputFile == null) {
              if (n instanceof COM.garveren.HAPI.DiscreteNode) {
                ((COM.garveren.HAPI.DiscreteNode)n).setCaseState(cIndex, tmpInt);
            }
            else
            	((COM.garveren.HAPI.ContinuousChanceNode)n).setCaseValue(cIndex, tmpDouble);
            }
          }
          String strToPrint = str_sep + strStateCase;
	      if (outputFile != null) {
            out.print(strToPrint);
          }
          str_sep = ",";
        }
	    if (outputFile != null) {
	      out.println("");
    	}
          
      }
      if (outputFile != null)
        out.close();
    	
    }
    catch (ExceptionGarveren e) {
      new GarverenGUIError(e.getMessage());
    }
    catch (IOException e) {
      new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
    }
    catch (Exception e) {
      new GarverenGUIError(e);
    }
    finally {
      if (out != null)
        out.close();
    }
  }
  
  /**
   * Maps the model's infinity sentinel to "inf"/"-inf"; other values use Double's own text.
   */
  public static String printInf(double toPrint) {
  	if (toPrint == NetworkModel.INFINITY())
  		return "inf";
  	else if (toPrint == -NetworkModel.INFINITY())
  		return "-inf";
  	else
  		return ""+toPrint;
  }
  
  /**
   * Queued onto the event dispatch thread by pauseEventQueue. Clearing threadResume tells the
   * polling caller that the queue is now held; the thread then waits on this object until
   * resumeEventQueue sets the flag and notifies, and while it waits no other event is dispatched.
   */
  private static class ThreadBreaker implements Runnable {
  	public synchronized void run() {
      threadResume = false;
  	  while (!threadResume) {
  	  	try {
          wait();
  	  	} catch (Exception exc) {}
  	  }
  	  // After release, every pending event is taken off the queue; ComponentEvents are dropped and
  	  // the rest are posted again in their original order.
  	  EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
  	  AWTEvent ev_next;
  	  LinkedList<AWTEvent> lastEvents = new LinkedList<AWTEvent>();
  	  while (eventQueue.peekEvent() != null) {
  	  	try {
  	      ev_next = eventQueue.getNextEvent();
  	      if (!(ev_next instanceof ComponentEvent))
  	        lastEvents.add(ev_next);
  	    } catch (Exception e1) {
  	    }
  	  }
  	  Iterator<AWTEvent> it = lastEvents.iterator();
  	  while (it.hasNext()) {
  	  	eventQueue.postEvent(it.next());
  	  }
  	}
  }
  /**
   * True means the queue runs freely: pauseEventQueue waits for it to become false and
   * ThreadBreaker waits for it to become true again. volatile lets each thread see the other's
   * write while polling.
   */
  private static volatile boolean threadResume = true;
  /**
   * Lock that keeps one pause or resume step running at a time.
   */
  private static String tbMutexObj = "abc";
  /**
   * Breaker from the last pause; resumeEventQueue notifies it.
   */
  private static ThreadBreaker tb = null;
  
  /**
   * Blocks the caller until the event dispatch thread is held inside a ThreadBreaker.
   */
  public static void pauseEventQueue() {
  	synchronized (tbMutexObj) {
  	  // Only callers off the event dispatch thread may pause: on that thread the queued breaker
  	  // could never run while the caller polled, and the loop would not end. A second pause while
  	  // already paused does nothing.
  	  if (!SwingUtilities.isEventDispatchThread() && threadResume) {
  	    tb = new ThreadBreaker();
  	    SwingUtilities.invokeLater(tb);
  	  
        while (threadResume) { // Wait until the ThreadBreaker blocks the event queue
          try {
            Thread.sleep(10);
          } catch (Exception e) {
          }
        }
  	  }
  	}
  }
  
  /**
   * Sets the flag and wakes the breaker, which then reposts the pending events.
   */
  public static void resumeEventQueue() {
  	synchronized (tbMutexObj) {
  	  threadResume = true;
  	  try {
  	    // notify needs tb's monitor, hence the synchronized block; when no pause has happened tb
  	    // is null, and the resulting exception is caught.
  	    synchronized (tb) {
  	      tb.notify();
  	    }
  	  } catch (Exception exc) {}

      while (!threadResume) {
        try {
          Thread.sleep(10);
        } catch (Exception e) {
        }
      }
  	}
  }
  
  /**
   * Applies the concurrency level and grain size from preferences; a null domain is ignored.
   * Called before each propagation and simulation in this class.
   */
  public static void configureDomain(Domain theDomain) throws ExceptionGarveren {
  	if (theDomain != null) {
      theDomain.setConcurrencyLevel(Garveren.mainFrame.preferences.level_of_concurrency);
      theDomain.setGrainSize(Garveren.mainFrame.preferences.grain_size);
  	}
  }


  protected static Double average(COM.garveren.HAPI.DiscreteChanceNode node, NetworkPanel panel, boolean showInStatus) {
    return average(node, panel, showInStatus, null);
    }
  /**
   * Dispatches by node kind; nodes that are neither interval nor numbered give NaN.
   */
  protected static Double average(COM.garveren.HAPI.DiscreteChanceNode node, NetworkPanel panel, boolean showInStatus, String nodeName) {
    if (node instanceof IntervalDCNode) {
      return average((IntervalDCNode)node, panel, showInStatus, nodeName);
    }
    else if (node instanceof NumberedDCNode) {
      return average((NumberedDCNode)node, panel, showInStatus, nodeName);
    }
    else {
      return Double.NaN;
    }
  }

  /**
   * Same dispatch as average; other node kinds give NaN.
   */
  protected static Double variance(COM.garveren.HAPI.DiscreteChanceNode node, NetworkPanel panel) {
    if (node instanceof IntervalDCNode) {
      return variance((IntervalDCNode)node, panel);
    }
    else if (node instanceof NumberedDCNode) {
      return variance((NumberedDCNode)node, panel);
    }
    else {
      return Double.NaN;
  }
  }

  /**
   * Expected value over states, each represented by its midpoint and weighted by its belief:
   * bounds 0, 2, 4 with beliefs 0.25 and 0.75 give 1 * 0.25 + 3 * 0.75 = 2.5. panel must be
   * non-null even when nothing is shown, since precision is read from it.
   */
  protected static Double average(IntervalDCNode node, NetworkPanel panel, boolean showInStatus, String nodeName) {
    try {
      int precision = panel.guiFrame.preferences.precision;
      int start = 0;
      double result = 0.0;
      int last = node.getNumberOfStates();
      int loop = last;
      String text = "";
      // A single state spanning (-inf, inf) gives 0.
      if (node.getNumberOfStates() == 1 &&
          node.getStateValue(0) == -Domain.INFINITY() &&
          node.getStateValue(1) == Domain.INFINITY()) {
          // It would be more elegant to check if beliefs are uniform
        return new Double(0.0);
      }
      // An open lower state is represented just below its finite bound: 10 gives 9.99, -10 gives
      // -10.01, and 0 gives -1.
      if (node.getStateValue(0) == -Domain.INFINITY()) {
        double val = node.getStateValue(1);
        double d = 0.0;
        if (val > 0.0) d = 0.999*val;
        else if (val < 0.0) d = 1.001*val;
        else d = -1.0;
        result += d*node.getBelief(0);
        text += printDouble(d, precision)+" * "+printDouble(node.getBelief(0), precision);
        start = 1;
        if (loop > 1)
          text += " + ";
      }
      // An open upper state is represented just above its finite bound (10 gives 10.01, -10 gives
      // -9.99, 0 gives 1); loop drops by one so the midpoint loop skips that state.
      if (node.getStateValue(loop) == Domain.INFINITY()) {
        double val = node.getStateValue(loop-1);
        double d = 0.0;
        if (val > 0.0) d = 1.001*val;
        else if (val < 0.0) d = 0.999*val;
        else d = 1.0;
        result += d*node.getBelief(loop-1);
        text += printDouble(d, precision)+" * "+printDouble(node.getBelief(loop-1), precision);
        loop -= 1;
        if (start < loop)
          text += " + ";
      }
      // Remaining states use their midpoints; text collects the same terms as "value * belief"
      // joined by " + " for the status bar.
      for (int i=start;i<loop;i++) {
        double d = (node.getStateValue(i+1) - node.getStateValue(i))/2.0;
        d = d+node.getStateValue(i);
        double belief = node.getBelief(i);
        result += d*belief;
        text += printDouble(d, precision)+" * "+printDouble(belief, precision);
        if (i < loop-1)
          text += " + ";
      }
      if (showInStatus)
        panel.writeStatus(GarverenGUIConstants.get("Avg")+" ("+nodeName+") = "+text);
      return new Double(result);
    }
    catch (ExceptionGarveren e) {
      new GarverenGUIError(e.getMessage());
    }
    return Double.NaN;
  }

  /**
   * Sum of state value times belief: values 1, 2, 3 with beliefs 0.2, 0.3, 0.5 give 2.3. A state
   * value equal to the infinity sentinel in magnitude makes the result NaN.
   */
  protected static Double average(NumberedDCNode node, NetworkPanel panel, boolean showInStatus, String nodeName) {
    try {
      int precision = panel.guiFrame.preferences.precision;
      double result = 0.0;
      String text = "";
      int last = node.getNumberOfStates();
      for (int i=0;i<last;i++) {
        double d = node.getStateValue(i);
        double belief = node.getBelief(i);
        if (Math.abs(d) != Domain.INFINITY()) {
          result += d*belief;
          text = text+printDouble(d, precision)+" * "+printDouble(belief, precision);
          if (i < last-1)
            text += " + ";
        }
        else {
          if (showInStatus)
            panel.writeStatus(GarverenGUIConstants.get("Avg")+" ("+nodeName+") is NaN");
          return Double.NaN;
        }
      }
      if (showInStatus)
        panel.writeStatus(GarverenGUIConstants.get("Avg")+" ("+nodeName+") = "+text);
      return new Double(result);
    } catch (ExceptionGarveren e) {
      new GarverenGUIError(e.getMessage());
    }
    return Double.NaN;
  }

  /**
   * Computed as E[X²] minus E[X]², with the representative points used by average. Bounds 0, 2, 4
   * and beliefs 0.25, 0.75 give 1 * 0.25 + 9 * 0.75 = 7.0, minus 2.5² = 6.25, so 0.75.
   */
  protected static Double variance(IntervalDCNode node, NetworkPanel panel) {
    try {
      int start = 0;
      Double avg2 = new Double(average(node, panel, false).doubleValue()*average(node, panel, false).doubleValue());
      double result = 0.0;
      int last = node.getNumberOfStates();
      int loop = last;
      if (node.getNumberOfStates() == 1 &&
          node.getStateValue(0) == -Domain.INFINITY() &&
          node.getStateValue(1) == Domain.INFINITY()) {
          // It would be more elegant to check if beliefs are uniform
        return new Double(0.0);
      }
      if (node.getStateValue(0) == -Domain.INFINITY()) {
        double val = node.getStateValue(1);
        double d = 0.0;
        if (val > 0.0) d = 0.999*val;
        else if (val < 0.0) d = 1.001*val;
        else d = 1.0;
        result += d*d*node.getBelief(0);
        start = 1;
      }
      if (node.getStateValue(loop) == Domain.INFINITY()) {
        double val = node.getStateValue(loop-1);
        double d = 0.0;
        if (val > 0.0) d = 1.001*val;
        else if (val < 0.0) d = 0.999*val;
        else d = 1.0;
        result += d*d*node.getBelief(loop-1);
        loop -= 1;
      }
      for (int i=start;i<loop;i++) {
        double d = (node.getStateValue(i+1) - node.getStateValue(i))/2.0;
        d = d+node.getStateValue(i);
        result += d*d*node.getBelief(i);
      }
      return new Double(result - average(node, panel, false).doubleValue()*average(node, panel, false).doubleValue());
    } catch (ExceptionGarveren e) {
      new GarverenGUIError(e.getMessage());
    }
    return Double.NaN;
  }

  /**
   * NaN when the average is NaN or any state value is infinite. Values 1, 2, 3 with beliefs 0.2,
   * 0.3, 0.5 give 5.9 - 2.3² = 0.61.
   */
  protected static Double variance(NumberedDCNode node, NetworkPanel panel) {
    try {
      Double avg = average(node, panel, false);
      if (!avg.isNaN()) {
        double result = 0.0;
        int last = node.getNumberOfStates();
        for (int i=0;i<last;i++) {
          double d = node.getStateValue(i);
          double belief = node.getBelief(i);
          if (Math.abs(d) != Domain.INFINITY()) {
            result += d*d*belief;
          }
          else {
            return Double.NaN;
          }
        }
        return new Double(result - avg.doubleValue()*avg.doubleValue());
      }
    } catch (ExceptionGarveren e) {
      new GarverenGUIError(e.getMessage());
    }
    return Double.NaN;
  }

  /**
   * Describes one table cell as "P(C = c | A = a, B = b)": the table's last node is the
   * conditioned node and the other nodes form the condition, each with its state label from the
   * decoded configuration. A table over one node gives "P(X = s )"; any failure gives "error".
   */
  public static String getCptIndexDescription(Table table, int index) {
    String result = "";
    try {
        NodeList parents = table.getNodes();
        if (parents.size() > 0) {
            COM.garveren.HAPI.DiscreteNode node = (COM.garveren.HAPI.DiscreteNode)parents.getLast();
            int[] config = new int[parents.size()];
            table.getConfiguration(config, index);
            int state = config[config.length - 1];
            result = "P(" + GarverenGUIUtils.getNodeTitle(node) + " = " + GarverenGUIUtils.getNodeStateLabel(node, state) + " | ";
            int i = -1;
            for (Iterator it = parents.iterator(); it.hasNext(); ) {
                COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)it.next();
                ++i;
                // On the last node the trailing two characters of the text built so far are cut
                // and ")" closes the expression.
                if (i == parents.size() - 1)
                    result = result.substring(0, result.length() - 2) + ")";
                else
                    result += GarverenGUIUtils.getNodeTitle(n) + " = " + GarverenGUIUtils.getNodeStateLabel(n, config[i]) + ", ";
            }
        }
    } catch (ExceptionGarveren e) {
      result = "error";
    }
    catch (Exception e) {
      result = "error";
    }
    return result;
  }

  /**
   * Writes a CSV of the given cases: a header of node names, then one row per case index.
   * Continuous nodes show their case value, discrete chance nodes their state name (quoted for
   * labelled nodes), and unset values or other node kinds leave an empty field. A null file writes
   * nothing.
   */
  public static void saveCases(File outputFile, NodeList nodes, int[] caseIndices) {
    PrintWriter out = null;
    try {
      int numCases = caseIndices.length;
      boolean first;

      if (outputFile == null)
        return;
      out = new PrintWriter(outputFile, "UTF-8");
      first = true;
      for (Iterator ni = nodes.iterator(); ni.hasNext(); ) {
        COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)ni.next();
        if (first)
          first = false;
        else {
          out.print(",");
        }
        out.print(n.getName());
      }
      out.println("");
      for (int caseNum = 0; caseNum < caseIndices.length; caseNum++) {
        first = true;
        int i = 0;
        int cIndex = caseIndices[caseNum];
        Iterator ni = nodes.iterator();
        while (ni.hasNext()) {
          COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)ni.next();
          String strStateName = "";
          if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
            if (((COM.garveren.HAPI.ContinuousChanceNode)n).caseIsSet(caseIndices[caseNum]))
              strStateName = ""+((COM.garveren.HAPI.ContinuousChanceNode)n).getCaseValue(caseIndices[caseNum]);
          }
          else if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
            COM.garveren.HAPI.DiscreteChanceNode dn = (COM.garveren.HAPI.DiscreteChanceNode)n;
            if (dn.caseIsSet(cIndex)) {
              strStateName = getStateName(dn, dn.getCaseState(caseIndices[caseNum]));
              if (dn instanceof LabelledDCNode)
                strStateName = "\""+strStateName+"\"";
            }
          }
          // Each row is also echoed to standard output.
          if (!first) {
            System.out.print(","+strStateName);
            out.print(","+strStateName);
          }
          else {
            System.out.print(strStateName);
            out.print(strStateName);
            first = false;
          }
          i++;
        }
        System.out.println("");
        out.println("");
      }
      out.close();
    }
    catch (ExceptionGarveren e) {
      new GarverenGUIError(e.getMessage());
    }
    catch (IOException e) {
      new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
    }
    catch (Exception e) {
      new GarverenGUIError(e);
    }
    finally {
      if (out != null)
        out.close();
    }
  }

  /**
   * Lowercases the text, then maps "inf", "infinity", "-inf", "-infinity" and the textual form of
   * ±Domain.INFINITY() to the sentinel, so "INF" gives Domain.INFINITY(). The explicit checks are
   * needed because Double.parseDouble accepts only "Infinity" with its capital letter, which
   * lowercasing has removed.
   */
  public static double parseDouble(String str) throws NumberFormatException {
    String s = str.toLowerCase();
    if (s.equals("-inf") || s.equals("-inf") || s.equals("-Infinity".toLowerCase()) ||
        s.equals(("" + -Domain.INFINITY()).toLowerCase()))
      return -Domain.INFINITY();
    if (s.equals("inf") || s.equals("inf") || s.equals("Infinity".toLowerCase()) ||
        s.equals(("" + Domain.INFINITY()).toLowerCase()))
      return Domain.INFINITY();
    return Double.parseDouble(s);
  }
  
  
  /**
   * Snapshot of every decision node's table data keyed by node name, restorable into a model with
   * matching decision nodes.
   */
  public static class PolicyBackup {
      private static String incompatibleError = "Incompatible NetworkModel";
      private HashMap<String, String> nodeSignatures;
      private HashMap<String, double[]> policies;

      /**
       * Stores a signature and the table data of each discrete decision node.
       */
      public PolicyBackup(NetworkModel nm) throws ExceptionGarveren {
          nodeSignatures = new HashMap<String, String>();
          policies = new HashMap<String, double[]>();
          Iterator ni;
          for (ni = nm.getNodes().iterator(); ni.hasNext(); ) {
            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)ni.next();
            if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
              COM.garveren.HAPI.DiscreteDecisionNode dd = (COM.garveren.HAPI.DiscreteDecisionNode)n;
              nodeSignatures.put(dd.getName(), getSignature(dd));
              policies.put(dd.getName(), dd.getTable().getData());
            }
          }
      }

      /**
       * Each decision node in nm must have a stored signature equal to its current one.
       */
      public boolean compatible(NetworkModel nm) throws ExceptionGarveren {
          // Protocol implying only that the same decision nodes must exist,
          // but not that either the network is identical given in parents,
          // neighbours etc.
          int count = 0;
          for (Iterator iter = nm.getNodes().iterator(); iter.hasNext(); ) {
              COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)iter.next();
              if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
                  ++count;
                  COM.garveren.HAPI.DiscreteDecisionNode dd = (COM.garveren.HAPI.DiscreteDecisionNode)n;
                  String sig = (String)nodeSignatures.get(dd.getName());
                  if (sig == null) return false;
                  else if (!sig.equals(getSignature(dd)))
                      return false;
              }
          }
          // Equal counts also catch a model that lacks some stored decision node.
          if (count != nodeSignatures.size()) return false;
          return true;
      }

      /**
       * Throws when nm is not compatible; otherwise writes each stored table back into the
       * decision node of the same name.
       */
      public void restorePolicies(NetworkModel nm) throws Exception {
          if (!compatible(nm)) throw new Exception(incompatibleError);
          COM.garveren.HAPI.DiscreteDecisionNode dn;
          Iterator it = nm.getNodes().iterator();
          while (it.hasNext()) {
              COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)it.next();
              if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
                  dn = (COM.garveren.HAPI.DiscreteDecisionNode)n;
                  dn.getTable().setData((double[])policies.get(dn.getName()));
              }
          }
      }

      /**
       * Only takes into accout the properties that the restorePolicies method
       * needs to function, i.e. the name, type, number of states and size
       * of the CPT.
       */
      public static String getSignature(COM.garveren.HAPI.DiscreteDecisionNode dd)
              throws ExceptionGarveren {
          // E.g. a 3-state node with a 12-entry table gives "D1 : class <node class name> : 3 :
          // 12".
          return dd.getName() + " : " + dd.getClass().toString() + " : " + dd.getNumberOfStates() + " : " + dd.getTable().getSize();
      }
  }

    /**
     * Nodes of to are looked up by name in from; a missing counterpart or a mismatched node kind
     * throws, which is caught and reported and ends the copying for the remaining nodes.
     */
    public static void updateFromModel(NetworkModel from, NetworkModel to) {
        // Copies experience, fading and node tables of 'to' into the
        // nodes of the same name in 'from'.
        try {
          Iterator it = to.getNodes().iterator();
          while (it.hasNext()) {
            COM.garveren.HAPI.Node n_to = (COM.garveren.HAPI.Node)it.next();
            COM.garveren.HAPI.Node n_from = from.getNodeByName(n_to.getName());
            if (n_to instanceof COM.garveren.HAPI.DiscreteChanceNode) {
              COM.garveren.HAPI.DiscreteChanceNode dcn_to = (COM.garveren.HAPI.DiscreteChanceNode)n_to;
              // A table absent in to causes the matching table in from to be deleted.
              if (dcn_to.hasExperienceTable()) {
                ((COM.garveren.HAPI.DiscreteChanceNode)n_from).getExperienceTable().update(dcn_to.getExperienceTable());
              } else {
                ((COM.garveren.HAPI.DiscreteChanceNode)n_from).getExperienceTable().delete();
              }
              if (dcn_to.hasFadingTable()) {
                ((COM.garveren.HAPI.DiscreteChanceNode)n_from).getFadingTable().update(dcn_to.getFadingTable());
              } else {
                ((COM.garveren.HAPI.DiscreteChanceNode)n_from).getFadingTable().delete();
              }
            }
            if (n_to instanceof COM.garveren.HAPI.DiscreteNode) {
              Table t_to = ((COM.garveren.HAPI.DiscreteNode)n_to).getTable();
              Table t_from = ((COM.garveren.HAPI.DiscreteNode)n_from).getTable();
              // Tables are copied only when both have the same size.
              if (t_to.getSize() == t_from.getSize())
                t_from.update(t_to);
            }
            if (n_to instanceof COM.garveren.HAPI.ContinuousChanceNode) {
              Table t_to = ((COM.garveren.HAPI.ContinuousChanceNode)n_to).getTable();
              Table t_from = ((COM.garveren.HAPI.ContinuousChanceNode)n_from).getTable();
              if (t_to.getSize() == t_from.getSize())
                t_from.update(t_to);
            }
          }
        } catch (Exception e) {
          new GarverenGUIError(e);
        }
  }
  
  /**
   * Pads with leading spaces up to uptoLen: ("42", 5) gives "   42"; longer strings come back
   * unchanged.
   */
  public static String rightJustify(String toJust, int uptoLen) {
  	String newStr = toJust;
  	while (newStr.length() < uptoLen)
  	  newStr = " "+newStr;
  	return newStr;
  }
  
  /**
   * Rounds half-up to decimalPlace places and returns BigDecimal's text, e.g. round(2.5, 0) gives
   * "3".
   */
  public static String round(double d, int decimalPlace) {
    String ret = "";

    try {
      // BigDecimal(double) keeps the exact binary value, so round(1.005, 2) gives "1.00" because
      // the stored double lies just below 1.005.
      BigDecimal bd = new BigDecimal(d);
      bd = bd.setScale(decimalPlace,BigDecimal.ROUND_HALF_UP);
      ret = bd.toString();
    }
    catch (NumberFormatException e) {
      // NaN and infinities make BigDecimal throw NumberFormatException, so they fall back to
      // Double's text.
      ret = ""+d;
    }
    return (ret);
  }
  
  /**
   * A missing or non-integer attribute gives 0.
   */
  public static int getNumericAttribute(NetworkModel nm, String key) {
    int i = 0;
    try {
      i = Integer.parseInt(nm.getAttribute(key));
    } catch (Exception e) {}
    return i;
  }
  
  /**
   * True stores "1"; false stores null, which removes the attribute.
   */
  public static void setUseSampledValue(Domain d, boolean sampled) throws ExceptionGarveren {
    d.setAttribute("HR_Temp_Use_Sampled_Value", sampled?"1":null);
  }
  
  /**
   * Only the exact value "1" counts as true.
   */
  public static boolean getUseSampledValue(Domain d) throws ExceptionGarveren {
    String s = d.getAttribute("HR_Temp_Use_Sampled_Value");
    if (s == null || !(s.equals("1")))
      return false;
    else
      return true;
  }
}
