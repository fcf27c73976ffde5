/*
 * Adds a right-click menu to a text field that inserts a parent node's name or an expression for
 * one of its states at the caret, and shows a tooltip in which a character range of the field's
 * text is highlighted. Constructors call populatePopup, which wraps each node and each discrete
 * state in a PopupObject that holds a menu label and the text to insert. PopupListener opens the
 * menu, and InsertListener pastes the chosen entry's value. For the tooltip, call
 * setToolTipSelection and setToolTipSelectionColor before setToolTipText, because setToolTipText
 * reads them when it wraps the text and passes it to formatText to build HTML.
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
    /**
     * Nodes listed in the popup. The list is read only while a constructor builds the menu, so
     * later changes to it do not reach the menu.
     */
    NodeList parents;
    JPopupMenu popup;
    Popup infoPopup;
    /**
     * Horizontal position of the mouse event that last opened the popup menu, in the coordinates
     * of that event's component.
     */
    int x;

    DocumentListener listener;

    String info = "Testing the info popup";

    ParentInserterField pif;

    PopupListener popupListener;

    JInternalFrame frame;

    // text area selection for tooltip display
    int ttStart;
    /**
     * Half-open character range [ttStart, ttEnd) of the field's text to highlight in the tooltip;
     * 0 and 0 means no highlight.
     */
    int ttEnd;
    /**
     * Placed verbatim into the tooltip's FONT tag: either a color name such as red or a #rrggbb
     * string from setToolTipSelectionColor.
     */
    String ttSelectionColor;

    /**
     * Builds the popup from parents at once; the tooltip highlight starts empty and red.
     */
    public ParentInserterField(final NodeList parents)
    {
        super();
        this.parents = parents;

        populatePopup();

        pif = this;

        ttStart = 0;
        ttEnd = 0;
        ttSelectionColor = "red";
    }

    /**
     * Constructs a new TextField initialized with the specified text. The
     * colums parameter is set to the length of the text string.
     *
     * @param text the text to be displayed, or null
     */
    public ParentInserterField(final NodeList parents, final String text)
    {
        super(text);
        this.parents = parents;
        populatePopup();
        pif = this;

        ttStart = 0;
        ttEnd = 0;
        ttSelectionColor = "red";
    }

    /**
     * Constructs a new empty TextField with a specified number of columns. A
     * default model is created, and the initial string is null.
     *
     * @param columns the number of columns to use to calculate the preferred
     *                width -- must be non-negative
     */
    public ParentInserterField(final int columns)
    {
        // This constructor skips populatePopup, so popup stays null, no mouse listener is attached
        // and right clicks show nothing.
        super(columns);
        parents = null;
        pif = this;

        ttStart = 0;
        ttEnd = 0;
        ttSelectionColor = "red";
    }

    public ParentInserterField(final NodeList parents, final int columns)
    {
        super(columns);
        this.parents = parents;
        populatePopup();
        pif = this;

        ttStart = 0;
        ttEnd = 0;
        ttSelectionColor = "red";
    }

    /**
     * Constructs a new TextField initialized with the specified text and
     * columns. A default model is created.
     *
     * @param text the text to be displayed, or null
     * @param columns the number of columns to use to calculate the preferred
     *                width
     */
    public ParentInserterField(final NodeList parents, final String text, final int columns)
    {
        super(text, columns);
        this.parents = parents;
        populatePopup();
        pif = this;

        ttStart = 0;
        ttEnd = 0;
        ttSelectionColor = "red";
    }

    /**
     * Builds one submenu per parent. Its first item inserts the node name, and for discrete nodes
     * one item per state follows. If a Garveren call throws, the remaining parents are skipped and
     * the submenus already added stay. A null or empty list gives a single item with no listener,
     * so choosing it inserts nothing.
     */
    private void populatePopup()
    {
        popup = new JPopupMenu();

        if ((parents != null) && (parents.size() > 0))
        {
            try
            {
                ListIterator li = parents.listIterator();
                while (li.hasNext())
                {
                    COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) li.next();
                    PopupObject obj = new PopupObject(node);
                    String type = getType(node);
                    // The submenu and its first item carry the same label (node title plus type),
                    // and choosing that item inserts the node's name.
                    JMenu m = new JMenu(obj.toString() + " - " + type);
                    JMenuItem item = new JMenuItem(obj.toString() + " - " + type);
                    item.addActionListener(new InsertListener(obj));
                    m.add(item);

                    if (node instanceof COM.garveren.HAPI.DiscreteNode)
                    {
                        // State indexes run from 0 to count - 1; a node with zero states gets only
                        // the name item.
                        int count = ((COM.garveren.HAPI.DiscreteNode) node).getNumberOfStates();

                        for (int i = 0; i < count; i++)
                        {
                            obj = new PopupObject((COM.garveren.HAPI.DiscreteNode) node, i);
                            item = new JMenuItem(obj.toString());
                            item.addActionListener(new InsertListener(obj));
                            m.add(item);
                        }
                    }

                    popup.add(m);
                }
            }
            catch (ExceptionGarveren x)
            {
                ;
            }
        }
        else
        {
            JMenuItem item = new JMenuItem(GarverenGUIConstants.get("EBW_Msg_No_Parents"));
            popup.add(item);
        }

        //Add listener to the text area so the popup menu can come up.
        popupListener = new PopupListener();
        // The mouse listener is attached only here, so only constructors that call populatePopup
        // make the menu reachable.
        addMouseListener(popupListener);
    }

    /**
     * Menu item action: replaceSelection swaps the field's selected text for the entry's value, or
     * inserts the value at the caret when nothing is selected.
     */
    class InsertListener implements ActionListener
    {
        PopupObject obj;

        public InsertListener(PopupObject o)
        {
            obj = o;
        }

        public void actionPerformed(final ActionEvent e)
        {
            replaceSelection(obj.getValue());
        }
    }

    /**
     * Pairs the label shown in the menu (toString) with the text inserted into the field
     * (getValue); both start as empty strings and stay empty if a lookup throws.
     */
    class PopupObject
    {
        String display = "";
        String value = "";

        public PopupObject(String display, String value)
        {
            this.display = display;
            this.value = value;
        }

        /**
         * Node entry: the label is the title from getNodeTitle with argument 2, and the value is
         * the node's name.
         */
        public PopupObject(COM.garveren.HAPI.Node node)
        {
            try
            {
                display = GarverenGUIUtils.getNodeTitle(node, 2);
                value = node.getName();
            }
            catch (Exception ex)
            {
            }
        }

        public PopupObject(COM.garveren.HAPI.DiscreteNode node, int index)
        {
            initialize(node, index);
        }

        /**
         * Boolean and numbered states insert their label as is, interval states insert a
         * comparison built from the state's bounds, and other discrete states insert the label in
         * double quotes. An exception leaves anything not yet assigned as an empty string.
         */
        public void initialize(COM.garveren.HAPI.DiscreteNode node, int index)
        {
            String AND = "and";
            String OPEN = "(";
            String CLOSE = ")";
            String COMMA = ",";
            String SMALLER = "<";
            String BIGGER = ">";

            try
            {
                if ((node instanceof BooleanDCNode) ||
                    (node instanceof BooleanDDNode) ||
                    (node instanceof NumberedDCNode) ||
                    (node instanceof NumberedDDNode))
                {
                    display = GarverenGUIUtils.getNodeStateLabel(node, index);
                    value = display;
                }
                else if (node instanceof IntervalDDNode)
                {
                    display = GarverenGUIUtils.getNodeStateLabel(node, index);

                    // State i lies between bound values i and i + 1. Example: for node X whose
                    // bounds print as 0 and 5 the value becomes and(X > 0, X < 5); if the lower
                    // bound prints as infinite it becomes X < 5.
                    String left =
                        GarverenGUIUtils.printDouble((((IntervalDDNode) node).getStateValue(index)));
                    String right =
                        GarverenGUIUtils.printDouble((((IntervalDDNode) node).getStateValue(index + 1)));

                    // Exactly one of these four tests holds, so value is assigned once; a state
                    // unbounded on both sides inserts an empty string.
                    if (isInfinity(left) && isInfinity(right))
                    {
                        value = "";
                    }

                    if (isInfinity(left) && !isInfinity(right))
                    {
                        value = node.getName() + " " + SMALLER + " " + right;
                    }

                    if (!isInfinity(left) && isInfinity(right))
                    {
                        value = node.getName() + " " + BIGGER + " " + left;
                    }

                    if (!isInfinity(left) && !isInfinity(right))
                    {
                        value = AND + OPEN + node.getName() + " " +
                                BIGGER + " " + left +
                                COMMA + " " +
                                node.getName() + " " + SMALLER + " " + right +
                                CLOSE;
                    }

                }
                else if (node instanceof IntervalDCNode)
                {
                    display = GarverenGUIUtils.getNodeStateLabel(node, index);

                    // Same rules for turning bounds into an expression as the IntervalDDNode
                    // branch above.
                    String left =
                        GarverenGUIUtils.printDouble((((IntervalDCNode) node).getStateValue(index)));
                    String right =
                        GarverenGUIUtils.printDouble((((IntervalDCNode) node).getStateValue(index + 1)));

                    if (isInfinity(left) && isInfinity(right))
                    {
                        value = "";
                    }

                    if (isInfinity(left) && !isInfinity(right))
                    {
                        value = node.getName() + " " + SMALLER + " " + right;
                    }

                    if (!isInfinity(left) && isInfinity(right))
                    {
                        value = node.getName() + " " + BIGGER + " " + left;
                    }

                    if (!isInfinity(left) && !isInfinity(right))
                    {
                        value = AND + OPEN + node.getName() + " " +
                                BIGGER + " " + left +
                                COMMA + " " +
                                node.getName() + " " + SMALLER + " " + right +
                                CLOSE;
                    }

                }
                else
                {
                    display = GarverenGUIUtils.getNodeStateLabel(node, index);
                    // Example: a state labelled high is inserted as "high", with the quotes.
                    value = ("\"" + display + "\"");
                }
            }
            catch (Exception ex)
            {
            }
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



    public void addExpressionListener(DocumentListener listener)
    {
        this.listener = listener;
    }

    /**
     * Maps the node's class to a localized type word for the menu label; a node that is not
     * discrete gets an empty string, so its label ends in " - ".
     */
    private String getType(final COM.garveren.HAPI.Node node)
    {
        String type = "";

        if (node instanceof COM.garveren.HAPI.DiscreteNode)
        {
            if ((node instanceof BooleanDCNode) ||
                (node instanceof BooleanDDNode))
            {
                type = GarverenGUIConstants.get("NODE_PROPERTIES_boolean");
            }
            else if ((node instanceof NumberedDCNode) ||
                     (node instanceof NumberedDDNode))
            {
                type = GarverenGUIConstants.get("NODE_PROPERTIES_numbered");
            }
            else if ((node instanceof IntervalDCNode) ||
                     (node instanceof IntervalDDNode))
            {
                type = GarverenGUIConstants.get("NODE_PROPERTIES_interval");
            }
            else
            {
                type = GarverenGUIConstants.get("NODE_PROPERTIES_labelled");
            }
        }

        return type;
    }

    public class PopupListener extends MouseAdapter
    {
        /**
         * Checked on both press and release because Swing reports the popup trigger on press on
         * some platforms and on release on others.
         */
        public void mousePressed(final MouseEvent e)
        {
            showPopup(e);
        }

        public void mouseReleased(final MouseEvent e)
        {
            showPopup(e);
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        public void showPopup(final MouseEvent e)
        {
            // The menu opens only when a popup exists and the field is enabled, and only when the
            // event is a popup trigger or its parameter string contains mods=4.
            if ((popup != null) &&
                (e.isPopupTrigger() || (e.paramString().indexOf("mods=4") != -1))
                && isEnabled())
            {
                popup.show(e.getComponent(), e.getX(), e.getY());
                x = e.getX();
            }
        }
    }

    /**
     * set the popup info start and end
     * @param start
     * @param end
     */
    public void setToolTipSelection(int start, int end)
    {
        // Takes effect only at the next setToolTipText call, which reads these offsets, so set the
        // range before the text. No range check happens here; hasToolTipSelection validates the
        // range later.
        ttStart = start;
        ttEnd = end;
    }

    public void setToolTipSelectionColor(Color color)
    {
        // Each channel becomes two lowercase hex digits, with a leading 0 added when needed:
        // Color(255, 8, 0) gives #ff0800. Like the range, the color is read by the next
        // setToolTipText call.
        String red = Integer.toHexString(color.getRed());
        String green = Integer.toHexString(color.getGreen());
        String blue = Integer.toHexString(color.getBlue());

        if (red.length() == 1)
        {
            red = "0" + red;
        }
        if (green.length() == 1)
        {
            green = "0" + green;
        }
        if (blue.length() == 1)
        {
            blue = "0" + blue;
        }

        ttSelectionColor = "#" + red + green + blue;
    }

    /**
     * Get tooltip selection start
     * @return int
     */
    public int getToolTipSelectionStart()
    {
        return ttStart;
    }

    /**
     * Get tooltip selection end
     * @return
     */
    public int getToolTipSelectionEnd()
    {
        return ttEnd;
    }

    /**
     * If a selection for the tooltip exists
     * @return boolean
     */
    public boolean hasToolTipSelection()
    {
        // Valid only when 0 <= ttStart < ttEnd <= the length of the field's own text, not the
        // tooltip text. The shifting of the highlight during line wrapping runs only when this
        // check passes.
        if ((ttStart < ttEnd) && (ttStart >= 0) && (ttEnd <= getText().length()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Linebreak the tooltip text
     * @param text
     */
    public void setToolTipText(String text)
    {
        String resultString = "";

        FontMetrics fontMetrics = getFontMetrics(getFont());
        // Wrapping depends on the width of the field's current text, not the tooltip text: the
        // tooltip is broken into lines only when the field text is wider than the screen.
        int textWidth = fontMetrics.stringWidth(getText());
        int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;

        // Local copies of the range, shifted below as <br> tags are inserted, so the fields keep
        // their original offsets.
        int start = ttStart;
        int end = ttEnd;

        if ((textWidth > screenWidth) &&
            (text != null) && (text.length() > 0))
        {
            char[] chars = text.toCharArray();
            int lineLength = 0;
            String row = "";
            String breakString = "<br>";
            int breakStringLen = breakString.length();

            for (int i = 0; i < chars.length; i++)
            {
                lineLength++;
                resultString += chars[i];
                row += chars[i];

                // check for linebreak
                if (fontMetrics.stringWidth(row) >= (screenWidth - 20))
                {
                    // adjust for breaks here
                    if (hasToolTipSelection())
                    {
                        // A break after character i pushes later characters 4 places right, the
                        // length of <br>. A range wholly after i shifts both ends, and a range
                        // spanning i shifts only its end. Example: a break at i = 10 turns range
                        // 15 to 20 into 19 to 24, and range 5 to 20 into 5 to 24. Shifts from
                        // several breaks add up.
                        if (ttStart > i)
                        {
                            start += breakStringLen;
                            end += breakStringLen;
                        }
                        else if (ttEnd > i)
                        {
                            end += breakStringLen;
                        }
                    }

                    // The break goes after the character that made the row reach the screen width
                    // minus 20 pixels, and measuring restarts with an empty row.
                    resultString += breakString;
                    row = "";
                }
            }
        }

        // ToolTipManager's shared instance is global, so this keeps every component's tooltip
        // shown indefinitely, not only this field's.
        ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);

        // No wrapping took place (the field is narrow enough or the text is empty), so the raw
        // text is used. A null text passes through to super and clears the tooltip.
        if (resultString.length() == 0)
        {
            resultString = text;
        }

        super.setToolTipText((resultString == null) ? null : formatText(resultString, start, end));
    }

    /**
     * Wraps the text in HTML and puts characters start to end - 1 in a bold FONT element colored
     * with ttSelectionColor. If the range does not fit the text, substring throws and the catch
     * returns the text without a highlight. With start and end both 0 the highlight element is
     * empty.
     */
    private String formatText(String text, int start, int end)

    {
        String htmlBegin = "<HTML><BODY><DIV ";
        String htmlEnd = "</DIV></BODY></HTML>";
        String startChar = "<B><FONT: COLOR = \"";
        String startChar2 = "\">";
        String endChar = "</FONT></B>";

        try
        {
            String tempString = "";
            String tempString1 = "";
            String tempString2 = "";
            String tempString3 = "";

            tempString1 =
                " TEXT-JUSTIFICATION: JUSTIFY;>" +
                text.substring(0, start);

            tempString2 =
                (startChar +
                ttSelectionColor +
                startChar2 +
                text.substring(start, end) +
                endChar);

            tempString3 =
                (text.substring(end, text.length()));

            tempString += tempString1;
            tempString += tempString2;
            tempString += tempString3;

            return htmlBegin +
                tempString +
                htmlEnd;
        }
        catch (Exception ex)
        {
            String tempString = "<html><body><div ";

            tempString +=
                "text-justification: justify;>" +
                text +
                "</div></body></html>";
            return tempString;
        }
    }

    /**
     * A printed bound counts as unbounded when it contains inf in any letter case.
     */
    private boolean isInfinity(String value)
    {
        if (value.toLowerCase().indexOf("inf".toLowerCase()) != -1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
