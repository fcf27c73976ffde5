/*
 * Computes an Adler-32 checksum over a network model, or over a data frame's title and modified
 * flag, so two states can be compared through a single long. Each public evaluate creates one
 * instance with a bit-mask filter, walks the model and returns the sum. The accumulate overloads
 * turn names, numbers, flags, tables, expressions and attributes into bytes, and the per-type
 * methods choose which parts of each node kind take part. Each IGNORE_ bit set in the filter drops
 * one group of data. Adler-32 depends on byte order, so the walk order is part of the result.
 */
package COM.garveren.utils;

import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.BooleanDFNode;
import COM.garveren.HAPI.Class;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteFunctionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.IntervalDFNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.LabelledDFNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumberedDFNode;
import COM.garveren.HAPI.Table;
import COM.garveren.HAPI.UtilityNode;
import COM.garveren.HGUI.GarverenGUIUtils;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.Adler32;

public class GarverenChecksum {

  /**
   * Each flag is a single bit, so several can be combined with |; isIgnored tests whether a given
   * bit is set in the filter.
   */
  public static final int IGNORE_NAMES = 1;
  public static final int IGNORE_LABELS = 2;
  public static final int IGNORE_ATTRIBUTES = 4;
  public static final int IGNORE_EXPERIENCETABLES = 8;
  public static final int IGNORE_FADINGTABLES = 16;
  public static final int IGNORE_TABLES = 32;
  public static final int IGNORE_EXPRESSIONS = 64;
  public static final int IGNORE_STATE_VALUES = 128;
  public static final int IGNORE_EDGES = 256;
  public static final int IGNORE_POSITIONS = 512;
  public static final int IGNORE_SAMPLESPERINTERVAL = 1024;
  public static final int IGNORE_TABLE_DATA = 2048;
  public static final int IGNORE_TRIANGULATION_METHOD = 4096;

  public static final int DEFAULT_FILTER = 0;

  /**
   * 1|2|4|512 = 519: names, labels, attributes and positions are left out, and everything else
   * still counts.
   */
  public static final int NEED_TO_RECOMPILE = IGNORE_NAMES | IGNORE_LABELS | IGNORE_ATTRIBUTES | IGNORE_POSITIONS;
  /**
   * Sums to 8135. IGNORE_TABLES, IGNORE_EXPERIENCETABLES and IGNORE_FADINGTABLES stay clear while
   * IGNORE_TABLE_DATA is set, so table sizes still enter the sum but their values do not.
   */
  public static final int TABLE_COMPATIBILITY = IGNORE_NAMES | IGNORE_LABELS | IGNORE_ATTRIBUTES | IGNORE_EXPRESSIONS
      | IGNORE_STATE_VALUES | IGNORE_EDGES | IGNORE_POSITIONS | IGNORE_SAMPLESPERINTERVAL | IGNORE_TABLE_DATA
      | IGNORE_TRIANGULATION_METHOD;

  private final int filter;

  private int pow;

  private static final int BASE_64 = (1 << 6) - 1;

  private static final int TMP_TABLE_DATA_SIZE = 4096;
  /**
   * Static, so every instance reads table values through this same 4096-entry buffer.
   */
  private static double[] tmpTableData = new double[TMP_TABLE_DATA_SIZE];
  private final Adler32 accumulatedValue;

  private static int isSavedCount = 0;
  public static final boolean SAVE_MODEL_SNAPSHOT = false;

  private boolean isIgnored(int ignore) {
    return (filter & ignore) != 0;
  }

  /**
   * The filter is fixed for the instance's life; the fresh Adler32 starts at the value 1.
   */
  public GarverenChecksum(int filter) {
    this.filter = filter;      
    accumulatedValue = new Adler32();
  }

  public static long evaluate(NetworkModel model) throws ExceptionGarveren {
    return evaluate(model, DEFAULT_FILTER);
  }

