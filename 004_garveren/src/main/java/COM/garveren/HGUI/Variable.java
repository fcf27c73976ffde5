package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NumberedDCNode;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * <p>Represents a single field/variable value in the working domain.</p>
 **/
public class Variable implements Cloneable {
  /**
   * <p>The corresponding node.</p>
   **/
  private DiscreteChanceNode node;
  /**
   *  <p>If we have a continuous node this is the corresponding continuousChanceNode</p>
   */
  private ContinuousChanceNode contNode;
  /**
   * <p>String value of the variable.</p>
   **/
  private String state;
  /**
   * <p>The case number corresponding to this variable:
   *    only used in case of insertion into the working domain.</p>
   **/
  protected int caseNumber;
  /**
   * <p>Has this variable been excluded from the working domain?</p>
   **/
  protected boolean excluded;
  /**
   * <p>A list of values when the node should be considered empty.</p>
   **/
  private static String[] nullValues = GarverenGUIConstants.NULL_VALUES;
  /**
  * <p>The name of this variable/column.</p>
  **/
  private String nodeName;
  /** The mode of operation for this variable */
  private int mode;
  /** The domain holding this variable */
  protected Domain domain;
  /**
   * <p>A hash table containing entries of the form
   * {&lt;lowercased state value&gt;, &lt;index of the state&gt;}.</p>
   **/
  private Hashtable<String, Integer> stateMapping;

  /**
   * <p>Create an empty variable.</p>
   **/
  public Variable() {
    node = null;
    contNode = null;
    state = "n/a";
    excluded = false;
    stateMapping = new Hashtable<String, Integer>();
  }

  /**
   * <p>Create an empty variable.</p>
   * @param nodeLB   The label of the node whose value is represented by this
   * object.
   * @param d        The domain that this node belongs to.
   * @param im       The mode of operation for this variable; in mode 1 only
   * existing nodes are used.
   * NOTE: Depending on the mode of operation this variable might not contain
   * a node.
   * @exception ExceptionGarveren 
   **/
  public Variable(String nodeLB, Domain d, int im) throws ExceptionGarveren {
    String str = nodeLB == null ? null : nodeLB.trim();
    Node n;

    if (str == null) {
      node = null;
      state = null;
      excluded = true;
      return;
    }
    domain = d;
    mode = im;
    excluded = false;
    node = null;
    // While node is still null, nameExists answers false, so legalize adds no uniqueness suffix
    // here and the lookup uses the plain legalized name.
    n = domain.getNodeByName(legalize(str));
    if (n == null) {
        // Fall back to a case-insensitive match on the trimmed name, so a column "Age" finds a
        // node named "age".
        n = getNodeByName(str);
    }
      if(n instanceof DiscreteChanceNode ) {
          node = (DiscreteChanceNode) n;
          nodeName = str;
      }
      if(n instanceof ContinuousChanceNode) {
          contNode = (ContinuousChanceNode) n;
          nodeName = str;
      }
    // A continuous match leaves node null, so this branch also runs for it and keeps its node.
    if (node == null) {
        // In mode 1, or for a continuous node, no node is created; nodeName keeps the raw trimmed
        // text and the getters return it.
        if (im == 1 || contNode != null) {
          nodeName = str;
          return;
        } else {
          node = new LabelledDCNode(domain);
          // legalize runs after the new node exists, so nameExists can see the domain and add a
          // suffix on a clash.
          nodeName = legalize(str);
          node.setLabel(str);
          node.setName(nodeName);
        }
     }
    state = "n/a";
    stateMapping = createMapping(node);
    
  }

  /**
   * <p>Create an empty variable from a given interval node.</p>
   * @param node   The node whose value is represented by this
   * object.
   * @exception ExceptionGarveren 
   **/
  public Variable(IntervalDCNode node) throws ExceptionGarveren {
    domain = node.getHomeDomain();
    excluded = false;
      this.node = node;
      nodeName = this.node.getName();
    state = "n/a";
    stateMapping = createMapping(node);
  }

