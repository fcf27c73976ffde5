package COM.garveren.HGUI;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

public class GarverenGUIUtils {

   /**
    * Places the nodes on a grid about sqrt(size) columns wide; with 10 nodes that is 3 columns and
    * 4 rows.
    */
   protected static Point layoutNodes(NodeList nodes, int offsetX, int offsetY, int xInc, int yInc) throws ExceptionGarveren {
      final int SMALL_SHIFT_X = 10;
      final int MEDIUM_SHIFT_X = 50;
      final int LARGE_SHIFT_X = 90;
      final int SMALL_SHIFT_Y = 30;
      final int MEDIUM_SHIFT_Y = 50;

      int row = 0;
      int col = 0;
      int x = 0;
      int y = 0;

      Point2D p = new Point2D.Float();
      // The cast truncates, so 1 to 3 nodes give one column and 4 to 8 give two. An empty list
      // places nothing and returns the offset point.
      int maxWidth = (int)Math.sqrt(nodes.size());
      for(COM.garveren.HAPI.Node n : nodes) {
         if (col >= maxWidth) {
            col = 0;
            row++;
         }

         // Alternate rows and columns get different extra shifts, so neighbours are staggered
         // rather than lined up.
         x = ((row + 1) % 2 == 0 ? LARGE_SHIFT_X : MEDIUM_SHIFT_X);
         y = ((col + 1) % 2 == 0 ? MEDIUM_SHIFT_Y : SMALL_SHIFT_Y);

         p.setLocation((float)offsetX + (col*xInc + x), (float)offsetY + (row*yInc + y));
         n.setPosition(p);
         col++;
      }
      // The x and y shifts here are those of the last node placed, so the corner depends on which
      // row and column it ended in.
      return new Point(offsetX + maxWidth*xInc + x, offsetY + row*yInc + y);
   }

   /**
    * Computes nCk (n choose k).  Returns -1 on illegal input.
    * @param n (long) is the number of possibilities (&gt;= 0)
    * @param k (long) is the number of items to chose (0 &lt;= k &lt;= n)
    * @return The result as a long.
    */
   public static long nCk(long n, long k) {
      if (k > n || k < 0 || n < 0)
         return -1;
      long r = 1;
      // Multiplying before dividing keeps every step exact, because r is C(n, d+1) after each
      // pass. For n=5, k=2 that gives 5/1=5, then 20/2=10. The product r*(n-d) must still fit in a
      // long.
      for (long d = 0; d < k; d++) {
         r *= (n-d);
         r /= (d + 1);
      }
      return r;
   }
    
   public static int max(int[] a) {
      // An empty array returns Integer.MIN_VALUE.
      int max = Integer.MIN_VALUE;
      for (int i = 0; i < a.length; i++)
         if (a[i] > max)
            max = a[i];
      return max;
   }

