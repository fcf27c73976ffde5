package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.ParseListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.io.File;
import java.util.HashMap;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
* Represent the root node of the beliefbar. 
*/

@SuppressWarnings("unchecked")
class BeliefBarRootNode extends BeliefBarNode
{
  /**
   * Root of the belief-bar tree for one class or domain. It also maps class nodes to the nodes of
   * the compiled domain.
   */
  BeliefBarTree theTree;

  NetworkModel homeClass;
  NetworkPanel network;
  /**
   * Both maps stay null until initialize succeeds. They are filled only through
   * addDomainNodeMapping, keyed by node object and by dotted name.
   */
  HashMap<COM.garveren.HAPI.Node, COM.garveren.HAPI.Node> classNodeToDomainNode;
  HashMap<String, COM.garveren.HAPI.Node> classNodeNameToDomainNode;

  /**
   * treatAsLIMID reports this flag. When it is set, initialize updates the minimized domain and
   * stops the blinker.
   */
  boolean minimized = false;

  /**
  * Initializes the root node for the class or domain of the given network panel.
  * @param network The associated network panel.
  * @param d The Preferences used of the platform.
  * @param domain The domain used in the Belief bar components, or null to build one from the network.
  */
  public BeliefBarRootNode(NetworkPanel network, Preferences d, Domain domain)
      throws ExceptionGarveren
  {
    color = Color.white;

    homeClass = network.getHome();
    // The root is labelled "Domain" for a domain, and otherwise with the class name.
    name = homeClass instanceof Domain ? "Domain" : ((COM.garveren.HAPI.Class) homeClass).getName();

    this.network = network;

    // A given domain is used first. Otherwise the home model is used when it is a domain, and
    // failing that a new domain is built from the class.
    if (domain != null)
      this.domain = domain;
    else
      if (homeClass instanceof Domain)
        this.domain = (Domain) homeClass;
      else
        this.domain = GarverenGUIUtils.createDomain((COM.garveren.HAPI.Class)homeClass);

    // A failure to open the log file is ignored and construction continues.
    try {
      this.domain.openLogFile(network.projectFrame.getLogFile().getPath(), true);
    } catch(ExceptionIO ex) { ; }

    preferences = d;
  }

