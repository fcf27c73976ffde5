package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberExpression;
import COM.garveren.HAPI.UtilityNode;
import COM.garveren.HGUI.GarverenGUIError;
import COM.garveren.HGUI.GarverenGUIUtils;
import COM.garveren.UI.ErrorHandler;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Propagates the rows of a data set as evidence in a domain and writes the
 * resulting beliefs and predictions back into the data set.
 */
public class DataPropagator 
{

  private Buffers buffers;

  private Domain domain;

  private DataSet dataset;

  private Propagator propagator = null;

  /**
   * Upper bound in milliseconds for propagating rows in one timer tick. After it, the tick returns
   * so the event thread can repaint the progress dialog and handle input.
   */
  protected static final long ALLOW_BLOCKED_TIME = 100;// ms

  private PropagationReport report; // holds the results of the last propagation
  
  public DataPropagator(Domain d, DataSet ds, Propagator p) 
  {
    this.domain = d;
    this.dataset = ds;
    this.propagator = p;
    this.buffers = parseColumnNames(dataset,domain);
  }
  
  // pre-process the columns
  // TODO make this its own object that is created and manipulated on the gui/model stuff!?  
  protected static Buffers parseColumnNames(DataSet dataset, Domain domain) 
  {
    // Returns null when either argument is null or parsing fails. Callers that propagate assert
    // that the buffer is not null.
    if(domain == null || dataset == null) return null;
    try
    {
      Buffers buf = Buffers.createInstance();
      buf.batchNodes = computeBatchNodes(dataset, domain);
      buf.batchNodeStates = new HashMap<Node, int[]>();
      for (Node dn : buf.batchNodes) 
      { // TODO do we really want this behaviour generally if the continuous node is in this list?
        // Only discrete and continuous chance nodes get state arrays. Utility and function nodes
        // have no entry in batchNodeStates.
        if (dn instanceof DiscreteNode || dn instanceof ContinuousChanceNode)
          buf.batchNodeStates.put(dn, computeBatchStates(dn, dataset));
      }

      buf.batchNodePredictions = NodePredictionInformationBuffer.getNodePredictionsFromData(dataset, domain);
      buf.classificationNodes = getClassificationNodes(dataset, domain); 
      return buf;
    } 
    catch (Exception e) 
    {
      d.log(e);
      // The error is reported to the user and null is returned instead of throwing.
      ErrorHandler.error(e);
    }
    return null;
  } 
  
  /**
   * Pre-processed data for stuff defined in the columns
   */
  protected static class Buffers
  {
    protected NodeList batchNodes;
    protected HashMap<Node, int[]> batchNodeStates;
    protected NodePredictionInformationBuffer batchNodePredictions;
    protected List<NodeInformation> classificationNodes;
    
    public NodeList getBatchNodes()
    {
      return batchNodes;
    }

    public HashMap<Node, int[]> getBatchNodeStates()
    {
      return batchNodeStates;
    }
    
    public NodePredictionInformationBuffer getBatchNodePredictions()
    {
      return batchNodePredictions;
    }
    
    public List<NodeInformation> getClassificationNodes()
    {
      return classificationNodes;
    } 
    
    private Buffers(){}
    /** Creates an empty buffer. */
    public static Buffers createInstance()  {return new Buffers();}
    
    /**
     * Returns a copy of this buffer where all Node instances
     * are replaced by their equivalents (same name) in newDomain.
     * @param newDomain
     */
    protected Buffers getCopyWithNewDomain(Domain newDomain) throws ExceptionGarveren
    {
      // classificationNodes is not copied and stays null in the returned buffer.
      Buffers b = Buffers.createInstance();
      b.batchNodes = new NodeList();
      // copy nodes
      for (Node dn : this.batchNodes) 
      {
        // get the node from the new domain where name is the same name
        b.batchNodes.add(newDomain.getNodeByName(dn.getName())); 
      }
      // copy rest of values
      b.batchNodeStates = new HashMap<Node, int[]>();
      for (Node dn : this.batchNodeStates.keySet()) 
      {
        // The state arrays are shared between the original and the copy, not duplicated.
        b.batchNodeStates.put(newDomain.getNodeByName(dn.getName()), this.batchNodeStates.get(dn));
      }
      
      b.batchNodePredictions = new NodePredictionInformationBuffer();

      for (NodeInformation nodeInfo : this.batchNodePredictions) 
      {
        b.batchNodePredictions.add(NodePredictionInformation.getCopyWithNewDomain(nodeInfo, newDomain));
      }
      
      return b;
    }
    
    /**
     * Checks that every node in b, and every predictable node are actually instances belonging to dom.
     */
    public static boolean bufferIsRelativeToDomain(Buffers b, Domain dom) throws ExceptionGarveren
    {
      for (Node tn : b.batchNodes)
      {
        // Nodes are compared by identity, so a node with the same name from another domain fails
        // this check.
        if (tn.getHomeDomain() != dom) return false;
      }
      for (NodeInformation nni : b.batchNodePredictions)
      {
        if (nni.getNode().getHomeDomain() != dom)
        {
          return false;
        }
      }
      return true;
    }
  