  public void setNode(Node n) throws ExceptionGarveren {
          if(n instanceof DiscreteChanceNode) {
            node = (DiscreteChanceNode) n;
            stateMapping = createMapping(node);
          }
          else if(n instanceof ContinuousChanceNode) {
            contNode = (ContinuousChanceNode) n;
          }
          nodeName = n.getName();
  }

  /**
   * <p>Replace the node of this variable by a given interval node,
   * keeping the old name and label.</p>
   * @param n   The interval node whose value is represented by this
   * object.
   * @exception ExceptionGarveren 
   **/
  public void setIntervalNode(IntervalDCNode n) throws ExceptionGarveren {
    if(excluded)
        return;
    
    String name,label;
    // Name and label are read before delete; deleting first frees the name so the new node can
    // take it.
    name = node.getName();
    label = node.getLabel();
    node.delete();
    node = n;
    node.setName(name);
    if(label!=null)
        node.setLabel(label);
    stateMapping = createMapping(n);
  }

  public Node getNodeByName(String name) {
    String str = name.trim();
    try {
      Iterator<?> it = domain.getNodes().iterator();
      while(it.hasNext()) {
        Node n = (Node) it.next();
        if(n.getName().toLowerCase().equals(str.toLowerCase()))
          return n;
      }
    } catch(ExceptionGarveren e) {
      return null;
    }
    return null;
  }

  public IntervalDCNode getIntervalNode() {
    if(node instanceof IntervalDCNode)
      return (IntervalDCNode) node;
    return null;
  }
      
  /**
   * Returns the n+1 boundaries of an n-state interval node, or null for any other node kind.
   */
  public double[] getIntervals() throws ExceptionGarveren {
    if(!(node instanceof IntervalDCNode))
      return null;
    double[] ret = new double[node.getNumberOfStates()+1];
    for(int i=0; i<ret.length; i++) {
      ret[i] = ((IntervalDCNode)node).getStateValue(i);
    }
    return ret;
  }
    public void resetNode(Domain d) throws ExceptionGarveren {
        if(excluded)
          return;

        String name,label;
        name = node.getName();
        label = node.getLabel();
        // The replacement node starts with no states, and stateMapping is rebuilt for it.
        this.node.delete();
        this.node = new LabelledDCNode(d);
        node.setName(name);
        if(label!=null)
            node.setLabel(label);
        stateMapping = createMapping(node);
    }
      
    /**
     * <p>Set the state value to 'state'.</p>
     **/
    protected boolean setState(String state, int caseNumber) throws InvalidDataException {
      if (excluded)
        return false;
      if (state == null)
        this.state = "n/a";
      else 
        this.state = state;
      this.caseNumber = caseNumber;
      // Returns true when the stored value counts as empty, so callers know nothing will be
      // inserted.
      return isNull(this.state);
    }

    /**
     * <p>Directly set 'state' for case 'caseNumber'.</p>
     **/
    protected boolean insert(String state, int caseNumber) throws ExceptionGarveren, InvalidDataException {
      if (excluded)
        return false;
      setState(state, caseNumber);
      return insert();
    }
      
    protected boolean insert() throws ExceptionGarveren, InvalidDataException {
        
       if (excluded)
          return false;
        // True means "done": an empty value is not entered as evidence.
        if (isNull(state))
          return true;
        if(contNode!=null) {
          try {
        	// Continuous values are parsed with Double.parseDouble, and any failure becomes an
        	// InvalidDataException.
        	int intState = caseNumber;
            contNode.setCaseValue(intState,Double.parseDouble(state));
          } catch (Exception ex) {
        	throw new InvalidDataException(
                state+GarverenGUIConstants.get("str__not_continuous_value"));
          }
          return false;
        }
        if (mode == 1 && node == null)
          return false;
        int intState = getStateNumber();
        // An unknown label is skipped here without error; insertOrCreate is the variant that adds
        // a state.
        if (intState >= 0)
          node.setCaseState(caseNumber, intState);
      
      return false;
    }