   /* a couple of helper functions */
   public static String getStateName(COM.garveren.HAPI.DiscreteNode node, int state) throws ExceptionGarveren {
      if (node instanceof LabelledDCNode || node instanceof LabelledDDNode) {
         return node.getStateLabel(state);
      }
      else if (node instanceof BooleanDCNode || node instanceof BooleanDDNode) {
         // State 0 is false and any other index is true.
         return state == 0 ? "false" : "true";
      }
      else if (node instanceof NumberedDCNode) {
         return "" + ((NumberedDCNode)node).getStateValue(state);
      }
      else if (node instanceof NumberedDDNode) {
         return "" + ((NumberedDDNode)node).getStateValue(state);
      }
      else if (node instanceof IntervalDCNode) {
         IntervalDCNode idc = (IntervalDCNode)node;
         // An interval node has one more boundary than it has states, and state i spans boundaries
         // i and i+1. An interval that is infinite at both ends is shown as 0.0.
         if (idc.getStateValue(state)==-Domain.INFINITY() && idc.getStateValue(state+1)==Domain.INFINITY()) {
            return "0.0";
         }
         else if (idc.getStateValue(state)==-Domain.INFINITY()) {
            // An interval open below is shown just under its upper bound, so (-inf, 10) gives
            // 9.99.
            return "" + .999 * idc.getStateValue(state+1);
         }
         else if (idc.getStateValue(state+1)==Domain.INFINITY()) {
            // An interval open above is shown just over its lower bound, so (10, inf) gives 10.01.
            return "" + 1.001 * idc.getStateValue(state);
         }
         else {
            // A finite interval is shown as its midpoint.
            return "" + (((IntervalDCNode)node).getStateValue(state) +
                                      ((IntervalDCNode)node).getStateValue(state + 1)) / 2;
         }
      }
      else if (node instanceof IntervalDDNode) {
         IntervalDDNode idd = (IntervalDDNode)node;
         if (idd.getStateValue(state)==-Domain.INFINITY() && idd.getStateValue(state+1)==Domain.INFINITY()) {
            return "0.0";
         }
         else if (idd.getStateValue(state)==-Domain.INFINITY()) {
            return "" + .999 * idd.getStateValue(state+1);
         }
         else if (idd.getStateValue(state+1)==Domain.INFINITY()) {
            return "" + 1.001 * idd.getStateValue(state);
         }
         else {
            return "" + (((IntervalDDNode)node).getStateValue(state) +
                                      ((IntervalDDNode)node).getStateValue(state + 1)) / 2;
         }
      }
      else
         return "N/A";
   }

   /**
    * A Wrapper for the GarverenTipWindow class that will display the tip window centred
    * within the parent window.
    * @param parent The Component that will be the parent of hte tip window, used for centring.
    * @param title The title of the window.
    * @param message The message to be shown in the tip window.
    * @param showCheckbox If this is true, show a checkbox allowing the user to turn off the tip.
    * @return If showCheckbox is false or the window is closed with the cross the method will return
    *         false, otherwise true whether the tip is selected or not selected.
    */
   public static boolean showTipWindow(Component parent, String title, String message, boolean showCheckbox) {
      GarverenTipWindow window = new GarverenTipWindow(title,message, showCheckbox);
      // pack gives the window its size, which centring needs.
      window.pack();
      centerComponent(parent, window);
      window.setVisible(true);
      return window.showAgain();
   }

   /**
    * Wrapper for the PasswordDialog that ensures that the dialog is centred within the parent panel or frame.
    * @param panel The panel or frame to be used as the parent of the dialog, used for centring.
    * @param filename The name of the password protected file.
    * @return The password entered by the user or null if the user cancels the dialog.
    */
   public static String getPassword(Component panel, String filename) {
      PasswordDialog pass = new PasswordDialog(filename);
      // pack gives the dialog its size, which centring needs.
      pass.pack();
      centerComponent(panel, pass);
      pass.setVisible(true);
      return pass.getPassword();
   }

   /* mode 0 compares by title, mode 1 by group and node type */
   public static int compareNodes(COM.garveren.HAPI.Node n1, COM.garveren.HAPI.Node n2, int mode) throws ExceptionGarveren {
      switch (mode) {
         case 0:
            return getNodeTitle(n1).compareTo(getNodeTitle(n2));
         case 1: {
            /* tests to see if the nodes belong to groups */
            int group1 = -1;
            int group2 = -1;
            try {
               // A missing or non-numeric group attribute leaves the group at -1.
               group1 = Integer.parseInt(n1.getAttribute(HR.HR_Group()));
            }
            catch (Exception ex) {
            }
            try {
               group2 = Integer.parseInt(n2.getAttribute(HR.HR_Group()));
            }
            catch (Exception ex) {
            }
            if (group1 != group2) {
               // This equals group2 - group1, so nodes with higher group numbers sort first.
               return -group1 - -group2;
            }
            // Within a group, a discrete chance node sorts after the other kinds, and a decision
            // node sorts before a chance node. Utility, continuous and function nodes come before
            // discrete nodes, and ties fall back to the title.
            if (n1 instanceof COM.garveren.HAPI.DiscreteChanceNode && ! (n2 instanceof COM.garveren.HAPI.DiscreteChanceNode)) {
               return 1;
            }
            if (n1 instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
               if (n2 instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                  return -1;
               }
               if (!(n2 instanceof COM.garveren.HAPI.DiscreteDecisionNode)) {
                  return 1;
               }
            }
            if (n1 instanceof COM.garveren.HAPI.UtilityNode) {
               if (n2 instanceof COM.garveren.HAPI.DiscreteNode) {
                  return -1;
               }
               if (!(n2 instanceof COM.garveren.HAPI.UtilityNode)) {
                  return 1;
               }
            }
            if (n1 instanceof COM.garveren.HAPI.ContinuousChanceNode) {
               if (n2 instanceof COM.garveren.HAPI.DiscreteNode || n2 instanceof COM.garveren.HAPI.UtilityNode) {
                  return -1;
               }
               if (!(n2 instanceof COM.garveren.HAPI.ContinuousChanceNode)) {
                  return 1;
               }
            }
            if (n1 instanceof COM.garveren.HAPI.FunctionNode) {
               if (n2 instanceof COM.garveren.HAPI.DiscreteNode) {
                  return -1;
               }
               if (!(n2 instanceof COM.garveren.HAPI.FunctionNode)) {
                  return 1;
               }
            }
            return compareNodes(n1, n2, 0);
         }
      }
      // An unknown mode always answers -1.
      return -1;
   }

