package COM.garveren.HGUI;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class NetworkPropertiesPane extends JDialog {

	NetworkModel homeClass;

	NetworkPanel network;

	JButton up;
	JButton down;
	JButton delete;
	JButton add;
	JButton edit;
	JButton importButton;

	JList defaultNodeGroupList;
	JList customNodeGroupList;
	NodeGroup selectedNodeGroup;

	JPanel nodeGroupDescPanel;
	JTextArea nodeGroupDescription;

	JPanel onlineEMPane;
	PastingTextField onlineEM_AlphaField;

        JPanel dbnPane;
	JSpinner dbnNumSlices;
	JRadioButton bkDisable;
	JRadioButton bkPartial;
	JRadioButton bkFull;

	Vector<TempAttribute> attributeListVector;
	Vector<TempAttribute> deletedAttributeListVector;



	private JList attributeList;
	private JButton attributeRename;
	private JButton attributeAdd;
	private JButton attributeRemove;
	private PastingTextField attributeName;
	private PastingTextArea attributeDescription;

	/**
	 * Opens the edit dialog for whichever group is selected, preferring a custom one.
	 */
	public class EditGroupListener implements ActionListener {

		private JList defaultGroupList;
		private JList customGroupList;

		public EditGroupListener(JList defaultGroupList, JList customGroupList) {
			this.defaultGroupList = defaultGroupList;
			this.customGroupList = customGroupList;
		}

        public void actionPerformed(ActionEvent e) {

			// A selection in the custom list wins. The built-in list is consulted only when no
			// custom group is selected, and the flag tells the dialog which kind is being edited.
			ColorGroup cg = (ColorGroup) customGroupList.getSelectedValue();
			boolean custom = true;
			if (cg == null) {
				cg = (ColorGroup) defaultGroupList.getSelectedValue();
				custom = false;
				// just in case if they are deselected ...
				if (cg == null)
					return;
			}

			nodeGroupDialog.editGroup(cg, custom);

			// Only the list the group came from is repainted, so its cell renderer shows the
			// changed group.
			if (custom)
				customGroupList.repaint();
			else
				defaultGroupList.repaint();

        }
	}


	/**
	 * Builds the node group colours tab into colorsPane: the built-in groups first, then the
	 * custom groups read from the model, the buttons, and the description area.
	 */
	public void drawNodeGroupColorsPane(JPanel colorsPane) {

		try {

			// top buttons
			up = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_up"));
			down = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_down"));
			delete = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_delete"));
			add = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_add"));

			// description pane
			nodeGroupDescription = new JTextArea();
			if (SettingsParser.getPreferences().useTheme)
				SyntheticaSettings.setSyntheticaOpaque(nodeGroupDescription);
			edit = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_edit"));
			importButton = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_import"));

			// A left alignment lets this panel line up with its siblings in the vertical BoxLayout
			// of holderPanel.
			nodeGroupDescPanel = new JPanel(new BorderLayout()) {
				public float getAlignmentX() { return LEFT_ALIGNMENT; }
			};
			// end of description pane


			customNodeGroupList = new JList();


			JPanel holderPanel = new JPanel();
			JPanel groupsHolderPanel = new JPanel();

			// White backgrounds are set only without the theme, leaving themed colours untouched.
			if (SettingsParser.getPreferences().useTheme == false)
				groupsHolderPanel.setBackground(Color.white);



			// A small preferred size keeps a long group list from stretching the dialog; the
			// scroll pane takes the space the layout gives it.
			JScrollPane scroll = new JScrollPane(groupsHolderPanel);
			// if there are many many many groups ...
			scroll.setPreferredSize(new Dimension(80, 50));


			// config default part of list
			JPanel defaultGroup = new JPanel();

			defaultNodeGroupList = new JList();


			if (SettingsParser.getPreferences().useTheme == false)
			defaultNodeGroupList.setBackground(Color.white);
			Vector defaultNodeGroupVector = new Vector();

			// discrete chance node
 			addColorGroup2Vector(homeClass,defaultNodeGroupVector, "HR_Color_DiscreteChance", "16", "NETWORK_PROPERTIES_discrete_node", -1, new NodeGroup());

			// continuous chance node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_ContinuousChance", "48", "NETWORK_PROPERTIES_continuous_node", -2, new NodeGroup());
			// utility node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_Utility", "36", "NETWORK_PROPERTIES_utility_node", -3, new NodeGroup());

			// decision node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_Decision", "17", "NETWORK_PROPERTIES_decision_node", -4, new NodeGroup());

			// interface node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_Interface", "21", "NETWORK_PROPERTIES_interface_node", -5, new NodeGroup());

			// instance node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_Instance", "0", "NETWORK_PROPERTIES_instance_node", -6, new NodeGroup());

			// discrete function node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_DiscreteFunction", "5", "NETWORK_PROPERTIES_discrete_function_node", -7, new NodeGroup());


			// function node
			addColorGroup2Vector(homeClass, defaultNodeGroupVector, "HR_Color_Function", "4", "NETWORK_PROPERTIES_function_node", -8, new NodeGroup());


			defaultNodeGroupList.setListData(defaultNodeGroupVector);
			defaultNodeGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			defaultNodeGroupList.setCellRenderer(new CustomCellRenderer());
			defaultNodeGroupList.addListSelectionListener(new DefaultGroupListener(defaultNodeGroupList, customNodeGroupList,
				selectedNodeGroup, up, down, delete, edit, nodeGroupDescription));

			// The selection listener is registered above, so it runs for this initial selection of
			// the first built-in group.
			defaultNodeGroupList.setSelectionInterval(0, 0);
			// store initialy selected node group
			selectedNodeGroup = (NodeGroup) defaultNodeGroupList.getSelectedValue();


			// adds to panel
			defaultGroup.setLayout(new BorderLayout());
			defaultGroup.add(defaultNodeGroupList, BorderLayout.CENTER);


			// config custom part of list
			JPanel customGroup = new JPanel();

			if (SettingsParser.getPreferences().useTheme == false)
				customNodeGroupList.setBackground(Color.white);

			Vector customNodeGroupVector = GarverenGUIUtils.getCustomGroups(homeClass, new NodeGroup());

			customNodeGroupList.setListData(customNodeGroupVector);
			customNodeGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			customNodeGroupList.setCellRenderer(new CustomCellRenderer());
			customNodeGroupList.addListSelectionListener(new CustomGroupListener(defaultNodeGroupList, customNodeGroupList,
				selectedNodeGroup, up, down, delete, edit, nodeGroupDescription));


			// adds to panel
			customGroup.setLayout(new BorderLayout());
			customGroup.add(customNodeGroupList, BorderLayout.CENTER);
			customGroup.add(new Seperator(null), BorderLayout.NORTH);




			// add panels to groupsHolderPanel
			groupsHolderPanel.setLayout(new BorderLayout());
			groupsHolderPanel.add(defaultGroup, BorderLayout.NORTH);
			groupsHolderPanel.add(customGroup);


			// add edit, delete and add buttons
			JPanel editDeleteButtons = new JPanel(new BorderLayout());



			// Up, Down and Delete start disabled, and moving acts only on the custom list.
			up.setEnabled(false);
			up.addActionListener(new MoveGroupListener(customNodeGroupList));
			down.setEnabled(false);
			down.addActionListener(new MoveGroupListener(customNodeGroupList));
			// delete
			delete.setEnabled(false);
			delete.addActionListener(new DeleteGroupListener(defaultNodeGroupList,customNodeGroupList, selectedNodeGroup,
				up, down, delete, edit, nodeGroupDescription));
			// create and add button for add
			add.setEnabled (!network.projectFrame.runMode);
			add.addActionListener(new AddGroupListener(new NodeGroup(), customNodeGroupList, defaultNodeGroupList,
				up, down, delete, edit, nodeGroupDescription, selectedNodeGroup));

			// on import
			importButton.addActionListener(new ImportGroupListener(new NodeGroup(),customNodeGroupList,
				defaultNodeGroupList, nodeGroupDescription, selectedNodeGroup));

			// edit
			edit.setEnabled(!network.projectFrame.runMode);
			edit.addActionListener(new EditGroupListener(defaultNodeGroupList, customNodeGroupList));

			// Rows are fixed at 7 to match the seven cells below. An eighth component would make
			// GridLayout open a second column instead of a new row.
			JPanel buttonsPanel = new JPanel(new GridLayout(7, 1));
			buttonsPanel.add(up);
			buttonsPanel.add(down);
			buttonsPanel.add(Box.createRigidArea(new Dimension(1, 1)));
			buttonsPanel.add(add);
			buttonsPanel.add(edit);
			buttonsPanel.add(delete);
			buttonsPanel.add(importButton);


			editDeleteButtons.add(buttonsPanel, BorderLayout.SOUTH);


			// add auxiliary stuff
			JPanel auxiliaryPane = new JPanel(new BorderLayout()) {
				public float getAlignmentX() { return LEFT_ALIGNMENT; }
			};
			auxiliaryPane.add(scroll);
			auxiliaryPane.add(editDeleteButtons, BorderLayout.EAST);


			holderPanel.setLayout(new BoxLayout(holderPanel, BoxLayout.Y_AXIS));
			holderPanel.add(Box.createRigidArea(new Dimension(10, 20)));
			holderPanel.add(auxiliaryPane);


			nodeGroupDescription.setLineWrap(true);
			nodeGroupDescription.setWrapStyleWord(true);
			// Starts disabled and is only written back for custom groups.
			nodeGroupDescription.setEnabled(false);
			// Fires on every caret move, copying the whole text into the selected custom group
			// each time. Built-in groups never receive edits through this.
			nodeGroupDescription.addCaretListener(new CaretListener() {

				public void caretUpdate(CaretEvent e) {

                                	NodeGroup selected = (NodeGroup) customNodeGroupList.getSelectedValue();

					// only custom groups take the edited description
					if (selected == null) return;

					selected.setDescription(nodeGroupDescription.getText());
                                    }
	                });


			nodeGroupDescPanel.add(new JScrollPane(nodeGroupDescription));
			nodeGroupDescPanel.add(new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_pane")),
				BorderLayout.NORTH);
			holderPanel.add(nodeGroupDescPanel);


			//adds image
			JPanel p = new JPanel(new BorderLayout());
			p.add(new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.COLORS.getValue())),
				BorderLayout.NORTH);
			JPanel p2 = new JPanel(new BorderLayout(5, 5));
			p2.add(holderPanel);
			p2.add(p, BorderLayout.WEST);

			// This is added last, so if any step above throws, colorsPane gets nothing and the
			// error is reported instead.
			colorsPane.add(p2);
		} catch (Exception e) { new GarverenGUIError(e); }


	}
	/**
	 * Working copy of one attribute for the list. Key and description edits go to these fields,
	 * not to the Attribute. toString supplies the text the JList shows.
	 */
	private class TempAttribute {

		Attribute attribute;
		String key;
		String description;

		public TempAttribute(Attribute attribute) {
			this.attribute = attribute;
			// If reading from the Attribute fails, the error is reported and the entry is still
			// built, possibly with a null key.
			try {
				key = attribute.getKey();
				description = attribute.getValue();
			} catch (Exception e) { new GarverenGUIError(e); }
		}

		/**
		 * For a name typed by the user. The attribute and description start as null.
		 */
		public TempAttribute(String s) {
			key = s;
		}

		public String toString() { return key; }

		/**
		 * Entries compare equal by key alone, so Vector lookups treat two entries with the same
		 * key as the same attribute. The other entry's key must not be null.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof TempAttribute)) return false;
			return ((TempAttribute) o).key.equals(this.key);
		}
	}

	/*
	 * Applies the edited text to the selected attribute's description
	 */
	private class ApplyAttributeDescriptionListener implements MouseListener {


		public void mouseClicked(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		/**
		 * The description is copied only when the pointer leaves the text area. Typing alone does
		 * not store it.
		 */
		public void mouseExited(MouseEvent e) {

			// Guards against an empty list, where there is no selection to update.
			if (attributeList.getModel().getSize() > 0) {
				TempAttribute a = (TempAttribute) attributeList.getSelectedValue();
				if (a != null)
					a.description = attributeDescription.getText();
			}
		}
	}

	private class NewAttributeListener implements CaretListener {

		/**
		 * Add needs only a non-empty name. Rename also needs a selected entry in a non-empty list.
		 * Clearing the name disables both.
		 */
		public void caretUpdate(CaretEvent e) {
			if (attributeName.getText().length() > 0) {
				attributeAdd.setEnabled(true);
				if ((attributeList.getSelectedIndex() > -1) &&
						(attributeListVector.size() > 0))
					attributeRename.setEnabled(true);
			} else {
				attributeAdd.setEnabled(false);
				attributeRename.setEnabled(false);
			}
		}
	}

	JPanel attributesPane;

	/**
	 * Builds the attributes tab into attributesPane, which must already exist. Internal "HR_"
	 * attributes are left out of the list.
	 */
	private void drawAttributesPane() {

		try {

			attributeDescription = new PastingTextArea();

			attributeRename = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_rename"));
			attributeAdd = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_add"));
			attributeRemove = new JButton(GarverenGUIConstants.get("NODE_PROPERTIES_remove"));


			JPanel attributesList = new JPanel();
			attributesList.setBorder(new TitledBorder(GarverenGUIConstants.get("NODE_PROPERTIES_attributes_list")));
			attributesList.setEnabled(!network.projectFrame.runMode);

			JPanel list = new JPanel();

			attributeName = new PastingTextField();
			attributeName.addCaretListener(new NewAttributeListener());
			attributeName.setEditable(!network.projectFrame.runMode);

			// get all attributes except the internal "HR_" ones
			attributeListVector = new Vector<TempAttribute>();
			deletedAttributeListVector = new Vector<TempAttribute>();

			for(Attribute a : homeClass.getAttributes()) {
				// filter internal attributes
				if ((a.getKey().indexOf("HR_") < 0)) {
					attributeListVector.add(new TempAttribute(a));
				}
			}

			attributeList = new JList<TempAttribute>(attributeListVector);
			attributeList.addListSelectionListener(new AttributeSelectionListener());
			attributeList.setBorder(BorderFactory.createLoweredBevelBorder());
			attributeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			attributeList.setEnabled(true);

			JScrollPane scrollList = new JScrollPane(attributeList);
			scrollList.setPreferredSize(new Dimension(150, 110));


			list.setLayout(new BorderLayout(5, 20));
			list.add(scrollList, BorderLayout.NORTH);
			list.add(attributeName, BorderLayout.SOUTH);

			JPanel buttons = new JPanel(new GridLayout(3, 1));


			attributeRename.addActionListener(new AlterAttributeListener());
			attributeAdd.addActionListener(new AlterAttributeListener());

			attributeRemove.addActionListener(new AlterAttributeListener());

			// rename and add are enabled once a name is typed
			attributeRename.setEnabled(false);
			attributeAdd.setEnabled(false);
			// With one attribute or none, Remove starts disabled. For example, a list of 2 enables
			// it unless the model is in run mode.
			attributeRemove.setEnabled((attributeListVector.size() > 1) && (!network.projectFrame.runMode));

			buttons.add(attributeRemove);
			buttons.add(attributeRename);
			buttons.add(attributeAdd);

			JPanel background = new JPanel(new BorderLayout());
			background.add(buttons, BorderLayout.NORTH);

			attributesList.setLayout(new BorderLayout(5, 0));
			attributesList.add(list, BorderLayout.CENTER);
			attributesList.add(background, BorderLayout.EAST);


			JPanel attributeDescriptionPane = new JPanel();
			attributeDescriptionPane.setBorder(new TitledBorder(GarverenGUIConstants.get("NODE_PROPERTIES_attribute_description")));
			attributeDescriptionPane.setEnabled(!network.projectFrame.runMode);
			attributeDescription.setLineWrap(true);
			attributeDescription.setWrapStyleWord(true);
			attributeDescription.setBorder(BorderFactory.createLoweredBevelBorder());
			attributeDescription.addMouseListener(new ApplyAttributeDescriptionListener());
			attributeDescription.setEnabled(!network.projectFrame.runMode);
			JScrollPane scroll = new JScrollPane(attributeDescription);
			// An always-visible scroll bar keeps the text width from jumping when the text grows
			// past the view.
			scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scroll.setPreferredSize(new Dimension(150, 120));
			attributeDescriptionPane.setLayout(new BorderLayout());
			attributeDescriptionPane.add(scroll, BorderLayout.CENTER);


			Box bs = new Box(BoxLayout.Y_AXIS) {
				public float getAlignmentY() { return TOP_ALIGNMENT; }
			};
			attributesList.setAlignmentX(LEFT_ALIGNMENT);
			attributeDescriptionPane.setAlignmentX(LEFT_ALIGNMENT);

			bs.add(attributesList);
			bs.add(attributeDescriptionPane);

			// This is added last, so a failure while building leaves attributesPane without this
			// content.
			attributesPane.add(bs);

		} catch (Exception e) { new GarverenGUIError(e); }
	}



	/**
	 * Builds the online EM tab with the alpha field into onlineEMPane, which must already exist.
	 */
	private void drawOnlineEMPane() {

		// build online-EM tab panel
		JPanel tp = new JPanel() {
			public Insets getInsets() {
				// top, left, bottom, right
				return new Insets(20, 10, 10, 10);
			}
		};
		tp.setLayout(new BorderLayout());

		JPanel bp = new JPanel();
		bp.setLayout(new BoxLayout(bp, BoxLayout.Y_AXIS));
		bp.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createLineBorder(Color.black),
			GarverenGUIConstants.get("NETWORK_PROPERTIES_online_em_adaptation")));

		JPanel centerP = new JPanel(new GridLayout(4,1));
		bp.add(centerP);

		// Used when the attribute is missing, cannot be read, or does not parse as a double. For
		// example, "0.9" gives 0.9, while "abc" leaves 0.65.
		double defaultAlpha = 0.65;
		try {
			String s = homeClass.getAttribute(HR.HR_Online_EM_Parameter_Alpha());
			if (s != null) try { defaultAlpha = Double.valueOf(s); } catch (NumberFormatException ne) { };
		} catch (ExceptionGarveren eh) { }

		onlineEM_AlphaField = new PastingTextField(String.valueOf(defaultAlpha));

		// The width fits nine characters such as "0.0000000". The height is 1.3 times the font's
		// line height, so at a 15-pixel line that is 19 pixels.
		FontMetrics fm = getFontMetrics(onlineEM_AlphaField.getFont());
		onlineEM_AlphaField.setPreferredSize(new Dimension(
				fm.stringWidth("0.0000000"), (int)(1.3*fm.getHeight())));

		JPanel alphaP = new JPanel();
		BoxLayout alphaLayout = new BoxLayout(alphaP, BoxLayout.X_AXIS);

		alphaP.add(new JLabel("\u03B1"));
		alphaP.add(onlineEM_AlphaField);

		JPanel threadsP = new JPanel();
		BoxLayout threadsLayout = new BoxLayout(threadsP, BoxLayout.X_AXIS);

		centerP.add(alphaP);
		centerP.add(threadsP);

		centerP.setAlignmentX(LEFT_ALIGNMENT);

		Box nb = new Box(BoxLayout.X_AXIS) {
			public float getAlignmentX() { return LEFT_ALIGNMENT; }
		};

		Box cb = new Box(BoxLayout.X_AXIS) {
			public float getAlignmentX() { return LEFT_ALIGNMENT; }
		};

		JLabel adaptationImageL = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.ADAPTATION_ONLINE_EM_LARGE.getValue()));

		adaptationImageL.setAlignmentY(TOP_ALIGNMENT);
		bp.setAlignmentX(RIGHT_ALIGNMENT);

		nb.add(adaptationImageL, BorderLayout.NORTH);
		nb.add(Box.createRigidArea(new Dimension(2, 5)));
		cb.add(Box.createRigidArea(new Dimension(35, 5)));
		cb.add(bp);

		// add everything
		tp.add(nb, BorderLayout.NORTH);
		tp.add(cb, BorderLayout.CENTER);

		this.onlineEMPane.add(tp);

	}

        /**
         * Builds the DBN tab from the stored slice count and approximation mode. All its controls
         * are read-only in run mode.
         */
        private void drawDBNPane() {
            boolean runMode = network.projectFrame.runMode;

            int dbnTimeSlices = GarverenGUIUtils.getAttributeInt(homeClass, "HR_DBN_Num_Slices", 5);
            int dbnUseBK = GarverenGUIUtils.getAttributeInt(homeClass, "HR_DBN_Use_BK", 0);

            // SpinnerNumberModel throws IllegalArgumentException if the stored slice count is
            // below 1, and nothing here catches it. The default of 5 applies only when the
            // attribute is absent.
            dbnNumSlices = new JSpinner(new SpinnerNumberModel(dbnTimeSlices, 1, Integer.MAX_VALUE, 1));

            JPanel bkPanel = new JPanel();
            makeBorder(bkPanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_DBN_Boyen_Koller_Approximation"), true);
            bkPanel.setLayout(new GridLayout(3, 1));

            ButtonGroup bkButtons = new ButtonGroup();

            bkDisable = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_DBN_Disabled"));
            bkButtons.add(bkDisable);
            bkPanel.add(bkDisable);

            bkPartial = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_DBN_Partial_Boyen_Koller_Approximation"));
            bkButtons.add(bkPartial);
            bkPanel.add(bkPartial);

            bkFull = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_DBN_Full_Boyen_Koller_Approximation"));
            bkButtons.add(bkFull);
            bkPanel.add(bkFull);

            // Only 1 and 2 pick an approximation. 0, negative values and anything above 2 all
            // select Disabled. The ButtonGroup keeps exactly one of the three selected.
            switch (dbnUseBK) {
                case 1:
                    bkPartial.setSelected(true);
                    break;
                case 2:
                    bkFull.setSelected(true);
                    break;
                default:
                    bkDisable.setSelected(true);
            }

            JPanel temp = new JPanel(new FlowLayout(FlowLayout.LEFT));
            temp.add(new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_DBN_Number_Of_Time_Slices")));
            temp.add(dbnNumSlices);

            JLabel runModeLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_DBN_Run_Mode_Message"));
            // The notice shows only in run mode, and the controls below are disabled in the same
            // case.
            runModeLabel.setVisible(runMode);
            // Keeps the label's font name and size and changes only the style to italic.
            runModeLabel.setFont(new Font(runModeLabel.getFont().getName(), Font.ITALIC, runModeLabel.getFont().getSize()));
            runModeLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);

            dbnNumSlices.setEnabled(!runMode);
            bkDisable.setEnabled(!runMode);
            bkPartial.setEnabled(!runMode);
            bkFull.setEnabled(!runMode);

            JPanel main = new JPanel();
            main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
            main.add(runModeLabel);
            main.add(temp);
            main.add(bkPanel);
            dbnPane.add(main, BorderLayout.NORTH);
        }

}
