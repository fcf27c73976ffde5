package COM.garveren.HGUI;

import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Dialog that is fully built in its constructor; the caller only has to make it visible.
 */
public class AboutBox extends JDialog
{
	JTabbedPane pane;
	/**
	 * Tab contents: the first two are created in the constructor, while licenseInfo is only
	 * assigned inside drawLicenseInfoPane.
	 */
	JPanel aboutGarveren,copyright,licenseInfo;
	JButton ok;
	String api;
	/**
	 * Prefix of the GUI version line; drawCopyrightPane appends the build tag and the
	 * implementation version to it.
	 */
	String gui;
	/**
	 * Kept so the OK button's anonymous listener can dispose this dialog.
	 */
	AboutBox self = this;

	public AboutBox()
	{
		// The third argument true makes the dialog modal, so input to the main frame is blocked
		// until it is closed.
		super(Garveren.mainFrame,GarverenGUIConstants.get("ABOUT"),true);

		api = GarverenGUIConstants.get("str_api_")+NetworkModel.getNativeID()+" / "+NetworkModel.getJavaID();
		// The trailing ", " comes before the text that drawCopyrightPane appends, giving a line
		// such as prefix + "7.3, hgui_73 (impl)".
		gui = GarverenGUIConstants.get("str_gui_")+"7.3"+", ";
		pane = new JTabbedPane(); 
		// The overridden getInsets gives a fixed 5 px vertical and 10 px horizontal margin,
		// whatever border the panel has.
		aboutGarveren = new JPanel()
							{
								public Insets getInsets()
								{
									return new Insets(5,10,5,10);
								}
							};

		aboutGarveren.setLayout(new BoxLayout(aboutGarveren,BoxLayout.Y_AXIS));
		copyright = new JPanel()
							{
								public Insets getInsets()
								{
									return new Insets(5,5,5,5);
								}
							};

		copyright.setLayout(new BoxLayout(copyright,BoxLayout.Y_AXIS));
		drawAboutPane();
		drawCopyrightPane();
		drawLicenseInfoPane();
		pane.add(aboutGarveren,GarverenGUIConstants.get("ABOUT_about_garveren"));
		pane.add(copyright,GarverenGUIConstants.get("ABOUT_version_and_copyright"));
		pane.add(licenseInfo,GarverenGUIConstants.get("ABOUT_license_info"));
		ok = new JButton(GarverenGUIConstants.get("ABOUT_ok"));
		ok.addActionListener(
							new ActionListener()
							{
								public void actionPerformed(ActionEvent e)
								{
									self.dispose();	
								}
							}
		);
		Box b = new Box(BoxLayout.X_AXIS);
		b.add(Box.createHorizontalGlue());
		b.add(ok);
		Container c = getContentPane();
		c.setLayout(new BorderLayout(0,5));
		c.add(pane,BorderLayout.CENTER);
		c.add(b,BorderLayout.SOUTH);
		setResizable(false);
		// Only on Linux is the size set here: the preferred size plus 10 px in width and 30 px in
		// height.
		if(System.getProperty("os.name").equals("Linux")) 
			setSize((int)getPreferredSize().getWidth()+10,(int)getPreferredSize().getHeight()+30);
		// Pressing Enter anywhere in the dialog activates OK and so closes it.
		getRootPane().setDefaultButton(ok);
		GarverenGUIUtils.centerComponent(Garveren.mainFrame,this);
	}

