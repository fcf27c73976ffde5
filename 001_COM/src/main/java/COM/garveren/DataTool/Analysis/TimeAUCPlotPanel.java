/*
 * Builds a Swing panel that plots how a binary classifier's AUC changes over time across a set of
 * row sequences in the host's dataset. The constructor puts a plot container in the center and two
 * settings panels below it. Every combo box, spinner and checkbox writes into one shared
 * TimeAUCSetup, and each of its setters calls tryPlot. tryPlot draws only once a target column, a
 * target state and a belief column are all chosen. It then cuts each sequence into steps counted
 * back from its last row with reverseChopFull, turns the per-step datasets into time/AUC pairs
 * with getTimeAUCPlotData, and swaps a fresh DataPlot into the container. The static chop helpers
 * and the AUC helper rely on one fixed column order.
 */
package COM.garveren.DataTool.Analysis;

import COM.garveren.DataTool.ClassifierEvaluation.BinaryClassifierPerformanceModel;
import COM.garveren.DataTool.ClassifierEvaluation.DataUtil;
import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.ExtendedDataSet;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimeAUCPlotPanel extends JPanel {
    /**
     * Host panel: it supplies the dataset, the sequence-id check, and the registry of plots
     * refreshed on resize.
     */
    AnalysisPanel		thePanel;
    /**
     * Each entry gives an id and an inclusive row range first..last into the dataset; tryPlot
     * reads this list on every replot.
     */
    List<SequenceDescription> sequences;
    
    public boolean		hasSeqId() {return thePanel.hasSeqId();}
    /**
     * Fetched anew on each tryPlot, whereas the combo boxes list the columns of the dataset taken
     * once at construction.
     */
    DataSet getData() {return thePanel.getDataset();}
    
    public TimeAUCPlotPanel(List<SequenceDescription> sequences, final AnalysisPanel thePanel) throws ExceptionGarveren {
		super(new BorderLayout());
       
		this.sequences =sequences;
		
        JPanel plotPanelContainer = 
            new JPanel(new GridLayout(1,1));
		plotPanelContainer.setBorder(
			BorderFactory.createEtchedBorder());
		this.thePanel=thePanel;

		// Created before either settings panel because both wire their listeners to this same
		// instance; it also holds the container that tryPlot swaps plots into.
		final TimeAUCSetup		setup=		new TimeAUCSetup(plotPanelContainer);
		
        add(plotPanelContainer,		BorderLayout.CENTER);


		//settings panels below the plot
		
		final JPanel		split=				new JPanel();

		final JPanel		left=				new JPanel();
		final JPanel		right=				new JPanel();

		split.setLayout(new BoxLayout(split,BoxLayout.X_AXIS));
		left.setLayout(new BoxLayout(left,BoxLayout.Y_AXIS));
		right.setLayout(new BoxLayout(right,BoxLayout.Y_AXIS));
		
		final JPanel		legendAndButton=	new JPanel();
		legendAndButton.setLayout(new BoxLayout(legendAndButton,BoxLayout.X_AXIS));
		
        // Both halves get the same preferred size, so the X_AXIS box splits the space evenly
        // between classifier settings and time settings.
        left.setPreferredSize(new Dimension(100,300));
        split.add(left);
        split.add(right);
        right.setPreferredSize(new Dimension(100,300));

		//fill the left panel
		JPanel classificationInputPanel=
			createClassificationInputPanel(setup,thePanel.getDataset());
        classificationInputPanel.setBorder(BorderFactory.createTitledBorder("Classifier Settings"));
		left.add(classificationInputPanel);
		
		//fill the right panel
		JPanel timeAUCParameterInputPanel=
			createTimeAUCParameterInputPanel(setup,thePanel.getDataset(),sequences);
        timeAUCParameterInputPanel.setBorder(BorderFactory.createTitledBorder("Time AUC Settings"));
		right.add(timeAUCParameterInputPanel);

		//add components
		left.add(new JPanel()); //spacer
		left.add(legendAndButton);

		final JCheckBox useLegend=new JCheckBox();
		// The checkbox starts from the setup's default (true); toggling it goes through
		// setUseLegend, which redraws at once.
		useLegend.setSelected(setup.isUseLegend());
		useLegend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setup.setUseLegend(useLegend.isSelected());
			}
		});
		legendAndButton.add(useLegend);
		legendAndButton.add(new JLabel("include legend"));
		this.add(split,BorderLayout.SOUTH);
    }
    
    /**
     * The three combos form a cascade: picking a target column fills the state combo with that
     * column's distinct values, and picking a state fills the belief combo with every column name.
     * Each pick resets the combos below it to their placeholder and writes into setup.
     */
    private static JPanel createClassificationInputPanel(
    final TimeAUCSetup setup,final DataSet data) throws ExceptionGarveren {
    	final JPanel panel=new JPanel();
		final JComboBox actualCombo=	new JComboBox();
		final JComboBox actualState=new JComboBox();
		final JComboBox beliefCol=new JComboBox();
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		//fill components select combos
		actualCombo.addItem("-- Actual Class --");
		// The column list is read here once, so columns added to the dataset later will not
		// appear.
		int cols=(int)data.getNumberOfColumns();
		for(int i=0; i<cols; ++i) {
			actualCombo.addItem(data.getColumnName(i));
		}
		//actual class
		actualCombo.setPreferredSize(new Dimension(190,10));
		panel.add(new JLabel("Target Class"));
		panel.add(actualCombo);
		//actual state (for target class)
		panel.add(new JLabel("State"));
		actualState.addItem("-- Target Class --");
		actualState.setPreferredSize(new Dimension(190,10));
		panel.add(actualState);
		//belief column
		beliefCol.setPreferredSize(new Dimension(190,10));
		beliefCol.addItem("-- P(Target Class) --");
		panel.add(new JLabel("P(Target Class)"));
		panel.add(beliefCol);


        
		//set up listeners
		actualCombo.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					Object selected=actualCombo.getSelectedItem();
					if(selected!=null) {
						// Changing the target column invalidates both the chosen state and the
						// belief column, so both lists are emptied and given back their
						// placeholder first.
						actualState.removeAllItems();
						actualState.addItem("-- Target Class --");
						beliefCol.removeAllItems();
						beliefCol.addItem("-- P(Target Class) --");
						// Any non-String item becomes null before the lookup; String items,
						// placeholders included, are looked up by name.
						String target= (selected instanceof String)?
										String.valueOf(selected):
										null;
						long targetIndex= DataMatrix.getColumnByName(data,target);
						// Stored before the state list is refilled, so the replot this triggers
						// still sees the previous state and belief choices in setup.
						setup.setTargetClassColumn(targetIndex);
						try {
							// The distinct values of the target column become the selectable
							// states; a read failure is only logged and leaves just the
							// placeholder.
							for(String state:data.getDistinctValues(targetIndex)) {
								actualState.addItem(state);
							}
						} catch (ExceptionGarveren e) {
							d.log(e);
						}
					}
				}
			}
		);

		actualState.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					Object selected=actualState.getSelectedItem();
					if(selected!=null) {
						beliefCol.removeAllItems();
						beliefCol.addItem("-- P(Target Class) --");
						String actual= (selected instanceof String)?
										String.valueOf(selected):
										null;

						// The chosen state is stored as text and later compared against the Target
						// column when the AUC is computed, so it marks the positive class.
						setup.setActualClassColumn(actual);
						long targetIndex= DataMatrix.getColumnByName(data,actual);
						try {
							// Every column is offered, the target column included; the belief list
							// stays empty until a state has been picked.
							int cols=(int)data.getNumberOfColumns();
							for(int i=0; i<cols; ++i) {
								beliefCol.addItem(data.getColumnName(i));
							}
						} catch (ExceptionGarveren e) {
							d.log(e);
						}
					}
				}
			}
		);

		beliefCol.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					Object selected=beliefCol.getSelectedItem();
					if(selected!=null) {
						String belief= (selected instanceof String)?
										String.valueOf(selected):
										null;
						// Resolved by name, so duplicate column names resolve to whichever column
						// getColumnByName returns.
						long beliefIndex= DataMatrix.getColumnByName(data,belief);
						setup.setBeliefColumn(beliefIndex);
					}
				}
			}
		);

		return panel;
    }

    /**
     * Three spinners edit the sampling interval, the step width in rows and the step count; each
     * change is written into setup and triggers a replot.
     */
    private static JPanel createTimeAUCParameterInputPanel(
    final TimeAUCSetup setup,final DataSet data,List<SequenceDescription> sequences) throws ExceptionGarveren {
    	final JPanel panel=new JPanel();
    	panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
    	int longest=(int) SequenceDescription.getLongest(sequences);
    	
    	// The initial value comes from setup, so TimeAUCSetup's field defaults (1, 10 and 10) are
    	// the single source of the starting values.
    	final SpinnerNumberModel	timeBetweenSModel=new SpinnerNumberModel(
    												new Integer(setup.getTimeBetweenSamples()),
    												new Integer(1),
    												new Integer(Integer.MAX_VALUE),
    												new Integer(1));

    	final SpinnerNumberModel	samplesPerStepMModel=new SpinnerNumberModel(
    												new Integer(setup.getSamplesPerStep()),
    												new Integer(1),
    												new Integer(Integer.MAX_VALUE),
    												new Integer(1));

    	final SpinnerNumberModel	maxNoOfStepsModel=new SpinnerNumberModel(
    												new Integer(setup.getMaxNoOfSteps()),
    												new Integer(1),
    												new Integer(Integer.MAX_VALUE),
    												new Integer(1));

    	
		final JSpinner timeBetweenSamlpesSpinner=	new JSpinner(timeBetweenSModel);
		final JSpinner samplesPerStepSpinner=new JSpinner(samplesPerStepMModel);
		final JSpinner maxNoOfStepsSpinner=new JSpinner(maxNoOfStepsModel);

		timeBetweenSamlpesSpinner.setPreferredSize(new Dimension(190,10));
		panel.add(new JLabel("Time units between samples"));
		panel.add(timeBetweenSamlpesSpinner);

		panel.add(new JLabel("Time units per Step"));
		samplesPerStepSpinner.setPreferredSize(new Dimension(190,10));
		panel.add(samplesPerStepSpinner);

		panel.add(new JLabel("Max no. of Steps"));
		maxNoOfStepsSpinner.setPreferredSize(new Dimension(190,10));
		panel.add(maxNoOfStepsSpinner);

		//setup listeners.
		
		timeBetweenSamlpesSpinner.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent arg0) {
						Object spinner=timeBetweenSamlpesSpinner.getValue();
						// The cast holds because each model was built only from Integer values.
						Integer value=(Integer)spinner;
						setup.setTimeBetweenSamples(value.intValue());
						setup.tryPlot();
					}
			}
		);

		samplesPerStepSpinner.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent arg0) {
						Object spinner=samplesPerStepSpinner.getValue();
						Integer value=(Integer)spinner;
						setup.setSamplesPerStep(value.intValue());
						setup.tryPlot();
					}
			}
		);

		maxNoOfStepsSpinner.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent arg0) {
						Object spinner=maxNoOfStepsSpinner.getValue();
						Integer value=(Integer)spinner;
						setup.setMaxNoOfSteps(value.intValue());
						setup.tryPlot();
					}
			}
		);

		return panel;
	}
    
    /**
     *  Each DataSet contains three columns, [id], target class and belief.
     *  One DataSet per step, walking backwards from the end of each sequence.
     */
    public static List<DataSet> reverseChopFull(DataSet data,List<SequenceDescription> sequences,long actualClassColumn,long beliefColumn, int samplesPerStep,int maxNoOfSteps) throws ExceptionGarveren {
		List<DataSet>	result=new ArrayList<DataSet>();
		
		// One output dataset per step; step x covers the x-th block of samplesPerStep rows counted
		// back from each sequence's last row.
		for(int x=0;x<maxNoOfSteps;x++) {
			ExtendedDataSet		onePlusId=new ExtendedDataSet();

			onePlusId.newColumn("[sid]");
			onePlusId.newColumn("Target");
			onePlusId.newColumn("Belief");
			

			for(SequenceDescription sequence:sequences) {
				// With first=0, last=24 and samplesPerStep=10: step 0 reads rows 24..15, step 1
				// rows 14..5, step 2 rows 4..0 (clamped by max), and step 3 gets last=-6, first=0,
				// so its loop does not run.
				int last=(int)sequence.last-x*samplesPerStep;
				int first=Math.max(last-samplesPerStep+1,(int)sequence.first);
				//end in first as the loop start are inclusive in both ends.
				for(int y=last;y>=first;y--) {
					// Rows with a null belief are left out rather than counted as zero.
					String	belief=data.getDataItem(y,beliefColumn);
					
					if(belief==null)
						continue;

					try {
						// Text that is not a number is dropped through the catch below, and NaN is
						// dropped by the check that follows, so each output row carries a real
						// belief.
						Double	nBelief=new Double(belief);
						
						if(Double.isNaN(nBelief)!=true) {
							// Every row of a sequence takes its class label from the sequence's
							// last row. A sequence adds one row per usable sample, and none to
							// steps that lie past its start.
							onePlusId.addRow(sequence.id,data.getDataItem(sequence.last,actualClassColumn),nBelief);
						}
					}
					catch(NumberFormatException e) {
						continue;
					}
				}
			}
			// Steps with no usable rows are still added, as empty datasets, so list position
			// always equals step number.
			result.add(onePlusId);
		}
		return result;
    }

    /**
     *  Each DataSet contains three columns, [id], target class and belief.
     *  One DataSet per step, walking backwards from the end of each sequence;
     *  the belief is the average over the step.
     */
    public static List<DataSet> reverseChopAVG(DataSet data,List<SequenceDescription> sequences,long actualClassColumn,long beliefColumn, int samplesPerStep,int maxNoOfSteps) throws ExceptionGarveren {
		List<DataSet>	result=new ArrayList<DataSet>();
		
		for(int x=0;x<maxNoOfSteps;x++) {
			ExtendedDataSet		onePlusId=new ExtendedDataSet();

			onePlusId.newColumn("[sid]");
			onePlusId.newColumn("Target");
			onePlusId.newColumn("Belief");
			

			for(SequenceDescription sequence:sequences) {
				int last=(int)sequence.last-x*samplesPerStep;
				int first=Math.max(last-samplesPerStep+1,(int)sequence.first);
				// Unlike reverseChopFull, each sequence adds exactly one row per step, carrying
				// the mean belief of its window.
				int numSamples=0;
				double sumBelief=0;
				//end in first as the loop start are inclusive in both ends.
				for(int y=last;y>=first;y--) {
					String	belief=data.getDataItem(y,beliefColumn);
					
					if(belief==null)
						continue;

					try {
						Double	nBelief=new Double(belief);
						
						if(Double.isNaN(nBelief)!=true) {
							numSamples++;
							sumBelief+=nBelief.doubleValue();
						}
					}
					catch(NumberFormatException e) {
						continue;
					}
				}
				// An empty window, such as step 3 of a 25-row sequence with samplesPerStep=10,
				// still adds a row with belief "0.0".
				String avg= numSamples>0?(sumBelief/numSamples)+"":"0.0";
				// Row values are passed as strings in the [sid], Target, Belief order that
				// getTimeAUCPlotData expects.
				onePlusId.addRow(new String[]{sequence.id,data.getDataItem(sequence.last,actualClassColumn),avg});
			}
			result.add(onePlusId);
		}
        
		return result;
    }

    /**
     *  Each DataSet contains three columns, [id], target class and belief.
     *  One DataSet per step, walking forwards from the start of each sequence;
     *  the belief is the average over the step.
     */
    public static List<DataSet> chopAVG(DataSet data,List<SequenceDescription> sequences,long actualClassColumn,long beliefColumn, int samplesPerStep,int maxNoOfSteps) throws ExceptionGarveren {

		List<DataSet>	result=new ArrayList<DataSet>();
		
		for(int x=0;x<maxNoOfSteps;x++) {
			ExtendedDataSet		onePlusId=new ExtendedDataSet();

			onePlusId.newColumn("[sid]");
			onePlusId.newColumn("Target");
			onePlusId.newColumn("Belief");
			

			for(SequenceDescription sequence:sequences) {
				// Windows run forward from the first row: with first=0, last=24 and
				// samplesPerStep=10, the steps read rows 0..9, 10..19 and 20..24 (clamped by min),
				// and step 3 reads none.
				int first=(int)sequence.first+x*samplesPerStep;
				int last=Math.min(first+samplesPerStep-1,(int)sequence.last);
				int numSamples=0;
				double sumBelief=0;
				//the loop is inclusive in both ends.
				for(int y=first;y<=last;y++) {
					String	belief=data.getDataItem(y,beliefColumn);
					
					if(belief==null)
						continue;

					try {
						Double	nBelief=new Double(belief);
						
						if(Double.isNaN(nBelief)!=true) {
							numSamples++;
							sumBelief+=nBelief.doubleValue();
						}
					}
					catch(NumberFormatException e) {
						continue;
					}
				}
				// As in reverseChopAVG, a window with no usable belief still yields one row per
				// sequence, with belief "0.0".
				String avg= numSamples>0?(sumBelief/numSamples)+"":"0.0";
				onePlusId.addRow(new String[]{sequence.id,data.getDataItem(sequence.last,actualClassColumn),avg});
			}
			result.add(onePlusId);
		}
        
		return result;
    }
    /**
     * Creates a DataSet with two columns, the first one is a constant indicating
     * where we are in time span, the other is the AUC. Steps whose AUC cannot
     * be calculated are skipped, so the result may contain fewer data
     * points than is wanted.
     */
    public static DataSet getTimeAUCPlotData(List<DataSet> sequence, String actualClass,
         int timeScale ) throws ExceptionGarveren {
		ExtendedDataSet dataset=new ExtendedDataSet();
    	
    	//index of the current step
    	int index=0;
    	// Two output columns, time first and AUC second, matching the column indices tryPlot
    	// reads.
    	dataset.addColumns("time","AUC");
		for(DataSet set:sequence) {
			try {
				// An empty step adds no point, but index still advances in the finally block, so
				// the later times are not shifted.
				if(set.getNumberOfRows()>0) {	
					BinaryClassifierPerformanceModel		model=
								new BinaryClassifierPerformanceModel(set);
					//NB: ugly code as we using internal knowledge about the 
					//ones we created above.
					model.setActualClassColumn(1);
					model.setTargetClass(new DataUtil.ClassVariant(actualClass));
					model.setTargetBeliefColumn(2);
					double AUC=model.getAUC();
					// Time counts back from the sequence ends: with timeScale 10 the steps are
					// plotted at 0, -10, -20 and so on.
					dataset.addRow(String.valueOf(-index*timeScale),toDataSetString(AUC));
				}
			} 
			catch (BinaryClassifierPerformanceModel.BinaryClassificationUserError e) {
				//the AUC of this step cannot be calculated, so the step is dropped.
				//TODO: remember to say somehow that some of the AUC have been dropped.
				d.log(e);
			}
			finally {
				// Runs for plotted, empty and failed steps alike, which keeps each point's time
				// tied to its list position.
				index++;;
			}
		}
		return dataset;
    }

    /**
     * Both Domain's infinity and Java's infinities map to fixed marker strings with the matching
     * sign; any other value uses Double.toString, so 0.75 becomes "0.75".
     */
    private static String toDataSetString(double val) {
		String stringRepresentation = "";
		if (val == Domain.INFINITY() || val == Double.POSITIVE_INFINITY) {
			stringRepresentation = "NetworkModel.INFINITY()";
		} else {
			if (val == -Domain.INFINITY() || val == Double.NEGATIVE_INFINITY) {
				stringRepresentation = "-NetworkModel.INFINITY()";
			} else {
				stringRepresentation += Double.toString(val);
			}
		}

		return stringRepresentation;
	}
    
    /**
     * Calls delete on each dataset in turn; an exception stops the loop and leaves the remaining
     * sets undeleted.
     */
    public static void delete(List<DataSet> k) throws ExceptionGarveren {
    	for(DataSet set:k) {
    		set.delete();
    	}
    }

    /**
     *  A helper class to hold all interdependent data together, ensuring that all
     *  the relevant components can be validate - valid and enabled.
     *  
     *  TODO: We assume that all columns have distinct names.
     *  TODO:addd example to make it more clear that the actual state must map down to
     *  be the "positive" class of the classifier.
     */
    private class TimeAUCSetup {
      /**can be null*/
      private DataPlot theplot=null;

    	/**-1 mean undefined*/
    	private long targetClassColumn=-1;
    	
    	/**A state in the target class column*/
    	private String actualClass=null;

    	/**
    	 * The GridLayout(1,1) container from the constructor; tryPlot keeps at most one DataPlot
    	 * in it by removing the old one first.
    	 */
    	private JPanel		plotPanelContainer;
    	/**-1 mean undefined.*/
    	private long beliefColumn=-1;
      //we state the actual class when we use the belief column.
    	
    	private int timeBetweenSamples=1;
    	/**
    	 * Used both as the chop window width in rows and, times timeBetweenSamples, as the time
    	 * distance between plotted points.
    	 */
    	private int  samplesPerStep=10;
    	private int  maxNoOfSteps=10;
    	private boolean useLegend=true;
    	
 		public boolean isUseLegend() {return useLegend;}

 		/**
 		 * Like every setter here, it replots immediately, so a UI change takes effect without a
 		 * separate redraw step.
 		 */
 		public void setUseLegend(boolean useLegend) {
 			this.useLegend=useLegend;
 			tryPlot();
 		}

    	/**
    	 * Only the container is set here; the plot is built on the first setter call that
    	 * completes the required selections.
    	 */
    	public TimeAUCSetup(JPanel containter) {
    		this.plotPanelContainer=containter;
    	}
		
    	public long getTargetClassColumn() {
			return targetClassColumn;
		}
		public void setTargetClassColumn(long outputColumn) {
			this.targetClassColumn = outputColumn;
      
      //FIXME: set inputcolmns null if not valid:

			tryPlot();
		}
		public String getActualClassColumn() {
			return actualClass;
		}
		/**
		 * Stores the chosen state value, not a column, despite the method name; tryPlot needs it
		 * to be non-null.
		 */
		public void setActualClassColumn(String actualState) {
			this.actualClass = actualState;
			tryPlot();
		}

		public long getBeliefColumn() {
			return beliefColumn;
		}

		public void setBeliefColumn(long beliefColumn) {
			this.beliefColumn=beliefColumn;
			tryPlot();
		}

		public int getTimeBetweenSamples() {return timeBetweenSamples;}

		public void setTimeBetweenSamples(int timeBetweenSamples) {
			this.timeBetweenSamples=timeBetweenSamples;
			tryPlot();
		}

		public int getSamplesPerStep() {return samplesPerStep;}

		public void setSamplesPerStep(int samplesPerStep) {
			this.samplesPerStep=samplesPerStep;
			tryPlot();
		}

		public int getMaxNoOfSteps() {return maxNoOfSteps;}

		public void setMaxNoOfSteps(int maxNoOfSteps) {
			this.maxNoOfSteps=maxNoOfSteps;
			tryPlot();
		}
		
    	/**
    	 * Prints every setting except the legend flag and the container, one per line.
    	 */
    	public String toString() {
    		StringBuffer buffer=new StringBuffer();

    		buffer.append("Setup{\n");
    		buffer.append("targetClassColumn="+targetClassColumn);buffer.append("\n");
    		buffer.append("actualState="				+actualClass);buffer.append("\n");
    		buffer.append("beliefColumn="			+beliefColumn);buffer.append("\n");
    		buffer.append("timeBetweenSamples="	+timeBetweenSamples);buffer.append("\n");
    		buffer.append("samplesPerStep="			+samplesPerStep);buffer.append("\n");
    		buffer.append("maxNoOfSteps="			+maxNoOfSteps);buffer.append("\n");
    		buffer.append("}");
    		
    		return buffer.toString();
    	}
    	
    	/**
    	 * Returns null until a plot has been drawn.
    	 */
    	public DataPlot	getPlot() {return theplot;}
    	
    	/**
    	 * Rebuilds the whole plot from the current dataset on every call, since the settings
    	 * cannot be applied to an existing plot.
    	 */
    	public void tryPlot(){
			try {
        // Plots only after a state, a belief column and a target column have all been chosen;
        // otherwise it only logs.
        if(actualClass!=null && beliefColumn>=0 && targetClassColumn>=0) {
					List<DataSet>	sequence=reverseChopFull(
															TimeAUCPlotPanel.this.getData(),
															TimeAUCPlotPanel.this.sequences,
															targetClassColumn,
															beliefColumn,
															samplesPerStep,
															maxNoOfSteps);
					// With the defaults of 10 rows per step and 1 time unit per row, the points
					// fall at times 0, -10, -20 and so on.
					DataSet	dataToPlot=getTimeAUCPlotData(
																sequence,
																actualClass,
															samplesPerStep*timeBetweenSamples);

					long noOfRows=dataToPlot.getNumberOfRows();
					// Column 0 holds the time axis; its dots are joined into a line.
					IPlotColumn timeCol=new PrehashedColumn(dataToPlot, 0,(int)noOfRows);
					timeCol.setConnectDots(true);
					IPlotColumn		aucCols= new PrehashedColumn(dataToPlot, 1);
					// AUC is fixed to the 0..1 range, so plots for different settings share a
					// scale.
					aucCols.forceBounds(0.0,1.0);

					// The old plot is unregistered from resize refresh and taken out of the
					// container before the new one goes in, which keeps one plot visible and
					// registered at a time.
					if(theplot!=null) {
						TimeAUCPlotPanel.this.thePanel.removePlotForRefreshOnResize(theplot);
						plotPanelContainer.remove(theplot);
					}
					theplot= new DataPlot(noOfRows);
					TimeAUCPlotPanel.this.thePanel.addPlotForRefreshOnResize(theplot);
					plotPanelContainer.add(theplot);
					
					aucCols.setColor(Color.black);

                
					// Columns are set only after initializeYCols, with time at position 0 and AUC
					// at position 1.
					theplot.initializeYCols();
					theplot.setColumn(timeCol, 0);
					theplot.setColumn(aucCols, 1);
                
					theplot.setDrawLegend(useLegend);
                
					// Validation and repainting of the new plot are queued on the Swing event
					// thread.
					SwingUtilities.invokeLater( new Runnable() {
                  
						public void run() {			
                    theplot.validate();
                    theplot.repaint();
						}
					});
					// The intermediate datasets are deleted only after the plot columns have been
					// built from dataToPlot.
					delete(sequence);
					dataToPlot.delete();
                  
					// The container must be revalidated because a child component was swapped.
					plotPanelContainer.revalidate();
					plotPanelContainer.repaint();
			  } else {
                d.log(" gave up!");
            }
			}	catch (ExceptionGarveren e) {
				// Failures are reported to stderr and the debug log and never rethrown, so no
				// setter call throws because a plot failed.
				System.err.println("Exception thrown, failed to plot.");
				e.printStackTrace();
				d.log(e);
			}
		}
    }
}
