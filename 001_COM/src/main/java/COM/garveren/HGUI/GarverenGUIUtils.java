package COM.garveren.HGUI;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.BooleanDFNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.IntervalDFNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.LabelledDFNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumberedDFNode;
import COM.garveren.HAPI.NumericDiscreteNode;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DefaultClassParseListener;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NormalDistribution;
import COM.garveren.HAPI.NumberExpression;
import COM.garveren.HAPI.Table;
import COM.garveren.utils.GarverenChecksum;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class GarverenGUIUtils {

	/**
	 * Consecutive escapes are matched as one run, so a sequence such as \303\251 reaches
	 * removeEscapeSequences in a single call. The possessive {1,3}+ never gives back digits it has
	 * taken.
	 */
	private static Pattern octPattern = Pattern.compile("(\\\\[0-7]{1,3}+)+");

	/**
	 * Shared matcher, reset before each use. For a name like "T12.x", group 1 holds the time slice
	 * index "12".
	 */
	private static Matcher dbnTimeSliceIndexMatcher = Pattern.compile("^T([0-9]+)\\..*").matcher("");
	
	/**
	 * Internal Garveren attribute names. 
	 */
	private static final List<String> RESERVED_ATTRIBUTE_NAMES
		= Arrays.asList("states", "label", "position", "subtype", "state_values");


	// Pattern matching HR_ prefixed attribute keys
	static final String HR_UNDERSCORE = "^HR_(.)*";	

	public static int convertThreshold = 12;
	public static int maxNegConvertThreshold = 4;

	private static NumberFormat formatter = NumberFormat.getNumberInstance();

	public static final int MODALDIALOGSIZEX = 450;
	public static final int MODALDIALOGSIZEY = 650;

	public static final int TITLE_TYPE_LABEL = 0;
	public static final int TITLE_TYPE_NAME = 1;
	public static final int TITLE_TYPE_LABEL_NAME = 2;
	public static final int TITLE_TYPE_NAME_LABEL = 3;

	public static final short TITLE_MODE_SIMPLE = 0;
	public static final short TITLE_MODE_MULTI_LINE = 1;

	public static final int COMPARE_MODE_TITLE = 0;
	public static final int COMPARE_MODE_ALL = 1;

	private static boolean jcomboboxScrollingChanged;
	private static final int GARVEREN_GUI_SCROLL_SPEED = 75;
	private static final double GARVEREN_GUI_SCROLL_SPEED_ = 0.5;

	static {
		// plain numbers with '.' as decimal separator
		formatter.setGroupingUsed(false);
		// The cast relies on getNumberInstance returning a DecimalFormat. With '.' forced and
		// grouping off, 1234.5 formats as "1234.5" in every locale, never "1.234,5".
		DecimalFormatSymbols symbols = ((DecimalFormat)formatter).getDecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		((DecimalFormat)formatter).setDecimalFormatSymbols(symbols);
		jcomboboxScrollingChanged = false;
	}

	/**
	 * Accepts either hex case, matching what escapeString writes.
	 */
	private static final Pattern unicodePattern = Pattern.compile("\\\\u([0-9A-Fa-f]{4})");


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

	public static void setRunningAndValidateAPIVersion() {
		boolean runsOnWindows = false;
		String osName = System.getProperty("os.name").trim().toLowerCase();
		if (osName.indexOf("win")>=0) runsOnWindows = true;
		if (runsOnWindows) {
			NetworkModel.setRunning();
		}
		
		String nativeID = NetworkModel.getNativeID();
		String javaID = NetworkModel.getJavaID();
		// A missing or differing ID on either side shows the error and ends the process with
		// status 0.
		if (nativeID==null || javaID==null || !nativeID.equals(javaID)) {
			JOptionPane.showMessageDialog(Garveren.mainFrame,
				GarverenGUIConstants.get("lib_mismatch_descr", new String[]{nativeID, javaID}),
				GarverenGUIConstants.get("lib_mismatch_title"),
				JOptionPane.ERROR_MESSAGE
			);
			System.exit(0);
		}
	}
	public static void saveAsOOBN( GarverenNetworkFrame target ) {
		NetworkModel oobn = target.getClassInfo().getNetworkModel();
		JFileChooser fileChooser = new JFileChooser( Garveren.USERHOME );
		fileChooser.showSaveDialog(target);
		// With no file selected nothing is written. A save failure is only reported through
		// GarverenGUIError.
		File userdir = fileChooser.getSelectedFile();

		try {
			if (userdir!=null) {
				oobn.saveAsNet(userdir.getAbsolutePath());
			}
		} catch (ExceptionGarveren err) {
			new GarverenGUIError("Unable to save file.");
		}
	}
	
    public static boolean isLite() {
    	// True only when the package name starts with "garveren lite", ignoring case.
    	return (NetworkModel.getPackageName().toLowerCase().indexOf("garveren lite")==0);
    }

	/**
	 * converts octal escape sequences such as \376 to the characters they encode
	 */
	public static String convertOctals(String value) {
		Matcher octMatcher = octPattern.matcher(value);
		String octalDecoded = "";
		int lastIndex = 0;
		while(octMatcher.find()) {
			octalDecoded=octalDecoded+value.substring(lastIndex, octMatcher.start());
			// If decoding fails, the escaped text is kept as it was.
			try { octalDecoded = octalDecoded + NetworkModel.removeEscapeSequences(octMatcher.group());
			} catch(Exception e) {
				octalDecoded = octalDecoded + octMatcher.group();
			}
			lastIndex = octMatcher.end();
		}
		// Appends the text after the last match. With no matches the input comes back unchanged.
		StringBuffer sb = new StringBuffer(octalDecoded).append(value.substring(lastIndex));
		return sb.toString();
	}
	
	//converts legacy attribute key-value pairs containing link configuration to the new representation
	public static void convertLegacyLinkConfigurationAttributes(NetworkModel oobn) throws ExceptionGarveren {
		for(COM.garveren.HAPI.Node node : oobn.getNodes()) {
			for(Attribute attr : node.getAttributes()) {
				String key   = attr.getKey();
				String value = attr.getValue();
				// The "_from_" prefixes must be tested before the shorter ones, because
				// "HR_LinkMode_" also matches every "HR_LinkMode_from_" key. 17 is the length of
				// "HR_LinkMode_from_", so "HR_LinkMode_from_A_to_B" gives parent "A".
				if(key.indexOf("HR_LinkMode_from_")==0) {
					String parentName   = key.substring(17, key.indexOf("_to_"));
					String childName    = key.substring(key.indexOf("_to_") + 4).trim();
					String linkMode     = value.trim();
					// An empty legacy value means mode "0". Each legacy key is removed once
					// converted.
					if(linkMode.isEmpty()) linkMode = "0";
					GarverenGUIUtils.setLinkModeInstance(node, parentName, childName, linkMode);
					node.setAttribute(key, null);
				} else if(key.indexOf("HR_LinkMode_")==0) {
					String childName    = key.substring(12).trim();
					String linkMode     = value.trim();
					if(linkMode.isEmpty()) linkMode = "0";
					GarverenGUIUtils.setLinkMode(node, childName, linkMode );
					node.setAttribute(key, null);
				} else if(key.indexOf("HR_LinkControlPoints_from_")==0) {
					// 26 is the length of "HR_LinkControlPoints_from_" and 21 that of
					// "HR_LinkControlPoints_". Empty point lists are not converted, but the key is
					// still removed.
					String parentName   = key.substring(26, key.indexOf("_to_"));
					String childName    = key.substring(key.indexOf("_to_") + 4).trim();
					String points     = value.trim();
					if(!points.isEmpty())  GarverenGUIUtils.setLinkControlPointsInstance(node, parentName, childName, points);
					node.setAttribute(key, null);
				} else if(key.indexOf("HR_LinkControlPoints_")==0) {
					String childName    = key.substring(21).trim();
					String points     = value.trim();
					if(!points.isEmpty())  GarverenGUIUtils.setLinkControlPoints(node, childName, points);
					node.setAttribute(key, null);
				}
			}
		}
	}
	
	/**
	 *  Gets garveren/hr node or domain attribute value. Returns null if the attribute is not set.
	 */
	static String getAttribute(Object obj, String key) {
		// Null, objects of other types and API errors all yield null.
		if (obj==null) return null;
		String result = null;
		
		try {
			if (obj instanceof NetworkModel) result = ((NetworkModel)obj).getAttribute(key);
			else
			if (obj instanceof COM.garveren.HAPI.Node) result = ((COM.garveren.HAPI.Node)obj).getAttribute(key);
		} catch (ExceptionGarveren ex) {}
		return result;
	}
	
	/**
	 *  Gets garveren/hr node or domain attribute value. Returns defaulValue if the attribute is not set.
	 */
	public static int getAttributeInt(Object obj, String key, int defaultValue) {
		String attribute = getAttribute(obj, key);
		
		if (attribute==null) return defaultValue;

		try {
			// A value that is not an integer, such as "3.5", yields defaultValue.
			return Integer.parseInt(attribute);
		} catch (Exception ex) {}
		
		return defaultValue;
		
	}
	
	/**
	 * Gets garveren/hr node or domain attribute value. 
	 * Returns 6 if no node or network setting has been set. 
	 */
	public static int getTablePrecision(COM.garveren.HAPI.Node node) {
		
		int table_precision;
		// A negative value means unset at node level, so the home domain setting is used. A stored
		// 0 does not fall back to the domain; it becomes 6 below.
		table_precision = getAttributeInt((Object)node, HR.HR_TablePrecision(), -1);
		if (table_precision<0) {
			//get attribute from network domain if `node table precision' preference not set
			try {
				table_precision = getAttributeInt((Object)node.getHome(), HR.HR_Node_TablePrecision(), -1);
			} catch (ExceptionGarveren ex) {}
		}
		if (table_precision<=0) table_precision = 6;
		
		return table_precision;
	}
	
	/**
	 * Return the normalized numbers for a given node. If the node was 
	 * already normalized, the same numbers are returned.
	 */
	public static double[] getNormalizedData(COM.garveren.HAPI.DiscreteNode node) throws ExceptionGarveren {
		// The table holds one block of `states` values per parent configuration, and each block is
		// scaled to sum 1. With 2 states, [2,6,1,1] gives [0.25,0.75,0.5,0.5]. A block that sums
		// to 0 gives NaN entries.
		double[] nodeData = node.getTable().getData();
		int states = node.getNumberOfStates();
		int cards = (nodeData.length/states);
		for (int i=0; i<cards; i++) {
			double sum=0;
			for (int j=0; j<states; j++) {
				sum+=nodeData[(i*states)+j];
			}
			for (int j=0; j<states; j++) {
				nodeData[(i*states)+j] = nodeData[(i*states)+j]/sum;
			}
		}
		return nodeData;
	}

	public static boolean isOutputClone(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
		COM.garveren.HAPI.Node master = node.getMaster();
		return (master!=null);
	}
	
	/**
	 * Decides what nodes in this net should be updated when a state
	 * model has been changed. If the node is an input node, output instances 
	 * and function node instances are found, or vice versa.
	 */
	public static NodeList resolveAffectedOOBNNodesByStateChange(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
		// Depth-first worklist over nodes linked through class inputs, outputs and instance
		// bindings. The affecteds list stops revisits, so cyclic bindings still terminate. The
		// starting node is removed before returning, so only other nodes are reported.
		NodeList nodeListAffected = new NodeList();
		COM.garveren.HAPI.Class homeClass = node.getHomeClass();
		if (homeClass==null) return nodeListAffected;
		
		NodeList affecteds = new NodeList();
		NodeList toAffect  = new NodeList();
		toAffect.add(node);
		while(toAffect.size()>0) {
			// pick a node
			COM.garveren.HAPI.Node toCheck = toAffect.remove(toAffect.size()-1);
			// check if it have been affected..
			if (affecteds.contains(toCheck)) continue;
			// add to list of affected nodes..
			nodeListAffected.add(toCheck);
			affecteds.add(toCheck);
			// resolve which nodes that are affected by the change in this node
			homeClass = toCheck.getHomeClass();
			NodeList instances = homeClass.getInstances();
			if (instances.size()>0) {
				NodeList inputNodes = homeClass.getInputs();
				NodeList outputNodes = homeClass.getOutputs();
				boolean toCheckIsInput = inputNodes.contains(toCheck);
				boolean toCheckIsOutput = outputNodes.contains(toCheck);
				if (toCheckIsOutput || toCheckIsInput) {
					for (COM.garveren.HAPI.Node instanceObj : instances) {
						COM.garveren.HAPI.InstanceNode instance = (COM.garveren.HAPI.InstanceNode)instanceObj; 
						if (toCheckIsInput) {
							// add the value node that replaces the input..
							COM.garveren.HAPI.Node valueNode = instance.getInput(toCheck);
							if (valueNode!=null) {
								// If the bound value node is itself an output clone, its master is
								// queued instead of the clone.
								COM.garveren.HAPI.Node valueInput = valueNode.getMaster();
								if (valueInput!=null) {
									toAffect.add(valueInput);
								} else {
									toAffect.add(valueNode);
								}
							}
						}
						if (toCheckIsOutput) {
							COM.garveren.HAPI.Node outputInstance = instance.getOutput(toCheck);
							// check for function node instances
 							NodeList instNodeList = instance.getHomeClass().getNodes();
 							for (COM.garveren.HAPI.Node funcNode : instNodeList) {
 								if (funcNode instanceof COM.garveren.HAPI.InstanceNode && funcNode!=instance) {
 									COM.garveren.HAPI.InstanceNode funcNodeInst = (COM.garveren.HAPI.InstanceNode)funcNode;
 									NodeList funcInstanceNodeList = funcNodeInst.getInstanceClass().getInputs();
 									for (COM.garveren.HAPI.Node funcNodeInput : funcInstanceNodeList) {
 										if (funcNodeInst.getInput(funcNodeInput)==outputInstance) {
 											toAffect.add(funcNodeInput);
 										}
 									}
 								}
 							}
						}
				
					}
				}
				
			}
			
			// add the values if the changed node is a function node instance
			NodeList nodes = homeClass.getNodes();
			// Any instance in the home class whose input is bound to toCheck makes that input node
			// affected.
			for (COM.garveren.HAPI.Node node1 : nodes) {
				if (node1 instanceof COM.garveren.HAPI.InstanceNode) {
					COM.garveren.HAPI.InstanceNode inst = (COM.garveren.HAPI.InstanceNode)node1;
					NodeList instanceNodeList = inst.getInstanceClass().getInputs();
					for (COM.garveren.HAPI.Node subNode : instanceNodeList) {
						if (inst.getInput(subNode)==toCheck) {
							toAffect.add(subNode);
						}
					}
				}
			}
		}
		// Unlike the other nodes, this return path returns an empty list when the node has no home
		// class.
		nodeListAffected.remove(node);
		return nodeListAffected;
	}

	public static void copyStates(COM.garveren.HAPI.DiscreteNode nodea, COM.garveren.HAPI.DiscreteNode nodeb) throws ExceptionGarveren {
		// On any type mismatch nodeb is left unchanged and no error is raised.
		if (
				nodea.getKind() != nodeb.getKind() || 
				nodea.getCategory() != nodeb.getCategory() ||
				apiNodeIsInterval(nodea) != apiNodeIsInterval(nodeb) ||  
				apiNodeIsBoolean(nodea) != apiNodeIsBoolean(nodeb) ||  
				apiNodeIsNumbered(nodea) != apiNodeIsNumbered(nodeb) ||  
				apiNodeIsLabelled(nodea) != apiNodeIsLabelled(nodeb) 
			) {
			// type-mismatch..
			return;
		}
		int states = nodea.getNumberOfStates();
		// The state count must be set first, because the label and value setters index into it.
		nodeb.setNumberOfStates(states);

		for (int s=0; s<states; s++) {
			nodeb.setStateLabel(s, nodea.getStateLabel(s));
			if (nodea instanceof NumericDiscreteNode) {
				((NumericDiscreteNode)nodeb).setStateValue(s, ((NumericDiscreteNode)nodea).getStateValue(s));
			}
			// Interval nodes keep states+1 boundaries. Index `states` is the upper bound of the
			// last interval.
			if (GarverenGUIUtils.apiNodeIsInterval(nodea)) {
				((NumericDiscreteNode)nodeb).setStateValue(states, ((NumericDiscreteNode)nodea).getStateValue(states));
			}
		}
	}

	public static boolean apiNodeIsBoolean(COM.garveren.HAPI.Node node) {
		return (node instanceof BooleanDCNode) || (node instanceof BooleanDDNode)  || (node instanceof BooleanDFNode);
	}

	public static boolean apiNodeIsNumbered(COM.garveren.HAPI.Node node) {
		return (node instanceof NumberedDCNode) || (node instanceof NumberedDDNode)  || (node instanceof NumberedDFNode);
	}

	public static boolean apiNodeIsInterval(COM.garveren.HAPI.Node node) {
		return (node instanceof IntervalDCNode) || (node instanceof IntervalDDNode)  || (node instanceof IntervalDFNode);
	}

	public static boolean apiNodeIsLabelled(COM.garveren.HAPI.Node node) {
		return (node instanceof LabelledDCNode) || (node instanceof LabelledDDNode)  || (node instanceof LabelledDFNode);
	}

	public static boolean hasFunctionNodes(NetworkModel oobn) throws ExceptionGarveren {
		NodeList nodeList = oobn.getNodes();
		for (COM.garveren.HAPI.Node node : nodeList) {
			if (node instanceof COM.garveren.HAPI.FunctionNode) return true;
		}
		return false;
		
	}

	public static boolean hasDiscreteFunctionNodes(NetworkModel oobn) throws ExceptionGarveren {
		NodeList nodeList = oobn.getNodes();
		for (COM.garveren.HAPI.Node node : nodeList) {
			if (node instanceof COM.garveren.HAPI.DiscreteFunctionNode) return true;
		}
		return false;
		
	}
	
	/**
	 * For interval nodes, state i spans boundaries i and i+1, and its representative value is
	 * computed from them.
	 */
	public static double getStateValueOrMidpoint(NumericDiscreteNode node, int state) throws ExceptionGarveren {
		if (apiNodeIsInterval((COM.garveren.HAPI.Node)node)) {
			double min = node.getStateValue(state);
			double max = node.getStateValue(state+1);
			return GarverenGUIUtils.convertIntervalToStateValue(min, max);
		} else {
			return node.getStateValue(state);
		}
	}
	
	/**
	 * Returns a finite value inside the interval, and accepts both Garveren's and Java's infinity.
	 * (-inf,10) gives 9.99, (-inf,-10) gives -10.01 and (-inf,0) gives -1. (5,inf) gives 5.005,
	 * (-5,inf) gives -4.995 and (0,inf) gives 1. (2,4) gives 3.
	 */
	public static double convertIntervalToStateValue(double min, double max) {
			double stateValue;
			if (min == -Domain.INFINITY() || min==Double.NEGATIVE_INFINITY) {
				// minus infinite
				if (max>0) stateValue = 0.999*max;
				else
				if (max<0) stateValue = 1.001*max;
				else
				stateValue = -1;
		
			} else if (max == Domain.INFINITY() || max==Double.POSITIVE_INFINITY) {
				// plus infinite
				if (min>0) stateValue = 1.001*min;
				else
				if (min<0) stateValue = 0.999*min;
				else
				stateValue = 1;
			} else {
				// normal interval
				stateValue = (min + max)/2;
			}
			return stateValue;
	}

	/**
	 * Escapes text for HTML, in element content and in quoted attribute values.
	 */
	public static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Escapes string values for storage in file
	 * @param string original string
	 * @return converted string
	 */
	public static String escapeString(String string) {
		// Null is stored as an empty string.
		if (string==null) return "";
		StringBuilder sBuf = new StringBuilder();
		for (char ch : string.toCharArray()) {
			switch (ch) {
				case '\n':
				case '\r':
				case '"':
				case '\\':
					try {
						String s = Integer.toHexString(ch);
						while (s.length()<4) s = "0"+s;
						sBuf.append("\\u"+s);
					} catch (Exception ex) {
						sBuf.append('?');
					}
					break;
				default:
					sBuf.append(ch);
			}
		}
		return sBuf.toString();
	}

	/**
	 * Unescapes string values stored in file.
	 */
	public static String unEscapeString(String value) {

		// Null decodes to an empty string. Text without escapes is returned unchanged.
		if (value==null) return "";
		StringBuilder sb = new StringBuilder();//this builds the decoded string
		Matcher matcher = unicodePattern.matcher(value);

        int index = 0;
        while(matcher.find()) {
            sb.append(value.substring(index, matcher.start()));
            try {
            	//Parse hex digits into char value and append to the string buffer
                sb.append((char) Integer.parseInt(matcher.group().substring(2, 6), 16));
            } catch (Exception nfe) {
                sb.append('?');
            }
            index = matcher.end();
        }
        sb.append(value.substring(index));
        return sb.toString();
	}

	/**
	 * The attribute has the form "[child:mode][child2:mode2]". An entry without ':' means mode
	 * "0", and the first matching entry wins. Names therefore cannot contain '[', ']' or ':'.
	 */
	public static String getLinkMode(COM.garveren.HAPI.Node parent, String childNodeName) throws ExceptionGarveren {
		String attribute = parent.getAttribute(HR.HR_LinkMode());
		if (attribute==null) return null;

		StringTokenizer altToker = new StringTokenizer(attribute, "[]");
		while(altToker.hasMoreTokens()) {
			StringTokenizer nameModeToker = new StringTokenizer(altToker.nextToken(),":");
			if (!nameModeToker.hasMoreTokens()) continue;
			String name = nameModeToker.nextToken();
			String mode = (nameModeToker.hasMoreTokens() ? nameModeToker.nextToken() : "0");
			if (name.equals(childNodeName)) return mode;
		}

		return null;
	}
	/**
	 * Replaces every entry for childName, or drops it when linkMode is null. Other entries keep
	 * their order, and entries without a mode are rewritten with an explicit "0". A child not yet
	 * present is appended at the end.
	 */
	public static void setLinkMode(COM.garveren.HAPI.Node parent, String childName, String linkMode) throws ExceptionGarveren {
		String attribute = parent.getAttribute("HR_LinkMode");
		String res = "";
		
		boolean found = false;
		if (attribute!=null) {
			StringTokenizer altToker = new StringTokenizer(attribute, "[]");
			while(altToker.hasMoreTokens()) {
				StringTokenizer nameModeToker = new StringTokenizer(altToker.nextToken(),":");
				if (!nameModeToker.hasMoreTokens()) continue;
				String name = nameModeToker.nextToken();
				String mode = (nameModeToker.hasMoreTokens() ? nameModeToker.nextToken() : "0");
				if (name.equals(childName)) {
					if (linkMode!=null) res = res + "[" + name + ":" + linkMode + "]";
					found = true;
				} else {
					res = res + "[" + name + ":" + mode + "]";
				}
			}
		}
		if (!found && linkMode!=null) {
			res = res + "[" + childName + ":" + linkMode + "]";
		}
		
		if (res.length() >= 0) {
			parent.setAttribute(HR.HR_LinkMode(), res);
		} else {
			parent.setAttribute(HR.HR_LinkMode(), null);
		}
	}
	
	/**
	 * Same rewrite as above, with the child name taken from resolveChildName of the target node.
	 */
	public static void setLinkMode(Node source, Node targetNode, String linkMode) throws ExceptionGarveren {
	
		COM.garveren.HAPI.Node parent = source.getAPINode();
		
		String attribute = parent.getAttribute(HR.HR_LinkMode());
		String res = "";
		
		String nodeName = GarverenGUIUtils.resolveChildName(targetNode);

		boolean found = false;
		if (attribute!=null) {
			StringTokenizer altToker = new StringTokenizer(attribute, "[]");
			while(altToker.hasMoreTokens()) {
				StringTokenizer nameModeToker = new StringTokenizer(altToker.nextToken(),":");
				if (!nameModeToker.hasMoreTokens()) continue;
				String name = nameModeToker.nextToken();
				String mode = (nameModeToker.hasMoreTokens() ? nameModeToker.nextToken() : "0");
				if (name.equals(nodeName)) {
					if (linkMode!=null) res = res + "[" + name + ":" + linkMode + "]";
					found = true;
				} else {
					res = res + "[" + name + ":" + mode + "]";
				}
			}
		}
		if (!found && linkMode!=null) {
			res = res + "[" + nodeName + ":" + linkMode + "]";
		}
		
		if (res.length() >= 0) {
			parent.setAttribute(HR.HR_LinkMode(), res);
		} else {
			parent.setAttribute(HR.HR_LinkMode(), null);
		}
	}
	
	public static String getLinkGroup(Node source, Node targetNode) throws ExceptionGarveren {
		
		// Same "[name:group]" layout as the link mode attribute. A missing group reads as "0".
		String attribute = source.getAPINode().getAttribute(HR.HR_LinkGroup());
		if (attribute==null) return null;
		
		String nodeName = GarverenGUIUtils.resolveChildName(targetNode);
		StringTokenizer altToker = new StringTokenizer(attribute, "[]");
		while(altToker.hasMoreTokens()) {
			StringTokenizer nameModeToker = new StringTokenizer(altToker.nextToken(),":");
			if (!nameModeToker.hasMoreTokens()) continue;
			String name = nameModeToker.nextToken();
			String group = (nameModeToker.hasMoreTokens() ? nameModeToker.nextToken() : Integer.toString(0) );
			if (name.equals(nodeName)) return group;
		}
		return null;
	}
	
/**
* Return the link group stored for a source/target pair in the HR_LinkGroupInstance attribute, or null
*/
	public static String getLinkGroupInstance(COM.garveren.HAPI.Node outputInstance, Node source, Node target) throws ExceptionGarveren {
		String attribute = outputInstance.getAttribute(HR.HR_LinkGroupInstance());
		if (attribute==null) return null;
		
		StringTokenizer altToker = new StringTokenizer(attribute, "[]");
		while(altToker.hasMoreTokens()) {
			// Entries look like "[parent;child:group]", with ';' and ':' both accepted as
			// separators. A matching entry with no group yields "". Names are compared with
			// getName(), not resolveChildName.
			StringTokenizer nameModeToker = new StringTokenizer(altToker.nextToken(),";:");
			if (!nameModeToker.hasMoreTokens()) continue;
			String theParentName = nameModeToker.nextToken();
			String theChildName = "";
			String group = "";
			if (nameModeToker.hasMoreTokens()) { 
				theChildName = nameModeToker.nextToken();
				if (nameModeToker.hasMoreTokens()) { 
					group = nameModeToker.nextToken();
				}
			}
			if (theChildName.equals(target.getName()) && theParentName.equals(source.getName())) return group;
		}
		return null;
	}
	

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
        if (Math.abs(number) < 1e-99 && Garveren.mainFrame.preferences.precision > 4)
          digits -= (Garveren.mainFrame.preferences.precision - 4);
        if (Math.abs(number) < 1e-9 && Garveren.mainFrame.preferences.precision > 5)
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
    return url.startsWith("http://www.") || url.startsWith("https://www.") || url.startsWith("www.");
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
      ImageIcon i = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.GARVEREN.getValue());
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
    return getIcon("/icons/20px/" + GarverenIcons.GARVEREN.getValue()).getImage();
  }

  private static ImageIcon getIcon(String path) throws Exception {
    if(path == null || path.isEmpty()) {
      throw new IllegalArgumentException("The path parameter has to be defined and proper format, path was: " + path);
    }
    return GarverenGUIConstants.readImageIcon(path);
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

    /** Get the title displayed above a Node as known in the GUI.
     *
     * @param node the node to describe
     * @return the title that would be used for \a node in the GUI
     */
    public static String getNodeTitle(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        // This uses accelerator 0.
        return getNodeTitle(node, (short)0);
    }

    /** Get the title displayed above a Node as known in the GUI.
     *
     * @param node the node to describe
     * @return the title that would be used for \a node in the GUI
     */
    public static String getNodeTitle(COM.garveren.HAPI.Node node, short accelerator) throws ExceptionGarveren {
        int titleType = 0;
        String preference = node.getHome().getAttribute(HR.HR_Node_Label_Style());
        if (preference != null) {
            try {
                // A non-numeric label style preference is ignored and the title type stays 0.
                titleType = Integer.parseInt(preference);
            } catch (Exception e) { }
        }
        return getNodeTitle(node, titleType, accelerator);
    }

    /** Print the expression table of a real-valued node.
     *
     * @param model the model to print expressions from
     * @return a string containing a textual representation
     */
    public static String printExpressions(Model model) throws ExceptionGarveren {
        if (model == null) return "No model!";
        String result = "";
        NodeList parents = model.getNodes();
        if (parents.size() == 0) {
            // With no parents the model has a single expression at index 0. It is printed without
            // a "name=state" prefix and without a trailing newline.
            result = model.getExpression(0).expressionToString();
        } else {
            COM.garveren.HAPI.DiscreteNode[] parentArray = new COM.garveren.HAPI.DiscreteNode[parents.size()];
            long[] nstates = new long[parentArray.length];
            for (int i = 0; i < parentArray.length; i++) {
                parentArray[i] = (COM.garveren.HAPI.DiscreteNode)parents.get(i);
                nstates[i] = parentArray[i].getNumberOfStates();
            }
            int[] state = new int[parentArray.length];
            long size = model.getSize();
            for (long pos = 0; pos < size; pos++) {
                // Row 0 uses the all-zero state, so the counter is advanced only before the later
                // rows.
                if (pos > 0) {
                    // The parent states advance like an odometer: the last parent changes fastest
                    // and carries into the one before it. With two parents of 2 and 3 states, rows
                    // 0..5 read (0,0) (0,1) (0,2) (1,0) (1,1) (1,2). The rows only line up with
                    // the expressions if model.getSize() equals the product of the parents' state
                    // counts.
                    for (int i = state.length - 1; i >= 0; i--) {
                        state[i]++;
                        if (state[i] != nstates[i]) break;
                        state[i] = 0;
                    }
                }
                for (int i = 0; i < parentArray.length; i++) {
                    if (i > 0) result += ", ";
                    result += parentArray[i].getName()
                            + "=" + getStateName(parentArray[i], state[i]);
                }
                Expression expr = model.getExpression(pos);
                // A row with no expression set is printed as "?", so a sparse table still shows
                // every configuration.
                result += ": "
                          + (expr == null ? "?" : expr.expressionToString())
                          + "\n";
            }
        }
        return result;
    }

    /** Check if a domain has any experience tables associated with one
     *  or more of its discrete or continuous chance nodes.
     *
     * @param domain the domain to query
     * @return true if at least one discrete or continuous chance node has an experience table
     */
    public static boolean hasExperienceTables(Domain domain) throws ExceptionGarveren {
        for (COM.garveren.HAPI.Node n : domain.getNodes()) {
            if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                COM.garveren.HAPI.DiscreteChanceNode nn = (COM.garveren.HAPI.DiscreteChanceNode)n;
                // This returns at the first node found. Decision, utility and function nodes are
                // never examined.
                if (nn.hasExperienceTable()) return true;
            } else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                COM.garveren.HAPI.ContinuousChanceNode nn = (COM.garveren.HAPI.ContinuousChanceNode)n;
                if (nn.hasExperienceTable()) return true;
            }
        }
        return false;
    }

    /** Check if a domain has propagated experience tables.
     *
     * @param domain The domain to query.
     * @return If there exists at least one discrete or continuous chance node with experience tables containing
     * a positive value, then true. Otherwise false.
     */
    public static boolean hasPositiveExperienceTables(Domain domain) throws ExceptionGarveren {
        for (COM.garveren.HAPI.Node n : domain.getNodes()) {
            if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                //noinspection DuplicatedCode
                COM.garveren.HAPI.DiscreteChanceNode nn = (COM.garveren.HAPI.DiscreteChanceNode)n;
                if (nn.hasExperienceTable()){
                    // A table whose entries are all zero or negative does not count.
                    for (double d: nn.getExperienceTable().getData()){
                        if(d > 0) return true;
                    }
                }
            } else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                COM.garveren.HAPI.ContinuousChanceNode nn = (COM.garveren.HAPI.ContinuousChanceNode)n;
                if (nn.hasExperienceTable()) {
                    for (double d : nn.getExperienceTable().getData()) {
                        if (d > 0) return true;
                    }
                }
            }
        }
        return false;
    }

    /** Get the list of nodes with experience tables.
     *
     * @param domain the domain to query
     * @return a list of the discrete and continuous chance nodes with experience tables.
     */
    public static List<COM.garveren.HAPI.Node> getNodesWithExperienceTables(Domain domain) throws ExceptionGarveren {
        List<COM.garveren.HAPI.Node> list = new ArrayList<COM.garveren.HAPI.Node>();
        for (COM.garveren.HAPI.Node n : domain.getNodes()) {
            if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                COM.garveren.HAPI.DiscreteChanceNode nn = (COM.garveren.HAPI.DiscreteChanceNode)n;
                if (nn.hasExperienceTable()) list.add(nn);
            } else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                COM.garveren.HAPI.ContinuousChanceNode nn = (COM.garveren.HAPI.ContinuousChanceNode)n;
                if (nn.hasExperienceTable()) list.add(nn);
            }
        }
        return list;
    }

    /** Copy experience and CPT data from one domain to another.
     *  The two domains must have identical structure and property settings.
     *
     * @param source the domain to copy data from
     * @param target the domain to copy data to
     */
    public static void copyExperienceData(Domain source, Domain target) throws ExceptionGarveren {
        // Load the E and C tables.
        for (COM.garveren.HAPI.Node n1 : getNodesWithExperienceTables(source)) {
            // Nodes are matched only by name, so the target must contain a chance node of the same
            // name and kind. The assert is active only with -ea.
            COM.garveren.HAPI.Node n2 = target.getNodeByName(n1.getName());
            assert n2 != null;
            if (n1 instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                COM.garveren.HAPI.DiscreteChanceNode nn1 = (COM.garveren.HAPI.DiscreteChanceNode)n1;
                COM.garveren.HAPI.DiscreteChanceNode nn2 = (COM.garveren.HAPI.DiscreteChanceNode)n2;
                assert nn1.hasExperienceTable() && nn2.hasExperienceTable();
                // The experience table is copied first, then the conditional probability table.
                nn2.getExperienceTable().setData(nn1.getExperienceTable().getData());
                nn2.getTable().setData(nn1.getTable().getData());
            } else if (n1 instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                COM.garveren.HAPI.ContinuousChanceNode nn1 = (COM.garveren.HAPI.ContinuousChanceNode)n1;
                COM.garveren.HAPI.ContinuousChanceNode nn2 = (COM.garveren.HAPI.ContinuousChanceNode)n2;
                assert nn1.hasExperienceTable() && nn2.hasExperienceTable();
                nn2.getExperienceTable().setData(nn1.getExperienceTable().getData());
                nn2.getTable().setData(nn1.getTable().getData());
            }
        }

    }

    /** Create an inference domain from a class.
     * If the class is a DBN, a DBN domain is created. Otherwise, an ordinary domain is
     * created.
     *
     * @param cls the class to translate
     * @return a new inference domain.
     */
    public static Domain createDomain(COM.garveren.HAPI.Class cls) throws ExceptionGarveren {
        // In a DBN created from a class with temporal clones, the
        // number of time slices is stored as an attribute on the
        // class
        if (hasTemporalClones(cls)) {
            // The DBN has 5 slices when the class has no slice-count attribute.
            return cls.createDBNDomain(getAttributeInt(cls, HR.HR_DBN_Num_Slices(), 5));
        } else {
            return cls.createDomain();
        }
    }

    /** Get the given class together with the other classes of its class collection
     * that it contains instances of.
     */
    public static ClassList resolveAllClasses(COM.garveren.HAPI.Class cls) throws ExceptionGarveren {
        ClassList resolvedNets = new ClassList();
        resolvedNets.add(cls);
        for (COM.garveren.HAPI.Class otherNet:  cls.getClassCollection().getMembers()){
            // Only classes that cls itself contains instances of are added, and each class is
            // added at most once. cls is always first in the list.
            if (!resolvedNets.contains(otherNet) && containsInstanceOf(cls,otherNet)) resolvedNets.add(otherNet);
        }
        return resolvedNets;
    }

    /** Try to generate tables for discrete nodes and real nodes.
     *
     * @param domOrClass the domain or class whose tables are generated
     */
    public static void generateTables(NetworkModel domOrClass){
        // The catch sits outside both loops. An ExceptionGarveren from any node therefore ends the
        // whole pass silently, and the nodes after it keep their current tables.
        try {
            if (domOrClass instanceof Domain) {
                for (COM.garveren.HAPI.Node node: domOrClass.getNodes()) Function.generateTable(node);
            } else {
                for (COM.garveren.HAPI.Class cls: resolveAllClasses((COM.garveren.HAPI.Class)domOrClass)) {
                    for (COM.garveren.HAPI.Node node : cls.getNodes()) Function.generateTable(node);
                }
            }
        } catch (ExceptionGarveren e) { }
    }

    public static boolean canUseTriangulateDBN(Domain domain) throws ExceptionGarveren {
        // A domain that is not a DBN can never use DBN triangulation.
        if (!isDBNDomain(domain)) { return false; }

        for (COM.garveren.HAPI.Node n : domain.getNodes()) {
            if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) { continue; }
            if (n instanceof COM.garveren.HAPI.DiscreteFunctionNode) { continue; }
            if (n instanceof COM.garveren.HAPI.FunctionNode) { continue; }
            if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) { continue; }
            // Decision and utility nodes count as DBN-compatible only under these platform flags.
            // Any other node kind makes the domain ineligible.
            if(Platform.selsus || Platform.openness || Platform.amidst){ //LIMID branch
                if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode) { continue; }
                if (n instanceof COM.garveren.HAPI.UtilityNode) { continue; }
            }
            return false;
        }
        return true;
    }

    public static boolean useBoyenKollerPartial(NetworkModel model) throws ExceptionGarveren {
        // The attribute selects the Boyen-Koller mode: 1 is partial, 2 is full. A missing
        // attribute defaults to 0, which means neither.
        return getAttributeInt(model, HR.HR_DBN_Use_BK(), 0) == 1;
    }
    public static boolean useBoyenKollerFull(NetworkModel model) throws ExceptionGarveren {
        return getAttributeInt(model, HR.HR_DBN_Use_BK(), 0) == 2;
    }

    /** Triangulate the domain using the given elimination order.
     * @param domain the domain to triangulate.
     * @param order the elimination order.
     * @throws ExceptionGarveren if the domain cannot be triangulated.
     */
    public static void triangulate(Domain domain, NodeList order) throws ExceptionGarveren {
        try {
            if (canUseTriangulateDBN(domain)) {
                // The message is logged and rethrown by the catch below, so the caller still sees
                // the exception.
                throw new ExceptionGarveren("DBN triangulation does not support user elimination order");
            } else {
                domain.triangulate(order);
            }
        } catch (ExceptionGarveren e) {
            d.log(e); throw e;
        }
    }

    /** Utility method for Triangulating a Domain.
     * @param domain the domain to triangulate.
     * @throws ExceptionGarveren If triangulation does not succeed.
     */
    public static void triangulate(Domain domain, Domain.TriangulationMethod tm) throws ExceptionGarveren {
        try {
            // Both Boyen-Koller modes need a domain that passes canUseTriangulateDBN. A DBN that
            // fails that test is rejected before any triangulation is tried.
            if (isDBNDomain(domain) && (useBoyenKollerFull(domain) || useBoyenKollerPartial(domain)) && !canUseTriangulateDBN(domain)) {
                throw new ExceptionGarveren("LIMIDs are not supported in Boyen-Koller mode");
            }

            if (canUseTriangulateDBN(domain)) {
                if (useBoyenKollerFull(domain)) {
                    domain.triangulateDBNForBK(tm);
                } else if (useBoyenKollerPartial(domain)) {
                    // Partial Boyen-Koller triangulates like an ordinary domain. Only full mode
                    // uses the BK-specific triangulation.
                    domain.triangulate(tm);
                } else {
                    domain.triangulateDBN(tm);
                }
            } else {
                domain.triangulate(tm);
            }
        } catch (ExceptionGarveren e) {
            d.log(e); throw e;
        }
    }

    public static void triangulate(Domain domain) throws ExceptionGarveren {
        triangulate(domain, Domain.H_TM_BEST_GREEDY);
    }

    /** Test if the domain is triangulated, either ordinarily or for Boyen-Koller.
     * @param domain the domain to test.
     * @return true if domain is triangulated.
     *
     */
    public static boolean isTriangulated(Domain domain) throws ExceptionGarveren {
        // A domain triangulated in either way counts as triangulated.
        return domain.isTriangulated() || domain.isTriangulatedForBK();
    }
    
    private static void setUncompiledChecksum(Domain compiledDomain) {
        for (GarverenNetworkFrame networkFrame : GarverenGUIFrame.getNetworkFrames()) {
            // This is an identity comparison. Only frames showing the exact class object the
            // domain was created from are updated.
            if (networkFrame.getClassInfo() != null
                    && networkFrame.getClassInfo().getNetworkModel() == getHomeClass(compiledDomain)) {
                networkFrame.getNetworkPanel().setUncompiledCheckSum();
            }
        }
    }

    /** Compile the domain.
      * Sets the uncompiled checksums of frames associated with the domain's
      * home class.
      */
    public static void compile(Domain domain) throws ExceptionGarveren {
        // The domain is configured before compiling. The checksums are updated only after compile
        // returns; if it throws, the frames keep their old checksums.
        configureDomain(domain);
        domain.compile();
        setUncompiledChecksum(domain);
    }

    /** Compile the domain.
     * Sets the uncompiledChecksums of frames associated with the domain's
     * home class.
     *
     * \param subDomains Only triangulate and compile the links between these nodes.
     */
    public static void compile(Domain domain, NodeList subDomains) throws ExceptionGarveren {
        configureDomain(domain);
        domain.compile(subDomains);
        setUncompiledChecksum(domain);
    }

    /** Check if domain is a DBN domain or not.
     * @param domain a domain to check.
     * @return true if domain is a DBN.
     */
    public static boolean isDBNDomain(Domain domain) {
        try {
            NodeList nodes = domain.getNodes();
            // An empty domain is never treated as a DBN.
            if (nodes.size() <= 0) {
                return false;
            }
            // Try to get the class from which this domain was created.
            NodeList list = nodes.get(0).getSource();
            if (list==null) return false;

            return hasTemporalClones(list.get(0).getHomeClass());
        }
        catch (Exception e) {
            d.log(e);
            return false;
        }
    }

    /** Check if domain or class is a DBN domain or DBN class.
     * @param domOrClass a domain or class to check.
     * @return true if domain or class is a DBN domain or DBN class.
     */
    public static boolean isDBN(NetworkModel domOrClass) {
        try {
            if (domOrClass instanceof Domain) return isDBNDomain((Domain)domOrClass);
            return hasTemporalClones(domOrClass);
        } catch (Exception e) {
            d.log(e);
            return false;
        }
    }

    /** Get the Class which this domain was created
     * from, or null if this domain was not created from a class.
     * @param domain the domain to query.
     * @return the home class for the nodes in the domain, or null.
     */
    public static COM.garveren.HAPI.Class getHomeClass(Domain domain) {
        try {
            NodeList nodes = domain.getNodes();
            if (nodes.size() <= 0) {
                return null;
            }
            // Try to get the class from which this domain was created.
            NodeList list = nodes.get(0).getSource();
            if (list==null) return null;

            return list.get(0).getHomeClass();
        }
        catch (Exception e) {
            d.log(e);
            return null;
        }
    }

    // ###################################################################################################
    // #            DYNAMIC BAYES NET                                                                    #
    // #  The following methods are used to determine time slice position and time slice nodes.          #
    // ###################################################################################################

    /** Check if node is a DBN node.
     * @param node a node in a domain.
     * @return true if node is a DBN node.
     */
    public static boolean isDBNNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        if (node == null) { return false; }
        return isDBNDomain(node.getHomeDomain());
    }

    /** Get the list of DBN Nodes for all slices.
     * @param node A node with a source.
     * @return the list of DBN Nodes for all slices, or an empty list.
     */
    public static NodeList getDBNNodesForAllSlices(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        Domain domain = node.getHomeDomain();
        int nSlices = getDBNNumberOfSlices(domain);
        String nodeName = node.getName();
        NodeList result = new NodeList();
        // Names without a '.' yield an empty list. A non-DBN domain also yields an empty list,
        // because its slice count is -1 and the loop does not run.
        if (nodeName.indexOf('.') != -1) {
            // The slice prefix ends at the first '.', so keep the
            // substring from the first '.'.
            String nodeSuffixName = nodeName.substring(nodeName.indexOf('.'));
            // The loop runs from slice 0 up to nSlices inclusive, giving nSlices+1 lookups. For
            // "T2.rain" with 3 slices, it looks up T0.rain, T1.rain, T2.rain and T3.rain.
            for (int i=0; i<=nSlices; i++) {
                COM.garveren.HAPI.Node prev = domain.getNodeByName("T"+i+nodeSuffixName);
                result.add(prev);
            }
        }
        return result;
    }

    /** Get the time slice number on which the specified node is located.
     * @param node a node in a DBN.
     * @return the Time slice number on which the specified node is located.
     */
    public static int getDBNNodeSliceNumber(COM.garveren.HAPI.Node node) {
        synchronized (dbnTimeSliceIndexMatcher) {
            try {
                String name = node.getName();
                // This is a cheap rejection before running the regex. An empty name throws here
                // and is caught, which also yields -1.
                if (name.charAt(0) != 'T') return -1;
                dbnTimeSliceIndexMatcher.reset(name);
                if (!dbnTimeSliceIndexMatcher.matches()) return -1;
                return Integer.parseInt(dbnTimeSliceIndexMatcher.group(1));
            } catch (Exception e) {
                d.log(e);
                return -1;
            }
        }
    }

    /** Get the node in a DBN domain which is located in
     * the time slice specified, and which gets its values
     * from the same source node as the given node.
     * @param node reference node.
     * @param sliceNr which time slice to find a node on.
     * @return the node with the same name, but for the given slice,
     * or 'node' if the time slice and node is compatible.
     */
    public static COM.garveren.HAPI.Node getThisDBNNodeInSlice(COM.garveren.HAPI.Node node, int sliceNr) throws ExceptionGarveren {
        synchronized (dbnTimeSliceIndexMatcher) {
            String name = node.getName();
            if (name.charAt(0) != 'T') return null;
            dbnTimeSliceIndexMatcher.reset(name);
            if (dbnTimeSliceIndexMatcher.matches()) {
                int slcNmb = Integer.parseInt(dbnTimeSliceIndexMatcher.group(1));
                // No lookup is needed when the node already lies in the requested slice.
                if (slcNmb == sliceNr) { return node; }
                // end(1) is the index just past the slice digits. For "T3.rain" and slice 1, the
                // lookup name is "T1.rain".
                name = "T"+sliceNr + name.substring(dbnTimeSliceIndexMatcher.end(1));
                Domain domain = node.getHomeDomain();
                return domain.getNodeByName(name);
            }
            return null; // No slice in name
        }
    }

    /** Get all nodes in a domain which are located
     * in the spcecified time slice.
     * @param dom domain containing the node.
     * @param sliceIndex which slice to get nodes for.
     * @return all nodes which are located in the specified time slice.
     */
    public static NodeList getDBNNodesForSliceNumber(Domain dom, int sliceIndex) throws ExceptionGarveren {
        NodeList result = new NodeList();
        NodeList nodes = dom.getNodes();
        for (COM.garveren.HAPI.Node node: nodes) {
            // Nodes whose names carry no slice prefix get -1. Asking for slice -1 therefore
            // returns exactly those nodes.
            int ind = getDBNNodeSliceNumber(node);
            if (ind == sliceIndex) { result.add(node); }
        }
        return result;
    }

    /** Return the number of slices of a DBN domain.
     * @param domain a domain to test.
     * @return the number of slices, or -1 if not DBN.
     */
    public static int getDBNNumberOfSlices(Domain domain) throws ExceptionGarveren {
        try { // Get the class from which this domain was created.
            // An empty domain throws on get(0). That exception is caught, so the result is -1
            // rather than an exception.
            NodeList list = domain.getNodes().get(0).getSource();
            if (list == null) return -1;
            COM.garveren.HAPI.Class theClass = list.get(0).getHomeClass();
            // In a DBN created from a class, the
            // number of time slices is stored as an attribute on the
            // class.
            return getAttributeInt(theClass, HR.HR_DBN_Num_Slices(), 5);
        } catch (Exception e) {
            d.log(e);
            return -1;
        }
    }

    public static List<String> getNameClashes(ClassList classList1, ClassList classList2) throws ExceptionGarveren{
        List<String> clashes = new ArrayList<String>();
        for (COM.garveren.HAPI.Class cls1:classList1){
            for (COM.garveren.HAPI.Class cls2:classList2){
                String s1 = cls1.getName();
                // Each matching pair adds one entry. A name that repeats in either list is
                // therefore reported more than once.
                if (s1.equals(cls2.getName())) clashes.add(cls1.getName());
            }
        }
        return clashes;
    }

    /** Test if there are name clashes between classes from two different ClassCollections.
     *
     * @param classList1 The first list of classes to test.
     * @param classList2 The second list of classes to test.
     * @return True if there are name clashes, else False.
     * @throws ExceptionGarveren Thrown if something is broke.
     */
    public static boolean hasNameClashes(ClassList classList1, ClassList classList2) throws ExceptionGarveren{
        for (COM.garveren.HAPI.Class cls1:classList1){
            for (COM.garveren.HAPI.Class cls2:classList2){
                String s1 = cls1.getName();
                if (s1.equals(cls2.getName())) return true;
            }
        }
        return false;
    }

    /** Import one or more classes into the class with the name at the end of the list.
     *
     * @param rootProject the project in which the class should be imported.
     * @param classes the list of classes beginning with the first subnet to add.
     * @return the last class added. 
     */
    public static COM.garveren.HAPI.Class importClassesInto(GarverenProject rootProject, ClassList classes) throws ExceptionGarveren {
        // Asserts run only with -ea. Without it, clashing names are not checked here.
        assert !hasNameClashes(rootProject.getMembers(), classes); // This should have been seen to at an high level.
        // The root class is the last element of the ordered list; it is looked up by name after
        // all parsing is done.
        ClassList orderedClasses = classes.order();
        List<String> preExistingClassNames = new ArrayList<String>();
        for (COM.garveren.HAPI.Class addedClass : rootProject.getClassCollection().getMembers()) { preExistingClassNames.add(addedClass.getName()); }
        File tmpFile;
        List<File> tmpFiles = new ArrayList<File>();
        try {
            for (COM.garveren.HAPI.Class subClass:orderedClasses){
                tmpFile = File.createTempFile("garveren", null);
                // The file is recorded before it is written, so the finally block deletes it even
                // if saveAsNet throws.
                tmpFiles.add(tmpFile);
                subClass.saveAsNet(tmpFile.getCanonicalPath());
                // Classes already in the collection are saved but not parsed again. This keeps
                // existing classes from being loaded twice.
                if (preExistingClassNames.contains(subClass.getName())) continue; // Do not parse again
                DefaultClassParseListener parseListener = new DefaultClassParseListener();
                // This is a snapshot taken before parsing. Any member missing from it afterwards
                // is new and gets its own frame.
                ClassList oldClassList = rootProject.getClassCollection().getMembers();
                rootProject.getClassCollection().parseClasses(tmpFile.getCanonicalPath(), parseListener);
                for (COM.garveren.HAPI.Class newClass : rootProject.getClassCollection().getMembers()){
                    if(!oldClassList.contains(newClass)){
                        ClassInfo newClassInfo = new ClassInfo(newClass, false, null, false, 3,
                            rootProject.projectPath + File.separatorChar + newClass.getName() + ".oobn");
                        GarverenGUIFrame.getInstance().createNetworkFrame(newClassInfo, rootProject);
                    }
                }
            }
            String rootClassName = orderedClasses.get(orderedClasses.size()-1).getName();
            COM.garveren.HAPI.Class result = null;
            for (COM.garveren.HAPI.Class newClass : rootProject.getMembers()){
                // If several members share the root name, the last one found is returned.
                if (newClass.getName().equals(rootClassName)) result = newClass;
            }
            assert result != null;
            return result;
        } catch (IOException exception) {
            d.log(exception);
            JOptionPane.showMessageDialog(null, "Could not import file, unable to read or write Temp File.");
            // Both failure paths show a dialog and return null, so callers must handle a null
            // class.
            return null;
        } catch (Exception exception) {
            d.log(exception);
            JOptionPane.showMessageDialog(null, "Could not import file, unable to read or write Temp File.\n" + exception.getMessage());
            return null;
        } finally {
            for (File deleteme : tmpFiles){
                // The return value of delete is ignored, so a temp file that cannot be deleted is
                // left behind without notice.
                deleteme.delete();
            }
        }
    }

    /** Test whether a class is instantiated somewhere.
     *
     * @param cls the class to test.
     * @return true if the class is instantiated at least one place.
     */
    public static boolean classIsInstantiated(COM.garveren.HAPI.Class cls) {
        if (cls == null) {
            return false;
        } else {
            try {
                // Any exception from getInstances is treated as "not instantiated".
                return cls.getInstances().size() > 0;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /** Check if all decisions in a domain have been instantiated.
     */
    public static boolean allDecisionsInstantiated(Domain domain) {
        if (domain == null) return false;

        try {
            for (COM.garveren.HAPI.Node n : domain.getNodes()) {
                // A decision with a negative propagated state counts as not instantiated. A domain
                // with no decision nodes returns true, and any exception returns false.
                if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode)
                    if (((COM.garveren.HAPI.DiscreteDecisionNode)n).getPropagatedState() < 0)
                        return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Get a list of containers associated with this class.
     * @param cls The Class to find instances for.
     * @return A list of NetworkPanels which are containers for this class.
     * @throws ExceptionGarveren If finding the containers fail.
     */
    public static LinkedList<NetworkPanel> getContainers(COM.garveren.HAPI.Class cls) throws ExceptionGarveren {
        GarverenNetworkFrame[] containers = Garveren.mainFrame.getAllNetworkFrames();
        LinkedList<NetworkPanel> containerList = new LinkedList<NetworkPanel>();
        NodeList instances = cls.getInstances();
        for (COM.garveren.HAPI.Node inst : instances) {
            COM.garveren.HAPI.InstanceNode _inst = (COM.garveren.HAPI.InstanceNode) inst;
            for (int nctr = 0; nctr < containers.length; nctr++) {
                NetworkPanel nc = containers[nctr].getNetworkPanel();
                // A panel is added once for each instance it holds, so the same panel can appear
                // several times in the result.
                if (_inst.getHome() == nc.getHome()) {
                    containerList.add(nc);
                }
            }
        }
        return containerList;
    }

    /** Compare the parents of NodeInterfaces to the Parents.
     *
     * @param classPanel the classWindow to check.
     * @return always false; incompatible bindings are reported in the status bar.
     */
    public static boolean reportIllegalBindings(NetworkPanel classPanel) throws ExceptionGarveren {
        if (classPanel == null) return false;
        for (Node node:classPanel.nodeList){
            if (node instanceof InstanceNode){
                Node nodeInterface;
                for (Iterator it2 = ((InstanceNode)node).inputs.iterator(); it2.hasNext();) {
                    nodeInterface = (Node) it2.next();
                    if (nodeInterface.getParents().size() > 0) {
                        // Only the first parent of each interface node is checked for consistency.
                        Node parent = nodeInterface.getParents().get(0);
                        if (!parent.consistentWith(nodeInterface)) {
                            String message = GarverenGUIConstants.get("str_actual_input_parent_ARG0_is_incompatible_with_formal_input_ARG1_of_ARG2", new String[]{
                                    getNodeTitle(parent.getAPINode()),
                                    getNodeTitle(nodeInterface.getAPINode()),
                                    getNodeTitle(node.getAPINode())});
                            Garveren.mainFrame.statusBar.write(message, true);
                        }
                    }
                }
                // This recurses into the panel of the instance's class. A class with no open panel
                // gives null, which returns at the top.
                reportIllegalBindings(GarverenGUIFrame.getNetworkPanel(((COM.garveren.HAPI.InstanceNode)node.getAPINode()).getInstanceClass()));
            }
        }
        // The result is always false; problems are reported only in the status bar.
        return false;
    }

    /** Alert the user if JGarveren/ HAPI wants us not to use a feature.
     *
     * @param stateVarsString the string returned after creating inference machine and calling JHGetVersionStateVars().
     * @param messageString a full message to be used in a popup from this class, where the error occurred.
     * @param checksumExists if the library placed a file next to the API library, this is true.
     * @return true if a stopper was issued, else false.
     */
    public static boolean featureIsBrokenInAPIs(String stateVarsString, String messageString, boolean checksumExists) {
        // This is a plain substring test on the version state string.
        boolean result = stateVarsString.indexOf("API BuildID is a promised HAPI Feature") >= 0;
        if (result) {
            // Popup and give option to send a BugReport.
            GarverenGUIFrame mainFrame = Garveren.mainFrame;
            Object[] options = { GarverenGUIConstants.get("MD5_CHECK_SEND_ERROR_REPORT"), GarverenGUIConstants.get("MD5_CHECK_NO") };
            // Without a checksum the dialog offers only one button, and no bug report can be sent.
            if (!checksumExists) { // We do not need an 'No' option. We have no alternative options.
                options = new Object[1];
                options[0] = GarverenGUIConstants.get("MD5_CHECK_OK");
            }
            int n = JOptionPane.showOptionDialog(mainFrame, messageString, GarverenGUIConstants.get("MD5_CHECK_METHOD_IS_BROKEN"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                    null, options, options[0]);  // default button title
            // Index 0 is the first button. Closing the dialog returns -1, which also skips the
            // report.
            if (checksumExists && n == 0) { //This is YES option.
                BugReport bug = new BugReport(GarverenGUIConstants.get("MD5_CHECK_LIBRARY_CHECKSUM_MATCH") + messageString);
                // The report is centred over the main frame using its preferred size. For a frame
                // 800 wide and a report 300 wide, def_x is 250.
                int def_x = (mainFrame.getWidth() / 2) - (bug.getPreferredSize().width / 2);
                int def_y = (mainFrame.getHeight() / 2) - (bug.getPreferredSize().height / 2);
                bug.setLocation(mainFrame.getX() + def_x, mainFrame.getY() + def_y);
                bug.pack();
                bug.setVisible(true);
            }
        }
        return result;
    }


    /**
     * Returns true if there are adjacent,
     * but unresolved, nodes in this net.
     *
     */
    protected static boolean unresolvedLinks(Domain domain) throws ExceptionUsage
    {
        try {
            NodeList nodes = domain.getNodes();
            Iterator iterator = nodes.iterator();
            while(iterator.hasNext()) {
                COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) iterator.next();
                // This returns on the first node with PDAG neighbours. Ambiguous regions are
                // checked only when the domain has at least one node, and an empty domain gives
                // false.
                if (node.getPdagNeighbors().size() > 0
                    || domain.getAmbiguousRegions().size() > 0)
                {
                    return true;
                }
            }
        }
        catch(ExceptionUsage eu) {
            // Usage errors reach the caller. Any other exception is passed to GarverenGUIError and
            // the result is false.
            throw(eu);
        }
        catch(Exception e)
        {
            new GarverenGUIError(e);
        }

        return false;
    }


    public static void transferCases(COM.garveren.HAPI.DiscreteChanceNode from, COM.garveren.HAPI.DiscreteChanceNode to, long n)
        throws ExceptionGarveren
    {
        // Only labelled source nodes are handled. Any other source leaves the target cases
        // untouched.
        if (!(from instanceof LabelledDCNode)) {
            // could perhaps try parsing the from labels as numbers
           return;
        }
        if (to instanceof BooleanDCNode) {
            for (int i = 0; i < n; i++) {
               if (from.caseIsSet(i)) {
                  // Labels are compared ignoring case against state 0. Every other label becomes
                  // state 1.
                  if (from.getStateLabel(from.getCaseState(i)).toLowerCase().
                      equals(to.getStateLabel(0).toLowerCase()))
                     {
                        to.setCaseState(i, 0);
                     }
                     else
                     {
                        to.setCaseState(i, 1);
                     }
                }
            }
        }
        else if (to instanceof NumberedDCNode) {
            // This caches the target index for each source state, with -1 meaning not yet looked
            // up. A negative lookup result is not cached, so it is repeated for each case with
            // that state.
            int [] indexTable = new int [from.getNumberOfStates()];
            Arrays.fill(indexTable, -1);
            for (int i=0; i < n; i++)
            {
                if (from.caseIsSet(i)) {
                    try {
                        int fromIndex = from.getCaseState(i);
                        int toIndex = indexTable[fromIndex];
                        if (toIndex < 0) {
                            double value = Double.parseDouble( from.getStateLabel(fromIndex) );
                            toIndex = ((NumberedDCNode) to).getStateIndex(value);
                            indexTable[fromIndex] = toIndex;
                        }
                        // Cases whose value has no matching target state stay unset.
                        if (toIndex >= 0) {
                           to.setCaseState(i, toIndex);
                        }
                    } catch (NumberFormatException e) {
                        // ignored - just don't set the case state in the to-node
                    }
                }
            }
        }
        else if (to instanceof IntervalDCNode) {
            int [] indexTable = new int [from.getNumberOfStates()];
            Arrays.fill(indexTable, -1);
            for (int i=0; i < n; i++)
            {
                if (from.caseIsSet(i)) {
                    try {
                        int fromIndex = from.getCaseState(i);
                        int toIndex = indexTable[fromIndex];
                        if (toIndex < 0) {
                            String label = from.getStateLabel(fromIndex);
                            double value =
                                Double.parseDouble( label.substring(0, label.indexOf("-", 1)) );
                            toIndex = ((IntervalDCNode) to).getStateIndex(value);
                            indexTable[fromIndex] = toIndex;
                        }
                        if (toIndex >= 0) {
                           to.setCaseState(i, toIndex);
                        }
                    } catch (NumberFormatException e) {
                        // ignored - just don't set the case state in the to-node
                    }
                }
            }
        }
    }

    protected static void writeCliqueSize(Domain domain) throws ExceptionGarveren
    {
        long total = 0;
        Iterator trees = Function.getJunctionTrees(domain).iterator();
        while(trees.hasNext()) {
            total = total + calculateJTSize((COM.garveren.HAPI.JunctionTree) trees.next());
        }
        // The status bar shows the summed clique sizes over all junction trees.
        Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("MISCELLANEOUS_total_cost_of_triangulation") +
                                      total);
    }

    private static long calculateJTSize(COM.garveren.HAPI.JunctionTree domain) throws ExceptionGarveren
    {
        long total = 0;
        Iterator iterator = domain.getCliques().iterator();
        while(iterator.hasNext()) {
            total = total + calculateCliqueSize((COM.garveren.HAPI.Clique) iterator.next());
        }
        return total;
    }


    protected static long calculateCliqueSize(COM.garveren.HAPI.Clique clique) throws ExceptionGarveren
    {

        // A clique's size is the table size of its members.
        return calculateNodesSize(clique.getMembers());
    }

    protected static long calculateNodesSize(NodeList nodes) throws ExceptionGarveren
    {
        long science = 1;
        long continuous = 0;
        Iterator iterator = nodes.iterator();
        while(iterator.hasNext()) {
            final COM.garveren.HAPI.Node current = (COM.garveren.HAPI.Node) iterator.next();
            if (current instanceof COM.garveren.HAPI.DiscreteNode) {
                science = science * ((COM.garveren.HAPI.DiscreteNode) current ).getNumberOfStates();
            } else if (current instanceof COM.garveren.HAPI.ContinuousChanceNode) {
               continuous++;
            }
        }
        // The cost is the product of discrete state counts times 1 + c(c+3)/2 for c continuous
        // members, which equals 1 + c + c(c+1)/2. For example, two binary nodes and two continuous
        // nodes give 4 * (1 + 5) = 24. With no continuous members it is the plain state-count
        // product, and an empty list gives 1.
        return science*(1+(continuous*(continuous+3)/2));
    }

    protected static NodeList getOutputClones(COM.garveren.HAPI.Node node)
    {
        // A null node gives an empty list.
        if (node == null) {
            return new NodeList();
        }
        NodeList out = new NodeList();
        try
        {
            COM.garveren.HAPI.Class domain = node.getHomeClass();
            if (domain != null)
            {
                Iterator iterator = domain.getInstances().iterator();
                while (iterator.hasNext()) {
                    COM.garveren.HAPI.Node instance = (COM.garveren.HAPI.Node) iterator.next();
                    // Every instance is cast to InstanceNode. Any exception stops the scan and
                    // returns the clones collected so far.
                    COM.garveren.HAPI.Node outputClone = ((COM.garveren.HAPI.InstanceNode)instance).getOutput(node);
                    if (outputClone != null) {
                        out.add(outputClone);
                    }
                }
            }
        }
        catch (Exception e) {
            d.log(e);
        }
        return out;
    }


    protected static NodeList getInputClones(COM.garveren.HAPI.Node node)
    {
        if (node == null) {
            return new NodeList();
        }
        NodeList out = new NodeList();
        try {
            COM.garveren.HAPI.Class domain = node.getHomeClass();
            if (domain != null) {
                Iterator iterator = domain.getInstances().iterator();
                while (iterator.hasNext()) {
                    COM.garveren.HAPI.Node instance = (COM.garveren.HAPI.Node) iterator.next();
                    COM.garveren.HAPI.Node inputClone = ((COM.garveren.HAPI.InstanceNode)instance).getInput(node);
                    if (inputClone != null) {
                        out.add(inputClone);
                    }
                }
            }
        }
        catch (Exception e) {
            d.log(e);
        }
        return out;
    }

    protected static List<InstanceNode> getInstanceNodes(Node node)
    {
        List<InstanceNode> out = new ArrayList<InstanceNode>();
            try {
            COM.garveren.HAPI.Class homeClass = node.getHomeClass();
            if (homeClass != null) {
                Iterator iterator = homeClass.getInstances().iterator();
                while (iterator.hasNext()) {
                    COM.garveren.HAPI.InstanceNode next = (COM.garveren.HAPI.InstanceNode) iterator.next();
                    // Instances without a GUI node are left out.
                    InstanceNode guiNode = (InstanceNode) next.getGUINode();

                    if (guiNode != null) {
                        out.add(guiNode);
                    }
                }
            }
        }
            catch (Exception e) {
            d.log(e);
        }
        return out;
    }

    protected static HashMap<COM.garveren.HAPI.InstanceNode, COM.garveren.HAPI.Node> getOutputCloneMap(COM.garveren.HAPI.Node node) throws ExceptionGarveren
    {
        HashMap out = new HashMap();
        COM.garveren.HAPI.Class domain = node.getHomeClass();
        Iterator iterator = domain.getInstances().iterator();
        while (iterator.hasNext()) {
            COM.garveren.HAPI.InstanceNode instance = (COM.garveren.HAPI.InstanceNode) iterator.next();
            // A value is null when the instance has no output clone for the node.
            out.put(instance, instance.getOutput(node));
        }
        return out;
    }



    public static void beep()
    {
        // This beeps only if the main frame exists and the preference is on.
        if (Garveren.mainFrame != null && Garveren.mainFrame.preferences.beep_on_errors) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    public static void beep(String text)
    {
        if (Garveren.mainFrame != null) {
            beep();
            // The text is shown even when beeping is turned off.
            Garveren.mainFrame.statusBar.write(text);
        }
    }



    // -------------------------------------------------------------
    // Transfer appearance settings from one domain to another
    // -------------------------------------------------------------
    public static boolean importSettings(NetworkModel source, NetworkModel target,
                                         boolean doPositions,
                                         boolean doDescription,
                                         boolean doLabels,
                                         boolean doNodeSize,
                                         boolean doGroups,
                                         boolean doConstraints,
                                         boolean doInvertY,
                                         boolean doState,
                                         boolean doParents)
        throws ExceptionGarveren
    {
        boolean ok = false;
        int dx = 0, dy = 0;
        if (doNodeSize) {
            final Point2D size = source.getNodeSize();
            // The offset is half the size difference, so node centres stay put when the size
            // changes. For example, a target 80 wide and a source 60 wide give dx = 10. It must be
            // computed before setNodeSize overwrites the target size.
            dx = (int) ((target.getNodeSize().getX() - size.getX()) / 2.0);
            dy = (int) ((target.getNodeSize().getY() - size.getY()) / 2.0);
            target.setNodeSize(size);
        }
        if (doGroups) {
            target.setAttribute(HR.HR_Groups_GroupColors(), source.getAttribute("HR_Groups_GroupColors"));
            target.setAttribute(HR.HR_Groups_GroupNames(), source.getAttribute("HR_Groups_GroupNames"));
            target.setAttribute(HR.HR_Groups_UserGroupsNo(), source.getAttribute("HR_Groups_UserGroupsNo"));
            target.setAttribute(HR.HR_Groups_IDs(), source.getAttribute(HR.HR_Groups_IDs()));

            // Are there any new group attributes?
            String text = source.getAttribute(HR.HR_Groups_IDs());
            if (text != null) {
                // Group ids are comma separated, and each one yields three per-group attributes.
                String ids[] = text.split(",");
                for (int i=0; i < ids.length; i++) {
                    String prefix = "HR_Group_" + ids[i];
                    target.setAttribute(prefix + "_Description", source.getAttribute(prefix + "_Description"));
                    target.setAttribute(prefix + "_Color", source.getAttribute(prefix + "_Color"));
                    target.setAttribute(prefix + "_Name", source.getAttribute(prefix + "_Name"));
                }
            }
        }

        if (doDescription) {
            target.setAttribute(HR.HR_Desc(), source.getAttribute(HR.HR_Desc()));
        }
        NodeList nodes = source.getNodes();
        int maxY = 0;
        if (doPositions && doInvertY) {
            Iterator iterator = nodes.iterator();
            while(iterator.hasNext()) {
                COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) iterator.next();
                maxY = Math.max(maxY, (int) node.getPosition().getY());
            }
            // After setNodeSize above, this is the source node size when doNodeSize is set. maxY
            // starts at 0, so positions that are all negative still flip around at least the node
            // height.
            maxY += target.getNodeSize().getY();
        }

        if (doConstraints) {
            // Existing constraints in the target are removed first, so only those copied from the
            // source remain.
            clearConstraints(target);
        }
        Iterator iterator = nodes.iterator();
        while(iterator.hasNext()) {
            COM.garveren.HAPI.Node from = (COM.garveren.HAPI.Node) iterator.next();
            COM.garveren.HAPI.Node to = target.getNodeByName(from.getName());
            if (to != null) {
                if (doPositions) {
                    Point2D position = from.getPosition();
                    if(doInvertY) {
                        // Y is mirrored around maxY after the size offset is applied.
                        position.setLocation(position.getX()+dx,
                                             maxY - (position.getY()+dy));
                    } else {
                        position.setLocation(position.getX()+dx,
                                             position.getY()+dy);
                    }

                    to.setPosition(position);
                }
                if (doLabels) {
                    to.setLabel(from.getLabel());
                }
                if (doGroups) {
                    to.setAttribute(HR.HR_Grp(), from.getAttribute(HR.HR_Grp()));
                    to.setAttribute(HR.HR_Group(), from.getAttribute(HR.HR_Group()));
                }
                if (doDescription) {
                    to.setAttribute(HR.HR_Desc(), from.getAttribute(HR.HR_Desc()));
                }
                if (doNodeSize) {
                    to.setAttribute(HR.HR_NodeSize(), from.getAttribute(HR.HR_NodeSize()));
                }
                if (doConstraints) {
                    Iterator atts = from.getAttributes().iterator();
                    while (atts.hasNext()) {
                        Attribute attribute = (Attribute) atts.next();
                        String key = attribute.getKey();
                        if (key.indexOf("HR_Constraint_") == 0 &&
                            target.getNodeByName(key.substring(14)) != null)
                        {
                            to.setAttribute(key, attribute.getValue());
                        }
                    }
                }

                if (doState &&
                    (from instanceof COM.garveren.HAPI.DiscreteNode) && from.getClass().equals(to.getClass()))
                {
                    COM.garveren.HAPI.DiscreteNode nodeFrom = (COM.garveren.HAPI.DiscreteNode) from;
                    COM.garveren.HAPI.DiscreteNode nodeTo = (COM.garveren.HAPI.DiscreteNode) to;
                    int n1 = nodeFrom.getNumberOfStates();
                    // The state count must be set before labels and values so that every index
                    // written below exists on the target.
                    nodeTo.setNumberOfStates(n1);
                    // The loop runs n1+1 times because interval nodes carry n1+1 boundary values
                    // for n1 states. Labels and numbered values are copied only for i < n1.
                    for (int i=0; i < n1+1; i++) {
                        if (i < n1) nodeTo.setStateLabel(i, nodeFrom.getStateLabel(i));
                        if (from instanceof IntervalDCNode) {
                            ((IntervalDCNode) to).setStateValue(i, ((IntervalDCNode) from).getStateValue(i));
                        } else if (from instanceof IntervalDDNode) {
                            ((IntervalDDNode) to).setStateValue(i, ((IntervalDDNode) from).getStateValue(i));
                        } else if (i < n1 && from instanceof NumberedDCNode) {
                            ((NumberedDCNode) to).setStateValue(i, ((NumberedDCNode) from).getStateValue(i));
                        } else if (i < n1 && from instanceof NumberedDDNode) {
                            ((NumberedDDNode) to).setStateValue(i, ((NumberedDDNode) from).getStateValue(i));
                        }
                    }
                }

                if (doParents) {
                    final NodeList parents = from.getParents();
                    if ( ! parents.isEmpty()) {
                        Iterator it = parents.iterator();
                        while(it.hasNext()) {
                            final COM.garveren.HAPI.Node parent = (COM.garveren.HAPI.Node) it.next();
                            COM.garveren.HAPI.Node newParent = target.getNodeByName(parent.getName());
                            if (newParent != null) {
                                try {
                                    final boolean parentHasNode =
                                        newParent.getParents().contains(to);
                                    final boolean nodeHasParent =
                                        to.getParents().contains(newParent);
                                    // The link is added only when neither direction exists. If the
                                    // target parent is currently a child of 'to', that link is
                                    // reversed. If 'to' already has the parent, nothing changes.
                                    // Failures are caught per parent, so the remaining parents are
                                    // still processed.
                                    if ( !parentHasNode && !nodeHasParent) {
                                        to.addParent(newParent);
                                    } else {
                                        if (parentHasNode) {
                                            System.out.println("in else");
                                            newParent.removeParent(to);
                                            to.addParent(newParent);
                                        }
                                    }
                                } catch (Exception e) {
                                    d.log(e);
                                }
                            }
                        }
                    }
                }
                // The result is true once at least one source node name matched a target node.
                ok = true;
            }
        }
        return ok;
    }

    private static void clearConstraints(NetworkModel model) throws ExceptionGarveren
    {
        Iterator iterator = model.getNodes().iterator();
        while(iterator.hasNext()) {
            COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) iterator.next();
            Iterator aIterator = node.getAttributes().iterator();
            while(aIterator.hasNext()) {
                 Attribute att = (Attribute) aIterator.next();
                 String key = att.getKey();
                 if (key.indexOf("HR_Constraint_") == 0) {
                     node.setAttribute(key, null);
                 }
            }
        }
    }


    public static void centerComponent(Component standOn, Window jumpFrom)
    {
        int dx = (standOn.getWidth()/2) - (jumpFrom.getPreferredSize().width/2);
        int dy = (standOn.getHeight()/2) - (jumpFrom.getPreferredSize().height/2);
        // Offsets are clamped at 0 before conversion, so the window never starts left of or above
        // standOn's origin.
        Point low = new Point(Math.max(0, dx), Math.max(0, dy));
        SwingUtilities.convertPointToScreen(low, standOn);
        jumpFrom.setLocation(low);
    }

    public static void centerComponent(Window standOn, Window jumpFrom)
    {
        int dx = (standOn.getWidth()/2) - (jumpFrom.getPreferredSize().width/2);
        int dy = (standOn.getHeight()/2) - (jumpFrom.getPreferredSize().height/2);
        // Clamping here is in screen coordinates.
        jumpFrom.setLocation(Math.max(0, standOn.getX() + dx), Math.max(0, standOn.getY() + dy));
    }


    public static void placeNextTo(Component standOn, Component jumpFrom)
    {
        Point low = new Point(0,0);
        SwingUtilities.convertPointToScreen(low, standOn);

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        int x, y;
        x = 0;
        y = 0;

        // The component goes on the right when more than 25 pixels remain on that side. It is then
        // shifted left by however much it would overflow. For example, on a 1920-wide screen, with
        // standOn ending at 1800 and jumpFrom 300 wide, x becomes 1620.
        if (screen.width - (low.x + standOn.getWidth()) > 25) {
            // place to the right
            x = low.x + standOn.getWidth();
            x += Math.min(screen.width - (x+jumpFrom.getWidth()),0);
        } else {
            // place to the left
            x = Math.max(0, low.x - jumpFrom.getWidth());
        }
        // The component is moved up by any overflow past the screen bottom, then clamped at 0.
        y = Math.max(0,low.y + Math.min(screen.height - (low.y+jumpFrom.getHeight()), 0));
        jumpFrom.setLocation(x, y);
    }




    public static double parseDouble(String text, String opening, String closing)
    {
        // This takes the text between the first opening and the first closing string. It assumes
        // the opening is one character, for example "[ 2.5 ]" with "[" and "]" gives 2.5.
        return Double.parseDouble(text.substring(text.indexOf(opening)+1,
                                                 text.indexOf(closing)).trim());
    }






    public static void legalizeNodeName(COM.garveren.HAPI.Node n, NetworkModel d) throws ExceptionGarveren
    {
        boolean OK = true;
        // Each illegal character becomes '_', and the first character must be an ASCII letter.
        char [] text = n.getName().toCharArray();
        for (int i = 0; i < text.length; i++) {
            if ( !legalChar(text[i], i==0)) {
                text[i] = '_';
                OK = false;
            }
        }
        // An already legal name is kept without any uniqueness check.
        if (OK) {
            return;
        }
        String name = new String(text);
        if (d != null) {
            int index = 2;
            // Suffixes start at _2 and are appended to the cleaned name, not accumulated. For
            // example, "a b" gives "a_b", then "a_b_2", "a_b_3".
            while (nameExists(name, d)) {
                name = new String(text) + "_" + index++;
            }
        }
        n.setName(name);
    }

    public static String getLegalName(String name, NetworkModel d) throws ExceptionGarveren
    {
        char [] text = name.toCharArray();
        for (int i = 0; i < name.length(); i++) {
            if ( !legalChar(text[i], i==0)) {
                text[i] = '_';
            }
        }
        // Unlike the other two methods, uniqueness is checked even when no character changed, so a
        // name already used in d gets a suffix.
        name = new String(text);
        if (d != null) {
            int index = 2;
            while (nameExists(name, d)) {
                name = new String(text) + "_" + index++;
            }
        }

        return name;
    }


    public static String legalizeName(String text, NetworkModel d) throws ExceptionGarveren
    {
        boolean OK = true;
        char [] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ( !legalChar(chars[i], i==0)) {
                chars[i] = '_';
                OK = false;
            }
        }
        // Legal text is returned unchanged, and d is not consulted.
        if (OK) {
            return text;
        }
        String name = new String(chars);
        if (d != null) {
            int index = 2;
            while (nameExists(name, d)) {
                name = new String(chars) + "_" + index++;
            }
        }

        return name;
    }



    /**
     * Only ASCII letters, digits and, after the first position, '_' are accepted.
     */
    private static boolean legalChar(char c, boolean first)
    {
        if (first) {
            return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
        }
        else {
            return (c >= '0' && c <= '9') ||
                   (c >= 'A' && c <= 'Z') ||
                   (c >= 'a' && c <= 'z') ||
                   (c == '_');
        }
    }

    public static boolean isValidNodeOrAttributeName(String name) {
        int length = name.length();
        // first char
        if (!legalChar(name.charAt(0), true)) {
            return false;
        }
        // remaining chars
        for (int i=1; i < length; i++) {
            if (!legalChar(name.charAt(i), false)) {
                return false;
            }
        }
        return true;
    }

    private static boolean nameExists(String text, NetworkModel d) throws ExceptionGarveren
    {
        return d.getNodeByName(text) != null;
    }

    public static int getNumberOfStates(NumericDiscreteNode node) throws ExceptionGarveren
    {
        if (node instanceof COM.garveren.HAPI.DiscreteNode) {
            return ((COM.garveren.HAPI.DiscreteNode) node).getNumberOfStates();
        } else {
            // The result is -1 for nodes that are not discrete.
            return -1;
        }
    }

    public static int getIndexOfLabel(COM.garveren.HAPI.DiscreteNode node, String label) throws ExceptionGarveren
    {
        // An exact label match is tried first.
        int value = node.getStateIndex(label);
        if (value >= 0) {
            return value;
        }
        // try it the other way around
        if (node instanceof NumericDiscreteNode) {
            int n = getNumberOfStates((NumericDiscreteNode) node);
            // A null label gives -1 once the direct lookup fails.
            if (label != null) {
                for (int i=0; i < n; i++) {
                    String state = getNodeStateLabel(node, i);
                d.log(state + " --> " + state.replaceAll("\\s*\\-\\s*", "-"));
                    if (label.equals(state)) {
                        return i;
                    } else if (label.equals(state.replaceAll("\\s*-\\s*", "-"))) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    public static String getNodeStateLabel(COM.garveren.HAPI.Node node, int index) throws ExceptionGarveren
    {
        String userData = node.getAttribute(HR.HR_Node_states());
        // The "labels" setting makes the stored labels win over numeric formatting.
        if (userData != null &&
            userData.toLowerCase().trim().equals("labels") &&
            node instanceof COM.garveren.HAPI.DiscreteNode)
        {
            return ((COM.garveren.HAPI.DiscreteNode) node).getStateLabel(index);
        } else if (apiNodeIsLabelled(node)) {
            return ((COM.garveren.HAPI.DiscreteNode) node).getStateLabel(index);
        } else if (apiNodeIsBoolean(node)) {
            // State 0 is false and any other index is true.
            return GarverenGUIConstants.get(index == 0 ? "NODE_PROPERTIES_false" : "NODE_PROPERTIES_true");
        } else if (apiNodeIsNumbered(node)) {
            return printDouble( ((NumericDiscreteNode) node).getStateValue(index) );
        } else if (apiNodeIsInterval(node)) {
            // An interval state is formatted from its lower and upper boundaries, index and
            // index+1.
            return printInterval( ((NumericDiscreteNode) node).getStateValue(index), ((NumericDiscreteNode) node).getStateValue(index+1));
        } else {
            System.err.println("could not produce label in GarverenGUIUtils.java getNodeStateLabel()");
            // An empty string is returned when no rule applies.
            return ("");
        }
    }



   /**
    * Places the nodes on a grid about sqrt(size) columns wide; with 10 nodes that is 3 columns and
    * 4 rows.
    */
   protected static Point layoutNodes(NodeList nodes, int offsetX, int offsetY, int xInc, int yInc) throws ExceptionGarveren {
      final int SMALL_SHIFT_X = 10;
      final int MEDIUM_SHIFT_X = 50;
      final int LARGE_SHIFT_X = 90;
      final int SMALL_SHIFT_Y = 30;
      final int MEDIUM_SHIFT_Y = 50;

      int row = 0;
      int col = 0;
      int x = 0;
      int y = 0;

      Point2D p = new Point2D.Float();
      // The cast truncates, so 1 to 3 nodes give one column and 4 to 8 give two. An empty list
      // places nothing and returns the offset point.
      int maxWidth = (int)Math.sqrt(nodes.size());
      for(COM.garveren.HAPI.Node n : nodes) {
         if (col >= maxWidth) {
            col = 0;
            row++;
         }

         // Alternate rows and columns get different extra shifts, so neighbours are staggered
         // rather than lined up.
         x = ((row + 1) % 2 == 0 ? LARGE_SHIFT_X : MEDIUM_SHIFT_X);
         y = ((col + 1) % 2 == 0 ? MEDIUM_SHIFT_Y : SMALL_SHIFT_Y);

         p.setLocation((float)offsetX + (col*xInc + x), (float)offsetY + (row*yInc + y));
         n.setPosition(p);
         col++;
      }
      // The x and y shifts here are those of the last node placed, so the corner depends on which
      // row and column it ended in.
      return new Point(offsetX + maxWidth*xInc + x, offsetY + row*yInc + y);
   }

   /**
    * Computes nCk (n choose k).  Returns -1 on illegal input.
    * @param n (long) is the number of possibilities (&gt;= 0)
    * @param k (long) is the number of items to chose (0 &lt;= k &lt;= n)
    * @return The result as a long.
    */
   public static long nCk(long n, long k) {
      if (k > n || k < 0 || n < 0)
         return -1;
      long r = 1;
      // Multiplying before dividing keeps every step exact, because r is C(n, d+1) after each
      // pass. For n=5, k=2 that gives 5/1=5, then 20/2=10. The product r*(n-d) must still fit in a
      // long.
      for (long d = 0; d < k; d++) {
         r *= (n-d);
         r /= (d + 1);
      }
      return r;
   }
    
   public static int max(int[] a) {
      // An empty array returns Integer.MIN_VALUE.
      int max = Integer.MIN_VALUE;
      for (int i = 0; i < a.length; i++)
         if (a[i] > max)
            max = a[i];
      return max;
   }

   /* a couple of helper functions */
   public static String getStateName(COM.garveren.HAPI.DiscreteNode node, int state) throws ExceptionGarveren {
      if (node instanceof LabelledDCNode || node instanceof LabelledDDNode) {
         return node.getStateLabel(state);
      }
      else if (node instanceof BooleanDCNode || node instanceof BooleanDDNode) {
         // State 0 is false and any other index is true.
         return state == 0 ? "false" : "true";
      }
      else if (node instanceof NumberedDCNode) {
         return "" + ((NumberedDCNode)node).getStateValue(state);
      }
      else if (node instanceof NumberedDDNode) {
         return "" + ((NumberedDDNode)node).getStateValue(state);
      }
      else if (node instanceof IntervalDCNode) {
         IntervalDCNode idc = (IntervalDCNode)node;
         // An interval node has one more boundary than it has states, and state i spans boundaries
         // i and i+1. An interval that is infinite at both ends is shown as 0.0.
         if (idc.getStateValue(state)==-Domain.INFINITY() && idc.getStateValue(state+1)==Domain.INFINITY()) {
            return "0.0";
         }
         else if (idc.getStateValue(state)==-Domain.INFINITY()) {
            // An interval open below is shown just under its upper bound, so (-inf, 10) gives
            // 9.99.
            return "" + .999 * idc.getStateValue(state+1);
         }
         else if (idc.getStateValue(state+1)==Domain.INFINITY()) {
            // An interval open above is shown just over its lower bound, so (10, inf) gives 10.01.
            return "" + 1.001 * idc.getStateValue(state);
         }
         else {
            // A finite interval is shown as its midpoint.
            return "" + (((IntervalDCNode)node).getStateValue(state) +
                                      ((IntervalDCNode)node).getStateValue(state + 1)) / 2;
         }
      }
      else if (node instanceof IntervalDDNode) {
         IntervalDDNode idd = (IntervalDDNode)node;
         if (idd.getStateValue(state)==-Domain.INFINITY() && idd.getStateValue(state+1)==Domain.INFINITY()) {
            return "0.0";
         }
         else if (idd.getStateValue(state)==-Domain.INFINITY()) {
            return "" + .999 * idd.getStateValue(state+1);
         }
         else if (idd.getStateValue(state+1)==Domain.INFINITY()) {
            return "" + 1.001 * idd.getStateValue(state);
         }
         else {
            return "" + (((IntervalDDNode)node).getStateValue(state) +
                                      ((IntervalDDNode)node).getStateValue(state + 1)) / 2;
         }
      }
      else
         return "N/A";
   }

   /**
    * A Wrapper for the GarverenTipWindow class that will display the tip window centred
    * within the parent window.
    * @param parent The Component that will be the parent of hte tip window, used for centring.
    * @param title The title of the window.
    * @param message The message to be shown in the tip window.
    * @param showCheckbox If this is true, show a checkbox allowing the user to turn off the tip.
    * @return If showCheckbox is false or the window is closed with the cross the method will return
    *         false, otherwise true whether the tip is selected or not selected.
    */
   public static boolean showTipWindow(Component parent, String title, String message, boolean showCheckbox) {
      GarverenTipWindow window = new GarverenTipWindow(title,message, showCheckbox);
      // pack gives the window its size, which centring needs.
      window.pack();
      centerComponent(parent, window);
      window.setVisible(true);
      return window.showAgain();
   }

   /**
    * Wrapper for the PasswordDialog that ensures that the dialog is centred within the parent panel or frame.
    * @param panel The panel or frame to be used as the parent of the dialog, used for centring.
    * @param filename The name of the password protected file.
    * @return The password entered by the user or null if the user cancels the dialog.
    */
   public static String getPassword(Component panel, String filename) {
      PasswordDialog pass = new PasswordDialog(filename);
      // pack gives the dialog its size, which centring needs.
      pass.pack();
      centerComponent(panel, pass);
      pass.setVisible(true);
      return pass.getPassword();
   }

   /* mode 0 compares by title, mode 1 by group and node type */
   public static int compareNodes(COM.garveren.HAPI.Node n1, COM.garveren.HAPI.Node n2, int mode) throws ExceptionGarveren {
      switch (mode) {
         case 0:
            return getNodeTitle(n1).compareTo(getNodeTitle(n2));
         case 1: {
            /* tests to see if the nodes belong to groups */
            int group1 = -1;
            int group2 = -1;
            try {
               // A missing or non-numeric group attribute leaves the group at -1.
               group1 = Integer.parseInt(n1.getAttribute(HR.HR_Group()));
            }
            catch (Exception ex) {
            }
            try {
               group2 = Integer.parseInt(n2.getAttribute(HR.HR_Group()));
            }
            catch (Exception ex) {
            }
            if (group1 != group2) {
               // This equals group2 - group1, so nodes with higher group numbers sort first.
               return -group1 - -group2;
            }
            // Within a group, a discrete chance node sorts after the other kinds, and a decision
            // node sorts before a chance node. Utility, continuous and function nodes come before
            // discrete nodes, and ties fall back to the title.
            if (n1 instanceof COM.garveren.HAPI.DiscreteChanceNode && ! (n2 instanceof COM.garveren.HAPI.DiscreteChanceNode)) {
               return 1;
            }
            if (n1 instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
               if (n2 instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                  return -1;
               }
               if (!(n2 instanceof COM.garveren.HAPI.DiscreteDecisionNode)) {
                  return 1;
               }
            }
            if (n1 instanceof COM.garveren.HAPI.UtilityNode) {
               if (n2 instanceof COM.garveren.HAPI.DiscreteNode) {
                  return -1;
               }
               if (!(n2 instanceof COM.garveren.HAPI.UtilityNode)) {
                  return 1;
               }
            }
            if (n1 instanceof COM.garveren.HAPI.ContinuousChanceNode) {
               if (n2 instanceof COM.garveren.HAPI.DiscreteNode || n2 instanceof COM.garveren.HAPI.UtilityNode) {
                  return -1;
               }
               if (!(n2 instanceof COM.garveren.HAPI.ContinuousChanceNode)) {
                  return 1;
               }
            }
            if (n1 instanceof COM.garveren.HAPI.FunctionNode) {
               if (n2 instanceof COM.garveren.HAPI.DiscreteNode) {
                  return -1;
               }
               if (!(n2 instanceof COM.garveren.HAPI.FunctionNode)) {
                  return 1;
               }
            }
            return compareNodes(n1, n2, 0);
         }
      }
      // An unknown mode always answers -1.
      return -1;
   }

   public static int compareNodes(Node n1, Node n2, int mode) throws ExceptionGarveren {
      return compareNodes(n1.getAPINode(), n2.getAPINode(), mode);
   }

   /** Test whether a node is a member of a particular group.
    * @param n NetworkModel to be tested (any exception in this process will cause the method to return false).
    * @param group int containing the group number.
    * @param kind NetworkModel.Kind to restrict the test (this is not tested if null).
    * @param category NetworkModel.Category to restrict the test (this is not tested if null).
    * @return true if the argument n is a member of the selected group, false otherwise.
    */
   public static boolean isValidNodeGroup(NetworkModel n, int group, NetworkModel.Kind kind, NetworkModel.Category category) {
      try {
         for(COM.garveren.HAPI.Node node : n.getNodes()) {
            String attr = node.getAttribute(HR.HR_Grp());
            // Returns on the first node that matches the group, kind and category.
            if (attr != null && Integer.parseInt(attr) == group) {
               if ((kind == null || node.getKind() == kind) &&
                   (category == null || node.getCategory() == category))  {
                  return true;
               }
            }
         }
         return false;
      }
      catch (ExceptionGarveren ex) {
         new GarverenGUIError(ex);
         return false;
      }
   }

   /**
    * Given a model and a node list, a new model is constructed with the same
    * nodes as given in the node list, and where each expression is copied from
    * the old model.
    *
    * @param node The node to which the model is to be recalculated.
    * @param curModel The original model from the node.
    * @param nodeList The list of nodes (and those upstream of that node) to
    * assign the new reordered model to.
    *
    * @return model The new modified model with the nodes in the correct order.
    */
   public static Model reorderModelNodes(Node node, Model curModel, NodeList nodeList) throws ExceptionGarveren {
      // Construct combination array
      int combis = 1;

      COM.garveren.HAPI.Node[] nodes = new COM.garveren.HAPI.Node[nodeList.size()];
      int[] combi = new int[nodeList.size()];

      /* copy all nodes from the list into an array */
      int i = 0;
      for(COM.garveren.HAPI.Node n : nodeList) {
         if (n instanceof COM.garveren.HAPI.DiscreteNode) {
            // combis is the product of the state counts of the discrete nodes, which is the number
            // of expressions in the new model.
            combis *= ((COM.garveren.HAPI.DiscreteNode) n).getNumberOfStates();
         }
         nodes[i++]=n;
      }


      /* Copy expressions into vector. The new expressions gets correct position */
      Vector<Expression> expressions = new Vector<Expression>(combis);
      // With an empty node list the model holds a single expression, at index 0.
      if (combi.length == 0) {
         expressions.setSize(1);
         if (curModel!=null)
            expressions.add(0, curModel.getExpression(0));
      }
      else {
         /* Create a helper array combi that is used in generating the expression id's */
         combi[nodes.length-1]=1;
         // combi[i] is the product of the state counts of the nodes after i, so the last node
         // varies fastest. States 2, 3 and 4 give combi = [12, 4, 1] and combis = 24.
         for(i=nodes.length-2; i>=0; i--) {
            if (nodes[i+1] instanceof COM.garveren.HAPI.DiscreteNode) {
               combi[i] = combi[i+1] * ((COM.garveren.HAPI.DiscreteNode) nodes[i+1]).getNumberOfStates();
            }
         }

         /* Follow along the order of the expressions in the new model */
         expressions.setSize(combis);
         Map<COM.garveren.HAPI.Node, Integer> m;
         for (int count = 0; count < combis; count++) {
            m = buildExpressionID(count, nodes, combi);
            expressions.add(count, getExpressionFromID(curModel, m));
         }
      }

      /* Set the actual x.pot to the model */
      Model newModel = node.getModel(nodeList);
      for (int j=0; j<combis; j++) {
         Expression expr = expressions.get(j);
         // Null entries, including all of them when curModel is null, leave that position of the
         // new model unset.
         if (expr != null) {
            try {
               newModel.setExpression(j, expr);
            }
            catch (Exception ex) {
               /* really shouldn't happen */
               new GarverenGUIError(ex);
            }
         }
      }
      return newModel;
   }

   /**
    * Maps each node to its state in the configuration with the given expression id.
    */
   private static Map<COM.garveren.HAPI.Node, Integer> buildExpressionID(int id, COM.garveren.HAPI.Node[] n, int[] combi) throws ExceptionGarveren {
      /* Decompose the id into one state per node, using the combi array as positional weights */
      Map<COM.garveren.HAPI.Node, Integer> ret = new HashMap<COM.garveren.HAPI.Node, Integer>();
      // Mixed-radix decomposition with combi as the weights. With combi [12, 4, 1], id 17 gives
      // 17/12=1 remainder 5, then 5/4=1 remainder 1, then 1/1=1.
      for(int i = 0, tmp = id; i < n.length; i++) {
         ret.put(n[i], new Integer(tmp / combi[i]));
         tmp %= combi[i];
      }
      return ret;
   }

   /**
    * Looks up the expression of the model for the node states given in the map.
    * Returns null if the model is null.
    */
   private static Expression getExpressionFromID(Model model, Map<COM.garveren.HAPI.Node, Integer> m) throws ExceptionGarveren {
      if (model == null) {
         return null;
      }

      int id = 0;
      Integer state;
      // Walks the old model's nodes from last to first, so its last node gets weight 1, the same
      // convention as combi. Nodes absent from the map count as state 0.
      for (int i = 1, count = 0; count< model.getNodes().size(); count++) {
         COM.garveren.HAPI.Node n = model.getNodes().get(model.getNodes().size()-count-1);
         if ((state = m.get(n)) != null) {
            id += state.intValue() * i;
         }
         if (n instanceof COM.garveren.HAPI.DiscreteNode) {
            i *= ((COM.garveren.HAPI.DiscreteNode)n).getNumberOfStates();
         }
      }
      return model.getExpression(id);
   }

   public static Dimension getNodeSize(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
      String nsize = n.getAttribute(HR.HR_NodeSize());
      // A node's own size attribute overrides the domain default. Both forms truncate fractions to
      // whole pixels.
      if (nsize != null) {
         return new Dimension(
            (int)parseDouble(nsize,"(",","),
            (int)parseDouble(nsize,",",")")
         );
      }
      else {
         Point2D tmpDim = n.getHome().getNodeSize();
         return new Dimension((int)tmpDim.getX(), (int)tmpDim.getY());
      }
   }

   public static String getHtmlHelpDir() {
      String dir = Garveren.mainFrame.getGarverenHome();
      if ((System.getProperty("os.name")).toLowerCase().startsWith("mac os x")) {
      }
      if (dir != null && dir.length() != 0) {
         String sep = System.getProperty("file.separator");
         String lastChar = dir.substring(dir.length()-1);
         if (!lastChar.equals(sep)) {
            dir += sep;
         }
         // java.io.File normalises the path and drops the trailing separator, so it is appended
         // again and the result always ends with one. Returns null when the home directory is null
         // or empty.
         dir += "htmlhelp/"+sep;
         dir = new File(dir).getAbsolutePath();
         return dir+sep;
      }
      else {
         return null;
      }
   }

   public static Image createRotatedImage(Component c, String text, FontMetrics fm,
                                           Font font, java.awt.Color bg, java.awt.Color fg) {

      Image img = null;
      // Without font metrics the size cannot be computed, so null is returned.
      if (fm == null) {
         return img;
      }
      // The two extra pixels are a one-pixel margin on each side, which is why the text is drawn
      // at (1, ascent+1).
      int width = fm.stringWidth(text) + 2;
      int height = fm.getMaxAscent() + fm.getMaxDescent() + 2;

      img = c.createImage(width, height);
      Graphics g = img.getGraphics();
      g.setColor(bg);
      g.fillRect(0,0,width, height);
      g.setColor(fg);
      g.setFont(font);
      g.drawString(text, 1, fm.getMaxAscent() + 1);
      g.dispose();

      int[] data = new int[width * height];
      PixelGrabber pg =
         new PixelGrabber(
            img, 0, 0, width, height, data, 0, width);
      try {
         pg.grabPixels();
      }
      catch(InterruptedException e) {
      }

      int[] rotdata = new int[width * height];

      for(int y1 = 0; y1 < height; ++y1) {
         for(int x1 = 0; x1 < width; ++x1) {
            // Rotates 90 degrees counterclockwise: the source's rightmost column becomes the top
            // row. The new image is height wide and width tall, so the text reads from bottom to
            // top.
            rotdata[x1 * height + y1] = data[y1 * width + (width - x1 - 1)];
         }
      }

      img = c.createImage(
         new MemoryImageSource(
            height, width, ColorModel.getRGBdefault(), rotdata, 0, height));

      // Waits until the rotated image has been produced, so the caller gets a complete image.
      MediaTracker imageTracker = new MediaTracker(c);
      imageTracker.addImage(img, 0);

      try {
         imageTracker.waitForAll();
      }
      catch (InterruptedException e) {
      }
      return img;
   }

   public static LinkedList<Node> nominateReplacementParents(Node n, Node search) {
      LinkedList<Node> replacementParents = new LinkedList<Node>();
      try {
         // find valid nodes for this
         NetworkPanel panel = n.panel;
         NodeList nodes = n.getAPINode().getParents();
         boolean doTemporal = n.getAPINode().getTemporalMaster()!=null;
         // A candidate is dropped if it is n or search, is not consistent with search, is already
         // a parent, or is reachable from n. The reachable case would close a cycle. For a
         // temporal n, nodes without a temporal master are dropped too.
         for(COM.garveren.HAPI.Node p : panel.getHome().getNodes()) {
            boolean ok = true;
            if (p.equals(n.getAPINode())) {
               ok=false;
            }
            if (p.equals(search.getAPINode())) {
               ok=false;
            }
            if (!search.consistentWith(panel.getNode(p))) {
               ok=false;
            }
            if (n.directedPath(panel.getNode(p))) {
               ok=false;
            }
            if (nodes.contains(p)) {
               ok=false;
            }
            if (ok && doTemporal && p.getTemporalMaster()==null) {
               ok=false;
            }
            if (ok) {
               replacementParents.add(panel.getNode(p));
            }
            // Sorting on every pass leaves the list sorted whenever the loop stops.
            Collections.sort(replacementParents);
         }
      }
      catch (Exception ex) {
         // On any error the error is reported and the nodes collected so far are returned.
         new GarverenGUIError(ex);
      }
      finally {
         return replacementParents;
      }
   }


   public static HashSet<Node> getAllAncestors(GarverenNetworkFrame frame, Node node){
      HashSet<Node> ancestors = new HashSet<Node>();
      NetworkPanel panel = frame.getNetworkPanel();

      for (Link lk : panel.linkList){
         // Nodes are matched by identity on the link ends. The contains check skips a parent
         // already collected.
         if(lk.child == node && ! ancestors.contains(lk.parent)){
            ancestors.add(lk.parent);
            ancestors.addAll(getAllAncestors(frame, lk.parent));
         }
      }
      return ancestors;
   }

   public static void propagateAllCDVTLinks(GarverenNetworkFrame frame) {
      NetworkPanel panel = frame.getNetworkPanel();
      BeliefBarPanel bPanel = frame.getBeliefBarPanel();

      ArrayList<CDVTLink> cdvtList = new ArrayList<CDVTLink>();

      for(Link lk : panel.linkList){
         if( lk instanceof CDVTLink) cdvtList.add((CDVTLink)lk);
      }

 
      ArrayList<CDVTLink> orderedList = new ArrayList<CDVTLink>();

      try{
         // Each link goes after the last ordered link whose child is an ancestor of its parent, so
         // upstream links are handled first.
         for(CDVTLink lk : cdvtList){
            int insAt = 0;
            for(int i = 0; i < orderedList.size(); i++){
               HashSet<Node> ancestors = getAllAncestors(frame, lk.parent);
               if(ancestors.contains(orderedList.get(i).child)){
                  insAt = i+1;
               }
            }
            orderedList.add(insAt, lk);
         }

         for(CDVTLink lk : orderedList) {
            // Entered evidence on the continuous parent is copied into the interval child. An
            // interval child that already has evidence is left alone.
            if(bPanel.getDomainNodeFor(lk.parent.getAPINode()).evidenceIsEntered()){
               setDCStateFromCC(lk.child, lk.parent, frame);
               continue;
            }

            if(bPanel.getDomainNodeFor(lk.child.getAPINode()).evidenceIsEntered()) continue;
            GarverenGUIUtils.doPMI(frame, lk.parent, lk.child, false);
         }
      }
      catch (ExceptionGarveren exh){
         new GarverenGUIError(exh.getMessage());
      }  
   }

   public static void setDCStateFromCC(Node dc, Node cc, GarverenNetworkFrame frame) throws ExceptionGarveren{
      BeliefBarPanel bPanel = frame.getBeliefBarPanel();
      IntervalDCNode dcNode = (IntervalDCNode) bPanel.getDomainNodeFor(dc.getAPINode());
      COM.garveren.HAPI.ContinuousChanceNode ccNode = (COM.garveren.HAPI.ContinuousChanceNode) bPanel.getDomainNodeFor(cc.getAPINode());

      double val = ccNode.getEnteredValue();
      int index = 0;
      int entries = dcNode.getNumberOfStates();
      // A value on a shared boundary matches both intervals, and the later, higher one wins. A
      // value outside every interval selects state 0.
      for(int i = 0; i < entries; i++){
         if(val >= dcNode.getStateValue(i) && val <= dcNode.getStateValue(i+1)){
            index = i;
         }
      }
      dcNode.selectState(index);
      Domain d = bPanel.getDomain();
      GarverenGUIUtils.configureDomain(d);
      // Propagates straight away so the belief bars show the new state.
      d.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
      bPanel.propagateIfNecessary();
      bPanel.repaint();
      frame.guiFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
   }

   public static boolean addPMI(GarverenNetworkFrame frame, Node left, Node right) throws ExceptionGarveren{
      NetworkPanel panel = frame.getNetworkPanel();
      Node dc = null;
      Node cc = null;

      // Whichever argument is an interval discrete chance node becomes dc. Otherwise left is taken
      // as the continuous node.
      if (left.getAPINode() instanceof IntervalDCNode){
         dc = left;
         cc = right;         
      }else{
         cc = left;
         dc = right;
      }

      // Refused when dc already reaches cc, since the new link would close a cycle. Also refused
      // when dc already has a CDVT parent attribute.
      if (dc.directedPath(cc)) return false;
      if (dc.getAPINode().getAttribute(HR.HR_CDVT_parent()) == null) {
         CDVTLink cl = new CDVTLink(cc, dc);
         panel.linkList.add(cl);
         panel.repaint();
         dc.hideTable();
         return true;
      }
      else {
         return false;
      }
   }

    /**
     * One condition of a missing-data round: a node index into the simulated node list and the
     * state it must have.
     */
    private static class NodeInstantiation {
        public int nodeNumber, stateIndex;
        public NodeInstantiation (int nodeNumber, int stateIndex) {
            this.nodeNumber = nodeNumber; this.stateIndex = stateIndex;
        }
    }

    /**
     * Replaces the interval node's table with the discretised distribution of the continuous node,
     * optionally recording a link between them. Garveren exceptions are printed and rethrown.
     */
    public static void doPMI(GarverenNetworkFrame garverenNet, Node nodeForPMI, Node nodeForPMITarget, boolean withLink) throws ExceptionGarveren {
        Domain domain = null;
        try {
            NetworkPanel networkPanel = garverenNet.getNetworkPanel();
            COM.garveren.HAPI.Node node, nodeTarget;
            BeliefBarPanel beliefBarPanelNet = garverenNet.getBeliefBarPanel();
            Domain originalDomain = beliefBarPanelNet.getDomain();
            domain = new Domain();
            Domain.Equilibrium directEquilibrium       = Domain.H_EQUILIBRIUM_SUM;
            Domain.EvidenceMode evidenceMode           = Domain.H_EVIDENCE_MODE_NORMAL;
            IntervalDCNode CDVTNode = null;
            IntervalDCNode origIntervalNode = null;
            COM.garveren.HAPI.ContinuousChanceNode origContinuousNode=null;
            NumberedDCNode discreteParent = null;
            Node origNode=null;
            Node origContNode=null;

            node       = nodeForPMI.getAPINode();
            nodeTarget = nodeForPMITarget.getAPINode();
            // Either argument may be the interval node; if the first is not, the second is taken.
            // The cast throws ClassCastException if neither is, and the catch below does not
            // handle that.
            if (node instanceof IntervalDCNode) {
                origIntervalNode = (IntervalDCNode) beliefBarPanelNet.getDomainNodeFor(node);
                origNode=nodeForPMI;
            }else{ origIntervalNode = (IntervalDCNode) beliefBarPanelNet.getDomainNodeFor(nodeTarget); origNode=nodeForPMITarget; }

            // The continuous node is resolved the same way, independently of the interval node.
            if (node instanceof COM.garveren.HAPI.ContinuousChanceNode){
                origContinuousNode = (COM.garveren.HAPI.ContinuousChanceNode) beliefBarPanelNet.getDomainNodeFor(node);
                origContNode=nodeForPMI;
            }else { origContinuousNode = (COM.garveren.HAPI.ContinuousChanceNode) beliefBarPanelNet.getDomainNodeFor(nodeTarget); origContNode=nodeForPMITarget; }

            // Temporary domain: the continuous distribution is modelled by a discrete parent and
            // converted into the table of an interval node
            CDVTNode = new IntervalDCNode(domain);
            CDVTNode.setNumberOfStates(origIntervalNode.getNumberOfStates());
            // An interval node with n states has n+1 boundary values, so this loop is inclusive
            // and copies every boundary.
            for (int i = 0; i <= origIntervalNode.getNumberOfStates(); i++) CDVTNode.setStateValue(i, origIntervalNode.getStateValue(i));

            Table Cpt2= origContinuousNode.getDistribution();
            discreteParent = new NumberedDCNode(domain);
            // The table size is a long, so it is narrowed through castInt, which throws rather
            // than wrapping.
            int nStates = castInt(Cpt2.getSize());
            discreteParent.setNumberOfStates(nStates);
            CDVTNode.addParent(discreteParent);
            NodeList nodeList = new NodeList();
            nodeList.add(discreteParent);
            Model model = new Model(CDVTNode, nodeList);

            for (int i=0; i< nStates; i++){
                discreteParent.setStateValue(i,i);
                // Each state of the discrete parent is one component of the continuous
                // distribution, and its prior weight is that component's table entry.
                discreteParent.getTable().setDataItem(i, Cpt2.getDataItem(i));
                double mean = Cpt2.getMean(i, origContinuousNode);
                double var  = Cpt2.getVariance(i, origContinuousNode);
                NumberExpression meanExp = new NumberExpression(mean);
                NumberExpression varExp  = new NumberExpression(var);

                Expression exp = null;
                // A zero variance gives the component as a point value, since a normal
                // distribution is built only for nonzero variance.
                if (var != 0) exp = new NormalDistribution(meanExp, varExp);
                else exp = meanExp;
                model.setExpression(i, exp);
            }

            CDVTNode.generateTable();

            // Reversing the edge makes the interval node a parent of the mixture node, so its
            // table becomes the marginal over all components; only then can the discrete parent be
            // deleted without losing that marginal.
            CDVTNode.reverseEdge(discreteParent);
            discreteParent.delete();
            Table distribution= origIntervalNode.getTable();
            distribution.setData(CDVTNode.getTable().getData());
            // The temporary domain is deleted only after its table data has been copied out to the
            // original interval node.
            domain.delete();
            domain = null;

            if (withLink) {
                // The link runs from the continuous node to the interval node.
                CDVTLink link = new CDVTLink(origContNode,origNode);
                networkPanel.linkList.add(link);
            }

            configureDomain(originalDomain);
            if (!withLink) { originalDomain.propagate(directEquilibrium, evidenceMode); beliefBarPanelNet.propagateIfNecessary(); }
            else beliefBarPanelNet.propagate(directEquilibrium,evidenceMode);
            beliefBarPanelNet.repaint();
            garverenNet.guiFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
        } catch (ExceptionGarveren ex) { ex.printStackTrace(); System.out.println(ex); throw (ex); }
        finally { if (domain != null) domain.delete(); }
    }

        /**
         * Narrows a long to int, throwing an ExceptionGarveren instead of wrapping when the value
         * does not fit.
         */
        private static final int castInt (long n) throws ExceptionGarveren {
            if (n > Integer.MAX_VALUE || n < Integer.MIN_VALUE) throw new ExceptionGarveren ("value of parameter is too big");
            else return (int) n;
        }

    /**
     * Simulates nCases cases of the discrete nodes and blanks about missing percent of cells, each
     * blanked cell depending on other nodes' states. Without a file, the cases go into the domain.
     */
    public static void simulateMAR(Domain org, File file, int nCases, int missing, int nMissing, boolean NA){
        PrintWriter pw=null;
        try {
            // With no conditioning nodes, missingness is independent of the data, so the work is
            // handed to simulateMCAR.
            if (nMissing==0) { simulateMCAR(org, file, nCases, missing, NA); return;   }
            NodeList simNodes = org.getNodes();
            NodeList selectedNodes = new NodeList();
            for (COM.garveren.HAPI.Node n : simNodes) {
                boolean discreteFlag=false;
                if (n instanceof COM.garveren.HAPI.DiscreteNode) discreteFlag=true;
                if (discreteFlag) selectedNodes.add(n);
            }
            simNodes=selectedNodes;
            int n=simNodes.size();
            int matrix[][] = new int[n][nCases];
            long count=0;
            // The number of cells to blank, as a percentage of all discrete cells: 10 nodes, 200
            // cases and missing = 5 give 100 cells.
            long maxCount=(long) (((double) simNodes.size()) * nCases * (((double) missing)/ 100.0));

            // Each node other than the one to blank is a condition with this probability, so about
            // nMissing conditions are chosen per round.
            double missProb=((double) nMissing)/((double) n);
            Random rand=new Random();
            org.seedRandom((int) rand.nextLong());
            configureDomain(org);
            // Simulation samples from the propagated distribution, so propagation must come first.
            org.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            for (int k = 0; k < nCases; k++) {
                org.simulate();
                int u=0;
                for (COM.garveren.HAPI.Node node: simNodes) {
                    COM.garveren.HAPI.DiscreteNode diScreteNode = (COM.garveren.HAPI.DiscreteNode) node;
                    // The matrix is indexed [node][case]; a value of -1 later marks a missing
                    // cell.
                    matrix[u++][k]= diScreteNode.getSampledState();
                }
            }
            // Each round blanks every matching case it selects whose cell is not yet missing, so
            // count can end above maxCount.
            while(count<maxCount){
                // The remainder of nextInt can be negative; its absolute value is still below n,
                // so the index is always in range.
                int missNodeNumber=Math.abs(rand.nextInt() % n);
                int missStateNumber=0;
                LinkedList<NodeInstantiation> instantiations=new LinkedList<NodeInstantiation>();
                // Rounds repeat until at least one condition node is chosen; the node being
                // blanked is never one of its own conditions.
                while(instantiations.size()==0){
                    int i=0;
                    for (COM.garveren.HAPI.Node node: simNodes) {
                        COM.garveren.HAPI.DiscreteNode diScreteNode = (COM.garveren.HAPI.DiscreteNode) node;
                        if ((Math.random()< missProb) && (i!=missNodeNumber)){
                            //Inst next node
                            instantiations.add(new NodeInstantiation(i,  Math.abs(rand.nextInt() % diScreteNode.getNumberOfStates())));
                        }
                        i++;
                    }
                }
                double probToSelect=Math.random();
                for (int i=0; i< nCases; i++){
                    boolean caseSelected=true;
                    // A case matches only when every chosen condition node has its chosen state in
                    // that case.
                    for (NodeInstantiation ni : instantiations){caseSelected = caseSelected && matrix[ni.nodeNumber][i]==ni.stateIndex;}
                    if (caseSelected && matrix[missNodeNumber][i] >= 0 && (probToSelect < Math.random())) {
                        matrix[missNodeNumber][i]=-1;
                        count++;
                    }
                }
            }
            boolean first=true;
            if (file!=null) {
                pw=new PrintWriter(file,"UTF-8");
                for (COM.garveren.HAPI.Node node: simNodes) {
                    if (first){
                        first=false;
                    }else{
                        pw.print(",");
                    }
                    pw.print(node.getName());
                }
                pw.println("");
            }
            for (int k = 0; k < nCases; k++) {
                boolean firstCell=true;
                int u=0;
                long caseID=-1;
                String str;
                // Without a file, each simulated case is added to the domain's own case data
                // instead.
                if (file==null) caseID = org.newCase();
                for (COM.garveren.HAPI.Node node: simNodes) {
                    COM.garveren.HAPI.DiscreteNode diScreteNode = (COM.garveren.HAPI.DiscreteNode) node;
                    // Negative entries are missing cells; they are written as empty or N/A and
                    // left unset in the case data.
                    if (matrix[u][k] >= 0) {
                        str=getStateName(diScreteNode, matrix[u][k]);
                        // Labelled states are quoted only when missing cells are written as empty.
                        if (!NA){
                            if (diScreteNode instanceof LabelledDCNode) {
                                str="\""+str+"\"";
                            }
                        }
                        if (file==null) diScreteNode.setCaseState(caseID, matrix[u][k]);
                    } else str=NA? "N/A" : "";
                    if (file!=null){
                        if (!firstCell) pw.print(","+str);
                        else {
                            firstCell=false;
                            pw.print(str);
                        }
                    }
                    u++;
                }
                if (file!=null) pw.println("");
            }
            if (file!=null) pw.close();
        } catch (ExceptionGarveren ex) { new GarverenGUIError(ex.getMessage()); }
        catch (IOException ex) { new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space")); }
        catch (Exception ex){ new GarverenGUIError(ex);}
        finally { if (pw != null) pw.close(); }
    }

    /**
     * Simulates nCases cases and blanks each cell with probability missing percent, independent of
     * the data.
     */
    public static void simulateMCAR(Domain org, File file, int nCases, int missing, boolean NA) {
        PrintWriter pw = null;
        try {
        NodeList simNodes = org.getNodes();
        int nStates=0;
        NodeList selectedNodes = new NodeList();
        for (COM.garveren.HAPI.Node n : simNodes) {
            boolean discreteFlag = false;
            boolean isCPT = false;
            if (n instanceof COM.garveren.HAPI.DiscreteNode) discreteFlag = true;
            // Continuous and function nodes are kept as well, despite the flag's name.
            if (n instanceof COM.garveren.HAPI.ContinuousChanceNode || n instanceof COM.garveren.HAPI.FunctionNode) discreteFlag = true;
            if (n instanceof COM.garveren.HAPI.FunctionNode) isCPT = true;
            if (discreteFlag) selectedNodes.add(n);
        }
        simNodes = selectedNodes;

        if (file != null){
            pw = new PrintWriter(file, "UTF-8");
            String sep="";
            for (COM.garveren.HAPI.Node node: simNodes) {
                pw.print(sep);
                pw.print(node.getName());
                sep=",";
            }
            pw.println("");
        }
        Random rand = new Random();
        org.seedRandom((int) rand.nextLong());
            configureDomain(org);
            org.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
        for (int k = 0; k < nCases; k++) {
            String str, sep = "";
            org.simulate();
            long caseID=-1;
            if (file==null) caseID = org.newCase();
            for (COM.garveren.HAPI.Node node: simNodes) {
                boolean unknow = false;
                int intValue = -1;
                double valueLabel=0;

                if (node instanceof COM.garveren.HAPI.DiscreteNode) {
                    str = getStateName((COM.garveren.HAPI.DiscreteNode) node, ((COM.garveren.HAPI.DiscreteNode) node).getSampledState());
                    intValue=((COM.garveren.HAPI.DiscreteNode) node).getSampledState();
                }
                else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                    str = "" + printDouble(((COM.garveren.HAPI.ContinuousChanceNode) node).getSampledValue(), Garveren.mainFrame.preferences.precision);
                    valueLabel=((COM.garveren.HAPI.ContinuousChanceNode) node).getSampledValue();
                } else if (node instanceof COM.garveren.HAPI.FunctionNode) {
                    str = "" + printDouble(((COM.garveren.HAPI.FunctionNode) node).getSampledValue(), Garveren.mainFrame.preferences.precision);
                } else { str=""; break; }
                // r lies in 0..99, so missing is a percentage: 0 never blanks a cell and 100
                // always does.
                int r = (int) (Math.random() * 100.0);
                if (r < missing) {
                    unknow=true;
                    str = NA ? "N/A" : "";
                } else {
                    if (!NA) {
                        if (node instanceof LabelledDCNode) {
                            str = "\"" + str + "\"";
                        }
                    }
                }
                String newCellStr=sep + str;
                if (file!=null) {
                    pw.print(newCellStr);
                }
                // Missing cells stay unset in the case data; function node values are only ever
                // written to the file.
                if (file==null && !unknow) {
                    if (node instanceof COM.garveren.HAPI.DiscreteNode) ((COM.garveren.HAPI.DiscreteNode) node).setCaseState(caseID, intValue);
                        else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) ((COM.garveren.HAPI.ContinuousChanceNode) node).setCaseValue(caseID, valueLabel);
                }
                sep=",";
            }
            if (file!=null){ pw.println("");     }
        }
        if (file!=null) {
            pw.close();
        }
        } catch (ExceptionGarveren ex) { new GarverenGUIError(ex.getMessage()); }
        catch (IOException ex) { new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space")); }
        catch (Exception ex){ new GarverenGUIError(ex); }
        finally { if (pw != null) pw.close(); }

    }

    public static String printInf(double value) {
        // Exact comparison is enough here because the infinity constant is a single fixed value.
        if (value==NetworkModel.INFINITY()) return "inf";
        else if (value==-NetworkModel.INFINITY()) return "-inf";
        else return ""+value;
    }

    // Configures a Domain with the parameters from the preferences
    public static void configureDomain(Domain domain) throws ExceptionGarveren {
        // A null domain is silently left unconfigured.
        if (domain != null) {
            domain.setConcurrencyLevel  (Garveren.mainFrame.preferences.level_of_concurrency);
            domain.setEMConcurrencyLevel(Garveren.mainFrame.preferences.level_of_EM_concurrency);
            domain.setGrainSize         (Garveren.mainFrame.preferences.grain_size);
        }
    }


    /**
     * Builds a one-row data set with the current belief, mean, value or expected utility of every
     * node.
     */
    public static DataSet exportBeliefs (Domain domainInput)
    {
        DataSet dataSet=null;
        try
        {
            dataSet=new DataSet();
            dataSet.newRow();
            long column;
            NodeList nodes= domainInput.getNodes();
            for (COM.garveren.HAPI.Node n:nodes)
            {
                String nodeName= n.getName();
                if (n instanceof COM.garveren.HAPI.DiscreteNode)
                {
                    COM.garveren.HAPI.DiscreteNode dn=(COM.garveren.HAPI.DiscreteNode) n;
                    long nStates=dn.getNumberOfStates();
                    for (int i=0; i<nStates; i++)
                    {
                        column=dataSet.newColumn("P("+nodeName+"="+DataMatrix.getStateNameForNode(n, i)+")");
                        try
                        {
                            // A belief that cannot be read is exported as an empty cell rather
                            // than failing the whole row.
                            dataSet.setDataItem(0, column,printDouble(dn.getBelief(i),Garveren.mainFrame.preferences.precision));
                        }
                        catch (ExceptionGarveren ex)
                        {
                            dataSet.setDataItem(0, column,"");
                        }
                    }
                    if (dn instanceof NumericDiscreteNode) {
                        NumericDiscreteNode NDN=(NumericDiscreteNode) dn;
                        column = dataSet.newColumn("mean(" + nodeName + ")");
                        dataSet.setDataItem(0, column, printDouble(NDN.getMean(), Garveren.mainFrame.preferences.precision));
                        column = dataSet.newColumn("var(" + nodeName + ")");
                        dataSet.setDataItem(0, column, printDouble(NDN.getVariance(), Garveren.mainFrame.preferences.precision));
                    }
                }
                else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode)
                {
                    COM.garveren.HAPI.ContinuousChanceNode cn=(COM.garveren.HAPI.ContinuousChanceNode) n;
                    // A continuous node exports its mean under a P(...) column name.
                    column = dataSet.newColumn("P("+nodeName+")");
                    try
                    {
                        dataSet.setDataItem(0, column, printDouble(cn.getMean(), Garveren.mainFrame.preferences.precision));
                    }
                    catch (ExceptionGarveren ex)
                    {
                        dataSet.setDataItem(0, column, "");
                    }
                }
                else if (n instanceof COM.garveren.HAPI.FunctionNode)
                {
                    COM.garveren.HAPI.FunctionNode fn=(COM.garveren.HAPI.FunctionNode) n;
                    column = dataSet.newColumn("F("+nodeName+")");
                    try
                    {
                        dataSet.setDataItem(0, column, printDouble(fn.getValue(), Garveren.mainFrame.preferences.precision));
                    }
                    catch (ExceptionGarveren ex)
                    {
                        dataSet.setDataItem(0, column, "");
                    }
                }
                else if (n instanceof COM.garveren.HAPI.UtilityNode) {
                    COM.garveren.HAPI.UtilityNode un=(COM.garveren.HAPI.UtilityNode) n;
                    column = dataSet.newColumn ("U("+nodeName+")");
                    try
                    {
                        dataSet.setDataItem(0, column, printDouble(un.getExpectedUtility(), Garveren.mainFrame.preferences.precision));
                    }
                    catch (ExceptionGarveren ex)
                    {
                        dataSet.setDataItem(0, column, "");
                    }
                }
            }

        }
        catch (Exception ex)
        {
            // Any other failure deletes the partial data set and returns null, so callers must
            // check for null.
            ex.printStackTrace();
            try{if (dataSet!=null)  dataSet.delete();}catch(Exception ex2){}
            dataSet=null;
        }
        return dataSet;
    }

    protected static Double average(COM.garveren.HAPI.UtilityNode c) {
        // NaN is returned when the expected utility cannot be computed.
        Double eu=Double.NaN;
        try {
            eu=new Double(c.getExpectedUtility());
        } catch (Exception ex) {
            ;
        }
        return eu;
    }

    protected static Double variance(COM.garveren.HAPI.UtilityNode c) {
        Double varUtility=Double.NaN;
        try {
            varUtility=new Double(c.getVarianceOfUtility());
        } catch (Exception ex) {
            ;
        }
        return varUtility;
    }

    protected static Double average(NumericDiscreteNode c) {
        // NaN is returned when the mean cannot be computed.
        Double mean=Double.NaN;
        try {
            mean=new Double(c.getMean());
        } catch (Exception ex) {
            ;
        }
        return mean;
    }

    protected static Double variance(NumericDiscreteNode c) {
        Double variance=Double.NaN;
        try {
            variance=new Double(c.getVariance());
        } catch (Exception ex) {
            ;
        }
        return variance;
    }

    public static String getCptIndexDescription(Table CPT, long number){
        String ret="";
        try {
            NodeList nodes = CPT.getNodes();
            // A table without nodes yields an empty string; any exception yields "error".
            if (nodes.size() > 0) {
                // The last node of the table is the child and all earlier nodes are its
                // conditions; nodes A, B, C give "P(C = c | A = a, B = b)".
                COM.garveren.HAPI.DiscreteNode n = (COM.garveren.HAPI.DiscreteNode) nodes.get(nodes.size() - 1);
                int indexes[] = new int[nodes.size()];
                CPT.getConfiguration(indexes, number);
                int lastState = indexes[indexes.length - 1];
                ret = "P(" + getNodeTitle(n, (short) 0) + " = " + getNodeStateLabel(n, lastState) + " | ";
                int u = -1;
                for (COM.garveren.HAPI.Node node : nodes) {
                    u++;
                    // At the last node the trailing ", " is cut off and the bracket is closed.
                    if (u == (nodes.size() - 1)) ret = ret.substring(0, ret.length() - 2) + ")";
                    else
                        ret += getNodeTitle(node, (short) 0) + " = " + getNodeStateLabel(node, indexes[u]) + ", ";
                }
            }
            return ret;
        }catch(ExceptionGarveren exp){ return "error";}
        catch(Exception ex){return "error";}

    }

    public static void saveCases (File outputFile, NodeList nodeList, int caseList[]){
        PrintWriter pw=null;
        try{
        int nCases=caseList.length;
        boolean first=true;
        if (outputFile!=null) {
            pw=new PrintWriter(outputFile,"UTF-8");
            for (COM.garveren.HAPI.Node node: nodeList) {
                if (first){
                    first=false;
                }else{
                    pw.print(",");
                }
                pw.print(node.getName());
            }
            pw.println("");
        }else return;

        for (int caseCount=0; caseCount<caseList.length; caseCount++){
            boolean firstCell=true;
            String str="";
            int caseNumber=caseList[caseCount];
            for (COM.garveren.HAPI.Node node: nodeList) {
                if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                    COM.garveren.HAPI.ContinuousChanceNode continuousChanceNode = (COM.garveren.HAPI.ContinuousChanceNode) node;
                    // Cases with no value for a node are written as empty cells.
                    if (continuousChanceNode.caseIsSet(caseList[caseCount])) str="" + ((COM.garveren.HAPI.ContinuousChanceNode) node).getCaseValue(caseList[caseCount]);
                    else str="";
                } else if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                    COM.garveren.HAPI.DiscreteChanceNode dcn=(COM.garveren.HAPI.DiscreteChanceNode) node;
                    if (dcn.caseIsSet(caseNumber)) {
                        str=getStateName(dcn, dcn.getCaseState(caseList[caseCount]));
                        if (node instanceof LabelledDCNode) str="\"" + str + "\"";
                    } else str="";
                }else str="";

                if (!firstCell){
                    // Each cell is also echoed to standard output as it is written.
                    System.out.print(","+str);
                    pw.print(","+str);
                }else{
                    System.out.print(str);
                    pw.print(str);
                    firstCell=false;
                }
            }
            pw.println("");
        }
        pw.close();

        }catch (ExceptionGarveren ex) { new GarverenGUIError(ex.getMessage()); }
        catch (IOException ex) { new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space")); }
        catch (Exception ex){ new GarverenGUIError(ex); }
        finally { if (pw != null) pw.close(); }
    }

    // Parses double values, also accepting -inf, inf, -Infinity and Infinity
    public static double parseDouble (String value) throws NumberFormatException {
        // Comparison is done on the lowercased text, so the infinity spellings match in any letter
        // case, including the printed form of Domain.INFINITY().
        String lowerCaseString = value.toLowerCase();
        if (lowerCaseString.equals("-INF") || lowerCaseString.equals("-inf") || lowerCaseString.equals("-Infinity".toLowerCase()) || lowerCaseString.equals((""+(-Domain.INFINITY())).toLowerCase()))
            return -Domain.INFINITY();
        else if (lowerCaseString.equals("INF") ||  lowerCaseString.equals("inf") || lowerCaseString.equals("Infinity".toLowerCase()) || lowerCaseString.equals((""+Domain.INFINITY()).toLowerCase()))
            return Domain.INFINITY();
        else
            return Double.parseDouble(lowerCaseString);
    }

    // Tests whether the tables of two networks are equal
    public static boolean tablesAreComptaible (NetworkModel model1, NetworkModel model2) throws COM.garveren.HAPI.ExceptionGarveren {
        long checksum1=GarverenChecksum.evaluate(model1, 8135);
        long checksum2=GarverenChecksum.evaluate(model2, 8135);
        // Only the two checksums are compared; differing tables with equal checksums would still
        // count as compatible.
        if (checksum1==checksum2) return true;
        return false;
    }



    /**
       Updates static data from source model into data in "target" model.
       @exception ExceptionGarveren
    */
    public static void updateFromModel(NetworkModel target, NetworkModel source) throws ExceptionGarveren {
        // Nodes are matched by name, so every source node needs a target node of the same name and
        // kind. Tables are copied only when their sizes agree; otherwise the target table is left
        // as it was.
        NodeList nodes = source.getNodes();
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            COM.garveren.HAPI.Node ns = (COM.garveren.HAPI.Node) it.next();
            COM.garveren.HAPI.Node nt = target.getNodeByName(ns.getName());
            if (ns instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                // An experience or fading table absent in the source is deleted in the target.
                if (((COM.garveren.HAPI.DiscreteChanceNode) ns).hasExperienceTable()) {
                    ((COM.garveren.HAPI.DiscreteChanceNode) nt).getExperienceTable().update(((COM.garveren.HAPI.DiscreteChanceNode) ns).getExperienceTable());
                } else {
                    ((COM.garveren.HAPI.DiscreteChanceNode) nt).getExperienceTable().delete();
                }
                if (((COM.garveren.HAPI.DiscreteChanceNode) ns).hasFadingTable()) {
                    ((COM.garveren.HAPI.DiscreteChanceNode) nt).getFadingTable().update(((COM.garveren.HAPI.DiscreteChanceNode) ns).getFadingTable());
                } else {
                    ((COM.garveren.HAPI.DiscreteChanceNode) nt).getFadingTable().delete();
                }
            }

            if (ns instanceof COM.garveren.HAPI.DiscreteNode) {
                Table stable = ((COM.garveren.HAPI.DiscreteNode) ns).getTable();
                Table ttable = ((COM.garveren.HAPI.DiscreteNode) nt).getTable();
                if (stable.getSize() == ttable.getSize()) {
                    ttable.update(stable);
                }
            }

            if (ns instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                Table stable = ((COM.garveren.HAPI.ContinuousChanceNode) ns).getTable();
                Table ttable = ((COM.garveren.HAPI.ContinuousChanceNode) nt).getTable();
                if (stable.getSize() == ttable.getSize()) {
                    ttable.update(stable);
                }
            }
        }
    }

    public static NodeList getDiscreteParents(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        NodeList l = new NodeList();
        // Prints the parent counts to standard output on each call.
        System.out.println("parent nodes " + node.getParents().size());
        Iterator it = node.getParents().iterator();
        while (it.hasNext()) {
            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) it.next();
            if (n instanceof COM.garveren.HAPI.DiscreteNode) {
                l.add(n);
            }
        }
        System.out.println("discrete parent nodes " + l.size());
        return l;
    }

    /**
       Pads param with leading spaces until length of resulting string equals
       at least the second param.
    */
    public static String rightJustify(String text, int width) {
        // Text already at least width long is returned unchanged. "7" with width 3 gives "  7".
        while (text.length() < width) {
            text = " " + text;
        }
        return text;
    }

    /**
     * BigDecimal(double) uses the exact binary value, so round(2.675, 2) gives "2.67". NaN and
     * infinities throw, and the plain string of v is returned instead.
     */
    public static String round(double v, int digits) {
        try {
            return new BigDecimal(v).setScale(digits, BigDecimal.ROUND_HALF_UP).toString();
        } catch (java.lang.NumberFormatException ex) {
            return "" + v;
        }
    }

    /**
     * A missing or non-integer attribute gives 0.
     */
    public static int getNumericAttribute(NetworkModel model, String attr) {
        int r = 0;
        try {
            r = Integer.parseInt(model.getAttribute(attr));
        } catch (Exception e) {}
        return r;
    }

    public static void setUseSampledValue(Domain d, boolean b) throws ExceptionGarveren {
        // True is stored as "1" and false as null; the getter counts only exactly "1" as set.
        d.setAttribute(HR.HR_Temp_Use_Sampled_Value(), b ? "1" : null);
    }


    public static boolean getUseSampledValue(Domain d) throws ExceptionGarveren {
        String s = d.getAttribute(HR.HR_Temp_Use_Sampled_Value());
        if (s != null && s.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
       Draw a string into a Graphics drawing area.
       @param g Graphics context to draw in.
       @param s String to draw.
       @param x X position for left edge of string.
       @param y Y position for baseline for string.
       @param centered if true the string will be centered around x,y.
    */
    public static void renderString(Graphics g, String s, float x, float y,
                                    boolean centered) {
        Graphics2D g2d = (Graphics2D)g;
        Font f = g2d.getFont();
        FontRenderContext frc = g2d.getFontRenderContext();
        GlyphVector gv = f.createGlyphVector(frc, s);
        // When centered, x marks the middle of the text and the baseline is raised by half the
        // text height.
        if (centered) {
            Rectangle2D.Float r = (Rectangle2D.Float)g2d.getFontMetrics().getStringBounds(s, g2d);
            g2d.drawGlyphVector(gv, x - (float) (r.getWidth() / 2.0),
                                y - (float) (r.getHeight() / 2.0));
        } else {
            g2d.drawGlyphVector(gv, x, y);
        }
    }

    /**
     * Builds one color group per comma separated id. The ids come from the model's group tag
     * attribute, or from the template's default list when that attribute is absent. Name, color
     * and description of id i come from attributes named prefix + i + postfix. Ids that are not
     * integers, or whose color is missing or malformed, are skipped.
     */
    public static Vector<ColorGroup> getCustomGroups(NetworkModel model,  ColorGroup cgTemplate) throws ExceptionGarveren {
        Vector<ColorGroup> result = new Vector<ColorGroup>();

        String defaultGroup = model.getAttribute(cgTemplate.getModelGroupTag());

        if (defaultGroup == null) {
            defaultGroup = cgTemplate.getDefaultModelGroups();
        }

        String elementPrefix = cgTemplate.getModelGroupPrefix();

        StringTokenizer tok = new StringTokenizer(defaultGroup, ",");
        while (tok.hasMoreTokens()) {
            String i = tok.nextToken();
            String groupName = model.getAttribute(elementPrefix + i + cgTemplate.getModelGroupPostfixName());
            String groupColor = model.getAttribute(elementPrefix + i + cgTemplate.getModelGroupPostfixColor());
            String groupDescription = model.getAttribute(elementPrefix + i + cgTemplate.getModelGroupPostfixDescription());

            try {
                ColorGroup cg;
                int id = Integer.parseInt(i);
                //An RGB color is stored as three numbers separated by spaces
                if (groupColor.indexOf(' ') >= 0) {
                    // A color containing a space is read as space separated red, green and blue,
                    // such as "255 0 0" or "0 0 0". Fewer than three parts leave the rest 0, and
                    // more than three throw and skip the group. Other values are read as a single
                    // integer.
                    String[] color = groupColor.split(" ");
                    int[] RGB = new int[3];
                    for (int j = 0; j < color.length; j++) {
                        RGB[j] = Integer.parseInt(color[j]);
                    }
                     cg = cgTemplate.newInstance(groupName, RGB, id);
                } else {
                     cg = cgTemplate.newInstance(groupName, Integer.parseInt(groupColor), id);
                }

                cg.setDescription(groupDescription);
                result.add(cg);
            } catch (Exception e) {
                continue;
            }
        }
        return result;
    }

    /**
     * Removes every group starting with "[" and toNode's name, up to the next "]". Null input
     * gives an empty string.
     */
    public static String deleteLinkGroup(String groups, Node toNode) {
        if (groups != null) {
            return groups.replaceAll("\\[" + toNode.getName()+"[^\\]]*\\]","");
        } else {
            return "";
        }
    }
    public static String replaceNameLinkGroup(String groups, String fromName, String toName) {
        if (groups != null) {
            // In the replacement text "\\[" yields a literal "[", so "[A:" becomes "[B:".
            return groups.replaceAll("\\[" + fromName + ":", "\\[" + toName + ":");
        } else {
            return "";
        }
    }

    /**
     * A missing or empty attribute falls back to defaultColor. A non-integer value throws
     * NumberFormatException.
     */
    public static int getLinkColor(NetworkModel model, String attribute,String defaultColor) throws ExceptionGarveren {
        int color;
        String colorString = model.getAttribute(attribute);

        if (colorString == null || colorString.length() == 0) {
            colorString = defaultColor;
        }
        color = Integer.parseInt(colorString);

        return color;

    }
    /**
     * Reads the control points of the link from parent to node. Each link is stored in the node's
     * attribute as "[parentName:(x,y)(x,y)...]". Returns null when there is no entry for parent.
     * When reading fails, for instance because the attribute is absent, the failure goes to
     * GarverenGUIError and null is returned.
     */
    public  static List<Point2D> getLinkPositions(Node node, Node parent) {
        try {
            List<Point2D> list = new ArrayList<Point2D>();
            Pattern toPattern = Pattern.compile("\\[" + parent.getName() + ":[^\\]]*\\]");
            Matcher matcherTo = toPattern.matcher(node.getAPINode().getAttribute(HR.HR_LinkControlPoints()));
            if (!matcherTo.find()) {
                return null;
            }
            String linkParent = matcherTo.group();
            Pattern positionPattern = Pattern.compile("\\([^\\)]*\\)");
            Matcher positionMatcher = positionPattern.matcher(linkParent);
            while(positionMatcher.find()) {
                // Only unsigned digit runs are read, and the first two in each parenthesised group
                // become x and y. A group with fewer than two runs throws, and the whole call
                // returns null.
                Pattern coPattern = Pattern.compile("[0-9]+");
                Matcher coMather = coPattern.matcher(positionMatcher.group());
                List<Double> tmp = new ArrayList<Double>();
                while(coMather.find()) {
                    tmp.add(Double.parseDouble(coMather.group()));
                 }
                list.add(new Point2D.Double(tmp.get(0),tmp.get(1)));
            }
            return list;
        } catch (Exception e) {
            new GarverenGUIError(e);
            return null;
        }
    }
    /**
     * Returns the point halfway along the path from "from" through each control point to "to",
     * with coordinates cut to whole numbers. For (0,0) to (6,8) with no control points, the length
     * is 10 and the result is (3,4).
     */
    public static Point2D getLineLinkInfoPosition(Point2D from, Point2D to, List<Point2D> cPoints) {
        //First we calculate the length of the line
        Double length = 0.0;
        Point2D lastPoint = from;
        for (Point2D p : cPoints) {
            length += Math.sqrt(Math.pow(lastPoint.getX()-p.getX(),2) + Math.pow(lastPoint.getY()-p.getY(), 2));
            lastPoint = p;
        }

        length += Math.sqrt(Math.pow(lastPoint.getX()-to.getX(),2) + Math.pow(lastPoint.getY()-to.getY(), 2));

        //The half way point of line
        Double halfWay = length / 2.0;

        //walk along the line until we bypass the half way point
        Double tmp = 0.0;
        Point2D lp1 = from;
        Double cthb = 0.0;
        Double othb = 0.0;
        int x = 0;
        int y = 0;
        // This is a copy, so appending the end point leaves the caller's control point list
        // unchanged.
        List<Point2D> cl = new ArrayList<Point2D>(cPoints);
        cl.add(to);
        for (Point2D p : cl) {

            //Calculate the length of segment
            Double vw = Math.sqrt(Math.pow(lp1.getX() - p.getX(), 2) + Math.pow(lp1.getY() - p.getY(), 2));
            //This triangle is right angley
            Double rAngle = 90.0;
            //Check if we should calculate the halfway on this segment
            if (tmp + vw  > halfWay) {
                //Calculate the amount to the half waypoint we should walk
                Double lhb = halfWay-tmp;
                // a and b are the absolute x and y extents of the segment that holds the halfway
                // point. With the 90 degree angle, the cosine rule below reduces to Pythagoras,
                // and the sine of the angle opposite a is a/c. For a 6 by 8 segment that sine is
                // 0.6, so walking 5 moves 3 in x and 4 in y.
                Double a = p.getX() - lp1.getX();
                if (a < 0.0 ) {
                    a = -1*a;
                }
                Double b = p.getY() - lp1.getY();
                if (b < 0.0) {
                    b = -1*b;
                }
                //calculate c
                vw = Math.sqrt(Math.pow(a, 2.0) + Math.pow(b, 2.0) - 2.0*a*b*Math.cos(Math.toRadians(rAngle)));

                //angle opposite a, in radians
                Double g = Math.acos((Math.pow(b,2)+Math.pow(vw,2)-Math.pow(a,2))/(2*b*vw));

                //distance walked in x direction
                b = (Math.sin(g)*lhb) / (Math.sin(Math.toRadians(rAngle)));
                //distance walked in y direction
                a = (Math.sin(Math.toRadians(180.0) - (Math.toRadians(rAngle) + g)) * lhb) / (Math.sin(Math.toRadians(rAngle)));

                //Calculate X and Y coordinates
                if (lp1.getX() > p.getX()) {
                    // The steps were made positive, so the sign is taken from the direction of the
                    // segment.
                    x = (int) (lp1.getX() - b);
                } else {
                    x = (int) (lp1.getX() + b);
                }
                if (lp1.getY()> p.getY() ) {
                    y = (int) (lp1.getY() - a);

                } else {
                    y = (int) (lp1.getY() + a);

                }

                break;

            } else {
                //we cant bypass the half way point yet
                tmp = tmp + Math.sqrt(Math.pow(lp1.getX() - p.getX(), 2) + Math.pow(lp1.getY() - p.getY(), 2));
                // tmp holds the length already walked up to p.
                lp1 = p;

            }
        }

        return new Point2D.Double(x,y);

    }
    /**
     * Checks depth first whether tc is instantiated in sc, directly or inside a nested instance.
     * Errors go to GarverenGUIError and give false.
     */
    protected static boolean containsInstanceOf(COM.garveren.HAPI.Class sc, COM.garveren.HAPI.Class tc) {
        try {
            if (sc == null) return false;
            NodeList nodes = sc.getNodes();
            Iterator i = nodes.iterator();
            while (i.hasNext()) {
                COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) i.next();
                if (n instanceof COM.garveren.HAPI.InstanceNode) {
                    COM.garveren.HAPI.Class csc = ((COM.garveren.HAPI.InstanceNode) n).getInstanceClass();
                    if (csc.equals(tc) || containsInstanceOf(csc, tc)) {
                        return true;
                    }
                }
            }
            return false;
        }catch (Exception e) {
            new GarverenGUIError(e);
            return false;
        }
    }
    /**
     * Collects in paths every chain of instance nodes leading from sc to an instance of tc, nested
     * instances included. path works as a stack and is back to its entry state on return. The
     * result is true if paths is non-empty, which also counts entries present before the call.
     */
    protected static boolean getInstancesOf(COM.garveren.HAPI.Class sc, COM.garveren.HAPI.Class tc, NodeList path, LinkedList<NodeList> paths  ) throws ExceptionGarveren {
        if (sc == null) return false;
        NodeList nodes = sc.getNodes();
        Iterator i = nodes.iterator();
        while (i.hasNext()) {
            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) i.next();
            if (n instanceof COM.garveren.HAPI.InstanceNode) {
                path.add(n);
                COM.garveren.HAPI.Class csc = ((COM.garveren.HAPI.InstanceNode) n).getInstanceClass();
                if (csc.equals(tc)) {
                    // A copy is stored, because path keeps changing as the search goes on.
                    paths.add((NodeList) path.clone());
                }
                getInstancesOf(csc, tc,path,paths);
                path.remove(path.size()-1);
            }
        }
        return paths.size() > 0;
    }

    /**
     * Installs one application-wide listener that scrolls combo box popup lists by half their
     * height per wheel notch. The flag keeps repeat calls from adding more listeners.
     */
    public static void configureJComboBoxScrolling() {
        if (jcomboboxScrollingChanged) { // execute code below only once no matter how many times
            // function is called
            return;
        }

        Toolkit tk = Toolkit.getDefaultToolkit();
        tk.addAWTEventListener(new AWTEventListener() {

            @Override
                public void eventDispatched(AWTEvent event) {
                if (!(event instanceof MouseWheelEvent)) {
                    return;
                }
                Object source = event.getSource();
                if (source instanceof JScrollPane) {
                    JScrollPane comp = (JScrollPane) source;
                    Dimension d = comp.getSize();

                    if (comp.getName() != null && comp.getName().equals("ComboBox.scrollPane")) {
                        MouseWheelEvent mwe = (MouseWheelEvent) event;

                        // The pane's own wheel listeners run first. Then the event is consumed and
                        // the scroll bar is moved directly. For a 200 pixel tall pane and one
                        // notch down, the value grows by 100.
                        MouseWheelListener[] eventListeners = ((JScrollPane) source).getListeners(MouseWheelListener.class);
                        for (MouseWheelListener listener : eventListeners) {
                            listener.mouseWheelMoved(mwe);
                        }
                        int notches = mwe.getWheelRotation();
                        mwe.consume();

                        JScrollBar jscrollBar = ((JScrollPane) source).getVerticalScrollBar();
                        jscrollBar.setValue(jscrollBar.getValue() + notches * (int) (0.5 * d.height)); // jump 50% of list box height with each mouse scroll action
                    }
                }
            }
        } , AWTEvent.MOUSE_WHEEL_EVENT_MASK);

        jcomboboxScrollingChanged = true;

    }


    /**
       Checks whether automatic propagation is enabled for the model.
       @param model a <code>NetworkModel</code> value
       @return a <code>boolean</code> value
       @exception ExceptionGarveren if an error occurs
    */
    public static boolean isAutoPropagateModeEnabled(NetworkModel model)
        throws ExceptionGarveren {
        // Only the exact value "1" enables it; a missing attribute means off.
        return "1".equals(model.getAttribute(HR.HR_Propagate_Auto()));
    }
    public static class HelpListener  implements ActionListener {
        private String helpPage;
        private HelpPanel helpPanel;
        public HelpListener(HelpPanel helpPanel, String helpPage) {
            this.helpPanel = helpPanel;
            this.helpPage = helpPage;
        }


        public void actionPerformed(ActionEvent e) {
            helpPanel.setHelpPage(helpPage);
            // The panel opens left of the window if it stays at least 5 pixels from the screen
            // edge, else right of it, else at x 5. y follows the window top unless that comes
            // within 5 pixels of an edge.
            if (!helpPanel.isVisible()) {
                Container container = ((JComponent) e.getSource()).getTopLevelAncestor();
                int y = container.getY();
                int x = container.getX() - helpPanel.getWidth();
                if (x < 5) {
                    x = container.getX()+container.getWidth();
                    if (x + helpPanel.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width-5 ) {
                        x = 5;
                    }
                }
                if (y < 5 || y + helpPanel.getHeight() > Toolkit.getDefaultToolkit().getScreenSize().height -5) {
                    y = 5;
                }
                helpPanel.setLocation(x,y);
                helpPanel.setVisible(true);

            }
        }

    }

    /**
     * Holds a snapshot of the table data of every discrete decision node, keyed by node name, so
     * the policies can be written back into a model with the same decision nodes.
     */
    public static class PolicyBackup {
        private static String incompatibleError = "Incompatible NetworkModel";
        private HashMap<String,String> nodeSignatures;
        private HashMap<String,double[]> policies;

        public PolicyBackup(NetworkModel model) throws ExceptionGarveren {
            nodeSignatures = new HashMap<String,String>();
            policies = new HashMap<String,double[]>();
            NodeList l = model.getNodes();
            for (Object o : l) {
                if (o instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
                    COM.garveren.HAPI.DiscreteDecisionNode d = (COM.garveren.HAPI.DiscreteDecisionNode) o;
                    nodeSignatures.put(d.getName(), getSignature(d));
                    policies.put(d.getName(), d.getTable().getData());
                }
            }
        }


        public boolean compatible(NetworkModel model) throws ExceptionGarveren {
            NodeList l = model.getNodes();
            int count = 0;
            for (Object o : l) {
                if (o instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
                    count++;
                    COM.garveren.HAPI.DiscreteDecisionNode d = (COM.garveren.HAPI.DiscreteDecisionNode) o;
                    String signature = nodeSignatures.get(d.getName());
                    if (signature == null || !signature.equals(getSignature(d))) {
                        return false;
                    }
                }
            }
            // Together with the lookup above, this requires exactly the same set of decision node
            // names, each with a matching signature.
            if (count != nodeSignatures.size()) {
                return false;
            }
            return true;
        }

        public void restorePolicies(NetworkModel model) throws Exception {
            if (!compatible(model)) {
                throw new Exception(incompatibleError);
            }
            NodeList l = model.getNodes();
            for (Object o : l) {
                if (o instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
                    COM.garveren.HAPI.DiscreteDecisionNode d = (COM.garveren.HAPI.DiscreteDecisionNode) o;
                    d.getTable().setData(policies.get(d.getName()));
                }
            }
        }

        /**
         * Nodes match only if name, runtime class, number of states and table size all agree, so
         * the stored data has the right length.
         */
        public static String getSignature(COM.garveren.HAPI.DiscreteDecisionNode n)throws ExceptionGarveren {
            return n.getName()+" : "+n.getClass().toString() +" : "+n.getNumberOfStates() + " : " + n.getTable().getSize();
        }

    }
    public static class NumberUtils {
        /**
         * This flag is shared by every atof and parseLong call, and each call resets it. Read it
         * right after the call.
         */
        public static boolean numberWasValid = true;

        public static double atof(java.lang.String str) {
            return atof(str.toCharArray(),0,str.length());
        }

        /**
         * Parses a decimal number from s[offset] up to index n, which is an end index, not a
         * count. Leading blanks, a sign, a fraction and an exponent are allowed. numberWasValid
         * becomes false when non-blank text follows the number. Empty or blank input gives 0.
         */
        public static double atof(char[] s, int offset, int n) {
            numberWasValid = true;

            int        i = offset;
            int        sign;
            double    integerPart;
            double    expPart;
            long    exp;

            // skip whitespace
            while (i < n && Character.isWhitespace(s[i])) {
                i++;
            }

            // check for sign
            sign = 1;
            if (i < n && s[i] == '-') {
                sign = -1;
                i++;
            } else if (i < n && s[i] == '+') {
                i++;
            }

            // integer part
            integerPart = 0;
            while (i < n) {
                char c = s[i];
                if ('0' <= c && c <= '9') {
                    // Digits are accumulated in a double, so long integer parts lose precision
                    // rather than overflow.
                    integerPart = 10*integerPart+(c-'0');
                    i++;
                } else if (c == '.') {
                    i++;
                    break;
                } else if (c == 'e' || c == 'E' ) {
                    i++;
                    // An exponent straight after the integer digits, as in "3e2", gives 300.
                    // numberWasValid then reflects only the exponent text.
                    exp = (int)parseLong(s,i,n,10);
                    return sign*integerPart*Math.pow(10,exp);
                } else {
                    while (i < n && Character.isWhitespace(s[i])) {
                        i++;
                    }
                    numberWasValid = (i==n);
                    return sign*integerPart;
                }
            }

            // fraction part, accumulated directly into the integer part
            double d = 1.0;
            while (i < n) {
                char c = s[i];
                if ('0' <= c && c <= '9') {
                    // Each fraction digit is weighted by the next power of ten: "12.5" gives 12 +
                    // 0.1*5 = 12.5.
                    d /= 10;
                    integerPart = integerPart+d*(c-'0');
                    i++;
                } else if (c == 'e' || c == 'E' ) {
                    i++;
                    break;
                } else if (c == '.') {
                    // A second point ends parsing with the value read so far.
                    return sign*integerPart;
                } else {
                    while (i < n && Character.isWhitespace(s[i])) {
                        i++;
                    }
                    numberWasValid = (i==n);
                    return sign*integerPart;
                }
            }

            // exp part
            exp = (int)parseLong(s,i,n,10);
            return sign*integerPart*Math.pow(10,exp);
        }

        /**
         * Parses an integer in the given radix, where letters stand for digits 10 and up. With
         * radix 10 both letter ranges are empty. Parsing stops at the first non-digit, and
         * numberWasValid is set to false if non-blank text follows.
         */
        private static long parseLong(char[] s, int offset, int n, int radix) {
            numberWasValid = true;

            int        i = offset;
            long    num;
            int        sign;
            char    c;

            // skip whitespace
            while (i < n && Character.isWhitespace(s[i])) {
                i++;
            }

            // check for sign
            sign = 1;
            if (i < n && s[i] == '-') {
                sign = -1;
                i++;
            } else if (i < n && s[i] == '+') {
                i++;
            }

            // parse number
            num = 0;
            while (i < n) {
                c = s[i];
                if ('0' <= c && c < '0'+radix) {
                    num = radix*num+(c-'0');
                    i++;
                } else if ('A' <= c && c < 'A'+radix-10) {
                    num = radix*num+(c - 'A' + 10);
                    i++;
                } else if ('a' <= c && c < 'a'+radix-10) {
                    num = radix*num+(c - 'a' + 10);
                    i++;
                } else {
                    while (i < n && Character.isWhitespace(s[i])) {
                        i++;
                    }
                    numberWasValid = (i==n);
                    return sign*num;
                }
            }
            return sign*num;
        }
    }
    public static class JTextFieldLimit extends PlainDocument {
        private int limit;

        JTextFieldLimit(int limit) {
            super();
            this.limit = limit;
        }

        JTextFieldLimit(int limit, boolean upper) {
            super();
            this.limit = limit;
        }

        public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
            if (str == null)
                return;

            // An insert that would pass the limit is dropped whole, not cut. With limit 5 and 3
            // characters present, pasting "abc" adds nothing.
            if ((getLength() + str.length()) <= limit) {
                super.insertString(offset, str, attr);
            }
        }
    }

  public static void performNodeTyping(Domain d, NetworkPanel panel) throws ExceptionGarveren {
    // The case count is read once, before any node is replaced.
    long NumberOfCases = d.getNumberOfCases(); // number of cases to transfer
    Iterator nodes;
    // Stops at the first node whose type is already the detected one.
    for (nodes=d.getNodes().iterator(); nodes.hasNext();) {
      // Every node in d must be a discrete chance node, or this cast throws.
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
          // The name is reassigned only after delete, when the old node no longer holds it.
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
        java.util.Arrays.sort(values);
        NumberedDCNode result = (NumberedDCNode)setNodeType(d, node, 2);
        if (result != node) {
          if (panel != null) {
            panel.getNode(node).setAPINode(result);
          }
          // Update node states
          int n = values.length;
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
        // Each label "lo-hi" contributes two numbers, and all of them are sorted together. Because
        // adjacent intervals share a bound, even positions hold the lower bounds and the last
        // element holds the top bound. For example, "0-1" and "1-2" give {0, 1, 1, 2}, hence
        // states starting at 0 and 1 and a top bound of 2.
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
   * Type codes: 0 labelled, 1 boolean, 2 numbered, 3 interval. An unknown old type or an unchanged
   * type returns oldnode itself. Only the state count, position, label and edge constraints are
   * carried over here. New numbered states are 1..n, and new interval states are [i, i+1). On
   * failure the error is reported and the partly built node, or null, is returned.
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
        newnode.setPosition(oldnode.getPosition());
        newnode.setLabel(oldnode.getLabel());
        for (Iterator constraintNodes = d.getNodes().iterator(); constraintNodes.hasNext();) {
          COM.garveren.HAPI.DiscreteChanceNode constraintNode = (COM.garveren.HAPI.DiscreteChanceNode)constraintNodes.next();
          // Every node of d must be a discrete chance node, or this cast throws.
          if ((oldnode != constraintNode) && (oldnode.getEdgeConstraint(constraintNode) != NetworkModel.H_CONSTRAINT_NONE))
            newnode.setEdgeConstraint(constraintNode,oldnode.getEdgeConstraint(constraintNode));
        }
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return newnode;
    } else
      return oldnode;
  }

  /**
   * True only for exactly two states labelled with the localised true and false, compared
   * case-insensitively and in either order.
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
   * An empty array counts as numerical. Double.parseDouble also accepts forms such as "1e3", "NaN"
   * and surrounding spaces.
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
    java.util.Arrays.sort(values);
    // After sorting, joined intervals put each upper bound next to the following lower bound.
    // "0-1" and "1-2" give {0, 1, 1, 2} and are valid; "0-1" and "2-3" give {0, 1, 2, 3} and are
    // invalid.
    for (int i=1;i<names.length;i++) {
      if (values[i*2] != values[i*2-1])
        return INTERVAL_TYPE_INVALID;
    }
    return INTERVAL_TYPE_VALID;
  }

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
}
