/*
 * Zoom control for a GarverenNetworkFrame's NetworkPanel, used in two ways. The three-argument
 * constructor zooms at once by a fixed coarse or fine step and repaints. It never builds or shows
 * a dialog. The one-argument constructor builds a modal dialog whose radio buttons store a
 * percentage in zoom and echo it into zoomField. OK turns that percentage, or the typed custom
 * value, into a factor. It passes the factor to setScaleFactor and closes the dialog only if that
 * succeeds. computeFitFactor and computeSelectedFitZoom derive fit percentages from the panel's
 * view rectangle and node bounds.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
  Dialog for choosing zoom factor.

  @see NetworkPanel
*/

public class ZoomingPane extends JDialog {

    // Instance variables

    private ZoomingPane self;

    private PastingTextField zoomField;

    /**
     * Percentage chosen by the last preset button, e.g. 75 for 0.75; ignored when the custom
     * button is selected.
     */
    private int zoom;

    private GarverenNetworkFrame project;

    private JRadioButton mag200 = new JRadioButton("200%");
    private JRadioButton mag100 = new JRadioButton("100%");
    private JRadioButton mag75 = new JRadioButton("75%");
    private JRadioButton mag50 = new JRadioButton("50%");
    private JRadioButton mag25 = new JRadioButton("25%");
    private JRadioButton magFit = new JRadioButton(GarverenGUIConstants.get("str_fit_network"));
    private JRadioButton magSelected = new JRadioButton(GarverenGUIConstants.get("str_zoom_to_selected"));
    private JRadioButton magCustom = new JRadioButton(GarverenGUIConstants.get("str_custom"));

/**
  Creates a ZoomingPane.

  @param project current GarverenNetworkFrame.
*/

    public ZoomingPane(GarverenNetworkFrame project, boolean zoomIn, boolean fine) {
	this.project = project;

	// The coarse steps are not reciprocals: 1.25 × 0.75 = 0.9375, so a coarse in then out leaves
	// the view about 6% smaller.
	final double coarseZoomOut = 0.75;
	final double coarseZoomIn = 1.25;
	final double fineZoomOut = 0.98; 
	final double fineZoomIn = 1.02;


	// A failing zoom is reported through GarverenGUIError, and the repaint below still runs.
	try {
	    if (zoomIn) {
		if (fine)
		    this.project.getNetworkPanel().zoom(fineZoomIn);
		else
		    this.project.getNetworkPanel().zoom(coarseZoomIn);
	    } else {
		if (fine)
		    this.project.getNetworkPanel().zoom(fineZoomOut);
		else
		    this.project.getNetworkPanel().zoom(coarseZoomOut);
	    }
	} catch (Exception e) {
		new GarverenGUIError(e);
	}
	this.project.getNetworkPanel().repaint();
	// Repaints the enclosing frame as well as the panel, so surrounding components reflect the new
	// scale.
	this.project.networkPanel.projectFrame.repaint();
    }


