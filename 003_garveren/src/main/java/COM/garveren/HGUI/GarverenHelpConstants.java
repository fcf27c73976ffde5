package COM.garveren.HGUI;

/**
 * This class stores constants of the HTML file names that can be used for context-
 * sensitive help in GUI objects.
 */
public class GarverenHelpConstants
{
    /**
     * Name of the HTML file containing description of the New Domain dialog.
     */
    public static String HELP_FILE_new = "descr_new_pane.html";

    /**
     * Name of the HTML file containing description of the Open Domain dialog.
     */
    public static String HELP_FILE_open = "descr_open_pane.html";

    /**
     * Name of the HTML file containing description of the Save Domain dialog.
     */
    public static String HELP_FILE_save = "descr_save_pane.html";

    /**
     * Name of the HTML file containing description of the Copy to Clipboard dialog.
     */
    public static String HELP_FILE_copy = "descr_copy_pane.html";

    /**
     * Name of the HTML file containing description of the Cut Selected dialog.
     */
    public static String HELP_FILE_cut = "descr_cut_pane.html";

    /**
     * Name of the HTML file containing description of the Paste Selected dialog.
     */
    public static String HELP_FILE_paste = "descr_paste_pane.html";

    /**
     * Name of the HTML file containing description of the Delete Selected dialog.
     */
    public static String HELP_FILE_delete = "descr_delete_pane.html";

    /**
     * Name of the HTML file containing description of the Tile Windows Horizontally dialog.
     */
    public static String HELP_FILE_tile_horizontal = "descr_tile_hor_pane.html";

    /**
     * Name of the HTML file containing description of the Tile Windows Vertically dialog.
     */
    public static String HELP_FILE_tile_vertical = "descr_tile_ver_pane.html";

    /**
     * Name of the HTML file containing description of the Cascade Windows dialog.
     */
    public static String HELP_FILE_cascade = "descr_cascade_pane.html";

    /**
     * Name of the HTML file containing description of the Help Topics dialog.
     */
    public static String HELP_FILE_help_topics = "descr_help_pane.html";

    /**
     * Name of the HTML file containing review of the structural learning.
     */
    public static String HELP_FILE_structural_learning = "Structural_learning_tutorial_pane.html";

    /**
     * Name of the HTML file containing review of the TAN model structural learning.
     */
    public static String HELP_FILE_tan_learning = "TAN_learning_tutorial_pane.html";

    /**
     * Name of the HTML file containing description of the Live Help dialog.
     */
    public static String HELP_FILE_live_help = "descr_live_help_pane.html";

    /**
     * Name of the HTML file containing description of the CPT dialog.
     */
    public static String HELP_FILE_CPT = "descr_CPT_pane.html";
    /**
     * Name of the HTML file containing description of the EM Learning Wizard dialog.
     */
    public static String HELP_FILE_EM_learning_wizard = "descr_EM_learning_wizard_pane.html";
    /**
     * Help file names for the adaptation, EM learning and the NPC and PC algorithm pages,
     * following the same descr_<topic>_pane.html pattern as the constants around them.
     */
    public static String HELP_FILE_Learning_Adaptation = "descr_Learning_Adaptation_pane.html";
    public static String HELP_FILE_Learning_EM = "descr_Learning_EM_pane.html";
    public static String HELP_FILE_NPC_algorithm = "descr_NPC_algorithm_pane.html";
    public static String HELP_FILE_PC_algorithm = "descr_PC_algorithm_pane.html";

    /**
     * Name of the HTML file containing description of the About dialog.
     */
    public static String HELP_FILE_about = "descr_about_pane.html";

    /**
     * Name of the HTML file containing description of the Absorb Node dialog.
     */
    public static String HELP_FILE_absorb_node = "descr_absorb_node_pane.html";

    /**
     * Name of the HTML file containing description of the Adapt Button dialog.
     */
    public static String HELP_FILE_adapt_button = "descr_adapt_button_pane.html";

    /**
     * Name of the HTML file containing description of the Add Experience to All dialog.
     */
    public static String HELP_FILE_add_exp_to_all = "descr_add_exp_to_all_pane.html";

    /**
     * Name of the HTML file containing description of the Add Fading to All dialog.
     */
    public static String HELP_FILE_add_fad_to_all = "descr_add_fad_to_all_pane.html";

    /**
     * Name of the HTML file containing description of the Add State dialog.
     */
    public static String HELP_FILE_add_state = "descr_add_state_pane.html";

    /**
     * Name of the HTML file containing description of the Align dialog.
     */
    public static String HELP_FILE_align = "descr_align_pane.html";

