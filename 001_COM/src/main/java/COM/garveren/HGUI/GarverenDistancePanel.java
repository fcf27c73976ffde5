/*
 * Lets the user pick two open network frames and a distance measure, and shows the distance
 * between them in a text area below the selectors. The constructor fills both model selectors from
 * GarverenGUIFrame.getNetworkFrames(), preselects the given frame as M1, and registers item
 * listeners so that any selection change calls doReport. doReport either measures the two network
 * models directly or measures the belief-bar domains of frames in run mode, writing the value or
 * the exception message. When no frames exist, the panel shows only a label and the selector
 * fields stay null.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HGUI.Distance.Distance;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;

public class GarverenDistancePanel extends JPanel {
    /**
     * Null when the panel was built with no open frames; doReport and settingsMessage are reached
     * only from the branch that creates these selectors.
     */
    JComboBox<GarverenNetworkFrame> select_model1;
    JComboBox<GarverenNetworkFrame> select_model2;
    JComboBox<Distance> select_distance;
    /**
     * Replaced inside the constructor's frames branch; that second instance is the one wrapped in
     * the scroll pane and written by doReport.
     */
    JTextArea reportArea = new JTextArea();
    final static String selectM1 = GarverenGUIConstants.get("Distance_Analysis_Pick_Model_M1");
    final static String selectM2 = GarverenGUIConstants.get("Distance_Analysis_Pick_Model_M2");
    final static String selectMeasure = GarverenGUIConstants.get("Distance_Analysis_Pick_Measure");

    public GarverenDistancePanel(GarverenNetworkFrame frame, List<Distance> measures) {
        super();
        this.setLayout(new BorderLayout());

        GarverenGUIFrame.getInstance();
        // With zero frames the else branch only adds a label, so no listeners are registered and
        // doReport is never called.
        if (GarverenGUIFrame.getNetworkFrames().size() > 0) // The model frames are ready
        {
            JPanel main = new JPanel(new GridLayout(0, 2));

            select_model1 = new JComboBox<GarverenNetworkFrame>();
            ModelNameRenderer r1 = new ModelNameRenderer(select_model1);
            select_model1.setRenderer(r1);
           
            select_model2 = new JComboBox<GarverenNetworkFrame>();
            ModelNameRenderer r2 = new ModelNameRenderer(select_model2);
            select_model2.setRenderer(r2);

            List<GarverenNetworkFrame> nets = GarverenGUIFrame.getNetworkFrames();

            // Add the network frames to both selectors
            for (GarverenNetworkFrame hnf : nets) {
                select_model1.addItem(hnf);
                select_model2.addItem(hnf);
            }

            // if more than one active project
            select_model1.setEnabled(select_model1.getItemCount() > 1);
            select_model2.setEnabled(select_model2.getItemCount() > 1);

            // Selects the actual model in model 1. Actual model not necessary
            // in model 2 place.
            int idx = nets.indexOf(frame);
            if(idx >= 0){
                select_model1.setSelectedIndex(idx);
            }

            select_distance = new JComboBox<Distance>();
            for (Distance dist : measures) {
                select_distance.addItem(dist);
            }
            // With no measures the selected item is null, and doReport writes the
            // unable-to-calculate message instead of a value.
            select_distance.setEnabled(select_distance.getItemCount() > 1);
            
            reportArea = new JTextArea();
            // Only the family changes to Courier; style and size follow
            // GarverenGUIConstants.defaultFont.
            reportArea.setFont(new Font("Courier",GarverenGUIConstants.defaultFont.getStyle(),GarverenGUIConstants.defaultFont.getSize()));
            JScrollPane jsp = new JScrollPane(reportArea);
            jsp.setPreferredSize(new Dimension(400, 100));

            main.add(new JLabel(selectM1));
            main.add(select_model1);
            main.add(new JLabel(selectM2));
            main.add(select_model2);
            main.add(new JLabel(selectMeasure));
            main.add(select_distance);

            main.setPreferredSize(new Dimension(300, 120));

            add(main, BorderLayout.CENTER);
            add(jsp, BorderLayout.SOUTH);

            // Listeners are added after the initial setSelectedIndex, so preselection triggers no
            // report. A combo change fires both a deselect and a select event, so doReport can run
            // twice; the second call simply overwrites the text.
            select_model1.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    doReport();
                }
            });

            select_model2.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    doReport();
                }
            });

            select_distance.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    doReport();
                }
            });

            // Initial calculate value
            doReport();
        } else {
            // No active models
            String report = GarverenGUIConstants.get("ANALYSIS_DISTANCE_ANALYSIS_Open_Models_To_Compare");
            add(new JLabel(report));
        }

    }

    /**
     * Builds the report from the current selections and writes it to reportArea. Three cases count
     * as broken: a missing model selection, a model that is not alive, or no measure; each ends
     * with the same broken-model text.
     */
    private void doReport() {
        boolean broken = false;
        if (select_model1.getSelectedItem() != null && select_model2.getSelectedItem() != null) {
            GarverenNetworkFrame hnf1 = (GarverenNetworkFrame) select_model1.getSelectedItem();
            GarverenNetworkFrame hnf2 = (GarverenNetworkFrame) select_model2.getSelectedItem();

            ClassInfo options_model1 = ((GarverenNetworkFrame) select_model1.getSelectedItem()).getClassInfo();
            ClassInfo options_model2 = ((GarverenNetworkFrame) select_model2.getSelectedItem()).getClassInfo();

            NetworkModel model1 = options_model1.getNetworkModel();
            NetworkModel model2 = options_model2.getNetworkModel();
            
            // The number of printed decimals comes from the preferences of M1's network panel,
            // even when M2 belongs to a different frame.
            int precision = GarverenGUIFrame.getNetworkPanel(model1).guiFrame.preferences.precision;
            
            // Domains stay null for frames not in run mode; the runtime branch below passes them
            // on as they are.
            Domain d1 = null;
            Domain d2 = null;
            if (hnf1.runMode)
                d1 = hnf1.getBeliefBarPanel().getDomain();
            if (hnf2.runMode)
                d2 = hnf2.getBeliefBarPanel().getDomain();
            
            if (model1.isAlive() && model2.isAlive()) {
                // Retrieve selected measure
                Distance measure = (Distance) select_distance.getSelectedItem();
                if (measure != null) {
                    StringBuffer report = new StringBuffer();
                    report.append(settingsMessage());
                    report.append("\n");
                    report.append("D(M1, M2) = ");
                    
                    try {
                        // A measure that supports uncompiled models is given the NetworkModel
                        // objects. Otherwise it is assumed to work at runtime, and it gets the two
                        // domains.
                        if(measure.supportsUncompiled()){
                            report.append(GarverenGUIUtils.printDouble(measure.measure(model1, model2), precision));
                        }else{
                            assert measure.supportsRuntime();
                            report.append(GarverenGUIUtils.printDouble(measure.measure(d1, d2), precision));
                        }
                    } catch (ExceptionGarveren e) {
                        report.append(e.getMessage());
                    }
                    this.reportArea.setText(report.toString());
                    
                } else {
                    broken = true;
                    // "Unable to calculate distance:"
                }
            } else {
                broken = true;
                // "Unable to calculate distance:"
            }
        } else {
            // "Unable to calculate distance:"
            broken = true;
        }

        // Broken cases replace any earlier report, so an old value never stays on screen next to
        // new selections.
        if (broken) {
            reportArea.setText(brokenModelMessage());
        }
    }

    /**
     * The localized unable-to-calculate text is followed directly by the settings lines, without a
     * separator.
     */
    private String brokenModelMessage() {
        StringBuffer measureModelError = new StringBuffer();
        measureModelError.append(GarverenGUIConstants.get("ANALYSIS_DISTANCE_ANALYSIS_Unable_To_Calculate_Distance"));
        measureModelError.append(settingsMessage());
        return measureModelError.toString();
    }

    /**
     * Produces three lines, for example "D = <measure>", "M1 = <qualified name>" and "M2 =
     * <qualified name>". String concatenation prints "null" for D when no measure is selected.
     */
    private String settingsMessage() {
        StringBuffer report = new StringBuffer();
        report.append("D = " + (Distance) select_distance.getSelectedItem());
        report.append("\n");
        report.append("M1 = ");
        report.append(((GarverenNetworkFrame) select_model1.getSelectedItem()).getQualifiedName());
        report.append("\n");
        report.append("M2 = ");
        report.append(((GarverenNetworkFrame) select_model2.getSelectedItem()).getQualifiedName());
        return report.toString();
    }

    /** Renderer for network models. Renders the qualified model names
     * in the list's selection or normal colors */
    private class ModelNameRenderer implements ListCellRenderer<GarverenNetworkFrame> {

        JComboBox<GarverenNetworkFrame> combobox;

        ModelNameRenderer(JComboBox<GarverenNetworkFrame> combobox_) {
            combobox = combobox_;
            combobox.getRenderer();
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends GarverenNetworkFrame> list, GarverenNetworkFrame value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel l = new JLabel(value.getQualifiedName());
            l.setOpaque(true);
            if (isSelected) {
                l.setForeground(list.getSelectionForeground());
                l.setBackground(list.getSelectionBackground());
            } else {
                l.setForeground(list.getForeground());
                l.setBackground(list.getBackground());
            }
            return l;
        }
    }

}
