package COM.garveren.HGUI;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumericDiscreteNode;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import javax.swing.SwingUtilities;

public class GarverenGUIUtils
{

    /**
     * Returns true if there are adjacent,
     * but unresolved, nodes in this net.
     *
     */
    protected static boolean unresolvedLinks(Domain domain) throws ExceptionUsage
    {
        try {
            NodeList nodes = domain.getNodes();
            Iterator iterator = nodes.iterator();
            while(iterator.hasNext()) {
                COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) iterator.next();
                // This returns on the first node with PDAG neighbours. Ambiguous regions are
                // checked only when the domain has at least one node, and an empty domain gives
                // false.
                if (node.getPdagNeighbors().size() > 0
                    || domain.getAmbiguousRegions().size() > 0)
                {
                    return true;
                }
            }
        }
        catch(ExceptionUsage eu) {
            // Usage errors reach the caller. Any other exception is passed to GarverenGUIError and
            // the result is false.
            throw(eu);
        }
        catch(Exception e)
        {
            new GarverenGUIError(e);
        }

        return false;
    }


    public static void transferCases(COM.garveren.HAPI.DiscreteChanceNode from, COM.garveren.HAPI.DiscreteChanceNode to, long n)
        throws ExceptionGarveren
    {
        // Only labelled source nodes are handled. Any other source leaves the target cases
        // untouched.
        if (!(from instanceof LabelledDCNode)) {
            // could perhaps try parsing the from labels as numbers
           return;
        }
        if (to instanceof BooleanDCNode) {
            for (int i = 0; i < n; i++) {
               if (from.caseIsSet(i)) {
                  // Labels are compared ignoring case against state 0. Every other label becomes
                  // state 1.
                  if (from.getStateLabel(from.getCaseState(i)).toLowerCase().
                      equals(to.getStateLabel(0).toLowerCase()))
                     {
                        to.setCaseState(i, 0);
                     }
                     else
                     {
                        to.setCaseState(i, 1);
                     }
                }
            }
        }
        else if (to instanceof NumberedDCNode) {
            // This caches the target index for each source state, with -1 meaning not yet looked
            // up. A negative lookup result is not cached, so it is repeated for each case with
            // that state.
            int [] indexTable = new int [from.getNumberOfStates()];
            Arrays.fill(indexTable, -1);
            for (int i=0; i < n; i++)
            {
                if (from.caseIsSet(i)) {
                    try {
                        int fromIndex = from.getCaseState(i);
                        int toIndex = indexTable[fromIndex];
                        if (toIndex < 0) {
                            double value = Double.parseDouble( from.getStateLabel(fromIndex) );
                            toIndex = ((NumberedDCNode) to).getStateIndex(value);
                            indexTable[fromIndex] = toIndex;
                        }
                        // Cases whose value has no matching target state stay unset.
                        if (toIndex >= 0) {
                           to.setCaseState(i, toIndex);
                        }
                    } catch (NumberFormatException e) {
                        // ignored - just don't set the case state in the to-node
                    }
                }
            }
        }
        else if (to instanceof IntervalDCNode) {
            int [] indexTable = new int [from.getNumberOfStates()];
            Arrays.fill(indexTable, -1);
            for (int i=0; i < n; i++)
            {
                if (from.caseIsSet(i)) {
                    try {
                        int fromIndex = from.getCaseState(i);
                        int toIndex = indexTable[fromIndex];
                        if (toIndex < 0) {
                            String label = from.getStateLabel(fromIndex);
                            double value =
                                Double.parseDouble( label.substring(0, label.indexOf("-", 1)) );
                            toIndex = ((IntervalDCNode) to).getStateIndex(value);
                            indexTable[fromIndex] = toIndex;
                        }
                        if (toIndex >= 0) {
                           to.setCaseState(i, toIndex);
                        }
                    } catch (NumberFormatException e) {
                        // ignored - just don't set the case state in the to-node
                    }
                }
            }
        }
    }

    protected static void writeCliqueSize(Domain domain) throws ExceptionGarveren
    {
        long total = 0;
        Iterator trees = Function.getJunctionTrees(domain).iterator();
        while(trees.hasNext()) {
            total = total + calculateJTSize((COM.garveren.HAPI.JunctionTree) trees.next());
        }
        // The status bar shows the summed clique sizes over all junction trees.
        Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("MISCELLANEOUS_total_cost_of_triangulation") +
                                      total);
    }

    private static long calculateJTSize(COM.garveren.HAPI.JunctionTree domain) throws ExceptionGarveren
    {
        long total = 0;
        Iterator iterator = domain.getCliques().iterator();
        while(iterator.hasNext()) {
            total = total + calculateCliqueSize((COM.garveren.HAPI.Clique) iterator.next());
        }
        return total;
    }


    protected static long calculateCliqueSize(COM.garveren.HAPI.Clique clique) throws ExceptionGarveren
    {

        // A clique's size is the table size of its members.
        return calculateNodesSize(clique.getMembers());
    }

    protected static long calculateNodesSize(NodeList nodes) throws ExceptionGarveren
    {
        long science = 1;
        long continuous = 0;
        Iterator iterator = nodes.iterator();
        while(iterator.hasNext()) {
            final COM.garveren.HAPI.Node current = (COM.garveren.HAPI.Node) iterator.next();
            if (current instanceof COM.garveren.HAPI.DiscreteNode) {
                science = science * ((COM.garveren.HAPI.DiscreteNode) current ).getNumberOfStates();
            } else if (current instanceof COM.garveren.HAPI.ContinuousChanceNode) {
               continuous++;
            }
        }
        // The cost is the product of discrete state counts times 1 + c(c+3)/2 for c continuous
        // members, which equals 1 + c + c(c+1)/2. For example, two binary nodes and two continuous
        // nodes give 4 * (1 + 5) = 24. With no continuous members it is the plain state-count
        // product, and an empty list gives 1.
        return science*(1+(continuous*(continuous+3)/2));
    }

    protected static NodeList getOutputClones(COM.garveren.HAPI.Node node)
    {
        // A null node gives an empty list.
        if (node == null) {
            return new NodeList();
        }
        NodeList out = new NodeList();
        try
        {
            COM.garveren.HAPI.Class domain = node.getHomeClass();
            if (domain != null)
            {
                Iterator iterator = domain.getInstances().iterator();
                while (iterator.hasNext()) {
                    COM.garveren.HAPI.Node instance = (COM.garveren.HAPI.Node) iterator.next();
                    // Every instance is cast to InstanceNode. Any exception stops the scan and
                    // returns the clones collected so far.
                    COM.garveren.HAPI.Node outputClone = ((COM.garveren.HAPI.InstanceNode)instance).getOutput(node);
                    if (outputClone != null) {
                        out.add(outputClone);
                    }
                }
            }
        }
        catch (Exception e) {
            d.log(e);
        }
        return out;
    }


    protected static NodeList getInputClones(COM.garveren.HAPI.Node node)
    {
        if (node == null) {
            return new NodeList();
        }
        NodeList out = new NodeList();
        try {
            COM.garveren.HAPI.Class domain = node.getHomeClass();
            if (domain != null) {
                Iterator iterator = domain.getInstances().iterator();
                while (iterator.hasNext()) {
                    COM.garveren.HAPI.Node instance = (COM.garveren.HAPI.Node) iterator.next();
                    COM.garveren.HAPI.Node inputClone = ((COM.garveren.HAPI.InstanceNode)instance).getInput(node);
                    if (inputClone != null) {
                        out.add(inputClone);
                    }
                }
            }
        }
        catch (Exception e) {
            d.log(e);
        }
        return out;
    }

    protected static List<InstanceNode> getInstanceNodes(Node node)
    {
        List<InstanceNode> out = new ArrayList<InstanceNode>();
            try {
            COM.garveren.HAPI.Class homeClass = node.getHomeClass();
            if (homeClass != null) {
                Iterator iterator = homeClass.getInstances().iterator();
                while (iterator.hasNext()) {
                    COM.garveren.HAPI.InstanceNode next = (COM.garveren.HAPI.InstanceNode) iterator.next();
                    // Instances without a GUI node are left out.
                    InstanceNode guiNode = (InstanceNode) next.getGUINode();

                    if (guiNode != null) {
                        out.add(guiNode);
                    }
                }
            }
        }
            catch (Exception e) {
            d.log(e);
        }
        return out;
    }

    protected static HashMap<COM.garveren.HAPI.InstanceNode, COM.garveren.HAPI.Node> getOutputCloneMap(COM.garveren.HAPI.Node node) throws ExceptionGarveren
    {
        HashMap out = new HashMap();
        COM.garveren.HAPI.Class domain = node.getHomeClass();
        Iterator iterator = domain.getInstances().iterator();
        while (iterator.hasNext()) {
            COM.garveren.HAPI.InstanceNode instance = (COM.garveren.HAPI.InstanceNode) iterator.next();
            // A value is null when the instance has no output clone for the node.
            out.put(instance, instance.getOutput(node));
        }
        return out;
    }



    public static void beep()
    {
        // This beeps only if the main frame exists and the preference is on.
        if (Garveren.mainFrame != null && Garveren.mainFrame.preferences.beep_on_errors) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    public static void beep(String text)
    {
        if (Garveren.mainFrame != null) {
            beep();
            // The text is shown even when beeping is turned off.
            Garveren.mainFrame.statusBar.write(text);
        }
    }



    // -------------------------------------------------------------
    // Transfer appearance settings from one domain to another
    // -------------------------------------------------------------
    public static boolean importSettings(NetworkModel source, NetworkModel target,
                                         boolean doPositions,
                                         boolean doDescription,
                                         boolean doLabels,
                                         boolean doNodeSize,
                                         boolean doGroups,
                                         boolean doConstraints,
                                         boolean doInvertY,
                                         boolean doState,
                                         boolean doParents)
        throws ExceptionGarveren
    {
        boolean ok = false;
        int dx = 0, dy = 0;
        if (doNodeSize) {
            final Point2D size = source.getNodeSize();
            // The offset is half the size difference, so node centres stay put when the size
            // changes. For example, a target 80 wide and a source 60 wide give dx = 10. It must be
            // computed before setNodeSize overwrites the target size.
            dx = (int) ((target.getNodeSize().getX() - size.getX()) / 2.0);
            dy = (int) ((target.getNodeSize().getY() - size.getY()) / 2.0);
            target.setNodeSize(size);
        }
        if (doGroups) {
            target.setAttribute(HR.HR_Groups_GroupColors(), source.getAttribute("HR_Groups_GroupColors"));
            target.setAttribute(HR.HR_Groups_GroupNames(), source.getAttribute("HR_Groups_GroupNames"));
            target.setAttribute(HR.HR_Groups_UserGroupsNo(), source.getAttribute("HR_Groups_UserGroupsNo"));
            target.setAttribute(HR.HR_Groups_IDs(), source.getAttribute(HR.HR_Groups_IDs()));

            // Are there any new group attributes?
            String text = source.getAttribute(HR.HR_Groups_IDs());
            if (text != null) {
                // Group ids are comma separated, and each one yields three per-group attributes.
                String ids[] = text.split(",");
                for (int i=0; i < ids.length; i++) {
                    String prefix = "HR_Group_" + ids[i];
                    target.setAttribute(prefix + "_Description", source.getAttribute(prefix + "_Description"));
                    target.setAttribute(prefix + "_Color", source.getAttribute(prefix + "_Color"));
                    target.setAttribute(prefix + "_Name", source.getAttribute(prefix + "_Name"));
                }
            }
        }

        if (doDescription) {
            target.setAttribute(HR.HR_Desc(), source.getAttribute(HR.HR_Desc()));
        }
        NodeList nodes = source.getNodes();
        int maxY = 0;
        if (doPositions && doInvertY) {
            Iterator iterator = nodes.iterator();
            while(iterator.hasNext()) {
                COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) iterator.next();
                maxY = Math.max(maxY, (int) node.getPosition().getY());
            }
            // After setNodeSize above, this is the source node size when doNodeSize is set. maxY
            // starts at 0, so positions that are all negative still flip around at least the node
            // height.
            maxY += target.getNodeSize().getY();
        }

        if (doConstraints) {
            // Existing constraints in the target are removed first, so only those copied from the
            // source remain.
            clearConstraints(target);
        }
        Iterator iterator = nodes.iterator();
        while(iterator.hasNext()) {
            COM.garveren.HAPI.Node from = (COM.garveren.HAPI.Node) iterator.next();
            COM.garveren.HAPI.Node to = target.getNodeByName(from.getName());
            if (to != null) {
                if (doPositions) {
                    Point2D position = from.getPosition();
                    if(doInvertY) {
                        // Y is mirrored around maxY after the size offset is applied.
                        position.setLocation(position.getX()+dx,
                                             maxY - (position.getY()+dy));
                    } else {
                        position.setLocation(position.getX()+dx,
                                             position.getY()+dy);
                    }

                    to.setPosition(position);
                }
                if (doLabels) {
                    to.setLabel(from.getLabel());
                }
                if (doGroups) {
                    to.setAttribute(HR.HR_Grp(), from.getAttribute(HR.HR_Grp()));
                    to.setAttribute(HR.HR_Group(), from.getAttribute(HR.HR_Group()));
                }
                if (doDescription) {
                    to.setAttribute(HR.HR_Desc(), from.getAttribute(HR.HR_Desc()));
                }
                if (doNodeSize) {
                    to.setAttribute(HR.HR_NodeSize(), from.getAttribute(HR.HR_NodeSize()));
                }
                if (doConstraints) {
                    Iterator atts = from.getAttributes().iterator();
                    while (atts.hasNext()) {
                        Attribute attribute = (Attribute) atts.next();
                        String key = attribute.getKey();
                        if (key.indexOf("HR_Constraint_") == 0 &&
                            target.getNodeByName(key.substring(14)) != null)
                        {
                            to.setAttribute(key, attribute.getValue());
                        }
                    }
                }

                if (doState &&
                    (from instanceof COM.garveren.HAPI.DiscreteNode) && from.getClass().equals(to.getClass()))
                {
                    COM.garveren.HAPI.DiscreteNode nodeFrom = (COM.garveren.HAPI.DiscreteNode) from;
                    COM.garveren.HAPI.DiscreteNode nodeTo = (COM.garveren.HAPI.DiscreteNode) to;
                    int n1 = nodeFrom.getNumberOfStates();
                    // The state count must be set before labels and values so that every index
                    // written below exists on the target.
                    nodeTo.setNumberOfStates(n1);
                    // The loop runs n1+1 times because interval nodes carry n1+1 boundary values
                    // for n1 states. Labels and numbered values are copied only for i < n1.
                    for (int i=0; i < n1+1; i++) {
                        if (i < n1) nodeTo.setStateLabel(i, nodeFrom.getStateLabel(i));
                        if (from instanceof IntervalDCNode) {
                            ((IntervalDCNode) to).setStateValue(i, ((IntervalDCNode) from).getStateValue(i));
                        } else if (from instanceof IntervalDDNode) {
                            ((IntervalDDNode) to).setStateValue(i, ((IntervalDDNode) from).getStateValue(i));
                        } else if (i < n1 && from instanceof NumberedDCNode) {
                            ((NumberedDCNode) to).setStateValue(i, ((NumberedDCNode) from).getStateValue(i));
                        } else if (i < n1 && from instanceof NumberedDDNode) {
                            ((NumberedDDNode) to).setStateValue(i, ((NumberedDDNode) from).getStateValue(i));
                        }
                    }
                }

                if (doParents) {
                    final NodeList parents = from.getParents();
                    if ( ! parents.isEmpty()) {
                        Iterator it = parents.iterator();
                        while(it.hasNext()) {
                            final COM.garveren.HAPI.Node parent = (COM.garveren.HAPI.Node) it.next();
                            COM.garveren.HAPI.Node newParent = target.getNodeByName(parent.getName());
                            if (newParent != null) {
                                try {
                                    final boolean parentHasNode =
                                        newParent.getParents().contains(to);
                                    final boolean nodeHasParent =
                                        to.getParents().contains(newParent);
                                    // The link is added only when neither direction exists. If the
                                    // target parent is currently a child of 'to', that link is
                                    // reversed. If 'to' already has the parent, nothing changes.
                                    // Failures are caught per parent, so the remaining parents are
                                    // still processed.
                                    if ( !parentHasNode && !nodeHasParent) {
                                        to.addParent(newParent);
                                    } else {
                                        if (parentHasNode) {
                                            System.out.println("in else");
                                            newParent.removeParent(to);
                                            to.addParent(newParent);
                                        }
                                    }
                                } catch (Exception e) {
                                    d.log(e);
                                }
                            }
                        }
                    }
                }
                // The result is true once at least one source node name matched a target node.
                ok = true;
            }
        }
        return ok;
    }

    private static void clearConstraints(NetworkModel model) throws ExceptionGarveren
    {
        Iterator iterator = model.getNodes().iterator();
        while(iterator.hasNext()) {
            COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) iterator.next();
            Iterator aIterator = node.getAttributes().iterator();
            while(aIterator.hasNext()) {
                 Attribute att = (Attribute) aIterator.next();
                 String key = att.getKey();
                 if (key.indexOf("HR_Constraint_") == 0) {
                     node.setAttribute(key, null);
                 }
            }
        }
    }


    public static void centerComponent(Component standOn, Window jumpFrom)
    {
        int dx = (standOn.getWidth()/2) - (jumpFrom.getPreferredSize().width/2);
        int dy = (standOn.getHeight()/2) - (jumpFrom.getPreferredSize().height/2);
        // Offsets are clamped at 0 before conversion, so the window never starts left of or above
        // standOn's origin.
        Point low = new Point(Math.max(0, dx), Math.max(0, dy));
        SwingUtilities.convertPointToScreen(low, standOn);
        jumpFrom.setLocation(low);
    }

    public static void centerComponent(Window standOn, Window jumpFrom)
    {
        int dx = (standOn.getWidth()/2) - (jumpFrom.getPreferredSize().width/2);
        int dy = (standOn.getHeight()/2) - (jumpFrom.getPreferredSize().height/2);
        // Clamping here is in screen coordinates.
        jumpFrom.setLocation(Math.max(0, standOn.getX() + dx), Math.max(0, standOn.getY() + dy));
    }


    public static void placeNextTo(Component standOn, Component jumpFrom)
    {
        Point low = new Point(0,0);
        SwingUtilities.convertPointToScreen(low, standOn);

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        int x, y;
        x = 0;
        y = 0;

        // The component goes on the right when more than 25 pixels remain on that side. It is then
        // shifted left by however much it would overflow. For example, on a 1920-wide screen, with
        // standOn ending at 1800 and jumpFrom 300 wide, x becomes 1620.
        if (screen.width - (low.x + standOn.getWidth()) > 25) {
            // place to the right
            x = low.x + standOn.getWidth();
            x += Math.min(screen.width - (x+jumpFrom.getWidth()),0);
        } else {
            // place to the left
            x = Math.max(0, low.x - jumpFrom.getWidth());
        }
        // The component is moved up by any overflow past the screen bottom, then clamped at 0.
        y = Math.max(0,low.y + Math.min(screen.height - (low.y+jumpFrom.getHeight()), 0));
        jumpFrom.setLocation(x, y);
    }




    public static double parseDouble(String text, String opening, String closing)
    {
        // This takes the text between the first opening and the first closing string. It assumes
        // the opening is one character, for example "[ 2.5 ]" with "[" and "]" gives 2.5.
        return Double.parseDouble(text.substring(text.indexOf(opening)+1,
                                                 text.indexOf(closing)).trim());
    }






    public static void legalizeNodeName(COM.garveren.HAPI.Node n, NetworkModel d) throws ExceptionGarveren
    {
        boolean OK = true;
        // Each illegal character becomes '_', and the first character must be an ASCII letter.
        char [] text = n.getName().toCharArray();
        for (int i = 0; i < text.length; i++) {
            if ( !legalChar(text[i], i==0)) {
                text[i] = '_';
                OK = false;
            }
        }
        // An already legal name is kept without any uniqueness check.
        if (OK) {
            return;
        }
        String name = new String(text);
        if (d != null) {
            int index = 2;
            // Suffixes start at _2 and are appended to the cleaned name, not accumulated. For
            // example, "a b" gives "a_b", then "a_b_2", "a_b_3".
            while (nameExists(name, d)) {
                name = new String(text) + "_" + index++;
            }
        }
        n.setName(name);
    }

    public static String getLegalName(String name, NetworkModel d) throws ExceptionGarveren
    {
        char [] text = name.toCharArray();
        for (int i = 0; i < name.length(); i++) {
            if ( !legalChar(text[i], i==0)) {
                text[i] = '_';
            }
        }
        // Unlike the other two methods, uniqueness is checked even when no character changed, so a
        // name already used in d gets a suffix.
        name = new String(text);
        if (d != null) {
            int index = 2;
            while (nameExists(name, d)) {
                name = new String(text) + "_" + index++;
            }
        }

        return name;
    }


    public static String legalizeName(String text, NetworkModel d) throws ExceptionGarveren
    {
        boolean OK = true;
        char [] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ( !legalChar(chars[i], i==0)) {
                chars[i] = '_';
                OK = false;
            }
        }
        // Legal text is returned unchanged, and d is not consulted.
        if (OK) {
            return text;
        }
        String name = new String(chars);
        if (d != null) {
            int index = 2;
            while (nameExists(name, d)) {
                name = new String(chars) + "_" + index++;
            }
        }

        return name;
    }



    /**
     * Only ASCII letters, digits and, after the first position, '_' are accepted.
     */
    private static boolean legalChar(char c, boolean first)
    {
        if (first) {
            return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
        }
        else {
            return (c >= '0' && c <= '9') ||
                   (c >= 'A' && c <= 'Z') ||
                   (c >= 'a' && c <= 'z') ||
                   (c == '_');
        }
    }

    public static boolean isValidNodeOrAttributeName(String name) {
        int length = name.length();
        // first char
        if (!legalChar(name.charAt(0), true)) {
            return false;
        }
        // remaining chars
        for (int i=1; i < length; i++) {
            if (!legalChar(name.charAt(i), false)) {
                return false;
            }
        }
        return true;
    }

    private static boolean nameExists(String text, NetworkModel d) throws ExceptionGarveren
    {
        return d.getNodeByName(text) != null;
    }

    public static int getNumberOfStates(NumericDiscreteNode node) throws ExceptionGarveren
    {
        if (node instanceof COM.garveren.HAPI.DiscreteNode) {
            return ((COM.garveren.HAPI.DiscreteNode) node).getNumberOfStates();
        } else {
            // The result is -1 for nodes that are not discrete.
            return -1;
        }
    }

    public static int getIndexOfLabel(COM.garveren.HAPI.DiscreteNode node, String label) throws ExceptionGarveren
    {
        // An exact label match is tried first.
        int value = node.getStateIndex(label);
        if (value >= 0) {
            return value;
        }
        // try it the other way around
        if (node instanceof NumericDiscreteNode) {
            int n = getNumberOfStates((NumericDiscreteNode) node);
            // A null label gives -1 once the direct lookup fails.
            if (label != null) {
                for (int i=0; i < n; i++) {
                    String state = getNodeStateLabel(node, i);
                d.log(state + " --> " + state.replaceAll("\\s*\\-\\s*", "-"));
                    if (label.equals(state)) {
                        return i;
                    } else if (label.equals(state.replaceAll("\\s*-\\s*", "-"))) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    public static String getNodeStateLabel(COM.garveren.HAPI.Node node, int index) throws ExceptionGarveren
    {
        String userData = node.getAttribute(HR.HR_Node_states());
        // The "labels" setting makes the stored labels win over numeric formatting.
        if (userData != null &&
            userData.toLowerCase().trim().equals("labels") &&
            node instanceof COM.garveren.HAPI.DiscreteNode)
        {
            return ((COM.garveren.HAPI.DiscreteNode) node).getStateLabel(index);
        } else if (apiNodeIsLabelled(node)) {
            return ((COM.garveren.HAPI.DiscreteNode) node).getStateLabel(index);
        } else if (apiNodeIsBoolean(node)) {
            // State 0 is false and any other index is true.
            return GarverenGUIConstants.get(index == 0 ? "NODE_PROPERTIES_false" : "NODE_PROPERTIES_true");
        } else if (apiNodeIsNumbered(node)) {
            return printDouble( ((NumericDiscreteNode) node).getStateValue(index) );
        } else if (apiNodeIsInterval(node)) {
            // An interval state is formatted from its lower and upper boundaries, index and
            // index+1.
            return printInterval( ((NumericDiscreteNode) node).getStateValue(index), ((NumericDiscreteNode) node).getStateValue(index+1));
        } else {
            System.err.println("could not produce label in GarverenGUIUtils.java getNodeStateLabel()");
            // An empty string is returned when no rule applies.
            return ("");
        }
    }

}