    /**
     * Name of the HTML file containing description of the Approximate dialog.
     */
    public static String HELP_FILE_approximate = "descr_approximate_pane.html";

    /**
     * Name of the HTML file containing description of the Arrange Tables dialog.
     */
    public static String HELP_FILE_arrange_tables_button = "descr_arrange_tables_pane.html";

    /**
     * Name of the HTML file containing description of the Arrange Tables dialog.
     */
    public static String HELP_FILE_arrange_tables = "descr_arrange_tables_pane.html";

    /**
     * Name of the HTML file containing description of the Auto Propagation dialog.
     */
    public static String HELP_FILE_auto_propagation = "descr_auto_propagation_pane.html";

    /**
     * Name of the HTML file containing description of the Auto Update Graphs dialog.
     */
    public static String HELP_FILE_auto_update_graphs = "descr_auto_update_graphs_pane.html";

    /**
     * Name of the HTML file containing description of the Belief Precision dialog.
     */
    public static String HELP_FILE_belief_precision = "descr_belief_precision_pane.html";

    /**
     * Name of the HTML file containing description of the Binding Link dialog.
     */
    public static String HELP_FILE_binding_link = "descr_binding_link_pane.html";

    /**
     * Name of the HTML file containing description of the BN dialog.
     */
    public static String HELP_FILE_bn = "descr_bn_pane.html";

    /**
     * Name of the HTML file containing description of the Bug Report dialog.
     */
    public static String HELP_FILE_bug_report = "descr_bug_report_pane.html";

    /**
     * Name of the HTML file containing description of the Case Button dialog.
     */
    public static String HELP_FILE_case_button = "descr_case_button_pane.html";

    /**
     * Name of the HTML file containing description of the Case Files dialog.
     */
    public static String HELP_FILE_case_files = "descr_case_files_pane.html";

    /**
     * Name of the HTML file containing description of the Case Generator dialog.
     */
    public static String HELP_FILE_case_generator = "descr_case_generator_pane.html";

    /**
     * Name of the HTML file containing description of the Causal Link dialog.
     */
    public static String HELP_FILE_causal_link = "descr_causal_link_pane.html";

    /**
     * Name of the HTML file containing description of the CG Node dialog.
     */
    public static String HELP_FILE_cg_node = "descr_cg_node_pane.html";

    /**
     * Name of the HTML file containing description of the Chance Node dialog.
     */
    public static String HELP_FILE_chance_node = "descr_chance_node_pane.html";

    /**
     * Name of the HTML file containing description of the Close All device dialog.
     */
    public static String HELP_FILE_close_all = "descr_close_all_pane.html";

    /**
     * Name of the HTML file containing description of the Close device dialog.
     */
    public static String HELP_FILE_close = "descr_close_pane.html";

    /**
     * Name of the HTML file containing description of the Close Tables dialog.
     */
    public static String HELP_FILE_close_tables = "descr_close_tables_pane.html";

    /**
     * Name of the HTML file containing description of the Collapse Instance Node dialog.
     */
    public static String HELP_FILE_collapse_instance_node = "descr_collapse_instance_node_pane.html";

    /**
     * Name of the HTML file containing description of the Collapse Instance Nodes dialog.
     */
    public static String HELP_FILE_collapse_instance_nodes = "descr_collapse_instance_nodes_pane.html";

    /**
     * Name of the HTML file containing description of the Compile dialog.
     */
    public static String HELP_FILE_compile = "descr_compile_pane.html";

    /**
     * Name of the HTML file containing description of the Compress dialog.
     */
    public static String HELP_FILE_compress = "descr_compress_pane.html";

    /**
     * Name of the HTML file containing description of the Marginal Independence dialog.
     */
    public static String HELP_FILE_cond_indep = "descr_cond_indep_pane.html";

    /**
     * Name of the HTML file containing description of the Conflict Analysis Plugin dialog.
     */
    public static String HELP_FILE_conflict_analysis = "descr_conflict_analysis_pane.html";

    /**
     * Name of the HTML file containing description of the Continuous Chance Node dialog.
     */
    public static String HELP_FILE_continuous_chance_node = "descr_continuous_chance_node_pane.html";

    /**
     * Name of the HTML file containing description of the Continuous button on the node table dialog.
     */
    public static String HELP_FILE_continuous = "descr_continuous_pane.html";

    /**
     * Name of the HTML file containing description of the Convolution dialog.
     */
    public static String HELP_FILE_convolution = "descr_convolution_pane.html";

    /**
     * Name of the HTML file containing description of the Correlation Analysis dialog.
     */
    public static String HELP_FILE_correlation_analysis = "descr_correlation_analysis.html";

