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
					String childName    = key.substring(key.indexOf("_to_")).trim();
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
					String childName    = key.substring(key.indexOf("_to_")).trim();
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
			int value = Integer.parseInt(attribute);
			return value;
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
			COM.garveren.HAPI.Node toCheck = (COM.garveren.HAPI.Node)(toAffect.remove(toAffect.size()-1));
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
	 * Accepts either hex case, matching what escapeString writes.
	 */
	private static final Pattern unicodePattern = Pattern.compile("\\\\u([0-9A-Fa-f]{4})");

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
	
}