  /**
   * Only the frame's title and its data set's modified flag enter the sum; if reading the flag
   * throws, the frame is hashed as if it were modified.
   */
  public static long evaluate(DataMatrixFrame frame) {
    GarverenChecksum garverenChecksum = new GarverenChecksum(DEFAULT_FILTER);
    garverenChecksum.accumulate(frame.getTitle());    
    try{
      garverenChecksum.accumulate(frame.matrix().getDataSet().isModified());
    }catch(ExceptionGarveren ex){
      d.log(ex);
      garverenChecksum.accumulate(true);
    }              
    return garverenChecksum.getSum();
  }
  
  /**
   * A null model gives 0, which an empty model never matches, because an Adler32 that has seen no
   * bytes reports 1. Any model that is not a Domain is hashed as a Class, which adds the class
   * name, inputs and outputs after the common network data.
   */
  public static long evaluate(NetworkModel model, int filter) throws ExceptionGarveren {
    if (model == null) {
      return 0;
    } else {
      GarverenChecksum garverenChecksum = new GarverenChecksum(filter);
      if (model instanceof Domain) {
        garverenChecksum.accumulate((Domain) model);
      } else {
        garverenChecksum.accumulate((Class) model);
      }

      if(filter != NEED_TO_RECOMPILE){
        String message = "domain";
        if(model instanceof Class){
          message = ((Class)model).getName();
        }
      }

      return garverenChecksum.getSum();
    }
  }

  private long getSum() {
    return accumulatedValue.getValue();
  }

  /**
   * Nodes go in the order getNodes returns them, so the same nodes listed in another order yield a
   * different sum.
   */
  private void accumulate(NetworkModel model) throws ExceptionGarveren {

    for(Node node: model.getNodes()){
      accumulate(node);
    }
    
    accumulate(model.getAttributes());

	  accumulateTriangulationMethod(model);
  }

  /**
   * These four compile attributes are read one by one and depend only on
   * IGNORE_TRIANGULATION_METHOD, so they still count when IGNORE_ATTRIBUTES is set.
   */
  private void accumulateTriangulationMethod(NetworkModel model) throws ExceptionGarveren {
    Object attributes = null;
    if (!isIgnored(IGNORE_TRIANGULATION_METHOD)) {
      accumulate(model.getAttribute("HR_Compile_TriangMethod"));
      accumulate(model.getAttribute("HR_Compile_Optimal_Parameter_A"));
      accumulate(model.getAttribute("HR_Compile_Optimal_Parameter_B"));
      accumulate(model.getAttribute("HR_Compile_Optimal_Parameter_C"));
    }
  }

  /**
   * Sorting by key first makes the sum independent of the order attributes are listed in; the sort
   * reorders the list that was passed in.
   */
  private void accumulate(ArrayList<Attribute> attributes) throws ExceptionGarveren {
    if (!isIgnored(IGNORE_ATTRIBUTES)) {
      Collections.sort(attributes, new Comparator<Attribute>() {
        @Override
        public int compare(Attribute o1, Attribute o2) {
          assert o1 != null : "a key cannot be null guaranteed by Map";
          return o1.getKey().compareTo(o2.getKey());
        }
      });
      for (Attribute a : attributes) {
        accumulate(a.getKey());
        accumulate(a.getValue());
      }
    }
  }

  private void accumulate(Domain domain) throws ExceptionGarveren {
    accumulate((NetworkModel) domain);
  }

  /**
   * The class name obeys IGNORE_NAMES, but input names are added regardless. Outputs go through
   * accumulateNode, so only their generic node data counts, not type-specific tables or state
   * values.
   */
  private void accumulate(Class clazz) throws ExceptionGarveren {
    if (clazz == null) {
      return;
    }
    accumulate((NetworkModel) clazz);

    NodeList inputNodes = clazz.getInputs();
    if (!isIgnored(IGNORE_NAMES)) {
      accumulate(clazz.getName());
    }
    for (Node node: inputNodes){
      accumulate(node.getName());
    }

    NodeList outputNodes = clazz.getOutputs();
    
    for(Node node: outputNodes){
      accumulateNode(node);
    }
  }
  

