/*
 * Holds the fixed text, sizes, help-page paths, cursor hotspots and cursor images for the wizard
 * pages, grouped by page under block comments. Every String, int and long field here is a
 * compile-time constant, so the compiler copies its value into each class that uses it, and
 * changing one means recompiling those classes. Only the Point and Image fields need this class to
 * be initialized at run time, and initialization is also when the cursor GIFs are loaded from the
 * system class path.
 */
package COM.garveren.HGUI;

import java.awt.Image;
import java.awt.Point;

import javax.swing.ImageIcon;

/**
 * This class contains constants used in the wizards.
 */
public class WizardConstants
{
   // MAIN

   // Dimension of wizard
   public static final int WIZARD_WIDTH = 620;
   /**
    * Width and height are plain ints with no unit conversion here, so any layout that uses them
    * gets exactly 620 by 550.
    */
   public static final int WIZARD_HEIGHT = 550;

   // Special words
   public static final String help = "Help";
   /**
    * The angle brackets belong to the label text itself, so the buttons read "Next >" and "< Back"
    * with no extra formatting.
    */
   public static final String next = "Next >";
   public static final String back = "< Back";
   public static final String cancel = "Cancel";
   public static final String finish = "Finish";


   // CLASSIFYERTYPE

   public static final String classifierType = "Classifier Type";
   /**
    * The "_message" string is the longer prompt for the page, while the shorter strings below are
    * labels for single controls or options.
    */
   public static final String classifierType_message = "Please select the type of the classifier.";
   public static final String classifierType_type = "Type";
   public static final String classifierType_nbc = "Naive Bayesian Classifier";
   public static final String classifierType_tan = "Tree Augmented Naive Bayesian Classifier";
   public static final String classifierType_existing = "Use Existing Network";


   // DATAACQUISITION

   public static final String dataAcquisition = "Data Acquisition";
   public static final String dataAcquisition_specify_source = "Please specify the source of the data used for learning.";
   public static final String dataAcquisition_specify_test_source = "Please specify the source of the data used for testing the model.";
   public static final String dataAcquisition_text_file = "Text File";
   public static final String dataAcquisition_file = "File";
   public static final String dataAcquisition_choose_file = "Browse";
   public static final String dataAcquisition_read_node_names = "Read node names from file";
   public static final String dataAcquisition_use_separator = "Specify Separator";
   public static final String dataAcquisition_database = "Database";
   public static final String dataAcquisition_database_connection = "Database Connection";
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
    * These two are the Java class names of the Apache Derby client and embedded JDBC drivers
    * rather than display text, so they must match those classes exactly, character for character,
    * and must not be reworded like the labels around them.
    */
   public static final String dataAcquisition_derbyClientDriver = "org.apache.derby.jdbc.ClientDriver";
   public static final String dataAcquisition_derbyEmbeddedDriver = "org.apache.derby.jdbc.EmbeddedDriver";
   public static final String dataAcquisition_inserted = "Use inserted data";
   public static final String dataAcquisition_select = "Select";
   /**
    * The "_help" string is inline fallback text and "_help_page" is a separate relative resource
    * path, so changing one has no effect on the other.
    */
   public static final String dataAcquisition_help = "No help available";
   /**
    * Help pages are given as relative paths with forward slashes, and every page in this class
    * follows the same "help/<page>Help.html" pattern.
    */
   public static final String dataAcquisition_help_page = "help/dataAcquisitionHelp.html";
   public static final String dataAcquisition_sample_data = "Sample data";
   public static final String dataAcquisition_sample_method = "Method";
   

   // DATABASECONFIGURATION

   public static final String databaseConfiguration = "Database Configuration";
   public static final String databaseConfiguration_prompt_text = "Select which tables to use for learning, and specify the necessary joins between the tables.";
   public static final String databaseConfiguration_table_information = "Tables";
   public static final String databaseConfiguration_join_information = "Joins";
   public static final String databaseConfiguration_add_table = "Add";
   /**
    * Tables and joins each have their own "Remove" constant even though the text is the same, so
    * either button can be relabelled without changing the other.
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
   /**
    * The join dialog has its own Cancel and OK strings, separate from the wizard-wide cancel
    * above, so the dialog can be worded differently from the main buttons.
    */
   public static final String databaseConfigurationAddJoin_cancel = "Cancel";
   public static final String databaseConfigurationAddJoin_ok = "OK";
   public static final String databaseConfiguration_help = "No help available";
   public static final String databaseConfiguration_help_page = "help/databaseConfigurationHelp.html";

