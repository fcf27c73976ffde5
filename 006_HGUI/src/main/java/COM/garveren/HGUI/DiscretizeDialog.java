/*
 * Shows a non-modal dialog for splitting a numeric value range into intervals: a vertical slider
 * with one thumb per break point, a spinner for the interval count, a live-update checkbox and a
 * distribution display. Each control writes the sorted boundary array from the slider back into
 * the data holder and then redraws the display. The two buttons work the other way: the holder
 * computes new boundaries and the slider reloads them. setDataHolder must run before any control
 * is used, because every listener reads holder.
 */
package COM.garveren.HGUI;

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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog that allows to discretize a specified node.
 * A valueset of doubles is presented that can be merged
 * to get discrete states. The intervals form discrete
 * states for the node.
 *
 */
public class DiscretizeDialog extends JDialog {

    /**
     * Default interval count, used for a new slider and for a holder that has no intervals yet; 5
     * gives four break points.
     */
    private static final int NUM_INTS_INITIAL=5;
    /**
     * When false, slider drags write to the holder only once the drag is finished, not on every
     * intermediate thumb position.
     */
    private boolean liveUpdate=true;
    /**
     * Data being discretized; it is null until setDataHolder is called.
     */
    private DataAnalyserModel.DataHolder holder;
    IntervalSlider slider;
    DataAnalyser.DistributionDisplay display;
    JLabel minValue, maxValue;
    JSpinner numIntervals;
    JCheckBox liveUpdateCheck;

    /**
     * Create a new dialog to edit a node's interval discretization
     * @param parent the parent of the dialog
     */
    public DiscretizeDialog(JDialog parent) {
        super(parent,GarverenGUIConstants.get("str_discretize_variable"),false);
        setContentPane(createContents());
        // Fires for every change of the slider's current model, which is the break that was last
        // selected or added.
        slider.addChangeListener(new ChangeListener(){
                public void stateChanged(ChangeEvent e) {
                    //dont update until adjustment are finished
                    if (liveUpdate==false && ((JSlider)e.getSource()).getValueIsAdjusting()) return;
                    try {
                        // Writes the sorted boundaries, both range ends included, into the holder
                        // and redraws the display so it shows the new grouping.
                        holder.setIntervals(slider.getIntervals(),true);
                        display.revalidate();
                        display.repaint();
                    } catch (Exception err) {
                        err.printStackTrace();
                        new GarverenGUIError(err.getMessage());
                    }
                }
            });
    }			  

