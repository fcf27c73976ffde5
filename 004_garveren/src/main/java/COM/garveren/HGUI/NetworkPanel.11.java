/*
 * A Swing desktop pane that keeps the node and link views of one network and keeps them in step
 * with the underlying API model. Edits such as pruning stale parents, taking over links from an
 * absorbed node, switching a link's parent and rebuilding CDVT links change `linkList`, mark the
 * panel as unsaved and uncompiled, and repaint the affected area. Before an operation, an
 * attribute naming the classes that instantiate this one is checked, and a modal dialog lets the
 * user drop unknown names or abort. Selection listeners and an HTML editor kit round it out; the
 * kit turns mouse motion and clicks over anchors into hyperlink events and changes the description
 * frame's cursor.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * NetworkPanel, This is the component that is used as the network
 * view and has the mouse listeners attached.
 */

public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener
{
	/**
	 * The edit methods below raise these flags through `containsUnsavedChanges(true)` and
	 * `containsUncompiledChanges(true)`.
	 */
	protected boolean containsUnsavedChanges = false;
	protected boolean containsUncompiledChanges = false;

 /**
	* The List of nodes.
	*/
	protected ListOfNodes nodeList = new ListOfNodes();

	/**
	 * These buffers are static, so every panel shares them; `removeInstancesFromBuffer` prunes
	 * entries that refer to a class.
	 */
	private static LinkedList<Node> nodeBuffer = new LinkedList<Node>();
	private static LinkedList<Link> linkBuffer = new LinkedList<Link>();

	/**
	 * Holds every drawn link, ordinary and CDVT alike; `respawnCDVT` replaces only the `CDVTLink`
	 * entries.
	 */
	protected LinkedList<Link> linkList = new LinkedList<Link>();

	/**
	 * `changeLink` resets this list so that it holds just the newly created link.
	 */
	protected LinkedList<Link> selectedLinks = new LinkedList<Link>();

	/**
	 * Passed to `updateTable` when the tables at both ends of taken-over links are rebuilt.
	 */
	private boolean showTables = false;

	/**
	 * `LinkController` changes this frame's cursor as the pointer enters, leaves or clicks a link.
	 */
	private DescriptionFrame descriptionFrame = new DescriptionFrame();

	/**
	 * Acts only when given a HAPI Class. It drops each buffered `InstanceNode` whose `instanceOf`
	 * is that very object (compared by reference), and each buffered link with such a node at
	 * either end.
	 */
	protected void removeInstancesFromBuffer(NetworkModel instanceOf)
		throws ExceptionGarveren
	{
		if (!(instanceOf instanceof COM.garveren.HAPI.Class))
			return;

		ListIterator<Node> iterator = nodeBuffer.listIterator();

		while (iterator.hasNext())
		{
			Node node = iterator.next();

			if (node instanceof InstanceNode)
				if (((InstanceNode) node).instanceOf == instanceOf)
					iterator.remove();
		}

		ListIterator<Link> linkIterator = linkBuffer.listIterator();

		while (linkIterator.hasNext())
		{
			Link linkTemp = linkIterator.next();

			// The `continue` matters: a second `remove()` on the same iterator step would throw
			// `IllegalStateException` when both ends match.
			if (linkTemp.parent instanceof InstanceNode)
				if (((InstanceNode) linkTemp.parent).instanceOf == instanceOf)
				{
					linkIterator.remove();
					continue;
				}

			if (linkTemp.child instanceof InstanceNode)
				if (((InstanceNode) linkTemp.child).instanceOf == instanceOf)
					linkIterator.remove();
		}
	}

	/**
	 * With a home class set, stale API parents are pruned first. Then each link that reports
	 * itself removed is killed and dropped, and the areas it returns are joined so one repaint
	 * covers them all.
	 */
	protected void updateMinimizedDomain(Domain domain)
		throws ExceptionGarveren
	{
		if (getHomeClass() != null)
			updateLinksFromDomain(domain);

		Rectangle flipmatsRectangle = null;

		ListIterator<Link> iterator = linkList.listIterator();

		while (iterator.hasNext())
		{
			Link link = iterator.next();

			if (link.hasBeenRemoved())
			{
				// The first killed link starts the rectangle; `Rectangle.add` grows it to the
				// union of the later ones.
				if (flipmatsRectangle == null)
					flipmatsRectangle = link.kill(false);
				else
					flipmatsRectangle.add(link.kill(false));

				iterator.remove();

				containsUnsavedChanges(true);
				containsUncompiledChanges(true);
			}
		}

		if (flipmatsRectangle != null)
			repaint(flipmatsRectangle);
	}

	/**
	 * For each domain node whose source resolves into the home class, this builds the parent set
	 * as seen from that class, then removes any API parent not in that set. It only removes
	 * parents and never adds any.
	 */
	private void updateLinksFromDomain(Domain d)
		throws ExceptionGarveren
	{
		NodeList currentParrents = new NodeList();
		Iterator<COM.garveren.HAPI.Node> iterator = d.getNodes().iterator();

		while (iterator.hasNext())
		{
			COM.garveren.HAPI.Node currentNode = iterator.next();

			// The last entry of a source list is taken as the node the entry finally refers to.
			COM.garveren.HAPI.Node apiNode =
				currentNode.getSource().getLast();

			if (apiNode.getHome() != getHomeClass())
				continue;

			currentParrents.clear();

			Iterator<COM.garveren.HAPI.Node> parentIterator = currentNode.getParents().iterator();

			while (parentIterator.hasNext())
			{
				COM.garveren.HAPI.Node parent = parentIterator.next();
				NodeList parentSource = parent.getSource();

				COM.garveren.HAPI.Node parentNode = parentSource.getLast();

				// A parent outside the home class is reached through an instance node, which is
				// the entry just before the last. Its output for that parent is the node visible
				// here, so the source list must hold at least two entries in this case.
				if (parentNode.getHomeClass() != getHomeClass())
				{
					COM.garveren.HAPI.InstanceNode instanceNode =
						(COM.garveren.HAPI.InstanceNode) parentSource.get(parentSource.size() - 2);

					parentNode = instanceNode.getOutput(parentNode);
				}

				currentParrents.add(parentNode);
			}

			Iterator<COM.garveren.HAPI.Node> parentList = apiNode.getParents().iterator();

			while (parentList.hasNext())
			{
				COM.garveren.HAPI.Node possiblePreviousParentNode = parentList.next();

				if (!currentParrents.contains(possiblePreviousParentNode))
				{
					apiNode.removeParent(possiblePreviousParentNode);
				}
			}
		}
	}

	public void updateAbsorbedNodeLinks(LinkedList updateLinks, Node oldNode)
		throws ExceptionGarveren
	{
		updateAbsorbedNodeLinks(updateLinks, oldNode, true);
	}

	/**
	 * Adds each given link that is not already listed and rebuilds the tables at both of its ends.
	 * If `killOldLinks` is set, it also unlists and kills every link of `oldNode`. All touched
	 * areas are merged into `flipmat` and repainted once; `flipmat` stays null when both lists are
	 * empty.
	 */
	protected void updateAbsorbedNodeLinks(LinkedList updateLinks, Node oldNode, boolean killOldLinks)
		throws ExceptionGarveren
	{
		containsUnsavedChanges(true);
		containsUncompiledChanges(true);

		Rectangle flipmat = null;

		ListIterator iterator = updateLinks.listIterator();

		while (iterator.hasNext())
		{
			Link link = (Link) iterator.next();

			// The `contains` check keeps a link from being listed twice when it is passed in
			// again.
			if (!linkList.contains(link))
				linkList.add(link);

			// The old table is disposed before the new one is built, so that the `showTables`
			// setting takes effect.
			link.child.disposeTable();
			link.child.updateTable(showTables);
			link.parent.disposeTable();
			link.parent.updateTable(showTables);

			if (flipmat == null)
				flipmat = link.getBoundingBox();
			else
				flipmat.add(link.getBoundingBox());
		}

		if (killOldLinks)
		{
			ListIterator oldLinks = oldNode.getAllLinks().listIterator();

			while (oldLinks.hasNext())
			{
				Link link = (Link) oldLinks.next();

				linkList.remove(link);

				if (flipmat == null)
					flipmat = link.kill();
				else
					flipmat.add(link.kill());
			}
		}

		repaintRectangle(flipmat);
	}

	/**
	 * Only the setter changes this flag, so `checkForOOBNTrouble` runs again on each call until a
	 * caller sets it.
	 */
	private boolean alreadyCheckedForOOBNTrouble = false;

	protected void setAlreadyCheckedForOOBNTrouble(boolean alreadyCheckedForOOBNTrouble)
	{
		this.alreadyCheckedForOOBNTrouble = alreadyCheckedForOOBNTrouble;
	}

	/**
	 * Returns true only when the user chooses abort. The attribute is read as comma-separated
	 * quoted class names; each name is looked up in the class collection, and a dialog lists the
	 * names not found. The attribute is then rewritten with known names first.
	 */
	protected boolean checkForOOBNTrouble()
		throws ExceptionGarveren
	{
		if (!alreadyCheckedForOOBNTrouble
		   && Garveren.mainFrame.preferences.display_oobn_warnings)
		{
			String hrInstantedIn = getHome().getAttribute("HR_Instantiated_in");

			if ((hrInstantedIn == null) || (hrInstantedIn.length() == 0))
				return false;

			StringTokenizer tokenizer = new StringTokenizer(hrInstantedIn, ",");

			LinkedList<String> unknownClasses = new LinkedList<String>();
			LinkedList<String> knownClasses = new LinkedList<String>();

			while (tokenizer.hasMoreTokens())
			{
				String currentClass = tokenizer.nextToken().trim();

				// Tokens of fewer than two characters cannot hold a pair of quotes, so they are
				// skipped.
				if (currentClass.length() < 2)
					continue;

				// strip the surrounding quotes
				currentClass = currentClass.substring(1, currentClass.length() - 1);

				if (getHomeClass().getClassCollection().getClassByName(currentClass) == null)
					unknownClasses.add(currentClass);
				else
					knownClasses.add(currentClass);
			}

			boolean abortOperation = false;

			if (unknownClasses.size() > 0)
			{
				// The dialog holds this same list, and its Remove button deletes from it, so names
				// removed there are left out of the rewritten attribute.
				TroublePanel troublePanel = new TroublePanel(unknownClasses);

				troublePanel.setVisible(true);

				if (troublePanel.abortOperation())
					abortOperation = true;
			}

			// Each name is written quoted and followed by ", ", and the last two characters are
			// then cut. For example, A and B give "A", "B". When no names remain, null is stored.
			String newHrInstantedIn = "";

			for (String currentKnownClass : knownClasses)
				newHrInstantedIn += ("\"" + currentKnownClass + "\", ");

			for (String currentUnknownClass : unknownClasses)
				newHrInstantedIn += ("\"" + currentUnknownClass + "\", ");

			if (newHrInstantedIn.length() > 0)
				newHrInstantedIn = newHrInstantedIn.substring(0, newHrInstantedIn.length() - 2);

			if (newHrInstantedIn.length() == 0)
				newHrInstantedIn = null;

			getHome().setAttribute("HR_Instantiated_in", newHrInstantedIn);

			return abortOperation;
		}

		return false;
	}

	/**
	 * The API parent is switched first; if that throws, the view lists are left untouched and the
	 * error is reported. Otherwise the link is replaced, only the new link is selected, and the
	 * child's table, the flags, the button states and the display are refreshed.
	 */
	protected void changeLink(Link link, Node newParent)
	{
		Node child = link.getChild();

		Node oldParent = link.getParent();

		try
		{
			child.getAPINode().switchParent(oldParent.getAPINode(), newParent.getAPINode());

			linkList.remove(link);

			Link newLink = new Link(newParent, child, getScaleFactor());

			linkList.add(newLink);

			deselectLinks();

			newLink.select();

			selectedLinks.add(newLink);

			child.updateTable();

			containsUnsavedChanges(true);
			containsUncompiledChanges(true);

			updateButtonAndMenuStates();

			repaint();
		}
		catch (ExceptionGarveren e)
		{
			new GarverenGUIError(e);
		}
	}

	/**
	 * Removes all CDVT links, then adds one for each node that has a `HR_CDVT_parent` attribute,
	 * looking up that parent node by name. An API exception is reported and stops the rebuild at
	 * that node.
	 */
	public void respawnCDVT()
	{
		try
		{
			ListIterator<Link> linkIterator = linkList.listIterator();

			while (linkIterator.hasNext())
			{
				Link link = linkIterator.next();

				if (link instanceof CDVTLink)
					linkIterator.remove();
			}

			for (Node node : nodeList)
			{
				String cdvtParent = node.getAPINode().getAttribute("HR_CDVT_parent");

				if (cdvtParent != null)
					linkList.add(new CDVTLink(getNode(cdvtParent), node));
			}
		}
		catch (ExceptionGarveren he)
		{
			new GarverenGUIError(he);
		}
	}

	public boolean hasCDVT()
	{
		for (Link link : linkList)
			if (link instanceof CDVTLink)
				return true;

		return false;
	}

	/**
	 * Searches depth-first through the class panel of each instance node; instance nodes with no
	 * panel returned (null) are skipped.
	 */
	public boolean recursiveCDVT()
	{
		if (hasCDVT())
			return true;

		for (Node node : getInstanceNodes())
		{
			NetworkPanel networkPanel =
				GarverenGUIFrame.getNetworkPanel(((InstanceNode) node).instanceOf);

			if (networkPanel != null && networkPanel.recursiveCDVT())
				return true;
		}

		return false;
	}

	private class TroublePanel extends JDialog
	{
		/**
		 * Starts true, so closing the window or pressing Abort counts as abort. Only Proceed, or
		 * removing every listed name, clears it.
		 */
		private boolean abortOperation = true;

		LinkedList<String> troubles;
		UsefullList list;

		public TroublePanel(LinkedList<String> troubles)
		{
			// Modal, so `setVisible(true)` in `checkForOOBNTrouble` blocks until the dialog is
			// disposed.
			super(Garveren.mainFrame, GarverenGUIConstants.get("str_oobn_problems"), true);

			this.troubles = troubles;

			setContentPane(getContents());

			pack();

			// Set after `pack()`, so the fixed 300 by 300 size replaces the packed size.
			setPreferredSize(new Dimension(300, 300));
			setSize(new Dimension(300, 300));

			GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
		}

		private JPanel getContents()
		{
			JPanel contents = new JPanel(new BorderLayout());

			JPanel listPanel = new JPanel(new BorderLayout());
			list = new UsefullList(troubles.toArray(new String[troubles.size()]));
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			listPanel.add(list);

			JTextArea area = new JTextArea(8, 20);
			area.setFont(new JLabel().getFont());
			area.setLineWrap(true);
			area.setEnabled(false);
			area.setDisabledTextColor(Color.black);
			area.setWrapStyleWord(true);
			area.setBackground(UIManager.getDefaults().getColor("Panel.background"));
			area.setText(GarverenGUIConstants.get("str_oobn_warning_1"));

			listPanel.add(area, BorderLayout.NORTH);

			JPanel listLeft = new JPanel(new VerticalFlowLayout(0));

			JButton removeButton = new JButton(GarverenGUIConstants.get("REMOVE_BUTTON_LABEL"));

			removeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// With nothing selected the index is -1.
					if (list.getSelectedIndex() < 0)
						return;

					// The same index is removed from the shared list and then from the list model,
					// which keeps the two aligned. The selection still points at the old index
					// when it is read again.
					troubles.remove(list.getSelectedIndex());
					list.removeElementAt(list.getSelectedIndex());

					// Removing the last name counts as proceeding and closes the dialog.
					if (list.getModel().getSize() == 0)
					{
						abortOperation = false;
						dispose();
					}
				}
			});

			listLeft.add(removeButton);

			listPanel.add(listLeft, BorderLayout.EAST);
			contents.add(listPanel);

			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

			JButton cancelButton = new JButton(GarverenGUIConstants.get("str_abort"));
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});

			JButton okButton = new JButton(GarverenGUIConstants.get("str_proceed"));
			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					abortOperation = false;
					dispose();
				}
			});

			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);
			contents.add(buttonPanel, BorderLayout.SOUTH);

			return contents;
		}

		public boolean abortOperation()
		{
			return abortOperation;
		}

		public LinkedList<String> getClassList()
		{
			return troubles;
		}
	}

