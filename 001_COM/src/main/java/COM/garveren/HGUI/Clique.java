package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HGUI.zoom.ZoomableComponent;
import COM.garveren.HGUI.zoom.ZoomableScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * <b>The main class the Garveren GUI clique.</b>
 *
 */
public class Clique 

	extends JPanel implements ZoomableComponent {  
	
	/** The clique model associated with this clique. */
	private CliqueModel model;


	/** The default clique width.*/
	private int width = 60;
	
	/** The default clique height.*/
	private int height = 60;
	
	
	/** The border to be used when the clique is selected. */
	private Border selectedBorder;
	
	/** The border to be used when the clique is not selected. */
	private Border notSelectedBorder;
	
	/** This list contains the objects interested in receiving notifications about 
 	      selection/deselection in the clique. */
	private LinkedList<CliqueSelectionListener> selectionListeners;
	
	/** The scale factor used for inflating the clique (for zooming). */
	private double scaleFactor = 1;
	
	/** Visual mode used for indicating evidence.*/
	private int evidenceMode = 0;
	
	/** When set, the conflict is not shown for this clique. */
	private boolean isID = false;
	
	private boolean selected = false; 
	
	boolean printable = false;
	
	/** The width of the scrollbar */
	private int scrollBarWidth = 16;
	
	/** The max clique width*/
	private int maxWidth = 130;
	
	/** The max clique height*/
	private int maxHeight = 80;	
	
	/** The min clique width*/
	private int minWidth = 60;
	
	/** The panel containing the nodes of the clique.*/
	JPanel nodeNames;
	
	/** The clique status bar*/
	CliqueStatusBar statusBar;
	
	/** The scroll panel containing the node names*/
	ZoomableScrollPane scroll;
	
	/** The list of node wrappers contained in the panel with node names*/
	NodeWrapper[] wrappers;
	
	/** Constructor for the Clique class.
	  * @param clique The API clique associated with this clique.
	  * @param parent The parent of this clique. */
	public Clique(COM.garveren.HAPI.Clique clique, Clique parent) throws ExceptionGarveren {
		model = new CliqueModel(clique);
		
		// Must run before the neighbour loop, so the parent is recognised by isParent and the walk
		// does not turn back along the tree edge.
		if (parent != null) {
			parent.add(this);
		}
		
		// Neighbours that are neither parent nor already children become children. The subtree is
		// built depth-first before this clique's interior exists.
		for (COM.garveren.HAPI.Clique child:model.getNeighbours())
			if (!isChild(child) && !isParent(child))
				new Clique(child,this);


		createInterior();
		

		selectedBorder = BorderFactory.createLineBorder(Color.black,3);		
		// Total thickness 1+2 matches the selected border's 3, so toggling selection does not
		// shift the layout.
		notSelectedBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),BorderFactory.createLineBorder(getBackground(),2));
		setBorder(notSelectedBorder);
		
		// Registered after createInterior, so clicks on the scroll pane, the node rows and the
		// status bar also select. Only components present now get the listener.
		addRecursiveMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                	setSelected(true);
                	fireSelectionChanged(selected,e.isShiftDown());
                }
        });

		// Created after the click listener is attached. No click can be dispatched before the
		// constructor returns.
		selectionListeners = new LinkedList<CliqueSelectionListener>();
	}
	

	/** Set the ID flag for the clique and all its children cliques.
	   * If the flag is set to true, the conflict is not shown. */
	public void setID(boolean isID) {
		this.isID = isID;
		for (Clique child:model.getChildren())
			child.setID(isID);
	}	
	
	/** Add another clique as a child of this clique.
	  * @param clique The child to be added. */
	void add(Clique clique) {
		model.addChild(clique);
		clique.setParent(this);
	}

	/** Returns the clique model associated with this clique. */
	public CliqueModel getModel() {
		return model;
	}

	
	/** Returns the clique size.
	  * @exception ExceptionGarveren */
	public long getCliqueSize() throws ExceptionGarveren {
		return model.getSize();
	}

	/** Returns the list of children this clique contains. */
	public LinkedList<Clique> getChildren() {
		return model.getChildren();
	}


	/** Adds a mouse listener to the clique and recursively registers the listener
	  * with all components contained in the clique.
	  * @param ml The <code>MouseListener</code> to be added. */
	public void addRecursiveMouseListener(MouseListener ml) {
		super.addMouseListener(ml);
		addToChildren(ml,this);
	}


	/* If a component is a container also its contained components are registered.  */
	private void addToChildren(MouseListener ml, Container c) {
		Component comps[] = c.getComponents();
		
		for (int i=0; i < comps.length; i++) {
			comps[i].addMouseListener(ml);
			if (comps[i] instanceof Container) 
				addToChildren(ml,(Container) comps[i]);
		}
	}

	
	/* Indicate that the clique is selected. */
	public void setSelected(boolean sel) {
		selected = sel;
		setBorder(selected ? selectedBorder : notSelectedBorder);
	}

	/** Checks if a clique is a parent.
	  * @param clique The clique to be checked. 
	  * @return true if the clique is a parent. */
	public boolean isParent(COM.garveren.HAPI.Clique clique) {
		return model.isParent(clique);
	}	

	/** Checks if a clique is a child.
	  * @param clique The clique to be checked. 
	  * @return true if the clique is a child. */
	public boolean isChild(COM.garveren.HAPI.Clique clique) {
		return model.isChild(clique);
	}

	/** Retrieves the API clique associated with the Clique object.
	  * @return The API clique. */
	protected COM.garveren.HAPI.Clique getAPIClique() {
		return model.getAPIClique();
	}	

	
	/** Sets the parent of the clique. 
	  * @param parent The parent of the clique. */
	protected void setParent(Clique parent) {
		model.setParent(parent);
		model.setParentLink(new CliqueLink(parent,this));
	}
	 

	/** Set the evidence mode of this clique and all its children cliques.
	  * @param mode The evidence mode. */
	public void setEvidenceMode(int mode) {
		this.evidenceMode = mode;
			
		for (Clique child:getChildren())
			child.setEvidenceMode(mode);
	}
	

	/** Get the evidence mode of the clique
	  * @return The evidence mode. */ 
	public int getEvidenceMode() {
		return evidenceMode;
	}

	
	/** Get the conflict for the clique.
	  * @return The clique conflict. */
	public double getConflict() throws ExceptionGarveren {
		return model.getConflict();
	}

	
	/** Counts the cliques at each depth of the clique tree.
	 	@param depthCount The data structure where the depth count is stored.
		@param depth The current depth for this clique. */
	public void getMaxCliqueWidth(LinkedList<Integer> depthCount,int depth) {
		// Each depth slot is expected to exist or be the next one to append. The pre-order walk
		// from depth 0 guarantees this. For example, a root with two children gives [1, 2].
		if (depthCount.size() > depth) {
			depthCount.set(depth,new Integer(depthCount.get(depth).intValue()+1));
		} else {
			depthCount.add(new Integer(1));
		}
		for (Clique child:model.getChildren())
			child.getMaxCliqueWidth(depthCount,depth+1); 
		}


	/** Set the printable property for the clique. */ 
	public void setPrintable() {
		printable = true;
		remove(statusBar);
		remove(scroll);
		// A component has one parent, so nodeNames leaves its scroll-pane holder here. Under
		// BorderLayout it takes the centre.
		add(nodeNames);
		setBackground(Color.white);
		setBorder(BorderFactory.createLineBorder(Color.black));
	}
	

	public Dimension getPreferredSize() {
	
		if (printable)
			return super.getPreferredSize();
			
		// Width comes from the whole panel, height from the scroll pane plus the status bar, so
		// the cap and scrollbar logic below judge the unclipped content.
		Dimension size = new Dimension(super.getPreferredSize().width,scroll.getPreferredSize().height+statusBar.getPreferredSize().height);

		boolean h=false;
		boolean v=false;
					
		int maxX = (int) (scaleFactor*maxWidth);
		int minX = (int) (scaleFactor*minWidth);
		int maxY = (int) (scaleFactor*maxHeight);
	
		// The horizontal bar is needed if the content is wider than maxX, or if it is too tall and
		// the vertical bar would then push the width past maxX. At scale 1, content of 120x100
		// sets h (100>80, 136>130), then v (100>64). Width becomes 136 and is capped to 130.
		if ((size.width > maxX) || (size.height > maxY 
									  && (size.width+scrollBarWidth > maxX )))
			h=true;
			
		if (size.height > maxY-(h ? scrollBarWidth : 0))
			v=true;
			
		if (v)
			size.width += scrollBarWidth;
			
			
		size.width = h ? maxX : size.width;
		size.width = Math.max(size.width,minX);
		// Height is always the zoomed maximum, regardless of content.
		size.height = maxY;
			
		return size;
	}
	

	/** The link between the clique and the parent of the clique.
	  * @return The link between the clique and the parent of the clique. */
	public CliqueLink getLink() {
		return model.getParentLink();
	}
	

    /** Returns list of clique members.
      * @return A NodeList containing the clique members. 
	  * @exception ExceptionGarveren */
	public NodeList getMembers() throws ExceptionGarveren {
		return model.getNodes();
	}

	
	/** Creates the visual representation of the clique. */
	private void createInterior() throws ExceptionGarveren {
		
		// Node names panel
		nodeNames = new JPanel(new GridLayout(model.getNumberOfNodes(),1));
		wrappers = new NodeWrapper[model.getNumberOfNodes()];
		int i=0;
		for (COM.garveren.HAPI.Node node:model.getNodes())
			nodeNames.add(wrappers[i++] = this.new NodeWrapper(node));
				
		JPanel tmp = new JPanel(new BorderLayout());
		tmp.add(nodeNames,BorderLayout.NORTH);
		tmp.setBackground(Color.white);
		scroll = new ZoomableScrollPane(tmp);
		scroll.getHorizontalScrollBar().setUnitIncrement(15);
		scroll.getVerticalScrollBar().setUnitIncrement(15);
			

		// status bar panel		
		statusBar = new CliqueStatusBar(this);
		
		setLayout(new BorderLayout());
		add(scroll);
		add(statusBar,BorderLayout.SOUTH);
	}
	
	
	/** Retrieves a string representation of the contained nodes.
	  * @return <code> String </code> containing the labels of the nodes of the clique, 
	  * delimited by space. */
	public String toString() {
		String cl = "";
		
		try {
			// Any exception stops the loop and returns the names gathered so far. Each name is
			// followed by a space, including the last.
			for (Iterator it = model.getNodes().iterator();it.hasNext();)
				cl = cl + ((COM.garveren.HAPI.Node) it.next()).getName() + " ";
		} catch (Exception ignore){}		
		
		return cl;
	}


	/** Sets the bounds of the clique. Takes care of all system depending padding, etc. */
	public void setBounds(int x, int y, int width, int height) {
		// pad the size on Windows
		if  (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0 && (width != getWidth() || height != getHeight())) {
			width++;
			height += 4;
		}
		super.setBounds(x,y,width,height);
			
		// Each child's link starts at the bottom centre of this clique and ends at the top centre
		// of the child's current bounds. A child placed later leaves its link end stale until
		// setLocation updates it.
		if (getChildren() != null && getChildren().size() > 0)
			for (Clique child : getChildren()) {
				child.getLink().setBounds(x + width/2, y+height,child.getX()+child.getWidth()/2,child.getY());
			}
	}
	

	/** Sets the location of the clique and updates the link to its parent. 
	  * @param x The x-coordinate of the upper left corner.
	  * @param y The y-coordinate of the upper left corner. */
	public void setLocation(int x, int y) {
		super.setLocation(x,y);
		
		// Uses the preferred width, not the actual width, for the link end. The root has no link.
		if (getLink() != null)
			getLink().setChildPoint(x+getPreferredSize().width/2,y);
	}
	
	
	/** Adds a CliqueSelectionListener to the clique.
	  * @param l The CliqueSelectionListener to be added to the clique. */
	public void addSelectionListener(CliqueSelectionListener l) {
		if (!selectionListeners.contains(l))
			selectionListeners.add(l);
	}
		
		
	/** Remove a CliqueSelectionListener from the clique.
	  * @param l The CliqueSelectionListener to be removed from the clique. */
	public void removeSelectionListener(CliqueSelectionListener l) {		
		this.selectionListeners.remove(l);
	}
		
	
	/** Fire an event to all CliqueSelectionListeners. */
	private void fireSelectionChanged(boolean state,boolean merge) {
		// Event codes: 1 selected with shift (merge), 0 selected, 2 deselected. The click handler
		// always passes true, so 2 is never sent from here.
		CliqueEvent evt = new CliqueEvent(this,state ? (merge ? 1 : 0) : 2);

		for (CliqueSelectionListener listener:selectionListeners)
			listener.selectionChanged(evt);
	}	
	
	
	/** Indicates the current scale factor of the component.
	  * @return The current scale factor. */
	public double getScaleFactor() {
		return scaleFactor;
	}
	
	
	/** Sets the scale factor of the component.
	  * @param factor The new scale factor. */
	public void setScaleFactor(double factor) {
		// Invalidate before propagating so the next layout uses the new preferred size. The factor
		// is applied down the whole subtree.
		scaleFactor  = factor;
		
		invalidate();
		
		scroll.setScaleFactor(factor);
		
		for (int i=0;i<wrappers.length;i++)
			wrappers[i].setScaleFactor(factor);
			
		statusBar.setScaleFactor(factor);

		for (Clique child:model.getChildren())
			child.setScaleFactor(factor);
		
	}
	
	
	/* **************************************************************************** */
	/*                               STATUS BAR                                     */
	/* **************************************************************************** */
    /** A status bar indicating the clique conflict. */
	private class CliqueStatusBar extends JPanel implements ZoomableComponent {
		public static final int CONFLICT_MODE = 0;
		public static final int SIZE_MODE = 1;
		
		private Clique clique;
		private int mode;
		private JTextField text;
		private Font defaultFont;
		private double scaleFactor = 1;
		private int h = 20;
		private int border = 4;


		/** Constructor for the CliqueStatusBar
		  * @param clique The clique which the status bar will report on. */
		public CliqueStatusBar(Clique clique) {
			this.clique = clique;
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createLoweredBevelBorder());
			text = new JTextField();
			text.setBorder(null);
			text.setEditable(false);
			defaultFont = text.getFont();
			// mode already starts at 0, so this call returns early and the bar starts empty in
			// conflict mode.
			this.setMode(CONFLICT_MODE);
			ToolTipManager.sharedInstance().registerComponent(this);
		}
		
		
		public String getToolTipText() {
			try {
				if (isID || clique.getModel().cgEvidenceIsPropagated())
					return GarverenGUIConstants.get("str_conflict_not_supported");

				double c = clique.getConflict();
				// Conflicts with magnitude below 0.001 are flagged to printDouble.
				boolean subThreashhold = Math.abs(c) < 0.001;
				return GarverenGUIConstants.get("str_conflict_ARG0", new String[] {""+GarverenGUIUtils.printDouble(c,3,subThreashhold)}); 
			} catch (Exception e) {
				return GarverenGUIConstants.get("str_conflict_not_supported");
			}
		}
		
		
		public Insets getInsets() {
				return new Insets(0,0,0,0);
		}
	
		
		/** Sets the mode of the status bar. 
		 * @param mode Can be either <code> CONFLICT_MODE </code> or 
		 * <code> SIZE_MODE </code> */
		public void setMode(int mode) {
			if (mode == this.mode)
				return;
			this.mode = mode;
			removeAll();
			switch (this.mode) {
			case CONFLICT_MODE:
				removeAll();
				break;
			case SIZE_MODE:
				try {
					// The size text is fixed when the mode is entered and is not refreshed later.
					text.setText(GarverenGUIConstants.get("str_size_ARG0")+clique.getCliqueSize());
					add(text);
				} catch (Exception exception) {
					new GarverenGUIError(exception);
				}
				break;
			}
		}
		
		 
		/** Paint method for the calibration status bar.
		  * @param g The graphics context. */
		public void paintComponent(Graphics g) {
			// Painting errors are swallowed, leaving whatever was drawn so far.
			try {
				switch (mode) {
				case CONFLICT_MODE:
					paintBar(g);
					break;
				case SIZE_MODE:
					super.paintComponent(g);
					break;
				}
			} catch (Exception ignore) {} 	
		}
		
		
		/* Paints the conflict status bar. */
		private void paintBar(Graphics g) throws ExceptionGarveren {

			// no conflict is shown; clear the bar with the panel background
			if (isID || clique.getModel().cgEvidenceIsPropagated()) {
				g.setColor(UIManager.getDefaults().getColor("Panel.background"));
				g.fillRect(0,0,getWidth(),getHeight());
				return;
			}
				
			//round the max value up!
			int p = 1 + (int) model.getMaxConflict();
							
			int w = getWidth();
			int h = getHeight();
			
			int b = w - (int) Math.rint(2*border*scaleFactor);

			//reset the drawing 
			g.setColor(Color.white);
			g.fillRect(0,0,getWidth(),getHeight());
			
			g.setColor(Color.black);
			
			if (model.getConflict() != 0) {
				int a,o,x;
				// The bar runs from the centre toward +conflict or -conflict, scaled so that ±p
				// reaches b/2 from the centre. For example, w=100 at scale 1 gives b=92; conflict
				// 1.5 with p=3 gives an offset of rint(46*0.5)=23, so x runs from 50 to 73.
				a =  Math.min(w/2,w/2+ (int) Math.rint(b/2*model.getConflict()/p));
				o =   Math.max(w/2,w/2+ (int) Math.rint(b/2*model.getConflict()/p));

				for (x=a;x<o;x++) {
					int r = 255;
					int gr = 255;
					int n;
					
					// Channels fade linearly with distance from the centre: red drops on the left
					// half and green drops on the right half. At x=73 above, green is
					// 255-255*23/46=128. Clamping keeps colours valid when the bar reaches past
					// b/2.
					n = (int) Math.rint(255-255*Math.abs(x-w/2)/(b/2));
					if (x<w/2)  r = n;
					n = (int) Math.rint(255-255*(x-w/2)/(b/2));
					if (x>w/2) gr = n;
					
					//don't include '255' to avoid the bar getting white-flat if conflict is close to epsilon
					r = Math.min(254,Math.max(0,r));
					gr = Math.min(254,Math.max(0,gr));
	
					g.setColor(new Color(r,gr,0)); 
					g.drawLine(x,0,x,(int) Math.rint(h/2.5));
				}			
				g.setColor(Color.black);
			}
			
			g.drawLine(border,(int) Math.rint(h/2.5),w-border,(int) Math.rint(h/2.5));
			
			// Three ticks at the left end, centre and right end, labelled -p, 0 and p below.
			for (int j=0;j<3;j++) {
				g.drawLine(border+(int) Math.rint(j*(w-border*2)/2.0),0,border+(int) Math.rint(j*(w-border*2)/2.0),(int) Math.rint(h/2));
			}

			g.setFont(g.getFont().deriveFont((float) (9*scaleFactor)));
						
			String label = "-"+p;
	        g.drawString(label,border,h-2);
        	label = "0";
        	g.drawString(label,(w-SwingUtilities.computeStringWidth(g.getFontMetrics(),label))/2,h-2);
        	label = ""+p;
        	int wi = SwingUtilities.computeStringWidth(g.getFontMetrics(),label); 
       		g.drawString(label,w-border-wi,h-2);	
		}
		
		
		/** The currently used scale factor. */
		public double getScaleFactor() {
			return scaleFactor;
		}


		/** Sets the given scale factor. */
		public void setScaleFactor(double factor) {
			scaleFactor = factor;
			invalidate();
			text.setFont(defaultFont.deriveFont(defaultFont.getSize2D()*(float) scaleFactor));
			validate();
		}
		
		
		/** Retrives the preferred size of the status bar.
		 * @return The preferred size of the status bar. */
		public Dimension getPreferredSize() {
			if (mode == SIZE_MODE)
				return super.getPreferredSize();
			else
				return new Dimension(super.getPreferredSize().width,(int) Math.round(h*scaleFactor));
		}
		
		public void update() {
			
		}
		
	}
	
	
	/**
	 * A class for wrapping the node info together with the nodename.
	 * 
	 */
	private class NodeWrapper extends JPanel implements ZoomableComponent {
	
		COM.garveren.HAPI.Node node;
		double scaleFactor = 1;
		Font defaultFont;
		JTextField text;
		NodeInfoPainter info;
		
		public NodeWrapper(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
			super(new BorderLayout());
			this.node = node;
			text = new JTextField(node.getName());
			text.setEditable(false);
			text.setBackground(Color.white);
			text.setBorder(null);
			// The selection colour equals the background, so selecting text is not visible.
			text.setSelectionColor(getBackground());
			defaultFont = text.getFont();
			add(text);
			info = this.new NodeInfoPainter(node);

			
			
			add(info,BorderLayout.WEST);
		}
		
		
		public double getScaleFactor() {
			return scaleFactor;
		}


		public void setScaleFactor(double factor) {
			scaleFactor = factor;
			invalidate();
			text.setFont(defaultFont.deriveFont(defaultFont.getSize2D()*(float) scaleFactor));
			info.setScaleFactor(factor);
			validate();
		}		
		
		
		/* ********************************************************** */
		/*                       NODE INFO PAINTER                    */
		/* ********************************************************** */
		/**
		 * Painter of node information in clique nodes.
		 */
		private class NodeInfoPainter extends JPanel implements ZoomableComponent {
		
			private Color grpColor = null; 
		
		    private double scaleFactor = 1;
		    
		    private int nodex = 12;
		    private int nodey = 10; 
		    private int grpx = 8;
		    private int grpy = 8; 
		    private int inset = 2;
		    
			private COM.garveren.HAPI.Node node;
		
			/**
			 * Constructor
			 * @param node The Node to be represented.
			 */
			public NodeInfoPainter(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
				this.node = node;
				// Looks up the GUI node by name in the currently selected network frame. A group
				// colour is kept only for a non-negative group index.
				Node n = ((Garveren.mainFrame.getSelectedNetworkFrame()).getNetworkPanel()).getNode(node.getName());
	    	
				if (n != null)
		    		grpColor = n.getGroupIndex() >= 0 ? n.fillColor : null;
			}
		
			public double getScaleFactor() {
				return scaleFactor;
			}
		
			public void setScaleFactor(double scaleFactor) {
				this.scaleFactor = scaleFactor;
			}
		
			/* Draws the node with appropriate color. */
			public void paintComponent(Graphics g) {
				
				Preferences prefs = Garveren.mainFrame.preferences;
		
				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(),getHeight());
				try {
				
					// Colour precedence: locked evidence (4), likelihood (3), then in evidence
					// mode 1 a discrete finding in this very clique (1) or elsewhere (0),
					// otherwise 1. With no evidence, pending propagation gives 2, else 0.
					if (node.evidenceIsEntered()) {
						if (Garveren.mainFrame.getSelectedNetworkFrame().evidenceIsLocked)
							g.setColor(prefs.barColors.get(4));
					    else 
							if (node.likelihoodIsEntered())
								g.setColor(prefs.barColors.get(3));
				    		else 
				    			if (getEvidenceMode() == 1) {
				    		
									if (node instanceof COM.garveren.HAPI.DiscreteNode && 
										((COM.garveren.HAPI.DiscreteNode) node).getFindingClique() == getAPIClique())
										g.setColor(prefs.barColors.get(1));
									else
										g.setColor(prefs.barColors.get(0));
				    		
				    			} else 	
				    				g.setColor(prefs.barColors.get(1));
					} else 
						if (node.getHomeDomain().evidenceToPropagate())
							g.setColor(prefs.barColors.get(2));
						else
				    		g.setColor(prefs.barColors.get(0));

					if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
						// The y offset (12-nodey)/2 centres the 10-high shape in the 12-high row,
						// giving 1 at scale 1.
						g.fillOval((int) Math.round(inset*scaleFactor),(int) Math.round(scaleFactor*(12-nodey)/2.0),(int) Math.round(nodex*scaleFactor ),(int) Math.round(nodey*scaleFactor));
						// Outlines are drawn only when the scaled shape is wider than 3 pixels.
						if (Math.round(nodex*scaleFactor) > 3) {
			    			g.setColor(Color.black);
			    			g.drawOval((int) Math.round(inset*scaleFactor),(int) Math.round(scaleFactor*(12-nodey)/2.0),(int) Math.round(nodex*scaleFactor ),(int) Math.round(nodey*scaleFactor));
			    		}
					}

					if (node instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
						g.fillRect((int) Math.round(inset*scaleFactor),(int) Math.round(scaleFactor*(12-nodey)/2.0),(int) Math.round(nodex*scaleFactor ),(int) Math.round(nodey*scaleFactor));
						if (Math.round(nodex*scaleFactor) > 3) {
			    			g.setColor(Color.black);
			    			g.drawRect((int) Math.round(inset*scaleFactor),(int) Math.round(scaleFactor*(12-nodey)/2.0),(int) Math.round(nodex*scaleFactor ),(int) Math.round(nodey*scaleFactor));
			    		}
					}
					
					if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
						g.fillOval((int) Math.round(inset*scaleFactor),(int) Math.round(scaleFactor*(12-nodey)/2.0),(int) Math.round(nodex*scaleFactor ),(int) Math.round(nodey*scaleFactor));
						if (Math.round(nodex*scaleFactor) > 3) {
			    			g.setColor(Color.black);
			    			g.drawOval((int) Math.round(inset*scaleFactor),(int) Math.round(scaleFactor*(12-nodey)/2.0),(int) Math.round(nodex*scaleFactor ),(int) Math.round(nodey*scaleFactor));
			    			// The inner oval marks a continuous node. At scale 1 it sits at (6,5)
			    			// with size 4x2.
			    			g.drawOval((int) Math.round(3*inset*scaleFactor),(int) Math.round(scaleFactor*((12-nodey)/2+2*inset)),(int) Math.round((nodex-4*inset)*scaleFactor ),(int) Math.round((nodey-4*inset)*scaleFactor));
			    		}						
					}

					if (grpColor != null) {

							g.setColor(grpColor);
							// The group square starts after the node shape and two insets:
							// 2*2+12=16 at scale 1.
							g.fillRect((int) Math.round(scaleFactor*(2*inset+nodex)),(int)  Math.round(scaleFactor*(12-grpy)/2.0),(int) Math.round(scaleFactor*grpx ),(int) Math.round(scaleFactor*grpy));

							if (Math.round(nodex*scaleFactor) > 3) {
								g.setColor(Color.black);
								g.drawRect((int) Math.round(scaleFactor*(2*inset+nodex)),(int) Math.round(scaleFactor*(12-grpy)/2.0),(int) Math.round(scaleFactor*grpx ),(int) Math.round(scaleFactor*grpy));
							}
						}
					} catch (Exception e) {}
			}

			public Dimension getPreferredSize() {
				// Room for node, group square and three insets: (12+8+6)=26 by 12 at scale 1.
				return new Dimension((int) Math.rint((nodex+grpx+3*inset)*scaleFactor),(int) Math.rint(12*scaleFactor));
			}
		}

	}
}
