/*
 * Lets the user pick two discrete nodes, X and Y, of the network frame's compiled domain and plots
 * a table relating them as an interval chart. The constructor first validates the domain with
 * domainOK, which also stores it in the domain field, and only then builds the layout in
 * createContent. The Calculate listener reads both selections and the chosen radio button, and
 * gets either a link-strength table, a joint marginal, or counts of simulated cases. It passes
 * that table to updateResults, which fills an X-by-Y array and replaces the chart in plotArea. The
 * normalize checkbox and the zoom buttons act on that same chart field.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for analysing the correlation between two discrete nodes X and Y
 * of a compiled domain, showing the result as an interval chart.
 */
public class CorrelationDialog extends GarverenAnalysisDialog 
{
    private GarverenGUIFrame guiFrame;
    private GarverenNetworkFrame projectFrame;
    private Domain domain;
    /**
     * Holds this dialog so that the anonymous listeners can call validate and repaint on it after
     * they change plotArea.
     */
    private JDialog dialogWindow;
    /**
     * Lists discrete chance and decision nodes as NodeWrapper items; no item is selected at start,
     * and the X and Y listeners keep the two boxes from holding the same node.
     */
    private JComboBox X;
    private JComboBox Y;
    /**
     * When false, updateResults forces the chart maximum to 1.0; the checkbox flips this flag and
     * clears the current chart.
     */
    private boolean normalizeChart = false;
    private JPanel plotArea;
    private JRadioButton conditional;
    private JRadioButton likelihood;
    private JRadioButton joint;
    private JSpinner numSamples;
    private JLabel samplesLabel;
    /**
     * Starting value of the sample spinner; a new X/Y pair replaces it with states(X) * states(Y)
     * * 10.
     */
    private final int NUM_SAMPLES_INITIAL = 25;
    private JCheckBox checkNormalizeChart = null;
    private JButton zoomIn;
    private JButton zoomOut;
    /**
     * Stays null until Calculate draws a result, and is set back to null when the normalize
     * checkbox is toggled; the zoom buttons do nothing while it is null.
     */
    private IntervalChart plotChart = null;

    /**
     * Constructor
     * @param projectFrame
     * GarverenNetworkFrame
     */
    public CorrelationDialog(GarverenNetworkFrame projectFrame, GarverenGUIFrame guiFrame)
    {
        super(projectFrame, GarverenGUIConstants.get("Correlation_Analysis"), true);
        this.dialogWindow = this;
        this.helpPage = "pages/Manual/MethodsOfAnalysis/CorrelationAnalysisDialog.html";
        this.projectFrame = projectFrame;
        this.guiFrame = guiFrame;

        // check domain status
        if(!domainOK())
        {
            return;
        }

        // createContent reads the domain field to fill the X and Y boxes, so it must run only
        // after domainOK has stored that field.
        setContentPane(createContent());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The listener's handlers are all empty, so closing relies on the DISPOSE_ON_CLOSE
        // operation set just above.
        this.addWindowListener(new CloseListener(domain, projectFrame.networkPanel));

        this.setResizable(true);
    }
    
