/*
 * Keeps the bookkeeping for one open network model, which is either a class or a domain: its file
 * path and type, the log file beside it, and a checksum from the last save that isSaved compares
 * against to detect unsaved edits. When built from a compiled domain, it records the node names of
 * the elimination order and each node's entered findings. getCompiledDomain later compiles in that
 * order and enters those findings again. setPathName also renames and reopens the log file, while
 * setPathNameWithoutLogfileSideEffect only changes the path.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.utils.GarverenChecksum;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

/**
The ClassInfo object is attached to the Class object. It contains additional
information about the class.
**/
public class ClassInfo  {
  /**
   * Holds either a Class or a Domain; isClass tells which, and getCls and getDomain return null
   * for the other kind.
   */
  private NetworkModel cls;
  private boolean isPre60;
  private boolean modelHasBeenSavedAtLeastOnce = true;
  /**
   * Baseline that isSaved compares a fresh checksum of cls against; it is reset by saveUpdate,
   * isSaved(true) and the constructors.
   */
  private long lastSavedChecksum;
  private String pathName;
  private boolean isCompiled;
  /**
   * Stores names rather than nodes so getOrder can look them up in whatever domain is being
   * compiled, including one newly created from the class.
   */
  private LinkedList<String> elimOrder; // list of node names
  private LinkedList<Evidence> evidence;
  private File logFile;
  /**
   * saveUpdate treats any type other than 3 as pre-6.0 when it sets isPre60.
   */
  private int fileType;


  public ClassInfo(COM.garveren.HAPI.Class cls, String newLogFileName )
  {
    this.cls = cls;
    this.isPre60 = false;
    lastSavedChecksum = 0;
    this.isCompiled = false;
    elimOrder = null;
    evidence = null;
    fileType = 3;
    pathName = "";
    try {
        // Derives the model path from the log name, for example "net.hlg" gives "net.oobn"; a name
        // without ".hlg" makes substring throw, which is caught, and pathName stays "".
        if ( newLogFileName != null && newLogFileName.length() > 0)
            pathName = newLogFileName.substring(0, newLogFileName.lastIndexOf(".hlg")) + ".oobn";
    } catch (Exception e) {
        e.printStackTrace();
    }
    logFile = new File(newLogFileName);
    // Records the current checksum so a newly created model does not count as having unsaved
    // changes.
    isSaved(true);
  }
  
  /**
   * The elimination order and evidence lists are shared with the copy, not duplicated, so
   * restoreEvidence clearing the list affects both objects.
   */
  public ClassInfo(ClassInfo copy) {
    cls = copy.cls;
    this.isPre60 = copy.isPre60;
    lastSavedChecksum = copy.lastSavedChecksum;
    isCompiled = copy.isCompiled;
    elimOrder = copy.elimOrder;
    evidence = copy.evidence;
    fileType = copy.fileType;
    pathName = copy.pathName;
    logFile = copy.logFile;
  }

  public ClassInfo(COM.garveren.HAPI.Class cls, boolean modelHasBeenSavedAtLeastOnce, COM.garveren.HAPI.Domain domain, boolean isPre60, int type, String pathName ) throws COM.garveren.HAPI.ExceptionGarveren
  {
    // A null class makes the domain the model, and the checksum is then taken from the domain.
    this.cls = cls ==null? domain: cls;
    this.modelHasBeenSavedAtLeastOnce = modelHasBeenSavedAtLeastOnce;
    lastSavedChecksum = GarverenChecksum.evaluate(this.cls);
    isCompiled = false;
    elimOrder = null;
    evidence = null;
    if (domain != null) {
        isCompiled = domain.isCompiled();
        // Only a compiled domain has an elimination order and findings worth keeping; otherwise
        // both stay null and compileInOrder compiles without an order.
        if (isCompiled) {
          COM.garveren.HAPI.NodeList nl = domain.getEliminationOrder();
          createElimOrder(nl);
          storeEvidence(domain);
        }
    }
    this.isPre60 = isPre60;
    fileType  = type;
    this.pathName = pathName;
    // The log file sits next to the model with its extension swapped, for example "/a/net.hkb"
    // gives "/a/net.hlg".
    logFile = new File(stripPathNameExtension()+".hlg");
  }

