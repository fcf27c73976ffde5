package COM.garveren.HGUI;

import java.awt.Image;
import java.awt.Point;

import javax.swing.ImageIcon;

/**
 * Class storing various constants used in learning wizards
 *
 */
public class WizardConstants {
    /**
     * Fields set from literals, like this size and the English strings below, are compile-time
     * constants. Other classes copy their values when they are compiled, so changing one needs
     * those classes recompiled too. Fields filled by GarverenGUIConstants.get are not constants, and
     * readers always see the current value.
     */
    public static final int WIZARD_WIDTH = 850;
    public static final int WIZARD_HEIGHT = 600;
    /**
     * Every label read through GarverenGUIConstants.get is fetched once, when this class is first
     * initialized, and never refreshed. Any exception thrown by a lookup here turns into an
     * ExceptionInInitializerError, and every later use of the class fails. The same key also feeds
     * helpPanel, so both show the same text.
     */
    public static final String help = GarverenGUIConstants.get("WIZARDS_CONSTANTS_HELP");
    /**
     * The arrow is added outside the looked-up text, so translations must not include it, or it
     * shows twice. The back label below gets its arrow in front in the same way.
     */
    public static final String next = GarverenGUIConstants.get("WIZARDS_CONSTANTS_NEXT") + " >";
    public static final String back = "< " + GarverenGUIConstants.get("WIZARDS_CONSTANTS_BACK");
    public static final String cancel = GarverenGUIConstants.get("WIZARDS_CONSTANTS_CANCEL");
    public static final String finish = GarverenGUIConstants.get("WIZARDS_CONSTANTS_FINISH");
    public static final String close = GarverenGUIConstants.get("WIZARDS_CONSTANTS_CLOSE");
    // help panel buttons
    public static final String helpPanel = GarverenGUIConstants.get("WIZARDS_CONSTANTS_HELP");
    /**
     * Uses the same key as close, so editing that one translation changes both labels. Give this
     * button its own key if the two must differ.
     */
    public static final String helpPanel_close = GarverenGUIConstants.get("WIZARDS_CONSTANTS_CLOSE");
    // classifier type constants
    public static final String classifierType = "Classifier Type";
    public static final String classifierType_message = "Please select the type of the classifier.";
    public static final String classifierType_type = "Type";
    public static final String classifierType_nbc = "Naive Bayesian Classifier";
    public static final String classifierType_tan = "Tree Augmented Naive Bayesian Classifier";
    public static final String classifierType_existing = "Use Existing Network";
    // data acquisition constants
    public static final String dataAcquisition = "Data Acquisition";
    public static final String dataAcquisition_specify_source = "Please specify the source " +
            "of the data used for learning.";
    public static final String dataAcquisition_specify_test_source = "Please specify the " +
            "source of the data used for testing the model.";
    public static final String dataAcquisition_text_file = "Text File";
    public static final String dataAcquisition_file = "File";
    public static final String dataAcquisition_choose_file = "Browse";
    public static final String dataAcquisition_read_node_names = "Read node names from file";
    public static final String dataAcquisition_use_separator = "Specify Separator";
    public static final String dataAcquisition_database = "Database";
    public static final String dataAcquisition_database_connection =
                GarverenGUIConstants.get("AW_Data_database_connection");
    public static final String dataAcquisition_database_type = "Database Type";
    public static final String dataAcquisition_sid = "SID";
    public static final String dataAcquisition_database_name = "Database Name";
    public static final String dataAcquisition_host = "Host";
    public static final String dataAcquisition_port = "Port";
    public static final String dataAcquisition_user = "User";
    public static final String dataAcquisition_password = "Password";
    public static final String dataAcquisition_driver = "Driver";
    public static final String dataAcquisition_url = "URL";
    /**
     * Fully qualified class names of the Apache Derby network-client and embedded JDBC drivers.
     * Because they are plain strings, the compiler does not check them, and a misspelling only
     * shows up when a driver of that name is looked for.
     */
    public static final String dataAcquisition_derbyClientDriver =
                    "org.apache.derby.jdbc.ClientDriver";
    /**
     * Embedded counterpart of the client driver name above. It must match the Derby class name
     * exactly.
     */
    public static final String dataAcquisition_derbyEmbeddedDriver =
                    "org.apache.derby.jdbc.EmbeddedDriver";
    public static final String dataAcquisition_inserted = "Use inserted data";
    public static final String dataAcquisition_select = "Select";
    public static final String dataAcquisition_help = "No help available";
    /**
     * Help paths under "help/" are relative and differ from the "pages/manual/" paths used further
     * down. Nothing at compile time checks that the file exists.
     */
    public static final String nodesSummary_help_page = "help/nodesSummary.htm";
    public static final String featureSelection_help_page = "help/featureSelection.htm";
    public static final String featureSelection_info = "Feature selection can narrow " +
            "the set of nodes.";
    public static final String featureSelection_alg_info =
             GarverenGUIConstants.get("WIZARDS_FEATURE_SELECTION_Algorithm_Info");
    public static final String dataAcquisition_sample_data = "Sample data";
    public static final String dataAcquisition_sample_method = "Method";
    // database configuration
    public static final String databaseConfiguration = "Database Configuration";
    public static final String databaseConfiguration_prompt_text =
            "Select which tables to use for learning, and specify the necessary joins between" +
            " the tables.";
    public static final String databaseConfiguration_table_information = "Tables";
    public static final String databaseConfiguration_join_information = "Joins";
    public static final String databaseConfiguration_add_table = "Add";
    /**
     * Kept apart from the join "Remove" label below, even though the text is the same, so each
     * button can be relabelled on its own.
     */
    public static final String databaseConfiguration_remove_table = "Remove";
    public static final String databaseConfiguration_add_join = "Define";
    public static final String databaseConfiguration_remove_join = "Remove";
    public static final String databaseConfiguration_edit_join = "Edit";
    public static final String databaseConfiguration_join_definition = "Join Definition";
    public static final String databaseConfigurationAddJoin = "Define Join";
    public static final String databaseConfigurationAddJoin_to = "To";
    public static final String databaseConfigurationAddJoin_from = "From";
    public static final String databaseConfigurationAddJoin_variable = "Variable";
    public static final String databaseConfigurationAddJoin_table = "Table";
    public static final String databaseConfigurationAddJoin_add = "Add";
    public static final String databaseConfigurationAddJoin_and = "And";
    public static final String databaseConfigurationAddJoin_or = "Or";
    public static final String databaseConfigurationAddJoin_delete = "Delete";
    public static final String databaseConfigurationAddJoin_cancel = "Cancel";
    public static final String databaseConfigurationAddJoin_ok = "OK";
    public static final String databaseConfiguration_help = "No help available";
    public static final String databaseConfiguration_help_page = "help/databaseConfigurationHelp.html";
    // data preprocessing
    public static final String dataPreprocessing = "Data Preprocessing";
    public static final String dataPreprocessing_variable = "Variable";
    public static final String dataPreprocessing_process_type = "Preprocess type";
    public static final String dataPreprocessing_exclude = "Exclude";
    public static final String dataPreprocessing_exclude_variable = "Exclude Variable";
    public static final String dataPreprocessing_exclude_text =
            "Select which variables to include in the dataset";
    public static final String dataPreprocessing_exclude_all = "Exclude All";
    public static final String dataPreprocessing_include_all = "Include All";
    public static final String dataPreprocessing_save_database = "Save In Database";
    public static final String dataPreprocessing_relabel = "Label Variables";
    public static final String dataPreprocessing_relabelling_variables =
            "Relabelling Variables";
    public static final String dataPreprocessing_name = "Name";
    public static final String dataPreprocessing_label = "Label";
    public static final String dataPreprocessing_preprocess_text =
            "Define preprocess(es) for each variable";
    public static final String dataPreprocessing_value_replace = "Value Replace";
    public static final String dataPreprocessing_use_replace = "Use Replacing";
    public static final String dataPreprocessing_add_replace = "Add";
    public static final String dataPreprocessing_remove_replace = "Remove";
    public static final String dataPreprocessing_existing_from =
            "Specified from value is already used in another replace";
    public static final String dataPreprocessing_discretize = "Discretize";
    public static final String dataPreprocessing_use_intervals = "Use intervals";
    public static final String dataPreprocessing_to = "To";
    public static final String dataPreprocessing_from = "From";
    public static final String dataPreprocessing_add_interval = "Add";
    public static final String dataPreprocessing_remove_interval = "Remove";
    public static final String dataPreprocessing_auto_interval = "Auto";
    public static final String dataPreprocessing_auto_interval_lower =
            "Specify lower bound";
    public static final String dataPreprocessing_auto_interval_intervals =
            "Number of intervals";
    public static final String dataPreprocessing_auto_interval_upper =
            "Specify upper bound";
    public static final String dataPreprocessing_auto_interval_include_lower_inf =
            "Extend lower bound to infinity";
    public static final String dataPreprocessing_auto_interval_include_upper_inf =
            "Extend upper bound to infinity";
    /**
     * The embedded newline splits the message over two lines when it is shown.
     */
    public static final String dataPreprocessing_overlapping_interval =
            "Illegal interval:\nOverlap detected";
    public static final String dataPreprocessing_preview_data = "Preview Data";
    public static final String dataPreprocessing_save_data = "Save Data";
    public static final String dataPreprocessing_help_page = "help/dataPreprocessingHelp.html";
    public static final String dataPreprocessing_analyse_data = "Analyse";
    public static final String dataPreprocessing_analyse_data_text = "Analyse the data with respect to the" +
    		" distribution of the states, and perform discretization of numerical data.";
    /**
     * String defining the title of the window of the Structural Constraints Wizard
     */
    public static final String STRUCTURAL_CONSTRAINTS_TITLE =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_Title");

