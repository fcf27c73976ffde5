/*
 * Shows a continuous chance node's mean and variance as two bars and samples its
 * mixture-of-normals density into a 100-point plot. getValueAt keeps the current and previous mean
 * and variance. function fills values lazily from the node's distribution table and then reads
 * from that cache. recompute() moves the cache into oldValues so oldFunction can draw the previous
 * curve, and the next function call resamples. recompute(int, int) changes the plot window and
 * drops both caches.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Table;

import java.util.Collections;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A model for the continuous node monitor.
 *
 */

public class ContinuousChanceNodeMonitorModel extends NodeMonitorModel {

	COM.garveren.HAPI.ContinuousChanceNode node;

	public static final int MEAN = 0;
	public static final int VARIANCE = 1;

	/**
	 * The window starts startVariance standard deviations below the mean and spans width standard
	 * deviations; for mean 10 and deviation 2 it covers 6 to 14.
	 */
	private int startVariance = 2;
	private int width = 4;
	private int oldStartVariance = 2;
	private int oldWidth = 4;
	int allValues = 100;
	double[] values = null;
	double[] oldValues = null;
	double maxValue = Double.NEGATIVE_INFINITY;
	double oldMaxValue;

	public ContinuousChanceNodeMonitorModel(COM.garveren.HAPI.ContinuousChanceNode node) throws ExceptionGarveren {
		super(node);
		this.node = node;
		currentVal = new double[getBarCount()];
		oldVal = new double[getBarCount()];
		for (int i = 0;i < currentVal.length;i++)
			currentVal[i] = oldVal[i] = getValueAt(i);
	}

	public void setNode(COM.garveren.HAPI.ContinuousChanceNode node) throws ExceptionGarveren {
		this.node = node;
		recompute();
	}

	public int getBarCount() throws ExceptionGarveren {
		return 2;
	}

	/**
	 * Index 0 gives the mean; any other index gives the variance. When the value changes, the
	 * previous one moves to oldVal.
	 */
	public double getValueAt(int i) throws ExceptionGarveren {
		double ret = (i == 0) ? node.getMean() : node.getVariance();
		if (ret != currentVal[i]) {
			oldVal[i] = currentVal[i];
			currentVal[i] = ret;
		}
		return ret;
	}

	/**
	 * Refreshes first, so oldVal reflects any change since the last read.
	 */
	public double getOldValueAt(int i) throws ExceptionGarveren {
		getValueAt(i);
		return oldVal[i];
	}

	private double log10(double d) { return Math.log(d) * 0.4342944819032518; }

	/**
	 * With withOld, the larger of the current and previous peaks is returned, so both curves fit
	 * one scale.
	 */
	public double maxValue(boolean withOld) {
		if (withOld)
			return Math.max(maxValue, oldMaxValue);
		else
			return maxValue;
	}

	/**
	 * Both caches are dropped, so hasOldFunction turns false until the next snapshot.
	 */
	public void recompute(int startVariance, int width) {
		oldStartVariance = this.startVariance;
		oldWidth = this.width;
		this.startVariance = startVariance;
		this.width = width;
		this.oldValues = null;
		this.values = null;
	}

	/**
	 * Does nothing before the first sampling. Otherwise it snapshots the samples, their peak and
	 * window, then clears values to force resampling.
	 */
	public void recompute() {
		if (values == null)
			return;
		oldValues = new double[values.length];
		oldMaxValue = maxValue;
		oldStartVariance = startVariance;
		oldWidth = width;
		for (int i=0;i < oldValues.length;i++)
			oldValues[i] = values[i];
		values = null;
	}

	/**
	 * Orders by weight only.
	 */
	private class WeightedDistribution implements Comparable<WeightedDistribution> {
		double mean;
		double variance;
		double weight;

		public WeightedDistribution(double mean, double variance, double weight) {
			this.mean = mean;
			this.variance = variance;
			this.weight = weight;
		}
		public int compareTo(WeightedDistribution o) {
			return new Double(this.weight).compareTo(new Double(o.weight));
		}
	}

