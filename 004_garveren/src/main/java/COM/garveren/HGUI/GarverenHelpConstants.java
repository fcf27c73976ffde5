/*
 * Holds the file names of the HTML help pages, one public static String field per help topic, for
 * other classes to read by field name when they need a page. The class has no methods and does no
 * lookup or loading itself; it only maps a topic name to a page name. The fields are static and
 * not final, so they are state shared across the whole program: an assignment made anywhere
 * changes the page that every later reader gets. Several topics share one page, and a few values
 * add a '#' anchor to point into a section of a page.
 */
package COM.garveren.HGUI;

/**
 * This class defines constants for the default file names of all Garveren
 * help files.
 */
public class GarverenHelpConstants {
  /**
   * Most values follow the pattern "descr_" + topic + "_pane.html", for example "new" gives
   * "descr_new_pane.html", but enough values break it that no page name should be built from a
   * topic name; copy the string instead. Each value is a bare relative name with no directory, so
   * the folder or base URL it is resolved against is chosen by the code that reads it. Because the
   * fields are not final they are not compile-time constants, so other classes read the current
   * value at run time rather than a copy fixed when they were compiled.
   */
  static public String HELP_FILE_new = "descr_new_pane.html";
  static public String HELP_FILE_open = "descr_open_pane.html";
  static public String HELP_FILE_save = "descr_save_pane.html";
  static public String HELP_FILE_copy = "descr_copy_pane.html";
  static public String HELP_FILE_cut = "descr_cut_pane.html";
  static public String HELP_FILE_paste = "descr_paste_pane.html";
  static public String HELP_FILE_delete = "descr_delete_pane.html";
  /**
   * Holds the same value as HELP_FILE_tile_hor further down; the two fields are independent, so
   * pointing horizontal tiling at another page means editing both.
   */
  static public String HELP_FILE_tile_horizontal = "descr_tile_hor_pane.html";
  /**
   * Holds the same value as HELP_FILE_tile_ver further down, and the same rule applies: edit both
   * fields together to keep them in step.
   */
  static public String HELP_FILE_tile_vertical = "descr_tile_ver_pane.html";
  static public String HELP_FILE_cascade = "descr_cascade_pane.html";
  /**
   * Holds the same page as HELP_FILE_help, so both topics open one page, and changing one field
   * leaves the other on the old page.
   */
  static public String HELP_FILE_help_topics = "descr_help_pane.html";
  /**
   * The value has no "descr_" prefix and starts with a capital letter, so it must match the page
   * name exactly, including case, wherever names are case-sensitive.
   */
  static public String HELP_FILE_structural_learning =
    "Structural_learning_tutorial_pane.html";
  static public String HELP_FILE_live_help = "descr_live_help_pane.html";
  static public String HELP_FILE_CPT ="descr_CPT_pane.html";
  static public String HELP_FILE_EM_learning_wizard = "descr_EM_learning_wizard_pane.html";
  static public String HELP_FILE_Learning_Adaptation = "descr_Learning_Adaptation_pane.html";
  static public String HELP_FILE_Learning_EM = "descr_Learning_EM_pane.html";
  static public String HELP_FILE_NPC_algorithm = "descr_NPC_algorithm_pane.html";
  static public String HELP_FILE_PC_algorithm = "descr_PC_algorithm_pane.html";
  static public String HELP_FILE_about = "descr_about_pane.html";
  static public String HELP_FILE_absorb_node = "descr_absorb_node_pane.html";
  static public String HELP_FILE_adapt_button = "descr_adapt_button_pane.html";
  static public String HELP_FILE_add_exp_to_all = "descr_add_exp_to_all_pane.html";
  static public String HELP_FILE_add_fad_to_all = "descr_add_fad_to_all_pane.html";
  static public String HELP_FILE_add_state = "descr_add_state_pane.html";
  static public String HELP_FILE_align = "descr_align_pane.html";
  static public String HELP_FILE_approximate = "descr_approximate_pane.html";
  /**
   * Holds the same value as HELP_FILE_arrange_tables on the next line; the button and the command
   * open one page.
   */
  static public String HELP_FILE_arrange_tables_button = "descr_arrange_tables_pane.html";
  static public String HELP_FILE_arrange_tables = "descr_arrange_tables_pane.html";
  static public String HELP_FILE_auto_propagation = "descr_auto_propagation_pane.html";
  static public String HELP_FILE_auto_update_graphs = "descr_auto_update_graphs_pane.html";
  static public String HELP_FILE_belief_precision = "descr_belief_precision_pane.html";
  static public String HELP_FILE_binding_link = "descr_binding_link_pane.html";
  static public String HELP_FILE_bn = "descr_bn_pane.html";
  static public String HELP_FILE_bug_report = "descr_bug_report_pane.html";
  static public String HELP_FILE_case_button = "descr_case_button_pane.html";
  static public String HELP_FILE_case_files = "descr_case_files_pane.html";
  static public String HELP_FILE_case_generator = "descr_case_generator_pane.html";
  static public String HELP_FILE_causal_link = "descr_causal_link_pane.html";
  static public String HELP_FILE_cg_node = "descr_cg_node_pane.html";
  static public String HELP_FILE_chance_node = "descr_chance_node_pane.html";
  static public String HELP_FILE_close_all = "descr_close_all_pane.html";
  static public String HELP_FILE_close = "descr_close_pane.html";
  static public String HELP_FILE_close_tables = "descr_close_tables_pane.html";
  static public String HELP_FILE_collapse_instance_node = "descr_collapse_instance_node_pane.html";
  static public String HELP_FILE_collapse_instance_nodes = "descr_collapse_instance_nodes_pane.html";
  static public String HELP_FILE_compile = "descr_compile_pane.html";
  static public String HELP_FILE_compress = "descr_compress_pane.html";
  static public String HELP_FILE_cond_indep = "descr_cond_indep_pane.html";
  static public String HELP_FILE_conflict_analysis = "descr_conflict_analysis_pane.html";
  static public String HELP_FILE_continuous_chance_node = "descr_continuous_chance_node_pane.html";
  static public String HELP_FILE_continuous = "descr_continuous_pane.html";
  static public String HELP_FILE_convolution = "descr_convolution_pane.html";
  /**
   * The value has no "_pane" part before ".html", so it is one of the names the usual pattern
   * cannot produce.
   */
  static public String HELP_FILE_correlation_analysis = "descr_correlation_analysis.html";
  static public String HELP_FILE_xoimodel = "descr_xoi_model_pane.html";
  static public String HELP_FILE_copy_table = "descr_copy_table_pane.html";
  /**
   * The value uses a hyphen ("d-sep"), so it names a different page from HELP_FILE_d_separation on
   * the next line, whose value uses underscores.
   */
  static public String HELP_FILE_d_sep = "descr_d-sep_pane.html";
  /**
   * Holds the same value as HELP_FILE_D_Separation near the end; Java field names are
   * case-sensitive, so these are two separate fields with one shared page.
   */
  static public String HELP_FILE_d_separation = "descr_d_separation_pane.html";
  static public String HELP_FILE_decision_node = "descr_decision_node_pane.html";
  static public String HELP_FILE_decision = "descr_decision_pane.html";
  static public String HELP_FILE_decision_table = "descr_decision_table_pane.html";
  static public String HELP_FILE_del_state = "descr_del_state_pane.html";
  static public String HELP_FILE_discrete_chance_node = "descr_discrete_chance_node_pane.html";
  static public String HELP_FILE_discrete = "descr_discrete_pane.html";
  static public String HELP_FILE_display = "descr_display_pane.html";
  /**
   * The topic name and the page name differ here ("document" gives
   * "descr_network_document_pane.html"), so the page cannot be found by putting the field's topic
   * into the pattern.
   */
  static public String HELP_FILE_document = "descr_network_document_pane.html";
  static public String HELP_FILE_edit_mode = "descr_edit_mode_pane.html";
  static public String HELP_FILE_em_button = "descr_em_button_pane.html";
  static public String HELP_FILE_enter_likelihood = "descr_enter_likelihood_pane.html";
  static public String HELP_FILE_exit = "descr_exit_pane.html";
  static public String HELP_FILE_expand_instance_node = "descr_expand_instance_node_pane.html";
  static public String HELP_FILE_expand_instance_nodes = "descr_expand_instance_nodes_pane.html";
  static public String HELP_FILE_expand_node_list = "descr_expand_node_list_pane.html";
  static public String HELP_FILE_expression_builder = "descr_expression_builder_pane.html";
  static public String HELP_FILE_expressions = "descr_expressions_pane.html";
  static public String HELP_FILE_Feature_Selection_Analyzer = "descr_feature_selection_analyzer_pane.html";
  static public String HELP_FILE_general_help = "descr_general_help_pane.html";
  static public String HELP_FILE_groups = "descr_groups_pane.html";
  static public String HELP_FILE_help = "descr_help_pane.html";
  static public String HELP_FILE_Hidden_Node_Analyzer = "descr_hidden_node_analyzer_pane.html";
  static public String HELP_FILE_import_information = "descr_import_information_pane.html";
  static public String HELP_FILE_influence_diagram = "descr_influence_diagram_pane.html";
  static public String HELP_FILE_information = "descr_information_pane.html";
  static public String HELP_FILE_initialize = "descr_initialize_pane.html";
  static public String HELP_FILE_input_node = "descr_input_node_pane.html";
  static public String HELP_FILE_instance_node = "descr_instance_node_pane.html";
  static public String HELP_FILE_instance_tool = "descr_instance_tool_pane.html";
  static public String HELP_FILE_interface_node = "descr_interface_node_pane.html";
  static public String HELP_FILE_jt = "descr_jt_pane.html";
  static public String HELP_FILE_joint_analysis = "descr_joint_analysis_pane.html";
  /**
   * As with HELP_FILE_document, the page name adds "network_" that the field name lacks.
   */
  static public String HELP_FILE_layout = "descr_network_layout_pane.html";
  static public String HELP_FILE_learning_wizard = "descr_learning_wizard_pane.html";
  static public String HELP_FILE_learning_wizards = "descr_learning_wizards_pane.html";
  static public String HELP_FILE_leave_one_out_analyzer = "descr_leave_one_out_analyzer_pane.html";
  static public String HELP_FILE_likelihood = "descr_likelihood_pane.html";
  static public String HELP_FILE_link = "descr_link_pane.html";
  static public String HELP_FILE_link_tool = "descr_link_tool_pane.html";
  static public String HELP_FILE_load_case = "descr_load_case_pane.html";
  static public String HELP_FILE_load_elimination_order = "descr_load_elimination_order_pane.html";
  static public String HELP_FILE_lock_evidence = "descr_lock_evidence_pane.html";
  static public String HELP_FILE_main_window = "descr_main_window_pane.html";
  static public String HELP_FILE_manual_table = "descr_manual_table_pane.html";
  static public String HELP_FILE_max_prop_fast = "descr_max_prop_fast_pane.html";
  static public String HELP_FILE_max_prop = "descr_max_prop_pane.html";
  static public String HELP_FILE_menu_edit = "descr_menu_edit_pane.html";
  static public String HELP_FILE_menu_file = "descr_menu_file_pane.html";
  static public String HELP_FILE_menu_help = "descr_menu_help_pane.html";
  static public String HELP_FILE_menu_network = "descr_menu_network_pane.html";
  static public String HELP_FILE_menu_options = "descr_menu_options_pane.html";
  static public String HELP_FILE_menu_view = "descr_menu_view_pane.html";
  static public String HELP_FILE_menu_window = "descr_menu_window_pane.html";
  static public String HELP_FILE_menu_wizards = "descr_menu_wizards_pane.html";
  static public String HELP_FILE_minimize = "descr_minimize_pane.html";
  static public String HELP_FILE_model_node = "descr_model_node_pane.html";
  static public String HELP_FILE_model = "descr_model_pane.html";
  static public String HELP_FILE_model_verification = "descr_model_verification_pane.html";
  static public String HELP_FILE_monitors = "descr_monitors_pane.html";
  static public String HELP_FILE_move_input_node = "descr_move_input_node_pane.html";
  static public String HELP_FILE_move_interface_node = "descr_move_interface_node_pane.html";
  static public String HELP_FILE_move_output_node = "descr_move_output_node_pane.html";
  /**
   * The value ends in "_pane_pane.html", as do the values for node_edit and node_list below; they
   * are used exactly as written, so they also fall outside the usual pattern.
   */
  static public String HELP_FILE_network = "descr_network_pane_pane.html";
  static public String HELP_FILE_network_properties = "descr_network_properties_pane.html";
  static public String HELP_FILE_network_window = "descr_network_window_pane.html";
  static public String HELP_FILE_node_category = "descr_node_category_pane.html";
  static public String HELP_FILE_node_edit = "descr_node_edit_pane_pane.html";
  static public String HELP_FILE_node_label = "descr_node_label_pane.html";
  static public String HELP_FILE_node_list = "descr_node_list_pane_pane.html";
  static public String HELP_FILE_node_locator = "descr_node_locator_pane.html";
  static public String HELP_FILE_node_name = "descr_node_name_pane.html";
  static public String HELP_FILE_node = "descr_node_pane.html";
  static public String HELP_FILE_node_prop_attribute = "descr_node_prop_attribute_pane.html";
  static public String HELP_FILE_node_prop_node = "descr_node_prop_node_pane.html";
  static public String HELP_FILE_node_prop_states = "descr_node_prop_states_pane.html";
  static public String HELP_FILE_node_prop_table = "descr_node_prop_table_pane.html";
  static public String HELP_FILE_node_properties = "descr_node_properties_pane.html";
  static public String HELP_FILE_node_table = "descr_node_table_pane.html";
  static public String HELP_FILE_node_type = "descr_node_type_pane.html";
  static public String HELP_FILE_normal_distribution = "descr_normal_distribution_pane.html";
  static public String HELP_FILE_oobn = "descr_oobn_pane.html";
  static public String HELP_FILE_ooid = "descr_ooid_pane.html";
  static public String HELP_FILE_oon = "descr_oon_pane.html";
  static public String HELP_FILE_open_tables = "descr_open_tables_pane.html";
  static public String HELP_FILE_output_node = "descr_output_node_pane.html";
  /**
   * The field name and its page name share no common stem, so searching for the page name finds
   * this field only through its value.
   */
  static public String HELP_FILE_cdvt = "descr_discretization_link_pane.html";
  static public String HELP_FILE_preferences = "descr_preferences_pane.html";
  static public String HELP_FILE_preprocess_plugin = "descr_preprocess_plugin_pane.html";
  static public String HELP_FILE_print_network = "descr_print_network_pane.html";
  static public String HELP_FILE_print_node_table = "descr_print_node_table_pane.html";
  static public String HELP_FILE_print = "descr_print_pane.html";
  static public String HELP_FILE_print_probabilities = "descr_print_probabilities_pane.html";
  static public String HELP_FILE_propagation = "descr_propagation_pane.html";
  static public String HELP_FILE_recently_files = "descr_recently_files_pane.html";
  static public String HELP_FILE_recompile = "descr_recompile_pane.html";
  static public String HELP_FILE_rename_network = "descr_rename_network_pane.html";
  static public String HELP_FILE_report_beliefs = "descr_report_beliefs_pane.html";
  static public String HELP_FILE_resize_node = "descr_resize_node_pane.html";
  static public String HELP_FILE_retract = "descr_retract_pane.html";
  static public String HELP_FILE_reverse_link = "descr_reverse_link_pane.html";
  static public String HELP_FILE_reverse_link_tool = "descr_reverse_link_tool_pane.html";
  static public String HELP_FILE_run_mode = "descr_run_mode_pane.html";
  static public String HELP_FILE_save_all = "descr_save_all_pane.html";
  static public String HELP_FILE_save_as = "descr_save_as_pane.html";
  static public String HELP_FILE_save_case = "descr_save_case_pane.html";
  static public String HELP_FILE_save_elimination_order = "descr_save_elimination_order_pane.html";
  static public String HELP_FILE_se_analysis = "descr_se_analysis_pane.html";
  static public String HELP_FILE_select_all = "descr_select_all_pane.html";
  static public String HELP_FILE_select = "descr_select_pane.html";
  static public String HELP_FILE_select_state = "descr_select_state_pane.html";
  static public String HELP_FILE_show_class = "descr_show_class_pane.html";
  static public String HELP_FILE_show_experience_tables = "descr_show_experience_tables_pane.html";
  static public String HELP_FILE_show_fading_tables = "descr_show_fading_tables_pane.html";
  static public String HELP_FILE_show_last_error = "descr_show_last_error_pane.html";
  static public String HELP_FILE_show_node_locator = "descr_show_node_locator_pane.html";
  static public String HELP_FILE_sig_level = "descr_sig_level_pane.html";
  static public String HELP_FILE_simulate = "descr_simulate_pane.html";
  static public String HELP_FILE_snap_to_grid = "descr_snap_to_grid_pane.html";
  static public String HELP_FILE_sum_prop_fast = "descr_sum_prop_fast_pane.html";
  static public String HELP_FILE_sum_prop = "descr_sum_prop_pane.html";
  /**
   * The value carries "_button_pane" after the topic, another case the usual pattern does not
   * produce.
   */
  static public String HELP_FILE_tables = "descr_tables_pane_button_pane.html";
  /**
   * Same page as HELP_FILE_tile_horizontal near the top; see the note there.
   */
  static public String HELP_FILE_tile_hor = "descr_tile_hor_pane.html";
  /**
   * Same page as HELP_FILE_tile_vertical near the top; see the note there.
   */
  static public String HELP_FILE_tile_ver = "descr_tile_ver_pane.html";
  static public String HELP_FILE_toggle_node_list = "descr_toggle_node_list_pane.html";
  static public String HELP_FILE_toggle_private_nodes = "descr_toggle_private_nodes_pane.html";
  static public String HELP_FILE_traverse_instance = "descr_traverse_instance_pane.html";
  static public String HELP_FILE_unexpand_node_list = "descr_unexpand_node_list_pane.html";
  static public String HELP_FILE_update_graphs = "descr_update_graphs_pane.html";
  static public String HELP_FILE_utility_node = "descr_utility_node_pane.html";
  static public String HELP_FILE_function_node = "descr_function_node_pane.html";
  static public String HELP_FILE_utility = "descr_utility_pane.html";
  static public String HELP_FILE_utility_table = "descr_utility_table_pane.html";
  static public String HELP_FILE_value_of_information_analysis = "descr_value_of_information_analysis_pane.html";
  static public String HELP_FILE_web_site = "descr_web_site_pane.html";
  static public String HELP_FILE_window_list = "descr_window_list_pane.html";
  static public String HELP_FILE_write_bmp = "descr_write_bmp_pane.html";
  static public String HELP_FILE_zoom = "descr_zoom_pane.html";
  /**
   * This value ends in ".htm", not ".html", so code that strips or swaps the extension must not
   * assume it is always five characters long.
   */
  static public String HELP_FILE_PS_Wizard = "descr_parameter_sensitivity_wizard.htm";
  /**
   * This value and the one on the next line have no "_pane" part; like HELP_FILE_PS_Wizard they
   * must be copied exactly rather than built from the pattern.
   */
  static public String HELP_FILE_Analysis_Wizard = "descr_analysis_wizard.html";
  static public String HELP_FILE_Adaptation_Wizard = "descr_adptation_wizard.html";