   public static int compareNodes(Node n1, Node n2, int mode) throws ExceptionGarveren {
      return compareNodes(n1.getAPINode(), n2.getAPINode(), mode);
   }

   /** Test whether a node is a member of a particular group.
    * @param n NetworkModel to be tested (any exception in this process will cause the method to return false).
    * @param group int containing the group number.
    * @param kind NetworkModel.Kind to restrict the test (this is not tested if null).
    * @param category NetworkModel.Category to restrict the test (this is not tested if null).
    * @return true if the argument n is a member of the selected group, false otherwise.
    */
   public static boolean isValidNodeGroup(NetworkModel n, int group, NetworkModel.Kind kind, NetworkModel.Category category) {
      try {
         for(COM.garveren.HAPI.Node node : n.getNodes()) {
            String attr = node.getAttribute(HR.HR_Grp());
            // Returns on the first node that matches the group, kind and category.
            if (attr != null && Integer.parseInt(attr) == group) {
               if ((kind == null || node.getKind() == kind) &&
                   (category == null || node.getCategory() == category))  {
                  return true;
               }
            }
         }
         return false;
      }
      catch (ExceptionGarveren ex) {
         new GarverenGUIError(ex);
         return false;
      }
   }

   /**
    * Given a model and a node list, a new model is constructed with the same
    * nodes as given in the node list, and where each expression is copied from
    * the old model.
    *
    * @param node The node to which the model is to be recalculated.
    * @param curModel The original model from the node.
    * @param nodeList The list of nodes (and those upstream of that node) to
    * assign the new reordered model to.
    *
    * @return model The new modified model with the nodes in the correct order.
    */
   public static Model reorderModelNodes(Node node, Model curModel, NodeList nodeList) throws ExceptionGarveren {
      // Construct combination array
      int combis = 1;

      COM.garveren.HAPI.Node[] nodes = new COM.garveren.HAPI.Node[nodeList.size()];
      int[] combi = new int[nodeList.size()];

      /* copy all nodes from the list into an array */
      int i = 0;
      for(COM.garveren.HAPI.Node n : nodeList) {
         if (n instanceof COM.garveren.HAPI.DiscreteNode) {
            // combis is the product of the state counts of the discrete nodes, which is the number
            // of expressions in the new model.
            combis *= ((COM.garveren.HAPI.DiscreteNode) n).getNumberOfStates();
         }
         nodes[i++]=n;
      }


      /* Copy expressions into vector. The new expressions gets correct position */
      Vector<Expression> expressions = new Vector<Expression>(combis);
      // With an empty node list the model holds a single expression, at index 0.
      if (combi.length == 0) {
         expressions.setSize(1);
         if (curModel!=null)
            expressions.add(0, curModel.getExpression(0));
      }
      else {
         /* Create a helper array combi that is used in generating the expression id's */
         combi[nodes.length-1]=1;
         // combi[i] is the product of the state counts of the nodes after i, so the last node
         // varies fastest. States 2, 3 and 4 give combi = [12, 4, 1] and combis = 24.
         for(i=nodes.length-2; i>=0; i--) {
            if (nodes[i+1] instanceof COM.garveren.HAPI.DiscreteNode) {
               combi[i] = combi[i+1] * ((COM.garveren.HAPI.DiscreteNode) nodes[i+1]).getNumberOfStates();
            }
         }

         /* Follow along the order of the expressions in the new model */
         expressions.setSize(combis);
         Map<COM.garveren.HAPI.Node, Integer> m;
         for (int count = 0; count < combis; count++) {
            m = buildExpressionID(count, nodes, combi);
            expressions.add(count, getExpressionFromID(curModel, m));
         }
      }

      /* Set the actual x.pot to the model */
      Model newModel = node.getModel(nodeList);
      for (int j=0; j<combis; j++) {
         Expression expr = expressions.get(j);
         // Null entries, including all of them when curModel is null, leave that position of the
         // new model unset.
         if (expr != null) {
            try {
               newModel.setExpression(j, expr);
            }
            catch (Exception ex) {
               /* really shouldn't happen */
               new GarverenGUIError(ex);
            }
         }
      }
      return newModel;
   }

