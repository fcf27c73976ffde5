/*
 * Builds a text field whose right-click popup offers one submenu per parent node, and choosing an
 * item replaces the field's current selection with the node's name or with an expression for one
 * of its states. populatePopup builds the menu once, from the parents list given to the
 * constructor, and registers the mouse listener that shows it. The constructor that takes only a
 * column count skips this step, so that field never shows a popup. Tooltips are wrapped to screen
 * width with "<br>" and wrapped in HTML that shows the range [ttStart, ttEnd) bold in
 * ttSelectionColor. The range is read when the tip is built, so setToolTipSelection must come
 * before setToolTipText.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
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

public class ParentInserterField extends PastingTextField 
{
    NodeList parents;
    JPopupMenu popup;
    Popup infoPopup;
    /**
     * Horizontal position of the last click that opened the popup, set by showPopup.
     */
    int x;
    DocumentListener listener;
    String info = "Testing the info popup";
    ParentInserterField pif;
    PopupListener popupListener;
    JInternalFrame frame;
    /**
     * Character range of the field text to highlight in the tooltip, end exclusive; 0,0 means no
     * highlight.
     */
    int ttStart, ttEnd;
    /**
     * HTML color string for the highlighted range, either a name or "#rrggbb" from
     * setToolTipSelectionColor.
     */
    String ttSelectionColor;
    
    
    public ParentInserterField(NodeList parents)
    {
        super();
        this.parents = parents;
        populatePopup();
        pif = this;
        ttStart = 0;
        ttEnd = 0;
        ttSelectionColor = "red"; //default selection color
    }
    
    public ParentInserterField(NodeList parents, String text)
    {
        super(text);
        this.parents = parents;
        populatePopup();
        pif = this;
        ttStart = 0;
        ttEnd = 0;
        ttSelectionColor = "red"; //default selection color
    }
    
    /**
     * Leaves parents and popup null, so showPopup's null check keeps any popup from appearing.
     */
    public ParentInserterField(int columns)
    {
        super(columns);
        this.parents = null;
        pif = this;
        ttStart = 0;
        ttEnd = 0;
        ttSelectionColor = "red"; //default selection color
    }
    
    public ParentInserterField(NodeList parents, int columns)
    {
        super(columns);
        this.parents = parents;
        populatePopup();
        pif = this;
        ttStart = 0;
        ttEnd = 0;
        ttSelectionColor = "red"; //default selection color
    }
    
    public ParentInserterField(NodeList parents, String text, int columns)
    {
        super(text, columns);
        this.parents = parents;
        populatePopup();
        pif = this;
        ttStart = 0;
        ttEnd = 0;
        ttSelectionColor = "red"; //default selection color
    }

    /**
     * Each parent gets a JMenu whose first item inserts the node name, followed by one item per
     * state when the node is discrete. An ExceptionGarveren stops the loop quietly, keeping the
     * submenus already added. A null or empty list yields a single message item with no action
     * attached.
     */
    private void populatePopup()
    {
        popup = new JPopupMenu();
        if (parents != null && parents.size() > 0)
        {
            try
            {
                COM.garveren.HAPI.Node node;
                ListIterator iter = parents.listIterator();
                while (iter.hasNext())
                {
                    node = (COM.garveren.HAPI.Node) iter.next();
                    PopupObject po1 = new PopupObject(node);
                    JMenu jm = new JMenu(po1.toString());
                    String infoText = getType(node);
                    JMenuItem jmi = new JMenuItem(po1.toString());
                    jmi.addActionListener(new InsertListener(po1));
                    // getType returns "" for non-discrete nodes, so those menus get no tooltip.
                    if (infoText.length() > 0)
                    {
                        jm.setToolTipText(infoText);
                        jmi.setToolTipText(infoText);
                    }
                    jm.add(jmi);
		    if (node instanceof COM.garveren.HAPI.DiscreteNode)
		    {
			int numberOfStates = ((COM.garveren.HAPI.DiscreteNode) node).getNumberOfStates();
			
			for (int i=0; i < numberOfStates; i++)
			{
			    PopupObject po = new PopupObject((COM.garveren.HAPI.DiscreteNode) node, i);
			    jmi = new JMenuItem(po.toString());
			    jmi.addActionListener(new InsertListener(po));
			    jm.add(jmi);
			}
		    }
		    popup.add(jm);
		}
		
            }
            catch (ExceptionGarveren eh){}
            
        }
	else
	{
	    JMenuItem jmi = new JMenuItem(GarverenGUIConstants.get("EBW_Msg_No_Parents"));
	    popup.add(jmi);
	}
        popupListener = new PopupListener();
        // Every call adds another listener, so this must run only once per field, as each
        // constructor ensures.
        this.addMouseListener(popupListener);
    }
    public class PopupListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e) {showPopup(e);}
        public void mouseReleased(MouseEvent e) {showPopup(e);}
        public void mouseEntered(MouseEvent e)
        {
        }
        public void mouseExited(MouseEvent e)
        {
        }
        
        public void showPopup(MouseEvent e)
        {
            // Popup triggers differ by platform (press on some, release on others), so both
            // handlers check. Events whose paramString starts with "mods=4" are also accepted, and
            // a disabled field never opens the menu.
            if ( popup != null &&
                    (e.isPopupTrigger() || (e.paramString().indexOf("mods=4")==0)) &&
                    isEnabled()
               )
            {
                popup.show(e.getComponent(), e.getX(), e.getY());
                x= e.getX();
            }
        }
    }
    
    class InsertListener implements ActionListener
    {
        PopupObject po;
        
        public InsertListener(PopupObject po)
        {
            this.po = po;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // With no selection, replaceSelection inserts the value at the caret.
            replaceSelection(po.getValue());
        }
    }
    
    public void addExpressionListener(DocumentListener listener)
    {
        this.listener = listener;
    }


    /**
     * Picks a localized type label by the node's concrete class, checking boolean, numbered and
     * interval kinds in that order and falling back to the labelled text for any other discrete
     * node.
     */
    private String getType(COM.garveren.HAPI.Node node) 
    {
	String infoText = "";
	if (node instanceof COM.garveren.HAPI.DiscreteNode)
	{
	    if (node instanceof BooleanDCNode || node instanceof BooleanDDNode)
	    {
		infoText = GarverenGUIConstants.get("NODE_PROPERTIES_boolean");
	    }
	    else if (node instanceof NumberedDCNode || node instanceof NumberedDDNode)
	    {
		infoText = GarverenGUIConstants.get("NODE_PROPERTIES_numbered");
	    }
	    else if (node instanceof IntervalDCNode || node instanceof IntervalDDNode)
	    {
		infoText = GarverenGUIConstants.get("NODE_PROPERTIES_interval");
	    }
	    else
	    {
		infoText = GarverenGUIConstants.get("NODE_PROPERTIES_labelled");
	    }
	}
	return infoText;
    }
    /**
     * Pairs the text shown in the menu (display) with the text inserted into the field (value);
     * both default to "".
     */
    class PopupObject
    {
        String display = "";
        String value="";
        
        public PopupObject(String display, String value)
        {
            this.display = display;
            this.value = value;
        }
        
        public PopupObject(COM.garveren.HAPI.Node node)
        {
            try
            {
                // If either call throws, display and value keep their empty defaults, so the item
                // shows and inserts "".
                display = GarverenGUIUtils.getNodeTitle(node,2);
                value = node.getName();
            }
            catch (Exception ex){}
        }
        
        public PopupObject(COM.garveren.HAPI.DiscreteNode node, int state) 
	{
            initialize(node, state);
        }
	/**
	 * Boolean and numbered nodes insert the state label itself, and other non-interval nodes
	 * insert the label in double quotes. Interval nodes read state values state and state+1 as the
	 * bounds. For node X with bounds 0 and 10 the value is "and(X > 0, X < 10)"; with an infinite
	 * low bound it is "X < 10"; with both bounds infinite it is "".
	 */
	public void initialize(COM.garveren.HAPI.DiscreteNode node, int state)
	{
	    String and = "and";
            String open = "(";
            String subAnd = ",";
            String close = ")";
            String less = "<";
            String greater = ">";
	    
	    try
	    {
		String lowBound;
		String highBound;
		if (node instanceof BooleanDCNode || node instanceof BooleanDDNode || node instanceof NumberedDCNode || node instanceof NumberedDDNode)
		{
		    display = GarverenGUIUtils.getNodeStateLabel((COM.garveren.HAPI.Node) node, state);
		    value = display;
		}
		else if (node instanceof IntervalDDNode)
		{
		    display = GarverenGUIUtils.getNodeStateLabel((COM.garveren.HAPI.Node) node, state);
		    lowBound = GarverenGUIUtils.printDouble(((IntervalDDNode) node).getStateValue(state));
		    highBound = GarverenGUIUtils.printDouble(((IntervalDDNode) node).getStateValue(state + 1));
		    // The four tests cover the four infinite/finite combinations, so exactly one of them
		    // assigns value.
		    if (isInfinity(lowBound) && isInfinity(highBound))
		    {
			value = "";
		    }
		    if (isInfinity(lowBound) && !isInfinity(highBound))
		    {
			value = node.getName() + " "+ less + " " + highBound;
		    }
		    if (!isInfinity(lowBound) && isInfinity(highBound))
		    {
			value = node.getName() + " " + greater + " " + lowBound;
		    }
		    if (!isInfinity(lowBound) && !isInfinity(highBound))
		    {
			value = and + open + node.getName() + " " + greater + " " + lowBound + subAnd + " " + node.getName() +
		    	    " " + less + " " + highBound + close; 
		    }
		}
		else if (node instanceof IntervalDCNode)
		{
		    display = GarverenGUIUtils.getNodeStateLabel((COM.garveren.HAPI.Node) node, state);
		    lowBound = GarverenGUIUtils.printDouble(((IntervalDCNode) node).getStateValue(state));
		    highBound = GarverenGUIUtils.printDouble(((IntervalDCNode) node).getStateValue(state + 1));
		    if (isInfinity(lowBound) && isInfinity(highBound))
		    {
			value = "";
		    }
		    if (isInfinity(lowBound) && !isInfinity(highBound))
		    {
			value = node.getName() + " "+ less + " " + highBound;
		    }
		    if (!isInfinity(lowBound) && isInfinity(highBound))
		    {
			value = node.getName() + " " + greater + " " + lowBound;
		    }
		    if (!isInfinity(lowBound) && !isInfinity(highBound))
		    {
			value = and + open + node.getName() + " " + greater + " " + lowBound + subAnd + " " + node.getName() +
		    	    " " + less + " " + highBound + close; 
		    }
		}
		else
		{
		    display = GarverenGUIUtils.getNodeStateLabel((COM.garveren.HAPI.Node) node, state);
		    value = "\"" + display + "\"";
		}
	    }
	    catch (Exception e) {}
	}

        public String toString()
        {
            return display;
        }
        
        public String getValue()
        {
            return value;
        }
        
    }
    
    
    /**
     * A bound counts as infinite when its printed form contains "inf" in any letter case.
     */
    private boolean isInfinity(String bound) 
    {
	return bound.toLowerCase().indexOf("inf".toLowerCase()) != -1;
    }
    
    
    public void setToolTipSelection(int start, int end)
    {
        ttStart = start;
        ttEnd = end;
    }
    
    /**
     * Each channel becomes two hex digits: Color(255, 10, 0) gives "ff", "a" padded to "0a", and
     * "0" padded to "00", so "#ff0a00".
     */
    public void setToolTipSelectionColor(Color c)
    {
        String r=Integer.toHexString(c.getRed());
        String g=Integer.toHexString(c.getGreen());
        String b=Integer.toHexString(c.getBlue());
        if (r.length() == 1)
        {
            r = "0"+r;
        }
        if (g.length() == 1)
        {
            g = "0"+g;
        }
        if (b.length() == 1)
        {
            b = "0"+b;
        }
        ttSelectionColor = "#"+r+g+b;
    }

    public int getToolTipSelectionStart()
    {
        return ttStart;
    }
    
    public int getToolTipSelectionEnd()
    {
        return ttEnd;
    }
    
    public boolean hasToolTipSelection()
    {
        // The range must be non-empty and lie within the field's own text; it is not checked
        // against the tooltip text.
        return ttStart < ttEnd && ttStart >= 0 && ttEnd <= this.getText().length(); 
    }
    
    
    /**
     * Wrapping happens only when the field text is wider in pixels than the screen. ttText is then
     * copied character by character, and "<br>" is appended once the current line's width reaches
     * the screen width minus 20. The highlight bounds are shifted to account for the inserted
     * tags.
     */
    public void setToolTipText(String ttText)
    {
        String tipText = "";
        FontMetrics fm = this.getFontMetrics(this.getFont());
        int stringSize = fm.stringWidth(this.getText());
        int screenSize = Toolkit.getDefaultToolkit().getScreenSize().width;
        int finalStart = this.ttStart;
        int finalEnd = this.ttEnd;
        if (stringSize > screenSize && ttText != null && ttText.length() > 0) //text bigger than the screen width, we need to wrap the tooltip
        {
           
            
            char[] text = ttText.toCharArray();
            String limiterStr = "<br>";
            int delCounter = 0;
            String s = "";
            int insertions = limiterStr.length();
           
            for (int i = 0; i < text.length; i++)
            {
                delCounter++;
                tipText += text[i];
                s += text[i];
                
                if (fm.stringWidth(s) >= screenSize-20)
                {
                    if (hasToolTipSelection()) //update the coordinates of selection start/end
                    {
                        // Example: with ttStart 50 and a break after i = 30, both bounds move up
                        // by the 4 characters of "<br>", giving 54.
                        if (this.ttStart > i) //insert the word before selection, update selected area
                        {
                            finalStart += insertions;
                            finalEnd += insertions;
                        }
                        else if (this.ttEnd > i) //insert word inside selection, update the end
                        {
                            finalEnd += insertions;
                        }
                    }
                    
                    tipText += limiterStr;
                    s= "";
                }
            }
            
        }
        // This changes the shared manager, so every tooltip in the application stays up until the
        // mouse leaves.
        ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
 
        // An empty tipText means no wrapping happened, so the unwrapped input is used; a null
        // input stays null and clears the tooltip.
        if (tipText.length() == 0) //if there's no change to the original string
        {
            tipText = ttText;
        }
        super.setToolTipText(tipText == null ? null : formatText(tipText, finalStart, finalEnd));
    }
    
    
    /**
     * Surrounds s[start, end) with bold color tags and wraps the result in an HTML body. If start
     * or end is outside s, substring throws and the whole text is wrapped with no highlight. With
     * start and end both 0, the tags surround an empty string.
     */
    private String formatText(String s, int start, int end)
    {
  
        String result;
        try
        {
            s= s.substring(0, start)+"<B><FONT: COLOR = \""+ttSelectionColor+"\">"+s.substring(start, end)+"</FONT></B>"+s.substring(end, s.length());
            s = "<HTML><BODY><DIV  " + "TEXT-JUSTIFICATION: JUSTIFY;" + ">" + s + "</DIV></BODY></HTML>";
            result = s;
        }
        catch (Exception e)
        {
            result = "<html><body><div text-justification: justify;>"+s+"</div></body></html>";
        }
        return result;
    }
    
}
