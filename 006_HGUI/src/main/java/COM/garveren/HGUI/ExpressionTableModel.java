/*
 * Shows one node's model expressions as a one-row table, with one column per expression, and turns
 * cell edits back into parsed expressions. Typed text first has its function names recased and
 * true/false lowercased by mapOperators, and is then parsed. If parsing fails,
 * createValidExpression stores the raw text inside a marker expression labelled SYNTAX_ID.
 * isValidExpression recognises that marker, and extractInvalidExpression recovers the text so the
 * cell shows what was typed. Utility nodes use a different marker shape from other nodes, and
 * setNode must be called before any cell shows data.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanExpression;
import COM.garveren.HAPI.EqualsExpression;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.IfExpression;
import COM.garveren.HAPI.LabelExpression;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberExpression;

import java.util.HashMap;

/**
 * The purpose of this table model is to display
 * node expressions in a single row.
 */
public class ExpressionTableModel extends NodeTableModel {
  /**
   * Node whose model supplies the columns; it is null until setNode, and while null the table has
   * no rows or columns.
   */
  private COM.garveren.HAPI.Node node;
  private boolean dataMode = true;
  // marks expressions that hold text which could not be parsed
  protected static final String SYNTAX_ID = "HR_Syntax_Error:";

  public ExpressionTableModel () {
    super ();
  }

  /**
   * Activates a new node.
   * @param node the node for the model
   */
  public void setNode (COM.garveren.HAPI.Node node) {
    // A null node makes getModel throw inside the try, so the error is reported and the table
    // stays empty.
    this.node = node;
    // if no model then create one
    try {
      if (node.getModel () == null)
        new Model (node, new NodeList ());
    } catch (Exception ex) {
      new GarverenGUIError (ex);
    }
    // The column count depends on the model's size, so the whole structure is refreshed, not only
    // the cell data.
    fireTableStructureChanged ();
  }

  /**
   * Sets the data mode.
   * If data mode is <CODE>false</CODE>, the cells only show
   * a label and can not be edited.
   */
  public void setDataMode (boolean dataMode) {
    // No table event is fired here, so redrawing the cells is left to the caller.
    this.dataMode = dataMode;
  }

  /**
   * Returns the value for the given cell.
   */
  public Object getValueAt (int row, int col) {
    // The row is ignored because there is only one row.
    if (node == null) return "-";
    if (!dataMode) return GarverenGUIConstants.get("str_expression");
    if (col < 0) return "...";
    try {
      Expression expr = node.getModel ().getExpression (col);
      if (expr != null) {
        String exprStr = null;
        try {
          // While the expression carries the marker, the stored text is recovered and normally
          // returned as typed; only text that itself contains SYNTAX_ID is parsed again and
          // checked once more.
          for ( ; !isValidExpression (expr); expr = Expression.stringToExpression (exprStr, node.getModel (), null)) {
            // Utility nodes and other nodes wrap text in different shapes, so the matching
            // extractor must be used.
            if (node instanceof COM.garveren.HAPI.UtilityNode) exprStr = extractInvalidExpression (expr, true);
            else exprStr = extractInvalidExpression (expr);
            // if the utility functions haven't got the SYNTAX_ID string,
            // then the expression is something else
            if (exprStr.indexOf (SYNTAX_ID) < 0) return exprStr;
          }
        } catch (Exception ex) {
          // If extracting or reparsing throws, the expression as currently held is shown in its
          // printed form.
          return expr.expressionToString ();
        }
        return expr.expressionToString ();
      }
      else
        return GarverenGUIConstants.get("str_undefined");
    } catch  (Exception ex) {
      new GarverenGUIError (ex);
    }
    // Reached only after an error has been reported.
    return "?";
  }

  /**
   * Sets the value at a cell.
   * <P>If the value can not be evaluated as an expression
   * then the text is stored wrapped in an expression
   * marked with <EM>SYNTAX_ID</EM>.
   */
  public void setValueAt (Object obj, int row, int col) {
    // Edits are dropped for negative columns, with no node, or outside data mode, the same cases
    // isCellEditable rejects.
    if (col < 0 || node == null || !dataMode) return;
    // Every row falls to the default branch, so the row number is used only for the update event.
    switch (row) {
      // the expression-row
      default:
      try {
        String exprStr = mapOperators (obj.toString ());
        if (exprStr.trim ().length () == 0) exprStr = " ";
        Expression expr = Expression.stringToExpression (exprStr, node.getModel (), null);
        // Compares the mapped input with the stored expression's printed form. Typing max(1,2)
        // over an expression that prints as max(1,2) stores it again but fires no events.
        boolean changed = node.getModel ().getExpression (col) == null;
        if (!changed) changed = !exprStr.equals (node.getModel ().getExpression (col).expressionToString ());
        node.getModel ().setExpression (col, expr);
        if (changed) {
          fireTableCellUpdated (row, col);
          fireModelDataChanged ();
        }
      } catch (ExceptionSyntax ex) {
        // Unparseable text is wrapped unmapped, exactly as the user typed it, and events are
        // always fired here.
        try {
          Expression expr;
          if (node instanceof COM.garveren.HAPI.UtilityNode) expr = createValidExpression (obj.toString (), true);
          else expr = createValidExpression (obj.toString ());
          node.getModel ().setExpression (col, expr);
          fireTableCellUpdated (row, col);
          fireModelDataChanged ();
        } catch (Exception ex1) {
          new GarverenGUIError (GarverenGUIConstants.get("str_unable_to_store_expression_lb") + obj.toString () + "\n" + GarverenGUIConstants.get("str_due_to_a_syntax_error"));
        }
      } catch (ExceptionInvalidExpression ex) {
        // Same recovery as for a syntax error; only the message differs if wrapping throws.
        try {
          Expression expr;
          if (node instanceof COM.garveren.HAPI.UtilityNode) expr = createValidExpression (obj.toString (), true);
          else expr = createValidExpression (obj.toString ());
          node.getModel ().setExpression (col, expr);
          fireTableCellUpdated (row, col);
          fireModelDataChanged ();
        } catch (Exception ex1) {
          new GarverenGUIError (GarverenGUIConstants.get("str_unable_to_store_expression_lb") + obj.toString () + "\n" + GarverenGUIConstants.get("str_the_expression_is_invalid"));
        }
      } catch (Exception ex) {
        new GarverenGUIError (ex);
      }
    }
  }

