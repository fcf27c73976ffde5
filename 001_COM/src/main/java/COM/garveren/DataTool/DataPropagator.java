package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HGUI.Function;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIError;
import COM.garveren.HGUI.GarverenGUIUtils;
import COM.garveren.UI.ErrorHandler;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class DataPropagator {

	private Buffers buffers;
	private Domain domain;
	private DataSet dataset;
	private Propagator propagator = null;
	/**
	 * Milliseconds a single progress-timer tick may keep the event thread busy propagating rows
	 * before it returns.
	 */
	protected static final long ALLOW_BLOCKED_TIME = 100;
	
	/**
	 * Weight passed to adaptClassTablesUsingOnlineEM for every row when online EM adaptation is
	 * requested.
	 */
	double OnlineEMAdaptationAlpha = 0.65;
	public void setOnlineEMAdaptationAlpha(double alpha) {
	    this.OnlineEMAdaptationAlpha = alpha;
	}
	
	private PropagationReport report;

	public DataPropagator(Domain domain, DataSet dataset, Propagator P) {
		this.domain = domain;
		this.dataset = dataset;
		this.propagator = P;

		// buffers is null when domain or dataset is null, or when preparation fails.
		this.buffers = prepareBatchPropagation(dataset, domain);
		d.log("buffers = "+buffers);
		assert this.buffers != null : "Buffers == null!";
	}



	/**
	 * Readers are built column by column, and within a column in the order of the prototype array.
	 * Every prototype is asked about every column, so a column may get several readers or none.
	 * read() is later called in this list order.
	 */
	static List<BeliefReader> getBeliefReaders(DataSet dataset, Domain domain)
			throws ExceptionGarveren {
		final DataSet data = dataset;
		
		List<BeliefReader> readers = new ArrayList<BeliefReader>();
		BatchPropagationRecognizer[] recognizerPrototypes = { new BeliefDiscretePropagationWorker(domain, dataset), 
				new NormalizationConstantPropagationWorker(domain, dataset), 
				new LogNormalizationConstantPropagationWorker(domain, dataset),
				new ConflictPropagationWorker(domain, dataset),
				new CGConflictPropagationWorker(domain, dataset),
				new BeliefContinuousPropagationWorker(domain, dataset),
				new UtilityPropagationWorker(domain, dataset), 				 
				new ValueOfFunctionNodeToDataPropagationWorker(domain, dataset),
				new ValueFromDataToFunctionNodePropagationWorker(domain, dataset),
				new ExplanationVariablePropagationWorker(domain, dataset),
				new ExplanationScorePropagationWorker(domain, dataset),
				
				new MaxBeliefDiscretePropagationWorker(domain, dataset),
				new ArgmaxBeliefDiscretePropagationWorker(domain, dataset),
				new MeanBeliefDiscretePropagationWorker(domain, dataset),
				new MedianBeliefDiscretePropagationWorker(domain, dataset),
				new QuantileBeliefDiscretePropagationWorker(domain, dataset),
				new CoVBeliefDiscretePropagationWorker(domain, dataset),
				new VarBeliefDiscretePropagationWorker(domain, dataset),
				new SDBeliefDiscretePropagationWorker(domain, dataset),
				new lLHBeliefDiscretePropagationWorker(domain, dataset),
				new IntervalContinuousPropagationWorker(domain, dataset),
				};
		
		long nCols = dataset.getNumberOfColumns();
		
		for (int col_idx = 0; col_idx < nCols; col_idx++) {
			
			for (BatchPropagationRecognizer bsw : recognizerPrototypes) {
				try {

					BeliefReader prop_reader = bsw.getPropagator(col_idx);
					if (prop_reader != null) {
						readers.add(prop_reader);
					}

				} catch (ColumnParseError e) {// for error messages, the
					// column_idx is practically
					// useless. We need the column name!
					final int cIdx = col_idx;
					// The dialog is shown once per failing prototype. The loop then goes on with
					// the remaining prototypes for the same column.
					JOptionPane.showMessageDialog(Garveren.mainFrame, e
							.getMessage(), "Error in Column Name",
							JOptionPane.ERROR_MESSAGE);

					// remove contents, as if this were never designed to be a
					// classification column:
					readers.add(new BeliefReader() {
						public void read(int case_number, boolean prior_success) throws ExceptionGarveren {
							data.setDataItem(case_number, cIdx, null);
						}

						public void preparePropagation(long row)
								throws ExceptionGarveren {

						}

						public void cleanupAfterPropagation(long row)
								throws ExceptionGarveren {

						}

						public BatchPropagationRecognizer getOrigin() {
							return null;
						}

						@Override
						public Node getNode() {
							return null;
						}
						@Override
						public int getState() {
							return 0;
						}
					});

				}// end catch (ColumnParse...)
			}// end for try readers
			
		}// end for cols

		return readers;
	}// end getReader()



	/**
	 * Given a domain and a dataset, this method returns a buffer that can be
	 * used for propagating rows when using propagateRow.
	 * 
	 * The returned buffer contains the readers that will update the
	 * classification columns and the buffers for prediction of future states.
	 * 
	 * If either the arguments are null, the resulting buffer will be null.
	 * 
	 * @param set,
	 *            the dataset
	 * @param m,
	 *            the domain
	 * @return the buffer
	 */
	protected static Buffers prepareBatchPropagation(DataSet set, Domain m) {
		
		if (m == null || set == null) {
			return null;
		} 
		
		try {
			Buffers buffers = Buffers.createInstance();
			
			buffers.propagationEvidenceReaders = getBeliefReaders(set, m);
			buffers.batchNodePredictions = NodePredictionInformationBuffer.getNodePredictionsFromData(
					set, m);
			// Computed once here; every row reuses this flag.
			buffers.hasPredictionsToPropagate = hasPredictionsToPropagate(
					buffers.batchNodePredictions, m);
			buffers.classificationNodes = 
				DataPropagator.getClassificationNodes(set, m);
			return buffers;
		} catch (Exception e) { // TODO: restrict number of possible catch clauses
			d.log(e);
			ErrorHandler.error(e);
			return null;
		}
	}

	/**
	 * Propagates the given row in the given dataset. Notice that beside the row
	 * number we also need the size of the dataset.
	 * 
	 * Notice that it must be called with a buffer that can update the
	 * classification columns of the dataset.
	 * 
	 * @param row --
	 *            the row to propagate
	 * @param nRows --
	 *            the numbers of rows in the dataset
	 * @param pRep --
	 *            the propagation report used to collect information about each
	 *            row's propagation
	 * @param adapt --
	 *            if true the class tables are adapted using fractional update
	 * @param adaptOnlineEM --
	 *            if true the class tables are adapted using online EM
	 * @throws ExceptionGarveren --
	 *             if an evidence item in the row has the wrong format, or domain
	 *             is not compiled.
	 */
	protected void propagateRow(long row, int nRows, PropagationReport pRep, boolean adapt, boolean adaptOnlineEM) throws ExceptionGarveren {
		assert domain.isAlive() : "Domain is alive for propagation";
		
		CaseAdder learner = null;
		try {
			// A new CaseAdder is made per row and closed in finally, even when propagation fails.
			learner = new CaseAdder(domain, dataset);
			propagateRow(row, buffers, domain, dataset, propagator, learner, pRep, adapt, adaptOnlineEM, OnlineEMAdaptationAlpha);
		} catch (Exception e) {
			pRep.appendFailure(e, 0);
		} finally {
			if (learner != null) {
				learner.close();
			}
		}
		// The summary appears only when the caller passes a row equal to nRows.
		if (row == nRows) {
			JOptionPane.showMessageDialog(Garveren.mainFrame, pRep.getPanel(), "Propagation Summary", JOptionPane.INFORMATION_MESSAGE);
		}
	}



	/**
	 * Propagates the given row in the given dataset. Notice that beside the row
	 * number we also need the size of the dataset.
	 * 
	 * Notice that it must be called with a buffer that can update the
	 * classification columns of the dataset.
	 * 
	 * @param r --
	 *            the row to propagate
	 * @param nRows --
	 *            the numbers of rows in the dataset
	 * @param pRep --
	 *            the propagation report used to collect information about each
	 *            row's propagation
	 * @param allowBlocking --
	 *            if true blocking dialogs will be shown for user interaction
	 * @throws ExceptionGarveren --
	 *             if an evidence item in the row has the wrong format, or domain
	 *             is not compiled.
	 */
	protected boolean propagateRow(long r, int nRows, PropagationReport pRep,
			boolean allowBlocking) throws ExceptionGarveren {

		// Returns false only when the user answers "No, Stop!". Propagation failures are reported
		// through pRep and still return true.
		assert domain.isAlive() : "Domain is alive for propagation";
		CaseAdder learner = null;
		boolean skipRow = false;
		try {

			boolean isDBN = GarverenGUIUtils.isDBNDomain(domain);
			if (allowBlocking) {
				if (isDBN && getDBNWindowOffset() > 0) {
					int r_0 = warnTimeWindowIsNotZero(); // is > 0 case
					skipRow = (r_0 == 1);
					if (r_0==2) {
						domain.initializeDBNWindow();
					}
				}

			} else {
				// Without blocking, no question is asked and the window is moved or reset
				// directly.
				int sequence_id_col = SequenceDescription
						.getSequenceIDIndex(dataset);
				if (isDBN) {
					moveOrResetDBNTimeWindow(domain, dataset, sequence_id_col, (int) r);
				}
			}

			if (skipRow) {
				return false;
			} else {
				learner = new CaseAdder(domain, dataset);
				propagateRow(r, buffers, domain, dataset, propagator, learner, pRep, false, false, OnlineEMAdaptationAlpha);
				if (allowBlocking && isDBN) {
					moveOrResetDBNTimeWindow(domain, dataset,
							SequenceDescription.getSequenceIDIndex(dataset), (int) r);
				}
			}
		} catch (Exception e) {
			pRep.appendFailure(e, 0);
		} finally {
			if (learner != null) {
				learner.close();
			}
		}

		if (r == nRows) {
			JOptionPane.showMessageDialog(Garveren.mainFrame, pRep.getPanel(), "Propagation Summary", JOptionPane.INFORMATION_MESSAGE);
		}
		return true;
	}



	/**
	 * Internal method to propagate a given row in the given dataset. Notice, it
	 * must be called with a non-null buffer/propagation worker, else NPE is
	 * thrown.
	 * 
	 * @param row
	 *            --the row to propagate
	 * @param buffers
	 *            -- the buffer to use for propagation.
	 */
	public static void propagateRow(long row, Buffers buffers, Domain dataset_domain, DataSet dataset,
			Propagator propagator, CaseAdder casesAdder, IPropagationReportable pRep, boolean adapt, boolean adaptOnlineEM, double alpha)
			throws ExceptionGarveren {

		assert buffers != null : "buffers == null";
		assert Function.isCompiled(dataset_domain) : "Domain must be compiled";

		doInnerRowPropagation(row, propagator, dataset_domain, 
				              dataset, buffers, casesAdder, 
				              adapt, adaptOnlineEM, pRep, alpha);
	}

	/**
	 * True only for a DBN domain with at least one prediction entry, where canUseTriangulateDBN
	 * accepts the domain.
	 */
	private static boolean hasPredictionsToPropagate(
			NodePredictionInformationBuffer np, Domain d)
			throws ExceptionGarveren {

		return np != null && GarverenGUIUtils.isDBNDomain(d) && np.size() > 0
				&& GarverenGUIUtils.canUseTriangulateDBN(d);

	}

	/**
	 * This prepares the window for row r + 1 after row r. A row with the same sequence ID as the
	 * next moves the window one slice; a different ID reinitializes it, so a new sequence starts
	 * fresh. Without a sequence ID column, every row counts as the same sequence. For the last row
	 * nothing changes.
	 */
	private static void moveOrResetDBNTimeWindow(Domain domain, DataSet dataset,
			int sequence_id_col, int r) throws ExceptionGarveren {
		if (r + 1 < dataset.getNumberOfRows()) {
			assert (sequence_id_col < 0 || dataset.getDataItem(r,
					sequence_id_col) != null) : "a rowId field was null";
			assert (sequence_id_col < 0 || dataset.getDataItem(r + 1,
					sequence_id_col) != null) : "a rowId field was null";
			if (sequence_id_col < 0
					|| dataset.getDataItem(r, sequence_id_col).equals(
							dataset.getDataItem(r + 1, sequence_id_col))) {
				moveDBNTimeWindow(domain);
			} else {
				domain.initializeDBNWindow();
			}
		}
	}



	private static void moveDBNTimeWindow(Domain domain) throws ExceptionGarveren {
		long r = 1;
		domain.moveDBNWindow(r);
	}



	private static void computeNewDBNPredictions(Domain domain,
			NodePredictionInformationBuffer np) throws ExceptionGarveren {

		long maxHorizon = np.getMaxHorizon();
		// A horizon of 0 or less computes nothing. Time slice 0 values are read from the filtering
		// node instead.
		if (maxHorizon > 0) {
			domain.computeDBNPredictions(maxHorizon);
		}
	}



	/**
	 * A convenience method to invoke the static propagate rows methods with
	 * the given report, either in real time or with a progress dialog.
	 * 
	 * @param rows
	 * @param invoker
	 * @throws ExceptionGarveren
	 */
	public void propagateRows(int[] rows, DataMatrixDialogInvoker invoker, boolean adapt, boolean adaptOnlineEM,
			PropagationReport p, boolean allowRealtimeUpdate)
			throws ExceptionGarveren {
		
		CaseAdder learner = null;
		try {
			try {
				learner = new CaseAdder(domain, dataset);
				if (allowRealtimeUpdate) {
					propagateRowsRealTime(rows, buffers, getDBNWindowOffset(),
							invoker, domain, dataset, propagator, learner, adapt, adaptOnlineEM, p, OnlineEMAdaptationAlpha);
				} else {
					propagateRows(rows, buffers, getDBNWindowOffset(),
							invoker, domain, dataset, propagator, learner, adapt, adaptOnlineEM, p, OnlineEMAdaptationAlpha);
				}
			} catch (ExceptionGarveren e) {
				p.appendFailure(e, 0);
			}
		} finally {
			try {
				if (learner != null) {
					learner.close();
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	/**
	 * Propagates the rows included in the rows array. The method will try to
	 * reset the time slice if necessary. It will query the user whether he
	 * wishes to ignore predictions concerning columns, which get filtered from
	 * the data-matrix as classification columns (if a node has prediction and
	 * not node.filtered). In this case, Garveren avoids filtering the concerning
	 * nodes (and keeps the columns), and will only ignore prediction values.
	 * 
	 * @param rows
	 */
	public void propagateRows(int[] rows, DataMatrixDialogInvoker invoker, boolean adapt, boolean adaptOnlineEM) throws ExceptionGarveren {
		// A fresh report is made per call, and the summary at the end is shown even if every row
		// failed.
		this.report = new PropagationReport();

		CaseAdder learner = null;
		try {
			try {
				learner = new CaseAdder(domain, dataset);
				propagateRows(rows, buffers, getDBNWindowOffset(),
						invoker, domain, dataset, propagator, learner, adapt, adaptOnlineEM, report, OnlineEMAdaptationAlpha);
			} catch (ExceptionGarveren e) {
				report.appendFailure(e, 0);
			}
		} finally {
			try {
				if (learner != null) {
					learner.close();
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
		
		
		JOptionPane.showMessageDialog(Garveren.mainFrame, report.getPanel(), "Propagation Summary", JOptionPane.INFORMATION_MESSAGE);
	}

	public static void propagateRowsRealTime(int rows[], Buffers buffers,
			long tsOffset, DataMatrixDialogInvoker invoker, Domain domain,
			DataSet dataset, Propagator propagator, CaseAdder learner, boolean adapt, boolean adaptOnlineEM, IPropagationReportable pRep, double alpha) throws ExceptionGarveren {
		
		// All rows run in one pass on the calling thread, without a progress dialog.
		HashMap<String, String> colNameMap = new HashMap<String, String>();
		boolean isDBN = GarverenGUIUtils.isDBNDomain(domain);
		
		List<Integer> oldClassifyCols = null;
		int sequence_id_col = SequenceDescription.getSequenceIDIndex(dataset);
		
		try {
			boolean skipRows = false;
			try {
				if (isDBN && tsOffset > 0) {
					int r_0 = warnTimeWindowIsNotZero(); // is > 0 case
					skipRows = (r_0 == 1);
					if (r_0==2) {
						domain.initializeDBNWindow();
					}
				}
				if (!skipRows) {
					// search for excluded columns
					boolean goAhead = maskIfNecessary(colNameMap, buffers,
							domain, dataset, invoker);
					oldClassifyCols = DataMatrix
							.hideClassificationFlagOnClassifyColumns(dataset,
									domain);

					if (goAhead) {
						for (int i = 0; i < rows.length; i++) {
							
							try { // a failing row must not stop the remaining rows
								propagateRow(rows[i], buffers, domain,
										dataset, propagator, learner, pRep, adapt, adaptOnlineEM, alpha);
								if (isDBN) {
									moveOrResetDBNTimeWindow(domain, dataset,
											sequence_id_col, rows[i]);
								}
							} catch (Exception e) {
								d.log(e);
							}
						}
					}// end if goAhead
				}// end if !Skiprows (from DBN)
			} catch (Exception e) {// end inner try (for filtering and
				// refiltering) and catch
				// what was otherwise thrown
				d.log(e);
				pRep.appendFailure(e, 0);
			}

		} finally { // we want to put the filtering back
			// Column names and classification flags are restored even when propagation throws.
			// Both collections are empty or null when nothing was changed.
			try {
				if (colNameMap != null && colNameMap.size() > 0) {
					unmaskFilteredColumns(colNameMap, dataset);
				}
				if (oldClassifyCols != null && oldClassifyCols.size() > 0) {
					DataMatrix.unHideClassificationFlagOnClassifyColumns(
							oldClassifyCols, dataset);
				}
			} catch (ExceptionGarveren e1) {
				new GarverenGUIError(e1);
			}
		}

	}

	public static void propagateRows(int rows[], Buffers buffers,
			long tsOffset, DataMatrixDialogInvoker invoker, Domain domain,
			DataSet dataset, Propagator propagator, CaseAdder learner, boolean adapt, boolean adaptOnlineEM, IPropagationReportable pRep, double alpha) throws ExceptionGarveren {
		
		// Unlike propagateRowsRealTime, rows are propagated from a timer behind a progress dialog.
		HashMap<String, String> colNameMap = new HashMap<String, String>();
		boolean isDBN = GarverenGUIUtils.isDBNDomain(domain);
		List<Integer> oldClassifyCols = null;
		int sequence_id_col = SequenceDescription.getSequenceIDIndex(dataset);
		try {
			boolean skipRows = false;
			try {
				// the progress dialog parts are created before propagation starts
				final javax.swing.Timer timer = new javax.swing.Timer(0, null);
				final JLabel status = new JLabel("Initializing");
				final JDialog dialog = invoker.getPropagationProgressDialog(status);

				// get dbn-timeslice warning
				if (isDBN && tsOffset > 0) {
					int r_0 = warnTimeWindowIsNotZero(); // is > 0 case
					skipRows = (r_0 == 1);
					if (r_0==2) {
						domain.initializeDBNWindow();
					}
				}
				if (!skipRows) {
					// search for excluded columns
					boolean goAhead = maskIfNecessary(colNameMap, buffers,
							domain, dataset, invoker);
					oldClassifyCols = DataMatrix
							.hideClassificationFlagOnClassifyColumns(dataset,
									domain);

					if (goAhead) {
						timer.addActionListener(new AbstractAction() {
							private int rowIndex = 0;

							public void actionPerformed(ActionEvent e) {
								// Each timer tick propagates rows for at most ALLOW_BLOCKED_TIME
								// milliseconds and then returns, so the event thread can repaint
								// the status label between batches.
								long stop = System.currentTimeMillis()
										+ ALLOW_BLOCKED_TIME;
								while (System.currentTimeMillis() < stop) {
									try {
										if (rowIndex < rows.length) {
											status.setText("Propagating "
													+ rowIndex + " of "
													+ rows.length + "...");
											propagateRow(rows[rowIndex],
													buffers, domain,
													dataset, propagator, learner,
													pRep, adapt, adaptOnlineEM, alpha);
											if (isDBN) {
												moveOrResetDBNTimeWindow(
														domain, dataset,
														sequence_id_col,
														rows[rowIndex]);
											}
											rowIndex++;
										} else {
											timer.stop();
											status.setText("Done!");
											dialog.dispose();
											break;
										}
									} catch (Exception ex) {
										d.log(ex);
										rowIndex++;
									}
								}
							}// end actionPerformed
						});// end AbstractAction()
						timer.start();
						if (dialog != null) {
							dialog.setVisible(true);
						}
						// Stopped again here so the timer does not keep firing once setVisible
						// returns and the column names are restored below.
						timer.stop();
					}// end if goAhead
				}// end if !Skiprows (from DBN)
			} catch (Exception e) {// end inner try (for filtering and
				// refiltering) and catch
				// what was otherwise thrown
				d.log(e);
				pRep.appendFailure(e, 0);
			}

		} finally { // we want to put the filtering back
			try {
				if (colNameMap != null && colNameMap.size() > 0) {
					unmaskFilteredColumns(colNameMap, dataset);
				}
				if (oldClassifyCols != null && oldClassifyCols.size() > 0) {
					DataMatrix.unHideClassificationFlagOnClassifyColumns(
							oldClassifyCols, dataset);
				}
			} catch (ExceptionGarveren e1) {
				new GarverenGUIError(e1);
			}
		}

	}

	/**
	 * Like propagateRows, but asks about a time window that is not at state 0
	 * only once (see alreadyAskedOnDoubleClick).
	 */
	public static void propagateRowsWithDBN(int rows[], Buffers buffers,
			long tsOffset, DataMatrixDialogInvoker invoker, Domain domain,
			DataSet dataset, Propagator propagator, CaseAdder learner, boolean adapt, boolean adaptOnlineEM, IPropagationReportable pRep, double alpha) throws Exception {

		HashMap<String, String> colNameMap = new HashMap<String, String>();
		boolean isDBN = GarverenGUIUtils.isDBNDomain(domain);
		List<Integer> oldClassifyCols = null;
		int sequence_id_col = SequenceDescription.getSequenceIDIndex(dataset);
		
		try {
			boolean skipRows = false;
			try {
				// the progress dialog parts are created before propagation starts
				final javax.swing.Timer timer = new javax.swing.Timer(0, null);
				final JLabel status = new JLabel("Initializing");
				final JDialog dialog = invoker.getPropagationProgressDialog(status);
	

				// get dbn-timeslice warning
				if (isDBN && tsOffset > 0 && !alreadyAskedOnDoubleClick) {
					int r_0 = warnTimeWindowIsNotZero(); // is > 0 case
					skipRows = (r_0 == 1);
					if (r_0==2) {
						domain.initializeDBNWindow();
					}
					alreadyAskedOnDoubleClick = true;
				}
				
				if (!skipRows) {
					// search for excluded columns
					boolean goAhead = maskIfNecessary(colNameMap, buffers,
							domain, dataset, invoker);
					oldClassifyCols = DataMatrix
							.hideClassificationFlagOnClassifyColumns(dataset,
									domain);

					if (goAhead) {
						timer.addActionListener(new AbstractAction() {
							private int rowIndex = 0;

							public void actionPerformed(ActionEvent e) {
								long stop = System.currentTimeMillis()
										+ ALLOW_BLOCKED_TIME;
								
								while (System.currentTimeMillis() < stop) {
									try {

										if (rowIndex < rows.length) {
											
											status.setText("Propagating "
													+ rowIndex + " of "
													+ rows.length + "...");
											propagateRow(rows[rowIndex],
													buffers, domain,
													dataset, propagator, learner,
													pRep, adapt, adaptOnlineEM, alpha);
											if (isDBN) {
												moveOrResetDBNTimeWindow(
														domain, dataset,
														sequence_id_col,
														rows[rowIndex]);
												
											}
											
											rowIndex++;
											
										} else {
											timer.stop();
											status.setText("Done!");
											dialog.dispose();
											break;
										}
									} catch (Exception ex) {
										d.log(ex);
										rowIndex++;
									}
								}
							}// end actionPerformed
						});// end AbstractAction()
						timer.start();
						if (dialog != null) {
							dialog.setVisible(true);
						}
						timer.stop();
					}// end if goAhead
				}// end if !Skiprows (from DBN)
			} catch (Exception e) {// end inner try (for filtering and
				// refiltering) and catch
				// what was otherwise thrown
				d.log(e);
				pRep.appendFailure(e, 0);
			}

		} finally { // we want to put the filtering back
			try {
				if (colNameMap != null && colNameMap.size() > 0) {
					unmaskFilteredColumns(colNameMap, dataset);
				}
				if (oldClassifyCols != null && oldClassifyCols.size() > 0) {
					DataMatrix.unHideClassificationFlagOnClassifyColumns(
							oldClassifyCols, dataset);
				}
			} catch (ExceptionGarveren e1) {
				new GarverenGUIError(e1);
			}
		}

	}
	/**
	 * This flag is static, so all instances share it. Nothing in this class sets it back to false.
	 */
	public static boolean alreadyAskedOnDoubleClick = false;

	/**
	 * Returns -1 for a domain that is not compiled or not a DBN, and on error. Callers act only on
	 * values above 0, so -1 never triggers the time window question.
	 */
	private long getDBNWindowOffset() {
		long result = -1;
		try {
			if (domain.isCompiled() && GarverenGUIUtils.isDBNDomain(domain)) {
				result = domain.getDBNWindowOffset();
			}
		} catch (ExceptionGarveren e) {
			d.log(e);
		}
		return result;
	}

	protected void propagateAllRows(boolean leaveOneOut,
			DataMatrixDialogInvoker invoker, boolean adapt, boolean adaptOnlineEM) {
		
		
		DataSet dataset = this.dataset;
		Domain domain = this.domain;
		Buffers buffers = this.buffers;
		Propagator propagator = this.propagator;
		long tsOffset = getDBNWindowOffset();
		DataMatrixDialogInvoker parent = invoker;
		
		// A fresh report is made per call, and the summary is shown after the whole run, including
		// leave-one-out runs.
		this.report = new PropagationReport();
		
		CaseAdder learner = null;
		try {
			try {
				learner = new CaseAdder(domain, dataset);
				propagateAllRows(parent, tsOffset, domain, dataset, buffers, leaveOneOut,
						propagator, learner, adapt, adaptOnlineEM, report, OnlineEMAdaptationAlpha);
			} catch (ExceptionGarveren e) {
				report.appendFailure(e, 0);
			}
		} finally {
			try {
				if (learner != null) {
					learner.close();
				}
			} catch (ExceptionGarveren e) {
				report.appendFailure(e, 0);
			}
		}
		
		JOptionPane.showMessageDialog(Garveren.mainFrame, report.getPanel(), "Propagation Summary", JOptionPane.INFORMATION_MESSAGE);
	}

	private static void propagateAllRows(DataMatrixDialogInvoker invoker, long tsOffset, Domain domain,
			DataSet dataset, Buffers buffers, boolean leaveOneOut, Propagator propagator, CaseAdder learner, boolean adapt, boolean adaptOnlineEM, IPropagationReportable pRep, double alpha) {

		HashMap<String, String> colNameMap = new HashMap<String, String>();
		List<Integer> oldClassifyCols = null;
		
		Domain d_leaveOneOut = null;// working clone for leave-one-out propagation
		CaseAdder lr_leaveOneOut = null;
		try {
			boolean isDBN = GarverenGUIUtils.isDBNDomain(domain);
			long nRows = dataset.getNumberOfRows();
			
			final javax.swing.Timer timer = new javax.swing.Timer(0, null);
			final JLabel status = new JLabel("Initializing");
			final long numRows = nRows;
			
			final int sequence_id_col = SequenceDescription.getSequenceIDIndex(dataset);
			final JDialog dialog = invoker.getPropagationProgressDialog(status);
			
			boolean skipRows = false;
			final CaseAdder lr;
			final List<Integer> innerClassifyColumns;
			final Domain workingClone;
			
			if (leaveOneOut) {
				// one clone is created here and reused for every row
				d_leaveOneOut = (Domain) domain.clone();
				assert !d_leaveOneOut
						.isCompiled() : "a clone is never compiled";
				GarverenGUIUtils.compile(d_leaveOneOut);
				d_leaveOneOut.setNumberOfCases(0);
				assert d_leaveOneOut
						.isCompiled() : "a clone is never compiled";
				d_leaveOneOut.initialize();
				d_leaveOneOut.saveToMemory();
				
				lr = new CaseAdder(d_leaveOneOut, dataset);
				lr_leaveOneOut = lr;
				workingClone = d_leaveOneOut;
			} else {
				lr = learner;
				workingClone = null;
			}
			
			if (isDBN && tsOffset > 0) {
				int r_0 = warnTimeWindowIsNotZero(); // is > 0 case
				skipRows = (r_0 == 1);
				if (r_0==2) {
					domain.initializeDBNWindow();
				}
			}
			
			if (!skipRows) {
				
				// search for excluded columns
				boolean goAhead = maskIfNecessary(colNameMap, buffers,
						domain, dataset, invoker);
				
				
				innerClassifyColumns = DataMatrix.hideClassificationFlagOnClassifyColumns(dataset,
						domain);
				oldClassifyCols = innerClassifyColumns;
				if (goAhead) {
					timer.addActionListener(new AbstractAction() {
						private long curRow = 0;
						public void actionPerformed(ActionEvent e) {
							long stop = System.currentTimeMillis()
									+ ALLOW_BLOCKED_TIME;
							while (System.currentTimeMillis() < stop) {
								try {
									if (curRow < numRows) {
										status
												.setText("Propagating "
														+ curRow + " of "
														+ numRows + "...");
										if (leaveOneOut) {
											propagateRowLeaveOneOut(
													curRow, buffers,
													domain, dataset,
													propagator,
													innerClassifyColumns,
													lr, workingClone, pRep, alpha);
										} else {
											propagateRow(curRow,
													buffers, domain,
													dataset, propagator,
													lr, pRep, adapt, adaptOnlineEM, alpha);
										}
										
										if (isDBN) {
											moveOrResetDBNTimeWindow(
													domain, dataset,
													sequence_id_col,
													(int) curRow);
										}
									} else {
										timer.stop();
										status.setText("Done!");
										dialog.dispose();
										break;
									}
								} catch (Exception ex) {
									d.log(ex);
								} finally {
									// curRow advances in finally, so a row that throws is logged
									// and skipped rather than retried, and the loop always reaches
									// the end.
									curRow++;
								}
							}
						}
					});// end action listener stuff for the timer
					timer.start();
					dialog.setVisible(true);
					timer.stop();
				}// end if goAhead
			}// end if !skipRows
		} catch (Exception ex) { // exceptions before or at a call to setVisible.
			d.log(ex);
			pRep.appendFailure(ex, 0);
		} finally {
			try {
				
				if (colNameMap != null && colNameMap.size() > 0) {
					unmaskFilteredColumns(colNameMap, dataset);
				}
				if (oldClassifyCols != null && oldClassifyCols.size() > 0) {
					DataMatrix.unHideClassificationFlagOnClassifyColumns(
							oldClassifyCols, dataset);
				}
				
				if (lr_leaveOneOut != null) {
					lr_leaveOneOut.close();
				}
				
				if (d_leaveOneOut != null) {
					d_leaveOneOut.delete();
				}
				
			} catch (ExceptionGarveren e1) {
				new GarverenGUIError(e1);
			}

			
		}
	}


	private static void addLeaveOneOutCasesToDomain(long caseNumToLeave,
			Domain d, DataSet data) throws ExceptionGarveren {
		
		// Example: with 10 rows and row 4 left out, rows 0 to 3 (4 cases) and rows 5 to 9 (5
		// cases) are added. Leaving out row 0 or row 9 skips the empty side.
		if (caseNumToLeave > 0) {
			DataMatrix.addCases(d, data, 0, caseNumToLeave);
		}
		
		if (caseNumToLeave < data.getNumberOfRows() - 1) {
			DataMatrix.addCases(d, data, caseNumToLeave + 1,
					data.getNumberOfRows() - (caseNumToLeave + 1));
		}
	}


	private static void leaveOneOutLearnDomain(long caseNumToLeave,
			Domain domain, DataSet dataset) throws ExceptionGarveren {
		assert domain
				.isCompiled() : "Domain must be compiled";
		assert GarverenGUIUtils.getNodesWithExperienceTables(
				domain).size() > 0 : "";
		// The caller must reset the case count to 0 before this call, so learnTables sees only the
		// cases added here.
		assert domain.getNumberOfCases() == 0;


		addLeaveOneOutCasesToDomain(caseNumToLeave, domain, dataset);
		domain.learnTables();

	}


	private static void propagateRowLeaveOneOut(long caseNumberToLeaveOut,
			Buffers buffers, Domain domain, DataSet dataset,
			Propagator propagator, List<Integer> innerClassifyColumns,
			CaseAdder learner, Domain workingClone, IPropagationReportable pRep, double alpha)
			throws ExceptionGarveren {
		assert buffers != null : "buffers == null";

		// the experience tables of the domain are copied into the working clone
		GarverenGUIUtils.copyExperienceData(domain,workingClone);
		
		workingClone.setNumberOfCases(0);
		workingClone.initialize();
		
		DataPropagator.leaveOneOutLearnDomain(caseNumberToLeaveOut, workingClone, dataset);
		
		
		// The copy builds its readers from workers created for the clone, so beliefs are read from
		// the clone and not from the original domain.
		Buffers leaveOneOutBuffers = buffers
				.getCopyWithNewDomain(workingClone, dataset);

		// unhide the classification columns during the inner propagation
		DataMatrix.unHideClassificationFlagOnClassifyColumns(
				innerClassifyColumns, dataset);

		try {
			
			Propagator leaveOneOutPropagator = propagator.getTemporaryPropagator(workingClone);
			
			doInnerRowPropagation(caseNumberToLeaveOut, leaveOneOutPropagator, 
					workingClone, dataset, leaveOneOutBuffers, learner, false, false, pRep, alpha);
		} catch (Exception e) {
			d.log("ERROR in inner propagation");
			d.log(e);
			pRep.appendFailure(e, caseNumberToLeaveOut, "ERROR in inner propagation");
		} finally {
			DataMatrix.hideClassificationFlagOnClassifyColumns(
					dataset, domain);

		}
	}

	private static Node extractNode(String header, Domain domain) throws ExceptionGarveren {
	    // BEWARE this code is fragile. It depends on the exact format of the
	    // likelihood column headers.
	    boolean originatesUsingIndexes = header.charAt(2) == '#';
	    
	    int stateStartPos = header.indexOf('=');
	    String nodeName;
	    if (originatesUsingIndexes) {
	        nodeName = header.substring(PREFIX.length() + 1,
	                stateStartPos);
	    } else {
	        nodeName = header.substring(PREFIX.length(),
	                stateStartPos);
	    }

	    Node node = null;

	    Node _node = domain.getNodeByName(nodeName);
	    if (_node != null && _node instanceof DiscreteChanceNode) {
	        node = _node;
	    }

	    assert (node == null) ^ (node != null && node instanceof DiscreteChanceNode);

	    return node;
	}

	public static int extractState(Node node, String header) throws ExceptionGarveren {
	    // BEWARE this code is fragile. It depends on the exact format of the
	    // likelihood column headers.
	    DiscreteChanceNode xNode = (DiscreteChanceNode) node;
	    boolean originatesUsingIndexes = header.charAt(2 + 2) == '#';

	    int stateStartPos = header.indexOf('=');
	    int stateCloseParens = header.indexOf(')');

	    String state = header.substring(stateStartPos + 1, stateCloseParens);

	    int stateIdx = -1;
	    if (originatesUsingIndexes) {
	        stateIdx = Integer.parseInt(state);
	    } else {
	        stateIdx = GarverenGUIUtils.getIndexOfLabel(xNode, state);
	    }

	    d.log("Index " + stateIdx);
	    return stateIdx;
	}

	private static void getLikelihoodEvidence(HashMap<DiscreteChanceNode, double[]> evidence, Domain d, DataSet ds, long r, int col_idx) {
	    try {
	        String header = ds.getColumnName(col_idx);
	        if (header.startsWith(PREFIX) && header.indexOf('=') >=0) {
	            //it seems we have a likelihood
	            
	            DiscreteChanceNode node = (DiscreteChanceNode) extractNode(header, d);
	            int stateIdx = extractState(node, header);
	            
	            double[] xe;

	            // Several likelihood columns for one node fill a single vector. For a 3-state node
	            // with columns for states 0 and 2 holding 0.2 and 0.5, the vector is [0.2, 1.0,
	            // 0.5].
	            if (evidence.containsKey(node)) {
	                xe = evidence.get(node);
	            } else {
	                
	                int nStates = node.getNumberOfStates();
	                xe = new double[nStates];
	                // states without a likelihood column default to 1.0
	                for (int sdx = 0; sdx < nStates; sdx++) {
	                    xe[sdx] = 1.0;
	                }
	            }


	            // The cell text must parse as a double.
	            String value = ds.getDataItem(r, col_idx);
	            double lhProb = Double.parseDouble(value);
	            
	            xe[stateIdx] = lhProb;
	            
	            evidence.put(node, xe);
	            
	        }
	    } catch (ExceptionGarveren e) {
	        //no need to catch on this level.
	    }
	}

	/**
	 * Enters the given row as evidence, propagates it and writes the results
	 * back into the dataset.
	 * 
	 * @param row
	 * @param propagator
	 * @param dataset
	 * @throws ExceptionGarveren
	 */
	private static void doInnerRowPropagation(long row, Propagator propagator,
			Domain dataset_domain, DataSet dataset, Buffers buffers,
			CaseAdder learner, boolean adapt, boolean adaptOnlineEM, IPropagationReportable pRep, double alpha)
			throws ExceptionGarveren {

		Exception ex = null;

		// With no propagator or domain, the row is left untouched and nothing is reported.
		if (propagator != null && dataset_domain != null) {

			long numberOfCases = dataset_domain.getNumberOfCases();

			// prior_success gates every later phase. A setup failure or a false result from
			// propagate skips predictions, writing back and adaptation. Reader cleanup and the
			// case-count restore still run.
			boolean prior_success = false; // runs as block bool.
			try {
				// Findings from the previous row are retracted and the domain is initialized, so
				// no evidence carries over between rows.
				dataset_domain.retractFindings(); // just to be sure!!
				assert dataset_domain.isCompiled();
				dataset_domain.initialize();
				learner.addCases(row, 1);
				prior_success = true;
			} catch (ExceptionGarveren e) {
				prior_success = false;
				pRep.appendFailure(e, row);
			}

			try {
				if (prior_success) {

					for (int i = 0; i < buffers.propagationEvidenceReaders
							.size(); i++) {
						BeliefReader r = buffers.propagationEvidenceReaders.get(i);
						r.preparePropagation(row);
					}

					// here we must read the 'likelihood' tables and insert them into the suggested
					// structure for likelihood propagation. I.e., we need to communicate the likelihoods.
					HashMap<DiscreteChanceNode, double[]> evidence = new HashMap<DiscreteChanceNode, double[]>();
					long nCols = dataset.getNumberOfColumns();
					
					for (int col_idx = 0; col_idx < nCols; col_idx++) {
						getLikelihoodEvidence(evidence, dataset_domain, dataset, row, col_idx);
					}
				
					// The result of propagate replaces prior_success, so a false return also skips
					// writing back and adaptation.
					prior_success = propagator.propagate(numberOfCases, row,
						dataset_domain, adapt, adaptOnlineEM, pRep, alpha, evidence);
				}
				
				// A failure while computing predictions is reported but leaves prior_success true,
				// so beliefs are still written into the row.
				if (prior_success && buffers.hasPredictionsToPropagate) {
					try {
						computeNewDBNPredictions(dataset_domain,
								buffers.batchNodePredictions);
					} catch (Exception e) {
						d.log(e);
						pRep
								.appendFailure(e, row,
										"When calculating DNB Predictions!");
					}
				}

				if (prior_success) {
					String errmsg = "When inserting propagated beliefs into dataset. "
							+ "(Perhaps a consequence of error when calculating predictions?).";
					try {
						insertPropagatedBeliefsIntoDataset(dataset_domain, dataset,
								row, prior_success, buffers);
					} catch (Exception e) {
						d.log(e);
						pRep.appendFailure(e, row, errmsg);
					}

					if (buffers.hasPredictionsToPropagate) {

						try {
							insertPropagatedPredictionsIntoDataset(
									dataset_domain, dataset, row, prior_success,
									buffers.batchNodePredictions);
						} catch (Exception e) {
							d.log(e);
							pRep
									.appendFailure(e, row,
											"When inserting propagated DBN Predictions into dataset!");
						}
					}
				}
				if (prior_success) {
					try {
						// With both flags set, fractional update runs before online EM on the same
						// row.
						if (adapt) {
							dataset_domain.adaptClassTablesUsingFractionalUpdate();		
						}
						if (adaptOnlineEM) {
							dataset_domain.adaptClassTablesUsingOnlineEM(alpha);
						}
						
					} catch (Exception e) {
						d.log(e);
						pRep.appendFailure(
								e,
								row,
								"When calling Adapt!");

					}

				}
			} finally {
				// This runs for every reader whether or not preparePropagation was reached, so
				// cleanupAfterPropagation must accept a row that was never prepared.
				for (int i = 0; i < buffers.propagationEvidenceReaders
						.size(); i++) {
					BeliefReader r = buffers.propagationEvidenceReaders.get(i);
					r.cleanupAfterPropagation(row);
				}
				// numberOfCases was read before the row was handed to the CaseAdder. Restoring it
				// here, even after a failure, keeps the domain's case count the same after every
				// row.
				dataset_domain.setNumberOfCases(numberOfCases);// end finallyblock
			}
		}

	}// end doInnerRowPropagation


	private static void insertPropagatedPredictionsIntoDataset(Domain domain, DataSet dataset,
			long row, boolean success, NodePredictionInformationBuffer buf)
			throws ExceptionGarveren {
		// All written values are formatted with the precision from the user's preferences.
		for (NodeInformation inf : buf) {
			NodePredictionInformation info = (NodePredictionInformation) inf;
			Node n = info.monitoredNode;
			if (n instanceof DiscreteNode) {
				DiscreteNode dn = (DiscreteNode) n;
				
				for (Integer state : info.getMonitoredStates()) {
					int destColInDataVector = info.getColumnOfNodeTimeAndStateMarkedForPrediction(
									state);
					
					// States without a prediction column are skipped.
					if (destColInDataVector >= 0) {
						if (success) {
							// A time slice t above 0 reads prediction index t - 1; for example,
							// slice 3 reads getPredictedBelief(state, 2). Slice 0 reads the
							// current belief of the filtering node.
							if (info.timeSlice > 0) {
								dataset.setDataItem(row, destColInDataVector, 
										GarverenGUIUtils.printDouble(
											dn.getPredictedBelief(state, info.timeSlice - 1), Garveren.mainFrame
											.getPreferences().precision));
							} else {
								dataset.setDataItem(row,
										destColInDataVector,
										GarverenGUIUtils.printDouble(
											((DiscreteNode) info.getFilteringNode()).getBelief(state),Garveren.mainFrame
											.getPreferences().precision));
							}	
						} else {
							dataset.setDataItem(row,
									destColInDataVector,
									null);
						}
					}//end if prediction column found  
				}//end for all states that are monitored for this node
			} else if (n instanceof FunctionNode) {//predictions
				FunctionNode fnCD = (FunctionNode) n;
				int destColInDataVector = 
					NodePredictionInformation.getColumnOfNodeAndTimeMarkedForPrediction(
								domain, fnCD, info.timeSlice, dataset);
				
					if (info.timeSlice > 0) {
					dataset.setDataItem(row, destColInDataVector,
							GarverenGUIUtils.printDouble(fnCD.getPredictedValue(info.timeSlice - 1),
							Garveren.mainFrame.getPreferences().precision
							));	
				} else {//time slice == 0
					dataset.setDataItem(row, destColInDataVector,
							GarverenGUIUtils.printDouble(((FunctionNode)info.getFilteringNode()).getValue(),
							Garveren.mainFrame.getPreferences().precision
							));	
				}
				
				
			} else if (n instanceof ContinuousChanceNode) {
				ContinuousChanceNode dn = (ContinuousChanceNode) n;
				
				for (Integer state : info.getMonitoredStates()) {
					int destColInDataVector = info.getColumnOfNodeTimeAndStateMarkedForPrediction(
									state);
					// State 0 is the mean column and state 1 the variance column.
					if (info.timeSlice > 0) {
						dataset.setDataItem(row, destColInDataVector,
								GarverenGUIUtils.printDouble(state == 1 ? dn.getPredictedVariance(info.timeSlice - 1)
									: dn.getPredictedMean(info.timeSlice - 1), Garveren.mainFrame
									.getPreferences().precision
									));	
					} else {//time slice == 0
						ContinuousChanceNode fn = (ContinuousChanceNode) info.getFilteringNode();
						dataset.setDataItem(row, destColInDataVector,
								GarverenGUIUtils.printDouble(state == 1 ? fn.getVariance() : fn.getMean(),
								Garveren.mainFrame.getPreferences().precision
								));	
					}
				}
			}

		}

	}


	private static void insertPropagatedBeliefsIntoDataset(Domain domain, DataSet dataset,
			long row, boolean success, Buffers buffers) throws ExceptionGarveren {
		for (int i = 0; i < buffers.propagationEvidenceReaders.size(); i++) {
			BeliefReader r = buffers.propagationEvidenceReaders.get(i);
			r.read((int) row, success);
		}
	}
	
	
	private static boolean maskIfNecessary(HashMap<String,String> maskedNamesAlongWithOldNames, Buffers buffers, Domain domain,
			DataSet dataset, DataMatrixDialogInvoker invoker) throws ExceptionGarveren {
		
		assert maskedNamesAlongWithOldNames!=null : "colNameMap must not be null at this point";
		assert maskedNamesAlongWithOldNames.size() == 0 : "colNameMap must not contain elements at this point";
		boolean goAhead = true;
		if (hasPredictionsToPropagate(buffers.batchNodePredictions, domain)) {
			NodePredictionInformationBuffer buf = buffers.batchNodePredictions;
			// Masking is considered only when the smallest horizon is 0 or below.
			if (buf != null && buf.size() > 0 && buf.getMinHorizon() <= 0) {
				Collection<String> predsToMask = getColumnNamesToFilter(buf);
				if (predsToMask.size() > 0) {
					int ret = invoker.askUserIfWishesToIgnoreFilteredColumns(predsToMask);
					// Only CANCEL_OPTION stops propagation. OK_OPTION masks the columns, and any
					// other answer propagates with the column names left as they are.
					if (ret==JOptionPane.CANCEL_OPTION) { // Cancel
						goAhead = false;
					} else if (ret == JOptionPane.OK_OPTION) { //OK
						maskedNamesAlongWithOldNames.putAll(maskFilteredColumns(
								predsToMask, dataset));
					} 
				}// end if there are columns to mask
			}
		}
		return goAhead;
	}



	/**
	 * One NodeClassificationInformation is made per node named by a classified column.
	 */
	private static List<NodeInformation> getClassificationNodes(DataSet ds, Domain d)
			throws ExceptionGarveren {
		
		List<NodeInformation> results = new ArrayList<NodeInformation>();
		
		List<String> classificationNodeNames = DataMatrix
				.getNodeNamesOfClassifiedColumns(ds, d);
		assert classificationNodeNames != null : "Dataset: " + ds + ", domain: "
				+ d + ".";
		for (String nName : classificationNodeNames) {
			Node node = d.getNodeByName(nName);
			results.add(NodeClassificationInformation.createInstance(node, ds));
		}

		return results;
	}

	private static Collection<String> getColumnNamesToFilter(
			NodePredictionInformationBuffer buf) throws ExceptionGarveren {
		HashSet<String> predsToMask = new HashSet<String>();
		for (NodeInformation inf : buf) {
			NodePredictionInformation info = (NodePredictionInformation) inf;

			// Only entries with a time slice below 1 name columns to mask. The set keeps each
			// filtering node name once, even when several states of the node are monitored.
			if (info.timeSlice < 1) {
				String fname = info.getFilteringNodeName();

				predsToMask.add(fname);
			}
		}
		return predsToMask;
	}

	/**
	 * Renames the columns corresponding to the given names and returns a map
	 * of the masked column names paired to the old column names.
	 * 
	 * If no column is named ColName, the column "[C]ColName" is used instead.
	 * The masked name is "$ignore$___[C]" followed by the old column name and "_".
	 */
	private static HashMap<String, String> maskFilteredColumns(
			Collection<String> nodeNamesToFilter, DataSet dataset)
			throws ExceptionGarveren {
		HashMap<String, String> res = new HashMap<String, String>();
		String first = "$ignore$___";
		String sep2 = "_";

		for (String oldName : nodeNamesToFilter) {
			String prefix = first + oldName + sep2;
			int theColumn = DataMatrix.getColumnByName(dataset, oldName);
			
			if (theColumn < 0) {
				oldName = "[C]"+oldName;
				theColumn = DataMatrix.getColumnByName(dataset, oldName);
			}
			// Example: a column "Rain" becomes "$ignore$___[C]Rain_". When only "[C]Rain" exists,
			// oldName already carries that prefix and the result is "$ignore$___[C][C]Rain_".
			String newName = first + "[C]"+oldName + sep2;  
			
			assert theColumn >= 0 : "An illegal columnname has emerged in internal book keeping";
			try {
				dataset.setColumnName(theColumn, newName);
			} catch (ExceptionGarveren e) {				
				d.log("oldName: "+oldName);
				d.log("setColumnName("+theColumn+", "+newName + ");");
				// columns renamed earlier in this call are renamed back
				unmaskFilteredColumns(res, dataset);
				throw e;
			}
			// The map value is the name the column actually had, so unmaskFilteredColumns restores
			// it exactly.
			res.put(newName, oldName);
			
		}

		return res;

	}// end filter



	private static void unmaskFilteredColumns(HashMap<String, String> colNameMap,
			DataSet dataset) throws ExceptionGarveren {

		for (String newName : colNameMap.keySet()) {
			String oldName = colNameMap.get(newName);
			// Columns are found again by their masked name, so the restore does not depend on
			// column positions.
			dataset.setColumnName(DataMatrix.getColumnByName(dataset,
					newName), oldName);
		}

	}

	/**
	 * Returns the index of the chosen option: 0 continue, 1 stop, 2 reset and continue, or -1 if
	 * the dialog is closed. Callers skip on 1, reinitialize the window on 2, and otherwise
	 * continue from the current state. Reset is the preselected button.
	 */
	private static int warnTimeWindowIsNotZero() {
		Object options[] = { "Yes, Continue!", "No, Stop!", "Reset and Continue!"};
		
		
		return JOptionPane.showOptionDialog(null,
				"Time window is not at state 0.\nDo you want to continue propagation from current state?", "Propagation Warning", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
		
	}

	/**
	 * State built once by prepareBatchPropagation and shared by every row: the readers that write
	 * beliefs back, the prediction entries, and the classification node information.
	 */
	protected static class Buffers {
		protected NodePredictionInformationBuffer batchNodePredictions;
		protected List<NodeInformation> classificationNodes;
		protected List<BeliefReader> propagationEvidenceReaders;
		HashMap<FunctionNode, Integer> functionNodeMap;
		boolean hasPredictionsToPropagate = false;
		
		public List<BeliefReader> getPropagationEvidenceReaders() {
			return propagationEvidenceReaders;
		}
		
		/**
		 * Readers match by the class of their origin, subclasses included.
		 */
		private List<BeliefReader> getBeliefReadersOfType(Class<? extends Object> c){
			
			List<BeliefReader> res = new ArrayList<BeliefReader>();
			for (BeliefReader br : propagationEvidenceReaders) {
				if (br.getOrigin() == null) {
					continue;
				}
				Class<? extends Object> cBr = br.getOrigin().getClass();
				
				if (c.isAssignableFrom(cBr)){
					res.add(br);
				}
			}
			
			return res;
		}
		
		public NodeList getBatchNodes() {
			List<BeliefReader> discMarginals = getBeliefReadersOfType(BeliefDiscretePropagationWorker.class);
			NodeList res = new NodeList();
			for (BeliefReader br : discMarginals) {
				assert br.getOrigin() instanceof BeliefDiscretePropagationWorker;
				res.add(br.getNode());
			}
			return res; 
		}
		
		public HashMap<Node,int[]> getBatchNodeStates() {
			List<BeliefReader> readers = getBeliefReadersOfType(BeliefDiscretePropagationWorker.class);
			HashMap<Node,int[]> stateMap = new HashMap<Node, int[]>();
			for (BeliefReader r : readers) {
				assert r.getOrigin() instanceof BeliefDiscretePropagationWorker;
				if (!stateMap.containsKey(r.getNode())) {
					stateMap.put(r.getNode(), new int[0]);
				}
				int[] states = stateMap.get(r.getNode());
				// Each node collects its distinct states in first-seen order. Readers for states
				// 2, 0, 2 of one node give [2, 0].
				int si = Arrays.stream(states).filter(i -> { return i == r.getState(); }).findAny().orElse(-1);
				
				if (si < 0) {
					List<Integer> newStates = new ArrayList<Integer>();
					Arrays.stream(states).forEach(i -> { newStates.add(i); } );
					newStates.add(r.getState());
					stateMap.put(r.getNode(), newStates.stream().mapToInt(i -> { return i.intValue(); }).toArray());
				}				
			}//end for readers
			return stateMap;
		}
		
		
		public NodePredictionInformationBuffer getBatchNodePredictions() {
			return batchNodePredictions;
		}
		
		public List<NodeInformation> getClassificationNodes() {
			return classificationNodes;
		}
		
		private Buffers() {
			
		}
		
		public static Buffers createInstance() {
			return new Buffers();
		}

		
		
		protected Buffers getCopyWithNewDomain(Domain d, DataSet data)
				throws ExceptionGarveren {
			
			// classificationNodes and functionNodeMap are left unset in the copy.
			// hasPredictionsToPropagate is carried over unchanged.
			Buffers copy = Buffers.createInstance();
			copy.propagationEvidenceReaders = getBeliefReaders(data, d);
			
			copy.batchNodePredictions = new NodePredictionInformationBuffer();
		
			for (NodeInformation inf : this.batchNodePredictions) {
				copy.batchNodePredictions.add(NodePredictionInformation.getCopyWithNewDomain(inf, d));
			}
		
			copy.hasPredictionsToPropagate = this.hasPredictionsToPropagate;
			
			return copy;
		}
		
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Buffer id: "+System.identityHashCode(this));
			sb.append("\nbatchNodePredictions: ");
			sb.append(this.batchNodePredictions.toString());
			sb.append("\n" +this.classificationNodes.toString());
			return sb.toString();
		}
		
	}

	/**
	 * Marker at the start of likelihood column headers. Example: the header "[L](#Rain=1)" gives
	 * the node name "Rain" and the state text "1", parsed as state index 1.
	 */
	static String PREFIX = "[L]"+"(#";	
	
	
}
