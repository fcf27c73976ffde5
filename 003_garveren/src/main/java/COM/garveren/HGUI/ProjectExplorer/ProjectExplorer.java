/*
 * Shows open projects as a Swing tree and keeps that tree in step with the projects, their class
 * and network frames, and the desktop focus. Under a "File Register" root sit project nodes for
 * non-user projects plus one lazily created "Projects" node, which holds the user projects and is
 * kept as the last child. Project nodes hold class nodes, one per network frame. synchronizeNodes
 * compares the tree with GarverenGUIFrame's project list and adds or removes nodes. A right-click
 * popup menu and the listeners from ProjectListeners act on the current tree selection. Most
 * access goes through a lazily created singleton, so callers should reach it through getInstance.
 */
package COM.garveren.HGUI.ProjectExplorer;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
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
 * 
 * Project Explorer panel
 * @see GarverenProject
 */
public class ProjectExplorer extends JPanel {
	/** Tree background color */
	public static final Color TREE_BG_COLOR = Color.WHITE;
        /** Project explorer singleton instance */
	private static ProjectExplorer instance = null;

	/**
	 * The tree is created once in the constructor. Its model is a DefaultTreeModel built on
	 * fileRegisterTreeRoot, and every structural change goes through treeModel so the view is
	 * notified.
	 */
	protected final JTree projectTree;

	/**
	 * Holds the mouse, selection and internal-frame listeners. getDraggedNode reads the drag state
	 * from its dragNode field.
	 */
	private final ProjectListeners projectListeners = new ProjectListeners(); 
        /**
         * Same object as projectTree.getModel(), cached after the tree is built. Insertions made
         * through it fire the events the JTree needs to repaint.
         */
        DefaultTreeModel treeModel;
	
	/**
	 * Root of the whole tree. Its direct children are non-user project nodes and, last,
	 * projectTreeRoot.
	 */
	private DefaultMutableTreeNode fileRegisterTreeRoot;
	/**
	 * Stays null until createProjectTreeNode first runs; the methods that insert user projects
	 * call that first.
	 */
	private DefaultMutableTreeNode projectTreeRoot;
	
	/** 
	 * get singleton project explorer instance */
	public static ProjectExplorer getInstance(){
		// The instance is assigned before synchronizeNodes runs, so code reached from the sync
		// that calls getInstance gets this object rather than building a second one. Any
		// ExceptionGarveren from the first sync is swallowed, so the explorer can start out of
		// step until the next sync.
		if(instance == null){
			instance = new ProjectExplorer();
                        try{
                            instance.synchronizeNodes();
                        }catch(ExceptionGarveren exh){
                        }
		}
		return instance;
	}

	/**
	 * Combines the non-user project nodes under the file register root with the user project nodes
	 * under the Projects node, in that order. A lookup that walks this list therefore checks
	 * non-user projects first.
	 */
	private List<ProjectTreeProjectNode> getProjectNodeList(){
		List<ProjectTreeProjectNode> list = new ArrayList<ProjectTreeProjectNode>();
		list.addAll(getDefaultProjectNodeList());
		list.addAll(getUserProjectNodeList());
		return list;
	}

	private List<ProjectTreeProjectNode> getUserProjectNodeList(){
		return getProjectNodeList(projectTree, projectTreeRoot);
	}

	private List<ProjectTreeProjectNode> getDefaultProjectNodeList(){
		return getProjectNodeList(projectTree, fileRegisterTreeRoot);
	}

	/**
	 * Scans only the direct children of rootNode and keeps those that are ProjectTreeProjectNode.
	 * The Projects node is a plain DefaultMutableTreeNode, so it is skipped when scanning the file
	 * register root. A null root, such as a Projects node not yet created, gives an empty list.
	 */
	private static List<ProjectTreeProjectNode> getProjectNodeList(JTree projectTree, DefaultMutableTreeNode rootNode){
		List<ProjectTreeProjectNode> list = new ArrayList<ProjectTreeProjectNode>();
		if(rootNode!=null){
			int childCount = projectTree.getModel().getChildCount(rootNode);
			for(int childIdx = 0; childIdx<childCount; childIdx++){
				Object childObj = projectTree.getModel().getChild(rootNode, childIdx);
				if(childObj instanceof ProjectTreeProjectNode){
					list.add((ProjectTreeProjectNode) childObj);
				}
			}
		}
		return list;
	}

