/*
 * Keeps one static, shared table of default domain attributes as alternating name and value
 * strings, plus a default node width and height. set(NetworkPanel) pushes these defaults into a
 * domain: it fills each attribute that is null or blank there, and replaces any node size axis
 * that is not positive. setAsDefaults works the other way and captures a domain's current values
 * as the new defaults. Because all state is static, a setAsDefaults call changes what every later
 * set(NetworkPanel) call applies to any domain. get, set and getValue read or write single entries
 * by linear search.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.geom.Point2D;

/**
 * Static class to store domain attributes
 */


public class DomainAttributes 
{
    /**
     * Even indexes hold names and the following odd index holds the value. Every loop steps by 2
     * and reads i + 1, so the length must stay even. Names are never added or removed; only values
     * change.
     */
    private static String[] attributes = { "HR_Grid_X", "40",
                                           "HR_Grid_Y", "40",
                                           "HR_Grid_GridSnap", "0",
                                           "HR_Grid_GridShow", "0",
                                           "HR_Font_Name", GarverenGUIConstants.DEFAULT_HR_Font_Name,
                                           "HR_Font_Size", "-12",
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
                                           "HR_Monitor_Chance_Utility", "0",
                                           "HR_Monitor_Display_Prob_DD", "0",
                                           "HR_Monitor_Mean_Variance", "1",
                                           "HR_Monitor_Variance_Utility", "1",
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
                                           "HR_Zoom_ZoomFactor","100",
                                           "HR_OOBN_FitExpand","0",
                                           "HR_OOBN_CheckConsistency","0",
                                           "HR_Desc", "",
                                           "HR_DBN_Num_Slices", "5" };

    /** 
     * Default node size. 
     * Arbitrary initial value, replaced by setAsDefaults. 
     */
    protected static int basicNodeWidth = 80;
    /**
     * Used by set(NetworkPanel) for each axis of a missing or non-positive domain node size.
     */
    protected static int basicNodeHeight = 40;
    
    /**
     * Set attribute
     */
    protected static void set(String name, String value)
    {
        int i;

        i = getIndex(name);
        // An unknown name is ignored, so this method can't add new attributes.
        if (i < 0)
        {
            return;
        }
        // i is the name's even index, so i + 1 is its value slot.
        attributes[i + 1] = value;
    }

    /**
     * Get attribute value
     */
    protected static String get(String name)
    {
        int i;

        i = getIndex(name);
        if (i < 0)
        {
            // An unknown name gives the same result as a known attribute whose value is empty,
            // such as HR_Desc.
            return "";
        }
        else
        {
            return attributes[i + 1];
        }
    }

    /**
     * Index of the named attribute in the attribute array, or -1
     */
    private static int getIndex(String name)
    {
        int i;

        for (i = 0 ; i < attributes.length ; i += 2)
        {
            // The match is case-sensitive. A null name never matches, so it yields -1.
            if (attributes[i].equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Set missing domain attributes and node size to the defaults
     */
    protected static void set(NetworkPanel hpanel) throws ExceptionGarveren
    {
        NetworkModel hdomain;
        String value;
				int i;
        int x;
        int y;
        Point2D nodeSize;
        hdomain = hpanel.getHome();
        for (i = 0 ; i < attributes.length ; i += 2)
        {
            value = hdomain.getAttribute(attributes[i]);
            // A value made only of spaces counts as missing and is overwritten with the default.
            if ((value == null) || (value.trim().equals("")))
            {
                hdomain.setAttribute(attributes[i], attributes[i+1]);
            }
        }
        x = 0;
        y = 0;
        // If the domain has no node size, x and y stay 0 and both fall back to the defaults below.
        nodeSize = hdomain.getNodeSize();
        if (nodeSize != null)
        {
            // The casts truncate, so a size of 80.7 becomes 80.
            x = (int)nodeSize.getX();
            y = (int)nodeSize.getY();
        }
        // Each axis is checked on its own. A domain size of (0, 50) with the initial defaults
        // becomes (80, 50).
        if (x <= 0)
        {
            x = basicNodeWidth;
        }
        if (y <= 0)
        {
            y = basicNodeHeight;
        }
        // The node size is written back on every call, even when it was already valid.
        hdomain.setNodeSize(new Point2D.Float(x, y));
    }

    /**
     * Store the domain's attribute values and node size as defaults
     */
    protected static void setAsDefaults(NetworkPanel hpanel)
    {
        NetworkModel hdomain;
        int i;
        Point2D nodeSize;
        String value;

        hdomain = hpanel.getHome();
        try 
        {
            for (i = 0 ; i < attributes.length ; i += 2)
            {
                // Values are copied exactly as the domain returns them, except that a null value
                // keeps the current default. set(NetworkPanel) treats a blank value as missing.
                value = hdomain.getAttribute(attributes[i]);
                if (value != null)
                {
                    attributes[i + 1] = value;
                }
            }
            nodeSize = hdomain.getNodeSize();
            if (nodeSize != null)
            {
                // The size is truncated to int and stored with no range check.
                basicNodeWidth = (int)nodeSize.getX();
                basicNodeHeight = (int)nodeSize.getY();
            }
        } 
        catch (ExceptionGarveren e) 
        {
            // If an exception occurs part way through, the attributes copied so far remain the new
            // defaults. The node size then stays unchanged.
            new GarverenGUIError(e);
        }
    }
    
    /**
     * Get the value associated with the key
     */
    protected static String getValue(String key)
    {
        int i; 
        
        // Same lookup as get: the first matching even index, and an empty string for an unknown
        // key.
        for (i = 0; i < attributes.length; i += 2)
        {
            if (attributes[i].equals(key))
            {
                return attributes[i+1];
            }
        }
        return "";
    }
    
}
