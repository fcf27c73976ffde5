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

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionCyclicFunctionalDependency;
import COM.garveren.HAPI.ExceptionCyclicNetwork;
import COM.garveren.HAPI.ExceptionFunctionalDependency;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.utils.GarverenChecksum;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Optional;
import java.util.StringTokenizer;
import javafx.util.Pair;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicInternalFrameUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * NetworkPanel is the main draw board of the GUI. It displays a net and enables
 * the user to edit it.
 */

public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener, MouseWheelListener {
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

    /**
     * All cursors share one try block. If one creation fails, it and every later cursor, including
     * defaultCursor, stay null, and a single error is shown.
     */
    protected void createCursors() {
        try {
            Point hotSpotLeft = GarverenGUIConstants.INSTANCE_CURSORS_HOTSPOT;
            Point hotSpotRigth = GarverenGUIConstants.INTERFACE_CURSORS_HOTSPOT;
            Point hotSpotMiddle = GarverenGUIConstants.SELECT_CURSOR_HOTSPOT;
            Point hotSpotCentered = GarverenGUIConstants.TOOL_CURSORS_HOTSPOT;
            dcnCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.DCN_CURSOR, "DCN Cursor", hotSpotCentered);
            functionCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.FUNCTION_CURSOR, "Function Curser", hotSpotCentered);
            discreteFunctionCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.DISCRETE_FUNCTION_CURSOR, "Discrete Function Cursor", hotSpotCentered);
            ccnCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.CCN_CURSOR, "CCN Cursor", hotSpotCentered);
            ddnCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.DDN_CURSOR, "DDN Cursor", hotSpotCentered);
            utilCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.UTIL_CURSOR, "UTIL Cursor", hotSpotCentered);
            instanceCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.INSTANCE_CURSOR, "INSTANCE Cursor", hotSpotCentered);
            linkCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.LINK_CURSOR, "LINK Cursor", hotSpotCentered);
            instanceCollapseCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.INSTANCE_COLLAPSE_CURSOR, "INSTANCE COLLAPSE Cursor", hotSpotLeft);
            instanceExpandCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.INSTANCE_EXPAND_CURSOR, "INSTANCE EXPAND Cursor", hotSpotLeft);
            interfaceLeftCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.INTERFACE_LEFT_CURSOR, "INTERFACE LEFT Cursor", hotSpotRigth);
            interfaceRightCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.INTERFACE_RIGHT_CURSOR, "INTERFACE RIGHT Cursor", hotSpotRigth);
            selectCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.SELECT_CURSOR, "SELECT Cursor", hotSpotMiddle);
            moveCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.MOVE_CURSOR, "MOVE Cursor", hotSpotMiddle);
            hourglassCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.HOURGLASS_CURSOR, "HOURGLASS Cursor", hotSpotMiddle);
            textLabelCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.TEXTLABEL_CURSOR, "TextLabel Cursor", hotSpotMiddle);
            imageComponentCursor = GarverenGUIConstants.createCustomCursor(this, GarverenGUIConstants.IMAGECOMPONENT_CURSOR, "ImageComponent Cursor", hotSpotMiddle);
            defaultCursor = Cursor.getDefaultCursor();
        } catch (Exception e) {
            new GarverenGUIError("NetworkPanel.createCursors",
                    GarverenGUIConstants.get("str_failed_to_create_cursor"));
        }
    }

    protected void loadNet(NetworkModel home) {
        loadNet(home, true);
    }

    protected void loadNet(NetworkModel home, boolean layoutNodes) {
        this.home = home;
        try {
            // Legacy link attributes are converted before the domain attributes are read, so the
            // reader sees only the current format.
            GarverenGUIUtils.convertLegacyLinkConfigurationAttributes(home);
            readDomainAttributes();
            // The flip is applied only to networks from before 6.0, and only when nodes are being
            // laid out, so reloading with layoutNodes false keeps the stored orientation.
            if (projectFrame.isPre60() && layoutNodes) {
                GarverenNetworkFrame.flipNet(home);
            }
            NodeList nodes = home.getNodes();
            for (COM.garveren.HAPI.Node apiNode : nodes) {
                // Output clones get no GUI node, so no links are drawn to them either.
                if (isOutputClone(apiNode)) {
                    continue;
                }
                Node node = createNodeFromAPINode(apiNode);
                if (node != null) {
                    nodeList.add(node);
                    // Nodes inside a class get an interface type (input/output) from their API
                    // node.
                    if (home instanceof COM.garveren.HAPI.Class) {
                        node.setInterfaceType();
                    }
                    isEmpty(false);
                } else {
                    new GarverenGUIError("NetworkPanel.loadNet",
                            GarverenGUIConstants.get("str_unkown_node_class"));
                }
            }
            // now that everything is loaded into memory, it's time to create the links
            for (COM.garveren.HAPI.Node apiNode : nodes) {
                createLinksFor(apiNode);
            }
            // now that all elements are in place, we can finally load text labels
            if (home != null) {
                // Text labels are fetched only after all nodes and links exist.
                textLabels = GarverenTextLabelUtils.fetchTextLabels(home, this);
                try {
                    loadTextLabels();
                } catch (Exception e) {
                    d.log("Text labels were ignored due to an error.");
                }
                // Each image is stored under indexed attributes 0 to amount-1. If a location, size
                // or scale attribute is missing, split throws, the outer catch below takes over,
                // and the rest of the images are skipped.
                if(home.getAttribute("HR_imagecomponent_amount") != null) {
                    // This is the directory prefix of the network file, including the separator. A
                    // file name without a separator gives lastIndexOf -1, so the prefix becomes
                    // empty.
                    String path = home.getFileName().substring(0,home.getFileName().lastIndexOf(File.separator)+1);
                    int amount = Integer.parseInt(home.getAttribute("HR_imagecomponent_amount"));
                    for (int i = 0; i < amount; i++) {
                        String imagePath = home.getAttribute("HR_ImageComponent_" + i + "_ImageName");
                        String[] trueLocationString = home.getAttribute("HR_ImageComponent_" + i + "_Location").split(",");
                        String[] sizeString = home.getAttribute("HR_ImageComponent_" + i + "_Size").split(",");
                        String[] scaleString = home.getAttribute("HR_ImageComponent_" + i + "_Scale").split(",");
                        String coordinateScaleString = home.getAttribute("HR_ImageComponent_" + i + "_CoordinateScale");
                        String b64String = home.getAttribute("HR_ImageComponent_" + i + "_base64Image");



                        BufferedImageComponent iC;
                        try {
                            // A stored base64 image wins over the file name. The file is read only
                            // when no base64 attribute exists.
                            if(b64String == null && imagePath != null) {
                                //a file path to an image was used
                                BufferedImage currImage = ImageIO.read(new File(path + imagePath));
                                iC = new BufferedImageComponent(currImage);
                            }else{
                                //we have a b64 string of an image, decode it
                                byte[] byteArray = java.util.Base64.getDecoder().decode(b64String);
                                BufferedImage currImage = ImageIO.read(new ByteArrayInputStream(byteArray));
                                iC = new BufferedImageComponent(currImage);
                                // The encoded string is kept on the component, so the image can be
                                // written back without the original file.
                                iC.base64Image = b64String;
                            }


                        } catch (IOException e) {
                            // If reading fails, a placeholder component with a message is created,
                            // and loading continues with the remaining images.
                            iC = new BufferedImageComponent("Could not load image: " + path + imagePath);
                        }


                        iC.trueCoordinates = new Point(Integer.parseInt(trueLocationString[0]), Integer.parseInt(trueLocationString[1]));
                        iC.coordinateScale = java.lang.Double.parseDouble(coordinateScaleString);
                        // The screen location is the stored coordinates times the coordinate
                        // scale. For example, (200,100) at 1.5 gives (300,150).
                        iC.setLocation((int) Math.round(iC.trueCoordinates.x * iC.coordinateScale), (int) Math.round(iC.trueCoordinates.y * iC.coordinateScale));
                        iC.size = new Dimension(Integer.parseInt(sizeString[0]), Integer.parseInt(sizeString[1]));
                        iC.setSize(iC.size);
                        iC.XScale = java.lang.Double.parseDouble(scaleString[0]);
                        iC.YScale = java.lang.Double.parseDouble(scaleString[1]);
                        iC.setVisible(true);
                        imageComponents.add(iC);
                        add(iC);
                        this.containsUnsavedChanges(true);
                        // scaleToFit is called only when an image was actually decoded.
                        if(iC.image != null) {
                            iC.scaleToFit();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // After any load failure the grid settings fall back to snap on and grid hidden. The
            // steps after this block still run on whatever was loaded.
            new GarverenGUIError(e);
            snapToGrid = true;
            showGrid = false;
        }
        readNodeAttributes();
        updateButtonAndMenuStates();
        setGraphicsSize();
    }

    public void createLinksFor(COM.garveren.HAPI.Node apiNode) throws ExceptionGarveren {
        for (COM.garveren.HAPI.Node apiChild : apiNode.getChildren()) {
            // One link is created per parent/child edge, drawn at the current scale factor.
            linkList.add(new Link(getNode(apiNode), getNode(apiChild), scaleFactor));
        }
        if (apiNode instanceof COM.garveren.HAPI.InstanceNode) {
            COM.garveren.HAPI.InstanceNode apiInstanceNode = (COM.garveren.HAPI.InstanceNode) apiNode;
            InstanceNode instanceNode = (InstanceNode) getNode(apiInstanceNode);
            // Each interface input of an instance gets a link from the parent it is bound to.
            // Unbound inputs (null) get no link.
            for (Node interfaceNode : instanceNode.inputs) {
                COM.garveren.HAPI.Node apiParent = apiInstanceNode.getInput(interfaceNode.getAPINode());
                if (apiParent != null) {
                    Node parent = getNode(apiParent);
                    linkList.add(new Link(parent, interfaceNode, scaleFactor));
                }
            }
        }
    }

    private void deleteLinksFor(Node node) throws ExceptionGarveren {
        // Removal goes through the iterator, so the list is never changed under a running
        // for-each. Every link with the node at either end is removed.
        ListIterator<Link> linkListIterator = linkList.listIterator();
        while (linkListIterator.hasNext()) {
            Link link = linkListIterator.next();
            boolean deleteLink;
            if (link.child == node || link.child == node) {
                deleteLink = true;
            } else {
                deleteLink = false;
            }
            if (link.parent == node || link.parent == node) {
                deleteLink = true;
            }
            if (deleteLink) {
                linkListIterator.remove();
            }
        }
    }


    protected void layoutNodes() throws ExceptionGarveren {
        layoutNodes(false);
    }

    protected void layoutNodes(boolean kFactor) throws ExceptionGarveren {
        GarverenGUIUtils.layoutNodes(getHome().getNodes(), 0, 0, 160, 80);
        if (kFactor) {
            // GarverenGUIUtils.layoutNodes places only the API nodes. GUI nodes and links pick up the
            // new positions only when kFactor is true.
            updateNodePositions();
        }
    }

    protected void updateNodePositions() throws ExceptionGarveren {
        rereadNodePositions();
        for (Link currLink : linkList) {
            currLink.restorePoints();
            currLink.computePoints();
            currLink.restorePoints();
        }
    }

    /**
     * Unknown node kinds return null. loadNet reports that as an error and skips the node.
     */
    protected Node createNodeFromAPINode(COM.garveren.HAPI.Node apiNode) {
        if (apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
            return new DiscreteChanceNode(this, (COM.garveren.HAPI.DiscreteChanceNode) apiNode);
        }
        if (apiNode instanceof COM.garveren.HAPI.ContinuousChanceNode) {
            return new ContinuousChanceNode(this, (COM.garveren.HAPI.ContinuousChanceNode) apiNode);
        }
        if (apiNode instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
            return new DiscreteDecisionNode(this, (COM.garveren.HAPI.DiscreteDecisionNode) apiNode);
        }
        if (apiNode instanceof COM.garveren.HAPI.UtilityNode) {
            return new UtilityNode(this, (COM.garveren.HAPI.UtilityNode) apiNode);
        }
        if (apiNode instanceof COM.garveren.HAPI.FunctionNode) {
            return new FunctionNode(this, (COM.garveren.HAPI.FunctionNode) apiNode);
        }
        if (apiNode instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
            return new DiscreteFunctionNode(this, (COM.garveren.HAPI.DiscreteFunctionNode) apiNode);
        }
        if (apiNode instanceof COM.garveren.HAPI.InstanceNode) {
            InstanceNode instanceNode = new InstanceNode(this, (COM.garveren.HAPI.InstanceNode) apiNode);
            // Instance nodes are the only kind registered with the panel's listener.
            instanceNode.addInstanceNodeListener(instanceNodeListener);
            return instanceNode;
        }
        return null;
    }

    protected void setClassName(String newName) throws ExceptionGarveren {
        // Nothing is renamed when checkForOOBNTrouble reports true.
        if (checkForOOBNTrouble()) {
            return;
        }
        String currentName = getHomeClass().getName();
        getHomeClass().setName(newName);
        for (COM.garveren.HAPI.Node apiNode : getHomeClass().getInstances()) {
            COM.garveren.HAPI.InstanceNode apiInstanceNode = (COM.garveren.HAPI.InstanceNode) apiNode;
            // An instance of this class may live in another network, so that network's own panel
            // is looked up.
            NetworkPanel home = GarverenGUIFrame.getNetworkPanel(apiInstanceNode.getHome());
            InstanceNode instanceNode = (InstanceNode) home.getNode(apiInstanceNode);
            String instanceNodeName = apiInstanceNode.getName();
            // Only instance names starting with the old class name plus "_" are renamed. For
            // example, class "Car" renamed to "Van" turns "Car_2" into "Van_2".
            if (instanceNodeName.indexOf(currentName + "_") == 0) {
                String newInstanceNodeName = newName + instanceNodeName.substring(currentName.length());
                // If the new name is taken, "_" and the id from getNodeId are appended.
                if (home.getNode(newInstanceNodeName) != null) {
                    newInstanceNodeName = newInstanceNodeName + "_" + home.getNodeId(newInstanceNodeName);
                }
                instanceNode.setName(newInstanceNodeName);
                home.repaint(instanceNode);
            }
        }
        // replace the old class name in the attributes of this network's instance nodes
        for (Node node : nodeList) {
            if (node instanceof InstanceNode) {
                ((InstanceNode) node).replaceInAttribute(currentName, newName);
            }
        }
    }

    protected boolean isEmpty() {
        return isEmpty;
    }

    protected void isEmpty(boolean b) {
        isEmpty = b;
    }

    protected boolean containsUnsavedChanges() {
        assert projectFrame.getClassInfo() != null : "ClassInfo is null";
        // The unsaved state is read from the class info's saved flag, not from a checksum.
        if(projectFrame == null)
            return false;
        else
            return !projectFrame.getClassInfo().isSaved();
    }

    /**
     * Marks the class info of the network as saved.
     */
    protected void setUnsavedCheckSum() {
        assert projectFrame.getClassInfo() != null : "ClassInfo is null";
        projectFrame.getClassInfo().isSaved(true);
    }

    protected void setUncompiledCheckSum() {
        try {
            // The checksum of the model at the last compile is recorded here.
            // containsUncompiledChanges compares against it. If evaluation throws, the old value
            // is kept.
            checksumOfModelAtLastCompile =
                    GarverenChecksum.evaluate(projectFrame.getClassInfo().getNetworkModel(), 519);
        } catch (ExceptionGarveren e) {
            d.log(e);
            e.printStackTrace();
        }
    }

    /**
     * false marks the class saved and stops there. true also marks every open network containing
     * an instance of this class as unsaved and uncompiled.
     */
    protected void containsUnsavedChanges(boolean b) {
        if(b==false) {
            setUnsavedCheckSum();
        }
        updateButtonAndMenuStates();
        if(b==false) {
            return;
        }
        // every network containing an instance of this class is marked as unsaved and uncompiled as well
        if (guiFrame != null) {
            for (GarverenNetworkFrame currFrame : guiFrame.getAllNetworkFrames()) {
                if(currFrame instanceof GarverenNetworkFrame) {
                    NetworkPanel nP = currFrame.getNetworkPanel();
                    if (nP != null && nP.containsInstanceOf(getHomeClass())) {
                        nP.containsUnsavedChanges(true);
                        nP.setContainsUncompiledChanges(true);
                    }
                }
            }
        }
    }

    protected boolean containsUncompiledChanges() {
        long currentCheckSum = 0;
        try {
            // If the checksum cannot be computed, the current value stays 0 and is still compared
            // with the stored one.
            currentCheckSum = GarverenChecksum.evaluate(projectFrame.getClassInfo().getNetworkModel(), 519);
        } catch (ExceptionGarveren e) {
            d.log(e);
            e.printStackTrace();
        }
        return checksumOfModelAtLastCompile != currentCheckSum;
    }

    /**
     * Only false has an effect here: it records the compile checksum. Passing true changes
     * nothing, because the uncompiled state comes from the checksum comparison.
     */
    protected void setContainsUncompiledChanges(boolean b) {
        if (b==false) {
            setUncompiledCheckSum();
            projectFrame.updateRecompileBlinker();
        }
    }

    protected boolean isInEditMode() {
        return inEditMode;
    }

    protected void isInEditMode(boolean b) {
        inEditMode = b;
        deselectLinks();
        updateButtonAndMenuStates();
    }

    protected void setEditMode(int mode) {
        setEditMode(mode, null);
    }

    protected void setEditMode(int mode, boolean all) {
        setEditMode(mode, null);
        // temporal_all is set after the mode switch has already updated the cursor and tool
        // buttons.
        temporal_all = all;
    }

    private void setEditMode(int mode, Point mousePosition) {
        // The mode is stored even when it is unknown; the default branch only reports the error.
        // Modes 1 and 9 share the same cursor.
        this.mode = mode;
        switch (mode) {
            case 0:
                // In mode 0 the cursor depends on what is under the mouse. Nodes take priority
                // over links, and a link shows the select cursor only if it is selectable.
                if (mousePosition != null) {
                    Node node = whichNode(mousePosition);
                    if (node != null) {
                        setCursor(selectCursor);
                    } else {
                        Link link = whichLink(mousePosition);
                        if (link != null) {
                            setCursor(link.isSelectable() ? selectCursor : defaultCursor);
                        } else {
                            setCursor(defaultCursor);
                        }
                    }
                } else {
                    setCursor(defaultCursor);
                }
                break;
            case 1:
                setCursor(dcnCursor);
                break;
            case 2:
                setCursor(ccnCursor);
                break;
            case 3:
                setCursor(linkCursor);
                break;
            case 4:
                setCursor(utilCursor);
                break;
            case 5:
                setCursor(ddnCursor);
                break;
            case 6:
                setCursor(instanceCursor);
                break;
            case 7:
                setCursor(functionCursor);
                break;
            case 8:
                setCursor(discreteFunctionCursor);
                break;
            case 9:
                setCursor(dcnCursor);
                break;
            case 10:
                setCursor(textLabelCursor);
                break;
            case 11:
                setCursor(imageComponentCursor);
                break;
            default:
                new GarverenGUIError("NetworkPanel.setEditMode",
                        GarverenGUIConstants.get("str_unknown_mode"));
                break;
        }
        projectFrame.enableNodeLocatorIfNodesExist();
        setToolButtonSelection();
    }

    protected void setInstanceNodeClass(COM.garveren.HAPI.Class apiClass) {
        instanceNodeClass = apiClass;
    }

    protected double getScaleFactor() {
        return scaleFactor;
    }

    private void setScaleFactor() throws ExceptionGarveren {
        // The attribute holds a whole percentage, for example "150" for 1.5. A missing or empty
        // value keeps the current factor, 0 is read as 100, and non-numeric text throws
        // NumberFormatException.
        String scaleFactorString = getHome().getAttribute("HR_Zoom_ZoomFactor");
        if (scaleFactorString == null || scaleFactorString.equals("")) {
            return;
        }
        int percentage = Integer.parseInt(scaleFactorString);
        if (percentage == 0) {
            percentage = 100;
        }
        scaleFactor = percentage / 100.0;
    }

    /**
     * Multiplies the factor by which the whole network is already scaled by the
     * given factor. If the result would leave the range between 1 and 10000
     * percent, the method does nothing. The return is either -1, meaning that
     * the method did nothing, or the new zoom factor.
     * 
     * @param f  Factor by which the network is zoomed more (f &gt;1) in or less (f
     *            between 0 and 1)
     * @return Updated zoom factor
     */
    protected double zoom(double f) {
        // The limits 0.01 and 100 correspond to 1% and 10000%. For example, a factor of 1.0 zoomed
        // by 1.25 becomes 1.25.
        double baseFactor = f * scaleFactor;
        if (baseFactor > 100.0 || baseFactor < 0.01)
            // no changes
            return -1.0;
        setScaleFactor(f * scaleFactor);
        return setScaleFactor(scaleFactor);
    }

    protected void setScaleFactor(double toScale, boolean updateAttribute) {
        // Everything on screen is already drawn at the current factor, so it is scaled by the
        // ratio. Going from 1.0 to 1.5 gives 1.5, and from 1.5 back to 1.0 gives about 0.667.
        // scaleFactor must not be 0.
        double relToScale = toScale / scaleFactor;
        Rectangle repaintRectangle = null;
        boolean messageAlreadySeen = false;
        if (updateAttribute) {
            // The area is taken before scaling, so the old region is repainted too. It is joined
            // with the new bounding box further down.
            repaintRectangle = showGrid ? new Rectangle(0, 0, getWidth(), getHeight())
                    : computeBoundingBox();
        }
        for (TextLabel currLabel : textLabels) {
            assert currLabel != null : "a textLabel from the NetworkPanel.textLabels collection  is null, this should not happen";
            try {
                currLabel.scale(relToScale);
            } catch (Exception ex) {
                if (!messageAlreadySeen) {
                    new GarverenGUIError(ex);
                }
            }
        }
        for (BufferedImageComponent currComponent : imageComponents) {
            currComponent.scale(relToScale, true);
        }

        UpdateImageAttributes(getHome());
        for (Node node : nodeList) {
            try {
                node.scale(relToScale);
            } catch (Exception e) {
                // Only the first node scaling error is shown, so a failure on many nodes gives one
                // dialog.
                if (!messageAlreadySeen) {
                    new GarverenGUIError(e);
                    messageAlreadySeen = true;
                }
            }
        }
        for (Link link : linkList) {
            link.scale(relToScale);
        }
        // Monitors exist to be rescaled only outside edit mode. They take the absolute factor, not
        // the ratio.
        if (inEditMode == false) {
            for (Node currentNode : nodeList) {
                if (currentNode.monitorContainer.isPresent()) {
                    currentNode.monitorContainer.get().setScaleFactor(toScale);
                    currentNode.monitorContainer.get().currentNode.monitor.paint(currentNode.monitorContainer.get().getGraphics());
                    // Monitors for nodes with three or fewer states are packed again to fit their
                    // new size.
                    if (currentNode.numberOfStates() <= 3) {
                        currentNode.monitorContainer.get().currentNode.monitor.pack();
                    }
                    currentNode.monitorContainer.get().repaint();
                } else if (currentNode.monitor != null) {
                    currentNode.monitor.setScaleFactor(toScale);
                    if (currentNode.nodeView == false && currentNode.monitorContainer.isEmpty()) {
                        currentNode.monitor.paint(currentNode.monitor.getGraphics());

                        if ((currentNode.monitor.panel instanceof BeliefMonitor.BeliefMonitorUtilityPanel) || (currentNode.monitor.panel instanceof BeliefMonitor.BeliefMonitorFunctionPanel)) {
                            currentNode.monitor.pack();
                        }
                        if (currentNode.numberOfStates() <= 3) {
                            currentNode.monitor.pack();
                        }
                    } else if (currentNode.detachedMonitor && currentNode.monitorContainer.isEmpty()) {  //update the detached monitors
                        currentNode.monitor.paint(currentNode.monitor.getGraphics());
                        if ((currentNode.monitor.panel instanceof BeliefMonitor.BeliefMonitorUtilityPanel) || (currentNode.monitor.panel instanceof BeliefMonitor.BeliefMonitorFunctionPanel)) {
                            currentNode.monitor.pack();
                        }
                        if (currentNode.numberOfStates() <= 3) {
                            currentNode.monitor.pack();
                        }
                    }
                }
            }
        }

        // Grid spacing follows the zoom, so snapping stays aligned with the scaled nodes.
        gridWidth = gridWidth * relToScale;
        gridHeight = gridHeight * relToScale;
        // scaleFactor must change only after all relative scaling, because relToScale is computed
        // from the old value.
        this.scaleFactor = toScale;
        if (updateAttribute) {
            try {
                // The factor is saved as a truncated whole percentage: 1.255 is stored as "125".
                String scaleFactorString = String.valueOf((int) (100.0 * scaleFactor));



                getHome().setAttribute("HR_Zoom_ZoomFactor",
                        scaleFactorString);

            } catch (Exception e) {
                new GarverenGUIError(e);
            }
            if (showGrid == false) {
                repaintRectangle.add(computeBoundingBox());
            }
            repaintRectangle(repaintRectangle);
            containsUnsavedChanges(true);
        }
        // Links are recomputed on every call, even when the attribute is not updated.
        reComputeLinks();
        projectFrame.repaint();
        repaint();
    }

    protected double setScaleFactor(double toScale) {
        setScaleFactor(toScale, true);
        return scaleFactor;
    }

    protected void scrollToSelected() {
        scrollToSelected = true;
    }

    private boolean scrollToSelectedNow() {
        // compute the union of bounding boxes of all current selections.
        Rectangle rect = null;
        // The union of the selected nodes' bounding boxes is built, and scrolling targets its
        // top-left corner.
        for (Node node : selectedNodes) {
            if (rect == null) {
                rect = node.getBoundingBox(false);
            } else {
                rect.add(node.getBoundingBox(false));
            }
        }
        // With nothing selected the request is dropped. Otherwise it stays pending while scrollTo
        // returns false, and the method returns true once it succeeds.
        if (rect == null) {
            scrollToSelected = false;
        } else {
            scrollToSelected = !projectFrame.scrollTo(new Point(rect.x, rect.y));
        }
        return !scrollToSelected;
    }

    protected boolean showGrid() {
        return showGrid;
    }


  protected void showGrid(boolean showGrid)
  {
    // The attribute is written first. If writing fails, the error is reported and the flag and
    // unsaved-changes state stay unchanged.
    if (this.showGrid == showGrid) return; // no change
    try {
      getHome().setAttribute("HR_Grid_GridShow",
          String.valueOf(showGrid ? 1 : 0));
    } catch (Exception e) {
      new GarverenGUIError(e);
      return;
    }
    this.showGrid = showGrid;
    containsUnsavedChanges(true);
    repaint();
  }

  protected boolean snapToGrid()
  {
    return snapToGrid;
  }
  protected void snapToGrid(boolean snapToGrid)
  {
    if (this.snapToGrid == snapToGrid) {
      return; // no change
    }
    try {
      getHome().setAttribute("HR_Grid_GridSnap",
          String.valueOf(snapToGrid ? 1 : 0));
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
    this.snapToGrid = snapToGrid;
    containsUnsavedChanges(true);
  }

  protected void setToolButtonSelection()
  {
    String s = null;
    switch (getMode()) {
    case 2:
      s = "CCNodeTool";
      break;
    case 1:
    // Modes 1 and 9 both select the discrete node tool.
    case 9:
      s = "DCNodeTool";
      break;
    case 3:
      s = "LinkTool";
      break;
    case 4:
      s = "UtilityTool";
      break;
        case 5:
            s = "DecisionTool";
            break;
        case 6:
      s = "InstanceTool";
      break;
        case 7:
            s = "FunctionTool";
            break;
        case 8:
            s = "DiscreteFunctionTool";
            break;
        case 0:
            s = "SelectTool";
            break;
        case 10:
            s = "AddTextLabel";
            break;
        case 11:
            s = "AddImageComponent";
            break;
    default:
      new GarverenGUIError("NetworkPanel.setToolButtonSelection",
          GarverenGUIConstants.get("str_unknown_mode"));
    }
    projectFrame.getEditButton(s).setSelected(true);
  }


  protected void setGraphicsSize()
  {
    computeGraphicsDimension();
    graphicsSize.setSize(graphicsDimension);
    toggleScroll = true;
  }

  
    protected void setGraphicsSize(Rectangle r)
  {
    // The drawing area grows in place only when r reaches the right and bottom edges together.
    // With 800x600 and r=(700,500,200,200) it becomes 900x700. Any other r triggers a full
    // recomputation.
    if (r.x + r.width >= graphicsDimension.width &&
        r.y + r.height >= graphicsDimension.height) {
      if (r.x + r.width > graphicsDimension.width)
          graphicsDimension.width = r.x + r.width;
      if (r.y + r.height > graphicsDimension.height)
          graphicsDimension.height = r.y + r.height;
      graphicsSize.setSize(graphicsDimension);
      toggleScroll = true;
      return;
    } else {
      setGraphicsSize();
    }
  }

  public void paint(Graphics g)
  {
      // A paint with no recorded dirty area, such as one triggered by the system, redraws the
      // whole visible view.
      if (dirtyRect == null) {
        dirtyRect =
            getViewRect();
	}
      // An empty dirty area means paintComponent drew nothing. The dirty area is reset to the
      // whole view so the next paint redraws everything.
      if (dirtyRect.width == 0) {
	super.paint(g);
	dirtyRect =
            getViewRect();
	} else {
          super.paint(g);
	}
    }
  
  /**
  * Sets every monitor in the network to its preferred size.
  */
    public void setPrefferedSizeOnAllMonitors(){
        for(Node n : nodeList){
            // A monitor in a container takes priority. Otherwise only discrete belief monitors of
            // nodes not in node view are resized.
            if(n.monitorContainer.isPresent()){
                //set the size of the monitor
                n.monitorContainer.get().currentNode.monitor.setSize(
                        n.monitorContainer.get().currentNode.monitor.getPreferredSize()
                );
            }else if(n.monitor != null && !n.nodeView && n.monitor.panel instanceof BeliefMonitor.BeliefMonitorDPanel){
                n.monitor.setSize(n.monitor.getPreferredSize());
            }
        }
    }
    
    @Override
  public void paintImmediately(int x, int y, int w, int h) {
      // The exact area is recorded so paintComponent redraws just that part.
      dirtyRect = new Rectangle(x, y, w, h);
      super.paintImmediately(x, y, w, h);
    }
  public void repaint(Rectangle r) {
      super.repaint(r);
    // The dirty region is read back after queuing, so it is the region the RepaintManager holds
    // for this panel.
    dirtyRect = RepaintManager.currentManager(this).getDirtyRegion(this);
      forceRepaint = true;
    }
  public void repaint() {
      super.repaint();
      dirtyRect =
          RepaintManager.currentManager(this).getDirtyRegion(this);
      forceRepaint = true;
    }
  public void repaint(long tm) {
      super.repaint(tm);
     dirtyRect =
          RepaintManager.currentManager(this).getDirtyRegion(this);
    }
  public void repaint(int x, int y, int width, int height) {
      super.repaint(x, y, width, height);
      dirtyRect =
          RepaintManager.currentManager(this).getDirtyRegion(this);
    }

  
   public void paintComponent(Graphics graphics)
  {
      
      if(toggleScroll){
          setPreferredSize(graphicsSize);
      }
      if (scrollToSelected) {
          // If scrolling to the selection is not done yet, this paint is skipped and dirtyRect is
          // left for the next one.
          if(!scrollToSelectedNow()){
              return;
          }
      }
      // The pending dirty area is taken and cleared here, so the paint(), paintImmediately() and
      // repaint() overrides must record it before this runs.
      Rectangle rectToPaint = dirtyRect;
      dirtyRect=null;
      if (rectToPaint == null || rectToPaint.width == 0 || rectToPaint.height == 0) {
          return;
      }
      Rectangle vrect = getViewRect();
      
      // The cached image is dropped when the anti-aliasing preference flips, so no part of it
      // keeps the old rendering.
      if (Garveren.mainFrame.preferences.antiAliasing != wasAntiAliased) {
	    repaintImage = null;
	}
	wasAntiAliased = Garveren.mainFrame.preferences.antiAliasing;

	// The cached image is dropped when the viewport grows in either dimension, because it was
	// created at the old viewport size.
	if (oldSize != null) {
	    if (oldSize.getWidth() < vrect.getWidth() ||
		oldSize.getHeight() < vrect.getHeight()) {
		repaintImage = null;
	    }
	}
	oldSize = vrect;
      // Reuse the buffered image when only the overlay (selection or ghost graph) changed
      if ((( vrect.width == rectToPaint.width && vrect.height == rectToPaint.height
	     && !forceRepaint)
	   || ( selectRegion != null && vrect.width >= rectToPaint.width
		&& vrect.height >= rectToPaint.height)
           || (( (ghostNodes.size() > 0) || (ghostLinks.size() > 0) ) &&
		vrect.width >= rectToPaint.width &&
		vrect.height >= rectToPaint.height))
	  && repaintImage != null) {
	    graphics.drawImage(repaintImage, vrect.x, vrect.y, this);
	    if (selectRegion != null) {
		selectRegion.paint((Graphics2D) graphics);
	    }
	    drawGhostGraph((Graphics2D) graphics, vrect);
          return;
      }
      // A dirty area larger than the viewport is clamped to the viewport, the only area the image
      // holds.
      if (rectToPaint.getWidth() > vrect.getWidth() || rectToPaint.getHeight() > vrect.getHeight()) {
	    rectToPaint = vrect;
	}
      if (repaintImage == null)
	  repaintImage =
          createImage(vrect.width, vrect.height);
      
      Graphics g = graphics;
	Graphics offscreen = repaintImage.getGraphics();
	// The image covers only the viewport, so shifting by -vrect maps panel coordinates onto it.
	// With the view at (300,200), a node at (320,250) lands at (20,50) in the image.
	offscreen.translate(-vrect.x, -vrect.y);
	offscreen.setClip(rectToPaint);

	super.paintComponent(offscreen);
	if (background != null) {
	    offscreen.drawImage(background,0,0,this);
	}

      g2 = (Graphics2D)offscreen;
      if(showGrid){
          paintGrid();
      }
      if (Garveren.mainFrame.preferences.antiAliasing) {
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                  RenderingHints.VALUE_ANTIALIAS_ON);
      }
      // Order sets stacking: images, then instance nodes, then links, with basic nodes last so
      // they cover link ends.
      drawImages();
      drawInstanceNodes(rectToPaint);
      drawLinks(rectToPaint);
      drawBasicNodes(rectToPaint);
      // Anti-aliasing is switched off again because g2 keeps drawing into the shared image on
      // later paints.
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
      
      g.drawImage(repaintImage, vrect.x, vrect.y, this);
	if (selectRegion != null) {
	    selectRegion.paint((Graphics2D) g);
	}
      
      drawGhostGraph((Graphics2D) g, rectToPaint);
    forceRepaint = false;
  }  
 

  protected Rectangle getViewRect()
  {
      return projectFrame.getNetworkScroller().getViewport().getViewRect();
  }

  /**
   * Prints a borderless copy of the network together with its visible
   * monitors, offset by (x0, y0).
   *
   * @param graphics Graphics
   * @param scaleFactor double
   * @param x0 int
   * @param y0 int
   * @throws ExceptionGarveren
   */
  public void printComponent(Graphics graphics,double scaleFactor, int x0, int y0)throws ExceptionGarveren
  {
      // The scaleFactor passed in is replaced by the panel's own scale factor before monitors are
      // printed.
      scaleFactor = getScaleFactor(); 
      // Temporarily attach each container's monitor to its actual node so it gets printed
      for(MonitorContainer mc : monitorContainers){
          int x=mc.getX()+(mc.getWidth()/2);
          int y=mc.getY()+(mc.getHeight()/2);
          mc.removeActualMonitorContainer();
          mc.actualNode.monitor = mc.currentNode.monitor;
          int X=x-(int)mc.defaultSize.getWidth()/2;
          int Y=y-(int)mc.defaultSize.getHeight()/2;
          if(mc.currentNode.monitor.panel instanceof BeliefMonitor.BeliefMonitorCCPanel){
              if( ((BeliefMonitor.BeliefMonitorCCPanel)mc.currentNode.monitor.panel).closed){
                  mc.actualNode.monitor.setLocation(new Point(mc.getX(),
                          mc.getY() + mc.currentNode.monitor.getHeight() / 2));
              }else{
                  mc.actualNode.monitor.setLocation(new Point(mc.getX(),
                          mc.getY()
                          + ((BeliefMonitor.BeliefMonitorCCPanel)mc.currentNode.monitor.panel).graphPainter.getHeight() /
                          2));
              }
          }else{
              mc.actualNode.monitor.setLocation(new Point(mc.getX(),
                                                          mc.getY()+((BasicInternalFrameUI)mc.getUI()).getNorthPane().getHeight()+ mc.northPaneHeightIncrease));
              
          }
      }

      // Links are recomputed after monitors move between nodes, and again after restoring, so the
      // screen layout matches the containers.
      reComputeLinks();
    Rectangle rect=getBoundingBox();
    // This offset puts the bounding box's top-left corner at (x0,y0). A box at (120,80) with
    // x0=y0=10 gives pt=(-110,-70).
    Point pt=new Point(x0-rect.x,y0-rect.y);
    printInstanceNodes(graphics,pt);
    printLinkBetweenBasicNodes(graphics,pt);
    printLinksToAndFromInstanceNodes(graphics,pt);
    printBasicNodes(graphics,pt);
    printTextLabels(graphics,pt);
    // Monitors are printed last so they appear above nodes, links and labels.
    printBasicNodesMonitors(graphics,pt);
    
      // Restore the monitor containers
      for(MonitorContainer mc : monitorContainers){
          mc.setActualNodeMonitorContainer();
          mc.actualNode.monitor = null;
      }
      
      reComputeLinks();
    }
  
  public void reComputeLinks(){ 
      for (Link link : linkList) {
        link.computePoints();
      }
      repaint();
      // The frame is repainted only when the panel is attached to one.
      if(projectFrame != null){
          projectFrame.repaint();
       }
  }
  
  private Point getMinCoordinates(){
      // With no nodes, both coordinates stay at Integer.MAX_VALUE. Node coordinates are truncated
      // to int.
      int minX = Integer.MAX_VALUE;
      int minY = Integer.MAX_VALUE;
      for(Node n: nodeList){
          minX = Math.min(minX, (int)n.x);
          minY = Math.min(minY, (int)n.y);
        }
      
      return new Point(minX, minY);
  }

  protected void drawLinks(Rectangle rect)
  {
    drawLinksBetweenBasicNodes(rect);
    drawLinksToAndFromInstanceNodes(rect);
  }
  protected void drawLinksBetweenBasicNodes(Rectangle rect)
  {
      // The clip is saved before links narrow it and restored after the loop.
      Shape savedClip = g2.getClip();
      for (Link link : linkList) {
          if ( (link.parent.host == null) && (link.child.host == null) &&
              link.intersects(rect)) {
                  g2.setClip(link.getBoundingBox());
                  link.paint(g2);
          }
      }
      g2.setClip(savedClip);
  }
  private void drawLinksToAndFromInstanceNodes(Rectangle rect)
  {
      for (Link link : linkList) {
          // Only links with an instance node as host at either end are drawn here.
          if ( (link.parent.host != null) || (link.child.host != null)) {
              if (link.intersects(rect)) {
                  link.paint(g2);
              }
          }
      }
  }
  private void drawInstanceNodes(Rectangle rect)
  {
    for (Node node : nodeList) {
      if (node.isInstance()) {
	if (node.intersects(rect)) {
          node.paint(g2);
      }
      }
    }
  }

  private void drawImages()
   {

   for(BufferedImageComponent biComp: imageComponents)
   {
       if (biComp.image != null) {
              biComp.DrawImage(g2);
          }

   }

   }

  protected void drawBasicNodes(Rectangle rect)
  {
    for (Node node : nodeList) {
      if (!node.isInstance()) {
	if (node.intersects(rect))
          node.paint(g2);
        }
      }
   }

  protected void drawGhostGraph(Graphics2D g, Rectangle rect) {
	// Ghost links are drawn first, then ghost nodes
	for (Link link : ghostLinks) {
	    if (link.intersects(rect)) {
		link.paint(g);
	    }
	}
	for (Node node : ghostNodes) {
	    if (node.intersects(rect)) {
		node.paint(g);
	    }
	}
  }

  private void printLinkBetweenBasicNodes(Graphics g, Point pt)throws ExceptionGarveren {
      Rectangle rect=g.getClipBounds();
      // The clip is shifted by -pt into network coordinates. A clip at (0,0) with pt=(-110,-70)
      // becomes (110,70). The graphics must have a clip, since getClipBounds gives null otherwise.
      rect.setLocation((int)(rect.getX()-pt.getX()),(int)(rect.getY()-pt.getY()));
      for (Link link : linkList) {
          if ( (link.parent.host == null) && (link.child.host == null) &&
              link.intersects(rect, pt)) {
              link.print(g, pt);
          }
      }
  }

  private void printInstanceNodes(Graphics g, Point pt) throws ExceptionGarveren{
      Rectangle rect=g.getClipBounds();
      rect.setLocation((int)(rect.getX()-pt.getX()),(int)(rect.getY()-pt.getY()));
      for (Node node : nodeList) {
          if (node.isInstance()) {
              if (node.intersects(rect))
                  node.print(g, pt);
          }
      }
  }

  private void printLinksToAndFromInstanceNodes(Graphics g, Point pt) throws ExceptionGarveren {
      Rectangle rect=g.getClipBounds();
      rect.setLocation((int)(rect.getX()-pt.getX()),(int)(rect.getY()-pt.getY()));
      for (Link link : linkList) {
          if ( (link.parent.host != null) || (link.child.host != null)) {
              if (link.intersects(rect)) {
                  link.print(g, pt);
              }
          }
      }
  }

  private void printBasicNodes(Graphics g, Point pt)throws ExceptionGarveren{
        Rectangle rect=g.getClipBounds();
        rect.setLocation((int)(rect.getX()-pt.getX()),(int)(rect.getY()-pt.getY()));
        for (Node node : nodeList) {
            if (!node.isInstance()) {
                // Only basic nodes shown in node view are printed.
                if (node.intersects(rect)&&node.nodeView){
                    node.print(g, pt);
                }
            }
        }
  }

  private void printTextLabels(Graphics g, Point pt) throws ExceptionGarveren {
      Rectangle rect=g.getClipBounds();
      rect.setLocation((int)(rect.getX()-pt.getX()),(int)(rect.getY()-pt.getY()));
      for (TextLabel textLabel : textLabels) {
          assert textLabel != null : "a textLabel from the NetworkPanel.textLabels collection is null, this should not happen";
          
          if(textLabel.intersects(rect)) {
              textLabel.print(g, pt);
          }
    }
  }
  private void printBasicNodesMonitors(Graphics g, Point pt)throws ExceptionGarveren{
        Rectangle rect=g.getClipBounds();
        rect.setLocation((int)(rect.getX()-pt.getX()),(int)(rect.getY()-pt.getY()));
        LinkedList orderedList=new LinkedList();
        // Iteration runs over a copy of nodeList rather than the list itself.
        orderedList.addAll(nodeList);
        for (Node cg:(LinkedList<Node>)orderedList){
            if(!cg.isInstance()&&cg.monitor!=null&&cg.monitor.isVisible()){
                 if( cg.monitor.getBounds().intersects(rect)) {
                    try{
                        // A failed move is only logged, and the monitor is still printed.
                        cg.move(0,0);
                    }catch(Exception e){
                        d.log(e);
                    }
                     int x=1+(int)(cg.monitor.getLocation().getX()+pt.x);
                     int y=(int)(cg.monitor.getLocation().getY()+pt.y);
                    // The graphics is translated to the monitor's position and restored
                    // afterwards, so the monitor prints from its own origin.
                    g.translate(x,y);
                    cg.monitor.printVisibleMonitor( g,scaleFactor);
                    g.translate(-x,-y);
                }
            }
        }
  }

  protected void paintGrid()
  {
    int w = getWidth();
    int h = getHeight();

    float gW = (float)gridWidth;
    float gH = (float)gridHeight;
    Rectangle r = g2.getClipBounds();
    int cW = (int) r.getWidth();  //Clip width
    int cH = (int) r.getHeight(); //clipheight

    // The start point is aligned down to a grid multiple. With clip x=130 and grid width 25, stX
    // is 125.
    float stX = (float) (r.getX() - r.getX() % gW);
    float stY = (float) (r.getY() - r.getY() % gH);

    // Grids finer than 3 pixels are not drawn at all.
    if (gW < 3 || gH < 3) return;

    int hPixels = 1;
    int vPixels = 1;
    int type = 0;

    // Grid types: 1 = crosses, 2 = short horizontal lines, 3 = dots
    int minDim = (gW < gH) ? Math.round(gW) : Math.round(gH);
    // When the smaller grid dimension rounds above 15 pixels, points are drawn as crosses,
    // otherwise as single dots.
    if (minDim > 5 * 3) {
        type = 1;
    } else {
        type = 3;
    }

    g2.setStroke(HStroke.BASIC_STROKE);

  switch (type) {
    case 3:
      // The loops run one cell past the clip so points at its edge are still drawn.
      for (float y = stY; y < stY + cH + gH; y += gH) {
	for (float x = stX; x < stX + cW + gW; x += gW) {
          g2.drawLine(Math.round(x), Math.round(y),
                      Math.round(x), Math.round(y));
	}
      }

      break;

    case 2:
      for (float y = stY; y < stY + cH + gH; y += gH) {
	for (float x = stX; x < stX + cW + gW; x += gW) {
          for (int i = -vPixels; i <= vPixels; i++) {
            g2.drawLine(Math.round(x) - hPixels, Math.round(y) + i,
                        Math.round(x) + hPixels, Math.round(y) + i);
          }
        }
      }

      break;

    case 1:
      for (float y = stY; y < stY + cH + gH; y += gH) {
	for (float x = stX; x < stX + cW + gW; x += gW) {
          // A grid point is drawn as a small cross centred on (x,y).

          g2.drawLine(Math.round(x) - hPixels, Math.round(y),
                      Math.round(x) + hPixels, Math.round(y));

          g2.drawLine(Math.round(x), Math.round(y) - vPixels,
                      Math.round(x), Math.round(y) + vPixels);
        }
      }

      break;

    default:
      new GarverenGUIError("NetworkPanel.paintGrid",
          GarverenGUIConstants.get("str_unknown_grid_type_of_point"));
      break;
    }
  }

  protected void repaint(Node node)
  {
      repaint(node.boundingBox);
  }

  private Rectangle getRect() {
    // The same rectangle is overwritten and returned on every call.
    panelRect.setBounds(0, 0, getWidth(), getHeight());
      return panelRect;
  }
  public void mouseClicked(MouseEvent e) {
      requestFocus();
      // Shift-click keeps text label selection, and a plain click disables all labels.
      if (!e.isShiftDown()) {
          GarverenTextLabelUtils.disableTextLabels(textLabels, selectedTextLabels);
    }
  }
  public void mouseEntered(MouseEvent e)
  {
      // Take the focus unless a text label is being edited
      if(!GarverenTextLabelUtils.anyTextLabelAreaEnabledAndEditable(
              textLabels)){
          requestFocus();
      }
  }
  public void mouseExited(MouseEvent e)
  {
    if (descriptionFrame.isVisible() && !getRect().contains(e.getPoint())) {
      descriptionFrame.setVisible(false);
    }
  }


    /** Implementation of the MouseMotionListener.mouseMoved method. It
	controls:
	* which cursor to display (depending on whether the mouse is placed
      on a node, a corner point, a link control point or an image corner)
	* the tooltip text of the node or interface node under the mouse
    */
    public void mouseMoved(MouseEvent e) {
        // Cursor and tooltip feedback is given only in mode 0, the mode where a press selects
        // rather than creates.
        if (getMode() != 0) {
	    return;
        }
        Point point = e.getPoint();

	boolean cursorFound = false;
        boolean hostFound = false;
	toolTipText = null;
	// Walks nodeList from the end, so later nodes are checked first. Only a hit on a node body
	// stops the loop. A corner-point hit keeps going, and its hostFound flag can then suppress the
	// interface cursor on a node found later.
	ListIterator listIterator = nodeList.listIterator(nodeList.size());
	while (listIterator.hasPrevious()) {
	    Node node = (Node)listIterator.previous();
            int cp = node.getCornerPointAt(point);

	    //Change cursor if mouse is over corner point and any node is selected
            if (selectedNodes.size() == 1 && node.isSelected()
		&& (cp != -1)) {
                switch (cp) {
                case 0:
                    setCursor(Cursor.getPredefinedCursor
                              (Cursor.NW_RESIZE_CURSOR));
                    break;
                case 1:
                    setCursor(Cursor.getPredefinedCursor
                              (Cursor.SW_RESIZE_CURSOR));
                    break;
                case 2:
                    setCursor(Cursor.getPredefinedCursor
                              (Cursor.NE_RESIZE_CURSOR));
                    break;
                case 3:
                    setCursor(Cursor.getPredefinedCursor
                              (Cursor.SE_RESIZE_CURSOR));
                    break;
                }
                if (node.host != null) {
                    hostFound = true;
                }
		cursorFound = true;
	    } else if (node.contains(point)) {
		// The title is shown as a tooltip only when it is too wide to draw in full or the scale
		// factor is below 0.7.
		if (node.titleIsWide
		    || scaleFactor < 0.7) {
		    try {
			toolTipText = node.getTitle();
		    } catch (Exception ex) {
			toolTipText = null;
		    }
		} else {
		    toolTipText = null;
		}
                if (node.isInstance()) {
                    InstanceNode instanceNode = (InstanceNode)node;
		    Node interfaceNode;
                    if ((instanceNode.isExpanded())
                        && (((interfaceNode = 
                              (instanceNode).getInterfaceNodeAt
                              (e.getPoint())) != null))) {
                        // A swap cursor is offered only when the interface node's side (inputs or
                        // outputs) holds more than one node, since swapping needs two. Shift picks
                        // the right-hand cursor.
                        if (!hostFound
                            && ((instanceNode.inputs.contains(interfaceNode)
                                 && instanceNode.inputs.size() > 1)
                                || (instanceNode.outputs.contains
                                    (interfaceNode)
                                    && instanceNode.outputs.size() > 1)
                                )
                            ) {
                            if (e.isShiftDown()) {
                                setCursor(interfaceRightCursor);
                            } else {
                                setCursor(interfaceLeftCursor);
                            }
                        }
                        if (interfaceNode.titleIsWide
			    || scaleFactor < 0.7) {
			    try {
				toolTipText = interfaceNode.getTitle();
			    } catch (Exception ex) {
				toolTipText = null;
			    }
                        } else {
                            toolTipText = null;
                        }
                    } else {
                        setCursor(selectCursor);
                    }
                } else {
                    setCursor(selectCursor);
                }
		cursorFound = true;
		break;
	    } else if (node.isInstance()) {
                InstanceNode instanceNode = (InstanceNode)node;
                if (instanceNode.almostTouches(point)) {
                    if (instanceNode.isCollapsed()) {
                        setCursor(instanceExpandCursor);
                    } else {
                        setCursor(instanceCollapseCursor);
                    }
                    // keep the instance node so a press can swap its display mode
                    almostTouchedInstanceNode = (InstanceNode)node;
                    return;
                }
	    }
	}
        // Reaching this point means no instance node was nearly touched, so a stale one must not
        // be swapped by the next press.
        if (almostTouchedInstanceNode != null) {
            almostTouchedInstanceNode = null;
        }
	if (!cursorFound) {
	    Link link = whichLink(point);
	    if ((link != null) && link.isSelectable()) {
		setCursor(selectCursor);
	    } else {
		setCursor(defaultCursor);
	    }
	    // A control point on a selected link takes the select cursor even over the cursor chosen
	    // just above.
	    Iterator iterator = selectedLinks.iterator();
	    while (iterator.hasNext()) {
		Link link1 = (Link)iterator.next();
		if (link1.atControlPoint(point)) {
		    setCursor(selectCursor);
		    Rectangle rectangle = link1.getBounds();
		    repaint(rectangle);
		    break;
		}
	    }
	}
        // Display cursor when over image corner 
        for (BufferedImageComponent ic : imageComponents) {

            switch (ic.containsCorner(e.getPoint())) {
                case 0:
                setCursor(Cursor.getPredefinedCursor
                          (Cursor.NW_RESIZE_CURSOR));
                break;
                case 1:
                setCursor(Cursor.getPredefinedCursor
                          (Cursor.NE_RESIZE_CURSOR));
                break;
                case 2:
                setCursor(Cursor.getPredefinedCursor
                          (Cursor.SW_RESIZE_CURSOR));
                break;
                case 3:
                setCursor(Cursor.getPredefinedCursor
                          (Cursor.SE_RESIZE_CURSOR));
                break;
                }
        }
    }
    
    /** Implementation of the MouseListener.mousePressed method.
     */
    public void mousePressed(MouseEvent e) {
        // Any press in this panel first brings its network frame to the front as the selected
        // frame.
        if (!guiFrame.getSelectedNetworkFrame().equals(projectFrame)) {
	    projectFrame.setSelected(true);
        }
        if (descriptionFrame.isVisible()) {
	    descriptionFrame.setVisible(false);
        }
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (!e.isShiftDown()) {
                if (selectedNodes.isEmpty() || whichNode(e.getPoint()) == null) {  // Do not try to deselect/remove text labels
                    // if a node has been selected/clicked.
                    if (imageComponents.stream().anyMatch(ic -> (ic.contains(SwingUtilities.convertPoint(this, e.getPoint(), ic)) && ic.active)))
                        ; // Do nothing, if an image component is active, and we click within its bounds
                    else {
                                          GarverenTextLabelUtils.disableTextLabels(textLabels, selectedTextLabels);
                    }
                }
            } else {
                // shift is pressed, so disable all active text areas
                   GarverenTextLabelUtils.disableTextLabelTextAreas(textLabels);
            }
        }
        // A right press with Alt held falls through to leftMousePressed, as does every non-right
        // press.
        if (SwingUtilities.isRightMouseButton(e) && !e.isAltDown()) {

        	BufferedImageComponent imageToSelect = null;
        	// Right-clicking with nothing selected selects the image under the pointer. The loop
        	// does not stop at the first hit, so where images overlap, the last one in
        	// imageComponents wins.
        	if (selectedImageComponents.isEmpty() && selectedNodes.isEmpty())
        	{

        		for (BufferedImageComponent ic: imageComponents)
        		{
        			Rectangle r = new Rectangle(ic.getX(), ic.getY(), ic.getWidth(), ic.getHeight());
        			if (r.contains(e.getPoint()) )
        					imageToSelect = ic;

        		}
        		if (imageToSelect != null)
        		{
        			selectedImageComponents.add(imageToSelect);
        			imageToSelect.active = true;
        			imageToSelect.enableBorder(true);
        		}
        	}
        	if (e.isShiftDown()) {
        		popupDescription(e.getPoint());
        	} else if (e.isControlDown()) {
        		popupExpression(e.getPoint());
        	} else {
        		guiFrame.popupNetworkMenu.restructure
        		(e, home, selectedNodes, selectedLinks, 
        				projectFrame.runMode, selectedImageComponents, whichNode(e.getPoint()));
        		BeliefMonitor.showPopupCorrectly(guiFrame.popupNetworkMenu, e);
        	}
        } else {
        	leftMousePressed(e);
        }
    }

    private void leftMousePressed(MouseEvent e) {
        Rectangle repaintRect = null;
        try {
            switch (getMode()) {
                case 0:
                /**
                 * Invalidate the image drag start point and clear the
                 * current image starting list.
                 */
                imageDragStartingPoint = null;
                imageStartingPoints.clear();
                textLabelStartingPoints.clear();
                for  (Link link : selectedLinks) {
                    if (link.atControlPoint(new Point(e.getX(), e.getY()))) 
                        dragLinkControlPointInitiated = true;
                }
                // A nearly touched instance node takes precedence. Next comes an interface-node
                // swap, and only if that changes nothing does the press act as a selection.
                if (almostTouchedInstanceNode != null) {
                    repaintRect = swapDisplayMode(almostTouchedInstanceNode);
                } else {

                    repaintRect = swapInterfaceNodes(e);
                    if (repaintRect == null) {
                        repaintRect = controlSelections(e, whichNode(e.getPoint()));
                        }

                }
                break;
                case 1:
                repaintRect = createDiscreteChanceNode(e);
                    break;
                case 2:
                repaintRect = createContinuousChanceNode(e);
                    break;
                case 3:
                initLink(e);
                    break;
                case 4:
                repaintRect = createUtilityNode(e);
                    break;
            case 5:
                repaintRect = createDiscreteDecisionNode(e);
                    break;
                case 6:
                repaintRect = createInstanceNode(e);
                    break;
                case 7:
                repaintRect = createFunctionNode(e);
                    break;
                case 8:
                repaintRect = createDiscreteFunctionNode(e);
                    break;
                case 9:

                // Creates one temporal node per selected chance node. repaintRect keeps only the
                // area of the last one created.
                if (temporal_all) {
                    for (Node node: selectedNodes) {
                        if (node instanceof DiscreteChanceNode
                            || node instanceof ContinuousChanceNode) {
                            repaintRect = createTemporalChanceNode(e, node);
                        }
                    }
                } else {
                    repaintRect = createTemporalChanceNode(e, selectedNodes.getFirst());
                }
                break;
                case 10:
                // Text labels and image components return no rectangle, so these modes do not
                // raise the unsaved or uncompiled flags below.
                createTextLabel(e);
                break;
                case 11:
                createImageComponent(e);
                break;
                default:
                new GarverenGUIError
                    ("NetworkPanel.leftMousePressed",
                     GarverenGUIConstants.get("str_unknown_mode"));
                break;
            }
        } catch (ExceptionCyclicFunctionalDependency ecfd) {
            writeErrorStatus(GarverenGUIConstants.get
                             ("str_cyclic_functional_dependency"));
        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }
        // Mode 0 only selects or swaps display, so it is not recorded as an unsaved change to the
        // network.
        if (repaintRect != null  && (getMode() != 0)) {
            containsUnsavedChanges(true);
            setContainsUncompiledChanges(true);
        }
        repaintRectangle(repaintRect);
        updateButtonAndMenuStates();
    }

    /** Implementation of the MouseWheelListener.mouseWheelMoved method.
     * Scrolling with mouse wheel will scroll vertical axis, while Ctrl/+scrolling will zoom.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
    	double ok;
    	if (e.isControlDown()) {
    		ok = 0;
    		// A positive rotation zooms out by 0.9 and a negative one zooms in by 1/0.9, so a
    		// scale factor of 1.0 becomes 0.9 or about 1.11. A rotation of 0 does nothing. A
    		// result of zero or less means zoom refused the new scale.
    		if (e.getWheelRotation() > 0) {
        		ok = zoom(0.9);
        		if (ok > 0) writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_")+((int) (ok * 100.0f)) + "%");
        		else        writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
	    	} else if (e.getWheelRotation() < 0) {
        		ok = zoom(1/0.9);
        		if (ok > 0) writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_")+((int) (ok * 100.0f)) + "%");
        		else        writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
	    	}
    	} else {
    		JScrollBar bar = projectFrame.getNetworkScroller().getVerticalScrollBar();
    		// Plain scrolling moves by one unit increment per notch, so a rotation of -2 scrolls
    		// up two units.
    		bar.setValue(bar.getValue() + bar.getUnitIncrement() * e.getWheelRotation());
    	}
        e.consume();
    }

    protected void repaintRectangle(Rectangle repaintRectaangle) {
        repaintRectangle(repaintRectaangle, null);
    }

    protected void repaintRectangle(Rectangle repaintRectangle, Point point) {
        // Cleared on every call, including the early return on null. It is set again only when the
        // canvas size changes, so setPreferredSize and revalidate run only then.
        toggleScroll = false;
        if (repaintRectangle == null) {
	    return;
	}

	computeGraphicsDimension();
	if (graphicsDimension.width != graphicsSize.width) {
	    toggleScroll = true;
	    graphicsSize.width = graphicsDimension.width;
	}
	if (graphicsDimension.height != graphicsSize.height) {
	    toggleScroll = true;
	    graphicsSize.height = graphicsDimension.height;
	}
        Rectangle rectangle = getViewRect();

        // move the view rectangle towards the point when it lies outside
        if (point != null && !rectangle.contains(point)) {
            // Shifts the view just far enough to bring the point inside. With the view at x = 100
            // and width 400, a point at x = 550 moves it by 50 to x = 150. An axis where the point
            // already lies inside gets 0.
            int newX = point.x < rectangle.x ? point.x - rectangle.x
                : point.x > rectangle.x + rectangle.width
                ? point.x - (rectangle.x + rectangle.width) : 0;
            int newY = point.y < rectangle.y ? point.y - rectangle.y
                : point.y > rectangle.y + rectangle.height
                ? point.y - (rectangle.y + rectangle.height) : 0;
            rectangle.translate(newX, newY);
        }

	// Only the part of the changed area inside the possibly shifted view is scrolled to and
	// repainted.
	Rectangle repaintRectangle1
            = repaintRectangle.intersection(rectangle);
	Rectangle rectangle1 = repaintRectangle1;
	scrollRectToVisible(rectangle1);
	if (toggleScroll) {
	    setPreferredSize(graphicsSize);
	    revalidate();
	}
	repaint(rectangle1);
    }

    private void computeGraphicsDimension() {
	int changedHash = changedOrRepositioned(nodeList.listIterator());
	if (changedHash != nodeListHash) {
	    nodeListHash = changedHash;
	    computeNodesDimension(solidNodesDimension, nodeList);
	}
	changedHash = changedOrRepositioned(ghostNodes.listIterator());
	if (changedHash != ghostNodesHash) {
	    ghostNodesHash = changedHash;
	    computeNodesDimension(ghostNodesDimension, ghostNodes);
	}
	changedHash = changedOrRepositioned(linkList.listIterator());
	if (changedHash != linkListHash) {
	    linkListHash = changedHash;
	    computeLinksDimension(linksDimension, linkList);
	}
        changedHash = changedOrRepositioned(textLabels.listIterator());
        if (changedHash != textLabelsHash) {
            textLabelsHash = changedHash;
            computeTextLabelsDimension(textlabelDimension, textLabels);
        }
        changedHash = changedOrRepositioned(imageComponents.listIterator());
        if (changedHash != imageComponentHash) {
            imageComponentHash = changedHash;
            computeImageDimension(imageComponentDimension, imageComponents);
        }
	// The canvas must reach the right and bottom edges of every layer, so each axis takes the
	// largest extent among links, nodes, text labels, ghost nodes and images.
	graphicsDimension.setSize
	    (Math.max
             (linksDimension.width,
              Math.max(solidNodesDimension.width,
		       Math.max
                       (textlabelDimension.width,
                        Math.max(ghostNodesDimension.width,
                                 imageComponentDimension.width)))),
	     Math.max(linksDimension.height,
		      Math.max(solidNodesDimension.height,
                               Math.max
                               (textlabelDimension.height,
                                Math.max(ghostNodesDimension.height,
                                         imageComponentDimension.height)))));
        
        // Monitors count toward the canvas size only outside edit mode.
        if (!inEditMode) {
	    computeMonitorsDimension(nodeList);
	    graphicsDimension.setSize
		(Math.max
                 (linksDimension.width,
                  Math.max(graphicsDimension.width,
                           Math.max
                           (textlabelDimension.width,
                            Math.max
                            (monitorsDimension.width,
                             imageComponentDimension.width)))),
		 Math.max(linksDimension.height,
			  Math.max(graphicsDimension.height,
				   Math.max
				   (textlabelDimension.height,
				    Math.max
				    (monitorsDimension.height,
				     imageComponentDimension.height)))));
	    // computeMonitorsDimension overwrites monitorsDimension, so the node monitors must already
	    // have been folded into graphicsDimension by the setSize above. That setSize passes
	    // graphicsDimension into the next max, so the instance-member monitors only widen the
	    // result.
	    computeMonitorsDimension(secretListOfInstanceMembers);
	    graphicsDimension.setSize
		(Math.max
                 (linksDimension.width,
                  Math.max(graphicsDimension.width,
                           Math.max
                           (textlabelDimension.width,
                            Math.max
                            (monitorsDimension.width,
                             imageComponentDimension.width)))),
		 Math.max(linksDimension.height,
			  Math.max(graphicsDimension.height,
				   Math.max
				   (textlabelDimension.height,
				    Math.max
				    (monitorsDimension.height,
				     imageComponentDimension.height)))));
	}
    }

    /**
     * Builds a hash over the list the same way List.hashCode does (start at 1, then 31 * hash +
     * element hash), then adds each element's x, y, width and height. Moving or resizing an
     * element therefore changes the result even when the list's members stay the same, which is
     * what makes the cached sizes get recomputed.
     */
    private int changedOrRepositioned(ListIterator iterator) {
	int iteratorHash = 1;
	while  (iterator.hasNext()) {
	    Object nextElement = iterator.next();
	    iteratorHash = 31 * iteratorHash
		+ (nextElement == null ? 
		   0 : nextElement.hashCode());
	    if (nextElement instanceof Node) {
		Node node = (Node)nextElement;
		iteratorHash += (int)node.x + (int)node.y
		    + (int)node.height + (int)node.width;
	    } else if (nextElement instanceof Link) {
		Link link = (Link)nextElement;
		iteratorHash += link.myBoundingBox.x
		    + link.myBoundingBox.y
		    + link.myBoundingBox.height
		    + link.myBoundingBox.width;
            } else if (nextElement instanceof TextLabel) {
                    TextLabel txt = (TextLabel)nextElement;
                    Rectangle boundingBox = txt.getBoundingBox();
                    iteratorHash += boundingBox.x
                                        + boundingBox.y
                                        + boundingBox.height
                                        + boundingBox.width;
            } else if (nextElement instanceof BufferedImageComponent) {
                    BufferedImageComponent comp = (BufferedImageComponent)nextElement;
                    Rectangle rect = comp.getBounds();
                    iteratorHash += rect.x + rect.y 
                            + rect.height + rect.width;
	    }
	}

	return iteratorHash;
    }

    private void computeMonitorsDimension(LinkedList<Node> nodeList1) {
	// Reset on each call, so the result covers only the nodes passed in. The extent is the right
	// and bottom edge of each monitor, and it stays 0 x 0 when no node has a monitor.
	monitorsDimension.setSize(0, 0);
	Iterator iterator = nodeList1.iterator();
	while (iterator.hasNext()) {
	    Node node = (Node)iterator.next();
	    if (node.monitor != null) {
		int i = (node.monitor.getX()
			 + node.monitor.getWidth());
		int i_0_ = (node.monitor.getY()
			    + node.monitor.getHeight());
		if (i > monitorsDimension.width)
		    monitorsDimension.width = i;
		if (i_0_ > monitorsDimension.height)
		    monitorsDimension.height = i_0_;
	    }
	}
    }

    /**
     * The extent is the farthest right and bottom node edge, truncated to int. An empty list gives
     * 0 x 0.
     */
    private void computeNodesDimension(Dimension dimension, LinkedList<Node> linkedList) {
	int maxWidth = 0;
	int maxHeight = 0;
	Iterator iterator = linkedList.iterator();
	while (iterator.hasNext()) {
	    Node nextNode = (Node)iterator.next();
	    maxWidth = Math.max(maxWidth,
				(int)(nextNode.x + nextNode.width));
	    maxHeight = Math.max(maxHeight,
				 (int)(nextNode.y + nextNode.height));
	}
	dimension.setSize(maxWidth, maxHeight);
    }

    private void computeLinksDimension(Dimension dimension, LinkedList<Link> linkedList) {
	int maxWidth = 0;
	int maxHeight = 0;
	Iterator<?> iterator = linkedList.iterator();
	while (iterator.hasNext()) {
	    Link nextLink = (Link)iterator.next();
	    Rectangle boundingBox = nextLink.getBoundingBox();
	    maxWidth = Math.max(maxWidth, (int)(boundingBox.getX()
						+ boundingBox.getWidth()));
	    maxHeight = Math.max(maxHeight,
				 (int)(boundingBox.getY()
				       + boundingBox.getHeight()));
	}
	dimension.setSize(maxWidth, maxHeight);
    }

    private void computeTextLabelsDimension(Dimension dimension, List<TextLabel> lst) {
	int maxWidth = 0;
	int maxHeight = 0;
	Iterator<?> iterator = lst.iterator();
	while (iterator.hasNext()) {
	    TextLabel nextLabel = (TextLabel)iterator.next();
	    Rectangle boundingBox = nextLabel.getBoundingBox();
	    maxWidth = Math.max(maxWidth, (int)(boundingBox.getX()
						+ boundingBox.getWidth()));
	    maxHeight = Math.max(maxHeight,
				 (int)(boundingBox.getY()
				       + boundingBox.getHeight()));
	}
	dimension.setSize(maxWidth, maxHeight);
    }

    private void computeImageDimension(Dimension dimension, List<BufferedImageComponent> lst) {
	int maxWidth = 0;
	int maxHeight = 0;
	Iterator<?> iterator = lst.iterator();
	while (iterator.hasNext()) {
	    BufferedImageComponent nextImg = (BufferedImageComponent)iterator.next();
	    maxWidth = Math.max(maxWidth, nextImg.getX()
						+ nextImg.getWidth());
	    maxHeight = Math.max(maxHeight,
				 nextImg.getY()
				       + nextImg.getHeight());
	}
	dimension.setSize(maxWidth, maxHeight);
    }
    
    public void mouseDragged(MouseEvent mouseEvent) {
	if (!SwingUtilities.isLeftMouseButton(mouseEvent)) {
            return;
	}
        boolean doRepaint = false;
        switch (getMode()) {
            case 0: {
                
		// resize a node, resize an image, or drag nodes/region
                if (nodeResizingInitiated) {
                    try {
                        nodeResizingBox = resizingNode.getBoundingBox(false);
                        Point p = mouseEvent.getPoint();
                        Point dragPoint = resizingNode.getValidCornerPoint
                            (cornerPoint, p, snapToGrid,
                             mouseEvent.isShiftDown(), gridWidth, gridHeight);

                        resizingNode.setCornerPointPosition
                            (cornerPoint, dragPoint, mouseEvent.isShiftDown());
                        doRepaint = true;
                        containsUnsavedChanges(true);
                        // The size shown is divided by scaleFactor, so a node 150 pixels wide at a
                        // scale of 1.5 reads as 100.
                        writeStatus(GarverenGUIConstants.get("SET_NODE_SIZE")
                                    + (int)Math.rint(resizingNode.getWidth()/
                                                     scaleFactor)
                                    + " x "
                                    + (int)Math.rint(resizingNode.getHeight()/
                                                     scaleFactor));
                    } catch (Exception e) {
                        // Any failure while resizing ends the resize. Later drags then move nodes
                        // instead.
                        nodeResizingInitiated = false;
                    }
                } else {
                    // check, if an image is being resized
                    if (!InitializedImageResize && !imageDragStarted) {
                        Pair imagePair = isResizingImage(mouseEvent);
                        if (imagePair != null) {
                            imageToResize = (BufferedImageComponent) imagePair.getKey();
                            resizeCorner = (Integer) imagePair.getValue();
                        }
                    }

                    if (imageToResize != null) {
                        InitializedImageResize = true;
                    }

                    if (InitializedImageResize && imageToResize != null) {
                        doRepaint = true;
                        imageToResize.ResizeImage(mouseEvent, resizeCorner);
                    }

                    // Nodes or a region are dragged only when no image is being resized.
                    if (!InitializedImageResize)
                        dragNodesOrRegion(mouseEvent.getPoint(), mouseEvent.isShiftDown());
                }
		// Mode 0 always repaints, whichever branch ran above.
		doRepaint = true;
            }
                break;
            case 3:
		try {
		    doRepaint = dragLink( mouseEvent.getPoint() );
		} catch (Exception e) {
		    // A failed link drag still repaints, so a partly drawn link does not stay on screen.
		    doRepaint = true;
		    new GarverenGUIError(e);
		}
                break;
            case 10:
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
                break;
            default:
                new GarverenGUIError("NetworkPanel.mouseDragged",
                                  GarverenGUIConstants.get
                                  ("str_unknown_mode"));
                break;
        }
        if (doRepaint) {            
            // Passing the mouse point lets repaintRectangle shift the view toward the pointer when
            // a drag leaves the visible area.
            repaintRectangle( computeChangedDragRectangle(), mouseEvent.getPoint() );
        }
		
    }

    

  
  /**
   * Returns the area to repaint during a drag, always as the union of the new and previous box so
   * the old drawing is erased. In mode 0 the checks run in a fixed order: node resize, single-link
   * control point, select region, then ghost graph. Modes other than 0 and 3 return null.
   */
  protected Rectangle computeChangedDragRectangle() {

    if (getMode() == 0) {
      if (nodeResizingInitiated)
        return resizingNode.getBoundingBox(false).union(nodeResizingBox);
      else {
        if (dragLinkControlPointInitiated && selectedLinks.size() == 1)
          return newGhostLinkBoundingBox().union(prevGhostLinkBoundingBox);
        else {
          if (selectRegion != null)
            return selectRegion.getBoundingBox().union(selectRegion.previous);
          else
            return newGhostGraphBoundingBox().union(prevGhostGraphBoundingBox);
        }
      }
    } else if (getMode() == 3)
      return prevGhostLinkBoundingBox.union(newGhostLinkBoundingBox()); else
        return null;
  }


  
  protected Rectangle newGhostGraphBoundingBox() {

    // The old box is kept so callers can union old and new. That covers both the area the ghosts
    // left and the area they entered. With no ghost nodes both boxes are equal, and ghost links
    // are ignored.
    prevGhostGraphBoundingBox.setBounds(ghostGraphBoundingBox);
    if (ghostNodes.size() == 0)
      return ghostGraphBoundingBox;

    // Seeding from the first node matters because Rectangle.add on a default 0,0 rectangle would
    // stretch the box to the origin. Adding that node again in the loop changes nothing.
    ghostGraphBoundingBox.setBounds(ghostNodes.get(0).boundingBox);

    for (Node node : ghostNodes)
      ghostGraphBoundingBox.add(node.boundingBox);

    for (Link link : ghostLinks)
      ghostGraphBoundingBox.add(link.getBoundingBox());

    return ghostGraphBoundingBox;
  }

  
  protected Rectangle newGhostLinkBoundingBox() {

    prevGhostLinkBoundingBox.setBounds(ghostLinkBoundingBox);
    if (ghostLinks.size() == 0) {
      // With no ghost links this reads the first selected link, so selectedLinks must not be empty
      // here or getFirst throws.
      ghostLinkBoundingBox.setBounds(selectedLinks.getFirst().
                                     getBoundingBox());
    } else {
      ghostLinkBoundingBox.setBounds(ghostLinks.getFirst().getBoundingBox());
    }
    return ghostLinkBoundingBox;
  }

  
  public void mouseReleased(MouseEvent event) {

    Rectangle invalidRect = null;

    switch (getMode()) {

    case 0:

      invalidRect = selectOrRelocateObjects(event.getPoint());
      // A control point drag is ended only when selectOrRelocateObjects found nothing to repaint.
      if (invalidRect == null && dragLinkControlPointInitiated) {
        invalidRect = endLinkControlPointDrag();
      }

      InitializedImageResize = false;

      // After a resize, the host layout is recomputed and saved, then every hosted node is told of
      // the size change. An ExceptionGarveren skips the remaining steps, but endCornerPointMove still
      // runs because it is outside the try.
      if (nodeResizingInitiated) {

        nodeResizingInitiated = false;
        if (resizingNode.host != null) {

          try {

            resizingNode.host.setDimensionsAndLocations();
            resizingNode.host.saveCustomSizes();
            containsUnsavedChanges(true);
            for (Node node : nodeList) {
              if (node.host != null)
                nodeChangedSize(node);
            }
          } catch (ExceptionGarveren e) {}
        }

        resizingNode.endCornerPointMove();
      }

      imageDragStarted = false;

      if (imageToResize != null) {
        imageToResize.dragLocation = new Point(0, 0);
        imageToResize = null;
      }

      break;

    case 1:
    case 2:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
      break;

    case 3:
      try {
        invalidRect = createLink(event.getPoint());
      } catch (Exception e) {
        // A failed link creation leaves invalidRect null, so nothing is repainted.
        new GarverenGUIError(e);
      }
      break;
    default:
      new GarverenGUIError(
          "NetworkPanel.mouseReleased", GarverenGUIConstants.get("str_unknown_mode"));
    }

    // Without Shift, any release returns the panel to mode 0. Holding Shift keeps the current mode
    // for the next press.
    if (! (event.isShiftDown())) {
      setEditMode(0, event.getPoint());
    } 
    
    if (invalidRect != null)
      repaintRectangle(invalidRect);
  }

  /**
   *
   * Find first node containing the given mouse coordinates.
   *
   * @param p Mouse point.
   *
   * @return reference of the found node, or <code>null</code> if no node contains the given coordinates.
   *
   */
  protected Node whichNode(Point p) {

    // Searches from the end of the list, so where nodes overlap, the one added last is returned.
    ListIterator it = nodeList.listIterator(nodeList.size());
    while (it.hasPrevious()) {
      Node n = (Node) it.previous();
      if (n.contains(p))
        return n;
    }
    return null;

  }

  /**
   *
   * Find first link containing the given mouse coordinates.
   *
   * @param p Mouse point.
   *
   * @return reference of the found link, or <code>null</code> if no link contains the given coordinates.
   *
   */
  protected Link whichLink(Point p) {

    // Also searches from the end, and links that are not visible are never hit.
    ListIterator it = linkList.listIterator(linkList.size());
    while (it.hasPrevious()) {
      Link l = (Link) it.previous();
      if (l.isVisible() && l.contains(p)) {
        return l;
      }
    }
    return null;

  }

  /**
   * Selects or unselects objects based on given mouse event.
   *
   */
  protected Rectangle controlSelections(MouseEvent event,Node aNode) {

    if (getSpecialMode() != 0)
      setNormalMode();

    Node clicked_node = whichNode(event.getPoint());

    Rectangle invalidRect = new Rectangle(event.getPoint());
    boolean report = true;
    
    // Alt-press on an instance node opens its class frame, but only when no non-instance node is
    // also under the pointer. Otherwise the last such node in list order becomes the clicked node.
    if (clicked_node != null && clicked_node.isInstance() && event.isAltDown()) {

      boolean enableClassDrill = true;

      for (Node node : nodeList) {

        if (node.contains(event.getPoint()) && (!(node instanceof InstanceNode))) {
          enableClassDrill = false;
          clicked_node = node;
        }

      }

      if (enableClassDrill) {

        ( (InstanceNode) clicked_node).selectClassFrame();

        return invalidRect;

      }
    }

    // check if any of the images are under the current mouse location

    BufferedImageComponent clicked_image = null;

    boolean imageSelected = false;


    boolean clearPreviousImages = false;

    // Images are hit-tested only when no node is under the pointer. The loop does not stop at the
    // first hit, so the last image in list order wins, matching the order reorderImages keeps.
    if (clicked_node == null) {
      
      for (BufferedImageComponent ic : imageComponents) {
          
        Rectangle r = new Rectangle(ic.getX(), ic.getY(), ic.getWidth(), ic.getHeight());
        
        if (r.contains(event.getPoint()))
          clicked_image = ic;
      }
      
      if (clicked_image != null) {

        imageSelected = true;

        if (selectedImageComponents.contains(clicked_image))
          clearPreviousImages = false;

        else
          clearPreviousImages = true;

      }
    }

    BufferedImageComponent clickedAndUnSelectedImage = null;

    for (BufferedImageComponent ic : imageComponents) {
        
      Rectangle r = new Rectangle(ic.getX(), ic.getY(), ic.getWidth(), ic.getHeight());

      // Without Shift, every image is deselected when the press hits empty space or an unselected
      // image. The exception is a press on an already-selected node, which keeps the image
      // selection.
      if (! (event.isShiftDown()) &&
          (clearPreviousImages || ! (imageSelected)) && !
          (clicked_node != null && clicked_node.isSelected())) {

        selectedImageComponents.remove(ic);

        ic.active = false;

        ic.enableBorder(false);

      }

      if (r.contains(event.getPoint()) && ic == clicked_image) {

        if (! (selectedImageComponents.contains(ic))){
          clickedAndUnSelectedImage = ic;
          }
        else {
          // Shift-press on a selected image toggles it off.
          if (event.isShiftDown()){
            selectedImageComponents.remove(ic);
            ic.active = false;
            ic.enableBorder(false);
          }
        }

      }

    }

    // The newly clicked image is added only after the loop, so the clearing pass above cannot undo
    // it.
    if (clickedAndUnSelectedImage != null) {

      selectedImageComponents.add(clickedAndUnSelectedImage);

      clickedAndUnSelectedImage.active = true;

      clickedAndUnSelectedImage.enableBorder(true);

    }

    // first we take care of all links

    boolean link_control_point_clicked = false;
    Link link_clicked = null;
    // Because && binds tighter than ||, this runs on every press over a node, even with Shift
    // held, and off a node only when links are selected and Shift is up. A press over a node drops
    // all selected links. Otherwise a selected link whose control point is under the pointer is
    // kept as link_clicked and the rest are deselected.
    if (clicked_node != null || (selectedLinks.size() > 0) && !(event.isShiftDown())) {

      if (clicked_node != null)
        link_control_point_clicked = true;


      ListIterator it = selectedLinks.listIterator();
      while (it.hasNext()) {
        Link link = (Link) it.next();

        if (link_control_point_clicked == false && link.atControlPoint(new Point(event.getX(), event.getY()))) {
          link_clicked = link;
        } else {
          invalidRect.add(link.getBoundingBox());
          link.deselect();
          it.remove();
        }
      }
    }

    // next we take care of nodes

    if (clicked_node != null) {

      boolean previously_selected = clicked_node.isSelected();


        // second check if drill should happen.

        try {

          // When the preference value is 1, Ctrl-press in edit mode on a non-instance node opens
          // its table and returns early, leaving the selection untouched. An instance node instead
          // opens its class frame and falls through to normal selection.
          if (event.isControlDown() && inEditMode) {
            if (Garveren.mainFrame.preferences.node_table_connection_mode == 1) { // NODE_TABLE CONNECTION SHORT CUTMODE- TURN ON/OFF IN PREFERENCES
          if (clicked_node.getAPINode().getCategory() != NetworkModel.H_CATEGORY_INSTANCE) {

              if (!showTables())
                projectFrame.toggleTableWindow();

              clicked_node.activateTable();

              return invalidRect; // empty rectangle
            } else {

              ( (InstanceNode) clicked_node).selectClassFrame();

              guiFrame = clicked_node.panel.guiFrame;

            }

          }
            }
        }

         catch (Exception e) {

           new GarverenGUIError(e);
        }


      // Corner points are checked only on a node that was already selected. Pressing one starts a
      // resize instead of changing the selection. Values 0 to 3 pick the NW, SW, NE and SE cursors
      // below.
      cornerPoint = -1;

      if (previously_selected)
        cornerPoint = clicked_node.getCornerPointAt(event.getPoint());

      // Without Shift the selection is replaced, with Shift the node is added. A selection is
      // reported only when exactly one node ends up selected.
      if (! (previously_selected)) {
        if (! (event.isShiftDown())) {
          if (selectedNodes.size() > 0)
            invalidRect.add(deselectNodes(null));
        }
        // select node
        selectedNodes.add(clicked_node);
        addBorderToMonitorOnSelect(clicked_node, false);

        if (projectFrame != null)
          projectFrame.scrollTo(clicked_node.getBoundingBox(false));

        for (Node n : selectedNodes)
          invalidRect.add(n.boundingBox);

        if (selectedNodes.size() == 1) {
          clicked_node.reportSelection(! (inEditMode));
        }

      } else {
        if (cornerPoint != - 1) {
          resizingNode = clicked_node;
          nodeResizingInitiated = true;
        } else if (event.isShiftDown()) {
          // Shift-press on a selected node away from its corners removes it. If one node remains,
          // that node is reported as the single selection.
          selectedNodes.remove(clicked_node);
          removeBorderOnMonitorOnDeselect(clicked_node);
          invalidRect.add(clicked_node.boundingBox);
          if (selectedNodes.size() == 1) {
            selectedNodes.getFirst().reportSelection(! (inEditMode));
            invalidRect.add( selectedNodes.getFirst().boundingBox);
          }

        }
      }

      if (event.isShiftDown() && selectedNodes.size() > 1) {
        writeStatus(selectedNodes.size() + GarverenGUIConstants.get("str__nodes_selected") +
                    GarverenGUIConstants.get("str__total_cpt_size_") + getCPTSizeForSelectedNodes() +
                    GarverenGUIConstants.get("str__total_discrete_state_space_size_") +
                    getStateSpaceSizeForSelectedNodes() + ")");
      }

      if (guiFrame != null &&
          (! (event.isShiftDown()) && event.getClickCount() % 2 == 0)) {
        if (! (aNode instanceof InstanceNode))
          guiFrame.activateNodePropertiesPane(selectedNodes.size() == 1);
        else {

          PopupNetworkMenu.PopupItem java_scoop = new PopupNetworkMenu.PopupItem();

          java_scoop.setAction(new GarverenGUIEventHandler.POPUP_MENU_Show_instance_class( (InstanceNode)
                                                              aNode,
                                                              "/icons/20px/",
                                                              java_scoop));
          java_scoop.doClick();
        }
      }

     if (cornerPoint == -1) {
        setCursor(moveCursor);
     } else {
        switch (cornerPoint) {
        case 0:
          setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
          break;
        case 1:
          setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
          break;
        case 2:
          setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
          break;
        case 3:
          setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
          break;
        }
      }
    } else {

      // A double click on empty space opens the network properties and skips link selection.
      if (guiFrame != null && event.getClickCount() % 2 == 0) {

        guiFrame.activateNetworkPropertiesPane();

      } else {
        Link clicked_link = whichLink(event.getPoint());
        // Nodes stay selected only when Shift is held and no link is under the pointer, or when
        // the press hit an image that was already selected.
        if (! (selectedNodes.isEmpty())) {
          // if shift then do not deselect nodes if link was clicked
            if (! (event.isShiftDown()) || clicked_link != null) {
          	if (clearPreviousImages || ! (imageSelected))
                	invalidRect.add(deselectNodes(null));
                }
        
        }
        // link_clicked is null when no control point of a selected link was hit, so a fresh link
        // selection is allowed.
        if (clicked_link != null && link_clicked == null) {

          // select link if not at collapsed node
          if (clicked_link.atCollapsedNode() == false) {
            clicked_link.select();
            if (event.isShiftDown() == false)
              selectedLinks.clear();
            selectedLinks.add(clicked_link);
            invalidRect.add(clicked_link.getBoundingBox());

            // Outside edit mode, a link between two discrete chance nodes shows their mutual
            // information, taken from the domain nodes held by beliefBars. If computing it throws,
            // no status is written.
            if (! (inEditMode) &&
                clicked_link.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode &&
                clicked_link.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode) {
              COM.garveren.HAPI.DiscreteChanceNode parent =
                  (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(clicked_link.parent.getAPINode());

              COM.garveren.HAPI.DiscreteChanceNode child =
                  (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(clicked_link.child.getAPINode());
              try {
                double mi = parent.getMutualInformation(child);
                String par = GarverenGUIUtils.getNodeTitle(parent);
                String cld = GarverenGUIUtils.getNodeTitle(child);
                writeStatus(clicked_link.getDescription() +
                    GarverenGUIConstants.get("str__selected__i_") + par + ", " + cld +
                    GarverenGUIConstants.get("str__evidence__") +
                    GarverenGUIUtils.printDouble(mi, guiFrame.preferences.precision) + " )");
              } catch (ExceptionGarveren ex) {}
            } else
              writeStatus(clicked_link.getDescription() +
                          GarverenGUIConstants.get("str__selected"));

          } else {
            writeErrorStatus(GarverenGUIConstants.get(
                "CANT_SELECT_LINK_AT_COLLAPSED_NODE"));

            // Keeps the error message from being wiped by clearStatus below.
            report = false;

          }
        }
      }
    }

    mousePressedAt.setLocation(event.getPoint());
    if (report == true && selectedNodes.size() == 0 &&
        selectedLinks.size() == 0) {
      clearStatus();
    }

    // The rectangle starts as the bare press point with width 0, so width 0 means nothing was
    // added and there is nothing to repaint.
    if (invalidRect.width == 0)
      return null;

    return invalidRect;
  }

  protected void updateTableNodesList() throws ExceptionGarveren {
    for (Node n : nodeList) {
      n.updateTableNodeNames();
    }

  }

  /**
   * Create a discrete chance node after a user clicked with the mouse.
   *
   * @param e mouse event.
   *
   * @return invalid rectangle.
   *
   */
  private Rectangle createDiscreteChanceNode(MouseEvent e) throws
      ExceptionGarveren {
    String name = "C" + getNodeId("C");
    try {
      DiscreteChanceNode node = new DiscreteChanceNode(this, e.getPoint(),
                                                       name);
      if (snapToGrid)
        node.snapTo(grid);
      // Table node names are updated before the new node joins nodeList. Unlike the sibling
      // methods, this one catches its own errors and returns null.
      updateTableNodesList();
      nodeList.add(node);
      writeStatus(GarverenGUIConstants.get("str_discrete_chance_node_") +
                  node.name + GarverenGUIConstants.get("str__created"));
      isEmpty(false);
      return node.boundingBox;
    } catch (Exception ex) {
      new GarverenGUIError(ex);
      return null;
    }
  }

  private Rectangle createTemporalChanceNode(MouseEvent e, Node original_node) {

      setEditMode(0, e.getPoint());

    try {
      
      COM.garveren.HAPI.Node apiNode = original_node.getAPINode();

      COM.garveren.HAPI.Node newAPINode = apiNode.createTemporalClone();
      newAPINode.setPosition(e.getPoint());

      String newName = "T_" + apiNode.getName();
      boolean notSet = true;
      // setName is retried with an extra underscore until it is accepted, e.g. T_A, then T_A_,
      // then T_A__.
      while (notSet) {
        try {
          newAPINode.setName(newName);
          notSet = false;
        } catch (ExceptionGarveren ee) {
          newName += "_";
        }
      }

      String newLabel = apiNode.getLabel();
      // An empty label stays empty instead of becoming just "T_".
      if (newLabel.length() != 0)
        newAPINode.setLabel("T_" + newLabel);

      Node node = null;

      // Any clone that is not discrete is cast as continuous.
      if (newAPINode instanceof COM.garveren.HAPI.DiscreteChanceNode)
        node = new DiscreteChanceNode(this,
                                          (COM.garveren.HAPI.DiscreteChanceNode)
                                          newAPINode);
      else
        node = new ContinuousChanceNode(this,
                                            (COM.garveren.HAPI.ContinuousChanceNode)
                                            newAPINode);


        // Dividing by the scale factor gives the size at factor 1, e.g. width 150 at factor 1.5
        // becomes 100.
        node.updateSize( (int) (original_node.width / original_node.getScaleFactor()),
                        (int) (original_node.height / original_node.getScaleFactor()));

      nodeList.add(node);
      
      if (original_node != null) {
        if (original_node != null) {
          node.setGroup(original_node.getGroupIndex());
        }

      }

      writeStatus(GarverenGUIConstants.get("str_temporal_clone_ARG_created",
                                        new String[] {node.name}));
      return node.boundingBox;

    } catch (Exception ex) {
      new GarverenGUIError(ex);
      return null;
    }

  }

  /**
   * Create a continuous chance node after a user clicked with the mouse.
   *
   * @param e mouse event.
   *
   * @return invalid rectangle.
   *
   */
  private Rectangle createContinuousChanceNode(MouseEvent e) throws
      ExceptionGarveren {
    String name = "C" + getNodeId("C");
    ContinuousChanceNode node = new ContinuousChanceNode(this, e.getPoint(),
        name);
    if (snapToGrid)
      node.snapTo(grid);
    updateTableNodesList();
    nodeList.add(node);
    writeStatus(GarverenGUIConstants.get("str_continuous_chance_node_") +
                node.name + GarverenGUIConstants.get("str__created"));
    isEmpty(false);
    return node.boundingBox;
  }

  /**
   * Create a utility node after a user clicked with the mouse.
   *
   * @param e mouse event.
   *
   * @return invalid rectangle.
   *
   */
  private Rectangle createUtilityNode(MouseEvent e) throws ExceptionGarveren {
    UtilityNode node = new UtilityNode(this, e.getPoint(), getNodeId("U"));
    if (snapToGrid)
      node.snapTo(grid);
    updateTableNodesList();
    nodeList.add(node);
    writeStatus(GarverenGUIConstants.get("str_utility_node_") +
                node.name + GarverenGUIConstants.get("str__created"));
    isEmpty(false);
    return node.boundingBox;
  }

  /**
   * Create a function node after a user clicked with the mouse.
   *
   * @param e mouse event.
   *
   * @return invalid rectangle.
   *
   */
  private Rectangle createFunctionNode(MouseEvent e) throws ExceptionGarveren {
    FunctionNode node = new FunctionNode(this, e.getPoint(), getNodeId("F"));
    if (snapToGrid)
      node.snapTo(grid);
    updateTableNodesList();
    nodeList.add(node);
    writeStatus(GarverenGUIConstants.get("str_function_node_") +
                node.name + GarverenGUIConstants.get("str__created"));
    isEmpty(false);
    return node.boundingBox;
  }

  /**
   * Create a discrete function node after a user clicked with the mouse.
   *
   * @param e mouse event.
   *
   * @return invalid rectangle.
   *
   */
  private Rectangle createDiscreteFunctionNode(MouseEvent e) throws
      ExceptionGarveren {
    DiscreteFunctionNode node = new DiscreteFunctionNode(this, e.getPoint(),
        getNodeId("DF"));
    if (snapToGrid)
      node.snapTo(grid);
    updateTableNodesList();
    nodeList.add(node);
    writeStatus(GarverenGUIConstants.get("str_discrete_function_node_") +
                node.name + GarverenGUIConstants.get("str__created"));
    isEmpty(false);
    return node.boundingBox;
  }

  /**
   * Create a decision node after a user clicked with the mouse.
   *
   * @param e mouse event.
   *
   * @return invalid rectangle.
   *
   */
  private Rectangle createDiscreteDecisionNode(MouseEvent e) throws
      ExceptionGarveren {
    String name = "D" + getNodeId("D");
    DiscreteDecisionNode node = new DiscreteDecisionNode(this, e.getPoint(),
        name);
    if (snapToGrid)
      node.snapTo(grid);
    updateTableNodesList();
    nodeList.add(node);
    writeStatus(GarverenGUIConstants.get("str_decision_node_") +
                node.name + GarverenGUIConstants.get("str__created"));
    isEmpty(false);
    return node.boundingBox;
  }

  public void UpdateImageAttributes(NetworkModel domain) {
    for (BufferedImageComponent bImage : imageComponents) {
      // indexOf returns the first match, so a component listed twice would be saved under one
      // index. The count written after it is the list size.
      bImage.saveAttributesToFile(getHome(), imageComponents.indexOf(bImage));
    }
    try {
      domain.setAttribute("HR_imagecomponent_amount", "" + imageComponents.size());
    } catch (ExceptionGarveren ex) {}
  }

  private Pair<BufferedImageComponent, Integer>
      isResizingImage(MouseEvent mouse) {
    for (BufferedImageComponent bImage : imageComponents) {
      int corner = bImage.containsCorner(mouse.getPoint());
      if (corner != - 1)
        return new Pair<BufferedImageComponent, Integer> (bImage, corner);
    }
    return null;
  }

  /**
   * imageComponents order is the hit-test order and the saved index. Selected images keep their
   * relative order, e.g. [A,B,C,D] with B and D selected becomes [A,C,B,D] to front and [B,D,A,C]
   * to back.
   */
  public void reorderImages(boolean toFront) {

    List<BufferedImageComponent> movableImages = new ArrayList<BufferedImageComponent>();
    for (BufferedImageComponent ic : imageComponents) {
      if (selectedImageComponents.contains(ic)) {
        movableImages.add(ic);
      }
    }

    if (toFront) {
      for (BufferedImageComponent movableNode : movableImages) {
        imageComponents.remove(movableNode);
        imageComponents.add(movableNode);
      }
    } else {

      // reversed so that the selected images keep their relative order at the start of the list
      Collections.reverse(movableImages);

      for (BufferedImageComponent movableNode : movableImages) {
        imageComponents.remove(movableNode);
        imageComponents.add(0, movableNode);
      }

    }

    repaint();
    UpdateImageAttributes(getHome());
  }

  public void createTextLabel(MouseEvent e) throws ExceptionGarveren
  {
  	  		
  			try
  	  		{
  	  			// The label id comes from the highest existing id. The status line below is
  	  			// written even when creation threw.
  	  			openFrameCount = getMaxTextLabelID();
	  			
	  			Font font = (new JLabel()).getFont();
	  			
	  			TextLabel ntext = new TextLabel(getHome(),openFrameCount, font,e.getX(),e.getY(), null, null, this);
	  			ntext.setText("Insert Text");
	  			ntext.setFont(getNodeFont());
	  			ntext.setLocation(e.getPoint());
	  			ntext.setVisible(true);
	
	  			if (ntext != null)
	  			{
	  				add(ntext);
	  				textLabels.add(ntext);
	  				containsUnsavedChanges(true);
	  			}
	  			
	  			
	  		}
	  		catch (Exception ex)
	  		{
	  			d.log(ex);
	  		}
	  		
	  		writeStatus(GarverenGUIConstants.get("str_textlabel_") + "created");
  	 }

  public void createImageComponent(MouseEvent e) {
    GarverenFileLoader fd = new GarverenFileLoader(GarverenFileLoader.GIF_JPG_PNG, new File(""), GarverenFileLoader.SELECT);
    if (fd.showDialog(this) == JFileChooser.APPROVE_OPTION) {

      File file = fd.getSelectedFile();
      BufferedImage img = null;
      try {
        img = ImageIO.read(file);
      } catch (Exception ex) {
        d.log(ex);
      }

      BufferedImageComponent imgComp = new BufferedImageComponent(img);

      try {
        // An encoding failure is reported, but the image is still added.
        imgComp.base64Image = Base64.encodeFromFile(file.getAbsolutePath());
      } catch (IOException ex) {
        new GarverenGUIError(ex);
      }

      imgComp.setSize(img.getWidth(),img.getHeight());

      imgComp.setLocation(e.getPoint());

      imgComp.setVisible(true);

      imageComponents.add(imgComp);

      add(imgComp);

      containsUnsavedChanges(true);

      // The image is scaled to the current zoom after it is added, and its location is recorded
      // only after scaling.
      imgComp.scale(scaleFactor,false);

      imgComp.trueCoordinates = imgComp.getLocation();

      drawImages();

      repaint();

      UpdateImageAttributes(this.getHome());

      if (e.isShiftDown()) {} else {
          setEditMode(0, e.getPoint());
      }

    }
  }

    public boolean loadTextLabels() {
        if (textLabels == null || textLabels.isEmpty()) {
            openFrameCount = 0;
            return false;
        }
        try {
            // This removes every child of the pane before the labels are re-added. An empty list
            // leaves the pane untouched, resets openFrameCount to 0 and returns false.
            this.removeAll();

            int maxId = 0;
            for (TextLabel textLabel : textLabels) {
                assert textLabel != null : "a textLabel from the NetworkPanel.textLabels collection is null, " + "this should not happen";
                if (textLabel != null) {
                    if (maxId < textLabel.getId()) {
                        maxId = textLabel.getId();
                    }

                    textLabel.setVisible(true);
                    add(textLabel);
                }
            }

            // maxId starts at 0, so non-positive ids leave openFrameCount at 0.
            openFrameCount = maxId;

        } catch (Exception e) {
            d.log(e);
            return false;
        }

        return true;
    }

    private void updateTextLabelFonts(Font f) {
        if (textLabels == null) {
            return;
        }

        for (TextLabel textLabel : textLabels) {
            assert textLabel != null : "a textLabel from the NetworkPanel.textLabels collection is null, "
                    + "this should not happen";

            if (textLabel == null) {
                continue;
            }

            Component[] components = textLabel.getContentPane().getComponents();
            for (Component component : components) {
                // This is an exact class match, so subclasses of JTextArea keep their font.
                if (component.getClass() == JTextArea.class) {
                    ((JTextArea) component).setFont(f);
                }
            }
        }
    }

    private int getNodeId(String typeName) {
        int id = 1;

        // This returns the lowest unused suffix from 1. With "C1" and "C2" present it gives 3, and
        // a gap is reused before higher numbers.
        while (getNode(typeName + id) != null) {
            id++;
        }

        return id;
    }

    /*******************************************************************/
    /* creates an instance of a (kind of) class, returns the box that  */
    /* must be repainted                                               */
    /*******************************************************************/

    private Rectangle createInstanceNode(MouseEvent event) {

        return createInstanceNode(event.getPoint());
    }


    private Rectangle createInstanceNode(Point pos) {
        InstanceNode n = new InstanceNode(this,pos, instanceNodeClass, getInstanceId());

        n.addInstanceNodeListener(instanceNodeListener);

        try {
            // A snapping failure is only reported. The node is still added at its unsnapped
            // position.
            if (snapToGrid)
                n.snapTo(grid);
        } catch (Exception e) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_snap_to_grid_") + e.getMessage());
        }

        nodeList.add(n);
        writeStatus(GarverenGUIConstants.get("str_instance_node_")+n.name+GarverenGUIConstants.get("str__created"));

        isEmpty(false);

        return n.boundingBox;
    }
    // end of createInstanceNode

    private int getInstanceId(){

        int id = 1;

        String typeName = "";

        try {
            // If getName fails, the error is shown and the search runs on bare numbers.
            typeName = instanceNodeClass.getName()+"_";
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

        while (getNode(typeName + id) != null) {
            id++;
        }

        return id;
    }



    /*******************************************************************/
    /* deselect all nodes except the given one, which is left as the   */
    /* only selected node                                              */
    /*******************************************************************/

    protected Rectangle deselectNodes(Node nOrG) {
        // A width of 0 marks the box as still empty, so the first deselected box is copied rather
        // than merged. If nothing is deselected, a 0x0 box at the origin is returned.
        Rectangle bb = new Rectangle(0, 0);

        for (Node n : selectedNodes) {
            if (n != nOrG) {
                // Get the minimum bounding box
                if (bb.width == 0)
                    bb.setBounds(n.boundingBox);
                else
                    bb.add(n.boundingBox);

                // A node with a host is moved to the front of nodeList. An input of its host gets
                // the dashed stroke on a later event-queue pass.
                if (n.host != null) {
                    nodeList.remove(n);
                    nodeList.addFirst(n);

                    if (n.host.inputs.contains(n)) {
                        SwingUtilities.invokeLater(() -> {
                            n.setStroke(HStroke.DASH_STROKE);
                        });
                    }
                }
            }
            // This also runs for nOrG, which stays selected.
            removeBorderOnMonitorOnDeselect(n);
        }

        selectedNodes.clear();
        if (nOrG != null)
            selectedNodes.add(nOrG);

        return bb;
    }

    protected void deselectNodes() {
        for (Node n : selectedNodes) {
            removeBorderOnMonitorOnDeselect(n);
        }

        selectedNodes.clear();
    }

    /*******************************************************************/
    /* deselect the link                                               */
    /*******************************************************************/

    protected void deselectLink() {
        deselectLinks();
    }

    /*******************************************************************/
    /* deselect all links                                              */
    /*******************************************************************/

    protected void deselectLinks() {
        if (selectedLinks.size() != 0) {
            for (Link s : selectedLinks)
                s.deselect();
            selectedLinks.clear();
        }
    }

    /*******************************************************************/
    /* initiate (the beginning of) a link creation                     */
    /*******************************************************************/

    protected void initLink(MouseEvent e) {
        // On a utility node, sourceNode keeps that node and no link is started from it. On an
        // instance node, the interface node under the point is used as the source.
        if ((sourceNode = whichNode(e.getPoint())) == null || sourceNode.isUtility()) {
            return;
        }
        if (sourceNode.isInstance()) {
            sourceNode = ((InstanceNode) sourceNode).getInterfaceNodeAt(e.getPoint());
        }
    }

    // end of initLink

    protected void dragNodesOrRegion(Point p, boolean shiftDrag) {
        try {
            if (dragLinkControlPointInitiated && selectedLinks.size() == 1) {
                Link slp = selectedLinks.getFirst();
                // The first drag event that is not over a control point inserts one. From then on
                // controlPointAdded makes later events move that point instead of adding more.
                if (controlPointAdded || slp.atControlPoint(p, true)) {
                    // Control points are clamped to the non-negative quadrant.
                    p.x = Math.max(p.x, 0);
                    p.y = Math.max(p.y, 0);
                    slp.updateActiveControlPoint(p);
                } else {
                    slp.addControlPoint(p);
                    controlPointAdded = true;

                    containsUnsavedChanges(true);
                }
            } else {
                // the mouse is on a text label or an image and no region is being drawn
                if ((textLabels.stream()
                        .anyMatch(textLabel -> textLabel.contains(SwingUtilities.convertPoint(NetworkPanel.this, p, textLabel)))
                        || imageComponents.stream()
                        .anyMatch(midc -> midc.contains(SwingUtilities.convertPoint(NetworkPanel.this, p, midc))))
                        && selectRegion == null) {
                    dragSelectedNodes(p, shiftDrag);
                    dragSelectedImages(p, shiftDrag);
                } else if ((selectRegion != null || ghostNodes.isEmpty() && whichNode(p) == null) && !imageDragStarted) {
                    dragRegion(p);

                } else {
                    dragSelectedNodes(p, shiftDrag);
                    dragSelectedImages(p, shiftDrag);
                }
            }
        } catch (InvalidPointException | ExceptionGarveren e) {
            new GarverenGUIError(e.getMessage());
            dragLinkControlPointInitiated = false;
            controlPointAdded = false;
            return;
        }
    }

    protected Rectangle endLinkControlPointDrag() {
        // The flags are reset even when no link is selected, and null is then returned.
        dragLinkControlPointInitiated = false;
        controlPointAdded = false;

        if (selectedLinks.isEmpty()) {
            return null;
        }

        containsUnsavedChanges(true);

        return selectedLinks.getFirst().endControlPointUpdate();
    }

    private void dragSelectedNodes(Point p, boolean shiftDrag) {
        if (ghostNodes.size() == 0) {
            Node mouseStartNode = whichNode(p);

            try {
                if (mouseStartNode == null) {
                    // The drag reference is the node's center when the drag starts on a node,
                    // otherwise the pointer itself. Shift constraints are measured from this
                    // point.
                    startingDragPoint = (Point) p.clone();
                } else {
                    startingDragPoint = new Point(
                            (int) mouseStartNode.center.x,
                            (int) mouseStartNode.center.y);
                }

                createGhostGraph(p);
            } catch (Exception e) {
                d.log(e.getMessage());
            }
        } else {
            moveGhostGraph(p, shiftDrag);
        }

        // prevPoint holds the pointer of the previous event, used for the delta when snapping is
        // off.
        prevPoint.setLocation(p);
    }

    private void dragSelectedImages(Point p, boolean shiftDrag) {
        // Setting this flag keeps dragNodesOrRegion from switching to drawing a selection region
        // partway through the drag.
        this.imageDragStarted = true;

        // The first event of a drag only records the starting locations. selectOrRelocateObjects
        // clears them so the next drag records them again.
        if (imageDragStartingPoint == null || imageStartingPoints.isEmpty()) {
            for (BufferedImageComponent midc : selectedImageComponents) {
                Point midcPoint = midc.getLocation();
                imageStartingPoints.add(midcPoint);
            }
            for (TextLabel tl : selectedTextLabels) {
                java.awt.Point tlPoint = tl.getLocation();
                textLabelStartingPoints.add(tlPoint);
            }
            imageDragStartingPoint = p;
        }
        else {
            int diffX = p.x - imageDragStartingPoint.x;
            int diffY = p.y - imageDragStartingPoint.y;

            // Images are moved from the positions recorded at the start of the drag, not from the
            // previous event. Starting at (100,50) with the pointer now at (130,45) gives diffX 30
            // and diffY -5. imageStartingPoints is indexed in the same order as
            // selectedImageComponents.
            for(BufferedImageComponent midc : selectedImageComponents) {
                int index = selectedImageComponents.indexOf(midc);
                Point oldLoc = imageStartingPoints.get(index);
                Point newLoc = new Point((int)oldLoc.getX() + diffX, (int)oldLoc.getY() + diffY);

                // A shift drag keeps only the larger of the two offsets. With diff (30,-5) the
                // image keeps its starting y.
                if (shiftDrag) {
                    if (Math.abs(diffX) > Math.abs(diffY))
                        newLoc.y = oldLoc.y;
                    else
                        newLoc.x = oldLoc.x;
                }

                // trueCoordinates is the location divided by coordinateScale. An x of 60 at scale
                // 2 stores 30.
                midc.trueCoordinates.x =(int)(newLoc.x * (1 / midc.coordinateScale));
                midc.trueCoordinates.y =(int)(newLoc.y * (1 / midc.coordinateScale));
                midc.setLocation(newLoc);
            }
            // When nodes are also selected, the labels are moved by moveGhostGraph instead, so
            // they are not moved twice.
            if (selectedNodes.isEmpty()) {
                for (TextLabel tl : selectedTextLabels) {
                    int index = selectedTextLabels.indexOf(tl);
                    java.awt.Point oldLoc = textLabelStartingPoints.get(index);
                    java.awt.Point newLoc = new java.awt.Point((int)oldLoc.getX() + diffX, (int)oldLoc.getY() + diffY);

                    if (shiftDrag) {
                        if (Math.abs(diffX) > Math.abs(diffY)) {
                            newLoc.y = oldLoc.y;
                        } else {
                            newLoc.x = oldLoc.x;
                        }
                    }
                    tl.setLocation(newLoc);
                }
            }
        }

        if (!selectedImageComponents.isEmpty()) {
            containsUnsavedChanges(true);
        }
        repaint();
    //  update changes made to coordinates, scale factor
        UpdateImageAttributes(getHome());

    } // end of method dragSelectedImages

    /** This method creates a ghost graph of the selected nodes and of the visible links
     * attached to them. If the snap to grid option is enabled, it records the given point
     * as the snap position and the ghost of the node under it as the snap target.
     *
     * @param p The point at which the drag started.
     */

    private void createGhostGraph(Point p) {
        Node m = whichNode(p);

        if (snapToGrid) {
            snapPoint.setLocation(p);
        }

        Node g;
        boolean ldone, rdone;

        // Nodes with a host are not cloned. Links reach their ghosts through getParentGhost and
        // getChildGhost.
        for (Node n : selectedNodes) {
            if (n.host != null) {
                continue;
            }

            g = (Node) n.clone();

            // A node shown as a monitor gets a placeholder shape, and its monitor's bounds are
            // kept in the tmp fields. The height comes from the monitor container when there is
            // one.
            if (!n.nodeView && !n.detachedMonitor) {
                g.shape = new Rectangle(100, 100, 200, 200);
                g.nodeView = false;
                g.tmpX = n.monitor.getBounds().getX();
                g.tmpY = n.monitor.getBounds().getY();
                g.tmpWidth = n.monitor.getBounds().getWidth();
                if (n.monitorContainer.isPresent()) {
                    g.tmpHeight = n.monitorContainer.get().getHeight();
                } else {
                    g.tmpHeight = n.monitor.getBounds().getHeight();
                }
            }
            g.setGhost(true);
            ghostNodes.add(g);

            // targetNode is set only when the node under p is selected and has no host.
            // moveGhostGraph uses it whenever snapping is on.
            if (snapToGrid && n == m) {
                targetNode = g;
            }
        }

        for (Link s : linkList) {
            if (s.isVisible()) {
                ldone = selectedNodes.contains(s.parent)
                        || selectedNodes.contains(s.parent.host);
                rdone = selectedNodes.contains(s.child)
                        || selectedNodes.contains(s.child.host);

                // A link gets a ghost when either end, or that end's host, is selected. An
                // unselected end stays the real node, so the ghost link stretches during the drag.
                if (ldone || rdone) {
                    Node gl, gr;
                    if (ldone) {
                        gl = s.parent.host != null ? s.getParentGhost(ghostNodes) : s.parent.getGhost(ghostNodes);
                    } else {
                        gl = s.parent;
                    }

                    if (rdone) {
                        gr = s.child.host != null ? s.getChildGhost(ghostNodes) : s.child.getGhost(ghostNodes);
                    } else {
                        gr = s.child;
                    }
                    ghostLinks.add(new Link(gl, gr, s));
                }
            }
        }
    } // end of createGhostGraph

    /**
     * The point is rounded to the nearest multiple of the grid size on each axis. With gridWidth
     * 20, x 37 gives 1.85, which rounds to 2, so x becomes 40. An x of -9 gives 0.
     */
    protected Point nearestGridPoint(Point p) {
        float xg = (float)gridWidth;
        float yg = (float)gridHeight;

        // find nearest grid point
        return new Point(Math.round(Math.round(p.x / xg)*xg), 
                Math.round(Math.round(p.y / yg)*yg));
    }

    private void moveGhostGraph(Point p, boolean shiftKeyDown) {
        int dx = 0, dy = 0;
        if (snapToGrid) {
            // snapPoint contains last snap point

            Point newPoint = new Point(
                    (int)targetNode.center.x + (p.x - snapPoint.x),
                    (int)targetNode.center.y + (p.y - snapPoint.y));

            if (shiftKeyDown) {
                if (Math.abs(newPoint.x - startingDragPoint.x) > Math.abs(newPoint.y - startingDragPoint.y)) {
                    newPoint.setLocation(newPoint.x, startingDragPoint.y);
                } else {
                    newPoint.setLocation(startingDragPoint.x, newPoint.y);
                }
            }

            Point gp = nearestGridPoint(newPoint);
            if (gp.equals(targetNode.nearestGridPoint(grid))) {
                dx = 0;
                dy = 0;
            } else {
                dx =(int)(gp.x - targetNode.center.x);
                dy =(int)(gp.y - targetNode.center.y);
                snapPoint.setLocation(gp);
            }
        } else {
            // This changes the caller's point. dragSelectedNodes then stores the constrained point
            // in prevPoint.
            if (shiftKeyDown) {
                if (Math.abs(startingDragPoint.x - p.x) > Math.abs(startingDragPoint.y - p.y)) {
                    p.y = startingDragPoint.y;
                } else {
                    p.x = startingDragPoint.x;
                }
            }
            dx = p.x - prevPoint.x;
            dy = p.y - prevPoint.y;
        }

        // If any ghost would cross the left or top edge, that axis is zeroed for the whole group,
        // so the ghosts keep their relative layout.
        for (Node n : ghostNodes) {
            if (n.x + dx < 0) {
                dx = 0;
            }
            if (n.y + dy < 0) {
                dy = 0;
            }
        }

        for (Link s : ghostLinks) {
            if (s.child.isGhost && s.parent.isGhost) {
                Rectangle sb = s.getBoundingBox();
                if (sb.x + dx < 0) {
                    dx = 0;
                }
                if (sb.y + dy < 0) {
                    dy = 0;
                }
            }
        }

        // While the pointer is left of or above the panel, moves further right or down are
        // suppressed, so the ghosts do not run ahead of the pointer when it comes back.
        if (dx > 0 && p.x < 0) {
            dx = 0;
        }
        if (dy > 0 && p.y < 0) {
            dy = 0;
        }

        for (TextLabel tl : selectedTextLabels) {
            tl.setLocation(tl.getX() + dx, tl.getY() + dy);
        }

        boolean errorDone = false;

        // Every ghost is still moved after a failure, but only the first error is reported.
        for (Node g : ghostNodes) {
            try {
                g.move(dx, dy);
            } catch (Exception ex) {
                if (!errorDone)
                    new GarverenGUIError(ex);

                errorDone = true;
            }
        }

        // Links with an end still in nodeList are recomputed from their ends' positions. The
        // others have both ends moved by the same delta and are just translated.
        for (Link s : ghostLinks) {
            if (nodeList.contains(s.parent) 
                    || nodeList.contains(s.parent.host) 
                    || nodeList.contains(s.child)
                    || nodeList.contains(s.child.host)) {
                s.computePoints();
            } else {
                s.move(dx, dy);
            }
        }

    } // end of moveGhostGraph

    /**
     * The rectangle is normalized so width and height are never negative. Pressing at (50,80) and
     * dragging to (20,100) gives (20,80,30,20).
     */
    private void dragRegion(Point p) {

        int x = mousePressedAt.x,
                y = mousePressedAt.y,
                newX = p.x,
                newY = p.y,
                rx = Math.min(x, newX),
                ry = Math.min(y, newY),
                rw = Math.abs(x - newX),
                rh = Math.abs(y - newY);

        if (selectRegion == null) {
            selectRegion = new SelectRegion(rx, ry, rw, rh);
        } else {
            selectRegion.setBounds(rx, ry, rw, rh);
        }

    }

    protected Rectangle selectOrRelocateObjects(Point p) {
        // The next image drag records fresh starting positions.
        imageStartingPoints.clear();
        textLabelStartingPoints.clear();
        imageDragStartingPoint = null;

        // A pending region selection takes priority over relocating dragged nodes.
        if (selectRegion != null) {
            selectOrDeselectTextLabelsInRegion(p);
            selectOrDeselectImagesInRegion(p);
            return selectOrDeselectNodesInRegion(p);
        }

        repaint();

        if (!ghostNodes.isEmpty()) {
            return relocateSelectedNodes();
        }

        return null;
    }

    private Rectangle selectOrDeselectNodesInRegion(Point p) {

        int x = mousePressedAt.x,
                y = mousePressedAt.y,
                newX = p.x,
                newY = p.y,
                rx = Math.min(x, newX),
                ry = Math.min(y, newY),
                rw = Math.abs(x - newX),
                rh = Math.abs(y - newY);

        selectRegion.setBounds(rx, ry, rw, rh);
        Rectangle bounds = new Rectangle(selectRegion.getBoundingBox());

        LinkedList<Node> nodes = new LinkedList<Node>();

        // For nodes shown as nodes, the returned area takes in every node's box, including nodes
        // outside the region. Monitors count only when they intersect the region, and detached
        // monitors are never picked.
        for (Node n : nodeList) {
            if (n.nodeView) {
                if (n.intersects(rx, ry, rw, rh)) {
                    nodes.add(n);
                }
                bounds.add(n.boundingBox);

            } else if (n.monitorContainer.isPresent() && !n.detachedMonitor) {
                if (n.monitorContainer.get().getBounds().intersects(rx, ry, rw, rh)) {
                    nodes.add(n);
                    bounds.add(n.boundingBox);
                }

            } else if (!n.detachedMonitor) {
                if (n.monitor.getBounds().intersects(rx, ry, rw, rh)) {
                    nodes.add(n);
                    bounds.add(n.boundingBox);
                }
            }
        }

        // Only nodes that would become selected count toward the confirmation threshold.
        int newNodeCount = 0;
        for (Node n : nodes) {
            if (!n.isSelected()) {
                ++newNodeCount;
            }
        }

        if (inEditMode) {
            if (!confirmNodeSelection(newNodeCount, selectedNodes.size() > 0)) {
                // When the user declines, the region is dropped and nothing is toggled, but the
                // area is still returned for repainting.
                selectRegion = null;
                updateButtonAndMenuStates();
                return bounds;
            }
        }

        // Region selection toggles: nodes already selected are deselected.
        for (Node n : nodes) {
            if (n.isSelected()) { // node is already selected
                selectedNodes.remove(n);
                removeBorderOnMonitorOnDeselect(n);
            } else {
                selectedNodes.add(n);
                addBorderToMonitorOnSelect(n, false);
            }
        }

        int selectedSize;

        if ((selectedSize = selectedNodes.size()) == 0) {
            clearStatus();
        } else if (selectedSize == 1) {
            selectedNodes.getFirst().reportSelection(!inEditMode);
        } else {
            writeStatus(selectedSize +
                    GarverenGUIConstants.get("str__nodes_selected") +
                    GarverenGUIConstants.get("str__total_cpt_size_") +
                    getCPTSizeForSelectedNodes() +
                    GarverenGUIConstants.get("str__total_discrete_state_space_size_") +
                    getStateSpaceSizeForSelectedNodes() + ")");
        }

        selectRegion = null;
        updateButtonAndMenuStates();

        return bounds;
    }

    /*******************************************************************/
    /* Ask the user to confirm when many nodes are about to be         */
    /* selected                                                        */
    /*******************************************************************/
    protected boolean confirmNodeSelection(int numberNewNodes) {
        // This overload counts the selection as coming from a region update. That matters for the
        // table dialog when tables are hidden.
        return confirmNodeSelection(numberNewNodes,true,false);
    }

    /*******************************************************************/
    /* Ask the user to confirm when many nodes are about to be         */
    /* selected                                                        */
    /*******************************************************************/
    protected boolean confirmNodeSelection(int numberNewNodes, boolean selectTabReleased)
    {
        return confirmNodeSelection(numberNewNodes, false, selectTabReleased);
    }

    /*******************************************************************/
    /* Ask the user to confirm when many nodes are about to be         */
    /* selected, for tables in edit mode and monitors otherwise        */
    /*******************************************************************/
    private boolean confirmNodeSelection(int numberNewNodes, boolean updatedSelectedNodesWithRegion, boolean selectTabReleased)
    {
        if (inEditMode)
            return confirmDisplayOfCPTs(numberNewNodes,updatedSelectedNodesWithRegion, selectTabReleased);
        else
            return confirmDisplayOfMonitors(numberNewNodes, selectTabReleased);
    }

    /*******************************************************************/
    /* Show an user confirmation if the number of selected node is     */
    /* larger than 10 and tables are to be shown                       */
    /*******************************************************************/
    private boolean confirmDisplayOfCPTs(int numberNewNodes, boolean updatedSelectedNodesWithRegion, boolean selectTabReleased) {
        // The dialog is shown only when node_table_connection_mode is 0. The threshold is strict:
        // 11 new nodes ask, 10 do not.
        if (Garveren.mainFrame.preferences.node_table_connection_mode == 0)
            if (((showTables || updatedSelectedNodesWithRegion) && (numberNewNodes > 10))) {
                if (JOptionPane.showConfirmDialog(
                        projectFrame,
                        GarverenGUIConstants.get("SHOW_TABLES_Confirm_message1") +
                                numberNewNodes +
                                (selectTabReleased?GarverenGUIConstants.get("SHOW_TABLES_Confirm_message3"):GarverenGUIConstants.get("SHOW_TABLES_Confirm_message2")),
                        GarverenGUIConstants.get("SHOW_TABLES_Confirm"),
                        JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                    return false;
            }
        return true;
    }

    /*******************************************************************/
    /* Show an user confirmation if the number of selected node is     */
    /* larger than 25 while in the monitors (run) mode                 */
    /*******************************************************************/
    private boolean confirmDisplayOfMonitors(int numberNewNodes, boolean selectTabReleased) {
        // Strictly more than 25, so 26 new monitors ask and 25 do not. Only an explicit No
        // cancels.
        if (numberNewNodes > 25) {
            if (JOptionPane.showConfirmDialog(
                    projectFrame,
                    GarverenGUIConstants.get("SHOW_MONITORS_Confirm_message1") +
                            numberNewNodes +
                            (selectTabReleased?
                                    GarverenGUIConstants.get("SHOW_MONITORS_Confirm_message3"):GarverenGUIConstants.get("SHOW_MONITORS_Confirm_message2")),
                    GarverenGUIConstants.get("SHOW_MONITORS_Confirm"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                return false;
        }
        return true;
    }

    private void selectOrDeselectTextLabelsInRegion(Point p) {
        int x = mousePressedAt.x;
        int y = mousePressedAt.y;
        int newX = p.x;
        int newY = p.y;
        int rx = Math.min(x, newX);
        int ry = Math.min(y, newY);
        int rw = Math.abs(x - newX);
        int rh = Math.abs(y - newY);

        try {
            for (TextLabel tl : textLabels) {
                assert tl != null : "a textLabel from the NetworkPanel.textLabels collection is null, " + "this should not happen";
                if (tl == null) {
                    continue;
                }

                // Labels toggle like nodes. If an exception is thrown, labels handled before it
                // keep their new state.
                if (tl.intersects(rx, ry, rw, rh)) {
                    if (tl.isActive()) {
                        selectedTextLabels.remove(tl);
                        tl.setActive(false);
                        tl.enableBorder(false);
                        tl.setSelected(false);
                    } else {
                        selectedTextLabels.add(tl);
                        tl.setActive(true);
                        tl.enableBorder(true);
                        tl.setSelected(true);
                    }
                }
            }
        } catch (Exception ex) {
            d.log(ex);
        }
    }
    // end of selectOrDeselectTextLabelsInRegion

  /**
   * Exception used internally to signal that two nodes to be linked are inconsistent.
   */
  private class ExceptionInconsistentNodes extends Exception {
  };

  /**
   * Toggles the selection of all images intersecting the region spanned by {@link #mousePressedAt} and the given point.
   */
  private void selectOrDeselectImagesInRegion(Point endPoint) {
    int startX, startY, startWidth, startHeight;

    // Example: pressed at (100,80) and released at (40,120) gives width 60, height 40 and top-left
    // corner (40,80).
    startX = mousePressedAt.x;
    startY = mousePressedAt.y;
    // Compute a positive width, as coordinates may be given counter to normal (right to left)
    // and similarly a positive height (top to bottom)
    startWidth = Math.abs(startX - endPoint.x);
    startHeight = Math.abs(startY - endPoint.y);
    // Now compute the actual (upper left) top point
    startX = Math.min(startX, endPoint.x);
    startY = Math.min(startY, endPoint.y);
    
    try {
      List<BufferedImageComponent> imagesToBeRemoved = new ArrayList<>(), imagesToBeAdded = new ArrayList<>();

      // Each intersecting image flips its selection state, so dragging twice over the same image
      // deselects it. The border always follows the active flag.
      for (BufferedImageComponent bic : imageComponents) {
        assert bic != null
            : "a bufferedImageComponent from the " + "NetworkPanel.textLabels collection is null, this should not happen";
        if (new Rectangle(bic.getX(), bic.getY(), bic.getWidth(), bic.getHeight()).intersects(startX, startY, startWidth,
            startHeight)) {
          if (bic.active) {
            imagesToBeRemoved.add(bic);
            bic.active = false;
            bic.enableBorder(false);
          } else {
            imagesToBeAdded.add(bic);
            bic.active = true;
            bic.enableBorder(true);
          }
        }
      }
      // Exceptions are logged, so a failure leaves the selection partly updated.
      selectedImageComponents.removeAll(imagesToBeRemoved);
      selectedImageComponents.addAll(imagesToBeAdded);
    } catch (Exception e) {
      d.log(e);
    }
  }

  /**
   * <i>Relocates</i> selected nodes to the positions of their ghost nodes.
   * Invokes relocation of nodes, monitors, and links.
   * @return Collective bounding box before and after placement of nodes.
   */
  private Rectangle relocateSelectedNodes() {
    int breakOnException = 0;
    String nodeList = "";

    // The box is taken before and after the move, and the union is returned so that both the old
    // and the new positions get repainted.
    Rectangle repaintArea = computeBoundingBoxForSelectedNodes();
    if (ghostLinks.size() > 0) {
      repaintArea.add(computeBoundingBoxForSelectedLinks());
    }

    // Each ghost refers to its real node through cloneOf, and the real node is moved to the
    // ghost's center.
    for (Node ghost : ghostNodes) {
      try {
        Node n = ghost.cloneOf;
        n.moveTo(ghost.center.x, ghost.center.y);
        // An attached monitor is centred on the new node center. Example: center (200,150) with an
        // 80x40 monitor puts its corner at (160,130). A monitor container, if present, is moved
        // instead of the monitor.
        if (! n.nodeView && n.monitor != null && (! n.detachedMonitor)) {
          if (n.monitorContainer.isEmpty()) {
            n.setMonitorLocation(new Point((int) ghost.center.x - n.monitor.getWidth() / 2,
                                              (int) ghost.center.y - n.monitor.getHeight() / 2));
          }
          else {
            if (! n.detachedMonitor) {
              // Move the monitor container along with the node
              n.monitorContainer.get().setLocation(
                      new Point((int) ghost.center.x - n.monitorContainer.get().getWidth() / 2,
                                    (int) ghost.center.y - n.monitorContainer.get().getHeight() / 2));
            }
          }
        }
        n.storePosition();
        nodeList += " " + n.getName();
      } catch (Exception e) {
        if (breakOnException == 0) {
          new GarverenGUIError(e);
        }
        breakOnException = 0;
      }
    }

    // Links are recomputed only after every node has moved, so both ends of a link between two
    // selected nodes are at their new places.
    relocateLinksForSelectedNodes();
    // Union previous and new bounding box
    repaintArea.add(computeBoundingBoxForSelectedNodes());
    if (ghostLinks.size() > 0) {
      repaintArea.add(computeBoundingBoxForSelectedLinks());
    }
    // The ghosts are dropped here so the next drag starts with empty ghost lists.
    ghostNodes.clear();
    ghostLinks.clear();
    containsUnsavedChanges(true);
    // The count comes from the selection, not the ghosts. The names come from the ghosts that
    // moved without error.
    int nofnodes = selectedNodes.size();
    if (nofnodes == 1) {
      writeStatus(GarverenGUIConstants.get("str_node") + nodeList + GarverenGUIConstants.get("str__relocated"));
    } else {
      writeStatus(nofnodes + GarverenGUIConstants.get("str__nodes") + nodeList + GarverenGUIConstants.get("str__relocated"));
    }
    return repaintArea;
  }

  /**
   * Invokes {@link Link#computePoints()} on each link attached to a node in selection. 
   * Used for placement of links when performing relocation (drag gesture).
   */
  private void relocateLinksForSelectedNodes() {
      for (Link link : linkList) {
        // The host checks also catch links to interface nodes of a moved instance node.
        if (selectedNodes.contains(link.parent) || selectedNodes.contains(link.parent.host)
                || selectedNodes.contains(link.child.host) || selectedNodes.contains(link.child)) {
          link.computePoints();
        }
      }
      // Ghost links hand their points back to the real links they clone.
      for (Link ghostLink : ghostLinks) {
        ghostLink.cloneOf.setPoints(ghostLink);
      }
  }

  /**
   * Updates all link points in the <i>complete</i> {@link #linkList} collection by invoking 
   * {@link Link#computePoints()}.
   */
  protected void relocateLinks() {
    for (Link link : linkList) {
      link.computePoints();
    }
  }

  protected Rectangle getBoundingBoxForSelectedNodes() {
    return computeBoundingBoxForSelectedNodes();
  }

  /**
   * A block of calculated points within which all selected nodes fall, including the nodes at the other end of
   * links that connect to exactly one selected node.
   * @return The collective bounding box of all selected nodes and their linked neighbours.
   */
  private Rectangle computeBoundingBoxForSelectedNodes() {
    // An empty selection yields an empty rectangle at the origin.
    if (selectedNodes.size() == 0) {
      return new Rectangle();
    }
    Rectangle selectedNodesBoundingBox = null;

    // nodes
    for (Node n : selectedNodes) {
      if (selectedNodesBoundingBox == null) { // set to original size
        selectedNodesBoundingBox = new Rectangle(n.boundingBox);
      } else { // add sizes together
        selectedNodesBoundingBox.add(n.boundingBox);
      }
    }

    // links
    for (Link link : linkList) {
      boolean _parent = selectedNodes.contains(link.parent) || selectedNodes.contains(link.parent.host);
      boolean _child = selectedNodes.contains(link.child) || selectedNodes.contains(link.child.host);
      // A link with only one selected end stretches to an unselected node. That node's box, or its
      // host's box for an instance member, is added so the stretched link is covered.
      if (_parent != _child) { // If only one end of the link is selected
        if (_parent) {
          if (link.child.host == null) { // plain node
            selectedNodesBoundingBox.add(link.child.boundingBox);
          } else { // instance host
            selectedNodesBoundingBox.add(link.child.host.boundingBox);
          }
        } else { // _child is selected
          if (link.parent.host == null) { // plain node
            selectedNodesBoundingBox.add(link.parent.boundingBox);
          } else { // instance host
            selectedNodesBoundingBox.add(link.parent.host.boundingBox);
          }
        }
      }
    }
    return selectedNodesBoundingBox;
  }

  /**
   * This method computes and returns the collective bounding box of all links.
   * @return The collective bounding box of all links.
   */
  private Rectangle computeBoundingBoxForSelectedLinks() {
    // Covers every link in linkList. Returns null when linkList is empty.
    Rectangle selectedLinksBoundingBox = null;
    // links
    for (Link link : linkList) {
      if (selectedLinksBoundingBox == null) { // set to original size
        selectedLinksBoundingBox = link.getBoundingBox();
      } else { // add sizes together
        selectedLinksBoundingBox.add(link.getBoundingBox());
      }
    }
    return selectedLinksBoundingBox;
  }
  
  /**
   * This gives us a block of calculated points within which all nodes, links, text labels and, if enabled,
   * monitors fall.
   * @return a Rectangle containing all nodes, links, text labels and included monitors
   */
  protected Rectangle getBoundingBox() {
      return computeBoundingBox(false, false);
  }
  
  /**
   * This gives us a rectangle which tightly contains all nodes, links, text labels and included monitors.
   * If startAtOrigin is true, the origin is always contained in the rectangle.
   * @param startAtOrigin Defines if the origin should be included
   * @return the tight bounding box
   */
  protected Rectangle getTightBoundingBox(boolean startAtOrigin) {
      return computeBoundingBox(startAtOrigin, true);
  }
  
  /**
   * Computes the bounding box without forcing the origin to be included.
   * @see #getBoundingBox()
   * @return Smallest <i>Rectangle</i> in which all nodes, links, text labels and included monitors are contained.
   */
  Rectangle computeBoundingBox() {
    return computeBoundingBox(false, false);
  }
  /**
   * Compute bounding box for the panel, i.e., a rectangle within which all nodes, monitors, links and text labels
   * are contained.
   * @param startAtOrigin   signals that the rectangle should include the origin.
   * @param includeBounds   passed on to {@link Node#getBoundingBox(boolean)}
   * @return smallest rectangle enclosing all bounds
   */
  private Rectangle computeBoundingBox(boolean startAtOrigin, boolean includeBounds) {
    int leftBorder = 0, upperBorder = 0, rightBorder = 0, lowerBorder = 0;
    if (nodeList.size() == 0) {
      return new Rectangle();
    }
    // unless starting at the origin, the bounds start with the first node
    Rectangle bounds = startAtOrigin ? new Rectangle(leftBorder, upperBorder, rightBorder, lowerBorder)
                                : new Rectangle(nodeList.getFirst().getBoundingBox(includeBounds));
    // add all nodes
    for (Node node : nodeList) {
      bounds.add(node.getBoundingBox(includeBounds));
      // Monitors count only when includeMonitors is set and the monitor is visible.
      if (includeMonitors && node.monitor != null && node.monitor.isVisible()) {
          bounds.add(node.monitor.getBounds());
      }
    }

    for (Link link : linkList) {
      bounds.add(link.getBoundingBox());
    }
    // add all text labels
    for (TextLabel textLabel : textLabels) {
      assert textLabel != null
          : "a textLabel from the " + "NetworkPanel.textLabels collection is null, this should not happen";
      if (textLabel != null) {
        bounds.add(textLabel.getBoundingBox());
      }
    }
    // add monitors of instance members
    if (includeMonitors) {
      for (Node node : secretListOfInstanceMembers) {
        if (node.monitor != null && node.monitor.isVisible()) {
            bounds.add(node.monitor.getBounds());
        }
      }
    }
    return bounds;
  }
  
  /**
   * Creates a ghost link from the source node, or moves the end of the existing one, while dragging.
   * @param pointerPosition current position of the pointer
   * @return <tt>true</tt> if a link is being dragged and <tt>false</tt> otherwise
   */
  protected boolean dragLink(Point pointerPosition) {
    if (sourceNode == null)
        return false;

    // The first call creates the ghost link and later calls only move its end. The method never
    // holds more than one ghost link.
    if (ghostLinks.size() == 0) {
      ghostLinks.add(new Link(sourceNode, pointerPosition));
    } else {
      ghostLinks.getFirst().setEnd(pointerPosition);
    }
    return true;
  }

  /**
   * Create one link from the source node to the node at the given location, replacing the ghost link.
   * @param location point where the link gesture ended
   * @return bounding box of the new link and its end nodes, the ghost link's bounding box if no link was created,
   *         or <code>null</code> if no link was being dragged
   */
  public Rectangle createLink(Point location) throws ExceptionGarveren {
    if (sourceNode == null || ghostLinks.size() < 1) {
      clearStatus();
      return null;
    }
    Link ghostLink = ghostLinks.getFirst();
    // The ghost is removed before any check, so every return path below ends the gesture.
    // Returning the ghost's box lets the caller repaint where it was drawn.
    ghostLinks.clear(); 
    Node targetNode = whichNode(location);

    // The attribute is read on the node under the pointer, before an instance node is resolved to
    // its interface node.
    if (targetNode != null && targetNode.getAPINode().getAttribute("HR_CDVT_parent") != null) {
      // nodes carrying the HR_CDVT_parent attribute cannot be linked to
      clearStatus();
      return ghostLink.getBoundingBox();
    }
    if (targetNode != null && targetNode.isInstance()) {
      targetNode = ((InstanceNode) targetNode).getInterfaceNodeAt(location); // returns the interface node, not the host
    }
    // no node at the location
    if (targetNode == null) {
      clearStatus();
      return ghostLink.getBoundingBox();
    }

    // a link from source to target must not close a directed cycle
    if ((targetNode.host == null ? targetNode : targetNode.host)
        .directedPath(sourceNode.host == null ? sourceNode : sourceNode.host)) {
      writeErrorStatus(GarverenGUIConstants.get("str_cannot_create_linke_introduce_directed_cycle"));
      return ghostLink.getBoundingBox();
    }

    Link link = new Link(sourceNode, targetNode, scaleFactor);

    // Collects warnings appended to the status line when the link is still created.
    String warnings = "";
    try {
      if (targetNode.host != null) { // instance member
        // first check for inconsistency
        boolean checkConsistency = true;
        try{
          String attribute = home.getAttribute("HR_OOBN_CheckConsistency");
          // Only a value other than "1" disables the check and turns an inconsistency into a
          // warning. If the attribute is missing or unreadable, the check stays on.
          if (attribute != null && ! attribute.equals("1")) {
            checkConsistency = false;
          }
        } catch (Exception e) {
          // attribute could not be read -> checkConsistency stays true
        }
        if (! sourceNode.consistentWith(targetNode)) { // direction implicit (from source to destination!)
          if (checkConsistency) {
            throw new ExceptionInconsistentNodes();
          } else {
            warnings += GarverenGUIConstants.get("str__warning_nodes_are_incompatible");
          }
        }
        // an input that is already bound cannot be bound again
        if (((COM.garveren.HAPI.InstanceNode) targetNode.host.getAPINode()).getInput(targetNode.getAPINode()) != null) {
          throw new ExceptionCyclicNetwork();
        }
        // if all is clear, we link
        ((COM.garveren.HAPI.InstanceNode) targetNode.host.getAPINode())
            .setInput(targetNode.getAPINode(), sourceNode.getAPINode());          
      } else {
        // for plain nodes, refuse a link that already exists
        if (targetNode.getAPINode().getParents().contains(sourceNode.getAPINode())) {
          throw new ExceptionCyclicNetwork();
        }
        targetNode.getAPINode().addParent(sourceNode.getAPINode());
      }
    } catch (ExceptionInconsistentNodes e) {
      // No status is written when the types match and the source is not discrete.
      if (sourceNode.type != targetNode.type) {
        writeErrorStatus(GarverenGUIConstants.get("BINDING_INCONSISTENT_TYPE"));
      } else if (sourceNode.isDiscrete()) {
        writeErrorStatus(GarverenGUIConstants.get("BINDING_STRONGLY_INCONSISTENT"));
      }
      return ghostLink.getBoundingBox();
    } catch (ExceptionCyclicNetwork e) {
      writeErrorStatus(GarverenGUIConstants.get("str_already_connected"));
      return ghostLink.getBoundingBox();
    } catch (ExceptionCyclicFunctionalDependency e) { 
      writeErrorStatus(GarverenGUIConstants.get("str_cyclic_functional_dependency"));
      return ghostLink.getBoundingBox();
    } catch (ExceptionFunctionalDependency e) {
      writeErrorStatus(GarverenGUIConstants.get("str_functional_dependency"));
      return ghostLink.getBoundingBox();
    } catch (ExceptionUsage e) {
      writeErrorStatus(GarverenGUIConstants.get("str_illegal_link"));
      return ghostLink.getBoundingBox();
    } catch (ExceptionMemory e) {
      writeErrorStatus(GarverenGUIConstants.get("str_garveren_ran_out_of_memory_most_likely_cause_node_table_too_large"));
      return ghostLink.getBoundingBox();
    } catch (ExceptionGarveren e) {
      // Catch any remaining exceptions we have not explicitly accounted for
      new GarverenGUIError(e);
      return ghostLink.getBoundingBox();
    }
    
    
    // Links and connections inside instances are not part of the panels nodelist, we have to consider host node
    Rectangle typeBoundingBox = new Rectangle(link.getBoundingBox());

    if (sourceNode.host == null) {
      typeBoundingBox.add(sourceNode.boundingBox);
    } else {
      typeBoundingBox.add(sourceNode.host.boundingBox);
    }
    if (targetNode.host == null) {
      typeBoundingBox.add(targetNode.boundingBox);
    } else {
      typeBoundingBox.add(targetNode.host.boundingBox);
    }

    // Only a plain target had a parent added to its own table.
    if (targetNode.host == null) {
      targetNode.updateTable(showTables);
    }
    
    writeStatus(link.getDescription() + GarverenGUIConstants.get("str__created_model_size_") + getModelSize() + ")" + warnings);
    // The link is added to the GUI list only after the model accepted it.
    linkList.add(link);
    containsUnsavedChanges(true);
    setContainsUncompiledChanges(true);
    return typeBoundingBox;
  }

  protected void removeDeletedLinks() throws ExceptionGarveren {
    Rectangle boundingBox = null;
    try {
      for (Link link : linkList) {
      }
      writeStatus(GarverenGUIConstants.get("str_model_minimalized"));
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
    repaintRectangle(boundingBox);
  }

  /**
   * Deletes the selected text labels and images, and then either the selected links or, if no links are
   * selected, the selected nodes.
   */
  protected void deleteSelectedObjects() throws ExceptionGarveren {
    if (! inEditMode) {
      return;
    }
    deleteInProgress = true;

    if (selectedTextLabels.size() != 0)
      deleteSelectedTextLabels();
    if (selectedImageComponents.size() != 0)
      deleteSelectedImages();
    // Selected links take precedence. When any link is selected, no nodes are deleted in this
    // call.
    if (selectedLinks.size() != 0)
      deleteSelectedLinks();
    else
      deleteSelectedNodes(false);
    deleteInProgress = false;
    updateButtonAndMenuStates();
    
  }

  /**
   * Removes all selected links from the panel (no prompt is shown).
   */
  protected void deleteSelectedLinks() {
    if (! inEditMode) {
      return;
    }
    Rectangle boundingBox = null;
    // Each kill returns the area to repaint. The box stays null when nothing is selected.
    try { // we need to add linkBoundingBox, so we cannot use the removeAll trick.
      for (Link link : selectedLinks) {
        linkList.remove(link);
        if (boundingBox == null) {
          boundingBox = link.kill();
        } else {
          boundingBox.add(link.kill());
        }
      }
      containsUnsavedChanges(true);
      setContainsUncompiledChanges(true);
      // The plural suffix is chosen before the selection is cleared below.
      writeStatus(GarverenGUIConstants.get("str_link") + (selectedLinks.size() > 1 ? GarverenGUIConstants.get("str_s") : "")
                      +  GarverenGUIConstants.get("str__deleted_model_size_") + getModelSize() + ")");
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
    selectedLinks.clear();
    repaintRectangle(boundingBox);
  }

  /**
   * Removes all selected nodes, including temporal clones, from the panel.
   * Unless cutting, a confirmation prompt is shown if enabled in the preferences.
   * @param cutSelection signals whether nodes should be put on GUI clipboard too
   * @throws ExceptionGarveren 
   */
  private void deleteSelectedNodes(boolean cutSelection) throws ExceptionGarveren {
    // use a set not to duplicate members in selectedNodes
    HashSet<Node> selectedNodeSet = new HashSet<Node>();
    // Temporal clones are taken out of the list and collected in a set, along with the clone of
    // each selected master. The set avoids a duplicate when both the master and its clone are
    // selected.
    ListIterator<Node> selectedNodesIterator = selectedNodes.listIterator();
    while (selectedNodesIterator.hasNext()) {
      Node selectedNode = selectedNodesIterator.next();
      // move temporal clones to the set, and add the clone of each selected temporal master
      if (selectedNode.isTemporalClone()) {
        selectedNodesIterator.remove();
        selectedNodeSet.add(selectedNode);
      }
      else {
        if (selectedNode.isTemporalMaster()) {
          selectedNodeSet.add(selectedNode.getGUITemporalClone());
        }
      }
    }
    // add all clone nodes to the beginning of the selected nodes list
    for (Node nodeToAdd : selectedNodeSet) {
      // Clones are re-inserted at the front in the set's unspecified order. The kill and removal
      // loops below walk the list in this order.
      selectedNodes.add(0, nodeToAdd);
    }
    Rectangle min = computeBoundingBoxForSelectedNodes();
    boolean showNotificationPopup = false;
    boolean requireNetCompilation = false;
    
    // If an interface node is selected, check once for OOBN trouble
    for (Node node : selectedNodes) {
      if (node.isInterface()){
        try {
          // Checked at most once, and only when an interface node is selected. A true result
          // aborts the whole deletion. Exceptions from the check are ignored.
          if (!requireNetCompilation && checkForOOBNTrouble())
            return;
        } catch (Exception e) {
        }
        requireNetCompilation = true;
        break;
      }
    }

    // Only top-level nodes are buffered, and their info is saved before kill. The static buffers
    // are replaced on every cut.
    if (cutSelection == true) { // fill the buffer with the selected nodes
      nodeBuffer.clear();
      linkBuffer.clear();
      for (Node n : selectedNodes) {
        if (n.host == null) {
          nodeBuffer.add(n);
          n.saveNodeInfo();
        }
      }
    } else { // Ask for permission, if > 0 nodes and toggle is true
      if (selectedNodes.size()!=0 && guiFrame.getPreferences().showDeleteNodesPrompt) {            
        // The prompt lists clones first, then the remaining nodes by name.
        selectedNodes.sort(new Comparator<Node>() {
          @Override
          public int compare(Node o1, Node o2) {
            try {
              if (o1.isTemporalClone() && !o2.isTemporalClone()) {
                return -1;
              }
              else if (!o1.isTemporalClone() && o2.isTemporalClone()) {
                return 1;
              }
              return o1.getName().compareTo(o2.getName());
            } catch (Exception e) {
              return -1;
            }
          }
        });
        JComponent[] msgContent = new JComponent[2];
        msgContent[0] = new JLabel(GarverenGUIConstants.get("delete_nodes_prompt") +":"+ selectedNodes.toString() +"?");
        msgContent[1] = new JCheckBox(GarverenGUIConstants.get("delete_nodes_prompt_show_again"));
        int option = JOptionPane.showConfirmDialog(guiFrame, msgContent);
        // The "don't show again" choice is stored even when the user declines.
        if (((JCheckBox) msgContent[1]).isSelected()) {
          guiFrame.getPreferences().showDeleteNodesPrompt = false;
        }
        // Any answer other than Yes, including closing the dialog, leaves everything unchanged.
        if (option != JOptionPane.YES_OPTION){
          return;
        }
      }
    }

    if (selectedNodes.size() != 0) {
      if (inEditMode) {
        
        // First kill all selected top level nodes
        for (Node n : selectedNodes) {
          if (n.host != null)
            continue;
          n.kill();
        }

        // Then remove all nodes and their monitors from the panel
        for (Node n : selectedNodes) {
          if (n.host != null) // not instantiation member
            continue ;
          
          nodeList.remove(n);
          n.disposeTable();
          // Remove the node's monitor container
          if (n.monitorContainer.isPresent()) {
            if (projectFrame.monitorContainerNodes.contains(n)) {
              projectFrame.monitorContainerNodes.remove(n);
            }
            
            try {
              this.remove(n.monitorContainer.get());
            } catch (Exception e) {
            }
            n.monitorContainer.get().dispose();
            n.monitorContainer = Optional.empty();
          }
          projectFrame.monitorNodes.remove(n);
          // Exceptions from removing the monitor are ignored.
          try {
            this.remove(n.monitor);
          } catch (Exception e) {
          }
        }
        
        // Brute force search for dangling links connected to any of the selected nodes
        ListIterator<Link> it = linkList.listIterator();
        while (it.hasNext()) {
          Link link = it.next();
          // Any link touching a selected node or its host is dropped. Only links with both ends in
          // a cut selection go to the buffer, so a paste recreates internal links only.
          boolean childContained = selectedNodes.contains(link.child) || selectedNodes.contains(link.child.host);
          boolean parentContained = selectedNodes.contains(link.parent) || selectedNodes.contains(link.parent.host);
          if (!childContained && ! parentContained) {
            continue;
          }
          if (cutSelection && (childContained && parentContained)) {
            linkBuffer.add(link);
          }
          // The area of a removed link is added so it is repainted.
          min.add(link.getBoundingBox());
          it.remove();
        }

        updateTableNodesList();
        int nofnodes = selectedNodes.size();
        String nodeNoun = null;
        if (nofnodes == 1) {
          nodeNoun = GarverenGUIConstants.get("str_Node_");
        } else {
          nodeNoun = nofnodes + GarverenGUIConstants.get("str__nodes_");
        }
        // Report status
        writeStatus(nodeNoun + (cutSelection?GarverenGUIConstants.get("str_cut_to_clipboard"):
                                                                      GarverenGUIConstants.get("str_deleted_not_placed_on_clipboard")));
        selectedNodes.clear();
        // A plain delete sets this to false while leaving the buffer contents as they were.
        bufferedNodesAreCut = cutSelection;
        if (projectFrame.beliefBars != null) projectFrame.beliefBars.setSelectedNode(null);
        containsUnsavedChanges(true);
        setContainsUncompiledChanges(true);
        repaintRectangle(min);
        updateButtonAndMenuStates();
        if (cutSelection) { // buffer is updated with new selection
          resetPasteNumbers();
        }
      }
    }
  }

  /**
   * Removes all selected text labels from panel.
   * A status is written after the text labels have been deleted, unless nodes are selected.
   */
  public void deleteSelectedTextLabels() {
      if (selectedTextLabels.size() == 0)
          return;
      for (TextLabel textLabel : selectedTextLabels) {
        assert textLabel != null
        : "a textLabel from the " + "NetworkPanel.textLabels collection is null, this should not happen";
        // Only labels still present on the panel are deleted from home and disposed.
        if (textLabels.contains(textLabel)) {
            textLabel.delete(getHome());
          textLabel.dispose();
        }
      }
      boolean deletedTextLabelSomething = textLabels.removeAll(selectedTextLabels);

      // Report status
      int nofnodes = selectedTextLabels.size();
      String Text_LabelNoun = null;
      if (nofnodes == 1) {
          Text_LabelNoun = "Text Label";
      } else {
          Text_LabelNoun = nofnodes + " Text Labels";
      }
      selectedTextLabels.clear();
      if (deletedTextLabelSomething) {
          // When nodes are also selected, the node deletion reports the status instead.
          if (selectedNodes.isEmpty()) {
            writeStatus(Text_LabelNoun + " deleted (not placed on clipboard)");
          }
          updateButtonAndMenuStates();
      }
  }

  /**
   * All selected image components are disposed and removed from the panel.
   */
  public void deleteSelectedImages() {
      if (selectedImageComponents.isEmpty())
          return;
      for (BufferedImageComponent bic : selectedImageComponents) {
          assert bic != null : "an image from the NetworkPanel is null, this should not happen";
          if (imageComponents.contains(bic)) {
              bic.disposeResources();
              imageComponents.remove(bic);
              remove(bic);
          }
      }
      selectedImageComponents.clear();
      updateButtonAndMenuStates();
      // Run after the removal so home's image attributes describe only the images that remain.
      UpdateImageAttributes(getHome());
  }

  /**
   * Checks whether the <i>model</i> of network {@link #home} is alive.
   * @return <code>true</code> if the model is alive, <code>false</code> otherwise
   */
  public boolean isAlive() {
    if (home == null || ! home.isAlive()) {
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * Checks, in run mode, whether any of the selected nodes has evidence entered.
   * @return <code>true</code> if evidence has been entered on a selected node, <code>false</code> otherwise
   */
  public boolean hasEvidenceBeenEntered() {
    // Outside run mode, or without a belief bar panel, this is always false.
    if (projectFrame.runMode && projectFrame.getBeliefBarPanel() != null) {
      boolean evidenceEntered = false;
      try {
        // With temporal clones, the belief bar selection is checked. Otherwise the panel's
        // selected nodes are checked.
        if (GarverenGUIUtils.hasTemporalClones(projectFrame.getNetworkPanel().getHome())) {
          for (COM.garveren.HAPI.Node apiNode : projectFrame.getBeliefBarPanel().getSelectedNodes()) {
            if (apiNode.getGUINode() != null && ((Node) apiNode.getGUINode()).hasEvidence()) {
              evidenceEntered = true;
            }
          }
        } else if (guiFrame.getSelectedNetworkFrame().runMode) {
          for (Node node : selectedNodes) {
            if (node.hasEvidence()) {
              evidenceEntered = true;
            }
          }
        }
      } catch (Exception e) {
        // On an exception, the result found so far is returned.
        d.log(e);
      }
      return evidenceEntered;
    }
    return false;
  }

  
  
  /** Updates the state of buttons and menus in the network frame, and in the Main Frame. */
  protected void updateButtonAndMenuStates() {

    // This method may be invoked by a software activated key event that will generate a CTRL+CLICK. A secondary
    // keylistener is updating the menu in that case, so this method should be inactive. The primary keylistener
    // is the one that activated this event in the first place and will release this locking before invoking invoking
    // updateButtonAndMenuStates.
    // We are doing the same kind of locking when compiling and propagating since they may involve several adjustments.
    if (GarverenGUIFrameKeyListener.isPressed) return;

    // defensive programming
    if (!isAlive()) {
      // Nothing is touched when the model is not alive; the panel only logs the state of home and
      // returns.
      d.log(
          "updateButtonAndMenuStates unable to run. Model object is null or not Alive. 'this.home' == "
              + home);
      return;
    }

    // Refresh the Compilation Method Indicator
    if (projectFrame != null) {
      // The compilation indicator is refreshed before the guiFrame and deleteInProgress check, so
      // it updates even while a delete is running.
      if (projectFrame.compilationMethodIndicator != null) projectFrame.compilationMethodIndicator.refresh();
    }

    // test if updates are not permitted at this time, if not return
    if (guiFrame == null || deleteInProgress) return;

    
    
    // flags
    boolean nodesExist = nodeList.size() > 0;
    
    boolean singleSelection = selectedNodes.size() == 1;
    boolean doubleSelection = selectedNodes.size() == 2;
    boolean tripleSelection = selectedNodes.size() == 3;
    boolean containsCNs = containsContinuousNodes();
    boolean isLIMIDs = isLIMIDs();
    int functionNodeCount = 0;
    int discreteFunctionNodeCount = 0;
    int continuousNodeCount = 0;
    int utilityNodeCount = 0;
    int boolDiscChanceCount = 0;
    int interDiscChanceCount = 0;
    int labelledDiscChanceCount = 0;
    int numberedDiscChanceCount = 0;

    int boolDiscDecisionCount = 0;
    int interDiscDecisionCount = 0;
    int labelledDiscDecisionCount = 0;
    int numberedDiscDecisionCount = 0;

    
    // Each node is counted in the first branch its HAPI node matches, so the order of these checks
    // decides the bucket. A node that matches none of them is not counted.
    for (Node node : nodeList) {
      COM.garveren.HAPI.Node n = node.getAPINode();
      if (n instanceof COM.garveren.HAPI.FunctionNode) {
        functionNodeCount++;
      }
      else if (n instanceof COM.garveren.HAPI.DiscreteFunctionNode) {
        discreteFunctionNodeCount++;
      }
      else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
        continuousNodeCount++;
      }
      else if (n instanceof COM.garveren.HAPI.UtilityNode) {
        utilityNodeCount++;
      }
      else if (n instanceof BooleanDCNode) {
        boolDiscChanceCount++;
      }
      else if (n instanceof IntervalDCNode) {
        interDiscChanceCount++;
      }
      else if (n instanceof LabelledDCNode) {
        labelledDiscChanceCount++;
      }
      else if (n instanceof NumberedDCNode) {
        numberedDiscChanceCount++;
      }
      else if (n instanceof BooleanDDNode) {
        boolDiscDecisionCount++;
      }
      else if (n instanceof IntervalDDNode) {
        interDiscDecisionCount++;
      }
      else if (n instanceof LabelledDDNode) {
        labelledDiscDecisionCount++;
      }
      else if (n instanceof NumberedDDNode) {
        numberedDiscDecisionCount++;
      }
    }
    // Totals over the four discrete chance subtypes counted above, e.g. 2 Boolean + 3 labelled =
    // 5.
    int discreteChanceNodeCount = 
        boolDiscChanceCount + interDiscChanceCount + labelledDiscChanceCount + numberedDiscChanceCount;
    int discreteDecisionNodeCount = 
        boolDiscDecisionCount + interDiscDecisionCount + labelledDiscDecisionCount + numberedDiscDecisionCount;
    
    boolean containsFunctionNodes = functionNodeCount + discreteFunctionNodeCount > 0;
    boolean beliefBarsCompressedOrNA = false;
    // Any exception, for instance when there is no belief bar panel, leaves the flag false.
    try {
      beliefBarsCompressedOrNA = projectFrame.getBeliefBarPanel().isCompressed();
    } catch (Exception e) {
      
    }
    boolean containsCNsOrIsLIMIDs =
        containsCNs || isLIMIDs;
    // The belief-bar domain is only used in run mode; in edit mode it is null.
    Domain bbsDomain = !this.inEditMode && projectFrame.beliefBars != null ? projectFrame.beliefBars.getDomain() : null;
    boolean canMoveTimeWindow = !this.inEditMode && (projectFrame.beliefBars != null ? ( projectFrame.beliefBars.canMoveTimeWindow() ) : false);
    // && binds tighter than ||, so temporal clones in the home model make dbnNet true even in edit
    // mode; only the belief-bar DBN check is limited to run mode.
    boolean dbnNet = !this.inEditMode && (bbsDomain != null ? GarverenGUIUtils.isDBNDomain(bbsDomain) : false) || GarverenGUIUtils.hasTemporalClones(home);
    boolean full = false;
    try {
      // Full Boyen-Koller mode needs run mode and a belief-bar domain that can be triangulated as
      // a DBN; a failed check is logged and leaves it false.
      full = !inEditMode && GarverenGUIUtils.useBoyenKollerFull(home) && bbsDomain != null && GarverenGUIUtils.canUseTriangulateDBN(bbsDomain);
    } catch (ExceptionGarveren e) {
      d.log(e);
    }

    // // File
    
    // Save file
    JMenuItem saveFileMenuItem = guiFrame.saveFileMenuItem;
    // In the viewer build, saving is always disabled.
    if (Platform.viewer) {
      saveFileMenuItem.setEnabled(false);
      saveFileMenuItem.getAction().setEnabled(false);
    }
    else {
      saveFileMenuItem.setEnabled(true);
      saveFileMenuItem.getAction().setEnabled(true);
    }
    // Save as file
    JMenuItem saveAsFileMenuItem = guiFrame.saveAsFileMenuItem;
    if (Platform.viewer) {
      saveAsFileMenuItem.setEnabled(false);
      saveAsFileMenuItem.getAction().setEnabled(false);
      guiFrame.getButton(2).setEnabled(false);
    }
    else {
      saveAsFileMenuItem.setEnabled(true);
      saveAsFileMenuItem.getAction().setEnabled(true);
      guiFrame.getButton(2).setEnabled(true);
    }

    // Print network
    JMenuItem printNetFileMenuItem = guiFrame.printNetFileMenuItem;
    printNetFileMenuItem.setEnabled(nodesExist);
    printNetFileMenuItem.getAction().setEnabled(nodesExist);
    
    // set the state of the button for print network
    projectFrame.getEditButton("PrintNetwork").setEnabled(nodesExist);
    
    // Print node table
    JMenuItem printNodeTableFileMenuItem = guiFrame.printNodeTableFileMenuItem;
    printNodeTableFileMenuItem.setEnabled(nodesExist);
    printNodeTableFileMenuItem.getAction().setEnabled(nodesExist);

    
    // set the state of the button for print node table
    projectFrame.getEditButton("PrintNodeTable").setEnabled(nodesExist);
    
    // Print probabilities   
    boolean printProb = selectedNodes.size() > 0 && !inEditMode;
    JMenuItem printProbabilitesFileMenuItem = guiFrame.printProbabilitesFileMenuItem;
    printProbabilitesFileMenuItem.setEnabled(printProb);
    printProbabilitesFileMenuItem.getAction().setEnabled(printProb);

    
    // set the state of the button for print probability
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities")).setEnabled(printProb);
    
    try {
      // The check uses the main frame's selected network frame, and any exception on the way
      // disables the item.
      boolean nodeListPanem = guiFrame.getSelectedNetworkFrame().beliefBars.getDomain() != null && guiFrame.getSelectedNetworkFrame().beliefBars.getDomain().isCompiled();
      guiFrame.nbFineTuneMenuItem.setEnabled(nodeListPanem);
    }
    catch (Exception e) {
      guiFrame.nbFineTuneMenuItem.setEnabled(false);
    }
    // Save tables to bmp   
    guiFrame.saveTablesToBMPFileMenuItem.setEnabled(projectFrame.getTablePanel().getVisibleTables().size() > 0 && this.showTables && inEditMode);
    guiFrame.saveTablesToBMPFileMenuItem.getAction()
    .setEnabled(projectFrame.getTablePanel().getVisibleTables().size() > 0 && this.showTables && inEditMode);

    // Network to bmp w/ monitors
    guiFrame.saveNetworkToBMPWMonitorsFileMenuItem.setEnabled(nodesExist);
    // Probabilities to bmp
    guiFrame.saveProbabilitiesToBMPFileMenuItem.setEnabled(printProb);
    guiFrame.saveProbabilitiesToBMPFileMenuItem.getAction()
    .setEnabled(printProb);
    // Retract all
    guiFrame.retractAllEvidNetworkMenuItem.setEnabled(hasEvidenceBeenEntered());
    // Network to pdf w/ monitors
    guiFrame.saveNetworkToPDFWMonitorsFileMenuItem.setEnabled(nodesExist);
    guiFrame.saveNetworkToSVGWMonitorsFileMenuItem.setEnabled(nodesExist);
    guiFrame.saveNetworkToSVGWMonitorsFileMenuItem.getAction().setEnabled(nodesExist);
    // Simulate cases
    JMenuItem simulateCasesFileMenuItem = guiFrame.simulateCasesFileMenuItem;
    simulateCasesFileMenuItem.setEnabled(!inEditMode);
    simulateCasesFileMenuItem.getAction().setEnabled(!inEditMode);
    
    // Save case file
    JMenuItem quickSaveCaseFileMenuItem = guiFrame.saveCaseFileMenuItem;
    
    try {
      quickSaveCaseFileMenuItem.setEnabled(!inEditMode && projectFrame.getBeliefBarPanel().evidenceIsEntered());
    }
    catch (Exception e) {
      quickSaveCaseFileMenuItem.setEnabled(false);
    }
    // The action mirrors the item, so its shortcut is enabled only when the menu item is.
    quickSaveCaseFileMenuItem.getAction().setEnabled(quickSaveCaseFileMenuItem.isEnabled());
    
    // Load case file
    JMenuItem loadCaseFileMenuItem = guiFrame.loadCaseFileMenuItem;
    loadCaseFileMenuItem.setEnabled(!inEditMode);
    loadCaseFileMenuItem.getAction().setEnabled(loadCaseFileMenuItem.isEnabled());
    

    
    // boolean flags
    
    boolean canCopy = (inEditMode) ? (selectedNodes.size() > 0 || selectedTextLabels.size() > 0 || 
        selectedImageComponents.size() > 0) : false;
    
    // Links can be deleted but not cut or copied, so canCut leaves selectedLinks out.
    boolean canDelete = (inEditMode) ? (selectedNodes.size() > 0 || selectedLinks.size() > 0 || 
        selectedTextLabels.size() > 0 || selectedImageComponents.size() > 0) : false; 
    
    boolean canCut = canDelete ? (selectedNodes.size() > 0 || 
        selectedTextLabels.size() > 0 || selectedImageComponents.size() > 0) : false;
    
    // Paste looks at the shared node and label buffers and at this panel's image buffer.
    boolean canPaste = (inEditMode) ? (nodeBuffer.size() > 0 || textLabelBuffer.size() > 0 || 
        imageComponentBuffer.size() > 0) : false;
    
    Link link = null;
    
    if (selectedLinks.size() == 1) {
      link = selectedLinks.getFirst();
    }
    
    // Exactly one link must be selected, and a reversable() result of 0 means it can be reversed.
    boolean reversible = (inEditMode && link != null) ? link.reversable() == 0 : false;
    
    
    boolean jointAnalysis = false;
    
    // Joint analysis needs run mode, no evidence waiting to be propagated, normal evidence mode
    // and sum equilibrium. Any exception leaves it false.
    if (!this.inEditMode && this.projectFrame.getBeliefBarPanel() != null) {
      Domain bbsDom = projectFrame.getBeliefBarPanel().getDomain();
      try {
        jointAnalysis = !bbsDom.evidenceToPropagate() && bbsDom.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) && bbsDom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
      }
      catch (Exception e) {  }
    }
    
    boolean jointAnalysisLocal = false;
    
    if (!this.inEditMode && this.projectFrame.getBeliefBarPanel() != null) {
      Domain bbsDom = projectFrame.getBeliefBarPanel().getDomain();
      try {
        jointAnalysisLocal = !bbsDom.evidenceToPropagate() && bbsDom.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) && bbsDom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
      }
      catch (Exception e) {  }
    }
    
    // Grouping reads as (discrete chance node and not a LIMID) or discrete decision node. The node
    // must be the one selected in the belief bars, with bars shown uncompressed and exactly one
    // node selected.
    boolean selectedDiscreteRetractNamedEvidence = singleSelection && !inEditMode && !beliefBarsCompressedOrNA && 
        projectFrame.beliefBars.getSelectedNode() != null && (projectFrame.beliefBars.getSelectedNode() instanceof 
            COM.garveren.HAPI.DiscreteChanceNode && !isLIMIDs
            || projectFrame.beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteDecisionNode); 
    
    boolean selectedDiscreteRetractNamedEvidence_logic = false;
    
    try {
      // A missing belief bar panel throws here and leaves the flag false.
      selectedDiscreteRetractNamedEvidence_logic = selectedDiscreteRetractNamedEvidence && !projectFrame.getBeliefBarPanel().getDomain().evidenceToPropagate();
    } catch (Exception e) {}
    
    boolean selectedDiscreteEnterNamedEvidence = singleSelection && !inEditMode && jointAnalysisLocal && projectFrame.beliefBars.getSelectedNode() != null
        && (projectFrame.beliefBars.getSelectedNode()) instanceof COM.garveren.HAPI.DiscreteChanceNode;
    
    boolean selectedDiscreteEnterNamedEvidence_logic = false;
    
    try {
      selectedDiscreteEnterNamedEvidence_logic = selectedDiscreteEnterNamedEvidence && projectFrame.beliefBars.evidenceIsEntered();
    } catch (Exception e) {}
    
    boolean limidsAndRun = isLIMIDs && inEditMode;

    boolean boolNoBase = false;

    try {
      String tmpstr = getHome().getAttribute("HR_Instantiated_in");
      // A home instantiated in another class, or holding instance nodes, blocks PMI. A failed
      // attribute read is reported and leaves boolNoBase false.
      boolNoBase = (tmpstr != null && tmpstr.trim().length() > 0) || containsInstanceNodes();
    } catch (ExceptionGarveren ex) {
      new GarverenGUIError(ex);
    }

    // PMI needs exactly two selected nodes in edit mode and a model that is neither instantiated
    // nor holding instance nodes.
    boolean pmi = doubleSelection && inEditMode && !boolNoBase;
    
    if (pmi && !isInEditMode()) {
      try {
        Domain bbsDom = projectFrame.getBeliefBarPanel().getDomain();
        pmi = pmi && !bbsDom.evidenceToPropagate() && bbsDom.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) && bbsDom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
      }
      catch (Exception e) { pmi = false; }
    }
    
    // PMI needs exactly one interval discrete chance node and one continuous chance node, in
    // either selection order. Two interval nodes leave node null, so pmi drops to false at the
    // check below.
    if (pmi) {
      Node firstSelectedNode = selectedNodes.getFirst();
      Node lastSelectedNode = selectedNodes.getLast();
      COM.garveren.HAPI.Node f = firstSelectedNode.getAPINode();
      COM.garveren.HAPI.Node l = lastSelectedNode.getAPINode();
      
      IntervalDCNode val = null;
      COM.garveren.HAPI.ContinuousChanceNode node = null;
      
      // In run mode the selected nodes are mapped to their counterparts in the belief-bar domain,
      // whose evidence is checked below.
      if (!isInEditMode()) {
        if (f instanceof IntervalDCNode) {
          val = (IntervalDCNode) (projectFrame.beliefBars.getDomainNodeFor(f));
        }
        else if (f instanceof COM.garveren.HAPI.ContinuousChanceNode) {
          node = (COM.garveren.HAPI.ContinuousChanceNode) (projectFrame.beliefBars.getDomainNodeFor(f));
        }
        
        if (l instanceof IntervalDCNode) {
          val = (IntervalDCNode) (projectFrame.beliefBars.getDomainNodeFor(l));
        }
        else if (l instanceof COM.garveren.HAPI.ContinuousChanceNode) {
          node = (COM.garveren.HAPI.ContinuousChanceNode) (projectFrame.beliefBars.getDomainNodeFor(l));
        }
      }
      
      else { // edit mode
        if (f instanceof IntervalDCNode) {
          val = (IntervalDCNode) f;
        }
        else if (f instanceof COM.garveren.HAPI.ContinuousChanceNode) {
          node = (COM.garveren.HAPI.ContinuousChanceNode) f;
        }
        
        if (l instanceof IntervalDCNode) {
          val = (IntervalDCNode) l;
        }
        else if (l instanceof COM.garveren.HAPI.ContinuousChanceNode) {
          node = (COM.garveren.HAPI.ContinuousChanceNode) l;
        }
      }
      
      pmi = (node != null && val != null)? true : false;
      
      if (pmi) {
        try {
          // PMI needs an interval node that has no parents and spans the whole real line. Index 0
          // and index getNumberOfStates() are read as its outer boundaries, so a 3-state node is
          // checked at values 0 and 3.
          pmi = val.getStateValue(0) == -Domain.INFINITY() && val.getStateValue(val.getNumberOfStates()) == Domain.INFINITY() && val.getParents().size() == 0;
          
          if (pmi && !isInEditMode()) {
            pmi = !node.evidenceIsEntered() && !val.evidenceIsEntered();
          }
        }
        catch (Exception e) { pmi = false; }
      }
    }
    
    // Convolution first needs exactly two selected nodes in run mode with uncompressed belief
    // bars, and a belief-bar domain with no pending evidence, in normal mode with sum equilibrium.
    boolean convolution = doubleSelection && !inEditMode && !beliefBarsCompressedOrNA;
    
    try {
      Domain bbsDom = projectFrame.getBeliefBarPanel().getDomain();
      convolution = convolution && !bbsDom.evidenceToPropagate() && bbsDom.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) && bbsDom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
    }
    catch (Exception e) { convolution = false; }
    
    // The node type and evidence checks run only in run mode with uncompressed belief bars.
    if (convolution) {
      Node firstSelectedNode = selectedNodes.getFirst();
      Node lastSelectedNode = selectedNodes.getLast();
      COM.garveren.HAPI.Node f = firstSelectedNode.getAPINode();
      COM.garveren.HAPI.Node l = lastSelectedNode.getAPINode();
      
      // One numbered and one interval discrete chance node, in either order.
      convolution = (f instanceof NumberedDCNode && l instanceof IntervalDCNode) || (l instanceof NumberedDCNode && f instanceof IntervalDCNode);
      
      if (convolution) {
        try {
          // A missing or non-discrete counterpart throws and disables convolution.
          COM.garveren.HAPI.DiscreteChanceNode prin = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(f);
          COM.garveren.HAPI.DiscreteChanceNode vict = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(l);
          convolution = !prin.evidenceIsEntered() && !vict.evidenceIsEntered();
        }
        catch (Exception e) { convolution = false; }
      }
    }
    
    boolean xoi = false;
    
    try {
      Domain bbsDom = projectFrame.getBeliefBarPanel().getDomain();
      xoi = !bbsDom.evidenceToPropagate() && bbsDom.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL) && bbsDom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
    }
    catch (Exception e) { xoi = false; }
    
    if (xoi) {
      // XOI needs exactly three selected nodes in run mode with uncompressed belief bars.
      xoi = tripleSelection && !inEditMode && !beliefBarsCompressedOrNA;
    }
    
    COM.garveren.HAPI.Node f = null;
    COM.garveren.HAPI.Node s = null;
    COM.garveren.HAPI.Node l = null;
    
    if (xoi) {
      f = selectedNodes.getFirst().getAPINode();
      // The middle of the three selected nodes.
      s = selectedNodes.get(1).getAPINode();
      l = selectedNodes.getLast().getAPINode();
      
      try {
        // All three selected nodes must be discrete chance nodes, and their domain counterparts
        // must have no evidence.
        if (!(f instanceof COM.garveren.HAPI.DiscreteChanceNode) || !(s instanceof COM.garveren.HAPI.DiscreteChanceNode) || !(l instanceof COM.garveren.HAPI.DiscreteChanceNode)) {
          xoi = false;
        }
        else {
          COM.garveren.HAPI.DiscreteChanceNode ff = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(f);
          COM.garveren.HAPI.DiscreteChanceNode ss = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(s);
          COM.garveren.HAPI.DiscreteChanceNode ll = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(l);
          xoi = !ff.evidenceIsEntered() && !ss.evidenceIsEntered() && !ll.evidenceIsEntered();
          
        }
      }
      catch (Exception e) {xoi = false; }
    }
    
    if (xoi) {
      int booleanCount = 0;
      int numberedCount = 0;
      int intervalCount = 0;
      int negativeIntervalCount = 0;
      int negativeNumberedCount = 0;
      
      if (f instanceof BooleanDCNode) ++booleanCount;
      if (s instanceof BooleanDCNode) ++booleanCount;
      if (l instanceof BooleanDCNode) ++booleanCount;
      
      try {
        if (f instanceof NumberedDCNode) {
          ++numberedCount;
          
          // For a numbered node, state value 0 is its first value. For an interval node it is the
          // lower boundary, so a node starting at -INFINITY counts as negative.
          if (((NumberedDCNode) f).getStateValue(0) < 0) ++negativeNumberedCount;
        }
        if (s instanceof NumberedDCNode) {
          ++numberedCount;
          
          if (((NumberedDCNode) s).getStateValue(0) < 0) ++negativeNumberedCount;
        }
        if (l instanceof NumberedDCNode) {
          ++numberedCount;
          
          if (((NumberedDCNode) l).getStateValue(0) < 0) ++negativeNumberedCount;
        }
        if (f instanceof IntervalDCNode) {
          ++intervalCount;
          
          if (((IntervalDCNode) f).getStateValue(0) < 0) ++negativeIntervalCount;
        }
        if (s instanceof IntervalDCNode) {
          ++intervalCount;
          
          if (((IntervalDCNode) s).getStateValue(0) < 0) ++negativeIntervalCount;
        }
        if (l instanceof IntervalDCNode) {
          ++intervalCount;
          
          if (((IntervalDCNode) l).getStateValue(0) < 0) ++negativeIntervalCount;
        }
        
        // Exactly one Boolean node, at most one numbered node, one or two interval nodes, and at
        // most one interval node whose lowest value is below zero. For example Boolean + numbered
        // + interval passes, and two Boolean nodes fail.
        xoi = booleanCount == 1 && numberedCount <= 1 && (intervalCount == 1 || intervalCount == 2) && negativeIntervalCount <= 1;
      }
      catch (ExceptionGarveren h) { xoi = false; }
    }
    
    // dSeparation!
    boolean dSeparation = (!inEditMode || (inEditMode && projectFrame.isPre60())) && !isLIMIDs && !containsInstanceNodes() && selectedNodes.size() > 0;
    if (dSeparation) {
      for (Node n : selectedNodes) { dSeparation &= n.canDoDSeparation(); }
    }
    
    
    boolean is = false;
    boolean os = false;
    boolean ps = false;
    
    // Input, output and private are offered only for a Class in edit mode, and only when every
    // selected node qualifies. With no selection all three stay false.
    if (inEditMode && selectedNodes.size() > 0 && home instanceof COM.garveren.HAPI.Class) {
      is = os = ps = true;
      
      for (Node n : selectedNodes) {
        is = is && GarverenGUIUtils.canBeInput(n);
        os = os && GarverenGUIUtils.canBeOutput(n);
        ps = ps && GarverenGUIUtils.canBePrivate(n);
      }
    }
    
    
    // CDVT links turn off simulation, value of information, sensitivity and d-separation.
    boolean simulateCases_logic = jointAnalysisLocal && !containsCDVTLinks();
    
    boolean quickVoI_logic = selectedDiscreteRetractNamedEvidence_logic && !containsCDVTLinks();
    
    boolean quickSe_logic = selectedDiscreteEnterNamedEvidence_logic && !containsCDVTLinks();
    
    boolean dSeparation_logic = dSeparation && !containsCDVTLinks();
    
    
    // A single CDVT link cannot be reversed even when reversable() allows it.
    boolean reverseLink_logic = reversible && !(link instanceof CDVTLink);
    
    
    JMenuItem makeInputNetworkEditMenuItem = guiFrame.makeInputEditMenu;
    makeInputNetworkEditMenuItem.setEnabled(is);
    makeInputNetworkEditMenuItem.getAction().setEnabled(makeInputNetworkEditMenuItem.isEnabled());
    
    JMenuItem makeOutputNetworkEditMenuItem = guiFrame.makeOutputEditMenu;
    makeOutputNetworkEditMenuItem.setEnabled(os);
    makeOutputNetworkEditMenuItem.getAction().setEnabled(makeOutputNetworkEditMenuItem.isEnabled());
    
    JMenuItem makePrivateNetworkEditMenuItem = guiFrame.makePrivateEditMenu;
    makePrivateNetworkEditMenuItem.setEnabled(ps);
    makePrivateNetworkEditMenuItem.getAction().setEnabled(makePrivateNetworkEditMenuItem.isEnabled());
    
    // For DBNs, value of information and sensitivity analysis are always off.
    if (dbnNet) {
      quickVoI_logic = quickSe_logic = false;
    }
    
    // Cloning needs exactly one selected node, so the loop checks only that node.
    boolean addCloneNetworkEditMenuItem = inEditMode && selectedNodes.size() == 1;
    if (inEditMode) {
      for (Node n : selectedNodes) {
        addCloneNetworkEditMenuItem =
            addCloneNetworkEditMenuItem && n.canCreateTemporalClone();
      }
    }
    
    guiFrame.addCloneEditMenu.setEnabled(addCloneNetworkEditMenuItem);
    
    boolean instanceToolBar_logic = inEditMode && !projectFrame.isPre60() && PopupClassesList.getClassCount((COM.garveren.HAPI.Class) home) > 0;
    
    if (hasCDVT()) {
      instanceToolBar_logic = false;
    }
    
    // True when the table window button is selected and a table in it is selected.
    boolean statesNumberAction = (this.projectFrame.getEditButton("ShowTableWindow").isSelected() && this.projectFrame.tablePanel.getSelectedTable() != null);

    // If the table window is shown with a table selected, add/remove state works on that table's
    // node. Otherwise it needs exactly one selected node that allows it; && binds before ||.
    boolean addRemoveState_logic = inEditMode && (singleSelection && selectedNodes.getFirst().canAddOrDeleteState() && !statesNumberAction || (
        statesNumberAction && this.projectFrame.tablePanel.getSelectedTable().getNode()
          .canAddOrDeleteState()));
    
    
    // Edit
    
    // Copy
    JMenuItem copyEditMenuItem = guiFrame.copyEditMenuItem;
    copyEditMenuItem.setEnabled(canCopy);
    copyEditMenuItem.getAction().setEnabled(canCopy);
    guiFrame.getButton(3).setEnabled(canCopy);
    
    
    // Cut
    JMenuItem cutEditMenuItem = guiFrame.cutEditMenuItem;
    cutEditMenuItem.setEnabled(canCut);
    cutEditMenuItem.getAction().setEnabled(canCut);
    guiFrame.getButton(4).setEnabled(canCut);
    
    
    // Delete
    JMenuItem deleteEditMenuItem = guiFrame.deleteEditMenuItem;
    deleteEditMenuItem.setEnabled(canDelete);
    deleteEditMenuItem.getAction().setEnabled(canDelete);
    guiFrame.getButton(6).setEnabled(canDelete);
    
    // Paste
    JMenuItem pasteEditMenuItem = guiFrame.pasteEditMenuItem;
    pasteEditMenuItem.setEnabled(canPaste);
    pasteEditMenuItem.getAction().setEnabled(canPaste);
    guiFrame.getButton(5).setEnabled(canPaste);
    
    // Reverse Link
    projectFrame.getEditButton("ReverseLink").setEnabled(reverseLink_logic);
    
    // Increase # of states
    projectFrame.getEditButton("AddState").setEnabled(addRemoveState_logic);
    
    // Decrease # of States
    projectFrame.getEditButton("RemoveState").setEnabled(addRemoveState_logic && atLeastTwoStates());
    
    // CCNodeTool
    boolean isContinuousNetwork = false;
    boolean isInfluenceDiagram = false;
    
    // If the first query succeeds and the second throws, isContinuousNetwork keeps its result and
    // isInfluenceDiagram stays false.
    try {
      isContinuousNetwork = isPartOfContinuousNet();
      isInfluenceDiagram = isPartOfInfluenceDiagram();
    }
    catch (Exception e) {
      
    }
    // The continuous node tool is offered in edit mode unless the model is a LIMID or part of an
    // influence diagram.
    projectFrame.getEditButton("CCNodeTool").setEnabled(!(isLIMIDs || isInfluenceDiagram) && (inEditMode));
    
    // UtilityTool
    projectFrame.getEditButton("UtilityTool").setEnabled(!containsCNs && !isContinuousNetwork && inEditMode);
    
    // DecisionTool
    projectFrame.getEditButton("DecisionTool").setEnabled(!containsCNs && !isContinuousNetwork && inEditMode);
    
    // InstanceTool
    projectFrame.getEditButton("InstanceTool").setEnabled(instanceToolBar_logic);
    
    // NodeProperties - Both Edit mode and Run mode
    if (inEditMode) {
      projectFrame.getEditButton("NodeProperties").setEnabled(singleSelection);
    }
    
    else {
      
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_EDIT_Node_Properties")).setEnabled(singleSelection);
      
    }
    
    
    
    
    // View
      
    boolean select = false;
      
    for (Node o : this.selectedNodes) {
        
      if (!(o instanceof UtilityNode)) {
        select = true;
          break;
        }
        
      }
      
    boolean any = false;
      
    for (Node o : this.nodeList) {
        
      if (!(o instanceof UtilityNode)) {
        any = true;
          break;
        }
        
      }
      
    boolean propagateSelected = !this.inEditMode && select && GarverenGUIUtils.hasTemporalClones(this.home);
    boolean propagateAny = !this.inEditMode && any && !GarverenGUIUtils.hasTemporalClones(this.home);
    boolean monitorsOpen = !this.inEditMode && areSomeMonitorsOpen();
      
    // Update all graphs
    boolean update = ((!this.inEditMode) && this.graphsToUpdate && containsCNs);
      
    boolean showClass_logic = (singleSelection && this.selectedNodes.getFirst().isInstance());
      
    // Toggle table view
    
    JMenuItem toggleTableViewMenuItem = this.guiFrame.toggleTableViewMenuItem;
    
    toggleTableViewMenuItem.setEnabled(inEditMode);
      toggleTableViewMenuItem.getAction().setEnabled(inEditMode);
    
    // The toggle item's action must be a MENU_VIEW_Toggle_TablesAction, or this cast throws.
    GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction action =
        (GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction) toggleTableViewMenuItem.getAction();
    
    action.setShowing(showTables());
    
    projectFrame.getEditButton("ShowTableWindow").setSelected(showTables());
      
    // Show table
    
    JMenuItem showTablesViewMenuItem = this.guiFrame.showTablesViewMenuItem;
    showTablesViewMenuItem
      .setEnabled(inEditMode && selectedNodes.size() > 0);
      showTablesViewMenuItem.getAction()
      .setEnabled(inEditMode && selectedNodes.size() > 0);
    
    // Close table
    
    JMenuItem closeTablesViewMenuItem = this.guiFrame.closeTablesViewMenuItem;
    
    closeTablesViewMenuItem
      .setEnabled(inEditMode && selectedNodes.size() > 0 && this.showTables());
    closeTablesViewMenuItem.getAction()
      .setEnabled(inEditMode && selectedNodes.size() > 0 && this.showTables());

    // Toggle belief bars
    
    JMenuItem toggleBeliefBarViewMenuItem = this.guiFrame.toggleBeliefBarViewMenuItem;
    toggleBeliefBarViewMenuItem.setEnabled(!this.inEditMode);
    toggleBeliefBarViewMenuItem.getAction().setEnabled(!this.inEditMode);
                                                                                  
    // Expand node list
    
    JMenuItem expandNodeListViewMenuItem = this.guiFrame.expandNodeListViewMenuItem;
    expandNodeListViewMenuItem
      .setEnabled(!this.inEditMode && this.projectFrame.beliefBarsIsShown());
    expandNodeListViewMenuItem.getAction().setEnabled(expandNodeListViewMenuItem.isEnabled());
    
    // Collapse node list
    
    JMenuItem collapseNodeListViewMenuItem = this.guiFrame.collapseNodeListViewMenuItem;
    collapseNodeListViewMenuItem.setEnabled(!this.inEditMode
      && this.projectFrame.beliefBarsIsShown());
                                                                                                                  
    collapseNodeListViewMenuItem.getAction().setEnabled(collapseNodeListViewMenuItem.isEnabled());
    
    // Show hidden 
    
    JMenuItem togglePrivateNodesMenuItem = this.guiFrame.togglePrivateNodesMenuItem;
      
    // Showing private nodes is always disabled here.
    togglePrivateNodesMenuItem.setEnabled(false);
      
    togglePrivateNodesMenuItem.getAction().setEnabled(togglePrivateNodesMenuItem.isEnabled());
                                                                                      
    // Collapse instance network
    
    JMenuItem collapseInstanceNodesViewMenuItem = this.guiFrame.collapseInstanceNodesViewMenuItem;
          
    collapseInstanceNodesViewMenuItem.setEnabled(this.containsInstanceNodes());
          
    collapseInstanceNodesViewMenuItem.getAction()
      .setEnabled(collapseInstanceNodesViewMenuItem.isEnabled());
    
    // Expand instance network
    
    JMenuItem expandInstanceNodesViewMenuItem = this.guiFrame.expandInstanceNodesViewMenuItem;
          
    expandInstanceNodesViewMenuItem.setEnabled(this.containsInstanceNodes());
          
    expandInstanceNodesViewMenuItem.getAction()
      .setEnabled(expandInstanceNodesViewMenuItem.isEnabled());
    
    // Show class
    
    JMenuItem showClassViewMenuItem = this.guiFrame.showClassViewMenuItem;
          
    showClassViewMenuItem.setEnabled(showClass_logic);
          
    showClassViewMenuItem.getAction().setEnabled(showClassViewMenuItem.isEnabled());
    
    // Lock evidence
    
    JMenuItem lockEvidenceViewMenuItem = this.guiFrame.lockEvidenceViewMenuItem;
          
    lockEvidenceViewMenuItem.setEnabled(!this.inEditMode);
          
    lockEvidenceViewMenuItem.getAction().setEnabled(lockEvidenceViewMenuItem.isEnabled());
    
    // Update all graphs
    
    JMenuItem updateMonitorGraphsViewMenuItem = this.guiFrame.updateMonitorGraphsViewMenuItem;
    
    updateMonitorGraphsViewMenuItem.setEnabled(update);
    
    updateMonitorGraphsViewMenuItem.getAction().setEnabled(updateMonitorGraphsViewMenuItem.isEnabled());
    
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs")).setEnabled(update);
    
    // - Show last error
    
    JMenuItem showLastErrorViewMenuItem = this.guiFrame.showLastErrorViewMenuItem;
          
    showLastErrorViewMenuItem.setEnabled(true);
          
    showLastErrorViewMenuItem.getAction().setEnabled(showLastErrorViewMenuItem.isEnabled());
          
    // Show calculation parameters
    
    JMenuItem beliefPrecisionViewMenu = this.guiFrame.beliefPrecisionViewMenu;
          
    beliefPrecisionViewMenu.setEnabled(!this.inEditMode);
          
    beliefPrecisionViewMenu.getAction().setEnabled(!this.inEditMode);
    
    // Show junction tree
    
    JMenuItem showJunctionTreeViewMenuItem = this.guiFrame.showJunctionTreeViewMenuItem;
          
    // The junction tree view is unavailable in full Boyen-Koller mode.
    showJunctionTreeViewMenuItem.setEnabled(!this.inEditMode && !full);
          
    showJunctionTreeViewMenuItem.getAction()
      .setEnabled(showJunctionTreeViewMenuItem.isEnabled());
    
    // Screen report
    
    JMenuItem reportBeliefsViewMenuItem = this.guiFrame.reportBeliefsViewMenuItem;
          
    reportBeliefsViewMenuItem.setEnabled(!this.inEditMode);
          
    reportBeliefsViewMenuItem.getAction().setEnabled(reportBeliefsViewMenuItem.isEnabled());
    
    // Export beliefs
      
    this.guiFrame.exportBeliefsViewMenuItem.setEnabled(!this.inEditMode);
    
    this.guiFrame.exportBeliefsViewMenuItem.getAction()
      .setEnabled(!this.inEditMode);
    
    // Network
    
    
    Node selectedNode = (singleSelection) ? selectedNodes.getFirst() : null;
    // Likelihood can be entered on a discrete chance or discrete function node selected in the
    // belief bars.
    boolean enterLikelihood_logic =
        singleSelection && !inEditMode && projectFrame.beliefBars != null
            && projectFrame.beliefBars.getSelectedNode() != null
              && (projectFrame.beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteChanceNode || projectFrame
                .beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteFunctionNode);
      
    // The node type and evidence checks below apply only to a single selection. With zero or
    // several selected nodes, the value computed here stands.
    boolean retractAll_logic = !inEditMode && projectFrame.beliefBars != null
      && projectFrame.beliefBars.getSelectedNode() != null;
        
    try {
      
      // A failed evidence query is reported, and retractAll_logic keeps its value from before the
      // query.
      if (retractAll_logic && singleSelection) {
          
        final COM.garveren.HAPI.Node node0 = projectFrame.beliefBars.getSelectedNode();
          
        retractAll_logic = retractAll_logic
          && (node0 instanceof COM.garveren.HAPI.ContinuousChanceNode || node0 instanceof COM.garveren.HAPI.DiscreteNode)
            && node0.evidenceIsEntered();
      }
    }
    catch (ExceptionGarveren h) {
        
      new GarverenGUIError(h);
    }
    
    // Initialize network
    
    JMenuItem initializeNetworkMenuItem = this.guiFrame.initializeNetworkMenuItem;
    initializeNetworkMenuItem.setEnabled(!this.inEditMode);
    initializeNetworkMenuItem.getAction().setEnabled(initializeNetworkMenuItem.isEnabled());
    
    // Compile prop normal sum
    
    JMenuItem propSumNormalNetworkMenuItem = this.guiFrame.propSumNormalNetworkMenuItem;
    propSumNormalNetworkMenuItem.setEnabled(!this.inEditMode);
    propSumNormalNetworkMenuItem.getAction().setEnabled(propSumNormalNetworkMenuItem.isEnabled());
    
    // Compile prop normal max
    
    JMenuItem propMaxNormalNetworkMenuItem = this.guiFrame.propMaxNormalNetworkMenuItem;
          
    // Max propagation and fast retraction are excluded for continuous nodes, LIMIDs, movable time
    // windows and function nodes. The same rule applies to the two items below.
    propMaxNormalNetworkMenuItem.setEnabled(!this.inEditMode && !containsCNsOrIsLIMIDs && !canMoveTimeWindow && !containsFunctionNodes);
          
    propMaxNormalNetworkMenuItem.getAction()
      .setEnabled(propMaxNormalNetworkMenuItem.isEnabled());
    
    // Compile propagate sum retraction
    
    JMenuItem propSumFastRetractNetworkMenuItem = this.guiFrame.propSumFastRetractNetworkMenuItem;
          
    propSumFastRetractNetworkMenuItem.setEnabled(!this.inEditMode && !containsCNsOrIsLIMIDs && !canMoveTimeWindow && !containsFunctionNodes);
          
    propSumFastRetractNetworkMenuItem.getAction()
      .setEnabled(propSumFastRetractNetworkMenuItem.isEnabled());
    
    // Compile propagate max fast retraction
    
    JMenuItem propMaxFastRetractNetworkMenuItem = this.guiFrame.propMaxFastRetractNetworkMenuItem;
          
    propMaxFastRetractNetworkMenuItem.setEnabled(!this.inEditMode && !containsCNsOrIsLIMIDs && !canMoveTimeWindow && !containsFunctionNodes);
          
    propMaxFastRetractNetworkMenuItem.getAction()
      .setEnabled(propMaxFastRetractNetworkMenuItem.isEnabled());
    
    // Compile update policies
    
    JMenuItem updatePoliciesNetworkMenuItem = this.guiFrame.updatePoliciesNetworkMenuItem;
                                        
    // Disabled first so that an exception anywhere in the long condition below leaves it off.
    updatePoliciesNetworkMenuItem.setEnabled(false);
                                                                      
    try {
        
      // Update policies needs a LIMID in run mode whose domain has neither evidence nor table
      // changes waiting to be propagated.
      updatePoliciesNetworkMenuItem.setEnabled(!this.inEditMode && isLIMIDs && this.projectFrame.getBeliefBarPanel() != null && this.projectFrame.getBeliefBarPanel().getDomain() != null &&                                   !this.projectFrame.getBeliefBarPanel().getDomain().evidenceToPropagate() && !this.projectFrame.getBeliefBarPanel().getDomain().tablesToPropagate());
      
    }
    catch (Exception e) {
        
    }
    
    updatePoliciesNetworkMenuItem.getAction()
      .setEnabled(updatePoliciesNetworkMenuItem.isEnabled());
    
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies")).setEnabled(updatePoliciesNetworkMenuItem.isEnabled());
    
    
    // Recall policies
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies")).setEnabled(false);
      
    try {
        
      // Recall needs stored policies that storedPoliciesCompatible accepts for the current domain.
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies")).setEnabled(!this.inEditMode && isLIMIDs && this.projectFrame.getBeliefBarPanel().storedPoliciesCompatible());
    }
    catch (Exception e) {
        
    }
    
    // Uniform policies
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Uniform_Policies")).setEnabled(!this.inEditMode && isLIMIDs);
    
    // Store policies
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies")).setEnabled(false);
      
    try {
        
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies")).setEnabled(!this.inEditMode && isLIMIDs);
      
    }
    catch (Exception e) {
      
      
    }
    
    // Enter likelihood
    
    JMenuItem enterLikelihoodNetworkMenuItem = this.guiFrame.enterLikelihoodNetworkMenuItem;
      
    enterLikelihoodNetworkMenuItem.setEnabled(enterLikelihood_logic);
      
    enterLikelihoodNetworkMenuItem.getAction()
      .setEnabled(enterLikelihoodNetworkMenuItem.isEnabled());
    
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood")).setEnabled(enterLikelihood_logic);
    
    // Retract evidence
    
    JMenuItem retractAllEvidNetworkMenuItem = this.guiFrame.retractEvidNetworkMenuItem;
    
    retractAllEvidNetworkMenuItem.setEnabled(retractAll_logic);
    
    retractAllEvidNetworkMenuItem.getAction()
      .setEnabled(retractAll_logic);
    
    // d-Separation
    
    JMenuItem dSeparationNetworkMenuItem = this.guiFrame.dSeparationNetworkMenuItem;
      
    dSeparationNetworkMenuItem.setEnabled(dSeparation_logic);
      
    dSeparationNetworkMenuItem.getAction().setEnabled(dSeparationNetworkMenuItem.isEnabled());
    
    // Markov Blanket
    JMenuItem markovBlanketNetworkMenuItem = this.guiFrame.markovBlanketNetworkMenuItem;
    // Markov blanket needs exactly one selected node that allows d-separation, no LIMID and no
    // instance nodes.
    markovBlanketNetworkMenuItem
      .setEnabled(!isLIMIDs && !this.containsInstanceNodes() && this.selectedNodes
        .size() == 1
          && this.selectedNodes.getFirst().canDoDSeparation());
    markovBlanketNetworkMenuItem.getAction()
      .setEnabled(markovBlanketNetworkMenuItem.isEnabled());
  
    // Requisite
    
    boolean requisite_logic =
        (!this.inEditMode || (this.inEditMode && this.projectFrame.isPre60()))
          && singleSelection && selectedNode instanceof DiscreteDecisionNode;
            
    this.guiFrame.limidsRequisiteParentsMenuItem.setEnabled(requisite_logic);
    
    this.guiFrame.limidsRequisiteAncestorsMenuItem.setEnabled(requisite_logic);
        
    // Traverse instance network
    
    JMenuItem traverseInstanceNetworkMenuItem = this.guiFrame.traverseInstanceNetworkMenuItem;
        
    traverseInstanceNetworkMenuItem.setEnabled(!this.inEditMode && singleSelection
      && selectedNode instanceof InstanceNode);
        
    traverseInstanceNetworkMenuItem.getAction()
      .setEnabled(traverseInstanceNetworkMenuItem.isEnabled());
    
    // Edit network
    
    JMenuItem editNetworkMenuItem = this.guiFrame.editNetworkMenuItem;
    editNetworkMenuItem.setEnabled(!this.inEditMode);
    editNetworkMenuItem.getAction().setEnabled(editNetworkMenuItem.isEnabled());
    
    // Compile / Run Network
    
    this.guiFrame.compileNetworkMenuItem.setVisible(!this.inEditMode);
    
    this.guiFrame.runNetworkMenuItem.setVisible(this.inEditMode);
    
    // Compile network
    
    JMenuItem compileNetworkMenuItem = this.guiFrame.compileNetworkMenuItem;
    compileNetworkMenuItem.setEnabled(nodesExist);
    compileNetworkMenuItem.getAction().setEnabled(nodesExist);
    
    // Run network
    
    JMenuItem runNetworkMenuItem = this.guiFrame.runNetworkMenuItem;
    runNetworkMenuItem.setEnabled(nodesExist);
    runNetworkMenuItem.getAction().setEnabled(nodesExist);
    
    // Run Mode
    
    projectFrame.getEditButton("RunMode").setEnabled(nodesExist);
    
    // Save elimination order
    
    JMenuItem saveEliminationOrderMenuItem = this.guiFrame.saveEliminationOrderMenuItem;
    saveEliminationOrderMenuItem.setEnabled(!this.inEditMode);
    saveEliminationOrderMenuItem.getAction().setEnabled(saveEliminationOrderMenuItem.isEnabled());
    
    // Import model information
    
    JMenuItem importModelInformationNetworkMenuItem =
        this.guiFrame.importModelInformationNetworkMenuItem;
          
    importModelInformationNetworkMenuItem.setEnabled(this.inEditMode);
          
    importModelInformationNetworkMenuItem
      .getAction().setEnabled(importModelInformationNetworkMenuItem.isEnabled());
    
    // Value of information analysis wizard
    
    JMenuItem valueOfInformationAnalysisMenuItem =
        this.guiFrame.valueOfInformationAnalysisMenuItem;
          
    valueOfInformationAnalysisMenuItem.setEnabled(quickVoI_logic);
          
    valueOfInformationAnalysisMenuItem.getAction()
      .setEnabled(valueOfInformationAnalysisMenuItem.isEnabled());
    
    // Sensitivity analysis wizard
    
    JMenuItem seAnalysisMenuItem = this.guiFrame.seAnalysisMenuItem;
    
    seAnalysisMenuItem.setEnabled(quickSe_logic);
    
    seAnalysisMenuItem.getAction().setEnabled(seAnalysisMenuItem.isEnabled());
    
    // PMI
    
    JMenuItem pmiActionNetworkMenuItem = this.guiFrame.PMIActionNetworkMenuItem;
      
    pmiActionNetworkMenuItem.setEnabled(pmi);
      
    pmiActionNetworkMenuItem.getAction().setEnabled(pmiActionNetworkMenuItem.isEnabled());
    
    AbstractButton pmiButton = this.projectFrame
      .getEditButton(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
        
    // The PMI edit button may not exist, hence the null check.
    if (pmiButton != null) {
      pmiButton.setEnabled(pmi);
    }
    
    // Convolution wizard action
    
    JMenuItem convolutionNetworkMenuItem = this.guiFrame.convolutionNetworkMenuItem;
      
    convolutionNetworkMenuItem.setEnabled(convolution);
      
    convolutionNetworkMenuItem.getAction().setEnabled(convolutionNetworkMenuItem.isEnabled());
    
      // XOI model wizard action
        JMenuItem xoiModelNetworkMenuItem = guiFrame.xoiModelNetworkMenuItem;
          xoiModelNetworkMenuItem.setEnabled(xoi);
          xoiModelNetworkMenuItem.getAction().setEnabled(xoiModelNetworkMenuItem.isEnabled());
    
    
    // Joint analysis wizard
    
    JMenuItem jointAnalysisNetworkMenuItem = this.guiFrame.jointAnalysisNetworkMenuItem;
    
    jointAnalysisNetworkMenuItem.setEnabled(jointAnalysis);                               
    
    jointAnalysisNetworkMenuItem.getAction().setEnabled(jointAnalysisNetworkMenuItem.isEnabled());
    
    
    // Correlation wizard
    
    JMenuItem correlationNetworkMenuItem = this.guiFrame.correlationNetworkMenuItem;
    correlationNetworkMenuItem.setEnabled(jointAnalysis);
    correlationNetworkMenuItem.getAction().setEnabled(correlationNetworkMenuItem.isEnabled());
    
    // Simulate cases wizard
    
    JMenuItem simulateMenuItem = this.guiFrame.simulateMenuItem;
          
    simulateMenuItem.setEnabled(simulateCases_logic);
          
    simulateMenuItem.getAction().setEnabled(simulateMenuItem.isEnabled());
    
    // Rename
    
    JMenuItem renameNetworkMenuItem = this.guiFrame.renameNetworkMenuItem;
    renameNetworkMenuItem.setEnabled(true);
    renameNetworkMenuItem.getAction().setEnabled(true);
    
      
    // Properties
    
    JMenuItem propertiesNetworkMenuItem = this.guiFrame.propertiesNetworkMenuItem;
    propertiesNetworkMenuItem.setEnabled(true);
    propertiesNetworkMenuItem.getAction().setEnabled(true);
        
    // Statistics
    
    JMenuItem statisticsNetworkMenuItem = this.guiFrame.statisticsNetworkMenuItem;
    // Network statistics are disabled for DBNs.
    statisticsNetworkMenuItem.setEnabled(dbnNet ? false : true);
    statisticsNetworkMenuItem.getAction().setEnabled(dbnNet ? false : true);
    
    boolean evidenceEnteredLocal = false;
    
    try {
      evidenceEnteredLocal = projectFrame.beliefBars != null ? projectFrame.beliefBars.evidenceIsEntered() : false;
    } catch (Exception e) { }
    
    // Adaptation needs experience tables and no instance nodes or CDVT links; it is also limited
    // to run mode with evidence entered.
    boolean experienceTables = NetworkInformation.hasExperienceTables(home) && !containsInstanceNodes() && !containsCDVTLinks();
      
    // EM learning needs nodes, a model that is not a decision model, edit mode and no CDVT links.
    boolean emWizard = nodesExist && !NetworkInformation.isDecision(home) && inEditMode && !containsCDVTLinks();
    
    // The item is enabled only for a Class in edit mode and disabled in run mode only when the
    // belief bar domain is a Domain. In every other case its previous state is kept.
    try {
      JMenuItem updateGlobalHrGroupsMenuItem = guiFrame.updateGlobalHrGroupsMenuItem;
      if (inEditMode) {
          if (getHome() instanceof COM.garveren.HAPI.Class) {
            updateGlobalHrGroupsMenuItem.setEnabled(true);
          }
      } else {
        if (!inEditMode && projectFrame.getBeliefBarPanel() != null && projectFrame.getBeliefBarPanel().getDomain() instanceof Domain) {
          updateGlobalHrGroupsMenuItem.setEnabled(false);
        }
      }
      // The action follows the item so that key bindings and the menu agree.
      updateGlobalHrGroupsMenuItem.getAction().setEnabled(updateGlobalHrGroupsMenuItem.isEnabled());
    } catch (Exception ex) { d.log(ex); }

    JMenuItem adaptationNetworkMenuItem = guiFrame.adaptationNetworkMenuItem;
    adaptationNetworkMenuItem.setEnabled(!inEditMode && experienceTables && evidenceEnteredLocal);
    adaptationNetworkMenuItem.getAction().setEnabled(adaptationNetworkMenuItem.isEnabled());

    
    projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Adaptation")).setEnabled(adaptationNetworkMenuItem.isEnabled());
    
    boolean getConflictResolutions_local = false;
    
    try {
      Domain bbsDom = projectFrame.getBeliefBarPanel().getDomain();
      // Conflict resolution needs sum equilibrium, propagated evidence, no propagated CG evidence
      // and no LIMID. CDVT links and the Boyen-Koller full mode are excluded below.
      getConflictResolutions_local = !inEditMode && (bbsDom.equilibriumIs(Domain.H_EQUILIBRIUM_SUM)) && bbsDom.evidenceIsPropagated() && !bbsDom.cgEvidenceIsPropagated() && !isLIMIDs();
    } catch (Exception e) {}
    
    boolean getConflictResolutions = false;
    getConflictResolutions = getConflictResolutions_local && !containsCDVTLinks();
    
    getConflictResolutions = getConflictResolutions && !full;
    
    JMenuItem getConflictResolutionsNetworkMenuItem = guiFrame.getConflictResolutionsNetworkMenuItem;
    getConflictResolutionsNetworkMenuItem.setEnabled(getConflictResolutions);
    getConflictResolutionsNetworkMenuItem.getAction().setEnabled(getConflictResolutionsNetworkMenuItem.isEnabled());
    
    
    
    // DBN buttons are added or removed only once the run toolbar exists.
    if (projectFrame.runToolBarCreated) {
      if (dbnNet) {
        projectFrame.createDBNButtons();
      } else {
        projectFrame.removeDBNButtons();
      }
    }
    
    
    // The DBN time-window buttons are updated only in run mode on a DBN, where they exist.
    if (projectFrame.runMode && dbnNet) {
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Rewind_DBN"))
        .setEnabled(canMoveTimeWindow);
    }
    
    if (projectFrame.runMode && dbnNet) {
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window"))
        .setEnabled(canMoveTimeWindow);
    }
    
    if (projectFrame.runMode && dbnNet) {
      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Compute_DBN_Predictions"))
        .setEnabled(canMoveTimeWindow);
    }
    
    
    // Align Options menu
    
    JMenuItem alignNetworkMenuItem = this.guiFrame.alignOptionsMenu;
    
    // Alignment needs at least two selected nodes.
    alignNetworkMenuItem.setEnabled(selectedNodes.size() > 1);
    
    alignNetworkMenuItem.getAction().setEnabled(alignNetworkMenuItem.isEnabled());
    
    // window
    
    boolean enabled = !this.guiFrame.menuIsMinimized();
    
    // Cascade windows
    
    JMenuItem cascadeWindowsMenuItem = this.guiFrame.cascadeWindowsMenuItem;
    cascadeWindowsMenuItem.setEnabled(enabled);
    cascadeWindowsMenuItem.getAction().setEnabled(enabled);
    
    this.guiFrame.getButton(9).setEnabled(enabled);
    
    // Tile windows horizontal
    
    JMenuItem tileWindowsHorizontalMenuItem = this.guiFrame.tileHorizontalWindowsMenuItem;
    tileWindowsHorizontalMenuItem.setEnabled(enabled);
    tileWindowsHorizontalMenuItem.getAction().setEnabled(enabled);
    
    this.guiFrame.getButton(7).setEnabled(enabled);
    
    // Tile windows Vertical
    
    JMenuItem tileWindowsVerticalMenuItem = this.guiFrame.tileVerticalWindowsMenuItem;
    tileWindowsVerticalMenuItem.setEnabled(enabled);
    tileWindowsVerticalMenuItem.getAction().setEnabled(enabled);
    
    this.guiFrame.getButton(8).setEnabled(enabled);
    
    // Close all windows
    
    if (!Garveren.USEPROJECTFRAME) {
      
      JMenuItem closeAllWindowsMenuItem = this.guiFrame.closeAllWindowsMenuItem;
      closeAllWindowsMenuItem.setEnabled(enabled);
      closeAllWindowsMenuItem.getAction().setEnabled(enabled);
    }
    
      guiFrame.emLearningWizardsMenuItem.setEnabled(emWizard);
      guiFrame.emLearningWizardsMenuItem.getAction().setEnabled(emWizard);
      guiFrame.emLearningNetworkMenuItem.setEnabled(emWizard && experienceTables);
      guiFrame.emLearningNetworkMenuItem.getAction().setEnabled(emWizard && experienceTables);
    
        // Analysis wizard stuff
        boolean analysisEnabled = false;
        boolean hasChanceNodes = false;
        boolean sensitivityEnabled = false;
        boolean chanceNodeFound = false;
        Domain analyzerDomain = null;

        // The analysis flags are read from the main frame's selected network frame, not from this
        // panel's projectFrame.
        GarverenNetworkFrame frame = Garveren.mainFrame.getSelectedNetworkFrame();
        if (!dbnNet) {
          try {
            if (frame.runMode && frame.getBeliefBarPanel().getDomain() != null && frame.getBeliefBarPanel().getDomain().isCompiled() && !frame.getBeliefBarPanel().getDomain().isCompressed()) {
              sensitivityEnabled = analysisEnabled = true;
              analyzerDomain = frame.getBeliefBarPanel().getDomain();
            } else
              sensitivityEnabled = analysisEnabled = false;
            if (analysisEnabled) {
              NodeList nl = analyzerDomain.getNodes();
              // hasChanceNodes is set by any discrete chance node, then cleared by any decision or
              // utility node. Analysis therefore needs chance nodes and no decisions or utilities,
              // while sensitivity only needs a chance node.
              for (COM.garveren.HAPI.Node n : nl)
                if (n instanceof COM.garveren.HAPI.DiscreteChanceNode)
                  hasChanceNodes = chanceNodeFound = true;
              if (!chanceNodeFound)
                sensitivityEnabled = false;
              for (COM.garveren.HAPI.Node n : nl)
                if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode || n instanceof COM.garveren.HAPI.UtilityNode)
                  hasChanceNodes = false;
            }
            if (sensitivityEnabled) {
              String tmpstr = getHome().getAttribute("HR_Instantiated_in");
              // Sensitivity is turned off for a model instantiated in another class or holding
              // instance nodes.
              if (!(tmpstr == null || tmpstr.trim().length() <= 0) || containsInstanceNodes())
                sensitivityEnabled = false;
            }
            if (frame.getBeliefBarPanel().getDomain().evidenceToPropagate()) {
              sensitivityEnabled = false;
              analysisEnabled = false;
            }
            if (GarverenGUIUtils.hasDiscreteFunctionNodes(analyzerDomain) || GarverenGUIUtils.hasFunctionNodes(analyzerDomain)) {
              analysisEnabled = false;
              sensitivityEnabled = false;
            }
          } catch (Exception e) {
            hasChanceNodes = false;
            analysisEnabled = false;
            sensitivityEnabled = false;
          }
        }
        // When dbnNet skips the block above, hasChanceNodes stays false, so the analysis wizard is
        // always off for DBNs.
        if (!hasChanceNodes)
          analysisEnabled = false;
        if (hasCDVT()) {
          analysisEnabled = false;
          sensitivityEnabled = false;
        }
        guiFrame.analysisWizardsMenuItem.getAction().setEnabled(analysisEnabled);

        // Depend on defined class and isDecision

        boolean featuresNetworkMenuItem_logic = nodesExist && !NetworkInformation.isDecision(home) && !containsInstanceNodes() && discreteChanceNodeCount - boolDiscChanceCount > 0 &&
          NetworkInformation.hasExperienceTables(home) && inEditMode && !containsCDVTLinks();
        guiFrame.hiddenNodeAnalyzerMenuItem.getAction().setEnabled(featuresNetworkMenuItem_logic);
        boolean featureSelectionAnalyzerMenuItem_logic = nodesExist && !NetworkInformation.isDecision(home) && !containsInstanceNodes() && inEditMode && !containsCDVTLinks();
        
        guiFrame.featureSelectionAnalyzerMenuItem.getAction().setEnabled(featureSelectionAnalyzerMenuItem_logic);
        // Adaptation wizards need discrete chance nodes, run mode, and no instance nodes or CDVT
        // links.
        boolean adaptationWizardsMenuItem_logic = !containsInstanceNodes() && !containsCDVTLinks() && containsDiscreteChanceNodes() && projectFrame.runMode;
        
        guiFrame.adaptationWizardsMenuItem.getAction().setEnabled(adaptationWizardsMenuItem_logic);
        guiFrame.sensitivityWizardsMenuItem.getAction().setEnabled(sensitivityEnabled);
        // The code wizard needs nodes and either run mode or a home class.
        guiFrame.codeWizardMenuItem.setEnabled(nodeList.size() > 0 && (this.projectFrame.runMode || getHomeClass() != null));
        
        try {
          // selectedNode is null without a single selection, so both items also need exactly one
          // selected decision node with no evidence.
          guiFrame.utilitySensitivityMenuItem.setEnabled(projectFrame.runMode && utilityNodeCount > 0 && selectedNode instanceof DiscreteDecisionNode && !selectedNode.hasEvidence());
          guiFrame.decisionSensitivityMenuItem.setEnabled(projectFrame.runMode && utilityNodeCount > 0 && selectedNode instanceof DiscreteDecisionNode && !selectedNode.hasEvidence());
        } catch (ExceptionGarveren e) {
          guiFrame.utilitySensitivityMenuItem.setEnabled(false);
          guiFrame.decisionSensitivityMenuItem.setEnabled(false);
        }

      // Tool button selection is set after all enable states above are in place.
      setToolButtonSelection();
    
      Garveren.mainFrame.flipNetworkMenuItem.setEnabled(inEditMode);
      Garveren.mainFrame.layoutNetworkMenuItem.setEnabled(true);
      Garveren.mainFrame.documentNetworkMenuItem.setEnabled(true);
      Garveren.mainFrame.documentNetworkMenuItem.setEnabled(true);
      
      // The recompile blinker is updated only in run mode.
      if (!inEditMode) projectFrame.updateRecompileBlinker();
    }

    /** Enables/disables instance/class tool in menu and button bar. */
    protected void updateInstanceNodeTool () {
      // The instance/class tool is only applicable when editing class networks.
      boolean enabled = home instanceof COM.garveren.HAPI.Class && inEditMode && PopupClassesList.getClassCount((COM.garveren.HAPI.Class)home) > 0;
      JMenuItem item = guiFrame.instanceToolEditMenuItem;
      item.setEnabled(enabled);
      item.getAction().setEnabled(enabled);
      projectFrame.getEditButton("InstanceTool").setEnabled(enabled);
    }

    /** This functions determines if the current network is a limid. */
    protected boolean isLIMIDs() {
      // Requires a live home network.
      assert home != null && home.isAlive();

      try {
        if (home.getNumberOfDecisionNodes() > 0 || home.getNumberOfUtilityNodes() > 0) {
            return true;
          }
          else if (home.getNumberOfInstanceNodes() > 0) {
            // if it contains instances of classes with any decision nodes return true
            ArrayList<COM.garveren.HAPI.Class> instances = new ArrayList<COM.garveren.HAPI.Class>() ;
            ArrayList<COM.garveren.HAPI.Class> lastInstances = new ArrayList<COM.garveren.HAPI.Class>() ;
            ArrayList<COM.garveren.HAPI.Class> memorized = new ArrayList<COM.garveren.HAPI.Class>() ;

            for (COM.garveren.HAPI.Node o : home.getNodes()) {
              if (o instanceof COM.garveren.HAPI.InstanceNode) {
                instances.add((( COM.garveren.HAPI.InstanceNode)o).getInstanceClass()) ; 
              }
            }

            // The instances list is filled with lower instantiated classes until the OOBN has been completely walked
            while (instances.size() > 0) {
              lastInstances.addAll(instances);
              memorized.addAll(instances);
              instances.clear();
              // in the next level the newly instantiated classes should be found.
              for (COM.garveren.HAPI.Class classToInstantiate : lastInstances) {
                if ( (classToInstantiate.getNumberOfDecisionNodes() > 0) || (classToInstantiate.getNumberOfUtilityNodes()> 0)  ) {
                  return true;
                }
                if (classToInstantiate.getNumberOfInstanceNodes() > 0) {
                  for (COM.garveren.HAPI.Node o : classToInstantiate.getNodes()) {
                    if (o instanceof COM.garveren.HAPI.InstanceNode) {
                      COM.garveren.HAPI.Class network = (( COM.garveren.HAPI.InstanceNode)o).getInstanceClass();
                      if (!memorized.contains(network)) {
                        instances.add(network);
                      }
                    }
                  }
                }
              }
            }
          }
        // Also reached when no node and no instantiated class at any depth has decision or utility
        // nodes.
        return false;
      } catch (ExceptionGarveren e) {
          // A HAPI error is reported, and the network is then treated as not a LIMID.
          new GarverenGUIError(e);
          return false;
      }
    }

    /**
     * This functions determines if the home class contains an instance of the given class, recursively.
     * 
     * @param contained
     * @return true if the home class contains an instance of contained
     */
    private boolean containsInstanceOf(COM.garveren.HAPI.Class contained) {
		if (getHomeClass() == null) return false;
		return GarverenGUIUtils.containsInstanceOf(getHomeClass(), contained);
    }

    protected boolean containsContinuousNodes() {
        if (nodeList == null)
            return false;
		for (Node n : nodeList) {
			try {
				// Recurses into the class of each instance node. A NullPointerException during the
				// check is ignored, and that node counts as not continuous.
				if (n.isContinuousChance() || (n instanceof InstanceNode && GarverenGUIFrame.getNetworkPanel(((InstanceNode)n).instanceOf).containsContinuousNodes()))
					return true;
			} catch (NullPointerException e) {
			}
		}
        return false;
    }
    
    protected boolean containsDiscreteChanceNodes() {
        for (Node n : nodeList)
            if (n.isDiscreteChance())
                return true;
        return false;
    }

    protected boolean isPartOfContinuousNet() throws ExceptionGarveren {
      // True if any panel returned by getContainers for this class holds continuous nodes.
      if (home instanceof COM.garveren.HAPI.Class)
        for (NetworkPanel panel : GarverenGUIUtils.getContainers((COM.garveren.HAPI.Class)home))
          if (panel.containsContinuousNodes())
            return true;
      return false;
    }

    protected boolean isPartOfInfluenceDiagram() throws ExceptionGarveren {
      if (home instanceof COM.garveren.HAPI.Class)
          for (NetworkPanel panel : GarverenGUIUtils.getContainers((COM.garveren.HAPI.Class)home))
            if (panel.isLIMIDs())
              return true;
      return false;
    }
    
    protected boolean containsInstanceNodes() {
      for (Node n : nodeList)
        if (n.isInstance())
          return true;
      return false;
    }
    
    protected boolean containsCDVTLinks() {
      for (Link link : linkList)
        if (link instanceof CDVTLink)
            return true;
      return false;
    }
    
    protected boolean containsInterfaceNodes() {
        for (Node n : nodeList)
            if (n.isInterface())
                return true;
        return false;
    }
    
    protected boolean isClassNet() {
      for (Node n : nodeList)
        if (n.isInterface() || n.isInstance())
          return true;
      return false;
    }

    /** Selects all nodes in this panel. */
    protected void selectAllNodes() {
      selectAllNodes(false);
    }
    
    /** 
     * Selects all nodes in this panel. Does not send messages 
     * to NetworkPropertyDialog if passive = true.
     */
    protected void selectAllNodes(boolean passive) {
      if (passive)
        nodeList.passiveSelectAll();
      else
        nodeList.selectAll();
      
      for (Node n : selectedNodes)
        addBorderToMonitorOnSelect(n,false);
      
      if (selectedNodes.size() > 0) {
        repaintRectangle(computeBoundingBoxForSelectedNodes());
        updateButtonAndMenuStates();
      }
    }
    
    /** Selects all image components in this panel. */
    protected void selectAllImages() {
        // Cleared first, so components are not listed twice.
        selectedImageComponents.clear();
        for (BufferedImageComponent bic : imageComponents) {
            selectedImageComponents.add(bic);
            bic.active = true;
            bic.enableBorder(true);
        }
        updateButtonAndMenuStates();
    }

    /** return a node in the current secretListofMembers by its name*/
    protected Node getSecretNodeInSecretList(String name){
      // Returns the first node with a matching name, or null when there is none.
      for(Node retNode : secretListOfInstanceMembers)
        if (retNode.name.equals(name))
          return retNode;
      
      return null;
    }

    /** Deselect all nodes in this panel. */
    protected void deselectAllNodes() {
      deselectAllNodes(false);
      reComputeLinks();
      repaint();
    }

    /** 
     * Deselect all nodes in this panel. Does not send messages to
     * NetworkPropertyDialog if passive = true.
     */
    protected void deselectAllNodes(boolean passive) {
      if (selectedNodes.size() > 0) {
        // Computed before the selection is cleared, so the area the selected nodes covered can
        // still be repainted.
        Rectangle r = computeBoundingBoxForSelectedNodes();

        for(Node n : selectedNodes)
          removeBorderOnMonitorOnDeselect(n);
        
        if (passive)
          selectedNodes.passiveClear();
        else
          selectedNodes.clear();
        
        updateButtonAndMenuStates();
        repaintRectangle(r);
        reComputeLinks();
        repaint();
      }
    }

    /**
     * Get the list of selected nodes.
     */
    protected ListOfSelectedNodes getSelectedNodes()
    {
        return selectedNodes;
    }

    /**
     * Copy all selected nodes into buffer
     */
    protected void copySelectedNodes() throws ExceptionGarveren 
    {
        // With nothing selected, only the node buffer is emptied. A later paste then does nothing,
        // because it checks the node buffer.
        if (selectedNodes.size() == 0) {
            nodeBuffer.clear();
            return;
        }

        nodeBuffer.clear();
        linkBuffer.clear();

        for(Node n : selectedNodes){
            //only deal with nodes that are not a part of an instance node
            if(n.host!=null)
                continue;
            nodeBuffer.add(n.copy());
        }
        for(Link l : linkList){
            if ((selectedNodes.contains(l.child) || selectedNodes.contains(l.child.host)) && 
                (selectedNodes.contains(l.parent) || selectedNodes.contains(l.parent.host))) {
                linkBuffer.add((Link)l.clone());
            }
        }

        if (selectedNodes.size() == 1) 
            writeStatus(GarverenGUIConstants.get("str_node_copied_to_clipboard"));
        else
            writeStatus(selectedNodes.size() + GarverenGUIConstants.get("str__nodes_copied_to_clipboard"));
        // Marks the buffer as a copy, so pastes are offset. Paste counters in all open networks
        // restart from zero.
        bufferedNodesAreCut = false;
        updateButtonAndMenuStates();
        resetPasteNumbers();
    }

    /**
     * Sets the paste counter back to zero.
     */
    protected void resetPasteNumber() {
      pasteNumber = 0;
    }

    /**
     * Resets paste counters in all open networks.
     */
    protected void resetPasteNumbers() {
      for (GarverenNetworkFrame frame : GarverenGUIFrame.getNetworkFrames())
        frame.getNetworkPanel().resetPasteNumber();
    }

    /**
     * Pastes the buffered nodes and links into this panel.
     */
    protected void pasteBufferedNodes() throws ExceptionGarveren {
        // Pasting is ignored while the frame is in run mode or the node buffer is empty.
        if (nodeBuffer.size() == 0 || projectFrame.runMode) return;
        boolean inOOBN = false;
        
        try {
                // The class counts as part of an OOBN if the attribute holds non-blank text or the
                // class has instance nodes.
                String val = getHome().getAttribute("HR_Instantiated_in");
                if ((val != null && val.trim().length() > 0) || this.containsInstanceNodes())
                        inOOBN = true;
        } catch (ExceptionGarveren e) {
                new GarverenGUIError(e);
        }

        for(Link l : linkBuffer){
                // Refusing the paste clears both buffers, so the clipboard is empty afterwards.
                if (l instanceof CDVTLink && inOOBN) {
                        nodeBuffer.clear();
                        linkBuffer.clear();   
                        writeStatus(GarverenGUIConstants.get("str_cannot_create_nodes_with_cdvt_links_in_instantiated_classes_or_classes_containing_instance_nodes_")); 
                        return;
                }
        }      

        // Compute appropriate size/location scales based on zoom factors and node size factors
        Rectangle r = deselectNodes(null);
        LinkedList<Node> list = new LinkedList<Node>();
        NetworkPanel panel = nodeBuffer.getFirst().panel;
        double panelNodeWidth = panel.getNodeWidth();
        double panelNodeHeight = panel.getNodeHeight();
        double panelScaleFactor = panel.getScaleFactor();
        // Rescales positions from the source panel to this one by zoom ratio times node-size
        // ratio. For example, source zoom 1.0 and node width 40, with this zoom 2.0 and node width
        // 80, give scaleX = 2.0 × 2.0 = 4.0.
        double scaleX = (scaleFactor/panelScaleFactor)*(this.nodeWidth/panelNodeWidth);
        double scaleY = (scaleFactor/panelScaleFactor)*(this.nodeHeight/panelNodeHeight);

        pasteNumber++;
        // First copy all nodes ...
        for(Node n : nodeBuffer){
            // A buffered instance node in a network with CDVT pairs discards the whole clipboard
            // and stops the paste.
            if(n instanceof InstanceNode && hasCDVT()){
                nodeBuffer.clear();
                linkBuffer.clear();
                writeStatus(GarverenGUIConstants.get("str_cannot_create_instance_nodes_in_a_network_containing_cdvt_node_pairs"));
                return;
            }
            // Pasting an instance of this very network into itself is reported and that node is
            // skipped. The remaining nodes are still pasted.
            if(n.isInstance() && ((InstanceNode)n.cloneOf).instanceOf == home){
                new GarverenGUIError(GarverenGUIConstants.get("str_cannot_paste_")+n.cloneOf.name+GarverenGUIConstants.get("str___as_it_is_an_instance_of_this_network"));
            }
            else{
                int xCoor = (int)(scaleX*n.center.x);
                int yCoor = (int)(scaleY*n.center.y);
                if(!bufferedNodesAreCut){
                    // A copied buffer is offset by one node step per paste. The counter was
                    // already incremented, so a first paste into the same network is shifted by 1
                    // step, while a first paste into another network (toAdd = 0) keeps the
                    // original spot.
                    int toAdd = n.home==home ? pasteNumber : pasteNumber-1;
                    xCoor += toAdd*scaleFactor*this.nodeWidth;
                    yCoor += toAdd*scaleFactor*this.nodeHeight;
                }
                try{
                    // Keeps a node whose width or height differs from the panel default centred on
                    // the target point. For example, a 100-wide node in an 80-wide panel is
                    // shifted 10 to the left.
                    xCoor = xCoor - (n.getWidth()-this.nodeWidth)/2;
                    yCoor = yCoor - (n.getHeight()-this.nodeHeight)/2;
                    list.add((Node)n.clone(this, new Point(xCoor,yCoor)));
                }catch(Exception e){
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_paste_")+n.getName()+":\n"+e.getMessage());
                }
            }
        }

        // ... and then restore relevant temporal clones.
        for(Node n : nodeBuffer){
            // Relinks a temporal clone to its master only when both were buffered together. Every
            // pair of buffered nodes is compared.
            for(Node t : nodeBuffer){
                if(n.getNodeInfo().temporalMaster == t.cloneOf){
                    n.getNodeInfo().restoreTemporalClone(getClone(n,list),getClone(t,list));
                }
            }
        }

        // Copy links
        for(Link l : linkBuffer){
            // Endpoints are looked up first in the buffer, then among the nodes made by this
            // paste. A null at either step means that endpoint was not pasted, and the link is
            // skipped.
            Node parent = getClone(getClone(l.parent,nodeBuffer),list);
            Node child = getClone(getClone(l.child,nodeBuffer),list);

            if(child != null && parent != null){
                Link  cl = null;
                // Clone links
                if (l instanceof CDVTLink) {
                        cl = new CDVTLink(parent, child);
                } else {
                        cl = new Link(parent,child,scaleFactor,l.getSpline(),l.getMode());
                }

                // Offset splines
                if(!bufferedNodesAreCut){
                        double xCoor = scaleFactor*this.nodeWidth;
                        double yCoor = scaleFactor*this.nodeHeight;
                        if(l.getSpline() != null)
                                l.getSpline().move((int)(xCoor),(int)(yCoor));
                }
                linkList.add(cl);

                // CDVT links are only drawn and get no HAPI parent. A child inside an instance
                // node (host set) gets the parent as an instance input instead of a parent.
                if (!(l instanceof CDVTLink) ) {
                        if(child.host == null) {
                                child.getAPINode().addParent(parent.getAPINode());
                        } else {
                                ((COM.garveren.HAPI.InstanceNode)child.host.getAPINode()).setInput(child.getAPINode(),parent.getAPINode());
                        }
                }
            }
        }


        // Copy parent links to non-copied nodes if pasting in same model.
        if (list.size() > 0 && list.getFirst().cloneOf.panel.equals(this)) {
            for(Node n : list){
                if(n.isInstance())
                    continue;

                LinkedList originalParents = n.getOriginalParents();
                for(Node p : n.cloneOf.getNodeInfo().getParents()){
                    // Parents reported by getOriginalParents are skipped. The others get a new
                    // link only if they, or their host instance node, still exist in this panel.
                    if(originalParents.contains(p)){
                        continue;
                    }
                    if (nodeList.contains(p) || (p.host != null && nodeList.contains(p.host)) ) { // Also copy parent instance nodes
                        n.getAPINode().addParent(p.getAPINode());
                        linkList.add(new Link(p,n,scaleFactor));
                    }
                }
            }
        }

        // Copy deterministic functions
        for(Node n : nodeBuffer) {
            if(n != null && n.getNodeInfo() != null && n.getNodeInfo().modelNodes != null) {
                NodeList modelNodes = new NodeList();
                // First get new parents.
                for(Node p : n.getNodeInfo().modelNodes) {
                    Node mn = getClone(p,nodeBuffer);
                    if(mn != null) {
                        Node cmn = getClone(mn,list);
                        modelNodes.add(cmn.getAPINode());
                    } else {
                        // A parent outside the buffer is kept for the deterministic function only
                        // when pasting into the model the nodes came from. Otherwise it is
                        // dropped.
                        if(list.getFirst().cloneOf.panel.equals(this)) {
                            // Same model; use the original parents as parents for the deterministic function
                            modelNodes.add(p.getAPINode());
                        }
                    }
                }
                Node nn = getClone(n,list);
                if(nn != null) {
                    new Model((nn.getAPINode()), modelNodes);
                    int inc = 0;
                    // Holds two slots per original parent: the old name, then the new name. For
                    // parents A and B, with A pasted as A1 and B left alone in the same model,
                    // this gives {"A","A1","B","B"}. In another model, B's slots stay null.
                    String[] saveMap = new String[n.cloneOf.getParents().size()*2];
                    for(Node p : n.cloneOf.getParents()) {
                        Node actualParent = getClone(p,nodeBuffer);
                        if(actualParent != null) {
                            Node newParents = getClone(actualParent,list);
                            saveMap[inc++] = p.getName();
                            saveMap[inc++] = newParents.getName();
                        } else {
                            if(list.getFirst().cloneOf.panel.equals(this)) {
                                // Same model; use the original parents as parents for the deterministic function
                                saveMap[inc++] = p.getName();
                                saveMap[inc++] = p.getName();
                            }
                        }
                    }
                    // Store the mapping from original to new parent names
                    n.getNodeInfo().setModelNodeMap(saveMap);
                }
            }
        }
        // Restore parent cardinality
        Node n = null;
        // Cardinality is restored before node info. A node that fails either step is removed from
        // the list and killed, so it never reaches nodeList or the selection.
        ListIterator iter = list.listIterator();
        while(iter.hasNext()){
            n = ((Node)iter.next());
            try{
                n.restoreSavedCardinality();
            }catch(Exception e1){
                new GarverenGUIError(e1);
                try{
                    iter.remove();
                    n.kill();
                }catch(Exception e2){}
            }
        }
        // If every clone failed, nothing is added, and the earlier deselection stays unrepainted.
        if(list.size() == 0)
            return;

        // Restore node info
        iter = list.listIterator();
        while(iter.hasNext()){
            n = ((Node)iter.next());
            try{
                n.restoreSavedNodeInfo();
            }catch(Exception e1){
                new GarverenGUIError(e1);
                try{
                    iter.remove();
                    n.kill();
                }catch(Exception e2){}
            }
        }

        // Pasted nodes end up selected, so the final bounding box and a later copy cover exactly
        // them.
        nodeList.addAll(list);
        selectedNodes.addAll(list);

        // Set types
        if(GarverenGUIUtils.hasTemporalClones(getHome())){
            for(Node t : list)
                t.setInterfaceType(0);
        }
        else
            for(Node t : list)
                t.createInterfaceType();
        // After pasting cut nodes, the pasted nodes are buffered again as a copy. This clears
        // bufferedNodesAreCut, so further pastes are offset.
        if (bufferedNodesAreCut)
            copySelectedNodes();
        if (selectedNodes.size() == 1)
            writeStatus(GarverenGUIConstants.get("str_node_pasted_from_clipboard"));
        else if(selectedNodes.size() > 1)
            writeStatus(selectedNodes.size() + GarverenGUIConstants.get("str__nodes_pasted_from_clipboard"));


        for (Node child : list) {
                String name = child.getAPINode().getAttribute("HR_CDVT_parent");
                if (name != null) {

                        boolean add = true;
                        // Check that the child does not already have a CDVT link
                        for (Link l : linkList) {
                                if (l instanceof CDVTLink && ((CDVTLink)l).child == child) {
                                        add = false;
                                } 
                        }

                        // Check that parent node exists and is not pasted from outside the current model
                        Node parent = getNode(name);

                        // The stale CDVT parent attribute is cleared when the named parent is
                        // absent or this network has instance nodes.
                        if (add && (parent == null || this.containsInstanceNodes())) {
                                add = false;
                                try {
                                  child.getAPINode().setAttribute("HR_CDVT_parent", null);
                                }
                                catch (ExceptionGarveren e) {
                                  new GarverenGUIError(e);
                                }
                         }

                        if (add && !this.containsInstanceNodes()) {
                                // A parent pasted in this same operation already received its CDVT
                                // link from the buffered links.
                                if (!list.contains(parent)) {
                                        CDVTLink cdvtLink = new CDVTLink(parent, child);
                                        this.linkList.add(cdvtLink);
                                }
                        } 
                }
        }

        for (Link link : linkList) {
                if (link instanceof CDVTLink)
                        ((CDVTLink) link).registerAttributes();
        }
        for (Node node : list) {
                // Link mode and group settings are blanked on the pasted nodes.
                node.getAPINode().setAttribute("HR_LinkMode", "");
                node.getAPINode().setAttribute("HR_LinkGroup", "");
        }
        containsUnsavedChanges(true);
        setContainsUncompiledChanges(true);

        r.add(computeBoundingBoxForSelectedNodes());

        repaintRectangle(r);
        updateButtonAndMenuStates();
    }

    /**
     * Cuts all selected nodes and puts them in the node buffer.
     */
    protected void cutSelectedNodes() throws ExceptionGarveren {
      deleteInProgress = true;
      deleteSelectedNodes(true);
      deleteInProgress = false;
    }

    /** This method copy the selected image component to the image component buffer.*/
    public void copySelectedImages(boolean iscut) {
        imageComponentBuffer.clear();
        for (BufferedImageComponent bic : selectedImageComponents) {
            BufferedImageComponent bb = new BufferedImageComponent(bic);
            imageComponentBuffer.add(bb);
        }
        if (iscut) {
            imageComponents.removeAll(selectedImageComponents);
            for (BufferedImageComponent bic : selectedImageComponents)
                remove(bic);
            selectedImageComponents.clear();
            containsUnsavedChanges(true);
            UpdateImageAttributes(getHome());
        }
        updateButtonAndMenuStates();
        repaint();
        // For a copy, the counter starts at 1, so the first paste is offset. For a cut, it starts
        // at 0, and the first paste lands on the original spot.
        resetPasteNumber();
        if (!iscut)
            pasteNumber++;
    }

    /** This method pastes the image components which were copied or cut into the image component buffer.*/
    public void pasteImages() {
        for (BufferedImageComponent bic : imageComponentBuffer) {
            Point location = bic.getLocation();
            BufferedImageComponent bb = new BufferedImageComponent(bic);
            // Each paste shifts by a quarter of the image size per paste count. For example, a
            // paste count of 2 at zoom 1.0 with an 80-wide image gives 40 pixels.
            int diffX = (int) ((pasteNumber * scaleFactor * bb.getWidth()) / 4.0);
            int diffY = (int) ((pasteNumber * scaleFactor * bb.getHeight()) / 4.0);
            location.x += diffX;
            location.y += diffY;
            bb.trueCoordinates.x += diffX;
            bb.trueCoordinates.y += diffY;
            bb.setLocation(location);
            imageComponents.add(bb);
            add(bb);
        }
        if (!imageComponentBuffer.isEmpty()) {
            containsUnsavedChanges(true);
        }
        drawImages();
        UpdateImageAttributes(getHome());
        // The next paste of the same buffer lands one more step away.
        pasteNumber++;
    }


    /** This method copies the selected text labels to the text label buffer. */
    public void copySelectedTextLabels() {
        if (selectedTextLabels.size() == 0) {
            textLabelBuffer.clear();
            return;
        }
        textLabelBuffer.clear();
        for (TextLabel t : selectedTextLabels) {
            TextLabel tt = new TextLabel(getHome(), t.getId(), t.getTextArea().getFont(), t.foregroundColor, t.backgroundColor, t.getLocation().x, t.getLocation().y, t.getWidth(), t.getHeight(), this);
            tt.setText(t.getText());
            textLabelBuffer.add(tt);
        }
        updateButtonAndMenuStates();
        cutAction = false;
        // Reports only when no nodes are selected, so a node status message is not overwritten.
        if (selectedNodes.isEmpty()) {
            if (selectedTextLabels.size() == 1) {
                    writeStatus("Text Label copied to clipboard");
            } else {
                    writeStatus(selectedTextLabels.size() + " Text Labels copied to clipboard");
            }
        }
    }


    /** This method cuts the selected text labels and puts them in the text label buffer.*/
    public void cutSelectedTextLabels() {
        if (selectedTextLabels.size() == 0)
            return;
        textLabelBuffer.clear();
        for (TextLabel t : selectedTextLabels) {
            // The label is disposed first, and its buffered replacement is rebuilt from the
            // disposed label's values.
            t.dispose();
            TextLabel tt = new TextLabel(getHome(), t.getId(), t.getTextArea().getFont(), t.getTextArea().getForeground(), t.getTextArea().getBackground(), t.getLocation().x, t.getLocation().y, t.getWidth(), t.getHeight(), this);
            tt.setText(t.getText());
            textLabelBuffer.add(tt);
            textLabels.remove(t);
            GarverenTextLabelUtils.removeTextLabelFromClassFile(getHome(), t);
            if (!containsUnsavedChanges())
                containsUnsavedChanges(true);
        }
        // The count is saved before the selection is cleared, for the status text.
        int current = selectedTextLabels.size();
        selectedTextLabels.clear();
        updateButtonAndMenuStates();
        cutAction = true;
        // Reports only when no nodes are selected and the node buffer is empty.
        if (selectedNodes.isEmpty() && nodeBuffer.isEmpty()) {
            if (current == 1) {
                writeStatus("Text Label cut to clipboard");
            } else {
                writeStatus(current + " Text Labels cut to clipboard");
            }
        }
    }



    // --------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------

    public void pasteBufferedTextLabels() {

        // nothing to paste, or in run mode
        if ((textLabelBuffer.size() == 0) || projectFrame.runMode) {
            return;
        }
        for (final TextLabel bufferedTextLabel : textLabelBuffer) {
            if (bufferedTextLabel != null) {
                final NetworkModel home = getHome();
                // A fresh id is taken on every pass. The previous copy is already in textLabels,
                // so two labels pasted together never get the same id.
                final TextLabel newTextLabel = new TextLabel(home, getMaxTextLabelID(),
                                                             bufferedTextLabel.getTextArea().getFont(),
                                                             bufferedTextLabel.foregroundColor, bufferedTextLabel.backgroundColor,
                                                             bufferedTextLabel.getLocation().x, bufferedTextLabel.getLocation().y, bufferedTextLabel.getWidth(), bufferedTextLabel.getHeight(), this);
                newTextLabel.setText(bufferedTextLabel.getText());
                // The position is checked against textLabels, which already holds the labels
                // pasted earlier in this loop. Copies pasted together therefore step past each
                // other instead of stacking.
                Point validPosition = getValidTextLabelPosition(newTextLabel);
                newTextLabel.setLocation(validPosition);
                newTextLabel.enableBorder(true);
                newTextLabel.setVisible(true);
                add(newTextLabel);
                // The label must be registered here, before the next pass, so the id and collision
                // checks on that pass can see it.
                textLabels.add(newTextLabel);
                newTextLabel.updateAttributes(home);
            }
        }
        // The count is taken before a cut empties the buffer. It counts every buffer slot,
        // including null entries that were skipped.
        final int numberOfPastedTextLabels = textLabelBuffer.size();
        // After a cut the buffer is emptied, so the labels can be pasted only once. After a copy
        // they stay and can be pasted again.
        if (cutAction) {
            textLabelBuffer.clear();
            cutAction = false;
        }
        // update buttons and menu items states
        updateButtonAndMenuStates();
        GarverenTextLabelUtils.disableTextLabels(textLabels, selectedTextLabels);
        // The status line is written only when no nodes are buffered.
        if (nodeBuffer.isEmpty()) {
            if (numberOfPastedTextLabels == 1) {
                writeStatus("Text Label pasted from clipboard");
            } else {
                writeStatus(numberOfPastedTextLabels + " Text Labels pasted from clipboard");
            }
        }
        containsUnsavedChanges(true);
    }

    /**
     * Returns one more than the highest id in use, so a new label never reuses an id. Example: ids
     * 3 and 7 give 8. An empty list gives 1, and if every id is negative the loop never raises
     * max, so 1 is returned as well.
     */
    private int getMaxTextLabelID() {
        if (textLabels.size() == 0) {
            return 1;
        }
        int max = 0;
        for (final TextLabel currentTextLabel : textLabels) {
            if (max <= currentTextLabel.getId()) {
                max = currentTextLabel.getId() + 1;
            }
        }
        if (max == 0) {
            return 1;
        }
        return max;
    }

    /**
     * Moves the label diagonally by 20 pixels until no existing label has exactly the same
     * top-left corner. Example: with labels at (100,50) and (120,70), a label pasted at (100,50)
     * ends at (140,90). Labels that only overlap do not count as collisions. The loop ends because
     * there are only finitely many labels to match.
     */
    private Point getValidTextLabelPosition(final TextLabel pastedTextLabel) {
        while (collisionPresent(pastedTextLabel)) {
            pastedTextLabel.setLocation(pastedTextLabel.getLocation().x + 20, pastedTextLabel.getLocation().y + 20);
        }
        return pastedTextLabel.getLocation();
    }

    /**
     * Only exact equality of both coordinates counts as a collision.
     */
    private boolean collisionPresent(final TextLabel pastedTextLabel) {
        for (final TextLabel currentTextLabel : textLabels) {
            if ((currentTextLabel.getLocation().x == pastedTextLabel.getLocation().x)
                && (currentTextLabel.getLocation().y == pastedTextLabel.getLocation().y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reverse the selected link.
     * In case of multiple selections, nothing is done.
     */
    protected void reverseSelectedLink()
        throws ExceptionGarveren {
        // Exactly one selected link is required. With none or several, nothing happens and no
        // status is written.
        if (selectedLinks.size() != 1) {
            return;
        }

        Link l = selectedLinks.getFirst();
        LinkedList<Link> newLinks = new LinkedList<Link>();
        // Only code 0 changes the model. Codes 1 to 6 each name a reason for refusal, and nothing
        // is repainted or marked as changed. Any other code is ignored silently.
        switch (l.reverse(newLinks)) {
            case 0:
                containsUnsavedChanges(true);
                setContainsUncompiledChanges(true);
                l.child.updateTable(showTables);
                l.parent.updateTable(showTables);

                // The reversal may report links the panel already holds, so only links not yet in
                // linkList are added.
                for (Link nl : newLinks) {
                    if (!linkList.contains(nl)) {
                        linkList.add(nl);
                    }
                }

                // The repainted area covers the reversed link and every link produced by the
                // reversal.
                Rectangle boundingBox = l.getBoundingBox();
                for (Link nl : newLinks) {
                    boundingBox.add(nl.getBoundingBox());
                }
                repaintRectangle(boundingBox);
                writeStatus(l.getDescription() + GarverenGUIConstants.get("str__reversed_model_size_")
                            + getModelSize() + ")");
                break;
            case 1:
                writeErrorStatus(GarverenGUIConstants.get("str_binding_links_cannot_be_reversed"));
                break;
            case 2:
                writeErrorStatus(GarverenGUIConstants.get("str_cannot_reverse_link_as_output_nodes_cannot_have_outside_parents"));
                break;
            case 3:
                writeErrorStatus(GarverenGUIConstants.get("str_cannot_reverse_link_as_cont_nodes_are_not_allowed_to_be_parents"));
                break;
            case 4:
                writeErrorStatus(GarverenGUIConstants.get("str_information_links_cannot_be_reversed"));
                break;
            case 5:
                writeErrorStatus(GarverenGUIConstants.get("str_cannot_reverse_link_utility_nodes_cannot_be_parents"));
                break;
            case 6:
                writeErrorStatus(GarverenGUIConstants.get("str_cannot_reverse_link_as_this_would_introduce_a_directed_cycle"));
                break;
        }
    }

    /**
     * Align selected nodes.
     * Move all selected nodes to align according to their left-most position.
     */
    protected void alignSelectedNodesLeft()
        throws ExceptionGarveren {
        // The box is taken before any node moves, so the area the nodes leave is repainted.
        Rectangle boundingBox = computeBoundingBoxForSelectedNodes();
        boolean first = true;
        int align = 0;

        // Find left-most position
        for (Node node : selectedNodes) {
            // The first node seeds align, so the minimum is correct even when all x values are
            // negative.
            if (first || node.x < align) {
                align = (int) node.x;
            }
            first = false;
        }
        for (Node node : selectedNodes) {
            // Shifts only horizontally, by the distance to the aligned x. The monitor is then
            // recentred on the node's new center.
            node.move(align - (int) node.x, 0);
            if (node.detachedMonitor || node.nodeView || !node.monitorContainer.isEmpty()) {
                if (!node.detachedMonitor && !node.nodeView) {
                    /* Keep the monitor container centered on the node.
                     */
                    node.monitorContainer.get().setLocation(((int) node.center.x) - node.monitorContainer.get().getWidth() / 2,
                                                            ((int) node.center.y) - node.monitorContainer.get().getHeight() / 2);
                }
            } else {
                // Places the monitor centred on the node. Example: center (200,100) and a monitor
                // of 80x40 give (160,80).
                node.monitor.setLocation((int) node.center.getX() - node.monitor.getWidth() / 2,
                                         (int) node.center.getY() - node.monitor.getHeight() / 2);
            }
        }
        relocateLinksForSelectedNodes();
        repaintRectangle(boundingBox);
        containsUnsavedChanges(true);
    }

    /**
     * Align selected nodes.
     * Move all selected nodes to align according to their right-most position.
     */
    protected void alignSelectedNodesRight()
        throws ExceptionGarveren {
        Rectangle boundingBox = computeBoundingBoxForSelectedNodes();
        int align = 0;

        // Find right-most position
        for (Node node : selectedNodes) {
            // Zero doubles as "not yet set" here. With an empty selection, align stays 0 and no
            // node moves.
            if (align == 0 || node.x > align) {
                align = (int) node.x;
            }
        }
        for (Node node : selectedNodes) {
            node.move(align - (int) node.x, 0);
            if (node.detachedMonitor || node.nodeView || !node.monitorContainer.isEmpty()) {
                if (!node.detachedMonitor && !node.nodeView) {
                    /* Keep the monitor container centered on the node.
                     */
                    node.monitorContainer.get().setLocation(((int) node.center.x) - node.monitorContainer.get().getWidth() / 2,
                                                            ((int) node.center.y) - node.monitorContainer.get().getHeight() / 2);
                }
            } else {
                node.monitor.setLocation((int) node.center.getX() - node.monitor.getWidth() / 2,
                                         (int) node.center.getY() - node.monitor.getHeight() / 2);
            }
        }
        relocateLinksForSelectedNodes();
        repaintRectangle(boundingBox);
        containsUnsavedChanges(true);
    }

    /**
     * Align selected nodes.
     * Move all selected nodes to align according to their top-most position.
     */
    protected void alignSelectedNodesTop()
        throws ExceptionGarveren {
        Rectangle boundingBox = computeBoundingBoxForSelectedNodes();
        boolean first = true;
        int align = 0;

        // Find top-most position
        for (Node node : selectedNodes) {
            // The first node seeds align, so the minimum is correct even when all y values are
            // negative.
            if (first || node.y < align) {
                align = (int) node.y;
            }
            first = false;
        }
        for (Node node : selectedNodes) {
            node.move(0, align - (int) node.y);
            if (node.detachedMonitor || node.nodeView || !node.monitorContainer.isEmpty()) {
                if (!node.detachedMonitor && !node.nodeView) {
                    /* Keep the monitor container centered on the node.
                     */
                    node.monitorContainer.get().setLocation(((int) node.center.x) - node.monitorContainer.get().getWidth() / 2,
                                                            ((int) node.center.y) - node.monitorContainer.get().getHeight() / 2);
                }
            } else {
                node.monitor.setLocation((int) node.center.getX() - node.monitor.getWidth() / 2,
                                         (int) node.center.getY() - node.monitor.getHeight() / 2);
            }
        }
        relocateLinksForSelectedNodes();
        repaintRectangle(boundingBox);
        containsUnsavedChanges(true);
    }

    /**
     * Align selected nodes.
     * Move all selected nodes to align according to their bottom-most position.
     */
    protected void alignSelectedNodesBottom()
        throws ExceptionGarveren {
        Rectangle boundingBox = computeBoundingBoxForSelectedNodes();
        int align = 0;

        // Find bottom-most position
        for (Node node : selectedNodes) {
            // Zero doubles as "not yet set", as in the right alignment.
            if (align == 0 || node.y > align) {
                align = (int) node.y;
            }
        }
        for (Node node : selectedNodes) {
            node.move(0, align - (int) node.y);
            if (node.detachedMonitor || node.nodeView || !node.monitorContainer.isEmpty()) {
                if (!node.detachedMonitor && !node.nodeView) {
                    /* Keep the monitor container centered on the node.
                     */
                    node.monitorContainer.get().setLocation(((int) node.center.x) - node.monitorContainer.get().getWidth() / 2,
                                                            ((int) node.center.y) - node.monitorContainer.get().getHeight() / 2);
                }
            } else {
                if (!node.detachedMonitor) {
                    node.monitor.setLocation((int) node.center.getX() - node.monitor.getWidth() / 2,
                                             (int) node.center.getY() - node.monitor.getHeight() / 2);
                }
            }
        }
        relocateLinksForSelectedNodes();
        repaintRectangle(boundingBox);
        containsUnsavedChanges(true);
    }

    /**
     * Snap nodes to grid.
     */
    protected boolean snapSelectedNodesToGrid() {
        // An empty selection returns false and marks nothing as changed.
        if (selectedNodes.size() == 0) {
            return false;
        }
        // The old box is joined with the box after snapping, so both the vacated and the new area
        // are repainted.
        Rectangle bb_old = computeBoundingBoxForSelectedNodes();
        boolean error_given = false;
        // A node that fails to snap keeps its position, and the loop goes on with the remaining
        // nodes.
        for (Node node : selectedNodes) {
            try {
                node.snapTo(grid);
                if (node.nodeView || !node.monitorContainer.isEmpty()) {
                    if (!node.nodeView) {
                        /* Keep the monitor container centered on the node.
                         */
                        node.monitorContainer.get().setLocation(((int) node.center.x) - node.monitorContainer.get().getWidth() / 2,
                                                                ((int) node.center.y) - node.monitorContainer.get().getHeight() / 2);
                    }
                } else {
                    node.monitor.setLocation((int) node.center.getX() - node.monitor.getWidth() / 2,
                                             (int) node.center.getY() - node.monitor.getHeight() / 2);
                }
            } catch (Exception ex) {
                // At most one error dialog is shown per call, however many nodes fail.
                if (!error_given) {
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_snap_to_node_") + ex.getMessage());
                }
                error_given = true;
            }
        }
        relocateLinksForSelectedNodes();
        bb_old.add(computeBoundingBoxForSelectedNodes());
        repaintRectangle(bb_old);
        containsUnsavedChanges(true);
        return true;
    }

    protected void showPolicies() {
        Iterator<Node> nli1 = selectedNodes.iterator();
        while (nli1.hasNext()) {
            Node n1 = nli1.next();
            try {
                // In a traversal frame or a DBN domain, the policy is shown through a clone of the
                // matching domain node rather than through the panel node itself.
                if (projectFrame instanceof TraversalFrame ||
                    GarverenGUIUtils.isDBNDomain(projectFrame.getBeliefBarPanel().root.domain)) {
                    COM.garveren.HAPI.Node root_node = projectFrame.getBeliefBarPanel().getDomainNodeFor(n1.getAPINode());
                    if (root_node == null) {
                        /* Fall back to a lookup by name.
                         */
                        root_node = projectFrame.getBeliefBarPanel().getDomain().getNodeByName(n1.getName());
                    }
                    if (root_node != null) {

                        showInstancePolicy(root_node);
                        // For input nodes, the clone's window is moved to the input node's own
                        // position. This overrides the placement made in showInstancePolicy.
                        if (n1.isInput()) {
                            /* Place the policy window at the input node's position.
                             */
                            Point2D point2D = n1.getAPINode().getPosition();
                            Point pos = new Point((int) point2D.getX(), (int) point2D.getY());
                            Node cloneNode = getSecretNode(root_node);
                            cloneNode.setPoliciesWindowLocation(pos);
                        }
                    }
                } else {
                    // Only discrete decision nodes that are still in nodeList get a policies
                    // window.
                    if ((n1 instanceof DiscreteDecisionNode) && nodeList.contains(n1)) {
                        if (n1.policiesWindow == null) {
                            n1.policiesWindow = new RunModePoliciesWindow(n1, projectFrame);
                            add(n1.policiesWindow);
                            n1.policiesWindow.setVisible(true);
                            // The listener is registered on both the create and the reopen path,
                            // so a shown window follows policy updates.
                            projectFrame.beliefBars.addPolicyUpdateListener(n1.policiesWindow.myUpdateListener);
                        } else {
                            try {
                                n1.policiesWindow.updateApiNode();
                                n1.policiesWindow.setVisible(true);
                                n1.policiesWindow.display = true;
                                projectFrame.beliefBars.addPolicyUpdateListener(n1.policiesWindow.myUpdateListener);
                            } catch (Exception ex) {
                                /* The window can no longer be updated; drop it.
                                 */
                                deletePolicyWindowForNode(n1);
                            }
                        }
                    }
                }
            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh);
            }
        }
    }

    protected void showInstancePolicy(final COM.garveren.HAPI.Node rootNode) {
        /* Show the policy of a node outside the current instance, using its
         * clone from secretListOfInstanceMembers.
         */
        Node cloneNode = getSecretNode(rootNode);
        try {
            if (cloneNode instanceof DiscreteDecisionNode) {
                if (cloneNode.policiesWindow == null) {
                    /* Not open -> create it.
                     */
                    cloneNode.policiesWindow = new RunModePoliciesWindow(cloneNode,
                                                                         projectFrame);

                    add(cloneNode.policiesWindow);
                    cloneNode.policiesWindow.setVisible(true);
                    projectFrame.beliefBars.addPolicyUpdateListener(cloneNode.policiesWindow.myUpdateListener);

                    /* Place the window at the position of the outermost source
                     * node inside the current instance.
                     */
                    Point2D pos2D = null;
                    // Sources are taken from the end of the list. pos2D keeps the position of the
                    // last one visited before the loop stops.
                    NodeList nl = rootNode.getSource();
                    while (nl.size() > 0) {
                        COM.garveren.HAPI.Node n = nl.remove(nl.size() - 1);
                        // The walk stops at an instance node of the class shown in the traversal
                        // frame. The window is then placed at the last source met before it.
                        if (projectFrame instanceof TraversalFrame && n instanceof COM.garveren.HAPI.InstanceNode) {
                            if (((COM.garveren.HAPI.InstanceNode) n).getInstanceClass() == ((TraversalFrame) projectFrame).getInstanceClass()) {
                                /* Don't go any further back in the instance hierarchy.
                                 */
                                break;
                            }
                        }
                        pos2D = n.getPosition();
                    }
                    // With no usable source, the window keeps its default location.
                    if (pos2D != null) {
                        cloneNode.setPoliciesWindowLocation(new Point((int) pos2D.getX(), (int) pos2D.getY()));
                    }
                } else {
                    try {
                        /* Open -> refresh and show it.
                         */
                        cloneNode.policiesWindow.updateApiNode();
                        cloneNode.policiesWindow.setVisible(true);
                        cloneNode.policiesWindow.display = true;
                        projectFrame.beliefBars.addPolicyUpdateListener(cloneNode.policiesWindow.myUpdateListener);
                    } catch (Exception ex) {
                        /* The window can no longer be updated; drop it.
                         */
                        deletePolicyWindowForNode(cloneNode);
                    }
                }
            }
        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }
    }

    /**
     * A null node or a node without a window is a no-op. The update listener is removed together
     * with the window, so no updates go to a window that has been dropped.
     */
    protected void deletePolicyWindowForNode(Node currentNode) {
        if (currentNode == null) ;
        else if (currentNode.policiesWindow != null) {
            currentNode.policiesWindow.setVisible(false);
            currentNode.policiesWindow.setNotAlive();
            projectFrame.beliefBars.removePolicyUpdateListener(currentNode.policiesWindow.myUpdateListener);
            remove(currentNode.policiesWindow);
            currentNode.policiesWindow = null;
        }
    }

    /**
     * A null node or a node without a monitor is a no-op.
     */
    protected void deleteMonitorForNode(Node currentNode) {
        if (currentNode == null) ;
        else if (currentNode.monitor != null) {
            remove(currentNode.monitor);
            currentNode.monitor = null;
        }
    }

    /**
     * A monitor whose update throws is removed from the panel and cleared on its node. This covers
     * both panel nodes and clones.
     */
    protected void updateAPINodesInMonitors() {
        for (Node current : nodeList) {
            if (current.monitor != null) {
                try {
                    current.monitor.updateApiNode();
                } catch (Exception ex) {
                    /* The monitor can no longer be updated; drop it.
                     */
                    deleteMonitorForNode(current);
                }
            }
        }
        /* Clones of nodes outside the current instance.
         */
        for (Node current : secretListOfInstanceMembers) {
            if (current.monitor != null) {
                try {
                    current.monitor.updateApiNode();
                } catch (Exception ex) {
                    /* The monitor can no longer be updated; drop it.
                     */
                    deleteMonitorForNode(current);
                }
            }
        }
    }

    /**
     * A policies window whose update throws is removed and cleared. Its listener is unregistered
     * as well.
     */
    protected void updateAPINodesInPolicies() {
        for (Node current : nodeList) {
            if (current.policiesWindow != null) {
                try {
                    current.policiesWindow.updateApiNode();
                } catch (Exception ex) {
                    /* The window can no longer be updated; drop it.
                     */
                    deletePolicyWindowForNode(current);
                }
            }
        }
        /* Clones of nodes outside the current instance.
         */
        for (Node current : secretListOfInstanceMembers) {
            if (current.policiesWindow != null) {
                try {
                    current.policiesWindow.updateApiNode();
                } catch (Exception ex) {
                    /* The window can no longer be updated; drop it.
                     */
                    d.log(ex);
                    deletePolicyWindowForNode(current);
                }
            }
        }
    }

    /**
     * The windows are hidden, but policiesWindow and display are kept. restorePolicies relies on
     * them to show the same windows again.
     */
    protected void hidePolicies() {
        Iterator<Node> nli1 = nodeList.iterator();
        Node targetNode;
        while (nli1.hasNext()) {
            targetNode = nli1.next();
            if ((targetNode instanceof DiscreteDecisionNode)
                && targetNode.policiesWindow != null
                && targetNode.policiesWindow.display) {
                targetNode.policiesWindow.setVisible(false);
                targetNode.policiesWindow.setNotAlive();
                projectFrame.beliefBars.removePolicyUpdateListener(targetNode.policiesWindow.myUpdateListener);
            }
        }
        for (Node node : secretListOfInstanceMembers) {
            Node targetNodeL2 = node;
            if (targetNodeL2 instanceof DiscreteDecisionNode) {
                if (targetNodeL2.policiesWindow != null && targetNodeL2.policiesWindow.display) {
                    targetNodeL2.policiesWindow.setVisible(false);
                    targetNodeL2.policiesWindow.setNotAlive();
                    projectFrame.beliefBars.removePolicyUpdateListener(targetNodeL2.policiesWindow.myUpdateListener);
                }
            }
        }
    }

    /**
     * Only windows still flagged as displayed are shown again. The API node is refreshed before
     * showing, and a window that fails the refresh is dropped.
     */
    protected void restorePolicies() {
        Iterator<Node> nli1 = nodeList.iterator();
        Node targetNode;
        while (nli1.hasNext()) {
            targetNode = nli1.next();
            if ((targetNode instanceof DiscreteDecisionNode)
                && targetNode.policiesWindow != null
                && targetNode.policiesWindow.display) {
                try {
                    /* Update associated native node info first ...
                     */
                    targetNode.policiesWindow.updateApiNode();
                    targetNode.policiesWindow.setVisible(true);
                    projectFrame.beliefBars.addPolicyUpdateListener(targetNode.policiesWindow.myUpdateListener);
                } catch (Exception ex) {
                    /* The window can no longer be updated; drop it.
                     */
                    deletePolicyWindowForNode(targetNode);
                }
            }
        }
        for (Node tmpCloneNode : secretListOfInstanceMembers) {
            Node targetNodeL2 = tmpCloneNode;
            if (targetNodeL2 instanceof DiscreteDecisionNode) {
                if (targetNodeL2.policiesWindow != null && targetNodeL2.policiesWindow.display) {
                    try {
                        /* Update associated native node info first ...
                         */
                        targetNodeL2.policiesWindow.updateApiNode();
                        targetNodeL2.policiesWindow.setVisible(true);
                        projectFrame.beliefBars.addPolicyUpdateListener(targetNodeL2.policiesWindow.myUpdateListener);
                    } catch (Exception ex) {
                        /* The window can no longer be updated; drop it.
                         */
                        deletePolicyWindowForNode(targetNodeL2);
                    }
                }
            }
        }
    }

    /**
     * Show selected nodes' monitors.
     */
    protected void showMonitors()
        throws ExceptionGarveren {
        // The user is asked to confirm, given how many monitors would be added and whether any are
        // open already. If the user declines, nothing is shown.
        int new_monitors = numberOfAdditionalMonitors();
        if (!confirmNodeSelection(new_monitors, numberOfOpenMonitors() > 0)) {
            return;
        }
        showMonitors(selectedNodes);
        updateButtonAndMenuStates();
    }

    protected void showAllMonitors()
        throws ExceptionGarveren {
        showMonitors(nodeList);
        updateButtonAndMenuStates();
    }

    /**
     * nlist may be the selection or nodeList itself. New monitors take the scale of the first open
     * monitor in nodeList, or the panel scale if none is open.
     */
    protected void showMonitors(LinkedList<Node> nlist)
        throws ExceptionGarveren {
        /* Make sure that all monitors have the same scale,
         * by taking the first open monitor.
         */
        double scale_factor = scaleFactor;
        for (Node node : nodeList) {
            if (node.monitor != null) {
                scale_factor = node.monitor.getScaleFactor();
                break;
            }
        }
        Iterator<Node> nli1 = nlist.iterator();
        while (nli1.hasNext()) {
            Node n1 = nli1.next();
            if (projectFrame instanceof TraversalFrame ||
                GarverenGUIUtils.isDBNDomain(projectFrame.getBeliefBarPanel().root.domain)) {
                // A DBN domain looks the node up through root, any other domain through the belief
                // bar panel. If that finds nothing, the node is looked up by name.
                COM.garveren.HAPI.Node root_node = GarverenGUIUtils.isDBNDomain(projectFrame.getBeliefBarPanel().root.domain)
                                                ? projectFrame.getBeliefBarPanel().root.getDomainNodeFor(n1.getAPINode())
                                                : projectFrame.getBeliefBarPanel().getDomainNodeFor(n1.getAPINode());
                if (root_node == null) {
                    /* Fall back to a lookup by name.
                     */
                    root_node = projectFrame.getBeliefBarPanel().getDomain().getNodeByName(n1.getName());
                }
                if (root_node != null) {
                    showInstanceMonitor(root_node);
                    if (n1.isInput()) {
                        /* Place the monitor at the input node's position.
                         */
                        Point2D point2D = n1.getAPINode().getPosition();
                        Point pos = new Point((int) point2D.getX(), (int) point2D.getY());
                        // This reads the size of n1's own monitor, not the clone's.
                        Point pos2 = new Point(pos.x - n1.monitor.getWidth() / 2, pos.y - n1.monitor.getHeight() / 2);
                        getSecretNode(root_node).setMonitorLocation(false);
                        getSecretNode(root_node).setMonitorLocation(pos2);
                    }
                }
            } else if (nodeList.contains(n1) || secretListOfInstanceMembers.contains(n1)) {
                /* Only nodes still present in this panel get a monitor.
                 */
                if (n1.monitor == null && !(n1 instanceof InstanceNode)) {
                    n1.monitor = new BeliefMonitor(n1, projectFrame);
                    n1.monitor.setScaleFactor(scale_factor);
                    if (!n1.detachedMonitor) {
                        n1.nodeView = false;
                        // Centres the new monitor on the node and turns off the node view.
                        Point pos = new Point((int) (n1.center.x - n1.monitor.getWidth() / 2),
                                              (int) n1.center.y - n1.monitor.getHeight() / 2);
                        n1.setMonitorLocation(false);
                        n1.setMonitorLocation(pos);
                    } else {
                        n1.move(0, 0);
                    }
                    add(n1.monitor);
                    // The graphics size is updated to take in the new monitor's bounds.
                    setGraphicsSize(n1.monitor.getBounds());
                    n1.monitor.setVisible(true);
                }
                if (n1.monitor != null) {
                    // A monitor that was created earlier but is no longer a child of this panel is
                    // added back before it is shown.
                    if (!Arrays.stream(getComponents())
                            .anyMatch(c -> c == n1.monitor)) {
                        add(n1.monitor);
                    }
                    try {
                        if (!n1.detachedMonitor) {
                            n1.nodeView = false;
                            n1.monitor.updateApiNode();
                            // For an attached monitor the node itself is hidden, so only the
                            // monitor is seen in its place.
                            n1.setVisible(false);
                            Point pos = new Point((int) (n1.center.x - n1.monitor.getWidth() / 2),
                                                  (int) n1.center.y - n1.monitor.getHeight() / 2);
                            n1.setMonitorLocation(false);
                            n1.setMonitorLocation(pos);
                        } else {
                            n1.move(0, 0);
                        }
                        n1.monitor.setVisible(true);
                        n1.monitor.repaint();
                        repaint();
                    } catch (Exception ex) {
                        /* The monitor can no longer be updated; drop it.
                         */
                        deleteMonitorForNode(n1);
                    }
                }
            }
        }
    }

    /**
     * This method finds a node with a specified name.
     *
     * @param name The specified name.
     * @return The node, or null if not found.
     */
    public Node findNodeWithName(String name) {
        // Returns the first node whose API name matches. If any lookup throws, null is returned
        // instead of continuing the search.
        try {
            for (Node n : nodeList) {
                if (n.getAPINode().getName().equals(name)) {
                    return n;
                }
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Returns the clone kept for the given API node, matched by name. If no
     * clone exists yet, one is created and added to secretListOfInstanceMembers.
     *
     * @param apiNode The node for which a clone is wanted.
     * @return The clone, or null on failure.
     */
    public Node getSecretNode(final COM.garveren.HAPI.Node apiNode) {
        // Clones are matched by name only. API nodes with the same name therefore share one clone,
        // and a clone is created at most once per name.
        try {
            Node cloneNode = null;
            for (final Node currentCloneNode : secretListOfInstanceMembers) {
                if (currentCloneNode.getName().equals(apiNode.getName())) {
                    cloneNode = currentCloneNode;
                    break;
                }
            }
            if (cloneNode == null) {
                /* Register the new clone so it is updated as well.
                 */
                cloneNode = createNodeFromAPINode(apiNode);
                // The clone takes the home of the API node, not this panel's home.
                cloneNode.home = apiNode.getHome();
                if (cloneNode != null) {
                    secretListOfInstanceMembers.add(cloneNode);
                }
            }
            if (cloneNode != null) {
                return cloneNode;
            } else {
                return null;
            }
        } catch (Exception ex) {
            // Any failure while looking up or creating the clone gives null. Callers such as
            // showInstancePolicy use the result without a null check.
            ex.printStackTrace();
            return null;
        }
    }

    
    /**
     * Display the monitor of the given instance member.
     * @param inst the API node
     */
    protected void showInstanceMonitor(COM.garveren.HAPI.Node inst) {
        // Any exception from the whole step, including a failed monitor creation, is printed and
        // the panel is left as it was at that point.
        try {
            Node sec = getSecretNode(inst);
            // A monitor is created only once per node, and instance nodes never get one. An
            // existing monitor is only refreshed by the block below.
            if (sec.monitor==null && !(sec instanceof InstanceNode)) {
                sec.monitor = new BeliefMonitor(sec, projectFrame);
                sec.monitor.setScaleFactor(scaleFactor);
                // The default position below the node is set first. The position chosen below then
                // replaces it.
                sec.setMonitorLocation(false);
                Point2D p = null;
                // place the monitor at the position of a source of the node,
		// stopping at the instance that is currently traversed
		try {
		    NodeList source = inst.getSource();
      		    // Sources are taken from the end of the list, and p is overwritten for each one.
      		    // It ends up as the position of the lowest-index source reached before the loop
      		    // stops.
      		    while (source.size()>0) {
                	COM.garveren.HAPI.Node son = source.remove(source.size()-1);

			// The walk stops at an instance of the class being traversed, so the monitor is not
			// placed at that instance. If this is the first source examined, p stays null.
			if (projectFrame instanceof TraversalFrame 
			  && son instanceof COM.garveren.HAPI.InstanceNode
			  && ((COM.garveren.HAPI.InstanceNode)son).getInstanceClass() 
				== ((TraversalFrame)projectFrame).getInstanceClass()) {
			    break;
			}
			p = son.getPosition();
		    }
		} catch (Exception e) {
            	    // no sources
		}

                // With no usable source position, whether from no sources, an early stop or an
                // exception, the monitor goes to the fixed point (100,100).
                if (p != null) {
                   sec.setMonitorLocation(new Point((int)p.getX(), (int)p.getY()));
                }
                else {
                   sec.setMonitorLocation(new Point(100,100));
                }
                this.add(sec.monitor);
                setGraphicsSize(sec.monitor.getBounds());
                sec.monitor.setVisible(true);
            }
            // This runs for new and existing monitors alike. A monitor whose API node can no
            // longer be bound is deleted instead of shown.
            if ((sec.monitor != null)) {
                try {
                    sec.monitor.updateApiNode();
                    sec.monitor.setVisible(true);
                }
                catch (Exception e) {
                    deleteMonitorForNode(sec);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if there are any MonitorContainers in this NetworkPanel.
     */ 
    protected boolean isMonitorContainersExist() {
        return (monitorContainers.size() > 0);
    }

    /** 
     * Inform all monitor containers that a time slice move has taken place.
     * 
     * @param timeSliceMoved if time slice has been moved.
     */
    protected void updateMonitorContainersOnTimeSliceMove(boolean timeSliceMoved) {
        for (MonitorContainer m : monitorContainers) {
            m.updateOnTimeSliceMove(timeSliceMoved);
        }
    }
   
    /**
    * Delete the reference to MonitorContainer from monitorContainers.    
    */
    protected void removeMonitorContainer(MonitorContainer m) {
        try {
            monitorContainers.remove(m); // remove it from list of monitor windows
            this.remove(m);
        }
        catch (Exception e) {
            d.log(e);
        }
    }
    
    /**
    * Similar to toggleMonitorWindows, but deals with the temporal clones of one node.
    * If the monitor is to be displayed:
    * - try to find if a monitor container is present
    * - display it, or create one.
    * If the monitor is to be closed:
    * - find the monitor container
    * - close its monitors and show the node instead.
    */
    public void toggleMonitorWindowsDBN(NodeList pointedMonitorTemporalNodes, Point pWhereIsPointed, Node pointedMonitor) throws ExceptionGarveren { 
        // Detached monitors are never toggled here, and their nodeView flag is left unchanged.
        if (pointedMonitor.detachedMonitor) {
            return;
        }
        // The flag is flipped before the try, so it stays flipped even if the work below throws.
        pointedMonitor.nodeView = !pointedMonitor.nodeView; // false - monitor;  true - node
        try {
                if (pointedMonitor.nodeView) {        // display node
                MonitorContainer mContainer = findMonitorWindow(pointedMonitor);
                if (mContainer != null) { // then it is for closing
                    mContainer.closeMonitors(); // closes all monitors within this container
                }
                // The node is redrawn at the centre of the container. For example, x=40 and
                // width=200 give centerX=140.
                int centerX = mContainer.getX() + mContainer.getWidth() / 2;
                int centerY = mContainer.getY() + mContainer.getHeight() / 2;
                repaintNode(new Point(centerX, centerY), pointedMonitor);
                mContainer.setVisible(false);
                reComputeLinks(pointedMonitor);
            }
            else {
                // Expand the monitor container in which a given monitor is nested:
                MonitorContainer mContainer = findMonitorWindow(pointedMonitor);
                if (mContainer != null) {
                    // The container is centred on the node's centre.
                    mContainer.setLocation(new Point((int)(pointedMonitor.center.x - mContainer.getWidth() / 2), (int)pointedMonitor.center.y - mContainer.getHeight() / 2));
                    mContainer.showMonitors();
                    pointedMonitor.setVisible(false);
                    mContainer.setVisible(true);
                }
                else {
                    // is is time to create monitor container:
                    showMonitorWindowDBN(pointedMonitorTemporalNodes, pWhereIsPointed, pointedMonitor);
                }
                // The node is hidden whether an existing container was reused or a new one was
                // created.
                removeNodeView(pointedMonitor);
                reComputeLinks(pointedMonitor);
                if (pointedMonitor.selected) { // apply selection to the shown monitor
                    addBorderToMonitorOnSelect(pointedMonitor, true);
                }
            }
        } catch (ExceptionGarveren e) {
            e.printStackTrace();
        }
        Runtime.getRuntime().gc();
        repaint();
    }

    
    /**
     * Handles the toggle of monitors for a list of instance members selected by the user.
     * Does not handle DBN nodes. 
     * 
     * @param instanceNodes the list of selected instance nodes
     */
    public void toggleMonitorInstanceWindows(LinkedList<Node> instanceNodes) {
        // Closing is collected and done in one call after the loop. Opening happens node by node.
        LinkedList<Node> nodesForClose = new LinkedList<Node>(); // nodes whose monitors are to be closed
        //Iterating over all selected instances and toggling monitors
        for (Node i : instanceNodes) {
            // Instance nodes and detached monitors are skipped, and their nodeView flag is left
            // unchanged.
            if (i instanceof InstanceNode || i.detachedMonitor) { // instance nodes have no monitor
                continue;
            }
            // The toggle works on the panel's own copy of the member, not on the node passed in.
            Node insec = getSecretNode(i.getAPINode());
            // nodeView false means the monitor is shown, so a false value before the flip means
            // the monitor is to be closed.
            boolean toClose = !insec.nodeView;
            insec.nodeView = !insec.nodeView; // false - monitor;  true - node
            if (toClose) {
                nodesForClose.add(insec);
                removeNodeView(insec);
            }
            else {
                showInstanceMonitor(insec.getAPINode());
                removeNodeView(insec);
            }
        }
        if (!nodesForClose.isEmpty()) {
            closeMonitors(nodesForClose);
        }
        Runtime.getRuntime().gc();
    }
        
    /**
     * Toggle between node view and monitor view for the given nodes.
     */
    public void toggleMonitorWindows(LinkedList<Node> nodes) throws ExceptionGarveren {
        LinkedList<Node> monitorsForShow = new LinkedList<Node>();
        for (Node pointedMonitor: nodes) {
            if (pointedMonitor instanceof InstanceNode || pointedMonitor.detachedMonitor) { // skip this execution step.
                continue;
            }
            // The flag is read before the flip. A false value means a monitor is showing and is to
            // be closed.
            boolean toClose = !pointedMonitor.nodeView;
            pointedMonitor.nodeView = !pointedMonitor.nodeView; // false - monitor;  true - node
            try {
                if (toClose) {        // close monitor, display node
                    // A node with no monitor yet gets one created first, so its bounds can give
                    // the centre for redrawing the node.
                    if (pointedMonitor.monitor == null) {  // check if pointetMonitor is not a monitor yet
                        LinkedList<Node> oneNode = new LinkedList<Node>();
                        oneNode.add(pointedMonitor);
                        showMonitors(oneNode);
                    }
                    // The centre is taken before the monitor is closed.
                    int centerX = pointedMonitor.monitor.getX() + pointedMonitor.monitor.getWidth() / 2;
                    int centerY = pointedMonitor.monitor.getY() + pointedMonitor.monitor.getHeight() / 2;
                    pointedMonitor.closeMonitor();
                    pointedMonitor.monitor.setNotAlive();
                    // The node is redrawn only if its name still resolves to a node of this panel.
                    if (getNode(pointedMonitor.getName()) != null) {
                        repaintNode(new Point(centerX, centerY), pointedMonitor);
                    }
                }
                else {
                    // the monitor is to be shown in place of the node:
                    monitorsForShow.add(pointedMonitor);
                    removeNodeView(pointedMonitor);
                }
            } catch (ExceptionGarveren e) {
                // A failure is reported per node, and the loop goes on with the remaining nodes.
                GarverenGUIUtils.showMsgDialog("error", e.getMessage());
            }
        }
        if (!monitorsForShow.isEmpty()) {
                   // All pending monitors are opened together. Selection borders and link end
                   // points are then applied to them.
                   showMonitors(monitorsForShow);
                   for (Node monitorNode : monitorsForShow) {
                       if (monitorNode.selected) {
                           addBorderToMonitorOnSelect(monitorNode, true);
                       }
                   }
                   setScaleFactor(scaleFactor);
                   // the monitors are shown, so the links have to be moved to the borders of the monitors
                   reComputeLinks(monitorsForShow);
        }
        Runtime.getRuntime().gc();
        repaint();
    }
    
    /**
     * Detach all monitors in the list.
     * 
     * @param nodes the list of Nodes.
     */
    public void detachMonitors(LinkedList<Node> nodes) throws ExceptionGarveren { 
        for (Node n : nodes) {
            // Nodes already in node view are skipped.
            if (n.nodeView) {
                continue;
            }
            removeBorderOnMonitorOnDeselect(n);
            n.nodeView = !n.nodeView; // false - monitor;  true - node
            // After detaching, nodeView is true and detachedMonitor is true, so every toggle
            // method skips this node until it is attached again.
            n.detachedMonitor = true;
            // New position of the node: the center of its monitor, if any
            double cornerXCoord = n.getX();
            double cornerYCoord = n.getY();
            // The node moves to its monitor's centre. Without a monitor it stays at its own x and
            // y.
            if (n.monitor != null) {
                cornerXCoord = n.monitor.getX() + n.monitor.getWidth()/2;
                cornerYCoord = n.monitor.getY() + n.monitor.getHeight()/2;
            }
            repaintNode(new Point((int)cornerXCoord, (int)cornerYCoord), n);
            reComputeLinks(n);
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Attach all monitors in the list.
     * 
     * @param nodes the list of Nodes.
     */
    public void attachMonitors(LinkedList<Node> nodes) throws ExceptionGarveren { 
        LinkedList<Node> listForMultiTranslatedMonitors = new LinkedList<Node>();
        LinkedList<Node> listForSimpleTranslatedMonitors = new LinkedList<Node>();
        BeliefBarPanel bbPanel = projectFrame.getBeliefBarPanel();
        for (Node n : nodes) {
            // Only nodes in node view, that is detached ones, are attached.
            if (!n.nodeView) { // regular node
                continue;
            }
            n.nodeView = true;
            // Clearing the flag is what lets the toggles below act on the node. The toggles then
            // flip nodeView to false.
            n.detachedMonitor = false;
            if (GarverenGUIUtils.hasTemporalClones(projectFrame.getNetworkPanel().getHome())) {
                COM.garveren.HAPI.Node apiN = n.getAPINode();
                // Temporal clones are skipped, so one container is built only for the node without
                // a temporal master.
                if (apiN.getTemporalMaster() != null) {
                    continue;
                }
                COM.garveren.HAPI.Node dn = bbPanel.getDomainNodeFor(apiN);
                if (dn != null) {
                    NodeList temporalNodes = GarverenGUIUtils.getDBNNodesForAllSlices(dn);
                    Point lu = new Point(n.getX(), n.getY()); 
                    projectFrame.getNetworkPanel().toggleMonitorWindowsDBN(temporalNodes, lu, n);
                }
            }
            else {
                // A name that does not resolve to a node of this panel is handled as an instance
                // member through the secret list.
                if (getNode(n.name) == null) {
                    listForMultiTranslatedMonitors.add(n);
                } else {
                    listForSimpleTranslatedMonitors.add(n);
                }
            }
        }
        // Simple nodes are toggled first, then instance members.
        toggleMonitorWindows(listForSimpleTranslatedMonitors);
        toggleMonitorInstanceWindows(listForMultiTranslatedMonitors);
    }

    // ------------------------------------------monitor operations (end) ------------------------------------
    
    /*
    * Recompute the bounding boxes of the nodes.
    */
    private void adjustNodeSizeToMonitor(LinkedList<Node> list) {
        for (Node n : list) {
            n.getBoundingBox(true);
        }
    }

    /**
    * Recompute the links of a node in light of its size.
    */
    private void reComputeLinks(Node n) {
        for (Link ell : n.getAllLinks()) {
            ell.computePoints();
        }
    }

    /**
    * Remove the monitor container from the handles.
    */
    private void removeMonitorContainer(NodeList temporalNodes, Node container) {
        for (COM.garveren.HAPI.Node h : temporalNodes) {
            if (h == null) {
                continue;
            }
            // Both the temporal nodes and the container node have their container reference
            // cleared. Null entries are ignored.
            getSecretNode(h).setMonitorContainer(Optional.empty());
        }
        container.setMonitorContainer(Optional.empty());
    }

    /**
    * Recompute the links of nodes in LinkedList.
    */
    private void reComputeLinks(LinkedList<Node> list) {
        for (Node n : list) {
            for (Link ell : n.getAllLinks()) {
                ell.computePoints();
            }
         }
    }

    /**
    * Open a monitor for a node at the specified position.
    */
    private void showMonitor(Node n, Point lu) {
        COM.garveren.HAPI.Node h = n.getAPINode();
        if (h == null) return;
        try {
            Node sec = getSecretNode(h);
            // A monitor is created only if missing, and never for instance nodes. An existing
            // monitor is refreshed and made visible.
            if (sec.monitor==null && !(sec instanceof InstanceNode)) {
                sec.monitor = new BeliefMonitor(sec, projectFrame);
                sec.monitor.setScaleFactor(scaleFactor);
                // The default position is applied first and then shifted to lu.
                sec.setMonitorLocation(false); // set default position below the node itself and then shift to lu
                sec.setMonitorLocation(lu);
                this.add(sec.monitor);
                setGraphicsSize(sec.monitor.getBounds());
            }
            if ((sec.monitor != null)) {
                try {
                    sec.monitor.updateApiNode();
                    sec.monitor.setVisible(true);
                }
                catch (Exception e) {
                    projectFrame.getNetworkPanel().deleteMonitorForNode(sec);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Simulate the repaint of a node on point p. */
    private void repaintNode(Point p, Node pointedMonitor) throws ExceptionGarveren {
        pointedMonitor.moveTo(p);
        pointedMonitor.setVisible(true);
    }

    /** Hide the node so that only the monitor is displayed. */
    private void removeNodeView(Node pointedMonitor) {
        pointedMonitor.setVisible(false);
        pointedMonitor.repaint();
    }

    /** Find a monitor container in which a given Node exists, if any */
    public MonitorContainer findMonitorWindow(Node pointedMonitor) throws ExceptionGarveren {
        MonitorContainer mContainer = null;
        // A container matches on its monitorName equal to the node name. If several match, the
        // last one wins, and null is returned if none match.
        for (MonitorContainer m : monitorContainers) {
            if (m.monitorName.equals(pointedMonitor.getName())) {
                mContainer = m;
            }
        }
        return mContainer;
    }

    /** Display all monitors related to selected Node, including other temporal versions of the monitor */
    protected void showMonitorWindowDBN(NodeList temporalNodes, Point lu, Node mainNode) throws ExceptionGarveren {
        // Create empty list of temporal monitors:
        ArrayList<Node> temporalMonitors = new ArrayList<Node>();
        for (COM.garveren.HAPI.Node h : temporalNodes) {
            if (h == null) {
                continue;
            }
            try {
                Node sec = getSecretNode(h);
                // Nodes that have a temporal master are skipped and never added to the container.
                if (h.getTemporalMaster() != null) {
                    continue;
                }
                else if (sec.monitor == null && !(sec instanceof InstanceNode)) {
                    sec.monitor = new BeliefMonitor(sec, projectFrame);
                    sec.monitor.insertMainNodeForDBN(mainNode);
                    sec.monitor.setScaleFactor(scaleFactor);
                    sec.setMonitorLocation(false); // set default position below the node itself
                    this.add(sec.monitor);
                    setGraphicsSize(sec.monitor.getBounds());
                }
                if ((sec.monitor != null)) {
                    try {
                        sec.monitor.updateApiNode();
                        // Each monitor is centred on the main node and kept hidden. The container
                        // decides which one is displayed.
                        sec.setMonitorLocation(new Point((int)(mainNode.center.x - sec.monitor.getWidth()/2), (int)mainNode.center.y - sec.monitor.getHeight()/2));
                        sec.monitor.setVisible(false);
                    }
                    catch (Exception e) {
                        projectFrame.getNetworkPanel().deleteMonitorForNode(sec);
                    }
                }
                // The node is added even when its monitor was just deleted because its API node
                // could not be bound.
                temporalMonitors.add(sec);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MonitorContainer pointedContainer = new MonitorContainer(temporalMonitors, projectFrame, mainNode);

        this.add(pointedContainer);
        // The main node always gets a fresh monitor, replacing any monitor it already had.
        mainNode.monitor = new BeliefMonitor(mainNode, projectFrame);
        // The position is centred on the node using the container's size. For example,
        // center.x=300 and width=200 give x=200.
        mainNode.setMonitorLocation(new Point((int)(mainNode.center.x - pointedContainer.getWidth()/2), (int)mainNode.center.y - pointedContainer.getHeight()/2));

        // Link each monitor node to the container:
        for (Node monitorNode : temporalMonitors) {
            monitorNode.setMonitorContainer(Optional.of(pointedContainer));
        }
        mainNode.setMonitorContainer(Optional.of(pointedContainer));
        pointedContainer.setLocation(new Point((int)(mainNode.center.x - pointedContainer.getWidth()/2), (int)mainNode.center.y - pointedContainer.getHeight()/2));
        // The current monitor is packed only when it has no vertical scrollbar.
        if (!pointedContainer.currentNode.monitor.verticalScrollbar) {
            pointedContainer.currentNode.monitor.pack(); // to make right height of the monitor
        }
        pointedContainer.setVisible(true);
        // Registering the container makes it findable by findMonitorWindow and closable by
        // closeMonitors().
        monitorContainers.add(pointedContainer);
    }

    /** 
     * For instance nodes connected with the links: create additional container
     * for their monitors and display them within this container.
     */
    protected void showInstanceMonitorsInOneMonitor(ArrayList<COM.garveren.HAPI.Node> shownInstanceNodes, Point lu, Node monitorNode) {
        ArrayList<Node> monitors = new ArrayList<Node>();
        // all monitors are initialized here, but NOT displayed:   
        for (COM.garveren.HAPI.Node h : shownInstanceNodes) {
            if  (h == null) {
                continue;
            }
            try {
                Node sec = getSecretNode(h);
                if (h.getTemporalMaster() != null) {
                    continue;
                }
                else if (sec.monitor == null && !(sec instanceof InstanceNode)) {
                    sec.monitor = new BeliefMonitor(sec, projectFrame);
                    sec.monitor.setScaleFactor(scaleFactor);
                    sec.setMonitorLocation(false); // set default position below the node itself and then shift to lu
                    // The default position is applied first and then shifted to lu. The monitor
                    // stays hidden until the container shows it.
                    sec.setMonitorLocation(lu);
                    this.add(sec.monitor);
                    setGraphicsSize(sec.monitor.getBounds());
                    sec.monitor.setVisible(false);
                }
                if ((sec.monitor != null)) {
                    try {
                        sec.monitor.updateApiNode();
                        sec.monitor.setVisible(false);
                    }
                    catch (Exception e) {
                        projectFrame.getNetworkPanel().deleteMonitorForNode(sec);
                    }
                }
                // The node is added even if its monitor was deleted above.
                monitors.add(sec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // create the container and display the initialized monitors within it:
        MonitorContainer mContainer = new MonitorContainer(monitors, projectFrame, monitorNode);
        this.add(mContainer);
        // The container is placed with its corner at lu. It is not centred.
        mContainer.setLocation(lu);
        mContainer.setVisible(true);
        monitorContainers.add(mContainer); // keep track of monitors containers
    }

    /** Display the monitor of the given instance member in a row. */
    protected void showInstanceMonitorsInRow(COM.garveren.HAPI.Node inst, Point lu) {
        try {
            Node sec = getSecretNode(inst);
            if (sec.monitor==null&&!(sec instanceof InstanceNode)) {
                sec.monitor = new BeliefMonitor(sec, projectFrame);
		sec.monitor.setScaleFactor(scaleFactor);
                sec.setMonitorLocation(false); // set default position below the node itself and then shift to lu
		sec.setMonitorLocation(lu);
		// The caller's point is moved in place, so the next call places the following monitor 5
		// pixels to the right of this one. It advances only when a new monitor is created.
		lu.translate(sec.monitor.getWidth()+5, 0); // add 5 pixels to separate the monitors
                this.add(sec.monitor);
		setGraphicsSize(sec.monitor.getBounds());
                sec.monitor.setVisible(true);
            }
            if ((sec.monitor != null)) {
                try {
                    sec.monitor.updateApiNode();
                    sec.monitor.setVisible(true);
                }
                catch (Exception e) {
                    projectFrame.getNetworkPanel().deleteMonitorForNode(sec);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Check if there are any open monitors in the panel.
     */
    private boolean areSomeMonitorsOpen() {
        for (Node n : nodeList) {
            if (n.monitor != null && n.monitor.isVisible()) return true;
        }
        // Instance members in the secret list count as open monitors too.
        for (Node n : secretListOfInstanceMembers) {
            if (n.monitor != null && n.monitor.isVisible()) return true;            
        }
        return false;
    }
    
    /**
     * Returns the number of currently visible monitors in the node list.
     */
    private int numberOfOpenMonitors() {
        int number = 0;
        // Only nodeList is counted here. Monitors of instance members are not counted.
        for (Node n : nodeList) {
            if (n.monitor != null && n.monitor.isVisible()) {
                number++;
            }
        }
        return number;
    }
        
    /**
     * Return the number of additional monitors to be opened for the selected nodes.
     */
    private int numberOfAdditionalMonitors() {
        int number = 0;
        for (Node n : selectedNodes) {
            // Instance nodes, utility nodes and nodes that already have a monitor are not counted.
            if(!(n.isInstance()) && !(n.isUtility()) && n.monitor == null) {
                number++;
            }
        }   
        return number;
    }
    // -----------------------------------------------------------------------
    // functions for use during change of belief;
    // -----------------------------------------------------------------------

    /**
    * Update the contents of the monitors.
    */
    protected void updateMonitors() {
        updateMonitors(false);
    }
    
    /**
    * Update the contents of the monitors.
    * @param forceFullUpdate force an immediate full update through the node panel
    */
    protected void updateMonitors(boolean forceFullUpdate) {
        boolean autoUpdate = false;
        try {
            String attr = home.getAttribute("HR_Monitor_AutoUpdGraph");
            // Auto-update is on only if the attribute is exactly "1". Any failure to read it
            // leaves it off.
            if (attr != null && attr.equals("1")) autoUpdate = true;
        } catch (Exception ex) {}

        for (Node n : nodeList) {
            if (n.monitor != null) {
                n.monitor.update(forceFullUpdate);
                
                // With auto-update on, the flag is always false. Otherwise it stays set once set,
                // until updateMonitorGraphs clears it. With no monitors it is left unchanged.
                graphsToUpdate = !autoUpdate && (graphsToUpdate || forceFullUpdate);
            }
        }
    }

    /**
     * Looks for non existing instance members within the secret list.
     * Instance members whose fully qualified names have no matching nodes in the domain
     * are removed together with their windows; the others are bound to their current API nodes.
     */
    protected void updateSecretNodes() {
	LinkedList<Node> notFound = new LinkedList<Node>();
	Domain domain = projectFrame.getBeliefBarPanel().getDomain();
        for (Node sec : secretListOfInstanceMembers) {
            try {
                String fullname = sec.getName();
                // Only names containing a dot are checked against the domain. Other entries are
                // left as they are.
                if (fullname.indexOf('.') >= 0) {
		    COM.garveren.HAPI.Node h = domain.getNodeByName(fullname);
                    if (h == null) {
                        notFound.add(sec);
                    }
		    else {
			sec.setAPINode(h);
		    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
	// Removal is done after the first loop, because removing from the list while iterating it
	// would throw ConcurrentModificationException.
	for (Node sec : notFound) {
		if (sec.monitor != null) remove(sec.monitor);
		if (sec.policiesWindow != null) remove(sec.policiesWindow);
		secretListOfInstanceMembers.remove(sec);
	}
    }
    
    /**
     * Update the contents of the monitor graphs.
     */
    protected void updateMonitorGraphs() {
        // The flag is cleared before the graphs are redrawn.
        graphsToUpdate = false;
        for (Node n : nodeList) {
            if (n.monitor != null) {
                n.monitor.updateGraph();
            }
        }
        for (Node n : secretListOfInstanceMembers) {
            if (n.monitor != null) {
                n.monitor.updateGraph();
            }
        }
        updateButtonAndMenuStates();
    }
   
    /**
    * Update the nodes in the monitors; 
    * use to adapt them to a possible new file.
    */
    protected void updateMonitorNodes() {
        for (Node n : nodeList) {
            if (n.monitor != null) {
                try {
                    n.monitor.updateApiNode();
                }
                catch (Exception e) {
                    // A monitor whose node can no longer be bound to the new file is deleted.
                    deleteMonitorForNode(n);
                }
            }
        }
        for (Node n : secretListOfInstanceMembers) {
            if (n.monitor != null) {
                try {
                    n.monitor.updateApiNode();
                }
                catch (Exception e) {
                    deleteMonitorForNode(n);
                }
            }
        }
    }
    
    protected void repaintMonitors() {
        for (Node n : nodeList) {
            if (n.monitor != null) {
                n.monitor.repaint();
            }
        }
        for (Node n : secretListOfInstanceMembers) {
            if (n.monitor != null) {
                n.monitor.repaint();
            }
        }
    }

    /**
     * Mark all monitors as no longer alive.
     */
    protected void disableMonitors() {
        for (Node n : nodeList) {
            if (n.monitor != null) {
                n.monitor.setNotAlive();
            }
        }
        for (Node n : secretListOfInstanceMembers) {
            if ((n.monitor != null)) {
                n.monitor.setNotAlive();
            }
        }
    }
   
    /** 
     * Closes the opened monitors and monitor containers and disposes the containers. 
     * Unlike "disableMonitors", which only marks the monitors as non alive,
     * this closes them.
     */
    protected void closeMonitors() {
        // Node monitors are closed first, then instance member monitors, then containers.
        closeMonitors(nodeList);
        closeMonitors(secretListOfInstanceMembers);
        closeMonitors(monitorContainers);
    }

    protected void closeMonitors(List<MonitorContainer> list) {
        for (MonitorContainer mContainer: list) {
                mContainer.closeMonitors();
                mContainer.dispose();
        }
    }
    protected void closeMonitors(AbstractList<Node> list) {
        for (Node n : list) {
            if (n.monitor != null) {
                n.closeMonitor();
                // A closed monitor is also marked as not alive.
                n.monitor.setNotAlive(); // This will prevent the monitor from being used based on some other NPanel
            }
        }
    }

    /**
     * Scale all monitors of the nodes in the network panel by the given factor.
     * Returns -1 if a monitor would leave the range [0.01..100].
     */
    protected double scaleMonitors(double sf) {
        double temp = 0d;
        // Scaling applies only outside edit mode. In edit mode, or with no monitors, the result is
        // 0.
        if (!inEditMode) {
            for (Node n : nodeList) {
                if (n.monitor != null) {
                    // Ensure that the scaling of each monitor limits to the range [0.01..100].
                    temp = sf * n.monitor.getScaleFactor();
                    if (temp > 100.0 || temp < 0.01)
                        return -1.0;
                    n.monitor.setScaleFactor(temp);
                    n.setMonitorLocation(sf, false);
                }
            }
        }
        // This returns the factor computed for the last monitor, not sf itself.
        return temp;
    }
    
    /**
     * Snap the monitors of the selected nodes to the nodes from which they get their data. 
     * Also set the location accordingly.
     * @return true if at least one monitor has been snapped. false if no monitors have been affected
     */
    protected boolean snapMonitorsToNodes() {
        boolean anyUpdated = false;
        // Snapping happens only in run mode.
        if (projectFrame.runMode) {            
            for(Node n : selectedNodes) {
                if (n.monitor != null) {
                    n.setMonitorLocation(true);
                    anyUpdated = true;
                }
            }
        }
        return anyUpdated;
    }
    
    /**
     * Returns the clone of a given Node. The search space is the
     * list of nodes given as the second argument.
     *
     * @param master  a node.
     * @param nodes   the list of nodes to search.
     * @return        the clone of node, if any.
     */
    private Node getClone(Node master, LinkedList<Node> nodes) {
        
        if (master == null) return null;
        boolean mIsHost = master.host != null;

        for (Node n : nodes) {
            
            // For a hosted master, only the inputs and outputs of instance nodes are searched.
            // Non-instance nodes in the list are ignored.
            if (mIsHost && n.isInstance()) {
                for (Node a : ((InstanceNode)n).inputs) {
                    // Clones are matched by identity, not by name.
                    if (a.cloneOf != null && a.cloneOf == master) return a;
                }
                for (Node a : ((InstanceNode)n).outputs) {
                    if (a.cloneOf != null && a.cloneOf == master) return a;
                }
            } else {
                if (n.cloneOf != null && n.cloneOf == master) return n;
            }
        }        
        return null;
    }
    
    // -----------------------------------------------------------------------
    // utility
    // -----------------------------------------------------------------------

    /**
    * see getNode()
    */
    protected Node getNode(String name) {
        try {
            // Any failure to resolve the name, including an unknown name, yields null.
            return getNode(home.getNodeByName(name));
        }
        catch (ExceptionGarveren e) {
            return null;
        }
        catch (Exception e) { 
            return null;
        }
    }
    
    /**
     * Retrieves the graphical node object associated with a given API node.
     * The search space is made up of the nodes in this panel.
     *
     * @param  h      an API node.
     * @return        the graphical node associated with h - or null if not found.
     */
    protected Node getNode(COM.garveren.HAPI.Node h) {
        if (h == null) return null;
        
        // try to get the Node from the userObject
        Node n = (Node)h.getGUINode();
        // The GUI node stored on the API node is used only if it belongs to this panel. Otherwise
        // the panel's nodes are searched.
        if (n != null && n.panel == this) {
            return n;
        }
        // Try to search for matching node:
        return getNode(h, nodeList);
    }
    
    /** Retrieve child of an instance corresponding to an API domain node. */
    protected Node getInputNode(COM.garveren.HAPI.Node h, InstanceNode in) {
        return getNode(h, in.inputs);
    }    

    /** 
    * Retrieves the graphical object associated with a given API node.
    * The search space is partly made up of a LinkedList of nodes.
    * Nodes in instances are also looked for.
    */
    protected static Node getNode(COM.garveren.HAPI.Node h, LinkedList<Node> nodes) {        
        Node n;
        for (Node a : nodes) {
            // The match is by identity. The search is depth first, going into the inputs and then
            // the outputs of each instance, and the first match is returned.
            if (a.getAPINode() != null && a.getAPINode() == h) {
                return a;
            } else if (a.isInstance()) {
                n = getNode(h, ((InstanceNode)a).inputs);
                if (n != null) return n;
                n = getNode(h, ((InstanceNode)a).outputs);
                if (n != null) return n;
            }
        }
        return null;
    }    
    
    /**
    * Find all the instance nodes in this panel.
    * @return a list of instance nodes; empty if none.
    */
    protected LinkedList<Node> getInstanceNodes() {
        LinkedList<Node> instances = new LinkedList<Node>();
        for (Node node : nodeList) {    
            if (node.isInstance()) {
                instances.add(node);
            }
        }
        return instances;
    }   
    


    /**
     * @return the distinct classes of which the instance nodes are instances
     */
    protected LinkedList<COM.garveren.HAPI.Class> getInstanceNets() {
        // contains() keeps each class once, in the order its first instance node appears.
        LinkedList<COM.garveren.HAPI.Class> nets = new LinkedList<>();
        for (Node node : getInstanceNodes()) {
            final InstanceNode instance = (InstanceNode) node;
            if (!nets.contains(instance.instanceOf)) nets.add(instance.instanceOf);
        }
        return nets;
    }

    protected void readAttributes() {
        // Domain attributes are read first because node size, font and scale come from them. The
        // box returned covers the node extents before the nodes are updated.
        Rectangle box = readDomainAttributes();
        readNodeAttributes();
        // Adding the new extents repaints both where the nodes were and where they are now.
        box.add(computeBoundingBox());
        repaintRectangle(box);
    }

    /**
     * Reads the grid settings of the domain.
     * @return the area that must be repainted
     */
    protected Rectangle readDomainAttributes() {
        Dimension newGrid = new Dimension();
        Rectangle box = new Rectangle();
        boolean snap;
        boolean show;
        try {
            // Must run before the group attributes are used, so that older files are converted to
            // one attribute per group.
            convertGroupFormat();
            DomainAttributes.set(this);
            setNodeSize();
            // A missing attribute makes parseInt or equals throw. The catch below then returns an
            // empty box and leaves grid, showGrid and snapToGrid unchanged.
            newGrid.width = Integer.parseInt(getHome().getAttribute("HR_Grid_X"));
            gridWidth = scaleFactor * newGrid.width;
            newGrid.height = Integer.parseInt(getHome().getAttribute("HR_Grid_Y"));
            gridHeight = scaleFactor * newGrid.height;
            snap = getHome().getAttribute("HR_Grid_GridSnap").equals("1");
            show = getHome().getAttribute("HR_Grid_GridShow").equals("1");
            setScaleFactor();
            updateBackground();
        } catch (Exception e) {
            new GarverenGUIError(e);
            return box;
        }
        box.setBounds(computeBoundingBox());
        // A changed grid affects the whole panel
        if (showGrid != show || !grid.equals(newGrid)) {
            box.setBounds(0, 0, getWidth(), getHeight());
        }
        // The old grid values are overwritten only after the comparison above has used them.
        grid.setSize(newGrid);
        showGrid = show;
        snapToGrid = snap;
        return box;
    }

    protected void readNodeAttributes() {
        Font font = getNodeFont();
        setNodeSize();
        int sizeErrors = 0;
        for (Node node : nodeList) {
            try {
                node.setSpecialSize();
                Dimension interfaceSize = null;
                if (node instanceof InstanceNode) {
                    if (node.getAPINode().getAttribute("HR_CustomInputInterfaceNodeSize0") != null
                            || node.getAPINode().getAttribute("HR_CustomOutputInterfaceNodeSize0") != null) {
                        ((InstanceNode) node)
                                .setInterfaceOrdering(node.getAPINode().getAttribute("HR_Input_Order"), true);
                        ((InstanceNode) node)
                                .setInterfaceOrdering(node.getAPINode().getAttribute("HR_Output_Order"), false);
                        // Nodes with custom interface sizes skip updateSize, setFont and getGroup
                        // below.
                        continue;
                    }
                    String size = node.getAPINode().getAttribute("HR_InterfaceNode_size");
                    if (size != null) {
                        // Format: "width,height"
                        try {
                            int comma = size.indexOf(",");
                            // A missing or leading comma leaves interfaceSize null, so "80,40"
                            // gives 80x40 but ",40" or "80" sets no size.
                            if (comma > 0) {
                                int w = Integer.parseInt(size.substring(0, comma).trim());
                                int h = Integer.parseInt(size.substring(comma + 1).trim());
                                interfaceSize = new Dimension(w, h);
                            }
                        } catch (Exception e) {
                            new GarverenGUIError(e);
                        }
                        if (interfaceSize != null) {
                            ((InstanceNode) node).setInterfaceNodeSize(interfaceSize);
                        }
                        ((InstanceNode) node)
                                .setInterfaceOrdering(node.getAPINode().getAttribute("HR_Input_Order"), true);
                        ((InstanceNode) node)
                                .setInterfaceOrdering(node.getAPINode().getAttribute("HR_Output_Order"), false);
                    }
                }
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
            // Only the first failure is reported, so one bad attribute does not open a dialog for
            // every node.
            if (updateNodeSize) {
                try {
                    node.updateSize();
                } catch (Exception e) {
                    // Report only the first failure
                    if (sizeErrors++ == 0) {
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_size_") + e.getMessage());
                    }
                }
            }
            node.setFont(font);
            node.getGroup();
        }
        // Cleared after the loop so the size update happens once per request.
        updateNodeSize = false;
        relocateLinks();
    }

    private void convertGroupFormat() throws ExceptionGarveren {
        String groupNames = getHome().getAttribute("HR_Groups_GroupNames");
        // Nothing is converted when the old names attribute is absent or blank. Because the old
        // attributes are removed at the end, a finished conversion is not repeated.
        if (groupNames==null ||  groupNames.trim().length()==0) return; // nothing to convert
        String groupColors = getHome().getAttribute("HR_Groups_GroupColors");
        if (groupColors==null) groupColors="";
        String groupCountText = getHome().getAttribute("HR_Groups_UserGroupsNo");
        // Example: count 2, names "A\tB", colors "0307" gives Group 1 "A" color 3, Group 2 "B"
        // color 7, and IDs "1,2".
        if (groupCountText==null || groupCountText.length()==0) groupCountText = "0";
        int groupCount = Integer.parseInt(groupCountText);
        int start = -1;
        int end = 0;
        int colorStartIndex=0;
        String ids = "";
        for (int i=0; i<groupCount; i++){
            end =groupNames.indexOf('\t',start+1);
            // When no further tab is found, the last name runs to the end of the string.
            if (end<0 || end>groupNames.length())end=groupNames.length();
            ids += (i + 1) +  ( (i<groupCount-1)? "," : "");
            getHome().setAttribute(
                    "HR_Group_" + (i + 1) + "_Name",
                    groupNames.substring(start + 1, end)
            );
            // Each color is two decimal digits at position 2*i. A group beyond the end of the
            // colors string gets no color attribute.
            if (groupColors.length() >= colorStartIndex * 2 + 2)
            getHome().setAttribute(
                    "HR_Group_" + (i + 1) + "_Color",
                    "" + Integer.parseInt(
                            groupColors.substring(
                                    colorStartIndex * 2,
                                    colorStartIndex * 2 + 2
                            )
                    )
            );
            colorStartIndex++;
            start = end;
        }
        // The old attributes are removed only after every group has been written.
        getHome().setAttribute("HR_Groups_IDs",ids);
        getHome().setAttribute("HR_Groups_GroupNames",null);
        getHome().setAttribute("HR_Groups_GroupColors",null);
        getHome().setAttribute("HR_Groups_UserGroupsNo",null);
    }

    /**
     * @return the node size of the domain, or nodeWidth x nodeHeight if it cannot be read
     */
    protected Dimension getNodeSize(){
        Dimension nodeSize = new Dimension(nodeWidth,nodeHeight);
        try {
            Point2D ns = getHome().getNodeSize();
            // The domain size is truncated to whole pixels. On ExceptionGarveren the result stays
            // nodeWidth x nodeHeight.
            nodeSize.setSize((int)ns.getX(),(int)ns.getY());
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
        return nodeSize;
    }

    /**
     * @return User defined font, scaled by the scale factor
     */
    protected Font getNodeFont()  {
        int size  = 12;
        Font userFont = DEFAULT_FONT;
        try {
            String a = getHome().getAttribute("HR_Font_Italic");
            if (a==null)a="0";
            final int italic = Integer.parseInt(a);
            a = getHome().getAttribute("HR_Font_Weight");
            if (a==null)a="400";
            final int weight = Integer.parseInt(a);
            a = getHome().getAttribute("HR_Font_Size");
            // The stored size is negative, so the default "-12" gives a 12-point font.
            if (a==null) a="-12";
            size = -Integer.parseInt(a);
            // A weight of 700 or more counts as bold, and any positive italic value counts as
            // italic.
            boolean bold = weight >=700;
            boolean i = italic >0;
            String name = getHome().getAttribute("HR_Font_Name");
            if (name==null) name = GarverenGUIConstants.DEFAULT_HR_Font_Name;
            int flag = 0;
            // These are the Font style bits: 1 bold, 2 italic, 3 both.
            if (i && bold) flag=3;
            else if (i) flag=2;
            else if (bold)flag=1;
            userFont = new Font(name,flag,size);
        } catch (NumberFormatException e) {
            new GarverenGUIError(e);
        }
        catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
        // Scaled size, e.g. 12 at scaleFactor 1.5 gives 18.0.
        return userFont.deriveFont((float)(size*scaleFactor));
    }

    protected void assignSelectedNodesToGroup(int group) {
        for (Node node:selectedNodes){
            node.setGroup(group);
        }
        repaintRectangle(computeBoundingBoxForSelectedNodes());
    }

    protected void assignSelectedLinksToGroup(int group) {
        try {
            LinkGroup lg = null;
            for (ColorGroup cg: GarverenGUIUtils.getCustomGroups(getHome(), new LinkGroup())) {
                // If no custom group has this id, lg stays null and the selected links end up with
                // no group. If several groups match, the last one wins.
                if (cg.getID() == group) lg=((LinkGroup)cg);
            }
            for (Link link: selectedLinks) {
                link.setLinkGroup(lg);
            }
            repaintRectangle(computeBoundingBoxForSelectedLinks());
        } catch (ExceptionGarveren exceptionGarveren) {
        }
    }

    protected void selectGroup(ColorGroup group){
        if (group instanceof NodeGroup) {
            selectNodeGroup(group.getID());
        } else if (group instanceof LinkGroup) {
            selectLinkGroup(group.getID());
        } else {
            // Only NodeGroup and LinkGroup are expected here.
            assert false : " unknown instance of ColorGroup";
        }
    }

    private void selectNodeGroup(int id) {
        Rectangle box = null;
        // The old selection's box is kept so that nodes which are no longer selected get repainted
        // too.
        if (selectedNodes.size() > 0) {
            box = computeBoundingBoxForSelectedNodes();
            selectedNodes.clear();
        }
        // Negative ids denote the built-in groups of node kinds
        for (Node node : nodeList.toArray(new Node[nodeList.size()])) {
            // Because these are else-if branches, a node that matches both its group id and a kind
            // group is added only once.
            if (node.group == id) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            } else if (id == -1 && node instanceof DiscreteChanceNode) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            } else if (id == -2 && node instanceof ContinuousChanceNode) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            } else if (id == -4 && node instanceof DiscreteDecisionNode) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            } else if (id == -3 && node instanceof UtilityNode) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            } else if (id == -5 && node instanceof InstanceNode) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            } else if (id == -8
                    && (node instanceof FunctionNode || node instanceof DiscreteFunctionNode)) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            }
        }

        if (selectedNodes.size() > 0) {
            if (box != null) {
                final Rectangle tmp = computeBoundingBoxForSelectedNodes();
                box.add(tmp);
            } else {
                box = computeBoundingBoxForSelectedNodes();
            }
            updateButtonAndMenuStates();
            // The status text ends with the total table size of the new selection and a closing
            // parenthesis.
            writeStatus(GarverenGUIConstants.get("str_group_selected_" +
                    "total_cpt_size_") + getCPTSizeForSelectedNodes() + ")");
        }
        // The box is null only when nothing was selected before or after, so no repaint is needed.
        if (box != null) repaintRectangle(box);
    }

    public void removeBorderOnMonitorOnDeselect(Node node) {
        if (!node.nodeView && !node.detachedMonitor) {
            if (node.monitorContainer.isPresent()) {
                if (node.monitorContainer.get().currentNode.monitor.panel
                        instanceof BeliefMonitor.BeliefMonitorCCPanel) {
                    node.monitorContainer.get().currentNode.monitor.
                            setSize(node.monitorContainer.get().currentNode.monitor.defaultSize);
                }
                node.monitorContainer.get().setMonitorSize();
                node.monitorContainer.get().repaint();
            } else if (node.monitor != null) {
                // A border means the monitor was grown by 4 in each dimension on select. The size
                // is shrunk only then, so a deselect without a prior select changes nothing.
                if (node.monitor.getBorder() != null) {

                    node.monitor.setBorder(null);
                    node.monitor.setSize(
                            node.monitor.getWidth() - 4, node.monitor.getHeight() - 4);
                }
                node.monitor.revalidate();
                node.monitor.repaint();
            }
        }
        reComputeLinks();
    }

    public void addBorderToMonitorOnSelect(Node node, boolean drawnBoxIsFinal) {
        if (!node.nodeView && !node.detachedMonitor) {
            if (node.monitorContainer.isPresent()) {
                if (node.monitorContainer.get().currentNode.monitor.panel
                        instanceof BeliefMonitor.BeliefMonitorCCPanel) {
                    node.monitorContainer.get().currentNode.monitor.
                            setSize(node.monitorContainer.get().currentNode.monitor.defaultSize);
                }
                node.monitorContainer.get().setMonitorSize();
                node.monitorContainer.get().repaint();
            } else if (node.monitor != null) {
                Border b = node.monitor.getBorder();
                int w = node.monitor.getWidth();
                int h = 0;
                // A 2-pixel line border takes 2 pixels on each side, so each dimension grows by 4.
                // Adding it only when no border exists means repeated selects do not keep growing
                // the monitor.
                if(b == null) {

                    node.monitor.setBorder(BorderFactory.createLineBorder(Color.black, 2));
                    w += 4;
                    h += 4;
                }
                // The width is never left below the preferred width.
                if (node.monitor.getWidth() < node.monitor.getPreferredSize().width) {
                    w = node.monitor.getPreferredSize().width;
                }

                node.monitor.setSize(w, node.monitor.getHeight() + h);
                node.monitor.revalidate();
                node.monitor.repaint();
            }

        }
        reComputeLinks();

    }

    private void selectLinkGroup(int group) {
        Rectangle box = null;
        if (selectedLinks.size() > 0) {
            box = computeBoundingBoxForSelectedLinks();
        }
        deselectLinks();
        for (Link link : linkList.toArray(new Link[linkList.size()])) {
            if (link.getLinkGroup() == null) {
                // Group 0 selects the links that have no group.
                if (group == 0) {
                    link.select();
                    selectedLinks.add(link);
                }
            } else if (link.getLinkGroup().getID() == group) {
                link.select();
                selectedLinks.add(link);
            }
        }

        if (selectedLinks.size() > 0) {
            if (box != null) {
                final Rectangle tmp
                        = computeBoundingBoxForSelectedLinks();
                box.add(tmp);
            } else {
                box = computeBoundingBoxForSelectedLinks();
            }
            updateButtonAndMenuStates();
            writeStatus(GarverenGUIConstants.get("str_selected_link_group_" +
                    "size_") + selectedLinks.size());
        }
        if (box != null) repaintRectangle(box);
    }


    protected static boolean isOutputClone(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        // A node counts as an output clone when it has a master.
        return node.getMaster()!=null;
    }


    /**
     * Add state to table controlled node or single selected node.
     */
    protected void addStateToRelevantNode() throws ExceptionGarveren
    {
        final boolean tableVisible = projectFrame.getEditButton("ShowTableWindow").isSelected();
        final NodeTableFrame tableFrame = projectFrame.tablePanel.getSelectedTable();

        Node node;
        // A visible table window with a selected table takes priority over the node selection.
        if (tableVisible && tableFrame != null) {
            node = tableFrame.getNode();
        } else if (selectedNodes.size() == 1) {
            node = selectedNodes.getFirst();
        } else {
            // No table shown and not exactly one node selected.
            return;
        }
        // State changes are applied to the temporal master when there is one, not to the clone.
        final Node tmp = node.getGUITemporalMaster();
        if (tmp != null) {
            node = tmp;
        }

        // True when the node had fewer than two states before the increment. After adding a state
        // it may now reach two, so the button states are refreshed below.
        boolean hasTwoOrMoreStates = !atLeastTwoStates(node);

        /*** OOBN Consistency check (this code is almost a duplicate of code below) ***/
        NodeList affectedOOBNNodes = GarverenGUIUtils.resolveAffectedOOBNNodesByStateChange( node.getAPINode() );
        if( affectedOOBNNodes.size() > 0 ) {
            String nodeList = "OOBN consistency check!\n" +
                    "Click 'YES' to update state count for target node and following bound nodes as well.\n" +
                    "Note: remember to review node tables!\n\n" +
                    "Nodes:\n";
            for( COM.garveren.HAPI.Node affectedNode : affectedOOBNNodes ) {
                final String c = affectedNode.getHomeClass().getName();
                final String n = affectedNode.getName();
                nodeList = nodeList + c + "." + n +"\n";
            }
            JPanel jp = new JPanel(new BorderLayout());
            jp.add( new JScrollPane( new JTextArea( nodeList ) ), BorderLayout.CENTER);
            int answer = JOptionPane.showConfirmDialog(Garveren.mainFrame, jp, "OOBN Consistency Check", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Declining leaves the node and all bound nodes unchanged.
            if (answer != JOptionPane.YES_OPTION) return;
        }

        long numberOfStates = 0;
        // For non-discrete nodes the count stays 0 and only the tables are updated. The copy below
        // casts to a discrete node.
        if (node instanceof DiscreteNode) {
            ((DiscreteNode)node).incrementNumberOfStates();
            numberOfStates = ((DiscreteNode)node).getNumberOfStates();
        }
        // The bound nodes copy their states from the edited node only after its count has changed,
        // so they all match its new state list.
        for( COM.garveren.HAPI.Node affectedNode : affectedOOBNNodes ) {
            GarverenGUIUtils.copyStates((COM.garveren.HAPI.DiscreteNode) node.getAPINode(),
                    (COM.garveren.HAPI.DiscreteNode)affectedNode);

            ((Node)affectedNode.getGUINode()).updateTable();
        }



        /*** END OOBN Consistency Check ***/

        node.updateTable(showTables);
        node.updateChildTables();
        containsUnsavedChanges(true);
        setContainsUncompiledChanges(true);
        if (hasTwoOrMoreStates) updateButtonAndMenuStates();
        writeStatus(GarverenGUIConstants.get("str_state_added_to_node_") +
                node.getString() + " (" + numberOfStates +
                GarverenGUIConstants.get("str__states_"));
    }

    /**
     * Delete state from table controlled node or single selected node.
     *
     */
    protected void deleteStateFromRelevantNode() throws ExceptionGarveren
    {
        final boolean tableVisible = projectFrame.getEditButton("ShowTableWindow").isSelected();
        final NodeTableFrame tableFrame = projectFrame.tablePanel.getSelectedTable();
        Node node;
        if (tableVisible && tableFrame != null) {
            node = tableFrame.getNode();
        } else if (selectedNodes.size() == 1) {
            node = selectedNodes.getFirst();
        } else {
            // No table shown and not exactly one node selected.
            return;
        }
        final Node tmp = node.getGUITemporalMaster();
        if (tmp != null) {
            node = tmp;
        }

        // Interface nodes are left unchanged when checkForOOBNTrouble reports a problem.
        if (node.isInterface() && checkForOOBNTrouble()) return;


        /*** OOBN Consistency check ***/
        NodeList affectedOOBNNodes = GarverenGUIUtils.resolveAffectedOOBNNodesByStateChange( node.getAPINode() );
        if( affectedOOBNNodes.size() > 0 ) {
            String nodeList = "OOBN consistency check!\n" +
                    "Click 'YES' to update state count for target node and following bound nodes as well.\n" +
                    "Note: remember to review node tables!\n\n" +
                    "Nodes:\n";
            for( COM.garveren.HAPI.Node affectedNode : affectedOOBNNodes ) {
                final String c = affectedNode.getHomeClass().getName();
                final String n = affectedNode.getName();
                nodeList = nodeList + c + "." + n +"\n";
            }
            JPanel jp = new JPanel(new BorderLayout());
            jp.add( new JScrollPane( new JTextArea( nodeList ) ), BorderLayout.CENTER);
            int answer = JOptionPane.showConfirmDialog(Garveren.mainFrame, jp, "OOBN Consistency Check", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (answer != JOptionPane.YES_OPTION) return;
        }

        long numberOfStates = 0;
        if (node instanceof DiscreteNode) {
            ((DiscreteNode)node).decrementNumberOfStates();
            numberOfStates = ((DiscreteNode)node).getNumberOfStates();
        }
        for( COM.garveren.HAPI.Node affectedNode : affectedOOBNNodes ) {
            GarverenGUIUtils.copyStates((COM.garveren.HAPI.DiscreteNode) node.getAPINode(),
                    (COM.garveren.HAPI.DiscreteNode)affectedNode);

            ((Node)affectedNode.getGUINode()).updateTable();
        }

        /*** END OOBN Consistency Check ***/

        node.updateTable(showTables);
        node.updateChildTables();
        containsUnsavedChanges(true);
        setContainsUncompiledChanges(true);
        // Refresh the buttons once the node drops below two states.
        if (!atLeastTwoStates(node)) updateButtonAndMenuStates();
        writeStatus("State deleted from node " + node.getString() + " (" + numberOfStates + " states)");
    }

    /**
     * @return True if selected node is a discrete node with two or more states
     */
    private boolean atLeastTwoStates() {
        // The node is chosen by the same rule as in addStateToRelevantNode.
        final boolean tableVisible = projectFrame.getEditButton("ShowTableWindow").isSelected();
        final NodeTableFrame tableFrame = projectFrame.tablePanel.getSelectedTable();

        Node node;
        if (tableVisible && tableFrame != null) {
            node = tableFrame.getNode();
        } else if (selectedNodes.size() == 1) {
            node = selectedNodes.getFirst();
        } else {
            // No table shown and not exactly one node selected.
            return false;
        }
        return atLeastTwoStates(node);
    }

    /**
     * @param node
     * @return True if the node is a discrete node with two or more states
     */
    private boolean atLeastTwoStates(Node node) {
        return  (node instanceof DiscreteNode ) && ((DiscreteNode) node).getNumberOfStates()>1;
    }




    protected void showTables(boolean tables) {
        showTables = tables;
        updateButtonAndMenuStates();
    }

    protected boolean showTables() {
        return showTables;
    }

    protected void showTablesForSelectedNodes() throws ExceptionGarveren {
        // In table connection mode 1 the table window is toggled first
        if (!showTables() && Garveren.mainFrame.preferences.node_table_connection_mode == 1) {
            projectFrame.toggleTableWindow();
        }
        for (Node node : selectedNodes) {
            node.showTable(node.hasExperienceTable(), node.hasFadingTable());
        }
    }

    protected void hideTables() {
        for (Node node : selectedNodes) {
            node.hideTable();
        }
    }

    protected void hideAllTables() {
        for (Node node : nodeList) {
            node.hideTable();
        }
    }

    protected void selectNode(Node node) {
        // Adding an already selected node has no effect.
        if (selectedNodes.contains(node))return;
        selectedNodes.add(node);
        this.addBorderToMonitorOnSelect(node,false);
        updateButtonAndMenuStates();
        // All selected nodes are repainted, not only the new one.
        for (Node n : selectedNodes) {
            repaint(n.boundingBox);
        }
    }

    protected void selectNode(String name) {
        try {
            final Node node = getNode(name);
            // Unknown names and nodes that are already selected are ignored.
            if (node==null || selectedNodes.contains(node))return;

            selectedNodes.add(node);
            this.addBorderToMonitorOnSelect(node,false);
            updateButtonAndMenuStates();
            repaint(node.boundingBox);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    protected boolean nodeIsSelected(String name) {
        try {
            final Node node = getNode(name);
            if (node==null)return false;
            return node.isSelected();
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        return false;
    }




    protected void deselectNode(Node node) {
        // Nodes that are not selected are ignored, so the monitor border is not removed twice.
        if (!selectedNodes.contains(node))return;
        selectedNodes.remove(node);
        removeBorderOnMonitorOnDeselect(node);
        repaint(node.boundingBox);
    }

    protected void deselectNode(String name) {
        try {
            final Node node = getNode(name);
            if (node==null || !selectedNodes.contains(node))return;
            selectedNodes.remove(node);
            removeBorderOnMonitorOnDeselect(node);
            repaint(node.boundingBox);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }





    /**
     *	Identify the node over which the popupExpression menu item was popped up
     *	and display its expressions
     */
    private void popupExpression(Point loc) {
        Node po = whichNode(loc);

        try {
            if (po != null) {
                // Nothing is shown when the node has no model.
                Model node = po.getAPINode().getModel();
                // get model of node
                if (node != null) {
                    popupDescription(GarverenGUIUtils.printExpressions(node), null, loc, true);
                }
            }
        } catch (ExceptionGarveren exc) {
            new GarverenGUIError("NetworkPanel.popupExpression()", exc.
                    getMessage());
        }
    }

    /**
     *	Identify the node over which the popupDescription menu item was popped up
     *	and display its description
     */
    private void popupDescription(Point loc) {
        Node po = whichNode(loc);

        try {
            if (po != null) {
                popupDescription(po.getAPINode().getAttribute("HR_Desc"),
                        po.getAPINode().getAttribute("HR_HTML_Desc"),
                        loc, true);
            } else {
                popupDescription(getHome().getAttribute("HR_Desc"),
                        getHome().getAttribute("HR_HTML_Desc"),
                        loc, false);
            }
        } catch (ExceptionGarveren exc) {
            new GarverenGUIError("NetworkPanel.popupDescription()", exc.
                    getMessage());
        }
    }

    /**
     *	Do the actual work of displaying the description
     */
    private void popupDescription(String desc, String htmlDesc, Point loc,
            boolean isNodeDescription) {
        int mainHeight = 30;
        int mainWidth = 225;

        final int offset = 10;

        // On the Mac the default height is 75 instead of 30.
        if (Platform.mac) {
            mainHeight = mainHeight + 45;
        }

        final Rectangle viewRect = getViewRect();
        int xs = loc.x + offset;
        int ys = loc.y - offset;

        // An HTML description without visible text counts as no description
        if (desc != null && desc.toLowerCase().startsWith("<html")
                && getPlainText(desc).trim().length() == 0) {
            desc = null;
        }

        // Both the plain and the HTML text become the same placeholder, which is drawn in the
        // no-description colour.
        if ((desc == null) || (desc.trim().length() == 0)) {
            descriptionTextColor = NO_DESC_TEXT_COLOR;
            if (isNodeDescription) {
                desc = GarverenGUIConstants.get("NO_NODE_DESCRIPTION");
                htmlDesc = GarverenGUIConstants.get("NO_NODE_DESCRIPTION");
            } else {
                desc = GarverenGUIConstants.get("NO_NETWORK_DESCRIPTION");
                htmlDesc = GarverenGUIConstants.get("NO_NETWORK_DESCRIPTION");
            }
        } else {
            descriptionTextColor = DESC_TEXT_COLOR;
            // Compute font metrics
            g2.setFont(descriptionFrame.getTextFont());
            FontRenderContext frc = g2.getFontRenderContext();
            Rectangle2D bounds = g2.getFont().getStringBounds(desc, frc);
            double strWidth = bounds.getWidth();
            double strHeight = bounds.getHeight();
            if (strWidth > (mainWidth - 20)) // Too big to fit, so as display multiple lines
            {
                // Wraps at the usable width of mainWidth - 20 = 205 pixels. For example, strWidth
                // 500 gives (int)(500 / 205 + 1) = 3 lines, and with strHeight 15 that makes
                // rint(45) + 14 = 59 pixels. This replaces the Mac increase, and the result is
                // capped at 150.
                int numOfLines = (int) ((strWidth / (mainWidth - 20)) + 1);
                mainHeight = ((int) Math.rint(strHeight * numOfLines)) + 14;
                if (mainHeight > 150) {
                    mainHeight = 150;
                }
            }
        }

        // Keeps the frame inside the visible area on the right. For example, with a view from x 0
        // to 800 and loc.x 700, xs becomes 710; 710 + 225 exceeds 800, so xs becomes 800 - 225 -
        // 10 = 565. The bottom edge is handled the same way on the next test.
        if (xs + mainWidth > viewRect.x + viewRect.width) {
            xs = viewRect.x + viewRect.width - mainWidth - offset;
        }
        if (ys + mainHeight > viewRect.y + viewRect.height) {
            ys = viewRect.y + viewRect.height - mainHeight - offset;
        }
        descriptionFrame.setBounds(xs, ys, mainWidth, mainHeight);

        descriptionFrame.setText(desc, htmlDesc, descriptionTextColor, getHome());
        descriptionFrame.textArea.setCaretPosition(0);
        descriptionFrame.htmlTextArea.setCaretPosition(0);
        descriptionFrame.setVisible(true);
    }

    /**
     *	Returns the lower-cased body text of an HTML string (the contents of
     *	its first paragraph, if any), or the whole lower-cased string if it
     *	cannot be parsed
     */
    private String getPlainText(String htmlString) {

        String lowerCaseString = htmlString.toLowerCase();
        String tmp1 = "";

        try {
            // If "</body>" is missing, indexOf returns -1 and substring throws, so the catch
            // returns the whole lower-cased string. That string still starts with "<html", so the
            // caller never treats an unparseable HTML description as empty.
            tmp1 = lowerCaseString.substring(lowerCaseString.indexOf("<body>") + 6, lowerCaseString.indexOf("</body>"));
            if (tmp1.contains("<p")) {
                tmp1 = tmp1.substring(tmp1.indexOf(">") + 1, tmp1.indexOf("</p"));
            }
            return tmp1;
        } catch (Exception e) {
            return lowerCaseString;
        }
    }

    /**
     *	Update all table icons
     */
    protected void updateAllTables() throws ExceptionGarveren {
        for (Node n : nodeList) {
            // Tables are shown or hidden according to showTables.
            n.updateTable(showTables);
        }
    }

    /**
     *	Update the visible table icons
     */
    protected void redisplayTables() throws ExceptionGarveren {
        redisplayTables(false, false);
    }

    protected void redisplayTables(boolean noValues,
            boolean longLabels) throws ExceptionGarveren {
        for (Node n : nodeList) {
            // Only nodes that already have a table are redisplayed.
            if (n.getTable() != null) {
                n.showTable(noValues, longLabels);
            }
        }
    }

    /**
     *	Swaps the display mode of the input node (collapsed
     *	node to expanded node and vice versa)
     */
    private Rectangle swapDisplayMode(InstanceNode n) throws ExceptionGarveren {
        int oldWidth = (int) n.width;
        int oldHeight = (int) n.height;
        Rectangle changeRect = null;

        if (selectedLinks.size() != 0) {
            for (Link k : selectedLinks) {
                if (changeRect == null) {
                    changeRect = k.getBoundingBox();
                } else {
                    changeRect.add(k.getBoundingBox());
                }
            }
        }
        // r starts as the node's box before the swap and then gains its box after the swap, so the
        // repaint covers both shapes. The selected links' boxes were taken before the swap for the
        // same reason.
        Rectangle r = n.getBoundingBox(false);
        Rectangle r2 = n.swapDisplayMode();

        r.add(n.getBoundingBox(false));

        if (changeRect != null) {
            r.add(changeRect);
        }

        String fitAndExpand = null;
        try {
            fitAndExpand = home.getAttribute("HR_OOBN_FitExpand");
        } catch (ExceptionGarveren exc) {
        }

        // If the attribute is absent, is "0", or cannot be read, other nodes keep their places and
        // only the links crossing r are recomputed.
        if (fitAndExpand == null || fitAndExpand.equals("0")) {
            // Do not delocate other nodes
            changeRect = updateAffectedLinks(r);
            if (changeRect != null) {
                r.add(changeRect);
            }
            return r;
        }

        // These are negative when the node shrinks, so collapsing moves the neighbouring nodes
        // back up and left.
        int widthChange = (int) (n.width - oldWidth);
        int heightChange = (int) (n.height - oldHeight);

        changeRect = delocateAffectedNodes(n, r2, widthChange, heightChange);

        Rectangle simpleChangeRect = null;
        if (changeRect == null) {
            changeRect = r;
        } else {
            changeRect.add(r);
        }
        // Widens the area by one pixel on every side before the links are tested. For example,
        // (10,10,100,50) becomes (9,9,102,52).
        changeRect.x--;
        changeRect.y--;
        changeRect.width += 2;
        changeRect.height += 2;
        simpleChangeRect = updateAffectedLinks(changeRect);
        if (changeRect == null) {
            changeRect = r;
        } else {
            changeRect.add(r);
        }
        if (simpleChangeRect != null) {
            changeRect.add(simpleChangeRect);
        }

        return changeRect;
    }

    private LinkedList<Node> getNodesToRelocate(Rectangle area, boolean transitive) {

        LinkedList<Node> ns = new LinkedList<Node>();

        for (Node po : nodeList) {
            //	Find nodes whose location lies inside the area

            if (area.contains(new Point((int) po.x, (int) po.y))) {
                ns.add(po);
            }

        }
        // Return list of nodes inside of area.
        return ns;
    }

    // Intended for use in response to node movement only, not link editing
    protected Rectangle updateAffectedLinks(Rectangle area) {

        if (area == null) {
            return null;
        }

        Rectangle box = null;

        for (Link po : linkList) {
            // Points are recomputed before the intersection test, so the test uses the current
            // node positions. Returns null when no link crosses the area.
            po.computePoints();
            if (po.intersects(area)) {
                //	Find link intersecting(overlapping) area
                if (box == null) {
                    box = po.getBoundingBox();
                } else {
                    box.add(po.getBoundingBox());
                }
                //	WARNING: Computed under the assumption that this
                //	method is used only after node movement, not
                //	link editing
                po.computePoints();
                box.add(po.getBoundingBox());
            }
        }
        return box;
    }

    /**
     *	Moves the nodes below the given area down by dy and the nodes to the
     *	right of it right by dx.
     *
     *	@return Returns the Rectangle that represents the area affected by
     *	the delocation. This rectangle does not take links into account.
     */
    private Rectangle delocateAffectedNodes(InstanceNode n, Rectangle area, int dx, int dy) {
        Rectangle r = null;

        String transitive_insStr = null;
        boolean transitive_ins = false;
        try {
            transitive_insStr = home.getAttribute("HR_OOBN_TransitiveFit");
            transitive_ins = transitive_insStr != null && transitive_insStr.equals("1");
        } catch (ExceptionGarveren exc) {
        }

        //	Movement down
        LinkedList<Node> movedNodes =
                getNodesToRelocate(new Rectangle(area.x, area.y + area.height, this.getWidth() - area.x, this.getHeight() - area.y), transitive_ins);
        // The resized node itself is never moved.
        movedNodes.remove(n);

        Rectangle nodeTmp_r;
        boolean moveFailed = false;
        for (Node po : movedNodes) {
            // The box is cloned before and after the move, so r covers both the old and the new
            // position. r stays null when no node is moved.
            nodeTmp_r = (Rectangle) po.getBoundingBox(false).clone();
            if (r == null) {
                r = nodeTmp_r;
            } else {
                r.add(nodeTmp_r);
            }
            // A failed move does not stop the loop. The remaining nodes are still moved, and only
            // the first failure of either pass is reported.
            try {
                po.move(0, dy);
            } catch (Exception exc) {
                // Report only the first failure
                if (!moveFailed) {
                    new GarverenGUIError(exc);
                }
                moveFailed = true;
            }
            r.add((Rectangle) po.getBoundingBox(false).clone());
        }

        //	Movement to the right
        LinkedList<Node> bottommovedNodes =
                getNodesToRelocate(new Rectangle(area.x + area.width, area.y, this.getWidth() - area.x, this.getHeight() - area.y + dy), transitive_ins);
        bottommovedNodes.remove(n);

        for (Node po : bottommovedNodes) {
            nodeTmp_r = (Rectangle) po.getBoundingBox(false).clone();
            if (r == null) {
                r = nodeTmp_r;
            } else {
                r.add(nodeTmp_r);
            }
            try {
                po.move(dx, 0);
            } catch (Exception exc) {
                // Report only the first failure
                if (!moveFailed) {
                    new GarverenGUIError(exc);
                }
                moveFailed = true;
            }
            r.add((Rectangle) po.getBoundingBox(false).clone());
        }
        return r;
    }

    protected void collapseInstanceNode(InstanceNode sn) throws ExceptionGarveren {
        // Guarded because swapDisplayMode toggles the mode; calling it on a collapsed node would
        // expand it.
        if (!sn.isCollapsed()) {
            Rectangle changeRect = swapDisplayMode(sn);
            repaintRectangle(changeRect);
        }
    }

    protected void expandInstanceNode(InstanceNode sn) throws ExceptionGarveren {
        // Guarded because swapDisplayMode toggles the mode.
        if (!sn.isExpanded()) {
            Rectangle changeRect = swapDisplayMode(sn);
            repaintRectangle(changeRect);
        }
    }

    protected void collapseInstanceNodes() throws ExceptionGarveren {
        Rectangle changeRect = null;
        for (Node n : nodeList) {
            if (n.isInstance()) {
                if (((InstanceNode) n).isExpanded()) {
                    if (changeRect == null) {
                        // Copies the first rectangle, so later unions do not change the rectangle
                        // returned by swapDisplayMode.
                        changeRect =
                                new Rectangle(swapDisplayMode((InstanceNode) n));
                    } else {
                        changeRect.add(swapDisplayMode((InstanceNode) n));
                    }
                }
            }
        }

        if (changeRect != null) {
            repaint(changeRect);
        }
    }

    protected void expandInstanceNodes() throws ExceptionGarveren {
        Rectangle changeRect = null;
        for (Node n : nodeList) {
            if (n.isInstance()) {
                if (((InstanceNode) n).isCollapsed()) {
                    if (changeRect == null) {
                        changeRect =
                                new Rectangle(swapDisplayMode((InstanceNode) n));
                    } else {
                        changeRect.add(swapDisplayMode((InstanceNode) n));
                    }
                }
            }
        }

        if (changeRect != null) {
            repaint(changeRect);
        }
    }

    private Rectangle swapInterfaceNodes(MouseEvent evt) {
        // With Alt held nothing is moved, and null is returned.
        if (evt.isAltDown()) {
            return null;
        }

        Rectangle change_r = null;

        Node m = whichNode(evt.getPoint());
        if (m != null && m.isInstance()) {
            InstanceNode sn = (InstanceNode) m;
            if (sn.isExpanded()) {
                Node node = sn.getInterfaceNodeAt(evt.getPoint());
                if (node != null) {
                    try {
                        change_r =
                                sn.moveInterfaceNode(node, evt.isShiftDown());
                        // Stores the new order under the input or output attribute, depending on
                        // which side the node is on, and marks the network as changed.
                        boolean isInput = sn.isInput(node);
                        String attr = isInput ? "HR_Input_Order" : "HR_Output_Order";
                        sn.getAPINode().setAttribute(attr,
                                sn.getInterfaceOrdering(isInput));
                        containsUnsavedChanges(true);
                    } catch (Exception exc) {
                        new GarverenGUIError(exc);
                    }
                }
            }
        }

        return change_r;
    }

    public void swapInterfaceNodePlacement(InstanceNode n) {
        // Horizontal becomes vertical; any other placement becomes horizontal.
        Rectangle change_r =
                n.setInterfacePlacement(n.getInterfacePlacement() == InstanceNode.INTERFACE_PLACEMENT_HORIZONTAL ? InstanceNode.INTERFACE_PLACEMENT_VERTICAL : InstanceNode.INTERFACE_PLACEMENT_HORIZONTAL);

        Rectangle temp = updateAffectedLinks(change_r);
        if (temp != null) {
            change_r.add(temp);
        }
        repaint(change_r);
    }

    protected void graphsToUpdate(boolean newBool) {
        // Button and menu states are refreshed on every change.
        graphsToUpdate = newBool;
        updateButtonAndMenuStates();
    }

    protected boolean graphsToUpdate() {
        return graphsToUpdate;
    }

    protected void getTablesFrom(Domain domain) throws ExceptionGarveren {
        for (COM.garveren.HAPI.Node apiNode : domain.getNodes()) {
            if (apiNode instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                COM.garveren.HAPI.ContinuousChanceNode n1 = (COM.garveren.HAPI.ContinuousChanceNode) apiNode;
                // Copies into the last node of the source list, so that list must not be empty.
                // Nodes that are neither continuous nor discrete chance nodes are skipped.
                COM.garveren.HAPI.ContinuousChanceNode n2 = (COM.garveren.HAPI.ContinuousChanceNode) n1.getSource().
                        get(n1.getSource().
                        size() - 1);
                n2.getTable().update(n1.getTable());
                if (n1.hasExperienceTable()) // Copy the experience table if there is one
                {
                    n2.getExperienceTable().update(n1.getExperienceTable());
                } else if (!n1.hasExperienceTable() && n2.hasExperienceTable()) {
                    // The experience table may have to be deleted
                    n2.getExperienceTable().delete();
                }

                Node guiNode = getNode(n2);
                guiNode.updateTable();
            } else if (apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                Table table = apiNode.getTable();
                COM.garveren.HAPI.DiscreteChanceNode n2 =
                        (COM.garveren.HAPI.DiscreteChanceNode) apiNode.getSource().
                        get(apiNode.getSource().size() - 1);
                n2.getTable().update(table);
                // For discrete nodes the experience table is only copied when present; it is never
                // deleted.
                if (((COM.garveren.HAPI.DiscreteChanceNode) apiNode).hasExperienceTable()) {
                    Table expTable =
                            ((COM.garveren.HAPI.DiscreteChanceNode) apiNode).getExperienceTable();
                    // Copy the experience table
                    n2.getExperienceTable().update(expTable);
                }

                Node guiNode = getNode(n2);
                guiNode.updateTable();
            }
        }
    }

    protected void createGroup(int id, String name, int col_index) {
        try {
            String groupIndices = getHome().getAttribute("HR_Groups_IDs");
            if (groupIndices == null) {
                groupIndices = "";
            }
            // The list of IDs always gains a leading comma. For example, IDs 3 and then 7 give
            // ",3,7". An ID already present is appended again.
            getHome().setAttribute("HR_Groups_IDs", groupIndices + "," + id);
            getHome().setAttribute("HR_Group_" + id + "_Name", name);
            getHome().setAttribute("HR_Group_" + id + "_Color",
                    col_index + "");

        } catch (Exception exc) {
            new GarverenGUIError(exc);
        }
    }

    /**
     *
     *	Returns the 2-digit representation of a color i
     *
     */
    private String colorString(int i) {
        // For example, 7 gives "07" and 12 gives "12"; values of 100 or more give three digits.
        return i < 10 ? "0" + i : i + "";
    }

    /**
     * Prints the given parameter in the status bar of the
     * Garveren main frame.
     */
    protected void writeStatus(String status) {
        Garveren.mainFrame.statusBar.write(status);
    }

    /**
     * Prints the given parameter in the status bar of the
     * Garveren main frame and makes a beep sound.
     */
    protected void writeErrorStatus(String status) {
        writeStatus(status);
        GarverenGUIUtils.beep();
    }

    /**
     * Clears the text in the GarverenGUIFrame StatusBar.
     */
    protected void clearStatus() {
        // Does nothing when there is no guiFrame.
        if (guiFrame != null) {
            guiFrame.statusBar.clear();
        }
    }

    protected long getModelSize() {
        return getCPTSize(nodeList);
    }

    private long getCPTSizeForSelectedNodes() {
        return getCPTSize(selectedNodes);
    }

    private long getCPTSize(AbstractList<Node> list) {

        long total = 0;

        try {
            for (Node po : list) {
                // Decision nodes add nothing to the table size.
                if (po instanceof DiscreteDecisionNode) {
                    continue;
                }
                if (po instanceof InstanceNode) {
                    total = total
                            + GarverenGUIFrame.getNetworkFrame(((InstanceNode) po).
                            instanceOf.getName()).getNetworkPanel().
                            getModelSize();
                    continue;
                }
                // Each plain node adds states times parent states; for example, 3 and 8 give 24.
                // An instance node adds the whole model size of its class's frame, once per
                // instance. On any exception the partial sum is dropped, and 0 is returned after
                // the error is reported.
                total = total + (po.numberOfStates()
                        * po.numberOfParentStates());
            }
            return total;
        } catch (Exception exc) {
            new GarverenGUIError(exc);
            return 0;
        }
    }

    private long getStateSpaceSizeForSelectedNodes() {
        return getStateSpaceSize(selectedNodes);
    }

    private long getStateSpaceSize(AbstractList<Node> list) {

        // The product of the state counts of discrete nodes only. For example, 2, 3 and 4 give 24.
        // An empty list gives 1, and an error gives 0. Overflow of long wraps silently.
        long total = 1;
        try {
            for (Node po : list) {
                if (!(po instanceof DiscreteNode)) {
                    continue;
                }
                total = total * po.numberOfStates();
            }
            return total;
        } catch (Exception exc) {
            new GarverenGUIError(exc);
            return 0;
        }
    }

    /**
     *	Re-activate after d-separation mode
     */
    protected void setNormalMode() {

        // Mode values used in this class: 0 normal, 1 d-separation, 2 node relation, 4 minimize
        // LIMID, 5 requisite ancestors.
        special_mode = 0;
        Rectangle changeRect = null;
        for (Node n : nodeList) {
            n.setNormalMode();
            if (changeRect == null) {
                changeRect = n.getBoundingBox(false);
            } else {
                changeRect.add(n.getBoundingBox(false));
            }
        }
        // Nothing is repainted when there are no nodes.
        if (changeRect != null) {
            repaintRectangle(changeRect);
        }
    }

    /**
     *	Grey all nodes -- enter node relation mode
     *
     *	@return	Is the affected Rectangle area
     */
    protected Rectangle setNodeRelationMode() {

        // Does not repaint; the returned area, which is null with no nodes, is left to the caller.
        special_mode = 2;
        Rectangle changeRect = null;
        for (Node po : nodeList) {
            po.setEnabled(false);
            if (changeRect == null) {
                changeRect = po.getBoundingBox(false);
            } else {
                changeRect.add(po.getBoundingBox(false));
            }
        }
        return changeRect;
    }

    /**
     *	Enter d-separation mode
     */
    protected void setDSepMode() throws ExceptionGarveren {
        // Clears any earlier greying first. The later loops grey every node and then un-grey the
        // d-connected ones, so these steps must stay in this order.
        setNormalMode();

        NodeList conditioningNodes = new NodeList();	// Nodes in conditioning set D
        NodeList observedNodes = new NodeList();		// Observed nodes in d-connecting set R
        NodeList likelihoodNodes = new NodeList();		// Nodes in d-connecting set R with likelihood evidence

        // In edit mode evidence is ignored: the observed and likelihood sets stay empty. The
        // conditioning set is the selected nodes. If neither branch applies, the mode stays
        // normal.
        if (isInEditMode()) {
            if (getHome() instanceof Domain) {
                // Set special mode to DSepMode
                special_mode = 1;

                Domain domain = (Domain) getHome();
                for (Node n : selectedNodes) {
                    conditioningNodes.add(n.getAPINode());
                }

                // Grey all nodes
                for (COM.garveren.HAPI.Node n : domain.getNodes()) {
                    Node pon = (Node) n.getGUINode();
                    if (pon != null) {
                        pon.setDSeparated(true, false);
                    }
                }

                // Paint selected nodes and their d-connected neighbors
                for (COM.garveren.HAPI.Node n : domain.getDConnectedNodes(conditioningNodes,
                        observedNodes,
                        likelihoodNodes)) {

                    Node pon = (Node) n.getGUINode();

                    if (pon != null) {
                        pon.setDSeparated(false, false);
                    }
                }
                repaint();
            }
        } else {
            if (projectFrame.beliefBars != null) {
                special_mode = 1;

                Domain domain = projectFrame.beliefBars.getDomain();

                for (Node n : selectedNodes) {
                    // Selected class nodes are mapped to their nodes in the belief bars' domain
                    // before the query.
                    conditioningNodes.add(projectFrame.beliefBars.
                            getDomainNodeFor(n.getAPINode()));
                }

                // Grey the others
                for (COM.garveren.HAPI.Node n : domain.getNodes()) {
                    Node rn = (Node) projectFrame.beliefBars.getClassNodeFor(n).
                            getGUINode();
                    Node pon = rn;

                    // Nodes with evidence are split into likelihood and observed sets for the
                    // query, and they are drawn as observed.
                    if (Function.evidenceIsEntered(false, n)) // Observed node
                    {
                        if (Function.likelihoodIsEntered(false, n))// Observed node with likelihood evidence
                        {
                            likelihoodNodes.add(n);
                        } else {
                            observedNodes.add(n);
                        }
                        if (pon != null) {
                            pon.setDSeparated(true, true);
                        }
                    } else {
                        if (pon != null) {
                            pon.setDSeparated(true, false);
                        }
                    }
                }

                for (COM.garveren.HAPI.Node n : domain.getDConnectedNodes(conditioningNodes,
                observedNodes,
                likelihoodNodes)) {
                    // Keeps the observed marking on d-connected nodes that carry evidence.
                    boolean wasObserved = (observedNodes.contains(n)
                            || likelihoodNodes.contains(n));

                    Node rn = (Node) projectFrame.beliefBars.getClassNodeFor(n).
                            getGUINode();
                    Node pon = rn;

                    if (pon != null) {
                        pon.setDSeparated(false, wasObserved);
                    }
                }
                repaint();
            }
        }
    }

    public void updateBackpointers() {
        try {
            for (Node po : nodeList) {
                // An exception stops the loop, and the remaining nodes keep their old back
                // pointers.
                po.getAPINode().setGUINode(po);
            }
        } catch (Exception exc) {
            new GarverenGUIError(exc);
        }
    }

    protected void setMinimizeLimidMode() {
        // Runs only with exactly one selected discrete decision node. Otherwise nothing changes,
        // including the mode.
        if (selectedNodes.size() != 1) {
            return;
        }

        Node node = selectedNodes.get(0);
        if (!(node instanceof DiscreteDecisionNode)) {
            return;
        }

        setNormalMode();

        special_mode = 4;

        try {
            COM.garveren.HAPI.DiscreteDecisionNode apiNode =
                    (COM.garveren.HAPI.DiscreteDecisionNode) node.getAPINode();
            // A node of a class is replaced by its node in the belief bar panel's domain before
            // its parents are queried.
            if (apiNode.getHome() instanceof COM.garveren.HAPI.Class) {
                apiNode =
                        (COM.garveren.HAPI.DiscreteDecisionNode) projectFrame.getBeliefBarPanel().
                        getDomainNodeFor(apiNode);
            }

            NodeList parents = apiNode.getParents();
            NodeList requisiteParents = apiNode.getRequisiteParents();

            for (COM.garveren.HAPI.Node parent : parents) {
                COM.garveren.HAPI.Node rn = getNetworkPanelNodeFor(parent);
                if (rn != null) {
                    Node pon = (Node) rn.getGUINode();
                    if (pon != null) {
                        // Each parent is marked as requisite or not, according to whether it is in
                        // the requisite set.
                        pon.setRequisiteMode(requisiteParents.contains(
                                parent));
                    }
                }
            }
            node.setRequisiteMode(true);
            repaint();
        } catch (Exception exc) {
            new GarverenGUIError(exc);
        }
    }

    protected void setRequisiteAncestorsLimidMode() {
        if (selectedNodes.size() != 1) {
            return;
        }

        // Runs under the same single-decision-node rule as the minimize mode.
        Node node = selectedNodes.get(0);
        if (!(node instanceof DiscreteDecisionNode)) {
            return;
        }

        setNormalMode();

        special_mode = 5;

        try {
            COM.garveren.HAPI.DiscreteDecisionNode apiNode = (COM.garveren.HAPI.DiscreteDecisionNode) node.getAPINode();
            // A class node is mapped to its domain node, as in the minimize mode.
            if (apiNode.getHome() instanceof COM.garveren.HAPI.Class) {
                apiNode = (COM.garveren.HAPI.DiscreteDecisionNode) projectFrame.getBeliefBarPanel().getDomainNodeFor(apiNode);
            }
            for (COM.garveren.HAPI.Node ancestor :
                    apiNode.getRequisiteAncestors()) {
                COM.garveren.HAPI.Node rn = getNetworkPanelNodeFor(ancestor);
                if (rn != null) {
                    Node pon = (Node) rn.getGUINode();
                    if (pon != null) {
                        pon.setRequisiteMode(true);
                    }
                }
            }
            node.setRequisiteMode(true);
            repaint();
        } catch (Exception exc) {
            new GarverenGUIError(exc);
        }
    }

  public static class SelectionEvent {

    public static final int SELECTION_TYPE_CLEARED = 0;

    public static final int SELECTION_TYPE_NODE_ADDED = 1;

    public static final int SELECTION_TYPE_NODE_REMOVED = 2;

    /**
     * The source is null for SELECTION_TYPE_CLEARED events.
     */
    Node source;
    int selectionType;

    public SelectionEvent(Node source, int selectionType) {
      this.source = source;
      this.selectionType = selectionType;
    }

    public Node getSource() {
      return source;
    }

    public int getType() {
      return selectionType;
    }

  }

  public class ListOfNodes extends LinkedList<Node> {

    /** Selects all nodes in the list. */
    public void selectAll() {
      // Confirmation is asked only in edit mode with table display on; declining leaves the
      // current selection untouched.
      if (inEditMode && showTables && !confirmNodeSelection(size(), (selectedNodes.size() > 0))) {
        return;
      }
      selectedNodes.clear();
      selectedNodes.addAll(this);
      reComputeLinks();
      repaint();
    }

    /** Passively selects all nodes in the list. */
    public void passiveSelectAll() {
      if (inEditMode && showTables &&  !confirmNodeSelection(size(), (selectedNodes.size() > 0))) {
        return;
      }
      selectedNodes.clear();
      selectedNodes.passiveAddAll(this);
      reComputeLinks();
      repaint();
    }

    /**
     * Order is ignored: the lists are equal when their sizes match and every element of o occurs
     * in this list.
     */
    public boolean equals(Object o) {
      if (!(o instanceof ListOfNodes)) {
        return false;
      }
      if (((ListOfNodes) o).size() != size()) {
        return false;
      }
      Iterator it = ((ListOfNodes) o).iterator();
      while (it.hasNext()) {
        Object next = it.next();
        if (!contains(next)) {
          return false;
        }
      }
      return true;
    }
  }

  /** Returns the node of this panel's network that corresponds to the given API node,
   * or null if there is none. */
  public COM.garveren.HAPI.Node getNetworkPanelNodeFor(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
    // A node already in this network is returned as is. A node without a home class takes the last
    // entry of its source list, and that entry is returned only if it belongs to this network.
    if (node.getHome() == home) {
      return node;
    }
    if (node.getHomeClass() == null) {
      NodeList sourceList = node.getSource();
      if (sourceList.size() > 0) {
        COM.garveren.HAPI.Node sourceNode = sourceList.get(sourceList.size() - 1);
        if (sourceNode.getHomeClass() == home) {
          return sourceNode;
        }
      }
    }
    return null;
  }

  protected void setMarkovBlanketMode() {
    // This requires special_mode 1 with any selection, or exactly one selected node; only the
    // first selected node is used.
    if ((special_mode == 1 && selectedNodes.size() > 0) || selectedNodes.size()==1) {
      // setNormalMode runs before special_mode is set to 3, so that value is not overwritten.
      setNormalMode();
      special_mode = 3;
      try {
        Node first = selectedNodes.get(0);
        COM.garveren.HAPI.Node apiNode = first.getAPINode();
        // The set holds the Markov blanket: parents, the node itself, its children and the
        // children's other parents. The HashSet keeps shared parents from being counted twice.
        HashSet<COM.garveren.HAPI.Node> nodes = new HashSet<COM.garveren.HAPI.Node>();

        nodes.addAll(apiNode.getParents());
        nodes.add(apiNode);
        for( COM.garveren.HAPI.Node node : apiNode.getChildren()) {
          nodes.add(node);
          nodes.addAll(node.getParents());
        }

        for (COM.garveren.HAPI.Node n : nodes) {
          // Every API node in the blanket is expected to have a GUI node; a null one ends in the
          // generic catch below.
          Node gui = (Node)n.getGUINode();
          gui.setMarkovBlanketMode(true);
        }
        repaint();
      }
      catch (ExceptionGarveren e) {
        new GarverenGUIError(e);
      }
      catch (Exception e) {
        new GarverenGUIError(e);
      }
    }
  }

  /** Called when a KeyEvent occurs
   * @param e The KeyEvent being generated */
  protected void receiveKeyEvent(KeyEvent e) {

    // Check if zoom down event.
    int key = e.getKeyCode();
    if (key == KeyEvent.VK_DOWN || key == KeyEvent.VK_NUMPAD2) {
      if (e.isShiftDown()) {
        // Down scales by 0.9 and Up by 1/0.9, so one step each way returns to the start: 1.0 ->
        // 0.9 -> 1.0. The status value is truncated, so 0.81 shows as 81%.
        double rc = scaleMonitors(0.9);
        // A zero result prints nothing; only a negative result reports the scale range error.
        if (rc > 0.0) {
          writeStatus(GarverenGUIConstants.get("str_monitors_scaled_to_") + (int) (100.0 * rc) + "%");
        } else if (rc < 0.0) {
          writeStatus("Unable to scale monitor (1 <= scale factor <= 10000)");
        }
      } else if (e.isControlDown()) {
        double factor = zoom(0.9);
        if (factor > 0.0) {
          writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (100.0 * factor) + "%");
        } else {
          writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
        }
      }
    }

    // Check if zoom up event.
    if (key == KeyEvent.VK_UP || key == KeyEvent.VK_NUMPAD8) {
      if (e.isShiftDown()) {
        double rc = scaleMonitors(1 / 0.9);
        if (rc > 0.0) {
          writeStatus(GarverenGUIConstants.get("str_monitors_scaled_to_") + (int) (100.0 * rc) + "%");
        } else if (rc < 0.0) {
          writeStatus("Unable to scale monitor (1 <= scale factor <= 10000)");
        }
      } else if (e.isControlDown()) {
        double factor = zoom(1 / 0.9);
        if (factor > 0.0) {
          writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (100.0 * factor) + "%");
        } else {
          writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
        }
      }
    }

    switch (key) {

      /* Reset scaling. */
    case KeyEvent.VK_HOME:
      double factor = 0.0;
      if (e.isControlDown()) {
        factor = 1.0;
        setScaleFactor(factor);
      }
      if (e.isShiftDown()) {
        // With both Control and Shift held, the fit factor is applied second and wins. A factor of
        // 0 means neither key was held, and no status is written.
        factor = ZoomingPane.computeFitFactor(this);
        setScaleFactor(factor);
      }
      if (factor > 0.0) {
        writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) Math.rint(100.0 * factor) + "%");
      }
      break;

      /* Zoom to selected stuff. */
    case KeyEvent.VK_END:
      if (e.isShiftDown()) {
        factor = ZoomingPane.computeSelectedFitZoom(this);
        // The selected-fit zoom is a percentage, so 150 becomes a scale factor of 1.5.
        setScaleFactor(factor / 100.0);
        scrollToSelected();
        writeStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
      }
      break;

      /* , -- Snap to grid. */
    case KeyEvent.VK_COMMA:
      if (e.isControlDown()) {
        String s;
        snapToGrid(!snapToGrid());
        if (snapToGrid()) {
          s = GarverenGUIConstants.get("str_on");
        } else {
          s = GarverenGUIConstants.get("str_off");
        }
        writeStatus(GarverenGUIConstants.get("str_snap_to_grid_") + s);
      }
      // Control, Shift and Alt are tested independently, so a combined chord performs every
      // matching action.
      if (e.isShiftDown())
        if (snapSelectedNodesToGrid()) {
          writeStatus(GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
        }
      if (e.isAltDown())
        if (snapMonitorsToNodes()) {
          writeStatus(GarverenGUIConstants.get("str_monitors_snapped_to_selected_nodes"));
        }
      break;

    case KeyEvent.VK_PERIOD:
      if (e.isControlDown()) {
        showGrid(!showGrid());
        String s;
        if (showGrid()) {
          s = GarverenGUIConstants.get("str_on");
        } else {
          s = GarverenGUIConstants.get("str_off");
        }
        writeStatus(GarverenGUIConstants.get("str_grid_") + s);
      }
      break;

      /* f -- Flip all nodes in the network. */
    case KeyEvent.VK_F:
      if (e.isControlDown() && e.isShiftDown()) {
        try {
          GarverenNetworkFrame.flipNet(home);
          // Node positions are reread from the API nodes because flipping changes them there.
          rereadNodePositions();
        } catch (ExceptionGarveren eh) {
          new GarverenGUIError(eh);
        }
        repaint();
      }
      break;
    }
  }

  /** Should be called every time when a settings file has been imported to
   * synchronize the NetworkPanel with the new node positions and appearance. */
  protected void settingsImported() throws ExceptionGarveren {
    rereadNodePositions();
    readAttributes();
    // The whole graphics area is repainted, since attributes may change anywhere.
    repaintRectangle(new Rectangle(0, 0, graphicsDimension.width, graphicsDimension.height), new Point(0, 0));
  }

  /** Forces each node in the node panel to re-read its position from the
   * corresponding API node. */
  protected void rereadNodePositions() throws ExceptionGarveren {
    Iterator<Node> it = nodeList.iterator();
    while (it.hasNext()) {
      Node node = it.next();
      // Hosted nodes keep their place relative to their host; links are relocated once all nodes
      // have moved.
      if (node.host != null) {
        continue; // Do not reposition hosted nodes.
      }
      node.rereadPosition();
    }
    relocateLinks();
  }

  /** Should be called to update the bounding box of a node if it has been resized.
   * @param n The node being resized */
  protected void nodeChangedSize(Node n) {
    Rectangle bbox = n.getBoundingBox(false);
    Iterator<Link> it = linkList.iterator();
    while (it.hasNext()) {
      Link l = it.next();
      if (l.parent == n ||
          l.child == n ||
          ((l.parent != null) && (l.parent.host == n)) ||
          ((l.child != null) && (l.child.host == n))) {
        // The link's box is added before and after computePoints, so both its old and new areas
        // are repainted. Links attached to nodes hosted in n are included because they move with
        // n.
        bbox.add(l.getBoundingBox());
        l.computePoints();
        bbox.add(l.getBoundingBox());
      }
    }
    repaint(bbox);
  }

  /** Removes from the node and link buffers all instance nodes whose class is the
   * given class, and all links connected to such an instance node.
   * @param nm The instance class currently being deleted */
  protected void removeInstancesFromBuffer(NetworkModel nm)
  throws ExceptionGarveren {
    // The node and link buffers are static and shared by every panel, so instances of a deleted
    // class are purged here before they can be pasted anywhere.
    if (!(nm instanceof COM.garveren.HAPI.Class)) {
      return;
    } // Unless we delete a class from an OOBN, there cannot be illegal objects.

    ListIterator it = nodeBuffer.listIterator();
    while (it.hasNext()) {
      Node temp = (Node) it.next();
      if (temp instanceof InstanceNode && (((InstanceNode) temp).instanceOf == nm)) {
        it.remove();
      }
    }
    it = linkBuffer.listIterator();
    while (it.hasNext()) {
      Link link = (Link) it.next();
      // A buffered link goes if either end is an instance of the deleted class.
      if (link.parent instanceof InstanceNode && (((InstanceNode) link.parent).instanceOf == nm)) {
        it.remove();
      } else if (link.child instanceof InstanceNode && (((InstanceNode) link.child).instanceOf == nm)) {
        it.remove();
      }
    }
  }

  /** Called every time that a domain is being minimized. Removes all links
   * that have been removed from the network.
   * @param d The domain being minimized */
  protected void updateMinimizedDomain(Domain d)
  throws ExceptionGarveren {
    // Class links are pruned against the domain only when this panel shows a class.
    if (getHomeClass() != null) {
      updateLinksFromDomain(d);
    }
    Rectangle updated = null;
    Link link;
    ListIterator it = linkList.listIterator();
    while (it.hasNext()) {
      link = (Link) it.next();
      if (link.hasBeenRemoved()) {
        if (updated == null) {
          // kill(false) returns the area the link covered; the areas are merged so that one
          // repaint covers every removed link.
          updated = link.kill(false);
        } else {
          updated.add(link.kill(false));
        }
        it.remove();
        containsUnsavedChanges(true);
        setContainsUncompiledChanges(true);
      }
    }

    if (updated != null) {
      repaint(updated);
    }
  }

  /** Removes the parents of the nodes in the home class that are not parents of
   * the corresponding nodes in the given domain.
   * @param d The domain being minimized */
  private void updateLinksFromDomain(Domain d)
  throws ExceptionGarveren {
    Iterator it, it2;
    COM.garveren.HAPI.Node n, parent, refNode, outputNode;
    NodeList links = new NodeList(), sourceList;
    Iterator it3;

    // Go through the nodes of the domain.
    it = d.getNodes().iterator();
    while (it.hasNext()) {
      n = (COM.garveren.HAPI.Node) it.next();
      sourceList = n.getSource();
      // The last element of a domain node's source list is the class node it was built from;
      // get(size() - 1) requires that list to be non-empty.
      refNode = sourceList.get(sourceList.size() - 1);
      if (refNode.getHome() != getHomeClass()) {
        continue; // Not a "reference node". Skip it.
      }
      // we have a node in the right class.
      links.clear();
      it2 = n.getParents().iterator();
      while (it2.hasNext()) { // Assemble the list of parents.
        parent = (COM.garveren.HAPI.Node) it2.next();
        sourceList = parent.getSource();
        outputNode = sourceList.get(sourceList.size() - 1);
        // A parent whose source lies in another class sits inside an instance. The second-to-last
        // source entry is that instance node, and getOutput maps the parent to the output node
        // seen in this class.
        if (outputNode.getHomeClass() != getHomeClass()) {
          outputNode = ((COM.garveren.HAPI.InstanceNode) sourceList.get(sourceList.size() - 2)).getOutput(outputNode);
        }
        links.add(outputNode);
      }
      // OK. We now have a list of links in this class. Check them.
      it3 = refNode.getParents().iterator();
      while (it3.hasNext()) {
        COM.garveren.HAPI.Node classParent = (COM.garveren.HAPI.Node) it3.next();
        // A parent of the class node that has no counterpart among the domain node's parents was
        // dropped by minimization, so it is removed from the class as well.
        if (!links.contains(classParent)) {
          // Parent not present in the domain - remove it!
          refNode.removeParent(classParent);
        }
      }
    }
  }

  /** After ungrouping or pasting a selection one or more monitored nodes, the new API nodes are stored in a
   * tree, however the graphical nodes are in buffer only. Hence a call to this method has to be made
   * to move the graphical nodes out of the buffer and into the correct domain. This method also
   * ensures that the correct links are being created.
   * @param buffer a LinkedList containing objects of type Link.
   * @param parentNode the graphical super node in which the selection being unpacked was contained */
  public void updateAbsorbedNodeLinks(LinkedList buffer, Node parentNode) throws ExceptionGarveren {
    updateAbsorbedNodeLinks(buffer, parentNode, true);
  }

  /** @param repaint true if the old links of parentNode are to be removed */
  protected void updateAbsorbedNodeLinks(LinkedList buffer, Node parentNode,
      boolean repaint) throws ExceptionGarveren {

    Link tmpLink;

    containsUnsavedChanges(true);
    setContainsUncompiledChanges(true);
    Rectangle rectangle = null;

    ListIterator it = buffer.listIterator();
    while (it.hasNext()) { // Activate all links being imported.
      tmpLink = (Link) it.next();
      // The contains check keeps a link that is already present from being added twice.
      if (!linkList.contains(tmpLink)) // This check is needed to avoid
      {
        linkList.add(tmpLink); // adding the same link twice.
      }
      // Tables at both ends are disposed and rebuilt because the parent sets have changed.
      tmpLink.child.disposeTable();
      tmpLink.child.updateTable(showTables);
      tmpLink.parent.disposeTable();
      tmpLink.parent.updateTable(showTables);
      if (rectangle == null) {
        rectangle = tmpLink.getBoundingBox();
      } else {
        rectangle.add(tmpLink.getBoundingBox());
      }
    }

    if (repaint) {
      // Old links of parentNode are killed only when repaint is true; parentNode is not used
      // otherwise.
      it = parentNode.getAllLinks().listIterator();
      while (it.hasNext()) { // Delete all OLD links in the monitored node.
        tmpLink = (Link) it.next();
        linkList.remove(tmpLink);
        if (rectangle == null) {
          rectangle = tmpLink.kill();
        } else {
          rectangle.add(tmpLink.kill());
        }
      }
    }
    repaintRectangle(rectangle);
  }

  /** Sets the <code>alreadyCheckedForOOBNTrouble</code> instance variable to
   * the given value. */
  protected void setAlreadyCheckedForOOBNTrouble(boolean alreadyCheckedForOOBNTrouble) {
    this.alreadyCheckedForOOBNTrouble = alreadyCheckedForOOBNTrouble;
  }

  /** Determines whether the network has an HR_Instantiated_in attribute with empty or
   * illegal field and displays a TroublePanel with the list of illegal class names, if any
   * exist.
   * @return true if the user chose to abort the operation
   */
  protected boolean checkForOOBNTrouble()
  throws ExceptionGarveren {
    // This check is skipped once the flag is set, or when OOBN warnings are switched off in the
    // preferences.
    if (alreadyCheckedForOOBNTrouble || !Garveren.mainFrame.preferences.display_oobn_warnings) {
      return false;
    }

    String s = getHome().getAttribute("HR_Instantiated_in");
    if (s == null || s.length() == 0) {
      return false;
    }

    StringTokenizer st = new StringTokenizer(s, ",");
    LinkedList<String> illegalList = new LinkedList<String>(); // List of illegal class names
    LinkedList<String> legalList = new LinkedList<String>(); // List of legal class names
    while (st.hasMoreTokens()) {
      String no = st.nextToken().trim(); // Check the name of every class.
      // Tokens shorter than 2 cannot hold a quoted name; they are skipped and so vanish from the
      // rewritten attribute.
      if (no.length() < 2) {
        continue; // not a string name - forget it.
      }
      // The first and last characters, the quotes, are stripped: "Foo" gives Foo.
      no = no.substring(1, no.length() - 1);
      if ((getHomeClass().getClassCollection().getClassByName(no)) == null) {
        illegalList.add(no);
      } else {
        legalList.add(no);
      }
    }
    boolean rc = false; // result of a dialog
    if (illegalList.size() > 0) { // there were illegal class names
      TroublePanel tp = new TroublePanel(illegalList);
      tp.setVisible(true);
      if (tp.abortOperation()) {
        rc = true;
      }
    }

    // Update the entire HR_Instantiated_in attribute.
    String newAttribute = "";
    Iterator it = legalList.iterator();
    while (it.hasNext()) {
      newAttribute += "\"" + (String) it.next() + "\", ";
    }
    it = illegalList.iterator();
    while (it.hasNext()) {
      newAttribute += "\"" + (String) it.next() + "\", ";
    }
    if (newAttribute.length() > 0) {
      newAttribute = newAttribute.substring(0, newAttribute.length() - 2);
    }
    if (newAttribute.length() == 0) {
      newAttribute = null;
    }
    getHome().setAttribute("HR_Instantiated_in", newAttribute);

    return rc;
  }

  protected void changeLink(Link dum, Node newParent) {
    Node child = dum.getChild();
    Node oldParent = dum.getParent();
    try {
      // The API parent is switched first; the GUI link is replaced only if that succeeds, and the
      // new link becomes the only selected one.
      child.getAPINode().switchParent(oldParent.getAPINode(), newParent.getAPINode());
      linkList.remove(dum);
      dum = new Link(newParent, child, getScaleFactor());
      linkList.add(dum);
      deselectLinks();
      dum.select();
      selectedLinks.add(dum);
      child.updateTable();
      containsUnsavedChanges(true);
      updateButtonAndMenuStates();
      repaint();
    } catch (ExceptionGarveren e) {
      new GarverenGUIError(e);
    }
  }

  /** Recreates all CDVT links from the HR_CDVT_parent attributes of the nodes. */
  public void respawnCDVT() {
    try {
      // All CDVT links are dropped before being rebuilt, so repeated calls do not duplicate them.
      ListIterator it = linkList.listIterator();
      while (it.hasNext()) {
        if (it.next() instanceof CDVTLink) {
          it.remove();
        }
      }
      Iterator<Node> nodeIt = nodeList.iterator();
      while (nodeIt.hasNext()) {
        Node node = nodeIt.next();
        String parentName = node.getAPINode().getAttribute("HR_CDVT_parent");
        if (parentName != null) {
          linkList.add(new CDVTLink(getNode(parentName), node));
        }
      }
    } catch (ExceptionGarveren e) {
      new GarverenGUIError(e);
    }
  }

  /** Returns true if this panel contains a CDVT link. */
  public boolean hasCDVT() {
    Iterator<Link> it = linkList.iterator();
    while (it.hasNext()) {
      if (it.next() instanceof CDVTLink) {
        return true;
      }
    }
    return false;
  }

  /** Searches this network and the networks of its instance nodes for CDVT links. */
  public boolean recursiveCDVT() {
    // Check the present network.
    if (hasCDVT()) {
      return true;
    }

    // Check subnetworks.
    Iterator it = getInstanceNodes().iterator();
    while (it.hasNext()) {
      InstanceNode in = (InstanceNode)it.next();
      // Instance classes without a panel are skipped.
      NetworkPanel tmpNetworkPanel = GarverenGUIFrame.getNetworkPanel(in.instanceOf);
      if (tmpNetworkPanel != null && tmpNetworkPanel.recursiveCDVT()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Adds a SelectionListener to this NetworkPanel.
   * @param listener the listener to add
   */
  public void addSelectionListener(SelectionListener listener) {
    // The listener list is created on the first registration. The same listener may be added twice
    // and is then called twice.
    if (selectionListeners == null) {
      selectionListeners = new LinkedList<SelectionListener>();
    }
    selectionListeners.add(listener);
  }

  /**
   * Removes a SelectionListener from this NetworkPanel. The method has no
   * effect if listener is not registered.
   * @param listener the listener to remove
   */
  public void removeSelectionListener(SelectionListener listener) {
    if (selectionListeners != null) {
      selectionListeners.remove(listener);
    }
  }

  /**
   * Called whenever the selection is changed
   * @param event the event passed to the listeners
   */
  private void fireSelectionChanged(SelectionEvent event) {
    if (selectionListeners != null) {
      // Listeners are called in registration order. A listener must not add or remove listeners
      // from selectionChanged, because the LinkedList iterator would throw
      // ConcurrentModificationException.
      Iterator<SelectionListener> it = selectionListeners.iterator();
      while (it.hasNext()) {
        SelectionListener listener = it.next();
        listener.selectionChanged(event);
      }
    }
  }

  /** A LinkedList used to store selected nodes. Adding or removing nodes also
   * selects or deselects them and notifies the selection listeners. */
  public class ListOfSelectedNodes extends LinkedList<Node> {

    /** Adds a node to the list and selects it.
     * @param n The node to be added. */
    public boolean add(Node n) {
      return add(n,Garveren.mainFrame.preferences.node_table_connection_mode == 0);
    }

    public boolean add(Node n, boolean connected) {
      // The node is taken out of nodeList and appended at its end, so every newly selected node
      // moves to the back of nodeList; remove below moves a deselected node to the front instead.
      // A null node is rejected only after this removal, and nothing is selected or fired for it.
      nodeList.remove(n);
      if (n == null) {
        return false;
      }
      nodeList.addLast(n);
      try {
        n.select(connected);
        fireSelectionChanged(new SelectionEvent(n, SelectionEvent.SELECTION_TYPE_NODE_ADDED));
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      // This runs before super.add, so size() still excludes n: n becomes resizable only when it
      // is the first selected node, and adding a second node turns resizing off for all of them.
      updateResizingAllowed(n);

      boolean res = super.add(n);
      if (projectFrame != null) {
        projectFrame.showInitialTableTip();
      }
      return res;
    }

    /**
     * This overloads LinkedList.remove(Object), so a call with an argument typed as Object removes
     * the element without deselecting it or notifying listeners.
     */
    public boolean remove(Node n) {
      nodeList.remove(n);
      if (n == null) {
        return false;
      }
      nodeList.addFirst(n);
      n.deselect();
      removeBorderOnMonitorOnDeselect(n);
      fireSelectionChanged(new SelectionEvent(n, SelectionEvent.SELECTION_TYPE_NODE_REMOVED));

      boolean res = super.remove(n);

      // Check if there is just one node selection.
      if (size() == 1) {
        Node node = get(0);
        node.setResizeAllowed(projectFrame == null ? false : !projectFrame.runMode);
      }

      return res;
    }

    /** Inserts all nodes in the given list into the ListOfSelectedNodes.
     * @param c The list of nodes to be inserted. */
    public boolean addAll(AbstractList<Node> c) {
      boolean res;

      // The hourglass is shown only outside edit mode and only for networks of more than 100
      // nodes.
      boolean hourglass = (!inEditMode && nodeList.size() > 100);
      if (hourglass) {
        setCursor(hourglassCursor);
      }
      try {
        Node node;
        Iterator<Node> it = c.iterator();
        while (it.hasNext()) {
          node = it.next();

          // Temporal clones are neither selected nor announced, but super.addAll(c) below still
          // puts them in the list.
          if (node.isTemporalClone()) {
            continue;
          }
          node.select(Garveren.mainFrame.preferences.node_table_connection_mode == 0);
          fireSelectionChanged(new SelectionEvent(node, SelectionEvent.SELECTION_TYPE_NODE_ADDED));
          // size() is still the size before this batch, so resizing is allowed only when exactly
          // one node is added to an empty selection outside run mode.
          node.setResizeAllowed((c.size() == 1) && (size() == 0) &&
              ((projectFrame == null) ? false : !projectFrame.runMode));
        }
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      if (hourglass) {
        setCursor(defaultCursor);
      }

      res = super.addAll(c);
      if (projectFrame != null) {
        projectFrame.showInitialTableTip();
      }
      reComputeLinks();
      return res;
    }

    /** Passively inserts all nodes in the given list into the ListOfSelectedNodes.
     * @param c The list of nodes to be inserted. */
    public boolean passiveAddAll(Collection<Node> c) {

      boolean hourglass = (!inEditMode && nodeList.size() > 100);
      if (hourglass) {
        setCursor(hourglassCursor);
      }
      Node node;
      Iterator<Node> it = c.iterator();
      while (it.hasNext()) {
        node = it.next();
        node.passiveSelect();
        fireSelectionChanged(new SelectionEvent(node, SelectionEvent.SELECTION_TYPE_NODE_ADDED));
        node.setResizeAllowed((c.size() == 1) && (size() == 0) &&
            ((projectFrame == null) ? false : !projectFrame.runMode));
      }
      if (hourglass) {
        setCursor(defaultCursor);
      }

      reComputeLinks();
      return super.addAll(c);
    }

    /** Empties the list of selected nodes. */
    public void clear() {

      boolean hourglass = (!inEditMode && nodeList.size() > 100);
      if (hourglass) {
        setCursor(hourglassCursor);
      }

      Iterator<Node> it = iterator();
      while (it.hasNext()) {
        Node n = it.next();
        n.deselect();
        removeBorderOnMonitorOnDeselect(n);
      }
      if (hourglass) {
        setCursor(defaultCursor);
      }
      fireSelectionChanged(new SelectionEvent(null, SelectionEvent.SELECTION_TYPE_CLEARED));

      reComputeLinks();
      super.clear();
    }

    /** Passively empties the list of selected nodes. */
    public void passiveClear() {

      boolean hourglass = (!inEditMode && nodeList.size() > 100);
      if (hourglass) {
        setCursor(hourglassCursor);
      }

      Iterator<Node> it = iterator();
      while (it.hasNext()) {
        Node n = it.next();
        n.passiveDeselect();
        removeBorderOnMonitorOnDeselect(n);
      }
      if (hourglass) {
        setCursor(defaultCursor);
      }
      fireSelectionChanged(new SelectionEvent(null, SelectionEvent.SELECTION_TYPE_CLEARED));

      reComputeLinks();
      super.clear();
    }

    /** Allows resizing of the given node and of the already selected nodes only
     * if no node is selected yet and the ProjectFrame is not in run mode. */
    private void updateResizingAllowed(Node n) {
      boolean yes = ((size() == 0) && (projectFrame != null) && !projectFrame.runMode);
      Iterator it = iterator();
      while (it.hasNext()) {
        ((Node) it.next()).setResizeAllowed(yes);
      }
      if (n != null) {
        n.setResizeAllowed(yes);
      }
    }

  }

    class BufferedImageComponent extends JPanel {
        /** The image encoded in base 64 JPG format
            C.f Base64.encodeFromFile
        */
        String base64Image;
        /** The image itself */
        BufferedImage image; 
        /** the buffered image contained is scaled to fit this size */
        Dimension size;
        /** The amount by which we scaled this image to fit the size 
            @example XScale=1.5 -> image width which was 100px is now 150px 
            wide on the screen
        */
        double XScale, YScale;
        /** True iff the image is selected, and can be moved  or scaled*/
        boolean active;
        /** Borders shown when the image is selected or not selected */
        private final Border blackLine = BorderFactory.
            createLineBorder(Color.BLACK, 3);
        private final Border whiteLine = BorderFactory.
            createLineBorder(new Color(0x00000000,  true), 3);
        /** Used to save the location when the mouse is dragged to resize the
            object
        */
        private Point dragLocation = new Point();
        /** The node position is in scaled coordinates. This saves the position
            as it is saved in XML */
        Point trueCoordinates;
        /** The name of the image file */
        private String imageName;

        /** <p> Due to the user being able to modify the zoom of the network
            panel, we need a scale factor for images which are all scaled to
            the zoom which is out on the network when they are added.
            All image data regarding position, location and size are saved
            normalized (ie as etc exist when the zoom is 1) and scaled
            appropriatly at runtime.</p>
        */
        double coordinateScale;

        /** Used to determine in which corner is the mouse located */
        static final int TOPLEFT = 0;
        /**
         * ResizeImage relies on these values: even ids are left corners, and ids below 2 are top
         * corners.
         */
        static final int TOPRIGHT = 1;
        static final int BOTTOMLEFT = 2;
        static final int BOTTOMRIGHT = 3;
        /** A label for an error message if the file is invalid */
        JLabel errorMessage;
        
        public BufferedImageComponent(BufferedImage image, Dimension size) {
            this.image = image;
            this.size = size;
            // Adds transparency, so that the background color of the desktop
            // pane show up
            setOpaque(false);
            scaleToFit();

            coordinateScale = 1.0;
        }

        public BufferedImageComponent(BufferedImage image) {
            this(image, new Dimension(image.getWidth(), image.getHeight()));
        }

        public BufferedImageComponent(BufferedImageComponent image) {
            // Chains with the source's own size object, then replaces it with a copy, because
            // scale and ResizeImage change size in place and would otherwise resize both
            // components. The BufferedImage itself stays shared between the two.
            this(image.image, image.size);
            this.size = new Dimension(image.size);
            errorMessage = image.errorMessage;
            XScale = image.XScale;
            YScale = image.YScale;
            active = false;
            imageName = image.imageName;
            dragLocation = new Point();
            coordinateScale = image.coordinateScale;
            trueCoordinates = new Point(image.trueCoordinates);

            base64Image = image.base64Image;

            // Location is rebuilt from the zoom-1 coordinates times coordinateScale. For example,
            // (100,40) at scale 1.5 gives (150,60). The source's trueCoordinates must be non-null
            // here.
            setLocation((int)Math.round(trueCoordinates.x * coordinateScale),
                        (int)Math.round(trueCoordinates.y * coordinateScale));
            setSize(image.getSize());
        }

        public BufferedImageComponent(String error){
            setOpaque(false);
            coordinateScale = 1.0;
            errorMessage = new JLabel(error);
            add(errorMessage);
        }

        /** Draws the image in the componet. The coordinates here are in 
            <p>Scaled coordinates</p>
            <p>Causion! If you move the object after this, just paint it, the
            image position will be calculated in the container coordinates</p>
            @param graphics the 2D graphics manager associated with this image
        */
        
        protected void DrawImage(Graphics graphics) {
            Graphics2D g2 = (Graphics2D)graphics;
            int w = getWidth(), h = getHeight();
            double w1 = XScale * image.getWidth(), h1 = YScale * 
                image.getHeight();            
            // Centres the scaled image inside the component. For example, a 200x100 component with
            // a 100x100 image at XScale 1.5 and YScale 0.8 gives w1=150 and h1=80, so the offset
            // is (25,10) plus getX()/getY(). Adding the location means the drawing uses the
            // parent's coordinate space.
            AffineTransform transform = AffineTransform.
                getTranslateInstance((w - w1) / 2 + getX(), ((h - h1) / 2) + 
                                     getY());

            // The scale is applied after the translation so the offset stays in unscaled pixels.
            // In the other order the offset would be multiplied by XScale and YScale.
            transform.scale(XScale, YScale);
            g2.drawRenderedImage(image, transform);
        }

        public Dimension getPreferredSize() {
            return size;
        }
        
        /** Scales the image so that it fits the required size */
        private void scaleToFit() {
            double w = image.getWidth();
            double h = image.getHeight();            
            // X and Y are scaled separately, so the aspect ratio is not kept. For example, a
            // 400x200 image fitted to 100x100 gives XScale 0.25 and YScale 0.5. The image and size
            // must both be set before this runs.
            XScale = size.width / w;
            YScale = size.height / h;
        }

        /** Scales the image to reflect the desktop zoom 
            @param factor The factor for which the image should be scaled
            @param saveInModel True if the image's location, size and other 
                data is saved into the network.
                @notice
                This is because we don't want these "virtual" modifications to
                be written to the network.
                The use of this boolean variable tells the component if the 
                data needs to be saved, or if it is just being modified while
                sequentially invoking {@link scale()}
         */
        public void scale(double factor, boolean saveInModel) {
            
            // Rounding happens on every call, so repeated zooming can drift. For example, width
            // 101 at factor 0.5 becomes 51, and at factor 2 it becomes 102.
            setSize((int)Math.round(getWidth() * factor), 
                    (int)Math.round(getHeight() * factor));
            size.width = getWidth();
            size.height = getHeight();
            scaleToFit();
            
            /** scale when needed */
            if(saveInModel) {
                // Only real zoom changes accumulate here. Virtual calls with saveInModel false
                // keep coordinateScale and the location unchanged. For example, scale 1.0 times
                // factor 2 gives 2.0, and trueCoordinates (30,40) is placed at (60,80).
                // trueCoordinates itself is never scaled.
                coordinateScale *= factor;
                setLocation((int)Math.round(trueCoordinates.x * coordinateScale),
                            (int)Math.round(trueCoordinates.y * coordinateScale));
            }
        }

        /** If the boolean is TRUE, draws a color border around the selected 
         *  image, else the border is invisible*/
        public void enableBorder(boolean enable) {
            // Both borders are 3 pixels wide, so toggling selection keeps the insets and the image
            // does not shift. The unselected border is fully transparent because its colour has
            // alpha 0.
            super.setBorder(enable ? blackLine : whiteLine);
        }

        /** Disposes alocated resources */
        public void disposeResources() {
            // getParent() is used below, so this must run while the component is still in a
            // container.
            if(image != null) {
                image.flush();
                image = null;
            }
            size = null;
            
            /** To remove artifacts */
            getParent().repaint();
        }

        /** Opens a dialog menu that has a file chooser in order to allow the
            user to select a new image. If the user changes the image, the 
            variables are adjusted (file location etc..) */
        public void changeImage() {
            GarverenFileLoader selectImageDialog = new GarverenFileLoader
                (GarverenFileLoader.GIF_JPG_PNG, new File(""), 
                 JFileChooser.FILES_ONLY);
            
            if (selectImageDialog.showDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = selectImageDialog.getSelectedFile();
                BufferedImage newImage = null;
                
                try {
                    // ImageIO.read returns null when no reader accepts the file. A read failure
                    // also leaves newImage null, and the current image is then kept.
                    newImage = ImageIO.read(file);
                } catch (IOException ie) { ; }
                // Store the image                    
                if (newImage != null) {
                    if (image != null) {
                        image.flush();
                    }
                    image = newImage;
                    scaleToFit();                    
                    try {
                        base64Image = Base64.encodeFromFile(file.getAbsolutePath());
                    } catch (IOException e){
                        new GarverenGUIError(e);
                    }

					//Set network panel to dirty
                    containsUnsavedChanges(true);
                    
                    // If it used to be a broken link, remove error text                    
                    if(errorMessage != null) {
                        remove(errorMessage);
                        errorMessage = null;
                    }
                    // Force the image to be repainted at the next refresh
                    getParent().repaint();
                }
            }
            
            // Update the images saved in the model
            UpdateImageAttributes(getHome());
        }

        /** Returns the corner closest to the mouse cursor 
            @param mouseLocation the location of the mouse on this component
            @return One of the constants: TOPLEFT, TOPRIGHT, BOTTOMLEFT, 
                    BOTTOMRIGHT; -1 if the point is not near any of the corners
        */
	public int containsCorner(Point mouseLocation){
            // Top Left
            if (mouseLocation.x > getLocation().getX() &&
                mouseLocation.x < getLocation().getX() + 10) {
                // To close to top
                if (mouseLocation.y > getLocation().getY() && 
                    mouseLocation.y < getLocation().getY() + 10) {
                    // The corner bands are 10 pixels deep and measured from getLocation(), so
                    // mouseLocation is compared in the parent's coordinates. The strict
                    // comparisons exclude the exact edge pixel.
                    return TOPLEFT;
                } else if (mouseLocation.y < getLocation().getY() + getHeight()
                           &&
                           mouseLocation.y > getLocation().getY() + getHeight()
                           - 10) {
                    // To close to bottom
                    return BOTTOMLEFT;
                }
            } else if (mouseLocation.x < getLocation().getX() + getWidth() &&
                       mouseLocation.x > getLocation().getX() + getWidth() - 10)
                {
                    // The right corners are tested only when the left band missed. On a component
                    // narrower than 20 pixels the bands overlap and the left corners win.
                    if (mouseLocation.y > getLocation().getY() && 
                        mouseLocation.y < getLocation().getY() + 10) {
                        return TOPRIGHT;
                    } else if(mouseLocation.y < getLocation().getY() + 
                              getHeight() && 
                              mouseLocation.y > getLocation().getY() +
                              getHeight() - 10) {
                        return BOTTOMRIGHT;
                    }   
                }          
            // This value is also returned for points inside the component but away from all
            // corners.
            return -1;
        }

        /** Resizes the image according to the moving of the mouse. This method
            movs/ resizes a corner of the component.
            Corner id is one of the pre-initialized ones : 
            {@link #TOPLEFT, #TOPRIGHT, #BOTTOMLEFT, #BOTTOMRIGHT}

            The resizing work in the following way:
            - for each corner, we take the actual dragLocation, which is the 
            location set in the last dragged event and calculate the 
            translation since
            - When modifying the top left corner, we translate
            the current location by the calculated vector 
            (x=e.x - dragLocation.x,y=e.y - dragLocation.y)
            - when modifying the bottom right corner, we only change the
            component size by the above vector.
            - Before finishing each event, we set the dragLocation value 
            for future  calculations.
            
            @param e The mouse event that caused the action
            @param corner Which corner is being dragged
        */

        public void ResizeImage(MouseEvent e, int corner) {
            // Note that the location handled here is measured in the
            // component system. When using the Swing blindly to move/resize
            // components, their coordinates are calculated in the parent
            // component. This effectively means that the coordinates saved
            // are the location of the component within the parent companent
            // The coordinates calculated in this fashion need only be 
            // translated upon determining the location, since there is no
            // change after it.
            if(active) {
                // Get the second point of the vector
                if (dragLocation.getX() != 0 || dragLocation.getY() != 0) {
                    // A dragLocation of (0,0) is treated as having no previous point. The event
                    // only records the position, and nothing moves until the next event supplies a
                    // delta.
                    int x = (int)(e.getPoint().getX() - dragLocation.getX());
                    int y = (int)(e.getPoint().getY() - dragLocation.getY());
                    
                    // Save actual location and size
                    int intX = getX();
                    int intY = getY();
                    
                    // Corners on the left or top move the location by the delta and shrink the
                    // size by it, so the opposite edge stays fixed. For example, TOPLEFT dragged
                    // by (5,3) moves the location by (+5,+3) and reduces the size by (5,3).
                    // BOTTOMRIGHT only changes the size.
                    switch (corner)
                        {
                            // User pulled or pushed top right corner
                        case TOPRIGHT:
                            intY += y;
                            y *= -1;
                            break;
                        case BOTTOMLEFT:
                            intX += x;
                            x *= -1;
                            break;                           
                        case TOPLEFT:
                            intX += x;
                            intY += y;
                            y *= -1;
                            x *= -1;
                            break;
                            // nothing for bottom right location corner
                        }

                    int expectedX = (x + getWidth());
                    int expectedY = (y + getHeight()); 
                    // Keep the resized image from getting smaller than the
                    // minimum size
                    if (expectedX < 10) {
                        // Below the 10-pixel minimum, left corners (even ids) are pinned so the
                        // right edge stays put. For example, x=50 and width=30 give x=70 and
                        // width=10. The same happens at 408 for top corners (ids below 2) and the
                        // bottom edge.
                        intX = getX();
                        if(getWidth() - 10 > 0)
                            if(corner % 2 == 0)
                                intX += getWidth()-10;
                    }
                    if (expectedY < 10) {
                        intY = getY();
                        if(getHeight() - 10 > 0)
                            if(corner < 2)
                                intY += getHeight()-10;
                    }
                        
                    
                    // Set the size to the maximum of defined minimum size and
                    // the calculated one
                    setSize(Math.max(expectedX, 10), Math.max(expectedY, 10));
                    setLocation(intX, intY);
                        
                    // Update the size and scale data
                    size.height = getHeight();
                    // size must follow the component so scaleToFit fits the image to the new
                    // bounds.
                    size.width = getWidth();
                    
                    scaleToFit();
                }

                // Set the new second point of the vector.
                dragLocation = e.getPoint();
                
                //Set network panel to dirty
                NetworkPanel.this.containsUnsavedChanges(true);
                
                // Update the images saved in the model
                UpdateImageAttributes(getHome());   
            }
        }

        private
        void saveAttributesToFile(NetworkModel model, int componentId){
            // Assertions only run with -ea. The check below handles the same cases when assertions
            // are off.
            assert componentId > -1 :
                "The ImageComponent id was: " + componentId;
            
            assert model != null :
                "NetworkModel was: " + model;
            
            if(model == null || componentId < 0) {
                return;
            }

            try {
                // Keys have the form HR_ImageComponent_<id>_<field>. Location holds the zoom-1
                // coordinates as "x,y", for example "30,40", while Size holds the current
                // on-screen size.
                model.setAttribute
                    ("HR_ImageComponent_" + componentId + "_ImageName", 
                     imageName);
                model.setAttribute
                    ("HR_ImageComponent_" + componentId + "_Location", 
                     trueCoordinates.x + "," + trueCoordinates.y);
                model.setAttribute
                    ("HR_ImageComponent_" + componentId + "_Size", 
                     getSize().width + "," + getSize().height);
                model.setAttribute
                    ("HR_ImageComponent_" + componentId + "_Scale", 
                     XScale + "," + YScale);
                // The empty-string concatenation turns the double into text, for example "1.5".
                model.setAttribute("HR_ImageComponent_" + componentId + "_CoordinateScale", ""
                                   + coordinateScale);
                
                model.setAttribute("HR_ImageComponent_" + componentId + 
                                   "_base64Image", 
                                   base64Image);
            }
            catch (Exception exc) {
                // The error is only logged. Attributes written before the failing call stay in the
                // model.
                d.log(exc);
            }
        }
    }
    
    /** This subclass of JInteralFrame inherits its properties in order to
        author the accompanying description balloon for nodes. */
    private class DescriptionFrame extends JInternalFrame{
	PastingTextArea textArea;
        JEditorPane htmlTextArea;
	int textSize = 0;
	JScrollPane textScroller;
        
        //Used to save the cursor position so we can drag to move the frame
        int mouseX;
        int mouseY;
        DescriptionFrame frame;
        
        boolean htmlEnabled = false;
        boolean initialized = false;
	
	public DescriptionFrame() {
	    frame = this; //Needed to be able to refer to this from addMouseListener
	    ((BasicInternalFrameUI)getUI()).setNorthPane(null);
            
	    setResizable(true);        
            
	    
	    htmlTextArea = new JEditorPane();
	    htmlTextArea.setEditable(false);
	    htmlTextArea.setEnabled(true);
            htmlTextArea.setContentType("text/html");
            CustomHTMLEditorKit myKit = new CustomHTMLEditorKit();
            myKit.install(htmlTextArea);
            // The instance installed just above provides the mouse listeners. The one registered
            // for text/html is a separate instance.
            htmlTextArea.setEditorKitForContentType("text/html", new CustomHTMLEditorKit());
            htmlTextArea.setFont(GarverenGUIConstants.DESCRIPTION_FRAME_FONT);
            
            if (!SettingsParser.getPreferences().useTheme) {
                htmlTextArea.setBackground(GarverenGUIConstants.DESCRIPTION_FRAME_COLOR);
            }
            
	    htmlTextArea.addMouseListener(new MouseAdapter(){
		    
		    public void mousePressed(MouseEvent e) {
			mouseX = e.getX();
			mouseY = e.getY();
		    }
		});
	    
	    htmlTextArea.addMouseMotionListener(new MouseMotionAdapter(){
		    
		    public void mouseDragged(MouseEvent e) {
			// getX() and getY() here are the frame's own. The offset is taken in the text area's
			// coordinates, which move with the frame, so the pressed point stays under the cursor.
			frame.setLocation(getX() + (e.getX() - mouseX), getY() + (e.getY() - mouseY));
		    }
		});
            
            htmlTextArea.addHyperlinkListener(new HyperlinkEventHandler.DescHyperlinkListener());
	    
	    
	    textArea = new PastingTextArea();
	    textArea.setEditable(false);
	    textArea.setEnabled(true);
	    textArea.setFont(GarverenGUIConstants.DESCRIPTION_FRAME_FONT);
	    textArea.setLineWrap(true);
	    textArea.setWrapStyleWord(true);
            
            if (!SettingsParser.getPreferences().useTheme) {
                textArea.setBackground(GarverenGUIConstants.DESCRIPTION_FRAME_COLOR);
            }
	    
	    textArea.addMouseListener(new MouseAdapter(){
		    
		    public void mousePressed(MouseEvent e) {
			mouseX = e.getX();
			mouseY = e.getY();
		    }
		});
	    
	    textArea.addMouseMotionListener(new MouseMotionAdapter(){
		    
		    public void mouseDragged(MouseEvent e) {
			frame.setLocation(getX() + (e.getX() - mouseX), getY() + (e.getY() - mouseY));
		    }
		});
	    
	    	    
	    // With a null model, initialized stays false and the plain text area is used.
	    initialize(null);	    
	    pack();
	}
    
	
	//Attention! the member textSize will only be set in setText
       public void initialize(NetworkModel model) {
            try {
                // We need to know if html is enabled
                if (model != null) {
                    initialized = true;
                    // The flag is read from getHome(), not from model; model only decides whether
                    // the read happens. A missing attribute or an ExceptionGarveren leaves
                    // htmlEnabled unchanged.
                    String flag = getHome().getAttribute("HR_Html_Desc");
                    if (flag != null) {
                        htmlEnabled = flag.equals("1");
                    }
                }
            } catch (ExceptionGarveren eh) {
                
            }
        
		// This assumes textScroller is the content pane's only child. On the first call the pane
		// is empty and textScroller is still null.
		if (getContentPane().getComponentCount() != 0) getContentPane().remove(textScroller);
		
                if (htmlEnabled) {
                    textScroller = new JScrollPane(htmlTextArea);
                }
                else {
                    textScroller = new JScrollPane(textArea);
                }
		
		textScroller.validate();
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(textScroller,BorderLayout.CENTER);
		getContentPane().validate();
	}
	
	public void setText(String text, String html, Color textColor, NetworkModel model) {
	    initialize(model);
	    // text must be non-null even when html is supplied, since its length is always taken.
	    textSize = text.length();
            if (!htmlEnabled) {
		textArea.replaceRange(text,0,textArea.getText().length());
		textArea.setDisabledTextColor(textColor);
	    }
            else {
                if (html == null) {
                    // Plain text is converted only when no HTML was supplied.
                    html = addBreaks(text);
                }
                htmlTextArea.setText(html);
                htmlTextArea.setDisabledTextColor(textColor);
            }
	}
        
        //Replaces newlines with html breaks
        private String addBreaks(String input) {
            String copy = new String(input);
            // The pattern matches a line feed, and the escaped replacement yields "<br>". For
            // example, "a\nb" becomes "a<br>b". Carriage returns are left in place.
            return copy.replaceAll("\\\n", "\\<br\\>");
            
        }
	
	public Font getTextFont() {
            return (htmlEnabled) ? (textArea.getFont()) : (htmlTextArea.getFont());
	}
        
	public void paintComponent(Graphics graphics) {
	    ((Graphics2D)graphics).setStroke(HStroke.BASIC_STROKE); //Draw thin border for description frame
	    super.paintComponent(graphics);
	}
	
	/**
	 * The argument is ignored: the frame is only brought to front, and its selection state is
	 * never changed.
	 */
	public void setSelected(boolean b) {
	    toFront();
	}
    }
    
    /** A resizable dialog that lists the problems found and lets the user
        remove entries, abort or proceed.
    */
    private class TroublePanel extends JDialog {
        /** Used to determine if the oobn loader should abort */
	private boolean abortOperation = true;
        
        LinkedList<String> troubles;
        
        UsefullList list;
        
	/** Sets up the window */
	public TroublePanel(LinkedList<String> Troubles){
	    
	    // Set up injt window
	    super(Garveren.mainFrame, GarverenGUIConstants.get("str_oobn_problems"), 
		  true);

            troubles = Troubles;

	    setContentPane(getContents());
	    pack();
	    // This comes after pack(), so the fixed 300x300 size replaces the packed one.
	    setPreferredSize(new Dimension(300, 300));
	    setSize(new Dimension(300, 300));

	    GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
	}

        /** Do a little bit of interface code magic to present the
            user with the information and buttons. Very self explanatory.
            @return A panel representing the menu window
        */
        private
        JPanel getContents(){
            JPanel infoPanel = new JPanel(new BorderLayout());

            // Create the text caption for
            // the list
	    JPanel panel = new JPanel(new BorderLayout());

	    // Create a list with the given classes
	    list = new UsefullList(troubles.toArray(new String[troubles.size()]));
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            panel.add(list);

	    // Add textual summary
	    JTextArea textArea = new JTextArea(8, 20);
	    textArea.setFont(new JLabel().getFont());
	    textArea.setLineWrap(true);
	    textArea.setEnabled(false);
	    textArea.setWrapStyleWord(true);                

            if (!SettingsParser.getPreferences().useTheme) {
                textArea.setBackground(UIManager.getDefaults().getColor("Panel.background"));
            }
	    
	    // Add bottom text
	    textArea.setText(GarverenGUIConstants.get("str_oobn_warning_1"));

	    panel.add(textArea, BorderLayout.NORTH);

	    // Add buttons for the list
	    JPanel buttonPanel = new JPanel(new VerticalFlowLayout(0));

	    JButton remove = new JButton(GarverenGUIConstants.get("REMOVE_BUTTON_LABEL"));
	    remove.addActionListener
		(new ActionListener() {
			public
			void actionPerformed(ActionEvent arg0) {
                            /** Return without doing anything */
			    if(list.getSelectedIndex() < 0)
				return;
                            
                            // removes the specified element from the
                            // package colection
                            troubles.remove(list.getSelectedIndex());
                           
			    // Both removals use the same selected index, and troubles is updated first while
			    // the selection is still valid. Removing the list element first would change
			    // getSelectedIndex().
			    list.removeElementAt(list.getSelectedIndex());
			    

                            /** If the list is empty, skip the buildup */
                            if(list.getModel().getSize() == 0) {
				// Removing the last entry counts as proceeding.
				abortOperation = false;
				dispose();
				return;
			    }
			}
		    });
	    buttonPanel.add(remove);
	    panel.add(buttonPanel, BorderLayout.EAST);

	    infoPanel.add(panel);

	    // Add the abort and proceed buttons
	    panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

	    JButton back = new JButton(GarverenGUIConstants.get("str_abort"));
	    JButton proceed = new JButton(GarverenGUIConstants.get("str_proceed"));

	    /** If back is pressed, the operation is aborted */
	    back.addActionListener
		(new ActionListener() {
			public
			void actionPerformed(ActionEvent arg0) {
			    // abortOperation starts true, so Abort or closing the window both abort.
			    dispose();
			}
		    });

	    /** If proceed is pressed, the operation continues */
	    proceed.addActionListener
		(new ActionListener() {
			public
			void actionPerformed(ActionEvent arg0) {
			    abortOperation = false;
			    dispose();
			}
		    });

	    panel.add(back);
	    panel.add(proceed);

	    infoPanel.add(panel, BorderLayout.SOUTH);
            
            return infoPanel;
        }

	/** Specifies whether or the current operation should
	    be aborted
	    @return True if the operation should ends, otherwise false
	*/
	public
	boolean abortOperation(){
	    return abortOperation;
	}

        /** Returns the package list
            @return A list of packages to use
        */
        public
        LinkedList<String> getClassList(){
            // This is the same list passed to the constructor, as shortened by Remove.
            return troubles;
        }
    }

    /** A simple extension of the HTMLEditorKit that also supports links */
    public class CustomHTMLEditorKit extends HTMLEditorKit {

        /** The jump action */
        public static final int JUMP = 0;
    	/** The move action */
    	public static final int MOVE = 1;
    	
        CustomHTMLEditorKit.LinkController myController = new CustomHTMLEditorKit.LinkController();
        
        public void install(JEditorPane c) {
            // super.install is not called, so HTMLEditorKit's own link handler is never added.
            // Hyperlink events come only from myController.
            c.addMouseListener(myController);
            c.addMouseMotionListener(myController);
        }
        
        /** Fires hyperlink events for the links under the mouse */
        public class LinkController extends MouseInputAdapter 
            implements Serializable {
            
            
            /** The current url */
            URL currentUrl = null;
            
            /** Handles the click event and launches the URL */
            public void mousePressed(MouseEvent e){
                if(e == null)
                    return;

                // The cast assumes this listener is attached only to JEditorPane instances.
                JEditorPane pane = (JEditorPane)e.getSource();
                // Don't edit or access noneditable editors
                if (pane != null && !pane.isEditable()){
                    // viewToModel returns -1 when the point maps to no text position, which the
                    // check below skips.
                    int pos = pane.viewToModel(new Point(e.getX(), e.getY()));
               	
               	
                    if (pos >= 0) {
                        activateLink(pos, pane, JUMP);
                    }
                }
           	
            }
		
            /** Handles the moved event and updates the cursor over links */
            public void mouseMoved(MouseEvent e){
                if(e == null)
                    return;

                JEditorPane pane = (JEditorPane)e.getSource();

               	
                // Don't edit or access noneditable editors
                if (pane != null && !pane.isEditable()){
                    int pos = pane.viewToModel(new Point(e.getX(), e.getY()));
               	
                    if (pos >= 0) {
                        activateLink(pos, pane, MOVE);
                    }
                }
           	
            }

            /** Tries to activate a link
             * @param pos the position of the cursor
             * @param pane the text pane
             * @param action What kind of action was invoked */
            protected void activateLink(int pos, JEditorPane pane, int action) {
                if (!(pane.getDocument() instanceof HTMLDocument)) {
                    return;
                }
                HTMLDocument doc = (HTMLDocument)pane.getDocument();
		
                javax.swing.text.Element e = doc.getCharacterElement(pos);
                AttributeSet a = e.getAttributes();
                // A link is found through the A tag attribute of the character element under the
                // cursor. Text outside a link gives a null href.
                AttributeSet anchor = (AttributeSet)a.getAttribute(HTML.Tag.A);
                String href = (anchor != null) ?  
                    (String)anchor.getAttribute(HTML.Attribute.HREF) : null;
		
                // True if the current link should be exited
                boolean toFire = false;
                // The user wants to move
                if(href != null) {
                    URL target = null;
                    try {
                        // A relative href is resolved against the document base. A malformed URL
                        // leaves target null, and the ACTIVATED event below is still fired,
                        // carrying href as its description.
                        target = new URL(doc.getBase(), href);
                    } catch (MalformedURLException m) {
                        target = null;
                    }
			
                    HyperlinkEvent linkEvent;
                    // ENTERED fires only when the URL changes, so moving within one link fires it
                    // once.
                    if((action == MOVE) && target != null && !target.equals(currentUrl)) {
                        linkEvent = new HyperlinkEvent(pane, 
                                                       HyperlinkEvent.
                                                       EventType.ENTERED, 
                                                       target, 
                                                       href);
			
                        currentUrl = target;
			
                        //Update cursor
                        descriptionFrame.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    } else
                        // or click
                        if(action == JUMP ) {
                            // A click fires ACTIVATED and then EXITED, and currentUrl is cleared.
                            // The next move over the same link therefore fires ENTERED again.
                            linkEvent = new HyperlinkEvent(pane, 
                                                           HyperlinkEvent.EventType.ACTIVATED, 
                                                           target, 
                                                           href);
				
                            toFire = true;
				
                            //Update cursor
                            descriptionFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                        else
                            // move but inside the same URL
                            return;

                    // Fire the link
                    pane.fireHyperlinkUpdate(linkEvent);
                } else if(currentUrl != null) {
                    // Leaving a link, by moving or clicking off it, fires a single EXITED for the
                    // remembered URL.
                    toFire = true;
                }
		
                if(toFire) {    
                    // Links are exited
                    pane.fireHyperlinkUpdate
                        (new HyperlinkEvent(pane, 
                                            HyperlinkEvent.EventType.EXITED, 
                                            currentUrl, null));
                    currentUrl = null;
		    
                    //Update cursor
                    descriptionFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
		    
        }
        
    }
}
