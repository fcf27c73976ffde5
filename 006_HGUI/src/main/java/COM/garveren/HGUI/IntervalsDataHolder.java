/*
 * Holds an interval node being edited, the GUI node it belongs to and a cached belief per state,
 * and rewrites the node's interval boundaries in several ways: copying, resetting, even spacing,
 * placing a narrow interval around entered evidence, and spacing so each interval carries equal
 * belief mass. State i of the node spans boundaries i and i+1, so n states have n+1 boundaries.
 * recompute(int) and makeEqualDistributed triangulate the domain with the elimination order
 * captured at construction, compile it and propagate before reading beliefs. Most
 * boundary-changing methods end with fireModelChanged(0), and API exceptions are printed and
 * passed to a new GarverenGUIError instead of being rethrown.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NodeList;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * class to contain data about intervals of a continous node.
 */
public class IntervalsDataHolder {

 
  /**
   * Callback for boundary or belief changes; every call made by this class passes status 0.
   */
  public interface ModelChangedListener {
    public void modelChanged(int i);
  }

  /**
   * Tolerance used by sumFromBelow to treat accumulated belief as exactly equal to the target
   * mass.
   */
  double threshold = 1e-10;
  /**
   * GUI node whose tables are refreshed and whose home selects the network panel that gets the
   * unsaved and uncompiled flags.
   */
  Node node = null;
  /**
   * Node whose state values are rewritten by the editing methods; apply() later copies them to the
   * GUI node's own API node.
   */
  IntervalDCNode apiNode;
  /**
   * One belief per state, filled at construction and by recompute(int) and resized by
   * setIntervals.
   */
  private double[] beliefs;
  private LinkedList<ModelChangedListener> modelChangedListeners;
  /**
   * Elimination order read once from the domain and reused whenever triangulation is needed.
   */
  private NodeList order = null;
  /**
   * Number of digits used when formatting the minimum and maximum labels.
   */
  private int precision = Integer.parseInt("6"); 

  /**
   * constructor for IntervalsDataHolder class.
   * 
   * @param node the GUI node
   * @param apiNode the interval node whose states are edited
   */
  public IntervalsDataHolder(Node node, IntervalDCNode apiNode) {
	
    // Fields are assigned in order, so if getBeliefs throws, beliefs and order both stay null.
    try {
      this.node = node;
      this.apiNode = apiNode;
      modelChangedListeners = new LinkedList<>();
      beliefs = GarverenGUIUtils.getBeliefs(apiNode);
      order = ((Domain)apiNode.getHome()).getEliminationOrder();  
    } catch (ExceptionGarveren eh) {
      eh.printStackTrace();
    }
  }

  /**
   * method to set the interval end points.
   * 
   * @param stateIndices the new state values
   */
  public void recompute(double[] stateIndices) {
    
	// Writes boundaries by index only; it neither resizes the node, updates beliefs nor notifies
	// listeners.
	System.err.println("recomputing intervals " + stateIndices.length );
    
    try {   
    	for (int i = 0; i < stateIndices.length; i++) {
    	apiNode.setStateValue(i, stateIndices[i]);
    	} 
		  } catch (ExceptionInvalidStateValues eis) {
		      eis.printStackTrace();
		      new GarverenGUIError(eis.getMessage());
		    } catch (ExceptionGarveren ex) {
			      ex.printStackTrace();
			      new GarverenGUIError(ex.getMessage());	  
		  
	}   
  }


