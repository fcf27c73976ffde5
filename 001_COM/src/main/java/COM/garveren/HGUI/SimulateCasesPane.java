/*
 * Collects the settings for generating simulated cases from a Domain and runs the simulation when
 * Simulate is pressed. The settings are a case count, a missing-value percentage, an optional rule
 * size, the missingness mode (MCAR or MAR) and the file format. SimulateListener picks an output
 * file: a save dialog when the checkbox is ticked, otherwise SampleData.dat in the temporary
 * directory. It then calls GarverenGUIUtils.simulateMAR or simulateMCAR, stores the file in
 * DataMatrix.recentDataFile and disposes the window. For the temporary file it then loads the data
 * into a new data matrix frame and deletes the file. Each NumberField caps its value and turns the
 * Simulate button on or off as the fields fill or empty.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SimulateCasesPane extends JPanel {
    JButton simulate, cancel;
    JRadioButton mar, mcar, oldDataFormat;
    JCheckBox saveDataFrameCheckbox;
    JLabel numberOfCases, missingValues, numberVariables;
    NumberField numCases, percentMissing, numVariables;
    Domain domain;
    GarverenGUIFrame guiFrame;
    
    /**
     * Upper bound for the case-count field. It still fits in an int, which matters because
     * getNumber's long is cast to int before simulating.
     */
    public static final int MAX_CASES_TO_GENERATE = 100000000;

    public SimulateCasesPane(final Domain domain, GarverenGUIFrame guiFrame) {


        final SimulateCasesPane pane = this;
        final ButtonGroup bg = new ButtonGroup();
        this.guiFrame = guiFrame;

        this.domain = domain;

        JPanel panel = new JPanel(new BorderLayout());


        JPanel leftPanel = new JPanel(new GridLayout(3, 1));
        JPanel rightPanel = new JPanel(new GridLayout(3, 1));

        numberOfCases = new JLabel(GarverenGUIConstants.get("SIMULATECASES_Number_of_cases"));
        // Starts at 10000; NumberField rejects anything typed above MAX_CASES_TO_GENERATE.
        numCases = new NumberField(MAX_CASES_TO_GENERATE);
        numCases.setText("10000");
        leftPanel.add(numberOfCases);
        rightPanel.add(numCases);

        missingValues = new JLabel(GarverenGUIConstants.get("SIMULATECASES_Percent_missing"));
        // The missing-value percentage is capped at 100 and defaults to 5.
        percentMissing = new NumberField(100);
        percentMissing.setText("5");
        leftPanel.add(missingValues);
        rightPanel.add(percentMissing);

        boolean enableMAR = true;
        try {
            NodeList nodes = this.domain.getNodes();
            numberVariables = new JLabel(GarverenGUIConstants.get("SIMULATECASES_Rule_size"));
            numberVariables.setEnabled(false);
            // The rule size may go up to one less than the node count and defaults to a tenth of
            // it. For example, 25 nodes allow at most 24 and start at 2. The field stays disabled
            // until MAR is chosen, because only simulateMAR takes it.
            numVariables = new NumberField(nodes.size() - 1);
            numVariables.setEnabled(false);
            int ruleSize = nodes.size() / 10;
            numVariables.setText("" + ruleSize);
            leftPanel.add(numberVariables);
            rightPanel.add(numVariables);

            // MAR simulation is only offered for networks without continuous nodes
            for (Object n : nodes) {
                if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                    enableMAR = false;
                    break;
                }
            }

        } catch (Exception e) {
            // If reading the nodes throws, the rule-size label and field are never created and
            // enableMAR stays true. NumberField's key listener allows for a null numVariables.
            new GarverenGUIError(e);
        }

        mar = new JRadioButton(GarverenGUIConstants.get("SIMULATECASES_MAR"));
        // Choosing MAR enables the rule-size row, since its value is read only on the MAR path.
        mar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                numberVariables.setEnabled(true);
                numVariables.setEnabled(true);
            }
        });
        // Disabled as soon as the loop above finds a ContinuousChanceNode.
        mar.setEnabled(enableMAR);

        mcar = new JRadioButton(GarverenGUIConstants.get("SIMULATECASES_MCAR"));
        // MCAR is the default, which matches the rule-size field starting disabled.
        mcar.setSelected(true);
        mcar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                numberVariables.setEnabled(false);
                numVariables.setEnabled(false);
            }
        });
        // In one ButtonGroup, so MAR and MCAR exclude each other.
        bg.add(mcar);
        bg.add(mar);

        TitledPanel radioTP = new TitledPanel(GarverenGUIConstants.get("SIMULATECASES_Rule_size"));
        radioTP.setLayout(new GridLayout(2, 1));
        radioTP.add(mar);
        radioTP.add(mcar);

        // Only this button's state is read at simulate time and passed as the last argument to the
        // simulate call. newDataFormat stays local because it just forms the other half of the
        // group.
        oldDataFormat = new JRadioButton(GarverenGUIConstants.get("SIMULATECASES_Old_format"));
        oldDataFormat.setSelected(false);
        JRadioButton newDataFormat = new JRadioButton(GarverenGUIConstants.get("SIMULATECASES_New_format"));
        newDataFormat.setSelected(true);
        ButtonGroup bg2 = new ButtonGroup();
        bg2.add(oldDataFormat);
        bg2.add(newDataFormat);

        TitledPanel fileFormat = new TitledPanel(GarverenGUIConstants.get("SIMULATECASES_File_format"));
        fileFormat.setLayout(new BoxLayout(fileFormat, BoxLayout.Y_AXIS));
        fileFormat.add(newDataFormat);
        fileFormat.add(oldDataFormat);

        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new GridLayout(2, 1));
        radioPanel.add(radioTP);
        radioPanel.add(fileFormat);

        panel.add(leftPanel);
        panel.add(rightPanel, BorderLayout.EAST);
        panel.add(radioPanel, BorderLayout.SOUTH);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        simulate = new JButton(GarverenGUIConstants.get("SIMULATECASES_Simulate"));
        simulate.addActionListener(new SimulateListener());
        cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Prints the hosting window's class to standard output, then disposes that window.
                System.out.println(SwingUtilities.getWindowAncestor((JPanel) pane).getClass());
                SwingUtilities.getWindowAncestor((JPanel) pane).dispose();
            }
        });

        buttonPanel.add(simulate);
        buttonPanel.add(cancel);

        this.setLayout(new BorderLayout(5, 5));
        this.add(buttonPanel, BorderLayout.SOUTH);
        this.add(panel, BorderLayout.NORTH);

        saveDataFrameCheckbox = new JCheckBox(GarverenGUIConstants.get("SIMULATECASES_Save_File_Checkbox"));
        this.add(saveDataFrameCheckbox, BorderLayout.CENTER);

        // On Linux the pane is padded 10 pixels wide and 30 high beyond its preferred size.
        String os = System.getProperty("os.name");
        if (os.equals("Linux")) {
            setSize(((int) this.getPreferredSize().getWidth()) + 10, ((int) this.getPreferredSize().getHeight()) + 30);
        }

        SwingUtilities.getRootPane(SwingUtilities.getWindowAncestor(pane));

    }

    /**
     * Text field that keeps a last accepted value and enforces maxValue on each key release. With
     * max 100, typing 5, 5, 5 accepts 5 and 55. It then sees 555, which is over the cap, and puts
     * "55" back. Non-numeric text is also replaced by the last accepted value.
     */
    public class NumberField extends PastingTextField {
        long maxValue;
        /**
         * Starts at 0, so bad input before any accepted value turns the text into "0".
         */
        long oldValue;

        public NumberField(long max) {
            super(10);
            maxValue = max;
            setHorizontalAlignment(JTextField.RIGHT);
            this.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    try {
                        // An emptied field disables Simulate and leaves oldValue unchanged.
                        if (getText().length() == 0) {
                            simulate.setEnabled(false);
                            return;
                        }

                        // Simulate is enabled only when every present field has text. The null
                        // check covers the case where the rule-size field was never built.
                        simulate.setEnabled(numCases.getText().length() > 0 && percentMissing.getText().length() > 0
                                && (numVariables == null || numVariables.getText().length() > 0));
                        // Long.parseLong accepts a leading minus, so negative values pass the max
                        // check.
                        long current = Long.parseLong(NumberField.this.getText());
                        if (current > maxValue) {
                            NumberField.this.setText("" + oldValue);
                        } else {
                            oldValue = current;
                        }
                    } catch (NumberFormatException ex) {
                        NumberField.this.setText("" + oldValue);
                    }
                }
            });
        }

        /**
         * Parses the current text. Long.parseLong throws NumberFormatException on empty or
         * non-numeric text; the key listener normally prevents this by disabling Simulate when a
         * field is empty.
         */
        public long getNumber() {
            return Long.parseLong(getText());
        }
    }

    private class SimulateListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The loader receives DataMatrix.recentDataFile, which is updated after each
            // successful simulation below.
            GarverenFileLoader dialog = new GarverenFileLoader(GarverenFileLoader.DATA_FILE, DataMatrix.recentDataFile, GarverenFileLoader.SAVE_CASES);
            File outputFile;
            int accepted;
            // When the checkbox is ticked, the user chooses the file. Otherwise a fixed temporary
            // file is used and no dialog is shown.
            if (saveDataFrameCheckbox.isSelected()) {
                accepted = dialog.showSaveDialog(new JFrame());
                outputFile = dialog.getSelectedFile();
            } else {
                accepted = 1;
                outputFile = new File(System.getProperty("java.io.tmpdir"), "SampleData.dat");
            }
            // Continues if the dialog returned 0 or the temporary file is in use. Cancelling the
            // save dialog skips everything, including the load block below.
            if (accepted == 0 || !saveDataFrameCheckbox.isSelected()) {
                // Adds ".dat" when the name has no dot: "cases" becomes "cases.dat", while
                // "cases.csv" is kept. The idx > 10000 test applies only to names with a dot
                // beyond position 10000.
                int idx = outputFile.getName().indexOf(".");
                if (idx < 0 || idx > 10000) {
                    outputFile = new File(outputFile.getParent(), outputFile.getName() + ".dat");
                }
                if (mar.isSelected()) {
                    // The long values are narrowed to int. The caps of 100000000 cases and 100
                    // percent keep the first two within range; the rule size is bounded by the
                    // node count.
                    GarverenGUIUtils.simulateMAR(domain, outputFile, (int) numCases.getNumber(), (int) percentMissing.getNumber(), (int) numVariables.getNumber(), oldDataFormat.isSelected());
                } else {
                    GarverenGUIUtils.simulateMCAR(domain, outputFile, (int) numCases.getNumber(), (int) percentMissing.getNumber(), oldDataFormat.isSelected());
                }

                // Passed to GarverenFileLoader on the next run.
                DataMatrix.recentDataFile = outputFile;
                // The window is disposed before the temporary file is loaded below, so the new
                // data frame opens after this dialog closes.
                SwingUtilities.getWindowAncestor(SimulateCasesPane.this).dispose();
            }
            // Reads the temporary file as comma-separated data, then deletes it. If loading throws
            // ExceptionGarveren, no frame is added, the error is reported and the file is deleted.
            if (!saveDataFrameCheckbox.isSelected()) {
                try {
                    guiFrame.createAndAddDataMatrixFrame(DataSetLoader.acquireFromFile(outputFile.getPath(), ','), outputFile.getName(), false, false);
                } catch (ExceptionGarveren h) {
                    new GarverenGUIError(h);
                }
                outputFile.delete();
            }
        }
    }
}