  /**
   * Triangulate and compile the model and create the BeliefBarEntries from the
   * nodes in the model.
   *
   *@return boolean true when the domain has been prepared.
   * @throws ExceptionGarveren unexpected failures.
   * @throws CompilationAbortedException cancelled by user action.
   */
  public boolean initialize()
    throws ExceptionGarveren, CompilationAbortedException
  {
    // This method never returns false: a refused compilation becomes a
    // CompilationAbortedException.
    if (prepareDomain(network, preferences, domain))
    {
      optimizeDomain(network, preferences, domain);

      // Fresh maps are made here, so every initialize starts from empty mappings.
      classNodeNameToDomainNode = new HashMap<String, COM.garveren.HAPI.Node>();
      classNodeToDomainNode = new HashMap<COM.garveren.HAPI.Node, COM.garveren.HAPI.Node>();

      if (homeClass instanceof Domain)
        buildBeliefBarEntries(this, domain, null);
      else
        buildBeliefBarEntries(this, domain, (COM.garveren.HAPI.Class)homeClass);

      if (minimized) {
	network.updateMinimizedDomain(domain);
        network.projectFrame.stopBlinker();
      }

	if (network.containsCDVTLinks()) {
	    for (COM.garveren.HAPI.Node n : domain.getNodes())
		if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) ((COM.garveren.HAPI.ContinuousChanceNode)n).setAlpha(((COM.garveren.HAPI.ContinuousChanceNode)n).getAlpha(0), 0); // Initialize alpha
	}
	
      painter = new BeliefBarCompNodePainter(this);
      // The space is static, so it is shared by every painter. For example, initialSpace 40,
      // precision 3 and numberWidth 7 give 40 + 3*7 = 61.
      BeliefBarNodePainter.space = painter.initialSpace + 
      preferences.precision * painter.numberWidth;

      return true;
    }
    else
    {
        throw new CompilationAbortedException(
            GarverenGUIConstants.get("str_compilation_process_aborted_by_user"));
    }
  }

    protected void optimizeDomain(NetworkPanel network, Preferences preferences, Domain domain)
	throws ExceptionGarveren
	{
	    // The network is marked as having no uncompiled changes before the optional steps, whether
	    // or not they succeed.
	    network.containsUncompiledChanges(false);
	    {
		// Approximation runs only when the attribute is exactly "1". Epsilon defaults to 0.00001
		// unless the attribute sets it, and a non-numeric value throws NumberFormatException.
		String a = domain.getAttribute("HR_Compile_Approximate");
		if (a != null && a.equals("1")) {
		    String approxE = domain.getAttribute("HR_Compile_ApproxEpsilon");
		    double eps = Double.parseDouble("0.00001");
		    if (approxE != null)
			eps = Double.parseDouble(approxE);
		    Garveren.mainFrame.statusBar.write(
						    GarverenGUIConstants.get("str_approximation_ARG0", new String[] {""+GarverenGUIUtils.printDouble(domain.approximate(eps), 6)}));
		}
	    }
            
	    // EVENTUAL COMPRESSION OF THE TABLES
	    {
		String a = domain.getAttribute("HR_Compile_Compress");
		// Compression is not applied to networks with continuous nodes or to influence diagrams.
		if (a != null && a.equals("1") && !network.containsContinuousNodes() && !network.isInfluenceDiagram())
		    Garveren.mainFrame.statusBar.write(
						    GarverenGUIConstants.get("str_compression_rate_ARG0", new String[] {""+GarverenGUIUtils.printDouble(domain.compress(), 6)}));
	    }
            
	    // Optionally save the domain to memory
	    {
		// A save failure is reported in the status bar and not thrown.
		String a = domain.getAttribute("HR_Compile_SaveToMemory");
		if (a != null && a.equals("1"))
		    try  {
			domain.saveToMemory();
			Garveren.mainFrame.statusBar.write(
							GarverenGUIConstants.get("str_saveToMemory_operation_succeed"));
		    } catch (ExceptionGarveren e) {
			Garveren.mainFrame.statusBar.write(
							GarverenGUIConstants.get("str_saveToMemory_operation_failed")+"\n"+e.getMessage());
		    }
	    }
	}

  /**
   * Prepare the domain for compilation: if it is not compiled, triangulate
   * and compile it, asking the user first when the tables are large.
   *
   * @param network the network that should be prepared for compilation.
   * @param preferences the preferences holding the compilation warning limit.
   * @param domain the model that should be prepared for compilation.
   * @return boolean true if prepared, and false if compilation was aborted.
   * @throws ExceptionGarveren unexpected failures.
   * @throws CompilationAbortedException cancelled by user action.
   */
  public boolean prepareDomain(NetworkPanel network, Preferences preferences, Domain domain)
    throws ExceptionGarveren, CompilationAbortedException
  {
    // Triangulate if necessary
    if (!domain.isCompiled()) {
      triangulateDomain(network, domain);
      // When triangulation left the domain untriangulated, nothing is compiled and true is still
      // returned.
      if (this.domain.isTriangulated()) {
        long rgs = 0;
        long cgs = 0;

        for (COM.garveren.HAPI.JunctionTree jt : this.domain.getJunctionTrees()) {
          rgs += jt.getTotalSize();
          cgs += jt.getTotalCGSize();
        }
        long nc = computeCombinations(this.domain);

        // The limit counts millions, and a limit of 0 or less turns the warning off. Integer
        // division truncates: with a limit of 2, a total of 2,999,999 gives 2 and no prompt, while
        // 3,000,000 gives 3 and prompts.
        if (preferences.compilation_warning > 0 && 
            (((rgs + cgs) / 1000000) > preferences.compilation_warning 
            || nc / 1000000 > preferences.compilation_warning))
        {
          String title = GarverenGUIConstants.get("str_compilation_warning");
          String a = GarverenGUIConstants.get("str_want_to_continue_compilation_ARG0_ARG1_ARG2",
                                                new String []{""+rgs,""+cgs,""+nc});

          if (JOptionPane.showConfirmDialog(Garveren.mainFrame, a, title, 
	  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null) != 
	  JOptionPane.YES_OPTION)
            return false;
          else {
            this.domain.generateTables();
            this.domain.compile();
          }
        }
        else
        {
          this.domain.compile();
        }
      }
    } else {
        // For a domain that is already compiled, only the parent combinations are checked. On
        // confirmation the tables are regenerated, but the domain is not recompiled.
        long nc = computeCombinations(this.domain);
        if (preferences.compilation_warning > 0 && 
            nc / 1000000 > preferences.compilation_warning)
        {
          String title = GarverenGUIConstants.get("str_compilation_warning");
          String a = GarverenGUIConstants.get("str_want_to_continue_compilation_ARG0",
                                                new String []{""+nc});

          if (JOptionPane.showConfirmDialog(Garveren.mainFrame, a, 
              title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null) 
              != JOptionPane.YES_OPTION)
          {
            System.err.println("we should stay in edit model - notice that model is compiled and that we should not uncompile it...");
	    return false;
          }
          else {
            this.domain.generateTables();
          }
        }
    }

    return true;
  }

  protected void triangulateDomain(NetworkPanel network, Domain domain)
    throws ExceptionGarveren,
	   CompilationAbortedException
  {
    // A missing or empty attribute selects 0. A non-numeric value throws NumberFormatException,
    // and values outside 0..6 triangulate nothing.
    String a = domain.getAttribute("HR_Compile_TriangMethod");
    int tm = 0;
    if (a != null && a.length() > 0)
      tm = Integer.parseInt(a);

    // The domain is uncompiled first, so the new triangulation replaces any existing one.
    if (domain.isTriangulated())
      domain.uncompile();

    switch (tm) {
    case 0:
      domain.triangulate();
      break;
    case 1:
      domain.triangulate(Domain.H_TM_CLIQUE_SIZE);
      break;
    case 2:
      domain.triangulate(Domain.H_TM_CLIQUE_WEIGHT);
      break;
    case 3:
      domain.triangulate(Domain.H_TM_FILL_IN_SIZE);
      break;
    case 4:
      domain.triangulate(Domain.H_TM_FILL_IN_WEIGHT);
      break;
    case 5:
      {
        a = domain.getAttribute("HR_Compile_MaxMinimalSeparators");
        // The separator limit is 100000 unless the attribute gives another value.
        int maxSeps = Integer.parseInt("100000");
        if (a != null)
          maxSeps = Integer.parseInt(a);
        domain.setMaxNumberOfSeparators(maxSeps);
        domain.triangulate(Domain.H_TM_TOTAL_WEIGHT);
        break;
      }
    case 6:
      {
        // Triangulate using an elimination order loaded from file
        GarverenFileLoader hfl = new GarverenFileLoader(13, 
	network.guiFrame.getMostRecentCaseFile(), JFileChooser.FILES_ONLY); 
        // Cancelling the file dialog aborts the whole compilation through the exception.
        if(hfl.showOpenDialog(network.guiFrame) == JFileChooser.APPROVE_OPTION) {
          File name = hfl.getSelectedFile();

          NodeList nl = null;
          // Each parse error is shown with its line number. If parsing throws, the list is null
          // and the default triangulation is used.
          try{
            nl = domain.parseNodes(name.getAbsolutePath(),
            new ParseListener()
            {
              public void parseError(int lineNo, java.lang.String text)
              {
                new GarverenGUIError(GarverenGUIConstants.get(
                     "str_err_elimination_order")+lineNo+": \n"+text+"\n\n" +
                      GarverenGUIConstants.get("str_use_default_triang"));
              }
            });
           } catch(ExceptionGarveren ex) { nl = null; }
           if (nl != null) {
              domain.uncompile();
              domain.triangulate(nl);
            } else {
              domain.triangulate();
            }
          } else {
	    throw new CompilationAbortedException(
		GarverenGUIConstants.get("Load_triangulation_aborted_by_user"));
          }
          break;
        }
      default:
        break;
    }
  }

  /**
   * Compute the total number of parent configurations of the nodes with generated tables.
   *
   * @param domain the compiled domain.
   * @return long the number of combinations.
   * @throws ExceptionGarveren if an error occurs.
   */
  protected long computeCombinations(Domain domain)
    throws ExceptionGarveren
  {
    // The sum covers only discrete chance and utility nodes whose model has a generated table.
    long nc = 0;
    for (COM.garveren.HAPI.Node n : domain.getNodes()) {
      if (!(n instanceof COM.garveren.HAPI.DiscreteChanceNode) && !(n instanceof COM.garveren.HAPI.UtilityNode) || n.getModel() == null
          || !n.getModel().tableIsGenerated())
        continue;
      long spi = n.getModel().getNumberOfSamplesPerInterval();
      nc += computeCombinations(n.getParents(), spi);
    }
    return nc;
  }

  /**
   * Compute the number of combinations of parent configurations.
   *
   * @param nl the node list for computation.
   * @param spi the number of samples per interval.
   * @return long the number of combinations.
   * @throws ExceptionGarveren if an error occurs.
   */
  public long computeCombinations(NodeList nl, long spi)
    throws ExceptionGarveren
  {
    // An empty parent list gives 1, and non-discrete parents add no factor. Interval parents count
    // states times samples per interval: a 3-state parent plus a 4-state interval parent with spi
    // 25 give 3 * 4 * 25 = 300.
    long nc = 1;
    for (COM.garveren.HAPI.Node n : nl) {
      if(n instanceof IntervalDCNode || n instanceof IntervalDDNode)
        nc *= ((COM.garveren.HAPI.DiscreteNode)n).getNumberOfStates() * spi;
      else if (n instanceof COM.garveren.HAPI.DiscreteNode)
        nc *= ((COM.garveren.HAPI.DiscreteNode)n).getNumberOfStates();
    }
    return nc;
  }

  public boolean treatAsLIMID() {
    return minimized;
  }

  protected void addDomainNodeMapping(NodeList nl, COM.garveren.HAPI.Node domainNode)
    throws ExceptionGarveren
  {
    // A list holding A, B and C is stored under "A.B.C". Its last node is the key in the object
    // map.
    classNodeNameToDomainNode.put(makeDottedName(nl), domainNode);
    classNodeToDomainNode.put((COM.garveren.HAPI.Node)nl.getLast(), domainNode);
  }

  protected COM.garveren.HAPI.Node getDomainNodeFor2(NodeList nl)
    throws ExceptionGarveren
  {
    return (COM.garveren.HAPI.Node)classNodeNameToDomainNode.get(makeDottedName(nl));
  }

  public COM.garveren.HAPI.Node getDomainNodeFor(COM.garveren.HAPI.Node classNode)
  {
    return (COM.garveren.HAPI.Node)classNodeToDomainNode.get(classNode);
  }



  private String makeDottedName(NodeList nl)
    throws ExceptionGarveren
  {
    ListIterator it = nl.listIterator();
    // The list must not be empty, since next() throws NoSuchElementException on an empty list.
    String n = ((COM.garveren.HAPI.Node)it.next()).getName();

    while (it.hasNext())
      n = n + "." + ((COM.garveren.HAPI.Node)it.next()).getName();

    return n;
  }

  @Override
  public void updateColors()
  {
    // The root only passes the update to its children; its own color stays white.
    int childCount = getChildCount();
    for (int c = 0; c < childCount; c++)
    {
      ((BeliefBarNode)getChildAt(c)).updateColors();
    }
  }

  public void updateBeliefPrecision()
  {
    BeliefBarNodePainter.space = painter.initialSpace + preferences.precision * painter.numberWidth;
  }

  protected class CompilationDialog extends JDialog
  {
    JTextArea messages;
    JButton cancel;
    JButton ok;
    boolean stop = false;

    public CompilationDialog(long rgs, long cgs, long nc) 
    throws Exception 
    {
      super(Garveren.mainFrame, 
         GarverenGUIConstants.get("str_compilation_warning"), true);

      setContentPane(getContent());
    }

    public void enableOK()
    {
      ok.setEnabled(true);
      cancel.setEnabled(false);
    }

    private JPanel getContent() {
      JPanel content = new JPanel(new BorderLayout(10, 10));

      messages = new JTextArea(4, 40);
      messages.setLineWrap(true);
      messages.setWrapStyleWord(true);
      messages.setEnabled(false);
      messages.setEditable(false);
      messages.setBackground(content.getBackground());
      messages.setDisabledTextColor(Color.black);
      content.add(messages, BorderLayout.NORTH);

      JPanel buttons = new JPanel(new FlowLayout());
      ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
      cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
      buttons.add(ok);
      buttons.add(cancel);

      content.add(buttons, BorderLayout.SOUTH);


      return content;
    }

  }
}
