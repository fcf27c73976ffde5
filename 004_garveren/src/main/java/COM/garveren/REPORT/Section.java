package COM.garveren.REPORT;

import COM.garveren.MODEL.Batch;
import COM.garveren.MODEL.Case;
import COM.garveren.MODEL.CaseSet;
import COM.garveren.MODEL.ContinuousChanceNode;
import COM.garveren.MODEL.DiscreteNode;
import COM.garveren.MODEL.Network;
import COM.garveren.MODEL.Node;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** This class represents a section of a report. A section consists of two parts: A description and a dynamic line. The description is free text which can optionally in parts be dynamically finds it's text by looking in a data file column. A dynamic line can show a line for each matching entry in a data file. It can also draw values from that data file. 
*/
public class Section extends ReportElement {
	/**Nice number format for belief probabilities.*/
	private static DecimalFormat numberFormat = new DecimalFormat("##0.00");
	/**The description part of the Section. If not set, the Section is draw as empty.*/
	protected ReportElement description = null;
	/**The dynamic line part of the Section.*/
    protected DynamicLine dynLine = null;
    /**A CaseSet. Typically the one corresponding to the data file to this line is generating lines for.*/
    private CaseSet cases = null;
    /**A Batch. Typically this is the batch that used the CaseSet and the given Network of this Report.*/
    private Batch beliefs = null;
    /**A JPanel containing the description part. It is either the description or a place holder JPanel if no description is defined.*/
    private JPanel descriptionPanel = new JPanel(new GridLayout(1,1));
    /**A JPanel containing the DynamicLine part. It is either the DynamicLine or a place holder JPanel if no DynamicLine is defined.*/
    private JPanel dynLinePanel = new JPanel(new GridLayout(1,1));
    
    /**
     * Creates and returns a new Section object.
     */
    public Section() {
    	// Two stacked rows, the description above the line template; each row shows a placeholder
    	// label until a part is set.
    	setLayout(new GridLayout(2,1));
    	descriptionPanel.add(new JLabel("<Description>"));
    	dynLinePanel.add(new JLabel("<Line Generating Template>"));
        add(descriptionPanel);
        add(dynLinePanel);
        
        setBackground(Color.BLACK);
    }
    
    /**
     * Sets the description part. Pass null to erase.
     */
    public void setDescription(ReportElement description) {
    	this.description = description;
    	
    	// Each holder panel uses a 1x1 grid, so it must be cleared before adding or the old child
    	// would stay beside the new one.
    	descriptionPanel.removeAll();
    	if (this.description != null) {
    		this.description.setReportParent(this);
    		descriptionPanel.add(this.description);
    	} else {
    		JLabel jLabel = new JLabel("<Description>");
    		descriptionPanel.add(jLabel);
    	}
    	
    	// Swapping the child changes the component tree, so the layout has to be redone for the
    	// change to show.
    	validate();
    }
    
    /**
     * Returns the description part.
     */
    public ReportElement getDescription() {
    	return description;
    }
    
    /**
     * Sets the dynamic line part. Pass null to erase.
     */
    public void setLine(DynamicLine dynLine) {
    	// Passing null removes the line part from the editor view; render still reads this field.
    	this.dynLine = dynLine;
    	
    	dynLinePanel.removeAll();
    	if (dynLine != null) {
    		dynLine.setReportParent(this);
    		dynLinePanel.add(dynLine);
    	} else {
    		dynLinePanel.add(new JLabel("<Line Generating Template>"));
    	}
    	
    	validate();
    }
    
    /**
     * Returns the dynamic line part.
     */
    public DynamicLine getLine() {
    	return dynLine;
    }
    
    /**
     * Sets backing data for this section. Typically a CaseSet and a Batch. If the dynamic line is based on values from the CaseSet or the Batch you can reference those values in this section.
     */
    public void setBackingData(CaseSet cases, Batch beliefs) {
    	this.cases = cases;
    	this.beliefs = beliefs;
    }
    
