package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NumberedDCNode;

import java.awt.Point;

//------------------------------------------------------------------------------------------------------------
/**
 * This class holds the implementation of a discrete chance
 * node, and can have different sub-types, as specified in the constructor.
 * @see ChanceNode
 */
public class DiscreteChanceNode
  extends ChanceNode
  implements DiscreteNode
{
  /**
   * Specifies a labelled chance node.
   */
  protected static final int  LABELLED = 0;
  /**
   * Specifies a boolean chance node.
   */
  protected static final int  BOOLEAN  = 1;
  /**
   * Specifies a numbered chance node.
   */
  protected static final int  NUMBERED = 2;
  /**
   * Specifies an interval chance node.
   */
  protected static final int  INTERVAL = 3;

  
  /**
   * Holds one of LABELLED, BOOLEAN, NUMBERED or INTERVAL.
   */
  private int subtype;


  //-----------------------------------------------------------------------------------------
 /**
  * Creates a labelled discrete chance node with a certain name, at a certain
  * position, and with an empty label.
  */
  public DiscreteChanceNode(NetworkPanel home, Point position, String name) throws ExceptionGarveren
  {
    super(home, position, name, "");
    initialize(LABELLED);
  }
  
  
  //-----------------------------------------------------------------------------------------
 /**
  * Creates a disrete chance node with a certain name, at a certain
  * position, and of a certain subtype.
  */
  public DiscreteChanceNode(NetworkPanel home, Point position, String name, String label, int subtype) throws ExceptionGarveren
  {
    super(home, position, name, label);
    initialize(subtype);
  }
  
  
  //-----------------------------------------------------------------------------------------
 /**
  * Duplicates a supplied discrete chance node.
  */
  public DiscreteChanceNode(Node node)
  {
    super(node);
    type = 1;
    
    // The node passed in must be a DiscreteChanceNode, or this cast throws ClassCastException.
    subtype = ((DiscreteChanceNode) node).subtype;
  }
  
  
  //-----------------------------------------------------------------------------------------
 /**
  * Creates a labelled discrete chance node with a certain name and label.
  */
  public DiscreteChanceNode(NetworkPanel home, String name, String label)
  {
    super(home, name, label);
    colorAttribute = "HR_Color_DiscreteChance";
    type = 1;
    subtype = LABELLED;
    
    // The ellipse is centred on center: its top-left corner sits half a width and half a height
    // away.
    shape = new BetterEllipse(100, 
                                  center.x - width / 2.0, center.y - height / 2.0, width, height);
  }


  //-----------------------------------------------------------------------------------------
 /**
  * Creates a discrete chance node for an existing API node.
  */
  public DiscreteChanceNode(NetworkPanel home, 
                            COM.garveren.HAPI.DiscreteChanceNode apiNode)
  {
    super(home, apiNode);     
    colorAttribute = "HR_Color_DiscreteChance";
    
    // The subtype of the newly created DiscreteChanceNode is detected
    // from the API-class-type of the given "apiNode"
    // -- and converting it from that class-type to the corresponding DiscreteChanceNode sub-type:
    type = 1;
    // API node classes other than the four known ones fall back to LABELLED.
    subtype  = apiNode instanceof LabelledDCNode ? LABELLED  
                                                 : ( apiNode instanceof BooleanDCNode ? BOOLEAN
                                                                                      : (apiNode instanceof NumberedDCNode ? NUMBERED 
                                                                                                                           : (apiNode instanceof IntervalDCNode ? INTERVAL 
                                                                                                                                                                : LABELLED)));
    
    shape = new BetterEllipse(100, 
                              center.x - width / 2.0, center.y - height / 2.0, width, height);
    updateColor();
  }


  //-----------------------------------------------------------------------------------------
 /**
  * Initializes a discrete chance node -- by first creating the API-part-node. When this is
  * created, then the "supplied" created "API-part-node" is added to this graphical node.
  * @param subtype LABELLED, BOOLEAN, NUMBERED, and INTERVAL are possible types to initialize
  *                depending on the subtype to this discrete chance node.
  */
  private void initialize(int subtype) throws ExceptionGarveren
  {
    colorAttribute = "HR_Color_DiscreteChance";
    // subtype must be one of the four constants, since no API node is created otherwise and the
    // calls from line 768 on use getAPINode().
    switch (subtype) 
    {
      case LABELLED:      {
                          String state = GarverenGUIConstants.get("NODE_PROPERTIES_state");
                          LabelledDCNode labNode = new LabelledDCNode(home);
                          this.setAPINode (labNode);
                          // A new labelled node gets two states, labelled with the state prefix
                          // followed by 1 and 2.
                          labNode.setNumberOfStates(2);
                          labNode.setStateLabel(0, state + "1");
                          labNode.setStateLabel(1, state + "2");
                          break;}
      case BOOLEAN:       this.setAPINode (new BooleanDCNode(home));
                          break;
      case NUMBERED:      {
                          NumberedDCNode numNode = new NumberedDCNode(home);
                          this.setAPINode (numNode);
                          numNode.setNumberOfStates(2);
                          numNode.setStateValue(0, 1);
                          numNode.setStateValue(1, 2);
                          numNode.setStateLabel(0, "1");
                          numNode.setStateLabel(1, "2");
                          break;}
      case INTERVAL:      {
                          // Initialize the two intervals to {[0; 1); [1; 2)}:
                          final double intZeroVal = 0;
                          final double intOneVal  = 1;
                          final double intTwoVal  = 2;
                          final double intWidth   = intOneVal - intZeroVal;
                          final String intZeroText = GarverenGUIUtils.printInterval(intZeroVal,                      intWidth);
                          final String intOneText  = GarverenGUIUtils.printInterval(intZeroVal + intWidth, intOneVal + intWidth);
                          IntervalDCNode intNode = new IntervalDCNode(home);
                          this.setAPINode (intNode);
                          intNode.setNumberOfStates(2);
                          intNode.setStateValue (0, intZeroVal);
                          intNode.setStateValue (1, intOneVal);
                          intNode.setStateValue (2, intTwoVal);
                          intNode.setStateLabel (0, intZeroText);
                          intNode.setStateLabel (1, intOneText);
                          break;}
      default:
    }
    
    storePosition(); 

    this.getAPINode().setName(this.name); 
    this.getAPINode().setLabel (this.label);
    updateColor();
    type = 1;
    // The parameter shadows the field, so this.subtype is set explicitly.
    this.subtype = subtype;

    shape = new BetterEllipse(100, 
                                  center.x - width / 2.0, center.y - height / 2.0, width, height);
  }


  //-----------------------------------------------------------------------------------------
 /**
  * Changes the subtype of a discrete chance node.
  */
  public void setSubtype(int subtype)
  {
    // Only the recorded subtype changes here; the API node created in initialize is left as it is.
    if (this.subtype != subtype) 
      {
        this.panel.containsUnsavedChanges(true);
        this.subtype = subtype;
      }
  }
  
  
  //-----------------------------------------------------------------------------------------
 /**
  * Returns the subtype of a discrete chance node.
  */
  public int getSubtype()
  {
	return this.subtype;
  }
   

  //-----------------------------------------------------------------------------------------
 /**
  * Adds a state to the discrete chance node.
  */
  public void incrementNumberOfStates()
  {
    try 
      {
        final COM.garveren.HAPI.DiscreteChanceNode apiNode = (COM.garveren.HAPI.DiscreteChanceNode)this.getAPINode(); 
        
        int numberOfStates = apiNode.getNumberOfStates ();
        switch (this.subtype) 
        {
          case LABELLED:   {
                           String state  = GarverenGUIConstants.get("NODE_PROPERTIES_state");
                           LabelledDCNode apiLabNode = (LabelledDCNode)apiNode;
                           // The new label continues the numbering. For example, with three states
                           // the label at index 3 ends in 4.
                           String newState = state + (numberOfStates + 1);
                           apiLabNode.setNumberOfStates(numberOfStates + 1);
                           apiLabNode.setStateLabel(numberOfStates, newState);
                           break;}     
          case BOOLEAN:    // Sorry, but you cannot increment the numberOfStates 
                           // of a BooleanDiscreteChanceNode.
                           new GarverenGUIError(GarverenGUIConstants.get("str_attempt_to_change_number_st_bool_node"));
                           break;
          case NUMBERED:   {
                           NumberedDCNode apiNumNode = (NumberedDCNode)apiNode;
                           double value, prevValue, up = 1., down = 1.;
                           value  = apiNumNode.getStateValue(numberOfStates - 1);
                           // With a single state, prevValue equals value, so the new value is
                           // simply value + 1.
                           prevValue = numberOfStates > 1 ? apiNumNode.getStateValue(numberOfStates - 2)
                                                          : value;
                           int pow = 0; // pow always >= 0
                           
                           // Find a power of ten that makes both values integral.
                           up   = Math.rint(prevValue);
                           down = Math.rint(value);
                           // This finds the smallest power of ten that makes both scaled values
                           // whole; pow stays 0 if they already are.
                           while((up != prevValue * Math.pow(10., pow)) || (down != value * Math.pow(10., pow)))
                             {
                               pow++;
                               down = Math.rint(value * Math.pow(10., pow));
                               up   = Math.rint(prevValue * Math.pow(10., pow));
                             }
                           if (prevValue != value) 
                             { // new value = last + (last - previous), computed on the scaled values
                               // For example, prev 0.5 and value 1.5 give pow 1, up 5 and down 15,
                               // so the new value is (30 - 5) / 10 = 2.5.
                               value = (2. * down - up) / Math.pow(10., pow);
                             } 
                           else 
                             {
                               value++;
                             }
                           apiNumNode.setNumberOfStates(numberOfStates + 1);
                           apiNumNode.setStateValue(numberOfStates, value);
                           break;} 
          case INTERVAL:   {
                           IntervalDCNode apiIntNode = (IntervalDCNode)apiNode;
                           double lowLimVal, upLimVal, prevLowLimVal, down = 1., up = 1.;
                           // Limits sit at indices 0..n for n states, so these are the lower and
                           // upper limits of the last interval.
                           prevLowLimVal = apiIntNode.getStateValue(numberOfStates - 1);
                           upLimVal = apiIntNode.getStateValue(numberOfStates);
                           int pow = 0; // pow always >= 0
                           
                           // Find a power of ten that makes both limits integral.
                           up   = Math.rint(prevLowLimVal);
                           down = Math.rint(upLimVal);
                           while((up != prevLowLimVal * Math.pow(10., pow)) || (down != upLimVal * Math.pow(10., pow)))
                             {
                               pow++;
                               down = Math.rint(upLimVal * Math.pow(10., pow));
                               up   = Math.rint(prevLowLimVal * Math.pow(10., pow));
                             }

                           // The new interval starts where the last one ended. For example, limits
                           // 0, 1, 2 become 0, 1, 2, 3, so the new interval is [2, 3).
                           lowLimVal = upLimVal;
                           
                           apiIntNode.setNumberOfStates(numberOfStates + 1); // MUST be at this point (the two last lines depend on it!)
                           apiIntNode.setStateValue(numberOfStates, lowLimVal);
                           // An infinite top limit stays infinite, because no step can be taken
                           // from it.
                           if (upLimVal != Domain.INFINITY()) 
                              { // new upper limit = last limit + (last limit - previous limit), computed on the scaled values
                                upLimVal = (2. * down - up) / Math.pow(10., pow);
                              } 
                           else 
                              {
                                upLimVal = Domain.INFINITY();
                              }
                           apiIntNode.setStateValue(numberOfStates + 1, upLimVal);
                           break;} 
        } // switch (this.subtype)
      } 
      catch (ExceptionGarveren Hex) {
        // API failures here are reported as likely caused by an oversized node table.
        new GarverenGUIError(Hex.getMessage() + " : " + 
                          GarverenGUIConstants.get("Most_likely_cause") +
                          " : " +
                          GarverenGUIConstants.get("Node_Table_too_large"));
      }
  }
  
   
  //-----------------------------------------------------------------------------------------
 /**
  * Removes a state from the discrete chance node.
  */
  public void decrementNumberOfStates()
  {
    try 
      {
        final COM.garveren.HAPI.DiscreteChanceNode apiNode = (COM.garveren.HAPI.DiscreteChanceNode)this.getAPINode(); 
        final int numberOfStates = apiNode.getNumberOfStates();
        
        if (this.subtype  == INTERVAL) 
          {
            IntervalDCNode apiIntNode = (IntervalDCNode)apiNode;
            // The top limit is overwritten with the one below it before the state count drops. For
            // example, limits 0, 1, 2, 3 become 0, 1, 2, 2.
            apiIntNode.setStateValue (numberOfStates, apiIntNode.getStateValue(numberOfStates - 1));
          }
        apiNode.setNumberOfStates(numberOfStates - 1);
      } 
      catch (ExceptionGarveren Hex) {
        new GarverenGUIError(Hex);
      }
  }
  
  

  //-----------------------------------------------------------------------------------------
 /**
  * Returns the number of states associated with the discrete chance node.
  */
  public int getNumberOfStates()
  {
    // This returns 0 if the API call fails.
    int returnObj = 0;
    try
      {
        returnObj = ((COM.garveren.HAPI.DiscreteNode)this.getAPINode()).getNumberOfStates();
      }
    catch (ExceptionGarveren ex)
      {
        new GarverenGUIError(ex);
      }
    return returnObj; 
  }

    
  //----------------------------------------------------------------------------------------------
 /**
  * Returns the state labels of the node in a new array.
  */
  public String[] getStates()
  {

    try {
        COM.garveren.HAPI.DiscreteNode apiNode = (COM.garveren.HAPI.DiscreteNode)this.getAPINode();
        int numberOfStates = apiNode.getNumberOfStates();
        // A node with no states gives an empty array.
        String[] stateTable = new String[numberOfStates];
        for (int i = 0; i < numberOfStates; i++) 
           stateTable[i] = apiNode.getStateLabel(i);
      
        return stateTable;
    } catch (Exception Ex) {
        new GarverenGUIError(Ex);
    }
    // This returns null after any exception, including runtime exceptions, because Exception is
    // caught.
    return null;
   
  }
  
  
  
}
