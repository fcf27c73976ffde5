/*
 * Builds the EM-learning step of a wizard: a panel with an iteration limit, a convergence
 * threshold, an information text, a log view of the domain and a checkbox to skip the step. Both
 * number fields re-check the input on every key release, and the wizard's next button and the info
 * text are enabled only while the input is valid. When the wizard calls learnTables, the panel
 * copies the two values into the domain, makes sure the domain has tables and is compiled, saves
 * it to memory and runs class or plain table learning. It then reports log-likelihood, AIC and BIC
 * in the main frame's status bar. If the skip box is ticked, learnTables does nothing.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionMemory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class EMLearningPanel extends WizardPanel{

    /**
     * Position of this wizard's next button in the inherited buttons array. The key listeners read
     * it on each key release to switch that button on or off.
     */
    int nextButtonIndex = -1;
    Domain domain = null;
    int missingCases;
    NumberField convergenceThreshold;
    NumberFieldInt numberOfIterations;
    JTextArea emInfo;
    JCheckBox skipEM;
    
    public EMLearningPanel(Domain domain, JButton [] b, 
                           int nextButtonIndex, int missingCases){
        super("EM-Learning", b);
        setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/em_learning.jpg")));
        this.nextButtonIndex = nextButtonIndex;
        this.domain = domain;
        this.missingCases = missingCases;
        // Fields are assigned before this call because createInterior hands domain to the
        // LogFileView it builds.
        setInterior(createInterior());
        addComponents();
    }

    private Component createInterior(){
        JPanel panel = new JPanel(new BorderLayout());
        
        JPanel numberOfIterationsP = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
        // The iteration count starts at 0. enableFinish accepts any parsable integer here, so 0
        // counts as valid.
        numberOfIterations = new NumberFieldInt(new Integer(0));
        numberOfIterations.setHorizontalAlignment(SwingConstants.RIGHT);
        numberOfIterations.addKeyListener(new KeyAdapter(){
                public void keyReleased(KeyEvent e){
                    // Same check as the threshold listener, so typing in either field re-evaluates
                    // both fields together.
                    boolean b = enableFinish();
                    buttons[nextButtonIndex].setEnabled(b); 
                    emInfo.setEnabled(b);
                }
            });
        numberOfIterationsP.add(new JLabel("Number of iterations"));
        numberOfIterationsP.add(numberOfIterations);

        JPanel convergenceThresholdP = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
        // Starting threshold 0.0001, which passes enableFinish because it is positive.
        convergenceThreshold = new NumberField(new Double(0.0001));
        convergenceThreshold.setHorizontalAlignment(SwingConstants.RIGHT);
        convergenceThreshold.addKeyListener(new KeyAdapter(){
                public void keyReleased(KeyEvent e){
                    boolean b = enableFinish();
                    buttons[nextButtonIndex].setEnabled(b);
                    emInfo.setEnabled(b);
                }
            });
        convergenceThresholdP.add(new JLabel("Convergence threshold"));
        convergenceThresholdP.add(convergenceThreshold);

        JPanel textFields = new JPanel(new GridLayout(2, 1));
        textFields.add(numberOfIterationsP);
        textFields.add(convergenceThresholdP);

        // The 50-pixel vertical gap pushes the two input rows down from the panel's top edge.
        JPanel textFieldsP = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 50));
        textFieldsP.add(textFields);

        JPanel infoP = new JPanel(new BorderLayout());
        emInfo = new JTextArea("The Learning Wizard is now ready to perform the last part " +
                                  "of the learning process: The EM-Learning.\n" +
                                  "In this process, the Learning Wizard " +
                                  "will extract the conditional distributions from the data.");
        emInfo.setLineWrap(true);
        emInfo.setWrapStyleWord(true);
        emInfo.setEditable(false);
        // Giving the read-only area the panel's background makes the wrapped text look like a
        // label.
        emInfo.setBackground(panel.getBackground());
        infoP.add(emInfo, BorderLayout.NORTH);
        LogFileView lfv = null;
        // If the log view cannot be built, an error is shown and the panel is still built without
        // the log view.
        try{
            lfv = new LogFileView(domain);
            infoP.add(lfv);
        }
        catch(Exception e){
            new GarverenGUIError(e.getMessage());
        }
        skipEM = new JCheckBox("Skip EM-learning");
        
        panel.add(textFieldsP, BorderLayout.NORTH);
        panel.add(infoP);
        panel.add(skipEM, BorderLayout.SOUTH);
        return panel;
    }

    public void back(){
        previous.reInitialize();
    }
    
    public int getNumberOfIterations(){
        return numberOfIterations.getInt();
    }
    
    public double getConvergenceThreshold(){
        return convergenceThreshold.getNumber();
    }
    
    /**
     * Does nothing if skip is ticked. Otherwise it compiles the domain if needed, trains the
     * tables and writes the fit measures to the status bar. ExceptionGarveren from the domain
     * calls propagates to the caller, except an invalid expression the user agrees to erase.
     */
    public void learnTables() throws ExceptionGarveren{
        if(!skipEM.isSelected()){
            // Configures the domain before the EM limits are set and before any triangulation.
            GarverenGUIUtils.configureDomain(domain);  
            domain.setMaxNumberOfEMIterations(getNumberOfIterations());
            domain.setLogLikelihoodTolerance(getConvergenceThreshold());      
            boolean b = false;
            // An already compiled domain is initialized before tables are generated and learning
            // starts.
            if(domain.isCompiled())
                domain.initialize();
            // Runs once normally. It repeats only after the user agrees to erase node models
            // following an invalid-expression error.
            while(!b){
                b = true;
                try{
                    domain.generateTables();
                    if(!domain.isCompiled()){
                        // A missing or empty attribute leaves bestOptions at 0. That case, like 6
                        // or any value not listed, falls to default, so compile runs without a
                        // triangulate call here.
                        String S = domain.getAttribute("HR_Compile_TriangMethod");
                        int bestOptions = 0;
                        if (S != null && S.length() > 0)
                            bestOptions = Integer.parseInt(S);
                        switch(bestOptions){
                        case 1:
                            domain.triangulate(Domain.H_TM_CLIQUE_SIZE);
                            break;
                        case 2:
                            domain.triangulate(Domain.H_TM_CLIQUE_WEIGHT);
                            break;
                        case 3:
                            domain.triangulate(Domain.H_TM_FILL_IN_SIZE);
                            break;
                        case 4:
                            domain.triangulate(Domain.H_TM_FILL_IN_WEIGHT);
                            break;
                        case 5:
                            // Method 5 also caps the number of separators. Without the attribute
                            // the cap is 100000; an attribute of "500" sets it to 500.
                            S = domain.getAttribute ("HR_Compile_MaxMinimalSeparators");
                            int maxNumberOfSeparatorsNI = Integer.parseInt ("100000");
                            if (S != null && S.length() > 0)
                                maxNumberOfSeparatorsNI = Integer.parseInt(S);
                            domain.setMaxNumberOfSeparators(maxNumberOfSeparatorsNI);
                            domain.triangulate(Domain.H_TM_TOTAL_WEIGHT);
                            break;
                        case 7:
                            domain.triangulate(Domain.H_TM_BEST_GREEDY);
                            break;
                        default:
                            break;
                        }
                        // we need to configure again in order to make the
                        // new triangulation method active
                        GarverenGUIUtils.configureDomain(domain);
                        // Compiling happens only on this branch, after the triangulation choice
                        // has been applied by the configure call above.
                        domain.compile();
                    }
                }
                catch(ExceptionInvalidExpression e){
                    // If the user answers anything but Yes, the invalid-expression exception
                    // leaves learnTables unchanged.
                    if(JOptionPane.showConfirmDialog(Garveren.mainFrame, 
                                                     GarverenGUIConstants.get("MISCELLANEOUS_Erase_expressions"),
                                                     GarverenGUIConstants.get("str_question"),
                                                     JOptionPane.YES_NO_OPTION, 
                                                     JOptionPane.QUESTION_MESSAGE, 
                                                     null) != JOptionPane.YES_OPTION)
                        throw e;
                    // On Yes, every node that has a model has it deleted. Then b is reset so the
                    // whole generate and compile attempt runs again.
                    for(COM.garveren.HAPI.Node node : domain.getNodes()){
                        if(node.getModel() != null)
                            node.getModel().delete();
                    }
                    b = false;
                }
            }
            try{
                // Memory errors while saving are swallowed, and learning continues without the
                // saved copy.
                domain.saveToMemory();
            }
            catch(ExceptionMemory me){
            }
            catch(OutOfMemoryError me){}
            System.out.println("num cases " + domain.getNumberOfCases());
            // A domain whose user data is a Class gets class-table learning; any other domain gets
            // plain table learning.
            if(domain.getUserData() instanceof COM.garveren.HAPI.Class)
                domain.learnClassTables();
            else
                domain.learnTables();        
            
            // One status message with three lines: log-likelihood, AIC and BIC, each formatted by
            // printDouble with the argument 1.
            Garveren.mainFrame.statusBar.
                write(GarverenGUIConstants.get("EMLearning_log_likelihood") + 
                      GarverenGUIUtils.printDouble(domain.getLogLikelihood(), 1) + "\n" +
                      GarverenGUIConstants.get("EMLearning_AIC") + 
                      GarverenGUIUtils.printDouble(domain.getAIC(), 1) + "\n" +
                      GarverenGUIConstants.get("EMLearning_BIC") + 
                      GarverenGUIUtils.printDouble(domain.getBIC(), 1), true);
        }
    }

    public Domain getDomain(){
        return domain;
    }
    
    /**
     * Valid when both fields parse and the threshold is strictly positive. For example, 10
     * iterations with threshold 0 disables the next button, and 0 iterations with 0.001 enables
     * it.
     */
    private boolean enableFinish(){
        return numberOfIterations.isNumber() &&  convergenceThreshold.isNumber() &&
            convergenceThreshold.getNumber() > 0;
    }
}
