package COM.garveren.HGUI;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for network properties. The compilation tab reads the HR_Compile_* attributes of
 * homeClass and shows them as controls.
 */
public class NetworkPropertiesPane extends JDialog {

    JPanel compilation;
    NetworkModel homeClass;
    boolean continuousNodes = false;
    //Compilation pane
    JPanel triangulationMethod, optimizationMethod;
    JRadioButton defaultTriangulation, customTriangulation;
    JRadioButton cliqueSize, cliqueWeight, fillInSize,
    fillInWeight,
    optimalTriangulation,
    loadTriangulation,
    bestGreedy;
    JCheckBox initialTriangulation;
    JLabel maxSeparatorsLabel;
    NumberFieldLong maxSeparators;
    NumberField triangParmA, triangParmB, triangParmC;
    JLabel triangLabelA = new JLabel("a="), triangLabelB = new JLabel("b="),
    triangLabelC = new JLabel("c="),
    triangFormulaLabel = new JLabel(GarverenGUIConstants.readImageIcon("/images/triangulateformula.png"));
    JCheckBox doCompress, saveToMemory, approximate;
    PastingTextField epsilon;
    JLabel epsilonLabel;
    PastingTextArea approximationInfo;
    JButton add;

    /**
     * Requires homeClass and compilation to be set first. Any exception is passed to
     * GarverenGUIError, and the pane stays only partly built.
     */
    public void drawCompilationPane() {
        try {

            Box b;

            defaultTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_default_triangulation"));
            customTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_custom_triangulation"));
            ButtonGroup tGroup = new ButtonGroup();
            TriangulationListener tListener = new TriangulationListener();
            defaultTriangulation.addActionListener(tListener);
            customTriangulation.addActionListener(tListener);
            String tmethod = homeClass.getAttribute("HR_Compile_TriangMethod");
            int compilationMethod = 0;
            // A missing or empty attribute means method 0 (default). A non-numeric value throws
            // here and ends the whole pane through the outer catch.
            if ((tmethod != null) && (tmethod.length() > 0)) {
                compilationMethod = Integer.parseInt(tmethod);
            }
            // Any nonzero code selects custom, even one that the switch below does not know.
            if (compilationMethod == 0) {
                defaultTriangulation.setSelected(true);
            } else {
                customTriangulation.setSelected(true);
            }
            tGroup.add(defaultTriangulation);
            tGroup.add(customTriangulation);

            cliqueSize = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_clique_size"));
            cliqueWeight = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_clique_weight"));
            fillInSize = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_fill_in_size"));
            fillInWeight = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_fill_in_weight"));
            loadTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_load_triangulation"));
            bestGreedy = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_best_greedy"));

            initialTriangulation = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_use_initial_triangulation"));
            optimalTriangulation = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimal_triangulation"));
            // This listener uses maxSeparatorsLabel, the parameter fields and other controls that
            // are only created further down. The first selection change must stay after those are
            // created (the switch below), or the listener reads unset fields.
            optimalTriangulation.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    initialTriangulation.setEnabled(
                            optimalTriangulation.isSelected());
                    maxSeparatorsLabel.setEnabled(
                            optimalTriangulation.isSelected());
                    maxSeparators.setEnabled(
                            optimalTriangulation.isSelected());
                    triangLabelA.setEnabled(
                            optimalTriangulation.isSelected());
                    triangLabelB.setEnabled(
                            optimalTriangulation.isSelected());
                    triangLabelC.setEnabled(
                            optimalTriangulation.isSelected());
                    triangParmA.setEnabled(
                            optimalTriangulation.isSelected());
                    triangParmB.setEnabled(
                            optimalTriangulation.isSelected());
                    triangParmC.setEnabled(
                            optimalTriangulation.isSelected());
                    triangFormulaLabel.setEnabled(
                            optimalTriangulation.isSelected());
                }
            });
            String maxSeps = homeClass.getAttribute("HR_Compile_MaxMinimalSeparators");
            // Falls back to 100000 when the attribute is absent or not a valid long.
            long maxSep = Long.parseLong("100000");
            if (maxSeps != null) {
                try {
                    maxSep = Long.parseLong(maxSeps);
                } catch (NumberFormatException e) {
                    maxSep = Long.parseLong("100000");
                }
            }

            String aParm = homeClass.getAttribute("HR_Compile_Optimal_Parameter_A");
            // A null attribute makes parseDouble throw. The catch keeps the default, so a=1.0,
            // b=0.1 and c=3.0 are used when nothing valid is stored.
            double a = Double.parseDouble("1.0");
            try {
                a = Double.parseDouble(aParm);
            } catch (Exception e) {
            }
            String bParm = homeClass.getAttribute("HR_Compile_Optimal_Parameter_B");
            double b2 = Double.parseDouble("0.1");
            try {
                b2 = Double.parseDouble(bParm);
            } catch (Exception e) {
            }
            String cParm = homeClass.getAttribute("HR_Compile_Optimal_Parameter_C");
            double c = Double.parseDouble("3.0");
            try {
                c = Double.parseDouble(cParm);
            } catch (Exception e) {
            }

            maxSeparators = new NumberFieldLong(new Long(maxSep));
            triangParmA = new NumberField(Double.valueOf(a));
            triangParmB = new NumberField(Double.valueOf(b2));
            triangParmC = new NumberField(Double.valueOf(c));

            JPanel triangParmPanel = new JPanel(new FlowLayout());
            JPanel triangCoeffPanel = new JPanel();

            maxSeparatorsLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_minimal_separators_limit"));

            // The method list can only be used while custom triangulation is chosen.
            cliqueSize.setEnabled(compilationMethod != 0);
            cliqueWeight.setEnabled(compilationMethod != 0);
            fillInSize.setEnabled(compilationMethod != 0);
            fillInWeight.setEnabled(compilationMethod != 0);
            loadTriangulation.setEnabled(compilationMethod != 0);
            bestGreedy.setEnabled(compilationMethod != 0);
            optimalTriangulation.setEnabled(compilationMethod != 0);

            // The button is still unselected here, so these all start disabled. Case 5/8 below
            // enables them again.
            initialTriangulation.setEnabled(optimalTriangulation.isSelected());
            maxSeparatorsLabel.setEnabled(optimalTriangulation.isSelected());

            triangLabelA.setEnabled(optimalTriangulation.isSelected());
            triangLabelB.setEnabled(optimalTriangulation.isSelected());
            triangLabelC.setEnabled(optimalTriangulation.isSelected());
            triangParmA.setEnabled(optimalTriangulation.isSelected());
            triangParmB.setEnabled(optimalTriangulation.isSelected());
            triangParmC.setEnabled(optimalTriangulation.isSelected());
            triangFormulaLabel.setEnabled(optimalTriangulation.isSelected());
            maxSeparators.setEnabled(optimalTriangulation.isSelected());

            // 5 and 8 both mean optimal triangulation; 8 also uses the initial triangulation
            switch (compilationMethod) {
                case 1:
                    cliqueSize.setSelected(true);
                    break;
                case 2:
                    cliqueWeight.setSelected(true);
                    break;
                case 3:
                    fillInSize.setSelected(true);
                    break;
                case 4:
                    fillInWeight.setSelected(true);
                    break;
                case 5:
                case 8:
                    optimalTriangulation.setSelected(true);
                    initialTriangulation.setEnabled(true);
                    initialTriangulation.setSelected(compilationMethod == 8);
                    maxSeparators.setEnabled(true);
                    maxSeparatorsLabel.setEnabled(true);

                    triangLabelA.setEnabled(true);
                    triangLabelB.setEnabled(true);
                    triangLabelC.setEnabled(true);
                    triangParmA.setEnabled(true);
                    triangParmB.setEnabled(true);
                    triangParmC.setEnabled(true);
                    triangFormulaLabel.setEnabled(true);
                    break;
                case 6:
                    loadTriangulation.setSelected(true);
                    break;
                case 7:
                    bestGreedy.setSelected(true);
                    break;
            }
            // Method 0 preselects clique size so the greyed list still shows a choice. An unknown
            // nonzero code leaves no method selected.
            if (compilationMethod == 0) {
                cliqueSize.setSelected(true);
            }

            // Buttons are grouped after their initial selection. At most one of them is selected
            // above, so the group deselects none.
            final ButtonGroup group = new ButtonGroup();
            group.add(cliqueSize);
            group.add(cliqueWeight);
            group.add(fillInSize);
            group.add(fillInWeight);
            group.add(optimalTriangulation);
            group.add(loadTriangulation);
            group.add(bestGreedy);

            triangulationMethod = new JPanel();

            makeBorder(triangulationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_triangulation_method"), compilationMethod != 0);

            // Ten components go into 6 rows, which gives 2 columns and 5 filled rows. Cells fill
            // row by row, so the add order pairs each method (left) with its options (right). For
            // example, optimal sits beside the separator limit, and best greedy beside the a/b/c
            // fields.
            triangulationMethod.setLayout(new GridLayout(6, 2));
            triangulationMethod.add(cliqueSize);
            triangulationMethod.add(cliqueWeight);
            triangulationMethod.add(fillInSize);
            triangulationMethod.add(fillInWeight);

            JPanel optionalFunctions = new JPanel(new GridLayout(2, 1));
            optionalFunctions.add(optimalTriangulation);
            optionalFunctions.add(initialTriangulation);
            triangulationMethod.add(optionalFunctions);

            JPanel labelFieldLimit = new JPanel(new BorderLayout());
            labelFieldLimit.add(maxSeparatorsLabel, BorderLayout.WEST);
            labelFieldLimit.add(maxSeparators);
            triangulationMethod.add(labelFieldLimit);

            triangParmPanel.add(triangFormulaLabel);
            triangCoeffPanel.setEnabled(optimalTriangulation.isSelected());
            triangCoeffPanel.setLayout(new BoxLayout(triangCoeffPanel,
                    BoxLayout.X_AXIS));
            triangCoeffPanel.add(triangLabelA);
            triangCoeffPanel.add(triangParmA);
            triangCoeffPanel.add(triangLabelB);
            triangCoeffPanel.add(triangParmB);
            triangCoeffPanel.add(triangLabelC);
            triangCoeffPanel.add(triangParmC);

            triangulationMethod.add(loadTriangulation);
            triangulationMethod.add(triangParmPanel);
            triangulationMethod.add(bestGreedy);
            triangulationMethod.add(triangCoeffPanel);

            // Alignment 0 keeps this column top-aligned next to the icon in the horizontal box.
            Box triangulation = new Box(BoxLayout.Y_AXIS) {
                public float getAlignmentY() {
                    return 0;
                }
            };

            defaultTriangulation.setAlignmentX(0);
            customTriangulation.setAlignmentX(0);
            triangulationMethod.setAlignmentX(0);
            triangulation.add(defaultTriangulation);
            triangulation.add(customTriangulation);
            triangulation.add(triangulationMethod);

            // Reports left alignment to the container this box is added to.
            b = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {
                    return 0;
                }
            };
            JLabel iconLabel = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.TRIANGULATION.getValue()));
            iconLabel.setAlignmentY(0);
            b.add(iconLabel);
            b.add(Box.createRigidArea(new Dimension(10, 10)));
            b.add(triangulation);



            OptimizationListener listener = new OptimizationListener();
            optimizationMethod = new JPanel();
            doCompress = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_compress"));
            doCompress.addActionListener(listener);
            // The attribute must be present. equals on null throws, and the outer catch then skips
            // the rest of the pane.
            boolean canCompress = homeClass.getAttribute("HR_Compile_Compress").equals("1");

            if (canCompress) {
                doCompress.setSelected(true);
            } else {
                doCompress.setSelected(false);
            }
            // Networks with temporal clones cannot be compressed. Clearing canCompress also
            // disables approximation and greys the optimization border below.
            if (GarverenGUIUtils.hasTemporalClones(homeClass)) {
                canCompress = false;
                doCompress.setSelected(false);
                doCompress.setEnabled(false);
            }
            saveToMemory = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_saveToMemory"));
            // Save to memory is unavailable for decision networks and is never preselected for
            // them.
            saveToMemory.setEnabled(!NetworkInformation.isDecision(homeClass));
            saveToMemory.setSelected(!(NetworkInformation.isDecision(homeClass)) && homeClass.getAttribute("HR_Compile_SaveToMemory").equals("1"));
            saveToMemory.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                }
            });
            approximate = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_approximate"));
            approximate.setSelected(homeClass.getAttribute("HR_Compile_Approximate").equals("1"));
            epsilon = new PastingTextField(8);
            epsilon.setText(homeClass.getAttribute("HR_Compile_ApproxEpsilon"));
            epsilonLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_approximate_epsilon"), SwingConstants.RIGHT);
            // Approximation needs compression, no continuous nodes and a non-decision network.
            // canCompress reflects the stored attribute or the clone check, not later clicks on
            // doCompress.
            approximate.setEnabled(canCompress && !continuousNodes && !NetworkInformation.isDecision(homeClass));
            approximate.addActionListener(new ActionListener() {

                // This only follows the approximate checkbox. It does not recheck compression,
                // continuous nodes or decision status.
                public void actionPerformed(ActionEvent ae) {
                    JCheckBox src = (JCheckBox) ae.getSource();
                    epsilon.setEnabled(src.isSelected());
                    epsilonLabel.setEnabled(src.isSelected());
                }
            });

            // Same conditions as approximate plus its stored selection, so epsilon starts enabled
            // only when approximation is both possible and on.
            epsilon.setEnabled(canCompress && approximate.isSelected() && !continuousNodes && !NetworkInformation.isDecision(homeClass));
            epsilonLabel.setEnabled(canCompress && approximate.isSelected() && !continuousNodes && !NetworkInformation.isDecision(homeClass));

            Box bEps = new Box(BoxLayout.X_AXIS);
            bEps.add(epsilonLabel);
            bEps.add(epsilon);


            makeBorder(optimizationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_optimization_method"), canCompress);

            JPanel compressPanel = new JPanel(new BorderLayout());

            compressPanel.setLayout(new GridLayout(1, 2));
            compressPanel.add(doCompress);
            JLabel compressDescription = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_compress_description"));
            compressDescription.setEnabled(false);
            compressPanel.add(compressDescription);

            JPanel approximationPanel = new JPanel(new BorderLayout());

            approximationPanel.setLayout(new GridLayout(1, 2));
            approximationPanel.add(approximate);
            approximationPanel.add(bEps);
            approximationInfo = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_approximation_description2"));
            // Borrows a text field's font so the read-only description matches the other input
            // text.
            approximationInfo.setFont((new PastingTextField().getFont()));
            approximationInfo.setEditable(false);
            // Same background as the panel, so the text area reads as a label rather than an
            // input.
            approximationInfo.setBackground(approximationPanel.getBackground());
            // The description is active only when compression is possible and the network has
            // continuous nodes.
            approximationInfo.setEnabled(canCompress && continuousNodes);
            approximationInfo.setLineWrap(true);
            approximationInfo.setWrapStyleWord(true);
            optimizationMethod.setLayout(new BorderLayout());
            optimizationMethod.add(approximationPanel, BorderLayout.NORTH);
            optimizationMethod.add(approximationInfo, BorderLayout.CENTER);

            Box optimization = new Box(BoxLayout.Y_AXIS) {
                public float getAlignmentY() {
                    return 0;
                }
            };

            compressPanel.setAlignmentX(0);
            optimizationMethod.setAlignmentX(0);
            optimization.add(saveToMemory);
            optimization.add(compressPanel);
            optimization.add(optimizationMethod);



            Box bOpt = new Box(BoxLayout.X_AXIS) {
                public float getAlignmentX() {
                    return 0;
                }
            };
            iconLabel = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.OPTIMIZATION.getValue()));
            iconLabel.setAlignmentY(0);
            bOpt.add(iconLabel);
            bOpt.add(Box.createRigidArea(new Dimension(10, 10)));

            bOpt.add(optimization);

            final JButton defaults = new JButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_set_triangulation_defaults"));
            defaults.setAlignmentX(0);
            // compilation is filled with BorderLayout constraints. Triangulation goes north, and
            // optimization takes the centre because it is added without a constraint.
            compilation.add(b, BorderLayout.NORTH);
            compilation.add(bOpt);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }
}