    /**
     * Name of the HTML file containing description of the Create Standard XOI Model Plugin dialog.
     */
    public static String HELP_FILE_xoimodel = "descr_xoi_model_pane.html";

    /**
     * Name of the HTML file containing description of the Copy Table dialog.
     */
    public static String HELP_FILE_copy_table = "descr_copy_table_pane.html";

    /**
     * Name of the HTML file containing description of the D-sep dialog.
     */
    public static String HELP_FILE_d_sep = "descr_d-sep_pane.html";

    /**
     * Name of the HTML file containing description of the D-separation dialog.
     */
    public static String HELP_FILE_d_separation = "descr_d_separation_pane.html";

    /**
     * Name of the HTML file containing description of the Decision Node dialog.
     */
    public static String HELP_FILE_decision_node = "descr_decision_node_pane.html";

    /**
     * Name of the HTML file containing description of the Decision dialog.
     */
    public static String HELP_FILE_decision = "descr_decision_pane.html";

    /**
     * Name of the HTML file containing description of the Decision Table dialog.
     */
    public static String HELP_FILE_decision_table = "descr_decision_table_pane.html";

    /**
     * Name of the HTML file containing description of the Delete State dialog.
     */
    public static String HELP_FILE_del_state = "descr_del_state_pane.html";

    /**
     * Name of the HTML file containing description of the Discrete Chance Node dialog.
     */
    public static String HELP_FILE_discrete_chance_node = "descr_discrete_chance_node_pane.html";

    /**
     * Name of the HTML file containing description of the Discrete button on the node table dialog.
     */
    public static String HELP_FILE_discrete = "descr_discrete_pane.html";

    /**
     * Name of the HTML file containing description of the Display Information dialog.
     */
    public static String HELP_FILE_display = "descr_display_pane.html";

    /**
     * Name of the HTML file containing description of the Document dialog.
     */
    public static String HELP_FILE_document = "descr_network_document_pane.html";

    /**
     * Name of the HTML file containing description of the Edit Mode dialog.
     */
    public static String HELP_FILE_edit_mode = "descr_edit_mode_pane.html";

    /**
     * Name of the HTML file containing description of the EM Button dialog.
     */
    public static String HELP_FILE_em_button = "descr_em_button_pane.html";

    /**
     * Name of the HTML file containing description of the Enter Likelihood dialog.
     */
    public static String HELP_FILE_enter_likelihood = "descr_enter_likelihood_pane.html";

    /**
     * Name of the HTML file containing description of the Exit dialog.
     */
    public static String HELP_FILE_exit = "descr_exit_pane.html";

    /**
     * Name of the HTML file containing description of the Expand Instance Node dialog.
     */
    public static String HELP_FILE_expand_instance_node = "descr_expand_instance_node_pane.html";

    /**
     * Name of the HTML file containing description of the Expand Instance Nodes dialog.
     */
    public static String HELP_FILE_expand_instance_nodes = "descr_expand_instance_nodes_pane.html";

    /**
     * Name of the HTML file containing description of the Expand Node List dialog.
     */
    public static String HELP_FILE_expand_node_list = "descr_expand_node_list_pane.html";

    /**
     * Name of the HTML file containing description of the Expression Builder dialog.
     */
    public static String HELP_FILE_expression_builder = "descr_expression_builder_pane.html";

    /**
     * Name of the HTML file containing description of the Expressions dialog.
     */
    public static String HELP_FILE_expressions = "descr_expressions_pane.html";

    /**
     * Name of the HTML file containing description of the Feature Selection Analyzer dialog.
     */
    public static String HELP_FILE_Feature_Selection_Analyzer = "descr_feature_selection_analyzer_pane.html";
	
    /**
     * Name of the HTML file containing description of the General Help dialog.
     */
    public static String HELP_FILE_general_help = "descr_general_help_pane.html";

    /**
     * Name of the HTML file containing description of the Groups dialog.
     */
    public static String HELP_FILE_groups = "descr_groups_pane.html";

    /**
     * Name of the HTML file containing description of the Help dialog.
     */
    public static String HELP_FILE_help = "descr_help_pane.html";

    /**
     * Name of the HTML file containing description of the Hidden Node Analyzer dialog.
     */
    public static String HELP_FILE_Hidden_Node_Analyzer = "descr_hidden_node_analyzer_pane.html";

    /**
     * Name of the HTML file containing description of the Import Information dialog.
     */
    public static String HELP_FILE_import_information = "descr_import_information_pane.html";

    /**
     * Name of the HTML file containing description of the Influence Diagram dialog.
     */
    public static String HELP_FILE_influence_diagram = "descr_influence_diagram_pane.html";

