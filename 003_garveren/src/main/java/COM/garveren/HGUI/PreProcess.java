package COM.garveren.HGUI;

import javax.swing.JPanel;

/**
 * A preprocess is a simple manipulation of a <code>Case</code>'s data bit before it is read by a
 * <code>Reader</code>. Extend PreProcess in order to create more customized preprocess classes.
 *
 */
public abstract class PreProcess {
	/**
	 * Stays -1 until initialize finds the matching field; process(String[]) refuses to run while
	 * it is negative.
	 */
	private int index;
  protected String name;
  private String errorMessage = "No error";

  /**
   * Creates a new nameless preprocess.
   */
  public PreProcess() {
    name = null;
    index = -1;
  }


  public abstract String process(String oldValue) throws PreProcessingException;

  /**
   * Determines whether this Preprocess needs an interface to work properly.
   * This method is called before getInterface(), returns false by default, 
   * and should be overridden to return true.
   */
  public boolean providesInterface() {
      return false;
  }

  /**
   * Return a Panel to use with this preprocess that allows for the output of 
   * an interface that needs to be connected with the calling process.
   * Returns a null JPanel by default, and should be overridden to provide a 
   * useful panel.  
   * 
   */
  public JPanel getInterface() {
    return null;
  }

  /**
   * Before anything else occurs, this determines whether the values will 
   * be stored or not.  Returns true by default.  Override this to make
   * changes.
   */
  public boolean storeValues() {
    return true;
  }

  /**
   * Returns the error message related to a <code>PreProcess</code> failure.
   */
  public String getErrorMessage() {
    return errorMessage;
  }
	
  public void setErrorMessage(String message) {
    errorMessage = message;
  }

	
  /**
   * Returns the name of the <code>PreProcess</code>.
   */
  public String getName() {
      return name;
  }


   /**
   * Returns a short description of the <code>PreProcess</code> that describes its purpose and uses.
   */
  public String getDescription() {
    return "Abstract Preprocess";
  }

  /**
   * Determines whether or not it is ok to use multiple copies of the 
   * same preprocess on one node.  False by default.
   */
  public boolean multiplePreprocessesAllowed() {
    return false;
  }

  /**
   * Two preprocesses are equal when they have the same name.
	 */
	public boolean equals(Object o) {
		// Equality is by name only, so different subclasses with the same name compare equal.
		return ((o instanceof PreProcess) && java.util.Objects.equals(((PreProcess)o).getName(), this.getName()));
	}

	public int hashCode() {
		return java.util.Objects.hashCode(getName());
	}
	

  /**
   * Create a preprocess with the given name.
   */
  protected PreProcess(String name) {
      this.name = name; 
      index = -1;
  }	
   
  
  /**
   * Preprocesses the value of a string.
   * This method is called after a reader reads a value.
   * @param fields A string array of the data to be stored.
   * @returns The manipulated string array
   */
  protected String[] process(String[] fields) throws PreProcessingException {
    // Checked in order: initialized, then enough fields, then a null value, which is passed
    // through.
    if (index < 0) {
      throw new PreProcessNotInitializedException("The replace process has not been initialized, and cannot go on");
    }
		
    if (fields.length <= index) {
 	    throw new PreProcessingException("Not enough fields in data");
    } 	
		
    String value = fields[index];
		
    // A null value is left as is, so process(String) is never called with null.
    if (value == null) {
      return fields;
    }
    // Writes into the caller's array in place; the same array is returned.
    fields[index] = process(value);
		
    return fields;
  }


  /**
   * Finds the index of the field matching this preprocess's name and stores it in index. <p>
   *
   * NOTE: After this method is run, the index variable is set up in order to later replace the
   * data value. Each data value found located at index in a data set is changed into the new data value
   * returned by the <code>process(String oldValue)</code> call.
   * 
   * @param fields the field names to search
   * @exception InvalidPreProcessNodeException Thrown when the specified preprocess name
   * does not correspond to a node in the list.
   */
  protected void initialize(String [] fields) throws InvalidPreProcessNodeException {
    if (fields == null) {
      throw new InvalidPreProcessNodeException ("No nodes in set");
    }
		
		// The first matching field wins. A field whose comparison throws is skipped and does not
		// end the search.
		for (int i = 0; i < fields.length; i++) {
			try {
      if (fields[i] == null) {
  	 		continue;
      }
			
      // Matches either the raw field name or its GarverenGUIUtils.getLegalName form.
      if ((fields[i].equals(getName())) || GarverenGUIUtils.getLegalName(fields[i], null).equals(getName())) {
  	 	  index = i;
  			return;
      }
			
			} catch (Exception e) {
			}
		}
		// Reached only when no field matched, leaving index unchanged.
		throw new InvalidPreProcessNodeException("The specified preprocess name ( " + name + " ) does not match any in the file");

  }


  
  /**
   * Sets the name of the preprocess
   */
  protected void setName(String name){
      this.name = name;
  }


  /**
   * Gets the name of the <code>PreProcess</code>.
   */
  protected String getNodeName() {
      return name;
  }
	

  /**
   * Returnes the preprocess's description.
   */
  public String toString() {
    return getDescription();
  }
}