	/**
	 * Fills the first tab with a row made of the icon and the contact table, a spacer, a
	 * separator, and a scrollable HTML info text.
	 */
	private void drawAboutPane()
	{
		// Each address row uses two entries of ABOUT_contact_info, at 2*i and 2*i+1. That array
		// must therefore be at least twice as long as ABOUT_contact_address; for example, 3
		// addresses need 6 info entries.
		JLabel contactInfo[] = new JLabel[GarverenGUIConstants.ABOUT_contact_address.length];
		JLabel contactData[] = new JLabel[GarverenGUIConstants.ABOUT_contact_info.length];
		Box infoBox[] = new Box[GarverenGUIConstants.ABOUT_contact_address.length];
		JPanel contactPane = new JPanel();
		contactPane.setLayout(new BoxLayout(contactPane,BoxLayout.Y_AXIS));
		for(int i=0;i<GarverenGUIConstants.ABOUT_contact_info.length;i++)
		{
			contactData[i] = new JLabel(GarverenGUIConstants.ABOUT_contact_info[i]);
		}
		for(int i=0;i<GarverenGUIConstants.ABOUT_contact_address.length;i++)
		{
			JPanel pane = new JPanel(new GridLayout(1,2));
			contactInfo[i] = new JLabel(GarverenGUIConstants.ABOUT_contact_address[i]);
			infoBox[i] = new Box(BoxLayout.X_AXIS);
			// The glue pushes the second value to the right edge of the box.
			infoBox[i].add(contactData[2*i]);
			infoBox[i].add(Box.createHorizontalGlue());
			infoBox[i].add(contactData[2*i+1]);
			pane.add(contactInfo[i]);
			pane.add(infoBox[i]);
			contactPane.add(pane);
		}
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
		JLabel icon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeicon.gif")));
		// Top alignment of both the icon and the contact pane lines them up at the top of the
		// horizontal row.
		icon.setAlignmentY(0.0f);
		contactPane.setAlignmentY(0.0f);
		p.add(icon);
		p.add(Box.createRigidArea(new Dimension(10,10)));
		p.add(contactPane);

		JEditorPane ft = new JEditorPane();
		ft.setContentType("text/html");
		ft.setEditable(false);
		ft.setText("<center><font face=\""+GarverenGUIConstants.defaultFont.getName()+"\" size=2>"+
							GarverenGUIConstants.get("ABOUT_info")+"</center>");
		ft.setMargin(new Insets(10,10,10,10));
		// The editor takes the panel's background so the text does not show up as a white block.
		ft.setBackground(contactPane.getBackground());
		// Caret at 0 keeps the scroll pane at the start of the text.
		ft.setCaretPosition(0);

		JScrollPane sp = new JScrollPane(ft);
		// Only the 100 px height matters here; the vertical BoxLayout stretches the width.
		sp.setPreferredSize(new Dimension(20,100));

		aboutGarveren.add(p);
		aboutGarveren.add(Box.createRigidArea(new Dimension(5,5)));
		aboutGarveren.add(new Seperator(""));
		aboutGarveren.add(sp);

	}