//--------------------------------------------------------------------------------
// Selection event management
	LinkedList<SelectionListener> selectionListeners = null;

	/**
	 * The listener list is created only when the first listener is added.
	 */
	public void addSelectionListener(SelectionListener listener)
	{
		if (selectionListeners == null)
		{
			selectionListeners = new LinkedList<SelectionListener>();
		}

		selectionListeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener)
	{
		if (selectionListeners != null)
			selectionListeners.remove(listener);
	}

	/**
	 * Listeners are called in the order they were added; nothing happens when none are registered.
	 */
	private void fireSelectionChanged(SelectionEvent event)
	{
		if (selectionListeners != null)
		{
			for (SelectionListener listener : selectionListeners)
				listener.selectionChanged(event);
		}
	}

	public static abstract class SelectionListener
	{
		public abstract void selectionChanged(SelectionEvent event);
	}

	public static class SelectionEvent
	{
		/**
		 * Values returned by `getType()`.
		 */
		public static final int SELECTION_TYPE_CLEARED = 0;
		public static final int SELECTION_TYPE_NODE_ADDED = 1;
		public static final int SELECTION_TYPE_NODE_REMOVED = 2;

		Node source;
		int selectionType;

		public SelectionEvent(Node source, int selectionType)
		{
			this.source = source;
			this.selectionType = selectionType;
		}

		public Node getSource()
		{
			return source;
		}

		public int getType()
		{
			return selectionType;
		}
	}
