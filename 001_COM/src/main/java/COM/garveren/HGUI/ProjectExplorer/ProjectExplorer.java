/*
 * Shows the application's projects as a Swing tree and keeps that tree, the desktop's internal
 * frames and GarverenGUIFrame's project list in step. One shared instance owns a JTree whose root
 * "File Register" holds non-user project nodes directly and a "Projects" child that holds user
 * project nodes; each project node holds class nodes for network frames and data-frame nodes for
 * data windows. synchronizeNodes compares the tree with the live projects: it drops children whose
 * model or data set is no longer alive, adds nodes for projects and frames that have none, and
 * then selects the node of the desktop's selected frame. A right-click popup built in the
 * constructor offers project and item actions whose visibility depends on the current tree
 * selection, and setAllFocus ties tree selection to desktop focus. A static synchronizeMode flag
 * switches off both synchronization and focus linking.
 */
package COM.garveren.HGUI.ProjectExplorer;

import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HGUI.ClassInfo;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIConstants;
import COM.garveren.HGUI.GarverenGUIError;
import COM.garveren.HGUI.GarverenGUIFrame;
import COM.garveren.HGUI.GarverenGUIUtils;
import COM.garveren.HGUI.GarverenNetworkFrame;
import COM.garveren.HGUI.GarverenProject;
import COM.garveren.UI.GarverenMenuItem;
import COM.garveren.UI.GarverenPopupMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.InternalFrameListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel that fills its single grid cell with a scroll pane around the project tree and serves the
 * static helpers used by the rest of the GUI.
 */
@SuppressWarnings("serial")
public class ProjectExplorer extends JPanel {

	/**
	 * The tree's model is the same DefaultTreeModel held in treeModel, so edits made through
	 * either one reach the same nodes.
	 */
	protected final javax.swing.JTree projectTree;

	public static final Color TREE_BG_COLOR = Color.WHITE;

	/**
	 * Created lazily by getInstance; getSelectedNodes and getLeafNodesAsList read this field
	 * directly, so getInstance must already have run when they are called.
	 */
	private static ProjectExplorer instance = null;

	/**
	 * On the first call the panel is built and synchronized once; an ExceptionGarveren from that
	 * first sync is dropped, so the instance is still returned, possibly holding only the root
	 * nodes.
	 */
	public static ProjectExplorer getInstance() {
		if (instance == null) {
			instance = new ProjectExplorer();
			try {
				ProjectExplorer.instance.synchronizeNodes();
			} catch ( ExceptionGarveren ettt ) {
			}
		}
		return instance;
	}

	
	/**
	 * File-register projects come first in the list, followed by user projects; callers that
	 * search it stop at the first match in this order.
	 */
	private List<ProjectTreeProjectNode> getProjectNodeList() {
		List<ProjectTreeProjectNode> result = new ArrayList<ProjectTreeProjectNode>();
		
		result.addAll( getDefaultProjectNodeList() );
		result.addAll( getUserProjectNodeList() );
		
		return result;
	}

	/**
	 * Empty when the "Projects" node has not been created yet, because the static helper returns
	 * an empty list for a null root.
	 */
	private List<ProjectTreeProjectNode> getUserProjectNodeList() {
		return getProjectNodeList( this.projectTree, this.projectTreeRoot );
	}

	/**
	 * The "Projects" node is itself a plain DefaultMutableTreeNode, so it is skipped here and only
	 * project nodes placed directly under the root are listed.
	 */
	private List<ProjectTreeProjectNode> getDefaultProjectNodeList() {
		return getProjectNodeList( this.projectTree, this.fileRegisterTreeRoot ) ;
	}
	
	/**
	 * Reads the children through the tree model instead of the node and keeps only
	 * ProjectTreeProjectNode children; other children are ignored.
	 */
	private static List<ProjectTreeProjectNode> getProjectNodeList( JTree tree, DefaultMutableTreeNode root ) {
		final List<ProjectTreeProjectNode> getProjectList = new ArrayList<ProjectTreeProjectNode>();
		if ( root != null ) {
			final int size = tree.getModel().getChildCount( root );
			for ( int i = 0; i < size; ++i ) {
				final Object child = tree.getModel().getChild( root, i );
				if ( child instanceof ProjectTreeProjectNode ) {
					getProjectList.add( (ProjectTreeProjectNode) child );
				}
			}
		}
		return getProjectList;
	}
	
	
	private static List<ProjectTreeDataFrameNode> getDataFrameNodeList(final JTree tree, final DefaultMutableTreeNode root) {
		final List<ProjectTreeDataFrameNode> getDataFrameList = new ArrayList<ProjectTreeDataFrameNode>();
		if (root != null) {
			final int size = tree.getModel().getChildCount(root);
			for (int i = 0; i < size; ++i) {
				final Object child = tree.getModel().getChild(root, i);
				if ( child instanceof ProjectTreeProjectNode ) {
				}
			}
		}
		return getDataFrameList;
	}

	/**
	 * Goes only one level deep: it returns the direct children of each project node and casts each
	 * to ProjectTreeNode, so every child of a project node must be a ProjectTreeNode or the cast
	 * throws.
	 */
	public static List<ProjectTreeNode> getLeafNodesAsList() {
		instance.projectTree.getModel().getRoot();
		
		// go through projects and compile a list of all leaf nodes

		final List<ProjectTreeNode> leaves = new ArrayList<ProjectTreeNode>();
		
		for ( ProjectTreeProjectNode node : getInstance().getProjectNodeList() ) {
			
			int numNodes = node.getChildCount() ;
			
			for ( int nodeNumber = 0; nodeNumber < numNodes; nodeNumber++ ) {
				leaves.add( (ProjectTreeNode) node.getChildAt( nodeNumber ) );				
			}			
		}
		
		return leaves ;
	}

	/**
	 * Looks for class nodes whose frame is the given frame by identity. expandsSelectedPaths is
	 * turned on only for the selection call, so that selecting the path also opens its ancestors,
	 * and the tree's earlier setting is restored afterwards.
	 */
	public static void setSelectedNode(final GarverenNetworkFrame frame) {
		for (final ProjectTreeNode pen : getLeafNodesAsList()) {
			if (pen instanceof ProjectTreeClassNode) {
				ProjectTreeClassNode cFrame = (ProjectTreeClassNode) pen;
				if (cFrame.getNetworkFrame() == frame) {
					final TreeNode[] nodes = ((DefaultTreeModel)ProjectExplorer.getInstance().projectTree.getModel()).getPathToRoot(cFrame);
					boolean oldVal = getInstance().projectTree.getExpandsSelectedPaths();
					getInstance().projectTree.setExpandsSelectedPaths( true ) ;
					getInstance().projectTree.setSelectionPath(new TreePath(nodes));
					getInstance().projectTree.setExpandsSelectedPaths( oldVal ) ;
				}
			}
		}
	}

