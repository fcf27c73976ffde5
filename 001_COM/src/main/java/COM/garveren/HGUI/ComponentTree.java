package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.zoom.ZoomableComponent;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 
 * <i>ComponentTree</i> represents the component tree.
 * The class is used for presenting a tree which represents which networks 
 * that is used in classes in a network. No circles are allowed in a network file, 
 * thus the component tree is an acyclic graph. Zooming and printing are also supported by this class.
 * 
 * 
 */

public class ComponentTree extends JPanel implements ZoomableComponent {

	/** Default font size for nodes in the component tree. */
	private int DEFAULT_FONT_SIZE = 12;

	/** Default font for nodes in the component tree. */
	private Font DEFAULT_FONT = 
		new Font(GarverenGUIConstants.defaultFont.getName(),
				Font.PLAIN, DEFAULT_FONT_SIZE);

	/** Root of component tree. */
	private Component root = null;

	/** GarverenGUIFrame from which this component tree is created. */
	private GarverenGUIFrame guiFrame = null;

	/** The font size of this component tree. */
	private int fontSize;

	/** Components (nodes) in this component tree. */
	private LinkedList<Component> components = new LinkedList<Component>();

	/** Current zoom factor for this component tree. */
	private double scaleFactor = 1.0;

	/** Panel where the tree is drawn. */
	private JPanel treePanel;

	/** Network frame for the projects network. */
	private GarverenNetworkFrame projectFrame;

	/** Network panel for the projects network. */
	public NetworkPanel panel;

	/** Creates a new instance of ComponentTree, specifying which 
	 * projects NetworkPanel this component tree belongs to. */
	public ComponentTree(NetworkPanel panel) {
		this.panel = panel;
		guiFrame = panel.guiFrame;
		projectFrame = panel.projectFrame;
		// The root wraps the project's own panel and has no parent. Only its direct children are
		// added here; deeper levels come from grow().
		root = new Component(panel.projectFrame.getTitle(), panel);
		/* add root children */
		Iterator<Node> iterator = panel.nodeList.iterator();
		while (iterator.hasNext()) {
			Node node = iterator.next();
			// Only instance nodes become tree children. Every other node kind in the panel is
			// ignored.
			if (node instanceof InstanceNode)
				root.addChild(new Component(root, (InstanceNode) node));
		}

		// This must run before insertComponents(), which lays out only the children that already
		// exist.
		root.grow();
		// initialize "treePanel"
		treePanel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(treePanel, BoxLayout.Y_AXIS);
		treePanel.setLayout(boxLayout);
		treePanel.setOpaque(false);
		// This needs treePanel to be built and the tree fully grown first.
		insertComponents();
		setOpaque(false); 
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(treePanel);
		validate();
	}


	/** Public method for assigning the components to our treePanel */
	public void insertComponents() {
		final int horizontal = FlowLayout.CENTER;
		// Breadth-first layout: each pass puts one tree level into its own centred FlowLayout row
		// and collects the next level.
		LinkedList<Component> levelComponents = new LinkedList<Component>();
		levelComponents.add(root);
		int level = 0;
		while (levelComponents.size() > 0) {
			JPanel levelPanel = new JPanel(new FlowLayout(horizontal));
			levelPanel.setOpaque(false); 
			treePanel.add(levelPanel);
			LinkedList<Component> newLevelComponents = new LinkedList<Component>();
			Iterator<Component> iterator = levelComponents.iterator();
			while (iterator.hasNext()) {
				Component com = iterator.next();
				levelPanel.add(com);
				// The level is used by getTreeY() to turn a row-local y into a tree-wide y.
				com.setTreeLevel(level);
				newLevelComponents.addAll(com.getChildren());
			}
			levelComponents = newLevelComponents;
			// Only levels below the root are collected, so every entry in components has a
			// non-null parent for paint() to draw to.
			components.addAll(newLevelComponents);
			level++;
		}
	}

	/** Paints this component tree. */
	public void paint(Graphics g) {
		// Clears the whole area with whatever colour g holds on entry.
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(getForeground());
		// g's colour was already taken from the previous foreground, so the theme choice here does
		// not affect the fill above.
		if (SettingsParser.getPreferences().selectedTheme.
				equals(GarverenGUIConstants.Themes.WHITE.getValue()))
			setForeground(Color.decode("#FFFFFF"));
		else if(SettingsParser.getPreferences().selectedTheme.
				equals(GarverenGUIConstants.Themes.DARK.getValue()))
			setForeground(Color.decode("#606060"));
		paintComponent(g);
		paintBorder(g);
		// Lines are drawn after the background and border but before the children, so the labels
		// cover the line ends.
		g.setColor(Color.black);
		Iterator<Component> iterator = components.iterator();
		while (iterator.hasNext()) {
			Component com = iterator.next();
			// Joins the centre of each node to the centre of its parent. getTreeY() supplies the
			// row offset that getY() lacks.
			g.drawLine(
					com.getX() + com.getWidth() / 2,
					com.getTreeY() + com.getHeight() / 2,
					com.getComParent().getX()
					+ com.getComParent().getWidth() / 2,
					com.getComParent().getTreeY()
					+ com.getComParent().getHeight() / 2);
		}
		paintChildren(g);
	}

