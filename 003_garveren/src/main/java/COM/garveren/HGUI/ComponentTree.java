/*
 * Builds and draws the tree of nested network classes for one NetworkPanel. The constructor
 * creates a root label for the panel and a child label for each of its instance nodes, then grow
 * extends the tree recursively through each instanced class. insertComponents then lays the tree
 * out one level per row. paint draws a connecting line from every non-root label to its parent
 * underneath the labels. Clicking any label selects the project frame of the panel that label
 * represents.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.zoom.ZoomableComponent;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel showing the tree of network class instances, one row per tree level.
 * Clicking a tree node brings the corresponding network frame to front.
 */
public class ComponentTree extends JPanel implements ZoomableComponent {
	private int DEFAULT_FONT_SIZE = 12;
	private Font DEFAULT_FONT = new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, DEFAULT_FONT_SIZE);
	private Component root = null;
	private GarverenGUIFrame guiFrame = null;
	private int fontSize;

	/**
	 * Holds every label except the root. Each entry therefore has a parent, which paint depends
	 * on.
	 */
	private LinkedList<Component> components = new LinkedList<Component>();

	private double scaleFactor = 1.0;

	private JPanel treePanel;
	private GarverenNetworkFrame projectFrame;
	public NetworkPanel panel;

	public ComponentTree(NetworkPanel panelIn){
		super();
		panel = panelIn;
		guiFrame = panel.guiFrame;
		projectFrame = panel.projectFrame;

		root = new Component(panel.projectFrame.getTitle(), panel);
		for(Node node : panel.nodeList){
			if(node instanceof InstanceNode){
				root.addChild( new Component(root, (InstanceNode)(node)) );
			}
		}
		// The root's direct children were added just above, so grow only extends each of them
		// further down. Every time a class is instanced, it produces its own separate label.
		root.grow();

		//stack content pane
		treePanel = new JPanel();
		BoxLayout bl = new BoxLayout(treePanel, BoxLayout.Y_AXIS);
		treePanel.setLayout(bl);
		treePanel.setOpaque(false);
		insertComponents();

		setOpaque(false);
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(treePanel);

		validate();
	}

	public void insertComponents(){
		LinkedList<Component> children = new LinkedList<Component>();
		children.add(root);

		int level = 0;
		// Traverses the tree breadth first. Each pass places one level in its own centred row and
		// then moves on to that level's children. Because components only ever receives the next
		// level, the root is never added to it.
		while(children.size()>0) {
			JPanel row = new JPanel(new FlowLayout(FlowLayout.CENTER));
			row.setOpaque(false);
			treePanel.add(row);
			LinkedList<Component> nextChildren = new LinkedList<Component>();
			for(Component C : children){
				row.add(C);
				C.setTreeLevel(level);
				nextChildren.addAll(C.getChildren());
			}
			children = nextChildren;
			components.addAll(children);
			level++;
		}
	}

	@Override
	public void paint(Graphics g){
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(getForeground());

		paintComponent(g);
		paintBorder(g);

		g.setColor(Color.black);
		for(Component C : components){
			g.drawLine(C.getX()+C.getWidth()/2, C.getTreeY()+C.getHeight()/2, C.getComParent().getX()+C.getComParent().getWidth()/2, C.getComParent().getTreeY()+C.getComParent().getHeight()/2);
		}

		// The children are painted last, so the labels cover the ends of the connecting lines.
		paintChildren(g);

	}

	public GarverenNetworkFrame getGarverenNetworkFrame(){
		return projectFrame;
	}

	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
		for(Component C : components){
			// The font size is 12 times the scale factor; a factor of 1.5, for example, gives 18
			// points. The root is set separately because it is not in components.
			C.setFont(DEFAULT_FONT.deriveFont((float)this.scaleFactor*DEFAULT_FONT_SIZE));
		}
		root.setFont(DEFAULT_FONT.deriveFont((float)this.scaleFactor*DEFAULT_FONT_SIZE));
		repaint(getBounds(null));
		validate();
	}
	public double getScaleFactor() {
		return scaleFactor;
	}

	public boolean hasNetworkFrame(GarverenNetworkFrame frame) {
		if (getGarverenNetworkFrame() != null) {
			// The frames are compared by identity, not by equals.
			if (frame == getGarverenNetworkFrame()) {
				return true;
			}
		}
		return false;
	}


	/**
	 * This inner label type shadows java.awt.Component inside this file. Each label holds its
	 * parent, its children and the NetworkPanel whose class it shows.
	 */
	public class Component extends JLabel {
		private Component parent;
		private NetworkPanel netClass;
		private LinkedList<Component> children;
		private String className;
		private int treeLevel = 0;

		public Component(String name, NetworkPanel nc){
			super();
			parent = null;
			children = new LinkedList<Component>();

			netClass = nc;
			className = name;
			configureVisual();

//add mouseListener.
			addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e){
					try {
						((Component)e.getComponent()).bringNetworkToFront();
					}  catch (Exception ex) {
						// Any failure while bringing the frame to front is reported through
						// GarverenGUIError and is not rethrown.
						new GarverenGUIError(ex);
					}
				}
			});
		}

		public Component(Component parentIn, InstanceNode instance){
			super();
			parent = parentIn;
			children = new LinkedList<Component>();

			netClass = guiFrame.getNetworkPanel(instance.instanceOf);
 			try {
				className = ((NetworkPanel)(netClass)).getHomeClass().getName();
			} catch (ExceptionGarveren ex) {
				// If the name cannot be read, className stays null and the label is shown with no
				// text.
				new GarverenGUIError(ex);
			}

			configureVisual();
//add mouseListener.
			addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e){
					try {
						((Component)e.getComponent()).bringNetworkToFront();
					}  catch (Exception ex) {
						new GarverenGUIError(ex);
					}
				}
			});
		}

		public void configureVisual(){
			setHorizontalAlignment(CENTER);
			setText(className);
			setBorder(BorderFactory.createLineBorder(Color.black, 2));
			setBackground(Color.white);
			setOpaque(true);
			// The maximum size is pinned to the preferred size for the current text and font, so
			// the layouts do not stretch the label.
			setMaximumSize(getPreferredSize());
		}

		public void bringNetworkToFront(){
			netClass.projectFrame.setSelected(true);
		}

		public void grow(){
			for(Component child : children){
				child.findChildren();
			}
		}

		public void findChildren(){
			for(Node node : netClass.nodeList){
				if(node instanceof InstanceNode){
					Component newChild = new Component(this, (InstanceNode)node);
					addChild( newChild );
					// Each level is found by scanning the instanced class's node list. The
					// recursion ends only when a class contains no instance nodes, so it depends
					// on class nesting having no cycles.
					newChild.findChildren(); //recursive.
				}
			}

		}

		public void addChild(Component child){
			children.add(child);
		}

		public LinkedList<Component> getChildren(){
			return children;
		}

		public Component getComParent(){
			return parent;
		}

		public void setTreeLevel(int L){
			treeLevel = L;
		}

		public int getTreeY(){
			// getY is relative to the label's row. Adding the row height times the level estimates
			// the label's vertical position in the whole tree, on the assumption that all rows are
			// the same height.
			return getY() + (getParent().getHeight()*treeLevel);
		}

	}

}