  /**
   * Null adds no bytes, so a null string and an empty string leave the sum the same.
   */
  private void accumulate(String s) {
    if (s != null) {
      int length = s.length();
      for (int i = 0; i < length; i++) {
        accumulate(s.charAt(i));
      }
    }
  }

  /**
   * Each char goes in as two bytes, low byte first: 'A' (0x0041) adds 0x41, then 0x00.
   */
  private void accumulate(char c) {
    accumulatedValue.update(c & 0xFF);
    accumulatedValue.update(((char) (c >> 8)) & 0xFF);
  }

  /**
   * Four bytes, least significant first: 258 (0x102) adds 2, 1, 0, 0.
   */
  private void accumulate(int i) {
    accumulatedValue.update(i & 0xFF);
    i = i >> 8;
    accumulatedValue.update(i & 0xFF);
    i = i >> 8;
    accumulatedValue.update(i & 0xFF);
    accumulatedValue.update((i >> 8) & 0xFF);
  }

  /**
   * Eight bytes, least significant first, matching the byte order of the int overload.
   */
  private void accumulate(long i) {
    for (int b = 0; b < 8; b++) {
      accumulatedValue.update((int) (i & 0xFF));
      i >>= 8;
    }
  }

  /**
   * Hashes the raw IEEE bit pattern, so 0.0 and -0.0 give different sums, while doubleToLongBits
   * maps every NaN to one pattern.
   */
  private void accumulate(double value) {
    accumulate(Double.doubleToLongBits(value));
  }

  /**
   * The size is added even when IGNORE_TABLE_DATA is set; the values follow in chunks. A size of
   * 10000 reads 4096, then 4096, then 1808 values, and a size of 0 makes one call for 0 values and
   * stops.
   */
  private void accumulate(Table t) throws ExceptionGarveren {
    if (t == null) {
      return;
    }

    long currentTableSize = t.getSize();

    accumulate(currentTableSize);

    int offSet = 0;

    int tmpDataSize;
    int i = 0;
    if (!isIgnored(IGNORE_TABLE_DATA)) {
      double[] tmp = tmpTableData;
      // read the table in chunks of at most TMP_TABLE_DATA_SIZE values
      do{
        tmpDataSize = Math.min(TMP_TABLE_DATA_SIZE, (int)currentTableSize - TMP_TABLE_DATA_SIZE * i);
        t.getData(tmpTableData, offSet, tmpDataSize);
        ++i;
        offSet += tmpDataSize;
        for (int j = 0; j < tmpDataSize;j++) {
          // tmp is the same array as tmpTableData, so each pass hashes exactly the values the
          // preceding getData call filled in.
          accumulate(tmp[j]);
        }
      }while(offSet < currentTableSize);
    }
  }

  /**
   * Output clones add no table at all, whatever the filter says.
   */
  private void accumulateTable (Node node) throws ExceptionGarveren {
    if(GarverenGUIUtils.isOutputClone(node)){
      return;
    }
    accumulate(node.getTable());
  }

  /**
   * Each of the three flags adds the int 1 only when true, then the expression's text form
   * follows; a null expression adds nothing.
   */
  private void accumulate(Expression expr) throws ExceptionGarveren {
    if (expr == null) {
      return;
    }
    accumulate(expr.isCompositeExpression());
    accumulate(expr.isConstantExpression());
    accumulate(expr.isNodeExpression());
    accumulate(expr.expressionToString());

  }

