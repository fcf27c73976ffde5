package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Static helpers that parse, create, move, disable and persist text labels. Labels are stored as
 * model attributes keyed by a numeric id, with the ids listed in one comma-separated attribute.
 */
public class GarverenTextLabelUtils
{
  public static void disableTextLabels(List<TextLabel> activeTextLabels, List<TextLabel> tempTextLabels)
  {
    // Labels are removed from tempTextLabels one by one inside the loop. The final clear also
    // drops any entries that failed or were never in activeTextLabels.
    for (TextLabel textLabel : activeTextLabels)
    {
      assert (textLabel != null) : "a textLabel from the NetworkPanel.textLabels collection in GarverenGUIUtils is null, this should not happen";
      disableTextLabel(tempTextLabels, textLabel);
    }
    if (!tempTextLabels.isEmpty()) tempTextLabels.clear();
  }

  public static void disableTextLabelsExceptProvided(List<TextLabel> activeTextLabels, List<TextLabel> tempTextLabels, TextLabel exceptedTextLabel)
  {
    for (TextLabel textLabel : activeTextLabels)
    {
      assert ((textLabel != null) && (exceptedTextLabel != null)) : "a textLabel from the NetworkPanel.textLabels collection in GarverenGUIUtils is null, this should not happen";
      // The excepted label is compared by identity. A null tempTextLabels disables nothing at all.
      if (textLabel != exceptedTextLabel && tempTextLabels != null) disableTextLabel(tempTextLabels, textLabel);
    }
  }
  
  public static Matcher createTextLabelParser(String input) {
    // Matches placeholders of the form {name:index}, where the name starts with a letter or
    // underscore and the index is one or more digits. Group 0 keeps the braces, so "{Rain:2}" is
    // captured whole, and the callers strip the braces themselves.
    Pattern pattern = Pattern.compile("\\{([a-zA-Z_]+\\w*)(:\\d+)}");
    return pattern.matcher(input);
  }

  public static void canParseStateBinding(String groupString, NetworkPanel networkPanel, StateBinder stateBinder) throws Exception 
  {
    NetworkPanel.ListOfNodes nodeList = networkPanel.nodeList;
    // Skips the opening brace and stops at the first colon. For "{Rain:12}" the node name is
    // "Rain" and the state index text below is "12", with the closing brace dropped.
    String nodeName = groupString.substring(1, groupString.indexOf(':'));
    Optional<Node> foundNode  = nodeList.stream().filter(node -> node.getName().equals(nodeName)).findFirst();
    if (foundNode.isEmpty())
    {
      throw new Exception("No nodes with the name " + nodeName);
    }
    if (!(foundNode.get() instanceof DiscreteChanceNode))
    {
      throw new Exception("State binding only works for discrete chance nodes");
    }
    DiscreteChanceNode discreteChanceNode = (DiscreteChanceNode) foundNode.get();
    COM.garveren.HAPI.DiscreteNode discreteAPINode = (COM.garveren.HAPI.DiscreteNode) discreteChanceNode.getAPINode();
    String stateIndexString = groupString.substring(groupString.indexOf(':') + 1, groupString.length() - 1);
    int stateIndex = Integer.parseInt(stateIndexString);
    try {
      // The returned label is discarded. The call only probes whether the index exists, and any
      // exception it throws becomes the binding error message.
      discreteAPINode.getStateLabel(stateIndex);
    }
    catch (Exception e) {
      throw new Exception("Node " + discreteChanceNode.getName() + " does not have state at index " + stateIndex);
    }
    // An index is added only on success. The failure path in parseStateBoundTextLabelText adds
    // null instead, so nodeStates keeps one entry per matched placeholder.
    stateBinder.nodeStates.add(stateIndex);
  }

  public static void parseStateBoundTextLabelText(Matcher matcher, TextLabel textLabel) {
    String description = textLabel.getTextArea().getText();

    NetworkPanel networkPanel = textLabel.getNetworkPanel();
    StateBinder stateBinder = textLabel.getStateBinder();
    // This is a do-while because the caller has already called find(). The matcher must be
    // positioned on a match when this method is entered, or group(0) throws.
    do 
    {
      String groupString = matcher.group(0);
      int groupStart = matcher.start(0);
      int groupEnd = matcher.end(0);
      // groupStrings, groupStarts and groupEnds gain one entry for every match, so their indexes
      // line up with each other and with groupMessages.
      stateBinder.groupStrings.add(groupString);
      stateBinder.groupStarts.add(groupStart);
      stateBinder.groupEnds.add(groupEnd);
      try 
      {
        canParseStateBinding(groupString, networkPanel, stateBinder);
        stateBinder.groupMessages.add("Created binding for " + groupString);
        // successIndexes and errorIndexes hold positions in groupMessages, not in the text, so
        // each placeholder appears in exactly one of them.
        stateBinder.successIndexes.add(stateBinder.groupMessages.size()-1);
      }
      catch (Exception e) 
      {
        stateBinder.groupMessages.add("Failed binding " + groupString + ": " + e.getMessage());
        stateBinder.errorIndexes.add(stateBinder.groupMessages.size()-1);
        stateBinder.nodeStates.add(null);
      }
    } while (matcher.find());
    // In edit mode the raw placeholder text stays visible, and the bound text is applied only
    // outside edit mode.
    if (!networkPanel.isInEditMode())
    {
      textLabel.updateDescriptionFromStateBinder();
    }
  }

