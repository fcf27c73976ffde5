/*
 * Keeps, for one node of a time-sliced model, a horizon and a set of selected states, and turns
 * them into prediction columns of a data set, such as [T5]P(rain=yes) or [T5]mean(level). A
 * column's slice index is the model's slice count plus the horizon. The static parsers read node
 * name, slice and state back out of such column names, and deleteFrom and resolveHorizon rely on
 * them to find existing predictions. The nested dialog and listeners let a user pick a node,
 * horizon and states. The add listener then calls addToDataSet, checks for a duplicate in the list
 * rebuilt from the data set, and refreshes the summary panel.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.UtilityNode;
import COM.garveren.HGUI.GarverenGUIError;
import COM.garveren.HGUI.GarverenGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Describes a monitored node, a set of its states and a time slice for
 * which prediction columns are added to a data set.
 *
 * <p>Prediction columns are named like {@code [T3]P(node=state)},
 * {@code [T3]mean(node)}, {@code [T3]var(node)} or {@code [T3]F(node)}.</p>
 */
class NodePredictionInformation implements NodeInformation {

    /**
     * Looks up the node with the same name in the new domain and builds a fresh instance. The
     * constructor copies the monitored states, while the column map object is passed on and so is
     * shared with the source. The argument must be a NodePredictionInformation, otherwise the cast
     * throws ClassCastException.
     */
    protected static NodePredictionInformation getCopyWithNewDomain(NodeInformation filteringData, Domain domain) throws ExceptionGarveren {
        assert
            filteringData instanceof NodePredictionInformation;
        NodePredictionInformation nfd = (NodePredictionInformation) filteringData;
        return new NodePredictionInformation(domain, domain.getNodeByName(nfd.monitoredNode.getName()), nfd.monitoredStates, nfd.columnMap, nfd.timeSlice);
    }

    public Node getNode() {
        return monitoredNode;
    }

    public void setNode(Node n) {
        monitoredNode = n;
    }

    /**
     * Replaces the state set with an empty insertion-ordered set; the node selection listener
     * calls this when a different node is picked, so the states of the previous node are dropped.
     */
    public void initializeMonitoredStates() {
        monitoredStates = new LinkedHashSet<Integer>();
    }

    public Set<Integer> getMonitoredStates() {
        return monitoredStates;
    }

    public void setMonitoredStates(Set<Integer> monitoredStates) {
        this.monitoredStates = monitoredStates;
    }

    /**
     * Requires a non-null state set, which holds after initializeMonitoredStates, after a set call
     * with a non-null argument, or after the five-argument constructor with non-null states.
     */
    public boolean stateIsSelected(int i) {
        return monitoredStates.contains(new Integer(i));
    }

    /**
     * Selecting adds the index and deselecting removes it; because the set ignores duplicates,
     * selecting twice leaves one entry, and removing an absent index changes nothing.
     */
    public void setStateSelected(int state, boolean b) {
        if (b)
            monitoredStates.add(new Integer(state));
        else
            monitoredStates.remove(new Integer(state));
    }

    /**
     * Only first-slice nodes are offered, so the chosen base name gets the T1. prefix, e.g. rain
     * becomes T1.rain, the form getFilteringNodeName expects.
     */
    public String resolveNodeNameFrom(JComboBox nodeSelection) {
        return "T1."+(String) nodeSelection.getSelectedItem();
    }

    /**
     * Deletes each column whose parsed node name equals this node's base name and whose horizon
     * equals timeSlice; non-prediction columns parse to null and are kept. With 3 model slices and
     * timeSlice 2, [T5]P(rain=yes) and [T5]mean(rain) go, while [T4]P(rain=yes) stays.
     */
    public void deleteFrom(DataSet dataset) throws ExceptionGarveren {
        if (dataset==null) throw new ExceptionGarveren("dataset was null");
        assert dataset != null: "cannot delete from nonexisting dataset";
        int columns = (int) dataset.getNumberOfColumns();
        String modelNodeName = removeTemporalFromName(getNode());
        // step through columns and delete all prediction columns of this
        // node and horizon.
        for (int col=columns-1; col>=0; col--) {
            // Walking from the last column down means deleting column col only shifts columns
            // already visited, so no index is skipped.
            String columnName = dataset.getColumnName(col);
            String predictionNodeName = parsePredictionNodeName(columnName);
            if (modelNodeName.equals(predictionNodeName) && resolveHorizon(columnName, domain)==timeSlice) {
                dataset.deleteColumn(col);
            }
        }
    }