  /**
   * Node names and the generated-table flag always count; the expressions are fetched by index
   * from 0 up to getSize() only when IGNORE_EXPRESSIONS is clear.
   */
  private void accumulate(Model model) throws ExceptionGarveren {
    if (model == null) {
      return;
    }

    for(Node node: model.getNodes()){
      accumulate(node.getName());
    }
    accumulate(model.tableIsGenerated());
    long numberOfExpressions = model.getSize();
    if (!isIgnored(IGNORE_EXPRESSIONS)) {
      for (int i = 0; i < numberOfExpressions; i++) {
        accumulate(model.getExpression(i));
      }
    }
    if (!isIgnored(IGNORE_SAMPLESPERINTERVAL)) {
      accumulate(model.getNumberOfSamplesPerInterval());
    }
  }

  /**
   * False adds no bytes and true adds the int 1, so a false flag leaves the sum as if the flag
   * were not hashed at all.
   */
  private void accumulate(boolean b) {
    if (b) {
      accumulate(1);
    }
  }

  /**
   * Categories map to 1 to 5; any other value, including null, adds nothing.
   */
  private void accumulate(NetworkModel.Category c) {
    if (c == NetworkModel.H_CATEGORY_CHANCE) {
      accumulate(1);
    }
    if (c == NetworkModel.H_CATEGORY_DECISION) {
      accumulate(2);
    }
    if (c == NetworkModel.H_CATEGORY_FUNCTION) {
      accumulate(3);
    }
    if (c == NetworkModel.H_CATEGORY_INSTANCE) {
      accumulate(4);
    }
    if (c == NetworkModel.H_CATEGORY_UTILITY) {
      accumulate(5);
    }
  }

  /**
   * Kinds map to 1 to 3; null or any other kind adds nothing.
   */
  private void accumulate(NetworkModel.Kind k) {
    if (k == null) {
      return;
    }
    if (k == NetworkModel.H_KIND_CONTINUOUS) {
      accumulate(1);
    }
    if (k == NetworkModel.H_KIND_DISCRETE) {
      accumulate(2);
    }
    if (k == NetworkModel.H_KIND_OTHER) {
      accumulate(3);
    }
  }

  /**
   * The first matching type wins, with InstanceNode tested before all the others; a node matching
   * none of these types adds nothing to the sum.
   */
  private void accumulate(Node node) throws ExceptionGarveren {

    if (node instanceof InstanceNode) {
      accumulateInstanceNode((InstanceNode)node);
    }else if(node instanceof BooleanDCNode){
      accumulateBooleanDCNode((BooleanDCNode)node);
    }else if(node instanceof IntervalDCNode){
      accumulateIntervalDCNode((IntervalDCNode)node);
    }else if(node instanceof LabelledDCNode){
      accumulateLabelledDCNode((LabelledDCNode)node);
    }else if(node instanceof NumberedDCNode){
      accumulateNumberedDCNode((NumberedDCNode)node);
    }else if(node instanceof BooleanDDNode){
      accumulateBooleanDDNode((BooleanDDNode)node);
    }else if(node instanceof IntervalDDNode){
      accumulateIntervalDDNode((IntervalDDNode)node);
    }else if(node instanceof LabelledDDNode){
      accumulateLabelledDDNode((LabelledDDNode)node);
    }else if(node instanceof NumberedDDNode){
      accumulateNumberedDDNode((NumberedDDNode)node);
    }else if(node instanceof BooleanDFNode){
      accumulateBooleanDFNode((BooleanDFNode)node);
    }else if(node instanceof IntervalDFNode){
      accumulateIntervalDFNode((IntervalDFNode)node);
    }else if(node instanceof LabelledDFNode){
      accumulateLabelledDFNode((LabelledDFNode)node);
    }else if(node instanceof NumberedDFNode){
      accumulateNumberedDFNode((NumberedDFNode)node);
    }else if(node instanceof FunctionNode){
      accumulateFunctionNode((FunctionNode)node);
    }else if(node instanceof ContinuousChanceNode){
      accumulateContinuousChanceNode((ContinuousChanceNode)node);
    }else if(node instanceof UtilityNode){
      accumulateUtilityNode((UtilityNode)node);
    }
  }

