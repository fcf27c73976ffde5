/*
 * Maps help topics of the GUI to the HTML page names that describe them, held in public static
 * String fields. Two static initializer blocks assign the values when the class is first
 * initialized. Java runs them in textual order, so fields declared after the first block still get
 * their values from the second block before any other class can read them. The fields are not
 * final, so they are not compile-time constants: readers get the current value at run time, and
 * any code can reassign one for the whole program.
 */
package COM.garveren.HGUI;

public class GarverenHelpConstants {

    /**
     * Names for general file, edit and window-arrangement commands; they have no initializers and
     * get their values from the first static block below.
     */
    public static String
     HELP_FILE_new,
     HELP_FILE_open,
     HELP_FILE_save,
     HELP_FILE_copy,
     HELP_FILE_cut,
     HELP_FILE_paste,
     HELP_FILE_delete,
     HELP_FILE_tile_horizontal,
     HELP_FILE_tile_vertical,
     HELP_FILE_cascade,
     HELP_FILE_arrange_icons,
     HELP_FILE_help_topics;
    
    /**
     * Unlike every other value in this class, this one does not start with descr_, so code that
     * builds page names from the descr_..._pane.html pattern would not reach it.
     */
    public static String
        HELP_FILE_structural_learning;
    
    /**
     * Learning and propagation topics keep their capitalization in the page name; for example,
     * HELP_FILE_EM_learning_wizard gives descr_EM_learning_wizard_pane.html, and a case-sensitive
     * file lookup needs that exact case.
     */
    public static String
        HELP_FILE_live_help,
        HELP_FILE_CPT,
        HELP_FILE_EM_learning_wizard,
        HELP_FILE_Learning_Adaptation,
        HELP_FILE_Learning_EM,
        HELP_FILE_NPC_algorithm,
        HELP_FILE_PC_algorithm;
    
    public static String
        HELP_FILE_about;

    /**
     * Assigns the fields declared so far. The strings are bare file names with no directory, so
     * whatever opens them has to supply the base location.
     */
    static
    {
        // Most names here put descr_ before a short form of the command and _pane.html after it;
        // for example, new gives descr_new_pane.html.
        HELP_FILE_new             = "descr_new_pane.html";
        HELP_FILE_open            = "descr_open_pane.html";
        HELP_FILE_save            = "descr_save_pane.html";
        HELP_FILE_copy            = "descr_copy_pane.html";
        HELP_FILE_cut             = "descr_cut_pane.html";
        HELP_FILE_paste           = "descr_paste_pane.html";
        HELP_FILE_delete          = "descr_delete_pane.html";
        // Holds the same value as HELP_FILE_tile_hor in the second block, so both fields open one
        // page; changing one string does not change the other.
        HELP_FILE_tile_horizontal = "descr_tile_hor_pane.html";
        // Holds the same value as HELP_FILE_tile_ver in the second block.
        HELP_FILE_tile_vertical   = "descr_tile_ver_pane.html";
        HELP_FILE_cascade         = "descr_cascade_pane.html";
        HELP_FILE_arrange_icons   = "descr_arrange_icons_pane.html";
        // Holds the same value as HELP_FILE_help, which is assigned in the second block; the two
        // fields open the same page.
        HELP_FILE_help_topics     = "descr_help_pane.html";
        

        HELP_FILE_structural_learning = "Structural_learning_tutorial_pane.html";
        HELP_FILE_live_help = "descr_live_help_pane.html";
        HELP_FILE_CPT = "descr_CPT_pane.html";
        HELP_FILE_EM_learning_wizard = "descr_EM_learning_wizard_pane.html";
        HELP_FILE_Learning_Adaptation = "descr_Learning_Adaptation_pane.html";
        HELP_FILE_Learning_EM = "descr_Learning_EM_pane.html";
        HELP_FILE_NPC_algorithm = "descr_NPC_algorithm_pane.html";
        HELP_FILE_PC_algorithm = "descr_PC_algorithm_pane.html";
        
        HELP_FILE_about = "descr_about_pane.html";

    }

