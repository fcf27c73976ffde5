/*
 * Modal dialog that shows, for each variable of a data stream, a horizontal bar chart of value
 * counts and lets the user bin numerical variables into intervals. The constructor initializes a
 * DataAnalyserModel, builds the combo box, chart, info labels and buttons, and then creates the
 * DiscretizeDialog. Selecting a variable re-points the chart, refreshes the labels and sets button
 * states. Apply and Clear toggle a holder's interval flag and reset the chart, whose listener on
 * the holder rebuilds the bins. OK walks every holder and adds or removes a DiscretizeProcess on
 * the stream.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.IdentityHashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DataAnalyser extends JDialog {
	private DataAnalyserModel model;
	private DiscretizeDialog discretizer;
	private DataStream stream;
	private JComboBox variables;
	private DistributionDisplay display;
	private JLabel []dataInfoLabels;

	public DataAnalyser(JDialog parent, DataStream stream) {
		super(parent,GarverenGUIConstants.get("str_data_analyzer_tool"),true);
		model = new DataAnalyserModel(stream);
		this.stream = stream;

		// The discretizer is created after the contents, but showDiscretizerFor is only reached
		// from the window-opened and selection listeners, which run after construction finishes.
		try {
			model.initialize(); 
			setContentPane(createContents());
			discretizer = new DiscretizeDialog(this);
		} catch (Exception e) {
			e.printStackTrace();
			new GarverenGUIError(e.getMessage());
		}

		// Showing the discretizer is deferred to window opening, so the side dialog appears with
		// this one for the initially selected variable.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				try {
					DataAnalyserModel.DataHolder dh = (DataAnalyserModel.DataHolder) variables.getSelectedItem();
					showDiscretizerFor(dh);
				} catch (Exception ee) {
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_show_disc_pane_ARG0",
							new String[] {ee.getMessage()}));
				}
			}
		});
	}
	
	/**
	 * createDataInfoLabels makes this many labels and showDataInfo writes indices 0 to 2, so the
	 * value must stay at least 3; the info grid gets one extra row.
	 */
	private int numberOfDataLabels = 3;
	
	private JLabel[] createDataInfoLabels(JPanel contentPanel) {
		JLabel []dataInfo = new JLabel[numberOfDataLabels];
		for (int i=0;i<numberOfDataLabels;i++) {
			dataInfo[i] = new JLabel("",SwingConstants.LEFT);
			contentPanel.add(dataInfo[i]);
		}
		return dataInfo;
	}

	/**
	 * The first label shows the sum of all counts and the second shows the number of count
	 * entries; for example, counts {3,5,2} give 10 values and 3 distinct values. The missing
	 * percentage keeps up to two fraction digits, and DecimalFormat applies the default locale's
	 * grouping.
	 */
	private void showDataInfo(DataAnalyserModel.DataHolder dh, JLabel[] dataInfoLabels) {
		DecimalFormat dformat = new DecimalFormat();
		int []counts = dh.getCounts();
		int maxcount = 0;
		for (int i=0;i<counts.length;i++) maxcount += counts[i];
		dformat.setMaximumFractionDigits(0);
			
		dataInfoLabels[0].setText(GarverenGUIConstants.get("str_values_ARG0", new String[] {""+dformat.format(maxcount)}));
		dataInfoLabels[1].setText(GarverenGUIConstants.get("str_distinct_values_ARG0", new String[] {""+dformat.format(counts.length)}));
		
		dformat.setMaximumFractionDigits(2);
		dataInfoLabels[2].setText(GarverenGUIConstants.get("str_percent_missing_values_ARG0", new String[] {""+dformat.format(dh.getMissingDataPercentage())}));
	}
	
	private JPanel createContents() {
		JPanel p = new JPanel(new BorderLayout());
		JPanel dataInfoPanel = new JPanel(new GridLayout(numberOfDataLabels+1,1));
		dataInfoLabels = createDataInfoLabels(dataInfoPanel);
	
		variables = new JComboBox(model.getVariables());
		variables.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Changing the selection fires a DESELECTED event for the old item and a SELECTED
				// event for the new one; ignoring the first avoids refreshing twice.
				if (e.getStateChange() == ItemEvent.DESELECTED) return;
				try {
					DataAnalyserModel.DataHolder dh = (DataAnalyserModel.DataHolder) variables.getSelectedItem();
					display.setDataHolder(dh,false);

					showDiscretizerFor(dh);
					showDataInfo(dh, dataInfoLabels);
					// Clear is enabled only while the holder has intervals applied, and Apply only
					// for numerical holders, matching the initial states set in createButtons.
					clear.setEnabled(dh.applyIntervals());
					apply.setEnabled(dh.isNumerical());
				} catch (Exception ee) {
					new GarverenGUIError(ee);
				}
			}

		});

		JPanel distPanel = new JPanel(new BorderLayout());
		display = new DistributionDisplay();
		DataAnalyserModel.DataHolder dh = (DataAnalyserModel.DataHolder) variables.getSelectedItem();
		display.setDataHolder(dh,false);

		// Keeps the chart's preferred height between 100 and 400 pixels; for example, 30 rows of
		// 16 pixels (480) become 400, and 2 rows (32) become 100.
		JScrollPane scroll = new JScrollPane(display) {
			public Dimension getPreferredSize() {
				Dimension psize = super.getPreferredSize();
				psize.height = Math.max(Math.min(psize.height,400),100);
				return psize;
			}
		};

		distPanel.add(scroll);
		distPanel.add(dataInfoPanel,BorderLayout.SOUTH);

		showDataInfo(dh, dataInfoLabels);
		
		p.add(distPanel);
		p.add(variables,BorderLayout.NORTH);
		p.add(createButtons(),BorderLayout.SOUTH);

		return p;
	}

	public Dimension getPreferredSize() {
		Dimension psize = super.getPreferredSize();
		// Keeps the dialog's preferred height between 275 and 400 pixels.
		psize.height = Math.max(Math.min(psize.height,400),275);
		return psize;
	}

	/**
	 * The discretizer is shown only for numerical holders with at least one name and hidden for
	 * non-numerical ones; a numerical holder with no names leaves its visibility unchanged.
	 */
	private void showDiscretizerFor(DataAnalyserModel.DataHolder dh) throws Exception {
		if (dh.isNumerical() && dh.getNames().length>0) {
			discretizer.setDataHolder(dh);
			discretizer.pack();
			GarverenGUIUtils.placeNextTo(this,discretizer);
			discretizer.setVisible(true);
			apply.setEnabled(true);
		}
		if (!dh.isNumerical()) discretizer.setVisible(false);
	}

	/**
	 * These buttons are shared with the selection listener and showDiscretizerFor, and all are
	 * created inside createContents before either can run.
	 */
	JButton clear, clearall, apply, cancel, ok;
	private JPanel createButtons() {

		JPanel buttonpanel = new JPanel(new GridLayout(2,1));
		JPanel upper = new JPanel(new FlowLayout());
		JPanel lower = new JPanel(new FlowLayout());
		boolean enableClear = ((DataAnalyserModel.DataHolder) variables.getSelectedItem()).applyIntervals();
		boolean enableApply = ((DataAnalyserModel.DataHolder) variables.getSelectedItem()).isNumerical();
		
		clear = new JButton(GarverenGUIConstants.get("clear_button"));
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Dropping the chart's cached intervals first means a later update falls back to
				// the holder's raw names and counts.
				display.clear();
				((DataAnalyserModel.DataHolder) variables.getSelectedItem()).applyIntervals(false);
				clear.setEnabled(false);
				apply.setEnabled(true);
				display.revalidate();
				display.repaint();
			}
		});
		clear.setEnabled(enableClear);

		clearall = new JButton(GarverenGUIConstants.get("str_clear_all"));
		// Turns the interval flag off on every holder in the combo box; only Apply enables this
		// button again.
		clearall.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				display.clear();
				for (int i=0;i<variables.getItemCount();i++) {
					((DataAnalyserModel.DataHolder)variables.getItemAt(i)).applyIntervals(false);
				}
				clearall.setEnabled(false);
				clear.setEnabled(false);
				apply.setEnabled(true);
				display.revalidate();
				display.repaint();
			}
		});

		apply = new JButton(GarverenGUIConstants.get("APPLY_BUTTON_LABEL"));
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing the cached intervals before setting the flag makes the next update with
				// code 1 read fresh intervals from the holder.
				display.clear();
				((DataAnalyserModel.DataHolder) variables.getSelectedItem()).applyIntervals(true);
				clear.setEnabled(true);
				clearall.setEnabled(true);
				apply.setEnabled(false);
				display.revalidate();
				display.repaint();
			}
		});
		apply.setEnabled(enableApply);

		cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		ok = new JButton(GarverenGUIConstants.get("OK_button"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Each holder's DiscretizeProcess, if any, is added to the stream; otherwise a new
				// process built from the holder's name is passed to removal. On the first failure
				// an error is shown and the dialog stays open, with earlier holders already
				// applied.
				DataAnalyserModel.DataHolder []dhs = model.getVariables();
				for (int i=0;i<dhs.length;i++) {
					try {
						DiscretizeProcess dp = dhs[i].getDiscretizeProcess();
						if (dp != null) stream.addPreProcess(dp);
						else stream.removePreProcess(new DiscretizeProcess(dhs[i].getName()));
					} catch (Exception ee) {
						new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_add_disc_preprocess_to_ARG0__ARG1",
								new String[] {""+dhs[i],ee.getMessage()}));
						return;
					}
				}

				dispose();
			}
		});

		upper.add(clear);
		upper.add(clearall);
		upper.add(apply);
		lower.add(cancel);
		lower.add(ok);
		buttonpanel.add(upper);
		buttonpanel.add(lower);
		return buttonpanel;
	}

	/**
	 * Draws one 16-pixel row per item. maxLength caches the widest name, and -1 forces a new
	 * measurement on the next paint. The identity map keeps one listener per holder instance.
	 */
	protected static class DistributionDisplay extends JPanel {
		DistributionDisplayModel model;
		int maxLength = -1;
		private static final int SEPARATOR = 5;
		DataAnalyserModel.DataHolder dh;
		private final IdentityHashMap registered = new IdentityHashMap();

		public DistributionDisplay() {
		}

		public void setDataHolder(DataAnalyserModel.DataHolder dh, boolean edit) {
			model = new DistributionDisplayModel(dh, edit);
			this.dh = dh;
			// Each holder is registered once, and its listener returns early unless that holder is
			// the one currently shown, so listeners left on earlier selections do nothing.
			if (!registered.containsKey(dh)) {
				registered.put(dh, dh);
				final DataAnalyserModel.DataHolder holder = dh;
				dh.addModelChangedListener(new DataAnalyserModel.ModelChangedListener() {
					public void modelChanged(int code) {
						if (holder != DistributionDisplay.this.dh) return;
						try {
							update(code);
						} catch (Exception e) {
							new GarverenGUIError(e);
						}
					}
				});
			}

			try {
				// A holder with intervals already applied is rebuilt as bins through update(1),
				// which also resets the width cache, hence the return. On failure it falls through
				// to the raw view.
				if (dh.applyIntervals()) {
					update(1);
					return;
				}
			} catch (Exception e) {
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_apply_existing_intervals_ARG0", new String[] {e.getMessage()}));
			}

			maxLength = -1;
			revalidate();
			repaint();
		}
		
		public void setIntervals(double []intervals) {
			dh.setIntervals(intervals, false);

			maxLength = -1;
			revalidate();
			repaint();
		}

		public void update(int code) throws Exception {
			model.update(code);
			maxLength = -1;
			revalidate();
			repaint();
		}

		public void clear() {
			model.clear();
			maxLength = -1;
			revalidate();
			repaint();
		}
		
		/**
		 * Name widths are measured once per reset because they need the Graphics font metrics.
		 */
		public void paintComponent(Graphics g) {
			if (maxLength < 0) {
				for (int i=0;i<model.getItemCount();i++) {
					maxLength = Math.max(maxLength,
						SwingUtilities.computeStringWidth(
							g.getFontMetrics(g.getFont()),
							model.getName(i)));
				}
			}
			g.setColor(Color.white);
			g.fillRect(0,0,getWidth(),getHeight());
			// Bar space is the panel width minus the widest name, the width of the total-count
			// text and 20 pixels of margin.
			int maxbarLength = getWidth()-(maxLength +
				SwingUtilities.computeStringWidth(g.getFontMetrics(g.getFont()),""+model.getMaxCount())) -20;
			for (int i=0;i<model.getItemCount();i++) {
				// paint name and count
				g.setColor(Color.black);
				g.drawString(model.getName(i),SEPARATOR,i*16+14);
				g.drawString(""+model.getCount(i),getWidth()-(SEPARATOR+
					SwingUtilities.computeStringWidth(g.getFontMetrics(g.getFont()),
						""+model.getCount(i))),i*16+14);

				g.setColor(Color.gray);
				// Bars are scaled against the total of all counts and right-aligned to a common
				// end. For example, with bar space 220, maxLength 60 and count 25 of 100, the
				// length is 55 and x = 5+60+5+165 = 235. A zero total gives 0/0 = NaN, which casts
				// to a length of 0.
				int length = (int)((maxbarLength * ((float)model.getCount(i) / (float)model.getMaxCount())));
				g.fillRect(SEPARATOR+maxLength+5+(maxbarLength-length),i*16+2,length,12);
				g.setColor(Color.darkGray);
				length = (int)((maxbarLength * ((float)model.getCount(i) / (float)model.getMaxCount())));
				g.drawRect(SEPARATOR+maxLength+5+(maxbarLength-length),i*16+2,length,12);
			}
		}

		public Dimension getPreferredSize() {
			if (model == null) return new Dimension(200,50);
			else return new Dimension(200,model.getItemCount()*16);
		}

		/**
		 * Despite its name, maxCount holds the sum of the counts, not the largest count.
		 */
		private class DistributionDisplayModel {
			String []names;
			int []counts;
			int maxCount = 0;
			DataAnalyserModel.DataHolder dh;

			private boolean edit = false;
			/**
			 * Interval boundaries copied from the holder; null means the raw values are shown.
			 */
			private double []iintervals = null; // internal intervals
			
			public DistributionDisplayModel(DataAnalyserModel.DataHolder dh, boolean edit) {
				names = dh.getNames();
				counts = dh.getCounts();
				this.dh = dh;
				maxCount = 0;
				for (int i=0;i<counts.length;i++) maxCount += counts[i];
				this.edit = edit;
			}
			
			public void clear() {
				iintervals = null;
			}

			public void update(int code) throws Exception {
				// Intervals are re-read in edit mode, or when code 1 arrives with the flag set;
				// otherwise any cached intervals are kept.
				if (edit || (code == 1 && dh.applyIntervals())) {
					double []tmp = dh.getIntervals(edit);
					if (tmp != null) {
						iintervals = new double[tmp.length];
						for (int i=0;i<tmp.length;i++) iintervals[i] = tmp[i];
					}
				}

				if (iintervals == null) {
					names = dh.getNames();
					counts = dh.getCounts();
				} else {
					// n boundaries give n-1 bins. Names must parse as doubles and come in
					// ascending order, because index only moves forward. For example, boundaries
					// {0,10,20} with values 5, 12 and 20 put 5 in bin 0 and both 12 and 20 in bin
					// 1. Values below the first boundary land in bin 0, and a value above the last
					// boundary throws.
					names = new String[iintervals.length-1];
					for (int i=0;i<names.length;i++) names[i] = GarverenGUIUtils.printInterval(iintervals[i],iintervals[i+1]);
					counts = new int[names.length];
					for (int i=0;i<counts.length;i++) counts[i] = 0;

					String []dnames = dh.getNames();
					int []dcounts = dh.getCounts();
					int index = 0;
					for (int i=0;i<dnames.length;i++) {
						double tmp = Double.parseDouble(dnames[i]);
						while (tmp > iintervals[index+1]) {
							index++;
							if (index+1 >= iintervals.length) {
								throw new Exception(GarverenGUIConstants.get("str_value_ARG0_exceeds_specified_interval", new String[] {""+tmp}));
							}
						}
						counts[index] += dcounts[i];
					}
				}
				
				maxCount = 0;
				for (int i=0;i<counts.length;i++) maxCount += counts[i];
			}

			public int getMaxCount() {
				return maxCount;
			}

			public String getName(int item) {
				return names[item];
			}

			public int getCount(int item) {
				return counts[item];
			}

			public int getItemCount() {
				// With no names, one row is reported.
				if (names == null) return 1;
				else return names.length;
			}
		}
	}
}
