/*
 * Fills a data column, row by row, with the name of the first node of a computed explanation, for
 * columns whose header has the form [B3](Fault="on",Sensor='high'). The static regex fragments
 * define that header grammar and are reused by the score worker. matchesColumnName checks a
 * header, readTokens turns it into batch index, target and contrarian nodes and their state
 * indices, and getPropagator returns a BeliefReader that does the per-row work with the shared
 * domain and data set.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HGUI.GarverenGUIUtils;
import COM.garveren.utils.Tuple;

import java.util.regex.Pattern;

class ExplanationVariablePropagationWorker implements BatchPropagationRecognizer {

  private DataSet data;

  private Domain domain;

  public ExplanationVariablePropagationWorker(Domain hd, DataSet ds) {
    data = ds;
    domain = hd;
    pat = Pattern.compile(PATTERN);
  }

  public static String HEADER_BEGIN_TOKEN = "[B";

  /**
   * A node name starts with a letter or underscore, followed by letters, underscores or digits.
   */
  public static String NODENAME = "[a-zA-Z_]+[a-zA-Z_\\d]*";

  /**
   * A label body is any run of characters other than the two quote marks, or a backslash followed
   * by any character.
   */
  public static String STATENAME_Inner = "([^\\\"']|\\\\.)*";

  /**
   * The label body may sit between double or single quotes.
   */
  public static String STATENAME = "(\"" + STATENAME_Inner + "\"|'"
      + STATENAME_Inner + "')";

  public static String HEADER = "\\[B\\d+\\]";

  public static String VARBINDING = NODENAME + "=" + STATENAME;

  public static String VARBINDINGLIST = VARBINDING + "," + VARBINDING;

  /**
   * matchesColumnName requires the whole header to fit this; "[BS2](...)" fails because S is not a
   * digit, so score columns are never taken by this worker.
   */
  private static String PATTERN = HEADER + "\\(" + VARBINDINGLIST + "\\)";

  private Pattern pat;

  @Override
  public boolean matchesColumnName(String columnName) {
    return pat.matcher(columnName).matches();
  }

  /**
   * reads the batch index from the line e.g. [B2]
   */
  private int readIndexFromHeader(String line) {
    // Takes the digits between "[B" and the first "]"; "[B3](...)" gives 3.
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
      String[] varBindings = stripped.split(",");
      if (varBindings.length == 2) {
        String[] targetPair = varBindings[0].split("=");
        String[] contrarianPair = varBindings[1].split("=");
        // These run only when assertions are enabled, and only for the target label; the
        // contrarian label is stripped without a check.
        assert targetPair[1].charAt(0) == '"' || targetPair[1].charAt(0) == '\'' : "state label starts with quote (\" or ')";
        assert targetPair[1].charAt(targetPair[1].length()-1) == '"' || targetPair[1].charAt(targetPair[1].length()-1) == '\'' : "state label ends with quote (\" or ')";
        targetPair[1] = targetPair[1].substring(1, targetPair[1].length() - 1);
        contrarianPair[1] = contrarianPair[1].substring(1, contrarianPair[1].length() - 1);
        // An unknown or non-discrete node, or a negative label index, leaves ret null and no
        // reader is made.
        if (targetPair.length == 2 && contrarianPair.length == 2) {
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
      final DiscreteNode target = tokens.get1();
      final DiscreteNode contrarian = tokens.get3();
      final int batchIndex = tokens.get0();
      final int targetState = tokens.get2();
      final int contrarianState = tokens.get4();
      ret = new BeliefReader() {

        @Override
        public void read(int row, boolean useModel) throws ExceptionGarveren {
          // Computes explanation data for the target state against the contrarian state, then
          // writes the name of the first node in the explanation for this batch index.
          if (useModel) {
            try {
              target.computeExplanationData(targetState, contrarian,
                  contrarianState, 1L);
              NodeList explanation = domain.getExplanation(batchIndex);
              data.setDataItem(row, columnIndex, explanation.get(0).getName());
            } catch (ExceptionGarveren exh) {
              data.setDataItem(row, columnIndex, null);
              throw exh;
            }
          } else {
            data.setDataItem(row, columnIndex, null);
          }
        }

        @Override
        public void preparePropagation(long totalCases) throws ExceptionGarveren {
        }

        @Override
        public void cleanupAfterPropagation(long totalCases)
            throws ExceptionGarveren {
        }

        // Lets callers tell which recognizer made this reader.
        @Override
        public BatchPropagationRecognizer getOrigin() {
          return ExplanationVariablePropagationWorker.this;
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
