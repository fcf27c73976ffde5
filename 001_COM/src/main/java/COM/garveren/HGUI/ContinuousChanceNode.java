package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.util.Iterator;

/**
 * 
 * Instances of <i>ContinuousChanceNode</i> represent continuous <i>chance nodes</i> drawn in
 * network panels. The shape representing this kind of nodes will be an oval. ContinuousChanceNode
 * extends the class <i>ChanceNode</i>.
 * 
 * 
 */
public class ContinuousChanceNode extends ChanceNode {
  /** Distance between the outer oval and the inner oval. */
  private static final int INNER_OVAL_DIST = 3;

  /**
   * Make a <i>ContinuousChanceNode</i> instance with an empty id.
   * 
   * @param panel
   *            The network panel that this ContinuousChanceNode should belong to.
   * @param position
   *            Top left corner of the rectangle in which the node is drawn (in NetworkPanel
   *            coordinates).
   * @param name
   *            The name of the node.
   * @exception ExceptionGarveren
   *                Thrown if the name is not unique.
   */
  public ContinuousChanceNode(NetworkPanel panel, Point position, String name)
      throws ExceptionGarveren {
    // Same as the four-argument constructor, with an empty id.
    super(panel, position, name, "");
    // initialize() runs after super so that home, name, label and center are already set when the
    // API node is created.
    initialize();
  }

  /**
   * Make a <i>ContinuousChanceNode</i> instance.
   * 
   * @param panel
   *            The network panel that this ContinuousChanceNode should belong to.
   * @param position
   *            Top left corner of the rectangle in which the node is drawn (in NetworkPanel
   *            coordinates).
   * @param name
   *            The name of the node.
   * @param id
   *            The id of the node.
   * @exception ExceptionGarveren
   *                Thrown if the id or name is not unique.
   */
  public ContinuousChanceNode(NetworkPanel panel, Point position, String name, String id)
      throws ExceptionGarveren {
    super(panel, position, name, id);
    initialize();
  }

  /**
   * Initialize this ContinuousChanceNode as a copy of a given node.
   * 
   * @param c
   *            Node to be copied.
   */
  public ContinuousChanceNode(Node c) {
    super(c);
    // Type 2 is the value every constructor in this class assigns.
    type = 2;
  }

  /**
   * Constructs a new ContinuousChanceNode instance while reading a network from file.
   * 
   * @param panel
   *            the network panel in which to create this new node
   * @param name
   *            the name of this node
   * @param id
   *            the id of this node
   */
  public ContinuousChanceNode(NetworkPanel panel, String name, String id) {
    super(panel, name, id);
    // Unlike the other constructors, this one neither creates an API node nor calls updateColor().
    colorAttribute = "HR_Color_ContinuousChance";
    type = 2;
    // The ellipse fills the width × height box centred on center, e.g. center (100,50) with 80×40
    // gives frame (60,30,80,40).
    this.shape = new Ellipse2D.Float();
    ((Ellipse2D) shape).setFrame(center.x - width / 2.0, center.y - height / 2.0, width, height);
  }

  /**
   * Constructs a new continuous chance node for the project, corresponding to a COM.garveren.HAPI.ContinuousChanceNode object.
   * 
   * @param panel
   *            the network panel in which to create this new node
   * @param node
   *            the existing continuous chance node to create a new node for
   */
  public ContinuousChanceNode(NetworkPanel panel, COM.garveren.HAPI.ContinuousChanceNode node) {
    super(panel, node);
    colorAttribute = "HR_Color_ContinuousChance";
    type = 2;
    this.shape = new Ellipse2D.Float();
    ((Ellipse2D) shape).setFrame(center.x - width / 2.0, center.y - height / 2.0, width, height);
    updateColor();
  }

