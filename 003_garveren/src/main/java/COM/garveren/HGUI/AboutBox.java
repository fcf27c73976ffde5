package COM.garveren.HGUI;

import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Component;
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
 * This class represents the 'About' box in the Garveren GUI.
 */


public class AboutBox extends JDialog {
	JTabbedPane pane;
	JPanel aboutGarveren,copyright, licenseInfo;
	JButton ok, licenseAgreement;
	/**
	 * Set once in the constructor before drawCopyrightPane runs, which is the method that places
	 * both strings in labels.
	 */
	String api;
	String gui;
	/**
	 * Holds this dialog so that the anonymous OK listener can dispose it.
	 */
	AboutBox self;

	/**
	 * The end year comes from COMPILE_YEAR(), evaluated by the field initializer once for each
	 * dialog instance.
	 */
	private final String ABOUT_copyright_to =
 "Copyright (c) 1995-"+GarverenGUIConstants.COMPILE_YEAR()+" Example Software Ltd";

	public AboutBox()
	{
		// The third argument makes the dialog modal, so while it is shown it blocks input to the
		// main frame that owns it.
		super(Garveren.mainFrame, GarverenGUIConstants.get("ABOUT"), true);

		self = this;

		// Joins the localized prefix with the native, Java and root identifiers, separated by " /
		// ".
		api = GarverenGUIConstants.get("str_api_")+NetworkModel.getNativeID()+
		" / "+NetworkModel.getJavaID()+" / "+NetworkModel.getROOTID();
		// Joins the prefix, a fixed release string, the update target version, the implementation
		// version in parentheses and the revision from getSubversionInfo, separated by ", ".
		gui = GarverenGUIConstants.get("str_gui_")+"8.4"+", "+GarverenGUIConstants.UPDATE_TARGETVERSION()+
				" ("+GarverenGUIConstants.getImplementationVersion()+")"+", "+
				GarverenGUIConstants.getSubversionInfo("Revision:");


		pane = new javax.swing.JTabbedPane();
		// Overriding getInsets gives a fixed padding of 5 at top and bottom and 10 at left and
		// right, which the BoxLayout applies.
		aboutGarveren = new JPanel()
						 {
							 public Insets getInsets()
							 {
								 return new Insets(5,10,5,10);
							 }
						 };
		aboutGarveren.setLayout(new BoxLayout(aboutGarveren, BoxLayout.Y_AXIS));

		copyright = new JPanel()
						{
							public Insets getInsets()
							{
								return new Insets(5,5,5,5);
							}
						};
		copyright.setLayout(new BoxLayout(copyright, BoxLayout.Y_AXIS));

		// The order matters: the first two calls add into the panels created above, and
		// drawLicenseInfoPane creates licenseInfo, which must exist before it is added as a tab.
		drawAboutPane();
		drawCopyrightPane();
		drawLicenseInfoPane();

		pane.add(aboutGarveren, GarverenGUIConstants.get("ABOUT_about_garveren"));
		pane.add(copyright, GarverenGUIConstants.get("ABOUT_version_and_copyright"));
		pane.add(licenseInfo, GarverenGUIConstants.get("ABOUT_license_info"));

		Box box = new Box(BoxLayout.X_AXIS);
		// The leading glue pushes both buttons to the right edge.
		box.add(Box.createHorizontalGlue());

		licenseAgreement = new javax.swing.JButton(GarverenGUIConstants.get("str_license_agreement"));
		licenseAgreement.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent e) {
                                                // A new license terms window is created on each
                                                // press and centered on the main frame before it is
                                                // shown.
                                                LicenseTerms lt=new LicenseTerms(false);
                                                lt.getSize(); 
                                                Garveren.mainFrame.centerComponent(lt); // center active window
                                                lt.setVisible(true);
					}
				}
				);
		box.add(licenseAgreement);

		ok = new javax.swing.JButton(GarverenGUIConstants.get("ABOUT_ok"));
		ok.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					self.dispose();
				}
			}

		);
		box.add(ok);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(0, 5));
		contentPane.add(pane, BorderLayout.CENTER);
		contentPane.add(box, BorderLayout.SOUTH);


		setResizable(false);

		// On Linux only, the non-resizable dialog is enlarged to 10 pixels wider and 30 pixels
		// taller than its preferred size.
		if (System.getProperty("os.name").equals("Linux"))
			setSize((int)getPreferredSize().getWidth()+10,
					(int)getPreferredSize().getHeight()+30);

       // Pressing Enter triggers OK, which disposes the dialog.
       getRootPane().setDefaultButton(ok);
       GarverenGUIUtils.centerComponent(Garveren.mainFrame,this);

	}

	private void drawAboutPane()
	{
		// Each contact address gets one row whose right half holds two contact-info entries, so
		// ABOUT_contact_info must have at least twice as many entries as ABOUT_contact_address;
		// otherwise the indexing below throws ArrayIndexOutOfBoundsException.
		JLabel[] labels = new JLabel[GarverenGUIConstants.ABOUT_contact_address.length];
		JLabel[] labels1 = new JLabel[GarverenGUIConstants.ABOUT_contact_info.length];
		Box[] boxs = new Box[GarverenGUIConstants.ABOUT_contact_address.length];
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		for (int i=0; i<GarverenGUIConstants.ABOUT_contact_info.length; i++)
			labels1[i] = new JLabel(GarverenGUIConstants.ABOUT_contact_info[i]);

		for (int i=0; i<GarverenGUIConstants.ABOUT_contact_address.length; i++)
		{
			JPanel panel1 = new JPanel(new GridLayout(1,2));

			labels[i]=new JLabel(GarverenGUIConstants.ABOUT_contact_address[i]);
			boxs[i]=new Box(BoxLayout.X_AXIS);
			// Row i uses info entries 2i and 2i+1 with glue between them; for example, row 1 shows
			// entries 2 and 3 pushed to opposite ends.
			boxs[i].add(labels1[i*2]); boxs[i].add(Box.createHorizontalGlue());
			boxs[i].add(labels1[i*2+1]);
			panel1.add(labels[i]); panel1.add(boxs[i]);
			panel.add(panel1);
		}

		JPanel panel1 = new JPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
		JLabel label = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeicon" +
									  ".gif")));
		// The icon and the text column both align to the top, so the text starts level with the
		// top edge of the icon.
		label.setAlignmentY(Component.TOP_ALIGNMENT);
		panel.setAlignmentY(Component.TOP_ALIGNMENT);
		panel1.add(label);
		panel1.add(Box.createRigidArea(new Dimension(10,10)));
		panel1.add(panel);



		JEditorPane pane = new javax.swing.JEditorPane();
		pane.setContentType("text/html");
		pane.setEditable(false);
		pane.setText("<center><font face=\""+GarverenGUIConstants.defaultFont.getName()+
				"\" size=2>"+GarverenGUIConstants.get("ABOUT_info")+"</center>");
		pane.setMargin(new Insets(10,10,10,10));
		// Gives the read-only editor the panel's background so the text does not sit on a
		// differently colored field.
		pane.setBackground(panel.getBackground());
		// With the caret at 0, the scroll pane shows the start of the text.
		pane.setCaretPosition(0);
		JScrollPane pane1 = new JScrollPane(pane);
		// The 20 by 100 preferred size keeps the scroll pane from asking for the full height of
		// the text, so the text scrolls instead.
		pane1.setPreferredSize(new Dimension(20,100));


		aboutGarveren.add(panel1);
		aboutGarveren.add(Box.createRigidArea(new Dimension(5,5)));
		aboutGarveren.add(new Seperator(""));
		aboutGarveren.add(pane1);
	}

	private void drawCopyrightPane()
	{
		JPanel panel =  new JPanel()
						{
							public Insets getInsets()
							{
								return new Insets(5,15,5,15);
							}
						};
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JLabel label = new JLabel(ABOUT_copyright_to);
		label.setAlignmentX(0.5f);

		JLabel label1 = new JLabel(GarverenGUIConstants.get("ABOUT_all_rights_reserved"));
		label1.setAlignmentX(0.5f);

		panel.add(label);
		panel.add(label1);


		JPanel panel1 = new JPanel(new BorderLayout());
		panel1.setBorder(BorderFactory.createEtchedBorder());
		panel1.add(panel, BorderLayout.CENTER);

		Box box = new Box(BoxLayout.X_AXIS)
				  {
					  public float getAlignmentX()
					  {
						  return 0.0f;
					  }
				  };
		panel1.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel label2 = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeicon" +
				  ".gif")));
		label2.setAlignmentY(Component.TOP_ALIGNMENT);
		box.add(label2);
		box.add(Box.createRigidArea(new Dimension(10,10)));
		box.add(panel1);

		Box box1 = new Box(BoxLayout.X_AXIS)
				   {
					   public float getAlignmentX()
					   {
						   return 0.0f;
					   }
				   };
		// The rigid area indents the version text by 20 pixels and gives the row a height of at
		// least 30.
		box1.add(Box.createRigidArea(new Dimension(20,30)));
		JLabel label3 = new JLabel(api);
		box1.add(label3);

		Box box2 = new Box(BoxLayout.X_AXIS)
				   {
					   public float getAlignmentX()
					   {
						   return 0.0f;
					   }
				   };
		box2.add(Box.createRigidArea(new Dimension(20,30)));
		JLabel label4 = new JLabel(gui);
		box2.add(label4);

                JPanel panel2 = new JPanel(new BorderLayout());
                JEditorPane pane = new JEditorPane();
                pane.setContentType("text/html");
                pane.setEditable(false);
                pane.setText("<center><font face=\""+GarverenGUIConstants.defaultFont.getName()+
                        "\" size=2>"+GarverenGUIConstants.get("ABOUT_copyright_notice")+"</center>");
                pane.setBackground(panel1.getBackground());
                panel2.add(pane, BorderLayout.CENTER);
                panel2.setPreferredSize(new Dimension(300,80));
                panel2.setAlignmentX(Component.LEFT_ALIGNMENT);

		copyright.add(box);
		copyright.add(new Seperator(GarverenGUIConstants.get("ABOUT_api_version")+" "));
		copyright.add(box1);
		copyright.add(new Seperator(GarverenGUIConstants.get("ABOUT_gui_version")+" "));
		copyright.add(box2);

                copyright.add(Box.createVerticalGlue());
                copyright.add(panel2);

	}


	/**
	 * Creates licenseInfo itself instead of filling a panel made by the constructor; the user,
	 * company and license type each sit under their own labelled Seperator.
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
		licenseInfo.setLayout(new BoxLayout(licenseInfo, BoxLayout.Y_AXIS));

		JPanel panel =	new JPanel(new BorderLayout());
		panel.add(new Seperator(GarverenGUIConstants.get("ABOUT_user")+" "),
				  BorderLayout.NORTH);
		panel.add(new JLabel(getUser()));

		JPanel panel1 =	new JPanel(new BorderLayout());
		new JLabel(ABOUT_copyright_to);
		panel1.add(new Seperator(GarverenGUIConstants.get("ABOUT_company")+" "),
				   BorderLayout.NORTH);
		panel1.add(new JLabel(getCompany()));

		JPanel panel2 =	new JPanel(new BorderLayout());
		new JLabel(ABOUT_copyright_to);
		panel2.add(new Seperator(GarverenGUIConstants.get("ABOUT_license_type")+" "),
				   BorderLayout.NORTH);
		panel2.add(new JLabel(getLicenseType()));


		JPanel panel3 = new JPanel(new BorderLayout());
		panel3.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeicon" +
				   ".gif"))), BorderLayout.WEST);

		licenseInfo.add(panel3);
		licenseInfo.add(panel);
		licenseInfo.add(panel1);
		licenseInfo.add(panel2);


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
		// The license type shown is the package name that NetworkModel reports.
		return NetworkModel.getPackageName();
	}



}
