package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod.ISequenceClassificationMethod;
import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.GarverenGUIUtils;
import COM.garveren.UI.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Evaluates a classifier with more than two classes. The user picks the column holding the actual
 * class; its states are the classes, and for each state s the belief column "P(class=s)" (or
 * another "P(...=s)" column) holds the classifier's belief. The report of
 * MultistateClassifierPerformanceModel, with the confusion matrix and error rate, is shown, and the
 * classification of each case (or sequence) can be shown as a table. For sequence data the user
 * picks how a sequence is classified.
 */
public class MultistateClassifierPerformancePanel extends JPanel {

    private final DataSet dataSet;
    private final DataMatrix dataMatrix;
    private final JComboBox classColumn = new JComboBox();
    private final JTextArea report = new JTextArea();
    private final JButton showTable = new JButton("Show Result Table");
    private final SequenceClassificationMethod sequenceMethod = new SequenceClassificationMethod();
    private SequenceResolverConfigurationPanel resolverPanel;
    private MultistateClassifierPerformanceModel model;

    /**
     * @param dataMatrix the data window the panel was opened from; the result table is shown over
     * it. May be null.
     */
    public MultistateClassifierPerformancePanel(DataSet dataSet, DataMatrix dataMatrix) throws ExceptionGarveren {
        super(new BorderLayout());
        this.dataSet = dataSet;
        this.dataMatrix = dataMatrix;

        for (String name : MultistateClassifierPerformanceModel.getAllColNames(dataSet)) {
            if (!name.startsWith("P(") && !name.startsWith("[")) {
                classColumn.addItem(name);
            }
        }
        JButton calculate = new JButton("Calculate");
        calculate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                calculate();
            }
        });
        showTable.setEnabled(false);
        showTable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showResultTable();
            }
        });

        JPanel select = new JPanel(new FlowLayout(FlowLayout.LEFT));
        select.add(new JLabel("Actual class:"));
        select.add(classColumn);
        select.add(calculate);
        select.add(showTable);
        add(select, BorderLayout.NORTH);

        report.setEditable(false);
        report.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(report), BorderLayout.CENTER);

        if (SequenceDescription.sequenceIdIsSet(dataSet)) {
            resolverPanel = new SequenceResolverConfigurationPanel(sequenceMethod);
            resolverPanel.setCurrentConfiguration(sequenceMethod.getCurrent(), sequenceMethod.getAnyThreshold());
            add(resolverPanel, BorderLayout.EAST);
        }
    }

    /**
     * Finds, for each state, the belief column "P(class=state)", or else the first column
     * "P(...=state)".
     */
    private List<String> getBeliefColumns(String className, List<String> states) throws ExceptionGarveren {
        List<String> columns = MultistateClassifierPerformanceModel.getAllColNames(dataSet);
        List<String> result = new ArrayList<String>();
        for (String state : states) {
            String exact = "P(" + className + "=" + state + ")";
            String found = null;
            for (String column : columns) {
                if (column.equals(exact) || (found == null && column.startsWith("P(") && column.endsWith("=" + state + ")"))) {
                    found = column;
                }
            }
            if (found == null) {
                throw new MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException(
                        "No belief column " + exact + " for the class state " + state);
            }
            result.add(found);
        }
        return result;
    }

    private void calculate() {
        String className = (String) classColumn.getSelectedItem();
        if (className == null) {
            return;
        }
        try {
            List<String> states = MultistateClassifierPerformanceModel.getAllStates(className, dataSet);
            model = MultistateClassifierPerformanceModel.create(states, getBeliefColumns(className, states), dataSet, className);
            if (resolverPanel != null && resolverPanel.getSelectedResolver() != null) {
                ISequenceClassificationMethod resolver = resolverPanel.getSelectedResolver();
                if (resolver == sequenceMethod.resolverAnyCaseAboveThreshold) {
                    sequenceMethod.setAnyThreshold(resolverPanel.getSelectedThreshold());
                }
                sequenceMethod.setCurrent(resolver);
            }
            model.setSequenceMethod(sequenceMethod);
            model.calculate();
            report.setText(model.toString());
            report.setCaretPosition(0);
            showTable.setEnabled(true);
        } catch (MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException e) {
            model = null;
            showTable.setEnabled(false);
            report.setText("");
            JOptionPane.showMessageDialog(this, e.getMessage(), "Column Selection Error", JOptionPane.ERROR_MESSAGE);
        } catch (ExceptionGarveren e) {
            ErrorHandler.error(e);
        }
    }

    /**
     * Shows the actual and the assigned class of every case (or sequence) in a data window.
     */
    private void showResultTable() {
        try {
            DataSet result = model.getClassificationResultAsTable();
            DataMatrix matrix = new DataMatrix();
            matrix.showDefaultMenuItems = false;
            matrix.setDataSet(result);
            GarverenGUIUtils.showModalDialog(dataMatrix != null ? dataMatrix : this, matrix, "Classification Result");
            // The matrix lets go of the table before it is deleted.
            matrix.setDataSet(null);
            result.delete();
        } catch (ExceptionGarveren e) {
            ErrorHandler.error(e);
        }
    }
}
