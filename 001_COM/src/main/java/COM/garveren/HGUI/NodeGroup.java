package COM.garveren.HGUI;

import java.awt.Color;

/**
 * A named node group with a description, identified by an integer id. Its color comes from a
 * custom Color when one is set; otherwise a palette index is mapped through GarverenGUIColor.
 * Equality and hashing use only the id, so two groups with the same id count as equal even if
 * their names or colors differ.
 */
public class NodeGroup implements ColorGroup
{
	private int colorIndex;
	private int id;
	public String name;
	private String description;
	Color customColor;

	public NodeGroup () { }

	public NodeGroup (String name, int id)
	{
		this.name = name;
		// -1 means no palette color was chosen; the index-taking constructors overwrite it.
		this.colorIndex = -1;
		this.id = id;
		description = "";

	}

	public NodeGroup (String name, int colorIndex, int id)
	{
		this (name,id);
		this.colorIndex = colorIndex;
	}

	/**
	 * Same result as the (name, colorIndex, id) constructor; only the argument order differs.
	 */
	public NodeGroup (int id, String name, int colorIndex)
	{
		this (name,id);
		this.colorIndex = colorIndex;
	}

	public void SetCustomColor(Color custom) { customColor = custom; }
	public Color GetCustomColor() { return customColor; }

	public NodeGroup (NodeGroup group)
	{
		this.name = group.name;
		this.colorIndex = group.colorIndex;
		// The copy shares the same Color object, which is fine because Color cannot be changed.
		if (group.customColor != null) this.customColor = group.customColor;
		this.id = group.id;
		this.description = group.description;
	}

	public String toString() { return name; }

	public void setID(int id) { this.id = id; }
	public int getID() { return id; }

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }

	public void setColorIndex(int color) { this.colorIndex = color; }
	public int getColorIndex() { return colorIndex; }

	public Color getColor() 
	{ 
		// A custom color takes precedence over the palette index.
		if (customColor != null) return customColor;
		else return GarverenGUIColor.index2color (colorIndex); 
	}

	public void setDescription(String description) { this.description = description; }
	public String getDescription() { return description; }

	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		if (!(obj instanceof NodeGroup)) return false;

		NodeGroup temp = (NodeGroup) obj;
		return ((temp.getID() == id));
	}

	public int hashCode()
	{
		return id;
	}

	public ColorGroup newInstance(String itemName, int color, int _id)
		{ return new NodeGroup(itemName, color, _id); }
	/**
	 * Needs at least three entries, each from 0 to 255; the Color constructor throws
	 * IllegalArgumentException otherwise. The palette index is set to 0, but getColor returns the
	 * custom color.
	 */
	public ColorGroup newInstance(String itemName, int[] customColor, int _id)
	{ 
		ColorGroup group = new NodeGroup(itemName, 0, _id); 
		// Set the custom color
		group.SetCustomColor(new Color(customColor[0], customColor[1], customColor[2]));
		return group;

	}
	/**
	 * Fixed key parts that ColorGroup callers use to store groups with the model; this class does
	 * not combine them.
	 */
	public String getModelGroupTag() { return "HR_Groups_IDs"; }
	public String getDefaultModelGroups() { return ""; }
	public String getModelGroupPrefix() { return "HR_Group_"; }
	public String getModelGroupPostfixName() { return "_Name"; }
	public String getModelGroupPostfixColor() { return "_Color";	}
	public String getModelGroupPostfixDescription() { return "_Description"; }
}
