/*
 * Draws one sequence from a dynamic Bayesian network domain and records the sampled states of its
 * discrete chance nodes as table rows, one row per time step. The panel takes a step count and a
 * target file and calls the file-writing sampler. That sampler buffers rows in an ExtendedDataSet
 * and appends them to the file in chunks. Each step follows the same cycle: simulate, fix and
 * record every discrete chance node, propagate, slide the window one step, propagate again. The
 * in-memory variant runs the same cycle and returns the whole table, and main uses it to write CSV
 * files.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.ExtendedDataSet;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumericDiscreteNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public class SequenceSampler {
		
	/**
	 * Rows held in memory before an append; for 250 steps the file is written after 100, after
	 * 200, and finally after the last 50.
	 */
	public static final int CASES_TO_SAMPLE_BEFORE_FLUSH_TO_FILE = 100;
	
	/*
	 * Builds the panel that lets the user sample a sequence from the DBN domain
	 * and write it to a data file.
	 */
	public static JPanel getSequenceSamplerPanel (final Domain dbnDomain){
		final JPanel panel= new JPanel(new BorderLayout());
		// Two-column grid: the label and spinner fill the first row, and the four empty labels add
		// two blank rows of spacing.
		final JPanel northPanel= new JPanel(new GridLayout(0,2));

		String numberOfSequences = GarverenGUIConstants.get("SIMULATECASES_Number_of_cases");
		northPanel.add(new JLabel(numberOfSequences));
		// Count defaults to 10000 and may range from 1 to 10000000 in steps of 1.
		final JSpinner spin= new JSpinner(new SpinnerNumberModel(10000,1,10000000,1));
		spin.setPreferredSize(new Dimension(100,30));
		northPanel.add(spin);
		northPanel.add(new JLabel(""));
		northPanel.add(new JLabel(""));
		northPanel.add(new JLabel(""));
		northPanel.add(new JLabel(""));

		panel.add(northPanel,BorderLayout.CENTER);
		
		JTextArea centerPanel= new JTextArea("Sequence Sampling is experimental. Sample 1 sequence from discrete chance nodes. All other variables are ignorred.");
		centerPanel.setLineWrap(true);
		centerPanel.setWrapStyleWord(true);
		panel.add(centerPanel, BorderLayout.NORTH);

		final JPanel southPanel= new JPanel(new GridLayout(1,2));

		String buttonText = GarverenGUIConstants.get("SIMULATECASES_Simulate");
		final JButton simulateButton= new JButton(buttonText);
		simulateButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try {
					GarverenFileLoader f= new GarverenFileLoader(JFileChooser.SAVE_DIALOG,DataMatrix.recentDataFile,GarverenFileLoader.SAVE_CASES);
					int retval= f.showSaveDialog(new JFrame());
					if (retval==JFileChooser.APPROVE_OPTION) {
						File dataFile = f.getSelectedFile();				
						
						// A name with no dot gets ".dat" appended and stays in the chosen
						// directory.
						int index= dataFile.getName().indexOf(".");
						if(index<0 || index> 10000){
							dataFile = new File(dataFile.getParent(),dataFile.getName() + ".dat");
						}
						// The window is closed only if sampling returns normally; on an exception
						// it stays open and the error is only logged.
						getSimulatedSequence(dataFile,( (Number) spin.getModel().getValue()).intValue(),dbnDomain);
						
						SwingUtilities.getWindowAncestor(panel).dispose();
					}
				} catch (ExceptionGarveren e1) {
					d.log(e1);
				} catch (IOException e2){
					d.log(e2);
				}
			}
		});
		southPanel.add(simulateButton);

		String buttonCancelText = GarverenGUIConstants.get("cancel_button");
		final JButton cancelButton = new JButton(buttonCancelText);
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){SwingUtilities.getWindowAncestor(panel).dispose();}
		});

		southPanel.add(cancelButton);
		panel.add(southPanel,BorderLayout.SOUTH);
		return panel;
	}
	
	/**
	 * Writes numberOfSequences consecutive time steps of the domain to dataFile as comma-separated
	 * rows with a header line. Columns cover every node, but only discrete chance nodes get
	 * values.
	 */
	public static void getSimulatedSequence (File dataFile, int numberOfSequences, Domain dbnDomain) throws ExceptionGarveren, IOException {
		
		// The file is opened below in append mode, so existing content is removed first.
		if (dataFile.exists()) {
			dataFile.delete();
		}
		
		final ExtendedDataSet dataSet = 
		new ExtendedDataSet ();
		
		dataSet.setColSep(",");
		dataSet.setHumanReadable(false);
		try {
		
		final NodeList nodeList = dbnDomain.getNodes();
		// One column per node in node-list order; the inner loop counts columns in this same
		// order.
		for(final Node dataNode : nodeList){
			dataSet.newColumn(dataNode.getName());			
		}		

		long currentRow = 0;
		for (int i=0; i<numberOfSequences; i++) {
			currentRow = dataSet.newRow();
			long column = 0;
			
			dbnDomain.simulate();
			
			for(Node node:nodeList){
				String nodeName = node.getName();				

				if (node instanceof DiscreteChanceNode) {			
					DiscreteChanceNode nodeAlias = (DiscreteChanceNode)node;
					
					// A node without evidence has its sampled state selected, so the propagation
					// after the loop conditions on it. A node that already has evidence is only
					// recorded.
					if (!node.evidenceIsEntered()) {
						int sampledState = nodeAlias.getSampledState();
						nodeAlias.selectState(sampledState);
						
						if(nodeAlias instanceof NumericDiscreteNode){
							dataSet.setDataItem(currentRow, column, String.valueOf(((NumericDiscreteNode)nodeAlias).getStateValue(sampledState)));
						} else if (nodeAlias instanceof LabelledDCNode || nodeAlias instanceof BooleanDCNode){
							dataSet.setDataItem(currentRow, column, nodeAlias.getStateLabel(sampledState));
						}
					} 
					else {
						int sampledState = nodeAlias.getSampledState();					
						if(nodeAlias instanceof NumericDiscreteNode){
							dataSet.setDataItem(currentRow, column, String.valueOf(((NumericDiscreteNode)nodeAlias).getStateValue(sampledState)));
						} else if (nodeAlias instanceof LabelledDCNode || nodeAlias instanceof BooleanDCNode){
							dataSet.setDataItem(currentRow, column, nodeAlias.getStateLabel(sampledState));
						}
					}
				}
				// Advanced for every node, including skipped ones, so indices stay aligned with
				// the columns created above; skipped nodes leave their cell unset.
				column++;
			}
			
			// Propagate with the selected states, shift the time window one step, then propagate
			// again so the next simulate draws from the advanced window.
			dbnDomain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
			dbnDomain.moveDBNWindow(1);
			dbnDomain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
			
			// Append the buffered rows to the file, then empty the buffer and skip headers from now on
			if (i==numberOfSequences-1 || dataSet.getNumberOfRows()>= CASES_TO_SAMPLE_BEFORE_FLUSH_TO_FILE) {
				
				// The second argument opens the file in append mode, so each chunk follows the
				// previous one.
				FileWriter fileWriter = new FileWriter(dataFile, true); 
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
				try {
					bufferedWriter.write(dataSet.toString());
					bufferedWriter.flush();
				} finally {
					bufferedWriter.close();
				}
				
				deleteRows(dataSet);
				// Empties the buffer so row counting restarts at zero, and suppresses the header
				// so only the first chunk carries one.
				dataSet.setPrintColHeaders(false);
			}
		}
		} finally {
		// The data set is no longer used once sampling ends, whether or not it completed.
		dataSet.delete();		
		}
	}
	
	/**
	 * Same sampling cycle as the file-writing variant, but every row stays in memory and the
	 * caller owns the returned data set.
	 */
	public static ExtendedDataSet getSimulatedSequence (int numberOfSequences, Domain dbnDomain) throws ExceptionGarveren {
		final ExtendedDataSet dataSet = new ExtendedDataSet ();
		
		final NodeList nodeList= dbnDomain.getNodes();
		for(final Node dataNode : nodeList){
			dataSet.newColumn(dataNode.getName());			
		}		
		System.out.println(dataSet);
		
		long currentRow = 0;
		for (int i=0; i<numberOfSequences; i++) {
			currentRow = dataSet.newRow();
			long column = 0;
			
			dbnDomain.simulate();
			
			for(Node node:nodeList){
				String nodeName = node.getName();

				if (node instanceof DiscreteChanceNode) {			
					DiscreteChanceNode nodeAlias = (DiscreteChanceNode)node;
					
					if (!node.evidenceIsEntered()) {
						int sampledState = nodeAlias.getSampledState();
						nodeAlias.selectState(sampledState);
						
						if(nodeAlias instanceof NumericDiscreteNode){
							dataSet.setDataItem(currentRow, column, String.valueOf(((NumericDiscreteNode)nodeAlias).getStateValue(sampledState)));
						} else if (nodeAlias instanceof LabelledDCNode || nodeAlias instanceof BooleanDCNode){
							dataSet.setDataItem(currentRow, column, nodeAlias.getStateLabel(sampledState));
						}
					} 
					else {
						int sampledState = nodeAlias.getSampledState();					
						if(nodeAlias instanceof NumericDiscreteNode){
							dataSet.setDataItem(currentRow, column, String.valueOf(((NumericDiscreteNode)nodeAlias).getStateValue(sampledState)));
						} else if (nodeAlias instanceof LabelledDCNode || nodeAlias instanceof BooleanDCNode){
							dataSet.setDataItem(currentRow, column, nodeAlias.getStateLabel(sampledState));
						}
					}
				}
				column++;
			}
			
			dbnDomain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
			dbnDomain.moveDBNWindow(1);
			dbnDomain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
		}
		return dataSet;
	}
	
	/**
	 * Deletes from the last row down to row 0, so each index used is still valid whatever deletion
	 * does to later rows; an empty set starts at -1 and does nothing.
	 */
	private static final void deleteRows(DataSet dataset) throws ExceptionGarveren {
		for (long row = dataset.getNumberOfRows()-1; row>=0; row--) {
			dataset.deleteRow(row);
		}
	}
	
	/**
	 * main reads CLASSNAME.oobn from this directory and writes both CSV files into it.
	 */
	static final String PATH="C:\\Users\\example_user\\Documents\\projects\\AMIDST\\Project\\Workpackages\\WP5\\Data\\Example_for_D5.5\\D55Examples\\";
	static final String CLASSNAME="Model10";
	
	/**
	 * Parses the class file, builds and compiles a DBN domain from the named class, samples 10000
	 * steps in memory, and saves the full table and a reduced copy as CSV.
	 */
	public static void main(String args[]) {
		try {
			int numberOfSequences = 10000;
			System.out.println("loading class");
			COM.garveren.HAPI.ClassCollection cc= new COM.garveren.HAPI.ClassCollection();
			
			cc.parseClasses(PATH+CLASSNAME+".oobn");
			System.out.println("loaded, now getting class");
			COM.garveren.HAPI.Class class1 = cc.getClassByName(CLASSNAME);			
			System.out.println("got class, not getting domain");
			Domain dbnDomain = class1.createDBNDomain(2);			
			
			System.out.println("compiling");
			dbnDomain.compile();
			System.out.println("running simulation");
			ExtendedDataSet extendedDataSet = getSimulatedSequence(numberOfSequences, dbnDomain);
			extendedDataSet.saveAsCSV(PATH+CLASSNAME +".csv", ',');
			// The projection keeps only the listed columns, in the order they are listed.
			ExtendedDataSet projectionSet = extendedDataSet.getProjection(Arrays.asList("T1.H1","T1.H2","T1.H3","T1.O_1","T1.O_2","T1.O_3","T1.O_4","T1.O_5"));
			projectionSet.saveAsCSV(PATH+CLASSNAME +"ForProcessing.csv", ',');
			System.out.println("done.");
		}
		catch (ExceptionGarveren e) {
			// Failures are printed to standard error, and nothing after the failing step runs.
			System.err.println(e);
		}
	}
}
