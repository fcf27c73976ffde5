/*
 * Computes, row by row, an explanation score for each data column whose header names a batch
 * index, a target state and a contrarian state, e.g. [BS2](Fault="on",Sensor='off').
 * matchesColumnName tests a header, readTokens resolves it through the domain into node objects
 * and state indices, and getPropagator wraps those in a BeliefReader whose read writes the
 * formatted score into one row. Every reader shares the domain and data set given to the
 * constructor.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;
import COM.garveren.utils.Tuple;

import java.util.regex.Pattern;

class ExplanationScorePropagationWorker implements BatchPropagationRecognizer {

  private Pattern pat;

  private DataSet data;

  private Domain domain;

  public ExplanationScorePropagationWorker(Domain hd, DataSet ds) {
    data = ds;
    domain = hd;
    pat = Pattern.compile(PATTERN);
  }

  public static String HEADER_BEGIN_TOKEN = "[BS";

  public static String HEADER = "\\[BS\\d+\\]";

  public static String VARBINDINGLIST = ExplanationVariablePropagationWorker.VARBINDINGLIST;

  /**
   * The header is followed by two NODENAME=quoted-label bindings in literal parentheses; the inner
   * unescaped parentheses only form a regex group and add no characters to the accepted text.
   */
  private static String PATTERN = HEADER + "\\((" + VARBINDINGLIST + ")\\)";

  @Override
  public boolean matchesColumnName(String columnName) {
    return pat.matcher(columnName).matches();
  }

  /**
   * reads the batch index from the line e.g. [BS2]
   */
  private int readIndexFromHeader(String line) {
    // Takes the text between "[BS" and the first "]", so "[BS2](A='x',B='y')" gives 2; it is only
    // called after the full pattern matched, so that text is digits.
    return Integer
        .valueOf(line.substring(
            line.indexOf(HEADER_BEGIN_TOKEN) + HEADER_BEGIN_TOKEN.length(),
            line.indexOf("]")));
  }

  private Tuple.Quint<Integer, DiscreteNode, Integer, DiscreteNode, Integer> readTokens(
      String columnName) throws ExceptionGarveren {
    Tuple.Quint<Integer, DiscreteNode, Integer, DiscreteNode, Integer> ret = null;
    if (matchesColumnName(columnName)) {
      int batchIndex = readIndexFromHeader(columnName);
      String stripped = columnName.substring(columnName.indexOf("(") + 1,
          columnName.indexOf(")"));
      // A state label that contains a comma splits into more than two parts here, and the method
      // then returns null.
      String[] varBindings = stripped.split(",");
      if (varBindings.length == 2) {
        String[] targetPair = varBindings[0].split("=");
        String[] contrarianPair = varBindings[1].split("=");
        // Strips the surrounding quotes, so "on" in quotes becomes on, the bare text that the
        // label lookup needs.
        targetPair[1] = targetPair[1].substring(1, targetPair[1].length() - 1);
        contrarianPair[1] = contrarianPair[1].substring(1,
            contrarianPair[1].length() - 1);
        if (targetPair.length == 2 && contrarianPair.length == 2) {
          // An unknown or non-discrete node, or a label whose index is negative, leaves ret null,
          // and the column then gets no reader.
          Node target = domain.getNodeByName(targetPair[0]);
          if (target != null && target instanceof DiscreteNode) {
            DiscreteNode targetNode = (DiscreteNode) target;
            int targetState = GarverenGUIUtils.getIndexOfLabel(targetNode,
                targetPair[1]);
            Node contrarian = domain.getNodeByName(contrarianPair[0]);
            if (contrarian != null && contrarian instanceof DiscreteNode) {
              DiscreteNode contrarianNode = (DiscreteNode) contrarian;
              int contrarianState = GarverenGUIUtils.getIndexOfLabel(contrarianNode,
                  contrarianPair[1]);
              if (targetNode != null && contrarianNode != null
                  && targetState >= 0 && contrarianState >= 0) {
                ret = new Tuple.Quint<Integer, DiscreteNode, Integer, DiscreteNode, Integer>(
                    batchIndex, targetNode, targetState, contrarianNode,
                    contrarianState);
              }
            }
          }
        }
      }
    }
    return ret;
  }

  @Override
  public BeliefReader getPropagator(final int columnIndex) throws ExceptionGarveren {
    BeliefReader ret = null;
    String columnName = data.getColumnName(columnIndex);
    Tuple.Quint<Integer, DiscreteNode, Integer, DiscreteNode, Integer> tokens = readTokens(columnName);
    if (tokens != null) {
      // Quint order is (batch index, target, target state, contrarian, contrarian state), as built
      // in readTokens.
      final DiscreteNode target = tokens.get1();
      final DiscreteNode contrarian = tokens.get3();
      final int batchIndex = tokens.get0();
      final int targetState = tokens.get2();
      final int contrarianState = tokens.get4();
      ret = new BeliefReader() {

        @Override
        public void read(int row, boolean useModel) throws ExceptionGarveren {
          // With the model in use, explanation data for the target state against the contrarian
          // state is computed first, then the domain's score for this batch index is printed with
          // the main frame's precision; otherwise the cell is set to null.
          if (useModel) {
            target.computeExplanationData(targetState, contrarian,
                contrarianState, 1L);
            data.setDataItem(row, columnIndex,
                GarverenGUIUtils.printDouble(
                    domain.getExplanationScore(batchIndex), Garveren.mainFrame
                        .getPreferences().precision));
          } else {
            data.setDataItem(row, columnIndex, null);
          }
        }

        // Nothing is set up or released per propagation run.
        @Override
        public void preparePropagation(long totalCases) throws ExceptionGarveren {
        }

        @Override
        public void cleanupAfterPropagation(long totalCases)
            throws ExceptionGarveren {
        }

        @Override
        public BatchPropagationRecognizer getOrigin() {
          return ExplanationScorePropagationWorker.this;
        }

        @Override
        public Node getNode() {
          return target;
        }

        @Override
        public int getState() {
          return targetState;
        }
      };
    }
    return ret;
  }
}