   // DATAPREPROCESSING

   public static final String dataPreprocessing = "Data Preprocessing";
   public static final String dataPreprocessing_variable = "Variable";
   public static final String dataPreprocessing_process_type = "Preprocess type";
   public static final String dataPreprocessing_exclude = "Exclude";
   public static final String dataPreprocessing_exclude_variable = "Exclude Variable";
   public static final String dataPreprocessing_exclude_text = "Select which variables to include in the dataset";
   public static final String dataPreprocessing_exclude_all = "Exclude All";
   public static final String dataPreprocessing_include_all = "Include All";
   public static final String dataPreprocessing_save_database = "Save In Database";
   public static final String dataPreprocessing_relabel = "Label Variables";
   public static final String dataPreprocessing_relabelling_variables = "Relabelling Variables";
   public static final String dataPreprocessing_name = "Name";
   public static final String dataPreprocessing_label = "Label";
   public static final String dataPreprocessing_preprocess_text = "Define preprocess(es) for each variable";
   public static final String dataPreprocessing_value_replace = "Value Replace";
   public static final String dataPreprocessing_use_replace = "Use Replacing";
   public static final String dataPreprocessing_add_replace = "Add";
   public static final String dataPreprocessing_remove_replace = "Remove";
   /**
    * Error text shown when a value-replace entry reuses a "from" value already taken by another
    * replace of the same variable.
    */
   public static final String dataPreprocessing_existing_from = "Specified from value is already used in another replace";
   public static final String dataPreprocessing_discretize = "Discretize";
   public static final String dataPreprocessing_use_intervals = "Use intervals";
   public static final String dataPreprocessing_to = "To";
   public static final String dataPreprocessing_from = "From";
   public static final String dataPreprocessing_add_interval = "Add";
   public static final String dataPreprocessing_remove_interval = "Remove";
   public static final String dataPreprocessing_auto_interval = "Auto";
   public static final String dataPreprocessing_auto_interval_lower = "Specify lower bound";
   public static final String dataPreprocessing_auto_interval_intervals = "Number of intervals";
   public static final String dataPreprocessing_auto_interval_upper = "Specify upper bound";
   public static final String dataPreprocessing_auto_interval_include_lower_inf = "Extend lower bound to infinity";
   public static final String dataPreprocessing_auto_interval_include_upper_inf = "Extend upper bound to infinity";
   /**
    * The embedded "\n" puts "Overlap detected" on a second line wherever line breaks in the text
    * are honoured.
    */
   public static final String dataPreprocessing_overlapping_interval = "Illegal interval:\nOverlap detected";
   public static final String dataPreprocessing_preview_data = "Preview Data";
   public static final String dataPreprocessing_save_data = "Save Data";
   public static final String dataPreprocessing_help_page = "help/dataPreprocessingHelp.html";
   public static final String dataPreprocessing_analyse_data = "Analyse";
   /**
    * The Analyse page covers both the distribution of states and the discretization of numerical
    * data, so this text describes both.
    */
   public static final String dataPreprocessing_analyse_data_text = "Analyse the data with respect to the distribution of the states, and perform discretization of numerical data.";

   // STRUCTURALCONSTRAINTS
  
   public static final String STRUCTURAL_CONSTRAINTS_TITLE = "Structure Constraints";
   public static final String STRUCTURAL_CONSTRAINTS_PROMPT = "Please specify any known dependences or independences in the data set.";
   public static final String STRUCTURAL_CONSTRAINTS_Save_Tip = "Save network with constraints";
   
   // Hints
   public final static String SELECT_TOOL = "Select Tool";
   /**
    * Tool names for the constraint editor toolbar; each tool has a matching cursor image further
    * down.
    */
   public final static String ARROW_CONSTRAINT_TOOL = "Arrow Constraint Tool";
   public final static String NO_ARROW_CONSTRAINT_TOOL = "No-Arrow Constraint Tool";
   public final static String LINK_CONSTRAINT_TOOL = "Link Constraint Tool";
   public final static String NO_LINK_CONSTRAINT_TOOL = "No-Link Constraint Tool";
   public final static String ZOOM_IN = "Zoom In";
   public final static String ZOOM_OUT = "Zoom Out";
   public final static String ZOOM_FIT = "Zoom Fit";
   public final static String DELETE = "Delete";
   
   // Tool cursors hotspots 
   public static final Point TOOL_CURSORS_HOTSPOT = new Point(6, 6);
   
