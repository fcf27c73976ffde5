package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Table;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A model for a monitor on a {@link ContinuousChanceNode}.
 *
 * The bars correspond to mean and variance of the node.
 *
 * @see COM.garveren.HAPI.ContinuousChanceNode
 */


public class ContinuousChanceNodeMonitorModel extends NodeMonitorModel
{

    /** Mean. */
    public final static int MEAN = 0;
    /** Variance. */
    public final static int VARIANCE = 1;


    ContinuousChanceNode node;

    /* The number of standard deviations below the mean where the plot
     * starts, and the width of the plot in standard deviations.
     */
    private int startVariance = 2;
    private int width = 4;

    private int oldStartVariance = 2;
    private int oldWidth = 4;

    /**
     * Creates a ContinuousChanceNodeMonitorModel.
     * @param node a continuous chance node.
     */
    public ContinuousChanceNodeMonitorModel (ContinuousChanceNode node)
        throws ExceptionGarveren
    {
        super (node);
        this.node = node;

        // Both arrays must exist before the loop, because getValueAt reads and writes
        // currentVal[index]. The loop then sets old and current to the same value, so the first
        // pulse shows no change.
        currentVal = new double[ getBarCount() ];
        oldVal = new double[ getBarCount() ];

        for (int i = 0; i < currentVal.length; i++)
                currentVal[i] = oldVal[i] = getValueAt (i);
    }

    /**
      * Sets the current node.
      * @param node the new node
      */
    public void setNode (ContinuousChanceNode node)
        throws ExceptionGarveren
    {
         this.node = node;
         recompute ();
    }

    /**
      * Returns the number of bars in this monitor model.
      */
    public int getBarCount ()
        throws ExceptionGarveren
    {
        return 2;
    }

    /**
      * Returns the current value of a bar.
      * @param index the number of the bar (MEAN or VARIANCE)
      */
    public double getValueAt (int index)
        throws ExceptionGarveren
    {
        // Any index other than MEAN returns the variance.
        double newVal = (index == MEAN) ? node.getMean () : node.getVariance ();

        // The old value moves only when the node's value actually changes. Repeated polling with
        // no change keeps the value from before the last change.
        if (newVal != currentVal[index])
        {
            oldVal[index] = currentVal[index];
            currentVal[index] = newVal;
        }

        return newVal;
    }

    /**
      * Returns the value of a bar prior to the last pulse.
      * @param index the number of the bar (MEAN or VARIANCE)
      */
    public double getOldValueAt (int index)
        throws ExceptionGarveren
    {
        // Refreshes the current/old pair first, so the old value reflects the node's latest state.
        getValueAt (index);

        return oldVal[index];
    }

    int allValues = 100; // should be made constant!
    double[] values = null;
    double[] oldValues = null;
    double maxValue = Double.NEGATIVE_INFINITY;
    double oldMaxValue;

    private double log10 (double x)
    {
        return Math.log(x) * 0.4342944819032518;
    }

    /** For a monitor with one bar.
      * @param flag true if the value of the pulse before the last should
      *             be used
      * @return the maximal value of the function
      */
    public double maxValue (boolean flag)
    {
        // With the flag set, the larger of the current and previous maxima is returned, so both
        // curves fit one vertical scale.
        if (flag)
            return Math.max(maxValue, oldMaxValue);
        else
            return maxValue;
    }

    /** Recomputes a function, and force the next call to function to recompute
      * it for current startVariance and width.
     */
    public void recompute (int startVariance, int width)
    {
        // The previous window is kept so that oldFunction can map x with the geometry its samples
        // were taken on.
        oldStartVariance = this.startVariance;
        oldWidth = this.width;
        this.startVariance = startVariance;
        this.width = width;

        // Both curves are dropped. hasOldFunction stays false until recompute() saves a new curve.
        oldValues = null;
        values = null;
    }

    /** Recomputes a function, and force the next call to function to recompute
      * it for current node.
     */
    public void recompute ()
    {
        // Nothing has been sampled yet, so there is no curve to keep. Any earlier old curve is
        // left as it is.
        if (values == null)
            return ;

        // Copied element by element because values is set to null and rebuilt on the next call to
        // function.
        oldValues = new double[values.length];
        oldMaxValue = maxValue;
        oldStartVariance = startVariance;
        oldWidth = width;

        for (int i = 0; i < oldValues.length; i++)
            oldValues[i] = values[i];
        values = null;
    }

