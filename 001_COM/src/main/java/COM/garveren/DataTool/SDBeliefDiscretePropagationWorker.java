/*
 * Supplies a BeliefReader for columns named "[SD](node)". After each successful propagation, the
 * reader writes the standard deviation of a numeric discrete chance node's distribution, formatted
 * to the main frame's preference precision. The node name between the prefix and the first ")" is
 * looked up in the domain. Columns naming an unknown, non-discrete-chance or non-numeric node get
 * no reader. The reader does no work before or after propagation and reports its node but no
 * state.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

class SDBeliefDiscretePropagationWorker implements BatchPropagationRecognizer {

    private DataSet data;
    private Domain domain;
    private static final String PREFIX = "[SD](";

    public SDBeliefDiscretePropagationWorker(Domain domain, DataSet data) {
        this.data = data;
        this.domain = domain;
    }

    @Override
    public boolean matchesColumnName(String columnName) {
        // Only the prefix and the final ")" are checked, so any text between them passes here and
        // is filtered later by the node lookup.
        return columnName.startsWith(PREFIX) && columnName.endsWith(")");
    }

    /**
     * @param columnName
     *            The name of the column
     * @return A node from the column name, or null if the node was not found
     */
    private Node extractNode(String columnName) throws ExceptionGarveren {
        /* Parse the string */
        String nodeName = columnName.substring(PREFIX.length(), columnName.indexOf(")"));
        /* Find the actual node */
        Node node = null;
        // For "[SD](Height)" the name is "Height"; nodes of other kinds are treated as not found.
        Node tempNode = domain.getNodeByName(nodeName);
        if (tempNode != null && tempNode instanceof DiscreteChanceNode) {
            node = tempNode;
        }
        assert node == null
                || ((node != null) && (node instanceof DiscreteChanceNode));
        return node;
    }

    @Override
    public BeliefReader getPropagator(final int columnIndex)
            throws ExceptionGarveren {
        BeliefReader result = null;
        String columnName = data.getColumnName(columnIndex);
        if (matchesColumnName(columnName)) {
            // its a sd column
            final DiscreteChanceNode n = (DiscreteChanceNode) extractNode(columnName);
            // The cast above cannot fail, because extractNode returns only null or a
            // DiscreteChanceNode; the node must also be numeric to provide getVariance.
            if (n != null && (n instanceof NumericDiscreteNode)) {
                result = new BeliefReader() {

                    @Override
                    public void read(int row, boolean propSuccess)
                            throws ExceptionGarveren {
                        if (propSuccess) {
                            // The standard deviation is the square root of the variance; for
                            // example, a variance of 4.0 gives 2.0 before formatting.
                            double variance = ((NumericDiscreteNode) n)
                                    .getVariance();
                            data.setDataItem(row, columnIndex, GarverenGUIUtils
                                    .printDouble(
                                            Math.sqrt(variance),
                                            Garveren.mainFrame.getPreferences().precision));
                        } else {
                            // A failed propagation sets the cell to null rather than leaving an
                            // earlier value.
                            data.setDataItem(row, columnIndex, null);
                        }
                    }

                    @Override
                    public void preparePropagation(long rowIndex)
                            throws ExceptionGarveren {
                    }

                    @Override
                    public void cleanupAfterPropagation(long rowIndex)
                            throws ExceptionGarveren {
                    }

                    @Override
                    public BatchPropagationRecognizer getOrigin() {
                        return SDBeliefDiscretePropagationWorker.this;
                    }

                    @Override
                    public Node getNode() {
                        return n;
                    }

                    @Override
                    public int getState() {
                        // No state index applies, so -1 is returned.
                        return -1;
                    }
                };
            }
        }
        return result;
    }
}
