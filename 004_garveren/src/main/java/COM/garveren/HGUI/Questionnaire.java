/*
 * Builds a paged Swing questionnaire and sends the answers as plain text over a socket. Questions
 * come in three kinds: a combo box, free text, and check boxes. Each kind builds its own panel and
 * may hold one sub-question that is enabled only while a given answer is chosen. Questions are
 * grouped into sections, and each section is rendered as one titled page. A model holds the
 * sections and notifies the outer panel, which rebuilds every page and shows the one at the
 * current index. Back and Next move between pages, and Finish writes each section's text form to
 * the socket and then disposes the enclosing window.
 */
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

public class Questionnaire extends JPanel {
  /**
   * Owns the sections; every change to it triggers rebuildQuestionnaire through the listener
   * registered in the constructor.
   */
  private QuestionnaireModel model;
  private String title;
  private JButton next, back, finish;
  /**
   * Position in panels of the page on show; the Next and Back handlers move it, and
   * rebuildQuestionnaire shows panels[index].
   */
  private int index;
  /**
   * Rebuilt from scratch on each model change, one panel per section, in the same order as
   * model.getSections().
   */
  private JPanel[] panels;
  private JPanel   buttons;
  /**
   * Fixed once in the constructor as the widest and tallest page plus the button row, so switching
   * pages never changes the size the panel asks for.
   */
  private Dimension prefSize;
  private boolean numbering;

  /**
   * Lets sections and parent questions hold any question kind; setEnabled only changes how the
   * question looks and whether it takes input.
   */
  private interface Question {
    public JPanel getPanel();
    public void setSubQuestion(Question q, String s);
    public void setEnabled(boolean b);
    public boolean isEnabled();
  }

  /**
   * Offers one answer from a combo box; an optional sub-question is enabled only while the
   * selected item's text equals the activator string.
   */
  private class SingleChoiceQuestion implements Question {
    private String question;
    private String[] choices;
    private JPanel panel;
    private Question subQuestion;
    private String subQuestionActivator;
    private boolean enabled;
    /**
     * Both are replaced each time createPanel runs, so setEnabled and toString always act on the
     * newest combo box and label.
     */
    JComboBox choice;
    JTextArea label;

    public SingleChoiceQuestion(String question, String[] choices) {
      this.question = question;
      this.choices = choices;
      panel = createPanel();
      subQuestion = null;
      enabled = true;
    }

    public JPanel getPanel() {
      return panel;
    }

    /**
     * Rebuilds the panel so the sub-question can be placed below; any earlier selection is lost
     * because a fresh combo box is created.
     */
    public void setSubQuestion(Question subQuestion, String subQuestionActivator) {
      this.subQuestion = subQuestion;
      this.subQuestionActivator = subQuestionActivator;
      panel = createPanel();
    }

    public boolean isEnabled() {
      return enabled;
    }

    /**
     * The label is a permanently disabled text area, so only its disabled text colour changes:
     * black while enabled, the look-and-feel's disabled-button colour otherwise.
     */
    public void setEnabled(boolean b) {
      enabled = b;
      choice.setEnabled(b);
      if(b) {
        label.setDisabledTextColor(Color.black);
      } else {
        label.setDisabledTextColor(UIManager.getDefaults().getColor("Button.disabledText"));
      }
      label.repaint();
    }

