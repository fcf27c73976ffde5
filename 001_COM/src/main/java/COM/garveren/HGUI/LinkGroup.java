package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Color;

/**
 * A named, coloured group of links, the link counterpart of NodeGroup. Its identity is its id.
 * Custom link groups are stored on the network as HR_Link_Group_&lt;id&gt;_Name, _Color and
 * _Description, with the ids listed in HR_Link_Groups_IDs.
 */
public class LinkGroup implements ColorGroup
{
	private int colorIndex;
	private int id;
	public String name;
	private String description;
	Color customColor;

	/**
	 * Template instance, used for the tag strings and as a factory.
	 */
	public LinkGroup () { }

	public LinkGroup (int id, String name, int colorIndex)
	{
		this.id = id;
		this.name = name;
		this.colorIndex = colorIndex;
		this.description = "";
	}

	public LinkGroup (int id, String name, int colorIndex, String description)
	{
		this (id, name, colorIndex);
		this.description = description;
	}

	/**
	 * Reads the group with the given id from the network's attributes. A colour containing a space
	 * is read as "red green blue".
	 */
	public LinkGroup (int id, NetworkModel model) throws ExceptionGarveren
	{
		this (id, model.getAttribute(HR.HR_Link_Group_id_Name(id)), -1,
		      model.getAttribute(HR.HR_Link_Group_id_Description(id)));
		String color = model.getAttribute(HR.HR_Link_Group_id_Color(id));
		if (color != null && color.indexOf(' ') >= 0) {
			String[] rgb = color.split(" ");
			customColor = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
		} else if (color != null && color.length() > 0) {
			colorIndex = Integer.parseInt(color);
		}
	}

	/**
	 * The group a link falls back to when its own group is removed: id 0, no group, drawn in the
	 * network's default link colour.
	 */
	public static LinkGroup getDefaultLinkGroup (NetworkModel model)
	{
		return new LinkGroup (0, GarverenGUIConstants.get("NODE_PROPERTIES_no_group"),
		                      GarverenGUIUtils.getAttributeInt(model, "HR_Default_Link", 63));
	}

	public void SetCustomColor(Color custom) { customColor = custom; }
	public Color GetCustomColor() { return customColor; }

	public String toString() { return name; }

	public void setID(int id) { this.id = id; }
	public int getID() { return id; }

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }

	public void setColorIndex(int color) { this.colorIndex = color; }
	public int getColorIndex() { return colorIndex; }

	/**
	 * A custom colour takes precedence over the colour index.
	 */
	public Color getColor()
	{
		if (customColor != null) return customColor;
		else return GarverenGUIColor.index2color (colorIndex);
	}

	public void setDescription(String description) { this.description = description; }
	public String getDescription() { return description; }

	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof LinkGroup)) return false;
		return ((LinkGroup) obj).getID() == id;
	}

	public ColorGroup newInstance(String itemName, int color, int _id)
		{ return new LinkGroup(_id, itemName, color); }

	public ColorGroup newInstance(String itemName, int[] customColor, int _id)
	{
		ColorGroup group = new LinkGroup(_id, itemName, 0);
		group.SetCustomColor(new Color(customColor[0], customColor[1], customColor[2]));
		return group;
	}

	public String getModelGroupTag() { return HR.HR_Link_Groups_IDs(); }
	public String getDefaultModelGroups() { return ""; }
	public String getModelGroupPrefix() { return "HR_Link_Group_"; }
	public String getModelGroupPostfixName() { return "_Name"; }
	public String getModelGroupPostfixColor() { return "_Color"; }
	public String getModelGroupPostfixDescription() { return "_Description"; }
}