    /**
     * Renders the section as a PdfElement.
     */
    public Element render(Report parent, Document document, PdfWriter writer) {
    	// Any exception raised while building, including from absent backing data or an unmatched
    	// node name, makes this method return null instead of a partial table.
    	try {
    		PdfPTable outerTable = new PdfPTable(1);
    		outerTable.setWidthPercentage(100);
    		// With split-late off, a row that does not fit is split across the page break instead
    		// of being moved whole to the next page.
    		outerTable.setSplitLate(false);
    		
    		// Description
    		if (description != null) {
    			PdfPCell cell = new PdfPCell();
    			cell.addElement(description.render(parent, document, writer));
    			cell.setBorder(PdfPCell.NO_BORDER);
    			outerTable.addCell(cell);
    		}
    		
    		// Dynamic line
    		if (dynLine == null) return outerTable;
    		float[] initialColumnSizes = new float[dynLine.getNumberOfColumns()];
    		for (int i=0; i<dynLine.getNumberOfColumns(); i++) {
    			initialColumnSizes[i] = dynLine.getColWidth(i);
    		}
    		// The table needs at least one column
    		if (initialColumnSizes.length == 0) {
    			// A PdfPTable needs at least one column, so a line with no columns gets a single
    			// placeholder column and no cells.
    			initialColumnSizes = new float[1];
    		}
    		PdfPTable innerTable = new PdfPTable(initialColumnSizes);
    		innerTable.setWidthPercentage(100);
    		Font lineFont = ReportStuff.getFont(dynLine.getLineFont(), dynLine.getLineFontSize(), Color.BLACK);
    		// set header row?
    		if (dynLine.getHeaderSettings() == 2) {
    			innerTable.setHeaderRows(1);
    		}
    		// Render headers
    		if (dynLine.getHeaderSettings() != 0) {
    			for (int i=0; i<dynLine.getNumberOfColumns(); i++) {
    				String header = dynLine.getHeaderString(i);
    				PdfPCell cell = new PdfPCell(new Phrase(header, lineFont));
    				cell.setBorder(PdfPCell.NO_BORDER);
    				cell.enableBorderSide(PdfPCell.TOP);
    				cell.enableBorderSide(PdfPCell.BOTTOM);
    				cell.setBackgroundColor(Color.LIGHT_GRAY);
    				
    				innerTable.addCell(cell);
    			}
    		}
    		
    		// Extract necessary data
    		DiscreteNode[] resultNodes = beliefs.getResultNodes();
    		Node[] caseNodes = cases.getCaseNodes();
    		String[] caseOtherLabels = cases.getOtherLabels();
    		// Each entry is a double[node][state] distribution, in the order of resultNodes, for
    		// the case at the same index; an entry may be null.
    		ArrayList results = beliefs.getResults(0, cases.getNumberOfCases()-1);
    		
    		
    		// Order --- or not
    		int[] caseOrder = new int[cases.getNumberOfCases()];
    		for (int i=0; i<cases.getNumberOfCases(); i++) {
    			caseOrder[i] = i;
    		}
    		if (dynLine.sortingHasBeenSpecified()) {
    			if (dynLine.sortBeliefNodeName != null) {
    				DiscreteNode sortNode = null;
    				// No break, so if names repeat the last matching node wins.
    				for (DiscreteNode n : resultNodes) {
    					if (n.getName().equals(dynLine.sortBeliefNodeName)) {
    						sortNode = n;
    					}
    				}
    				// An unknown sort node name leaves file order in place.
    				if (sortNode != null) {
    					caseOrder = orderByBeliefState(sortNode, dynLine.sortBeliefState, cases, beliefs, dynLine.sortAscending);
    				}
    			} else if (dynLine.sortColumn != null) {
    				int[] dataOrder = orderByDataValue(dynLine.sortColumn, cases, dynLine.sortAscending);
    				// An unknown sort column leaves file order in place.
    				if (dataOrder != null) caseOrder = dataOrder;
    			}
    		}
    		
    		
    		int maxLines = dynLine.getMaxLines();
    		// A limit below 1 means every case may produce a line.
    		if (maxLines < 1) maxLines = caseOrder.length;
    		// Render
    		int currentNumOfRenderedLines = 0;
    		// The limit counts printed lines only; cases rejected by the rule do not use it up.
    		for (int o=0; o<caseOrder.length && currentNumOfRenderedLines < maxLines; o++) {
    			int i = caseOrder[o];
	    		String[] resNames = new String[resultNodes.length];
	    		for (int r=0; r<resNames.length; r++) {
	    			resNames[r] = resultNodes[r].getName();
	    		}
	    		double[][] dists = (double[][])results.get(i);
	    		String[] otherLabes = cases.getOtherLabels();
	    		String[] other = cases.getOther(i);
	    		// Cases without distributions, or failing the line's rule, produce no row.
	    		if (dists != null && dynLine.getRule().evaluate(resNames, dists, otherLabes, other)) { // if cond fulfilled
	    			currentNumOfRenderedLines++;
	    			// render
	    			for (int col=0; col<dynLine.getNumberOfColumns(); col++) {
	    				String colString = "";
	    				DynamicLine.Field f = dynLine.getField(col);
	    				if (f instanceof DynamicLine.SingleStateBeliefField) {
	    					DynamicLine.SingleStateBeliefField bf = (DynamicLine.SingleStateBeliefField)f;
	    					// The index found by name selects the distribution row, since results
	    					// follow resultNodes order.
	    					int resIndex = 0;
	    					while (resIndex < resultNodes.length && !resultNodes[resIndex].getName().equals(bf.nodeName)) resIndex++;
	    					// resultNodes[resIndex] is the intestsed node; an unknown name leaves the cell empty.
	    					if (resIndex < resultNodes.length) {
	    						double value = ((double[][])results.get(i))[resIndex][bf.state];
	    						// Probabilities print with two decimals, e.g. 0.8734 becomes "0.87".
	    						colString = ""+numberFormat.format(value);
	    					}
	    				} else if (f instanceof DynamicLine.HighestBeliefState) {
	    					DynamicLine.HighestBeliefState bf = (DynamicLine.HighestBeliefState)f;
	    					int resIndex = 0;
	    					while (resIndex < resultNodes.length && !resultNodes[resIndex].getName().equals(bf.nodeName)) resIndex++;
	    					// intested node is result node[resIndex]; an unknown name leaves the cell empty.
	    					if (resIndex < resultNodes.length) {
	    					int highestState = 0;
	    					// The start value is 0 and the comparison is strict, so ties keep the
	    					// lowest state index and an all-zero distribution reports state 0.
	    					double highestValue = 0;
	    					// find state
	    					for (int st=0; st<resultNodes[resIndex].getNumberOfStates(); st++) {
	    						double value = ((double[][])results.get(i))[resIndex][st];
	    						if (value > highestValue) {
	    							highestValue = value;
	    							highestState = st;
	    						}
	    					}
	    					colString = resultNodes[resIndex].getStateLabel(highestState);
	    					}
	    				} else if (f instanceof DynamicLine.CaseState) {
	    					DynamicLine.CaseState bf = (DynamicLine.CaseState)f;
	    					// find node
	    					int caseNodeIndex = 0;
	    					while (caseNodeIndex < caseNodes.length && !caseNodes[caseNodeIndex].getName().equals(bf.nodeName)) caseNodeIndex++;
							//caseNodes[caseNodeIndex]  is interessting node.
							Case theCase = cases.getCase(i);
							if (caseNodeIndex == caseNodes.length) {
								colString = "n/a";
							} else if (caseNodes[caseNodeIndex] instanceof DiscreteNode) {
								// A negative state means the case holds no value for this node,
								// and the cell stays blank.
								int state = theCase.disc_states[caseNodeIndex];
								if (state > -1) {
									colString = ((DiscreteNode)caseNodes[caseNodeIndex]).getStateLabel(state);
								}
							} else if (caseNodes[caseNodeIndex] instanceof ContinuousChanceNode) {
								// A cleared flag means no observed value.
								if (theCase.cont_flags[caseNodeIndex]) {
									double value = theCase.cont_values[caseNodeIndex];
									colString = ""+value;
								} else {
									colString = "n/a";
								}
							} else {
								colString = "n/a";
							}
	    					
	    				} else if (f instanceof DynamicLine.DataFileValue) {
	    					DynamicLine.DataFileValue bf = (DynamicLine.DataFileValue)f;
	    					String value = "";
	    					String[] caseOther = cases.getOther(i);
	    					for (int z=0; z<caseOtherLabels.length; z++) {
	    						// The first column with a matching label is used; no match gives
	    						// an empty cell.
	    						if (caseOtherLabels[z].equals(bf.dataColumnName)) {
	    							value = caseOther[z];
	    							break;
	    						}
	    					}
	    					colString = value;
	    				} else if (f instanceof DynamicLine.UserInputValue) {
	    					DynamicLine.UserInputValue bf = (DynamicLine.UserInputValue)f;
	    					// A missing input map or key leaves the cell empty.
	    					if (parent.userInput != null && parent.userInput.get(bf.userFieldName) != null) {
	    						String value = parent.userInput.get(bf.userFieldName);
	    						if (value != null) colString = value;
	    					}
	    				}
	    				// Data cells carry the same top and bottom rules as the header cells.
	    				PdfPCell cell = new PdfPCell(new Paragraph(colString, lineFont));
    					cell.setBorder(PdfPCell.NO_BORDER);
    					cell.enableBorderSide(PdfPCell.TOP);
    					cell.enableBorderSide(PdfPCell.BOTTOM);
    					innerTable.addCell(cell);
	    			}
	    		}
    		}
    		
    		// The inner table sits in a borderless cell so it spans the full outer width below the
    		// description.
    		PdfPCell renderedDynamicLine = new PdfPCell(innerTable);
			renderedDynamicLine.setBorder(PdfPCell.NO_BORDER);
			outerTable.addCell(renderedDynamicLine);
    		return outerTable;
    	} catch (Exception excp) {
    		return null;
    	}
    }
    