  public static void createStateLabelAndParser(TextLabel textLabel)
  {
    Matcher matcher = createTextLabelParser(textLabel.editModeDescription);
    // A fresh StateBinder replaces any earlier one, so bindings are rebuilt from scratch on every
    // call and never accumulate.
    textLabel.setStateBinder(new StateBinder());
    if (matcher.find())
    {
      parseStateBoundTextLabelText(matcher, textLabel);
    }
    else
    {
      // Even with no placeholders, the description is refreshed from the empty binder so that the
      // label shows editModeDescription.
      textLabel.updateDescriptionFromStateBinder();
    }
  }
    
  /**
   * Disables a given <code>textLabel</code> and removes it from <code>list</code>. Helper method for 
   * <code>disableTextLabels</code> and <code>disableTextLabelsExceptProvided</code>.
   *
   * @param list list the <code>TextLabel</code> is removed from
   * @param textLabel the <code>TextLabel</code> to be disabled; nothing happens if <code>null</code>.
   */
  public static void disableTextLabel(List<TextLabel> list, TextLabel textLabel)
  {
    if (textLabel == null) return;
          
    try
    {
      JTextArea textArea = textLabel.getTextArea();      
      // In edit mode the text area holds the user's latest edits. They are copied into
      // editModeDescription first so the parser below works on them rather than on the previous
      // text.
      if (textLabel.getNetworkPanel().isInEditMode())
      {
        textLabel.editModeDescription = textArea.getText();
      }
      GarverenTextLabelUtils.createStateLabelAndParser(textLabel);
      textLabel.setTransparency(true);
      textLabel.setSelected(false);
      textLabel.setActive(false);
      textLabel.enableBorder(false);
      if (textArea != null && textArea.isEnabled()) textArea.setEnabled(false);
      list.remove(textLabel);
    }
    catch (Exception e)
    {
      // Any failure is only logged. A label that fails partway can be left partly disabled and
      // still present in list.
      d.log(e);
    }
  }
  
  
  /**
   * Disables the text areas of all text labels in the given list, if any of them is enabled
   * @param textLabels
   */
  public static void disableTextLabelTextAreas(List<TextLabel> textLabels)
  {
    // Returns early so that no text area is touched when none is enabled.
    if (!GarverenTextLabelUtils.anyTextLabelAreaEnabled(textLabels)) return;
    
    for(TextLabel t : textLabels)
    {
      assert (t != null) : "a textLabel from the NetworkPanel.textLabels collection in GarverenGUIUtils is null, this should not happen";
      // Asserts only run when enabled. Without them, a null element fails here with a
      // NullPointerException.
      t.getTextArea().setEnabled(false);
    }
  }

  public static boolean anyTextLabelAreaEnabled(List<TextLabel> textLabels)
  {
    for(TextLabel t : textLabels)
    {
      assert (t != null) : "a textLabel from the NetworkPanel.textLabels collection in GarverenGUIUtils is null, this should not happen";
      if (t.getTextArea().isEnabled()) return true;
    }
    return false;
  }
  
  public static boolean anyTextLabelAreaEnabledAndEditable(List<TextLabel> textLabels)
  {
    for(TextLabel t : textLabels)
    {
      assert (t != null) : "a textLabel from the NetworkPanel.textLabels collection in GarverenGUIUtils is null, this should not happen";
      if (t.isTextAreaEnabledAndEditable()) return true;
    }
    return false;
  }

  /**
   * Helper method to move all selected textLabels of <code>netPanel</code> by (dx,dy)
   * @param netPanel
   * @param dx shift top left corner x-value
   * @param dy shift top left corner y-value
   */
  public static void dragSelectedTextLabels(NetworkPanel netPanel, double dx, double dy)
  {
    // A zero offset returns before any label is marked as moved.
    if (netPanel == null || (dx == 0 && dy == 0)) return;
    List<TextLabel> selectedTextLabels = netPanel.getSelectedTextLabels();
    
    relocatedNotMovedTextLabels(selectedTextLabels, dx, dy);
    
    // Each label moves at most once per drag cycle because of its moved flag. Once every selected
    // label has moved, all flags are reset and positions are saved. An empty selection counts as
    // all moved and also triggers the save.
    if (allTextLabelsMoved(selectedTextLabels)) {
        // reset all textLabels to moved=false for the next drag event and store their attributes
        initializeAndSaveTextLabels(netPanel);
      }
  }