  /**
   * Adds, in order: name, label, position x then y, model, children names, attributes (skipped for
   * output clones), category and kind. A null node adds nothing.
   */
  private void accumulateNode(Node node) throws ExceptionGarveren {
    if(node == null){
      return;
    }
    NodeList nodeList;
    NetworkModel.Kind nodeKind;
    NetworkModel.Category nodeCategory;

    if (!isIgnored(IGNORE_NAMES)) {
      accumulate(node.getName());
    }
    if (!isIgnored(IGNORE_LABELS)) {
      accumulate(node.getLabel());
    }
    if (!isIgnored(IGNORE_POSITIONS)) {
      Point2D position = node.getPosition();
      accumulate(position.getX());
      accumulate(position.getY());
    }
    accumulate(node.getModel());

    if (!isIgnored(IGNORE_EDGES)) {
      nodeList = node.getChildren();
      for (Node child: nodeList){
        accumulate(child.getName());
      }
    }

    if(!GarverenGUIUtils.isOutputClone(node)){
      accumulate(node.getAttributes());
    }




    nodeCategory = node.getCategory();
    accumulate(nodeCategory);
    nodeKind = node.getKind();
    accumulate(nodeKind);
  }

  /**
   * The state count is added even when IGNORE_LABELS is set; only the state labels after it depend
   * on that flag.
   */
  private void accumulateDiscreteNode(DiscreteNode n) throws ExceptionGarveren {
    accumulateNode(n);

    if (!isIgnored(IGNORE_TABLES)) {
      accumulateTable(n);
    }
    int numberOfStates = n.getNumberOfStates();
    accumulate(numberOfStates);

    if (!isIgnored(IGNORE_LABELS)) {
      for(int i = 0;i < numberOfStates; i++){
        accumulate(n.getStateLabel(i));
      }
    }


  }

  /**
   * Experience and fading tables count only when the node has them and the matching flag is clear.
   */
  private void accumulateDiscreteChanceNode(DiscreteChanceNode n) throws ExceptionGarveren {
    accumulateDiscreteNode(n);

    if (!isIgnored(IGNORE_EXPERIENCETABLES) && n.hasExperienceTable()) {
      accumulate(n.getExperienceTable());
    }

    if (!isIgnored(IGNORE_FADINGTABLES) && n.hasFadingTable()) {
      accumulate(n.getFadingTable());
    }
  }

  private void accumulateBooleanDCNode (BooleanDCNode node) throws ExceptionGarveren {
    accumulateDiscreteChanceNode(node);
  }

  /**
   * State values come after the discrete chance data; the numbered and the decision and function
   * interval or numbered variants below follow this same pattern.
   */
  private void accumulateIntervalDCNode(IntervalDCNode n) throws ExceptionGarveren {
    accumulateDiscreteChanceNode(n);
    if (!isIgnored(IGNORE_STATE_VALUES)) {
      int numberOfStates = n.getNumberOfStates();
      for(int i = 0; i < numberOfStates; i++ ){
        accumulate(n.getStateValue(i));
      }
    }
  }

  private void accumulateLabelledDCNode(LabelledDCNode n) throws ExceptionGarveren {
    accumulateDiscreteChanceNode(n);
  }

  private void accumulateNumberedDCNode(NumberedDCNode n) throws ExceptionGarveren {
    accumulateDiscreteChanceNode(n);
    if (!isIgnored(IGNORE_STATE_VALUES)) {
      int numberOfStates = n.getNumberOfStates();
      for(int i = 0; i < numberOfStates; i++ ){
        accumulate(n.getStateValue(i));
      }
    }

  }

  private void accumulateDiscreteDecisionNode(DiscreteDecisionNode n) throws ExceptionGarveren {
    accumulateDiscreteNode(n);
  }

  private void accumulateBooleanDDNode (BooleanDDNode node) throws ExceptionGarveren {
    accumulateDiscreteDecisionNode(node);
  }

