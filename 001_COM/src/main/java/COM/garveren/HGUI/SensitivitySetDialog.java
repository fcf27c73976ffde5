/*
 * Displays the domain's network in a SensitivityNetworkPanel and lets the user inspect the
 * sensitivity figures of its nodes. The constructor builds the content through createContent,
 * which wires a click listener and a hover listener into the panel. It also adds a toolbar for
 * zoom, fit and PDF export, and two labels that the listeners and toolbar actions write to.
 * Hovering over a discrete chance node shows its maximum, minimum and average sensitivity, read
 * from the project frame's node of the same name; clicking one passes it to the single parameter
 * listener. A value-change listener registered on the wizard recolors the graph, and Cancel,
 * dispose and window close detach it again.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements a dialog that is used to show the visual representation of 
 * the sensitivity set.
 *
 */


public class SensitivitySetDialog
    // ----------------------------------------------------------------------
    // I N H E R I T A N C E
    // ----------------------------------------------------------------------
    extends GarverenAnalysisDialog
{
    // ----------------------------------------------------------------------
    // V A R I A B L E S   ( I N S T A N C E )
    // ----------------------------------------------------------------------


    /**
     * The network frame of the project this dialog belongs to.
     */
    protected GarverenNetworkFrame projectFrame;

    /**
     * The networkPanel which implement the graph structure of the network.
     */
    protected SensitivityNetworkPanel networkPanel = null;

    /**
     * The slider which controls the displayed threshold.
     */
    protected SensitivitySetSlider slider = null;

    /**
     * The sensitivity wizard (parameter selection) panel.
     */
    protected ParameterSensitivityWizard swPanel = null;

    /**
     * The network-level knowledge (domain) associated with this dialog box.
     */
    protected Domain domain = null;

    /**
     * Listener notified when a discrete chance node is clicked. 
     */
    private ChangeListener parameterListener;

    /*
     * The button controls.
     */
    protected JButton zoomIn;
    protected JButton zoomOut;
    protected JButton zoomFit;
    protected JButton pdfExport;
    protected JButton stretchScaleButton;
    protected JButton compressScaleButton;
   
    /**
     * a status label where the graph operation results are reported.
     */
    protected JLabel statusLabel = null;

    /**
     * a label that will contain the selected node name.
     */
    protected JLabel nameLabel = null;
    
    /** 
     * The dialog mode.
     */
    protected int mode = 0;

   

    // ----------------------------------------------------------------------
    // C O N S T R U C T O R S
    // ----------------------------------------------------------------------


    // ----------------------------------------------------------------------
    /**
     * Constructs a <CODE>SensitivitySetDialog</CODE>.
     *
     * @param swPanel the sensitivity wizard (parameter selection) dialog.
     * @param project the network frame of the project.
     */

    public SensitivitySetDialog(ParameterSensitivityWizard swPanel, GarverenNetworkFrame project){
        super(swPanel, project, 
              GarverenGUIConstants.get("SA_Sensitivity_Set_Graph"),
              false);
	// The frame, wizard and domain must be stored before createContent runs, because the network
	// panel is built from them and the hover listener reads the project frame's nodes.
	this.projectFrame = project;
        this.swPanel = swPanel;
        domain = project.getBeliefBarPanel().getDomain();
	domain = domain;
	
        helpPage = "pages/Manual/MethodsOfAnalysis/ParameterSensitivityAnalysis.html";

        setResizable(true);

        GarverenGUIUtils.placeNextTo(swPanel, this);

        setContentPane(createContent());
        pack();
        
        // Registered only after createContent has assigned networkPanel, because each wizard value
        // change calls updateColors on it.
        swPanel.addValueChangeListener(new ValueChangeListener());
        

        // Closing the window disposes the dialog, which runs the overridden dispose and then fires
        // windowClosed on CloseListener.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.addWindowListener(new CloseListener());
        
        // The dialog shows itself as soon as it is constructed, so callers need not call
        // setVisible.
        setVisible(true);
        

    }

    /**
     * Builds the content pane: a titled panel holding the toolbar at the top, the network panel in
     * a 450 by 300 scroll pane in the center and the name and status labels below, with the button
     * row at the bottom. The listeners defined here use networkPanel, statusLabel, nameLabel,
     * zoomIn and zoomOut, which are assigned further down; this works because they only run after
     * createContent has returned.
     */
    protected JPanel createContent(){
        JPanel contentPane = new JPanel(new BorderLayout());

        JScrollPane sp = null;
        //
        // Create a listener for the mouse interaction with the selected nodes
        // to be arguments of the sensitivity function.
        MouseListener ml = new MouseListener(){
                // A click selects the node under the pointer. When that node wraps a
                // DiscreteChanceNode and a parameter listener is set, the API node is sent as the
                // source of a ChangeEvent. Clicking empty space clears the selection and blanks
                // both labels.
                public void mouseClicked(MouseEvent e){
                    Point mousepoint = e.getPoint();
                    Node pnode = networkPanel.whichNode(mousepoint);
                    if (pnode != null){
                        // Earlier selections are dropped before the node under the pointer is
                        // selected.
                        networkPanel.deselectNodes();
                        try {
                            pnode.select(false);
                            networkPanel.selectedNodes.add(pnode);
                            if (pnode.getAPINode() instanceof DiscreteChanceNode)
                                if (parameterListener !=null)
                                    parameterListener
                                        .stateChanged(new ChangeEvent(pnode.getAPINode()));
                        }
                        catch (ExceptionGarveren eh){ new GarverenGUIError(eh); }
                    }
                    else{ 
                        networkPanel.deselectNodes();

                        statusLabel.setText(" ");
                        nameLabel.setText(" ");
                    }
                    // Repainting after every click, hit or miss, shows the changed selection.
                    networkPanel.repaint();
                }
                public void mouseEntered(MouseEvent e){}
                public void mouseExited(MouseEvent e){}
                public void mouseReleased(MouseEvent e){}
                public void mousePressed(MouseEvent e){}
            };

        // Add a listener for events related to nodes in the graph View
        MouseMotionListener mml = new MouseMotionListener(){
                public void mouseDragged(MouseEvent e){
                }

                // Hovering also selects the node under the pointer and shows its sensitivity
                // figures. After an ExceptionGarveren the labels show no name and "Failed".
                public void mouseMoved(MouseEvent e){
                    Point mousepoint = e.getPoint();
                    Node pnode = networkPanel.whichNode(mousepoint);
                    if (pnode != null ){
                        networkPanel.deselectNodes();
                        try {
                            pnode.select(false);
                            networkPanel.selectedNodes.add(pnode);
                            if (pnode.getAPINode() instanceof DiscreteChanceNode){
                                // The figures come from the project frame's network panel node
                                // with the same name, not from the node drawn in this dialog, so
                                // the lookup goes by name.
                                Node projectFrameNode = projectFrame.getNetworkPanel()
                                    .getNode(pnode.getName());
                                Double MaxS = projectFrameNode.getMaxSensitivityValue();
                                Double MinS = projectFrameNode.getMinSensitivityValue();
                                Double AvgS = projectFrameNode.getAvgSensitivityValue();
                                // A maximum still at -Double.MAX_VALUE or a minimum still at
                                // Double.MAX_VALUE shows the Failed message instead of figures;
                                // otherwise all three values are printed with the precision set in
                                // the frame's preferences.
                                if ((MaxS.doubleValue() != -Double.MAX_VALUE)&&
                                    (MinS.doubleValue() != Double.MAX_VALUE)){
                                    nameLabel.setText(""+projectFrameNode);
                                    statusLabel.setText("<html>"+
                                                        GarverenGUIConstants.get("SA_Sensitivity_Values")+"<p>"+
                                                        GarverenGUIConstants.get("SA_MSG_Max_ARG0_Min_ARG1_Avg_ARG2",
                                                                              new String[] { 
                                                                                  GarverenGUIUtils.
                                                                                  printDouble(MaxS.doubleValue(),
                                                                                              projectFrame.guiFrame.preferences.precision),
					  				          GarverenGUIUtils.
                                                                                  printDouble(MinS.doubleValue(),
                                                                                              projectFrame.guiFrame.preferences.precision),
					  				          GarverenGUIUtils.
                                                                                  printDouble(AvgS.doubleValue(),
                                                                                              projectFrame.guiFrame.preferences.precision) })+
                                                        "</html>");
                                
                                }
                                else {
                                    nameLabel.setText(""+projectFrameNode);
                                    statusLabel.setText(
                                    GarverenGUIConstants.get("SA_MSG_Failed"));
                                }
                            }
                            else {
                                // Nodes that are not discrete chance nodes are still selected on
                                // hover, but both labels are blanked.
                                nameLabel.setText(" ");
                                statusLabel.setText(" ");
                            }
                        }catch (ExceptionGarveren eh){
                            nameLabel.setText(" ");
                            statusLabel.setText(GarverenGUIConstants.get("SA_MSG_Failed"));
                        }
                    }
                    else{
                        // Moving over empty space clears the hover selection as well as the
                        // labels.
                        networkPanel.deselectNodes();
                        nameLabel.setText(" ");
                        statusLabel.setText(" ");
                    }
                    networkPanel.repaint();
                }
            };


        // The click and hover listeners are passed into the panel's constructor instead of being
        // added here, and the dialog passes itself as the first argument.
        networkPanel = new SensitivityNetworkPanel(this,
                                                   swPanel,
                                                   domain, 
                                                   projectFrame, 
                                                   ml,//mouse listener, 
                                                   mml //mouse motion listener
                                                   );
        
	sp = new JScrollPane(networkPanel);
	sp.setPreferredSize(new Dimension(450, 300));
              

        //------------------------------------------------------------- 
        // Add controls
        //------------------------------------------------------------- 


	// Make a ToolBar
	JToolBar toolbar = new JToolBar();

	JButton button;

	// Increase by 10%
	button = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/"
							     + GarverenIcons.MAGNIFY_PLUS.getValue()));
	button.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent ae){
		    try {
			// 1.1111111111111112 is 1/0.9, so one zoom in followed by one zoom out returns to
			// about the same scale, for example 1.0 to 1.111 and back to 1.0. Each zoom button is
			// enabled only while the scale factor stays between 0.1 and 10.0. The status shows the
			// value returned by zoom as a rounded percentage, so 1.1111 appears as 111.
			double zoom = networkPanel.zoom(1.1111111111111112);
			zoomOut.setEnabled(networkPanel.getScaleFactor() > 0.1);
			zoomIn.setEnabled(networkPanel.getScaleFactor() < 10.0);
			statusLabel.setText(GarverenGUIConstants.get("str_zoom_ARG0_percent",
								  new String[] {"" + Math.round(zoom * 100.0)}));
		    }
		    catch (Exception e) { new GarverenGUIError(e); }
		}
	    });
	button.setText("");
	button.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
	button.setMargin(new GarverenInsets());
	zoomIn = button;
	toolbar.add(button);

	// Decrease by 10%
	button = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/"
							     + GarverenIcons.MAGNIFY_MINUS.getValue()));
	button.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent ae){
		    try {
			// Both button states are recomputed from the panel's new scale factor, so zooming out
			// stops once the factor is 0.1 or below.
			double zoom = networkPanel.zoom(0.9);
			zoomOut.setEnabled(networkPanel.getScaleFactor() > 0.1);
			zoomIn.setEnabled(networkPanel.getScaleFactor() < 10.0);
			statusLabel.setText(GarverenGUIConstants.get("str_zoom_ARG0_percent",
								  new String[] {"" + Math.round(zoom * 100.0)}));
		    }
		    catch (Exception e) { new GarverenGUIError(e); }
		}
	    });
	button.setText("");
	button.setToolTipText("Zoom out by 10%");
	button.setMargin(new GarverenInsets());
	zoomOut = button;
	toolbar.add(button);

	// 'Fit diagram to page' button
	button = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/"
							     + GarverenIcons.ZOOM_FIT.getValue()));
	button.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent ae){
		    try {
			double m = 0.0;
			// The fit factor replaces the scale outright, and both zoom buttons are re-enabled
			// without checking it against the 0.1 and 10.0 limits.
			m = ZoomingPane.computeFitFactor(networkPanel);
			networkPanel.setScaleFactor(m);
			zoomOut.setEnabled(true);
			zoomIn.setEnabled(true);
			statusLabel.setText(GarverenGUIConstants.get("str_scaled_to_fit"));
		    }
		    catch (Exception e) { new GarverenGUIError(e); }
		}
	    });
	button.setText("");
	button.setToolTipText(GarverenGUIConstants.get("str_zoom_to_fit"));
	button.setMargin(new GarverenInsets());
	zoomFit = button;
	toolbar.add(button);

	// PDF Export button
	button = new JButton("PDF");
	button.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent ae){
		    try { 
			// Nothing is exported unless the user approves a file in the save chooser; the panel
			// is told to include monitors before the export runs.
			GarverenFileLoader loader = new GarverenFileLoader(GarverenFileLoader.PDF_FILE, GarverenFileLoader.SAVE);
			if (loader.showSaveDialog(Garveren.mainFrame) ==
			    JFileChooser.APPROVE_OPTION) {
			    networkPanel.setIncludeMonitors(true);
			    new ImageExporter(networkPanel, //eventSource 
					      loader.getSelectedFile(),//file 
					      2 //format
					      ).export();
			    statusLabel.setText("Exported to PDF: "+
						loader.getSelectedFile().getPath());
			    
			} // End of If
		    } 
		    catch (Exception e) { new GarverenGUIError(e); }
		} // end of actionPerformed(ActionEvent e)
	    }
	    ); // end of ActionListener
	button.setToolTipText("Export to PDF");
	button.setMargin(new GarverenInsets());
	pdfExport = button;
	toolbar.add(button);

	// Prevent the toolbar from floating off
	toolbar.setFloatable(false);

	// The padding text gives the label some width before its first message.
	statusLabel = new JLabel("            \n  ");

	ChangeListener sliderListener = new ChangeListener(){
		public void stateChanged(ChangeEvent ce){
		    readSlider();
		}
	    };

	nameLabel = new JLabel("                      ");

        // ...and a panel to host the toolbar at top + graph + 
        // status at the bottom.
        JPanel storageOfTheAsset = new TitledPanel(GarverenGUIConstants.get("SA_Sensitivity_set"));
        storageOfTheAsset.setLayout(new BorderLayout());
        storageOfTheAsset.add(toolbar, BorderLayout.NORTH);
        storageOfTheAsset.add(sp, BorderLayout.CENTER);
        JPanel west = new JPanel();

        // The node name sits above the status line.
        JPanel status = new JPanel(new BorderLayout());
        status.add(nameLabel, BorderLayout.NORTH);
        status.add(statusLabel, BorderLayout.SOUTH);
        storageOfTheAsset.add(status, BorderLayout.SOUTH);

	contentPane.add(storageOfTheAsset, BorderLayout.CENTER);

        // 
        // Buttons
        // * OK: For opening the sensitivity values table.
        //
        contentPane.add(getButtonPanel(), BorderLayout.SOUTH);
        // Pack
        pack();

        return contentPane;
    }

    /**
     * Does nothing until both the slider and the network panel exist. The slider's whole-number
     * position is used directly as the panel's threshold, so a slider at 42 sets threshold 42.0,
     * and the status line reports it.
     */
    protected void readSlider(){

            if (slider!=null && networkPanel!=null){
		double value = slider.getValue();
		networkPanel.setThreshold(value);

		statusLabel.setText(GarverenGUIConstants.get(
			      "str_threshold_set_to_ARG0",
	 		      new String[] {"" + GarverenGUIUtils.printDouble(value)}));
	    } // End of If

        }

        /**
         * The OK button opens the sensitivity value table. Each click builds a new
         * SensitivitySetTableDialog for the same wizard and frame, sizes it, centers it on the
         * project frame and shows it, leaving this dialog open.
         */
        protected JButton getOKButton() {
            JButton ok = new JButton(GarverenGUIConstants.get("SA_SV_Table"));
            ok.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        GarverenAnalysisDialog dialog = null;
                        dialog = new SensitivitySetTableDialog(
                                                               swPanel,//ParameterSensitivityWizard
                                                               projectFrame //GarverenNetworkFrame
                                                               );

                        dialog.pack();
                        GarverenGUIUtils.centerComponent(projectFrame, dialog);
                        dialog.setVisible(true);
                    }
                });

	    return ok;
	}


	/**
	 * Cancel detaches the wizard's value-change listener and then disposes the dialog; the
	 * overridden dispose detaches it once more.
	 */
	protected JButton getCancelButton(){
	    JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
	    cancel.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent e){
			    swPanel.removeValueChangeListener();
			    dispose();
		    }
		});
	    return cancel;
	}
              
        /**
         * Cancel and the window's close action both pass through here, so the wizard stops sending
         * value changes that would recolor this panel after it is gone.
         */
        public void dispose() {
            swPanel.removeValueChangeListener();
	    super.dispose();
	}
        
        /**
         * Called by ValueChangeListener on each wizard change; it needs networkPanel, so it must
         * not run before createContent.
         */
        protected void updateColors(){
            networkPanel.updateSensitivityColors();
        }
        
        /**
         * getButtonPanel never asks for a perform button, so this row has only Help, the table
         * button and Cancel.
         */
        protected JButton getPerformButton() {
            return null;
        }

        /**
         * Assigns the inherited cancel, ok and help fields while laying them out: Help in the left
         * half, the table button and Cancel in the right half.
         */
        protected JPanel getButtonPanel() {
            JPanel c = new JPanel(new GridLayout(1, 2));
            JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            cancel = getCancelButton();
            ok = getOKButton();
            right.add(ok);
            right.add(cancel);
            help = getHelpButton();
            left.add(help);
            c.add(left);
            c.add(right);
            return c;
        }

        /**
         * Only one listener is kept: a later call replaces the earlier one, and null turns click
         * notification off because the click handler checks for null.
         */
        public void addParameterListener(ChangeListener f){
            parameterListener=f;
        }
        


        // ======================================================================
        /**
         * Implements the monitoring of the window state to allow properly reclaiming 
         * e.g. ChangeListener instances as result of disposing the current dialog box.
         */
        private class CloseListener implements WindowListener {
       
            public void windowActivated(WindowEvent e) {}
            public void windowClosing(WindowEvent e) {}
            public void windowDeactivated(WindowEvent e) {}
            public void windowDeiconified(WindowEvent e) {}
            public void windowIconified(WindowEvent e) {}
            public void windowOpened(WindowEvent e) {}
            /**
             * Fired after disposal; it detaches the wizard listener again, as dispose already
             * does.
             */
            public void windowClosed(WindowEvent e) {

                swPanel.removeValueChangeListener();

            }
        }

        // ======================================================================
        private class ValueChangeListener implements ChangeListener {
            /**
             * On each wizard value change the node colors are recomputed; a failure is reported,
             * but the panel is repainted anyway.
             */
            public void stateChanged(ChangeEvent ce){
                try {
                    updateColors();
                }
                catch (Exception e){
                    new GarverenGUIError(e);
                }
                networkPanel.repaint();
            }
        }

       

} // End of class SensitivitySetDialog
