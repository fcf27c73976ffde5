package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionTwice;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.LinkedList;

/**
 *
 * This class describes an instance node displayed in a domain tab.
 *
 * Instance nodes contain input and output interface nodes which are only
 * shown when the instance node is expanded.
 *
 * <p>
 */
public class InstanceNode extends Node
{
   private Domain instance = null;
   // just here to allow for fast access to class fields:
   protected COM.garveren.HAPI.Class instanceOf = null;
   
   //**************************************************************************
   // Fields related to display mode
   //**************************************************************************
   private boolean isCollapsed = true;   
   // these fields are used when the instance node is collapsed
   protected double collapsedWidth;
   protected double collapsedHeight;
   /* retriever method */
   protected boolean isCollapsed()
   {
      return isCollapsed;
   }
   /* retriever method */
   protected boolean isExpanded()
   {
      return !isCollapsed;
   }
   protected int getCollapsedWidth()
   {
      return (int)collapsedWidth;
   }
   protected int getCollapsedHeight()
   {
      return (int)collapsedHeight;
   }
   
   //**************************************************************************
   // Fields related to interface nodes
   //**************************************************************************
   // interface nodes are managed as Node objects
   protected LinkedList<Node> inputs = new LinkedList<Node>();
   protected LinkedList<Node> outputs = new LinkedList<Node>();

   // this field is here to avoid a lot of multiplications when using the
   // graphic mode of scheme drawing
   private double arcSize;
   /* retriever method */
   protected double getArcSize()
   {
      return arcSize;
   }

   //**************************************************************************
   // declare some margin constants also used elsewhere
   //**************************************************************************
   protected static final int OUTER_MARGIN = 10;
   protected static final int INNER_MARGIN = 15;
   protected static final int NODE_DIST = 10;

   public InstanceNode(NetworkPanel pnl, Point pt, COM.garveren.HAPI.Class clas,
                       int timeStamp)
   {
      // name and label are set later
      super(pnl, pt, "", "");

      try
      {
         // retrieve the name of the node
         String name = clas.getName() + "_" + timeStamp;

         if (getAPINode() != null)
         {
            // retrieve the display mode
            String expandedStr = getAPINode().getAttribute("HR_isCollapsed");

            if (expandedStr != null)
            {
               isCollapsed = expandedStr.equals("true");
            }
         }

         initialize(clas, name, label, isCollapsed);
         this.name = name;
      }
      catch (ExceptionGarveren e)
      {
         new GarverenGUIError(e);
      }
   }

   /**
    * Constructor is used in clone.
    */
   public InstanceNode(NetworkPanel pnl, Point pt, COM.garveren.HAPI.Class clas,
                       InstanceNode clone, LinkedList<Node> inputs, LinkedList<Node> outputs,
                       String name, String label, boolean isCollapsed)
   {
      super(pnl, pt, name, label);

      this.cloneOf = clone;

      try
      {
         initialize(clas, name, label, isCollapsed);

         // associate the appropriate input interface nodes with their cloneOf
         // pointer and thereby with their API nodes.
         recordCloneOfInfo(inputs, outputs);
      }
      catch (ExceptionGarveren e)
      {
         new GarverenGUIError(e);
      }
   }

   /**
    * Copy constructor. The name and cloneOf of the copy are set by clone().
    * @param clone the instance node to copy
    */
   public InstanceNode(InstanceNode clone)
   {
      // main part of class is copied to take care of graphical rendering
      super(clone);

      inputs = Node.cloneNodeList(clone.inputs);
      outputs = Node.cloneNodeList(clone.outputs);
      // 5 is the type code given to instance nodes, alongside the codes 1, 2 and 4 that update()
      // uses for interface nodes.
      type = 5;

      // set the editor mode of clone
      isCollapsed = clone.isCollapsed;

      // copy the instantiated class
      instanceOf = clone.instanceOf;

      setResizable(isCollapsed);

      // set the collapsed dimensions before setting the real dimensions
      collapsedWidth = clone.collapsedWidth;
      collapsedHeight = clone.collapsedHeight;

      // copy the interface placement
      interfacePlacement = clone.interfacePlacement;

      try
      {
         // set dimensions and update locations of interface nodes before
         // setting proper location and dimensions of cloned node.
         setDimensionsAndLocations();

         // set the dimensions of the clone
         if (!isCollapsed)
         {
            width = clone.width;
            height = clone.height;
         }

         // set the location of the clone
         x = clone.center.x - width / 2;
         y = clone.center.y - height / 2;
         setDimensionsAndLocations();
      }
      catch (Exception e)
      {
         new GarverenGUIError(e);
      }
   }

   protected void initialize(NetworkPanel pnl, Point pt)
   {
      panel = pnl;
      home = pnl.getHome();
      scaleFactor = pnl.getScaleFactor();
      font = pnl.getNodeFont();
      center = new Point2D.Double(pt.x, pt.y);
      super.setSizeFromAttribute();
      drawText = height >= minHeightForText && width >= minWidthForText;

      // the top left coordinates of the node
      x = center.x - width / 2;
      y = center.y - height / 2;

      // size of bounding box = size of node
      boundingBox = new BoundingBox(x, y, width, height);

      setStroke();

      checkLocation();
   }

   public InstanceNode(NetworkPanel pnl,
                       COM.garveren.HAPI.InstanceNode apiNode)
   {
      super(pnl, apiNode);
      try
      {
         // store the instantiated class in a field
         instanceOf = apiNode.getInstanceClass();

         // create the interface nodes (1: inputs, 2: outputs)
         inputs = createInterfaceNodes(instanceOf.getInputs(),
                                       1);
         outputs = createInterfaceNodes(apiNode.getOutputs(),
                                        2);

         // HR_Input_Order and HR_Output_Order hold tab-terminated interface node names, which are
         // applied after the nodes are created.
         setInterfaceOrdering(apiNode.getAttribute("HR_Input_Order"),
                              true);
         setInterfaceOrdering(apiNode.getAttribute("HR_Output_Order"),
                              false);
      }
      catch (Exception e)
      {
         new GarverenGUIError(e);
      }

      type = 5;

      // The size read by the superclass becomes the collapsed size, and width and height are
      // replaced by the expanded size. The corner is then chosen so that the centre stays put in
      // whichever mode is stored.
      collapsedWidth = width;
      collapsedHeight = height;
      width = computeExpandedWidth();
      height = computeExpandedHeight();

      isCollapsed = true;
      try
      {
         String collapsedStr = apiNode.getAttribute("HR_isCollapsed");
         if (collapsedStr != null)
         {
            isCollapsed = collapsedStr.equals("true");
         }

         if (!isCollapsed)
         {
            x = center.x - width / 2;
            y = center.y - height / 2;
         }
         else
         {
            x = center.x - collapsedWidth / 2;
            y = center.y - collapsedHeight / 2;
         }
      }
      catch (Exception e)
      {
         new GarverenGUIError(e);
      }

      // size of bounding box = size of node
      boundingBox = new Node.BoundingBox(x, y, width, height);

      setStroke();

      setResizable(isCollapsed);

      try
      {
         setDimensionsAndLocations();
      }
      catch (Exception e)
      {
         new GarverenGUIError(e);
      }

      colorAttribute = "HR_Color_Instance";
      updateColor();
   }

