/*
 * A modal dialog lists the variables of a data stream and draws a horizontal bar chart of the
 * value counts of the selected variable. It also opens a companion discretizer dialog beside it
 * for numerical variables that have more than one name. Selection changes go through
 * processSelections, which updates the chart, the four info labels, the discretizer and the button
 * states. Clear, Clear all and Apply only toggle each holder's applyIntervals flag and refresh the
 * chart. OK walks every variable of the model and adds or removes a DiscretizeProcess on the
 * stream, keeping the dialog open when any variable fails.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* A dialog for viewing the distribution of variables
* in a dataset.
*/
public class DataAnalyser extends JDialog 
{

    /**
    * Create a data analyser for a given data set.
    *
    * @param parent the parent dialog
    * @param data the data set to analyse
    */
    public DataAnalyser(JDialog parent,DataStream data) 
    {
	// The third argument makes the dialog modal, so it blocks its parent dialog while shown.
	super(parent, GarverenGUIConstants.get("str_data_analyzer_tool"), true);
	
	// initialize must run before createContents, because the list is built from
	// model.getVariables() and the initial selection is read from it.
	model=new DataAnalyserModel(data);

	stream = data;
	
	// Any exception from initialization or layout is reported in an error dialog, and the
	// constructor still goes on to register the window listener.
	try 
	    {
		model.initialize();
		setContentPane(createContents());
		
		// The discretizer is created after the contents. So the selection event fired inside
		// createContents runs before both the chart and the discretizer exist.
		discretizer = new DiscretizeDialog(this);
		dataInspector = new DataInspector(discretizer);
	    } 
	catch(Exception e) 
	    {
		e.printStackTrace();
		new GarverenGUIError(e.getMessage());
	    }
	// The discretizer is first shown only once the window opens, for whichever variable is
	// selected at that moment; a failure there is reported rather than thrown.
	this.addWindowListener(new WindowAdapter() {
		public void windowOpened(WindowEvent e)
		{
		    try {
			showDiscretizerFor((DataAnalyserModel.DataHolder) variables.getSelectedValue());
		    }catch(Exception pex) {
			    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_show_disc_pane_ARG0",
								    new String[] {pex.getMessage()}));
		    }
		}});
    }
    
    /**
     * Must match the row count of the GridLayout(4,1) info pane, since showDataInfo writes labels
     * 0 to 3 by index.
     */
    private int numberOfDataLabels = 4; 
    
    
    
    /**
     * Labels are added to the panel in index order, so label 0 is the top row of the info pane.
     */
    private JLabel[] createDataInfoLabels(JPanel panel) {
	
	JLabel[] labels=new JLabel[numberOfDataLabels];
	for (int i=0;i<numberOfDataLabels;i++) {
	    labels[i] = new JLabel("", SwingConstants.LEFT);

	    panel.add(labels[i]);
	}
	
	return labels;
    }
    
    /**
     * A null holder shows "--" placeholders, which is the state used while several variables are
     * selected. Otherwise the total count and the number of distinct entries are shown; for
     * example, counts {3,5,2} give 10 values and 3 distinct values.
     */
    private void showDataInfo(DataAnalyserModel.DataHolder holder, JLabel[] labels) 
    {
	
	DecimalFormat format=new DecimalFormat();
	
	if (holder == null) {
	    labels[0].setText(GarverenGUIConstants.get("str_values_ARG0", new String[]{"--"}));

	    labels[1].setText(GarverenGUIConstants.get("str_distinct_values_ARG0", new String[]{"--"}));

	    labels[2].setText(GarverenGUIConstants.get("str_percent_missing_values_ARG0",
						    new String[]{"--"}));
	    labels[3].setText("");
	} else {

	    int[] counts = holder.getCounts();
	    int values = 0;
	    for (int i=0;i<counts.length;i++){
		values += counts[i];
	    }
	    
	    // Zero fraction digits, because both numbers shown with this setting are integer counts.
	    format.setMaximumFractionDigits(0);
	    labels[0].setText(GarverenGUIConstants.get("str_values_ARG0", 
						    new String[]{""+format.format(values)}));
	    labels[1].setText(GarverenGUIConstants.get("str_distinct_values_ARG0",
						    new String[]{""+format.format(counts.length)}));
	    if (counts.length==1) {
		labels[1].setText(GarverenGUIConstants.get("str_distinct_values_ARG0",
							new String[]{""+format.format(counts.length)}));
	    }
	    // Two fraction digits for the percentage of missing values, so 3.14159 is shown as 3.14.
	    format.setMaximumFractionDigits(2);
	    labels[2].setText(GarverenGUIConstants.get("str_percent_missing_values_ARG0",new String[]{""+format.format(holder.getMissingDataPercentage())}));


	    // Warns in red only for a numerical variable with a single distinct value, which is the
	    // same condition under which the discretizer and Apply are withheld.
	    if (holder.isNumerical() && (counts.length==1))
		labels[3].setText("<HTML><FONT COLOR = RED>"+GarverenGUIConstants.get("DATAANALYSER_Unable_to_discretize")+"</FONT></HTML>");
	    else
		labels[3].setText("");
	}
	
    }
    
    /**
     * Builds the layout: the variable list and the select-all button at the top, the chart and the
     * info labels in the centre, and the action buttons at the bottom.
     */
    private JPanel createContents() {
	JPanel top=new JPanel(new BorderLayout());
	
	JPanel infoPane=new JPanel(new GridLayout(4,1));
	dataInfoLabels = createDataInfoLabels(infoPane);
	
	// add the list
	variables = new JList(model.getVariables());
	variables.setCellRenderer(new NumericVariableRenderer());
	variables.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e)
		{
		    // Intermediate events fired while the user is still dragging are skipped, so
		    // processSelections runs once per completed selection.
		    if (!((JList) e.getSource()).getValueIsAdjusting())
			{
			    try 
				{
				    if (!((JList) e.getSource()).isSelectionEmpty()) 
					processSelections();
				} 
				catch(Exception pex) 
				{
				    new GarverenGUIError(pex);
				}
			}
		}
	    });
	// This fires the listener before the chart exists; the null check on display in
	// processSelections makes that first event a no-op.
	variables.setSelectedIndex(0);
	variables.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	
	JPanel displayPane=new JPanel(new BorderLayout());
	
	display=new DistributionDisplay();

	// If the list is empty this is null, and setDataHolder then returns without creating a chart
	// model.
	DataAnalyserModel.DataHolder selectedHolder = 
	    (DataAnalyserModel.DataHolder) variables.getSelectedValue();
	display.setDataHolder(selectedHolder, false);
	// The chart viewport's preferred height is clamped to 100..400 pixels. For example, 30 rows at
	// 16 pixels each (480) become 400, and 2 rows (32) become 100.
	JScrollPane sPane = new JScrollPane(display) {
		public Dimension getPreferredSize()
		{
		    Dimension d= super.getPreferredSize();

		    d.height= Math.max(Math.min(d.height, 400), 100);

		    return d;
		}
	    };
	
	
	
	displayPane.add(sPane);
	
	
	
	
	
	
	displayPane.add(infoPane,BorderLayout.SOUTH);
	// Fills the info labels for the initially selected variable, because the selection event above
	// ran before these labels could be updated.
	showDataInfo(selectedHolder, dataInfoLabels);

	top.add(displayPane);
	
	//Button for selecting all numerical variables
	selectAllButton = new JButton(GarverenGUIConstants.get("DATAANALYSER_Select_All_Numerical"));
	selectAllButton.setToolTipText(GarverenGUIConstants.get("DATAANALYSER_Select_All_Numerical"));
	selectAllButton.setEnabled(true);
	selectAllButton.addActionListener(new SelectAllListener());
	
	JPanel selectAllPanel=new JPanel(new BorderLayout());
	JScrollPane scrollPane = new JScrollPane(variables);
	scrollPane.setPreferredSize(new Dimension(250, 100));

	selectAllPanel.add(scrollPane, BorderLayout.CENTER);
	JPanel btnPanel=new JPanel(new BorderLayout());
	btnPanel.add(selectAllButton, BorderLayout.WEST);
	selectAllPanel.add(btnPanel, BorderLayout.SOUTH);

	top.add(selectAllPanel, BorderLayout.NORTH);

	// createButtons reads the current list selection to set the initial button states, so it must
	// run after the list is built and a row has been selected.
	top.add(createButtons(),BorderLayout.SOUTH);
	
	return top;
    }

    /**
     * The dialog's preferred height is kept between 275 and 400 pixels, whatever the content asks
     * for.
     */
    public Dimension getPreferredSize() 
    {
	Dimension d= super.getPreferredSize();

	d.height= Math.max(Math.min(d.height, 400), 275);

	return d;
    }

    /**
     * The discretizer is filled and placed beside this dialog only for a numerical holder with
     * more than one name; any other holder hides it.
     */
    private void showDiscretizerFor(DataAnalyserModel.DataHolder selectedHolder) throws Exception
    {
	try
	    {
		if (selectedHolder.isNumerical() && selectedHolder.getNames().length > 1)
		    {
			discretizer.setDataHolder(selectedHolder);
			discretizer.pack();
			GarverenGUIUtils.placeNextTo(this,discretizer);
			if (!discretizer.isVisible())
			    discretizer.setVisible(true);
		    }
		if (!(selectedHolder.isNumerical() && selectedHolder.getNames().length > 1))
		    discretizer.setVisible(false);
		this.setVisible(true);
	    }
	catch (IllegalArgumentException pex) {
	    new GarverenGUIError(pex.getMessage());
	    selectedHolder.setIntervals(null,true);
	    selectedHolder.setIntervals(null,false);
	    discretizer.setDataHolder(selectedHolder);
	    discretizer.pack();
	    GarverenGUIUtils.placeNextTo(this,discretizer);
	    discretizer.setVisible(true);
	}	

    }

    /**
     * Uses containsNumerical, which needs every holder to be discretizable; otherwise the
     * discretizer is hidden.
     */
    private void showDiscretizerFor(DataAnalyserModel.DataHolder selectedHolder[]) throws Exception
    {
	if (containsNumerical(selectedHolder))
	    {
		discretizer.setDataHolders(selectedHolder);
		discretizer.pack();
		GarverenGUIUtils.placeNextTo(this,discretizer);
		discretizer.setVisible(true);
	    }
	if (!containsNumerical(selectedHolder))
	    discretizer.setVisible(false);
	this.setVisible(true);
    }

    /**
     * Returns true only for a non-empty array in which every holder is numerical with more than
     * one name. For example, one categorical holder among three gives false. Arrays from
     * getSelectedVariables are already filtered, so for them this means "non-empty".
     */
    private boolean containsNumerical(DataAnalyserModel.DataHolder selectedHolder[])
    {
	if (selectedHolder.length > 0)
	    {
		for (DataAnalyserModel.DataHolder h: selectedHolder)
		    if (!(h.isNumerical() && (h.getNames().length > 1)))
			return false;

		return true;
	    }
	else
	    return false;
    }

    /**
     * Kept as fields so the button listeners and processSelections can switch each other's enabled
     * state.
     */
    JButton clear,clearall,apply,cancel,ok;

    private JPanel createButtons() 
    {
	JPanel bigButtonPane=new JPanel(new GridLayout(2,1));

	JPanel buttonPane1 = new JPanel(new FlowLayout());
	JPanel buttonPane2 = new JPanel(new FlowLayout());
	boolean canClr = canClear();
	DataAnalyserModel.DataHolder selection =
	    (DataAnalyserModel.DataHolder) variables.getSelectedValue();
	// Apply starts enabled only for a discretizable selection whose intervals are not applied yet.
	boolean enableapply = selection.isNumerical() && (selection.getNames().length > 1) && !selection.applyIntervals();
	clear = new JButton(GarverenGUIConstants.get("clear_button"));
	clear.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{

		    // Drops the chart's cached intervals and then turns off applied intervals on the
		    // selected discretizable holders only.
		    display.clear();

		    DataAnalyserModel.DataHolder selectedHolders[] =  getSelectedVariables();
		    for (DataAnalyserModel.DataHolder h: selectedHolders)
			h.applyIntervals(false);
		    clear.setEnabled(false);
		    apply.setEnabled(true);
		    updateVariables();

		    display.revalidate();
		    display.repaint();
		}
	    });
	clear.setEnabled(canClr);
	clearall = new JButton(GarverenGUIConstants.get("str_clear_all"));
	// Like Clear, but it turns off applied intervals on every holder in the list, selected or not.
	clearall.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{

		    display.clear();

		    for (int i = 0; i < variables.getModel().getSize(); i++)
			{
			    
			    ((DataAnalyserModel.DataHolder) variables.getModel().getElementAt(i)).applyIntervals(false);
			}

		    clearall.setEnabled(false);
		    clear.setEnabled(false);
		    apply.setEnabled(true);
		    updateVariables();

		    display.revalidate();
		    display.repaint();
		}
	    });
	apply = new JButton(GarverenGUIConstants.get("APPLY_BUTTON_LABEL"));
	apply.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // Clears the chart's cached intervals first, so the chart only shows intervals again
		    // once it is updated from the holder's own intervals.
		    display.clear();

		    DataAnalyserModel.DataHolder selectedHolders[] = getSelectedVariables();
		    for (DataAnalyserModel.DataHolder h: selectedHolders)
			h.applyIntervals(true);

		    clear.setEnabled(true);
		    clearall.setEnabled(true);
		    apply.setEnabled(false);
		    updateVariables();

		    display.revalidate();
		    display.repaint();
		}
	    });
	apply.setEnabled(enableapply);
	cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
	cancel.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // Closes without touching the stream; flags set by Apply or Clear stay on the holders.
		    dispose();
		}
	    });
	ok = new JButton(GarverenGUIConstants.get("OK_button"));
	ok.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // errors collects one line per failing variable. A failing variable is flagged so the
		    // list renderer shows it in red, while every other variable is still processed.
		    String errors="";

		    DataAnalyserModel.DataHolder variables[] = model.getVariables();

		    for(int i = 0; i < variables.length; i++) 
			{
			    try
				{


				    DiscretizeProcess discretizationPP = variables[i].getDiscretizeProcess();

				    // A variable without a discretize process has any existing one removed, using
				    // a new process built only from the variable's name.
				    if (discretizationPP != null)
					stream.addPreProcess(discretizationPP); 
				    else
					stream.removePreProcess(new DiscretizeProcess(variables[i].getName()));
				    variables[i].containsDiscretizingError(false);
				} 
			    catch (Exception ex)
				{
				    errors += "\n"+variables[i]+": "+ex.getMessage();
				    variables[i].containsDiscretizingError(true);
				}

			}

		    // errors still refers to the initial literal only when no variable failed, so this
		    // identity check separates success from failure.
		    if (errors != "")
			{
			    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_add_disc_preprocess_to_ARG0",new String[] {errors}));
			    // Repaints the list so the variables flagged with errors show up in red.
			    updateVariables();
			    DataAnalyser.this.validate();
			    DataAnalyser.this.repaint();
			}
		    else
			dispose();
		}
	    });
	buttonPane1.add(clear);
	buttonPane1.add(clearall);
	buttonPane1.add(apply);
	buttonPane2.add(cancel);
	buttonPane2.add(ok);
	bigButtonPane.add(buttonPane1);
	bigButtonPane.add(buttonPane2);
	
	return bigButtonPane;
    }
    
    /**
     * Single-holder version of the Clear action; unlike that action, it does not repaint the list.
     */
    private void clearHolder(DataAnalyserModel.DataHolder selectedHolder)
    {
	display.clear();

	selectedHolder.applyIntervals(false);
	clear.setEnabled(false);
	apply.setEnabled(true);

	display.revalidate();
	display.repaint();
    }

    
    /**
     *Internal component that handles the display of the distribution of values of a variable.
     */
    protected static class DistributionDisplay extends JPanel 
    {
	/**
	 *Internal class that represent the data model for this component.
	 */
	private class DistributionDisplayModel 
	{
	    /**
	     *Method that construct the model from the labels and counts of a data holder.
	     *@param holder the data holder supplying labels and counts.
	     *@param intervalsOnly whether the live (preview) intervals are used on update
	     */
	    public DistributionDisplayModel(DataAnalyserModel.DataHolder holder, boolean intervalsOnly) 
	    {
		// maxCount is the sum of all counts, not the largest one, so each bar is drawn as a share
		// of the total.
		this.names=holder.getNames();
		this.counts=holder.getCounts();
		this.holder=holder;
		
		maxCount=0;
		for (int i=0;i<counts.length ; i++)
		    {
			maxCount += counts[i];
		    }
		live = intervalsOnly;
	    }

	    public void clear()
	    {
		internalIntervals = null;
	    }

	    /**
	     * In live mode, or for change type 1 when the holder's intervals are applied, a copy of
	     * the holder's bounds is cached. Otherwise the last cached bounds stay in use until
	     * clear() drops them.
	     */
	    public void update(int type) throws Exception
	    {
		if (holder == null) return;

		if (live || (type == 1 && holder.applyIntervals()))
		    {
			double[] intervals = holder.getIntervals(live);
			if (intervals != null)
			    {
				internalIntervals = new double[intervals.length];
				for (int i = 0; i < intervals.length; i++)
				    internalIntervals[i] = intervals[i];
			    }
		    }

		if (internalIntervals == null)
		    {
			names = holder.getNames();
			counts = holder.getCounts();
		    }
		else
		    {
			// n bounds give n-1 bins, each labelled from its lower to its upper bound.
			names = new String[internalIntervals.length-1];
			for (int i = 0; i < names.length; i++)
			    names[i] = GarverenGUIUtils.printInterval(internalIntervals[i], internalIntervals[i+1]);

			counts = new int[names.length];
			for (int i = 0; i < counts.length; i++) counts[i] = 0;
			String origNames[] = holder.getNames();
			int origCounts[] = holder.getCounts();
			// accumulate the original counts into the interval each value falls in
			int ni = 0;
			// The names are parsed as numbers and must be ascending, because the bin index only
			// moves forward. Upper bounds are inclusive and values below the first bound fall into
			// bin 0. For example, bounds {0,10,20} with values 5, 10 and 15 and counts 1, 2 and 3
			// give bins {3,3}. A value of 25 pushes the index past the last bin and throws.
			for (int i = 0; i < origNames.length; i++)
			    {
				double val = Double.parseDouble(origNames[i]);
				while (val > internalIntervals[ni+1])
				    {
					ni++;
					if (ni >= internalIntervals.length - 1)
					    throw new Exception(GarverenGUIConstants.get("str_value_ARG0_exceeds_specified_interval",new String[] {""+val}));
				    }
				counts[ni] += origCounts[i];    
			    }		
		    }
		

		// Recomputed as the total of the counts after rebinning, so the bars stay scaled to the
		// sum.
		this.maxCount = 0;
		for (int i=0; i < counts.length; i++) 
		    this.maxCount += counts[i];
	    }

	    /**
	     *Method that returns the max count.
	     */
	    public int getMaxCount() 
	    {
		return maxCount;
	    }

	    /**
	     *Method that return the label associated with a specific entry in the model.
	     *@param index index of the entry.
	     */
	    public String getName(int index) 
	    {
		return names[index];
	    }

	    /**
	     *Method that return the count associated with a specific entry in the model.
	     *@param index index of the entry.
	     */
	    public int getCount(int index) 
	    {
		return counts[index];
	    }

	    /**
	     *Method that returns the number of entries in the model.
	     */
	    public int getItemCount() 
	    {
		if (names == null) return 1;
		return names.length;
	    }

	    String[] names;

	    int[] counts;

	    int maxCount=0;

	    DataAnalyserModel.DataHolder holder;

	    private boolean live = false;

	    private double[] internalIntervals = null;
	}

	/**
	 *Method that construct a display 
	 */
	public DistributionDisplay() 
	{
	}

	/**
	 * A new chart model is built on each call. The HashSet keeps a holder from getting a second
	 * change listener when it is selected again.
	 */
	public void setDataHolder(DataAnalyserModel.DataHolder holder, boolean intervalsOnly) 
	{
	    if (holder == null) return;
	    model = new DistributionDisplayModel(holder, intervalsOnly);
	    
	    this.holder = holder;
	    
	    if (listenedHolders.add(holder))
	    holder.addModelChangedListener(new DataAnalyserModel.ModelChangedListener()
		{
		    public void modelChanged(int type) 
		    {
			try 
			    {
				update(type);
			    } 
			catch(Exception pex) 
			    {
				new GarverenGUIError(pex);
			    }
		    }
		});
	    try 
		{
		    // If the holder already has applied intervals, the chart is binned at once with type
		    // 1; update itself resets the cached label width and repaints.
		    if (holder.applyIntervals())
			{
			    update(1);
			    return;
			}

		} 
	    catch (Exception pex) 
		{
		    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_apply_existing_intervals_ARG0",new String[] {pex.getMessage()}));
		}
	    maxLength = -1;
	    revalidate();
	    repaint();
	}
	
	/**
	 * Writes the bounds into the holder under the false flag, and only forces a relayout and
	 * repaint here.
	 */
	public void setIntervals(double[] intervals)
	{
	    if (holder != null) 
		holder.setIntervals(intervals, false);
	    maxLength= -1;
	    this.revalidate();
	    this.repaint();
	}

	public void update(int type) throws Exception
	{
	    if (holder == null)
		{
		    reset();
		    return;
		}
	    model.update(type);
	    maxLength= -1;
	    this.revalidate();
	    this.repaint();
	}

	public void clear()
	{
	    if (holder == null)
		{
		    reset();
		    return;
		}
	    model.clear();
	    maxLength= -1;
	    this.revalidate();
	    this.repaint();
	}

	/**
	 * Detaches the holder, so paintComponent falls back to the plain panel background.
	 */
	public void reset()
	{
	    holder = null;
	    model = null;
	    maxLength= -1;
	    this.repaint();
	}
	
	/**
	 *Method that create the drawing of the component.
	 */
	public void paintComponent(Graphics g) 
	{
	    if (holder == null)
		{
		    super.paintComponent(g);
		    return;
		}

	    // The widest label width is cached and only recomputed after a reset to -1, which every
	    // model change does.
	    if (maxLength<0)
		{
		    for (int i=0;i<model.getItemCount();i++)
			{
			    maxLength = 
				Math.max(maxLength, 
					 SwingUtilities.computeStringWidth(g.getFontMetrics(g.getFont()),model.getName(i)));
			}
		}
	    
	    g.setColor(Color.white);
	    g.fillRect(0, 0, 
		       this.getWidth(), this.getHeight());
	    
	    // The bar area is the width left after the widest label, the width of the total count and
	    // 20 pixels of margins. For example, a width of 400 with labels 60 pixels wide and a total
	    // "100" 20 pixels wide gives 300.
	    int maxBar= this.getWidth() - (maxLength + SwingUtilities.computeStringWidth(g.getFontMetrics(g.getFont()),""+model.getMaxCount())) - 20;
	    
	    for (int i=0; i<model.getItemCount() ; i++) 
		{
		    g.setColor(Color.black);
		    
		    // Each row is 16 pixels high with the text baseline at 14; this matches the 16 per row
		    // used in getPreferredSize.
		    g.drawString(model.getName(i), SEPARATOR, i*16+14);
		    
		    g.drawString(""+model.getCount(i), 
				 this.getWidth() - (SEPARATOR + SwingUtilities.computeStringWidth(g.getFontMetrics(g.getFont()), ""+model.getCount(i))), i*16+14);
		    
		    g.setColor(Color.gray);
		    // Bars are right-aligned so they end at the same edge. With maxBar 300, a count of 25
		    // out of a total of 100 gives len 75, starting at x = 60+10+225.
		    int len= (int) ( ((float) model.getCount(i)) / model.getMaxCount() * maxBar);
		    g.fillRect(maxLength + 10 + (maxBar-len), 
			       i*16+2, len, 12);

		    g.setColor(Color.darkGray);
		    len= (int) ( ((float) model.getCount(i)) / model.getMaxCount() * maxBar);
		    g.drawRect(maxLength + 10 + (maxBar-len),
			       i*16+2,
			       len, 12);
		}
	}
	
	/**
	 * The preferred height is 16 pixels per row, the same step paintComponent uses, so the scroll
	 * pane can show every row.
	 */
	public Dimension getPreferredSize() {
	    if (model==null)
		return new Dimension(200, 50);
	    else
		return new Dimension(200, 16*model.getItemCount());
	}
	
	DistributionDisplayModel model;

	int maxLength = -1;

	private static final int SEPARATOR=5;

	/**
	 * Holders that already have a change listener from this display; holders are never removed
	 * from it.
	 */
	private final HashSet listenedHolders = new HashSet();

	DataAnalyserModel.DataHolder holder;
    };   
    
    /**
    * Method that updates the variables list
    */
    private void updateVariables() {
	// Repaints the list so the renderer picks up changed interval or error flags on the holders.
	variables.validate();
	variables.repaint();
    }
    
    /**
     * Listener and callback for selecting all numerical variables. 
     */
    
    class SelectAllListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    // Collects the indices of numerical rows with more than one name. Setting them as the
	    // selection fires the selection listener, which updates the chart and the discretizer.
	    int N = variables.getModel().getSize();
	    ListModel m=variables.getModel();
	    
	    LinkedList ll=new LinkedList();
	    if (variables != null && N > 0) {
		DataAnalyserModel.DataHolder dh;
		int cnt = 0;
		for (int i=0; i<N;i++) {
		    dh=(DataAnalyserModel.DataHolder) m.getElementAt(i);
		    if (dh.isNumerical() && (dh.getNames().length > 1)) {
			ll.add(Integer.valueOf(i));
		    }
		}
		int[] idx=new int[ll.size()];
		for (int i=0;i<idx.length;i++) {
		    idx[i]=((Integer) ll.get(i)).intValue();
		}
		variables.setSelectedIndices(idx);
	    }
	}
    }
    
    /**
    * Processes the selections in the UI
    */
    private void processSelections() throws Exception 
    {
	// With several rows selected, the chart and info labels are blanked. Apply is enabled only if
	// some discretizable row is selected and none of them has applied intervals.
	if (variables.getSelectedIndices().length > 1) 
	    {
		DataAnalyserModel.DataHolder selectedHolders[] = getSelectedVariables();
		display.reset();
		showDiscretizerFor(selectedHolders);
		showDataInfo(null, dataInfoLabels);
		clear.setEnabled(canClear());
		apply.setEnabled(containsNumerical(selectedHolders) && !canClear());
	    }
	else 
	    {
		
		DataAnalyserModel.DataHolder selectedHolder = (DataAnalyserModel.DataHolder) variables.getSelectedValue();
		// Skipped while the chart is not built yet, which is the case for the selection made
		// inside createContents.
		if (display != null && selectedHolder != null) 
		    {
			display.setDataHolder(selectedHolder ,false);
			showDiscretizerFor(selectedHolder);
			showDataInfo(selectedHolder, dataInfoLabels);
			clear.setEnabled(selectedHolder.applyIntervals());
			apply.setEnabled(selectedHolder.isNumerical() && (selectedHolder.getNames().length > 1) && !selectedHolder.applyIntervals());
		   }
	    }
    }

    /**
     * Keeps only numerical selections with more than one name. The counter i walks the array in
     * step with the loop, so nodesO[i] is the current element o.
     */
    private DataAnalyserModel.DataHolder[] getSelectedVariables()
    {
	Object[] nodesO = variables.getSelectedValues();
	LinkedList nodeList = new LinkedList();
	int i=0;

	for (Object o: nodesO)
	    {
		DataAnalyserModel.DataHolder nnn = (DataAnalyserModel.DataHolder) nodesO[i];
		if (nnn.isNumerical() && (nnn.getNames().length > 1))
		    nodeList.add(nnn);
		i++;
	    }

	return (DataAnalyserModel.DataHolder[]) nodeList.toArray(new DataAnalyserModel.DataHolder[0]);
    }

    /**
     * Unlike containsNumerical, this needs just one discretizable holder, and it gives false for
     * an empty array.
     */
    private boolean containsAtLeastOneNumerical(DataAnalyserModel.DataHolder[] elements)
    {
	
	for (DataAnalyserModel.DataHolder h : elements)
	    if (h.isNumerical() && (h.getNames().length > 1))
		return true;

	return false;
    }

    /**
     * True if any selected discretizable holder has applied intervals, which is the condition for
     * enabling Clear.
     */
    private boolean canClear()
    {

	    DataAnalyserModel.DataHolder[] selectedHolders = getSelectedVariables();

	    for (DataAnalyserModel.DataHolder h: selectedHolders)
		if (h.applyIntervals())
		    return true;

	return false;
    }

    private DataAnalyserModel model;

    private DistributionDisplay display;

    private DiscretizeDialog discretizer;

    private DataInspector dataInspector;

    private JLabel[] dataInfoLabels;

    private DataStream stream;

    private JButton selectAllButton;

    private JList variables;

    /**
     * Numerical variables get a bold red "(n)" prefix, and their name is also red once OK has
     * flagged a discretizing error.
     */
    class NumericVariableRenderer extends JLabel implements ListCellRenderer 
    {

	public NumericVariableRenderer() {
	    setOpaque(true);
	}
	
	public Component getListCellRendererComponent(JList list,
						      Object value,
						      int index,
						      boolean isSelected,
						      boolean cellHasFocus) {

	    DataAnalyserModel.DataHolder holder = (DataAnalyserModel.DataHolder) value;
	    
	    String name = value.toString();
	    if (holder.isNumerical()) {
		if (holder.containsDiscretizingError()) {
		    setText("<HTML><B><FONT COLOR=RED>"
			    + "(n) "
			    + "</FONT></B><FONT COLOR=RED>" + name + "</FONT></HTML>");
		}
		else {
		    setText("<HTML><B><FONT COLOR=RED>"
			    + "(n) "
			    + "</FONT></B><FONT COLOR=BLACK>" + name + "</FONT></HTML>");
		}
	    }
	    else {
		setText(name);
	    }
	    
	    // Takes the list's own selection colours. Because one label instance is reused for every
	    // cell, each call must set the colours again.
	    setOpaque(true);
	    setBackground(isSelected ? list.getSelectionBackground()
			  : list.getBackground());
	    setForeground(isSelected ? list.getSelectionForeground()
			  : list.getForeground());
	    return this;
	}
    };
};