    /** Adds a monitored state and records the column holding it. */
    public void addMonitoredState(Integer monitoredState, int column) {
        // Needs both the state set and columnMap to be non-null; the three-argument constructor
        // leaves both unset.
        monitoredStates.add(monitoredState);
        columnMap.put(monitoredState, column);
    }

    /** Creates the prediction information for a node.
     *
     * @param domain The domain containing the node.
     * @param monitoredNode The node to be predicted.
     * @param filteredNodes The monitored states, copied if not null.
     * @param columnMap Maps monitored states to data set columns.
     * @param timeSlice The horizon from which the prediction is to be made.
     */
    public NodePredictionInformation(Domain domain, Node monitoredNode, Collection<Integer> filteredNodes, HashMap<Integer, Integer> columnMap, int timeSlice) {
        this.monitoredNode = monitoredNode;
        // A null collection leaves monitoredStates null; otherwise its elements are copied into a
        // new insertion-ordered set, so later changes to the caller's collection do not reach this
        // object.
        if (filteredNodes != null) {
            monitoredStates = new LinkedHashSet<Integer>();
            for (Integer i : filteredNodes) {
                monitoredStates.add(i);
            }
        }
        // The map is stored by reference, not copied.
        this.columnMap = columnMap;
        this.timeSlice = timeSlice;
        this.domain = domain;
    }

    /* Creates prediction information without monitored states or column map.
     */
    public NodePredictionInformation(Domain domain, Node monitoredNode, int timeSlice) {
        // monitoredStates and columnMap stay null here, so callers must set or initialize the
        // states before addToDataSet, hashCode or the state selection methods.
        this.monitoredNode = monitoredNode;
        this.timeSlice = timeSlice;
        this.domain = domain;
    }

    /**
     * Unlike the Set overload, which stores the given set itself, this copies into a new
     * LinkedHashSet; a null argument clears the states.
     */
    public void setMonitoredStates(Collection<Integer> nodes) {
        if (nodes != null) {
            monitoredStates = new LinkedHashSet<Integer>();
            for (Integer i : nodes) {
                monitoredStates.add(i);
            }
        } else {
            monitoredStates=null;
        }
    }

    /**
     * Its name is expected to start with T1.; the same node in later slices is reached by
     * renaming.
     */
    protected Node monitoredNode;

    /**
     * Selected state indices in selection order; for continuous nodes, 0 stands for the mean
     * column and 1 for the variance column.
     */
    private Set<Integer> monitoredStates;

    /**
     * Horizon counted past the model's last slice; the column header index is the slice count plus
     * this value.
     */
    protected int timeSlice;

    protected Domain domain;

    /**
     * Maps a state index to the data set column holding its prediction; filled by
     * addMonitoredState.
     */
    private HashMap<Integer, Integer> columnMap;

    /**
     * Cache for getFilteringNode, filled on the first lookup.
     */
    private Node filterNode=null;

    /** Get the modelHorizon. */
    public int modelHorizon() {
        // Reads the number of time slices of the domain's model. On an API error the error is
        // reported through GarverenGUIError and -1 is returned, which makes getModelIndex yield
        // timeSlice - 1.
        try {
            return GarverenGUIUtils.getDBNNumberOfSlices(domain);
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
            return -1;
        }
    }

    /**
     * Example: 3 slices and horizon 2 give index 5, the number shown in headers like [T5].
     */
    public int getModelIndex() {
        return modelHorizon()+timeSlice;
    }

    /**
     * Inverse of getModelIndex: index 5 with 3 slices gives horizon 2.
     */
    public int getTimeSliceFromModelIndex(int modelTimeIndex) {
        return modelTimeIndex - modelHorizon();
    }

    /** A textual representation of the state. */
    public String toString() {
        // Builds text such as [T5]T1.rain, {02}; str joins state indices with no separator, so
        // {0,2} prints as 02. An API error while reading the name returns the text built up to
        // that point.
        String state = "";
        try {
            state += "["+"T"+getModelIndex()+"]";
            state += (monitoredNode==null ? "null" : monitoredNode.getName());
            state += ", {";
            state += (monitoredStates==null ? "null" : str(monitoredStates));
            state += "}";
        } catch (ExceptionGarveren e) {
        }
        return state;
    }