    /**
     * Names for node, link, menu, table, analysis and window topics; they stay null until the
     * second static block below assigns them.
     */
    public static String
        HELP_FILE_absorb_node,
        HELP_FILE_adapt_button,
        HELP_FILE_add_exp_to_all,
        HELP_FILE_add_fad_to_all,
        HELP_FILE_add_state,
        HELP_FILE_align,
        HELP_FILE_approximate,
        HELP_FILE_arrange_tables_button,
        HELP_FILE_arrange_tables,
        HELP_FILE_auto_propagation,
        HELP_FILE_auto_update_graphs,
        HELP_FILE_belief_precision,
        HELP_FILE_binding_link,
        HELP_FILE_bn,
        HELP_FILE_bug_report,
        HELP_FILE_case_button,
        HELP_FILE_case_files,
        HELP_FILE_case_generator,
        HELP_FILE_causal_link,
        HELP_FILE_cg_node,
        HELP_FILE_chance_node,
        HELP_FILE_close_all,
        HELP_FILE_close,
        HELP_FILE_close_tables,
        HELP_FILE_collapse_instance_node,
        HELP_FILE_collapse_instance_nodes,
        HELP_FILE_compile,
        HELP_FILE_compress,
        HELP_FILE_cond_indep,
        HELP_FILE_conflict_analysis,
        HELP_FILE_continuous_chance_node,
        HELP_FILE_continuous,
        HELP_FILE_convolution,
        HELP_FILE_correlation_analysis,
        HELP_FILE_xoimodel,
        HELP_FILE_copy_table,
        HELP_FILE_d_sep,
        HELP_FILE_d_separation,
        HELP_FILE_decision_node,
        HELP_FILE_decision,
        HELP_FILE_decision_table,
        HELP_FILE_del_state,
        HELP_FILE_discrete_chance_node,
        HELP_FILE_discrete,
        HELP_FILE_display,
        HELP_FILE_document,
        HELP_FILE_edit_mode,
        HELP_FILE_em_button,
        HELP_FILE_enter_likelihood,
        HELP_FILE_exit,
        HELP_FILE_expand_instance_node,
        HELP_FILE_expand_instance_nodes,
        HELP_FILE_expand_node_list,
        HELP_FILE_expression_builder,
        HELP_FILE_expressions,
        HELP_FILE_general_help,
        HELP_FILE_groups,
        HELP_FILE_help,
        HELP_FILE_import_information,
        HELP_FILE_influence_diagram,
        HELP_FILE_information,
        HELP_FILE_initialize,
        HELP_FILE_input_node,
        HELP_FILE_instance_node,
        HELP_FILE_instance_tool,
        HELP_FILE_interface_node,
        HELP_FILE_jt,
        HELP_FILE_joint_analysis,
        HELP_FILE_layout,
        HELP_FILE_learning_wizard,
        HELP_FILE_learning_wizards,
        HELP_FILE_likelihood,
        HELP_FILE_link,
        HELP_FILE_link_tool,
        HELP_FILE_load_case,
        HELP_FILE_load_elimination_order,
        HELP_FILE_lock_evidence,
        HELP_FILE_main_window,
        HELP_FILE_manual_table,
        HELP_FILE_max_prop_fast,
        HELP_FILE_max_prop,
        HELP_FILE_menu_edit,
        HELP_FILE_menu_file,
        HELP_FILE_menu_help,
        HELP_FILE_menu_network,
        HELP_FILE_menu_options,
        HELP_FILE_menu_view,
        HELP_FILE_menu_window,
        HELP_FILE_menu_wizards,
        HELP_FILE_minimize,
        HELP_FILE_model_node,
        HELP_FILE_model,
        HELP_FILE_model_verification,
        HELP_FILE_monitors,
        HELP_FILE_move_input_node,
        HELP_FILE_move_interface_node,
        HELP_FILE_move_output_node,
        HELP_FILE_network,
        HELP_FILE_network_properties,
        HELP_FILE_network_window,
        HELP_FILE_node_category,
        HELP_FILE_node_edit,
        HELP_FILE_node_label,
        HELP_FILE_node_list,
        HELP_FILE_node_locator,
        HELP_FILE_node_name,
        HELP_FILE_node,
        HELP_FILE_node_prop_attribute,
        HELP_FILE_node_prop_node,
        HELP_FILE_node_prop_states,
        HELP_FILE_node_prop_table,
        HELP_FILE_node_properties,
        HELP_FILE_node_table,
        HELP_FILE_node_type,
        HELP_FILE_normal_distribution,
        HELP_FILE_oobn,
        HELP_FILE_ooid,
        HELP_FILE_oon,
        HELP_FILE_open_tables,
        HELP_FILE_output_node,
        HELP_FILE_cdvt,
        HELP_FILE_preferences,
        HELP_FILE_preprocess_plugin,
        HELP_FILE_print_network,
        HELP_FILE_print_node_table,
        HELP_FILE_print,
        HELP_FILE_print_probabilities,
        HELP_FILE_propagation,
        HELP_FILE_recently_files,
        HELP_FILE_recompile,
        HELP_FILE_rename_network,
        HELP_FILE_report_beliefs,
        HELP_FILE_resize_node,
        HELP_FILE_retract,
        HELP_FILE_reverse_link,
        HELP_FILE_reverse_link_tool,
        HELP_FILE_run_mode,
        HELP_FILE_save_all,
        HELP_FILE_save_as,
        HELP_FILE_save_case,
        HELP_FILE_save_elimination_order,
        HELP_FILE_se_analysis,
        HELP_FILE_select_all,
        HELP_FILE_select,
        HELP_FILE_select_state,
        HELP_FILE_show_class,
        HELP_FILE_show_experience_tables,
        HELP_FILE_show_fading_tables,
        HELP_FILE_show_last_error,
        HELP_FILE_show_node_locator,
        HELP_FILE_sig_level,
        HELP_FILE_simulate,
        HELP_FILE_snap_to_grid,
        HELP_FILE_sum_prop_fast,
        HELP_FILE_sum_prop,
        HELP_FILE_tables,
        HELP_FILE_tile_hor,
        HELP_FILE_tile_ver,
        HELP_FILE_toggle_node_list,
        HELP_FILE_toggle_private_nodes,
        HELP_FILE_traverse_instance,
        HELP_FILE_unexpand_node_list,
        HELP_FILE_update_graphs,
        HELP_FILE_update_policies,
        HELP_FILE_utility_node,
        HELP_FILE_utility,
        HELP_FILE_utility_table,
        HELP_FILE_value_of_information_analysis,
        HELP_FILE_web_site,
        HELP_FILE_window_list,
        HELP_FILE_write_bmp,
        HELP_FILE_zoom ;
    
