package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NumberedDCNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * A dialog for describing the impact of decisions
 */

public class ConvolutionDialog extends GarverenAnalysisDialog
{

    /** The minimal dimesnion of the dialog. */
    Dimension minimum = new Dimension( 700, 300);

    /** The panel showing the total impact distribution.
    */

    JPanel totalImpactPanel;

    /**
         The IntervalDCNode containing the cost per number of occurances.
    */
    IntervalDCNode costNode;
    /**
         The TotalImpactDistribution of this dialog.
    */
    TotalImpactDistribution totalImpactDist;

    /**
         The NumberedDCNode containing the number of occurances per period.
    */
    NumberedDCNode freqNode;

    /**
         The NumberedDCNode containing the x-node of the selected impact node.
    */
    NumberedDCNode xNode = null;
    /**
         The BooleanDCNode containing the o-node of the selected impact node.
    */
    BooleanDCNode oNode = null;
    /**
         The IntervalDCNode containing the i-node of the selected impact node.
    */
    IntervalDCNode iNode = null;

    JButton ok;
    JButton cancel;
    JButton perform;
    JButton fit;
    JButton help;

    /**
      * The constructor.
      * @throws COM.garveren.HAPI.ExceptionGarveren if the total impact
      *         distribution cannot be created.
      * @param owner The owner
      * @param costNode The node that should be convoluted
      * @param freqNode The node that should be convoluted
      **/
    public ConvolutionDialog (GarverenNetworkFrame owner, IntervalDCNode costNode, NumberedDCNode freqNode )
                    throws ExceptionGarveren
    {
        // true makes the dialog modal.
        super (owner, GarverenGUIConstants.get("MENU_NETWORK_Convolution"), true );

        this.costNode = costNode;
        this.freqNode = freqNode;
        // Built before any UI. If it throws, the constructor fails before a window exists.
        this.totalImpactDist = new TotalImpactDistribution( this.costNode, this.freqNode );

        // If content creation fails, the error is shown and the dialog disposed, but pack still
        // runs afterwards.
        try
        {
            setContentPane (createContent());
        }
        catch (ExceptionGarveren exception)
        {
            exception.printStackTrace();
            new GarverenGUIError (exception.getMessage());
            dispose();
        }
        setResizable(true);
        pack();
    }

    /**{@inheritDoc}*/
    protected JPanel createContent()
        throws ExceptionGarveren
    {
        JPanel panel = new JPanel(new BorderLayout());

        // THREE distributions to be seen:

        JScrollPane panelCost = new JScrollPane( getCostPanel() );
        JScrollPane panelFreq = new JScrollPane( getFreqPanel() );
        totalImpactPanel = getTotalImpactPanel();
        JScrollPane panelTotalImpact = new JScrollPane( totalImpactPanel );

        panelFreq.setBorder( BorderFactory.createTitledBorder
                                (GarverenGUIConstants.get("CONVOLUTION_freq_dist")+
                                GarverenGUIUtils.getNodeTitle( this.freqNode )));
        panelCost.setBorder( BorderFactory.createTitledBorder
                                (GarverenGUIConstants.get("CONVOLUTION_cost_dist")+
                                GarverenGUIUtils.getNodeTitle( this.costNode )));
        panelTotalImpact.setBorder( BorderFactory.createTitledBorder
                                (GarverenGUIConstants.get("CONVOLUTION_total_impact_dist")));

        // Despite its name, this is a vertical split with cost above frequency. It forms the left
        // side of the outer pane.
        JSplitPane horizontalPane =
           new JSplitPane( JSplitPane.VERTICAL_SPLIT, panelCost, panelFreq );

        // Zero minimum sizes let both dividers move to either edge.
        Dimension minima = new Dimension( 0, 0 );
        panelCost.setMinimumSize( minima );
        panelFreq.setMinimumSize( minima );
        panelTotalImpact.setMinimumSize( minima );
        horizontalPane.setMinimumSize( minima );

        JSplitPane pane =
           new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, horizontalPane, panelTotalImpact );
        // Extra space is shared evenly. The divider starts at 350 pixels.
        pane.setResizeWeight( 0.5 );
        pane.setDividerLocation( 350 );
        horizontalPane.setResizeWeight( 0.5 );

        panel.add( pane );

        panel.add( getButtonPanel(), BorderLayout.SOUTH );

        pack();

