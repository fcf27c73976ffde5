/*
 * Shows ROC and confusion-matrix views in tabs above a row of selectors, and passes selector
 * changes to a BinaryClassifierPerformanceModel. Every combo box holds a placeholder at index 0,
 * so the selected index minus one gives a column or class position, and -1 means none. A single
 * listener on all three boxes compares each selection with the one it last passed on and calls the
 * matching SelectListener method. The constructor's listener updates the model and then redraws or
 * clears both views depending on canEvaluate.
 */
package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.ClassifierEvaluation.DataUtil.ClassVariant;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.Platform;
import COM.garveren.UI.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class BinaryClassifierPerformancePanel extends JPanel {

	/**
	 * The model is shared with SelectPanel, whose check box can swap the model's classification
	 * method.
	 */
	final BinaryClassifierPerformanceModel model;

	public BinaryClassifierPerformancePanel(DataSet dataset, final ROC roc, final ConfusionMatrix confusion) throws ExceptionGarveren {
		super(new BorderLayout());

		JTabbedPane jtp = new JTabbedPane();
		jtp.add("ROC Curve", roc);
		jtp.add("Confusion Matrix", confusion);
		add(jtp, BorderLayout.CENTER);
		model = new BinaryClassifierPerformanceModel(dataset);
		SelectListener selectListener = new SelectListener() {
			@Override
			public void actualClassChanged(int actualClassIndex) {
				try {
					// Acts only on a real change; the beliefs are reset first, so the views are
					// cleared until a belief column is chosen again.
					if(actualClassIndex != model.getActualClassColumn()){
						model.setActualClassColumn(actualClassIndex);
						model.resetTargetBeliefColumn();
						model.updateValidCases();
						updateROC();
						updateConfusion();
					}
				} catch (ExceptionGarveren e) {
					ErrorHandler.error(e);
				}
			}

			@Override
			public void targetClassChanged(ClassVariant classVariant) {
				try {
					if(model.getTargetClass() != classVariant) {
						model.setTargetClass(classVariant);
						model.resetTargetBeliefColumn();
						// Valid cases are rebuilt only when there is both a class and an actual
						// column; otherwise the reset leaves validCase null and the views are
						// cleared.
						if(classVariant != null){
							if(model.getActualClassColumn() >= 0) {
								model.updateValidCases();
							}
						}
						updateROC();
						updateConfusion();
					}
				} catch (ExceptionGarveren e) {
					ErrorHandler.error(e);
				}
			}

			@Override
			public void targetBeliefChanged(int targetBeliefColumn) {
				// Cleared before loading so that invalidBeliefs reflects only the outcome of this
				// selection.
				model.setInvalidBeliefs(false);
				try {
					// An unchanged column returns false, and then the views are not redrawn.
					if(model.setTargetBeliefColumn(targetBeliefColumn)) {
						updateROC();
						updateConfusion();
					}
				} catch (ExceptionGarveren e) {
					ErrorHandler.error(e);
				} catch (BinaryClassifierPerformanceModel.BinaryClassificationUserError e2) {
					JOptionPane.showMessageDialog(null, e2.getMessage(), "Column Selection Error", JOptionPane.ERROR_MESSAGE);
				}
			}

			private void updateROC() throws ExceptionGarveren {
				if(model.canEvaluate()) {
					roc.updatePlot(model);
				} else {
					roc.clearPlot();
				}
			}

			// Has three outcomes: a full matrix, a message about illegal beliefs, or an empty
			// matrix.
			private void updateConfusion() throws ExceptionGarveren {
				if(model.canEvaluate()) {
					confusion.updateMatrix(model);
				} else if(model.hasInvalidBeliefs()) {
					confusion.clearMatrix("Illegal belief values in selected column.");
				} else {
					confusion.clearMatrix();
				}
			}
		};
		add(new SelectPanel(dataset, selectListener, model), BorderLayout.SOUTH);
	}

	private static class SelectPanel extends JPanel {
		public SelectPanel(DataSet dataset, final SelectListener selectListener, final BinaryClassifierPerformanceModel model) throws ExceptionGarveren {
			super(new GridLayout(2,3));

			boolean inSequenceMode = SequenceDescription.sequenceIdIsSet(dataset);

			add(new JLabel("Actual Class"));
			add(new JLabel("Target Class"));
			add(new JLabel("P(Target Class)"));
			// The extra label and check box appear only in sequence mode and only when
			// Platform.amidst is true.
			if(inSequenceMode && Platform.amidst) {
				add(new JLabel("method"));
			}

			final JComboBox actualClass = new JComboBox();
			add(actualClass);
			final JComboBox targetClass = new JComboBox();
			// Holds the classes in the same order as the target box items, shifted by one for the
			// placeholder.
			final ArrayList<ClassVariant> targetClassValue = new ArrayList<ClassVariant>();
			add(targetClass);
			final JComboBox targetBelief = new JComboBox();
			add(targetBelief);
			if(inSequenceMode && Platform.amidst) {
				final JCheckBox useMaxCheckBox = new JCheckBox("Use Max");
				add(useMaxCheckBox);
				// Only stores the method; it takes effect the next time beliefs or valid cases are
				// computed.
				useMaxCheckBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if(useMaxCheckBox.isSelected()) {
							model.setClassificationMethod(SequenceClassificationMethod.resolverMaxBinary);
						} else {
							model.setClassificationMethod(SequenceClassificationMethod.resolverLastCaseHasTheValueBinary);
						}
					}
				});
			}

			populateAllColumns(dataset, actualClass, "-- Actual Class --");
			populateTargetClass(dataset, actualClass, targetClass, targetClassValue);
			populateAllColumns(dataset, targetBelief, "-- P(Target Class) --");

			// The fields remember the values last passed on, so events that change nothing make no
			// calls; checks run in the order actual class, belief column, target class.
			ActionListener comboBoxListener = new ActionListener() {
				int currentActualIndex = -1;
				int currentTargetBelief = -1;
				ClassVariant currentTargetClass = null;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// The placeholder gives -1, and an empty box gives -2, which is clamped to
						// -1.
						int selectedActualIndex = actualClass.getSelectedIndex()-1;
						if(selectedActualIndex < 0) {
							selectedActualIndex = -1;
						}
						if(selectedActualIndex != currentActualIndex) {
							currentActualIndex = selectedActualIndex;
							selectListener.actualClassChanged(selectedActualIndex);
							populateTargetClass(dataset, actualClass, targetClass, targetClassValue);
							// Setting the belief box back to its placeholder can re-enter this
							// listener; currentActualIndex is already updated, so the actual-class
							// branch does not repeat.
							targetBelief.setSelectedIndex(0);
						}
	
						int selectedTargetBelief = targetBelief.getSelectedIndex()-1;
						if(selectedTargetBelief < 0) {
							selectedTargetBelief = -1;
						}
						if(selectedTargetBelief != currentTargetBelief) {
							currentTargetBelief = selectedTargetBelief;
							selectListener.targetBeliefChanged(currentTargetBelief);
						}
	
						// Maps the box position back to the class object through the parallel
						// list, and the placeholder gives null.
						ClassVariant selectedTargetClass = targetClass.getSelectedIndex() <= 0 ? null : targetClassValue.get(targetClass.getSelectedIndex()-1);
						if(currentTargetClass != selectedTargetClass) {
							currentTargetClass = selectedTargetClass;
							selectListener.targetClassChanged(currentTargetClass);
							// After the target class changes, the belief column must be chosen
							// again so that beliefs are reloaded for the new class.
							targetBelief.setSelectedIndex(0);
						}
					} catch (ExceptionGarveren e2) {
						ErrorHandler.error(e2);
					}
				};
			};
			actualClass.addActionListener(comboBoxListener);
			targetClass.addActionListener(comboBoxListener);
			targetBelief.addActionListener(comboBoxListener);
		}
	}

	public interface SelectListener {
		void actualClassChanged(int actualClassColumn);
		void targetClassChanged(ClassVariant targetClass);
		void targetBeliefChanged(int targetBeliefColumn);
	}

	/**
	 * The placeholder comes first and then the column names in column order, so item i+1 stands
	 * for column i.
	 */
	public static void populateAllColumns(DataSet dataset, JComboBox box, String defaultString) throws ExceptionGarveren {
		box.removeAllItems();
		box.addItem(defaultString);
		int ncols = (int) dataset.getNumberOfColumns();
		for(int i = 0; i < ncols; i++){
			box.addItem(dataset.getColumnName(i));
		}
	}

	/**
	 * The classes are sorted before display so that item k+1 matches targetClassValue.get(k); with
	 * no actual column chosen, only the placeholder remains.
	 */
	public static void populateTargetClass(DataSet dataset, JComboBox actualClass, JComboBox targetClass, ArrayList<ClassVariant> targetClassValue) throws ExceptionGarveren {
		targetClass.removeAllItems();
		targetClassValue.clear();
		targetClass.addItem("-- Target Class --");
		int selectedActualIndex = actualClass.getSelectedIndex()-1;
		if(selectedActualIndex >= 0){
			targetClassValue.addAll(DataUtil.extractClassesFromColumn(dataset, selectedActualIndex));
			Collections.sort(targetClassValue);
			for(ClassVariant classVariant : targetClassValue) {
				targetClass.addItem(classVariant.toString());
			}
		}
	}
}
