package COM.garveren.HGUI;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.DefaultClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JOptionPane;

/** A collection of various utility methods.
  */
public class GarverenGUIUtils {

    /**
     * One Matcher is shared by all callers and a Matcher is not thread-safe, so every use of it
     * synchronizes on this object. It matches "T", a run of digits and a '.', then anything. For
     * "T12.rain", group 1 is "12".
     */
    private static Matcher dbnTimeSliceIndexMatcher = Pattern.compile("^T([0-9]+)\\..*").matcher("");

    /** Get the title displayed above a Node as known in the GUI.
     *
     * @param node the node to describe
     * @return the title that would be used for \a node in the GUI
     */
    public static String getNodeTitle(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        // This uses accelerator 0.
        return getNodeTitle(node, (short)0);
    }

    /** Get the title displayed above a Node as known in the GUI.
     *
     * @param node the node to describe
     * @return the title that would be used for \a node in the GUI
     */
    public static String getNodeTitle(COM.garveren.HAPI.Node node, short accelerator) throws ExceptionGarveren {
        int titleType = 0;
        String preference = node.getHome().getAttribute(HR.HR_Node_Label_Style());
        if (preference != null) {
            try {
                // A non-numeric label style preference is ignored and the title type stays 0.
                titleType = Integer.parseInt(preference);
            } catch (Exception e) { }
        }
        return getNodeTitle(node, titleType, accelerator);
    }

    /** Print the expression table of a real-valued node.
     *
     * @param model the model to print expressions from
     * @return a string containing a textual representation
     */
    public static String printExpressions(Model model) throws ExceptionGarveren {
        if (model == null) return "No model!";
        String result = "";
        NodeList parents = model.getNodes();
        if (parents.size() == 0) {
            // With no parents the model has a single expression at index 0. It is printed without
            // a "name=state" prefix and without a trailing newline.
            result = model.getExpression(0).expressionToString();
        } else {
            COM.garveren.HAPI.DiscreteNode[] parentArray = new COM.garveren.HAPI.DiscreteNode[parents.size()];
            long[] nstates = new long[parentArray.length];
            for (int i = 0; i < parentArray.length; i++) {
                parentArray[i] = (COM.garveren.HAPI.DiscreteNode)parents.get(i);
                nstates[i] = parentArray[i].getNumberOfStates();
            }
            int[] state = new int[parentArray.length];
            long size = model.getSize();
            for (long pos = 0; pos < size; pos++) {
                // Row 0 uses the all-zero state, so the counter is advanced only before the later
                // rows.
                if (pos > 0) {
                    // The parent states advance like an odometer: the last parent changes fastest
                    // and carries into the one before it. With two parents of 2 and 3 states, rows
                    // 0..5 read (0,0) (0,1) (0,2) (1,0) (1,1) (1,2). The rows only line up with
                    // the expressions if model.getSize() equals the product of the parents' state
                    // counts.
                    for (int i = state.length - 1; i >= 0; i--) {
                        state[i]++;
                        if (state[i] != nstates[i]) break;
                        state[i] = 0;
                    }
                }
                for (int i = 0; i < parentArray.length; i++) {
                    if (i > 0) result += ", ";
                    result += parentArray[i].getName()
                            + "=" + getStateName(parentArray[i], state[i]);
                }
                Expression expr = model.getExpression(pos);
                // A row with no expression set is printed as "?", so a sparse table still shows
                // every configuration.
                result += ": "
                          + (expr == null ? "?" : expr.expressionToString())
                          + "\n";
            }
        }
        return result;
    }