        return panel;
    }

    /** @return A DistributionPanel containing the cost-node marginal.
      */
    private JPanel getCostPanel()
    {
      JPanel panel = new JPanel(new BorderLayout());
      return new DistributionPanel( this.costNode );
    }

    /** @return A DistributionPanel containing the freq-node marginal.
      */
    private JPanel getFreqPanel()
    {
      return new DistributionPanel( this.freqNode );
    }


    /** @return A DistributionPanel containing the i-node marginal.
      */
    private JPanel getIPanel()
    {
      return new DistributionPanel( iNode );
    }

    /** @return A DistributionPanel containing the x-node marginal.
      */
    private JPanel getXPanel()
    {
      return new DistributionPanel( xNode );
    }

    /** @return A DistributionPanel containing the o-node marginal.
      */
    private JPanel getOPanel()
    {
      return new DistributionPanel( oNode );
    }

    /** @return A panel containing the result of the impact-identification.
      */
    private JPanel getTotalImpactPanel()
    {
      // Starts empty and is filled by updateTotalImpactPanel.
      JPanel panel = new JPanel(new VerticalFlowLayout());
      panel.setSize( new Dimension( 350, 100 ) );
      panel.setBackground(Color.white);
      return panel;
    }

    /**
     * Returns the perform button, which is never used in this dialog.
     */
    protected JButton getPerformButton ()
    {
        // Returns null. The dialog builds its own perform button in getButtonPanel.
        return null;
    }

    /** Returns the panel with the buttons of the dialog.
      */
    protected JPanel getButtonPanel()
    {
        JPanel outerpanel        = new JPanel(new GridLayout(1,2));
        JPanel leftinnerpanel    = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel rightinnerpanel   = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        ok = new JButton( GarverenGUIConstants.get("OK_button") );
        ok.addActionListener ( new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    try
                    {
                        // OK releases the distribution before closing. If delete throws, the
                        // dialog stays open.
                        totalImpactDist.delete();
                        dispose();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        new GarverenGUIError (e.getMessage());
                    }
		}
            }
        );

        perform = new JButton( GarverenGUIConstants.get("CONVOLUTION_convolute") );
        perform.addActionListener ( new ActionListener()
            {
                    public void actionPerformed(ActionEvent event)
                    {
                        try
                        {
                          // false is passed on as the others argument of calculate.
                          updateTotalImpactPanel( false );
                        }
			catch (Exception e)
                        {
                            e.printStackTrace();
                            new GarverenGUIError (e.getMessage());
                        }
		   }
            }
        );

        cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new ActionListener ()
            {
                 public void actionPerformed(ActionEvent event)
                 {
                      try {
                           // Cancel closes the dialog even if releasing the distribution fails.
                           totalImpactDist.delete();
                      }
                      catch (Exception e)
                      {
                           new GarverenGUIError (e.getMessage());
                      }
                      dispose();
                 }
            }
        );

        rightinnerpanel.add(ok);
        rightinnerpanel.add(perform);
        rightinnerpanel.add(cancel);

        help = new JButton (GarverenGUIConstants.get ("help_button"));
        help.addActionListener (new GarverenAnalysisDialog.HelpListener(
                                GarverenGUIConstants.get ("CONVOLUTION_HELP_PAGE")));

        leftinnerpanel.add(help);

        outerpanel.add(leftinnerpanel);
        outerpanel.add(rightinnerpanel);

        return outerpanel;
    }

    private void updateTotalImpactPanel( boolean others )
        throws ExceptionGarveren
    {
      // The previous result is cleared first, so a failed calculation leaves the panel empty
      // rather than stale.
      totalImpactPanel.removeAll();
      totalImpactPanel.revalidate();
      totalImpactPanel.repaint();
      try
      {
      	  totalImpactDist.calculate( others );
          DistributionPanel panel = new DistributionPanel( totalImpactDist.getNode(),
					                                       totalImpactDist.getValues() );
          totalImpactPanel.add( panel );
      }
      catch( ExceptionGarveren exception )
      {
        // The message asks whether the nodes are well formed, after the library's own message.
        new GarverenGUIError( exception.getMessage() + '\n' +
                            GarverenGUIConstants.get("Are_the_nodes_well_formed")+"?" );
      }
      // Revalidated after adding, so the layout takes in the new panel.
      totalImpactPanel.revalidate();
      totalImpactPanel.repaint();
    }
}