   /**
    * ClassLoader.getSystemResource searches the system class path, not this class's own loader. If
    * the GIF is not found it returns null, constructing the ImageIcon from null throws, and
    * initializing the whole class fails. This private icon must stay above the public Image that
    * reads it, because static fields are set in source order.
    */
   private static final ImageIcon ARROW_CONSTRAINT_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/arrow-constraint-cursor.gif"));
   /**
    * ImageIcon waits until the image has finished loading before its constructor returns, so the
    * Image published here is already fully loaded when the class finishes initializing.
    */
   public static final Image ARROW_CONSTRAINT_CURSOR_IMAGE = ARROW_CONSTRAINT_CURSOR.getImage();
   /**
    * The same load-then-extract pattern as above, for the no-arrow constraint cursor; the icon
    * must be declared before its Image.
    */
   private static final ImageIcon NO_ARROW_CONSTRAINT_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/no-arrow-constraint-cursor.gif"));
   public static final Image NO_ARROW_CONSTRAINT_CURSOR_IMAGE = NO_ARROW_CONSTRAINT_CURSOR.getImage();
   /**
    * The link constraint cursor is loaded the same way; a missing resource fails class
    * initialization just as for the arrow cursors.
    */
   private static final ImageIcon LINK_CONSTRAINT_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/link-constraint-cursor.gif"));
   public static final Image LINK_CONSTRAINT_CURSOR_IMAGE = LINK_CONSTRAINT_CURSOR.getImage();
   /**
    * Last of the four constraint-tool cursors, following the same declaration order.
    */
   private static final ImageIcon NO_LINK_CONSTRAINT_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/no-link-constraint-cursor.gif"));
   public static final Image NO_LINK_CONSTRAINT_CURSOR_IMAGE = NO_LINK_CONSTRAINT_CURSOR.getImage();
   
   /**
    * Help path for the structure-constraints page, kept with that page's other constants even
    * though it comes after the cursor images.
    */
   public static final String STRUCTURAL_CONSTRAINTS_HELP_PAGE = "help/structuralConstraintsHelp.html";
  
   
   // STRUCTURALLEARNING
  
   public static final String structuralLearning = "Structure Learning";
   public static final String structuralLearning_significance_level = "Level of Significance";
   /**
    * Shown once all earlier pages are done, just before structure learning starts; it describes
    * the state of the wizard, not the algorithm.
    */
   public static final String structuralLearning_structure_info = "The Learning Wizard has now gathered the required information, and is ready to learn the structure of the model for the specified data.";
   public static final String STRUCTURAL_LEARNING_ALGORITHMS_INFO = "The structure learning may be performed using different algorithms. Please select the one you wish to employ.";
   /**
    * The trailing ":\n" lets the reason for the failure be appended directly so that it starts on
    * its own line.
    */
   public static final String structuralLearning_unable_to_complete = "Structure learning was not able to complete:\n";
   public static final String structuralLearning_help_page = "help/structuralLearningHelp.html";
   public static final String structuralLearning_help = "";
   
   
   // DATASTREAMVIEWER
   public static final String dataStreamViewer = "View Data";
   /**
    * The two fragments go around the case numbers: "Viewing from case " + 1 + " to case " + 100
    * gives "Viewing from case 1 to case 100". The trailing and leading spaces are what keep the
    * numbers apart from the words.
    */
   public static final String dataStreamViewer_viewing_from = "Viewing from case ";
   public static final String dataStreamViewer_viewing_to = " to case ";
   public static final String dataStreamViewer_reset = "Reset";
   public static final String dataStreamViewer_more_data = "More Data";
   /**
    * The viewer's Close and the help panel's Close below are separate constants with the same
    * text.
    */
   public static final String dataStreamViewer_close = "Close";

   // HELP
   public static final String helpPanel = "Help";
   public static final String helpPanel_close = "Close";

   // STRUCTURALUNCERTAINTIES
  
   public static final String STRUCTURAL_UNCERTAINTIES_TITLE = "Structure Uncertainties";
   /**
    * Prompt for the page where the user settles parts of the learned structure that could not be
    * decided automatically.
    */
   public static final String STRUCTURAL_UNCERTAINTIES_PROMPT = "The structure could not be completely determined. You may help resolving the structure uncertainties.";
   public static final String STRUCTURAL_UNCERTAINTIES_UNABLE_TO_COMPLETE = "Unable to automatically finish region - specification";
   public static final String STRUCTURAL_UNCERTAINTIES_HELP_PAGE = "help/structuralUncertaintiesHelp.html";
   
