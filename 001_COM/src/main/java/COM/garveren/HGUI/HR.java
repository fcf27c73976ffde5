/*
 * Supplies the string keys for Garveren user interface options, one static method per key. Every
 * key without an id is the method's own name, returned verbatim. The id-taking methods splice an
 * integer between a fixed prefix and suffix, so each group, link group and text label gets its own
 * keys. Most methods are package-private and callable only from COM.garveren.HGUI;
 * HR_DBN_Num_Slices and the two online EM keys are public.
 */
package COM.garveren.HGUI;

/**
 * This class encapsulates the keys used to reference the various
 * options of the Garveren user interface. All methods are static and
 * provide a reference to the option by the option's name.
 */
public class  HR {
    /**
     * Each key is a string literal, so renaming a method leaves its key unchanged, while editing a
     * literal changes the key every caller looks up.
     */
    static final String HR_CDVT_parent()
    { return "HR_CDVT_parent"; }
    
    static final String HR_Compile_Approximate()
    { return "HR_Compile_Approximate"; }
    static final String HR_Compile_ApproxEpsilon()
    { return "HR_Compile_ApproxEpsilon"; }
    static final String HR_Compile_Compress()
    { return "HR_Compile_Compress"; }
    static final String HR_Compile_Optimal_Parameter_A()
    { return "HR_Compile_Optimal_Parameter_A"; }
    static final String HR_Compile_Optimal_Parameter_B()
    { return "HR_Compile_Optimal_Parameter_B"; }
    static final String HR_Compile_Optimal_Parameter_C()
    { return "HR_Compile_Optimal_Parameter_C"; }
    static final String HR_Compile_MaxMinimalSeparators()
    { return "HR_Compile_MaxMinimalSeparators"; }
    static final String HR_Compile_TriangMethod()
    { return "HR_Compile_TriangMethod"; }
    static final String HR_Compile_SaveToMemory()
    { return "HR_Compile_SaveToMemory"; }
    
    static final String HR_DBN_Use_BK()
    { return "HR_DBN_Use_BK"; }

    /**
     * Public, unlike most keys here, so classes outside this package can read the slice-count key.
     */
    public static final String HR_DBN_Num_Slices()
    { return "HR_DBN_Num_Slices"; }

    
    static final String HR_Desc()
    { return "HR_Desc"; }

    static final String HR_Groups_IDs()
    { return "HR_Groups_IDs"; }
    static final String HR_Groups_GroupColors()
    { return "HR_Groups_GroupColors"; }
    static final String HR_Groups_GroupNames()
    { return "HR_Groups_GroupNames"; }
    static final String HR_Groups_UserGroupsNo()
    { return "HR_Groups_UserGroupsNo"; }

    /**
     * HR_Grp and HR_Group return different strings and so name two separate options.
     */
    static final String HR_Grp()
    { return "HR_Grp"; }
    static final String HR_Group()
    { return "HR_Group"; }
    /**
     * With id 3 this yields "HR_Group_3_Name"; a negative id keeps its minus sign, as in
     * "HR_Group_-1_Name".
     */
    static final String HR_Group_id_Name(int id)
    { return "HR_Group_" + id + "_Name"; }
    static final String HR_Group_id_Color(int id)
    { return "HR_Group_" + id + "_Color"; }
    static final String HR_Group_id_Description(int id)
    { return "HR_Group_" + id + "_Description"; }

    static final String HR_LinkMode()
    { return "HR_LinkMode"; }
    static final String HR_LinkModeInstance()
    { return "HR_LinkModeInstance"; }

    static final String HR_Link_Groups_IDs()
    { return "HR_Link_Groups_IDs"; }
    static final String HR_LinkGroup()
    { return "HR_LinkGroup"; }
    /**
     * Link-group keys carry an extra "Link_", so id 3 gives "HR_Link_Group_3_Name", which is
     * distinct from the node-group key for the same id.
     */
    static final String HR_Link_Group_id_Name(int id)
    { return "HR_Link_Group_" + id + "_Name"; }
    static final String HR_Link_Group_id_Color(int id)
    { return "HR_Link_Group_" + id + "_Color"; }
    static final String HR_Link_Group_id_Description(int id)
    { return "HR_Link_Group_" + id + "_Description"; }

