/*
 * Tree node that ties a project to a network frame and keeps the node's label in step with the
 * frame's title. Renaming through setUserObject first asks the frame to change its model name,
 * then stores the label only if the frame title then matches it. setDisplayedName updates the
 * label only when the title already matches, without touching the model. The icon shows whether
 * the frame is in run mode.
 */
package COM.garveren.HGUI.ProjectExplorer;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.GarverenGUIConstants;
import COM.garveren.HGUI.GarverenIcons;
import COM.garveren.HGUI.GarverenNetworkFrame;
import COM.garveren.HGUI.GarverenProject;
import COM.garveren.utils.IconUtils;

import javax.swing.ImageIcon;

public class ProjectTreeClassNode extends ProjectTreeNode {

	final GarverenProject project;
	final GarverenNetworkFrame networkFrame;

	public static final ImageIcon FILE_OOBN_ICON
            = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.FILEICON.getValue());
	public static final ImageIcon RUNTIME_OVERLAY
            = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.RUN_MODE_OVERLAY.getValue());
        /**
         * Run-mode icon: the file icon with the run-mode overlay merged on top.
         */
        public static final ImageIcon RUNTIME_ICON
            = IconUtils.merge(FILE_OOBN_ICON, RUNTIME_OVERLAY);

	/**
	 * Updates the displayed name without renaming the model; only applied
	 * when the frame title already equals the new name.
	 * @param name
	 */
	protected void setDisplayedName(Object name) {
		if ((userObject != null && !((String)userObject).equals((String)name)) && networkFrame.getTitle().equals((String)name))
			super.setUserObject(name);
	}

	@Override
	public void setUserObject(Object name) {
		if ((userObject != null && !((String)userObject).equals((String)name))) {
			try {
				networkFrame.setModelName((String)name);
				// The label becomes the frame's title after renaming, so a name the frame adjusts
				// is shown as the frame reports it.
				name = networkFrame.getTitle();
			} catch (ExceptionGarveren e) {
				d.log(e);
				d.log("userObject = " + name);
			} finally {
				// Runs even when renaming throws; in that case name is still the requested one,
				// and the label changes only if the frame title equals it.
				if (networkFrame.getTitle().equals((String)name))
					super.setUserObject(name);
			}
		}
	}

	public ProjectTreeClassNode(GarverenProject n, GarverenNetworkFrame f)
	{
		super(f.getTitle());

		f.getName();
		f.getTitle();

		project = n;
		networkFrame = f;
	}

	public ProjectTreeClassNode(ProjectTreeClassNode n) {
		this(n.project, n.networkFrame);
	}

	@Override
	public ImageIcon getIcon() {
		return networkFrame.runMode?RUNTIME_ICON:FILE_OOBN_ICON;
	}

	@Override
	public void rename(String newName) {
		networkFrame.setTitle(newName);
	}

	@Override
	public GarverenProject getProject() {
		return project;
	}

	public GarverenNetworkFrame getNetworkFrame() { return networkFrame; }
	@Override
	public String toString() {  return super.toString(); }
}