    /**
     * Name of the HTML file containing description of the Information dialog.
     */
    public static String HELP_FILE_information = "descr_information_pane.html";

    /**
     * Name of the HTML file containing description of the Initialize dialog.
     */
    public static String HELP_FILE_initialize = "descr_initialize_pane.html";

    /**
     * Name of the HTML file containing description of the Input Node dialog.
     */
    public static String HELP_FILE_input_node = "descr_input_node_pane.html";

    /**
     * Name of the HTML file containing description of the Instance Node dialog.
     */
    public static String HELP_FILE_instance_node = "descr_instance_node_pane.html";

    /**
     * Name of the HTML file containing description of the Instance Tool dialog.
     */
    public static String HELP_FILE_instance_tool = "descr_instance_tool_pane.html";

    /**
     * Name of the HTML file containing description of the Interface Node dialog.
     */
    public static String HELP_FILE_interface_node = "descr_interface_node_pane.html";

    /**
     * Name of the HTML file containing description of the JT dialog.
     */
    public static String HELP_FILE_jt = "descr_jt_pane.html";

    /**
     * Name of the HTML file containing description of the Joint Analysis dialog.
     */
    public static String HELP_FILE_joint_analysis = "descr_joint_pane.html";

    /**
     * Name of the HTML file containing description of the Network Layout dialog.
     */
    public static String HELP_FILE_layout = "descr_network_layout_pane.html";

    /**
     * Name of the HTML file containing description of the Learning Wizard dialog.
     */
    public static String HELP_FILE_learning_wizard = "descr_learning_wizard_pane.html";

    /**
     * Name of the HTML file containing description of the Learning Wizards dialog.
     */
    public static String HELP_FILE_learning_wizards = "descr_learning_wizards_pane.html";

    /**
     * Name of the HTML file containing description of the Leave-one-out Analyzer dialog.
     */
    public static String HELP_FILE_leave_one_out_analyzer = "descr_leave_one_out_analyzer_pane.html";

    /**
     * Name of the HTML file containing description of the Likelihood dialog.
     */
    public static String HELP_FILE_likelihood = "descr_likelihood_pane.html";

    /**
     * Name of the HTML file containing description of the Link dialog.
     */
    public static String HELP_FILE_link = "descr_link_pane.html";

    /**
     * Name of the HTML file containing description of the Link Tool dialog.
     */
    public static String HELP_FILE_link_tool = "descr_link_tool_pane.html";

    /**
     * Name of the HTML file containing description of the Load Case dialog.
     */
    public static String HELP_FILE_load_case = "descr_load_case_pane.html";

    /**
     * Name of the HTML file containing description of the Load Elimination Order dialog.
     */
    public static String HELP_FILE_load_elimination_order = "descr_load_elimination_order_pane.html";

    /**
     * Name of the HTML file containing description of the Lock Evidence dialog.
     */
    public static String HELP_FILE_lock_evidence = "descr_lock_evidence_pane.html";

    /**
     * Name of the HTML file containing description of the Main Window dialog.
     */
    public static String HELP_FILE_main_window = "descr_main_window_pane.html";

    /**
     * Name of the HTML file containing description of the Manual Table dialog.
     */
    public static String HELP_FILE_manual_table = "descr_manual_table_pane.html";

    /**
     * Name of the HTML file containing description of the Maximum Propagation Fast dialog.
     */
    public static String HELP_FILE_max_prop_fast = "descr_max_prop_fast_pane.html";

    /**
     * Name of the HTML file containing description of the Maximum Propagation dialog.
     */
    public static String HELP_FILE_max_prop = "descr_max_prop_pane.html";

    /**
     * Name of the HTML file containing description of the Edit menu.
     */
    public static String HELP_FILE_menu_edit = "descr_menu_edit_pane.html";

    /**
     * Name of the HTML file containing description of the File menu.
     */
    public static String HELP_FILE_menu_file = "descr_menu_file_pane.html";

    /**
     * Name of the HTML file containing description of the Help menu.
     */
    public static String HELP_FILE_menu_help = "descr_menu_help_pane.html";

    /**
     * Name of the HTML file containing description of the Network menu.
     */
    public static String HELP_FILE_menu_network = "descr_menu_network_pane.html";

    /**
     * Name of the HTML file containing description of the Options menu.
     */
    public static String HELP_FILE_menu_options = "descr_menu_options_pane.html";

    /**
     * Name of the HTML file containing description of the View menu.
     */
    public static String HELP_FILE_menu_view = "descr_menu_view_pane.html";

    /**
     * Name of the HTML file containing description of the Window menu.
     */
    public static String HELP_FILE_menu_window = "descr_menu_window_pane.html";