    /** Returns a name derived from the monitored node's name.
     *
     * The returned name will be the name of the monitored node with the
     * time slice shifted by the number of slices of the model plus the
     * horizon. That is, if the monitored node's name is {@code T1.node},
     * the returned name will be {@code T{slices+timeSlice}.node}.
     *
     * @return The derived node name.
     * @throws ExceptionGarveren If anything goes wrong with the API.
     *
     */
    public String getFilteringNodeName() throws ExceptionGarveren {
        assert this.monitoredNode != null : "monitoredNode was null";
        assert this.monitoredNode.getName().substring(0,3).equals("T1.") :
            "monitored node name: "+this.monitoredNode.getName()+", but it " +
            "should have started with \"T1.\"";
        // Keeps everything after the T1 prefix, including the dot, and puts the new slice index in
        // front: with 3 slices and horizon 2, T1.rain becomes T5.rain.
        return "T"+(GarverenGUIUtils.getDBNNumberOfSlices(domain)+timeSlice)+monitoredNode.getName().substring("T1".length(),monitoredNode.getName().length());
    }

    /** Returns the node named by {@link #getFilteringNodeName()}.
     *
     * The node is looked up once and then cached.
     *
     * @return The filtering node.
     * @throws ExceptionGarveren If anything goes wrong with the API.
     *
     */
    public Node getFilteringNode() throws ExceptionGarveren {
        assert this.monitoredNode != null : "monitoredNode was null";
        assert this.monitoredNode.getName().substring(0,3).equals("T1.") :
            "monitored node name: "+this.monitoredNode.getName()+", but it " +
            "should have started with \"T1.\"";
        // The first call resolves the node by name in the domain; later calls return the stored
        // node without another lookup.
        if (filterNode==null)
            filterNode = domain.getNodeByName(getFilteringNodeName());
        return filterNode;
    }

    /**
     * Concatenates the indices in the set's iteration order with no separator.
     */
    private String str(Set<Integer> nodes) {
        String result = "";
        for (int i : nodes) {
            result += i;
        }
        return result;
    }

    /** Utility Function
     *
     *
     * Tries to extract the same node information as fedNode from the list of
     * NodePredictionInformations passed which has the same timestep. Returns null if no
     * match is found.
     *
     *
     * @param fedNode The name of the monitored node.
     * @param timeSlice The horizon to match.
     * @param npis The list to search.
     * @return Null if no match is found, otherwise returns the matching NodePredictionInformation
     * @throws ExceptionGarveren If anything goes wrong with the API.
     */
    public static NodePredictionInformation getOneWithSameNodeAndHorizon (String fedNode, int timeSlice, List<NodeInformation> npis) throws ExceptionGarveren {
        // Compares the full node name, e.g. T1.rain, and the horizon, and the loop stops at the
        // first match. Each element reached is cast to NodePredictionInformation, so another
        // NodeInformation type in the list throws ClassCastException.
        NodePredictionInformation match=null;
        Iterator<NodeInformation> it = npis.iterator();
        NodePredictionInformation npi=null;
        while (it.hasNext() && match==null) {
            npi=(NodePredictionInformation) it.next();
            if (matchesNodeAndHorizon(fedNode, timeSlice, npi)) {
                match = npi;
            }
        }
        return match;
    }

    /**
     * Collapses node names across slices to base names, so T1.rain and T2.rain give one entry
     * rain, in first-seen order. Nodes without a T<digits>. prefix are left out, as are decision,
     * instance and utility nodes. If the API fails, the failure is logged and the names gathered
     * up to that point are still returned.
     */
    public static Vector<String> getPredictionNodeNames(NodeList nodes) {
        Vector<String> names = new Vector<String>();
        Set<String> modelNames = new LinkedHashSet<String>();
        try {
            Node node=null;
            String name=null;
            for (Object o:nodes) {
                node = (Node) o;
                name=removeTemporalFromName(node);
                // Sort out nodes that shall not be included.
                if (name!=null &&
                        !(node instanceof DiscreteDecisionNode) &&
                        !(node instanceof InstanceNode) &&
                        !(node instanceof UtilityNode))
                    modelNames.add(name);
            }
        } catch (ExceptionGarveren e) {
            d.log ("getPredictionNodeNames(...) failed! ");
        }

        for (String s:modelNames) {
            names.add(s);
        }
        return names;
    }