// Selection event management  ^
//--------------------------------------------------------------------------------

	public class CustomHTMLEditorKit extends HTMLEditorKit
	{
		//-----------------------------------CONSTANTS------------------
		public static final int JUMP = 0;
		/**
		 * Passed to `activateLink` as `what`: `JUMP` for a press, `MOVE` for pointer motion.
		 */
		public static final int MOVE = 1;

		LinkController myController = new LinkController();

		public void install(JEditorPane c)
		{
			c.addMouseListener(myController);
			c.addMouseMotionListener(myController);
		}

		//-----------------------------INNER CLASS
		public class LinkController
			extends MouseInputAdapter
			implements Serializable
		{
			/**
			 * The link last entered by the pointer, or null when the pointer is over no link.
			 */
			URL currentUrl = null;

			public void mousePressed(MouseEvent e)
			{
				if (e == null)
					return;

				JEditorPane editor = (JEditorPane) e.getSource();

				if (editor == null)
					return;

				// Editable panes are ignored, so that clicks there edit the text instead of
				// following links.
				if (editor.isEditable())
					return;

				// `viewToModel` gives a negative position when the point maps to no text, and such
				// points are ignored.
				int pos = editor.viewToModel(new Point(e.getX(), e.getY()));

				if (pos >= 0)
					activateLink(pos, editor, JUMP);
			}

			public void mouseMoved(MouseEvent e)
			{
				if (e == null)
					return;

				JEditorPane editor = (JEditorPane) e.getSource();

				if (editor == null)
					return;

				if (editor.isEditable())
					return;

				int pos = editor.viewToModel(new Point(e.getX(), e.getY()));

				if (pos >= 0)
					activateLink(pos, editor, MOVE);
			}

			/**
			 * Example trace: moving onto a new link fires ENTERED and shows the hand cursor.
			 * Moving within the same link returns early. Moving off a link fires EXITED. A press
			 * on a link fires ACTIVATED and then EXITED.
			 */
			protected void activateLink(int pos, JEditorPane editor, int what)
			{
				URL url;
				Document doc = editor.getDocument();

				if (doc instanceof HTMLDocument)
				{
					HTMLDocument hypertextDoc = (HTMLDocument) doc;
					Element element = hypertextDoc.getCharacterElement(pos);
					AttributeSet attributeSet = element.getAttributes();
					AttributeSet anchorAttributeSet =
						(AttributeSet)attributeSet.getAttribute(HTML.Tag.A);

					String href = anchorAttributeSet != null
						? (String)anchorAttributeSet.getAttribute(HTML.Attribute.HREF)
						: null;

					boolean leftCurrentLink = false;
					HyperlinkEvent event = null;

					if (href == null)
					{
						if (currentUrl != null)
							leftCurrentLink = true;
					}
					else
					{
						try
						{
							// A relative href is resolved against the document base. A malformed
							// URL gives a null `url`, which still fires ACTIVATED on a press but
							// is ignored on a move.
							url = new URL(hypertextDoc.getBase(), href);
						}
						catch (MalformedURLException evt)
						{
							url = null;
						}

						if (what == MOVE && url != null && !url.equals(currentUrl))
						{
							event = new HyperlinkEvent(editor,
													   HyperlinkEvent.EventType.ENTERED,
													   url, href);

							currentUrl = url;

							descriptionFrame.setCursor(
								new Cursor(Cursor.HAND_CURSOR));
						}
						else if (what == JUMP)
						{
							event = new HyperlinkEvent(editor,
													   HyperlinkEvent.EventType.ACTIVATED,
													   url, href);

							leftCurrentLink = true;

							descriptionFrame.setCursor(
								new Cursor(Cursor.DEFAULT_CURSOR));
						}
						else // what == MOVE
							return;

						editor.fireHyperlinkUpdate(event);
					}

					// Sends EXITED for the link just left, or after an activation, then clears
					// `currentUrl` and restores the default cursor.
					if (leftCurrentLink)
					{
						editor.fireHyperlinkUpdate(
							new HyperlinkEvent(
								editor,
								HyperlinkEvent.EventType.EXITED,
								currentUrl,
								null));

						currentUrl = null;
						descriptionFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
				}
			}
		}
	}
}