  /**
   * method to recompute beliefs for intervals.
   * 
   * @param samples number of samples per interval
   */
  public void recompute(int samples) {
    System.err.println("recomputing ");
    try {
      // The domain must be triangulated before it can be compiled, and compiled before propagate
      // can run.
      Domain d = (Domain) apiNode.getHome();
      if (!d.isTriangulated()) {
        d.triangulate(order);
      }
      if (!d.isCompiled()) {
        d.compile();
      }

      // The table is regenerated with the new sample count only when the node has a model.
      if (apiNode.getModel() != null) {
        apiNode.getModel().setNumberOfSamplesPerInterval(samples);
        apiNode.generateTable();
      }
      System.err.println("why initialize???");
      // Sum propagation with normal evidence mode yields the beliefs read below.
      d.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

      // Beliefs are written into the existing array, which is replaced first when the state
      // count has changed.
      if (beliefs == null || beliefs.length != apiNode.getNumberOfStates()) {
        beliefs = new double[apiNode.getNumberOfStates()];
      }
      // Copies each state's belief and logs its interval, using boundaries i and i+1.
      for (int i = 0; i < apiNode.getNumberOfStates(); i++) {
        beliefs[i] = apiNode.getBelief(i);
        System.err.println(apiNode.getStateValue(i) + "-" + apiNode.getStateValue(i + 1) + " "
            + beliefs[i] + " ");
      }
      System.err.println();
      // Refreshes the GUI node's table and its children's tables so they match the new beliefs.
      node.updateTable(true);
      node.updateChildTables();

    } catch (ExceptionInvalidStateValues eis) {
      eis.printStackTrace();
      new GarverenGUIError(eis.getMessage());
    } catch (ExceptionGarveren ex) {
      ex.printStackTrace();
      new GarverenGUIError(ex.getMessage());
    }
    // These flags sit outside the try, so they are set even when an exception was reported above.
    GarverenGUIFrame.getNetworkPanel(node.getHome()).containsUnsavedChanges(true);
    GarverenGUIFrame.getNetworkPanel(node.getHome()).containsUncompiledChanges(true);
    fireModelChanged(0);
  }

  
  /**
   * method to set new intervals.
   * 
   * @param values the interval end points
   */
  public void setIntervals(double[] values) {
    
	try {
      // n boundaries give n-1 states; for example {0,1,2,3} gives 3 states, and old beliefs
      // {b0,b1} become {b0,b1,0.0}. An empty array makes n-1 negative, so the allocation throws
      // before the node is touched.
      int n = values.length;
      double[] newBeliefs = new double[n - 1];
      // The state count is set first so that boundary indices up to n-1 exist when written.
      apiNode.setNumberOfStates((n - 1));
      for (int i = 0; i < n; i++) {
        apiNode.setStateValue(i, values[i]);
        if (i < n - 1) {
          if (i < beliefs.length) {
            newBeliefs[i] = beliefs[i];
          } else {
            newBeliefs[i] = 0.0;
          }
        }
      }
      beliefs = newBeliefs;

      fireModelChanged(0);

    } catch (ExceptionGarveren e) {
      e.printStackTrace();
      new GarverenGUIError(e.getMessage());

    }
  }
 

  
  
  
/**
   * resets intervals.
   *
   */
public void resetIntervals() {
	  // Replaces the edited boundaries with those of the GUI node's own API node, discarding
	  // changes made here.
	  setIntervals(GarverenGUIUtils.getIntervals((IntervalDCNode) node.getAPINode()));
}
 


  /**
   * copies the state values of one node to another.
   * 
   * @param src node to copy from
   * @param dest node to copy to
   */
  public void apply(IntervalDCNode src, IntervalDCNode dest) {
    // Copies numstates+1 boundaries, i.e. both ends of every state, from src to dest.
    try {
      int numstates = src.getNumberOfStates();
      for (int i = 0; i < numstates + 1; i++) {
        dest.setStateValue(i, src.getStateValue(i));
      }
    } catch (ExceptionGarveren eh) {
      eh.printStackTrace();
      new GarverenGUIError(eh.getMessage());
    }
  }

  /**
   * copies the edited state values to the GUI node's node.
   *
   */
  public void apply() {
    try {
      // Copies the edited boundaries onto the GUI node's node, then refreshes its tables and marks
      // the network changed.
      int numstates = apiNode.getNumberOfStates();
      for (int i = 0; i < numstates + 1; i++) {
        ((IntervalDCNode) node.getAPINode()).setStateValue(i, apiNode.getStateValue(i));
      }
      if (node != null) {
        node.updateTable(true);
        node.updateChildTables();
        GarverenGUIFrame.getNetworkPanel(node.getHome()).containsUnsavedChanges(true);
        GarverenGUIFrame.getNetworkPanel(node.getHome()).containsUncompiledChanges(true);
      }
    } catch (ExceptionGarveren eh) {
      eh.printStackTrace();
      new GarverenGUIError(eh.getMessage());
    }
  }

