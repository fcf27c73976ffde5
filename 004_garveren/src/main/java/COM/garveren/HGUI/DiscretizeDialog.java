/*
 * A non-modal dialog for splitting a numeric variable's range into intervals, either for one
 * DataHolder or for several at once. A vertical multi-thumb slider holds the breaks, and the
 * spinner sets how many intervals there are. Slider and spinner listeners write the slider's
 * sorted break array back through setIntervals(..., true), while the two buttons let each holder
 * compute equidistant or equally distributed breaks and load them into the slider. setDataHolder
 * selects single-holder mode with a live distribution display, and setDataHolders selects
 * multi-holder mode, which hides the display and the slider.
 */
package COM.garveren.HGUI;

import COM.garveren.HGUI.DataAnalyser.DistributionDisplay;
import COM.garveren.HGUI.DataAnalyserModel.DataHolder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DiscretizeDialog extends JDialog
{
	private static final int NUM_INTS_INITIAL = 5;
	/**
	 * When false, slider changes are applied only after a drag ends rather than on every move.
	 */
	private boolean liveUpdate = true;
	/**
	 * Non-null only in single-holder mode; null means the listeners work on dataHolders instead.
	 */
	private DataHolder holder;
	private DataHolder[] dataHolders;
	JButton equalDist;
	JButton equiDist;
	IntervalSlider slider;
	DistributionDisplay display;
	JLabel maxValue;
	JLabel minValue;
	JSpinner numIntervals;
	JCheckBox liveUpdateCheck;
	JScrollPane displayScroller;
	
	public DiscretizeDialog(JDialog parent)
	{
		super(parent, GarverenGUIConstants.get("str_discretize_variable"), false);
		setContentPane(createContents());

		slider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent event)
			{
				// While a thumb is being dragged the value is still adjusting, so with live update
				// off only the final released value gets through.
				if (!liveUpdate && ((JSlider)event.getSource()).getValueIsAdjusting()) 
				{
					return;
				}
				try
				{
					// In multi-holder mode the same break array is written to every holder, and
					// the display is cleared because it shows no single holder.
					if(holder == null)
					{
						int i=0;
						for (DataHolder dataHolder : dataHolders) 
						{
							dataHolder.setIntervals(slider.getIntervals(), true);								
							i++;
						}									
						display.reset();
					} else holder.setIntervals(slider.getIntervals(), true);
					display.revalidate();
					display.repaint();
				}
				catch (Exception e)
				{
                                        e.printStackTrace();
					new GarverenGUIError(e.getMessage());
				}
			}
		});
	}

	private JPanel createContents()
	{
		JPanel result = new JPanel(new BorderLayout());

		JPanel temp = new JPanel(new BorderLayout());
		slider = new IntervalSlider(NUM_INTS_INITIAL);
		maxValue = new JLabel("");
		minValue = new JLabel("");
		temp.add(minValue, BorderLayout.NORTH);
		temp.add(slider);
		temp.add(maxValue, BorderLayout.SOUTH);
		result.add(temp, BorderLayout.WEST);

		JPanel temp2 = new JPanel(new GridLayout(2, 1));
		numIntervals = new JSpinner(new SpinnerNumberModel(NUM_INTS_INITIAL, 2, 100, 1));
		numIntervals.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent event)
			{
				if (holder != null)
				{
					int num = (Integer)numIntervals.getValue();
					int current = slider.getNumberOfIntervals();
					if (num > current)
					{
						// The slider adds or removes breaks from the end of its list until it has
						// num intervals, and added breaks start at the range minimum.
						for (int i = current; i < num; i++)
							slider.addBreak();
					}
					else
					{
						for (int i = num; i < current; i++)
							slider.removeBreak();
					}
					slider.revalidate();
					slider.repaint();
					try
					{
						if(holder != null)
						{
							holder.setIntervals(slider.getIntervals(), true);
	
							display.revalidate();
							display.repaint();
						}
					}
					catch (Exception e)
					{
						new GarverenGUIError(e);
					}
				}
				else if(!setDataHolders)
				{
					int i = 0;
					for (DataHolder dataHolder : dataHolders) 
					{					
						if(dataHolder.getIntervals(true)!=null)
						{
							double[] in = dataHolder.getIntervals(true);
							slider.setIntervals(in);
						}
						else if(dataHolder.getIntervals(false)!=null)
						{	
							double[] in = dataHolder.getIntervals(false);
							slider.setIntervals(in);		
						}
						else
						{
							slider.setRange(Double.parseDouble(dataHolder.getMinimum()), Double.parseDouble(dataHolder.getMaximum()));
							slider.reset(NUM_INTS_INITIAL);
						}
						
						int num = (Integer)numIntervals.getValue();
						int current = slider.getNumberOfIntervals();
						if (num > current)
						{
							for (int i1 = current; i1 < num; i1++)
								slider.addBreak();
						}
						else
						{
							for (int i1 = num; i1 < current; i1++)
								slider.removeBreak();
						}
						slider.revalidate();
						slider.repaint();
						try
						{
							dataHolder.setIntervals(slider.getIntervals(), true);
							i++;
						}
						catch (Exception e)
						{	
							new GarverenGUIError(e);
						}						
					}
				}					
				// Both buttons are re-enabled every time this listener runs, in either mode.
				equiDist.setEnabled(true);
				equalDist.setEnabled(true);			
			}
		});
		JLabel label = new JLabel(GarverenGUIConstants.get("str_number_of_intervals_"));
		JPanel temp3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		temp3.add(label);
		temp3.add(numIntervals);
		temp2.add(temp3);

		liveUpdateCheck = new JCheckBox(GarverenGUIConstants.get("str_live_update"));
		liveUpdateCheck.setSelected(liveUpdate);
		liveUpdateCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				liveUpdate = liveUpdateCheck.isSelected();
			}
		});
		temp2.add(liveUpdateCheck);
		result.add(temp2, BorderLayout.NORTH);

		display = new DataAnalyser.DistributionDisplay();
		displayScroller = new JScrollPane(display);
		result.add(displayScroller);

		JPanel temp4 = new JPanel(new FlowLayout());
		equiDist = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/equi_dist.png")));
		equiDist.setToolTipText(GarverenGUIConstants.get("str_equi_distance"));
		equiDist.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(holder!=null)
				{
					holder.makeEquiDistant();
					slider.setIntervals(holder.getIntervals(true));
				}
				else
				{
					// re-set the spinner so its change listener runs again for all holders
					int num = Integer.parseInt("" + numIntervals.getValue());
					// The spinner model accepts 0 below its minimum of 2, so the round trip
					// through 0 makes setting num a real change that fires the listener. The pass
					// at 0 leaves each holder with two intervals, because removeBreak keeps one
					// break.
					numIntervals.setValue(0);
					numIntervals.setValue(new Integer(num));
					
					for (DataHolder dataHolder : dataHolders) 
					{				
						try
						{	
							dataHolder.makeEquiDistant();
							slider.setIntervals(dataHolder.getIntervals(true));
						}
						catch(IllegalArgumentException e1){}
					}
				}				
				slider.repaint();
			}
		});	
		equalDist = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/equal_distributed.png")));
		equalDist.setToolTipText(GarverenGUIConstants.get("str_equal_distribution"));
		equalDist.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(holder!=null)
				{
					holder.makeEqualDistributed();
					slider.setIntervals(holder.getIntervals(true));
					// Equal distribution can change the number of intervals, so the spinner is
					// updated to match. Its listener then writes the slider's breaks back to the
					// holder if the count differs.
					numIntervals.setValue(holder.getIntervals(true).length - 1);
				}
				else
				{
					// re-set the spinner so its change listener runs again for all holders
					int num = Integer.parseInt("" + numIntervals.getValue());
					numIntervals.setValue(0);
					numIntervals.setValue(new Integer(num));
					
					for (DataHolder dataHolder : dataHolders) 
					{				
						try
						{	
							dataHolder.makeEqualDistributed();
							slider.setIntervals(dataHolder.getIntervals(true));
						}
						catch(IllegalArgumentException e1){}
					}
				}				
				slider.repaint();
			}
		});	
		temp4.add(equiDist);
		temp4.add(equalDist);
		result.add(temp4, BorderLayout.SOUTH);
		return result;
	}

	/**
	 * Switches to single-holder mode, showing what setDataHolders hid, labelling the slider ends
	 * with the first and last names (so names must be non-empty) and loading the holder's stored
	 * breaks. A holder with neither interval array gets the default five equal intervals over its
	 * min..max, which are stored back.
	 */
	public void setDataHolder(DataHolder dataHolder) throws Exception
	{
		if(!liveUpdateCheck.isVisible())
			liveUpdateCheck.setVisible(true);
		
		if(!displayScroller.isVisible())
			displayScroller.setVisible(true);	
		
		holder = dataHolder;
		display.setDataHolder(dataHolder, true);
		String[] names = dataHolder.getNames();
		maxValue.setText(names[names.length - 1]);
		minValue.setText(names[0]);
		slider.setRange(Double.parseDouble(dataHolder.getMinimum()), Double.parseDouble(dataHolder.getMaximum()));
		if (dataHolder.getIntervals(true) != null)
		{
			double[] in = dataHolder.getIntervals(true);
			// the method ensures that the slider will get the correct range
			slider.setIntervals(dataHolder.getIntervals(true));
			// The spinner value equals the slider's interval count, so its listener adds or
			// removes no breaks.
			numIntervals.setValue(new Integer(slider.getIntervals().length - 1));
		}
		else if (dataHolder.getIntervals(false) != null)
		{
			double[] in = dataHolder.getIntervals(false);
			// the method ensures that the slider will get the correct range
			slider.setIntervals(dataHolder.getIntervals(false));
			numIntervals.setValue(new Integer(slider.getIntervals().length - 1));
		}
		else
		{
			slider.reset(NUM_INTS_INITIAL);
			dataHolder.setIntervals(slider.getIntervals(), true);
			numIntervals.setValue(new Integer(NUM_INTS_INITIAL));
		}
		display.setIntervals(slider.getIntervals());
		setSliderVisible(true);
		
		((JPanel)this.getContentPane()).revalidate();
		this.repaint();	
	}
	/**
	 * True only while setDataHolders runs, so the spinner listener does not load and overwrite
	 * every holder during that reset.
	 */
	private boolean setDataHolders = false;
	public void setDataHolders(DataHolder[] dataHolders) throws Exception
	{
		setDataHolders = true;
		
		displayScroller.setVisible(false);
		liveUpdateCheck.setVisible(false);
		
		holder = null;
		this.dataHolders = dataHolders;
		display.reset();	
		// Going through 0 makes the following set to NUM_INTS_INITIAL fire the spinner listener
		// even when the value was already 5.
		numIntervals.setValue(0);
		equiDist.setEnabled(false);
		equalDist.setEnabled(false);		
		numIntervals.setValue(new Integer(NUM_INTS_INITIAL));
		
		setSliderVisible(false);
		
		((JPanel)this.getContentPane()).revalidate();
		this.repaint();	
		setDataHolders = false;
	}	

	/**
	 * A JSlider whose range is 0..100, where each DoubleModel in models is one break and the last
	 * list entry is the model the slider currently drags.
	 */
	private class IntervalSlider extends JSlider
	{
		int activeIndex;
		LinkedList<DoubleModel> models = new LinkedList<DoubleModel>();
		double min;
		double max;

		public IntervalSlider(int intervals)
		{
			super(VERTICAL);
			setOpaque(false);
			setPaintTicks(true);
			setMajorTickSpacing(10);
			// Inverted so that 0, the range minimum, sits at the top next to minValue.
			setInverted(true);

			// min and max are still 0 here, so these breaks have data value 0 until setRange and
			// reset or setIntervals follow.
			for (int i = 0; i < intervals - 1; i++)
				addBreak();

			// Spreads the breaks evenly over 0..100. For 5 intervals mult is 20, giving positions
			// 20, 40, 60 and 80, which over a range of 0..50 become data values 10, 20, 30 and 40.
			int mult = 100 / intervals;
			int v = 0;
			for (DoubleModel m : models)
				m.setValue((v += mult));
		}

		public void reset(int intervals)
		{
			models.clear();
			for (int i = 0; i < intervals - 1; i++)
				addBreak();

			int mult = 100 / intervals;
			int v = 0;
			for (DoubleModel m : models)
				m.setValue((v += mult));
		}

		public void setRange(double min, double max)
		{
			this.min = min;
			this.max = max;
		}

		public void setIntervals(double[] intervals)
		{
			models.clear();
			// set range
			setRange(intervals[0], intervals[intervals.length-1]);
			for (int i = 1; i < intervals.length-1; i++)
				models.add(new DoubleModel(intervals[i], intervals[0], intervals[intervals.length-1]));
			// With no inner break a model outside the list is shown, so getIntervals returns only
			// the two ends.
			if (models.size() == 0)
				setModel(new DoubleModel(intervals[0], intervals[0], intervals[1]));
			else
				setModel(models.getLast());
		}

		public double getMin()
		{
			return min;
		}
		public double getMax()
		{
			return max;
		}
		public double[] getIntervals()
		{
			double[] result = new double[models.size() + 2];
			// ensure that the full range of values is included
			result[0] = min;
			result[result.length - 1] = max;
			int i = 1;
			for (DoubleModel d : models)
			{
				result[i++] = d.getDValue();
			}
			// Thumbs can be dragged past each other, so sorting keeps the array ascending: range
			// 0..10 with breaks 7 and 3 gives [0, 3, 7, 10].
			Arrays.sort(result);
			return result;
		}

		public void addBreak()
		{
			try
			{
				DoubleModel get = new DoubleModel(getMin(), getMin(), getMax());
				models.add(get);
				setModel(get);
			}
			catch (Exception e)
			{	
                                e.printStackTrace();
			}
		}

		public void removeBreak()
		{
			// At least one break is kept, so the slider never drops below two intervals, which
			// matches the spinner minimum of 2.
			if (models.size() > 1)
			{
				models.removeLast();
				setModel(models.getLast());
			}
		}

		public int getNumberOfIntervals()
		{
			return models.size() + 1;
		}

		public void processMouseEvent(MouseEvent event)
		{
			int value;
			int available = getHeight() - (getInsets().top + getInsets().bottom);
			int rel = event.getY() - getInsets().top;
			int min = getModel().getMinimum();
			// Maps the click's y offset onto 0..100. With 100 usable pixels and a top inset of 5,
			// y=35 gives value 30.
			value = min + ((getModel().getMaximum() - min) * rel / available);

			if (models.isEmpty())
			{
				super.processMouseEvent(event);
				return;
			}
			DoubleModel selected = models.getLast();
			// Scans from the second-to-last break backwards, and a strictly smaller distance is
			// needed to switch. With breaks at 20, 40 and 60 and a value of 30, the tie between 20
			// and 40 keeps 40.
			ListIterator<DoubleModel> iterator = models.listIterator(models.size() - 1);
			while (iterator.hasPrevious())
			{
				DoubleModel current = iterator.previous();
				double dist = Math.abs(selected.getValue() - value);
				double cDist = Math.abs(current.getValue() - value);
				if (dist > cDist)
					selected = current;
			}
			if (selected != models.getLast())
			{
				// Moving the nearest break to the end makes it the active model, so the standard
				// slider handling drags that thumb.
				models.remove(selected);
				models.add(selected);
				setModel(selected);
			}
			super.processMouseEvent(event);
		}

		public void repaint()
		{
			// paint changes the model, opacity and track flag, and each change would otherwise
			// queue another repaint without end.
			if (!inPaint)
				super.repaint();
		}

		boolean inPaint = false;

		public void paint(Graphics g)
		{
			g.setClip(0, 0, getWidth(), getHeight());
			inPaint = true;
			setOpaque(true);
			// The first pass paints the background, track and active thumb. The loop then paints
			// each break's thumb transparently over it, ending on the last list entry, which stays
			// the active model.
			super.paint(g);
			int i = 0;
			setPaintTrack(false);
			setOpaque(false);
			for (DoubleModel model : models)
			{
				setModel(model);
				i++;
				super.paint(g);
			}
			setPaintTrack(true);
			inPaint = false;
		}

		private class DoubleModel extends DefaultBoundedRangeModel
		{
			double dValue;
			double dMin;
			double dMax;

			public DoubleModel(double val, double min, double max)
			{
				// Stores a data value as a rounded percentage of min..max: a value of 3 in 0..10
				// becomes position 30.
				super((int)Math.round(100 * (val - min) / (max - min)), 0, 0, 100);
				dValue = val;
				dMin = min;
				dMax = max;
			}
			public void setValue(int value)
			{
				// Converts a dragged position back to data units, so position 30 in 0..10 gives
				// 3.0. After a move, the value is quantised to steps of 1% of the range.
				dValue = dMin + (((dMax - dMin) * value) / 100);
				super.setValue(value);
			}
			public double getDValue()
			{
				return dValue;
			}
		}
	}
	
	/**
	 * Multi-holder mode hides the slider together with its end labels.
	 */
	private void setSliderVisible(boolean visible)
	{
		slider.setVisible(visible);
		maxValue.setVisible(visible);
		minValue.setVisible(visible);
	}
}