   /**
    * this method also sets the dimensions and locations of interface nodes
    */
   private void initialize(COM.garveren.HAPI.Class clas, String name, String label,
                           boolean isCollapsed)
      throws ExceptionGarveren
   {
      this.instanceOf = clas;

      colorAttribute = "HR_Color_Instance";

      // create a new instance node in this domain
      setAPINode(new COM.garveren.HAPI.InstanceNode(getHomeClass(), clas));

      // store the position of the instance node
      storePosition();

      // set node name and label and color
      getAPINode().setName(name);
      getAPINode().setLabel(label);
      updateColor();

      // create the interface nodes (1: inputs, 2: outputs)
      inputs = createInterfaceNodes(instanceOf.getInputs(),
                                    1);
      outputs = createInterfaceNodes(((COM.garveren.HAPI.InstanceNode)getAPINode()).getOutputs(),
                                     2);

      type = 5;
      this.isCollapsed = isCollapsed;
      setResizable(isCollapsed);
      collapsedWidth  = scaleFactor * panel.getNodeWidth();
      collapsedHeight = scaleFactor * panel.getNodeHeight();

      setDimensionsAndLocations();

      // update the attribute HR_instantiated_in
      // more than one domain may be instantiated in
      String instantiatedIn = instanceOf.getAttribute("HR_Instantiated_in");

      // if a previous domain is registered, this domain is added to the list;
      // otherwise the list is initialized
      if (instantiatedIn != null && instantiatedIn.length() != 0)
      {
         instantiatedIn += ", " + "\"" + getHomeClass().getName() + "\"";
      }
      else
      {
         instantiatedIn = "\"" + getHomeClass().getName() + "\"";
      }

      // add the domain to the list of domains this class is instantiated in
      instanceOf.setAttribute("HR_Instantiated_in", instantiatedIn);
   }

   /**
    * Input interface nodes are matched to the master's by exact name. Output nodes are matched by
    * the part of the name after "<instance name>_", because each output carries its instance's
    * name. The pass stops at the first node without a match, and the remaining nodes keep a null
    * cloneOf. Only an unmatched input is reported.
    */
   private void recordCloneOfInfo(LinkedList<Node> ins, LinkedList<Node> outs)
      throws ExceptionGarveren
   {
      // associate the appropriate input interface nodes with their cloneOf
      // pointer and thereby with their API nodes as well
      for (Node in : inputs)
      {
         for (Node clone : ins)
         {
            if (in.name.equals(clone.name))
            {
               // the instance node knows the master of the instance node
               in.cloneOf = clone;
               break;
            }
         }
         if (in.cloneOf == null)
         {
            new GarverenGUIError("InstanceNode.recordCloneInfo (1)",
                      GarverenGUIConstants.get("str_couldnt_identify_master_node"));
            return;
         }
      }

      // do the same with output nodes
      // associate the appropriate output interface nodes with their cloneOf
      // pointer and thereby with their API nodes as well
      for (Node out : outputs)
      {
         // output nodes are matched on the part of their name following the instance name
         String nodeName =  out.getAPINode().getInstance().getName();
         String cloneName = cloneOf.name;
         // For an output named "Inst2_X" in instance "Inst2", the sequel is "X". It is compared
         // with "X" taken from "Inst1_X" in the master instance "Inst1".
         String sequel = out.name.substring(nodeName.length() + 1);
         for (Node clone : outs)
         {
            if (sequel.equals(clone.name.substring(cloneName.length() + 1)))
            {
               // the instance node knows the master of the instance node
               out.cloneOf = clone;
               break;
            }
         }
         if (out.cloneOf == null)
         {
            return;
         }
      }
   }

   /**
    * Returns one GUI node per API node, in the API's order. A GUI node already in the current
    * inputs or outputs list with the same API node (by identity) is reused; otherwise a new one is
    * created. Type 1 means inputs and 2 means outputs, and this parameter hides the node's own
    * type field.
    */
   private LinkedList<Node> createInterfaceNodes(NodeList nodes, int type)
      throws ExceptionGarveren
   {
      String placement = getAPINode().getAttribute("HR_InterfaceNode_placement");
      if (placement != null)
      {
         // Any placement value other than "vertical", ignoring case and surrounding blanks,
         // selects horizontal. A missing attribute keeps the current placement.
         interfacePlacement =
            placement.toLowerCase().trim().equals("vertical") ?
                        INTERFACE_PLACEMENT_VERTICAL :
                        INTERFACE_PLACEMENT_HORIZONTAL;
      }

      String sizeStr = getAPINode().getAttribute("HR_InterfaceNode_size");
      Dimension unscaledSize = null;
      if (sizeStr != null)
      {
         try
         {
            // The size attribute is "width,height" in unscaled units, as written by
            // setInterfaceNodeSize. Without a comma after the first character it is ignored, and a
            // parse failure is reported and also ignored.
            int position = sizeStr.indexOf(",");
            if (position > 0)
            {
               int width = Integer.parseInt(sizeStr.substring(0, position).trim());
               int height = Integer.parseInt(sizeStr.substring(position+1).trim());
               unscaledSize = new Dimension(width, height);
            }
         }
         catch (Exception e)
         {
            new GarverenGUIError(e);
         }
      }

      LinkedList<Node> interfaceNodes = new LinkedList<Node>();
      for (COM.garveren.HAPI.Node node : nodes)
      {
         Node interfaceNode = containsAPINode(type == 2 ? outputs : inputs, node);
         if (interfaceNode != null)
         {
            interfaceNodes.add(interfaceNode);

            if (unscaledSize != null)
            {
               interfaceNode.updateSize(unscaledSize.width, unscaledSize.height);
            }
         }
         else
         {
            // create a node to match the type of node.
            String name, label;
            if (Node.isInput(node))
            {
               name = node.getName();
               label = node.getLabel();
            }
            else
            {
               // An output interface node keeps its own name but shows its master's label, falling
               // back to the master's name when the label is blank.
               COM.garveren.HAPI.Node master = node.getMaster();
               name = node.getName();
               label = master.getLabel();
               if (label == null || label.trim().length() == 0)
               {
                  label = master.getName();
               }
            }

            interfaceNode = null;
            if (node instanceof COM.garveren.HAPI.DiscreteNode)
            {
               if (node instanceof COM.garveren.HAPI.DiscreteChanceNode)
               {
                  interfaceNode = new DiscreteChanceNode(panel, name, label);
               }
               else
               {
                  interfaceNode = new DiscreteDecisionNode(panel, name, label);
               }
            }
            else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode)
            {
               interfaceNode = new ContinuousChanceNode(panel, name, label);
            }
            else
            {
               new GarverenGUIError("InstanceNode.createInterfaceNodes",
                                 GarverenGUIConstants.get("str_attempted_to_create_interface_node_of_illegal_type"));
            }

            // output interface nodes refer to their master; input interface
            // nodes are drawn dashed
            if (type == 2)
            {
               interfaceNode.master = getMaster(node);
            }
            else
            {
               interfaceNode.setStroke(HStroke.DASH_STROKE);
            }
            interfaceNode.setAPINode(node);
            interfaceNode.updateColor();
            if (unscaledSize != null)
            {
               interfaceNode.updateSize(unscaledSize.width, unscaledSize.height);
            }
            interfaceNodes.add(interfaceNode);
         }
      }