	/**
	 * return list of project nodes
	 * @return list of project nodes
	 */
	public static List<ProjectTreeNode> getNodesAsList(){
		// Walks two levels: for each project node from getProjectNodeList it adds every direct
		// child, cast to ProjectTreeNode, in project order and then child order.
		instance.projectTree.getModel().getRoot();
		List<ProjectTreeNode> result = new ArrayList<ProjectTreeNode>();
		for(ProjectTreeProjectNode projectNode : getInstance().getProjectNodeList()){
			int childCount = projectNode.getChildCount();
			for(int childIdx = 0; childIdx<childCount; childIdx++){
				ProjectTreeNode node = (ProjectTreeNode) projectNode.getChildAt(childIdx);
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * set selected node
	 * @param networkFrame network frame on which to focus
	 */
	public static void setSelectedNode(GarverenNetworkFrame networkFrame){
		// Compares by identity against each class node's frame. For a match it selects the path
		// from the root with expandsSelectedPaths forced to true, so collapsed ancestors open,
		// then restores the tree's earlier setting.
		for(ProjectTreeNode projectTreeNode : getNodesAsList()){
			if(projectTreeNode instanceof ProjectTreeClassNode){
				ProjectTreeClassNode classTreeNode = (ProjectTreeClassNode) projectTreeNode;
				GarverenNetworkFrame nodeNetworkFrame = classTreeNode.getNetworkFrame();
				if(nodeNetworkFrame == networkFrame){
					DefaultTreeModel treeModel = (DefaultTreeModel) instance.projectTree.getModel();
					TreeNode[] path = treeModel.getPathToRoot(classTreeNode);
					boolean wasExpands = instance.projectTree.getExpandsSelectedPaths();
					instance.projectTree.setExpandsSelectedPaths(true);
					instance.projectTree.setSelectionPath(new TreePath(path));
					instance.projectTree.setExpandsSelectedPaths(wasExpands);
				}
			}
		}
	}

        /**
         * get dragged node
         * @return dragged tree node if any
        */
	public static ProjectTreeNode getDraggedNode(){
		// Returns null both when no explorer exists yet and when the node being dragged is not a
		// ProjectTreeNode, such as the File Register or Projects nodes.
		if(instance ==null) return null;
		DefaultMutableTreeNode node = instance.projectListeners.dragNode;
		if(node instanceof ProjectTreeNode){
			return (ProjectTreeNode) node;
		}
		return null;
	}
        /**
         * get selected node
         * @return selected tree node if any
        */
	public static ProjectTreeNode getSelectedNode(){
		// Returns null when there is no instance, no selection, or when the selection is the File
		// Register root or the Projects node, which are not ProjectTreeNode.
		Object selectedNode = null;
		if(instance!=null){
			JTree projectTree = getInstance().projectTree;
			assert projectTree!=null;
			TreePath selectionPath = projectTree.getSelectionPath();
			if(selectionPath==null) return null;
			selectedNode = projectTree.getSelectionPath().getLastPathComponent();
			Object obj = selectedNode;
			if(!(obj instanceof ProjectTreeNode)) return null;
			assert selectedNode instanceof ProjectTreeNode:"Selected node is supposed to be of type: "+ProjectTreeNode.class+" but is of type "+selectedNode.getClass();
		}
		return (ProjectTreeNode) selectedNode;
	}

	/**
	 * check if project is contained in project explorer
	 * @param project
	 * @return true if project is contained, false otherwise
	 */
	public boolean contains(GarverenProject project){
		// Matches by reference, so a different project object with equal contents does not count.
		for(ProjectTreeProjectNode projectNode : getProjectNodeList()){
			if(projectNode.project == project){
				return true;
			}
		}
		return false;
	}

	/**
	 * Idempotent: it creates and appends the Projects node under the file register root only when
	 * it does not exist yet. Appending at getChildCount puts it last, the position
	 * ensureProjectNodeIsLast checks for.
	 */
	private void createProjectTreeNode(){
		if(projectTreeRoot==null){
			projectTreeRoot = new DefaultMutableTreeNode("Projects");
			treeModel.insertNodeInto(projectTreeRoot, fileRegisterTreeRoot, fileRegisterTreeRoot.getChildCount());
		}
	}

	/**
	 * init projects of explorer
	 */
	public void initializeProjects() {
		// Requires the file register root to exist, so the constructor calls this only after
		// building the tree.
		assert fileRegisterTreeRoot != null;
		try {
			try{
				// The two GarverenGUIFrame calls have results that are ignored. Any exception they
				// throw still reaches the outer handler, which logs it, puts the message in a
				// label on this panel and shows an error.
				GarverenGUIFrame.getInstance();
				GarverenGUIFrame.getProjectList();
				// Empties the tree down to its root. During construction projectTreeRoot is still
				// null, so the next call builds a fresh Projects node.
				fileRegisterTreeRoot.removeAllChildren();
				createProjectTreeNode();
				try{
				// A failure while reloading the model is only logged, so a reload problem does not
				// lead to the error label below.
				treeModel.reload(fileRegisterTreeRoot);
				}catch(Exception e){
					d.log(e);
				}
			}catch (Exception exh) {
				d.log(exh);
				add(new JLabel(exh.getMessage()));
				new GarverenGUIError(exh);
			}
		}finally{
		}
	}

        /**
         * repaint project explorer
        */
	@Override
	public void repaint(){
		super.repaint();
	}

        /**
         * constructor for project explorer
        */
	public ProjectExplorer() {
		// A one-cell GridLayout lets the single scroll pane added later fill the whole panel.
		super(new GridLayout());

		setBackground(TREE_BG_COLOR);

                // The menu is built before the tree exists. Its items touch projectTree only when
                // they are prepared or clicked, after construction has finished.
                rightClickMenu = generateRightClickMenu();
		
		fileRegisterTreeRoot = new DefaultMutableTreeNode("File Register");

		projectTree = new JTree(fileRegisterTreeRoot);
		// Reads the tree's first installed mouse listener; getMouseListeners()[0] would throw if
		// the UI had installed none.
		final MouseListener defaultTreeMouseListener = projectTree.getMouseListeners()[0];

		// On a right press, selects the path under the pointer and then, if a row exists 80 pixels
		// to the right of the click, selects that row instead. Clicks left of a row's text can
		// therefore still select that row before the popup opens.
		MouseAdapter rightClickListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					int delta = 80;
					int selectedIndex = projectTree.getRowForLocation(e.getX()+delta, e.getY());
					TreePath treePathForLocation = projectTree.getPathForLocation(e.getX(), e.getY());
					// A press over empty space gives a null path, which clears the selection. The
					// menu then shows the items for the no-selection case.
					projectTree.setSelectionPath(treePathForLocation);
					if(selectedIndex>-1){
						projectTree.setSelectionRow(selectedIndex);
					}
				}
			}
		};
		projectTree.addMouseListener(rightClickListener);
		projectTree.setBackground(TREE_BG_COLOR);

		// One Renderer is shared by the tree and the default editor, so icons look the same while
		// a node is being edited.
		Renderer renderer = new Renderer();
		projectTree.setCellRenderer(renderer);
		final DefaultTreeCellEditor defaultEditor = new DefaultTreeCellEditor(projectTree, renderer);
		// Wraps the default editor and forwards every call except isCellEditable, which adds rules
		// about which nodes may be renamed.
		projectTree.setCellEditor(new TreeCellEditor() {
			@Override
			public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
				return defaultEditor.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
			}
			@Override
			public void removeCellEditorListener(CellEditorListener l) {
				 defaultEditor.removeCellEditorListener(l);
			}
			@Override
			public boolean stopCellEditing() {
				return defaultEditor.stopCellEditing();
			}
			@Override
			public void addCellEditorListener(CellEditorListener l) {
				defaultEditor.addCellEditorListener(l);
			}
			@Override
			public void cancelCellEditing() {
				defaultEditor.cancelCellEditing();
			}
			@Override
			public boolean shouldSelectCell(EventObject event) {
				return defaultEditor.shouldSelectCell(event);
			}
			@Override
			public Object getCellEditorValue() {
				return defaultEditor.getCellEditorValue();
			}
			@Override
			public boolean isCellEditable(EventObject event) {
				// Decides from the current selection rather than the event. Nodes that are not
				// ProjectTreeNode cannot be edited. Project nodes can be edited only for user
				// projects. Class nodes fall back to the default editor's rules, such as its click
				// count and delay.
				Object obj = projectTree.getSelectionPath().getLastPathComponent();
				if(!(obj instanceof ProjectTreeNode)) return false;
				if(obj instanceof ProjectTreeProjectNode){
					ProjectTreeProjectNode node = (ProjectTreeProjectNode)obj;
					return node.getProject().isUserProject();
				}
				return defaultEditor.isCellEditable(event);
			}
		});


