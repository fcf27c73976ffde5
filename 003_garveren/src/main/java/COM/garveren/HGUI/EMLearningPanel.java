/*
 * Wizard page that collects an iteration limit and a convergence threshold, then runs EM learning
 * on the domain. A key release in either number field re-evaluates enableFinish and switches the
 * next button and the information text together. learnTables pushes both settings into the domain
 * and compiles it if needed. If compiling reports invalid expressions, it offers to delete every
 * node's model and retries. A selected skip box makes learnTables return without touching the
 * domain.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInvalidExpression;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
  * EM learning Panel.
  * Specifies options to be used in the EM-learning process.
  */
public class EMLearningPanel extends WizardPanel {
  /**
   * Index into the inherited buttons array of the button that moves the wizard on; it is kept
   * enabled only while enableFinish holds.
   */
  int nextButtonIndex = -1;
  Domain domain = null;
  int missingCases;
  NumberField convergenceThreshold;
  NumberFieldInt numberOfIterations;
  JTextArea emInfo;
  JCheckBox skipEM;

  public EMLearningPanel(Domain domain, JButton[] buttons, int nextButtonIndex, int missingCases) {
    super("EM-Learning", buttons);
    setImage(Toolkit.getDefaultToolkit().createImage(
                ClassLoader.getSystemResource("images/em_learning.jpg")));
    this.nextButtonIndex = nextButtonIndex;
    this.domain = domain;
    this.missingCases = missingCases;
    setInterior(createInterior());
    addComponents();
  }

  private Component createInterior() {
    JPanel result = new JPanel(new BorderLayout());
    JPanel iterationsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
    // Starts at 0, and 0 iterations still passes enableFinish.
    numberOfIterations = new NumberFieldInt(new Integer(0));
    numberOfIterations.setHorizontalAlignment(JTextField.RIGHT);
    numberOfIterations.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        boolean enable = enableFinish();
        buttons[nextButtonIndex].setEnabled(enable);
        emInfo.setEnabled(enable);
      }});

    iterationsPanel.add(new JLabel("Number of iterations"));
    iterationsPanel.add(numberOfIterations);
    JPanel convergencePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
    
    // Default 0.0001 passes enableFinish, which demands a value strictly above zero.
    convergenceThreshold = new NumberField(new Double(0.0001));
    convergenceThreshold.setHorizontalAlignment(JTextField.RIGHT);
    convergenceThreshold.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        boolean enable = enableFinish();
        buttons[nextButtonIndex].setEnabled(enable);
        emInfo.setEnabled(enable);
      }});

    convergencePanel.add(new JLabel("Convergence threshold"));
    convergencePanel.add(convergenceThreshold);
    JPanel numberPanel = new JPanel(new GridLayout(2, 1));
    numberPanel.add(iterationsPanel);
    numberPanel.add(convergencePanel);

    JPanel makeSpace = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 50));
    makeSpace.add(numberPanel);

    emInfo = new JTextArea("The Learning Wizard is now ready to perform the last part of the learning process: The EM-Learning.\nIn this process, the Learning Wizard will extract the conditional distributions from the data.");
    emInfo.setLineWrap(true);
    emInfo.setWrapStyleWord(true);
    emInfo.setEditable(false);
    emInfo.setBackground(result.getBackground());

    skipEM = new JCheckBox("Skip EM-learning");

    result.add(makeSpace, BorderLayout.NORTH);
    result.add(emInfo);
    result.add(skipEM, BorderLayout.SOUTH);

    return result;
  }

  public void back() {
    // Going back reinitializes the previous wizard page rather than this one.
    previous.reInitialize();
  }

  public int getNumberOfIterations() {
    return numberOfIterations.getInt();
  }

  public double getConvergenceThreshold() {
    return convergenceThreshold.getNumber();
  }

  /* Runs EM-learning on the domain unless it is skipped; invalid expressions may be erased on request. */
  public void learnTables() throws ExceptionGarveren {
    // Returning here leaves the domain's EM iteration limit and tolerance unchanged.
    if(skipEM.isSelected()) return;
    domain.setMaxNumberOfEMIterations(getNumberOfIterations());
    domain.setLogLikelihoodTolerance(getConvergenceThreshold());
    boolean done = false;

    // Repeats compilation until it succeeds; a No answer rethrows and ends the loop, and any other
    // answer deletes the models and retries.
    while(!done)
    {
      done = true;
      try
      {
        if(domain.isCompiled() == false)
        {
          domain.compile();
        }
      }
      catch(ExceptionInvalidExpression exception)
      {
        int delete = JOptionPane.showConfirmDialog(Garveren.mainFrame, "One or more expressions are invalid.\nWould you like to erase all expressions ?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
        // Only an explicit No keeps the expressions, so closing the dialog also leads to deletion.
        if(delete == JOptionPane.NO_OPTION)
        {
          throw exception;
        }
        ListIterator i = domain.getNodes().listIterator();
        while(i.hasNext())
        {
          COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)(i.next());
          // Deletes the model of every node in the domain, not only the invalid ones; nodes
          // without a model are skipped.
          if(node.getModel() != null) node.getModel().delete();
        }
        done = false;
      }
    }

    // Reached only once the domain was already compiled or compiled without an invalid-expression
    // error.
    domain.learnTables();
  }

  public Domain getDomain() {
    return domain;
  }

  final boolean enableFinish() {
    // Both fields must parse as numbers and the threshold must be positive. For example, a
    // threshold of 0 disables the button and 0.0001 enables it.
    return numberOfIterations.isNumber() && convergenceThreshold.isNumber() && convergenceThreshold.getNumber() > 0.0;
  }
}