  public double[] getIntervals() {
    return GarverenGUIUtils.getIntervals(apiNode);
  }

  public String[] getNames() {
    String[] intervalNames = null;
    try {
      int numStates = apiNode.getNumberOfStates();
      intervalNames = new String[numStates];
      for (int i = 0; i < numStates; i++) {
        // Each name is built from a state's lower and upper boundary.
        intervalNames[i] = GarverenGUIUtils.printInterval(apiNode.getStateValue(i), getStateValue(i + 1));
      }
    } catch (ExceptionGarveren eh) {
      eh.printStackTrace();
      new GarverenGUIError(eh.getMessage());
    }
    return intervalNames;
  }

  public boolean includesMinusInf() {
    try {
      // True only when the lowest boundary equals minus infinity; an error also yields false.
      return apiNode.getStateValue(0) == -Domain.INFINITY();
    } catch (ExceptionGarveren eh) {
      eh.printStackTrace();
      new GarverenGUIError(eh.getMessage());
    }
    return false;
  }

  public boolean includesInf() {
    try {
      int n = apiNode.getNumberOfStates();
      // Index n is the top boundary of the last state.
      return apiNode.getStateValue(n) == Domain.INFINITY();
    } catch (ExceptionGarveren eh) {
      eh.printStackTrace();
      new GarverenGUIError(eh.getMessage());
    }
    return false;
  }

  public String getMinimumLabel() {
    String label = "";
    try {
      // When the lowest boundary is minus infinity, the next boundary is used, so the label is the
      // lowest finite boundary; "" is returned on error.
      double v = getStateValue(0);
      if (v == -Domain.INFINITY()) {
        label = GarverenGUIUtils.printDouble(getStateValue(1), precision);
      } else {
        label = GarverenGUIUtils.printDouble(v, precision);
      }
    } catch (ExceptionGarveren eh) {
      eh.printStackTrace();
    }
    return label;
  }

  public String getMaximumLabel() {
    String label = "";
    try {
      int n = apiNode.getNumberOfStates();
      // Mirrors getMinimumLabel: an infinite top boundary is replaced by the one below it.
      double v = getStateValue(n);
      if (v == Domain.INFINITY()) {
        label = GarverenGUIUtils.printDouble(getStateValue(n - 1), precision);
      } else {
        label = GarverenGUIUtils.printDouble(v, precision);
      }
    } catch (ExceptionGarveren eh) {
      eh.printStackTrace();
    }
    return label;
  }

  public double[] getBeliefs() {
    // Returns the cached array itself, which recompute(int) overwrites in place while the state
    // count is unchanged.
    return beliefs;
  }

  @Override
  public String toString() {
    try {
      return apiNode.getName();
    } catch (ExceptionGarveren eh) {
      eh.printStackTrace();
      new GarverenGUIError(eh.getMessage());
      return null;
    }
  }

  public String getName() {
    try {
      return apiNode.getName();
    } catch (ExceptionGarveren eh) {
      eh.printStackTrace();
      new GarverenGUIError(eh.getMessage());
      return null;
    }
  }

  /**
   * Unlike the other accessors, this passes the API exception on to the caller.
   */
  public double getStateValue(int index) throws ExceptionGarveren {
    return apiNode.getStateValue(index);
  }


