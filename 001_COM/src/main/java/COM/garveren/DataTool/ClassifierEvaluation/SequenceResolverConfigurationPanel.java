/*
 * A Swing panel for choosing one sequence classification method and, for methods that use one, a
 * threshold. setup builds one row per method, pairing a radio button in a shared group with a
 * spinner or an empty panel, and adds an explanation area below. The lists buttons and
 * confConponents follow the index order of allResolvers. Clicking a button records the chosen
 * method and its threshold and shows its getExplanation text, and spinner changes update the
 * threshold. getSelectedResolver and getSelectedThreshold return null and 0.0 until a button has
 * been clicked.
 */
package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod.ISequenceClassificationMethod;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SequenceResolverConfigurationPanel extends JPanel{

    List<ISequenceClassificationMethod> allResolvers;
    private ISequenceClassificationMethod selectedResolver;
    private double selectedThreshold;

    public ISequenceClassificationMethod getSelectedResolver() {
        return selectedResolver;
    }

    public double getSelectedThreshold() {
        return selectedThreshold;
    }

    /**
     * Places a and b side by side, each centred vertically between glue, inside an etched border;
     * the final preferred size is d.
     */
    public JPanel horisontalPane(Component a, Component b, Dimension d) {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.setPreferredSize(new Dimension(400, 80));
        Box col0 = Box.createVerticalBox();
        col0.add(Box.createGlue());
        col0.add(a);
        col0.add(Box.createGlue());

        Box col1 = Box.createVerticalBox();
        col1.add(Box.createGlue());
        col1.add(b);
        col1.add(Box.createGlue());

        p.add(col0);
        p.add(col1);
        p.setBorder(new EtchedBorder());
        p.setPreferredSize(d);
        return p;
    }

    /**
     * Offers the three resolvers in this order, which fixes the indices used by
     * setCurrentConfiguration(int, double).
     */
    public SequenceResolverConfigurationPanel(SequenceClassificationMethod seqClass){
         this(seqClass.resolverAnyCaseAboveThreshold, seqClass.resolverLastCaseHasTheValue, seqClass.resolverMaximumBelief);
    }

    public SequenceResolverConfigurationPanel(ISequenceClassificationMethod ... methods){
        List<ISequenceClassificationMethod> resolvers = new ArrayList<ISequenceClassificationMethod>();
        for (ISequenceClassificationMethod m : methods) resolvers.add(m);
        setup(resolvers);
    }

    public SequenceResolverConfigurationPanel(List<ISequenceClassificationMethod> resolvers){
        setup(resolvers);
    }

    private List<JComponent> confConponents;
    /**
     * index follows the order given to the constructor. doClick runs the button's action listener,
     * which selects the resolver and enables its spinner, before the value is set; setValue can
     * also fire the spinner's change listener.
     */
    public void setCurrentConfiguration(int index, double parameter){
        buttons.get(index).doClick();
        if(confConponents.get(index) instanceof JSpinner){
            ((JSpinner)confConponents.get(index)).setValue(parameter);
            selectedThreshold = parameter;
        }
    }

    public void setCurrentConfiguration(ISequenceClassificationMethod setTo, double parameter){
        int resolverNumber = 0;
        for(ISequenceClassificationMethod m : allResolvers){
            // Matches by identity, so a resolver not in the list leaves the selection unchanged.
            if(m == setTo){
                buttons.get(resolverNumber).doClick();
                if(confConponents.get(resolverNumber) instanceof JSpinner){
                    ((JSpinner)confConponents.get(resolverNumber)).setValue(parameter);
                    selectedThreshold = parameter;
                }
            }
            resolverNumber++;
        }
    }

    private java.util.List<JRadioButton> buttons;
    private JTextArea explanation;
        private void setup(List<ISequenceClassificationMethod> allResolvers) {
        this.allResolvers = allResolvers;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        ButtonGroup group = new ButtonGroup();
        buttons = new ArrayList<JRadioButton>();
        confConponents = new ArrayList<JComponent>();
        for (final ISequenceClassificationMethod resolver : this.allResolvers) {
            final JRadioButton b = new JRadioButton(resolver.toString());
            group.add(b);
            buttons.add(b);
            // Each method that uses a threshold gets its own spinner running from 0 to 1 in steps
            // of 0.01, starting at 0.65.
            final SpinnerNumberModel model = new SpinnerNumberModel(new Double(.65), new Double(0.0), new Double(1.0), new Double(0.01));
            final JSpinner confThreshold = new JSpinner(model);
            final JComponent confComponent = resolver.usesThreshold() ? confThreshold : new JPanel();
            if(resolver.usesThreshold()){
                confThreshold.setPreferredSize(new Dimension(80, 25));
                confThreshold.setMaximumSize(new Dimension(80, 15));
                confThreshold.addChangeListener(new ChangeListener() {

                    public void stateChanged(ChangeEvent e) {
                         selectedThreshold = (Double) confThreshold.getValue();
                    }
                });
            }
            confConponents.add(confComponent);
            add(horisontalPane(b, confComponent, new Dimension(400,50)));
            b.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Disabling every component and then re-enabling only the selected method's
                    // spinner leaves at most one spinner enabled.
                    for(JComponent c : confConponents){
                        c.setEnabled(false);
                    }
                    final boolean selected = b.isSelected();
                    if (resolver.usesThreshold()) {
                        confComponent.setEnabled(selected);
                    }
                    if(selected){
                        explanation.setText(resolver.getExplanation());
                        selectedResolver = resolver;
                        // Methods without a threshold report 0.0.
                        selectedThreshold = resolver.usesThreshold() ? (Double) confThreshold.getValue() : 0.0;
                    }
                }
            });
        }
        // Created after the loop; the listeners read it only on a click, which happens after setup
        // has finished.
        explanation = new JTextArea();
        explanation.setMinimumSize(new Dimension(395, 150));
        explanation.setPreferredSize(new Dimension(400, 150));
        explanation.setLineWrap(true);
        explanation.setWrapStyleWord(true);
        JScrollPane jsp = new JScrollPane(explanation);
        jsp.setPreferredSize(new Dimension(150, 80));
        explanation.setEnabled(true);
        jsp.setBorder(new TitledBorder(null, "Explanation", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        add(jsp);
        add(new JPanel());
    }

    public static void main(String[] args) {
        // Builds the window on the Swing event dispatch thread.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                createAndShowGUI();
            }
        });
    }

    private static void createAndShowGUI() {
        final SequenceClassificationMethod seqClass = new SequenceClassificationMethod();
        JFrame frame = new JFrame("Configure Sequence Classification");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(new SequenceResolverConfigurationPanel(seqClass));
        frame.pack();
        frame.setVisible(true);
    }
}