    /**
     * String defining the prompt of the Structural Constraints Wizard
     */
    public static final String STRUCTURAL_CONSTRAINTS_PROMPT =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_Prompt");

    /**
     * String defining the tip for the save button of the Structural Constraints Wizard
     */
    public static final String STRUCTURAL_CONSTRAINTS_Save_Tip =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_Save_Tip");

    /**
     * String defining the title of the select tool
     */
    public static final String SELECT_TOOL =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_Select_Tool");

    /**
     * String defining the title of arrow constraint tool
     */
    public static final String ARROW_CONSTRAINT_TOOL =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_Arrow_Constraint_Tool");

    /**
     * String defining the title of no arrow constraint tool
     */
    public static final String NO_ARROW_CONSTRAINT_TOOL =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_No_Arrow_Constraint_Tool");

    /**
     * String defining the title of the link constraint tool
     */
    public static final String LINK_CONSTRAINT_TOOL =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_Link_Constraint_Tool");

    /**
     * String defining the title of no link constraint tool
     */
    public static final String NO_LINK_CONSTRAINT_TOOL =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_No_Link_Constraint_Tool");

    /**
     * Hotspot of the constraint tool cursors
     */
    public static final Point TOOL_CURSORS_HOTSPOT = new Point(6, 6);

    /**
     * Icon of the arrow constraint cursor
     */
    public static final ImageIcon ARROW_CONSTRAINT_CURSOR =
                        GarverenGUIConstants.readImageIcon("/icons/30px/" + GarverenIcons.ARROW_CONSTRAINT_CURSOR.getValue());

