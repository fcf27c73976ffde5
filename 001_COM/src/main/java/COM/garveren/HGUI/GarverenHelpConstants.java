/*
 * Holds the paths of the help pages as static String fields, relative to the HTML help directory,
 * and offers two ways to show help. ShowHTML passes a URL to GarverenGUIUtils.openUrlInGUI, while
 * the nested GarverenHelpViewer wraps an embedded JavaFX WebView in a Swing dialog. Whether JavaFX
 * works is decided once, during class initialisation, by trying to construct a JFXPanel, and
 * ShowHTML does nothing but warn when that probe failed. The viewer spans two UI threads: every
 * WebEngine call is posted with Platform.runLater, and engine callbacks reach Swing widgets
 * through SwingUtilities.invokeLater. getAllStaticStringAttributes and checkHelpConstants use
 * reflection to list the path fields and log which pages are absent on disk.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Help page paths are relative to the HTML help directory and may carry a "#" fragment. Several
 * constants share the same page. Every static String field here is also collected by
 * getAllStaticStringAttributes, and the troubleshooting check treats each HTML page path among
 * them as a file.
 */
public class GarverenHelpConstants {
	/**
	 * Each of these path fields is public, static and not final, so other code can reassign it.
	 * getAllStaticStringAttributes reports the value a field holds at the moment it runs, not
	 * necessarily the literal written here.
	 */
	public static String HELP_FILE_new = "pages/Manual/FunctionsAndTools/New.html";
	public static String HELP_FILE_open = "pages/Manual/FunctionsAndTools/Open.html";
	public static String HELP_FILE_save = "pages/Manual/FunctionsAndTools/Save.html";
	public static String HELP_FILE_save_without_hr_attributes = "pages/Manual/UsingData/saveWithoutHrAttributes.html";
	public static String HELP_FILE_copy = "pages/Manual/FunctionsAndTools/Copy.html";
	public static String HELP_FILE_cut = "pages/Manual/FunctionsAndTools/Cut.html";
	public static String HELP_FILE_paste = "pages/Manual/FunctionsAndTools/Paste.html";
	public static String HELP_FILE_delete = "pages/Manual/FunctionsAndTools/Delete.html";
	public static String HELP_FILE_tile_horizontal = "pages/Manual/FunctionsAndTools/TileWindowsHorizontally.html";
	public static String HELP_FILE_tile_vertical = "pages/Manual/FunctionsAndTools/TileWindowsVertically.html";
	public static String HELP_FILE_cascade = "pages/Manual/FunctionsAndTools/CascadeWindows.html";
	public static String HELP_FILE_help_topics = "pages/Manual/NetworkWindowsAndMenus/HelpMenu.html";
	public static String HELP_FILE_structural_learning = "pages/Tutorials/Structure_EM_Adaptation_Learning/StructureLearningTutorial.html";
	/**
	 * Points to the same page as HELP_FILE_help_topics and HELP_FILE_menu_help. If HelpMenu.html
	 * is absent, checkHelpConstants logs that same missing path once per field, three times in
	 * this case.
	 */
	public static String HELP_FILE_live_help = "pages/Manual/NetworkWindowsAndMenus/HelpMenu.html";
	public static String HELP_FILE_data_frame = "pages/Manual/UsingData/DataFrame.html";
	public static String HELP_FILE_data_frame_sql = "pages/Manual/UsingData/DataFrameWithDatabaseConnection.html";
	public static String HELP_FILE_dbn = "pages/Manual/NetworkWindowsAndMenus/NetworkPropertiesDBNpane.html";
	public static String HELP_FILE_CPT = "pages/Manual/NodesAndTables/ConditionalPropabilityTable.html";
	public static String HELP_FILE_EM_learning_wizard = "pages/Manual/Wizards/EM_Wizard.html";
	public static String HELP_FILE_Learning_Adaptation = "pages/Manual/Algorithms/Adaptation.html";
	public static String HELP_FILE_Learning_OnlineEmAdaptation = "pages/Manual/Algorithms/OnlineEM_Adaptation.html";
	public static String HELP_FILE_Learning_EM = "pages/Manual/UsingData/EM_learning.html";
	public static String HELP_FILE_NPC_algorithm = "pages/Manual/Algorithms/NPC_Algorithm.html";
	public static String HELP_FILE_PC_algorithm = "pages/Manual/Algorithms/PC_Algorithm.html";
	public static String HELP_FILE_about = "pages/Manual/NetworkWindowsAndMenus/About.html";
	public static String HELP_FILE_absorb_node = "pages/Manual/NodesAndTables/AbsorbNode.html";
	public static String HELP_FILE_adapt_button = "pages/Manual/FunctionsAndTools/AdaptationButton.html";
	public static String HELP_FILE_add_exp_to_all = "pages/Manual/NodesAndTables/AddExperienceTableToAllChanceNodes.html";
	public static String HELP_FILE_add_fad_to_all = "pages/Manual/NodesAndTables/AddFadingTableToAllDiscreteNodes.html";
	public static String HELP_FILE_add_state = "pages/Manual/NodesAndTables/AddState.html";
	public static String HELP_FILE_align = "pages/Manual/FunctionsAndTools/Align.html";
	public static String HELP_FILE_approximate = "pages/Manual/FunctionsAndTools/Approximate.html";
	public static String HELP_FILE_arrange_tables_button = "pages/Manual/NodesAndTables/ArrangeTables.html";
	public static String HELP_FILE_arrange_tables = "pages/Manual/NodesAndTables/ArrangeTables.html";
	public static String HELP_FILE_auto_propagation = "pages/Manual/Algorithms/Propagation.html";
	public static String HELP_FILE_auto_update_graphs = "pages/Manual/FunctionsAndTools/AutoUpdateGraphs.html";
	public static String HELP_FILE_belief_precision = "pages/Manual/FunctionsAndTools/BeliefPrecision.html";
	public static String HELP_FILE_binding_link = "pages/Manual/FunctionsAndTools/BindingLink.html";
	public static String HELP_FILE_bn = "pages/Manual/AboutBayesianNetworks/AboutBayesianNetwork.html";
	public static String HELP_FILE_bug_report = "pages/Manual/FunctionsAndTools/BugReport.html";
	public static String HELP_FILE_case_button = "pages/Manual/FunctionsAndTools/CaseGeneratorButton.html";
	public static String HELP_FILE_case_files = "pages/Manual/UsingData/CaseFiles.html";
	public static String HELP_FILE_case_generator = "pages/Manual/UsingData/CaseGenerator.html";
	public static String HELP_FILE_causal_link = "pages/Manual/FunctionsAndTools/CasualLink.html";
	public static String HELP_FILE_cg_node = "pages/Manual/NodesAndTables/ContinuousChanceNode.html";
	public static String HELP_FILE_chance_node = "pages/Manual/NodesAndTables/Node.html";
	public static String HELP_FILE_close_all = "pages/Manual/FunctionsAndTools/CloseAll.html";
	public static String HELP_FILE_close = "pages/Manual/FunctionsAndTools/Close.html";
	public static String HELP_FILE_close_tables = "pages/Manual/NodesAndTables/CloseTables.html";
	public static String HELP_FILE_collapse_instance_node = "pages/Manual/NodesAndTables/CollapseInstanceNode.html";
	public static String HELP_FILE_collapse_instance_nodes = "pages/Manual/NodesAndTables/CollapseAllInstanceNodes.html";
	public static String HELP_FILE_compile = "pages/Manual/FunctionsAndTools/Compile.html";
	public static String HELP_FILE_compress = "pages/Manual/FunctionsAndTools/Compress.html";
	public static String HELP_FILE_cond_indep = "pages/Manual/AboutBayesianNetworks/ConditionalIndependenceAndDependence.html";
	public static String HELP_FILE_conflict_analysis = "pages/Manual/MethodsOfAnalysis/DataConflictAnalysis.html";
	public static String HELP_FILE_continuous_chance_node = "pages/Manual/NodesAndTables/ContinuousChanceNode.html";
	public static String HELP_FILE_continuous = "pages/Manual/FunctionsAndTools/ContinuousChanceTool.html";
	public static String HELP_FILE_convolution = "pages/Manual/MethodsOfAnalysis/Convolution.html";
	public static String HELP_FILE_correlation_analysis = "pages/Manual/MethodsOfAnalysis/CorrelationAnalysisDialog.html";
	public static String HELP_FILE_xoimodel = "pages/Manual/MethodsOfAnalysis/XOI_LossModel.html";
	public static String HELP_FILE_copy_table = "pages/Manual/NodesAndTables/CopyTable.html";
	public static String HELP_FILE_d_sep = "pages/Manual/MethodsOfAnalysis/DseparationTheory.html";
	public static String HELP_FILE_d_separation = "pages/Manual/MethodsOfAnalysis/DseparationOperation.html";
	public static String HELP_FILE_decision_node = "pages/Manual/NodesAndTables/DecisionNode.html";
	public static String HELP_FILE_decision = "pages/Manual/FunctionsAndTools/DecisionTool.html";
	public static String HELP_FILE_decision_table = "pages/Manual/NodesAndTables/DecisionTable.html";
	public static String HELP_FILE_del_state = "pages/Manual/FunctionsAndTools/DeleteState.html";
	public static String HELP_FILE_discrete_chance_node = "pages/Manual/NodesAndTables/DiscreteChanceNode.html";
	public static String HELP_FILE_discrete = "pages/Manual/FunctionsAndTools/DiscreteChanceTool.html";
	public static String HELP_FILE_display = "pages/Manual/NetworkWindowsAndMenus/Display.html";
	public static String HELP_FILE_document = "pages/Manual/FunctionsAndTools/GenerateHTML_Documentation.html";
	public static String HELP_FILE_edit_mode = "pages/Manual/FunctionsAndTools/EditMode.html";
	public static String HELP_FILE_em_button = "pages/Manual/FunctionsAndTools/EM_LearningButton.html";
	public static String HELP_FILE_enter_likelihood = "pages/Manual/FunctionsAndTools/EnterLikelihood.html";
	public static String HELP_FILE_exit = "pages/Manual/FunctionsAndTools/Exit.html";
	public static String HELP_FILE_expand_instance_node = "pages/Manual/NodesAndTables/ExpandInstanceNode.html";
	public static String HELP_FILE_expand_instance_nodes = "pages/Manual/NodesAndTables/ExpandInstanceNodes.html";
	public static String HELP_FILE_expand_node_list = "pages/Manual/NodesAndTables/ExpandNodeList.html";
	public static String HELP_FILE_expression_builder = "pages/Manual/Wizards/ExpressionBuilder_Wizard.html";
	public static String HELP_FILE_expressions = "pages/Manual/FunctionsAndTools/Expressions.html";
	public static String HELP_FILE_Feature_Selection_Analyzer = "pages/Manual/Wizards/FeatureSelectionAnalyzer.html";
	public static String HELP_FILE_general_help = "pages/Manual/NetworkWindowsAndMenus/GeneralHelp.html";
	public static String HELP_FILE_groups = "pages/Manual/NetworkWindowsAndMenus/GroupsAndColors.html";
	public static String HELP_FILE_help = "pages/Manual/NetworkWindowsAndMenus/GeneralHelp.html";
	public static String HELP_FILE_Hidden_Node_Analyzer = "pages/Manual/Wizards/HiddenNodeAnalyzer.html";
	public static String HELP_FILE_import_information = "pages/Manual/UsingData/ImportInformation.html";
	public static String HELP_FILE_influence_diagram = "pages/Manual/AboutBayesianNetworks/AboutLimitedMemoryInfluenceDiagram.html";
	public static String HELP_FILE_information = "pages/Manual/FunctionsAndTools/Information.html";
	public static String HELP_FILE_initialize = "pages/Manual/FunctionsAndTools/Initialize.html";
	public static String HELP_FILE_input_node = "pages/Manual/NodesAndTables/InputNode.html";
	public static String HELP_FILE_instance_node = "pages/Manual/NodesAndTables/InstanceNode.html";
	public static String HELP_FILE_instance_tool = "pages/Manual/FunctionsAndTools/InstanceTool.html";
	public static String HELP_FILE_interface_node = "pages/Manual/NodesAndTables/InterfaceNode.html";
	public static String HELP_FILE_jt = "pages/Manual/Algorithms/JunctionTrees.html";
	public static String HELP_FILE_joint_analysis = "pages/Manual/MethodsOfAnalysis/JointConfigurations.html";
	public static String HELP_FILE_layout = "pages/Manual/FunctionsAndTools/LayoutNetworkNodes.html";
	public static String HELP_FILE_learning_wizard = "pages/Manual/Wizards/Learning_Wizard.html";
	public static String HELP_FILE_learning_wizards = "pages/Manual/Wizards/Learning_Wizard.html";
	public static String HELP_FILE_leave_one_out_analyzer = "pages/Manual/UsingData/LeaveOneOutPropagation.html";
	public static String HELP_FILE_likelihood = "pages/Manual/FunctionsAndTools/EnterLikelihood.html";
	public static String HELP_FILE_link = "pages/Manual/FunctionsAndTools/Link.html";
	public static String HELP_FILE_link_tool = "pages/Manual/FunctionsAndTools/LinkTool.html";
	public static String HELP_FILE_load_case = "pages/Manual/UsingData/LoadCase.html";
	public static String HELP_FILE_lock_evidence = "pages/Manual/FunctionsAndTools/LockDisplayOfEvidence.html";
	public static String HELP_FILE_main_window = "pages/Manual/NetworkWindowsAndMenus/MainWindow.html";
	public static String HELP_FILE_manual_table = "pages/Manual/NodesAndTables/ManuallySpecifyTable.html";
	public static String HELP_FILE_max_prop_fast = "pages/Manual/Algorithms/PropMaxFastRetract.html";
	public static String HELP_FILE_max_prop = "pages/Manual/Algorithms/PropMaxNormal.html";
	public static String HELP_FILE_menu_edit = "pages/Manual/NetworkWindowsAndMenus/EditMenu.html";
	public static String HELP_FILE_menu_file = "pages/Manual/NetworkWindowsAndMenus/FileMenu.html";
	public static String HELP_FILE_menu_help = "pages/Manual/NetworkWindowsAndMenus/HelpMenu.html";
	public static String HELP_FILE_menu_network = "pages/Manual/NetworkWindowsAndMenus/NetworkMenu.html";
	public static String HELP_FILE_menu_options = "pages/Manual/NetworkWindowsAndMenus/OptionsMenu.html";
	public static String HELP_FILE_menu_view = "pages/Manual/NetworkWindowsAndMenus/ViewMenu.html";
	public static String HELP_FILE_menu_window = "pages/Manual/NetworkWindowsAndMenus/WindowMenu.html";
	public static String HELP_FILE_menu_wizards = "pages/Manual/NetworkWindowsAndMenus/WizardsMenu.html";
	public static String HELP_FILE_model_node = "pages/Manual/NodesAndTables/Models.html";
	public static String HELP_FILE_model = "pages/Manual/NodesAndTables/Models.html";
	public static String HELP_FILE_model_verification = "pages/Manual/AboutBayesianNetworks/ModelVerification.html";
	public static String HELP_FILE_monitors = "pages/Manual/NetworkWindowsAndMenus/MonitorWindows.html";
	public static String HELP_FILE_move_input_node = "pages/Manual/NodesAndTables/MoveInterfaceNode.html";
	public static String HELP_FILE_move_interface_node = "pages/Manual/NodesAndTables/MoveInterfaceNode.html";
	public static String HELP_FILE_node_monitor_toggle = "pages/Manual/NodesAndTables/NodeMonitorToggle.html";
	public static String HELP_FILE_move_output_node = "pages/Manual/NodesAndTables/MoveInterfaceNode.html";
	public static String HELP_FILE_network = "pages/Manual/NetworkWindowsAndMenus/NetworkPane.html";
	public static String HELP_FILE_network_properties = "pages/Manual/NetworkWindowsAndMenus/NetworkProperties.html";
	public static String HELP_FILE_network_window = "pages/Manual/NetworkWindowsAndMenus/NetworkWindow.html";
	public static String HELP_FILE_node_category = "pages/Manual/NodesAndTables/Node.html";
	public static String HELP_FILE_node_edit = "pages/Manual/NodesAndTables/TablesPane.html";
	public static String HELP_FILE_node_label = "pages/Manual/NodesAndTables/NodeLabel.html";
	public static String HELP_FILE_node_list = "pages/Manual/NodesAndTables/NodeListPane.html";
	public static String HELP_FILE_node_locator = "pages/Manual/NodesAndTables/NodeLocator.html";
	public static String HELP_FILE_node_name = "pages/Manual/NodesAndTables/NodeName.html";
	public static String HELP_FILE_node = "pages/Manual/NodesAndTables/Node.html";
	public static String HELP_FILE_node_prop_attribute = "pages/Manual/NodesAndTables/NodeAttributes.html";
	public static String HELP_FILE_node_prop_node = "pages/Manual/NodesAndTables/NodeTable.html";
	public static String HELP_FILE_node_prop_states = "pages/Manual/NodesAndTables/StatesTab.html";
	public static String HELP_FILE_node_prop_table = "pages/Manual/NodesAndTables/TableTab.html";
	public static String HELP_FILE_node_properties = "pages/Manual/NodesAndTables/NodeProperties.html";
	public static String HELP_FILE_node_table = "pages/Manual/NodesAndTables/NodeTable.html";
	public static String HELP_FILE_node_type = "pages/Manual/NodesAndTables/NodeType.html";
	public static String HELP_FILE_normal_distribution = "pages/Manual/FunctionsAndTools/GaussianDistributionFunction.html";
	public static String HELP_FILE_oobn = "pages/Manual/AboutBayesianNetworks/ObjectOrientedNetwork.html";
	public static String HELP_FILE_ooid = "pages/Manual/AboutBayesianNetworks/ObjectOrientedNetwork.html";
	public static String HELP_FILE_oon = "pages/Manual/AboutBayesianNetworks/ObjectOrientedNetwork.html";
	public static String HELP_FILE_open_tables = "pages/Manual/NodesAndTables/OpenTables.html";
	public static String HELP_FILE_output_node = "pages/Manual/NodesAndTables/OutputNode.html";
	public static String HELP_FILE_cdvt = "pages/Manual/FunctionsAndTools/Continuous_DiscreteNodeValueTransferFunction.html";
	public static String HELP_FILE_preferences = "pages/Manual/NetworkWindowsAndMenus/PreferencesMenu.html";
	public static String HELP_FILE_preprocess_plugin = "pages/Manual/UsingData/DataProcessing.html";
	public static String HELP_FILE_print_network = "pages/Manual/FunctionsAndTools/PrintNetwork.html";
	public static String HELP_FILE_print_node_table = "pages/Manual/FunctionsAndTools/PrintNodeTable.html";
	public static String HELP_FILE_print = "pages/Manual/FunctionsAndTools/Print.html";
	public static String HELP_FILE_print_probabilities = "pages/Manual/FunctionsAndTools/PrintProbabilities.html";
	public static String HELP_FILE_propagation = "pages/Manual/Algorithms/Propagation.html";
	public static String HELP_FILE_recently_files = "pages/Manual/UsingData/RecentlyUsedFiles.html";
	public static String HELP_FILE_recompile = "pages/Manual/FunctionsAndTools/ReCompile.html";
	public static String HELP_FILE_rename_network = "pages/Manual/FunctionsAndTools/RenameNetwork.html";
	public static String HELP_FILE_statistics_network = "pages/Manual/FunctionsAndTools/Statistics.html";
	public static String HELP_FILE_report_beliefs = "pages/Manual/FunctionsAndTools/ReportBeliefs.html";
	public static String HELP_FILE_resize_node = "pages/Manual/FunctionsAndTools/ResizeNode.html";
	public static String HELP_FILE_retract = "pages/Manual/FunctionsAndTools/RetractEvidence.html";
	public static String HELP_FILE_reverse_link = "pages/Manual/FunctionsAndTools/LinkOrArcReversal.html";
	public static String HELP_FILE_reverse_link_tool = "pages/Manual/FunctionsAndTools/ReverseLinkTool.html";
	public static String HELP_FILE_run_mode = "pages/Manual/FunctionsAndTools/RunMode.html";
	public static String HELP_FILE_save_all = "pages/Manual/FunctionsAndTools/SaveAll.html";
	public static String HELP_FILE_save_as = "pages/Manual/FunctionsAndTools/SaveAs.html";
	public static String HELP_FILE_save_case = "pages/Manual/UsingData/SaveCase.html";
	public static String HELP_FILE_se_analysis = "pages/Manual/MethodsOfAnalysis/EvidenceSensitivityAnalysis.html";
	public static String HELP_FILE_select_all = "pages/Manual/FunctionsAndTools/SelectAll.html";
	public static String HELP_FILE_select = "pages/Manual/FunctionsAndTools/SelectTool.html";
	public static String HELP_FILE_select_state = "pages/Manual/FunctionsAndTools/SelectState.html";
	public static String HELP_FILE_show_class = "pages/Manual/FunctionsAndTools/ShowClass.html";
	public static String HELP_FILE_show_last_error = "pages/Manual/FunctionsAndTools/ShowLastError.html";
	public static String HELP_FILE_show_node_locator = "pages/Manual/FunctionsAndTools/ShowHideNodeLocator.html";
	public static String HELP_FILE_sig_level = "pages/Manual/FunctionsAndTools/LevelOfSignificance.html";
	public static String HELP_FILE_simulate = "pages/Manual/FunctionsAndTools/Simulation.html";
	public static String HELP_FILE_snap_to_grid = "pages/Manual/FunctionsAndTools/Align.html";
	public static String HELP_FILE_sum_prop_fast = "pages/Manual/Algorithms/PropSumFastRetract.html";
	public static String HELP_FILE_sum_prop = "pages/Manual/Algorithms/PropSumNormal.html";
	public static String HELP_FILE_tables = "pages/Manual/NodesAndTables/TablesPane.html";
	public static String HELP_FILE_textlabel = "pages/Manual/FunctionsAndTools/TextLabel.html";
	public static String HELP_FILE_ImageComponent = "pages/Manual/FunctionsAndTools/ImageComponent.html";
	public static String HELP_FILE_tile_hor = "pages/Manual/FunctionsAndTools/TileWindowsHorizontally.html";
	public static String HELP_FILE_tile_ver = "pages/Manual/FunctionsAndTools/TileWindowsVertically.html";
	public static String HELP_FILE_toggle_node_list = "pages/Manual/FunctionsAndTools/ToggleNodeList.html";
	public static String HELP_FILE_pan_to_node = "pages/Manual/FunctionsAndTools/PanToNode.html";
	public static String HELP_FILE_Data_Analysis = "pages/Manual/UsingData/DataAnalysis.html";
	public static String HELP_FILE_toggle_private_nodes = "pages/Manual/NodesAndTables/TogglePrivateNodes.html";
	public static String HELP_FILE_traverse_instance = "pages/Manual/FunctionsAndTools/TraverseInstance.html";
	public static String HELP_FILE_unexpand_node_list = "pages/Manual/NodesAndTables/CollapseNodeList.html";
	public static String HELP_FILE_update_global_groups = "pages/Manual/FunctionsAndTools/UpdateGlobalNodeAndLinkGroups.html";
	public static String HELP_FILE_update_graphs = "pages/Manual/FunctionsAndTools/UpdateMonitorGraphs.html";
	public static String HELP_FILE_utility_node = "pages/Manual/NodesAndTables/UtilityNode.html";
	public static String HELP_FILE_function_node = "pages/Manual/NodesAndTables/FunctionNode.html";
	public static String HELP_FILE_discrete_function_node = "pages/Manual/NodesAndTables/DiscreteFunctionNode.html";
	public static String HELP_FILE_utility = "pages/Manual/FunctionsAndTools/UtilityTool.html";
	public static String HELP_FILE_utility_table = "pages/Manual/NodesAndTables/UtilityTable.html";
	public static String HELP_FILE_value_of_information_analysis = "pages/Manual/MethodsOfAnalysis/ValueOfInformationAnalysis.html";
	public static String HELP_FILE_web_site = "pages/Manual/NetworkWindowsAndMenus/GarverenWebSite.html";
	public static String HELP_FILE_window_list = "pages/Manual/NetworkWindowsAndMenus/WindowList.html";
	public static String HELP_FILE_write_bmp = "pages/Manual/UsingData/WriteAsBMP.html";
	public static String HELP_FILE_write_pdf = "pages/Manual/UsingData/WriteAsPDF.html";
	public static String HELP_FILE_write_svg = "pages/Manual/UsingData/WriteAsSVG.html";
	public static String HELP_FILE_zoom = "pages/Manual/FunctionsAndTools/Zooming.html";
	public static String HELP_FILE_UtilitySensitivity = "pages/Manual/MethodsOfAnalysis/UtilitySensitivityAnalysis.html";
	public static String HELP_FILE_DecisionSensitivity = "pages/Manual/MethodsOfAnalysis/EvidenceSensitivityAnalysisDecision.html";
	public static String HELP_FILE_PS_Wizard = "pages/Manual/Wizards/ParameterSensitivityWizard.html";
	public static String HELP_FILE_Analysis_Wizard = "pages/Manual/Wizards/Analysis_Wizard.html";
	public static String HELP_FILE_Adaptation_Wizard = "pages/Manual/Wizards/Adaptation_Wizard.html";
	public static String HELP_FILE_experience_table = "pages/Manual/NodesAndTables/ExperienceTable.html";
	public static String HELP_FILE_fading_table = "pages/Manual/NodesAndTables/FadingTable.html";
	public static String HELP_FILE_node_table_tutorial = "pages/Tutorials/Tables/NodeTable.html";
	/**
	 * The text after '#' names an anchor inside NodeTable.html. checkHelpConstants strips it
	 * before testing the file, so this field and the two tutorial fields around it all check
	 * pages/Tutorials/Tables/NodeTable.html.
	 */
	public static String HELP_FILE_node_table_tutorial_edit = "pages/Tutorials/Tables/NodeTable.html#edit-menu";
	/**
	 * Contains two '#' characters. checkHelpConstants cuts at the first one, so the file it tests
	 * is still pages/Tutorials/Tables/NodeTable.html.
	 */
	public static String HELP_FILE_node_table_tutorial_functions = "pages/Tutorials/Tables/NodeTable.html#edit-menu#Functions Menu";
	public static String HELP_FILE_node_table_tutorial_view = "pages/Tutorials/Tables/NodeTable.html#view-menu";
	public static String HELP_FILE_Save_ClassCollection_As = "pages/Manual/FunctionsAndTools/SaveAllClassesInSingleFileAs.html";
	public static String HELP_FILE_Component_Tree = "pages/Manual/FunctionsAndTools/ComponentTree.html";
	public static String HELP_FILE_Update_Policies = "pages/Manual/Algorithms/SinglePolicyUpdate.html";
	public static String HELP_FILE_Reset_Policies = "pages/Manual/FunctionsAndTools/ResetUninstantiatedPolicies.html";
	public static String HELP_FILE_Markov_Blanket = "pages/Manual/FunctionsAndTools/MarkovBlanket.html";
	public static String HELP_FILE_D_Separation = "pages/Manual/MethodsOfAnalysis/DseparationOperation.html";
	public static String HELP_FILE_Store_Policies = "pages/Manual/FunctionsAndTools/StorePolicies.html";
	public static String HELP_FILE_Recall_Policies = "pages/Manual/FunctionsAndTools/RecallPolicies.html";
	public static String HELP_FILE_Code_Wizard = "pages/Manual/Wizards/Code_Wizard.html";
	public static String HELP_FILE_Requisite_Ancestors = "pages/Manual/MethodsOfAnalysis/RequisiteAncestors.html";
	public static String HELP_FILE_Requisite_Parents = "pages/Manual/MethodsOfAnalysis/RequisiteParents.html";
	public static String HELP_FILE_Import_From_Tables = "pages/Manual/UsingData/ImportNetworkDescriptionFromTables.html";
	public static String HELP_FILE_NB_FineTuning = "pages/Manual/Algorithms/NB_FineTuning.html";
	public static String HELP_FILE_tan_learning = "pages/Manual/Algorithms/TreeAugmentedNaiveBayesAlgorithm.html";
	/**
	 * Unlike most paths here, this one has no pages/ prefix. After the "#Show D-Separation"
	 * fragment is dropped, checkHelpConstants looks for descr_d_separation_pane.html directly in
	 * the help directory. The two elimination-order pages below are checked the same way.
	 */
	public static String HELP_FILE_Show_D_Separation = "descr_d_separation_pane.html#Show D-Separation";
	public static String HELP_FILE_save_elimination_order = "descr_save_elimination_order_pane.html";
	public static String HELP_FILE_load_elimination_order = "descr_load_elimination_order_pane.html";
	/**
	 * From here on the fields are static final. Those set from a string literal are compile-time
	 * constants, which Java copies into every class that reads them. Reflection still lists them
	 * as fields of this class, so checkHelpConstants tests these pages as well.
	 */
	protected final static String STRUCTURAL_LEARNING_HELP_PAGE = "pages/Manual/NetworkWindowsAndMenus/HELPpanes/StructureLearningPane.html";
	protected final static String TAN_LEARNING_HELP_PAGE = "pages/Manual/Algorithms/TreeAugmentedNaiveBayesAlgorithm.html";
	protected final static String STRUCTURAL_UNCERTAINTIES_HELP_PAGE = "pages/Manual/NetworkWindowsAndMenus/HELPpanes/StructuralUncertaintiesHelpPane.html";
	protected final static String Joint_help_page = "pages/Manual/MethodsOfAnalysis/JointConfigurations.html";
	protected final static String CorrelationDialog_help_page = "pages/Manual/MethodsOfAnalysis/CorrelationAnalysisDialog.html";
	protected final static String Parameter_Sensitivity_Analysis = "pages/Manual/MethodsOfAnalysis/ParameterSensitivityAnalysis.html";
	protected final static String Two_Way_Parameter_Sensitivity_Analysis = "pages/Manual/MethodsOfAnalysis/TwoWayParameterSensitivity.html";
	protected final static String Constraints_Parameter_Sensitivity_Analysis = "pages/Manual/FunctionsAndTools/Constraints.html";
	protected final static String StructuralLearning = "pages/Manual/NetworkWindowsAndMenus/HELPpanes/StructureLearningPane.html";
	protected final static String CONVOLUTION_HELP_PAGE = "pages/Manual/MethodsOfAnalysis/Convolution.html";
	protected final static String XOI_HELP_PAGE = "pages/Manual/MethodsOfAnalysis/XOI_LossModel.html";
	protected final static String DECISION_SENSITIVITY_HELP_PAGE = "pages/Manual/MethodsOfAnalysis/EvidenceSensitivityAnalysisDecision.html";
	protected final static String SE_help_page = "pages/Manual/MethodsOfAnalysis/EvidenceSensitivityAnalysis.html";
	/**
	 * The fragment points into the evidence sensitivity page. The file check tests only
	 * EvidenceSensitivityAnalysis.html, the same file as SE_help_page.
	 */
	protected final static String SE_WHAT_IF_help_page = "pages/Manual/MethodsOfAnalysis/EvidenceSensitivityAnalysis.html#what-if";
	protected final static String US_help_page = "pages/Manual/MethodsOfAnalysis/UtilitySensitivityAnalysis.html";
	/**
	 * This is a String field as well, so getAllStaticStringAttributes collects it.
	 * checkHelpConstants then skips it because its value does not end in .html.
	 */
	public static final String GUI_VERSION_NUMBER = "8.9";
	/**
	 * This is not a compile-time constant because it calls NetworkModel.getPackageName(). It is
	 * therefore built while this class initialises, in textual order, before the JavaFX probe for
	 * G_RUNTIME_LIBS runs. Like the version string, it is collected by reflection and then dropped
	 * by the .html filter.
	 */
	protected final static String APPLICATION_UPDATER_No_Updates_For_Version = "No updates available for " + NetworkModel.getPackageName() + " "  + GUI_VERSION_NUMBER+".";
	protected final static String APPLICATION_UPDATER_HELP_PAGE = "pages/Manual/NetworkWindowsAndMenus/HELPpanes/ApplicationUpdaterHelpPane.html";
	protected final static String JT_HELP_PAGE = "pages/Manual/Algorithms/JunctionTrees.html";
	protected final static String VOI_help_page = "pages/Manual/MethodsOfAnalysis/ValueOfInformationAnalysis.html";
	protected final static String CONFLICT_HELP_PAGE = "pages/Manual/NetworkWindowsAndMenus/HELPpanes/ConflictResolutionsHelpPane.html";
	/**
	 * a variable that is true if JavaFX can be used on this platform.
	 */
	protected final static boolean G_RUNTIME_LIBS = platform_supports_non_java_graphics();

