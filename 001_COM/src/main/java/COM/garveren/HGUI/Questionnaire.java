package COM.garveren.HGUI;

import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Paged survey panel that shows one QuestionnaireSection per page, with Cancel, Back, Next and
 * Finish buttons below. Its preferred size is worked out once in the constructor as the largest of
 * all pages, so the window does not resize when the user pages.
 */
public class Questionnaire extends JPanel {
	/**
	 * Interface used for notifying QuestionnaireModel listeners about changes
	 * in the QuestionnaireModel.
	 */
	private interface QuestionnaireChangeListener {
		public void questionnaireChanged();
	}

	/**
	 * QuestionnaireModel class containing a list of QuestionnaireSections.
	 * This class makes no assumptions at all about the structure of the sections.
	 */
	private class QuestionnaireModel {
		LinkedList<QuestionnaireSection> sections = new LinkedList<QuestionnaireSection>();
		LinkedList<QuestionnaireChangeListener> changeListeners = new LinkedList<QuestionnaireChangeListener>();

		public QuestionnaireModel() {
		}

		/**
		 * Get the QuestionnaireSections of this QuestionnaireModel.
		 * 
		 * @return Array containing all of the QuestionnaireModel's
		 *         QuestionnaireSections.
		 */
		public QuestionnaireSection[] getSections() {
			// Returns a new array in page order; changing the array does not change the model.
			return sections.toArray(new QuestionnaireSection[sections.size()]);
		}

		/**
		 * Get the number of QuestionnaireSections in this QuestionnaireModel.
		 * 
		 * @return The number of QuestionnaireSections of this
		 *         QuestionnaireModel.
		 */
		public int numberOfSections() {
			return sections.size();
		}

		/**
		 * Add a QuestionnaireSection to this QuestionnaireModel.
		 * 
		 * @param section QuestionnaireSection to add to this QuestionnaireModel.
		 */
		public void add(QuestionnaireSection section) {
			sections.add(section);
			// Every add fires a change, so the owning Questionnaire rebuilds its pages once per
			// added section.
			fireQuestionnaireChanged();
		}

		/**
		 * Remove a QuestionnaireSection from this QuestionnaireModel.
		 * 
		 * @param section QuestionnaireSection to remove from this QuestionnaireModel.
		 */
		public void remove(QuestionnaireSection section) {
			sections.remove(section);
			fireQuestionnaireChanged();
		}

		/**
		 * Remove all QuestionnaireSections from this QuestionnaireModel.
		 */
		public void clear() {
			sections.clear();
			fireQuestionnaireChanged();
		}

		/**
		 * Add a QuestionnaireChangeListener to this QuestionnaireModel.
		 * 
		 * @param listener QuestionnaireChangeListener that will be notified when
		 *                 the QuestionnaireModel changes.
		 */
		public void addQuestionnaireChangeListener(QuestionnaireChangeListener listener) {
			changeListeners.add(listener);
		}

		/**
		 * Remove a QuestionnaireChangeListener.
		 * 
		 * @param listener QuestionnaireChangeListener that no longer has to be notified.
		 */
		public void removeQuestionnaireChangeListener(QuestionnaireChangeListener listener) {
			changeListeners.remove(listener);
		}

		/**
		 * Notify all QuestionnaireChangeListeners of a change.
		 */
		protected void fireQuestionnaireChanged() {
			// Listeners are called synchronously, in registration order. A listener must not add
			// or remove listeners from inside questionnaireChanged, because that changes the
			// LinkedList while it is being iterated and throws ConcurrentModificationException.
			for (QuestionnaireChangeListener listener : changeListeners)
				listener.questionnaireChanged();
		}
	}

	/**
	 * QuestionnaireSection class used for grouping Questions together.
	 */
	protected class QuestionnaireSection {
		
		private String name;
		private LinkedList<Question> questions;
		private int spacing;
		private int number;
		private JPanel panel;

		/**
		 * Constructor - creates a new named QuestionnaireSection.
		 * 
		 * @param name Name of the new QuestionnaireSection.
		 */
		public QuestionnaireSection(String name) {
			this.name = name;
			questions = new LinkedList<Question>();
			spacing = 15;
			// -1 means the section is unnumbered until number() is called with a value of zero or
			// more.
			number = -1;
		}

		/**
		 * Get the total amount of spacing in this QuestionnaireSection.
		 * 
		 * @return The total amount of spacing (in pixels) between the Questions
		 *         (excluding leading and trailing white space).
		 */
		public int getTotalSpacing() {
			// Only the gaps between questions are counted. For example, 4 questions with 15 px
			// spacing give 3 * 15 = 45 px.
			return (questions.size() - 1) * spacing;
		}