	/**
	 * Calculate y value for function.
	 * @param value X value (function parameter)
	 * @param mean Node mean
	 * @param variance Node variance
	 * @param span Probability value is sought for interval of size span starting at value 
	 * @param percentile Top limit for weight used on each distribution
	 */
	public double function(double value, double mean, double variance, double span, int percentile)
	throws UpdateNeededException {
		double ret;
		LinkedList<WeightedDistribution> newlist = new LinkedList<WeightedDistribution>();
		LinkedList<MeanDistribution> newlist2 = new LinkedList<MeanDistribution>();
		try {
			// A zero variance would divide by zero in the index mapping below, so 1 is used
			// instead.
			if (variance == 0) {
				variance = 1;
			}

			// While sampling, mean and variance are taken from the node, and variance becomes the
			// standard deviation.
			if (values == null) {
				Table parentsDist = node.getDistribution();
				mean = node.getMean();
				variance = Math.sqrt(node.getVariance());
				if (variance == 0) // HACK
					variance = 1;
				maxValue = Double.NEGATIVE_INFINITY;

				values = new double[allValues];
				// An empty table gives a flat curve of height 1.
				if (parentsDist.getSize() == 0) {
					for (int i=0;i < allValues;i++)
						values[i] = 1;
					maxValue = 1;
				} else {
					for(int i = 0; i < parentsDist.getSize(); i++) {
						double newmean = (parentsDist.getMean(i, node));
						double newvar = (parentsDist.getVariance(i, node));
						double weight = parentsDist.getDataItem(i);
						newlist.add(new WeightedDistribution(newmean, newvar, weight));
					}
					// Sorted by descending weight, so heavier components are summed first.
					Collections.sort(newlist, Collections.reverseOrder());

					// Each sample sums the weighted normal densities at its x. For the window 6 to
					// 14, sample i sits at 6 + 0.08i.
					for (int i=0;i < allValues;i++) {
						double val = 0;
						// calculate real value from plot position
						double xval = i * (width * variance) / allValues
						+ (mean - startVariance * variance);
						ListIterator<WeightedDistribution> it = newlist.listIterator();
						while (it.hasNext()) {
							WeightedDistribution n = it.next();
							// Zero-variance components add no density here, but their weight still
							// counts toward the cutoff.
							if (n.variance != 0)
								values[i] += (n.weight)	* (1 / Math.sqrt(2 * Math.PI * n.variance))
								* Math.exp(-0.5 * Math.pow(xval - n.mean, 2) / n.variance);
							val += n.weight;
							// Stops by moving the iterator to the end. With weights 0.6, 0.3 and
							// 0.1 and percentile 80, the running total reaches 90 after the second
							// component, so the third is skipped.
							if (val * 100 > percentile)
								it = newlist.listIterator(newlist.size());
						}
						if (values[i] > maxValue)
							maxValue = values[i];
					}

					// DRAW LINE THAT GOES TO INFINITY
					for (WeightedDistribution n : newlist)
						newlist2.add(new MeanDistribution(n));
					// Components whose means fall on the same sample index are grouped. Their peak
					// heights are summed, and the sum replaces that sample if it is higher. A
					// zero-variance component makes the sum infinite.
					Collections.sort(newlist2); // sort in mean
					if (maxValue <=0) // HACK
						maxValue = 0.01;
					// Draw line for each potentially infinite instance 
					int from = Integer.MAX_VALUE;
					double y = 0;
					int infinite = 0;
					MeanDistribution n = null;
					ListIterator<MeanDistribution> it = newlist2.listIterator();
					while (it.hasNext()) {
						n = it.next();
						// Find out which index in values array that mean is at
						int to = (int)(((n.mean-(mean - startVariance * variance))
								* allValues) / (width * variance));
						// A larger index closes the previous group, which is written at from - 1,
						// its own index.
						if (to >= from) { // New mean
							if (from < allValues && from > 0 && y > values[from - 1]) {
								values[from - 1] = y;
								if (y == Double.POSITIVE_INFINITY)
									infinite = 1;
								else if (maxValue < y)
									maxValue = y;
							}
							y = 0;
						}
						from = to + 1;
						y += (n.weight) * (1 / Math.sqrt(2 * Math.PI * n.variance));

					}
					// The last group is written after the loop.
					if (n != null) {
						int to = (int)(((n.mean-(mean - startVariance * variance))
								* allValues) / (width * variance));
						if (to >= 0 && to < allValues && y > values[to]) {
							values[to] = y;
							if (y == Double.POSITIVE_INFINITY)
								infinite = 1;
							else if (maxValue < y)
								maxValue = y;
						}
					}
					// Doubling leaves headroom above finite peaks for samples reported as
					// infinite.
					if (infinite != 0) {
						maxValue = maxValue * 2;
					}

				}
			}
		} catch (Exception e) {
			// Errors are reported rather than thrown; values is discarded so it is resampled.
			new GarverenGUIError(e.getMessage());
			values = null;
		}

		// The value and value + span are mapped to fractional sample indices.
		double from = (value-(mean - startVariance * variance))
				* allValues / (width * variance);
		double to = ((value +span)-(mean - startVariance * variance))
				* allValues / (width * variance);

		try {
			double val = 0;
			// The last sample has no right neighbour to interpolate with.
			if((int)from == values.length - 1)
				return values[(int)from];
			else {
				// A span covering whole samples averages them. Otherwise two neighbours are
				// interpolated; for from 3.25 the result is 0.75 × values[3] + 0.25 × values[4].
				if ((int)from < (int)to) {
					for (int i = 0; i < (int)to-(int)from; i++) 
						val += values[(int)from + i];
					ret = val / ((int)to - (int)from);
				}
				else 
					ret = (values[(int)from]*(1 - (from - (int)from))
							+ values[(int)from+1] * (from - (int)from));
			}
			if (ret == Double.POSITIVE_INFINITY) // HACK
				ret = maxValue*2;
		} catch (Exception e) {
			// Any failure here, such as values being null after an error or an index outside the
			// array, becomes UpdateNeededException.
			throw new UpdateNeededException();
		}

		return ret;
	}