    /**
     * Null entries and entries without a node never match; the node name must equal fedNode
     * exactly.
     */
    private static boolean matchesNodeAndHorizon (String fedNode, int timeSlice, NodePredictionInformation npi) throws ExceptionGarveren {
        if (npi==null) return false;
        if (npi.monitoredNode==null) return false;
        if (!fedNode.equals(npi.monitoredNode.getName())) return false;
        if (npi.timeSlice!=timeSlice) return false;
        return true;
    }


    /**
     * A column counts as a prediction exactly when parsePredictionNodeName extracts a node name
     * from it.
     */
    static boolean columnIsAPrediction(String name) {
        String predictionNodeName = parsePredictionNodeName(name);
        if (predictionNodeName==null) return false;
        return true;
    }

    static String parsePredictionNodeName(String columnName) {
        // First requires a [T<digits>] header, then one of the prefixes mean(, var(, P( or F(; any
        // other column gives null.
        if (!columnName.matches("^\\[T\\d+\\].+"))
            return null;
        if (!(columnName.matches("^\\[T\\d+\\]mean\\(.+\\)")
                || columnName.matches("^\\[T\\d+\\]var\\(.+\\)")
                || columnName.matches("^\\[T\\d+\\][PF]\\(.+\\)")))
            return null;
        // The match starts at the first opening parenthesis and ends at an = or the closing
        // parenthesis, and both delimiters are cut off: [T5]P(rain=yes) yields rain, and
        // [T5]mean(level) yields level.
        Pattern p = Pattern.compile("\\([^=]+[=|\\)]");
        Matcher m  = p.matcher(columnName);
        if (!m.find()) return null;
        return columnName.substring(m.start()+1,m.end()-1);
    }

    static int parseTimesliceOfPrediction(String columnName) {
        Pattern p = Pattern.compile("T\\d+\\]");
        Matcher m  = p.matcher(columnName);
        if (!m.find()) return -1;
        // Takes the digits between T and ] of the first match, so [T5]P(rain=yes) gives 5; without
        // a match it returns -1, and a digit run too large for an int makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(columnName.substring(m.start()+1,m.end()-1));
    }

    /** Figures out the predictions horizon from a predictions column. */
    static int resolveHorizon(String columnName, Domain domain) throws ExceptionGarveren {
        // Subtracts the model's slice count from the header index: [T5] with 3 slices is horizon
        // 2. A column without a header gives -1 minus the slice count.
        return parseTimesliceOfPrediction(columnName)-GarverenGUIUtils.getDBNNumberOfSlices(domain);
    }

    static String parseMonitoredState(String columnName) {
        // For columns containing an =, the text between it and the closing parenthesis is the
        // state, so [T5]P(rain=yes) gives yes. mean and var columns return their prefix, and
        // anything else returns null.
        Pattern p = Pattern.compile("=[^=]+\\)");
        Matcher m  = p.matcher(columnName);
        String result = null;
        if (m.find())
            result = columnName.substring(m.start()+1,m.end()-1);
        else if (columnName.matches("^\\[T\\d+\\]mean\\(.+\\)")) {
            result = "mean";
        } else if (columnName.matches("^\\[T\\d+\\]var\\(.+\\)")) {
            result = "var";
        }
        return result;
    }
    /** Get the the header of the time slice column.
     *
     *
     * @return
     *  The header of the time slice column, e.g. {@code [T2]}.
     */
    public String  getTimeSliceHeader() throws ExceptionGarveren {
        // Uses the same index as getModelIndex, so with 3 slices and horizon 1 the header is [T4].
        return "["+"T"+getModelIndex()+"]";
    }

    /**
     * Picks the one-letter column prefix: P for discrete nodes, F for function nodes and U for
     * utility nodes. Continuous chance nodes use mean and var columns instead and are rejected by
     * the assertion. Any other type reaches assert false and, with assertions off, gets null.
     */
    private static String descriptor(Node n) {
        assert (!(n instanceof ContinuousChanceNode)) : "descriptors for " +
        "ContinuousChanceNodes must be handled elsewhere";
        if (n instanceof DiscreteNode)
            return "P"; // Probability
        else if (n instanceof FunctionNode)
            return "F"; // Function
        else if (n instanceof UtilityNode)
            return "U"; // Utility
        assert false;
        return null;
    }