    /** A function over x \in [y,y+span].
      * @param y the starting point
      * @param span the length of the range
      * @return the value of a function at x,
      *          for x \in [y,y+span].
      *          If the value of the function may be off the screen, the maximal
      *           value will be high enough for the function to not go past
      *           maxValue(true), but y must be a value-x-cordinate that is
      *           relevant to the plot.
      */
    public double function (double y, double mean, double std, double span,
                            int frac)
        throws UpdateNeededException
    {
        LinkedList dists = new LinkedList ();
        LinkedList means = new LinkedList ();
        int i;

        // find the distributions of the node

        try {
            // A zero std would make every division by width * std below infinite, so 1 is used
            // instead.
            if (std == 0)
                std = 1;

            // The samples are cached. Only when rebuilding are the mean and std arguments replaced
            // by the node's own values. Otherwise the caller's values drive the mapping below.
            if (values == null) {

                Table table = node.getDistribution ();

                mean = node.getMean ();
                std = Math.sqrt (node.getVariance ());

                if (std == 0)
                    std = 1;

                maxValue = Double.NEGATIVE_INFINITY;
                // allValues samples cover [mean - startVariance*std, mean + (width -
                // startVariance)*std]. For example, mean 10, std 2, startVariance 2 and width 4
                // give 6 to 14 in steps of 0.08.
                values = new double [ allValues ];

                // An empty table gives a flat curve at height 1.
                if (table.getSize () == 0)
                {
                    for (i = 0; i < allValues; i++)
                        values[i] = 1;
                    maxValue = 1;
                }
                else
                {

                    for (i = 0; i < table.getSize (); i++)
                        dists.add (new WeightedDistribution
                                    (table.getMean (i, node),
                                    table.getVariance(i, node),
                                    table.getDataItem(i)));

                    // Sorted by descending weight, so the heaviest components are summed first.
                    Collections.sort (dists);

                    // calculate the bins

                    for (i = 0; i < allValues; i++)
                    {
                        double weights = 0.0;
                        double x =
                            i * (width * std) / allValues +
                                (mean - startVariance * std);

                        for (ListIterator listit = dists.listIterator();
                                listit.hasNext(); )
                        {
                            WeightedDistribution d =
                                (WeightedDistribution)listit.next();
                            double weight =  d.weight;

                        // Zero-variance components add nothing to the density sum, but their
                        // weight still counts toward frac. Their peaks are placed in the pass
                        // below.
                        if (d.variance != 0)
                            values[i] += weight *
                                (1.0/Math.sqrt(2 * Math.PI * d.variance)) *
                            Math.exp(-0.5 * Math.pow(x - d.mean,2) / d.variance);

                            weights += weight;

                            // frac is a percentage. Once the running weight exceeds frac/100, the
                            // iterator jumps to the end. The component that crosses the limit is
                            // still included. With weights summing to 1, a frac of 100 includes
                            // all components.
                            if (weights * 100 > frac)
                                listit = dists.listIterator(dists.size());
                        }

                        if (values[i] > maxValue)
                            maxValue = values[i];
                    }

                    // raise the bins holding the peaks of the distributions

                    // put them into means;

                    i = 0;

                    // A second list is kept, ordered by mean, for placing the peaks.
                    for (Iterator iter = dists.iterator(); iter.hasNext(); )
                            means.add (new MeanDistribution(
                                (WeightedDistribution)iter.next()));

                    Collections.sort (means);

                    // Keeps the maximum positive for scaling when every sample is zero.
                    if (maxValue <= 0.0)
                        maxValue = 0.01;

                    int previous = Integer.MAX_VALUE;
                    double value = 0.0;
                    MeanDistribution mdist = null;

                    boolean infinite = false;

                    for (ListIterator listit  = means.listIterator();
                                    listit.hasNext(); )
                    {
                        mdist = (MeanDistribution)listit.next();

                    // This is the inverse of the x mapping above. It can be negative or at least
                    // allValues when the mean lies outside the window.
                    i = (int)((mdist.mean -
                                    (mean - startVariance * std)) * allValues /
                                    (width * std));
                    // Peaks of components whose means fall in the same bin are summed as
                    // weight/sqrt(2*pi*variance). When a later bin is reached, the sum is written
                    // to the earlier bin, but only if it exceeds the curve there. A zero variance
                    // makes the peak infinite.
                    if (i >= previous)
                    {
                        if ((previous < allValues) && (previous > 0) &&
                                (value > values[previous-1]))
                        {
                            values[previous-1] = value;

                            if (value == Double.POSITIVE_INFINITY)
                            {
                                infinite = true;
                            }
                            else if (maxValue < value)
                                maxValue = value;
                        }

                        value = 0.0;
                    }
                    // previous holds the bin plus 1. Its Integer.MAX_VALUE start stops the first
                    // component from flushing.
                    previous = i + 1;
                    value += mdist.weight *
                        (1.0/Math.sqrt(2 * Math.PI * mdist.variance));

                } // for

                // The last group is still pending after the loop and is flushed here, at the last
                // component's bin.
                if (mdist != null)
                {
                    i = (int)((mdist.mean -
                                    (mean - startVariance * std)) * allValues /
                                    (width * std));

                    if ((i < allValues) && (previous >= 0) &&
                            (previous < allValues) && (value > values[i]))
                    {
                        values[i] = value;


                        if (value == Double.POSITIVE_INFINITY)
                        {
                            infinite = true;
                        }
                        else if (maxValue < value)
                            maxValue = value;
                    }
                } // if

                // Infinite peaks are kept out of maxValue. Doubling the maximum gives headroom,
                // and infinite samples are drawn at 2 * maxValue further down.
                if (infinite)
                {
                    maxValue = 2 * maxValue;
                }
                } // else

            } // if
        } // try

        catch (Exception e)
        {
            // Errors are reported, not rethrown. values may then be partly filled, or null, and a
            // null array ends in UpdateNeededException below.
            new GarverenGUIError (e.getMessage ());
        }

        // return the appropriate value

        double a = (y - (mean - startVariance * std)) *
            allValues / (width * std);
        double b = ((y + span) - (mean - startVariance * std)) *
            allValues / (width * std);

        try {
        double value = 0.0;

        // On the last sample, interpolation would read one past the end, so that sample is
        // returned directly.
        if ((int)a == values.length - 1)
            return values[(int)a];

        // A span covering at least one whole sample averages samples floor(a) to floor(b)-1.
        // Otherwise the value is interpolated linearly between floor(a) and the next sample.
        if (((int)a) < ((int)b))
        {
            for (int j = 0; j < ((int)b) - ((int)a); j++)
                                        value += values[((int)a) + j];

                    value = (value/(((int)b) - ((int)a)));
        }
        else
                    value = values[(int)a]*(1.0 - (a - (int)a)) +
                    values[((int)a) + 1]*(a - (int)a);

        // check if ghost causes infinite value:
        if (value == Double.POSITIVE_INFINITY)
            value = 2 * maxValue;

        return value;

        } // try

       catch (Exception e)
        {
            // Any out-of-range index or missing array becomes UpdateNeededException, which tells
            // the caller to recompute.
            throw new UpdateNeededException ();
        }
    }

