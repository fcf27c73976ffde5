/*
 * Builds a modal tabbed dialog that shows a network model's display, compilation, propagation,
 * monitor, group color, OOBN, description and toolbar settings, and writes them back to that model
 * as string attributes. The constructor first scans the model's nodes and attributes in
 * getClassAttributes to set shared flags. Each draw method then builds one tab from those flags
 * and from attribute values, using fixed defaults where an attribute is absent. Listeners enable
 * and disable controls in step, and some state crosses tabs: the optimization choice updates
 * compressedNetwork, which decides whether the propagation tab offers fast retract. OK, Apply, Set
 * as Default and the HTML toggle all go through applyProperties, which reads the controls back and
 * sets the matching attributes; group edits stay in memory until then, except that deleting a
 * group clears it from the nodes at once.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Keeps a field for nearly every control so that applyProperties and the listeners can read them
 * after the draw methods have built the tabs; updatePanes replaces these fields when it rebuilds.
 */
public class NetworkPropertiesPane extends JDialog
{
	/** Pane consisting of tabs */
	JTabbedPane pane;
	
	/** Buttons at bottom of pane */
	JPanel buttons;
	
	/** Consists of Triangulation and Optimization subpanes */
	JPanel compilation;
	
	/** Consists of Propagation subpane */
	JPanel autoPropagate;;
	
	/** Description */
	JPanel description;
	
	/** Groups and Colors */
	JPanel groupsColors;
	
	/** Display */
	JPanel display;
	
	/** Monitors */
	JPanel monitorsPane;
	
	/** Special settings for OOBN networks */
	JPanel OOBNpane;
	
	/** Buttons that are common for the JDialog*/
	JButton ok,cancel,apply,setDefault,help;
	
	/** Handle to this*/
	NetworkPropertiesPane self;
	
	/** Handle to NetworkModel*/
	NetworkModel homeClass;
	
	/**Handle to network */
	NetworkPanel network;
	
	/**Handle to Preferences*/
	Preferences preferences;
	
	/** the network contains a continuous node */
	boolean continuousNodes = false;
	/** the network is compressed */
	boolean compressedNetwork = false;
	
	/** Some help fields */
	CounterField widthVal; 	//Node width
	CounterField heightVal;	//node height
	CounterField grid_x_val;
	CounterField grid_y_val;
	JRadioButton label_only,name_only,label_name;
	PastingTextField fontName;
	/**
	 * Point size of the node font. It starts as the absolute value of HR_Font_Size and is replaced
	 * whenever the font selector reports a change.
	 */
	int fontSize;
	JCheckBox snap_to_grid, show_grid;
	
	
	/* Compilation subfields */
	JPanel triangulation,optimization,triangulationMethod,triangulationPanel,optimizationMethod;
	int chosedTriangulationMethod;
	boolean chosenOptimization;
	/**
	 * applyProperties maps these buttons to a stored method number: 0 for default triangulation,
	 * and 1 to 6 for the custom methods in the order cliqueSize, cliqueWeight, fillInSize,
	 * fillInWeight, optimalTriangulation, loadTriangulation.
	 */
	JRadioButton defaultTriangulation,customTriangulation,cliqueSize, cliqueWeight, fillInSize, fillInWeight, optimalTriangulation, loadTriangulation;
	JLabel maxSeparatorsLabel;
	/**
	 * Limit stored as HR_Compile_MaxMinimalSeparators. It is kept enabled in step with the optimal
	 * triangulation button, and TriangulationListener also requires custom triangulation.
	 */
	NumberFieldLong maxSeparators;
	JRadioButton noOptimization,doOptimization;
	JCheckBox saveToMemory;
	JCheckBox compress, approximate;
	PastingTextField epsilon;
	JLabel epsilonLabel;
	PastingTextArea approximationInfo;
      
	/** Auto Propagate subfields */
	JPanel propagationMethod, monitor;
	JRadioButton noAutoPropagate, doAutoPropagate, sumNormal, maxNormal, sumFastRetract, maxFastRetract;
	JCheckBox autoUpdateGraphs;
	PastingTextArea fastRetract, onlySum, updateCaution;
	JLabel sumNormalIcon, sumFastRetractIcon, maxNormalIcon, maxFastRetractIcon;
	/**
	 * Whether auto propagation is on. It is loaded from HR_Propagate_Auto, updated by
	 * AutoPropagateListener, and read by OptimizationListener when it decides whether fast retract
	 * can be offered.
	 */
	boolean doAutoProp;
	/**
	 * True when the model has at least one continuous chance, decision or utility node. In that
	 * case only the sum normal method stays selectable.
	 */
	boolean onlySumPropAllowed;
	/**
	 * Propagation method index: 0 sum normal, 1 sum fast retract, 2 max normal, 3 max fast
	 * retract. The radio button with the matching index starts selected.
	 */
	int propMethod;
	
	/** Description subfields */
	PastingTextArea descriptionText;
	JCheckBox includeDescription;
	JCheckBox htmlCheckBox;
	JEditorPane htmlDescription;
	JCheckBox editBox;
	JScrollPane descriptionScroller; //Contains descriptionText field
	Box descriptionField;
	
	/** Displays subfields*/
	CounterField displayXstates;
	JCheckBox graphDisplay; //On/off
	PastingTextArea graphDisplayText;
	CounterField displayUsing;
	Seperator graphPrecisionSeperator; //Ruler
	JSlider graphPrecision;
	JLabel graphPrecisionLabel;
	PastingTextArea graphCalculationInfo;
	
 	/** Groups color subfields */
 	JButton up, down,delete,add,edit;
 	/**
 	 * The default list holds six node-type groups, which applyProperties reads by position. The
 	 * custom list holds the user's groups, whose IDs come from HR_Groups_IDs.
 	 */
 	JList defaultGroupList,customGroupList;
 	/**
 	 * Target of ColorChangeListener. It is set by whichever list was clicked last, and each list
 	 * listener clears the other list so only one selection exists.
 	 */
 	NodeGroup selectedGroup;//Groups +handler
	JPanel groupDescPanel;
	JTextArea groupDescription;
	
	/** OOBNpane subfields */
	JCheckBox toggleMovesNodes, transitiveMove, toggleCheckConsistency;
	JLabel transitiveLabel;
	
	/** ToolBar pane subfields */
	JPanel toolbarPane;
	JCheckBox toggleCDVT;
	JLabel cdvtLabel;
	
	/**
	 * Frame created by GroupColorPopupListener and reused for each popup it shows.
	 */
	JFrame colorPopup;
	
