/*
 * Swing actions for the network editor's menus and popups, each a GarverenAction whose constructor
 * sets a label and icon from GarverenGUIConstants lookups and "icons/" resources and whose
 * actionPerformed does the work. They cover placing instance nodes, help dialogs, copying and
 * pasting node tables, changing instance nodes, and adding or deleting experience and fading
 * tables. Copy and paste share state only through the static fields NetworkPanel.nodeTableCopy and
 * nodeTableCopyFrom, so a copy has to run before a paste. Most table actions find their panel
 * through the desktop's selected internal frame, change the API nodes, then set the panel's
 * uncompiled and unsaved flags before refreshing button and menu states. Failures are shown by
 * constructing a GarverenGUIError.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import java.awt.event.ActionEvent;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;

/**
 * Holds only static nested action classes, so each action keeps its own frame or node references
 * and none of them can read the outer class's instance fields.
 */
public class GarverenGUIEventHandler
{
    /** This is a reference to the gui frame */
    protected GarverenGUIFrame guiFrame;
    /** This is a reference to the project frame */
    protected GarverenProjectFrame projectFrame;

    /**
     * Puts the network panel of a given project frame into instance-placement mode, using the
     * given home model as the class for new instance nodes.
     */
    static class POPUP_MENU_instance_class
	extends GarverenAction
    {
	GarverenProjectFrame projectFrame;
	NetworkModel home;

	public POPUP_MENU_instance_class( GarverenProjectFrame projectFrame,
					  NetworkModel home,
					  String name )
	{
	    // Unlike the other actions, the label is the caller's name as given, not a constants
	    // lookup.
	    super( name , new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.projectFrame = projectFrame;
	    this.home = home;
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_instance_class_LONG_DESC") );
        }

	/** This method is automatically called by the menu system */
	public void actionPerformed( ActionEvent ae )
	{
	    // A Domain cannot be used as an instance class, so only an error dialog appears and the
	    // panel is left as it was; the early return also keeps the cast below from running on a
	    // Domain.
	    if (home instanceof Domain)
	    {
		new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_use_a_5_7_net_as_instance"));
		return;
	    }

	    NetworkPanel np = projectFrame.getNetworkPanel();
	    // Any other NetworkModel reaching this cast must be a HAPI Class, or a ClassCastException
	    // is thrown, since nothing here catches it.
	    np.setInstanceNodeClass( (COM.garveren.HAPI.Class) home );
	    // 6 is the edit mode for placing instance nodes
	    np.setEditMode( 6 );
	}
    }
    /** Class used to display a bugreport frame */
    static class MENU_HELP_Bug_ReportAction
	extends GarverenAction
    {
	GarverenGUIFrame guiFrame;

	public MENU_HELP_Bug_ReportAction( GarverenGUIFrame guiFrame )
	{
	    super( GarverenGUIConstants.get("MENU_HELP_Bug_Report") , new ImageIcon(ClassLoader.getSystemResource( "icons/bug.gif")) );
	    this.guiFrame = guiFrame;
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("MENU_HELP_Bug_Report_LONG_DESC") );
        }

	/** This method is automatically called by the menu system */
	public void actionPerformed( ActionEvent ae )
	{
	    // The report window is built first so that its preferred size can be read to centre it.
	    BugReport bugFrame = new BugReport();

	    int guiFrameWidth = guiFrame.getWidth();
	    int guiFrameHeight = guiFrame.getHeight();

	    int bugFrameWidth = bugFrame.getPreferredSize().width;
	    int bugFrameHeight = bugFrame.getPreferredSize().height;

	    // Centres on the GUI frame using the preferred size: for a 800x600 frame and a 400x300
	    // report the offsets are 200 and 150, added to the frame's screen position; a report
	    // larger than the frame gets negative offsets and starts above or left of it.
	    int bugFrameX = ( guiFrameWidth/2 ) - ( bugFrameWidth/2 );
	    int bugFrameY = ( guiFrameHeight/2 ) - ( bugFrameHeight/2 );

	    bugFrame.setLocation(guiFrame.getX() + bugFrameX,
				 guiFrame.getY() + bugFrameY);
	    // pack runs after setLocation; it sizes the window but keeps the location already set.
	    bugFrame.pack();
	    bugFrame.setVisible(true);
        }
    }
    /** Class used to display the AboutBox */
    static class MENU_HELP_AboutAction
	extends GarverenAction
    {
	GarverenGUIFrame guiFrame;

	public MENU_HELP_AboutAction( GarverenGUIFrame guiFrame )
	{
	    super( GarverenGUIConstants.get("MENU_HELP_About") , new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.guiFrame = guiFrame;
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("MENU_HELP_About_LONG_DESC") );
        }

	/** This method is automatically called by the menu system */
	public void actionPerformed( ActionEvent ae )
	{
	    // Both labels are a looked-up prefix followed by a fixed version string.
	    AboutBox ab= new AboutBox(GarverenGUIConstants.get("str_api_")+"6.7",
				      GarverenGUIConstants.get("str_gui_")+"6.9");
	    // Fixed offsets 180 and 225 are used instead of the box's measured size; a frame at
	    // (100,50) of size 1000x800 puts the box at (420,225).
	    ab.setLocation( guiFrame.getX() + (guiFrame.getWidth()/2 - 180),
			    guiFrame.getY() + (guiFrame.getHeight()/2 - 225));
	    ab.pack();
	    ab.setVisible(true);
        }
    }
    /** Class used to display the questionnaire. */
    static class MENU_HELP_QuestionnaireAction
	extends GarverenAction
    {

	/**
	 * Stores no frame; the dialog is owned by and centred on the static Garveren.mainFrame.
	 */
	public MENU_HELP_QuestionnaireAction()
	{
	    super( GarverenGUIConstants.get("MENU_HELP_Questionnaire") , new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("MENU_HELP_Questionnaire_LONG_DESC") );
        }

	/** This method is automatically called by the menu system */
	public void actionPerformed( ActionEvent ae )
	{
	    // The dialog is modal, so setVisible(true) below blocks until the user closes it and the
	    // status bar is cleared only afterwards.
	    JDialog parent_object = new JDialog(Garveren.mainFrame, true);
	    parent_object.setTitle(GarverenGUIConstants.get("MENU_HELP_Questionnaire"));
	    Questionnaire q_object = new Questionnaire(GarverenGUIConstants.get("str_user_feedback_for_gui_ARG0", new String[]{"6.9"}));
	    parent_object.setContentPane(q_object);
	    // pack runs before centerComponent so the dialog already has its packed size when it is
	    // positioned.
	    parent_object.pack();

	    GarverenGUIUtils.centerComponent(Garveren.mainFrame, parent_object);
	    parent_object.setVisible(true);

	    Garveren.mainFrame.getStatusBar().clear();
        }
    }

