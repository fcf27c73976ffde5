/*
 * Base tree node of the belief-bar view, wrapping a network node with its painter, colors and
 * preferences; the default update, transferTableToClass and setSelectedNode only recurse into
 * children. buildBeliefBarEntries turns the domain's nodes into a nested BeliefBarEntry tree keyed
 * by each node's source path, registers path-to-node mappings in the root node, adds entries for
 * bound class inputs and sorts every level. createBeliefBarNodes then converts each entry into the
 * matching child node type. showPrivate caches a node attribute in a three-state field that the
 * setter resets.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class BeliefBarNode extends DefaultMutableTreeNode
{
   String name;
   BeliefBarNodePainter painter;
   Color color, groupColor;
   BeliefBarNode owner;
   Domain domain;
   Preferences preferences;
   boolean expanded;
   private int cachedShowPrivate = 3; // 1: set and true 2: set and false 3: reload
   Node guiNode;
   COM.garveren.HAPI.Node node, originalNode;
   /**
    * Bar kind codes, with the same values as the constants in BeliefBarNodePainter.
    */
   static final int BELIEF_BAR = 0;
   static final int FINDING_BAR = 1;
   static final int INCONSISTENT_BAR = 2;
   static final int LIKELIHOOD_BAR = 3;
   static final int LOCKED_EVIDENCE_BAR = 4;
   static final int UTILITY_BAR = 5;
   static final int FUNCTION_BAR = 6;
   
    
   public BeliefBarNodePainter getPainter ()
   {
      return painter;
   }
   public int getWidth ()
   {
      return painter.getWidth ();
   }
   public int getWidth (Graphics g)
   {
      return painter.getWidth (g);
   }
   public void isExpanded (boolean b)
   {
      expanded = b;
   }   
   public boolean isExpanded ()
   {
      return expanded;
   }
   /**
    * Recurses depth-first through all children; BeliefBarFunctionPainter calls this on its owner's
    * parent before reading the function value.
    */
   public void update ()
   {
      int count = getChildCount ();
      for (int i = 0; i < count; i++)
      {
         BeliefBarNode n = (BeliefBarNode)getChildAt (i);
         n.update ();
      }
   }
   public COM.garveren.HAPI.Node getNode ()
   {
      return node;
   }
   public String getName () throws ExceptionGarveren
   {
      return name;
   }
   public COM.garveren.HAPI.Node getOriginalNode ()
   {
      return originalNode;
   }
   public void transferTableToClass ()
   {
      int count = getChildCount ();
      for (int i = 0; i < count; i++)
      {
         BeliefBarNode n = (BeliefBarNode)getChildAt (i);
         n.transferTableToClass ();
      }
   }
   public void updateColors ()
   {
      // Takes the first configured bar color.
      color = preferences.barColors.get (0);
   }

   public void setSelectedNode (COM.garveren.HAPI.Node n, BeliefBarTree tree)
   {
      int count = getChildCount ();
      for (int i = 0; i < count; i++)
      {
         BeliefBarNode bn = (BeliefBarNode)getChildAt (i);
         bn.setSelectedNode (n, tree);
      }
   }
   public void showPrivate (boolean b) throws ExceptionGarveren
   {
      // Stored on the original node as "1" or "0"; setting the cache back to 3 makes the next
      // showPrivate() reread the attribute.
      getOriginalNode().setAttribute ("HR_Node_showPrivate", (b?"1":"0"));
      cachedShowPrivate = 3;
   }
   public boolean showPrivate () throws ExceptionGarveren
   {
      if (cachedShowPrivate == 3)
      {
         String s = getOriginalNode().getAttribute ("HR_Node_showPrivate");
         // A missing or blank attribute, or "1", means true, so private nodes are shown by
         // default; any other value, such as "0", means false.
         if (s == null || s.trim().length() == 0 || s.trim().equals ("1"))
         {
            cachedShowPrivate = 1;
            return true;
         }
         cachedShowPrivate = 2;
         return false;
      }
      return cachedShowPrivate == 1;
   }
   public boolean isPrivate () throws ExceptionGarveren
   {
      COM.garveren.HAPI.Node n = getOriginalNode ();
      if (n == null)
         return false;
      // A node counts as private when its home class lists it as neither an output nor an input; a
      // null original node counts as not private.
      COM.garveren.HAPI.Class parent = n.getHomeClass ();
      return !parent.getOutputs ().contains (n) &&
         !parent.getInputs ().contains (n);
   }
   protected boolean containsEvidence () throws ExceptionGarveren
   {
      return false;
   }
   protected boolean containsLikelihood () throws ExceptionGarveren
   {
      return false;
   }
   protected void getAllPaths (BeliefBarTree tree, Collection<TreePath> v)
   {
      try
      {
         // A node with no child vector yields no path. If its first child has no children, this
         // node's own path is collected; otherwise the search recurses into every child.
         if (children == null)
            return;
         if (((BeliefBarNode)children.get(0)).children == null)
         {
            v.add (new TreePath (((DefaultTreeModel)tree.getModel()).
                           getPathToRoot(this)));
         }
         else
         {
            ListIterator i = children.listIterator();
            while (i.hasNext())
            {
               ((BeliefBarNode)i.next()).getAllPaths (tree, v);
            }
         }
      }
      catch (Exception e)
      {
         // Errors are reported through GarverenGUIError, and the paths gathered so far stay in v.
         new GarverenGUIError (e);
      }
   }
   protected void buildBeliefBarEntries (BeliefBarRootNode rt, Domain d,
                                         COM.garveren.HAPI.Class cl,
                                         NodeList inputInstances)
      throws ExceptionGarveren, OutOfMemoryError
   {
      String title = cl != null ? cl.getName() : "Domain";
      BeliefBarEntry root = new BeliefBarEntry (title);
      NodeList nodes = d.getNodes ();
      int startAt = 0;
      // For a class, each domain node's source list decides where it sits in the entry tree; for a
      // plain domain, every node sits directly under the root.
      if (cl != null)
      {
         // Keeps only nodes whose source starts with exactly the inputInstances prefix, and
         // startAt records the prefix length to strip later. For example, prefix [A] keeps a
         // source [A, x], because j reaches 1 equal to the prefix size, but drops [B, x] at the
         // first mismatch and drops [A] because the loop ends before j reaches 1.
         if (inputInstances != null)
         {
            COM.garveren.HAPI.NodeList ret = new COM.garveren.HAPI.NodeList ();
            Iterator i = nodes.iterator ();
            while (i.hasNext ())
            {
               COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)i.next ();
               COM.garveren.HAPI.NodeList src = n.getSource ();
               startAt = inputInstances.size ();
               for (int j = 0; j < src.size (); j++)
               {
                  if (j == inputInstances.size ())
                  {
                     ret.add (n);
                     break;
                  }
                  else if (src.get (j) != inputInstances.get (j))
                     break;
               }
            }
            nodes = ret;
            
         }
         Iterator i = nodes.iterator ();
         while (i.hasNext ())
         {
            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)i.next ();
            // The full source is recorded as user data before the leading startAt elements are
            // removed from the list used below.
            n.setUserData (n.getSource ());
            COM.garveren.HAPI.NodeList source = n.getSource ();
            for (int j = 0; j < startAt; j++)
               source.removeFirst ();
            // The trimmed path is registered in the root node for later lookups and then inserted
            // into the entry tree, whose add removes leading elements as it descends.
            rt.addDomainNodeMapping (source, n);
            root.add (source, n);
         }
         // Bound inputs of nested instances are handled after all mappings above exist, because
         // they look up domain nodes through getDomainNodeFor2. prefix starts empty.
         buildBoundInputEntries (rt, root, cl, new COM.garveren.HAPI.NodeList(),
                                 inputInstances != null ?
                                 inputInstances : new COM.garveren.HAPI.NodeList());
      }
      else
      {
         // ret holds only n while its mapping is registered and is emptied for the next node. The
         // entry is added with a null path, so it becomes a direct leaf of the root.
         COM.garveren.HAPI.NodeList ret = new COM.garveren.HAPI.NodeList ();
         Iterator i = nodes.iterator ();
         while (i.hasNext ())
         {
            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)i.next ();
            ret.add (n);
            rt.addDomainNodeMapping (ret, n);
            ret.remove (n);
            root.add (null, n);
         }

      }
      // Sorting comes before node creation, so children are added in group, category and title
      // order.
      root.sort ();
      Iterator i = root.entries.iterator ();
      while (i.hasNext ())
         createBeliefBarNodes ((BeliefBarEntry)i.next ());
   }
   /**
    * Walks cl's instance nodes depth-first, using prefix as the current instance path. For each
    * bound input, it follows the master chain outwards to the backing domain node. It then lists
    * that node under the input's own path, but only if that path begins with inputInstances, which
    * is stripped from the front. Each element pushed on prefix is removed before the loop moves
    * on, so callers see prefix unchanged.
    */
   private void buildBoundInputEntries (BeliefBarRootNode rt,
                                        BeliefBarEntry root,
                                        COM.garveren.HAPI.Class cl,
                                        COM.garveren.HAPI.NodeList prefix,
                                        COM.garveren.HAPI.NodeList inputInstances)
      throws ExceptionGarveren
   {
      for (COM.garveren.HAPI.Node n : cl.getNodes ())
      {
         if (n instanceof COM.garveren.HAPI.InstanceNode)
         {
            COM.garveren.HAPI.InstanceNode in = (COM.garveren.HAPI.InstanceNode)n;
            prefix.add (in);
            for (COM.garveren.HAPI.Node inp : in.getInstanceClass ().getInputs ())
            {
               COM.garveren.HAPI.Node master = in.getInput (inp), next;
               if (master != null)
               {
                  COM.garveren.HAPI.NodeList tmp =
                     (COM.garveren.HAPI.NodeList)prefix.clone ();
                  // The instance itself is dropped before the chain is followed; for example,
                  // prefix [I1, I2] with master m whose master is m2 gives tmp [I1,
                  // m.getInstance(), m2].
                  tmp.removeLast ();
                  // follow the binding chain up to the outermost master
                  while ((next = master.getMaster ()) != null)
                  {
                     tmp.add (master.getInstance ());
                     master = next;
                  }
                  tmp.add (master);
                  COM.garveren.HAPI.Node o = rt.getDomainNodeFor2 (tmp);
                  prefix.add (inp);
                  COM.garveren.HAPI.NodeList prefix2 =
                     (COM.garveren.HAPI.NodeList)prefix.clone ();
                  // prefix2 must begin with every element of inputInstances in order, compared by
                  // identity. Each match is removed and the first mismatch discards the entry; for
                  // example, inputInstances [A] with prefix [A, I, inp] leaves [I, inp].
                  Iterator i = inputInstances.iterator ();
                  while (i.hasNext ())
                  {
                     Object o1 = prefix2.getFirst (), o2 = i.next ();
                     if (o1 == o2)
                        prefix2.removeFirst ();
                     else
                     {
                        prefix2 = null;
                        break;
                     }
                  }
                  if (prefix2 != null)
                  {
                     // The mapping uses the untrimmed prefix, while the entry tree gets a clone of
                     // the trimmed path, because add consumes the list it is given.
                     rt.addDomainNodeMapping (prefix, o);
                     root.add ((COM.garveren.HAPI.NodeList)prefix2.clone (), o);
                  }
                  prefix.remove (inp);
               }
            }
            buildBoundInputEntries (rt, root, in.getInstanceClass (), prefix,
                                    inputInstances);
            prefix.remove (in);
         }
      }
   }
   void createBeliefBarNodes (BeliefBarEntry root) throws ExceptionGarveren
   {
      // Instance nodes become composite nodes filled recursively from their sub-entries. The other
      // handled kinds become leaf nodes built from both the domain node and the displayed node,
      // and entries of any other kind add nothing.
      if (root.node instanceof COM.garveren.HAPI.InstanceNode)
      {
         BeliefBarCompNode n = new BeliefBarCompNode
            ((COM.garveren.HAPI.InstanceNode)root.node, GarverenGUIUtils.getNodeTitle (root.node), domain,
             preferences, null);
         add (n);
         Iterator i = root.entries.iterator ();
         while (i.hasNext ())
            n.createBeliefBarNodes ((BeliefBarEntry)i.next ());
      }
      else if (root.node instanceof COM.garveren.HAPI.DiscreteChanceNode ||
          root.node instanceof COM.garveren.HAPI.DiscreteDecisionNode)
         add (new BeliefBarDNode ((COM.garveren.HAPI.DiscreteNode)root.domainNode,
                                  (COM.garveren.HAPI.DiscreteNode)root.node,
                                  GarverenGUIUtils.getNodeTitle (root.node),
                                  preferences));
      else if (root.node instanceof COM.garveren.HAPI.UtilityNode)
         add (new BeliefBarUtilityNode ((COM.garveren.HAPI.UtilityNode)root.domainNode,
                                        (COM.garveren.HAPI.UtilityNode)root.node,
                                        GarverenGUIUtils.getNodeTitle (root.node),
                                        preferences));
      else if (root.node instanceof COM.garveren.HAPI.FunctionNode)
         add (new BeliefBarFunctionNode ((COM.garveren.HAPI.FunctionNode)root.domainNode,
                                         (COM.garveren.HAPI.FunctionNode)root.node,
                                         GarverenGUIUtils.getNodeTitle (root.node),
                                         preferences));
      else if (root.node instanceof COM.garveren.HAPI.ContinuousChanceNode)
         add (new BeliefBarCCNode ((COM.garveren.HAPI.ContinuousChanceNode)root.domainNode,
                                   (COM.garveren.HAPI.ContinuousChanceNode)root.node,
                                   GarverenGUIUtils.getNodeTitle (root.node),
                                   preferences));
   }
   /**
    * Temporary tree used to group and sort nodes by source path before the Swing nodes are built.
    * node is the path element at this level, and domainNode is set where a path ends.
    */
   private class BeliefBarEntry implements Comparable<BeliefBarEntry>
   {
      LinkedList<BeliefBarEntry> entries =
         new LinkedList<BeliefBarEntry> ();
      COM.garveren.HAPI.Node node, domainNode;
      BeliefBarEntry comparer;
      boolean isRoot = false;
      public BeliefBarEntry (String name)
      {
         isRoot = true;
      }
      private BeliefBarEntry ()
      {
      }
      private BeliefBarEntry (COM.garveren.HAPI.NodeList src,
                              COM.garveren.HAPI.Node n)
         throws ExceptionGarveren
      {
         
         if (src != null)
         {
            node = src.getFirst ();
            src.removeFirst ();
            if (src.size () > 0)
               add (src, n);
            else
               domainNode = n;
         }
         else
            node = domainNode = n;
      }
      public void add (COM.garveren.HAPI.NodeList src, COM.garveren.HAPI.Node n)
         throws ExceptionGarveren
      {
         // Paths longer than one element merge into an existing child with the same first node,
         // found through equals by node identity; the reused comparer serves as the search probe.
         // Null or single-element paths always add a new child.
         if (src != null && src.size () > 1)
         {
            if (comparer == null)
               comparer = new BeliefBarEntry ();
            comparer.node = src.getFirst ();
            int index = entries.indexOf (comparer);
            if (index >= 0)
            {
               src.removeFirst ();
               entries.get (index).add (src, n);
               return;
            }
         }
         entries.add (new BeliefBarEntry (src, n));
      }
      public void sort ()
      {
         Collections.sort (entries);
         Iterator i = entries.iterator ();
         while (i.hasNext ())
            ((BeliefBarEntry)i.next ()).sort ();
      }
      public String toString ()
      {
         try
         {
            // Dump for inspection: the root prints its label, and each child is indented two more
            // spaces per level with its entry count.
            String ret = (node == null ? GarverenGUIConstants.get("str_root") :
               node.getName ()) + "\n";
            Iterator i = entries.iterator ();
            while (i.hasNext ())
               ret += ((BeliefBarEntry)i.next ()).toString ("  ");
            return ret;
         }
         catch (Exception e)
         {
            new GarverenGUIError (e);
            return GarverenGUIConstants.get("str_error");
         }
      }
      public String toString (String prefix)
      {
         try
         {
            String ret = prefix + node.getName () + "(" + entries.size () +
               ")\n";
            Iterator i = entries.iterator ();
            while (i.hasNext ())
               ret += ((BeliefBarEntry)i.next ()).toString (prefix+"  ");
            return ret;
         }
         catch (Exception e)
         {
            new GarverenGUIError (e);
            return GarverenGUIConstants.get("str_error");
         }
      }
      public int compareTo (BeliefBarEntry e)
      {
         try
         {
            // A missing HR_Grp counts as "-1", and groups sort in descending string order, so "2"
            // comes before "10". Within a group, nodes of the same category sort by title, and
            // otherwise by category.
            String g1 = node.getAttribute ("HR_Grp"),
               g2 = e.node.getAttribute ("HR_Grp");
            if (g1 == null)
               g1 = "-1";
            if (g2 == null)
               g2 = "-1";
            if (!g1.equals (g2))
               return g2.compareTo (g1);
            if (node.getCategory () == e.node.getCategory ())
               return GarverenGUIUtils.getNodeTitle (node).compareTo
                  (GarverenGUIUtils.getNodeTitle (e.node));
            return node.getCategory ().compareTo (e.node.getCategory ());
         }
         catch (Exception ex)
         {
            // Any failure is reported, and the pair is treated as equal.
            new GarverenGUIError (ex);
            return 0;
         }
      }
      /**
       * Equality is identity of node, and an entry also equals the bare node it holds, which is
       * what lets indexOf find children by first path element.
       */
      public boolean equals (Object o)
      {
         if (o instanceof BeliefBarEntry)
            return node == ((BeliefBarEntry)o).node;
         else if (o instanceof COM.garveren.HAPI.Node)
            return node == o;
         return false;
      }
   }
   public String toString ()
   {
      return GarverenGUIConstants.get("str_name___ARG0", new String[]{name});
   }
};