    /**
     * Name of the HTML file containing description of the Wizards menu.
     */
    public static String HELP_FILE_menu_wizards = "descr_menu_wizards_pane.html";

    /**
     * Name of the HTML file containing description of the Minimize dialog.
     */
    public static String HELP_FILE_minimize = "descr_minimize_pane.html";

    /**
     * Name of the HTML file containing description of the Model Node dialog.
     */
    public static String HELP_FILE_model_node = "descr_model_node_pane.html";

    /**
     * Name of the HTML file containing description of the Model dialog.
     */
    public static String HELP_FILE_model = "descr_model_pane.html";

    /**
     * Name of the HTML file containing description of the Model Verification dialog.
     */
    public static String HELP_FILE_model_verification = "descr_model_verification_pane.html";

    /**
     * Name of the HTML file containing description of the Monitors dialog.
     */
    public static String HELP_FILE_monitors = "descr_monitors_pane.html";

    /**
     * Name of the HTML file containing description of the Move Input Node dialog.
     */
    public static String HELP_FILE_move_input_node = "descr_move_input_node_pane.html";

    /**
     * Name of the HTML file containing description of the Move Interface Node dialog.
     */
    public static String HELP_FILE_move_interface_node = "descr_move_interface_node_pane.html";

    /**
     * Name of the HTML file containing description of the Move Output Node dialog.
     */
    public static String HELP_FILE_move_output_node = "descr_move_output_node_pane.html";

    /**
     * Name of the HTML file containing description of the Network dialog.
     */
    public static String HELP_FILE_network = "descr_network_pane_pane.html";

    /**
     * Name of the HTML file containing description of the Network Properties dialog.
     */
    public static String HELP_FILE_network_properties = "descr_network_properties_pane.html";

    /**
     * Name of the HTML file containing description of the Network Window dialog.
     */
    public static String HELP_FILE_network_window = "descr_network_window_pane.html";

    /**
     * Name of the HTML file containing description of the Node Category dialog.
     */
    public static String HELP_FILE_node_category = "descr_node_category_pane.html";

    /**
     * Name of the HTML file containing description of the Node Edit dialog.
     */
    public static String HELP_FILE_node_edit = "descr_node_edit_pane_pane.html";

    /**
     * Name of the HTML file containing description of the Node Label dialog.
     */
    public static String HELP_FILE_node_label = "descr_node_label_pane.html";

    /**
     * Name of the HTML file containing description of the Node List dialog.
     */
    public static String HELP_FILE_node_list = "descr_node_list_pane_pane.html";

    /**
     * Name of the HTML file containing description of the Node Locator dialog.
     */
    public static String HELP_FILE_node_locator = "descr_node_locator_pane.html";

    /**
     * Name of the HTML file containing description of the Node Name dialog.
     */
    public static String HELP_FILE_node_name = "descr_node_name_pane.html";

    /**
     * Name of the HTML file containing description of the Node dialog.
     */
    public static String HELP_FILE_node = "descr_node_pane.html";

    /**
     * Name of the HTML file containing description of the Node Properties Attribute dialog.
     */
    public static String HELP_FILE_node_prop_attribute = "descr_node_prop_attribute_pane.html";

    /**
     * Name of the HTML file containing description of the Node Properties dialog.
     */
    public static String HELP_FILE_node_prop_node = "descr_node_prop_node_pane.html";

    /**
     * Name of the HTML file containing description of the Node Properties States dialog.
     */
    public static String HELP_FILE_node_prop_states = "descr_node_prop_states_pane.html";

    /**
     * Name of the HTML file containing description of the Node Properties Table dialog.
     */
    public static String HELP_FILE_node_prop_table = "descr_node_prop_table_pane.html";

    /**
     * Name of the HTML file containing description of the Node Properties dialog.
     */
    public static String HELP_FILE_node_properties = "descr_node_properties_pane.html";

    /**
     * Name of the HTML file containing description of the Node Table dialog.
     */
    public static String HELP_FILE_node_table = "descr_node_table_pane.html";

    /**
     * Name of the HTML file containing description of the Node Type dialog.
     */
    public static String HELP_FILE_node_type = "descr_node_type_pane.html";

    /**
     * Name of the HTML file containing description of the Normal Distribution dialog.
     */
    public static String HELP_FILE_normal_distribution = "descr_normal_distribution_pane.html";

    /**
     * Name of the HTML file containing description of the OOBN dialog.
     */
    public static String HELP_FILE_oobn = "descr_oobn_pane.html";

    /**
     * Name of the HTML file containing description of the OOID dialog.
     */
    public static String HELP_FILE_ooid = "descr_ooid_pane.html";

