package COM.garveren.HGUI;

import javax.swing.JPanel;

/**
 * Parent class for all preprocesses. 
 * It provides the basic functionality of a preprocess. All specific preprocesses
 * need to extend this class to implement their specific functionality.
 */
public abstract class PreProcess{

	/**
	 * The name of this preprocess corresponds to the column name to which this preprocess
	 * should be applied.
	 */
	protected String name;

	
	/**
	 * Variable is set if an error occures while values are edited
	 */
	private String errorMessage = GarverenGUIConstants.get("str_no_error");
	
	/**
	 * Keeps track of the index of the field. 
	 * It coresponds to the column which this preprocess is also applied to.
	 */
	private int index;

	/**
	 * Constructor
	 */
	public PreProcess()
	{
			name = null;
			// index -1 marks an uninitialized preprocess; process(String[]) throws until
			// initialize finds the column.
			index = -1;
	}
	/**
	 * Tells whether this preprocess could provide additional information to the user
	 * Override to return true if and only if getInterface() returns a non - null object
	 * @return true if and only if the preprocess provides a Swing interface.
	 */
	public boolean providesInterface(){
		// Keep in step with getInterface: return true only when it returns non-null.
		return false;
	}
	
	/** if this process needs an extra information from the user override this
     * to return a not null JPanel to get this information.
     * @return the swing component
     */
	public JPanel getInterface(){
		return null;
	}
	
    /**
     * this method return true if the changes in the interface must write into the file
     * @return true automatically.
     */
    public boolean storeValues()
    {
        return true;
    }
    
    /**
     * This error message is used by the interface.
     * Override to return a more specific error message.
     * @return the error message of this preprocess
     */
    public String getErrorMessage(){
    	return errorMessage;
    }
    
    /**
     * This error message is used by the interface.
     * Override to specify a more specific error message.
     *
     */
    public void setErrorMessage(String err){
    	errorMessage = err;
    }
    
	/**
	 * The name of the column which this preprocess is applied to.
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * This method should return the replace string 
	 * which must be written into the file instead of target string
	 * 
	 * @param target is the original string
	 * @return the string which must be written into the file
	 * @throws PreProcessingException
	 */
	public abstract String process(String target) throws PreProcessingException;
	
	/**
	 * Caution: Do not modify!
	 * @return a brief description about this preprocess
	 */
	public String getDescription(){
		return "Abstract Preprocess";
	}
	/**
	 * Override to allow multiple preprocess with the same name applied to one column
	 * @return whether multiple preprocesses are allowed
	 */
	public boolean multiplePreprocessesAllowed(){
		return false;
	}
	/**
	 * @return true if obj is a preprocess with the same name,
	 * i.e. applied to the same column.
	 */
	public boolean equals(Object obj)
	{
		// Equality depends only on the column name, so preprocesses of different kinds on one
		// column are equal.
		return (obj instanceof PreProcess ?
				(getName() == null ? ((PreProcess)obj).getName() == null : getName().equals(((PreProcess)obj).getName()))
				: false);
	}
	/**
	 * Constructs this preprocess with name of the column which this preprocess is applied to 
	 */
	protected PreProcess(String nodeName){
		name = nodeName;
		index = -1;
	}
	
	/**
	 * Updates the line as it was read before calling this method
	 * by calling {@link #process(String str)} on the column which this preprocess is
	 * applied to.
	 * @param line an array of string read from the original file
	 * @return the manipulated line if a preprocess is applied to that column.
	 * @throws PreProcessingException 
	 */
	protected String[] process(String[] line) throws PreProcessingException
	{
		// The array is changed in place; the return value is the same array passed in.
		String ret[] = line;
		// Initialization is checked before the line length, so an uninitialized preprocess always
		// reports that first.
		if(index<0) throw new PreProcessNotInitializedException(GarverenGUIConstants.get("str_the_replace_process_has_not_been_initialized_and_cannot_go_on"));
		if(line.length <= index) throw new PreProcessingException(GarverenGUIConstants.get("str_not_enough_fields_in_data"));
		String target = line[index];
		// Null fields are never passed to process(String).
		if(target == null){
			// a missing field is left unchanged
		}
		else 
		{
			ret[index] = process(target);
		}
		return ret;
	}

	/**
	 * Initializes the internal index which corresponds to the column of the original file.
	 * After calling this method the corresponding column of the original file can be processed
	 * by calling {@link #process(String[] line)}
	 * @param nodeNames an array of column (node) names which corresponds one to one to the line read from the original file
	 * @throws InvalidPreProcessNodeException if the target of this process does not exist in the given strings
	 */
	protected void initialize(String nodeNames[])
		throws InvalidPreProcessNodeException
	{
		if(nodeNames == null) throw new InvalidPreProcessNodeException(GarverenGUIConstants.get("str_no_nodes_in_set") );
		for (int i = 0; i < nodeNames.length; i++)
			try{
				if(nodeNames[i] != null){
					// Accepts either the raw column name or its legal-name form, and the first
					// matching column wins.
					if(nodeNames[i].equals(getName()) || GarverenGUIUtils.getLegalName(nodeNames[i], null).equals(getName())){
						index = i;
						return;
					}
				}
			}catch(Exception e){
				// names that cannot be checked are skipped
			}

		// Reached when no column matches, including when nodeNames is empty.
		throw new InvalidPreProcessNodeException(GarverenGUIConstants.get("str_the_specified_preprocess_name_") + name + GarverenGUIConstants.get("str__does_not_match_any_in_the_file")); //$NON-NLS-3$
	}
	
	/**
	 * Sets new name for this preprocess
	 * @param newName The new node name
	 */
	protected void setName(String newName)
	{
		name = newName;
	}
	
	/**
	 * This method is same as {@link #getName()}
	 * @return the name of the column
	 */
	protected String getNodeName()
	{
		return name;
	}
	
	public String toString()
	{
		// Lists and combo boxes display the description, not the column name.
		return getDescription();
	}
}
