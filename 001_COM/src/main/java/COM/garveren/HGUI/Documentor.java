package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumericDiscreteNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Utility class to generate html documentation for NetworkModels.
 * 
 *
 */
public class Documentor {

	/**
	 * The File to write to
	 */
	public static File path;

	/**
	 * The value of the HR_Html_Desc attribute of the model being documented;
	 * "1" selects the HTML descriptions.
	 */
	
	static String htmlEnabled;
	
	/**
	 * The panel to generate a doc for.
	 */
	NetworkPanel panel;
	/**
	 * The string which contains filename and has _images appended
	 */
	String imagePathName;

	//ranking for compareNodes
    protected static final int DOCUMENTATION_ALL = 0;

	protected static final int DOCUMENTATION_NET = 1;
	protected static final int DOCUMENTATION_TABLE = 2;


	/**
	 * If set to true, the generated document will also contain the table
	 * of contents.
	 */
	public static boolean generateDoc = false;
	
	/**
	 * A list of classes that have already been documented
	 * 
	 * The classes are added in documentModel(NetworkModel home, int depth, TableOfContents toc)
	 */
	static LinkedList<NetworkModel> documentedClasses = new LinkedList<NetworkModel>();
	
	static boolean htmlIsEnabled() {
		return htmlEnabled != null && htmlEnabled.equals("1");
	}

	/** A description as HTML: as written when HTML is enabled, else with its markup escaped. */
	static String asHtml(String description) {
		return htmlIsEnabled() ? description : GarverenGUIUtils.escapeHtml(description);
	}

	/*----------------------------------------------------------------------
	CONSTRUCTORS
	 *--------------------------------------------------------------------*/
	
	/**
	 * Constructs a new Documentor
	 * @param panel The panel to generate the documentation for.
	 */
	public Documentor(NetworkPanel panel) {		
		this.panel = panel;
	}
	
	/*---------------------------------------------------------------------
	METHODS
	*--------------------------------------------------------------------*/
	
