package COM.garveren.HGUI;

import javax.swing.JPanel;

/**
 * Base class for all preprocessing of cases prior to learning.
 */
public abstract class CasePreprocess {
	/**
	 * Holds "No error" until a subclass reports a failure through setErrorMessage; only the most
	 * recent message is kept.
	 */
	private String errorMessage = "No error" ;
	
	/**
	 * Returns the title, as it should appear in window titles etc.
	 */
	public abstract String getTitle() ;
	/**
	 * Returns a short description of what the preprocessing does.
	 */
	public abstract String getDescription() ;
	
	/**
	 * @return true if the preprocess needs user-controlled parameters.
	 * In that case, it should provide an "interface panel" for use in a dialog.
	 */
	public boolean providesInterface() {
		return false ;
	}
	
	/**
	 * @param params	parameter specifiers one each String 
	 * @return an extra panel to be included on the dialog.
	 * Effectively, this is a settings panel.
	 */
	public JPanel getInterface(String[] params) {
		return null ;
	}
	
	/**
	 * Sets the processing tool to use the values in its GUI to set its var's.
	 * @return true if successful, false if process must be stopped.
	 */
	public boolean storeValues() {
		return true ;
	}
	
	/**
	 * Returns a message describing the last error that took place.
	 * This message may e.g. be displayed on a GUI.
	 */
	public String getErrorMessage() {
		return errorMessage ;
	}
	
	/**
	 * Set the message describing the last error that took place.
	 * This message may e.g. be displayed on a GUI.
	 */
	public void setErrorMessage(String mess) {
		errorMessage = mess ;
	}
	
	/**
	 * All preprocessing items with the same class are deemed equal.
	 * @return true if this equals o.
	 */
	public boolean equals(Object o) {
		// Equality depends only on the runtime class. Two instances of the same subclass are equal
		// whatever their settings, and a subclass instance never equals an instance of its
		// superclass.
		return o != null && o.getClass().equals(this.getClass()) ;
	}
	
	/**
	 * Transforms the given values.
	 * @return a set of strings with the transformed data.
	 */
	public abstract String[][] process(String[] values) ;

	/**
	 * The transformed set of values can have different names.
	 * If so, the names must be computable from the array of old names.
	 * @return the names of the transformed values.
	 */
	public abstract String[] getNames(String names[]) ;

	/**
	 * The pipe needs to know whether or not multiple pre-processes are allowed.
	 * @return true if multiplePreprocesses are allowed.
	 * Default is false.
	 */
	public boolean multiplePreprocessesAllowed() {
		return false ;
	}
		
	/**
	 * Does nothing by default.
	 */
	public void reset() { }
	
	/**
	 * Lists and combo boxes that render entries by toString show the description.
	 */
	public String toString() {
		return getDescription() ;
	}

} // End of class CasePreprocess