	/**
	 * Returns null when the explorer has not been created yet or when the node held in
	 * projectListeners.dragNode is not a ProjectTreeNode.
	 */
	public static ProjectTreeNode getDraggedNode() {
		if (instance == null)
			return null;
		if (instance.projectListeners.dragNode instanceof ProjectTreeNode) {
			return (ProjectTreeNode) instance.projectListeners.dragNode;
		} else {
			return null;
		}
	}
	
	/**
	 * Uses the tree's first selected path, so with a multiple selection only one node is returned.
	 * The result is null when there is no instance, nothing is selected, or the selection is one
	 * of the two plain root nodes.
	 */
	public static ProjectTreeNode getSelectedNode() {
		
		Object result = null ;
		if ( instance != null ) {
			
			JTree tree = getInstance().projectTree;
			assert tree != null;
			
			if ( tree.getSelectionPath() == null ) {
				// nothing selected
				result = null ;
			} else {
				result = tree.getSelectionPath().getLastPathComponent();
				if ( !( result instanceof ProjectTreeNode ) ) {
					result = null ;
				}
			}			
		}
		
		assert ((ProjectTreeNode.class.isInstance( result )) || (result == null))
				: "Selected node is supposed to be of type: "
						+ ProjectTreeNode.class
						+ " but is of type "
						+ result.getClass();
		return (ProjectTreeNode) result;
	}

	/**
	 * Searches both the file-register and the user project lists and compares projects by
	 * identity, not by equality.
	 */
	public boolean contains( GarverenProject project ) {
		boolean result = false;
		
		for ( ProjectTreeProjectNode node : this.getProjectNodeList() ) {			
			if ( node.project == project ) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Taken from the tree in the constructor; a JTree built from a TreeNode creates a
	 * DefaultTreeModel, which is why the cast holds.
	 */
	DefaultTreeModel treeModel;
	private DefaultMutableTreeNode fileRegisterTreeRoot;
	/**
	 * Created lazily by createProjectTreeNode; ensureProjectNodeIsLast keeps it as the last child
	 * of fileRegisterTreeRoot.
	 */
	private DefaultMutableTreeNode projectTreeRoot;
	
	/**
	 * Does nothing once the node exists. The node is inserted through the model so that the tree
	 * receives the insertion event, and it is placed after every existing child of the root.
	 */
	private void createProjectTreeNode() {
		if ( projectTreeRoot == null ) {
			projectTreeRoot = new DefaultMutableTreeNode("Projects");
			treeModel.insertNodeInto( projectTreeRoot, fileRegisterTreeRoot, fileRegisterTreeRoot.getChildCount() );
		}
	}
	
	/**
	 * removeAllChildren changes the nodes without going through the model, so the reload that
	 * follows is what tells the tree about the new structure. If anything fails, the message is
	 * logged, added to the panel as a label and reported through GarverenGUIError.
	 */
	public void initializeProjects() {
		assert fileRegisterTreeRoot != null;
		try {
			GarverenGUIFrame.getInstance();
			GarverenGUIFrame.getProjectList();
			
			fileRegisterTreeRoot.removeAllChildren();
			createProjectTreeNode() ;
			
			try {
				treeModel.reload( fileRegisterTreeRoot );
			} catch ( Exception e1 ) {
				d.log( e1 );
			}
		} catch ( Exception exception ) {
			d.log( exception );
			add( new JLabel( exception.getMessage() ) );
			new GarverenGUIError( exception );
		}
	}
	
	@Override
	public void repaint() {
		super.repaint() ;
	}
	
	/**
	 * The popup is built before the tree exists; its items only query the selection later, when
	 * they are prepared.
	 */
	public ProjectExplorer() {
		super( new GridLayout() );
		rightClickMenu = generateRightClickMenu();
		
		fileRegisterTreeRoot = new DefaultMutableTreeNode( "File Register" );
		projectTree = new javax.swing.JTree( fileRegisterTreeRoot );
		
		
		MouseListener oldMouseListener = projectTree.getMouseListeners()[0] ;
		// On a right-button press, when the pointer is over no row or exactly one node is
		// selected, the selection moves to the clicked path and then to the row found 80 pixels to
		// the right of the pointer, if there is one. With two or more nodes selected and the press
		// over a row, the selection is left alone, so menu actions apply to all selected nodes.
		MouseAdapter rightMouseButtonListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					int row = projectTree.getRowForLocation(e.getX() + 80, e.getY());
					TreePath path = projectTree.getPathForLocation(e.getX(), e.getY());
					System.out.println("1. selected nodes are: " + getSelectedNodes());
					// A null path clears the selection in setSelectionPath, after which the row
					// probe may still select a row.
					if ( (path == null) || ( getSelectedNodes().size() == 1 ) ) {
						projectTree.setSelectionPath( path );
						if (row > -1)
							projectTree.setSelectionRow(row);
					}
					System.out.println("2. selected nodes are: " + getSelectedNodes());
				}
			}
		};		
		projectTree.addMouseListener( rightMouseButtonListener );
		
		// The same renderer instance is handed to the DefaultTreeCellEditor so that icons shown
		// while editing match the drawn tree.
		Renderer renderer = new Renderer() ;
		projectTree.setCellRenderer( renderer );
				
		final DefaultTreeCellEditor defaultEditor = new DefaultTreeCellEditor( projectTree, renderer );
		// Delegates every call to defaultEditor except isCellEditable, which adds project rules.
		TreeCellEditor treeCellEditor = new TreeCellEditor() {
			
			@Override
			public boolean stopCellEditing() {
				return defaultEditor.stopCellEditing();
			}
			
			@Override
			public boolean shouldSelectCell(EventObject e) {
				return defaultEditor.shouldSelectCell(e);
			}
			
			@Override
			public void removeCellEditorListener(CellEditorListener l) {
				defaultEditor.removeCellEditorListener(l);
			}
			
			// Decides by the selected node rather than by the node under the event. The two root
			// nodes are never editable. For project nodes only isUserProject is tested, so the
			// default editor's own click and timer rules do not apply to them; other project-tree
			// nodes use those default rules.
			@Override
			public boolean isCellEditable(EventObject event) {
				Object o = projectTree.getSelectionPath().getLastPathComponent();
				if ( !(o instanceof ProjectTreeNode) ) {
					return false;
				} else {
					// only user projects may be renamed
					if ( o instanceof ProjectTreeProjectNode ) {
						ProjectTreeProjectNode ptpn = (ProjectTreeProjectNode) o;
						return ptpn.getProject().isUserProject();
					}
					return defaultEditor.isCellEditable(event); 
				}
			}
			
			@Override
			public Object getCellEditorValue() {
				return defaultEditor.getCellEditorValue();
			}
			
			@Override
			public void cancelCellEditing() {
				defaultEditor.cancelCellEditing();
			}
			
			@Override
			public void addCellEditorListener(CellEditorListener l) {
				defaultEditor.addCellEditorListener(l);
			}
			
			@Override
			public Component getTreeCellEditorComponent(JTree tree, Object value,
					boolean isSelected, boolean expanded, boolean leaf, int row) {
				return defaultEditor.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
			}
		};
		