    /**
     * <p>Create a mapping going from (lowercased) state labels to
     * integers for the given node.</p>
     * @param n   The node that is to be mapped.
     **/
    private Hashtable<String, Integer> createMapping(DiscreteChanceNode n) throws ExceptionGarveren {
      Hashtable<String, Integer> ht = new Hashtable<String, Integer>();
      int i;
      int numStates = n.getNumberOfStates();

      // A node with one state and an empty label counts as a fresh node, so the mapping stays
      // empty and insertOrCreate reuses that slot.
      if (numStates == 1 && n.getStateLabel(0).length() == 0)
        return ht;

      if (n instanceof LabelledDCNode) {
        for (i = 0; i < numStates; i++) {
          ht.put(n.getStateLabel(i).toLowerCase(), new Integer(i));
        }
      } else if (n instanceof BooleanDCNode) {
        // Boolean nodes always map "false" to 0 and "true" to 1, whatever their labels are.
        ht.put("false", new Integer(0));
        ht.put("true", new Integer(1));
      } else if (n instanceof NumberedDCNode) {
          for (i = 0; i < numStates; i++) {
            // Keys use Java's double formatting, so state value 5 is stored as "5.0".
            ht.put(""+((NumberedDCNode) n).getStateValue(i), new Integer(i));
          }
        } else if (n instanceof IntervalDCNode) {
            for (i = 0; i < numStates; i++) {
              // Key format is "low - high", for example "0.0 - 10.0" for state 0 of a node bounded
              // by 0 and 10.
              ht.put(""+((IntervalDCNode) n).getStateValue(i)+" - "
                     +((IntervalDCNode) n).getStateValue(i+1), new Integer(i));
            }
          }
      return ht;
    }

    /**
     * <p>If possible, insert the current state value into the corresponding node.
     * Otherwise, unless mode is 1, a new state is added to the node for the
     * given value.</p>
     * @return <code>true</code> if the current state value was a
     * null value, otherwise <code>false</code>
     **/
    protected boolean insertOrCreate() throws ExceptionGarveren, InvalidDataException {
        if (excluded)
          return false;
        if (isNull(state))
          return true; // Returning true because true means that we are done.
        // A continuous node takes the value as insert() enters it.
        if (contNode != null)
          return insert();
        if (mode == 1 && node == null)
          return false;
        int intState = getStateNumber();
        // In mode 1 the node's states are fixed, so an unknown value is dropped.
        if (intState < 0 && mode == 1) {
          return false;
        } else if (intState >= 0) {
          node.setCaseState(caseNumber, intState);
        } else {// State value is not yet known: add it as a new state
          int states = 0;
          // New label
          if (node.getNumberOfStates() == 1 && node.getStateLabel(0).equals("")) {
              node.setStateLabel(0,state);
              stateMapping.put(state.toLowerCase(), new Integer(0));
          } else {
           // The new state goes at the end: a node with 3 states grows to 4 and the value gets
           // index 3.
           states = node.getNumberOfStates();
           node.setNumberOfStates(states+1);
           node.setStateLabel(states, state);
           // The mapping key is lowercased to match the lookup in getStateNumber.
           stateMapping.put(state.toLowerCase(), new Integer(states));
          }
          node.setCaseState(caseNumber, states);
        }
      return false;
    }

    /**
     * <p>Is 'str' null.</p>
     **/
    protected static boolean isNull(String str) {
      if (str == null) {
          return true;
      }
      String lowerCase = str.toLowerCase();
      // The value is lowercased before comparing, so only lowercase entries in nullValues can
      // match.
      for (int i = 0; i < nullValues.length; i++) {
        if (lowerCase.equals(nullValues[i]))
          return true;
      }
      return false;
    } // isNull