	/** HELP FOR LEARNING WIZARD ***/
	protected final static String Data_Source_Help_Page = "pages/Manual/Wizards/HelpPanes/LearningWizard/DataSource.html";
	/**
	 * These are per-pane help pages of the learning wizard. Like every static String field here,
	 * they are also tested by checkHelpConstants.
	 */
	protected final static String Nodes_Summary_Help_Page = "pages/Manual/Wizards/HelpPanes/LearningWizard/NodesSummary.html";
	protected final static String Feature_Selection_Help_Page = "pages/Manual/Wizards/HelpPanes/LearningWizard/FeatureSelection.html";
	protected final static String Data_Dependencies_Help_Page = "pages/Manual/Wizards/HelpPanes/LearningWizard/DataDependencies.html";
	protected final static String Prior_Distribution_Knowledge_Help_Page = "pages/Manual/Wizards/HelpPanes/LearningWizard/PriorDistributionKnowledge.html";
	protected final static String Structure_Constraints_Help_page = "pages/Manual/Wizards/HelpPanes/LearningWizard/StructureConstraints.html";
	protected final static String EM_Learning_Help_Page = "pages/Manual/Wizards/HelpPanes/LearningWizard/EM_Learning.html";

	/** HELP FOR ANALYSIS WIZARD **/
	protected final static String AIC_BIC_LL_Help_Page = "pages/Manual/Wizards/HelpPanes/AnalysisWizard/AICBICLL.html";
	/**
	 * These are per-pane help pages of the analysis wizard. The last two entries share their pages
	 * with HELP_FILE_Hidden_Node_Analyzer and HELP_FILE_Feature_Selection_Analyzer.
	 */
	protected final static String Cases_Beliefs_Help_Page = "pages/Manual/Wizards/HelpPanes/AnalysisWizard/CasesBeliefs.html";
	protected final static String Data_Accuracy_Help_Page = "pages/Manual/Wizards/HelpPanes/AnalysisWizard/DataAccuracy.html";
	protected final static String Data_Source_Analysis_Help_Page = "pages/Manual/Wizards/HelpPanes/AnalysisWizard/DataSource.html";
	protected final static String Dependencies_Analysis_Help_Page = "pages/Manual/Wizards/HelpPanes/AnalysisWizard/Dependencies.html";
	protected final static String Sampling_Analysis_Help_Page = "pages/Manual/Wizards/HelpPanes/AnalysisWizard/Sampling.html";
	protected final static String Hidden_Node_Analyzer_Help_Page = "pages/Manual/Wizards/HiddenNodeAnalyzer.html";
	protected final static String Feature_Selection_Analyzer_Help_Page = "pages/Manual/Wizards/FeatureSelectionAnalyzer.html";

