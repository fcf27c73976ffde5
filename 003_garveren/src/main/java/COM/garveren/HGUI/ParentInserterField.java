/*
 * Text field for editing an expression, with a popup menu of parent nodes. Each parent gets a
 * submenu whose first entry inserts the node name. A discrete node also gets one entry per state,
 * inserting a state label or an interval condition at the current selection. The menu is built
 * once in the constructor from the parent list, and PopupListener shows it on the popup-trigger
 * mouse event. The tooltip is wrapped with <br> when wider than the screen and rendered as HTML
 * with ttStart to ttEnd bold in ttSelectionColor, so set the range and color before calling
 * setToolTipText.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ListIterator;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Popup;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentListener;

public class ParentInserterField extends PastingTextField{

  /**
   * Parent nodes offered in the popup; null when the field is built from the column-count
   * constructor alone.
   */
  NodeList parents;
  JPopupMenu popup;
  Popup infoPopup;
  int x;
  DocumentListener listener;
  String info = "Testing the info popup";
  /**
   * Reference to this field, read by PopupListener to check isEnabled before showing the menu.
   */
  ParentInserterField pif;
  PopupListener popupListener;

  JInternalFrame frame;

  //styling the tt
  int ttStart, ttEnd;
  /**
   * HTML color written into the FONT tag around the highlighted tooltip range: either the default
   * name red or a #rrggbb string from setToolTipSelectionColor.
   */
  String ttSelectionColor;

  public ParentInserterField(NodeList parents){
    super();
    this.parents = parents;
    populatePopup();
    pif = this;

    ttStart = 0;
    ttEnd =0;
    ttSelectionColor = "red";
  }   

  
  public ParentInserterField(NodeList parents, String parent){
    super(parent);
    this.parents = parents;
    populatePopup();
    pif = this;

    ttStart = 0;
    ttEnd =0;
    ttSelectionColor = "red";
  }

  /**
   * Builds no popup and adds no mouse listener, so popup stays null and right-clicking shows
   * nothing.
   */
  public ParentInserterField(int cols){
    super(cols);

    parents = null;
    pif = this;

    ttStart = 0;
    ttEnd =0;
    ttSelectionColor = "red";
  }   

  public ParentInserterField(NodeList parents, int cols){
    super(cols);
    this.parents = parents;
    populatePopup();
    pif = this;

    ttStart = 0;
    ttEnd =0;
    ttSelectionColor = "red";
  } 


  public ParentInserterField(NodeList parents, String parent, int cols){
    super(parent, cols);
    this.parents = parents;
    populatePopup();
    pif = this;

    ttStart = 0;
    ttEnd =0;
    ttSelectionColor = "red";
  }


  /**
   * Creates the menu and registers the mouse listener that shows it; each constructor taking a
   * parent list calls this once.
   */
  private void populatePopup(){
   
    popup = new JPopupMenu();

    if(parents != null && parents.size() > 0){

      try{
        ListIterator pit = parents.listIterator();
        while(pit.hasNext()){
          Node n = (Node)pit.next();


          // The node's own entry is displayed by its title and inserts the plain node name.
          PopupObject nodePopup = new PopupObject(n);
          JMenu menu = new JMenu(nodePopup.toString());

          //tooltip part for parent list
          String type = getType(n);
          JMenuItem item = new JMenuItem(nodePopup.toString());
          item.addActionListener(new InsertListener(nodePopup));

          // Non-discrete nodes get an empty string from getType and so get no tooltip.
          if(type.length() > 0){
            menu.setToolTipText(type);
            item.setToolTipText(type);
          }
          menu.add(item);

          //if discrete - get available values
          if(n instanceof DiscreteNode){
            // States run from 0 to getNumberOfStates minus 1; PopupObject.initialize derives each
            // entry's inserted text from the node type.
            int states = ((DiscreteNode)n).getNumberOfStates();
            for(int s=0;s<states;s++){
              PopupObject p = new PopupObject((DiscreteNode)n, s);
              item = new JMenuItem(p.toString());
              item.addActionListener(new InsertListener(p));
              menu.add(item);
            }
          }

          // The submenu is added only after all its items are built, so a failure while reading
          // states drops this node's submenu. The ExceptionGarveren also ends the loop, so later
          // parents are skipped while earlier submenus stay.
          popup.add(menu);
        }
      }catch(ExceptionGarveren eh){
        //don't add anything..
      }

    }else{
      // With no parents the menu holds one message entry with no action listener, so choosing it
      // inserts nothing.
      JMenuItem item = new JMenuItem(GarverenGUIConstants.get("EBW_Msg_No_Parents"));
      popup.add(item);
    }
    
    popupListener = new PopupListener();
    addMouseListener(popupListener);
  }

  /**
   * PopupListener nested class
   * handles the pop up menu
   * 
   */
  public class PopupListener extends MouseAdapter{
    public void mousePressed(MouseEvent e) {
      showPopup(e);
    }
    public void mouseReleased(MouseEvent e) {
      showPopup(e);
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Called on both press and release because platforms differ in which of the two reports
     * isPopupTrigger; the menu shows only when it exists and the field is enabled.
     */
    public void showPopup(MouseEvent e) {

      if (popup!=null && 
          (e.isPopupTrigger() || e.paramString().indexOf("mods=4")==0) &&
          pif.isEnabled()) {
        
        popup.show(e.getComponent(), e.getX(), e.getY());
        x = e.getX();
      }
    }
  }

  /**
   * InsertListener action class
   * handles message from pop up menu
   * replaces the current selection with the value of the selected item
   */
  class InsertListener implements ActionListener{
    
    PopupObject obj;

    public InsertListener(PopupObject obj){
      this.obj = obj;
    }

    public void actionPerformed(ActionEvent e) {
      // Overwrites the selected text with the entry's value, or inserts it at the caret when
      // nothing is selected; an empty value just deletes the selection.
      replaceSelection(obj.getValue());
    }
  }


  /**
   * add DocumentListener to be notified of changes to the expression
   * @param l A DocumentListener implementation
   */
  public void addExpressionListener(DocumentListener l){
    // Only stores the listener; a later call replaces the earlier one.
    listener = l;
  }

  /***
   * Returns a short description of the node type 
   *
   * @param n a node
   * @return a description of the node type
   */
  private String getType(Node n){

    // Checks run in the order boolean, numbered, interval, and any other discrete node counts as
    // labelled; non-discrete nodes return the empty string.
    String type = "";

    if (n instanceof DiscreteNode) {
      if (n instanceof BooleanDCNode || n instanceof BooleanDDNode)    type = GarverenGUIConstants.get("NODE_PROPERTIES_boolean"); 
      else{ 
        if (n instanceof NumberedDCNode || n instanceof NumberedDDNode) type = GarverenGUIConstants.get("NODE_PROPERTIES_numbered");
        else{
          if (n instanceof IntervalDCNode || n instanceof IntervalDDNode) type = GarverenGUIConstants.get("NODE_PROPERTIES_interval");
          else type = GarverenGUIConstants.get("NODE_PROPERTIES_labelled");
        }
      }
    }
    return type;
  }
  

  /**
   * set the selection of the tooltip
   */
  public void setToolTipSelection(int start, int end){
    // Offsets are not checked here; the range is validated only when the tooltip text is set.
    ttStart = start;
    ttEnd = end;
  }

  /**
   * set the color of the string
   */
  public void setToolTipSelectionColor(Color c){

    // convert to HEX
    String red = java.lang.Integer.toHexString(c.getRed());
    String green = java.lang.Integer.toHexString(c.getGreen());
    String blue = java.lang.Integer.toHexString(c.getBlue());

    //padd with a 0 if neaded
    if(red.length()==1) red = "0"+red;
    if(green.length()==1) green = "0"+green;
    if(blue.length()==1) blue = "0"+blue;

    // Each channel becomes two lowercase hex digits, so Color(255, 8, 0) gives ff, 08 and 00, and
    // the result is #ff0800.
    ttSelectionColor = "#"+red+green+blue;
  }

  /**
   * return the start of the tt highlighting
   */
  public int getToolTipSelectionStart(){
    return ttStart;
  }
  
  /**
   * return the end of the tt highlighting
   */
  public int getToolTipSelectionEnd(){
    return ttEnd;
  }


  /**
   * indicate if there is a tooltip highlighting
   */
  public boolean hasToolTipSelection(){
    // True only for a non-empty range inside the field's own current text, for example 2 to 5 when
    // the text has at least 5 characters.
    if(ttStart < ttEnd && ttStart >=0 && ttEnd <= getText().length()) return true;
    else return false;
  }

  /**
   * overrides setToolTipText - handles newlines in the tooltip string + the selection setting
   */
  public void setToolTipText(String text){

    // Stays empty unless wrapping happens, which tells the code at the end to use the original
    // text.
    String tt = "";

    FontMetrics fm = getFontMetrics(getFont());
    // Wrapping depends on the width of the tooltip text. The tooltip is broken into lines only
    // when that text is wider than the screen.
    int width = (text != null) ? fm.stringWidth(text) : 0;

    int canvasWidth = Toolkit.getDefaultToolkit().getScreenSize().width;

    int ttS = ttStart;
    int ttE = ttEnd;

    if(width>canvasWidth && text!=null && text.length()>0){

      char[] chars =  text.toCharArray();
      int charWidth = 0;
      String test = "";
      String nl = "<br>";


      int nlLen = nl.length();
      for(int i=0;i<chars.length;i++){
        charWidth++;

        tt += chars[i];

        test+=chars[i];
        // A break is added once the current line comes within 20 pixels of the screen width; the
        // running line then restarts empty.
        if(fm.stringWidth(test) >= (canvasWidth-20)){
          if(hasToolTipSelection()){
            // Each <br> shifts later offsets by its four characters. With ttStart 10, ttEnd 15 and
            // a break after character 5, the range becomes 14 to 19. A break after character 12
            // moves only the end, to 19. The index i counts positions in the original text, so
            // comparing it with the unshifted ttStart and ttEnd stays correct after earlier
            // breaks.
            if(ttStart > i){ 
              ttS += nlLen; 
              ttE += nlLen;
            }else if(ttEnd > i){
              ttE += nlLen;
            }
          }
          tt+=nl;
          test = "";
        }
      }
    }

    // The shared ToolTipManager is global, so this maximum dismiss delay applies to every tooltip
    // in the application.
    ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
    if(tt.length()==0) tt = text;
    super.setToolTipText(formatText(tt, ttS, ttE));
  }

  private String formatText(String txt, int s, int e){

    //create the HTML - the selected part is shown bold in the selection color
    
    try{
      // With the default range 0 to 0, pre and middle are empty and the whole text lands in post.
      // Offsets out of range, or a start after the end, make substring throw, and the catch
      // returns the text without highlighting.
      String pre = txt.substring(0,s);
      String middle = txt.substring(s, e);
      String post = txt.substring(e, txt.length());
      
      return "<HTML><BODY><DIV  TEXT-JUSTIFICATION: JUSTIFY;>"+pre+"<B><FONT COLOR=\""+ttSelectionColor+"\">"+middle+"</FONT></B>"+post+"</DIV></BODY></HTML>";
    }catch(Exception ex){
      return "<html><body><div text-justification: justify;>"+txt+"</div></body></html>";
    }
  }


  /**
   * Nested class to be able to set a variable name for the property
   */
  class PopupObject{
    /**
     * Text shown in the menu and text inserted into the field; both stay empty when the lookups in
     * a constructor throw.
     */
    String display = "";
    String value = "";

    public PopupObject(String display, String value){
      this.display = display;
      this.value = value;
    }   

    public PopupObject(Node n){
      try{
        display = GarverenGUIUtils.getNodeTitle(n, 2);
        value = n.getName();
      }catch(Exception ex){}
    }

    public PopupObject(DiscreteNode n, int state){	
      initialize(n, state);
    }

    /**
     * Boolean and numbered states insert their label as is, interval states insert a comparison
     * built from the state's bounds, and other discrete states insert the label in double quotes.
     * An exception keeps whatever had been set before it.
     */
    public void initialize(DiscreteNode n, int state){
      //set the value based upon the node type and state number
    			
      //some strings
      String and = "and";
      String left = "(";
      String right = ")";
      String comma = ",";
      String lt = "<";
      String gt = ">";
    				

      try{
        if(n instanceof BooleanDCNode || n instanceof BooleanDDNode ||
           n instanceof NumberedDCNode || n instanceof NumberedDDNode){
          display = GarverenGUIUtils.getNodeStateLabel(n, state);
          value = display;
        }else{
          if(n instanceof IntervalDDNode){
            display = GarverenGUIUtils.getNodeStateLabel(n, state);
            // retrieve the interval
            String min = GarverenGUIUtils.printDouble(((IntervalDDNode)n).getStateValue(state));
            // State s lies between the bounds at index s and s plus 1, so state 0 uses values 0
            // and 1.
            String max = GarverenGUIUtils.printDouble(((IntervalDDNode)n).getStateValue(state+1));
                
            // For node X with printed bounds 0 and 5 the value is and(X > 0, X < 5). An infinite
            // lower bound gives X < 5, an infinite upper bound gives X > 0, and both give an empty
            // value.
            if(isInfinity(min) && isInfinity(max)) value = "";
            if(isInfinity(min) && !isInfinity(max)) value = n.getName() + " " + lt +" " + max;
            if(!isInfinity(min) && isInfinity(max)) value = n.getName() + " " + gt +" " + min;
            if(!isInfinity(min) && !isInfinity(max)) value = and+left+n.getName()+ " " + gt + " " + min + comma+" "+n.getName()+ " " + lt+" "+max + right;
          }else{
            if(n instanceof IntervalDCNode){
              display = GarverenGUIUtils.getNodeStateLabel(n, state);
              String min = GarverenGUIUtils.printDouble(((IntervalDCNode)n).getStateValue(state));
              String max = GarverenGUIUtils.printDouble(((IntervalDCNode)n).getStateValue(state+1));
              if(isInfinity(min) && isInfinity(max)) value = "";
              if(isInfinity(min) && !isInfinity(max)) value = n.getName() + " " + lt +" " + max;
              if(!isInfinity(min) && isInfinity(max)) value = n.getName() + " " + gt +" " + min;
              if(!isInfinity(min) && !isInfinity(max)) value = and+left+n.getName()+ " " + gt + " " + min + comma+" "+n.getName()+ " " + lt+" "+max + right;
            }else{
              display = GarverenGUIUtils.getNodeStateLabel(n, state);
              // Labelled states are inserted as a quoted string, so a state labelled low inserts
              // "low".
              value = "\""+display+"\"";
            }
          }
        }
      }catch(Exception ex){}
    }
    
    public String toString(){
      return display;
    }

    public String getValue(){
      return value;
    }
  }

  /**
   * Any string containing inf in any letter case counts, so both Infinity and -inf are treated as
   * unbounded.
   */
  private boolean isInfinity(String sql){
    String chkStr = "inf".toLowerCase();
    return sql.toLowerCase().indexOf(chkStr) != -1;
  }

}