      return interfaceNodes;
   }

   private Node containsAPINode(LinkedList<Node> nodes, COM.garveren.HAPI.Node node)
   {
      for (Node interfaceNode : nodes)
      {
         if (interfaceNode.getAPINode() == node)
         {
            return interfaceNode;
         }
      }
      return null;
   }

   protected void updateInputNode(COM.garveren.HAPI.Node node,
                                  COM.garveren.HAPI.Node inputNode)
   {
      // find the appropriate interface node and subsitute inputNode
      // for the API node in it.
      for (Node interfaceNode : inputs)
      {
         if (interfaceNode.getAPINode() == node)
         {
            interfaceNode.setAPINode(inputNode);
            return;
         }
      }

      new GarverenGUIError("InstanceNode.updateInputNode()", GarverenGUIConstants.get("str_input_node_has_wrong_api_node"));
   }

   /**
    * Replaces oldName by name in the HR_Instantiated_in attribute of the
    * instantiated class.
    */
   protected void replaceInAttribute(String oldName, String name)
         throws ExceptionGarveren
   {
      // update the attribute HR_instantiated_in
      // more than one domain may be instantiated in
      COM.garveren.HAPI.InstanceNode clonie = (COM.garveren.HAPI.InstanceNode)getAPINode();
      String instantiatedIn = clonie.getInstanceClass().getAttribute("HR_Instantiated_in");

      String newInstantiatedIn;
      // if a previous domain is registered, this domain is added to the list;
      // otherwise the list is initialized
      if (instantiatedIn != null && instantiatedIn.length() != 0)
      {
         // The quoted old name is replaced wherever it occurs. If it is absent, the new name is
         // appended, and an empty or missing list starts with the new name alone.
         if (instantiatedIn.indexOf("\"" + oldName + "\"") >= 0)
         {
            newInstantiatedIn = instantiatedIn.replaceAll("\"" + oldName + "\"", "\"" + name + "\"");
         }
         else
         {
            newInstantiatedIn = instantiatedIn + ", \"" + name + "\"";
         }
      }
      else
      {
         newInstantiatedIn = "\"" + name + "\"";
      }

      // add the domain to the list of domains this class is instantiated in
      clonie.getInstanceClass().setAttribute("HR_Instantiated_in", newInstantiatedIn);
   }

   protected void kill()
      throws ExceptionGarveren
   {
      // strip the name of this class from the attribute HR_instantiated_in
      COM.garveren.HAPI.InstanceNode clonie = (COM.garveren.HAPI.InstanceNode)getAPINode();
      String instantiatedIn = clonie.getInstanceClass().getAttribute("HR_Instantiated_in");
      if (instantiatedIn != null && instantiatedIn.length() > 0)
      {
         // Every quoted occurrence of the home class name is removed. For example, "\"A\", \"B\",
         // \"C\"" minus B becomes "\"A\", , \"C\"", and the replacement below turns it into
         // "\"A\", \"C\"". A trailing comma left by removing the last entry is cut off.
         instantiatedIn = instantiatedIn.replaceAll("\"" + clonie.getHomeClass().getName() + "\"", "").trim();
         if (instantiatedIn.length() > 0 && instantiatedIn.charAt(0) == ',')
         {
            instantiatedIn = instantiatedIn.substring(1).trim();
         }
         if (instantiatedIn.length() > 0 && instantiatedIn.charAt(instantiatedIn.length() - 1) == ',')
         {
            instantiatedIn = instantiatedIn.substring(0, instantiatedIn.length() - 1);
         }
         instantiatedIn = instantiatedIn.replaceAll(", ,", ",");
      }

      clonie.getInstanceClass().setAttribute("HR_Instantiated_in", instantiatedIn);
      super.kill();
   }

   protected Node getInterfaceNode(Node node)
   {
      for (Node interfaceNode : inputs)
      {
         if (interfaceNode.getAPINode() == node.getAPINode())
         {
            return interfaceNode;
         }
      }

      // Input interface nodes share their API node with the class input, but outputs must be
      // matched through the output clone that this instance holds for the given node.
      for (Node interfaceNode : outputs)
      {
         try
         {
            if (interfaceNode.getAPINode() == node.getOutputClone(getAPINode()))
            {
               return interfaceNode;
            }
         }
         catch (ExceptionGarveren e)
         {
            e.printStackTrace();
         }
      }

      new GarverenGUIError(
          GarverenGUIConstants.get("InstanceNode_getInterfaceNode"),
          GarverenGUIConstants.get("Interface_node_not_found")
    	);
      return null;
   }

   // the GUI node of the master of the given API node
   private Node getMaster(COM.garveren.HAPI.Node node) throws ExceptionGarveren
   {
      COM.garveren.HAPI.Node master = node.getMaster();

      return GarverenGUIFrame.getNetworkPanel(master.getHomeClass()).getNode(master);
   }

   // updates an interface node to the status of the API node.
   // type: 0 = no new interface node, 1 = input, 2 = output
   protected Rectangle update(Node node, int type)
      throws ExceptionGarveren
   {
      // Type 0 adds nothing. Otherwise the GUI node's type code (1, 2 or 4) selects the class of
      // the new interface node. The removal checks below run in every case, after any addition.
      Node interfaceNode = null;
      if (type != 0)
      {
         if (node.type == 1)
         {
            interfaceNode = new DiscreteChanceNode(panel, "", "");
         }
         else if (node.type == 2)
         {
            interfaceNode = new ContinuousChanceNode(panel, "", "");
         }
         else if (node.type == 4)
         {
            interfaceNode = new DiscreteDecisionNode(panel, "", "");
         }
         else
         {
            new GarverenGUIError(new Exception(GarverenGUIConstants.get("str_internal_error")));
         }

         interfaceNode.updateColor();

         if (type == 1)
         {
            interfaceNode.setAPINode(node.getAPINode());
            inputs.add(interfaceNode);
            interfaceNode.name = interfaceNode.getAPINode().getName();
            interfaceNode.label = interfaceNode.getAPINode().getLabel();
            interfaceNode.setStroke(HStroke.DASH_STROKE);
         }
         else if (type == 2)
         {
            interfaceNode.setAPINode(node.getOutputClone(getAPINode()));
            interfaceNode.master = getMaster(interfaceNode.getAPINode());
            outputs.add(interfaceNode);
            COM.garveren.HAPI.Node master = interfaceNode.getAPINode().getMaster();
            interfaceNode.name = interfaceNode.getAPINode().getName();
            interfaceNode.label = master.getLabel();
            if (interfaceNode.label == null || interfaceNode.label.trim().length() == 0)
            {
               interfaceNode.label = master.getName();
            }
         }
      }

      if (node.isInput())
      {
         // if the node is removed
         inputs.remove(NetworkPanel.getNode(node.getAPINode(), inputs));
      }
      else if (node.isOutput())
      {
         // remove the output clone of the node, if any
         if (getOutputClone(node) != null)
         {
            outputs.remove(getOutputClone(node));
         }
      }

      setDimensionsAndLocations();

      // The returned area covers the node and every link attached to it, which is what needs
      // repainting.
      return updateLinks();
   }

   // find the output clone corresponding to a given node
   private Node getOutputClone(Node node)
   {
      if (node != null)
      {
         for (Node outputNode : outputs)
         {
            // Output clones are found by their GUI master, compared by identity.
            if (outputNode.master == node)
            {
               return outputNode;
            }
         }
      }
      return null;
   }

   /**
    * If no panel shows this node's home domain, only the node's own bounds are returned.
    */
   protected Rectangle updateLinks()
   {
      Rectangle newbie = new Rectangle(boundingBox);

      NetworkPanel pnl;
      try
      {
         pnl = GarverenGUIFrame.getNetworkPanel(getAPINode().getHome());

         if (pnl == null)
         {
            return newbie;
         }

         // update links and add the bounding box of each link to the result
         for (Link link : pnl.linkList)
         {
            if ((link.child.host == this) || (link.parent.host == this))
            {
               newbie.add(link.update());
            }
         }
      }
      catch (ExceptionGarveren e)
      {
         new GarverenGUIError(e);
      }

      return newbie;
   }

   /**
    * This gives the expanded size even while the node is collapsed, anchored at the current
    * top-left corner. When the node is already expanded, it is a copy of the bounding box.
    */
   protected Rectangle getExpandedBounds()
   {
      if (!isCollapsed)
      {
         return (Rectangle)boundingBox.clone();
      }

      double width, height;

      // At least one node slot is reserved, so an instance with no interface nodes still gets a
      // positive size. nrOfAreas is 0, 1 or 2, counting the rows (or columns) that hold any
      // interface node.
      int   maxNrOfNodes = Math.max(1, Math.max(inputs.size(), outputs.size()));
      int   nrOfAreas = inputs.size() > 0 && outputs.size() > 0 ? 2 :
                   (inputs.size() > 0 || outputs.size() > 0 ? 1 : 0);

      if (getInterfacePlacement() == INTERFACE_PLACEMENT_HORIZONTAL)
      {
         width = maxNrOfNodes * getInterfaceNodeWidth() +
                 scaleFactor * (2 * OUTER_MARGIN + (maxNrOfNodes - 1) * NODE_DIST);

         height = getInterfaceNodeHeight() + scaleFactor * (nrOfAreas * NODE_DIST);
         if (nrOfAreas > 0)
         {
            height += (nrOfAreas - 1) * getInterfaceNodeHeight() +
                      scaleFactor * (2*INNER_MARGIN) + font.getSize();
         }
      }
      else
      {
         width = getInterfaceNodeWidth() + scaleFactor * (nrOfAreas * NODE_DIST);

         if (nrOfAreas > 0)
         {
            width += (nrOfAreas - 1) * getInterfaceNodeWidth() +
                     scaleFactor * (2*INNER_MARGIN) + font.getSize();
         }

         height = maxNrOfNodes * getInterfaceNodeHeight() +
                  scaleFactor * (2 * OUTER_MARGIN + (maxNrOfNodes - 1) * NODE_DIST);
      }

      return new Rectangle((int)x, (int)y, (int)width, (int)height);
   }

   /**
    * Horizontal layout: n nodes side by side plus two outer margins and n-1 gaps. With 3 nodes of
    * width 50 and scale 1, that is 150 + 20 + 20 = 190. Vertical layout: one column per area plus
    * the inner margins and the font size for the text between them.
    */
   protected double computeExpandedWidth()
   {
      double width;

      int   maxNrOfNodes = Math.max(1, Math.max(inputs.size(), outputs.size()));
      int   nrOfAreas = inputs.size() > 0 && outputs.size() > 0 ? 2 :
                   (inputs.size() > 0 || outputs.size() > 0 ? 1 : 0);

      double height = 0.0;

      if (getInterfacePlacement() == INTERFACE_PLACEMENT_HORIZONTAL)
      {
         width = maxNrOfNodes * getInterfaceNodeWidth() +
                 scaleFactor * (2 * OUTER_MARGIN + (maxNrOfNodes - 1) * NODE_DIST);
      }
      else
      {
         width = getInterfaceNodeWidth() + scaleFactor * (nrOfAreas * NODE_DIST);

         if (nrOfAreas > 0)
         {
            width += (nrOfAreas - 1) * getInterfaceNodeWidth() +
                     scaleFactor * (2*INNER_MARGIN) + font.getSize();
         }
      }

      return width;
   }

   /**
    * Horizontal layout with both areas, node height 30, scale 1 and a 12-point font: 30 + 20 + 30
    * + 30 + 12 = 122. Without any interface nodes it is just one node height.
    */
   protected double computeExpandedHeight()
   {
      double height;

      int   maxNrOfNodes = Math.max(1, Math.max(inputs.size(), outputs.size()));
      int   nrOfAreas = inputs.size() > 0 && outputs.size() > 0 ? 2 :
                   (inputs.size() > 0 || outputs.size() > 0 ? 1 : 0);

      double width = 0.0;

      if (getInterfacePlacement() == INTERFACE_PLACEMENT_HORIZONTAL)
      {
         height = getInterfaceNodeHeight() + scaleFactor * (nrOfAreas * NODE_DIST);
         if (nrOfAreas > 0)
         {
            height += (nrOfAreas - 1) * getInterfaceNodeHeight() +
                      scaleFactor * (2*INNER_MARGIN) + font.getSize();
         }
      }
      else
      {
         height = maxNrOfNodes * getInterfaceNodeHeight() +
                  scaleFactor * (2 * OUTER_MARGIN + (maxNrOfNodes - 1) * NODE_DIST);
      }

      return height;
   }

   /**
    * x and y are authoritative. The size is chosen from the display mode, then checkLocation
    * derives the centre from the corner, and only then are the interface nodes and the shape laid
    * out.
    */
   private void setDimensionsAndLocations()
      throws ExceptionGarveren
   {
      if (isCollapsed)
      {
         width  = collapsedWidth;
         height = collapsedHeight;
      }
      else
      {
         width  = computeExpandedWidth();
         height = computeExpandedHeight();
      }

      // this field is here to avoid a lot of multiplications when using the
      // graphic mode of scheme drawing
      arcSize = scaleFactor * panel.getArcSize();

      // update the center and the location of the bounding box
      checkLocation();

      // set the bounds of the bounding box
      boundingBox.setBounds(x, y, width, height);

      // place the interface nodes
      setInterfaceLocations();

      // shape is expressed in terms of the upper left corner
      shape = new RoundRectangle2D.Double(x, y, width, height, arcSize, arcSize);
      // shape is expressed in terms of the upper left corner
      ((RoundRectangle2D)shape).setFrame(x, y, width, height);
   }

   protected void checkLocation()
   {
      center.setLocation(x + width / 2, y + height / 2);
      // the top left coordinates of the node
      boundingBox.setLocation(x, y);
   }

   // The location of the text displayed in an instance node.

   protected Point2D.Double textLocation()
   {
      if (isCollapsed)
      {
         return center;
      }

      // When only one area is occupied, the text moves into the empty half: near the bottom if
      // there are only inputs, near the top if there are only outputs. With a 12-point font, the
      // margin is 15 + 6 = 21.
      int nrOfAreas = inputs.size() > 0 && outputs.size() > 0 ? 2 :
                   (inputs.size() > 0 || outputs.size() > 0 ? 1 : 0);
      if (nrOfAreas != 1)
      {
         return center;
      }
      else
      {
         int margin = INNER_MARGIN + font.getSize()/2;
         if (inputs.size() > 0)
         {
            return new Point2D.Double(center.x, y + height - margin);
         }
         else
         {
            return new Point2D.Double(center.x, y + margin);
         }
      }
   }

   public void paint(Graphics2D g)
   {
      super.paint(g);

      if (!isGhost && drawText)
      {
         paintText(g);
      }

      g.setPaint(Color.black);

      g.drawRoundRect((int)x, (int)y, (int)width, (int)height,
                      (int)arcSize, (int)arcSize);

      // draw interface nodes
      if (!isCollapsed)
      {
         for (Node interfaceNode : inputs)
         {
            interfaceNode.paint(g);
         }
         for (Node interfaceNode : outputs)
         {
            interfaceNode.paint(g);
         }
      }
   }

   public void print(Graphics g, Point pt)
      throws ExceptionGarveren
   {
      print(g, pt, isCollapsed);
   }

   public void print(Graphics g, Point pt, boolean collapsed)
      throws ExceptionGarveren
   {
      // Printing may temporarily switch the display mode. The switch is undone below in reverse.
      // Because expand() and collapse() write HR_isCollapsed and the position, the attribute ends
      // up with its original value again.
      boolean collapse = collapsed && collapsed != isCollapsed;
      boolean expand   = !collapsed && collapsed != isCollapsed;

      if (collapse)
      {
         collapse();
      }

      if (expand)
      {
         expand();
      }

      g.setColor(fillColor);

      g.fillRoundRect((int)x + pt.x, (int)y + pt.y, (int)width, (int)height,
                      (int)arcSize, (int)arcSize);

      g.setColor(Color.black);

      g.drawRoundRect((int)x + pt.x, (int)y + pt.y, (int)width, (int)height,
                      (int)arcSize, (int)arcSize);

      printText(g, pt);

      // draw interface nodes (1: inputs, 2: outputs)
      if (!collapsed)
      {
         for (Node interfaceNode : inputs)
         {
            interfaceNode.printInInstance(g, pt, 1);
         }
         for (Node interfaceNode : outputs)
         {
            interfaceNode.printInInstance(g, pt, 2);
         }
      }

      if (collapse)
      {
         expand();
      }

      if (expand)
      {
         collapse();
      }
   }

   protected void updateColor()
   {
      super.updateColor();

      for (Node interfaceNode : inputs)
      {
         interfaceNode.updateColor();
      }
      for (Node interfaceNode : outputs)
      {
         interfaceNode.updateColor();
      }
   }

   protected void setFont(Font font)
   {
      super.setFont(font);

      for (Node interfaceNode : inputs)
      {
         interfaceNode.setFont(font);
      }
      for (Node interfaceNode : outputs)
      {
         interfaceNode.setFont(font);
      }
   }

   // true if the point lies within the bounding box but outside the node
   // shape itself

   protected boolean almostTouches(Point pt)
   {
      return !contains(pt) && boundingBox.contains(pt);
   }

   protected Rectangle swapDisplayMode()
      throws ExceptionGarveren
   {
      Rectangle change;
      if (isCollapsed)
      {
         change = expand();
      }
      else
      {
         change = collapse();
      }
      // The returned rectangle covers the old and new extent of the node and its links.
      return change;
   }

   protected Rectangle expand()
      throws ExceptionGarveren
   {
      if (!isCollapsed)
      {
         return new Rectangle();
      }

      // The old bounds start the change area, so both the old and the new extent get repainted.
      // The top-left corner stays fixed and the node grows to the right and downwards.
      Rectangle change = new Rectangle(boundingBox);

      isCollapsed = false;

      center.x = x + computeExpandedWidth() / 2;
      center.y = y + computeExpandedHeight() / 2;

      // store the position of the node
      storePosition();

      getAPINode().setAttribute("HR_isCollapsed", "false");

      setResizable(isCollapsed);

      setDimensionsAndLocations();

      // compute how much larger this node is to determine the redraw area for the gui.
      change.add(boundingBox);

      // take care of links since they will be affected as well.
      change.add(updateLinks());

      return change;
   }

   protected Rectangle collapse()
      throws ExceptionGarveren
   {
      if (isCollapsed)
      {
         return new Rectangle();
      }
      Rectangle change = new Rectangle(boundingBox);

      // The order matters here: the flag is set before setDimensionsAndLocations, because that
      // method chooses the collapsed or expanded size from it.
      isCollapsed = true;

      center.x = x + collapsedWidth / 2;
      center.y = y + collapsedHeight / 2;
      storePosition();

      getAPINode().setAttribute("HR_isCollapsed", "true");

      setResizable(isCollapsed);

      setDimensionsAndLocations();

      // take care of links since they will be affected as well.
      change.add(updateLinks());

      // While collapsed, the interface nodes are not drawn, so links hosted by this node are
      // deselected.
      deselectLinks();

      return change;
   }

   private void deselectLinks()
   {
      for (Link link : panel.linkList)
      {
         if ((link.child.host == this) || (link.parent.host == this))
         {
            if (link.isSelected())
            {
               link.deselect();
            }
         }
      }
   }

   /**
    * Interface nodes are moved after the node itself, because their positions are computed from
    * its new corner.
    */
   public void moveTo(double x, double y)
      throws ExceptionGarveren
   {
      super.moveTo(x, y);

      setInterfaceLocations();

      ((RoundRectangle2D)shape).setFrame(this.x, this.y, width, height);
   }

   public void moveTo(int x, int y)
      throws ExceptionGarveren
   {
      moveTo((double)x, (double)y);
   }

   protected void updateSize()
      throws ExceptionGarveren
   {
      for (Node interfaceNode : inputs)
      {
         interfaceNode.updateSize();
      }
      for (Node interfaceNode : outputs)
      {
         interfaceNode.updateSize();
      }

      setDimensionsAndLocations();
   }

   /**
    * width and height are unscaled. They are multiplied by scaleFactor here and stored unscaled in
    * HR_NodeSize, for example "(80, 40)". While the node is expanded, only the collapsed size
    * changes, and it takes effect on the next collapse.
    */
   protected void updateSize(int width, int height)
      throws ExceptionGarveren
   {
      // adjust the collapsed dimensions of the node
      collapsedWidth  = scaleFactor * width;
      collapsedHeight = scaleFactor * height;
      if (isCollapsed)
      {
         this.width  = collapsedWidth;
         this.height = collapsedHeight;
         drawText = this.height >= minHeightForText && this.width >= minWidthForText;
         move(0, 0);
         boundingBox.setSize(this.width, this.height);
         panel.nodeChangedSize(this);
      }

      // we have changed the dimensions of the node. Add that info to attributes
      getAPINode().setAttribute("HR_NodeSize", "(" + width + ", " + height + ")");
   }

   protected void setSpecialSize(String size)
      throws ExceptionGarveren
   {
      // set the size attribute of the node.
      getAPINode().setAttribute("HR_NodeSize", size);

      // While the node is expanded, its visible size is the computed expanded size, so only the
      // collapsed size is updated.
      if (isExpanded())
      {
         // unchanged width and height until the instance node is collapsed.
         collapsedWidth = scaleFactor * GarverenGUIUtils.parseDouble(size, "(", ",");
         collapsedHeight = scaleFactor * GarverenGUIUtils.parseDouble(size, ",", ")");
      }
      else
      {
         // parseSizeSpec leaves scaled values in width and height, which are divided back to
         // unscaled units for updateSize. With scale 2 and width 160, 80 is passed and rescaled to
         // 160.
         parseSizeSpec(size);
         updateSize((int)(width / scaleFactor), (int)(height / scaleFactor));
         updateLinks();
      }
   }

   /**
    * collapsedWidth and collapsedHeight are scaled too, so a later collapse uses the scaled size.
    */
   protected void scale(double factor)
      throws ExceptionGarveren
   {
      super.scale(factor);

      collapsedWidth *= factor;
      collapsedHeight *= factor;

      // scale interface nodes
      for (Node interfaceNode : inputs)
      {
         interfaceNode.scale(factor);
      }
      for (Node interfaceNode : outputs)
      {
         interfaceNode.scale(factor);
      }
      setInterfaceLocations();

      arcSize *= factor;
   }

   //**************************************************************************
   // Fields related to interface nodes
   //**************************************************************************
   public static int INTERFACE_PLACEMENT_HORIZONTAL = 1;
   public static int INTERFACE_PLACEMENT_VERTICAL   = 2;

   private int interfacePlacement = INTERFACE_PLACEMENT_HORIZONTAL;

   //**************************************************************************
   // Various methods
   //**************************************************************************
   public Rectangle setInterfacePlacement(int type)
   {
      Rectangle bounds = getBoundingBox(false);

      int old = interfacePlacement;
      interfacePlacement = type;

      try
      {
         getAPINode().setAttribute("HR_InterfaceNode_placement",
                                   type == INTERFACE_PLACEMENT_HORIZONTAL ?
                                            "horizontal" : "vertical");
         setDimensionsAndLocations();
      }
      catch (Exception e)
      {
         new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_change_placement_of_interface_nodes"));

         interfacePlacement = old;
      }

      bounds.add(getBoundingBox(false));
      return bounds;
   }

   public int getInterfacePlacement()
   {
      return interfacePlacement;
   }

   /**
    * All interface nodes are taken to have the size of the first one. Without any, the panel's
    * default node size is used.
    */
   protected int getInterfaceNodeWidth()
   {
      if (inputs.size() > 0)
      {
         return inputs.get(0).getWidth();
      }
      else if (outputs.size() > 0)
      {
         return outputs.get(0).getWidth();
      }
      else
      {
         return (int)panel.getNodeWidth();
      }
   }

   protected int getInterfaceNodeHeight()
   {
      if (inputs.size() > 0)
      {
         return inputs.get(0).getHeight();
      }
      else if (outputs.size() > 0)
      {
         return outputs.get(0).getHeight();
      }
      else
      {
         return (int)panel.getNodeHeight();
      }
   }

   /**
    * Interface node centres are derived from x, y, width and height, so this must run after those
    * have their final values. Every interface node is given this node as host, which is how links
    * find the instance node.
    */
   private void setInterfaceLocations()
      throws ExceptionGarveren
   {
      // inputs are placed along the top (horizontal) or left (vertical) side
      Point2D.Double topLeft = new Point2D.Double(x, y);

      // center of the first input node
      double x = topLeft.x + scaleFactor * OUTER_MARGIN + getInterfaceNodeWidth()  / 2;
      double y = topLeft.y + scaleFactor * OUTER_MARGIN + getInterfaceNodeHeight() / 2;

      // A positive diff means there are more outputs than inputs; the shorter row is shifted by
      // half the difference in slots so it is centred against the longer one. With a horizontal
      // layout, node width 50, NODE_DIST 10 and scale 1, dx is 60. With 3 outputs and 1 input,
      // diff is 2 and X is 60, so the single input sits over the middle output.
      int diff = outputs.size() - inputs.size();
      double dx = 0.0;
      double dy = 0.0;
      double X = 0.0;
      double Y = 0.0;

      if (getInterfacePlacement() == INTERFACE_PLACEMENT_HORIZONTAL)
      {
         dx = getInterfaceNodeWidth() + NODE_DIST * scaleFactor;
         dy = 0.0;
         X = diff * dx / 2;
         Y = 0.0;
      }
      else
      {
         dx = 0.0;
         dy = getInterfaceNodeHeight() + NODE_DIST * scaleFactor;
         X = 0.0;
         Y = diff * dy / 2;
      }

      // Only the shorter list is shifted: the inputs when diff is positive here, the outputs when
      // diff is negative below.
      if (diff > 0)
      {
         x += X;
         y += Y;
      }

      for (Node interfaceNode : inputs)
      {
         // the interface node is hosted by this node
         interfaceNode.host = this;

         interfaceNode.moveTo(x, y);

         x += dx;
         y += dy;
      }

      // outputs are placed along the bottom (horizontal) or right (vertical) side
      if (getInterfacePlacement() == INTERFACE_PLACEMENT_HORIZONTAL)
      {
         // bottom left corner of the node
         x = topLeft.x + scaleFactor * OUTER_MARGIN + getInterfaceNodeWidth()  / 2;
         // The outputs start from the opposite side to the inputs, OUTER_MARGIN (scaled) in from
         // the bottom edge, or from the right edge in the vertical layout.
         y = topLeft.y + height - scaleFactor * OUTER_MARGIN - getInterfaceNodeHeight() / 2;
      }
      else
      {
         // top right corner of the node
         x = topLeft.x + width - scaleFactor * OUTER_MARGIN - getInterfaceNodeWidth()  / 2;
         y = topLeft.y + scaleFactor * OUTER_MARGIN + getInterfaceNodeHeight() / 2;
      }

      if (diff < 0)
      {
         x += -X;
         y += -Y;
      }

      for (Node interfaceNode : outputs)
      {
         // the interface node is hosted by this node
         interfaceNode.host = this;

         interfaceNode.moveTo(x, y);

         x += dx;
         y += dy;
      }
   }

   // the node size is expressed in unscaled units
   public Rectangle setInterfaceNodeSize(Dimension size)
      throws ExceptionGarveren
   {
      Rectangle bounds = getBoundingBox(false);

      for (Node interfaceNode : inputs)
      {
         interfaceNode.updateSize(size.width, size.height);
      }
      for (Node interfaceNode : outputs)
      {
         interfaceNode.updateSize(size.width, size.height);
      }

      // This is stored as "width,height" without parentheses, the form createInterfaceNodes
      // parses. The returned bounds are those from before the change.
      getAPINode().setAttribute("HR_InterfaceNode_size", size.width + "," + size.height);
      setDimensionsAndLocations();

      return bounds;
   }

   public void setGhost(boolean ghost)
   {
      super.setGhost(ghost);

      for (Node interfaceNode : inputs)
      {
         interfaceNode.setGhost(ghost);
      }
      for (Node interfaceNode : outputs)
      {
         interfaceNode.setGhost(ghost);
      }
   }

   /**
    * The copy shares instanceOf with this node and records this node as its cloneOf.
    */
   public Object clone()
   {
      // use the copy constructor
      InstanceNode clonie = new InstanceNode(this);
      clonie.name = name;
      clonie.cloneOf = this;

      return clonie;
   }

   /**
    * The new instance takes its class and display mode from cloneOf, while this node's interface
    * lists serve as the masters for the clone's interface nodes.
    */
   public Object clone(NetworkPanel pnl, Point pt)
      throws IllegalCloneException
   {
      // instance nodes can only be placed in a class
      if (pnl.getHomeClass() == null)
      {
         throw new IllegalCloneException
                     (GarverenGUIConstants.get("V57_NETS_CANT_CONTAIN_OOBN_NODES"));
      }

      // A CG class net cannot contain instances of a LIMID class net, and vice versa.
      if (pnl.containsContinuousNodes() && GarverenGUIFrame.getNetworkPanel(((InstanceNode)cloneOf).instanceOf).isLIMIDs())
      {
         throw new IllegalCloneException
                     (GarverenGUIConstants.get("CG_NETS_CANT_CONTAIN_ID_NODES"));
      }

      if (pnl.isLIMIDs() && GarverenGUIFrame.getNetworkPanel(((InstanceNode)cloneOf).instanceOf).containsContinuousNodes())
      {
         throw new IllegalCloneException
                     (GarverenGUIConstants.get("IDS_CANT_CONTAIN_CG_NODES"));
      }

      int id = cloneOf.cloneId(pnl);
      InstanceNode clonie = new InstanceNode(pnl, pt, ((InstanceNode)cloneOf).instanceOf,
                                             this, inputs, outputs, cloneOf.cloneName(id),
                                             cloneOf.cloneLabel(id), ((InstanceNode)cloneOf).isCollapsed());

      clonie.cloneOf = this;
      clonie.setGroup(cloneOf.group);

      return clonie;
   }

   public Node getInterfaceNodeAt(Point pt)
   {
      for (Node interfaceNode : inputs)
      {
         if (interfaceNode.contains(pt))
         {
            return interfaceNode;
         }
      }
      for (Node interfaceNode : outputs)
      {
         if (interfaceNode.contains(pt))
         {
            return interfaceNode;
         }
      }
      return null;
   }

   protected Rectangle moveInterfaceNode(Node node, boolean next)
      throws ExceptionGarveren
   {
      Rectangle change = null;

      // A node not in the inputs is taken to be an output. Moving wraps around at both ends, so
      // with 3 nodes, "next" from index 2 swaps the last and the first. Lists with fewer than two
      // nodes return null.
      LinkedList<Node> nodes = inputs.contains(node) ? inputs : outputs;

      if (nodes.size() > 1)
      {
         // determine the position of the node
         int src = nodes.indexOf(node);
         int dst;

         if (next)
         {
            dst = (src + 1) % nodes.size();
         }
         else
         {
            if (src == 0)
            {
               dst = nodes.size() - 1;
            }
            else
            {
               dst = src - 1;
            }
         }

         nodes.set(src, nodes.get(dst));
         nodes.set(dst, node);

         setInterfaceLocations();

         change = new Rectangle(boundingBox);
         change.add(updateLinks());
      }

      return change;
   }

   protected boolean isInput(Node node)
   {
      return inputs.contains(node);
   }

   protected boolean isOutput(Node node)
   {
      return outputs.contains(node);
   }

   protected String getInterfaceOrdering(boolean flag)
   {
      String order = "";

      LinkedList<Node> nodes = flag ? inputs : outputs;
      for (Node interfaceNode : nodes)
      {
         order += interfaceNode.name + "\t";
      }

      return order;
   }

   // sets the interface ordering based on a string. The id's inside the string
   // are separated by a tabulators.
   protected void setInterfaceOrdering(String order, boolean flag)
   {
      if (order == null || order.length() == 0)
      {
         return;
      }

      int nodeNr = 0;
      // The ordering string must end every name, the last included, with a tab, as
      // getInterfaceOrdering produces it, for example "A\tB\t". Each name claims the next
      // position, whether or not it is found.
      for (int start = 0; start < order.length(); )
      {
         int end = order.indexOf("\t", start);

         moveInterfaceNode(order.substring(start, end), nodeNr++, flag);

         start = end + 1;
      }
   }

   // moves the indicated interfaces node to the nth input or output (indicated)
   private void moveInterfaceNode(String name, int nth, boolean flag)
   {
      LinkedList<Node> nodes = flag ? inputs : outputs;

      int src = -1;
      Node node = null;
      for (src = 0; src < nodes.size(); src++)
      {
         node = nodes.get(src);
         if (node.name.equals(name))
         {
            break;
         }
      }

      // An unknown name leaves src equal to the list size, so nothing moves. A found node is
      // swapped with the one at position nth rather than inserted there.
      if (src >= nodes.size() || nth >= nodes.size() || nth == src)
      {
         return;
      }

      Node tmp = nodes.get(nth);
      nodes.set(nth, node);
      nodes.set(src, tmp);
   }

   protected boolean isContinuous()
   {
      for (Node interfaceNode : inputs)
      {
         if (interfaceNode.isContinuousChance())
         {
            return true;
         }
      }
      for (Node interfaceNode : outputs)
      {
         if (interfaceNode.isContinuousChance())
         {
            return true;
         }
      }
      return false;
   }

   protected boolean isDecision()
   {
      for (Node interfaceNode : inputs)
      {
         if (interfaceNode.isDecision())
         {
            return true;
         }
      }
      for (Node interfaceNode : outputs)
      {
         if (interfaceNode.isDecision())
         {
            return true;
         }
      }
      return false;
   }

   protected void selectClassFrame()
   {
      try
      {
         GarverenGUIFrame guiFrame = panel.guiFrame;
    	  GarverenGUIFrame.getProjectFrame(instanceOf.getName()).setSelected(true);
      }
      catch (Exception e)
      {
         new GarverenGUIError(e);
      }
   }

   /**
    * Output clones are renamed to keep their suffix after the old instance name. Renaming "Inst1"
    * to "Main" turns "Inst1_X" into "Main_X". An output whose new name clashes keeps its old name.
    */
   protected void setName(String name)
      throws ExceptionGarveren
   {
      // remember the old name
      String oldName = this.name;

      super.setName(name);

      // the name of the output clone nodes must be modified accordingly
      for (Node output : outputs)
      {
         try
         {
            output.setName(name + "_" + output.name.substring(oldName.length() + 1));
         }
         catch (ExceptionTwice e)
         {
            // a name clash is ignored
            continue;
         }
      }
   }

   // the instance node is substituted to instantiate another class
   protected void replaceClass(COM.garveren.HAPI.Class clas)
      throws ExceptionGarveren
   {
      // Listeners hear classReplaced even when the substitution fails, so every classToBeReplaced
      // is paired with it.
      fireClassToBeReplaced();

      COM.garveren.HAPI.InstanceNode clonie = (COM.garveren.HAPI.InstanceNode)getAPINode();

      try
      {
         // update the instance node
         clonie.substituteClass(clas);

         // keep a pointer tothe instantiated class.
         instanceOf = clas;
      }
      catch (ExceptionGarveren e)
      {
         fireClassReplaced();
         throw e;
      }

      // finally update the interface nodes (1: inputs, 2: outputs)
      inputs.clear();
      inputs = createInterfaceNodes(instanceOf.getInputs(), 1);
      outputs = createInterfaceNodes(clonie.getOutputs(), 2);
      setDimensionsAndLocations();

      fireClassReplaced();
   }

   /**
    * These return copies, so callers cannot reorder or change the node's own lists.
    */
   protected LinkedList<Node> getInputs()
   {
      return new LinkedList<Node>(inputs);
   }

   protected LinkedList<Node> getOutputs()
   {
      return new LinkedList<Node>(outputs);
   }

   //**************************************************************************
   // Fields and methods related to notifying listeners of changes in instances
   //**************************************************************************
   public LinkedList<InstanceNodeListener> instanceNodeListeners = null;

   /**
    * The listener list is created on first use, and adding the same listener twice has no effect.
    */
   public void addInstanceNodeListener(InstanceNodeListener listener)
   {
      if (instanceNodeListeners == null)
      {
         instanceNodeListeners = new LinkedList<InstanceNodeListener>();
      }

      if (!instanceNodeListeners.contains(listener))
      {
         instanceNodeListeners.add(listener);
      }
   }

   public void removeInstanceNodeListener(InstanceNodeListener listener)
   {
      if (instanceNodeListeners == null)
      {
         return;
      }

      instanceNodeListeners.remove(listener);
   }

   protected void fireClassToBeReplaced()
      throws ExceptionGarveren
   {
      if (instanceNodeListeners == null)
      {
         return;
      }

      for (InstanceNodeListener listener : instanceNodeListeners)
      {
         listener.classToBeReplaced(this);
      }
   }

   protected void fireClassReplaced()
      throws ExceptionGarveren
   {
      if (instanceNodeListeners == null)
      {
         return;
      }

      for (InstanceNodeListener listener : instanceNodeListeners)
      {
         listener.classReplaced(this);
      }
   }

   /**
    * Items whishing to listen to instance node changes and modifications implement
    * this interface.
    */
   public interface InstanceNodeListener
   {
      public void classReplaced(InstanceNode node)
         throws ExceptionGarveren;

      public void classToBeReplaced(InstanceNode node)
         throws ExceptionGarveren;
   }
}
