/*
 * Final wizard step: reads an EM iteration count and a convergence threshold, then compiles the
 * shared domain, learns its tables and reports the scores. Closing works in two presses. The first
 * valid close runs learnTables and locks the wizard so only Close stays enabled, and the second
 * hands the domain on. The skip check box lets the first press go straight to that hand-off.
 * learnTables retries compilation after the user agrees to erase node models whose expressions are
 * invalid.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionFunctionalDependency;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidProbabilityPotential;
import COM.garveren.HAPI.ExceptionLowDensity;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionRounding;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.ExceptionZeroVariance;
import COM.garveren.HAPI.Node;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class BetterLearningWizardEMLearningPanel extends BetterLearningWizardPage {
  private NumberField convergenceThreshold;
  private NumberFieldInt numberOfIterations;
  private JTextArea emInfo;
  private JCheckBox skipEM;
  /**
   * hasPerformedEM gates the two-press close; it becomes true after successful learning or when
   * skip is ticked.
   */
  private boolean ready = false, hasPerformedEM = false;

  public BetterLearningWizardEMLearningPanel() {
    setLayout(new GridLayout(1, 1));
  }

  public String getTitle() {
    return WizardConstants.EMLearning;
  }

  public String getHelpURL() {
    return "pages/Manual/Wizards/HelpPanes/LearningWizard/EM_Learning.html";
  }


  public boolean pageFinishedNext() {
    return true;
  }

  public boolean pageReverted() {
    return true;
  }

  /**
   * A non-forced close returns false on the press that runs learning, whatever the outcome, so the
   * scores stay visible until the user closes again.
   */
  public boolean pageFinishedClose(boolean forced) {
    if (forced) {
      return true;
    }
    if (skipEM.isSelected()) {
      hasPerformedEM = true;
    }
    if (!hasPerformedEM) {
      // Invalid field values refuse the close without any message.
      if (!enableFinish()) {
        return false;
      }
      try {
        learnTables();
        hasPerformedEM = true;
        // After success only Close stays active, so the learned domain cannot be changed through
        // earlier pages.
        skipEM.setEnabled(false);
        share.nextButton.setEnabled(false);
        share.backButton.setEnabled(false);
        share.closeButton.setEnabled(true);
      } catch (ExceptionUsage exception) {
        // Each failure is shown and hasPerformedEM stays false, so the next close press tries
        // learning again.
        new GarverenGUIError(exception.getMessage());
      } catch (ExceptionFunctionalDependency exception) {
        new GarverenGUIError(GarverenGUIConstants.get("str_functional_dependency"));
      } catch (ExceptionInconsistencyOrUnderflow exception) {
        new GarverenGUIError(exception.getMessage());
      } catch (ExceptionInvalidExpression exception) {
        new GarverenGUIError(exception.getMessage());
      } catch (ExceptionInvalidProbabilityPotential exception) {
        new GarverenGUIError(exception.getMessage());
      } catch (ExceptionLowDensity exception) {
        new GarverenGUIError(exception.getMessage());
      } catch (ExceptionMemory exception) {
        new GarverenGUIError(exception.getMessage());
      } catch (ExceptionRounding exception) {
        new GarverenGUIError(exception.getMessage());
      } catch (ExceptionZeroVariance exception) {
        new GarverenGUIError(exception.getMessage());
      } catch (Exception exception) {
        new GarverenGUIError(exception);
      }
      return false;
    } else {
      try {
        // A wizard-owned domain is opened in a new network frame; a class domain is marked for
        // deletion on exit; any other domain is uncompiled.
        if (share.deleteDomainOnExit) {
          share.produceNetworkFrame(share.domain, share.name);
        } else {
          if (share.domain.getUserData() instanceof COM.garveren.HAPI.Class) {
            share.deleteDomainOnExit = true;
          } else {
            share.domain.uncompile();
          }
        }
      } catch (Exception exception) {
        new GarverenGUIError(exception);
      }
      return true;
    }
  }

  public void preparePanel(int step) {
    share.closeButton.setEnabled(false);
    removeAll();
    JPanel panel = new JPanel(new BorderLayout());
    JPanel temp = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
    // Iterations default to 0, and enableFinish accepts 0.
    numberOfIterations = new NumberFieldInt(new Integer(0));
    numberOfIterations.setHorizontalAlignment(SwingConstants.RIGHT);
    numberOfIterations.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent ke) {
        // Validity is recomputed on every key release, and the info text is greyed out while the
        // fields are invalid.
        ready = enableFinish();
        emInfo.setEnabled(ready);
      }
    });
    temp.add(new JLabel(WizardConstants.EMLearning_number_of_iterations));
    temp.add(numberOfIterations);
    JPanel temp2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
    // Threshold defaults to 0.0001, which passes enableFinish's greater-than-zero test.
    convergenceThreshold = new NumberField(new Double(0.0001));
    convergenceThreshold.setHorizontalAlignment(SwingConstants.RIGHT);
    convergenceThreshold.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent ke) {
        ready = enableFinish();
        emInfo.setEnabled(ready);
      }
    });
    temp2.add(new JLabel(WizardConstants.EMLearning_convergence_threshold));
    temp2.add(convergenceThreshold);
    JPanel verticalTemp = new JPanel(new GridLayout(2, 1));
    verticalTemp.add(temp);
    verticalTemp.add(temp2);
    JPanel dummyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 50));
    dummyPanel.add(verticalTemp);
    JPanel centerPanel = new JPanel(new BorderLayout());
    emInfo = new JTextArea(WizardConstants.EMLearning_info);
    emInfo.setLineWrap(true);
    emInfo.setWrapStyleWord(true);
    emInfo.setEditable(false);
    emInfo.setBackground(panel.getBackground());
    if (SettingsParser.getPreferences().useTheme)
      SyntheticaSettings.setSyntheticaOpaque(emInfo);
    centerPanel.add(emInfo, BorderLayout.NORTH);
    LogFileView lfv = null;
    try {
      // If the log view cannot be built, only its message is shown and the rest of the page is
      // still laid out.
      centerPanel.add(new LogFileView(share.domain));
    } catch (Exception e) {
      new GarverenGUIError(e.getMessage());
    }
    // Recreated on each preparePanel, so the skip choice resets whenever the page is shown again.
    skipEM = new JCheckBox(WizardConstants.EMLearning_skip_em);
    panel.add(dummyPanel, BorderLayout.NORTH);
    panel.add(centerPanel);
    panel.add(skipEM, BorderLayout.SOUTH);
    add(panel);
  }

  // Compiles the domain with the triangulation method stored in its attributes,
  // then runs EM learning and reports the resulting scores.

  public void learnTables() throws ExceptionGarveren {
    GarverenGUIUtils.configureDomain(share.domain);
    share.domain.setMaxNumberOfEMIterations(numberOfIterations.getInt());
    share.domain.setLogLikelihoodTolerance(convergenceThreshold.getNumber());
    int result = 0;
    String _method;
    String _minSep;
    int method = 0, minSep;

    // An already compiled domain is initialized and not recompiled below.
    if (share.domain.isCompiled()) {
      share.domain.initialize();
    }
    while (result == 0) {
      // Each pass assumes success; only an accepted erase sets result back to 0 for another pass,
      // while any other exception leaves the method.
      result = 1;
      try {
        share.domain.generateTables();
        if (!share.domain.isCompiled()) {
          // A missing or empty attribute gives method 0; 0, 6 or any unlisted value skips the
          // explicit triangulation, and the domain is compiled without it.
          _method = share.domain.getAttribute("HR_Compile_TriangMethod");
          method = 0;
          if (_method != null && _method.length() > 0) {
            method = Integer.parseInt(_method);
          }
          switch (method) {
            case 1:
              GarverenGUIUtils.triangulate(share.domain, Domain.H_TM_CLIQUE_SIZE);
              break;
            case 2:
              GarverenGUIUtils.triangulate(share.domain, Domain.H_TM_CLIQUE_WEIGHT);
              break;
            case 3:
              GarverenGUIUtils.triangulate(share.domain, Domain.H_TM_FILL_IN_SIZE);
              break;
            case 4:
              GarverenGUIUtils.triangulate(share.domain, Domain.H_TM_FILL_IN_WEIGHT);
              break;
            case 5:
              _minSep = share.domain.getAttribute("HR_Compile_MaxMinimalSeparators");
              // Separator limit defaults to 100000 unless the domain attribute gives a value, for
              // example "500" gives 500.
              minSep = Integer.parseInt("100000");
              if (_minSep != null) {
                minSep = Integer.parseInt(_minSep);
              }
              share.domain.setMaxNumberOfSeparators(minSep);
              GarverenGUIUtils.triangulate(share.domain, Domain.H_TM_TOTAL_WEIGHT);
              break;
            case 7:
              GarverenGUIUtils.triangulate(share.domain, Domain.H_TM_BEST_GREEDY);
              break;
          }
          // Configured again just before compiling, after any triangulation settings above.
          GarverenGUIUtils.configureDomain(share.domain);
          GarverenGUIUtils.compile(share.domain);
        }
      } catch (ExceptionInvalidExpression eie) {
        // Only an explicit Yes erases. No or closing the dialog rethrows.
        if (JOptionPane.showConfirmDialog(Garveren.mainFrame,
          GarverenGUIConstants.get("MISCELLANEOUS_Erase_expressions"),
          GarverenGUIConstants.get("str_question"), JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE, null) != JOptionPane.YES_OPTION) {
          throw eie;
        }
        // Every node's model is deleted, then the loop regenerates tables and compiles again.
        Iterator iter = share.domain.getNodes().iterator();
        Node node;
        while (iter.hasNext()) {
          node = (Node) iter.next();
          if (node.getModel() != null) {
            node.getModel().delete();
          }
        }
        result = 0;
      }
    }
    // Failure to save a memory backup, including OutOfMemoryError, is ignored, so learning still
    // goes ahead.
    try {
      share.domain.saveToMemory();
    } catch (ExceptionMemory em) {
    } catch (OutOfMemoryError em) {
    }
    share.domain.initialize();
    // A domain whose user data is a class uses class-level table learning.
    if (share.domain.getUserData() instanceof COM.garveren.HAPI.Class) {
      share.domain.learnClassTables();
    } else {
      share.domain.learnTables();
    }
    // Log-likelihood, AIC and BIC are formatted with printDouble and written to the main status
    // bar.
    String text =
      GarverenGUIConstants.get("EMLearning_log_likelihood") +
        GarverenGUIUtils.printDouble(share.domain.getLogLikelihood(), 1) + "\n" +
        GarverenGUIConstants.get("EMLearning_AIC") +
        GarverenGUIUtils.printDouble(share.domain.getAIC(), 1) + "\n" +
        GarverenGUIConstants.get("EMLearning_BIC") +
        GarverenGUIUtils.printDouble(share.domain.getBIC(), 1);
    Garveren.mainFrame.statusBar.write(text, true);
  }

  /**
   * True only when both fields parse and the threshold is above zero; for example, a threshold of
   * 0 gives false even though the iteration count is valid.
   */
  private boolean enableFinish() {
    return (numberOfIterations.isNumber() && convergenceThreshold.isNumber() &&
      convergenceThreshold.getNumber() > 0);
  }
}