    /**
     * Returns true only when the frame is in run mode, its belief bar panel has a domain, and that
     * domain is compiled, not compressed, and holds at least one discrete chance or decision node.
     * Every false result first shows a message or a GarverenGUIError.
     */
    private boolean domainOK() 
    {
        try 
        {
            if (projectFrame.runMode == false
                    || projectFrame.getBeliefBarPanel().getDomain() == null
                    || projectFrame.getBeliefBarPanel().getDomain().isCompiled() == false) 
            {
                // display error message to the user
                JOptionPane.showMessageDialog(projectFrame, GarverenGUIConstants
                        .get("AW_Dialog_domain_error"));
                return false;
            } 
            else 
            {
                // The field is set before the compressed check, so a compressed domain is still
                // stored even though false is returned.
                this.domain = projectFrame.getBeliefBarPanel().getDomain();
                if (projectFrame.getBeliefBarPanel().getDomain().isCompressed()) 
                {
                    JOptionPane.showMessageDialog(projectFrame, GarverenGUIConstants
                            .get("AW_Dialog_domain_compressed_error"));
                    return false;
                } 
                else 
                {
                    NodeList nodes = domain.getNodes();
                    boolean found = false;
                    // Stops at the first discrete chance or decision node, since a single such
                    // node is enough for the combo boxes to have something to list.
                    for (Node node : nodes) {
                        if (node instanceof DiscreteChanceNode
                                || node instanceof DiscreteDecisionNode) 
                        {
                            found = true;
                            break;
                        }
                    }
                    if (found) 
                    {
                        // the domain is OK
                        return true;
                    } 
                    else 
                    {
                        // display error message to the user
                        JOptionPane.showMessageDialog(projectFrame, GarverenGUIConstants
                                .get("AW_Dialog_domain_no_dc_nodes"));
                        return false;
                    }
                }
            }
        } 
        catch (ExceptionGarveren e) 
        {
            new GarverenGUIError(e);
            return false;
        }
    }

