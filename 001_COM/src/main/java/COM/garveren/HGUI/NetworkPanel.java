package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Table;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import COM.garveren.HGUI.ProjectExplorer.ProjectTreeClassNode;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.ImageObserver;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * NetworkPanel is the main draw board of the GUI. It displays a net and enables
 * the user to edit it.
 */

public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener, MouseWheelListener {

	/**
	 * SelectRegion illustrates the area that is selected by holding down the
	 * left mouse button.
	 */
	protected class SelectRegion extends Rectangle {
		protected Rectangle previous;

		public SelectRegion(int x, int y, int width, int height) {
			super(x, y, width, height);
			previous = new Rectangle(x, y, width, height);
		}

		public void paint(Graphics2D g) {
			g.setStroke(HStroke.DASH_STROKE);
			g.drawRect(x, y, width, height);
		}

		public Rectangle getBoundingBox() {
			// drawRect covers width+1 by height+1 pixels, so the box is one pixel larger to
			// include the right and bottom edges.
			return new Rectangle(x, y, width + 1, height + 1);
		}

		@Override
		public void setBounds(int x, int y, int width, int height) {
			// The old area is saved before the bounds change, so both the old and the new outline
			// can be repainted.
			previous.setBounds(getBoundingBox());
			super.setBounds(x, y, width, height);
		}
	}

	/**
	 * Listener notified through <code>selectionChanged(SelectionEvent)</code>
	 * when the selection changes.
	 */
	public abstract static class SelectionListener {
		public abstract void selectionChanged(SelectionEvent event);
	}

	// API variables
	protected GarverenGUIFrame guiFrame = null;
	protected GarverenNetworkFrame projectFrame = null;

	protected NetworkModel home = null;
	private COM.garveren.HAPI.Class instanceNodeClass = null;

	private boolean isEmpty = true;

	protected Dimension graphicsSize = new Dimension(0, 0);

	// Used to switch to correct scrollmode (true = centralized scroll)
	protected boolean toggleScroll = true;

	// Used for saving and compiling
	protected long checksumOfModelAtLastSave = 0;
	protected long checksumOfModelAtLastCompile = 0;

	// Used for resizing nodes
	private boolean nodeResizingInitiated = false;
	private int cornerPoint = -1;
	private Node resizingNode = null;
	private Rectangle nodeResizingBox = null;

	boolean dragLinkControlPointInitiated = false;

	private boolean controlPointAdded = false;

	private boolean inEditMode = true;

	// Modes
	protected final static int SELECT_MODE = 0;
	protected final static int DISCRETE_CHANCE_MODE = 1;
	protected final static int CONTINUOUS_CHANCE_MODE = 2;
	protected final static int LINK_MODE = 3;
	protected final static int UTILITY_MODE = 4;
	protected final static int DISCRETE_DECISION_MODE = 5;
	protected final static int INSTANCE_MODE = 6;
	protected final static int FUNCTION_MODE = 7;
	protected final static int DISCRETE_FUNCTION_MODE = 8;
	protected final static int TEMPORAL_CHANCE_MODE = 9;
	protected final static int TEXTLABEL_MODE = 10;
	protected final static int IMAGE_COMPONENT_MODE = 11;

	private int mode = SELECT_MODE;

	// Special modes
	private final static int NORMAL_MODE = 0;
	private final static int DSEPARATION_MODE = 1;
	private final static int NODE_RELATION_MODE = 2;
	private final static int MARKOV_BLANKET_MODE = 3;
	private final static int MINIMIZE_LIMID_MODE = 4;
	private final static int REQUISITE_ANCESTORS_LIMID_MODE = 5;
	private int special_mode = NORMAL_MODE;

	public ListOfNodes nodeList = new ListOfNodes();
	protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();

	// Text labels
	private List<TextLabel> textLabels = new ArrayList<TextLabel>();
	private int textLabelsHash = textLabels.hashCode();
	private List<TextLabel> selectedTextLabels = new ArrayList<TextLabel>();
	private List<Point> textLabelStartingPoints = new ArrayList<Point>(); // when
																			// dragging
																			// textlabels

	// Image components
	private List<BufferedImageComponent> imageComponents = new ArrayList<BufferedImageComponent>();
	public List<BufferedImageComponent> selectedImageComponents = new ArrayList<BufferedImageComponent>();
	private List<Point> imageStartingPoints = new ArrayList<Point>();
	protected Point imageDragStartingPoint = new Point();
	protected boolean imageDragStarted = false;
	protected int imageComponentHash = imageComponents.hashCode();
	private List<BufferedImageComponent> imageComponentBuffer = new ArrayList<BufferedImageComponent>();
	private boolean InitializedImageResize = false;
	BufferedImageComponent imageToResize;
	private int resizeCorner;

	protected LinkedList<Node> secretListOfInstanceMembers = new LinkedList<Node>();

	// Used for redrawing
	protected int nodeListHash = nodeList.hashCode(); // HashCode
	private boolean graphsToUpdate = false;

	protected List<LinkInfoFrame> linkEntropyList = new ArrayList<LinkInfoFrame>();

	private boolean includeMonitors = false;

	// InstanceNodeListener
	private InstanceNode.InstanceNodeListener instanceNodeListener = new InstanceNode.InstanceNodeListener() {

		@Override
		public void classToBeReplaced(InstanceNode n) throws ExceptionGarveren {
			// Remove the links of all inputs to the instance node.
			for (Node parent : n.getInputs()) {
				// Links from the inputs are removed before the class changes, because the
				// interface nodes they point to may not survive the replacement.
				deleteLinksFor(parent);
			}
		}

		@Override
		public void classReplaced(InstanceNode n) throws ExceptionGarveren {
			createLinksFor(n.getAPINode());
			Rectangle repaintRect = null;
			for (Node child : n.getOutputs()) {
				for (Link lnk : linkList) {
					if (lnk.parent == child) {
						if (repaintRect == null) {
							// The first matching link starts the repaint area. Later links extend
							// it with their old bounding box, taken before the points are
							// recomputed.
							repaintRect = lnk.getBoundingBox();
						} else {
							repaintRect.add(lnk.getBoundingBox());
						}
						lnk.computePoints();
						// The new bounding box is added too, so both the old and the new route of
						// the link are repainted.
						repaintRect.add(lnk.getBoundingBox());
					}
				}
			}
			// When the instance has no outputs with links, nothing is repainted here.
			if (repaintRect != null) {
				repaint(repaintRect);
			}
		}
	};

	// Variables used by the copy/paste procedure
	private static LinkedList<Node> nodeBuffer = new LinkedList<Node>();
	private static LinkedList<Link> linkBuffer = new LinkedList<Link>();

	protected static Table nodeTableCopy = null;
	protected static Node nodeTableCopyFrom = null;

	/**
	 * Records whether the buffered nodes came from a cut rather than a copy.
	 */
	private static boolean bufferedNodesAreCut = false;

	protected LinkedList<Link> linkList = new LinkedList<Link>();
	protected LinkedList<Link> selectedLinks = new LinkedList<Link>();
	protected int linkListHash = linkList.hashCode();

	// Nodes and Links that are part of a MarkovBlanket or a DSeparation
	protected LinkedList<Node> ghostNodes = new LinkedList<Node>();
	protected int ghostNodesHash = ghostNodes.hashCode();
	protected LinkedList<Link> ghostLinks = new LinkedList<Link>();

	protected Node sourceNode;

	protected Point mousePressedAt = new Point();
	protected SelectRegion selectRegion = null;

	protected Graphics2D g2 = null;

	protected Dimension grid = new Dimension();
	protected double gridWidth;
	protected double gridHeight;

	protected boolean snapToGrid;
	protected boolean showGrid;

	protected double scaleFactor = 1.0;

	private boolean showTables = false;

	protected final static int TABLE_MODE_CPT = 0;
	protected final static int TABLE_MODE_EXPERIENCE = 1;
	protected final static int TABLE_MODE_FADING = 2;

	private int tableMode = TABLE_MODE_CPT;

	private DescriptionFrame descriptionFrame = new DescriptionFrame();
	private static final Color NO_DESC_TEXT_COLOR = GarverenGUIConstants.NO_DESCRIPTION_TEXT_COLOR;
	private static final Color DESC_TEXT_COLOR = GarverenGUIConstants.DESCRIPTION_TEXT_COLOR;
	private Color descriptionTextColor;

	// Default cursor
	protected Cursor defaultCursor;

	// Different cursors
	private Cursor dcnCursor;
	private Cursor ccnCursor;
	private Cursor ddnCursor;
	private Cursor utilCursor;
	private Cursor instanceCursor;
	private Cursor linkCursor;
	private Cursor functionCursor;
	private Cursor discreteFunctionCursor;
	private Cursor textLabelCursor;
	private Cursor imageComponentCursor;

	protected Cursor selectCursor;
	protected Cursor moveCursor;

	private Cursor instanceCollapseCursor;
	private Cursor instanceExpandCursor;

	private Cursor interfaceLeftCursor;
	private Cursor interfaceRightCursor;

	protected Cursor hourglassCursor;

	protected Cursor resizeLowerLeftCursor;
	protected Cursor resizeLowerRightCursor;

	// Background Image
	private Image background = null;

	protected int nodeWidth = 0;
	protected int nodeHeight = 0;
	protected boolean updateNodeSize = false;

	private double arcSize;

	String toolTipText = null;

	GarverenTransfer hf;

	protected boolean temporal_all = false;

	private boolean scrollToSelected = false;

	Rectangle dirtyRect = null;

	Image repaintImage = null;

	boolean forceRepaint = false;

	Rectangle oldSize = null;

	boolean wasAntiAliased = true;

	private Rectangle panelRect = new Rectangle();

	private InstanceNode almostTouchedInstanceNode = null;

	private Dimension graphicsDimension = new Dimension();
	private Dimension solidNodesDimension = new Dimension();
	private Dimension ghostNodesDimension = new Dimension();
	private Dimension monitorsDimension = new Dimension();
	private Dimension linksDimension = new Dimension();
	private Dimension textlabelDimension = new Dimension();
	private Dimension imageComponentDimension = new Dimension();

	protected Rectangle ghostGraphBoundingBox = new Rectangle();
	protected Rectangle prevGhostGraphBoundingBox = new Rectangle();

	protected Rectangle ghostLinkBoundingBox = new Rectangle();
	protected Rectangle prevGhostLinkBoundingBox = new Rectangle();

	int openFrameCount = 0;

	static Point mouseDownCompCoords;

	private Point prevPoint = new Point();
	private Point snapPoint = new Point();
	private Node targetNode;
	private Point startingDragPoint = null;
	protected boolean deleteInProgress = false;

	private int pasteNumber = 0;

	// Buffer for text labels
	private static List<TextLabel> textLabelBuffer = new ArrayList<TextLabel>();
	private static boolean cutAction = false;

	// Monitor handling variables
	ArrayList<MonitorContainer> monitorContainers = new ArrayList<MonitorContainer>();

	private Rectangle boundingBox = null;

	protected static final int DEFAULT_FONT_SIZE = 12;
	protected static final Font DEFAULT_FONT = new java.awt.Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN,
			DEFAULT_FONT_SIZE);

	private boolean alreadyCheckedForOOBNTrouble = false;

	LinkedList<SelectionListener> selectionListeners = null;

	protected NetworkModel getHome() {
		return home;
	}

	protected COM.garveren.HAPI.Class getHomeClass() {
		// Returns null when the model is not a class, for example a plain network.
		return (home instanceof COM.garveren.HAPI.Class) ? (COM.garveren.HAPI.Class) home : null;
	}

	protected int getMode() {
		return mode;
	}

	private int getSpecialMode() {
		return special_mode;
	}

	public List<TextLabel> getTextLabels() {
		return textLabels;
	}

	public void setTextLabels(List<TextLabel> textLabels) {
		this.textLabels = textLabels;
	}

	public List<TextLabel> getSelectedTextLabels() {
		return selectedTextLabels;
	}

	protected void setIncludeMonitors(boolean useIncluded) {
		this.includeMonitors = useIncluded;
	}

	protected static boolean clipBoardIsEmpty() {
		// The buffers are static, so the clipboard is shared by every panel. It is empty only when
		// neither nodes nor text labels are held.
		return (nodeBuffer.size() == 0) && (textLabelBuffer.isEmpty());
	}

	protected void setTableMode(int tableMode) {
		// Values other than the three table-mode constants are ignored, and the current mode is
		// kept.
		if (tableMode == TABLE_MODE_CPT || tableMode == TABLE_MODE_EXPERIENCE || tableMode == TABLE_MODE_FADING) {
			this.tableMode = tableMode;
		}
	}

	protected int getTableMode() {
		return tableMode;
	}

	protected void setNodeSize(Dimension size) {
		setNodeSize(size.width, size.height);
	}

	protected void setNodeSize(int width, int height) {
		// The flag is only raised when a non-zero size was set before and the new size differs.
		// Once set it stays true here. Going from 0x0 to 80x40 does not raise it; going from 80x40
		// to 100x40 does.
		updateNodeSize = updateNodeSize || (this.nodeWidth != 0 && this.nodeHeight != 0
				&& (width != this.nodeWidth || height != this.nodeHeight));
		this.nodeWidth = width;
		this.nodeHeight = height;
		setArcSize();
	}

	protected void setNodeSize() {
		setNodeSize(getNodeSize());
	}

	protected double getNodeWidth() {
		return this.nodeWidth;
	}

	protected double getNodeHeight() {
		return this.nodeHeight;
	}

	private void setArcSize() {
		// The corner arc is three quarters of the shorter side. A 80x40 node gets an arc of 30.0.
		arcSize = Math.min(nodeWidth, nodeHeight) * 0.75;
	}

	protected double getArcSize() {
		return arcSize;
	}

	/**
	 * Creates a panel displaying the given net in edit mode.
	 */
	public NetworkPanel(GarverenNetworkFrame f, NetworkModel h) {
		this(f, h, true);
	}

	public NetworkPanel(GarverenNetworkFrame f, NetworkModel h, boolean inEditMode) {
		// Drop support is set up first, both here and in the no-argument constructor, so every
		// panel accepts dragged classes.
		setupDrop();

		guiFrame = f.guiFrame;
		projectFrame = f;

		createCursors();

		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);

		addKeyListener(new GarverenKeyListener(this));
		add(descriptionFrame);

		// Loading changes the model, so the saved flag is captured here and restored after
		// loadNet.
		boolean saved = f.getClassInfo().isSaved(); // loading must not change
													// the saved state
		loadNet(h, inEditMode);

		f.getClassInfo().isSaved(saved);
		// Any non-null text registers the panel with the tooltip manager. The text shown comes
		// from getToolTipText(MouseEvent), which returns the toolTipText field; when that field is
		// null, no tooltip appears.
		setToolTipText("Dummy");
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		return toolTipText;
	}

	/**
	 * Creates a panel without a net; only drag and drop is set up.
	 */
	public NetworkPanel() {
		setupDrop();
	}

	// Creates an instance node when a class is dropped from the project explorer
	public void setupDrop() {
		hf = new GarverenTransfer(this, new GarverenTransfer.DropHandler() {
			@Override
			public void handle(Point dropPoint, Object draggedData) {
				// Any dragged data other than a class node from the project explorer is ignored
				// without a message.
				if (!(draggedData instanceof ProjectTreeClassNode)) {
					return;
				}

				ProjectTreeClassNode transferedNode = (ProjectTreeClassNode) draggedData;
				GarverenProject transferedProject;
				NetworkModel transferedClass;
				GarverenProject thisProject;
				transferedProject = transferedNode.getProject();
				transferedClass = transferedNode.getNetworkFrame().getHomeClass();
				thisProject = GarverenGUIFrame.getNetworkFrame(getHomeClass()).getProject();

				if (transferedClass == null || transferedProject == null) {
					new GarverenGUIError(
							"Some Information Was Missing when trying to create instance node. Information about the transfered class is missing.\n"
									+ "This is an internal error.\n"
									+ "Please file a bug report and describe the actions that led to this error.");
				}

				// 1. tranfer is a class
				if (!(transferedClass instanceof COM.garveren.HAPI.Class)) {
					String msg = GarverenGUIConstants.get("INSTANCE_DND_CANNOT_CREATE");
					String text = GarverenGUIConstants.get("INSTANCE_DND_NOT_A_CLASS",
							new String[] { transferedNode.toString() });
					JOptionPane.showMessageDialog(null, msg + " " + text);
					// TODO: LanguageSupport
					return;
				}

				// get class and project name strings
				String transferedName = "<transfered Model>";
				String homeClassName = "<homeclass Model>";
				// If the name cannot be read, the placeholder text is shown in the messages
				// instead.
				try {
					transferedName = ((COM.garveren.HAPI.Class) transferedClass).getName();
				} catch (ExceptionGarveren e) {
					d.log(e);
				}
				String thisName = GarverenGUIFrame.getNetworkFrame(getHomeClass()).getTitle();

				// 2. temporal clones cannot be instantiated
				if (GarverenGUIUtils.hasTemporalClones(transferedClass)) {
					String msg = GarverenGUIConstants.get("INSTANCE_DND_CANNOT_CREATE");
					String text = GarverenGUIConstants.get("INSTANCE_DND_TEMPORAL_CLONE",
							new String[] { transferedNode.toString() });
					JOptionPane.showMessageDialog(null, msg + " " + text);
					return;
				}

				// 3. same GarverenProject ?
				if (transferedProject != thisProject) {
					String text = GarverenGUIConstants.get("INSTANCE_DND_SAME_PROJECT",
							new String[] { transferedName, thisProject.getName() });
					// Import class
					if (JOptionPane.showConfirmDialog(null, text + ". Do you want to import it?") == JOptionPane.OK_OPTION) {

						try {
							ClassList classesToImport = GarverenGUIUtils
									.resolveAllClasses((COM.garveren.HAPI.Class) transferedClass);
							ClassCollection thisClassCollection = getHomeClass().getClassCollection();
							GarverenProject thisProj = GarverenGUIFrame.getInstance().getProjectOf(thisClassCollection);

							// are there name clashes?
							if (GarverenGUIUtils.hasNameClashes(thisProj.getMembers(), classesToImport)) {
								String message = "";
								// At most max names are listed. With ten clashes, the first eight
								// are shown followed by "...".
								int max = 8;
								List nameClashes = GarverenGUIUtils.getNameClashes(thisProj.getMembers(), classesToImport);
								int i = 0;
								for (java.util.Iterator it = nameClashes.iterator(); it.hasNext();) {
									String name = (String) it.next();
									if (i < Math.min(nameClashes.size(), max)) {
										message += name + ((i < nameClashes.size() - 1) ? (",\n") : (".\n"));
										i++;
									} else {
										if (i < nameClashes.size() - 1) {
											message += "...\n"; // one or more
																// names left
																// undisplayed
										}
										break;
									}
								}

								JOptionPane.showMessageDialog(null,
										GarverenGUIConstants.get("INSTANCE_DND_NAMES_ARE_TAKEN",
												new String[] { message, thisProject.getName() }),
										"Unable to import Classes", JOptionPane.ERROR_MESSAGE);
								// TODO: LanguageSupport
								return;
							}

							// import classes into this project and create an
							// instance node of the returned class
							COM.garveren.HAPI.Class clazz = GarverenGUIUtils.importClassesInto(thisProj, classesToImport);
							// The frame of this panel is selected before the imported class is
							// instantiated in it.
							projectFrame.setSelected(true);
							instanceNodeClass = clazz;
							Rectangle repaintRect = createInstanceNode(dropPoint);
							repaintRectangle(repaintRect);
							updateButtonAndMenuStates();

						} catch (ExceptionGarveren exception) {
							exception.printStackTrace();
						}
					}
					// A class from another project is only instantiated through the import path
					// above, never directly.
					return;
				}

				// 4. self or child instance?
				if (transferedClass == getHomeClass()
						|| GarverenGUIUtils.containsInstanceOf((COM.garveren.HAPI.Class) transferedClass, getHomeClass())) {
					String text = GarverenGUIConstants.get("INSTANCE_DND_CANNOT_CREATE") + " "
							+ GarverenGUIConstants.get("INSTANCE_DND_CYCLE", new String[] { transferedName, thisName });
					JOptionPane.showMessageDialog(null, text);
					// TODO: LanguageSupport
					return;
				}

				// if all checks succeeded -> create instance
				assert (transferedProject != null && transferedClass != null && transferedProject == thisProject
						&& transferedClass instanceof COM.garveren.HAPI.Class);
				assert (transferedClass != getHomeClass() && !GarverenGUIUtils.containsInstanceOf(
						(COM.garveren.HAPI.Class) transferedClass, getHomeClass())) : "no cycle";
				instanceNodeClass = (COM.garveren.HAPI.Class) transferedClass;
				Rectangle repaintRect = createInstanceNode(dropPoint);
				repaintRectangle(repaintRect);
				updateButtonAndMenuStates();
			}

		}, new GarverenTransfer.TransferedComponentResolver() {
			@Override
			public Object getComponent() {
				return ProjectExplorer.getDraggedNode(); // returns
															// ProjectTreeClassNode
			}
		});
	}

	public void updateBackground() {
		// Without a model there is no attribute to read, so the background and the display are
		// left unchanged.
		if (home == null) {
			return;
		}
		try {
			String backgroundPath = home.getAttribute("HR_Background_Image");
			if (backgroundPath != null) {
				try {
					FileInputStream fis = new FileInputStream(backgroundPath);
					byte[] bytes = new byte[fis.available()];
					fis.read(bytes);
					fis.close();

					ImageObserver observer = new ImageObserver() {
						@Override
						public synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int width,
								int height) {
							if ((infoflags & ImageObserver.ALLBITS) != 0) {
								// image is loaded
								// wake up waiting thread
								notify();
								// Returning false tells the toolkit that no further updates are
								// wanted for this image.
								return false;
							}
							if (((infoflags & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0)) {
								// image loading error occured
								// wake up waiting thread
								notify();
								// Clearing the field here is how a failed load is reported back to
								// the waiting thread, which tests it for null after waking.
								background = null;
								return false;
							}
							// infoflags do not have error/abort/allbits
							return true;
						}
					};

					// The lock is taken before the image is created so that no observer callback
					// can call notify() before this thread is waiting. The callbacks are
					// synchronized on the same object, so they block until wait() releases the
					// monitor, and no wake-up is lost.
					synchronized (observer) {
						background = Toolkit.getDefaultToolkit().createImage(bytes);
						// getHeight returns -1 while the height is not yet known and registers the
						// observer for later updates. Only then does the thread wait; an image
						// that is already complete skips the wait.
						if (background.getHeight(observer) < 0) {
							observer.wait(); // wait until image is loaded
						}
						if (background == null) {
							// image loading failed
							new GarverenGUIError(GarverenGUIConstants.get("str_file_is_not_a_gif_jpg_png_image_")
									+ backgroundPath);
						}

					}// end synchronized

				} catch (FileNotFoundException fnfe) {
					background = null;
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_read_the_file_") + fnfe.getMessage());
				} catch (IOException ioe) {
					background = null;
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_read_the_file_") + ioe.getMessage());
				} catch (InterruptedException ie) {
					background = null;
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_read_the_file_") + ie.getMessage());
				}

			} else {
				background = null;
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e.getMessage());
		}

		// The repaint runs on the event thread in every case: a new image, a cleared background,
		// or an error.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				repaint();
			}
		});

	}
}