  private void createElimOrder(COM.garveren.HAPI.NodeList nl) throws COM.garveren.HAPI.ExceptionGarveren
  {
    {if (elimOrder != null)
      elimOrder.clear();
    else
      elimOrder = new LinkedList<String>();}

    // Gets the nodenames from the nodes
    for (COM.garveren.HAPI.Node n: nl)
      elimOrder.add(n.getName());
  }

  private String stripPathNameExtension() {
    int pos;
    // Cuts at the last dot, so "/a/b.oobn" becomes "/a/b"; a path with no dot is returned
    // unchanged.
    pos = pathName.lastIndexOf(".");
    if (pos < 0)
      return pathName;
    else  
      return pathName.substring(0, pos);
  }

  public boolean modelHasBeenSavedAtLeastOnce() {
    return (modelHasBeenSavedAtLeastOnce);
  }
  public void setAsScratchModel() {
    this.modelHasBeenSavedAtLeastOnce = false;
  }

  /**
   * Called after a write: makes the current model state the saved baseline, and reports errors
   * through GarverenGUIError instead of throwing them.
   */
  public void saveUpdate(String pathName, int type) {
    try {
      modelHasBeenSavedAtLeastOnce = true;
      fileType  = type;
      isPre60 = (type != 3);
      lastSavedChecksum = GarverenChecksum.evaluate(cls);

      // The log file is moved only when the path actually changes.
      if (!this.pathName.equals(pathName)) {
        setPathName(pathName); // causes side effect rename old log file/open log file
      }
    } catch (ExceptionGarveren lex) {
        new GarverenGUIError(lex);
    }
  }
  /**
  Open the logfile, falling back to the log file directory if the
  model's directory is not writable.
  **/
  public void openLogFile(boolean automaticCall) throws COM.garveren.HAPI.ExceptionGarveren
  {
    // The first attempt uses the log file next to the model.
    try {
      APILogFile.openLogFile(cls,logFile.getCanonicalPath(),automaticCall);
    }
    catch (Exception ex) {
        try {
          File fp = new File(stripPathNameExtension());
          // If the model's location is not writable, the log is redirected to the application's
          // log directory, keeping the model's base name.
          if (!fp.canWrite())
            logFile = new File(Garveren.mainFrame.getLogFileDir() + fp.getName() + ".hlg");
          APILogFile.openLogFile(cls,logFile.getCanonicalPath(),automaticCall);
        }
        catch (Exception ex1) {
          // Failures are reported only for calls a user started; automatic calls fail silently.
          if (!automaticCall) {
            try {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_create_log_file_ARG0",new String[] {logFile.getCanonicalPath()}));
            }
            catch (Exception ex2) {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_create_log_file_ARG0",new String[] {"PATH_ERROR"}));
            }
          }
        }
    }
  }

  public void closeLogFile() throws COM.garveren.HAPI.ExceptionGarveren, IOException {
    APILogFile.closeLogFile(cls);
  }

  private void setLogFile(String newLogFilePath) throws COM.garveren.HAPI.ExceptionGarveren {
    String fileName = APILogFile.getLogFile(cls);
    // Does nothing when the open log already has this name; otherwise it closes the log, renames
    // the file on disk and reopens it with openLogFile(true), so a reopen failure shows no error.
    if (fileName == null  || !fileName.equals(newLogFilePath)) {
      APILogFile.closeLogFile(cls);
      File fp2 = new File(newLogFilePath);
      logFile.renameTo(fp2);
      logFile = fp2;  
      openLogFile(true);
    }
  }

  public void setPathName(String pathName) throws COM.garveren.HAPI.ExceptionGarveren {
    this.pathName = pathName;
    // One replaceAll can leave doubled slashes behind: "a///b" becomes "a//b" and needs a second
    // pass to become "a/b", so the loop repeats until none remain.
    while (this.pathName.indexOf("//") >= 0) {
      this.pathName = this.pathName.replaceAll("//", "/");
    }
    setLogFile(stripPathNameExtension()+".hlg");
  }

  public void setPathNameWithoutLogfileSideEffect(String pathName) throws COM.garveren.HAPI.ExceptionGarveren{
    this.pathName = pathName;
    while (this.pathName.indexOf("//") >= 0) {
      this.pathName = this.pathName.replaceAll("//", "/");
    }
  }

  public boolean isClass() {
    return cls instanceof COM.garveren.HAPI.Class;
  }

