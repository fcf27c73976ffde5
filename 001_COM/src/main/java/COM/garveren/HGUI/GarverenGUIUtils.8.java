package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HAPI.Table;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
   Some utility functions.
 */
public class GarverenGUIUtils {
    /**
       Updates static data from source model into data in "target" model.
       @exception ExceptionGarveren
    */
    public static void updateFromModel(NetworkModel target, NetworkModel source) throws ExceptionGarveren {
        // Nodes are matched by name, so every source node needs a target node of the same name and
        // kind. Tables are copied only when their sizes agree; otherwise the target table is left
        // as it was.
        NodeList nodes = source.getNodes();
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            COM.garveren.HAPI.Node ns = (COM.garveren.HAPI.Node) it.next();
            COM.garveren.HAPI.Node nt = target.getNodeByName(ns.getName());
            if (ns instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                // An experience or fading table absent in the source is deleted in the target.
                if (((COM.garveren.HAPI.DiscreteChanceNode) ns).hasExperienceTable()) {
                    ((COM.garveren.HAPI.DiscreteChanceNode) nt).getExperienceTable().update(((COM.garveren.HAPI.DiscreteChanceNode) ns).getExperienceTable());
                } else {
                    ((COM.garveren.HAPI.DiscreteChanceNode) nt).getExperienceTable().delete();
                }
                if (((COM.garveren.HAPI.DiscreteChanceNode) ns).hasFadingTable()) {
                    ((COM.garveren.HAPI.DiscreteChanceNode) nt).getFadingTable().update(((COM.garveren.HAPI.DiscreteChanceNode) ns).getFadingTable());
                } else {
                    ((COM.garveren.HAPI.DiscreteChanceNode) nt).getFadingTable().delete();
                }
            }

            if (ns instanceof COM.garveren.HAPI.DiscreteNode) {
                Table stable = ((COM.garveren.HAPI.DiscreteNode) ns).getTable();
                Table ttable = ((COM.garveren.HAPI.DiscreteNode) nt).getTable();
                if (stable.getSize() == ttable.getSize()) {
                    ttable.update(stable);
                }
            }

            if (ns instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                Table stable = ((COM.garveren.HAPI.ContinuousChanceNode) ns).getTable();
                Table ttable = ((COM.garveren.HAPI.ContinuousChanceNode) nt).getTable();
                if (stable.getSize() == ttable.getSize()) {
                    ttable.update(stable);
                }
            }
        }
    }

    public static NodeList getDiscreteParents(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        NodeList l = new NodeList();
        // Prints the parent counts to standard output on each call.
        System.out.println("parent nodes " + node.getParents().size());
        Iterator it = node.getParents().iterator();
        while (it.hasNext()) {
            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) it.next();
            if (n instanceof COM.garveren.HAPI.DiscreteNode) {
                l.add(n);
            }
        }
        System.out.println("discrete parent nodes " + l.size());
        return l;
    }

    /**
       Pads param with leading spaces until length of resulting string equals
       at least the second param.
    */
    public static String rightJustify(String text, int width) {
        // Text already at least width long is returned unchanged. "7" with width 3 gives "  7".
        while (text.length() < width) {
            text = " " + text;
        }
        return text;
    }

    /**
     * BigDecimal(double) uses the exact binary value, so round(2.675, 2) gives "2.67". NaN and
     * infinities throw, and the plain string of v is returned instead.
     */
    public static String round(double v, int digits) {
        try {
            return new BigDecimal(v).setScale(digits, BigDecimal.ROUND_HALF_UP).toString();
        } catch (java.lang.NumberFormatException ex) {
            return "" + v;
        }
    }

    /**
     * A missing or non-integer attribute gives 0.
     */
    public static int getNumericAttribute(NetworkModel model, String attr) {
        int r = 0;
        try {
            r = Integer.parseInt(model.getAttribute(attr));
        } catch (Exception e) {}
        return r;
    }

    public static void setUseSampledValue(Domain d, boolean b) throws ExceptionGarveren {
        // True is stored as "1" and false as null; the getter counts only exactly "1" as set.
        d.setAttribute(HR.HR_Temp_Use_Sampled_Value(), b ? "1" : null);
    }


    public static boolean getUseSampledValue(Domain d) throws ExceptionGarveren {
        String s = d.getAttribute(HR.HR_Temp_Use_Sampled_Value());
        if (s != null && s.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
       Draw a string into a Graphics drawing area.
       @param g Graphics context to draw in.
       @param s String to draw.
       @param x X position for left edge of string.
       @param y Y position for baseline for string.
       @param centered if true the string will be centered around x,y.
    */
    public static void renderString(Graphics g, String s, float x, float y,
                                    boolean centered) {
        Graphics2D g2d = (Graphics2D)g;
        Font f = g2d.getFont();
        FontRenderContext frc = g2d.getFontRenderContext();
        GlyphVector gv = f.createGlyphVector(frc, s);
        // When centered, x marks the middle of the text and the baseline is raised by half the
        // text height.
        if (centered) {
            Rectangle2D.Float r = (Rectangle2D.Float)g2d.getFontMetrics().getStringBounds(s, g2d);
            g2d.drawGlyphVector(gv, x - (float) (r.getWidth() / 2.0),
                                y - (float) (r.getHeight() / 2.0));
        } else {
            g2d.drawGlyphVector(gv, x, y);
        }
    }

    /**
     * Builds one color group per comma separated id. The ids come from the model's group tag
     * attribute, or from the template's default list when that attribute is absent. Name, color
     * and description of id i come from attributes named prefix + i + postfix. Ids that are not
     * integers, or whose color is missing or malformed, are skipped.
     */
    public static Vector<ColorGroup> getCustomGroups(NetworkModel model,  ColorGroup cgTemplate) throws ExceptionGarveren {
        Vector<ColorGroup> result = new Vector<ColorGroup>();

        String defaultGroup = model.getAttribute(cgTemplate.getModelGroupTag());

        if (defaultGroup == null) {
            defaultGroup = cgTemplate.getDefaultModelGroups();
        }

        String elementPrefix = cgTemplate.getModelGroupPrefix();

        StringTokenizer tok = new StringTokenizer(defaultGroup, ",");
        while (tok.hasMoreTokens()) {
            String i = tok.nextToken();
            String groupName = model.getAttribute(elementPrefix + i + cgTemplate.getModelGroupPostfixName());
            String groupColor = model.getAttribute(elementPrefix + i + cgTemplate.getModelGroupPostfixColor());
            String groupDescription = model.getAttribute(elementPrefix + i + cgTemplate.getModelGroupPostfixDescription());

            try {
                ColorGroup cg;
                int id = Integer.parseInt(i);
                //A little dirty hack: we just read the length of the group color,
                //so if RGB color is set we know this length will be greater than 5
                if (groupColor.length() > 5) {
                    // A color longer than five characters is read as space separated red, green
                    // and blue, such as "255 0 0". Fewer than three parts leave the rest 0, and
                    // more than three throw and skip the group. Shorter values are read as a
                    // single integer.
                    String[] color = groupColor.split(" ");
                    int[] RGB = new int[3];
                    for (int j = 0; j < color.length; j++) {
                        RGB[j] = Integer.parseInt(color[j]);
                    }
                     cg = (ColorGroup) cgTemplate.newInstance(groupName, RGB, id);
                } else {
                     cg = (ColorGroup) cgTemplate.newInstance(groupName, Integer.parseInt(groupColor), id);
                }

                cg.setDescription(groupDescription);
                result.add(cg);
            } catch (Exception e) {
                continue;
            }
        }
        return result;
    }

    /**
     * Removes every group starting with "[" and toNode's name, up to the next "]". Null input
     * gives an empty string.
     */
    public static String deleteLinkGroup(String groups, Node toNode) {
        if (groups != null) {
            return groups.replaceAll("\\[" + toNode.getName()+"[^\\]]*\\]","");
        } else {
            return "";
        }
    }
    public static String replaceNameLinkGroup(String groups, String fromName, String toName) {
        if (groups != null) {
            // In the replacement text "\\[" yields a literal "[", so "[A:" becomes "[B:".
            return groups.replaceAll("\\[" + fromName + ":", "\\[" + toName + ":");
        } else {
            return "";
        }
    }

    /**
     * A missing or empty attribute falls back to defaultColor. A non-integer value throws
     * NumberFormatException.
     */
    public static int getLinkColor(NetworkModel model, String attribute,String defaultColor) throws ExceptionGarveren {
        int color;
        String colorString = model.getAttribute(attribute);

        if (colorString == null || colorString.length() == 0) {
            colorString = defaultColor;
        }
        color = Integer.parseInt(colorString);

        return color;

    }
    /**
     * Reads the control points of the link from parent to node. Each link is stored in the node's
     * attribute as "[parentName:(x,y)(x,y)...]". Returns null when there is no entry for parent.
     * When reading fails, for instance because the attribute is absent, the failure goes to
     * GarverenGUIError and null is returned.
     */
    public  static List<Point2D> getLinkPositions(Node node, Node parent) {
        try {
            List<Point2D> list = new ArrayList<Point2D>();
            Pattern toPattern = Pattern.compile("\\[" + parent.getName() + ":[^\\]]*\\]");
            Matcher matcherTo = toPattern.matcher((String)node.getAPINode().getAttribute(HR.HR_LinkControlPoints()));
            if (!matcherTo.find()) {
                return null;
            }
            String linkParent = matcherTo.group();
            Pattern positionPattern = Pattern.compile("\\([^\\)]*\\)");
            Matcher positionMatcher = positionPattern.matcher(linkParent);
            while(positionMatcher.find()) {
                // Only unsigned digit runs are read, and the first two in each parenthesised group
                // become x and y. A group with fewer than two runs throws, and the whole call
                // returns null.
                Pattern coPattern = Pattern.compile("[0-9]+");
                Matcher coMather = coPattern.matcher(positionMatcher.group());
                List<Double> tmp = new ArrayList<Double>();
                while(coMather.find()) {
                    tmp.add(Double.parseDouble(coMather.group()));
                 }
                list.add(new Point2D.Double(tmp.get(0),tmp.get(1)));
            }
            return list;
        } catch (Exception e) {
            new GarverenGUIError(e);
            return null;
        }
    }
    /**
     * Returns the point halfway along the path from "from" through each control point to "to",
     * with coordinates cut to whole numbers. For (0,0) to (6,8) with no control points, the length
     * is 10 and the result is (3,4).
     */
    public static Point2D getLineLinkInfoPosition(Point2D from, Point2D to, List<Point2D> cPoints) {
        //First we calculate the length of the line
        Double length = 0.0;
        Point2D lastPoint = from;
        for (Point2D p : cPoints) {
            length += Math.sqrt(Math.pow(lastPoint.getX()-p.getX(),2) + Math.pow(lastPoint.getY()-p.getY(), 2));
            lastPoint = p;
        }

        length += Math.sqrt(Math.pow(lastPoint.getX()-to.getX(),2) + Math.pow(lastPoint.getY()-to.getY(), 2));

        //The half way point of line
        Double halfWay = length / 2.0;

        //walk along the line until we bypass the half way point
        Double tmp = 0.0;
        Point2D lp1 = from;
        Double cthb = 0.0;
        Double othb = 0.0;
        int x = 0;
        int y = 0;
        // This is a copy, so appending the end point leaves the caller's control point list
        // unchanged.
        List<Point2D> cl = new ArrayList<Point2D>(cPoints);
        cl.add(to);
        for (Point2D p : cl) {

            //Calculate the length of segment
            Double vw = Math.sqrt(Math.pow(lp1.getX() - p.getX(), 2) + Math.pow(lp1.getY() - p.getY(), 2));
            //This triangle is right angley
            Double rAngle = 90.0;
            //Check if we should calculate the halfway on this segment
            if (tmp + vw  > halfWay) {
                //Calculate the amount to the half waypoint we should walk
                Double lhb = halfWay-tmp;
                // a and b are the absolute x and y extents of the segment that holds the halfway
                // point. With the 90 degree angle, the cosine rule below reduces to Pythagoras,
                // and the sine of the angle opposite a is a/c. For a 6 by 8 segment that sine is
                // 0.6, so walking 5 moves 3 in x and 4 in y.
                Double a = p.getX() - lp1.getX();
                if (a < 0.0 ) {
                    a = -1*a;
                }
                Double b = p.getY() - lp1.getY();
                if (b < 0.0) {
                    b = -1*b;
                }
                //calculate c
                vw = Math.sqrt(Math.pow(a, 2.0) + Math.pow(b, 2.0) - 2.0*a*b*Math.cos(Math.toRadians(rAngle)));

                //angle opposite a, in radians
                Double g = Math.acos((Math.pow(b,2)+Math.pow(vw,2)-Math.pow(a,2))/(2*b*vw));

                //distance walked in x direction
                b = (Math.sin(g)*lhb) / (Math.sin(Math.toRadians(rAngle)));
                //distance walked in y direction
                a = (Math.sin(Math.toRadians(180.0) - (Math.toRadians(rAngle) + g)) * lhb) / (Math.sin(Math.toRadians(rAngle)));

                //Calculate X and Y coordinates
                if (lp1.getX() > p.getX()) {
                    // The steps were made positive, so the sign is taken from the direction of the
                    // segment.
                    x = (int) (lp1.getX() - b);
                } else {
                    x = (int) (lp1.getX() + b);
                }
                if (lp1.getY()> p.getY() ) {
                    y = (int) (lp1.getY() - a);

                } else {
                    y = (int) (lp1.getY() + a);

                }

                break;

            } else {
                //we cant bypass the half way point yet
                tmp = tmp + Math.sqrt(Math.pow(lp1.getX() - p.getX(), 2) + Math.pow(lp1.getY() - p.getY(), 2));
                // tmp holds the length already walked up to p.
                lp1 = p;

            }
        }

        return new Point2D.Double(x,y);

    }
    /**
     * Checks depth first whether tc is instantiated in sc, directly or inside a nested instance.
     * Errors go to GarverenGUIError and give false.
     */
    protected static boolean containsInstanceOf(COM.garveren.HAPI.Class sc, COM.garveren.HAPI.Class tc) {
        try {
            if (sc == null) return false;
            NodeList nodes = sc.getNodes();
            Iterator i = nodes.iterator();
            while (i.hasNext()) {
                COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) i.next();
                if (n instanceof COM.garveren.HAPI.InstanceNode) {
                    COM.garveren.HAPI.Class csc = ((COM.garveren.HAPI.InstanceNode) n).getInstanceClass();
                    if (csc.equals(tc) || containsInstanceOf(csc, tc)) {
                        return true;
                    }
                }
            }
            return false;
        }catch (Exception e) {
            new GarverenGUIError(e);
            return false;
        }
    }
    /**
     * Collects in paths every chain of instance nodes leading from sc to an instance of tc, nested
     * instances included. path works as a stack and is back to its entry state on return. The
     * result is true if paths is non-empty, which also counts entries present before the call.
     */
    protected static boolean getInstancesOf(COM.garveren.HAPI.Class sc, COM.garveren.HAPI.Class tc, NodeList path, LinkedList<NodeList> paths  ) throws ExceptionGarveren {
        if (sc == null) return false;
        NodeList nodes = sc.getNodes();
        Iterator i = nodes.iterator();
        while (i.hasNext()) {
            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) i.next();
            if (n instanceof COM.garveren.HAPI.InstanceNode) {
                path.add(n);
                COM.garveren.HAPI.Class csc = ((COM.garveren.HAPI.InstanceNode) n).getInstanceClass();
                if (csc.equals(tc)) {
                    // A copy is stored, because path keeps changing as the search goes on.
                    paths.add((NodeList) path.clone());
                }
                getInstancesOf(csc, tc,path,paths);
                path.remove(path.size()-1);
            }
        }
        return paths.size() > 0;
    }
    private static boolean jcomboboxScrollingChanged = false;

    /**
     * Installs one application-wide listener that scrolls combo box popup lists by half their
     * height per wheel notch. The flag keeps repeat calls from adding more listeners.
     */
    public static void configureJComboBoxScrolling() {
        if (jcomboboxScrollingChanged) { // execute code below only once no matter how many times
            // function is called
            return;
        }

        Toolkit tk = Toolkit.getDefaultToolkit();
        tk.addAWTEventListener(new AWTEventListener() {

            @Override
                public void eventDispatched(AWTEvent event) {
                if (!(event instanceof MouseWheelEvent)) {
                    return;
                }
                Object source = event.getSource();
                if (source instanceof JScrollPane) {
                    JScrollPane comp = (JScrollPane) source;
                    Dimension d = comp.getSize();

                    if (comp.getName() != null && comp.getName().equals("ComboBox.scrollPane")) {
                        MouseWheelEvent mwe = (MouseWheelEvent) event;

                        // The pane's own wheel listeners run first. Then the event is consumed and
                        // the scroll bar is moved directly. For a 200 pixel tall pane and one
                        // notch down, the value grows by 100.
                        MouseWheelListener[] eventListeners = ((JScrollPane) source).getListeners(MouseWheelListener.class);
                        for (MouseWheelListener listener : eventListeners) {
                            listener.mouseWheelMoved(mwe);
                        }
                        int notches = mwe.getWheelRotation();
                        mwe.consume();

                        JScrollBar jscrollBar = ((JScrollPane) source).getVerticalScrollBar();
                        jscrollBar.setValue(jscrollBar.getValue() + notches * (int) (0.5 * d.height)); // jump 50% of list box height with each mouse scroll action
                    }
                }
            }
        } , AWTEvent.MOUSE_WHEEL_EVENT_MASK);

        jcomboboxScrollingChanged = true;

    }


    /**
       Checks whether automatic propagation is enabled for the model.
       @param model a <code>NetworkModel</code> value
       @return a <code>boolean</code> value
       @exception ExceptionGarveren if an error occurs
    */
    public static boolean isAutoPropagateModeEnabled(NetworkModel model)
        throws ExceptionGarveren {
        // Only the exact value "1" enables it; a missing attribute means off.
        return "1".equals(model.getAttribute(HR.HR_Propagate_Auto()));
    }
    public static class HelpListener  implements ActionListener {
        private String helpPage;
        private HelpPanel helpPanel;
        public HelpListener(HelpPanel helpPanel, String helpPage) {
            this.helpPanel = helpPanel;
            this.helpPage = helpPage;
        }


        public void actionPerformed(ActionEvent e) {
            helpPanel.setHelpPage(helpPage);
            // The panel opens left of the window if it stays at least 5 pixels from the screen
            // edge, else right of it, else at x 5. y follows the window top unless that comes
            // within 5 pixels of an edge.
            if (!helpPanel.isVisible()) {
                Container container = (Container)((JComponent) e.getSource()).getTopLevelAncestor();
                int y = container.getY();
                int x = container.getX() - helpPanel.getWidth();
                if (x < 5) {
                    x = container.getX()+container.getWidth();
                    if (x + helpPanel.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width-5 ) {
                        x = 5;
                    }
                }
                if (y < 5 || y + helpPanel.getHeight() > Toolkit.getDefaultToolkit().getScreenSize().height -5) {
                    y = 5;
                }
                helpPanel.setLocation(x,y);
                helpPanel.setVisible(true);

            }
        }

    }
    public static class Interval {

        public Interval() {
        }

        public Interval(double lower, double upper) {
            this.lower = lower;
            this.upper = upper;
        }

        public String toString() {
            return printInterval(this);
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (!(o instanceof Interval)) {
                return false;
            }
            Interval i = (Interval) o;
            // Doubles are compared exactly. hashCode uses the same two fields, so equal intervals
            // hash alike: for [1,3] the hash is (1+3)*1 = 4.
            return i.upper == this.upper && i.lower == this.lower;
        }

        public int hashCode() {
            return (int) ((lower + upper) * lower);
        }

        /**
         * Interval k spans state values k and k+1, so state value k+1 has to exist.
         */
        public static Interval getInterval(NumericDiscreteNode n, int intervalNumber) throws ExceptionGarveren {
            double lowerBound = n.getStateValue(intervalNumber);
            double upperBound = n.getStateValue(intervalNumber + 1);
            return new Interval(lowerBound, upperBound);
        }

        double lower;
        double upper;
    }

    /**
     * Holds a snapshot of the table data of every discrete decision node, keyed by node name, so
     * the policies can be written back into a model with the same decision nodes.
     */
    public static class PolicyBackup {
        private static String incompatibleError = "Incompatible NetworkModel";
        private HashMap<String,String> nodeSignatures;
        private HashMap<String,double[]> policies;

        public PolicyBackup(NetworkModel model) throws ExceptionGarveren {
            nodeSignatures = new HashMap<String,String>();
            policies = new HashMap<String,double[]>();
            NodeList l = model.getNodes();
            for (Object o : l) {
                if (o instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
                    COM.garveren.HAPI.DiscreteDecisionNode d = (COM.garveren.HAPI.DiscreteDecisionNode) o;
                    nodeSignatures.put(d.getName(), getSignature(d));
                    policies.put(d.getName(), d.getTable().getData());
                }
            }
        }


        public boolean compatible(NetworkModel model) throws ExceptionGarveren {
            NodeList l = model.getNodes();
            int count = 0;
            for (Object o : l) {
                if (o instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
                    count++;
                    COM.garveren.HAPI.DiscreteDecisionNode d = (COM.garveren.HAPI.DiscreteDecisionNode) o;
                    String signature = nodeSignatures.get(d.getName());
                    if (signature == null || !signature.equals(getSignature(d))) {
                        return false;
                    }
                }
            }
            // Together with the lookup above, this requires exactly the same set of decision node
            // names, each with a matching signature.
            if (count != nodeSignatures.size()) {
                return false;
            }
            return true;
        }

        public void restorePolicies(NetworkModel model) throws Exception {
            if (!compatible(model)) {
                throw new Exception(incompatibleError);
            }
            NodeList l = model.getNodes();
            for (Object o : l) {
                if (o instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
                    COM.garveren.HAPI.DiscreteDecisionNode d = (COM.garveren.HAPI.DiscreteDecisionNode) o;
                    d.getTable().setData(policies.get(d.getName()));
                }
            }
        }

        /**
         * Nodes match only if name, runtime class, number of states and table size all agree, so
         * the stored data has the right length.
         */
        public static String getSignature(COM.garveren.HAPI.DiscreteDecisionNode n)throws ExceptionGarveren {
            return n.getName()+" : "+n.getClass().toString() +" : "+n.getNumberOfStates() + " : " + n.getTable().getSize();
        }

    }
    public static class NumberUtils {
        /**
         * This flag is shared by every atof and parseLong call, and each call resets it. Read it
         * right after the call.
         */
        public static boolean numberWasValid = true;

        public static double atof(java.lang.String str) {
            return atof(str.toCharArray(),0,str.length());
        }

        /**
         * Parses a decimal number from s[offset] up to index n, which is an end index, not a
         * count. Leading blanks, a sign, a fraction and an exponent are allowed. numberWasValid
         * becomes false when non-blank text follows the number. Empty or blank input gives 0.
         */
        public static double atof(char[] s, int offset, int n) {
            numberWasValid = true;

            int        i = offset;
            int        sign;
            double    integerPart;
            double    expPart;
            long    exp;

            // skip whitespace
            while (i < n && Character.isWhitespace(s[i])) {
                i++;
            }

            // check for sign
            sign = 1;
            if (i < n && s[i] == '-') {
                sign = -1;
                i++;
            } else if (i < n && s[i] == '+') {
                i++;
            }

            // integer part
            integerPart = 0;
            while (i < n) {
                char c = s[i];
                if ('0' <= c && c <= '9') {
                    // Digits are accumulated in a double, so long integer parts lose precision
                    // rather than overflow.
                    integerPart = 10*integerPart+(c-'0');
                    i++;
                } else if (c == '.') {
                    i++;
                    break;
                } else if (c == 'e' || c == 'E' ) {
                    i++;
                    // An exponent straight after the integer digits, as in "3e2", gives 300.
                    // numberWasValid then reflects only the exponent text.
                    exp = (int)parseLong(s,i,n,10);
                    return sign*integerPart*Math.pow(10,exp);
                } else {
                    while (i < n && Character.isWhitespace(s[i])) {
                        i++;
                    }
                    numberWasValid = (i==n);
                    return sign*integerPart;
                }
            }

            // fraction part, accumulated directly into the integer part
            double d = 1.0;
            while (i < n) {
                char c = s[i];
                if ('0' <= c && c <= '9') {
                    // Each fraction digit is weighted by the next power of ten: "12.5" gives 12 +
                    // 0.1*5 = 12.5.
                    d /= 10;
                    integerPart = integerPart+d*(c-'0');
                    i++;
                } else if (c == 'e' || c == 'E' ) {
                    i++;
                    break;
                } else if (c == '.') {
                    // A second point ends parsing with the value read so far.
                    return sign*integerPart;
                } else {
                    while (i < n && Character.isWhitespace(s[i])) {
                        i++;
                    }
                    numberWasValid = (i==n);
                    return sign*integerPart;
                }
            }

            // exp part
            exp = (int)parseLong(s,i,n,10);
            return sign*integerPart*Math.pow(10,exp);
        }

        /**
         * Parses an integer in the given radix, where letters stand for digits 10 and up. With
         * radix 10 both letter ranges are empty. Parsing stops at the first non-digit, and
         * numberWasValid is set to false if non-blank text follows.
         */
        private static long parseLong(char[] s, int offset, int n, int radix) {
            numberWasValid = true;

            int        i = offset;
            long    num;
            int        sign;
            char    c;

            // skip whitespace
            while (i < n && Character.isWhitespace(s[i])) {
                i++;
            }

            // check for sign
            sign = 1;
            if (i < n && s[i] == '-') {
                sign = -1;
                i++;
            } else if (i < n && s[i] == '+') {
                i++;
            }

            // parse number
            num = 0;
            while (i < n) {
                c = s[i];
                if ('0' <= c && c < '0'+radix) {
                    num = radix*num+(c-'0');
                    i++;
                } else if ('A' <= c && c < 'A'+radix-10) {
                    num = radix*num+(c - 'A' + 10);
                    i++;
                } else if ('a' <= c && c < 'a'+radix-10) {
                    num = radix*num+(c - 'a' + 10);
                    i++;
                } else {
                    while (i < n && Character.isWhitespace(s[i])) {
                        i++;
                    }
                    numberWasValid = (i==n);
                    return sign*num;
                }
            }
            return sign*num;
        }
    }

    private static class NodeInstantiation {
        public NodeInstantiation(int nodeNumber, int stateIndex) {
            this.nodeNumber = nodeNumber;
            this.stateIndex = stateIndex;
        }
        public int nodeNumber;
        public int stateIndex;
    }
    public static class JTextFieldLimit extends PlainDocument {
        private int limit;

        JTextFieldLimit(int limit) {
            super();
            this.limit = limit;
        }

        JTextFieldLimit(int limit, boolean upper) {
            super();
            this.limit = limit;
        }

        public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
            if (str == null)
                return;

            // An insert that would pass the limit is dropped whole, not cut. With limit 5 and 3
            // characters present, pasting "abc" adds nothing.
            if ((getLength() + str.length()) <= limit) {
                super.insertString(offset, str, attr);
            }
        }
    }

}