    /**
     * Builds the modal dialog owned by Garveren.mainFrame; the caller must make it visible.
     */
    public ZoomingPane(GarverenNetworkFrame project) {

	super(Garveren.mainFrame, GarverenGUIConstants.get("ZOOMING_PANE_TITLE"), true);
	self = this;
	this.project = project;

	// These listeners use zoomField, which is assigned further down; they are safe only because
	// buttons cannot fire before the constructor finishes.
	mag200.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    zoom = 200;
		    zoomField.setText(String.valueOf(zoom));
		}
	    });
	mag200.setToolTipText(GarverenGUIConstants.get("str_try_ctlr_arrow_up_to_zoom_in"));
	mag100.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    zoom = 100;
		    zoomField.setText(String.valueOf(zoom));
		}
	    });
	mag100.setToolTipText(GarverenGUIConstants.get("str_try_cltr_numpad5_to_zoom_to_hundred_percent"));
	mag75.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    zoom = 75;
		    zoomField.setText(String.valueOf(zoom));
		}
	    });
	mag75.setToolTipText(GarverenGUIConstants.get("str_try_ctlr_arrow_down_to_zoom_out"));
	mag50.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    zoom = 50;
		    zoomField.setText(String.valueOf(zoom));
		}
	    });
	mag50.setToolTipText(GarverenGUIConstants.get("str_try_ctlr_arrow_down_to_zoom_out"));
	mag25.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    zoom = 25;
		    zoomField.setText(String.valueOf(zoom));
		}
	    });
	mag25.setToolTipText(GarverenGUIConstants.get("str_try_ctlr_arrow_down_to_zoom_out"));

	magFit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    zoom = computeFitZoom();
		    zoomField.setText(String.valueOf(zoom));
		}
	    });
	magFit.setToolTipText(GarverenGUIConstants.get("str_fit_network_to_window"));
	// Fit has nothing to measure on an empty network, so it is disabled.
	if (this.project.getNetworkPanel().nodeList.size()==0)
	    magFit.setEnabled(false);

	magSelected.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    zoom = computeSelectedFitZoom(ZoomingPane.this.project.getNetworkPanel());
		    zoomField.setText(String.valueOf(zoom));
		}
	    });
	magSelected.setToolTipText(GarverenGUIConstants.get("str_fit_selected_nodes_to_window")); 
	// Without a selection, computeSelectedFitZoom would fall back to the view itself, so the
	// option is offered only when nodes are selected.
	magSelected.setEnabled(this.project.getNetworkPanel().selectedNodes.size() > 0);

	double scale = project.getNetworkPanel().getScaleFactor();
	// Exact double comparison: a scale such as 0.7499 after repeated stepping selects Custom
	// instead of 75%.
	if (scale==2.0)
	    mag200.setSelected(true);
	else if (scale==1.0)
	    mag100.setSelected(true);
	else if (scale==0.75)
	    mag75.setSelected(true);
	else if (scale==0.5)
	    mag50.setSelected(true);
	else if (scale==0.25)
	    mag25.setSelected(true);
	else
	    magCustom.setSelected(true);

	TitledPanel magPanel = new TitledPanel(GarverenGUIConstants.get("ZOOMING_TITLE"));
	
	mag200.getModel().setActionCommand("200");
	mag100.getModel().setActionCommand("100");
	mag75.getModel().setActionCommand("75");
	mag50.getModel().setActionCommand("50");
	mag25.getModel().setActionCommand("25");
	magFit.getModel().setActionCommand("fit");	       
	magSelected.getModel().setActionCommand("fitSelected");
	magCustom.getModel().setActionCommand("custom");	       

	JPanel options = new JPanel(new GridLayout(8, 1));

	// Truncates, e.g. a scale of 1.237 shows as 123.
	zoom = (int)(scale*100);
	zoomField = new PastingTextField(String.valueOf(zoom));
	zoomField.setHorizontalAlignment(SwingConstants.RIGHT);
	// Clicking into the field marks Custom, so the typed number is the one OK reads; typing after
	// tabbing in leaves the previous preset selected.
	zoomField.addMouseListener(new MouseAdapter() {
		public void mousePressed(MouseEvent mev) {
		    magCustom.setSelected(true);
		}
	    });

	JPanel customPanel = new JPanel();
	customPanel.setLayout(new BoxLayout(customPanel, BoxLayout.X_AXIS));
	customPanel.add(magCustom);
	customPanel.add(zoomField);
	customPanel.add(new JLabel("%"));

	options.add(mag200);
	options.add(mag100);
	options.add(mag75);
	options.add(mag50);
	options.add(mag25);
	options.add(magFit);
	options.add(magSelected);
	options.add(customPanel);
	// One group makes the eight choices exclusive, and OK reads its selected action command.
	ButtonGroup group = new ButtonGroup();
	group.add(mag200);
	group.add(mag100);
	group.add(mag75);
	group.add(mag50);
	group.add(mag25);
	group.add(magFit);	       
	group.add(magSelected);
	group.add(magCustom);

	JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
	JButton ok = new JButton(GarverenGUIConstants.get("OK_button"));
	ok.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
		    String action = group.getSelection().getActionCommand();
		    // For presets, Fit and Selected, the stored zoom is used and the field text is not
		    // re-read.
		    double factor = zoom/100.0;
		    if (action.equals("custom")) {
			try {
			    // Non-numeric text, or a number beyond int range, goes to the error dialog and
			    // keeps the dialog open.
			    int i = Integer.parseInt(zoomField.getText());		    
			    factor = (double)i/100.0;
			} catch (NumberFormatException e1) {
			    illegalZoom(ZoomingPane.this);
			    return;
			}
		    }
		    // Only factors from 0.01 to 100 inclusive reach the panel. The dialog closes only
		    // when setScaleFactor succeeds.
		    if (factor < 0.01 || factor > 100.0) {
			illegalZoom(ZoomingPane.this);
		    } else {
			try {
			    ZoomingPane.this.project.getNetworkPanel().setScaleFactor(factor);
			    // After a selected-nodes fit, the view is scrolled so the selection lands in the
			    // visible area.
			    if (action.equals("fitSelected"))
				ZoomingPane.this.project.getNetworkPanel().scrollToSelected();
			    self.dispose();
			} catch (Exception e1) {
			    new GarverenGUIError(e1);
			}
		    }
		}
	    });

	JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
	cancel.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
		    self.dispose();
		}
	    });

	// Enter in the dialog triggers OK.
	getRootPane().setDefaultButton(ok);

	buttons.add(ok);
	buttons.add(cancel);	       

	magPanel.setLayout(new BorderLayout(0, 5));
	magPanel.add(options, BorderLayout.CENTER);
	magPanel.add(buttons, BorderLayout.SOUTH);

	getContentPane().setLayout(new BorderLayout(0, 5));
	getContentPane().add(magPanel, BorderLayout.CENTER);

	// On Linux the dialog gets 10 extra pixels of width and 30 of height over its preferred size.
	if(System.getProperty("os.name").equals("Linux"))
            setSize((int)this.getPreferredSize().getWidth()+10, (int)this.getPreferredSize().getHeight()+30);
	setResizable(false);
    }

    /**
     * Rounds the fit factor to the nearest whole percent, e.g. 0.456 gives 46.
     */
    private int computeFitZoom() {
	return (int)Math.rint(100.0 * computeFitFactor(project.getNetworkPanel()));
    }

    /**
     * Extra units added to each bounding-box dimension, so the fitted network keeps some slack
     * inside the view.
     */
    private static final int FIT_MARGIN = 10;

    /**
     * Fit factor: the smaller of the width and height ratios of the view to the padded bounding
     * box, applied to the current scale. Example: a 800×600 view and a 390×590 box give ratios 2
     * and 1. At a scale of 0.5 the result is 0.5.
     */
    protected static double computeFitFactor(NetworkPanel nt) {
	Rectangle bb = nt.getTightBoundingBox(true);
	Rectangle vr = nt.getViewRect();
	double horz = (double)vr.width / (bb.width + FIT_MARGIN);
	double vert = (double)vr.height / (bb.height + FIT_MARGIN);
	return nt.getScaleFactor() * Math.min(horz, vert);
    }

    /**
     * Unions the selected nodes' bounding boxes and returns the percentage at which that union
     * fills the view, without FIT_MARGIN. An empty selection yields the view itself, so both
     * ratios are 1 and the current percentage is returned. A zero width or height gives an
     * infinite ratio. If both are zero, the cast yields Integer.MAX_VALUE, which OK's range check
     * rejects.
     */
    protected static int computeSelectedFitZoom(NetworkPanel nt) {
	Rectangle bb = null;
	for (Node n: nt.selectedNodes) {
	    if (bb==null)
		bb = n.getBoundingBox(false);
	    else
		bb.add(n.getBoundingBox(false));
	}
	Rectangle vr = nt.getViewRect();
	if (bb==null)
	    bb = vr;
	double horz = (double)vr.width / bb.width;
	double vert = (double)vr.height / bb.height;
	return (int)Math.rint(100.0 * Math.min(horz, vert) * nt.getScaleFactor());
    }

    /**
     * Shows a modal error relative to obj; the caller returns afterwards so the dialog stays open
     * for another try.
     */
    protected static void illegalZoom(Component obj) {
	JOptionPane alert = new JOptionPane();
	alert.showMessageDialog(obj, 
				"Only positive integers in the range [1..10000] are allowed.\n" +
				"Please try again.", 
				GarverenGUIConstants.get("ZOOMING_ERROR"), 
				JOptionPane.ERROR_MESSAGE);
    }

}