    private JPanel createContents() {
        JPanel box=new JPanel(new BorderLayout());


        JPanel slidePanel=new JPanel(new BorderLayout());
        slider=new IntervalSlider(NUM_INTS_INITIAL);
        maxValue=new JLabel("");
        minValue=new JLabel("");
        slidePanel.add(minValue,BorderLayout.NORTH);
        slidePanel.add(slider);
        slidePanel.add(maxValue,BorderLayout.SOUTH);
        box.add(slidePanel,BorderLayout.WEST);

        JPanel controls=new JPanel(new GridLayout(2,1));
        // The spinner allows 2 to 100 intervals; the lower bound of 2 matches the slider, which
        // always keeps at least one break.
        numIntervals=new JSpinner(new SpinnerNumberModel(NUM_INTS_INITIAL,2,100,1));
        numIntervals.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Compares the requested count with the slider's current count and adds or
                    // removes breaks one at a time until they match; for example, going from 5 to
                    // 7 adds two new breaks at the range minimum.
                    int newNum=((Integer)numIntervals.getValue()).intValue();
                    int oldNum=slider.getNumberOfIntervals();
                    if (newNum > oldNum) {
                        for (int i=oldNum;i<newNum;i++) slider.addBreak();
                    } else {
                        // Each removal drops the last break in the slider's list, which is the one
                        // most recently selected or added.
                        for (int i=newNum;i<oldNum;i++) slider.removeBreak();
                    }
                    slider.revalidate();
                    slider.repaint();
                    //update display
                    try {
                        holder.setIntervals(slider.getIntervals(),true);
                        display.revalidate();                        
                        display.repaint();
                    } catch (Exception err) {
                        new GarverenGUIError(err);
                    }
                }
            });
        JLabel numLabel=new JLabel(GarverenGUIConstants.get("str_number_of_intervals_"));
        JPanel numPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
        numPanel.add(numLabel);
        numPanel.add(numIntervals);
        controls.add(numPanel);

        liveUpdateCheck=new JCheckBox(GarverenGUIConstants.get("str_live_update"));
        liveUpdateCheck.setSelected(liveUpdate);
        liveUpdateCheck.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Only the flag changes here; the slider listener reads it on each event.
                    liveUpdate=liveUpdateCheck.isSelected();
                }
            });
        controls.add(liveUpdateCheck);

        box.add(controls,BorderLayout.NORTH);

        // The display sits in a scroll pane because its preferred height grows by 20 pixels per
        // state.
        display=new DataAnalyser.DistributionDisplay();
        box.add(new JScrollPane(display));

        JPanel buttons=new JPanel(new FlowLayout());
        JButton equiDist=new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/equi_dist.png")));
        equiDist.setToolTipText(GarverenGUIConstants.get("str_equi_distance"));
        equiDist.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The holder computes equidistant boundaries itself; the slider then reloads
                    // them so its thumbs match the holder.
                    holder.makeEquiDistant();
                    slider.setIntervals(holder.getIntervals(true));
                    slider.repaint();
                    display.revalidate();
                    display.repaint();
                }
            });

        JButton equalDist=new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/equal_distributed.png")));
        equalDist.setToolTipText(GarverenGUIConstants.get("str_equal_distribution"));
        equalDist.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Same flow as the equidistant button, except that the holder chooses the
                    // boundaries by its equal-distribution rule.
                    holder.makeEqualDistributed();
                    slider.setIntervals(holder.getIntervals(true));
                    slider.repaint();
                    display.revalidate();
                    display.repaint();
                }
            });

        buttons.add(equiDist);
        buttons.add(equalDist);
        box.add(buttons,BorderLayout.SOUTH);
        return box;
    }

    /**
     * Set the holding data that is to be discretized. If the holder has
     * no previous discretization, NUM_INTS_INITIAL intervals are created.
     * @param holder the holding data
     * @throws Exception if an error occurs
     */
    public void setDataHolder(DataAnalyserModel.DataHolder holder) throws Exception{
        // Assigned before anything else, because setting the spinner below fires a listener that
        // writes to this holder.
        this.holder=holder;
        display.setDataHolder(holder,true);
        // The first and last value names label the top and bottom ends of the slider, whose
        // minimum is drawn at the top.
        String[] names=holder.getNames();
        maxValue.setText(names[names.length-1]);
        minValue.setText(names[0]);
        // The range must be set before reset, because new breaks are scaled between the slider's
        // min and max.
        slider.setRange(Double.parseDouble(holder.getMinimum()),
                        Double.parseDouble(holder.getMaximum()));
        if (holder.getIntervals(true) != null) {
            slider.setIntervals(holder.getIntervals(true));
            // The spinner shows the interval count, which is one less than the number of
            // boundaries. Its listener only fires if the value changes, and because the slider
            // already has that many intervals it adds or removes no break and only writes the same
            // boundaries back to the holder.
            numIntervals.setValue(new Integer(slider.getIntervals().length-1));
        } else {
            // With no earlier discretization, NUM_INTS_INITIAL evenly spaced breaks are created
            // over the new range and stored in the holder.
            slider.reset(NUM_INTS_INITIAL);
            holder.setIntervals(slider.getIntervals(),true);
            numIntervals.setValue(new Integer(NUM_INTS_INITIAL));
        }

        display.setIntervals(slider.getIntervals());
        ((JPanel)getContentPane()).revalidate();
        repaint();
    }

    /**
     * A JSlider that shows several thumbs by keeping one DoubleModel per break point and switching
     * the slider's model between them. The last model in the list is always the active one that
     * receives mouse drags. Break values are kept as doubles inside min..max, while each model
     * works on an integer scale from 0 to 100.
     */
    private class IntervalSlider extends JSlider {
        int activeIndex;
        LinkedList<DoubleModel> models;
        double min,max;
        public IntervalSlider(int numIntervals) {
            super(SwingConstants.VERTICAL);
            models=new LinkedList<DoubleModel>();
            // Integer spacing on the 0..100 scale; 5 intervals give 20, so the four breaks sit at
            // 20, 40, 60 and 80.
            int inc=100/numIntervals;
            int sum=0;
            setOpaque(false);
            setPaintTicks(true);
            setMajorTickSpacing(10);
            setInverted(true);

            for (int i=0;i<numIntervals-1;i++) {
                addBreak();
            }
            for (DoubleModel m:models) {
                sum+=inc;
                m.setValue(sum);
            }
        }

        /**
         * Rebuilds numIntervals-1 evenly spaced breaks over the current range; with min 0, max 10
         * and 5 intervals the breaks become 2, 4, 6 and 8. With 3 intervals the spacing is 33, so
         * the breaks sit at 33 and 66.
         */
        public void reset(int numIntervals){
            models.clear();
            for (int i=0;i<numIntervals-1;i++) {
                addBreak();
            }
            int inc=100/numIntervals;
            int sum=0;
            for (DoubleModel m:models) {
                sum+=inc;
                m.setValue(sum);
            }
        }
        public void setRange(double min, double max) {
            this.min=min;
            this.max=max;
        }

        /**
         * Expects the full boundary array, ends included: the first and last entries become the
         * range and every inner entry becomes a break. At least one inner entry is needed, because
         * the last break becomes the active model.
         */
        public void setIntervals(double[] ints) {
            models.clear();
            setRange(ints[0],ints[ints.length-1]);
            for (int i=1;i<ints.length-1;i++) {
                models.add(new DoubleModel(ints[i],ints[0],ints[ints.length-1]));
            }
            setModel(models.getLast());
        }

        public double getMin(){return min;}
        public double getMax(){return max;}

        /**
         * Returns min, every break value and max, so the array length is the interval count plus
         * one.
         */
        public double[] getIntervals() {
            double[] ints=new double[models.size()+2];
            ints[0]=min;
            ints[ints.length-1]=max;
            int count=1;
            for (DoubleModel m:models) {
                ints[count++]=m.getDValue();
            }
            // Sorting is needed because breaks can be dragged past each other; breaks 6 and 2 in a
            // 0..10 range give [0, 2, 6, 10].
            Arrays.sort(ints);
            return ints;
        }

        public void addBreak() {
            try {
                // A new break starts at the range minimum, which is position 0 on the slider, and
                // becomes the active thumb.
                DoubleModel m=new DoubleModel(getMin(),getMin(),getMax());
                models.add(m);
                setModel(m);
            } catch (Exception e) {e.printStackTrace();}
        }

        public void removeBreak() {
            // At least one break is always kept, so the slider never has fewer than two intervals.
            if (models.size()>1) {
                models.removeLast();
                setModel(models.getLast());
            }
        }

        public int getNumberOfIntervals() {
            // n breaks split the range into n+1 intervals.
            return models.size()+1;
        }

        /**
         * Before the slider handles a press, the break nearest to the click becomes the active
         * model, so the drag moves that thumb.
         */
        public void processMouseEvent(MouseEvent e) {
            int clickPos=e.getY();
            int height=getHeight()-(getInsets().top+getInsets().bottom);
            clickPos-=getInsets().top;
            int max=getModel().getMinimum();
            // Converts the pixel offset to the 0..100 model scale; on a track 200 pixels high, a
            // click 50 pixels below the top inset maps to 25. Because the slider is inverted, 0
            // lies at the top, in the same direction as y.
            clickPos=max+((getModel().getMaximum()-max)*clickPos/height);
            DoubleModel closest=models.getLast();
            // Starts from the second-to-last break and walks backwards, because the last one
            // already serves as the first candidate.
            ListIterator li=models.listIterator(models.size()-1);
            while (li.hasPrevious()) {
                DoubleModel current=(DoubleModel)li.previous();
                if (Math.abs(closest.getValue()-clickPos)>Math.abs(current.getValue()-clickPos)) closest=current;
            }
            // The chosen break is moved to the end of the list, because the last element is what
            // removeBreak drops and what paint leaves as the model.
            if (closest != models.getLast()) {
                models.remove(closest);
                models.add(closest);
                setModel(closest);
            }
            super.processMouseEvent(e);
        }

        /**
         * paint swaps models, and each swap asks for a repaint; the flag stops those requests from
         * scheduling endless repaints.
         */
        public void repaint(){
            if (!inPaint)super.repaint();
        }
        boolean inPaint=false;
        /**
         * Draws the track and background once with the current model, then paints every break's
         * thumb on top by making each model current in turn with track painting off.
         */
        public void paint(Graphics g) {
            g.setClip(0,0,getWidth(),getHeight());
            inPaint=true;
            // The first pass is opaque so the background is cleared; the later passes are
            // transparent so earlier thumbs stay visible.
            setOpaque(true);
            super.paint(g);
            setOpaque(false);
            int i=0;
            setPaintTrack(false);
            // The loop ends with the last model current, which keeps the active thumb unchanged
            // after painting.
            for (DoubleModel m:models) {
                setModel(m);
                i++;
                super.paint(g);
            }
            setPaintTrack(true);
            inPaint=false;
        }

        /**
         * Bridges a double value in dMin..dMax onto the integer 0..100 scale that JSlider uses,
         * keeping dValue in step with every setValue.
         */
        private class DoubleModel extends DefaultBoundedRangeModel {
            double dValue,dMin,dMax;

            public DoubleModel(double value, double min, double max){
                // Position is the rounded percentage of the range; value 2.5 in 0..10 gives 25.
                super((int)Math.round(100.0*(value-min)/(max-min)),0,0,100);
                dValue=value;
                dMin=min;
                dMax=max;
            }
            public void setValue(int n) {
                // Recomputes the double from the integer position; position 40 in 0..10 gives 4.0,
                // which differs from the rounded value that was set originally.
                dValue=dMin+((dMax-dMin)*n/100.0);
                super.setValue(n);
            }
            public double getDValue(){return dValue;}
        }

    }

}