    protected static int getStateIndexFromLabel(DiscreteNode n, String label) throws ExceptionGarveren {
        // Nodes that are neither numbered nor interval use the API's own label lookup. For
        // numbered and interval nodes, the label is matched against the name DataMatrix formats
        // for each index, and -1 means no state carries that label.
        if (!GarverenGUIUtils.apiNodeIsNumbered(n) && !GarverenGUIUtils.apiNodeIsInterval(n))
            return n.getStateIndex(label);
        String stringi;
        for (int i=0; i<n.getNumberOfStates(); i++) {
            stringi = DataMatrix.getStateNameForNode(n, i);
            if (label.equals(stringi)) {
                return i;
            }
        }
        return -1;
    }

    boolean addToDataSet(DataSet ds) throws ExceptionGarveren {
        // Returns true only when the data set ends up with more columns than before, so a call
        // whose columns all exist already returns false. Each name is looked up before adding, so
        // no column is created twice.
        long columns = ds.getNumberOfColumns();

        if (monitoredNode instanceof DiscreteNode) {
            // Add columnnames for this node
            DiscreteNode n = (DiscreteNode) monitoredNode;
            // One column per monitored state, named with the state's formatted name, e.g.
            // [T5]P(rain=yes); monitoredStates must be non-null here.
            for (Integer i: monitoredStates) {
                String stateName = DataMatrix.getStateNameForNode(n, i);
                String columnName = getTimeSliceHeader()+descriptor(monitoredNode)+"("+removeTemporalFromName(monitoredNode)+"="+stateName+")";
                if (DataMatrix.getColumnByName(ds, columnName)<0) {
                    ds.newColumn(columnName);
                }
            }
        } else if (monitoredNode instanceof ContinuousChanceNode) {
            String meanColumnName = getTimeSliceHeader()+"mean"+"("+ removeTemporalFromName(monitoredNode)+")";
            String varColumnName = getTimeSliceHeader()+"var"+"("+ removeTemporalFromName(monitoredNode)+")";

            // State 0 stands for the mean and state 1 for the variance, so the set {1} creates
            // only [T5]var(level).
            if (monitoredStates.contains(0) && DataMatrix.getColumnByName(ds, meanColumnName)<0) {
                ds.newColumn(meanColumnName);
            }
            if (monitoredStates.contains(1) && DataMatrix.getColumnByName(ds, varColumnName)<0) {
                ds.newColumn(varColumnName);
            }
        } else {
            // Function and utility nodes get a single column, e.g. [T5]F(cost), whatever states
            // are selected.
            String columnName = getTimeSliceHeader()+descriptor(monitoredNode)+"("+ removeTemporalFromName(monitoredNode)+")";
            // Add column if it does not already exist
            if (DataMatrix.getColumnByName(ds, columnName)<0) {
                ds.newColumn(columnName);
            }
        }

        return ds.getNumberOfColumns()>columns;
    }

    public JComponent getDisplayPanel(DataSet data, JComponent listOfNPIs) throws ExceptionGarveren  {
        // Builds a fixed 480 by 40 row. The left shows the header index and base name, e.g. [T5]
        // rain. The right holds a Delete button whose listener gets the data set, this object, the
        // list component and the row itself.
        JPanel nodePredictionPanel = new JPanel(new BorderLayout());
        nodePredictionPanel.setMaximumSize(new Dimension(480,40));
        nodePredictionPanel.setMinimumSize(new Dimension(480,40));
        nodePredictionPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        String nodeName = removeTemporalFromName(monitoredNode);
        String nodeInformationString = ("["+"T"+getModelIndex()+"]"+" "+nodeName);
        JLabel label = new JLabel(nodeInformationString);
        nodePredictionPanel.add(label,BorderLayout.WEST);
        // Add delete button
        JButton delete = new JButton("Delete");
        delete.addActionListener(new DeleteNodeInformationListener(data, this, listOfNPIs, nodePredictionPanel));
        nodePredictionPanel.add(delete, BorderLayout.EAST);
        return nodePredictionPanel;
    }

    /** Removes {@code T[0-9]+.} from the beginning of a node name, or returns null if it is not there. */
    private static String removeTemporalFromName(Node n) throws ExceptionGarveren {
        // Example: T12.rain gives rain; a name without a leading T<digits>. gives null, which
        // callers treat as a non-temporal node.
        String nodeName = n.getName();
        Pattern p = Pattern.compile("^T\\d+\\.");
        Matcher m  = p.matcher(nodeName);
        if (m.find()) {
            return nodeName.substring(m.end(),nodeName.length());
        }
        return null;
    }