  /**
   * Helper method for {@link #dragSelectedTextLabels(NetworkPanel, double, double)}  
   * Shifts not yet moved textLabels and sets them as moved
   * @param selectedTextLabels selected textLabels to be moved if not yet moved
   * @param dx shift x-value
   * @param dy shift y-value
   */
  private static void relocatedNotMovedTextLabels(List<TextLabel> selectedTextLabels, double dx, double dy)
  {
    for(TextLabel t : selectedTextLabels)
    {
      assert (t != null) : "a textLabel from a NetworkPanel.selectedTextLabel collection in GarverenGUIUtils is null, this should not happen";
      if(!t.hasBeenMoved()) 
      {
        // The position is rounded to whole pixels. For example, x 10 with dx 2.6 becomes 13.
        int newx = (int) Math.round(t.getX() + dx);
        int newy = (int) Math.round(t.getY() + dy);              
        t.setLocation(newx, newy);                  
        t.setBeenMoved(true);
      }
    }
  }

  /**
   * Helper method for {@link #dragSelectedTextLabels(NetworkPanel, double, double)}
   * @param selectedTextLabels list of textLabels to check {@link TextLabel#hasBeenMoved() has been moved}?
   * @return <code>true</code> if all textLabels in <code>selectedTextLabels</code> has {@link TextLabel#hasBeenMoved() has been moved}.
   */
  private static boolean allTextLabelsMoved(List<TextLabel> selectedTextLabels)
  {
    for(TextLabel t : selectedTextLabels)
    {
      assert (t != null) : "a textLabel from the .NetworkPanel.selectedTextLabel collection in GarverenGUIUtils is null, this should not happen";
      if(!t.hasBeenMoved()) return false;
    }    
    return true;
  }

  /**
   * Helper method for {@link #dragSelectedTextLabels(NetworkPanel, double, double)}  
   * Sets all textLabels of <code>netPanel</code> as not moved and updates their attributes in the home network model
   * @param netPanel
   */
  private static void initializeAndSaveTextLabels(NetworkPanel netPanel)
  {
    // Resets and saves every label on the panel, not only the selected ones.
    for(TextLabel t : netPanel.getTextLabels())
    {
      assert (t != null) : "a textLabel from the NetworkPanel.textLabels collection in GarverenGUIUtils is null, this should not happen";
      t.setBeenMoved(false);
      t.updateAttributes(netPanel.getHome());
    }

  }

  /**
   * Method to remove and dispose all {@link TextLabel textLabel} components from given textLabels List
   * @param textLabels
   * @return <code>true</code> if successfully removed all textLabels, else <code>false</code>
   */
  public static boolean removeAndDisposeTextLabels(List<TextLabel> textLabels)
  {
    // The labels are disposed first, and then the caller's list is emptied in place.
    if (textLabels == null) return false;
    
    for (TextLabel t : textLabels)
    {
      t.dispose();
    }
    textLabels.clear();
    return true;
  }

  /**
   * Method to get a List of textLabels based on attributes from <code>netModel</code>
   * @param netModel
   * @param netPanel
   * @return List of TextLabels based on valid textLabel attributes. if any TextLabel data is corrupt, no new TextLabels are created
   */
  public static List<TextLabel> fetchTextLabels(NetworkModel netModel, NetworkPanel netPanel)
  {
    List<TextLabel> list = new ArrayList<>();
    if (netModel == null || netPanel == null) return list;

    try
    {
      //get text_label id's of the form 1,2,3 etc.
      String textLabelIDString = netModel.getAttribute(HR.HR_TextLabel_IDs()); 
      
      if (textLabelIDString != null)
      {
        //Look for text_label attributes for each id
        String[] textLabIDStrings = textLabelIDString.split(",");
        for (String currTextLabelID : textLabIDStrings)
        {
          // Entries that are not integers are skipped silently. For example, "1,x,3" yields labels
          // 1 and 3.
          if(GarverenGUIUtils.isStringInt(currTextLabelID))
          {   
            String description = netModel.getAttribute(HR.HR_TextLabel_id_Description(Integer.parseInt(currTextLabelID)));
            // A null or empty description skips only this id. Other labels are still read.
            boolean descriptionFileCheck = (description != null && !"".equals(description)) ? true : false;
            if (!descriptionFileCheck) {
                // Description missing, dont create text label
                continue;
                }
            
            String pos = netModel.getAttribute(HR.HR_TextLabel_id_Position(Integer.parseInt(currTextLabelID)));
            String size = netModel.getAttribute(HR.HR_TextLabel_id_Size(Integer.parseInt(currTextLabelID)));
            String font = netModel.getAttribute(HR.HR_TextLabel_id_Font(Integer.parseInt(currTextLabelID)));
            String foregroundColor = netModel.getAttribute(HR.HR_TextLabel_id_Text_Color(Integer.parseInt(currTextLabelID)));
            String backgroundColor = netModel.getAttribute(HR.HR_TextLabel_id_Background_Color(Integer.parseInt(currTextLabelID)));

            //Check textlabel data  
            boolean textDataExists = (pos != null && size != null) ? true : false;
            if (!textDataExists) {
                // Text label data missing, dont create text label
                continue;
                }
            
            //Check size and position attributes, if any is defective don't create the textlabel
            int width = -1, height = -1, x = 0, y = 0;
            // Both values must be "a,b" pairs. Input with fewer than two comma-separated parts
            // throws, and the catch below then empties the whole result.
            String[] sizes = size.split(",");
            String[] pos_xy = pos.split(",");
            
            boolean correctSize = false;
            boolean correctPos = false;
            if (GarverenGUIUtils.isStringInt(sizes[0]) && GarverenGUIUtils.isStringInt(sizes[1])) {
                correctSize = true;
            }
            
            if( (GarverenGUIUtils.isStringInt(pos_xy[0]) && GarverenGUIUtils.isStringInt(pos_xy[1])) ||
                    GarverenGUIUtils.isStringDouble(pos_xy[0]) && 
                    GarverenGUIUtils.isStringDouble(pos_xy[1]) ) {
                correctPos = true;
            }
              
            if (correctSize) {
                width = Integer.parseInt(sizes[0]);
                height = Integer.parseInt(sizes[1]);
            }

            if (correctPos) {
                x = (int) Math.round(Double.parseDouble(pos_xy[0]));
                y = (int) Math.round(Double.parseDouble(pos_xy[1]));
            }

            if ( correctSize && correctPos ) {
            list.add(GarverenTextLabelUtils.createNewTextLabel(netModel, Integer.parseInt(currTextLabelID), font, 
                                                        foregroundColor, backgroundColor, x, y, width, height, 
                                                        netPanel, description));
            }
          }
        }
      }

    }
    catch (Exception e)
    {
      d.log(e);
      // Any exception discards the labels already built, so the result is either every valid label
      // or none.
      list.clear(); //TextLabel data is malformed, so no textlabels are drawn.
    }

    return list;
  }