    /**
     * Because this block comes after the declarations above it, those fields already exist with
     * default null values when it runs, and they hold their page names once it finishes.
     */
    static
    {
        // An example of the common pattern: the field suffix absorb_node becomes
        // descr_absorb_node_pane.html.
        HELP_FILE_absorb_node="descr_absorb_node_pane.html";
        HELP_FILE_adapt_button="descr_adapt_button_pane.html";
        HELP_FILE_add_exp_to_all="descr_add_exp_to_all_pane.html";
        HELP_FILE_add_fad_to_all="descr_add_fad_to_all_pane.html";
        HELP_FILE_add_state="descr_add_state_pane.html";
        HELP_FILE_align="descr_align_pane.html";
        HELP_FILE_approximate="descr_approximate_pane.html";
        // This button field and HELP_FILE_arrange_tables on the next line hold the same file name,
        // so both lead to one page.
        HELP_FILE_arrange_tables_button="descr_arrange_tables_pane.html";
        HELP_FILE_arrange_tables="descr_arrange_tables_pane.html";
        HELP_FILE_auto_propagation="descr_auto_propagation_pane.html";
        HELP_FILE_auto_update_graphs="descr_auto_update_graphs_pane.html";
        HELP_FILE_belief_precision="descr_belief_precision_pane.html";
        HELP_FILE_binding_link="descr_binding_link_pane.html";
        HELP_FILE_bn="descr_bn_pane.html";
        HELP_FILE_bug_report="descr_bug_report_pane.html";
        HELP_FILE_case_button="descr_case_button_pane.html";
        HELP_FILE_case_files="descr_case_files_pane.html";
        HELP_FILE_case_generator="descr_case_generator_pane.html";
        HELP_FILE_causal_link="descr_causal_link_pane.html";
        HELP_FILE_cg_node="descr_cg_node_pane.html";
        HELP_FILE_chance_node="descr_chance_node_pane.html";
        HELP_FILE_close_all="descr_close_all_pane.html";
        HELP_FILE_close="descr_close_pane.html";
        HELP_FILE_close_tables="descr_close_tables_pane.html";
        HELP_FILE_collapse_instance_node="descr_collapse_instance_node_pane.html";
        HELP_FILE_collapse_instance_nodes="descr_collapse_instance_nodes_pane.html";
        HELP_FILE_compile="descr_compile_pane.html";
        HELP_FILE_compress="descr_compress_pane.html";
        HELP_FILE_cond_indep="descr_cond_indep_pane.html";
        HELP_FILE_conflict_analysis="descr_conflict_analysis_pane.html";
        HELP_FILE_continuous_chance_node="descr_continuous_chance_node_pane.html";
        HELP_FILE_continuous="descr_continuous_pane.html";
        HELP_FILE_convolution="descr_convolution_pane.html";
        HELP_FILE_correlation_analysis="descr_correlation_analysis_pane.html";
        // The value has an underscore that the field name lacks (xoi_model against xoimodel), so
        // searching for the field name will not find the file name.
        HELP_FILE_xoimodel="descr_xoi_model_pane.html";
        HELP_FILE_copy_table="descr_copy_table_pane.html";
        // The value uses a hyphen, d-sep, and differs from the descr_d_separation_pane.html held
        // by HELP_FILE_d_separation, so the two fields name different pages.
        HELP_FILE_d_sep="descr_d-sep_pane.html";
        HELP_FILE_d_separation="descr_d_separation_pane.html";
        HELP_FILE_decision_node="descr_decision_node_pane.html";
        HELP_FILE_decision="descr_decision_pane.html";
        HELP_FILE_decision_table="descr_decision_table_pane.html";
        HELP_FILE_del_state="descr_del_state_pane.html";
        HELP_FILE_discrete_chance_node="descr_discrete_chance_node_pane.html";
        HELP_FILE_discrete="descr_discrete_pane.html";
        HELP_FILE_display="descr_display_pane.html";
        // The value adds network_ before document, so the page name cannot be derived from the
        // field name alone; the same holds for HELP_FILE_layout.
        HELP_FILE_document="descr_network_document_pane.html";
        HELP_FILE_edit_mode="descr_edit_mode_pane.html";
        HELP_FILE_em_button="descr_em_button_pane.html";
        HELP_FILE_enter_likelihood="descr_enter_likelihood_pane.html";
        HELP_FILE_exit="descr_exit_pane.html";
        HELP_FILE_expand_instance_node="descr_expand_instance_node_pane.html";
        HELP_FILE_expand_instance_nodes="descr_expand_instance_nodes_pane.html";
        HELP_FILE_expand_node_list="descr_expand_node_list_pane.html";
        HELP_FILE_expression_builder="descr_expression_builder_pane.html";
        HELP_FILE_expressions="descr_expressions_pane.html";
        HELP_FILE_general_help="descr_general_help_pane.html";
        HELP_FILE_groups="descr_groups_pane.html";
        // Equal to HELP_FILE_help_topics from the first block.
        HELP_FILE_help="descr_help_pane.html";
        HELP_FILE_import_information="descr_import_information_pane.html";
        HELP_FILE_influence_diagram="descr_influence_diagram_pane.html";
        HELP_FILE_information="descr_information_pane.html";
        HELP_FILE_initialize="descr_initialize_pane.html";
        HELP_FILE_input_node="descr_input_node_pane.html";
        HELP_FILE_instance_node="descr_instance_node_pane.html";
        HELP_FILE_instance_tool="descr_instance_tool_pane.html";
        HELP_FILE_interface_node="descr_interface_node_pane.html";
        HELP_FILE_jt="descr_jt_pane.html";
        HELP_FILE_joint_analysis="descr_joint_analysis_pane.html";
        HELP_FILE_layout="descr_network_layout_pane.html";
        HELP_FILE_learning_wizard="descr_learning_wizard_pane.html";
        HELP_FILE_learning_wizards="descr_learning_wizards_pane.html";
        HELP_FILE_likelihood="descr_likelihood_pane.html";
        HELP_FILE_link="descr_link_pane.html";
        HELP_FILE_link_tool="descr_link_tool_pane.html";
        HELP_FILE_load_case="descr_load_case_pane.html";
        HELP_FILE_load_elimination_order="descr_load_elimination_order_pane.html";
        HELP_FILE_lock_evidence="descr_lock_evidence_pane.html";
        HELP_FILE_main_window="descr_main_window_pane.html";
        HELP_FILE_manual_table="descr_manual_table_pane.html";
        HELP_FILE_max_prop_fast="descr_max_prop_fast_pane.html";
        HELP_FILE_max_prop="descr_max_prop_pane.html";
        HELP_FILE_menu_edit="descr_menu_edit_pane.html";
        HELP_FILE_menu_file="descr_menu_file_pane.html";
        HELP_FILE_menu_help="descr_menu_help_pane.html";
        HELP_FILE_menu_network="descr_menu_network_pane.html";
        HELP_FILE_menu_options="descr_menu_options_pane.html";
        HELP_FILE_menu_view="descr_menu_view_pane.html";
        HELP_FILE_menu_window="descr_menu_window_pane.html";
        HELP_FILE_menu_wizards="descr_menu_wizards_pane.html";
        HELP_FILE_minimize="descr_minimize_pane.html";
        HELP_FILE_model_node="descr_model_node_pane.html";
        HELP_FILE_model="descr_model_pane.html";
        HELP_FILE_model_verification="descr_model_verification_pane.html";
        HELP_FILE_monitors="descr_monitors_pane.html";
        HELP_FILE_move_input_node="descr_move_input_node_pane.html";
        HELP_FILE_move_interface_node="descr_move_interface_node_pane.html";
        HELP_FILE_move_output_node="descr_move_output_node_pane.html";
        // The value repeats _pane before .html, so a page opened through this field must carry
        // this exact name; the node edit and node list values below have the same form.
        HELP_FILE_network="descr_network_pane_pane.html";
        HELP_FILE_network_properties="descr_network_properties_pane.html";
        HELP_FILE_network_window="descr_network_window_pane.html";
        HELP_FILE_node_category="descr_node_category_pane.html";
        HELP_FILE_node_edit="descr_node_edit_pane_pane.html";
        HELP_FILE_node_label="descr_node_label_pane.html";
        HELP_FILE_node_list="descr_node_list_pane_pane.html";
        HELP_FILE_node_locator="descr_node_locator_pane.html";
        HELP_FILE_node_name="descr_node_name_pane.html";
        HELP_FILE_node="descr_node_pane.html";
        HELP_FILE_node_prop_attribute="descr_node_prop_attribute_pane.html";
        HELP_FILE_node_prop_node="descr_node_prop_node_pane.html";
        HELP_FILE_node_prop_states="descr_node_prop_states_pane.html";
        HELP_FILE_node_prop_table="descr_node_prop_table_pane.html";
        HELP_FILE_node_properties="descr_node_properties_pane.html";
        HELP_FILE_node_table="descr_node_table_pane.html";
        HELP_FILE_node_type="descr_node_type_pane.html";
        HELP_FILE_normal_distribution="descr_normal_distribution_pane.html";
        HELP_FILE_oobn="descr_oobn_pane.html";
        HELP_FILE_ooid="descr_ooid_pane.html";
        HELP_FILE_oon="descr_oon_pane.html";
        HELP_FILE_open_tables="descr_open_tables_pane.html";
        HELP_FILE_output_node="descr_output_node_pane.html";
        // The file name shares no part with the field name cdvt, so only this assignment links the
        // two.
        HELP_FILE_cdvt="descr_discretization_link_pane.html";
        HELP_FILE_preferences="descr_preferences_pane.html";
        HELP_FILE_preprocess_plugin="descr_preprocess_plugin_pane.html";
        HELP_FILE_print_network="descr_print_network_pane.html";
        HELP_FILE_print_node_table="descr_print_node_table_pane.html";
        HELP_FILE_print="descr_print_pane.html";
        HELP_FILE_print_probabilities="descr_print_probabilities_pane.html";
        HELP_FILE_propagation="descr_propagation_pane.html";
        HELP_FILE_recently_files="descr_recently_files_pane.html";
        HELP_FILE_recompile="descr_recompile_pane.html";
        HELP_FILE_rename_network="descr_rename_network_pane.html";
        HELP_FILE_report_beliefs="descr_report_beliefs_pane.html";
        HELP_FILE_resize_node="descr_resize_node_pane.html";
        HELP_FILE_retract="descr_retract_pane.html";
        HELP_FILE_reverse_link="descr_reverse_link_pane.html";
        HELP_FILE_reverse_link_tool="descr_reverse_link_tool_pane.html";
        HELP_FILE_run_mode="descr_run_mode_pane.html";
        HELP_FILE_save_all="descr_save_all_pane.html";
        HELP_FILE_save_as="descr_save_as_pane.html";
        HELP_FILE_save_case="descr_save_case_pane.html";
        HELP_FILE_save_elimination_order="descr_save_elimination_order_pane.html";
        HELP_FILE_se_analysis="descr_se_analysis_pane.html";
        HELP_FILE_select_all="descr_select_all_pane.html";
        HELP_FILE_select="descr_select_pane.html";
        HELP_FILE_select_state="descr_select_state_pane.html";
        HELP_FILE_show_class="descr_show_class_pane.html";
        HELP_FILE_show_experience_tables="descr_show_experience_tables_pane.html";
        HELP_FILE_show_fading_tables="descr_show_fading_tables_pane.html";
        HELP_FILE_show_last_error="descr_show_last_error_pane.html";
        HELP_FILE_show_node_locator="descr_show_node_locator_pane.html";
        HELP_FILE_sig_level="descr_sig_level_pane.html";
        HELP_FILE_simulate="descr_simulate_pane.html";
        HELP_FILE_snap_to_grid="descr_snap_to_grid_pane.html";
        HELP_FILE_sum_prop_fast="descr_sum_prop_fast_pane.html";
        HELP_FILE_sum_prop="descr_sum_prop_pane.html";
        // The value is descr_tables_pane_button_pane.html rather than descr_tables_pane.html and
        // has to be matched literally.
        HELP_FILE_tables="descr_tables_pane_button_pane.html";
        // Holds the same value as HELP_FILE_tile_horizontal from the first block.
        HELP_FILE_tile_hor="descr_tile_hor_pane.html";
        // Holds the same value as HELP_FILE_tile_vertical from the first block.
        HELP_FILE_tile_ver="descr_tile_ver_pane.html";
        HELP_FILE_toggle_node_list="descr_toggle_node_list_pane.html";
        HELP_FILE_toggle_private_nodes="descr_toggle_private_nodes_pane.html";
        HELP_FILE_traverse_instance="descr_traverse_instance_pane.html";
        HELP_FILE_unexpand_node_list="descr_unexpand_node_list_pane.html";
        HELP_FILE_update_graphs="descr_update_graphs_pane.html";
        HELP_FILE_update_policies="descr_update_policies_pane.html";
        HELP_FILE_utility_node="descr_utility_node_pane.html";
        HELP_FILE_utility="descr_utility_pane.html";
        HELP_FILE_utility_table="descr_utility_table_pane.html";
        HELP_FILE_value_of_information_analysis="descr_value_of_information_analysis_pane.html";
        HELP_FILE_web_site="descr_web_site_pane.html";
        HELP_FILE_window_list="descr_window_list_pane.html";
        HELP_FILE_write_bmp="descr_write_bmp_pane.html";
        // This is the last assignment; a field added to the declaration list above stays null
        // unless it also gets a line in this block.
        HELP_FILE_zoom="descr_zoom_pane.html";
    }
}