    /**
     * Image of the arrow constraint cursor
     */
    public static final Image ARROW_CONSTRAINT_CURSOR_IMAGE =
                        ARROW_CONSTRAINT_CURSOR.getImage();

    /**
     * Icon of the no arrow constraint cursor
     */
    public static final ImageIcon NO_ARROW_CONSTRAINT_CURSOR =
                        GarverenGUIConstants.readImageIcon("/icons/30px/" + GarverenIcons.NO_ARROW_CONSTRAINT_CURSOR.getValue());

    /**
     * Image of the no arrow constraint cursor
     */
    public static final Image NO_ARROW_CONSTRAINT_CURSOR_IMAGE =
                        NO_ARROW_CONSTRAINT_CURSOR.getImage();


    /**
     * Icon of the link constraint cursor
     */
    public static final ImageIcon LINK_CONSTRAINT_CURSOR =
                        GarverenGUIConstants.readImageIcon("/icons/30px/" + GarverenIcons.LINK_CONSTRAINT_CURSOR.getValue());

    /**
     * Image of the link constraint cursor
     */
    public static final Image LINK_CONSTRAINT_CURSOR_IMAGE =
                        LINK_CONSTRAINT_CURSOR.getImage();

    /**
     * Icon of the no link constraint cursor
     */
    public static final ImageIcon NO_LINK_CONSTRAINT_CURSOR =
                        GarverenGUIConstants.readImageIcon("/icons/30px/" + GarverenIcons.NO_LINK_CONSTRAINT_CURSOR.getValue());