		/**
		 * Add a Question to this QuestionnaireSection.
		 * 
		 * @param question Question to add to the QuestionnaireSection.
		 */
		public void add(Question question) {
			questions.add(question);
			// getPanel always builds a new JPanel and adds the same question panels to it. A Swing
			// component has only one parent, so only the most recently built section panel really
			// holds the questions.
			panel = getPanel();
		}

		/**
		 * Remove a Question from this QuestionnaireSection.
		 * 
		 * @param question Question to remove from the QuestionnaireSection.
		 */
		public void remove(Question question) {
			questions.remove(question);
			panel = getPanel();
		}

		/**
		 * Number the Questions in this QuestionnaireSection.
		 * 
		 * @param number Number of the first Question in the section.
		 * @return The number to be given to the first Question in the next section.
		 */
		public int number(int number) {
			this.number = number;
			panel = getPanel();
			// Returns the first number for the next section. For example, starting at 1 with 4
			// questions numbers them 1 to 4 and returns 5.
			return number + questions.size();
		}

		/**
		 * Get a JPanel containing the Questions grouped together with a titled border.
		 * 
		 * @return A JPanel containing all of the QuestionnaireSection's Questions.
		 */
		public JPanel getPanel() {
			VerticalFlowLayout layout = new VerticalFlowLayout(0);
			layout.setRaggedEdges(false);
			JPanel panel = new JPanel(layout);
			panel.setBorder(BorderFactory.createTitledBorder(name));
			// A local copy, so repeated getPanel calls number the questions the same way each
			// time.
			int number = this.number;
			ListIterator iterator = questions.listIterator();
			while (iterator.hasNext()) {
				JPanel questionPanel = ((Question)iterator.next()).getPanel();
				if (this.number >= 0) { /* Number the Questions */
					JPanel rowPanel = new JPanel(new BorderLayout(5, 0));
					JPanel labelPanel = new JPanel(new BorderLayout(0, 0));
					// The number goes in NORTH so it lines up with the top of a question that
					// spans several lines.
					labelPanel.add(new JLabel(number++ + ". "), BorderLayout.NORTH);
					rowPanel.add(labelPanel, BorderLayout.WEST);
					rowPanel.add(questionPanel);
					panel.add(rowPanel);
				} else
					panel.add(questionPanel);
				// A spacer goes only between questions, never after the last one, which matches
				// getTotalSpacing.
				if (iterator.hasNext() && spacing > 0)
					panel.add(Box.createRigidArea(new Dimension(5, spacing)));
			}
			return panel;
		}

		/**
		 * This text is the section's part of the sent result: the name, then one indented line per
		 * answer.
		 */
		public String toString() {
			String s = name + " :\n";
			for (Question q : questions)
				s += "  " + q + "\n";
			return s;
		}
	}

	/**
	 * Interface for all questions (SingleChoiceQuestion, MultipleChoiceQuestion, FreeText, ...)
	 */
	private interface Question {
		/**
		 * Get the panel associated with this Question. The class is responsible
		 * for the panel's layout, border, initial selections, etc.
		 * 
		 * @return The displayable panel for this Question.
		 */
		public JPanel getPanel();

		/**
		 * Make a Question into a subquestion of this Question. The subquestion
		 * is enabled when the activating answer is given.
		 * 
		 * @param subQuestion Subquestion of this Question (can be null).
		 * @param subQuestionActivator Answer to this Question that will activate the subquestion.
		 */
		public void setSubQuestion(Question subQuestion, String subQuestionActivator);

		/**
		 * Enable or disable this Question (used by subquestions).
		 * 
		 * @param enabled Can the user answer this subquestion?
		 */
		public void setEnabled(boolean enabled);

		/**
		 * Check if this Question can be answered by the user.
		 * 
		 * @return Whether the user can answer this Question.
		 */
		public boolean isEnabled();
	}

	/**
	 * The implementation of a Question, where the user can select one answer to the question.
	 *
	 */
	private class SingleChoiceQuestion implements Question {
		private String question;
		private String[] choices;
		private JPanel panel;
		private Question subQuestion;
		private String subQuestionActivator;
		private boolean enabled;
		JComboBox choice;
		JTextArea label;

