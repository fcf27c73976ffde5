/*
 * Feeds numbers from a data set into the function nodes of a domain for the length of one row's
 * propagation. A column matches when its whole name is the name of a function node. The reader
 * from getPropagator needs preparePropagation and then cleanupAfterPropagation for the same row.
 * Prepare saves the model's first expression and replaces it with the row's numeric value, and
 * cleanup puts the saved expression back. Its read step writes nothing to the data.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NumberExpression;

/**
 * Worker class responsible for setting the expression of function nodes from the numeric value in the
 * column named after the node, and restoring the expression after propagation.
 */
class ValueFromDataToFunctionNodePropagationWorker implements BatchPropagationRecognizer {
	
	private DataSet data;
	private Domain dom;
	
	public ValueFromDataToFunctionNodePropagationWorker(Domain d,
			DataSet data) {
		this.data = data;
		this.dom = d;
	}
	
	/**
	 * Both affixes are empty, so the label is the full column name, unlike the F( and U( workers.
	 */
	private final static String PREFIX = "";
	private final static String POSTFIX = "";


	
	/**
	 * A lookup error counts as no match instead of being passed on.
	 */
	public boolean matchesColumnName(String s) {
		try {
			return (extractNode(s) instanceof FunctionNode);
		} catch (ExceptionGarveren e) {
			return false;
		}
	}
	
	private Node extractNode(String s) throws ExceptionGarveren {
		String label = s.substring(PREFIX.length(), s.length() - POSTFIX.length());
		Node rslt = null;
		
		Node tmp = dom.getNodeByName(label);
		if (tmp != null 
				&& tmp instanceof FunctionNode
				) {
			rslt = tmp;
		}		
		
		assert (rslt == null || (rslt != null && rslt instanceof FunctionNode)): "Result is either null or a FunctionNode";
		return rslt;
	}
	
	
	public BeliefReader getPropagator(final int columnIndex) throws ExceptionGarveren {
		BeliefReader rslt = null;

		String s = data.getColumnName(columnIndex);

		if (matchesColumnName(s)) {
			final FunctionNode n = (FunctionNode) extractNode(s);

			if (n != null) {

				rslt = new BeliefReader() {
					
				    // State kept per reader: the expression that prepare replaced and the row it
				    // was saved for. Null and -1 mean no backup is pending.
				    private Expression expressionBackup = null;
				    private long backupFromRow = -1;
                    public void read(int row, boolean projection) throws ExceptionGarveren {
                        // do nothing
                    }

                    // Tables are generated before the model is read and again after any change.
                    public void preparePropagation(long row) throws ExceptionGarveren {
                        // set the expression to a number
                        assert expressionBackup == null: "assume backup was nullfied as indication that cleanup was performed!";
                        dom.generateTables();
                        
                        Model m = n.getModel();
                        expressionBackup = m.getExpression(0);
                        backupFromRow = row;
                        
                        assert row < data.getNumberOfRows();
                        String value = data.getDataItem(row, columnIndex);
                        // A null cell, or text that Double.valueOf cannot parse such as abc,
                        // leaves the original expression in place; 2.5 becomes
                        // NumberExpression(2.5). The backup is taken in every case, so cleanup
                        // restores the same expression.
                        if (value != null) {
                            double dval = 0;
                            boolean doChangeExpression = false;
                            try {
                                dval = Double.valueOf(value);
                                doChangeExpression = true;
                            } catch (NumberFormatException nfe) { }
                            if (doChangeExpression) {                            
                                m.setExpression(0, new NumberExpression(dval));
                            }
                        }
                        
                        dom.generateTables();
                    }

                    public void cleanupAfterPropagation(long row) throws ExceptionGarveren {
                        // Restores only when called for the row that prepare saved from. The
                        // backup is cleared in every case, so a second cleanup, or one for another
                        // row, restores nothing.
                        if (row == backupFromRow) {
                            Model m = n.getModel();
                            assert ( m != null && m.getNodes().size() == 0 );
                            m.setExpression(0, expressionBackup);
                        }
                        expressionBackup = null;
                        backupFromRow = -1;
                    }

                    public BatchPropagationRecognizer getOrigin() {
                        return ValueFromDataToFunctionNodePropagationWorker.this;
                    }
                
                    public Node getNode() {
                        return n;
                    }
                
                    public int getState() {
                        return -1;
                    }				
				};
			}
		}

		return rslt;
	}	
}