    /**
     * Image of the no link constraint cursor
     */
    public static final Image NO_LINK_CONSTRAINT_CURSOR_IMAGE =
                        NO_LINK_CONSTRAINT_CURSOR.getImage();


    /**
     * String defining the zoom in feature
     */
    public static final String ZOOM_IN =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_Zoom_In");


    /**
     * String defining the zoom out feature
     */
    public static final String ZOOM_OUT =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_Zoom_Out");

    /**
     * String defining the zoom fit feature
     */
    public static final String ZOOM_FIT =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_Zoom_Fit");

    /**
     * String defining the delete feature
     */
    public static final String DELETE =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_CONSTRAINTS_Delete");

    /**
     * String defining the help page of the Structural Constraints Wizard
     */
    public static final String STRUCTURAL_CONSTRAINTS_HELP_PAGE =
                                            "pages/manual/networkwindowsandmenus/helppanes/structurelearningpane.html";

    /**
     * Constants used with the Structural Learning panel
     */
    public static final String structuralLearning = GarverenGUIConstants.get("WIZARDS_STRUCTURE_LEARNING_Title");
    public static final String structuralLearning_max_parents =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_LEARNING_Max_Parents");
    public static final String structuralLearning_significance_level =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_LEARNING_Significance_Level");
    public static final String structuralLearning_structure_info =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_LEARNING_Structure_Info");
    /**
     * Lookup keys are matched exactly as written. The key here must stay identical to the resource
     * entry, spelling included.
     */
    public static final String STRUCTURAL_LEARNING_ALGORITHMS_INFO =
                        GarverenGUIConstants.get("WIZARDS_STRUCTURE_LEARNING_Algortithms_Info");
    /**
     * The trailing newline puts whatever detail is appended after it on its own line.
     */
    public static final String structuralLearning_unable_to_complete =
            "Structure learning was not able to complete:\n";
    /**
     * Holds the same page as the structural constraints and data dependences help pages, but as a
     * separate literal. Changing one path leaves the others pointing at the old page.
     */
    public static final String structuralLearning_help_page =
                        "pages/manual/networkwindowsandmenus/helppanes/structurelearningpane.html";
    public static final String structuralLearning_help = "";

    /**
     * Constants used with the dataStreamViewer
     */
    public static final String dataStreamViewer = "View Data";
    /**
     * This text and the one below are fragments to be joined around case numbers, giving for
     * example "Viewing from case 1 to case 50". Their leading and trailing spaces are part of that
     * layout.
     */
    public static final String dataStreamViewer_viewing_from = "Viewing from case ";
    public static final String dataStreamViewer_viewing_to = " to case ";
    public static final String dataStreamViewer_reset = "Reset";
    public static final String dataStreamViewer_more_data ="More Data";
    public static final String dataStreamViewer_close = "Close";

    /**
     * String defining the title of the Structural Uncertainties Wizard
     */
    public static final String STRUCTURAL_UNCERTAINTIES_TITLE =
        GarverenGUIConstants.get("WIZARDS_STRUCTURE_UNCERTAINTIES_Title");

    /**
     * String defining the prompt of the Structural Uncertainties Wizard
     */
    public static final String STRUCTURAL_UNCERTAINTIES_PROMPT =
        GarverenGUIConstants.get("WIZARDS_STRUCTURE_UNCERTAINTIES_Prompt");

    /**
      * String defining the message given when not able to automatically finish
      * a region specification.
      */
     public static final String STRUCTURAL_UNCERTAINTIES_UNABLE_TO_COMPLETE =
        "Unable to automatically finish region - specification";

    /**
     * String defining the help page of the Structural Uncertainties
     * Wizard
     */
    public static final String STRUCTURAL_UNCERTAINTIES_HELP_PAGE =
        "pages/manual/networkwindowsandmenus/helppanes/structuraluncertaintieshelppane.html";

    /** String defining the title of the Data Dependences Wizard */
    public final static String DATA_DEPENDENCES_TITLE =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Title");

   /** String defining the directed graph shown */
    public final static String DIR_GRAPH_SHOWN =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Dir_Graph_Shown");

    /** String defining the undirected graph shown */
    public final static String UNDIR_GRAPH_SHOWN =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_UnDir_Graph_Shown");