		/**
		 * Constructor - creates a new SingleChoiceQuestion.
		 * 
		 * @param question Text of the question.
		 * @param choices The possible answers that the user can choose between.
		 */
		public SingleChoiceQuestion(String question, String[] choices) {
			this.question = question;
			this.choices = choices;
			// This panel is built without a subquestion. setSubQuestion rebuilds it, which
			// replaces the combo box and drops any selection, so it must be called before the
			// panel is shown.
			panel = createPanel();
			subQuestion = null;
			enabled = true;
		}

		/**
		 * Get the panel associated with this Question. The class is responsible
		 * for the panel's layout, border, initial selections, etc.
		 * 
		 * @return The displayable panel for this Question.
		 */
		@Override
		public JPanel getPanel() {
			return panel;
		}

		/**
		 * Make a Question into a subquestion of this Question. The subquestion
		 * is enabled when the activating answer is selected.
		 * 
		 * @param subQuestion Subquestion of this Question (can be null).
		 * @param subQuestionActivator Answer to this Question that will activate the subquestion.
		 */
		@Override
		public void setSubQuestion(Question subQuestion, String subQuestionActivator) {
			this.subQuestion = subQuestion;
			this.subQuestionActivator = subQuestionActivator;
			panel = createPanel();
		}

		/**
		 * Check if this Question can be answered by the user.
		 * 
		 * @return Whether the user can answer this Question.
		 */
		@Override
		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * Enable or disable this Question (used by subquestions).
		 * 
		 * @param enabled Can the user answer this subquestion?
		 */
		@Override
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			choice.setEnabled(enabled);
			if (enabled) {
				// The label is always a disabled JTextArea, used as a wrapping read-only label.
				// Only its disabled text colour is set here, and only on enable.
				if (!SettingsParser.getPreferences().useTheme) {
					label.setDisabledTextColor(Color.black);
				} else {
					label.setDisabledTextColor(UIManager.getDefaults().getColor("Button.disabledText"));
				}
			}
			label.repaint();
		}

