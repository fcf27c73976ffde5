/*
 * Tracks the editing state of one network model, either a class or a domain: its save path, file
 * type, pre-6.0 flag, log file, and a snapshot of a compiled domain's elimination order and
 * entered evidence. The snapshot is taken at construction, when a compiled domain is passed in.
 * getCompiledDomain later returns a compiled domain. For a class it builds a new domain, replays
 * the stored evidence and compiles it with the stored order. Path changes through setPathName also
 * rename and reopen the log file.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Class;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 *  Utility class to hold state information about a class. 
 */
public class ClassInfo {
	/**
	 * Holds either a Class or a Domain; isClass, getCls and getDomain decide which by its runtime
	 * type.
	 */
	private NetworkModel cls = null;
	private LinkedList<String> elimOrder = null;
	private LinkedList<Evidence> evidence = null;
	private boolean isPre60 = false;
	private boolean isSaved = false;
	private boolean isCompiled = false;
	private boolean containsUnpropagatedEvidence = false;
	private String  pathName = "";
	private int fileType = 3;
	private File logFile = null;

	public ClassInfo(Class cls, String pathName) {
	    this.cls = cls;
	    isPre60 = false;
	    isSaved = false;
	    isCompiled = false;
	    containsUnpropagatedEvidence = false;
	    elimOrder = null;
	    evidence = null;
	    fileType = 3;
	    this.pathName = "";
	    try {
    	    if(pathName != null && pathName.length() > 0) {
    	    	// Turns a ".hlg" log path into the ".oobn" model path, e.g. "/a/net.hlg" becomes
    	    	// "/a/net.oobn". Without ".hlg" the substring end is -1, which throws; the
    	    	// exception is printed and pathName stays "".
    	    	this.pathName = pathName.substring(0,pathName.lastIndexOf(".hlg")) + ".oobn";	            
    	    }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    // Uses the argument as given, so the log file is the ".hlg" path passed in.
	    logFile = new File(pathName);
	}
	
	public ClassInfo(ClassInfo ci) {
	    cls = ci.cls;
	    isPre60 = ci.isPre60;
	    isSaved = ci.isSaved;
	    isCompiled = ci.isCompiled;
	    containsUnpropagatedEvidence = ci.containsUnpropagatedEvidence;
	    // Only the references are copied, so both objects share the same order and evidence lists;
	    // clearing evidence in one clears it in the other.
	    elimOrder = ci.elimOrder;
	    evidence = ci.evidence;
	    fileType = ci.fileType;
	    pathName = ci.pathName;
	    logFile = ci.logFile;
	}
	
	public ClassInfo(Class cls, boolean isSaved, Domain dom, boolean isPre60,
			int fileType, String pathName) throws ExceptionGarveren {
		// Falls back to the domain when no class is given, so the model is never left null when
		// either is supplied.
		this.cls = (cls != null)?cls:dom;
		this.isSaved = isSaved;
		isCompiled = false;
		containsUnpropagatedEvidence = false;
		elimOrder = null;
		evidence = null;
		if (dom != null) {
			isCompiled = dom.isCompiled();
			// The order and evidence snapshot is only taken from an already compiled domain;
			// otherwise both stay null.
			if (isCompiled) {
				createElimOrder(dom.getEliminationOrder());
				storeEvidence(dom);
			}
		}
		this.isPre60 = isPre60;
		this.fileType = fileType;
		this.pathName = pathName;
		// The log sits beside the model file, e.g. "/a/net.oobn" gives "/a/net.hlg".
		logFile = new File(stripPathNameExtension() + ".hlg");
	}
	
	/**
	 * Stores node names rather than nodes, so the order can be mapped onto a different domain
	 * later by getOrder.
	 */
	private void createElimOrder(NodeList nl) throws ExceptionGarveren {
		if (elimOrder != null) {
			elimOrder.clear();
		} else {
			elimOrder = new LinkedList<String>();
		}
		String name = null;
		Node node = null;
		for (Iterator it = nl.iterator(); it.hasNext();) {
			node = (Node) it.next();
			name = node.getName();
			elimOrder.add(name);
		}
	}
	
	private String stripPathNameExtension() {
	    int i = pathName.lastIndexOf(".");
	    if (i < 0) return pathName;
	    else {
	        // Cuts at the last dot, e.g. "net.oobn" becomes "net"; a path with no dot is returned
	        // unchanged.
	        return pathName.substring(0, i);
	    }
	}
	
	public void saveUpdate(String newPathName, int ft) {
		try {
		    fileType = ft;
			// Any file type other than 3 marks the model as pre-6.0.
			isPre60 = (fileType != 3);
			isSaved = true;
			// Only a real path change triggers setPathName, which moves the log file.
			if (!pathName.equals(newPathName)) setPathName(newPathName);
		} catch (ExceptionGarveren ex) {
			new GarverenGUIError(ex);
		}
	}
	
	public void openLogFile(boolean append) throws ExceptionGarveren {
	    try {
	        cls.openLogFile(logFile.getCanonicalPath(),append);
	    }catch(Exception e) {
	        try {
	            // Fallback path: if the model's own location is not writable, the log moves to the
	            // main frame's log directory under the same base name plus ".hlg".
	            File f =new File(stripPathNameExtension());
	            if(!f.canWrite())
	                logFile = new File(Garveren.mainFrame.getLogFileDir() + f.getName() + ".hlg");
                cls.openLogFile(logFile.getCanonicalPath(),append);
	        }catch(Exception e2) {
	        	// A failure is only reported when creating a fresh log, not when appending to an
	        	// existing one.
	        	if (!append) {
		            try {
//                      error calling getCanonicalPath()
		                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_create_log_file_ARG0", new String[]{logFile.getCanonicalPath()}));
		            } catch (Exception e3) {
	                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_create_log_file_ARG0", new String[]{"PATH_ERROR"}));
		            }
	        	}
	        }
	    }
	}
	
	public void closeLogFile() throws ExceptionGarveren, IOException {
	    cls.closeLogFile();
	}
	
	private void setLogFile(String pathName) throws ExceptionGarveren {
	    String curLogFile = cls.getLogFile();
	    // Acts only when the model logs somewhere else. It closes the log, renames the old file to
	    // the new path and reopens it in append mode, so earlier content is kept.
	    if (curLogFile==null || !curLogFile.equals(pathName)) {
	        cls.closeLogFile();
		    File f = new File(pathName);
		    logFile.renameTo(f);
	        logFile = f;
	        openLogFile(true);
	    }
	}

	public void setPathName(String pathName) throws ExceptionGarveren {
	    this.pathName = pathName;
	    // Loops because one replaceAll pass does not collapse longer runs: "a///b" becomes "a//b"
	    // after the first pass and "a/b" after the second.
	    while(this.pathName.indexOf("//") >= 0)
	    	this.pathName = this.pathName.replaceAll("//","/");
		setLogFile(stripPathNameExtension() + ".hlg");
	}
	
	public void setPathNameWithoutLogfileSideEffect(String pathName) throws ExceptionGarveren {
	    this.pathName = pathName;
	    while(this.pathName.indexOf("//") >= 0)
	    	this.pathName = this.pathName.replaceAll("//","/");
	}

	public boolean isClass() {
		return cls instanceof Class;
	}
	
	public Class getCls() {
		return isClass() ? (Class) cls : null;
	}

	public Domain getDomain() {
		return isClass() ? null : (Domain) cls;
	}
	
	public NetworkModel getNetworkModel() {
	    return cls;
	}

	public void setCls(Class cls) {
		this.cls = cls;
	}

	public int getFileType() {
		return fileType;
	}
	
	public void setFileType(int ft) {
		fileType = ft;
	}

	public boolean isSaved() {
		return isSaved;
	}

	public void isSaved(boolean b) {
		isSaved = b;
	}
	
	public boolean isPre60() {
		return isPre60;
	}
	
	public void isPre60(boolean b) {
		isPre60 = b;
	}
	
	/**
	 * Read-once flag: the first call returns the stored value and clears it, so any later call
	 * returns false.
	 */
	public boolean isCompiled() {
		boolean cache = isCompiled;
		isCompiled = false;
		return cache;
	}
	public boolean containsUnpropagatedEvidence() {
		return containsUnpropagatedEvidence;
	}
	public String getPathName() {
		return pathName;
	}
	public File getLogFile() {
	    return logFile;
	}
	
	public Domain getCompiledDomain() throws ExceptionGarveren {
	    
	    if (!isClass()) {
            Domain dom = getDomain();
            GarverenGUIUtils.configureDomain(dom);
            if (!dom.isCompiled()) {
                // Compiles with the stored elimination order only when the domain is not yet
                // compiled.
                dom.compile(getOrder(dom));
            }
            // Propagation runs only when the domain's "HR_Propagate_Auto" attribute is exactly
            // "1".
            if (dom.getAttribute("HR_Propagate_Auto").equals("1"))
                dom.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
            return dom;
	    } else {
	        Domain dom = GarverenGUIUtils.createDomain(getCls());
	        // Logging moves from the class to the new domain, appending to the same log file.
	        cls.closeLogFile();
	        dom.openLogFile(logFile.getPath(),true);
	        try {
            GarverenGUIUtils.configureDomain(dom);
            // Evidence is entered before compiling, and restoreEvidence empties the stored list,
            // so it is replayed only once.
            restoreEvidence(dom);
            dom.compile(getOrder(dom));
            if (dom.getAttribute("HR_Propagate_Auto").equals("1"))
                dom.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
	        } finally {
            // Closes the domain's log even when configuring, compiling or propagating fails.
            dom.closeLogFile();
	        }
            return dom;
	    }
	    
	}
	
	/**
	 * Maps stored names to this domain's nodes, keeping their order.
	 */
	private NodeList getOrder(Domain dom) throws ExceptionGarveren {
        Iterator it = elimOrder.iterator();
        NodeList ret = new NodeList();
        String nn;
        while (it.hasNext()) {
            nn = (String) it.next();
            ret.add(dom.getNodeByName(nn));
        }
        return ret;
	}
	
	/**
	 * Snapshot of one node's findings, keyed by name. A discrete node gets one value per state. A
	 * continuous node gets one value only if evidence was entered, and any other node gets an
	 * empty list.
	 */
	private class Evidence {
		LinkedList<Double> evidence;
		String name;
		
		public Evidence (Node n) {
			try {
				name = n.getName();
				evidence = new LinkedList<Double>();
				if (n instanceof DiscreteNode) {
					DiscreteNode dn = (DiscreteNode) n;
					int numStates = dn.getNumberOfStates();
					for (int i=0; i<numStates; i++) {
						evidence.add(new Double(dn.getEnteredFinding(i)));
					}
				} else if (n instanceof ContinuousChanceNode) {
					ContinuousChanceNode cn = (ContinuousChanceNode) n;
					if (cn.evidenceIsEntered())
						evidence.add(new Double(cn.getEnteredValue()));
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}			
		}
	}
	
	private void storeEvidence(Domain dom) throws ExceptionGarveren{
		evidence = new LinkedList<Evidence>();
		NodeList nl = dom.getNodes();
		Node n;
		for (Iterator it = nl.iterator(); it.hasNext(); ) {
			n = (Node) it.next();
			evidence.add(new Evidence(n));
			// Set once per node, so the flag ends up true only if the domain has at least one
			// node.
			containsUnpropagatedEvidence = true;
		}
	}
	
	private void restoreEvidence(Domain dom) {
		if (evidence == null) return;
		try {
			Iterator it = evidence.iterator();
			Evidence e;
			Node n;
			while (it.hasNext()) {
				e = (Evidence) it.next();
				n = dom.getNodeByName(e.name);
				// Nodes missing from the new domain, or of other kinds, are skipped.
				if (n instanceof DiscreteNode) {
					restoreEvidence((DiscreteNode) n, e);
				} else if (n instanceof ContinuousChanceNode) {
					restoreEvidence((ContinuousChanceNode) n, e);
				}
			}
		} catch (Exception ex) {
			new GarverenGUIError(ex);
		}
		evidence.clear();
	}
	
	private void restoreEvidence(DiscreteNode dn, Evidence e) {
		try {
			ListIterator li = e.evidence.listIterator();
			int numStates = dn.getNumberOfStates();
			// Enters at most as many findings as both the node's state count and the stored list
			// allow. For example, 3 stored values on a 2-state node enter only states 0 and 1.
			for (int i=0; i < numStates && li.hasNext(); i++) {
				dn.enterFinding(i,((Double) li.next()).doubleValue());
			}
		} catch (Exception ex) {
			new GarverenGUIError(ex);
		}
	}
	
	private void restoreEvidence(ContinuousChanceNode cn, Evidence e) {
		try {
			// An empty list means no value was entered, so nothing is restored.
			if (e.evidence.size() > 0)
				cn.enterValue(((Double) e.evidence.get(0)).doubleValue());
		} catch (Exception ex) {
			new GarverenGUIError(ex);
		}
	}	
}