  /**
   * make sure that the evidence is not on the interval boundaries.
   */
  public void makeEvidenceDiscretization() {
    // Moves one or two boundaries to within 0.1% of the entered value so that it lies inside a
    // narrow interval, then enters the value again.
    try {
      double enteredValue = apiNode.getEnteredValue();
      int index = apiNode.getStateIndex(enteredValue);
      int numStates = apiNode.getNumberOfStates();

      // A single state whose two boundaries are both minus infinity is left unchanged.
      if (numStates == 1 && apiNode.getStateValue(0) == -Domain.INFINITY()
          && apiNode.getStateValue(1) == -Domain.INFINITY()) {
        return;
      }
          
      // A span below 0.004 between the outermost boundaries leaves the boundaries unchanged.
      if (Math.abs(apiNode.getStateValue(apiNode.getNumberOfStates())-apiNode.getStateValue(0))< 0.004) {
    	  // range too narrow to place a small interval around the evidence
    	  return;
      }

      // With two states only the middle boundary 1 moves.
      if (numStates == 2) {
        // Lower end infinite: boundary 1 goes just above the value (-10 gives -9.99, 10 gives
        // 10.01, 0 gives 0.001), so the value stays in state 0.
        if (apiNode.getStateValue(0) == -Domain.INFINITY()) {
          if (enteredValue < 0) {
            apiNode.setStateValue(1, 0.999 * enteredValue);
          } else if (enteredValue > 0) {
            apiNode.setStateValue(1, 1.001 * enteredValue);
          } else {
            apiNode.setStateValue(1, 0.001);
          }
        } else if (apiNode.getStateValue(2) == Domain.INFINITY()) {
          if (enteredValue < 0) {
            apiNode.setStateValue(numStates - 1, 1.001 * enteredValue);
          } else if (enteredValue > 0) {
            apiNode.setStateValue(numStates - 1, 0.999 * enteredValue);
          } else {
            apiNode.setStateValue(numStates - 1, -0.001);
          }
        } else {
        	
          // Both ends finite: the boundary goes just above the value when it is nearer the lower
          // end, otherwise just below.
          if (Math.abs(enteredValue - apiNode.getStateValue(0)) < Math.abs(enteredValue - apiNode.getStateValue(2))) {
            if (enteredValue < 0) {
              apiNode.setStateValue(1, 0.999 * enteredValue);
            } else if (enteredValue > 0) {
              apiNode.setStateValue(1, 1.001 * enteredValue);
            } else {
              apiNode.setStateValue(1, 0.001);
            }
          } else {
            if (enteredValue < 0) {
              apiNode.setStateValue(1, 1.001 * enteredValue);
            } else if (enteredValue > 0) {
              apiNode.setStateValue(1, 0.999 * enteredValue);
            } else {
              apiNode.setStateValue(1, -0.001);
            }
          }
        }
      } else {
        System.err.println("make sure that state values are ordered, i.e. intervals could be smaller than 0.002..., but then the user should not ask for a evidence specific dicretization...");
        // With three or more states two boundaries bracket the value; for index 0, 5 gives 4.995
        // and 5.005, so state 1 becomes the narrow interval.
        if (index == 0) {
          if (enteredValue < 0) {
            apiNode.setStateValue(1, 1.001 * enteredValue);
            apiNode.setStateValue(2, 0.999 * enteredValue);
          } else if (enteredValue > 0) {
            apiNode.setStateValue(1, 0.999 * enteredValue);
            apiNode.setStateValue(2, 1.001 * enteredValue);
          } else {
            apiNode.setStateValue(1, -0.001);
            apiNode.setStateValue(2, 0.001); 
          }
        } else if (index == numStates - 1) {
          if (enteredValue < 0) {
            apiNode.setStateValue(numStates - 2, 1.001 * enteredValue);
            apiNode.setStateValue(numStates - 1, 0.999 * enteredValue);
          } else if (enteredValue > 0) {
            apiNode.setStateValue(numStates - 2, 0.999 * enteredValue);
            apiNode.setStateValue(numStates - 1, 1.001 * enteredValue);
          } else {
            apiNode.setStateValue(numStates - 2, -0.001);
            apiNode.setStateValue(numStates - 1, 0.001);
          }
        } else {
          // Otherwise the bounds of state index itself are pulled in around the value.
          if (enteredValue < 0) {
            apiNode.setStateValue(index, 1.001 * enteredValue);
            apiNode.setStateValue(index + 1, 0.999 * enteredValue);
          } else if (enteredValue > 0) {
            apiNode.setStateValue(index, 0.999 * enteredValue);
            apiNode.setStateValue(index + 1, 1.001 * enteredValue);
          } else {
            apiNode.setStateValue(index, -0.001);
            apiNode.setStateValue(index + 1, 0.001);
          }
        }
      }
      // Re-entering the value places it against the moved boundaries.
      apiNode.enterValue(enteredValue);
      fireModelChanged(0);
    } catch (ExceptionGarveren eh) {
      eh.printStackTrace();
      new GarverenGUIError(eh.getMessage());
    }
  }


