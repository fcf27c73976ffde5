package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.geom.Point2D;

/**
 * Default domain attributes shared by all networks, since every member is static.
 */
public class DomainAttributes
{
  /**
   * Keys at even indexes, each followed by its value, so the length must stay even.
   */
  private static String[] attributes =
    {"HR_Grid_X", "40", "HR_Grid_Y", "40",
     "HR_Grid_GridSnap", "0", "HR_Grid_GridShow", "0",
     "HR_Font_Name", GarverenGUIConstants.DEFAULT_HR_Font_Name,
     "HR_Font_Size", "-12", "HR_Font_Weight", "400",
     "HR_Font_Italic", "0", "HR_Propagate_Auto", "1",
     "HR_Propagate_AutoSum", "1", "HR_Propagate_AutoNormal", "1",
     "HR_Compile_TriangMethod", "0", "HR_Compile_Compress", "0",
     "HR_Compile_SaveToMemory", "0", "HR_Compile_Approximate", "0",
     "HR_Compile_ApproxEpsilon", "0.00001",
     "HR_Compile_MaxMinimalSeparators", "100000",
     "HR_Monitor_AutoUpdGraph", "0", "HR_Monitor_GraphPrecision", "100",
     "HR_Monitor_OpenGraph", "0", "HR_Monitor_InitStates", "5",
     "HR_Monitor_Chance_Utility", "1","HR_Monitor_Mean_Variance", "1",
     "HR_Monitor_Utility_Arrange", "0",
     "HR_Monitor_InitSD", "2", "HR_Color_DiscreteChance", "16",
     "HR_Color_ContinuousChance", "48", "HR_Color_Decision", "17",
     "HR_Color_Utility", "36", "HR_Color_Function", "4",
     "HR_Color_Instance", "0", "HR_Color_Interface", "21",
     "HR_Groups_UserGroupsNo", "0", "HR_Groups_GroupNames", "",
     "HR_Groups_GroupColors", "", "HR_Zoom_ZoomFactor", "100",
     "HR_OOBN_FitExpand", "0", "HR_OOBN_CheckConsistency", "0",
     "HR_Desc", ""
    };

  protected static int basicNodeWidth = 80;
  protected static int basicNodeHeight = 40;

  /**
   * An unknown key is ignored, so only keys already in the table can be given values.
   */
  protected static void set(String key, String val)
  {
    int index = getIndex(key);
    if (index < 0)
      return;
    attributes[index + 1] = val;
  }

  protected static String get(String key)
  {
    int index = getIndex(key);
    if (index < 0)
      return "";
    return attributes[index + 1];
  }

  /**
   * Writes defaults only for attributes that are missing or blank on the network. A missing or
   * non-positive node size falls back to the basic size.
   */
  protected static void set(NetworkPanel net) throws ExceptionGarveren
  {
    NetworkModel model = net.getHome();
    for (int i = 0; i < attributes.length; i += 2)
    {
      String temp = model.getAttribute(attributes[i]);
      if (temp == null || temp.trim().equals(""))
        model.setAttribute(attributes[i], attributes[i + 1]);
    }
    Point2D size = model.getNodeSize();
    int width = 0, height = 0;
    if (size != null)
    {
      width = (int)size.getX();
      height = (int)size.getY();
    }
    if (width <= 0)
      width = basicNodeWidth;
    if (height <= 0)
      height = basicNodeHeight;
    model.setNodeSize(new Point2D.Float(width, height));
  }

  /**
   * Copies the network's attribute values and node size into the shared defaults used by later
   * calls.
   */
  protected static void setAsDefaults(NetworkPanel net)
  {
    NetworkModel model = net.getHome();
    try
    {
      for(int i = 0; i < attributes.length; i += 2)
        attributes[i + 1] = model.getAttribute(attributes[i]);
      Point2D nodeSize = model.getNodeSize();
      basicNodeWidth = (int)nodeSize.getX();
      basicNodeHeight = (int)nodeSize.getY();
    }
    catch(ExceptionGarveren eh)
    {
      new GarverenGUIError(eh);
    }
  }

  /**
   * Same result as get: an empty string for an unknown key.
   */
  protected static String getValue(String attrib)
  {
    for(int i = 0; i < attributes.length; i += 2)
      if(attributes[i].equals(attrib))
	return attributes[i + 1];
    return "";
  }

  private static int getIndex(String key)
  {
    for(int i = 0; i < attributes.length; i += 2)
      if(attributes[i].equals(key))
	return i;
    return -1;
  }
}