	/** Gets the network frame for this component tree. */
	public GarverenNetworkFrame getGarverenNetworkFrame() { return projectFrame; }

	/** Recalculates component sizes according to scale factor. */
	public void setScaleFactor(double s) {
		scaleFactor = s;
		Iterator<Component> iterator = components.iterator();
		while (iterator.hasNext()) {
			Component com = iterator.next();
			// Font size is 12 × scale, e.g. scale 1.5 gives 18 pt.
			com.setFont(DEFAULT_FONT.deriveFont((float) scaleFactor * DEFAULT_FONT_SIZE));
		}
		// The root is not in components, so its font is set separately.
		root.setFont(DEFAULT_FONT.deriveFont((float) scaleFactor * DEFAULT_FONT_SIZE));
		repaint(getBounds(null));
		validate();
	}

	/** Get scale factor for this component tree. */
	public double getScaleFactor() { return scaleFactor; }

	/** Checks if this component tree has specified network frame. */
	public boolean hasNetworkFrame(GarverenNetworkFrame nf) {
		// Returns false when there is no frame, even if nf is also null.
		return (getGarverenNetworkFrame() != null && nf == getGarverenNetworkFrame());
	}



	/** A <CODE>Component</CODE> represents a network in a component tree. */
	public class Component extends JLabel {
		/** Parent component in component tree. */
		private Component parent;

		/** Network panel in which this component lie. */
		private NetworkPanel netClass;

		/** Children components. */
		private LinkedList<Component> children;

		/** Class name shown by this component. */
		private String className;

		/** The level this component appears on in the tree. */
		private int treeLevel = 0;

		/** Create component with specified name and network panel. */
		public Component(String className, NetworkPanel netClass) {
			// A null parent marks this component as the tree root.
			parent = null;
			children = new LinkedList<Component>();

			this.netClass = netClass;
			this.className = className;

			configureVisual();

			// A click selects the frame of the network this node stands for. Any failure is
			// reported through GarverenGUIError instead of escaping the event handler.
			this.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					try {
						((Component) e.getComponent()).bringNetworkToFront();
					} catch (Exception exc) {
						new GarverenGUIError(exc);
					}
				}
			});
		}

		/** Create component with specified parent component and instance node. */
		public Component(Component parent, InstanceNode instance) {
			this.parent = parent;
			children = new LinkedList<Component>();

			// The node shows the panel of the class this instance is of, not the panel that
			// contains the instance.
			netClass = GarverenGUIFrame.getNetworkPanel(instance.instanceOf);

			try {
				// If this throws, the error is reported and className stays null.
				className = netClass.getHomeClass().getName();
			} catch (ExceptionGarveren exc) {
				new GarverenGUIError(exc);
			}

			configureVisual();

			this.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					try {
						((Component) e.getComponent()).bringNetworkToFront();
					} catch (Exception exc) {
						new GarverenGUIError(exc);
					}
				}
			});
		}

		/** Configure this component. */
		public void configureVisual() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setText(className);
			setBorder(BorderFactory.createLineBorder(Color.black, 2));
			setOpaque(true);
			setMaximumSize(getPreferredSize());
		}

		/** Bring the network panel for this component to front. */
		public void bringNetworkToFront() {
			netClass.projectFrame.setSelected(true);
		}

		/** Grow this component by children. */
		public void grow() {
			// Only the children are expanded here. This component's own panel is not scanned
			// again.
			Iterator<Component> iterator = children.iterator();
			while (iterator.hasNext()) {
				Component com = iterator.next();
				com.findChildren();
			}
		}

		/** Find children of this component. Note: this method does recursive calls. */
		public void findChildren() {
			// Recursion ends only because networks contain no cycles. Each instance node gets its
			// own subtree, so a class used twice appears twice.
			Iterator<Node> iterator = netClass.nodeList.iterator();
			while (iterator.hasNext()) {
				Node node = iterator.next();
				if (node instanceof InstanceNode) {
					Component com = new Component(this, (InstanceNode) node);
					addChild(com);
					com.findChildren();
				}
			}
		}

		/** Add a child to this component. */
		public void addChild(Component child) { children.add(child); }

		/** Get children of this component.*/
		public LinkedList<Component> getChildren() { return children; }

		/** Get parent of this component.*/
		public Component getComParent() { return parent; }

		/** Sets the level this node appears on in the tree. */
		public void setTreeLevel(int l) { treeLevel = l; }

		/** Gets the y coordinate of this component within the tree. */
		public int getTreeY() { return getY() 
				+ getParent()     // panel of this tree level
				.getHeight()
				* treeLevel; }


	}
}