	/**
	 * This method shows the specified html file.
	 * 
	 * @param url
	 *            the URL to show.
	 */
	public static void ShowHTML(String url) {
		// The JavaFX check comes before the null check. On a platform where the probe failed, even
		// a null url makes the user see the error dialog. The dialog texts are looked up by key
		// through GarverenGUIConstants.get.
		if (!G_RUNTIME_LIBS) {
			d.log("NO GTK LIB ERROR!");
			JOptionPane.showMessageDialog(null,
					GarverenGUIConstants.get("HELP_NO_GTK_BODY"),
					GarverenGUIConstants.get("HELP_NO_GTK_HEAD"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Once JavaFX is known to work, a null url is ignored without any message.
		if (url == null)
			return;

		try {
			// Any Exception from opening the URL, checked or unchecked, is caught below instead of
			// reaching the caller. It is logged, and a small dialog is shown in its place.
			GarverenGUIUtils.openUrlInGUI(url);
		} catch (Exception e) {
			d.log(e);

			// The owner-and-title constructor creates a non-modal dialog, so ShowHTML returns as
			// soon as the dialog is shown. The owner is the frame returned by
			// GarverenGUIFrame.getInstance().
			JDialog error = new JDialog(GarverenGUIFrame.getInstance(),
					GarverenGUIConstants.get("BROWSER_Recognition_Problem"));

			JPanel message = new JPanel();
			message.add(new JLabel(GarverenGUIConstants
					.get("BROWSER_USE_GUI_INSTEAD")));

			error.getContentPane().add(message);
			// pack sizes the dialog around the label before it becomes visible. Without it, the
			// dialog would open at its default size, with no room reserved for the message.
			error.pack();
			error.setVisible(true);
		}
	}

	/**
	 * Returns the values of the static fields declared directly on clazz whose declared type is
	 * String, including protected and final ones. It leaves out fields of nested classes such as
	 * GarverenHelpViewer, and the boolean G_RUNTIME_LIBS. getDeclaredFields returns fields in no
	 * particular order, so the list order should not be relied on.
	 */
	public static List<String> getAllStaticStringAttributes(Class<GarverenHelpConstants> clazz) {
		List<String> files = new ArrayList<String>();

		// field.get(null) reads a static value without an instance. Because the caller is this
		// class itself, Java's access checks also allow reading its protected fields.
		for (Field field : clazz.getDeclaredFields()) {
			// If an IllegalAccessException occurs, only that field is skipped, and the loop
			// continues with the next one.
			try {
				// equals(String.class) compares the declared type exactly, so a field declared as
				// Object or CharSequence is skipped even if it holds a string.
				if (field.getType().equals(String.class)
						&& Modifier.isStatic(field
								.getModifiers()))
					files.add((String) field.get(null));
			} catch (IllegalAccessException e) {
			}
		}
		return files;
	}

	/**
	 * For troubleshooting
	 */
	public static void checkHelpConstants() {
		// Each collected value that names an HTML page is checked, without its fragment, as a file
		// under the help directory.
		List<String> s = getAllStaticStringAttributes(GarverenHelpConstants.class);
		File f;
		String path;
		// The header is logged even when nothing is missing. An empty section after it means every
		// page was found.
		d.log("MISSING HELP FILES:");

		for (String url : s) {
			// indexOf returns the first '#'. For
			// "pages/Tutorials/Tables/NodeTable.html#edit-menu#Functions Menu", hash is the index
			// right after ".html", so file becomes "pages/Tutorials/Tables/NodeTable.html". When
			// there is no '#', hash is -1 and the value is used whole.
			int hash = url.indexOf('#');
			String file = (hash >= 0) ? url.substring(0, hash) : url;
			// Collected values that are not page paths, such as GUI_VERSION_NUMBER or the
			// no-updates message, fail this test and are skipped without being logged.
			if (!file.endsWith(".html"))
				continue;
			// The directory from getHtmlHelpDir() is joined to the page path with no separator
			// added, so it must already end in one. Otherwise every page would look missing.
			path = GarverenGUIUtils.getHtmlHelpDir() + file;
			f = new File(path);
			// Only missing files reach the log, so every logged line ends in "NO!". Because
			// several fields can share a page, the same path may be logged more than once.
			if (!f.exists())
				d.log(path + " exists; " + (f.exists() ? "yes" : "NO!"));
		}
	}

	/**
	 * This method will determine if the platform supports JavaFX libraries,
	 * by trying to create a JFXPanel.
	 * 
	 * @return true if a JFXPanel could be created.
	 */
	private static boolean platform_supports_non_java_graphics() {
		boolean supported = false;
		try {
			// Constructing a JFXPanel also starts the JavaFX runtime, which the later
			// Platform.runLater calls depend on. The comparison is always true once the
			// constructor returns, so the result is false only when construction throws an
			// Exception or a LinkageError, which is logged. This runs once, during class
			// initialisation, because it sets the static final G_RUNTIME_LIBS.
			supported = new JFXPanel() != null;
		} catch (Exception e) {
			// Exceptions are logged as throwables. The LinkageError branch below, for JavaFX
			// classes that cannot be loaded or linked, logs only the error's text.
			d.log(e);
		} catch (LinkageError e) {
			d.log(e.toString());
		}

		// The returned value becomes G_RUNTIME_LIBS and cannot change for the rest of the run.
		return supported;
	}

	/**
	 * Main help viewer
	 * 
	 */
	public static class GarverenHelpViewer implements Runnable {
		/**
		 * Assigned only inside the Platform.runLater task that createScene posts, so it is null
		 * until that task has run. Every other use of it is also posted with runLater, which runs
		 * tasks in posting order, so those uses come after the assignment as long as createScene
		 * was called first.
		 */
		private WebEngine engine;
		/**
		 * Created modal, with Garveren.mainFrame as owner. initComponents switches it to MODELESS
		 * before it is ever shown, so help can stay open while the main window is used.
		 */
		private JDialog dialog = new JDialog(Garveren.mainFrame, true);
		private JPanel panel = new JPanel(new BorderLayout());
		private JLabel lblStatus = new JLabel();

		/**
		 * Button captions are read once, when GarverenHelpViewer is first initialised, and are
		 * shared by every viewer instance.
		 */
		private static String STR_CLOSE = GarverenGUIConstants.get("str_close");
		private static String STR_NEXT = GarverenGUIConstants.get("MISCELLANEOUS_Next");
		private static String STR_PREVIOUS = GarverenGUIConstants.get("MISCELLANEOUS_Previous");
		private static String STR_OPEN_IN_BROWSER = GarverenGUIConstants.get("HELP_View_in_browser");

		private JButton btnClose = new JButton(STR_CLOSE);
		private JButton btnNext = new JButton(STR_NEXT);
		private JButton btnPrev = new JButton(STR_PREVIOUS);
		private JButton btnWeb = new JButton(STR_OPEN_IN_BROWSER);
		/**
		 * Created in initComponents rather than as a field initialiser, so it is null until that
		 * method runs. The scene task posted by createScene reads it only when the task executes.
		 */
		private JFXPanel jfxPanel;

		/**
		 * Builds the Swing layout and wires the buttons. It must run before loadURL or
		 * loadContent, because it calls createScene, which posts the task that creates engine.
		 */
		private void initComponents() {
			// viewer lets the anonymous listener reach the outer object. Inside the listener, a
			// plain this would refer to the listener itself.
			final GarverenHelpViewer viewer = this;
			// The panel is constructed before createScene is called, so the field is already set
			// when the posted scene task runs.
			jfxPanel = new JFXPanel();
			createScene();

			ActionListener btnCloseAction;
			btnCloseAction = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					// Close only hides the dialog. The web history and current page survive until
					// the viewer is shown again.
					viewer.setVisible(false);
				}
			};
			btnClose.addActionListener(btnCloseAction);

			// Layout of panel: the web view fills the centre. A south strip holds the status text
			// in its centre and Close on the right. A west strip, added further down, holds the
			// navigation buttons.
			JPanel bottom = new JPanel(new BorderLayout(5, 0));
			bottom.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

			panel.add(jfxPanel, BorderLayout.CENTER);
			panel.add(bottom, BorderLayout.SOUTH);
			bottom.add(btnClose, BorderLayout.EAST);
			bottom.add(lblStatus, BorderLayout.CENTER);

			JPanel bottom1 = new JPanel(new BorderLayout(5, 0));
			bottom1.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
			bottom1.add(btnNext, BorderLayout.EAST);
			bottom1.add(btnPrev, BorderLayout.WEST);
			// os.name must equal "linux" exactly after lowercasing, so a value containing extra
			// words gets the browser button. The same test is repeated below where the button's
			// listener is wired, and both tests must agree, or the button appears without an
			// action.
			if (System.getProperty("os.name").toLowerCase().equals("linux")) {
				d.log("Linux system");
			} else {
				// PAGE_START places the browser button above the Previous and Next buttons inside
				// the west strip.
				bottom1.add(btnWeb, BorderLayout.PAGE_START);
			}

			dialog.setIconImage(Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL("/icons/20px/"
					+ GarverenIcons.GARVEREN.getValue())));

			ActionListener btnNextAction = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Runs on the JavaFX thread, because WebEngine may only be used there. In a
					// browser, history.forward() does nothing when there is no later page, so Next
					// needs no bounds check.
					javafx.application.Platform.runLater(new Runnable() {
						@Override
						public void run() {
							engine.executeScript("history.forward()");
						}
					});
				}
			};