  /**
   * Helper method for <code>fetchTextLabels(NetworkModel netModel, NetworkPanel netPanel)</code> to get a new 
   * TextLabel-object with necessary information.
   * 
   * @param netModel network model of the node (used to store some attributes).
   * @param textLabID ID (identifier number of text label).
   * @param fontStr Font of the text label described as a String.
   * @param textColorStr Color of the text described as a String.
   * @param bgColorStr Background color described as a String.
   * @param posX Position in x-coordinate of the text label.
   * @param posY Position in y-coordinate of the text label.
   * @param width Width of the text label.
   * @param height Height of the text label.
   * @param netPanel NetworkPanel to place the label.
   * @param description The text of the label.
   * @return TextLabel constructed from data given.
   * 
   */
  private static TextLabel createNewTextLabel(NetworkModel netModel, int textLabID, String fontStr, String textColorStr, String bgColorStr,
      int posX, int posY, int width, int height, NetworkPanel netPanel, String description)
  {
    //Reading before calling constructor; colors fall back to the JLabel defaults if they can't be decoded.
    Font font = Font.decode(fontStr);
    // Both colours start from a plain JLabel's defaults. If the foreground decodes but the
    // background fails, the decoded foreground is kept and only the background stays at the
    // default.
    Color foreground = new JLabel().getForeground();
    Color background = new JLabel().getBackground();
    try
    {
      foreground = Color.decode(textColorStr);
      background = Color.decode(bgColorStr);
    }
    catch (Exception e)
    {
      d.log(e.getMessage());
    }

    TextLabel tL = new TextLabel (netModel, textLabID, font, foreground, background, posX, posY, width, height, netPanel);
    tL.setText(description);
    return tL;
  }
  
  /**
   * Method to find max textlabel ID from NetworkModels attributes
   * @param cls
   * @return max id  if ok, else 0
   */
  public static int getMaxTextLabelIDForClass(NetworkModel cls)
  {
    if (cls == null)
    {
      // Null is rejected before the try, so this exception reaches the caller instead of being
      // logged.
      throw new IllegalArgumentException("The parameter cls was: " + cls );
    }
    int maxId = 0;
    try
    {
      String txtLabelIDs = cls.getAttribute(HR.HR_TextLabel_IDs());
      // No ids, or an empty id string, gives 0.
      if (txtLabelIDs == null || txtLabelIDs.isEmpty()) return maxId;
      String[] ids = txtLabelIDs.split(",");
      for (String id : ids)
      {
        //Find max ID number
        String trimmedId = id.trim();
        if (GarverenGUIUtils.isStringInt(trimmedId) && Integer.parseInt(trimmedId) > maxId)
        {
          maxId = Integer.parseInt(trimmedId);
        }
      }

    }
    catch (Exception e)
    {
      d.log(e);
    }

    return maxId;
  }