	private void drawCopyrightPane()
	{
		JPanel cpright = new JPanel()
								{
									public Insets getInsets()
									{
										return new Insets(5,15,5,15);
									}
								};

		cpright.setLayout(new BoxLayout(cpright,BoxLayout.Y_AXIS));
		JLabel l1 = new JLabel(GarverenGUIConstants.get("ABOUT_copyright_to"));
		l1.setAlignmentX(0.5f);
		JLabel l2 = new JLabel(GarverenGUIConstants.get("ABOUT_all_rights_reserved"));
		l2.setAlignmentX(0.5f);
		cpright.add(l1);
		cpright.add(l2);
		JPanel  copyrightPane = new JPanel(new BorderLayout());
		copyrightPane.setBorder(BorderFactory.createEtchedBorder());
		copyrightPane.add(cpright,BorderLayout.CENTER);

		Box imgAndCopyrightBox = new Box(BoxLayout.X_AXIS)
										{
											public float getAlignmentX()
											{
												return 0.0f;
											}
										};

		copyrightPane.setAlignmentY(0.0f);
		JLabel icon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeicon.gif")));
		icon.setAlignmentY(0.0f);
		imgAndCopyrightBox.add(icon);
		imgAndCopyrightBox.add(Box.createRigidArea(new Dimension(10,10)));
		imgAndCopyrightBox.add(copyrightPane);

		Box apiVersionBox = new Box(BoxLayout.X_AXIS) {public float getAlignmentX() {return 0.0f; }};
		// The 20x30 rigid area indents the version label and gives its row a fixed minimum height.
		apiVersionBox.add(Box.createRigidArea(new Dimension(20,30)));
		apiVersionBox.add(new JLabel(api));

		Box guiVersionBox = new Box(BoxLayout.X_AXIS) {public float getAlignmentX() {return 0.0f; }};
		guiVersionBox.add(Box.createRigidArea(new Dimension(20,30)));
		guiVersionBox.add(new JLabel(gui+"hgui_73"+" ("+GarverenGUIConstants.getImplementationVersion()+")"));

		JPanel textPane = new JPanel(new BorderLayout());
		JEditorPane legend = new JEditorPane();
		legend.setContentType("text/html");
		legend.setEditable(false);
		legend.setText("<center><font face=\""+GarverenGUIConstants.defaultFont.getName()+"\" size=2>"+
						GarverenGUIConstants.get("ABOUT_copyright_notice")+"</center>");
		legend.setBackground(copyrightPane.getBackground());
		textPane.add(legend,BorderLayout.CENTER);
		textPane.setPreferredSize(new Dimension(300,80));
		textPane.setAlignmentX(0.0f);
		copyright.add(imgAndCopyrightBox);
		copyright.add(new Seperator(GarverenGUIConstants.get("ABOUT_api_version") + " "));
		copyright.add(apiVersionBox);
		copyright.add(new Seperator(GarverenGUIConstants.get("ABOUT_gui_version") + " "));
		copyright.add(guiVersionBox);
		// The glue takes up any spare height, which keeps the notice at the bottom of the tab.
		copyright.add(Box.createVerticalGlue());
		copyright.add(textPane);

	}

	/**
	 * Creates the third tab's panel and stacks the icon, then the user, organization and package
	 * name, each under its own separator.
	 */
	private void drawLicenseInfoPane()
	{
		licenseInfo = new JPanel()
						{
							public Insets getInsets()
							{
								return new Insets(0,10,5,15);
							}
						};

		licenseInfo.setLayout(new BoxLayout(licenseInfo,BoxLayout.Y_AXIS));
		JPanel user = new JPanel(new BorderLayout());
		user.add(new Seperator(GarverenGUIConstants.get("ABOUT_user") + " "),BorderLayout.NORTH);
		// With no constraint the label goes into BorderLayout.CENTER, below the separator.
		user.add(new JLabel(getUser()));

		JPanel computer = new JPanel(new BorderLayout());
		JLabel l2 = new JLabel(GarverenGUIConstants.get("ABOUT_copyright_to"));
		computer.add(new Seperator(GarverenGUIConstants.get("ABOUT_company") + " "),BorderLayout.NORTH);
		computer.add(new JLabel(getCompany()));
		
		JPanel licenseType = new JPanel(new BorderLayout());
		JLabel l3 = new JLabel(GarverenGUIConstants.get("ABOUT_copyright_to"));
		licenseType.add(new Seperator(GarverenGUIConstants.get("ABOUT_license_type") + " "),BorderLayout.NORTH);
		licenseType.add(new JLabel(getLicenseType()));
		
		JPanel licensePanel = new JPanel(new BorderLayout()); 
		licensePanel.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeicon.gif"))),BorderLayout.WEST);

		licenseInfo.add(licensePanel);
		licenseInfo.add(user);
		licenseInfo.add(computer);
		licenseInfo.add(licenseType);
	}


	private String getUser()
	{
		return NetworkModel.getUserName(); 
	}

	private String getCompany()
	{
		return NetworkModel.getOrganization();
	}

	private String getLicenseType()
	{
		return NetworkModel.getPackageName();
	}
}