   /**
    * Maps each node to its state in the configuration with the given expression id.
    */
   private static Map<COM.garveren.HAPI.Node, Integer> buildExpressionID(int id, COM.garveren.HAPI.Node[] n, int[] combi) throws ExceptionGarveren {
      /* Decompose the id into one state per node, using the combi array as positional weights */
      Map<COM.garveren.HAPI.Node, Integer> ret = new HashMap<COM.garveren.HAPI.Node, Integer>();
      // Mixed-radix decomposition with combi as the weights. With combi [12, 4, 1], id 17 gives
      // 17/12=1 remainder 5, then 5/4=1 remainder 1, then 1/1=1.
      for(int i = 0, tmp = id; i < n.length; i++) {
         ret.put(n[i], new Integer(tmp / combi[i]));
         tmp %= combi[i];
      }
      return ret;
   }

   /**
    * Looks up the expression of the model for the node states given in the map.
    * Returns null if the model is null.
    */
   private static Expression getExpressionFromID(Model model, Map<COM.garveren.HAPI.Node, Integer> m) throws ExceptionGarveren {
      if (model == null) {
         return null;
      }

      int id = 0;
      Integer state;
      // Walks the old model's nodes from last to first, so its last node gets weight 1, the same
      // convention as combi. Nodes absent from the map count as state 0.
      for (int i = 1, count = 0; count< model.getNodes().size(); count++) {
         COM.garveren.HAPI.Node n = model.getNodes().get(model.getNodes().size()-count-1);
         if ((state = m.get(n)) != null) {
            id += state.intValue() * i;
         }
         if (n instanceof COM.garveren.HAPI.DiscreteNode) {
            i *= ((COM.garveren.HAPI.DiscreteNode)n).getNumberOfStates();
         }
      }
      return model.getExpression(id);
   }

   public static Dimension getNodeSize(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
      String nsize = n.getAttribute(HR.HR_NodeSize());
      // A node's own size attribute overrides the domain default. Both forms truncate fractions to
      // whole pixels.
      if (nsize != null) {
         return new Dimension(
            (int)parseDouble(nsize,"(",","),
            (int)parseDouble(nsize,",",")")
         );
      }
      else {
         Point2D tmpDim = n.getHome().getNodeSize();
         return new Dimension((int)tmpDim.getX(), (int)tmpDim.getY());
      }
   }

   public static String getHtmlHelpDir() {
      String dir = Garveren.mainFrame.getGarverenHome();
      if ((System.getProperty("os.name")).toLowerCase().startsWith("mac os x")) {
      }
      if (dir != null && dir.length() != 0) {
         String sep = System.getProperty("file.separator");
         String lastChar = dir.substring(dir.length()-1);
         if (!lastChar.equals(sep)) {
            dir += sep;
         }
         // java.io.File normalises the path and drops the trailing separator, so it is appended
         // again and the result always ends with one. Returns null when the home directory is null
         // or empty.
         dir += "htmlhelp/"+sep;
         dir = new File(dir).getAbsolutePath();
         return dir+sep;
      }
      else {
         return null;
      }
   }

