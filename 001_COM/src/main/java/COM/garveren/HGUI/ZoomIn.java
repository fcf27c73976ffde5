/*
 * Swing action that enlarges a NetworkPanel by 10/9 per click and, when built with a status bar,
 * reports the result to its host. The panel's zoom return value picks between a percentage message
 * and a failure message. The host is checked against two types, and each is written to through its
 * own status method.
 */
package COM.garveren.HGUI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
  A Zoom In button.
*/

public class ZoomIn extends AbstractAction {
    // Instance variables

    Object host;
    NetworkPanel networkPanel;

    /**
     * Stays false when built with the two-argument constructor; then the zoom result is ignored
     * and exceptions are not caught here.
     */
    boolean hasStatusBar;


    /**
     @param networkPanel the instance of NetworkPanel you want to zoom in
     */
    public ZoomIn(Object host, NetworkPanel networkPanel) {
        super(WizardConstants.ZOOM_IN, GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.MAGNIFY_PLUS.getValue()));
        this.host = host;
        this.networkPanel = networkPanel;
    }

    public ZoomIn(Object host, NetworkPanel networkPanel, boolean hasStatusBar) {
        super(WizardConstants.ZOOM_IN, GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.MAGNIFY_PLUS.getValue()));
        this.host = host;
        this.networkPanel = networkPanel;
        this.hasStatusBar = hasStatusBar;
    }

/**
  Overrides actionPerformed from AbstractAction, and zooms in on the
  networkPanel.
*/

    public void actionPerformed(ActionEvent evt) {
	if (hasStatusBar) {
            try {
		// 10/9 is the reciprocal of ZoomOut's 0.9, so one zoom in after one zoom out multiplies by
		// exactly 1 in real arithmetic.
		double ret = networkPanel.zoom(10.0/9.0);
		// A positive result is shown truncated to a whole percent, e.g. 1.2345 gives "123%"; zero
		// or less takes the failure branch.
		if (ret>0) {
                    // The two checks are independent, and a host of neither type gets no message.
                    if (host instanceof WizardPanel)
                        ((WizardPanel)host).writeStatus(GarverenGUIConstants.get("str_scaled_to_")+(int)(100.0*ret)+"%");
                    if (host instanceof BetterLearningWizardPage)
                        ((BetterLearningWizardPage)host).share.writeWizardStatus(GarverenGUIConstants.get("str_scaled_to_")+(int)(100.0*ret)+"%");
		}
		else {
                    if (host instanceof WizardPanel)
                        ((WizardPanel)host).writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
                    if (host instanceof BetterLearningWizardPage)
                        ((BetterLearningWizardPage)host).share.writeWizardStatus("Unable to scale network (1 <= scale factor <= 10000)");
		}
            }
            catch (Exception e) {
		new GarverenGUIError(e);
            }
	}
	else
	    networkPanel.zoom(10.0/9.0);
    }
}