	/**
	 * Generates the documentation for the NetworkPanel given to the Documentor at 
	 * construction time.
	 * 
	 * The method brings up a "Save As..." dialoque box, where the user defines the PATH 
	 * where to save the file with the documentation.
	 * 
	 * @return The path to the documentation (or <code>null</code> if
	 * the "Cancel" button i pressed in the "Save As..." window).
	 * @throws ExceptionGarveren 
	 * @throws FileNotFoundException 
	 */
	public String document() throws ExceptionGarveren, FileNotFoundException {
		// The save dialog returns a chosen file, and the HTML, the image directory and the
		// returned path are all derived from it.
		GarverenFileLoader fileChooser = new GarverenFileLoader(GarverenFileLoader.HTML_FILE, 
				Garveren.mainFrame.getMostRecentFile(), GarverenFileLoader.SAVE);
		if (fileChooser.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
 
			path = fileChooser.getSelectedFile();
			String filename = path.getPath();
			// Keeps only the last path component, for example "/home/u/net.html" becomes
			// "net.html".
			int sep = filename.lastIndexOf(System.getProperty("file.separator"));
			if (sep >= 0) {
				filename = filename.substring(sep+1);
			}			
			// Drops the extension, so "net.html" becomes "net" and the images go to "net_images".
			// The check is dot > 0, so a name that starts with its only dot, such as ".html", is
			// kept whole.
			int dot = filename.lastIndexOf(".");
			if (dot > 0) {
				filename = filename.substring(0, dot);
			}
			File dir = path.getParentFile();
			// A file with no parent directory gets its image directory under the filesystem root.
			if (dir == null) {
				dir = new File("/");
		
			}

			// Must be set before the HTML is built, because every image SRC written in
			// documentModel and documentInstanceNode is relative to this name.
			imagePathName = filename + "_images";
			
			String html = document(panel.getHome(), 0);
			PrintWriter pw = null;
			
			// Writes UTF-8 to match the charset meta tags in the header. If UTF-8 is rejected, an
			// error is reported and the platform default encoding is used.
			try {
				 pw = new PrintWriter(path, "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				new GarverenGUIError(e.getMessage() + GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
				pw = new PrintWriter(path);
				
			} 
			pw.println(html);
			pw.close();

			// The image directory is created next to the HTML file only after the HTML is written.
			// If it already exists, mkdir just returns false.
			File file = new File(dir.getPath() + "/" + imagePathName);
			file.mkdir();
			
			// A failure while writing images is reported but does not abort: the HTML stays on
			// disk and its path is still returned.
			try {
				generateImages(panel, file.getPath() + "/");
			} catch (Exception e) {
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_generate_images_lb") + e.getMessage());
			}
			
			return path.toString();
		}
		return null;
	}


	/**
	 * Add necessary HTML tags
	 * @param home The class to generate HTML documentation for
	 * @param depth The current depth/recursion in the generation
	 * @return the String containing the html documentation
	 * @throws ExceptionGarveren 
	 */
	
	protected String document(NetworkModel home, int depth)
			throws ExceptionGarveren {
		
		// each generated document starts without previously documented classes
		documentedClasses.clear();
		
		String homeName = (home instanceof Domain ? "Domain" : ((COM.garveren.HAPI.Class)home).getName());

		String html = "<html><head>" +
				"<style>#node table, #node th, #node td, #node {border: 1px solid;  border-collapse: collapse;}" +
				"</style>"+
				"<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">"+
				"<meta charset=\"UTF-8\">"+
				"<title>" + GarverenGUIConstants.get("str_network_docuementation_") + homeName + "</title></head>\n";
			html += "<body>\n";
			
			// Three levels match the addEntry calls: level 1 for classes, level 2 for
			// Groups/Nodes/Textlabels, level 3 for single items.
			TableOfContents toc = new TableOfContents(3);

			// The model is documented before the table of contents is printed, because entries
			// only exist once addEntry has run for every heading.
			String documentation = documentModel(home, depth, toc);
			
			if (generateDoc) {
				html += toc + "<p>\n\n";

			}
			html += documentation;
			html += "\n\n";
			html += "<HR>\n";
			html += "<center>" + GarverenGUIConstants.get("str_created_on_") + new Date() + "</center>\n";
			html += "</body></html>";
		return html;
	}

	/**
	 * Add documentation of a Class/Domain
	 * @param home the Class/Domain to generate HTML documentation for
	 * @param depth the current depth/recursion of the domain/class
	 * @return the HTML documentation of the Class/Domain
	 * @throws ExceptionGarveren 
	 */
	protected String documentModel(NetworkModel home, int depth, TableOfContents toc) throws ExceptionGarveren {
		
		// Recorded before any nested class is visited, so each class is documented at most once
		// per document, however many instance nodes refer to it.
		documentedClasses.add(home);
		
		
		String title = (home instanceof Domain ? "Domain" : ((COM.garveren.HAPI.Class)home).getName());
		
		String html = "<Table width=100% bgcolor=#aaaaee><tr><td>\n" + toc.addEntry(1, title, "Class-" + title) + "\n";
		html += "</td></tr></table>\n";	

		html += "<table width=100%><tr><td width=3%></td><td>\n";
		String description;
				
		// The static flag is overwritten for each model. The node methods read it, and all nodes
		// of this model are documented before the nested models below, so they see this model's
		// setting.
		htmlEnabled = home.getAttribute("HR_Html_Desc");
		
		// The flag comes from HR_Html_Desc. The text then comes from HR_HTML_Desc when the flag is
		// "1", otherwise from HR_Desc.
		if (!htmlIsEnabled()) {
			description = home.getAttribute("HR_Desc");
		} else {
			description = home.getAttribute("HR_HTML_Desc");
		}
		if (description == null || description.trim().length() == 0) {
			html += GarverenGUIConstants.get("str_no_description") + "<p>\n\n";
		} else {
			html += asHtml(description) + "<p>\n\n";
		}
		
		html += "<p>\n";	
		
		html += GarverenGUIConstants.get("str_the_model_is_depicted_below_") + "<p>\n";
		
		// This file name must match the one generateImages writes: the class name, or "Domain" for
		// a domain, plus ".png".
		html += "<image SRC=\"" + imagePathName + "/" + title + ".png\" BORDER=\"0\" ALT=\"" + title + 
				"\"USEMAP=#" + title + "_image_map><p>\n";
		
		html += "<MAP NAME=\"" + title + "_image_map\">";
		GarverenNetworkFrame frame = GarverenGUIFrame.getNetworkFrame(home);
		
		NetworkPanel panel = frame.getNetworkPanel();
		
		// The image map below divides by the scale factor, and a zoom above 100% is warned about
		// because the exported image may be cut off.
		if (panel.getScaleFactor() > 1) {
			String out = String.format("%.2f", Double.valueOf(panel.getScaleFactor() * 100));
			JOptionPane.showMessageDialog(Garveren.mainFrame,
					"Frame " + GarverenGUIFrame.getNetworkFrame(home).getTitle() + " has zoom above 100% (" + out + "). Set zoom to 100% or below to ensure images are not cut off");
		}
		
		double scale = panel.getScaleFactor();
		Rectangle bounds = panel.getBoundingBox();
		// Image map coordinates are taken relative to the top-left corner of the panel's bounding
		// box.
		Point translation = new Point((int)bounds.getX(), (int)bounds.getY());
		
		for (COM.garveren.HAPI.Node node: home.getNodes()) {
			// Nodes with a master are left out of the map, the group lists, the node sections and
			// the parent anchors, which point to the master instead.
			if (node.getMaster() != null) {
				continue;
			}
			html += getAreaFor(node, translation, scale) + "\n";
		}
			
		html += " </MAP>";
		
		String name;
		String color;
		String groupDescription;
		
		LinkedList<NodeGroup> groups = new LinkedList<NodeGroup>();
		
		ArrayList<String> IDs = new ArrayList<String>();
		
		// HR_Groups_IDs is a comma-separated list of group IDs. Each ID n selects attributes
		// HR_Group_n_Name, HR_Group_n_Color and HR_Group_n_Description.
		String names = home.getAttribute("HR_Groups_IDs");
		
		if (names == null) {
			names = "";
		}
		
		StringTokenizer st = new StringTokenizer(names, ",");
		
		while (st.hasMoreTokens()) {
			String n = st.nextToken();
			name = home.getAttribute("HR_Group_" + n + "_Name");
			color = home.getAttribute("HR_Group_" + n + "_Color");
			groupDescription = home.getAttribute("HR_Group_" + n + "_Description");
			// A group whose ID or color does not parse as an integer, including a missing color,
			// is skipped without notice.
			try {
				NodeGroup group = new NodeGroup(name, Integer.parseInt(color), Integer.parseInt(n));
				
				group.setDescription(groupDescription);
				groups.add(group);
			} catch (Exception e) {}
		}

		try {
			
			if (groups.size() > 0) {
				html += "<table bgcolor=#ccccee width=100%><tr><td>" + toc.addEntry(2, "Groups", "Groups") + "</td></tr></table>\n";
				html += "<table width=100%><tr><td width=3%></td><td>\n";
				html += GarverenGUIConstants.get("str_the_nodes_can_be_ass_to_the_following_grp_");
				html += "<TABLE>\n";
				for (NodeGroup group: groups) {
					Color c = group.getColor();
					// Each channel is padded to two hex digits, so red 255, green 10, blue 0 gives
					// "#ff0a00" and not "#ffa0".
					String r = Integer.toHexString(c.getRed());
					String g = Integer.toHexString(c.getGreen());
					String b = Integer.toHexString(c.getBlue());

					if (r.length() == 1) {
						r = "0" + r;
					}
					if (g.length() == 1) {
						g = "0" + g;
					}
					if (b.length() == 1) {
						b = "0" + b;
					}

					html += "<TR><TD WIDTH=10></TD>"
							+ "<TD BORDER=\"1\" "
							+ "BGCOLOR=\"#" + r + g + b +"\" "
							+ "WIDTH=10"
							+ "></TD>"
							+ "<TD>" + group + "</TD>"
							+ "</TR>\n";
				}
				html += "\n</TABLE>\n";
				
			}
		} catch (Exception e) {
			
		}
		ArrayList<COM.garveren.HAPI.Node> nodes = new ArrayList<COM.garveren.HAPI.Node>(home.getNodes());
		// Nodes are put in DOCUMENTATION_NET order, which sets both the group listing and the
		// order of the node sections. If compareNodes throws, the result is -1.
		Collections.sort(nodes, new Comparator<COM.garveren.HAPI.Node>() {
			public int compare(COM.garveren.HAPI.Node first, COM.garveren.HAPI.Node second) {
				try {
					return GarverenGUIUtils.compareNodes(first, second, DOCUMENTATION_NET);
				} catch (Exception e) { }
				return -1;
			}

		});
		
		
		if (groups.size() > 0) {
			// This placeholder never equals a real group, so the first node always opens a
			// heading. Once a node without a group is met, prevGroup becomes null and all later
			// nodes are listed under the "no group" heading.
			NodeGroup prevGroup = new NodeGroup("", 0);
			NodeGroup curGroup;
			for (COM.garveren.HAPI.Node node: nodes) {
				if (node.getMaster() != null) {
					continue;
				}
				curGroup = getGroupFor(node, groups);
				if (prevGroup != null && !prevGroup.equals(curGroup)) {
					html += "</UL>\n";
					prevGroup = curGroup;
					if (prevGroup != null) {
						
						html += "<table bgcolor=#ddddee width=100%><tr><td>" + toc.addEntry(3, prevGroup.getName(), "group-" + prevGroup.getName()) + "</td></tr></table>\n";
						String desc = prevGroup.getDescription();
						if (desc == null || desc.trim().length() == 0) {
							html += "No description" + "\n<p>\n";
						} else {
							html += desc + "\n<p>\n";							
						}
						
						html += GarverenGUIConstants.get("str_the_following_nodes_are_assigned_to_") + 
							prevGroup.getName() + ":\n";
						html += "<UL>\n";
					} else {
						html += "<table bgcolor=#ddddee width=100%><tr><td>" + toc.addEntry(3, GarverenGUIConstants.get("NODE_PROPERTIES_no_group"), "group-" + GarverenGUIConstants.get("NODE_PROPERTIES_no_group")) + "</td></tr></table>\n";
						html += GarverenGUIConstants.get("str_the_following_nodes_are_not_part_of_any_group_lb");
						html += "<UL>\n";
					}
				}
				// The href must match the anchor built by the node methods, home + "-" + name, and
				// the same anchor is used by the image map and the parent lists.
				html += "<LI><a href=\"#" + node.getHome() + "-" + node.getName() + "\">" + GarverenGUIUtils.getNodeTitle(node,0) + "</a>\n";
			}
			html += "</UL>\n";
		}
		
		// The anchor is prefixed with the model title so that several documented classes in one
		// page get distinct anchors.
		String anchor = title + "-" +"Nodes";
		html += "</td></tr></table>\n";
		html += "<table bgcolor=#ccccee width=100%><tr><td>" + toc.addEntry(2, "Nodes", anchor) + "</td></tr></table>\n";
		html += "<table width=100%><tr><td width=3%></td><td>\n";
		int i = 1;
		for (COM.garveren.HAPI.Node node: nodes) {
			if (node.getMaster() != null) {
				continue;
			}
			
			if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
				html += documentDCNode((COM.garveren.HAPI.DiscreteChanceNode) node, toc);
			} else if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
				html += documentDDNode((COM.garveren.HAPI.DiscreteDecisionNode) node, toc);
			} else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
				html += documentCCNode((COM.garveren.HAPI.ContinuousChanceNode) node, toc);
			} else if (node instanceof COM.garveren.HAPI.UtilityNode) {
				html += documentUTNode((COM.garveren.HAPI.UtilityNode) node, toc);
			} else if (node instanceof COM.garveren.HAPI.FunctionNode) {
				html += documentFunctionNode((COM.garveren.HAPI.FunctionNode) node, toc);
			} else if (node instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
				html += documentDiscreteFunctionNode((COM.garveren.HAPI.DiscreteFunctionNode) node, toc);
			} else if (node instanceof COM.garveren.HAPI.InstanceNode) {
				html += documentInstanceNode((COM.garveren.HAPI.InstanceNode) node, depth, toc);
			}
			i++;
		}
		html += "</td></tr></table>\n";
		
		anchor = title + "-" +"Textlabels";
		html += "</td></tr></table>\n";
		html += "<table bgcolor=#ccccee width=100%><tr><td>" + toc.addEntry(2, "Textlabels", anchor) + "</td></tr></table>\n";
		html += "<table width=100%><tr><td width=3%></td><td>\n";

		
		Collection<TextLabel> lst = GarverenTextLabelUtils.fetchTextLabels(home, panel);
		
		for (TextLabel t : lst)
		{
			html += documentTextLabel(t,toc);
		}
		
		html += "</td></tr></table>\n";
			
		// Nested classes are documented only after this model's own sections, by recursion on the
		// same table of contents, so they appear later and as further level-1 entries.
		for (COM.garveren.HAPI.Node node: nodes) {
			if (node instanceof COM.garveren.HAPI.InstanceNode) {
				NetworkModel model = ((COM.garveren.HAPI.InstanceNode)node).getInstanceClass();
				if (!documentedClasses.contains(model)) {
					html += documentModel(model, depth, toc) + "</td></tr></table>\n";
				}
			}
		}
		
		html += "</td></tr></table>\n";
		
		return html;
	}
	
	
	private static String documentTextLabel(TextLabel tl, TableOfContents toc) throws ExceptionGarveren {
		String html = "";
		// The text label's ID alone is the anchor. Unlike node anchors, it has no class prefix.
		String anchor = "" + tl.getId();
		html += "<table bgcolor=#ddddee width=100%><tr><td>" + toc.addEntry(3, "Textlabel : " + tl.getId(), anchor) + "</td></tr></table>\n";
		html += "<table border=\"0\">\n";
		html += "<tr><td>Text</td><td> = " + tl.getText()+"</td></tr>\n";
		html += "<tr><td>Background Color</td><td> = " + tl.getTextArea().getBackground()+"</td></tr>\n";
		html += "<tr><td>Text Color</td><td> = " + tl.getTextArea().getForeground()+"</td></tr>\n";
		html += "<tr><td>Text Font</td><td> = " + tl.getTextArea().getFont()+"</td></tr>\n";
		html += "</table>\n";
		return html;
	}
	
	/**
	 * Returns null when the node has no HR_Group attribute, when the value is not an integer, or
	 * when no listed group matches it.
	 */
	private static NodeGroup getGroupFor(COM.garveren.HAPI.Node node, LinkedList<NodeGroup> groups) throws ExceptionGarveren {
		String r = node.getAttribute("HR_Group");
		if (r == null) {
			return null;
		}
		try {
			// The group is found by equality against a probe that carries only the ID. If nothing
			// matches, indexOf gives -1, get throws, and the result is null.
			return groups.get(groups.indexOf(new NodeGroup("", Integer.parseInt(r))));
		} catch (Exception e) { }
		return null;
	}
	
	
	/**
	 * Documents a discrete chance node. 
	 * 
	 * This call will document the node in a HTML way using
	 * HTML tags. The HTML document is in charge of passing the 
	 * correct HTML header and tailer.
	 * 
	 * 
	 * @param node The node to document.
	 * @return A short documentation string for the node (using HTML tags).
	 * @throws ExceptionGarveren
	 */
	private static String documentDCNode(COM.garveren.HAPI.DiscreteChanceNode node, TableOfContents toc) throws ExceptionGarveren {
		String html = "";
		// Anchor format shared with getAreaFor, documentParents and the group listing.
		String anchor = node.getHome() + "-" + node.getName();
		html += "<table bgcolor=#ddddee width=100%><tr><td>" + toc.addEntry(3, GarverenGUIUtils.getNodeTitle(node,0), anchor) + "</td></tr></table>\n";

		String description = "";
		if (!htmlIsEnabled()) {
			description = node.getAttribute("HR_Desc");
		} else {
			description = node.getAttribute("HR_HTML_Desc");
		}
		System.err.println(node.getAttribute("HR_Desc"));
		if (description == null || description.trim().length() == 0) {
			html += GarverenGUIConstants.get("str_no_description") + "<p>\n\n";
		} else {
			html += asHtml(description) + "<p>\n\n";
		}

		html += "<table border=\"0\">\n";
		html += "<tr><td>Name</td><td>= <it>" + node.getName() + "</it></td></tr>\n";
		html += "<tr><td>Label</td><td>= " + node.getLabel() + "</td></tr>\n";
		// Any discrete chance node that is not labelled, boolean or numbered is reported as
		// interval.
		html += "<tr><td>Type</td><td>" + GarverenGUIConstants.get("str_eq_discrete") + (node instanceof LabelledDCNode ? GarverenGUIConstants.get("str_labelled") : 
							((node instanceof BooleanDCNode) ? GarverenGUIConstants.get("str_boolean") : (node instanceof NumberedDCNode) ? GarverenGUIConstants.get("str_numbered") : GarverenGUIConstants.get("str_Interval"))) + GarverenGUIConstants.get("str__node") + "</td></tr>\n";
		html += "</table>";
		html += "<H4>" + GarverenGUIConstants.get("str_states") + "</H4>\n";
		html += "<table border=\"0\">\n";
		int n = node.getNumberOfStates();
		for (int i = 0; i < n; i++) {
			html += "<tr><td>" + GarverenGUIUtils.getNodeStateLabel(node, i) + "</td><td>";
			// Interval state i lies between state values i and i+1, so n states use n+1 values.
			// For example, state 0 spans values 0 and 1.
			if (node instanceof IntervalDCNode) {
				NumericDiscreteNode t = (NumericDiscreteNode) node;
				double min = t.getStateValue(i);
				double max = t.getStateValue(i+1);
				String f = GarverenGUIUtils.getNodeStateLabel(node, i);
				String printInterval = GarverenGUIUtils.printInterval(min,max);
				// The interval column is left empty when the state label already reads as the
				// printed interval, to avoid repeating it.
				if (f.equals(printInterval)) {
					html += "<td></td><td>";
				} else {
					html += "<td>: " + GarverenGUIUtils.printInterval(min,max) +  "</td><td>";
				}
			} else if (node instanceof NumberedDCNode) {
				NumericDiscreteNode t = (NumericDiscreteNode) node;
				double val = t.getStateValue(i);
				// The value column is left empty when the state label already equals the printed
				// value.
				if (GarverenGUIUtils.getNodeStateLabel(node, i).equals(GarverenGUIUtils.printDouble(val))) {
					html += "<td></td><td>";
				} else {
					html += "<td>: " + GarverenGUIUtils.printDouble(val) + "</td><td>";
				}
			}
			// Each state's description is stored in its own attribute, HR_State_0, HR_State_1 and
			// so on.
			description = node.getAttribute("HR_State_" + i);
			if (description == null || description.trim().length() == 0) {
				html += ": " + GarverenGUIConstants.get("str_no_description") + "</td></tr>\n";
			} else {
				html += ": " + description + "</td></tr>\n";
			}
		}
		html += "</table>\n";
		html += documentParents(node.getParents());
		// If the GUI node cannot build its table HTML, a placeholder heading is written instead of
		// failing the whole document.
		try {
			html += ((DiscreteChanceNode)node.getGUINode()).getTableHTML();
		} catch (Exception e) {
			html += "<h4>Table too large for html</h4>";
		}
		return html;
	}

	/**
	 * Documents a discrete decision node. 
	 * 
	 * The documenation includes the states of the node.
	 * 
	 * This call will document the node in a HTML way using
	 * HTML tags. The HTML document is in charge of passing the 
	 * correct HTML header and tailer.
	 * 
	 * 
	 * @param node The node to document.
	 * @return A short documentation string for the node (using HTML tags).
	 * @throws ExceptionGarveren
	 */

	private static String documentDDNode(COM.garveren.HAPI.DiscreteDecisionNode node, TableOfContents toc) throws ExceptionGarveren {
		String html = "";
		String anchor = node.getHome() + "-" + node.getName();
		html += "<table bgcolor=#ddddee width=100%><tr><td>" + toc.addEntry(3, GarverenGUIUtils.getNodeTitle(node,0), anchor) + "</td></tr></table>\n";
		String description = "";
		if (!htmlIsEnabled()) {
			description = node.getAttribute("HR_Desc");
		} else {
			description = node.getAttribute("HR_HTML_Desc");
		}
		
		if (description == null || description.trim().length() == 0) {
			html += GarverenGUIConstants.get("str_no_description") + "<p>\n\n";
		} else {
			html += asHtml(description) + "<p>\n\n";
		}
		html += "<table border=\"0\">\n";
		html += "<tr><td>" + GarverenGUIConstants.get("str_name") + "</td><td>= " + node.getName() + "</td></tr>\n";
		html += "<tr><td>" + GarverenGUIConstants.get("str_label") + "</td><td>= " + node.getLabel() + "</td></tr>\n";
		html += "<tr><td>" + GarverenGUIConstants.get("str_type") + "</td><td>= " + GarverenGUIConstants.get("str_discrete") + " " + (node instanceof LabelledDDNode ? GarverenGUIConstants.get("str_labelled") : 
							((node instanceof BooleanDDNode) ? GarverenGUIConstants.get("str_boolean") : (node instanceof NumberedDDNode) ? GarverenGUIConstants.get("str_numbered") : GarverenGUIConstants.get("str_Interval"))) + GarverenGUIConstants.get("str__node") + "</td></tr>\n";
		html += "</table>";
		html += "<H4>" + GarverenGUIConstants.get("str_states") + "</H4>\n";
		html += "<table border=\"0\">\n";
		int n = node.getNumberOfStates();
		for (int i = 0; i < n; i++) {
			html += "<tr><td>" + GarverenGUIUtils.getNodeStateLabel(node, i) + "</td><td>";
			// Same interval rule as for chance nodes: state i spans state values i and i+1.
			if (node instanceof IntervalDDNode) {
				NumericDiscreteNode t = (NumericDiscreteNode) node;
				double min = t.getStateValue(i);
				double max = t.getStateValue(i+1);
				String f = GarverenGUIUtils.getNodeStateLabel(node, i);
				String printInterval = GarverenGUIUtils.printInterval(min,max);
				if (f.equals(printInterval)) {
					html += "<td></td><td>";
				} else {
					html += "<td>: " + GarverenGUIUtils.printInterval(min,max) +  "</td><td>";
				}
			} else if (node instanceof NumberedDDNode) {
				NumericDiscreteNode t = (NumericDiscreteNode) node;
				double val = t.getStateValue(i);
				if (GarverenGUIUtils.getNodeStateLabel(node, i).equals(GarverenGUIUtils.printDouble(val))) {
					html += "<td></td><td>";
				} else {
					html += "<td>: " + GarverenGUIUtils.printDouble(val) + "</td><td>";
				}
			}
			description = node.getAttribute("HR_State_" + i);
			if (description == null || description.trim().length() == 0) {
				html += ": " + GarverenGUIConstants.get("str_no_description") + "</td></tr>\n";
			} else {
				html += ": " + description + "</td></tr>\n";
			}
		}
		html += "</table>\n";
		html += documentParents(node.getParents());
		try {
			html += ((DiscreteDecisionNode)node.getGUINode()).getTableHTML();
		} catch (Exception e) {
			html += "<h4>Table too large for html</h4>";
		}
		return html;
	}

	/**
	 * Documents a continuous chance node. 
	 * 
	 * This call will document the node in a HTML way using
	 * HTML tags. The HTML document is in charge of passing the 
	 * correct HTML header and tailer.
	 * 
	 * 
	 * @param node The node to document.
	 * @return A short documentation string for the node (using HTML tags).
	 * @throws ExceptionGarveren
	 */
	private static String documentCCNode(COM.garveren.HAPI.ContinuousChanceNode node, TableOfContents toc) throws ExceptionGarveren {
		String html = "";
		String anchor = node.getHome() + "-" + node.getName();
		html += "<table bgcolor=#ddddee width=100%><tr><td>" + toc.addEntry(3, GarverenGUIUtils.getNodeTitle(node, 0), anchor) + "</td></tr></table>\n";
		String description = "";
		if (!htmlIsEnabled()) {
			description = node.getAttribute("HR_Desc");
		} else {
			description = node.getAttribute("HR_HTML_Desc");
		}
		if (description == null || description.trim().length() == 0) {
			html += GarverenGUIConstants.get("str_no_description") + "<p>\n\n";
		} else {
			html += asHtml(description) + "<p>\n\n";
		}
		html += "<table border=\"0\">\n";
		html += "<tr><td>Name</td><td>= <it>" + node.getName() + "</it></td></tr>\n";
		html += "<tr><td>Label</td><td>= " + node.getLabel() + "</td></tr>\n";
		html += "</table>";
		html += documentParents(node.getParents());

		try {
			html += ((ContinuousChanceNode)node.getGUINode()).getTableHTML();
		} catch (Exception e) {
			html += "<h4>Table too large for html</h4>";
		}
		return html;
	}
	
	/**
	 * Documents a utility node. 
	 * 
	 * This method will document the node in a HTML way using
	 * HTML tags. The HTML document is in charge of passing the 
	 * correct HTML header and tailer.
	 * 
	 * 
	 * @param node The node to document.
	 * @return A short documentation string for the node (using HTML tags).
	 * @throws ExceptionGarveren
	 */
	private static String documentUTNode(COM.garveren.HAPI.UtilityNode node, TableOfContents toc) throws ExceptionGarveren {
		String html = "";
		String anchor = node.getHome() + "-" + node.getName();
		html += "<table bgcolor=#ddddee width=100%><tr><td>" + toc.addEntry(3, GarverenGUIUtils.getNodeTitle(node, 0), anchor) + "</td></tr></table>\n";

		String description = "";
		if (!htmlIsEnabled()) {
			description = node.getAttribute("HR_Desc");
		} else {
			description = node.getAttribute("HR_HTML_Desc");
		}
		if (description == null || description.trim().length() == 0) {
			html += GarverenGUIConstants.get("str_no_description") + "<p>\n\n";
		} else {
			html += asHtml(description) + "<p>\n\n";
		}
		html += "<table border=\"0\">\n";
		html += "<tr><td>Name</td><td>= <it>" + node.getName() + "</it></td></tr>\n";
		html += "<tr><td>Label</td><td>= " + node.getLabel() + "</td></tr>\n";
		html += "</table>";
		html += documentParents(node.getParents());
		try {
			html += ((UtilityNode)node.getGUINode()).getTableHTML();
		} catch (Exception e) {
			html += "<h4>Table too large for html</h4>";
		}
		return html;
	}

	/**
	 * Documents a discrete function node. 
	 * 
	 * This method will document the node in a HTML way using
	 * HTML tags. The HTML document is in charge of passing the 
	 * correct HTML header and tailer.
	 * 
	 * 
	 * @param node The node to document.
	 * @return A short documentation string for the node (using HTML tags).
	 * @throws ExceptionGarveren
	 */

	private static String documentDiscreteFunctionNode(COM.garveren.HAPI.DiscreteFunctionNode node, TableOfContents toc) throws ExceptionGarveren{
		String html = "";
		String anchor = node.getHome() + "-" + node.getName();
		html += "<table bgcolor=#ddddee width=100%><tr><td>" + toc.addEntry(3, GarverenGUIUtils.getNodeTitle(node, 0), anchor) + "</td></tr></table>\n";
		String description = "";
		if (!htmlIsEnabled()) {
			description = node.getAttribute("HR_Desc");
		} else {
			description = node.getAttribute("HR_HTML_Desc");
		}
		if (description == null || description.trim().length() == 0) {
			html += GarverenGUIConstants.get("str_no_description") + "<p>\n\n";
		} else {
			html += asHtml(description) + "<p>\n\n";
		}
		html += "<table border=\"0\">\n";
		html += "<tr><td>Name</td><td>= <it>" + node.getName() + "</it></td></tr>\n";
		html += "<tr><td>Label</td><td>= " + node.getLabel() + "</td></tr>\n";
		html += "</table>";
		html += documentParents(node.getParents());
		
		// Unlike the chance, decision and utility nodes, there is no catch here, so a failure in
		// getTableHTML stops the whole document.
		html += ((DiscreteFunctionNode)node.getGUINode()).getTableHTML();	
			


		return html;
	}

	/**
	 * Documents a function node.
	 * 
	 * This method will document the node in a HTML way using
	 * HTML tags. The HTML document is in charge of passing the 
	 * correct HTML header and tailer.
	 * 
	 * 
	 * @param node The node to document.
	 * @return A short documentation string for the node (using HTML tags).
	 * @throws ExceptionGarveren
	 */

	private static String documentFunctionNode(COM.garveren.HAPI.FunctionNode node, TableOfContents toc) throws ExceptionGarveren{
		String html = "";
		String anchor = node.getHome() + "-" + node.getName();
		html += "<table bgcolor=#ddddee width=100%><tr><td>" + toc.addEntry(3, GarverenGUIUtils.getNodeTitle(node, 0), anchor) + "</td></tr></table>\n";
		String description = "";
		if (!htmlIsEnabled()) {
			description = node.getAttribute("HR_Desc");
		} else {
			description = node.getAttribute("HR_HTML_Desc");
		}
		if (description == null || description.trim().length() == 0) {
			html += GarverenGUIConstants.get("str_no_description") + "<p>\n\n";
		} else {
			html += asHtml(description) + "<p>\n\n";
		}
		html += "<table border=\"0\">\n";
		html += "<tr><td>Name</td><td>= <it>" + node.getName() + "</it></td></tr>\n";
		html += "<tr><td>Label</td><td>= " + node.getLabel() + "</td></tr>\n";
		html += "</table>";
		html += documentParents(node.getParents());

		// No catch here either, so any exception from the table propagates to the caller.
		html += ((FunctionNode)node.getGUINode()).getTableHTML();	

		return html;
	}
	

	/**
	 * Documents an instance node, with an image of the node linking
	 * to the documentation of its class.
	 * 
	 * This method will document the node in a HTML way using
	 * HTML tags. The HTML document is in charge of passing the 
	 * correct HTML header and tailer.
	 * 
	 * 
	 * @param node The node to document.
	 * @return A short documentation string for the node (using HTML tags).
	 * @throws ExceptionGarveren
	 */

	private String documentInstanceNode(COM.garveren.HAPI.InstanceNode node, int depth, TableOfContents toc) throws ExceptionGarveren{
		String html = "";
		String anchor = node.getHome() + "-" + node.getName();
		html += "<table bgcolor=#ddddee width=100%><tr><td>" + toc.addEntry(3, GarverenGUIUtils.getNodeTitle(node, 0), anchor) + "</td></tr></table>\n";
		String description = "";
		if (!htmlIsEnabled()) {
			description = node.getAttribute("HR_Desc");
		} else {
			description = node.getAttribute("HR_HTML_Desc");
		}
		if (description == null || description.trim().length() == 0) {
			html += GarverenGUIConstants.get("str_no_description") + "<p>\n\n";
		} else {
			html += asHtml(description) + "<p>\n\n";
		}
		
		String name = node.getInstanceClass().getName();
		
		// The image and the "instantiated from" link both point to the class anchor "Class-" +
		// name created by documentModel. The image file "node-" + home name + "-" + node name +
		// ".png" is written by generateImages.
		NetworkModel home = node.getHome();
		String homeName = (home instanceof Domain ? "Domain" : ((COM.garveren.HAPI.Class)home).getName());
		html += "<a href=\"#Class-" + name + "\">" +
				"<image SRC=\"" + imagePathName + "/" + "node-" + homeName + "-" + 
				node.getName() + ".png\" BORDER=\"0\" ALT=\"" + GarverenGUIUtils.getNodeTitle(node,DOCUMENTATION_TABLE) + "\"></a><p>\n";
		
		html += "<table border=\"0\">\n";
		html += "<tr><td>" + GarverenGUIConstants.get("str_name") + "</td><td> = " + node.getName() + "</td></tr>\n";
		html += "<tr><td>" + GarverenGUIConstants.get("str_label") + "</td><td> = " + node.getLabel() + "</td></tr>\n";
		html += "<tr><td>" + GarverenGUIConstants.get("str_instantiated_from_") + "</td><td>" + " <a href=\"#Class-" + name + "\">" + name + "</a></td></tr>\n"; 
		html += "</table>\n";
		
		return html;
	}		
	
	/**
	 * Method to document a NodeList.
	 * 
	 * Generates a string containing all parents of the node.
	 * 
	 * 
	 * @param nodeList The NodeList to document.
	 * @return A short documentation string for the nodelist.
	 * @throws ExceptionGarveren
	 */
	private static String documentParents(NodeList nodeList) throws ExceptionGarveren {
		String html = "";
		// An empty parent list produces no heading at all.
		if (nodeList.size() > 0) {
			html += "<H4>" + GarverenGUIConstants.get("str_parents") + "</H4>\n";
			html += "<UL>\n";
			for (COM.garveren.HAPI.Node node : nodeList) {
				COM.garveren.HAPI.Node master = node.getMaster();
				// A parent with a master links to the master's anchor and is titled as
				// instance.master.
				if (master != null) {
					html += "<LI><a href=\"#" + master.getHome() + "-" + master.getName() + "\">" + GarverenGUIUtils.getNodeTitle(node.getInstance(),0) + "." + GarverenGUIUtils.getNodeTitle(master,0) +"</a>\n";
				} else {
					html += "<LI><a href=\"#" + node.getHome() + "-" + node.getName() + "\">" + GarverenGUIUtils.getNodeTitle(node,0) + "</a>\n";
				}
			}
			html += "</UL>\n";
		}
		return html;
	}


	/**
	 * Writes PNG images of the panel and, recursively, of the classes of its
	 * instance nodes.
	 * @param panel the panel to write images for
	 * @param path the directory prefix for the image files
	 * @throws ExceptionGarveren
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public static void generateImages(NetworkPanel panel, String path)
			throws ExceptionGarveren, FileNotFoundException,
			UnsupportedEncodingException {
		String filename;

		// Names must match the SRC attributes written in documentModel and documentInstanceNode.
		filename = (panel.getHome () instanceof Domain ? "Domain" : ((COM.garveren.HAPI.Class)panel.getHome ()).getName ());
		
		ImageExporter.printPanel2PNG(panel, new File(path + filename + ".png"));

		// Recurses into the class of every instance node and writes into the same directory. A
		// class used by several instances is written again each time, overwriting the same file.
		for (Node node : panel.nodeList) {
			if (node instanceof InstanceNode) {
				ImageExporter.printNode2PNG(node, 
						new File(path + "node-" + filename + "-" + node.getAPINode().getName() + ".png"));
				GarverenNetworkFrame frame = GarverenGUIFrame.getNetworkFrame(((COM.garveren.HAPI.InstanceNode)node.getAPINode()).getInstanceClass());
				Documentor.generateImages(frame.getNetworkPanel(), path);
			}
		}
	}


	/**
	 * Method to create HTML for ImageMap. For each node a AREA element
	 * is created with dimension and position. An anchor is added to this
	 * element, such that this anchor is linked to.
	 * 
	 * @param node The node to create ImageMap area HTML for.
	 * @return HTML string to use for ImageMap.
	 * @throws ExceptionGarveren
	 */
	private static String getAreaFor(COM.garveren.HAPI.Node node, java.awt.Point translation, double scale) throws ExceptionGarveren {
		// Worked example: position (150,100), box origin (50,20), node 80x40, scale 1 gives x=100,
		// y=80 and COORDS 60,60,140,100. At scale 0.5 the same node gives 120,120,280,200.
		java.awt.geom.Point2D pos = node.getPosition();
		int x = (int) (pos.getX() - translation.getX());
		int y = (int) (pos.getY() - translation.getY());
		Dimension dim = GarverenGUIUtils.getNodeSize(node);
		return " <AREA COORDS=\""
			+ (int)((x - dim.getWidth() / 2.0) / scale) + "," 
			+ (int)((y - dim.getHeight() / 2.0) / scale) + "," 
			+ (int)((x + dim.getWidth() / 2.0) / scale) + "," 
			+ (int)((y + dim.getHeight() / 2.0) / scale) + "," 
			+"\" href=\"#" + node.getHome() + "-" + node.getName() + "\" ALT=\"" + 
			GarverenGUIUtils.getNodeTitle(node,0) + "\">";
	}
	
	/*=====================================================================
	                    INTERNAL CLASS __TableOfContents
	  ---------------------------------------------------------------------*/
	/**
	 * Generates a TOC for the HTML. TOC sections are generated via
	 * addEntry, and TOC is a string which contains all the sections,
	 * a link to there section, and an index prefix.
	 * 
	 *
	 */
	private static class TableOfContents {
		/**
		 * The number of header levels which needs a TOC entry
		 * (h1-h3)
		 */
		private int levels = 3;
		
		/**
		 * A list of Entries
		 */
		private LinkedList<Entry> entries;
		
		
		/**
		 * Keeps track of the current index
		 */
		private int[] currentEntry;
		
		boolean showIndex = false;
		
		/**
		 * The levels field keeps its default of 3 for a negative argument, but the counter array
		 * is always sized by the argument itself.
		 */
		public TableOfContents(int levels) {
			if (levels >= 0) {
				this.levels = levels;
			}
			
			currentEntry = new int[levels];
			
			for (int i = 0; i < levels; i++) {
				currentEntry[i] = 0;
			}
			
			this.entries = new LinkedList<Entry>();
		}
		
		/**
		 * level must be from 1 to the counter array length, otherwise the array index throws. The
		 * returned heading carries the anchor that the table of contents links to; an anchor with a
		 * space is quoted, so that it is not cut there.
		 */
		public String addEntry(int level, String title, String anchor) {
			// Counters [1,2,5] with a level-2 entry become [1,3,0], giving index "1.3.".
			currentEntry[level - 1]++;
			
			//Reset all lower levels
			for (int i = level ; i < currentEntry.length; i++) {
				currentEntry[i] = 0;
			}
			Entry entry = new Entry(
				printEntry(),
				title,
				anchor);
			entries.add(entry);
			
			return "<H" + level + "><a name=" + (anchor.indexOf(' ') < 0 ? anchor : "\"" + anchor + "\"") + ">" + (showIndex ? entry.getIndex() + " " : "") +  entry.getTitle() + "</a></H" + level + ">";
		}
		
		/**
		 * Generates the index for the table of contents
		 * @return TOC index
		 */
		private String printEntry() {
			String key = "";
			
			int maxEntry;
			
			// Trailing zero counters are dropped from the index, so [2,0,0] prints as "2." and all
			// zeros print as "".
			for (maxEntry = currentEntry.length - 1; maxEntry >= 0; maxEntry--) {
				if (currentEntry[maxEntry] != 0) {
					break;
				}
			}
			
			for (int i = 0; i <= maxEntry; i++) {
				key += currentEntry[i] + ".";
			}
			
			//"1.2.5.";
			return key;
		}
		
		/**
		 * Indices are always computed but shown only when showIndex is true, which is never set in
		 * this class.
		 */
		@Override
		public String toString() {
			String toc = "<H1>" + GarverenGUIConstants.get("str_table_of_contents") + "</H1>\n";
			toc += "<TABLE>\n";
			
			for (Entry e: entries) {
				toc += "<TR><TD>" + 
						(showIndex ? e.getIndex() : "") + 
						"<a href=\"#" +e.getAnchor() + "\">" + 
								e.getTitle() + "</a></TD></TR>\n";
			}
			toc += "</TABLE>\n\n";
			
			return toc;
		}
		
		
		/*=====================================================================
		                    INTERNAL CLASS
		  ---------------------------------------------------------------------*/
		private class Entry {
			private String index;
			private String title;
			private String anchor;
			
			public Entry(String index, String title, String anchor) {
				this.index = index;
				this.title = title;
				this.anchor = anchor;				
			}
			public String getIndex() {
				return index;
			}
			public String getTitle() {
				return title;
			}
			public String getAnchor() {
				return anchor;
			}
		}
	}
	
	
}
