package COM.garveren.HGUI;

import java.awt.Color;

/**
 * Imlementation of object that specifies color group for one or more parts of model (nodes)
 */
public interface ColorGroup {
	/**
	 * Set this color group ID to specified value.
	 * 
	 * @param newID new ID value
	 */
	public void setID(int newID);
	
	/**
	 * Return ID of this color group.
	 * ID is unique identifier of color group and is used (in saved file) to specify which nodes belong to this color group.
	 * 
	 * @return current ID value
	 */
	public int getID();

	/**
	 * Set new color for AlternativeColors
	 * 
	 * @param config new custom color value
	 */
	public void SetCustomColor(Color config);
	
	/**
	 * Returns custom color for AlternativeColors.
	 * 
	 * @return custom color value
	 */
	public Color GetCustomColor();

	/**
	 * Sets name of this ColorGroup.
	 * 
	 * @param name new name
	 */
	public void setName(String name);
	
	/**
	 * Returns name of this ColorGroup.
	 * 
	 * @return current name
	 */
	public String getName();

	/**
	 * Sets color index of this ColorGroup.
	 * 
	 * @param indexNew new color index
	 */
	public void setColorIndex(int indexNew);
	
	/**
	 * Returns color index of this ColorGroup.
	 * 
	 * @return current color index
	 */
	public int getColorIndex();

	/**
	 * Returns color of this ColorGroup.
	 * 
	 * @return current color
	 */
	public Color getColor();

	/**
	 * Sets description of this ColorGroup.
	 * 
	 * @param descrNew new description
	 */
	public void setDescription(String descrNew);

	/**
	 * Returns description of this ColorGroup.
	 * 
	 * @return current description
	 */
	public String getDescription();

	/**
	 * Creates new instance of ColorGroup.
	 * Implementation should return (if applicable) singleton of itself filled with given values
	 * 
	 * @param name name of that should be given to ColorGroup
	 * @param ID ID of that should be given to ColorGroup
	 * @param index color index of that should be given to ColorGroup
	 * @return new ColorGroup instance
	 */
	public ColorGroup newInstance(String name, int ID, int index);
	
	/**
	 * Overload of the factory that takes an array of IDs instead of a single one. The interface
	 * fixes no rule for a null or empty array, nor for how the IDs relate to getID, so each
	 * implementation decides. Like the single-ID form, it may return this object refilled rather
	 * than a new instance, so callers must not assume a distinct object.
	 */
	public ColorGroup newInstance(String name, int[] ID, int index);
	
	/**
	 * Returns tag used to marrk that line is about model group definition.	
	 * 
	 * @return model group tag
	 */
	public String getModelGroupTag();
	
	/**
	 * Returns default (in groupID property) reference to group with given number 
	 * 
	 * @return default model groups declaration
	 */
	public String getDefaultModelGroups();

	/**
	 * Returns prefix of model group line.
	 * 
	 * @return model group prefix string
	 */
	public String getModelGroupPrefix(); 

	/**
	 * Returns postifx of name part of model group line.
	 * 
	 * @return postfix of name marker 
	 */
	public String getModelGroupPostfixName();

	/**
	 * Returns postifx of color (index) part of model group line.
	 * 
	 * @return postfix of color marker 
	 */
	public String getModelGroupPostfixColor();

	/**
	 * Returns postifx of description part of model group line.
	 * 
	 * @return postfix of description marker 
	 */
	public String getModelGroupPostfixDescription();
}