  /**
   * spreads the finite interval boundaries evenly between the minimum and maximum.
   */
  public void makeEquiDistant() {  
    // Both ends come from the formatted labels, so they skip infinite boundaries and carry the
    // label's rounding.
    double min = Double.parseDouble(getMinimumLabel());
    double max = Double.parseDouble(getMaximumLabel());
  
    try {
      // first skips a minus-infinity boundary, numstates is the last boundary rewritten and states
      // counts finite intervals; with 4 states and both ends infinite, boundaries 1 to 3 become
      // min, min+step and max.
      int first = 0;
      int numstates = apiNode.getNumberOfStates();
      int states = numstates;
      if (includesMinusInf()) {
        first = 1;
        states = states - 1;
      }
      if (includesInf()) {
        numstates = numstates - 1;
        states = states - 1;
      }
      
      double step = (max - min) / (states);
      for (int i = first; i <= numstates; i++) {
        apiNode.setStateValue(i, min + (i - first) * step);
      }     
      fireModelChanged(0);
    } catch (ExceptionGarveren eh) {
      eh.printStackTrace();
      new GarverenGUIError(eh.getMessage());
    }
  }

  /**
   * method to generate equa-distributed intervals.
   * 
   * @param min lower boundary
   * @param max upper boundary
   * @param states new number of states
   */
  public void makeEqualDistributed(double min, double max, int states) {
    // Spaces boundaries evenly and propagates to get beliefs for them, then resizes to states and
    // places the boundaries so each finite interval gets equal belief mass.
    try {
      int first = 0;
      int numstates = apiNode.getNumberOfStates();
      int localStates = numstates;
      int statesInsideTheScale = states;
      if (includesMinusInf()) {
        apiNode.setStateValue(0, -Domain.INFINITY());
        first = 1;
        localStates = localStates - 1;
        statesInsideTheScale = statesInsideTheScale - 1;
      }
      if (includesInf()) {
        apiNode.setStateValue(apiNode.getNumberOfStates(), Domain.INFINITY());
        numstates = numstates - 1;
        localStates = localStates - 1;
        statesInsideTheScale = statesInsideTheScale - 1;
      }

      // localStates counts the current finite intervals, so this spacing keeps the current state
      // count.
      double step = (max - min) / (localStates);
      // setting equidistant interval boundaries
      for (int i = first; i <= numstates; i++) {
        apiNode.setStateValue(i, min + (i - first) * step);
      }

      // The table must match the new boundaries before propagation yields their beliefs.
      apiNode.generateTable();
      Domain d = (Domain) apiNode.getHome();
      if (!d.isTriangulated()) {
        d.triangulate(order);
      }
      if (!d.isCompiled()) {
        d.compile();
      }
      d.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
      // Boundaries and beliefs are copied before setNumberOfStates changes the node.
      double[] boundaries = GarverenGUIUtils.getIntervals(apiNode);
      // Target mass per interval: one minus the first and last beliefs, split over
      // statesInsideTheScale; with 0.1 at each end and 4 intervals it is 0.2.
      double val = (1- (apiNode.getBelief(0) + apiNode.getBelief(apiNode.getNumberOfStates()-1)))
          / statesInsideTheScale;

      double[] oldBeliefs = new double[apiNode.getNumberOfStates()];
      for (int i = 0; i < apiNode.getNumberOfStates(); i++) {
        oldBeliefs[i] = apiNode.getBelief(i);
      }
      
      // Cursor for sumFromBelow: the old-belief index, starting at first, and the unused part of
      // that belief.
      Vector<Number> state_help_data = new Vector<>();
      state_help_data.add(0, new Integer(first));
      state_help_data.add(1, new Double(0.0));

      apiNode.setNumberOfStates(states);
      int start = 1;
      if (includesMinusInf()) {
        apiNode.setStateValue(0, -Domain.INFINITY());
        start = 2;
      }
      // Each boundary from start onward is where the accumulated old belief reaches another val.
      for (int i = start; i < statesInsideTheScale + start; i++) {
        double newval;
        newval = sumFromBelow(i, val, boundaries, oldBeliefs, state_help_data);
        apiNode.setStateValue(i, newval);  
      }
      // The last finite boundary is forced to max, followed by the infinite one when the node has
      // it.
      if (includesInf()) {
        apiNode.setStateValue(states - 1, max);
        apiNode.setStateValue(states, Domain.INFINITY());
      } else {
        apiNode.setStateValue(states, max);
      }     
      fireModelChanged(0);
    } catch (ExceptionGarveren e) {
      e.printStackTrace();
      new GarverenGUIError(e.getMessage());
    }
  }
  
