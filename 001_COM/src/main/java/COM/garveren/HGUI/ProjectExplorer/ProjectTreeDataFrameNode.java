/*
 * Tree node that links a project to a data matrix frame, labelled with the frame's title. Renames
 * write the new title to the frame, and setUserObject also updates the label. The title field
 * keeps the title seen at construction and is not updated by either rename path.
 */
package COM.garveren.HGUI.ProjectExplorer;

import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.HGUI.GarverenGUIConstants;
import COM.garveren.HGUI.GarverenIcons;
import COM.garveren.HGUI.GarverenProject;

import javax.swing.ImageIcon;

public class ProjectTreeDataFrameNode extends ProjectTreeNode {

  final GarverenProject project;
  final DataMatrixFrame dataFrame;
	// Frame title captured at construction time
  String title; 

	static final ImageIcon icon = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.DATA.getValue()); 
		
	public ProjectTreeDataFrameNode(GarverenProject n, DataMatrixFrame d)
	{
		super(d.getTitle(), true);

		project = n;
		dataFrame = d;
		title = d.getTitle();
	}

	public ProjectTreeDataFrameNode(ProjectTreeDataFrameNode n) {
		this(n.project, n.dataFrame);
	}

	@Override
	public void rename(String newName) {
		dataFrame.setTitle(newName);
	}

	@Override
	public void setUserObject(Object name) {
		// A null current label or an unchanged name leaves both the frame and the label untouched.
		if ((userObject != null && !((String)userObject).equals((String)name))) {
			dataFrame.setTitle((String)name);
			super.setUserObject(name);
		}
	}

	@Override
	public GarverenProject getProject() {
		return project;
	}
	public String getTitle() { return title; }
	public DataMatrixFrame getDataFrame() { return dataFrame; }

	@Override
	public ImageIcon getIcon() {
		return icon;
	}
}
