package COM.garveren.HGUI;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * - DataAnalyserModel contains the model for the DataAnalyser.
 * @see DataAnalyser
 */
public class DataAnalyserModel {
  // Contains the DataStream
  DataStream stream;

  // Contains all variables
  private DataHolder[] variables;

  /**
   * Constructor makes use of the DataStream.
   * @param stream The DataStream we are going to look at.
   */
  public DataAnalyserModel(DataStream stream) {
    // Just copying the DataStream
    this.stream = stream;
  }

  // If cancel pressed, analyser is stopped
  private boolean cancelled = false;
  
  // Constants for the listener type
  public static final int MODEL_CHANGE_DATA = 0;
  public static final int MODEL_CHANGE_APPLY = 1;
  
  /**
   * Method used to initialize all the data. This method updates the
   * information contained in all the DataHolders.
   * @throws DataSourceException If DataSource could not be found an 
   *             exception is thrown.
   * @see DataHolder
   */
  public void initialize() throws DataSourceException, Exception {
    // Get the Datasource object from the stream.
    DataSource ds = null;

    try { 
      ds = stream.getSource();
      
      // Initialize all DataHolders.  Do this by finding all the
      // names of the variables and creating a new holder for each
      // of them.
      Variable[] vars = stream.getCaseTemplate().getVariables();
      String[] fields = stream.getFieldNames();
      
      int v = 0;
      
      // Create variables
      variables = new DataHolder[fields.length];
      // Field i pairs with the i-th variable that is not excluded. This needs at least as many
      // non-excluded variables as there are fields.
      for (int i = 0; i < fields.length; i++) {
        // Hop past all non-essential fields
        while (vars[v].isExcluded()) v++;

        // Initialize, passing the processes so numbers not discretized yet can have intervals.
        variables[i] = new DataHolder(fields[i],
                                      vars[v].getNodeName(),
                                      stream.getProcessesForVariable(fields[i]));
        // Hop to next
        v++;
      }
      
      // Run through all data lines
      String[] line = ds.readLine();
      // Cancellation is checked once per line; holders already filled are still finalized
      // afterwards.
      while (line != null && !cancelled) {

        // Make sure that it is not an empty line
        while (line != null && line.length == 0) {
          line = ds.readLine();
        }

        // If we have a line with contents
        if (line != null) {

          // Now flush this information through all the DataHolders
          v = 0;
          // Walks the variables in the same order as when the holders were created. Note that the
          // line is indexed by v, the variable position including excluded ones, not by i.
          for (int i = 0; i < variables.length; i++) {
            // Hop past all non-essential fields
            while (vars[v].isExcluded()) v++;
            
            // For approximation of discretization in analyser.
            // If also a replace is specified, it should be done
            // before discretization. Therefore the line is not passed directly
            // insert method.
            String lineValue = line[v];
            // Only replace processes are run here, so the holder sees replaced raw values.
            // Discretization is left to the holder's own intervals. If a replace throws, the value
            // from before that replace is kept.
            Iterator processes = stream.getProcessesForVariable(vars[v].getName()).iterator();
            while (processes.hasNext()) {
              PreProcess pre = (PreProcess)processes.next();        
              if (pre instanceof ReplaceProcess) {
                try {
                  lineValue= pre.process(lineValue);
                }
                catch (Exception e) {
                  System.out.println("DataAnalyserModel.java initialization stuff going on. " + e.getMessage());
                }
              }
            } 
            // Insert data
            variables[i].insert(lineValue);
            
            // Get ready for next run
            v++;
          }
        } // end if line != null

        // Next line
        line = ds.readLine();
      } // end while data lines
    
      // make data ready which means first insert all the information
      // that has been gathered, sort it and extract the names abd
      // amount for each distinct entry in the case set
      for (int i = 0; i < variables.length; i++) {
        // Fixes each holder's sorted names and counts; the getters on a holder depend on this.
        variables[i].finalize();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // The error is shown to the user and the exception still propagates to the caller.
      new GarverenGUIError(GarverenGUIConstants.get("str_data_source_corrupt_start_over"));
      throw e;
    }
    finally {
      // The source is rewound whether or not reading succeeded, so it can be read again from the
      // start.
      if (ds != null) ds.reset();
    }
    
  } // end initialize method

  /**
   * Returns an array over the data.
   * @return Returns an array over the data.
   */
  public DataHolder[] getVariables() {
    return variables;
  }

  /**
   * Returns the information whether this model is empty
   * @return Returns true of it is empty otherwise false
   */
  public boolean isEmpty() {
    // Also true before initialize has run.
    return variables == null || variables.length == 0;
  }

  /**
   * Inner class that makes it easy to handle data from DataSource. Here all
   * data from DataSource is collected.
   */
  protected class DataHolder {

    /**
     * The field name from the DataSource
     */
    private String name;
    
    /**
     * The name of the node
     */
    private String nodeName;
    
    /**
     * The key of this map is a String that has entries from the DataSource, eg 0.1 or male.
     * Value is a integer of the amount of occurrences for each key.
     */
    private HashMap<String,Integer> data;
    
    // Containing list of the listeners
    private LinkedList<ModelChangedListener> modelChangedListeners;

    /**
     * The values that are regarded as missing data.
     */
    private String[] nullValues = GarverenGUIConstants.NULL_VALUES;

    private String[] names;
    
    private int[] counts;
    
    private int missingDataCount = 0;
    
    /**
     * An array containing the different intervals.
     */
    private double[] intervals;
    
    /**
     * An array containing the different intervals, which are not yet applied.
     * (Used so live dynamic updates in GUI do not meddle with the applied ones)
     */
    private double[] liveIntervals;
    
    /**
     * Flag indicating whether an error ocured during the discretizing.
     * Error is showns, and there is a red sign by the variable.
     */
    boolean containsError = false;

    /**
     * Flag specifying that is is numeric.
     * This flag is false if it is not numeric or if no check is run.
     */
    boolean numerical = false;
    
    /**
     * Flag specifying that is is interval.
     * This flag is false if it is not interval or if no check is run.
     */
    boolean interval = false;
    
    
    /**
     * Constructor sets the names and takes over the intervals of any discretize process.
     * @param name The name of this DataHolder
     */
    public DataHolder(String name, String nodeName, Vector<PreProcess> processes) {
      this.name = name;
      this.nodeName = nodeName;
      data = new HashMap<String,Integer>();
      
      modelChangedListeners = new LinkedList<ModelChangedListener>();
      
      // Add discrete intervals, if applied through preprocesses.
      for (int i=0; i<processes.size(); i++) {
        if (processes.get(i) instanceof DiscretizeProcess) {
          DiscretizeProcess temp = (DiscretizeProcess)processes.get(i);
          DiscretizeProcess.Interval[] intervals = temp.getIntervals();
          // n intervals give n+1 boundaries: every lower bound, then the last upper. For [0,1) and
          // [1,5) this gives {0,1,5}. If several discretize processes exist, the last one wins.
          double[] vals = new double[intervals.length+1];
          for (int j=0; j<intervals.length; j++) {
        	  vals[j] = intervals[j].lower;
          }
          vals[vals.length-1] = intervals[intervals.length-1].upper;
          setIntervals(vals,true);
          setIntervals(vals,false);
          // Copies the live boundaries into a separate applied array, so later live edits do not
          // alter the applied set.
          applyIntervals(true);
        }
      }

    }
    
    /**
     * A boundary set is usable only if its ends differ and it covers the data's minimum and
     * maximum. This relies on finalize having run and on numeric names.
     */
    private boolean hasValidRange(double[] vals) {
    	if (vals != null && vals.length > 0) {
    		return vals[0] != vals[vals.length-1] &&
		           vals[0] <= Double.parseDouble(getMinimum()) &&
			       vals[vals.length-1] >= Double.parseDouble(getMaximum());
    	} else {
    		return false;
    	}
    }
    
    /**
     * Sets the intervals. Notice that this will not cause the intervals to be applied.
     * Use applyIntervals(boolean apply) in order to apply.
     * 
     * @param i The interval vector to set.
     * @param isLive If true then the interval is set for the live only, otherwise it is applied.
     */
    public void setIntervals(double[] i, boolean isLive) {
    	if (isLive) {
    		liveIntervals = i;
    	} else {
    		intervals = i;
    	}
    	// The given array itself is kept, so later changes to it by the caller show up here.
    	fireModelChanged(MODEL_CHANGE_DATA);
    }

    /**
     * Returns the intervals (null if applied set differs from min-max).
     * @return The intervals or null.
     */
    public double[] getIntervals(boolean isLive) {
    	if (isLive) {
    		if (!hasValidRange(liveIntervals)) {
    			liveIntervals = null;
    		}
        	return liveIntervals;
    	} else {
    	   	// An applied set that no longer covers the data clears the live set as well.
    	   	if (!hasValidRange(intervals)) {
    	   		liveIntervals = null;
    	   		intervals = null;
    	   	}
    	   	return intervals;
    	}
    }
    
    /**
     * Stores whether the interval contained in live interval vector is applied.
     */
    private boolean applyIntervals = false;
    
    /**
     * Sets whether the interval contained in live interval vector is applied.
     * @param applyIntervalsSet True if so, false if they should be unapplied.
     */
    public void applyIntervals(boolean applyIntervalsSet) {
    	// Acts only when the flag actually changes. Applying needs a non-null live set and stores
    	// a copy of it.
    	if (applyIntervalsSet != applyIntervals) {
    		if (applyIntervalsSet) {
    			intervals = new double[liveIntervals.length];
    			for (int i=0; i<intervals.length; i++) {
    				intervals[i] = liveIntervals[i];
    			}
    		}
    		applyIntervals = applyIntervalsSet;
    		containsError = false;
    		fireModelChanged(MODEL_CHANGE_APPLY);
    	}
    }
    
    	 
    /**
     * Returns if intervals are applied.
     * @return True if so, false if not.
     */
    public boolean applyIntervals() {
    	return applyIntervals;
    }
    
    
    
    public DiscretizeProcess getDiscretizeProcess() throws InvalidDiscretizationException {
      if (intervals == null || applyIntervals==false) return null;
      
      DiscretizeProcess.Interval[] ints = new DiscretizeProcess.Interval[intervals.length-1];
      
      // The outer ends are widened by the smaller of 0.1 and a thousandth of the range. Data
      // exactly at the minimum or maximum then falls inside the first or last interval. For 0..50
      // the pad is 0.05, giving -0.05..50.05; for 0..500 it is capped at 0.1.
      double down = intervals[0]-Math.min(0.1, ((intervals[intervals.length-1]-intervals[0])/1000.0));
      double up = intervals[intervals.length-1]+Math.min(0.1, ((intervals[intervals.length-1]-intervals[0])/1000.0));
      // Only the inner intervals are built here; the first and last, with the widened ends, are
      // set below.
      for (int i=1; i<ints.length-1; i++) {
        ints[i] = new DiscretizeProcess.Interval(intervals[i],intervals[i+1]);
      }
      ints[0] = new DiscretizeProcess.Interval(down,intervals[1]);
      ints[ints.length-1] = new DiscretizeProcess.Interval(intervals[intervals.length-2],up);
      
      DiscretizeProcess toReturn = new DiscretizeProcess(nodeName, ints);

      return toReturn;
    }
    
    /**
     * Insert data and checks whether it is null data or not
     * @param string The String representation of the data that should be inserted.
     */
    public void insert(String string) {
      // If the input is null return
      if (string == null) return;
      
      // Create a trimmed lowercased copy
      String value = string.trim();
      // Missing-value markers are matched case-insensitively. Stored keys are trimmed but keep
      // their case.
      String valueLowerCased = value.toLowerCase();
      
      // Check for null data
      for (int i = 0; i < nullValues.length; i++) {
        // If it is null then add one, and return
        if (valueLowerCased.equals(nullValues[i])) {
          missingDataCount++;
          return;
        }
      }

      // If the key does not exists then make one
      if (!data.containsKey(value)) {
        data.put(value, new Integer(1));
      }
      else { // If the key does exist then add one
        data.put(value, new Integer(data.get(value).intValue() + 1));
      }
    } // end insert method
    
    /**
     * This method signals that the input has finished and ready for usage (getting the information out).
     */
    @Override
    public void finalize() {
      // Must run after all inserts and before names, counts, minimum or maximum are read.
      Object[] values = data.entrySet().toArray();

      // Copy the keys to names
      names = new String[values.length];
      for (int i = 0; i < names.length; i++) {
        names[i] = (String)((Map.Entry)values[i]).getKey();
      }
      
      // If it is numerical then convert the contents to double values
      // It it is discrete then leave as is
      numerical = GarverenGUIUtils.valuesAreNumerical(names);
      // If both checks succeed, the interval conversion below replaces the numerical one.
      interval = GarverenGUIUtils.valuesAreInterval(names)!=GarverenGUIUtils.INTERVAL_TYPE_NOT;
      
      try {
        if (numerical) values = convertToNumerical(data);
        if (interval) values = convertToInterval(data);
      }
      catch (Exception e) {
        e.printStackTrace();
        new GarverenGUIError(
          (numerical
            ? GarverenGUIConstants.get("str_unable_to_convert_values_to_numerical_lb_ARG0_remain_labels",
              new String[] { e.getMessage() })
            : GarverenGUIConstants.get("str_interval", new String[] { e.getMessage() })
          )
        );
        numerical = false;
        interval = false;
        values = data.entrySet().toArray();
      }
      if (interval) numerical = false;
      
      // Now sort these values
      Arrays.sort(values,new Comparator<Object>() {
        @Override
                    public int compare(Object o1, Object o2) {
          Map.Entry val1 = (Map.Entry)o1;
          Map.Entry val2 = (Map.Entry)o2;
          
          // The key type of each entry must match the numerical and interval flags, so the flags
          // and the conversions above have to agree.
          if (numerical) {
            double d1 = ((Double)val1.getKey()).doubleValue();
            double d2 = ((Double)val2.getKey()).doubleValue();
            return d1==d2?0:(d1<d2?-1:1);
          } else if (interval) {
            GarverenGUIUtils.Interval d1 = ((GarverenGUIUtils.Interval)val1.getKey());
            GarverenGUIUtils.Interval d2 = ((GarverenGUIUtils.Interval)val2.getKey());
            return d1.lower==d2.lower? (d1.upper==d2.upper?0:(d1.upper<d2.upper?-1:1)):(d1.lower<d2.lower?-1:1);
          } else {
            return ((String)val1.getKey()).compareTo((String)val2.getKey());
          }
          
        }
      });
      
      // Copy the keys to names
      names = new String[values.length];
      counts = new int[values.length];
      for (int i = 0; i < names.length; i++) {
        Map.Entry tmp = (Map.Entry)values[i];
        // Numeric keys are rewritten through Double.toString, so "5" becomes "5.0". The list is
        // sorted ascending, so names[0] is the minimum and the last entry is the maximum.
        names[i] = tmp.getKey().toString();
        counts[i] = ((Integer)tmp.getValue()).intValue();
      }
      
    } // end finalize method
    
    public String[] getNames() {
      return names;
    }
    
    public String getMinimum() {
      return names[0];
    }
    
    public String getMaximum() {
      return names[names.length-1];
    }
    
    public int[] getCounts() {
      return counts;
    }
    
    public double getMissingDataPercentage() {
      double total = 0;
      for (int i=0; i<counts.length; i++) {
    	  total += counts[i];
      }
      // Returns a fraction between 0 and 1, not a percentage. With 2 missing and 8 counted values
      // it is 2 / 10 = 0.2. With no values at all it is 0/0, which gives NaN.
      return missingDataCount/(missingDataCount+total);
    }
     
    @Override
    public String toString() {
      return name;
    }
    
    public boolean containsDiscretizingError() {
      return containsError;
    }
    public void containsDiscretizingError(boolean b) {
      containsError = b;
    }
    
    /**
     * Returns the node name, while toString returns the field name.
     */
    public String getName() {
      return nodeName;
    }
    
    public boolean isNumerical() {
      return numerical;
    }

    /**
     * Sets equi-distant division between minimum value and maximum value.
     * Based on assumption that minimum and maximum of the intervals are set.
     */
    public void makeEquiDistant() {
      if (liveIntervals == null) return;
      
      double min = Double.parseDouble(getMinimum());
      double max = Double.parseDouble(getMaximum());
      // Only the inner boundaries move; the ends stay as they are. For min 0, max 10 and 5
      // boundaries, delta is 2.5, giving 2.5, 5 and 7.5.
      double delta = (max-min)/(liveIntervals.length-1);
      
      for (int i=1; i<liveIntervals.length-1; i++) {
        liveIntervals[i] = min + i*delta;
      }
      fireModelChanged(MODEL_CHANGE_DATA);
      
    }    

    /**
     * Sets equi-len division and distribution between minimum value and maximum value.
     * Based on assumption that minimum and maximum of the intervals are set.
     */
    public void makeEqualDistributed() {
    	// Picks len bins holding roughly equal numbers of cases. len starts at the number of live
    	// intervals, is capped at the number of distinct values minus one, and is never below 2. A
    	// split is accepted when its score exceeds 0.75 and no bin is empty; otherwise len shrinks
    	// by one. At len 2 the split is taken as it is.
    	if (liveIntervals == null) return;
    	
    	double targetScore = 0.75;
    	
        // Count the number cases
        int sum = 0;
        for (int i=0; i<counts.length; i++) {
          sum += counts[i];
        }

        // Find number of intervals.
        int minLen = 2;  // Lower bound of 2 at any rate
        int len = liveIntervals.length-1;
        if (len >= counts.length) len = counts.length-1;
        if (len < minLen) len = minLen;
        
    	while (true) {

          int step = sum/len;
          double hscore = -1;
          int[] hcount = null;
          int[] hstart = null;

          // Hunt for a solution
          for (int step2=1; step2<=step; step2++) {
            double score = 1.0;
            int[] count = new int[len];
            int[] start = new int[len];
            for (int i=0; i<len; i++) {
              // After the inner loop, start[i] holds the index of the last value in bin i, so the
              // next bin begins one past it. If the previous bin already used the last value,
              // start[i] steps back and count[i] stays 0.
              start[i] = (i==0 ? 0 : start[i-1]+1);
              if (start[i] != counts.length) {
                count[i] = counts[start[i]];
                while (start[i]<counts.length-1 && count[i]<step2) {
                  start[i]++;
                  count[i] += counts[start[i]];
                }
              } else start[i]--;
            }
            for (int i=0; i<len; i++) {
              // Score is the product of each bin's share against a perfect share. Equal bins score
              // 1; with sum 10 and len 2, bins of 4 and 6 score 0.8 * 1.2 = 0.96.
              score *= (count[i])/((double)sum/len);
            }
            if (score > hscore) {
              hscore = score;
              hcount = count;
              hstart = start;
            }
          }
          boolean score = (hscore > targetScore);
          for (int i=0; i<len; i++) {
            if (hcount[i]==0) score = false;
          }
          
          // If there is a div or the range is too small quit
          if (score || len == minLen) {
            // Re-assign
            liveIntervals = new double[len+1];
            for (int i=0; i<len; i++) {
                if (hstart[i] < counts.length-1) {
                    // An inner boundary sits halfway between a bin's last value and the next
                    // value. For values 2 and 3 the boundary is 2.5.
                    liveIntervals[i+1] = Double.parseDouble(names[hstart[i]])+(Double.parseDouble(names[hstart[i]+1])-Double.parseDouble(names[hstart[i]]))/2;
                } else {
                    liveIntervals[i+1] = Double.parseDouble(names[hstart[i]]); 
                }
            }
            // The outer boundaries are always the data minimum and maximum, whatever the bin
            // search produced for the last slot.
            liveIntervals[0] = Double.parseDouble(names[0]);
            liveIntervals[liveIntervals.length-1] = Double.parseDouble(names[names.length-1]);
            break;
          } 
          else {
          // Else downsize range and try again
          len--;
          }
        }
        fireModelChanged(MODEL_CHANGE_DATA);
    }
    
    
    // A helping method to convert hashmap to double
    private Object[] convertToNumerical(HashMap<String,Integer> map) throws Exception {
      HashMap<Double,Integer> newMap = new HashMap<Double,Integer>();
      for (Iterator itr = map.entrySet().iterator(); itr.hasNext();) {
        Map.Entry entry = (Map.Entry)itr.next();
        Double key = new Double((String)entry.getKey());
        Integer value = (Integer)entry.getValue();
        // Different strings with the same number, such as "1" and "1.0", have their counts merged.
        if (newMap.containsKey(key)) {
          value = new Integer(value.intValue() + ((Integer)newMap.get(key)).intValue());
        }
        newMap.put(key,value);
      }
      
      return newMap.entrySet().toArray();
    }
    
    private Object[] convertToInterval(HashMap<String,Integer> map) throws Exception {
      HashMap<GarverenGUIUtils.Interval,Integer> newMap = new HashMap<GarverenGUIUtils.Interval,Integer>();
      for (Iterator itr = map.entrySet().iterator(); itr.hasNext();) {
        Map.Entry entry = (Map.Entry)itr.next();
        GarverenGUIUtils.Interval key = GarverenGUIUtils.getInterval((String)entry.getKey());
        Integer value = (Integer)entry.getValue();
        // Strings that parse to the same interval have their counts merged.
        if (newMap.containsKey(key)) {
          value = new Integer(value.intValue() + ((Integer)newMap.get(key)).intValue());
        }
        newMap.put(key,value);
      }
      
      return newMap.entrySet().toArray();
    }
    
    
    /**
     * Method which makes it possible for other objects to listen for the
     * DataAnalyserModel changing.
     *
     * @param l The ModelChangedListener which should be added. If same
     *            listener already registered then do not add.
     */
    public void addModelChangedListener(ModelChangedListener l) {
      // A listener is registered at most once, so it gets one call per change.
      if (!modelChangedListeners.contains(l)) {
        modelChangedListeners.add(l);
      }
    }

    /**
     * Method which removes a ModelChangedListener.
     *
     * @param l The ModelChangedListener which should be removed.
     */
    public void removeModelChangedListener(ModelChangedListener l) {
      modelChangedListeners.remove(l);
    }

    /**
     * Sends all listeners a new modelChanged call.
     */
    protected void fireModelChanged(int listenerType) {
      Iterator itr = modelChangedListeners.iterator();
      while (itr.hasNext()) {
        ((ModelChangedListener)itr.next()).modelChanged(listenerType);
      }
    }
    
  } // end DataHolder class

  /**
   * Inner interface to initialize when Model is changed
   */
  public interface ModelChangedListener {
    public void modelChanged(int listenerType);
  }
  
} // end DataAnalyserModel Class
