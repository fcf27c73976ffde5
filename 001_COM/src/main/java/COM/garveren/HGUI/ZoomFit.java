/*
 * Rescales a network panel so that all of its nodes fit the visible pane, using the factor
 * computed by ZoomingPane. When the action is built with the status-bar flag, it also reports the
 * new percentage to the host.
 */
package COM.garveren.HGUI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Zooms To Fit to the best zoom level having all nodes visible on the visual pane.
 */

public class ZoomFit extends AbstractAction 
{
    /**
     * Only a WizardPanel or BetterLearningWizardPage host receives the status message; any other
     * object is stored but never used.
     */
    Object host;
    NetworkPanel networkPanel;
    /**
     * Stays false with the two-argument constructor, so that action never writes a status message.
     */
    boolean hasStatusBar;
    
    
    public ZoomFit( Object host, NetworkPanel netPanel) 
    {
        super(WizardConstants.ZOOM_FIT, GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.ZOOM_FIT.getValue()));    
        
        this.host = host;
        networkPanel = netPanel;

    }
    
    public ZoomFit( Object host, NetworkPanel netPanel, boolean hasStatusBar) 
    {
        super(WizardConstants.ZOOM_FIT, GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.ZOOM_FIT.getValue()));    
        
        this.host = host;
        networkPanel = netPanel;
        this.hasStatusBar = hasStatusBar;
    }    
    
    /**
     * Scale the network panel so that all nodes fit and, if there is a
     * status bar, report the new scale through the host.
     */
    public void actionPerformed(ActionEvent ev) {
        if(hasStatusBar)
        {
            try {
                double scaleFactor = 0.0;

                // The factor is applied before it is checked, and a result of 0.0 or below
                // suppresses the message. For example, 0.756 is shown as rint(75.6) = 76%.
                networkPanel.setScaleFactor(scaleFactor = ZoomingPane.computeFitFactor(networkPanel));
                if (scaleFactor > 0.0) {

                    if(host instanceof WizardPanel)
                        ((WizardPanel)host).writeStatus(GarverenGUIConstants.get("str_scaled_to_")
                            + (int) Math.rint(100 * scaleFactor) + "%");

                    if (host instanceof BetterLearningWizardPage)
                        ((BetterLearningWizardPage)host).share.writeWizardStatus(GarverenGUIConstants.get("str_scaled_to_")
                            + (int) Math.rint(100 * scaleFactor) + "%");
                }
            } catch (Exception e)
            {
                new GarverenGUIError(e);
            }
        }
        else
        {
            double scaleFactor = 0.0;

            // Here no exception is caught, so any failure reaches the caller.
            networkPanel.setScaleFactor(scaleFactor = ZoomingPane.computeFitFactor(networkPanel));
        }

    }
}