    /**
     * Name of the HTML file containing description of the OON dialog.
     */
    public static String HELP_FILE_oon = "descr_oon_pane.html";

    /**
     * Name of the HTML file containing description of the Open Tables dialog.
     */
    public static String HELP_FILE_open_tables = "descr_open_tables_pane.html";

    /**
     * Name of the HTML file containing description of the Output Node dialog.
     */
    public static String HELP_FILE_output_node = "descr_output_node_pane.html";
	
    /**
     * Name of the HTML file containing description of the Discretization Link Dialog.
     */
    public static String HELP_FILE_cdvt = "descr_discretization_link_pane.html";

    /**
     * Name of the HTML file containing description of the Preferences dialog.
     */
    public static String HELP_FILE_preferences = "descr_preferences_pane.html";
	
    /**
     * Name of the HTML file containing description of the Preprocess Plugin dialog.
     */
    public static String HELP_FILE_preprocess_plugin = "descr_preprocess_plugin_pane.html";

    /**
     * Name of the HTML file containing description of the Print Network dialog.
     */
    public static String HELP_FILE_print_network = "descr_print_network_pane.html";

    /**
     * Name of the HTML file containing description of the Print Node Table dialog.
     */
    public static String HELP_FILE_print_node_table = "descr_print_node_table_pane.html";

    /**
     * Name of the HTML file containing description of the Print dialog.
     */
    public static String HELP_FILE_print = "descr_print_pane.html";

    /**
     * Name of the HTML file containing description of the Print Probabilities dialog.
     */
    public static String HELP_FILE_print_probabilities = "descr_print_probabilities_pane.html";

    /**
     * Name of the HTML file containing description of the Propagation dialog.
     */
    public static String HELP_FILE_propagation = "descr_propagation_pane.html";

    /**
     * Name of the HTML file containing description of the Recently Files dialog.
     */
    public static String HELP_FILE_recently_files = "descr_recently_files_pane.html";

    /**
     * Name of the HTML file containing description of the Recompile dialog.
     */
    public static String HELP_FILE_recompile = "descr_recompile_pane.html";

    /**
     * Name of the HTML file containing description of the Rename Network dialog.
     */
    public static String HELP_FILE_rename_network = "descr_rename_network_pane.html";

    /**
     * Name of the HTML file containing description of the Statistics of Network dialog.
     */
    public static String HELP_FILE_statistics_network = "descr_statistics_network_pane.html";

    /**
     * Name of the HTML file containing description of the Report Beliefs dialog.
     */
    public static String HELP_FILE_report_beliefs = "descr_report_beliefs_pane.html";

    /**
     * Name of the HTML file containing description of the Resize Node dialog.
     */
    public static String HELP_FILE_resize_node = "descr_resize_node_pane.html";

    /**
     * Name of the HTML file containing description of the Retract dialog.
     */
    public static String HELP_FILE_retract = "descr_retract_pane.html";

    /**
     * Name of the HTML file containing description of the Reverse Link dialog.
     */
    public static String HELP_FILE_reverse_link = "descr_reverse_link_pane.html";

    /**
     * Name of the HTML file containing description of the Reverse Link Tool dialog.
     */
    public static String HELP_FILE_reverse_link_tool = "descr_reverse_link_tool_pane.html";

    /**
     * Name of the HTML file containing description of the Run Mode dialog.
     */
    public static String HELP_FILE_run_mode = "descr_run_mode_pane.html";

    /**
     * Name of the HTML file containing description of the Save All device dialog.
     */
    public static String HELP_FILE_save_all = "descr_save_all_pane.html";

    /**
     * Name of the HTML file containing description of the Save As dialog.
     */
    public static String HELP_FILE_save_as = "descr_save_as_pane.html";

    /**
     * Name of the HTML file containing description of the Save Case dialog.
     */
    public static String HELP_FILE_save_case = "descr_save_case_pane.html";

    /**
     * Name of the HTML file containing description of the Save Elimination Order dialog.
     */
    public static String HELP_FILE_save_elimination_order = "descr_save_elimination_order_pane.html";

    /**
     * Name of the HTML file containing description of the Sensitivity Analysis dialog.
     */
    public static String HELP_FILE_se_analysis = "descr_se_analysis_pane.html";

    /**
     * Name of the HTML file containing description of the Select All dialog.
     */
    public static String HELP_FILE_select_all = "descr_select_all_pane.html";

    /**
     * Name of the HTML file containing description of the Select dialog.
     */
    public static String HELP_FILE_select = "descr_select_pane.html";

