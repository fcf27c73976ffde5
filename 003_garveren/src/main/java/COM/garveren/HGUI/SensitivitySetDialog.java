/*
 * Shows the network in a sensitivity panel with zoom and PDF export tools, plus a name line and a
 * status line that describe the node under the mouse. The constructor builds the content, places
 * the dialog next to the wizard and registers a listener on the wizard, so each value change
 * recolours the panel and repaints it. Clicking a discrete chance node passes it to the listener
 * set through addParameterListener, if any. The wizard's listener is removed when the window
 * closes, on cancel and on dispose, and the table button opens a table of the same figures.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SensitivitySetDialog extends GarverenAnalysisDialog {
    protected GarverenNetworkFrame projectFrame;

    protected SensitivityNetworkPanel networkPanel = null;

    /**
     * readSlider does nothing while this is null.
     */
    protected SensitivitySetSlider slider = null;

    protected ParameterSensitivityWizard swPanel = null;

    protected Domain domain = null;
    
    /**
     * Only one listener is held: a later call to addParameterListener replaces the earlier one,
     * and while this is null clicks notify nobody.
     */
    private ChangeListener parameterListener;

    protected JButton zoomIn;

    protected JButton zoomOut;

    protected JButton zoomFit;

    protected JButton pdfExport;

    protected JButton stretchScaleButton;

    protected JButton compressScaleButton;

    protected JLabel statusLabel = null;

    protected JLabel nameLabel = null;

    protected int mode = 0;
    
    public SensitivitySetDialog(final ParameterSensitivityWizard w, 
                                GarverenNetworkFrame nf){

        super(w, nf,GarverenGUIConstants.get( "SA_Sensitivity_Set_Graph" ), false);
        
        projectFrame = nf;
        swPanel = w;
        // The domain must be set before the content is built below, because createContent hands it
        // to the SensitivityNetworkPanel.
        domain = projectFrame.getBeliefBarPanel().getDomain();
        this.domain = domain;
        
        helpPage = GarverenGUIConstants.get("SA_Sensitivity_set_help_page");
        setResizable(true);

        // The content has to exist before pack and placement, since both size the dialog from it.
        setContentPane(createContent());
        pack();
        GarverenGUIUtils.placeNextTo(w, this);
        
        // From here on every value change in the wizard recolours the panel;
        // removeValueChangeListener takes no argument, so the removal calls name no listener.
        swPanel.addValueChangeListener(new ValueChangeListener());

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Only windowClosed does anything; with DISPOSE_ON_CLOSE the close box disposes the
        // window, which also runs the dispose override below.
        addWindowListener(new CloseListener());
        
        setVisible(true);
    }
    
    private class CloseListener implements WindowListener{

        public void windowActivated(WindowEvent e) {}

        public void windowClosing(WindowEvent e) {}

        public void windowDeactivated(WindowEvent e) {}

        public void windowDeiconified(WindowEvent e) {}

        public void windowIconified(WindowEvent e) {}

        public void windowOpened(WindowEvent e) {}
        
        public void windowClosed(WindowEvent e) {
            swPanel.removeValueChangeListener();
        }
        
    }

    /**
     * Builds the layout: two mouse listeners handed to the network panel, a toolbar, the name and
     * status labels, and the button panel at the bottom.
     */
    protected JPanel createContent() {

        JPanel dialogPanel = new JPanel(new BorderLayout());

        JPanel mainPanel = new JPanel();

        // A click selects only the node under the pointer; a click on empty space clears the
        // selection and both labels.
        MouseListener selectionListener = new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                Node n = networkPanel.whichNode(e.getPoint());

                if (n != null){
                    // Clearing first keeps at most one node selected.
                    networkPanel.deselectNodes();
                    try{
                        n.select(false);
                        networkPanel.selectedNodes.add(n);
                        
                        // Only discrete chance nodes reach the parameter listener, and the event
                        // source is the API node rather than the GUI node.
                        if(n.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode){
                        	if(parameterListener!=null){
                            	parameterListener.stateChanged(new ChangeEvent(n.getAPINode()));
                            }
                        }
                            
	                    
                    }catch(ExceptionGarveren E){new GarverenGUIError( E );}
	                    
                    
                } else {
                    networkPanel.deselectNodes();
                    statusLabel.setText(" ");
                    nameLabel.setText(" ");
                }

                networkPanel.repaint();

            }

            public void mouseEntered(MouseEvent e) {}

            public void mouseExited(MouseEvent e) {}

            public void mouseReleased(MouseEvent e) {}

            public void mousePressed(MouseEvent e) {}
        };
        // Hovering selects a node just as a click does, and also fills the labels with that node's
        // sensitivity figures.
        MouseMotionListener motionListener = new MouseMotionListener(){

            public void mouseDragged(MouseEvent e) {
                
            }

            public void mouseMoved(MouseEvent e) {
                Node n = networkPanel.whichNode(e.getPoint());
                if (n != null){
                    networkPanel.deselectNodes();
                    try{
                        n.select(false);
                        networkPanel.selectedNodes.add(n);
                        if(n.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode){
                        	// The figures come from the node of the same name in the project
                        	// frame's own network panel, not from networkPanel.
                        	Node m = projectFrame.getNetworkPanel().getNode(n.getName());
                        	Double max = m.getMaxSensitivityValue();
                        	Double min = m.getMinSensitivityValue();
                        	Double avg = m.getAvgSensitivityValue();
                        	// Extreme values mean no sensitivity values were computed
                        	if (max.doubleValue() == -Double.MAX_VALUE || min.doubleValue() == Double.MAX_VALUE){
                        		nameLabel.setText(""+m);
                        		statusLabel.setText(GarverenGUIConstants.get("SA_MSG_Failed"));
                        	} else {
                        		nameLabel.setText(""+m);
                        		// The HTML wrapper lets the <p> split the text over two lines;
                        		// max, min and avg are each printed at the precision set in the
                        		// preferences.
                        		statusLabel.setText("<html>"+ GarverenGUIConstants.get("SA_Sensitivity_Values")+"<p>"+
                    				GarverenGUIConstants.get("SA_MSG_Max_ARG0_Min_ARG1_Avg_ARG2", 
                    					new String[]{GarverenGUIUtils.printDouble(max.doubleValue(),projectFrame.guiFrame.preferences.precision),
                    					GarverenGUIUtils.printDouble(min.doubleValue(),projectFrame.guiFrame.preferences.precision),
                    					GarverenGUIUtils.printDouble(avg.doubleValue(),projectFrame.guiFrame.preferences.precision)})+
                    				"</html>");
                        	}
                        }
                        else{
                        	nameLabel.setText(" ");
                        	statusLabel.setText(" ");
                        }
	                    
                    }catch(ExceptionGarveren E){
                        nameLabel.setText(" ");
                        statusLabel.setText(GarverenGUIConstants.get("SA_MSG_Failed"));
                    }
	                    
                    
                } else {
                    networkPanel.deselectNodes();
                    nameLabel.setText(" ");
                    statusLabel.setText(" ");
                }

                networkPanel.repaint();
                
            }
            
        };
        

        // The listeners above read networkPanel only when an event fires, which happens after this
        // assignment.
        networkPanel = new SensitivityNetworkPanel(this, swPanel, domain, projectFrame, selectionListener, motionListener);

        JScrollPane scrollPane = new JScrollPane(networkPanel);

        // This preferred size sets the initial size of the dialog when it is packed.
        scrollPane.setPreferredSize(new Dimension(450, 300));

        JToolBar tabTools = new JToolBar();

        JButton b = new JButton(new ImageIcon(ClassLoader
                .getSystemResource("icons/magnify-plus.gif")));

        b.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                try {

                    // Each step multiplies the scale by 10/9, so 1.0 becomes about 1.111 and the
                    // status reads 111 percent; the buttons then stay enabled only while the scale
                    // is above 0.1 (out) or below 10 (in).
                    double scaleFactor = networkPanel
                            .zoom(10.0 / 9);
                    zoomOut.setEnabled(networkPanel
                            .getScaleFactor() > 0.1);
                    zoomIn.setEnabled(networkPanel
                            .getScaleFactor() < 10.0);
                    statusLabel.setText(GarverenGUIConstants.get(
                            "str_zoom_ARG0_percent", new String[] { ""
                                    + Math.round(scaleFactor * 100) }));

                } catch (Exception ex) {

                    new GarverenGUIError(ex);

                }

            }

        });

        b.setText("");
        b.setToolTipText(GarverenGUIConstants.get("str_zoom_in_by_ten_percent"));
        b.setMargin(new GarverenInsets());
        zoomIn = b;
        tabTools.add(zoomIn);

        b = new JButton(new ImageIcon(ClassLoader
                .getSystemResource("icons/magnify-minus.gif")));

        b.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                try {

                  // 9/10 is the exact inverse of the zoom-in step: from 1.0 one step gives 0.9,
                  // shown as 90 percent, and one zoom in returns to 1.0.
                  double scaleFactor = networkPanel
                            .zoom(9.0 / 10);
                    zoomOut.setEnabled(networkPanel
                            .getScaleFactor() > 0.1);
                    zoomIn.setEnabled(networkPanel
                            .getScaleFactor() < 10.0);

                    statusLabel.setText(GarverenGUIConstants.get(
                            "str_zoom_ARG0_percent", new String[] { ""
                                    + Math.round(scaleFactor * 100) }));

                } catch (Exception ex) {

                    new GarverenGUIError(ex);

                }

            }

        });

        b.setText("");
        b.setToolTipText("Zoom out by 10%");
        b.setMargin(new GarverenInsets());
        zoomOut = b;
        tabTools.add(zoomOut);

        b = new JButton(new ImageIcon(ClassLoader
                .getSystemResource("icons/zoom-fit.gif")));

        b.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                try {

                    double scaleFactor = 0;

                    
                    // The fit factor is computed from the panel itself, and both zoom buttons are
                    // enabled again without checking the 0.1 and 10 limits.
                    networkPanel.setScaleFactor(ZoomingPane.computeFitFactor(networkPanel));

                    zoomOut.setEnabled(true);
                    zoomIn.setEnabled(true);

                    statusLabel.setText(GarverenGUIConstants.get( "str_scaled_to_fit" ));

                } catch (Exception ex) {

                    new GarverenGUIError(ex);

                }

            }

        });

        b.setText("");
        b.setToolTipText(GarverenGUIConstants.get("str_zoom_to_fit"));
        b.setMargin(new GarverenInsets());
        zoomFit = b;
        tabTools.add(zoomFit);

        b = new JButton("PDF");

        b.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                try {

                    GarverenFileLoader chooser = new GarverenFileLoader(16, 5);

                    // Only a result of 0 goes on to the export; any other result leaves everything
                    // unchanged.
                    if (chooser.showSaveDialog(Garveren.mainFrame) == 0) {
                        
                        // Monitors are left out of the exported image.
                        networkPanel.setIncludeMonitors(false); 

                        // The exporter is launched with start(), and the status text is set right
                        // after without waiting for it.
                        new ImageExporter(networkPanel, chooser.getSelectedFile(),
                                2).start();
                        
                        statusLabel.setText("Exported to PDF: " + chooser.getSelectedFile().getPath());
                    }

                } catch (Exception ex) {

                    new GarverenGUIError(ex);

                }

            }

        });

        b.setToolTipText("Export to PDF");
        b.setMargin(new GarverenInsets());
        pdfExport = b;
        tabTools.add(pdfExport);

        tabTools.setFloatable(false);

        // The blank text gives the label a starting size for pack before any message arrives.
        statusLabel = new JLabel("            \n" + "  ");

        ChangeListener changeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {

                readSlider();

            }

        };

        nameLabel = new JLabel("                      ");
        
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(nameLabel, BorderLayout.NORTH);
        southPanel.add(statusLabel, BorderLayout.SOUTH);

        JPanel rightPanel = new TitledPanel(GarverenGUIConstants.get( "SA_Sensitivity_set" ));
        rightPanel.setLayout(new BorderLayout());
        rightPanel.add(tabTools, BorderLayout.NORTH);
        rightPanel.add(scrollPane, BorderLayout.CENTER);
        rightPanel.add(southPanel, BorderLayout.SOUTH);

        dialogPanel.add(rightPanel, BorderLayout.CENTER);
        
        dialogPanel.add(getButtonPanel(), BorderLayout.SOUTH);

        pack();

        return dialogPanel;

    }

    /**
     * Copies the slider value to the panel's threshold and reports it in the status line.
     */
    protected void readSlider() {

        if (slider != null && networkPanel != null) {
            
            double epsilon = slider.getValue();

            networkPanel.setThreshold(epsilon);

            statusLabel.setText(GarverenGUIConstants.get(
                    "str_threshold_set_to_ARG0", new String[] { ""
                    + GarverenGUIUtils.printDouble(epsilon) }));

        }

    }

    /**
     * The OK slot holds a button that opens a new table dialog on each click, centred on the
     * project frame, while this dialog stays open.
     */
    protected JButton getOKButton(){
        JButton b = new JButton(GarverenGUIConstants.get( "SA_SV_Table" ));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ParameterSensitivityWizard pw = null; 
                GarverenAnalysisDialog d = new SensitivitySetTableDialog(swPanel, 
                        projectFrame);
                d.pack();
                GarverenGUIUtils.centerComponent(projectFrame, d);
                d.setVisible(true);
            }
        });
        return b;
    }

    /**
     * getButtonPanel does not call this, so no perform button is shown.
     */
    protected JButton getPerformButton() {
        return null;
    }
    
    protected JButton getCancelButton() {
        JButton b = new JButton(GarverenGUIConstants.get( "cancel_button" ));
        b.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // dispose() below removes the listener again.
                swPanel.removeValueChangeListener();
                dispose();

            }

        });

        return b;
    }
    
    /**
     * Every disposal path goes through here, so the wizard stops calling updateColors before the
     * window is released.
     */
    public void dispose(){
        swPanel.removeValueChangeListener();
        super.dispose();
    }

    protected void updateColors() {
        networkPanel.updateSensitivityColors();

    }
    
    /**
     * Two equal grid cells: help on the left, the table and cancel buttons on the right, stored in
     * the inherited ok, cancel and help fields.
     */
    protected JPanel getButtonPanel() {
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2));

        JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        cancel = getCancelButton();
        ok = getOKButton();

        okPanel.add(ok);
        okPanel.add(cancel);

        help = getHelpButton();
        
        tempPanel.add(help);

        buttonPanel.add(tempPanel);
        buttonPanel.add(okPanel);

        return buttonPanel;
    }
    
    public void addParameterListener(ChangeListener listener){
    	
    	this.parameterListener = listener;
    }
    
    /**
     * If recolouring throws, the error is reported, but the panel is still repainted.
     */
    private class ValueChangeListener implements ChangeListener{    
        public void stateChanged(ChangeEvent e) {
            try{                
                updateColors();
                }catch(Exception ee){new GarverenGUIError( ee );}
                networkPanel.repaint();
            }
    }

}