		projectTree.setCellEditor( treeCellEditor );
		
		projectTree.setDragEnabled( true );
		projectTree.setDropMode( DropMode.ON_OR_INSERT );
		projectTree.setEditable( true );
		
		// Must run after the right-press listener is added, because it re-registers every existing
		// mouse listener behind the project listeners.
		registerFocusSystem( this.projectTree ) ;
			
		// Assigned before initializeProjects, which inserts the "Projects" node through treeModel.
		treeModel = (DefaultTreeModel) projectTree.getModel() ;
		initializeProjects() ;
		add( new JScrollPane( projectTree ) );
		
		// Added after registerFocusSystem, so this listener is not reordered. A click event
		// follows the press, so the selection set by the right-press handler is already in place
		// when the menu is shown.
		projectTree.addMouseListener( new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				if ( SwingUtilities.isRightMouseButton( e ) ) {
					rightClickMenu.show( e.getComponent(), e.getX(), e.getY() );			
					rightClickMenu.setVisible( true );
				}
			}
		} );
	}

	/**
	 * Field initializers run before the constructor body, so this object already exists when the
	 * constructor calls registerFocusSystem, which creates the inner listener classes from it.
	 */
	private final ProjectListeners projectListeners = new ProjectListeners();

	public static int DEFAULT_MIN_WIDTH = 250;
	public static int DEFAULT_REDUCTION_HEIGHT = 43;

	/**
	 * Draws each ProjectTreeNode with its own icon and the two plain root nodes with the default
	 * open icon.
	 */
	class Renderer extends DefaultTreeCellRenderer {
		/**
		 * The open, closed and leaf icon getters return the icon of the currently selected
		 * non-root node when there is one, and the default icons otherwise.
		 */
		@Override
		public Icon getOpenIcon() {
			ProjectTreeNode project = getSelectedNode();
			return (project != null && !project.isRoot()) ? project.getIcon() : super.getOpenIcon();
		}

		@Override
		public Icon getClosedIcon() {
			ProjectTreeNode project = getSelectedNode();
			return (project != null && !project.isRoot()) ? project.getIcon() : super.getClosedIcon();
		}

		@Override
		public Icon getLeafIcon() {
			ProjectTreeNode project = getSelectedNode();
			return (project != null && !project.isRoot()) ? project.getIcon() : super.getLeafIcon();
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			Object val = value;
			// The superclass call sets text, colours and the default icon first; the icon is then
			// overwritten, so this order must stay.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof ProjectTreeNode) {
				setIcon( ((ProjectTreeNode)val).getIcon()) ;
			} else {
				setIcon( this.getDefaultOpenIcon());
			}			
			return this;
		}

	}

	private GarverenPopupMenu rightClickMenu;

	/**
	 * Judges only the first selected node, as returned by getSelectedNode; it is false when
	 * nothing is selected or a root node is selected.
	 */
	public boolean selectedNodeIsProject() {
		boolean result = false;
		
		ProjectTreeNode node = getSelectedNode();
		if ( node != null && node instanceof ProjectTreeProjectNode ) {
			result = true;
		}
		
		return result;
	}

	public boolean selectedNodeIsClass() {
		boolean result = false;
		
		ProjectTreeNode node = getSelectedNode();
		if ( node != null && node instanceof ProjectTreeClassNode ) {
			result = true;
		}
		
		return result;
	}

	/**
	 * Returns the ProjectTreeNodes in the order getSelectionRows reports them; selected root nodes
	 * are left out, so selecting only a root gives an empty list.
	 */
	public static List<ProjectTreeNode> getSelectedNodes() {
		final ProjectExplorer explorer = instance;
		final javax.swing.JTree tree = explorer.projectTree;
		final int[] selectionRows = tree.getSelectionRows();
		final List<ProjectTreeNode> selectedNodeList = new ArrayList<ProjectTreeNode>();
		for (final int row : selectionRows) {			
			Object value = tree.getPathForRow(row).getLastPathComponent();
			if ( value instanceof ProjectTreeNode ) {
				selectedNodeList.add((ProjectTreeNode) value);				
			}
		}
		return selectedNodeList;
	}

	public boolean selectedNodeIsDataFrame() {
		boolean result = false;
		
		ProjectTreeNode node = getSelectedNode();
		if ( node == null ) {
			result = false;
		} else {
			result = node instanceof ProjectTreeDataFrameNode;
		}
		
		return result ;
	}

	/**
	 * Expands the "Projects" node; projectTreeRoot has to exist, which initializeProjects ensures
	 * during construction.
	 */
	public void unfoldProjectNode() {
		final TreePath treePath = new TreePath(projectTreeRoot.getPath());
		projectTree.expandPath(treePath);
	}
	
	/**
	 * True for a null or empty list. Otherwise each node's project is compared by identity with
	 * the first node's project; for example nodes from projects P, P and Q give false.
	 */
	public static boolean allFromSameProject(List<ProjectTreeNode> nodeList) {
		boolean result = true;

		if (nodeList != null && nodeList.size() > 0) {
			GarverenProject proj1 = nodeList.get(0).getProject();
			for (ProjectTreeNode pTreeNode : nodeList) {
				result &= (pTreeNode.getProject() == proj1);
			}
		}
		return result;
	}

	/**
	 * Searches file-register projects before user projects and returns the first node whose
	 * project is the same object, or null when none matches.
	 */
	public static ProjectTreeNode getNodeOf(final GarverenProject project) {
		final ProjectExplorer explorer = getInstance();
		for (final ProjectTreeNode node : explorer.getProjectNodeList()) {
			final ProjectTreeProjectNode projectNode = (ProjectTreeProjectNode) node;
			if (projectNode.project == project) {
				return projectNode;
			}
		}
		return null;
	}

	/**
	 * Removing through the model notifies the tree, and the node's class and data children leave
	 * with it. Nothing happens when the project has no node.
	 */
	public static void remove(final GarverenProject project) {
		final ProjectTreeProjectNode projectNode = (ProjectTreeProjectNode) getNodeOf(project);
		if (projectNode != null) {
			final DefaultTreeModel treeModel = (DefaultTreeModel) getInstance().projectTree.getModel();
			treeModel.removeNodeFromParent(projectNode);
		}
	}

	/**
	 * Each item's prepare sets its label and visibility from the tree selection. Most clicked
	 * methods act on GarverenGUIFrame's selected project rather than on the tree node itself.
	 */
	private GarverenPopupMenu generateRightClickMenu() {
		final GarverenPopupMenu result = new GarverenPopupMenu();

		// Shown only when no project-tree node is selected, that is when nothing or a root node is
		// selected.
		final GarverenMenuItem createProjectItem = new GarverenMenuItem() {
			@Override
			public void prepare() {
				setLabel(GarverenGUIConstants.get("PROJECT_NEW"));
				ProjectTreeNode pn = ProjectExplorer.getSelectedNode();
				boolean vi = (pn == null);
				setVisible(vi);
			}

			@Override
			public void clicked() {
				// A null name ends the action with nothing created. A failure to set the name is
				// only logged, and the project is still registered and inserted.
				final String projectName = GarverenProject.consultProjectName(null);
				if (projectName != null) {
					final GarverenProject newProject = new GarverenProject();
					try {
						newProject.setName(projectName);
					} catch (final Exception excpt) {
						d.log("unable to set name");
						d.log(excpt);
					}
					final GarverenGUIFrame main = GarverenGUIFrame.getInstance();
					main.addGarverenProject(newProject);
					final ProjectExplorer pjtExplorer = ProjectExplorer.getInstance();
					// The node is inserted before synchronizeNodes runs, so the sync finds it
					// through getExplorerNode and does not add it a second time.
					pjtExplorer.insert(newProject);
					unfoldProjectNode();
					try {
						ProjectExplorer.instance.synchronizeNodes();
					} catch (ExceptionGarveren exhug) {
						exhug.printStackTrace();
					}
				}
			}
		}; 
		
		result.addGarverenMenu( createProjectItem ) ;
		
		result.addGarverenMenu(new GarverenMenuItem() {
			// Shown only when the first selected node is a project node whose project exists and
			// is a user project.
			public void prepare() {
				final String label = GarverenGUIConstants.get("PROJECT_SAVE_AS");
				setLabel(label);
				ProjectTreeNode selectedNode = getSelectedNode();
				if ( selectedNode == null ) {
					setVisible(false);
				} else
				if (!selectedNodeIsProject()) {
					setVisible(false);
				} else {					
					GarverenProject hproj = ProjectExplorer.getSelectedNode().getProject() ;
					if ( hproj == null ) {
						setVisible(false);
					} else {
						setVisible( hproj.isUserProject() );
					}
				}
			}

			public void clicked() {
				try {
					GarverenGUIFrame c = GarverenGUIFrame.getInstance() ;
					GarverenProject p = c.getSelectedProject() ;
					p.saveAs(true);
				} catch (ExceptionGarveren ettt) {
					// A failed save is logged and reported to the user; the menu stays usable.
					d.log(ettt);
					new GarverenGUIError(ettt);
				}
			}
		});

		result.addGarverenMenu(new GarverenMenuItem() {
			// Uses the same visibility rule as "save as": a user project node must be selected.
			@Override
			public void prepare() {
				final String label = GarverenGUIConstants.get("PROJECT_SAVE");
				setLabel(label);
				ProjectTreeNode selectedNode = getSelectedNode();
				if ( selectedNode == null ) {
					setVisible(false);
				} else
				if (!selectedNodeIsProject()) {
					setVisible(false);
				} else {
					GarverenProject hproj = ProjectExplorer.getSelectedNode().getProject() ;
					if ( hproj == null ) {
						setVisible(false);
					} else {
						setVisible( hproj.isUserProject() );
					}
				}					
			}

			public void clicked() {
				GarverenGUIFrame c = GarverenGUIFrame.getInstance() ;
				GarverenProject p = c.getSelectedProject() ;
				p.userSave();
			}
		} );
		
		// Load project
		result.addGarverenMenu(new GarverenMenuItem() {

			// Shown unless the first selected node is a class, project or data-frame node, which
			// leaves it visible for an empty or root selection.
			@Override
			public void prepare() {
				final String label = GarverenGUIConstants.get("PROJECT_LOAD");
				setLabel(label);
				boolean visible = true;
				visible &= !(selectedNodeIsClass());
				visible &= !(selectedNodeIsProject());
				visible &= !(selectedNodeIsDataFrame());
				setVisible(visible);
			}

			@Override
			public void clicked() {
				GarverenProject.userLoad() ;
			}

		});

		result.addGarverenMenu(new GarverenMenuItem() {

			// The closed test reads GarverenGUIFrame's selected project, while the user-project
			// test reads the tree node; the && order means getSelectedNode is only used once a
			// project node is known to be selected.
			@Override
			public void prepare() {
				final String label = GarverenGUIConstants.get("PROJECT_CLOSE");
				setLabel(label);
				
				GarverenProject selectedProject = GarverenGUIFrame.getInstance().getSelectedProject();
				boolean visible = !selectedProject.isClosed()
						&& selectedNodeIsProject()
						&& getSelectedNode().getProject().isUserProject();
				
				setVisible( visible ); 
			}

			@Override
			public void clicked() {
				GarverenProject proj = GarverenGUIFrame.getInstance().getSelectedProject();
				// The argument passed to userClose is true here but false in the remove action.
				proj.userClose(true);
				System.out.println( (proj == null)?("null"):( proj.getDetails() ) ) ;
			}
		});

		result.addGarverenMenu(new GarverenMenuItem() {

			// Shown only when GarverenGUIFrame's selected project is closed and a project node is
			// selected in the tree.
			@Override
			public void prepare() {
				final String label = GarverenGUIConstants.get("PROJECT_OPEN");
				setLabel(label);
				GarverenProject cp = GarverenGUIFrame.getInstance().getSelectedProject() ;
				setVisible(cp.isClosed() == true && selectedNodeIsProject());
			}

			@Override
			public void clicked() {
				GarverenProject cp = GarverenGUIFrame.getInstance().getSelectedProject() ;
				cp.open() ;
			}
		});

		result.addGarverenMenu(new GarverenMenuItem() {

			// The && order means getSelectedNode is only used after selectedNodeIsProject has
			// confirmed that a project node is selected.
			@Override
			public void prepare() {
				final String label = GarverenGUIConstants.get("PROJECT_REMOVE");
				setLabel(label);
				setVisible(selectedNodeIsProject() && getSelectedNode().getProject().isUserProject());
			}

			@Override
			public void clicked() {
				// remove the selected project from the project explorer
				assert ProjectExplorer.getSelectedNode() instanceof ProjectTreeProjectNode;
				
				GarverenGUIFrame c = GarverenGUIFrame.getInstance() ;
				GarverenProject currentProject = c.getSelectedProject() ;
				boolean canDelete = true ;
				// An open project is closed first, and the boolean from userClose decides whether
				// removal goes ahead; a project that is already closed is removed without asking.
				if ( !currentProject.isClosed() ) {
					canDelete = currentProject.userClose(false);
				}				
				
				try {
					if ( canDelete ) {
						// The tree node is removed before the project is deleted, so if delete
						// fails the error is shown after the node has already gone.
						ProjectExplorer.remove( currentProject );
						currentProject.delete();
					}
				} catch (ExceptionGarveren exhug) {
					d.log( exhug );
					new GarverenGUIError( exhug );
				}
			}
		});

		
		// remove items from project
		result.addGarverenMenu(new GarverenMenuItem() {

			// Shown when the first selected node is a class or data-frame node and every selected
			// ProjectTreeNode belongs to the same project.
			@Override
			public void prepare() {
				setLabel("Remove From Project");
				setVisible( ( selectedNodeIsClass() || selectedNodeIsDataFrame() )
							&& allFromSameProject( getSelectedNodes() ) );
			}

			@Override
			public void clicked() {
				GarverenGUIFrame c = GarverenGUIFrame.getInstance() ;
				GarverenProject p = c.getSelectedProject() ;
				final ProjectExplorer explorer = ProjectExplorer.this;
				final List<ProjectTreeNode> selectedNodes = getSelectedNodes();				
				
				for ( ProjectTreeNode selectedNode : selectedNodes ) {
					if ( selectedNode instanceof ProjectTreeDataFrameNode ) {
						final ProjectTreeDataFrameNode dNode = (ProjectTreeDataFrameNode) selectedNode;
						// The data window is disposed only when the project reports that it
						// removed the data set; the tree is then resynchronized so that a dead
						// node disappears.
						if ( p.remove( dNode.dataFrame.matrix().getDataSet() ) ) {
							dNode.dataFrame.dispose();
						}
						try {
							explorer.synchronizeNodes();
						} catch (ExceptionGarveren excpt) {
							excpt.printStackTrace();
						}
					} else if ( selectedNode instanceof ProjectTreeClassNode ) {
						if ( selectedNode instanceof ProjectTreeClassNode ) {
							final ProjectTreeClassNode pNode = (ProjectTreeClassNode) selectedNode;
							final GarverenNetworkFrame nFrame = pNode.getNetworkFrame();
							try {
								final ClassInfo cInfo = nFrame.getClassInfo();
								// For a class, an instantiated one is refused with a dialog;
								// otherwise the model is removed from the project and its window
								// is closed without a prompt.
								if (cInfo.isClass()) {
									boolean vetoAction = false;

									final int size = p.getClassCollection().getMembers().size();
									final List<Object> list = new ArrayList<Object>();
									list.addAll(p.getClassCollection().getMembers());

									final COM.garveren.HAPI.Class iClass = nFrame.getClassInfo().getCls();

									if (GarverenGUIUtils.classIsInstantiated( iClass ) ) {
										JOptionPane.showMessageDialog(Garveren.mainFrame, "Cannot remove instantiated class: "
														+ iClass.getName() + "\nRemove instantiations first. ");
										vetoAction = true;
									}

									if (vetoAction == false) {
										p.removeModel(iClass);
										nFrame.setSelected(false);
										nFrame.doCloseWindow(false);
									}
								} else {
									NetworkModel model = nFrame.getClassInfo()
											.getNetworkModel();

									p.removeModel(model);
									nFrame.setSelected(false);
									nFrame.doCloseWindow(false);

									// Removing the model and closing its window are expected to
									// have deleted it. If it is still alive, the assertion flags
									// this when assertions are enabled, and otherwise the model is
									// deleted here.
									if ( model.isAlive() ) {
										assert false : "dom should be deleted at this point?" ;
										model.delete() ;
									}
								}
							} catch (final ExceptionGarveren exception) {
								new GarverenGUIError(exception);
							}
						}
					}
				}				
			}
		});

		
		//
		//  Class methods
		//
		result.addGarverenMenu(new GarverenMenuItem() {

				// Shown only when a class node is selected; any exception from the export is
				// reported through GarverenGUIError.
				public void prepare() {
					setLabel( "Export As OOBN" );
					setVisible( ProjectExplorer.this.selectedNodeIsClass() );
					
				}

				public void clicked() {
					GarverenGUIFrame c = GarverenGUIFrame.getInstance() ;
					GarverenProject p = c.getSelectedProject() ;
					
					ProjectTreeClassNode pnode = ((ProjectTreeClassNode) getSelectedNode()) ;
					GarverenNetworkFrame hnf = pnode.getNetworkFrame() ;
					try {
						GarverenGUIUtils.saveAsOOBN(hnf) ;
					} catch (Exception e) {
						new GarverenGUIError( e ) ;
					}
				}
		});

		result.addGarverenMenu(new GarverenMenuItem() {
			// Shown only in debug mode on a project node; the click prints the selected project's
			// details to standard output.
			@Override
			public void prepare() {
				setLabel( GarverenGUIConstants.get( "PROJECT_PROPERTIES" ) );
				setVisible( ProjectExplorer.this.selectedNodeIsProject() && d.isDebugMode() );
			}

			@Override
			public void clicked() {
				GarverenGUIFrame c = GarverenGUIFrame.getInstance() ;
				GarverenProject p = c.getSelectedProject() ;
				System.out.println( (p == null)?("null"):( p.getDetails() ) ) ;
			}
		});

		return result;
	}

	public void insert( final GarverenProject hProject, final GarverenNetworkFrame frame ) {

		// go through all user projects, check whether
		// hProject is found, if so, add the frame to its node.
		
		Enumeration children = fileRegisterTreeRoot.children() ;
		// User projects live under the "Projects" node, created here if needed, while all others
		// sit directly under the root; only the matching branch is searched.
		if ( hProject.isUserProject() ) {
			createProjectTreeNode() ;
			children = projectTreeRoot.children() ;
		}
		
		while ( children.hasMoreElements() ) {
			Object child = children.nextElement() ;
			if ( child instanceof ProjectTreeProjectNode ) {
				ProjectTreeProjectNode ptpn = (ProjectTreeProjectNode) child ;
				if ( ptpn.getProject() == hProject ) {
					// Only the first project node with this exact project is used; the class node
					// is appended unless that project node already holds the frame. When no
					// project node matches, nothing is added.
					if ( ptpn.contains( frame ) == false ) {
						assert treeModel != null : "treemodel was null" ;
						assert ptpn != null : "dmtn was null" ;
						treeModel.insertNodeInto( new ProjectTreeClassNode( hProject, frame ), ptpn, ptpn.getChildCount() ) ;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Always creates a new project node without checking for an existing one, so callers such as
	 * synchronizeNodes check first. A non-user project is appended after "Projects", and the next
	 * ensureProjectNodeIsLast call moves "Projects" back to the end.
	 */
	public void insert(final GarverenProject hProject) {
		
		final ProjectTreeProjectNode pNode = new ProjectTreeProjectNode( hProject );
		pNode.setAllowsChildren(true);
		
		if ( hProject.isUserProject() ) {
			createProjectTreeNode() ;
			treeModel.insertNodeInto( pNode, projectTreeRoot, projectTreeRoot.getChildCount() );
		} else {
			treeModel.insertNodeInto( pNode, fileRegisterTreeRoot, fileRegisterTreeRoot.getChildCount() );
		}
	}

	/**
	 * Same search as the network-frame overload, but adds a data-frame node unless the project
	 * node already holds this data window.
	 */
	public void insert( final GarverenProject hProject, DataMatrixFrame dFrame) {
		Enumeration children = fileRegisterTreeRoot.children() ;
		if ( hProject.isUserProject() ) {
			createProjectTreeNode() ;
			children = projectTreeRoot.children() ;
		}
		
		while ( children.hasMoreElements() ) {
			Object child = children.nextElement() ;
			if ( child instanceof ProjectTreeProjectNode ) {
				ProjectTreeProjectNode ptpn = (ProjectTreeProjectNode) child ;
				if ( ptpn.getProject() == hProject ) {
					if ( ptpn.contains( dFrame ) == false ) {
						treeModel.insertNodeInto( new ProjectTreeDataFrameNode( hProject, dFrame ), ptpn, ptpn.getChildCount() ) ;
					}
					break ;
				}
			}
		}
	}
	
	/**
	 * Accepts either a tree node or a desktop window and looks up its partner, then selects the
	 * node and brings the window forward. A null argument only logs and still ends by focusing the
	 * tree; an unsupported type logs and returns without touching focus.
	 */
	public void setAllFocus(Object obj) {
		if (!synchronizeMode) {
			return;
		}

		GarverenNetworkFrame networkFrame = null ;
		ProjectTreeClassNode explorerNode = null ;
		DataMatrixFrame dataFrame = null ;
		ProjectTreeDataFrameNode dataFrameNode = null ;
		if ( obj == null ) {
			d.log("null focus");
		} else if (obj instanceof ProjectTreeClassNode) {
			explorerNode = (ProjectTreeClassNode) obj;
			networkFrame = explorerNode.networkFrame;
		} else if (obj instanceof GarverenNetworkFrame) {
			networkFrame = (GarverenNetworkFrame)obj;
			// If the frame has no node, the lookup logs and returns null; the frame is still
			// brought forward below.
			explorerNode = getExplorerNode( networkFrame ) ;
		} else if ( obj instanceof ProjectTreeDataFrameNode ) {
			dataFrameNode = (ProjectTreeDataFrameNode) obj ;
			dataFrame = dataFrameNode.getDataFrame();
		} else if ( obj instanceof DataMatrixFrame ) {
			dataFrame = (DataMatrixFrame) obj;
			dataFrameNode = getExplorerNode( dataFrame ) ;
		} else {
			d.log( "focus change not implemented for object type " + obj.getClass() + " " + obj.toString() ) ;
			return;
		}
		
		if ( explorerNode != null ) {
			setExplorerFocus( explorerNode ) ;
		}
		
		if ( networkFrame != null ) {
			setDesktopFocus( networkFrame ) ;
		}		
		
		if ( dataFrame != null ) {
			setDesktopFocus( dataFrame ) ;
		}
		
		if ( dataFrameNode != null ) {
			setExplorerFocus( dataFrameNode );			
		}
		
		// Data windows are also passed to the main frame's selectNetworkFrame, and any exception
		// from it is only logged.
		if ( dataFrame != null )
			try { Garveren.mainFrame.selectNetworkFrame( dataFrame ) ; } catch (Exception ettt) { d.log(ettt) ; }
		
		// Returns keyboard focus to the tree after the desktop frame has been selected.
		projectTree.requestFocusInWindow() ;
	}	
	
	/**
	 * The selection is replaced only when the node is not already the last selected one, so an
	 * existing multiple selection containing it stays. The path is scrolled into view in both
	 * cases.
	 */
	private void setExplorerFocus( DefaultMutableTreeNode node ) {
		if ( node == null ) {
			d.log("NULL OBJECT!");
			return;
		}
		
		Object lastSelectedPathComponent = projectTree.getLastSelectedPathComponent();
		TreeNode[] path = node.getPath();
		TreePath treePath = new TreePath( path );
		if( node != lastSelectedPathComponent ) {			
			projectTree.clearSelection();
			projectTree.addSelectionPath( treePath );
		}
		projectTree.scrollPathToVisible( treePath );		 		
	}
	
	
	/**
	 * Acts only on visible frames that are not yet selected. setSelected can be vetoed, and that
	 * exception is logged; the desktop then scrolls so the frame's bounds are in view.
	 */
	private void setDesktopFocus( JInternalFrame frame ) {
		
		
		if (frame == null) {
			d.log("NULL OBJECT!");
			return;
		} else {
			try {
				if ( frame.isVisible() && !frame.isSelected() ) {
					frame.toFront() ;
					frame.setSelected(true);
					
					Garveren.mainFrame.desktop.scrollRectToVisible(frame.getBounds()) ;
				}
			} catch ( Exception excep ) {
				d.log(excep) ;					
			}
		}
	}
		
	/**
	 * A data window may be an internal frame or a top-level Window. The internal frame is made
	 * visible first because the JInternalFrame overload ignores invisible frames.
	 */
	private void setDesktopFocus( DataMatrixFrame dataFrame ) {
			if ( dataFrame instanceof JInternalFrame ) {
				((JInternalFrame) dataFrame).setVisible(true) ;
				setDesktopFocus( (JInternalFrame) dataFrame );
			} else {
				assert dataFrame instanceof Window;
				Window fr = (Window) dataFrame;
				fr.setVisible( true );
				fr.toFront();
			}
		}

	/**
	 * For the tree, every existing mouse and motion listener is removed, the project listeners are
	 * added, and the old ones are added back in their original order, so the project listeners are
	 * registered ahead of them. Each call adds another tree selection listener. Internal frames
	 * receive at most one ProjectListeners.InternalFrameListener, so registering the same frame
	 * twice has no further effect.
	 */
	public void registerFocusSystem(final Object obj) {
		if (obj == null) {
			d.log("focus register null");
		} else {
			if (obj instanceof javax.swing.JTree) {
				javax.swing.JTree tree = (javax.swing.JTree) obj;
				// MouseListeners should be removed and then readded.

				MouseListener[] mlRemoveArray = tree.getMouseListeners() ;
				for( MouseListener ml : mlRemoveArray ) {
					tree.removeMouseListener( ml ) ;
				}
				
				MouseMotionListener[] mmlRemoveArray = tree.getMouseMotionListeners() ;
				for( MouseMotionListener mml : mmlRemoveArray ) {
					tree.removeMouseMotionListener( mml ) ;
				}
				
				// The mouse listener and the motion listener are two separate instances; whatever
				// they share lives in projectListeners.
				tree.addMouseListener( this.projectListeners.new ProjectTreeMouseListener() );
				tree.addMouseMotionListener( this.projectListeners.new ProjectTreeMouseListener() );
				
				for( MouseListener ml : mlRemoveArray ) {
					tree.addMouseListener( ml ) ;
				}
				
				for( MouseMotionListener mml : mmlRemoveArray ) {
					tree.addMouseMotionListener( mml ) ;
				}				

				tree.addTreeSelectionListener(this.projectListeners.new ProjectTreeSelectionListener());
			} else if ( obj instanceof JInternalFrame ) {
				final JInternalFrame intframe = (JInternalFrame) obj;
				boolean listenerExists = false;
				for (final InternalFrameListener l : intframe.getInternalFrameListeners()) {
					if (l instanceof ProjectListeners.InternalFrameListener) {
						listenerExists = true;
						break;
					}
				}
				if (!listenerExists) {
					intframe.addInternalFrameListener(this.projectListeners.new InternalFrameListener());
				}
			} else {
				d.log("registering focus system not implemented for object type " + obj.getClass() + " " + obj.toString() ) ;					
			}
		}
	}
	
	/**
	 * nodeChanged makes the tree redraw and resize the row for the new name. When the project has
	 * no node, the lookup logs and nothing changes.
	 */
	public static void setModelNodeName( final String newNodeName, final GarverenProject hProject ) {
		ProjectTreeProjectNode explorerNode = getInstance().getExplorerNode( hProject ) ;
		if (explorerNode != null){
			explorerNode.setDisplayedName( newNodeName );
			DefaultTreeModel model = (DefaultTreeModel) getInstance().projectTree.getModel();
			model.nodeChanged( explorerNode ) ;
		}				
	}
	
	/**
	 * Same as the project overload, for the class node of a network frame.
	 */
	public static void setModelNodeName( final String newNodeName, final GarverenNetworkFrame networkFrame ) {
		final ProjectTreeClassNode explorerNode = getInstance().getExplorerNode(networkFrame);
		if (explorerNode != null) {
			explorerNode.setDisplayedName(newNodeName);
			final DefaultTreeModel model = (DefaultTreeModel) getInstance().projectTree.getModel();
			model.nodeChanged(explorerNode);
		}
	}

	/**
	 * Scans the direct children of every project node for the same frame object. synchronizeNodes
	 * uses this as a presence test, so the "not found" message is also logged for every frame that
	 * is about to be added.
	 */
	private ProjectTreeClassNode getExplorerNode(final GarverenNetworkFrame networkFrame) {
		for (final ProjectTreeProjectNode pNode : getProjectNodeList() ) {
			final Enumeration children = pNode.children() ;
			while ( children.hasMoreElements() ) {
				final DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) children.nextElement() ;
				if ( dmtn instanceof ProjectTreeClassNode ) {
					ProjectTreeClassNode cNode = (ProjectTreeClassNode)dmtn ;
					if ( cNode.getNetworkFrame() == networkFrame ) {
						return (ProjectTreeClassNode)dmtn ;
					}
				}
			}
		}
		d.log("no project explorer node found for frame!");
		return null ;
	}	
	
	private ProjectTreeDataFrameNode getExplorerNode( final DataMatrixFrame dataFrame ) {
		for ( final ProjectTreeProjectNode pnode  : getProjectNodeList() ) {
			final Enumeration children = pnode.children() ;
			while ( children.hasMoreElements() ) {
				final DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) children.nextElement() ;
				if ( dmtn instanceof ProjectTreeDataFrameNode ) {
					ProjectTreeDataFrameNode ptdfn = (ProjectTreeDataFrameNode)dmtn ;
					if ( ptdfn.getDataFrame() == dataFrame ) {
						return (ProjectTreeDataFrameNode)dmtn ;
					}
				}
			}
		}
		d.log("no project explorer node found for frame!");
		return null ;
	}
	
	
	/**
	 * Matches the project by identity across both lists and logs when no node exists.
	 */
	private ProjectTreeProjectNode getExplorerNode( GarverenProject project ) {
		for ( final ProjectTreeProjectNode pnode : getProjectNodeList() ) {
			if ( pnode.getProject() == project ) {
				return pnode ;
			}
		}
		d.log("no project explorer node found for project!");
		return null ;
	}
	
	
	/**
	 * Static, so it is shared by all callers; while it is false, synchronizeNodes and setAllFocus
	 * return immediately.
	 */
	private static boolean synchronizeMode = true;

	public static void setSynchronizeMode(final boolean newValue) {
		synchronizeMode = newValue;
	}

	public static boolean isSynchronizeMode() {
		return synchronizeMode;
	}

	/**
	 * For example, root children [Projects, A] give index 0, which is not 2 - 1, so "Projects" is
	 * removed and re-added at the end, giving [A, Projects].
	 */
	private void ensureProjectNodeIsLast() {
		int index = treeModel.getIndexOfChild( fileRegisterTreeRoot, projectTreeRoot );
		boolean rearrange = ( index != fileRegisterTreeRoot.getChildCount() - 1 ) ;

		if ( rearrange ) {
			d.log( "*REARRANGE*" );
			treeModel.removeNodeFromParent( projectTreeRoot ); 
			treeModel.insertNodeInto(  projectTreeRoot, fileRegisterTreeRoot, fileRegisterTreeRoot.getChildCount()) ;
		}
		
	}	
	
	/**
	 * Runs in two phases: first it walks the tree to collect dead nodes and walks the live
	 * projects to collect missing nodes, then it applies the removals and insertions. Nothing
	 * happens while synchronizeMode is off.
	 */
	public void synchronizeNodes() throws ExceptionGarveren {
		if (!synchronizeMode) {
			return;
		}

		final GarverenGUIFrame c = GarverenGUIFrame.getInstance() ;
		final ArrayList<DefaultMutableTreeNode> deadNodes = new ArrayList<DefaultMutableTreeNode>();
		
		
		ensureProjectNodeIsLast() ;
		for ( final ProjectTreeProjectNode node : getProjectNodeList() ) {
			final Enumeration children = node.children();			
			
			if ( node.getProject() != null ) {
				// The project node's user object is reset to the project's current name, so the
				// tree shows renamed projects.
				node.setUserObject( node.getProject().getName() );
			}
			
			while (children.hasMoreElements()) {
				final DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) children.nextElement();
				// A class node counts as dead when its frame has no class info, or when the
				// network model is null or no longer alive.
				if ( dmtn instanceof ProjectTreeClassNode ) {
					final ProjectTreeClassNode pNode = (ProjectTreeClassNode) dmtn;
					final ClassInfo cInfo = pNode.getNetworkFrame().getClassInfo();
					if ( cInfo != null) {
						NetworkModel dom = cInfo.getNetworkModel() ;
						if ( !( ( dom != null ) && ( dom.isAlive() == true ) ) ) {
							deadNodes.add(pNode);
						}						
					} else {
						deadNodes.add(pNode);
					}
				} else if ( dmtn instanceof ProjectTreeDataFrameNode ) {
					// A data-frame node counts as dead when its data set is null or no longer
					// alive.
					final ProjectTreeDataFrameNode pNode = (ProjectTreeDataFrameNode) dmtn;
					final DataSet data = pNode.getDataFrame().matrix().getDataSet() ;
					if ( !( ( data != null ) && ( data.isAlive() == true ) ) ) {
						deadNodes.add( pNode ) ;
					}					
				}
			}
		}
		
		
		final ArrayList<GarverenNetworkFrame> networkFrameList = new ArrayList<GarverenNetworkFrame>();
		final ArrayList<GarverenProject> projectList = new ArrayList<GarverenProject>();
		final ArrayList<DataMatrixFrame> dataFrameList = new ArrayList<DataMatrixFrame>();
		for (final GarverenProject project : GarverenGUIFrame.getProjectList() ) {
			final ProjectTreeProjectNode pNode = getExplorerNode( project );
			
			// A project without a node is only queued here; its frames are not gathered in this
			// pass, so they appear on the next synchronizeNodes call.
			if (pNode == null) {
				projectList.add( project );
			} else {
				ClassCollection clColl = project.getClassCollection() ;
				
				ClassList list;
				// When the class collection can no longer list its members, the whole project is
				// skipped, including its network models and data windows.
				try {
					list = clColl.getMembers();
				} catch ( ExceptionGarveren exhug ) {
					d.log( "classcollection of project is dead!" ) ;
					continue;
				}
				for ( final COM.garveren.HAPI.Class cls : list ) {
					GarverenNetworkFrame frame = GarverenGUIFrame.getNetworkFrame( cls );					
					if ( (frame != null) && (getExplorerNode( frame ) == null)) {
						networkFrameList.add( frame );
					}
				}
				for ( final NetworkModel model : project.getDomains() ) {
					GarverenNetworkFrame frame = GarverenGUIFrame.getNetworkFrame( model );					
					if ( (frame != null) && (getExplorerNode( frame ) == null)) {
						networkFrameList.add( frame );
					}
				}
				
				
				// All of the main frame's data windows are checked for each project, so the
				// contains test keeps a window from being queued twice. Windows without a project
				// are skipped because insert needs one.
				for ( final DataMatrixFrame dFrame : c.getDataFrames() ) {
					if ( ( dFrame != null ) && ( getExplorerNode( dFrame ) == null) && ( ! dataFrameList.contains( dFrame ) ) && ( dFrame.getProject() != null ) ) {
						dataFrameList.add( dFrame ) ;
					}
				}				
			}
		}
		// Dead nodes are removed only after the walks, so the children enumerations are not
		// changed while they are being read. Each removal bypasses the model, so the parent is
		// reloaded to notify the tree.
		for (final DefaultMutableTreeNode node : deadNodes) {
			d.log("DEAD NODE " + node);
			final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node.getParent();
			
			assert node != null ;
			treeNode.remove( node );
			treeModel.reload( treeNode );
		}
		for (final GarverenNetworkFrame frame : networkFrameList) {
			d.log("ADD FRAME " + frame.getProject() + " " + frame);
			// The frame's own project chooses the target node, not the project being looped over
			// when the frame was found.
			this.insert( frame.getProject(), frame);
		}
		
		
		for (final DataMatrixFrame dFrame : dataFrameList ) {			
			assert dFrame != null ;
			assert ( dFrame.getProject() != null ) : dFrame.getTitle() + ":" + dFrame.getClass().toString() + " had a null project!" ;
			this.insert( dFrame.getProject(), dFrame );
		}
		dataFrameList.clear() ;
		
		
		for (final GarverenProject project : projectList) {
			this.insert( project );			
		}	
		
		// Selects the node of the desktop's selected network or data frame, or the root when no
		// such frame is selected. A frame without a node ends in setExplorerFocus logging a null
		// and returning.
		final JInternalFrame selectedFrame = c.desktop.getSelectedFrame() ;
		if ( selectedFrame != null && selectedFrame instanceof GarverenNetworkFrame ) {
			setExplorerFocus( getExplorerNode( (GarverenNetworkFrame) selectedFrame ) )  ;
		} else if ( selectedFrame != null && selectedFrame instanceof DataMatrixFrame ) {
			setExplorerFocus( getExplorerNode( (DataMatrixFrame) selectedFrame ) ) ;
		} else {
			setExplorerFocus( fileRegisterTreeRoot ) ;
		}
	}
}