    /**
     * <p>Get the state value for this variable, if <code>value</code> is
     * not a member of the node's state labels, -1 is returned.
     * If we have an interval node, then the value must be in one of the intervals to be valid
     * else -1 is returned.
     * </p>
     **/
    private int getStateNumber() throws ExceptionGarveren {
      if (node instanceof LabelledDCNode 
        || node instanceof BooleanDCNode){
        Integer val;
        // Lookup is case-insensitive because keys were stored lowercased.
        if ((val = stateMapping.get(state.toLowerCase())) != null) {
          return val.intValue();
        }
        return -1;
      }
        if(node instanceof NumberedDCNode) {
            try {
                double theInterval;
                char[] chars = state.toCharArray();
                theInterval = atof(chars,0,chars.length);
                // numberWasValid is a static flag set by the atof call just above and must be read
                // before any other parse.
                if(numberWasValid!=true) {
                    return -1;
                }
                double stdError;
                for(int i=0; i<node.getNumberOfStates();i++) {
                    stdError = ((NumberedDCNode)node).getStateValue(i);
                    // Match tolerance is one part in 100000 of the state value: state 200 accepts
                    // 199.998 to 200.002, and state 0 needs an exact 0.
                    stdError = Math.abs(stdError/100000.0);
                    if(theInterval>=((NumberedDCNode)node).getStateValue(i)-stdError && theInterval<=((NumberedDCNode)node).getStateValue(i)+stdError)
                      return i;
                }
            }catch(NumberFormatException e) {
                return -1;
            }
            return -1;
        }
      if(node instanceof IntervalDCNode) {
        double theInterval=0;
        double lowerBound;
        double upperBound;
        char[] chars = state.toCharArray();
        // sepIndex equals chars.length when the text holds no range separator, meaning a single
        // value.
        int sepIndex = getSeparator(chars);
        if(sepIndex<chars.length) {
          //Find the lower bound
          if(isInfinity(chars,0,sepIndex,true))
            lowerBound = -Double.MAX_VALUE;
          else {
            lowerBound = atof(chars,0,sepIndex);
            if(numberWasValid!=true) {
                return -1;
            }
          }
          //Find the upper bound
          if(isInfinity(chars,sepIndex+1,chars.length,false))
            upperBound = Double.MAX_VALUE;
          else {
            upperBound = atof(chars,sepIndex+1,chars.length);
            if(numberWasValid!=true) {
                return -1;
            }
          }
          // A range is reduced to its midpoint: "10 - 20" gives 15, which is then placed in a
          // state.
          theInterval = lowerBound + (upperBound-lowerBound)/2.;
        } else {
          //single value
          theInterval = atof(chars,0,chars.length);
        }
        if(numberWasValid!=true) {
            return -1;
        }
        //Now theInterval holds the value of the point
        for(int i=0; i<node.getNumberOfStates();i++) {
          // States are half-open intervals: state i covers values from bound i up to, but not
          // including, bound i+1.
          if(theInterval>=((IntervalDCNode)node).getStateValue(i) && theInterval<((IntervalDCNode)node).getStateValue(i+1))
            return i;
        }
      }
      return -1;
    }

    /**
     * <p>Relabels the node corresponding to the variable.</p>
     * @param label The new label for the node.
     **/
    public void relabel(String label) throws ExceptionGarveren {
        
      node.setLabel(label);
    }

    public String getNodeName() {
      return nodeName;
    }

    /**
     * <p>Get the name of the Variable.</p>
     **/
    public String getName()  {
        String name = "";

        // Returns null only when excluded and without a node; an ExceptionGarveren from the node
        // leaves the result empty.
        if(excluded && node==null) {
          return null;
        }
        try {
          if (mode == 1 && node == null)
              return nodeName;
          name = node.getName();
        } catch (ExceptionGarveren e) {
        }
        return name;
    }

    /**
     * <p>Get the label of the Variable, or its name if it has no label.</p>
     **/
    public String getNameOrLabel() {
        String name = "";
        if(excluded && node==null) {
          return null;
        }
        try {
            if (mode == 1 && node == null)
                return nodeName;
          name = node.getLabel();
          if(name == null || name.length()==0)
              name = node.getName();
        } catch (ExceptionGarveren e) {
        }
        return name;
    }

