package COM.garveren.HGUI.ProjectExplorer;

import COM.garveren.DataTool.DataMatrixFrame;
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

/**
 * Makes the frame selection follow the tree. A selection change made while the mouse is pressed is
 * held in pendingPath and applied on release or on the first drag event.
 */
public class ProjectListeners
{
    /** Stores a reference to the node that tree was dragged
     *  started upon.
     */
    protected TreeNode dragNode = null;

    /**
     * Selection at mouse press; null when no press is in progress, which makes valueChanged apply
     * selections at once.
     */
    private TreePath lastPath = null;
    /**
     * Selection to apply on release; it stays the same reference as lastPath unless valueChanged
     * stores a newer one.
     */
    private TreePath pendingPath = null;
    private boolean mouseDragged = false;

   /** A helper function, in order to emulate a getSelectionPath()
     *  method on the JTree class. This method only works if the tree
     *  tree selection model doesn't allow multiple selections (as
     *  does the selection model of the project explorer).
     *
     * @param tree     The jtree to get the selection path from.
     * @return         the selection path of the projectTree,
     *                 or 'null' if more than one path was selected.
     */
    private static TreePath getSelectedPath(JTree tree) {
        // Null or multiple selections give null, so callers act only on a single selection.
        final TreePath[] paths = tree.getSelectionPaths();
        if(paths != null && paths.length == 1) {
            return paths[0];
        }
        else
            return null;
    }

    /**
     * Null paths are ignored. A class node selects its frame's project, a project node only if it
     * is still in the project list, and a data frame node its frame's project.
     */
    private void handleTreeSelection(TreePath selectionPath) {
        if(selectionPath == null)
            return;

        ProjectExplorer projectExplorer = ProjectExplorer.getInstance();
        DefaultMutableTreeNode elem = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();

        if (elem instanceof ProjectTreeNode) {
            assert (elem instanceof ProjectTreeNode) : "elem must be a ProjectTreeNode: " + elem;
            ProjectTreeNode ptn = (ProjectTreeNode) selectionPath.getLastPathComponent();
            if (ptn instanceof ProjectTreeClassNode) {
                // Set focus of current frame before the project selection
                // changes, so the selection does not depend on the
                // project selection listener being notified.
				projectExplorer.setAllFocus(ptn);

                ProjectTreeClassNode classNode = (ProjectTreeClassNode) ptn;
                GarverenNetworkFrame syncFrame = classNode.networkFrame;
                Garveren.mainFrame.setSelectedProject(syncFrame.getProject());
            }
            else if (ptn instanceof ProjectTreeProjectNode) {
                // Set focus of the selected project:
                if (GarverenGUIFrame.getProjectList().contains(ptn.getProject()))
                {
                    Garveren.mainFrame.setSelectedProject(ptn.getProject());
                }
            }
            else if (ptn instanceof ProjectTreeDataFrameNode) {
                // Set focus of current frame before the project selection
                // changes, so the selection does not depend on the
                // project selection listener being notified.
                projectExplorer.setAllFocus(ptn);

                ProjectTreeDataFrameNode dataDataFrameNode = (ProjectTreeDataFrameNode) ptn;
                DataMatrixFrame syncDataFrame = dataDataFrameNode.getDataFrame();

                // Report data frames that have no containing project
                if(syncDataFrame.getProject() == null)
                    System.err.println(syncDataFrame.getTitle() + ":" + syncDataFrame.getClass());

                // This may be null for a data frame without a project; that case is only printed
                // to stderr.
                Garveren.mainFrame.setSelectedProject(syncDataFrame.getProject());
            }
        }
    }

    /** Class used to wrap a MouseAdapter, hooked onto the tree.
     */
    public class ProjectTreeMouseListener extends java.awt.event.MouseAdapter {

        /** Will be invoked when mouse is clicked in the JTree.
         */
		@Override
        public void mouseClicked(java.awt.event.MouseEvent mouseEvent) {
            final ProjectExplorer projectExplorer = ProjectExplorer.getInstance();
            // Acts on the node selected after the click, not on the click position.
            final ProjectTreeNode elem = ProjectExplorer.getSelectedNode();
            if (elem instanceof ProjectTreeClassNode)
            {
                final GarverenNetworkFrame frame = ((ProjectTreeClassNode)elem).getNetworkFrame();
                if(frame != null) {
                    frame.setVisible(true);
                    projectExplorer.setAllFocus(frame);
                }
            }
            else if (elem instanceof ProjectTreeDataFrameNode)
            {
                ProjectTreeDataFrameNode ttn = (ProjectTreeDataFrameNode)elem;
                DataMatrixFrame dm = ttn.getDataFrame();
                if(dm != null) {
                    projectExplorer.setAllFocus(dm);
                }
            }

            // When loading a garveren project where no classes were in memory, 
            // we will need to explicitly update the windows menu here.
            Garveren.mainFrame.updateWindowsList();
        } // END mouseClicked(java.awt.event.MouseEvent mouseEvent) { ...

