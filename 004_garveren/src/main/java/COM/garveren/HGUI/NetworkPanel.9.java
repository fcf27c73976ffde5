/*
 * A Swing desktop pane that edits a network of nodes and links and keeps the current node and link
 * selections. Node fonts are built from network attributes and scaled by scaleFactor. Nodes can be
 * selected by group or kind, and discrete nodes can gain or lose states. Node tables can be shown
 * or hidden, and an internal frame pops up near the pointer with node or network descriptions.
 * Edits mark the unsaved and uncompiled flags, refresh the button and menu states and write a
 * status line. Text measuring relies on g2 being set before a non-empty description pops up.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import javax.swing.JDesktopPane;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * GUI class for a network panel
 *
 * @see    <code>javax.swing.JDesktopPane</code>
 */
public class NetworkPanel
	extends JDesktopPane
	implements MouseListener, MouseMotionListener {

	/**
	 * Used to read the ShowTableWindow edit button and the table selected in tablePanel, which
	 * decide which node the state commands act on.
	 */
	protected GarverenProjectFrame projectFrame = null;

	/**
	 * The network model, read directly in swapDisplayMode and elsewhere through getHome().
	 */
	protected NetworkModel home = null;

	/**
	 * The state add and delete paths set both of these through calls of the same names.
	 */
	protected boolean containsUnsavedChanges = false;
	protected boolean containsUncompiledChanges = false;


	// the lists of nodes and links
	protected ListOfNodes nodeList = new ListOfNodes();

	/**
	 * selectNode and deselectNode check membership first, so these paths add a node at most once.
	 */
	protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();
	protected LinkedList<Link> linkList = new LinkedList<Link>();
	protected LinkedList<Link> selectedLinks = new LinkedList<Link>();

	/**
	 * Used only to measure description text. It starts null, so it must be assigned before
	 * popupDescription gets non-empty text.
	 */
	protected Graphics2D g2 = null;

	/**
	 * Multiplies the node font size in getNodeFont.
	 */
	protected double scaleFactor = 1.0;

	/**
	 * Passed to updateTable on every table refresh.
	 */
	private boolean showTables = false;

	/**
	 * One frame, reused for every description popup.
	 */
	private DescriptionFrame descriptionFrame = new DescriptionFrame();
	private static final Color NO_DESC_TEXT_COLOR =
		GarverenGUIConstants.NO_DESCRIPTION_TEXT_COLOR;
	private static final Color DESC_TEXT_COLOR =
		GarverenGUIConstants.DESCRIPTION_TEXT_COLOR;
	/**
	 * Set on each popup, depending on whether a real description was found.
	 */
	private Color descriptionTextColor;

	protected static final Font DEFAULT_FONT =
		new Font(GarverenGUIConstants.defaultFont.getName(),
			 Font.PLAIN, 12);

	/**
	 * Missing attributes fall back to italic 0, weight 400 and size -12. For example, italic "1",
	 * weight "700", size "-14" and scale 1.5 give a bold italic font of 21.0 points. If parsing
	 * fails or an attribute read throws, the error is reported and DEFAULT_FONT is used, though
	 * fontSize keeps any value parsed before the failure.
	 */
	protected Font getNodeFont() {
		int fontSize = 12;
		Font font = DEFAULT_FONT;

		try {
			String fontItalic = getHome().getAttribute("HR_Font_Italic");
			if (fontItalic == null) {
				fontItalic = "0";
			}
			int useItalics = Integer.parseInt(fontItalic);

			String fontWeight = getHome().getAttribute("HR_Font_Weight");
			if (fontWeight == null) {
				fontWeight = "400";
			}
			int boldness = Integer.parseInt(fontWeight);

			String fontSizeS = getHome().getAttribute("HR_Font_Size");
			if (fontSizeS == null)  {
				fontSizeS = "-12";
			}
			// The size attribute is stored negated, so "-12" gives 12 points.
			fontSize = - Integer.parseInt(fontSizeS);

			boolean bold = false;
			boolean italic = false;
			// Weights of 700 and above are bold, so the default of 400 stays plain.
			if (boldness >=  700) {
				bold = true;
			}
			if (useItalics > 0) {
				italic = true;
			}

			String fontName = getHome().getAttribute("HR_Font_Name");

			if (fontName == null) {
				fontName = GarverenGUIConstants.DEFAULT_HR_Font_Name;
			}

			int fontStyle =
				(italic && bold
				 ? Font.BOLD | Font.ITALIC
				 : italic
				 ? Font.ITALIC
				 : bold
				 ? Font.BOLD
				 : Font.PLAIN);
			font = new Font(fontName, fontStyle, fontSize);
		} catch (NumberFormatException nfe) {
			new GarverenGUIError(nfe);
		} catch (ExceptionGarveren eh) {
			new GarverenGUIError(eh);
		}
		// The final size is the point size times scaleFactor; 12 at scale 2.0 gives 24.0.
		return
			font.deriveFont((float) (fontSize * scaleFactor));
	}

	// assignSelectedNodesToGroup
	protected void assignSelectedNodesToGroup(int groupNumber) {
		for (Node n : selectedNodes) {
			n.setGroup (groupNumber);
		}
		// Repaints only the selection's bounding box, since only those nodes changed.
		repaintRectangle (computeBoundingBoxForSelectedNodes ());
	}

	// selectGroup
	protected void selectGroup (int groupNumber) {
		// The old selection's box is kept so nodes that lose selection get repainted, and it is
		// merged with the new selection's box.
		Rectangle rectangle = null;

		if (selectedNodes.size () > 0) {
			rectangle = computeBoundingBoxForSelectedNodes ();
			selectedNodes.clear ();
		}

		// Matches on the group field first. Negative numbers also select by kind: -1 discrete
		// chance, -2 continuous chance, -3 utility, -4 discrete decision, -5 instance and -7
		// function nodes. A node whose group field equals the negative number is selected too.
		for (Node n : nodeList.toArray(new Node[nodeList.size()])) {
			if (n.group == groupNumber) {
				selectedNodes.add (n);
			} else if (groupNumber == -1 &&
				   n instanceof DiscreteChanceNode) {
				selectedNodes.add (n);
			} else if (groupNumber == -2 &&
				   n instanceof ContinuousChanceNode) {
				selectedNodes.add (n);
			} else if (groupNumber == -4 &&
				   n instanceof DiscreteDecisionNode) {
				selectedNodes.add (n);
			} else if (groupNumber == -3 &&
				   n instanceof UtilityNode) {
				selectedNodes.add (n);
			} else if (groupNumber == -5 &&
				   n instanceof InstanceNode) {
				selectedNodes.add (n);
			} else if (groupNumber == -7 &&
				   n instanceof FunctionNode) {
				selectedNodes.add (n);
			}
		}

		// The status line and button states change only when at least one node ends up selected.
		if (selectedNodes.size () > 0) {
			if (rectangle != null) {
				rectangle.add (computeBoundingBoxForSelectedNodes ());
			} else {
				rectangle = computeBoundingBoxForSelectedNodes ();
			}
			updateButtonAndMenuStates ();
			writeStatus (GarverenGUIConstants.get
				     ("str_group_selected_total_cpt_size_") +
				     getCPTSizeForSelectedNodes () + ")");
		}

		if (rectangle != null) {
			repaintRectangle (rectangle);
		}
	}

	// isOutputClone
	protected static boolean isOutputClone
		(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
      // True when the API node has a master node.
      return n.getMaster() != null;
	}


	// addStateToRelevantNode
	protected void addStateToRelevantNode () throws ExceptionGarveren {
		// The target is the node of the selected table when the table window button is on and a
		// table is selected; otherwise it is the only selected node. With no target, nothing
		// happens.
		Node n = null;
		boolean tableSelected = projectFrame.getEditButton("ShowTableWindow").isSelected();
		NodeTableFrame tableF = projectFrame.tablePanel.getSelectedTable();
		if (tableSelected &&
		    tableF != null) {
			n = tableF.getNode();
		} else if (selectedNodes.size () == 1) {
			n = selectedNodes.getFirst ();
		} else {
			return;
		}
		// Read before the increment, so that going from one state to two refreshes the button
		// states.
		boolean wasLessThanTwoStates = ! (atLeastTwoStates (n));


		// Interface nodes are checked with checkForOOBNTrouble, and a true result stops the edit
		// with nothing changed.
		if (n.isInterface () &&
		    checkForOOBNTrouble ()) {
			return;
		}

		// Non-discrete nodes keep their state count and report 0, yet their tables are still
		// refreshed and both dirty flags are set.
		int newNumberOfStates = 0;
		if (n instanceof DiscreteNode) {
			((DiscreteNode) n).incrementNumberOfStates ();
			newNumberOfStates = ((DiscreteNode) n).getNumberOfStates ();
		}

		// Runs after the count change, so the tables use the new number of states.
		n.updateTable (showTables);
		n.updateChildTables ();

		containsUnsavedChanges (true);
		containsUncompiledChanges (true);

		if (wasLessThanTwoStates) {
			updateButtonAndMenuStates ();
		}

		writeStatus (GarverenGUIConstants.get
			     ("str_state_added_to_node_") +
			     n.getString () + " (" +
			     newNumberOfStates +
			     GarverenGUIConstants.get ("str__states_"));
	}

	// deleteStateFromRelevantNode
	protected void deleteStateFromRelevantNode () throws ExceptionGarveren {
		// Picks its target the same way as addStateToRelevantNode.
		Node n = null;
		boolean tableSelected = projectFrame.getEditButton("ShowTableWindow").isSelected();
		NodeTableFrame tableF = projectFrame.tablePanel.getSelectedTable();
		if (tableSelected &&
		    tableF != null) {
			n = tableF.getNode();
		} else if (selectedNodes.size () == 1) {
			n = selectedNodes.getFirst ();
		} else {
			return;
		}

		if (n.isInterface () &&
		    checkForOOBNTrouble ()) {
			return;
		}

		int newNumberOfStates = 0;
		if (n instanceof DiscreteNode) {
			((DiscreteNode) n).decrementNumberOfStates ();
			newNumberOfStates = ((DiscreteNode) n).getNumberOfStates ();
		}

		n.updateTable (showTables);
		n.updateChildTables ();

		containsUnsavedChanges (true);
		containsUncompiledChanges (true);

		// Checked after the decrement, so buttons refresh whenever the node ends with fewer than
		// two states, for example going from 2 to 1.
		if (! atLeastTwoStates (n)) {
			updateButtonAndMenuStates ();
		}

		writeStatus ("State deleted from node " + n.getString () + " (" + newNumberOfStates + " states)");
	}


	// toggleTablesDisplayMode
	protected void toggleTablesDisplayMode () {
	}

	// atLeastTwoStates
	private boolean atLeastTwoStates () {
		// Same target rule as the state commands, and false when there is no single target.
		Node n = null;
		boolean tableSelected = projectFrame.getEditButton("ShowTableWindow").isSelected();
		NodeTableFrame tableF = projectFrame.tablePanel.getSelectedTable();
		if (tableSelected &&
		    tableF != null) {
			n = tableF.getNode();
		} else if (selectedNodes.size () == 1) {
			n = selectedNodes.getFirst ();
		} else {
			return false;
		}

		return atLeastTwoStates (n);
	}

	// atLeastTwoStates
	private boolean atLeastTwoStates (Node n) {
		// Non-discrete nodes always give false.
		return ((n instanceof DiscreteNode) &&
			(((DiscreteNode) n).getNumberOfStates () > 1));
	}

	// showTables
	protected void showTables (boolean b) {
		// Button and menu states depend on this flag, so they are refreshed.
		showTables = b;
		updateButtonAndMenuStates ();
	}

	// showTables
	protected boolean showTables () {
		return showTables;
	}

	// showTablesForSelectedNodes
	protected void showTablesForSelectedNodes ()
		throws ExceptionGarveren {

		// When tables are hidden and the node_table_connection_mode preference is 1, the table
		// window is toggled before each selected node's table is shown.
		if (!showTables() &&
			Garveren.mainFrame.preferences.node_table_connection_mode == 1) {
			projectFrame.toggleTableWindow();
		}

		for (Node n : selectedNodes) {
			// Each node's own experience and fading flags decide which extra tables appear.
			n.showTable (n.hasExperienceTable(), n.hasFadingTable());
		}
	}

	// hideTables
	protected void hideTables () {
		for (Node n : selectedNodes) {
			n.hideTable ();
		}
	}


	// selectNode
	protected void selectNode (Node n) {
		// Does nothing if the node is already selected. Otherwise it repaints every selected node
		// but does not update button states, unlike the name-based version.
		if (selectedNodes.contains(n)) {
			return;
		}
		selectedNodes.add (n);
		for (Node n2 : selectedNodes) {
			repaint(n2.boundingBox);
		}
	}

	// selectNode
	protected void selectNode (String nodeName) {
		// Unknown names are ignored, and any exception is reported through GarverenGUIError.
		try {
			Node n = getNode (nodeName);

			if (n == null || selectedNodes.contains(n)) {
				return;
			}
			selectedNodes.add (n);
			updateButtonAndMenuStates ();
			repaint(n.boundingBox);
		} catch (Exception e) {
			new GarverenGUIError (e);
		}
	}

	// nodeIsSelected
	protected boolean nodeIsSelected (String nodeName) {
		// Reads the node's own isSelected flag, not membership in selectedNodes. Unknown names and
		// errors give false.
		try {
			Node n = getNode (nodeName);
			if (n == null) {
				return false;
			} else {
				return n.isSelected ();
			}
		} catch (Exception e) {
			new GarverenGUIError (e);
		}
		return false;
	}


	// deselectNode
	protected void deselectNode (Node n) {
		// Only a selected node is removed and repainted.
		if (! selectedNodes.contains (n)) {
			return;
		}
		selectedNodes.remove (n);
		repaint (n.boundingBox);
	}

	// deselectNode
	protected void deselectNode (String nodeName) {
		try {
			Node n = getNode (nodeName);

			if (n == null || ! selectedNodes.contains (n)) {
				return;
			}
			selectedNodes.remove (n);
			repaint (n.boundingBox);
		} catch (Exception e) {
			new GarverenGUIError (e);
		}
	}


	// popupDescription
	private void popupDescription (Point p) {
		// Shows the description of the node under the point, or of the whole network when no node
		// is there.
		Node n = whichNode (p);
		try {
			if (n != null) {

				String shortHD = n.getAPINode ().getAttribute ("HR_Desc");
				String longHD = n.getAPINode ().getAttribute ("HR_HTML_Desc");
				popupDescription (shortHD, longHD, p, true);
			} else {
				String shortHD = getHome().getAttribute ("HR_Desc");
				String longHD = getHome().getAttribute ("HR_HTML_Desc");
				popupDescription (shortHD, longHD, p, false);
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError ("NetworkPanel.popupDescription()",
					   e.getMessage ());
		}
	}

	// popupDescription
	private void popupDescription (String d, String html_d, Point p, boolean node) {
		// The frame is a fixed 225 pixels wide and 30 high by default, placed 10 pixels right of
		// and 10 above the pointer.
		int frameWidth = 225;
		int frameHeight = 30;

		Rectangle viewRect = getViewRect ();

		int frameX = p.x + 10;
		int frameY = p.y - 10;

		// An HTML short description whose body text is blank counts as having no description.
		if (d != null &&
		    d.toLowerCase ().startsWith ("<html") &&
		    getPlainText (d).trim ().length () == 0) {
			d = null;
		}

		// The placeholder text is used for both the plain and the HTML form, shown in the
		// no-description color.
		if (d == null ||
		    d.trim ().length () == 0) {
			descriptionTextColor = NO_DESC_TEXT_COLOR;
			if (node) {
				d = html_d = GarverenGUIConstants.get ("NO_NODE_DESCRIPTION");
			} else {
				d = html_d = GarverenGUIConstants.get ("NO_NETWORK_DESCRIPTION");
			}
		} else {
			descriptionTextColor = DESC_TEXT_COLOR;

			// size the frame to fit the wrapped description text
			g2.setFont (descriptionFrame.getTextFont ());
			FontRenderContext frc = g2.getFontRenderContext ();
			Rectangle2D bounds = g2.getFont ().getStringBounds (d, frc);
			double dWidth = bounds.getWidth ();
			double dHeight = bounds.getHeight ();

			// Height is the line height times the number of 205-pixel lines, plus 14. For example,
			// text 500 wide and 15 high gives (int)(500/205+1)=3 lines, so 45+14=59. Text no wider
			// than 205 keeps a height of 30.
			if (dWidth > (frameWidth - 20)) {
				frameHeight =
					(int) Math.rint (dHeight *
					     (int) ((dWidth / (frameWidth - 20)) + 1)) + 7 * 2;
			}

			// Height is capped at 150; longer text scrolls.
			if (frameHeight > 150) {
				frameHeight = 150;
			}
		}

		// Keeps a 10-pixel margin from the view's right and bottom edges. The left and top edges
		// are not checked.
		if (frameX + frameWidth >
		    viewRect.x + viewRect.width) {
			frameX = viewRect.x + viewRect.width - frameWidth - 10;
		}

		if (frameY + frameHeight >
		    viewRect.y + viewRect.height) {
			frameY = viewRect.y + viewRect.height - frameHeight - 10;
		}

		descriptionFrame.setBounds (frameX,
					    frameY,
					    frameWidth,
					    frameHeight);

		// Carets are reset to 0 so both views open scrolled to the top.
		descriptionFrame.setText (d, html_d, descriptionTextColor, getHome());
		descriptionFrame.textArea.setCaretPosition (0);
		descriptionFrame.htmlTextArea.setCaretPosition (0);
		descriptionFrame.setVisible (true);
	}

	/**
	 * Takes the lowercased text between <body> and </body>, then, if it holds "<p", the text
	 * between the first ">" and the first "</p". For example, "<html><body><p>Hi</p></body>" gives
	 * "hi". If the tags are missing, substring throws and the whole lowercased string is returned.
	 */
	private String getPlainText (String html_d) {
		String lowC_html_d = html_d.toLowerCase ();
		String plain_d = "";
		try {
			plain_d = lowC_html_d.substring
				(lowC_html_d.indexOf ("<body>") + 6,
				 lowC_html_d.indexOf ("</body>"));

			if (plain_d.contains ("<p")) {
				plain_d = plain_d.substring
					(plain_d.indexOf (">") + 1,
					 plain_d.indexOf ("</p"));
			}
		} catch (Exception e) {
			return lowC_html_d;
		}

		return plain_d;
	}

	/**
	 * An internal frame with no title bar, holding a plain PastingTextArea and an HTML
	 * JEditorPane. initialize puts one of them in the scroll pane according to htmlEnabled.
	 * Dragging either text view moves the frame.
	 */
	private class DescriptionFrame extends JInternalFrame {
		PastingTextArea textArea;
		JEditorPane htmlTextArea;
		int textSize = 0;
		JScrollPane textScroller;
		/**
		 * Press position in the text view's coordinates, used by the drag handlers to move the
		 * frame by the drag distance.
		 */
		int mouseX, mouseY;

		DescriptionFrame frame;

		boolean htmlEnabled = false;
		boolean initialized = false;

		public DescriptionFrame () {

			// Lets the anonymous listeners move this frame.
			frame = this;

			((BasicInternalFrameUI) getUI ()).setNorthPane (null);

			setResizable (true);

			htmlTextArea = new JEditorPane ();

			htmlTextArea.setEditable (false);
			htmlTextArea.setEnabled   (true);
			htmlTextArea.setContentType ("text/html");
			CustomHTMLEditorKit htmlEditorKit = new CustomHTMLEditorKit();
			htmlEditorKit.install(htmlTextArea);
			htmlTextArea.
				setEditorKitForContentType
				("text/html",
				 new CustomHTMLEditorKit ());
			htmlTextArea.
				setFont (GarverenGUIConstants.DESCRIPTION_FRAME_FONT);
			htmlTextArea.setBackground (GarverenGUIConstants.DESCRIPTION_FRAME_COLOR);

			htmlTextArea.addMouseListener (new MouseAdapter () {
				public void mousePressed
					(MouseEvent e) {
					mouseX = e.getX ();
					mouseY = e.getY ();
				}
			});

			htmlTextArea.addMouseMotionListener (new MouseMotionAdapter () {
				public void mouseDragged
					(MouseEvent e) {

					// getX and getY resolve to the frame's own position, so the frame shifts by
					// how far the pointer moved from the press point.
					frame.setLocation (getX () + (e.getX () - mouseX),
							   getY () + (e.getY () - mouseY));
				}
			});
			htmlTextArea.addHyperlinkListener (new HyperlinkEventHandler.DescHyperlinkListener ());

			textArea = new PastingTextArea ();
			textArea.setEditable (false);
			// The plain view is disabled, so its text color comes from setDisabledTextColor in
			// setText.
			textArea.setEnabled (false);
			textArea.
				setFont (GarverenGUIConstants.DESCRIPTION_FRAME_FONT);
			textArea.setLineWrap (true);
			textArea.setWrapStyleWord (true);
			textArea.setBackground (GarverenGUIConstants.DESCRIPTION_FRAME_COLOR);
			textArea.addMouseListener (new MouseAdapter () {
				public void mousePressed
					(MouseEvent e) {
					mouseX = e.getX ();
					mouseY = e.getY ();
				}
			});

			textArea.addMouseMotionListener (new MouseMotionAdapter () {
				public void mouseDragged
					(MouseEvent e) {

					frame.setLocation (getX () + (e.getX () - mouseX),
							   getY () + (e.getY () - mouseY));
				}
			});


			// With no model, htmlEnabled stays false, so the frame starts with the plain view.
			initialize (null);
			pack ();
		}

		/**
		 * When a model is given, HR_Html_Desc equal to "1" turns on HTML mode. A missing attribute
		 * keeps the previous mode, and ExceptionGarveren is ignored.
		 */
		public void initialize (NetworkModel h) {
			try {
				if (h != null) {
					initialized = true;
					String htmlE = getHome().getAttribute ("HR_Html_Desc");
					if (htmlE != null) {
						htmlEnabled = htmlE.equals ("1");
					}
				}
			} catch (ExceptionGarveren e) {
			}
			// The old scroller is removed first so the content pane holds only the current view.
			if (getContentPane ().getComponentCount () != 0) {
				getContentPane ().remove (textScroller);
			}

			if (htmlEnabled) {
				textScroller = new JScrollPane (htmlTextArea);
			} else {
				textScroller = new JScrollPane (textArea);
			}
			textScroller.validate ();
			getContentPane ().setLayout (new BorderLayout ());
			getContentPane ().add (textScroller, BorderLayout.CENTER);
			getContentPane ().validate ();
		}

		/**
		 * Re-reads the HTML mode from the model on every call, then fills the active view.
		 */
		public void setText (String no_html_d, String html_d, Color c, NetworkModel home) {
			initialize (home);
			textSize = no_html_d.length ();

			if (! htmlEnabled) {
				textArea.replaceRange (no_html_d, 0, textArea.getText ().length ());
				textArea.setDisabledTextColor (c);
			} else {
				// Without HTML text, the plain text is used with its line breaks turned into <br>
				// tags.
				if (html_d == null) {
					html_d = addBreaks (no_html_d);
				}
				htmlTextArea.setText (html_d);
				htmlTextArea.setDisabledTextColor (c);
			}
		}

		private String addBreaks (String no_html_d) {
			// Replaces each newline with a <br> tag.
			return no_html_d.replaceAll ("\\\n", "\\<br\\>");
		}

		public Font getTextFont () {
			return htmlEnabled ? textArea.getFont () : htmlTextArea.getFont ();
		}

		public void paintComponent(Graphics g) {
			((Graphics2D) g).setStroke (HStroke.BASIC_STROKE);
			super.paintComponent(g);
		}

		/**
		 * Only brings the frame to the front; no selection state is kept.
		 */
		public void setSelected (boolean isSelected) {
			this.toFront ();
		}
	}


	// updateAllTables
	protected void updateAllTables() throws ExceptionGarveren {
		for (Node n : nodeList) {
			n.updateTable(showTables);
		}
	}

	// redisplayTables
	protected void redisplayTables() throws ExceptionGarveren {
		// Shows every node's table without experience or fading tables.
		redisplayTables (false, false);
	}

	// redisplayTables
	protected void redisplayTables(boolean showExperienceTable, boolean showFadingTable) throws ExceptionGarveren {
		for (Node n : nodeList) {
			n.showTable(showExperienceTable, showFadingTable);
		}
	}


	// swapDisplayMode
	private Rectangle swapDisplayMode (InstanceNode selectedNode) throws ExceptionGarveren {
		// Returns the area to repaint after the instance node swaps display mode. The area covers
		// the selected links and the node's box before and after the swap. When HR_OOBN_FitExpand
		// is set and not "0", nearby nodes are moved by the size change; for example, growing from
		// 100x40 to 180x90 passes 80 and 50.
		int oldWidth = (int) selectedNode.width;
		int oldHeight = (int) selectedNode.height;

		Rectangle selectedLinksRect = null;

		if (selectedLinks.size () != 0) {
			for (Link l: selectedLinks) {
				if (selectedLinksRect == null) {
					selectedLinksRect = l.getBoundingBox ();
				} else {
					selectedLinksRect.add (l.getBoundingBox ());
				}
			}
		}

		Rectangle bBox = selectedNode.getBoundingBox (false);

		Rectangle newInstanceNodeRect = selectedNode.swapDisplayMode ();

		bBox.add (selectedNode.getBoundingBox (false));

		if (selectedLinksRect != null) {
			bBox.add (selectedLinksRect);
		}

		String homeFitExpand = null;
		try {
			homeFitExpand = home.getAttribute ("HR_OOBN_FitExpand");
		} catch (ExceptionGarveren eh) {
		}

		if (homeFitExpand != null && ! homeFitExpand.equals ("0")) {

			Rectangle delocatedAffectedNodes =
				delocateAffectedNodes (selectedNode, newInstanceNodeRect,
						       (int) (selectedNode.width - oldWidth),
						       (int) (selectedNode.height - oldHeight));

			Rectangle result = null;

			if (delocatedAffectedNodes == null) {
				delocatedAffectedNodes = bBox;
			} else {
				delocatedAffectedNodes.add (bBox);
			}

			// Grows the area by one pixel on each side, so links touching its edge count as
			// crossing it.
			delocatedAffectedNodes.x--;
			delocatedAffectedNodes.y--;
			delocatedAffectedNodes.width += 2;
			delocatedAffectedNodes.height += 2;
			Rectangle links = updateAffectedLinks (delocatedAffectedNodes);
			if (delocatedAffectedNodes == null) {
				delocatedAffectedNodes = bBox;
			} else {
				delocatedAffectedNodes.add (bBox);
			}

			if (links != null) {
				delocatedAffectedNodes.add (links);
			}

			result = delocatedAffectedNodes;

			return result;
		} else {

			Rectangle links = updateAffectedLinks (bBox);

			if (links != null)
				bBox.add (links);

			return bBox;
		}
	}

	// getNodesToRelocate
	private LinkedList<Node> getNodesToRelocate (Rectangle r, boolean swappingOff) {
		// Collects the nodes whose truncated (x, y) point lies inside r.
		LinkedList<Node> result = new LinkedList<Node> ();
		for (Node n : nodeList) {
			if (r.contains (new Point ((int) n.x, (int) n.y))) {
				result.add (n);
			}
		}

		return result;
	}

	// recomputes the links crossing the given area; returns the area they cover
	protected Rectangle updateAffectedLinks (Rectangle bBox) {
		if (bBox == null) {
			return null;
		}

		Rectangle result = null;

		// Each crossing link's box is taken before and after computePoints, so the repaint covers
		// both its old and new path. The result is null when no link crosses the area.
		for (Link l : linkList) {
			if (l.intersects (bBox)) {
				if (result == null) {
					result = l.getBoundingBox ();
				} else {
					result.add (l.getBoundingBox ());
				}
				l.computePoints ();
				result.add (l.getBoundingBox ());
			}
		}

		return result;
	}

}
