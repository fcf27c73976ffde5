/*
 * Builds and drives the root of a belief-bar tree for a network panel. The constructor picks a
 * display name and a domain, and opens the project log file. `initialize` must run next: for a
 * fresh, untriangulated domain it triangulates, may warn about size, compiles and applies the
 * approximate, compress and save-to-memory attributes. It then builds the child entries and sets
 * up the painter. Two maps filled through `addDomainNodeMapping` let callers find the domain node
 * generated for a class node, with lookup by name as the fallback.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Class;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.ExceptionSizeTooLarge;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.JunctionTree;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.UtilityNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

class BeliefBarRootNode extends BeliefBarNode {

    BeliefBarTree theTree;
    NetworkModel homeClass = null;
    NetworkPanel network;
    /**
     * Keyed by the last node of a class path; created anew in `initialize`, so it is null until
     * that runs.
     */
    HashMap<Node,Node> classNodeToDomainNode;
    /**
     * Keyed by the dotted path name, such as "A.b.c", built by `makeDottedName`.
     */
    HashMap<String,Node> classNodeNameToDomainNode;


    /** A flag used for turning into minimized networks.*/
    boolean minimized = false;

    /**
     * The path for a node that is selected for traversal.
     */
    NodeList traverseRootPath = null;

    /**
     * Builds a root belief bar for the tree.
     */
    public BeliefBarRootNode (NetworkPanel network,
			      Preferences preferences,
			      Domain domain,
			      NodeList traverseRootPath
			      )
	throws ExceptionGarveren { 
	this.color = Color.white;
	this.homeClass = network.getHome();
	// Name precedence: the last node of a non-empty traversal path, then "Domain" when the home
	// model is absent or not a Class, otherwise the class name. Example: path [a, b] names the
	// root after b.
	this.name = (traverseRootPath != null && traverseRootPath.size() > 0)
	    ? traverseRootPath.getLast().getName()
	    : ((homeClass == null || !(homeClass instanceof Class))
	       ? "Domain" : ((Class) homeClass).getName());
	this.network = network;
	this.traverseRootPath = traverseRootPath;

        // Domain precedence: the explicit argument, then the home model if it is itself a Domain,
        // else a domain generated from the home class.
        if(domain != null) {
	    this.domain = domain;
	} else if(homeClass instanceof Domain) {
	    this.domain = (Domain) homeClass;
	} else{
	    this.domain = GarverenGUIUtils.createDomain((Class) homeClass);
	}
	// Only a non-traversal root opens the log; an ExceptionIO is ignored, so construction still
	// succeeds without a log.
	try {
	    if (traverseRootPath == null) {
		this.domain.openLogFile(network.projectFrame.getLogFile().getPath(),true); 
	    }
	} catch ( ExceptionIO exio ) {}; 	    

	this.preferences = preferences;
    }
    

    /**
     * Initialize the tree.
     */
    public boolean initialize() throws ExceptionGarveren, CompilationAbortedException {
	// Triangulation state is read once, before `prepareDomain` runs, so every check below uses the
	// state the domain had on entry.
	boolean triangulated = domain.isTriangulated();
	boolean doingTraverse = (traverseRootPath != null);
	
	// A false return from `prepareDomain` means the user declined the size warning; it becomes a
	// CompilationAbortedException.
	if (! doingTraverse && ! triangulated){
	    if (! prepareDomain(network, preferences, domain))
	       throw (new CompilationAbortedException
		      (GarverenGUIConstants.get("str_compilation_process_aborted_by_user")));
        }
	// Runs on the same condition as preparation, and only after it, so approximation and
	// compression act on the just-compiled domain.
	if (! doingTraverse && ! triangulated){
	    optimizeDomain(network, preferences, domain);
	}
	
	// `optimizeDomain` also clears the uncompiled-changes flag, but it is skipped for a domain
	// that arrives triangulated, so that path clears the flag here.
	if (triangulated){
	    network.containsUncompiledChanges(false);
        }
	
	// Both maps are replaced on every call, discarding earlier mappings, before the entries are
	// built.
	classNodeNameToDomainNode = new HashMap<String,Node>();
	classNodeToDomainNode = new HashMap<Node,Node>();
	
	// A Domain home passes a null class; any other home is cast to Class.
	if (homeClass instanceof Domain)
	    buildBeliefBarEntries(this, domain, null, traverseRootPath);
	else
	    buildBeliefBarEntries(this, domain, (Class) homeClass, traverseRootPath);
	
	if(minimized){
	    network.updateMinimizedDomain(domain);
	    network.projectFrame.stopBlinker();
	}

	// With CDVT links present, each continuous chance node has its alpha at index 0 written back
	// with its own current value.
	if (network.containsCDVTLinks())
	{
		for( Node node: domain.getNodes() )
		{
			if( (node instanceof ContinuousChanceNode) )
				((ContinuousChanceNode)node).setAlpha( ((ContinuousChanceNode)node).getAlpha(0) , 0 );
		}
	}
	
	// Width is initialSpace plus precision times numberWidth. Example: 50 + 3 × 7 = 71;
	// `updateBeliefPrecision` repeats this formula.
	this.painter = new BeliefBarCompNodePainter(this);
	painter.space = painter.initialSpace +
	    preferences.precision * painter.numberWidth;
	
	return (true);
    }

    /**
     * Preparing domain.
     */
    protected void optimizeDomain(NetworkPanel nw, Preferences preferences, Domain domain)
	throws ExceptionGarveren { 

	// This default applies when approximation runs without an HR_Compile_ApproxEpsilon attribute.
	double compileApproximateEpsilon = 0.00001;
		
	// mark the network as having no uncompiled changes
	nw.containsUncompiledChanges(false);

	String compileApproximate = domain.getAttribute("HR_Compile_Approximate");	
	// Each attribute step runs only for the exact value "1"; absence or any other value skips it.
	if ((compileApproximate != null) && (compileApproximate.equals("1"))){		
	    String compileApproximateEpsilonS = domain.getAttribute("HR_Compile_ApproxEpsilon");	    
	    double AverageDkLInCM;
	    compileApproximateEpsilon = Double.parseDouble("0.00001");
	    
	    if ( compileApproximateEpsilonS != null ){ 
		// A non-numeric epsilon throws an unchecked NumberFormatException out of this method.
		compileApproximateEpsilon = Double.parseDouble(compileApproximateEpsilonS.toString());
	    } 
	    // The value returned by `approximate` is written to the status bar with six decimals.
	    AverageDkLInCM = domain.approximate(compileApproximateEpsilon); 	    
	    Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get
					    ("str_approximation_ARG0",
					     new String[] {""+GarverenGUIUtils.printDouble(AverageDkLInCM,6)}));
	}
	
	//
	//apply compress if the compile method attribute says to do so and we are not in dealing with CG's or LIMIDs
	//
	String compileCompress = domain.getAttribute("HR_Compile_Compress");	
	// Compression is skipped for networks with continuous nodes or LIMIDs, even when the attribute
	// asks for it.
	if ((compileCompress != null) && (compileCompress.equals("1")) &&
	    !nw.containsContinuousNodes() && !nw.isLIMIDs()
	    ){	    
	    Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get
					    ("str_compression_rate_ARG0",
					     new String[] {""+GarverenGUIUtils.printDouble(domain.compress(),6)}));
	}
	

	//
	// save to memory if the attribute asks to do so
	//
	String compileSaveToMemory = domain.getAttribute("HR_Compile_SaveToMemory");
	if ((compileSaveToMemory != null) && (compileSaveToMemory.equals("1"))){
	    // A failed save is reported on the status bar and does not stop compilation.
	    try {
		domain.saveToMemory();	    
		Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("str_saveToMemory_operation_succeed"));
	    } catch (ExceptionGarveren e){
		Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("str_saveToMemory_operation_failed")+"\n"+e.getMessage());
	    }
	}
	
	// restore the viewing/editing mode 
	try {
	    // A configuration failure is shown as an error dialog instead of being thrown.
	    GarverenGUIUtils.configureDomain(domain);		
	}  catch (ExceptionGarveren he) {
	    new GarverenGUIError(he);
	}
    }



    /**
     * Preparing domain;uncompile, triangulate.
     */
    public boolean prepareDomain(NetworkPanel nw, Preferences preferences, Domain domain)
	throws ExceptionGarveren, CompilationAbortedException { 

	// This can throw CompilationAbortedException when the elimination-order file is cancelled or
	// invalid.
	triangulateDomain(nw, domain);



	// Checks the field, not the parameter; `initialize` passes the field, so both are the same
	// domain there.
	if (this.domain.isTriangulated()) {
	    /*
	     * The following section of code is used 
	     * to issue a warning dialog before compilation 
	     * then memory consumption is potentially large. 
	     */
	    long totalSize = 0;
	    long totalCGSize = 0;
	    // If ExceptionSizeTooLarge is thrown, the loop stops and the totals keep the sizes summed
	    // before it.
	    try { 
		for (JunctionTree jt : this.domain.getJunctionTrees()) {
		    totalSize += jt.getTotalSize();
		    totalCGSize += jt.getTotalCGSize();
		}
	    } catch (ExceptionSizeTooLarge e){ 
		// keep the sizes summed so far
	    }

	    long combinations = computeCombinations(this.domain);
	    // Sizes are compared in whole millions with truncating division. Example: threshold 2 and
	    // a total of 2,900,000 gives 2 > 2, so no warning; 3,000,000 warns. A threshold of 0 or
	    // less disables the check.
	    if (preferences.compilation_warning > 0 
		&& (   (totalSize + totalCGSize) / 1000000 > preferences.compilation_warning
		       || (combinations /1000000 > preferences.compilation_warning))){
		
		String messageTitle = GarverenGUIConstants.get("str_compilation_warning");
		String messageCont = GarverenGUIConstants.get
		    ("str_want_to_continue_compilation_ARG0_ARG1_ARG2",
		     new String[] {""+totalSize,""+totalCGSize,""+combinations});
		
		int test = JOptionPane.showConfirmDialog
		    ( Garveren.mainFrame, messageCont, messageTitle, 
		      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
		// Only 0, the YES option, continues; NO or closing the dialog returns false.
		if (test == 0) { // YES
		    GarverenGUIUtils.configureDomain(this.domain);
		    // Tables are generated before compiling only on the confirmed path; the path without a
		    // warning compiles directly.
		    this.domain.generateTables();
		    this.domain.compile();		
		} else
		    return (false);
		

	    } else { 
		GarverenGUIUtils.configureDomain(this.domain);
		this.domain.compile();
	    }
	}
	return (true);
    }
    
    /**
     * Traingulate domain.
     */
    protected void triangulateDomain(NetworkPanel nw, Domain domain)
	throws ExceptionGarveren, CompilationAbortedException { 
	int triangulationMethod;
	// An absent or empty attribute keeps method 0; a non-integer value throws
	// NumberFormatException.
	String triangMethod = domain.getAttribute("HR_Compile_TriangMethod");               	

	// default is h_HEURISTIC
	triangulationMethod = 0;
	if (triangMethod != null && triangMethod.length() > 0) 
	    triangulationMethod = Integer.parseInt(triangMethod);
	
	// checking for triangulated and doing the setup
	if (domain.isTriangulated()){
	    // An already triangulated domain is uncompiled first, so it can be triangulated again.
	    domain.uncompile();
	}
		
   
	// Methods 0 to 7 select the default heuristic, clique size, clique weight, fill-in size,
	// fill-in weight, total weight, an order loaded from file, or best greedy.
	switch (triangulationMethod) {
        case 0: //0
            domain.triangulate();
	    break;
        case 1: //1
	    domain.triangulate(Domain.H_TM_CLIQUE_SIZE);
	    break;
        case 2: //2
	    domain.triangulate(Domain.H_TM_CLIQUE_WEIGHT);
	    break;
        case 3: //3
	    domain.triangulate(Domain.H_TM_FILL_IN_SIZE);
	    break;
        case 4: //4
	    domain.triangulate(Domain.H_TM_FILL_IN_WEIGHT);
	    break;
        case 5: //5
	    String mms = domain.getAttribute("HR_Compile_MaxMinimalSeparators"); 
	    // The separator cap is 100000 unless HR_Compile_MaxMinimalSeparators overrides it.
	    int max_mms = new Integer("100000").intValue();
	    if (mms != null){
		max_mms = new Integer(mms.toString()).intValue();
	    } 
	    domain.setMaxNumberOfSeparators(max_mms);
	    domain.triangulate(Domain.H_TM_TOTAL_WEIGHT);
	    break;
	    
        case 6: //6
	    GarverenFileLoader fileChooser = new GarverenFileLoader
		(13,
		 nw.guiFrame.getMostRecentCaseFile(),
		 0);		
	    int returnVal = fileChooser.showOpenDialog(nw.guiFrame);
	    // A return value of 0 continues; any other value aborts with a
	    // CompilationAbortedException.
	    if(returnVal == 0) {
		java.io.File selectedFile = fileChooser.getSelectedFile();		
		nw.guiFrame.setMostRecentCaseFile(selectedFile);
		NodeList elOrder = null;
		// The parse listener stores the last reported line and message here; they appear in the
		// error text if the fallback format also fails.
		final String[] parseMessage = {null,null};
		try{
		    elOrder = domain.parseNodes
			(selectedFile.getAbsolutePath(), 
			 new COM.garveren.HAPI.ParseListener() { 
			     public void parseError(int line, String message){
				 parseMessage[0] = ""+line;
				 parseMessage[1] = message;
			     };
			 });
		} catch (ExceptionParse e){
		    // trying the old elimination order file format
		    FileReader fr;
		    String data = "";
		    try {
			fr = new FileReader(selectedFile);
			BufferedReader in = new BufferedReader(fr);
			String line = in.readLine();
			// reading the file
			while(line !=null){
			    data += " " + line;
			    line = in.readLine();
			}
			fr.close();			
		    } catch (FileNotFoundException fnfe) {
			throw
			    (new CompilationAbortedException
			     (fnfe.getMessage()));
		    } catch (IOException ioe) {
			throw
			    (new CompilationAbortedException
			     (ioe.getMessage()));
		    }
		    String [] data1 = data.split(" ");
		    // building the map from names to nodes
		    HashMap<String, String> localMap = new HashMap<String, String>();
		    // Keys are node names with '.' replaced by '_'. If two names collide, such as "a.b"
		    // and "a_b", the order is ambiguous and loading aborts.
		    for(Node node : domain.getNodes()){			    
			String nodeName = node.getName();
			// we just can not load it as it is
			if(localMap.put((nodeName).replace('.','_'), nodeName) != null){
			    throw
				(new CompilationAbortedException
				 (GarverenGUIConstants.get("str_err_elimination_order")+
				  parseMessage[0]+": \n"+
				  parseMessage[1]));
			}
		    }
		    elOrder = new NodeList();
		    // setting the order from data and the map
		    for (String name: data1){
			if (name.length() !=0) {
			    String descName = localMap.get(name);
			    Node tmp = (descName != null)
				? domain.getNodeByName(descName)
				: null;
			    if (descName == null || tmp == null){
				throw
				    (new CompilationAbortedException
				     (GarverenGUIConstants.get("str_err_elimination_order")+
				      parseMessage[0]+": \n" +
				      parseMessage[1]));
			    }
			    elOrder.add(tmp);
			}
		    }

		    // giving the user a hint of the change
                    JOptionPane.showMessageDialog
			(Garveren.mainFrame,
			 GarverenGUIConstants.get("Load_triangulation_old_version"),
			 "Information",
			 JOptionPane.WARNING_MESSAGE);

		} 
		// The domain is uncompiled again before triangulating with the loaded order.
		if (elOrder != null){
		    domain.uncompile();
		    domain.triangulate(elOrder);
		}
	    }
	    else {
		throw
		    (new CompilationAbortedException
		     (GarverenGUIConstants.get("Load_triangulation_aborted_by_user")));		
	    }
	    break;
	case 7: //7
	    domain.triangulate(Domain.H_TM_BEST_GREEDY);
	    break;
	// Any other method number leaves triangulation undone here.
	default:
	    break;
	} 
	return;
    }

    /**
     * Modal dialog with a read-only message area and OK/Cancel buttons; `enableOK` enables OK and
     * disables Cancel.
     */
    protected class CompilationDialog extends JDialog {
	JTextArea messages;
	JButton cancel;
	JButton ok;
	
	boolean stop = false;
	
	public CompilationDialog(long totalSize, long totalCGSize, long combinations) 
	    throws Exception {
	    super ( Garveren.mainFrame, GarverenGUIConstants.get("str_compilation_warning"), true);
	    setContentPane(getContent());
	}

	public void enableOK(){
	    ok.setEnabled(true);
	    cancel.setEnabled(false);	
	}
        
        private JPanel getContent(){
            JPanel content = new JPanel (new BorderLayout(10,10));
            
            messages = new JTextArea(4,40);
            messages.setLineWrap(true);
            messages.setWrapStyleWord(true);
            // The area is disabled and non-editable; its background matches the panel and its
            // disabled text colour is black so the text stays readable.
            messages.setEnabled(false);
            messages.setEditable(false);
            messages.setBackground(content.getBackground());
	    messages.setDisabledTextColor(Color.black);

            content.add(messages,BorderLayout.NORTH);
	    
	    JPanel ok_cancel = new JPanel (new FlowLayout());
	    ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
	    cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
	    ok_cancel.add(ok);
	    ok_cancel.add(cancel);
            content.add(ok_cancel,BorderLayout.SOUTH);
            return (content);
        }
    }


    /**
     * Counts the number of root (list) compinations.
     */
    protected long computeCombinations(Domain domain) throws ExceptionGarveren {
	// Sums, over discrete chance and utility nodes with generated tables, the parent-configuration
	// count from the overload below.
	long retList = 0;
	for (Node node : domain.getNodes()){
	    if ((node instanceof DiscreteChanceNode) || (node instanceof UtilityNode)){
		if (node.getModel() != null && node.getModel().tableIsGenerated()){
		    long combinationsPerInterval = node.getModel().getNumberOfSamplesPerInterval();
		    retList += computeCombinations(node.getParents(), combinationsPerInterval);
		}
	    }
	}
	return (retList);
    }
    

    /**
     * Returns the product over discrete parents; an interval parent contributes samples per
     * interval times its state count. Example: an interval parent with 4 states, 10 samples and a
     * 3-state parent give 10×4×3 = 120. No parents give 1, and overflow wraps silently.
     */
    public long computeCombinations(NodeList nodes, long combinationsPerInterval)
	throws ExceptionGarveren { 

	long result = 1;
	for (Node node : nodes){
	    if (node instanceof IntervalDCNode || node instanceof IntervalDDNode)
		result *= combinationsPerInterval * ((DiscreteNode) node).getNumberOfStates();
	    else if (node instanceof DiscreteNode)
		result *= ((DiscreteNode) node).getNumberOfStates();
        }
	return (result);
    }
    
    /**
     * Returns true if the application has decided this should be
     * handled as a LIMID. 
     */
    public boolean treatAsLIMID(){
	return (minimized);
    }

    // build the map to the generated table here    
    protected void addDomainNodeMapping(NodeList sourceNode, Node targetNode)
	throws ExceptionGarveren {
	// Both maps receive the same target: one keyed by dotted path, one by the path's last node.
	classNodeNameToDomainNode.put
	    (makeDottedName(sourceNode),
	     targetNode);
	classNodeToDomainNode.put(sourceNode.getLast(),targetNode);
    }
    
    /** Build the dotted name and
     * try and extract the domain node belonging to that entry.
     */
    protected Node getDomainNodeFor2(NodeList sourceNode)
	throws ExceptionGarveren {
	// using the map
	Node result = classNodeNameToDomainNode.get
	    (makeDottedName(sourceNode));
	// If no mapping exists, the dotted name is looked up directly in the domain.
	if (result == null)
	    // last shot: look the dotted name up in the domain
	    result = (Node) domain.getNodeByName
		(makeDottedName(sourceNode));	    
	return (result);
    }

    public Node getDomainNodeFor(Node sourceNode){
	// Falls back to the plain node name; any lookup exception is swallowed and null may be
	// returned.
	Node result = classNodeToDomainNode.get(sourceNode);
	try {
	    if (result == null)
		result = domain.getNodeByName(sourceNode.getName());
	} catch (Exception e) { }; 
	return (result);
    }
    

    private String makeDottedName(NodeList pathToNode)
	throws ExceptionGarveren { 
	ListIterator it = pathToNode.listIterator();
	// Joins the names along the path with '.', e.g. [A, b, c] gives "A.b.c"; an empty list throws
	// NoSuchElementException here.
	String toReturn = ((Node) it.next()).getName();

	while (it.hasNext()){
	    toReturn += "." + ((Node) it.next()).getName();
	}

	return (toReturn);
    }


    @Override
    public void updateColors(){
	// The root only delegates; each child updates its own colours.
	int count = getChildCount();
	for (int i =0; i<count; i++){
	    ((BeliefBarNode) getChildAt(i)).updateColors();
	}
    }    

    /**
     * Updates widget due to precision changes.
     */
    public void updateBeliefPrecision() {	
	// Relies on the painter created in `initialize`; calling this earlier throws
	// NullPointerException.
	painter.space = painter.initialSpace +
	    preferences.precision * painter.numberWidth;
    }

}