    /** String defining the text used in the "Threshold equals ..." label */
    public final static String THRESHOLD_EQUALS =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Threshold_Equals");

    /** String defining the text used in the "Forced links present..." label */
    public final static String FORCED_LINKS_PRESENT =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Forced_Links_Present");

    /** String defining the text used in the "No forced links determined" label */
    public final static String FORCED_LINKS_ABSENT =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Forced_Links_Absent");

    /** String defining the text used in the "shown" part of the Show checkboxes */
    public final static String SHOWN =
      GarverenGUIConstants.get("WIZARD_CONSTANT_Shown") + ".";

    /** String defining the text used in the "hidden" part of the Show checkboxes */
    public final static String HIDDEN =
      GarverenGUIConstants.get("WIZARD_CONSTANT_Hidden") + ".";

    /** String defining the text used in the "Stretched slider by..." label */
    public final static String STRETCHED_SLIDER_BY =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Stretched_Slider_By");

    /** String defining the text used in the "Compressed slider by..." label */
    public final static String COMPRESSED_SLIDER_BY =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Compressed_Slider_By");

    /** String defining the prompt of the Data Dependences Wizard */
    public final static String DATA_DEPENDENCES_PROMPT =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Prompt");

    /** The label of the button: Resulting links */
    public final static String RESULTING_LINKS_BUTTON =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Resulting_Links_Button");

    /** The label of the button: Marginal links */
    public final static String MARGINAL_LINKS_BUTTON =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Marginal_Links_Button");

    /** The label of the button: Link Constraints */
    public final static String LINK_CONSTRAINTS_BUTTON =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Link_Constraints_Button");

    /** The label of the button: No Link Constraints */
    public final static String NO_LINK_CONSTRAINTS_BUTTON =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_No_Link_Constraints_Button");

    /** String defining the text put on the Stretch Dependence Scale button */
    public final static String STRETCH_DEPENDENCE_SCALE =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Stretch_Dependence_Scale");

    /** String defining the text put on the Compress Dependence Scale button */
    public final static String COMPRESS_DEPENDENCE_SCALE =
        GarverenGUIConstants.get("WIZARDS_DATA_DEPENDENCES_Compress_Dependence_Scale");

    /** Hotspot of the cursor used for the change dependence
        scale button */
    public final static Point SCALE_CURSOR_HOTSPOT = new Point(16, 15);