    /**
     * Name of the HTML file containing description of the Select State dialog.
     */
    public static String HELP_FILE_select_state = "descr_select_state_pane.html";

    /**
     * Name of the HTML file containing description of the Show Class dialog.
     */
    public static String HELP_FILE_show_class = "descr_show_class_pane.html";

    /**
     * Name of the HTML file containing description of the Show Experience Table dialog.
     */
    public static String HELP_FILE_show_experience_tables = "descr_show_experience_tables_pane.html";

    /**
     * Name of the HTML file containing description of the Show Fading Table dialog.
     */
    public static String HELP_FILE_show_fading_tables = "descr_show_fading_tables_pane.html";

    /**
     * Name of the HTML file containing description of the Show Last Error dialog.
     */
    public static String HELP_FILE_show_last_error = "descr_show_last_error_pane.html";

    /**
     * Name of the HTML file containing description of the Show Node Locator dialog.
     */
    public static String HELP_FILE_show_node_locator = "descr_show_node_locator_pane.html";

    /**
     * Name of the HTML file containing description of the Significance Level dialog.
     */
    public static String HELP_FILE_sig_level = "descr_sig_level_pane.html";

    /**
     * Name of the HTML file containing description of the Simulate dialog.
     */
    public static String HELP_FILE_simulate = "descr_simulate_pane.html";

    /**
     * Name of the HTML file containing description of the Snap to Grid dialog.
     */
    public static String HELP_FILE_snap_to_grid = "descr_snap_to_grid_pane.html";

    /**
     * Name of the HTML file containing description of the Sum Propagation Fast dialog.
     */
    public static String HELP_FILE_sum_prop_fast = "descr_sum_prop_fast_pane.html";

    /**
     * Name of the HTML file containing description of the Sum Propagation dialog.
     */
    public static String HELP_FILE_sum_prop = "descr_sum_prop_pane.html";

    /**
     * Name of the HTML file containing description of the Tables dialog.
     */
    public static String HELP_FILE_tables = "descr_tables_pane_button_pane.html";

    /**
     * Name of the HTML file containing description of the Textlabel dialog.
     */
    public static String HELP_FILE_textlabel = "descr_textlabel_pane.html";

    /**
     * Name of the HTML file containing description of the Tile Hor dialog.
     */
    public static String HELP_FILE_tile_hor = "descr_tile_hor_pane.html";

    /**
     * Name of the HTML file containing description of the Tile Ver dialog.
     */
    public static String HELP_FILE_tile_ver = "descr_tile_ver_pane.html";

    /**
     * Name of the HTML file containing description of the Toggle Node List dialog.
     */
    public static String HELP_FILE_toggle_node_list = "descr_toggle_node_list_pane.html";

    /**
     * Name of the HTML file containing description of the Toggle Private Nodes dialog.
     */
    public static String HELP_FILE_toggle_private_nodes = "descr_toggle_private_nodes_pane.html";

    /**
     * Name of the HTML file containing description of the Traverse Instance dialog.
     */
    public static String HELP_FILE_traverse_instance = "descr_traverse_instance_pane.html";

    /**
     * Name of the HTML file containing description of the Unexpand Node List dialog.
     */
    public static String HELP_FILE_unexpand_node_list = "descr_unexpand_node_list_pane.html";

    /**
     * Name of the HTML file containing description of the Update Global Node Groups dialog.
     */
    public static String HELP_FILE_update_global_groups = "descr_update_global_node_and_link_groups.html";

    /**
     * Name of the HTML file containing description of the Update Graphs dialog.
     */
    public static String HELP_FILE_update_graphs = "descr_update_graphs_pane.html";

    /**
     * Name of the HTML file containing description of the Utility Node dialog.
     */
    public static String HELP_FILE_utility_node = "descr_utility_node_pane.html";

    /**
     * Name of the HTML file containing description of the Function Node dialog.
     */
    public static String HELP_FILE_function_node = "descr_function_node_pane.html";

    /**
     * Name of the HTML file containing description of the Discrete Function Node dialog.
     */
    public static String HELP_FILE_discrete_function_node = "descr_discrete_function_node_pane.html";

    /**
     *  Name of the HTML file containing description of the Utility dialog.
     */
    public static String HELP_FILE_utility = "descr_utility_pane.html";

    /**
     * Name of the HTML file containing description of the Utility Table dialog.
     */
    public static String HELP_FILE_utility_table = "descr_utility_table_pane.html";

    /**
     * Name of the HTML file containing description of the Value of Information Analysis dialog.
     */
    public static String HELP_FILE_value_of_information_analysis = "descr_value_of_information_analysis_pane.html";

