/*
 * A non-modal dialog for splitting a numeric variable's range into intervals. A vertical slider
 * with one thumb per break edits the breakpoints. Each change, whether from dragging or from the
 * interval-count spinner, is written back to the data holder through setIntervals, and the
 * distribution display is redrawn. Two buttons ask the holder to recompute its breaks and then
 * load the result into the slider. setDataHolder must run before any of these actions, because
 * every listener uses the holder it sets.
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

import javax.swing.BoundedRangeModel;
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

public class DiscretizeDialog extends JDialog {
	/**
	 * Interval count used for a new slider and for a holder that has no intervals yet.
	 */
	private final int NUM_INTS_INITIAL = 5;
	
    /**
     * Toggled by the Live update checkbox and read by the slider listener.
     */
    private boolean liveUpdate = true;
    
    private DataAnalyserModel.DataHolder holder;

    IntervalSlider slider;

    DataAnalyser.DistributionDisplay display;

    JLabel maxValue;
    JLabel minValue;

    JSpinner numIntervals;
    
    JCheckBox liveUpdateCheck;

    public DiscretizeDialog(JDialog parent){
        super(parent, "Discretize variable", false);
        setContentPane(createContents());
        // The listener is registered here because createContents creates the slider. Every
        // accepted slider change rewrites the holder's intervals and redraws the display; errors
        // are printed and reported through GarverenGUIError.
        slider.addChangeListener(new ChangeListener(){
                                     public void stateChanged(ChangeEvent e){
                                         // With live update off, events fired while a thumb is
                                         // still being dragged are skipped, so the holder is
                                         // updated only on release.
                                         if(!liveUpdate){
                                             if(((JSlider)e.getSource()).getValueIsAdjusting()) return;
                                         }
                                         try {
                                             holder.setIntervals(slider.getIntervals(),true);
                                             display.revalidate();
                                             display.repaint();
                                         }
                                         catch(Exception exception){
                                             exception.printStackTrace();
                                             new GarverenGUIError(exception.getMessage());
                                         }
                                     }
                                 });
    }
    private JPanel createContents(){

        JPanel result = new JPanel(new BorderLayout());
        JPanel sliderPanel = new JPanel(new BorderLayout());

        slider = new IntervalSlider(this, NUM_INTS_INITIAL);

        maxValue = new JLabel("");
        minValue = new JLabel("");
        sliderPanel.add(minValue,"North");
        sliderPanel.add(slider);
        sliderPanel.add(maxValue,"South");

        result.add(sliderPanel,"West");

        JPanel topPanel = new JPanel(new GridLayout(2,1));

        // The spinner counts intervals from 2 to 100. removeBreak never leaves fewer than one
        // break, which matches the minimum of two intervals.
        numIntervals = new JSpinner(new SpinnerNumberModel(NUM_INTS_INITIAL,2,100,1));
        numIntervals.addChangeListener(new ChangeListener(){
                                           public void stateChanged(ChangeEvent e){
                                               // Brings the break count in line with the spinner.
                                               // Each added break starts at the range minimum, and
                                               // each removal drops the last break in the list; for
                                               // example, going from 5 to 3 intervals removes two
                                               // breaks.
                                               int newIntervals = ((Integer)numIntervals.getValue()).intValue();
                                               int oldIntervals = slider.getNumberOfIntervals();
                                               if(newIntervals > oldIntervals){
                                                   for(int i = oldIntervals; i < newIntervals; i++)
                                                       slider.addBreak();
                                               }
                                               else for(int i = newIntervals; i < oldIntervals; i++)
                                                        slider.removeBreak();
                                               slider.revalidate();
                                               slider.repaint();
                                               try{
                                                   // The new set of breaks is then pushed to the
                                                   // holder, in the same way as the slider listener
                                                   // does it.
                                                   holder.setIntervals(slider.getIntervals(),true);
                                                   display.revalidate();
                                                   display.repaint();
                                               }
                                               catch(Exception exception){
                                                   new GarverenGUIError(exception);
                                               }
                                           }
                                       });
        JLabel numIntervalsLabel = new JLabel("Number of Intervals:");
        JPanel numIntervalsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        numIntervalsPanel.add(numIntervalsLabel);
        numIntervalsPanel.add(numIntervals);
        topPanel.add(numIntervalsPanel);
        
        liveUpdateCheck = new JCheckBox("Live update");
        liveUpdateCheck.setSelected(liveUpdate);
        liveUpdateCheck.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                liveUpdate = liveUpdateCheck.isSelected();
            }            
        });
        topPanel.add(liveUpdateCheck);

        result.add(topPanel,"North");

        display = new DataAnalyser.DistributionDisplay();
        result.add(new JScrollPane(display));

        JPanel buttons = new JPanel(new FlowLayout());
        JButton equiDist =
            new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/equi_dist.png")));
        equiDist.setToolTipText("Equi-distance");
        equiDist.addActionListener(new ActionListener(){
                                       public void actionPerformed(ActionEvent e){
                                           // The holder recomputes its breaks, and the slider is
                                           // then rebuilt from them so both hold the same values.
                                           holder.makeEquiDistant();
                                           slider.setIntervals(holder.getIntervals(true));
                                           slider.repaint();
                                       }
                                   });

        JButton equalDist =
            new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/equal_distributed.png")));
        equalDist.setToolTipText("Equal Distribution");
        equalDist.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent e){
                                            holder.makeEqualDistributed();
                                            slider.setIntervals(holder.getIntervals(true));
                                            slider.repaint();
                                        }
                                    });
        buttons.add(equiDist);
        buttons.add(equalDist);

        result.add(buttons,"South");

        return result;
    }
    /**
     * Loads a variable into the dialog. The min and max labels come from the first and last names,
     * and the slider range comes from the holder's minimum and maximum before any breaks are
     * built, because each new break model is created against the current min and max.
     */
    public void setDataHolder(DataAnalyserModel.DataHolder dataHolder)throws Exception{
        holder = dataHolder;
        display.setDataHolder(dataHolder,true);
        String[] names = dataHolder.getNames();

        maxValue.setText(names[names.length-1]);
        minValue.setText(names[0]);
        slider.setRange(Double.parseDouble(dataHolder.getMinimum()),Double.parseDouble(dataHolder.getMaximum()));
        if(dataHolder.getIntervals(true) != null){
            slider.setIntervals(dataHolder.getIntervals(true));
            // Breakpoints b0..bn make n intervals, so four values give three. If the spinner value
            // changes, its listener finds the slider already at that count and only rewrites the
            // holder's intervals.
            numIntervals.setValue(new Integer(slider.getIntervals().length-1));
        }
        else{
            // With no breaks yet, NUM_INTS_INITIAL intervals are spread evenly and stored in the
            // holder so both start out the same.
            slider.reset(NUM_INTS_INITIAL);
            dataHolder.setIntervals(slider.getIntervals(),true);
            numIntervals.setValue(new Integer(NUM_INTS_INITIAL));
        }
        display.setIntervals(slider.getIntervals());
        ((JPanel)this.getContentPane()).revalidate();
        this.repaint();
    }



    /**
     * A JSlider that shows several thumbs. Each break is its own DoubleModel, and the slider's
     * model is switched between them. The last model in the list is the one the slider currently
     * uses, so a mouse drag moves it.
     */
    private static class IntervalSlider extends JSlider {
        int activeIndex;

        /**
         * Holds one DoubleModel per break, in no particular order; getIntervals sorts the values.
         */
        LinkedList models;

        /**
         * Ends of the variable's range. They become the first and last values of getIntervals but
         * have no thumb.
         */
        double min;
        double max;

        boolean inPaint;
        private final DiscretizeDialog dialog;
        
        public IntervalSlider(DiscretizeDialog dialog, int numberOfIntervals){
            super(VERTICAL);
            this.dialog = dialog;
            inPaint = false;
            models = new LinkedList();
            setOpaque(false);
            setPaintTicks(true);
            setMajorTickSpacing(10);
            setInverted(true);
            for(int i = 0; i < numberOfIntervals -1; i++) addBreak();
            // Spreads the breaks evenly on the 0..100 scale: 5 intervals give a delta of 20 and
            // breaks at 20, 40, 60 and 80.
            int delta = 100 / numberOfIntervals; int index = 0;
            ListIterator i = models.listIterator();
            while(i.hasNext()) ((DefaultBoundedRangeModel)i.next()).setValue(index+=delta);
        }

        public void reset(int numberOfIntervals){
            models.clear();
            for(int i = 0; i < numberOfIntervals -1; i++) addBreak();
            // Uses the same even spread as the constructor, but each break's double value is
            // derived from the range already set by setRange.
            int delta = 100 / numberOfIntervals; int index = 0;
            ListIterator i = models.listIterator();
            while(i.hasNext()) ((DoubleModel)i.next()).setValue(index+=delta);
        }

        public void setRange(double min, double max){
            this.min = min;
            this.max = max;
        }

        /**
         * Takes sorted breakpoints that include both ends, and only the inner values get thumbs.
         * For example, {0, 2.5, 7, 10} gives the range 0..10 and thumbs at 2.5 and 7. At least
         * three values are needed, because getLast throws on an empty list.
         */
        public void setIntervals(double[] intervals){
            models.clear();
            setRange(intervals[0],intervals[intervals.length-1]);
            for(int i = 1; i < intervals.length-1; i++)
                models.add(new DoubleModel(this, intervals[i],intervals[0],intervals[intervals.length-1]));
            this.setModel((DoubleModel)models.getLast());
        }

        public double getMin(){return min;}
        public double getMax(){return max;}

        /**
         * Example: min 0, max 10 and thumbs at 7 then 3 give {0, 3, 7, 10}. Sorting keeps the
         * result ascending even after thumbs are dragged past each other.
         */
        public double[] getIntervals(){
            double[] result = new double[models.size()+2];
            result[0]=min;result[result.length-1]=max;
            int index = 1;
            ListIterator i = models.listIterator();
            while(i.hasNext()){
                DoubleModel temp = (DoubleModel)i.next();
                result[index++]=temp.getDValue();
            }
            Arrays.sort(result);
            return result;
        }

        /**
         * The new break starts at the range minimum and is appended last, so it becomes the active
         * model.
         */
        public void addBreak(){
            try{
                DoubleModel newModel = new DoubleModel(this, getMin(), getMin(), getMax());
                models.add(newModel);
                setModel(newModel);
            }
            catch(Exception exception){
                exception.printStackTrace();
            }
        }
        public void removeBreak(){
            if(models.size() > 1){
                models.removeLast();
                setModel((DoubleModel)models.getLast());
            }
        }
        public int getNumberOfIntervals(){
            return models.size()+1;
        }

        // Makes the break nearest to the click the active model before the slider handles the event.
        public void processMouseEvent(MouseEvent e){
            // Maps the click height onto the active model's integer scale. With a 200-pixel track
            // and a click 50 pixels down, 0 + 100*50/200 gives 25.
            int height = getHeight()-(getInsets().top+getInsets().bottom);
            int position = e.getY()-getInsets().top;
            int min = getModel().getMinimum(), max = getModel().getMaximum();
            int value = min+(max-min)*position/height;

            // Starts from the active break and scans the others backwards. Only a strictly closer
            // break replaces the current choice, so on a tie the later break in the list wins.
            DoubleModel nearest = (DoubleModel)models.getLast();

            ListIterator i = models.listIterator(models.size()-1);
            while(i.hasPrevious()){
                DoubleModel temp = (DoubleModel)i.previous();
                if(Math.abs(nearest.getValue()-value) > Math.abs(temp.getValue()-value))
                    nearest = temp;
            }
            // Moving the chosen break to the end of the list makes it the active model, so the
            // drag that follows moves it.
            if(nearest != models.getLast())
            {
                models.remove(nearest);
                models.add(nearest);
                setModel(nearest);
            }
            super.processMouseEvent(e);
        }

        /**
         * Repaint requests made while paint runs are ignored, since paint switches the model once
         * for each break.
         */
        public void repaint(){
            if(!inPaint)super.repaint();
        }

        // Paints the track once, then one thumb per break on top of it.
        public void paint(Graphics g){
            g.setClip(0,0,getWidth(),getHeight());
            inPaint = true;
            // The track is drawn once, opaque, with the active model. Painting then continues
            // transparent and without the track, so each thumb is drawn on top.
            setOpaque(true);
            super.paint(g);
            int index = 0;
            setPaintTrack(false);
            setOpaque(false);
            ListIterator i = models.listIterator();
            while(i.hasNext()){
                setModel((BoundedRangeModel)i.next());
                index++;
                super.paint(g);
            }
            // Restores track painting for the next pass. The last model set in the loop, which is
            // the last in the list, stays active.
            setPaintTrack(true);
            inPaint = false;
        }


        /**
         * Keeps a break's real value alongside the slider's 0..100 integer position. Example:
         * dValue 2.5 in the range 0..10 starts at round(100*2.5/10) = 25, and setValue(25) maps
         * back to 0 + 10*25/100 = 2.5. The double is re-derived only in setValue, so a break keeps
         * its exact value until it is dragged.
         */
        private static class DoubleModel extends DefaultBoundedRangeModel {
            double dValue;
            double dMin;
            double dMax;
            private final IntervalSlider slider;
            public DoubleModel(IntervalSlider slider, double dValue, double dMin, double dMax){
                super((int)Math.round((double)100*(dValue-dMin)/(dMax-dMin)),0,0,100);
                this.slider = slider;
                this.dValue = dValue;
                this.dMin = dMin;
                this.dMax = dMax;
            }
            public void setValue(int value){
                // dMax-dMin is a double, so the mapping uses double arithmetic and the integer
                // value is not truncated.
                this.dValue = dMin+(dMax-dMin)*value/100;
                super.setValue(value);
            }
            public double getDValue(){return dValue;}
        }
    }
}