		// Drag, drop on or between rows, and in-place editing are enabled here. The tree's own
		// listeners and those from ProjectListeners handle what these gestures do.
		projectTree.setDragEnabled(true);
		projectTree.setDropMode(DropMode.ON_OR_INSERT);
		projectTree.setEditable(true);
		
		// Must run after the listener above is attached: registerFocusSystem re-adds existing
		// listeners after its own, so that listener runs after the ProjectListeners handlers.
		registerFocusSystem(projectTree);
		
		// Set after registerFocusSystem and before initializeProjects, which needs treeModel to
		// insert the Projects node and reload.
		treeModel = (DefaultTreeModel) projectTree.getModel();
		
		initializeProjects();

		//Add the scroll pane to this panel.
		add(new JScrollPane(projectTree));
		// Added last, so it runs after the selection-setting listeners. The popup is shown on
		// click with the selection already updated, and each item's prepare reads that selection.
		projectTree.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					System.out.println("Selected node:"+getSelectedNode());
					rightClickMenu.show(e.getComponent(), e.getX(), e.getY());
					rightClickMenu.setVisible(true);
				}
			}
		});
	}

	/**
	 * Built once in the constructor and reused for every right click.
	 */
	private GarverenPopupMenu rightClickMenu;

        /**
         * init selected node, ie. if it is a project
         * @return true if selected node is of type project
         */
	public boolean selectedNodeIsProject(){
		// Null-safe: no selection, or the File Register and Projects nodes, give false.
		ProjectTreeNode node = getSelectedNode();
		if(node == null)return false;
		return node instanceof ProjectTreeProjectNode;
	}

        /**
         * check if selected node is a class
         * @return true if node is a class, false otherwise
         */
	public boolean selectedNodeIsClass(){
		ProjectTreeNode node = getSelectedNode();
		if(node == null)return false;
		return node instanceof ProjectTreeClassNode;
	}

	/**
	 * Unfold the projects node
	 */
	public void unfoldProjectNode(){
		// Throws if projectTreeRoot is null, so callers first create it, as insert does for user
		// projects.
		projectTree.expandPath(new TreePath(projectTreeRoot.getPath()));
	}

        /**
         * generate right click menu options
         * @return GarverenPopupMenu containing right click menu options
         */
	private GarverenPopupMenu generateRightClickMenu(){
		// Every item's prepare sets its label and visibility from the current selection, so one
		// menu serves empty space, project nodes and class nodes.
		GarverenPopupMenu menu = new GarverenPopupMenu();

		menu.addGarverenMenu(new GarverenMenuItem() {

			@Override
			public void prepare() {
				setLabel(GarverenGUIConstants.get("PROJECT_NEW"));
				ProjectTreeNode node = getSelectedNode();
				// "New project" appears only when nothing, or a node that is not a
				// ProjectTreeNode, is selected.
				setVisible(node == null);
			}

			@Override
			public void clicked() {
				// A null name means the user cancelled, and nothing is created.
				String projectName = GarverenProject.consultProjectName(null);
				if(projectName!=null){
					GarverenProject newProject = new GarverenProject();
					// A failure to set the name is only logged, and the project is still
					// registered and inserted.
					try{
						newProject.setName(projectName);
					}catch(Exception exh){
						d.log("unable to set name");
						d.log(exh);
					}
					// Registers the project with the GUI frame, adds its node, opens the Projects
					// node and then syncs, which also moves the explorer selection to the focused
					// frame.
					GarverenGUIFrame.getInstance().addGarverenProject(newProject);
					getInstance().insert(newProject);
					unfoldProjectNode();
                                        try{
                                            instance.synchronizeNodes();
                                        }catch(COM.garveren.HAPI.ExceptionGarveren exh){
                                            exh.printStackTrace();
                                        }
				}
			}
		});

		menu.addGarverenMenu(new GarverenMenuItem() {

			@Override
			public void prepare() {
				setLabel(GarverenGUIConstants.get("PROJECT_SAVE_AS"));
				// Visible only for a selected project node whose project exists and is a user
				// project.
				if(getSelectedNode()==null){
					this.setVisible(false);
					return;
				}
				if(!selectedNodeIsProject()){
					this.setVisible(false);
					return;
				}
				GarverenProject project = getSelectedNode().getProject();
				if(project == null){
					setVisible(false);
					return;
				}
				setVisible(project.isUserProject());
			}

			@Override
			public void clicked() {
				try {
					// Acts on the project GarverenGUIFrame reports as selected, not on the project
					// read from the node.
					GarverenGUIFrame.getInstance().getSelectedProject().saveAs(true);
				} catch (ExceptionGarveren exh) {
					d.log(exh);
					new GarverenGUIError(exh);
				}
			}
		});

		menu.addGarverenMenu(new GarverenMenuItem() {

			@Override
			public void prepare() {
				setLabel(GarverenGUIConstants.get("PROJECT_SAVE"));
				// Same visibility rule as Save As: a selected user-project node.
				if(getSelectedNode()==null){
					this.setVisible(false);
					return;
				}
				if(!selectedNodeIsProject()){
					this.setVisible(false);
					return;
				}
				GarverenProject project = getSelectedNode().getProject();
				if(project == null){
					setVisible(false);
					return;
				}
				setVisible(project.isUserProject());
			}

			@Override
			public void clicked() {
				GarverenGUIFrame.getInstance().getSelectedProject().userSave();
			}
		});

		menu.addGarverenMenu(new GarverenMenuItem() {

			@Override
			public void prepare() {
				setLabel(GarverenGUIConstants.get("PROJECT_LOAD"));
				// Offered when the selection is neither a project nor a class, for example empty
				// space or the Projects node.
				setVisible(!selectedNodeIsClass() && !selectedNodeIsProject());
			}

			@Override
			public void clicked() {
				GarverenProject.userLoad();
			}
		});

		menu.addGarverenMenu(new GarverenMenuItem() {

			@Override
			public void prepare() {
				setLabel(GarverenGUIConstants.get("PROJECT_CLOSE"));
				// Close and Open are mutually exclusive: each checks the closed state of
				// GarverenGUIFrame's selected project and needs a project node to be selected.
				setVisible(!GarverenGUIFrame.getInstance().getSelectedProject().isClosed() && selectedNodeIsProject());
			}

			@Override
			public void clicked() {
				GarverenProject project = GarverenGUIFrame.getInstance().getSelectedProject();
				project.userClose(true);
				System.out.println(project==null?"null":project.getDetails());
			}
		});

		menu.addGarverenMenu(new GarverenMenuItem() {

			@Override
			public void prepare() {
				setLabel(GarverenGUIConstants.get("PROJECT_OPEN"));
				boolean closed = GarverenGUIFrame.getInstance().getSelectedProject().isClosed();
				setVisible(closed && selectedNodeIsProject());
			}

			@Override
			public void clicked() {
				GarverenProject project = GarverenGUIFrame.getInstance().getSelectedProject();
				project.open();
			}
		});
		
		menu.addGarverenMenu(new GarverenMenuItem() {

			@Override
			public void prepare() {
				setLabel(GarverenGUIConstants.get("PROJECT_REMOVE"));
				// Shown for any project node, including non-user projects under the file register
				// root.
				setVisible(selectedNodeIsProject());
			}

			@Override
			public void clicked() {
				assert getSelectedNode() instanceof ProjectTreeProjectNode;
				// The node taken from the tree is the one removed from the model. The project
				// deleted is the one GarverenGUIFrame reports as selected.
				ProjectTreeProjectNode node = (ProjectTreeProjectNode)getSelectedNode();

				GarverenProject project = GarverenGUIFrame.getInstance().getSelectedProject();
				
				/* Close project before deletion if it's not closed */
				boolean deleteProject = true;
				// An open project is closed first. If userClose returns false, nothing is deleted
				// and the node stays.
				if(!project.isClosed()){
					deleteProject = project.userClose(false);
				}
				
				try {
					if(deleteProject){
						// The node is removed only after delete returns, so an ExceptionGarveren
						// from delete leaves the tree unchanged and shows an error.
						project.delete();
						((DefaultTreeModel)projectTree.getModel()).removeNodeFromParent(node);
					}
				} catch (ExceptionGarveren exh) {
					d.log(exh);
					new GarverenGUIError(exh);
				}
			}
		});

		menu.addGarverenMenu(new GarverenMenuItem() {
			@Override
			public void prepare() {
				setLabel("Remove From Project");
				setVisible(selectedNodeIsClass());
			}

			@Override
			public void clicked() {
				GarverenProject project = GarverenGUIFrame.getInstance().getSelectedProject();
				// The cast is guarded by prepare, which shows this item only when a class node is
				// selected.
				GarverenNetworkFrame frame = ((ProjectTreeClassNode)getSelectedNode()).getNetworkFrame();

				try{
					// Classes and plain network models follow separate removal paths. In both, the
					// frame is deselected and closed after the model leaves the project.
					if(frame.getClassInfo().isClass()){

						ClassCollection collection = project.getClassCollection();

						int size1 = collection.getMembers().size();

						List<COM.garveren.HAPI.Class> classesOfThisProject = new ArrayList<COM.garveren.HAPI.Class>();
						classesOfThisProject.addAll(project.getClassCollection().getMembers());
						COM.garveren.HAPI.Class cls = frame.getClassInfo().getCls();
						
						// A nonzero code blocks removal; 2 is set when the class is still
						// instantiated, after telling the user.
						int warningCode = 0;
						if(GarverenGUIUtils.classIsInstantiated(cls)){
							JOptionPane.showMessageDialog(Garveren.mainFrame, "Cannot remove instantiated class: "+cls.getName()+"\nRemove instantiations first. ");
							warningCode = 2;
						}

						if(warningCode==0){
							project.removeModel(cls);
							frame.setSelected(false);
							frame.doCloseWindow(false);
						}
					}else{
						// this part handles removal of file register NODE!! not a class
						NetworkModel networkModel = frame.getClassInfo().getNetworkModel();
						project.removeModel(networkModel);
						frame.setSelected(false);
						frame.doCloseWindow(false);
						if(networkModel.isAlive()){
							/* Should go away!! */
							assert false:"dom should be deleted at this point?";
							networkModel.delete();
						}
					}
				}catch(ExceptionGarveren exh){
					new GarverenGUIError(exh);
				}
			}
		});

		menu.addGarverenMenu(new GarverenMenuItem() {
			@Override
			public void prepare() {
				setLabel("Export As OOBN");
				setVisible(selectedNodeIsClass());
			}

			@Override
			public void clicked() {
				GarverenProject project = GarverenGUIFrame.getInstance().getSelectedProject();
				// The cast relies on prepare showing this item only for class nodes. Any failure
				// while saving becomes an error dialog.
				GarverenNetworkFrame frame = ((ProjectTreeClassNode)getSelectedNode()).getNetworkFrame();
				try{
					GarverenGUIUtils.saveAsOOBN(frame);
				}catch(Exception e){
					new GarverenGUIError(e);
				}
			}
		});

		menu.addGarverenMenu(new GarverenMenuItem() {
			@Override
			public void prepare() {
				setLabel(GarverenGUIConstants.get("PROJECT_PROPERTIES"));
				// Shown only in debug mode; it prints the selected project's details to standard
				// output.
				setVisible(selectedNodeIsProject() && d.isDebugMode());
			}

			@Override
			public void clicked() {
				GarverenProject project = GarverenGUIFrame.getInstance().getSelectedProject();
				System.out.println(project==null?"null":project.getDetails());
			}
		});
		return menu;
	}


	//Add a class node for the frame under the node of its project
	public void insert(GarverenProject project, GarverenNetworkFrame networkFrame){
		// Non-user projects are searched under the file register root and user projects under the
		// Projects node, created first if needed.
		Enumeration<?> children = fileRegisterTreeRoot.children();
		if(project.isUserProject()){
			createProjectTreeNode();
			children = projectTreeRoot.children();
		}
		while(children.hasMoreElements()){
			Object obj = children.nextElement();
			if(obj instanceof ProjectTreeProjectNode){
				ProjectTreeProjectNode node = (ProjectTreeProjectNode)obj;
				// Matches the project by identity and stops at the first match. A class node is
				// added only if that project node does not already hold the frame, so repeated
				// calls do not duplicate it. No project node means nothing is inserted.
				if(node.getProject() == project){
					if(!node.contains(networkFrame)){
						treeModel.insertNodeInto(new ProjectTreeClassNode(project, networkFrame), node, node.getChildCount());
					}
					break;
				}
			}
		}
	}
	
	public void insert(GarverenProject project){
		// Always adds a new node, with no duplicate check. synchronizeNodes calls it only for
		// projects with no node yet.
		ProjectTreeProjectNode childNode = new ProjectTreeProjectNode(project);
		childNode.setAllowsChildren(true);
		if(project.isUserProject()){
			createProjectTreeNode();
			treeModel.insertNodeInto(childNode, projectTreeRoot, projectTreeRoot.getChildCount());
		}else{
			treeModel.insertNodeInto(childNode, fileRegisterTreeRoot, fileRegisterTreeRoot.getChildCount());
		}
	}
	
	/** 
	 * set focus for explorer tree and desktop */
	public void setAllFocus(Object obj){
		// When synchronization is off, focus requests are ignored entirely.
		if(!synchronizeMode)return;
		GarverenNetworkFrame networkFrame = null;
		ProjectTreeClassNode classNode = null;

		// A class node gives its frame, and a frame gives its class node through a tree search.
		// Both are then focused so tree and desktop agree. Other types are logged and nothing is
		// focused.
		if(obj == null){
			d.log("null focus");
		}else if(obj instanceof ProjectTreeClassNode){
			classNode = (ProjectTreeClassNode) obj;
			networkFrame = classNode.networkFrame;
		}else if(obj instanceof GarverenNetworkFrame){
			networkFrame = (GarverenNetworkFrame)obj;
			classNode = getExplorerNode(networkFrame);
		}else{
			d.log("focus change not implemented for object type "+obj.getClass()+" "+obj.toString());
			return;
		}
		if(classNode!=null){
			setExplorerFocus(classNode);
		}
		if(networkFrame!=null){
			setDesktopFocus(networkFrame);
		}
		// Keyboard focus returns to the tree even after a frame was brought to the front.
		projectTree.requestFocusInWindow();
	}
        
        private void setExplorerFocus(DefaultMutableTreeNode classNode){
            if(classNode==null){
			d.log("NULL OBJECT!");
			return;
            }
            // The selection is reset only when the node is not already the last selected one,
            // which avoids extra selection events. Scrolling happens every time.
            Object lastSelectedPathComponent = projectTree.getLastSelectedPathComponent();
            TreePath treePath = new TreePath(classNode.getPath());
            if(classNode!=lastSelectedPathComponent){
                    projectTree.clearSelection();
                    projectTree.addSelectionPath(treePath);
            }
            projectTree.scrollPathToVisible(treePath);
        }
        
        private void setDesktopFocus(JInternalFrame networkFrame){
            if(networkFrame==null){
                d.log("NULL OBJECT!");
                return;
            }
            try{
                // Hidden frames and frames already selected are left alone. Otherwise the frame is
                // raised, selected and scrolled into view on the desktop. setSelected can be
                // vetoed with an exception, which is only logged.
                if(networkFrame.isVisible()){
				if(!networkFrame.isSelected()){
					networkFrame.toFront();
					networkFrame.setSelected(true);
					Garveren.mainFrame.desktop.scrollRectToVisible(networkFrame.getBounds());
				}
			}
            }catch(Exception exh){
                    d.log(exh);
            }
    }
        
	public void registerFocusSystem(Object obj){
		if(obj == null){
			d.log("focus register null");
			return;
		}else if(obj instanceof JTree){
			// Uses only the tree passed in, which shadows the field of the same name.
			JTree projectTree = (JTree) obj;
			
			// our listeners go first, the existing ones are re-added after them
			MouseListener[] theRest;
			{
				MouseListener[] mouseListeners = projectTree.getMouseListeners();
				for(MouseListener mouseListener : mouseListeners){
					projectTree.removeMouseListener(mouseListener);
				}
				theRest = mouseListeners;
			}
			// Motion listeners are removed and restored the same way, so ProjectTreeMouseListener
			// also sees drag and move events before the tree's existing handlers.
			MouseMotionListener[] mouseMotionListeners = projectTree.getMouseMotionListeners();
			for(MouseMotionListener mouseListener : mouseMotionListeners){
				projectTree.removeMouseMotionListener(mouseListener);
			}
			
			// Two separate ProjectTreeMouseListener instances serve button and motion events.
			projectTree.addMouseListener(projectListeners.new ProjectTreeMouseListener());
			projectTree.addMouseMotionListener(projectListeners.new ProjectTreeMouseListener());
			for(MouseListener mouseListener : theRest){
				projectTree.addMouseListener(mouseListener);
			}
			for(MouseMotionListener mouseListener : mouseMotionListeners){
				projectTree.addMouseMotionListener(mouseListener);
			}
			projectTree.addTreeSelectionListener(projectListeners.new ProjectTreeSelectionListener());
		}else if(obj instanceof JInternalFrame){
			JInternalFrame networkFrame = (JInternalFrame)obj;
			// At most one ProjectListeners frame listener is added per frame, so registering the
			// same frame again has no effect.
			for(InternalFrameListener listener : networkFrame.getInternalFrameListeners()){
				if(listener instanceof ProjectListeners.InternalFrameListener){
					return;
				}
			}
			networkFrame.addInternalFrameListener(projectListeners.new InternalFrameListener());
		}else{
			d.log("registering focus system not implemented for object type "+obj.getClass()+" "+obj.toString());
			return;
		}
	}

	/**
	 * rename the explorer node of a project
	 * @param newName new name to display
	 * @param project project to which the node belongs
	 */
	public static void setModelNodeName(String newName, GarverenProject project){
		// Only the displayed name changes; nodeChanged makes the tree repaint that row.
		ProjectTreeProjectNode projectTreeProjectNode = getInstance().getExplorerNode(project);
		if(projectTreeProjectNode!=null){
			projectTreeProjectNode.setDisplayedName(newName);
			((DefaultTreeModel)getInstance().projectTree.getModel()).nodeChanged(projectTreeProjectNode);
		}
	}

	/**
	 * reset model node name
	 * @param newName new name to assign model node
	 * @param frame network frame to which model node belongs
	 */
	public static void setModelNodeName(String newName, GarverenNetworkFrame frame){
		// Unknown frames are ignored after getExplorerNode logs the miss.
		ProjectTreeClassNode projectTreeClassNode = getInstance().getExplorerNode(frame);
		if(projectTreeClassNode==null){
			return;
		}
		projectTreeClassNode.setDisplayedName(newName);
		DefaultMutableTreeNode projectTreeClassNode2 = projectTreeClassNode;
		((DefaultTreeModel)getInstance().projectTree.getModel()).nodeChanged(projectTreeClassNode2); 
	}
        
        /**
         * Linear search over every class node under every project node, matching the frame by
         * identity. Returns null and logs when none matches.
         */
        private ProjectTreeClassNode getExplorerNode(GarverenNetworkFrame frame){
		for(ProjectTreeProjectNode projectNode : getProjectNodeList()){
			for(Enumeration<?> iter = projectNode.children(); iter.hasMoreElements();){
				DefaultMutableTreeNode classNode = (DefaultMutableTreeNode) iter.nextElement();
				if(classNode instanceof ProjectTreeClassNode){
					ProjectTreeClassNode networkNode = (ProjectTreeClassNode) classNode;
					if(networkNode.getNetworkFrame() == frame){
						return networkNode;
					}
				}
			}
		}
		d.log("no project explorer node found for frame!");
		return null;
        }
        
        /**
         * Matches the project by identity among all project nodes, non-user ones first.
         */
        private ProjectTreeProjectNode getExplorerNode(GarverenProject project){
		for(ProjectTreeProjectNode projectNode : getProjectNodeList()){
			if(projectNode.getProject() == project){
				return projectNode;
			}
		}
		d.log("no project explorer node found for project!");
		return null;
        }
        
        /**
         * Shared by all instances. When false, synchronizeNodes and setAllFocus return at once.
         */
        private static boolean synchronizeMode = true;
        /**
         * enable or disable synchronization of the explorer
         * @param myMode true to synchronize
         */
        public static void setSynchronizeMode(boolean myMode){
            synchronizeMode = myMode;
        }
        
        private void ensureProjectNodeIsLast(){
            // If the Projects node is not the last child of the root it is removed and
            // re-appended. With three children and Projects at index 0, the index 0 differs from 3
            // - 1 = 2, so it is moved to index 2.
            int indexOfChild = treeModel.getIndexOfChild(fileRegisterTreeRoot, projectTreeRoot);
            if(indexOfChild!=fileRegisterTreeRoot.getChildCount()-1){
                d.log("*REARRANGE*");
                treeModel.removeNodeFromParent(projectTreeRoot);
                treeModel.insertNodeInto(projectTreeRoot, fileRegisterTreeRoot, fileRegisterTreeRoot.getChildCount());
            }
        }
        
	/**
	 * synchronize explorer nodes with the open projects and frames
	 * @throws ExceptionGarveren
	 */
	public void synchronizeNodes() throws ExceptionGarveren{
            // Works in phases: it finds dead nodes and missing frames and projects first, then
            // changes the tree. This way no node is removed while its parent's children are being
            // enumerated.
            if(!synchronizeMode)return;
            GarverenGUIFrame guiFrame = GarverenGUIFrame.getInstance();
            ensureProjectNodeIsLast();
		ArrayList<DefaultMutableTreeNode> nodesToRemove = new ArrayList<DefaultMutableTreeNode>();
		for(ProjectTreeProjectNode projectNode : getProjectNodeList()){
                        if(projectNode.getProject()!=null){
                            // Refreshes each project node's label from the current project name
                            // before checking its children.
                            projectNode.setUserObject(projectNode.getProject().getName());
                        }
			for(Enumeration<?> iter = projectNode.children(); iter.hasMoreElements();){
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) iter.nextElement();
				if(node instanceof ProjectTreeClassNode){
					ClassInfo classInfo = ((ProjectTreeClassNode)node).getNetworkFrame().getClassInfo();
					// A class node is dead when its frame has no class info, or when the network
					// model is missing or no longer alive.
					if(classInfo==null){
						nodesToRemove.add(node);
					}else{
						NetworkModel networkModel = classInfo.getNetworkModel();
						if(networkModel==null||!networkModel.isAlive()){
							nodesToRemove.add(node);
						}
					}
				}
			}
		}
		ArrayList<GarverenNetworkFrame> framesToAdd = new ArrayList<GarverenNetworkFrame>();
		ArrayList<GarverenProject> projectsToAdd = new ArrayList<GarverenProject>();
		for(GarverenProject project : GarverenGUIFrame.getProjectList()){
			ProjectTreeProjectNode projectNode = getExplorerNode(project);
			// A project without a node is queued. Its frames are not checked in this pass, so they
			// are added on a later sync once the node exists.
			if(projectNode==null){
				projectsToAdd.add(project);
				continue;
			}
			ClassCollection classCollection = project.getClassCollection();
			ClassList classList;
			try{
				classList = classCollection.getMembers();
			}catch(ExceptionGarveren exh){
				d.log("classcollection of project is dead!");
				continue;
			}
			// Classes and domains are handled the same way: a frame that exists but has no
			// explorer node is queued for insertion.
			for(COM.garveren.HAPI.Class cls : classList){
				GarverenNetworkFrame frame = GarverenGUIFrame.getNetworkFrame(cls);
				if (frame != null) {
					if (getExplorerNode(frame) == null) {
						framesToAdd.add(frame);
					}
				}
			}
			for(NetworkModel domain : project.getDomains()){
				GarverenNetworkFrame frame = GarverenGUIFrame.getNetworkFrame(domain);
				if (frame != null) {
					if (getExplorerNode(frame) == null) {
						framesToAdd.add(frame);
					}
				}
			}
		}
		for(DefaultMutableTreeNode node : nodesToRemove){
			d.log("DEAD NODE "+node);
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
			assert node!=null;
			parent.remove(node);
			// reload(parent) refreshes that subtree, because the removal used the node directly
			// rather than the model.
			treeModel.reload(parent);
		}
		for(GarverenNetworkFrame frame : framesToAdd){
			d.log("ADD FRAME "+frame.getProject()+" "+frame);
			// Frames go in before new projects. Frames of a project without a node are never
			// queued, so this order loses nothing.
			insert(frame.getProject(), frame);
		}
		for(GarverenProject project : projectsToAdd){
			insert(project);
		}

		// Afterwards the tree selection follows the desktop: the focused network frame's node, or
		// the root when no network frame is focused.
		JInternalFrame focusedFrame = guiFrame.desktop.getSelectedFrame();
		if (focusedFrame != null && focusedFrame instanceof GarverenNetworkFrame) {
			setExplorerFocus(getExplorerNode((GarverenNetworkFrame)focusedFrame));
		} else {
			setExplorerFocus(fileRegisterTreeRoot);
		}
	}
            
	/** default ProjectExplorer width */
	public static int DEFAULT_MIN_WIDTH = 250;
	/** default project explorer height reduction */
	public static int DEFAULT_REDUCTION_HEIGHT = 43;

	/**
	 * Project tree cell renderer 
	 */
	class Renderer extends DefaultTreeCellRenderer {
		/**
		 * The closed, leaf and open icon getters each return the selected node's icon when that
		 * node is not the root, otherwise the default icon.
		 */
		@Override
		public Icon getClosedIcon() {
			ProjectTreeNode selectedNode = getSelectedNode();
			if(selectedNode!=null && !selectedNode.isRoot()){
				Icon icon = selectedNode.getIcon();
				return icon;
			}
			return super.getClosedIcon();
		}
		
		@Override
		public Icon getLeafIcon() {
			ProjectTreeNode selectedNode = getSelectedNode();
			if(selectedNode!=null && !selectedNode.isRoot()){
				Icon icon = selectedNode.getIcon();
				return icon;
			}
			return super.getLeafIcon();
		}

		@Override
		public Icon getOpenIcon() {
			ProjectTreeNode selectedNode = getSelectedNode();
			if(selectedNode!=null && !selectedNode.isRoot()){
				Icon icon = selectedNode.getIcon();
				return icon;
			}
			return super.getOpenIcon();
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			Object value$ = value;
			// The superclass sets the label and colours first. The icon is then replaced by the
			// node's own icon, or the default open icon for the File Register and Projects nodes.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

			if(value instanceof ProjectTreeNode){
				setIcon(((ProjectTreeNode)value).getIcon());
			}else{
				setIcon(getDefaultOpenIcon());
			}
			return this;
		}
	}
}