    static final String HR_LinkGroupInstance()
    { return "HR_LinkGroupInstance"; }

    static final String HR_LinkControlPoints()
    { return "HR_LinkControlPoints"; }
    static final String HR_LinkControlPointsInstance()
    { return "HR_LinkControlPointsInstance"; }

    static final String HR_Monitor_AutoUpdGraph()
    { return "HR_Monitor_AutoUpdGraph"; }
    static final String HR_Monitor_Chance_Utility()
    { return "HR_Monitor_Chance_Utility"; }
    static final String HR_Monitor_InitSD()
    { return "HR_Monitor_InitSD"; }
    static final String HR_Monitor_InitStates()
    { return "HR_Monitor_InitStates"; }
    static final String HR_Monitor_OpenGraph()
    { return "HR_Monitor_OpenGraph"; }
    static final String HR_Monitor_Mean_Variance()
    { return "HR_Monitor_Mean_Variance"; }
    static final String HR_Monitor_Variance_Utility()
    { return "HR_Monitor_Variance_Utility"; }
    static final String HR_Monitor_Display_Prob_DD()
    { return "HR_Monitor_Display_Prob_DD"; }
    
    static final String HR_Monitor_Utility_Arrange()
    { return "HR_Monitor_Utility_Arrange"; }

    static final String HR_Node_Label_Style()
    { return "HR_Node_Label_Style"; }
    static final String HR_NodeSize()
    { return "HR_NodeSize"; }
    
    static final String HR_Node_showPrivate()
    { return "HR_Node_showPrivate"; }
    static final String HR_Node_states()
    { return "HR_Node_states"; }
    /**
     * HR_Node_TablePrecision and HR_TablePrecision return different strings, so they address two
     * separate options.
     */
    static final String HR_Node_TablePrecision()
    { return "HR_Node_TablePrecision"; }
    static final String HR_TablePrecision()
    { return "HR_TablePrecision"; }
    
    static final String HR_Temp_Use_Sampled_Value()
    { return "HR_Temp_Use_Sampled_Value"; }
    
    static final String HR_Tmp_Tables_Changed()
    { return "HR_Tmp_Tables_Changed"; }

    static final String HR_TextLabel_IDs()
    { return "HR_TextLabel_IDs"; }
    /**
     * Text-label keys follow the group pattern: id 0 gives "HR_TextLabel_0_Description".
     */
    static final String HR_TextLabel_id_Description(int id)
    { return "HR_TextLabel_" + id + "_Description"; }
    static final String HR_TextLabel_id_Font(int id)
    { return "HR_TextLabel_" + id + "_Font"; }
    /**
     * The key drops the underscore in the method name: id 4 gives "HR_TextLabel_4_TextColor". The
     * background-color key below does the same, giving "HR_TextLabel_4_BackgroundColor".
     */
    static final String HR_TextLabel_id_Text_Color(int id)
    { return "HR_TextLabel_" + id + "_TextColor"; }
    static final String HR_TextLabel_id_Background_Color(int id)
    { return "HR_TextLabel_" + id + "_BackgroundColor"; }
    static final String HR_TextLabel_id_Position(int id)
    { return "HR_TextLabel_" + id + "_Position"; }
    static final String HR_TextLabel_id_Size(int id)
    { return "HR_TextLabel_" + id + "_Size"; }
    
    static final String HR_Propagate_Auto()
    { return "HR_Propagate_Auto"; }
    static final String HR_Propagate_AutoSum()
    { return "HR_Propagate_AutoSum"; }
    static final String HR_Propagate_AutoNormal()
    { return "HR_Propagate_AutoNormal"; }
    
    /**
     * Online EM parameters.
     */
    
    public static final String HR_Online_EM_Parameter_Alpha() {
        // Public like the T0 key below, so callers outside the package can use both online EM
        // keys.
        return "HR_Online_EM_Parameter_Alpha";
    }
    
    public static final String HR_Online_EM_Parameter_T0() {
        return "HR_Online_EM_Parameter_T0";
    }
    
}
