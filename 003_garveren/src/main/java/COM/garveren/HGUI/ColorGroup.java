package COM.garveren.HGUI;

import java.awt.Color;

/** color group interface. defines a color group i.e. color constants used internally in the Garveren GUI */
public interface ColorGroup
{
	/** sets the ID of this ColorGroup */
	public void setID(int ID); 
	
	/** return the ID of this ColorGroup */
	public int getID();
	
	/** set the name of this ColorGroup */
	public void setName(String name);
	
	/** return the name of this ColorGroup */
	public String getName();
	
	/** sets the color index of this ColorGroup */
	public void setColorIndex(int index); 
	
	/** returns the color index of this ColorGroup */
	public int getColorIndex();
	
	/** returns the color of this ColorGroup */
	public Color getColor();
	
	/** sets the description of this ColorGroup */
	public void setDescription(String description);
	
	/** returns the description of this ColorGroup */
	public String getDescription();
	
	/** Create new ColorGroup with the given properties */
	public ColorGroup newInstance(String name, int ID, int colorIndex);
	
	/** return the tag name used to represent a ColorGroup */
	public String getModelGroupTag();

	/** returns a default model groups string */
	public String getDefaultModelGroups();

	public String getModelGroupPrefix();
	public String getModelGroupPostfixName();
	public String getModelGroupPostfixColor();
	public String getModelGroupPostfixDescription();
}