    /**
     * Records a node as the copy source for a later paste, together with its API table when it has
     * one.
     */
    static class POPUP_MENU_Copy_Tables
	extends GarverenAction
    {
	Node node;
	GarverenGUIFrame guiFrame;

	/**
	 * The label is the looked-up prefix with the node's name appended; the GUI frame comes from
	 * the panel.
	 */
	public POPUP_MENU_Copy_Tables( String name, Node node, NetworkPanel panel )
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_copy_tables_from") + name , new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );

	    this.node = node;
	    guiFrame = panel.guiFrame;

	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Copy_Tables_LONG_DESC") );
        }

	public void actionPerformed( ActionEvent ae )
	{
	    try
	    {
		// Only discrete chance, continuous chance and utility nodes store their table; for any
		// other node nodeTableCopy keeps whatever an earlier copy left there.
		if( node instanceof DiscreteChanceNode || node instanceof ContinuousChanceNode || node instanceof UtilityNode )
		{
		    NetworkPanel.nodeTableCopy = node.getAPINode().getTable();
		}
		// Set after the table is read, so if getTable throws the source is not changed and only
		// the error is shown.
		NetworkPanel.nodeTableCopyFrom = node;
	    }
	    catch( Exception e )
	    {
		new GarverenGUIError( e );
	    }

            // Runs whether or not the copy failed.
            resultDescToStatusBar(this);
        }
    }

    /**
     * Writes the copied table into this node, by table update or by copying from the continuous
     * source node.
     */
    static class POPUP_MENU_Paste_Tables
	extends GarverenAction
    {
	Node node;
	GarverenGUIFrame guiFrame;

	public POPUP_MENU_Paste_Tables( String name, Node node, NetworkPanel panel )
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_paste_tables_from") + name , new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.node = node;
	    guiFrame = panel.guiFrame;
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Paste_Tables_LONG_DESC") );
        }

	public void actionPerformed( ActionEvent ae )
	{
	    try
	    {
		// Discrete chance and utility nodes take the stored API table; continuous nodes copy from
		// the source node itself, and a source of another kind makes the cast throw, which is
		// caught and shown as an error.
		if( node instanceof DiscreteChanceNode || node instanceof UtilityNode )
		{
		    node.getAPINode().getTable().update( NetworkPanel.nodeTableCopy );
		}
		else if( node instanceof ContinuousChanceNode )
		{
		    ( (ContinuousChanceNode)node ).copyTableFrom( (ContinuousChanceNode)NetworkPanel.nodeTableCopyFrom );
		}

		// Runs after either branch and also for node kinds that took no data.
		node.updateTable();
	    }
	    catch( Exception e )
	    {
		new GarverenGUIError( e );
	    }

            resultDescToStatusBar(this);
        }
    }

    /**
     * Has only a label and icon; no actionPerformed is defined here, so activation does whatever
     * GarverenAction does.
     */
    static class POPUP_MENU_Tools_menu extends GarverenAction
    {
	public POPUP_MENU_Tools_menu()
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_Tools_menu"), new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")));
        }
    }
    /**
     * Label and icon only, like the Tools entry above.
     */
    static class POPUP_MENU_experience_fading_table_operations extends GarverenAction
    {
	public POPUP_MENU_experience_fading_table_operations()
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_experience_fading_operations"), new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")));
        }
    }
    /**
     * Opens a popup offering the instance-class action for the home class of the currently
     * selected project frame.
     */
    static class POPUP_MENU_Instance_node
	extends GarverenAction
    {
	GarverenGUIFrame guiFrame;
	JPopupMenu popup;

	public POPUP_MENU_Instance_node(GarverenGUIFrame guiFrame)
	{
	    super( GarverenGUIConstants.get("MENU_EDIT_Instance_Tool"),
		   new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Instance_node_LONG_DESC") );
	    this.guiFrame = guiFrame;
	    // One popup is created per action and reused; removeAll below clears the previous entry so
	    // repeated use does not pile up items.
	    popup = new JPopupMenu();
	}

	public void actionPerformed(ActionEvent ae )
	{
	    // Expects the desktop's selected frame to be a GarverenProjectFrame; there is no try here,
	    // so failures reach the caller.
	    GarverenProjectFrame frame = (GarverenProjectFrame)guiFrame.desktop.getSelectedFrame();
	    NetworkModel home = frame.getNetworkPanel().getHomeClass();

	    popup.removeAll();
	    // The entry is always labelled with the literal "theName".
	    popup.add( new GarverenGUIEventHandler.POPUP_MENU_instance_class(frame, home, "theName") );

	    // Shown at a fixed point (100,100) relative to the project frame, not at the mouse.
	    popup.show(frame, 100, 100);
        }
    }
    static class POPUP_MENU_Replace_Class
	extends GarverenAction
    {
	public POPUP_MENU_Replace_Class()
	{
	    super( GarverenGUIConstants.get("MENU_EDIT_Replace_Class"),
		   new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("MENU_EDIT_Replace_Class_LONG_DESC") );
	}

	public void actionPerformed(ActionEvent ae )
	{
	}
    }
    /**
     * Replaces the class of one instance node with the given class and repaints that frame's
     * panel.
     */
    static class POPUP_MENU_Replace_ClassAction
	extends GarverenAction
    {
	GarverenProjectFrame frame;
	InstanceNode node;
	COM.garveren.HAPI.Class hClass;

	public POPUP_MENU_Replace_ClassAction(GarverenProjectFrame frame, InstanceNode node, COM.garveren.HAPI.Class hClass, String name)
	{
	    super( name, new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.frame = frame;
	    this.node = node;
	    this.hClass = hClass;
	}

	public void actionPerformed(ActionEvent ae )
	{
	    try
	    {
		node.replaceClass(hClass);
		frame.getNetworkPanel().repaint();
	    }
	    catch(ExceptionUsage ex)
	    {
		new GarverenGUIError(GarverenGUIConstants.get("MISCELLANEOUS_Error_replace_class"));
	    }
	    catch(Exception ex)
	    {
		new GarverenGUIError(ex);
	    }
	}
    }

    /**
     * Expands an instance node in the panel that owns it.
     */
    static class POPUP_MENU_Expand_instance_node
	extends GarverenAction
    {
	InstanceNode node;

	public POPUP_MENU_Expand_instance_node(InstanceNode node)
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_Expand_instance_node"), new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Expand_instance_node_LONG_DESC") );
	    this.node = node;
	}

	public void actionPerformed( ActionEvent ae )
	{
	    try
	    {
		// The panel comes from the node itself, not the selected frame, so the action works on
		// whichever panel holds the node.
		NetworkPanel panel = node.panel;

		panel.expandInstanceNode( node );
		// Inside the try, so the status bar is updated only when expansion succeeds.
		resultDescToStatusBar( this );
	    }
	    catch( Exception e )
	    {
		new GarverenGUIError( e );
	    }
        }
    }

    /**
     * Collapses an instance node in its own panel, mirroring the expand action.
     */
    static class POPUP_MENU_Collapse_instance_node
	extends GarverenAction
    {
	InstanceNode node;

	public POPUP_MENU_Collapse_instance_node(InstanceNode node)
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_Collapse_instance_node"),
		   new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Collapse_instance_node_LONG_DESC") );
	    this.node = node;
	}

	public void actionPerformed( ActionEvent ae )
	{
	    try
	    {
		NetworkPanel panel = node.panel;

		// As with expand, the status text is only shown when this call returns normally.
		panel.collapseInstanceNode( node );
		resultDescToStatusBar( this );
	    }
	    catch( Exception e )
	    {
		new GarverenGUIError( e );
	    }
        }
    }

    /**
     * Opens the class frame of an instance node, either the one bound at construction or, in the
     * global form, the first selected node at the time of the call.
     */
    static class POPUP_MENU_Show_instance_class
	extends GarverenAction
    {
	InstanceNode node;
	boolean global;
	GarverenGUIFrame guiFrame;

	public POPUP_MENU_Show_instance_class(GarverenGUIFrame guiFrame)
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_Show_class"),
		   new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Show_instance_class_LONG_DESC") );

	    this.guiFrame = guiFrame;
	    // The global form has no node yet; it is looked up on each call.
	    global = true;
	}
	public POPUP_MENU_Show_instance_class(InstanceNode node)
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_Show_class"), new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Show_instance_class_LONG_DESC") );

	    this.node = node;
	    global = false;
	}

	public void actionPerformed( ActionEvent ae )
	{
	    if(global)
	    {
		// Needs at least one selected node in the selected frame, and the first must be an
		// InstanceNode or the cast throws; the result overwrites the node field, so it changes
		// with each call.
		node = (InstanceNode)((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).
		    getNetworkPanel().selectedNodes.get(0);
	    }
	    else
	    {
		// The node-bound constructor sets no frame, so it is filled here from the node's panel.
		guiFrame = node.panel.guiFrame;
	    }

	    // No try here, so exceptions from the class frame reach the caller.
	    node.selectClassFrame();
	    resultDescToStatusBar( this );
        }
    }

    /**
     * Opens a new component tree view on the GUI frame each time it is run.
     */
    static class POPUP_MENU_Show_component_tree
	extends GarverenAction
    {
	GarverenGUIFrame guiFrame;

	public POPUP_MENU_Show_component_tree(GarverenGUIFrame guiFrame)
	{
	    super( GarverenGUIConstants.get("MENU_VIEW_Show_component_tree"), new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Show_component_tree_LONG_DESC") );

	    this.guiFrame = guiFrame;
	}

	public void actionPerformed( ActionEvent ae )
	{
	    new ComponentTreeView(guiFrame);
        }
    }
    /**
     * Selects every node in one fixed project frame given at construction, not the currently
     * selected frame.
     */
    static class POPUP_MENU_Select_all
	extends GarverenAction
    {
	GarverenProjectFrame projectFrame;

	public POPUP_MENU_Select_all(GarverenProjectFrame projectFrame)
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_select_all"), new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.projectFrame = projectFrame;
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Select_all_LONG_DESC") );

        }
	public void actionPerformed( ActionEvent ae )
	{
	    projectFrame.getNetworkPanel().selectAllNodes();
	}
    }

    /**
     * Requests an experience table for every discrete chance node in the selected frame's home
     * model except outputs of instance nodes.
     */
    static class POPUP_MENU_Add_experience_table_to_all
	extends GarverenAction
    {
	GarverenGUIFrame guiFrame;

	public POPUP_MENU_Add_experience_table_to_all( GarverenGUIFrame guiFrame )
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_add_experience_table_to_all"), new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.guiFrame = guiFrame;
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Add_experience_table_to_all_LONG_DESC") );
        }

	public void actionPerformed( ActionEvent ae )
	{
	    NetworkPanel panel = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel();

	    try
	    {
		NodeList allNodes = panel.getHome().getNodes();
		NodeList nodeList = new NodeList();

		// outputs of instance nodes are skipped
		for( COM.garveren.HAPI.Node node : allNodes )
		{
		    // First pass collects the outputs of every instance node into nodeList.
		    if( node instanceof COM.garveren.HAPI.InstanceNode )
		    {
			nodeList.addAll( ((COM.garveren.HAPI.InstanceNode)node).getOutputs() );
		    }
		}

		for( COM.garveren.HAPI.Node node : allNodes )
		{
		    // Second pass: the returned table is not kept, the call is made for its effect on the
		    // node; with an instance node whose output O is listed, a discrete node A gets the
		    // call and O, if it also appears in allNodes, is passed over.
		    if( node instanceof COM.garveren.HAPI.DiscreteChanceNode )
		    {
			if( !nodeList.contains( node ) )
			{
			    ((COM.garveren.HAPI.DiscreteChanceNode)node).getExperienceTable();
			}
		    }
		}
		// The flag pair matches showTable below: (true, false) for experience tables, (false,
		// true) for fading tables.
		panel.redisplayTables( true, false );

		// The flags are set before updateButtonAndMenuStates so the buttons and menus reflect the
		// changes just made.
		panel.containsUncompiledChanges( true );
		panel.containsUnsavedChanges( true );
		panel.updateButtonAndMenuStates();

		resultDescToStatusBar( this );
	    }
	    catch( Exception e )
	    {
		new GarverenGUIError( e );
	    }
        }
    }
    /**
     * Same two-pass scheme as the experience variant above, requesting fading tables instead.
     */
    static class POPUP_MENU_Add_fading_table_to_all
	extends GarverenAction
    {
	GarverenGUIFrame guiFrame;

	public POPUP_MENU_Add_fading_table_to_all( GarverenGUIFrame guiFrame )
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_add_fading_table_to_all"), new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.guiFrame = guiFrame;
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Add_fading_table_to_all_LONG_DESC") );
        }

	public void actionPerformed( ActionEvent ae )
	{
	    NetworkPanel panel = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel();

	    try
	    {
		NodeList allNodes = panel.getHome().getNodes();
		NodeList nodeList = new NodeList();

		// outputs of instance nodes are skipped
		for( COM.garveren.HAPI.Node node : allNodes )
		{
		    if( node instanceof COM.garveren.HAPI.InstanceNode )
		    {
			NodeList list = ((COM.garveren.HAPI.InstanceNode)node).getOutputs();
			nodeList.addAll( list );
		    }
		}

		for( COM.garveren.HAPI.Node node : allNodes )
		{
		    if( node instanceof COM.garveren.HAPI.DiscreteChanceNode )
		    {
			if( !nodeList.contains( node ) )
			{
			    ((COM.garveren.HAPI.DiscreteChanceNode)node).getFadingTable();
			}
		    }
		}
		// Redisplays the fading tables only, the counterpart of the experience redisplay.
		panel.redisplayTables( false, true );

		panel.containsUncompiledChanges( true );
		panel.containsUnsavedChanges( true );
		panel.updateButtonAndMenuStates();

		resultDescToStatusBar( this );
	    }
	    catch( Exception e )
	    {
		new GarverenGUIError( e );
	    }
        }
    }
    /**
     * Requests a fading table for each selected node whose API node is a discrete chance node;
     * others are passed over without a message.
     */
    static class POPUP_MENU_Add_fading_table_to_selected
	extends GarverenAction
    {
	GarverenGUIFrame guiFrame;

	public POPUP_MENU_Add_fading_table_to_selected( GarverenGUIFrame guiFrame )
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_add_fading_table_to_selected"), new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.guiFrame = guiFrame;
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Add_fading_table_to_selected_LONG_DESC") );
        }

	public void actionPerformed( ActionEvent ae )
	{
	    Node selectedNode;
	    COM.garveren.HAPI.Node node;
	    NetworkPanel panel = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel();

	    try
	    {
		// Unlike the "to all" action, instance outputs are not filtered; an exception midway
		// leaves earlier nodes changed and the change flags unset.
		for( int i = 0; i < panel.selectedNodes.size(); i++ )
		{
		    selectedNode = (Node)panel.selectedNodes.get( i );
		    node = selectedNode.getAPINode();

		    if( node instanceof COM.garveren.HAPI.DiscreteChanceNode )
		    {
			((COM.garveren.HAPI.DiscreteChanceNode)node).getFadingTable();
			// Each node's table view is refreshed as it is done instead of one redisplay at the
			// end.
			selectedNode.showTable( false, true );
		    }
		}

		panel.containsUncompiledChanges( true );
		panel.containsUnsavedChanges( true );
		panel.updateButtonAndMenuStates();

		resultDescToStatusBar( this );
	    }
	    catch( Exception e )
	    {
		new GarverenGUIError( e );
	    }
        }
    }
    /**
     * Deletes the experience table of the first selected node only.
     */
    static class POPUP_MENU_Delete_experience_table
	extends GarverenAction
    {
	GarverenGUIFrame guiFrame;

	public POPUP_MENU_Delete_experience_table( GarverenGUIFrame guiFrame )
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_delete_experience_table"), new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.guiFrame = guiFrame;
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Delete_experience_table_LONG_DESC") );
        }

	public void actionPerformed( ActionEvent ae )
	{
	    Node node;
	    NetworkPanel panel = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel();

	    try
	    {
		// Needs at least one selected node whose API node is a discrete chance node; otherwise the
		// get or cast throws, the error is shown and no flag is set.
		node = (Node)panel.selectedNodes.get( 0 );

		((COM.garveren.HAPI.DiscreteChanceNode)node.getAPINode()).getExperienceTable().delete();
		// Refreshes the node's table view after the delete.
		node.updateTable();

		panel.containsUncompiledChanges( true );
		panel.containsUnsavedChanges( true );
		panel.updateButtonAndMenuStates();

		resultDescToStatusBar( this );
	    }
	    catch( Exception e )
	    {
		new GarverenGUIError( e );
	    }
        }
    }

    /**
     * Requests an experience table for the first selected node only; the variant below handles the
     * whole selection.
     */
    static class POPUP_MENU_Add_experience_table
	extends GarverenAction
    {
	GarverenGUIFrame guiFrame;

	public POPUP_MENU_Add_experience_table( GarverenGUIFrame guiFrame )
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_add_experience_table"), new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.guiFrame = guiFrame;
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Add_experience_table_LONG_DESC") );
        }

	public void actionPerformed( ActionEvent ae )
	{
	    Node node;
	    NetworkPanel panel = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel();

	    try
	    {
		node = (Node)panel.selectedNodes.get( 0 );

		((COM.garveren.HAPI.DiscreteChanceNode)node.getAPINode()).getExperienceTable();
		// The first flag selects the experience table view, as in the other experience actions.
		node.showTable( true, false );

		panel.containsUncompiledChanges( true );
		panel.containsUnsavedChanges( true );
		panel.updateButtonAndMenuStates();

		resultDescToStatusBar( this );
	    }
	    catch( Exception e )
	    {
		new GarverenGUIError( e );
	    }
        }
    }
    /**
     * Requests an experience table for each selected discrete chance node and shows it; other
     * nodes are passed over.
     */
    static class POPUP_MENU_Add_experience_table_to_selected
	extends GarverenAction
    {
	GarverenGUIFrame guiFrame;

	public POPUP_MENU_Add_experience_table_to_selected( GarverenGUIFrame guiFrame )
	{
	    super( GarverenGUIConstants.get("POPUPDRAWMENU_add_experience_table_to_selected"), new ImageIcon(ClassLoader.getSystemResource( "icons/empty.gif")) );
	    this.guiFrame = guiFrame;
	    this.putValue( Action.LONG_DESCRIPTION,
			   GarverenGUIConstants.get("POPUP_MENU_Add_experience_table_to_selected_LONG_DESC") );
        }

	public void actionPerformed( ActionEvent ae )
	{
	    Node selectedNode;
	    COM.garveren.HAPI.Node node;
	    NetworkPanel panel = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel();

	    try
	    {
		// As with the fading variant, instance outputs are not filtered here and a failure midway
		// keeps the nodes already done.
		for( int i = 0; i < panel.selectedNodes.size(); i++ )
		{
		    selectedNode = (Node)panel.selectedNodes.get( i );
		    node = selectedNode.getAPINode();

		    if( node instanceof COM.garveren.HAPI.DiscreteChanceNode )
		    {
			((COM.garveren.HAPI.DiscreteChanceNode)node).getExperienceTable();
			selectedNode.showTable( true, false );
		    }
		}

		panel.containsUncompiledChanges( true );
		panel.containsUnsavedChanges( true );
		panel.updateButtonAndMenuStates();

		resultDescToStatusBar( this );
	    }
	    catch( Exception e )
	    {
		new GarverenGUIError( e );
	    }
        }
    }

}
