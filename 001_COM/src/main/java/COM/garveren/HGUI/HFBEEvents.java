/*
 * Defines the financial menu actions as nested GarverenAction subclasses, each declared just after
 * its label, tip and result strings. Only the document action does work: it builds a Documentor
 * for the network panel of the selected network frame, runs it and writes DOCUMENT_Result to the
 * status bar. The other eight actions each raise a GarverenGUIError carrying the text stored under
 * str_the_requested_functionallity_not_yet_impl.
 */
package COM.garveren.HGUI;

/**
 * Actions for the financial menu. Each action has a label, tip and result string, looked up once
 * from GarverenGUIConstants when the class is loaded.
 */
public class HFBEEvents {

    /**
     * Static finals are filled in textual order when the class loads, so GarverenGUIConstants must
     * be able to answer get() before any action here is first touched.
     */
    final static String DOCUMENT = GarverenGUIConstants.get("DOCUMENT");
    final static String DOCUMENT_Tip = GarverenGUIConstants.get("DOCUMENT_Tip");
    final static String DOCUMENT_Result = GarverenGUIConstants.get("DOCUMENT_Result");
    static class FINANCIAL_Document extends GarverenGUIEventHandler.GarverenAction {
	
	public FINANCIAL_Document() 
	{
	    // Passes an empty label, so the DOCUMENT string is not given to the constructor here. The
	    // icon path is /icons/20px/ followed by the name GarverenIcons.HTML yields, and the last
	    // two arguments are null.
	    super("", GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.HTML.getValue()),
		  null, null);
	}
	
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	    try {
		// Works on whichever network frame is selected when the action fires. If
		// getSelectedNetworkFrame() returns null, the resulting NullPointerException lands in the
		// catch below.
		Documentor documentor =
		    new Documentor(Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel());
		documentor.document();
		// The status bar message is written only when document() returns without throwing. Any
		// exception is reported through GarverenGUIError instead.
		Garveren.mainFrame.getStatusBar().write(DOCUMENT_Result);
	    } catch (Exception exc) { new GarverenGUIError(exc); }
	}
    }

    final static String EXPORT_RESULT = GarverenGUIConstants.get("EXPORT_RESULT");
    final static String EXPORT_RESULT_Tip = GarverenGUIConstants.get("EXPORT_RESULT_Tip");
    final static String EXPORT_RESULT_Result = GarverenGUIConstants.get("EXPORT_RESULT_Result");
    static class FINANCIAL_EXPORT_RESULT extends GarverenGUIEventHandler.GarverenAction {
	
	public FINANCIAL_EXPORT_RESULT() 
	{
	    // Unlike the document action, this one passes its label string and no icon to the
	    // three-argument super constructor.
	    super(EXPORT_RESULT, null, null);
	}
	
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	    // Does nothing but raise GarverenGUIError with the text under
	    // str_the_requested_functionallity_not_yet_impl; every action below repeats this same
	    // body.
	    new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
	}
    }

    final static String OPINION_CALIBRATION = GarverenGUIConstants.get("OPINION_CALIBRATION");
    final static String OPINION_CALIBRATION_Tip = GarverenGUIConstants.get("OPINION_CALIBRATION_Tip");
    final static String OPINION_CALIBRATION_Result = GarverenGUIConstants.get("OPINION_CALIBRATION_Result");
    /**
     * Built like FINANCIAL_EXPORT_RESULT: the label alone goes to the constructor, and
     * actionPerformed only shows the shared error text.
     */
    static class FINANCIAL_OPINION_CALIBRATION extends GarverenGUIEventHandler.GarverenAction {
	
	public FINANCIAL_OPINION_CALIBRATION() 
	{
	    super(OPINION_CALIBRATION, null, null);
	}
	
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	    new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
	}
    }

    final static String WEIGHTS = GarverenGUIConstants.get("WEIGHTS");
    final static String WEIGHTS_Tip = GarverenGUIConstants.get("WEIGHTS_Tip");
    final static String WEIGHTS_Result = GarverenGUIConstants.get("WEIGHTS_Result");
    static class FINANCIAL_WEIGHTS extends GarverenGUIEventHandler.GarverenAction {
	
	public FINANCIAL_WEIGHTS() 
	{
	    super(WEIGHTS, null, null);
	}
	
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	    new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
	}
    }

    final static String STATE_REGULARIZATION = GarverenGUIConstants.get("STATE_REGULARIZATION");
    final static String STATE_REGULARIZATION_Tip = GarverenGUIConstants.get("STATE_REGULARIZATION_Tip");
    final static String STATE_REGULARIZATION_Result = GarverenGUIConstants.get("STATE_REGULARIZATION_Result");
    /**
     * Constructing this action reads only STATE_REGULARIZATION; its tip and result strings are
     * loaded at class load but not passed here.
     */
    static class FINANCIAL_STATE_REGULARIZATION extends GarverenGUIEventHandler.GarverenAction {
	
	public FINANCIAL_STATE_REGULARIZATION() 
	{
	    super(STATE_REGULARIZATION, null, null);
	}
	
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	    new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
	}
    }

    final static String VAR = GarverenGUIConstants.get("VAR");
    final static String VAR_Tip = GarverenGUIConstants.get("VAR_Tip");
    final static String VAR_Result = GarverenGUIConstants.get("VAR_Result");
    static class FINANCIAL_VAR extends GarverenGUIEventHandler.GarverenAction {
	
	public FINANCIAL_VAR() 
	{
	    super(VAR, null, null);
	}
	
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	    new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
	}
    }

    final static String ESTIMATE_ANNUAL_FREQUENCY = GarverenGUIConstants.get("ESTIMATE_ANNUAL_FREQUENCY");
    final static String ESTIMATE_ANNUAL_FREQUENCY_Tip = GarverenGUIConstants.get("ESTIMATE_ANNUAL_FREQUENCY_Tip");
    final static String ESTIMATE_ANNUAL_FREQUENCY_Result = GarverenGUIConstants.get("ESTIMATE_ANNUAL_FREQUENCY_Result");
    /**
     * Like the others below it, this action takes a label and two nulls and has no effect beyond
     * the error report.
     */
    static class FINANCIAL_ESTIMATE_ANNUAL_FREQUENCY extends GarverenGUIEventHandler.GarverenAction {
	
	public FINANCIAL_ESTIMATE_ANNUAL_FREQUENCY() 
	{
	    super(ESTIMATE_ANNUAL_FREQUENCY, null, null);
	}
	
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	    new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
	}
    }

    final static String ANNUAL_VAR = GarverenGUIConstants.get("ANNUAL_VAR");
    final static String ANNUAL_VAR_Tip = GarverenGUIConstants.get("ANNUAL_VAR_Tip");
    final static String ANNUAL_VAR_Result = GarverenGUIConstants.get("ANNUAL_VAR_Result");
    static class FINANCIAL_ANNUAL_VAR extends GarverenGUIEventHandler.GarverenAction {
	
	public FINANCIAL_ANNUAL_VAR() 
	{
	    super(ANNUAL_VAR, null, null);
	}
	
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	    new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
	}
    }

    final static String MATRIX_VAR = GarverenGUIConstants.get("MATRIX_VAR");
    final static String MATRIX_VAR_Tip = GarverenGUIConstants.get("MATRIX_VAR_Tip");
    final static String MATRIX_VAR_Result = GarverenGUIConstants.get("MATRIX_VAR_Result");
    /**
     * Last of the eight label-only actions; its handler is identical to the ones above it.
     */
    static class FINANCIAL_MATRIX_VAR extends GarverenGUIEventHandler.GarverenAction {
	
	public FINANCIAL_MATRIX_VAR() 
	{
	    super(MATRIX_VAR, null, null);
	}
	
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	    new GarverenGUIError(GarverenGUIConstants.get("str_the_requested_functionallity_not_yet_impl"));
	}
    }

}