    /** Returns an order of sorted cases. Sorted according to the data in the given belief state.
     * @param nodeOfInterest the Discrete Node whichs data you wish to sort by
     * @param stateIndex an integer providing the index of the belief state
     * @param cases a CaseSet
     * @param beliefs a Batch
     * @param ascending true for ascending order, false for descending order
     * @return an array of integers defining the order.
     */
    private static int[] orderByBeliefState(DiscreteNode nodeOfInterest, int stateIndex, CaseSet cases, Batch beliefs, boolean ascending) throws Exception {
    	// Returns null when the node is not one of the batch's result nodes.
    	int nofCases = cases.getNumberOfCases();
    	DiscreteNode[] resNodes = beliefs.getResultNodes();
    	int targetIndex = -1;
    	for (int i=0; i<resNodes.length; i++) {
    		// Matches by object identity, not by name.
    		if (resNodes[i] == nodeOfInterest) {
    			targetIndex = i;
    			break;
    		}
    	}
    	if (targetIndex == -1) return null;
    	ArrayList results = beliefs.getResults(0,nofCases-1);
    	ValueSorting[] vs = new ValueSorting[nofCases];
    	for (int i=0; i<nofCases; i++) {
    		double[][] dist = (double[][])results.get(i);
    		// Cases without a distribution produce no row, so their position does not matter.
    		vs[i] = new ValueSorting(i, dist == null ? Double.NEGATIVE_INFINITY : dist[targetIndex][stateIndex]);
    	}
    	// Arrays.sort on objects is stable, so equal values keep file order; the descending branch
    	// reverses that too, e.g. tied cases 2 and 5 come out as 5 then 2.
    	Arrays.sort(vs);
    	if (!ascending) {
    		int[] order = new int[nofCases];
    		for (int o=0; o<nofCases; o++) {
    			 order[o] = vs[nofCases-1-o].index;
    		}
    		return order;
    	}
    	else {
    		int[] order = new int[nofCases];
    		for (int o=0; o<nofCases; o++) {
	    		order[o] = vs[o].index;
	    	}
    		return order;
    	}
    }
    
