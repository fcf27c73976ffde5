/*
 * Collects an EM iteration count and convergence threshold, runs EM learning on the shared domain
 * and then hands the learned domain over. preparePanel rebuilds the form and a log view of the
 * domain on every visit. The first non-forced pageFinishedClose calls learnTables and returns
 * false, keeping the wizard open; the next call opens, keeps or uncompiles the domain depending on
 * how it is owned. learnTables generates tables, compiles with a triangulation chosen by a domain
 * attribute when needed, learns the tables and writes fit scores to the status bar.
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
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.Node;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class BetterLearningWizardEMLearningPanel extends BetterLearningWizardPage {

	private NumberField       convergenceThreshold;
	private NumberFieldInt    numberOfIterations;
	private JTextArea         emInfo;
	private JCheckBox         skipEM;
	/**
	 * Last result of enableFinish, updated on each key release in either field.
	 */
	private boolean           ready = false;
  /**
   * Set once EM has run or been skipped; it switches pageFinishedClose from learning to hand-over.
   */
  private boolean           hasPerformedEM = false;


	public BetterLearningWizardEMLearningPanel() {
    setLayout(new GridLayout(1, 1));
	}


  public String getTitle() {return "EM-Learning";}
	public String getHelpURL() {return "help/emLearningHelp.html";}

  public boolean pageFinishedNext() {return true;}
  public boolean pageReverted() {return true;}

  public boolean pageFinishedClose(boolean forced) {
    // A forced close skips learning entirely.
    if (forced) return true;
    if (skipEM.isSelected()) hasPerformedEM = true;
    if (!hasPerformedEM){
      try {
        // On success Next and Back are locked and Close enabled; false keeps the wizard on this
        // page, and the next call takes the hand-over branch. If learning throws, hasPerformedEM
        // stays false and the next Close tries again.
        learnTables();
        hasPerformedEM = true;
        skipEM.setEnabled(false);
        share.nextButton.setEnabled(false);
        share.backButton.setEnabled(false);
        share.closeButton.setEnabled(true);
      } catch (ExceptionUsage e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionFunctionalDependency e) {
        new GarverenGUIError(GarverenGUIConstants.get("str_functional_dependency"));
      } catch (ExceptionInconsistencyOrUnderflow e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidExpression e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionInvalidProbabilityPotential e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionLowDensity e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionMemory e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionRounding e) {
        new GarverenGUIError(e.getMessage());
      } catch (ExceptionZeroVariance e) {
        new GarverenGUIError(e.getMessage());
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      return false;
    } else {
      try {
        // A wizard-owned domain is opened in a network frame under the wizard name. A persistent
        // domain whose user data is a Class is marked for deletion on exit. Any other persistent
        // domain stays but is uncompiled.
        if (share.deleteDomainOnExit) {
          share.produceNetworkFrame(share.domain, share.name);
        } else if (share.domain.getUserData() instanceof COM.garveren.HAPI.Class) {
          share.deleteDomainOnExit = true;
        } else {
          share.domain.uncompile();
        }
      } catch (Exception e) {new GarverenGUIError(e);}
    }
    return true;
  }



  public void preparePanel(int message) {
    share.closeButton.setEnabled(false);
    // The fields are recreated on each visit, so they return to 0 iterations and a 0.0001
    // threshold.
    this.removeAll();
    JPanel currentPanel = new JPanel(); {
      currentPanel.setLayout(new BorderLayout());

			// tolerance
      JPanel emTol = new JPanel(); {
        emTol.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 10));
        convergenceThreshold = new NumberField(new Double(0.0001)); {
          convergenceThreshold.setHorizontalAlignment(JTextField.RIGHT);
          convergenceThreshold.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
              // emInfo is enabled only while both fields are valid, as a visible cue; learnTables
              // does not consult ready.
              ready = enableFinish();
              emInfo.setEnabled(ready);
            }
          });
        }
        emTol.add(new JLabel ("Convergence threshold"));
        emTol.add(convergenceThreshold);
      }


			// iterations
      JPanel emIter = new JPanel(); {
        emIter.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 10));
        numberOfIterations = new NumberFieldInt(new Integer(0)); {
          numberOfIterations.setHorizontalAlignment(JTextField.RIGHT);
          numberOfIterations.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
              ready = enableFinish();
              emInfo.setEnabled(ready);
            }
          });
        }
        emIter.add(new JLabel ("Number of iterations"));
        emIter.add(numberOfIterations);
      }


			JPanel temp1 = new JPanel(); {
				temp1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 50));
				JPanel fields = new JPanel(new GridLayout (2, 1));
				fields.add(emIter);
				fields.add(emTol);
				temp1.add(fields);
			}

      JPanel center = new JPanel(); {
        center.setLayout(new BorderLayout());
        emInfo = new JTextArea("The Learning Wizard is now ready to perform the last part of the learning process: The EM-Learning.\n" +
                               "In this process, the Learning Wizard will extract the conditional distributions from the data."); {
          emInfo.setLineWrap(true);
          emInfo.setWrapStyleWord(true);
          emInfo.setEditable(false);
          emInfo.setBackground(currentPanel.getBackground());
        }
        center.add(emInfo, BorderLayout.NORTH);

				// log file display
        LogFileView lfv = null; {
          try {
            lfv = new LogFileView(share.domain);
            center.add(lfv);
          } catch (Exception e) {new GarverenGUIError(e.getMessage());}
        }
      }
      skipEM = new JCheckBox("Skip EM-learning"); {}
      currentPanel.add(temp1, BorderLayout.NORTH);
      currentPanel.add(center);
      currentPanel.add(skipEM, BorderLayout.SOUTH);
    }
    this.add(currentPanel);
  }


  /**
	 * Learns the tables of the domain using EM.
	 * @exception ExceptionGarveren if compilation or learning fails
	 */
	public void learnTables() throws ExceptionGarveren {
		// Iteration limit and log-likelihood tolerance are set before compiling, and an already
		// compiled domain is initialized first.
		GarverenGUIUtils.configureDomain (share.domain);
    share.domain.setMaxNumberOfEMIterations (numberOfIterations.getInt());
    share.domain.setLogLikelihoodTolerance (convergenceThreshold.getNumber());
		boolean compiled = false;
		if (share.domain.isCompiled())
			share.domain.initialize();
		// The loop repeats only after the user agrees to erase expressions; any other exception
		// leaves the method.
		while (!compiled)
			try {
				share.domain.generateTables();
				// compile the domain if necessary
				if (!share.domain.isCompiled()) {
					String HR_Compile_TriangMethod = share.domain.getAttribute("HR_Compile_TriangMethod");

					// A missing or empty HR_Compile_TriangMethod gives 0, which, like 6 or any
					// other unlisted value, skips explicit triangulation before compile. Example:
					// "2" triangulates by clique weight. A non-numeric value throws
					// NumberFormatException out of the method.
					int triangMethod = HR_Compile_TriangMethod == null || HR_Compile_TriangMethod.length() <= 0 ?
						0 : Integer.parseInt (HR_Compile_TriangMethod);
					// triangulate according to the user attribute "HR_Compile_TriangMethod"
          switch (triangMethod) {
					case 1:
						GarverenGUIUtils.triangulate (share.domain, Domain.H_TM_CLIQUE_SIZE);
						break;
					case 2:
						GarverenGUIUtils.triangulate (share.domain, Domain.H_TM_CLIQUE_WEIGHT);
						break;
					case 3:
						GarverenGUIUtils.triangulate (share.domain, Domain.H_TM_FILL_IN_SIZE);
						break;
					case 4:
						GarverenGUIUtils.triangulate (share.domain, Domain.H_TM_FILL_IN_WEIGHT);
						break;
					case 5:
						{
							// limit the number of minimal separators
							HR_Compile_TriangMethod = share.domain.getAttribute("HR_Compile_MaxMinimalSeparators");
							// For method 5, a missing HR_Compile_MaxMinimalSeparators attribute
							// gives a limit of 100000.
							int maxMinimalSeparators = HR_Compile_TriangMethod == null ?
								100000 : Integer.parseInt (HR_Compile_TriangMethod);
							share.domain.setMaxNumberOfSeparators (maxMinimalSeparators);
							GarverenGUIUtils.triangulate (share.domain, Domain.H_TM_TOTAL_WEIGHT);
						}
						break;
					case 7:
						GarverenGUIUtils.triangulate (share.domain, Domain.H_TM_BEST_GREEDY);
						break;
          default:
            break;
					}
					GarverenGUIUtils.configureDomain (share.domain);
					// compile the domain
					GarverenGUIUtils.compile (share.domain);
				}
				compiled = true;
			} catch (ExceptionInvalidExpression e) {
				// Declining rethrows to pageFinishedClose. Accepting deletes every node's model,
				// and the loop retries generateTables without expressions.
				if (JOptionPane.showConfirmDialog (
						Garveren.mainFrame,
						GarverenGUIConstants.get("MISCELLANEOUS_Erase_expressions"),
						GarverenGUIConstants.get("str_question"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE)
					!= JOptionPane.YES_OPTION)
					throw e;
				// remove all expressions and try again to make the potentials
				for (Node nn : share.domain.getNodes()) {
					Model model = nn.getModel();
					if (model != null)
						model.delete();
				}
			}

    try {
      // Memory failures while saving to memory are ignored, so learning still runs.
      share.domain.saveToMemory();
    } catch (ExceptionMemory e) {
    } catch (OutOfMemoryError e) {
    }

    // Initialized again after compiling and saving. Domains whose user data is a Class learn with
    // learnClassTables.
    share.domain.initialize();
    if (share.domain.getUserData() instanceof COM.garveren.HAPI.Class) {
      share.domain.learnClassTables();
    } else {
      share.domain.learnTables();
    }

    // Log-likelihood, AIC and BIC, each formatted by printDouble with argument 1, are written to
    // the main status bar on separate lines.
    Garveren.mainFrame.statusBar.write(
        GarverenGUIConstants.get ("EMLearning_log_likelihood") +
        GarverenGUIUtils.printDouble (share.domain.getLogLikelihood(), 1) + '\n' +
        GarverenGUIConstants.get ("EMLearning_AIC") +
        GarverenGUIUtils.printDouble (share.domain.getAIC(), 1) + '\n' +
        GarverenGUIConstants.get ("EMLearning_BIC") +
        GarverenGUIUtils.printDouble (share.domain.getBIC(), 1), true);
	}


	private boolean enableFinish() {
		// The threshold must be strictly positive, but the iteration count only has to be a
		// number, so 0 passes.
		return numberOfIterations.isNumber() && convergenceThreshold.isNumber() && convergenceThreshold.getNumber()>0;
	}

}
