/*
 * Tree node for one project, labelled with the project's name. It gets one class-node child for
 * each network frame the project has at construction; later frames are not added here. Editing the
 * label renames the project, and a name already in use leaves the label unchanged. The icon tells
 * system, open and closed projects apart.
 */
package COM.garveren.HGUI.ProjectExplorer;

import COM.garveren.HGUI.GarverenNetworkFrame;
import COM.garveren.HGUI.GarverenProject;

import java.util.Enumeration;

import javax.swing.ImageIcon;

public class ProjectTreeProjectNode extends ProjectTreeNode {

	final GarverenProject project;

	public ProjectTreeProjectNode(final GarverenProject project) {
		super(project.getName(), true);
		this.project=project;
		project.getNetworkFrames();
		for (GarverenNetworkFrame nf : project.getNetworkFrames())
			add(new ProjectTreeClassNode(this.project,nf));
	}
	
	/**
	 * Changes only the label, and only when the project's name already equals the new value.
	 */
	protected void setDisplayedName(Object userObject) {
		String oldname=(String)getUserObject();
		String name=(String)userObject;

		if ((oldname!=null) && !oldname.equals(name)) {
			// only show the name once the project carries it
			if (project.getName().equals((String)(name))) {
				super.setUserObject(name);
			}
		}
	}
	/**
	 * Label held before the latest setUserObject call.
	 */
	Object tempUserObject=null;

	@Override
	public void setUserObject(Object userObject) {
		tempUserObject=getUserObject();
		// Only String values rename the project; other objects become the label without touching
		// the project.
		if (userObject instanceof String)
			try{
				project.setName((String)userObject);
			}catch(GarverenProject.NameExistsException nee){
				// The project kept its old name, so the label stays as it was.
				return;
			}
		super.setUserObject(userObject);
	}
	
	public static final ImageIcon CLOSED_PROJECT_ICON=new ImageIcon(ClassLoader.getSystemResource("icons/ClosedFolder.png"));
	public static final ImageIcon OPEN_PROJECT_ICON=new ImageIcon(ClassLoader.getSystemResource("icons/OpenFolder.png"));
	public static final ImageIcon SYSTEM_PROJECT_ICON=new ImageIcon(ClassLoader.getSystemResource("icons/InitialWorkspace.png"));
	
	public ImageIcon getIcon(){
		// The system check comes first, so a non-user project shows the system icon whether or not
		// it is closed.
		if (!project.isUserProject())
			return SYSTEM_PROJECT_ICON;
		else if (!project.isClosed())
			return OPEN_PROJECT_ICON;
		else
			return CLOSED_PROJECT_ICON;
	}
	
	/**
	 * Matches by identity against each child's network frame.
	 */
	public boolean contains(final GarverenNetworkFrame nf){
		Enumeration e=children();
		while (e.hasMoreElements()){
			// Casts every child to a class node, so a child of any other type throws
			// ClassCastException.
			if (nf==((ProjectTreeClassNode)e.nextElement()).networkFrame)
				return true;
		}
		return false;
	}

	@Override
	public void rename(String name) {
		try {
			// Renames the project but not the label; a name already in use prints a stack trace
			// and leaves both unchanged.
			project.setName(name);
		} catch (GarverenProject.NameExistsException e) {
			e.printStackTrace();
		}
	}

	@Override
	public GarverenProject getProject() {
		return project;
	}

	
}