  /**
   * Initializes this ContinuousChanceNode.
   * 
   * @throws COM.garveren.HAPI.ExceptionGarveren
   *             if the id is not unique
   */
  private void initialize() throws ExceptionGarveren {
    colorAttribute = "HR_Color_ContinuousChance";
    // The API node is created in home before storePosition() and before name and label are pushed
    // to it.
    setAPINode(new COM.garveren.HAPI.ContinuousChanceNode(home));
    storePosition();
    getAPINode().setName(name);
    getAPINode().setLabel(label);
    updateColor();
    type = 2;
    this.shape = new Ellipse2D.Float();
    ((Ellipse2D) shape).setFrame(center.x - width / 2.0, center.y - height / 2.0, width, height);
  }

  /**
   * Attempts to copy the table of <i>node</i> to this nodes API nodes table.
   * 
   * @param node
   *            the continuous chance node to load the content from
   */
  protected void copyTableFrom(ContinuousChanceNode node) {
    try {
      // A failed update is reported through cantCopyTable() rather than thrown.
      getAPINode().getTable().update(node.getAPINode().getTable());
    } catch (ExceptionGarveren e) {
      cantCopyTable();
    }
  }

  /**
   * Returns a list of all continuous parents for this node.
   */
  protected NodeList getContinuousParents() {
    NodeList continuousParents = new NodeList();

    // Scans every link in the panel. A parent is added once for each link from it to this node.
    Iterator<Link> iterator = panel.linkList.iterator();
    Link link;
    while (iterator.hasNext()) {
      link = iterator.next();
      if (link.child.equals(this) && (link.parent.isContinuousChance())) {
        continuousParents.add(link.parent.getAPINode());
      }
    }

    return continuousParents;
  }

  /**
   * Returns the number of continuous parents.
   * 
   * @return the number of continuous parents
   */
  protected int numberOfContinuousParents() {
    int count = 0;
    Iterator<Node> iterator = getParents().iterator();
    Node node;
    while (iterator.hasNext()) {
      node = iterator.next();
      if (node.isContinuousChance()) {
        count++;
      }
    }
    return count;
  }

  /** Draw this ContinuousChanceNode element. */
  public void paint(Graphics2D graphics) {
    super.paint(graphics);
    // The base shape is always painted, but the inner oval and info field are drawn only in node
    // view.
    if (!nodeView) {
      return;
    }
    if (!selected) {
      // The inner oval is inset by 3 px scaled, e.g. scale 2 gives 6 px per side, so an 80×40 node
      // gets a 68×28 inner oval. It is not drawn while the node is selected.
      int cmpr = (int) Math.rint(INNER_OVAL_DIST * scaleFactor);

      graphics
          .drawOval((int) (center.x - width / 2.0) + cmpr, (int) (center.y - height / 2.0) + cmpr,
              (int) width - 2 * cmpr, (int) height - 2 * cmpr);
    }
    paintInfoField(graphics);
  }

  /**
   * Prints this node on the given <i>Graphics</i> using the given offset.
   * 
   * @throws ExceptionGarveren
   */
  public void print(Graphics g, Point offset) throws ExceptionGarveren {
    // The geometry is computed before super.print(), from the same center, size and scale.
    int cmpr = (int) Math.rint(INNER_OVAL_DIST * scaleFactor);
    int ovalX = (int) (center.x + offset.x - width / 2.0) + cmpr;
    int ovalY = (int) (center.y + offset.y - height / 2.0) + cmpr;
    int ovalEdgeX = (int) width - 2 * cmpr;
    int ovalEdgeY = (int) height - 2 * cmpr;
    super.print(g, offset);

    Graphics2D graphics2D = (Graphics2D) g;
    // Input nodes get a dashed inner oval.
    if (isInput()) {
      graphics2D.setStroke(HStroke.DASH_STROKE);
    } else {
      graphics2D.setStroke(stroke);
    }
    graphics2D.drawOval(ovalX, ovalY, ovalEdgeX, ovalEdgeY);
    // Restores the node's normal stroke so later drawing on g is not dashed.
    graphics2D.setStroke(stroke);
  }
}
