/*
 * Defines the financial menu's actions as nested GarverenAction subclasses, each built from its
 * label constant. Only FINANCIAL_Document does work: it runs a Documentor on the network panel of
 * the selected network frame, then writes its result text to the main frame's status bar. The
 * other eight actions share one body that constructs a GarverenGUIError from the
 * not-yet-implemented message.
 */
package COM.garveren.HGUI;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Actions for the financial menu. The label, tooltip and status-bar text of each action are read
 * from GarverenGUIConstants once, when the class loads.
 */
public class HFBEEvents
{
	static final String DOCUMENT 			= GarverenGUIConstants.get("DOCUMENT");
	static final String DOCUMENT_Tip		= GarverenGUIConstants.get("DOCUMENT_Tip");
	static final String DOCUMENT_Result 	= GarverenGUIConstants.get("DOCUMENT_Result");
	
	static final String EXPORT_RESULT			= GarverenGUIConstants.get("EXPORT_RESULT");
	static final String EXPORT_RESULT_Tip		= GarverenGUIConstants.get("EXPORT_RESULT_Tip");
	static final String EXPORT_RESULT_Result	= GarverenGUIConstants.get("EXPORT_RESULT_Result");
	
	static final String OPINION_CALIBRATION			= GarverenGUIConstants.get("OPINION_CALIBRATION");
	static final String OPINION_CALIBRATION_Tip		= GarverenGUIConstants.get("OPINION_CALIBRATION_Tip");
	static final String OPINION_CALIBRATION_Result	= GarverenGUIConstants.get("OPINION_CALIBRATION_Result");


	static final String WEIGHTS				= GarverenGUIConstants.get("WEIGHTS");
	static final String WEIGHTS_Tip			= GarverenGUIConstants.get("WEIGHTS_Tip");
	static final String WEIGHTS_Result		= GarverenGUIConstants.get("WEIGHTS_Result");
	
	static final String STATE_REGULARIZATION			= GarverenGUIConstants.get("STATE_REGULARIZATION");
	static final String STATE_REGULARIZATION_Tip		= GarverenGUIConstants.get("STATE_REGULARIZATION_Tip");
	static final String STATE_REGULARIZATION_Result		= GarverenGUIConstants.get("STATE_REGULARIZATION_Result");

	static final String VAR				= GarverenGUIConstants.get("VAR");
	static final String VAR_Tip			= GarverenGUIConstants.get("VAR_Tip");
	static final String VAR_Result		= GarverenGUIConstants.get("VAR_Result");
	
	static final String ESTIMATE_ANNUAL_FREQUENCY			= GarverenGUIConstants.get("ESTIMATE_ANNUAL_FREQUENCY");
	static final String ESTIMATE_ANNUAL_FREQUENCY_Tip		= GarverenGUIConstants.get("ESTIMATE_ANNUAL_FREQUENCY_Tip");
	static final String ESTIMATE_ANNUAL_FREQUENCY_Result	= GarverenGUIConstants.get("ESTIMATE_ANNUAL_FREQUENCY_Result");
	
	static final String ANNUAL_VAR			= GarverenGUIConstants.get("ANNUAL_VAR");
	static final String ANNUAL_VAR_Tip		= GarverenGUIConstants.get("ANNUAL_VAR_Tip");
	static final String ANNUAL_VAR_Result	= GarverenGUIConstants.get("ANNUAL_VAR_Result");

	static final String MATRIX_VAR			= GarverenGUIConstants.get("MATRIX_VAR");
	static final String MATRIX_VAR_Tip		= GarverenGUIConstants.get("MATRIX_VAR_Tip");
	static final String MATRIX_VAR_Result	= GarverenGUIConstants.get("MATRIX_VAR_Result");
	
	
	/**
	 * Unlike the others, this action is built with an empty label and an icon looked up through
	 * the system class loader, so the icon file has to be on the class path under icons.
	 */
	static class FINANCIAL_Document extends GarverenGUIEventHandler.GarverenAction 
	{
		public FINANCIAL_Document() 
		{
			super("",
				new ImageIcon(
					ClassLoader.getSystemResource(
					"icons/document_model.gif")
				)
			);
		}
  
