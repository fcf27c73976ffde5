/*
 * Swing action that shrinks a NetworkPanel by 0.9 per click, mirroring ZoomIn's 10/9. With a
 * status bar enabled, it reads the panel's zoom result and writes either the new percentage or a
 * failure text to a WizardPanel host or to a BetterLearningWizardPage host's share.
 */
package COM.garveren.HGUI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
  NetworkPanel Zoom Out
 */

public class ZoomOut extends AbstractAction {
    // Instance variables

    Object host;
    NetworkPanel networkPanel;

    /**
     * Without it, actionPerformed takes the bare branch: no status text and no exception handling.
     */
    boolean hasStatusBar;

    /**
     @param networkPanel the instance of NetworkPanel you want to zoom out
     */
    public ZoomOut(Object host, NetworkPanel networkPanel) {
        // Two-argument form; hasStatusBar keeps its default false.
        super(WizardConstants.ZOOM_OUT, GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.MAGNIFY_MINUS.getValue()));
        this.host = host;
        this.networkPanel = networkPanel;
    }

    public ZoomOut(Object host, NetworkPanel networkPanel, boolean hasStatusBar) {
        super(WizardConstants.ZOOM_OUT, GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.MAGNIFY_MINUS.getValue()));
        this.host = host;
        this.networkPanel = networkPanel;
        this.hasStatusBar = hasStatusBar;
    }

/**
 Overrides actionPerformed from AbstractAction, and zooms out the networkPanel.
 @param evt the ActionEvent
 */


    public void actionPerformed(ActionEvent evt) {
	if (hasStatusBar) {
            try {
		// Each click multiplies by 0.9, e.g. 1.0 becomes 0.9, then 0.81.
		double ret = networkPanel.zoom(0.9);
		// Any positive ret counts as success; (int) truncates, so 0.819 is shown as 81%.
		if (ret>0) {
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
            // Any failure from zoom or from writing the status is handed to GarverenGUIError
            // instead of reaching the Swing event thread.
            new GarverenGUIError(e);
            }
	}
	else
	    networkPanel.zoom(0.9);
    }

}