     /** Returns an order of sorted cases. Sorted according to the data in the given CaseSet column.
     * @param columnLabel the label to the data coulumn to sort by.
     * @param cases a CaseSet
     * @param ascending true for ascending order, false for descending order
     * @return an array of integers defining the order.
     */
    private static int[] orderByDataValue(String columnLabel, CaseSet cases, boolean ascending) {
    	int nofCases = cases.getNumberOfCases();
    	int targetCol = -1;
    	String[] otherLabels = cases.getOtherLabels();
    	// No break, so with duplicate labels the last column wins, unlike the first-match lookup
    	// in render.
    	for (int i=0; i<otherLabels.length; i++) {
    		if (otherLabels[i].equals(columnLabel)) targetCol = i;
    	}
    	// Returns null when no column has the label.
    	if (targetCol == -1) return null;
    	ValueSorting[] vs = new ValueSorting[nofCases];
    	for (int i=0; i<nofCases; i++) {
    		// Raw strings are passed so each value decides for itself whether it sorts as a number
    		// or as text.
    		vs[i] = new ValueSorting(i, cases.getOther(i)[targetCol]);
    	}
    	Arrays.sort(vs);
    	if (!ascending) {
    		int[] order = new int[nofCases];
    		for (int o=0; o<nofCases; o++) {
    			 order[o] = vs[nofCases-1-o].index;
    		}
    		return order;
    	} else {
    		int[] order = new int[nofCases];
    		for (int o=0; o<nofCases; o++) {
	    		order[o] = vs[o].index;
	    	}
    		return order;
    	}
    }
    
