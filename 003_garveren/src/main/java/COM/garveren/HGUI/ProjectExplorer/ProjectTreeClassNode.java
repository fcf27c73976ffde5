/*
 * Tree node for one network frame of a project, labelled with the frame's title. Renaming goes
 * through the frame. The label changes only when the frame's title ends up equal to the requested
 * name, so label and title never drift apart. The icon shows whether the frame is in run mode.
 */
package COM.garveren.HGUI.ProjectExplorer;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.GarverenNetworkFrame;
import COM.garveren.HGUI.GarverenProject;
import COM.garveren.utils.IconUtils;

import javax.swing.ImageIcon;

/**
 * A ProjectTreeClassNode holds the GarverenNetworkFrame together with project
 * information.
 *
 */
public class ProjectTreeClassNode extends ProjectTreeNode {

	final GarverenProject project;
	final GarverenNetworkFrame networkFrame;
	/**
	 * Changes only the label and never the frame. It applies the new name only when it differs
	 * from the current label and the frame's title already equals it.
	 */
	protected void setDisplayedName(Object userObject) {
		String oldname=(String)getUserObject();
		String name=(String)userObject;
		if ((oldname!=null) &&  !oldname.equals(name)) {
			// only show the name once the network frame carries it
			if (networkFrame.getTitle().equals((String)(name))) {
				super.setUserObject(name);
			}
		}
	}

	/**
	 * A label edit first renames the frame's model. The label is then taken from the title the
	 * frame reports, so it shows what the frame accepted rather than what was typed.
	 */
	public void setUserObject(Object userObject) {
		String oldname=(String)getUserObject();
		String name=(String)userObject;
		if ((oldname!=null) && !oldname.equals(name)) {
			try {
				networkFrame.setModelName(name);
				name=networkFrame.getTitle();
			} catch (ExceptionGarveren e) {
				d.log(e);
				d.log("userObject = "+userObject);
			} finally {
				// only show the name once the network frame carries it
				if (networkFrame.getTitle().equals((String)(name))) {
					super.setUserObject(name);
				}
			}
		}
	}
	public ProjectTreeClassNode(final GarverenProject project, final GarverenNetworkFrame nf) {
		// The label starts as the frame's title; the project and frame references are fixed for
		// the node's life.
		super(nf.getTitle());
		nf.getName();
		nf.getTitle();
		this.project=project;
		this.networkFrame=nf;
	}
	
	public static final ImageIcon FILE_OOBN_ICON= new ImageIcon(ClassLoader.getSystemResource("icons/fileIcon.gif"));
	public static final ImageIcon RUNTIME_OVERLAY= new ImageIcon(ClassLoader.getSystemResource("icons/RunModeOverlay.gif"));
	/**
	 * The run-mode icon is the file icon with the run overlay merged onto it.
	 */
	public static final ImageIcon RUNTIME_ICON= IconUtils.merge(FILE_OOBN_ICON,RUNTIME_OVERLAY);
	
	public ImageIcon getIcon(){
		return networkFrame.runMode?RUNTIME_ICON:FILE_OOBN_ICON;
	}
	
	public void rename(String name){
		// Sets the frame title only; the label is not updated here.
		networkFrame.setTitle(name);
	}
	
	public GarverenProject getProject(){
		return project;
	}
	
	public GarverenNetworkFrame getNetworkFrame(){
		return networkFrame;
	}
	public String toString(){
		return super.toString();
	}
}