    /**
     * <p>Get the name of the Variable.</p>
     **/
    public String getRealName() {
        String name = "";
        if(excluded && node==null) {
          return null;
        }
        try {
            if (mode == 1 && node == null)
                return nodeName;
          if(name == null || name.length()==0)
            name = node.getName();
        } catch (ExceptionGarveren e) {
        }
        return name;
    }

    /**
     * <p>Get a clone of the current variable object.</p>
     * @return  The cloned variable object.
     * @see     java.lang.Object#clone
     **/
    public Object clone() {
      // The clone shares node objects and the state mapping with this variable; mode, domain and
      // nodeName are copied.
      Variable var = new Variable();

      var.node = this.node;
      if(var.contNode==null) {
          var.contNode = this.contNode;
      }
      if (var.state == null)
        var.state = "n/a";
      else
        var.state = this.state;
      var.excluded = this.excluded;
      var.caseNumber = this.caseNumber;
      var.mode = this.mode;
      var.domain = this.domain;
      var.nodeName = this.nodeName;
      var.stateMapping = this.stateMapping;
      return var;
    }

    /**
     * <p>Get the state value of the Variable as a String.</p>
     **/
    public String toString() {
      if (excluded)
        return null;
      return state;
    }

    /**
     * <p>Get the state value of the Variable as a String.</p>
     **/
    public String getState() {
      if (excluded)
        return null;
      return state;
    }

    public void exclude() throws ExceptionGarveren {
      excluded = true;
      // In mode 1 the node is kept when excluding, since the node is not created here; other modes
      // delete the node they created.
      if (mode == 1) {
        if (node == null)
          return;
      } else {
        if (node != null) {
          node.delete();
          node = null;
        }
      }
    }

    public void include(String name) throws ExceptionGarveren {
      String str = name.trim();

        excluded = false;
      if (mode == 1) {
        if (node == null)
          return;
      } else {
        // Re-including in a mode other than 1 builds a fresh labelled node with no states and an
        // empty mapping.
        if (node == null) {
          node = new LabelledDCNode(domain);
          nodeName = legalize(str);
          if (!nodeName.equals(str))
            node.setLabel(str);
          node.setName(nodeName);
          stateMapping = createMapping(node);
        }
      }
    }

  /**
   * values holds the interval boundaries, one more than the number of states: {0, 10, 20} gives
   * states [0,10) and [10,20).
   */
  public void include(String name, double[] values) throws ExceptionGarveren {
        String str = name.trim();
        excluded = false;
        node = new IntervalDCNode(domain);
        nodeName = legalize(str);
        if (!nodeName.equals(str))
          node.setLabel(str);
        node.setName(nodeName);
        ((IntervalDCNode)node).setNumberOfStates(values.length-1);
        for(int i=0; i<values.length; i++)
          ((IntervalDCNode)node).setStateValue(i,values[i]);

  }

    public boolean isExcluded() {
        return excluded;
    }

    /**
     * <p>Deletes the nodes related with the current variable from the
     * domain.  If the node is already deleted, nothing is done.</p>
     *
     * @see     Variable#exclude
     * @see     #include
     **/
    public void delete() {
      // Garveren errors during deletion are ignored, and both references are cleared either way.
      try {
        if (node != null)
          node.delete();
      } catch (ExceptionGarveren e) {
      }
      node = null;
      try {
        if(contNode!=null)
            contNode.delete();
      } catch (ExceptionGarveren e) {
      }
      contNode = null;
    }

    /**
     * <p>Make the a given string a legal name for a node.
     * @param str  The given string that should be made legal.
     * @return The legal name.</p>
     **/
    protected String legalize(String str) throws ExceptionGarveren {
      int i, length;
      char[] ba;

     str = str.trim();
     if (str == null || str.length() == 0 ) {
         // An empty name becomes Field_1, or Field_2, Field_3 and so on if those are taken.
         str = "Field_1";
         i = 2;
         while (nameExists(str)) {
             str = "Field_" + i;
             i++;
         }
     } else {
         i = str.lastIndexOf('.');

         // A node name must start with a letter, so we put a prefix in front

         if(!legalChar(str.charAt(0),true))
             str = "Field_" + str;

         // Now we're only interested in individual characters,
         // so we replace each illegal character with underscore.

         ba = str.toCharArray();
         length = str.length();
         // Characters other than ASCII letters, digits and underscore become underscores:
         // "Field_2nd col" becomes "Field_2nd_col".
         for (i = 1; i < length; i++) {
             if (!legalChar(ba[i],i==0))
                 ba[i] = '_';
         }

         // Test that generated node name is not already taken
         // If it is, attach a number to its end to ensure uniqueness

         int j = 1;
         str = new String(ba);
         // A taken name gets "_1", then "_2" and so on until it is free in the domain.
         while (nameExists(str)) {
             str = new String(ba) + "_" + j;
             j++;
         }
     }
     return str;
    }