  protected boolean isValidExpression (int i) {
    try {
      return isValidExpression (node.getModel ().getExpression (i));
    } catch (Exception ex) {}
    return false;
  }

  /**
   * Recognises both marker shapes. In if(true, SYNTAX_ID label, text) the marker is the second
   * operand; in if(SYNTAX_ID label = text, 0, 0) it is the first operand of the condition. The
   * comparison expects a label to print inside double quotes. Any exception counts as invalid, and
   * expressions that are not IfExpression are valid.
   */
  protected static boolean isValidExpression (Expression expr) {
    try {
      if (expr != null && (expr instanceof IfExpression)) {
        if (((IfExpression) expr).getOperands ().get (1).expressionToString ().equals ("\"" + SYNTAX_ID + "\""))
          return false;
        expr = ((IfExpression) expr).getOperands ().get (0);
        if ((expr instanceof EqualsExpression) &&
            (((EqualsExpression) expr).getOperands ().get (0).expressionToString ().equals ("\"" + SYNTAX_ID + "\"")))
              return false;
      }
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

  /**
   * Marker for ordinary nodes: an always-true condition selects the SYNTAX_ID label, and the raw
   * text is kept as the third operand. Returns null after reporting if construction throws.
   */
  protected static Expression createValidExpression (String exprStr) {
    try {
      return new IfExpression (
        new BooleanExpression (true),
        new LabelExpression (SYNTAX_ID),
        new LabelExpression (exprStr));
    } catch (Exception ex) {
      new GarverenGUIError (ex);
    }
    return null;
  }

  /**
   * Utility nodes keep the text inside an equality test in the condition, and both branches are
   * the number 0.
   */
  protected static Expression createValidExpression (String exprStr, boolean isUtilityNode) {
    if (!isUtilityNode) return createValidExpression (exprStr);
    try {
      return new IfExpression (
        new EqualsExpression (
          new LabelExpression (SYNTAX_ID),
          new LabelExpression (exprStr)
        ),
        new NumberExpression (0),
        new NumberExpression (0));
    } catch (Exception ex) {
      new GarverenGUIError (ex);
    }
    return null;
  }

  /**
   * Takes the printed third operand, cuts off its first and last characters and drops every
   * backslash. For example, the printed form "x\"y", outer quotes included, yields x"y. The
   * expression must be an IfExpression with at least three operands.
   */
  protected static String extractInvalidExpression (Expression expr) throws ExceptionGarveren {
    String hs = ((IfExpression) expr).getOperands ().get (2).expressionToString ();
    char [] cs = hs.substring (1, hs.length () - 1).toCharArray ();
    hs = "";
    for (int i = 0; i < cs.length; i++)
      if (cs [i] != '\\') hs = hs + cs [i];
    return hs;
  }

  /**
   * Same stripping, applied to the second operand of the equality inside a utility marker's
   * condition.
   */
  protected static String extractInvalidExpression (Expression expr, boolean isUtilityNode) throws ExceptionGarveren {
    if (!isUtilityNode) return extractInvalidExpression (expr);
    String hs = ((EqualsExpression) ((IfExpression) expr).getOperands ().get (0)).getOperands ().get (1).expressionToString ();
    char [] cs = hs.substring (1, hs.length () - 1).toCharArray ();
    hs = "";
    for (int i = 0; i < cs.length; i++)
      if (cs [i] != '\\') hs = hs + cs [i];
    return hs;
  }

  /**
   * By default this is <EM>true</EM>.
   * If the provided column number is negative and/or {@link #setDataMode(boolean)}
   * has been called with a false value, then it
   * returns <EM>false</EM>
   */
  public boolean isCellEditable (int row, int col) {
    if (col < 0 || !dataMode) return false;
    return true;
  }

  public int getRowCount () {
    if (node == null) return 0;
    return 1;
  }

  public int getColumnCount () {
    if (node == null) return 0;
    try {
      // Zero when there is no model or when reading its size throws.
      if (node.getModel () == null) return 0;
      return node.getModel ().getSize ();
    } catch (Exception ex) {
      new GarverenGUIError (ex);
    }
    return 0;
  }

  /**
   * Maps lower-case function names to their canonical spelling; built on first use by initMap and
   * shared by all instances.
   */
  private static HashMap <String, String> mapping = null;

  /**
   * Splits the text at each '(' and ','. The trimmed piece before a '(' is looked up in lower
   * case, and its first occurrence is replaced by the canonical spelling. Pieces ending at a
   * comma, and the tail after the last '(', are copied unchanged. For example, NORMAL(0, MAX(1,2))
   * becomes Normal(0, max(1,2)). A name joined to an operator, as in 1+SQRT(4), is not matched.
   */
  private String mapOperators (String s) {
    if (mapping == null) initMap ();
    int lpos = s.indexOf ("("),
    cpos = s.indexOf (",");
    int oldpos = -1;
    String news = "";
    for ( ; lpos >= 0; oldpos = lpos, lpos = s.indexOf ("(", lpos + 1), cpos = s.indexOf (",", oldpos + 1)) {
      boolean comma = cpos >= 0 && cpos < lpos;
      // When a comma comes first, the piece ends there, and the loop update searches for the next
      // '(' from just after that comma.
      if (comma) lpos = cpos;
      String piece = s.substring (oldpos + 1, lpos);
      if (!comma) {
        String key = piece.trim ();
        String value = mapping.get (key.toLowerCase ());
        if (value != null) piece = replace (piece, key, value);
      }
      news = news + piece + (comma ? "," : "(");
    }
    news = news + s.substring (oldpos + 1);
    // Only the first "true" and the first "false", in any case, standing as whole words outside
    // quoted labels, are lowercased.
    int found = findWord (news, "true");
    if (found >= 0) news = news.substring (0, found) + "true" + news.substring (found + "true".length ());
    found = findWord (news, "false");
    if (found >= 0) news = news.substring (0, found) + "false" + news.substring (found + "false".length ());
    return news;
  }

  /**
   * Toggles a quoted flag at each double quote not preceded by a backslash. Outside quotes it
   * matches the word ignoring case, with no identifier character on either side. In TRUE and
   * "TRUE" position 0 is found, while trueness matches nothing; -1 means absent.
   */
  private static int findWord (String s, String word) {
    boolean quoted = false;
    for (int i = 0; i + word.length () <= s.length (); i++) {
      char c = s.charAt (i);
      if (c == '"' && (i == 0 || s.charAt (i - 1) != '\\')) quoted = !quoted;
      else if (!quoted && s.regionMatches (true, i, word, 0, word.length ())
          && (i == 0 || !Character.isJavaIdentifierPart (s.charAt (i - 1)))
          && (i + word.length () == s.length () || !Character.isJavaIdentifierPart (s.charAt (i + word.length ()))))
        return i;
    }
    return -1;
  }

  /**
   * Replaces only the first occurrence, and oldpiece must occur in s. This holds in mapOperators
   * because the key is the trimmed piece itself.
   */
  private String replace (String s, String oldpiece, String newpiece) {
    int pos = s.indexOf (oldpiece);
    return s.substring (0, pos) + newpiece + s.substring (pos + oldpiece.length ());
  }

  /**
   * Keys are lower case because lookups are lowercased first. Entries whose value equals the key
   * still matter, since they turn SIN into sin.
   */
  private void initMap () {
    mapping = new HashMap <> ();
    mapping.put ("abs", "abs");
    mapping.put ("and", "and");
    mapping.put ("beta", "Beta");
    mapping.put ("binomial", "Binomial");
    mapping.put ("ceil", "ceil");
    mapping.put ("cos", "cos");
    mapping.put ("cosh", "cosh");
    mapping.put ("distribution", "Distribution");
    mapping.put ("exp", "exp");
    mapping.put ("exponential", "Exponential");
    mapping.put ("floor", "floor");
    mapping.put ("gamma", "Gamma");
    mapping.put ("geometric", "Geometric");
    mapping.put ("if", "if");
    mapping.put ("log", "log");
    mapping.put ("log2", "log2");
    mapping.put ("log10", "log10");
    mapping.put ("max", "max");
    mapping.put ("min", "min");
    mapping.put ("mod", "mod");
    mapping.put ("negativebinomial", "NegativeBinomial");
    mapping.put ("noisyor", "NoisyOR");
    mapping.put ("normal", "Normal");
    mapping.put ("not", "not");
    mapping.put ("or", "or");
    mapping.put ("poisson", "Poisson");
    mapping.put ("sin", "sin");
    mapping.put ("sinh", "sinh");
    mapping.put ("sqrt", "sqrt");
    mapping.put ("tan", "tan");
    mapping.put ("tanh", "tanh");
    mapping.put ("uniform", "Uniform");
    mapping.put ("weibull", "Weibull");
  }
}