    /**
     * For Debugging only.
     */
    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      try
      {
        sb.append("Buffer id: " + System.identityHashCode(this));
        sb.append("\nbatchNodes:");
        if (this.batchNodes == null) sb.append("null");
        else
          for (Node n : this.batchNodes)
          {
            sb.append(n.getName() + ", ");
          }
        sb.append("\nbatchNodeStates: ");
        if (this.batchNodeStates == null) sb.append("null");
        else
          for (Node n : this.batchNodeStates.keySet())
          {
            sb.append("\n" + n.getName() + ": " + Arrays.toString(this.batchNodeStates.get(n)));
          }
        sb.append("\nbatchNodePredictions: ");
        sb.append(this.batchNodePredictions.toString());
        sb.append("\n" + this.classificationNodes.toString());
      }
      catch (ExceptionGarveren e)
      {
        d.log();
      }
      return sb.toString();
    }
  }

  // ********************************************************************
  protected void propagateRow(long rowIndex) throws ExceptionGarveren 
  {
	report = new PropagationReport();
	assert domain.isAlive() : "Domain is alive for propagation";
    propagateRow(rowIndex, buffers, domain, dataset, propagator,report,false); 
    JOptionPane.showMessageDialog(COM.garveren.HGUI.Garveren.mainFrame, report.getPanel(), "Propagation Summary",
        JOptionPane.INFORMATION_MESSAGE);
    
  } 

  /**
   * Do propagation on one row and insert the results into the data set.
   */
  public static void propagateRow(long rowIndex, Buffers buffers, Domain domain, DataSet ds, Propagator dp,
      IPropagationReportable report, boolean adaptLaddering)
      throws ExceptionGarveren
  {
    // Rows cannot be propagated without buffers, and the domain must already be compiled.
    assert buffers != null : "buffers == null";
    assert domain.isCompiled() : "Domain must be compiled";
    doInnerRowPropagation(rowIndex, dp, domain, ds, buffers, adaptLaddering, report);
    return;
  }

  
  
  private static boolean hasPredictionsToPropagate(NodePredictionInformationBuffer nodePredictions,
      Domain d) throws ExceptionGarveren
  {
    // Predictions are only written for DBN domains that can use DBN triangulation and have at
    // least one prediction configured.
    return
      nodePredictions != null && GarverenGUIUtils.isDBNDomain(d)
       && nodePredictions.size() > 0 && GarverenGUIUtils.canUseTriangulateDBN(d);
  }

  
  
  /**
   * Temporarily enter the value of a function node column as its expression
   * if a valid number can be read from the dataset.
   * 
   * @return the original expressions of the changed function nodes
   */
  private static HashMap<FunctionNode, Expression> enterFunctionNodeCase(final DataSet ds, final Domain d,
      long rowIndex) throws ExceptionGarveren
  {
    long numCols = ds.getNumberOfColumns();
    HashMap<FunctionNode, Expression> backupFunctionNodeExpressions = new HashMap<FunctionNode, Expression>();

    for (int col = 0; col < numCols; col++)
    {
      try
      {
        String colName = ds.getColumnName(col);
        if (colName != null && colName.length() > 0)
        {
          Node node = d.getNodeByName(colName);
          if (node != null)
          {
            if (node instanceof FunctionNode)
            {              
              FunctionNode f = (FunctionNode)node;
              Model m = f.getModel();
              if (m != null)
              {
                // Only function nodes whose model has no nodes are handled, so expression 0 is the
                // only one to back up and replace.
                if (m.getNodes().size() == 0)
                {
                  d.generateTables();
                  
                  // backup the expression
                  backupFunctionNodeExpressions.put(f, m.getExpression(0));
                  
                  // look up the column value of the
                  // current row
                  assert col < ds
                      .getNumberOfColumns() && rowIndex
                      < ds.getNumberOfRows();
                  String valueAsString = ds.getDataItem(rowIndex, col);
                  
                  if (valueAsString != null)
                  {                   
                    boolean isNumber = false;
                    double inputValue = 0;
                    try
                    {
                      // Double.valueOf trims surrounding whitespace and also accepts "NaN" and
                      // "Infinity". Any other text keeps the original expression.
                      inputValue = Double.valueOf(valueAsString);
                      isNumber = true;
                    } catch (NumberFormatException nfe)
                    {
                      // ignore: keep the original expression
                    }
                    
                    // set the valid non-null value temporarily
                    if (isNumber)
                    {
                      m.setExpression(0, new NumberExpression(inputValue));
                      // regenerate the tables for the new expression
                      d.generateTables();
                    }
                  }
                }
              }
            }
          }
        }
      }
      catch (ExceptionGarveren e)
      {
        restoreFunctionNodesFromBackup(backupFunctionNodeExpressions);
        throw e;
      }
    }
    return backupFunctionNodeExpressions;
  }

  
  
  
  /**
   * Restores the backed-up expressions, if any.
   */
  private static void restoreFunctionNodesFromBackup(HashMap<FunctionNode, Expression> backupFunctionNodeExpressions)
      throws ExceptionGarveren
  {
    if (backupFunctionNodeExpressions != null)
    {
      for (FunctionNode f : backupFunctionNodeExpressions.keySet())
      {
        // retrieve model
        Model model = f.getModel();
        assert model != null && model.getNodes().size() == 0;
        model.setExpression(0, backupFunctionNodeExpressions.get(f));
      }
    }
  }

  
  
  
  /**
   * Moves the time window by 1 step, or resets it when the next row
   * starts a new sequence. Does nothing on the last row.
   */
  private static void moveOrResetDBNTimeWindow(Domain d, DataSet ds, int mainSequenceColumnIndex,int curRowIndex)
      throws ExceptionGarveren
  {

    // is there a next row?
    if (curRowIndex + 1 < ds.getNumberOfRows())
    {
      assert mainSequenceColumnIndex < 0 || ds.getDataItem(curRowIndex, mainSequenceColumnIndex) != null : "a rowId field was null";
      assert mainSequenceColumnIndex < 0 || ds.getDataItem(curRowIndex + 1, mainSequenceColumnIndex) != null : "a rowId field was null";

      // a new sequence starts when current and next row have different sequence ids
      if (mainSequenceColumnIndex >= 0 && !ds.getDataItem(curRowIndex, mainSequenceColumnIndex).equals(
          ds.getDataItem(curRowIndex + 1, mainSequenceColumnIndex)))
      {
        d.initializeDBNWindow();
      }
      else
      {
        moveDBNTimeWindow(d);
      }
    }
  }

  

  
  /**
   * Moves the DBN window one time step.
   */
  private static void moveDBNTimeWindow(Domain d) throws ExceptionGarveren
  {
    d.moveDBNWindow(1);
  }

  
  
  
  /**
   * A maximum horizon of zero or less computes no predictions.
   */
  private static void computeNewDBNPredictions(Domain d, NodePredictionInformationBuffer bnp)
      throws ExceptionGarveren
  {
    long maxHorizon = bnp.getMaxHorizon();
    if (maxHorizon > 0)
    {
      d.computeDBNPredictions(maxHorizon);
    }
  }

  // ********************************************************************

  /**
   * Get column name to use for node and state
   * 
   * @param state
   *          Must be >= 0.
   */
  private static String getBatchColumnNameFor(Node n, int state) throws ExceptionGarveren
  {
    assert n != null : "node cannot be null";
    assert state >= 0 : "state is positive";

    StringBuilder ret = new StringBuilder();
    if (n instanceof ContinuousChanceNode)
    {
      // MEAN or VARIANCE
      if (state == 0)
        ret.append("mean");
      else if (state == 1)
        ret.append("var");
      else
        assert false : "State for at continous node is either MEAN or VARIANCE";
      // Continuous columns are named "mean(name)" for state 0 and "var(name)" for state 1.
      ret.append("(" + n.getName() + ")");
    }
    else
    {
      // Discrete columns are named "P(" + node name + "=" + state name + ")", using the state name
      // from DataMatrix.getStateNameForNode, for example "P(A=yes)".
      ret.append("P(" + n.getName() + "=" + DataMatrix.getStateNameForNode(n, state) + ")");
    }
    return ret.toString();
  }

  /**
   * Doesn't work with continuous chance nodes (use method with int state).
   * 
   * @param n
   * @return the column name for the node
   * @throws ExceptionGarveren
   */
  private static String getBatchColumnNameFor(Node n) throws ExceptionGarveren
  {
    if (n instanceof ContinuousChanceNode)
    {
      assert false : "getBatchColumnNameFor(Node n) - use getBatchColumnNameFor(Node n, int state) for ContinuousChanceNodes";
      return "P(" + n.getName() + ")";
    }
    if (n instanceof UtilityNode)
    {
      return "U(" + n.getName() + ")";
    }
    else if (n instanceof FunctionNode)
    {
      return "F(" + n.getName() + ")";
    }
    else if (n instanceof DiscreteNode)
    {
      // For a discrete node this gives the column name of state 0 only.
      return getBatchColumnNameFor(n, 0);
    }
    else
    {
      // Nodes of any other kind get a placeholder name that matches no generated column.
      return "#ERROR#";
    }
  }

  // ********************************************************************

  protected void propagateRows(int[] rowIds, DataMatrixDialogInvoker dialog, boolean adapted) throws ExceptionGarveren
  {
    report = new PropagationReport();
	propagateRows(rowIds, buffers, getDBNWindowOffset(), dialog, domain, dataset, propagator, adapted,report);
	JOptionPane.showMessageDialog(COM.garveren.HGUI.Garveren.mainFrame, report.getPanel(), "Propagation Summary",
	        JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Propagates some of the rows in a data set.
   * 
   * @param adaptLaddering
   *          passed on to the propagator for each row.
   */
  public static void propagateRows(int[] rowIds, final Buffers buffers, long dbnWindowOffset,
		      final DataMatrixDialogInvoker invoker, final Domain model_domain,
		      final DataSet model_dataset, final Propagator dp, final boolean adaptLaddering,final IPropagationReportable report) throws ExceptionGarveren
  {
    // This map is created before the try block so the finally block can restore any columns that
    // were already renamed, even after an exception.
    HashMap<String, String> filterColToOldCol = new HashMap<String, String>();
    final boolean isDBN = GarverenGUIUtils.isDBNDomain(model_domain);
    List<Integer> classifyFlagCol = null;
    
    final int rowIdCol = SequenceDescription.getSequenceIDIndex(model_dataset);
    try
    {
      // The timer has zero delay and gets its listener later. It ticks on the event thread while
      // the progress dialog is shown.
      final Timer propTimer = new Timer(0, null);
      final JLabel status = new JLabel("Initializing");
      
      // temp dialog that informs when the propagation is done.
      final JDialog dialog = invoker.getPropagationProgressDialog(status);
      
      boolean cancel = false;
      // The warning only appears for a DBN whose window offset is positive. getDBNWindowOffset
      // returns -1 when the domain is not compiled or not a DBN.
      if (isDBN && dbnWindowOffset > 0)
      {
        int yesOrNo = warnTimeWindowIsNotZero();
        // NO cancels the whole run. CANCEL means "Reset and Continue" and resets the window. Any
        // other answer continues from the current window state.
        if (yesOrNo == JOptionPane.NO_OPTION)
        {
          cancel = true;
        }
        else if (yesOrNo == JOptionPane.CANCEL_OPTION)
        {
          model_domain.initializeDBNWindow();
        }
      }

      if (! cancel)
      {       
        // maskIfNecessary fills filterColToOldCol in place. Renames are recorded as they happen,
        // and the finally block can undo them even if a later step fails.
        cancel = maskIfNecessary(filterColToOldCol, buffers, model_domain, model_dataset, invoker);
        classifyFlagCol = DataMatrix.hideClassificationFlagOnClassifyColumns(model_dataset, model_domain);
        if (!cancel)
        {
          final int[] insideRows = rowIds;
          
          propTimer.addActionListener(new AbstractAction()
          {
            // i indexes into rowIds, not into the data set.
            private int i = 0;

            public void actionPerformed(ActionEvent ev)
            {

              // propagate rows for at most ALLOW_BLOCKED_TIME per timer tick
              long nextTime = System.currentTimeMillis()+ ALLOW_BLOCKED_TIME;
              loop:
              while (nextTime > System.currentTimeMillis())
              {

                try
                {
                  if(i < insideRows.length)
                  {
                    status.setText("Propagating "+i+" of "+insideRows.length+"...");
                    propagateRow(insideRows[i], buffers, model_domain, model_dataset, dp,report,adaptLaddering);
                    if (isDBN)
                    {
                      // The DBN window is advanced or reset after every row, so rows must be given
                      // in sequence order.
                      moveOrResetDBNTimeWindow(model_domain, model_dataset, rowIdCol, insideRows[i]);
                    }
                    i++;
                  }
                  else
                  {
                    propTimer.stop();
                    status.setText("Done!");                    
                    dialog.dispose();
                    break loop;
                  }
                }
                catch (Exception e)
                {
                  d.log(e);
                  i++;
                }
              }
            }
          });
          propTimer.start();
          // This call blocks until the dialog is closed or the listener disposes it after the last
          // row.
          dialog.setVisible(true);
          // The timer is stopped again because the dialog may close before all rows are done.
          // Otherwise ticks would keep propagating rows.
          propTimer.stop();
        }
      }
    }
    catch (Exception e1)
    {
      d.log(e1);
    }
    finally
    {
      // restore masked column names and classification flags
      try
      {
        // Masked names and hidden classification flags are always restored here, whether the run
        // finished, was cancelled or failed.
        if (filterColToOldCol != null && filterColToOldCol.size() > 0)
          unmaskFilteredColumns(filterColToOldCol, model_dataset);
        if (classifyFlagCol != null && classifyFlagCol.size() > 0)
          DataMatrix.unHideClassificationFlagOnClassifyColumns(classifyFlagCol, model_dataset);
      }
      catch(ExceptionGarveren eh)
      {
        new GarverenGUIError(eh);
      }
    }
  }
  
  private long getDBNWindowOffset()
  {
    // -1 means the domain is not a compiled DBN, so no window warning is shown.
    long result = -1;
    try
    {
      if (domain.isCompiled() && GarverenGUIUtils.isDBNDomain(domain))
        result = domain.getDBNWindowOffset();
    }
    catch (ExceptionGarveren eh)
    {
      d.log(eh);
    }

    return result;
  }

  
  /**
   * Propagates all rows individually, LeaveOneOut (if true) or with all
   * data even for the row.
   * 
   * @param leaveOneOut
   *          if true, each row is propagated in a clone of the domain that
   *          was learned from all other rows. Expensive, use with care.
   */
  protected void propagateAllRows(
      final boolean leaveOneOut,
      final DataMatrixDialogInvoker invoker,
      final boolean adaptLaddering)
  {
    final DataMatrixDialogInvoker invoker1 = invoker;
    // The offset is read before any row is propagated, so the window warning reflects the state at
    // the start of the run.
    final long dbnWindowOffset = this.getDBNWindowOffset();

    report = new PropagationReport();
    
    propagateAllRows(
        invoker1,
        dbnWindowOffset, 
        domain, 
        dataset, 
        buffers, 
        leaveOneOut,
        this.propagator, 
        adaptLaddering, 
        report); 
    
    javax.swing.JOptionPane.showMessageDialog(COM.garveren.HGUI.Garveren.mainFrame, report.getPanel(), "Propagation Summary", javax.swing.JOptionPane.INFORMATION_MESSAGE);
       
    
  }

  
  
  /**
   * Propagates all rows of the data set while showing a modal progress dialog.
   * 
   * @param leaveOneOut
   *          if true, each row is propagated in a clone of the domain that
   *          was learned from all other rows. Expensive, use with care.
   */
  public static void propagateAllRows(
      final DataMatrixDialogInvoker invoker,
      final long dbnWindowOffset,
      final Domain model_domain,
      final DataSet model_dataset,
      final Buffers buffers,
      final boolean leaveOneOut,
      final Propagator dp,
      final boolean adaptLaddering,
      final IPropagationReportable report)
  {
    HashMap<String, String> filterColToOldCol = new HashMap<String, String>();
    List<Integer> classifyFlagCol = null;
    try
    {
      final boolean isDBN = GarverenGUIUtils.isDBNDomain(model_domain);

      final long numRows = model_dataset.getNumberOfRows();

      final Timer propTimer = new Timer(0, null);
      final JLabel status = new JLabel("Initializing");
      final int rowIdCol = SequenceDescription.getSequenceIDIndex(model_dataset);
      // temp dialog that informs when the propagation is done.
      final JDialog dialog = invoker.getPropagationProgressDialog(status);
      boolean cancel = false;
      if (isDBN && dbnWindowOffset > 0)
      {
        int yesOrNo = warnTimeWindowIsNotZero();
        if (yesOrNo == JOptionPane.NO_OPTION)
        {
          cancel = true;
        }
        else if (yesOrNo == JOptionPane.CANCEL_OPTION)
        {
          model_domain.initializeDBNWindow();
        }
      }
      if (! cancel)
      {       
        cancel = maskIfNecessary(filterColToOldCol, buffers, model_domain, model_dataset, invoker);
        classifyFlagCol = DataMatrix.hideClassificationFlagOnClassifyColumns(model_dataset, model_domain);
        if (!cancel)
        {
          final List<Integer> innerClassifyColumns = classifyFlagCol;

          propTimer.addActionListener(new AbstractAction()
          {
            private int curRow = 0;

            public void actionPerformed(ActionEvent ev)
            {

              // propagate rows for at most ALLOW_BLOCKED_TIME per timer tick
              long nextTime = System.currentTimeMillis()+ ALLOW_BLOCKED_TIME;
              loop:
              while (nextTime > System.currentTimeMillis())
              {

                try
                {
                  // curRow is the data set row itself, from 0 up to the row count read once at the
                  // start.
                  if (curRow < numRows)
                  {
                    status.setText("Propagating " + curRow + " of " + numRows + "...");
                    if (leaveOneOut)
                    {
                      propagateRowLeaveOneOut(curRow, buffers, model_domain, model_dataset, dp, innerClassifyColumns,report);
                    }
                    else
                    {
                      propagateRow(curRow, buffers, model_domain, model_dataset, dp,report,adaptLaddering);
                    }
                    if (isDBN)
                    {
                      moveOrResetDBNTimeWindow(model_domain, model_dataset, rowIdCol, curRow);
                    }
                    curRow++;
                  }
                  else
                  {
                    propTimer.stop();
                    status.setText("Done!");                   
                    dialog.dispose();
                    break loop;
                  }
                }
                catch (Exception e)
                {
                  d.log(e);
                  curRow++;
                }
              }
            }
          });
          propTimer.start();
          dialog.setVisible(true);
          propTimer.stop();
        }
      }
    }
    catch (Exception e1)
    {
      d.log(e1);
    }
    finally
    {
      try
      {
        if (filterColToOldCol != null && filterColToOldCol.size() > 0)
          unmaskFilteredColumns(filterColToOldCol, model_dataset);
        if (classifyFlagCol != null && classifyFlagCol.size() > 0)
          DataMatrix.unHideClassificationFlagOnClassifyColumns(classifyFlagCol, model_dataset);
      }
      catch(ExceptionGarveren eh)
      {
        new GarverenGUIError(eh);
      }
    }
  }

  
  
  
  /**
   * Adds all rows except the row with rowId as cases to the passed Domain.
   * Used in propagation with leave one out.
   */
  public static void addLeaveOneOutCasesToDomain(long rowId, Domain d, DataSet ds)
      throws ExceptionGarveren
  {
    // add up to previous
    if (rowId > 0)
    {
      // addCases takes a start row and a count. For example, with 10 rows and rowId 3, rows 0–2
      // (count 3) and rows 4–9 (count 6) are added.
      DataMatrix.addCases(d, ds, 0, rowId);
    }
    // add from next to end (skip the row we don't wanna add to the experience
    // tables)
    if (rowId < ds.getNumberOfRows() - 1)
    {
      DataMatrix.addCases(d, ds, rowId + 1, ds.getNumberOfRows() - (rowId + 1));
    }

  }

  
  
  /**
   * Triangulates and compiles newDomain and learns its tables from the
   * cases entered.
   */
  public static void learnLeaveOneOut(Domain newDomain) throws ExceptionGarveren
  {
    
    GarverenGUIUtils.triangulate(newDomain, Domain.H_TM_BEST_GREEDY);
    GarverenGUIUtils.compile(newDomain);
    newDomain.learnTables();
  }

  
  
  
  /**
   * Generates a clone of Domain d, adds all but the rowId case from
   * the dataset and learns the tables again.
   */
  public static Domain getLeaveOneOutLearnedDomain(long rowId, Domain d, DataSet ds)
      throws ExceptionGarveren
  {
    assert d.isCompiled() : "Domain must be compiled";
    assert GarverenGUIUtils.getNodesWithExperienceTables(d).size() > 0 : "";

    Domain newDomain = d;

    // save number of cases before cloning
    long nbCases = d.getNumberOfCases();

    // clone the domain not to change the original
    {

      try
      {
        newDomain = (Domain) d.clone();
      }
      catch (CloneNotSupportedException cnse)
      {
        assert false : "Thrown only if someone has extended Domain without overriding .clone()";
      }
    }

    // Cases must be added before learnLeaveOneOut, because learning uses the cases entered in the
    // clone.
    try
    {
      addLeaveOneOutCasesToDomain(rowId, newDomain, ds);
      learnLeaveOneOut(newDomain);

      // restore number of cases
      newDomain.setNumberOfCases(nbCases);
    }
    catch (ExceptionGarveren e)
    {
      if (newDomain != d)
        newDomain.delete();
      throw e;
    }
    return newDomain;
  }

 
  
  
  /**
   * Clones the domain and computes the learned tables for the domain by adding
   * all but the current row. The current row is propagated and the information
   * is inserted into the originating data set.
   * 
   * @throws ExceptionGarveren
   */
  public static void propagateRowLeaveOneOut(
      long rowId, 
      Buffers buffers, 
      Domain domain, 
      DataSet ds, 
      Propagator dp, 
      List<Integer> hiddenClassifyColumns,
      final IPropagationReportable report)
      throws ExceptionGarveren
  {
    assert buffers != null : "buffers == null";
    // clone the domain and learn
    Domain tempDomain = getLeaveOneOutLearnedDomain(rowId, domain, ds);
    try
    {
    // let the buffers refer to the nodes of the clone
    Buffers tempBuffers = buffers.getCopyWithNewDomain(tempDomain); 
    
    // The classification flags are shown only while this row is propagated in the clone. The
    // finally block hides them again even when propagation fails.
    DataMatrix.unHideClassificationFlagOnClassifyColumns(hiddenClassifyColumns, ds);
    try
    {
      // propagate the row in question in the clone
      doInnerRowPropagation(rowId, dp.getTemporaryPropagator(tempDomain), tempDomain, ds, tempBuffers, false,report);
      
    }
    catch (Exception e)
    {
      d.log("ERROR in inner propagation");
      d.log(e);
    }
    finally
    {     
      DataMatrix.hideClassificationFlagOnClassifyColumns(ds, domain);
    }
  
    }
    finally
    {
      // dispose the clone
      tempDomain.delete();
    }
  }

  
  
  
  /**
   * Enters the row as a case, propagates it and inserts the resulting beliefs
   * and predictions into the data set. Function node values in the row are
   * entered temporarily as the expressions of the function nodes.
   */
  public static void doInnerRowPropagation(long rowIndex, Propagator dp, Domain d, DataSet ds,
      Buffers buffers, boolean adaptLaddering,IPropagationReportable report) throws ExceptionGarveren
  {
    HashMap<FunctionNode, Expression> backupFunctionNodeExpressions = null;

    if (dp != null && d != null)
    {
      // addCases raises the case count. The count is restored in the finally block, so each row
      // leaves it as it was.
      long oldCaseCount = d.getNumberOfCases();
      boolean isConsistent = false;
      try
      {
        // the backup map has 0 elements if no such nodes are found
        backupFunctionNodeExpressions = enterFunctionNodeCase(ds, d, rowIndex);        
        // enter the row as a case
        DataMatrix.addCases(d, ds, rowIndex, 1);        
        // The row counts as consistent only if entering the function node values and adding the
        // case both succeeded. Otherwise nothing is propagated or written, and the row's result
        // columns keep their previous contents.
        isConsistent = true;
      }
      catch (ExceptionGarveren e)
      {
        isConsistent = false;
      }

      try
      {

        int confColIdx = DataMatrix.getColumnByName(ds, "conf(e)");

        if (isConsistent)
        {
          if (confColIdx != -1)
          {
            // only needed if conf(e) is requested
            d.initialize();
          }

          // NOTE: this may fail!
          isConsistent = dp.propagate(oldCaseCount, rowIndex, d, adaptLaddering,report);
          // A failed propagation retracts the row's evidence so it does not carry over into the
          // next row.
          if (!isConsistent)
          {
            // undo any evidence entered for this row
            d.retractFindings();
          }
        }

        // Predictions are computed before anything is written, because the insertion step reads
        // the predicted beliefs.
        if (isConsistent && hasPredictionsToPropagate(buffers.batchNodePredictions, d))
        {
          computeNewDBNPredictions(d, buffers.batchNodePredictions);
        }
        if (isConsistent)
        {
          insertPropagatedBeliefsIntoDataset(d, ds, rowIndex, isConsistent, buffers.batchNodes, buffers.batchNodeStates);
          if (hasPredictionsToPropagate(buffers.batchNodePredictions, d))
          {
            // set or empty predictions to dataset
            insertPropagatedPredictionsIntoDataset(d, ds, rowIndex, isConsistent, buffers.batchNodePredictions);
          }
        }
        
      }      
      finally
      {
        // Runs even when propagation throws, so function nodes never keep a row's value as their
        // expression.
        restoreFunctionNodesFromBackup(backupFunctionNodeExpressions);
        d.setNumberOfCases(oldCaseCount);
      }
    }
  }

  
  
  
  /**
   * Writes the DBN predictions and filtered values into the data set.
   */
  private static void insertPropagatedPredictionsIntoDataset(Domain d, DataSet ds, long rowIndex,
      boolean isConsistent, NodePredictionInformationBuffer nodePredictions) throws ExceptionGarveren
  {
    for (NodeInformation ni : nodePredictions)
    {
      NodePredictionInformation dnpi = ((NodePredictionInformation) ni);
      Node dn = dnpi.monitoredNode;

      if (dn instanceof DiscreteNode)
      {
        DiscreteNode dns = ((DiscreteNode) dn);
        for (Integer curStateIndex : dnpi.monitoredStates)
        {
          int colFoundPredict = NodePredictionInformation.getColumnOfNodeTimeAndStateMarkedForPrediction(d, dns,
              dnpi.timeSlice, curStateIndex, ds);
          if (colFoundPredict >= 0)
          {
            if (isConsistent)
            {
              // Predicted beliefs are indexed from the first future slice. For example, timeSlice
              // 3 reads prediction index 2.
              if (dnpi.timeSlice > 0) // T>0
              {
                // the predictions are indexed from the first future time slice (T-1)
                ds.setDataItem(rowIndex, colFoundPredict, DataMatrix.df.format(dns.getPredictedBelief(curStateIndex
                    .intValue(), dnpi.timeSlice - 1))); 
              }
              else
              {
                // T=0: filtering, read the belief of the filtering node
                DiscreteNode dnFiltered = (DiscreteNode) d.getNodeByName(dnpi.getFilteringNodeName());
                ds.setDataItem(rowIndex, colFoundPredict, DataMatrix.df.format(dnFiltered.getBelief(curStateIndex
                    .intValue())));
              }
            }
            else
            {
              ds.setDataItem(rowIndex, colFoundPredict, null);
            }
          }
        }
      }
      else if (dn instanceof FunctionNode)
      {
        FunctionNode f = ((FunctionNode) dn);
        int colFoundPredict = NodePredictionInformation.getColumnOfNodeAndTimeMarkedForPrediction(d, f,
            dnpi.timeSlice, ds);
        if (colFoundPredict >= 0)
        {
          if (dnpi.timeSlice > 0) // T>0
          {
            // DBN predictions
            ds.setDataItem(rowIndex, colFoundPredict, DataMatrix.df.format(f.getPredictedValue(dnpi.timeSlice - 1)));
          }
          else
          {
            // T=0
            // FILTERING
            FunctionNode fn = (FunctionNode) d.getNodeByName(dnpi.getFilteringNodeName());
            ds.setDataItem(rowIndex, colFoundPredict, DataMatrix.df.format(fn.getValue()));
          }
        }
      }
      else if (dn instanceof ContinuousChanceNode)
      {
        ContinuousChanceNode ccn = (((ContinuousChanceNode) dn));

        int varColFound = -1;
        for (Integer curState : dnpi.monitoredStates)
        {
          varColFound = NodePredictionInformation.getColumnOfNodeTimeAndStateMarkedForPrediction(d, ccn,
              dnpi.timeSlice, curState, ds);
          if (varColFound < 0)
            continue;

          if (dnpi.timeSlice > 0)
          {
            // DBN prediction at future time slice
            // mean for state 0, variance for state 1
            if (curState.intValue() == 1)
              ds.setDataItem(rowIndex, varColFound, DataMatrix.df.format(ccn.getPredictedVariance(dnpi.timeSlice - 1)));
            else
              ds.setDataItem(rowIndex, varColFound, DataMatrix.df.format(ccn.getPredictedMean(dnpi.timeSlice - 1)));
          }
          else
          {
            // T=0
            // FILTERING
            ContinuousChanceNode ccnRaw = (ContinuousChanceNode) d.getNodeByName(dnpi.getFilteringNodeName());
            if (curState.intValue() == 1)
              ds.setDataItem(rowIndex, varColFound, DataMatrix.df.format(ccnRaw.getVariance()));
            else
              ds.setDataItem(rowIndex, varColFound, DataMatrix.df.format(ccnRaw.getMean()));
          }
        }
      }
    }
  }

  
  /**
   * Writes the evidence measures and the beliefs of the batch nodes into the
   * data set.
   * 
   * @param d
   * @param ds
   * @param rowIndex
   * @param isConsistent
   * @param batchNodes
   * @param nodeAndTheirStatesToSet
   *          maps each discrete or continuous batch node to the state
   *          indices that have a column in the data set.
   * @throws ExceptionGarveren
   */
  private static void insertPropagatedBeliefsIntoDataset(Domain d, DataSet ds, long rowIndex,
      boolean isConsistent, List<Node> batchNodes,
      HashMap<Node, int[]> nodeAndTheirStatesToSet)
      throws ExceptionGarveren
  {
    // COMPUTE EVIDENCE
    int colFoundBLOGP = DataMatrix.getColumnByName(ds, "conf(e)");
    int colFoundGETPROB = DataMatrix.getColumnByName(ds, "P(e)");
    int colFoundLogGetPROB = DataMatrix.getColumnByName(ds, "log(P(e))");

    if (colFoundBLOGP != -1)
    {
      if (isConsistent)
        ds.setDataItem(rowIndex, colFoundBLOGP, DataMatrix.df.format(Math.log(d.getConflict())));
      else
        ds.setDataItem(rowIndex, colFoundBLOGP, null);
    }

    if (colFoundGETPROB != -1)
    {
      if (isConsistent)
        ds.setDataItem(rowIndex, colFoundGETPROB, DataMatrix.df.format(d.getNormalizationConstant()));
      else
        ds.setDataItem(rowIndex, colFoundGETPROB, null);
    }

    if (colFoundLogGetPROB != -1)
    {
      if (isConsistent)
        ds.setDataItem(rowIndex, colFoundLogGetPROB, DataMatrix.df.format(d.getLogNormalizationConstant()));
      else
        ds.setDataItem(rowIndex, colFoundLogGetPROB, null);
    }

    for (Node dn : batchNodes)
    {

      if (dn instanceof ContinuousChanceNode)
      {
        ContinuousChanceNode ccn = ((ContinuousChanceNode) dn);
        // mean
        int colFound = DataMatrix.getColumnByName(ds, getBatchColumnNameFor(ccn, 0));
        if (colFound >= 0)
        {
          if (isConsistent)
            ds.setDataItem(rowIndex, colFound, DataMatrix.df.format(ccn.getMean()));
          else
          {
            ds.setDataItem(rowIndex, colFound, null);
          }
        }

        // variance
        int colPType = DataMatrix.getColumnByName(ds, getBatchColumnNameFor(ccn, 1));
        if (colPType >= 0)
        {
          if (isConsistent)
          {
            ds.setDataItem(rowIndex, colPType, DataMatrix.df.format(ccn.getVariance()));
          }
          else
          {
            ds.setDataItem(rowIndex, colPType, null);
          }
        }

      }
      else if (dn instanceof FunctionNode)
      {
        final FunctionNode f = ((FunctionNode) dn);
        int colFound = DataMatrix.getColumnByName(ds, getBatchColumnNameFor(f));
        if (colFound >= 0)
        {
          // the value of a function node can be invalid
          try
          {
            if (isConsistent)
              ds.setDataItem(rowIndex, colFound, DataMatrix.df.format(f.getValue()));
            else
              ds.setDataItem(rowIndex, colFound, null);
          }
          catch (ExceptionGarveren eh)
          {
            ds.setDataItem(rowIndex, colFound, null);
          }

        }
      }
      else if (dn instanceof UtilityNode)
      {
        final UtilityNode u = ((UtilityNode) dn);
        int colFound = DataMatrix.getColumnByName(ds, getBatchColumnNameFor(u));
        if (colFound >= 0)
        {
          if (isConsistent)
            ds.setDataItem(rowIndex, colFound, DataMatrix.df.format(u.getExpectedUtility()));
          else
            ds.setDataItem(rowIndex, colFound, null);
        }
      }
      else if (dn instanceof DiscreteNode)
      {
        final DiscreteNode dnAlt = ((DiscreteNode) dn);

        // states can be partial => not all states are set
        int[] states = nodeAndTheirStatesToSet.get(dnAlt);
        {
          {
            // A discrete node without any state columns is skipped.
            if (states == null)
              continue;// out from here, process next node

            for (int state : states)
            {
              int colFound = DataMatrix.getColumnByName(ds, getBatchColumnNameFor(dnAlt, state));
              if (colFound >= 0)
              {
                if (isConsistent)
                {
                  // Beliefs are read only from a domain in sum equilibrium whose nodes are these
                  // batch nodes.
                  assert d.equilibriumIs(Domain.H_EQUILIBRIUM_SUM) : "domain must be in equilibrium";
                  assert dnAlt.getHomeDomain() == d : "dn.getHomeDomain()==model_domain";
                  dnAlt.getBelief(state);
                  ds.setDataItem(rowIndex, colFound, DataMatrix.df.format(dnAlt.getBelief(state)));
                }
                else
                {
                  ds.setDataItem(rowIndex, colFound, null);
                }
              }
            }
          }
        }
      }
    }
  }

  
  
  // ********************************************************************

  

  /**
   * Conditionally asks the user to ignore the filtering columns (time slice 0)
   * in the dataset before propagating DBN predictions.
   * 
   * @param filterColToOldCol
   *          Some book keeping is done here. Will be empty if no columns to
   *          filter actually exist or the user did not choose to ignore them.
   * @return true if the operation was cancelled so the caller knows to abort
   *         other steps.
   * @throws ExceptionGarveren
   */
  private static boolean maskIfNecessary(
      HashMap<String,String> filterColToOldCol, // a map that is used for book keeping!
      Buffers buffers,
      Domain model_domain,
      DataSet model_dataset,
      DataMatrixDialogInvoker invoker
  ) throws ExceptionGarveren
  {
    assert filterColToOldCol != null : "colNameMap must not be null at this point";
    // The map must be empty on entry, because everything in it is renamed back later.
    assert filterColToOldCol.size() == 0: "colNameMap must not contain elements at this point";
    boolean cancel = false;

    if (hasPredictionsToPropagate(buffers.batchNodePredictions, model_domain))
    {
      NodePredictionInformationBuffer bnp = buffers.batchNodePredictions;
      // A minimum horizon of zero or less means at least one prediction is a time slice 0
      // filtering column.
      if (bnp != null && bnp.size() > 0 && bnp.getMinHorizon() <= 0)
      {
        Collection<String> nodeNames = getColumnNamesToFilter(bnp);
        if (nodeNames.size() > 0)
        {
          // let the user choose whether to ignore these columns
          int state = invoker.askUserIfWishesToIgnoreFilteredColumns(nodeNames);
          // Cancel aborts the run. Yes renames the filtering columns. Any other answer leaves them
          // as they are.
          if (state == JOptionPane.CANCEL_OPTION)
          {
            cancel = true;
          }
          else if (state == JOptionPane.YES_OPTION)
          {
            // rename the filtering columns so they are ignored
            filterColToOldCol.putAll(maskFilteredColumns(nodeNames, model_dataset));
          }
        }
      }
    }
    return cancel;
  }

  
  
  /**
   * @return the nodes that have result columns in the dataset, or null if
   *         dataset or domain is null
   * @throws ExceptionGarveren
   */
  private static NodeList computeBatchNodes(DataSet dataset, Domain d) throws ExceptionGarveren
  {
    if(dataset==null) return null;
    if(d == null) return null;
    NodeList result = new NodeList();

    int numCols = (int) dataset.getNumberOfColumns();
    for (int col = 0; col < numCols; ++col)
    { // THIS DOES NOT TAKE STATES INTO ACCOUNT!
      // IT JUST MAKES SURE THAT THERE IS A NODE WITH THE NAME!
      String colName = dataset.getColumnName(col);
      // A "P(" column without '=' is matched to a continuous node. With '=', the text between "P("
      // and the first '=' is the node name, for example "P(Rain=yes)" gives "Rain". A node is
      // added once for each column that matches it.
      if (colName.startsWith("P(") && colName.endsWith(")"))
      {
        Node n = null;
        if(colName.indexOf('=') < 0)
        {
          n = d.getNodeByName(colName.substring(2, colName.length() - 1));
          if (n != null && n instanceof ContinuousChanceNode)
            result.add(n);
        }
        else
        {
          // P(node=state) columns belong to discrete nodes
          n = d.getNodeByName(colName.substring(2, colName.indexOf('=')));       
          if (n != null && n instanceof DiscreteNode)
            result.add(n);
        }    
   
      }
      else if ( (colName.startsWith("U(") || colName.startsWith("F(") ) && colName.endsWith(")"))
      {
        Node n = d.getNodeByName(colName.substring(2, colName.length() - 1));
        if (n != null && n instanceof UtilityNode)
          result.add(n);
        else if(n != null && n instanceof FunctionNode) 
          result.add(n);
        
      }
      else if ( ( colName.startsWith("mean(") || colName.startsWith("var(") ) && colName.endsWith(")"))
      {
        String prefix = colName.startsWith("mean") ? "mean(":"var(" ;
        int targetState = colName.startsWith("mean") ? 0:1;
        
        Node n = d.getNodeByName(colName.substring(prefix.length(), colName.length() - 1));
        if (n != null && n instanceof ContinuousChanceNode)
          result.add(n);
      }
    }
    return result;
  }

  
  
  
  /**
   * Computes which states to propagate.
   * 
   * @return Returns null if no state was detected.
   */
  private static int[] computeBatchStates(Node dn, DataSet dataset) throws ExceptionGarveren
  {
    if(dataset==null) return null;
    if(dn == null) return null;
    int[] result = null;

    if (dn instanceof DiscreteNode || dn instanceof ContinuousChanceNode)
    {
      // Continuous nodes use two pseudo-states: 0 for mean and 1 for variance.
      int numStates = 2;
      if (dn instanceof DiscreteNode)
        numStates = ((DiscreteNode) dn).getNumberOfStates();

      result = new int[numStates];
      int validCount = 0;
      for (int state = 0; state < numStates; state++)
      {
        if (DataMatrix.getColumnByName(dataset, getBatchColumnNameFor(dn, state)) >= 0)
          result[validCount++] = state;
      }
      // The result lists only states that have a column, in ascending order. For example, a
      // 3-state node with columns for states 0 and 2 gives {0, 2}. If no state has a column, the
      // result is null.
      if (validCount == 0)
        return null;
      else if (validCount == numStates)
        return result;
      else
      {
        int[] shrunkResult = new int[validCount];
        for (int i = 0; i < validCount; i++)
          shrunkResult[i] = result[i];
        return shrunkResult;
      }
    }
    return result;

  }

  
  /**
   * @param dataset
   * @param domain
   * @return classification information for each node with a classified column
   * @throws ExceptionGarveren
   */
  public static List<NodeInformation> getClassificationNodes(DataSet dataset, Domain domain)throws ExceptionGarveren
  {
    List<NodeInformation> retList = new ArrayList<NodeInformation>();
    List<String> classifyName = DataMatrix.getNodeNamesOfClassifiedColumns(dataset, domain);
    // getNodeNamesOfClassifiedColumns is expected never to return null.
    if(classifyName == null) assert(false) : "Dataset: "+dataset+", domain: "+domain+".";
    for (String string : classifyName)
    {
      retList.add(
        NodeClassificationInformation.createInstance(  domain.getNodeByName(string),dataset  )
      );
    }
    return retList;
  }
  
  
  /**
   * @return the names of the filtering nodes of predictions with time slice below 1.
   */
  public static Collection<String> getColumnNamesToFilter(NodePredictionInformationBuffer nodePredictions)
      throws ExceptionGarveren
  {
    HashSet<String> nodeNames = new HashSet<String>();
    for (NodeInformation tInfo : nodePredictions)
    {
      NodePredictionInformation curPreInfo = (NodePredictionInformation) tInfo;
      // Time slices below 1 are filtering columns, named after their filtering node.
      if (curPreInfo.timeSlice < 1)
      {
        nodeNames.add(curPreInfo.getFilteringNodeName());
      }
    }
    return nodeNames;
  }
  
  
  /**
   * Renames the given columns so they are ignored.
   * @return Map of "new" column names to the "old" column names
   */
  private static HashMap<String, String> maskFilteredColumns(Collection<String> columnNames,DataSet dataset) throws ExceptionGarveren
  {
    HashMap<String, String> newColToOldCol = new HashMap<String, String>();
    for (String oldCol : columnNames)
    {
      // The masked name is "$ignore$___[C]" + old name + "_". For example, "X" becomes
      // "$ignore$___[C]X_", and "[C]X" becomes "$ignore$___[C][C]X_". The map value keeps the
      // exact name that was renamed, so unmasking restores it unchanged.
      String filterHeader = "$ignore$___";
      
      int nodeColumn = DataMatrix.getColumnByName(dataset, oldCol);
            
      // A column that is not found under its plain name is looked up again with the "[C]"
      // classification prefix.
      if(nodeColumn < 0)
      {
    	  // the column may carry the classification prefix
    	 oldCol =  "[C]"+oldCol;
    	 
    	 nodeColumn = DataMatrix.getColumnByName(dataset, oldCol);
      }
        
      String newColString = filterHeader + "[C]"+ oldCol + "_";
      
      // Both the plain and the "[C]" lookup must find a column, or the rename below fails.
      assert nodeColumn >= 0 : "An illegal columnname has emerged in internal book keeping";
      try
      {   	
      dataset.setColumnName(nodeColumn, newColString);
      }
      catch (ExceptionGarveren eh)
      {
        // Both names are logged for diagnosis, and the exception is rethrown so the caller's
        // cleanup still runs.
        d.log("oldName: "+oldCol);
        d.log("setColumnName("+nodeColumn+", "+newColString+");");
        // columns renamed earlier in this call are renamed back
        unmaskFilteredColumns(newColToOldCol, dataset);
        throw eh;
      }
      newColToOldCol.put(newColString, oldCol);
    }
    return newColToOldCol;
  }

  
  
  
  /**
   * Renames the masked columns back to their old names.
   * @param newColNameToOldName Map whose keys are the masked names and values are the old names.
   */
  private static void unmaskFilteredColumns(HashMap<String, String> newColNameToOldName, DataSet dataset) throws ExceptionGarveren 
  {    
      for(String newColname : newColNameToOldName.keySet())
      {
    	String oldColName = newColNameToOldName.get(newColname);  
        // Each column is found by its masked name. That name must still exist when this runs, or
        // the lookup finds no column.
        dataset.setColumnName(DataMatrix.getColumnByName(dataset, newColname), oldColName);                  
      }   
  }
  
  

  /**
   * Asks if user wishes to go on propagating without resetting the time window.
   */
  private static int warnTimeWindowIsNotZero()
  {
    // Show confirm/deny dialog
    Object[] options =
    { "Yes, Continue!", "No, Stop!", "Reset and Continue!" };
    // The three options map to the return values YES_OPTION (continue), NO_OPTION (stop) and
    // CANCEL_OPTION (reset and continue). "Reset" is the default. Closing the dialog returns
    // CLOSED_OPTION, which callers treat like continuing without a reset.
    int choice = JOptionPane.showOptionDialog(null, 
        "Time window is not at state 0.\n" + 
        "Do you want to continue propagation from current state?", 
        "Propagation Warning",
        JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE, 
        null, options, options[2]);
    return choice;
  }
  
}
