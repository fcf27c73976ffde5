/*
 * Keeps one process-wide table of default network attribute values and a default node size, shared
 * by every caller through static members. set(NetworkPanel) writes a default onto the panel's
 * model for each attribute that is missing or blank and fixes a non-positive node size, while
 * setAsDefaults copies a model's values back into the table. get, set and getValue read or change
 * single entries by name.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.geom.Point2D;

public class DomainAttributes
{
  /**
   * Names sit at even indices, each followed by its value; every lookup steps through the array
   * two entries at a time.
   */
  private static String [] attributes = { "HR_Grid_X", "40",
                                          "HR_Grid_Y", "40",
                                          "HR_Grid_GridSnap", "0",
                                          "HR_Grid_GridShow", "0",
                                          "HR_Font_Name", GarverenGUIConstants.DEFAULT_HR_Font_Name,
                                          "HR_Font_Size", "" + (-12),
                                          "HR_Font_Weight", "400",
                                          "HR_Font_Italic", "0",
                                          "HR_Propagate_Auto", "1",
                                          "HR_Propagate_AutoSum", "1",
                                          "HR_Propagate_AutoNormal", "1",
                                          "HR_Compile_TriangMethod", "0",
                                          "HR_Compile_Compress", "0",
                                          "HR_Compile_SaveToMemory", "0",
                                          "HR_Compile_Approximate", "0",
                                          "HR_Compile_ApproxEpsilon", "0.00001",
                                          "HR_Compile_MaxMinimalSeparators", "100000",
                                          "HR_Monitor_AutoUpdGraph", "0",
                                          "HR_Monitor_GraphPrecision", "100",
                                          "HR_Monitor_OpenGraph", "0",
                                          "HR_Monitor_InitStates", "5",
                                          "HR_Monitor_Chance_Utility", "1",
                                          "HR_Monitor_Mean_Variance", "1",
                                          "HR_Monitor_Utility_Arrange", "0",
                                          "HR_Monitor_InitSD", "2",
                                          "HR_Color_DiscreteChance", "16",
                                          "HR_Color_ContinuousChance", "48",
                                          "HR_Color_Decision", "17",
                                          "HR_Color_Utility", "36",
                                          "HR_Color_Function", "4",
                                          "HR_Color_DiscreteFunction", "5",
                                          "HR_Color_Instance", "0",
                                          "HR_Color_Interface", "21",
                                          "HR_Information_Arc", "63",
                                          "HR_Binding_Link", "63",
                                          "HR_Functional_Link", "63",
                                          "HR_Probabilistic_Link", "63",
                                          "HR_Utility_Link", "63",
                                          "HR_Groups_UserGroupsNo", "0",
                                          "HR_Groups_GroupNames", "",
                                          "HR_Groups_GroupColors", "",
                                          "HR_Zoom_ZoomFactor", "100",
                                          "HR_OOBN_FitExpand", "0",
                                          "HR_OOBN_CheckConsistency", "0",
                                          "HR_Desc", "",
                                          "HR_DBN_Num_Slices", "5" };

  /**
   * Used by set(NetworkPanel) when the model reports no node size or a non-positive one;
   * setAsDefaults can overwrite it.
   */
  protected static int basicNodeWidth = 80;
  protected static int basicNodeHeight = 40;

  /**
   * Only changes names already in the table; an unknown name is ignored and never added.
   */
  protected static void set(String attr, String value)
  {
    int index = getIndex(attr);
    if(index < 0) return;

    attributes[index+1] = value;
  }

  /**
   * An unknown name yields "" rather than null.
   */
  protected static String get(String attr)
  {
    int index = getIndex(attr);
    if(index < 0) return "";

    return attributes[index+1];
  }

  /**
   * Attributes the model already has with non-blank values are kept, so the defaults only fill
   * gaps. Each dimension of the node size is then replaced separately: a size of (0, 30) becomes
   * (80, 30) with the starting defaults.
   */
  protected static void set(NetworkPanel panel) throws ExceptionGarveren
  {
    NetworkModel n = panel.getHome();

    for(int i = 0; i < attributes.length; i = i+2)
    {
      String attr = n.getAttribute(attributes[i]);
      if(attr == null || attr.trim().equals(""))
      {
        n.setAttribute(attributes[i], attributes[i+1]);
      }
    }
    Point2D pd = n.getNodeSize();

    int node_width = 0;
    int node_height = 0;

    if(pd != null)
    {
      node_width = (int)pd.getX();
      node_height = (int)pd.getY();
    }

    if(node_width <= 0) node_width = basicNodeWidth;
    if(node_height <= 0) node_height = basicNodeHeight;

    n.setNodeSize(new Point2D.Float(node_width,node_height));
  }

  /**
   * Any non-null model value, empty strings included, replaces the table entry, and the node size
   * is copied without a positivity check. If the model throws, the error is shown and the entries
   * already copied stay changed.
   */
  protected static void setAsDefaults(NetworkPanel panel)
  {
    NetworkModel n = panel.getHome();

    try
    {
      for(int i = 0; i < attributes.length; i = i+2)
      {
        String value = n.getAttribute(attributes[i]);
        if(value != null) attributes[i+1] = value;
      }

      Point2D pd = n.getNodeSize();
      if(pd != null)
      {
        basicNodeWidth = (int)pd.getX();
        basicNodeHeight = (int)pd.getY();
      }

    } catch (ExceptionGarveren e) { new GarverenGUIError(e); } 
  }

  /**
   * Gives the same result as get.
   */
  protected static String getValue(String attr)
  {
    for(int i = 0; i < attributes.length; i = i+2)
    {
      if(attributes[i].equals(attr))
      {
        return attributes[i+1];
      }
    }
    return "";
  }
  
  /**
   * Returns the even index of the first matching name, or -1 when no name matches.
   */
  private static int getIndex(String attr)
  {
    for(int i = 0; i < attributes.length; i = i+2)
    {
      if(attributes[i].equals(attr))
      {
        return i;
      }
    }
    return -1;
  }

}
