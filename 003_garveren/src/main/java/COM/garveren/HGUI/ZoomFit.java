/*
 * Action that fits the whole network into the view: it computes a fit factor for the panel and
 * applies it. For a positive factor it reports the percentage through the host's status line when
 * the host is one of the two supported types. Any exception is shown as a GUI error.
 */
package COM.garveren.HGUI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class ZoomFit extends AbstractAction
{
		Object host;
		NetworkPanel networkPanel;
		
	    
	    public ZoomFit(Object host, NetworkPanel np) {
	      // The icon is looked up on the system class path under icons/zoom-fit.gif.
	      super("Zoom Fit", new ImageIcon(ClassLoader.getSystemResource("icons/zoom-fit.gif")));
	      this.host = host;
	      networkPanel = np;
	    }
		
	    public void actionPerformed(ActionEvent event) {
	    	
	    	try{
		   		double factor = 0;
		    	networkPanel.setScaleFactor(factor = ZoomingPane.computeFitFactor(networkPanel));
					    	    	
				if (factor > 0) {		    		
		    		if(host instanceof WizardPanel)
						((WizardPanel) host).writeStatus(GarverenGUIConstants.get("str_scaled_to_") + (int) Math.rint(100*factor) + "%");
		    		if(host instanceof BetterLearningWizardPage)
						((BetterLearningWizardPage)host).share.writeWizardStatus(GarverenGUIConstants.get("str_scaled_to_") + (int) Math.rint(100*factor) + "%");
	    	}
			    	
	    	}catch(Exception e){
	    		new GarverenGUIError(e);
	    	}
	    
	    }
};
