package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Dialog for renaming a network. Legal names begin with a letter and
  * contain only letters, digits and '_'. */

public class NetworkNamingPane extends JDialog
{

	/**
	 * Inside the anonymous listeners below, "this" is the listener, so they reach the dialog
	 * through this field.
	 */
	private NetworkNamingPane self = this;
	private PastingTextField nameField;

	private COM.garveren.HAPI.Class home;
	private GarverenNetworkFrame project;
	private String oldName;

	protected static final int LEGAL_NAME = 0;
	protected static final int ILLEGAL_NAME_SYNTAX = 1;
	protected static final int ILLEGAL_NAME_EXTENSION = 2;
	protected static final int ILLEGAL_NAME_EXISTS = 3;
	protected static final int ILLEGAL_NODE_NAME = 4;

	private static final String V57_EXT = "_v57";

	public NetworkNamingPane (GarverenNetworkFrame project)
	{
		super (Garveren.mainFrame, GarverenGUIConstants.get ("NETWORK_NAMING_PANE_TITLE"), true);
		this.project = project;
		this.home = project.getNetworkPanel().getHomeClass();

		try 
		{

			TitledPanel titledPanel = new TitledPanel (GarverenGUIConstants.get ("NETWORK_RENAMING"));

			// Label and text field for the network name
			JPanel namePanel = new JPanel (new GridLayout (1,2,5,5));

			oldName = project.getShortFileName();
			
			nameField = new PastingTextField (oldName);
			nameField.setHorizontalAlignment (JTextField.LEFT);

			nameField.setBackground (Color.white);
        	namePanel.add (new JLabel (GarverenGUIConstants.get ("NETWORK_NAME_LABEL")));
        	namePanel.add (nameField);

			JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.CENTER, 5, 5));
        	JButton okButton = new JButton (GarverenGUIConstants.get ("OK_button"));
        	okButton.addActionListener (new ActionListener ()
			{
            		public void actionPerformed (ActionEvent evt)
				{

					String netName = nameField.getText();
					
					// Passing the frame makes the existence check skip this network, so keeping
					// its own name is not reported as taken.
					int nameStatus = nameStatus (netName, project.getFileType(), project);

					if (nameStatus == LEGAL_NAME) 
					{
						// An unchanged name only clears the status bar and does not mark the
						// network as unsaved.
						if (oldName.equals(netName)) // unchanged name
							self.project.guiFrame.statusBar.clear();
						else 
						{
							// If setModelName throws, the error box appears first and the dialog
							// still closes after it.
							try 
							{
								self.project.setModelName(netName);
								self.project.isSaved (false);
								self.project.getNetworkPanel().containsUnsavedChanges(true);
								self.project.guiFrame.statusBar.write(GarverenGUIConstants.get("NETWORK_RENAMING_RENAMED"));
							}
							catch (Exception e) { illegalName(self, ILLEGAL_NAME_EXISTS); }
						}
						self.dispose();
					}
					else
					{
						// Returning without dispose keeps the dialog open so the name can be
						// edited.
						illegalName (self, nameStatus);
						return;
					}

				}
			});

        	JButton cancelButton = new JButton (GarverenGUIConstants.get ("cancel_button"));
        	cancelButton.addActionListener (
			new ActionListener ()
			{
            		public void actionPerformed (ActionEvent evt)
				{ 
					self.project.guiFrame.statusBar.clear();
					self.dispose(); 
				}
			});

			// Pressing Enter runs the same validation as clicking OK.
			getRootPane().setDefaultButton (okButton);

        	buttonPanel.add (okButton);
        	buttonPanel.add (cancelButton);

        	titledPanel.setLayout (new BorderLayout (0,5));
        	titledPanel.add (namePanel, BorderLayout.CENTER);
        	titledPanel.add (buttonPanel, BorderLayout.SOUTH);

			/* Connect the various pieces together */
			getContentPane().setLayout (new BorderLayout (0,5));
			getContentPane().add (titledPanel, BorderLayout.CENTER);

