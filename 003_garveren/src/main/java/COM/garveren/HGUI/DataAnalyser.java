/*
 * Modal dialog that shows how often each value occurs in every column of a DataStream, and lets
 * the user bin numerical columns into intervals before writing the result back to the stream. The
 * constructor has DataAnalyserModel read and tally all rows, then builds a combo box of columns, a
 * bar-chart DistributionDisplay and two rows of buttons. Choosing a numerical column also opens a
 * DiscretizeDialog beside this one. Apply, Clear and Clear all switch a column's stored intervals
 * on or off, and the holder's change events make the display rebuild its bars. Ok turns each
 * column's applied intervals into a DiscretizeProcess on the stream, or removes it, and then
 * closes.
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import java.util.HashSet;
import java.util.Set;

/**
 * DataAnalyser is a class that allows the user to get statistics (distributions) of the data pre processed by
 * {@link COM.garveren.HGUI.DataStream DataStream}.
 */
public class DataAnalyser extends JDialog
{
    /**
     * One DataHolder per stream column, filled once by initialize() in the constructor; the combo
     * box lists the same holders.
     */
    private DataAnalyserModel model;
    /**
     * Shared editor for the selected numerical column's boundaries; created after the content pane
     * and shown only through showDiscretizerFor.
     */
    private DiscretizeDialog discretizer;
    /**
     * Receives the DiscretizeProcess additions and removals made by the Ok button.
     */
    private DataStream stream;
    JComboBox variables;
    private DistributionDisplay display;

    /**
     * Their enabled state tracks the selected holder: clear when its intervals are applied, apply
     * when it is numerical.
     */
    JButton clear, clearall, apply, cancel, ok;

    public DataAnalyser(
            JDialog      parent,
            DataStream   stream)
    {
        // Modal, so once shown the caller blocks until Cancel or Ok disposes the dialog.
        super(parent, "Data Analyzer Tool", true);
        model = new DataAnalyserModel(stream);
        this.stream = stream;

        try
        {
            // Reads the whole data source once; the combo box built next needs the filled holder
            // array.
            model.initialize();
            setContentPane(createContents());
            discretizer = new DiscretizeDialog(this);

        }
        catch (Exception exception)
        {
            // A failure here leaves the dialog without contents or discretizer; the error is only
            // reported.
            exception.printStackTrace();
            new GarverenGUIError(exception.getMessage());
        }

        // The discretizer is shown only once the dialog is on screen, so it can be placed beside
        // it; this covers the first selected column, which fires no item event.
        addWindowListener(new WindowAdapter()
        {
            public void windowOpened(
                    WindowEvent e)
            {
                try
                {
                    showDiscretizerFor((DataAnalyserModel.DataHolder)(variables.getSelectedItem()));
                }
                catch (Exception exception)
                {
                    new GarverenGUIError("Unable to show discretizing pane : "+exception.getMessage());
                }
            }
        });
    }

    private JPanel createContents()
    {
        JPanel result = new JPanel(new BorderLayout());

        // Items are the DataHolder objects themselves, displayed through their toString, the
        // column name.
        variables = new JComboBox(model.getVariables());
        variables.addItemListener(new ItemListener()
        {
            public void itemStateChanged(
                    ItemEvent e)
            {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one; only the second is handled, so the work runs once.
                if (e.getStateChange() == ItemEvent.DESELECTED)
                    return;

                try
                {
                    DataAnalyserModel.DataHolder temp = (DataAnalyserModel.DataHolder)(variables.getSelectedItem());
                    // Non-live display: it bins only by the holder's stored intervals, and only
                    // when those are applied.
                    display.setDataHolder(temp, false);
                    showDiscretizerFor(temp);
                    // Button states follow the newly chosen holder, overriding the Apply state
                    // that showDiscretizerFor may have just set.
                    clear.setEnabled(temp.applyIntervals());
                    apply.setEnabled(temp.isNumerical());
                }
                catch (Exception exception)
                {
                    new GarverenGUIError(exception);
                }
            }
        });

        JPanel displayPanel = new JPanel(new BorderLayout());
        display = new DistributionDisplay();
        // Initial content for the first combo entry; the listener above only reacts to later
        // changes.
        display.setDataHolder((DataAnalyserModel.DataHolder)(variables.getSelectedItem()), false);
        displayPanel.add(new JScrollPane(display){
            public Dimension getPreferredSize()
            {
                Dimension result = super.getPreferredSize();
                // Preferred height of the scroll pane is clamped to 100..400 pixels, e.g. 480
                // becomes 400 and 48 becomes 100.
                result.height = Math.max(Math.min(result.height, 400), 100);
                return result;
            }
        });
        result.add(displayPanel);
        result.add(variables, BorderLayout.NORTH);
        result.add(createButtons(), BorderLayout.SOUTH);

        return result;
    }

