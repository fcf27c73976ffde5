/*
 * Shows a modal dialog that loads a delimited text file into a DataSet or saves a DataSet to one,
 * with the user choosing path, character encoding and separator. Loading first re-encodes the file
 * into a temporary UTF-8 copy, which the DataSet constructor then parses. Saving writes CSV
 * directly for UTF-8, or writes a temporary UTF-8 CSV and copies it line by line into the chosen
 * encoding. The dialog hands its result back through its public dataset and file fields, which the
 * static entry points read after the modal dialog closes.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HGUI.Platform;
import COM.garveren.UI.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;

public class DataSetLoader {

    /**
     * Picks the dialog's title, which action button it gets, which file chooser it opens and which
     * enable check runs on edits.
     */
    private static final int LOAD_MODE = 0;
    private static final int SAVE_MODE = 1;

    /** Asks the user for file and then creates a DataSet from it
     */
    public static DataSet acquireFromFile() {
	
	// The dialog is modal, so setVisible below blocks until it is disposed; dataset stays null
	// unless a load succeeded.
	DataSetLoaderDialog dialog = new DataSetLoaderDialog(DataMatrix.recentDataFile, LOAD_MODE);

	dialog.setResizable(false);

	Dimension dim = dialog.getPreferredSize();
	// Adds 50 pixels of height to the preferred size before the dialog is shown.
	dim.height += 50;
	
	dialog.setSize(dim);
	dialog.setLocationRelativeTo(null);
	dialog.setVisible(true);

	if (dialog.dataset != null) {
	    DataMatrix.recentDataFile = dialog.file;
	}

	return dialog.dataset;

    }

    /** Asks the user for a file and then saves the specified DataSet in it
     */
    public static boolean saveToFile(DataSet dataset) {
	
	// In save mode dataset is the input to write, while file is set only once saving succeeds.
	DataSetLoaderDialog dialog = new DataSetLoaderDialog(DataMatrix.recentDataFile, SAVE_MODE);
	dialog.dataset = dataset;

	dialog.setResizable(false);

	Dimension dim = dialog.getPreferredSize();
	dim.height += 50;
	
	dialog.setSize(dim);
	dialog.setLocationRelativeTo(null);
	dialog.setVisible(true);

	// A null file means the user cancelled or closed the dialog without a successful save.
	if (dialog.file == null) {
		return false;
	}
	else {
	    DataMatrix.recentDataFile = dialog.file;
	    return true;
	}
	
    }

    private static class DataSetLoaderDialog extends JDialog {


	/**
	 * Output in load mode, input in save mode.
	 */
	public DataSet dataset;
	public File file;
	private File defaultLocation;
	/**
	 * Sorted by name, so the encoding list shows in alphabetical order.
	 */
	private SortedMap<String,Charset> charsets = Charset.availableCharsets();
	private final int mode;
	
	public DataSetLoaderDialog(File defaultLocation, int mode) {

	    super((Frame) null, mode == LOAD_MODE ? "Load Data File" : "Save Data File", true);
	    this.mode = mode;

	    this.defaultLocation = defaultLocation;
						 
	    add(constructPanel());
	    
	}

	private JPanel constructPanel() {

	    final Box panel = Box.createVerticalBox();

	    final JButton buttonLoad = new JButton("Load");
	    buttonLoad.setEnabled(false);

	    final JButton buttonSave = new JButton("Save");
	    buttonSave.setEnabled(false);

	    final JRadioButton radio_other = new JRadioButton("Other");

	    final JTextField otherSymbol = new JTextField(3);

	    final JTextField path = new JTextField(20);
	    // Load is enabled only when the path names an existing regular file and, if Other is
	    // chosen, a separator symbol has been typed.
	    final Runnable update_LoadButton = new Runnable() {
		    public void run() {
			final File f = new File(path.getText());
			boolean enableLoadButton = f.isFile(); 
			if (radio_other.isSelected() && otherSymbol.getText().length() == 0) {
			    enableLoadButton = false;
			}
			buttonLoad.setEnabled(enableLoadButton);
		    }
		};
	    final Runnable update_SaveButton = new Runnable() {
		    public void run() {
				final File f = new File(path.getText());
				// Save is disabled for a directory and for a path whose parent folder does not
				// exist; a bare name like "out.dat" has a null parent, so it is disabled too.
				boolean enableSaveButton = !f.isDirectory(); 
				if (enableSaveButton && f != null) {
				    File p = f.getParentFile();
				    if (p == null || !p.exists() || !p.isDirectory()) enableSaveButton = false;
				}
				if (radio_other.isSelected() && otherSymbol.getText().length() == 0) {
				    enableSaveButton = false;
				}
				buttonSave.setEnabled(enableSaveButton);		    
		    }
		};

	    final Box box_file = Box.createHorizontalBox();
	    box_file.setBorder(BorderFactory.createTitledBorder("Select File"));
	    box_file.add(path);
	    // Fires on every edit or caret move, so the button state follows the typed path.
	    path.addCaretListener(new CaretListener() { 
		    public void caretUpdate(CaretEvent e) {
			if (mode == LOAD_MODE) update_LoadButton.run();
			else update_SaveButton.run();
		    }
		});

	    final JButton buttonBrowse = new JButton("Browse");
	    buttonBrowse.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			File defLoc = defaultLocation; // External location
			String t = path.getText();    // Text-field location
			// A non-empty path field wins over the stored default as the chooser's starting
			// location.
			if (t.length() > 0) {
			    try {
				defLoc = new File(t);
			    } catch (Exception ex) {}
			}
			JFileChooser fileChooser = new JFileChooser(defLoc);
			fileChooser.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
				    if (f.isDirectory()) {
					return true;
				    }
				    // Lowercased so ".CSV" and ".csv" both match.
				    String name = f.getName().toLowerCase();
				    return (name.endsWith(".dat") ||
					    name.endsWith(".csv") ||
					    name.endsWith(".txt") );
				}
				public String getDescription() {
				    return "Text Data Files (.DAT/.CSV/.TXT)";
				}
			    });
			int returnValue;
			if (mode == LOAD_MODE) returnValue = fileChooser.showOpenDialog(null);
			else returnValue = fileChooser.showSaveDialog(null); 
			if (returnValue== JFileChooser.APPROVE_OPTION) {
			    path.setText(fileChooser.getSelectedFile().getPath());
			    if (mode == LOAD_MODE) buttonLoad.requestFocus();
			    else {
					// A chosen save name with no dot gets ".dat" added, so "results" becomes
					// "results.dat".
					if (fileChooser.getSelectedFile().getName().indexOf(".") < 0) {
					    path.setText(fileChooser.getSelectedFile().getPath()+".dat");
					}	
				buttonSave.requestFocus();
			    }
			}
		    }
		});

	    box_file.add(buttonBrowse);

	    panel.add(box_file);

	    Box box_options = Box.createVerticalBox();
	    box_options.setBorder(BorderFactory.createTitledBorder("File Options"));
	    panel.add(box_options);

	    Box box_encoding = Box.createVerticalBox();
	    box_encoding.setBorder(BorderFactory.createTitledBorder("Encoding"));
	    final JComboBox encoding = new JComboBox(charsets.values().toArray());
	    box_encoding.add(encoding);
	    // Preselects UTF-8 from the same map the combo box was filled from.
	    encoding.setSelectedItem(charsets.get("UTF-8"));

	    box_options.add(box_encoding);
	    
	    JPanel box_seperator = new JPanel(new GridLayout(2,3));
	    box_seperator.setBorder(BorderFactory.createTitledBorder("Separator Symbol"));

	    ButtonGroup radios_seperator = new ButtonGroup();

	    final JRadioButton radio_comma = new JRadioButton("Comma");
	    radios_seperator.add(radio_comma);
	    radio_comma.setSelected(true);
	    box_seperator.add(radio_comma);

	    final JRadioButton radio_semicolon = new JRadioButton("Semicolon");
	    radios_seperator.add(radio_semicolon);
	    box_seperator.add(radio_semicolon);

	    final JRadioButton radio_tab = new JRadioButton("Tab");
	    radios_seperator.add(radio_tab);
	    box_seperator.add(radio_tab);

	    final JRadioButton radio_space = new JRadioButton("Space");
	    radios_seperator.add(radio_space);
	    box_seperator.add(radio_space);

	    Box box = Box.createHorizontalBox();

	    radios_seperator.add(radio_other);
	    box.add(radio_other);

	    otherSymbol.setEnabled(false);
	    otherSymbol.addCaretListener(new CaretListener() { 
		    public void caretUpdate(CaretEvent e) {
			final String s = otherSymbol.getText();
			// Keeps only the last typed character, so "ab" becomes "b"; the change is deferred
			// with invokeLater so the text is not changed while this caret event is still being
			// delivered.
			if (s.length() > 1) {
			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    otherSymbol.setText(s.substring(s.length()-1));
				}
			    });
			}
			if (mode == LOAD_MODE) update_LoadButton.run();
			else update_SaveButton.run();
		    }
		});
	    box.add(otherSymbol);

	    box_seperator.add(box);

	    // Shared by all five separator radios: the symbol field is editable only while Other is
	    // selected, and the action button state is rechecked.
	    ActionListener listener = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			boolean sel = radio_other.isSelected();
			otherSymbol.setEnabled(sel);
			if (sel) otherSymbol.requestFocus();
			if (mode == LOAD_MODE) update_LoadButton.run();
			else update_SaveButton.run();			
		    }
		};       
	    radio_comma.addActionListener(listener);
	    radio_semicolon.addActionListener(listener);
	    radio_tab.addActionListener(listener);
	    radio_space.addActionListener(listener);
	    radio_other.addActionListener(listener);

	    otherSymbol.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
			// doClick selects Other and runs the shared listener above, enabling the field.
			radio_other.doClick();
		    }
		});

	    box_options.add(box_seperator);
	    
	    // Created in both modes so the load action can read it; where the box is not added it
	    // stays unchecked.
	    final JCheckBox cb_amidst = new JCheckBox("Use AMIDST parser", false);
	    if (Platform.amidst && mode == LOAD_MODE) {
    	    JPanel amidstBox = new JPanel(new GridLayout(1,1));
    	    amidstBox.setBorder(BorderFactory.createTitledBorder("Amidst"));
    	    amidstBox.add(cb_amidst);
    	    box_options.add(amidstBox);
	    }
	    panel.add(Box.createVerticalStrut(10));

	    Box bottomBox = Box.createHorizontalBox();

	    if (mode == LOAD_MODE) {
		bottomBox.add(buttonLoad);
		buttonLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

			    char sep = ',';
			    
			    if (radio_comma.isSelected()) {
				sep = ',';
			    }
			    else if (radio_semicolon.isSelected()) {
				sep = ';';
			    }
			    else if (radio_tab.isSelected()) {
				sep = '\t';
			    }
			    else if (radio_space.isSelected()) {
				sep = ' ';
			    }
			    else if (radio_other.isSelected()) {
			    // Safe only because the Load button stays disabled while Other is selected with an
			    // empty symbol field.
			    sep = otherSymbol.getText().charAt(0);
			    }
			  	    
			    String f = path.getText();
			    File file = new File(f);
			    Charset c = (Charset) encoding.getSelectedItem();
				// Starts with the default decoder actions, which report malformed or unmappable
				// input instead of replacing it, so the first bad input can be detected below.
				CharsetDecoder decoder = c.newDecoder();
				File convertedFile = null;
				
				RandomAccessFile rfile = null;
				Writer fw = null;
				boolean success = false;
			    try {
				
			    	// First open the input file
			    	rfile = new RandomAccessFile(file, "r");

			    	// Get the file's channel, size, and a byte buffer:
					FileChannel channel = rfile.getChannel();
					// The whole file is mapped at once, and the decoder reads from this buffer.
					MappedByteBuffer binary = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());

					// Decoded text passes through this 1M-character buffer: each pass fills it,
					// flips it for reading, appends it to the temp file, then clears it for the
					// next pass.
					CharBuffer buffer = CharBuffer.allocate(1024*1024);
					buffer.clear();
					convertedFile = File.createTempFile("garveren", null);

					if (cb_amidst.isSelected()) {
						ArrayList<String> filters = new ArrayList<String>();
						filters.add("%");
						filters.add(" ");
						ArrayList<Pattern> regFilters = new ArrayList<Pattern>();
						// Matches lines that begin with "%" and runs of trailing spaces; these,
						// with the two plain strings, are handed to SkippingWriter.
						regFilters.add(Pattern.compile("^%.*"));
						regFilters.add(Pattern.compile("[ ]+$"));
						fw = new SkippingWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(convertedFile), "UTF-8")), filters, regFilters);
					} else {
						fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(convertedFile), "UTF-8"));
					}
					boolean alertedOfProblem = false;
					while(binary.hasRemaining()) {
						// endOfInput is true on every call, as the whole input is already in the
						// mapped buffer.
						CoderResult result = decoder.decode(binary, buffer, true);
						// On the first bad input the user is asked once; answering Yes switches
						// both actions to REPLACE, so the next pass resumes at the same position
						// and substitutes replacement characters.
						if (result.isMalformed()||result.isUnmappable()) {
							if (!alertedOfProblem) {
								if (JOptionPane.showConfirmDialog(null, "File does not conform to "+c.toString()+" encoding rules!\n" +
										"Decoded contents may contain garbled text - Continue anyway?", "Decoding Warning" ,JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
									// Returning here still runs the finally block, which deletes
									// the partial temp file since success is false.
									return;
								} else {
									decoder.onMalformedInput(CodingErrorAction.REPLACE);
									decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
									alertedOfProblem = true;
								}
							}
						}
						buffer.flip();
						fw.append(buffer);
						buffer.clear();
					}
					fw.flush();
					success =true;
					
					
			    } catch (Exception ex) {
			    	ex.printStackTrace();
					JOptionPane.showMessageDialog(null,"There was an error when trying to load the file. This could be due to missing\n"+
					"read permissions, non-existing file, missing write permissions to tmp-dir etc.", "Error Opening File",JOptionPane.ERROR_MESSAGE);
				} finally {
					try {
						if (rfile != null)
							rfile.close();
					} catch (Exception ex1) {}
					try {
						if (fw != null)
							fw.close();
					} catch (Exception ex1) {}
					try {
						// Nulling the reference on failure is what makes the check after this
						// block return before parsing.
						if (!success && convertedFile != null) {
							convertedFile.delete();
							convertedFile = null;
						}
					} catch (Exception ex1) {}
				}
				
				if (convertedFile == null)
					return;
			
			    String tempFile = convertedFile.getPath();
			    DataParseListener listener = new DataParseListener();
			    try {
				// Parses the UTF-8 temp copy with the chosen separator; the listener collects any
				// line errors reported while parsing.
				dataset = new DataSet(tempFile, sep, listener);
				// The original path, not the temp copy, is recorded as the loaded file.
				DataSetLoaderDialog.this.file = file;
				dispose();
			    } catch (ExceptionGarveren ex) {
				
				if (ex instanceof ExceptionParse || ex instanceof ExceptionUsage) {
				    String title = "Error Reading File";
				    String msg = "";
				    // Parse and usage errors list each reported line number and message; with no
				    // positions recorded, a generic not-CSV hint is shown instead.
				    int size = listener.positions == null ? 0 : listener.positions.size();
				    if (size > 0) {
					msg = "Could not load the data file due to an error in line:\n";
				    } else {
					msg = "Could not load the data file - perhaps file is not CSV format?\n";
				    }
				    for (int i=0; i<size; i++) {
					msg += "#" + listener.positions.get(i) + ": " + listener.messages.get(i) +"\n" ;
				    }
				    JOptionPane.showMessageDialog(null,msg,title,JOptionPane.ERROR_MESSAGE);
				}
				else if (ex instanceof ExceptionIO) {
				    String msg = "The file could not be read. This could be due to missing\n"+
					"read permissions, non-existing file etc.";
				    JOptionPane.showMessageDialog(null,msg,"Error Opening File",JOptionPane.ERROR_MESSAGE);
				}
				else if (ex instanceof ExceptionMemory) {
				    String msg = "Cannot load file. Garveren ran out of memory.\n" +
					"Suggestion: Split the data file into a set of smaller data files and try again.";
				    JOptionPane.showMessageDialog(null,msg,"Error Loading File",JOptionPane.ERROR_MESSAGE);
				}
				else {
				    ErrorHandler.error(ex);
				}
			    }
				// Reached after both a successful parse and a failed one, so the temp copy is
				// removed either way.
				if (convertedFile != null) {
					try {
						convertedFile.delete();
						convertedFile = null;
					} catch (Exception ex1) {}
				}
			}
		    });
	    } else if (mode == SAVE_MODE) {
		bottomBox.add(buttonSave);
		buttonSave.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {

			String f = path.getText();
			File file = new File(f);

			// An existing file is overwritten only after the user confirms.
			if (file.exists()) {
			    if (JOptionPane.showConfirmDialog(null, "File already exists. Continue?\n" +
							     f,"Overwrite file?",
							     JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			    }
			}

			char sep = ',';
			    
			if (radio_comma.isSelected()) {
			    sep = ',';
			}
			else if (radio_semicolon.isSelected()) {
			    sep = ';';
			}
			else if (radio_tab.isSelected()) {
			    sep = '\t';
			}
			else if (radio_space.isSelected()) {
			    sep = ' ';
			}
			else if (radio_other.isSelected()) {
			    sep = otherSymbol.getText().charAt(0);
			}

			Charset c = (Charset) encoding.getSelectedItem();
			
			File csvFile = null;
			BufferedReader fr = null;
			BufferedWriter fw = null;

			try {
			    // Compared by charset name: UTF-8 is written directly to the target path, any
			    // other encoding goes through a temporary UTF-8 CSV.
			    if (c.toString().equals("UTF-8")) {
				dataset.saveAsCSV(f, sep);
				DataSetLoaderDialog.this.file = file;
				dispose();
			    } else {
				csvFile = File.createTempFile("garveren", null);
				String tempFile = csvFile.getPath();
				dataset.saveAsCSV(tempFile, sep);
				fr = new BufferedReader(new InputStreamReader(new FileInputStream(tempFile),"UTF-8"));
				// Each line read from the temp CSV is written in the chosen charset, and newLine
				// ends it with the platform line separator.
				fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f),c));
				String line = fr.readLine();
				int count = 1;
				while (line != null) {
				    fw.write(line);
				    fw.newLine();
				    line = fr.readLine();
				}
				fw.close();
				fr.close();

				DataSetLoaderDialog.this.file = file;
				dispose();
			    }
			} catch (Exception ex) {
			    // On any failure both streams are closed, the temp file removed and an error
			    // shown; file stays unset, so the dialog remains open for another try.
			    try {
				if (fr != null)
				    fr.close();
			    } catch (Exception ex1) {}
			    try {
				if (fw != null)
				    fw.close();
			    } catch (Exception ex1) {}
			    try {
				if (csvFile != null)
				    csvFile.delete();
			    } catch (Exception ex1) {}

			    String msg = "There was an error when trying to save the file. This could be due to missing\n"+
				"write permissions, missing write permissions to tmp-dir etc.";
			    JOptionPane.showMessageDialog(null,msg,"Error Saving File",JOptionPane.ERROR_MESSAGE);
			    return;
			}

			try {
			    if (csvFile != null)
				csvFile.delete();
			} catch (Exception ex1) {}
		    }}); 
	    }

	    // Cancel disposes without setting dataset or file, so acquireFromFile returns null and
	    // saveToFile returns false.
	    JButton buttonClose = new JButton("Cancel");
	    buttonClose.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			dispose();
		    }
		});
	    bottomBox.add(buttonClose);

	    panel.add(bottomBox);

	    JPanel wrapper = new JPanel(new BorderLayout());
	    // Placing the content at NORTH keeps it at the top when the dialog is taller than needed.
	    wrapper.add(panel, BorderLayout.NORTH);
	    wrapper.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	    return wrapper;

	}

    }

    /**
     * Collects line numbers and messages reported during parsing, in matching order in two
     * parallel lists.
     */
    private static class DataParseListener implements ParseListener {

	public ArrayList<Integer> positions = null;
	public ArrayList<String> messages = null;

	public void parseError(int position, String message) {
	    // Both lists are created on the first error, so they stay null when parsing reported
	    // nothing; the error dialog treats null as zero errors.
	    if (positions == null) {
		positions = new ArrayList<Integer>();
		messages = new ArrayList<String>();
	    }
	    positions.add(new Integer(position));
	    messages.add(message);
	}

    }

}
