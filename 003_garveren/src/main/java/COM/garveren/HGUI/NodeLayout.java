/*
 * Computes screen positions for every node of a network model, either with the external Graphviz
 * dot program or with an internal layered tree layout. The layoutNodes methods first clear the
 * stored link control points, then run one layout and pass the model to
 * GarverenNetworkFrame.flipNet. The tree layout wraps each node in a NodeHolder, links all
 * top-level holders under one synthetic root, and gives each holder a level. It then places
 * subtrees left to right using the static per-level arrays levelWidth and levelHeight, which every
 * tree layout run resizes and resets. The dot path writes the graph to the dot process and reads
 * node positions and edge splines back from its output.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Vector;

public class NodeLayout {

  /**
   * Horizontal gap between neighbouring holders on a level, and vertical gap between levels.
   */
  static int hgap = 20;
  static int vgap = 20;
  
  /**
   * Default node box, used when a node has no usable size of its own; useDot also uses NODE_WIDTH
   * as its unit of scale.
   */
  private static final int NODE_HEIGHT = 40;
  private static final int NODE_WIDTH = 80;
  
  /**
   * Indexed by holder level: levelWidth holds the rightmost x used so far on that level, and
   * levelHeight holds the largest y given to a node there.
   */
  static int []levelWidth;
  static int []levelHeight;

  /** Layered top down tree layout. */
  public static final int TREE_LAYOUT = 0;
  /** The graphviz dot layout. */
  public static final int DOT_LAYOUT = 1;
  
  /**
   * Clears the control points and link mode of every parent-to-child link before laying out, so no
   * old routing survives the new positions. Links from nodes that have a master are cleared
   * through their instance.
   */
  public static void layoutNodes(NetworkModel model) throws ExceptionGarveren {
    
    NodeList nodes = model.getNodes();
    for(int i = 0; i < nodes.size(); i++) {
      Node node = (Node) nodes.get(i);
      NodeList children = node.getChildren();
      
      for(int j = 0; j < children.size(); j++) {
        Node child = (Node) children.get(j);
        String childName = child.getName();
        
        if(node.getMaster() != null) {
          String nodeName = node.getName();
          GarverenGUIUtils.setLinkControlPointsInstance(node.getInstance(), nodeName, childName, null);
          GarverenGUIUtils.setLinkModeInstance(node.getInstance(), nodeName, childName, null);
        } else {
          GarverenGUIUtils.setLinkControlPoints(node, childName, null);
          GarverenGUIUtils.setLinkMode(node, childName, null);
        }
      }
    }
    layoutNodes(model, Garveren.mainFrame.preferences.layout_mode == DOT_LAYOUT ? TREE_LAYOUT : DOT_LAYOUT);         
  }
  
  /**
   * If dot fails for any reason, the error is shown and the tree layout is tried instead, with a
   * second error if that also fails. A mode that matches neither constant places nothing, but
   * flipNet still runs.
   */
  public static void layoutNodes(NetworkModel model, int mode) throws ExceptionGarveren {
    switch(mode) {
    case DOT_LAYOUT:
      try {
        useDot(model);
      }
      catch(Exception e) {
        new GarverenGUIError(
          GarverenGUIConstants.get("str_unable_to_complete_graph_layout_using_dot_lb") +
          e.getMessage() +
          GarverenGUIConstants.get("str_lb_trying_internal_layout_algorithm"));
        try {
          treeLayout(model);
        } 
        catch (Exception e2) {
          new GarverenGUIError(
            GarverenGUIConstants.get("str_unable_to_perform_any_graph_layout"));
        }
      }
      break;
    case TREE_LAYOUT:
      treeLayout(model);
      break;
    }
    GarverenNetworkFrame.flipNet(model);
  }
  
  /**
   * Builds the holder forest, computes the depth, sets the levels, places the holders, then clears
   * the user data again and shifts the result with alignNet.
   */
  public static void treeLayout(NetworkModel model) throws ExceptionGarveren {
    Vector rootNodes = new Vector();
    NodeList nodes = model.getNodes();
    //reset user data
    // While the layout runs, the user data of each node holds its NodeHolder.
    for(int i = 0; i < nodes.size(); i++) {
      Node node = (Node) nodes.get(i);
      node.setUserData(null);

    }
    //Every node not reached from an earlier root becomes a root
    for(int i = 0; i < nodes.size(); i++) {
      Node node = (Node) nodes.get(i);
      
      if(node.getUserData() == null) {
        NodeHolder nh = new NodeHolder(node);
        nh.setRoot(true);
        rootNodes.add(nh);
      }
    }
    
      // Only holders that are still marked as root become children of the synthetic root. A holder
      // first made as a root but later reached as another node's child has had its root flag
      // cleared, so it hangs only under that parent.
      NodeHolder root = new NodeHolder(rootNodes);
      
      // getDepth counts the synthetic root as well, so the result is at least 1 and the arrays
      // below are always reallocated to depth entries.
      int depth = getDepth(root);

      if(levelWidth == null || depth != 0) {
        levelWidth = new int[depth];
        levelHeight = new int[depth];
      }

      //OK, we got the tree depth, lets link nodes closer to the bottom
      root.optimize();
      
      //Reset level array
      for(int j = 0; j < depth; j++) {
        // Each level starts at NODE_WIDTH (80), so the first holder placed on any level starts at
        // x = 80 + hgap = 100.
        levelWidth[j] = NODE_WIDTH;
        levelHeight[j] = 0;
      }
      //Layout the tree
      layoutTree(root, 0, 0);      

    for(int i = 0; i < nodes.size(); i++) {
      Node node = (Node) nodes.get(i);
      node.setUserData(null);
    }
    alignNet(model);
  }
  
  /**
   * Counts levels along owned children only, meaning children whose parent link points back to
   * this holder. A leaf returns 1, so root → A → B gives 3.
   */
  public static int getDepth(NodeHolder holder) throws ExceptionGarveren {
    int depth = 0;
    Vector children = holder.getChildren();
    if(children == null || children.size() == 0) {
      return 1;
    } else {
      for(int i = 0; i < children.size(); i++) {
        NodeHolder childHolder = (NodeHolder) children.get(i);

        if(!childHolder.hasParent(holder)) {
          continue;
        }
        depth = Math.max(depth, getDepth(childHolder));
      }
    }
    return depth + 1;
  }

  /**
   * Lays out the subtree below the given holder.
   * @param master The holder whose subtree is placed.
   * @param x The proposed minimum x; the position actually used is taken from the width already used on the holder's level.
   * @param y The y position of the holder.
   * @return The rightmost x reached by the subtree.
   * @throws ExceptionGarveren
   */
  public static int layoutTree(NodeHolder master, int x, int y) throws ExceptionGarveren {
    // levelWidth decides the start position: a level whose width is 180 puts its next holder at
    // 180 + 20 = 200, and that holder's right edge becomes the new width.
    int xpos = 0;
    int ypos = 0;
    if(levelWidth[master.getLevel()] > 0)
      xpos = levelWidth[master.getLevel()] + hgap;
    
    if(x < xpos)
      x = xpos;
    
    if(xpos == 0)
      x = 0;
    
    ypos = y;
    x = xpos;
    int mw = master.getSize().width;
    int max = mw + x;
    Vector children = master.getChildren();
    
    boolean hasChildren = children != null && children.size() > 0;
    // A holder with no children takes the next free slot on its level, and the level width moves
    // to its right edge.
    if(!hasChildren) {
      //leaf.. set position
      updateLevelWidth(master.getLevel(), max);
      master.setPosition(new Point(x, ypos));
      return max;
    } else {
      int yp = y + vgap + NODE_HEIGHT;
      xpos = x;
      
      // Children are placed at y = 100 × level, so their height depends on their level and not on
      // the parent's y.
      levelHeight[master.getLevel()] = Math.max(levelHeight[master.getLevel()], y);
      
      yp = levelHeight[master.getLevel()] + vgap + NODE_HEIGHT;
      
      
      hasChildren = false;
      // Children owned through another parent are skipped, so each holder is placed exactly once.
      for(int i = 0; i < master.getChildren().size(); i++) {
        NodeHolder nh = master.getChildren().get(i);
        if(!nh.hasParent(master)) {
          continue;
        }
        max = Math.max(max, layoutTree(nh, x, 100 * nh.getLevel()));
        
        int center = (max - (x + nh.getSize().width)) / 2;
        x = center + nh.getSize().width + hgap;
        
        hasChildren = true;
      }
      if(!hasChildren) {
        //no child placed below this holder.. set position as leaf
        updateLevelWidth(master.getLevel(), max);
        master.setPosition(new Point(x, ypos));
        return max;
      } else {
        //setup position
        int center = getSubTreeCenter(master);
        center -= master.getSize().width / 2;
        if(center < xpos) {
          translate(master, xpos - center, master.getLevel());
          
          master.setPosition(new Point(xpos, ypos));
          updateLevelWidth(master.getLevel(), xpos + master.getSize().width);
        } else {
          master.setPosition(new Point(center, ypos));
          updateLevelWidth(master.getLevel(), center + master.getSize().width);  
        }
      }
      return max;
    }
  }
  
  private static void updateLevelWidth(int level, int max) {
    levelWidth[level] = max;
  }
  
  /**
   * Returns the midpoint between the left edge of the leftmost owned child and the right edge of
   * the rightmost one. If no child is owned, it returns the holder's own centre.
   */
  public static int getSubTreeCenter(NodeHolder master) throws ExceptionGarveren {
    Vector children = master.getChildren();
    if(children == null) {
      return master.getPosition().x + master.getSize().width / 2 ;
    }
    
    boolean fail = false;
    Iterator it = children.iterator();
    while(it.hasNext()) {
      NodeHolder nh = (NodeHolder) it.next();
      if(nh.hasParent(master)) {
        fail = true;
        break;
      }
    }
    
    if(!fail) {
      return master.getPosition().x + master.getSize().width / 2 ;
    }
    
    int min = 10000000;
    int max = 0;
    for(int i = 0; i < children.size(); i++) {
      NodeHolder child = (NodeHolder) children.get(i);
      
      if(!child.hasParent(master))
      continue;
      
      Point childPos = child.getPosition();
      min = Math.min(min, childPos.x);
      max = Math.max(max, childPos.x + child.getSize().width);
    }
    return min + (max - min) / 2;
  }
  
  /**
   * Moves the holder and every owned descendant right by x, one level deeper per step. Each
   * level's width becomes the moved right edge plus hgap, so later holders on that level start
   * after the shifted subtree.
   */
  public static void translate(NodeHolder master, int x, int level) throws ExceptionGarveren {
    Point pos = master.getPosition();
    master.setPosition(new Point(pos.x + x, pos.y));
    updateLevelWidth(level, pos.x+x+master.getSize().width + hgap);
    Vector children = master.getChildren();
    if(children == null || children.size() == 0) {
      return;
    }
    
    for(int i = 0; i < children.size(); i++) {
      NodeHolder child = (NodeHolder) children.get(i);
      
      if(!child.hasParent(master))
        continue;
      translate(child, x, level + 1);
    }
  }
  
  /**
   * minx starts at 0, so a node at x = −50 gives minx = −130 and is moved to 80, while layouts
   * with no x below 80 keep their x. y is mirrored about maxy: nodes at y 100 and 200 give maxy
   * 240 and end at 140 and 40.
   */
  public static void alignNet(NetworkModel model) throws ExceptionGarveren {
    int minx = 0;
    int maxy = 0;
    NodeList nodes = model.getNodes();
    for(int i = 0; i < nodes.size(); i++) {
      Node node = (Node) nodes.get(i);
      minx = Math.min(minx, (int) node.getPosition().getX() - NODE_WIDTH);
      maxy = Math.max(maxy, (int) node.getPosition().getY() + NODE_HEIGHT);
    }
    
    for(int i = 0; i < nodes.size(); i++) {
      Node node = (Node) nodes.get(i);
      node.setPosition(new Point((int) node.getPosition().getX() - minx, -((int) node.getPosition().getY() - maxy)));
    }
  }
  
  /**
   * Wraps one node during the tree layout, or with a null node acts as the synthetic root or as a
   * placeholder between levels. parent marks the one holder that owns this holder for placement,
   * even when several holders list it as a child.
   */
  private static class NodeHolder {
    Node node;
    boolean root;
    Vector<NodeHolder> children;
    NodeHolder parent;
    int level = 0;
    Point position;
    
    /**
     * Recursively wraps the whole reachable subgraph. The node's user data is set before its
     * children are visited, so a node reached again reuses its existing holder instead of getting
     * a second one. Children found this way lose their root flag.
     */
    public NodeHolder(Node node) throws ExceptionGarveren {
      this.node = node;
      
      //Set the user data of the node to be self, later we will use it to access
      //the holder object.
      node.setUserData(this);
      children = new Vector<NodeHolder>();
      
      NodeList childNodes = node.getChildren();
      
      addChildInstances(node, childNodes);
      
      for(int i = 0; i < childNodes.size(); i++) {
        Node child = (Node) childNodes.get(i);
        NodeHolder childHolder;
        if(child.getUserData() == null) {
          childHolder = new NodeHolder(child);
        } else {
          childHolder = (NodeHolder) child.getUserData();
        }
        childHolder.setRoot(false);
        children.add(childHolder);
      }
    }
    
    /**
     * Makes each instance node in the same home that has an input bound to this node count as a
     * child, together with that instance's outputs. The search stops at the first matching input
     * of each instance, and an instance already in the list is not added again.
     */
    void addChildInstances(Node node, NodeList childNodes) throws ExceptionGarveren {
      NodeList nodes = node.getHome().getNodes();
      for(int j = 0; j < nodes.size(); ++j) {
        Node other = nodes.get(j);
        if(other instanceof InstanceNode) {
          InstanceNode in = (InstanceNode) other;
          NodeList inputs = in.getInstanceClass().getInputs();

          for(int k = 0; k < inputs.size(); ++k) {
            Node k2 = inputs.get(k);
            Node parent = in.getInput(k2);
            if(parent != null) {
              if(node == parent) {
                if(!childNodes.contains(in)) {
                  childNodes.add(in);
                  childNodes.addAll(in.getOutputs());
                }
                break;
              }
            }
          }          
        }
      }
    }

    /**
     * Collects, without duplicates, the children of each output of the instance and every other
     * instance node that has an output as one of its inputs.
     */
    NodeList getChildren(InstanceNode master) throws ExceptionGarveren {
      NodeList children = new NodeList();
      NodeList nodes = master.getHome().getNodes();
      NodeList outputs = master.getOutputs();
      for(int i = 0; i < outputs.size(); ++i) {
        Node output = outputs.get(i);
        NodeList ol = output.getChildren();
        for(int j = 0; j < ol.size(); ++j) {
          Node child = ol.get(j);
          if(!children.contains(child)) {
            children.add(child);
          }
        }
        for(int j = 0; j < nodes.size(); ++j) {
          Node other = nodes.get(j);
          if(other != master && (other instanceof InstanceNode)) {
            InstanceNode in = (InstanceNode) other;
            NodeList inputs = in.getInstanceClass().getInputs();
            for(int k = 0; k < inputs.size(); ++k) {
              Node k2 = inputs.get(k);
              Node parent = in.getInput(k2);
              if(parent != null) {
                if(output == parent) {
                  if(!children.contains(in)) {
                    children.add(in);
                    break;
                  }
                }
              }
            }
          }
        }
      }      
      return children;
    }

    /**
     * Size comes from the node's HR_NodeSize attribute in the form "(w,h)", else from the home's
     * node size. A home size below 20 in either dimension, or any exception, falls back to 80×40,
     * and a holder with no node is 5×5.
     */
    public Dimension getSize() {
      if(node == null)
        return new Dimension(5,5);

      try {
        String nodeSizeString = node.getAttribute("HR_NodeSize");
        if(nodeSizeString != null) {
          return new Dimension(
              (int) GarverenGUIUtils.parseDouble(nodeSizeString, "(", ","), 
            (int)GarverenGUIUtils.parseDouble(nodeSizeString, ",", ")"));
        }
        
        Point2D nodeSize = node.getHome().getNodeSize();
        if(nodeSize.getX() < 20 || nodeSize.getY() < 20) {
          return new Dimension(NODE_WIDTH, NODE_HEIGHT);
        } else {
          return new Dimension((int) nodeSize.getX(), (int) nodeSize.getY());
        }
      } catch(Exception ex) {
        return new Dimension(NODE_WIDTH, NODE_HEIGHT);        
      }
    }
    
    /**
     * Real nodes keep their position in the model. Placeholder holders keep their own copy, and
     * the root always reports (0,0) because its position is never stored.
     */
    public Point getPosition() throws ExceptionGarveren {
      if(node != null) {
        Point2D pos = node.getPosition();
        return new Point((int) pos.getX(), (int) pos.getY());
      }
      
      if(!isRoot() && position != null) {        
        return (Point) position.clone();
      }
      return new Point(0,0);      
    }
    
    public void setPosition(Point position) throws ExceptionGarveren {
      if(node != null) {
        levelHeight[level] = Math.max(levelHeight[level], position.y);
        node.setPosition(position);
      } else {
        if(!isRoot())
          this.position = (Point) position.clone();
      }
    }
    
    public Vector<NodeHolder> getChildren() {
      return children;
    }
    
    public String toString() {
      try {
        if(isRoot()) {
          return "ROOT";
        } else if(node == null) {
          return "TEMP";
        }
        return node.getName();
      } catch(Exception ex) {
        return "NO NAME";
      }
    }
    
    public NodeHolder(int level, NodeHolder child) {
      node = null;
      root = false;
      children = new Vector<NodeHolder>();
      children.add(child);
      this.level = level;
    }
    
    public NodeHolder(Vector<NodeHolder> nodes) {
      node = null;
      root = true;
      children = new Vector<NodeHolder>();
      level = 0;
      for(NodeHolder nh : nodes) {
        if(nh.isRoot()) {
          nh.setRoot(false);
          children.add(nh);
          nh.setParent(this, level + 1);
        }        
      }
    }

    public void setRoot(boolean root) {
      this.root = root;
    }
    
    public boolean isRoot() {
      return root;
    }

    public void setParent(NodeHolder parent) {
      this.parent = parent;
    }
    
    /**
     * Only raises a holder's level, so a node reachable by several paths ends up at its deepest
     * level and is owned by the parent on that path. For example, a node reached at levels 2 and 4
     * keeps level 4. The new level is passed on to all children.
     */
    public void setParent(NodeHolder parent, int level) {
      if(level <= this.level)
        return;
      this.parent = parent;
      this.level = level;
      for(NodeHolder child : children) {
        child.setParent(this, level + 1);
      }
    }
    
    /**
     * True when the given holder is this holder's owning parent.
     */
    public boolean hasParent(NodeHolder child) {
      return this.parent == child;
    }
    
    /**
     * Children are handled first, so each holder's new level is based on levels its children have
     * already settled.
     */
    public void optimize() {
      for(NodeHolder child : children) {
        if(!child.hasParent(this)) {
          continue;
        }
        child.optimize();
      }
      int startLevel = level;
      int lowestLevel = getOptimalLevel();
      level = lowestLevel;
    }
    
    /**
     * A holder with no children keeps its level; otherwise it returns one less than its lowest
     * child result. For example, children at 3 and 5 give 2.
     */
    private int getOptimalLevel() {
      int ll = Integer.MAX_VALUE;
      for(NodeHolder child : children) {
        ll = Math.min(ll, child.getOptimalLevel() - 1);
      }      
      if(ll == Integer.MAX_VALUE)
        return level;
      return ll;
    }
    
    /**
     * Builds a chain of `levels` placeholder holders above the child, each one level higher, and
     * returns the top one. For example, a child at level 5 with levels 3 gets placeholders at 4, 3
     * and 2, and the one at level 2 is returned.
     */
    private NodeHolder createIntermediateNodes(NodeHolder child, int levels, boolean setParent) {
      NodeHolder parent = new NodeHolder(child.getLevel() - 1, child);
      if(setParent)
        child.setParent(parent);
      for(int i = 0; i < levels - 1; i++) {
        NodeHolder grandParent = new NodeHolder(parent.getLevel() - 1, parent);
        parent.setParent(grandParent);
        parent = grandParent;
      }
      return parent;
    }
    
    public int getLevel() {
      return level;
    }
    
    public void setLevel(int level) {
      this.level = level;
    }
    
    /**
     * For a placeholder child, follows first children down to the next real node, collecting each
     * placeholder position as "(x, y) ". It then stores the result as the control points of the
     * link from this node to that node, with link mode "1". Real children are handled recursively
     * instead.
     */
    public void createLinks() {
      for(NodeHolder child : children) {
        if(child.node == null && !child.isRoot()) {
          try {
            String controlPoints = "";

            NodeHolder nh = child;
            
            while(nh.node == null) {
              Point pos = nh.getPosition();
              controlPoints = controlPoints + "(" + (int) pos.getX() + ", "
                  + (int) pos.getY() + ") ";
              nh = (NodeHolder) nh.getChildren().get(0);
            }
            
              GarverenGUIUtils.setLinkControlPoints(node, nh.node.getName(), controlPoints);
              GarverenGUIUtils.setLinkMode(node, nh.node.getName(), "1");
          } catch(Exception e) {
            e.printStackTrace();
          }
        } else {
          child.createLinks();
        }
      }
    }
  }

  /**
   * Starts the program at the configured dot location and writes a digraph to its standard input.
   * Closing the writer ends the input, and only then is the output parsed. Any text on the error
   * stream afterwards is thrown as an ExceptionGarveren, which layoutNodes turns into the
   * tree-layout fallback.
   */
  private static void useDot(NetworkModel model) throws Exception {
    double w, h;
    int i, j;
    String oname;

    NodeList nodes = model.getNodes();

    Process p = Runtime.getRuntime().exec(Garveren.mainFrame.preferences.dot_location);
    PrintWriter pw = new PrintWriter(new OutputStreamWriter(p.getOutputStream()));
    try {
    pw.println("digraph temp {");
    double maxWidth = 1.0;
    double maxHeight = 1.0;
    for(i = 0; i < nodes.size(); i++) {
      Node node = (Node) nodes.get(i);

      String nodeSize = node.getAttribute("HR_NodeSize");
      if(nodeSize != null) {
        // Sizes are given in units of NODE_WIDTH, so an HR_NodeSize of "(160,40)" gives width 2.0
        // and height 0.5. Without that attribute, each value is at least 0.5.
        w = GarverenGUIUtils.parseDouble(nodeSize, "(", ",")/NODE_WIDTH;
        h = GarverenGUIUtils.parseDouble(nodeSize, ",", ")")/NODE_WIDTH;
      } else {
        w = Math.max(model.getNodeSize().getX()/NODE_WIDTH, 0.5);
        h = Math.max(model.getNodeSize().getY()/NODE_WIDTH, 0.5);
      }
      
      pw.println("  " + node.getName() + " [pos=\"0, 0\", " +
          "width=\""+w+"\", " +
          "height=\""+h+"\"];");
    }
    for(i = 0; i < nodes.size(); i++) {
      Node origin = (Node) nodes.get(i);
      oname = origin.getName();

      NodeList children = origin.getChildren();
      for(j = 0; j < children.size(); j++) {
        Node child = (Node) children.get(j);
        pw.println("  " + oname + " -> " + child.getName() + ";");        
      }
    }
    pw.println("}\n");
    pw.close();

    parseDot(model, p.getInputStream());
    
    BufferedReader br = new BufferedReader(new InputStreamReader(
        p.getErrorStream()));
    String line = br.readLine();
    String buf = "";
    
    for(; line != null; line = br.readLine())
      buf += line;

    if(buf.length() > 0)
      throw new ExceptionGarveren(GarverenGUIConstants.get("str_dot_returned_lb") + buf);
    } finally {
      pw.close();
      p.destroy();
      p.getInputStream().close();
      p.getErrorStream().close();
    }
  }

  /**
   * Reads dot's annotated output in two passes: node lines until the first line containing "->" or
   * "}", then edge lines until "}". Lines ending in a backslash are joined with the next line
   * before parsing.
   */
  public static void parseDot(NetworkModel model, InputStream in)
      throws ExceptionGarveren, IOException, FileNotFoundException {
    int i;
    String name;

    BufferedReader br = new BufferedReader(new InputStreamReader(in));
    String line = br.readLine();
    boolean start = false;

    // skip past the graph attribute line
    while((line != null) && !start) {
      if(line.indexOf("graph [") > 0) {
        start = true;
      }
      line = br.readLine();
    }

    start = true;
    while((line != null) && start) {
      line = line.trim();

      while(line.endsWith("\\")) {
        line = line.substring(0, line.length() - 1) + br.readLine();
        line = line.trim();
      }
      i = line.indexOf("\"");
      // The node name is the text before the first space, and its position is the quoted "x,y"
      // pair that follows.
      name = line.substring(0, line.indexOf(" "));

      String pos = line.substring(i + 1, line.indexOf("\"", i + 1));

      Node selectedNode = model.getNodeByName(name);
      int c = pos.indexOf(",");
      selectedNode.setPosition(new Point2D.Double(Double.parseDouble(pos
          .substring(0, c)), Double.parseDouble(pos.substring(c + 1))));
      line = br.readLine();
      start = line != null && line.indexOf("->") < 0 && line.indexOf("}") < 0;
    }

    String label, origin, destination;
    start = false;
    // Extract the spline information
    while((line != null) && !start) {
      if(line == null || line.indexOf("}") >= 0) {
        start = true;

        break;

      }
      line = line.trim();
      while(line.endsWith("\\")) {
        line = line.substring(0, line.length() - 1) + br.readLine();
        line = line.trim();        
      }
      i = line.indexOf(" -> ");
      origin = line.substring(0, i);
      destination = line.substring(i + 4, line.indexOf(" ", i + 4));

      i = line.indexOf("\"");
      // Skips the opening quote and the two characters after it, then drops text up to the second
      // space. What remains is the list of spline points.
      label = line.substring(i + 3, line.indexOf("\"", i + 2));
      int start2 = label.indexOf(" ", label.indexOf(" ") + 1);
      String controlPoints = label.substring(start2).trim();

      // Turns space-separated points into bracketed pairs, so "a,b c,d" becomes "(a,b) (c,d)".
      String controlPointsString = "(";
      int j = controlPoints.indexOf(" ");
      while(j > 0) {
        controlPointsString += controlPoints.substring(0, j) + ")";
        controlPoints = controlPoints.substring(j + 1);
        j = controlPoints.indexOf(" ");
        controlPointsString += " (";
      }
      controlPointsString += controlPoints + ")";

      Node originNode = model.getNodeByName(origin);
      GarverenGUIUtils.setLinkControlPoints(originNode, destination, controlPointsString);
      GarverenGUIUtils.setLinkMode(originNode, destination, "1");
      line = br.readLine();
    }
  }

  /**
   * Loads a domain from the first argument, or from test.hkb when there is none, and saves it as
   * layed.net.
   */
  public static void main(String[] args) {
    try {
      Domain dom = null;
      if(args.length == 0) {
        dom = new Domain("test.hkb");
      } else {
        dom = new Domain(args[0]);
      }
      dom.saveAsNet("layed.net");
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

}