  /**
   * Help method to fetch the TextLabels based on the HomeClass of the selected network panel.
   *   <ul>
   *   <li>not null: calls {@link #getTextLabelsForOOBN getTextLabelsForOOBN} with the HomeClass
   *   <li>null: calls {@link #getTextLabelsForNET getTextLabelsForNET}
   *   </ul>
   *
   * @param networkPanel the <code>NetworkPanel</code> to get <code>TextLabel</code>s for.
   */
  public static List<TextLabel> getTextLabelAttributes(NetworkPanel networkPanel)
  {
    if (networkPanel == null)
    {
      throw new IllegalArgumentException("The NetworkPanel has to be defined, panel was: " + networkPanel);
    }
    List<TextLabel> textLabels = new ArrayList<>();
    try
    {
      // The home class is taken from the selected network frame, not from networkPanel. The panel
      // argument is only where the labels are placed.
      COM.garveren.HAPI.Class homeClass = Garveren.mainFrame.getSelectedNetworkFrame().networkPanel.getHomeClass();
      if (homeClass != null)
      {
        textLabels = getTextLabelsForOOBN(homeClass, networkPanel);
      }
      else
      {
        textLabels = getTextLabelsForNET(networkPanel);
      }
    }
    catch (Exception e)
    {
      d.log(e);
    }
    return textLabels;
  }

  /**
   * Method to fetch all TextLabels from every class for a given object oriented bayesian network model
   * @param clazz if null return empty list
   * @return list of the TextLabels of all classes of the OO model
   */
  private static List<TextLabel> getTextLabelsForOOBN(COM.garveren.HAPI.Class clazz, NetworkPanel networkPanel) throws Exception
  {
    List<TextLabel> list = new ArrayList<>();  // Initialize new list of TextLabels for this model
    if (clazz == null || networkPanel == null) return list;

    // Labels are collected from every resolved class, so the result mixes labels from all classes
    // in the model.
    ClassList allClasses = GarverenGUIUtils.resolveAllClasses(clazz);

    if (allClasses.isEmpty()) return list;

    // For all classes in the model, read the attributes for each class.
    for (COM.garveren.HAPI.Class currentClass : allClasses)
    {
      list.addAll(getTextLabelsForClass(currentClass, networkPanel));
    }
    return list;
  }
  
  /**
   * Help method to fetch the TextLabels based on the HomeClass of the selected network panel.
      <ul>
      <li>not null: calls {@link #getTextLabelsForOOBNNonRecursive getTextLabelsForOOBNNonRecursive} with the HomeClass
      <li>null: calls {@link #getTextLabelsForNET getTextLabelsForNET}
   </ul>
   *
   * @param networkPanel the <code>NetworkPanel</code> to get <code>TextLabel</code>s for.
   */
  public static List<TextLabel> getTextLabelAttributesAfterAdd(NetworkPanel networkPanel)
  {
    if (networkPanel == null)
    {
      throw new IllegalArgumentException("The NetworkPanel has to be defined, panel was: " + networkPanel);
    }
    List<TextLabel> cigTextLabels = new ArrayList<>();
    try
    {
      COM.garveren.HAPI.Class homeClass = Garveren.mainFrame.getSelectedNetworkFrame().networkPanel.getHomeClass();
      if (homeClass != null)
      {
        cigTextLabels = getTextLabelsForOOBNNonRecursive(homeClass, networkPanel);
      }
      else
      {
        cigTextLabels = getTextLabelsForNET(networkPanel);
      }
    }
    catch (Exception e)
    {
      d.log(e);
    }
    
    return cigTextLabels;
  }
  
  /**
   * Method to fetch all TextLabels from main class only from OOBN
   * @param clazz if null return empty list
   * @return list of TextLabels from main class of OO model.
   */
  private static List<TextLabel> getTextLabelsForOOBNNonRecursive(COM.garveren.HAPI.Class clazz, NetworkPanel networkPanel) throws Exception
  {
    List<TextLabel> list = new ArrayList<>();  // Initialize new list of TextLabels for this model
    if (clazz == null || networkPanel == null) return list;

    ClassList all = GarverenGUIUtils.resolveAllClasses(clazz);
    if (all.isEmpty()) return list;
    
    // Use the first class (main class)
    list.addAll(getTextLabelsForClass(all.get(0), networkPanel));
    return list;
  }

  /**
   * Use the class' attributes to retrieve all textLabels that belong to the OOBN class 
   * @param currentClass
   * @param networkPanel
   * @return one or more textLabel based on the ones defined in the attributes, else empty list.
   */
  private static List<TextLabel> getTextLabelsForClass(COM.garveren.HAPI.Class currentClass, NetworkPanel networkPanel)
  {
    if (currentClass == null || networkPanel == null) return new ArrayList<>();
    List<TextLabel> list = new ArrayList<>();
    try
    {
      //get text_label id's of the form 1,2,3 etc.
      String textLabelIDString = currentClass.getAttribute(HR.HR_TextLabel_IDs()); 
      // A class with no id attribute yields an empty list, not an error.
      if(textLabelIDString == null) return new ArrayList<>();
      
      //Look for text_label attributes for each id
      String[] textLabIDStrings = textLabelIDString.split(",");
      for (String currTextLabelID : textLabIDStrings)
      {
        if(GarverenGUIUtils.isStringInt(currTextLabelID))
        {
          try
          {
            TextLabel txt = getTextLabelAttributesHelper(currTextLabelID, currentClass, networkPanel);
            if (txt != null) list.add(txt);
          }            
          catch (Exception e)
          {
            d.log(e);
            // One bad label is logged and skipped, and the remaining ids are still read.
            continue; //continue to list other textLabels
          }
        }
      }      
    }
    catch (Exception e)
    {
      d.log(e);
      return new ArrayList<>();
    }
    
    return list;
  }