    /**
     * Name of the HTML file containing description of the Web Site dialog.
     */
    public static String HELP_FILE_web_site = "descr_web_site_pane.html";

    /**
     * Name of the HTML file containing description of the Window List dialog.
     */
    public static String HELP_FILE_window_list = "descr_window_list_pane.html";

    /**
     * Name of the HTML file containing description of the Write BMP dialog.
     */
    public static String HELP_FILE_write_bmp = "descr_write_bmp_pane.html";

    /**
     * Name of the HTML file containing description of the Zoom dialog.
     */
    public static String HELP_FILE_zoom = "descr_zoom_pane.html";

    /**
     * Name of the HTML file containing description of the Utility Sensitivity dialog.
     */
    public static String HELP_FILE_UtilitySensitivity = "descr_utility_sensitivity.html";

    /**
     * Name of the HTML file containing description of the Parameter Sensitivity Wizard.
     */
    public static String HELP_FILE_PS_Wizard = "descr_parameter_sensitivity_wizard.htm";

    /**
     * Name of the HTML file containing description of the Analysis Wizard.
     */
    public static String HELP_FILE_Analysis_Wizard = "descr_analysis_wizard.html";

    /**
     * Name of the HTML file containing description of the Adaptation Wizard.
     */
    public static String HELP_FILE_Adaptation_Wizard = "descr_adptation_wizard.html";

    /**
     * Name of the HTML file containing description of the experience table
     * button and the dialog.
     */
    public static String HELP_FILE_experience_table = "descr_experience_table_pane.html";

    /**
     * Name of the HTML file containing description of the fading table
     * button and the dialog.
     */
    public static String HELP_FILE_fading_table = "descr_fading_table_pane.html";

    /**
     * Name of the HTML file containing a tutorial about node table in the context.
     */
    public static String HELP_FILE_node_table_tutorial = "node_table_tu_pane.html";

    /**
     * Name of the HTML file containing a tutorial about node table in the context.
     */
    public static String HELP_FILE_node_table_tutorial_edit =
        "node_table_tu_pane.html#Edit Menu";

    /**
     * Name of the HTML file containing a tutorial about node table in the context.
     */
    public static String HELP_FILE_node_table_tutorial_functions =
        "node_table_tu_pane.html#Functions Menu";

    /**
     * Name of the HTML file containing a tutorial about node table in the context.
     */
    public static String HELP_FILE_node_table_tutorial_view = 
        "node_table_tu_pane.html#View Menu";

    /**
     * Name of the HTML file containing description of the Save ClassCollection As dialog.
     */
    public static String HELP_FILE_Save_ClassCollection_As = "descr_save_cc_pane.html";

    /**
     * Name of the HTML file containing description of the Component Tree dialog.
     */
    public static String HELP_FILE_Component_Tree = "descr_ct_pane.html";

    /**
     * Name of the HTML file containing description of the Update Policies plugin.
     */
    public static String HELP_FILE_Update_Policies = "descr_update_policies.html";

    /**
     * Name of the HTML file containing description of the Reset Policies plugin.
     */
    public static String HELP_FILE_Reset_Policies = "descr_reset_policies.html";

    /**
     * Name of the HTML file containing description of the Markov Blanket plugin.
     */
    public static String HELP_FILE_Markov_Blanket = "descr_markov_blanket.html";

    /**
     * Name of the HTML file containing description of the D-Separation plugin.
     */
    public static String HELP_FILE_D_Separation = "descr_d_separation_pane.html";

    /**
     * Name of the HTML file containing description of the Show D-Separation plugin.
     */
    public static String HELP_FILE_Show_D_Separation =
        "descr_d_separation_pane.html#Show D-Separation";

    /**
     * Name of the HTML file containing description of the Store Policies plugin.
     */
    public static String HELP_FILE_Store_Policies = "descr_store_policies_pane.html";

    /**
     * Name of the HTML file containing description of the Recall Policies plugin.
     */
    public static String HELP_FILE_Recall_Policies = "descr_recall_policies_pane.html";

    /**
     * Name of the HTML file containing description of the Code Wizard
     */
    public static String HELP_FILE_Code_Wizard = "descr_code_wizard.html";

    /**
     * Name of the HTML file containing description of the Requisite Ancestors
     */
    public static String HELP_FILE_Requisite_Ancestors = "descr_requisite_ancestors.html";

    /**
     * Name of the HTML file containing description of the Requisite Parents
     */
    public static String HELP_FILE_Requisite_Parents = "descr_requisite_parents.html";

    /**
     * Name of the HTML file containing description of the Import From Tables
     */
    public static String HELP_FILE_Import_From_Tables = "descr_tables_network_import.html";

}
