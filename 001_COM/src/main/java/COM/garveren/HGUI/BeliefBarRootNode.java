/*
 * Builds the root of a belief-bar tree for a network panel. It picks or creates the Domain to
 * show, triangulates it with a method read from domain attributes, asks the user to confirm when
 * the compiled size looks large, compiles it, then builds the child belief bars. It keeps maps
 * between class nodes and domain nodes so later lookups can resolve either way. The constructor
 * only chooses the domain and may open a log; initialize must be called afterwards to compile and
 * fill the tree.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.ExceptionSizeTooLarge;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.JunctionTree;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HAPI.UtilityNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.tree.TreePath;

class BeliefBarRootNode extends BeliefBarNode {

    BeliefBarTree theTree;
    NetworkModel homeClass;
    NetworkPanel network;
    /**
     * Keyed by the last node of a class path. addDomainNodeMapping fills it together with the
     * reverse map and the dotted-name map.
     */
    HashMap<Node, Node> classNodeToDomainNode;
    HashMap<Node, Node> domainNodeToClassNode;
    HashMap<String, Node> classNodeNameToDomainNode;
    /**
     * When true, initialize refreshes the panel's minimized-domain view and the recompile blinker,
     * and treatAsLIMID reports true.
     */
    boolean minimized = false;
    /**
     * A non-null path makes this root name itself after the path's last node, skip opening the log
     * file, and skip the first prepare and optimize steps in initialize.
     */
    NodeList traverseRootPath;

    public BeliefBarRootNode(NetworkPanel p,Preferences prefs,Domain d, NodeList path) throws ExceptionGarveren {
      color = Color.white;
      homeClass = p.getHome();
      // The name is the path's last node if the path is non-empty, otherwise the class name when
      // home is a Class, otherwise "Domain".
      name = (path != null && path.size() > 0) ?
        path.get(path.size()-1).getName() :
        (homeClass != null && homeClass instanceof COM.garveren.HAPI.Class) ? ((COM.garveren.HAPI.Class)homeClass).getName() :
        "Domain";
      network = p;
      traverseRootPath = path;
      // Domain priority is an explicit d, then home itself if it is a Domain, otherwise a new
      // domain created from home as a Class.
      if (d != null)
        domain = d;   
      else if (homeClass instanceof Domain)
        domain = (Domain) homeClass;
      else 
        domain = GarverenGUIUtils.createDomain((COM.garveren.HAPI.Class) homeClass);
        // The log is opened only for a root without a path; an ExceptionIO is ignored so
        // construction continues without a log.
        try{
          if(path==null)
          APILogFile.openLogFile(domain,p.projectFrame.getLogFile().getPath(),true);
        }
        catch(ExceptionIO e){}
      preferences = prefs;
    }

    public boolean initialize() throws ExceptionGarveren, CompilationAbortedException   {
      boolean compROOTED=traverseRootPath!=null;
      boolean tri= GarverenGUIUtils.isTriangulated(domain)? true:false;
      // The && chain calls prepareDomain only for an untriangulated domain without a root path. A
      // false result means the user declined the size warning, and it becomes a
      // CompilationAbortedException.
      if (!compROOTED && !tri && (!prepareDomain(network,preferences,domain)))           
              throw new CompilationAbortedException(GarverenGUIConstants.get("str_compilation_process_aborted_by_user"));
      // This re-prepares a domain that was already triangulated but is uncompiled. Its result is
      // ignored, so a declined warning does not abort here.
      if (tri && !domain.isCompiled())
          prepareDomain(network,preferences,domain);
      if (!compROOTED && !tri)
          optimizeDomain(network,preferences,domain);
      // tri still holds the state from before any preparing. So only domains that were
      // triangulated on entry regenerate their tables and clear the panel's uncompiled flag here.
      if (tri){
          domain.generateTables();
          network.setContainsUncompiledChanges(false);
      }
      // The maps are recreated before buildBeliefBars, so mappings from an earlier initialize do
      // not carry over.
      classNodeNameToDomainNode = new HashMap<String, Node>();
      classNodeToDomainNode = new HashMap<Node, Node>();
      domainNodeToClassNode = new HashMap<Node, Node>();
      if (homeClass instanceof Domain)
          buildBeliefBars(this,domain, null, traverseRootPath);
      else
        buildBeliefBars(this,domain,(COM.garveren.HAPI.Class) homeClass, traverseRootPath);
      if (minimized) {
          network.updateMinimizedDomain(domain);
          network.projectFrame.updateRecompileBlinker();
      }
      // With CDVT links present, each continuous chance node has its alpha at index 0 written back
      // with its own current value.
      if (network.containsCDVTLinks()) {
        for(Node n:domain.getNodes())
          if (n instanceof ContinuousChanceNode)
            ((ContinuousChanceNode)n).setAlpha(((ContinuousChanceNode)n).getAlpha(0),0);
      }
      painter = new BeliefBarCompNodePainter(this);
      // The spacing is static state shared by all painters: initial space plus one number width
      // per digit of precision. For example, precision 3 gives initialSpace + 3*numberWidth.
      BeliefBarNodePainter.space = painter.initialSpace + preferences.precision*painter.numberWidth;
      return true;
    }

  protected void optimizeDomain(NetworkPanel p,Preferences prefs,Domain d) throws ExceptionGarveren {
      p.setContainsUncompiledChanges(false);
      String approximate = d.getAttribute(HR.HR_Compile_Approximate());
      // Approximation runs only when the attribute is exactly "1" and the panel is not in LIMID
      // mode. The epsilon defaults to 0.00001 unless the attribute supplies one.
      if ((approximate != null) && approximate.equals("1") && !p.isLIMIDs()) {
        String epsAtt = d.getAttribute(HR.HR_Compile_ApproxEpsilon());
        double eps = 0.00001;
        if (epsAtt != null)
          eps = Double.parseDouble(epsAtt);
        Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("str_approximation_ARG0",
          new String[] { "" + GarverenGUIUtils.printDouble(d.approximate(eps),6) }));
      }
      String compress = d.getAttribute(HR.HR_Compile_Compress());
         if ((compress != null) && compress.equals("1"))
        Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("str_compression_rate_ARG0",
          new String[] { "" + GarverenGUIUtils.printDouble(d.compress(),6) }));
      String savetoMemory = d.getAttribute(HR.HR_Compile_SaveToMemory());
      // A failed save to memory is shown as an error dialog and not rethrown, so optimizing goes
      // on to configureDomain.
      if ((savetoMemory != null) && savetoMemory.equals("1") && !p.isLIMIDs()) {
        try{
        d.saveToMemory();
        Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("str_saveToMemory_operation_succeed"));
        }catch(ExceptionGarveren e){new GarverenGUIError(GarverenGUIConstants.get("str_saveToMemory_operation_failed")+"\n"+e.getMessage());}
      }
      // Configuration errors are shown to the user and not propagated to initialize.
      try {
        GarverenGUIUtils.configureDomain(d);
      }
      catch (ExceptionGarveren e) {
        new GarverenGUIError(e);
      }
    }


    public boolean prepareDomain(NetworkPanel p,Preferences prefs,Domain d) throws ExceptionGarveren, CompilationAbortedException {
        // This triangulates d but then checks and compiles the field domain; initialize passes the
        // field, so both are the same object there.
        triangulateDomain(p, d);
        if (GarverenGUIUtils.isTriangulated(domain)) {
            // compile user warning
            long size = 0, cgsize = 0, combs = 0;
            // If ExceptionSizeTooLarge is thrown, the loop stops and the partial sums gathered so
            // far are used for the warning check.
            try {
              for (JunctionTree jt : Function.getJunctionTrees(domain)) {
                size += jt.getTotalSize();
                cgsize += jt.getTotalCGSize();
              }
            } catch (ExceptionSizeTooLarge ex) {
              ;
            }
            combs = computeCombinations(domain);
            // A threshold of 0 turns the warning off. Sizes are compared in whole millions by
            // integer division: 2,500,000 becomes 2, which exceeds a threshold of 1 but not 2.
            if (prefs.compilation_warning > 0 &&
                (((size+cgsize)/1000000) > prefs.compilation_warning || (combs/1000000) > prefs.compilation_warning)) {
              String sc = GarverenGUIConstants.get("str_compilation_warning");
              String s1 = GarverenGUIConstants.get("str_want_to_continue_compilation_ARG0_ARG1_ARG2",new String[] { ""+size, ""+cgsize,""+combs} );
              int res = JOptionPane.showConfirmDialog(Garveren.mainFrame, s1, sc, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
              // Any answer other than yes returns false, and the domain is left triangulated but
              // uncompiled.
              if (res != JOptionPane.OK_OPTION) {
                return false;
            }
            // On the confirmed path, tables are generated before compiling.
            GarverenGUIUtils.configureDomain(domain);
              domain.generateTables();
              GarverenGUIUtils.compile(domain);
            } else {
              // On the unwarned path, an inconsistency or underflow during compile leads to one
              // retry after retracting all findings; a second failure propagates.
              GarverenGUIUtils.configureDomain(domain);
              try {
                GarverenGUIUtils.compile(domain);
              } catch (ExceptionInconsistencyOrUnderflow ex) {
                domain.retractFindings();
                GarverenGUIUtils.compile(domain);
              }
            }
        }
      // The result is also true when the domain did not end up triangulated, for example after an
      // unknown method code.
      return true;
    }

  protected void triangulateDomain(NetworkPanel p,Domain d) throws ExceptionGarveren, CompilationAbortedException {
    // Triangulate the domain
    String es = d.getAttribute(HR.HR_Compile_TriangMethod());
    int eliminationMethod = 0;
    // A missing or empty attribute selects method 0. A non-numeric value makes parseInt throw
    // NumberFormatException.
    if ((es != null) && (es.length()>0))
      eliminationMethod = Integer.parseInt(es);
    // An already triangulated domain is uncompiled first so it can be triangulated again with the
    // chosen method.
    if (GarverenGUIUtils.isTriangulated(d))
      d.uncompile();
    // Codes 1–4 pick a named heuristic, 5 and 8 run the optimal total-weight search (8 seeded from
    // a file), 6 loads an elimination order, and 7 uses best greedy. Any other code leaves the
    // domain untriangulated.
    switch (eliminationMethod) {
      case 0:
        GarverenGUIUtils.triangulate(d);
        break;
      case 1:
        GarverenGUIUtils.triangulate(d, Domain.H_TM_CLIQUE_SIZE);
        break;
      case 2:
        GarverenGUIUtils.triangulate(d, Domain.H_TM_CLIQUE_WEIGHT);
        break;
      case 3:
        GarverenGUIUtils.triangulate(d, Domain.H_TM_FILL_IN_SIZE);
        break;
      case 4:
        GarverenGUIUtils.triangulate(d, Domain.H_TM_FILL_IN_WEIGHT);
        break;
      case 8:
      case 5: { // Optimal
        String s1 = d.getAttribute(HR.HR_Compile_MaxMinimalSeparators());
        // The maximum number of minimal separators defaults to 100000 and is overridden by the
        // attribute when present.
        int s1n = Integer.parseInt("100000");
        if (s1 != null)
          s1n = Integer.parseInt(s1);

        String att = d.getAttribute(HR.HR_Compile_Optimal_Parameter_A());
        double a = 1.0;
        // parseDouble(null) throws and is caught, so a missing or unparsable A, B or C falls back
        // to 1.0, 0.1 and 3 respectively.
        try{a=Double.parseDouble(att);}catch(Exception e){a=1.0;}
        att = d.getAttribute(HR.HR_Compile_Optimal_Parameter_B());
        double b = 0.1;
        try{b=Double.parseDouble(att);}catch(Exception e){b=0.1;}
        att = d.getAttribute(HR.HR_Compile_Optimal_Parameter_C());
        double c = 3;
        try{c=Double.parseDouble(att);}catch(Exception e){c=3;}

        d.setMaxNumberOfSeparators(s1n);
        d.setTriangulationParameters(a,b,c);
        if (eliminationMethod == 8 ){  //load elimin. order
          GarverenFileLoader loadDialog =
            new GarverenFileLoader(GarverenFileLoader.NUM_FILE,p.guiFrame.getMostRecentCaseFile(),GarverenFileLoader.SELECT);
          if (loadDialog.showOpenDialog(p.guiFrame) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = loadDialog.getSelectedFile();
            p.guiFrame.setMostRecentCaseFile(selectedFile);
            NodeList nl=null;
            // A final array lets the anonymous listener pass the last parse error's line and
            // message out to the catch block.
            final String [] parsedNames= {null,null};
            try{
              nl= d.parseNodes( selectedFile.getAbsolutePath(),(ParseListener) new ParseListener(){  
                            public void parseError(int line, String message){ parsedNames[0]=""+line; parsedNames[1]=message;}
                        } );
            }catch(ExceptionParse e){throw new CompilationAbortedException(GarverenGUIConstants.get("str_err_elimination_order")+parsedNames[0]+": \n"+parsedNames[1]); }
             // The loaded order seeds the optimal total-weight search instead of replacing it.
             d.setInitialTriangulation(nl);
             GarverenGUIUtils.triangulate(d, Domain.H_TM_TOTAL_WEIGHT);                
          } else {
            throw new CompilationAbortedException(GarverenGUIConstants.get("Load_triangulation_aborted_by_user"));
          }
        }else        
          GarverenGUIUtils.triangulate(d, Domain.H_TM_TOTAL_WEIGHT);                        
        break;
      }      
      // The file is first parsed in the current format. On ExceptionParse it is re-read as a plain
      // list of names separated by spaces.
      case 6: { // Load 
        GarverenFileLoader loadDialog =
          new GarverenFileLoader(GarverenFileLoader.NUM_FILE,p.guiFrame.getMostRecentCaseFile(),GarverenFileLoader.SELECT);
        if (loadDialog.showOpenDialog(p.guiFrame) == JFileChooser.APPROVE_OPTION) {
          File selectedFile = loadDialog.getSelectedFile();
          p.guiFrame.setMostRecentCaseFile(selectedFile);
          NodeList nl=null;  
          final String [] parsedNames= {null,null};            
            try{
              nl= d.parseNodes( selectedFile.getAbsolutePath(),(ParseListener) new ParseListener(){  
                            public void parseError(int line, String message){ parsedNames[0]=""+line; parsedNames[1]=message;}
                        } );
            }catch(ExceptionParse e){ 
              // Try parsing the old way...
              String sFile = "";
              try {
                FileReader fr = new FileReader(selectedFile);
                BufferedReader br = new BufferedReader(fr);
                String line = br.readLine();
                while (line != null) {
                  // Lines are joined with a leading space, so splitting yields empty tokens; these
                  // and any from repeated spaces are skipped at the length check.
                  sFile = sFile + " " + line;
                  line = br.readLine();
                }
                fr.close();
              } catch (FileNotFoundException ex) {
                throw new CompilationAbortedException(ex.getMessage());
              } catch (IOException iox) {
                throw new CompilationAbortedException(iox.getMessage());
              }
              String[] tokens = sFile.split(" ");
              HashMap<String,String> names = new HashMap<String, String> ();
              // Build a Hashmap with all names (with . st. _) and select nodes NodeList!
              for(Node n:d.getNodes()) {
                String name = n.getName();
                if (names.put(name.replace('.','_'),name) != null) {
                  throw new CompilationAbortedException(GarverenGUIConstants.get("str_err_elimination_order")+parsedNames[0]+": \n"+parsedNames[1]);
                }
              }
              nl = new NodeList();
              for (String token : tokens) {
                if (token.length() != 0) {
                  // Every token must map back to an existing node, or loading aborts. For example,
                  // the token "inst_X" resolves to the node "inst.X".
                  String realName = names.get(token);
                  Node node = realName != null ? d.getNodeByName(realName) : null;
                  if (realName == null || node == null) {
                    throw new CompilationAbortedException(GarverenGUIConstants.get("str_err_elimination_order")+parsedNames[0]+": \n"+parsedNames[1]);
                  }
                  nl.add(node);
                }
              }
              JOptionPane.showMessageDialog(Garveren.mainFrame,GarverenGUIConstants.get("Load_triangulation_old_version"),"Information",JOptionPane.WARNING_MESSAGE);
              // End parse old way...
            }
            if (nl != null) {
              // The domain is uncompiled again just before applying the explicit elimination
              // order.
              d.uncompile();
              GarverenGUIUtils.triangulate(d, nl);
            }
        } else {
            throw new CompilationAbortedException(GarverenGUIConstants.get("Load_triangulation_aborted_by_user"));
        }
        break;
      }
      case 7:
        GarverenGUIUtils.triangulate(d, Domain.H_TM_BEST_GREEDY);
        break;
      default:
        break;
    }
  }

  /**
   * Sums the parent-configuration counts of every discrete chance or utility node whose model has
   * a generated table. Each node uses its model's samples per interval.
   */
  protected long computeCombinations(Domain d) throws ExceptionGarveren {
    long nce = 0;
    for(Node n:d.getNodes())
      if ( (n instanceof DiscreteChanceNode || n instanceof UtilityNode) && n.getModel() != null && n.getModel().tableIsGenerated()) {
        long nspi = n.getModel().getNumberOfSamplesPerInterval();
        nce += computeCombinations(n.getParents(), nspi);
      }
    return nce;
  }


  /**
   * Multiplies over parents: interval parents contribute states times samples per interval, other
   * discrete parents contribute their state count, and any other parent contributes 1. For
   * example, an interval parent with 4 states and nspi 10 and a discrete parent with 3 states give
   * 40*3 = 120. An empty list gives 1, and large products wrap around in long.
   */
  public long computeCombinations(NodeList nl, long nspi) throws ExceptionGarveren {
    long nce = 1;
    for(Node nn:nl)
      if (nn instanceof IntervalDCNode || nn instanceof IntervalDDNode)
        nce *= nspi * ((DiscreteNode)nn).getNumberOfStates();
      else if (nn instanceof DiscreteNode)
        nce *= ((DiscreteNode)nn).getNumberOfStates();
    return nce;
   }

   public boolean treatAsLIMID() {
     return minimized;
   }

  /**
   * Only applies when a home class exists. Path [inst, X] is first tried as the node "inst.X",
   * then through the attribute "HR_realname_inst_X", which holds the domain node's actual name.
   */
  protected Node lookupNodeFromAttributes(NodeList path) throws ExceptionGarveren {
    if (homeClass != null) {
      String sn = makeDottedName(path);
      Node n = domain.getNodeByName(sn);
      if (n != null)
        return n;
      String attr = domain.getAttribute("HR_realname_"+
        sn.replace(".","_"));
      if (attr != null)
        return domain.getNodeByName(attr);
    }
    return null;
  }

  /**
   * Writes the attribute that lookupNodeFromAttributes reads, so the class-to-domain link is kept
   * on the domain itself.
   */
  protected void storeNodeInAttributes(NodeList path,Node n) throws ExceptionGarveren {
    if (homeClass != null) {
      String sn = makeDottedName(path);
      domain.setAttribute("HR_realname_"+sn.replace(".","_"),n.getName());
    }
  }

  /**
   * Linear depth-first search comparing node identity. Returns null when no belief bar shows n.
   */
  protected TreePath getPathForDomainNode(Node n) {
    for(Enumeration e = depthFirstEnumeration();e.hasMoreElements();) {
      BeliefBarNode sn = (BeliefBarNode) e.nextElement();
      if (sn.node == n)
        return new TreePath(sn.getPath());
    }
    return null;
  }

  /**
   * The path must be non-empty; its last element is the class-node key in both identity maps.
   */
  protected void addDomainNodeMapping(NodeList path,Node n) throws ExceptionGarveren {
    classNodeNameToDomainNode.put(makeDottedName(path),n);
    classNodeToDomainNode.put(path.get(path.size()-1),n);
    domainNodeToClassNode.put(n,path.get(path.size()-1));
    storeNodeInAttributes(path,n);
  }

  /**
   * Lookup order is the stored attribute, then the in-memory dotted-name map, then the domain by
   * dotted name.
   */
  protected Node getDomainNodeFor2(NodeList path) throws ExceptionGarveren {
    Node nodeInDomain;
    if ((nodeInDomain = lookupNodeFromAttributes(path)) == null)
      if ((nodeInDomain = classNodeNameToDomainNode.get(makeDottedName(path))) == null)
        nodeInDomain = domain.getNodeByName(makeDottedName(path));
    return nodeInDomain;
  }

  /**
   * Tries the identity map, then a domain node with the same name, then "instance.master" for
   * nodes that have a master. Any exception is swallowed, and whatever was found so far is
   * returned, possibly null.
   */
  public Node getDomainNodeFor(Node n) {
    Node d = classNodeToDomainNode.get(n);
    try {
      if (d == null)
        d = domain.getNodeByName(n.getName());
      if (d == null && n.getMaster() != null)
        d = domain.getNodeByName(n.getInstance().getName()+ "." + n.getMaster().getName());
    } catch (Exception ex) {;}
    return d;
  }

  public Node getClassNodeFor(Node n) {
    // Only nodes registered through addDomainNodeMapping resolve; any other node gives null.
    return domainNodeToClassNode.get(n);
  }

  private String makeDottedName(NodeList nl) throws ExceptionGarveren {
    ListIterator<Node> liter = nl.listIterator();
    // Calls next() without a check, so an empty list throws NoSuchElementException.
    String sn = liter.next().getName();
    while (liter.hasNext())
      sn += "." + liter.next().getName();
    return sn;
  }

  @Override
  public void updateColors() {
    // The root draws no bar of its own and only passes the colour refresh to each direct child.
    int cc=getChildCount();
      for(int i=0;i<cc;i++)
        ((BeliefBarNode)getChildAt(i)).updateColors();
  }

  public void updateBeliefPrecision() {
      BeliefBarNodePainter.space = painter.initialSpace + preferences.precision*painter.numberWidth;
  }

    /**
     * A modal dialog owned by the main frame, with a message area and OK and cancel buttons.
     * enableOK switches it to the finished state.
     */
    protected class CompilationDialog extends JDialog {
        JTextArea messages; JButton cancel; JButton ok; boolean stop = false;

        public CompilationDialog(long size, long cgsize, long combs) throws Exception {
            super(Garveren.mainFrame, GarverenGUIConstants.get("str_compilation_warning"), true);
            Container c = getContent();
            setContentPane(c);
        }

        public void enableOK() {
            ok.setEnabled(true);
            cancel.setEnabled(false);
        }

        private JPanel getContent() {
            JPanel panel = new JPanel(new BorderLayout(10,10));
            messages = new JTextArea(4, 40);
            messages.setLineWrap(true);
            messages.setWrapStyleWord(true);
            // Disabling the area with black disabled text and the panel's background makes it read
            // as a label instead of an input.
            messages.setEnabled(false);
            messages.setEditable(false);
            messages.setBackground(panel.getBackground());
            messages.setDisabledTextColor(Color.black);
            panel.add(messages, BorderLayout.NORTH);

            JPanel buttonPanel = new JPanel(new FlowLayout());
            ok = new JButton(GarverenGUIConstants.get("OK_button"));
            cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
            buttonPanel.add(ok);
            buttonPanel.add(cancel);

            panel.add(buttonPanel, BorderLayout.SOUTH);

            return panel;
        }

    }
}