    /** Check if a domain has any experience tables associated with one
     *  or more of its discrete or continuous chance nodes.
     *
     * @param domain the domain to query
     * @return true if at least one discrete or continuous chance node has an experience table
     */
    public static boolean hasExperienceTables(Domain domain) throws ExceptionGarveren {
        for (COM.garveren.HAPI.Node n : domain.getNodes()) {
            if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                COM.garveren.HAPI.DiscreteChanceNode nn = (COM.garveren.HAPI.DiscreteChanceNode)n;
                // This returns at the first node found. Decision, utility and function nodes are
                // never examined.
                if (nn.hasExperienceTable()) return true;
            } else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                COM.garveren.HAPI.ContinuousChanceNode nn = (COM.garveren.HAPI.ContinuousChanceNode)n;
                if (nn.hasExperienceTable()) return true;
            }
        }
        return false;
    }

    /** Check if a domain has propagated experience tables.
     *
     * @param domain The domain to query.
     * @return If there exists at least one discrete or continuous chance node with experience tables containing
     * a positive value, then true. Otherwise false.
     */
    public static boolean hasPositiveExperienceTables(Domain domain) throws ExceptionGarveren {
        for (COM.garveren.HAPI.Node n : domain.getNodes()) {
            if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                //noinspection DuplicatedCode
                COM.garveren.HAPI.DiscreteChanceNode nn = (COM.garveren.HAPI.DiscreteChanceNode)n;
                if (nn.hasExperienceTable()){
                    // A table whose entries are all zero or negative does not count.
                    for (double d: nn.getExperienceTable().getData()){
                        if(d > 0) return true;
                    }
                }
            } else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                COM.garveren.HAPI.ContinuousChanceNode nn = (COM.garveren.HAPI.ContinuousChanceNode)n;
                if (nn.hasExperienceTable()) {
                    for (double d : nn.getExperienceTable().getData()) {
                        if (d > 0) return true;
                    }
                }
            }
        }
        return false;
    }

    /** Get the list of nodes with experience tables.
     *
     * @param domain the domain to query
     * @return a list of the discrete and continuous chance nodes with experience tables.
     */
    public static List<COM.garveren.HAPI.Node> getNodesWithExperienceTables(Domain domain) throws ExceptionGarveren {
        List<COM.garveren.HAPI.Node> list = new ArrayList<COM.garveren.HAPI.Node>();
        for (COM.garveren.HAPI.Node n : domain.getNodes()) {
            if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                COM.garveren.HAPI.DiscreteChanceNode nn = (COM.garveren.HAPI.DiscreteChanceNode)n;
                if (nn.hasExperienceTable()) list.add(nn);
            } else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                COM.garveren.HAPI.ContinuousChanceNode nn = (COM.garveren.HAPI.ContinuousChanceNode)n;
                if (nn.hasExperienceTable()) list.add(nn);
            }
        }
        return list;
    }

    /** Copy experience and CPT data from one domain to another.
     *  The two domains must have identical structure and property settings.
     *
     * @param source the domain to copy data from
     * @param target the domain to copy data to
     */
    public static void copyExperienceData(Domain source, Domain target) throws ExceptionGarveren {
        // Load the E and C tables.
        for (COM.garveren.HAPI.Node n1 : getNodesWithExperienceTables(source)) {
            // Nodes are matched only by name, so the target must contain a chance node of the same
            // name and kind. The assert is active only with -ea.
            COM.garveren.HAPI.Node n2 = target.getNodeByName(n1.getName());
            assert n2 != null;
            if (n1 instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                COM.garveren.HAPI.DiscreteChanceNode nn1 = (COM.garveren.HAPI.DiscreteChanceNode)n1;
                COM.garveren.HAPI.DiscreteChanceNode nn2 = (COM.garveren.HAPI.DiscreteChanceNode)n2;
                assert nn1.hasExperienceTable() && nn2.hasExperienceTable();
                // The experience table is copied first, then the conditional probability table.
                nn2.getExperienceTable().setData(nn1.getExperienceTable().getData());
                nn2.getTable().setData(nn1.getTable().getData());
            } else if (n1 instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                COM.garveren.HAPI.ContinuousChanceNode nn1 = (COM.garveren.HAPI.ContinuousChanceNode)n1;
                COM.garveren.HAPI.ContinuousChanceNode nn2 = (COM.garveren.HAPI.ContinuousChanceNode)n2;
                assert nn1.hasExperienceTable() && nn2.hasExperienceTable();
                nn2.getExperienceTable().setData(nn1.getExperienceTable().getData());
                nn2.getTable().setData(nn1.getTable().getData());
            }
        }

    }

    /** Create an inference domain from a class.
     * If the class is a DBN, a DBN domain is created. Otherwise, an ordinary domain is
     * created.
     *
     * @param cls the class to translate
     * @return a new inference domain.
     */
    public static Domain createDomain(COM.garveren.HAPI.Class cls) throws ExceptionGarveren {
        // In a DBN created from a class with temporal clones, the
        // number of time slices is stored as an attribute on the
        // class
        if (hasTemporalClones(cls)) {
            // The DBN has 5 slices when the class has no slice-count attribute.
            return cls.createDBNDomain(getAttributeInt(cls, HR.HR_DBN_Num_Slices(), 5));
        } else {
            return cls.createDomain();
        }
    }

    /** Get the given class together with the other classes of its class collection
     * that it contains instances of.
     */
    public static ClassList resolveAllClasses(COM.garveren.HAPI.Class cls) throws ExceptionGarveren {
        ClassList resolvedNets = new ClassList();
        resolvedNets.add(cls);
        for (COM.garveren.HAPI.Class otherNet:  cls.getClassCollection().getMembers()){
            // Only classes that cls itself contains instances of are added, and each class is
            // added at most once. cls is always first in the list.
            if (!resolvedNets.contains(otherNet) && containsInstanceOf(cls,otherNet)) resolvedNets.add(otherNet);
        }
        return resolvedNets;
    }

    /** Try to generate tables for discrete nodes and real nodes.
     *
     * @param domOrClass the domain or class whose tables are generated
     */
    public static void generateTables(NetworkModel domOrClass){
        // The catch sits outside both loops. An ExceptionGarveren from any node therefore ends the
        // whole pass silently, and the nodes after it keep their current tables.
        try {
            if (domOrClass instanceof Domain) {
                for (COM.garveren.HAPI.Node node: domOrClass.getNodes()) Function.generateTable(node);
            } else {
                for (COM.garveren.HAPI.Class cls: resolveAllClasses((COM.garveren.HAPI.Class)domOrClass)) {
                    for (COM.garveren.HAPI.Node node : cls.getNodes()) Function.generateTable(node);
                }
            }
        } catch (ExceptionGarveren e) { }
    }

    public static boolean canUseTriangulateDBN(Domain domain) throws ExceptionGarveren {
        // A domain that is not a DBN can never use DBN triangulation.
        if (!isDBNDomain(domain)) { return false; }

        for (COM.garveren.HAPI.Node n : domain.getNodes()) {
            if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) { continue; }
            if (n instanceof COM.garveren.HAPI.DiscreteFunctionNode) { continue; }
            if (n instanceof COM.garveren.HAPI.FunctionNode) { continue; }
            if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) { continue; }
            // Decision and utility nodes count as DBN-compatible only under these platform flags.
            // Any other node kind makes the domain ineligible.
            if(Platform.selsus || Platform.openness || Platform.amidst){ //LIMID branch
                if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode) { continue; }
                if (n instanceof COM.garveren.HAPI.UtilityNode) { continue; }
            }
            return false;
        }
        return true;
    }

    public static boolean useBoyenKollerPartial(NetworkModel model) throws ExceptionGarveren {
        // The attribute selects the Boyen-Koller mode: 1 is partial, 2 is full. A missing
        // attribute defaults to 0, which means neither.
        return getAttributeInt(model, HR.HR_DBN_Use_BK(), 0) == 1;
    }
    public static boolean useBoyenKollerFull(NetworkModel model) throws ExceptionGarveren {
        return getAttributeInt(model, HR.HR_DBN_Use_BK(), 0) == 2;
    }

    /** Triangulate the domain using the given elimination order.
     * @param domain the domain to triangulate.
     * @param order the elimination order.
     * @throws ExceptionGarveren if the domain cannot be triangulated.
     */
    public static void triangulate(Domain domain, NodeList order) throws ExceptionGarveren {
        try {
            if (canUseTriangulateDBN(domain)) {
                // The message is logged and rethrown by the catch below, so the caller still sees
                // the exception.
                throw new ExceptionGarveren("DBN triangulation does not support user elimination order");
            } else {
                domain.triangulate(order);
            }
        } catch (ExceptionGarveren e) {
            d.log(e); throw e;
        }
    }

    /** Utility method for Triangulating a Domain.
     * @param domain the domain to triangulate.
     * @throws ExceptionGarveren If triangulation does not succeed.
     */
    public static void triangulate(Domain domain, Domain.TriangulationMethod tm) throws ExceptionGarveren {
        try {
            // Both Boyen-Koller modes need a domain that passes canUseTriangulateDBN. A DBN that
            // fails that test is rejected before any triangulation is tried.
            if (isDBNDomain(domain) && (useBoyenKollerFull(domain) || useBoyenKollerPartial(domain)) && !canUseTriangulateDBN(domain)) {
                throw new ExceptionGarveren("LIMIDs are not supported in Boyen-Koller mode");
            }

            if (canUseTriangulateDBN(domain)) {
                if (useBoyenKollerFull(domain)) {
                    domain.triangulateDBNForBK(tm);
                } else if (useBoyenKollerPartial(domain)) {
                    // Partial Boyen-Koller triangulates like an ordinary domain. Only full mode
                    // uses the BK-specific triangulation.
                    domain.triangulate(tm);
                } else {
                    domain.triangulateDBN(tm);
                }
            } else {
                domain.triangulate(tm);
            }
        } catch (ExceptionGarveren e) {
            d.log(e); throw e;
        }
    }

    public static void triangulate(Domain domain) throws ExceptionGarveren {
        triangulate(domain, Domain.H_TM_BEST_GREEDY);
    }

    /** Test if the domain is triangulated, either ordinarily or for Boyen-Koller.
     * @param domain the domain to test.
     * @return true if domain is triangulated.
     *
     */
    public static boolean isTriangulated(Domain domain) throws ExceptionGarveren {
        // A domain triangulated in either way counts as triangulated.
        return domain.isTriangulated() || domain.isTriangulatedForBK();
    }
    
    private static void setUncompiledChecksum(Domain compiledDomain) {
        for (GarverenNetworkFrame networkFrame : GarverenGUIFrame.getNetworkFrames()) {
            // This is an identity comparison. Only frames showing the exact class object the
            // domain was created from are updated.
            if (networkFrame.getClassInfo() != null
                    && networkFrame.getClassInfo().getNetworkModel() == getHomeClass(compiledDomain)) {
                networkFrame.getNetworkPanel().setUncompiledCheckSum();
            }
        }
    }

    /** Compile the domain.
      * Sets the uncompiled checksums of frames associated with the domain's
      * home class.
      */
    public static void compile(Domain domain) throws ExceptionGarveren {
        // The domain is configured before compiling. The checksums are updated only after compile
        // returns; if it throws, the frames keep their old checksums.
        configureDomain(domain);
        domain.compile();
        setUncompiledChecksum(domain);
    }

    /** Compile the domain.
     * Sets the uncompiledChecksums of frames associated with the domain's
     * home class.
     *
     * \param subDomains Only triangulate and compile the links between these nodes.
     */
    public static void compile(Domain domain, NodeList subDomains) throws ExceptionGarveren {
        configureDomain(domain);
        domain.compile(subDomains);
        setUncompiledChecksum(domain);
    }

    /** Check if domain is a DBN domain or not.
     * @param domain a domain to check.
     * @return true if domain is a DBN.
     */
    public static boolean isDBNDomain(Domain domain) {
        try {
            NodeList nodes = domain.getNodes();
            // An empty domain is never treated as a DBN.
            if (nodes.size() <= 0) {
                return false;
            }
            // Try to get the class from which this domain was created.
            NodeList list = nodes.get(0).getSource();
            if (list==null) return false;

            return hasTemporalClones(list.get(0).getHomeClass());
        }
        catch (Exception e) {
            d.log(e);
            return false;
        }
    }

    /** Check if domain or class is a DBN domain or DBN class.
     * @param domOrClass a domain or class to check.
     * @return true if domain or class is a DBN domain or DBN class.
     */
    public static boolean isDBN(NetworkModel domOrClass) {
        try {
            if (domOrClass instanceof Domain) return isDBNDomain((Domain)domOrClass);
            return hasTemporalClones(domOrClass);
        } catch (Exception e) {
            d.log(e);
            return false;
        }
    }

    /** Get the Class which this domain was created
     * from, or null if this domain was not created from a class.
     * @param domain the domain to query.
     * @return the home class for the nodes in the domain, or null.
     */
    public static COM.garveren.HAPI.Class getHomeClass(Domain domain) {
        try {
            NodeList nodes = domain.getNodes();
            if (nodes.size() <= 0) {
                return null;
            }
            // Try to get the class from which this domain was created.
            NodeList list = nodes.get(0).getSource();
            if (list==null) return null;

            return list.get(0).getHomeClass();
        }
        catch (Exception e) {
            d.log(e);
            return null;
        }
    }

    // ###################################################################################################
    // #            DYNAMIC BAYES NET                                                                    #
    // #  The following methods are used to determine time slice position and time slice nodes.          #
    // ###################################################################################################

    /** Check if node is a DBN node.
     * @param node a node in a domain.
     * @return true if node is a DBN node.
     */
    public static boolean isDBNNode(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        if (node == null) { return false; }
        return isDBNDomain(node.getHomeDomain());
    }

    /** Get the list of DBN Nodes for all slices.
     * @param node A node with a source.
     * @return the list of DBN Nodes for all slices, or an empty list.
     */
    public static NodeList getDBNNodesForAllSlices(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        Domain domain = node.getHomeDomain();
        int nSlices = getDBNNumberOfSlices(domain);
        String nodeName = node.getName();
        NodeList result = new NodeList();
        // Names without a '.' yield an empty list. A non-DBN domain also yields an empty list,
        // because its slice count is -1 and the loop does not run.
        if (nodeName.indexOf('.') != -1) {
            // The slice prefix ends at the first '.', so keep the
            // substring from the first '.'.
            String nodeSuffixName = nodeName.substring(nodeName.indexOf('.'));
            // The loop runs from slice 0 up to nSlices inclusive, giving nSlices+1 lookups. For
            // "T2.rain" with 3 slices, it looks up T0.rain, T1.rain, T2.rain and T3.rain.
            for (int i=0; i<=nSlices; i++) {
                COM.garveren.HAPI.Node prev = domain.getNodeByName("T"+i+nodeSuffixName);
                result.add(prev);
            }
        }
        return result;
    }

    /** Get the time slice number on which the specified node is located.
     * @param node a node in a DBN.
     * @return the Time slice number on which the specified node is located.
     */
    public static int getDBNNodeSliceNumber(COM.garveren.HAPI.Node node) {
        synchronized (dbnTimeSliceIndexMatcher) {
            try {
                String name = node.getName();
                // This is a cheap rejection before running the regex. An empty name throws here
                // and is caught, which also yields -1.
                if (name.charAt(0) != 'T') return -1;
                dbnTimeSliceIndexMatcher.reset(name);
                if (!dbnTimeSliceIndexMatcher.matches()) return -1;
                return Integer.parseInt(dbnTimeSliceIndexMatcher.group(1));
            } catch (Exception e) {
                d.log(e);
                return -1;
            }
        }
    }

    /** Get the node in a DBN domain which is located in
     * the time slice specified, and which gets its values
     * from the same source node as the given node.
     * @param node reference node.
     * @param sliceNr which time slice to find a node on.
     * @return the node with the same name, but for the given slice,
     * or 'node' if the time slice and node is compatible.
     */
    public static COM.garveren.HAPI.Node getThisDBNNodeInSlice(COM.garveren.HAPI.Node node, int sliceNr) throws ExceptionGarveren {
        synchronized (dbnTimeSliceIndexMatcher) {
            String name = node.getName();
            if (name.charAt(0) != 'T') return null;
            dbnTimeSliceIndexMatcher.reset(name);
            if (dbnTimeSliceIndexMatcher.matches()) {
                int slcNmb = Integer.parseInt(dbnTimeSliceIndexMatcher.group(1));
                // No lookup is needed when the node already lies in the requested slice.
                if (slcNmb == sliceNr) { return node; }
                // end(1) is the index just past the slice digits. For "T3.rain" and slice 1, the
                // lookup name is "T1.rain".
                name = "T"+sliceNr + name.substring(dbnTimeSliceIndexMatcher.end(1));
                Domain domain = node.getHomeDomain();
                return domain.getNodeByName(name);
            }
            return null; // No slice in name
        }
    }

    /** Get all nodes in a domain which are located
     * in the spcecified time slice.
     * @param dom domain containing the node.
     * @param sliceIndex which slice to get nodes for.
     * @return all nodes which are located in the specified time slice.
     */
    public static NodeList getDBNNodesForSliceNumber(Domain dom, int sliceIndex) throws ExceptionGarveren {
        NodeList result = new NodeList();
        NodeList nodes = dom.getNodes();
        for (COM.garveren.HAPI.Node node: nodes) {
            // Nodes whose names carry no slice prefix get -1. Asking for slice -1 therefore
            // returns exactly those nodes.
            int ind = getDBNNodeSliceNumber(node);
            if (ind == sliceIndex) { result.add(node); }
        }
        return result;
    }

    /** Return the number of slices of a DBN domain.
     * @param domain a domain to test.
     * @return the number of slices, or -1 if not DBN.
     */
    public static int getDBNNumberOfSlices(Domain domain) throws ExceptionGarveren {
        try { // Get the class from which this domain was created.
            // An empty domain throws on get(0). That exception is caught, so the result is -1
            // rather than an exception.
            NodeList list = domain.getNodes().get(0).getSource();
            if (list == null) return -1;
            COM.garveren.HAPI.Class theClass = list.get(0).getHomeClass();
            // In a DBN created from a class, the
            // number of time slices is stored as an attribute on the
            // class.
            return getAttributeInt(theClass, HR.HR_DBN_Num_Slices(), 5);
        } catch (Exception e) {
            d.log(e);
            return -1;
        }
    }

    public static List<String> getNameClashes(ClassList classList1, ClassList classList2) throws ExceptionGarveren{
        List<String> clashes = new ArrayList<String>();
        for (COM.garveren.HAPI.Class cls1:classList1){
            for (COM.garveren.HAPI.Class cls2:classList2){
                String s1 = cls1.getName();
                // Each matching pair adds one entry. A name that repeats in either list is
                // therefore reported more than once.
                if (s1.equals(cls2.getName())) clashes.add(cls1.getName());
            }
        }
        return clashes;
    }

    /** Test if there are name clashes between classes from two different ClassCollections.
     *
     * @param classList1 The first list of classes to test.
     * @param classList2 The second list of classes to test.
     * @return True if there are name clashes, else False.
     * @throws ExceptionGarveren Thrown if something is broke.
     */
    public static boolean hasNameClashes(ClassList classList1, ClassList classList2) throws ExceptionGarveren{
        for (COM.garveren.HAPI.Class cls1:classList1){
            for (COM.garveren.HAPI.Class cls2:classList2){
                String s1 = cls1.getName();
                if (s1.equals(cls2.getName())) return true;
            }
        }
        return false;
    }

    /** Import one or more classes into the class with the name at the end of the list.
     *
     * @param rootProject the project in which the class should be imported.
     * @param classes the list of classes beginning with the first subnet to add.
     * @return the last class added. 
     */
    public static COM.garveren.HAPI.Class importClassesInto(GarverenProject rootProject, ClassList classes) throws ExceptionGarveren {
        // Asserts run only with -ea. Without it, clashing names are not checked here.
        assert !hasNameClashes(rootProject.getMembers(), classes); // This should have been seen to at an high level.
        // The root class is the last element of the ordered list; it is looked up by name after
        // all parsing is done.
        ClassList orderedClasses = classes.order();
        List<String> preExistingClassNames = new ArrayList<String>();
        for (COM.garveren.HAPI.Class addedClass : rootProject.getClassCollection().getMembers()) { preExistingClassNames.add(addedClass.getName()); }
        File tmpFile;
        List<File> tmpFiles = new ArrayList<File>();
        try {
            for (COM.garveren.HAPI.Class subClass:orderedClasses){
                tmpFile = File.createTempFile("garveren", null);
                // The file is recorded before it is written, so the finally block deletes it even
                // if saveAsNet throws.
                tmpFiles.add(tmpFile);
                subClass.saveAsNet(tmpFile.getCanonicalPath());
                // Classes already in the collection are saved but not parsed again. This keeps
                // existing classes from being loaded twice.
                if (preExistingClassNames.contains(subClass.getName())) continue; // Do not parse again
                DefaultClassParseListener parseListener = new DefaultClassParseListener();
                // This is a snapshot taken before parsing. Any member missing from it afterwards
                // is new and gets its own frame.
                ClassList oldClassList = rootProject.getClassCollection().getMembers();
                rootProject.getClassCollection().parseClasses(tmpFile.getCanonicalPath(), parseListener);
                for (COM.garveren.HAPI.Class newClass : rootProject.getClassCollection().getMembers()){
                    if(!oldClassList.contains(newClass)){
                        ClassInfo newClassInfo = new ClassInfo(newClass, false, null, false, 3,
                            rootProject.projectPath + File.separatorChar + newClass.getName() + ".oobn");
                        GarverenGUIFrame.getInstance().createNetworkFrame(newClassInfo, rootProject);
                    }
                }
            }
            String rootClassName = orderedClasses.get(orderedClasses.size()-1).getName();
            COM.garveren.HAPI.Class result = null;
            for (COM.garveren.HAPI.Class newClass : rootProject.getMembers()){
                // If several members share the root name, the last one found is returned.
                if (newClass.getName().equals(rootClassName)) result = newClass;
            }
            assert result != null;
            return result;
        } catch (IOException exception) {
            d.log(exception);
            JOptionPane.showMessageDialog(null, "Could not import file, unable to read or write Temp File.");
            // Both failure paths show a dialog and return null, so callers must handle a null
            // class.
            return null;
        } catch (Exception exception) {
            d.log(exception);
            JOptionPane.showMessageDialog(null, "Could not import file, unable to read or write Temp File.\n" + exception.getMessage());
            return null;
        } finally {
            for (File deleteme : tmpFiles){
                // The return value of delete is ignored, so a temp file that cannot be deleted is
                // left behind without notice.
                deleteme.delete();
            }
        }
    }

    /** Test whether a class is instantiated somewhere.
     *
     * @param cls the class to test.
     * @return true if the class is instantiated at least one place.
     */
    public static boolean classIsInstantiated(COM.garveren.HAPI.Class cls) {
        if (cls == null) {
            return false;
        } else {
            try {
                // Any exception from getInstances is treated as "not instantiated".
                return cls.getInstances().size() > 0;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /** Check if all decisions in a domain have been instantiated.
     */
    public static boolean allDecisionsInstantiated(Domain domain) {
        if (domain == null) return false;

        try {
            for (COM.garveren.HAPI.Node n : domain.getNodes()) {
                // A decision with a negative propagated state counts as not instantiated. A domain
                // with no decision nodes returns true, and any exception returns false.
                if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode)
                    if (((COM.garveren.HAPI.DiscreteDecisionNode)n).getPropagatedState() < 0)
                        return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Get a list of containers associated with this class.
     * @param cls The Class to find instances for.
     * @return A list of NetworkPanels which are containers for this class.
     * @throws ExceptionGarveren If finding the containers fail.
     */
    public static LinkedList<NetworkPanel> getContainers(COM.garveren.HAPI.Class cls) throws ExceptionGarveren {
        GarverenNetworkFrame[] containers = Garveren.mainFrame.getAllNetworkFrames();
        LinkedList<NetworkPanel> containerList = new LinkedList<NetworkPanel>();
        NodeList instances = cls.getInstances();
        for (COM.garveren.HAPI.Node inst : instances) {
            COM.garveren.HAPI.InstanceNode _inst = (COM.garveren.HAPI.InstanceNode) inst;
            for (int nctr = 0; nctr < containers.length; nctr++) {
                NetworkPanel nc = ((GarverenNetworkFrame) containers[nctr]).getNetworkPanel();
                // A panel is added once for each instance it holds, so the same panel can appear
                // several times in the result.
                if (_inst.getHome() == nc.getHome()) {
                    containerList.add(nc);
                }
            }
        }
        return containerList;
    }

    /** Compare the parents of NodeInterfaces to the Parents.
     *
     * @param classPanel the classWindow to check.
     * @return always false; incompatible bindings are reported in the status bar.
     */
    public static boolean reportIllegalBindings(NetworkPanel classPanel) throws ExceptionGarveren {
        if (classPanel == null) return false;
        for (Node node:classPanel.nodeList){
            if (node instanceof InstanceNode){
                Node nodeInterface;
                for (Iterator it2 = ((InstanceNode)node).inputs.iterator(); it2.hasNext();) {
                    nodeInterface = (Node) it2.next();
                    if (nodeInterface.getParents().size() > 0) {
                        // Only the first parent of each interface node is checked for consistency.
                        Node parent = (Node) nodeInterface.getParents().get(0);
                        if (!parent.consistentWith(nodeInterface)) {
                            String message = GarverenGUIConstants.get("str_actual_input_parent_ARG0_is_incompatible_with_formal_input_ARG1_of_ARG2", new String[]{
                                    getNodeTitle(parent.getAPINode()),
                                    getNodeTitle(nodeInterface.getAPINode()),
                                    getNodeTitle(node.getAPINode())});
                            Garveren.mainFrame.statusBar.write(message, true);
                        }
                    }
                }
                // This recurses into the panel of the instance's class. A class with no open panel
                // gives null, which returns at the top.
                reportIllegalBindings(GarverenGUIFrame.getNetworkPanel(((COM.garveren.HAPI.InstanceNode)node.getAPINode()).getInstanceClass()));
            }
        }
        // The result is always false; problems are reported only in the status bar.
        return false;
    }

    /** Alert the user if JGarveren/ HAPI wants us not to use a feature.
     *
     * @param stateVarsString the string returned after creating inference machine and calling JHGetVersionStateVars().
     * @param messageString a full message to be used in a popup from this class, where the error occurred.
     * @param checksumExists if the library placed a file next to the API library, this is true.
     * @return true if a stopper was issued, else false.
     */
    public static boolean featureIsBrokenInAPIs(String stateVarsString, String messageString, boolean checksumExists) {
        // This is a plain substring test on the version state string.
        boolean result = stateVarsString.indexOf("API BuildID is a promised HAPI Feature") >= 0;
        if (result) {
            // Popup and give option to send a BugReport.
            GarverenGUIFrame mainFrame = Garveren.mainFrame;
            Object[] options = { GarverenGUIConstants.get("MD5_CHECK_SEND_ERROR_REPORT"), GarverenGUIConstants.get("MD5_CHECK_NO") };
            // Without a checksum the dialog offers only one button, and no bug report can be sent.
            if (!checksumExists) { // We do not need an 'No' option. We have no alternative options.
                options = new Object[1];
                options[0] = GarverenGUIConstants.get("MD5_CHECK_OK");
            }
            int n = JOptionPane.showOptionDialog(mainFrame, messageString, GarverenGUIConstants.get("MD5_CHECK_METHOD_IS_BROKEN"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                    null, options, options[0]);  // default button title
            // Index 0 is the first button. Closing the dialog returns -1, which also skips the
            // report.
            if (checksumExists && n == 0) { //This is YES option.
                BugReport bug = new BugReport(GarverenGUIConstants.get("MD5_CHECK_LIBRARY_CHECKSUM_MATCH") + messageString);
                // The report is centred over the main frame using its preferred size. For a frame
                // 800 wide and a report 300 wide, def_x is 250.
                int def_x = (mainFrame.getWidth() / 2) - (bug.getPreferredSize().width / 2);
                int def_y = (mainFrame.getHeight() / 2) - (bug.getPreferredSize().height / 2);
                bug.setLocation(mainFrame.getX() + def_x, mainFrame.getY() + def_y);
                bug.pack();
                bug.setVisible(true);
            }
        }
        return result;
    }
}