			String osName = System.getProperty("os.name");
			// Only on Linux is the size set here, to the preferred size plus 10 px of width and 30
			// px of height.
			if (osName.equals("Linux"))
			{
				setSize ((int)getPreferredSize().getWidth() + 10, (int)getPreferredSize().getHeight() + 30);
			}
			setResizable (false);

		} catch (Exception e) { showError (GarverenGUIConstants.get ("str_unexpected_error_lb")+e.getMessage()); }
	}


	/**
	 * Returns LEGAL_NAME or one of the ILLEGAL_* codes. A null project or file type 1, 4, 5 or 12
	 * accepts any non-empty name without further checks. For other types a trailing ".ext" must
	 * suit the file type: with type 0, "Asia.net" checks "Asia", but "Asia.txt" gives
	 * ILLEGAL_NAME_EXTENSION. With types other than 0 or 3, any name containing a dot after the
	 * first character fails here. A leading dot (index 0) is not an extension, so ".net" fails the
	 * syntax test. A taken name reports EXISTS even if its syntax is also bad.
	 */
	protected static int nameStatus (String newName, int fileType, GarverenNetworkFrame project)
	{
		if (newName == null || newName.isEmpty())
			return (ILLEGAL_NAME_SYNTAX);
		
		if (project == null || fileType == 4 || fileType == 5 
			|| fileType == 12 || fileType == 1)
			return (LEGAL_NAME); // No name used
		
		int i = 0;
		boolean hasSpecialExtension = (fileType != -1);
		if (hasSpecialExtension)
		{
			// Split the name into a name and an extension
			i = newName.lastIndexOf('.');
			
			// Test the extension. If no extension, just use the name as the entire file name.
			if ((i > 0) && !legalExtension (newName.substring (i + 1), fileType))
				return (ILLEGAL_NAME_EXTENSION); // 2
		}
		
		// This is the name itself, without any legal extension.
		String name = (hasSpecialExtension && (i > 0)) ? newName.substring (0, i) : newName;
		if (nameExists (name, project)) 
			return (ILLEGAL_NAME_EXISTS); // 3
		
		return (nameIsLegal(name) ? LEGAL_NAME : ILLEGAL_NAME_SYNTAX); // 0 : 1
	}

	
	/**
	 * A null project falls back to all open frames. Frame x and frames without a panel are
	 * skipped. Matching is case-sensitive. An exception while reading a frame is reported and
	 * counts as no match.
	 */
	private static boolean nameExists (String newName, GarverenNetworkFrame x, GarverenProject project)
	{
		if (project == null) return nameExists (newName, x);
		
		GarverenNetworkFrame [] frames = project.getNetworkFrames().toArray(new GarverenNetworkFrame[0]);

		for (int i = 0; i < frames.length; i++)
		{
			if ((x != null) && frames[i].equals(x))
				continue;
			if (frames[i].getNetworkPanel() == null)
				continue;

			try 
			{
				if (frames[i].getNetworkPanel() instanceof PronelPanel)
				{
					if (frames[i].getNetName().equals(newName))
						return true;
				}
				else if ((frames[i].getNetworkPanel().getHomeClass() != null) && 
						 (frames[i].getNetworkPanel().getHomeClass().getName().equals(newName)))
							return true;

			} catch (Exception e) { new GarverenGUIError (e); }
		}

		return false;
	}

	// Check if a Network name already exists
	private static boolean nameExists (String newName, GarverenNetworkFrame x)
	{
		GarverenNetworkFrame [] frames = GarverenGUIFrame.getNetworkFrames().toArray(new GarverenNetworkFrame[0]);

		for (int i = 0; i < frames.length; i++)
		{
			if ((x != null) && frames[i].equals(x))
				continue;
			if (frames[i].getNetworkPanel() == null)
				continue;

			try 
			{
				if (frames[i].getNetworkPanel() instanceof PronelPanel)
				{
					if (frames[i].getNetName().equals(newName))
						return true;
				}
				else if ((frames[i].getNetworkPanel().getHomeClass() != null) && 
						 (frames[i].getNetworkPanel().getHomeClass().getName().equals(newName)))
							return true;

			} catch (Exception e) { new GarverenGUIError (e); }
		}

		return false;
	}

	// Check if a name is legal
	protected static boolean nameIsLegal (String name)
	{
		// An empty name counts as legal here; nameStatus rejects empty names before calling this.
		boolean ret = true;
		char [] x  = name.toCharArray();
		for (int i = 0; i < name.length ();i++)
		{
			ret = legalChar (x [i], i == 0);
			if (!ret) return false;
		}
		return ret;
	}
	
	/* Make a name legal. Used via the method below */
	protected static String legalize (String what)
	{
		// With no frame and no project, uniqueness is checked against every open frame.
		return legalize (what, false, null, false, null);
	}

	/* Make a name legal. Used via the method below */
	protected static String legalize (String what, boolean isPre60, GarverenProject project)
	{
		return legalize (what, false, null, isPre60, project);
	}

	/* Make a name legal. Used via the method below */
	protected static String legalize (String what, GarverenNetworkFrame frm)
	{
		// frm must not be null. It is left out of the uniqueness check, so a network may keep its
		// own name.
		boolean isPre60 = frm.isPre60();
		return legalize (what, false, frm, isPre60, null);
	}

	/* Actually make a name legal: strip a legal extension, prefix "N" if the
	   first character is not a letter, replace other illegal characters by
	   underscores and, unless skipUniqueness is set, append a number until
	   the name is not already used. */
	private static String legalize (String what, boolean skipUniqueness, GarverenNetworkFrame frm, 
		boolean isPre60, GarverenProject project)
	{
		// The extension stripped is any one legal for type 0 (oobn, net or hkb). The blank case
		// ignores frm and project and checks all frames. Example: "2nd net.oobn" becomes "2nd
		// net", then "N2nd net", then "N2nd_net". If that is taken, "N2nd_net_2", "N2nd_net_3" and
		// so on are tried.
		String addedExt = "";
		
		if ((what == null) || (what.trim().length() == 0))
		{
			// Set the default name to N1. Continue to add 1 to the last N 
			// until the name does not already exist
			int n = 2;
			String newName = "N1";
			while (nameExists (newName, null))
			{
				newName = "N" + n;
				n++;
			}
			return newName + addedExt;
		}
			
		int i = what.lastIndexOf ('.');

		/* If there is a legal extension, strip it! */
		if ((i > 0) && legalExtension (what.substring (i + 1), 0))
			what = what.substring (0, i);

		// The name must begin with a letter
		if (!legalChar (what.charAt (0), true))
			what = "N" + what;

		/* Replace every illegal character after the first by an underscore */
		char [] okMess = what.toCharArray();
		// Position 0 already holds a letter, so the loop starts at 1. Only ASCII letters pass, so
		// accented letters become '_'.
		for (int m = 1; m < what.length(); m++)
		{
			if (!legalChar (okMess[m], m == 0))
				okMess[m] = '_';
		}
		
		 // Append a number until the name is unique
        String t = new String(okMess);
        if (!skipUniqueness)
        {
            int n = 2;
            while (nameExists (t, frm, project))
            {
                // Rebuilt from okMess each round, so suffixes replace each other ("_3", not
                // "_2_3").
                t = new String(okMess);
                t += "_" + n;
                n++;
            }
        }
		return t + addedExt;
	}

	
	/* Check if an extension is legal, depending on the model type */
	private static boolean legalExtension (String ext, int modelType)
	{
		if (((modelType == 0) && 
			(ext.equals("oobn") || ext.equals("net") || ext.equals("hkb"))) ||
			((modelType == 3) && 
			(ext.equals("oobn") || ext.equals("net"))) ||
			(modelType == 4 && ext.equals("net")) ||
			(modelType == 5 && ext.equals("hkb")))
			return true;
		else
			return false;
	}

	/* Check if a character is legal in a name. The first position allows only
	   letters; later positions also allow digits and underscores. */
	private static boolean legalChar (char x, boolean firstPos)
	{
		// Only ASCII ranges count; other Unicode letters and digits are illegal.
		if (firstPos)
			return (((x >= 'A') && (x <= 'Z')) || ((x >= 'a') && (x <=  'z')));
		else			
			return (((x >= '0') && (x <= '9')) || ((x >= 'A') && (x <= 'Z')) ||
			((x >= 'a') && (x <=  'z')) || (x == '_'));
	}

	protected static void illegalName (Component parent, int status)
	{
		String errorDesc = null;
		// Any status without a message of its own shows the internal-error text.
		if (status == ILLEGAL_NAME_SYNTAX)
			errorDesc = GarverenGUIConstants.get ("NETWORK_NAME_ILLEGAL_SYNTAX_DESC");
		else if (status == ILLEGAL_NAME_EXTENSION)
			errorDesc = GarverenGUIConstants.get ("NETWORK_NAME_ILLEGAL_EXT_DESC");
		else if (status == ILLEGAL_NAME_EXISTS)
			errorDesc = GarverenGUIConstants.get ("NETWORK_NAME_ILLEGAL_EXISTS_DESC");
		else if (status == ILLEGAL_NODE_NAME)
			errorDesc = GarverenGUIConstants.get ("NODE_NAME_ILLEGAL_SYNTAX_DESC");
		else errorDesc = GarverenGUIConstants.get ("str_internal_error_unkown_status");
		new JOptionPane();
		JOptionPane.showMessageDialog (parent, errorDesc,
					   GarverenGUIConstants.get ("NETWORK_NAMING_ERROR"),
					   JOptionPane.ERROR_MESSAGE);
	}

	private void showError (String message)
	{
		new JOptionPane();
		JOptionPane.showMessageDialog (this, message, GarverenGUIConstants.get ("NETWORK_NAMING_ERROR"),
							   JOptionPane.ERROR_MESSAGE);
	}

}