    /**
     * Non-numerical holders are ignored, leaving any open discretizer and the button states as
     * they were. For a numerical one it rebinds the discretizer, sizes it to its content, places
     * it beside this dialog and enables Apply even if intervals are already applied.
     */
    final void showDiscretizerFor(
            DataAnalyserModel.DataHolder holder) throws Exception
    {
        if (holder.isNumerical())
        {
            discretizer.setDataHolder(holder);
            discretizer.pack();
            GarverenGUIUtils.placeNextTo(this, discretizer);
            discretizer.setVisible(true);
            apply.setEnabled(true);
        }
    }

    private JPanel createButtons()
    {
        JPanel result = new JPanel(new GridLayout(2,1));

        JPanel buttons1 = new JPanel(new FlowLayout());
        JPanel buttons2 = new JPanel(new FlowLayout());

        // Initial enabled states use the same rule as the item listener, for the first selected
        // holder.
        boolean canClear = ((DataAnalyserModel.DataHolder)(variables.getSelectedItem())).applyIntervals();
        boolean canApply = ((DataAnalyserModel.DataHolder)(variables.getSelectedItem())).isNumerical();

        clear = new JButton("Clear");
        clear.addActionListener(new ActionListener()
        {
            public void actionPerformed(
                    ActionEvent e)
            {
                // The display's own boundaries are dropped first, so the APPLY event fired by
                // applyIntervals(false) makes it fall back to raw value counts; otherwise the old
                // bins would stay.
                display.clear();
                DataAnalyserModel.DataHolder selected = (DataAnalyserModel.DataHolder)(variables.getSelectedItem());
                selected.applyIntervals(false);
                // Apply is re-enabled whether or not the column is numerical.
                clear.setEnabled(false);
                apply.setEnabled(true);
                display.revalidate();
                display.repaint();
            }
        });
        clear.setEnabled(canClear);

        clearall = new JButton("Clear all");
        clearall.addActionListener(new ActionListener()
        {
            public void actionPerformed(
                    ActionEvent e)
            {
                display.clear();
                // Switches intervals off on every column, not only the selected one; holders
                // without stored intervals ignore the call.
                for (int i=0; i<variables.getItemCount(); i++)
                {
                    DataAnalyserModel.DataHolder holder = (DataAnalyserModel.DataHolder)(variables.getItemAt(i));
                    holder.applyIntervals(false);
                }

                // Clear all is enabled again only by Apply.
                clearall.setEnabled(false);
                clear.setEnabled(false);
                apply.setEnabled(((DataAnalyserModel.DataHolder)(variables.getSelectedItem())).isNumerical());
                display.revalidate();
                display.repaint();
            }
        });

        apply = new JButton("Apply");
        apply.addActionListener(new ActionListener()
        {
            public void actionPerformed(
                    ActionEvent e)
            {
                // Clearing first and then switching intervals on makes the APPLY event copy the
                // live boundaries into the stored ones and rebuild the bars from them. If the
                // column has no stored intervals, no event fires and the display is only
                // repainted.
                display.clear();
                DataAnalyserModel.DataHolder selected = (DataAnalyserModel.DataHolder)(variables.getSelectedItem());
                selected.applyIntervals(true);
                clear.setEnabled(true);
                clearall.setEnabled(true);
                // Disabled until Clear or a new selection enables it again.
                apply.setEnabled(false);
                display.revalidate();
                display.repaint();
            }
        });
        apply.setEnabled(canApply);

        cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(
                    ActionEvent e)
            {
                dispose();
            }
        });

        ok = new JButton("Ok");
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(
                    ActionEvent e)
            {
                DataAnalyserModel.DataHolder[] vars = model.getVariables();

                for (int i=0; i<vars.length; i++)
                {
                    try
                    {
                        // A non-null process means intervals are applied; otherwise any
                        // discretization for this node name is removed by passing a
                        // DiscretizeProcess built from the name alone.
                        DiscretizeProcess temp = vars[i].getDiscretizeProcess();
                        if (temp != null)
                            stream.addPreProcess(temp);
                        else
                            stream.removePreProcess(new DiscretizeProcess(vars[i].getName()));
                    }
                    catch (Exception exception)
                    {
                        new GarverenGUIError("Unable to add discretizing preprocess\nto "+vars[i]+" : "+exception.getMessage());
                        // Stops at the first failure and keeps the dialog open; stream changes
                        // already made for earlier columns remain.
                        return;
                    }
                }

                dispose();
            }
        });

        buttons1.add(clear);
        buttons1.add(clearall);
        buttons1.add(apply);

        buttons2.add(cancel);
        buttons2.add(ok);

        result.add(buttons1);
        result.add(buttons2);

        return result;
    }

    /**
     * Horizontal bar chart with one 16-pixel row per value or bin: the name on the left, the count
     * on the right and a gray bar that ends just before the count. It keeps one
     * DistributionDisplayModel for the current holder and replaces it on each setDataHolder.
     */
    protected static class DistributionDisplay extends JPanel
    {
        DistributionDisplayModel model;
        /**
         * Pixel width of the widest row name; -1 marks it stale so paintComponent recomputes it
         * with the current font.
         */
        int maxLength = -1;
        private final int SEPARATOR = 5;
        DataAnalyserModel.DataHolder holder;
        /**
         * Holders this display already listens to, so reselecting a column does not register a
         * second listener.
         */
        private final Set listened = new HashSet();

        public DistributionDisplay()
        {
        }

        /**
         * With live true every update reads the live boundaries; with false only the stored,
         * applied ones.
         */
        public void setDataHolder(
                DataAnalyserModel.DataHolder holder,
                boolean live)
        {
            model = new DistributionDisplayModel(holder, live);
            this.holder = holder;
            final DataAnalyserModel.DataHolder listenedHolder = holder;
            if (listened.add(holder))
            holder.addModelChangedListener(new DataAnalyserModel.ModelChangedListener()
            {
                public void modelChanged(
                        int type)
                {
                    // Listeners stay on every holder ever shown, so events from holders no longer
                    // displayed are dropped here.
                    if (listenedHolder != DistributionDisplay.this.holder)
                        return;
                    try
                    {
                        update(type);
                    }
                    catch (Exception exception)
                    {
                        new GarverenGUIError(exception);
                    }
                }
            });
            
            try
            {
                // A column whose intervals are already applied, e.g. from an existing
                // DiscretizeProcess, is shown binned at once; update resets the cached width and
                // repaints itself.
                if (holder.applyIntervals())
                {
                    update(DataAnalyserModel.MODEL_CHANGE_APPLY);
                    return;
                }
            }
            catch (Exception exception)
            {
                // After this error the raw counts of the new model remain shown.
                new GarverenGUIError("Unable to apply existing intervals : "+exception.getMessage());
            }
            maxLength = -1;
            revalidate();
            repaint();
        }

        public void setIntervals(
                double[] intervals)
        {
            // Stores the array as the holder's non-live boundaries, which fires a DATA event back
            // to the listener.
            holder.setIntervals(intervals, false);
            maxLength = -1;
            revalidate();
            repaint();
        }

        public void update(
                    int type) throws Exception
        {
            model.update(type);
            maxLength = -1;
            revalidate();
            repaint();
        }

        public void clear()
        {
            model.clear();
            maxLength = -1;
            revalidate();
            repaint();
        }

        // Painting
        public void paintComponent(
                Graphics g)
        {
            // Starting from -1, the first comparison takes the widest name; with no rows it stays
            // -1 and is recomputed on each paint.
            if (maxLength < 0)
                for (int i=0; i<model.getItemCount(); i++)
                    maxLength = Math.max(maxLength, SwingUtilities.computeStringWidth(g.getFontMetrics(g.getFont()), model.getName(i)));

            g.setColor(Color.white);
            g.fillRect(0,0,getWidth(),getHeight());

            // Room left for bars after the name column, the widest count label and four
            // separators, e.g. width 400, names 80 and label 20 give 400-100-20 = 280.
            int maxBarLength = getWidth()-
                    (maxLength+SwingUtilities.computeStringWidth(g.getFontMetrics(g.getFont()), ""+model.getMaxCount()))-
                    4*SEPARATOR;
            for (int i=0; i<model.getItemCount(); i++)
            {
                g.setColor(Color.black);
                // The text baseline sits 14 px into each 16 px row; the bar spans 2 to 14.
                g.drawString(model.getName(i), SEPARATOR, i*16+14);
                g.drawString(""+model.getCount(i), getWidth()-(SEPARATOR+SwingUtilities.computeStringWidth(g.getFontMetrics(g.getFont()), ""+model.getCount(i))), i*16+14);

                g.setColor(Color.gray);
                // getMaxCount is the sum of all counts, so each bar is its row's share of the
                // total: counts 2, 3 and 5 give 20%, 30% and 50% of maxBarLength.
                int barLength = (int)(((float)(model.getCount(i))/(float)(model.getMaxCount())) * maxBarLength);
                // The x offset makes every bar end at the same right edge, next to the count
                // column.
                g.fillRect(maxLength+2*SEPARATOR+maxBarLength-barLength,i*16+2,barLength,12);
                g.setColor(Color.darkGray);
                barLength = (int)(((float)(model.getCount(i))/(float)(model.getMaxCount())) * maxBarLength);
                g.drawRect(maxLength+2*SEPARATOR+maxBarLength-barLength,i*16+2,barLength,12);
            }
        }

        public Dimension getPreferredSize()
        {
            // Height is 16 px per row to match paintComponent; the width of 200 is only a request.
            if (model == null) return new Dimension(200,50);
            return new Dimension(200, 16*model.getItemCount());
        }

        /**
         * Names and counts to draw: the holder's raw value frequencies, or, once a boundary array
         * is held, those frequencies summed into bins.
         */
        private class DistributionDisplayModel
        {
            String[] names;
            int[] counts;
            /**
             * The total of all counts, not the largest one; it is the bar scale.
             */
            int maxCount = 0;
            DataAnalyserModel.DataHolder holder;
            private boolean live = false;

            /**
             * Private copy of the boundaries; null means raw frequencies are shown.
             */
            private double[] internalIntervals = null;

            public DistributionDisplayModel(
                    DataAnalyserModel.DataHolder holder,
                    boolean live)
            {
                // These arrays are the holder's own; update replaces them rather than changing
                // them.
                this.names = holder.getNames();
                this.counts = holder.getCounts();
                this.holder = holder;
                maxCount = 0;
                for (int i=0; i<counts.length; i++)
                    maxCount += counts[i];

                this.live = live;
            }

            public void clear()
            {
                internalIntervals = null;
            }

            public void update(
                    int type)throws Exception
            {
                // Boundaries are refreshed on any event in live mode, otherwise only when
                // intervals have just been switched on; a null from the holder keeps the previous
                // boundaries.
                if (live || (type == DataAnalyserModel.MODEL_CHANGE_APPLY && holder.applyIntervals()))
                {
                    double[] temp = holder.getIntervals(live);
                    if (temp != null)
                    {
                        // Copied so later in-place edits of the holder's array do not move the
                        // bins before the next update.
                        internalIntervals = new double[temp.length];
                        for (int i=0; i<temp.length; i++)
                            internalIntervals[i] = temp[i];
                    }
                }

                if (internalIntervals == null) // we're just going to display frequency
                {
                    names = holder.getNames();
                    counts = holder.getCounts();
                }
                else
                {
                    // we need to remap into bins
                    names = new String[internalIntervals.length-1];
                    // n boundaries give n-1 bins, bin i spanning boundaries i and i+1.
                    for (int i=0; i<names.length; i++)
                        names[i] = GarverenGUIUtils.printInterval(internalIntervals[i], internalIntervals[i+1]);
                    counts = new int[names.length];
                    for (int i=0; i<counts.length; i++)
                        counts[i] = 0;
                    String[] oldNames = holder.getNames();
                    int[] oldCounts = holder.getCounts();
                    int index = 0;
                    // Relies on the holder's names being numbers sorted ascending, as finalize
                    // leaves numerical columns, because index only moves forward. A value equal to
                    // an upper boundary stays in the lower bin and values below the first boundary
                    // land in bin 0: with boundaries 0, 5, 10, values 3 and 5 go to bin 0, 7 to
                    // bin 1 and 12 throws.
                    for (int i=0; i<oldNames.length; i++)
                    {
                        double value = Double.parseDouble(oldNames[i]);
                        while (value > internalIntervals[index+1])
                        {
                            index++;
                            if (index+1 >= internalIntervals.length)
                                throw new Exception("Value "+value+" exceeds specified interval");
                        }
                        counts[index] += oldCounts[i];
                    }
                }

                // Total recomputed for whichever names and counts are now shown.
                maxCount = 0;
                for (int i=0; i<counts.length; i++)
                    maxCount += counts[i];
            }

            public int getMaxCount()
            {
                return maxCount;
            }

            public String getName(
                    int index)
            {
                return names[index];
            }

            public int getCount(
                    int index)
            {
                return counts[index];
            }

            public int getItemCount()
            {
                if (names == null) return 1;
                return names.length;
            }
        }
    }
}