  public COM.garveren.HAPI.Class getCls() {
    return this.isClass()? (COM.garveren.HAPI.Class) cls: null;
  }
  public COM.garveren.HAPI.Domain getDomain() {
    return this.isClass()? null: (COM.garveren.HAPI.Domain) cls;
  }

  public NetworkModel getNetworkModel () {
    return cls;
  }

  public void setCls(COM.garveren.HAPI.Class cls) {
    this.cls = cls;
  }


  public int getFileType() {
    return this.fileType;
  }

  public void setFileType(int fileType) {
    this.fileType = fileType;
  }

  /**
   * If the checksum cannot be computed, the error is shown and the model is reported as saved.
   */
  public boolean isSaved() {
    boolean isSaved = true;
    try {
      long checkSum = GarverenChecksum.evaluate(cls);
      isSaved = (lastSavedChecksum == checkSum);
    } catch (ExceptionGarveren lex) {
      isSaved = true;
      new GarverenGUIError(lex);
    }
    return (isSaved);
  }

  /**
   * Passing false changes nothing; true sets a new baseline, which becomes 0 if the checksum
   * fails.
   */
  public void isSaved(boolean isSaved) {
    long tempLong = 0;
    if (isSaved) {
      try {
        tempLong = GarverenChecksum.evaluate(cls);
      } catch (ExceptionGarveren lex) {
        new GarverenGUIError(lex);
      }
      lastSavedChecksum = tempLong;
    }
  }

  public boolean isPre60() {
    return isPre60;
  }

  public void isPre60(boolean value) {
    isPre60 = value;
  }

  /**
   * The flag is cleared on read, so only the first call can return true.
   */
  public boolean isCompiled() {
    boolean test = isCompiled;
    isCompiled = false;  // Compute isCompiled only once
    return test;
  }

  public String getPathName() {
    return pathName;
  }

  public File getLogFile() {
    return logFile;
  }
  /**
  Creates a domain. Either by creating from the class, or just returning itself.
  **/
  public COM.garveren.HAPI.Domain getCompiledDomain() throws COM.garveren.HAPI.ExceptionGarveren{
    // For a domain, the domain itself is configured, compiled if needed and returned; for a class,
    // a new domain is built from it.
    COM.garveren.HAPI.Domain dom;
    if (!isClass()) {
      dom = getDomain();
      GarverenGUIUtils.configureDomain(dom);
      if (!dom.isCompiled()) {
        compileInOrder(dom);
      }
      try {
        // Propagation runs only when the domain attribute HR_Propagate_Auto is "1"; inconsistent
        // or underflowing evidence causes all findings to be retracted and propagation to run
        // again without them.
        if ("1".equals(dom.getAttribute("HR_Propagate_Auto"))) {
          dom.propagate(COM.garveren.HAPI.Domain.H_EQUILIBRIUM_SUM, COM.garveren.HAPI.Domain.H_EVIDENCE_MODE_NORMAL);
        }
      }
      catch (COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow exu) {
        dom.retractFindings();
        dom.propagate(COM.garveren.HAPI.Domain.H_EQUILIBRIUM_SUM, COM.garveren.HAPI.Domain.H_EVIDENCE_MODE_NORMAL);
      }
    }
    else {
      dom = GarverenGUIUtils.createDomain(getCls());
      // Logging moves from the class to the new domain while it is built and compiled, and the
      // finally block closes the domain's log even when a step fails.
      APILogFile.closeLogFile(cls);
      APILogFile.openLogFile(dom,logFile.getPath(), true);
      try {
      GarverenGUIUtils.configureDomain(dom);
      // Findings are entered before compiling, so compilation and propagation already include
      // them.
      restoreEvidence(dom);
      compileInOrder(dom);
      try {
        if ("1".equals(dom.getAttribute("HR_Propagate_Auto"))) {
          dom.propagate(COM.garveren.HAPI.Domain.H_EQUILIBRIUM_SUM, COM.garveren.HAPI.Domain.H_EVIDENCE_MODE_NORMAL);
        }
      }
      catch (COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow exu) {
        dom.retractFindings();
        dom.propagate(COM.garveren.HAPI.Domain.H_EQUILIBRIUM_SUM, COM.garveren.HAPI.Domain.H_EVIDENCE_MODE_NORMAL);
      }
      } finally {
      APILogFile.closeLogFile(dom);
      }
    }
    return dom;
  }