  /**
   * Method to fetch all TextLabels from main class only from NET
   * @param networkPanel
   * @return list of TextLabels from the Net file with correct attributes
   */
  private static List<TextLabel> getTextLabelsForNET(NetworkPanel networkPanel) throws Exception
  {
    List<TextLabel> list = new ArrayList<>();  // Initialize new list of TextLabels for this model
    // The model is read from the selected network frame, not from networkPanel.
    NetworkModel netModel = Garveren.mainFrame.getSelectedNetworkFrame().networkPanel.getHome();
    if (networkPanel == null || netModel == null) return list;      
    
    //get text_label id's of the form 1,2,3 etc.
    String textLabelIDString = netModel.getAttribute(HR.HR_TextLabel_IDs()); 
    
    if (textLabelIDString != null)
    {
      //Look for text_label attributes for each id
      String[] textLabIDStrings = textLabelIDString.split(",");
      for (String currTextLabelID : textLabIDStrings)
      {
        if(GarverenGUIUtils.isStringInt(currTextLabelID))
        {
          try
          {
            TextLabel txt = getTextLabelAttributesHelper(currTextLabelID, netModel, networkPanel);
            if (txt != null) 
            {
              list.add(txt);
            }
          }            
          catch (Exception e)
          {
            d.log(e);
            continue; //continue to list other text labels
          }
        }
      }
    }
    return list;
  }
  
  /**
   * Fetches attributes and constructs a TextLabel of given textLabelID from given NetworkModel.
   * 
   * @param textLabelID the id of the textLabel
   * @param clazz the NetworkModel to load attributes from
   * @param networkPanel the network to add the TextLabel to
   * @return returns a TextLabel to be added to screen
   * @throws Exception if a required attribute is missing
   */
  private static TextLabel getTextLabelAttributesHelper(String textLabelID, NetworkModel clazz, NetworkPanel networkPanel) throws Exception
  {
    if (textLabelID == null || textLabelID.isEmpty()) throw new IllegalArgumentException ("textLabelID was: " + textLabelID);
    if (clazz == null) throw new IllegalArgumentException ("NetworkModel was: " + clazz);
    if (networkPanel == null) throw new IllegalArgumentException("NetworkPanel was: "+ networkPanel);
    String description = clazz.getAttribute(HR.HR_TextLabel_id_Description(Integer.parseInt(textLabelID)));
    String textLabPosString = clazz.getAttribute(HR.HR_TextLabel_id_Position(Integer.parseInt(textLabelID)));
    String textLabSizeString = clazz.getAttribute(HR.HR_TextLabel_id_Size(Integer.parseInt(textLabelID)));
    String fontString = clazz.getAttribute(HR.HR_TextLabel_id_Font(Integer.parseInt(textLabelID)));
    String foregroundString = clazz.getAttribute(HR.HR_TextLabel_id_Text_Color(Integer.parseInt(textLabelID)));
    String backgroundString = clazz.getAttribute(HR.HR_TextLabel_id_Background_Color(Integer.parseInt(textLabelID)));

    //Construct new TextLabel based on attributes.
    //A TextLabel is only made if size, position, description and font exist
    boolean attributesExist = (textLabSizeString != null &&
        textLabPosString != null &&
        description != null &&
        fontString != null);

    // The colours are not checked here. createTextLabel decodes them without a fallback, so a
    // missing or undecodable colour throws and the caller skips this label.
    if (attributesExist)
    {
      return createTextLabel(textLabSizeString, fontString, foregroundString, backgroundString, 
              textLabPosString, description, textLabelID, networkPanel);
    }
    
    throw new Exception("A textlabel attribute wasn't found");
  }

