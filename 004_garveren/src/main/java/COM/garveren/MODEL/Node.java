package COM.garveren.MODEL;

import java.awt.Color;
import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;

public abstract class Node implements Serializable {
  protected Network             net;
  protected ArrayList<Node>   parents = new ArrayList<Node>();
  protected ArrayList<Node> children = new ArrayList<Node>();
    
  /**
   The name of this node.
  */
  private String                name;
  private Point nodeSize;
  private String                label;
  private Point                 pos;
  private Color                 color;
  
  /**
   * Name, label, position, color and size stay null until configureNode runs. A null name breaks
   * Network.getNodeByName.
   */
  public Node(Network n) {
     net = n;
  }
  protected void updateFromNode(Node node) {
      // Copies references, not objects.
      configureNode(node.name, node.label, node.pos, node.color, node.nodeSize);
      // The children and parents lists become shared with node, so later edits to either list show
      // in both nodes.
      this.children = node.children;
      this.parents = node.parents;
  }
  
  
  /**
   Sets the name, label, position, color and size of this node.
   
   @param  name
           The new name of the node.
   @param  label
           The new label of the node.
   @param  pos
           The new position of the node.
   @param  color
           The new color of the node.
   @param  nodeSize
           The new size of the node.
  */
  public void configureNode(String name, String label, Point pos, Color color, Point nodeSize) {
      
      this.name = name;
      this.label = label;
      this.pos = pos;
      this.color = color;
      this.nodeSize = nodeSize;
  }
  
  /**
   Returns the model of this node.
  */
  public Network getNetwork() {
    return net;
  }
  
  /**
   Returns the name in parentheses followed by the label
  */
  @Override
  public String toString() {
    // A null name or label prints as "null".
    return "(" + name + ") " + label;
  }

  /**
   Returns the label of this node
  */
  public String getLabel() {
    return label;
  }

  /**
   Returns the name of the node
  */
  public String getName() {
    return name;
  }

  /*
   Returns the position of the node
  */
  public Point getPosition() {
    return pos;
  }
  
  /**
   Returns the color of the node.
  */
  public Color getColor() {
    return color;
  }
  
  public Point getNodeSize()
  {
	  return nodeSize;
  }

    public ArrayList<Node> getChildren()
    {
	return this.children;
    }

    public ArrayList<Node> getParents()
    {
	return this.parents;
    }
}
