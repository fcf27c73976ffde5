/*
 * Modal dialog for EM learning: it loads a text data file as cases into the domain, lets the user
 * view or clear those cases, edits the iteration limit and log-likelihood tolerance, and runs
 * table learning on OK. The number fields start from the domain's current settings. The View,
 * Clear and OK buttons are enabled at construction only if the domain already has cases; a
 * successful file load enables them and Clear disables them again. OK validates the numbers,
 * writes them to the domain, learns the tables, marks the network as changed and closes the
 * dialog. pressedOK tells the caller whether that path completed.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class EMLearningSetupPane extends JDialog{
    /**
     * Reference to the dialog itself, so the anonymous listeners can use it as parent, position
     * source and dispose target.
     */
    EMLearningSetupPane self; 
    PastingTextField numberIterations;
    PastingTextField convergensThreshold;
    Domain domain;
    JButton view_data;
    JButton ok;
    JButton clear_data;
    File file;
    JLabel fileNameLabel;
    Preferences preferences;
    /**
     * Set to true only after learning succeeds in the OK handler. Cancel, closing the window or an
     * error leave it false.
     */
    boolean pressedOK = false;

    public EMLearningSetupPane(final Domain domain, final Preferences preferences) {
        // Modal and owned by the main frame, so the caller is blocked until the dialog is
        // disposed.
        super(Garveren.mainFrame, GarverenGUIConstants.get("EMLearning"), true);
        self = this;
        this.domain = domain;
        this.preferences = preferences;
        try {
            TitledPanel topPanel = new TitledPanel(GarverenGUIConstants.get("EMLearning_parameters_for_learning"));
            // Three label/value rows: data file name, iteration count and convergence threshold.
            JPanel upper = new JPanel(new GridLayout(3,2,5,5));
            
            upper.add(new JLabel(GarverenGUIConstants.get("StructuralLearning_data_file")));
            fileNameLabel = new JLabel("");
            upper.add(fileNameLabel);
            
            numberIterations = new PastingTextField("" + domain.getMaxNumberOfEMIterations());
            numberIterations.setHorizontalAlignment(SwingConstants.RIGHT);
            convergensThreshold = new PastingTextField("" + domain.getLogLikelihoodTolerance());
            convergensThreshold.setHorizontalAlignment(SwingConstants.RIGHT);
            upper.add(new JLabel(GarverenGUIConstants.get("EMLearning_number_of_iterations"))); 
            upper.add(numberIterations);
            upper.add(new JLabel(GarverenGUIConstants.get("EMLearning_convergens_threshold"))); 
            upper.add(convergensThreshold);
            
            JPanel subPanel = new JPanel(new GridLayout(2,1));
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            JPanel lower = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            view_data = new JButton(GarverenGUIConstants.get("EMLearning_view_data"));
            view_data.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                    // The case viewer is a modal child of this dialog, placed 100 pixels right of
                    // and 50 pixels below it.
                    JDialog viewCaseFiles = new JDialog(self, GarverenGUIConstants.get("str_case_view"),true);
                    viewCaseFiles.setContentPane(new CaseFileViewer(viewCaseFiles, domain));
                    viewCaseFiles.pack();
                    viewCaseFiles.setLocation((int)self.getX() + 100, (int)self.getY() + 50);
                    viewCaseFiles.setVisible(true);
                }
            });
            // Created once per dialog and reused by every Select file click, starting at the most
            // recently used data file.
            final GarverenFileLoader fileChooser = new GarverenFileLoader(1, Garveren.mainFrame.getMostRecentDataFile(), 0);
            JButton select_file = new JButton(GarverenGUIConstants.get("EMLearning_select_file"));
            select_file.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                    fileChooser.setLocation(100, 100);
                    if(fileChooser.showDialog(self) == JFileChooser.APPROVE_OPTION){
                        file = fileChooser.getSelectedFile();
                        // The label shows the chosen name even if loading the cases below fails.
                        fileNameLabel.setText(file.getName());
                        try {
                            // After the cases load, View, Clear and OK are enabled, OK becomes the
                            // default button, and the file is remembered as the most recent one.
                            // On failure an error is shown and the buttons keep their state.
                            GarverenGUIUtils.insertCases(new DataStream(new TextfileDataSource(file.getPath()), domain, false), false);
                            view_data.setEnabled(true);
                            ok.setEnabled(true);
                            clear_data.setEnabled(true);
                            self.getRootPane().setDefaultButton(ok);
                            Garveren.mainFrame.setMostRecentDataFile(file);
                        }
                        catch (Exception e)
                        {
                            new GarverenGUIError(e.getMessage());
                        }
                    }
                }
            });
            clear_data = new JButton(GarverenGUIConstants.get("str_clear_data"));
            clear_data.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                    try {
                        // Setting the case count to 0 discards the loaded data, so the three
                        // buttons are disabled to match.
                        domain.setNumberOfCases(0);
                        fileNameLabel.setText("");
                        clear_data.setEnabled(false);
                        view_data.setEnabled(false);
                        ok.setEnabled(false);
                    } catch (Exception e)
                    {new GarverenGUIError(e);}
                }
            });
            
            ok = new JButton(GarverenGUIConstants.get("OK_button"));
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                    try {
                        // Non-numeric text in either field raises NumberFormatException, which is
                        // reported below and leaves the dialog open.
                        int ni = (new Integer(numberIterations.getText())).intValue();
                        double ct = (new Double(convergensThreshold.getText())).doubleValue();
                        // Negative values are rejected and the dialog stays open. Zero iterations
                        // or a zero tolerance are accepted.
                        if (ni < 0 || ct < 0)
                            new GarverenGUIError(GarverenGUIConstants.get("EMLearning_bad_number_value"));   
                        else {
                            domain.setMaxNumberOfEMIterations(ni);
                            domain.setLogLikelihoodTolerance(ct);
                            try{
                                // An OutOfMemoryError while saving is ignored and learning still
                                // runs.
                                domain.saveToMemory();
                            }
                            catch(OutOfMemoryError me){}
                            GarverenGUIUtils.configureDomain(domain);
                            // Class-table learning is chosen when the selected project's network
                            // panel has a home class; otherwise plain table learning runs.
                            if (Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().getHomeClass() != null)
                                domain.learnClassTables();
                            else
                                domain.learnTables();

                            Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().containsUnsavedChanges(true);
                            pressedOK = true;
                            // Reached only when learning did not throw. Learning errors are
                            // reported and the dialog stays open.
                            self.dispose();
                        }
                    }  catch (NumberFormatException ne)
                    {
                        new GarverenGUIError(GarverenGUIConstants.get("EMLearning_bad_number_value"));                        
                    }
                    catch (ExceptionGarveren ee)
                    {
                        new GarverenGUIError(ee.getMessage());                             
                    }
                }
            });
            JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                    self.dispose();
                }
            });
            try {
                // Initial state: the buttons that need data are enabled only when the domain
                // already holds at least one case.
                view_data.setEnabled(domain.getNumberOfCases() > 0);
                ok.setEnabled(domain.getNumberOfCases() > 0);
                clear_data.setEnabled(domain.getNumberOfCases() > 0);
            } catch(Exception e)
            {
                new GarverenGUIError(e);
            }
            
            buttonPanel.add(select_file);
            buttonPanel.add(view_data);
            buttonPanel.add(clear_data);
            
            lower.add(ok);
            lower.add(cancel);
            
            subPanel.add(buttonPanel);
            subPanel.add(lower);
            
            topPanel.setLayout(new BorderLayout(0,5));
            topPanel.add(upper, BorderLayout.CENTER);
            topPanel.add(subPanel, BorderLayout.SOUTH);
            
            Container myContentPane = getContentPane();
            myContentPane.setLayout(new BorderLayout(0,5));
            myContentPane.add(topPanel, BorderLayout.CENTER);
            
            // Select file is the default button until a successful load makes OK the default.
            getRootPane().setDefaultButton(select_file);
            setResizable(false);
            // On Linux the dialog is sized 10 pixels wider and 30 taller than its preferred size.
            if(System.getProperty("os.name").equals("Linux"))
                setSize((int)getPreferredSize().getWidth() + 10, (int)getPreferredSize().getHeight() + 30);
        }
        catch(Exception e){
            new GarverenGUIError(e.getMessage());
        }
    }
    
    public boolean pressedOK(){
	return pressedOK;
    }
}