	/**
	 * Check if a previous version of the plot values is available.
	 */
	public boolean hasOldFunction() {
		return oldValues != null;
	}

	/** See function */
	public double oldFunction(double value, double mean, double variance, double span) {
		double ret;
		double from = (value-(mean - oldStartVariance * variance))
		* allValues / (oldWidth * variance);
		double to = ((value +span)-(mean - oldStartVariance * variance))
		* allValues / (oldWidth * variance);
		// Positions outside the old window give -1. Lookup failures give 0.
		if (from < 0 || to > allValues)
			return -1;

		try {
			double val = 0;
			if ((int)from < (int)to) {
				for (int i = 0; i < (int)to-(int)from; i++) 
					val += oldValues[(int)from + i];
				ret = val / ((int)to - (int)from);
			}
			else 
				ret = (oldValues[(int)from]*(1 - (from - (int)from))
						+ oldValues[(int)from+1] * (from - (int)from));
			if (ret == Double.POSITIVE_INFINITY) // HACK
				ret = maxValue*2;
		} catch (Exception e) {
			ret = 0;
		}

		return ret;
	}

	/**
	 * Orders by mean only.
	 */
	private class MeanDistribution implements Comparable<MeanDistribution> {
		double mean;
		double variance;
		double weight;

		public MeanDistribution(WeightedDistribution n) {
			this.mean = n.mean;
			this.variance = n.variance;
			this.weight = n.weight;
		}
		public int compareTo(MeanDistribution o) {
			return new Double(this.mean).compareTo(new Double(o.mean));
		}
	}

	class UpdateNeededException extends Exception {
		public UpdateNeededException() { }
	}
}