		/**
		 * Create the panel for this SingleChoiceQuestion.
		 */
		private JPanel createPanel() {
			JPanel panel = new JPanel(new BorderLayout());
			label = new JTextArea(question);
			label.setLineWrap(true);
			// Disabled so the question text cannot be edited. The disabled text colour set below
			// keeps it from looking greyed out.
			label.setEnabled(false);
			label.setWrapStyleWord(true);
			if (SettingsParser.getPreferences().useTheme) {
				SyntheticaSettings.setSyntheticaOpaque(label);
				label.setForeground(Color.black);
			} else {
				label.setDisabledTextColor(Color.black);
				label.setBackground(UIManager.getDefaults().getColor("Panel.background"));
			}
			JPanel choicePanel = new JPanel(new BorderLayout());
			choice = new JComboBox(choices);
			// Nothing is selected at first, so getSelectedItem is null until the user picks an
			// answer, and toString then prints "null".
			choice.setSelectedIndex(-1);
			choice.setEditable(false);
			choicePanel.add(choice, BorderLayout.NORTH);
			panel.add(label);
			panel.add(choicePanel, BorderLayout.EAST);
			if (subQuestion != null) {
				panel.add(subQuestion.getPanel(), BorderLayout.SOUTH);
				// The subquestion stays disabled until the activating answer is chosen.
				subQuestion.setEnabled(false);
				choice.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (subQuestion == null)
							return;
						// Matched by the displayed string, so the activator must equal one of the
						// choices exactly. createQuestionnaire gets both from the same key.
						subQuestion.setEnabled(choice.getSelectedItem().toString().equals(subQuestionActivator));
					}
				});
			}
			return panel;
		}

		public String toString() {
			String s = question + " :: " + choice.getSelectedItem();
			// The subquestion's answer is appended only while the activating answer is selected.
			// The null check covers the no-selection case.
			if (choice.getSelectedItem() != null && subQuestion != null && choice.getSelectedItem().toString().equals(subQuestionActivator))
				s += " ( " + subQuestion.toString() + " )";
			return s;
		}
	}

	/**
	 * The implementation of a Question, where the user can select multiple answers
	 * to the question (or none).
	 */
	private class MultipleChoiceQuestion implements Question {
		private String question;
		private String[] choices;
		private JCheckBox[] selections;
		private int numColumns;
		private JPanel panel;
		private Question subQuestion;
		private String subQuestionActivator;
		private boolean enabled;
		JTextArea label;

		/**
		 * Constructor - creates a new MultipleChoiceQuestion.
		 * 
		 * @param question Text of the question.
		 * @param choices The possible answers that the user can select.
		 */
		public MultipleChoiceQuestion(String question, String[] choices) {
			this.question = question;
			this.choices = choices;
			selections = new JCheckBox[choices.length];
			// Must be set before createPanel, which divides by it.
			numColumns = 2;
			panel = createPanel();
			enabled = true;
		}

		/**
		 * Set the number of columns used for displaying the selectable answers
		 * labels.
		 * 
		 * @param numColumns Number of columns for the checkbox panel.
		 */
		public void setNumberOfColumns(int numColumns) {
			// Does not rebuild the panel. The new column count takes effect only at the next
			// createPanel, for example through setSubQuestion. It must be positive, or the row
			// calculation divides by zero.
			this.numColumns = numColumns;
		}

		/**
		 * Get the panel associated with this MultipleChoiceQuestion.
		 * 
		 * @return The displayable panel for this MultipleChoiceQuestion.
		 */
		@Override
		public JPanel getPanel() {
			return panel;
		}

		/**
		 * Make a Question into a subquestion of this MultipleChoiceQuestion.
		 * The subquestion will be enabled if the appropriate answer is selected.
		 * 
		 * @param subQuestion Subquestion of this MultipleChoiceQuestion (can be null).
		 * @param subQuestionActivator Answer to this Question that will activate the subquestion.
		 */
		@Override
		public void setSubQuestion(Question subQuestion, String subQuestionActivator) {
			this.subQuestion = subQuestion;
			this.subQuestionActivator = subQuestionActivator;
			panel = createPanel();
		}

		/**
		 * Check if this MultipleChoiceQuestion can be answered by the user.
		 * 
		 * @return Whether the user can answer this Question.
		 */
		@Override
		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * Enable or disable this MultipleChoiceQuestion (used by subquestions).
		 * 
		 * @param enabled Can the user answer this MultipleChoiceQuestion?
		 */
		@Override
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			for (int i = 0; i < selections.length; i++)
				selections[i].setEnabled(enabled);
			if (enabled) {
				if (!SettingsParser.getPreferences().useTheme) {
					label.setDisabledTextColor(Color.black);
				} else {
					label.setDisabledTextColor(UIManager.getDefaults().getColor("Button.disabledText"));
				}
			}
			label.repaint();
		}

		/**
		 * Create the panel for this MultipleChoiceQuestion.
		 */
		private JPanel createPanel() {
			JPanel panel = new JPanel(new BorderLayout());
			label = new JTextArea(question);
			label.setLineWrap(true);
			label.setEnabled(false);
			label.setWrapStyleWord(true);
			panel.add(label, BorderLayout.NORTH);
			if (SettingsParser.getPreferences().useTheme) {
				SyntheticaSettings.setSyntheticaOpaque(label);
			} else {
				label.setDisabledTextColor(Color.black);
				label.setBackground(UIManager.getDefaults().getColor("Panel.background"));
			}
			// Row count is rounded up. For example, 16 choices in 3 columns give 5 full rows plus
			// 1 left over, so 6 rows; 6 choices in 2 columns give 3 rows.
			int rows = selections.length / numColumns;
			if (selections.length % numColumns != 0)
				rows++;
			JPanel checkPanel = new JPanel(new GridLayout(rows, numColumns));
			for (int i = 0; i < selections.length; i++) {
				// New checkboxes are created on every rebuild, so earlier ticks are lost.
				selections[i] = new JCheckBox(choices[i]);
				checkPanel.add(selections[i]);
			}
			panel.add(checkPanel, BorderLayout.WEST);
			if (subQuestion != null) {
				panel.add(subQuestion.getPanel(), BorderLayout.SOUTH);
				subQuestion.setEnabled(false);
				ActionListener listener = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (subQuestion == null)
							return;
						JCheckBox source = (JCheckBox)e.getSource();
						if (source.getText().equals(subQuestionActivator))
							subQuestion.setEnabled(source.isSelected());
					}
				};
				for (int i = 0; i < selections.length; i++) {
					selections[i].addActionListener(listener);
				}
			}
			return panel;
		}

		public String toString() {
			String s = question + " :: ";
			boolean anySelected = false;
			for (int i = 0; i < selections.length; i++) {
				if (selections[i].isSelected()) {
					s += (anySelected ? ", " : "") + choices[i];
					anySelected = true;
				}
			}
			// The subquestion is reported according to its enabled state, which the checkbox
			// listener keeps up to date.
			if (subQuestion != null && subQuestion.isEnabled())
				s += " ( " + subQuestion.toString() + " )";
			// When nothing is ticked the answer reads "null", the same as an unanswered
			// SingleChoiceQuestion.
			if (!anySelected)
				s += "null";
			return s;
		}
	}

	/**
	 * The implementation of a question, where the user can answer the question
	 * freely by entering a text string.
	 */
	private class FreeTextQuestion implements Question {
		private String question;
		private JTextArea answer;
		private int limit;
		private int height;
		private JPanel panel;
		private boolean enabled;
		JTextArea label;

		/**
		 * Constructor - creates a new FreeTextQuestion.
		 * 
		 * @param question Text of the question.
		 */
		public FreeTextQuestion(String question) {
			// Default limit of 10000 characters.
			this(question, 10000);
		}

		/**
		 * Constructor - creates a new FreeTextQuestion.
		 * 
		 * @param question Text displayed with the input text area.
		 * @param limit Maximum number of characters.
		 */
		public FreeTextQuestion(String question, int limit) {
			this.question = question;
			this.limit = limit;
			// height is still 0 here, so the text area's rows come from its content until
			// setHeight is called.
			panel = createPanel();
			enabled = true;
		}

		/**
		 * Subquestions are not supported by FreeTextQuestion; does nothing.
		 */
		@Override
		public void setSubQuestion(Question subQuestion, String subQuestionActivator) {
		}

		/**
		 * Get the panel associated with this FreeTextQuestion.
		 * 
		 * @return The displayable panel for this FreeTextQuestion.
		 */
		@Override
		public JPanel getPanel() {
			return panel;
		}

		/**
		 * Check if this FreeTextQuestion can be answered by the user.
		 * 
		 * @return Whether the user can answer this Question.
		 */
		@Override
		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * Set the height used for the input text area.
		 * 
		 * @param height Number of text lines to display in input text area.
		 */
		public void setHeight(int height) {
			this.height = height;
			// Rebuilds the panel, which replaces the text area and drops typed text. It must be
			// called before the panel is embedded or shown.
			panel = createPanel();
		}

		/**
		 * Enable or disable this FreeTextQuestion (used by subquestions).
		 * 
		 * @param enabled Can the user answer this FreeTextQuestion?
		 */
		@Override
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			answer.setEnabled(enabled);
		}

		/**
		 * Create the panel for this FreeTextQuestion.
		 */
		private JPanel createPanel() {
			JPanel panel = new JPanel(new BorderLayout());
			answer = new JTextArea(height, 20);
			answer.setBorder(new TitledBorder(question));
			answer.setLineWrap(true);
			answer.setWrapStyleWord(true);
			answer.addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent e) {
					// A limit of zero or less turns the check off. Backspace always gets through,
					// so an over-long answer can still be shortened.
					if (limit > 0 && e.getKeyChar() != KeyEvent.VK_BACK_SPACE && answer.getText().length() >= limit)
						e.consume();
				}
			});
			JScrollPane pane = new JScrollPane(answer);
			pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			panel.add(pane);
			return panel;
		}

		public String toString() {
			// The answer is wrapped in brackets so multi-line text stays delimited in the report.
			return question + " :: [ " + answer.getText() + " ]";
		}
	}


	private QuestionnaireModel model;
	private String title;
	private JButton next;
	private JButton back;
	private JButton finish;
	private int index;
	private JPanel[] panels;
	private JPanel buttons;
	private Dimension prefSize;
	private boolean numbering;

	/**
	 * Constructor - creates a new Questionnaire.
	 * 
	 * @param title Title of the investigation.
	 */
	public Questionnaire(String title) {
		setLayout(new BorderLayout());
		model = new QuestionnaireModel();
		// Registered before any section is added, so each addSection rebuilds the panels array.
		model.addQuestionnaireChangeListener(new QuestionnaireChangeListener() {
			public void questionnaireChanged() {
				Questionnaire.this.rebuildQuestionnaire();
			}
		});
		this.title = title;
		numbering = true;
		// Must be set before the first rebuild, which shows panels[index].
		index = 0;
		createQuestionnaire();
		rebuildQuestionnaire();
		// The buttons are added only after all sections are in place, because every rebuild calls
		// removeAll and would drop them.
		buttons = createButtons();
		add(buttons, BorderLayout.SOUTH);
		prefSize = new Dimension(0, 0);
		QuestionnaireSection[] sections = model.getSections();
		for (int i = 0; i < panels.length; i++) {
			Dimension size = panels[i].getPreferredSize();
			prefSize.width = Math.max(prefSize.width, size.width);
			// Height is the tallest page plus that page's inter-question spacing. For example, a
			// page with 3 questions adds 30 px. The size is fixed here; sections added later do
			// not update it.
			prefSize.height = Math.max(prefSize.height, size.height + sections[i].getTotalSpacing());
		}
		prefSize.height += buttons.getPreferredSize().height;
		prefSize.width = Math.max(prefSize.width, buttons.getPreferredSize().width);
		// Next is enabled only when there is a second page. Back starts disabled on the first
		// page.
		next.setEnabled(model.numberOfSections() > 1);
		back.setEnabled(false);
	}

	/**
	 * Add all questions to the questionnaire.
	 */
	private void createQuestionnaire() {
		/* First section */
		QuestionnaireSection section1 = new QuestionnaireSection(GarverenGUIConstants.get("str_page_one_of_three"));
		// The number runs on across sections: page one holds questions 1-4, page two 5-6, page
		// three 7-9.
		int questionNumber = 1;
		section1.add(new SingleChoiceQuestion(GarverenGUIConstants.get("str_for_how_long_have_you_been_using_garveren"), new String[] {
				GarverenGUIConstants.get("str_zero_six_months"),
				GarverenGUIConstants.get("str_six_twelve_months"),
				GarverenGUIConstants.get("str_one_two_years"),
				GarverenGUIConstants.get("str_two_five_years"),
				GarverenGUIConstants.get("str_more_than_five_years") }));
		Question q = new SingleChoiceQuestion(GarverenGUIConstants.get("str_for_which_purpose_do_you_use_garveren"), new String[] {
				GarverenGUIConstants.get("str_commercial"),
				GarverenGUIConstants.get("str_educational"),
				GarverenGUIConstants.get("str_evaluation"),
				GarverenGUIConstants.get("str_other") });
		Question subQ = new FreeTextQuestion(GarverenGUIConstants.get("str_which_"));
		((FreeTextQuestion) subQ).setHeight(3);
		// setHeight must come before this call. The parent embeds the subquestion's current panel,
		// and setHeight replaces that panel.
		q.setSubQuestion(subQ, GarverenGUIConstants.get("str_other"));
		section1.add(q);
		section1.add(new MultipleChoiceQuestion(GarverenGUIConstants.get("str_which_apis_do_you_use"), new String[] {
				GarverenGUIConstants.get("str_c"),
				GarverenGUIConstants.get("str_c_plus_plus"),
				GarverenGUIConstants.get("str_java"),
				GarverenGUIConstants.get("str_activex"),
				GarverenGUIConstants.get("str_c_sharp_dot_net"),
				GarverenGUIConstants.get("str_none") }));
		q = new SingleChoiceQuestion(GarverenGUIConstants.get("str_should_garveren_offer_other_apis"), new String[] {
				GarverenGUIConstants.get("str_no"),
				GarverenGUIConstants.get("str_yes") });
		subQ = new FreeTextQuestion(GarverenGUIConstants.get("str_which"));
		((FreeTextQuestion) subQ).setHeight(3);
		q.setSubQuestion(subQ, GarverenGUIConstants.get("str_yes"));
		section1.add(q);
		// Must come before addSection. Adding the section triggers the rebuild that takes its
		// panel, and the panel shows numbers only once number() has been called.
		questionNumber = section1.number(questionNumber);
		addSection(section1);
		/* Second section */
		QuestionnaireSection section2 = new QuestionnaireSection(GarverenGUIConstants.get("str_page_two_of_three"));
		q = new MultipleChoiceQuestion(GarverenGUIConstants.get("str_which_features_are_useful_to_you"), new String[] {
				GarverenGUIConstants.get("str_em_learning"),
				GarverenGUIConstants.get("str_structural_learning"),
				GarverenGUIConstants.get("str_adaptation"),
				GarverenGUIConstants.get("str_learning_wizard"),
				GarverenGUIConstants.get("str_object_orientation"),
				GarverenGUIConstants.get("str_continuous_variables"),
				GarverenGUIConstants.get("str_junction_trees"),
				GarverenGUIConstants.get("str_conflict_analysis"),
				GarverenGUIConstants.get("str_expressions"),
				GarverenGUIConstants.get("str_propagation"),
				GarverenGUIConstants.get("str_other") });
		subQ = new FreeTextQuestion(GarverenGUIConstants.get("str_which_"));
		((FreeTextQuestion) subQ).setHeight(3);
		q.setSubQuestion(subQ, GarverenGUIConstants.get("str_other"));
		section2.add(q);
		q = new MultipleChoiceQuestion(GarverenGUIConstants.get("str_which_features_do_you_miss"), new String[] {
				GarverenGUIConstants.get("str_oobn_learning"),
				GarverenGUIConstants.get("str_cg_learning"),
				GarverenGUIConstants.get("str_d_separation"),
				GarverenGUIConstants.get("str_sensitivity_analysis"),
				GarverenGUIConstants.get("str_value_of_information"),
				GarverenGUIConstants.get("str_adaptation_wizard"),
				GarverenGUIConstants.get("str_classification_wizard"),
				GarverenGUIConstants.get("str_improved_logging"),
				GarverenGUIConstants.get("str_cross_validation_model_scoring"),
				GarverenGUIConstants.get("str_limids"),
				GarverenGUIConstants.get("str_auto_layout"),
				GarverenGUIConstants.get("str_triangulation_tool"),
				GarverenGUIConstants.get("str_inheritance_in_oobns"),
				GarverenGUIConstants.get("str_auto_documentation"),
				GarverenGUIConstants.get("str_explanation"),
				GarverenGUIConstants.get("str_other") });
		((MultipleChoiceQuestion) q).setNumberOfColumns(3);
		subQ = new FreeTextQuestion(GarverenGUIConstants.get("str_which_"));
		((FreeTextQuestion) subQ).setHeight(3);
		q.setSubQuestion(subQ, GarverenGUIConstants.get("str_other"));
		section2.add(q);
		questionNumber = section2.number(questionNumber);
		addSection(section2);
		/* Third section */
		QuestionnaireSection section3 = new QuestionnaireSection(GarverenGUIConstants.get("str_page_three_of_three"));
		q = new SingleChoiceQuestion(GarverenGUIConstants.get("str_have_you_used_other_tools_for_probabilistic_graphical_models"), new String[] {
				GarverenGUIConstants.get("str_no"),
				GarverenGUIConstants.get("str_yes") });
		subQ = new FreeTextQuestion(GarverenGUIConstants.get("str_which"));
		((FreeTextQuestion) subQ).setHeight(3);
		q.setSubQuestion(subQ, GarverenGUIConstants.get("str_yes"));
		section3.add(q);
		q = new SingleChoiceQuestion(GarverenGUIConstants.get("str_are_you_satisfied_with_the_service_garveren_offers"), new String[] {
				GarverenGUIConstants.get("str_no"),
				GarverenGUIConstants.get("str_yes") });
		subQ = new FreeTextQuestion(GarverenGUIConstants.get("str_why_not"));
		((FreeTextQuestion) subQ).setHeight(4);
		q.setSubQuestion(subQ, GarverenGUIConstants.get("str_no"));
		section3.add(q);
		FreeTextQuestion comments = new FreeTextQuestion(GarverenGUIConstants.get("str_other_comments"));
		comments.setHeight(10);
		section3.add(comments);
		// Last section. Later sections would need the returned value.
		section3.number(questionNumber);
		addSection(section3);
	}

	/**
	 * Get the minimum size of the Questionnaire.
	 * 
	 * @return The minimum size of the Questionnaire.
	 * @see #getPreferredSize
	 * @see #getMaximumSize
	 */
	@Override
	public Dimension getMinimumSize() {
		// Fixed minimum of 300 x 300 px, whatever the content.
		return new Dimension(300, 300);
	}

	/**
	 * Get the preferred size of the Questionnaire.
	 * 
	 * @return The preferred size of the Questionnaire.
	 * @see #getMinimumSize
	 * @see #getMaximumSize
	 */
	@Override
	public Dimension getPreferredSize() {
		// Returns a copy, so callers cannot change the stored size.
		return (Dimension)prefSize.clone();
	}

	/**
	 * Add a QuestionnaireSection to the Questionnaire.
	 * 
	 * @param section QuestionnaireSection to add to the Questionnaire.
	 */
	public void addSection(QuestionnaireSection section) {
		model.add(section);
	}

	/**
	 * Remove a QuestionnaireSection from the Questionnaire.
	 * 
	 * @param section QuestionnaireSection to remove from the Questionnaire.
	 */
	public void removeSection(QuestionnaireSection section) {
		model.remove(section);
	}

	/**
	 * Rebuild the Questionnaire's JPanels from the sections of the model.
	 */
	private void rebuildQuestionnaire() {
		// Removes every child, including the button panel if it has already been added.
		removeAll();
		if (model.numberOfSections() == 0) {
			add(new JLabel(GarverenGUIConstants.get("str_empty")));
			return;
		}
		QuestionnaireSection[] sections = model.getSections();
		panels = new JPanel[sections.length];
		for (int i = 0; i < panels.length; i++)
			panels[i] = sections[i].getPanel();
		// Only the current page is shown, in the BorderLayout centre.
		add(panels[index]);
	}

	/**
	 * Create the questionnaire buttons - Cancel, Back, Next, and Finish.
	 */
	private JPanel createButtons() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		next = new JButton(GarverenGUIConstants.get("str_next"));
		next.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Index bounds are kept by the button states. Next is enabled only below the last
				// page, and Back only above the first.
				remove(panels[index]);
				add(panels[++index]);
				back.setEnabled(true);
				next.setEnabled(index < model.numberOfSections() - 1);
				// Swapping a child needs a new layout pass and repaint before the new page
				// appears.
				revalidate();
				repaint();
			}
		});
		back = new JButton(GarverenGUIConstants.get("str_back"));
		back.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				remove(panels[index]);
				add(panels[--index]);
				next.setEnabled(true);
				back.setEnabled(index > 0);
				revalidate();
				repaint();
			}
		});
		finish = new JButton(GarverenGUIConstants.get("str_finish"));
		finish.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The window closes whether or not sending succeeded. Send errors are shown
				// through GarverenGUIError.
				sendResult();
				((Window)getTopLevelAncestor()).dispose();
			}
		});
		JButton cancel = new JButton(GarverenGUIConstants.get("CANCEL_BUTTON_LABEL"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((Window)getTopLevelAncestor()).dispose();
			}
		});
		panel.add(cancel);
		panel.add(Box.createRigidArea(new Dimension(10, 10)));
		panel.add(back);
		panel.add(next);
		panel.add(finish);
		return panel;
	}

	/**
	 * Create a modal dialog thanking the user for the answers.
	 * 
	 * @param dialogTitle String
	 * @return Modal JDialog
	 */
	private JDialog createFinishDialog(String dialogTitle) {
		final JDialog result = new JDialog(Garveren.mainFrame, dialogTitle, true);		
		JTextArea infoText = new JTextArea(6, 30);
		infoText.setText(GarverenGUIConstants.get("str_thank_you_for_your_assistance_etc"));
		infoText.setLineWrap(true);
		// Disabled so the text is read-only. Its colours are set below.
		infoText.setEnabled(false);
		infoText.setWrapStyleWord(true);		
		result.getContentPane().setLayout(new BorderLayout(10, 10));
		result.getContentPane().add(infoText);

		if (SettingsParser.getPreferences().useTheme) {
			SyntheticaSettings.setSyntheticaOpaque(infoText);
		} else {
			infoText.setDisabledTextColor(Color.black);
			infoText.setBackground(UIManager.getDefaults().getColor("Panel.background"));
		}

		JButton close = new JButton(GarverenGUIConstants.get("CLOSE_BUTTON_LABEL"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				result.dispose();
			}
		});
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonsPanel.add(close);		
		result.getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		return result;
	}

	/**
	 * Only fetches the sections; nothing is sent.
	 */
	private void sendResult(boolean b) {
		QuestionnaireSection[] results = model.getSections();
	}

	/**
	 * Send the questionnaire result to the server. The result is printed in the
	 * form of an e-mail.
	 */
	private void sendResult() {
		try {
			/* Connect to the server */
			Socket server = new Socket("bug.survey.example", 3333);
			/* Send the result to the server */
			PrintWriter result = new PrintWriter(server.getOutputStream(), true);
			printQuestionnaire(result);
			boolean failed = result.checkError();
			/* Close connection to the server */
			server.close();
			if (failed)
				throw new IOException();
		} catch (UnknownHostException e) {
			new GarverenGUIError(GarverenGUIConstants.get("str_unknown_host_garveren_dk"));
		} catch (IOException e) {
			new GarverenGUIError(GarverenGUIConstants.get("str_couldnt_get_io_for_conn_to_garveren_dk"));
		} catch (Exception e) {}

	}

	/**
	 * Print this questionnaire (only used by sendResult()).
	 * 
	 * @param result PrintWriter
	 */
	private void printQuestionnaire(PrintWriter result) {
		QuestionnaireSection[] sections = model.getSections();
		// E-mail style header lines, then a line with the package name, then each section's
		// toString in page order.
		result.println("From: Garveren user");
		result.println("Subject: " + title);
		result.println(NetworkModel.getPackageName() + " 9.8");
		for (int i = 0; i < sections.length; i++)
			result.println(sections[i]);
	}

	/**
	 * Test questionnaire.
	 * @param args String[]
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setContentPane(new Questionnaire(GarverenGUIConstants.get("str_user_feedback_for_gui_") + "9.8"));
		frame.pack();
		frame.setLocation(200, 200);
		frame.setVisible(true);
	}
}