			ActionListener btnWebAction;
			if (System.getProperty("os.name").toLowerCase().equals("linux")) {
				d.log("Linux system, no option to open in browser as we cannot be sure pc has a default browser");
			} else {
				btnWebAction = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						javafx.application.Platform.runLater(new Runnable() {
							@Override
							public void run() {

								// Reads the entry at the history's current index. That is the page
								// on screen, which may have been reached through links rather than
								// being the page first loaded.
								String currentPage = engine
										.getHistory()
										.getEntries()
										.get(engine
												.getHistory()
												.getCurrentIndex())
										.getUrl();
								// The current page URL is handed to the browser as it is, so help
								// pages and external pages open at the address shown here.
								try {
									// Desktop.browse is called from the JavaFX thread. An
									// IOException or a malformed URL is only printed, and the
									// user gets no message.
									Desktop.getDesktop().browse(URI.create(currentPage));
								} catch (IOException | IllegalArgumentException e) {
									e.printStackTrace();
								}
							}
						});
					}
				};
				btnWeb.addActionListener(btnWebAction);
			}
			btnNext.addActionListener(btnNextAction);

			ActionListener btnPrevAction = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					javafx.application.Platform.runLater(new Runnable() {
						@Override
						public void run() {
							// history.back() moves one page back and has no effect on the first
							// page, so Previous also needs no check of its own.
							engine.executeScript("history.back()");
						}
					});
				}
			};
			btnPrev.addActionListener(btnPrevAction);

			panel.add(bottom1, BorderLayout.WEST);
			dialog.getContentPane().add(panel);

			dialog.setModalityType(Dialog.ModalityType.MODELESS);

		}

		/**
		 * Initializes the JavaFX web view on the JavaFX thread and puts it
		 * into the JFXPanel.
		 * 
		 */
		private void createScene() {
			// The whole scene is built inside runLater, because the WebView must be created on the
			// JavaFX thread. createScene returns before any of this has run.
			javafx.application.Platform.runLater(new Runnable() {
				@Override
				public void run() {
					WebView webview = new WebView();
					engine = webview.getEngine();
					engine.setJavaScriptEnabled(true);
					dialog.setTitle((GarverenGUIConstants.get("MENU_HELP")));
					/**
					 * Web engine status feed to JLabel
					 */
					engine.setOnStatusChanged(new EventHandler<WebEvent<String>>() {
						// when the status of the web changes , the following
						// method is called.
						// useful to show message when the user hovers over a
						// link
						public void handle(final WebEvent<String> event) {
							// Status events arrive on the JavaFX thread, so the label update is
							// handed to Swing's event thread. event is final so that the inner
							// Runnable can read it.
							javax.swing.SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									lblStatus.setText(event.getData());
								}
							});
						}
					});

					// if something goes wrong with the page, the following is
					// invoked
					engine.getLoadWorker().exceptionProperty()
							.addListener((observable, oldException, exception) -> {
								// The listener fires on any change of the exception property. The
								// state test limits the dialog to loads that have actually failed.
								if (engine.getLoadWorker().getState() == Worker.State.FAILED) {
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											// The dialog is anchored to panel. A null exception
											// still produces a message: the page location followed
											// by a generic text.
											JOptionPane.showMessageDialog(
													panel,
													(exception != null) ? engine.getLocation() + "\n" + exception.getMessage()
															: engine.getLocation() + "\n" + "Unexpected error.",
															"Loading error...",
															JOptionPane.ERROR_MESSAGE);
										}
									});
								}
							});

					// Attaching the scene to the JFXPanel is the last step, so the view appears
					// only after the engine and its listeners are set up.
					Scene scene = new Scene(webview);
					jfxPanel.setScene(scene);
				}
			});
		}

		/**
		 * Visibility of the viewer is simply that of its dialog. The close handling elsewhere
		 * hides the dialog rather than disposing of it.
		 */
		public void setVisible(boolean b) {
			dialog.setVisible(b);
		}

		public JDialog getDialog() {

			return dialog;
		}

		public boolean isVisible() {
			return dialog.isVisible();
		}

		/**
		 * Load HTML content.
		 * 
		 * @param content
		 */
		public void loadContent(final String content) {
			// Posted like loadURL, so it runs after tasks posted earlier, including the scene
			// setup. The given HTML string replaces whatever page the engine currently shows.
			javafx.application.Platform.runLater(new Runnable() {

				@Override
				public void run() {
					try {
						engine.loadContent(content);
					} catch (Exception e) {
						// Failures are logged with their message. The user sees a parentless
						// dialog, created on the Swing thread.
						d.log("LOADING EXCEPTION: " + e.getMessage());
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(null, "error loading content");
							}
						});
					}
				}
			});

		}

		public void loadURL(final String url) {
			javafx.application.Platform.runLater(new Runnable() {

				@Override
				public void run() {
					String tmp = toURL(url);
					if (tmp == null)
						tmp = toURL("http://" + url);
					try {
						engine.load(tmp);
					} catch (Exception e) {
						// Load errors are logged and then reported to the user through a localised
						// message shown on the Swing thread.
						d.log("LOADING EXCEPTION: " + e.getMessage());
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(null, GarverenGUIConstants.get("HELP_DEFAULT_BROWSER_ERROR"));
							}
						});
					}
				}
			});

		}

		/**
		 * Check if the URL is well-formed.
		 * 
		 * @param str
		 *            the URL.
		 * @return The url in external form, or null if it is malformed.
		 */
		private String toURL(String str) {
			// Only checks that java.net.URL accepts the string, which requires a known protocol
			// such as file or http. It does not check that the target exists.
			try {
				return new URL(str).toExternalForm();
			} catch (MalformedURLException exception) {
				d.log("Malformed URL: " + str + "\nException: " + exception.getMessage());
				// Returning null tells loadURL to retry with an http prefix.
				return null;
			}
		}

		@Override
		public void run() {
			// Prepares the viewer without showing it, in this order: size, components, start page,
			// packing. The dialog's preferred size is what pack uses below, giving 1024 by 800.
			dialog.setPreferredSize(new Dimension(1024, 800));
			// Matches the Close button, so closing the window either way keeps the viewer and its
			// history for reuse.
			dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			initComponents();
			// The index path is built by plain concatenation, so, as in checkHelpConstants,
			// getHtmlHelpDir() must end with a separator. The actual load happens later, on the
			// JavaFX thread.
			loadURL("file:" + GarverenGUIUtils.getHtmlHelpDir() + "index.html");
			dialog.pack();
			// The viewer is left hidden. A caller displays it later with setVisible(true).
			dialog.setVisible(false);
		}

	}
}
