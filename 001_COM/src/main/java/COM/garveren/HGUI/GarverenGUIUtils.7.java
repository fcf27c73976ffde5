package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NormalDistribution;
import COM.garveren.HAPI.NumberExpression;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HAPI.Table;
import COM.garveren.utils.GarverenChecksum;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.Random;

public class GarverenGUIUtils {
    /**
     * One condition of a missing-data round: a node index into the simulated node list and the
     * state it must have.
     */
    private static class NodeInstantiation {
        public int nodeNumber, stateIndex;
        public NodeInstantiation (int nodeNumber, int stateIndex) {
            this.nodeNumber = nodeNumber; this.stateIndex = stateIndex;
        }
    }

    /**
     * Replaces the interval node's table with the discretised distribution of the continuous node,
     * optionally recording a link between them. Garveren exceptions are printed and rethrown.
     */
    public static void doPMI(GarverenNetworkFrame garverenNet, Node nodeForPMI, Node nodeForPMITarget, boolean withLink) throws ExceptionGarveren {
        try {
            NetworkPanel networkPanel = garverenNet.getNetworkPanel();
            COM.garveren.HAPI.Node node, nodeTarget;
            BeliefBarPanel beliefBarPanelNet = garverenNet.getBeliefBarPanel();
            Domain originalDomain = beliefBarPanelNet.getDomain();
            Domain domain = new Domain();
            Domain.Equilibrium directEquilibrium       = Domain.H_EQUILIBRIUM_SUM;
            Domain.EvidenceMode evidenceMode           = Domain.H_EVIDENCE_MODE_NORMAL;
            IntervalDCNode CDVTNode = null;
            IntervalDCNode origIntervalNode = null;
            COM.garveren.HAPI.ContinuousChanceNode origContinuousNode=null;
            NumberedDCNode discreteParent = null;
            Node origNode=null;
            Node origContNode=null;

            node       = nodeForPMI.getAPINode();
            nodeTarget = nodeForPMITarget.getAPINode();
            // Either argument may be the interval node; if the first is not, the second is taken.
            // The cast throws ClassCastException if neither is, and the catch below does not
            // handle that.
            if (node instanceof IntervalDCNode) {
                origIntervalNode = (IntervalDCNode) beliefBarPanelNet.getDomainNodeFor(node);
                origNode=nodeForPMI;
            }else{ origIntervalNode = (IntervalDCNode) beliefBarPanelNet.getDomainNodeFor(nodeTarget); origNode=nodeForPMITarget; }

            // The continuous node is resolved the same way, independently of the interval node.
            if (node instanceof COM.garveren.HAPI.ContinuousChanceNode){
                origContinuousNode = (COM.garveren.HAPI.ContinuousChanceNode) beliefBarPanelNet.getDomainNodeFor(node);
                origContNode=nodeForPMI;
            }else { origContinuousNode = (COM.garveren.HAPI.ContinuousChanceNode) beliefBarPanelNet.getDomainNodeFor(nodeTarget); origContNode=nodeForPMITarget; }

            // Temporary domain: the continuous distribution is modelled by a discrete parent and
            // converted into the table of an interval node
            CDVTNode = new IntervalDCNode(domain);
            CDVTNode.setNumberOfStates(origIntervalNode.getNumberOfStates());
            // An interval node with n states has n+1 boundary values, so this loop is inclusive
            // and copies every boundary.
            for (int i = 0; i <= origIntervalNode.getNumberOfStates(); i++) CDVTNode.setStateValue(i, origIntervalNode.getStateValue(i));

            Table Cpt2= origContinuousNode.getDistribution();
            discreteParent = new NumberedDCNode(domain);
            // The table size is a long, so it is narrowed through castInt, which throws rather
            // than wrapping.
            int nStates = castInt(Cpt2.getSize());
            discreteParent.setNumberOfStates(nStates);
            CDVTNode.addParent(discreteParent);
            NodeList nodeList = new NodeList();
            nodeList.add(discreteParent);
            Model model = new Model(CDVTNode, nodeList);

            for (int i=0; i< nStates; i++){
                discreteParent.setStateValue(i,i);
                // Each state of the discrete parent is one component of the continuous
                // distribution, and its prior weight is that component's table entry.
                discreteParent.getTable().setDataItem(i, Cpt2.getDataItem(i));
                double mean = Cpt2.getMean(i, origContinuousNode);
                double var  = Cpt2.getVariance(i, origContinuousNode);
                NumberExpression meanExp = new NumberExpression(mean);
                NumberExpression varExp  = new NumberExpression(var);

                Expression exp = null;
                // A zero variance gives the component as a point value, since a normal
                // distribution is built only for nonzero variance.
                if (var != 0) exp = new NormalDistribution(meanExp, varExp);
                else exp = meanExp;
                model.setExpression(i, exp);
            }

            CDVTNode.generateTable();

            // Reversing the edge makes the interval node a parent of the mixture node, so its
            // table becomes the marginal over all components; only then can the discrete parent be
            // deleted without losing that marginal.
            CDVTNode.reverseEdge(discreteParent);
            discreteParent.delete();
            Table distribution= origIntervalNode.getTable();
            distribution.setData(CDVTNode.getTable().getData());
            // The temporary domain is deleted only after its table data has been copied out to the
            // original interval node.
            domain.delete();

            if (withLink) {
                // The link runs from the continuous node to the interval node.
                CDVTLink link = new CDVTLink(origContNode,origNode);
                networkPanel.linkList.add(link);
            }

            configureDomain(originalDomain);
            if (!withLink) { originalDomain.propagate(directEquilibrium, evidenceMode); beliefBarPanelNet.propagateIfNecessary(); }
            else beliefBarPanelNet.propagate(directEquilibrium,evidenceMode);
            beliefBarPanelNet.repaint();
            garverenNet.guiFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
        } catch (ExceptionGarveren ex) { ex.printStackTrace(); System.out.println(ex); throw (ex); }
    }

