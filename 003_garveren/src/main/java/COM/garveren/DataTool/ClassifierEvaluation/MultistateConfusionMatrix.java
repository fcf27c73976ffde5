/*
 * A Swing panel that shows a text confusion-matrix report in a scrolling text area filling the
 * panel's center. display replaces the text with a fixed heading followed by the model's toString
 * output, and clearMatrix replaces it with a prompt to pick columns. The constructor calls
 * clearMatrix, so the panel opens with that prompt.
 */
package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HGUI.GarverenGUIConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MultistateConfusionMatrix extends JPanel
{
    static final double STEPSIZE = 0.01;
    
    static final int CLASS = 0;
    static final int NOT_CLASS = 1;

    private final JTextArea report = new JTextArea();
    
    // GUI panel with text report display
    public MultistateConfusionMatrix(DataSet dataSet)
    {
        super(new BorderLayout());
        // Courier is monospaced, so the columns in the model's text matrix line up, while style
        // and size still follow the application's default font.
        report.setFont(new Font("Courier", GarverenGUIConstants.defaultFont.getStyle(), GarverenGUIConstants.defaultFont.getSize()));

        // add report - consumes available space        
        JScrollPane scrollingReport = new JScrollPane(report);
        scrollingReport.setPreferredSize(new Dimension(440,440));
        add(scrollingReport, BorderLayout.CENTER);
        
        // == SOUTH ===
        JPanel buttons = new JPanel(new GridLayout(1, 2));

        add(buttons, BorderLayout.SOUTH);
        
        // initialize the display
        clearMatrix();
    }
    
    public void display(MultistateClassifierPerformanceModel confusionMatrixModel)
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("Confusion Matrix\n");
        sb.append("----------------\n\n");
        
        sb.append(confusionMatrixModel.toString());
        
        sb.append("\n\n");
        
        // setText replaces the whole text, so each call discards the previous report instead of
        // appending to it.
        report.setText(sb.toString());
    }    

    public void clearMatrix()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("Please select the Class column and the columns with the state probabilities below");
        
        report.setText(sb.toString());   
    }
}
