/*
 * A modal dialog asks for a delimited data file and a root and target column, then builds a Domain
 * from that file and learns a tree-structured network in it. Choosing a file reads the header
 * line, fills both combo boxes with the columns that contain no '#', and enables OK. OK runs
 * makeNodes, addStates and insertEdges in that order; they share the columns, nodes, states and
 * domain fields, and each one re-reads the file. If insertEdges fails it sets domain to null, so
 * no network frame is opened, and the dialog is disposed either way.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DefaultClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.LabelledDCNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TanLearningSetupPane
	extends JDialog
{
	// ------------------------------------------------------------------------
	// Constructor.
	// ------------------------------------------------------------------------

	public TanLearningSetupPane (GarverenGUIFrame frame)
	{
		// The third argument makes the dialog modal, so the owner frame stays blocked until
		// dispose is called.
		super (frame, GarverenGUIConstants.get ("TANLearning"), true);

		// The anonymous listeners below use self because inside them this refers to the listener,
		// not the dialog.
		self = this;
		this.frame = frame;

		try
		{
			// create sub panes
			TitledPanel         tp       = new TitledPanel (
				GarverenGUIConstants.get ("TANLearning_parameters_for_learning")
			);
			// Three rows of label and value pairs, filled by the adds below in the order file,
			// root, target.
			JPanel	formarea	 = new JPanel (new GridLayout (3, 2, 5, 5));
			JPanel	button_area	 = new JPanel (new GridLayout (2, 1));
			JPanel	fileButtonArea   = new JPanel (new FlowLayout (FlowLayout.CENTER, 5, 5));
			JPanel	projectButtonArea= new JPanel (new FlowLayout (FlowLayout.CENTER, 5, 5));

			helpPanel = new HelpPanel (Garveren.mainFrame);
			
			help = new JButton (GarverenGUIConstants.get ("TANLearning_help"));

			help.addActionListener
			(
				new ActionListener ()
				{
					public void actionPerformed (ActionEvent e) 
					{
						GarverenHelpConstants.ShowHTML ("pages/Manual/Algorithms/TreeAugmentedNaiveBayesAlgorithm.html");
					}
				}
			);

			formarea.add (new JLabel (GarverenGUIConstants.get ("TAN_Data_File")));
			formarea.add (fileNameLabel = new JLabel (fileName));			
			formarea.add (new JLabel (GarverenGUIConstants.get ("TAN_Root_node")));
			formarea.add (rootNodeSelector);
			formarea.add (new JLabel (GarverenGUIConstants.get ("TAN_Target_node")));
			formarea.add (targetNodeSelector);

			selectFile = new JButton (GarverenGUIConstants.get ("TANLearning_select_file"));

			selectFile.addActionListener
			(
				new ActionListener ()
				{
					public void actionPerformed(ActionEvent e)
					{
						JFileChooser fileChooser = new JFileChooser ();
						int          val         = fileChooser.showOpenDialog (self);

						if (val == JFileChooser.APPROVE_OPTION)
						{
							// If the chooser is cancelled, fileName keeps any earlier choice, so
							// that file stays selected and OK stays enabled.
							fileName = fileChooser.getSelectedFile ().getAbsolutePath ();
						}

						// Update the label and enable OK button
						fileNameLabel.setText (fileName);
						ok.setEnabled (fileName != null);

						try
						{
							if (fileName != null)
							{
								BufferedReader inf = new BufferedReader (new FileReader (fileName));
								String line = inf.readLine ();

								columns = splitLine (line);

								inf.close ();

								// The array is sized for every column and trimmed after the loop
								// to the number kept, so a header "A,#id,B" gives {A, B}.
								selectorStrings = new String [columns.length];
								int	index   = 0;

								// columns marked with '#' are not offered as root or target
								for (int i = 0 ; i < columns.length ; i++)
								{
									if (!columns [i].contains ("#"))
									{
										selectorStrings [index++] = columns [i];
									}
								}

								selectorStrings = Arrays.copyOf (selectorStrings, index);

								// Each combo box gets its own model, so the root and target
								// selections change independently.
								rootNodeSelector.setModel  (new DefaultComboBoxModel (selectorStrings));
								targetNodeSelector.setModel(new DefaultComboBoxModel (selectorStrings));
							}
						}
						catch (IOException ex)
						{
							new GarverenGUIError (ex.getMessage ());
						}
					}				
				}
			);

			ok = new JButton (GarverenGUIConstants.get ("OK_button"));

			ok.addActionListener
			(
				new ActionListener ()
				{
					public void actionPerformed(ActionEvent e)
					{
						// The order is required: makeNodes creates the domain and one node per
						// header column, addStates finds those nodes by name, and insertEdges
						// parses the cases into them.
						makeNodes ();
						addStates ();
						insertEdges ();

						if (domain != null)
						{
							showFrame ();
						}

						self.dispose ();
					}
				}
			);

			cancel = new JButton (GarverenGUIConstants.get ("cancel_button"));

			cancel.addActionListener
			(
				new ActionListener ()
				{
					public void actionPerformed (ActionEvent e)
					{
						try
						{
							// project is set only by showFrame.
							if (project != null)
							{
								project.doCloseWindow ();
							}
						}
						catch (Exception ex) {}
						
						self.dispose ();
					}
				}
			);

			ok.setEnabled (false);

			fileButtonArea.add (selectFile);
			fileButtonArea.add (help);
			projectButtonArea.add (ok);
			projectButtonArea.add (cancel);

			button_area.add (fileButtonArea);
			button_area.add (projectButtonArea);

			tp.setLayout (new BorderLayout (0, 5));
			tp.add (formarea,    BorderLayout.CENTER);
			tp.add (button_area, BorderLayout.SOUTH);

			getContentPane ().setLayout (new BorderLayout (0, 5));
			getContentPane ().add (tp, BorderLayout.CENTER);
			
			// Enter triggers file selection, because OK starts disabled until a file is chosen.
			getRootPane ().setDefaultButton (selectFile);

			// On Linux the dialog is given 10 by 30 pixels more than its preferred size.
			if (System.getProperty ("os.name").equals ("Linux"))
			{
				setSize 
				(
					(int) getPreferredSize ().getWidth () + 10, 
					(int) getPreferredSize ().getHeight () + 30
				);
			}

			setResizable (false);
		}
		catch (Exception ex)
		{
			new GarverenGUIError (ex.getMessage ());
		}
	}

	/**
	 * Points the shared help panel at a page, and sets its position only when the panel is not yet
	 * visible, so a panel the user has moved stays where it is.
	 */
	private class HelpListener 
		implements ActionListener 
	{
		String helpPage = null;

		//--------------------------------------------------------------
		/// Constructor
		/// \param helpPage name of help page to display
		//--------------------------------------------------------------
		public HelpListener (String helpPage) 
		{
			this.helpPage = helpPage;
		}

		//--------------------------------------------------------------
		/// Shows the help panel.
		//--------------------------------------------------------------
		public void actionPerformed (ActionEvent e) 
		{
			helpPanel.setHelpPage (helpPage);

			if (!helpPanel.isVisible ()) 
			{
				helpPanel.setLocation (50, 50);
				helpPanel.setVisible (true);
			}
		}
	}

	private static String getRootName (String str)
	{
		int dot;

		// Strips only a ".dat" extension: "/x/data.dat" becomes "/x/data", while "/x/data.csv" and
		// ".dat" are returned unchanged.
		return ((((dot = str.lastIndexOf (".")) > 0) && (str.substring (dot + 1).equals ("dat"))) ? str.substring (0, dot) : str);
	}
	
	private void makeNodes ()
	{
		try
		{
			// Columns without '#' are laid out four to a row: after nodes at x 150, 300, 450 and
			// 600, x resets and the fifth node lands at (150, 170).
			double x = 150;
			double y = 100;

			BufferedReader inf = new BufferedReader (new FileReader (fileName));
			String line = inf.readLine ();

			columns = splitLine (line);

			inf.close ();

			domain = new Domain ();

			for (int i = 0 ; i < columns.length ; i++)
			{
				final LabelledDCNode node = new LabelledDCNode (domain);

				node.setName (columns [i]);
				node.setPosition (new Point2D.Double (x, y));

				// A '#' column still gets a node, but x does not advance, so it shares its
				// position with the next node.
				if (!columns [i].contains ("#"))
				{
					if (x >= 600)
					{
						x = 0;
						y += 70;
					}

					x += 150;
				}
			}
		}
		catch (Exception e)
		{
			new GarverenGUIError (e.getMessage ());

			try
			{
				if (project != null)
				{
					project.doCloseWindow ();
				}
			}
			catch (Exception f)
			{
				new GarverenGUIError (f);
			}
		}
	}
	
	private void addStates ()
	{
		try
		{
			BufferedReader inf = new BufferedReader (new FileReader (fileName));
			// Keeps the header's first column before columns is overwritten, for the '#' check
			// below.
			String first = columns [0];
			try
			{
			
			// Clearing keeps states.get(i) aligned with nodes.get(i), that is, with header column
			// i.
			nodes.clear ();
			states.clear ();

			String line = inf.readLine ();
			columns = splitLine (line);
			for (String s : columns)
			{
				nodes.add (s);
				states.add (new ArrayList ());
			}

			// collect the distinct quoted values of each column as its states
			while ((line = inf.readLine ()) != null)
			{
				if (line.isEmpty ())
				{
					continue;
				}
				columns = splitLine (line);
				
				for (int i = 0; i < columns.length; i++)
				{
					// Only quoted values count as states, and each is added once, in order of
					// first appearance; "\"yes\"", "\"no\"", "\"yes\"" gives two states.
					if (!states.get(i).contains(columns[i]) && columns[i].contains("\""))
					{
						states.get(i).add(columns[i]);
					}
				}
								
			}

			inf.close ();
			
			}
			finally
			{
				inf.close ();
			}

			// Only a leading '#' column is dropped here; '#' columns elsewhere keep their entries.
			if (first.contains ("#"))
			{
				nodes.remove (0);
				states.remove (0);
			}
			
			// strip the surrounding quotes
			for (List<String> l : states)
			{
				for (String s : l)
				{
					// set replaces an element without changing the list's size, so the loop can go
					// on; the values are distinct, so indexOf finds the right slot: "\"yes\""
					// becomes "yes".
					l.set (l.indexOf (s), s.substring (1, s.length () - 1));
				}
			}

			for (int j = 0; j < nodes.size (); j++)
			{
				LabelledDCNode node = (LabelledDCNode) domain.getNodeByName (nodes.get (j));
				
				List<String> list = states.get (j);
            // The node gets one state per distinct value, labelled in order of first appearance.
            node.setNumberOfStates (list.size ());
				
				for (int k = 0; k < node.getNumberOfStates (); k++)
				{
					node.setStateLabel (k, list.get (k));
				}
				
			}
		}
		catch (Exception e)
		{
			new GarverenGUIError (e.getMessage ());

			try
			{
				if (project != null)
				{
					project.doCloseWindow ();
				}
			}
			catch (Exception f)
			{
				new GarverenGUIError (f);
			}
		}		
	}
	
	private void insertEdges ()
	{
		try
		{
			// The cases are parsed before the two nodes are looked up by the names chosen in the
			// combo boxes; on any exception domain is set to null, so OK skips showFrame.
			domain.parseCases (fileName, new DefaultClassParseListener ());
			rootNode = domain.getNodeByName ((String)rootNodeSelector.getSelectedItem ());
			targetNode = domain.getNodeByName ((String)targetNodeSelector.getSelectedItem ());
			domain.learnChowLiuTree (rootNode, targetNode);
		}
		catch (Exception e)
		{
			new GarverenGUIError (e.getMessage ());
			domain = null;
		}
	}
	
	private void showFrame ()
	{
		// The network's class name is the file path without ".dat", passed through legalize.
		className = NetworkNamingPane.legalize (getRootName (fileName));

		project = new GarverenNetworkFrame (className, domain);
		
		frame.createNetworkFrame (project);
	}
	
	/**
	 * The delimiter is chosen by precedence: comma, then semicolon, then space, so "a;b c" splits
	 * on ';' into "a" and "b c". With none of these, an error is shown and null is returned.
	 */
	private String [] splitLine (String line)
	{
		if (line.contains (","))
		{
			return line.split (",");
		}
		else if (line.contains (";"))
		{
			return line.split (";");
		}
		else if (line.contains (" "))
		{
			return line.split (" ");
		}
		else
		{
			new GarverenGUIError ("Cannot process data file");
			return null;
		}		
	}

	// ------------------------------------------------------------------------
	// Internal.
	// ------------------------------------------------------------------------
	
	String fileName = null;

	String   className;

	String []selectorStrings, columns;

	List<String>       nodes  = new ArrayList<String>();
	List<List<String>> states = new ArrayList<List<String>>();

	// Reference to this JDialog
	TanLearningSetupPane self;
	
	// The label used to list the chosen file name
	JLabel fileNameLabel;

	HelpPanel helpPanel;
	
	// The "OK" button
	JButton ok;

	// The "Cancel" button
	JButton cancel;

	// The "Help" button
	JButton help;

	// The button to select a file
	JButton selectFile;
	
	GarverenNetworkFrame project = null;
	
	Domain domain;

	GarverenGUIFrame frame;
	
	COM.garveren.HAPI.Node rootNode, targetNode;
	
	// The ComboBoxes for selecting root and target nodes
	final JComboBox rootNodeSelector   = new JComboBox ();
	final JComboBox targetNodeSelector = new JComboBox ();
}