  /**
   * Helper method to create a TextLabel from a given set of attributes given as parameters.
   * @param size (Rectangle) Size of TextLabel.
   * @param font (Font.decode()) String, font of the TextLabel.
   * @param foregroundColor (Color) String, color of TextLabel text.
   * @param backgroundColor (Color) String, background color of TextLabel.
   * @param location (Point) String, location on screen as a point in x,y coordinates.
   * @param text (String) String, description of TextLabel.
   * @param textLabelID (int) Identifier number of TextLabel ie. 1,2,3...
   * @param networkPanel NetworkPanel the TextLabel belongs to.
   * @return the created TextLabel
   */
  private static TextLabel createTextLabel(String size, String font, String foregroundColor, 
          String backgroundColor, String location, String text, String textLabelID, NetworkPanel networkPanel)
  {
    // The helper returns true when any required input is null or blank, so true here means the
    // input is rejected.
    if (preconditionsCreateTextLabelFullfilled(size, location, text, textLabelID, networkPanel))
    {
      throw new IllegalArgumentException("NetworkPanel was: " + networkPanel);
    }
    Font fontRead = Font.decode(font);
    Color foregroundColorRead = Color.decode(foregroundColor);
    Color backgroundColorRead = Color.decode(backgroundColor);
    
    String[] loc_xy = location.split(",");
    // Used when the stored location is not a pair of integers. The label is then placed at 30,30.
    double xLoc = 30;
    double yLoc = 30;
    
    if( GarverenGUIUtils.isStringInt(loc_xy[0]) && GarverenGUIUtils.isStringInt(loc_xy[1])) {
        xLoc = Integer.parseInt(loc_xy[0]);
        yLoc = Integer.parseInt(loc_xy[1]);
    }

    TextLabel textLabel = new TextLabel(networkPanel.getHome(), Integer.parseInt(textLabelID), 
            fontRead, xLoc, yLoc, foregroundColorRead, backgroundColorRead, networkPanel);
    
    textLabel.setText(text);
    
    String[] xy = size.split(",");
    // The size is applied only when both parts are integers. Otherwise the constructor's size is
    // kept.
    if(GarverenGUIUtils.isStringInt(xy[0]) && GarverenGUIUtils.isStringInt(xy[1])) {
        textLabel.setSize(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
    }
    
    return textLabel;
  }

  private static boolean preconditionsCreateTextLabelFullfilled(String size, String location, String description,
      String textLabelID, NetworkPanel networkPanel)
  {
    return networkPanel == null || isStringUndefinedOrEmpty(size) || isStringUndefinedOrEmpty(location)
        || isStringUndefinedOrEmpty(description) || isStringUndefinedOrEmpty(textLabelID);
  }

  private static boolean isStringUndefinedOrEmpty(String string)
  {
    // A string of only whitespace counts as empty.
    return string == null || string.trim().isEmpty();
  }
  
  /**
   * Removes textLabel attributes from the home network model and adds new attributes based on the given text labels.
   * 
   * @param netPanel panel whose home network model gets the attributes and whose text labels are disposed.
   * @param listOfTextLables text Labels to add.
   * @return true if succeeds to remove old attributes and/or write new ones. False if fails, if the home network model is null, and if listOfTextLables is null or empty
   */
  public static boolean addTextLabelsToNet(NetworkPanel netPanel, List<TextLabel> listOfTextLables)
  {
    if (listOfTextLables == null || listOfTextLables.isEmpty()) return false;

    try
    {
      // A null netPanel throws here and is caught, giving false.
      NetworkModel net = netPanel.getHome(); 
      if (net == null) return false;

      // Old attributes are removed and the panel's labels are disposed before the new set is
      // written. The new attributes are written only if both steps report success.
      boolean removeAttributesFlag = removeTextLabelAttributes(net);
      // This clears netPanel.getTextLabels() in place. If the caller passed that same list, it is
      // empty by the time attributes are written.
      boolean deletedTextLabels = removeAndDisposeTextLabels(netPanel.getTextLabels());

      if (removeAttributesFlag && deletedTextLabels)
      {
        String textLabelIDString = addTextLabelAttributesToFile(net, listOfTextLables);
        if (textLabelIDString.length() != 0)
        {
          // Three labels give "1,2,3,", which is trimmed to "1,2,3".
          String finalString = textLabelIDString.substring(0, textLabelIDString.length() - 1);  // Remove last comma
          net.setAttribute(HR.HR_TextLabel_IDs(), finalString);
        }
      }
    }
    catch (Exception e)
    {
      d.log(e);
      return false;
    }
    return true;
  }

  /**
   * Removes the textLabel IDs attribute and all textLabel size, position and description attributes,
   * found by keys containing "HR_TextLabel_" and "_Size", "_Position" or "_Description".
   *
   * @param net NetworkModel to remove attributes from
   * @return true if succeeds to remove everything, false if fails or if net is null.
   */
  public static boolean removeTextLabelAttributes(NetworkModel net)
  {
    if (net == null) return false;
    
    try
    {
      // The id list is cleared first, so readers find no labels even if a later removal fails.
      net.setAttribute(HR.HR_TextLabel_IDs(), null);

      // Run through all attributes to find textLabel attributes.
      for (Attribute at : net.getAttributes())
      {
        String attribName = at.getKey();
        // Font and colour keys are not matched. They remain until overwritten by ids that are
        // written again.
        if (attribName.contains("HR_TextLabel_") && attribName.contains("_Size"))
        {
          net.setAttribute(attribName, null);
        }
        else if (attribName.contains("HR_TextLabel_") && attribName.contains("_Position"))
        {
          net.setAttribute(attribName, null);
        }
        else if (attribName.contains("HR_TextLabel_") && attribName.contains("_Description"))
        {
          net.setAttribute(attribName, null);
        }
      }
    }
    catch (Exception e)
    {
      d.log(e);
      return false;
    }
    
    return true;
  }
  
  /**
   * Adds the description, position, size, font and colors for each given TextLabel to given NetworkModel's attributes,
   * numbering the labels from 1.
   * 
   * @param net NetworkModel used in current network, used to add attributes.
   * @param tli List of text labels to add attributes for 
   * @return textLabelIDString the ids of the added labels, each followed by a comma. 
   * @throws Exception if setting an attribute fails.
   */
  public static String addTextLabelAttributesToFile(NetworkModel net, List<TextLabel> tli) throws Exception
  {
    // A null list throws here, and an empty list writes nothing.
    if (net == null || tli.isEmpty()) return "";
    // Ids are renumbered 1..n in list order, regardless of each label's getId(), so ids stored
    // before this call no longer match.
    int i = 1;
    String textLabelIDString = "";
    for (TextLabel textlabel : tli)
    {
        String size = textlabel.getSize().width + "," + textlabel.getSize().height;
        String position = textlabel.getLocation().x + "," + textlabel.getLocation().y;
        // The stored text is editModeDescription, which keeps the {name:index} placeholders, not
        // the text area content.
        String textLabelDescription = textlabel.editModeDescription;
        String textLabelFont = textlabel.returnFontString();
        String foregroundString = textlabel.getColorCodeFromColor(textlabel.foregroundColor);
        String backgroundString = textlabel.getColorCodeFromColor(textlabel.backgroundColor);
        
        // Save data as new attributes
        net.setAttribute(HR.HR_TextLabel_id_Description(i), textLabelDescription);
        net.setAttribute(HR.HR_TextLabel_id_Position(i), position);
        net.setAttribute(HR.HR_TextLabel_id_Size(i), size);
        net.setAttribute(HR.HR_TextLabel_id_Font(i), textLabelFont);
        net.setAttribute(HR.HR_TextLabel_id_Text_Color(i), foregroundString);
        net.setAttribute(HR.HR_TextLabel_id_Background_Color(i), backgroundString);

        textLabelIDString += i + ",";
        i++;
    }

    return textLabelIDString;
  }
  
  /**
   * Method that remove a selected <code>TextLabel</code>'s attribute from a Class by searching for it's ID in the attribute 
   * <code>textLabelIDs</code>. If found this ID number is no longer added to a new string which will replace old String of IDs.
   * @param netModel The NetworkModel to remove the attributes from.
   * @param selectedText The selected TextLabel to be removed.
   * @return True if succeeded to remove all attributes of given TextLabel ID, false if fails.
   */
  public static boolean removeTextLabelFromClassFile(NetworkModel netModel, TextLabel selectedText) {
    
    if (netModel == null) return false;
    
    try
    {
      List<Integer> idsToSave = new ArrayList<>();
      List<Integer> idsToDel = new ArrayList<>();
      
      String textLabelIDString = netModel.getAttribute(HR.HR_TextLabel_IDs());
      if (textLabelIDString == null || textLabelIDString.isEmpty()) return false;

      String[] textLabIDStrings = textLabelIDString.split(",");
      for (String currTextLabelID : textLabIDStrings)
      {
        if(GarverenGUIUtils.isStringInt(currTextLabelID))
        {
          // The selected id is dropped and every other integer id is kept in order. Non-integer
          // entries are dropped from the rewritten string.
          if (selectedText.getId() != Integer.parseInt(currTextLabelID)) {
            idsToSave.add(Integer.parseInt(currTextLabelID));
          } 
          else if (selectedText.getId() == Integer.parseInt(currTextLabelID)){
            idsToDel.add(selectedText.getId());
          }
        }
      }
      
      String idString = createNewIDsString(idsToSave);
      // The id list is rewritten even when the selected id was absent, and true is still returned.
      // If no ids remain, an empty string is stored.
      netModel.setAttribute(HR.HR_TextLabel_IDs(), idString);
      
      // All six attributes are cleared here, including font and colours, unlike
      // removeTextLabelAttributes.
      for (int currentID : idsToDel){
          netModel.setAttribute(HR.HR_TextLabel_id_Description(currentID), null);
          netModel.setAttribute(HR.HR_TextLabel_id_Position(currentID), null);
          netModel.setAttribute(HR.HR_TextLabel_id_Size(currentID), null);
          netModel.setAttribute(HR.HR_TextLabel_id_Font(currentID), null);
          netModel.setAttribute(HR.HR_TextLabel_id_Text_Color(currentID), null);
          netModel.setAttribute(HR.HR_TextLabel_id_Background_Color(currentID), null);
      } 
    }
    catch (Exception e)
    {
      d.log(e);
      return false;
    }
    return true;
  }
  
  /**
   * Joins the ids with commas. For example, [2, 5] gives "2,5" and an empty list gives "".
   */
  private static String createNewIDsString(List<Integer> newIDs) {
      String newTextLabelIDString = "";
      for (int currentID : newIDs)
      {
        newTextLabelIDString += currentID + ",";
      }
      if (!newTextLabelIDString.isEmpty())
      {
        newTextLabelIDString = newTextLabelIDString.substring(0, newTextLabelIDString.length() - 1);
      }
      return newTextLabelIDString;
  }
}