  private void accumulateIntervalDDNode(IntervalDDNode n) throws ExceptionGarveren {
    accumulateDiscreteDecisionNode(n);
    if (!isIgnored(IGNORE_STATE_VALUES)) {
      int numberOfStates = n.getNumberOfStates();
      for(int i = 0; i < numberOfStates; i++ ){
        accumulate(n.getStateValue(i));
      }
    }
  }

  private void accumulateLabelledDDNode(LabelledDDNode n) throws ExceptionGarveren {
    accumulateDiscreteDecisionNode(n);
  }

  private void accumulateNumberedDDNode(NumberedDDNode n) throws ExceptionGarveren {
    accumulateDiscreteDecisionNode(n);
    if (!isIgnored(IGNORE_STATE_VALUES)) {
      int numberOfStates = n.getNumberOfStates();
      for(int i = 0; i < numberOfStates; i++ ){
        accumulate(n.getStateValue(i));
      }
    }
  }

  private void accumulateDiscreteFunctionNode(DiscreteFunctionNode n) throws ExceptionGarveren {
    accumulateDiscreteNode(n);
  }

  private void accumulateBooleanDFNode (BooleanDFNode node) throws ExceptionGarveren {
    accumulateDiscreteFunctionNode(node);
  }

  private void accumulateIntervalDFNode(IntervalDFNode n) throws ExceptionGarveren {
    accumulateDiscreteFunctionNode(n);
    if (!isIgnored(IGNORE_STATE_VALUES)) {
      int numberOfStates = n.getNumberOfStates();
      for(int i = 0; i < numberOfStates; i++ ){
        accumulate(n.getStateValue(i));
      }
    }
  }

  private void accumulateLabelledDFNode(LabelledDFNode n) throws ExceptionGarveren {
    accumulateDiscreteFunctionNode(n);
  }

  private void accumulateNumberedDFNode(NumberedDFNode n) throws ExceptionGarveren {
    accumulateDiscreteFunctionNode(n);
    if (!isIgnored(IGNORE_STATE_VALUES)) {
      int numberOfStates = n.getNumberOfStates();
      for(int i = 0; i < numberOfStates; i++ ){
        accumulate(n.getStateValue(i));
      }
    }
  }

  /**
   * Unlike the discrete chance nodes, no fading table is hashed here.
   */
  private void accumulateContinuousChanceNode(ContinuousChanceNode n) throws ExceptionGarveren {
    accumulateNode(n);

    if (!isIgnored(IGNORE_TABLES)) {
      accumulateTable(n);
    }

    if (!isIgnored(IGNORE_EXPERIENCETABLES) && n.hasExperienceTable()) {
      accumulate(n.getExperienceTable());
    }
  }

  /**
   * Function nodes contribute only their generic node data.
   */
  private void accumulateFunctionNode(FunctionNode n)	throws ExceptionGarveren {
    accumulateNode(n);

  }

  /**
   * accumulate(Class) walks the whole instance class, nested nodes included. Names of nodes bound
   * to class inputs are then added in the class's input order, with unbound inputs skipped.
   * Outputs count only through accumulateNode.
   */
  private void accumulateInstanceNode(InstanceNode n) throws ExceptionGarveren {
    NodeList instanceOutputs;

    accumulateNode(n);

    accumulate(n.getInstanceClass());

    NodeList classInputs = n.getInstanceClass().getInputs();
    for (Node classInput : classInputs){
      Node instanceInput = n.getInput(classInput);
      if (instanceInput != null)
        accumulate(instanceInput.getName());
    }

    instanceOutputs = n.getOutputs();
    for (Node output : instanceOutputs) {
      accumulateNode(output);
    }
  }

  /**
   * Adds the generic node data, then the table unless IGNORE_TABLES is set.
   */
  private void accumulateUtilityNode(UtilityNode n) throws ExceptionGarveren {
    accumulateNode(n);
    if (!isIgnored(IGNORE_TABLES)) {
      accumulateTable(n);
    }
  }

}
