package COM.garveren.HGUI.ProjectExplorer;

import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.HGUI.GarverenGUIConstants;
import COM.garveren.HGUI.GarverenIcons;
import COM.garveren.HGUI.GarverenNetworkFrame;
import COM.garveren.HGUI.GarverenProject;

import java.util.Enumeration;

import javax.swing.ImageIcon;

/**
 * Tree node for one project. It gets one ProjectTreeClassNode child per network frame the project
 * has when the node is built; later frames are not added here.
 */
public class ProjectTreeProjectNode extends ProjectTreeNode {
	final GarverenProject project;
	Object tempUserObject = null;
	
	public final static ImageIcon CLOSED_PROJECT_ICON = GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.CLOSED_FOLDER.getValue());
	public final static ImageIcon OPEN_PROJECT_ICON = GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.OPEN.getValue());
	public final static ImageIcon SYSTEM_PROJECT_ICON = GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.INITIAL_WORKSPACE.getValue());
	
	public ProjectTreeProjectNode(GarverenProject project) {
		super(project.getName(), true);
		this.project = project;
		project.getNetworkFrames();
		for (GarverenNetworkFrame nf : this.project.getNetworkFrames())
			this.add(new ProjectTreeClassNode(this.project, nf));
	}

	protected void setDisplayedName(Object displayedName) {
		String un = (String)userObject;
		String newName = (String)displayedName;
		if (un != null && !un.equals(newName)) {
			// The label only follows the project's current name. It calls super.setUserObject,
			// which skips the override, so this never renames the project.
			if (project.getName().equals(newName))
				super.setUserObject(newName);
		}
	}
	
	@Override
	public void setUserObject(Object userObject) {
		// Keeps the previous label before it is replaced.
		this.tempUserObject = this.userObject;
		if (userObject instanceof String) {
			try {
				project.setName((String)userObject);
			} catch (GarverenProject.NameExistsException names_ex) {
				// The project kept its old name, so the label stays as it was.
				return;
			}
		}
		// The label changes only when the project accepted the new name.
		super.setUserObject(userObject);
	}
	
	@Override
	public ImageIcon getIcon() {
		// A non-user project always shows the system icon, whether or not it is closed.
		if (!project.isUserProject())
			return SYSTEM_PROJECT_ICON;
		else if (!project.isClosed())
				return OPEN_PROJECT_ICON;
		else
			return CLOSED_PROJECT_ICON;
	}

	/**
	 * Checks if a network frame is contained in the project node.
	 * 
	 * @param nf
	 * @return true if is contained.
	 */
	public boolean contains(GarverenNetworkFrame nf) {
		Enumeration en = this.children();
		while (en.hasMoreElements()) {
			// Compares by identity, not equals().
			Object child = en.nextElement();
			if (child instanceof ProjectTreeClassNode && nf == ((ProjectTreeClassNode)child).networkFrame)
				return true;
		}
		return false;
	}

	/**
	 * Checks if a data matrix frame is contained in the project node.
	 * 
	 * @param nf
	 * @return true if is contained.
	 */
	public boolean contains(DataMatrixFrame nf) {
		Enumeration en = this.children();
		while (en.hasMoreElements()) {
			Object child = en.nextElement();
			if (child instanceof ProjectTreeDataFrameNode && nf == ((ProjectTreeDataFrameNode)child).dataFrame)
				return true;
		}
		return false;
	}
	
	@Override
	public void rename(String name) {
		try {
			project.setName(name);
		} catch (GarverenProject.NameExistsException name_ex) {
			name_ex.printStackTrace();
		}
	}
	
	@Override
	public GarverenProject getProject() {
		return project;
	}
}