    /**
	 * Class constructor
	 * @param network the network to inspect and/or change properties
	 */
	public NetworkPropertiesPane(NetworkPanel network, Preferences preferences)
	{
		// Modal dialog owned by the main frame, so input to the main frame is blocked while it is
		// open.
		super(Garveren.mainFrame, GarverenGUIConstants.get("NETWORK_PROPERTIES"), true);
		this.setResizable(false);
		// Lets the inner and anonymous listeners reach this dialog, both to dispose it and to
		// serve as the parent of confirmation dialogs.
		self = this;
		homeClass = network.getHome();
		this.network = network;
		this.preferences = preferences;

		// Must run before the draw methods, because they read the flags it sets: continuousNodes,
		// onlySumPropAllowed, compressedNetwork, doAutoProp and propMethod.
		getClassAttributes();
		
		/* The JTabbedPane */		
		pane = new JTabbedPane();

		/* Displays */
		display = new JPanel(new BorderLayout(1,1))
		{
			// Each tab panel overrides getInsets to give a fixed inner margin. updatePanes
			// recreates the panels with the same margins, so the two blocks must change together.
			public Insets getInsets()
			{
				return new Insets(10,5,10,5);
			}	  				
		};
		
		/* Compilation */
		compilation = new JPanel(new BorderLayout(5,5))
		{
			public Insets getInsets()
			{
				return new Insets(10,5,10,5);
			}	  				
		};
		
		/* Propagation */
		autoPropagate = new JPanel(new BorderLayout(1,1))
		{
			public Insets getInsets()
			{
				return new Insets(10,5,10,5);
			}	  				
		};
		
		/* Description */
		description = new JPanel(new BorderLayout(1,1))
		{
			public Insets getInsets()
			{
				return new Insets(10,5,10,5);
			}	  				
		};
		
		/* Monitors */
		monitorsPane = new JPanel(new BorderLayout())
		{
			public Insets getInsets()
			{
				return new Insets(10,10,10,10);
			}	  				
		};
		
		/* Groups */
		groupsColors = new JPanel(new BorderLayout(1,1))
		{
			public Insets getInsets()
			{
				return new Insets(10,10,10,10);
			}	  				
		};		
		
		/* Insert OOBN pane */
		OOBNpane = new JPanel(new BorderLayout(5,5)){
		public Insets getInsets() {
			return new Insets(10,10,10,10);
		}
		};
		
		/* Insert ToolBar pane*/
		toolbarPane = new JPanel(new BorderLayout(5,5)){
		public Insets getInsets() {
        		return new Insets(10,10,10,10);
        		}
		};
				
		// These calls fill the panels just created and assign the control fields that the
		// listeners and applyProperties use later. The first six each catch and report their own
		// exceptions, so a failure leaves that tab partly built but the dialog still opens.
		drawDisplayPane();//Display panel
		drawCompilationPane();//Compilation panel
		drawAutoPropagatePane();
		drawDescriptionPane();
		drawMonitorsPane();
		drawGroupsAndColorsPane();
		drawOOBNPane();
		drawToolbarPane();

		// The tab titles also serve as lookup keys: updatePanes finds each tab by the same title
		// to replace it in place. The toolbar tab uses the literal title ToolBar in both places.
		pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_pane"),display);		
		pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_compilation_pane"),compilation);		
 		pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_propagate_pane"),autoPropagate);		
 		pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_monitors_pane"),monitorsPane);
 		pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_groups_n_colors_pane"),groupsColors);
		pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_OOBN_pane"),OOBNpane);
		pane.add(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane"),description);	
		pane.add("ToolBar", toolbarPane);
		
		
		/* The button pane */
		buttons = new JPanel();
		ok = new JButton(GarverenGUIConstants.get("OK_button"));
		// OK and Apply each get their own listener instance, but both run the same apply steps.
		ok.addActionListener(new ApplyOKListener()); //exit too
		
		cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
		cancel.addActionListener(new CancelListener());

		apply = new JButton(GarverenGUIConstants.get("apply_button"));
		apply.addActionListener(new ApplyOKListener());

		setDefault = new JButton(GarverenGUIConstants.get("setAsDefault_button"));
		setDefault.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				try
				{
					// Writes the dialog values into the model before setAsDefaults receives the
					// network. The description is included only while the include-description box
					// is ticked.
					applyProperties(includeDescription.isSelected());
					
					DomainAttributes.setAsDefaults(network);

					// Update network model from DomainAttributes.
					network.readAttributes();

					// Update preferences correspondig to DomainAttributes.
					preferences.fromDomainAttributes();
					
					// Update project file
					Garveren.mainFrame.writeDotFile();
					
				}
				catch(NumberFormatException formatDummy)
				{}
				catch(Exception ex)
				{
					// A NumberFormatException is dropped without a message. Any other exception is
					// shown in an error dialog, and the steps after the failing one are skipped.
					new GarverenGUIError(ex);
				}	
			}
		});
	        
	    	help = new JButton(GarverenGUIConstants.get("help_button"));
			help.addActionListener(new HelpListener());
		
			buttons.add(ok);
			buttons.add(cancel);
			buttons.add(apply);
			buttons.add(setDefault);
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(pane,BorderLayout.CENTER);
		contentPane.add(buttons,BorderLayout.SOUTH);
		
		// Adds 30 pixels to the tab pane's preferred height before the dialog takes its size from
		// it.
		pane.setPreferredSize(new Dimension(pane.getPreferredSize().width, pane.getPreferredSize().height + 30));
		//Linux fix 
		if ( System.getProperty("os.name").equals("Linux") ) {
	    	// On Linux the dialog size is set explicitly to its preferred size plus 10 pixels wide
	    	// and 30 pixels high.
	    	this.setSize((int)this.getPreferredSize().getWidth() + 10, (int)this.getPreferredSize().getHeight()+30);
	    } 
	    //Default OK button
		getRootPane().setDefaultButton(ok);
	}
	
	
	/**
	 * Implements ActionListener, and is the eventhandler
	 * for all 'Accept' and 'Apply'
	 */
	private class ApplyOKListener implements ActionListener
	{
		/**
		 * Handles all events it is responsible for
		 * @param event the ActionEvent that triggered this call
		 */
		public void actionPerformed(ActionEvent event)
		{
			try
			{
				// The model is written first; readAttributes and updateAllTables then pull the new
				// attribute values into the network panel. dispose is the last step in the try, so
				// any exception keeps the dialog open with the user's edits intact.
				applyProperties();
				
				network.readAttributes(); //Time to get them attributes filet
				network.updateAllTables();
				// Only OK closes the dialog. A JButton's action command defaults to its text, so
				// Apply's event never matches the OK label.
				if(event.getActionCommand().equals(GarverenGUIConstants.get("OK_button")))
					self.dispose();	
			}
			catch(NumberOutOfRangeException nfe)
			{
				// A NumberOutOfRangeException is shown by its message text. Any other exception is
				// passed whole to the error dialog.
				new GarverenGUIError(nfe.getMessage());
			}
			catch(Exception ex)
			{
				new GarverenGUIError(ex);
			}
		}
	}
	
	/** Applies all the settings to the network's model */
	private void applyProperties() throws Exception
	{
		// OK, Apply and the HTML toggle always store the description text; only the set-as-default
		// path can leave it out.
		applyProperties(true);
	}
	
	/** Applies all the settings to the network's model */
	private void applyProperties(boolean include_description) throws Exception
	{
			/* Apply displays */		
			homeClass.setNodeSize(new Point2D.Float(widthVal.getValue(), heightVal.getValue()));
			
			// Label style is stored as a digit: 0 label only, 1 name only, 2 label and name.
			// drawDisplayPane reads the same codes back.
			String label_style = label_only.isSelected() ? "0" : (name_only.isSelected() ? "1" : "2");
			homeClass.setAttribute("HR_Node_Label_Style", label_style);
			 
			// Name, size and style are taken from the Font object set on the fontName field, not
			// from its text. A change is saved only after the FontSelector listener has called
			// setFont.
			homeClass.setAttribute("HR_Font_Name", fontName.getFont().getName() );
			// The size is stored negated, so a 12 point font becomes -12; drawDisplayPane reads it
			// back with Math.abs.
			homeClass.setAttribute("HR_Font_Size", "-"+fontName.getFont().getSize() );
			int fontstyle = fontName.getFont().getStyle();
			// Italic and weight are written as separate flags. The first two tests compare the
			// whole style with ==. Bold italic (BOLD+ITALIC, value 3) fails both and is first
			// written as italic 0 and weight 400; the third test then overwrites these with 1 and
			// 700.
			if (fontstyle == Font.ITALIC)
				homeClass.setAttribute("HR_Font_Italic", "1");
			else 
				homeClass.setAttribute("HR_Font_Italic", "0");
			if (fontstyle == Font.BOLD)
				homeClass.setAttribute("HR_Font_Weight", "700");
			else
				homeClass.setAttribute("HR_Font_Weight", "400");
			if (fontstyle == (Font.ITALIC+Font.BOLD) ) {
				homeClass.setAttribute("HR_Font_Italic", "1");
				homeClass.setAttribute("HR_Font_Weight", "700");
			}
			
			// Grid spacing is stored as a number string and the two grid toggles as 1 or 0.
			homeClass.setAttribute("HR_Grid_X", ""+grid_x_val.getValue());
			homeClass.setAttribute("HR_Grid_Y", ""+grid_y_val.getValue());
			homeClass.setAttribute("HR_Grid_GridSnap", snap_to_grid.isSelected() ? "1" : "0" );
			homeClass.setAttribute("HR_Grid_GridShow", show_grid.isSelected() ? "1" : "0" );	
	
				
			// Stays 0 for default triangulation. With custom triangulation the selected method
			// sets a value from 1 to 6. The method buttons share a ButtonGroup, so at most one of
			// these tests matches.
			int triangulation_method = 0;
		
		if (customTriangulation.isSelected()) {
			if (cliqueSize.isSelected())
				triangulation_method = 1;
			if (cliqueWeight.isSelected())
				triangulation_method = 2;
			if (fillInSize.isSelected())
				triangulation_method = 3;
			if (fillInWeight.isSelected())
				triangulation_method = 4;
			if (optimalTriangulation.isSelected())
				triangulation_method = 5;	 
			if (loadTriangulation.isSelected())
				triangulation_method = 6;
		}
		   		
		homeClass.setAttribute("HR_Compile_TriangMethod",""+triangulation_method);
		
		// Compression and approximation are stored as on only when do-optimization is also
		// selected. A tick left in a disabled optimization section is therefore saved as 0.
		homeClass.setAttribute("HR_Compile_Compress", compress.isSelected() && doOptimization.isSelected() ? "1" : "0");
		homeClass.setAttribute("HR_Compile_SaveToMemory", saveToMemory.isSelected() ? "1" : "0");
		homeClass.setAttribute("HR_Compile_Approximate", approximate.isSelected() && doOptimization.isSelected() ? "1" : "0");
		// Epsilon is stored exactly as typed and is not parsed here.
		homeClass.setAttribute("HR_Compile_ApproxEpsilon", ""+epsilon.getText());
		
		homeClass.setAttribute("HR_Compile_MaxMinimalSeparators", ""+maxSeparators.getLong() );
		
		homeClass.setAttribute("HR_Propagate_Auto", doAutoPropagate.isSelected() ? "1" : "0");		
		// The method is split into two flags. Sum normal gives AutoSum 1 and AutoNormal 1, sum
		// fast retract 1 and 0, max normal 0 and 1, and max fast retract 0 and 0.
		// getClassAttributes rebuilds the index from this pair.
		homeClass.setAttribute( "HR_Propagate_AutoSum", sumNormal.isSelected() || sumFastRetract.isSelected() ? "1" : "0");
		homeClass.setAttribute( "HR_Propagate_AutoNormal", sumNormal.isSelected() || maxNormal.isSelected() ? "1" : "0");
		
		homeClass.setAttribute("HR_Monitor_AutoUpdGraph", autoUpdateGraphs.isSelected() ?"1":"0");
		homeClass.setAttribute("HR_Monitor_GraphPrecision", ""+ graphPrecision.getValue());

		homeClass.setAttribute("HR_Monitor_InitSD", ""+displayUsing.getValue());
		homeClass.setAttribute("HR_Monitor_InitStates", ""+displayXstates.getValue());
		homeClass.setAttribute("HR_Monitor_OpenGraph", graphDisplay.isSelected() ?"1":"0");
		
		// Default group colors are read by position. The order built in drawGroupsAndColorsPane
		// (discrete chance, continuous chance, utility, decision, interface, instance) must stay
		// the same as these six keys.
		ListModel listmodel = defaultGroupList.getModel();
		homeClass.setAttribute("HR_Color_DiscreteChance", ""+((NodeGroup)listmodel.getElementAt(0)).getColorIndex() );
		homeClass.setAttribute("HR_Color_ContinuousChance", ""+((NodeGroup)listmodel.getElementAt(1)).getColorIndex() );
		homeClass.setAttribute("HR_Color_Utility", ""+((NodeGroup)listmodel.getElementAt(2)).getColorIndex() );
		homeClass.setAttribute("HR_Color_Decision", ""+((NodeGroup)listmodel.getElementAt(3)).getColorIndex() );
		homeClass.setAttribute("HR_Color_Interface", ""+((NodeGroup)listmodel.getElementAt(4)).getColorIndex() );
		homeClass.setAttribute("HR_Color_Instance", ""+((NodeGroup)listmodel.getElementAt(5)).getColorIndex() );
				
		// then the custom groups
		listmodel = customGroupList.getModel();
		String indexString = "";
		NodeGroup group;
		int groupID;
		// Each custom group is written under keys built from its ID, and the IDs are joined in
		// list order. For example, IDs 3, 1 and 5 give HR_Groups_IDs 3,1,5 and keys such as
		// HR_Group_3_Name. Only IDs in this list are read back later.
		for (int i=0, size=listmodel.getSize(); i<size; ++i)
		{
			group = (NodeGroup)(listmodel.getElementAt(i));
			groupID = group.getID();
			// No comma follows the last ID, and an empty list produces an empty string.
			indexString = indexString + groupID + ((i==size-1) ? "" : ",") ;
			homeClass.setAttribute("HR_Group_" + groupID + "_Name", group.getName());
			homeClass.setAttribute("HR_Group_" + groupID + "_Color", ""+group.getColorIndex());
			homeClass.setAttribute("HR_Group_" + groupID + "_Description", group.getDescription());
		}
		homeClass.setAttribute("HR_Groups_IDs", indexString );
		
	
		// Store the description text depending in the html status panel
		if (include_description)  {
			// The text comes from the editor that matches the mode already stored in the model,
			// not the checkbox's new state. That is the plain area when HR_Html_Desc is absent or
			// 0, and the HTML editor otherwise. The new checkbox state is stored only after this.
			String htmldesc = homeClass.getAttribute("HR_Html_Desc");
			if (htmldesc == null || htmldesc.equals("0") )
				homeClass.setAttribute("HR_Desc", descriptionText.getText());
			else
				homeClass.setAttribute("HR_Desc", htmlDescription.getText());

		}
		//Set html description true or false
		homeClass.setAttribute("HR_Html_Desc", htmlCheckBox.isSelected() ? "1" : "0");
		//Set OOBN panel properties
		homeClass.setAttribute("HR_OOBN_FitExpand", toggleMovesNodes.isSelected()?"1":"0");
		homeClass.setAttribute("HR_OOBN_CheckConsistency", toggleCheckConsistency.isSelected()?"1":"0");
		//Set Toolbar properties
		homeClass.setAttribute("HR_ToolBar_CDVT", toggleCDVT.isSelected() ? "1" : "0");
		
		// update the toolbar which might have been influenced by custom triangulation settings
		network.projectFrame.updateEditToolBar();
		
		// Refreshes the panel's buttons and menus and marks the network as having unsaved changes,
		// even when no value actually differs.
		network.updateButtonAndMenuStates();
		network.containsUnsavedChanges(true);
	}
	    
	
	 /**
	 * Implements ActionListener, and is the eventhandler
	 * for all 'Cancel'
	 */
	private class CancelListener implements ActionListener
	{
		/**
		 * Handles all events it is responsible for
		 * @param event the ActionEvent that triggered this call
		 */
		public void actionPerformed(ActionEvent event)
		{
			// Closes without writing anything to the model. Edits to groups live only in this
			// dialog's lists and are dropped, but a group deleted from nodes by
			// DeleteGroupListener stays removed from them.
			self.dispose();
		}
	}
	/*
	 * Implements ActionListener, and is the eventhandler
	 * for the helpbutton and will pop up a window 
	 * (whenever somebody has written it)
	 */
	private class HelpListener implements ActionListener
	{
		public void actionPerformed( ActionEvent event )
		{
            JOptionPane.showMessageDialog(
            	new Frame(),  
            	GarverenGUIConstants.get("str_sorry_no_help_available"), 
            	GarverenGUIConstants.get("str_sad_smiley"), 
            	JOptionPane.WARNING_MESSAGE);
		}
	}
	
	// EventListener for triangulationPanel
	public class TriangulationListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// The custom button's action command is its label, so only its event enables the
			// method choices; the default button's event disables them.
			boolean enabled = ae.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_custom_triangulation"));
			cliqueSize.setEnabled(enabled);
			cliqueWeight.setEnabled(enabled);
			fillInSize.setEnabled(enabled);
			fillInWeight.setEnabled(enabled);
			optimalTriangulation.setEnabled(enabled);
			loadTriangulation.setEnabled(enabled);
			// The separator limit needs both custom triangulation and the optimal method.
			maxSeparators.setEnabled(optimalTriangulation.isSelected() && enabled);
			maxSeparatorsLabel.setEnabled(optimalTriangulation.isSelected() && enabled);
			// Redraws the method border in the enabled or disabled style through makeBorder.
			makeBorder( triangulationMethod,  GarverenGUIConstants.get("NETWORK_PROPERTIES_triangulation_method"), enabled);
		}
	}
	
	// EventListener for optimizationPanel
	public class OptimizationListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// True only when the do-optimization button fired the event.
			boolean enabled = ae.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_do_optimization"));
			compress.setEnabled(enabled);
			// Approximation stays unavailable when the network has continuous nodes, and the info
			// text is enabled exactly in that case to explain why.
			approximate.setEnabled(enabled && !continuousNodes);
			// Fix to get bindings to work
			epsilonLabel.setEnabled(enabled && approximate.isSelected() && !continuousNodes);
			epsilon.setEnabled(enabled && approximate.isSelected() && !continuousNodes);
			// End fix
			approximationInfo.setEnabled(enabled && continuousNodes);
			makeBorder(optimizationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_method"), enabled);
			// Stores the choice in the shared flag so the propagation tab follows it. With
			// optimization on, both fast retract buttons are disabled, and the fast retract notice
			// is enabled if auto propagation is on.
			compressedNetwork = enabled;
			boolean enabledFR = doAutoProp && !compressedNetwork && !onlySumPropAllowed;
			sumFastRetractIcon.setEnabled(enabledFR);
			sumFastRetract.setEnabled(enabledFR);
			maxFastRetractIcon.setEnabled(enabledFR);
			maxFastRetract.setEnabled(enabledFR);
			fastRetract.setEnabled(doAutoProp && compressedNetwork);
			
		}
	}
	
	public class AutoPropagateListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// The flag follows the button that fired: the do-auto-propagation label sets it true
			// and the other button sets it false.
			doAutoProp = ae.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_do_auto_propagation"));
			
			// Sum normal depends on auto propagation alone. Max normal also needs
			// onlySumPropAllowed to be false. Both fast retract methods additionally need an
			// uncompressed network.
			sumNormal.setEnabled(doAutoProp);
			sumNormalIcon.setEnabled(doAutoProp);
			
			boolean enabledFR = doAutoProp && !compressedNetwork && !onlySumPropAllowed;
			
			sumFastRetract.setEnabled(enabledFR);
			sumFastRetractIcon.setEnabled(enabledFR);
			
			maxNormal.setEnabled(doAutoProp && !onlySumPropAllowed);
			maxNormalIcon.setEnabled(doAutoProp && !onlySumPropAllowed);
			
			maxFastRetract.setEnabled(enabledFR);
			maxFastRetractIcon.setEnabled(enabledFR);
			
			// Each notice is enabled only while it explains a disabled option: fastRetract while
			// compression blocks fast retract, and onlySum while node types restrict propagation
			// to sum.
			fastRetract.setEnabled(doAutoProp && compressedNetwork);
			
			makeBorder(propagationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_propagation_method"), doAutoProp);
			
			onlySum.setEnabled(doAutoProp && onlySumPropAllowed);
		}
	}
	
	/**
	 * MouseAdapter for groupsColors.defaultGroupList.
	 */
	public class GroupColorPopupListener extends MouseAdapter
	{		
		public GroupColorPopupListener()
		{
			// The popup frame is created once for each listener and reused on later presses.
			colorPopup = new JFrame("Test");
		}
		
		public void mousePressed(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				colorPopup.getContentPane().add(colorForGroups);				
				colorPopup.pack();
				// Places the popup 5 pixels up and left of the click, converting the point from
				// the source component's coordinates to screen coordinates.
				Point location = new Point(e.getX() - 5, e.getY() - 5);
				SwingUtilities.convertPointToScreen(location, (Component)e.getSource());
				colorPopup.setLocation(location);
					
				colorPopup.setVisible(true);
				colorPopup.setCursor(null);
			}
		}
	}
	
	public class DefaultGroupListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent evt)
		{
			// Acts only while the selection is still adjusting, as during a mouse press or drag.
			// Selection changes made in code, such as setSelectionInterval, arrive as
			// non-adjusting events and skip this block.
			if (evt.getValueIsAdjusting())
			{
				// Remove selection from the custom group list.
				customGroupList.removeSelectionInterval(0,customGroupList.getSelectedIndex());
				
				selectedGroup = (NodeGroup)defaultGroupList.getSelectedValue();
				
				// Default groups cannot be moved, deleted or given a description. They can be
				// edited, except in run mode.
				up.setEnabled(false);
				down.setEnabled(false);
				delete.setEnabled(false);
				edit.setEnabled(defaultGroupList.getSelectedIndex() >= 0 && !network.projectFrame.runMode);
				groupDescription.setEnabled(false);//Desc box
			}
		}
	}
	
	public class CustomGroupListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent evt)
		{
			if (evt.getValueIsAdjusting())
			{
				// Remove selection from the default group list.
				defaultGroupList.removeSelectionInterval(0,defaultGroupList.getSelectedIndex());
				
				// A custom selection enables up and down and the description box. Delete and edit
				// are additionally blocked in run mode.
				selectedGroup = (NodeGroup)customGroupList.getSelectedValue();
				
				boolean selectionMade = false; 
				if (customGroupList.getSelectedIndex() > -1) selectionMade = true;
					
				up.setEnabled(selectionMade);
				down.setEnabled(selectionMade);
				
				delete.setEnabled(selectionMade && !network.projectFrame.runMode);
				edit.setEnabled(selectionMade && !network.projectFrame.runMode);
				groupDescription.setEnabled(selectionMade);
				// Shows the selected group's description; the caret listener on groupDescription
				// writes edits back to the same group.
				groupDescription.setText(selectionMade ? selectedGroup.getDescription() : "");
			}
		}
	}
	
	public class MoveGroupListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// Load the present group settings into a Vector
			ListModel listmodel = customGroupList.getModel();
			// Copies the model into a Vector, reorders it, and installs it again with setListData,
			// which replaces the list model instead of editing it in place.
			Vector ml = new Vector();
			int nrElements = listmodel.getSize();
			for (int i=0; i<nrElements; ++i) 
				ml.add((NodeGroup)listmodel.getElementAt(i));
	  						
			// Move the content of the vector
			NodeGroup ng = (NodeGroup)customGroupList.getSelectedValue();
			// Moving up swaps the group with the one before it. Example: for [A, B, C] with C
			// selected (pos 2), removing C gives [A, B]; B is removed at 1 and put back at 1; C is
			// inserted at 1, giving [A, C, B]. Index 1 is then selected, so the moved group stays
			// selected.
			if (ae.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_up")))
			{
				int pos = ml.indexOf( ng );
				// At the top, pos 0, nothing changes.
				if (pos > 0)
				{
					ng = (NodeGroup)ml.remove(pos);
					ml.insertElementAt( (NodeGroup)ml.remove(pos-1) , pos-1 );
					ml.insertElementAt( ng, pos-1);
					
					customGroupList.setListData(ml);
					customGroupList.setSelectionInterval(pos-1,pos-1);
					customGroupList.repaint();
				}
			}
					
			// Moving down swaps the group with the one after it. Example: for [A, B, C] with A
			// selected (pos 0), B is removed, giving [A, C]; A is removed and put back at 0; B is
			// inserted at 0, giving [B, A, C]. Index 1, now A, is selected.
			if (ae.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_down")))
			{
				int pos = ml.indexOf( ng );
				// The last group, at pos size-1, is not moved.
				if (pos < (ml.size()-1))
				{
					ng = (NodeGroup)ml.remove(pos+1);	  							
					ml.insertElementAt( (NodeGroup)ml.remove(pos) , pos );
					ml.insertElementAt( ng, pos);
					
					customGroupList.setListData(ml);
					customGroupList.setSelectionInterval(pos+1,pos+1);
					customGroupList.repaint();
				}
			}
  		}			
	}
	
	// Go through configuration-table and set the group to null on the nodes with this group

	public class DeleteGroupListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// First find the selected element and its index
			NodeGroup ng = (NodeGroup)customGroupList.getSelectedValue();
		
			// Load the present group settings into a Vector
			ListModel listmodel = customGroupList.getModel();
			// The list is rebuilt without the selected group. Its former position is kept to
			// choose the next selection.
			Vector ml = new Vector();
			int nrElements = listmodel.getSize();
			for (int i=0; i<nrElements; ++i) 
				ml.add((NodeGroup)listmodel.getElementAt(i));
	  		
			// OK, now delete it
			int pos = ml.indexOf(ng);
			ml.remove(ng);
			customGroupList.setListData(ml);	
			
			// The group must now be removed from the nodes
			int nrLeft = ml.size();
			// Clears HR_Group on every node whose value parses to the deleted group's ID. This
			// changes the nodes immediately, not on apply, so Cancel does not restore the group on
			// them.
			Iterator iterator = network.nodeList.iterator();
			while(iterator.hasNext())
			{
				Node tmp = (Node)iterator.next();
				try
				{
					String new_color =
						tmp.getAPINode().getAttribute("HR_Group");
					if( new_color != null 
						&& new_color.length() > 0
						&& Integer.parseInt(new_color) == ng.getID() )
					{
						tmp.getAPINode().setAttribute("HR_Group", null);
					}
				}
				catch(ExceptionGarveren eh)
				{
					// A failure on one node is reported and the loop goes on with the next node.
					new GarverenGUIError(eh.getMessage());
				}
			}	
						
			// Finally select appropriate element
			// If the deleted element was the last element,
			//	one must be deselected
				
			// First set the editing buttons
			if (nrLeft == 0)
			{	  							  							
				// With no custom groups left, the first default group is selected and the buttons
				// that need a custom group are disabled.
				defaultGroupList.setSelectionInterval(0,0);
				selectedGroup = (NodeGroup)defaultGroupList.getSelectedValue();
				
				up.setEnabled(false);
				down.setEnabled(false);
				delete.setEnabled(false);
				edit.setEnabled(false);
					
				customGroupList.repaint();
				defaultGroupList.repaint();
				groupDescription.setText("");//Description box
			}
			else
			{
				// If the deleted group was last, the new last group is selected. For example,
				// deleting index 2 of three leaves two, so pos 2 becomes 1. Deleting index 0 keeps
				// pos 0, which is now the former second group.
				if (pos >= nrLeft) pos--;
					
			  	customGroupList.setSelectionInterval(pos,pos);
				selectedGroup = (NodeGroup)customGroupList.getSelectedValue();
				groupDescription.setText(selectedGroup.getDescription());
					
				customGroupList.repaint();
			}
		}			
	}
	
	/**
	 * Created during field initialization, which runs after the JDialog superclass constructor, so
	 * this dialog already exists as its owner. The same instance is reused for every add and edit.
	 */
	NodeGroupDialog nodeGroupDialog = new NodeGroupDialog();
	JPanel colorForGroups; // Dummy
	
	public class AddGroupListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// Blocks until the modal group dialog closes; null means the user cancelled.
			NodeGroup new_group = nodeGroupDialog.getNewGroup();
			if (new_group == null) {
				return; //Cancel
			}
									
			ListModel listmodel = customGroupList.getModel();
			Vector ml = new Vector();
			int nrElements = listmodel.getSize();
			// find the max id
			int max_id=0;
			for (int i=0; i<nrElements; ++i) {
				NodeGroup ng = (NodeGroup)listmodel.getElementAt(i);
				ml.add(ng);
				max_id = Math.max(max_id,ng.getID());
				
			}
			// The new ID is one more than the largest existing ID, counting from 0. For example,
			// IDs 1 and 4 give 5, and an empty list gives 1.
			new_group.setID(max_id+1);	
			ml.add(new_group);
			customGroupList.setListData(ml);	

			// Finally select the newly added element
			// It is always added at the end of the list
			customGroupList.setSelectedIndex(nrElements);
			customGroupList.ensureIndexIsVisible(nrElements);			
							
			// Remove selection from the default group list.
			defaultGroupList.removeSelectionInterval(0,defaultGroupList.getSelectedIndex());

			// setSelectedIndex does not fire as an adjusting event, so CustomGroupListener skips
			// it. The selection and button states are therefore set here to match what that
			// listener would set.
			selectedGroup = (NodeGroup)customGroupList.getSelectedValue();
				
			up.setEnabled(true);
			down.setEnabled(true);
			delete.setEnabled(!network.projectFrame.runMode);
			edit.setEnabled(!network.projectFrame.runMode);
			groupDescription.setEnabled(true);
		}
	}	
	
	public class EditGroupListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// First find the selected element (group) and its index
			NodeGroup ng = (NodeGroup)customGroupList.getSelectedValue();
			// Edits the custom selection if there is one, otherwise the default selection. The
			// flag tells the dialog whether the name may be changed.
			boolean custom = true;
			if (ng == null) {
				ng = (NodeGroup)defaultGroupList.getSelectedValue();
				custom = false;
				if (ng == null)
					return;
			}
		
			// editGroup changes the NodeGroup in place, so a repaint is enough to show the new
			// name and color.
			nodeGroupDialog.editGroup(ng,custom);
			if (custom) {
				customGroupList.repaint();				
			} else {
				defaultGroupList.repaint();
			}
			 
		}			
	}
	
	public class ColorChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Acts only on a property named new color while a group is selected. The new value
			// must be an Integer color index.
			if (evt.getPropertyName().equals("new color") && selectedGroup != null)
			{
				// Only the in-memory group changes; the color reaches the model when
				// applyProperties runs.
				selectedGroup.setColorIndex( ((Integer)evt.getNewValue()).intValue());
				defaultGroupList.repaint();
				customGroupList.repaint();
			}			
		}
	}
	
	/**
	 * Modal dialog for a group's name and color. Its buttons set the cancelled flag before
	 * dispose, and the blocked caller reads the flag to learn which button closed it.
	 */
	private class NodeGroupDialog extends JDialog
	{
		JTextField name;
		JButton ok, cancel;
		ColorPanel colors;
		boolean cancelled;
		
		public NodeGroupDialog()
		{
			super(NetworkPropertiesPane.this, GarverenGUIConstants.get("NETWORK_PROPERTIES_group_properties"), true);
			JPanel pane = new JPanel(new BorderLayout());
			
			JPanel namePanel = new JPanel(new BorderLayout());
			namePanel.add(new JLabel(GarverenGUIConstants.get("str_Name_")), BorderLayout.WEST);
			name = new JTextField(10);
			name.addCaretListener(new CaretListener()
			{
				public void caretUpdate(CaretEvent event)
				{
					// OK stays disabled until the name has a non-blank character. The check runs
					// on every caret update, including while typing.
					ok.setEnabled(name.getText().trim().length() > 0);
				}
			});
			namePanel.add(name);
			
			JPanel colorPanel = new TitledPanel(GarverenGUIConstants.get("NETWORK_PROPERTIES_color"));
			colors = new ColorPanel();
			colorPanel.add(colors);
			
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			ok = new JButton(GarverenGUIConstants.get("OK_button"));
			ok.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					cancelled = false;
					dispose();
				}
			});
			cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
			cancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					cancelled = true;
					dispose();
				}
			});
			
			buttons.add(ok);
			buttons.add(cancel);
			
			pane.add(namePanel, BorderLayout.NORTH);
			pane.add(colorPanel);
			pane.add(buttons, BorderLayout.SOUTH);
			
			setContentPane(pane);
		}
		
		public NodeGroup getNewGroup()
		{
			// Resets the fields for a new group: color index 0, an empty editable name, and OK
			// disabled until a name is typed.
			colors.setColor(0);
			name.setText("");
			name.setEnabled(true);
			pack();
			GarverenGUIUtils.centerComponent(NetworkPropertiesPane.this, this);
			ok.setEnabled(false);
			cancelled = false;
			// setVisible blocks here because the dialog is modal, and returns after a button
			// disposes it.
			setVisible(true);
			if (cancelled)
				return null;
			else
				return new NodeGroup(name.getText(), colors.getColorIndex(), -1);
		}
		
		public void editGroup(NodeGroup group, boolean custom)
		{
			name.setText(group.getName());
			// The name field is enabled only for custom groups, so default groups keep their
			// names.
			name.setEnabled(custom);
			colors.setColor(group.getColor());
			pack();
			GarverenGUIUtils.centerComponent(NetworkPropertiesPane.this, this);
			// OK starts enabled because the name field is already filled in.
			ok.setEnabled(true);
			cancelled = false;
			setVisible(true);
			if (cancelled)
				return;
			else
			{
				// On OK the name and color are written into the passed group object itself.
				group.setName(name.getText());
				group.setColorIndex(colors.getColorIndex());
			} 
		}
	}

	public void drawDisplayPane()
	{
		try
		{
			/* Node size */
		
			JPanel dspNodeSize = new JPanel() //Panel for node size
			{
				public Insets getInsets() {
					return new Insets(20,10,10,10);
				}
			};;
			makeBorder(dspNodeSize, GarverenGUIConstants.get("NETWORK_PROPERTIES_node_size"), true);
			dspNodeSize.setLayout(new BorderLayout()); 
			JLabel nodeWidth = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_node_width")+": ",SwingConstants.RIGHT);
			Point2D nodesize = homeClass.getNodeSize(); 
			// Node size comes from the model. The counters limit width to 0 to 2000 and height to
			// 0 to 1000, and applyProperties writes them back with setNodeSize.
			widthVal = new CounterField("Width", 0, 2000 , (int) nodesize.getX() );
			JLabel nodeHeight = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_node_height")+": ", SwingConstants.RIGHT);  
			heightVal = new CounterField("Height", 0, 1000 , (int) nodesize.getY() );
			JPanel bowLeft = new JPanel(new BorderLayout());
			bowLeft.add(nodeWidth);
			bowLeft.add(widthVal,BorderLayout.EAST);
			JPanel bowRight = new JPanel(new BorderLayout());
			bowRight.add(nodeHeight);
			bowRight.add(heightVal, BorderLayout.EAST);
			
			JPanel NodewidthHeight = new JPanel(new GridLayout(1,2,10,0)); //Distances between BoW's
			NodewidthHeight.add(bowLeft);
			NodewidthHeight.add(bowRight);
			dspNodeSize.add(NodewidthHeight, BorderLayout.WEST);
			
			JPanel font_style = new JPanel(new GridLayout(2,2));
			label_only = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_label_only")); 
			name_only = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_name_only"));	
			label_name =  new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_label_name"));
					
			// A missing or unknown code selects label only; 1 selects name only and 2 selects
			// label and name, matching the codes applyProperties writes.
			String labelStyleStr = homeClass.getAttribute("HR_Node_Label_Style");
			if (labelStyleStr == null)
				label_only.setSelected(true);
			else if (labelStyleStr.equals("1"))
				name_only.setSelected(true);
			else if (labelStyleStr.equals("2"))
				label_name.setSelected(true);
			else label_only.setSelected(true);
			
			
			font_style.add(label_only);
			font_style.add(label_name);
			font_style.add(name_only);
			
			// The ButtonGroup makes the three styles mutually exclusive; the grid order above only
			// affects where they appear.
			ButtonGroup LabelStyle = new ButtonGroup();
			LabelStyle.add(label_only);
			LabelStyle.add(name_only);
			LabelStyle.add(label_name);
			
			dspNodeSize.add(font_style, BorderLayout.SOUTH);
			
			Box nodePropertiesBox = new Box(BoxLayout.X_AXIS)
			{
				public Insets getInsets() {
					return new Insets(10,5,10,5);
				}
			};
			// Icons are loaded through the system class loader, so the icons folder must be on the
			// class path.
			JLabel nodeIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeSize.gif")));
			nodeIcon.setAlignmentY(JLabel.TOP_ALIGNMENT);
			dspNodeSize.setAlignmentY(JPanel.TOP_ALIGNMENT);
			nodePropertiesBox.add(nodeIcon);
			nodePropertiesBox.add(Box.createRigidArea(new Dimension(10,10)));
			nodePropertiesBox.add(dspNodeSize);
			
			/* Node font */
			
			JPanel dspNodeFont = new JPanel() //Panel for node font
			{
				public Insets getInsets() {
					return new Insets(20,10,10,10);
				}
			};
			makeBorder(dspNodeFont, GarverenGUIConstants.get("NETWORK_PROPERTIES_node_font"), true);	  			
			fontName = new PastingTextField(homeClass.getAttribute("HR_Font_Name"));
			boolean bold, italic;
			// A missing size defaults to -12, which is 12 points. The stored negative size is made
			// positive, so -14 gives 14.
			String str = homeClass.getAttribute("HR_Font_Size");
			if (str == null) str = "-12";
			fontSize = Math.abs((new Integer(str)).intValue());
							
			// Bold means any weight above 400, such as 700; a missing or empty weight means not
			// bold. Italic is on only for the value 1.
			str = homeClass.getAttribute("HR_Font_Weight");
			if (str == null) {
				bold = false; } 
			else {
				if (str.length()==0) bold = false; 
				else bold = Integer.parseInt(str)>400;
			}
			str = homeClass.getAttribute("HR_Font_Italic");
			if (str == null) { 
				italic = false; } 
			else {
				 if (str.length()==0) italic = false;
				 else italic = Integer.parseInt(str) == 1;
			}
									
			// Font.BOLD and Font.ITALIC are separate bits, so adding them forms the combined
			// style; bold italic gives 3.
			int style = 0;
			if (bold) style += Font.BOLD;
			if (italic) style += Font.ITALIC;
			// The read-only field shows the font name in that font. applyProperties later reads
			// name, size and style from this Font.
			fontName.setFont(new Font(fontName.getText(), style, fontSize));
			fontName.setEditable(false);				
			fontName.setBorder(BorderFactory.createLoweredBevelBorder());

			FontSelector change = new FontSelector(fontName.getFont(),GarverenGUIConstants.get("NETWORK_PROPERTIES_change_font"));
					
			
			change.addActionListener(new ActionListener()
  			{
  				public void actionPerformed(ActionEvent ae)
  				{
  					// Only the Changed action from the selector updates the field and fontSize;
  					// other commands leave both unchanged.
  					if (ae.getActionCommand().equals("Changed"))
  					{	  							
  						fontName.setText(change.theFont.getName());
  						fontSize = change.theFont.getSize();
  						fontName.setFont(change.theFont);
  						 
  						repaint();
  					}
  				}
  			});

			dspNodeFont.setLayout(new BoxLayout(dspNodeFont, BoxLayout.Y_AXIS));
			fontName.setAlignmentX(JButton.CENTER_ALIGNMENT);
			change.setAlignmentX(JButton.CENTER_ALIGNMENT);
			dspNodeFont.add(fontName);
			dspNodeFont.add(Box.createRigidArea(new Dimension(10,5)));
			dspNodeFont.add(change);
					
			// Set the content
			Box nodeFontBox = new Box(BoxLayout.X_AXIS)
			{
				public Insets getInsets() {
					return new Insets(10,5,10,5);
				}
			};
			JLabel fontIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/font.gif")));
			fontIcon.setAlignmentY(JLabel.TOP_ALIGNMENT);
			dspNodeFont.setAlignmentY(JPanel.TOP_ALIGNMENT);
			nodeFontBox.add(fontIcon);
			nodeFontBox.add(Box.createRigidArea(new Dimension(10,10)));
			nodeFontBox.add(dspNodeFont);
			
			
			/* Grid */
			 
			JPanel dspGrid = new JPanel(); //Panel for grid
			makeBorder(dspGrid, GarverenGUIConstants.get("NETWORK_PROPERTIES_grid"), true);			  			
			dspGrid.setLayout(new GridLayout(2,1)); //Two rows		  			
			JPanel BoWGrid = new JPanel();
			BoWGrid.setLayout(new BoxLayout(BoWGrid, BoxLayout.X_AXIS));
			
			str = homeClass.getAttribute("HR_Grid_X");
			
			// A missing or empty spacing defaults to 40 on each axis, and the counters allow 1 to
			// 10000.
			if (str == null || str.length()==0)  {	
	  			str = "40";
			}  	  			
			JLabel gridX = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_grid_x")+": ",SwingConstants.RIGHT);
			grid_x_val = new CounterField("Grid x", 1, 10000, Integer.parseInt(str)); 
			
			str = homeClass.getAttribute("HR_Grid_Y");
			if (str == null || str.length()==0) str = "40";	  			
			JLabel gridY = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_grid_y")+": ",SwingConstants.RIGHT);
			grid_y_val = new CounterField("Grid y", 1 , 10000 , Integer.parseInt(str));
			
			BoWGrid.add(gridX);
			BoWGrid.add(grid_x_val);
			BoWGrid.add(Box.createRigidArea(new Dimension(20,10)));
			BoWGrid.add(gridY);
			BoWGrid.add(grid_y_val);
			
			JPanel onOff = new JPanel();
			onOff.setLayout(new BoxLayout(onOff, BoxLayout.X_AXIS));
			snap_to_grid = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_snap2grid"));  
			// equals is called on the attribute directly. If the attribute is absent, the
			// exception goes to this method's catch, which reports it, and the rest of the tab is
			// not built.
			snap_to_grid.setSelected(homeClass.getAttribute("HR_Grid_GridSnap").equals("1"));
			show_grid = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_show_grid"));
			show_grid.setSelected(homeClass.getAttribute("HR_Grid_GridShow").equals("1"));

			dspGrid.add(BoWGrid);
			dspGrid.add(onOff);
			onOff.add(snap_to_grid);
			onOff.add(show_grid);
			
			Box gridBox = new Box(BoxLayout.X_AXIS)
			{
				public Insets getInsets() {
					return new Insets(10,5,10,5);
				}
			};
			JLabel gridIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/grid.gif")));
			gridIcon.setAlignmentY(JLabel.TOP_ALIGNMENT);
			dspGrid.setAlignmentY(JPanel.TOP_ALIGNMENT);
			gridBox.add(gridIcon);
			gridBox.add(Box.createRigidArea(new Dimension(10,10)));
			gridBox.add(dspGrid);
			
						
			// Add to content 
			JPanel displayContent = new JPanel(new BorderLayout(5,5));		    
			displayContent.add(nodePropertiesBox, BorderLayout.NORTH);
			displayContent.add(nodeFontBox, BorderLayout.CENTER);
			displayContent.add(gridBox, BorderLayout.SOUTH);
			
			display.add(displayContent);
		}
		catch(Exception ex)
		{
			new GarverenGUIError(ex);
		}	
	}
	
	public void drawCompilationPane()
	{
		try
		{
			// 	Triangulation
			
			// the triangulation defaults or custom JButtons
			defaultTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_default_triangulation"));
			customTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_custom_triangulation"));
			ButtonGroup triGroup = new ButtonGroup();
			TriangulationListener triangulationListener = new TriangulationListener();
			defaultTriangulation.addActionListener(triangulationListener);
			customTriangulation.addActionListener(triangulationListener);

			// A missing or empty method counts as 0, default triangulation; any other number
			// selects the custom button.
			String method = homeClass.getAttribute("HR_Compile_TriangMethod");
			int meth_n = 0;
			if (method != null && method.length() > 0)
				meth_n = Integer.parseInt(method);
			if (meth_n == 0)
				defaultTriangulation.setSelected(true); //The default triangulation
			else
				customTriangulation.setSelected(true);
			
			triGroup.add(defaultTriangulation);
			triGroup.add(customTriangulation);
			
			// The triangulation methods JButtons
			
			cliqueSize = new JRadioButton( GarverenGUIConstants.get("NETWORK_PROPERTIES_clique_size") );
			cliqueWeight = new JRadioButton( GarverenGUIConstants.get("NETWORK_PROPERTIES_clique_weight") );
			fillInSize = new JRadioButton( GarverenGUIConstants.get("NETWORK_PROPERTIES_fill_in_size") );
			fillInWeight = new JRadioButton( GarverenGUIConstants.get("NETWORK_PROPERTIES_fill_in_weight") );
			loadTriangulation = new JRadioButton( GarverenGUIConstants.get("NETWORK_PROPERTIES_load_triangulation"));
			optimalTriangulation = new JRadioButton( GarverenGUIConstants.get("NETWORK_PROPERTIES_optimal_triangulation") );
			// Keeps the separator limit enabled in step with the optimal method. It fires on every
			// state change, including the setSelected call in the switch below.
			optimalTriangulation.addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent e) {
					maxSeparatorsLabel.setEnabled(optimalTriangulation.isSelected());
					maxSeparators.setEnabled(optimalTriangulation.isSelected());
				}
			});
				
			//Set maxSeparators value
			String MS = homeClass.getAttribute("HR_Compile_MaxMinimalSeparators");
			// The limit defaults to 100000 when the attribute is missing or is not a valid long.
			long MSlong = Long.parseLong("100000");
			if (MS!=null){
				try {
					MSlong = Long.parseLong(MS);
				}  catch (NumberFormatException nfe) {
					//Not a valid long
					MSlong = Long.parseLong("100000");
				}
			}
			maxSeparators = new NumberFieldLong(new  Long(MSlong));
			maxSeparatorsLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_minimal_separators_limit"));

			// Under default triangulation the six method buttons are disabled but still hold a
			// selection, with cliqueSize preselected for method 0, so switching to custom shows a
			// choice.
			cliqueSize.setEnabled(meth_n != 0);
			cliqueWeight.setEnabled(meth_n != 0);
			fillInSize.setEnabled(meth_n != 0);
			fillInWeight.setEnabled(meth_n != 0);
			loadTriangulation.setEnabled(meth_n != 0);
			optimalTriangulation.setEnabled(meth_n != 0);
			maxSeparatorsLabel.setEnabled(optimalTriangulation.isSelected());
			maxSeparators.setEnabled(optimalTriangulation.isSelected());
			// Selects the stored method. A number outside 1 to 6 selects none of them, yet being
			// non-zero it still leaves custom triangulation chosen.
			switch (meth_n)
			{
				case 1:
					cliqueSize.setSelected(true);
					break;
				case 2:
					cliqueWeight.setSelected(true);
					break;
				case 3:
					fillInSize.setSelected(true);
					break;
				case 4:
					fillInWeight.setSelected(true);
					break;
				case 5:
					optimalTriangulation.setSelected(true);
					maxSeparators.setEnabled(true);
					maxSeparatorsLabel.setEnabled(true);
					break;
				case 6:
					loadTriangulation.setSelected(true);
					break;
			}
			if (meth_n == 0)
				cliqueSize.setSelected(true);
		
			ButtonGroup triGroupMethod = new ButtonGroup();
			triGroupMethod.add(cliqueSize);
			triGroupMethod.add(cliqueWeight);
			triGroupMethod.add(fillInSize);
			triGroupMethod.add(fillInWeight);
			triGroupMethod.add(optimalTriangulation);
			triGroupMethod.add(loadTriangulation);

			// Insert the buttons into the triangulationMethod panel
			triangulationMethod = new JPanel();
			makeBorder(triangulationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_triangulation_method"), meth_n != 0);
			// A 4 by 2 grid: the separator limit sits to the right of the optimal method, and load
			// triangulation is alone on the last row.
			triangulationMethod.setLayout(new GridLayout(4,2));
			triangulationMethod.add(cliqueSize);
			triangulationMethod.add(cliqueWeight);
			triangulationMethod.add(fillInSize);
			triangulationMethod.add(fillInWeight);
			triangulationMethod.add(optimalTriangulation);
			JPanel maxSep = new JPanel(new BorderLayout());
			maxSep.add(maxSeparatorsLabel,BorderLayout.WEST);
			maxSep.add(maxSeparators);
			triangulationMethod.add(maxSep);
			triangulationMethod.add(loadTriangulation);
			
			
			// Make the triangulation pane
			Box triPane = new Box(BoxLayout.Y_AXIS)
			{
				public float getAlignmentY() 
				{
					return Box.TOP_ALIGNMENT;
				}	  				
			};
			defaultTriangulation.setAlignmentX(JPanel.LEFT_ALIGNMENT);
			customTriangulation.setAlignmentX(JPanel.LEFT_ALIGNMENT);
			triangulationMethod.setAlignmentX(JPanel.LEFT_ALIGNMENT);
			triPane.add(defaultTriangulation);
			triPane.add(customTriangulation);
			triPane.add(triangulationMethod);
			
			Box triangulationPane = new Box(BoxLayout.X_AXIS)
			{
				public float getAlignmentX()
				{
					return Box.LEFT_ALIGNMENT;
				}	  				
			};
			JLabel triImg = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/triangulation.gif")));
			triImg.setAlignmentY(JLabel.TOP_ALIGNMENT);
			triangulationPane.add(triImg);
			triangulationPane.add(Box.createRigidArea(new Dimension(10,10)));
			triangulationPane.add(triPane);
			
			 // The optimization pane
			OptimizationListener optimizationListener = new OptimizationListener();
			optimizationMethod = new JPanel(); 
			noOptimization = new JRadioButton( GarverenGUIConstants.get("NETWORK_PROPERTIES_no_optimization") );
			doOptimization = new JRadioButton( GarverenGUIConstants.get("NETWORK_PROPERTIES_do_optimization") );
			noOptimization.addActionListener(optimizationListener);
			doOptimization.addActionListener(optimizationListener);
			
			
			ButtonGroup compGroup = new ButtonGroup();
			compGroup.add(noOptimization);
			compGroup.add(doOptimization);
			
			// Optimization starts from the stored compress flag.
			boolean compressStatus = homeClass.getAttribute("HR_Compile_Compress").equals("1");
			if (compressStatus)
				doOptimization.setSelected(true);
			else
				noOptimization.setSelected(true);
			
			// Decision networks and networks with continuous nodes are not compressed
			if (NetworkInformation.isDecision(homeClass) || continuousNodes) {
				// For decision networks or networks with continuous nodes, optimization cannot be
				// chosen and compressStatus is forced to false, so the controls below start
				// disabled.
				doOptimization.setEnabled(false);
				noOptimization.setSelected(true);
				compressStatus = false;	
			}
			
			saveToMemory = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_saveToMemory"));
			saveToMemory.setSelected(homeClass.getAttribute("HR_Compile_SaveToMemory").equals("1"));
			saveToMemory.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
				}
			});
				
			compress = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_compress"));
			// The compress box starts ticked. Clicking it selects no optimization, disables the
			// optimization controls and ticks the box again, so the stored compression flag then
			// follows the optimization radio buttons.
			compress.setSelected(true);
			compress.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					makeBorder(optimizationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_method"), false);
					compress.setEnabled(false);
					approximationInfo.setEnabled(false);
					approximate.setEnabled(false);
					epsilon.setEnabled(false);
					epsilonLabel.setEnabled(false);
					noOptimization.setSelected(true);
					compress.setSelected(true);
				}
			});
		
			approximate = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_approximate"));
			approximate.setSelected(homeClass.getAttribute("HR_Compile_Approximate").equals("1"));
			  	
			epsilon = new PastingTextField(8);
			epsilon.setText(homeClass.getAttribute("HR_Compile_ApproxEpsilon")); 
			epsilonLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_approximate_epsilon"), JLabel.RIGHT);

			// Controls start enabled only when compression is on. Approximation also needs a
			// network without continuous nodes, and epsilon also needs approximation ticked.
			compress.setEnabled(compressStatus);
			approximate.setEnabled( compressStatus && !continuousNodes );
			// Ticking or unticking approximate directly enables or disables epsilon and its label.
			approximate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JCheckBox cb = (JCheckBox)e.getSource();
					epsilon.setEnabled(cb.isSelected());
					epsilonLabel.setEnabled(cb.isSelected());
				}			  
			});
		
			epsilon.setEnabled( compressStatus && approximate.isSelected() && !continuousNodes );
			epsilonLabel.setEnabled(  compressStatus && approximate.isSelected() && !continuousNodes );
			
			Box eps = new Box(BoxLayout.X_AXIS);
			eps.add(epsilonLabel);
			eps.add(epsilon);
	
			
			makeBorder(optimizationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_method"), compressStatus);
			JPanel comp = new JPanel(new BorderLayout());
			
			comp.setLayout(new GridLayout(2,2));
			comp.add(compress);
			comp.add(new JLabel());
			comp.add(approximate);
			comp.add(eps);

		
			approximationInfo = new PastingTextArea( GarverenGUIConstants.get("NETWORK_PROPERTIES_approximate_info") );
			approximationInfo.setFont(new PastingTextField().getFont());
			approximationInfo.setEditable(false);
			approximationInfo.setBackground(comp.getBackground());		  
			approximationInfo.setEnabled(compressStatus && continuousNodes);
			approximationInfo.setLineWrap(true);
			approximationInfo.setWrapStyleWord(true);

  			optimizationMethod.setLayout(new BorderLayout());
			optimizationMethod.add(comp, BorderLayout.CENTER);
  			optimizationMethod.add(approximationInfo, BorderLayout.SOUTH);

  			Box optPane = new Box(BoxLayout.Y_AXIS)
  			{
  				public float getAlignmentY() 
  				{
  					return Box.TOP_ALIGNMENT;
  				}	  				
  			};
  			noOptimization.setAlignmentX(JPanel.LEFT_ALIGNMENT);
  			doOptimization.setAlignmentX(JPanel.LEFT_ALIGNMENT);
  			optimizationMethod.setAlignmentX(JPanel.LEFT_ALIGNMENT);
  			// saveToMemory sits above the optimization radio buttons and is stored regardless of
  			// them.
  			optPane.add(saveToMemory);
  			optPane.add(noOptimization);
  			optPane.add(doOptimization);
  			optPane.add(optimizationMethod);
  			
  			Box optimizationPane = new Box(BoxLayout.X_AXIS)
  			{
  				public float getAlignmentX()
  				{
  					return Box.LEFT_ALIGNMENT;
  				}	  				
  			};
  			JLabel optImg = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/optimization.gif")));
  			optImg.setAlignmentY(JLabel.TOP_ALIGNMENT);
  			optimizationPane.add(optImg);
  			optimizationPane.add(Box.createRigidArea(new Dimension(10,10)));
  			optimizationPane.add(optPane);
  					  		
  			JButton setDefaultTriangulation = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_set_triangulation_defaults"));
			setDefaultTriangulation.setAlignmentX(JButton.LEFT_ALIGNMENT);
					
  			// Triangulation sits at the top of the tab and optimization fills the remaining space.
  			compilation.add(triangulationPane, BorderLayout.NORTH);
  			compilation.add(optimizationPane);	
	    }
		catch(Exception ex)
		{
			new GarverenGUIError(ex);
		}	
	  			
	} //End drawCompilationPane
	
	public void drawAutoPropagatePane()
	{
		try
  		{
  			//Tab for Auto Propagation  		
  			noAutoPropagate = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_no_auto_propagation"));
  			doAutoPropagate = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_do_auto_propagation"));
  			
  			ButtonGroup propGroup = new ButtonGroup();
  			propGroup.add(noAutoPropagate);
  			propGroup.add(doAutoPropagate);
  			
  			noAutoPropagate.addActionListener(new AutoPropagateListener());
  			doAutoPropagate.addActionListener(new AutoPropagateListener());
  			
  			// The initial state comes from doAutoProp, which getClassAttributes set.
  			if (!doAutoProp)
  				noAutoPropagate.setSelected(true);
  			else
  				doAutoPropagate.setSelected(true);

			propagationMethod = new JPanel();
			propagationMethod.setLayout(new BoxLayout(propagationMethod, BoxLayout.Y_AXIS));
			
			Box propSumNorm = new Box(BoxLayout.X_AXIS)
			{
				public float getAlignmentX() {
					return Box.LEFT_ALIGNMENT;
				}
			};
			
			sumNormalIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/propsumnormal.gif")));
			sumNormalIcon.setEnabled(doAutoProp);
			sumNormal = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_sum_normal"));
			// The button whose index equals propMethod starts selected: 0 sum normal, 1 sum fast
			// retract, 2 max normal, 3 max fast retract.
			sumNormal.setSelected(propMethod == 0);
			sumNormal.setEnabled(doAutoProp); 
			
			sumFastRetractIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/propsumnormal.gif")));
			// Fast retract needs auto propagation, an uncompressed network and no restriction to
			// sum propagation. OptimizationListener and AutoPropagateListener recompute the same
			// condition.
			sumFastRetractIcon.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);
			sumFastRetract = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_sum_fast_retract"));
			sumFastRetract.setSelected(propMethod == 1);
			sumFastRetract.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);
			
			sumNormalIcon.setAlignmentY(JLabel.TOP_ALIGNMENT);
			sumNormal.setAlignmentY(JButton.TOP_ALIGNMENT);
			sumFastRetractIcon.setAlignmentY(JLabel.TOP_ALIGNMENT);
			sumFastRetract.setAlignmentY(JButton.TOP_ALIGNMENT);
			
			propSumNorm.add(sumNormalIcon);
			propSumNorm.add(Box.createRigidArea(new Dimension(2,5)));
			propSumNorm.add(sumNormal);
			propSumNorm.add(Box.createHorizontalGlue());
			propSumNorm.add(sumFastRetractIcon);
			propSumNorm.add(Box.createRigidArea(new Dimension(2,5)));
			propSumNorm.add(sumFastRetract);
			
			Box propMaxNorm = new Box(BoxLayout.X_AXIS)
			{
				public float getAlignmentX() {
					return Box.LEFT_ALIGNMENT;
				}
			};
			
			maxNormalIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/propmaxnormal.gif")));
			maxNormalIcon.setEnabled(doAutoProp && !onlySumPropAllowed);
			maxNormal = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_max_normal"));
			maxNormal.setEnabled(doAutoProp && !onlySumPropAllowed);
			maxNormal.setSelected(propMethod == 2);
			
			maxFastRetract = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_max_fast_retract"));
			maxFastRetract.setSelected(propMethod == 3);
			maxFastRetract.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);

			maxFastRetractIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/propmaxnormal.gif")));
			maxFastRetractIcon.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);
			
			maxNormalIcon.setAlignmentY(JLabel.TOP_ALIGNMENT);
			maxNormal.setAlignmentY(JButton.TOP_ALIGNMENT);
			maxFastRetractIcon.setAlignmentY(JLabel.TOP_ALIGNMENT);
			maxFastRetract.setAlignmentY(JButton.TOP_ALIGNMENT);

			propMaxNorm.add(maxNormalIcon);
			propMaxNorm.add(Box.createRigidArea(new Dimension(2,5)));
			propMaxNorm.add(maxNormal);
			propMaxNorm.add(Box.createHorizontalGlue());
			propMaxNorm.add(maxFastRetractIcon);
			propMaxNorm.add(Box.createRigidArea(new Dimension(2,5)));	 
			propMaxNorm.add(maxFastRetract);
			propMaxNorm.add(Box.createRigidArea(new Dimension(3,5)));	 			
			
			// This local ButtonGroup hides the propMethod field for the rest of the method; the
			// field was already read above.
			ButtonGroup propMethod = new ButtonGroup();
			propMethod.add(sumNormal);
			propMethod.add(sumFastRetract);
			propMethod.add(maxNormal);
			propMethod.add(maxFastRetract);

			// Info regarding fast retract
			fastRetract = new PastingTextArea( GarverenGUIConstants.get("NETWORK_PROPERTIES_fast_retract_unavail") );
			fastRetract.setFont(new PastingTextField().getFont());
			fastRetract.setEditable(false);
			fastRetract.setBackground(propMaxNorm.getBackground());		  
			fastRetract.setEnabled(doAutoProp && compressedNetwork);
			fastRetract.setLineWrap(true);
			fastRetract.setWrapStyleWord(true);
			
			onlySum = new PastingTextArea( GarverenGUIConstants.get("NETWORK_PROPERTIES_only_sum_avail") );
			onlySum.setFont(new PastingTextField().getFont());
			onlySum.setEditable(false);
			onlySum.setBackground(propMaxNorm.getBackground());		  
			onlySum.setEnabled(doAutoProp && onlySumPropAllowed);
			onlySum.setLineWrap(true);
			onlySum.setWrapStyleWord(true);
			
			
			fastRetract.setAlignmentX(JButton.LEFT_ALIGNMENT);
			onlySum.setAlignmentX(JButton.LEFT_ALIGNMENT);

  			propagationMethod.add(propSumNorm);
			propagationMethod.add(propMaxNorm);
			propagationMethod.add(fastRetract);
			propagationMethod.add(onlySum);
			
			makeBorder(propagationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_propagation_method"), doAutoProp);
			
			Box propPane = new Box(BoxLayout.Y_AXIS)
  			{
  				public float getAlignmentY() {
  					return Box.TOP_ALIGNMENT;
  				}
  			};
  			
  			noAutoPropagate.setAlignmentX(JButton.LEFT_ALIGNMENT);
  			doAutoPropagate.setAlignmentX(JButton.LEFT_ALIGNMENT);
  			propPane.add(noAutoPropagate);
  			propPane.add(doAutoPropagate);
			propPane.add(propagationMethod);			
			
			Box propMainPane = new Box(BoxLayout.X_AXIS)
			{
				public float getAlignmentX() {
					return Box.LEFT_ALIGNMENT;
				}
			};
			JLabel propImg = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/autoPropagation.gif")));
			propImg.setAlignmentY(JLabel.TOP_ALIGNMENT);
			propMainPane.add(propImg);
			propMainPane.add(Box.createRigidArea(new Dimension(14,10)));
			propMainPane.add(propPane);

			monitor = new JPanel( );
			monitor.setLayout(new BoxLayout(monitor, BoxLayout.Y_AXIS));
			
			autoUpdateGraphs = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_update_graphs"));

			// Automatic graph updating and its caution text are enabled only for networks with
			// continuous nodes.
			boolean selected = homeClass.getAttribute("HR_Monitor_AutoUpdGraph").equals("1");
  			autoUpdateGraphs.setSelected( selected );
  			autoUpdateGraphs.setEnabled( continuousNodes );
			
			updateCaution = new PastingTextArea( GarverenGUIConstants.get("NETWORK_PROPERTIES_update_with_caution") );
			updateCaution.setFont(new PastingTextField().getFont());
			updateCaution.setEditable(false);
			updateCaution.setBackground(monitor.getBackground());		  
			updateCaution.setEnabled(continuousNodes);
			updateCaution.setLineWrap(true);
			updateCaution.setWrapStyleWord(true);
			
			autoUpdateGraphs.setAlignmentX(JButton.LEFT_ALIGNMENT);
			updateCaution.setAlignmentX(JButton.LEFT_ALIGNMENT);
			
			monitor.add(autoUpdateGraphs);
			monitor.add(updateCaution);

			
			makeBorder(monitor, GarverenGUIConstants.get("NETWORK_PROPERTIES_monitor_updating"), continuousNodes);

			JPanel ppane = new JPanel(new BorderLayout());
			ppane.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/monitors.gif"))), BorderLayout.NORTH);
			
  			JPanel monPane = new JPanel(new BorderLayout(10,5));
  			monPane.add(ppane,BorderLayout.WEST); 			
  			monPane.add(monitor);
  			
  			JPanel autoPane = new JPanel(new BorderLayout(5,5));
  			autoPane.add(propMainPane);
  			autoPane.add(monPane, BorderLayout.SOUTH);
			
			
			autoPropagate.add(autoPane);						

  		}
  		catch(Exception ex)
  		{
  			new GarverenGUIError(ex);
  		}	  			
	  			
		
	}
	
	public void drawDescriptionPane()
	{
		try
  		{		  			
			boolean htmlEnabled = false;
		
			// HTML mode is on only when HR_Html_Desc is exactly 1.
			String enabled = homeClass.getAttribute("HR_Html_Desc");
			if (enabled != null  && enabled.equals("1") ) htmlEnabled = true;
				
			descriptionField = new Box(BoxLayout.Y_AXIS)
			{
				public float getAlignmentY() {
					return Box.TOP_ALIGNMENT;
				}
			};
			htmlCheckBox = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_html")); 
			htmlCheckBox.setSelected(htmlEnabled); 
			htmlCheckBox.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent evt ) {
					// choice starts at 0, which equals JOptionPane.YES_OPTION, so ticking the box
					// applies at once. Only unticking asks for confirmation, and any answer other
					// than Yes, including closing the dialog, ticks the box again.
					int choice = 0;
					if(!htmlCheckBox.isSelected()){
						choice = JOptionPane.showConfirmDialog(self,
						GarverenGUIConstants.get("NETWORK_PROPERTIES_MSG_Lost_Hyperlinks"),GarverenGUIConstants.get("NETWORK_PROPERTIES_MSG_Hyperlinks"),JOptionPane.YES_NO_OPTION);
					}
					if (choice==JOptionPane.YES_OPTION) {
										try
					{
						// Applying stores the text from the current editor and the new HTML flag.
						// updatePanes then rebuilds every tab, so the description tab switches
						// editor.
						applyProperties(); //Apply Properties
						network.readAttributes(); //Time to get them attributes filet
						network.updateAllTables();
						updatePanes();
						
					}
					catch(NumberOutOfRangeException nfe){ 
						new GarverenGUIError(nfe.getMessage());
					}
					catch(Exception ex){ 
						new GarverenGUIError(ex);
					}
					
					} else {
						htmlCheckBox.setSelected(true);
					}
				}
			});

			String desc;		  			
			descriptionText = new PastingTextArea(15,20);
		  			
			// Text stored as HTML is shown in the plain area with its tags stripped, keeping its
			// line breaks.
			desc = homeClass.getAttribute("HR_Desc");
			if (desc == null) desc = "";
		  			
			//Check if it begins with <html >
			if (desc.startsWith("<html>") || desc.startsWith("<HTML>"))
				desc = removeAllHtmlTags(desc);
		  			
			descriptionText.setText(desc);		 	
			descriptionText.setBorder(BorderFactory.createLoweredBevelBorder());
			descriptionText.setLineWrap(true);
			descriptionText.setWrapStyleWord(true);
		  			
	  			
			// Both editors are built in either mode, but only one is placed in the tab;
			// applyProperties reads whichever one the stored mode names.
			htmlDescription = new JEditorPane();
			htmlDescription.addMouseListener( new HyperlinkEventHandler.LinkListener(htmlDescription,self) );
			htmlDescription.addKeyListener( new HyperlinkEventHandler.NodeKeyListener(htmlDescription) );
			// Setting the text/html content type installs an HTMLEditorKit, which lets the
			// stylesheet cast below succeed.
			htmlDescription.setContentType("text/html");
			htmlDescription.addHyperlinkListener( new HyperlinkEventHandler.DescHyperlinkListener() );
			desc = homeClass.getAttribute("HR_Desc");
			if (desc==null) desc=""; 
		  		
		  	//Check if the string is in HTML. Retains links. Otherwise no new lines
			//apparent		  		
			if (!(desc.startsWith("<html>") || desc.startsWith("<HTML>"))) {	
				desc = addBreaks(desc);	
			}
			htmlDescription.setText(desc);
			htmlDescription.setBorder(BorderFactory.createLoweredBevelBorder());
			htmlDescription.setEditable(false);
			((HTMLEditorKit)htmlDescription.getEditorKit())
		 		.getStyleSheet().addRule("Body { font: \"SansSerif\"; font-size: 12pt; }");

			// In HTML mode the scroller wraps the HTML editor, and an edit checkbox switches
			// whether it can be typed into. Otherwise it wraps the plain text area.
			if ( htmlCheckBox.isSelected() ) { //with buttons.
				descriptionScroller = new JScrollPane( htmlDescription );
				editBox = new JCheckBox(GarverenGUIConstants.get("str_edit"));
				editBox.setSelected(false);
				editBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (editBox.isSelected()) {
							htmlDescription.setEditable(true);
							htmlDescription.repaint();
							self.validate();
							
						} else {
							htmlDescription.setEditable(false);
							htmlDescription.repaint();
							self.validate();
						}
					}	
				});
				JPanel editBoxPane = new JPanel(new BorderLayout());
				editBoxPane.add(editBox,BorderLayout.EAST);
				// BoxLayout ignores the BorderLayout constraint, so the edit-box row simply comes
				// first, above the scroller.
				descriptionField.add(editBoxPane, BorderLayout.NORTH);
			} else { //Plain old Descriptionfield
				descriptionScroller = new JScrollPane(descriptionText);
				
			}
			descriptionScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			descriptionScroller.setPreferredSize(new Dimension(150,300));		  			
		  			
			PastingTextArea description = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_info"));
			description.setFont(new PastingTextField().getFont());
			description.setEditable(false);
			description.setBackground(new JPanel().getBackground());
			description.setLineWrap(true);
			description.setWrapStyleWord(true);
		  		
  			// Read only by the set-as-default action, which stores the description only while this
  			// box is ticked.
  			includeDescription = new JCheckBox( GarverenGUIConstants.get("NETWORK_PROPERTIES_Include_description") );
				
  			description.setAlignmentX(JButton.LEFT_ALIGNMENT);
  			descriptionScroller.setAlignmentX(JButton.LEFT_ALIGNMENT);		  			
			
		  	
  			descriptionField.add(descriptionScroller);
  			descriptionField.add(Box.createVerticalGlue());
  			descriptionField.add(description);
  			descriptionField.add(includeDescription);		  			
			descriptionField.add(htmlCheckBox);	  				  			
		  			
  			
  			JPanel ppane = new JPanel(new BorderLayout());
			ppane.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/description.gif"))), BorderLayout.NORTH);		  			
  			
  			JPanel content = new JPanel(new BorderLayout(5,5));
  			content.add(descriptionField);
  			content.add(ppane, BorderLayout.WEST);
  			
  			this.description.add(content);
		}
  		catch(Exception ex)
		{
			new GarverenGUIError(ex);
		}	
	  			
	} 
	
	public void drawMonitorsPane()
	{
		try
  		{
  			JLabel mainDisplay = new JLabel( GarverenGUIConstants.get("NETWORK_PROPERTIES_opening_monitor_windows") );

  			/* 'when initiating display'*/
  			JLabel InitTable = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_first")+":  " );
  	  			
  			// A missing or empty count starts from preferences.init_states, and the counter allows
  			// 0 to 100.
  			String tmp = homeClass.getAttribute("HR_Monitor_InitStates");
			int states = preferences.init_states;
			if(tmp != null && tmp.length() > 0) {
	  			states = Integer.parseInt(tmp);
			}
  	  			
  			displayXstates = new CounterField(GarverenGUIConstants.get("str_number_of_states"),0 ,100 ,states);

  			JLabel InitStates = new JLabel(" " + GarverenGUIConstants.get("NETWORK_PROPERTIES_display_first_states"));

  			Box showStates = new Box(BoxLayout.X_AXIS)
			{
				public float getAlignmentX() {
					return Box.LEFT_ALIGNMENT;
				}	  				
			};
  			showStates.add(InitTable);
  			showStates.add(displayXstates);
  			showStates.add(InitStates);
			showStates.add(Box.createHorizontalGlue());

			JPanel monStates = new JPanel(){ public Insets getInsets(){return new Insets(20,10,10,10);}};
			makeBorder(monStates, GarverenGUIConstants.get("NETWORK_PROPERTIES_monitor_states"), true);
			monStates.setLayout(new BoxLayout(monStates, BoxLayout.Y_AXIS));
			mainDisplay.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			monStates.add( mainDisplay );
  			monStates.add(showStates);	  			
			

			graphDisplay = new JCheckBox("");
			graphDisplay.setSelected(homeClass.getAttribute("HR_Monitor_OpenGraph").equals("1")); 
			   
			graphDisplayText = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_open_graph_display"));
			graphDisplayText.setFont(new PastingTextField().getFont());
			graphDisplayText.setBackground(monStates.getBackground());
			graphDisplayText.setLineWrap(true);
			graphDisplayText.setWrapStyleWord(true);	  			
			graphDisplayText.setMaximumSize(new Dimension(300, 40));
		  				  			

			Box graphDply = new Box(BoxLayout.X_AXIS)
			{
				public float getAlignmentX() {
					return Box.LEFT_ALIGNMENT;
				}
			};
			graphDply.add(graphDisplay);
			graphDply.add(graphDisplayText);
		  			
				
				Box disSD = new Box(BoxLayout.X_AXIS)
				{
					public float getAlignmentX() {
						return Box.LEFT_ALIGNMENT;
					}
				};
  			JLabel display = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_graph")+": ");
			tmp = homeClass.getAttribute("HR_Monitor_InitSD");
		  			
			// The standard deviation count defaults to preferences.use_SD and is limited to 1 to
			// 10.
			int SDval = preferences.use_SD;
			if (tmp != null && tmp.length() > 0)
				SDval = Integer.parseInt(tmp);
		  			
  			displayUsing = new CounterField("SD", 1, 10,SDval);
  			JLabel using = new JLabel( " SD" );
			disSD.add(display);
  			disSD.add(displayUsing);
  			disSD.add(using);
		  			
		  			
  			// precision
			graphPrecisionSeperator = new Seperator(" "+GarverenGUIConstants.get("NETWORK_PROPERTIES_graph_precision")+" " );
			graphPrecisionSeperator.setMaximumSize(new Dimension(400,6));
			graphPrecisionSeperator.setAlignmentX(JButton.LEFT_ALIGNMENT);
			
			
			JPanel precisionSlider = new JPanel();
			precisionSlider.setLayout(new BorderLayout());
			precisionSlider.setMaximumSize(new Dimension(600,60));			
			
			
			tmp = homeClass.getAttribute("HR_Monitor_GraphPrecision");
		  			
			// A missing precision also starts from preferences.use_SD. The slider runs from 0 to
			// 100, and its label shows the value with a percent sign.
			int graphPrecVal = preferences.use_SD;
			if (tmp != null && tmp.length() > 0)
				graphPrecVal = Integer.parseInt(tmp);
			
			
			graphPrecision = new JSlider(0,100,graphPrecVal);
			// The listener refers to the label created just below, which is safe because it runs
			// only on later slider changes.
			graphPrecision.addChangeListener( new ChangeListener() {
				public void stateChanged( ChangeEvent evt) {
					graphPrecisionLabel.setText( ""+graphPrecision.getValue()+"%");
				}
			});
			graphPrecisionLabel = new JLabel(graphPrecVal+"%",SwingConstants.CENTER);
			graphPrecisionLabel.setForeground(Color.black);
			
			precisionSlider.add(graphPrecision,BorderLayout.CENTER);
			precisionSlider.add(graphPrecisionLabel,BorderLayout.SOUTH);
			  			
			// information
			graphCalculationInfo = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_graph_calculation"));  
			graphCalculationInfo.setFont(new PastingTextField().getFont());
			graphCalculationInfo.setEditable(false);
			graphCalculationInfo.setLineWrap(true);
			graphCalculationInfo.setWrapStyleWord(true);
			graphCalculationInfo.setBackground(precisionSlider.getBackground());		  
			
			JPanel dswindows = new JPanel(){ public Insets getInsets(){return new Insets(20,10,10,10);}};
  			makeBorder(dswindows, GarverenGUIConstants.get("NETWORK_PROPERTIES_continuous_graphs"), true);
  			dswindows.setLayout(new BoxLayout(dswindows, BoxLayout.Y_AXIS));		  			
			graphDisplay.setAlignmentX(JButton.LEFT_ALIGNMENT);
			graphPrecision.setAlignmentX(JButton.LEFT_ALIGNMENT);
			precisionSlider.setAlignmentX(JButton.LEFT_ALIGNMENT);
			graphCalculationInfo.setAlignmentX(JButton.LEFT_ALIGNMENT);
			
  			dswindows.add(graphDply);
  			dswindows.add(disSD);
  			dswindows.add(graphPrecisionSeperator);
  			dswindows.add(precisionSlider);
  			dswindows.add(graphCalculationInfo);		  			
			
			
			JPanel ppane = new JPanel();
			ppane.setLayout(new BoxLayout(ppane, BoxLayout.Y_AXIS));
			monStates.setAlignmentX(JButton.LEFT_ALIGNMENT);
			dswindows.setAlignmentX(JButton.LEFT_ALIGNMENT);
			ppane.add(monStates);
			ppane.add(dswindows);

		  			
			JPanel monitorPane = new JPanel(new BorderLayout());
			monitorPane.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/monitors.gif"))), BorderLayout.NORTH);
			
  			JPanel panel = new JPanel(new BorderLayout(5,5));
  			panel.add(ppane); 			
  			panel.add(monitorPane,BorderLayout.WEST);
  			
  			/* Add to monitorsPane */	  			
  			monitorsPane.add(panel);		  			
  		}
		catch(Exception ex)
		{
			new GarverenGUIError(ex);
		}	
	  			
		
	}	  			
	
	public void drawGroupsAndColorsPane()
	{
		try
  		{
  			// then we make the panel with the defaults groups and their colors
			JPanel dgroups = new TitledPanel( GarverenGUIConstants.get("NETWORK_PROPERTIES_groups") );
			
			// the default groups
			JPanel listPanel = new JPanel();
			listPanel.setBackground(Color.white);
			
			JScrollPane scroll = new JScrollPane(listPanel);
			
			scroll.setPreferredSize(new Dimension(80,50));
			
			JPanel panel = new JPanel(); 
			defaultGroupList = new JList();

			defaultGroupList.setBackground(Color.white);
	
	 		// Each default group takes its color index from its attribute, or from a fixed index
	 		// when the attribute is missing. The six groups get IDs -1 to -6 in list order.
	 		String desc = homeClass.getAttribute("HR_Color_DiscreteChance");
	 		if (desc==null || desc.length()==0) desc="16";
	    	Vector ml = new Vector();
	    	ml.add( new NodeGroup( GarverenGUIConstants.get("NETWORK_PROPERTIES_discrete_node"), Integer.parseInt( desc ), -1 ) );
	    		  			
	  		desc = homeClass.getAttribute("HR_Color_ContinuousChance");
	  		// If HR_Color_ContinuousChance is missing or empty, HR_Color_ContinuosChance is tried
	  		// before falling back to the fixed index.
	  		if (desc==null || desc.length()==0) desc=homeClass.getAttribute("HR_Color_ContinuosChance");
	  		if (desc==null || desc.length()==0) desc="48";
	  		ml.add( new NodeGroup( GarverenGUIConstants.get("NETWORK_PROPERTIES_continuous_node"), Integer.parseInt( desc ), -2 ) );
	  			
			desc = homeClass.getAttribute("HR_Color_Utility");
	  		if (desc==null || desc.length()==0) desc="36";
	  		ml.add( new NodeGroup( GarverenGUIConstants.get("NETWORK_PROPERTIES_utility_node"), Integer.parseInt( desc ), -3 ) );
	  			
	  		desc = homeClass.getAttribute("HR_Color_Decision");
	  		if (desc==null || desc.length()==0) desc="17";
	  		ml.add( new NodeGroup( GarverenGUIConstants.get("NETWORK_PROPERTIES_decision_node"), Integer.parseInt( desc ), -4 ) );
	  			
	  		desc = homeClass.getAttribute("HR_Color_Interface");
	  		if (desc==null )
	  			ml.add( new NodeGroup( GarverenGUIConstants.get("NETWORK_PROPERTIES_interface_node"), Integer.parseInt( "21" ), -5 ) );
	  		else
	  			ml.add( new NodeGroup( GarverenGUIConstants.get("NETWORK_PROPERTIES_interface_node"), Integer.parseInt( desc ), -5) );

	  			
	  		desc = homeClass.getAttribute("HR_Color_Instance");
	  		if (desc==null )
	  			ml.add( new NodeGroup( GarverenGUIConstants.get("NETWORK_PROPERTIES_instance_node"), Integer.parseInt( "0" ), -6 ) );
	  		else
	  			ml.add( new NodeGroup( GarverenGUIConstants.get("NETWORK_PROPERTIES_instance_node"), Integer.parseInt( desc ), -6 ) );

	  			
	  		defaultGroupList.setListData(ml);	  			
	  		defaultGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	  		defaultGroupList.setCellRenderer(new CustomCellRenderer());
	  		defaultGroupList.addListSelectionListener(new DefaultGroupListener());	  			
			// Starts with the first default group selected, so selectedGroup holds a group once
			// the tab is built.
			defaultGroupList.setSelectionInterval(0,0);
			selectedGroup = (NodeGroup)defaultGroupList.getSelectedValue();
	  			
			panel.setLayout(new BorderLayout());
			panel.add(defaultGroupList,BorderLayout.CENTER);
		
			// Then we add the user defined groups
			
			JPanel panel2 = new JPanel();
			customGroupList = new JList();
			customGroupList.setBackground(Color.white);
					
	  		ml = new Vector();
	  			  
	  		// Reads the comma-separated IDs written by applyProperties; each group's name, color
	  		// and description come from keys built from its ID. A group whose ID or color does not
	  		// parse as an integer is left out.
	  		String indeces = homeClass.getAttribute("HR_Groups_IDs");
	  		if (indeces == null) indeces = "";
	  		StringTokenizer st = new StringTokenizer(indeces,",");
	  		while (st.hasMoreTokens())
	  		{
	  			String id = st.nextToken();
	  			String name = homeClass.getAttribute("HR_Group_"+id+"_Name");
	  			String colourindex = homeClass.getAttribute("HR_Group_"+id+"_Color");
	  			String description = homeClass.getAttribute("HR_Group_"+id+"_Description");
	  			int groupIDAsInt = 0, colorAsInt = 0;
	  			boolean ok;
	  			try {
	  				groupIDAsInt = Integer.parseInt(id);
	  				colorAsInt = Integer.parseInt(colourindex);
	  				ok = true;
	  			} catch (Exception e) {
	  				ok = false;
	  			}
	  			if (ok) {
	  				NodeGroup ng = new NodeGroup( name, colorAsInt, groupIDAsInt );
	  				ng.setDescription(description);
	  				ml.add(ng);
	  			}
	  		}
	  			
	  		customGroupList.setListData(ml);	  			
	  		customGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	  		customGroupList.setCellRenderer(new CustomCellRenderer());
	  		customGroupList.addListSelectionListener(new CustomGroupListener());	  			
			panel2.setLayout(new BorderLayout());
			panel2.add(customGroupList,BorderLayout.CENTER);
	  			
			panel2.add(new Seperator(null), BorderLayout.NORTH);
	  		
	  		listPanel.setLayout(new BorderLayout());
	  		listPanel.add(panel, BorderLayout.NORTH);
	  		listPanel.add(panel2);
	  			
	  		JPanel buttonPane = new JPanel(new BorderLayout());
	  			
	  		up = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_up"));
	  		// Up, down and delete start disabled because a default group is selected; add and edit
	  		// depend only on run mode.
	  		up.setEnabled(false);
	 		up.addActionListener(new MoveGroupListener());	  			
				
			down = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_down"));
	 	 	down.setEnabled(false);
	  		down.addActionListener(new MoveGroupListener());
	  			
	  		delete = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_delete"));
	  		delete.setEnabled(false);
	  		delete.addActionListener(new DeleteGroupListener());	  			
			  			  			
	    	add = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_add"));
	    	add.setEnabled( !network.projectFrame.runMode ); 	  			
	  		add.addActionListener(new AddGroupListener());
	  			
	  		edit = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_edit"));
	  		edit.setEnabled( !network.projectFrame.runMode );	  	  	
	  		edit.addActionListener(new EditGroupListener());	  			
	  		// Six rows, with an empty spacer between the move buttons and the add, edit and delete
	  		// buttons.
	  		JPanel buttons = new JPanel(new GridLayout(6,1));
	  		buttons.add(up);
	  		buttons.add(down);
	  		buttons.add( Box.createRigidArea( new Dimension(1,1) ) );
	  		buttons.add(add);
	  		buttons.add(edit);
	  		buttons.add(delete);

	  		buttonPane.add(buttons,BorderLayout.SOUTH);
	  			
	  		JPanel buttons_n_grouppanel = new JPanel(new BorderLayout()) 
	  		{
	  			public float getAlignmentX() 
	  			{
	  				return Box.LEFT_ALIGNMENT;
	  			}
	  		};
	  		buttons_n_grouppanel.add(scroll);
	  		buttons_n_grouppanel.add(buttonPane, BorderLayout.EAST);
                    
			dgroups.setLayout(new BoxLayout(dgroups, BoxLayout.Y_AXIS));
			dgroups.add(Box.createRigidArea( new Dimension(10,20)  ) );
			
			dgroups.add(buttons_n_grouppanel);
			
			/* Group Description */
			groupDescPanel = new JPanel(new BorderLayout()) {	
				public float getAlignmentX() {
				  return Box.LEFT_ALIGNMENT;
				}
			};
			groupDescription = new JTextArea();
			groupDescription.setLineWrap(true);
  			groupDescription.setWrapStyleWord(true);
			groupDescription.setEnabled(false);
			// Each caret update copies the whole text into the selected custom group, so the
			// description is kept as the user types. With no custom selection nothing is written.
			groupDescription.addCaretListener(new CaretListener(){
				public void caretUpdate(CaretEvent e) {
					NodeGroup ng = (NodeGroup)customGroupList.getSelectedValue();
					if  (ng == null)
						return;										
					ng.setDescription( groupDescription.getText());
				}
			});

				
			groupDescPanel.add(new JScrollPane(groupDescription));			
			groupDescPanel.add(new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane")),BorderLayout.NORTH);
			dgroups.add(groupDescPanel);
					
			/* Content */
			
			JPanel colorPane = new JPanel(new BorderLayout());
			colorPane.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/colors.gif"))),BorderLayout.NORTH);
			
			JPanel content = new JPanel(new BorderLayout(5,5));
			content.add(dgroups);
			content.add(colorPane,BorderLayout.WEST);

			
			
			/* Add the panel */
			
			groupsColors.add(content);
		}	 
  		catch(Exception ex)
		{
			new GarverenGUIError(ex);
		}	
		
	}
	
	private void drawToolbarPane(){
		
		JPanel buttonsPane = new JPanel(new FlowLayout(FlowLayout.LEFT));

		JPanel toggles = new JPanel(new GridLayout(2, 1));
		JPanel labels  = new JPanel(new GridLayout(2, 1));
		
		// The toggle stays off when the attribute is missing or reading it fails.
		boolean cdvt = false;
		try {
			String res = homeClass.getAttribute("HR_ToolBar_CDVT");
			cdvt = res != null && res.equals("1");
			
		} catch (Exception e) {
			
		}
		
		toggleCDVT = new JCheckBox();
		toggleCDVT.setSelected(cdvt);
		// Disabled in run mode and when the project frame's class info reports a class. The label
		// below follows the toggle's enabled state.
		toggleCDVT.setEnabled(!network.projectFrame.runMode);
        toggleCDVT.setEnabled(toggleCDVT.isEnabled() && !network.projectFrame.getClassInfo().isClass());
		toggles.add(toggleCDVT);
		JLabel cdvtLabel = new JLabel(GarverenGUIConstants.get("str_include_button_for_cdvt_function"));
		cdvtLabel.setEnabled(toggleCDVT.isEnabled());
		labels.add(cdvtLabel);
		buttonsPane.add(labels);
		// FlowLayout ignores the EAST constraint, so the toggles simply follow the labels in the
		// row.
		buttonsPane.add(toggles, BorderLayout.EAST);
		JPanel content = new JPanel(new BorderLayout());

		content.add(buttonsPane, BorderLayout.NORTH);
			
		JPanel ppane = new JPanel(new BorderLayout());
		JLabel icon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/cdvt.gif")));
		ppane.add(icon, BorderLayout.NORTH);
		
		toolbarPane.add(content);
			
		toolbarPane.add(ppane, BorderLayout.WEST);
	}
	
	
	private void drawOOBNPane() {	
		/* Some settings for OOBN networks */
	  			
		JPanel togglesPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			
		JPanel toggles = new JPanel(new GridLayout(2, 1));
		JPanel oobnFitExpand  = new JPanel(new FlowLayout(FlowLayout.LEFT));		
	  			
		JPanel oobnCheckConsistency = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		// Both toggles default to off when an attribute is missing or reading it fails.
		boolean fitexpand = false;
		boolean checkConsistency = false;
		try {
			String res = homeClass.getAttribute("HR_OOBN_FitExpand");
			fitexpand = res != null && res.equals("1");
			
			res = homeClass.getAttribute("HR_OOBN_CheckConsistency");
			checkConsistency = res != null && res.equals("1");
			
		} catch (Exception e) {
			
		}
		
		toggleMovesNodes  = new JCheckBox();
		toggleMovesNodes.setSelected(fitexpand);
		oobnFitExpand.add(toggleMovesNodes);
		oobnFitExpand.add(new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_toggle_oobn_does_layout")));
		toggles.add(oobnFitExpand);
			
		toggleCheckConsistency = new JCheckBox();
		toggleCheckConsistency.setSelected(checkConsistency);
		oobnCheckConsistency.add(toggleCheckConsistency);
		oobnCheckConsistency.add(new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_toggle_oobn_node_check_consistency")));
		toggles.add(oobnCheckConsistency);

		
		JTextArea describeTransitive = new JTextArea(
			GarverenGUIConstants.get("NETWORK_PROPERTIES_describe_transitive") + "\n" +
			"\n" +
			GarverenGUIConstants.get("NETWORK_PROPERTIES_toggle_oobn_node_check_consistency_description"));
		
		// Disabled so it cannot be edited, with black disabled text so it still reads normally.
		describeTransitive.setEnabled(false);
		describeTransitive.setWrapStyleWord(true);
		describeTransitive.setLineWrap(true);
		describeTransitive.setBackground(togglesPane.getBackground());
        describeTransitive.setDisabledTextColor(Color.black);

		
		togglesPane.add(toggles, BorderLayout.WEST);
		
		/** Content */
		JPanel main = new JPanel(new BorderLayout());
		main.add(togglesPane, BorderLayout.NORTH);
		main.add(describeTransitive);
		
		JPanel ppane = new JPanel(new BorderLayout()); //Pan
		JLabel icon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/oobn_icon.gif")));
		ppane.add(icon, BorderLayout.NORTH);
		
		/** Add to panel */
		OOBNpane.add(main);			
		OOBNpane.add(ppane, BorderLayout.WEST);
	}
	
	/** Makes a frame around a panel using String s As DESCRIPTION*/
	public void makeBorder(JPanel p,String s, boolean enabled)
	{
		// Enabled panels get an etched border with a white highlight and a black shadow; disabled
		// panels get the default etched colors. The title is the same either way, so only the
		// border's look shows the state.
		if (enabled) 
			p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(new Color(255,255,255), new Color(0,0,0)),s));
		else
			p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),s));
	}
	
	/**
	 * Scans the nodes once for their types, then reads the compress, auto propagation and method
	 * attributes. If any step throws, for example equals on a missing attribute, the error is
	 * shown and the flags keep whatever was set before the failure.
	 */
	@SuppressWarnings("unchecked")
	public void getClassAttributes() {
		try {
			/*  Examine the class or networkAttributes to set some values */
			Iterator nodeIterator = homeClass.getNodes().iterator();	
			boolean decision = false, utility = false;
			while (nodeIterator.hasNext()) {
				COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) nodeIterator.next();
				if ( node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
					continuousNodes = true;	
				} else if ( node instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
					decision = true;
				} else if ( node instanceof COM.garveren.HAPI.UtilityNode) {
					utility = true;
				}
			}
			// One continuous chance, decision or utility node is enough to restrict propagation to
			// sum normal.
			onlySumPropAllowed = continuousNodes || decision || utility;
			if (onlySumPropAllowed)
				propMethod = 0;
				
			// A stored compress flag is ignored for networks with continuous nodes.
			compressedNetwork = !continuousNodes && homeClass.getAttribute("HR_Compile_Compress").equals("1");
			doAutoProp = homeClass.getAttribute("HR_Propagate_Auto").equals("1");
			// The index is 3 - (2*AutoSum + AutoNormal). AutoSum 1 and AutoNormal 1 give 0, sum
			// normal; 1 and 0 give 1, sum fast retract; 0 and 1 give 2, max normal; 0 and 0 give
			// 3, max fast retract.
			propMethod = 3 - ( 2 * Integer.parseInt(homeClass.getAttribute("HR_Propagate_AutoSum")) + Integer.parseInt(homeClass.getAttribute("HR_Propagate_AutoNormal")) ); 
			
			// A compressed network cannot keep a fast retract method, and a network allowing only
			// sum propagation keeps no other method, so both fall back to sum normal.
			if (onlySumPropAllowed || (compressedNetwork && (propMethod == 1  || propMethod == 3 )))
				propMethod = 0;
		} catch (Exception ex ) {
			new GarverenGUIError(ex);
		}
	}

	
	/**
	 * Rebuilds every tab from the model after an apply. Fresh panels replace the old ones, each
	 * draw method reassigns the control fields, and each tab returns to the index it held.
	 */
	private void updatePanes() {
		/* Displays */
		display = new JPanel(new BorderLayout(1,1))
		{
			public Insets getInsets()
			{
				return new Insets(10,5,10,5);
			}	  				
		};
		
		/* Compilation */
		compilation = new JPanel(new BorderLayout(5,5))
		{
			public Insets getInsets()
			{
				return new Insets(10,5,10,5);
			}	  				
		};
		
		/* Propagation */
		autoPropagate = new JPanel(new BorderLayout(1,1))
		{
			public Insets getInsets()
			{
				return new Insets(10,5,10,5);
			}	  				
		};
		
		/* Description */
		description = new JPanel(new BorderLayout(1,1))
		{
			public Insets getInsets()
			{
				return new Insets(10,5,10,5);
			}	  				
		};
		

		/* Monitors */
		monitorsPane = new JPanel(new BorderLayout())
		{
			public Insets getInsets()
			{
				return new Insets(10,10,10,10);
			}	  				
		};

		/* Groups */
		groupsColors = new JPanel(new BorderLayout(1,1))
		{
			public Insets getInsets()
			{
				return new Insets(10,10,10,10);
			}	  				
		};		

		/* Insert OOBN pane */
		OOBNpane = new JPanel(new BorderLayout(5,5)){
		public Insets getInsets() {
			return new Insets(10,10,10,10);
		}
		};
		
		/* Insert ToolBar pane*/
		toolbarPane = new JPanel(new BorderLayout(5,5)){
		public Insets getInsets() {
        		return new Insets(10,10,10,10);
        		}
		};
		// Each tab is found by its title, removed, redrawn and inserted again at the same index,
		// so the order the constructor set is kept.
		int index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_pane"));
		
		pane.remove(index);
		drawDisplayPane();//Display panel
		pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_display_pane") ,null, display, null, index);
		
		index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_compilation_pane"));
		pane.remove(index);
		drawCompilationPane();//Compilation panel
		pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_compilation_pane"),null,compilation,null,index);
		
		index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_propagate_pane"));		
		pane.remove(index);
		drawAutoPropagatePane();
		pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_propagate_pane") ,null, autoPropagate, null, index);
		
		index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_monitors_pane"));
		pane.remove(index);
		drawMonitorsPane();
		pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_monitors_pane") ,null, monitorsPane, null, index);
		
		index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_groups_n_colors_pane"));
		pane.remove(index);
		drawGroupsAndColorsPane();
		pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_groups_n_colors_pane"), null, groupsColors, null, index);
		
		index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_OOBN_pane"));
		pane.remove(index);
		drawOOBNPane();
		pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_OOBN_pane"),null,OOBNpane,null,index);
		
		index = pane.indexOfTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane"));
		pane.remove(index);
		// The redraw reads HR_Html_Desc again, so the description tab now uses the editor that
		// matches the mode just stored.
		drawDescriptionPane();
		pane.insertTab(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane"),null,description,null,index);
		
		index = pane.indexOfTab("ToolBar");
		pane.remove(index);
		drawToolbarPane();
		pane.insertTab("ToolBar",null,toolbarPane, null,index);	
		
	}
		
	/** Strips all HTML tags, turning <br> tags into line breaks. */
	private String removeAllHtmlTags( String s ) {
		// The steps run in order. Newlines and the whitespace after them are removed first, so
		// only br tags produce line breaks; each lowercase br tag then becomes a newline; then
		// every remaining tag is removed. For example, html, a newline with indentation, p, a, br,
		// b, closing p, a newline, closing html becomes a and b on two lines.
		s = s.replaceAll("\n\\s*","");
		s = s.replaceAll("\\<br\\>","\n");
		// The lazy .*? ends each match at the first closing bracket, so text between tags is kept.
		s = s.replaceAll("\\<.*?\\>","");
		return s.trim();
	}
	
	
	/** Replaces line breaks with <br> tags. */
	private String addBreaks( String s ) {
		// In the pattern the escaped newline matches a newline; in the replacement the backslashes
		// only escape the angle brackets, giving a br tag. For example, the two lines a and b
		// become a<br>b.
		s = s.replaceAll("\\\n","\\<br\\>");
		return s;
	}


}