    /** Get column for {@code n}, if {@code n} is marked for prediction.
     *
     * @param domain The domain of the model.
     * @param n The filtered node.
     * @param timeSlice The horizon of the filter.
     * @param data The dataset to be searched for an existing prediction.
     */
    public static int getColumnOfNodeAndTimeMarkedForPrediction(Domain domain, Node n, int timeSlice, DataSet data) throws ExceptionGarveren {
        assert !(n instanceof DiscreteNode) :
            "getColumnOfNodeAndTimeMarkedForPrediction is not meant for " +
            "DiscreteNode, specify a state!";
        String nodeName = removeTemporalFromName(n);
        int modelTimeSlice = timeSlice+GarverenGUIUtils.getDBNNumberOfSlices(domain);
        if (nodeName == null) return -1; // Don't search if n is not a temporal node.
        long columns = data.getNumberOfColumns();
        String datasetColumnName = null;
        // The pattern wants the header index timeSlice plus slice count and exactly one character
        // before the parenthesis, so it finds columns like [T5]F(cost) or [T5]U(cost). mean and
        // var columns have longer prefixes and do not match. The first matching column index is
        // returned; -1 means no match or that n has no slice prefix.
        Pattern p = Pattern.compile("\\[T"+modelTimeSlice+"\\].\\("+nodeName+"\\).*");
        Matcher m;
        for (int i=0; i<columns; i++) {
            datasetColumnName = data.getColumnName(i);
            m  = p.matcher(datasetColumnName);
            if (m.matches()) {
                return i;
            }
        }
        return -1;
    }

    public int getColumnOfNodeTimeAndStateMarkedForPrediction(int state) throws ExceptionGarveren {
        // The state must have an entry in columnMap; a missing entry is null, and unboxing it
        // throws NullPointerException.
        return columnMap.get(state);
    }


    protected static ActionListener getAddListener(Vector<String> names, JPanel motherPanel, DataSet data, Domain domain, DataSetSetable dataSetSetter, JComponent listOfNPIs) {
        // Wraps the arguments into the listener used by the add prediction button.
        return new AddPredictionListener(names, motherPanel, data, domain, dataSetSetter, listOfNPIs);
    }

    /**
     *  Small utility Dialog for getting information about the prediction.
     *  It is a panel containing the stuff that needs to be configured when
     *  a new prediction is to be added. */
    static class NodePredictionInformationDialog extends JPanel {

        private NodePredictionInformation predictionInformation;