   public static Image createRotatedImage(Component c, String text, FontMetrics fm,
                                           Font font, java.awt.Color bg, java.awt.Color fg) {

      Image img = null;
      // Without font metrics the size cannot be computed, so null is returned.
      if (fm == null) {
         return img;
      }
      // The two extra pixels are a one-pixel margin on each side, which is why the text is drawn
      // at (1, ascent+1).
      int width = fm.stringWidth(text) + 2;
      int height = fm.getMaxAscent() + fm.getMaxDescent() + 2;

      img = c.createImage(width, height);
      Graphics g = img.getGraphics();
      g.setColor(bg);
      g.fillRect(0,0,width, height);
      g.setColor(fg);
      g.setFont(font);
      g.drawString(text, 1, fm.getMaxAscent() + 1);
      g.dispose();

      int[] data = new int[width * height];
      PixelGrabber pg =
         new PixelGrabber(
            img, 0, 0, width, height, data, 0, width);
      try {
         pg.grabPixels();
      }
      catch(InterruptedException e) {
      }

      int[] rotdata = new int[width * height];

      for(int y1 = 0; y1 < height; ++y1) {
         for(int x1 = 0; x1 < width; ++x1) {
            // Rotates 90 degrees counterclockwise: the source's rightmost column becomes the top
            // row. The new image is height wide and width tall, so the text reads from bottom to
            // top.
            rotdata[x1 * height + y1] = data[y1 * width + (width - x1 - 1)];
         }
      }

      img = c.createImage(
         new MemoryImageSource(
            height, width, ColorModel.getRGBdefault(), rotdata, 0, height));

      // Waits until the rotated image has been produced, so the caller gets a complete image.
      MediaTracker imageTracker = new MediaTracker(c);
      imageTracker.addImage(img, 0);

      try {
         imageTracker.waitForAll();
      }
      catch (InterruptedException e) {
      }
      return img;
   }

   public static LinkedList<Node> nominateReplacementParents(Node n, Node search) {
      LinkedList<Node> replacementParents = new LinkedList<Node>();
      try {
         // find valid nodes for this
         NetworkPanel panel = n.panel;
         NodeList nodes = n.getAPINode().getParents();
         boolean doTemporal = n.getAPINode().getTemporalMaster()!=null;
         // A candidate is dropped if it is n or search, is not consistent with search, is already
         // a parent, or is reachable from n. The reachable case would close a cycle. For a
         // temporal n, nodes without a temporal master are dropped too.
         for(COM.garveren.HAPI.Node p : panel.getHome().getNodes()) {
            boolean ok = true;
            if (p.equals(n.getAPINode())) {
               ok=false;
            }
            if (p.equals(search.getAPINode())) {
               ok=false;
            }
            if (!search.consistentWith(panel.getNode(p))) {
               ok=false;
            }
            if (n.directedPath(panel.getNode(p))) {
               ok=false;
            }
            if (nodes.contains(p)) {
               ok=false;
            }
            if (ok && doTemporal && p.getTemporalMaster()==null) {
               ok=false;
            }
            if (ok) {
               replacementParents.add(panel.getNode(p));
            }
            // Sorting on every pass leaves the list sorted whenever the loop stops.
            Collections.sort(replacementParents);
         }
      }
      catch (Exception ex) {
         // On any error the error is reported and the nodes collected so far are returned.
         new GarverenGUIError(ex);
      }
      finally {
         return replacementParents;
      }
   }


   public static HashSet<Node> getAllAncestors(GarverenNetworkFrame frame, Node node){
      HashSet<Node> ancestors = new HashSet<Node>();
      NetworkPanel panel = frame.getNetworkPanel();

      for (Link lk : panel.linkList){
         // Nodes are matched by identity on the link ends. The contains check skips a parent
         // already collected.
         if(lk.child == node && ! ancestors.contains(lk.parent)){
            ancestors.add(lk.parent);
            ancestors.addAll(getAllAncestors(frame, lk.parent));
         }
      }
      return ancestors;
   }

