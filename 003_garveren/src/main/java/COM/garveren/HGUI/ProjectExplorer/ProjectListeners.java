/*
 * Holds the listeners that keep the project explorer tree, the open network frames and the main
 * frame's selected project in step. The selection and mouse listeners share lastPath, pendingPath,
 * mouseDragged and dragNode. A press records the selection so that any selection change made while
 * the button is held is parked in pendingPath. The parked path is acted on at release, or at the
 * first drag. All of them funnel into handleTreeSelection, which focuses a class node's frame or
 * selects a project.
 */
package COM.garveren.HGUI.ProjectExplorer;

import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIFrame;
import COM.garveren.HGUI.GarverenNetworkFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ProjectListeners {

	
	/**
	 * Gives a path only when exactly one node is selected, and null when none or several are
	 * selected, so multi-selection never drives focus changes.
	 */
	private static TreePath getSelectedPath(JTree tree) {
		TreePath[] selPaths=tree.getSelectionPaths(); 
		if (selPaths!=null && selPaths.length==1)
			return selPaths[0];
		return null;
	}
	
	/**
	 * Node under the pending selection at the first drag event, and cleared again on every mouse
	 * press.
	 */
	protected TreeNode dragNode=null;

	/**
	 * Moves the project explorer focus to an activated internal frame.
	 */
	public class InternalFrameListener extends InternalFrameAdapter{
		public void internalFrameActivated(InternalFrameEvent e) {
			ProjectExplorer.getInstance().setAllFocus(e.getInternalFrame());
		};
	}

	/**
	 * Non-null only between a press and its release or first drag, and only if a single node was
	 * selected at the press; while it is set, selection changes are deferred.
	 */
	private TreePath lastPath=null; 
	private TreePath pendingPath=null;
	private boolean mouseDragged=false;
	/**
	 * Ignores null. For a class node it focuses the node and selects its frame's project in the
	 * main frame. For a project node it selects the project only when the main frame's project
	 * list contains it; any other node is ignored.
	 */
	private void handleTreeSelection(TreePath treePath){
		if (treePath!=null){
			ProjectExplorer pe=ProjectExplorer.getInstance();
			DefaultMutableTreeNode elem=(DefaultMutableTreeNode)treePath.getLastPathComponent();
			if (elem instanceof ProjectTreeNode){
				assert elem instanceof ProjectTreeNode:"elem must be a ProjectTreeNode: "+elem;
				ProjectTreeNode ptn=(ProjectTreeNode)(treePath.getLastPathComponent());
				if (ptn instanceof ProjectTreeClassNode){
					pe.setAllFocus(ptn);
					GarverenNetworkFrame nf=((ProjectTreeClassNode)ptn).networkFrame;
					COM.garveren.HGUI.Garveren.mainFrame.setSelectedProject(nf.getProject());
				}
				else if (ptn instanceof ProjectTreeProjectNode){
					if (GarverenGUIFrame.getProjectList().contains(ptn.getProject()))
						COM.garveren.HGUI.Garveren.mainFrame.setSelectedProject(ptn.getProject());
				}
			}
		}

	}
	/**
	 * Selecting different nodes in the tree changes
	 * & focuses opened networks
	 *
	 */
	public class ProjectTreeSelectionListener implements TreeSelectionListener{
		public void valueChanged(TreeSelectionEvent treeevent) {
			TreePath treePath=getSelectedPath(ProjectExplorer.getInstance().projectTree);
			if (treePath!=null) {
				if (lastPath==null){
					// no mouse pressed on the tree
					handleTreeSelection(treePath);
				}
				else{
					// mouse pressed on the tree:
					// keep the new selection until the mouse is released
					pendingPath=treePath;
				}
			}
		}
	}

	public class ProjectTreeMouseListener extends MouseAdapter {
		/*
		 * mousepressed happens before selection
		 */
			public void mousePressed(MouseEvent me) {
				lastPath=getSelectedPath(ProjectExplorer.getInstance().projectTree);
				// A press normally finds pendingPath already cleared by the last release, so it
				// starts from the press-time selection and release sees no change unless a
				// selection event replaces it.
				if (pendingPath==null)
					pendingPath=lastPath;
				mouseDragged=false;
				dragNode=null;
			}
			
			public void mouseDragged(MouseEvent me){
				// Acts only on the first drag event of a press: the node under the pending
				// selection becomes dragNode, and the selection recorded at the press is handled.
				if (!mouseDragged && pendingPath!=null){
					// first time dragging
					dragNode=(TreeNode)pendingPath.getLastPathComponent();
					handleTreeSelection(lastPath);
				}
				mouseDragged=true;
				// Clearing both paths makes any selection change during the rest of the drag go
				// straight to handleTreeSelection.
				lastPath=null;
				pendingPath=null;
			}
			public void mouseReleased(MouseEvent me){
				try{
					// Paths are compared by reference. Example: press on B while A is selected
					// gives lastPath=A and pendingPath=A, then the selection event sets
					// pendingPath=B, and release handles B.
					if (lastPath!=pendingPath){
						if (!mouseDragged)
							// selection has been changed when mouse was pressed
							handleTreeSelection(pendingPath);
						else
							// selection has been changed when mouse was dropped
							handleTreeSelection(lastPath);
					}
				}finally{
					// Reset in finally so a failure in handleTreeSelection cannot leave later
					// selection events deferred.
					mouseDragged=false;
					lastPath=null;
					pendingPath=null;
				}
			}

			/**
			 * Clicking a class node shows and focuses its network frame.
			 */
			public void mouseClicked (MouseEvent me) {
				ProjectExplorer pe=ProjectExplorer.getInstance();
				// Acts on the current selection, not on the clicked point; a class node whose
				// frame is null is ignored.
				ProjectTreeNode elem=pe.getSelectedNode();
				if (elem instanceof ProjectTreeClassNode){
					GarverenNetworkFrame nf=((ProjectTreeClassNode)elem).getNetworkFrame();
					if (nf!=null){
						nf.setVisible(true);
						pe.setAllFocus(nf);
					}
				}	
				
			}
		}
}