  /**
   * This group continues the same mapping; the blank line above only separates it visually and
   * changes nothing about how the fields are read.
   */
  static public String HELP_FILE_experience_table = "descr_experience_table_pane.html";
  static public String HELP_FILE_fading_table = "descr_fading_table_pane.html";
  /**
   * All four tutorial fields name the same page; this one opens it at the top, and the next three
   * add an anchor after '#'.
   */
  static public String HELP_FILE_node_table_tutorial = "node_table_tu_pane.html";
  /**
   * The text after '#' names a section inside the page and must match the anchor in that page
   * exactly, including the space and the capital letters; for example "#Edit Menu" only reaches
   * its section if the page has an anchor with that exact name.
   */
  static public String HELP_FILE_node_table_tutorial_edit = "node_table_tu_pane.html#Edit Menu";
  /**
   * Same page as the entry above, with the "Functions Menu" anchor; the page part before '#' must
   * stay in step with HELP_FILE_node_table_tutorial.
   */
  static public String HELP_FILE_node_table_tutorial_functions = "node_table_tu_pane.html#Functions Menu";
  /**
   * Same page again, with the "View Menu" anchor; renaming the page means changing all four
   * tutorial values together.
   */
  static public String HELP_FILE_node_table_tutorial_view = "node_table_tu_pane.html#View Menu";