    /**
     * Builds the Calculate button, whose listener computes the chosen measure for the selected X
     * and Y and draws the result. It does nothing when either box has no selection.
     */
    protected JButton getPerformButton()
    {
        JButton pushButton = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));
        pushButton.addActionListener(new ActionListener()
        {
            
            public void actionPerformed(ActionEvent e)
            {
            	
            	// get selected nodes
            	NodeWrapper xNode = (NodeWrapper)X.getSelectedItem();
            	NodeWrapper yNode = (NodeWrapper)Y.getSelectedItem();
            	
            	if( xNode != null && yNode != null ){
            		
            		DiscreteNode x = (DiscreteNode)xNode.node;
            		DiscreteNode y = (DiscreteNode)yNode.node;

            		try {
            			
            			// The joint and likelihood branches take their marginal from X's home
            			// domain rather than from the domain field.
            			Domain d = (Domain) x.getHome();
            			
            			NodeList nl = new NodeList();
            			nl.add(x);
            			nl.add(y);

            			if( conditional.isSelected() == true ) {
            				
            				// link strength of X given Y
            				Table linkStrength = x.getLinkStrength(y); 
            				updateResults(x,y,linkStrength);
            				linkStrength.delete();

            			} else if( joint.isSelected() == true ) {
            				
            				// joint marginal of X and Y
            				Table jointProb = d.getMarginal(nl);
            				updateResults(x,y,jointProb);
            				jointProb.delete();
            				
            			} else if( likelihood.isSelected() == true ){
            				
            				// likelihood CHI squared
            				int numCases = getNumberOfSamples();

            				// Builds a separate two-node domain in which sampleX is the parent of
            				// sampleY, with state counts matching X and Y, so cases can be
            				// simulated without touching the user's domain.
            				Domain d2 = new Domain();
            				LabelledDCNode sampleX = new LabelledDCNode(d2);
            				LabelledDCNode sampleY = new LabelledDCNode(d2);
            				
            				sampleX.setNumberOfStates(x.getNumberOfStates());
            				sampleY.setNumberOfStates(y.getNumberOfStates());
            				
            				Table lk = y.getLinkStrength(x);
            				
            				sampleY.addParent(sampleX);
            				
            				Table t1 = sampleX.getTable();
            				for( int i =0; i < sampleX.getNumberOfStates(); i++ ){
            					// The prior of sampleX is X's current belief, so evidence in the
            					// main domain shapes the samples.
            					t1.setDataItem(i, x.getBelief(i));
            				}
            				
				            Table t2 = sampleY.getTable();
				            
				            // Copies Y's link-strength table given X into sampleY's table entry by
				            // entry, so both tables must share their size and order. For example,
				            // with X of 2 states and Y of 3 states, six entries are copied.
				            for( int i =0; i < t2.getSize(); i++ ){
				            	t2.setDataItem(i, lk.getDataItem(i));
				            }
				            lk.delete();
				            
				            // Seeds with the clock so each Calculate draws a different set of
				            // cases; the cast keeps only the low 32 bits of the millisecond count.
				            d2.seedRandom((int)System.currentTimeMillis());
				            d2.setNumberOfCases(numCases);
				            // Cases are drawn from the compiled domain.
				            d2.compile();
				            
				            // Case c stores the states sampled by the c-th simulate call, so
				            // numCases cases fill indices 0 to numCases-1 in order.
				            for( int c=0; c < numCases; c++ ){
				            	d2.simulate();
				            	
					            sampleX.setCaseState(c, sampleX.getSampledState());
				            	sampleY.setCaseState(c, sampleY.getSampledState());
				            }
				            
				            // The arc is removed before learnStructure so that learning starts
				            // from two unconnected nodes.
				            sampleY.removeParent(sampleX);
				            
				            d2.learnStructure();
				            
				            // Removes whichever arc learning added, in either direction, so both
				            // nodes end up without parents before the cases are counted.
				            if( sampleY.getParents().size() > 0 )
						    	sampleY.removeParent(sampleX);
						    else if( sampleX.getParents().size() > 0 )
						    	sampleX.removeParent(sampleY);
							
						    NodeList cases = new NodeList();
						    cases.add(sampleX); cases.add(sampleY);
				            
						    // The counts of the simulated cases for each pair of sampleX and
						    // sampleY states form the table that is charted.
						    Table jointProb = d2.countCases(cases);
						    
				            NodeList nl2 = new NodeList();
				            nl2.add(x);
				            nl2.add(y);
				            
            				// A marginal over the real X and Y serves as a container carrying
            				// their labels to updateResults; its entries are overwritten index by
            				// index with the counts, which relies on both tables having the same
            				// order.
            				Table jointProb2 = d.getMarginal(nl2);
				            for( int i=0; i< jointProb2.getSize(); i++ ){				            	
				            	jointProb2.setDataItem(i, jointProb.getDataItem(i));
				            }
				            
            				
				            updateResults(x,y,jointProb2);
            				jointProb2.delete();
            				d2.delete();
            			}
            			
            		} catch (ExceptionUsage eu) {
            			// Usage errors get a generic correlation message; any other Garveren error
            			// shows its own text.
            			new GarverenGUIError(GarverenGUIConstants.get("str_Correlation_Error"));
            		
            		} catch (ExceptionGarveren he) {
            			new GarverenGUIError(he.getMessage());
            			
            		}
            		
        		}
            	
            }

			// Reorders t to X then Y, walks every configuration, and stores each entry at v[state
			// of X][state of Y]. For a 2-by-3 table, six entries fill v[0..1][0..2]. It then swaps
			// the chart in plotArea for a new IntervalChart built with y before x.
			private void updateResults(DiscreteNode x, DiscreteNode y,
					Table t) throws ExceptionGarveren {
				
				float[][] v = new float[x.getNumberOfStates()][y.getNumberOfStates()];
				
				NodeList nl = new NodeList();
				nl.add(x);
				nl.add(y);
				// Without this reorder, coff[0] could hold Y's state and the array indices would
				// be swapped or out of range.
				t.reorderNodes(nl);
				
				// Sized from the two-node list, so each getConfiguration call fills one state
				// index per node in X, Y order.
				int[] coff = new int[nl.size()];

				for( long i=0; i < t.getSize(); i++ ){
					t.getConfiguration(coff, i);
					
					v[coff[0]][coff[1]] = (float)t.getDataItem(i);
				}

				plotArea.removeAll();
				plotChart = new IntervalChart(y, x, v);
				// Caps the chart scale at 1.0 only when normalizing is off; otherwise no forced
				// maximum is set.
				if (normalizeChart == false) {
				    plotChart.setForcedMaxValue(1.0f);
				}
				plotArea.add(plotChart);
				dialogWindow.validate();
				dialogWindow.repaint();
			}
        	
        	
        });
        return pushButton;
    }
    
    /**
     * The cast relies on the spinner's SpinnerNumberModel, whose values are Integers.
     */
    private int getNumberOfSamples(){
    	return ((Integer)numSamples.getValue()).intValue();
    }

    /**
     * Builds the node selectors, the normalize and zoom controls, the measure radio buttons with
     * the sample spinner, and the results area. It returns the top-level panel that the
     * constructor installs as the content pane.
     */
    protected JPanel createContent()
    {
    	maxTitleLength = 350;
    	
        JPanel panelContent = new JPanel(new BorderLayout());
        
        JPanel left1 = new JPanel(new GridBagLayout());
        
        // Each box gets its own model from the same domain, so selecting in one does not change
        // the other.
        X = new JComboBox(NodeListModel.getDecisionAndChance(domain,null));
        X.setAlignmentX(JComboBox.RIGHT_ALIGNMENT);
        X.setBackground(Color.WHITE);
        X.setPreferredSize(new Dimension(250, X.getPreferredSize().height));
        X.setSelectedIndex(-1);
        
        Y = new JComboBox(NodeListModel.getDecisionAndChance(domain,null));
        Y.setAlignmentX(JComboBox.RIGHT_ALIGNMENT);
        Y.setBackground(Color.WHITE);
        Y.setPreferredSize(new Dimension(250, Y.getPreferredSize().height));
        Y.setSelectedIndex(-1);
        
        X.addItemListener(new ItemListener(){

			// If the new X equals the current Y, the selection in X is cleared. When Y is set, the
			// sample count is reset to states(X) * states(Y) * 10; for example, 3 and 4 states
			// give 120. Calculate is enabled only while both boxes have a selection.
			public void itemStateChanged(ItemEvent e) {
				
            	NodeWrapper xNode = (NodeWrapper)X.getSelectedItem();
            	
            	if( xNode != null  ){
            		try {
            			DiscreteNode x = (DiscreteNode)xNode.node;
		            	
		            	if( (NodeWrapper)Y.getSelectedItem() != null && 
		            		x == ((NodeWrapper)Y.getSelectedItem()).node )
		            		X.setSelectedIndex(-1);
		            	
		            	if( (NodeWrapper)Y.getSelectedItem() != null ){
		            		DiscreteNode y = (DiscreteNode)((NodeWrapper)Y.getSelectedItem()).node;
		            		numSamples.setValue(x.getNumberOfStates() * y.getNumberOfStates() * 10);
		            	}
		            	
            		} catch( Exception ex ){
            			new GarverenGUIError(ex.getMessage());
            			
            		}
            		
            	}

				if( ((NodeWrapper)Y.getSelectedItem()) != null &&
						((NodeWrapper)X.getSelectedItem()) != null ){
					
					perform.setEnabled(true);
					
				} else {

					perform.setEnabled(false);
				}
            	
			} 	
        });
        
        Y.addItemListener(new ItemListener(){

			// Mirrors the X listener: a Y that equals X is cleared, the sample count is recomputed
			// from both state counts, and Calculate is enabled only when both are selected.
			public void itemStateChanged(ItemEvent e) {
				
            	NodeWrapper yNode = (NodeWrapper)Y.getSelectedItem();
            	
            	if( yNode != null  ){
            		try {
            			DiscreteNode y = (DiscreteNode)yNode.node;
		            	
		            	if( (NodeWrapper)X.getSelectedItem() != null && 
		            		y == ((NodeWrapper)X.getSelectedItem()).node )
		            		Y.setSelectedIndex(-1);
		            	
		            	if( (NodeWrapper)X.getSelectedItem() != null ){
		            		DiscreteNode x = (DiscreteNode)((NodeWrapper)X.getSelectedItem()).node;
		            		numSamples.setValue(x.getNumberOfStates() * y.getNumberOfStates() * 10);
		            	}
		            	
            		} catch( Exception ex ){
            			new GarverenGUIError(ex.getMessage());
            			
            		}
            		
            	}

				if( ((NodeWrapper)Y.getSelectedItem()) != null &&
						((NodeWrapper)X.getSelectedItem()) != null ){
					
					perform.setEnabled(true);
					
				} else {

					perform.setEnabled(false);
				}
            	
			} 	
        });

        JLabel xLabel = new JLabel("X : ");
        JLabel yLabel = new JLabel("Y : ");
        
        GridBagConstraints cc = new GridBagConstraints();
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.weightx = 0.5;
        
        cc.gridx=0;
        cc.gridy=0;
        left1.add(xLabel,cc);
        cc.gridx=1;
        cc.gridy=0;
        left1.add(X,cc);
        cc.gridx=0;
        cc.gridy=1;
        left1.add(yLabel,cc);
        cc.gridx=1;
        cc.gridy=1;
        left1.add(Y,cc);
        
        checkNormalizeChart = new JCheckBox(
		        GarverenGUIConstants.get("str_normalize_chart"), false);
        // Flips the flag and empties the plot area instead of redrawing, so the new scaling
        // appears at the next Calculate.
        checkNormalizeChart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                normalizeChart = !normalizeChart;
                plotChart = null;
                plotArea.removeAll();
                dialogWindow.validate();
                dialogWindow.repaint();
            }
        });
        
        cc.gridx=2;
        cc.gridy=1;
        left1.add(checkNormalizeChart,cc);
        
        zoomIn = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.MAGNIFY_PLUS.getValue()));
        zoomIn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(plotChart != null)
                {
                    // Doubles the chart's current size and sets it as the minimum, maximum and
                    // preferred size as well, so the layout keeps it and the scroll pane can
                    // scroll it.
                    Dimension newDimensions = new Dimension(plotChart.getSize().width * 2,
                            plotChart.getSize().height * 2);
                    plotChart.setMinimumSize(newDimensions);
                    plotChart.setMaximumSize(newDimensions);
                    plotChart.setPreferredSize(newDimensions);
                    plotChart.setSize(newDimensions);
                    dialogWindow.validate();
                    dialogWindow.repaint();
                }
            }
        });
        zoomIn.setMargin(new GarverenInsets());
        cc.gridx=3;
        cc.gridy=1;
        left1.add(zoomIn,cc);
        
        zoomOut = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.MAGNIFY_MINUS.getValue()));
        zoomOut.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(plotChart != null)
                {
                    // Integer halving rounds down, so a width of 5 becomes 2, and a size of 0
                    // stays 0.
                    Dimension newDimensions = new Dimension(plotChart.getSize().width / 2,
                            plotChart.getSize().height / 2);
                    plotChart.setMinimumSize(newDimensions);
                    plotChart.setMaximumSize(newDimensions);
                    plotChart.setPreferredSize(newDimensions);
                    plotChart.setSize(newDimensions);
                    dialogWindow.validate();
                    dialogWindow.repaint();
                }
            }
        });
        zoomOut.setMargin(new GarverenInsets());
        cc.gridx=4;
        cc.gridy=1;
        left1.add(zoomOut,cc);
        
        panelContent.add(left1,BorderLayout.WEST);

        JScrollPane left = new JScrollPane(panelContent);
        left.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_select_hypotheses")));
        left.setPreferredSize(new Dimension(300,left.getSize().height));
        
        JPanel right = new JPanel(new BorderLayout());
        
        JLabel corrMeasure = new JLabel(GarverenGUIConstants.get("Select_correlation_measure") + " : ");
        samplesLabel = new JLabel(GarverenGUIConstants.get("Number_of_samples"));
        
        ButtonGroup correlationMeasure = new ButtonGroup();
        
        // The conditional and joint choices disable the sample spinner and enable the normalize
        // checkbox; the likelihood choice does the reverse. The defaults set below match the
        // conditional choice, which starts selected.
        conditional = new JRadioButton("P(X|Y,e)");
        conditional.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				numSamples.setEnabled(false);
				samplesLabel.setEnabled(false);
				checkNormalizeChart.setEnabled(true);
			}
        });
        
        joint = new JRadioButton("P(X,Y|e)");
        joint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				numSamples.setEnabled(false);
				samplesLabel.setEnabled(false);
				checkNormalizeChart.setEnabled(true);
			}
		});
        
        likelihood = new JRadioButton("Likelihood chi^2");
        likelihood.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				numSamples.setEnabled(true);
				samplesLabel.setEnabled(true);
				checkNormalizeChart.setEnabled(false);
			}
		});
        
        conditional.setSelected(true);

        correlationMeasure.add(conditional);
        correlationMeasure.add(joint);
        correlationMeasure.add(likelihood);
        
        // Starts at 25, allows 1 to 1,000,000, and steps by 100.
        numSamples = new JSpinner(new SpinnerNumberModel(NUM_SAMPLES_INITIAL,1,1000000,100));
        numSamples.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent arg0) {
			}
        	
        });
        // Disabled at start to match the conditional measure that is preselected above.
        numSamples.setEnabled(false);
        samplesLabel.setEnabled(false);
        
        JPanel panel2 = new JPanel(new GridBagLayout());
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.weightx = 0.5;

        cc.gridx=0;
        cc.gridy=0;
        // The header label spans both grid columns; gridwidth is reset to 1 below because cc is
        // shared by all the rows.
        cc.gridwidth=2;
        panel2.add(corrMeasure,cc);
        
        cc.gridx=0;
        cc.gridy=1;
        panel2.add(conditional,cc);
        
        cc.gridx=0;
        cc.gridy=2;
        panel2.add(joint,cc);
        
        cc.gridx=0;
        cc.gridy=3;
        panel2.add(likelihood,cc);
        
        cc.gridwidth=1;
        
        cc.gridx=0;
        cc.gridy=4;
        panel2.add(samplesLabel,cc);

        cc.gridx=1;
        cc.gridy=4;
        panel2.add(numSamples,cc);
        
        right.add(panel2,BorderLayout.NORTH);
        
        plotArea = new JPanel(new BorderLayout());
        // Both scroll bars are always shown so that a zoomed chart can be scrolled in either
        // direction.
        JScrollPane plotScrollPane = new JScrollPane(plotArea,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        plotScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        plotScrollPane.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_results"))
                                , BorderFactory.createEmptyBorder(5,5,5,5)), plotScrollPane.getBorder()));
        plotScrollPane.setMinimumSize(new Dimension(10,10));
        
        // The measure controls sit left of the results pane, which holds the chart.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                right,
                plotScrollPane);
        
        JPanel result = new JPanel(new BorderLayout());
        result.add(splitPane);

        // top, bottom panels

        JPanel all = new JPanel(new BorderLayout());
        // Node selectors go on top, the split pane fills the center, and the inherited button
        // panel goes at the bottom.
        all.add(panelContent,BorderLayout.NORTH);
        all.add(result,BorderLayout.CENTER);
        all.add(getButtonPanel(1),BorderLayout.SOUTH);

        pack();
        // Calculate starts disabled; the X and Y listeners enable it only once both nodes are
        // chosen.
        perform.setEnabled(false);
        
        return all;
    }

    /**
     * Keeps the domain and network panel passed to it, but every window callback is empty, so it
     * adds no behavior to opening or closing the dialog.
     */
    private class CloseListener implements WindowListener
    {
        private Domain domain;
        private NetworkPanel networkPanel;

        public CloseListener(Domain domain, NetworkPanel networkPanel)
        {
            this.domain = domain;
            this.networkPanel = networkPanel;
        }

        public void windowActivated(WindowEvent e)
        {
        }

        public void windowClosed(WindowEvent e)
        {
        }

        public void windowClosing(WindowEvent e)
        {
        }

        public void windowDeactivated(WindowEvent e)
        {
        }

        public void windowDeiconified(WindowEvent e)
        {
        }

        public void windowIconified(WindowEvent e)
        {
        }

        public void windowOpened(WindowEvent e)
        {
        }
    }
}