   // DATADEPENDENCES
  
   public static final String DATA_DEPENDENCES_TITLE = "Data Dependences";
   public static final String DIR_GRAPH_SHOWN = "Directed graph shown.";
   public static final String UNDIR_GRAPH_SHOWN = "Marginal dependence graph shown.";
   /**
    * The trailing space separates the label from any value appended after it, so the text reads as
    * "Threshold = " followed by the value.
    */
   public static final String THRESHOLD_EQUALS = "Threshold = ";
   /**
    * Ends in a space so that text appended directly after it, such as the SHOWN or HIDDEN word
    * below, stays a separate word.
    */
   public static final String FORCED_LINKS_PRESENT = "Links forced to be present ";
   public static final String FORCED_LINKS_ABSENT = "Links forced to be absent ";
   /**
    * Both words end with a full stop, so they fit at the end of a sentence.
    */
   public static final String SHOWN = "shown.";
   public static final String HIDDEN = "hidden.";
   /**
    * Ends with "factor of " so a factor appended directly gives, for example, "Slider scale
    * stretched by a factor of 2".
    */
   public static final String STRETCHED_SLIDER_BY = "Slider scale stretched by a factor of ";
   public static final String COMPRESSED_SLIDER_BY = "Slider scale compressed by a factor of ";
   public static final String DATA_DEPENDENCES_PROMPT = "Use the slider to detect the relative strengths of the dependences (links) found in the data.";
   /**
    * These strings name the controls on the data-dependences page rather than describing what the
    * controls do.
    */
   public static final String RESULTING_LINKS_BUTTON = "Resulting links button";
   public static final String MARGINAL_LINKS_BUTTON = "Marginal links button";
   public static final String LINK_CONSTRAINTS_BUTTON = "Link constraints button";
   public static final String NO_LINK_CONSTRAINTS_BUTTON = "No link constraints button";
   public static final String STRETCH_DEPENDENCE_SCALE = "Stretch dependence scale button";
   public static final String COMPRESS_DEPENDENCE_SCALE = "Compress dependence scale button";
   
   // Scale cursor hotspot
   public static final Point SCALE_CURSOR_HOTSPOT = new Point(16, 15);

   /**
    * Loaded the same way as the tool cursors: the icon must be found on the system class path and
    * must be declared before the Image taken from it.
    */
   private static final ImageIcon SCALE_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/change-scale-cursor.gif"));
   public static final Image SCALE_CURSOR_IMAGE = SCALE_CURSOR.getImage();
   
   /**
    * Help path for the data-dependences page.
    */
   public static final String DATA_DEPENDENCES_HELP_PAGE = "help/dataDependencesHelp.html";
   
   // prior distributions
  
   public static final String priorDistributions = "Prior Distribution Knowledge";
   public static final String priorDistributions_distribution = "Distributions";
   public static final String priorDistributions_variable = "Variable";
   public static final String priorDistributions_reset = "Reset";
   /**
    * "All" and "Selected" are repeated as separate constants for reset, initialize and randomize,
    * so each action's scope options can be reworded on their own.
    */
   public static final String priorDistributions_reset_all = "All";
   public static final String priorDistributions_reset_selected = "Selected";
   public static final String priorDistributions_initialize = "Initialize";
   public static final String priorDistributions_initialize_all = "All";
   public static final String priorDistributions_initialize_selected = "Selected";
   public static final String priorDistributions_randomize = "Randomize";
   public static final String priorDistributions_randomize_all = "All";
   public static final String priorDistributions_randomize_selected = "Selected";
   public static final String priorDistributions_experience = "Experience";
   /**
    * Shown in place of experience-table details when a variable has none, next to the Create and
    * Delete options.
    */
   public static final String priorDistributions_no_experience = "No Experience Table";
   public static final String priorDistributions_experience_existence = "Table Existence";
   public static final String priorDistributions_experience_create = "Create";
   public static final String priorDistributions_experience_delete = "Delete";
   public static final String priorDistributions_confirm_operation = "Please confirm";
   /**
    * Each confirmation uses "\n" to put its question on a second line, and all of them share the
    * "Please confirm" title above.
    */
   public static final String priorDistributions_confirm_reset_all_cpt = "This will reset all conditional probability tables.\nDo you want to proceed ?";
   public static final String priorDistributions_confirm_randomize_all_cpt = "This will randomize all conditional probability tables.\nDo you want to proceed ?";
   public static final String priorDistributions_confirm_reset_all_experience = "This will reset all Experience tables.\nDo you want to proceed ?";
   public static final String priorDistributions_confirm_initialize_all_experience = "This will initialize all Experience tables.\nDo you want to proceed ?";
   public static final String priorDistributions_help_page = "help/priorDistributionsHelp.html";