    /**
     * <p>Returns true if the supplied character is a legal part of a
     * garveren name.</p>
     *
     * @param    c the supplied character.
     * @param    first whether or not c is the first char in the string.
     * @return   true if c is legal, false otherwise.
     **/
    protected boolean legalChar(char c, boolean first) {
      if(first)
          return (c>='A' && c<='Z') || (c>='a' && c<='z');
      return (c>='0' && c<='9') || (c>='A' && c<='Z') || (c>='a' && c<='z') || (c=='_');
    }

    /**
     * <p>Returns whether a garveren name you want to use is already
     * taken.
     *
     * @param    str the name you want to use.
     * @return   true if it is already taken, false otherwise.
     **/
    protected boolean nameExists(String str) throws ExceptionGarveren {
        // Without a node there is no domain to search, so every name counts as free.
        if(node ==null) {
            return false;
        }
      str = str.trim();
      return node.getHome().getNodeByName(str)!=null;
    }

    /**
     * <p>Does the Variable object contain a node ?</p>
     **/
    public boolean containsNode() {
      return node != null || contNode!=null;
    }

    public Node getNode() {
      return node;
    }

    /**
     * Shared static result flag of the last atof or parseLong call; it is not tied to one
     * instance.
     */
    public static boolean numberWasValid=true;
    public static double atof(String s) {
      return atof(s.toCharArray(),0,s.length());
  }

      /**
       * Parses the string <code>s</code> and returns a
       * <code>double</code>.
       * <p>Does not accept the string "NaN" or any input that has junk at the end.</p>
       * <p>If the input is not a valid <code>double</code>, then
       * {@link #numberWasValid} is set to <code>false</code> and
       * the value parsed so far is returned.</p>
       */
      public static double atof(char[] chars, int beg, int end) {
          double ret = 0.;
          double fraction = 1.;

          // The flag is reset on every call, so a caller must read it right after its own call.
          numberWasValid=true;
          int i=beg;
          boolean negative = false;
          boolean commaSeen=false;
          while(i<end && Character.isWhitespace(chars[i]))
              i++;
          if(i<end && chars[i] =='-') {
              negative = true;
              i++;
          } else if(i<end && chars[i]=='+')
              i++;
          while(i<end) {
              char c = chars[i];
              if('0'<=c && c<='9') { //A digit
                  // Digits before the point build the integer part; after it each digit is scaled
                  // by a further tenth: "12.5" gives 12, then 12 + 0.5.
                  if(!commaSeen)
                      ret = 10.*ret + (c-'0');
                  else {
                      fraction /= 10.;
                      ret += fraction*(c-'0');
                  }
              } else if(c=='.') {
                  if(commaSeen) {
                      numberWasValid=false;
                      break;
                  } else
                      commaSeen=true;
              } else if(c=='e' || c=='E')
                  return (negative?-1.:1.)*ret*Math.pow(10,(int)parseLong(chars,i+1,end,10));
              else {
                  while(i<end && Character.isWhitespace(chars[i]))
                      i++;
                  // Trailing whitespace is accepted: "42  " parses as 42 and stays valid.
                  if(i==end) {
                      if(negative)
                          ret = -ret;
                      return ret;
                  }
                  // Any other junk marks the input invalid but still returns the value so far:
                  // "3x" gives 3.
                  numberWasValid=false;
                  return (negative?-1.:1.)*ret;
              }
              i++;
          }
          return (negative?-1.:1.)*ret;
      }