        /** Will be invoked when a mouse button is released on top of the tree.
         */
		@Override
        public void mouseReleased(java.awt.event.MouseEvent e)
        {
            try
            {
                // Reference comparison: the paths differ only if valueChanged stored a new
                // selection during this press. After a drag both are null, so nothing is applied.
                if (lastPath != pendingPath)
                {
                    // selection has been changed as part of a mouse drag
                    // event, update selection if nessecary
                    if (mouseDragged)
                    {
                        // selection has been changed by the drag of a node
                        // between parents, the frame selection should follow
                        // the selection in the tree, even if it isn't the
                        // class clicked upon
                        handleTreeSelection(lastPath);
                    }
                    else
                    {
                        // else the frame selection should follow the
                        // last selected frame, as if the update happens
                        // for the first clicked node during a drag, the
                        // whole drag is cancelled
                        handleTreeSelection(pendingPath);
                    }
                }
            }
            finally
            {
                // reset the drag and click states to allow for new updates of the tree and selection
                mouseDragged = false;
                // Clearing lastPath lets valueChanged apply selections immediately again.
                lastPath = null;
                pendingPath = null;
            }
        } // END mouseReleased(java.awt.event.MouseEvent e) { ... }

        /** Will be Invoked when the mouse button has been pressed on top
         *  of the tree.
         */
		@Override
        public void mousePressed(MouseEvent e)
        {
            // save the current selection in the mousepress,
            // so we are able to see later if they changed
            lastPath = getSelectedPath(ProjectExplorer.getInstance().projectTree);
            // save the updated path as the new one to update,
            // this will only change if a drag detected in a mouse click,
            // as using the drag happens without a new click event inbetween
            if (pendingPath == null)
                pendingPath = lastPath;

            // reset drag flag
            mouseDragged = false;
            // Clears the node recorded by an earlier drag.
            dragNode = null;
        } // END mousePressed(MouseEvent e)
            
         /** Will be Invoked when the mouse button has been dragged on top
         *  of the tree.
         */
        @Override
        public void mouseDragged(MouseEvent e)
        {
            // if this is the first mousedrag event AND a selection is pending, demand a tree update
            // this will enable the frame selection to follow the dragging of a node between
            // trees imediately after the dragging is started
            if (!mouseDragged && pendingPath != null)
            {
                // remember the original versions of the nodes so they are able to change parents,
                // if the dragging is allowed to end within the JTree
                dragNode = (TreeNode)pendingPath.getLastPathComponent();
                // On the first drag event only, the pending selection is applied at once, and
                // dragNode records the pending node.
                handleTreeSelection(pendingPath);
            }
            // if a node is dragged, no need for further updates of the tree when mouse is released
            mouseDragged = true;
            // With both paths null, selections during the rest of the drag are applied directly,
            // and the release handler applies nothing.
            lastPath = null;
            pendingPath = null;
        }
    }

    /** Class used to wrap a TreeSelectionListener.
     */
    public class ProjectTreeSelectionListener implements TreeSelectionListener {

        /** Will be invoked when the selection changes in the JTree.
         */
        @Override
        public void valueChanged(TreeSelectionEvent tse) {
            final TreePath selectionPath = getSelectedPath(ProjectExplorer.getInstance().projectTree);
	
            // Only update the selection if a single selection was selected.
            if(selectionPath != null) {
                // A non-null lastPath means the mouse is held down, so the selection waits until
                // release or drag.
                if (lastPath == null)
                {
                    //if the mouse was not clicked between dragging and the tree selection
                    //update the tree in this event.
                    handleTreeSelection(selectionPath);
                }
                else
                {
                    //store the selection for later update, when the mouse is released,
                    //in case mouse was pressed for a drag.
                    pendingPath = selectionPath;
                }
            }
        }
    }

	public class InternalFrameListener extends InternalFrameAdapter {

		/** If a frame is activated, focus the frame.
		 */
		@Override
		public void internalFrameActivated ( InternalFrameEvent e ) {
			// Activating a frame moves tree focus to match it.
			ProjectExplorer.getInstance().setAllFocus(e.getInternalFrame());
		}
	}

}