   // EMLEARNING

   public static final String EMLearning = "EM-Learning";
   public static final String EMLearning_number_of_iterations = "Number of iterations";
   public static final String EMLearning_convergence_threshold = "Convergence threshold";
   /**
    * The concatenation of literals is done at compile time, so the three pieces still form a
    * single constant string; the "\n" inside breaks it into lines.
    */
   public static final String EMLearning_info = "The Learning Wizard is now ready to perform the last " +
      "part of the learning process: The EM-Learning.\n" +
      "In this process, the Learning Wizard will extract the conditional distributions from the data.";
   public static final String EMLearning_help_page = "help/emLearningHelp.html";
   public static final String EMLearning_skip_em = "Skip EM-learning";
   /**
    * Split across two literals only for source width; the result is one sentence.
    */
   public static final String EMLearning_invalid_expression = "The generation of tables has failed due " +
      "to at least one invalid expression. Some tables have not been generated correctly";

   // These constants define the limit at which it is believed the current model
   // may be very large
   public static final long LARGE_MODEL = 50000000;
   /**
    * The two messages wrap a number: MESSAGE1 + 60000000 + MESSAGE2 reads "...will be
    * 60000000).\nMemory will be allocated...". MESSAGE2 starts with ")" to close the parenthesis
    * that MESSAGE1 opens.
    */
   public static final String LARGE_MODEL_CONFIRM_MESSAGE1 = "This model is very large (sum of sizes of CPTs will be ";
   public static final String LARGE_MODEL_CONFIRM_MESSAGE2 =
      ").\nMemory will be allocated for all CPTs if you proceed to the next stage.\n" +
      "\n" +
      "Do you really wish to proceed?";
   /**
    * Title to go with the two-part large-model message above.
    */
   public static final String LARGE_MODEL_CONFIRM = "Confirm CPT Creation";

   // CLASSIFIERSPECIFICATION
   
   public static final String classifierSpecification = "Classifier Specification";
   /**
    * The target chosen here is the variable the classifier predicts.
    */
   public static final String classifierSpecification_setTarget = "Please indicate the variable which is used for classification (i.e., the classification target).";
   public static final String classifierSpecification_target = "Target: ";
   /**
    * This message explains why "Use EM Learning" can be switched off for an existing model: the
    * existing tables are then left as they are.
    */
   public static final String classifierSpecification_emMessage = "If using an existing model, you may choose not to alter the conditional probability tables by disabling EM Learning.";
   public static final String classifierSpecification_useEM = "Use EM Learning";
   public static final String classifierSpecification_EM_Learning = "EM Learning";   
   public static final String classifierSpecification_K_fold = "K-fold";   
   /**
    * "K-fold" is the section label and "Use k-fold scoring" the option itself; the iterations
    * label below shares its text with EMLearning_number_of_iterations but is a separate constant.
    */
   public static final String classifierSpecification_use_K_fold = "Use k-fold scoring";   
   public static final String classifierSpecification_K_fold_iterations = "Number of iterations";   
   
   /**
    * Titles for the test-data versions of the acquisition and preprocessing pages, kept apart from
    * the learning-data titles.
    */
   public static final String testDataAcquisition = "Test-Data Acquisition";
   public static final String testDataPreprocessing = "Test-Data Preprocessing";

   // MODELSCORING
   
   public static final String modelScoring = "Scoring";
   public static final String modelScoring_roc = "ROC";
   /**
    * Ends with ": " so a value appended directly reads, for example, "Total area under curve
    * (AUC): 0.87". "Class: " and "Graph type: " follow the same pattern.
    */
   public static final String modelScoring_auc = "Total area under curve (AUC): ";
   public static final String modelScoring_class = "Class: ";
   public static final String modelScoring_graph_type = "Graph type: ";
   public static final String modelScoring_model_scores = "Model Scores";
   /**
    * Unlike the labels above, these end in a colon with no trailing space, so any value placed
    * after them needs its own separator.
    */
   public static final String modelScoring_loglikelihood = "Log-likelihood:";
   public static final String modelScoring_bic = "BIC:";   
}