  public void addModelChangedListener(ModelChangedListener listener) {
    // A listener already registered is not added twice.
    if (!modelChangedListeners.contains(listener))
      modelChangedListeners.add(listener);
  }

  public void removeModelChangedListener(ModelChangedListener listener) {
    modelChangedListeners.remove(listener);
  }

  protected void fireModelChanged(int status) {
    // Listeners are called in the order they were added.
    ListIterator<ModelChangedListener> iter = modelChangedListeners.listIterator();
    while (iter.hasNext()) {
      iter.next().modelChanged(status);
    }
  }


  
  /**
   * finds the boundary above which the accumulated old beliefs reach the given mass.
   * The current belief index and its unused remainder are read from and stored
   * into state_help_data.
   * 
   * @param start_index index of the boundary being computed
   * @param val probability mass per interval
   * @param boundaries old interval boundaries
   * @param oldBeliefs old beliefs per interval
   * @param state_help_data current belief index and remainder
   * @return the new boundary value
   * @throws ExceptionGarveren
   */
  protected double sumFromBelow(int start_index, double val, double[] boundaries, double[] oldBeliefs, 
		  Vector<Number> state_help_data) throws ExceptionGarveren {
  
	// Reads the cursor left by the previous call; a remainder of 0.0 means the belief at index i
	// has not been used yet.
	int i = ((Integer) state_help_data.get(0)).intValue();
    double r = ((Double) state_help_data.get(1)).doubleValue();
   
    double nv = 0.0;
    double sumFromBelow = 0.0;

    // Whole old beliefs are added while the sum stays below val, moving the cursor past each one.
    while (i < oldBeliefs.length) {
    	if(r == 0.0) {
    		r = oldBeliefs[i];
    	}
      if (sumFromBelow + r < val) {
        sumFromBelow = sumFromBelow + r;
        i++;
        r = 0.0;
      } else {
        break;
      }
    }

    // When all old beliefs are used up, the result stays 0.0 and the cursor is stored unchanged.
    if (i < oldBeliefs.length) {
      // An exact match puts the new boundary at the upper end of old interval i.
      if (Math.abs(sumFromBelow + r - val) < threshold) {
    	  
        nv = boundaries[i + 1];      
        i++;
        r = 0.0;       
      } else {
        double relative_right_remainder = (val - sumFromBelow) / r;
       
        // Otherwise it interpolates linearly inside old interval i: with [0,10], belief 0.5, r 0.5
        // and val 0.2, nv is 4 and r becomes 0.3, and the next call gives 8 with r 0.1.
        nv = (oldBeliefs[i] - r + val - sumFromBelow) / oldBeliefs[i] * (boundaries[i + 1] - boundaries[i]) + boundaries[i];
        // next case
        r = r - relative_right_remainder * r;
      }
    }
    
    // Inserting at positions 0 and 1 puts the newest pair in front, so the next call's get(0) and
    // get(1) read it.
    state_help_data.add(0, new Integer(i));
    state_help_data.add(1, new Double(r));
    return nv;
  }
  
  
  
}