        /**
         * Narrows a long to int, throwing an ExceptionGarveren instead of wrapping when the value
         * does not fit.
         */
        private static final int castInt (long n) throws ExceptionGarveren {
            if (n > Integer.MAX_VALUE || n < Integer.MIN_VALUE) throw new ExceptionGarveren ("value of parameter is too big");
            else return (int) n;
        }

    /**
     * Simulates nCases cases of the discrete nodes and blanks about missing percent of cells, each
     * blanked cell depending on other nodes' states. Without a file, the cases go into the domain.
     */
    public static void simulateMAR(Domain org, File file, int nCases, int missing, int nMissing, boolean NA){
        try {
            // With no conditioning nodes, missingness is independent of the data, so the work is
            // handed to simulateMCAR.
            if (nMissing==0) { simulateMCAR(org, file, nCases, missing, NA); return;   }
            NodeList simNodes = org.getNodes();
            NodeList selectedNodes = new NodeList();
            for (COM.garveren.HAPI.Node n : simNodes) {
                boolean discreteFlag=false;
                if (n instanceof COM.garveren.HAPI.DiscreteNode) discreteFlag=true;
                if (discreteFlag) selectedNodes.add(n);
            }
            simNodes=selectedNodes;
            int n=simNodes.size();
            int matrix[][] = new int[n][nCases];
            long count=0;
            // The number of cells to blank, as a percentage of all discrete cells: 10 nodes, 200
            // cases and missing = 5 give 100 cells.
            long maxCount=(long) (((double) simNodes.size()) * nCases * (((double) missing)/ 100.0));

            // Each node other than the one to blank is a condition with this probability, so about
            // nMissing conditions are chosen per round.
            double missProb=((double) nMissing)/((double) n);
            Random rand=new Random();
            org.seedRandom((int) rand.nextLong());
            configureDomain(org);
            // Simulation samples from the propagated distribution, so propagation must come first.
            org.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            for (int k = 0; k < nCases; k++) {
                org.simulate();
                int u=0;
                for (COM.garveren.HAPI.Node node: simNodes) {
                    COM.garveren.HAPI.DiscreteNode diScreteNode = (COM.garveren.HAPI.DiscreteNode) node;
                    // The matrix is indexed [node][case]; a value of -1 later marks a missing
                    // cell.
                    matrix[u++][k]= diScreteNode.getSampledState();
                }
            }
            // Each round blanks every matching case it selects, so count can end above maxCount.
            while(count<maxCount){
                rand.setSeed(System.currentTimeMillis());
                // The remainder of nextInt can be negative; its absolute value is still below n,
                // so the index is always in range.
                int missNodeNumber=Math.abs(rand.nextInt() % n);
                int missStateNumber=0;
                LinkedList<NodeInstantiation> instantiations=new LinkedList<NodeInstantiation>();
                // Rounds repeat until at least one condition node is chosen; the node being
                // blanked is never one of its own conditions.
                while(instantiations.size()==0){
                    int i=0;
                    for (COM.garveren.HAPI.Node node: simNodes) {
                        COM.garveren.HAPI.DiscreteNode diScreteNode = (COM.garveren.HAPI.DiscreteNode) node;
                        if ((Math.random()< missProb) && (i!=missNodeNumber)){
                            //Inst next node
                            rand.setSeed(System.currentTimeMillis());
                            instantiations.add(new NodeInstantiation(i,  Math.abs(rand.nextInt() % diScreteNode.getNumberOfStates())));
                        }
                        i++;
                    }
                }
                double probToSelect=Math.random();
                for (int i=0; i< nCases; i++){
                    boolean caseSelected=true;
                    // A case matches only when every chosen condition node has its chosen state in
                    // that case.
                    for (NodeInstantiation ni : instantiations){caseSelected = caseSelected && matrix[ni.nodeNumber][i]==ni.stateIndex;}
                    if (caseSelected && (probToSelect < Math.random())) {
                        matrix[missNodeNumber][i]=-1;
                        count++;
                    }
                }
            }
            boolean first=true;
            PrintWriter pw=null;
            if (file!=null) {
                pw=new PrintWriter(file,"UTF-8");
                for (COM.garveren.HAPI.Node node: simNodes) {
                    if (first){
                        first=false;
                    }else{
                        pw.print(",");
                    }
                    pw.print(node.getName());
                }
                pw.println("");
            }
            for (int k = 0; k < nCases; k++) {
                boolean firstCell=true;
                int u=0;
                long caseID=-1;
                String str;
                // Without a file, each simulated case is added to the domain's own case data
                // instead.
                if (file==null) caseID = org.newCase();
                for (COM.garveren.HAPI.Node node: simNodes) {
                    COM.garveren.HAPI.DiscreteNode diScreteNode = (COM.garveren.HAPI.DiscreteNode) node;
                    // Negative entries are missing cells; they are written as empty or N/A and
                    // left unset in the case data.
                    if (matrix[u][k] >= 0) {
                        str=getStateName(diScreteNode, matrix[u][k]);
                        // Labelled states are quoted only when missing cells are written as empty.
                        if (!NA){
                            if (diScreteNode instanceof LabelledDCNode) {
                                str="\""+str+"\"";
                            }
                        }
                        if (file==null) diScreteNode.setCaseState(caseID, matrix[u][k]);
                    } else str=NA? "N/A" : "";
                    if (file!=null){
                        if (!firstCell) pw.print(","+str);
                        else {
                            firstCell=false;
                            pw.print(str);
                        }
                    }
                    u++;
                }
                if (file!=null) pw.println("");
            }
            if (file!=null) pw.close();
        } catch (ExceptionGarveren ex) { new GarverenGUIError(ex.getMessage()); }
        catch (IOException ex) { new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space")); }
        catch (Exception ex){ new GarverenGUIError(ex);}
    }

    /**
     * Simulates nCases cases and blanks each cell with probability missing percent, independent of
     * the data.
     */
    public static void simulateMCAR(Domain org, File file, int nCases, int missing, boolean NA) {
        try {
        NodeList simNodes = org.getNodes();
        int nStates=0;
        NodeList selectedNodes = new NodeList();
        for (COM.garveren.HAPI.Node n : simNodes) {
            boolean discreteFlag = false;
            boolean isCPT = false;
            if (n instanceof COM.garveren.HAPI.DiscreteNode) discreteFlag = true;
            // Continuous and function nodes are kept as well, despite the flag's name.
            if (n instanceof COM.garveren.HAPI.ContinuousChanceNode || n instanceof COM.garveren.HAPI.FunctionNode) discreteFlag = true;
            if (n instanceof COM.garveren.HAPI.FunctionNode) isCPT = true;
            if (discreteFlag) selectedNodes.add(n);
        }
        simNodes = selectedNodes;
        PrintWriter pw = null;

        if (file != null){
            pw = new PrintWriter(file, "UTF-8");
            String sep="";
            for (COM.garveren.HAPI.Node node: simNodes) {
                pw.print(sep);
                pw.print(node.getName());
                sep=",";
            }
            pw.println("");
        }
        Random rand = new Random();
        org.seedRandom((int) rand.nextLong());
            configureDomain(org);
            org.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
        for (int k = 0; k < nCases; k++) {
            String str, sep = "";
            org.simulate();
            long caseID=-1;
            if (file==null) caseID = org.newCase();
            for (COM.garveren.HAPI.Node node: simNodes) {
                boolean unknow = false;
                int intValue = -1;
                double valueLabel=0;

                if (node instanceof COM.garveren.HAPI.DiscreteNode) {
                    str = getStateName((COM.garveren.HAPI.DiscreteNode) node, ((COM.garveren.HAPI.DiscreteNode) node).getSampledState());
                    intValue=((COM.garveren.HAPI.DiscreteNode) node).getSampledState();
                }
                else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                    str = "" + printDouble(((COM.garveren.HAPI.ContinuousChanceNode) node).getSampledValue(), Garveren.mainFrame.preferences.precision);
                    valueLabel=((COM.garveren.HAPI.ContinuousChanceNode) node).getSampledValue();
                } else if (node instanceof COM.garveren.HAPI.FunctionNode) {
                    str = "" + printDouble(((COM.garveren.HAPI.FunctionNode) node).getSampledValue(), Garveren.mainFrame.preferences.precision);
                } else { str=""; break; }
                // r lies in 0..99, so missing is a percentage: 0 never blanks a cell and 100
                // always does.
                int r = (int) (Math.random() * 100.0);
                if (r < missing) {
                    unknow=true;
                    str = NA ? "N/A" : "";
                } else {
                    if (!NA) {
                        if (node instanceof LabelledDCNode) {
                            str = "\"" + str + "\"";
                        }
                    }
                }
                String newCellStr=sep + str;
                if (file!=null) {
                    pw.print(newCellStr);
                }
                // Missing cells stay unset in the case data; function node values are only ever
                // written to the file.
                if (file==null && !unknow) {
                    if (node instanceof COM.garveren.HAPI.DiscreteNode) ((COM.garveren.HAPI.DiscreteNode) node).setCaseState(caseID, intValue);
                        else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) ((COM.garveren.HAPI.ContinuousChanceNode) node).setCaseValue(caseID, valueLabel);
                }
                sep=",";
            }
            if (file!=null){ pw.println("");     }
        }
        if (file!=null) {
            pw.close();
        }
        } catch (ExceptionGarveren ex) { new GarverenGUIError(ex.getMessage()); }
        catch (IOException ex) { new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space")); }
        catch (Exception ex){ new GarverenGUIError(ex); }

    }

