/*
 * Implements the Network menu actions of the GUI. Each nested action reads the selected project
 * frame and works with its network panel, belief-bar panel or domain. It then changes the domain
 * (minimize, recompile, switch between edit and run mode), opens a dialog built from the selected
 * nodes (convolution, PMI, XOI model, joint and value-of-information analysis), or writes the
 * domain's elimination order to a file. Node-based actions read p.selectedNodes by first, second
 * or last entry, and some map each network node to its domain counterpart through
 * BeliefBarPanel.getDomainNodeFor before casting it. Most actions end by passing a result text to
 * resultDescToStatusBar, and exceptions raised inside their try blocks are shown through
 * GarverenGUIError.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIllegalBinding;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

/**
 * Holds the Network menu actions as static nested GarverenAction classes. Each takes its label and
 * long description from GarverenGUIConstants keys and reports failures through GarverenGUIError instead
 * of rethrowing.
 */
public class GarverenGUIEventHandler
{
    protected GarverenGUIFrame guiFrame;

////////////////////////////////////////////////////////////////////////////////
//                          Network menu actions
////////////////////////////////////////////////////////////////////////////////

    static class MENU_NETWORK_MinimizeAction extends GarverenAction
    {
        /**
         * The label and long description come from GarverenGUIConstants keys, and the icon is
         * loaded from the system class path; the other constructors follow the same pattern with
         * their own keys and icons.
         */
        public MENU_NETWORK_MinimizeAction()
        {
            super(GarverenGUIConstants.get("MENU_NETWORK_Minimize"),
                  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Minimize_LONG_DESC"));
        }

        /**
         * Works on Garveren.mainFrame's selected project frame rather than on a stored frame. A
         * compiled domain is uncompiled first, so minimize is always called on an uncompiled
         * domain, and then the network panel is told to refresh from the minimized domain. No
         * status-bar text is written on success.
         */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                GarverenProjectFrame p = Garveren.mainFrame.getSelectedProjectFrame();

                Domain domain = p.getDomain();

                if (domain.isCompiled())
                    domain.uncompile();

                domain.minimize();

                p.getNetworkPanel().updateMinimizedDomain(domain);
            }
            catch(Exception ex)
            {
                new GarverenGUIError(ex.getMessage());
            }
        }

    }

    static class MENU_NETWORK_ConvolutionAction extends GarverenAction
    {
        /**
         * The nested classes are static, so each action keeps its own frame reference. The
         * Minimize and Save Elimination Order actions use Garveren.mainFrame instead.
         */
        GarverenGUIFrame guiFrame = null;

        public MENU_NETWORK_ConvolutionAction(GarverenGUIFrame guiFrame)
        {
            super(GarverenGUIConstants.get("MENU_NETWORK_Convolution"),
                  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Convolution_LONG_DESC"));
        }

        /**
         * Treats the first and last selected nodes as the pair. The instanceof tests look at the
         * network's API nodes, but the casts are applied to their domain counterparts from the
         * belief-bar panel, so each counterpart must have the matching type. Example: the
         * selection [numbered A, interval B] gives imp = the domain node of B and freq = the
         * domain node of A. When the first node fails a test, the last one is used without a
         * check, and a mismatched type ends in a ClassCastException that the catch block reports.
         */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                GarverenProjectFrame hpf = guiFrame.getSelectedProjectFrame();
                NetworkPanel p = hpf.getNetworkPanel();
                COM.garveren.HAPI.Node n1 = p.selectedNodes.getFirst().getAPINode();
                COM.garveren.HAPI.Node n2 = p.selectedNodes.getLast().getAPINode();
                BeliefBarPanel bbp = hpf.getBeliefBarPanel();
                IntervalDCNode imp = null;
                NumberedDCNode freq = null;

                if(n1 instanceof IntervalDCNode)
                {
                    imp = (IntervalDCNode)bbp.getDomainNodeFor(n1);
                }
                else
                {
                    imp = (IntervalDCNode)bbp.getDomainNodeFor(n2);
                }

                if(n1 instanceof NumberedDCNode)
                {
                    freq = (NumberedDCNode)bbp.getDomainNodeFor(n1);
                }
                else
                {
                    freq = (NumberedDCNode)bbp.getDomainNodeFor(n2);
                }

                ConvolutionDialog d = new ConvolutionDialog(hpf, imp, freq);
                GarverenGUIUtils.centerComponent(hpf, d);
                d.setVisible(true);

                // ARG0 is filled with the impact node's title and ARG1 with the frequency node's
                // title.
                resultDescToStatusBar(this, GarverenGUIConstants.get(
                    "str__impact_node_ARG0_and_frequency_node_ARG1",
                    new String[] {GarverenGUIUtils.getNodeTitle(imp),
                                  GarverenGUIUtils.getNodeTitle(freq)}));

            }
            catch(Exception ex)
            {
                new GarverenGUIError(ex.getMessage());
            }
        }
    }


    static class MENU_NETWORK_PMIAction extends GarverenAction
    {
        GarverenGUIFrame guiFrame = null;

        public MENU_NETWORK_PMIAction(GarverenGUIFrame guiFrame)
        {
            super(GarverenGUIConstants.get("MENU_NETWORK_PMI"),
                  new ImageIcon(ClassLoader.getSystemResource("icons/cdvt.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_PMI_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                GarverenProjectFrame hpf = guiFrame.getSelectedProjectFrame();
                NetworkPanel p = hpf.getNetworkPanel();
                BeliefBarPanel bbp = hpf.getBeliefBarPanel();
                IntervalDCNode imp = null;
                COM.garveren.HAPI.ContinuousChanceNode expr = null;
                // onScreen is true outside edit mode. In that case the selected nodes are resolved
                // to domain nodes through getDomainNodeFor. In edit mode the selected API nodes
                // are cast directly.
                boolean onScreen = !p.isInEditMode();
                if (onScreen)
                {
                    // As in the convolution action, each role tests the first selected node and
                    // falls back to the last one without a check.
                    if(p.selectedNodes.getFirst().getAPINode() instanceof IntervalDCNode)
                    {
                        imp = (IntervalDCNode)bbp.getDomainNodeFor(p.selectedNodes.getFirst().getAPINode());
                    }
                    else
                    {
                        imp = (IntervalDCNode)bbp.getDomainNodeFor(p.selectedNodes.getLast().getAPINode());
                    }
                    if(p.selectedNodes.getFirst().getAPINode() instanceof COM.garveren.HAPI.ContinuousChanceNode)
                    {
                        expr = (COM.garveren.HAPI.ContinuousChanceNode)bbp.getDomainNodeFor(p.selectedNodes.getFirst().getAPINode());
                    }
                    else
                    {
                        expr = (COM.garveren.HAPI.ContinuousChanceNode)bbp.getDomainNodeFor(p.selectedNodes.getLast().getAPINode());
                    }
                }
                else
                {
                    if(p.selectedNodes.getFirst().getAPINode() instanceof IntervalDCNode)
                    {
                        imp = (IntervalDCNode)p.selectedNodes.getFirst().getAPINode();
                    }
                    else
                    {
                        imp = (IntervalDCNode)p.selectedNodes.getLast().getAPINode();
                    }
                    if(p.selectedNodes.getFirst().getAPINode() instanceof COM.garveren.HAPI.ContinuousChanceNode)
                    {
                        expr = (COM.garveren.HAPI.ContinuousChanceNode)p.selectedNodes.getFirst().getAPINode();
                    }
                    else
                    {
                        expr = (COM.garveren.HAPI.ContinuousChanceNode)p.selectedNodes.getLast().getAPINode();
                    }
                }

                // Run mode hands the two selected panel nodes to doPMI with true and writes no
                // status text. Edit mode calls addPMI, and its boolean result picks the success or
                // the failure message.
                if(onScreen)
                {
                    GarverenGUIUtils.doPMI(
                        hpf, p.selectedNodes.getFirst(), p.selectedNodes.getLast(), true);
                }
                else
                {
                    if(GarverenGUIUtils.addPMI(hpf,
                                            p.selectedNodes.getFirst(),
                                            p.selectedNodes.getLast()))
                    {
                        // ARG0 is the continuous expression node's title and ARG1 the interval
                        // node's title.
                        resultDescToStatusBar(this,
                            GarverenGUIConstants.get("str__transfer_posterior_for_ARG0_to_expression_for_ARG1",
                                                  new String[]{GarverenGUIUtils.getNodeTitle(expr),
                                                               GarverenGUIUtils.getNodeTitle(imp)}));
                    }
                    else
                    {
                        resultDescToStatusBar(this,
                            GarverenGUIConstants.get("str__unable_to_transfer_posterior_for_ARG0_to_expression_for_ARG1",
                                                  new String[]{GarverenGUIUtils.getNodeTitle(expr),
                                                               GarverenGUIUtils.getNodeTitle(imp)}));
                    }
                }

            }
            catch(Exception ex)
            {
                // The stack trace goes to standard error, and the error dialog receives only the
                // message.
                ex.printStackTrace();
                new GarverenGUIError(ex.getMessage());
            }
        }
    }

    static class MENU_NETWORK_XOIModelAction extends GarverenAction
    {
        GarverenGUIFrame guiFrame = null;

        public MENU_NETWORK_XOIModelAction(GarverenGUIFrame guiFrame)
        {
            super(GarverenGUIConstants.get("MENU_NETWORK_XOIModel"),
                  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_XOIModel_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                GarverenProjectFrame hpf = guiFrame.getSelectedProjectFrame();
                NetworkPanel p = hpf.getNetworkPanel();
                // Reads three entries: the first, index 1 and the last. The selection therefore
                // needs at least two nodes, and with exactly two, n2 and n3 are the same node.
                COM.garveren.HAPI.Node n1 = p.selectedNodes.getFirst().getAPINode();
                COM.garveren.HAPI.Node n2 = p.selectedNodes.get(1).getAPINode();
                COM.garveren.HAPI.Node n3 = p.selectedNodes.getLast().getAPINode();
                BeliefBarPanel bbp = hpf.getBeliefBarPanel();
                COM.garveren.HAPI.DiscreteChanceNode dur = null;
                BooleanDCNode et = null;
                IntervalDCNode o = null;

                // Each role is assigned by scanning n1, n2 and n3 in that order, so when two nodes
                // share a type the later one wins.
                if(n1 instanceof BooleanDCNode)
                {
                    et = (BooleanDCNode)bbp.getDomainNodeFor(n1);
                }
                if(n2 instanceof BooleanDCNode)
                {
                    et = (BooleanDCNode)bbp.getDomainNodeFor(n2);
                }
                if(n3 instanceof BooleanDCNode)
                {
                    et = (BooleanDCNode)bbp.getDomainNodeFor(n3);
                }
                if(n1 instanceof NumberedDCNode)
                {
                    dur = (NumberedDCNode)bbp.getDomainNodeFor(n1);
                }
                if(n2 instanceof NumberedDCNode)
                {
                    dur = (NumberedDCNode)bbp.getDomainNodeFor(n2);
                }
                if(n3 instanceof NumberedDCNode)
                {
                    dur = (NumberedDCNode)bbp.getDomainNodeFor(n3);
                }
                if(n1 instanceof IntervalDCNode)
                {
                    o = (IntervalDCNode)bbp.getDomainNodeFor(n1);
                }
                if(n2 instanceof IntervalDCNode)
                {
                    o = (IntervalDCNode)bbp.getDomainNodeFor(n2);
                }
                if(n3 instanceof IntervalDCNode)
                {
                    o = (IntervalDCNode)bbp.getDomainNodeFor(n3);
                }
                // Without a numbered node, dur falls back to an interval node that is not o,
                // compared by reference, and the earliest such node is taken. Example: [boolean X,
                // interval Y, interval Z] gives et = X and o = Z (the last interval node). n1 is
                // not an interval node, and Y differs from o, so dur = Y.
                if(dur == null && o != bbp.getDomainNodeFor(n1) && n1 instanceof IntervalDCNode)
                {
                    dur = (IntervalDCNode)bbp.getDomainNodeFor(n1);
                }
                if(dur == null && o != bbp.getDomainNodeFor(n2) && n2 instanceof IntervalDCNode)
                {
                    dur = (IntervalDCNode)bbp.getDomainNodeFor(n2);
                }
                if(dur == null && o != bbp.getDomainNodeFor(n3) && n3 instanceof IntervalDCNode)
                {
                    dur = (IntervalDCNode)bbp.getDomainNodeFor(n3);
                }
                XOIModelDialog d = null;

                // The dialog constructor is chosen by dur's runtime type, numbered or interval.
                if(dur instanceof NumberedDCNode)
                {
                    d = new XOIModelDialog(hpf, (NumberedDCNode)dur, et, o);
                }
                if(dur instanceof IntervalDCNode)
                {
                    d = new XOIModelDialog(hpf, (IntervalDCNode)dur, et, o);
                }
                d.pack();
                GarverenGUIUtils.centerComponent(hpf, d);
                d.setVisible(true);

                // ARG0 is the impact node o and ARG1 the exposure node dur.
                resultDescToStatusBar(this, GarverenGUIConstants.get("str__impact_node_ARG0_and_exposure_node_ARG1",
                                                                  new String[] {GarverenGUIUtils.getNodeTitle(o),
                                                                                GarverenGUIUtils.getNodeTitle(dur)}));

            }
            catch(Exception ex)
            {
                new GarverenGUIError(ex.getMessage());
            }
        }
    }

    static class MENU_NETWORK_EditAction extends GarverenAction
    {
        GarverenGUIFrame guiFrame = null;

        public MENU_NETWORK_EditAction(GarverenGUIFrame guiFrame)
        {
            super(GarverenGUIConstants.get("MENU_NETWORK_Edit"),
                  new ImageIcon(ClassLoader.getSystemResource("icons/edit.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Edit_LONG_DESC"));
        }

        /**
         * Uses the desktop's selected internal frame, cast to a project frame. Every node is
         * deselected before the switch. The edit toolbar is installed and the frame repainted
         * before the panel is flagged as being in edit mode. The status bar is written even if
         * that switch threw, because the call sits after the catch.
         */
        public void actionPerformed(ActionEvent e)
        {
            GarverenProjectFrame f =
                (GarverenProjectFrame)guiFrame.desktop.getSelectedFrame();
            NetworkPanel p = f.getNetworkPanel();

            p.deselectAllNodes();

            try
            {
                f.setEditToolBar();
                f.repaint();
                p.isInEditMode(true);
            }
            catch (Exception ex)
            {
                new GarverenGUIError(ex);
            }

            resultDescToStatusBar(this);
        }
    }

    static class MENU_NETWORK_RecompileAction extends GarverenAction
    {
        GarverenGUIFrame guiFrame = null;

        public MENU_NETWORK_RecompileAction(GarverenGUIFrame guiFrame)
        {
            super(GarverenGUIConstants.get("MENU_NETWORK_Recompile"),
                  new ImageIcon(ClassLoader.getSystemResource("icons/run.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Recompile_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                GarverenProjectFrame f =
                    (GarverenProjectFrame)guiFrame.desktop.getSelectedFrame();
                NetworkPanel p = f.getNetworkPanel();

                // When cancelBecauseOfPrint returns true nothing is recompiled, but the status bar
                // is still written below.
                if(!f.cancelBecauseOfPrint())
                {
                    // Monitors are disabled and traversal-frame listeners are told the domain is
                    // uncompiled before recompileDomain(true). The junction forest, when present,
                    // is reloaded and the monitor nodes are rebuilt only after the new
                    // compilation.
                    p.disableMonitors();

                    f.fireTraversalFrameOwnerUncompiled();
                    f.getBeliefBarPanel().recompileDomain(true);

                    if(f.getJunctionForest() != null)
                    {
                        f.getJunctionForest().reload();
                    }

                   p.updateMonitorNodes();
                   f.fireModeChanged(2);
               }

               resultDescToStatusBar(this);
           }
           catch (ExceptionObjectNotAlive ex)
           {
               // The ExceptionObjectNotAlive handler and the general handler pass the exception
               // itself to GarverenGUIError, while the ExceptionGarveren handler passes only its
               // message.
               new GarverenGUIError(ex);
           }
           catch (ExceptionGarveren ex)
           {
               new GarverenGUIError(ex.getMessage());
           }
           catch (Exception ex)
           {
               new GarverenGUIError(ex);
           }
       }
    }

    static class MENU_NETWORK_Run_modeAction extends GarverenAction
    {
        GarverenGUIFrame guiFrame = null;

        public MENU_NETWORK_Run_modeAction(GarverenGUIFrame guiFrame)
        {
            super(GarverenGUIConstants.get("MENU_NETWORK_Run_mode"),
                  new ImageIcon(ClassLoader.getSystemResource("icons/run.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Run_mode_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e)
        {
            GarverenProjectFrame f =
                (GarverenProjectFrame)guiFrame.desktop.getSelectedFrame();
            NetworkPanel p = f.getNetworkPanel();

            // The node locator is hidden during the switch and shown again afterwards, whichever
            // path ran.
            f.showNodeLocator(false);

        // Leaving edit mode can fail in several ways, and every handler below reports the problem
        // and puts the panel back into edit mode. The ExceptionInvalidExpression and
        // ExceptionIllegalBinding handlers come before the general ExceptionGarveren handler, so each
        // gets its own message, and illegal bindings also get their report.
        try
        {
          // Both branches install the run toolbar and then clear edit mode. initialize is called
          // on beliefBars only when that field was null before the switch, and only after the
          // panel has left edit mode.
          if(f.beliefBars == null)
          {

                f.setRunToolBar();

                p.isInEditMode(false);
                f.beliefBars.initialize();
          }
      else
      {

                f.setRunToolBar();

                p.isInEditMode(false);
            }
        }
        catch (ExceptionInvalidExpression ex)
        {
          new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
          try
          {
            f.setEditToolBar();
            p.isInEditMode(true);
          }
          catch (Exception exc)
          {
            new GarverenGUIError(exc);
          }
        }
        catch (ExceptionIllegalBinding ex)
        {
          new GarverenGUIError(ex.getMessage());
          try
          {
                        GarverenGUIUtils.reportIllegalBindings(p);
            f.setEditToolBar();
            p.isInEditMode(true);
          }
          catch (Exception exc)
          {
            new GarverenGUIError(exc);
          }
        }
        catch (ExceptionGarveren ex)
        {
          new GarverenGUIError(ex.getMessage());
          try
          {
            f.setEditToolBar();
            p.isInEditMode(true);
          }
          catch (Exception exc)
          {
            new GarverenGUIError(exc);
          }
        }
        catch (OutOfMemoryError ex)
        {
          // A garbage collection is requested before the message dialog is built, here and in the
          // aborted-compilation handler.
          Runtime.getRuntime().gc();
          new GarverenGUIError(GarverenGUIConstants.get("ERROR_Out_of_memory"));
          try
          {
            f.setEditToolBar();
            p.isInEditMode(true);
          }
          catch (Exception exc)
          {
            new GarverenGUIError(exc);
          }
        }
        catch (CompilationAbortedException ex)
        {
          Runtime.getRuntime().gc();
          new GarverenGUIError(ex.getMessage());
          try
          {
            f.setEditToolBar();
            p.isInEditMode(true);
          }
          catch (Exception exc)
          {
            new GarverenGUIError(exc);
          }
        }
        catch (Exception ex)
        {
          new GarverenGUIError(ex);
          try
          {
            f.setEditToolBar();
            p.isInEditMode(true);
          }
          catch (Exception exc)
          {
            new GarverenGUIError(exc);
          }
        }

            f.showNodeLocator(true);

            // The status bar is written only when the panel is no longer in edit mode. Each
            // handler above puts the panel back into edit mode, so a failed switch normally skips
            // this message.
            if(!p.isInEditMode())
            {
                resultDescToStatusBar(this);
            }

            f.repaint();
        }
    }

    static class MENU_NETWORK_Save_Elimination_OrderAction
        extends GarverenAction
    {
        public MENU_NETWORK_Save_Elimination_OrderAction()
        {
            super(GarverenGUIConstants.get("MENU_NETWORK_Save_Elimination_Order"),
                  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Save_Elimination_Order_LONG_DESC"));
        }

        /**
         * The file chooser starts from the most recent case file. Cancelling the dialog writes
         * nothing and leaves the status bar untouched.
         */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                GarverenFileLoader f = new GarverenFileLoader(13,
                                                        Garveren.mainFrame.getMostRecentCaseFile(),
                                                        5);

                if(f.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION)
                {
                    File file = f.getSelectedFile();
                    // The order is read from the belief-bar panel's domain of Garveren.mainFrame's
                    // selected project frame.
                    NodeList nl = Garveren.mainFrame.getSelectedProjectFrame().getBeliefBarPanel().getDomain().getEliminationOrder();
                    Iterator i = nl.iterator();
                    FileWriter w = new FileWriter(file.getAbsolutePath());

                    // Writes all node names on one line, each followed by a single space: nodes A,
                    // B and C give "A B C " with no newline.
                    while(i.hasNext())
                        w.write(((COM.garveren.HAPI.Node)i.next()).getName()+ " ");

                    w.flush();
                    w.close();
                    // The status suffix is ": " followed by the absolute path of the written file.
                    resultDescToStatusBar(this,
                                          ": " + file.getAbsolutePath());
                }
            }
            catch(Exception ex)
            {
                new GarverenGUIError(ex.getMessage());
            }

        }
    }

    static class MENU_NETWORK_Joint_AnalysisAction extends GarverenAction
    {
        GarverenGUIFrame guiFrame = null;

        public MENU_NETWORK_Joint_AnalysisAction(GarverenGUIFrame guiFrame)
        {
            super(GarverenGUIConstants.get("MENU_NETWORK_Joint_Analysis"),
                  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Joint_Analysis_LONG_DESC"));
        }

        /**
         * Opens a JointDialog for the selected project frame as a GarverenAnalysisDialog. The
         * dialog is packed and centered over the frame before it is shown. The status text appends
         * the Joint_done string after a space.
         */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                GarverenProjectFrame f =
                    (GarverenProjectFrame)guiFrame.getSelectedProjectFrame();
                BeliefBarPanel bbp = f.getBeliefBarPanel();
                bbp.getSelectedNode();

                GarverenAnalysisDialog d = new JointDialog(f);
                d.pack();
                GarverenGUIUtils.centerComponent(f, d);
                d.setVisible(true);

                resultDescToStatusBar(this,
                                      " " + GarverenGUIConstants.get("Joint_done"));

            }
            catch(Exception ex)
            {
                new GarverenGUIError(ex);
            }
        }
    }

    static class MENU_NETWORK_Value_of_Information_AnalysisAction extends GarverenAction
    {
        GarverenGUIFrame guiFrame = null;

        public MENU_NETWORK_Value_of_Information_AnalysisAction(GarverenGUIFrame guiFrame)
        {
            super(GarverenGUIConstants.get("MENU_NETWORK_Value_of_Information_Analysis"),
                  new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Value_of_Information_Analysis_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                GarverenProjectFrame f =
                    (GarverenProjectFrame)guiFrame.getSelectedProjectFrame();
                BeliefBarPanel bbp = f.getBeliefBarPanel();
                // With no node selected in the belief-bar panel, nothing happens, not even a
                // status message.
                COM.garveren.HAPI.Node n = bbp.getSelectedNode();

                if (n != null)
                {
                    GarverenAnalysisDialog d = null;

                    // A discrete chance node gets VOIDialog and a discrete decision node gets
                    // VOIDecisionDialog. The second test runs after the first, so a node matching
                    // both would get the decision dialog.
                    if(n instanceof COM.garveren.HAPI.DiscreteChanceNode)
                    {
                        d = new VOIDialog(f, (COM.garveren.HAPI.DiscreteChanceNode)n);
                    }
                    if(n instanceof COM.garveren.HAPI.DiscreteDecisionNode)
                    {
                        d = new VOIDecisionDialog(f, (COM.garveren.HAPI.DiscreteDecisionNode)n);
                    }

                    d.pack();
                    GarverenGUIUtils.centerComponent(f, d);
                    d.setVisible(true);

                    // The status suffix is ": " followed by the selected node's title.
                    resultDescToStatusBar(this,
                                          ": " + GarverenGUIUtils.getNodeTitle(n));
                }
            }
            catch(Exception ex)
            {
                new GarverenGUIError(ex);
            }
        }
    }
}