   public static void propagateAllCDVTLinks(GarverenNetworkFrame frame) {
      NetworkPanel panel = frame.getNetworkPanel();
      BeliefBarPanel bPanel = frame.getBeliefBarPanel();

      ArrayList<CDVTLink> cdvtList = new ArrayList<CDVTLink>();

      for(Link lk : panel.linkList){
         if( lk instanceof CDVTLink) cdvtList.add((CDVTLink)lk);
      }

 
      ArrayList<CDVTLink> orderedList = new ArrayList<CDVTLink>();

      try{
         // Each link goes after the last ordered link whose child is an ancestor of its parent, so
         // upstream links are handled first.
         for(CDVTLink lk : cdvtList){
            int insAt = 0;
            for(int i = 0; i < orderedList.size(); i++){
               HashSet<Node> ancestors = getAllAncestors(frame, lk.parent);
               if(ancestors.contains(orderedList.get(i).child)){
                  insAt = i+1;
               }
            }
            orderedList.add(insAt, lk);
         }

         for(CDVTLink lk : orderedList) {
            // Entered evidence on the continuous parent is copied into the interval child. An
            // interval child that already has evidence is left alone.
            if(bPanel.getDomainNodeFor(lk.parent.getAPINode()).evidenceIsEntered()){
               setDCStateFromCC(lk.child, lk.parent, frame);
               continue;
            }

            if(bPanel.getDomainNodeFor(lk.child.getAPINode()).evidenceIsEntered()) continue;
            GarverenGUIUtils.doPMI(frame, lk.parent, lk.child, false);
         }
      }
      catch (ExceptionGarveren exh){
         new GarverenGUIError(exh.getMessage());
      }  
   }

   public static void setDCStateFromCC(Node dc, Node cc, GarverenNetworkFrame frame) throws ExceptionGarveren{
      BeliefBarPanel bPanel = frame.getBeliefBarPanel();
      IntervalDCNode dcNode = (IntervalDCNode) bPanel.getDomainNodeFor(dc.getAPINode());
      COM.garveren.HAPI.ContinuousChanceNode ccNode = (COM.garveren.HAPI.ContinuousChanceNode) bPanel.getDomainNodeFor(cc.getAPINode());

      double val = ccNode.getEnteredValue();
      int index = 0;
      int entries = dcNode.getNumberOfStates();
      // A value on a shared boundary matches both intervals, and the later, higher one wins. A
      // value outside every interval selects state 0.
      for(int i = 0; i < entries; i++){
         if(val >= dcNode.getStateValue(i) && val <= dcNode.getStateValue(i+1)){
            index = i;
         }
      }
      dcNode.selectState(index);
      Domain d = bPanel.getDomain();
      GarverenGUIUtils.configureDomain(d);
      // Propagates straight away so the belief bars show the new state.
      d.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
      bPanel.propagateIfNecessary();
      bPanel.repaint();
      frame.guiFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
   }

   public static boolean addPMI(GarverenNetworkFrame frame, Node left, Node right) throws ExceptionGarveren{
      NetworkPanel panel = frame.getNetworkPanel();
      Node dc = null;
      Node cc = null;

      // Whichever argument is an interval discrete chance node becomes dc. Otherwise left is taken
      // as the continuous node.
      if (left.getAPINode() instanceof IntervalDCNode){
         dc = left;
         cc = right;         
      }else{
         cc = left;
         dc = right;
      }

      // Refused when dc already reaches cc, since the new link would close a cycle. Also refused
      // when dc already has a CDVT parent attribute.
      if (dc.directedPath(cc)) return false;
      if (dc.getAPINode().getAttribute(HR.HR_CDVT_parent()) == null) {
         CDVTLink cl = new CDVTLink(cc, dc);
         panel.linkList.add(cl);
         panel.repaint();
         dc.hideTable();
         return true;
      }
      else {
         return false;
      }
   }
}