      /**
       * Parses the string <code>s</code> and returns a
       * <code>long</code>.
       * <p>If the input is not a valid <code>long</code>, then
       * {@link #numberWasValid} is set to <code>false</code> and
       * the value parsed so far is returned.</p>
       */
      private static long parseLong(char[] chars, int beg, int end, int radix) {
          long ret = 0;
          
          numberWasValid=true;
          int i=beg;
          boolean negative = false;
          while(i<end && Character.isWhitespace(chars[i]))
              i++;
          if(i<end && chars[i] =='-') {
              negative = true;
              i++;
          } else if(i<end && chars[i]=='+')
              i++;
          while(i<end) {
            char c = chars[i];
            // Digits are checked against the radix: with radix 10 only '0' to '9' count, and
            // letters are never digits.
            if('0'<=c && c<'0'+radix) //A digit
               ret = radix*ret + (c-'0');
            else if('A'<=c && c<'A'+radix-10) //A digit
              ret = radix*ret + (c-'A')+10;
            else if('a'<=c && c<'a'+radix-10) //A digit
              ret = radix*ret + (c-'a')+10;
            else {
                while(i<end && Character.isWhitespace(chars[i]))
                    i++;
                if(i==end) {
                    ret = ret*(negative?-1:1);
                    return ret;
                }
                numberWasValid=false;
                return ret*(negative?-1:1);
            }
            i++;
          }
          return ret*(negative?-1:1);
      }



      /**
       * Returns the place where the interval "-" starts
       */
	public static int getSeparator(char[] chars) {
          int end = chars.length;
          int i=0;
          while(i<end && Character.isWhitespace(chars[i]))
              i++;
          // A leading minus is the sign of the lower bound, not the separator: in "-5 - 3" the
          // separator is at index 3.
          if(i<end && chars[i] =='-') //A leading minus belongs to the lower bound
              i++;
          while(i<end) {
              char c = chars[i];
              if(c=='-')
                  return i; //The interval separator in the range!
              // The character after an exponent marker is skipped, so in "1e-3 - 2" the exponent
              // sign is not taken as the separator.
              if(c=='e' || c=='E')
                  i++; //Skip the sign of the exponent
              i++;
          }
          return end;
      }


      private static char[] infinity=
      {'i','n','f','i','n','i','t','y',};
      private static char[] INFINITY=
      {'I','N','F','I','N','I','T','Y',};


      /**
       * Does the char array contains a string representing infinity ?
       * <p>Is the char array beginning with infinity or -infinity ?
       */
      private static boolean isInfinity(char[] chars, int beg, int end, boolean pos) {
          int l = chars.length;
          int i=beg;
          while(i<end && Character.isWhitespace(chars[i]))
              i++;
          // For the lower bound (pos true) only a text starting with '-' can mean infinity; the
          // upper bound may carry an optional '+'.
          if(i==end || ( pos && chars[i]!='-')) {
              return false;
          }
          if(pos || chars[i]=='+')
              i++;
          if(i+3>end)
            return false;
          int k=0;
          boolean inf=true;
          while(k<3) {
            if(infinity[k]!=chars[i+k] && INFINITY[k]!=chars[i+k]) {
              inf=false;
              break;
            }
            k++;
          }
          if(inf) {
              i = i+3;
              if(i>=end)
                  return true;
              else if(infinity[k]!=chars[i] && INFINITY[k]!=chars[i]) {
                  while(i<end && Character.isWhitespace(chars[i]))
                      i++;
                  return i==end;
              } else {
                  boolean finite=false;
                  while(i<end) {
                      if(!finite) {
                          if(infinity[k]!=chars[i] && INFINITY[k]!=chars[i])
                              return false;
                          finite = (k+1)==infinity.length;
                      } else if(!Character.isWhitespace(chars[i]))
                          return false;
                      i++;
                      k++;
                  }
                  return true;
              }
          } else
              return false;
      }



  }