    /**
      * @return true if the model has an old function.
      */
    public boolean hasOldFunction ()
    {
        return oldValues != null;
    }


    /**
      * @param y the starting point
      * @param span the length of the range
      * @return the value of the old function at x,
      *          for x \in [y,y+span].
      */
    public double oldFunction (double y, double mean, double std, double span)
    {
        // return the appropriate value

        double a = (y - (mean - oldStartVariance * std)) *
            allValues / (oldWidth * std);
        double b = ((y + span) - (mean - oldStartVariance * std)) *
            allValues / (oldWidth * std);

        // -1 marks an x outside the old curve's sampled window.
        if ((a < 0) || (b > allValues))
            return -1.0;

        try {
            double value = 0.0;

            if (((int)a) < ((int)b))
            {
                for (int j = 0; j < ((int)b) - ((int)a); j++)
                                        value += oldValues[((int)a) + j];

                    value = (value/(((int)b) - ((int)a)));
            }
            else
                value =
                    oldValues[(int)a]*(1.0 - (a - (int)a)) +
                    oldValues[((int)a) + 1]*(a - (int)a);

            // check if ghost causes infinite value:
            if (value == Double.POSITIVE_INFINITY)
                    value = 2 * maxValue;

            return value;
        }

        catch (Exception e)
        {}
        // Index errors on the old curve yield 0.
        return 0.0;
    }

    private class WeightedDistribution implements Comparable<WeightedDistribution>
    {
        double mean;
        double variance;
        double weight;

        public WeightedDistribution (double mean, double variance, double weight)
        {
            this.mean = mean;
            this.variance = variance;
            this.weight = weight;
        }

        public int compareTo (WeightedDistribution O)
        {
            // Orders by weight, descending.
            return (new Double(O.weight)).compareTo (new Double (weight));
        }
    }

    private class MeanDistribution implements Comparable<MeanDistribution>
    {
        double mean;
        double variance;
        double weight;

        public MeanDistribution (WeightedDistribution d)
        {
            mean = d.mean;
            variance = d.variance;
            weight = d.weight;
        }

        public int compareTo (MeanDistribution O)
        {
            // Orders by mean, ascending.
            return (new Double(mean)).compareTo (new Double (O.mean));
        }
    }

    /** The exception to be thrown when the program attempts to calculate
      * an important value in the model before it has become ready. */
    class UpdateNeededException extends Exception
    {
        public UpdateNeededException ()
        {
        }
    }
}
