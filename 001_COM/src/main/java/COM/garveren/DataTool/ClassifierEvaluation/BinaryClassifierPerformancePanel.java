/*
 * Builds a Swing panel where the user picks an actual class column, a target class value and a
 * belief column, and shows the resulting ROC curve and confusion matrix in two tabs. Events from
 * the three combo boxes go to one shared listener, which reports only changed selections through
 * SelectListener. The SelectListener built in the constructor updates the model, then redraws or
 * clears both views depending on canEvaluate. Because a column box may be sorted alphabetically, a
 * static map per box translates a box index into a dataset column, so populateAllColumns must
 * record that map before a box's selection is read.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

public class BinaryClassifierPerformancePanel extends JPanel {

    /**
     * Created in the constructor and shared with SelectPanel, which uses it only to switch the
     * classification method.
     */
    final BinaryClassifierPerformanceModel model;
    // for each populated combo box, maps a box index (without the leading label entry) to the real column index
    private static final Map<JComboBox, Map<Integer, Integer>> columnMapsByBox = new WeakHashMap<JComboBox, Map<Integer, Integer>>();
  
        public BinaryClassifierPerformancePanel(DataSet dataset, ROC rocPanel, ConfusionMatrix confusionPanel) throws ExceptionGarveren {
		super(new BorderLayout());
		JTabbedPane tabs = new JTabbedPane();
        tabs.add("ROC Curve", rocPanel);
        tabs.add("Confusion Matrix", confusionPanel);
		add(tabs, BorderLayout.CENTER);

				
		model = new BinaryClassifierPerformanceModel(dataset);
		
		SelectListener listener = new SelectListener() {

			// A new actual class invalidates the belief selection, so the model's belief state is
			// cleared before valid cases are rebuilt.
			public void actualClassChanged(int column) {
				try {
					if (column != model.getActualClassColumn()) {
						model.setActualClassColumn(column);
						model.resetTargetBeliefColumn();
						model.updateValidCases();
						updateROC();
						updateConfusion();
					}
				} catch (ExceptionGarveren e) {
					ErrorHandler.error(e);
				}
			}

			public void targetClassChanged(ClassVariant cls) {
				try {
					// Compared by reference, so only a different ClassVariant object counts as a
					// change.
					if (model.getTargetClass() != cls) {
						model.setTargetClass(cls);
						model.resetTargetBeliefColumn();
						// Without a class or an actual column there is nothing to rebuild; the
						// reset above already leaves canEvaluate false.
						if (cls != null && model.getActualClassColumn() >= 0)
							model.updateValidCases();
						updateROC();
						updateConfusion();
					}							
				} catch (ExceptionGarveren e) {
					ErrorHandler.error(e);
				} 
			}

			public void targetBeliefChanged(int column) {
				// Cleared first so the illegal-belief message appears only when this selection
				// itself is rejected; setTargetBeliefColumn sets the flag again on failure.
				model.setInvalidBeliefs(false);
				try {
					// Views are redrawn only when the column changed; a rejected column raises the
					// user error instead, so the views keep what they showed.
					if (model.setTargetBeliefColumn(column)) {
						updateROC();
						updateConfusion();
					}
				} catch (ExceptionGarveren e) {
					ErrorHandler.error(e);
				} catch(BinaryClassifierPerformanceModel.BinaryClassificationUserError e) {					
					JOptionPane.showMessageDialog(null,
							                      e.getMessage(),
							                      "Column Selection Error",
							                      JOptionPane.ERROR_MESSAGE);
				}
			}

			private void updateROC() throws ExceptionGarveren 
			{
				if (model.canEvaluate()) {
            		rocPanel.updatePlot(model);
				}
				else {
					rocPanel.clearPlot();
				}
			}
			
			private void updateConfusion() throws ExceptionGarveren 
			{
				if (model.canEvaluate()) {
            		confusionPanel.updateMatrix(model);
				}
				else {
					// With no evaluation possible, the message tells a rejected belief column
					// apart from a selection that is simply incomplete.
					if (model.hasInvalidBeliefs())
						confusionPanel.clearMatrix("Illegal belief values in selected column.");
					else
						confusionPanel.clearMatrix();
				}
			}
		};
		add(new SelectPanel(dataset, listener, model), BorderLayout.SOUTH);
	}
	/**
	 * Rebuilds the box with the label at index 0. The map is keyed by box index minus one, and
	 * the label maps to -1. Each call records the map for that box.
	 */
	public static void populateAllColumns(DataSet ds, JComboBox box, String allLabel, Boolean orderAlphabetically) throws ExceptionGarveren {
		Map<Integer, Integer> selectedIndexToRealColumnIndex = new HashMap<Integer, Integer>();
		selectedIndexToRealColumnIndex.put(-1, -1);
		// Registered before the items change, so a listener that reads this box while it is
		// rebuilt finds the new map.
		columnMapsByBox.put(box, selectedIndexToRealColumnIndex);

		List<String> selectedColumns = new ArrayList<String>();
		
		// The label always sits at index 0, so item i+1 is the i-th mapped column.
		box.removeAllItems();
		box.addItem(allLabel);
		int numColumns = (int) ds.getNumberOfColumns();
		// In data order the mapping is the identity; in alphabetical order names are only
		// collected here and added after sorting.
		for (int i = 0  ; i < numColumns ; i++) {
			if (orderAlphabetically)
				selectedColumns.add(ds.getColumnName(i));
			else{
				box.addItem(ds.getColumnName(i));
				selectedIndexToRealColumnIndex.put(i, i);
			}
		}
		if (orderAlphabetically){
			List<String> sortedColumns = new ArrayList<String>(selectedColumns);
			// Strings compare by character code, so for ASCII names upper-case letters sort before
			// lower-case ones.
			Collections.sort(sortedColumns);
			for (int i = 0  ; i < sortedColumns.size() ; i++){
				// Sorted names are mapped back through indexOf on the unsorted list. For example,
				// columns [b, a, c] give 0->1, 1->0, 2->2. Each matched entry is cleared, so
				// duplicate names map to successive occurrences.
				int realIndex = selectedColumns.indexOf(sortedColumns.get(i));
				selectedColumns.set(realIndex, null);
				selectedIndexToRealColumnIndex.put(i, realIndex);
				box.addItem(sortedColumns.get(i));
			}
		}
	}

	/**
	 * Refills the target class box and the caller's list from the distinct classes of the column
	 * chosen in the actual class box; box item i+1 matches list entry i because both follow the
	 * sorted list.
	 */
	public static void populateTargetClass(DataSet ds, JComboBox actualClassCombo, JComboBox targetClassCombo, ArrayList<ClassVariant> targetClassValues) throws ExceptionGarveren {
		targetClassCombo.removeAllItems();
		targetClassValues.clear();
		targetClassCombo.addItem("-- Target Class --");
		Map<Integer, Integer> actualMap = columnMapsByBox.get(actualClassCombo);
		// With no map recorded, the label selected (key -1, which maps to -1) or nothing selected
		// (key -2, absent), the box keeps only its label.
		Integer realColumn = actualMap == null ? null
				: actualMap.get(actualClassCombo.getSelectedIndex() - 1);
		int columnToExtractClassesFrom = realColumn == null ? -1 : realColumn;
		if (columnToExtractClassesFrom >= 0) {
            List<ClassVariant> values = new ArrayList<ClassVariant>(DataUtil.extractClassesFromColumn(ds, columnToExtractClassesFrom));
            targetClassValues.addAll(values);
            // Sorted in place before items are added, so the box and the list stay in the same
            // order.
            Collections.sort(targetClassValues);
            for (ClassVariant cls : targetClassValues)
                targetClassCombo.addItem(cls.toString());
		}
	}

	private static class SelectPanel extends JPanel {
		final JComboBox actualClass;

		public SelectPanel(DataSet dataset, final SelectListener sl, final BinaryClassifierPerformanceModel model) throws ExceptionGarveren
		{
			// Rows hold the labels, the three boxes, then the sorting selector; the extra method
			// label and checkbox are only added for sequence data when Platform.amidst is set.
			super(new GridLayout(3,3));
			
			boolean isSequence = SequenceDescription.sequenceIdIsSet(dataset);
			
			add(new JLabel("Actual Class"));
			
			add(new JLabel("Target Class"));
			
			add(new JLabel("P(Target Class)"));
			
			// Built before actualClass is assigned, which is why its listener checks for null.
			ActualClassSortingMethodSelector ascmSelector = new ActualClassSortingMethodSelector(dataset);
			if (isSequence && Platform.amidst)
				add(new JLabel("method"));
			
			actualClass = new JComboBox();
			add(actualClass);
			JComboBox targetClass = new JComboBox();
			final ArrayList<ClassVariant> targetClassValue = new ArrayList<ClassVariant>();
			add(targetClass);
			JComboBox targetBelief = new JComboBox();
			add(targetBelief);
			
			add(ascmSelector);
			add(new JLabel(""));
			add(new JLabel(""));
			
			if (isSequence && Platform.amidst) {
				// The chosen method takes effect the next time beliefs or valid cases are
				// recomputed, not on the view already shown.
				final JCheckBox GaliaFeature = new JCheckBox("Use Max");
				add(GaliaFeature);
				GaliaFeature.addActionListener(new ActionListener() {			
					public void actionPerformed(ActionEvent e) {
						if (GaliaFeature.isSelected())
							model.setClassificationMethod(SequenceClassificationMethod.resolverMaxBinary);
						else
							model.setClassificationMethod(SequenceClassificationMethod.resolverLastCaseHasTheValueBinary);
					}
				});				
			}
			
			// populateTargetClass reads the map recorded for actualClass.
			populateAllColumns(dataset, actualClass, "-- Actual Class --", false);
			populateTargetClass(dataset, actualClass, targetClass, targetClassValue);
			// The belief box is always filled in data order, so its adjusted index already equals
			// the column index and is passed on without the map.
			populateAllColumns(dataset, targetBelief, "-- P(Target Class) --", false);
			
			ActionListener alistener = new ActionListener() 
			{
				// Last selections reported to SelectListener, with -1 and null meaning the label;
				// they start out matching the labels selected after population.
				int currActualIndex = -1;
				int currBeliefIndex = -1;
				ClassVariant currTargetClass = null;
				
				// Every event from any box re-reads all three and reports each changed selection
				// in the order actual class, belief, target class, so one event can produce
				// several callbacks.
				public void actionPerformed(ActionEvent e) 
				{
                    try {
                        // Subtracting the label gives -1 for the label and -2 for no selection;
                        // both are folded to -1.
                        int actualIdx = actualClass.getSelectedIndex() - 1;
                        if (actualIdx < 0) actualIdx = -1;
                        if (actualIdx != currActualIndex) {
                            // Each cache is updated before its callback, so events fired while
                            // boxes are repopulated or reset find no change and are not reported
                            // again.
                            currActualIndex = actualIdx;
                            // Translated through the map because the actual class box may be
                            // sorted alphabetically.
                            sl.actualClassChanged(columnMapsByBox.get(actualClass).get(actualIdx));
                            populateTargetClass(dataset, actualClass, targetClass, targetClassValue);
                            // The old belief choice no longer applies to the new actual class, so
                            // the belief box returns to its label.
                            targetBelief.setSelectedIndex(0);
                        }

                        int beliefIdx = targetBelief.getSelectedIndex() - 1;
                        if (beliefIdx < 0) beliefIdx = -1;
                        if (beliefIdx != currBeliefIndex) {
                            currBeliefIndex = beliefIdx;
                            sl.targetBeliefChanged(beliefIdx);
                        }

                        // Box index k above the label selects list entry k-1, the order
                        // populateTargetClass used.
                        ClassVariant cls = targetClass.getSelectedIndex() > 0 ? targetClassValue.get(targetClass.getSelectedIndex() - 1) : null;
                        if (cls != currTargetClass) {
                            currTargetClass = cls;
                            sl.targetClassChanged(cls);
                            // Matches the model's reset of the belief column in
                            // targetClassChanged.
                            targetBelief.setSelectedIndex(0);
                        }
                    } catch (ExceptionGarveren e1) {
                        ErrorHandler.error(e1);
                    }
                }
			};
			
			actualClass.addActionListener(alistener);
			targetClass.addActionListener(alistener);
			targetBelief.addActionListener(alistener);
		}
		
		/**
		 * Inner class of SelectPanel, so its listener reads the enclosing actualClass field at
		 * click time.
		 */
		class ActualClassSortingMethodSelector extends JPanel{
			ButtonGroup btnGroup = new ButtonGroup();
			JRadioButton orderAlphabetically;
			JRadioButton orderAsData;
			
			public ActualClassSortingMethodSelector(final DataSet dataset){
				super();
				this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
				this.setBorder(BorderFactory.createTitledBorder("Sorting Method"));
				orderAlphabetically = new JRadioButton("Alphabetically");
				orderAsData = new JRadioButton("As Data");
				
				this.add(orderAlphabetically);
				this.add(orderAsData);
				// As Data is preselected to match the data-order population done in the
				// SelectPanel constructor.
				orderAsData.setSelected(true);
				
				btnGroup = new ButtonGroup();
				btnGroup.add(orderAlphabetically);
				btnGroup.add(orderAsData);
				
				ActionListener listener = new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						if (actualClass != null)
							try {
								// Only the actual class box is rebuilt, and its new map replaces
								// the old one before the shared listener reads it.
								populateAllColumns(dataset, actualClass, "-- Actual Class --", orderAlphabetically.isSelected());
							} catch (ExceptionGarveren e1) {
								e1.printStackTrace();
							}
					}
				};
				orderAlphabetically.addActionListener(listener);
				orderAsData.addActionListener(listener);
			}
			
		}
	}
	/**
	 * Callbacks carry the dataset column for the actual class and the adjusted belief box index,
	 * with -1 or null when a label is selected.
	 */
	public static interface SelectListener 
	{
		void actualClassChanged(int c);
		void targetClassChanged(ClassVariant cls);
		void targetBeliefChanged(int c);
	}
}
