/*
 * Filters a belief-bar tree so private nodes stay hidden unless the parent is set to show them.
 * getChild and getChildCount apply the same test: a child is listed if it is not private or its
 * depth is below 2. When showPrivate is on, or asking for it throws, every child is listed.
 * showPrivate acts only on BeliefBarCompNode and fires a structure change so the view reloads that
 * subtree.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class BeliefBarTreeModel  extends DefaultTreeModel {

  public BeliefBarTreeModel(BeliefBarNode root) {
    super(root);
  }

  public void showPrivate(boolean b,BeliefBarNode n) throws ExceptionGarveren {
    if (n instanceof BeliefBarCompNode) {
      n.showPrivate(b);
      nodeStructureChanged(n);
    }
  }

  public Object getChild(Object obj,int index) {
    if (!(obj instanceof BeliefBarNode))
        return super.getChild(obj,index);
    BeliefBarNode node = (BeliefBarNode) obj;
		try {
			if (node.showPrivate())
				return super.getChild(obj,index);
		} catch (Exception ex) {
			return super.getChild(obj,index);
		}
    Enumeration enm=node.children();
    int counter = 0;
    while(enm.hasMoreElements()) {
      BeliefBarNode n=(BeliefBarNode)enm.nextElement();
      try {
        // Indexes count only visible children; getChildCount must use the same test or the view
        // and model disagree.
        if (!n.isPrivate() || n.getLevel() < 2) {
            if (counter != index)
                counter++;
            else
                return n;
        }
			} catch (Exception ex) {;}
    }
    // Reached when index is at or beyond the number of visible children.
    return null;
  }


  public int getChildCount(Object obj) {
    if (!(obj instanceof BeliefBarNode))
        return super.getChildCount(obj);
    BeliefBarNode node = (BeliefBarNode) obj;
		try {
			if (node.showPrivate())
				return super.getChildCount(obj);
		} catch (Exception ex) {
			return super.getChildCount(obj);
		}
    Enumeration enm=node.children();
    int counter = 0;
    while(enm.hasMoreElements()) {
      BeliefBarNode n=(BeliefBarNode)enm.nextElement();
			try {
        if (!n.isPrivate() || n.getLevel() < 2)
					counter++;
			} catch (Exception ex) {;}
    }
    return counter;
  }

  public boolean isLeaf(Object node) {
    DefaultMutableTreeNode t = (DefaultMutableTreeNode)node;
    return t.isLeaf();
  }

}