    /**
     * Places the wrapped question text in the centre and the combo box at the top of the east
     * side, with the sub-question panel underneath when one is set.
     */
    private JPanel createPanel() {
      JPanel panel = new JPanel(new BorderLayout());
      label = new JTextArea(question);
      label.setLineWrap(true);
      // Disabling the text area stops editing and focus so it reads like a label, while the black
      // disabled colour keeps the text readable.
      label.setEnabled(false);
      label.setDisabledTextColor(Color.black);
      label.setWrapStyleWord(true);
      label.setBackground(UIManager.getDefaults().getColor("Panel.background"));
      JPanel jcomboboxPanel = new JPanel(new BorderLayout());
      choice = new JComboBox(choices);
      // Index -1 leaves no answer preselected, so an untouched question prints "null" in toString.
      choice.setSelectedIndex(-1);
      choice.setEditable(false);
      jcomboboxPanel.add(choice, BorderLayout.NORTH);
      panel.add(label);
      panel.add(jcomboboxPanel, BorderLayout.EAST);
      if (subQuestion!=null) {
        //Temporarily set the subquestion to disabled, so it looks different from other questions
        panel.add(subQuestion.getPanel(), BorderLayout.SOUTH);
        subQuestion.setEnabled(false);
        choice.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              if (subQuestion==null) {
                return;
              }
              // Compares the shown item text with the activator; with choices no and yes and
              // activator yes, picking yes enables the sub-question and picking no disables it
              // again.
              subQuestion.setEnabled(choice.getSelectedItem().toString().equals(subQuestionActivator));
            }
          }
        );
      }
      return panel;
    }

    /**
     * Gives "question :: answer", adding the sub-question's text in parentheses only while the
     * activator is selected, for example "Q :: yes ( Which :: [ text ] )"; the null check guards
     * the toString call when nothing is selected.
     */
    public String toString() {
      String ret = question+" :: "+choice.getSelectedItem();
      if (choice.getSelectedItem()!=null && subQuestion!=null && choice.getSelectedItem().toString().equals(subQuestionActivator)) {
        ret += " ( "+subQuestion.toString()+" )";
      }
      return ret;
    }
  }

  /**
   * Takes a typed answer in a scrolling text area whose typed length is capped by limit.
   */
  private class FreeTextQuestion implements Question {
    private String question;
    private JTextArea answer;
    /**
     * Cap on typed characters; zero or less turns the cap off, and the one-argument constructor
     * uses 10000.
     */
    private int limit;
    /**
     * Row count for the answer area; it is 0 when the constructor first builds the panel, and
     * setHeight rebuilds it with the new value.
     */
    private int height;
    private JPanel panel;
    private boolean enabled;
    JTextArea label;

    public FreeTextQuestion(String question) {
      this(question, 10000);
    }

    public FreeTextQuestion(String question, int limit) {
      this.question = question;
      this.limit = limit;
      panel = createPanel();
      enabled = true;
    }

    /**
     * Free-text questions take no sub-question, so the call is ignored.
     */
    public void setSubQuestion(Question q, String s) {
    }

    public JPanel getPanel() {
      return panel;
    }

    public boolean isEnabled() {
      return enabled;
    }

    /**
     * Rebuilds the panel, discarding any typed text; a section picks up the new panel the next
     * time it builds its own page.
     */
    public void setHeight(int h) {
      height = h;
      panel = createPanel();
    }

    /**
     * Same disabled-colour approach as the other question kinds, with the answer area's own
     * enabled state switched as well.
     */
    public void setEnabled(boolean b) {
      enabled = b;
      answer.setEnabled(b);
      if(b) {
        label.setDisabledTextColor(Color.black);
      } else {
        label.setDisabledTextColor(UIManager.getDefaults().getColor("Button.disabledText"));
      }
      label.repaint();
    }

    private JPanel createPanel() {
      JPanel panel = new JPanel(new BorderLayout());
      label = new JTextArea(question);
      label.setEnabled(false);
      label.setDisabledTextColor(Color.black);
      label.setLineWrap(true);
      label.setWrapStyleWord(true);
      label.setBackground(UIManager.getDefaults().getColor("Panel.background"));
      panel.add(label, BorderLayout.NORTH);
      answer = new JTextArea(height, 20);
      answer.setLineWrap(true);
      answer.setWrapStyleWord(true);
      answer.addKeyListener(
        new KeyAdapter() {
          public void keyTyped(KeyEvent e) {
            // Swallows a typed key once the text has reached the cap, except backspace; with limit
            // 10000 and 10000 characters typed, 'a' is consumed but backspace still deletes.
            if (limit>0 && e.getKeyChar()!='\b' && answer.getText().length()>=limit) {
              e.consume();
            }
          }
        }
      );
      // Text beyond the visible rows scrolls instead of growing the page.
      JScrollPane scroll = new JScrollPane(answer);
      scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      panel.add(scroll);
      return panel;
    }

    /**
     * The answer is wrapped in brackets so empty and multi-line answers stay visible in the sent
     * text.
     */
    public String toString() {
      String ret = question+" :: [ "+answer.getText()+" ]";
      return ret;
    }
  }

  /**
   * Offers several answers as check boxes in a grid; ticking the box whose text equals the
   * activator enables the sub-question, and unticking it disables the sub-question.
   */
  private class MultipleChoiceQuestion implements Question {
    private String question;
    private String[] choices;
    private JCheckBox[] selections;
    /**
     * Defaults to 2; a new value only affects the grid the next time createPanel runs, for example
     * through setSubQuestion.
     */
    private int numColumns;
    private JPanel panel;
    private Question subQuestion;
    private String subQuestionActivator;
    private boolean enabled;
    JTextArea label;

    public MultipleChoiceQuestion(String question, String[] choices) {
      this.question = question;
      this.choices = choices;
      // Sized from choices; createPanel fills it with new check boxes each time it runs.
      selections = new JCheckBox[choices.length];
      numColumns = 2;
      panel = createPanel();
      enabled = true;
    }

    public void setNumberOfColumns(int numColumns) {
      this.numColumns = numColumns;
    }

    public JPanel getPanel() {
      return panel;
    }

    public void setSubQuestion(Question subQuestion, String subQuestionActivator) {
      this.subQuestion = subQuestion;
      this.subQuestionActivator = subQuestionActivator;
      panel = createPanel();
    }

    public boolean isEnabled() {
      return enabled;
    }

    public void setEnabled(boolean b) {
      enabled = b;
      for (int i=0; i<selections.length; i++) {
        selections[i].setEnabled(b);
      }
      if(b) {
        label.setDisabledTextColor(Color.black);
      } else {
        label.setDisabledTextColor(UIManager.getDefaults().getColor("Button.disabledText"));
      }
      label.repaint();
    }

    private JPanel createPanel() {
      JPanel panel = new JPanel(new BorderLayout());
      label = new JTextArea(question);
      label.setLineWrap(true);
      label.setEnabled(false);
      label.setDisabledTextColor(Color.black);
      label.setWrapStyleWord(true);
      label.setBackground(UIManager.getDefaults().getColor("Panel.background"));
      panel.add(label, BorderLayout.NORTH);
      // Rounds the row count up: 11 choices in 2 columns give 5 rows plus one, so 6, and 16
      // choices in 3 columns also give 6.
      int rows = selections.length/numColumns;
      if (selections.length%numColumns!=0) {
        rows++;
      }
      JPanel selectionPanel = new JPanel(new GridLayout(rows, numColumns));
      for (int i=0; i<selections.length; i++) {
        selections[i] = new JCheckBox(choices[i]);
        selectionPanel.add(selections[i]);
      }
      // The west edge keeps the check boxes at their preferred width instead of stretching them
      // across the page.
      panel.add(selectionPanel, BorderLayout.WEST);
      if (subQuestion!=null) {
        //Temporarily set the subquestion to disabled, so it looks different from other questions
        panel.add(subQuestion.getPanel(), BorderLayout.SOUTH);
        subQuestion.setEnabled(false);
        // One listener is shared by every box; it reacts only to the box whose text is the
        // activator, so ticking other choices leaves the sub-question alone.
        ActionListener selectionListener =
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              if (subQuestion==null) {
                return;
              }
              JCheckBox box = (JCheckBox)e.getSource();
              if (box.getText().equals(subQuestionActivator)) {
                subQuestion.setEnabled(box.isSelected());
              }
            }
          }
        ;
        for (int i=0; i<selections.length; i++) {
          selections[i].addActionListener(selectionListener);
        }
      }
      return panel;
    }

    /**
     * Lists the ticked choices separated by commas, then the sub-question text when it is enabled,
     * then "null" if nothing was ticked; ticking C and Java gives "Q :: C, Java".
     */
    public String toString() {
      String ret = question+" :: ";
      boolean started = false;
      for (int i=0; i<selections.length; i++) {
        if (selections[i].isSelected()) {
          ret += ( started?", ":"" )+choices[i];
          started = true;
        }
      }
      if (subQuestion!=null && subQuestion.isEnabled()) {
        ret += " ( "+subQuestion.toString()+" )";
      }
      if (!started) {
        ret += "null";
      }
      return ret;
    }
  }

  /**
   * One titled page of questions, optionally numbered from a start value, with fixed gaps between
   * questions.
   */
  protected class QuestionnaireSection {
    private String name;
    private LinkedList<Question> questions;
    /**
     * Pixel gap placed between consecutive questions; 15 by default.
     */
    private int spacing;
    /**
     * First question number on this page; -1 means the questions are shown without numbers.
     */
    private int number;
    private JPanel panel;

    public QuestionnaireSection(String name) {
      this.name = name;
      questions = new LinkedList<Question>();
      spacing = 15;
      number = -1;
    }

    /**
     * Sum of the gaps between questions: 4 questions with spacing 15 give 3 × 15 = 45.
     */
    public int getTotalSpacing() {
      return (questions.size()-1)*spacing;
    }

    /**
     * The cached panel is refreshed on each add, although getPanel builds a new panel on every
     * call anyway.
     */
    public void add(Question question) {
      questions.add(question);
      panel = getPanel();
    }

    public void remove(Question question) {
      questions.remove(question);
      panel = getPanel();
    }

    /**
     * Sets the first number and returns the one after the last; 4 questions starting at 1 are
     * labelled 1 to 4, and 5 is returned for the next page.
     */
    public int number(int startIndex) {
      number = startIndex;
      panel = getPanel();
      return startIndex+questions.size();
    }

    /**
     * Builds a new page on every call. A Swing component has one parent, so adding the question
     * panels here moves them out of any page built earlier.
     */
    public JPanel getPanel() {
      VerticalFlowLayout l = new VerticalFlowLayout(0);
      l.setRaggedEdges(false);
      JPanel panel = new JPanel(l);
      panel.setBorder(BorderFactory.createTitledBorder(name));
      int n = number;
      for (ListIterator iter = questions.listIterator(); iter.hasNext(); ) {
        JPanel questionPanel = ((Question)iter.next()).getPanel();
        if (number>=0) {
          // The number label sits at the top of its own west panel, so it lines up with the first
          // line of the question text.
          JPanel numberedPanel = new JPanel(new BorderLayout(5, 0));
          JPanel numPanel = new JPanel(new BorderLayout(0, 0));
          numPanel.add(new JLabel((n++)+". "), BorderLayout.NORTH);
          numberedPanel.add(numPanel, BorderLayout.WEST);
          numberedPanel.add(questionPanel);
          panel.add(numberedPanel);
        } else {
          panel.add(questionPanel);
        }
        // Adds a gap only between questions and never after the last one, which matches the count
        // used in getTotalSpacing.
        if (iter.hasNext() && spacing>0) {
          panel.add(Box.createRigidArea(new Dimension(5, spacing)));
        }
      }
      return panel;
    }

    /**
     * Gives the section name, then each question on its own indented line, and ends with a
     * newline.
     */
    public String toString() {
      String ret = name+" :\n";
      for (Question question : questions) {
        ret += "  "+question+"\n";
      }
      return ret;
    }
  }

  private interface QuestionnaireChangeListener {
    void questionnaireChanged();
  }

  /**
   * Keeps the sections in order and tells every listener after each add, remove or clear.
   */
  private class QuestionnaireModel {
    LinkedList<QuestionnaireSection> sections;
    LinkedList<QuestionnaireChangeListener> changeListeners;

    public QuestionnaireModel() {
      sections = new LinkedList<QuestionnaireSection>();
      changeListeners = new LinkedList<QuestionnaireChangeListener>();
    }

    /**
     * Fills a new array sized to the list, so callers can reorder or change the array without
     * touching the list.
     */
    public QuestionnaireSection[] getSections() {
      return sections.toArray(new QuestionnaireSection[sections.size()]);
    }

    public int numberOfSections() {
      return sections.size();
    }

    public void add(QuestionnaireSection section) {
      sections.add(section);
      fireQuestionnaireChanged();
    }

    public void remove(QuestionnaireSection section) {
      sections.remove(section);
      fireQuestionnaireChanged();
    }

    public void clear() {
      sections.clear();
      fireQuestionnaireChanged();
    }

    public void addQuestionnaireChangeListener(QuestionnaireChangeListener listener) {
      changeListeners.add(listener);
    }

    public void removeQuestionnaireChangeListener(QuestionnaireChangeListener listener) {
      changeListeners.remove(listener);
    }

    protected void fireQuestionnaireChanged() {
      for (QuestionnaireChangeListener listener : changeListeners) {
        listener.questionnaireChanged();
      }
    }
  }

  /**
   * The change listener and index 0 are set before createQuestionnaire, because each addSection
   * there rebuilds the pages and shows panels[index]. The preferred size is the widest page and
   * the tallest page plus its gaps, plus the button row's height, and it is taken once here.
   */
  public Questionnaire(String title) {
    super();
    setLayout(new BorderLayout());
    model = new QuestionnaireModel();
    model.addQuestionnaireChangeListener(
      new QuestionnaireChangeListener() {
        public void questionnaireChanged() {
          rebuildQuestionnaire();
        }
      }
    );
    this.title = title;
    numbering = true;
    index = 0;
    createQuestionnaire();
    // Rebuilds once more so that panels matches the final set of sections before the sizes are
    // measured.
    rebuildQuestionnaire();
    buttons = createButtons();
    add(buttons, BorderLayout.SOUTH);
    prefSize = new Dimension(0, 0);
    QuestionnaireSection[] sections = model.getSections();
    for (int i=0; i<panels.length; i++) {
      Dimension dim = panels[i].getPreferredSize();
      prefSize.width = Math.max(prefSize.width, dim.width);
      // sections[i] and panels[i] refer to the same page because both come from the model in the
      // same order.
      prefSize.height = Math.max(prefSize.height, dim.height+sections[i].getTotalSpacing());
    }
    prefSize.height += buttons.getPreferredSize().height;
    prefSize.width = Math.max(prefSize.width, buttons.getPreferredSize().width);
    // Next starts enabled only when there is a page after the first one; Back starts disabled on
    // page one.
    next.setEnabled(model.numberOfSections()>1);
    back.setEnabled(false);
  }

  /**
   * Builds three pages, with all text looked up by key. The question number carries across pages,
   * so numbering continues from one page to the next.
   */
  private void createQuestionnaire() {
    QuestionnaireSection section = new QuestionnaireSection(GarverenGUIConstants.get("str_page_one_of_three"));
    // Next question number: page one uses 1 to 4 and returns 5, page two uses 5 and 6 and returns
    // 7, and page three uses 7 to 9.
    int number = 1;
    section.add(new SingleChoiceQuestion(GarverenGUIConstants.get("str_for_how_long_have_you_been_using_garveren"),
                                         new String[] { GarverenGUIConstants.get("str_zero_six_months"),
                                                        GarverenGUIConstants.get("str_six_twelve_months"),
                                                        GarverenGUIConstants.get("str_one_two_years"),
                                                        GarverenGUIConstants.get("str_two_five_years"),
                                                        GarverenGUIConstants.get("str_more_than_five_years") }));
    Question answer;
    Question q = new SingleChoiceQuestion(GarverenGUIConstants.get("str_for_which_purpose_do_you_use_garveren"),
                                          new String[] { GarverenGUIConstants.get("str_commercial"),
                                                         GarverenGUIConstants.get("str_educational"),
                                                         GarverenGUIConstants.get("str_evaluation"),
                                                         GarverenGUIConstants.get("str_other") });
    answer = new FreeTextQuestion(GarverenGUIConstants.get("str_which_"));
    ((FreeTextQuestion)answer).setHeight(3);
    // The activator is looked up with the same key as the matching choice, so the listener's text
    // comparison matches the item on show.
    q.setSubQuestion(answer, GarverenGUIConstants.get("str_other"));
    section.add(q);
    Question other;
    section.add(new MultipleChoiceQuestion(GarverenGUIConstants.get("str_which_apis_do_you_use"),
                                           new String[] { GarverenGUIConstants.get("str_c"),
                                                          GarverenGUIConstants.get("str_c_plus_plus"),
                                                          GarverenGUIConstants.get("str_java"),
                                                          GarverenGUIConstants.get("str_activex"),
                                                          GarverenGUIConstants.get("str_c_sharp_dot_net"),
                                                          GarverenGUIConstants.get("str_none") }));
    q = new SingleChoiceQuestion(GarverenGUIConstants.get("str_should_garveren_offer_other_apis"),
                                 new String[] { GarverenGUIConstants.get("str_no"),
                                                GarverenGUIConstants.get("str_yes") });
    other = new FreeTextQuestion(GarverenGUIConstants.get("str_which"));
    ((FreeTextQuestion)other).setHeight(3);
    q.setSubQuestion(other, GarverenGUIConstants.get("str_yes"));
    section.add(q);
    // Numbering is set before addSection, so the page built during the rebuild that addSection
    // triggers already shows the numbers.
    number = section.number(number);
    addSection(section);
    section = new QuestionnaireSection(GarverenGUIConstants.get("str_page_two_of_three"));
    q = new MultipleChoiceQuestion(GarverenGUIConstants.get("str_which_features_are_useful_to_you"),
                                   new String[] { GarverenGUIConstants.get("str_em_learning"),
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
    answer = new FreeTextQuestion(GarverenGUIConstants.get("str_which_"));
    ((FreeTextQuestion)answer).setHeight(3);
    q.setSubQuestion(answer, GarverenGUIConstants.get("str_other"));
    section.add(q);
    q = new MultipleChoiceQuestion(GarverenGUIConstants.get("str_which_features_do_you_miss"),
                                   new String[] { GarverenGUIConstants.get("str_oobn_learning"),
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
    ((MultipleChoiceQuestion)q).setNumberOfColumns(3);
    answer = new FreeTextQuestion(GarverenGUIConstants.get("str_which_"));
    ((FreeTextQuestion)answer).setHeight(3);
    // Attaching the sub-question rebuilds the panel after the column count was set to 3, so the 16
    // choices are laid out in 6 rows.
    q.setSubQuestion(answer, GarverenGUIConstants.get("str_other"));
    section.add(q);
    number = section.number(number);
    addSection(section);
    section = new QuestionnaireSection(GarverenGUIConstants.get("str_page_three_of_three"));
    q = new SingleChoiceQuestion(GarverenGUIConstants.get("str_have_you_used_other_tools_for_probabilistic_graphical_models"),
                                 new String[] { GarverenGUIConstants.get("str_no"),
                                                GarverenGUIConstants.get("str_yes") });

    answer = new FreeTextQuestion(GarverenGUIConstants.get("str_which"));
    ((FreeTextQuestion)answer).setHeight(3);
    q.setSubQuestion(answer, GarverenGUIConstants.get("str_yes"));
    section.add(q);
    q = new SingleChoiceQuestion(GarverenGUIConstants.get("str_are_you_satisfied_with_the_service_garveren_offers"),
                                 new String[] { GarverenGUIConstants.get("str_no"),
                                                GarverenGUIConstants.get("str_yes") });
    answer = new FreeTextQuestion(GarverenGUIConstants.get("str_why_not"));
    ((FreeTextQuestion)answer).setHeight(4);
    q.setSubQuestion(answer, GarverenGUIConstants.get("str_no"));
    section.add(q);
    answer = new FreeTextQuestion(GarverenGUIConstants.get("str_other_comments"));
    ((FreeTextQuestion)answer).setHeight(10);
    // Added on its own with no parent question, so it is always enabled and shows 10 rows.
    section.add(answer);
    // The returned next number is not needed because this is the last page.
    section.number(number);
    addSection(section);
  }

  public Dimension getMinimumSize() {
    return new Dimension(300, 300);
  }

  /**
   * Returns a copy so callers cannot change the stored size.
   */
  public Dimension getPreferredSize() {
    return (Dimension)prefSize.clone();
  }

  public void addSection(QuestionnaireSection section) {
    model.add(section);
  }

  public void removeSection(QuestionnaireSection section) {
    model.remove(section);
  }

  /**
   * Removes all children and rebuilds every section's page, then shows the page at index; with no
   * sections it shows a placeholder label and leaves panels as it was.
   */
  private void rebuildQuestionnaire() {
    removeAll();
    if (model.numberOfSections()==0) {
      add(new JLabel(GarverenGUIConstants.get("str_empty")));
      return;
    }
    QuestionnaireSection[] sections = model.getSections();
    panels = new JPanel[sections.length];
    for (int i=0; i<panels.length; i++) {
      panels[i] = sections[i].getPanel();
    }
    // Added without a constraint, the page goes into the BorderLayout centre, above the button
    // row.
    add(panels[index]);
  }

  /**
   * The enabled states keep index in range: Next is disabled on the last page and Back on the
   * first. With 3 pages at index 1, Next moves to 2 and disables itself because 2 < 2 is false.
   */
  private JPanel createButtons() {
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
    next = new JButton(GarverenGUIConstants.get("str_next"));
    next.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Swaps pages by removing the shown panel and adding its neighbour; revalidate and
          // repaint are needed because Swing does not lay out again after add or remove on its
          // own.
          remove(panels[index]);
          add(panels[++index]);
          back.setEnabled(true);
          next.setEnabled(index<model.numberOfSections()-1);
          revalidate();
          repaint();
        }
      }
    );
    back = new JButton(GarverenGUIConstants.get("str_back"));
    back.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          remove(panels[index]);
          add(panels[--index]);
          next.setEnabled(true);
          back.setEnabled(index>0);
          revalidate();
          repaint();
        }
      }
    );
    finish = new JButton(GarverenGUIConstants.get("str_finish"));
    finish.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Sends the answers on the event thread, then closes the enclosing window whether or not
          // sending succeeded.
          sendResult();
          ((Window) getTopLevelAncestor()).dispose();
        }
      }
    );
    JButton cancel = new JButton(GarverenGUIConstants.get("CANCEL_BUTTON_LABEL"));
    cancel.addActionListener(
      new ActionListener() {
        // Cancel closes the window without sending anything.
        public void actionPerformed(ActionEvent e) {
          ((Window) getTopLevelAncestor()).dispose();
        }
      }
    );
    buttons.add(cancel);
    buttons.add(Box.createRigidArea(new Dimension(10, 10)));
    buttons.add(back);
    buttons.add(next);
    buttons.add(finish);
    return buttons;
  }
  /**
   * Builds a modal dialog, owned by the application's main frame, that shows the thank-you text
   * and closes itself with its own button.
   */
  private JDialog createFinishDialog(String title) {
    final JDialog result = new JDialog(Garveren.mainFrame, title, true);
    JTextArea thankText = new JTextArea(6, 30);
    thankText.setText(GarverenGUIConstants.get("str_thank_you_for_your_assistance_etc"));
    thankText.setLineWrap(true);
    // Uses the same disabled text area approach as the question labels, so the message reads as
    // plain text.
    thankText.setEnabled(false);
    thankText.setDisabledTextColor(Color.black);
    thankText.setWrapStyleWord(true);
    thankText.setBackground(UIManager.getDefaults().getColor("Panel.background"));
    result.getContentPane().setLayout(new BorderLayout(10, 10));
    result.getContentPane().add(thankText);
    JButton closeButton = new JButton(GarverenGUIConstants.get("CLOSE_BUTTON_LABEL"));
    closeButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          result.dispose();
        }
      }
      );
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(closeButton);
    result.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    return result;
  }

  private void sendResult(boolean b) {
    QuestionnaireSection[] sections = model.getSections();
  }

  /**
   * Opens a TCP connection to a fixed host on port 3333, writes the questionnaire text and closes
   * the socket. An unknown host and I/O failures each create an error object with a matching
   * message, and other exceptions are ignored.
   */
  private void sendResult() {
    Socket socket = null;
    PrintWriter out = null;
    try {
      socket = new Socket("feedback.example", 3333);
      // Auto-flush sends each println at once, so every line has been written before the socket is
      // closed.
      out = new PrintWriter(socket.getOutputStream(), true);
      printQuestionnaire(out);
      socket.close();
    } catch(UnknownHostException e) {
      new GarverenGUIError(GarverenGUIConstants.get("str_unknown_host_garveren_dk"));
    } catch(IOException e) {
      new GarverenGUIError(GarverenGUIConstants.get("str_couldnt_get_io_for_conn_to_garveren_dk"));
    } catch(Exception e) {
    }
  }

  /**
   * Writes mail-style From and Subject header lines, then the package name with a fixed release
   * string, then each section's text; because section text already ends in a newline, println
   * leaves a blank line between sections.
   */
  private void printQuestionnaire(PrintWriter out) {
    QuestionnaireSection[] sections = model.getSections();
    out.println("From: Garveren user");
    out.println("Subject: "+title);
    out.println(NetworkModel.getPackageName()+" "+"7.3");
    for (int i=0; i<sections.length; i++) {
      out.println(sections[i]);
    }
  }

  /**
   * Shows the questionnaire in a plain frame for standalone use; pack takes its size from
   * getPreferredSize, so it uses the size fixed in the constructor.
   */
  public static void main(String[] args) {
    JFrame frame = new JFrame();
    frame.setContentPane(new Questionnaire(GarverenGUIConstants.get("str_user_feedback_for_gui_")+"7.3"));
    frame.pack();
    frame.setLocation(200, 200);
    frame.setVisible(true);
  }
}