  /** Compiles dom in the stored elimination order, or without one when none is stored. */
  private void compileInOrder(COM.garveren.HAPI.Domain dom) throws COM.garveren.HAPI.ExceptionGarveren {
    if (elimOrder == null)
      GarverenGUIUtils.compile(dom);
    else
      GarverenGUIUtils.compile(dom,getOrder(dom));
  }

  /**
   * Each stored name is resolved against dom, keeping the saved order.
   */
  private COM.garveren.HAPI.NodeList getOrder(COM.garveren.HAPI.Domain dom) throws COM.garveren.HAPI.ExceptionGarveren {
    COM.garveren.HAPI.NodeList order = new COM.garveren.HAPI.NodeList();
    for (String name: elimOrder) {
      order.add(dom.getNodeByName(name));
    }
    return order;
  }

  private void storeEvidence(COM.garveren.HAPI.Domain dom) throws COM.garveren.HAPI.ExceptionGarveren {
    this.evidence = new LinkedList<Evidence>();
    // One Evidence entry is stored for every node, including nodes with no finding.
    for (COM.garveren.HAPI.Node node: dom.getNodes()) {
      Evidence evidence = new Evidence(node);
      this.evidence.add(evidence);
    }
  }

  private void restoreEvidence(COM.garveren.HAPI.Domain dom) {
    if (this.evidence == null)
      return;
    try{
        // Entries are matched to nodes by name; nodes that are neither discrete nor continuous
        // chance nodes are skipped.
        for (Evidence evidence: this.evidence) {
          COM.garveren.HAPI.Node cnode = dom.getNodeByName(evidence.name);
          if (cnode instanceof COM.garveren.HAPI.DiscreteNode) {
            restoreEvidence((COM.garveren.HAPI.DiscreteNode)cnode, evidence);
          }
          else if (cnode instanceof COM.garveren.HAPI.ContinuousChanceNode) {
            restoreEvidence((COM.garveren.HAPI.ContinuousChanceNode)cnode, evidence);
          }
        }
    }
    catch (Exception _ex) {
      new GarverenGUIError(_ex);
    }

    // The stored findings are discarded after one restore, even if an exception stopped the loop
    // early.
    this.evidence.clear();
  }
  private void restoreEvidence(COM.garveren.HAPI.DiscreteNode dnode, Evidence evidence) {
    try {
      ListIterator<Double> iter = evidence.evidence.listIterator();
      int n = dnode.getNumberOfStates();
      // Finding values are entered by state index and stop at the shorter of the state count and
      // the stored list.
      for (int i = 0; i < n && iter.hasNext(); i++)
        dnode.enterFinding(i, iter.next().doubleValue());
    }
    catch (Exception _exce) {
      new GarverenGUIError(_exce);
    }
  }
  private void restoreEvidence(COM.garveren.HAPI.ContinuousChanceNode cchan, Evidence evidence) {
    try {
      // An empty list means no value was entered, so nothing is restored.
      if (evidence.evidence.size() > 0)
        cchan.enterValue(evidence.evidence.get(0).doubleValue());
    }
    catch (Exception _exce) {
      new GarverenGUIError(_exce);
    }
  }

  /**
   * Snapshot of one node's findings: one value per state for a discrete node, and a single value
   * for a continuous node only when evidence was entered; other node kinds get an empty list.
   */
  private class Evidence {
    LinkedList<Double> evidence;
    String name;

    public Evidence(COM.garveren.HAPI.Node node) {
      try {
        name = node.getName();
        evidence = new LinkedList<Double>();

        if (node instanceof COM.garveren.HAPI.DiscreteNode) {
          COM.garveren.HAPI.DiscreteNode dnode = (COM.garveren.HAPI.DiscreteNode) node;
          int n = dnode.getNumberOfStates();
          for (int i = 0; i < n; i++) {
            evidence.add(new Double(dnode.getEnteredFinding(i)));
          }
        }
        else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode ){
          COM.garveren.HAPI.ContinuousChanceNode cnode = (COM.garveren.HAPI.ContinuousChanceNode) node;
          if(cnode.evidenceIsEntered()) {
            evidence.add(new Double(cnode.getEnteredValue()));
          }
        }
      }
      catch (Exception _exc) {
        // An exception is reported and leaves the snapshot with whatever values were read before
        // it.
        new GarverenGUIError(_exc);
      }
    }
  }
}