  /**
   * Here and on the next line the page names use short stems that differ from the field names, so
   * only the value links a field to its page.
   */
  static public String HELP_FILE_Save_ClassCollection_As = "descr_save_cc_pane.html";
  static public String HELP_FILE_Component_Tree = "descr_ct_pane.html";
  /**
   * This value and the next one have no "_pane" part, unlike the store and recall policy pages
   * below.
   */
  static public String HELP_FILE_Update_Policies = "descr_update_policies.html";
  static public String HELP_FILE_Markov_Blanket = "descr_markov_blanket.html";
  /**
   * The same page as HELP_FILE_d_separation; the three fields below add anchors into it, so a
   * rename of this page has to be repeated in five values.
   */
  static public String HELP_FILE_D_Separation = "descr_d_separation_pane.html";
  /**
   * The anchor "Show D-Relation" contains a space and a hyphen, and it must match the section name
   * inside the page exactly.
   */
  static public String HELP_FILE_Show_D_Relation = "descr_d_separation_pane.html#Show D-Relation";
  static public String HELP_FILE_Show_D_Separation = "descr_d_separation_pane.html#Show D-Separation";
  /**
   * This anchor, like the two above it, points into the one d-separation page; only the text after
   * '#' differs between them.
   */
  static public String HELP_FILE_Configure_D_Separation = "descr_d_separation_pane.html#Configure D-Separation";
  /**
   * This value and the next one follow the usual "descr_" + topic + "_pane.html" pattern, unlike
   * HELP_FILE_Update_Policies above.
   */
  static public String HELP_FILE_Store_Policies = "descr_store_policies_pane.html";
  static public String HELP_FILE_Recall_Policies = "descr_recall_policies_pane.html";
}