		public void actionPerformed(ActionEvent e) 
		{
			try 
			{
				// The Documentor works on the panel of whichever network frame is selected when
				// the action fires. The status bar is written only if document returns normally;
				// any exception is passed to GarverenGUIError instead.
				new Documentor(Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel()).document();
				Garveren.mainFrame.getStatusBar().write(DOCUMENT_Result);
			} 
			catch (Exception ex) 
			{
				new GarverenGUIError(ex);
			}
		}
  }
  
  
	/**
	 * Labelled with the EXPORT_RESULT text.
	 */
	static class FINANCIAL_EXPORT_RESULT extends GarverenGUIEventHandler.GarverenAction 
	{
		public FINANCIAL_EXPORT_RESULT() 
		{
			super(EXPORT_RESULT);
		}
  
		public void actionPerformed(ActionEvent e) 
		{
			// GarverenGUIError is built here from a message string rather than an exception; each
			// of the following actions repeats this same body.
			new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
		}
	}

	/**
	 * Labelled with the OPINION_CALIBRATION text; its handler matches the export action.
	 */
	static class FINANCIAL_OPINION_CALIBRATION extends GarverenGUIEventHandler.GarverenAction 
	{
		public FINANCIAL_OPINION_CALIBRATION() 
		{
			super(OPINION_CALIBRATION);
		}
  
		public void actionPerformed(ActionEvent e) 
		{
			new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
		}
	}	
	
	/**
	 * Labelled with the WEIGHTS text; its handler matches the export action.
	 */
	static class FINANCIAL_WEIGHTS extends GarverenGUIEventHandler.GarverenAction 
	{
		public FINANCIAL_WEIGHTS() 
		{
			super(WEIGHTS);
		}
  
		public void actionPerformed(ActionEvent e) 
		{
			new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
		}
	}	
	
	/**
	 * Labelled with the STATE_REGULARIZATION text; its handler matches the export action.
	 */
	static class FINANCIAL_STATE_REGULARIZATION extends GarverenGUIEventHandler.GarverenAction 
	{
		public FINANCIAL_STATE_REGULARIZATION() 
		{
			super(STATE_REGULARIZATION);
		}
  
		public void actionPerformed(ActionEvent e) 
		{
			new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
		}
	}	

	/**
	 * Labelled with the VAR text; its handler matches the export action.
	 */
	static class FINANCIAL_VAR extends GarverenGUIEventHandler.GarverenAction 
	{
		public FINANCIAL_VAR() 
		{
			super(VAR);
		}
  
		public void actionPerformed(ActionEvent e) 
		{
			new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
		}
	}	
	
	/**
	 * Labelled with the ESTIMATE_ANNUAL_FREQUENCY text; its handler matches the export action.
	 */
	static class FINANCIAL_ESTIMATE_ANNUAL_FREQUENCY extends GarverenGUIEventHandler.GarverenAction 
	{
		public FINANCIAL_ESTIMATE_ANNUAL_FREQUENCY() 
		{
			super(ESTIMATE_ANNUAL_FREQUENCY);
		}
  
		public void actionPerformed(ActionEvent e) 
		{
			new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
		}
	}	

	/**
	 * Labelled with the ANNUAL_VAR text; its handler matches the export action.
	 */
	static class FINANCIAL_ANNUAL_VAR extends GarverenGUIEventHandler.GarverenAction 
	{
		public FINANCIAL_ANNUAL_VAR() 
		{
			super(ANNUAL_VAR);
		}
  
		public void actionPerformed(ActionEvent e) 
		{
			new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
		}
	}	

	/**
	 * Labelled with the MATRIX_VAR text; its handler matches the export action.
	 */
	static class FINANCIAL_MATRIX_VAR extends GarverenGUIEventHandler.GarverenAction 
	{
		public FINANCIAL_MATRIX_VAR() 
		{
			super(MATRIX_VAR);
		}
  
		public void actionPerformed(ActionEvent e) 
		{
			new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
		}
	}	
}
