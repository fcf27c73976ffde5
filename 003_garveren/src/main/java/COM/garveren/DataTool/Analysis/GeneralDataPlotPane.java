/*
 * Builds a panel with a DataPlot in the centre and its controls below. The X-axis combo sets plot
 * column slot 0, the colour combo sets slot 2, and the checkbox column list sets the Y columns in
 * slot 1. When the dataset has sequence ids, a sequence combo picks the sequence to plot. A
 * clickable filter label narrows that combo to sequences whose last row holds a chosen value in a
 * chosen column. The filter dialog's listeners and its confirm step communicate only through the
 * four seqFilter/sequenceFilter fields.
 */
package COM.garveren.DataTool.Analysis;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.DataTool.dataFilter.ISequenceFilter;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.Garveren;
import COM.garveren.UI.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GeneralDataPlotPane extends JPanel {

	AnalysisPanel thePanel;
	private final List<IPlotColumn> columns;
	List<SequenceDescription> sequences;
	private ISequenceFilter sequenceFilter;
	/**
	 * Rebuilt by the state combo's listener on every state pick, and promoted to sequenceFilter
	 * only when the filter dialog is confirmed without "clear"; it survives between dialogs.
	 */
	private ISequenceFilter tempSequenceFilter;
	/**
	 * Read live by the filter's evaluate, so changing it later changes what an existing filter
	 * accepts; also used to reselect the previous state when a column's values are reloaded.
	 */
	private String seqFilterState;
	private IPlotColumn seqFilterCol;

	public boolean hasSeqId(){
		return thePanel.hasSeqId();
	}
	DataSet getData(){
		return thePanel.getDataset();
	}

	public GeneralDataPlotPane(List<SequenceDescription> sequences,List<IPlotColumn> columns, AnalysisPanel tp) throws ExceptionGarveren{
		super(new BorderLayout());
		this.sequences = sequences;
		this.columns = columns;
		final JComboBox colorBox = new JComboBox();
		JPanel cp = new JPanel(new GridLayout(1,1));
		cp.setBorder(BorderFactory.createEtchedBorder());
		thePanel = tp;

		// The plot is sized by the dataset's row count and registered with the AnalysisPanel so it
		// is refreshed when the panel is resized.
		DataPlot plot = new DataPlot(tp.getDataset().getNumberOfRows());
		thePanel.addPlotForRefreshOnResize(plot);
		cp.add(plot);

		add(cp,BorderLayout.CENTER);


		// Set up the control panel.
		JPanel bottomPanel = new JPanel();
		boolean hasYAxis = true;
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		final JPanel leftPanel = new JPanel();
		final JPanel rightPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		JPanel legendPanel = new JPanel();
		legendPanel.setLayout(new BoxLayout(legendPanel, BoxLayout.X_AXIS));

		//Add left and right panels.
		bottomPanel.add(leftPanel);
		bottomPanel.add(rightPanel);


		// This panel only carries the label; the actual Y columns are chosen in the checkbox list
		// that is added to rightPanel further down.
		if (hasYAxis) {
			JPanel yAxisPanel = createBottomPanelYAxis();
			rightPanel.add(yAxisPanel);
		}

		// Created here rather than inside createBottomPanelXAxis so the constructor can fill it
		// later, after the helper has added the placeholder, giving the order placeholder, Row Id,
		// then numeric columns.
		JComboBox xBox = new JComboBox();
		JPanel bp = createBottomPanelXAxis(plot,xBox);
		leftPanel.add(bp);
		leftPanel.add(new JPanel());

		if(hasSeqId()){
			bp = createBottomPanelSeqId(plot);
			leftPanel.add(bp);
			leftPanel.add(new JPanel());
		}

		bp = createBottomPanelColor(plot,colorBox);
		leftPanel.add(bp);

		JButton bttnShowTable = new JButton("Analyze Result");
		leftPanel.add(bttnShowTable);
		bttnShowTable.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				try {
					// Opens the dataset projected through the plot's current columns as a new
					// matrix frame; a failure is reported through ErrorHandler instead of being
					// thrown out of the listener.
					if(plot!=null && getData()!=null) {
						DataSet data = getData();
						Garveren.mainFrame.addDataMatrixFrame(AnalysisPanel.getDataProjection(data,plot), "Plotted Data", false);
					}
				} catch (ExceptionGarveren e1) {
					ErrorHandler.error(e1);
				}

			}
		});
		leftPanel.add(legendPanel);
		JCheckBox legendButton = new JCheckBox();
		legendButton.setSelected(plot.getDrawLegend());
		legendButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				plot.setDrawLegend(legendButton.isSelected());
				plot.validate();
				plot.repaint();

			}
		});
		legendPanel.add(legendButton);
		legendPanel.add(new JLabel("include legend"));
		final Vector b = new Vector();
		// Colours are assigned to all columns before the assertion below checks them, which
		// happens only when assertions are enabled.
		plot.populateFixedYColors(columns);
		for (IPlotColumn p : columns) {
			assert p.getColor() != null : "Color must be set for Column";
			b.add(p);
		}
		final JPanel columnList = new JPanel();


		// On each selection change, if any column is ticked, the Y columns are reset and each
		// ticked column is set in slot 1; with none ticked the plot keeps its previous Y columns.
		// For example, ticking A and B calls initializeYCols, setColumn(A,1) and setColumn(B,1)
		// and disables the colour box, which is enabled again when one or none is ticked.
		ColumnColorSelectPanel.populatePanel(b, columnList,new ColumnColorSelectPanel.ColumnSelectedHandler() {
			@Override
			public void handle(){
				Vector v = ColumnColorSelectPanel.getSelectedColumns(columnList);
				if (v.size() > 0) {
					plot.initializeYCols();
					for (IPlotColumn p : (Vector<IPlotColumn>) v) {
						plot.setColumn(p, 1);
					}
				}
				if (v.size() > 1) {
					colorBox.setEnabled(false);
				} else {
					colorBox.setEnabled(true);
				}
			}
		});

		// Before adding, set the background colour.
		columnList.setBackground(getBackground());
		JScrollPane scrollPane = new JScrollPane(columnList);
		scrollPane.setPreferredSize(new Dimension(100,200));
		rightPanel.add(scrollPane);

		// Set RowId plot projection which is the topmost item
		try {
			// The Row Id column holds each row's index, so 4 rows give {0,1,2,3}; if the row count
			// cannot be read, the error is logged and the X box gets no Row Id entry.
			long ds = (getData()).getNumberOfRows();
			int[] rid = new int[(int) ds];
			for (int i = 0; i < ds; i++) rid[i] = i;
			xBox.addItem(new PrehashedColumn(rid, "Row Id"));
		} catch (ExceptionGarveren e1) {
			d.log(e1);
		}


		// Fill the X-axis box with numeric columns and the colour box with all non-empty columns.
		for (final IPlotColumn p : columns) {
			// Empty columns go into neither box; non-numeric columns appear only in the colour
			// box.
			if (!p.isEmpty()) {
				if (p.isNumeric()) xBox.addItem(p);
				colorBox.addItem(p);
			}
		}

		// Finally, set the bottom panel itself.
		add(bottomPanel, BorderLayout.SOUTH);
	}


	/**
	 * Builds the panel with the combo-box that selects the X-axis column.
	 */
	private JPanel createBottomPanelXAxis(final DataPlot plot, JComboBox xBox) { // Set up the x-Axis panel.
		JPanel panel = new JPanel();
		final JComboBox xb = xBox;
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("X-axis (numerical)"));

		xb.addItem("-- Select Column --");
		xb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null selection, as seen while items are removed, is ignored; the placeholder
				// string maps to null and so clears the X column.
				Object o = xb.getSelectedItem();
				if (o != null) {
					IPlotColumn x = (o instanceof IPlotColumn) ? (IPlotColumn)o : null;
					plot.setColumn(x, 0);
				}
			}
		});
		xb.setPreferredSize(new Dimension(190,10));
		panel.add(xb);
		return panel;
	}

	private JPanel createBottomPanelYAxis() { // Set up the y-Axis panel.
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("Y-axis (numerical)"));
		return panel;
	}

	private JPanel createBottomPanelColor(final DataPlot plot, JComboBox cb) { // Set up the colour panel.
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("Color (any type)"));
		final JComboBox colorBox = cb;
		colorBox.addItem("-- Select Column --");
		colorBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Unlike the X box there is no null check; any non-column item, including the
				// placeholder, clears slot 2.
				Object o = colorBox.getSelectedItem();
				IPlotColumn c = (o instanceof IPlotColumn) ? (IPlotColumn)o : null;
				plot.setColumn(c, 2);
			}
		});
		panel.add(colorBox);
		colorBox.setPreferredSize(new Dimension(190,10));
		return panel;
	}
	private static int counterId = 0;
	/**
	 * Adds the "Click here" label and a mouse listener to filterPanel; each click rebuilds and
	 * shows a modal dialog with a column combo and a state combo. The two combos are created once
	 * and reused on every click, so their items and listeners are reset at the start of each
	 * click.
	 */
	private final void filterPanel(JPanel filterPanel,final List<IPlotColumn> columns,final DataSet data,final List<SequenceDescription> sequences,final JComboBox sequenceIdBox){

		final JComboBox cb = new JComboBox();
		final JComboBox state = new JComboBox();
		final JLabel label = new JLabel();
		String s = "Click here to filter Sequences!";
		label.setText(s);
		filterPanel.add(label);
		filterPanel.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				JPanel inputPanel = new JPanel();
				inputPanel.add(new JLabel("Column Name"));

				cb.removeAllItems();
				state.removeAllItems();

				String defaultMsg = "-- select column first --";
				// The state prompt changes when a previously chosen filter column is still among
				// the columns.
				if(GeneralDataPlotPane.this.seqFilterCol!=null && columns.contains(GeneralDataPlotPane.this.seqFilterCol)){
					defaultMsg = "select state";
				}
				state.addItem(defaultMsg);
				// Filling cb below can fire the listener left from the previous click, which
				// overwrites seqFilterCol with the first column; the choice is saved here and
				// restored afterwards.
				IPlotColumn anySelected = GeneralDataPlotPane.this.seqFilterCol;

				for(IPlotColumn col : columns){
					cb.addItem(col);
				}

				GeneralDataPlotPane.this.seqFilterCol = anySelected;
				if(anySelected!=null && columns.contains(GeneralDataPlotPane.this.seqFilterCol)) cb.getModel().setSelectedItem(GeneralDataPlotPane.this.seqFilterCol);

				inputPanel.add(cb);
				inputPanel.add(new JLabel("State"));
				inputPanel.add(state);
				JCheckBox clear = new JCheckBox("clear");
				inputPanel.add(clear);

				// Listeners from the previous click are removed so each combo has exactly one
				// listener per dialog; otherwise they would pile up and each would fire.
				for(ActionListener l : cb.getActionListeners()) cb.removeActionListener(l);
				for(ActionListener l : state.getActionListeners()) state.removeActionListener(l);
				cb.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						Object o = cb.getSelectedItem();
						if(o!=null && o instanceof IPlotColumn){
							state.removeAllItems();
							IPlotColumn col = (IPlotColumn)cb.getSelectedItem();


							GeneralDataPlotPane.this.seqFilterCol = col;
							try {
								// Loads the chosen column's distinct values as states. Adding the
								// first item auto-selects it and fires the state listener, which
								// overwrites seqFilterState; that is why prevState is read before
								// the loop and reselected if still present.
								String[] sx = data.getDistinctValues(DataMatrix.getColumnByName(data, col.getName()));
								boolean same = false;
								String prevState = GeneralDataPlotPane.this.seqFilterState;
								for(String s: sx){
									same |= s.equals(prevState);
									state.addItem(s);
								}
								if(same){
									state.setSelectedItem(prevState);
								}
							} catch (ExceptionGarveren e1) {
								d.log(e1);
							}

						}
					}
				});

				state.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {


						Object o = state.getSelectedItem();
						if(GeneralDataPlotPane.this.seqFilterCol!=null && o!=null && o instanceof String){
							GeneralDataPlotPane.this.seqFilterState = (String)o;
							// The column index is resolved once, when the filter is built, but the
							// expected state is read at each evaluation. Only the value at the
							// sequence's last row is compared; a read error is logged and the
							// sequence is rejected.
							GeneralDataPlotPane.this.tempSequenceFilter = new ISequenceFilter(){
								final long colIdx;
								{
									colIdx = DataMatrix.getColumnByName(data, GeneralDataPlotPane.this.seqFilterCol.getName());
								}
								@Override
								public boolean evaluate(DataSet data, SequenceDescription sd) {
									String s = null;
									try {
										s = data.getDataItem(sd.last, this.colIdx);
									} catch (ExceptionGarveren e) {
										d.log(e);
									}
									if(s!=null) return s.equals(GeneralDataPlotPane.this.seqFilterState);
									else return false;
								}

							};
						}

					}
				});

				// Only a Cancel result is treated as abort, so OK and closing the dialog both
				// apply the settings.
				if(JOptionPane.showConfirmDialog(null, inputPanel, "Select filter settings", JOptionPane.CANCEL_OPTION) != JOptionPane.CANCEL_OPTION){
					// "clear" drops both filters and the remembered column and state, and refills
					// the combo with every sequence.
					if(clear.isSelected()){
						GeneralDataPlotPane.this.tempSequenceFilter = null;
						GeneralDataPlotPane.this.sequenceFilter = null;
						sequenceIdBox.removeAllItems();
						sequenceIdBox.addItem("-- Select Sequence --");
						for(SequenceDescription sd : sequences){
							sequenceIdBox.addItem(sd);
						}
						GeneralDataPlotPane.this.seqFilterState = null;
						GeneralDataPlotPane.this.seqFilterCol = null;
					}else{
						// With no filter built in this or an earlier dialog, the sequence list is
						// left as it was.
						if(GeneralDataPlotPane.this.tempSequenceFilter!=null){
							GeneralDataPlotPane.this.sequenceFilter =  GeneralDataPlotPane.this.tempSequenceFilter ;
							sequenceIdBox.removeAllItems();

							// The combo is refilled with the placeholder first so that it, not a
							// sequence, becomes the automatic selection.
							List<SequenceDescription> filteredSequences = SequenceDescription.filter(GeneralDataPlotPane.this.sequenceFilter, sequences, data);
							sequenceIdBox.addItem("-- Select Sequence --");

							for(SequenceDescription sd : filteredSequences){
								sequenceIdBox.addItem(sd);
							}
						}
					}
				}

			}
		});

	}
	private JPanel createBottomPanelSeqId(final DataPlot plot) {
		JPanel panel = new JPanel();
		// Without sequence ids an empty panel is returned.
		if (hasSeqId()) {
			assert sequences!=null;
			final JComboBox sq = new JComboBox();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			JPanel filterPanel = new JPanel();

			filterPanel(filterPanel,columns,getData(),sequences,sq);
			panel.add(filterPanel);
			panel.add(new JLabel("Sequence ID"));
			sq.addItem("-- Select Sequence --");
			for (SequenceDescription sd : sequences) {
				sq.addItem(sd);
			}
			sq.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Object o = sq.getSelectedItem();
					// removeAllItems during filtering fires this with a null selection, which is
					// ignored; the placeholder maps to a null sequence passed to the plot.
					if (o != null) {
						SequenceDescription desc = (o instanceof SequenceDescription) ? (SequenceDescription)o : null;

						plot.setSequence(desc);
					}
				}
			});
			panel.add(sq);
		}
		return panel;
	}
}
