/*
 * Runs a modal wizard that sorts files into three ordered groups (node definitions, parent lists
 * and tables) and builds a Domain from them. Files enter a shared pool through a chooser. They
 * move between the pool and the three group lists with per-list << and >> buttons or by
 * suffix-based auto-arrange, and clicking any list previews the file's first 200 lines. The import
 * button copies the groups into lists that performImport consumes one file per Swing timer tick,
 * while a modal progress dialog blocks the caller. A populated domain is laid out and opened in a
 * new network frame; a cancelled or failed import deletes the domain and leaves the wizard open
 * with its lists intact.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.ParseListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SASImporter extends JDialog {

	/**
	 * availableFiles is the pool that every file enters first; the other three hold files assigned
	 * to one kind. Moves add to one model and remove from the other, so a file normally sits in
	 * just one place.
	 */
	private DefaultListModel nodeDefinitions=new DefaultListModel(), networkStructure=new DefaultListModel(), tables=new DefaultListModel(), availableFiles=new DefaultListModel();
	private JTextArea previewArea; // Text area for preview
	private File curPreview=null; // Currently shown preview
	private HelpPanel helpPanel;

	public SASImporter() {
		super(Garveren.mainFrame,GarverenGUIConstants.get("SAS_Tables_Import_Wizard"),true);
		add(constructMainPanel());
		setSize(700,600);
		GarverenGUIUtils.centerComponent(Garveren.mainFrame,this);
		// helpPanel is assigned after the main panel is built, which works because the help
		// button's listener reads the field only when clicked.
		helpPanel=new HelpPanel(this);
	}

	private JPanel constructMainPanel() {
		JPanel mainPanel=new JPanel(new BorderLayout());

		// Construct lists panel
		JPanel listsPanel=new JPanel();  // Container for the three lists of selected files
		listsPanel.setLayout(new BoxLayout(listsPanel,BoxLayout.Y_AXIS));
		previewArea=new JTextArea();
		previewArea.setFont(GarverenGUIConstants.defaultFont);
		previewArea.setEditable(false);
		JPanel previewPanel=new JPanel(new BorderLayout());
		JScrollPane previewPane=new JScrollPane(previewArea);
		previewPane.setPreferredSize(new Dimension(200,200));
		previewPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SAS_File_Preview")));
		previewPanel.add(previewPane,BorderLayout.CENTER);
		mainPanel.add(previewPanel,BorderLayout.SOUTH);
		JPanel helpButtonPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton helpButton=new JButton(GarverenGUIConstants.get("help_button"));
		helpButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					helpPanel.setHelpPage("help/ImportFromTables.html");
					if (!helpPanel.isVisible()) {
						// Find best location for showing the helpPanel
						int x=getX()-helpPanel.getWidth();
						if (x<5) { // This location is off-screen, try in the right side
							x=getX()+getWidth();
							// Example: dialog at x=100 and 700 wide, help panel 300 wide, screen
							// 1024 wide; 100-300=-200 is under 5, so try 100+700=800; 800+300=1100
							// exceeds 1019, so the panel falls back to x=5.
							if (x+helpPanel.getWidth()>Toolkit.getDefaultToolkit().getScreenSize().width-5) {
								x=5;
							}
						}
						helpPanel.setLocation(x,getY());
						helpPanel.setVisible(true);
					}
				}
			}
								);
		helpButtonPanel.add(helpButton);
		previewPanel.add(helpButtonPanel,BorderLayout.SOUTH);
		// Shared by all four lists; a click previews even when the selection does not change,
		// which the selection listener alone would miss.
		MouseAdapter mouseListener=new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				JList list=(JList)evt.getSource();
				int index=list.locationToIndex(evt.getPoint());
				if (index<0)
					return; // Clicked on an empty list
				// The cast works for any of the four lists because each is backed by a
				// DefaultListModel holding File objects.
				File clicked=(File)((DefaultListModel)list.getModel()).getElementAt(index);
				previewFile(clicked,200);
			}
		};
		ListSelectionListener selectionListener=new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				JList list=(JList)e.getSource();
				int[] selectedIndices=list.getSelectedIndices();
				// Multi-selections give no preview, since only one file can be shown at a time.
				if (selectedIndices.length!=1)
					return;
				File selected=(File)((DefaultListModel)list.getModel()).getElementAt(selectedIndices[0]);
				previewFile(selected,200);
			}
		};
		// The pool list is final because the remove button captures it, and it is handed to every
		// createFileList call as the source that << takes from and >> returns to.
		final JList fileSelector=new JList(availableFiles);
		fileSelector.addMouseListener(mouseListener);
		fileSelector.addListSelectionListener(selectionListener);
		JList l=new JList(nodeDefinitions);
		l.addMouseListener(mouseListener);
		l.addListSelectionListener(selectionListener);
		listsPanel.add(createFileList(GarverenGUIConstants.get("SAS_Node_definitions_nodes"),l,fileSelector,true));
		l=new JList(networkStructure);
		l.addMouseListener(mouseListener);
		l.addListSelectionListener(selectionListener);
		listsPanel.add(createFileList(GarverenGUIConstants.get("SAS_Network_structure_parents"),l,fileSelector,true));
		l=new JList(tables);
		l.addMouseListener(mouseListener);
		l.addListSelectionListener(selectionListener);
		listsPanel.add(createFileList(GarverenGUIConstants.get("SAS_Tables_table"),l,fileSelector,true));
		mainPanel.add(listsPanel,BorderLayout.CENTER);

		// Construct picker/nuller panel on right side
		final JPanel availablePanel=new JPanel(new BorderLayout());
		final Dimension buttonSize=new Dimension(120,30);
		availablePanel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SAS_Available_Files")));
		availablePanel.add(new JScrollPane(fileSelector),BorderLayout.CENTER);
		// Two rows of three cells: browse, remove and an empty filler on top, then auto-arrange,
		// reset and import below.
		JPanel buttonPanel=new JPanel(new GridLayout(2,3));
		final JButton browse=new JButton(GarverenGUIConstants.get("SAS_Browse"));
		browse.setPreferredSize(buttonSize);
		browse.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chooser opens at the location remembered from the previous browse, which
					// is shared through DataMatrix with other parts of the program.
					JFileChooser fc=new JFileChooser(DataMatrix.recentDataFile);
					fc.setDialogTitle(GarverenGUIConstants.get("SAS_Select_for_import"));
					fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					fc.setMultiSelectionEnabled(true);
					if (fc.showOpenDialog(browse)==JFileChooser.APPROVE_OPTION) {
						File[] files=fc.getSelectedFiles();
						for (int i=0;i<files.length;i++) {
							// A chosen directory contributes only its direct regular files; the
							// same file can be added again if chosen twice.
							if (files[i].isDirectory()) {
								// Add all files in the directory (but not sub-directories)
								File[] dirFiles=files[i].listFiles();
								if (dirFiles!=null) {
									for (int k=0;k<dirFiles.length;k++)
										if (dirFiles[k].isFile())
											availableFiles.addElement(dirFiles[k]);
								}
							}
							else if (files[i].isFile())
								availableFiles.addElement(files[i]);
						}
						// Only the first selected entry sets the remembered location, and for a
						// directory it is the directory's parent that is kept.
						if (files.length>0)
							if (files[0].isDirectory())
								DataMatrix.recentDataFile=files[0].getParentFile();
							else
								DataMatrix.recentDataFile=files[0];
					}
				}
			}
		);
		buttonPanel.add(browse);
		JButton remove=new JButton(GarverenGUIConstants.get("SAS_Remove"));
		remove.setPreferredSize(buttonSize);
		remove.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int[] selectedIndices=fileSelector.getSelectedIndices();
					if (selectedIndices.length==0)
						return;
					// Removing from the highest index down keeps the remaining indexes valid. For
					// selection [1,3] in five files, index 3 goes first and then 1.
					for (int i=selectedIndices.length-1;i>=0;i--)
						availableFiles.removeElementAt(selectedIndices[i]);
					// After removing [1,3] from five files, three remain and index 1 is selected.
					// After removing [4] from five, size 4 equals 4, so index 3 is selected.
					// Removing every file gives -1.
					int newIndex=selectedIndices[0];
					if (availableFiles.getSize()==newIndex) // We removed the last element
						newIndex--; // Then make sure we select the last element
					fileSelector.setSelectedIndex(newIndex); // Auto-select something else in the list
				}
			}
		);
		buttonPanel.add(remove);
		buttonPanel.add(new JLabel()); // Filler

		JButton autoArrange=new JButton(GarverenGUIConstants.get("SAS_Auto_Arrange"));
		autoArrange.setPreferredSize(buttonSize);
		autoArrange.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Matched files are removed only after the scan, because removing inside the
					// index loop would shift later elements past the fixed bound n.
					ArrayList toBeRemoved=new ArrayList();
					String filename;
					int n=availableFiles.getSize();
					for (int i=0;i<n;i++) {
						File file=(File)availableFiles.getElementAt(i);
						// Matching is on the lowercased path, so "A.NODES" lands in node
						// definitions; files with any other suffix stay in the pool.
						filename=file.getPath().toLowerCase();
						if (filename.endsWith(".nodes")) {
							nodeDefinitions.addElement(file);
							toBeRemoved.add(file);
						}
						else if (filename.endsWith(".parents")) {
							networkStructure.addElement(file);
							toBeRemoved.add(file);
						}
						else if (filename.endsWith(".table")) {
							tables.addElement(file);
							toBeRemoved.add(file);
						}
					}
					// removeElement drops the first equal entry, so a file listed twice is queued
					// twice and both copies leave the pool.
					for (Iterator i=toBeRemoved.iterator();i.hasNext();)
						availableFiles.removeElement(i.next());
				}
			}
		);
		buttonPanel.add(autoArrange);
		JButton reset=new JButton(GarverenGUIConstants.get("SAS_Reset_All"));
		reset.setPreferredSize(buttonSize);
		reset.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					nodeDefinitions.removeAllElements();
					networkStructure.removeAllElements();
					tables.removeAllElements();
					availableFiles.removeAllElements();
				}
			}
		);
		buttonPanel.add(reset);
		JButton importButton=new JButton(GarverenGUIConstants.get("SAS_Import"));
		importButton.setPreferredSize(buttonSize);
		importButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Convert lists to local ArrayLists so that we can delete elements without altering the original lists
					ArrayList nodeDefs=new ArrayList(), netStruct=new ArrayList(), tableList=new ArrayList();
					// performImport empties these lists with remove(0) as it works, so copying
					// keeps the visible models unchanged if the import is cancelled or fails.
					int n=nodeDefinitions.getSize();
					for (int i=0;i<n;i++)
						nodeDefs.add((File)nodeDefinitions.getElementAt(i));
					n=networkStructure.getSize();
					for (int i=0;i<n;i++)
						netStruct.add((File)networkStructure.getElementAt(i));
					n=tables.getSize();
					for (int i=0;i<n;i++)
						tableList.add((File)tables.getElementAt(i));
					// Parent and table lists may be empty, but at least one node file is required
					// before anything happens.
					if (nodeDefs.size()==0)
						return; // Nothing to do!
					// A null result means cancel or failure; the wizard then stays open so the
					// user can adjust the lists and retry.
					Domain domain=performImport(nodeDefs,netStruct,tableList);

					if (domain!=null) { // Import actually succeeded
						GarverenNetworkFrame nf=Garveren.mainFrame.getInitialNetworkFrame();
						if (nf!=null && nf.getNetworkPanel().isEmpty() && !nf.isClosed()) // Initial network frame is open and empty
							try {
								// The empty starting frame is closed so that the imported network
								// takes its place instead of sitting beside it.
								nf.doCloseWindow();
							} catch (ExceptionGarveren ex) {
								new GarverenGUIError(ex);
							}
						String name=Garveren.mainFrame.getSelectedProject().getUniqueNetworkFrameName();
						nf=new GarverenNetworkFrame(name,domain);
						Garveren.mainFrame.createNetworkFrame(nf);
						Garveren.mainFrame.selectNetworkFrame(nf);
						// The new domain has not been written to any file, so the frame is flagged
						// as unsaved.
						nf.getNetworkPanel().containsUnsavedChanges(true);
						dispose(); //Dismiss import wizard
					}
				}
			}
		);
		buttonPanel.add(importButton);
		availablePanel.add(buttonPanel,BorderLayout.SOUTH);

		mainPanel.add(availablePanel,BorderLayout.EAST);
		return mainPanel;
	}

	/**
	 * Fills the preview area with a header naming the file, then up to maxLines lines. Reading
	 * stops at whichever comes first: end of file, the line limit or four seconds. Read and close
	 * errors are written into the text rather than thrown.
	 */
	private void previewFile(File file,int maxLines) {
		curPreview=file;
		previewArea.setText(null);
		previewArea.append(GarverenGUIConstants.get("SAS_File_ARG0",new String[]{file.getPath()}));
		// maxLines of zero or less means no line limit; only the time cutoff then applies.
		if (maxLines>0)
			previewArea.append(GarverenGUIConstants.get("SAS_Preview_first_ARG0_lines",new String[]{""+maxLines}));
		previewArea.append("\n");
		try {
			FileInputStream fis=new FileInputStream(file);
			BufferedReader in=new BufferedReader(new InputStreamReader(fis));
			try {
				String line;
				// The cutoff is checked after each line, so one slow readLine can overrun it.
				long timeout=System.currentTimeMillis()+4000; // Read for max. 4 seconds
				while ((line=in.readLine())!=null) {
					previewArea.append(line+"\n");
					// The counter is decremented only when limited. With maxLines 200, the 200th
					// line brings it to 0 and the cut notice is appended.
					if (maxLines>0 && --maxLines==0) { // Finished?
						previewArea.append(GarverenGUIConstants.get("SAS_Preview_cut"));
						break;
					}
					if (System.currentTimeMillis()>timeout) {
						previewArea.append(GarverenGUIConstants.get("SAS_cut_rest_discarded"));
						break;
					}
				}
			} catch (IOException e) {
				previewArea.append(GarverenGUIConstants.get("SAS_io_exception")+e.getMessage());
			} finally {
				// An IOException from closing is not caught by the inner handler; it reaches the
				// outer catch and is reported as a closing error.
				in.close();
				fis.close();
			}
		} catch (FileNotFoundException e) {
			previewArea.append(GarverenGUIConstants.get("SAS_Error_file_not_found_ARG0",new String[]{file.getPath()}));
		} catch (IOException e) {
			previewArea.append(GarverenGUIConstants.get("SAS_io_exception_closing")+e.getMessage());
		}
		// Moves the caret back to the start so the preview shows the beginning of the file, not
		// the end of the appended text.
		previewArea.setCaretPosition(0);
	}

	/**
	 * Builds a titled panel around myList with << (take the selection from sourceList) and >>
	 * (return the selection to sourceList) buttons. Both work on the two lists' DefaultListModels,
	 * which the casts require.
	 */
	private JPanel createFileList(String title,JList myList,JList sourceList,boolean allowMultiple) {
		JPanel panel=new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(title));

		// Construct pick/null panel
		panel.add(new JScrollPane(myList),BorderLayout.CENTER);
		JPanel buttonPanel=new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.Y_AXIS));
		final DefaultListModel source=(DefaultListModel)sourceList.getModel(),target=(DefaultListModel)myList.getModel();
		JButton pick=new JButton("<<");
		pick.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// In single mode, a pick is refused once the target already holds an element.
					if (!allowMultiple && target.size()>0)
						return; // Already have one element
					int[] selectedIndices=sourceList.getSelectedIndices();
					if (selectedIndices.length==0)
						return; // Nothing was selected
					// Selected files are appended to the target in ascending index order, keeping
					// their pool order.
					for (int i:selectedIndices) {
						target.addElement(source.getElementAt(i));
						if (!allowMultiple)
							break; // We can only select the first
					}
					for (int i=selectedIndices.length-1;i>=0;i--) {
						source.removeElementAt(selectedIndices[i]);
						if (!allowMultiple)
							break; // We can only select the first
					}
					// Reselects the element now at the first removed position, or the new last
					// element when the removal emptied the tail.
					int newIndex=selectedIndices[0];
					if (source.getSize()==newIndex) // We removed the last element
						newIndex--; // Then make sure we select the last element
					sourceList.setSelectedIndex(newIndex); // Auto-select something else in the list
				}
			}
		);
		JButton remove=new JButton(">>");
		remove.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int[] selectedIndices=myList.getSelectedIndices();
					if (selectedIndices.length==0)
						return; // Nothing was selected
					// Returned files are appended to the end of the pool, not put back at their
					// old positions.
					for (int i:selectedIndices)
						source.addElement(target.getElementAt(i));
					// Descending removal keeps the remaining selected indexes valid, as with the
					// pool's remove button.
					for (int i=selectedIndices.length-1;i>=0;i--)
						target.removeElementAt(selectedIndices[i]);
					int newIndex=selectedIndices[0];
					if (target.getSize()==newIndex) // We removed the last element
						newIndex--; // Then make sure we select the last element
					myList.setSelectedIndex(newIndex); // Auto-select something else in the list
				}
			}
		);
		buttonPanel.add(pick);
		buttonPanel.add(remove);
		panel.add(buttonPanel,BorderLayout.EAST);
		return panel;
	}

	/**
	 * Parses the given files into a new Domain, one file per timer tick on the event thread, while
	 * a modal progress dialog is shown. It consumes the three lists from the front and returns the
	 * domain only if all of them were emptied and it is still alive. A cancel, close or parse
	 * failure returns null. A failure constructing the domain also returns null.
	 */
	private Domain performImport(final ArrayList<File> nodes,final ArrayList<File> parents,final ArrayList<File> tables) {
		try {
			final Domain domain=new Domain();
			// One progress step per file. For example, 2 node files, 1 parent file and 1 table
			// give a maximum of 4.
			int n=nodes.size()+parents.size()+tables.size();
			final JDialog progressDialog=new JDialog(this,GarverenGUIConstants.get("SAS_Importing_net_descrip"),true);
			final JProgressBar progressBar=new JProgressBar(0,n);
			final JTextArea statusText=new JTextArea();
			statusText.setEditable(false);
			statusText.append(GarverenGUIConstants.get("SAS_Importing_net_descr_log"));
			JScrollPane scrollPane=new JScrollPane(statusText);
			JPanel panel=new JPanel(new BorderLayout());
			panel.add(scrollPane,BorderLayout.CENTER);
			panel.add(progressBar,BorderLayout.SOUTH);
			// With a delay of 0, ticks repeat back to back after the initial delay, so each file
			// is parsed in its own event, and the dialog can repaint and respond to cancel between
			// files.
			final Timer importTimer=new Timer(0,null); // Manually set initial time with Timer.setInitialDelay
			JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
			final JButton ok=new JButton(GarverenGUIConstants.get("str_OK_button"));
			ok.setEnabled(false);
			ok.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						progressDialog.dispose();
					}
				}
			);
			buttonPanel.add(ok);
			final JButton cancel=new JButton(GarverenGUIConstants.get("cancel_button"));
			cancel.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Stopping the timer here blocks further ticks, but any file already being
						// parsed has to finish first.
						importTimer.stop();
						cancel.setEnabled(false);
						SwingUtilities.invokeLater(
							new Runnable() {
						                public void run() {
									ok.setEnabled(true); // Allow the user to close the dialog
									// Empty lists mean the last file was parsed but the final
									// "done" tick has not run yet. Restarting lets that tick log
									// completion, while the leftover-file check after the dialog
									// keeps the domain.
									if (nodes.size()==0 && parents.size()==0 && tables.size()==0)
										importTimer.start(); // We were about to finish, so restart timer in order to clean up
									else
										statusText.append(GarverenGUIConstants.get("SAS_Cancelled"));
								}
							}
						);
					}
				}
			);
			buttonPanel.add(cancel);
			JPanel progressPanel=new JPanel(new BorderLayout());
			progressPanel.add(panel,BorderLayout.CENTER);
			progressPanel.add(buttonPanel,BorderLayout.SOUTH);
			progressDialog.add(progressPanel);
			progressDialog.setSize(new Dimension(500,260));
			GarverenGUIUtils.centerComponent(this,progressDialog);

			importTimer.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// A fresh listener each tick ties any recorded parse error to the file
						// parsed in that tick.
						ImportParseListener listener=new ImportParseListener();
						int value=progressBar.getValue();
						try {
							if (!domain.isAlive()) { // Done with the clean-up
								importTimer.stop();
								return;
							}
							// Nodes are parsed before parent lists and parent lists before tables;
							// each tick parses from only one of the three lists.
							if (nodes.size()>0) {
								File nodeFile=nodes.remove(0);
								statusText.append(GarverenGUIConstants.get("SAS_log_node_descriptions")+nodeFile.getPath()+"\n..");
								long t=System.currentTimeMillis();
								domain.parseSASNodes(nodeFile.getPath(),listener);
								// Elapsed milliseconds divided by 1000.0 give fractional seconds;
								// 1234 ms is shown as 1.234.
								statusText.append(GarverenGUIConstants.get("SAS_success_ARG0_seconds",new String[]{""+(System.currentTimeMillis()-t)/1000.0}));
								value++;
							}
							else if (parents.size()>0) {
								File parentFile=parents.remove(0);
								statusText.append(GarverenGUIConstants.get("SAS_log_parent_lists")+parentFile.getPath()+"\n..");
								long t=System.currentTimeMillis();
								domain.parseSASLinks(parentFile.getPath(),listener);
								statusText.append(GarverenGUIConstants.get("SAS_success_ARG0_seconds",new String[]{""+(System.currentTimeMillis()-t)/1000.0}));
								value++;
							}
							else if (tables.size()>0) {
								File tableFile=tables.remove(0);
								statusText.append(GarverenGUIConstants.get("SAS_log_table")+tableFile.getPath()+"\n..");
								long t=System.currentTimeMillis();
								domain.parseSASTable(tableFile.getPath(),listener);
								statusText.append(GarverenGUIConstants.get("SAS_success_ARG0_seconds",new String[]{""+(System.currentTimeMillis()-t)/1000.0}));
								value++;
							}
							else { // We're done
								importTimer.stop();
								statusText.append(GarverenGUIConstants.get("SAS_log_completed_succes"));
								// Jumping to the maximum fills the bar even though the earlier
								// ticks already reached it.
								value=progressBar.getMaximum();
								ok.setEnabled(true); cancel.setEnabled(false);
							}
						} catch (ExceptionGarveren ex) {
							importTimer.stop();
							ok.setEnabled(true); cancel.setEnabled(false);
							// For parse exceptions the details come from the listener's message
							// and position below rather than from the exception text.
							if (ex instanceof ExceptionParse)
								statusText.append(GarverenGUIConstants.get("SAS_log_failed_error")+"\n");
							else
								statusText.append(GarverenGUIConstants.get("SAS_log_failed_error")+ex.getMessage()+"\n");
							if (listener.msg!=null)
								statusText.append(GarverenGUIConstants.get("str_ARG0_at_line_ARG1",new String[]{listener.msg,""+listener.position}));
							statusText.append("\n");
							try {
								domain.delete(); // Get rid of domain, such that isAlive returns false
							} catch (ExceptionGarveren ex2) {ex2.printStackTrace();} // Ignore
						}
						progressBar.setValue(value);
					}
				}
			);
			// The half-second delay gives the modal dialog time to appear before the first parse
			// runs on the event thread.
			importTimer.setInitialDelay(500); // Wait a bit before the first import step
			importTimer.start();
			progressDialog.addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						try {
							// Files left in the lists mean the import was interrupted, so the
							// partial domain is deleted; a finished import is kept.
							if (nodes.size()!=0 || parents.size()!=0 || tables.size()!=0)
								domain.delete(); // Stop the import by deleting the domain
						} catch (ExceptionGarveren ex) {ex.printStackTrace();} // Ignore

						importTimer.stop();
					}
					// Disposing through OK fires only windowClosed, so the timer is stopped here
					// as well.
					public void windowClosed(WindowEvent e) {
						importTimer.stop();
					}
				}
			);
			// setVisible blocks until the progress dialog is disposed or closed, while timer ticks
			// keep running on the event thread. The checks below then read the final state of the
			// lists and the domain.
			progressDialog.setVisible(true);
			// Now the domain will either be successfully populated or deleted.
			// Files left in the lists mean the import did not complete.
			if ((nodes.size()!=0 || parents.size()!=0 || tables.size()!=0) && domain.isAlive())
				domain.delete(); // Delete the domain!
			if (!domain.isAlive())
				return null;
			else {
				// Only a completed import reaches this point; nodes get positions before the
				// domain is handed to a network frame.
				NodeLayout.layoutNodes(domain,null); // Layout nodes for easy viewing
				GarverenNetworkFrame.flipNet(domain);
			}
			return domain; // Populated domain
		} catch (ExceptionGarveren ex) { return null;
		}
	}

	/**
	 * Keeps the position and message of the most recent parse error reported during one parse
	 * call. msg stays null when no error was reported, which the failure log checks before
	 * printing a location.
	 */
	private class ImportParseListener implements ParseListener {
		public int position;
		public String msg=null;
		public void parseError(int position,String msg) {
			this.position=position;
			this.msg=msg;
		}
	}
}