    public static String printInf(double value) {
        // Exact comparison is enough here because the infinity constant is a single fixed value.
        if (value==NetworkModel.INFINITY()) return "inf";
        else if (value==-NetworkModel.INFINITY()) return "-inf";
        else return ""+value;
    }

    // Configures a Domain with the parameters from the preferences
    public static void configureDomain(Domain domain) throws ExceptionGarveren {
        // A null domain is silently left unconfigured.
        if (domain != null) {
            domain.setConcurrencyLevel  (Garveren.mainFrame.preferences.level_of_concurrency);
            domain.setEMConcurrencyLevel(Garveren.mainFrame.preferences.level_of_EM_concurrency);
            domain.setGrainSize         (Garveren.mainFrame.preferences.grain_size);
        }
    }


    /**
     * Builds a one-row data set with the current belief, mean, value or expected utility of every
     * node.
     */
    public static DataSet exportBeliefs (Domain domainInput)
    {
        DataSet dataSet=null;
        try
        {
            dataSet=new DataSet();
            dataSet.newRow();
            long column;
            NodeList nodes= domainInput.getNodes();
            for (COM.garveren.HAPI.Node n:nodes)
            {
                String nodeName= n.getName();
                if (n instanceof COM.garveren.HAPI.DiscreteNode)
                {
                    COM.garveren.HAPI.DiscreteNode dn=(COM.garveren.HAPI.DiscreteNode) n;
                    long nStates=dn.getNumberOfStates();
                    for (int i=0; i<nStates; i++)
                    {
                        column=dataSet.newColumn("P("+nodeName+"="+DataMatrix.getStateNameForNode(n, i)+")");
                        try
                        {
                            // A belief that cannot be read is exported as an empty cell rather
                            // than failing the whole row.
                            dataSet.setDataItem(0, column,printDouble(dn.getBelief(i),Garveren.mainFrame.preferences.precision));
                        }
                        catch (ExceptionGarveren ex)
                        {
                            dataSet.setDataItem(0, column,"");
                        }
                    }
                    if (dn instanceof NumericDiscreteNode) {
                        NumericDiscreteNode NDN=(NumericDiscreteNode) dn;
                        column = dataSet.newColumn("mean(" + nodeName + ")");
                        dataSet.setDataItem(0, column, printDouble(NDN.getMean(), Garveren.mainFrame.preferences.precision));
                        column = dataSet.newColumn("var(" + nodeName + ")");
                        dataSet.setDataItem(0, column, printDouble(NDN.getVariance(), Garveren.mainFrame.preferences.precision));
                    }
                }
                else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode)
                {
                    COM.garveren.HAPI.ContinuousChanceNode cn=(COM.garveren.HAPI.ContinuousChanceNode) n;
                    // A continuous node exports its mean under a P(...) column name.
                    column = dataSet.newColumn("P("+nodeName+")");
                    try
                    {
                        dataSet.setDataItem(0, column, printDouble(cn.getMean(), Garveren.mainFrame.preferences.precision));
                    }
                    catch (ExceptionGarveren ex)
                    {
                        dataSet.setDataItem(0, column, "");
                    }
                }
                else if (n instanceof COM.garveren.HAPI.FunctionNode)
                {
                    COM.garveren.HAPI.FunctionNode fn=(COM.garveren.HAPI.FunctionNode) n;
                    column = dataSet.newColumn("F("+nodeName+")");
                    try
                    {
                        dataSet.setDataItem(0, column, printDouble(fn.getValue(), Garveren.mainFrame.preferences.precision));
                    }
                    catch (ExceptionGarveren ex)
                    {
                        dataSet.setDataItem(0, column, "");
                    }
                }
                else if (n instanceof COM.garveren.HAPI.UtilityNode) {
                    COM.garveren.HAPI.UtilityNode un=(COM.garveren.HAPI.UtilityNode) n;
                    column = dataSet.newColumn ("U("+nodeName+")");
                    try
                    {
                        dataSet.setDataItem(0, column, printDouble(un.getExpectedUtility(), Garveren.mainFrame.preferences.precision));
                    }
                    catch (ExceptionGarveren ex)
                    {
                        dataSet.setDataItem(0, column, "");
                    }
                }
            }

        }
        catch (Exception ex)
        {
            // Any other failure deletes the partial data set and returns null, so callers must
            // check for null.
            ex.printStackTrace();
            try{if (dataSet!=null)  dataSet.delete();}catch(Exception ex2){}
            dataSet=null;
        }
        return dataSet;
    }

    protected static Double average(COM.garveren.HAPI.UtilityNode c) {
        // NaN is returned when the expected utility cannot be computed.
        Double eu=Double.NaN;
        try {
            eu=new Double(c.getExpectedUtility());
        } catch (Exception ex) {
            ;
        }
        return eu;
    }

    protected static Double variance(COM.garveren.HAPI.UtilityNode c) {
        Double varUtility=Double.NaN;
        try {
            varUtility=new Double(c.getVarianceOfUtility());
        } catch (Exception ex) {
            ;
        }
        return varUtility;
    }

    protected static Double average(NumericDiscreteNode c) {
        // NaN is returned when the mean cannot be computed.
        Double mean=Double.NaN;
        try {
            mean=new Double(c.getMean());
        } catch (Exception ex) {
            ;
        }
        return mean;
    }

    protected static Double variance(NumericDiscreteNode c) {
        Double variance=Double.NaN;
        try {
            variance=new Double(c.getVariance());
        } catch (Exception ex) {
            ;
        }
        return variance;
    }

    public static String getCptIndexDescription(Table CPT, long number){
        String ret="";
        try {
            NodeList nodes = CPT.getNodes();
            // A table without nodes yields an empty string; any exception yields "error".
            if (nodes.size() > 0) {
                // The last node of the table is the child and all earlier nodes are its
                // conditions; nodes A, B, C give "P(C = c | A = a, B = b)".
                COM.garveren.HAPI.DiscreteNode n = (COM.garveren.HAPI.DiscreteNode) nodes.get(nodes.size() - 1);
                int indexes[] = new int[nodes.size()];
                CPT.getConfiguration(indexes, number);
                int lastState = indexes[indexes.length - 1];
                ret = "P(" + getNodeTitle(n, (short) 0) + " = " + getNodeStateLabel(n, lastState) + " | ";
                int u = -1;
                for (COM.garveren.HAPI.Node node : nodes) {
                    u++;
                    // At the last node the trailing ", " is cut off and the bracket is closed.
                    if (u == (nodes.size() - 1)) ret = ret.substring(0, ret.length() - 2) + ")";
                    else
                        ret += getNodeTitle(node, (short) 0) + " = " + getNodeStateLabel(node, indexes[u]) + ", ";
                }
            }
            return ret;
        }catch(ExceptionGarveren exp){ return "error";}
        catch(Exception ex){return "error";}

    }

    public static void saveCases (File outputFile, NodeList nodeList, int caseList[]){
        try{
        int nCases=caseList.length;
        boolean first=true;
        PrintWriter pw=null;
        if (outputFile!=null) {
            pw=new PrintWriter(outputFile,"UTF-8");
            for (COM.garveren.HAPI.Node node: nodeList) {
                if (first){
                    first=false;
                }else{
                    pw.print(",");
                }
                pw.print(node.getName());
            }
            pw.println("");
        }else return;

        for (int caseCount=0; caseCount<caseList.length; caseCount++){
            boolean firstCell=true;
            String str="";
            int caseNumber=caseList[caseCount];
            for (COM.garveren.HAPI.Node node: nodeList) {
                if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                    COM.garveren.HAPI.ContinuousChanceNode continuousChanceNode = (COM.garveren.HAPI.ContinuousChanceNode) node;
                    // Cases with no value for a node are written as empty cells.
                    if (continuousChanceNode.caseIsSet(caseList[caseCount])) str="" + ((COM.garveren.HAPI.ContinuousChanceNode) node).getCaseValue(caseList[caseCount]);
                    else str="";
                } else if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                    COM.garveren.HAPI.DiscreteChanceNode dcn=(COM.garveren.HAPI.DiscreteChanceNode) node;
                    if (dcn.caseIsSet(caseNumber)) {
                        str=getStateName(dcn, dcn.getCaseState(caseList[caseCount]));
                        if (node instanceof LabelledDCNode) str="\"" + str + "\"";
                    } else str="";
                }else str="";

                if (!firstCell){
                    // Each cell is also echoed to standard output as it is written.
                    System.out.print(","+str);
                    pw.print(","+str);
                }else{
                    System.out.print(str);
                    pw.print(str);
                    firstCell=false;
                }
            }
            pw.println("");
        }
        pw.close();

        }catch (ExceptionGarveren ex) { new GarverenGUIError(ex.getMessage()); }
        catch (IOException ex) { new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space")); }
        catch (Exception ex){ new GarverenGUIError(ex); }
    }

    // Parses double values, also accepting -inf, inf, -Infinity and Infinity
    public static double parseDouble (String value) throws NumberFormatException {
        // Comparison is done on the lowercased text, so the infinity spellings match in any letter
        // case, including the printed form of Domain.INFINITY().
        String lowerCaseString = value.toLowerCase();
        if (lowerCaseString.equals("-INF") || lowerCaseString.equals("-inf") || lowerCaseString.equals("-Infinity".toLowerCase()) || lowerCaseString.equals((""+(-Domain.INFINITY())).toLowerCase()))
            return -Domain.INFINITY();
        else if (lowerCaseString.equals("INF") ||  lowerCaseString.equals("inf") || lowerCaseString.equals("Infinity".toLowerCase()) || lowerCaseString.equals((""+Domain.INFINITY()).toLowerCase()))
            return Domain.INFINITY();
        else
            return Double.parseDouble(lowerCaseString);
    }

    // Tests whether the tables of two networks are equal
    public static boolean tablesAreComptaible (NetworkModel model1, NetworkModel model2) throws COM.garveren.HAPI.ExceptionGarveren {
        long checksum1=GarverenChecksum.evaluate(model1, 8135);
        long checksum2=GarverenChecksum.evaluate(model2, 8135);
        // Only the two checksums are compared; differing tables with equal checksums would still
        // count as compatible.
        if (checksum1==checksum2) return true;
        return false;
    }


}