    /**
     * A private class used for sorting as seen above. Numeric values sort before text values.
     */
    private static class ValueSorting implements Comparable<ValueSorting>{
    	public int index;
    	public String value;
    	private boolean isText;
    	private double numericValue;
    	
    	public ValueSorting(int index, String value) {
    		this.index = index;
    		this.value = value;
    		this.isText = true;
    		// Values that fail to parse, including null, stay text.
    		try {
    			numericValue = Double.parseDouble(this.value);
    			isText = false;
    		} catch (Exception e) {
    			
    		}
    	}
    	
    	public ValueSorting(int index, double value) {
    		this.index = index;
    		this.value = null;
    		this.isText = false;
    		this.numericValue = value;
    	}
    	
    	public int compareTo(ValueSorting o) {
    		if (isText || o.isText) {
    			if (isText && o.isText) {
    				// Text compares case-sensitively by character code, so "B" sorts before "a".
    				return value.compareTo(o.value);
    			} else {
    				if (!isText && o.isText) {
    					return -1;
    				}
    				return 1;
    			}
    		}
    		// Numbers compare by value, so "10" sorts after "2", unlike a string comparison.
    		if (this.numericValue == o.numericValue) {
    			return 0;
    		} else if (this.numericValue < o.numericValue) {
    			return -1;
    		}
    		return 1;
    	}
    }
    
    
    /**
     * Collects the distinct discrete nodes that belief columns and a belief sort refer to, so a
     * batch can compute their distributions.
     */
    public DiscreteNode[] getResultNodesForBatch(Network net) {
    	HashSet s = new HashSet();
    	if (dynLine == null) return new DiscreteNode[0];
    	
    	for (int i=0; i<dynLine.getNumberOfColumns(); i++) {
    		DynamicLine.Field f = dynLine.getField(i);
    		String nodeName = null;
    		if (f instanceof DynamicLine.SingleStateBeliefField) {
    			nodeName = ((DynamicLine.SingleStateBeliefField)f).nodeName;
    		}
    		else if (f instanceof DynamicLine.HighestBeliefState) {
    			nodeName = ((DynamicLine.HighestBeliefState)f).nodeName;
    		}
    		if (nodeName != null) {
    			try {
    				s.add((DiscreteNode)net.getNodeByName(nodeName));
    			} catch (Exception e) {
    				// An unresolvable column node is reported and skipped; the sort node lookup
    				// below is not guarded and its exception reaches the caller.
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	if (dynLine.sortingHasBeenSpecified()) {
    		if (dynLine.sortBeliefNodeName != null) {
    			s.add((DiscreteNode)net.getNodeByName(dynLine.sortBeliefNodeName));
    		}
    	}
    	return (DiscreteNode[])s.toArray(new DiscreteNode[0]);
    }
}