        /**
         * Builds the form and then blocks in a modal confirm dialog. The result object is created
         * up front, and the node and spinner listeners edit it in place while the dialog is open.
         */
        public NodePredictionInformationDialog(Vector<String> names, Domain d, JPanel motherPanel) throws ExceptionGarveren {
            // Configure panel
            super(new BorderLayout());
            JLabel timeSliceToFilterOn = new JLabel("Timeslice to predict:");
            int dbnNodeHorizon = GarverenGUIUtils.getDBNNumberOfSlices(d);
            // The spinner starts at slice count plus 1, which is horizon 1, e.g. 4 with 3 slices.
            // Its value minus the slice count is the horizon, so values at or below the slice
            // count give zero or negative horizons.
            Integer startTimeSlice = new Integer(dbnNodeHorizon+1);
            Integer min = new Integer(1);
            Integer max = new Integer(Integer.MAX_VALUE);
            Integer step = new Integer(1);
            SpinnerNumberModel spinnerModel = new SpinnerNumberModel(startTimeSlice, min, max, step);
            JSpinner spin = new JSpinner(spinnerModel);
            JPanel choiceAndSpin = new JPanel(new GridLayout(0,2));
            choiceAndSpin.add(timeSliceToFilterOn);
            choiceAndSpin.add(spin);
            add(choiceAndSpin, BorderLayout.NORTH);
            JPanel chooser = new JPanel(new GridLayout(0,2));
            chooser.add(new JLabel("Select Node:"));
            JComboBox nodeSelection = new JComboBox(names);
            chooser.add(nodeSelection);
            add(chooser, BorderLayout.CENTER);
            String nodeName=(String) nodeSelection.getSelectedItem();
            // The initial node is the first-slice node of the preselected combo entry, created
            // with no state set.
            NodePredictionInformation result = new NodePredictionInformation(d, d.getNodeByName("T1."+nodeName), ((Number) spin.getValue()).intValue()-dbnNodeHorizon);
            ConfigureBatchPropagationDialog.StateSelectionPanel oldStateSelectionPanel = new ConfigureBatchPropagationDialog.StateSelectionPanel(result);
            // end configure panel
            // the panel to display the states of the currently selected variable
            JPanel selectorPanel = new JPanel();
            selectorPanel.setLayout(new BoxLayout(selectorPanel, BoxLayout.Y_AXIS));
            JScrollPane statePanel = new JScrollPane(selectorPanel);
            statePanel.setPreferredSize(new Dimension(150,150));
            // Choosing another node replaces the state panel inside selectorPanel with one built
            // for the new node.
            nodeSelection.addActionListener(new AddPredictionNodeSelectedListener(result, d, nodeSelection, selectorPanel, oldStateSelectionPanel));
            spin.addChangeListener(
                    new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            // Keeps the horizon in step with the spinner, so the value shown when
                            // OK is pressed is the one used.
                            result.timeSlice = ((Number) spin.getValue()).intValue()-dbnNodeHorizon;
                        }
                    }
            );
            add(statePanel, BorderLayout.SOUTH);
            selectorPanel.add(oldStateSelectionPanel);
            statePanel.revalidate();
            int answer = JOptionPane.showConfirmDialog(motherPanel, this, "Add Prediction", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);
            // Only OK stores the result; cancel or closing leaves predictionInformation null,
            // which the add listener reads as nothing to add.
            switch (answer) {
            case JOptionPane.OK_OPTION: predictionInformation = result;
                break;
            case JOptionPane.CANCEL_OPTION:
            default:
                break;
            }
        }

        public NodePredictionInformation getNodePredictionInformation() {
            return predictionInformation;
        }
    }

    /** Listener attached to the add prediction button. */
    protected static class AddPredictionListener implements ActionListener {

        Vector<String> nodes;
        JPanel motherPanel;
        DataSet data;
        Domain domain;
        JComponent listOfNPIs;
        DataSetSetable dataSetSetter;

        public AddPredictionListener(Vector<String> nodes, JPanel motherPanel, DataSet data, Domain domain, DataSetSetable setter, JComponent listOfNPIs) {
            this.nodes = nodes;
            this.motherPanel = motherPanel;
            this.data = data;
            this.domain = domain;
            this.listOfNPIs = listOfNPIs;
            this.dataSetSetter = setter;
        }

        public void actionPerformed(ActionEvent arg0) {
            try {
                // The dialog runs during construction, so the returned value is already the user's
                // final choice or null.
                NodePredictionInformation toAdd = new NodePredictionInformationDialog(nodes, domain, motherPanel).getNodePredictionInformation();
                if (toAdd!=null) {
                    // The existing predictions are read from the data set before the new columns
                    // are added.
                    List npis = NodePredictionInformationBuffer.getNodePredictionsFromData(data,domain);
                    // Columns are added first. Only if at least one was new and no entry with the
                    // same full node name and horizon exists is the data set marked via set(), the
                    // entry appended and the summary list redrawn. Because of short-circuiting,
                    // the duplicate check is skipped when no column was added.
                    if (
                            toAdd.addToDataSet(data) &&
                    NodePredictionInformation.getOneWithSameNodeAndHorizon(toAdd.monitoredNode.getName(), toAdd.timeSlice, npis)==null)
                    {
                        dataSetSetter.set();
                        npis.add(toAdd);
                        ConfigureBatchPropagationDialog.updateSummarizedList(npis, listOfNPIs, data);
                    }
                }
            } catch (Exception e) {
                // Any failure in the dialog, the data set or the list update is logged and shown
                // as one generic error message.
                d.log("System failed when trying to add a new Prediction!");
                JOptionPane.showMessageDialog(motherPanel, "System failed when trying to add a new Prediction!", "Add Prediction", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     *  Listener called when a node has been selected.
     *  This listener will update the predictionInformation with the
     *  newly selected node.
     */
    static class AddPredictionNodeSelectedListener implements ActionListener {
        JComboBox nodeSelection;
        Domain domain;
        JComponent motherPanel;
        JPanel oldStateSelectionPanel;
        NodeInformation predictionInfo;
        /**
         * True when built with the panel arguments; chooses between replacing the state panel and
         * only updating the node.
         */
        private boolean isMultiState;

        public AddPredictionNodeSelectedListener(NodeInformation predictionInfo, Domain domain, JComboBox nodeSelection, JComponent motherPanel, JPanel oldStateSelectionPanel) {
            this.domain = domain;
            this.nodeSelection = nodeSelection;
            this.motherPanel = motherPanel;
            this.oldStateSelectionPanel = oldStateSelectionPanel;
            this.predictionInfo = predictionInfo;
            isMultiState=true;
        }

        /**
         * Used where no state panel exists; the panel fields stay null, so only the single-state
         * path may run.
         */
        public AddPredictionNodeSelectedListener(NodeInformation predictionInfo, Domain domain, JComboBox nodeSelection) {
            this.domain = domain;
            this.nodeSelection = nodeSelection;
            this.predictionInfo = predictionInfo;
            isMultiState=false;
            motherPanel=null;
            oldStateSelectionPanel=null;
        }

        private void handleMultiStateCase() throws ExceptionGarveren {
            String nodeName = predictionInfo.resolveNodeNameFrom(nodeSelection);
            // The name comparison runs before setNode, so it tells whether the user picked the
            // node already held. Reselecting it selects every state, and both mean and variance
            // for continuous nodes; a different node starts with an empty state set.
            if (predictionInfo.getNode().getName().equals(nodeName)) {
                if (predictionInfo.getNode() instanceof DiscreteNode) {
                    DiscreteNode n = (DiscreteNode) predictionInfo.getNode();
                    for (int i=0; i<n.getNumberOfStates(); i++)
                        predictionInfo.setStateSelected(i,true);
                } else if (predictionInfo.getNode() instanceof ContinuousChanceNode) {
                    predictionInfo.setStateSelected(1,true);
                    predictionInfo.setStateSelected(0,true);
                    // just ensure it points to both mean and variance,
                    // e.g., ensure that both columns are created.
                }
            } else {
                predictionInfo.initializeMonitoredStates();
            }
            // Empties and detaches the old panel; a fresh panel for the new node is then built and
            // kept as the one to replace on the next selection.
            for (Component c : oldStateSelectionPanel.getComponents()) {
                oldStateSelectionPanel.remove(c);
            }
            oldStateSelectionPanel.revalidate();
            motherPanel.remove(oldStateSelectionPanel);
            motherPanel.revalidate();
            // The node must be set before the new panel is built, since the panel is created from
            // predictionInfo.
            predictionInfo.setNode(domain.getNodeByName(nodeName));
            ConfigureBatchPropagationDialog.StateSelectionPanel sp = new ConfigureBatchPropagationDialog.StateSelectionPanel(predictionInfo);
            motherPanel.add(sp);
            oldStateSelectionPanel = sp;
            motherPanel.revalidate();
            motherPanel.repaint();
        }

        private void handleSingleStateCase() throws ExceptionGarveren {
            String nodeName = predictionInfo.resolveNodeNameFrom(nodeSelection);
            predictionInfo.setNode(domain.getNodeByName(nodeName));
        }

        public void actionPerformed(ActionEvent e) {
            // API errors are only logged; the dialog stays open with whatever state was reached.
            try {
                if (isMultiState)
                    handleMultiStateCase();
                else handleSingleStateCase();
            } catch (ExceptionGarveren e1) {
                d.log(e1);
            }
        }
    }

    public int hashCode() {
        // Sums the state indices and adds the horizon, so states {0,2} and horizon 1 give 3; the
        // node is not used. Equal objects have equal state sets and horizons, so they get equal
        // codes. Needs a non-null state set.
        int result=0;
        for (Integer state : monitoredStates) {
            result += state;
        }
        result += timeSlice;
        return result;
    }

    public boolean equals(Object o) {
        // Nodes compare by reference. State sets compare regardless of order: equal size and every
        // state of this set present in the other. Two null sets are equal, while one null and one
        // non-null set are not.
        if (o == null) return false;
        if (o == this) return true;
        if ( !(o instanceof NodePredictionInformation) ) return false;
        NodePredictionInformation npi = (NodePredictionInformation) o;
        if (monitoredNode!=npi.monitoredNode || timeSlice != npi.timeSlice) {
            return false;
        }
        if (npi.monitoredStates == null && monitoredStates==null) {
            return true;
        } else if (npi.monitoredStates == null || monitoredStates==null) {
            return false; // One is null, one is not.
        } else {
            if (npi.monitoredStates.size() != monitoredStates.size()) {
                return false;
            } else {
                for (Integer state:monitoredStates) {
                    if (!npi.monitoredStates.contains(state)) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

}