    /**
     * Kept private because only the image below is meant for use. The hotspot (16, 15) declared
     * above is a point inside this 20px image, not the 30px constraint cursors, so changing the
     * image size or folder means checking that point too. If this call yields a null icon,
     * getImage() throws during class initialization, and the whole class then fails to load.
     */
    private final static ImageIcon SCALE_CURSOR =
            GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.CHANGE_SCALE_CURSOR.getValue());

    /** Image used for the change dependence scale cursor */
    public final static Image SCALE_CURSOR_IMAGE = SCALE_CURSOR.getImage();

    /** String defining the help page of the Data Dependences Wizard */
    public final static String DATA_DEPENDENCES_HELP_PAGE =
        "pages/manual/networkwindowsandmenus/helppanes/structurelearningpane.html";

    /**
     * Constants used with the prior distributions panel
     */
    public static final String priorDistributions = GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Title");
    public static final String priorDistributions_distribution =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Distributions");
    public static final String priorDistributions_variable =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Variable");
    public static final String priorDistributions_reset = GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Reset");
    /**
     * The "all" entries for reset, initialize and randomize all read the same key, so one
     * translation serves all three menus.
     */
    public static final String priorDistributions_reset_all = GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_All");
    /**
     * The three "selected" entries share this key in the same way as the "all" entries above.
     */
    public static final String priorDistributions_reset_selected =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Selected");
    public static final String priorDistributions_initialize =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Initialize");
    public static final String priorDistributions_initialize_all =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_All");
    public static final String priorDistributions_initialize_selected =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Selected");
    public static final String priorDistributions_randomize =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Randomize");
    public static final String priorDistributions_randomize_all =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_All");
    public static final String priorDistributions_randomize_selected =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Selected");
    public static final String priorDistributions_experience =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Experience");
    public static final String priorDistributions_no_experience =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_No_Experience_Table");
    public static final String priorDistributions_experience_existence =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Table_Existence");
    public static final String priorDistributions_experience_create =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Create");
    public static final String priorDistributions_experience_delete =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Delete");
    public static final String priorDistributions_confirm_operation =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Please_Confirm");
    public static final String priorDistributions_confirm_reset_all_cpt =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Reset_All_Cpt_MSG");
    public static final String priorDistributions_confirm_randomize_all_cpt =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Randomize_All_Cpt_MSG");
    public static final String priorDistributions_confirm_reset_all_experience =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Reset_All_Experience_Tables_MSG");
    public static final String priorDistributions_confirm_initialize_all_experience =
                        GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Initialize_All_Experience_Tables_MSG");
    public static final String priorDistributions_help_page = "help/priorDistributionsHelp.html";

    /** Constants used with the EM Learning panel */
    public static final String EMLearning = GarverenGUIConstants.get("WIZARDS_EM_LEARNING_Title");
    public static final String EMLearning_number_of_iterations =
                        GarverenGUIConstants.get("WIZARDS_EM_LEARNING_Number_Of_Iterations");
    public static final String EMLearning_convergence_threshold =
                        GarverenGUIConstants.get("WIZARDS_EM_LEARNING_Convergence_Threshold");
    public static final String EMLearning_info = GarverenGUIConstants.get("WIZARDS_EM_LEARNING_Info_MSG");
    public static final String EMLearning_help_page = "help/emLearningHelp.html";
    public static final String EMLearning_skip_em = GarverenGUIConstants.get("WIZARDS_EM_LEARNING_Skip_EM");
    public static final String EMLearning_invalid_expression =
                        GarverenGUIConstants.get("WIZARDS_EM_LEARNING_Invalid_Expression");
  
    /**
     * Declared long so a model size past Integer.MAX_VALUE (about 2.1 billion) can be compared
     * against it without wrapping. For scale, one table for a two-state node with 26 two-state
     * parents already holds 2^27 = 134,217,728 entries, well over this limit of 50,000,000.
     */
    public static final long LARGE_MODEL = 50000000L; // limit used for determining if an end-user 
                              // has to confirm an action that could result in a large model
    public static final String LARGE_MODEL_CONFIRM_MESSAGE1 = "This model is very large (sum of sizes of CPTs will be ";
    public static final String LARGE_MODEL_CONFIRM_MESSAGE2 =  
        GarverenGUIConstants.get("WIZARDS_CONSTANTS_Large_Model_Confirm_Message2");

    public static final String LARGE_MODEL_CONFIRM =
        GarverenGUIConstants.get("WIZARDS_CONSTANTS_Large_Model_Confirm");
    
    // classifier specification
    public static final String classifierSpecification = "Classifier Specification";
    public static final String classifierSpecification_setTarget = 
        "Please indicate the variable which is used for classification (i.e., the classification target).";
    /**
     * The trailing colon and space are meant to be followed directly by the chosen target's name.
     */
    public static final String classifierSpecification_target = "Target: ";
    public static final String classifierSpecification_emMessage = 
        "If using an existing model, you may choose not to alter the conditional probability " +
        "tables by disabling EM Learning.";
    public static final String classifierSpecification_useEM = "Use EM Learning";
    public static final String classifierSpecification_EM_Learning = "EM Learning";
    public static final String classifierSpecification_K_fold = "K-fold";
    public static final String classifierSpecification_use_K_fold = "Use k-fold scoring";
    public static final String classifierSpecification_K_fold_iterations = "Number of iterations";

    // Test data acquisition   
    public static final String testDataAcquisition = "Test-Data Acquisition";
    // test data preprocessing
    public static final String testDataPreprocessing = "Test-Data Preprocessing";

    // Model scoring
    public static final String modelScoring = "Scoring";
    public static final String modelScoring_roc = "ROC";
    /**
     * As a prefix, this ends with a space so the figure can follow. The log-likelihood and BIC
     * labels end at the colon with no space.
     */
    public static final String modelScoring_auc = "Total area under curve (AUC): ";
    public static final String modelScoring_class = "Class: ";
    public static final String modelScoring_graph_type = "Graph type: ";
    public static final String modelScoring_model_scores = "Model Scores";
    public static final String modelScoring_loglikelihood = "Log-likelihood:";
    public static final String modelScoring_bic = "BIC:";
}
