/*
 * Base for nodes in the project explorer tree, whose user object is the shown label; each subclass
 * supplies renaming, its owning project and its icon.
 */
package COM.garveren.HGUI.ProjectExplorer;

import COM.garveren.HGUI.GarverenProject;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class ProjectTreeNode extends DefaultMutableTreeNode {
	public ProjectTreeNode(Object userObject){
		super(userObject);
	}
	public ProjectTreeNode(Object userObject, boolean allowsChildren){
		super(userObject,allowsChildren);
	}
	
	public abstract void rename(String name);
	
	public abstract GarverenProject getProject();
	public abstract ImageIcon getIcon();
}
